package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;

/**
 * Test setup for the report tests: a fresh store with its station and a clerk, saved the way the
 * setup screens save them, a brand, a product type and items made the way the item creator makes
 * them, and sales saved the way MainFunctionsTS.processRegularTransaction saves them.
 */
public final class ReportSales {

	/**
	 * CASH makes sale use PaymentCash. Any other number is saved as a PaymentOther of that type.
	 */
	public static final int CASH = 1;
	public static final int CREDIT = 2;
	public static final int GIFT_CARD = 5;

	/**
	 * Shared by the test class that called setUp. setUp must run before any other method here.
	 */
	public static DatabaseAccessLocal db;
	public static Store store;
	public static Station station;
	public static HBUser clerk;
	public static Brand brand;
	public static ProductType productType;

	/**
	 * Post-incremented in item, so every item gets a barcode of its own.
	 */
	private static long barcode = 12345678900L;

	private ReportSales() {
	}

	/** Fresh databases with a store, its station (this computer) and a clerk. */
	public static void setUp(String name) throws Exception {
		TestDatabases.create(name);
		db = SmokeUtils.getDB();
		// work offline: no test reaches the internet
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		// Reset after the store is saved so that SmokeUtils.getStore, which the station below
		// uses, returns the new store.
		SmokeUtils.resetStore();
		// Named after this computer so SmokeUtils.getStation finds it. The path is the working
		// directory with a trailing separator.
		station = new Station(null, Utils.getComputerName(), SmokeUtils.getStore(), "Register", 2, "Front", true, null, new java.io.File("").getAbsolutePath() + java.io.File.separator, 0, 0, null, null,
				null, null, null, null);
		station.updateOrInsert(db);
		SmokeUtils.resetStation();
		clerk = user("E1", "Pat");
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		productType = productType("Cigars");
	}

	public static HBUser user(String empId, String firstName) {
		// The string is "1", then the digits of empId, then "234": "E1" gives "11234".
		HBUser u = new HBUser(null, SmokeUtils.getStoreId(), empId, firstName, "Clerk", null, 0L, null, 0, 10, "1" + empId.replaceAll("\\D", "") + "234", false, "Hourly", 10, null, null,
				false, false, false, false, true, true, 0, 100, null, null, null, false, false, null);
		u.updateOrInsert(db);
		return u;
	}

	/** An item sold singly at the retail given, bought at the cost given. */
	public static ItemSku item(String name, double cost, double retail) throws Exception {
		return item(productType, name, cost, retail);
	}

	public static ItemSku item(ProductType type, String name, double cost, double retail) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		// Pack size 1 only, so the item is sold singly.
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(1, barcode++);
		HBItem item = HBItem.createAndSave(db, clerk.getId(), type, brand.getId(), name, 1, cost, retail, markups, barcodes, new LinkedHashMap<>(),
				false, 100);
		// Read back so the master sku carries the ids it was saved with.
		return db.itemGetFromId(item.getId()).getMasterSku();
	}

	/** The business day a transaction was saved under (its date column). */
	public static String dateOf(Transaction t) throws Exception {
		// Reads the saved column directly, not through Transaction, to see what was actually
		// written.
		try (java.sql.Connection c = TestDatabases.root(TestDatabases.localSchema);
				java.sql.PreparedStatement ps = c.prepareStatement("select date from transaction where id = ?")) {
			ps.setInt(1, t.getId());
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getString(1);
			}
		}
	}

	/** A product type saved the way the product type screen saves it. */
	public static ProductType productType(String name) {
		ProductType type = new ProductType();
		type.setActive(true);
		type.setName(name);
		type.setMarkupToMSRP(0.0);
		type.setMarkupToRetail(0.0);
		type.updateOrInsert(db);
		return type;
	}

	/** One sale at the moment given, one unit of each sku, paid in full with one payment. */
	public static Transaction sale(DateTime at, HBUser user, int paymentType, ItemSku... skus) {
		return sale(at, user, paymentType, false, skus);
	}

	public static Transaction sale(DateTime at, HBUser user, int paymentType, boolean taxExempt, ItemSku... skus) {
		TransactionNumbers tn = new TransactionNumbers(taxExempt);
		for (ItemSku sku : skus) {
			tn.addTransactionItem(TransactionItem.createTransactionItem(sku, user.getId(), taxExempt, null));
		}
		// The business day comes from SmokeUtils.getDayForReporting, the same as the register
		// uses, and the amount tendered equals the total.
		Transaction trans = new Transaction(null, at, SmokeUtils.getDayForReporting(at), 0, tn.getDiscount(), tn.getCost(), tn.getProfit(),
				tn.getSubTotal(), tn.getSalesTax(), tn.getRoundUpAmount(), tn.getTotal(), null, user.getId(), 0.0, tn.getTotal(), null, null, null,
				null, SmokeUtils.getStoreId(), SmokeUtils.getStation().getId(), true, true);
		trans.updateOrInsert(db);
		for (TransactionItem ti : tn.getTransactionItems()) {
			// Line items need the transaction's id, so they are written only after the transaction
			// is saved.
			ti.setParentId(trans.getId(), trans.getTimestamp());
			db.transactionLineItemInsert(0, ti, null);
		}
		Payment payment = paymentType == CASH ? new PaymentCash(null, trans.getId(), user.getId(), tn.getTotal())
				: new PaymentOther(null, trans.getId(), user.getId(), paymentType, tn.getTotal(), at, null, null);
		payment.updateOrInsert(db);
		if (payment instanceof PaymentOther) {
			// A PaymentOther also needs its own row, written after the payment has an id.
			db.insertPaymentOther(payment.getId(), (PaymentOther) payment);
		}
		return trans;
	}
}
