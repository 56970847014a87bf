package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The suggested (analytic) order for a company that orders to meet the desired display and
 * backstock: the shortfall of each item of the company's brands, in whole master skus.
 */
public class TaskBuildAnalyticOrderTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("analytic");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		// the ordering mode, as DialogAnalyticOrderingOrderModeEditor first saves it
		new CompanyAnalyticOrderMode(null, "Default", true, 1000d, -1, -2, -3, -1, true, 20, 60, 20).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void orderTheShortfallToTheDesiredStockInWholeCases() throws Exception {
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		Company company = new Company();
		company.setName("Acme Wholesale");
		company.setAutoOrderingType(Company.ORDER_TYPE_MEET_DESIRED);
		company.updateOrInsert(db);
		// the brand is bought from the company (DialogBrandEdit's company links)
		db.insertBrandToCompanyLink(brand.getId(), company.getId());
		SMoKEMetaData.reloadBrands();

		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		markups.put(1, null);
		HBItem item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 10, 20.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 8);
		// 12 on display and 20 in the back wanted (DialogItemSkuSetDesired)
		ItemSku single = db.itemGetFromId(item.getId()).getTransactionSku(true);
		single.setDesiredDisplay(12);
		single.setDesiredBackstock(20);
		single.updateOrInsert(db);

		TaskBuildAnalyticOrder task = new TaskBuildAnalyticOrder(db, db.getCompany(company.getId()), true, null, null);
		task.doInBackground();
		PurchaseOrder po = task.getPurchaseOrder();
		assertEquals(1, po.getOrderDetails().size());
		OrderDetails od = po.getOrderDetails().getFirst();
		// 32 wanted, 8 on hand: 24 short, ordered in whole cases of 10 (the 0.4 case left over is
		// under the company's threshold)
		assertEquals(item.getId(), od.getItemId());
		assertEquals(2, od.getQuantity());
		assertEquals(10, od.getItemsPerSku());
		assertEquals(40.0, po.getTotal(), 0.001);
		// generated automatically: stored as an analytic order
		assertEquals(PurchaseOrder.STATUS_ORDER_ANALYTIC, po.getStatus());
		assertNotNull(po.getId());
		assertEquals(2, db.orderDetailsGet(4, po.getId(), null, null, null, null, false, null, null, false).getFirst().getQuantity());
	}
}
