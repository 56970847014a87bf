/*
 * Checks that the cash rounding defaults chosen in DialogTransactionRoundingSetup are saved, shown
 * again when the screen reopens, and copied onto an account created afterwards. Each construction
 * is wrapped in answerAll so any message it raises is answered. Field changes run on the event
 * thread before save is called through SubScreens.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Round change setup: the cash defaults chosen on the screen are given to a new customer's account.
 */
public class DialogTransactionRoundingSetupTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("roundingsetup");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aNewCustomerRoundsCashToTheDefaultNearest5() throws Exception {
		DialogTransactionRoundingSetup[] d = new DialogTransactionRoundingSetup[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogTransactionRoundingSetup(ReportSales.clerk)));
		ScreenAnswers.onEventThread(() -> {
			try {
				((HBCheckBox) Screens.field(d[0], "cbUseDefaultsCash")).setSelected(true);
				((JComboBox<?>) Screens.field(d[0], "cboRoundToAmountCash")).setSelectedItem("Nearest $5");
			} catch (Exception e) {
				// Reflective failures from Screens.field are rethrown unchecked because the lambda
				// cannot throw checked exceptions.
				throw new RuntimeException(e);
			}
		});
		// OK, and not applied to the existing accounts
		List<String> shown = ScreenAnswers.answerAll(SubScreens.call(d[0], "save"), JOptionPane.NO_OPTION);
		// The list must hold exactly that one question, so save showed no other message.
		assertEquals(List.of("<html>Apply these defaults to existing accounts?</html>"), shown);
		d[0].dispose();

		// the screen opens again on the amount chosen
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogTransactionRoundingSetup(ReportSales.clerk)));
		// Read after reopening, so the selection comes from what was stored rather than from the
		// disposed dialog.
		assertEquals("Nearest $5", ((JComboBox<?>) Screens.field(d[0], "cboRoundToAmountCash")).getSelectedItem());
		d[0].dispose();

		// a new customer, saved as the account finder saves one, rounds 12.30 due up to 15.00
		HBAccount account = new HBAccount(null, HBAccount.updateId("Ann", "Lee", "2155550123"), "Ann", "Lee", null, 2155550123L, null, ReportSales.clerk.getId());
		account.updateOrInsert(ReportSales.db);
		HBAccount saved = SmokeUtils.getDB().getAccountById(account.getId());
		// The stored cash preference is 5, taken from the Nearest $5 default.
		assertEquals(5, saved.getRoundingPreferenceRoundToAmountCash());
		// 12.30 rounded up to the next multiple of 5 is 15.00, so the amount added is 15.00 -
		// 12.30 = 2.70.
		assertEquals(2.70, TransactionRounding.getAddOnAmount(saved.getRoundingPreferenceRoundToAmountCash(), 12.30));
	}
}
