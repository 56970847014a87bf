/*
 * Stores one value that a store reported for one field of a master item; valueKey holds one of the
 * KEY_ constants to say which field. The short constructors fill one of four typed value slots and
 * leave the rest null. getQueryBuilder and getPreparedStatement must list the same twelve columns
 * in the same order, and createFromResultSet reads them back by name. getV and getMetaData must
 * also agree, entry for entry, on the table row layout. The store and user display strings are
 * looked up once and then cached on the instance.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class MasterItemSuggestion extends HBObjectDB {
	/**
	 * Field identifiers stored in valueKey. The container and the creator use them as map keys, so
	 * each value must stay distinct.
	 */
	public static final int KEY_ITEM_NAME = 0;
	public static final int KEY_ITEM_BRAND = 1;
	public static final int KEY_MASTER_SKU_ITEMS_PER_SKU = 2;
	public static final int KEY_MASTER_SKU_ITEM_COST = 3;
	public static final int KEY_ITEM_MARKUP_TO_MSRP = 4;
	public static final int KEY_ITEM_MANF_SKU = 5;
	public static final int KEY_MASTER_SKU_BARCODE = 6;
	public static final int KEY_TRANSACTION_SKU_BARCODE = 7;
	public static final int KEY_X_SKU_ITEMS_PER_SKU = 8;
	public static final int KEY_X_SKU_BARCODE = 9;
	
	/**
	 * Built from the class's identity hash code, which can change between JVM runs. Compare these
	 * only at runtime and never persist them; the TO_STRING_ONLY variant is MDI_BASIC plus one.
	 */
	public static final int MDI_BASIC = MasterItemSuggestion.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MasterItemSuggestion.class.hashCode() + 1;
	
	private Integer masterItemId = null;
	private Integer storeId = null;
	private Integer userId = null;
	private DateTime firstReported = null;
	private DateTime lastReported = null;
	private Integer valueKey = null;
	private String valueString = null;
	private Integer valueInteger = null;
	private Double valueDouble = null;
	private Long valueLong = null;
	/**
	 * Starts false. The full constructor may replace it with null when a row holds no value, and
	 * isHandled reads that null as false.
	 */
	private Boolean handled = false;
	private String notes = null;
	
	public MasterItemSuggestion(Integer masterItemId, Integer storeId, Integer userId, DateTime firstReported, Integer valueKey, String valueString) {
		// Gives a null id and uses firstReported for lastReported as well, so a new suggestion
		// starts with both times equal and handled set to false.
		this(null, masterItemId, storeId, userId, firstReported, firstReported, valueKey, valueString, null, null, null, false, null);
	}
	
	public MasterItemSuggestion(Integer masterItemId, Integer storeId, Integer userId, DateTime firstReported, Integer valueKey, Integer valueInteger) {
		this(null, masterItemId, storeId, userId, firstReported, firstReported, valueKey, null, valueInteger, null, null, false, null);
	}
	
	public MasterItemSuggestion(Integer masterItemId, Integer storeId, Integer userId, DateTime firstReported, Integer valueKey, Double valueDouble) {
		this(null, masterItemId, storeId, userId, firstReported, firstReported, valueKey, null, null, valueDouble, null, false, null);
	}
	
	public MasterItemSuggestion(Integer masterItemId, Integer storeId, Integer userId, DateTime firstReported, Integer valueKey, Long valueLong) {
		this(null, masterItemId, storeId, userId, firstReported, firstReported, valueKey, null, null, null, valueLong, false, null);
	}
	
	public MasterItemSuggestion(Integer id, Integer masterItemId, Integer storeId, Integer userId,
			DateTime firstReported, DateTime lastReported, Integer valueKey,
			String valueString, Integer valueInteger, Double valueDouble,
			Long valueLong, Boolean handled, String notes) {
		super(id);
		this.masterItemId = masterItemId;
		this.storeId = storeId;
		this.userId = userId;
		this.firstReported = firstReported;
		this.lastReported = lastReported;
		this.valueKey = valueKey;
		this.valueString = valueString;
		this.valueInteger = valueInteger;
		this.valueDouble = valueDouble;
		this.valueLong = valueLong;
		this.handled = handled;
		this.notes = notes;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// JDBC parameters are 1-based. Each call below uses the current index and then advances
		// it, so the bind order must match the column order in getQueryBuilder.
		int i = 1;
		// mode 2 only binds the id
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, masterItemId);
			Utils.psSetParam(ps, i++, storeId);
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParamAsTimestamp(ps, i++, firstReported);
			Utils.psSetParamAsTimestamp(ps, i++, lastReported);
			Utils.psSetParam(ps, i++, valueKey);
			Utils.psSetParam(ps, i++, valueString);
			Utils.psSetParam(ps, i++, valueInteger);
			Utils.psSetParam(ps, i++, valueDouble);
			Utils.psSetParam(ps, i++, valueLong);
			Utils.psSetParam(ps, i++, handled);
			Utils.psSetParam(ps, i++, notes);
		}
		// The id goes in last. Its index is 13 after the twelve columns, or 1 when only the id is
		// bound.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Columns are added in the same order that getPreparedStatement binds them, with id as the
		// where column.
		QueryBuilderNew qb = new QueryBuilderNew("masterItemSuggestion");
		qb.addColumn("masterItemId");
		qb.addColumn("storeId");
		qb.addColumn("userId");
		qb.addColumn("firstReported");
		qb.addColumn("lastReported");
		qb.addColumn("valueKey");
		qb.addColumn("valueString");
		qb.addColumn("valueInteger");
		qb.addColumn("valueDouble");
		qb.addColumn("valueLong");
		qb.addColumn("handled");
		qb.addColumn("notes");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The row is the object itself followed by the twelve fields, which matches columns tc0 to
		// tc12 in getMetaData. Any other index returns an empty vector.
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(masterItemId);
			v.addElement(storeId);
			v.addElement(userId);
			v.addElement(firstReported);
			v.addElement(lastReported);
			v.addElement(valueKey);
			v.addElement(valueString);
			v.addElement(valueInteger);
			v.addElement(valueDouble);
			v.addElement(valueLong);
			v.addElement(handled);
			v.addElement(notes);
		} else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString() {
		// Shows the first non-null slot in this order: string, integer, double, long. For example,
		// valueInteger 12 with valueString null gives "12"; if all slots are null the result is
		// the empty string.
		String s = "";
		if(valueString != null) {
			s = valueString;
		} else if(valueInteger != null) {
			s = String.valueOf(valueInteger);
		} else if(valueDouble != null) {
			s = String.valueOf(valueDouble);
		} else if(valueLong != null) {
			s = String.valueOf(valueLong);
		}
		return s;
	}

	public String getValueString() {
		return valueString;
	}

	public Integer getValueInteger() {
		return valueInteger;
	}

	public Double getValueDouble() {
		return valueDouble;
	}

	public Long getValueLong() {
		return valueLong;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		// Column 0 is typed as this class and marked as the object column further down, which
		// pairs with getV placing the object itself first.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", MasterItemSuggestion.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>masterItemId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>storeId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>userId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>firstReported</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>lastReported</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>valueKey</html>", Integer.class, null, 0, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>valueString</html>", String.class, null, 2, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>valueInteger</html>", Integer.class, null, 0, 50);
		HBTableColumn tc9 = new HBTableColumn("<html><center>valueDouble</html>", Double.class, null, 2, 50);
		HBTableColumn tc10 = new HBTableColumn("<html><center>valueLong</html>", Long.class, null, 2, 50);
		HBTableColumn tc11 = new HBTableColumn("<html><center>handled</html>", Boolean.class, null, 0, 50);
		HBTableColumn tc12 = new HBTableColumn("<html><center>notes</html>", String.class, null, 2, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		data.addColumn(tc8);
		data.addColumn(tc9);
		data.addColumn(tc10);
		data.addColumn(tc11);
		data.addColumn(tc12);
		
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	
	public static MasterItemSuggestion createFromResultSet(ResultSet rs) throws SQLException {
		// The id is read with getInt, so an SQL NULL id becomes 0. The other columns go through
		// the Utils helpers, and their names must match the ones in getQueryBuilder.
		int id = rs.getInt("id");
		Integer masterItemId = Utils.resultSetGetInteger(rs, "masterItemId");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		DateTime firstReported = Utils.resultSetGetDateTimeFromTimestamp(rs, "firstReported");
		DateTime lastReported = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastReported");
		Integer valueKey = Utils.resultSetGetInteger(rs, "valueKey");
		String valueString = Utils.resultSetGetString(rs, "valueString");
		Integer valueInteger = Utils.resultSetGetInteger(rs, "valueInteger");
		Double valueDouble = Utils.resultSetGetDouble(rs, "valueDouble");
		Long valueLong = Utils.resultSetGetLong(rs, "valueLong");
		Boolean handled = Utils.resultSetGetBoolean(rs, "handled");
		String notes = Utils.resultSetGetString(rs, "notes");
		return new MasterItemSuggestion(id, masterItemId, storeId, userId, firstReported, lastReported,
				valueKey, valueString, valueInteger, valueDouble, valueLong, 
				handled, notes);
	}

	/**
	 * Null-safe equality: both null matches, exactly one null does not match, and otherwise equals
	 * decides. The creator uses this to tell whether a reported value changed.
	 */
	public boolean matches(String valueStringParam) {
		boolean matches = false;
		if(valueString == null && valueStringParam == null) {
			matches = true;
		} else if(valueString != null && valueStringParam != null) {
			if(valueString.equals(valueStringParam)) {
				matches = true;
			}
		}
		return matches;
	}

	public boolean matches(Integer valueIntegerParam) {
		boolean matches = false;
		if(valueInteger == null && valueIntegerParam == null) {
			matches = true;
		} else if(valueInteger != null && valueIntegerParam != null) {
			if(valueInteger.equals(valueIntegerParam)) {
				matches = true;
			}
		}
		return matches;
	}

	/**
	 * Double.equals compares bit patterns, so 0.0 and -0.0 do not match while NaN does match NaN.
	 */
	public boolean matches(Double valueDoubleParam) {
		boolean matches = false;
		if(valueDouble == null && valueDoubleParam == null) {
			matches = true;
		} else if(valueDouble != null && valueDoubleParam != null) {
			if(valueDouble.equals(valueDoubleParam)) {
				matches = true;
			}
		}
		return matches;
	}

	public boolean matches(Long valueLongParam) {
		boolean matches = false;
		if(valueLong == null && valueLongParam == null) {
			matches = true;
		} else if(valueLong != null && valueLongParam != null) {
			if(valueLong.equals(valueLongParam)) {
				matches = true;
			}
		}
		return matches;
	}

	public void setHandled() {
		this.handled = true;
	}

	public void setLastReported(DateTime lastReported) {
		this.lastReported = lastReported;
	}

	public Integer getMasterItemId() {
		return masterItemId;
	}

	public boolean isHandled() {
		// A null handled, for example from a NULL database column, counts as not handled.
		if(handled == null) {
			return false;
		}
		return handled;
	}

	/**
	 * Built on first call and cached, in the form store name followed by the user string in
	 * brackets, for example "Name [SYSTEM UPLOAD]". Later changes to the store or user are not
	 * reflected.
	 */
	String store = null;
	public String getStore() {
		if(store == null) {
			store = SmokeUtils.getDatabaseGlobal().storeGetById(storeId).getName() + " [" + getUserString() + "]";
		}
		return store;
	}

	private HBUserGlobal user = null;
	public HBUserGlobal getUser() {
		if(user == null) {
			// Looked up by both userId and storeId, then cached for later getUserString calls.
			user = SmokeUtils.getDatabaseGlobal().userGet(userId, storeId);
		}
		return user;
	}

	private String userString = null;
	public String getUserString() {
		if(userString == null) {
			HBUserGlobal u = getUser();
			// A user id of -1 is shown as "SYSTEM UPLOAD"; any other user shows its own toString.
			// The result is cached.
			if(u.getId() == -1) {
				userString = "SYSTEM UPLOAD";
			} else {
				userString = u.toString();
			}
		}
		return userString;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public Integer getValueKey() {
		return valueKey;
	}
}
