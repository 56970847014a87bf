package com.solvitor.smoke.pos.gui.dialogs.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.inventory.ConsumableInventory;
import com.solvitor.smoke.pos.data.inventory.ConsumableNonInventoryItem;

import java.util.LinkedHashSet;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Consumables (supplies not sold): a checklist saved from its setup screen comes due, and once
 * counted it is not due again until its next turn.
 */
public class DialogConsumableInventorySetupTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("consumables");
		db = SmokeUtils.getDB();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aSavedChecklistComesDueUntilItIsCounted() throws Exception {
		// every week, on every day of the week
		ConsumableInventory weekly = new ConsumableInventory(null, "Bar supplies", null, 1, -1, null, true);
		weekly.addItem(new ConsumableNonInventoryItem("Cups", 200.0, "sleeves"));
		weekly.addItem(new ConsumableNonInventoryItem("Napkins", 3.0, "packs"));
		// on a day of the month that is not today, counted this week
		int otherDay = new DateTime().getDayOfMonth() == 1 ? 2 : 1;
		ConsumableInventory monthly = new ConsumableInventory(null, "Cleaning", null, -1, otherDay, null, true);
		monthly.addItem(new ConsumableNonInventoryItem("Bleach", 1.0, "gallon"));
		// The dialogs are built and saved on the event thread, one per checklist, each disposed
		// after its save.
		SwingUtilities.invokeAndWait(() -> {
			for (ConsumableInventory ci : new ConsumableInventory[] { weekly, monthly }) {
				DialogConsumableInventorySetup d = new DialogConsumableInventorySetup(ModuleTestStore.owner(), ci);
				d.save();
				d.dispose();
			}
		});

		// With false as the second argument, every checklist is returned. With true, only the due
		// ones are, as the assertions below show.
		LinkedHashSet<ConsumableInventory> all = db.getConsumableInventory(true, false);
		assertEquals(2, all.size());
		ConsumableInventory stored = all.stream().filter(c -> c.getName().equals("Bar supplies")).findFirst().get();
		assertEquals(2, stored.getItems().size());
		// The items come back in the order they were added, Cups first.
		assertEquals("sleeves", stored.getItems().getFirst().getUnitType());

		// never counted: both are due; the monthly one only because more than 31 days have passed
		assertEquals(2, db.getConsumableInventory(true, true).size());
		// counted now (DialogConsumablesDoInventory): neither is due
		for (ConsumableInventory ci : all) {
			db.updateConsumableInventory(ci.getId(), new DateTime());
		}
		assertTrue(db.getConsumableInventory(true, true).isEmpty());
		// counted two weeks ago: the weekly one is due again, the monthly one is not
		for (ConsumableInventory ci : all) {
			// Two weeks back makes the weekly one due. The monthly one is not, because its day is
			// not today and fewer than 31 days have passed.
			db.updateConsumableInventory(ci.getId(), new DateTime().minusWeeks(2));
		}
		LinkedHashSet<ConsumableInventory> due = db.getConsumableInventory(true, true);
		assertEquals(1, due.size());
		assertEquals("Bar supplies", due.iterator().next().getName());
		// The due checklists come back with their items.
		assertFalse(due.iterator().next().getItems().isEmpty());
	}
}
