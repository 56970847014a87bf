/*
 * Drives two marketplace dialogs on the Swing event thread against a test store. setUp adds an
 * invoice item the picker can find and an inactive module to the global schema. The support plan
 * test presses "Add" and lets work answer each dialog that opens in turn, then fills the form,
 * saves and reads the plan and its item back through DatabaseAccessGlobal. The selector test
 * counts the rows for the inactive module with the "Active Only" box ticked and unticked.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import static com.solvitor.smoke.pos.ScreenAnswers.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.modules.Module;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The maker's module screens: a module's support plan written with the item it bills, and the
 * module list narrowed to the active modules.
 */
public class DialogSolvitorBAEModuleSelectorTest {

	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("moduleselector");
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
		// Rows go in through a root connection on the global schema. The item's lookup text starts
		// with "Serial", so the search in work finds it. Module 900 is inactive, so it appears
		// only when "Active Only" is unticked.
		try (Connection c = TestDatabases.root(TestDatabases.globalSchema); Statement s = c.createStatement()) {
			s.executeUpdate("insert into invoiceItem (lookupString, usageUnit, costPerItem, pricePerItem, customerDescription, active, orderable)"
					+ " values ('Serial Number Module', 'month', 1.00, 10.00, 'Serial Number Module', 1, 0)");
			s.executeUpdate("insert into module (id, moduleName, moduleDisplayName, invoicePrefix, description, active)"
					+ " values (900, 'RETIRED', 'Retired Module', 'RET', 'No longer sold.', 0)");
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** The person at the item picker and the prompts that follow it. */
	private static void work(SMoKEDialogWithEscape w) {
		// Acts by dialog type. The item picker searches "Serial", loads and selects. A text input
		// is accepted as it is. An integer input gets 2 and is closed through
		// validateAndClose(true), reached by reflection with setAccessible. Any other dialog, such
		// as the date range question, gets no action here.
		try {
			if (w instanceof DialogSelectorItem) {
				((HBTextField) Screens.field(w, "textField")).setText("Serial");
				Register.call(w, "load");
				Register.call(w, "select");
			} else if (w instanceof DialogTextInput) {
				Register.call(w, "ok");
			} else if (w instanceof DialogIntegerInput) {
				((HBTextField) Screens.field(w, "txtInput")).setText("2");
				Method ok = DialogIntegerInput.class.getDeclaredMethod("validateAndClose", boolean.class);
				ok.setAccessible(true);
				ok.invoke(w, true);
			}
		} catch (Exception e) {
			// Rethrown unchecked because work is passed as a callback that cannot throw checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}

	@Test
	void supportPlanIsSavedWithTheItemItBills() throws Exception {
		// Modules come back keyed by id; module 5 is also the one whose plans are read back at the
		// end.
		Module serialNumbers = dbG.getModules(null, 5).get(5);
		DialogSolvitorBAESupportPlanEdit[] d = new DialogSolvitorBAESupportPlanEdit[1];
		onEventThread(() -> d[0] = new DialogSolvitorBAESupportPlanEdit(ModuleTestStore.owner(), serialNumbers, null));
		// "Add": the item, 2 of it; the date range question closed without a pick keeps the previous month
		List<String> shown = ScreenAnswers.whenShown(() -> onEventThread(() -> Register.call(d[0], "itemAdd")), SMoKEDialogWithEscape.class,
				DialogSolvitorBAEModuleSelectorTest::work);
		// The last dialog shown must be the date range question; the whole list becomes the
		// failure message.
		assertTrue(shown.get(shown.size() - 1).contains("What date range"), shown.toString());
		onEventThread(() -> {
			try {
				((JTextField) Screens.field(d[0], "txtName")).setText("Serial numbers monthly");
				((JTextArea) Screens.field(d[0], "txtDescription")).setText("Serial numbers, billed each month.");
				((JComboBox<?>) Screens.field(d[0], "cboBillingFrequency")).setSelectedIndex(HBSupportPlan.BILLING_FREQUENCY_MONTHLY);
				((JComboBox<?>) Screens.field(d[0], "cboWhenToCreate")).setSelectedIndex(1);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// answerAll collects every prompt raised during save, so an empty list means the save
		// asked nothing.
		shown = ScreenAnswers.answerAll(() -> onEventThread(() -> Register.call(d[0], "save")));
		assertEquals(0, shown.size(), shown.toString());

		LinkedList<HBSupportPlan> plans = dbG.hbSupportPlanForModule(5);
		assertEquals(1, plans.size());
		LinkedList<HBSupportPlanInvoiceItem> items = dbG.hbSupportPlanInvoiceItemsGet(plans.get(0).getId());
		assertEquals(1, items.size());
		// A quantity of 2 comes from the integer input that work filled in.
		assertEquals(2, (int) items.get(0).getItemQuantity());
		assertTrue(items.get(0).isPreviousMonth());
		// Counted over the whole table, so the save wrote exactly one active item row.
		assertEquals(1, dbG.getIntegerResult("select count(*) from hbSupportPlanInvoiceItem where active = 1"));
		onEventThread(() -> d[0].dispose());
	}

	@Test
	void activeOnlyLeavesOutInactiveModules() throws Exception {
		DialogSolvitorBAEModuleSelector[] d = new DialogSolvitorBAEModuleSelector[1];
		onEventThread(() -> d[0] = new DialogSolvitorBAEModuleSelector(ModuleTestStore.owner(), true));
		int[] rows = new int[2];
		onEventThread(() -> {
			try {
				JTextField search = Screens.field(d[0], "txtStoreSearch");
				search.setText("Retired");
				Register.call(d[0], "loadModules");
				// The constructor's true argument starts the dialog with the box ticked, and this
				// is checked before the first count.
				assertTrue(((JCheckBox) Screens.field(d[0], "chckbxActiveOnly")).isSelected());
				rows[0] = ((HBTable) Screens.field(d[0], "tableModules")).getRowCount();
				((JCheckBox) Screens.field(d[0], "chckbxActiveOnly")).doClick();
				// doClick fires the checkbox's listeners, which reload the table without a second
				// loadModules call.
				rows[1] = ((HBTable) Screens.field(d[0], "tableModules")).getRowCount();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the retired module shows only once "Active Only" is unticked
		assertEquals(0, rows[0]);
		// Unticked, the search for "Retired" shows the one inactive module seeded in setUp.
		assertEquals(1, rows[1]);
		onEventThread(() -> d[0].dispose());
	}
}
