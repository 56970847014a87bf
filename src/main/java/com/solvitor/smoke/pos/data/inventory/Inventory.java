/*
 * Represents one stock count stored in the inventory table, with its time, the counting user,
 * accumulated notes and a map of InventoryEntry objects keyed by item id. New counts stamp their
 * notes through appendNotes, while rows read back by createFromResultSet keep their stored notes
 * unchanged. Entries are loaded from the database on the first call to getEntriesUsingItemIdAsKey
 * unless entries were already added or set. getQueryBuilder and getPreparedStatement must list
 * columns in the same order.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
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
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Inventory extends HBObjectDB
{
	public static final int			MDI_BASIC	= Inventory.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private DateTime							datetime			= new DateTime();

	private int									userId				= -1;
	private String								notes				= "";

	private HashMap<Integer, InventoryEntry>	entries				= null;

	public Inventory(DateTime datetime, int userId, String notes)
	{
		// Delegates so the notes get stamped, then replaces the default current-time datetime.
		this(userId, notes);
		this.datetime = datetime;
	}

	public Inventory(int userId, String notes)
	{
		super(null);
		this.userId = userId;
		// Used only for new records: notes are stamped with the user's name and the current time,
		// whereas the loading constructor below stores notes raw.
		appendNotes(userId, notes);
	}

	private String appendNotes(int userId, String notes)
	{
		return appendNotes(SMoKEMetaData.getUserById(Integer.valueOf(userId)), notes);
	}

	private String appendNotes(HBUser user, String notes)
	{
		if (notes != null)
		{
			// Null or blank notes leave the field unchanged. Otherwise "  short count " becomes
			// the user's name, " @ ", the formatted current time, a newline, "short count" and a
			// separator line, appended after any earlier notes.
			notes = notes.trim();
			if (notes.length() > 0)
			{
				notes = user.getName() + " @ " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis()) + "\n" + notes + "\n=-=-=-=-=-=-=-=-=-=-=\n\n";	
				this.notes += notes;
			}
		}
		return this.notes;

	}

	public Inventory(Integer id, DateTime datetime, int empId, String notes)
	{
		super(id);
		this.datetime = datetime;
		this.userId = empId;
		this.notes = notes;
	}

	public void addInventoryEntryUsingItemSkuId(InventoryEntry inventoryEntry)
	{
		if (entries == null)
		{
			entries = new HashMap<Integer, InventoryEntry>();
		}
		// A second entry for the same item id replaces the first.
		entries.put(inventoryEntry.getItemId(), inventoryEntry);
	}

	public InventoryEntry getInventoryEntryForItem(int itemId)
	{
		// Unlike getEntriesUsingItemIdAsKey, this does not load from the database, so it returns
		// null until entries are added or set.
		if (entries == null)
			return null;
		else
			return entries.get(itemId);
	}

	public DateTime getDatetime()
	{
		return datetime;
	}

	public void setDatetime(DateTime datetime)
	{
		this.datetime = datetime;
	}

	public int getEmpId()
	{
		return userId;
	}

	public void setEmpId(int empId)
	{
		this.userId = empId;
	}

	public void setEntriesUsingItemIdAsKey(HashMap<Integer, InventoryEntry> entries)
	{
		this.entries = entries;
	}

	public HashMap<Integer, InventoryEntry> getEntriesUsingItemIdAsKey()
	{
		// The entries are loaded once; if the database returns null, the load is repeated on the
		// next call.
		if (entries == null)
		{
			entries = SmokeUtils.getDB().getInventoryEntries(this.getId(), null);
			setEntriesUsingItemIdAsKey(entries);
		}
		return entries;
	}

	/**
	 * vectorToGet is ignored in this method
	 */
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		// Element order matches the ID, Date and Employee columns in getMetaData.
		v.addElement(this);
		v.addElement(datetime);
		v.addElement(SMoKEMetaData.getUserById(userId));
		return v;
	}

	@Override
	public String toString()
	{
		return String.valueOf(id);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Inventory<br>ID<br>&nbsp;</html>", Inventory.class, null, 0, 100);
			HBTableColumn			t1				= new HBTableColumn("<html><center>Inventory<br>Date</html>", DateTime.class, 70, 0, 200);
			HBTableColumn			t2				= new HBTableColumn("<html>Employee</html>", String.class, null, 2, 200);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Parameters follow the query builder's datetime, empId, notes order; for mode 2 only the
		// id is bound, and the superclass places it after whatever parameters came before.
		if (updateOrInsert != 2)
		{
			Utils.psSetParamAsTimestamp(ps, i++, datetime);
			Utils.psSetParam(ps, i++, Integer.valueOf(userId));
			Utils.psSetParam(ps, i++, notes);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	public boolean delete(DatabaseAccessConnector db)
	{
		// Item rows for this inventory are deleted first, so none are left referring to the
		// removed id.
		db.executeUpdateOrDelete("delete from inventoryitem where inventoryid = " + id);
		return super.delete(db);
	}

	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("inventory");
		qb.addColumn("datetime");
		qb.addColumn("empId");
		qb.addColumn("notes");
		qb.setWhereColumn("id");
		return qb;
	}

	public static Inventory createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		DateTime datetime = Utils.resultSetGetDateTimeFromTimestamp(rs, "datetime");
		// A null empId column throws NullPointerException when it is unboxed into the int
		// constructor parameter.
		Integer empId = Utils.resultSetGetInteger(rs, "empId");
		String notes = Utils.resultSetGetString(rs, "notes");
		return new Inventory(id, datetime, empId, notes);
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		// Replaces all notes without the user and time stamp that appendNotes adds.
		this.notes = notes;
	}
}
