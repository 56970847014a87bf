package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The count of cash moving to the safe (DialogVerifyCashMovingToSafeDetailedVerification, as
 * DialogVerifyCashMovingToSafe opens it for an entry): only a count that comes to the entry's
 * amount verifies it.
 */
public class DialogVerifyCashMovingToSafeDetailedVerificationTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("safeverify");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void nothingCountedDoesNotVerifyFiftyDollars() throws Exception {
		DialogVerifyCashMovingToSafeDetailedVerification[] d = new DialogVerifyCashMovingToSafeDetailedVerification[1];
		// The entry to verify is $50.00. The screen is built on the event thread.
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogVerifyCashMovingToSafeDetailedVerification(ReportSales.clerk, 50.0));
		// OK pressed with every box still at 0
		assertEquals("There is a difference.\n\nThis can not be verified.\n\nContact Manager.", Screens.answer(d[0]::save, JOptionPane.OK_OPTION));
		// A refused count leaves the entry unverified.
		assertFalse(d[0].isVerified());
		d[0].dispose();
	}
}
