/*
 * Drives the mass e-mail screens against a test database. It saves two cold leads, checks that the
 * list dialog shows both, and then calls the sender's private send method by reflection with its
 * dialogs answered automatically. A template with a tag one lead cannot fill must be refused with
 * nothing recorded. A template both leads can fill must show a preview and a recipient count, then
 * write one message row, one link per lead, and a lastContact on each contact.
 */
package com.solvitor.hellasbae.crm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.crm.data.CRMColdLead;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Support's mass e-mail to cold leads: each lead gets the template with their own name and
 * company, and the mailing is recorded against the leads it went to.
 */
public class DialogCRMMassEmailTest {

	private static HBUser support;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("crmmassemail");
		support = ReportSales.user("E2", "Sue");
		support.setAccessLevel(-1);
		// The support user is saved with its changed access level before any dialog is built with
		// it.
		support.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static CRMColdLead lead(String dba, String first, String last, String email) {
		CRMColdLead l = new CRMColdLead(null, dba + " Inc", dba, first, last, null, email, null, null, "Philadelphia", "PA", null, null, null, null,
				null, null, null, null, true);
		// Leads are saved in the global database, which both dialogs read.
		l.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		return l;
	}

	private static List<String> send(DialogCRMMassEmailSender s, String subject, String template) throws Exception {
		((JTextField) Screens.field(s, "txtName")).setText(subject);
		((JTextArea) Screens.field(s, "txtMessageTemplate")).setText(template);
		// send is private, so it is looked up with getDeclaredMethod and made accessible before
		// invoking.
		Method send = DialogCRMMassEmailSender.class.getDeclaredMethod("send");
		send.setAccessible(true);
		return ScreenAnswers.answerAll(() -> {
			try {
				send.invoke(s);
			} catch (Exception e) {
				// Any exception from invoke, including one send itself throws, is rethrown
				// unchecked so the test fails with it.
				throw new RuntimeException(e);
			}
		}, JOptionPane.YES_OPTION, JOptionPane.YES_OPTION);
	}

	private static String global(String sql) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.globalSchema); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Only the first column of the first row is read, so each query here must return a
			// single value such as a count or a subject.
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void leadsAreMailedWithTheirOwnNamesAndTheMailingIsRecorded() throws Exception {
		lead("Smoke Shop", "Sam", "Lee", "sam@shop.test");
		lead("Leaf", "Lou", null, "lou@leaf.test");

		// the mass e-mail screen lists the active leads; Send takes them all to the sender
		DialogCRMMassEmail list = new DialogCRMMassEmail(support);
		assertEquals(2, ((HBTable) Screens.field(list, "tableStores")).getRowCount());
		list.dispose();
		LinkedList<CRMColdLead> leads = new LinkedList<CRMColdLead>(SmokeUtils.getDatabaseGlobal().crmColdLeadGet(true, null, true, false, null).values());
		DialogCRMMassEmailSender sender = new DialogCRMMassEmailSender(support, leads);

		// a tag a lead has no value for is refused before anything is sent
		List<String> refused = send(sender, "Hello", "Dear FIRST_NAME LAST_NAME");
		// A single message means the refusal stops send before any preview or confirmation
		// appears.
		assertEquals(1, refused.size());
		assertTrue(refused.get(0).contains("lou@leaf.test is missing the last name."), refused.get(0));
		assertEquals("0", global("select count(*) from crmColdLeadMessage"));

		List<String> shown = send(sender, "Hello", "Hi FIRST_NAME of COMPANY_NAME");
		// the preview shows the template filled for a lead, then the count of recipients
		assertTrue(shown.get(0).contains("Hi Lou of Leaf"), shown.toString());
		assertTrue(shown.get(1).contains("Send to 2 recipients?"), shown.toString());
		sender.dispose();
		// The refused attempt wrote no row, so the only message row holds this subject.
		assertEquals("Hello", global("select subject from crmColdLeadMessage"));
		assertEquals("2", global("select count(*) from crmColdLeadMessageToContact l join crmColdLeadMessage m on m.id = l.crmColdLeadMessageId"));
		// Both contacts get a lastContact stamp, one per lead mailed.
		assertEquals("2", global("select count(*) from contact where lastContact is not null"));
	}
}
