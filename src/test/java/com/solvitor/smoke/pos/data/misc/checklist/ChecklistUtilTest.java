package com.solvitor.smoke.pos.data.misc.checklist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogChecklists;
import com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogChecklistsEditItem;
import com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogDOWSelector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The opening and closing checklists: setting up a day's items (DialogChecklists), copying them
 * to other days, and the opening checklist that is offered when the drawer is opened until
 * someone prints it (ChecklistUtil). The day's set-up runs first: the opening checklist's item goes
 * on today's list, and on a Monday that is the set-up's day.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class ChecklistUtilTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("checklist");
		// the manager who sets the checklists up (an admin user)
		manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Runs a private no-argument method the way its button would. getDeclaredMethod sees only
	 * methods declared on the screen's own class, not inherited ones. Failures are rethrown
	 * unchecked so lambdas can call this.
	 */
	private static void call(Object screen, String method) {
		try {
			Method m = screen.getClass().getDeclaredMethod(method);
			m.setAccessible(true);
			m.invoke(screen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "Add Item": the item screen opens on the day shown, the text is typed and saved. */
	private static List<String> addItem(DialogChecklists d, String text) throws Exception {
		// The returned list holds the messages raised while adding; callers expect it to be empty.
		return ScreenAnswers.whenShown(() -> call(d, "itemAdd"), DialogChecklistsEditItem.class, edit -> {
			try {
				// Screens.field throws a checked exception, which this lambda cannot pass on.
				JTextArea txt = Screens.field(edit, "txtCheckListItem");
				txt.setText(text);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			call(edit, "save");
		});
	}

	private static List<String> texts(LinkedList<CheckListItem> items) {
		List<String> texts = new ArrayList<String>();
		for (CheckListItem item : items) {
			texts.add(item.getText());
		}
		return texts;
	}

	/**
	 * This test sorts first by method name. The other test adds an item to today's opening list,
	 * and on a Monday that item would already be here, numbering these items 2 and 3.
	 */
	@Test
	void aDaysItemsAreSetUpAndCopiedToAnotherDay() throws Exception {
		DialogChecklists[] holder = new DialogChecklists[1];
		// The dialog is built on the event thread; the one-slot array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogChecklists(manager));
		DialogChecklists d = holder[0];
		JComboBox<String> dow = Screens.field(d, "cboDOW");
		// Items go on the day shown, so Monday is chosen before any item is added.
		SwingUtilities.invokeAndWait(() -> dow.setSelectedItem("Monday"));

		// the first item of an empty day, then a second one
		assertTrue(addItem(d, "Unlock the humidor").isEmpty());
		assertTrue(addItem(d, "Count the drawer").isEmpty());
		// New items land on the opening list, numbered from 1 in the order added.
		LinkedList<CheckListItem> monday = SmokeUtils.getDB().getCheckListItems("Monday", "Open", true);
		assertEquals(List.of("Unlock the humidor", "Count the drawer"), texts(monday));
		assertEquals(1, monday.get(0).getOrderInList().intValue());
		assertEquals(2, monday.get(1).getOrderInList().intValue());

		// both rows copied to Tuesday's closing list
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JTable) fieldOf(d, "table")).selectAll());
		ScreenAnswers.whenShown(() -> call(d, "copyToOtherDays"), DialogDOWSelector.class, selector -> {
			((JCheckBox) fieldOf(selector, "chckbxTuesdayClose")).setSelected(true);
			call(selector, "complete");
		});
		assertEquals(List.of("Unlock the humidor", "Count the drawer"), texts(SmokeUtils.getDB().getCheckListItems("Tuesday", "Close", true)));
		// The copy goes to Tuesday only; Monday keeps its two items and gains none.
		assertEquals(2, SmokeUtils.getDB().getCheckListItems("Monday", null, true).size());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	/**
	 * An unchecked form of Screens.field for use inside lambdas.
	 */
	private static Object fieldOf(Object screen, String name) {
		try {
			return Screens.field(screen, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void theOpeningChecklistIsOfferedUntilSomeonePrintsIt() throws Exception {
		// The day is named from the business day, the same day the history below is read for.
		String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis());
		new CheckListItem(null, today, "Turn on the lights", 1, true, "Open").updateOrInsert(SmokeUtils.getDB());
		HBUser pat = ReportSales.clerk;
		HBUser sam = ReportSales.user("E2", "Sam");

		// DialogDrawerOpen: Pat declines; the refusal is logged
		List<String> shown = ScreenAnswers.answerAll(() -> ChecklistUtil.printOpeningCheckList(pat, "open"), JOptionPane.NO_OPTION);
		// Two messages appear: the offer, then the notice that the refusal was logged.
		assertEquals(2, shown.size(), shown.toString());
		assertTrue(shown.get(1).contains("Opening Checklist Ignored"), shown.get(1));
		// Pat is not asked again today, Sam is and prints it
		assertTrue(ScreenAnswers.answerAll(() -> ChecklistUtil.printOpeningCheckList(pat, "open")).isEmpty());
		// (the station's receipt printer is missing here: the slip is shown on screen instead)
		shown = ScreenAnswers.answerAll(() -> ChecklistUtil.printOpeningCheckList(sam, "open"), JOptionPane.YES_OPTION);
		assertTrue(shown.get(0).contains("print the opening checklist"), shown.toString());
		// once printed nobody is asked
		assertTrue(ScreenAnswers.answerAll(() -> ChecklistUtil.printOpeningCheckList(pat, "open")).isEmpty());

		List<CheckListHistory> log = new ArrayList<CheckListHistory>(
				SmokeUtils.getDB().checkListHistoryForDate(null, SmokeUtils.getDayForReporting(), "open").values());
		// There is one history row per answer, in order: the decline flagged as ignored, then the
		// print.
		assertEquals(2, log.size());
		assertEquals(pat.getId(), log.get(0).getUserId());
		assertTrue(log.get(0).isIgnored());
		assertEquals(sam.getId(), log.get(1).getUserId());
		assertFalse(log.get(1).isIgnored());

		// the closing checklist printed from the menu with no items for today: nothing to print
		shown = ScreenAnswers.answerAll(() -> ChecklistUtil.printChecklist(sam, 77, 1));
		assertEquals(1, shown.size(), shown.toString());
		assertTrue(shown.get(0).startsWith("No checklist items for"), shown.get(0));
	}
}
