/*
 * Checks that the discount report's ignore-admin box hides the discounts an admin user gave. setUp
 * records two identical sales, each with a manual discount. One is by the clerk and one by an
 * admin manager, and each writes its transaction, line and cash payment straight to the test
 * database. The single test opens the report with the box ticked, then clicks the box and counts
 * the rows again.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;

import javax.swing.AbstractButton;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The discount report: the discounted lines sold in the week, filtered by the boxes ticked.
 */
public class DialogReportDiscountTest {

	/**
	 * The admin whose sale is hidden while the box is ticked; set once in setUp.
	 */
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("discount");
		manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		discountedSale(ReportSales.clerk, cigar);
		discountedSale(manager, cigar);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A sale an hour ago of one unit with 2.00 taken off by hand, paid in cash. */
	private static void discountedSale(HBUser user, ItemSku sku) {
		DateTime at = new DateTime().minusHours(1);
		TransactionNumbers tn = new TransactionNumbers(false);
		TransactionItem ti = TransactionItem.createTransactionItem(sku, user.getId(), false, null);
		// A fixed 2.00 taken off in dollars, with the manual reason, makes this a discounted line.
		ti.setDiscount("$", 2.0);
		ti.setDiscountReason(Constants.DISCOUNT_REASON_MANUALLY_SET);
		tn.addTransactionItem(ti);
		// Every total on the transaction comes from TransactionNumbers after the line is added.
		// That way the discount, subtotal and total agree with the line, and the cash payment
		// below is for the same total.
		Transaction trans = new Transaction(null, at, SmokeUtils.getDayForReporting(at), 0, tn.getDiscount(), tn.getCost(), tn.getProfit(),
				tn.getSubTotal(), tn.getSalesTax(), tn.getRoundUpAmount(), tn.getTotal(), null, user.getId(), 0.0, tn.getTotal(), null, null, null,
				null, SmokeUtils.getStoreId(), SmokeUtils.getStation().getId(), true, true);
		trans.updateOrInsert(ReportSales.db);
		// The line's parent id is read from the transaction after it has been saved, so the line
		// is inserted second.
		ti.setParentId(trans.getId(), trans.getTimestamp());
		ReportSales.db.transactionLineItemInsert(0, ti, null);
		new PaymentCash(null, trans.getId(), user.getId(), tn.getTotal()).updateOrInsert(ReportSales.db);
	}

	@Test
	void ignoreAdminUsersLeavesOutTheDiscountsAnAdminGave() throws Exception {
		DialogReportDiscount[] d = new DialogReportDiscount[1];
		ScreenAnswers.onEventThread(() -> d[0] = new DialogReportDiscount(ReportSales.clerk, null, null, null));
		HBTable table = Screens.field(d[0], "table");
		// the box is ticked when the report opens: the clerk's discount only
		assertEquals(1, table.getRowCount());

		AbstractButton ignoreAdminUsers = Screens.field(d[0], "chckbxIgnoreAdminUsers");
		ScreenAnswers.onEventThread(() -> ignoreAdminUsers.doClick());
		// Clicking the ticked box clears it, so both sales are listed, the clerk's and the
		// admin's: 2 rows.
		assertEquals(2, table.getRowCount());
		d[0].dispose();
	}
}
