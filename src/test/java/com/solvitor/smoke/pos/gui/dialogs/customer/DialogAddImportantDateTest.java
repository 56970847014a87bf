/*
 * Opens Account Information for a fresh customer saved through ReportSales and adds important
 * dates through addDate. addDate starts the add dialog from the account screen and fills it in.
 * One test checks the name the list opens on and the row added to the table. The other adds two
 * dates and presses OK on the account screen, answering No to every prompt. It then reads the
 * dates back from the database for the saved account. Screens run on the event thread, and their
 * prompts are answered through ScreenAnswers.
 */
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

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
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
		// Saved first, so Account Information opens on a stored account read back by id.
		eve.updateOrInsert(ReportSales.db);
		DialogAccountInformation[] holder = new DialogAccountInformation[1];
		// answerAll answers any prompt the screen shows while it is built; the array carries the
		// dialog out of the lambda.
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogAccountInformation(owner, ReportSales.db.accountGetById(eve.getId()))));
		DialogAccountInformation info = holder[0];

		// the name list opens on its first entry ("Other"): a date and its own name, then OK
		DateTime graduation = new DateTime(2025, 6, 14, 0, 0);
		// addDate returns the entry the name list opened on, expected to be Other.
		assertEquals(AccountImportantDate.D_OTHER, addDate(info, AccountImportantDate.D_OTHER, "Graduation", graduation));
		HBTable dates = Screens.field(info, "tableImportantDates");
		// The new date is the table's last row.
		AccountImportantDate added = (AccountImportantDate) dates.getObject(dates.getRowCount() - 1);
		assertEquals("Graduation", added.getName());
		// Only the calendar day is compared, not the time of day.
		assertEquals(graduation.toLocalDate(), added.getDate().toLocalDate());
		SwingUtilities.invokeAndWait(() -> info.dispose());
	}

	@Test
	void everyDateAddedInOneVisitIsSaved() throws Exception {
		HBAccount gus = new HBAccount(null, HBAccount.updateId("Gus", "Customer", "2155550702"), "Gus", "Customer", null, 2155550702L, null, -1);
		gus.updateOrInsert(ReportSales.db);
		DialogAccountInformation[] holder = new DialogAccountInformation[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogAccountInformation(owner, ReportSales.db.accountGetById(gus.getId()))));
		DialogAccountInformation info = holder[0];
		addDate(info, AccountImportantDate.D_OTHER, "Graduation", new DateTime(2025, 6, 14, 0, 0));
		// Anniversary needs no name of its own, so the other-name field is left empty.
		addDate(info, AccountImportantDate.D_ANNIVERSARY, "", new DateTime(2015, 9, 20, 0, 0));

		// OK; no birthday is given, nor added now
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> click(info.getContentPane())), JOptionPane.NO_OPTION);
		// The account the dialog holds after OK; the saved dates are read by its id.
		HBAccount saved = Screens.field(info, "account");
		List<String> names = new ArrayList<String>();
		for (AccountImportantDate aid : ReportSales.db.getAccountImportantDates(saved.getId()).values()) {
			names.add(aid.getName() + " " + aid.getDate().toLocalDate());
		}
		assertTrue(names.containsAll(List.of("Graduation 2025-06-14", "Anniversary 2015-09-20")), names + " " + shown);
		SwingUtilities.invokeAndWait(() -> info.dispose());
	}

	/**
	 * "+" beside Important Dates, on the event thread as its button runs it: the name and date
	 * (for Other, the date's own name) are entered, then OK. Returns the name the list opened on.
	 */
	private static String addDate(DialogAccountInformation info, String name, String otherName, DateTime date) throws Exception {
		String[] offered = new String[1];
		// dateAdd runs on the event thread as its button would; whenShown answers the dialog it
		// opens and collects the messages shown.
		List<String> shown = ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> info.dateAdd()), DialogAddImportantDate.class, d -> {
			try {
				JComboBox<?> names = Screens.field(d, "cboName");
				// Captured before the name is changed, so it is the entry the list opened on.
				offered[0] = String.valueOf(names.getSelectedItem());
				names.setSelectedItem(name);
				((PanelDateComponent) Screens.field(d, "datePanel")).setDate(date);
				((JTextField) Screens.field(d, "txtOtherName")).setText(otherName);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Presses OK through click, which finds the button by its action command.
			click(d.getContentPane());
		});
		// No message may appear while the date is added.
		assertTrue(shown.isEmpty(), shown.toString());
		return offered[0];
	}

	/** Presses the screen's OK button. */
	private static void click(Container screen) {
		// Presses every button in the screen whose action command is OK, so a screen with several
		// such buttons would have each one pressed.
		for (HBButton b : ScreenAnswers.find(screen, HBButton.class)) {
			if ("OK".equals(b.getActionCommand())) {
				b.doClick();
			}
		}
	}
}
