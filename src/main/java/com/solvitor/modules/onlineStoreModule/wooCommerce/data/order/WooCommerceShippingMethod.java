/*
 * Database-backed mapping from a WooCommerce shipping method id to display text and a local type
 * (unknown, pickup or shipping), stored in the woocommerceshippingmethod table. getQueryBuilder
 * lists the columns in the order getPreparedStatement binds them, and createFromResultSet reads
 * them back. In tables, MDI_BASIC shows the method and its type name, while
 * MDI_BASIC_TO_STRING_ONLY shows only the method. Rows of unknown type report true from
 * makeBackgroundRed.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.solvitor.smoke.pos.common.Utils;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WooCommerceShippingMethod extends HBObjectDB {
	private final static Logger LOGGER = LogManager.getLogger();
	
	public static final int MDI_BASIC =  WooCommerceShippingMethod.class.hashCode();;
	public static final int MDI_BASIC_TO_STRING_ONLY =  WooCommerceShippingMethod.class.hashCode()+1;
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_PICKUP = 1;
	public static final int TYPE_SHIPPING = 2;
	
	/**
	 * Indexed by the TYPE_ constants, so TYPE_PICKUP (1) maps to "Pickup". A new type needs both a
	 * constant and an entry at that index here.
	 */
	public static final String[] TYPES = {"Unknown", "Pickup", "Shipping"};
	
	private String wooCommerceMethodId = null;
	private String displayText = null;
	/**
	 * Instances from the no-argument constructor default to shipping; the full constructor stores
	 * whatever type it is given.
	 */
	private Integer type = TYPE_SHIPPING;
	

	public WooCommerceShippingMethod() {
		super(null);
	}
	
	public WooCommerceShippingMethod(Integer id, String wooCommerceMethodId, String displayText, Integer type) {
		super(id);
		this.wooCommerceMethodId = wooCommerceMethodId;
		this.displayText = displayText;
		this.type = type;

	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;

		// For any updateOrInsert other than 2, the method id, display text and type fill
		// parameters 1 to 3, and the id helper gets index 4. For 2, nothing is bound beyond
		// building the statement.
		if (updateOrInsert!=2) {
			Utils.psSetParam(ps, i++, this.wooCommerceMethodId);
			Utils.psSetParam(ps, i++, this.displayText);
			Utils.psSetParam(ps, i++, this.type);
			
			super.setIdToPreparedSet(ps, i++, updateOrInsert);
		} 

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("woocommerceshippingmethod");
		qb.addColumn("woocommercemethodid");
		qb.addColumn("displayText");
		qb.addColumn("type");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		if (metaDataIndex==MDI_BASIC) {
			v.addElement(this);
			// The type number selects its name from TYPES, so type 2 gives "Shipping". The value
			// must lie between 0 and 2 for this lookup.
			v.addElement(TYPES[this.type]);
		} else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {

		return displayText;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// Columns must line up with getV for the same index: two columns (method object, type
		// name) for MDI_BASIC and one for MDI_BASIC_TO_STRING_ONLY. Any other index gets no
		// columns, only font size and selection mode.
		if (metaDataIndex==MDI_BASIC) {
			HBTableColumn tc2 = new HBTableColumn("<html><center>Shipping<br>Method</html>",
					WooCommerceShippingMethod.class,
					null, 2, 50);
			HBTableColumn tc3 = new HBTableColumn("<html><center>Type</html>",
					String.class,
					null, 0, 50);
			tc2.setAsObjectColumn();
			data.addColumn(tc2);
			data.addColumn(tc3);
		} else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY) {
			HBTableColumn tc0 = new HBTableColumn("<html><center>Shipping<br>Method</html>",
					WooCommerceShippingMethod.class,
					null, 0, 50);
			tc0.setAsObjectColumn();
			data.addColumn(tc0);
		}


		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}


	public static WooCommerceShippingMethod createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String woocommercemethodid = Utils.resultSetGetString(rs, "woocommercemethodid");
		String displayText = Utils.resultSetGetString(rs, "displayText");
		Integer type = Utils.resultSetGetInteger(rs, "type");
		return new WooCommerceShippingMethod(id, woocommercemethodid, displayText, type);
	}

	
	
	public String getWooCommerceMethodId() {
		return wooCommerceMethodId;
	}

	public void setWooCommerceMethodId(String wooCommerceMethodId) {
		this.wooCommerceMethodId = wooCommerceMethodId;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public Integer getType() {
		return type;
	}
	
	@Override
	public boolean makeBackgroundRed() {
		// True only when type equals TYPE_UNKNOWN (0).
		return this.type == TYPE_UNKNOWN;
	}

	/**
	 * Takes a primitive int, so unlike the full constructor it cannot set the type to null.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	
}
