/*
 * Builds one row of a selling-recommendation table that holds up to three suggested items, one
 * each for the low, medium and high retail slots of a grouping index. The slots are keyed by the
 * grouping index plus 2, 4 or 8. One constructor picks items from a prebuilt recommendation map
 * and saves each choice as a property under that key. The other reads the saved ids back and loads
 * sales data from the database in the way the selling mode asks for. getV, getItemIds and
 * getItemName all expose the three slots in the same low, mid, high order. updateIss and removeIss
 * change a slot in place once the row exists.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticSellingAdvanced;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.Days;

public class ItemSkuSalesRecommendationRow extends HBObject
{
	/**
	 * Used only as a key that getMetaData and getBasicMetaDataIndex compare against; its value
	 * comes from the class hash code, so it is not a fixed number.
	 */
	public static final int MDI_BASIC = ItemSkuSalesRecommendationRow.class.hashCode();
	private String rowTitle = "";
	private int strengthIndex = 0;
	private ItemSkuSales			issRetailLow = null;
	private ItemSkuSales			issRetailMid = null;
	private ItemSkuSales			issRetailHigh = null;
	/**
	 * Mode 0 loads interval sales and prefers the largest grouping value; mode 2 loads
	 * twelve-month sales; mode 1 loads nothing extra. It must not be null, because the == 0 checks
	 * unbox it.
	 */
	private Integer 				sellingMode = null;
	/**
	 * Decides the order in which the map-based lookup scans grouping values: descending when true,
	 * ascending when false.
	 */
	private boolean					getLargestForGroupingField = false;
	private static final String NO_INFO_YET = "<html><center>NO ITEM AVAILABLE.<BR>PLEASE REFRESH!";
	
	/**
	 * Picks each slot from the map and stores the choice as a property. For strengthIndex 16, the
	 * low, mid and high picks are saved under keys 18, 20 and 24.
	 */
	public ItemSkuSalesRecommendationRow(String rowTitle, int strengthIndex, HashMap<Integer,HashMap<Double,HashMap<Integer,ItemSkuSales>>> mapForSellingRecommendations, Integer sellingMode)
	{
		LOGGER.info(rowTitle);
		this.rowTitle = rowTitle;
		this.strengthIndex = strengthIndex;
		this.sellingMode = sellingMode;
		
		// This flag must be set before the three lookups below, because they read it to choose the
		// sort direction.
		if (sellingMode == 0)
		{
			getLargestForGroupingField = true;
		}
		
		issRetailLow = getItemSkuSales(mapForSellingRecommendations, strengthIndex + 2);
		issRetailMid = getItemSkuSales(mapForSellingRecommendations, strengthIndex + 4);
		issRetailHigh = getItemSkuSales(mapForSellingRecommendations, strengthIndex + 8);
	}
	
	/**
	 * Collects every saved item id for the nine fixed keys and skips keys that have no value. The
	 * keys follow the same index-plus-offset scheme as the constructors, so 18 is 16 + 2 and 72 is
	 * 64 + 8.
	 */
	public static ArrayList<Integer> getIdsToLoad()
	{
		Integer issItemIdLowLow = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_18");
		Integer issItemIdMidLow = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_20");
		Integer issItemIdHighLow = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_24");
		Integer issItemIdLowMid = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_34");
		Integer issItemIdMidMid = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_36");
		Integer issItemIdHighMid = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_40");
		Integer issItemIdLowHigh = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_66");
		Integer issItemIdMidHigh = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_68");
		Integer issItemIdHighHigh = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_72");
		
		ArrayList<Integer> idsToLoad = new ArrayList<Integer>();
		
		if (issItemIdLowLow != null) idsToLoad.add(issItemIdLowLow);
		if (issItemIdMidLow != null) idsToLoad.add(issItemIdMidLow);
		if (issItemIdHighLow != null) idsToLoad.add(issItemIdHighLow);
		if (issItemIdLowMid != null) idsToLoad.add(issItemIdLowMid);
		if (issItemIdMidMid != null) idsToLoad.add(issItemIdMidMid);
		if (issItemIdHighMid != null) idsToLoad.add(issItemIdHighMid);
		if (issItemIdLowHigh != null) idsToLoad.add(issItemIdLowHigh);
		if (issItemIdMidHigh != null) idsToLoad.add(issItemIdMidHigh);
		if (issItemIdHighHigh != null) idsToLoad.add(issItemIdHighHigh);
		
		return idsToLoad;
	}
	
	/**
	 * Rebuilds a row from the ids that the map-based constructor saved. A slot stays empty when
	 * its property is missing or the item is inactive.
	 */
	public ItemSkuSalesRecommendationRow(DatabaseAccessLocal db, CompanyAnalyticOrderMode orderMode, LinkedHashMap<Integer,ItemSkuSales> items, String rowTitle, int groupingIndex, Integer sellingMode)
	{
		LOGGER.info(rowTitle);
		this.rowTitle = rowTitle;
		this.strengthIndex = groupingIndex;
		this.sellingMode = sellingMode;
		
		if (sellingMode == 0)
		{
			getLargestForGroupingField = true;
		}
		
		Integer issItemIdLow = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_" + (2 + groupingIndex));
		Integer issItemIdMid = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_" + (4 + groupingIndex));
		Integer issItemIdHigh = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_" + (8 + groupingIndex));
		
		LOGGER.info("LOADING LOW = " + issItemIdLow);
		issRetailLow = getItemSkuSales(db, orderMode, items,  issItemIdLow);
		
		LOGGER.info("LOADING MID = " + issItemIdMid);
		issRetailMid = getItemSkuSales(db, orderMode, items,  issItemIdMid);
		
		LOGGER.info("LOADING HIGH = " + issItemIdHigh);
		issRetailHigh = getItemSkuSales(db, orderMode, items,  issItemIdHigh);
	}
	
	/**
	 * Reuses the ItemSkuSales already in items for this id when there is one. Otherwise it builds
	 * a minimal one from the item record, then adds sales figures by selling mode and refreshes
	 * the display. It returns null when the id is null or the item is inactive.
	 */
	private ItemSkuSales getItemSkuSales(DatabaseAccessLocal db, CompanyAnalyticOrderMode orderMode, LinkedHashMap<Integer,ItemSkuSales> items, Integer issItemId)
	{
		ItemSkuSales iss = null;
		
		if (issItemId != null)
		{
			HBItem item = db.itemGetFromId(issItemId);
			if (item.isActive() == true)
			{
				iss = items.get(issItemId);
				if (iss == null)
				{					
					iss = new ItemSkuSales(null, null, item.getBrandId(),null,item.getName(),item.getNameShort(),item.getId(),null,item.getStrength());
				}
				
				if (sellingMode == 0)
				{
					// The interval depends on the company that owns the brand and on the item's
					// reorder group. The day count of that same interval is passed along with the
					// retail and wholesale totals.
					Integer companyId = TaskBuildAnalyticSellingAdvanced.getCompanyForBrandId(db,iss.getBrandId());
					HBInterval analyticInterval = orderMode.getInterval(companyId,iss.getReorderGroup());
					iss.setQuantitySold(db.itemSkuSalesGetTotalSoldForInterval(iss,analyticInterval),
										QOH.getWholesaledInventorySold(issItemId,analyticInterval),
										Days.daysIn(analyticInterval).getDays());
					
				}
				else if (sellingMode == 1)
				{
					// nothing extra to load for this mode
				}
				else if (sellingMode == 2)
				{
					// The twelve-month total is cut to an int, so any fractional quantity is
					// dropped.
					double soldInXMonths = db.itemSkuSalesGetTotalSoldForInterval(iss,Utils.getIntervalForLastXMonths(12));
					iss.soldInLastXMonths(12, (int) soldInXMonths);
				}
				
				iss.updateDisplay(item);
				iss.setShowSellingData(sellingMode);
			}//end if active
		}
		
		return iss;
	}
	
	/**
	 * The outer map is keyed by slot key, the middle map by grouping value, and the inner map by
	 * id. The method scans grouping values in sorted order, stops at the first one that has any
	 * entry, and inside it keeps the entry with the highest retail value. Ties keep the first
	 * entry seen, because the comparison is strict.
	 */
	@SuppressWarnings("unchecked")
	private ItemSkuSales getItemSkuSales(HashMap<Integer,HashMap<Double,HashMap<Integer,ItemSkuSales>>> mapForSellingRecommendations, int strengthPlusRetail)
	{
		ItemSkuSales iss = null;
		HashMap<Double,HashMap<Integer,ItemSkuSales>> mapAllGroupingValues = mapForSellingRecommendations.get(strengthPlusRetail);
		
		if (mapAllGroupingValues != null && mapAllGroupingValues.size() > 0)
		{
			if (getLargestForGroupingField == true)
			{
				mapAllGroupingValues = (HashMap<Double,HashMap<Integer,ItemSkuSales>>) Utils.sortByKeyReversed(mapAllGroupingValues);
			}
			else 
			{
				mapAllGroupingValues = (HashMap<Double,HashMap<Integer,ItemSkuSales>>) Utils.sortByKey(mapAllGroupingValues);
			}
			
			for (Map.Entry<Double,HashMap<Integer,ItemSkuSales>> e : mapAllGroupingValues.entrySet())
			{
				LOGGER.info("Searching for new Item in GROUPING VALUE MAP with GROUPING VALUE of " + e.getKey());
				
				HashMap<Integer,ItemSkuSales> mapForGroupingValue = e.getValue();
 					
				for (ItemSkuSales issInMap : mapForGroupingValue.values())
				{					
					if (iss == null || iss.getTransactionItemSkuRetail() < issInMap.getTransactionItemSkuRetail())
					{
						iss = issInMap;
					}
				}
				
				// An empty inner map leaves iss null, so the scan moves on to the next grouping
				// value.
				if (iss != null)
				{
					break;
				}
			}
			
			if (iss != null)
			{
				iss.setShowSellingData(sellingMode);
				
			}
		}	//end if not empty
		
		Integer itemId = null;
		if (iss != null)
		{
			itemId = iss.getItemId();
		}
		// This runs even when nothing was found, so the stored key is reset to null instead of
		// keeping an earlier pick.
		SMoKEProperties.setValue("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_" + strengthPlusRetail, itemId);
		return iss;
	}

	/**
	 * The row object comes first, followed by the three slots in the same order as the columns in
	 * getMetaData. Empty slots show a prompt to refresh.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		if (issRetailLow != null)
		{
			v.addElement(issRetailLow);
		}
		else
		{
			v.addElement(NO_INFO_YET);
		}
		
		if (issRetailMid != null)
		{
			v.addElement(issRetailMid);
		}
		else
		{
			v.addElement(NO_INFO_YET);
		}
		
		if (issRetailHigh != null)
		{
			v.addElement(issRetailHigh);
		}
		else
		{
			v.addElement(NO_INFO_YET);
		}
		
		return v;
	}
	
	@Override
	public String toString()
	{
		return Utils.wrapHTMLBold(rowTitle);
	}

	/**
	 * Returns null for any index other than MDI_BASIC. The first column holds the row itself and
	 * the next three hold the low, medium and high items.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;</html>",ItemSkuSalesRecommendationRow.class,null,2,100);
			HBTableColumn t1 = new HBTableColumn("<html><center>Low<br>Retail</html>",ItemSkuSales.class,null,0,600);
			HBTableColumn t2 = new HBTableColumn("<html><center>Medium<br>Retail</html>",ItemSkuSales.class,null,0,600);
			HBTableColumn t3 = new HBTableColumn("<html><center>High<br>Retail</html>",ItemSkuSales.class,null,0,600);
			
			t0.setAsObjectColumn();
			
			data.addColumn(t0);data.addColumn(t1);data.addColumn(t2);data.addColumn(t3);
			data.setRowSize(70);
			data.setFontSize(18);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * Always returns three entries and uses null for an empty slot, so position 0, 1 and 2 lines
	 * up with the index that getItemName takes.
	 */
	@Override
	public Collection<Integer> getItemIds()
	{
		ArrayList<Integer> itemIds = new ArrayList<Integer>();
		if (issRetailLow != null)
		{
			itemIds.add(issRetailLow.getItemId());
		}
		else
		{
			itemIds.add(null);
		}
		
		if (issRetailMid != null)
		{
			itemIds.add(issRetailMid.getItemId());
		}
		else
		{
			itemIds.add(null);
		}
		
		if (issRetailHigh != null)
		{
			itemIds.add(issRetailHigh.getItemId());
		}
		else
		{
			itemIds.add(null);
		}
		
		return itemIds;
	}

	/**
	 * Returns null for any index other than 0, 1 or 2.
	 */
	@Override
	public String getItemName(int index)
	{
		String s = null;
		if (index == 0)
		{
			s = "LOW RETAIL - ";
			if (issRetailLow == null)
			{
				s += "NO SUGGESTED ITEM FOR THIS CATEGORY";
			}
			else
			{
				s += issRetailLow.getItemName();
			}
		}
		else if (index == 1)
		{
			s = "MID RETAIL - ";
			if (issRetailMid == null)
			{
				s += "NO SUGGESTED ITEM FOR THIS CATEGORY";
			}
			else
			{
				s += issRetailMid.getItemName();
			}
		}
		else if (index == 2)
		{
			s = "HIGH RETAIL - ";
			if (issRetailHigh == null)
			{
				s += "NO SUGGESTED ITEM FOR THIS CATEGORY";
			}
			else
			{
				s += issRetailHigh.getItemName();
			}
		}
		
		return s;
	}
	
	/**
	 * Each slot is checked on its own, because the same item can fill more than one slot.
	 */
	public void updateIss(HBItem item)
	{
		if (issRetailLow != null && issRetailLow.getItemId().equals(item.getId()))
		{
			issRetailLow.updateDisplay(item);
		}
		
		if (issRetailMid != null && issRetailMid.getItemId().equals(item.getId()))
		{
			issRetailMid.updateDisplay(item);
		}
		
		if (issRetailHigh != null && issRetailHigh.getItemId().equals(item.getId()))
		{
			issRetailHigh.updateDisplay(item);
		}
	}

	/**
	 * Clears every slot that holds this id. Only one property key is reset: the key of the last
	 * slot that matched, and strengthIndex plus 0 when no slot matched.
	 */
	public void removeIss(Integer id)
	{
		LOGGER.info("");
		LOGGER.info("");
		LOGGER.info("");
		
		int retailKey = 0;
		
		if (issRetailLow != null && issRetailLow.getItemId().equals(id))
		{
			issRetailLow = null;
			retailKey = 2;
		}
		
		if (issRetailMid != null && issRetailMid.getItemId().equals(id))
		{
			issRetailMid = null;
			retailKey = 4;
		}
		
		if (issRetailHigh != null && issRetailHigh.getItemId().equals(id))
		{
			issRetailHigh = null;
			retailKey = 8;
		}
		
		int groupingIndexWithRetailKey = strengthIndex + retailKey;
		SMoKEProperties.setValue("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_" + groupingIndexWithRetailKey, (Integer) null);
	}

	public ItemSkuSales getIssRetailLow()
	{
		return issRetailLow;
	}
	
	public ItemSkuSales getIssRetailMid()
	{
		return issRetailMid;
	}
	
	public ItemSkuSales getIssRetailHigh()
	{
		return issRetailHigh;
	}
}
