/*
 * Models a punchcard promotion: a named, date-bounded card that can be switched off, whose
 * required purchases are PunchcardItems keyed by their own id, each naming an item, brand line or
 * brand and a quantity. Three reverse maps index those items by entry id so getPunchcardItemId can
 * match a sold product to the card item it counts toward. The full constructor builds these maps,
 * and later changes must go through itemAdd and itemRemove to keep them in step with the items
 * map. createFromResultSet loads a row with its items, and getQueryBuilder and
 * getPreparedStatement write the row back.
 */
package com.solvitor.smoke.pos.data.misc.promotion.punchcard;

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
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Punchcard extends HBObjectDB
{
	/**
	 * Metadata index taken from the class's identity hash, so it differs from other classes'
	 * indices within a run but can change between runs.
	 */
	public static final int MDI_BASIC = Punchcard.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	private String name = null;
	private DateTime start = null;
	private DateTime end = null;
	/**
	 * Keyed by PunchcardItem id; getItems hands out this same map, so editing it directly bypasses
	 * the reverse lookups.
	 */
	private HashMap<Integer, PunchcardItem> items = new HashMap<Integer, PunchcardItem>();
	/**
	 * Reverse lookups from an entry id to a punchcard item id, one map per entry type; filled by
	 * the full constructor and kept in step by itemAdd and itemRemove.
	 */
	private HashMap<Integer,Integer> punchCardItemIdByItemId = new HashMap<Integer, Integer>();
	private HashMap<Integer,Integer> punchCardItemIdByBrandLineId = new HashMap<Integer, Integer>();
	private HashMap<Integer,Integer> punchCardItemIdByBrandId = new HashMap<Integer, Integer>();
	private boolean active = true;

	public Punchcard(String name, DateTime start, DateTime end)
	{
		super(null);
		this.name = name;
		this.start = start;
		this.end = end;
	}

	/**
	 * The given map becomes the items map itself. Each item is indexed under its entry id in the
	 * map for its entry type, and other entry types are left unindexed. A later item with the same
	 * type and entry id overwrites an earlier one.
	 */
	public Punchcard(Integer id, String name, DateTime start, DateTime end, HashMap<Integer, PunchcardItem> items, boolean active)
	{
		super(id);
		this.name = name;
		this.start = start;
		this.end = end;
		this.items = items;

		this.active = active;

		for(PunchcardItem pi : items.values())
		{
			if(pi.getEntryType() == PunchcardItem.ENTRY_TYPE_ITEM)
			{
				punchCardItemIdByItemId.put(pi.getEntryId(), pi.getId());
			}
			else if(pi.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND_LINE)
			{
				punchCardItemIdByBrandLineId.put(pi.getEntryId(), pi.getId());
			}
			else if(pi.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND)
			{
				punchCardItemIdByBrandId.put(pi.getEntryId(), pi.getId());
			}
		}
	}

	@Override
	public Integer getId()
	{
		return super.id;
	}

	public String getName()
	{
		return name;
	}

	public DateTime getStart()
	{
		return start;
	}

	public DateTime getEnd()
	{
		return end;
	}

	public void setStart(DateTime start)
	{
		this.start = start;
	}

	public void setEnd(DateTime end)
	{
		this.end = end;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public HashMap<Integer, PunchcardItem> getItems()
	{
		return items;
	}

	/**
	 * Sums every item's quantity; e.g. 3 of one item plus 2 of a brand gives 5, and an empty card
	 * gives 0.
	 */
	public int getItemsRequired()
	{
		int c = 0;

		for(PunchcardItem pci : items.values())
		{
			c += pci.getQuantity();
		}

		return c;
	}

	public boolean containsItem(int itemId)
	{
		return items.containsKey(itemId);
	}

	/**
	 * Prefers an exact item match, then the brand line, then the brand, so if the card lists both
	 * a product and its brand, the item-level entry wins. A null brandLineId or brandId finds
	 * nothing at that level, and null is returned when no level matches.
	 */
	public Integer getPunchcardItemId(int itemId, Integer brandLineId, Integer brandId)
	{
		Integer i = punchCardItemIdByItemId.get(itemId);
		if(i == null)
		{
			i = punchCardItemIdByBrandLineId.get(brandLineId);
			if(i == null)
			{
				i = punchCardItemIdByBrandId.get(brandId);
			}
		}

		return i;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * @param punchCardItemId that represents a item, brand or line
	 * @return count required for item
	 */
	public int getCountRequiredForItem(int punchCardItemId)
	{
		// An id not on this card is logged to stderr and yields 0, so callers capping progress per
		// card item treat it as needing nothing.
		int requiredAmount = 0;

		PunchcardItem pci = items.get(punchCardItemId);
		if(null != pci)
		{
			requiredAmount = pci.getQuantity();
		}
		else
		{
			System.err.println("THIS SHOULD NEVER HAPPEN.");
		}

		return requiredAmount;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("promopunchcard");
		qb.addColumn("name");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addColumn("active");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1)
		{
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		}
		else if(updateOrInsert == 0)
		{
			// Generated keys are requested so the new row's id can be read back from the
			// statement.
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		// Parameters follow the builder's column order (name, start, end, active); an update then
		// binds the id last for the where clause on id.
		int i = 1;

		ps.setString(i++, this.getName());
		Utils.psSetParamAsTimestamp(ps, i++, this.getStart());
		Utils.psSetParamAsTimestamp(ps, i++, this.getEnd());
		Utils.psSetParam(ps, i++, this.isActive());

		if(updateOrInsert == 1)
		{
			ps.setInt(i++, this.getId());
		}

		return ps;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();

		// The card itself fills the single object column from getMetaData, which shows its name
		// through toString.
		v.addElement(this);

		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn nameColumn = new HBTableColumn("Name", Punchcard.class, null, 0, 100);

			nameColumn.setAsObjectColumn();
			data.addColumn(nameColumn);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		return null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void itemRemove(PunchcardItem pci)
	{
		items.remove(pci.getId());
		lookupRemove(pci);
	}

	private HashMap<Integer,Integer> lookupFor(PunchcardItem pi)
	{
		if(pi.getEntryType() == PunchcardItem.ENTRY_TYPE_ITEM)
		{
			return punchCardItemIdByItemId;
		}
		else if(pi.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND_LINE)
		{
			return punchCardItemIdByBrandLineId;
		}
		else if(pi.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND)
		{
			return punchCardItemIdByBrandId;
		}
		return null;
	}

	private void lookupRemove(PunchcardItem pi)
	{
		HashMap<Integer,Integer> m = lookupFor(pi);
		if(m != null)
		{
			// The two-argument remove deletes the mapping only while it still points at this card
			// item, so it never erases a lookup that another item with the same entry has taken
			// over.
			m.remove(pi.getEntryId(), pi.getId());
		}
	}

	/**
	 * @param pci should have a real id in the database from the database
	 */
	public void itemAdd(PunchcardItem pci)
	{
		// When an item replaces one with the same id, the old item's lookup is cleared first, so a
		// changed entry type or entry id leaves no stale reverse mapping before the new one is
		// recorded.
		PunchcardItem old = items.put(pci.getId(), pci);
		if(old != null)
		{
			lookupRemove(old);
		}
		HashMap<Integer,Integer> m = lookupFor(pci);
		if(m != null)
		{
			m.put(pci.getEntryId(), pci.getId());
		}
	}

	public static Punchcard createFromResultSet(DatabaseAccessLocal db, ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		String name = rs.getString("name");
		DateTime start = Utils.resultSetGetDateTimeFromTimestamp(rs, "start");
		DateTime end = Utils.resultSetGetDateTimeFromTimestamp(rs, "end");
		Boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");

		// Items come from a further query on the card id; the full constructor then indexes them.
		HashMap<Integer, PunchcardItem> items = db.punchcardGetItems(id);

		return new Punchcard(id, name, start, end, items, active);
	}
}
