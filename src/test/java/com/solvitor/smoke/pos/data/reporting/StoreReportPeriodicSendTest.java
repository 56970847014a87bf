package com.solvitor.smoke.pos.data.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;

import standin.LocalSmtp;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * E-mailing the periodic sales report: the store's own message session points at a small SMTP
 * listener on this machine, the report's message type is given that session and a recipient the
 * way the message types screen saves them, and StoreReportPeriodic.send hands the report to the
 * messaging thread, which mails it to the recipient's text gateway.
 */
public class StoreReportPeriodicSendTest {

	private static LocalSmtp smtp;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("reportsend");
		// Listens on a port of this machine. The session below points at smtp.getPort().
		smtp = LocalSmtp.start();
	}

	@AfterAll
	static void tearDown() throws Exception {
		smtp.close();
		TestDatabases.drop();
	}

	@Test
	void periodicReportIsMailedToTheRecipientsTextGateway() throws Exception {
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		// Two cigars at 10.00 give the $20.00 in the mail. Noon of the current reporting day puts
		// the sale inside the report.
		ReportSales.sale(SmokeUtils.getDayForReporting().withHourOfDay(12), ReportSales.clerk, ReportSales.CASH, cigar, cigar);
		// The owner has a phone number and a cell provider, which together give the gateway
		// address the report goes to.
		HBUser owner = new HBUser(null, SmokeUtils.getStoreId(), "E9", "Olga", "Owner", "olga@example.com", 2155550123L, "Verizon", 0, 10, "19234", true,
				"Hourly", 10, null, null, false, false, false, false, true, true, 0, 100, null, null, null, false, false, null);
		owner.updateOrInsert(ReportSales.db);

		// the store's e-mail account (DialogSetupMessageSessionEditor.save) and the report's session
		// and recipients (DialogSetupMessageTypes.save, then close)
		MessageSession session = new MessageSession(null, "Store Mail", "", "store@example.com", "pw", false, false, "127.0.0.1", smtp.getPort(),
				"store@example.com", true, true);
		session.updateOrInsert(ReportSales.db);
		// Reloads the cached sessions so the new one can be used.
		Email.reloadSessions();
		MessageType type = SMoKEMetaData.getMessageTypePeriodicStoreReport();
		assertNotNull(type.getSessionToUse());
		type.setSessionToUse(session.getId());
		LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<>();
		users.put(owner.getId(), owner);
		type.setUsers(users);
		type.updateOrInsert(ReportSales.db);
		// Reloads the cached message types so send sees the new session and recipient.
		SMoKEMetaData.reloadMessageTypes();

		// ReportSales.setUp set method 1 to keep tests offline. Method 0 here lets the messaging
		// thread send, and the clock is reset so the changed setting takes effect on the next
		// check.
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(0));
		SmokeUtils.resetInternetCheckingClock();
		StoreReportPeriodic.send(false);

		// send hands the report to another thread, so this waits up to PATIENCE_MS. It returns
		// null if nothing arrives.
		String mail = smtp.mails.poll(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
		assertNotNull(mail, "no mail arrived");
		// the report is longer than a text, so it goes to the picture-message gateway
		assertTrue(mail.contains("RCPT TO:<2155550123@vzwpix.com>"), mail);
		assertTrue(mail.contains("From: store@example.com"), mail);
		assertTrue(mail.contains("$20.00"), mail);
		// the message is kept as sent through the store's session
		try (java.sql.Connection c = TestDatabases.root(TestDatabases.localSchema);
				java.sql.ResultSet rs = c.createStatement().executeQuery("select sender, recipientTo, sessionToUse from messageexternal")) {
			// Only the one message is expected, so the first row is the report.
			assertTrue(rs.next());
			assertEquals("store@example.com", rs.getString(1));
			assertEquals("2155550123@vzwpix.com", rs.getString(2));
			assertEquals((int) session.getId(), rs.getInt(3));
		}
	}
}
