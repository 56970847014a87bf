package com.solvitor.modules.smsModule;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

/**
 * Test support for the SMS jobs: a store registered for texting (number linked, sending and
 * campaigns allowed, key issued, module paid) and a local server answering as the global
 * properties service, the carrier's messaging and number lookup APIs and the SMS message server.
 * The message server's store inbox is what {@link #inbox} holds.
 */
public final class SMSTestStore {

	public static final long STORE_NUMBER = 2155550199L;

	private static final Set<String> ENABLED = Set.of(SMSReady.MODULE_MESSAGE_1_ENABLED, SMSReady.MODULE_MESSAGE_2_ALLOWED_SENDING,
			SMSReady.MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS);

	/** The JSON list the message server answers for the store's messages. */
	public static volatile String inbox = "[]";

	public static LocalService service;

	private SMSTestStore() {
	}

	public static LocalService create(String name) throws Exception {
		ModuleTestStore.create(name);
		service = new LocalService();
		service.on("GET /props/properties/", c -> {
			String prop = c.path.substring("/props/properties/".length());
			String value = ENABLED.contains(prop) ? "true" : prop.equals("BW_ACCOUNT_ID") ? "9900" : null;
			return value == null ? null : Answer.json(200, "{\"name\":\"" + prop + "\",\"value\":\"" + value + "\"}");
		});
		service.on("POST /carrier/users/9900/messages", c -> Answer.json(202,
				"{\"id\":\"msg-" + service.calls("POST", "/carrier/").size() + "\",\"segmentCount\":1,\"direction\":\"out\"}"));
		// number lookups: every number is a mobile of one carrier
		service.on("POST /numbers/accounts/9900/tnlookup", c -> Answer.json(202, "{\"requestId\":\"req-1\",\"status\":\"IN_PROGRESS\"}"));
		service.on("GET /numbers/accounts/9900/tnlookup/", c -> Answer.json(200,
				"{\"requestId\":\"req-1\",\"status\":\"COMPLETE\",\"result\":[{\"Line Type\":\"Mobile\",\"Line Provider\":\"Verizon Wireless\"}]}"));
		service.on("GET /toro/store/messages", c -> c.query != null && c.query.contains("unprocessedOnly") ? Answer.json(200, "[]")
				: Answer.json(200, inbox));
		service.on("PUT /toro/store/messages/", c -> Answer.json(200, c.body));
		service.on("POST /toro/store/messages/outbound", c -> Answer.json(200, "{}"));
		SMoKEProperties.setValue(PropertiesRestAPI.PROPERTY_URL_PROPERTIES_API, service.url() + "props/");
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_MESSAGING_URL, service.url() + "carrier/");
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, service.url() + "numbers/");
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_MESSAGE_SERVER_URL, service.url() + "toro/");

		// the store's SMS status as support sets it up
		SmsRegisteredStore srs = new SmsRegisteredStore(SmokeUtils.getStore());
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
		ModuleTestStore.pay(SMSModule.MODULE_SMS);
		if (!SMSReady.checkModuleMessageSendingRefresh()) {
			throw new IllegalStateException("SMS not ready");
		}
		return service;
	}

	public static void drop() throws Exception {
		service.stop();
		TestDatabases.drop();
	}

	/** A customer's account as the account screen saves it, with a mobile number. */
	public static HBAccount account(String first, String last, long phone) {
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, last, String.valueOf(phone)), first, last, null, phone, true, -1);
		a.updateOrInsert(SmokeUtils.getDB());
		return SmokeUtils.getDB().accountGetById(a.getId());
	}

	/** Polls the local database until the first column of the row equals the wanted value. */
	public static String[] waitForRow(String sql, String firstColumn) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		String[] row = null;
		while (System.currentTimeMillis() < end) {
			try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
					ResultSet rs = s.executeQuery(sql)) {
				if (rs.next()) {
					row = new String[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getString(i + 1);
					}
					if (firstColumn.equals(row[0])) {
						return row;
					}
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("row not reached: " + sql + " -> " + (row == null ? "none" : String.join(",", row)));
	}

	/** A count from the local database. */
	public static int count(String sql) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
