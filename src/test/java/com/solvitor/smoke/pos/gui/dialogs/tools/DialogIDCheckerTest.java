/*
 * Drives the register's ID checker without a scanner. The scan text is built from a birthday and
 * an expiry date, written into the checker's input field, and finished with the Enter key, while
 * any message box is answered and its text collected. An age limit of 21 under the title Tobacco
 * is stored as properties and reloaded before any checker is built. The tests check the result
 * object and the result label for a valid, an underage, an expired and an unreadable licence, and
 * for a cancelled sign-in.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLogin;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The age check at the register (DialogIDChecker): a driver's licence read by the 2D scanner
 * gives the customer's birthday and age, checked against the store's age limit.
 */
public class DialogIDCheckerTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("idchecker");
		// the store's age limit (the store settings)
		SMoKEProperties.setValue("age_restriction_warning_1_title", "Tobacco");
		SMoKEProperties.setValue("age_restriction_warning_1_age", Integer.valueOf(21));
		// Reloaded after both values are set, so checkers read the new limit.
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** What the scanner types for a licence: its fields, each ended by [LF]. */
	private static String licence(DateTime birthday, DateTime expires) {
		// Dates are written as month, day and year with no separators, so 17 May 1980 prints as
		// 05171980; the birthday goes after DBB and the expiry after DBA.
		String mmddyyyy = "MMddyyyy";
		return "@[LF]ANSI 636025080002DL00410278ZP03190008DLDAQ12345678[LF]DCSSMITH[LF]DACJANE[LF]DADQ[LF]DAG1 MAIN ST[LF]DAIPHILADELPHIA[LF]DAJPA[LF]DAK19127[LF]"
				+ "DBB" + DateTimeFormat.forPattern(mmddyyyy).print(birthday) + "[LF]DBA" + DateTimeFormat.forPattern(mmddyyyy).print(expires) + "[LF]";
	}

	/** A checker as SmokeUtils.getBirthday opens it, given the scan and the scanner's Enter. */
	private static DialogIDChecker scan(String scanned, List<String> shown) throws Exception {
		// Built on the event thread with invokeAndWait, so the checker exists before the next line
		// reads it.
		DialogIDChecker[] holder = new DialogIDChecker[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogIDChecker(ReportSales.clerk, null, "Obtaining customer age", "Scanning ID...", true));
		DialogIDChecker d = holder[0];
		// The scan text is written by reflection into the private input field, upper-cased, and
		// the Enter below then processes it.
		Field input = DialogIDChecker.class.getDeclaredField("input");
		input.setAccessible(true);
		input.set(d, scanned.toUpperCase());
		// done runs under answerAll, so any box it puts up is answered and its text is added to
		// shown.
		shown.addAll(ScreenAnswers.answerAll(() -> d.done(KeyEvent.VK_ENTER)));
		return d;
	}

	private static String result(DialogIDChecker d) throws Exception {
		return ((JLabel) Screens.field(d, "lblResult")).getText();
	}

	@Test
	void aScannedLicenceGivesTheCustomersAge() throws Exception {
		DateTime birthday = new DateTime(1980, 5, 17, 0, 0);
		List<String> shown = new ArrayList<String>();
		DialogIDChecker d = scan(licence(birthday, new DateTime().plusYears(3)), shown);
		assertTrue(shown.isEmpty(), shown.toString());
		IDScanResultAndAccount scanned = d.getScanResultAndAccount();
		IDScanResult id = scanned.getResult();
		assertEquals(birthday.toLocalDate(), id.getBirthday().toLocalDate());
		// The age is the number of whole years from the birthday to now.
		assertEquals(Years.yearsBetween(birthday, new DateTime()).getYears(), id.getAge());
		// The name comes from the DAC, DAD and DCS fields: JANE, Q and SMITH.
		assertEquals("JANE Q SMITH", id.getName().trim().toUpperCase());
		assertTrue(id.wasScannedOrVerifiedByEmployee());
		assertTrue(id.isSuccessful());
		// The stored title Tobacco appears upper-cased in the result.
		assertTrue(result(d).contains("TOBACCO is allowed!"), result(d));
		d.dispose();
	}

	@Test
	void underageExpiredAndUnreadableLicencesAreRefused() throws Exception {
		// 20 years old: the clerk is told, and the result says so
		List<String> shown = new ArrayList<String>();
		// One box warns the clerk and gives the minimum age from the stored limit.
		DialogIDChecker young = scan(licence(new DateTime().minusYears(20), new DateTime().plusYears(3)), shown);
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).contains("NOT allowed! Minimum Age is 21"), shown.get(0));
		assertTrue(young.getScanResultAndAccount().getResult().isFailure());
		young.dispose();

		// an expired licence gives no birthday
		shown.clear();
		// The licence expired a day ago, so the checker yields no result and its label reports the
		// expiry.
		DialogIDChecker expired = scan(licence(new DateTime(1980, 5, 17, 0, 0), new DateTime().minusDays(1)), shown);
		assertNull(expired.getScanResultAndAccount());
		assertTrue(result(expired).startsWith("The ID expired on"), result(expired));
		expired.dispose();

		// a misread scan
		DialogIDChecker misread = scan("@[LF]ANSI 63", shown);
		assertNull(misread.getScanResultAndAccount());
		assertEquals("ID could not be read.", result(misread));
		assertTrue(shown.isEmpty(), shown.toString());
		misread.dispose();
	}

	@Test
	void aCancelledSignInForAnAccountWithoutBirthdayEndsTheCheck() throws Exception {
		// no one is signed in and the customer's account has no birthday: F1 asks for a sign-in,
		// which is cancelled
		HBAccount customer = new HBAccount(null, HBAccount.updateId("Lana", "Layne", "2155550601"), "Lana", "Layne", null, 2155550601L, null, -1);
		customer.updateOrInsert(ReportSales.db);
		DialogIDChecker[] holder = new DialogIDChecker[1];
		// Built with no signed-in user and with the customer's account.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogIDChecker(null, customer, "Obtaining customer age", "Scanning ID...", true));
		DialogIDChecker d = holder[0];
		// While findAccount runs on the event thread, any DialogLogin that appears is closed
		// through Register.call, which cancels the sign-in.
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> d.findAccount()), DialogLogin.class, login -> Register.call(login, "close"));
		// A cancelled sign-in leaves no result.
		assertNull(d.getScanResultAndAccount());
		d.dispose();
	}
}
