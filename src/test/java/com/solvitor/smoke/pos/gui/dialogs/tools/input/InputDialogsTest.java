/*
 * Opens each small input screen as its caller does: it constructs the screen, shows it and reads
 * the getter once setVisible returns, all through fromButton, then answers it by typing into
 * fields and clicking buttons. Each test checks both the messages shown, by count and text, and
 * the value the caller would receive. A refused input must therefore produce one message and keep
 * the screen open until a valid answer is given. setUp saves a store, a station for this computer
 * and an admin clerk with an account, turns on Visa and Amex/Diners acceptance, and reloads the
 * metadata. tearDown drops the database.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the small input screens other screens open: the gratuity (percent or dollars), the
 * keyed-in credit card, the birthday keyed in by hand, the address and the temporary licence, each
 * opened and read back as its caller does.
 */
public class InputDialogsTest {

	/**
	 * The admin user every screen is opened for.
	 */
	private static HBUser clerk;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("inputs");
		DatabaseAccessLocal db = SmokeUtils.getDB();
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		SMoKEProperties.setValue("accept_visa", Boolean.TRUE);
		SMoKEProperties.setValue("accept_amex_diners_club", Boolean.TRUE);
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null).updateOrInsert(db);
		// The clerk is built on a saved account, given admin access, PIN 2468, an hourly rate and
		// the active flag, then saved.
		HBAccount account = new HBAccount(null, HBAccount.updateId("Carl", "Tester", "2155550131"), "Carl", "Tester", null, 2155550131L, null, -1);
		account.updateOrInsert(db);
		clerk = new HBUser(account, -1);
		clerk.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		clerk.setPassword("2468");
		clerk.setRateType("HOURLY");
		clerk.setActive(true);
		clerk.updateOrInsert(db);
		// Runs after every row above has been saved.
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** The screen opened from a button of its caller, on the event thread. */
	private static Runnable fromButton(Runnable open) {
		// Runs the opener through Register.run; a checked exception from it comes back as an
		// IllegalStateException, since a Runnable cannot throw one.
		return () -> {
			try {
				Register.run(open);
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	/** Types into the screen's field as keys would, so its key listeners see the text. */
	private static void typeKeys(Object screen, String field, String text) {
		// The field is looked up on the screen by its field name; setText fires no key events, so
		// a release is then sent to each key listener by hand.
		JTextField f = (JTextField) Register.field(screen, field);
		f.setText(text);
		for (KeyListener k : f.getKeyListeners()) {
			k.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
		}
	}

	@Test
	void gratuityAsPercentOrDollarsRefusesANegativeTip() throws Exception {
		// MainFunctionsTS adds the tip item from getGratuity: a fraction of the total in percent mode
		Object[] tip = new Object[2];
		Runnable open = () -> {
			DialogGratuity d = new DialogGratuity(clerk, 40.0);
			d.setVisible(true);
			tip[0] = d.getGratuity();
			tip[1] = d.getGratuityType();
		};
		ScreenAnswers.whenShown(fromButton(open), DialogGratuity.class, d -> {
			// 15 in the starting mode comes back as the fraction 0.15 with type 1, the percent
			// mode.
			Register.type(d, "txtDiscountAmount", "15");
			Register.click(d, "OK");
		});
		assertEquals(0.15, (Double) tip[0], 0.0001);
		assertEquals(1, tip[1]);

		// In dollars mode -5 is refused with the one message and the screen stays open; 6 is then
		// taken as 6.00 with type 0.
		List<String> boxes = ScreenAnswers.whenShown(fromButton(open), DialogGratuity.class, d -> {
			Register.click(d, "Dollars");
			Register.type(d, "txtDiscountAmount", "-5");
			Register.click(d, "OK");
			Register.type(d, "txtDiscountAmount", "6");
			Register.click(d, "OK");
		});
		assertEquals(1, boxes.size(), boxes.toString());
		assertEquals(6.0, (Double) tip[0], 0.0001);
		assertEquals(0, tip[1]);
	}

	@Test
	void keyedInCardIsCheckedBeforeItIsTaken() throws Exception {
		// DialogSwipeCreditCard opens it for a card keyed in by hand and takes its CCPInput
		int year = new DateTime().getYear() % 100;
		String next = String.format("%02d", (year + 1) % 100);
		String last = String.format("%02d", (year + 99) % 100);
		CCPInput[] card = new CCPInput[1];
		List<String> boxes = ScreenAnswers.whenShown(fromButton(() -> {
			DialogKeyInCreditCard d = new DialogKeyInCreditCard(clerk, 2, null, 20.0, null);
			d.setVisible(true);
			card[0] = d.getCreditCardInformation();
		}), DialogKeyInCreditCard.class, d -> {
			// No is clicked first, and the test then expects the card to read as not present.
			Register.click(d, "No");
			Register.type(d, "txtAddress", "100");
			Register.type(d, "txtZip", "19103");
			Register.type(d, "txtCardCode", "123");
			Register.type(d, "txtMonth", "12");
			Register.type(d, "txtYear", next);
			// Four refusals are expected in order: a number that differs from the accepted one
			// only in its last digit, last year's expiry, month 13, and an Amex number with the
			// three-digit code, which brings a card code message.
			typeKeys(d, "txtCardNumber", "4111111111111112");
			Register.click(d, "OK");
			typeKeys(d, "txtCardNumber", "4111111111111111");
			Register.type(d, "txtYear", last);
			Register.click(d, "OK");
			Register.type(d, "txtYear", next);
			Register.type(d, "txtMonth", "13");
			Register.click(d, "OK");
			Register.type(d, "txtMonth", "12");
			typeKeys(d, "txtCardNumber", "378282246310005");
			Register.click(d, "OK");
			typeKeys(d, "txtCardNumber", "4111111111111111");
			Register.click(d, "OK");
		});
		assertEquals(4, boxes.size(), boxes.toString());
		assertTrue(boxes.get(0).contains("This card number is not valid."), boxes.toString());
		assertTrue(boxes.get(1).contains("Year must be 2 digits"), boxes.toString());
		assertTrue(boxes.get(2).contains("Month must be 2 digits"), boxes.toString());
		assertTrue(boxes.get(3).toLowerCase().contains("card code"), boxes.toString());
		assertEquals("4111111111111111", card[0].getCardNumber());
		// The expiry is month then year, for example 1225 when next year is 25.
		assertEquals("12" + next, card[0].getCardExpirationDate());
		assertFalse(card[0].getCardPresent());
	}

	@Test
	void aScannedBarcodeIsTakenWhole() throws Exception {
		// DialogItemSkuBarcodeHistoryTool.setBarcode opens it and filters by the barcode it returns
		Long[] barcode = new Long[1];
		boolean[] upWhileScanning = new boolean[1];
		ScreenAnswers.whenShown(fromButton(() -> {
			DialogBarcodeInput d = new DialogBarcodeInput(clerk);
			d.setVisible(true);
			barcode[0] = d.getBarcode();
		}), DialogBarcodeInput.class, d -> {
			// the scanner's keys come one at a time, the digits and then its [CR]
			for (int i = 1; i <= 11; i++) {
				// Prefixes of 1 to 11 digits, each sent as its own key release, as a scanner would
				// feed them.
				typeKeys(d, "txtInput", "12345678905".substring(0, i));
			}
			// Checked after all the digits but before the [CR] marker, so the screen must wait for
			// the end of the scan.
			upWhileScanning[0] = d.isShowing();
			// The whole text ending in [CR] must come back as 12345678905, not as any earlier
			// prefix.
			typeKeys(d, "txtInput", "12345678905[CR]");
		});
		assertTrue(upWhileScanning[0]);
		assertEquals(12345678905L, barcode[0]);
	}

	@Test
	void birthdayKeyedInByHandGivesTheAgeAndRefusesAFutureDate() throws Exception {
		// DialogIDChecker.manuallyKeyInBirthday opens it and takes its result
		IDScanResultAndAccount[] got = new IDScanResultAndAccount[1];
		Runnable open = () -> {
			DialogBirthdayInput d = new DialogBirthdayInput(clerk);
			d.setVisible(true);
			got[0] = d.getResult();
		};
		List<String> boxes = ScreenAnswers.whenShown(fromButton(open), SMoKEDialog.class, d -> {
			if (d instanceof DialogBirthdayInput) {
				// A date two days ahead is refused with the future-date message. A date 20 years
				// and 3 days back is accepted, giving age 20, because that birthday passed three
				// days ago.
				JSpinner date = (JSpinner) Register.field(d, "spinner");
				date.setValue(new DateTime().plusDays(2).toDate());
				Register.click(d, "OK");
				date.setValue(new DateTime().minusYears(20).minusDays(3).toDate());
				Register.click(d, "OK");
			}
			else {
				// Any other dialog opened from the birthday screen is closed without an answer.
				Register.call(d, "close");
			}
		});
		// the first answer is refused; the account finder is not offered offline (no SMS module)
		assertEquals("The date and time cannot be in the future.", boxes.get(0), boxes.toString());
		assertNull(got[0].getAccount());
		assertEquals(20, got[0].getResult().getAge());
		assertEquals(DialogBirthdayInput.TYPE_MANUAL, got[0].getResult().getType());
	}

	@Test
	void addressNeedsItsPartsAndKeepsAUnitedStatesState() throws Exception {
		// PanelAddressViewer opens it for a new address of an account and lists what it returns
		Address[] saved = new Address[1];
		List<String> boxes = ScreenAnswers.whenShown(fromButton(() -> {
			// A new, empty address tied to the clerk's account.
			DialogAddress d = new DialogAddress(clerk, new Address(null, "Carl Tester", 0, clerk.getAccountId()));
			d.setVisible(true);
			saved[0] = d.getAddress();
		}), DialogAddress.class, d -> {
			Register.type(d, "txtStreet1", "1 Market St");
			Register.type(d, "txtCity", "Philadelphia");
			((JComboBox<?>) Register.field(d, "cboCountry")).setSelectedItem(Address.USA);
			((JComboBox<?>) Register.field(d, "cboState")).setSelectedItem("PA");
			// Street, city, country and state are given but no zip, so this first OK brings the
			// zip message; the OK after 19103 is typed saves.
			Register.click(d, "OK");
			Register.type(d, "txtZip", "19103");
			Register.click(d, "OK");
		});
		assertEquals(List.of("<html>Must provide a zip for this address.</html>"), boxes);
		// Read back from the address table by the id that getAddress returns, so the row must
		// already be stored when the screen closes; the state column holds the code PA.
		assertEquals(List.of("1 Market St", "PA", "19103", Address.USA),
				Register.row("select street1, state, zip, country from address where id = " + saved[0].getId()));
	}

	@Test
	void temporaryLicenceRefusesAWrongKey() throws Exception {
		// The file the test expects to remain unwritten.
		File licence = new File("./data/lic.lic");
		// The key does not fit the licence: OK must show no message box and write no file, and the
		// screen is then closed by hand.
		List<String> boxes = ScreenAnswers.whenShown(fromButton(() -> new DialogTemporaryLicense(clerk).setVisible(true)), DialogTemporaryLicense.class, d -> {
			Register.type(d, "txtLicense", "SMOKE-0001");
			Register.type(d, "txtKey", "1234");
			Register.click(d, "OK");
			Register.call(d, "close");
		});
		assertTrue(boxes.isEmpty(), boxes.toString());
		assertFalse(licence.exists());
	}
}
