/*
 * Sets up a report store with an admin-level user and runs the selling assistant menu action as
 * that user. When the DialogAnalyticSellingAssistant is shown, a callback reads its title date
 * label and hides the dialog. The test then checks that the title names the "[OS]" mode.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Employee > Analytic Selling Assistant - View Today's Recommended Items on a new store: the
 * assistant opens on the store's default selling mode (overstocked).
 */
public class DialogAnalyticSellingAssistantTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("sellingassistant");
		manager = ReportSales.user("M1", "Max");
		// The new access level is saved with updateOrInsert on the next line.
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theAssistantOpensOnTheDefaultMode() throws Exception {
		// Filled inside the callback and checked after whenShown returns.
		String[] title = new String[1];
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> MiscFunctions.analyticSellingAssistant(manager)), DialogAnalyticSellingAssistant.class, d -> {
			try {
				title[0] = ((HBLabel) Screens.field(d, "lblTitleDate")).getText();
			} catch (Exception e) {
				// The reflective field lookup throws checked exceptions, which the callback lambda
				// cannot pass on, so they are wrapped.
				throw new IllegalStateException(e);
			}
			d.setVisible(false);
		});
		// The actual title is the failure message, so a different mode shows up in the report.
		assertTrue(title[0].contains("Recommendations [OS]"), title[0]);
	}
}
