/*
 * Records one change to the barcodes on an item SKU and shows such records in a table. Rows come
 * from a joined query through createFromResultSet, which also pulls brand, item and packaging text
 * for display. New records come from the ItemSkuBarcode constructor and are written through
 * getQueryBuilder and getPreparedStatement, whose column order must match. getV and getMetaData
 * together define the table: getV emits one value per column, in the order in which getMetaData
 * adds the columns.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class ItemSkuBarcodeHistory extends HBObjectDB
{
	/**
	 * Derived from the class's identity hash, so the value can differ between JVM runs and only
	 * serves for comparison within one run; the +1 variant below just needs to differ from it.
	 */
	public static final int MDI_BASIC                 = ItemSkuBarcodeHistory.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY  = ItemSkuBarcodeHistory.class.hashCode()+1;

	public static final int MODIFICATION_REMOVE = 0;
	public static final int MODIFICATION_ADD = 1;
	public static final int MODIFICATION_MOVE_TO_NEW_SKU = 2; 
	/**
	 * Indexed by the MODIFICATION_ codes, so the order here must match their values 0, 1 and 2.
	 */
	public static final String[] MODIFICATION_STRINGS = {"REMOVED", "ADDED", "MOVED TO NEW SKU"};


	private Long     barcode;
	private Integer  itemId;
	private Integer  itemSkuId;
	private DateTime dateTime;
	private Integer  userId;
	private Integer  modification;
	private String   notes;

	/**
	 * Display-only values filled from the joined query; getPreparedStatement does not write them
	 * back.
	 */
	private String   brandName;
	private String   itemName;
	private String   itemSku;

	public ItemSkuBarcodeHistory(
			Integer  id,
			Long     barcode,
			Integer  itemId,
			Integer  itemSkuId,
			DateTime dateTime,
			Integer  userId,
			Integer  modification,
			String   notes,

			String   brandName,
			String   itemName,
			Integer  itemsPerSku,
			Integer  packagingTypeId)
	{
		super(id);
		this.barcode      = barcode;
		this.itemId       = itemId;
		this.itemSkuId    = itemSkuId;
		this.dateTime     = dateTime;
		this.userId       = userId;
		this.modification = modification;
		this.notes        = notes;

		this.brandName  = brandName;
		this.itemName   = itemName;
		// The SKU text is built once here from the packaging type and quantity rather than stored.
		this.itemSku    = ItemSku.getPackagingTypeWithQuantity(packagingTypeId, itemsPerSku);
	}


	/** Used to create an ItemSkuBarcodeHistory when an ItemSkuBarcode is added or removed.
	 * 
	 */
	public ItemSkuBarcodeHistory(ItemSkuBarcode itemSkuBarcode, Integer userId, Integer modification)
	{
		// A null id marks an unsaved record; item id, notes and the display fields stay null.
		super(null);

		barcode = itemSkuBarcode.getBarcode();
		itemSkuId = itemSkuBarcode.getItemSkuId();
		// The timestamp is taken when the record is built, not when it is saved.
		dateTime = new DateTime();

		this.userId = userId;

		this.modification = modification;
	}

	

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// For mode 2 no column values are bound and only the id is set; for other modes the six
		// values go in the same order as the columns in getQueryBuilder, followed by the id.
		if (updateOrInsert != 2)
		{
		Utils.psSetParam(ps, i++, barcode);
		Utils.psSetParam(ps, i++, itemSkuId);
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		Utils.psSetParam(ps, i++, userId);
		Utils.psSetParam(ps, i++, modification);
		Utils.psSetParam(ps, i++, notes);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}


	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		QueryBuilderNew qb = new QueryBuilderNew("itemskubarcodehistory");
		qb.addColumn("barcode");
		qb.addColumn("itemSkuId");
		qb.addColumn("dateTime");
		qb.addColumn("userId");
		qb.addColumn("modification");
		qb.addColumn("notes");
		qb.addWhereColumn("id");
		return qb;
	}


	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);

			// Added maps to true and removed to false; a move keeps null, which the yellow null
			// color below marks. modification must be non-null and 0, 1 or 2, or the unboxing or
			// the label lookup throws.
			Boolean b = null;
			if (modification.intValue() == MODIFICATION_ADD)
			{
				b = true;
			}
			else if (modification.intValue() == MODIFICATION_REMOVE)
			{
				b = false;
				
			}
			else if (modification.intValue() == MODIFICATION_MOVE_TO_NEW_SKU)
			{

			}
			
			
			HBBoolean hbb = new HBBoolean(b, MODIFICATION_STRINGS[modification.intValue()]);
			hbb.setNullColor(Constants.YELLOW);
			
			
			// Values from here on must follow the column order of getMetaData: change, timestamp,
			// barcode, brand, item, SKU, user, notes.
			v.addElement(hbb);
			v.addElement(dateTime);
			v.addElement(barcode);
			v.addElement(brandName);
			v.addElement(itemName);
			v.addElement(itemSku);
			
			// The user id is resolved to a user object so the User column can show it.
			v.addElement(SMoKEMetaData.getUserById(userId));
			
			v.addElement(notes);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}


	@Override
	public Integer getItemId()
	{
		return itemId;
	}


	@Override
	public Integer getItemSkuId()
	{
		return itemSkuId;
	}


	@Override
	public String getItemName()
	{
		return itemName;
	}


	@Override
	public String getPackagingTypeWithQuantity()
	{
		return itemSku;
	}

	@Override
	public String toString()
	{
		// Only the id is shown; the object itself fills the hidden Id column.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() { return MDI_BASIC; }

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// These nine columns line up one-to-one with the values getV adds for MDI_BASIC.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", ItemSkuBarcodeHistory.class, null, 0, 50);
		HBTableColumn tc0a = new HBTableColumn("<html><center>Change</html>", HBBoolean.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Timestamp</html>", DateTime.class, 70, 0, 150);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Barcode</html>", Long.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Brand</html>", String.class, null, 2, 200);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Item</html>", String.class, null, 2, 300);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Item Sku</html>", String.class, null, 0, 150);
		HBTableColumn tc6 = new HBTableColumn("<html><center>User</html>", HBUser.class, null, 2, 150);
		HBTableColumn tc7 = new HBTableColumn("<html><center>Notes</html>", String.class, null, 2, 50);

		data.addColumn(tc0);
		data.addColumn(tc0a);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);

		// The Id column carries the row object itself and is hidden from view.
		tc0.setAsObjectColumn();
		tc0.setHidden();
		
		// Lets the Change column color each cell from its HBBoolean.
		tc0a.setBackgroundColorForColumnFromObject();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setSortable();
		return data;
	}


	public static ItemSkuBarcodeHistory createFromResultSet(ResultSet rs) throws SQLException
	{
		// getInt returns 0 for a SQL NULL, so the id is never null here.
		int id = rs.getInt("id");

		Long barcode = Utils.resultSetGetLong(rs, "barcode");
		// Item, brand and SKU values are read under table-prefixed labels, so the query must join
		// those tables and expose these names.
		Integer itemId = Utils.resultSetGetInteger(rs, "cigar.id");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");

		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		Integer modification = Utils.resultSetGetInteger(rs, "modification");

		String notes = Utils.resultSetGetString(rs, "notes");
		
		String brandName = Utils.resultSetGetString(rs, "brand.name");
		String itemName = Utils.resultSetGetString(rs, "cigar.name");
		
		Integer itemsPerSku = Utils.resultSetGetInteger(rs, "itemsku.itemsPerSku");
		Integer packagingTypeId = Utils.resultSetGetInteger(rs, "itemsku.packagingTypeId");
		

		return new ItemSkuBarcodeHistory(
				id,
				barcode,
				itemId,
				itemSkuId,
				dateTime,
				userId,
				modification,
				notes,
				brandName,
				itemName,
				itemsPerSku,
				packagingTypeId);
	}


	public Long getBarcode()
	{
		return barcode;
	}
}
