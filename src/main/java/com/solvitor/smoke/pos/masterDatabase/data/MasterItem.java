/*
 * Represents one row of the shared masterItem table and links it to the store's local cigar data.
 * Rows arrive through createFromResultSet or, during an import, through create, which parses one
 * comma-separated line, resolves or creates its master brand and attaches cigar attributes as
 * metadata entries keyed by numbered types. getV and getTableMetaData must build matching column
 * lists for the basic and importing views. The brand, metadata map, local-information record and
 * existence check are each loaded lazily and cached on the instance. updateOrInsert rewrites every
 * metadata row after the base row is saved, and downloadToStoreX copies the item into the local
 * cigar table, creating or updating it.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Holds the master item columns plus several lazily filled caches; the caches live per instance,
 * so a long-lived instance keeps showing the brand, metadata and local information it first loaded
 * until they are reset or replaced.
 */
public class MasterItem extends HBObjectDB
{
	//META DATA INDEXES
	public static final int MDI_BASIC = MasterItem.class.hashCode();
	/**
	 * View index for the import preview, one above MDI_BASIC, so the two never collide. Both come
	 * from the class's identity hash code, which can differ between runs, so compare them only in
	 * memory and never store them.
	 */
	public static final int MDI_IMPORTING = MasterItem.class.hashCode()+1;
	
	public static final int DEFAULT_ITEMS_PER_SKU = 999;
	/**
	 * Sentinel cost: getV shows an empty cost cell rather than this value in both views.
	 */
	public static final double DEFAULT_ITEM_COST = 99999.99;
	
	/**
	 * Second key the download path uses to find an already-downloaded local cigar when no row
	 * carries this master item id.
	 */
	private Integer lookupId = null;
	private String name = null;
	private Integer brandId = null;
	private Integer itemsPerSku = null;
	private Double itemCost = null;
	private Double markupToMSRP = null;
	private String manfSku = null;
	private Long manfBarcode = null;
	private Long manfBarcodeSingle = null;
	private Integer manfItemsPerSkuX = null;
	private Long manfBarcodeX = null;
	private String altItemSkuDescription = null;
	private Integer altItemSkuItemsPerSku = null;
	private Long altItemSkuBarcode = null;
	private Double altItemSkuCost = null;
	private Boolean available = true;
	private DateTime updatedOn = null;
	/**
	 * Written as the last data column; update() forces it to true.
	 */
	private boolean legit = false;

	/**
	 * Copies each value as given with no checks or defaults, so callers pass null for columns they
	 * lack. The four altItemSku fields are not set here and stay null.
	 */
	public MasterItem(Integer id, Integer lookupId, String name, Integer brandId, Integer itemsPerSku, Double itemCost, Double markupToMSRP, String manfSku, Long manfBarcode, Long manfBarcodeSingle, Integer manfItemsPerSkuX, Long manfBarcodeX, Boolean available, DateTime updatedOn, boolean legit)
	{
		super(id);
		this.lookupId = lookupId;
		this.name = name;
		this.brandId = brandId;
		this.itemsPerSku = itemsPerSku;
		this.itemCost = itemCost;
		this.markupToMSRP = markupToMSRP;
		this.manfSku = manfSku;
		this.manfBarcode = manfBarcode;
		this.manfBarcodeSingle = manfBarcodeSingle;
		this.manfItemsPerSkuX = manfItemsPerSkuX;
		this.manfBarcodeX = manfBarcodeX;
		this.available = available;
		this.updatedOn = updatedOn;
		this.legit = legit;
	}

	/**
	 * Binds parameters in exactly the order getQueryBuilder adds columns, lookupId first and legit
	 * thirteenth, then the id; adding or reordering a column means changing both methods together.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		// For mode 2 no data column is bound and the id takes parameter 1; otherwise the thirteen
		// columns take 1 to 13 and the id takes 14.
		if(updateOrInsert!=2)
		{
			Utils.psSetParam(ps, i++, lookupId);
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, brandId);
			Utils.psSetParam(ps, i++, itemsPerSku);
			Utils.psSetParam(ps, i++, itemCost);
			Utils.psSetParam(ps, i++, markupToMSRP);
			Utils.psSetParam(ps, i++, manfSku);
			Utils.psSetParam(ps, i++, manfBarcode);
			Utils.psSetParam(ps, i++, manfBarcodeSingle);
			Utils.psSetParam(ps, i++, manfItemsPerSkuX);
			Utils.psSetParam(ps, i++, manfBarcodeX);
			Utils.psSetParam(ps, i++, available);
			Utils.psSetParam(ps, i++, Boolean.valueOf(legit));
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	/**
	 * Column order here must match the binding order in getPreparedStatement; updatedOn and the
	 * altItemSku fields are never written.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("masterItem");
		qb.addColumn("lookupId");
		qb.addColumn("name");
		qb.addColumn("brandId");
		qb.addColumn("itemsPerSku");
		qb.addColumn("itemCost");
		qb.addColumn("markupToMSRP");
		qb.addColumn("manfSku");
		qb.addColumn("manfBarcode");
		qb.addColumn("manfBarcodeSingle");
		qb.addColumn("manfItemsPerSkuX");
		qb.addColumn("manfBarcodeX");
		qb.addColumn("available");
		qb.addColumn("legit");
		// Rows are matched on id, which getPreparedStatement binds last.
		qb.addWhereColumn("id");

		return qb;
	}

	/**
	 * Builds one table row whose cell order must match the columns getTableMetaData adds for the
	 * same index: twelve cells for MDI_BASIC, sixteen for MDI_IMPORTING. Any other index gives an
	 * empty row.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(id);
			v.addElement(new HBBoolean(available));
			
			// Local information comes from the store database and is cached after the first call;
			// without it the item counts as neither downloaded nor active.
			MasterItemLocalInformation mili = getLocalInformation();
			if(mili != null)
			{
				v.addElement(new HBBoolean(true));//Downloaded
				v.addElement(new HBBoolean(mili.isActive()));//Active
			}
			else
			{
				v.addElement(new HBBoolean(false));//Downloaded
				v.addElement(new HBBoolean(false));//Active
			}
			
			v.addElement(manfSku);
			// The master brand is loaded from the global database on first use, then reused.
			v.addElement(getMasterBrand().getBrandName());
			// The item itself fills the name cell; toString supplies the text shown.
			v.addElement(this);
			v.addElement(itemsPerSku);
			// Comparing with the sentinel unboxes itemCost, so the null check must come first; a
			// cost of 99999.99 shows an empty cell.
			if(itemCost != null && DEFAULT_ITEM_COST != itemCost)
				v.addElement(itemCost);
			else
				v.addElement(null);
			
			// Null when the item has not been downloaded.
			v.addElement(getStoreCost());
			v.addElement(manfBarcode);
			v.addElement(manfBarcodeSingle);
		}
		else if(metaDataIndex == MDI_IMPORTING)
		{
			//ADD EXISTS
			MasterItem current = getExistingItem();
			// getExistingItem ran on the previous line and sets existsString, so the label passed
			// here reflects that lookup.
			v.addElement(new HBBoolean(current!=null, existsString, existsString, existsString));
			v.addElement(manfSku);
			if(current != null)
			{
				MasterBrand mbExisting = current.getMasterBrand();
				MasterBrand mbImporting = getMasterBrand();
				String s = mbImporting.getBrandName();
				// When the matched item belongs to a different brand, its old brand name is
				// appended, giving for example "New [OLD: Old]".
				if(!mbExisting.getId().equals(mbImporting.getId()))
					s+= " [OLD: " + mbExisting.getBrandName() + "]";
				v.addElement( s );
			}
			else
				v.addElement(getMasterBrand().getBrandName());
			v.addElement(this);
			v.addElement(itemsPerSku);
			if(itemCost != null && DEFAULT_ITEM_COST != itemCost)
				v.addElement(itemCost);
			else
				v.addElement(null);
			v.addElement(manfBarcode);
			v.addElement(manfBarcodeSingle);
			// Metadata type 3 holds the body id and type 2 the strength id; each is mapped to its
			// object through the shared lookup tables.
			v.addElement(SMoKEMetaData.getBodies().get(getMetaDataInteger(3)));
			v.addElement(SMoKEMetaData.getStrengths().get(getMetaDataInteger(2)));
			// Type 5 holds the length and type 6 the ring gauge.
			v.addElement(getMetaDataDouble(5));
			v.addElement(getMetaDataInteger(6));
			// Types 7 to 10 hold the origin, wrapper, binder and filler countries, each shown as a
			// pipe-delimited abbreviation list.
			v.addElement(getCountryString(7));
			v.addElement(getCountryString(8));
			v.addElement(getCountryString(9));
			v.addElement(getCountryString(10));
		}
		return v;
	}
	
	/**
	 * Result of the existence check, cached so the global lookup runs at most once per unsaved
	 * instance.
	 */
	private MasterItem existingItem = null;
	private boolean lookedForExisting = false;
	/**
	 * Label for the exists column; empty until getExistingItem runs.
	 */
	private String existsString = "";
	/**
	 * Tooltip detail, filled only when several master items match.
	 */
	private String existsError = "";
	/**
	 * Finds the saved master item this one duplicates. A saved item (id set) counts as its own
	 * match. Otherwise a single lookup by manf sku and both barcodes runs: exactly one match is
	 * kept, several leave the result null but fill existsError, and none leaves it null with a
	 * no-match label. Later calls return the cached result without querying.
	 */
	public MasterItem getExistingItem()
	{
		if(id != null)
		{
			lookedForExisting = true;
			existsString = "[Exists with ID " + id + "]";
			return this;
		}
		
		if(!lookedForExisting)
		{
			lookedForExisting = true;
			
			existsString = "[NO MATCH FOUND]";
			// Passing null makes checkToSeeIfExists fall back to the global database.
			LinkedList<MasterItem> potentialItems = checkToSeeIfExists(null, this);
			if(potentialItems.size()==1)
			{
				existingItem = potentialItems.get(0);
				
				existsString = "[Exists with ID " + existingItem.getId() + "]";
			}
			else if(potentialItems.size()>1)
			{
				// Each candidate goes on its own HTML line so the tooltip lists every conflicting
				// item with its sku and barcodes.
				String errorPotentials = "";
				for(MasterItem mip : potentialItems)
				{
					errorPotentials += mip.getItemName() + " [ManfSku:" + mip.getManfSku() + "] [BarcodeBox:" + mip.getManfBarcode() + "] [BarcodeSingle:" + mip.getManfBarcodeSingle() + "]<br>";
				}
				existsString = "[HOVER FOR DETAILS]";
				existsError = "Too many potential items match the manf sku or barcodes.<br><br>Brand: " + getMasterBrand().getBrandName() + "<br>Item: " + getItemName() + "<br>" + errorPotentials;
			}
		}
		return existingItem;
	}
	
	/**
	 * Returns the local item id only when local information exists, that is after a download;
	 * otherwise null.
	 */
	@Override
	public Integer getItemId()
	{
		Integer itemId = null;
		MasterItemLocalInformation mili = getLocalInformation();
		if(mili != null)
			itemId = mili.getItemId();
		return itemId;
	}
	
	/**
	 * Same lookup as getItemId, giving the local sku id or null.
	 */
	@Override
	public Integer getItemSkuId()
	{
		Integer itemSkuId = null;
		MasterItemLocalInformation mili = getLocalInformation();
		if(mili != null)
			itemSkuId = mili.getItemSkuId();
		return itemSkuId;
	}

	/**
	 * Label built from the current store's name plus a fixed suffix.
	 */
	@Override
	public String getPackagingTypeWithQuantity()
	{
		return SmokeUtils.getStore().getName() + " MASTER SKU";
	}
	
	/**
	 * Cached brand; getMasterBrand fills it from brandId on first use.
	 */
	private MasterBrand masterBrand = null;
	/**
	 * Loads the brand by brandId and caches it; a null result is not cached, so the lookup repeats
	 * on the next call.
	 */
	public MasterBrand getMasterBrand()
	{
		if(masterBrand==null)
		{
			masterBrand = SmokeUtils.getDatabaseGlobal().api_masterBrandGetById(brandId);
		}
		return masterBrand;
	}
	
	/**
	 * Sets the cached brand and brandId together so both describe the same brand; a null brand
	 * clears brandId. setBrandId alone changes only the id and leaves any cached brand in place.
	 */
	public void setMasterBrand(MasterBrand masterBrand)
	{
		this.masterBrand = masterBrand;
		brandId = null;
		if(masterBrand != null)
			brandId = masterBrand.getId();
	}
	
	/**
	 * Returns the name; table cells that hold the item object show this text.
	 */
	@Override
	public String toString()
	{
		return name;
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	

	/**
	 * Builds the column set for one view; the order of addColumn calls must match the cell order
	 * getV produces for the same index. Shared columns are created up front and only the relevant
	 * ones are added; any other index gives a table with no columns.
	 */
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn masterItemIdColumn = new HBTableColumn("<html><center>Master<br>Item<br>Id", Integer.class, null, 0, 75);
		
		HBTableColumn availableColumn = new HBTableColumn("<html><center>Available<br>From<br>Manufacturer</html>", HBBoolean.class, null, 0, 75);
		HBTableColumn downloadedColumn = new HBTableColumn("<html><center>Downloaded<br>Already</html>", HBBoolean.class, null, 0, 75);
		HBTableColumn activeColumn = new HBTableColumn("<html><center>Active In<br>Store</html>", HBBoolean.class, null, 0, 75);
		HBTableColumn manfSkuColumn = new HBTableColumn("<html><center>Manufacturer<br>Sku Name</html>", String.class, null, 2, 100);
		HBTableColumn brandNameColumn = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, 200);
		HBTableColumn itemNameColumn = new HBTableColumn("<html><center>Item<br>Name</html>", MasterItem.class, null, 2, 200);
		HBTableColumn itemsPerSkuColumn = new HBTableColumn("<html><center>Items<br>Per Sku</html>", Integer.class, null, 0, 75);
		HBTableColumn wholesaleCostColumn = new HBTableColumn("<html><center>ACME<br>Box<br>Wholesale Cost</html>", Double.class, 0, 4, 100);
		// The header includes the current store's name, so it is built at each call.
		HBTableColumn storeCostColumn = new HBTableColumn("<html><center>" + SmokeUtils.getStore().getName() + "<br>Box<br>Wholesale Cost</html>", HBCurrency.class, 0, 4, 100);
		HBTableColumn boxBarcodeColumn = new HBTableColumn("<html><center>Box<br>Barcode</html>", Long.class, null, 0, 100);
		HBTableColumn singleBarcodeColumn = new HBTableColumn("<html><center>Single<br>Barcode</html>", Long.class, null, 0, 100);
		
		// Marks the name column as holding the item object, matching getV placing the item itself
		// in that cell.
		itemNameColumn.setAsObjectColumn();
		
		if(metaDataIndex == MDI_BASIC)
		{
			data.addColumn(masterItemIdColumn);
			data.addColumn(availableColumn);
			data.addColumn(downloadedColumn);
			data.addColumn(activeColumn);
			data.addColumn(manfSkuColumn);
			data.addColumn(brandNameColumn);
			data.addColumn(itemNameColumn);
			data.addColumn(itemsPerSkuColumn);
			data.addColumn(wholesaleCostColumn);
			data.addColumn(storeCostColumn);
			data.addColumn(boxBarcodeColumn);
			data.addColumn(singleBarcodeColumn);
		}
		else if(metaDataIndex == MDI_IMPORTING)
		{
			// Only the import view has this column; its cell comes from getExistingItem.
			HBTableColumn tcExists = new HBTableColumn("<html><center>EXISTS<BR>IN MASTER DB</html>", HBBoolean.class, null, 0, 75);
			data.addColumn(tcExists);
			data.addColumn(manfSkuColumn);
			data.addColumn(brandNameColumn);
			data.addColumn(itemNameColumn);
			data.addColumn(itemsPerSkuColumn);
			data.addColumn(wholesaleCostColumn);
			data.addColumn(boxBarcodeColumn);
			data.addColumn(singleBarcodeColumn);
			HBTableColumn bodyColumn = new HBTableColumn("<html><center>Body</html>", CigarBody.class, null, 0, 50);
			HBTableColumn strengthColumn = new HBTableColumn("<html><center>Strength</html>", CigarStrength.class, null, 0, 50);
			HBTableColumn lengthColumn = new HBTableColumn("<html><center>Length</html>", Double.class, null, 0, 50);
			HBTableColumn ringGaugeColumn = new HBTableColumn("<html><center>Ring Gauge</html>", Integer.class, null, 0, 50);
			HBTableColumn countryColumn = new HBTableColumn("<html><center>Country</html>", String.class, null, 0, 50);
			HBTableColumn wrapperColumn = new HBTableColumn("<html><center>Wrapper</html>", String.class, null, 0, 50);
			HBTableColumn binderColumn = new HBTableColumn("<html><center>Binder</html>", String.class, null, 0, 50);
			HBTableColumn fillerColumn = new HBTableColumn("<html><center>Filler</html>", String.class, null, 0, 50);
			data.addColumn(bodyColumn);
			data.addColumn(strengthColumn);
			data.addColumn(lengthColumn);
			data.addColumn(ringGaugeColumn);
			data.addColumn(countryColumn);
			data.addColumn(wrapperColumn);
			data.addColumn(binderColumn);
			data.addColumn(fillerColumn);
		}
		
		data.setSortable();
		data.setFontSize(12);
		// Several rows can be selected at once, in separate ranges.
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}
	
	/**
	 * Reads one row by column name into a new item. id uses getInt, which by JDBC gives 0 for SQL
	 * NULL; the other nullable columns go through helpers that keep nulls.
	 */
	public static MasterItem createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		Integer lookupId = Utils.resultSetGetInteger(rs, "lookupId");
		String name = Utils.resultSetGetString(rs, "name");
		Integer brandId = Utils.resultSetGetInteger(rs, "brandId");
		Integer itemsPerSku = Utils.resultSetGetInteger(rs, "itemsPerSku");
		Double itemCost = Utils.resultSetGetDouble(rs, "itemCost");
		Double markupToMSRP = Utils.resultSetGetDouble(rs, "markupToMSRP");
		String manfSku = Utils.resultSetGetString(rs, "manfSku");
		Long manfBarcode = Utils.resultSetGetLong(rs, "manfBarcode");
		Long manfBarcodeSingle = Utils.resultSetGetLong(rs, "manfBarcodeSingle");
		Integer manfItemsPerSkuX = Utils.resultSetGetInteger(rs, "manfItemsPerSkuX");
		Long manfBarcodeX = Utils.resultSetGetLong(rs, "manfBarcodeX");
		Boolean available = Utils.resultSetGetBoolean(rs, "available");
		DateTime updatedOn = Utils.resultSetGetDateTimeFromTimestamp(rs, "updatedOn");
		// A null legit column becomes false.
		boolean legit = Utils.resultSetGetBooleanFalseIfNull(rs, "legit");
		
		return new MasterItem(id, lookupId, name, brandId, itemsPerSku, itemCost, markupToMSRP, manfSku, manfBarcode, manfBarcodeSingle, manfItemsPerSkuX, manfBarcodeX, available, updatedOn, legit);
	}
	
	/**
	 * Metadata entries keyed by their database id, or by computed or negated keys for entries not
	 * yet saved; null until first loaded.
	 */
	LinkedHashMap<Integer, MasterItemMetaData> metaData = null;
	/**
	 * Loads on first call: an unsaved item gets an empty map, a saved one gets its rows from the
	 * global database. Later calls return the same map, so edits to it persist in memory until
	 * updateOrInsert writes them.
	 */
	public LinkedHashMap<Integer, MasterItemMetaData> getMetaData()
	{
		if(metaData == null)
		{
			if(id==null)
				metaData = new LinkedHashMap<Integer, MasterItemMetaData>();
			else
				metaData = SmokeUtils.getDatabaseGlobal().masterItemMetaDataGet(id);
		}
		return metaData;
	}
	
	/**
	 * Replaces the map outright; passing null makes the next getMetaData reload it.
	 */
	public void setMetaData(LinkedHashMap<Integer, MasterItemMetaData> metaData)
	{
		this.metaData = metaData;
	}
	
	public Integer getLookupId()
	{
    	
		return lookupId;
	}
	public void setLookupId(Integer lookupId)
	{
		this.lookupId = lookupId;
	}
	/**
	 * Name used by shared item code; identical to the raw name.
	 */
	@Override
	public String getItemName()
	{
		return getName();
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public Integer getBrandId()
	{
		return brandId;
	}
	public void setBrandId(Integer brandId)
	{
		this.brandId = brandId;
	}
	public Integer getItemsPerSku()
	{
		return itemsPerSku;
	}
	public void setItemsPerSku(Integer itemsPerSku)
	{
		this.itemsPerSku = itemsPerSku;
	}
	public Double getItemCost()
	{
		return itemCost;
	}
	public void setItemCost(Double itemCost)
	{
		this.itemCost = itemCost;
	}
	public Double getMarkupToMSRP()
	{
		return markupToMSRP;
	}
	public void setMarkupToMSRP(Double markupToMSRP)
	{
		this.markupToMSRP = markupToMSRP;
	}
	public String getManfSku()
	{
		return manfSku;
	}
	public void setManfSku(String manfSku)
	{
		this.manfSku = manfSku;
	}
	public Long getManfBarcode()
	{
		return manfBarcode;
	}
	public void setManfBarcode(Long manfBarcode)
	{
		this.manfBarcode = manfBarcode;
	}
	public Long getManfBarcodeSingle()
	{
		return manfBarcodeSingle;
	}
	public void setManfBarcodeSingle(Long manfBarcodeSingle)
	{
		this.manfBarcodeSingle = manfBarcodeSingle;
	}
	public Integer getManfItemsPerSkuX()
	{
		return manfItemsPerSkuX;
	}
	public void setManfItemsPerSkuX(Integer manfItemsPerSkuX)
	{
		this.manfItemsPerSkuX = manfItemsPerSkuX;
	}
	public Long getManfBarcodeX()
	{
		return manfBarcodeX;
	}
	public void setManfBarcodeX(Long manfBarcodeX)
	{
		this.manfBarcodeX = manfBarcodeX;
	}

	public void setAvailable(Boolean available)
	{
		this.available = available;
	}
	/**
	 * Applies one suggested value: 0 name, 1 brand id, 2 items per sku, 3 cost, 4 markup, 5 manf
	 * sku, 6 box barcode, 7 single barcode, 8 and 9 the X pair. Other numbers change nothing, and
	 * setting the brand id this way leaves any cached master brand untouched.
	 */
	public void setFieldSuggestion(int fieldToProcess, MasterItemFieldSuggestions mifs)
	{
		if(fieldToProcess == 0)
		{
			setName(mifs.getS());
		}
		else if(fieldToProcess == 1)
		{
			setBrandId(mifs.getI());
		}
		else if(fieldToProcess == 2)
		{
			setItemsPerSku(mifs.getI());
		}
		else if(fieldToProcess == 3)
		{
			setItemCost(mifs.getD());
		}
		else if(fieldToProcess == 4)
		{
			setMarkupToMSRP(mifs.getD());
		}
		else if(fieldToProcess == 5)
		{
			setManfSku(mifs.getS());
		}
		else if(fieldToProcess == 6)
		{
			setManfBarcode(mifs.getL());
		}
		else if(fieldToProcess == 7)
		{
			setManfBarcodeSingle(mifs.getL());
		}
		else if(fieldToProcess == 8)
		{
			setManfItemsPerSkuX(mifs.getI());
		}
		else if(fieldToProcess == 9)
		{
			setManfBarcodeX(mifs.getL());
		}
		
	}
	
	/**
	 * Appends the local item id, shown as "null" when not downloaded, and any multiple-match
	 * detail from getExistingItem.
	 */
	@Override
	public String getToolTip()
	{
		String tooltip = super.getToolTip() + "<br>Local Item Id: " + getItemId();
		if(existsError != null && existsError.length()>0)
			tooltip += "<br><br>" + existsError;
		return tooltip;
	}

	/**
	 * Cached result of the local lookup; null means not checked yet.
	 */
	Boolean existsLocally = null;
	/**
	 * Queries the local cigar table once and caches whether a row matches; passing true forces a
	 * fresh query. The match is by master item id, with a lookupId condition appended only when
	 * lookupId is set.
	 */
	public boolean isItemAlreadyDownloaded(boolean recheckAgain)
	{
		if(recheckAgain || existsLocally==null)
		{
			String q = "select id from cigar where masterItemId = ? ";
			if(lookupId != null)
				q += "|| lookupId = ?";
			// Any returned id means a matching row; no row gives null and so false.
			Integer i = SmokeUtils.getDB().getIntegerResult(q, id, lookupId);
			existsLocally = (i != null);
		}
		return existsLocally;
	}
	
	/**
	 * Creates or updates the local cigar for this master item and returns any error text. It looks
	 * first by master item id, then by lookupId, so a cigar linked earlier by lookupId is updated
	 * rather than duplicated. The overwrite and add flags apply only to an existing item.
	 * Afterwards it may mark the item and its skus active and rebuilds the cached local
	 * information.
	 */
	private String download(DatabaseAccessLocal db, Integer userId, Brand b, boolean overwriteItemsPerSku, boolean overwriteCost, boolean overwriteName, boolean overwriteMetaData, boolean addBarcodeBox, boolean addBarcodeSingle, boolean overwriteManfSku, boolean setDownloadedToActive, boolean onlyShowCostDifferenceIfActiveLocally)
	{
		String error = null;
		HBItem item = db.itemGet("select * from cigar where masterItemId = ?", id, null);
		if(item == null && lookupId!=null)//TRY FINDING WITH LOOKUP ID
			item = db.itemGet("select * from cigar where lookupId = ?", lookupId, null);
		if(item == null)
		{
			LOGGER.info("  Downloading new item -> [" + id + "] " + name);
			// A new item is built entirely from this master item and the local brand; the
			// overwrite flags play no part.
			item = new HBItem(db, userId, this, b);
		}
		else
		{
			LOGGER.info("Updating existing item -> [" + id + "] " + name);
			// Details, sku pricing and barcodes are updated under their own flags; only the first
			// and third calls return error text.
			error = item.setItemInformation(db, this, b, overwriteName, overwriteMetaData);
			item.setMasterSkuPricing(db, itemCost, itemsPerSku, overwriteItemsPerSku, overwriteCost);
			// A null result from either call adds nothing to the error.
			String barcodeError = item.setBarcodeInformation(db, userId, this, addBarcodeBox, overwriteManfSku, addBarcodeSingle);
			if(barcodeError != null)
				error = (error == null ? "" : error) + barcodeError;
		}
		// An empty string counts as no error, so callers see null.
		if(error != null && error.length() == 0)
		{
			error = null;
		}
		// Follows the local item's master id rather than whether a row was found, so it reflects
		// the link after the update.
		existsLocally = (item.getMasterItemId()!=null);
		if(existsLocally)
		{
			if(setDownloadedToActive)
			{
				item.setActive(true);
				// Each sku is activated and saved before the item itself is saved.
				for(ItemSku is : item.getItemSkus().values())
				{
					is.setActive(true);
					is.updateOrInsert(db);
				}
				item.updateOrInsert(db);
			}
			// Rebuilds the cached local information from the master sku so table cells show the
			// new local state without another query.
			masterItemLocalInformation = new MasterItemLocalInformation(id, item.getId(), item.getMasterSku(false).getId(), item.isActive(), item.getMasterSku(false).getCost(), onlyShowCostDifferenceIfActiveLocally);
		}
		return error;
	}

	/**
	 * Local-store record for this master item, loaded lazily.
	 */
	private MasterItemLocalInformation masterItemLocalInformation = null;
	/**
	 * Replaces the cached record; a null makes the next read reload it.
	 */
	public void setLocalInformation(MasterItemLocalInformation masterItemLocalInformation)
	{
		this.masterItemLocalInformation = masterItemLocalInformation;
	}
	/**
	 * Forces a fresh load from the local database.
	 */
	public void reloadLocalInformation()
	{
		masterItemLocalInformation = null;
		getLocalInformation();
	}
	/**
	 * Loads the record by this master item id; a null result is not cached, so each later call
	 * queries again.
	 */
	private MasterItemLocalInformation getLocalInformation()
	{
		if(null==masterItemLocalInformation)
			masterItemLocalInformation = SmokeUtils.getDB().masterItemLocalInformationGet(id);
		return masterItemLocalInformation;
	}
	/**
	 * The local record computes the store cost from this item's master cost; null when not
	 * downloaded.
	 */
	private HBCurrency getStoreCost()
	{
		HBCurrency storeCost = null;
		MasterItemLocalInformation mili = getLocalInformation();
		if(mili != null)
		{
			storeCost = mili.getStoreCost(itemCost);
		}
		return storeCost;
	}
	
	
	
	/**
	 * Resolves the local brand, then downloads. With no brand passed, the master brand is mapped
	 * to a local one, and a missing master brand sends a support message while still passing null
	 * on. An existing local copy is refreshed with every overwrite and add flag off unless
	 * updateExisting is set; a new item or an update request passes the caller's flags.
	 */
	public String downloadToStoreX(DatabaseAccessLocal dbLocal, Integer userId, Brand brandFromMasterBrand, boolean updateExisting, boolean overwriteItemsPerSku, boolean overwriteCost, boolean overwriteName, boolean overwriteMetaData, boolean addBarcodeBox, boolean addBarcodeSingle, boolean overwriteManfSku, boolean setDownloadedToActive, boolean onlyShowCostDifferenceIfActiveLocally)
	{
		String error = null;

		// Uses the cached check when present, so an earlier call decides this without a new query.
		boolean exists = isItemAlreadyDownloaded(false);
		Brand b = null;
		if(brandFromMasterBrand == null)
		{
			MasterBrand mb = getMasterBrand();
			if(mb == null)
				SmokeUtils.sendTextMessageToSupport("Master Item Missing Brand", "Master Item #" + getId() + " is missing a brand.", true);
			b = dbLocal.getBrand(mb);
		}
		else
			b = brandFromMasterBrand;
		// The condition reduces to exists and not updateExisting; the inner check is then always
		// true.
		if(exists && (!exists || !updateExisting))
		{
			if(exists)
			{
				error = download(dbLocal, userId, b, false, false, false, false, false, false, false, setDownloadedToActive, onlyShowCostDifferenceIfActiveLocally);
			}
		}
		else
		{
			error = download(dbLocal, userId, b, overwriteItemsPerSku, overwriteCost, overwriteName, overwriteMetaData, addBarcodeBox, addBarcodeSingle, overwriteManfSku, setDownloadedToActive, onlyShowCostDifferenceIfActiveLocally);
		}
		return error;
	}
	
	/**
	 * Parses one comma-separated import line into a new master item. Column arguments are 1-based
	 * indexes and null means the column is absent. Brand, item name, items per sku and cost are
	 * required; other values are optional and a bad number becomes null. When save is true the
	 * brand, the item and each metadata entry are written to the global database as they are
	 * built.
	 */
	public static MasterItem create(int lineNumber, String line, HashMap<String, MasterBrand> brands, Integer cBrand, Integer cItem, Integer cItem2, Integer defaultItemsPerSku, Integer cMS_IPS, Integer cMS_Cost, Integer cMS_Markup, Integer cMS_ManfSku, Integer cMS_Barcode, Integer cTS_Cost, Integer cTS_IPS, Integer cTS_Markup, Integer cTS_ManfSku, Integer cTS_Barcode, Integer cLength, Integer cRingGauge, Integer cBody, Integer cStrength, Integer cCountry, Integer cWrapper, Integer cBinder, Integer cFiller, boolean legit, boolean save) throws ExceptionSmokeBasic
	{
		MasterItem mi = null;
		DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
		
		try
		{
			// String.split drops trailing empty fields, so "A,B,," yields two fields and column 3
			// then reads as null through getString's range check.
			String[] s = line.split(",");
			
			MasterBrand masterBrand = null;
			String brandName = "";
			if(cBrand != null)
			{
				brandName = getString(s, cBrand);
				if(brandName != null && brandName.length()>0)
				{
					// The caller's map is checked first by exact name; nothing is added to it
					// here.
					masterBrand = brands.get(brandName);
					if(masterBrand == null)
					{
						// Falls back to a global lookup by brand name.
						LinkedHashMap<Integer, MasterBrand> brandsFromDatabase = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("brandName", brandName, true, true);
						if(brandsFromDatabase.size()>0)
						{
							if(brandsFromDatabase.size() == 1)
								masterBrand = brandsFromDatabase.values().iterator().next();
							else
							{
								// With several candidates the user picks one; each button shows
								// id, name, item count and availability.
								LinkedHashMap<String, HBObject> buttons = new LinkedHashMap<String, HBObject>();
								
								for(MasterBrand mb : brandsFromDatabase.values())
								{
									int count = dbG.masterItemGetCount(mb.getId());
									buttons.put("[" + mb.getId() + "] " + mb.getBrandName() + " - " + count + " Items - Active: " + mb.isAvailable(), mb);
								}
								HBObject brandSelected = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "Select a Master Brand", "Which Brand do you want to use?", buttons, 0);
								masterBrand = (MasterBrand)brandSelected;
							}
						}
					}
					if(masterBrand == null)
					{
						// No brand found: a new one is built with this name and saved only when
						// save is true.
						masterBrand = new MasterBrand(null, brandName, DateTime.now(), "Created on " + DateTime.now(), null, null, null, null, null, true, brandName);
						if(save)
							masterBrand.updateOrInsert(dbG);
					}
				}
			}
			// Reached when the brand column is absent or blank.
			if(masterBrand == null)
			{
				throw new ExceptionSaveProblem("Could not locate Master Brand for '" + brandName + "'.");
			}
			
			
			// The two name columns are joined with a space and trimmed, so "Robusto" and "Maduro"
			// give "Robusto Maduro"; either may be missing.
			String itemName1 = getString(s, cItem);
			String itemName2 = getString(s, cItem2);
			String itemName = "";
			if(itemName1 != null)
				itemName += itemName1 + " ";
			if(itemName2 != null)
				itemName += itemName2;
			itemName = itemName.strip();
			if(itemName.length() == 0)
			{
				throw new ExceptionSaveProblem("Could not locate Item Name from '" + s[cItem-1] + "'.");
			}
			
			// A missing or unparsable items per sku falls back to the passed default; parsing
			// fails only when that is null too.
			Integer masterSku_itemsPerSku = getInteger(s, cMS_IPS);
			if(masterSku_itemsPerSku == null)
				masterSku_itemsPerSku = defaultItemsPerSku;
			if(masterSku_itemsPerSku == null)
			{
				throw new ExceptionSaveProblem("Could not locate the Items/Sku for the Master Sku.<br><br>Brand: " + brandName + "<br>Item: " + itemName);
			}
			Double masterSku_cost = getDouble(s, cMS_Cost);
			if(masterSku_cost == null)
			{
				throw new ExceptionSaveProblem("Could not locate the Cost for the Master Sku.<br><br>Brand: " + brandName + "<br>Item: " + itemName);
			}
			Double masterSku_markup = getDouble(s, cMS_Markup);
			String masterSku_manfSku = getString(s, cMS_ManfSku);
			Long masterSku_barcode = getLong(s, cMS_Barcode);
			getInteger(s, cTS_IPS);
			getDouble(s, cTS_Cost);
			getDouble(s, cTS_Markup);
			getString(s, cTS_ManfSku);
			// The transaction sku barcode becomes the item's single-item barcode.
			Long transactionSku_barcode = getLong(s, cTS_Barcode);
			
			Integer brandId = null;
			if(masterBrand != null)
			{
				// A brand without an id here is one built above but not saved; the user is asked
				// to create it now, and declining aborts with an exception.
				if(masterBrand.getId() == null)
				{
					if(Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "?", "No Brand found with this name.<br><br>Brand: " + masterBrand.getBrandName() + "<br><br>Create it now?"))
					{
						masterBrand.updateOrInsert(dbG);
					}
					else
					{
						throw new ExceptionSmokeBasic("BRAND NOT LOCATED -> " + masterBrand.getBrandName());
					}
				}
				brandId = masterBrand.getId();
			}
			// The new item starts unsaved and available, with no lookupId or X values.
			mi = new MasterItem(null, null, itemName, brandId, masterSku_itemsPerSku, masterSku_cost, masterSku_markup, masterSku_manfSku, masterSku_barcode, transactionSku_barcode, null, null, true, null, legit);
			
			// Saving first matters: each metadata entry is built with the item's id at the moment
			// it is set.
			if(save)
				mi.updateOrInsert(dbG);
			
			// Body and strength are matched by name to their ids; country columns may list several
			// names separated by "|".
			Integer body = getBody(s, cBody);
			Integer strength = getStrength(s, cStrength);
			Double length = getDouble(s, cLength);
			Integer ringGauge = getInteger(s, cRingGauge);
			LinkedList<Integer> countries = getCountries(s, cCountry);
			LinkedList<Integer> wrapper = getCountries(s, cWrapper);
			LinkedList<Integer> binder = getCountries(s, cBinder);
			LinkedList<Integer> filler = getCountries(s, cFiller);
			
			// Single values replace any entry of the same type; each country list adds one entry
			// per id.
			mi.setMetaDataInteger(6, ringGauge, save);
			mi.setMetaDataDouble(5, length, save);
			mi.setMetaDataInteger(3, body, save);
			mi.setMetaDataInteger(2, strength, save);
			mi.setMetaDataInteger(7, countries, save);
			mi.setMetaDataInteger(8, wrapper, save);
			mi.setMetaDataInteger(9, binder, save);
			mi.setMetaDataInteger(10, filler, save);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// An out-of-range column read becomes a parse error naming the line.
			throw new ExceptionSmokeBasic("Could not parse line " + lineNumber  + " -> " + line);
		}
        return mi;
	}
	
	/**
	 * Null in gives null out; otherwise looks up by the item's manf sku and both barcodes.
	 */
	public static LinkedList<MasterItem> checkToSeeIfExists(DatabaseAccessGlobal dbSupport, MasterItem mi)
	{
		if(mi != null)
			return checkToSeeIfExists(dbSupport, mi.getManfSku(), mi.getManfBarcode(), mi.getManfBarcodeSingle());
		else
			return null;
	}
	
	/**
	 * A null database means the global one.
	 */
	public static LinkedList<MasterItem> checkToSeeIfExists(DatabaseAccessGlobal dbSupport, String manfSku, Long manfBarcode, Long manfBarcodeSingle)
	{
		if(dbSupport == null)
			dbSupport = SmokeUtils.getDatabaseGlobal();
		return dbSupport.masterItemLookup(manfSku, manfBarcode, manfBarcodeSingle);
	}
	
	/**
	 * Returns the id of the body whose value equals the cell ignoring case, or null when the cell
	 * is blank or matches none.
	 */
	private static Integer getBody(String[] s, Integer c)
	{
		String x = getString(s, c);
		if(x != null)
		{
			for(CigarBody o : SMoKEMetaData.getBodies().values())
			{
				if(o.getValue().equalsIgnoreCase(x))
					return o.getId();
			}
		}
		return null;
	}
	
	/**
	 * Same matching as getBody, against the strength table.
	 */
	private static Integer getStrength(String[] s, Integer c)
	{
		String x = getString(s, c);
		if(x != null)
		{
			for(CigarStrength o : SMoKEMetaData.getStrengths().values())
			{
				if(o.getValue().equalsIgnoreCase(x))
					return o.getId();
			}
		}
		return null;
	}
	
	/**
	 * Unparsable text gives null instead of an error; getLong and getInteger behave the same way.
	 */
	private static Double getDouble(String[] s, Integer c)
	{
		Double d = null;
		String x = getString(s, c);
		if(x != null)
		{
			try
			{
				d = Double.parseDouble(x);
			}
			catch(NumberFormatException e)
			{
			}
		}
		return d;
	}
	
	private static Long getLong(String[] s, Integer c)
	{
		Long l = null;
		String x = getString(s, c);
		if(x != null)
		{
			try
			{
				l = Long.parseLong(x);
			}
			catch(NumberFormatException e)
			{
			}
		}
		return l;
	}
	
	private static Integer getInteger(String[] s, Integer c)
	{
		Integer i = null;
		String x = getString(s, c);
		if(x != null)
		{
			try
			{
				i = Integer.parseInt(x);
			}
			catch(NumberFormatException e)
			{
			}
		}
		return i;
	}

	/**
	 * Reads 1-based column c, so c = 3 reads s[2]. A null column, an index past the end or a blank
	 * cell gives null; values are stripped of surrounding whitespace.
	 */
	private static String getString(String[] s, Integer c)
	{
		String string = null;
		if(c != null)
		{
			int index = c-1;
			if(index < s.length)
			{
				string = s[c-1];
				string = string.strip();
				if(string.length()==0)
					string = null;
			}
		}
		return string;
	}

	/**
	 * Splits on a literal "|", escaped because split takes a regex; a blank cell gives an empty
	 * list, and pieces are not stripped.
	 */
	private static LinkedList<String> getStringSplit(String[] s, Integer c)
	{
		LinkedList<String> values = new LinkedList<String>();
		String x = getString(s, c);
		if(x != null)
		{
			String[] split = x.split("\\|");
			for(String spl : split)
			{
				values.add(spl);
			}
		}
		return values;
	}
	
	/**
	 * Maps each piece to a country id and drops unknown ones, so "A|Unknown" keeps only A's id.
	 */
	private static LinkedList<Integer> getCountries(String[] s, Integer c)
	{
		LinkedList<Integer> countries = new LinkedList<Integer>();
		LinkedList<String> countryStrings = getStringSplit(s, c);
		for(String cs : countryStrings)
		{
			Integer cId = SMoKEMetaData.getCountryId(cs);
			if(cId != null)
				countries.add(cId);
		}
		return countries;
	}

	/**
	 * Merges a freshly parsed import item into this saved one. Brand and name are always taken
	 * from the parsed item, available and legit are forced true, and the other listed fields
	 * change only when the parsed value is non-null. Nothing is saved here; updateOrInsert must
	 * follow.
	 */
	public void update(MasterItem miParsed) throws ExceptionSaveProblem
	{
		
		
		setMasterBrand( miParsed.getMasterBrand() );
		name = miParsed.name;
		available = true;
		legit = true;
		if(miParsed.manfSku != null)
			manfSku = miParsed.manfSku;
		if(miParsed.manfBarcode != null)
			manfBarcode = miParsed.manfBarcode;
		if(miParsed.manfBarcodeSingle != null)
			manfBarcodeSingle = miParsed.manfBarcodeSingle;
		if(miParsed.itemCost != null)
			itemCost = miParsed.itemCost;
		if(miParsed.itemsPerSku != null)
			itemsPerSku = miParsed.itemsPerSku;
		if(miParsed.markupToMSRP != null)
			markupToMSRP = miParsed.markupToMSRP;
		
		// The parsed item's metadata is its in-memory map built during parsing.
		updateAndReplaceMetaData(miParsed.getMetaData());
	}
	
	/**
	 * Types 1 to 10 are processed one at a time, each with replacement on.
	 */
	private void updateAndReplaceMetaData(LinkedHashMap<Integer, MasterItemMetaData> newMetaData)
	{
		checkAndReplace(newMetaData, 1, true);
		checkAndReplace(newMetaData, 2, true);
		checkAndReplace(newMetaData, 3, true);
		checkAndReplace(newMetaData, 4, true);
		checkAndReplace(newMetaData, 5, true);
		checkAndReplace(newMetaData, 6, true);
		checkAndReplace(newMetaData, 7, true);
		checkAndReplace(newMetaData, 8, true);
		checkAndReplace(newMetaData, 9, true);
		checkAndReplace(newMetaData, 10, true);
	}
	
	/**
	 * For one metadata type: if the new map has any entries of that type, all current entries of
	 * that type are removed and the new ones added. Types absent from the new map keep their
	 * current entries.
	 */
	private void checkAndReplace(LinkedHashMap<Integer, MasterItemMetaData> newMetaData, int metaDataId, boolean deleteAllExistingIfNewValueExists)
	{
		LinkedList<MasterItemMetaData> miMetaDataNew = getMetaDataForId(metaDataId, newMetaData);
		ArrayList<Integer> idsToRemove = new ArrayList<Integer>();
		if(deleteAllExistingIfNewValueExists && miMetaDataNew.size()>0)
		{
			// getMetaData() loads the field here, so the direct uses of metaData below have a map
			// whenever there is something to remove or add.
			for(MasterItemMetaData mimd : getMetaData().values())
			{
				if(mimd.getMetaDataId()==metaDataId)
				{
					idsToRemove.add(mimd.getId());
				}
			}
		}
		for(Integer id : idsToRemove)
		{
			metaData.remove(id);
		}
		
		for(Map.Entry<Integer, MasterItemMetaData> e : newMetaData.entrySet())
		{
			if(e.getValue().getMetaDataId()==metaDataId)
			{
				// New entries go in under negated keys, so 42 becomes -42 and cannot overwrite an
				// entry stored under a positive key; keys matter only in memory, since
				// updateOrInsert rewrites every row.
				metaData.put(-1*Utils.convertToAbsoluteValue(e.getKey()), e.getValue());
			}
		}
	}
	
	
	
	/**
	 * Saves the base row, then, if metadata was loaded and the save gave an id, deletes every
	 * metadata row for that id and inserts the in-memory entries afresh. An item whose metadata
	 * was never loaded keeps its stored rows.
	 */
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		HBResults hbr = super.updateOrInsert(db);
		if(metaData != null && hbr.getId() != null)
		{
			//DELETE ALL META DATA, AND ADD THIS LIST
			db.executeUpdateOrDelete("delete from masterItemMetaData where itemId = ?", hbr.getId());
			
			for(MasterItemMetaData md : metaData.values())
			{
				md.setItemId(hbr.getId());
				// Clearing the id makes each entry insert as a new row after the delete above.
				md.setId(null);
				md.updateOrInsert(db);
			}
		}
		return hbr;
	}
	
	public boolean isAvailable()
	{
		return available;
	}
	
	/**
	 * Builds "|" then each country abbreviation followed by "|", so two countries give "|A|B|" and
	 * none gives "|".
	 */
	private String getCountryString(Integer metaDataId)
	{
		String s = "|";
		LinkedList<MasterItemMetaData> mimds = getMetaDataForId(metaDataId);
		for(MasterItemMetaData mimd : mimds)
		{
			s += SMoKEMetaData.getCountriesInteger().get(mimd.getValueInt()).getAbbv() + "|";
		}
		return s;
	}
	
	private LinkedList<MasterItemMetaData> getMetaDataForId(Integer metaDataId)
	{
		return getMetaDataForId(metaDataId, getMetaData());
	}
	/**
	 * Collects the entries of one type in map order.
	 */
	private static LinkedList<MasterItemMetaData> getMetaDataForId(Integer metaDataId, LinkedHashMap<Integer, MasterItemMetaData> allMetaData)
	{
		LinkedList<MasterItemMetaData> metaData = new LinkedList<MasterItemMetaData>();
		for(MasterItemMetaData mimd : allMetaData.values())
		{
			if(mimd.getMetaDataId()==metaDataId)
				metaData.add(mimd);
		}
		return metaData;
	}
	
	/**
	 * Returns the single entry of a type; none gives null, and more than one sends a support
	 * message and also gives null, so callers treat duplicates as unset.
	 */
	private MasterItemMetaData getMetaDataSingleEntry(Integer metaDataId)
	{
		MasterItemMetaData md = null;
		LinkedList<MasterItemMetaData> metaData = getMetaDataForId(metaDataId);
		if(metaData.size() == 1)
			md = metaData.get(0);
		else if(metaData.size() > 1)
		{
			SmokeUtils.sendTextMessageToSupport("DUPLICATE META DATA", "Has duplicate meta data!\nItem ID: " + id + "\nMeta Data ID: " + metaDataId);
		}
		return md;
	}
	
	public Double getLength()
	{
		return getMetaDataDouble(5);
	}
	
	public Integer getRingGauge()
	{
		return getMetaDataInteger(6);
	}
	
	public CigarStrength getStrength()
	{
		Integer i = getMetaDataInteger(2);
		if(i != null)
			return SMoKEMetaData.getStrengths().get(i);
		else
			return null;
	}
	
	public CigarBody getBody()
	{
		Integer i = getMetaDataInteger(3);
		if(i != null)
			return SMoKEMetaData.getBodies().get(i);
		else
			return null;
	}
	
	public LinkedList<Country> getCountryOrigin()
	{
		return getCountry(7);
	}

	public LinkedList<Country> getCountryWrapper()
	{
		return getCountry(8);
	}

	public LinkedList<Country> getCountryBinder()
	{
		return getCountry(9);
	}

	public LinkedList<Country> getCountryFiller()
	{
		return getCountry(10);
	}
	
	/**
	 * One Country per stored entry of the type, in map order.
	 */
	public LinkedList<Country> getCountry(int metaDataField)
	{
		LinkedList<Country> c = new LinkedList<Country>();
		LinkedList<MasterItemMetaData> metaData = getMetaDataForId(Integer.valueOf(metaDataField));
		for(MasterItemMetaData mimd : metaData)
		{
			c.add(SMoKEMetaData.getCountriesInteger().get(mimd.getValueInt()));
		}
		return c;
	}
	
	public Integer getMetaDataInteger(int metaDataId)
	{
		Integer rg = null;
		MasterItemMetaData mimd = getMetaDataSingleEntry(metaDataId);
		if(mimd != null)
		{
			rg = mimd.getValueInt();
		}
		return rg;
	}
	
	public Double getMetaDataDouble(int metaDataId)
	{
		Double l = null;
		MasterItemMetaData mimd = getMetaDataSingleEntry(metaDataId);
		if(mimd != null)
		{
			l = mimd.getValueDouble();
		}
		return l;
	}
	
	/**
	 * Sets a single-valued integer type; null changes nothing. An existing entry is edited in
	 * place, otherwise a new one is made with this item's id. Saved entries are keyed by database
	 * id, unsaved ones by the type name's hash plus the value's hash; an Integer's hash is its
	 * value, so 50 adds 50.
	 */
	public void setMetaDataInteger(int fieldType, Integer i, boolean save)
	{
		if(i != null)
		{
			MasterItemMetaData mimd = getMetaDataSingleEntry(fieldType);
			if(mimd!=null)
			{
				mimd.setValueInt(i);
			}
			else
			{
				mimd = new MasterItemMetaData(null, id, fieldType, null, i);
			}
			if(save)
			{
				mimd.updateOrInsert(SmokeUtils.getDatabaseGlobal());
				// getMetaDataSingleEntry loaded the map above, so the field is set here.
				metaData.put(mimd.getId(), mimd);
			}
			else
			{
				int key = MasterMetaData.META_TYPES[fieldType].hashCode() + i.hashCode();
				metaData.put(key, mimd);
			}
		}
	}
	/**
	 * Adds one new entry per id without removing entries already of that type; an empty list
	 * changes nothing.
	 */
	public void setMetaDataInteger(int fieldType, LinkedList<Integer> integers, boolean save)
	{
		for(Integer i : integers)
		{
			MasterItemMetaData mimd = new MasterItemMetaData(null, id, fieldType, null, i);
			if(save)
			{
				mimd.updateOrInsert(SmokeUtils.getDatabaseGlobal());
				getMetaData().put(mimd.getId(), mimd);
			}
			else
			{
				int key = MasterMetaData.META_TYPES[fieldType].hashCode() + i.hashCode();
				getMetaData().put(key, mimd);
			}
		}
	}
	/**
	 * Same pattern as the integer setter; Double.hashCode comes from the value's bits, so equal
	 * lengths give equal keys.
	 */
	public void setMetaDataDouble(int fieldType, Double d, boolean save)
	{
		if(d != null)
		{
			MasterItemMetaData mimd = getMetaDataSingleEntry(fieldType);
			if(mimd!=null)
			{
				mimd.setValueDouble(d);
			}
			else
			{
				mimd = new MasterItemMetaData(null, id, fieldType, d, null);
			}
			if(save)
			{
				mimd.updateOrInsert(SmokeUtils.getDatabaseGlobal());
				metaData.put(mimd.getId(), mimd);
			}
			else
			{
				int key = MasterMetaData.META_TYPES[fieldType].hashCode() + d.hashCode();
				metaData.put(key, mimd);
			}
		}
	}
	
	/**
	 * Saves straight to the global database.
	 */
	public void setRingGauge(Integer rg)
	{
		setRingGauge(rg, true);
	}
	/**
	 * Unlike setMetaDataInteger, a null rg is written into an existing entry, and the unsaved key
	 * is type 6 plus rg's hash, so rg 50 gives key 56.
	 */
	public void setRingGauge(Integer rg, boolean save)
	{
		MasterItemMetaData mimd = getMetaDataSingleEntry(6);
		if(mimd!=null)
		{
			mimd.setValueInt(rg);
		}
		else
		{
			mimd = new MasterItemMetaData(null, id, 6, null, rg);
		}
		if(save)
		{
			mimd.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			metaData.put(mimd.getId(), mimd);
		}
		else
		{
			metaData.put(6 + rg.hashCode(), mimd);
		}
	}
	
	/**
	 * Saves straight to the global database.
	 */
	public void setLength(Double l)
	{
		setLength(l, true);
	}
	/**
	 * Same pattern for type 5 length; the unsaved key is 5 plus the hash of l.
	 */
	public void setLength(Double l, boolean save)
	{
		MasterItemMetaData mimd = getMetaDataSingleEntry(5);
		if(mimd!=null)
		{
			mimd.setValueDouble(l);
		}
		else
		{
			mimd = new MasterItemMetaData(null, id, 5, l, null);
		}
		if(save)
		{
			mimd.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			metaData.put(mimd.getId(), mimd);
		}
		else
		{
			metaData.put(5 + l.hashCode(), mimd);
		}
	}
}
