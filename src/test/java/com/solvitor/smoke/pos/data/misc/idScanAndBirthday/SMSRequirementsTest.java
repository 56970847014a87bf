package com.solvitor.smoke.pos.data.misc.idScanAndBirthday;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.CellProviderLookup;
import com.solvitor.modules.smsModule.gui.DialogSMSConsent;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What a customer account needs before the store may text it, as the account screens show it: a
 * birthday scanned from an ID of someone 21 or older, and the customer's SMS consent.
 */
public class SMSRequirementsTest {

	private static DatabaseAccessLocal db;
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("smsrequirements");
		db = ReportSales.db;
		manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
		// the carrier's number lookup must not be asked while the SMS module is unpaid
		LocalServers.start();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static HBAccount account(String first, long phone) {
		// The account is saved before it is returned, so the database lookups below find it.
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, "Customer", String.valueOf(phone)), first, "Customer", null, phone, null, -1);
		a.updateOrInsert(db);
		return a;
	}

	@Test
	void onlyABirthdayScannedFromTheIdOfAnAdultCounts() {
		// DialogAccountFinder: the birthday keyed in
		HBAccount kim = account("Kim", 2155550601L);
		// This birthday is more than 21 years back, but it was keyed in rather than scanned, so it
		// does not count.
		kim.setBirthday(new DateTime(1990, 3, 4, 0, 0), manager.getId());
		kim.updateOrInsert(db);
		// Fetched once. After the scan below, the same object reports a good birthday, so it reads
		// the account's current state.
		SMSRequirements requirements = kim.getSMSRequirements(manager.getId());
		assertFalse(requirements.isBirthdayIsGood());
		assertTrue(requirements.getBirthdayMethodDetails().getMessage().contains("was not scanned"));
		// no carrier was asked about the number: the store does not pay for the SMS module
		assertTrue(LocalServers.smsCarrier.lookups.isEmpty());
		// No lookup was made, so the account still lacks a cell provider and type.
		assertTrue(kim.cellProviderAndTypeNeeded());

		// DialogIDChecker: the ID scanned
		kim.setBirthdayAsScanned(manager, new DateTime(1990, 3, 4, 0, 0));
		assertTrue(requirements.isBirthdayIsGood());

		// a scanned ID of a 19 year old does not count
		HBAccount lee = account("Lee", 2155550602L);
		// This ID was scanned, but its holder is under 21, so it fails the age rule.
		lee.setBirthdayAsScanned(manager, new DateTime().minusYears(19));
		assertFalse(lee.getSMSRequirements(manager.getId()).isBirthdayIsGood());
		assertTrue(LocalServers.smsCarrier.lookups.isEmpty());
	}

	@Test
	void theConsentStatusFollowsTheCustomersAnswers() throws Exception {
		HBAccount lou = account("Lou", 2155550603L);
		// A new account starts at status 0, shown as NOT INVITED.
		assertEquals(0, lou.getConsentStatus().intValue());
		assertEquals("NOT INVITED", lou.getSMSRequirements(manager.getId()).getEnrollmentMessage(db).getKey());

		// the welcome text went out, then the customer answered START
		SMSConsent.createConsentInvited(db, "msg-1", lou.getPhoneNumber(), manager.getId());
		// Reloaded, because the invite is recorded by phone number and not on the object in hand.
		assertEquals(1, db.getAccountById(lou.getId()).getConsentStatus().intValue());
		SMSConsent.createConsentOptIn(-1, null, lou.getPhoneNumber(), "START");
		HBAccount optedIn = db.getAccountById(lou.getId());
		assertTrue(optedIn.isOptedIn(false));
		// texts go only to a number known to be a mobile
		assertFalse(optedIn.isOptedIn());
		optedIn.setCellProvider(db, new CellProviderLookup(null, lou.getPhoneNumber(), lou.getId(), "req-1", 1, "Verizon Wireless", true, new DateTime(),
				new DateTime(), manager.getId()));
		assertTrue(optedIn.isOptedIn());

		// DialogAccountInformation "Opt Out": the screen shows the new status at once
		optedIn.optOut(manager.getId(), "Asked at the counter to stop the texts");
		// optOut changes the object in hand, so the screen can show the new status without a
		// reload.
		assertEquals(SMSConsent.STATUS_OPT_OUT, optedIn.getConsentStatus().intValue());
		assertFalse(optedIn.isOptedIn());

		// DialogSMSConsent opened from the account: the customer's consent as it stands
		DialogSMSConsent[] holder = new DialogSMSConsent[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogSMSConsent(manager, optedIn));
		HBTable table = Screens.field(holder[0], "table");
		// The dialog shows one row carrying the latest status, not one row per answer.
		assertEquals(1, table.getRowCount());
		assertEquals(SMSConsent.STATUS_OPT_OUT, ((SMSConsent) table.getObjects().getFirst()).getStatus().intValue());
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());
	}
}
