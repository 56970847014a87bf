package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import static com.solvitor.smoke.pos.ScreenAnswers.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticOrderAdvancedTest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The automatic analytic orders screen (Inventory, Analytic Orders): regenerating builds the
 * suggested order of each company from its sales in the default (advanced) ordering mode, and
 * converting one turns it into a pending purchase order saved from the purchase order editor,
 * the analytic order then going away.
 */
public class DialogInventoryPurchaseOrderViewerAutomaticAnalyticsTest {

	private static Company company;
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("analyticviewer");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		company = new Company();
		// Set before sellLighters, which is handed this same company.
		company.setAutoGenerateAnalyticOrders(true);
		// the advanced mode made the default
		SMoKEProperties.setValue("PROPERTY_ANALYTIC_ORDERING_USE_ADVANCED", true);
		// sold in cases of 10 at 20.00: 25 torches, 15 flints and 10 matches in stock; sold since:
		// 20 torches, 15 flints, no matches
		TaskBuildAnalyticOrderAdvancedTest.sellLighters(company);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Reads status and company of every row in id order through a root connection, so the stored
	 * orders compare as plain lists; only the fixed table names below are passed in.
	 */
	private static List<Object> orders(String table) throws Exception {
		List<Object> rows = new ArrayList<>();
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select status, companyId from " + table + " order by id")) {
			while (rs.next()) {
				rows.add(List.of(rs.getString(1), rs.getInt(2)));
			}
		}
		return rows;
	}

	/** Runs a button's action on the event thread, as the button does. */
	/** The editor's Save button. */
	private static void save(DialogInventoryPurchaseOrderEditor editor) {
		// Save is clicked rather than called, so the editor takes its own save path; a field
		// lookup failure is rethrown unchecked because the callback cannot throw checked
		// exceptions.
		try {
			((AbstractButton) Screens.field(editor, "btnSave")).doClick();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void regenerateThenConvertToAPurchaseOrder() throws Exception {
		DialogInventoryPurchaseOrderViewerAutomaticAnalytics[] d = new DialogInventoryPurchaseOrderViewerAutomaticAnalytics[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogInventoryPurchaseOrderViewerAutomaticAnalytics(manager, company));
		HBTable table = Screens.field(d[0], "tablePO");
		// Empty before regenerating, so the one row checked later can only come from
		// regenerateOrders.
		assertEquals(0, table.getRowCount());

		// yes to cleaning up brands and to regenerating for the company; the orders are built
		// under a progress window and added to the screen as each is done
		List<String> shown = ScreenAnswers.answerAll(() -> onEventThread(() -> d[0].regenerateOrders()));
		// Rows arrive from the progress task after regenerateOrders returns, so poll every 20 ms
		// up to PATIENCE_MS; if time runs out the row count check below fails.
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (table.getRowCount() == 0 && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		// Two questions answered: the brand cleanup and the regeneration.
		assertEquals(2, shown.size(), shown.toString());
		assertEquals(1, table.getRowCount(), shown.toString());
		PurchaseOrder analytic = (PurchaseOrder) table.getObject(0);
		// the torch for 30 days: 2 cases, the flint for 10: 1 case
		assertEquals(60.0, analytic.getTotal(), 0.001);
		assertEquals(List.of(List.of("ANALYTIC", company.getId())), orders("analyticpurchaseorder"));

		// converting: nothing sold since, so no rebuild is offered; the editor saves it
		SwingUtilities.invokeAndWait(() -> table.selectRow(0, false));
		shown = ScreenAnswers.whenShown(() -> onEventThread(() -> d[0].convertToPurchaseOrder()), DialogInventoryPurchaseOrderEditor.class,
				editor -> save(editor));
		assertEquals(List.of(List.of("PENDING", company.getId())), orders("purchaseorder"), shown.toString());
		// Empty: converting removes the analytic order.
		assertEquals(List.of(), orders("analyticpurchaseorder"));
		assertTrue(shown.size() == 1 && shown.get(0).startsWith("Purchase Order Saved!"), shown.toString());
	}
}
