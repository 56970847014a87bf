/*
 * Tests the marketplace dialog against a fresh test store. setUp builds the store, stops the
 * automatic closer of modal dialogs so each test answers its own screens, and seeds the global
 * invoiceItem table with paper and shipping items whose prices fix every total asserted below. One
 * test buys receipt paper through the purchase dialog and checks the total and the stored purchase
 * order; the other stores an invoice and a payment and checks the invoice list and its balance
 * due. Screens are built and driven on the Swing event thread with invokeAndWait, and results come
 * back through one-element arrays because lambdas capture only effectively final locals.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPayment;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicesAndSMSUsage;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The marketplace: receipt paper ordered from the maker, the order's total worked out from the
 * quantities typed (Purchase only while one is given) and the purchase order stored for the store.
 */
public class DialogMarketplaceTest {

	/**
	 * Global database access, set in setUp before any test; both tests read items, purchase orders
	 * and line-item sums through it.
	 */
	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("marketplace");
		// ModuleTestStore.create starts the closer thread, so it is interrupted here; otherwise it
		// could dispose the purchase and invoice dialogs before the tests' handlers reach their
		// fields.
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
		// the maker's item list
		try (Connection c = TestDatabases.root(TestDatabases.globalSchema); Statement s = c.createStatement()) {
			// Each pair is a name and a price. The second test looks an item up by this name, so
			// the 30.00 item bought twice gives the 60.00 invoice behind its balance.
			String[][] items = { { "Receipt Paper - 33 Rolls", "45.00" }, { "Receipt Paper - 21 Rolls", "30.00" }, { "Receipt Paper - 08 Rolls", "14.00" },
					{ "USPS Flat Rate Shipping - Large", "20.00" }, { "USPS Flat Rate Shipping - Medium", "15.00" },
					{ "USPS Flat Rate Shipping - Padded Envelope", "9.00" } };
			for (String[] item : items) {
				// The name fills both lookupString and customerDescription, the price goes in
				// unquoted as a number, and each item is saved active and orderable with a cost of
				// 1.00.
				s.executeUpdate("insert into invoiceItem (lookupString, usageUnit, costPerItem, pricePerItem, customerDescription, active, orderable) values ('"
						+ item[0] + "', 'case', 1.00, " + item[1] + ", '" + item[0] + "', 1, 1)");
			}
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void receiptPaperIsOrdered() throws Exception {
		// One-element holder, so the dialog built inside the event-thread lambda can be read back
		// once invokeAndWait returns.
		DialogMarketplace[] d = new DialogMarketplace[1];
		// the backup module's licence is looked up on opening: the stand-in holds none
		ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> d[0] = new DialogMarketplace(ModuleTestStore.owner()));
			} catch (Exception e) {
				// The checked exceptions of invokeAndWait are wrapped in an unchecked one so a
				// failure still ends the test.
				throw new IllegalStateException(e);
			}
		});
		assertTrue(((HBButton) Screens.field(d[0], "btnModuleBackup")).isEnabled());
		String[] total = new String[1];
		boolean[] purchaseWithNothing = new boolean[1];
		// whenShown runs the first action and hands the DialogPurchaseReceiptPaper to the handler
		// once it appears; the returned texts are read below for the order message.
		List<String> shown = ScreenAnswers.whenShown(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> Register.call(d[0], "purchaseReceiptPaper"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, DialogPurchaseReceiptPaper.class, paper -> {
			try {
				// Read before any quantity is typed; it must be false, since Purchase is allowed
				// only once a quantity is given.
				purchaseWithNothing[0] = ((HBButton) Screens.field(paper, "button")).isEnabled();
				((HBTextField) Screens.field(paper, "txtItemQuantityLarge")).setText("2");
				((HBTextField) Screens.field(paper, "txtItemQuantitySmall")).setText("1");
				// calculate must run before txtTotal is read, because the field holds the total
				// only after it; purchase comes last so the order is stored with these quantities.
				Register.call(paper, "calculate");
				total[0] = ((javax.swing.JTextField) Screens.field(paper, "txtTotal")).getText();
				Register.call(paper, "purchase");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertFalse(purchaseWithNothing[0]);
		// 2 x 45.00 + 2 x 20.00 shipping + 14.00 + 9.00 shipping
		assertEquals("$153.00", total[0]);
		assertTrue(shown.get(0).contains("Purchase Order #"), shown.toString());
		LinkedList<HBPurchaseOrder> orders = dbG.hbPurchaseOrderGetForStore(ModuleTestStore.storeId(), true);
		assertEquals(1, orders.size());
		// The trailing space keeps an id such as 1 from matching a message that names order 12.
		assertTrue(shown.get(0).contains("#" + orders.get(0).getId() + " "), shown.toString());
		// the paper only: 2 large cases and 1 small
		assertEquals(3, dbG.getIntegerResult("select sum(quantity) from hbPurchaseOrderLineItem where pid = ?", orders.get(0).getId()));
		// Disposed on the event thread, like every other Swing call in these tests.
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}

	@Test
	void invoicesAndPaymentsAreListedWithTheBalanceDue() throws Exception {
		// the maker's invoice and the store's payment (module names are looked up under the licence check)
		ScreenAnswers.answerAll(() -> {
			InvoiceItem paper = dbG.invoiceItemGet("Receipt Paper - 21 Rolls");
			HBInvoice invoice = new HBInvoice(ModuleTestStore.storeId(), -3);
			invoice.setDates(new DateTime().minusDays(10), new DateTime().minusDays(10));
			invoice.itemAdd(InvoiceItem.createInvoiceLineItem("hbInvoiceLineItem", ModuleTestStore.storeId(), paper, 2, false, false));
			invoice.updateOrInsert(dbG);
			HBPayment payment = new HBPayment(ModuleTestStore.storeId());
			payment.setType(1);
			// Stored as a negative total: the 60.00 invoice less this 45.00 leaves the 15.00 due
			// asserted below.
			payment.setTotal(-45.0);
			// Five days back, after the invoice's date ten days back, so both fall before the
			// moment the list is opened.
			payment.setDate(Utils.getStartOfDayForDate(new DateTime().minusDays(5)));
			payment.updateOrInsert(dbG);
		});

		DialogMarketplace[] d = new DialogMarketplace[1];
		ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> d[0] = new DialogMarketplace(ModuleTestStore.owner()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String[] due = new String[1];
		int[] rows = new int[1];
		ScreenAnswers.whenShown(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> Register.call(d[0], "invoiceView"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, DialogInvoicesAndSMSUsage.class, invoices -> {
			try {
				rows[0] = ((HBTable) Screens.field(invoices, "table")).getRowCount();
				due[0] = ((JLabel) Screens.field(invoices, "lblDue")).getText();
				// The list is closed inside the handler, before the test goes on to its
				// assertions.
				invoices.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// One row for the invoice and one for the payment.
		assertEquals(2, rows[0]);
		// 2 x 30.00 invoiced, 45.00 paid
		assertTrue(due[0].contains("Total Due: $15.00"), due[0]);
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
