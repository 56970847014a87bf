/*
 * Builds one item in a fresh test store, edits its name in the details dialog and checks what the
 * database holds afterwards. setUp saves a brand and a product type, then an item whose two skus
 * hold 24 items and 1 item, with 48.0 as the cost. The test runs on the Swing event thread and
 * saves the dialog twice, once with a name it accepts and once with one it refuses. The results
 * travel out through an array and are checked against the item read back by id. The schema is
 * dropped once all tests have run.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.awt.Container;
import java.util.LinkedHashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Editing an item in its details screen: the form is loaded from the database, a field is
 * changed and saveItem writes the item and its skus back.
 */
public class DialogItemDetailsTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("itemdetails");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		// The keys are the sku sizes, in insertion order, so the item gets a 24 sku and a 1 sku;
		// the test later expects exactly these two skus.
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		markups.put(1, null);
		item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Depth-first search through the component tree that returns the first text component whose
	 * text equals the given text, or null if there is none. A miss makes the caller's setText
	 * throw a NullPointerException.
	 */
	private static JTextComponent fieldHolding(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextComponent && text.equals(((JTextComponent) child).getText())) {
				return (JTextComponent) child;
			}
			if (child instanceof Container) {
				JTextComponent found = fieldHolding((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void renameAnItemAndSaveIt() throws Exception {
		// Index 0 holds the first save's result and index 1 the second's; an array lets the
		// event-thread lambda hand back values.
		boolean[] saved = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogItemDetails d = new DialogItemDetails(user, true, item.getId());
				// The name field is found by the stored name, so this works only if the dialog
				// loaded the item from the database when it was built.
				fieldHolding(d.getContentPane(), "Lighter Case").setText("Lighter Case Deluxe");
				saved[0] = d.saveItem(false);
				// a name with a comma is refused and nothing is written
				fieldHolding(d.getContentPane(), "Lighter Case Deluxe").setText("Lighter, Case");
				// The second lookup uses the new name because the field now holds it.
				saved[1] = d.saveItem(false);
				d.dispose();
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions; invokeAndWait wraps this one in an
				// InvocationTargetException, and the test fails with it.
				throw new RuntimeException(e);
			}
		});
		assertTrue(saved[0]);
		assertFalse(saved[1]);
		HBItem stored = db.itemGetFromId(item.getId());
		assertEquals("Lighter Case Deluxe", stored.getName());
		assertEquals(2, stored.getItemSkus().size());
		assertEquals(48.0, stored.getMasterSku().getCost(), 0.001);
		// 2.0 is the master cost spread over its 24 items: 48.0 / 24.
		assertEquals(2.0, stored.getTransactionSku(true).getCost(), 0.001);
	}
}
