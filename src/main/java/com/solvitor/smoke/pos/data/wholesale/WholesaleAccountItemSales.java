/*
 * Holds one row of a wholesale sales report, tallying item count, adjustments and total. The pair
 * of ids sets the row's kind: account and item filled for an item row, item null for an account's
 * totals row, and both null for the overall totals row. add(OrderDetails) adds raw sales to a row,
 * and add(WholesaleAccountItemSales) rolls one row into a totals row while also summing master-sku
 * counts. getV lays out the cells in the column order set by getTableMetaData. Names and
 * items-per-sku come from static caches keyed by item id, each filled by one database call per
 * item.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class WholesaleAccountItemSales extends HBObject
{
	/**
	 * META DATA
	 */
	public static final int MDI_WHOLESALE_ITEM_SALES = WholesaleAccountItemSales.class.hashCode(); 

	
	//how they are tied.
	private Integer accountId = null;
	/**
	 * A null here marks a totals row, as described for accountId.
	 */
	private Integer itemId = null;
	
	
	//total properties
	private int count = 0;
	/**
	 * Adds up getAdjustDollars and is shown in the "Markup/Profit" column.
	 */
	private double discounts = 0.0;
	private double total = 0.0;
	
	/**
	 * Stays null until load fills it, and getMasterSkuCount needs it loaded first.
	 */
	private Integer itemsPerSku = null;
	
	//names
	private String brandName = null;
	private String itemName = null;
	private String accountName = null;

	/**
	 * Stays null for rows that only receive OrderDetails. The first add of another row sets it to
	 * 0, and from then on getV shows this sum instead of computing a master-sku count.
	 */
	private Double totalMasterSkuCount = null;
	
	public WholesaleAccountItemSales()
	{
		this(null, null);
	}
	
	public WholesaleAccountItemSales(Integer accountId)
	{
		this(accountId, null);
	}
	
	public WholesaleAccountItemSales(Integer accountId, Integer itemId)
	{
		this.accountId = accountId;
		this.itemId = itemId;
	}
	
	private boolean isTotalsObjectOverall() {
		return accountId == null && itemId == null;
	}
	
	private boolean isStoresTotalObject() {
		return accountId != null && itemId == null;
	}
	
	/**
	 * Gets the account
	 */
	public Integer getAccountId()
	{
		return accountId;
	}
	
	/**
	 * adds to this object sales data
	 * @param od
	 */
	public void add(OrderDetails od)
	{
		// Leaves totalMasterSkuCount alone, so an item row works out its master-sku count from
		// count when it is displayed.
		discounts += od.getAdjustDollars();
		count += od.getTotalItems();
		total += od.getTotalAmount();
	}
	
	/**
	 * adds to this object sales data 
	 * @param wais
	 */
	public void add(WholesaleAccountItemSales wais)
	{
		// The count and money fields always add up. How much master-sku count is added depends on
		// this row's kind. An account totals row loads the incoming row and adds its rounded count
		// divided by items-per-sku; for example, 24 items at 12 per sku adds 2. The overall row
		// adds the incoming row's totalMasterSkuCount, so that row must already have received
		// adds. Any other kind adds 0.
		discounts += wais.discounts;
		count += wais.count;
		total += wais.total;

		//only totals objects collect the master sku count
		if(totalMasterSkuCount == null) {
			totalMasterSkuCount = 0d;
		}
		
		LOGGER.info("");
		double waisParamMasterSkuCount = 0; 
		if(isStoresTotalObject()) {
			// load must run first so that itemsPerSku is set before getMasterSkuCount divides by
			// it.
			wais.load();
			waisParamMasterSkuCount = wais.getMasterSkuCount();
		}else if(isTotalsObjectOverall()){
			waisParamMasterSkuCount = wais.totalMasterSkuCount;
		}
		
		totalMasterSkuCount += waisParamMasterSkuCount;
	}
	
	@Override
	public String toString()
	{
		// Returns "null" for totals rows.
		return "" + itemId;
	}
	
	/**
	 * gets the ITEM ID
	 */
	@Override
	public Integer getItemId()
	{
		return itemId;
	}
	
	/**
	 * gets the item name for this item - we just lookup the name
	 */
	@Override
	public String getItemName()
	{
		load();
		return itemName;
	}
	
	/**
	 * Brand name
	 */
	private String getBrandName()
	{
		load();
		return brandName;
	}
	
	/**
	 * Loads the item name, brand name etc
	 */
	private void load()
	{
		// Each field is filled only while it is still null, so lookups run once per row. For rows
		// with a null item id, the names stay null and itemsPerSku becomes 1.
		if(itemName == null)
			itemName = lookupItemName(itemId);
		
		if(brandName == null)
			brandName = lookupBrandName(itemId);
		
		if(itemsPerSku == null)
			itemsPerSku = lookupItemsPerSku(itemId);
		
		if(accountName == null)
		{
			// Falls back to "ALL ACCOUNTS" when there is no account id or the account is not
			// found. Totals rows get " TOTALS" added, giving for example "Acme TOTALS", or "ALL
			// ACCOUNTS TOTALS" when both ids are null.
			accountName = "ALL ACCOUNTS";
			if(accountId != null)
			{
				WholesaleAccount wa = WholesaleAccount.getWholesaleAccount(accountId);
				if(wa != null)
					accountName = wa.getName();
			}
			
			//totals row...
			if(itemId == null)
				accountName += " TOTALS";
		}
	}
	
	/**
	 * gets the account name
	 */
	private String getAccountName()
	{
		load();
		return accountName;
	}

	/**
	 * GET V
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// Cells are added in the same order as columns t0 to t6 in getTableMetaData; the row
		// object itself comes first, for the hidden object column.
		Vector<Object> v = new Vector<Object>();

		if(metaDataIndex == MDI_WHOLESALE_ITEM_SALES)
		{
			v.addElement(this);	//object column
			v.addElement(getAccountName());
			v.addElement(getBrandName());
			v.addElement(getItemName());
			v.addElement(count);
			
			if(totalMasterSkuCount != null) {
				v.addElement(totalMasterSkuCount);
			} else {
				v.addElement(getMasterSkuCount());
			}
			
			
			// The currency cells of totals rows are colored to match getForegroundColor and
			// getBackgroundColor: green on dark gray for the overall row, white on black for an
			// account row. Item rows keep the default colors.
			HBCurrency hbcDiscounts = new HBCurrency(discounts, true);
			HBCurrency hbcTotal = new HBCurrency(total, true);
			
			//total row for this account
			if(itemId == null) 
			{
				//overall totals row
				if(accountId == null) {
					hbcTotal.setColor(OVERALL_TOTAL_FG, OVERALL_TOTAL_BG);
					hbcDiscounts.setColor(OVERALL_TOTAL_FG, OVERALL_TOTAL_BG);
					
				//store totals - for this account
				} else {
					hbcTotal.setColor(Color.WHITE, ACCOUNT_TOTAL_BG);
					hbcDiscounts.setColor(Color.WHITE, ACCOUNT_TOTAL_BG);
				}
			}
			
			v.addElement(hbcDiscounts);
			v.addElement(hbcTotal);
		}
		
		return v;
	}
	
	/**
	 * Gets the rounded master sku count
	 */
	private Double getMasterSkuCount() {
		// Divides count by itemsPerSku in floating point before rounding, so 30 items at 12 per
		// sku gives 2.5 before Utils.round. itemsPerSku must already be loaded, since unboxing a
		// null would throw.
		return Utils.round((count / (double)itemsPerSku));
	}
	
	/**
	 * gets meta data
	 */
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Builds the eight columns in the order getV fills them. The first column holds the row
		// object and is hidden.
		if(metaDataIndex == MDI_WHOLESALE_ITEM_SALES)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>ID &<br>Active</html>", 
					WholesaleAccountItemSales.class,
					null, 0, 60);
			
			HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", 
					String.class,
					null, null, 600);
			
			HBTableColumn t2 = new HBTableColumn("<html><center>Brand<br>Name</html>", 
					String.class,
					null, null, 600);
			
			HBTableColumn t3 = new HBTableColumn("<html><center>Item<br>Name</html>", 
					String.class,
					null, null, 600);
			
			HBTableColumn t4 = new HBTableColumn("<html><center>Items<br>Count</html>",
					Integer.class,
					null, 0, 200);
			
			HBTableColumn t4a = new HBTableColumn("<html><center>Master Sku<br>Count</html>",
					Integer.class,
					null, 0, 200);
			
			HBTableColumn t5 = new HBTableColumn("<html><center>Markup/<br>Profit",
					HBCurrency.class,
					0, 4, 200);
			
			HBTableColumn t6 = new HBTableColumn("Total",
					HBCurrency.class,
					0, 4, 200);
			
			//set ID column to be hidden but remember it.
			t0.setHidden();
			t0.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t4a);
			data.addColumn(t5);
			data.addColumn(t6);
			
			// Turns on automatic row sorting and single-row selection.
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(16);
			
			return data;
		}
		return null;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_WHOLESALE_ITEM_SALES;
	}
	
	/**
	 * gets the key
	 * @param accountId
	 * @param itemId
	 */
	public static String getKey(Integer accountId, Integer itemId)
	{
		// Joins the two ids with a space, so account 5 with item 17 gives "5 17" and the account's
		// totals row gives "5 null".
		return accountId + " " + itemId;
	}
	
	/**
	 * COLORS
	 */
	private static final Color ACCOUNT_TOTAL_BG = Color.BLACK;
	private static final Color OVERALL_TOTAL_BG = Constants.GRAY_DARK;
	private static final Color OVERALL_TOTAL_FG = Constants.GREEN;
	
	/**
	 * Color indication for a total row
	 */
	@Override
	public Color getBackgroundColor()
	{
		// Matches the cell colors that getV applies to totals rows.
		if(itemId == null)
			if(accountId == null)
				return OVERALL_TOTAL_BG;
			else 
				return ACCOUNT_TOTAL_BG;
		else
			return null;
	}
	
	/**
	 * Color indication for a total row
	 */
	@Override
	public Color getForegroundColor()
	{
		if(itemId == null)
			if(accountId == null)
				return OVERALL_TOTAL_FG;
			else
				return Color.WHITE;
		else
			return null;
	}
	
	/**
	 * Item name lookup
	 */
	private static HashMap<Integer, String> itemNames = new LinkedHashMap<Integer, String>();
	/**
	 * The static caches are shared by every instance and are never cleared inside this class, so
	 * names and items-per-sku stay as first read for the life of the JVM.
	 */
	private static HashMap<Integer, String> brandNames = new LinkedHashMap<Integer, String>();
	private static HashMap<Integer, Integer> itemsPerSkuMap = new LinkedHashMap<Integer, Integer>();
	
	/**
	 * A single database call fills the item name and brand name caches, and a second call fills
	 * the items-per-sku cache for the same item. Keys missing from the result are stored as null.
	 */
	private static void lookupDetails(Integer itemId)
	{
		if(itemId != null)
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			HashMap<String, String> values = db.getItemNameAndBrandNameBrandId(itemId);

			itemNames.put(itemId, values.get(Constants.FIELD_ITEM_NAME));
			brandNames.put(itemId, values.get(Constants.FIELD_BRAND_NAME));

			itemsPerSkuMap.put(itemId, db.getItemsPerSkuForMasterSku(itemId));
		}
	}
	
	private static Integer lookupItemsPerSku(Integer itemId)
	{
		// Returns 1 for a null item id, so totals rows that compute a master-sku count divide by
		// 1.
		Integer ips = 1;
		if(itemId != null)
		{
			ips = itemsPerSkuMap.get(itemId);
			if(ips == null)
			{
				lookupDetails(itemId);
				ips = itemsPerSkuMap.get(itemId);
			}
		}
		return ips;
	}

	private static String lookupBrandName(Integer itemId)
	{
		String brandName = null;
		if(itemId != null)
		{
			// A null stored in the cache looks the same as a missing entry, so an item whose brand
			// is null is looked up in the database again on every call.
			brandName = brandNames.get(itemId);
			if(brandName == null)
			{
				lookupDetails(itemId);
				brandName = brandNames.get(itemId);
			}
		}
		return brandName;
	}
	
	/**
	 * Lookup up item name
	 * @param itemId
	 */
	private static String lookupItemName(Integer itemId)
	{
		String itemName = null;
		if(itemId != null)
		{
			itemName = itemNames.get(itemId);
			if(itemName == null)
			{
				lookupDetails(itemId);
				itemName = itemNames.get(itemId);
			}
		}
		return itemName;
	}
};
