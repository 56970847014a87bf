package com.solvitor.modules.smsModule;

import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Test support for the SMS jobs: a store registered for texting (number linked, sending and
 * campaigns allowed, key issued) against the stand-ins of the outside servers (stubs/standin), and
 * the module paid by the test's own billing row.
 */
public final class SMSTestStore {

	public static final long STORE_NUMBER = 2155550199L;

	private SMSTestStore() {
	}

	/** The store registered for texting and paying for the SMS module. */
	public static void create(String name) throws Exception {
		register(name);
		ModuleTestStore.pay(SMSModule.MODULE_SMS);
		// Fails at once rather than leaving later waits to time out.
		if (!SMSReady.checkModuleMessageSendingRefresh()) {
			throw new IllegalStateException("SMS not ready");
		}
	}

	/** The store's SMS status as support sets it up; the module not paid yet. */
	public static void register(String name) throws Exception {
		ModuleTestStore.create(name);
		LocalServers.start();
		SmsRegisteredStore srs = new SmsRegisteredStore(SmokeUtils.getStore());
		// The registered store and its status carry the same number, site 11 and location 12.
		srs.setBwPhoneNumber(STORE_NUMBER);
		srs.setBwSiteId(11);
		srs.setBwLocationId(12);
		srs.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		SmsStoreStatus sss = new SmsStoreStatus(ModuleTestStore.storeId(), true, STORE_NUMBER, 11, 12, "C-1", "B-1");
		sss.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		sss.toggleAllowSMS();
		sss.toggleAllowSMSCampaign(true);
		sss.legacyCampaignSent(true);
		sss.generateToroApiKey("22");
	}

	/** A customer's account as the account screen saves it, with a mobile number the carrier knows. */
	public static HBAccount account(String first, String last, long phone) {
		LocalServers.smsCarrier.line(phone, "Mobile", "Verizon Wireless");
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, last, String.valueOf(phone)), first, last, null, phone, true, -1);
		a.updateOrInsert(SmokeUtils.getDB());
		return SmokeUtils.getDB().accountGetById(a.getId());
	}

	/** Polls the local database until the first column of the row equals the wanted value. */
	public static String[] waitForRow(String sql, String firstColumn) throws Exception {
		// Polls for at most ScreenAnswers.PATIENCE_MS.
		long end = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		String[] row = null;
		while (System.currentTimeMillis() < end) {
			try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
					ResultSet rs = s.executeQuery(sql)) {
				// Only the first row is read, so the query must put the wanted row first or return
				// just one.
				if (rs.next()) {
					row = new String[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getString(i + 1);
					}
					// Compared as text, so a numeric status is matched as "1". A null column never
					// matches.
					if (firstColumn.equals(row[0])) {
						return row;
					}
				}
			}
			// Polls every 50 ms.
			Thread.sleep(50);
		}
		// The last row seen is reported to show how far it got.
		throw new AssertionError("row not reached: " + sql + " -> " + (row == null ? "none" : String.join(",", row)));
	}

	/** A count from the local database. */
	public static int count(String sql) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// A count query always returns exactly one row.
			rs.next();
			return rs.getInt(1);
		}
	}
}
