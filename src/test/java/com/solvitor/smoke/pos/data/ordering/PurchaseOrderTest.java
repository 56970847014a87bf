/*
 * Drives purchasing end to end against a fresh module test store. setUp builds a brand, product
 * type, vendor company and a 24-per-case item shared by every test through static fields, and each
 * test writes its orders through the two save helpers, which follow the editor's save path: the
 * order is written, its old lines are deleted, one new line is inserted and the order is written
 * again. The tests then check stock on hand, quantities still on order, average cost, payments,
 * returns, backorder totals, the email to a representative, contract pricing and the purchase
 * order screens. Screen steps run on the Swing event thread through ScreenAnswers and SubScreens.
 */
package com.solvitor.smoke.pos.data.ordering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPricing;
import com.solvitor.smoke.pos.data.inventory.CompanyPricingFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderViewer;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogStoreReport;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Purchasing: a purchase order is received into stock the way DialogInventoryPurchaseOrderEditor
 * saves it, paid through a company payment, and part of it returned to the vendor.
 */
public class PurchaseOrderTest {

	/**
	 * Shared by all tests; set once in setUp from the database that ModuleTestStore.create leaves
	 * current.
	 */
	private static DatabaseAccessLocal db;
	/**
	 * The store owner; recorded as the receiver, the returner, the payer and the item creator.
	 */
	private static HBUser user;
	/**
	 * The vendor every order saved by the save helpers is placed with.
	 */
	private static Company company;
	/**
	 * Lighter Case, whose master sku holds 24 items at 48.00, so cases convert to items as 2 cases
	 * = 48 items.
	 */
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		// Makes the databases that tearDown drops afterwards with TestDatabases.drop.
		ModuleTestStore.create("purchasing");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		// Brand and product type are reused by the later tests' items through item.getBrandId()
		// and item.getProductType().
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

		// Keys are pack sizes, giving the item a 24-item case sku and a single sku; the contract
		// pricing test reads the single one back with getTransactionSku(true).
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		markups.put(1, null);
		// created a second ago with nothing in stock
		item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 0);
		// Waits just over a second so every order the tests save is stamped after the item's
		// creation, even where times are kept only to the second.
		Thread.sleep(1100);
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Drops the databases made in setUp.
		TestDatabases.drop();
	}

	/** Saves the order and its lines as the editor's savePO does. */
	private static PurchaseOrder save(PurchaseOrder po, String status, int cases, double caseCost) {
		// Shorthand for the shared item, stamped as received now if the status is received.
		return save(po, item, status, new DateTime(), cases, caseCost);
	}

	/**
	 * The line is built before the order is written, so on a new order po.getId() is still null
	 * here and the parent id is set again after the first write.
	 */
	private static PurchaseOrder save(PurchaseOrder po, HBItem onOrder, String status, DateTime received, int cases, double caseCost) {
		po.setVendorCompanyWholesaleAccount(company);
		po.setStatus(status);
		// Only a received order gets a receipt date and receiver; any other status leaves whatever
		// the order already carried.
		if (status.equals(PurchaseOrder.STATUS_ORDER_RECEIVED)) {
			po.setDateOrderReceived(received);
			po.setOrderReceivedBy(user.getId());
		}
		// Reads the item back so the line uses the master sku as stored.
		ItemSku master = db.itemGetFromId(onOrder.getId()).getMasterSku();
		OrderDetails od = OrderDetails.create(0, cases, master, "$", 0.0, null, "", po.getId(), db);
		// Cost per case; the order total is cases times this, e.g. 2 cases at 60.00 = 120.00.
		od.setCostOriginal(caseCost);
		po.setTotal(cases * caseCost);
		// First write gives a new order its id, which the line needs as its parent.
		po.updateOrInsert(db);
		// Removes lines from an earlier save, so an order saved twice (ordered, then received)
		// ends with one line rather than two.
		db.deleteOrderDetailsForPurchaseOrder(po.getId(), false);
		po.clearOrderDetails();
		od.setParentId(po.getId());
		od.setCompanyId(po.getCompanyWholesaleAccountId());
		od.setType(0);
		// A null id makes updateOrInsert add a new row instead of updating one.
		od.setId(null);
		od.updateOrInsert(db);
		po.addOrderDetail(od);
		// Written again with its line attached, as savePO finishes.
		po.updateOrInsert(db);
		return po;
	}

	@Test
	void receivePurchaseOrderIntoStockPayItAndReturnPart() throws Exception {
		// Baseline of what is already on order, null when nothing is, so the later check holds
		// whatever other unreceived orders exist for the item.
		Integer pending = db.onUnreceivedOrdersGetForItemId(item.getId());
		int onOrder = pending == null ? 0 : pending;
		PurchaseOrder po = save(new PurchaseOrder(), PurchaseOrder.STATUS_ORDER_ORDERED, 2, 48.0);
		// ordered, not received: nothing in stock yet, 48 more on order
		assertEquals(0, new QOH(item.getId(), null).getQOH());
		// 2 cases of 24 = 48 items on order.
		assertEquals(onOrder + 48, (int) db.onUnreceivedOrdersGetForItemId(item.getId()));

		// The same order saved again as received at 60.00 a case: 48 items enter stock and the
		// total becomes 120.00.
		save(po, PurchaseOrder.STATUS_ORDER_RECEIVED, 2, 60.0);
		assertEquals(48, new QOH(item.getId(), null).getQOH());
		PurchaseOrder stored = db.getPurchaseOrderById(po.getId());
		assertEquals(PurchaseOrder.STATUS_ORDER_RECEIVED, stored.getStatus());
		assertEquals(120.0, stored.getTotal(), 0.001);
		// Receiving alone records no payment.
		assertTrue(db.orderPaymentsForOrder(0, po.getId()).isEmpty());
		// the live average cost comes from what the order paid: 120.00 / 48 items
		assertEquals(2.5, new HBItemAverageCost(item.getId(), null, null, false).getAverageCost(), 0.001);

		// Ties a 120.00 company payment to the order, which orderPaymentsForOrder then returns.
		db.companyPaymentUpdateOrInsert(
				new CompanyPayment(null, company.getId(), 0, po.getId(), 1, new DateTime(), 120.0, "CHK 1001", "", user.getId(), ""));
		assertEquals(120.0, db.orderPaymentsForOrder(0, po.getId()).getFirst().getAmount(), 0.001);

		// one case goes back to the vendor
		Return ret = new Return();
		ret.setVendorCompanyWholesaleAccount(company);
		ret.setOrderReturnedBy(user.getId());
		ret.setStatus(PurchaseOrder.STATUS_ORDER_RETURNED);
		ret.updateOrInsert(db);
		OrderDetails rd = OrderDetails.create(1, 1, db.itemGetFromId(item.getId()).getMasterSku(), "$", 0.0, null, "", ret.getId(), db);
		rd.setCompanyId(company.getId());
		rd.updateOrInsert(db);
		assertEquals(24, new QOH(item.getId(), null).getQOH());
	}

	@Test
	void averageCostValuesStockAtTheNewestReceiptsAndTheRestAtTheMasterSkuCost() throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		// Pens: 10 per case at 30.00, so the master sku costs 3.00 per item.
		HBItem pens = HBItem.createAndSave(db, user.getId(), item.getProductType(), item.getBrandId(), "Pens", 10, 30.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), false, 0);
		// 2 cases at 10.00 = 20 items at 1.00, ten days ago; 1 case at 20.00 = 10 items at 2.00,
		// five days ago.
		save(new PurchaseOrder(), pens, PurchaseOrder.STATUS_ORDER_RECEIVED, new DateTime().minusDays(10), 2, 10.0);
		save(new PurchaseOrder(), pens, PurchaseOrder.STATUS_ORDER_RECEIVED, new DateTime().minusDays(5), 1, 20.0);
		// an order not received yet does not count
		save(new PurchaseOrder(), pens, PurchaseOrder.STATUS_ORDER_ORDERED, null, 5, 50.0);

		// 15 in stock: the newest 10 at 2.00, then 5 of the older at 1.00
		HBItemAverageCost fifteen = new HBItemAverageCost(pens.getId(), 15, null, false);
		// (10 × 2.00 + 5 × 1.00) / 15 = 25.00 / 15 ≈ 1.67.
		assertEquals(1.67, fifteen.getAverageCost(), 0.001);
		assertEquals(25.0, fifteen.getTotalCost(), 0.001);
		// 40 in stock: the 30 received, the other 10 at the master sku's 3.00 per item
		assertEquals(1.75, new HBItemAverageCost(pens.getId(), 40, null, false).getAverageCost(), 0.001);
		// nothing in stock: the master sku's cost per item
		assertEquals(3.0, new HBItemAverageCost(pens.getId(), 0, null, false).getAverageCost(), 0.001);
	}

	@Test
	void aLineMovedToBackorderLeavesTheOrdersTotal() throws Exception {
		// an order of two lines, 21.00 and 12.50, as the editor saves it
		PurchaseOrder po = save(new PurchaseOrder(), PurchaseOrder.STATUS_ORDER_PENDING, 1, 21.0);
		OrderDetails second = OrderDetails.create(0, 1, db.itemGetFromId(item.getId()).getMasterSku(), "$", 0.0, null, "", po.getId(), db);
		second.setCostOriginal(12.5);
		second.setCompanyId(company.getId());
		second.updateOrInsert(db);
		po.setTotal(33.5);
		po.updateOrInsert(db);

		// The dialog is built and clicked on the event thread; the first line is selected before
		// Move to Backorder.
		ScreenAnswers.onEventThread(() -> {
			DialogInventoryPurchaseOrderEditor editor = new DialogInventoryPurchaseOrderEditor(user, db.getPurchaseOrderById(po.getId()), false);
			((HBTable) Register.field(editor, "tableDetails")).selectObjectWithId(po.getOrderDetails().getFirst().getId());
			((HBButton) Register.field(editor, "btnMoveToBackorder")).doClick();
			editor.dispose();
		});
		// 33.50 − 21.00 = 12.50 left on the order.
		assertEquals(12.5, db.getPurchaseOrderById(po.getId()).getTotal(), 0.001);
	}

	@Test
	void sendAnOrderToTheCompanysRepresentative() throws Exception {
		// the company's representative, saved as DialogRepresentativeEdit saves it
		HBAccount account = new HBAccount(null, HBAccount.updateId("Rita", "Rep", "2155550123"), "Rita", "Rep", "rita@example.test",
				2155550123L, true, -1);
		account.updateOrInsert(db);
		// The representative is linked to the account whose email and phone the send step uses.
		Representative rep = new Representative(3, company);
		rep.setAccountId(account.getId());
		rep.updateOrInsert(db);
		// 3 cases at 48.00 = 144.00, which the email must show.
		PurchaseOrder po = save(new PurchaseOrder(), PurchaseOrder.STATUS_ORDER_PENDING, 3, 48.0);

		String content = po.buildOrderEmail().getEmailContent();
		assertTrue(content.contains("Lighter Case"));
		assertTrue(content.contains("$144.00"));
		assertTrue(content.contains("Case (24)"));
		// send reports each channel: the email went to the representative, and no text was sent
		// because the account has a phone but no cell provider.
		String reply = po.send(user);
		assertTrue(reply.contains("Email sent to rita@example.test"), reply);
		assertTrue(reply.contains("No cell provider on file for Rita Rep"), reply);
	}

	@Test
	void contractPricingTakesTheCompanysRuleBeforeTheRuleForAllCompanies() throws Exception {
		// Two rules: a fixed 45.00 on the master sku for all companies (company id -1) and 10 %
		// off the brand for this company.
		ItemSku master = db.itemGetFromId(item.getId()).getMasterSku();
		// all companies: a fixed 45.00 on the sku; this company: 10 % off the brand
		new CompanyPricing(null, -1, CompanyPricing.INDICATOR_TYPE_ITEM_SKU, master.getId(), CompanyPricing.ADJUSTMENT_TYPE_DEFINED_AMOUNT, 45.0)
				.updateOrInsert(db);
		new CompanyPricing(null, company.getId(), CompanyPricing.INDICATOR_TYPE_BRAND, item.getBrandId(), CompanyPricing.ADJUSTMENT_TYPE_PERCENTAGE,
				-0.10).updateOrInsert(db);
		// Reloads the rules so the two just saved are used.
		CompanyPricingFactory.reload(db);

		// a line as the purchase order editor's addItem builds it: the more specific sku rule wins
		CompanyPricing cp = CompanyPricingFactory.getPricing(db, company, master);
		OrderDetails od = OrderDetails.create(0, 2, master, CompanyPricingFactory.getAdjustmentType(cp),
				CompanyPricingFactory.getAdjustmentDollars(cp, master.getCost()), CompanyPricingFactory.getAdjustmentPercentage(cp),
				CompanyPricingFactory.getAdjustmentReason(cp), null, db);
		assertEquals(45.0, od.getCostAdjusted(), 0.001);
		assertEquals(-3.0, od.getAdjustDollars(), 0.001);
		assertEquals(90.0, od.getTotalAmount(), 0.001);

		// another company gets the rule for all companies; the single sku the company's brand rule
		Company other = new Company();
		other.setName("Other Supply");
		other.updateOrInsert(db);
		// A company with no rule of its own gets the all-companies rule.
		assertEquals(-1, (int) CompanyPricingFactory.getPricing(db, other, master).getCompanyId());
		// The single sku costs 2.00 (48.00 / 24); the brand rule gives 2.00 × 0.90 = 1.80, and 10
		// singles = 18.00.
		ItemSku single = db.itemGetFromId(item.getId()).getTransactionSku(true);
		cp = CompanyPricingFactory.getPricing(db, company, single);
		od = OrderDetails.create(0, 10, single, CompanyPricingFactory.getAdjustmentType(cp),
				CompanyPricingFactory.getAdjustmentDollars(cp, single.getCost()), CompanyPricingFactory.getAdjustmentPercentage(cp),
				CompanyPricingFactory.getAdjustmentReason(cp), null, db);
		assertEquals(1.80, od.getCostAdjusted(), 0.001);
		assertEquals(18.0, od.getTotalAmount(), 0.001);
		// The all-companies rule names only the master sku, so the single has no rule for another
		// company.
		assertNull(CompanyPricingFactory.getPricing(db, other, single));
	}

	@Test
	void ordersNotReceivedYetAreListedAndOfferedToMoveLinesTo() throws Exception {
		// a supplier with its representative, and a case with a barcode, as their screens save them
		Company supplier = new Company();
		supplier.setName("Bolt Supply");
		supplier.setActive(true);
		supplier.updateOrInsert(db);
		HBAccount account = new HBAccount(null, HBAccount.updateId("Bea", "Bolt", "2155550124"), "Bea", "Bolt", "bea@example.test",
				2155550124L, true, -1);
		account.updateOrInsert(db);
		Representative rep = new Representative(3, supplier);
		rep.setAccountId(account.getId());
		rep.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(10, 71000000123L);
		HBItem flints = HBItem.createAndSave(db, user.getId(), item.getProductType(), item.getBrandId(), "Flint Pack", 10, 25.0, null, markups,
				barcodes, new LinkedHashMap<>(), false, 0);
		// an order received yesterday, 21.00
		PurchaseOrder received = save(new PurchaseOrder(), flints, PurchaseOrder.STATUS_ORDER_RECEIVED, new DateTime().minusDays(1), 1, 21.0);

		// Paired with startClosingModalDialogs in the finally block, so the store's setting comes
		// back even when an assertion fails.
		ModuleTestStore.stopClosingModalDialogs();
		try {
			// Save keeps an order pending; Place Order marks it ordered.
			PurchaseOrder pending = newOrder(supplier, "btnSave");
			PurchaseOrder ordered = newOrder(supplier, "btnPlaceOrder");
			assertEquals(PurchaseOrder.STATUS_ORDER_PENDING, pending.getStatus());
			assertEquals(PurchaseOrder.STATUS_ORDER_ORDERED, ordered.getStatus());

			// Dashboard > View All Purchase Orders, every status ticked
			List<Integer> listed = new ArrayList<Integer>();
			// Opens the viewer, copies its listed order ids once shown, then closes it.
			ScreenAnswers.whenShown(() -> MiscFunctions.viewPurchaseOrders(user), DialogInventoryPurchaseOrderViewer.class, d -> {
				listed.addAll(((HBTable) Register.field(d, "tablePO")).getIdsFromObjects());
				d.dispose();
			});
			assertTrue(listed.containsAll(List.of(pending.getId(), ordered.getId())), listed.toString());

			// the pending order's editor: its line, Move to Different PO > Move to Existing Purchase Order
			DialogInventoryPurchaseOrderEditor[] editor = new DialogInventoryPurchaseOrderEditor[1];
			// The editor is built and its only line selected on the event thread before the move
			// starts.
			ScreenAnswers.onEventThread(() -> {
				editor[0] = new DialogInventoryPurchaseOrderEditor(user, db.getPurchaseOrderById(pending.getId()), false);
				((HBTable) Register.field(editor[0], "tableDetails")).setRowSelectionInterval(0, 0);
			});
			// The click opens modal dialogs that block, so it runs on its own thread while this
			// thread waits for each dialog, answers it, reads the viewer's ids and closes it;
			// finish then ends the move thread.
			Thread move = SubScreens.start(() -> ScreenAnswers.onEventThread(((HBButton) Register.field(editor[0], "btnMoveToDifferentPO"))::doClick));
			JDialog question = SubScreens.await(JDialog.class);
			SwingUtilities.invokeAndWait(() -> Register.click(question.getContentPane(), "Move to Existing Purchase Order"));
			DialogInventoryPurchaseOrderViewer existing = SubScreens.await(DialogInventoryPurchaseOrderViewer.class);
			List<Integer> open = SubScreens.onEventThread(() -> ((HBTable) Register.field(existing, "tablePO")).getIdsFromObjects());
			SwingUtilities.invokeAndWait(existing::dispose);
			SubScreens.finish(move);
			ScreenAnswers.onEventThread(editor[0]::dispose);
			// The ordered order must be offered as a target for the pending order's line.
			assertTrue(open.contains(ordered.getId()), open.toString());

			// Reporting > Store Report of yesterday: its Purchase Orders, the received order only
			String[] content = new String[1];
			// Report bounds are the start and end of the received order's day; generate's output
			// is read from the email-or-print dialog.
			ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> SubScreens.call(new DialogStoreReport(user,
					Utils.getStartOfDayForDate(received.getDateOrderReceived()), Utils.getEndOfDayForDate(received.getDateOrderReceived())), "generate").run()),
					DialogEmailOrPrint.class, d -> {
						content[0] = (String) Register.field(d, "content");
						d.dispose();
					});
			assertTrue(content[0].contains("Total = $21.00"), content[0]);
		} finally {
			// Runs whether or not the steps above succeed.
			ModuleTestStore.startClosingModalDialogs();
		}
	}

	/**
	 * A new order in the editor, as the dashboard's Create Manual Purchase Order opens it: the
	 * supplier chosen, its case scanned, then the button pressed, each question answered yes.
	 */
	private static PurchaseOrder newOrder(Company supplier, String button) throws Exception {
		// The editor is handed this object and the order is read back by its id afterwards, so the
		// editor's save must fill that id in.
		PurchaseOrder po = new PurchaseOrder();
		// Every question the editor asks is answered yes.
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
			DialogInventoryPurchaseOrderEditor editor = new DialogInventoryPurchaseOrderEditor(user, po, true);
			((HBComboBox<?>) Register.field(editor, "cboCompany")).setSelectedHBObjectId(supplier.getId());
			JTextField scan = (JTextField) Register.field(editor, "txtBarcode");
			// Scanning the Flint Pack case barcode; the action event acts like pressing Enter in
			// the field.
			scan.setText("71000000123");
			scan.postActionEvent();
			((HBButton) Register.field(editor, button)).doClick();
			editor.dispose();
		}));
		// Read back so the caller sees the status the button saved.
		return db.getPurchaseOrderById(po.getId());
	}
}
