/*
 * Exercises the CRM lead data classes against a database that is created once for the class and
 * dropped after it. setUp seeds statuses, priorities and a task type, and the tests read them
 * through the shared static fields. Each test files its own lead store and checks the result
 * through DatabaseAccessGlobal queries, not through the objects it saved. Two tests drive screens.
 * One runs a contacts dialog on the Swing event thread, and one lets ScreenAnswers answer the
 * prompts that the calendar import raises.
 */
package com.solvitor.hellasbae.crm.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.crm.gui.DialogCRMLeadStoreContactManagement;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The maker's sales team keeps leads in the CRM: statuses are set up in the CRM settings, a lead is
 * created and moved to another status in the lead editor, and a logged call schedules its follow-up
 * task, all through the CRM data classes the screens save with.
 */
public class CRMLeadStoreTest {

	/**
	 * Connection to the test database, set once in setUp and used by every test and by withStatus.
	 */
	private static DatabaseAccessGlobal dbG;
	/**
	 * Made the default status in setUp; the first test expects a new CRMLeadStore to start under
	 * it.
	 */
	private static CRMStatus newLead;
	private static CRMStatus demoBooked;
	/**
	 * The task type the phone-call log type schedules; the follow-up test compares the saved
	 * task's type with its id.
	 */
	private static CRMTaskType callBack;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("crm");
		dbG = SmokeUtils.getDatabaseGlobal();
		newLead = new CRMStatus(null, "New Lead", 1, true, false, null, null, 1);
		newLead.updateOrInsert(dbG);
		demoBooked = new CRMStatus(null, "Demo Booked", 2, true, false, null, null, 1);
		demoBooked.updateOrInsert(dbG);
		// Runs after both statuses are inserted, so newLead already has its id when it is made the
		// default.
		dbG.crmStatusSetDefault(newLead);
		// Neither priority is kept in a field; the first test only asserts that a new lead gets
		// some priority.
		new CRMPriority(null, "Hot", 1, true, true, null, null).updateOrInsert(dbG);
		new CRMTaskPriority(null, "Normal", 1, true, true, null, null).updateOrInsert(dbG);
		callBack = new CRMTaskType(null, "Call Back", 1, true, true, null, null);
		callBack.updateOrInsert(dbG);
		// the statuses and priority a store that is already a customer is filed under (Store.getLiveStatusCRM and the rest)
		new CRMStatus(null, "WINNER", 3, true, false, null, null, 1).updateOrInsert(dbG);
		new CRMStatus(null, "Live", 1, true, false, null, null, 2).updateOrInsert(dbG);
		new CRMStatus(null, "Live", 1, true, false, null, null, 3).updateOrInsert(dbG);
		new CRMPriority(null, "COMPLETE", 2, true, false, null, null).updateOrInsert(dbG);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Queries lead stores with only the status id list set and every other filter null or false;
	 * the map is keyed by lead id, so callers test membership with containsKey.
	 */
	private static LinkedHashMap<Integer, CRMLeadStore> withStatus(CRMStatus status) {
		return dbG.crmLeadStoreGet(true, List.of(status.getId()), null, null, null, null, null, false, false, null);
	}

	@Test
	void leadIsCreatedAndMovedToAnotherStatus() {
		// a new lead starts in the default status and priority, as the lead editor opens it
		CRMLeadStore lead = new CRMLeadStore();
		assertEquals(newLead.getId(), lead.getStatus1());
		assertNotNull(lead.getPriority());
		lead.setStoreName("Smoke Stop");
		lead.setCity("Philadelphia");
		lead.setState("PA");
		lead.setActive(true);
		// The lead has no id yet, so this save inserts it and sets the id that the next assertion
		// checks.
		lead.updateOrInsert(dbG);
		assertNotNull(lead.getId());
		assertTrue(withStatus(newLead).containsKey(lead.getId()));

		// Moving a lead is a change of status1 and a second save; the id is set now, so the same
		// row is found afterwards under the new status.
		lead.setStatus1(demoBooked.getId());
		lead.updateOrInsert(dbG);

		assertFalse(withStatus(newLead).containsKey(lead.getId()));
		CRMLeadStore found = withStatus(demoBooked).get(lead.getId());
		assertNotNull(found);
		assertEquals("Smoke Stop", found.getStoreName());
		assertTrue(dbG.crmLeadStoreUsingStatus(demoBooked.getId()).containsKey(lead.getId()));
		// With the city filter "Philadelphia", the query returns exactly this lead when the ninth
		// argument is false and nothing when it is true. The count of 1 holds because no other
		// test here files a lead in Philadelphia.
		assertEquals(1, dbG.crmLeadStoreGet(true, null, null, null, null, null, "Philadelphia", true, false, null).size());
		assertTrue(dbG.crmLeadStoreGet(true, null, null, null, null, null, "Philadelphia", true, true, null).isEmpty());
	}

	@Test
	void loggedCallSchedulesItsFollowUpTask() {
		CRMLeadStore lead = new CRMLeadStore(null, "Vape Corner", newLead.getId(), null, null, null, null, "Camden", "NJ", null, null, null, true, null);
		lead.updateOrInsert(dbG);
		// The last two arguments come back as getAutoScheduleTaskTypeId and
		// getAutoScheduleTaskDays: the callBack type, 3 days out.
		CRMLogType phoneCall = new CRMLogType(null, "Phone Call", 1, true, true, null, null, callBack.getId(), 3);
		phoneCall.updateOrInsert(dbG);

		// as DialogCRMLogEditor.save: the log, then the task its type schedules, then the log again
		CRMLog log = new CRMLog(null, lead);
		log.setLogType(phoneCall.getId());
		log.setNotes("Owner asked to call back.");
		// First save of a log with a null id, so the result reports it as new.
		assertTrue(log.updateOrInsert(dbG).isNew());
		CRMLogType type = CRMLogType.get(log.getLogType());
		CRMTask task = new CRMTask(log, type.getAutoScheduleTaskTypeId(), type.getAutoScheduleTaskDays());
		task.updateOrInsert(dbG);
		// The log is saved a second time so that it stores the id of the task created after it;
		// the crmLogGet assertion reads that id back.
		log.setTaskId(task.getId());
		log.updateOrInsert(dbG);

		LinkedHashMap<Integer, CRMTask> open = lead.getTasks(false);
		assertEquals(1, open.size());
		CRMTask saved = open.values().iterator().next();
		assertEquals(callBack.getId(), saved.getType());
		// Compared as local dates, so the time of day the test runs at does not matter; 3
		// auto-schedule days put the task on today plus 3.
		assertEquals(new DateTime().plusDays(3).toLocalDate(), saved.getTaskDate().toLocalDate());
		assertEquals(task.getId(), dbG.crmLogGet(null, lead.getId()).getFirst().getTaskId());
		assertEquals(task.getId(), dbG.crmTaskGetOldestNotComplete(lead.getId()).getId());
		// the lead shows among those with a task due within four days, not within two
		assertTrue(dbG.crmLeadStoreGet(true, null, null, null, null, null, null, false, false, new DateTime().plusDays(4)).containsKey(lead.getId()));
		// A task due 3 days out falls inside a four-day window but beyond a two-day one.
		assertFalse(dbG.crmLeadStoreGet(true, null, null, null, null, null, null, false, false, new DateTime().plusDays(2)).containsKey(lead.getId()));

		// "mark all other tasks completed" leaves the new task open and closes the older one
		CRMTask older = new CRMTask(lead.getId(), null);
		older.updateOrInsert(dbG);
		// A single statement marks every task of the lead complete except the new one; afterwards
		// the query returns that one task and not the older id.
		dbG.executeUpdateOrDelete("update crmTask set complete = 1 where crmLeadStoreId = ? and id != ?", lead.getId(), task.getId());
		assertEquals(1, dbG.crmTaskGet(lead.getId(), null, false, null, null, null, false).size());
		assertNull(dbG.crmTaskGet(lead.getId(), null, false, null, null, null, false).get(older.getId()));
	}

	@Test
	void onlyOneDefaultContactAndCallsAreLoggedAgainstIt() {
		CRMLeadStore lead = new CRMLeadStore(null, "Pipe Shop", newLead.getId(), null, null, null, null, "Trenton", "NJ", null, null, null, true, null);
		lead.updateOrInsert(dbG);
		// The last argument makes the owner the default contact, as getDefaultContactId confirms
		// below; the manager is saved with false.
		CRMLeadStoreContact owner = new CRMLeadStoreContact(null, "Olga", "Owner", "olga@pipeshop.example", "6095550100", null, null, true, lead.getId(), true);
		owner.updateOrInsert(dbG);
		CRMLeadStoreContact manager = new CRMLeadStoreContact(null, "Mark", "Manager", "mark@pipeshop.example", "6095550101", null, null, true, lead.getId(), false);
		manager.updateOrInsert(dbG);
		assertEquals(owner.getId(), lead.getDefaultContactId());

		// as DialogCRMLeadStoreContactManagement makes the manager the default
		dbG.crmLeadStoreContactSetDefault(manager);
		// With both flags true, the result holds the lead's default contact keyed by lead id; a
		// size of 1 shows the owner is no longer a default.
		LinkedHashMap<Integer, CRMLeadStoreContact> defaults = dbG.crmLeadStoreContactGet(lead.getId(), true, true);
		assertEquals(1, defaults.size());
		assertEquals(manager.getId(), defaults.get(lead.getId()).getId());
		// A log built from the lead reloaded from the database picks up the default contact, so it
		// now names the manager.
		assertEquals(manager.getId(), new CRMLog(null, dbG.crmLeadStoreGetById(lead.getId())).getCrmLeadStoreContactId());
	}

	@Test
	void contactsAreNarrowedToThoseMatchingTheSearch() throws Exception {
		CRMLeadStore lead = new CRMLeadStore(null, "Cigar Den", newLead.getId(), null, null, null, null, "Newark", "NJ", null, null, null, true, null);
		lead.updateOrInsert(dbG);
		new CRMLeadStoreContact(null, "Anna", "Buyer", "anna@den.example", "9735550100", null, null, true, lead.getId(), true).updateOrInsert(dbG);
		new CRMLeadStoreContact(null, "Ben", "Clerk", "ben@den.example", "9735550101", null, null, true, lead.getId(), false).updateOrInsert(dbG);

		// the contacts screen of the lead, with "clerk" typed into its search field
		int[] rows = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogCRMLeadStoreContactManagement d = new DialogCRMLeadStoreContactManagement(lead);
				// Screens.field looks a component of the dialog up by its field name.
				HBTable table = Screens.field(d, "table");
				rows[0] = table.getRowCount();
				JTextField search = Screens.field(d, "txtSearch");
				search.setText("clerk");
				// The search runs from the field's key listeners, so after setText the test hands
				// a KEY_RELEASED event straight to each listener instead of through the event
				// queue.
				KeyEvent typed = new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_K, 'k');
				for (KeyListener l : search.getKeyListeners()) {
					l.keyReleased(typed);
				}
				rows[1] = table.getRowCount();
				d.dispose();
			} catch (Exception e) {
				// invokeAndWait reports an exception from its runnable as an
				// InvocationTargetException, and the test method's throws clause lets that fail
				// the test.
				throw new RuntimeException(e);
			}
		});
		// Two contacts before the search and one after; the match is the contact whose second name
		// is "Clerk", so the search ignores case.
		assertEquals(2, rows[0]);
		assertEquals(1, rows[1]);
	}

	@Test
	void existingCustomerWithoutAdminsBecomesALeadWithItsDemoTask() throws Exception {
		// as the lead viewer's "+ Existing" files a store that has no admin or manager yet
		Store store = new Store("Cigar Barn", "CB", 0, "6095550199", null);
		// The store is saved through SmokeUtils.getDB(), not through the global dbG.
		store.updateOrInsert(SmokeUtils.getDB());
		CRMLeadStore lead = CRMLeadStore.create(store);
		assertNotNull(lead.getId());
		// A store with no admin or manager comes back as a saved lead with exactly one open task.
		assertEquals(1, lead.getTasks(false).size());
	}

	@Test
	void demoBookedFromTheCalendarStartsAtItsMorningHour() throws Exception {
		// as the lead viewer's "+ Via Calendar" reads a pasted Google Calendar event
		String event = "Demo\nTuesday, March 5\u22c511:00am \u2013 1:00pm\nGuest \u2022 Olga Owner (olga@leaf.example)\n"
				+ "What is the name of your store?\nLeaf Lounge\nWhat state is your store in?\nNJ";
		CRMLeadStore[] lead = new CRMLeadStore[1];
		// parseCalendar raises prompts, and answerAll answers each with NO_OPTION. Its checked
		// ExceptionSmokeBasic is rethrown unchecked because the lambda cannot throw it.
		ScreenAnswers.answerAll(() -> {
			try {
				lead[0] = CRMLeadStore.parseCalendar(null, event);
			} catch (ExceptionSmokeBasic e) {
				throw new RuntimeException(e);
			}
		}, JOptionPane.NO_OPTION);
		CRMTask demo = lead[0].getTasks(false).values().iterator().next();
		// The event runs from 11:00am to 1:00pm, so the demo task starts at hour 11 and the log
		// ends at hour 13.
		assertEquals(11, demo.getTaskDate().getHourOfDay());
		assertEquals(13, dbG.crmLogGet(null, lead[0].getId()).getFirst().getEnd().getHourOfDay());
	}
}
