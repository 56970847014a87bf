/*
 * Checks that orders reported by a downloader reach the first online store sync tool's table on
 * the event thread. The tool is built and shown on a database marked as the sync station. The test
 * then saves a web store site and one order row for it and calls updateOrderSyncingInformation
 * from the test thread, as a downloader thread would. A listener on the table model records, for
 * each change, whether it ran on the event thread. The test expects exactly one new row and one
 * change event, fired on the event thread.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The first online store sync tool (DialogOnlineStoreSyncToolV1) on the sync station: the orders
 * its downloaders report.
 */
public class DialogOnlineStoreSyncToolV1Test {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("synctoolv1");
		// Marks this database as the sync station, where the tool is run.
		SmokeUtils.setSyncStation();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void ordersDownloadedAreListedOnTheEventThread() throws Exception {
		DialogOnlineStoreSyncToolV1[] started = new DialogOnlineStoreSyncToolV1[1];
		ScreenAnswers.answerAll(() -> started[0] = new DialogOnlineStoreSyncToolV1());
		DialogOnlineStoreSyncToolV1 tool = started[0];
		ScreenAnswers.onEventThread(() -> tool.setVisible(true));
		HBTable table = Screens.field(tool, "table");
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		// Each model event adds one entry, so the list shows both how many changes there were and
		// on which thread each ran.
		table.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		// the store's web site, set up once the tool runs (no downloader of its own), and an order from it
		ECommSite site = new ECommSite(null, "WEB", "Web Store", "http://127.0.0.1:9/", "ck_test", "cs_test", "wp_user", "wp_password",
				new HashSet<Integer>(), new HashSet<Integer>(), 0, new HashSet<Integer>(), new HashSet<Integer>(), false, true, false,
				null, null, true);
		// The site is saved first, so it has an id for the order row, and then the factory is
		// reloaded so the tool sees the new site.
		site.updateOrInsert(SmokeUtils.getDB());
		ECommSiteFactory.reload();
		SmokeUtils.getDB().executeUpdateOrDelete("insert into woocommerceorder (eCommSiteId, wooCommerceId, status, storeStatus, dateCreated) values ("
				+ site.getId() + ", 7001, 1, 0, now())");

		// a downloader thread reports the order it downloaded
		tool.updateOrderSyncingInformation("1 New Orders Downloaded.", 1, null, new DateTime());
		// An empty task queued on the event thread and waited for, so any table update that the
		// report posted there has run before the assertions.
		ScreenAnswers.onEventThread(() -> {
		});
		assertEquals(1, table.getRowCount());
		// Exactly one model event, and it ran on the event thread.
		assertEquals(List.of(true), onEventThread);
		ScreenAnswers.onEventThread(() -> tool.dispose());
	}
}
