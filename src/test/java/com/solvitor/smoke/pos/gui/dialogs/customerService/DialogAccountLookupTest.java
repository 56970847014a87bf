/*
 * Drives the customer PIN screens end to end. Each customer is saved with an SMS opt-in and a
 * cell-provider record for the phone. setPIN fills DialogAccountCreatePIN and returns every
 * message its save shows. signIn fills DialogAccountLookup and calls its private checkForAccount
 * by reflection, collecting any messages into the given list. Every field is filled on the event
 * thread before the action runs, and each dialog is disposed once checked. Refused attempts must
 * leave the stored PIN unchanged.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.CellProviderLookup;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The customer's own screens at the register: setting the PIN (DialogAccountCreatePIN) and
 * signing in with the last four digits of the phone number and the PIN (DialogAccountLookup).
 */
public class DialogAccountLookupTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("accountlookup");
		db = ReportSales.db;
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A customer who has agreed to texts on a known mobile number. */
	private static HBAccount optedInCustomer(String first, long phone) {
		// The account has no email; its phone is the number both screens look it up by.
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, "Customer", String.valueOf(phone)), first, "Customer", null, phone, null, -1);
		a.updateOrInsert(db);
		// Records an opt-in for the phone with the keyword "START".
		SMSConsent.createConsentOptIn(-1, null, phone, "START");
		// Ties a carrier lookup to the account's id and phone, giving it a known mobile number.
		a.setCellProvider(db, new CellProviderLookup(null, phone, a.getId(), "req-" + phone, 1, "Verizon Wireless", true, new DateTime(), new DateTime(), -1));
		return a;
	}

	private static void type(Object screen, String field, String text) throws Exception {
		JTextField f = Screens.field(screen, field);
		// Text is set on the event thread and the call waits for it, so the field holds the text
		// before the screen's action reads it.
		SwingUtilities.invokeAndWait(() -> f.setText(text));
	}

	/**
	 * Returns the messages save showed, in order. An empty current PIN is what a first PIN is set
	 * with, and the tests pass the phone both with and without dashes.
	 */
	private static List<String> setPIN(String phone, String current, String pin, String again) throws Exception {
		DialogAccountCreatePIN[] holder = new DialogAccountCreatePIN[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogAccountCreatePIN(ReportSales.clerk));
		type(holder[0], "txtPhoneNumber", phone);
		type(holder[0], "txtCurrentPIN", current);
		type(holder[0], "txtNewPIN", pin);
		type(holder[0], "txtConfirmPIN", again);
		// answerAll answers each message dialog that save opens and returns their texts, so save
		// cannot block the test on a modal dialog.
		List<String> shown = ScreenAnswers.answerAll(() -> holder[0].save());
		holder[0].dispose();
		return shown;
	}

	/** The customer types the last four digits and the PIN; the screen checks on each key. */
	private static DialogAccountLookup signIn(String lastFour, String pin, List<String> shown) throws Exception {
		DialogAccountLookup[] holder = new DialogAccountLookup[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogAccountLookup(ReportSales.clerk));
		type(holder[0], "txtPhoneNumber", lastFour);
		type(holder[0], "txtPIN", pin);
		// checkForAccount is private, so it is looked up by reflection and made accessible. It is
		// given the PIN field, the field whose typing leads to the check.
		Method check = DialogAccountLookup.class.getDeclaredMethod("checkForAccount", JTextField.class);
		check.setAccessible(true);
		JTextField pinField = Screens.field(holder[0], "txtPIN");
		shown.addAll(ScreenAnswers.answerAll(() -> {
			try {
				// Reflection failures are rethrown as IllegalStateException, so a missing or
				// failing method fails the test rather than passing quietly.
				check.invoke(holder[0], pinField);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}));
		return holder[0];
	}

	@Test
	void aCustomerSetsAPinAndSignsInWithIt() throws Exception {
		HBAccount cora = optedInCustomer("Cora", 2155550501L);
		// A first PIN needs no current PIN, and the only message shown is the confirmation.
		assertEquals(List.of("Your PIN was saved."), setPIN("215-555-0501", "", "2468", "2468"));
		assertEquals("2468", db.getAccountById(cora.getId()).getPin());

		List<String> shown = new java.util.ArrayList<String>();
		// "0501" is the last four digits of 2155550501. An empty message list means the account
		// was found without any prompt.
		DialogAccountLookup lookup = signIn("0501", "2468", shown);
		assertTrue(shown.isEmpty(), shown.toString());
		assertEquals(cora.getId(), lookup.getAccount().getId());
		lookup.dispose();
	}

	@Test
	void wrongPinsAndUnknownNumbersAreRefused() throws Exception {
		HBAccount dina = optedInCustomer("Dina", 2155550502L);
		assertEquals(List.of("Your PIN was saved."), setPIN("2155550502", "", "1357", "1357"));
		// changing it needs the PIN in use
		assertEquals(List.of("The current PIN does not match."), setPIN("2155550502", "0000", "2222", "2222"));
		// "22a2" has four characters but one is a letter, so it is refused as not 4 digits.
		assertEquals(List.of("The new PIN must be 4 digits."), setPIN("2155550502", "1357", "22a2", "22a2"));
		assertEquals(List.of("The new PINs do not match."), setPIN("2155550502", "1357", "2222", "2223"));
		assertEquals(List.of("No account was found for that phone number."), setPIN("2155550599", "", "2222", "2222"));
		// After the four refused attempts the stored PIN is still the one first set.
		assertEquals("1357", db.getAccountById(dina.getId()).getPin());

		// a wrong PIN signs nobody in
		List<String> shown = new java.util.ArrayList<String>();
		DialogAccountLookup lookup = signIn("0502", "1358", shown);
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).contains("Account could not be found."), shown.get(0));
		// A refused sign-in leaves the dialog's account null.
		assertNull(lookup.getAccount());
		lookup.dispose();
	}
}
