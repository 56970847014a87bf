/*
 * Holds one note attached to an item, an item SKU or both, with author, rating, an hour window, an
 * expiry and two flags, and maps it to rows of the itemnotes table and to a display table.
 * getQueryBuilder lists the eleven data columns in the same order that getPreparedStatement binds
 * them, and the id is bound last for the where clause on id. getV builds one display row, looking
 * up brand, item and packaging names through getMap the first time and reusing the cached map
 * afterwards. getMetaData describes the eight columns that match that row, but only for the
 * MDI_BASIC index.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class ItemNotes extends HBObjectDB
{
	/**
	 * Class.hashCode is the identity hash of the Class object, so this value can differ between
	 * runs; it only works as a key compared against itself within one run.
	 */
	public static final int MDI_BASIC = ItemNotes.class.hashCode(); @Override public int getBasicMetaDataIndex() { return MDI_BASIC; }

	private String							name			= null; 
	private Integer							itemId							= null; 
	private Integer							itemSkuId						= null; 
	private String							author							= null;
	private String							notes							= null; 
	private Double							rating							= null;
	private Integer							startHour						= null;
	private Integer							endHour							= null;
	private DateTime						expirationDate					= null;

	/**
	 * Both flags default to true, so the no-argument constructor yields an active note that prints
	 * on purchase, with every other field null.
	 */
	private boolean 						printOnPurchase					= true;	
	private boolean 						active							= true;	
	
	
	
	public ItemNotes()
	{ 
		// Passes a null id to the base class; the fields keep their defaults.
		super(null);
	}
	
	public ItemNotes(Integer id, String name, Integer itemId, Integer itemSkuId, String author, String notes, Double rating,
		Integer startHour, Integer endHour, DateTime expirationDate, boolean printOnPurchase, boolean active)
	{
		super(id);

		this.name 			= name;
		this.itemId 		= itemId;
		this.itemSkuId 		= itemSkuId;
		this.author 		= author;
		this.notes 			= notes;
		this.rating 		= rating;
		this.startHour 		= startHour;
		this.endHour 		= endHour;
		this.expirationDate	 = expirationDate;
		this.printOnPurchase = printOnPurchase;
		this.active 		= active;
	}

	public String 			getName() 						{ return name; }
	public void 			setName(String sNewVal) 		{ name = sNewVal; }
	@Override
	public Integer			getItemId()						{ return itemId; }
	public void 			setItemId(Integer nNewVal) 		{ itemId = nNewVal; }
	@Override
	public Integer			getItemSkuId()					{ return itemSkuId; }
	public void 			setItemSkuId(Integer nNewVal) 	{ itemSkuId = nNewVal; }
	public String			getAuthor() 					{ return author; }
	public void 			setAuthor(String sNewVal) 		{ author = sNewVal; }
	public String			getNotes() 						{ return notes; }
	public void 			setNotes(String sNewVal) 		{ notes = sNewVal; }
	public Double			getRating() 					{ return rating; }
	public void 			setRating(Double nNewVal) 		{ rating = nNewVal; }
	public Integer			getStartHour() 					{ return startHour; }
	public void 			setStartHour(Integer nNewVal) 	{ startHour = nNewVal; }
	public Integer			getEndHour() 					{ return endHour; }
	public void 			setEndHour(Integer nNewVal) 	{ endHour = nNewVal; }
	public DateTime			getExpirationDate() 			{ return expirationDate; }
	public void 			setExpirationDate(DateTime nNewVal) 	{ expirationDate = nNewVal; }
	public boolean			isActive() 						{ return active; }
	public void 			setActive(boolean bNewVal) 		{ active = bNewVal; }
	
	
	
	
	/**
	 * When updateOrInsert is 2 no column values are bound and the id goes to index 1; otherwise
	 * the eleven values fill indexes 1 to 11 and the id goes to 12. The binding order must match
	 * the addColumn order in getQueryBuilder, or values land in the wrong columns.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, getName());
			Utils.psSetParam(ps, i++, getItemId());
			Utils.psSetParam(ps, i++, getItemSkuId());
			Utils.psSetParam(ps, i++, getAuthor());
			Utils.psSetParam(ps, i++, getNotes());
			Utils.psSetParam(ps, i++, getRating());
			Utils.psSetParam(ps, i++, getStartHour());
			Utils.psSetParam(ps, i++, getEndHour());
			Utils.psSetParamAsTimestamp(ps, i++, getExpirationDate());
			// The printOnPurchase column is read through autoPrintOnPurchase, since the class has
			// no isPrintOnPurchase getter.
			Utils.psSetParam(ps, i++, Boolean.valueOf(autoPrintOnPurchase()));
			Utils.psSetParam(ps, i++, Boolean.valueOf(isActive()));
		}

		// By this point i is 12 after the column values, or still 1 when updateOrInsert is 2.
		super.setIdToPreparedSet(ps, i, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("itemnotes");
		qb.addColumn("name");
		qb.addColumn("itemId");
		qb.addColumn("itemSkuId");
		qb.addColumn("author");
		qb.addColumn("notes");
		qb.addColumn("rating");
		qb.addColumn("startHour");
		qb.addColumn("endHour");
		qb.addColumn("expirationDate");
		qb.addColumn("printOnPurchase");
		qb.addColumn("active");
		// This where parameter is the one setIdToPreparedSet fills after all the column values.
		qb.addWhereColumn("id");

		return qb;
	}
	/**
	 * Cache of display names filled once by getMap. It is not cleared when itemId or itemSkuId
	 * change, so names loaded earlier stay in use.
	 */
	HashMap<String, String> map = null;
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		// The row is the same for any vectorToGet: id, active, this, brand, item name, packaging,
		// author and shortened notes. These eight values line up with the eight columns in
		// getMetaData.
		Vector<Object> v = new Vector<Object>();
		v.addElement(id);
		v.addElement(active);
		v.addElement(this);
		if (itemId != null) {
			HashMap<String, String> valueMap = getMap();
			// Yields null if the lookup did not return this key.
			v.addElement(valueMap.get(Constants.FIELD_BRAND_NAME));
			v.addElement(valueMap.get(Constants.FIELD_ITEM_NAME));
		}
		else { 
			v.addElement("");
			v.addElement("");
		}
		// The brand and item name lookup and the packaging lookup share the same cached map, so a
		// note with both ids still does each database call only once.
		if (itemSkuId != null) { 
			HashMap<String, String> valueMap = getMap();
			v.addElement(valueMap.get(Constants.FIELD_ITEM_SKU_PACKAGING_WITH_QUANTITY)); 
		}
		else {
			v.addElement("");
		}
		v.addElement(author);
		// Passes a limit of 30 and an empty string to Utils.stringShorten so that long notes stay
		// short in the Notes cell.
		String notesForV = Utils.stringShorten(notes, 30, ""); 
		v.addElement(notesForV); 

		return v;
	}


	/* Lazily loads and caches the brand/item names and sku packaging for display. */
	private HashMap<String, String> getMap()
	{
		// Once map is non-null, later calls return it without touching the database.
		if (map ==null) { 
			if (itemId != null) { 
				map = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(itemId);
			} 
			// When itemSkuId is set but itemId is null, map is still null at this point, so an
			// empty map is created before put.
			if (itemSkuId != null) { 
				if (map == null) {
					map = new HashMap<String, String>();
				}
				String pt = SmokeUtils.getDB().getPackagingTypeWithQuantity(itemSkuId);
				map.put(Constants.FIELD_ITEM_SKU_PACKAGING_WITH_QUANTITY, pt);
			}
		}
		return map;	} 
	
	

	@Override
	public String toString()
	{
		// The Name column holds the object itself, so this text is what that cell shows.
		return name; 
	}
	
	

	/**
	 * Returns null for any index other than MDI_BASIC.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("ID", ItemSku.class, null, 0, 20);
			HBTableColumn t1 = new HBTableColumn("Active", Boolean.class, null, 0, 100);
			HBTableColumn t2 = new HBTableColumn("Name", ItemNotes.class, null, 2, 200);			
			HBTableColumn t3 = new HBTableColumn("Brand Name", String.class, null, 2, 200);
			HBTableColumn t4 = new HBTableColumn("Item Name", String.class, null, 2, 200);
			HBTableColumn t5 = new HBTableColumn("Item Sku", String.class, null, 2, 200);
			HBTableColumn t6 = new HBTableColumn("Author", String.class, null, 2, 200);
			HBTableColumn t7 = new HBTableColumn("Notes", String.class, null, 2, 200);

			// Marks the Name column as holding the ItemNotes object, which is the third value in
			// each getV row.
			t2.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7); 

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}

		return null;
	}


	/**
	 * Backs the printOnPurchase column written by getPreparedStatement.
	 */
	public boolean autoPrintOnPurchase()
	{
		return printOnPurchase; 
	}
	
	public void setAutoPrintOnPurchase(boolean autoPrint)
	{
		printOnPurchase = autoPrint; 
	}

}
