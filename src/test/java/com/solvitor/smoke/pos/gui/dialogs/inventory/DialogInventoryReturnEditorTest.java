package com.solvitor.smoke.pos.gui.dialogs.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The return editor (DialogInventoryReturnEditor) as the dashboard's Return Product opens it: a
 * return that fails its check on Return Order keeps its status when it is then saved.
 */
public class DialogInventoryReturnEditorTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("returneditor");
		Company company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aReturnRefusedOnReturnOrderIsSavedPending() throws Exception {
		DialogInventoryReturnEditor[] editor = new DialogInventoryReturnEditor[1];
		ScreenAnswers.onEventThread(() -> editor[0] = new DialogInventoryReturnEditor(ReportSales.clerk, null));
		// Return Order, No to "is the first company the correct company?", then Save
		ScreenAnswers.answerAll(() -> {
			ScreenAnswers.onEventThread(((HBButton) Register.field(editor[0], "btnReturnOrder"))::doClick);
			ScreenAnswers.onEventThread(((HBButton) Register.field(editor[0], "btnSave"))::doClick);
		}, JOptionPane.NO_OPTION);
		ScreenAnswers.onEventThread(editor[0]::dispose);

		assertEquals(Integer.valueOf(1), ReportSales.db.getIntegerResult("select count(*) from orderreturn where status = 'PENDING'"));
	}
}
