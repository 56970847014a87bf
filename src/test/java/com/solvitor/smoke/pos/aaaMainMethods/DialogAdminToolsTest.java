package com.solvitor.smoke.pos.aaaMainMethods;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogGainAccessForWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dashboard (DialogAdminTools, as the register opens it): its Help menu's "Request Access to
 * Window Functions" lists the functions the dashboard checks, by the names of the maker's catalogue.
 */
public class DialogAdminToolsTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("admintools");
		manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void requestAccessListsTheDashboardsFunctions() throws Exception {
		DialogAdminTools[] dashboard = new DialogAdminTools[1];
		// offline, the dashboard first says that paid modules are out of reach
		ScreenAnswers.answerAll(() -> dashboard[0] = new DialogAdminTools(manager, false));
		// Help > Request Access to Window Functions
		Method gainAccess = SMoKEDialog.class.getDeclaredMethod("gainAccess");
		gainAccess.setAccessible(true);
		List<String> listed = new ArrayList<String>();
		List<String> shown = ScreenAnswers.whenShown(() -> {
			try {
				gainAccess.invoke(dashboard[0]);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, DialogGainAccessForWindow.class, d -> {
			try {
				HBTable functions = Screens.field(d, "tableAccessFunctions");
				for (HBObject o : functions.getObjects()) {
					listed.add(((AccessFunction) o).getName());
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			d.setVisible(false);
		});
		assertTrue(shown.contains("Reopen this window to see new accesses."), shown.toString());
		assertTrue(listed.containsAll(List.of("Dashboard Reporting", "Dashboard Account Management", "Dashboard File Management", "Virtual Gift Cards",
				"Rewards Points Status")), listed.toString());
		SwingUtilities.invokeAndWait(() -> dashboard[0].dispose());
	}
}
