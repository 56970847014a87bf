package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The saved closing of a drawer viewed again (DialogDrawerCloseViewer, from the opening screen's
 * view of the previous closing): the count as it was saved, and the day's sales held against the
 * average for its day of the week.
 */
public class DialogDrawerCloseViewerTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("drawercloseviewer");
		db = ReportSales.db;
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aDayFarBelowItsWeekdayAverageAsksForATag() throws Exception {
		// a week ago a 100.00 box; today only a 1.00 pack of matches
		ItemSku box = ReportSales.item("Churchill Box", 40.0, 100.0);
		ItemSku matches = ReportSales.item("Matches", 0.5, 1.0);
		ReportSales.sale(new DateTime().minusWeeks(1), ReportSales.clerk, ReportSales.CASH, box);
		ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, matches);
		// today's drawer closed: one dollar counted
		DrawerOpenCloseInformation closing = new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(),
				ReportSales.clerk.getId(), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, 1.0, null, null, null, 0, 0, 0, 0, 0, 0.0, null, 0.0,
				0.0, 0.0, 0.0, "");
		closing.updateOrInsert(db);

		// the next morning the closing is looked up as the opening screen looks it up
		DrawerOpenCloseInformation doci = db.getLastClosingDrawerOpenCloseInformationLastBeforeThisDate(SmokeUtils.getDayForReporting().plusDays(1),
				SmokeUtils.getStationIdMain());
		DialogDrawerCloseViewer[] holder = new DialogDrawerCloseViewer[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogDrawerCloseViewer(ReportSales.clerk, doci));
		DialogDrawerCloseViewer d = holder[0];
		String prompt = ((HBLabel) Screens.field(d, "lblTagNotification")).getText();
		assertTrue(prompt.contains("lower than the average") && prompt.contains("Please provide a tag."), prompt);
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
