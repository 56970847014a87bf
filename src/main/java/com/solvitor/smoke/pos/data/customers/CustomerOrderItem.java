/*
 * Represents one line of a customer order: a SKU id, quantity, unit retail price, line total,
 * notes and the parent order id. A line is built either from an in-memory item and SKU, starting
 * at quantity 1, or from a database row through createFromResultSet. In the second case the item
 * and SKU are fetched by SKU id on first use and then cached. getQueryBuilder and
 * getPreparedStatement together write the row and must list the columns in the same order. getV
 * and getMetaData feed a single-selection table, and getLines builds short text lines for
 * printing.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CustomerOrderItem extends HBObjectDB {
	
	/**
	 * The index comes from the class's identity hash, so the value holds only within one JVM run;
	 * the +1 below gives a second, distinct index for the same class.
	 */
	public static final int MDI_BASIC = CustomerOrderItem.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CustomerOrderItem.class.hashCode() + 1;
	
	private Integer itemSkuId = null;
	private Integer quantity = null;
	private Double retail = null;
	private Double total = null;
	
	private String notes = null;
	private Integer pId = null;
	
	private String brandName = null;
	private String itemName = null;
	
	private HBItem item = null;
	private ItemSku itemSku = null;
	
	/**
	 * Copies brand, name and retail from the given objects so that display needs no database
	 * lookup, which means both arguments must be non-null; setQuantity(1) then makes the total
	 * equal to retail, e.g. 4.99.
	 */
	public CustomerOrderItem(HBItem item, ItemSku itemSku) {
		super(null);
		this.item = item;
		this.itemSku = itemSku;
		
		itemSkuId = itemSku.getId();
		brandName = item.getBrandName();
		itemName = item.getName();
		retail = itemSku.getRetail();
		setQuantity(1);
	}
	
	/**
	 * Used for rows loaded from the database: the stored total is kept as given rather than
	 * recomputed, and item and itemSku stay null until a getter loads them.
	 */
	public CustomerOrderItem(Integer id, Integer itemSkuId, Integer quantity, Double retail, Double total, String notes, Integer pId) {
		super(id);
		this.itemSkuId = itemSkuId;
		this.quantity = quantity;
		this.retail = retail;
		this.total = total;
		
		this.notes = notes;
		this.pId = pId;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Values are bound in the order getQueryBuilder adds its columns, with the id last for the
		// WHERE id clause. Reordering either method alone would write values into the wrong
		// columns.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 binds only the id
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, itemSkuId);
			Utils.psSetParam(ps, i++, quantity);
			Utils.psSetParam(ps, i++, retail);
			Utils.psSetParam(ps, i++, getTotal());
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, pId);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("customerorderitem");
		qb.addColumn("itemSkuId");
		qb.addColumn("quantity");
		qb.addColumn("retail");
		qb.addColumn("total");
		qb.addColumn("notes");
		qb.addColumn("pId");
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Element order follows the six columns of getMetaData; this fills the Item Name column
		// through toString, and the brand and packaging calls may query the database the first
		// time.
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(getBrandName());
			v.addElement(this);
			v.addElement(getItemSku().getPackagingTypeWithQuantity());
			v.addElement(quantity);
			v.addElement(retail);
			v.addElement(getTotal());
		}else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		
		return v;
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * Builds the same six columns whatever metaDataIndex is passed; the index is only handed to
	 * HBTableMetaData. The Item Name column holds the CustomerOrderItem itself, hence the object
	 * column below.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0a = new HBTableColumn("<html><center>Brand Name</html>", String.class, null, 2, 300);
		HBTableColumn tc0 = new HBTableColumn("<html><center>Item Name</html>", CustomerOrderItem.class, null, 2, 300);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Item Sku</html>", String.class, null, 0, 150);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Quantity</html>", Integer.class, null, 0, 100);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Price</html>", Double.class, 0, 4, 100);
		HBTableColumn tc3a = new HBTableColumn("<html><center>Total</html>", Double.class, 0, 4, 100);
		
		data.addColumn(tc0a);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc3a);
		tc0.setAsObjectColumn();
		data.setFontSize(30);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	public static CustomerOrderItem createFromResultSet(ResultSet rs) throws SQLException {
		// Reads the same column names getQueryBuilder writes, plus id; rs.getInt gives 0 for a SQL
		// NULL id.
		int id = rs.getInt("id");
		
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");
		Integer quantity = Utils.resultSetGetInteger(rs, "quantity");
		Double retail = Utils.resultSetGetDouble(rs, "retail");
		Double total = Utils.resultSetGetDouble(rs, "total");
		
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer pId = Utils.resultSetGetInteger(rs, "pId");
		return new CustomerOrderItem(id, itemSkuId, quantity, retail, total, notes, pId);
	}

	@Override
	public Integer getItemId() {
		// Loads the item from the database if it was not passed in.
		return getItem().getId();
	}
	
	@Override
	public String getItemName() {
		if(itemName == null) {
			itemName = getItem().getName();
		}
		return itemName;
	}
	
	/**
	 * Fetches the item once by itemSkuId and keeps it, so later calls make no further query.
	 */
	private HBItem getItem() {
		if(item == null) {
			item = SmokeUtils.getDB().itemGetFromItemSkuId(itemSkuId);
		}
		return item;
	}
	
	private ItemSku getItemSku() {
		if(itemSku == null) {
			itemSku = SmokeUtils.getDB().itemSkuGetFromId(itemSkuId);
		}
		return itemSku;
	}
	
	public String getBrandName() {
		if(brandName == null) {
			brandName = getItem().getBrandName();
		}
		return brandName;
	}
	
	@Override
	public String toString() {
		return getItemName();
	}
	
	public double getTotal() {
		return total;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	/**
	 * Recomputes the total on every change, e.g. quantity 3 at retail 4.99 gives 14.97 after
	 * Utils.round; retail must be non-null here.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
		this.total = Utils.round(this.quantity * retail);
	}
	
	/**
	 * The new SKU's retail replaces the old one and quantity is reset to 1, so any earlier
	 * quantity is dropped; the cached item is left as it is.
	 */
	public void changeItemSku(ItemSku is) {
		itemSku = is;
		itemSkuId = is.getId();
		retail = itemSku.getRetail();
		setQuantity(1);
	}
	
	/**
	 * quantityToAdd must be non-null; a negative value lowers the quantity, e.g. 5 plus -2 gives
	 * 3, and the total follows.
	 */
	public void addMoreQuantity(Integer quantityToAdd) {
		setQuantity(quantity + quantityToAdd.intValue());
	}
	
	public void addAnother() {
		Integer quantity = this.quantity;
		this.quantity = quantity + 1;
		setQuantity(this.quantity);
	}
	
	/**
	 * Always returns at least two lines, the name line and the quantity line. When addItemLocation
	 * is set, each backstock location adds one " BS | location" line, and a null list adds none.
	 */
	public ArrayList<String> getLines(boolean addItemLocation) {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add(getLine1(true));
		// getLine2 runs before getLine4 and loads itemSku through getItemSku; getLine4 then reads
		// the field directly without loading it.
		lines.add(getLine2());
		if(addItemLocation) {
			ArrayList<InventoryLocationForItemSku> lineBackstock = getLine4();
			if(lineBackstock != null) {
				for(InventoryLocationForItemSku location : lineBackstock) {
					lines.add("     BS | " + location.getInventoryLocation());
				}
			}
		}
		return lines;
	}
	
	/**
	 * Item name is capped at 37 characters, and the brand takes what is left of a 44-character
	 * line after the three-character separator. For example a 30-character name leaves 11 brand
	 * characters. Names are loaded from the database if needed.
	 */
	private String getLine1(boolean addBrandIfRoom) {
		String s = getItemName();
		s = Utils.stringShorten(s, 37);
		if(addBrandIfRoom) {
			if(s.length() < 44) {
				// Three characters are kept for the " | " separator, so a name at the 37-character
				// cap leaves 4 characters for the brand.
				int remainingChars = 44 - s.length() - 3;
				if(remainingChars > 0) {
					String brand = Utils.stringShorten(getBrandName(), remainingChars);
					s = brand + " | " + s;
				}
			}
		}
		return s;
	}
	
	private String getLine2() {
		StringBuffer sb = new StringBuffer();
		// The quantity is padded to four characters, then " -> " and the SKU's packaging text
		// follow.
		sb.append(Utils.padLeft(4, String.valueOf(quantity)));
		sb.append(" -> " + getItemSku().getPackagingTypeWithQuantity());
		return sb.toString();
	}
	
	private ArrayList<InventoryLocationForItemSku> getLine3() {
		return itemSku.getDisplayLocation();
	}
	
	public String getNotes() {
		return notes;
	}
	
	private ArrayList<InventoryLocationForItemSku> getLine4() {
		return itemSku.getBackStockLocation();
	}
	
	/**
	 * The value is written to the pId column, which links this line to its parent.
	 */
	public void setParentId(Integer pId) {
		this.pId = pId;
	}
	
}
