package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.List;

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
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("drawercloseviewer");
		db = ReportSales.db;
		manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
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
		DialogDrawerCloseViewer d = closedTodayViewedNextMorning();
		String prompt = ((HBLabel) Screens.field(d, "lblTagNotification")).getText();
		assertTrue(prompt.contains("lower than the average") && prompt.contains("Please provide a tag."), prompt);
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	@Test
	void cashAtOpenShowsTheOpeningOfTheDay() throws Exception {
		// the drawer opened today with five twenties
		DrawerOpenCloseInformation opening = new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(),
				ReportSales.clerk.getId(), 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100.0, 100.0, 0.0, "");
		opening.updateOrInsert(db);
		DialogDrawerCloseViewer d = closedTodayViewedNextMorning();

		// the "?" beside the starting cash shows the opening
		DrawerOpenCloseInformation[] shown = new DrawerOpenCloseInformation[1];
		List<String> boxes = ScreenAnswers.whenShown(() -> d.viewCashAtOpen(), DialogDrawerOpenViewer.class, open -> {
			try {
				shown[0] = Screens.field(open, "doci");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			open.dispose();
		});
		assertEquals(List.of(), boxes);
		assertEquals(Integer.valueOf(5), shown[0].getC20());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	/**
	 * Today's drawer closed (one dollar counted), then viewed the next morning from the opening
	 * screen, which looks the closing up as it does here.
	 */
	private static DialogDrawerCloseViewer closedTodayViewedNextMorning() throws Exception {
		DrawerOpenCloseInformation closing = new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(),
				ReportSales.clerk.getId(), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, 1.0, null, null, null, 0, 0, 0, 0, 0, 0.0, null, 0.0,
				0.0, 0.0, 0.0, "");
		closing.updateOrInsert(db);
		DrawerOpenCloseInformation doci = db.getLastClosingDrawerOpenCloseInformationLastBeforeThisDate(SmokeUtils.getDayForReporting().plusDays(1),
				SmokeUtils.getStationIdMain());
		DialogDrawerCloseViewer[] holder = new DialogDrawerCloseViewer[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogDrawerCloseViewer(manager, doci));
		return holder[0];
	}
}
