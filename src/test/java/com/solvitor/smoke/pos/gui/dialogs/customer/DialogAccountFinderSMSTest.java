/*
 * Uses a ReportSales store with one admin user. The search helper builds the finder and runs a
 * search on the event thread, then returns the open dialog. The test searches an unused number,
 * fills in a name and presses OK. It then searches the same number again and checks the found
 * account's name and rewards program. Each dialog is disposed on the event thread once it has been
 * read.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Customer > Find Account (DialogAccountFinderSMS) on a new store, with the rewards program the
 * store starts with: a number that finds no one starts a new customer, OK saves it, and the number
 * finds it again, enrolled in the store's program.
 */
public class DialogAccountFinderSMSTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("accountfinder");
		manager = ReportSales.user("M1", "Max");
		// The admin level is set and saved before the finder uses this user.
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static DialogAccountFinderSMS search(String text) throws Exception {
		DialogAccountFinderSMS[] d = new DialogAccountFinderSMS[1];
		// invokeAndWait blocks until the dialog exists; the array carries it out of the lambda.
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogAccountFinderSMS(manager, null, null, true));
		JTextField search = Screens.field(d[0], "txtSearchText");
		// The text is set and search called in one event-thread task, so search sees the new
		// number.
		SwingUtilities.invokeAndWait(() -> {
			search.setText(text);
			d[0].search();
		});
		return d[0];
	}

	@Test
	void aNewCustomerIsSavedAndFound() throws Exception {
		DialogAccountFinderSMS d = search("2155550199");
		JTextField first = Screens.field(d, "txtFirst");
		JTextField last = Screens.field(d, "txtLast");
		SwingUtilities.invokeAndWait(() -> {
			first.setText("Cora");
			last.setText("Customer");
			d.okClicked();
		});
		// okClicked saved the new customer, so the finder now holds an account.
		assertNotNull(d.getAccount());
		SwingUtilities.invokeAndWait(() -> d.dispose());

		DialogAccountFinderSMS again = search("2155550199");
		HBAccount found = again.getAccount();
		assertEquals("Cora", found.getFirstName());
		assertEquals("Customer", found.getLastName());
		assertEquals("TORO Rewards Program", found.getRewardsProgram().getName());
		SwingUtilities.invokeAndWait(() -> again.dispose());
	}
}
