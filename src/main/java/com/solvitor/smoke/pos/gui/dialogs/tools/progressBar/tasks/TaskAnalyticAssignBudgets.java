/*
 * Runs in the background to work out each included company's share of a budget from its sales and
 * purchases over a date range. It loads sales or reuses the cached list, groups them per company
 * into companyMap while building an overall total and an included-companies total, then adds each
 * company's purchase orders and returns to its entry and to the totals. Included companies get
 * their allocation, are added to the table and are summed into the included total, and both totals
 * are placed at the top. Status text changes at each stage for the progress dialog, and the
 * getters expose the results afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForCompany;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class TaskAnalyticAssignBudgets extends TaskForProgressBar
{


	private boolean dateChanged = false;
	private DateTime start = null;
	private DateTime end = null;
	private LinkedList<ItemSalesWithBrandAndCompany> itemSalesWithBrandAndCompany = null;
	private HashMap<Integer, ItemSalesForCompany> companyMap = null;
	private ItemSalesForCompany totalOverall = null;
	private ItemSalesForCompany totalTradeshowCompanies = null;
	private HBTable tableCompanySales = null;
	private Integer productTypeFilter = null;
	private Integer allocationField = null;
	private Double budget = null;
	/**
	 * Create the budget allocation task
	 */
	public TaskAnalyticAssignBudgets(boolean dateChanged, DateTime start, DateTime end, LinkedList<ItemSalesWithBrandAndCompany> itemSalesWithBrandAndCompany, HashMap<Integer, ItemSalesForCompany> companyMap, ItemSalesForCompany total, Integer productTypeFilter,  HBTable tableCompanySales, Integer allocationField, Double budget)
	{
		super("Analytic Budget Allocation");
		super.turnoffDoneChime();
		this.setMinorTaskDescription("Initializing...");
		this.dateChanged = dateChanged;
		this.start = start;
		this.end = end;
		this.itemSalesWithBrandAndCompany = itemSalesWithBrandAndCompany;
		this.companyMap = companyMap;
		this.totalOverall = total;
		this.tableCompanySales = tableCompanySales;
		this.productTypeFilter = productTypeFilter;
		this.allocationField = allocationField;
		this.budget = budget;
		
	}
	
	@Override
	public Void doInBackground()
	{
		try
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			int i = 1;
			
			// Load companies and sales with brand
			setMinorTaskDescription("Loading Companies For Analysis...");
			// Cleared first so a rerun replaces the rows rather than appending to them.
			tableCompanySales.clear();
			HashSet<Integer> companiesToInclude = db.companyGetIncludeTradeShow();
			// Cached sales passed to the constructor are reused unless the date range changed or
			// none were given.
			if (dateChanged || itemSalesWithBrandAndCompany == null)
			{
				setMajorAndMinorTaskDescription("Retrieving Sales for Date Range", "(Be patient, lots of sales! - Up to 5 mins)");
				itemSalesWithBrandAndCompany = db.reportByCompany(start, end, productTypeFilter, true, true);
				
			}
			
			LOGGER.info("itemSalesWithBrandAndCompany entries = " + itemSalesWithBrandAndCompany.size());
			
			// Process the item sales and put them in a map
			companyMap = new HashMap<Integer, ItemSalesForCompany>();
			// Both totals use id -999 and are kept out of companyMap, so they appear only as the
			// table's summary rows.
			totalOverall = new ItemSalesForCompany(-999, "Total");
			totalTradeshowCompanies = new ItemSalesForCompany(-999, "Total For Companies Below");
			setMajorTaskDescription("Analytic Budget Allocation");
			setMinorTaskDescription("Grouping Sales By Company");
			
			for (ItemSalesWithBrandAndCompany is : itemSalesWithBrandAndCompany)
			{
				// Total everything
				totalOverall.addItemData(is);
				// Maybe total just the tradeshow companies
				if (companiesToInclude.contains(is.getCompanyId()))
				{
					totalTradeshowCompanies.addItemData(is);
				}
				
				// Dump the rest of the data
				ItemSalesForCompany isc = companyMap.get(is.getCompanyId());
				if (isc == null)
				{
					
					isc = new ItemSalesForCompany(is.getCompanyId(), is.getCompanyName());
				}
				isc.addItemData(is);
				companyMap.put(is.getCompanyId(), isc);
				
				
			}
			
			// Get the POs and returns
			setMinorTaskDescription("Loading Purchase Orders");
			ArrayList<String> statusFilter = PurchaseOrder.getStatusPurchaseOrderAll();
			// Purchase orders are fetched only for companies that had sales in the range.
			for (ItemSalesForCompany isc : companyMap.values())
			{
				// Get the PO received
				LinkedList<OrderSuperClass> pos = db.getPurchaseOrdersAndReturns(
						isc.getId(), statusFilter, start, end,
						"dateOrderReceived",
						"dateReturned", false);
				for (OrderSuperClass order : pos)
				{
					isc.addPurchaseOrder(order, false);
					totalOverall.addPurchaseOrder(order, false);
					// Membership here is checked by the order's wholesale account id, not by the
					// company entry's id.
					if (companiesToInclude.contains(order.getCompanyWholesaleAccountId()))
					{
						totalTradeshowCompanies.addPurchaseOrder(order, false);
					}
				}
			}
			
			
			// Derive the budget 
			setMinorTaskDescription("Allocating Budget");
			LOGGER.info("TOTAL PROFIT = " + totalOverall.getProfit());

			// Load the tables for the trade show companies, then totals below
			
			double totalPercentage  = 0;
			double totalDollars = 0.0;
			
			for (ItemSalesForCompany isc : companyMap.values())
			{
				if (companiesToInclude.contains(isc.getId()))
				{
					// Each included company's share is set against the included-companies total,
					// and its dollars and percentage are summed for the summary row.
					isc.setTotalAndBudget(allocationField, budget, totalTradeshowCompanies);
					tableCompanySales.addRow(isc);
					totalDollars += isc.getAllocatedBudget(); 
					totalPercentage +=isc.getPercentOfTotalBudget();
				}
			}
			
			totalTradeshowCompanies.setTotalAndBudget(totalPercentage, totalDollars);
			// The overall total gets a zero allocation, so only the included-companies row carries
			// budget figures.
			totalOverall.setTotalAndBudget(0.0, 0.0);
			
			tableCompanySales.insertRow(0, totalTradeshowCompanies);
			// Both rows are inserted at index 0, so the overall total ends up first, the
			// included-companies total second, and the company rows follow in map iteration order.
			tableCompanySales.insertRow(0, totalOverall);
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Runs after the catch as well, so completion is signalled even when loading fails and the
		// table is left partly filled.
		setComplete();
		
		
		
		return null;
		 
	}
	
	@Override
	public String toString()
	{
		return "TASK - Analytic Assign Budgets";
		
	}

	/**
	 * Returns the sales used in this run, which a caller can pass back with dateChanged false to
	 * skip the database reload.
	 */
	public LinkedList<ItemSalesWithBrandAndCompany> getItemSalesWithBrandAndCompany()
	{
		return this.itemSalesWithBrandAndCompany;
	}
	
	public HashMap<Integer, ItemSalesForCompany> getCompanyMap()
	{
		return companyMap;
	}
	
	public ItemSalesForCompany getTotal()
	{
		return totalOverall;
	}
	
}
