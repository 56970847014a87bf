/*
 * Exercises register sales on one store database that every test shares; the register, the cashier
 * and the lighter are set up once before all tests. newSale empties the sale before each test. A
 * typical test scans the lighter and registers answers for the dialogs the step will open. It then
 * runs a MainFunctionsTS action and checks the rows saved in transaction, transactionlineitem,
 * transactionpayment and related tables, plus the on-screen tables and the messages collected in
 * seen. Tests that add sales taxes delete them and reload the tax cache in a finally block, so
 * later tests price the lighter untaxed.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Sales at the register (MainTouchScreen / MainFunctionsTS) on a fresh store: items are scanned
 * in, paid for through the payment dialog, and the sale is saved with its line items and
 * payments, the stock goes down and the receipt is offered.
 */
public class MainFunctionsTSTest {

	/**
	 * The one stock item the sales use; its 4.00 retail and 10 on hand show in the totals and
	 * stock asserted below, and every test scans it by its barcode 12345678905.
	 */
	private static HBItem lighter;

	/**
	 * Runs once for the class, so the database, stock and settings carry from one test to the
	 * next.
	 */
	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("sales");
		lighter = item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	/**
	 * Each test starts from an empty sale, so line-item counts such as 0 or 1 rows are measured
	 * from nothing.
	 */
	@BeforeEach
	void clearRegister() throws Exception {
		newSale();
	}

	/**
	 * A 4.00 sale paid with a 20: 20.00 - 4.00 = 16.00 change, while the stored payment is only
	 * the 4.00 due.
	 */
	@Test
	void cashSaleWithChange() throws Exception {
		scan(12345678905L);
		pay("CASH", "$20");
		run(() -> mf.addPayment());

		int id = lastSale();
		assertEquals(List.of(4.0, 0.0, 4.0, cashier.getId()), row("select subtotal, tax, total, employeeId from transaction where id = " + id));
		assertEquals(List.of(lighter.getId(), 1, 4.0), row("select itemId, quantity, total from transactionlineitem where pId = " + id));
		// the payment is what was due, the rest went back as change
		assertEquals(List.of(1, 4.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + id));
		assertTrue(sawMessage("Change Due to Customer $16.00"), seen.toString());
		// Selling one lighter takes stock from 10 to 9.
		assertEquals(9, db.itemGetFromId(lighter.getId()).getQOH());
		String receipt = lastReceipt();
		assertTrue(receipt.contains("Transaction ID: " + id) && receipt.contains("Lighter"), receipt);
		// After payment the sale table is cleared for the next customer.
		assertEquals(0, frame.tableTransactionItems.getRowCount());
	}

	/**
	 * The payment window opens with the 4.00 due already filled in, so Clear must empty it before
	 * the $5 button sets the amount; 5.00 - 4.00 leaves 1.00 change.
	 */
	@Test
	void amountClearedThenCashTyped() throws Exception {
		scan(12345678905L);
		// the 4.00 filled in is cleared first, then cash and a five
		answer("DialogAddPayment", w -> {
			List<AbstractButton> buttons = new ArrayList<AbstractButton>();
			collect(w, AbstractButton.class, buttons);
			// The button text may hold HTML markup, so tags are stripped before matching the plain
			// label.
			buttons.stream().filter(b -> b.getText().replaceAll("<[^>]*>", "").equals("Clear")).findFirst().get().doClick();
			click(w, "CASH");
			click(w, "$5");
			click(w, "OK");
		});
		run(() -> mf.addPayment());

		assertEquals(List.of(1, 4.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + lastSale()));
		assertTrue(sawMessage("Change Due to Customer $1.00"), seen.toString());
	}

	/**
	 * Two percentage taxes on the 4.00 retail: 6 % gives 0.24 and 2 % gives 0.08, for 0.32 tax and
	 * 4.32 due.
	 */
	@Test
	void splitCashAndCheckOnATaxedSale() throws Exception {
		SalesTax pa = tax("PA Sales Tax", 0.06, 1);
		SalesTax phl = tax("Philadelphia Sales Tax", 0.02, 2);
		try {
			scan(12345678905L);
			// The first payment of 1.00 in cash leaves 4.32 - 1.00 = 3.32, which the second
			// payment window offers.
			pay("CASH", "$1");
			run(() -> mf.addPayment());
			// 3.32 still due: paid by check for the rest
			answer("DialogAddPayment", w -> {
				// SWIPE SIMPLE leads to a question for the payment type; choosing Check then opens
				// the window that asks for the check number.
				click(w, "SWIPE SIMPLE");
				click(w, "OK");
			});
			answer("What is the payment type?", w -> click(w, "Check"));
			answer("DialogAddPaymentOther", w -> {
				type(w, "txtRefNum", "1047");
				click(w, "OK");
			});
			run(() -> mf.addPayment());

			int id = lastSale();
			assertEquals(List.of(4.0, 0.32, 4.32), row("select subtotal, tax, total from transaction where id = " + id));
			assertEquals(List.of(0.24, 0.08), List.of(number("select taxAmount from transactionlineitemtax where taxId = " + pa.getId()),
					number("select taxAmount from transactionlineitemtax where taxId = " + phl.getId())));
			assertEquals(List.of(1, 1.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + id + " order by id"));
			// The check is saved as its own payment with the reference number kept as a long,
			// 1047.
			assertEquals(List.of(4, 3.32, 1047L), row("select paymentMethod, amount, refNum from transactionpayment join paymentmisc on paymentmisc.transactionPaymentId = transactionpayment.id where transactionId = " + id));
		} finally {
			// Removing every sales tax and reloading the cached taxes keeps later tests from being
			// taxed even when an assertion above fails.
			db.executeUpdateOrDelete("delete from salestax");
			SMoKEMetaData.reloadTaxes();
		}
	}

	/**
	 * A 60 % discount on a product type capped at 50 %: refusing the override cuts it to 50 %, so
	 * 4.00 sells for 2.00.
	 */
	@Test
	void discountOverTheItemMaximumIsCutToIt() throws Exception {
		scan(12345678905L);
		// The discount applies to the selected line, so the first row is selected on the event
		// thread before addDiscount runs.
		run(() -> frame.tableTransactionItems.setRowSelectionInterval(0, 0));
		answer("DialogDiscount", w -> {
			type(w, "txtDiscountAmount", "60");
			((JTextArea) field(w, "txtDiscountReason")).setText("scuffed");
			click(w, "OK");
		});
		// no override: the discount stops at the product type's 50 %
		answer("Max discount exceeded", w -> click(w, "No"));
		run(() -> mf.addDiscount());
		pay("CASH", "$5");
		run(() -> mf.addPayment());

		int id = lastSale();
		// The line keeps its 4.00 retail, the percentage as a fraction (0.5) and the discounted
		// total.
		assertEquals(List.of(4.0, 0.5, 2.0), row("select itemRetail, discountPercentage, total from transactionlineitem where pId = " + id));
		// The sale's discount is stored as a negative amount: 2.00 - 4.00 = -2.00.
		assertEquals(List.of(2.0, -2.0), row("select total, discount from transaction where id = " + id));
	}

	/**
	 * A one-dollar coupon typed as SAVE1: 4.00 - 1.00 = 3.00, with the coupon recorded as a line
	 * of its own carrying -1.00.
	 */
	@Test
	void couponTakesADollarOff() throws Exception {
		new Coupon(null, "SAVE1", "$1 off", null, null, "A dollar off", new LinkedHashSet<Integer>(), new LinkedHashSet<Integer>(),
				new LinkedHashSet<Integer>(), new LinkedHashSet<Integer>(), 1.0, 1, null, null, 5, null, null, null, null,
				null, false, null, true, true, null).updateOrInsert(db);
		scan(12345678905L);
		answer("DialogCouponApply", w -> {
			type(w, "txtDsfa", "SAVE1");
			click(w, "Apply");
		});
		run(() -> mf.applyCoupon());
		pay("CASH", "$5");
		run(() -> mf.addPayment());

		int id = lastSale();
		assertEquals(3.0, number("select total from transaction where id = " + id), seen.toString());
		assertEquals(List.of("COUPON - SAVE1", -1.0), row("select itemName, total from transactionlineitem where itemId = -99 and pId = " + id));
		// One use leaves 4 uses remaining on the coupon.
		assertEquals(4.0, number("select usesRemaining from coupon where code = 'SAVE1'"));
	}

	/**
	 * A gift card is sold in one sale and spent in the next; the card number holds the store id in
	 * three digits, so store 7 gives GC0070042.
	 */
	@Test
	void giftCardSoldThenSpent() throws Exception {
		// sold: 25.00 loaded on a card numbered for this store
		String card = String.format("GC%03d0042", SmokeUtils.getStoreId());
		answer("DialogDoubleInput", w -> {
			type(w, "txtInput", "25");
			click(w, "OK");
		});
		answer("DialogSwipeGiftCard", w -> swipe(w, card));
		// Selling the card asks first for the amount to load and then for the card swipe, and both
		// answers are registered before this call.
		run(() -> mf.addItemToPurchase(db.itemGetFromId(-2).getTransactionSku(true)));
		// Two bills, 20 + 5, pay exactly the 25.00 loaded, so no change is due.
		pay("CASH", "$20", "$5");
		run(() -> mf.addPayment());
		int sold = lastSale();
		assertEquals(List.of(25.0, sold), row("select initialValue, transactionId from giftcertificate where id = '" + card + "'"));
		// Once the sale is paid, no card is left waiting on an open sale or tab.
		assertEquals(0.0, number("select count(*) from giftcertificateontab"));

		// spent on a lighter
		customerAged(30);
		scan(12345678905L);
		pay("GIFT CARD");
		answer("DialogSwipeGiftCard", w -> swipe(w, card));
		run(() -> mf.addPayment());
		int spent = lastSale();
		assertEquals(List.of(5, 4.0, card), row("select paymentMethod, amount, giftcertificateId from transactionpayment join paymentgiftcertificate"
				+ " on paymentgiftcertificate.transactionpaymentId = transactionpayment.id where transactionId = " + spent));
		// Spending 4.00 of the 25.00 leaves 21.00 on the card.
		assertEquals(21.0, db.giftCardsGetById(card, false).getCurrentValue(), 0.001);
	}

	/**
	 * A card added to a sale sits in giftcertificateontab until the sale ends; printing the sale
	 * does not keep it there once the sale is cancelled with a reason.
	 */
	@Test
	void giftCardOnAPrintedSaleIsDroppedWhenTheSaleIsCancelled() throws Exception {
		String card = String.format("GC%03d0043", SmokeUtils.getStoreId());
		answer("DialogDoubleInput", w -> {
			type(w, "txtInput", "15");
			click(w, "OK");
		});
		answer("DialogSwipeGiftCard", w -> swipe(w, card));
		run(() -> mf.addItemToPurchase(db.itemGetFromId(-2).getTransactionSku(true)));
		// Exactly one pending row exists for this card before the cancel; the count comes back as
		// a double from number.
		assertEquals(1.0, number("select count(*) from giftcertificateontab where id = '" + card + "'"));
		// the sale so far is printed, the card's line on it
		run(() -> mf.tabPrint());

		answer("Why are you canceling", w -> typeAndOk(w, "customer changed their mind"));
		run(() -> mf.cancelTransaction());
		assertEquals(0.0, number("select count(*) from giftcertificateontab where id = '" + card + "'"));
	}

	/** A card swiped through the gift card reader. */
	private static void swipe(Window w, String card) {
		try {
			// getDeclaredField looks only at the dialog's own class, so the field must be declared
			// there and not inherited.
			Field f = w.getClass().getDeclaredField("input");
			f.setAccessible(true);
			f.set(w, card);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		call(w, "done");
	}

	/**
	 * The tab is named through the keyboard, saved (clearing the sale), reopened with its one
	 * line, printed to a file and then paid, which closes it against the new sale.
	 */
	@Test
	void tabSavedReopenedPrintedAndPaid() throws Exception {
		scan(12345678905L);
		answer("DialogCaptureName", w -> click(w, "Type Name"));
		// The floor plan step is skipped by giving a typed description, here Counter.
		answer("DialogFloorplan", w -> click(w, "Provide Description"));
		answer("Describe their location", w -> typeAndOk(w, "Counter"));
		answer("DialogKeyboard", w -> {
			type(w, "txtInput", "Smith");
			click(w, "OK");
		});
		run(() -> mf.tabSave());
		int tab = (int) number("select max(id) from tab");
		assertEquals(List.of("Smith", 4.0), row("select name, total from tab where id = " + tab), seen.toString());
		assertEquals(0, frame.tableTransactionItems.getRowCount());

		run(() -> mf.tabOpen(cashier, tab));
		assertEquals(1, frame.tableTransactionItems.getRowCount(), seen.toString());
		// Print files are counted before and after, since earlier prints may already sit in the
		// folder.
		File[] before = printed();
		run(() -> mf.tabPrint());
		// no receipt printer here: the printable tab goes to the share's temp folder
		File[] after = printed();
		assertEquals(before.length + 1, after.length);
		// After sorting, the last file by name is read as the one just printed.
		String text = Files.readString(after[after.length - 1].toPath());
		assertTrue(text.contains("Smith") && text.contains("Lighter"), text);

		pay("CASH", "$5");
		run(() -> mf.addPayment());
		// Paying a reopened tab marks it closed and links it to the sale just saved.
		assertEquals(List.of(true, lastSale()), row("select closed, transactionId from tab where id = " + tab));
	}

	/**
	 * Deleting a saved tab needs a confirmation and a reason, and removes both the tab and its
	 * items.
	 */
	@Test
	void tabDeletedWithAReason() throws Exception {
		scan(12345678905L);
		answer("DialogCaptureName", w -> click(w, "Type Name"));
		answer("DialogFloorplan", w -> click(w, "Provide Description"));
		answer("Describe their location", w -> typeAndOk(w, "Patio"));
		answer("DialogKeyboard", w -> {
			type(w, "txtInput", "Jones");
			click(w, "OK");
		});
		run(() -> mf.tabSave());
		int tab = (int) number("select max(id) from tab");
		assertEquals(1.0, number("select count(*) from tabitem where pId = " + tab));

		// deleteTab works on the tab chosen in the tabs table, so it is selected by id first.
		run(() -> frame.tableTabs.selectObjectWithId(tab));
		answer("Are you sure you wish to delete this tab", w -> click(w, "Yes"));
		answer("Why are you deleting a tab", w -> typeAndOk(w, "Rung up for the wrong customer"));
		run(() -> mf.deleteTab());
		assertEquals(0.0, number("select count(*) from tab where id = " + tab), seen.toString());
		assertEquals(0.0, number("select count(*) from tabitem where pId = " + tab));
	}

	/**
	 * Returns the print files sorted by name; listFiles gives null when share/temp does not exist,
	 * and an empty array is returned instead so that lengths can still be compared.
	 */
	private static File[] printed() {
		File[] files = new File("share/temp").listFiles((d, n) -> n.startsWith("printerMissing-"));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/**
	 * The sale count is taken first, so that showing the cancel saved no sale does not depend on
	 * earlier tests.
	 */
	@Test
	void cancelledSaleNeedsAReasonAndSavesNothing() throws Exception {
		int sales = (int) number("select count(*) from transaction");
		scan(12345678905L);
		// no reason given: the sale stays
		answer("Why are you canceling", w -> typeAndOk(w, ""));
		run(() -> mf.cancelTransaction());
		assertEquals(1, frame.tableTransactionItems.getRowCount());

		answer("Why are you canceling", w -> typeAndOk(w, "customer left"));
		run(() -> mf.cancelTransaction());
		assertEquals(0, frame.tableTransactionItems.getRowCount());
		assertEquals(sales, (int) number("select count(*) from transaction"));
		// The reason is kept in the trace log.
		assertEquals("customer left", row("select details from tracelog where code = 4").get(0));
	}

	/**
	 * The same 6 % tax that would add 0.24 to the 4.00 lighter is skipped once the sale is linked
	 * to a tax-exempt organization.
	 */
	@Test
	void taxExemptOrganizationPaysNoTax() throws Exception {
		tax("PA Sales Tax", 0.06, 1);
		try {
			// saved as the organization editor saves one
			db.updateOrInsertTaxExemptOrganization(new TaxExemptOrganization(null, "Scout Troop 7", "75-0001", "Lee", 2155550111L, null, 1));
			scan(12345678905L);
			answer("DialogTaxExemptOrganizationForTransaction", w -> {
				call(w, "findTEO");
				call(w, "setTETD");
			});
			// Linking asks which kind of record is meant; the organization is chosen and then
			// picked from the management list.
			answer("Which are you linking", w -> click(w, "Tax Exempt Organization"));
			answer("DialogTaxExemptOrganizationManagement", w -> {
				((JList<?>) field(w, "listTEO")).setSelectedIndex(0);
				call(w, "selectTEO");
			});
			run(() -> mf.makeTaxExempt());
			pay("CASH", "$5");
			run(() -> mf.addPayment());

			int id = lastSale();
			assertEquals(List.of(4.0, 0.0, 4.0), row("select subtotal, tax, total from transaction where id = " + id));
			assertEquals("Scout Troop 7", row("select name from taxexemptorganization where id = (select referenceId from taxexempttransactiondetails"
					+ " where id = (select taxExemptId from transaction where id = " + id + "))").get(0));
			// Each line is flagged as tax exempt, not only the sale total.
			assertEquals(true, row("select taxExempt from transactionlineitem where pId = " + id).get(0));
		} finally {
			db.executeUpdateOrDelete("delete from salestax");
			SMoKEMetaData.reloadTaxes();
		}
	}

	/**
	 * The age limit is 21 inclusive: a 20-year-old's scan adds no line, while a 21-year-old's adds
	 * one.
	 */
	@Test
	void underageCustomerIsRefused() throws Exception {
		customerAged(20);
		scan(12345678905L);
		assertEquals(0, frame.tableTransactionItems.getRowCount());
		assertTrue(sawMessage("Must be 21 to purchase this item"), seen.toString());
		customerAged(21);
		scan(12345678905L);
		assertEquals(1, frame.tableTransactionItems.getRowCount());
	}

	@Test
	void drawerOpenedForTheDayWithItsCount() throws Exception {
		// A fresh store starts with the station's drawer reported as 1, and opening it changes
		// this to 0.
		assertEquals(1, SmokeUtils.isDrawerOpenedOrClosed(station.getId()));
		answer("DialogDrawerOpen", w -> {
			String[][] counts = { { "txt1", "20" }, { "txt5", "4" }, { "txt10", "2" }, { "txt20", "1" }, { "txtLarge", "0" },
					{ "txtQuartersLoose", "8" }, { "txtQuartersRolled", "0" }, { "txtDimesLoose", "10" }, { "txtDimesRolled", "0" },
					{ "txtNickelsLoose", "0" }, { "txtNickelsRolled", "0" }, { "txtPenniesLoose", "0" }, { "txtPenniesRolled", "0" } };
			for (String[] count : counts) {
				type(w, count[0], count[1]);
			}
			call(w, "updateTotal");
			call(w, "save");
		});
		run(() -> MiscFunctions.cashDrawerOpenForDay(null, mf));

		// 20 ones, 4 fives, 2 tens, a twenty, 8 quarters and 10 dimes
		assertEquals(List.of(0, 20, 4, 2, 1, 8, 10, 83.0), row("select openClose, c1, c5, c10, c20, quartersLoose, dimesLoose, openingActual from drawer"
				+ " where stationId = " + station.getId()));
		assertEquals(0, SmokeUtils.isDrawerOpenedOrClosed(station.getId()));
	}

	/**
	 * A 10 % account discount on accessories makes the 4.00 lighter 3.60; placing it on account
	 * moves the line to accountitem instead of saving a sale.
	 */
	@Test
	void houseAccountChargeWithTheAccountsDiscount() throws Exception {
		// a regular with 10 % off accessories and up to 100.00 on hold, as the account screen sets them
		HBAccount regular = new HBAccount(null, HBAccount.updateId("Sam", "Buyer", "2155550122"), "Sam", "Buyer", "sam@example.com", 2155550122L,
				null, -1);
		LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
		discounts.put(ProductTypeDiscount.getKey(accessories.getId(), 0), new ProductTypeDiscount(null, accessories, 0, 10));
		regular.setDiscounts(discounts);
		regular.setAccountOnHoldLimit(100.0);
		regular.updateOrInsert(db);

		scan(12345678905L);
		// the customer is set from the payment window
		run(() -> mf.applyAccountDiscountsFromPaymentWindow(regular));
		pay("Place Items On Account");
		run(() -> mf.addPayment());

		// on the account, not sold: no sale, the item waits on the account unpaid
		assertEquals(0, frame.tableTransactionItems.getRowCount());
		// The account line keeps the discount as a fraction, 0.1, and the discounted 3.60.
		assertEquals(List.of(lighter.getId(), 0.1, 3.6), row("select itemId, discountPercentage, total from accountitem where pId = " + regular.getId()));
		// No payment row of the method the query counts is written for the items placed on
		// account.
		assertEquals(0.0, number("select count(*) from transactionpayment where paymentMethod = 18"));
	}

	/**
	 * With one point a dollar, and discounted lines counted, the 10.00 case sold at 10 % off earns
	 * points on its 9.00, so 9 points.
	 */
	@Test
	void aDiscountedLineEarnsPointsOnWhatItSoldFor() throws Exception {
		// a program of a point a dollar that counts discounted lines, and a customer in it with 10 % off accessories
		RewardsProgram program = new RewardsProgram(null, "Loyalty", true, false, 100, 1.0, true, false, false, false, null, 1, 0, 30, 5.0, null, 25.0,
				null, "Thank you!", false, false, 1, 0, 14, 3.0, 10.0, null, "Welcome!", false);
		program.updateOrInsert(db);
		// The program is reloaded after saving, so the new program is found when the sale is
		// tracked.
		RewardsProgramFactory.reloadRewardsProgram();
		HBAccount ria = new HBAccount(null, HBAccount.updateId("Ria", "Points", "2155550123"), "Ria", "Points", null, 2155550123L, null, -1);
		LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
		discounts.put(ProductTypeDiscount.getKey(accessories.getId(), 0), new ProductTypeDiscount(null, accessories, 0, 10));
		ria.setDiscounts(discounts);
		ria.setRewardsProgram(program.getId());
		ria.updateOrInsert(db);

		// a 10.00 case sells for 9.00, paid in cash
		HBItem caddy = item("Travel Case", accessories, 5.0, 10.0, 36000291452L, 5);
		scan(36000291452L);
		run(() -> mf.applyAccountDiscountsFromPaymentWindow(ria));
		pay("CASH", "$10");
		run(() -> mf.addPayment());

		int id = lastSale();
		assertEquals(9.0, number("select total from transactionlineitem where pId = " + id));
		String notes = (String) row("select notes from rewardtracking where referenceId = " + id).get(0);
		assertTrue(notes.contains("Travel Case [" + caddy.getId() + "] received 9 points.") && !notes.contains("not put towards rewards"), notes);
	}

	/**
	 * A check for 20.00 on a 4.00 sale is refused, leaving no payment and the line still on the
	 * sale.
	 */
	@Test
	void onlyCashMayBeMoreThanIsDue() throws Exception {
		scan(12345678905L);
		// 20.00 by check on a 4.00 sale is refused; the cashier then closes the payment window
		pay("SWIPE SIMPLE", "$20");
		run(() -> mf.addPayment());
		assertTrue(sawMessage("Payment amount must be less than the amount due."), seen.toString());
		assertEquals(0, frame.tablePayments.getRowCount());
		assertEquals(1, frame.tableTransactionItems.getRowCount());
	}

	/** A sales tax on the retail price of everything, as the tax rules screen saves it. */
	private static SalesTax tax(String name, double rate, int order) {
		SalesTax st = new SalesTax(null, rate, SalesTax.TYPE_PERCENTAGE, name, name, 1, new LinkedHashSet<Integer>(), SalesTax.APPLY_TO_TYPE_RETAIL,
				true, null, null, true, null, new LinkedHashSet<Integer>(), order, true);
		st.updateOrInsert(db);
		return st;
	}
}
