/*
 * Each test works against one register opened on fresh databases, with a Cigars type and three
 * cigars priced 10, 8 and 6. Before each test, newSale clears the register and sets a customer of
 * 30. A test scans barcodes and queues a scripted payment, then adds the payment. It reads the
 * saved line items and sale total back with SQL. Promotions a test adds are removed again, so
 * later tests on the shared items see no discount from them.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.Discount;
import com.solvitor.smoke.pos.gui.dialogs.transaction.discount.DialogPromotions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Promotions at the register (MainFunctionsTS.applyDiscounts, run after every item scanned): a
 * buy X get X by brand added through the promotions screen, a cigar special on a set of cigars,
 * and the automatic discount on boxes (master skus) of a product type.
 */
public class PromotionsTest {

	private static ProductType cigars;
	private static HBItem robusto;
	private static HBItem corona;
	private static HBItem petit;

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("promotions");
		// Each cigar costs half its retail price and starts with 20 on hand (see the cigar helper
		// below).
		cigars = productType("Cigars");
		robusto = cigar("Robusto", cigars, 10.0, 11111111116L);
		corona = cigar("Corona", cigars, 8.0, 22222222222L);
		petit = cigar("Petit", cigars, 6.0, 33333333338L);
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@BeforeEach
	void clearRegister() throws Exception {
		newSale();
	}

	@Test
	void buyTwoGetOneHalfOffByBrandFromThePromotionsScreen() throws Exception {
		DialogPromotions[] screen = new DialogPromotions[1];
		run(() -> screen[0] = new DialogPromotions(cashier));
		// Answers are queued before the action that opens the dialogs, because run waits for the
		// action to end while the clerk thread answers the modal dialogs; queued answers are
		// matched in order by class name or text.
		answer("DialogChooseDiscountType", w -> click(w, "Buy X Get X by Brand"));
		answer("DialogDiscountsBrandBuyXGetX", w -> {
			type(w, "txtName", "Two and a half");
			type(w, "txtToPurchase", "2");
			type(w, "txtToDiscount", "1");
			type(w, "txtDiscountPercentage", "50");
			((DefaultTableModel) ((JTable) field(w, "table1")).getModel()).addRow(new Vector<Object>(List.of(brand.getId(), brand.getName())));
			((JCheckBox) field(w, "chckbxIsActive")).setSelected(true);
			click(w, "OK");
		});
		run(() -> call(screen[0], "promotionAdd"));
		// On failure, the message lists the dialogs the clerk closed without a scripted answer.
		assertEquals(List.of("BRAND_BUYXGETX", 2.0, 1.0, 50.0), row("select type, value1, value2, value3 from systemdiscount"), seen.toString());

		// three of the brand: the cheapest is half off
		scan(11111111116L);
		scan(22222222222L);
		scan(33333333338L);
		pay("CASH", "$20", "$5");
		run(() -> mf.addPayment());
		int id = lastSale();
		assertEquals(List.of(0.5, 3.0), row("select discountPercentage, total from transactionlineitem where itemId = " + petit.getId() + " and pId = " + id));
		assertEquals(21.0, number("select total from transaction where id = " + id));

		// removed again through the screen
		answer("Remove?", w -> click(w, "Yes"));
		run(() -> {
			((JTable) field(screen[0], "table")).setRowSelectionInterval(0, 0);
			call(screen[0], "promotionRemove");
		});
		assertEquals(0.0, number("select count(*) from systemdiscount"));
	}

	@Test
	void cigarSpecialBuyTwoGetTheThirdFree() throws Exception {
		// saved as its editor saves it: every day, all day, buy 2 of the set and the cheapest next one is free
		Discount special = new Discount(null, "Third one free", Discount.DISCOUNT_TYPE_BUY_SPECIFIC_CIGARS_X_GET_SAME_SPECIFIC_CIGARS_X,
				new DateTime().minusDays(1), new DateTime().plusDays(30), null, null, null, 2, 1, 100, true);
		// All three cigars go into the special's item list, so any two of them qualify.
		for (HBItem cigar : new HBItem[] { robusto, corona, petit }) {
			special.addToItemList(1, cigar.getId());
		}
		db.saveDiscount(special);
		try {
			scan(11111111116L);
			scan(22222222222L);
			double[] due = new double[1];
			// A one-element array carries the total out of the event-thread lambda.
			run(() -> due[0] = mf.updateTotal(false).getTotal());
			assertEquals(18.0, due[0], "two cigars earn nothing yet");
			// With the third cigar, the cheapest (6) becomes free: 10 + 8 + 0 = 18.
			scan(33333333338L);
			pay("CASH", "$20");
			run(() -> mf.addPayment());
			int id = lastSale();
			assertEquals(List.of(1.0, 0.0), row("select discountPercentage, total from transactionlineitem where itemId = " + petit.getId() + " and pId = " + id));
			assertEquals(18.0, number("select total from transaction where id = " + id));
		} finally {
			// Deleted even if an assertion fails, so no other test sells these cigars under the
			// special.
			db.discountDelete(special.getId());
		}
	}

	@Test
	void boxesOfTheTypeGetTheAutomaticDiscount() throws Exception {
		// 10 % off boxes of at least 10 cigars, as the product type screen sets it
		ProductType boxed = productType("Boxed Cigars");
		// A rate of 0.10 with a minimum of 10 items per sku; the 20-cigar box qualifies.
		boxed.setAutoDiscountOnMasterSku(0.10);
		boxed.setAutoDiscountMasterSkuItemsPerSkuMinimum(10);
		boxed.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<Integer, Double>();
		// The keys pair pack sizes with barcodes: 44444444444 scans the box of 20, 55555555555
		// scans a single cigar.
		markups.put(20, null);
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<Integer, Long>();
		barcodes.put(20, 44444444444L);
		barcodes.put(1, 55555555555L);
		HBItem churchill = HBItem.createAndSave(db, cashier.getId(), boxed, brand.getId(), "Churchill", 20, 60.0, 120.0, markups, barcodes,
				new LinkedHashMap<Integer, String>(), true, 40);

		scan(44444444444L);
		scan(55555555555L);
		pay("CASH", "$100", "$100");
		run(() -> mf.addPayment());
		int id = lastSale();
		// the box is discounted, the single cigar of the same item is not
		assertEquals(List.of(20, 0.1, 108.0), row("select quantity, discountPercentage, total from transactionlineitem where itemId = " + churchill.getId()
				+ " and pId = " + id + " order by id"), seen.toString());
		assertEquals(0.0, number("select discountPercentage from transactionlineitem where quantity = 1 and itemId = " + churchill.getId() + " and pId = " + id));
	}

	private static ProductType productType(String name) {
		ProductType pt = new ProductType();
		pt.setActive(true);
		pt.setName(name);
		pt.setMarkupToMSRP(0.5);
		pt.setMarkupToRetail(1.0);
		pt.setMaxDiscount(1.0);
		pt.setReturnable(true);
		pt.updateOrInsert(db);
		return pt;
	}

	private static HBItem cigar(String name, ProductType pt, double retail, long barcode) throws Exception {
		return item(name, pt, retail / 2, retail, barcode, 20);
	}
}
