/*
 * Runs three tests on one shared global test database: filing and answering a report, store-scoped
 * visibility and list filters, and a fix moving through release statuses. setUp creates two
 * stores, a clerk of the first store, and a support user in store 1. The tests share these and the
 * database, and reports filed by one test remain for the others, so checks find reports by id or
 * by the other store, whose only report is filed in one test. The file helper saves a report with
 * fixed content, and list selects every type, status and priorities 0 to 4.
 */
package com.solvitor.hellasbae.issueReport.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A store clerk files an issue report the way DialogIssueReportNew saves it, support finds it in
 * the issue report list and answers it the way DialogIssueReportEdit adds a note.
 */
public class IssueReportTest {

	private static DatabaseAccessGlobal dbG;
	private static Store store;
	private static Store otherStore;
	private static HBUser clerk;
	private static HBUser support;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("issuereport");
		dbG = SmokeUtils.getDatabaseGlobal();
		store = new Store("Corner Shop", "CS", 0, "2155550100", null);
		// Stores are saved in the local database, and their ids become the store ids of the global
		// users.
		store.updateOrInsert(SmokeUtils.getDB());
		otherStore = new Store("Other Shop", "OS", 0, "2155550101", null);
		otherStore.updateOrInsert(SmokeUtils.getDB());
		clerk = user(5, store.getId(), "Ann", "Lee");
		support = user(SystemAccess.KOSTA_USER_ID, 1, "Sup", "Port");
	}

	/** A user of the global database, as the maker's user screen saves one; MessageInternalTest's users too. */
	public static HBUser user(int id, int storeId, String first, String last) {
		// E-mail and phone are derived from the arguments, so each id gets its own phone; for id 5
		// it is 2155550005.
		HBUserGlobal u = new HBUserGlobal(id, storeId, first, last, first + "@example.com", 2155550000L + id, null, 1, false, true);
		u.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		return new HBUser(u);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Files a report as DialogIssueReportNew.saveReport does, below its confirmation dialog. */
	private static IssueReport file(HBUser user, String subject, int priority) {
		DateTime now = new DateTime();
		// The content ends with "Reported by:" and the user, as the filing dialog appends it.
		IssueReport ir = new IssueReport(null, IssueReport.TYPE_BUG, now, subject, "The drawer does not open.\n\nReported by: " + user, new IssueReportPriority(priority), 0, 0.0,
				"drawer|ui", IssueReport.MODULES[0], null, null, null, null, 0, now.plusMonths(6), null, null, null);
		// The one user added here is the single user-information row that the release test counts
		// later.
		ir.addUser(user.getGlobalUser(), 1);
		ir.updateOrInsert(dbG);
		return ir;
	}

	private static ArrayList<Integer> all(int count) {
		// Returns 0 to count-1, selecting every index; for example, all(3) gives [0, 1, 2].
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			list.add(i);
		}
		return list;
	}

	private static LinkedHashSet<IssueReport> list(HBUser user, Integer storeId) {
		return dbG.issueReportsGet(all(IssueReport.TYPES.length), all(IssueReport.STATUSES.length), new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4)), null, null, 0, 1000, false,
				false, "", user, storeId);
	}

	@Test
	void reportFiledByAStoreReachesSupportAndItsAnswerComesBack() {
		IssueReport filed = file(clerk, "Cash drawer stuck", IssueReportPriority.PRIORITY_HIGH);
		assertNotNull(filed.getId());

		// support sees it in the list of all stores, with its creator and priority
		IssueReport seen = null;
		// Other tests' reports may also be listed, so the filed one is picked out by its id.
		for (IssueReport ir : list(support, 1)) {
			if (ir.getId().equals(filed.getId())) {
				seen = ir;
			}
		}
		assertNotNull(seen);
		assertEquals("Cash drawer stuck", seen.getSubject());
		assertEquals(IssueReportPriority.PRIORITY_HIGH, seen.getPriority().getPriority());
		assertEquals(store.getId().intValue(), seen.getCreatorStore());
		assertTrue(seen.isUserAbleToSee(support));

		// support answers: the clerk now has one report waiting on them
		IssueReport answered = dbG.api_issueReportGet(filed.getId());
		answered.setNotes(dbG.api_issueReportNotesGetForIssueId(answered.getId()));
		IssueReportNote note = new IssueReportNote(null, answered.getId(), new IssueReportUserInformation(null, support.getId(), support.getStoreId(), answered.getId(), answered.getUserType(support)),
				support.getStoreId(), support.getId(), new DateTime(), "Please restart the station.", false);
		answered.addNote(note);
		answered.updateOrInsert(dbG);
		// The report and the note are saved by separate calls, the report first.
		note.updateOrInsert(dbG);

		assertEquals(1, dbG.api_issueReportNotesGetForIssueId(filed.getId()).size());
		// After support's note, the report waits on the clerk and not on support.
		assertTrue(dbG.api_issueReportGet(filed.getId()).needsInputFromUser(clerk));
		assertFalse(dbG.api_issueReportGet(filed.getId()).needsInputFromUser(support));
	}

	@Test
	void storesSeeOnlyTheirOwnReportsAndFiltersNarrowTheList() {
		HBUser otherClerk = user(6, otherStore.getId(), "Bob", "Roe");
		IssueReport own = file(otherClerk, "Printer offline", IssueReportPriority.PRIORITY_LOW);

		LinkedHashSet<IssueReport> seenByOther = list(otherClerk, otherStore.getId());
		// The other store's clerk sees exactly the one report of that store, although clerk's
		// reports from other tests exist.
		assertEquals(1, seenByOther.size());
		assertEquals(own.getId(), seenByOther.iterator().next().getId());
		for (IssueReport ir : list(clerk, store.getId())) {
			assertFalse(ir.getId().equals(own.getId()));
			assertFalse(ir.isUserAbleToSee(otherClerk));
		}

		// a priority or status not selected leaves the report out; a search on its subject finds it
		assertTrue(dbG.issueReportsGet(all(3), all(12), new ArrayList<Integer>(Arrays.asList(IssueReportPriority.PRIORITY_HIGH)), null, null, 0, 1000, false, false, "", otherClerk,
				otherStore.getId()).isEmpty());
		// Selecting only the closed status leaves out the new report in the same way.
		assertTrue(dbG.issueReportsGet(all(3), new ArrayList<Integer>(Arrays.asList(IssueReport.STATUS_CLOSED)), all(5), null, null, 0, 1000, false, false, "", otherClerk,
				otherStore.getId()).isEmpty());
		// Support searching "Printer" from store 1 gets exactly the other store's one report, so
		// this view crosses stores.
		assertEquals(1, dbG.issueReportsGet(all(3), all(12), all(5), null, null, 0, 1000, false, true, "Printer", support, 1).size());
	}

	@Test
	void fixedReportGoesOutWithTheReleaseAndAwaitsTheStoresCheck() {
		// The report is filed and then reloaded through the API call before its status is changed.
		IssueReport fixed = dbG.api_issueReportGet(file(clerk, "Tax rounding", IssueReportPriority.PRIORITY_MEDIUM).getId());
		fixed.setStatus(IssueReport.STATUS_AVAILABLE_IN_NEXT_RELEASE);
		fixed.updateOrInsert(dbG);

		// support gathers the fixed reports into the release, as DialogVersionsEditor does
		Version release = new Version(null, "3.1", new DateTime(), "fixes", null, false);
		for (IssueReport ir : dbG.issueReportsGetAvailableNextRelease()) {
			release.addIssueReport(ir);
		}
		release.updateOrInsert(dbG);
		assertEquals(fixed.getId(), dbG.issuesGetAllForVersion(release.getId()).getFirst().getId());
		// Once the release holds the fixed report, no report is left waiting for the next release.
		assertTrue(dbG.issueReportsGetAvailableNextRelease().isEmpty());

		// scheduling the update makes the fix available; the store installing it is asked to check it
		dbG.issueReportsSetToNowAvailableForVersionId(release.getId());
		assertEquals(IssueReport.STATUS_AVAILABLE_NOW, dbG.api_issueReportGet(fixed.getId()).getStatus());
		dbG.issueReportsSetToNeedsVerifiedForStore(otherStore.getId());
		// Setting needs-verification for a store that did not file the report leaves its status
		// unchanged.
		assertEquals(IssueReport.STATUS_AVAILABLE_NOW, dbG.api_issueReportGet(fixed.getId()).getStatus());
		dbG.issueReportsSetToNeedsVerifiedForStore(store.getId());
		// Only the call for the filing clerk's store moves the report to needs verification.
		assertEquals(IssueReport.STATUS_NEEDS_VERIFICATION, dbG.api_issueReportGet(fixed.getId()).getStatus());
		// Exactly one user-information row exists, the clerk's from filing; support's note in the
		// first test belongs to a different report.
		assertEquals(1, dbG.issueReportUserInformationGetAllForIssueReport(fixed.getId()).size());
	}
}
