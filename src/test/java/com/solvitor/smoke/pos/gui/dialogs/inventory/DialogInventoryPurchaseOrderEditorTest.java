/*
 * Tests DialogInventoryPurchaseOrderEditor moving an order's only line to a new order. The class
 * setup creates a store with a brand, a product type, a wholesale company and an item sold by the
 * case of 24 or singly. The test saves a pending order with one line of two cases. It opens the
 * editor and clicks the move button on a separate thread, while the test thread answers each
 * window the click opens: it chooses a new order, accepts the quantity, closes the new order's
 * editor and confirms the deletion. Finally it checks that the original order no longer exists.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.util.LinkedHashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The purchase order editor (DialogInventoryPurchaseOrderEditor): the last line of an order moved
 * to a new order, and the emptied order deleted.
 */
public class DialogInventoryPurchaseOrderEditorTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static Company company;
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("pomove");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		// The markup keys 24 and 1 match the count of 24 passed to createAndSave below.
		markups.put(24, null);
		markups.put(1, null);
		item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theLastLineMovedToANewOrderAndTheEmptiedOrderDeleted() throws Exception {
		// a pending order of 2 cases, saved as the editor's savePO saves it
		PurchaseOrder po = new PurchaseOrder();
		po.setVendorCompanyWholesaleAccount(company);
		po.setStatus(PurchaseOrder.STATUS_ORDER_PENDING);
		// The total matches the line saved below: 2 × 20.0 = 40.0.
		po.setTotal(2 * 20.0);
		po.updateOrInsert(db);
		// The line is for the master SKU, read from the stored item.
		ItemSku master = db.itemGetFromId(item.getId()).getMasterSku();
		OrderDetails od = OrderDetails.create(0, 2, master, "$", 0.0, null, "", po.getId(), db);
		od.setCostOriginal(20.0);
		// The line is tied to its order and to the order's wholesale account.
		od.setParentId(po.getId());
		od.setCompanyId(po.getCompanyWholesaleAccountId());
		od.setType(0);
		od.updateOrInsert(db);

		// Automatic closing of modal dialogs is turned off so the test can answer them itself. The
		// finally block turns it back on even when an assertion fails.
		ModuleTestStore.stopClosingModalDialogs();
		try {
			// its editor: the line, Move to Different PO > Create New Purchase Order, all 2 cases
			DialogInventoryPurchaseOrderEditor[] editor = new DialogInventoryPurchaseOrderEditor[1];
			// The editor is built and its only line is selected on the event thread, so the move
			// applies to that line.
			ScreenAnswers.onEventThread(() -> {
				editor[0] = new DialogInventoryPurchaseOrderEditor(user, db.getPurchaseOrderById(po.getId()), false);
				((HBTable) Register.field(editor[0], "tableDetails")).setRowSelectionInterval(0, 0);
			});
			// Carries any exception from the move thread back to the test thread, where it is
			// checked after the thread ends.
			Throwable[] failure = new Throwable[1];
			// The click runs on its own thread so the test thread stays free to find and answer
			// the modal windows that the click opens one after another.
			Thread move = SubScreens.start(() -> {
				try {
					ScreenAnswers.onEventThread(((HBButton) Register.field(editor[0], "btnMoveToDifferentPO"))::doClick);
				} catch (RuntimeException e) {
					failure[0] = e;
				}
			});
			// The first window opened by the move asks where the line should go.
			JDialog question = SubScreens.await(JDialog.class);
			SwingUtilities.invokeAndWait(() -> Register.click(question.getContentPane(), "Create New Purchase Order"));
			DialogIntegerInput howMany = SubScreens.await(DialogIntegerInput.class);
			// OK accepts the quantity that the input offers.
			SwingUtilities.invokeAndWait(() -> Register.click(howMany.getContentPane(), "OK"));
			// the new order's editor is left, then the emptied order is deleted
			DialogInventoryPurchaseOrderEditor newOrder = SubScreens.await(DialogInventoryPurchaseOrderEditor.class);
			// Closing the new order's editor lets the move go on to the question about the emptied
			// order.
			SwingUtilities.invokeAndWait(newOrder::dispose);
			// Yes confirms the deletion of the emptied order.
			SubScreens.answerShowing(JOptionPane.YES_OPTION);
			// Waits for the move thread to end, so the deletion is done before the checks run.
			SubScreens.finish(move);
			ScreenAnswers.onEventThread(editor[0]::dispose);
			assertNull(failure[0]);
			// Reading the order by id gives null once it has been deleted.
			assertNull(db.getPurchaseOrderById(po.getId()));
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
	}
}
