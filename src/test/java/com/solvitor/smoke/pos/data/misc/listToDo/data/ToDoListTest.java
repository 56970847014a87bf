/*
 * Tests a to do list's database calls and its window against a throwaway database: setUp creates
 * the database, points the SMS carrier-number setting at a local address, sets the internet check
 * to offline and registers a store and a station for this computer, and tearDown drops it all.
 * Each test makes its own users through createUser, so the tests share only the database. One test
 * creates, shares, reads and completes an item; the other presses the window's buttons and checks
 * that no item is lost and no order number repeats.
 */
package com.solvitor.smoke.pos.data.misc.listToDo.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.listToDo.data.ToDoNote;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoList;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A to do list made, shared and worked through (DialogToDoList, DialogToDoListItemEdit).
 */
public class ToDoListTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("todo");
		db = SmokeUtils.getDB();
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, "http://127.0.0.1:9/");
		// work offline: no test reaches the internet
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		// The station is named after this computer and given the working directory as its path.
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Builds an account with the surname Lister and a user with no access level whose password is
	 * the phone number modulo 10000; 2155550401 gives "401", since the leading zero is dropped.
	 */
	private static HBUser createUser(String first, long phone) {
		HBAccount account = new HBAccount(null, HBAccount.updateId(first, "Lister", String.valueOf(phone)), first, "Lister", null, phone, null, -1);
		account.updateOrInsert(db);
		HBUser user = new HBUser(account, -1);
		user.setAccessLevel(AccessLevel.ACCESS_LEVEL_NONE);
		user.setPassword(String.valueOf(phone % 10000));
		user.setRateType("HOURLY");
		user.setActive(true);
		// Fails the test at once if the user cannot be saved, so later steps never run with a user
		// that has no id.
		assertTrue(user.updateOrInsert(db).successful());
		return user;
	}

	@Test
	void makeShareAndCompleteAList() {
		HBUser owner = createUser("Olive", 2155550401L);
		HBUser clerk = createUser("Cal", 2155550402L);
		HBUser other = createUser("Otto", 2155550403L);

		// DialogToDoList.createNewList, then an item saved by DialogToDoListItemEdit with a note
		int listId = db.todoListCreate("Opening", owner.getId());
		ToDoListItem item = new ToDoListItem(listId);
		item.setDescription("Restock the humidor");
		item.setDateToBeCompletedBy(new DateTime().plusDays(2));
		// Status is the fraction complete, so 0.3 agrees with the note's 30%.
		item.setStatus(0.3);
		item.setPriority(1);
		item.addNote(new ToDoNote(null, null, owner.getId(), new DateTime(), "Status changed to 30% complete."));
		item.updateOrInsert(db);

		// shared with the clerk as editor; someone without a row only views
		db.todoListSetAccessTo(listId, clerk.getId(), ToDoListAccessLevel.ACCESS_EDITOR);
		assertEquals(ToDoListAccessLevel.ACCESS_OWNER, db.toDoListGetAccessForUser(owner.getId(), listId));
		assertEquals(ToDoListAccessLevel.ACCESS_EDITOR, db.toDoListGetAccessForUser(clerk.getId(), listId));
		assertEquals(ToDoListAccessLevel.ACCESS_VIEWER, db.toDoListGetAccessForUser(other.getId(), listId));
		// Although the access lookup reports viewer for a user with no row, that user gets no
		// lists back at all.
		assertTrue(db.toDoListGet(other.getId(), null, false).isEmpty());

		// the clerk's lists come with their items and users
		LinkedList<ToDoList> lists = db.toDoListGet(clerk.getId(), null, false);
		assertEquals(1, lists.size());
		assertEquals(ToDoListAccessLevel.ACCESS_EDITOR, lists.getFirst().getAccessLevel());
		// The two users are the owner and the clerk given editor access.
		assertEquals(2, lists.getFirst().getUsers().size());
		assertEquals(1, lists.getFirst().getItems().size());
		assertEquals("Restock the humidor", lists.getFirst().getItems().getFirst().getDescription());
		assertEquals(1, db.toDoListItemNotesGetAll(item.getId()).size());
		// With the item unfinished, it is among the clerk's items that are still due.
		assertTrue(SmokeUtils.getToDoListItems(clerk, true).containsKey(item.getId()));

		// completed items are no longer due
		item.setStatus(1.0);
		item.setDateCompleted(new DateTime());
		// Both the full status and the completion date are saved together before the item is
		// looked up again.
		item.updateOrInsert(db);
		assertFalse(SmokeUtils.getToDoListItems(clerk, true).containsKey(item.getId()));
	}

	@Test
	void reorderingWithCompletedItemsHiddenKeepsThem() throws Exception {
		HBUser owner = createUser("Hedy", 2155550404L);
		int listId = db.todoListCreate("Closing", owner.getId());
		String[] descriptions = { "Count the till", "Lock the back door", "Turn off the sign" };
		for (int i = 0; i < descriptions.length; i++) {
			ToDoListItem item = new ToDoListItem(listId);
			// Order numbers start at 1, giving 1, 2 and 3 for the three items.
			item.setOrderInList(i + 1);
			item.setDescription(descriptions[i]);
			// Only the middle item is completed, so with completed items hidden the table starts
			// with two visible rows.
			item.setStatus(i == 1 ? 1.0 : 0);
			item.updateOrInsert(db);
		}

		// completed items hidden (the default): the first item is moved down, then the box unticked
		int[] rows = new int[1];
		ScreenAnswers.onEventThread(() -> {
			try {
				DialogToDoList d = new DialogToDoList(owner);
				((HBButton) Screens.field(d, "btnMoveDown")).doClick();
				((HBCheckBox) Screens.field(d, "chckbxHideCompletedItems")).doClick();
				// The rows are counted after the box is unticked, so the hidden completed item
				// should be counted too.
				rows[0] = ((HBTable) Screens.field(d, "tableToDoListItems")).getRowCount();
				d.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Three rows shows the completed item came back once completed items were shown again.
		assertEquals(3, rows[0]);
		TreeSet<Integer> orders = new TreeSet<Integer>();
		for (ToDoListItem item : db.toDoListGet(owner.getId(), null, false).getFirst().getItems()) {
			orders.add(item.getOrderInList());
		}
		// A TreeSet keeps only distinct values, so a size of 3 means each of the three items has
		// its own order number after the move.
		assertEquals(3, orders.size(), orders.toString());
	}
}
