package com.solvitor.hellasbae.systemmanager.data.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.store.Store;

import org.junit.jupiter.api.Test;

/**
 * The Pennsylvania and Philadelphia sales tax the maker adds to what it bills a store
 * (SmokeUtils.applySalesTaxPA / applySalesTaxPhiladelphia deciding, InvoiceItem and HBLineItem
 * pricing the line).
 */
public class InvoiceItemTest {

	/**
	 * Only the city and state vary between these stores.
	 */
	private static Store store(String city, String state) {
		return new Store(1, "Shop", null, "1 Main St", city, state, null, null, null, null, null, null, null, null, null, null, null, null, 0,
				false, null, 0, null, 0, true, "S", null);
	}

	@Test
	void pennsylvaniaAndPhiladelphiaTaxOnABilledLine() throws Exception {
		// A trailing space and a lower-case "pa" still count as Philadelphia, Pennsylvania.
		Store philadelphia = store("Philadelphia ", "pa");
		Store pittsburgh = store("Pittsburgh", "PA");
		// A Philadelphia in another state gets neither tax.
		Store camden = store("Philadelphia", "NJ");
		assertTrue(SmokeUtils.applySalesTaxPA(philadelphia) && SmokeUtils.applySalesTaxPhiladelphia(philadelphia));
		assertTrue(SmokeUtils.applySalesTaxPA(pittsburgh));
		assertFalse(SmokeUtils.applySalesTaxPhiladelphia(pittsburgh));
		assertFalse(SmokeUtils.applySalesTaxPA(camden) || SmokeUtils.applySalesTaxPhiladelphia(camden));
		// a store without its state set is not billed until it is
		assertThrows(ExceptionSmokeBasic.class, () -> SmokeUtils.applySalesTaxPA(store("Philadelphia", null)));

		// 3 x 10.00 less 15 % = 25.50 before tax; PA 6 % = 1.53, Philadelphia 2 % = 0.51
		InvoiceItem labels = new InvoiceItem(7, "LABELS", "roll", 4.0, 10.0, "Label rolls", true, true, null);
		// This overload takes the discount rate itself (0.15) instead of a store id.
		HBLineItem line = InvoiceItem.createInvoiceLineItem("hbInvoiceLineItem", labels, 3, 0.15, SmokeUtils.applySalesTaxPA(philadelphia),
				SmokeUtils.applySalesTaxPhiladelphia(philadelphia));
		assertEquals(4.5, line.getDiscountAmount(), 0.001);
		assertEquals(25.5, line.getTotalPreTax(), 0.001);
		assertEquals(1.53, line.getSalesTaxPA(), 0.001);
		assertEquals(0.51, line.getSalesTaxPhiladelphia(), 0.001);
		assertEquals(27.54, line.getTotal(), 0.001);

		// repriced for a Pittsburgh store: PA tax only
		line.setPricePerUnit(12.0, SmokeUtils.applySalesTaxPA(pittsburgh), SmokeUtils.applySalesTaxPhiladelphia(pittsburgh));
		assertEquals(31.5, line.getTotalPreTax(), 0.001);
		assertEquals(1.89, line.getSalesTaxPA(), 0.001);
		assertEquals(0.0, line.getSalesTaxPhiladelphia(), 0.001);
		assertEquals(33.39, line.getTotal(), 0.001);
	}
}
