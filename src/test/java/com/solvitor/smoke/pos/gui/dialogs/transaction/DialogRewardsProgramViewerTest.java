/*
 * Checks that a rewards program entered in the editor that the viewer opens is stored with the
 * values typed. The viewer is built on the Swing event thread. Its newRewardsProgram call opens
 * the editor, and the callback fills three text fields and runs the editor's private okSelected by
 * reflection. The factory is then reloaded from the database and its programs are searched by
 * name.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rewards program viewer (DialogRewardsProgramViewer, as MiscFunctions.setupRewardsProgram
 * opens it): a new program made with its editor (DialogRewardsProgram) and saved.
 */
public class DialogRewardsProgramViewerTest {

	/**
	 * Admin-level user that opens the viewer, created once in setUp for the whole class.
	 */
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("rewardsviewer");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aNewProgramIsSaved() throws Exception {
		// One-slot array so the lambda run on the event thread can hand back the dialog it builds.
		DialogRewardsProgramViewer[] viewer = new DialogRewardsProgramViewer[1];
		SwingUtilities.invokeAndWait(() -> viewer[0] = new DialogRewardsProgramViewer(manager));
		Method ok = DialogRewardsProgram.class.getDeclaredMethod("okSelected");
		ok.setAccessible(true);
		// (the licence check of the texting module answers on the way)
		ScreenAnswers.whenShown(() -> viewer[0].newRewardsProgram(), DialogRewardsProgram.class, d -> {
			try {
				((HBTextField) Screens.field(d, "txtName")).setText("Smoke Points");
				((HBTextField) Screens.field(d, "txtRewardCodeAmountDiscount")).setText("5");
				((HBTextField) Screens.field(d, "txtRewardCodeAmountMinimumPurchase")).setText("25");
				ok.invoke(d);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// The reload comes first so that the lookup below sees the row that okSelected saved.
		RewardsProgramFactory.reloadRewardsProgram();
		RewardsProgram saved = null;
		// Keeps the last program named Smoke Points; if none matches, saved stays null and the
		// first assertion throws NullPointerException.
		for (RewardsProgram rp : RewardsProgramFactory.getRewardsPrograms(true).values()) {
			saved = "Smoke Points".equals(rp.getName()) ? rp : saved;
		}
		assertEquals(5.0, saved.getRewardCouponAmountDiscount(), 0.001);
		assertEquals(25.0, saved.getRewardCouponAmountMinimumPurchase(), 0.001);
		// No start-days value was typed, and 0 is what comes back.
		assertEquals(0, saved.getRewardCouponStartDays().intValue());
		SwingUtilities.invokeAndWait(() -> viewer[0].dispose());
	}
}
