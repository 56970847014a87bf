/*
 * Stores one item's listing details for one online store site as a row of table
 * woocommerceiteminformation. createFromResultSet builds an object from a row, and the inherited
 * updateOrInsert writes it back using getQueryBuilder and getPreparedStatement. getV and
 * getMetaData supply matching row vectors and column definitions for a table view. The site object
 * is looked up from eCommSiteId on first use and then cached. displayInOnlineStore combines the
 * stored display setting with that site's own rule for the item.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class WooCommerceItemInformation extends HBObjectDB {
	/**
	 * Both view keys come from the class's hash code; the +1 keeps the two keys distinct from each
	 * other.
	 */
	public static final int MDI_BASIC=WooCommerceItemInformation.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY=WooCommerceItemInformation.class.hashCode()+1;
	private Integer itemId = null;
	private Integer eCommSiteId = null;
	private Long wooCommerceId = null;
	private String onlineStoreName = null;
	private String onlineStoreDescription = null;
	private Boolean onlineStoreFeaturedItem = false;
	private String wooCommercePermalink = null;
	/**
	 * These are the defaults kept by the three-argument constructor: not featured, display order
	 * 999, and configuration 0, which makes displayInOnlineStore defer to the site.
	 */
	private Integer onlineStoreDisplayOrder = 999;
	private Integer onlineStoreConfigurationDisplay = 0;


	/**
	 * Creates an unsaved record with a null id. The description becomes an empty string, while
	 * wooCommerceId and the permalink stay null, so getTitle reports the item as not yet in the
	 * store.
	 */
	public WooCommerceItemInformation(Integer itemId, Integer eCommSiteId, String onlineStoreName) {
		super(null);
		this.itemId = itemId;
		this.eCommSiteId = eCommSiteId;
		this.onlineStoreName = onlineStoreName;
		this.onlineStoreDescription = "";
	}

	/**
	 * Used by createFromResultSet with every column value. The parameter order is id, itemId,
	 * eCommSiteId, which differs from the order in which the reader fetches them.
	 */
	public WooCommerceItemInformation(Integer id, Integer itemId, Integer eCommSiteId, Long wooCommerceId, String onlineStoreName, String onlineStoreDescription, Boolean onlineStoreFeaturedItem,  String wooCommercePermalink,
																			Integer onlineStoreDisplayOrder, Integer onlineStoreConfigurationDisplay) {
		super(id);
		this.itemId = itemId;
		this.eCommSiteId = eCommSiteId;
		this.wooCommerceId = wooCommerceId;
		this.onlineStoreName = onlineStoreName;
		this.onlineStoreDescription = onlineStoreDescription;
		this.onlineStoreFeaturedItem = onlineStoreFeaturedItem;
		this.wooCommercePermalink = wooCommercePermalink;
		this.onlineStoreDisplayOrder = onlineStoreDisplayOrder;
		this.onlineStoreConfigurationDisplay = onlineStoreConfigurationDisplay;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i=1;
		// For mode 2 nothing is bound and the statement is returned as built. Otherwise the nine
		// values are bound in exactly the order getQueryBuilder adds its columns, so adding or
		// moving a column means changing both methods together.
		if (updateOrInsert!=2) {
			Utils.psSetParam(ps, i++, itemId);
			Utils.psSetParam(ps, i++, eCommSiteId);
			Utils.psSetParam(ps, i++, wooCommerceId);
			Utils.psSetParam(ps, i++, onlineStoreName);
			Utils.psSetParam(ps, i++, onlineStoreDescription);
			Utils.psSetParam(ps, i++, onlineStoreFeaturedItem);
			Utils.psSetParam(ps, i++, wooCommercePermalink);
			Utils.psSetParam(ps, i++, onlineStoreDisplayOrder);
			Utils.psSetParam(ps, i++, onlineStoreConfigurationDisplay);
			// After nine columns, i is 10 here, so the id goes into the parameter that follows the
			// column values.
			super.setIdToPreparedSet(ps, i++, updateOrInsert);
		}
		return ps;
	}

	/**
	 * Column order here fixes the parameter positions that getPreparedStatement fills, and rows
	 * are matched on id.
	 */
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("woocommerceiteminformation");
		qb.addColumn("itemId");
		qb.addColumn("eCommSiteId");
		qb.addColumn("wooCommerceId");
		qb.addColumn("onlineStoreName");
		qb.addColumn("onlineStoreDescription");
		qb.addColumn("onlineStoreFeaturedItem");
		qb.addColumn("wooCommercePermalink");
		qb.addColumn("onlineStoreDisplayOrder");
		qb.addColumn("onlineStoreConfigurationDisplay");
		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * For MDI_BASIC the vector holds nine entries that line up with the nine columns of
	 * getMetaData, with the record itself first and eCommSiteId left out. For
	 * MDI_BASIC_TO_STRING_ONLY it holds only the record, and any other key gives an empty vector.
	 */
	public Vector<Object> getV(int metaDataIndex){
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex==MDI_BASIC) {
			v.addElement(this);
			v.addElement(itemId);
			v.addElement(wooCommerceId);
			v.addElement(onlineStoreName);
			v.addElement(onlineStoreDescription);
			v.addElement(onlineStoreFeaturedItem);
			v.addElement(wooCommercePermalink);
			v.addElement(onlineStoreDisplayOrder);
			v.addElement(onlineStoreConfigurationDisplay);
		} else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY){
			v.addElement(this);
		}
		return v;
	} 

	public String toString(){
		// An unsaved record whose id is still null shows as the text "null".
		return "" + id;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Defines the nine columns in the same order as getV's MDI_BASIC vector. Column tc0 is typed
	 * as this class and marked as the object column, so it carries the record itself; the table
	 * allows a single selected row.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		HBTableMetaData data = new HBTableMetaData(user,callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", WooCommerceItemInformation.class, null, 0 ,50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>itemId</html>",  Integer.class, null, 0 ,50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>wooCommerceId</html>",  Long.class, null, 2 ,50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>onlineStoreName</html>",  String.class, null, 2 ,50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>onlineStoreDescription</html>", String.class, null, 2 ,50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>onlineStoreFeaturedItem</html>", Boolean.class, null, 0 ,50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>wooCommercePermalink</html>", String.class, null, 2 ,50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>onlineStoreDisplayOrder</html>", Integer.class, null, 0 ,50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>onlineStoreConfigurationDisplay</html>", Integer.class, null, 0 ,50);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		data.addColumn(tc8);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	/**
	 * The id is read with getInt, so a SQL NULL id becomes 0, while the other columns go through
	 * the Utils helpers by name.
	 */
	public static WooCommerceItemInformation createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer eCommSiteId = Utils.resultSetGetInteger(rs,"eCommSiteId");
		Integer itemId = Utils.resultSetGetInteger(rs,"itemId");
		Long wooCommerceId = Utils.resultSetGetLong(rs,"wooCommerceId");
		String onlineStoreName = Utils.resultSetGetString(rs,"onlineStoreName");
		String onlineStoreDescription = Utils.resultSetGetString(rs,"onlineStoreDescription");
		Boolean onlineStoreFeaturedItem = Utils.resultSetGetBoolean(rs,"onlineStoreFeaturedItem");
		String wooCommercePermalink = Utils.resultSetGetString(rs,"wooCommercePermalink");
		Integer onlineStoreDisplayOrder = Utils.resultSetGetInteger(rs,"onlineStoreDisplayOrder");
		Integer onlineStoreConfigurationDisplay = Utils.resultSetGetInteger(rs,"onlineStoreConfigurationDisplay");
		return new WooCommerceItemInformation(id, itemId, eCommSiteId, wooCommerceId, onlineStoreName, onlineStoreDescription, onlineStoreFeaturedItem,
																					wooCommercePermalink, onlineStoreDisplayOrder, onlineStoreConfigurationDisplay);
	}

	/**
	 * Settings map as follows: 1 gives 0, 2 gives 2, and 0 asks the site through
	 * allowItemOnWebsite. Any other number keeps the starting value 2. The setting must be
	 * non-null, because equals is called on it.
	 */
	public int displayInOnlineStore(HBItem item) {
		int result = 2;
		// configuration 0 defers to the site's own rule for the item
		if(onlineStoreConfigurationDisplay.equals(0)){
			result = getECommSite().allowItemOnWebsite(item);
		}else if(onlineStoreConfigurationDisplay.equals(1)){
			result = 0;
		}else if(onlineStoreConfigurationDisplay.equals(2)) {
			result = 2;
		}
		return result;
	}

	public Integer getItemId() {
		return itemId;
	}

	public Long getWooCommerceId() {
		return wooCommerceId;
	}


	public String getOnlineStoreName() {
		return onlineStoreName;
	}


	public String getOnlineStoreDescription() {
		return onlineStoreDescription;
	}


	public Boolean isOnlineStoreFeaturedItem() {
		return onlineStoreFeaturedItem;
	}


	public String getWooCommercePermalink() {
		return wooCommercePermalink;
	}


	public Integer getOnlineStoreDisplayOrder() {
		return onlineStoreDisplayOrder;
	}


	public Integer getOnlineStoreConfigurationDisplay() {
		return onlineStoreConfigurationDisplay;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public void setOnlineStoreName(String onlineStoreName) {
		this.onlineStoreName = onlineStoreName;
	}

	public void setOnlineStoreDescription(String onlineStoreDescription) {
		this.onlineStoreDescription = onlineStoreDescription;
	}

	public void setOnlineStoreFeaturedItem(Boolean onlineStoreFeaturedItem) {
		this.onlineStoreFeaturedItem = onlineStoreFeaturedItem;
	}

	public void setOnlineStoreDisplayOrder(Integer onlineStoreDisplayOrder) {
		this.onlineStoreDisplayOrder = onlineStoreDisplayOrder;
	}

	public void setOnlineStoreConfigurationDisplay(Integer onlineStoreConfigurationDisplay) {
		this.onlineStoreConfigurationDisplay = onlineStoreConfigurationDisplay;
	}

	/**
	 * The permalink is passed through cleanAddress of the site found by the new eCommSiteId, and
	 * the record is then saved at once to the database from SmokeUtils.getDB().
	 */
	public void setWooCommerceInfo(Integer eCommSiteId, Long wooCommerceId, String wooCommercePermalink) {
		this.eCommSiteId = eCommSiteId;
		this.wooCommerceId = wooCommerceId;
		this.wooCommercePermalink = ECommSiteFactory.getECommSiteById(eCommSiteId).cleanAddress(wooCommercePermalink);
		this.updateOrInsert(SmokeUtils.getDB());
	}
	/**
	 * Unlike setWooCommerceInfo, this stores the value as given, with no cleaning and no save.
	 */
	public void setWooCommercePermalink(String wooCommercePermalink) {
		this.wooCommercePermalink = wooCommercePermalink;
	}

	/**
	 * For example, with wooCommerceId 42 and permalink p, the title is " - " plus the site name
	 * plus " - 42 -> p".
	 */
	public String getTitle() {
		String s = " - " + getECommSite().getName() + " - ";
		if(wooCommerceId == null){
			s += "NOT AVAILABLE IN ONLINE STORE YET.";
		}else{
			s += wooCommerceId + " -> " + wooCommercePermalink;
		}
		return s;
	}

	public Integer getECommSiteId() {
		return eCommSiteId;
	}

	/**
	 * Holds the site resolved by getECommSite so the factory lookup runs only while this is still
	 * null.
	 */
	private ECommSite eCommSite = null;
	public ECommSite getECommSite(){
		if(eCommSite == null) eCommSite = ECommSiteFactory.getECommSiteById(eCommSiteId);
		return eCommSite;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		return super.updateOrInsert(db);
	}
}
