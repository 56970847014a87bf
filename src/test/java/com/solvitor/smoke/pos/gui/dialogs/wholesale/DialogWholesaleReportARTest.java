package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The accounts receivable report: each active wholesale account with what it owes (opening
 * balance, invoices, less payments and the orders the store bought from it as trades) and its
 * invoiced totals by month, quarter and year with their averages since the first invoice.
 */
public class DialogWholesaleReportARTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("wholesalear");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * The invoice is ordered and invoiced on the same date, so the date passed alone decides its
	 * month, quarter and year columns.
	 */
	private static void invoice(WholesaleAccount account, DateTime invoiced, String status, double total) {
		WholesaleInvoice wi = new WholesaleInvoice(user.getId());
		wi.setWholesaleAccountId(account.getId());
		wi.setOrderedDate(invoiced);
		wi.setInvoicedDate(invoiced);
		wi.setStatus(status);
		wi.setTotal(total);
		wi.updateOrInsert(db);
	}

	/**
	 * The report's money cells hold HBCurrency, so this cast only suits those columns; column 4
	 * holds a plain Double.
	 */
	private static double value(Object currency) {
		return ((HBCurrency) currency).getValue();
	}

	@Test
	void balancesAndInvoicedTotalsOfTheActiveAccounts() throws Exception {
		// the account also sells to the store: the store's orders from it are traded against it
		Company supplier = new Company();
		supplier.setName("Corner Shop Supply");
		supplier.setActive(true);
		supplier.updateOrInsert(db);
		WholesaleAccount account = new WholesaleAccount();
		account.setName("Corner Shop");
		account.setActive(true);
		// The 20.00 opening balance is part of the owed figure asserted below.
		account.setInitialBalance(20.0);
		// This links the supplier to the account, so the store's received order from it is counted
		// as traded against what the account owes.
		account.setCompanyIdUsedForPurchaseOrders(supplier.getId());
		account.updateOrInsert(db);
		WholesaleAccount closed = new WholesaleAccount();
		closed.setName("Closed Shop");
		closed.setActive(false);
		closed.updateOrInsert(db);
		// The inactive account's 75.00 invoice must stay out of the report, which keeps the row
		// count at 2.
		invoice(closed, new DateTime(), PurchaseOrder.STATUS_INVOICE_INVOICED, 75.0);
		// an active account that has no invoice yet
		WholesaleAccount idle = new WholesaleAccount();
		idle.setName("Idle Shop");
		idle.setActive(true);
		idle.updateOrInsert(db);

		invoice(account, new DateTime(), PurchaseOrder.STATUS_INVOICE_INVOICED, 100.0);
		// A paid invoice from a year ago still counts in the 150.00 invoiced, in last year and in
		// the averages.
		invoice(account, new DateTime().minusYears(1), PurchaseOrder.STATUS_INVOICE_PAID, 50.0);
		// The amount is given as -30.00, and the owed figure below takes 30.00 off.
		new WholesalePayment(null, account.getId(), new DateTime(), null, null, null, 1, -30.0, "Check 12").updateOrInsert(db);
		// a box of 48.00 bought from the account and received
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		HBItem item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), false, 0);
		PurchaseOrder po = new PurchaseOrder();
		po.setVendorCompanyWholesaleAccount(supplier);
		// The order is marked received, with its date and receiver, so that its 48.00 total counts
		// as traded.
		po.setStatus(PurchaseOrder.STATUS_ORDER_RECEIVED);
		po.setDateOrderReceived(new DateTime());
		po.setOrderReceivedBy(user.getId());
		po.setTotal(48.0);
		po.updateOrInsert(db);
		OrderDetails od = OrderDetails.create(0, 1, db.itemGetFromId(item.getId()).getMasterSku(), "$", 0.0, null, "", po.getId(), db);
		od.setCompanyId(supplier.getId());
		od.updateOrInsert(db);

		// The cells are copied out on the event thread and asserted afterwards, so they are handed
		// back through these outer containers.
		Vector<Object> row = new Vector<Object>();
		Vector<Object> idleRow = new Vector<Object>();
		int[] rows = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogWholesaleReportAR report = new DialogWholesaleReportAR(user);
				HBTable table = Screens.field(report, "table");
				rows[0] = table.getRowCount();
				// getV gives the row's cells in the report's column order, and the indexes used
				// below follow that order.
				row.addAll(table.getObjectWithId(account.getId()).getV(WholesaleAccount.MDI_WHOLESALE_REPORT_ACCOUNT_AR));
				idleRow.addAll(table.getObjectWithId(idle.getId()).getV(WholesaleAccount.MDI_WHOLESALE_REPORT_ACCOUNT_AR));
				report.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// only the active accounts
		assertEquals(2, rows[0]);
		assertEquals("Corner Shop", row.get(1).toString());
		// the account with no invoice owes nothing and averages no items per invoice
		assertEquals(0.0, value(idleRow.get(3)), 0.001);
		// This column is a Double and not a currency: an account with no invoice averages 0 items
		// per invoice, not a division by zero.
		assertEquals(0.0, (Double) idleRow.get(4), 0.001);
		// owed: 20.00 opening + 150.00 invoiced - 30.00 paid - 48.00 traded = 92.00 (shown as a
		// credit to the store, negative)
		assertEquals(-92.0, value(row.get(3)), 0.001);
		// last month, this month, average month (150.00 over the 12 months since the first invoice)
		assertEquals(0.0, value(row.get(5)), 0.001);
		// Only the 100.00 invoice falls in this month; the 50.00 one is a year old, so last month
		// is 0.
		assertEquals(100.0, value(row.get(6)), 0.001);
		// 150.00 / 12 months = 12.50.
		assertEquals(12.5, value(row.get(7)), 0.001);
		// average quarter (4 quarters), last year, this year, average year
		assertEquals(37.5, value(row.get(10)), 0.001);
		assertEquals(50.0, value(row.get(11)), 0.001);
		assertEquals(100.0, value(row.get(12)), 0.001);
		// 150.00 over the one year since the first invoice.
		assertEquals(150.0, value(row.get(13)), 0.001);
	}

	@Test
	void anAccountTheEditorDidNotSaveIsNotListed() throws Exception {
		// "+": the editor's window is closed (by the test's closer of modal dialogs) without a save
		DialogWholesaleReportAR[] report = new DialogWholesaleReportAR[1];
		ScreenAnswers.onEventThread(() -> report[0] = new DialogWholesaleReportAR(user));
		HBTable table = Screens.field(report[0], "table");
		// The count is taken before the click, so the check only asks that nothing was added.
		int rows = table.getRowCount();
		HBButton add = Screens.field(report[0], "btnAdd");
		ScreenAnswers.onEventThread(add::doClick);
		assertEquals(rows, table.getRowCount());
		ScreenAnswers.onEventThread(() -> report[0].dispose());
	}
}
