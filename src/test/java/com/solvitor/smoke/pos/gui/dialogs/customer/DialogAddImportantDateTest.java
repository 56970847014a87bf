package com.solvitor.smoke.pos.gui.dialogs.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The important dates of a customer's account (Account Information, "+" beside Important Dates:
 * DialogAddImportantDate).
 */
public class DialogAddImportantDateTest {

	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("importantdate");
		owner = ReportSales.user("E2", "Olga");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aDateIsAddedUnderTheFirstNameOffered() throws Exception {
		HBAccount eve = new HBAccount(null, HBAccount.updateId("Eve", "Customer", "2155550701"), "Eve", "Customer", null, 2155550701L, null, -1);
		eve.updateOrInsert(ReportSales.db);
		DialogAccountInformation[] holder = new DialogAccountInformation[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogAccountInformation(owner, ReportSales.db.accountGetById(eve.getId()))));
		DialogAccountInformation info = holder[0];

		// the name list opens on its first entry ("Other"): a date and its own name, then OK
		DateTime graduation = new DateTime(2025, 6, 14, 0, 0);
		String[] chosen = new String[1];
		List<String> shown = ScreenAnswers.whenShown(() -> info.dateAdd(), DialogAddImportantDate.class, d -> {
			try {
				chosen[0] = String.valueOf(((JComboBox<?>) Screens.field(d, "cboName")).getSelectedItem());
				((PanelDateComponent) Screens.field(d, "datePanel")).setDate(graduation);
				((JTextField) Screens.field(d, "txtOtherName")).setText("Graduation");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			for (HBButton b : ScreenAnswers.find(d.getContentPane(), HBButton.class)) {
				if ("OK".equals(b.getActionCommand())) {
					b.doClick();
				}
			}
		});
		assertTrue(shown.isEmpty(), shown.toString());
		assertEquals(AccountImportantDate.D_OTHER, chosen[0]);
		HBTable dates = Screens.field(info, "tableImportantDates");
		AccountImportantDate added = (AccountImportantDate) dates.getObject(dates.getRowCount() - 1);
		assertEquals("Graduation", added.getName());
		assertEquals(graduation.toLocalDate(), added.getDate().toLocalDate());
		SwingUtilities.invokeAndWait(() -> info.dispose());
	}
}
