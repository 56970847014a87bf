/*
 * Drives DialogBuildOrder without showing it. Its private actions run through SubScreens.call, and
 * their message dialogs are answered by Screens.answer or ScreenAnswers.answerAll. The first test
 * prints an empty order, then a two-item one, and reads the saved order back with SQL that joins
 * customerorder to customerorderitem. The second searches by name and clicks the single result.
 * Both share one database set up before all tests and dropped after them.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The customer interface's "Build Order": a signed-in customer scans what they want, and the order
 * is saved and printed for the staff to pull.
 */
public class DialogBuildOrderTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("buildorder");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void scannedItemsBecomeTheCustomersOrder() throws Exception {
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku torpedo = ReportSales.item("Torpedo", 8.0, 20.0);
		HBAccount ann = new HBAccount(null, HBAccount.updateId("Ann", "Buyer", "2155550131"), "Ann", "Buyer", null, 2155550131L, true, -1);
		ann.updateOrInsert(ReportSales.db);

		DialogBuildOrder d = new DialogBuildOrder(ReportSales.clerk, ann, null);
		// nothing scanned yet: nothing to print
		assertTrue(Screens.answer(SubScreens.call(d, "printCustomerOrder"), JOptionPane.OK_OPTION).contains("No items added to the order!"));

		// the customer scans the two cigars' barcodes
		for (ItemSku sku : new ItemSku[] { robusto, torpedo }) {
			((JTextField) Screens.field(d, "txtSearchName")).setText(String.valueOf(sku.getBarcodes().keySet().iterator().next()));
			SubScreens.call(d, "processSearchText").run();
		}
		// One row per scanned item, so the two barcodes give two rows.
		assertEquals(2, ((HBTable) Screens.field(d, "table")).getRowCount());

		// printed for the staff (no receipt printer here: the order is saved all the same), and the
		// customer is told what comes next
		List<String> shown = ScreenAnswers.answerAll(SubScreens.call(d, "printCustomerOrder"));
		assertTrue(shown.get(shown.size() - 1).contains("Thank you for being part of our Loyalty Program!"), shown.toString());
		d.dispose();
		// This test is the only one that prints an order, so the first grouped row is Ann's: 2
		// items totalling 10.00 + 20.00 = 30.00, with her id, the clerk's id and her name.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select o.accountId, o.userId, o.nameForOrder, count(i.id), sum(i.total) from customerorder o"
						+ " join customerorderitem i on i.pId = o.id group by o.id")) {
			assertTrue(rs.next());
			assertEquals(ann.getId(), rs.getInt(1));
			assertEquals(ReportSales.clerk.getId(), rs.getInt(2));
			assertEquals(ann.toString(), rs.getString(3));
			assertEquals(2, rs.getInt(4));
			assertEquals(30.0, rs.getDouble(5), 0.001);
		}
	}

	@Test
	void aSearchResultClickedGoesOnTheOrder() throws Exception {
		ReportSales.item("Corona Gorda", 5.0, 12.0);
		HBAccount bea = new HBAccount(null, HBAccount.updateId("Bea", "Buyer", "2155550132"), "Bea", "Buyer", null, 2155550132L, true, -1);
		bea.updateOrInsert(ReportSales.db);

		DialogBuildOrder d = new DialogBuildOrder(ReportSales.clerk, bea, null);
		// the customer searches by name and clicks the result
		((JTextField) Screens.field(d, "txtSearchName")).setText("Corona Gorda");
		SubScreens.call(d, "processSearchText").run();
		HBTable results = Screens.field(d, "tableSearch");
		assertEquals(1, results.getRowCount());
		// The row is selected before the click, on the event thread, so the table's click handling
		// finds row 0 selected.
		SwingUtilities.invokeAndWait(() -> {
			results.setRowSelectionInterval(0, 0);
			// A single click (count 1) at point (5, 5) inside the results table.
			results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
		});
		// The clicked result becomes the order's only row.
		assertEquals(1, ((HBTable) Screens.field(d, "table")).getRowCount());
		d.dispose();
	}
}
