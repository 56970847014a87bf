/*
 * Checks that the math rule group editor leaves a stored group unchanged when a rule is removed on
 * screen and the editor is then closed. A store is created once for the class, and its database
 * and owner are kept in static fields for the test. The test saves a group of two rules, reads it
 * back, drives the editor on the Swing event thread and then counts the rules stored for the
 * group.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.math.MathRule;
import com.solvitor.smoke.pos.common.math.MathRuleGroup;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The math rule group editor (DialogMathRuleGroupEdit), opened from the math rule management on a
 * saved group.
 */
public class DialogMathRuleGroupEditTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("mathrules");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aRuleRemovedAndThenCancelledStaysInTheGroup() throws Exception {
		MathRuleGroup group = new MathRuleGroup(null, "Box price", true);
		LinkedList<MathRule> rules = new LinkedList<>();
		rules.add(new MathRule(MathRule.OPERATION_ADD, 5d));
		rules.add(new MathRule(MathRule.OPERATION_MULTIPLY, 2d));
		group.setRules(rules);
		group.updateOrInsert(db);

		// opened on the stored group, a rule removed, then Cancel
		MathRuleGroup stored = db.mathRuleGroupGet(group.getId());
		// The editor is built and driven on the event thread, and invokeAndWait blocks until that
		// work ends. A checked exception is wrapped in a RuntimeException so the lambda compiles;
		// invokeAndWait then surfaces it as an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The editor is opened on stored, the copy read back from the database, not on the
				// group object that was saved.
				DialogMathRuleGroupEdit d = new DialogMathRuleGroupEdit(user, 10d, stored);
				((HBTable) Screens.field(d, "table")).setRowSelectionInterval(0, 0);
				// Removal acts on the table's selected row, so row 0 is selected just before it.
				d.mathRuleRemove();
				d.close();
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Two stored rules mean the removal stayed on screen and closing the editor wrote nothing.
		assertEquals(2, db.mathRulesGetForGroupId(group.getId()).size());
	}
}
