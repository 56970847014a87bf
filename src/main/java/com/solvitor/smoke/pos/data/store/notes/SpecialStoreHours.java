/*
 * Represents one dated exception to normal store hours, such as a holiday closing, stored as a row
 * of the specialstorehours table and shown in a single-selection table. Saving follows a fixed
 * order: getQueryBuilder lists the columns, and getPreparedStatement binds values in that same
 * order before handing the id to the superclass. getV and getMetaData must agree, with MDI_BASIC
 * producing the four cells name, date, open and close. createFromResultSet rebuilds an instance
 * from a query row, and getDisplay and getDay turn it into display text or a StoreHoursForDay
 * value.
 */
package com.solvitor.smoke.pos.data.store.notes;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SpecialStoreHours extends HBObjectDB {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Based on the Class object's hash code, so the value only has meaning inside the running JVM
	 * and must not be persisted; it serves as a key that getV and getMetaData compare against.
	 */
	public static final int MDI_BASIC = SpecialStoreHours.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
	
	private DateTime dt = null;
	private String name = null;
	private String open = null;
	private String close = null;
	private String customerBanner = null;
	private Integer userId = null;
	private String notes = null;
	
	public SpecialStoreHours(Integer id, String name, DateTime dt, String open, String close,
			String customerBanner, Integer userId, String notes) {
		super(id);
		
		this.name = name;
		this.dt = dt;
		this.open = open;
		this.close = close;
		this.customerBanner = customerBanner;
		this.userId = userId;
		this.notes = notes;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameters must follow the column order in getQueryBuilder; after the seven values, i is
		// 8, which is where the id goes.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// In mode 2 no column values are bound, so the id is set at index 1.
		if ( updateOrInsert != 2 ) {
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParamAsTimestamp(ps, i++, dt);
			Utils.psSetParam(ps, i++, open);
			Utils.psSetParam(ps, i++, close);
			Utils.psSetParam(ps, i++, customerBanner);
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParam(ps, i++, notes);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("specialstorehours");
		qb.addColumn("name");
		qb.addColumn("dt");
		qb.addColumn("open");
		qb.addColumn("close");
		qb.addColumn("customerBanner");
		qb.addColumn("userId");
		qb.addColumn("notes");
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The first cell is the object itself, shown through toString as its name; an index other
		// than the two constants gives an empty vector.
		if ( metaDataIndex == MDI_BASIC ) {
			v.addElement(this);
			v.addElement(dt);
			v.addElement(open);
			v.addElement(close);
		} else if ( metaDataIndex == MDI_BASIC_TO_STRING_ONLY ) {
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// The Name column is typed as this class and marked as the object column, which pairs with
		// getV placing the object itself in the first cell.
		HBTableColumn tc0 = new HBTableColumn("<html><center>Name</html>", SpecialStoreHours.class, null, 2, 350);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Date</html>", DateTime.class, 67, 0, 130);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Open</html>", String.class, null, 0, 100);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Close</html>", String.class, null, 0, 100);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	/**
	 * Columns are read by name, so column order in the query does not matter; getInt turns an SQL
	 * NULL id into 0.
	 */
	public static SpecialStoreHours createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		DateTime dt = Utils.resultSetGetDateTimeFromTimestamp(rs, "dt");
		String open = Utils.resultSetGetString(rs, "open");
		String close = Utils.resultSetGetString(rs, "close");
		String customerBanner = Utils.resultSetGetString(rs, "customerBanner");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		String notes = Utils.resultSetGetString(rs, "notes");
		return new SpecialStoreHours(id, name, dt, open, close, customerBanner, userId, notes);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DateTime getDt() {
		return dt;
	}

	public void setDt(DateTime dt) {
		this.dt = dt;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public String getCustomerBanner() {
		return customerBanner;
	}

	public void setCustomerBanner(String customerBanner) {
		this.customerBanner = customerBanner;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * dt and open must be non-null or this throws a NullPointerException. With open "CLOSED" the
	 * result is the month-day text plus " - CLOSED"; with open "9:00" and close "17:00" it is the
	 * month-day text plus " 9:00 - 17:00". The match on "CLOSED" is case-sensitive, and a banner
	 * adds an indented HTML line for components that render HTML.
	 */
	public String getDisplay() {
		String s = "";
		
		s += Constants.TIME_FORMAT_MONTH_DAY.format(dt.getMillis());
		if ( open.equals("CLOSED") ) {
			s += " - CLOSED";
		} else {
			s += " " + open + " - " + close;
		}
		if (customerBanner != null ) {
			s += "<br>&nbsp;&nbsp;&nbsp;&nbsp;" + customerBanner + "<br>";
		}
		return s;
	}

	/**
	 * Passes the same date, times and banner through, so a special day can be handled wherever
	 * regular day hours are used.
	 */
	public StoreHoursForDay getDay() {
		return new StoreHoursForDay(dt, open, close, customerBanner);
	}
	
	
	
}
