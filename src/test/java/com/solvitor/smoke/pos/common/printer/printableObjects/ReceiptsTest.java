/*
 * Tests of the receipts the register prints. Each test drives the register, through the statically
 * imported Register helpers, into a sale, tab, account charge, clock-out, cash drawer kick or
 * coupon, then checks the text lines of the resulting receipt. Those lines come from the last
 * entry of `receipts` (the offered receipt) or from `printed`, which runs an action and reads the
 * printerMissing- files it added to share/temp. The register is opened once for the class with one
 * lighter item, and each test starts from a new sale. The tax, tip, cash drawer and station
 * printer settings a test changes are put back in finally blocks.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The receipts the register prints at its jobs, built from what it saved: no printer is attached,
 * so a printed receipt lands in the share's temp folder (ExceptionPrinterMissing), and an offered
 * receipt is the one the receipt dialog was opened with.
 */
public class ReceiptsTest {

	/**
	 * Lookup code the lighter is created under in openRegister; the sale, tab, account and packing
	 * list tests scan or sell the item by it.
	 */
	private static final long LIGHTER = 12345678905L;

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("receipts");
		// Created once for the whole class, at the 4.0 price the receipts show as "$4.00" a unit.
		item("Lighter", accessories, 2.0, 4.0, LIGHTER, 50);
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@BeforeEach
	void clearRegister() throws Exception {
		// A fresh sale before each test, so items scanned in one test never show up on the next
		// test's tab, sale or packing list.
		newSale();
	}

	@Test
	void saleReceiptListsEachTaxTheTotalAndThePayment() throws Exception {
		// Two percentage taxes on the $4.00 lighter: 6% gives $0.24 and 2% gives $0.08, for a
		// total tax of $0.32 and an item total of $4.32.
		tax("PA Sales Tax", 0.06, 1);
		tax("Philadelphia Sales Tax", 0.02, 2);
		try {
			// Cash tendered is $20, but the payment line asserted below reads the $4.32 applied to
			// the sale, not the amount handed over.
			int id = sell(LIGHTER, "CASH", "$20");
			List<String> offered = normalized(receipts.get(receipts.size() - 1).getPrinterArrayList());
			List<String> rules = List.of("Transaction ID: " + id, "Acme | Lighter", "PA Sales Tax = $0.24", "Philadelphia Sales Tax = $0.08",
					"Total Tax = $0.32", "Item Total = $4.32", "Tip = $0.00", "Total = $4.32", "Cash $4.32");
			assertTrue(offered.containsAll(rules), offered.toString());
			// Only the end of the quantity line is matched, because the assertion does not pin
			// down what comes before it.
			assertTrue(offered.stream().anyMatch(l -> l.endsWith("1 @ $4.00 = $4.00")), offered.toString());

			// reprinted later from the saved sale: the same lines
			List<String> reprinted = printed(() -> run(() -> {
				try {
					// The reprint is built from the saved transaction id. The missing-printer
					// exception is handled so that its receipt lands in share/temp, where printed
					// can find it.
					SmokeUtils.reprintReceiptX(id);
				} catch (ExceptionPrinterMissing e) {
					e.handle();
				}
			}));
			assertTrue(reprinted.containsAll(rules), reprinted.toString());
			// and as a gift receipt: the items without any price, total or payment
			List<String> gift = printed(() -> run(() -> {
				try {
					SmokeUtils.reprintReceiptX(SmokeUtils.getTransactionById(id), true);
				} catch (ExceptionPrinterMissing e) {
					e.handle();
				}
			}));
			assertTrue(gift.containsAll(List.of("GIFT RECEIPT", "Acme | Lighter")), gift.toString());
			// No "$" may appear on any gift receipt line, which rules out prices, totals and
			// payments at once.
			assertFalse(gift.stream().anyMatch(l -> l.contains("$")), gift.toString());

			// drawn as the printer draws it: one page
			PageFormat pf = new PageFormat();
			// The default PageFormat and a blank image act as the printer's page. Page 0 must
			// exist and page 1 must not, so the whole receipt fits on a single page.
			BufferedImage page = new BufferedImage(216, 2000, BufferedImage.TYPE_INT_RGB);
			MyPrintable printable = new MyPrintable(receipts.get(receipts.size() - 1));
			assertEquals(Printable.PAGE_EXISTS, printable.print(page.createGraphics(), pf, 0));
			assertEquals(Printable.NO_SUCH_PAGE, printable.print(page.createGraphics(), pf, 1));
		} finally {
			// Removes every sales tax and reloads them. Without this the later tests would see
			// these taxes; the tab test, for example, expects "Total Tax = $0.00".
			db.executeUpdateOrDelete("delete from salestax");
			SMoKEMetaData.reloadTaxes();
		}
	}

	@Test
	void tipSlipSuggestsTheSameTipsAsTheSaleReceipt() throws Exception {
		tips(true);
		try {
			scan(LIGHTER);
			// Selects the lighter's row so that addDiscount applies to it.
			run(() -> ((JTable) field(frame, "tableTransactionItems")).setRowSelectionInterval(0, 0));
			// The dialog handler is registered before addDiscount opens the discount dialog. It
			// enters 25 and a reason, which takes the $4.00 lighter down to the 3.0 total asserted
			// below.
			answer("DialogDiscount", w -> {
				type(w, "txtDiscountAmount", "25");
				((JTextArea) field(w, "txtDiscountReason")).setText("regular");
				click(w, "OK");
			});
			run(() -> mf.addDiscount());
			pay("CASH", "$5");
			// addPayment is invoked by name through call rather than directly.
			run(() -> call(mf, "addPayment"));

			ReceiptMainClass receipt = receipts.get(receipts.size() - 1);
			assertEquals(3.0, receipt.getTotal(), seen.toString());
			List<String> sale = normalized(receipt.getPrinterArrayList());
			// the slip the register prints for a card payment, from the same receipt
			List<String> slip = normalized(new ReceiptTip(receipt).getPrinterArrayList());
			assertTrue(sale.contains("Please just CIRCLE one!"), sale.toString());
			// the register's discount (kept negative) shows as savings, and tips go on the pre-discount $4.00
			assertTrue(sale.contains("Tips calculated on pre-discount total."), sale.toString());
			// 20% of the pre-discount $4.00 is $0.80, not 20% of the discounted $3.00, which would
			// be $0.60.
			assertTrue(suggested(sale).get(0).startsWith("20% $0.80"), sale.toString());
			assertEquals(suggested(slip), suggested(sale));
			// Only one suggestion row, because tips sets receipt_suggested_tip_1 alone.
			assertEquals(1, suggested(sale).size());
		} finally {
			tips(false);
		}
	}

	@Test
	void tabReceiptTotalsAndNoGratuityNoteWithoutAGratuity() throws Exception {
		tips(true);
		try {
			scan(LIGHTER);
			scan(LIGHTER);
			// Two lighters at $4.00 give $8.00. The zero tax relies on there being no sales tax
			// rows.
			List<String> tab = printed(() -> run(() -> mf.tabPrint()));
			assertTrue(tab.containsAll(List.of("Total Tax = $0.00", "Total = $8.00")), tab.toString());
			assertEquals(2, tab.stream().filter(l -> l.endsWith("1 @ $4.00 = $4.00")).count(), tab.toString());
			// no gratuity on the tab: no note about one
			assertFalse(tab.contains("If your service was amazing, then please"), tab.toString());
		} finally {
			tips(false);
		}
	}

	@Test
	void accountReceiptShowsTheItemsAppliedAndNoPayments() throws Exception {
		HBAccount regular = new HBAccount(null, HBAccount.updateId("Sam", "Buyer", "2155550122"), "Sam", "Buyer", "sam@example.com", 2155550122L,
				null, -1);
		// The account is given an on-hold limit before it is saved and then used for the sale.
		regular.setAccountOnHoldLimit(100.0);
		regular.updateOrInsert(db);
		scan(LIGHTER);
		run(() -> mf.applyAccountDiscountsFromPaymentWindow(regular));
		pay("Place Items On Account");
		run(() -> call(mf, "addPayment"));

		ReceiptMainClass receipt = receipts.get(receipts.size() - 1);
		assertTrue(receipt instanceof ReceiptAccountTransaction, seen.toString());
		List<String> lines = normalized(receipt.getPrinterArrayList());
		// The guest line shows only the last four digits of the phone: 2155550122 becomes
		// "[0122]".
		assertTrue(lines.containsAll(List.of("Guest: Sam Buyer [0122]", "Acme | Lighter", "Total = $4.00", "Items Applied to Account")), lines.toString());
		assertFalse(lines.contains("Payments") || lines.stream().anyMatch(l -> l.startsWith("Transaction ID")), lines.toString());
	}

	@Test
	void clockOutReceiptAddsUpTheShiftsTips() throws Exception {
		// This property is set here and not reset afterwards.
		SMoKEProperties.setValue("PROPERTY_PRINT_RECEIPT_FOR_CLOCK_OUT", Boolean.TRUE);
		DateTime in = new DateTime().minusHours(3);
		// clocked in as SmokeUtils.clockIn saves it, with card tips already recorded on the shift
		EmployeeHours shift = new EmployeeHours(null, cashier.getId(), SmokeUtils.getDayForReporting(in), in, null, new DateTime(), null, "in", null,
				false, null, 10.0, null, null, null, 3.0, null, null, null, null);
		shift.updateOrInsert(db);

		// The clock-out time passed is in plus 150 minutes, so the hours come to 2.5 rather than
		// 3. The cash tips of 12.0 plus the credit tips of 3.0 make the $15.00 total.
		List<String> lines = printed(() -> run(() -> SmokeUtils.clockOutEmployee(shift, in.plusMinutes(150), "out", 12.0)));
		assertTrue(lines.containsAll(List.of("TOTAL HOURS: 2.5", "Cash Tips: $12.00", "Credit Tips: $3.00", "Total Tips: $15.00")), lines.toString());
	}

	@Test
	void cashDrawerSlipShowsWhatWasPaidAndTheChange() throws Exception {
		// a drawer kicked by the receipt printer
		run(() -> SmokeUtils.setupCashDrawer(null, 2));
		try {
			// $20 tendered against a $4.00 sale with no tax leaves $16.00 in change.
			List<String> slip = printed(() -> sell(LIGHTER, "CASH", "$20"));
			assertTrue(slip.containsAll(List.of("Cash Transaction", "Payment Amount = $4.00", "Change = $16.00")), slip.toString());
		} finally {
			run(() -> SmokeUtils.setupCashDrawer(null, 5));
		}
	}

	@Test
	void aPrinterNamedButNotFoundKeepsTheReceiptToShow() throws Exception {
		// Names a printer that cannot be found, so printX throws instead of writing anything. The
		// finally block clears the name again.
		SmokeUtils.getStation().setPrinterReceipt("Front Counter Printer");
		try {
			POSPrinterObject po = new POSPrinterObject();
			po.addLine(POSPrinterObject.CENTER, "CLIMATE CONTROL READINGS");
			ExceptionPrinterMissing e = assertThrows(ExceptionPrinterMissing.class, () -> ReceiptPrinter.printX(po));
			assertEquals("Unable to locate printer named 'Front Counter Printer'.", e.getMessageWithOutHTML());
			// handle writes the "not found" notice together with the receipt it kept into
			// share/temp.
			List<String> shown = printed(() -> e.handle());
			assertTrue(shown.containsAll(List.of("Your printer was not found!", "CLIMATE CONTROL READINGS")), shown.toString());
		} finally {
			SmokeUtils.getStation().setPrinterReceipt(null);
		}
	}

	@Test
	void packingListOfTheItemsOnTheSale() throws Exception {
		scan(LIGHTER);
		List<String> lines = printed(() -> run(() -> mf.packingListPrint()));
		assertTrue(lines.containsAll(List.of("Packing List", "Acme | Lighter", "END OF LIST.")), lines.toString());
		// The packing list must contain no "$" on any line, so it carries no prices.
		assertFalse(lines.stream().anyMatch(l -> l.contains("$")), lines.toString());
	}

	@Test
	void couponReceiptSaysFromWhenItIsValid() {
		// One coupon starts yesterday and runs 30 days; the other starts in two days and has no
		// end. This covers the "valid now" wording, the "starting on" wording and the "does not
		// expire" wording.
		Coupon now = coupon("NOW5", new DateTime().minusDays(1), new DateTime().plusDays(30));
		Coupon later = coupon("LATER5", new DateTime().plusDays(2), null);
		HBAccount regular = new HBAccount(null, HBAccount.updateId("Ann", "Lee", "2155550199"), "Ann", "Lee", null, 2155550199L, null, -1);

		List<String> valid = normalized(new ReceiptCouponCode(regular, now).getPrinterArrayList());
		// The phone number is masked to its last four digits, so 2155550199 shows as
		// "XXX-XXX-0199".
		assertTrue(valid.containsAll(List.of("XXX-XXX-0199", "Coupon Code: NOW5", "Coupon Valid Now!")), valid.toString());
		assertTrue(valid.stream().anyMatch(l -> l.startsWith("Coupon Expiration:")), valid.toString());

		List<String> notYet = normalized(new ReceiptCouponCode(regular, later).getPrinterArrayList());
		assertTrue(notYet.contains("Coupon does not expire.") && !notYet.contains("Coupon Valid Now!"), notYet.toString());
		assertTrue(notYet.stream().anyMatch(l -> l.startsWith("Coupon Valid Starting On:")), notYet.toString());
	}

	/**
	 * Only the code and the start and end dates vary; every other constructor argument is fixed.
	 */
	private static Coupon coupon(String code, DateTime start, DateTime end) {
		return new Coupon(null, code, "$5 off your next visit", null, null, null, new LinkedHashSet<Integer>(), new LinkedHashSet<Integer>(),
				new LinkedHashSet<Integer>(), new LinkedHashSet<Integer>(), 5.0, 1, null, null, 1, start, end, null, null, null, false, null, true,
				true, null);
	}

	/** Tips accepted, with one suggested tip of 20 %, as the receipt settings save them. */
	private static void tips(boolean on) {
		SMoKEProperties.setValue("print_tip_lines", Boolean.valueOf(on));
		SMoKEProperties.setValue("receipt_suggested_tip_1", on ? Integer.valueOf(20) : null);
		// Reloads the calculator so the changed properties take effect. Turning tips off also sets
		// the suggested tip back to null.
		AutomaticTipCalculator.reload();
	}

	/** The suggested tip rows: percent, tip, total. */
	private static List<String> suggested(List<String> lines) {
		List<String> rows = new ArrayList<String>();
		for (String l : lines) {
			// Matches lines such as "20% $0.80 ...": digits, "%", a space, then "$". A line like
			// "Tip = $0.00" does not match.
			if (l.matches("\\d+% \\$.*")) {
				rows.add(l);
			}
		}
		return rows;
	}

	/**
	 * Unlike Runnable, this lets the action throw checked exceptions such as
	 * ExceptionPrinterMissing.
	 */
	private interface Action {
		void run() throws Exception;
	}

	/** The lines of what the action sent to the (missing) printer. */
	private static List<String> printed(Action action) throws Exception {
		// Only files from index `before` onward are read. That relies on the new files sorting by
		// name after the ones already there.
		int before = missing().length;
		action.run();
		File[] after = missing();
		// Fails when the action wrote no file, and shows what `seen` holds to help with the
		// failure.
		assertTrue(after.length > before, "nothing printed; " + seen);
		List<String> lines = new ArrayList<String>();
		for (int i = before; i < after.length; i++) {
			lines.addAll(Files.readAllLines(after[i].toPath()));
		}
		return normalized(lines);
	}

	private static File[] missing() {
		File[] files = new File("share/temp").listFiles((d, n) -> n.startsWith("printerMissing-"));
		// listFiles returns null when share/temp does not exist; that case is treated as no files.
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static List<String> normalized(List<String> lines) {
		List<String> list = new ArrayList<String>();
		for (String l : lines) {
			// Collapses each run of whitespace to one space and trims the ends, so "  Total =
			// $4.32 " becomes "Total = $4.32".
			list.add(l.replaceAll("\\s+", " ").trim());
		}
		return list;
	}

	/** A sales tax on the retail price of everything, as the tax rules screen saves it. */
	private static void tax(String name, double rate, int order) {
		// A percentage tax on the retail price. The order argument sets where it falls among the
		// taxes.
		SalesTax st = new SalesTax(null, rate, SalesTax.TYPE_PERCENTAGE, name, name, 1, new LinkedHashSet<Integer>(), SalesTax.APPLY_TO_TYPE_RETAIL,
				true, null, null, true, null, new LinkedHashSet<Integer>(), order, true);
		st.updateOrInsert(db);
	}
}
