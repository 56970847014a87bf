package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.SafeTransaction;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Safe transactions: what goes into the safe is kept positive and what comes out of it (a
 * withdrawal, an expense, payroll) negative, whatever sign was typed, so the safe's balance is
 * their sum.
 */
public class DialogSafeTransactionEditTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("safetransactions");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Fills in the editor as the user does and saves; returns the message it answered with. */
	private static String save(int type, String amount, boolean withPayrollEmployee, SafeTransaction[] saved) throws Exception {
		// Each save opens a fresh editor, so nothing typed before carries over.
		DialogSafeTransactionEdit d = new DialogSafeTransactionEdit(ReportSales.clerk, null);
		((JComboBox<?>) Screens.field(d, "cboType")).setSelectedIndex(type);
		((JTextField) Screens.field(d, "txtAmount")).setText(amount);
		d.recordingEmployeeSet(ReportSales.clerk);
		if (withPayrollEmployee) {
			d.payrollEmployeeSet(ReportSales.clerk);
		}
		// The editor answers a save with a message box. It is closed with OK and its text
		// returned.
		String message = Screens.answer(d::save, JOptionPane.OK_OPTION);
		saved[0] = d.getSafeTransaction();
		d.dispose();
		return message;
	}

	@Test
	void depositsArePositiveAndEverythingTakenOutNegative() throws Exception {
		SafeTransaction[] saved = new SafeTransaction[1];
		// Type 0 puts money into the safe: a typed −200 is kept as +200.
		assertEquals("Amount recorded.", save(0, "-200", false, saved));
		assertEquals(200.0, saved[0].getAmount(), 0.001);
		assertEquals("Amount recorded.", save(1, "50", false, saved));
		assertEquals(-50.0, saved[0].getAmount(), 0.001);
		assertEquals("Amount recorded.", save(2, "-30.5", false, saved));
		assertEquals(-30.5, saved[0].getAmount(), 0.001);
		// Type 3 needs the payroll employee, and the saved row keeps that employee's id.
		assertEquals("Amount recorded.", save(3, "100", true, saved));
		assertEquals(-100.0, saved[0].getAmount(), 0.001);
		assertEquals(ReportSales.clerk.getId(), saved[0].getPayrollUserId());
		// 200 − 50 − 30.5 − 100 = 19.5, the sum of the four saved amounts.
		assertEquals(19.5, ReportSales.db.getBankTotal(), 0.001);

		// refused: payroll without the employee paid, an amount that is not a number
		assertTrue(save(3, "100", false, saved).contains("Must set the payroll employee."));
		assertTrue(save(0, "$20", false, saved).contains("Must input a valid number with no dollar sign."));
		// Refused saves store nothing: the balance stays 19.5 and the count stays four.
		assertEquals(19.5, ReportSales.db.getBankTotal(), 0.001);
		assertEquals(4, ReportSales.db.getSafeTransactions(null, null, "").size());
	}
}
