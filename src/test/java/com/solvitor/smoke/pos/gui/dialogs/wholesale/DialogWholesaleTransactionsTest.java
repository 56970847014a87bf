/*
 * Checks that moving the start date of an account's transactions screen narrows its payments table
 * and stats to the new range. A test store is created once. The test saves an invoice from a year
 * ago, one from two days ago and a payment from yesterday. Then, on the event thread, it opens the
 * screen, sets the start to a month ago, tells the screen of the change, and reads the row count
 * and stats label by field name.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An account's transactions: its invoices and payments of the chosen dates with their running
 * balance.
 */
public class DialogWholesaleTransactionsTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("wholesaletrans");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Saves an invoice whose ordered and invoiced dates match and whose status is invoiced. The
	 * account must already be saved, since its id is read here.
	 */
	private static void invoice(WholesaleAccount account, DateTime invoiced, double total) {
		WholesaleInvoice wi = new WholesaleInvoice(user.getId());
		wi.setWholesaleAccountId(account.getId());
		wi.setOrderedDate(invoiced);
		wi.setInvoicedDate(invoiced);
		wi.setStatus(PurchaseOrder.STATUS_INVOICE_INVOICED);
		wi.setTotal(total);
		wi.updateOrInsert(db);
	}

	@Test
	void aLaterRangeListsOnlyItsOwnInvoicesAndPayments() throws Exception {
		WholesaleAccount account = new WholesaleAccount();
		account.setName("Corner Shop");
		account.setActive(true);
		account.updateOrInsert(db);
		invoice(account, new DateTime().minusYears(1), 50.0);
		invoice(account, new DateTime().minusDays(2), 100.0);
		// The payment amount is negative: a balance of 100.00 plus -30.00 gives the 70.00 expected
		// below.
		new WholesalePayment(null, account.getId(), new DateTime().minusDays(1), null, null, null, 1, -30.0, "Check 12").updateOrInsert(db);

		String[] stats = new String[1];
		int[] rows = new int[1];
		// Everything from building to disposing runs on the event thread, and the results are
		// copied out through arrays. A checked exception is wrapped so it still fails the test
		// when invokeAndWait rethrows it.
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogWholesaleTransactions d = new DialogWholesaleTransactions(user, account);
				// the start moved to a month ago
				DateTime start = new DateTime().minusMonths(1);
				((PanelDateComponent) Screens.field(d, "startDate")).setDate(start);
				// The date component is set first and the screen is then told of the change. The
				// reads below rely on this call to reflect the new range.
				d.datesWereChanged(1, start);
				rows[0] = ((HBTable) Screens.field(d, "tablePayments")).getRowCount();
				stats[0] = ((HBLabel) Screens.field(d, "lblStatsPayments")).getText();
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// the recent invoice of 100.00 and the payment of 30.00, not the invoice of a year ago
		assertEquals(2, rows[0]);
		// Two rows: the invoice of 100.00 and the payment of -30.00. The 50.00 invoice falls
		// before the new start.
		assertEquals("Count = 2  |  Balance = $70.00", stats[0]);
	}
}
