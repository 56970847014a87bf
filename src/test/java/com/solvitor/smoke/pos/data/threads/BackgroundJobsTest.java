/*
 * Tests call each background job of a running main station for one pass, on the test thread, and
 * check the rows, log files and mail it leaves behind. setUp builds the shared state: a sales
 * database, an SMTP listener on a free local port, a saved mail session that points at it, and an
 * owner with a phone number and carrier. Tests that expect mail first sign the owner up to a
 * message type, and they clear the listener's queue before acting, since every test shares the
 * listener. Small reflection helpers reach private fields and no-argument methods, and the SQL
 * helpers read and write rows through a root connection to the local schema, outside the program's
 * data layer.
 */
package com.solvitor.smoke.pos.data.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;

import standin.LocalSmtp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The background jobs of a running main station, each called for one pass the way its thread
 * calls it: the heartbeat, the periodic report, the cost and profit update, the queued e-mail and
 * the start-up clean-up of logs and old rows. Mail goes through the store's session to an SMTP
 * listener of this test on 127.0.0.1; the internet check is off (method 0).
 */
public class BackgroundJobsTest {

	/**
	 * Holds each message the listener receives as text in its mails queue; tests poll, clear or
	 * check that queue for emptiness.
	 */
	private static LocalSmtp smtp;
	private static MessageSession session;
	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		// Runs first because the session, the owner and the message types below are saved through
		// ReportSales.db, and the sales tests use its clerk and item helpers.
		ReportSales.setUp("threads");
		smtp = LocalSmtp.start();
		session = new MessageSession(null, "Store Mail", "", "store@example.com", "pw", false, false, "127.0.0.1", smtp.getPort(),
				"store@example.com", true, true);
		session.updateOrInsert(ReportSales.db);
		Email.reloadSessions();
		// The tests look for RCPT TO:<2155550123@ in received mail, so mail for the owner is
		// addressed by this phone number, not by the e-mail field.
		owner = new HBUser(null, SmokeUtils.getStoreId(), "E9", "Olga", "Owner", "olga@example.com", 2155550123L, "Verizon", 0, 10, "19234", true,
				"Hourly", 10, null, null, false, false, false, false, true, true, 0, 100, null, null, null, false, false, null);
		owner.updateOrInsert(ReportSales.db);
		SMoKEMetaData.reload();
		// the store's setting "don't check the internet connection": mail needs a connection
		ThreadCheckInternet.updateMethod(0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		smtp.close();
		TestDatabases.drop();
	}

	/** The message type's mail goes through the test's session to the owner, as the message types screen saves it. */
	private static void signUpOwner(MessageType type) {
		type.setSessionToUse(session.getId());
		LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<>();
		users.put(owner.getId(), owner);
		type.setUsers(users);
		type.updateOrInsert(ReportSales.db);
		// The reload comes after the save, so lookups through SMoKEMetaData return the type with
		// its new session and user list.
		SMoKEMetaData.reloadMessageTypes();
	}

	/**
	 * getDeclaredField only searches the object's own class, so a field declared in a superclass
	 * fails with NoSuchFieldException.
	 */
	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/**
	 * Only no-argument methods can be called; an exception thrown inside the method comes back
	 * wrapped in InvocationTargetException.
	 */
	private static Object call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	/**
	 * Returns the first column of the first row, so the query must yield at least one row;
	 * count(*) always does, and the heartbeat check reads a timestamp column through it as a
	 * number.
	 */
	private static long count(String query) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Values bind to the ? placeholders in order, starting at index 1; the helper also runs update
	 * statements.
	 */
	private static void insert(String sql, Object... values) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Whether no mail went out, once the messaging thread has sent all it was given: the session
	 * stop the program makes before it ends (the next message starts the thread again).
	 */
	private static boolean nothingSent() throws Exception {
		// Polls every 20 ms until sessionStop(false) reports that the messaging thread is done,
		// and fails after PATIENCE_MS, so a false result cannot come from mail that is still in
		// flight.
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (!SmokeUtils.sessionStop(false)) {
			if (System.currentTimeMillis() > until) {
				throw new IllegalStateException("the messaging thread did not finish sending");
			}
			Thread.sleep(20);
		}
		return smtp.mails.isEmpty();
	}

	@Test
	void startUpCleanUpDeletesOldLogsTraceRowsAndSentMessages() throws Exception {
		// The path is relative to the working directory the test runs in.
		File logs = new File("./logs/");
		logs.mkdirs();
		File oldLog = new File(logs, "old-test.log");
		File newLog = new File(logs, "new-test.log");
		Files.writeString(oldLog.toPath(), "old");
		Files.writeString(newLog.toPath(), "new");
		// Only the old file is pushed back 61 days; the new one keeps its write time, and the test
		// expects the first to be deleted and the second kept.
		oldLog.setLastModified(new DateTime().minusDays(61).getMillis());

		// Three trace rows: id 1 is old and not flagged, id 2 is old and flagged, id 3 is recent.
		// Only id 1 and its tracelog row are expected to be purged. Of the two messageexternal
		// rows, the seven-month-old one should go and last month's should stay.
		Timestamp fourYearsAgo = new Timestamp(new DateTime().minusYears(4).getMillis());
		Timestamp lastMonth = new Timestamp(new DateTime().minusMonths(1).getMillis());
		insert("insert into trace (id, timestamp, flagged) values (1, ?, 0)", fourYearsAgo);
		insert("insert into trace (id, timestamp, flagged) values (2, ?, 1)", fourYearsAgo);
		insert("insert into trace (id, timestamp, flagged) values (3, ?, 0)", lastMonth);
		insert("insert into tracelog (traceId, description) values (1, 'old')");
		insert("insert into tracelog (traceId, description) values (3, 'new')");
		insert("insert into messageexternal (sent, subject) values (?, 'old')", new Timestamp(new DateTime().minusMonths(7).getMillis()));
		insert("insert into messageexternal (sent, subject) values (?, 'new')", lastMonth);

		ThreadClearLogFilesAndPurgeDataFromDatabase t = new ThreadClearLogFilesAndPurgeDataFromDatabase();
		// run() is called directly rather than on a new thread, so the clean-up has finished
		// before the assertions run.
		t.run();

		assertTrue(t.isComplete());
		assertFalse(oldLog.exists());
		assertTrue(newLog.exists());
		assertEquals(2, count("select count(*) from trace where id in (2, 3)"));
		assertEquals(0, count("select count(*) from trace where id = 1"));
		assertEquals(0, count("select count(*) from tracelog where traceId = 1"));
		assertEquals(1, count("select count(*) from tracelog where traceId = 3"));
		assertEquals(0, count("select count(*) from messageexternal where subject = 'old'"));
		assertEquals(1, count("select count(*) from messageexternal where subject = 'new'"));
	}

	@Test
	void heartbeatStampsTheStationAndRemindsOfToDoItemsDueSoon() throws Exception {
		signUpOwner(SMoKEMetaData.getMessageType("todo_list"));
		int listId = ReportSales.db.todoListCreate("Opening", owner.getId());
		ToDoListItem item = new ToDoListItem(null, listId, 1, "Count the humidor", new DateTime(), new DateTime().plusDays(2), null, 0.0, 1);
		item.updateOrInsert(ReportSales.db);
		smtp.mails.clear();

		ThreadHeartbeat heartbeat = new ThreadHeartbeat(false);
		// one pass without the minute's wait, its heartbeat and to-do reminders due
		set(heartbeat, "checkForCancelEveryXSeconds", 0);
		set(heartbeat, "dtHeartbeat", new DateTime().minusMinutes(2));
		heartbeat.dtToDoListNotificationsLastSent = new DateTime().minusMinutes(1);
		long before = System.currentTimeMillis() - 1000;
		heartbeat.trigger();

		assertTrue(count("select heartbeat from station where id = " + SmokeUtils.getStation().getId()) >= before);
		// poll waits up to PATIENCE_MS and returns null when nothing arrives, which assertNotNull
		// reports.
		String mail = smtp.mails.poll(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
		assertNotNull(mail, "no to-do reminder arrived");
		assertTrue(mail.contains("RCPT TO:<2155550123@"), mail);
		assertTrue(mail.contains("Count the humidor"), mail);
		// The recorded notification time is what keeps the second pass below from sending the
		// reminder again.
		assertNotNull(ReportSales.db.todoListItemGetLastNotification(owner.getId(), item.getId()));

		// the next pass within 16 hours does not remind again
		heartbeat.dtToDoListNotificationsLastSent = new DateTime().minusMinutes(1);
		heartbeat.trigger();
		assertTrue(nothingSent());
	}

	@Test
	void aStationStartedInTheHourItsBusinessDayStartsRunsUntilTheNextDay() throws Exception {
		// started half an hour into the store's new business day, a station shuts down a day later,
		// not at once
		DateTime startedAt = new DateTime().withTimeAtStartOfDay().plusHours(SMoKEProperties.getIntegerValue("hour_to_start_new_business_day"))
				.plusMinutes(30);
		// Joda's clock is frozen, so the new DateTime() calls inside the constructor see
		// startedAt. The finally block restores the system clock so later tests see real time. For
		// example, if the business day starts at 4, startedAt is 4:30 and the expected shutdown is
		// 4:30 the next day.
		DateTimeUtils.setCurrentMillisFixed(startedAt.getMillis());
		try {
			Field shutdownTime = ThreadHeartbeat.class.getDeclaredField("shutdownTime");
			shutdownTime.setAccessible(true);
			assertEquals(startedAt.plusDays(1), shutdownTime.get(new ThreadHeartbeat(true)));
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
	}

	@Test
	void periodicReportIsSentOnlyWhileTheDrawerIsOpen() throws Exception {
		// The item costs 3.00 and sells for 9.00, which is why the report is expected to contain
		// $9.00 once it is sent.
		signUpOwner(SMoKEMetaData.getMessageTypePeriodicStoreReport());
		ItemSku cigar = ReportSales.item("Corona", 3.0, 9.0);
		ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, cigar);
		smtp.mails.clear();
		ThreadReporting reporting = new ThreadReporting();
		reporting.trigger();
		assertTrue(nothingSent(), "sent with the drawer not opened");

		// A drawer-open record for the clerk at this station; the same reporting object, triggered
		// again after it is saved, sends the report.
		new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(), ReportSales.clerk.getId(), 0, 0, 0, 5, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 100.0, 100.0, 0.0, "").updateOrInsert(ReportSales.db);
		reporting.trigger();
		String mail = smtp.mails.poll(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
		assertNotNull(mail, "no periodic report arrived");
		assertTrue(mail.contains("RCPT TO:<2155550123@"), mail);
		assertTrue(mail.contains("$9.00"), mail);
	}

	@Test
	void costAndProfitAreRecomputedFromTheLineItems() throws Exception {
		// Toro costs 4 and sells for 10, and Lancero costs 5 and sells for 12. So the first sale
		// should come to cost 4 and profit 6, and the second to subtotal 22, cost 4+5=9 and profit
		// 22-9=13.
		ItemSku cigar = ReportSales.item("Toro", 4.0, 10.0);
		ItemSku box = ReportSales.item("Lancero", 5.0, 12.0);
		Transaction first = ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, cigar);
		Transaction second = ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, cigar, box);
		// saved before their cost and profit were known
		insert("update transaction set updated = 0, cost = 0, profit = 0 where id in (?, ?)", first.getId(), second.getId());
		// Every other transaction is marked updated, so only the two zeroed rows are left for the
		// job.
		insert("update transaction set updated = 1 where id not in (?, ?)", first.getId(), second.getId());

		ThreadUpdateCostProfitOnTransactions t = new ThreadUpdateCostProfitOnTransactions();
		// what run() does before its loop
		set(t, "db", SmokeUtils.getDB());
		call(t, "setStartingTransaction");
		// The first two triggers return true and the third returns false once both zeroed rows are
		// done.
		assertTrue(t.trigger());
		assertTrue(t.trigger());
		assertFalse(t.trigger());

		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				ResultSet rs = c.createStatement().executeQuery("select id, cost, profit, subtotal, updated from transaction where id in ("
						+ first.getId() + "," + second.getId() + ") order by id")) {
			assertTrue(rs.next());
			assertEquals(4.0, rs.getDouble("cost"), 0.001);
			assertEquals(6.0, rs.getDouble("profit"), 0.001);
			assertTrue(rs.getBoolean("updated"));
			assertTrue(rs.next());
			assertEquals(9.0, rs.getDouble("cost"), 0.001);
			assertEquals(13.0, rs.getDouble("profit"), 0.001);
			assertEquals(22.0, rs.getDouble("subtotal"), 0.001);
			assertTrue(rs.getBoolean("updated"));
		}
	}

	@Test
	void olderMultiItemSalesGetTheirCostPerQuantityAndTheirSaleRecomputed() throws Exception {
		ItemSku pack = ReportSales.item("Five Pack", 4.0, 10.0);
		Transaction sale = ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, pack);
		// sold as 3 of a multi-item sku before the fix: the line kept the cost of one
		insert("update transactionlineitem set quantity = 3, itemSkuQuantity = 3, cost = 4, total = 30, profit = 26 where pId = ?", sale.getId());
		insert("update transaction set updated = 1");
		SMoKEProperties.setValue("cost_and_profit_reset_needed", true);
		// Points the repair at this sale as its current batch position.
		SMoKEProperties.setValue("cost_and_profit_reset_current_id", sale.getId());

		ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions t = new ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions();
		t.run();

		assertTrue(t.isComplete());
		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				ResultSet rs = c.createStatement().executeQuery("select t.cost, t.profit, t.subtotal, t.updated, l.cost, l.profit from transaction t"
						+ " join transactionlineitem l on l.pId = t.id where t.id = " + sale.getId())) {
			assertTrue(rs.next());
			assertEquals(12.0, rs.getDouble(1), 0.001);
			assertEquals(18.0, rs.getDouble(2), 0.001);
			assertEquals(30.0, rs.getDouble(3), 0.001);
			assertTrue(rs.getBoolean(4));
			assertEquals(12.0, rs.getDouble(5), 0.001);
			assertEquals(18.0, rs.getDouble(6), 0.001);
		}
		// the next run goes on below this batch
		assertTrue(SMoKEProperties.getIntegerValueNullIfMissing("cost_and_profit_reset_current_id") < sale.getId());
	}

	@Test
	void aStationOtherThanTheMainOneLeavesOlderMultiItemSalesAlone() throws Exception {
		ItemSku pack = ReportSales.item("Ten Pack", 4.0, 10.0);
		Transaction sale = ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, pack);
		insert("update transactionlineitem set quantity = 3, itemSkuQuantity = 3, cost = 4, total = 30, profit = 26 where pId = ?", sale.getId());
		insert("update transaction set updated = 1");
		SMoKEProperties.setValue("cost_and_profit_reset_needed", true);
		SMoKEProperties.setValue("cost_and_profit_reset_current_id", sale.getId());

		// The station object is shared by every test, so the finally block restores the
		// main-station flag even if run() throws.
		SmokeUtils.getStation().setMainStation(false);
		try {
			new ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions().run();
		} finally {
			SmokeUtils.getStation().setMainStation(true);
		}

		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				ResultSet rs = c.createStatement().executeQuery("select cost from transactionlineitem where pId = " + sale.getId())) {
			assertTrue(rs.next());
			// Cost is still 4 per line, not 12, so the repair did not touch this sale.
			assertEquals(4.0, rs.getDouble(1), 0.001);
		}
	}

	@Test
	void queuedTextIsSentToTheCarrierGatewayBeforeTheThreadStops() throws Exception {
		smtp.mails.clear();
		ThreadSendEmail t = new ThreadSendEmail();
		MessageExternal text = new MessageExternal("2155550177", "Verizon", "Low stock", "Robusto is low.");
		text.setSessionToUse(session.getId());
		// The text is queued before stop() and run(), so this checks that a stopped thread still
		// sends what is queued, addressed to the number at the carrier's gateway.
		t.sendMessageExternal(text);
		t.stop();
		// stopped, the thread still drains its queue before it completes
		t.run();

		assertTrue(t.isComplete());
		String mail = smtp.mails.poll(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
		assertNotNull(mail, "the queued text was not sent");
		assertTrue(mail.contains("RCPT TO:<2155550177@vtext.com>"), mail);
		assertTrue(mail.contains("Robusto is low."), mail);
	}
}
