/*
 * Checks how taxes, discounts and rounding turn sold items into a sale's numbers, against one
 * database built once for the class with a store, a brand, two product types and three items. Each
 * test saves the taxes it needs through the tax helper before it builds the sold items, and reads
 * each tax's amount through the per-tax map of a TransactionItem. The after-each step deletes
 * every tax and reloads the tax cache, so no test sees another's taxes. TransactionNumbers then
 * sums the items into subtotal, discount, tax and total.
 */
package com.solvitor.smoke.pos.data.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sales tax and discount rules a sale's numbers rest on (SalesTax.getTaxItem through
 * TransactionNumbers and TransactionItem), with the taxes a Philadelphia tobacco shop keeps:
 * Pennsylvania's 6 %, Philadelphia's 2 % and a tax on the wholesale cost of cigars.
 */
public class TransactionNumbersTest {

	/**
	 * Shared by the static helpers and the tests; set once in setUp.
	 */
	private static DatabaseAccessLocal db;
	/**
	 * Accessories is the type the restricted taxes name, so those taxes skip the lighter and the
	 * pipe and still reach the cigar.
	 */
	private static ProductType accessories;
	private static ProductType cigars;
	private static HBItem lighter;
	private static HBItem cigar;
	private static HBItem pipe;

	@BeforeAll
	static void setUp() throws Exception {
		// Creates the database for this class; tearDown drops it after the last test.
		TestDatabases.create("taxrules");
		db = SmokeUtils.getDB();
		new Store("Test Shop", "TS", 0, null, null).updateOrInsert(db);
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		accessories = productType("Accessories");
		cigars = productType("Cigars");
		// Arguments are cost then retail: cigar 2.50 cost and 6.00 retail; the pipe's 3.33 retail
		// gives taxes below a whole cent, for the rounding check.
		lighter = item(brand, accessories, "Lighter", 2.0, 4.0);
		cigar = item(brand, cigars, "Robusto", 2.5, 6.0);
		pipe = item(brand, accessories, "Pipe", 1.0, 3.33);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@AfterEach
	void removeTaxes() {
		// Without the delete and reload, taxes from an earlier test would still be charged and
		// change every expected amount.
		db.executeUpdateOrDelete("delete from salestax");
		SMoKEMetaData.reloadTaxes();
	}

	private static ProductType productType(String name) {
		ProductType pt = new ProductType();
		pt.setActive(true);
		pt.setName(name);
		pt.setMarkupToMSRP(0.5);
		pt.setMarkupToRetail(0.0);
		// A maximum discount of 0.5 is above both discounts the tests give, 25 % and 12.5 %.
		pt.setMaxDiscount(0.5);
		pt.updateOrInsert(db);
		return pt;
	}

	private static HBItem item(Brand brand, ProductType pt, String name, double cost, double retail) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<Integer, Double>();
		markups.put(1, null);
		return HBItem.createAndSave(db, -1, pt, brand.getId(), name, 1, cost, retail, markups, new LinkedHashMap<Integer, Long>(),
				new LinkedHashMap<Integer, String>(), false, 10);
	}

	/** A tax as the tax rules screen saves it. */
	private static SalesTax tax(String name, int type, double amount, int applyTo, int order, ProductType restricted, SalesTax compoundOn,
			DateTime end) {
		// Each set holds at most one id here, and stays empty when the argument is null.
		LinkedHashSet<Integer> restrictedTypes = new LinkedHashSet<Integer>();
		if (restricted != null) {
			restrictedTypes.add(restricted.getId());
		}
		LinkedHashSet<Integer> compound = new LinkedHashSet<Integer>();
		if (compoundOn != null) {
			compound.add(compoundOn.getId());
		}
		SalesTax st = new SalesTax(null, amount, type, name, name, 1, restrictedTypes, applyTo, true, null, end, true, null, compound, order, true);
		st.updateOrInsert(db);
		return st;
	}

	private static TransactionItem sold(HBItem item, int quantity, boolean taxExempt) throws Exception {
		// The item is read back by id before its transaction sku is taken; the quantity is set
		// afterwards, and the tax amounts then cover the whole quantity, as 2 cigars x 6.00 x 6 %
		// = 0.72 shows.
		TransactionItem ti = TransactionItem.createTransactionItem(db.itemGetFromId(item.getId()).getTransactionSku(true), 1, taxExempt, null);
		ti.setItemSkuQuantity(quantity);
		return ti;
	}

	private static double tax(TransactionItem ti, SalesTax st) {
		// The map is keyed by tax id; a tax missing from it gives null and a NullPointerException
		// here, so the expired tax is checked with containsKey instead.
		return ti.getSalesTax(null).get(st.getId()).getTaxAmount();
	}

	@Test
	void philadelphiaTaxesOnRetailAndOnTheWholesaleCostOfCigars() throws Exception {
		SalesTax pa = tax("PA Sales Tax", SalesTax.TYPE_PERCENTAGE, 0.06, SalesTax.APPLY_TO_TYPE_RETAIL, 1, null, null, null);
		SalesTax phl = tax("Philadelphia Sales Tax", SalesTax.TYPE_PERCENTAGE, 0.02, SalesTax.APPLY_TO_TYPE_RETAIL, 2, null, null, null);
		SalesTax otp = tax("Other Tobacco Products", SalesTax.TYPE_PERCENTAGE, 0.40, SalesTax.APPLY_TO_TYPE_WHOLESALE, 3, accessories, null, null);

		TransactionItem lighterSold = sold(lighter, 1, false);
		// 4.00 x 6 % = 0.24 and 4.00 x 2 % = 0.08.
		assertEquals(0.24, tax(lighterSold, pa), 0.001);
		assertEquals(0.08, tax(lighterSold, phl), 0.001);
		// accessories don't get the tobacco tax
		assertEquals(0.0, tax(lighterSold, otp), 0.001);
		// The tobacco tax still has an entry for the lighter, but it is marked as not appliable.
		assertFalse(lighterSold.getSalesTax(null).get(otp.getId()).isAppliable());

		// two cigars: 12.00 retail, 5.00 wholesale cost
		TransactionItem cigarsSold = sold(cigar, 2, false);
		assertEquals(0.72, tax(cigarsSold, pa), 0.001);
		assertEquals(0.24, tax(cigarsSold, phl), 0.001);
		// Wholesale base 2 x 2.50 = 5.00, and 5.00 x 40 % = 2.00.
		assertEquals(2.00, tax(cigarsSold, otp), 0.001);

		// tax is rounded up to the next cent: 3.33 x 6 % = 0.1998, x 2 % = 0.0666
		TransactionItem pipeSold = sold(pipe, 1, false);
		assertEquals(0.20, tax(pipeSold, pa), 0.001);
		assertEquals(0.07, tax(pipeSold, phl), 0.001);

		LinkedList<TransactionItem> items = new LinkedList<TransactionItem>(List.of(lighterSold, cigarsSold, pipeSold));
		TransactionNumbers tn = new TransactionNumbers(items, false);
		// Subtotal 4.00 + 12.00 + 3.33 = 19.33; tax 0.32 + 0.96 + 2.00 + 0.27 = 3.55; total 22.88.
		assertEquals(19.33, tn.getSubTotal(), 0.001);
		assertEquals(3.55, tn.getSalesTax(), 0.001);
		assertEquals(22.88, tn.getTotal(), 0.001);

		// a tax exempt sale gets none of them
		TransactionNumbers exempt = new TransactionNumbers(new LinkedList<TransactionItem>(List.of(sold(cigar, 2, true))), true);
		assertEquals(12.0, exempt.getTotal(), 0.001);
		assertEquals(0.0, exempt.getSalesTax(), 0.001);
	}

	@Test
	void compoundedPerItemAndExpiredTaxes() throws Exception {
		SalesTax pa = tax("PA Sales Tax", SalesTax.TYPE_PERCENTAGE, 0.06, SalesTax.APPLY_TO_TYPE_RETAIL, 1, null, null, null);
		// taken on the price plus the PA tax: (4.00 + 0.24) x 2 % = 0.0848
		SalesTax compounded = tax("Compounded", SalesTax.TYPE_PERCENTAGE, 0.02, SalesTax.APPLY_TO_TYPE_RETAIL, 2, null, pa, null);
		// a fixed amount on every item sold, cigars only
		SalesTax perCigar = tax("Per Cigar", SalesTax.TYPE_AMOUNT, 0.10, SalesTax.APPLY_TO_TYPE_RETAIL, 3, accessories, null, null);
		// ended yesterday: no longer charged
		SalesTax ended = tax("Ended", SalesTax.TYPE_PERCENTAGE, 0.5, SalesTax.APPLY_TO_TYPE_RETAIL, 4, null, null, new DateTime().minusDays(1));

		// 0.0848 is rounded up to 0.09.
		assertEquals(0.09, tax(sold(lighter, 1, false), compounded), 0.001);
		TransactionItem cigarsSold = sold(cigar, 3, false);
		// 3 cigars x 0.10 = 0.30.
		assertEquals(0.30, tax(cigarsSold, perCigar), 0.001);
		assertFalse(cigarsSold.getSalesTax(null).containsKey(ended.getId()));
		assertEquals(0.0, tax(sold(lighter, 1, false), perCigar), 0.001);
	}

	@Test
	void discountsAndRoundingOfTheTotal() throws Exception {
		SalesTax pa = tax("PA Sales Tax", SalesTax.TYPE_PERCENTAGE, 0.06, SalesTax.APPLY_TO_TYPE_RETAIL, 1, null, null, null);

		// 25 % off a 4.00 lighter: the tax is on the 3.00 paid
		TransactionItem percent = sold(lighter, 1, false);
		percent.setDiscount("%", 0.25);
		assertEquals(3.0, percent.getTotal(), 0.001);
		assertEquals(0.18, tax(percent, pa), 0.001);
		// 1.50 off two cigars (12.00)
		TransactionItem dollars = sold(cigar, 2, false);
		dollars.setDiscount("$", 1.5);
		assertEquals(10.5, dollars.getTotal(), 0.001);
		// 1.50 / 12.00 = 0.125.
		assertEquals(0.125, dollars.getDiscountPercentage(), 0.0001);

		TransactionNumbers tn = new TransactionNumbers(new LinkedList<TransactionItem>(List.of(percent, dollars)), false);
		assertEquals(13.5, tn.getSubTotal(), 0.001);
		// Discount is 1.00 + 1.50 taken off, shown as -2.5; tax 0.18 + 10.50 x 6 % = 0.81; total
		// 13.50 + 0.81 = 14.31.
		assertEquals(-2.5, tn.getDiscount(), 0.001);
		assertEquals(0.81, tn.getSalesTax(), 0.001);
		assertEquals(14.31, tn.getTotal(), 0.001);

		// with the register set to round sales up to the nickel, 14.31 becomes 14.35
		SMoKEProperties.setValue("transaction_adjustment", 0.05);
		SMoKEMetaData.reload();
		try {
			TransactionNumbers rounded = new TransactionNumbers(new LinkedList<TransactionItem>(List.of(percent, dollars)), false);
			// 14.35 - 14.31 = 0.04.
			assertEquals(0.04, rounded.getRoundUpAmount(), 0.001);
			assertEquals(14.35, rounded.getTotal(), 0.001);
		} finally {
			SMoKEProperties.setValue("transaction_adjustment", 0.0);
			SMoKEMetaData.reload();
		}
	}
}
