package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.DialogAdminTools;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingItemSku;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TableModelEvent;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The suggested (analytic) order for a company that orders to meet the desired display and
 * backstock: the shortfall of each item of the company's brands, in whole master skus; and the
 * analytic order as the dashboard's Create Analytic Purchase Order builds it on the screen.
 */
public class TaskBuildAnalyticOrderTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("analytic");
		db = ReportSales.db;
		user = ReportSales.user("M1", "Max");
		// Saved as an admin: this is the user the dashboard is opened for in the second test.
		user.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		user.updateOrInsert(db);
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
		// This ordering type is what makes the order go by the desired display and backstock. The
		// second test's company leaves it unset.
		company.setAutoOrderingType(Company.ORDER_TYPE_MEET_DESIRED);
		company.updateOrInsert(db);
		// the brand is bought from the company (DialogBrandEdit's company links)
		db.insertBrandToCompanyLink(brand.getId(), company.getId());
		// Reloaded after the link is inserted, so the task finds the company's brand.
		SMoKEMetaData.reloadBrands();

		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		markups.put(1, null);
		// Sold in cases of 10 at 20.00 a case, with 8 in stock.
		HBItem item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 10, 20.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 8);
		// 12 on display and 20 in the back wanted (DialogItemSkuSetDesired)
		ItemSku single = db.itemGetFromId(item.getId()).getTransactionSku(true);
		single.setDesiredDisplay(12);
		single.setDesiredBackstock(20);
		// The desired amounts are set on the single sku and must be saved before the task reads
		// them.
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
		// 2 cases at 20.00.
		assertEquals(40.0, po.getTotal(), 0.001);
		// generated automatically: stored as an analytic order
		assertEquals(PurchaseOrder.STATUS_ORDER_ANALYTIC, po.getStatus());
		assertNotNull(po.getId());
		// Read back from the database, so this checks the saved quantity.
		assertEquals(2, db.orderDetailsGet(4, po.getId(), null, null, null, null, false, null, null, false).getFirst().getQuantity());
	}

	/**
	 * Dashboard > Create Analytic Purchase Order for a company whose four items sell but have no
	 * desired display or backstock: the warning counts all four and the order holds all four. The
	 * bar's 100 closes the progress dialog and lets the screen read its table and order, so it
	 * must not come before the last row is in.
	 */
	@Test
	void theWarningCountsEveryItemWithoutADesiredStockAndTheOrderHoldsThemAll() throws Exception {
		Brand brand = new Brand(null, null, "Zippo", "Zippo", null, null, null, true, "Zippo", null);
		brand.updateOrInsert(db);
		ProductType lighters = ReportSales.productType("Lighters");
		Company company = new Company();
		company.setName("Zippo Wholesale");
		company.updateOrInsert(db);
		db.insertBrandToCompanyLink(brand.getId(), company.getId());
		SMoKEMetaData.reloadBrands();
		// none in stock, each sold five times yesterday
		ItemSku[] skus = new ItemSku[4];
		for (int i = 0; i < skus.length; i++) {
			LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
			markups.put(1, null);
			HBItem item = HBItem.createAndSave(db, user.getId(), lighters, brand.getId(), "Lighter " + i, 1, 10.0, 20.0, markups, new LinkedHashMap<>(),
					new LinkedHashMap<>(), false, 0);
			// With one item per sku, the master sku is the one sold.
			skus[i] = db.itemGetFromId(item.getId()).getMasterSku();
		}
		for (int i = 0; i < 5; i++) {
			// Every sale rings up all four skus, so each is sold five times.
			ReportSales.sale(new DateTime().minusDays(1), ReportSales.clerk, ReportSales.CASH, skus);
		}

		DialogAdminTools[] dashboard = new DialogAdminTools[1];
		ScreenAnswers.answerAll(() -> dashboard[0] = new DialogAdminTools(user, false));
		// the task's progress each time it puts a row in the table (on the task's own thread)
		List<Integer> progressAtRow = new CopyOnWriteArrayList<>();
		PurchaseOrder[] order = new PurchaseOrder[1];
		// shown collects the messages shown while the screen is open. The warning is looked for in
		// them.
		List<String> shown = ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> Register.click(dashboard[0].getContentPane(),
				"Create Analytic Purchase Order")), DialogAnalyticOrderingItemSku.class, d -> {
			try {
				HBTable table = Screens.field(d, "table");
				// The listener must be added before the company is chosen, or the rows inserted by
				// the calculation would be missed.
				table.getModel().addTableModelListener(e -> {
					if (e.getType() == TableModelEvent.INSERT) {
						// The progress at each inserted row must stay under 100. A full bar closes
						// the progress dialog before the table is complete.
						progressAtRow.add(runningTask().getProgress());
					}
				});
				// the company chosen: the screen calculates at once
				JComboBox<Company> companies = Screens.field(d, "cboCompany");
				// The company is picked by id, because the combo holds every company in the store.
				for (int i = 0; i < companies.getItemCount(); i++) {
					if (company.getId().equals(companies.getItemAt(i).getId())) {
						companies.setSelectedIndex(i);
					}
				}
				// The screen calculates as soon as the company is chosen, so the order is read
				// once the choice returns.
				order[0] = Screens.field(d, "poFromTask");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			d.setVisible(false);
		});
		// Disposed on the event thread, as Swing windows must be.
		SwingUtilities.invokeAndWait(() -> dashboard[0].dispose());
		// One row per item: four items, four inserts.
		assertEquals(4, progressAtRow.size());
		assertTrue(progressAtRow.stream().allMatch(p -> p < 100), "the bar was full before the last row was in: " + progressAtRow);
		assertTrue(shown.stream().anyMatch(m -> m.contains("There are 4 items without Desired Backstock")), shown.toString());
		assertEquals(4, order[0].getOrderDetails().size());
	}

	/** The task the progress dialog shows while it runs. */
	private static TaskForProgressBar runningTask() {
		for (Window w : Window.getWindows()) {
			if (w instanceof DialogProgressBar) {
				try {
					TaskForProgressBar task = Screens.field(w, "task");
					// Only a started task is taken. A progress dialog whose task has not started
					// or is done is skipped.
					if (task.getState() == SwingWorker.StateValue.STARTED) {
						return task;
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Reached when no progress dialog holds a started task, which fails the listener that
		// asked.
		throw new IllegalStateException("no task running");
	}
}
