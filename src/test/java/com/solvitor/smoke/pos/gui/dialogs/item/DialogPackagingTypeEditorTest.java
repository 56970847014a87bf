/*
 * Exercises the packaging type editor and manager dialogs against a fresh test store. Each dialog
 * runs inside onScreen, which carries checked exceptions from the Swing event thread back to the
 * test thread. The first test saves a new type, inserts it at row 0 of the manager's table and
 * calls the drag-and-drop completion handler so the order is saved. It then reads the cached types
 * in order. The second test saves an item with a 12 sku, then expects a refused duplicate name and
 * a read-only system type that lists the sku using it.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The packaging type screens: a new type saved through its editor and put first by the manager,
 * a duplicate name refused, and the system types shown read-only with the skus that use them.
 */
public class DialogPackagingTypeEditorTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("packaging");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Runs r on the event thread and waits for it. A checked exception is kept and rethrown here
	 * with its own type. Errors such as failed assertions are not caught, so invokeAndWait reports
	 * them wrapped in an InvocationTargetException.
	 */
	private static void onScreen(ThrowingRunnable r) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	void addATypeAndPutItFirst() throws Exception {
		// Filled on the event thread and compared after onScreen returns, because the lambda can
		// only add to it, not assign it.
		List<String> order = new ArrayList<String>();
		onScreen(() -> {
			// the manager's "+" opens the editor on a new type
			DialogPackagingTypeEditor editor = new DialogPackagingTypeEditor(user, new ItemSkuPackagingType());
			((HBTextField) Screens.field(editor, "txtDescription")).setText("Tin");
			assertTrue(editor.saveItemSkuPackagingType(false));
			ItemSkuPackagingType tin = editor.getItemSkuPackagingType();
			editor.dispose();
			// then puts it at the top and saves the order
			DialogPackagingTypeManager manager = new DialogPackagingTypeManager(user);
			HBTable table = Screens.field(manager, "tableItemSkuPackagingType");
			table.insertRow(0, tin);
			// No real drag takes place, so the handler is called directly; it works from the
			// table's row order as it stands after the insert.
			manager.doSomethingWhenDragAndDropIsCompletedOnTable(table);
			manager.dispose();
			// The cached types are listed in their stored order. An inactive type would carry a
			// suffix, so the expected list also shows that none of them is inactive.
			for (ItemSkuPackagingType pt : ItemSkuPackagingType.getPackagingTypes().values()) {
				order.add(pt.getDescription() + (pt.isActive() ? "" : " (inactive)"));
			}
		});
		assertEquals(List.of("Tin", "Ounce", "Ounces", "Case", "Single", "Box", "Pack"), order);
		// The id cached for "Tin" must match the row the save wrote.
		assertEquals(ItemSkuPackagingType.getPackagingTypeId("Tin"), db.getIntegerResult("select id from itemskupackagingtype where description = ?", "Tin"));
	}

	@Test
	void duplicateNamesAreRefusedAndSystemTypesAreReadOnly() throws Exception {
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		// Sizes 12 and 1 give the item a 12 sku, which the system Case editor is expected to list
		// as its one row.
		markups.put(12, null);
		markups.put(1, null);
		HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 12, 24.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), true, 0);
		// Only messages closed after this point are searched, so messages from earlier tests
		// cannot satisfy the check.
		int before = ModuleTestStore.CLOSED_MESSAGES.size();
		onScreen(() -> {
			DialogPackagingTypeEditor editor = new DialogPackagingTypeEditor(user, new ItemSkuPackagingType());
			((HBTextField) Screens.field(editor, "txtDescription")).setText("case");
			// The test expects a lowercase "case" to be refused as a duplicate of the system type
			// "Case".
			assertFalse(editor.saveItemSkuPackagingType(false));
			editor.dispose();
			// the system "Case" type: locked, listing the case sku that uses it
			DialogPackagingTypeEditor caseEditor = new DialogPackagingTypeEditor(user,
					ItemSkuPackagingType.getPackagingTypes().get(ItemSkuPackagingType.PACKAGING_CASE));
			assertFalse(((HBTextField) Screens.field(caseEditor, "txtDescription")).isEditable());
			assertEquals(1, ((HBTable) Screens.field(caseEditor, "table")).getRowCount());
			caseEditor.dispose();
		});
		// The full message list is the failure text, so a miss shows which messages did appear.
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.subList(before, ModuleTestStore.CLOSED_MESSAGES.size()).stream()
				.anyMatch(m -> m.contains("A Packaging Type with this description already exists.")), ModuleTestStore.CLOSED_MESSAGES.toString());
		// The refused save must not have written a row with that description and a positive id.
		assertEquals(0, (int) db.getIntegerResult("select count(*) from itemskupackagingtype where description = ? and id > 0", "case"));
	}
}
