/*
 * Drives the access-level setup screens as an admin user would. It opens the levels dialog and
 * adds a level through its editor three ways: with a refused discount, with a valid one, and under
 * a duplicate name. It checks where the new level is numbered in the table. It then grants and
 * revokes one function for that level by double-clicking its cell on the defaults screen.
 * SystemAccess.check measures each step: false before the grant, true after it, and false after
 * the second double-click.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Access levels as the setup opens them (DialogSetupAccessLevels): a level added through its
 * editor and numbered among the store's, a function granted and revoked for it on the defaults
 * screen, and the user's check through SystemAccess.
 */
public class DialogSetupAccessLevelsTest {

	/**
	 * Admin-level user created once in setUp; both dialogs below are opened on its behalf.
	 */
	private static HBUser admin;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("accesslevels");
		admin = ReportSales.user("M1", "Max");
		admin.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		admin.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Types into the level editor's fields. */
	private static void fill(DialogSetupAccessLevelEdit edit, String name, String discount, String description) {
		// Reflective field lookup can throw checked exceptions, which are rewrapped unchecked so
		// fill can be called from the whenShown callbacks.
		try {
			((JTextField) Screens.field(edit, "txtName")).setText(name);
			((JTextField) Screens.field(edit, "txtMaxDiscountDefault")).setText(discount);
			((JTextArea) Screens.field(edit, "txtDescription")).setText(description);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void aLevelIsAddedAndAFunctionGrantedAndRevoked() throws Exception {
		DialogSetupAccessLevels[] holder = new DialogSetupAccessLevels[1];
		// The dialog is built on the Swing event thread; invokeAndWait returns once it exists, and
		// the one-slot array hands it out of the lambda.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogSetupAccessLevels(admin));
		DialogSetupAccessLevels levels = holder[0];
		HBTable table = Screens.field(levels, "tableAccessLevels");
		// Three rows before the add: the four rows asserted below, less the new Cashier.
		assertEquals(3, table.getRowCount());

		// a bad discount is refused and the editor stays open; then the level is saved
		List<String> shown = ScreenAnswers.whenShown(() -> levels.accessLevelAdd(), DialogSetupAccessLevelEdit.class, edit -> {
			// 120 is over the limit, so the first save shows a message and leaves the editor open;
			// the second save with 15 goes through, which is why exactly one message is collected.
			fill(edit, "Cashier", "120", "Front counter.");
			edit.save();
			fill(edit, "Cashier", "15", "Front counter.");
			edit.save();
		});
		assertEquals(1, shown.size(), shown.toString());
		assertTrue(shown.get(0).contains("less than 100"), shown.get(0));
		// the built-in levels keep their numbers; the new one goes below the store's first, above No Access
		List<String> rows = new ArrayList<String>();
		for (HBObject o : table.getObjects()) {
			rows.add(((AccessLevel) o).getLevel() + " " + o);
		}
		// The table order is Admin, the store's first level, the new level, then No Access, while
		// the numbers read -1, 1, 2, 0: the new level takes the number after the store's existing
		// one.
		assertEquals(List.of("-1 Admin User", "1 New Employee", "2 Cashier", "0 No Access"), rows);
		AccessLevel cashier = null;
		// Looked up by name in SystemAccess's level map rather than in the table, so the saved
		// level and discount are read back from there.
		for (AccessLevel al : SystemAccess.getAccessLevels().values()) {
			if ("Cashier".equals(al.getName())) {
				cashier = al;
			}
		}
		assertEquals(2, cashier.getLevel());
		assertEquals(15, cashier.getMaxDiscountDefault());

		// the same name again is refused
		shown = ScreenAnswers.whenShown(() -> levels.accessLevelAdd(), DialogSetupAccessLevelEdit.class, edit -> {
			// A lower-case name still clashes with Cashier, so the name check ignores case; the
			// editor is disposed here because a refused save leaves it open.
			fill(edit, "cashier", "10", "Again.");
			edit.save();
			edit.dispose();
		});
		assertTrue(shown.get(0).contains("already exists"), shown.toString());
		SwingUtilities.invokeAndWait(() -> levels.dispose());

		HBUser clerk = ReportSales.user("E7", "Cody");
		clerk.setAccessLevel(cashier.getId());
		clerk.updateOrInsert(ReportSales.db);
		// A fresh level starts without this function.
		assertFalse(SystemAccess.check(AC.AC_STORE_NOTES_ADD, clerk));

		// the defaults screen: find the function and double-click the level's cell to grant it
		DialogAccessFunctionsDefaults[] d = new DialogAccessFunctionsDefaults[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogAccessFunctionsDefaults(admin));
		HBTable functions = Screens.field(d[0], "tableFunctions");
		// the seeded functions are filed under "NEEDS INFORMATION" until support names them
		HBTable groups = Screens.field(d[0], "tableGroups");
		// The group is selected first so the function table lists the functions searched for
		// below.
		int groupRow = groups.getObjects().indexOf(groups.getObjects().stream()
				.filter(g -> g.getId().equals(SystemAccess.ACCESS_GROUP_NEEDS_INFO)).findFirst().get());
		SwingUtilities.invokeAndWait(() -> groups.setRowSelectionInterval(groupRow, groupRow));
		int row = -1;
		for (int i = 0; i < functions.getRowCount(); i++) {
			if (functions.getObjects().get(i).getId().equals(AC.AC_STORE_NOTES_ADD)) {
				row = i;
			}
		}
		List<Integer> levelIds = new ArrayList<Integer>(SystemAccess.getAccessLevels().keySet());
		// One column precedes the levels' columns, so the level's column is its position in the
		// level map's key order plus one.
		int column = levelIds.indexOf(cashier.getId()) + 1;
		Rectangle cell = functions.getCellRect(row, column, true);
		// Click count 2 at a point just inside the cell makes the event a double click on that
		// cell.
		MouseEvent click = new MouseEvent(functions, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false);
		AccessFunction af = (AccessFunction) functions.getObjects().get(row);
		// The first double-click grants the function to the level; the second, with the same
		// event, revokes it again.
		SwingUtilities.invokeAndWait(() -> d[0].doSomethingWhenTableIsDoubleClicked(functions, click, af));
		assertTrue(SystemAccess.check(AC.AC_STORE_NOTES_ADD, clerk));
		assertTrue(d[0].defaultsWereChanged(cashier.getId()));
		SwingUtilities.invokeAndWait(() -> d[0].doSomethingWhenTableIsDoubleClicked(functions, click, af));
		assertFalse(SystemAccess.check(AC.AC_STORE_NOTES_ADD, clerk));
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
