/*
 * Opens the analytic ordering window through MiscFunctions.analyticOrdering for an admin user on a
 * new store. It then reads the rankings label, which must name a top 20 group and a middle 60
 * group. The manager is made once in setUp and used by the test, and whenShown runs the call and
 * hands over the dialog once it appears.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Create Analytic Purchase Order (MiscFunctions.analyticOrdering) on a new store: the window opens
 * on the store's default ordering mode and tells its reorder groups, before any cigar is in stock.
 */
public class DialogAnalyticOrderingItemSkuTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("analyticpo");
		manager = ReportSales.user("M1", "Max");
		// The access level is set before updateOrInsert, so the stored user carries it.
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theWindowOpensOnTheDefaultMode() throws Exception {
		// A one-element array lets the callback pass the label text out to the test thread.
		String[] rankings = new String[1];
		ScreenAnswers.whenShown(() -> MiscFunctions.analyticOrdering(manager), DialogAnalyticOrderingItemSku.class, d -> {
			try {
				rankings[0] = ((HBLabel) Screens.field(d, "lblRankings")).getText();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			d.setVisible(false);
		});
		// The label text is the failure message, so a mismatch shows what the window actually
		// said.
		assertTrue(rankings[0].contains("GROUP 1 = TOP 20") && rankings[0].contains("GROUP 2 = MID 60"), rankings[0]);
	}
}
