/*
 * Builds a suggested restocking purchase order for one company as a background progress-bar task.
 * doInBackground gathers sales records for each brand the company carries. It sets each record's
 * sold quantity over the company's analytic interval and its three desired profiles, then sorts
 * the records. It then fills in on-hand, unreceived, backorder and wholesale counts, computes each
 * item's order amount, and stores the result in finalISS and the running dollar total.
 * buildPurchaseOrder turns each record with a positive order quantity into an order line. When
 * automaticGeneration is set, it saves the order and its lines unless the total falls below
 * minAmount; callers read results through the getters after the task completes.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class TaskBuildAnalyticOrder extends TaskForProgressBar{
	public static final boolean SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE = false;

	/**
	 * Keyed by item id and filled in sorted order during doInBackground; buildPurchaseOrder reads
	 * it, so calling that method before the task runs yields an order with no lines.
	 */
	private LinkedHashMap<Integer, ItemSkuSales> finalISS = new LinkedHashMap<>();
	/**
	 * Sum of the dollar amounts returned by calculateAnalyticsOriginal for every item processed.
	 */
	private double analyticTotalDollars = 0;

	private DatabaseAccessLocal db = null;
	private Company company = null;
	private HBTable table = null;
	private boolean automaticGeneration = false;
	private Double minAmount = null;
	/**
	 * The defaults apply when null is passed. type is written to the saved order and its lines;
	 * status is written to the order and is also passed when deleting earlier automatic orders.
	 */
	private Integer type = 4;
	private String status = "ANALYTIC";

	/**
	 * The shorter constructors pass no table and no minAmount, so an automatic order is saved
	 * whatever its total.
	 */
	public TaskBuildAnalyticOrder(Company company, boolean automaticGeneration, Integer type, String status) {
		this(null, company, null, automaticGeneration, null, type, status);
	}
	public TaskBuildAnalyticOrder(DatabaseAccessLocal db, Company company, boolean automaticGeneration, Integer type, String status) {
		this(db, company, null, automaticGeneration, null, type, status);
	}
	public TaskBuildAnalyticOrder(DatabaseAccessLocal db, Company company, HBTable table, boolean automaticGeneration, Double minAmount, Integer type, String status) {
		// company must be non-null here, since its name is read before any field is set.
		super(company.getName());

		super.turnoffDoneChime();
		setLogTaskUpdates(SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE);
		setMinorTaskDescription("Initializing...");

		this.db = db;
		this.company = company;
		this.table = table;
		this.automaticGeneration = automaticGeneration;
		this.minAmount = minAmount;
		if(type!=null) {
			this.type = type;
		}
		if(status!=null) {
			this.status = status;
		}

		// A null db falls back to the shared connection from SmokeUtils.getDB.
		if(this.db==null) {
			this.db = SmokeUtils.getDB();
		}
	}

	@SuppressWarnings("unused")
	@Override
	public Void doInBackground() {
		try {

			// i is a coarse step counter (1, 2, 3, ...) used for progress before the per-brand and
			// per-item loops take over.
			int i = 1;

			setProgressBarValue(i++);

			// Clearing first keeps the table limited to rows from this run.
			if(table!=null) {
				table.clear();
			}

			HashSet<Integer> brands = SMoKEMetaData.getBrandsForCompany(company.getId());
			setProgressBarValue(i++);

			int bCount = 0;
			LinkedHashMap<Integer, ItemSkuSales> items = new LinkedHashMap<>();
			// When the company has no brands, the loops are skipped, but buildPurchaseOrder still
			// runs on an empty finalISS and produces a zero-total order.
			if(brands!=null) {
				// The three profiles are loaded once and shared by every item of every brand.
				DesiredBackstockDisplayProfile desiredProfile1 = db.desiredBackstockDisplayProfileGetById(company.getDesiredProfileGroup1());
				DesiredBackstockDisplayProfile desiredProfile2 = db.desiredBackstockDisplayProfileGetById(company.getDesiredProfileGroup2());
				DesiredBackstockDisplayProfile desiredProfile3 = db.desiredBackstockDisplayProfileGetById(company.getDesiredProfileGroup3());

				for(int brandId : brands) {
					setProgressBarValue(bCount, brands.size());
					bCount++;

					LinkedHashMap<Integer, ItemSkuSales> itemsForBrand = db.itemSkuSalesBuildListForBrandId(company.useProductTypeForSkuRankings(), brandId, null, false, null);
					for(ItemSkuSales iss : itemsForBrand.values()) {

						// Arguments are units sold in the interval, units wholesaled in the
						// interval, and the interval length in days; for example, a 30-day
						// interval passes 30.
						iss.setQuantitySold(db.itemSkuSalesGetTotalSoldForInterval(iss, company.getAnalyticInterval()), QOH.getWholesaledInventorySold(iss.getItemId(), company.getAnalyticInterval()), Days.daysIn(company.getAnalyticInterval()).getDays());
						iss.setDesiredProfiles(desiredProfile1, desiredProfile2, desiredProfile3);
					}
					// If an item id appears under two brands, the record from the later brand
					// replaces the earlier one.
					items.putAll(itemsForBrand);
				}

				setProgressBarValue(i++);
				// The sorted order fixes the order in which table rows and order lines are
				// produced.
				items = Utils.sortByValue(items);

				setProgressBarValue(i++);

				int totalSize = items.size();

				int issCount = 0;
				for(ItemSkuSales iss : items.values()) {

					// After cancellation the remaining items are skipped rather than the loop
					// broken, and the purchase order is still built from the items already
					// processed.
					if(canceled) {
						continue;
					}

					issCount++;

					String s = "Calculating Analytic Order for Item " + issCount + " of " + totalSize;
					setMinorTaskDescription(s);
					setProgressBarValueKeepUnder100(issCount, totalSize);
					if(SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE) {
						LOGGER.info(s);
					}

					///////////////////////////////////////////////
					//WHOLESALE & QOH
					///////////////////////////////////////////////
					int qoh = new QOH(iss.getItemId(), null).getQOH();
					// Any lookup that returns null counts as zero.
					int onUnreceivedOrders = 0, onBackOrders = 0, onWholesaledDraft = 0, onWholesaledBackorder = 0;

					Integer onBackOrdersObject = SmokeUtils.getDB().backordersGetForItemId(iss.getItemId());
					if(onBackOrdersObject != null) {
						onBackOrders = (int)onBackOrdersObject;
					}

					Integer onUnreceivedOrdersObject = SmokeUtils.getDB().onUnreceivedOrdersGetForItemId(iss.getItemId());
					if(onUnreceivedOrdersObject != null) {
						onUnreceivedOrders = (int)onUnreceivedOrdersObject;
					}

					Integer onWholesaledDraftObject = QOH.getWholesaleDraft(iss.getItemId());
					if(onWholesaledDraftObject != null) {
						onWholesaledDraft = (int)onWholesaledDraftObject;
					}

					Integer onWholesaledBackorderObject = QOH.getWholesaleBackorder(iss.getItemId());
					if(onWholesaledBackorderObject != null) {
						onWholesaledBackorder = (int)onWholesaledBackorderObject;
					}
					iss.setInventoryData(qoh, onUnreceivedOrders, onBackOrders, onWholesaledDraft, onWholesaledBackorder);





					///////////////////////////////////////////////
					//ANALYTICS
					///////////////////////////////////////////////
					double totalForISS = iss.calculateAnalyticsOriginal(company);
					analyticTotalDollars += totalForISS;
					finalISS.put(iss.getItemId(), iss);

					if(table!=null) {
						table.addRow(iss);
					}
				}
			}

			//PURCHASE ORDER
			setProgressBarValue(99);
			buildPurchaseOrder();
		}catch(Exception ex) {
			// On failure the error is printed and shown. setComplete still runs, so the task
			// finishes with whatever was processed before the exception.
			ex.printStackTrace();
			Utils.showMessageError(ex);
		}

		setComplete();
		return null;
	}

	public LinkedHashMap<Integer, ItemSkuSales> getItems(){
		return finalISS;
	}

	public double getAnalyticTotalDollars() {
		return analyticTotalDollars;
	}

	private PurchaseOrder po = null;
	public PurchaseOrder getPurchaseOrder() {
		return po;
	}

	/**
	 * Deletes the company's earlier automatic orders with this status, then builds a new order
	 * from finalISS. Only items with a positive order quantity become lines, and each line is
	 * priced from its SKU's primary cost.
	 */
	public void buildPurchaseOrder() {
		LOGGER.info("Building Purchase Order for " + company.getName() + " [" + company.getId() + "]");

		company.deleteAutomaticAnalyticOrders(status);

		LinkedList<OrderDetails> orderDetails = new LinkedList<>();

		po = new PurchaseOrder();
		double total = 0;
		for(ItemSkuSales iss : finalISS.values()) {
			if(iss.getTotalOrderQuantity() > 0) {
				ItemSku itemSku = db.itemSkuGetFromId(iss.getItemSkuId());
				OrderDetails od = new OrderDetails(null, 0, iss.getItemId(),
						itemSku.getManfSku(), itemSku, iss.getBrandId(), iss.getPrimaryItemSkuItemsPerSku(),
						iss.getTotalOrderQuantity(), iss.getPrimaryItemSkuCost(), null, null, null, null, null, null, iss.getItemName(), iss.getItemNameShort(), iss.getBrandName());

				// The line total is read after adjust, so the order total reflects the adjusted
				// line.
				od.adjust(db, company, itemSku);
				double lineTotal = od.getTotalAmount();

				orderDetails.add(od);
				total += lineTotal;
			}
		}

		po.setNotes("Automatic Analytic Order generated on " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(System.currentTimeMillis()));
		po.setVendorCompanyWholesaleAccount(company);
		po.setTotal(total);
		po.setOrderDetails(orderDetails);

		// Without automatic generation, the order exists only in memory and is returned by
		// getPurchaseOrder.
		if(automaticGeneration) {

			boolean save = true;
			// For example, if minAmount is 500 and total is 420, nothing is saved and po becomes
			// null, so getPurchaseOrder returns null.
			if(minAmount!=null) {
				if(total < minAmount) {
					save = false;
				}
			}

			if(save) {
				po.setType(type);
				po.setStatus(status);
				// The received date is set to now, and the same instant is used as the date for
				// inventory calculation.
				po.setDateOrderReceived(new DateTime());
				po.setDateToUseForCalculatingInventory(po.getDateOrderReceived());

				// The order is saved before its lines, because each line takes its parent id from
				// po.getId.
				po.updateOrInsert(db);
				saveOrderDetails(po);
			}else {
				po = null;
			}
		}
	}

	private void saveOrderDetails(PurchaseOrder po) {
		for(OrderDetails od : po.getOrderDetails()) {
			// Each line is linked to the saved order and its wholesale account, and its id is
			// cleared before the line is written.
			od.setParentId(po.getId());
			od.setCompanyId(po.getCompanyWholesaleAccountId());

			od.setType(type);
			od.setId(null);
			od.updateOrInsert(db);
		}
	}

	@Override
	public String toString() {
		return "TASK - Build Analytic Order for " + company + " [MIN TO CREATE = " + minAmount + "]";
	}

	public String getCompanyName() {
		return company.getName();
	}

	/**
	 * The task id is the company id, so tasks for the same company share an id.
	 */
	public Integer getTaskId() {
		return company.getId();
	}
}
