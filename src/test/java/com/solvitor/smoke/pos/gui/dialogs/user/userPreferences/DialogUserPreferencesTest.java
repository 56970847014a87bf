/*
 * Checks that a preference chosen for one user is saved over the global default while other users
 * keep it. A manager opens Pat's preferences and selects the dashboard timeout row. The edit
 * dialog is answered inside ScreenAnswers.whenShown: its combo box is read for item count and
 * selected value, then set to 45 and saved. The value is then checked on Pat's object, on a copy
 * reloaded through SMoKEMetaData, and on Sam, who was never edited.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.userPreferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.UserPreferenceFactory;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A user's preferences (DialogUserPreferences, DialogUserPreferenceEdit): the defaults support
 * keeps for every store (the global database's catalogue), and the user's own choices saved over them.
 */
public class DialogUserPreferencesTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("userpreferences");
		// the defaults come from support's database, which needs the connection
		ThreadCheckInternet.updateMethod(0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aUsersChoiceIsSavedOverTheDefault() throws Exception {
		HBUser pat = ReportSales.clerk;
		HBUser sam = ReportSales.user("E2", "Sam");
		// the manager opens Pat's preferences (an admin user)
		HBUser manager = ReportSales.user("M1", "Max");
		// -1 is the level number listed as Admin User in the access-level tests.
		manager.setAccessLevel(-1);
		manager.updateOrInsert(ReportSales.db);
		DialogUserPreferences[] holder = new DialogUserPreferences[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogUserPreferences(manager, pat));
		DialogUserPreferences d = holder[0];
		HBTable preferences = Screens.field(d, "tablePreferences");
		// Two preferences are listed, and their order is not relied on.
		assertEquals(2, preferences.getRowCount());
		// Row of the timeout preference: 0 if the first listed object is the timeout, otherwise 1.
		int row = ((UserPreference) preferences.getObjects().get(0)).getSystemName().equals(UserPreferenceFactory.UP_DASHBOARD_INITIAL_TIMEOUT) ? 0 : 1;
		SwingUtilities.invokeAndWait(() -> preferences.setRowSelectionInterval(row, row));

		// the timeout offers 1 to 200 minutes, the default 1; Pat picks 45
		List<Integer> offered = new ArrayList<Integer>();
		ScreenAnswers.whenShown(() -> d.preferenceEdit(), DialogUserPreferenceEdit.class, edit -> {
			try {
				JComboBox<String> values = Screens.field(edit, "cboValue");
				// An item count of 200 and a selected value of 1 give the range and the default
				// asserted below.
				offered.add(values.getItemCount());
				offered.add(Integer.valueOf(values.getItemAt(values.getSelectedIndex())));
				values.setSelectedItem("45");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Saving with 45 selected makes the value visible on pat at once, without a reload.
			edit.savePreference();
		});
		assertEquals(List.of(200, 1), offered);
		assertEquals(45, pat.getPreferenceValueAsInteger(UserPreferenceFactory.UP_DASHBOARD_INITIAL_TIMEOUT).intValue());
		SwingUtilities.invokeAndWait(() -> d.dispose());

		// saved for Pat on this store: read back fresh, and Sam keeps the default
		SMoKEMetaData.reload();
		// Read from the freshly reloaded metadata, so the 45 must come from storage and not from
		// the in-memory pat object.
		HBUser patAgain = SMoKEMetaData.getUserById(pat.getId());
		assertEquals(45, patAgain.getPreferenceValueAsInteger(UserPreferenceFactory.UP_DASHBOARD_INITIAL_TIMEOUT).intValue());
		// Sam was never edited, so the timeout reads as the default 1 and the analytics auto-load
		// preference reads true.
		assertEquals(1, sam.getPreferenceValueAsInteger(UserPreferenceFactory.UP_DASHBOARD_INITIAL_TIMEOUT).intValue());
		assertTrue(sam.getPreferenceValueAsBoolean(false, UserPreferenceFactory.UP_ANALYTICS_AUTO_LOAD));
	}
}
