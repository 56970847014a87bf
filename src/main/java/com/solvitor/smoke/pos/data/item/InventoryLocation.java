/*
 * Models one entry in the inventorylocation table, typed as a location, a column or a row, with
 * linkedId scoping which entries count as siblings in checkNames. The same object also serves as
 * one table row in grid views. Callers append per-column item id lists with addItemCount and set
 * columnCount and display options. getV then turns each list into a count or a colored list of
 * item names, which getNameForItem caches per id. getMetaData builds matching headers from a list
 * of column entries, getDisplay formats a location/column/row path, and checkNames throws
 * ExceptionSaveProblem on duplicate names.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class InventoryLocation extends HBObjectDB {

	/**
	 * The three metadata indexes are the class hash code plus 0, 1 and 2, so they differ from each
	 * other; getV and getMetaData branch on them.
	 */
	public static final int MDI_BASIC_LOCATIONS = InventoryLocation.class.hashCode();

	public static final int MDI_BASIC_ROWS_AND_COLUMNS_QUANITY_PER_LOCATION = InventoryLocation.class.hashCode() + 1;
	public static final int MDI_BASIC_ROWS_AND_COLUMNS_SHOW_ITEM_NAMES = InventoryLocation.class.hashCode() + 2;

	
	/**
	 * inventoryType values index INVENTORY_TYPES, and typeId values index TYPES.
	 */
	public static final int INVENTORY_TYPE_DISPLAY = 0;
	public static final int INVENTORY_TYPE_BACKSTOCK = 1;
	public static final String[] INVENTORY_TYPES = { "Display", "Backstock" };

	public static final int TYPE_LOCATION = 0;
	public static final int TYPE_COLUMN = 1;
	public static final int TYPE_ROW = 2;
	
	public static final String[] TYPES = { "Location", "Column", "Row" };

	private String nameShort = null;
	private String nameLong = null;
	private String description = null;
	private Integer typeId = null;
	private Integer linkedId = null;
	private boolean active = false;
	private Integer inventoryType = null;
	private Integer displayOrder = null;

	public InventoryLocation(Integer id, String nameShort, String nameLong, String description, Integer typeId, Integer linkedId, Boolean active, Integer inventoryType, Integer displayOrder) {
		super(id);
		this.nameShort = nameShort;
		this.nameLong = nameLong;
		this.description = description;
		this.typeId = typeId;
		this.linkedId = linkedId;
		this.active = active;
		this.inventoryType = inventoryType;
		this.displayOrder = displayOrder;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Build up a statement
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;
		// Values are bound in the column order of getQueryBuilder, with the id last for the where
		// clause.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, nameShort);
			Utils.psSetParam(ps, i++, nameLong);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, typeId);
			Utils.psSetParam(ps, i++, linkedId);
			Utils.psSetParam(ps, i++, Boolean.valueOf(active));

			Utils.psSetParam(ps, i++, inventoryType);
			Utils.psSetParam(ps, i++, displayOrder);
			super.setIdToPreparedSet(ps, i++, updateOrInsert);
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("inventorylocation");

		qb.addColumn("nameShort");
		qb.addColumn("nameLong");
		qb.addColumn("description");

		qb.addColumn("typeId");
		qb.addColumn("linkedId");

		qb.addColumn("active");
		qb.addColumn("inventoryType");
		
		qb.addColumn("displayOrder");

		qb.addWhereColumn("id");
		return qb;
	}
	
	/**
	 * Number of cells getV emits after the leading self cell. The cells line up with getMetaData's
	 * headers only when this equals the number of inventoryColumns passed there.
	 */
	private int columnCount = 0;
	
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	
	/**
	 * Item names in a cell cycle through these five colors in order.
	 */
	private static final int COLORS[] = {Utils.COLORS_GREEN, Utils.COLORS_BLUE, Utils.COLORS_RED, Utils.COLORS_PURPLE, Utils.COLORS_BLACK};
	
	/**
	 * These flags are passed to the name lookup. A name already cached in itemNames keeps the
	 * options it was fetched with, so they must be set before the first getV call.
	 */
	private boolean useShortItemName = true;
	private boolean outputBrandName = true;
	private boolean useShortBrandName = true;
	private boolean outputItemSkuPackaging = true;
	private boolean useShortItemSkuPackaging = true;

	public void setDisplayOptions(boolean useShortItemName, boolean outputBrandName, boolean useShortBrandName, boolean outputItemSkuPackaging, boolean useShortItemSkuPackaging) {
		this.useShortItemName = useShortItemName;
		this.outputBrandName = outputBrandName;
		this.useShortBrandName = useShortBrandName; 
		this.outputItemSkuPackaging = outputItemSkuPackaging; 
		this.useShortItemSkuPackaging = useShortItemSkuPackaging;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		if(metaDataIndex == MDI_BASIC_LOCATIONS) {
			v.addElement(this);
		} else if(metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_QUANITY_PER_LOCATION || metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_SHOW_ITEM_NAMES) {
			v.addElement(this);

			DatabaseAccessLocal db = SmokeUtils.getDB();
			// Cell i reads the list stored under key i by the i-th addItemCount call; a missing or
			// empty list gives an empty string.
			for(int i=0; i<columnCount; i++) {
				ArrayList<Integer> ids = itemIds.get(i);
				
				if(ids != null && ids.size() > 0) {
					String s = "EMPTY"; 
					if(metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_QUANITY_PER_LOCATION) {
						// Quantity mode shows the list size with duplicates included, e.g. ids [4,
						// 9, 9] give "3".
						s = String.valueOf(ids.size());
					} else if(metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_SHOW_ITEM_NAMES) {
						s = "<html>";
						int count = 0;
						// Names that resolve to null are skipped without using up a color. With
						// six named items the colors run green, blue, red, purple, black, then
						// green again, each name followed by a line break.
						for(Integer id : ids) {
							String name = getNameForItem(db, id);
							if(name != null) {
								if(count >= COLORS.length) {
									count = 0;
								}
								s += Utils.htmlFormatColor(name, COLORS[count])+"<br>";
								count++;
							}
						}
					}
					v.addElement(s);
				} else {
					v.addElement("");	
				}
			}
		}
		return v;
	}

	/**
	 * Checks itemNames first and queries the database only on a miss, storing the result. A null
	 * result is stored too but reads as a miss, so it is queried again on the next call. A null db
	 * is replaced by the shared one from SmokeUtils.
	 */
	public String getNameForItem(DatabaseAccessLocal db, Integer id) {
		if(db == null) {
			db = SmokeUtils.getDB();
		}
		
		String name = itemNames.get(id);
		if(name == null) {
			name = db.getBrandNameAndItemNameForSkuId(id, useShortItemName, outputBrandName, useShortBrandName, outputItemSkuPackaging, useShortItemSkuPackaging);
			itemNames.put(id, name);
		}
		return name;
	}
	
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	@Override
	public String toString() {
		return nameLong;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC_LOCATIONS;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, LinkedList<InventoryLocation> inventoryColumns) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		if(metaDataIndex == MDI_BASIC_LOCATIONS) {
			HBTableColumn tc = new HBTableColumn("<html><center>Name</html>", InventoryLocation.class, null, 2, 50);
			data.addColumn(tc);
			tc.setAsObjectColumn();
		} else if(
				metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_QUANITY_PER_LOCATION ||
				metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_SHOW_ITEM_NAMES) {
			int alignment = 0;
			
			if(metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_SHOW_ITEM_NAMES) {
				alignment = 2;
			}
			
			data.setHorizontalScrollBarMedium();

			// Headers are "Row #" for the self cell, followed by one column per entry of
			// inventoryColumns titled with its short name. A null list adds no columns at all.
			if(inventoryColumns != null) {
				HBTableColumn tcMain = new HBTableColumn("Row #", InventoryLocation.class, null, 0, 75);
				data.addColumn(tcMain);
				tcMain.setAsObjectColumn();
				for(InventoryLocation il : inventoryColumns) {
					HBTableColumn tc = new HBTableColumn("<html><center>"+il.getNameShort(), InventoryLocation.class, null, alignment, 300);
					data.addColumn(tc);
				}
			}
		}

		data.setFontSize(12);
		
		// The taller rows leave room for the names stacked with line breaks in each cell.
		if(metaDataIndex == MDI_BASIC_ROWS_AND_COLUMNS_SHOW_ITEM_NAMES) {
			data.setRowSize(60);
		}
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public static InventoryLocation createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String nameShort = Utils.resultSetGetString(rs, "nameShort");
		String nameLong = Utils.resultSetGetString(rs, "nameLong");
		String description = Utils.resultSetGetString(rs, "description");
		Integer typeId = Utils.resultSetGetInteger(rs, "typeId");
		Integer linkedId = Utils.resultSetGetInteger(rs, "linkedId");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		Integer inventoryType = Utils.resultSetGetInteger(rs, "inventoryType");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");

		return new InventoryLocation(id, nameShort, nameLong, description, typeId, linkedId, active, inventoryType, displayOrder);
	}

	public String getNameShort() {
		return nameShort;
	}

	public void setNameShort(String nameShort) {
		this.nameShort = nameShort;
	}

	public String getNameLong() {
		return nameLong;
	}

	public void setNameLong(String nameLong) {
		this.nameLong = nameLong;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public Integer getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(Integer linkedId) {
		this.linkedId = linkedId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Integer getInventoryType() {
		return inventoryType;
	}

	public void setInventoryType(Integer inventoryType) {
		this.inventoryType = inventoryType;
	}

	/**
	 * Joins the non-null parts, e.g. short names A, 3 and 2 give "A | Col 3 | Row 2". With only a
	 * column it gives " | Col 3", and with none it returns null instead of an empty string.
	 */
	public static String getDisplay(InventoryLocation ilLocation, InventoryLocation ilColumn, InventoryLocation ilRow) {
		String s = "";
		if(ilLocation != null) {
			s += ilLocation.getNameShort();
		}
		if(ilColumn != null) {
			s += " | Col "+ilColumn.getNameShort();
		}
		if(ilRow != null) {
			s += " | Row "+ilRow.getNameShort();
		}
		if(s.length() == 0) {
			s = null;
		}
		return s;
	}

	/**
	 * Keys are positions 0, 1, 2 and so on, assigned by addItemCount in call order; itemNames
	 * instead caches display names by item id.
	 */
	LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
	LinkedHashMap<Integer, ArrayList<Integer>> itemIds = new LinkedHashMap<>();
	LinkedHashMap<Integer, String> itemNames = new LinkedHashMap<>();

	/**
	 * Appends at the next free key, so the i-th call fills column i, with the count and the id
	 * list stored under the same key.
	 */
	public void addItemCount(Integer itemCountForCell, ArrayList<Integer> ids) {
		items.put(items.size(), itemCountForCell);
		itemIds.put(itemIds.size(), ids);
	}

	/**
	 * Throws if another entry in the same scope matches the long name, then the short name,
	 * ignoring case; the long-name check runs first. For a location, the query gets the type,
	 * linkedId and inventory type; for a column or row, typeId and inventoryType stay null, so
	 * only linkedId is passed. The entry itself is excluded by id, and a new entry with a null id
	 * is compared against all results. For example, a new location "front wall" beside "Front
	 * Wall" throws "Another location already has that name."
	 */
	public static void checkNames(InventoryLocation inventoryLocation, String nameShort, String nameLong) throws ExceptionSaveProblem {

		boolean nameLongExists = false;
		Integer typeId = null;
		Integer inventoryType = null;
		
		String typeString = "column or row at this location";
		
		if(inventoryLocation.getTypeId() == TYPE_LOCATION) {
			typeId = inventoryLocation.getTypeId();
			typeString = "location";
			inventoryType = inventoryLocation.getInventoryType();
		}

		LinkedList<InventoryLocation> nameLongILs = SmokeUtils.getDB().inventoryLocationGet(typeId, inventoryLocation.getLinkedId(), inventoryType, false, null, nameLong);
		for(InventoryLocation il : nameLongILs) {
			if(inventoryLocation.getId() == null || !il.getId().equals(inventoryLocation.getId())) {
				if(il.getNameLong().toUpperCase().equals(nameLong.toUpperCase())) {
					nameLongExists = true;
				}
			}
		}

		if(nameLongExists) {
			throw new ExceptionSaveProblem("Another "+typeString+" already has that name.");
		}

		boolean nameShortExists = false;
		LinkedList<InventoryLocation> nameShortILs = SmokeUtils.getDB().inventoryLocationGet(typeId, inventoryLocation.getLinkedId(), inventoryType, false, nameShort, null);
		
		for(InventoryLocation il : nameShortILs) {
			if(inventoryLocation.getId() == null || !il.getId().equals(inventoryLocation.getId())) {
				if(il.getNameShort().toUpperCase().equals(nameShort.toUpperCase())) {
					nameShortExists = true;
				}
			}
		}
		
		if(nameShortExists) {
			throw new ExceptionSaveProblem("Another "+typeString+" already has that abbreviation.");
		}
	}

	/**
	 * Returns the list stored by the columnNumber-th addItemCount call, or null when there were
	 * fewer calls.
	 */
	public ArrayList<Integer> getItemIds(int columnNumber) {
		return itemIds.get(columnNumber);
	}

}
