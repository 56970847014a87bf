/*
 * Builds a budget-aware restocking purchase order for one company as a background progress-bar
 * task. An analytic mode supplies the ranking flag, the interval for each reorder group, the
 * desired profiles and the minimum order amount. doInBackground loads sales records per brand and
 * sets each one's sold quantity over its reorder group's interval. It then sorts the records and
 * fills in inventory counts before running the advanced calculation into itemsUpdated. If a budget
 * is given, it then cuts one unit at a time from items chosen by getIdToReduce until the order
 * cost drops below the budget. The final records go to finalISS and the table. buildPurchaseOrder
 * saves the resulting order when automaticGeneration is set and the total meets the mode's
 * minimum.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class TaskBuildAnalyticOrderAdvanced extends TaskForProgressBar{
	public static final boolean SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE = false;

	private LinkedHashMap<Integer, ItemSkuSales> finalISS = new LinkedHashMap<>();
	private double analyticTotalDollars = 0;

	private DatabaseAccessLocal db = null;
	private Company company = null;
	private HBTable table = null;
	private boolean automaticGeneration = false;
	/**
	 * Never null after construction; a null argument falls back to
	 * SmokeUtils.getAnalyticModeOrdering.
	 */
	private CompanyAnalyticOrderMode mode = null;
	/**
	 * A null budget skips the reduction loop entirely.
	 */
	private Double budget = null;
	private Integer type = 4;
	private String status = "ANALYTIC";

	public TaskBuildAnalyticOrderAdvanced(DatabaseAccessLocal dbParam, Company companyParam, HBTable tableParam, boolean automaticGenerationParam, CompanyAnalyticOrderMode modeParam, Double budgetParam, Integer type, String status) {
		// companyParam must be non-null, since its name is read first.
		super(companyParam.getName());

		super.turnoffDoneChime();
		setLogTaskUpdates(SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE);
		setMinorTaskDescription("Initializing...");

		db = dbParam;
		company = companyParam;
		table = tableParam;
		automaticGeneration = automaticGenerationParam;

		if(db==null) {
			db = SmokeUtils.getDB();
		}

		mode = modeParam;
		if(this.mode==null) {
			mode = SmokeUtils.getAnalyticModeOrdering();
		}

		if(type != null) {
			this.type = type;
		}

		if(status != null) {
			this.status = status;
		}

		budget = budgetParam;
	}

	@SuppressWarnings("unused")
	@Override
	public Void doInBackground() {
		try {

			int i = 1;

			setProgressBarValue(i++);

			if(table!=null) {
				table.clear();
			}

			// The ranking flag is read once from the mode and used for every brand's item list.
			boolean useProductTypeForSkuRankings = mode.isProductTypeRanking();
			setProgressBarValue(i++);

			Integer companyId = company.getId();
			HashSet<Integer> brands = SMoKEMetaData.getBrandsForCompany(companyId);
			setProgressBarValue(i++);

			int bCount = 0;
			LinkedHashMap<Integer, ItemSkuSales> items = new LinkedHashMap<>();
			if(brands!=null) {
				for(int brandId : brands) {

					// The coarse counter advances once per brand; the per-item progress call below
					// then overrides it within each brand.
					setProgressBarValue(i++);

					bCount++;

					setMinorTaskDescription("Loading Items for Brand " + bCount + " of " + brands.size() + "...");

					LinkedHashMap<Integer, ItemSkuSales> itemsForBrand = db.itemSkuSalesBuildListForBrandId(useProductTypeForSkuRankings, brandId, null, false, null);

					int iCount = 0;
					for(ItemSkuSales iss : itemsForBrand.values()) {

						iCount++;

						setMinorTaskDescription("Desired & Burn Rate -> Brand [" + bCount + "/" + brands.size() + "] & Item " + iCount + "/" + itemsForBrand.size() + "] ");
						// Dividing by size+1 keeps the bar short of full on the last item.
						setProgressBarValue(iCount, itemsForBrand.size()+1);

						Integer reorderGroup = iss.getReorderGroup();

						// items without a reorder group fall back to group 3
						if(reorderGroup==null) {
							reorderGroup = 3;
						}

						if(reorderGroup!=null) {

							// The interval depends on both the company and the item's reorder
							// group; for example, an item with no group uses the mode's group 3
							// interval.
							HBInterval analyticInterval = mode.getInterval(companyId, reorderGroup);
							int wholesale = QOH.getWholesaledInventorySold(iss.getItemId(), company.getAnalyticInterval());

							iss.setCompanyMode(companyId, mode);
							// The day count comes from the same per-group interval as the sold
							// quantity.
							iss.setQuantitySold(db.itemSkuSalesGetTotalSoldForInterval(iss, analyticInterval), wholesale, Days.daysIn(analyticInterval).getDays());
						}

						iss.setDesiredProfiles(companyId, mode);
					}
					items.putAll(itemsForBrand);
				}

				setProgressBarValue(i++);
				items = Utils.sortByValue(items);

				setProgressBarValue(i++);

				int totalSize = items.size();

				int issCount = 0;

				// Processed records are held here in sorted order, so the budget loop can change
				// their quantities before they reach finalISS and the table; the table therefore
				// shows the reduced quantities.
				LinkedHashMap<Integer, ItemSkuSales> itemsUpdated = new LinkedHashMap<>();

				for(ItemSkuSales iss : items.values()) {

					if(canceled) {
						continue;
					}

					issCount++;

					String s = "Calculating Analytic Order for Item " + issCount + " of " + totalSize;
					setMinorTaskDescription(s);
					setProgressBarValue(issCount, totalSize+1);
					if(SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE) {
						LOGGER.info(s);
					}

					///////////////////////////////////////////////
					//WHOLESALE & QOH
					///////////////////////////////////////////////
					int qoh = new QOH(iss.getItemId(), null).getQOH();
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
					setMinorTaskDescription("Calculating Analytics" + s);
					// Takes no arguments; it works on the values already set on this record by
					// setCompanyMode, setQuantitySold, setDesiredProfiles and setInventoryData.
					double totalForISS = iss.calculateAnalyticsAdvanced();

					analyticTotalDollars += totalForISS;
					itemsUpdated.put(iss.getItemId(), iss);
				}

				//IF I NEED TO GO UNDER BUDGET - reduce order
				double itemsTotal = 0;
				for(Map.Entry<Integer, ItemSkuSales> e : itemsUpdated.entrySet()) {
					ItemSkuSales iss = e.getValue();
					itemsTotal += iss.getTotalOrderCost();
				}

				if(budget!=null) {

					// itemsReduced holds items already cut in the current round, so successive
					// cuts rotate across items. reduceDesired starts false and escalates once no
					// item can be cut otherwise.
					boolean reduceDesired = false;
					HashSet<Integer> itemsReduced = new HashSet<>();
					// Each pass cuts at most one unit from one item, then re-sums the order cost.
					// For example, with a budget of 1000 and a total of 1040, cutting an item
					// whose unit cost is 25 leaves 1015, so the loop runs again.
					while(itemsTotal >= budget) {

						LOGGER.info(company.getName() + " | BUDGET: " + Constants.CURRENCY.format(budget) + " | TOTAL: " + Constants.CURRENCY.format(itemsTotal));
						LOGGER.info("CURRENT ORDER...");

						for(Map.Entry<Integer, ItemSkuSales> e : itemsUpdated.entrySet()) {
							ItemSkuSales iss = e.getValue();
							itemsTotal += iss.getTotalOrderCost();
						}


						Integer idToReduce = getIdToReduce(reduceDesired, itemsReduced, itemsUpdated);

						// Escalation order: first start a fresh round by clearing itemsReduced; if
						// still nothing qualifies, switch to reduceDesired, which stays true for
						// the rest of the loop.
						if(idToReduce==null) {
							itemsReduced = new HashSet<>();
							idToReduce = getIdToReduce(reduceDesired, itemsReduced, itemsUpdated);

							if(idToReduce==null) {
								reduceDesired = true;
								idToReduce = getIdToReduce(reduceDesired, itemsReduced, itemsUpdated);
							}
						}

						if(idToReduce!=null) {
							ItemSkuSales issToReduce = itemsUpdated.get(idToReduce);
							// Only a successful cut marks the item as reduced for this round.
							boolean success = issToReduce.reduceBy1(reduceDesired);
							if(success) {
								itemsReduced.add(issToReduce.getItemId());
							}

							itemsUpdated.put(idToReduce, issToReduce);
						}

						LOGGER.info("OLD TOTAL = " + itemsTotal);
						// The total is rebuilt from scratch after the cut, so the loop condition
						// sees the new cost.
						itemsTotal = 0;
						LOGGER.info("NEW ORDER...");
						for(Map.Entry<Integer, ItemSkuSales> e : itemsUpdated.entrySet()) {
							ItemSkuSales iss = e.getValue();
							itemsTotal += iss.getTotalOrderCost();
						}
						LOGGER.info("NEW TOTAL = " + itemsTotal);

						LOGGER.info("NEW TOTAL = " + itemsTotal);
					}
				}

				// The records are copied to finalISS and the table in sorted order, after any
				// budget cuts.
				for(Map.Entry<Integer, ItemSkuSales> e : itemsUpdated.entrySet()) {
					ItemSkuSales iss = e.getValue();
					finalISS.put(iss.getItemId(), iss);
					if(table!=null) {
						table.addRow(iss);
					}
				}
			}

			//PURCHASE ORDER
			LOGGER.info("BUILDING PURCHASE ORDER -> " + company.getName());
			setProgressBarValue(99);
			buildPurchaseOrder();
			LOGGER.info("COMPLETE -> " + company.getName());
		}catch(Exception ex) {
			// Errors are only printed here, with no message shown. setComplete still runs, so
			// callers receive whatever was built before the failure.
			ex.printStackTrace();
		}

		setComplete();
		LOGGER.info("ANALYTICS BUILT FOR " + company.getName());
		return null;
	}

	/**
	 * Returns the id of the first record, in sorted order, that is reducible with no group filter
	 * and was not yet cut this round. Failing that, it scans reorder groups 3, 2 and 1 in that
	 * order with the same test, and returns null when nothing qualifies.
	 */
	private Integer getIdToReduce(boolean reduceDesired, HashSet<Integer> itemsReduced, LinkedHashMap<Integer, ItemSkuSales> itemsUpdated) {

		for(Map.Entry<Integer, ItemSkuSales> e : itemsUpdated.entrySet()) {
			ItemSkuSales iss = e.getValue();

			if(iss.isReducable(reduceDesired, null)) {
				if(!itemsReduced.contains(iss.getItemId())) {
					LOGGER.info(iss.getItemName() + " | REDUCABLE!");
					return iss.getItemId();
				}
			}
		}

		for(int reorderGroup=3; reorderGroup>0; reorderGroup--) {
			for(Map.Entry<Integer, ItemSkuSales> e : itemsUpdated.entrySet()) {
				ItemSkuSales iss = e.getValue();

				if(iss.isReducable(reduceDesired, reorderGroup)) {
					if(!itemsReduced.contains(iss.getItemId())) {
						LOGGER.info(iss.getItemName() + " | REDUCABLE!");
						return iss.getItemId();
					}
				}
			}
		}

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

	public void buildPurchaseOrder() {
		LOGGER.info("Building Purchase Order for " + company.getName() + " [" + company.getId() + "]");

		// Earlier automatic orders for this company with the same status are deleted before the
		// new one is built.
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

		if(automaticGeneration) {

			boolean save = true;
			if(mode!=null) {
				// The minimum comes from the mode for this company; a null minimum lets any total
				// be saved.
				Double minAmount = getMinAmount();
				if(minAmount!=null) {
					if(total < minAmount) {
						save = false;
					}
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

	private Double getMinAmount() {
		return mode.getMinAmountToCreatePurchaseOrder(company.getId());
	}

	private void saveOrderDetails(PurchaseOrder po) {
		for(OrderDetails od : po.getOrderDetails()) {
			od.setParentId(po.getId());
			od.setCompanyId(po.getCompanyWholesaleAccountId());

			od.setType(4);
			od.setId(null);
			od.updateOrInsert(db);
		}
	}

	@Override
	public String toString() {
		// The minimum shown is looked up from the mode each time toString is called.
		return "TASK - Build Analytic Order for " + company + " [MIN TO CREATE = " + getMinAmount() + "]";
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
