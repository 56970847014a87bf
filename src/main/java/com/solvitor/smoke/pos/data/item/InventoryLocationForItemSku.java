/*
 * Records where one item sku is stocked (location, column and row ids), with an active flag and
 * timestamped notes, and shows it as a one-column table row. getQueryBuilder fixes the table and
 * column order, and getPreparedStatement binds the fields in that same order, so the two must
 * change together. getV remembers the metadata index it was called with, and toString uses it to
 * choose between the location text and the brand-prefixed name set by setDisplay. Location names,
 * the item and the brand are looked up through the shared database accessor when needed; only the
 * item is cached.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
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
import javax.swing.table.DefaultTableCellRenderer;

public class InventoryLocationForItemSku extends HBObjectDB {

	/**
	 * Returned by getInventoryLocation when the location, column and row ids are all null.
	 */
	private static final String LOCATION_NOT_SET = "LOCATION NOT SET.";

	/**
	 * Each index is the class hash code plus an offset from 0 to 3, which keeps the four values
	 * distinct from each other.
	 */
	public static final int MDI_BASIC = InventoryLocationForItemSku.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = InventoryLocationForItemSku.class.hashCode() + 1;
	public static final int MDI_BASIC_BACKSTOCK = InventoryLocationForItemSku.class.hashCode() + 2;
	public static final int MDI_BASIC_DISPLAY = InventoryLocationForItemSku.class.hashCode() + 3;

	private Integer itemSkuId = null;
	private Integer inventoryType = null;
	private Integer locationId = null;
	private Integer columnId = null;
	private Integer rowId = null;
	private boolean active = true;
	private String notes = null;

	public InventoryLocationForItemSku(Integer id, Integer itemSkuId, Integer inventoryType, Integer locationId, Integer columnId, Integer rowId, boolean active, String notes) {
		super(id);
		this.itemSkuId = itemSkuId;
		this.inventoryType = inventoryType;
		this.locationId = locationId;
		this.columnId = columnId;
		this.rowId = rowId;
		this.active = active;
		this.notes = notes;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2, no parameters are bound. For any other value, the seven fields
		// are bound at indexes 1 to 7, in the order of getQueryBuilder's columns.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, itemSkuId);
			Utils.psSetParam(ps, i++, inventoryType);
			Utils.psSetParam(ps, i++, locationId);
			Utils.psSetParam(ps, i++, columnId);
			Utils.psSetParam(ps, i++, rowId);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, notes);
			
			// Here i is 8, so the base class binds the id right after notes, matching the id
			// where-column.
			super.setIdToPreparedSet(ps, i++, updateOrInsert);
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("inventorylocationforitemsku");
		qb.addColumn("itemSkuId");
		qb.addColumn("inventoryType");
		qb.addColumn("locationId");
		qb.addColumn("columnId");
		qb.addColumn("rowId");
		qb.addColumn("active");
		qb.addColumn("notes");
		qb.addWhereColumn("id");
		return qb;
	}
	
	// Remembered from the last getV call so toString can render accordingly
	private int metaDataIndex = MDI_BASIC;

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Stored so that toString follows the most recent row build. If one object is shown in two
		// tables with different indexes, the last getV call decides its text.
		this.metaDataIndex = metaDataIndex;
		Vector<Object> v = new Vector<Object>();
		// All four known indexes give a one-element row holding this object, which the single
		// object column renders through toString. Any other index gives an empty row.
		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_DISPLAY || metaDataIndex == MDI_BASIC_BACKSTOCK) {
			v.addElement(this);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString() {
		// The display and backstock modes show the location text and run database lookups on every
		// call. Other modes show fullName, which stays "UNKNOWN" until setDisplay is called.
		if (metaDataIndex == MDI_BASIC_DISPLAY || metaDataIndex == MDI_BASIC_BACKSTOCK) {
			return this.getInventoryLocation();
		}
		return this.fullName;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(final HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		String columnName = "Item";
		// The header uses InventoryLocation.INVENTORY_TYPES entry 0 for display and entry 1 for
		// backstock. Any other index keeps "Item".
		if (metaDataIndex == MDI_BASIC_DISPLAY) {
			columnName = InventoryLocation.INVENTORY_TYPES[0];
		} else if (metaDataIndex == MDI_BASIC_BACKSTOCK) {
			columnName = InventoryLocation.INVENTORY_TYPES[1];
		}

		HBTableColumn column = new HBTableColumn("<html><center>" + columnName + "</html>", String.class, null, DefaultTableCellRenderer.LEFT, 50);
		data.addColumn(column);
		// Marks the single column as the object column, matching getV, which places this object at
		// position 0.
		column.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}	
	
	public static InventoryLocationForItemSku createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");
		Integer inventoryType = Utils.resultSetGetInteger(rs, "inventoryType");
		Integer locationId = Utils.resultSetGetInteger(rs, "locationId");
		Integer columnId = Utils.resultSetGetInteger(rs, "columnId");
		Integer rowId = Utils.resultSetGetInteger(rs, "rowId");
		// The Boolean is unboxed to boolean by the constructor call, so a SQL NULL in active would
		// throw NullPointerException.
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		String notes = Utils.resultSetGetString(rs, "notes");
		return new InventoryLocationForItemSku(id, itemSkuId, inventoryType, locationId, columnId, rowId, active, notes);
	}

	@Override
	public Integer getItemSkuId() {
		return itemSkuId;
	}

	public void setItemSkuId(Integer itemSkuId) {
		this.itemSkuId = itemSkuId;
	}

	public Integer getInventoryType() {
		return inventoryType;
	}

	public void setInventoryType(Integer inventoryType) {
		this.inventoryType = inventoryType;
	}

	public String getNotes() {
		return notes;
	}
	
	public void appendNotes(final HBUser user, String notes) {
		if (this.notes == null) this.notes = "";
		// Each entry adds a blank line, then "[time] user", a line break and the text. When notes
		// were null, the first entry still begins with the two CRLF pairs.
		this.notes = this.notes + "\r\n\r\n" + "[" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()) + "] " + user.toString() + "\r\n" + notes;
	}

	public String getInventoryLocation() {
		String locationString = "";
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// Each id is resolved by its own lookup. For example, short names "A", "3" and "2" give "A
		// | 3 - 2". If only the row is set, the text is " - 2".
		if (this.locationId != null) locationString += db.inventoryLocationGet(locationId).getNameShort();
		if (this.columnId != null) locationString += " | " + db.inventoryLocationGet(columnId).getNameShort();
		if (this.rowId != null) locationString += " - " + db.inventoryLocationGet(rowId).getNameShort();
		if (locationString.length() == 0) locationString = LOCATION_NOT_SET;
		return locationString;
		
	}
	
	public String getKey() {
		return buildKey(this.columnId, this.rowId);
	}
	
	/**
	 * The key uses only column and row, not location, and null shows as "null": buildKey(3, null)
	 * gives "3|null".
	 */
	public static String buildKey(Integer columnId, Integer rowId) {
		return columnId + "|" + rowId;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public Integer getColumnId() {
		return columnId;
	}

	public Integer getRowId() {
		return rowId;
	}

	private String fullName = "UNKNOWN";
	
	public void setDisplay(String fullName) {
		// Needs getBrand to resolve, which goes through getItem and a database lookup on the item
		// sku id.
		this.fullName = this.getBrand().getName() + " - " + fullName;
	}
	
	/**
	 * Marks the entry inactive, adds a note and saves right away through updateOrInsert.
	 */
	public void setInactive(HBUser user) {
		this.active = false;
		appendNotes(user, "DEACTIVATED LOCATION");
		this.updateOrInsert(SmokeUtils.getDB());
	}

	/**
	 * Cached after the first non-null lookup. A later setItemSkuId does not refresh it, and a null
	 * lookup is retried on the next call.
	 */
	HBItem item = null;
	public HBItem getItem() {
		if (this.item == null) {
			this.item = SmokeUtils.getDB().itemGetFromItemSkuId(getItemSkuId());
		}
		return this.item;
	}
	
	@Override
	public Integer getItemId() {
		HBItem itemForILIS = getItem();
		return itemForILIS.getId();
	}

	public Integer getBrandId() {
		HBItem itemForILIS = getItem();
		return itemForILIS.getBrandId();
	}
	
	public Brand getBrand() {
		// The brand comes from the metadata brand map, keyed by the cached item's brand id.
		return SMoKEMetaData.getBrands().get(this.getBrandId());
	}

}
