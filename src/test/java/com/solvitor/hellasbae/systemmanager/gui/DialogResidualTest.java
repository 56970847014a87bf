/*
 * Drives the residuals dialog end to end. "residualAdd" opens a chain of nested dialogs, and work
 * handles each one as it appears, choosing what to do by its class, so the test does not code the
 * order the screens open in. After that the test checks the saved account and residual and the row
 * in the dialog's table. ModuleTestStore supplies the database and the store, and setUp sets the
 * dialog-closing option before any dialog opens.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.hellasbae.systemmanager.data.storeStats.Residual;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStore;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Residuals: a month's residual added from the residuals screen, for a store's card processing
 * account created on the way (store picked, processor and account type chosen), with my share and
 * its percentage of the amount processed worked out from the processor's total.
 */
public class DialogResidualTest {

	/**
	 * Global-database access used to read back the rows the dialogs saved.
	 */
	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("residuals");
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** The person at the screens that open one inside another. */
	private static void work(SMoKEDialogWithEscape w) {
		// Each branch presses the same buttons a user would. setStore and accountAdd open further
		// dialogs, which come back through work.
		try {
			if (w instanceof DialogResidualAccountSelector) {
				// "Add" a new account, then pick it
				Register.call(w, "accountAdd");
				// The new account is expected in the last row; picking it and pressing done leads
				// on to the residual editor.
				HBTable accounts = Screens.field(w, "table");
				accounts.selectLastRow();
				Register.call(w, "done");
			} else if (w instanceof DialogResidualAccountEdit) {
				// Opens the store selector, which the DialogSelectorStore branch answers with
				// "select".
				Register.call(w, "setStore");
				((JComboBox<?>) Screens.field(w, "cboProcessor")).setSelectedIndex(1);
				((JComboBox<?>) Screens.field(w, "cboAccountType")).setSelectedIndex(1);
				((HBTextField) Screens.field(w, "txtAlias")).setText("Module Test Shop - Retail");
				((HBTextField) Screens.field(w, "txtAccountNumber")).setText("4000123");
				// Saves the account with the second processor and the second account type chosen.
				Register.call(w, "save");
			} else if (w instanceof DialogSelectorStore) {
				Register.call(w, "select");
			} else if (w instanceof DialogResidualEdit) {
				((HBTextField) Screens.field(w, "txtProcessed")).setText("5000");
				HBTextField total = Screens.field(w, "txtTotalResidual");
				// 5000 processed and 250 total residual; the saved share is expected to be 125,
				// and its percentage is 125 / 5000 = 0.025.
				total.setText("250");
				((DialogResidualEdit) w).valueUpdated(0, null, true);
				((PanelDateComponent) Screens.field(w, "dateStatement")).setDate(new DateTime().minusMonths(1).dayOfMonth().withMaximumValue());
				Register.call(w, "save");
			}
		} catch (Exception e) {
			// Wrapped in an unchecked exception because the callback cannot throw checked ones.
			throw new IllegalStateException(e);
		}
	}

	@Test
	void monthsResidualIsAddedForANewAccount() throws Exception {
		// A one-slot array lets the lambda on the event thread hand the dialog back.
		DialogResidual[] d = new DialogResidual[1];
		// Built on the event thread with an empty store map.
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogResidual(ModuleTestStore.owner(), new LinkedHashMap<Integer, Store>()));
		// Runs the add on the event thread, calls work for each dialog shown, and returns the
		// messages that appeared.
		List<String> shown = ScreenAnswers.whenShown(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> Register.call(d[0], "residualAdd"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, SMoKEDialogWithEscape.class, DialogResidualTest::work);
		// No message box appeared at any step.
		assertEquals(0, shown.size(), shown.toString());

		LinkedList<ResidualAccount> accounts = dbG.residualAccountGet(null, null, null, "");
		// The database is new, so the one account is the one created through the dialogs.
		assertEquals(1, accounts.size());
		assertEquals(ModuleTestStore.storeId(), (int) accounts.get(0).getStoreId());
		assertEquals(1, (int) accounts.get(0).getProcessorId());
		assertEquals("Module Test Shop - Retail", accounts.get(0).getAlias());
		List<Residual> residuals = dbG.residualGetForResidualAccountId(accounts.get(0).getId());
		assertEquals(1, residuals.size());
		assertEquals(125.0, residuals.get(0).getMyResidual(), 0.001);
		assertEquals(0.025, residuals.get(0).getPercentage(), 0.0001);
		HBTable table = Screens.field(d[0], "table");
		// The dialog's table shows the new residual in its first row.
		assertEquals(residuals.get(0).getId(), table.getObject(0).getId());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
