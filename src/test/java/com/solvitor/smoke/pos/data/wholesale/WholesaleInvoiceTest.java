/*
 * Exercises the wholesale module against one shared store built in setUp. The store holds a brand,
 * a product type, two 24-unit items costing 48.00 and 24.00 with 48 and 24 in stock, and an active
 * account. The line helper prices invoice lines the way the invoice editor does, so the pricing
 * tests check WholesaleAccountPricingFactory through the OrderDetails it builds. Pricing rules
 * saved to the database reach the factory only after reload. The tests share the database, and no
 * test removes its rules except the brand deletion, so earlier tests' rules stay for later ones.
 * Screen tests build Swing dialogs on the event thread through ScreenAnswers and read their
 * private fields through Screens.
 */
package com.solvitor.smoke.pos.data.wholesale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountEditor;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountManagement;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInventoryInvoiceViewer;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInvoiceEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDiscount;
import com.solvitor.smoke.pos.common.Constants;
import java.lang.reflect.Method;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInvoiceList;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The wholesale module: an invoice to a wholesale account priced by the account's pricing rules,
 * taking the stock it sells, and paid by a payment linked to it.
 */
public class WholesaleInvoiceTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static Brand brand;
	private static ProductType productType;
	private static HBItem item;
	private static HBItem other;
	private static WholesaleAccount account;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("wholesale");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		markups.put(1, null);
		item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 48);
		other = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Torch Case", 24, 24.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 24);
		Thread.sleep(1100);
		account = new WholesaleAccount();
		account.setName("Corner Shop");
		account.setActive(true);
		account.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * The item's master sku as stored, read back by id.
	 */
	private static ItemSku master(HBItem i) {
		return db.itemGetFromId(i.getId()).getMasterSku();
	}

	/** A line as the invoice editor's addItem builds it from the account's pricing. */
	private static OrderDetails line(ItemSku itemSku, int quantity, Integer invoiceId) {
		// Finds the rule for this account and sku. Its adjustment type, dollars (worked out from
		// the sku's cost), percentage and reason go into the line. A null invoice id lets the line
		// be given its parent after the invoice is saved.
		WholesaleAccountPricing wap = WholesaleAccountPricingFactory.getPricing(db, account, itemSku);
		return OrderDetails.create(2, quantity, itemSku, WholesaleAccountPricingFactory.getAdjustmentType(wap),
				WholesaleAccountPricingFactory.getAdjustmentDollars(wap, itemSku.getCost()),
				WholesaleAccountPricingFactory.getAdjustmentPercentage(wap), WholesaleAccountPricingFactory.getAdjustmentReason(wap),
				invoiceId, db);
	}

	@Test
	void invoiceAnAccountTakeTheStockAndApplyAPayment() throws Exception {
		// every account pays cost plus 10 % on the brand
		new WholesaleAccountPricing(null, -1, WholesaleAccountPricing.INDICATOR_TYPE_BRAND, brand.getId(), 2, 0.10).updateOrInsert(db);
		// The rule was saved after the factory last loaded, so reload comes before any lookup.
		WholesaleAccountPricingFactory.reload(db);

		WholesaleInvoice wi = new WholesaleInvoice(user.getId());
		wi.setWholesaleAccountId(account.getId());
		wi.setOrderedDate(new DateTime());
		wi.setInvoicedDate(new DateTime());
		wi.setStatus(PurchaseOrder.STATUS_INVOICE_INVOICED);
		OrderDetails od = line(master(item), 1, null);
		// 48.00 cost plus 10 %: 48.00 × 1.10 = 52.80 for the one case.
		assertEquals(52.80, od.getCostAdjusted(), 0.001);
		wi.setTotal(od.getTotalAmount());
		wi.updateOrInsert(db);
		od.setParentId(wi.getId());
		// Once the invoice and its line are saved, the case's 24 units are out of stock.
		od.updateOrInsert(db);

		// the 24 sold leave 24 of 48 in stock
		assertEquals(24, new QOH(item.getId(), null).getQOH());

		// the payment is stored negative, then linked to the invoice
		WholesalePayment wp = new WholesalePayment(null, account.getId(), new DateTime(), null, null, null, 1, -52.80, "Check 77");
		wp.updateOrInsert(db);
		// Links 52.80 of the payment to the invoice, as a positive amount.
		new WholesalePaymentInvoice(null, wp.getId(), wi.getId(), 52.80, user.getId(), "Linked").updateOrInsert(db);
		// Loads the invoice with its linked payments; a remaining of 0 means the link covers the
		// whole 52.80 total.
		WholesaleInvoiceWithPayments paid = WholesaleInvoiceWithPayments.load(account, wi.getId());
		assertEquals(0.0, paid.getRemaining(), 0.001);
		// Marking the invoice paid is a separate call; the status read back afterwards is PAID.
		db.wholesaleInvoiceSetPaid(wi.getId());
		assertEquals("PAID", db.getInvoice(wi.getId()).getStatus());
	}

	@Test
	void aPaymentIsLinkedToTheInitialBalance() throws Exception {
		// an account opened with 40.00 owed, and a payment of 40.00 (stored negative)
		WholesaleAccount harbor = new WholesaleAccount();
		harbor.setName("Harbor Shop");
		harbor.setActive(true);
		harbor.setInitialBalance(40.0);
		harbor.updateOrInsert(db);
		WholesalePayment wp = new WholesalePayment(null, harbor.getId(), new DateTime(), null, null, null, 1, -40.0, "Check 80");
		wp.updateOrInsert(db);

		// the payment linker (Link Payment To Invoices): the "Initial Balance" row, then Select
		ModuleTestStore.stopClosingModalDialogs();
		// Automatic closing of modal dialogs is off so that whenShown gets the linker and runs its
		// answer; the finally turns it back on even if the answer fails.
		try {
			ScreenAnswers.whenShown(() -> {
				// The linker gets the payment's id and its still-unallotted amount.
				DialogWholesaleInvoiceList d = new DialogWholesaleInvoiceList(user, db.getWholesaleAccount(harbor.getId()), wp.getId(), wp.getUnallotted());
				d.setVisible(true);
			}, DialogWholesaleInvoiceList.class, d -> {
				try {
					((HBTable) Screens.field(d, "tableInvoices")).selectObjectWithId(-1);
				} catch (Exception e) {
					// Any checked exception from the field lookup is rethrown unchecked, because
					// the answer lambda cannot throw it.
					throw new IllegalStateException(e);
				}
				// Runs the dialog's select method, as pressing Select would.
				SubScreens.call(d, "select").run();
			});
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
		// the linker closed; the payment is linked once, in full
		WholesalePayment linked = db.wholesaleAccountGetPaymentById(wp.getId());
		assertEquals(1, linked.getLinks().size());
		// Invoice id -1 is the initial balance row selected in the linker.
		assertEquals(-1, (int) linked.getLinks().getFirst().getInvoiceId());
		assertEquals(0.0, linked.getUnallotted(), 0.001);
	}

	@Test
	void pricingRulesTakeTheMostSpecificLevelAndTheAccountBeforeAllAccounts() throws Exception {
		// brand rule for all accounts: + 10 %; for this account on the product type: + 1.00;
		// a fixed price of 30.00 on one sku for this account
		new WholesaleAccountPricing(null, -1, WholesaleAccountPricing.INDICATOR_TYPE_BRAND, brand.getId(), 2, 0.10).updateOrInsert(db);
		// An adjustment of 1.00 on the product type, for this account only.
		new WholesaleAccountPricing(null, account.getId(), WholesaleAccountPricing.INDICATOR_TYPE_PRODUCT_TYPE, productType.getId(), 1, 1.0)
				.updateOrInsert(db);
		// A fixed 30.00 on the other item's master sku, for this account only.
		new WholesaleAccountPricing(null, account.getId(), WholesaleAccountPricing.INDICATOR_TYPE_ITEM_SKU, master(other).getId(), 0, 30.0)
				.updateOrInsert(db);
		WholesaleAccountPricingFactory.reload(db);

		// the sku's fixed price wins over the brand rule
		OrderDetails fixed = line(master(other), 2, null);
		// The fixed price replaces the 24.00 cost: the adjustment is 30.00 − 24.00 = 6.00, and 2
		// cases come to 60.00.
		assertEquals(30.0, fixed.getCostAdjusted(), 0.001);
		assertEquals(6.0, fixed.getAdjustDollars(), 0.001);
		assertEquals(60.0, fixed.getTotalAmount(), 0.001);
		// the brand level comes before the product type level, even for all accounts
		assertEquals(52.80, line(master(item), 1, null).getCostAdjusted(), 0.001);
		// an account with no rule of its own gets the all-accounts rule, a sku with none nothing
		WholesaleAccount walkIn = new WholesaleAccount();
		walkIn.setName("Walk In");
		walkIn.updateOrInsert(db);
		// Account id -1 is the all-accounts id, so the walk-in account falls back to an
		// all-accounts brand rule.
		assertEquals(-1, (int) WholesaleAccountPricingFactory.getPricing(db, walkIn, master(other)).getWholesaleAccountId());
		// The sku of item id -1 matches no rule at any level, so no pricing is returned.
		assertNull(WholesaleAccountPricingFactory.getPricing(db, walkIn, db.itemGetFromId(-1).getMasterSku()));
		// once the brand rules are deleted (DialogWholesaleAccountPricing removes, then reloads on
		// close), the account's product type rule applies
		for (WholesaleAccountPricing wap : db.wholesaleAccountPricingGetAll(null, true, null).values()) {
			if (wap.getIndicatorType() == WholesaleAccountPricing.INDICATOR_TYPE_BRAND) {
				wap.delete(db);
			}
		}
		WholesaleAccountPricingFactory.reload(db);
		// With the brand rules gone, 48.00 plus the account's 1.00 gives 49.00.
		assertEquals(49.0, line(master(item), 1, null).getCostAdjusted(), 0.001);
	}

	@Test
	void anAccountRefusedByTheEditorIsNotListed() throws Exception {
		// Wholesale Accounts > "+": Save with no name is refused, then the editor's window is
		// closed without its Cancel
		DialogWholesaleAccountManagement[] accounts = new DialogWholesaleAccountManagement[1];
		// Built on the event thread; the array carries the dialog out of the lambda.
		ScreenAnswers.onEventThread(() -> accounts[0] = new DialogWholesaleAccountManagement(user, null, false, true));
		HBTable table = Screens.field(accounts[0], "table");
		// The row count before the attempt, compared again at the end.
		int rows = table.getRowCount();
		HBButton add = Screens.field(accounts[0], "btnAdd");
		ModuleTestStore.stopClosingModalDialogs();
		List<String> shown;
		try {
			// Clicking + opens the editor. The answer presses Save with no name entered, then
			// disposes the editor directly, so Cancel never runs. whenShown returns the messages
			// shown meanwhile.
			shown = ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(add::doClick), DialogWholesaleAccountEditor.class, d -> {
				try {
					((HBButton) Screens.field(d, "btnSave")).doClick();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				d.dispose();
			});
		} finally {
			// The management dialog is disposed in finally, so it closes even when the answer
			// fails.
			ScreenAnswers.onEventThread(() -> accounts[0].dispose());
			ModuleTestStore.startClosingModalDialogs();
		}
		assertEquals(List.of("<html>Wholesale Account must have a name.</html>"), shown);
		// The refused save added no row.
		assertEquals(rows, table.getRowCount());
	}

	@Test
	void aSubAccountWhoseParentIsInactiveOpensInTheEditor() throws Exception {
		// a chain that closed (inactive) and one still open; the sub account stays under the closed one
		WholesaleAccount closed = new WholesaleAccount();
		closed.setName("Closed Chain");
		closed.setActive(false);
		closed.setAccountType(WholesaleAccount.ACCOUNT_TYPE_PARENT);
		closed.updateOrInsert(db);
		WholesaleAccount open = new WholesaleAccount();
		open.setName("Open Chain");
		open.setActive(true);
		open.setAccountType(WholesaleAccount.ACCOUNT_TYPE_PARENT);
		open.updateOrInsert(db);
		WholesaleAccount branch = new WholesaleAccount();
		branch.setName("Chain Branch");
		branch.setActive(true);
		branch.setAccountType(WholesaleAccount.ACCOUNT_TYPE_SUB);
		// The branch is placed under the inactive chain.
		branch.setParentId(closed.getId());
		branch.updateOrInsert(db);

		// the editor opens with no parent chosen, so a save asks for one rather than moving it
		DialogWholesaleAccountEditor[] editor = new DialogWholesaleAccountEditor[1];
		// Opened on the sub account as reloaded from the database.
		ScreenAnswers.onEventThread(() -> editor[0] = new DialogWholesaleAccountEditor(user, db.getWholesaleAccount(branch.getId()), true));
		JComboBox<?> parents = Screens.field(editor[0], "cboParentAccounts");
		// Index -1: the parent box starts with nothing selected.
		assertEquals(-1, parents.getSelectedIndex());
		ScreenAnswers.onEventThread(() -> editor[0].dispose());
	}

	@Test
	void theInvoiceViewerOpensOnTheTotalsOfAllAccounts() throws Exception {
		DialogWholesaleInventoryInvoiceViewer[] viewer = new DialogWholesaleInventoryInvoiceViewer[1];
		ScreenAnswers.onEventThread(() -> viewer[0] = new DialogWholesaleInventoryInvoiceViewer(user));
		// Opened with no account chosen, the viewer shows the all-companies totals and hides the
		// View Account button.
		assertTrue(((JLabel) Screens.field(viewer[0], "lblAllCompaniesTotals")).isVisible());
		assertFalse(((HBButton) Screens.field(viewer[0], "btnViewaccount")).isVisible());
		ScreenAnswers.onEventThread(() -> viewer[0].dispose());
	}

	@Test
	void aMarkupOnALineShowsInTheInvoiceTotal() throws Exception {
		WholesaleInvoice wi = new WholesaleInvoice(user.getId());
		wi.setWholesaleAccountId(account.getId());
		wi.setOrderedDate(new DateTime());
		wi.setStatus(PurchaseOrder.STATUS_INVOICE_DRAFT);
		// The other item is priced by whatever rules exist when this test runs, which depends on
		// tests already run. For that reason the checks compare totals rather than a fixed amount.
		OrderDetails od = line(master(other), 1, null);
		wi.setTotal(od.getTotalAmount());
		wi.updateOrInsert(db);
		od.setParentId(wi.getId());
		od.updateOrInsert(db);

		// the editor's Apply Discount/Markup on the line: 20 % up; the total Save reads follows it
		DialogWholesaleInvoiceEditor[] editor = new DialogWholesaleInvoiceEditor[1];
		// answerAll answers any prompt the editor shows while it opens.
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> editor[0] = new DialogWholesaleInvoiceEditor(user, db.getInvoice(wi.getId()))));
		HBTable details = Screens.field(editor[0], "tableDetails");
		// Row 0, the only line, is selected before the markup is applied.
		ScreenAnswers.onEventThread(() -> details.setRowSelectionInterval(0, 0));
		// adjustMarkup is private, so it is called by reflection, on the event thread as a button
		// would call it.
		Method markup = DialogWholesaleInvoiceEditor.class.getDeclaredMethod("adjustMarkup");
		markup.setAccessible(true);
		ModuleTestStore.stopClosingModalDialogs();
		try {
			ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> {
				try {
					markup.invoke(editor[0]);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}), DialogDiscount.class, d -> {
				try {
					((JTextField) Screens.field(d, "txtDiscountAmount")).setText("20");
					((HBButton) Screens.field(d, "okButton")).doClick();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
		double lineTotal = ((OrderDetails) details.getObjects().get(0)).getTotalAmount();
		// The table's line total must differ from the total the line was saved with.
		assertTrue(lineTotal != od.getTotalAmount(), String.valueOf(lineTotal));
		// The total label must show the new line total in the store's currency format, so the
		// markup has reached the invoice total.
		assertEquals(Constants.CURRENCY.format(lineTotal), ((JLabel) Screens.field(editor[0], "lblTotal")).getText());
		ScreenAnswers.onEventThread(() -> editor[0].dispose());
	}
}
