package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogAnalyticSellingModes;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The selling assistant's build (TaskBuildAnalyticSellingAdvanced): with no default selling mode
 * left, the close for the day still makes the build and runs it to its end.
 */
public class TaskBuildAnalyticSellingAdvancedTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("sellingadvanced");
		db = ReportSales.db;
		user = ReportSales.user("M1", "Max");
		user.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		user.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static HBButton button(DialogAnalyticSellingModes screen, Predicate<HBButton> which) {
		return Screens.find(screen.getContentPane(), HBButton.class).stream().filter(which).findFirst().get();
	}

	@Test
	void theCloseForTheDayStartsTheBuildWhenNoSellingModeIsTheDefault() throws Exception {
		// a mode of the store's own, made the default on the selling modes screen and then removed there
		AnalyticSellingMode mode = new AnalyticSellingMode(null, "Summer", 0, 7d, 10d, 14d, 23d, 3d, 5d, 3d, 5d, false, false);
		mode.updateOrInsert(db);
		DialogAnalyticSellingModes[] screen = new DialogAnalyticSellingModes[1];
		SwingUtilities.invokeAndWait(() -> screen[0] = new DialogAnalyticSellingModes(user));
		HBTable table = Screens.field(screen[0], "table");
		HBButton setDefault = button(screen[0], b -> b.getText().contains("Set Default"));
		// the remove button, the third of the add / edit / remove buttons beside the list
		HBButton remove = button(screen[0], b -> b.getX() == 1187 && b.getY() == 212);
		ScreenAnswers.onEventThread(() -> {
			table.selectObjectWithId(mode.getId());
			setDefault.doClick();
			table.selectObjectWithId(mode.getId());
		});
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> remove.doClick()), JOptionPane.YES_OPTION);
		SwingUtilities.invokeAndWait(() -> screen[0].dispose());
		assertNull(SmokeUtils.getAnalyticModeSelling());

		// the build the close for the day starts on its own thread
		TaskBuildAnalyticSellingAdvanced task = new TaskBuildAnalyticSellingAdvanced();
		Thread build = new Thread(task);
		build.start();
		build.join();
		assertTrue(task.isComplete());
	}
}
