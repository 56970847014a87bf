package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Advanced analytic ordering: the ordering mode ranks the items of a product type by their sales,
 * puts the top 20 % in reorder group 1, the next 60 % in group 2 and the rest in group 3, and
 * orders each item for the reorder days of its group at its burn rate, less what is in stock, in
 * whole cases (a case more when the part left over reaches the group's threshold).
 */
public class TaskBuildAnalyticOrderAdvancedTest {

	/**
	 * These statics are set by sellLighters, not by setUp, so they are also filled when another
	 * test class calls sellLighters on its own.
	 */
	private static DatabaseAccessLocal db;
	private static Company company;
	private static CompanyAnalyticOrderMode mode;
	private static HBItem best;
	private static HBItem middle;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("analyticadvanced");
		company = new Company();
		sellLighters(company);
	}

	/**
	 * Saves the company as the supplier of ReportSales' brand, the default ordering mode and three
	 * lighters sold as below; DialogInventoryPurchaseOrderViewerAutomaticAnalyticsTest starts from it too.
	 */
	public static void sellLighters(Company supplier) throws Exception {
		// This is set here rather than in setUp because
		// DialogInventoryPurchaseOrderViewerAutomaticAnalyticsTest calls this method without this
		// class's setUp.
		db = ReportSales.db;
		ProductType lighters = ReportSales.productType("Lighters");
		supplier.setName("Acme Wholesale");
		supplier.setActive(true);
		supplier.updateOrInsert(db);
		db.insertBrandToCompanyLink(ReportSales.brand.getId(), supplier.getId());
		// Reloaded after the link is inserted, so the brand's new supplier is seen when the order
		// is built.
		SMoKEMetaData.reloadBrands();

		// the ordering mode, as its editor saves it: a group's burn rate over the last 30 days,
		// group 1 ordering for 30 days, group 2 for 10, group 3 not by analytics
		CompanyAnalyticParameters top = new CompanyAnalyticParameters(null, "Top", true, false, "LAST_X_DAYS", "30", 30, 50, null);
		top.updateOrInsert(db);
		CompanyAnalyticParameters mid = new CompanyAnalyticParameters(null, "Middle", true, false, "LAST_X_DAYS", "30", 10, 50, null);
		mid.updateOrInsert(db);
		CompanyAnalyticParameters rest = new CompanyAnalyticParameters(null, "Rest", false, false, "LAST_X_DAYS", "30", 0, 50, null);
		rest.updateOrInsert(db);
		// The mode is saved after the three groups because it takes their ids for groups 1 to 3.
		// The 20, 60 and 20 are the percentage split the class comment describes.
		mode = new CompanyAnalyticOrderMode(null, "Default", true, null, top.getId(), mid.getId(), rest.getId(), null, true, 20, 60, 20);
		mode.updateOrInsert(db);

		// three items sold in cases of 10 at 20.00: 25, 15 and 10 in stock
		best = item(lighters, "Torch", 25);
		middle = item(lighters, "Flint", 15);
		item(lighters, "Matches", 10);
		// The items' starting stock must fall in an earlier second than the sales below.
		Thread.sleep(1100);
		// sold since: 20 torches, 15 flints, no matches
		ItemSku torch = db.itemGetFromId(best.getId()).getTransactionSku(true);
		ItemSku flint = db.itemGetFromId(middle.getId()).getTransactionSku(true);
		for (int i = 0; i < 20; i++) {
			// The first 15 sales each ring up a torch and a flint, and the last 5 a torch only.
			ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, i < 15 ? new ItemSku[] { torch, flint } : new ItemSku[] { torch });
		}
		// the sales are stored to the second
		Thread.sleep(1100);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Each call to item() takes the next barcode, so no two items in the database share one.
	 */
	private static long barcode = 7012345678900L;

	/**
	 * Makes an item sold singly and in cases of 10 at 20.00 a case, with qoh in stock. The markup
	 * keys 10 and 1 give the case and single skus.
	 */
	private static HBItem item(ProductType type, String name, int qoh) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(1, barcode++);
		return HBItem.createAndSave(db, ReportSales.clerk.getId(), type, ReportSales.brand.getId(), name, 10, 20.0, null, markups, barcodes,
				new LinkedHashMap<>(), true, qoh);
	}

	/**
	 * Sums the item's lines in case it is on more than one. Gives 0 when the item is not on the
	 * order.
	 */
	private static int casesOrdered(PurchaseOrder po, HBItem item) {
		int cases = 0;
		for (OrderDetails od : po.getOrderDetails()) {
			if (od.getItemId().equals(item.getId())) {
				cases += od.getQuantity();
			}
		}
		return cases;
	}

	@Test
	void orderEachItemForItsSalesRankingGroup() throws Exception {
		TaskBuildAnalyticOrderAdvanced task = new TaskBuildAnalyticOrderAdvanced(db, company, null, true, mode, null, null, null);
		task.doInBackground();
		ItemSkuSales torch = task.getItems().get(best.getId());
		ItemSkuSales flint = task.getItems().get(middle.getId());
		assertEquals(1, (int) torch.getReorderGroup());
		assertEquals(2, (int) flint.getReorderGroup());
		// torch: 0.67 a day for 30 days, less the 5 left: 15 = 1.5 cases, 2 with the threshold;
		// flint: 0.5 a day for 10 days, none left: 5 = 0.5 case, 1 with the threshold; matches: none
		PurchaseOrder po = task.getPurchaseOrder();
		assertEquals(2, casesOrdered(po, best));
		assertEquals(1, casesOrdered(po, middle));
		assertEquals(2, po.getOrderDetails().size());
		// 3 cases at 20.00: the torch's 2 and the flint's 1.
		assertEquals(60.0, po.getTotal(), 0.001);
		// saved as an analytic order
		assertEquals(PurchaseOrder.STATUS_ORDER_ANALYTIC, po.getStatus());
		// Read back from the database, so this checks that the details were saved and not only
		// built.
		assertEquals(2, db.orderDetailsGet(4, po.getId(), null, null, null, null, false, null, null, false).size());
	}

	@Test
	void aBudgetCutsTheLowerRankedItemsFirst() throws Exception {
		// under 50.00: the flint's case goes, the torch's two stay
		TaskBuildAnalyticOrderAdvanced task = new TaskBuildAnalyticOrderAdvanced(db, company, null, true, mode, 50.0, null, null);
		task.doInBackground();
		PurchaseOrder po = task.getPurchaseOrder();
		assertEquals(2, casesOrdered(po, best));
		assertEquals(0, casesOrdered(po, middle));
		// The torch's 2 cases at 20.00. The flint's 20.00 would take the order to 60.00, over the
		// budget.
		assertEquals(40.0, po.getTotal(), 0.001);
	}
}
