/*
 * Records one retail price change for an item or SKU: when it happened, the original and updated
 * retail prices, and the difference. The change is persisted to the itempriceupdate table, and
 * getQueryBuilder and getPreparedStatement must list those six columns in the same order. Brand,
 * item name, manufacturer SKU and packaging are held only for display; they are filled through
 * setters and are not bound by getPreparedStatement. The active flag likewise appears only in the
 * table row. getV builds rows for two metadata indexes, and getMetaData defines the ten columns
 * that the MDI_BASIC row fills, while getCSV and getCSVHeader export the same data as text.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class ItemPriceUpdate extends HBObjectDB
{
	public static final int MDI_BASIC = ItemPriceUpdate.class.hashCode(); @Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	/**
	 * Always differs from MDI_BASIC by one, including when the addition wraps. A row for this
	 * index holds only the object itself.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = ItemPriceUpdate.class.hashCode()+1;

	private boolean active = false;
	private DateTime dateTime					= null; 
	private Integer itemId						= null; 
	private Integer itemSkuId					= null; 
	private Double retailOriginal				= null; 
	private Double retailUpdated				= null; 
	private Double difference					= null; 
	
	
	/**
	 * Display-only values: they are absent from getQueryBuilder and are set by callers before the
	 * rows are shown or exported.
	 */
	private String brandName					= null; 
	private String itemName 					= null; 
	private String manfSku						= null;
	private String packagingTypeWithQuantity	= null; 

	

	public ItemPriceUpdate(Integer id, boolean active, DateTime dateTime, Integer itemId, Integer itemSkuId, Double retailOriginal, Double retailUpdated, Double difference)
	{		
		super(id); 

		this.active = active; 
		this.dateTime = dateTime;
		this.itemId = itemId; 
		this.itemSkuId = itemSkuId; 
		this.retailOriginal= retailOriginal;
		this.retailUpdated = retailUpdated;
		this.difference = difference; 
	}
	
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		// For inserts and updates the six values take indexes 1 to 6 and the id takes 7; when
		// updateOrInsert is 2 the id takes 1. The i++ on the id call has no later effect.
		if (updateOrInsert != 2)
		{
			Utils.psSetParamAsTimestamp(ps, i++, dateTime); 
			Utils.psSetParam(ps, i++, itemId); 
			Utils.psSetParam(ps, i++, itemSkuId); 
			Utils.psSetParam(ps, i++, retailOriginal); 
			Utils.psSetParam(ps, i++, retailUpdated); 
			Utils.psSetParam(ps, i++, difference); 
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}



	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("itempriceupdate");
		qb.addColumn("dateTime");
		qb.addColumn("itemId");
		qb.addColumn("itemSkuId");
		qb.addColumn("retailOriginal");
		qb.addColumn("retailUpdated");
		qb.addColumn("difference");
		
		qb.addWhereColumn("id"); 

		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		
		// Any index other than the two handled here yields an empty row.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(new HBBoolean(Boolean.valueOf(active)));
			v.addElement(this);
			v.addElement(brandName);
			v.addElement(itemName);
			v.addElement(manfSku);
			v.addElement(packagingTypeWithQuantity);
			// Joins both ids into one cell; for example, 12 and 345 give "12|345", and a null id
			// prints as null.
			v.addElement(itemId + "|" + itemSkuId); 
			v.addElement(retailOriginal);
			HBCurrency ru = new HBCurrency(retailUpdated, true); 	ru.setCompareValue(retailOriginal, false);
			v.addElement(ru);
			v.addElement(new HBCurrency(difference, true)); 
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		
		return v;
	}
	
	
	@Override
	public String toString()
	{
		// Returns the id as text, or "null" when the id is null. This is what the hidden object
		// column and the MDI_BASIC_TO_STRING_ONLY row show.
		return String.valueOf(id); 
	}
	
	
	
	/**
	 * Builds the same ten columns for any metaDataIndex, including MDI_BASIC_TO_STRING_ONLY, whose
	 * rows carry a single value.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", ItemPriceUpdate.class, null, 0, 50);
		final int WIDE = 500;
		// With WIDE at 500 this gives 375.
		final int BRAND = (int)(WIDE*.75);
		final int ITEM = WIDE;
		final int MEDIUM =250;
		final int SMALL = 150;
		
		
		/* TABLE COLUMNS, FROM 1 TO N */
		HBTableColumn tcActive		= new HBTableColumn("<html><center>Is<br>Active</html>",					HBBoolean.class, null, 0, 50);
		HBTableColumn tc1		= new HBTableColumn("<html><center>Brand<br>Name</html>",				String.class, null, 2, BRAND);
		HBTableColumn tc2		= new HBTableColumn("<html><center>Item<br>Name</html>", 				String.class, null, 2, ITEM);
		HBTableColumn tc2a		= new HBTableColumn("<html><center>Manf<br>SKU</html>",				String.class, null, 2, MEDIUM);
		HBTableColumn tc3		= new HBTableColumn("<html><center>Packaging<br>& Quantity</html>",	String.class, null, 0, MEDIUM);
		HBTableColumn tc4		= new HBTableColumn("<html><center>Item Id<br>Item Sku Id</html>",		String.class, null, 0, MEDIUM);
		HBTableColumn tc5		= new HBTableColumn("<html><center>Retail<br>Original</html>",			Double.class, 0, 4, SMALL);
		HBTableColumn tc6		= new HBTableColumn("<html><center>Retail<br>Updated</html>",			HBCurrency.class, 0, 4, SMALL);
		HBTableColumn tc7		= new HBTableColumn("<html><center>Difference</html>",			HBCurrency.class, 0, 4, SMALL);

		tcActive.setBackgroundColorForColumnFromObject(); 

		// The order of columns added here must match the MDI_BASIC row in getV: active flag,
		// object, brand, item name, manufacturer SKU, packaging, ids, original retail, updated
		// retail and difference.
		data.addColumn(tcActive);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc2a); 
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);

		
		// The Id column carries the object itself for selection but is not shown.
		tc0.setAsObjectColumn();
		tc0.setHidden(); 
		
		data.setFontSize(16);
		
		data.setSortable();
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}



	public DateTime getDateTime()
	{
		return dateTime;
	}



	public void setDateTime(DateTime dateTime)
	{
		this.dateTime = dateTime;
	}



	@Override
	public Integer getItemId()
	{
		return itemId;
	}



	public void setItemId(Integer itemId)
	{
		this.itemId = itemId;
	}



	@Override
	public Integer getItemSkuId()
	{
		return itemSkuId;
	}



	public void setItemSkuId(Integer itemSkuId)
	{
		this.itemSkuId = itemSkuId;
	}



	public Double getRetailOriginal()
	{
		return retailOriginal;
	}



	public void setRetailOriginal(Double retailOriginal)
	{
		this.retailOriginal = retailOriginal;
	}



	public Double getRetailUpdated()
	{
		return retailUpdated;
	}



	public void setRetailUpdated(Double retailUpdated)
	{
		this.retailUpdated = retailUpdated;
	}



	public Double getDifference()
	{
		return difference;
	}



	public void setDifference(Double difference)
	{
		this.difference = difference;
	}



	public String getBrandName()
	{
		return brandName;
	}



	public void setBrandName(String brandName)
	{
		this.brandName = brandName;
	}



	@Override
	public String getItemName()
	{
		return itemName;
	}
	
	
	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}
	
	@Override
	public String getPackagingTypeWithQuantity()
	{
		return packagingTypeWithQuantity;
	}
	
	public void setPackagingTypeWithQuantity(String packagingTypeWithQuantity)
	{
		this.packagingTypeWithQuantity = packagingTypeWithQuantity;
	}
	
	/**
	 * The eight fields follow the order of getCSVHeader, and the manufacturer SKU is left out. The
	 * ids and prices are written as plain Java number text, for example 9.99.
	 */
	public String getCSV()
	{
		// Fields are joined with plain commas; text fields holding a comma, quote or line break
		// are quoted; null fields appear as the text null.
		return Utils.csvValue(String.valueOf(brandName)) + ","+ Utils.csvValue(String.valueOf(itemName)) + ","+ Utils.csvValue(String.valueOf(packagingTypeWithQuantity)) + ","+ itemId + ","+ itemSkuId + ","+ retailOriginal + ","+ retailUpdated + ","+ difference ; 
	}
	
	/**
	 * Delegates to item.updatePricing with the shared database and returns the same item. No
	 * ItemPriceUpdate record is created here.
	 */
	public static HBItem updatePrice(HBItem item, boolean save)
	{		
		item.updatePricing(SmokeUtils.getDB(), save);
		
		return item; 
	}


	public static String getCSVHeader()
	{
		return "Brand Name,Item Name,Item Sku,Item Id,Item Sku Id,Original Retail,Updated Retail,Difference"; 
	}
	
	
	/**
	 * Only this setter feeds the Manf SKU column in getV; the value is not saved or exported.
	 */
	public void setManfSku(String manfSku)
	{
		this.manfSku = manfSku; 
	}
}
