/*
 * Represents one dated exception to the regular store hours, both as a database row and as a table
 * entry. Rows are read with createFromResultSet and written through getPreparedStatement. The bind
 * order there must follow the column order declared in getQueryBuilder, with the id bound last by
 * the inherited helper. getMetaData describes a four-column table whose cells come from getV.
 * getDay converts the record into a StoreHoursForDay so the dated hours become a concrete
 * interval.
 */
package com.solvitor.smoke.pos.data.store;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

@SuppressWarnings("serial")
public class SpecialStoreHours extends HBObjectDB
{
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Identity-hash based, so it is stable only within one run. The second index is this value
	 * plus one and selects a single-cell row in getV.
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

	public SpecialStoreHours(Integer id, String name, DateTime dt, String open, String close, String customerBanner,
			Integer userId, String notes)
	{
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
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// JDBC parameter positions start at 1. i keeps counting, so the id lands right after
		// whatever was bound before it.
		int i = 1;
		// When updateOrInsert is 2, none of the seven column values are bound and the id takes
		// position 1. Any other value binds name, dt, open, close, customerBanner, userId and
		// notes at positions 1 to 7, and the id at 8.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParamAsTimestamp(ps, i++, dt);
			Utils.psSetParam(ps, i++, open);
			Utils.psSetParam(ps, i++, close);
			Utils.psSetParam(ps, i++, customerBanner);
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParam(ps, i++, notes);
		}
		setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder()
	{
		// Adding, removing or reordering a column here needs the same change in the bind order of
		// getPreparedStatement and in createFromResultSet.
		QueryBuilder qb = new QueryBuilder("specialstorehours");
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
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		// The four elements line up with the four columns built in getMetaData. An index other
		// than the two constants yields an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			// The object itself fills the first cell, which getMetaData marks as the object
			// column, so that cell shows toString, that is, the name.
			v.addElement(this);
			v.addElement(dt);
			v.addElement(open);
			v.addElement(close);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			v.addElement(this);
		return v;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>Name</html>", SpecialStoreHours.class, null, 2, 350); //$NON-NLS-1$
		HBTableColumn tc1 = new HBTableColumn("<html><center>Date</html>", DateTime.class, 67, 0, 130); //$NON-NLS-1$
		HBTableColumn tc2 = new HBTableColumn("<html><center>Open</html>", String.class, null, 0, 100); //$NON-NLS-1$
		HBTableColumn tc3 = new HBTableColumn("<html><center>Close</html>", String.class, null, 0, 100); //$NON-NLS-1$

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		// Only one row can be selected at a time.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static SpecialStoreHours createFromResultSet(ResultSet rs) throws SQLException
	{

		// getInt returns 0 when the id column is SQL NULL.
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		DateTime dt = Utils.resultSetGetDateTimeFromTimestamp(rs, "dt");
		String open = Utils.resultSetGetString(rs, "open");
		String close = Utils.resultSetGetString(rs, "close");
		String customerBanner = Utils.resultSetGetString(rs,
				"customerBanner");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		String notes = Utils.resultSetGetString(rs, "notes");

		return new SpecialStoreHours(id, name, dt, open, close, customerBanner, userId, notes);

	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public DateTime getDt()
	{
		return dt;
	}

	public void setDt(DateTime dt)
	{
		this.dt = dt;
	}

	public String getOpen()
	{
		return open;
	}

	public void setOpen(String open)
	{
		this.open = open;
	}

	public String getClose()
	{
		return close;
	}

	public void setClose(String close)
	{
		this.close = close;
	}

	public String getCustomerBanner()
	{
		return customerBanner;
	}

	public void setCustomerBanner(String customerBanner)
	{
		this.customerBanner = customerBanner;
	}

	public Integer getUserId()
	{
		return userId;
	}

	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	/**
	 * Builds an HTML fragment. dt and open must be non-null because both are dereferenced without
	 * checks, while close is only used when open is not CLOSED.
	 */
	public String getDisplay()
	{
		String s = "";
		s += Constants.TIME_FORMAT_MONTH_DAY.format(dt.getMillis());

		// The comparison is exact and case-sensitive, so only the literal CLOSED produces the
		// closed form: the month-day date followed by " - CLOSED".
		if (open.equals("CLOSED"))
			s += " - CLOSED";
		else
			s += " " + open + " - " + close;

		// A banner goes on its own line, indented by four non-breaking spaces and followed by a
		// line break.
		if (customerBanner != null)
		{
			s += "<br>&nbsp;&nbsp;&nbsp;&nbsp;" + customerBanner + "<br>";
		}
		return s;
	}

	public StoreHoursForDay getDay()
	{
		// The customer banner becomes the exception argument. The StoreHoursForDay constructor
		// parses open and close, so they must be in the form it expects, unless open is CLOSED.
		return new StoreHoursForDay(dt, open, close, customerBanner);
	}
}
