/*
 * Represents one row of the wishlist table: an item an account wants, how many, when it was added,
 * and whether the system or the customer created it. The purchased and needed counts are computed
 * lazily and cached. Purchased comes from the database's purchase stats, and needed is quantity
 * minus purchased. Both caches are dropped whenever the quantity changes. getQueryBuilder and
 * getPreparedStatement together build the insert or update with matching column order, while getV
 * and getMetaData pair row values with five table columns. Static helpers rebuild an account's
 * system-generated entries by deleting them and inserting one full master SKU per chosen item.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class WishListItem extends HBObjectDB {
	
	/**
	 * The class's own hash code serves as this type's basic meta data index, returned by
	 * getBasicMetaDataIndex.
	 */
	public static int MDI_BASIC = WishListItem.class.hashCode();

	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}
	
	private int itemId = -1, quantity = 0, accountId = -1;
	
	
	private DateTime dateAdded = null;
	/**
	 * purchased and needed act as caches where null means not yet computed; needed is never set by
	 * the constructor, so it is always computed on the first getNeeded call.
	 */
	private Integer purchased = 0, needed = null;
	private String itemName = null;
	private boolean systemGenerated = false;
	
	public WishListItem(Integer id, int itemId, String itemName, int quantity, Integer purchased, DateTime dateAdded, int accountId, boolean systemGenerated){
		super(id);
		this.itemId = itemId;
		this.itemName = itemName;
		this.quantity = quantity;
		this.purchased = purchased;
		this.dateAdded = dateAdded;
		this.accountId = accountId;
		this.systemGenerated = systemGenerated;
	}
	
	public Integer getItemId() { return itemId; }
	public String getItemName() {
		// Rows built by createFromResultSet carry no name, so the name is fetched on first use and
		// kept for later calls.
		if(null==itemName){
			itemName = SmokeUtils.getDB().getItemName(itemId, false);
		}
		return itemName;
	}
	

	public Integer getPurchased() {
		if(null == purchased){
			// Loaded lazily from the database and cached until the quantity changes
			KeyValuePair kvp = SmokeUtils.getDB().getWishListItemPurchaseStats(null, id);
			// The purchased count is taken from the key of the returned pair; its value is not
			// used here.
			purchased = ((Integer) kvp.getKey()).intValue();			
		}
		return purchased;
	}
	
	
	public Integer getNeeded() {
		// Worked example: quantity 10 with 3 purchased gives 7 needed. The result stays cached
		// until setQuantity clears it, and if purchased is null the whole quantity counts as
		// needed.
		if(null == needed){
			Integer purchased = getPurchased();
			if(null != purchased){
				needed = quantity - purchased;				
			} else{
				needed = quantity;
			}

		}
		return needed;
	}
	public DateTime getDateAdded() { return dateAdded; }
	public int getAccountId() { return accountId; }
	
	public String toString(){
		return getItemName();
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert)  throws SQLException {
		PreparedStatement ps = null;
		// A value of 1 selects update and 0 selects insert; inserts request generated keys so the
		// new id can be read back.
		if(updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)	
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
		
		// Parameters are bound in the same order as the columns added in getQueryBuilder, so
		// changing one without the other binds values to the wrong columns.
		int i = 1;
		Utils.psSetParam(ps, i++, itemId);
		Utils.psSetParam(ps, i++, quantity);
		Utils.psSetParamAsTimestamp(ps, i++, dateAdded);
		Utils.psSetParam(ps, i++, accountId);
		Utils.psSetParam(ps, i++, systemGenerated);
		
		// For updates the id is bound last, filling the where column set by setWhereColumn.
		if(updateOrInsert == 1)
			ps.setInt(i++, getId());
		
		return ps;
	}

	public QueryBuilderNew getQueryBuilder(){
		QueryBuilderNew qb = new QueryBuilderNew("wishlist");
		qb.addColumn("itemId");
		qb.addColumn("quantity");
		qb.addColumn("dateAdded");
		qb.addColumn("accountId");
		qb.addColumn("systemGenerated");
		qb.setWhereColumn("id");
		return qb;
	}
	
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Values follow the column order of getMetaData. The row object itself fills the Item
		// column and is shown through toString as the item name. The purchased and needed values
		// may trigger a database lookup.
		v.add(dateAdded);
		v.add(this);
		v.add(quantity);
		v.add(getPurchased());
		v.add(getNeeded());
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("Date Added", DateTime.class, 72, SwingConstants.LEFT, 60);
		HBTableColumn t1 = new HBTableColumn("Item", WishListItem.class, null, SwingConstants.LEFT, 500);
		HBTableColumn t2 = new HBTableColumn("Wants", Integer.class, null, SwingConstants.CENTER, 60);
		HBTableColumn t3 = new HBTableColumn("Purchased", Integer.class, null, SwingConstants.CENTER, 60);
		HBTableColumn t4 = new HBTableColumn("Needs", Integer.class, null, SwingConstants.CENTER, 60);
		// Marks the Item column as holding the WishListItem object itself rather than a plain
		// value.
		t1.setAsObjectColumn();
		
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		
		data.setFontSize(12);
		data.setSetAutoCreateRowSorter(true);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	public int getQuantity() {
		return quantity;
	}
	
	public void setQuantity(int quantity){
		this.quantity = quantity;
		// Clearing both caches makes getPurchased reload from the database and getNeeded recompute
		// against the new quantity.
		this.needed = null;
		this.purchased = null;		
	}
		
	
	public void addMoreQuantity(Integer quantityToAdd){
		// Worked example: quantity 4 plus 2 gives 6, and because this goes through setQuantity the
		// cached counts are reset as well.
		setQuantity(this.quantity + quantityToAdd);
		
	}
	public static WishListItem createFromResultSet(ResultSet rs) throws SQLException {
		int id = Utils.resultSetGetInteger(rs, "id");
		int itemId = Utils.resultSetGetInteger(rs, "itemId");
		int quantity = Utils.resultSetGetInteger(rs, "quantity");
		DateTime dateAdded = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateAdded");
		int accountId = Utils.resultSetGetInteger(rs, "accountId");
		boolean systemGenerated = Utils.resultSetGetBooleanFalseIfNull(rs, "systemGenerated");
		
		// Name and purchased count are passed as null so that both are loaded lazily on first
		// access.
		return new WishListItem(id, itemId, null, quantity, null, dateAdded, accountId, systemGenerated);
	}

	public static void updateSystemGeneratedItemsForAccount(DatabaseAccessLocal db, SmokeListItemModel model, Integer accountId){
		// Delete existing system generated
		db.executeUpdateOrDelete("delete from wishlist where accountid = ? and systemGenerated = true", accountId);
		
		// Add new system generated
		for(Integer itemId : model.getTopThreeMostExpensiveCigars().values())
			addItemToAccountWishList(db, itemId, accountId);
		
	}
	
	public static WishListItem addItemToAccountWishList(DatabaseAccessLocal db, Integer itemId, Integer accountId){
		// Resolves the item by id, then delegates to the HBItem overload.
		return addItemToAccountWishList(db, db.itemGetFromId(itemId), accountId);
	}
	
	public static WishListItem addItemToAccountWishList(DatabaseAccessLocal db, HBItem item, Integer accountId){
		// Inserts a new system generated entry for a full master SKU of the item
		Integer id = null;
		int itemId = item.getItemId();
		// The wanted quantity is the number of items in the item's master SKU.
		int quantity = item.getMasterSku().getItemsPerSku();
		DateTime dateAdded = DateTime.now();
		boolean systemGenerated = true;
		
		WishListItem wli = new WishListItem(id, itemId, null, quantity, null, dateAdded, accountId, systemGenerated);
		// Persists the new entry before it is returned.
		wli.updateOrInsert(db);
		
		return wli;
	}


	@Override
	public boolean makeBackgroundGray(){ return systemGenerated; }
	public boolean isSystemGenerated() { return systemGenerated; } 
	public boolean isCustomerGenerated() { return !isSystemGenerated(); } 
}
