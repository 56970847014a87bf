package com.solvitor.smoke.pos.common.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Texts to management: each message type the program sends under (the tags of its
 * SmokeUtils.sendMessageToUsersAsText calls) is on a fresh store, so a manager signed up for it in the
 * message types setup gets the text.
 */
public class ManagementTextsTest {

	/**
	 * Every tag must exist as a message type on a fresh store. Adding a tag with no seeded type
	 * fails the assertNotNull on that tag.
	 */
	private static final String[] TAGS = { "access_attempt", "access_request", "admin_password_request", "backup_notice", "cash_drawer_access_denied",
			"cash_drawer_low", "clocking_in_out", "clocking_in_out_override", "consumable_inventory", "drawer_open", "drawer_transaction",
			"failed_to_close_batch", "humidor_statistics", "item_added_without_barcode", "item_reorder_alert", "panic_alert", "password_issue",
			"paya_account_vault_form_link", "periodic_sales_report", "safe_balance", "safe_transaction", "system_started", "todo_list",
			"user_adjusting_qoh_access_failure" };

	@BeforeAll
	static void setUp() throws Exception {
		// Builds the "managementtexts" database and its store. ReportSales.db is the connection
		// used below, and tearDown drops the database.
		ReportSales.setUp("managementtexts");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void eachManagementTextReachesTheManagerSignedUp() {
		HBUser manager = new HBUser(null, SmokeUtils.getStoreId(), "M1", "Mona", "Manager", null, 2155550501L, "Verizon", 0, -1, "4321", false, "Hourly",
				10, null, null, false, false, false, false, true, true, 0, 100, null, null, null, false, false, null);
		manager.updateOrInsert(ReportSales.db);
		// DialogSetupMessageTypes: the manager signs up for every type
		SMoKEMetaData.reloadMessageTypes();
		for (String tag : TAGS) {
			MessageType type = SMoKEMetaData.getMessageType(tag);
			// The tag is the assertion message, so a failure names the missing type.
			assertNotNull(type, tag);
			ReportSales.db.messageTypeToUserInsert(type.getId(), manager.getId());
		}
		// Reloaded after the sign-ups so the sends below see them.
		SMoKEMetaData.reloadMessageTypes();

		for (String tag : TAGS) {
			// Exactly one recipient is expected: the one manager signed up. The tag names the
			// failing type.
			assertEquals(1, SmokeUtils.sendMessageToUsersAsText(tag, "Test", "A text under " + tag + ".").size(), tag);
		}
	}
}
