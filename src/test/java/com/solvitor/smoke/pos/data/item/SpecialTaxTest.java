package com.solvitor.smoke.pos.data.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Special taxes as the special tax setup saves them, and what a price of a sku then holds.
 */
public class SpecialTaxTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("specialtax");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aFlatTaxIsCappedPerItemNotPerSku() throws Exception {
		// 0.50 a cigar on the retail, capped at 1.00, as DialogSpecialTax saves it
		new SpecialTax(null, "Cigar Tax", 1, 2, 0.50, 1, null, null, 1.00, new HashSet<>(), null, null, true, "").updateOrInsert(ReportSales.db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(4, null);
		HBItem box = HBItem.createAndSave(ReportSales.db, ReportSales.clerk.getId(), ReportSales.productType, ReportSales.brand.getId(), "Corona", 4, 8.0, null,
				markups, new LinkedHashMap<>(), new LinkedHashMap<>(), false, 0);
		ItemSku sku = ReportSales.db.itemGetFromId(box.getId()).getMasterSku();
		// The pricing is built from the saved sku, so it reflects the special tax as stored.
		PricingItemSku pis = ItemSku.getItemSkuPricing(ReportSales.db, sku);
		// a box of 4 pays 4 x 0.50: the cap is not reached by any one cigar
		assertEquals(1, pis.getSpecialTaxes().size());
		// 4 cigars x 0.50 = 2.00, which is over the 1.00 cap; a cap on the whole sku would have
		// given 1.00.
		assertEquals(2.00, pis.getSpecialTaxes().get(0).getAmount(), 0.001);
	}
}
