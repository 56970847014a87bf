/*
 * Holds a punch card promotion: its name, active window, active flag and its entries keyed by
 * punchcard item id, plus three reverse maps from item, brand line and brand ids to that entry id.
 * getPunchcardItemId resolves a sold item through those maps, and getItemsRequired and
 * getCountRequiredForItem supply the targets that PunchcardForUser measures progress against.
 * getQueryBuilder and getPreparedStatement persist only the header row to promopunchcard, with
 * parameters bound in the column order the builder declares.
 */
package com.solvitor.smoke.pos.data.promotion;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Punchcard extends HBObjectDB
{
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
	 * Entries keyed by their own PunchcardItem id.
	 */
	private HashMap<Integer, PunchcardItem> items = new HashMap<Integer, PunchcardItem>();
	/**
	 * Each reverse map holds one entry id per key; a later entry for the same key replaces the
	 * earlier one.
	 */
	private HashMap<Integer, Integer> punchCardItemIdByItemId = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> punchCardItemIdByBrandLineId = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> punchCardItemIdByBrandId = new HashMap<Integer, Integer>();
	private boolean active = true;

	public Punchcard(String name, DateTime start, DateTime end)
	{
		// A card built this way has no id until it is inserted.
		super(null);
		this.name = name;
		this.start = start;
		this.end = end;
	}

	/**
	 * Builds the lookup maps from the given entries. itemAdd and itemRemove keep them in step with
	 * items after later edits.
	 */
	public Punchcard(Integer id, String name, DateTime start, DateTime end, HashMap<Integer, PunchcardItem> items, boolean active)
	{
		super(id);
		this.name = name;
		this.start = start;
		this.end = end;
		// The caller's map is kept by reference, so itemAdd and itemRemove also change it.
		this.items = items;
		this.active = active;

		// An entry of any other type is kept in items but reaches no reverse map.
		for (PunchcardItem pi : items.values())
		{
			if (pi.getEntryType() == PunchcardItem.ENTRY_TYPE_ITEM)
			{
				this.punchCardItemIdByItemId.put(pi.getEntryId(), pi.getId());
			}
			else if (pi.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND_LINE)
			{
				this.punchCardItemIdByBrandLineId.put(pi.getEntryId(), pi.getId());
			}
			else if (pi.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND)
			{
				this.punchCardItemIdByBrandId.put(pi.getEntryId(), pi.getId());
			}
		}
	}

	@Override
	public Integer getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public DateTime getStart()
	{
		return this.start;
	}

	public DateTime getEnd()
	{
		return this.end;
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

	public int getItemsRequired()
	{
		int count = 0;
		// Sums the quantity of every entry, so entries of 3 and 2 need 5; an empty card needs 0.
		for (PunchcardItem pci : this.items.values())
		{
			count += pci.getQuantity();
		}
		return count;
	}

	public boolean containsItem(int itemId)
	{
		return this.items.containsKey(itemId);
	}

	public Integer getPunchcardItemId(int itemId, Integer brandLineId, Integer brandId)
	{
		// A direct item match wins over a brand line match, which wins over a brand match; null
		// means none of the three maps matched.
		Integer i = this.punchCardItemIdByItemId.get(itemId);
		if (i == null)
		{
			i = this.punchCardItemIdByBrandLineId.get(brandLineId);
			if (i == null)
			{
				i = this.punchCardItemIdByBrandId.get(brandId);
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

	public int getCountRequiredForItem(int punchCardItemId)
	{
		int requiredAmount = 0;

		// An unknown id yields 0 and a line on standard error.
		PunchcardItem pci = this.items.get(punchCardItemId);

		if (null != pci)
		{
			requiredAmount = pci.getQuantity();
		}
		else
		{
			// ERROR - THIS SHOULD NEVER HAPPEN
			System.err.println("THIS SHOULD NEVER HAPPEN.");
		}

		return requiredAmount;
	}

	@Override
	public QueryBuilder getQueryBuilder()
	{
		QueryBuilder qb = new QueryBuilder("promopunchcard");
		qb.addColumn("name");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addColumn("active");
		// The id is the where column, so in the update statement it follows the four data columns.
		qb.setWhereColumn("id");

		return qb;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;

		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
		}

		// Indexes must follow the addColumn order of name, start, end, active; on update the id
		// fills the fifth placeholder for the where clause.
		int i = 1;
		ps.setString(i++, this.getName());
		Utils.psSetParamAsTimestamp(ps, i++, this.getStart());
		Utils.psSetParamAsTimestamp(ps, i++, this.getEnd());
		Utils.psSetParam(ps, i++, this.isActive());

		if (updateOrInsert == 1)
		{
			ps.setInt(i++, this.getId());
		}

		return ps;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			// A single object column, shown through toString as the card name.
			HBTableColumn t0 = new HBTableColumn("Name", Punchcard.class, null, 0, 100);
			t0.setAsObjectColumn();
			data.addColumn(t0);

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
		this.items.remove(pci.getId());
		HashMap<Integer, Integer> lookup = lookupFor(pci);
		if (lookup != null)
		{
			// The two-argument remove drops the mapping only if it still points to this entry, so
			// a newer entry registered under the same key survives.
			lookup.remove(pci.getEntryId(), pci.getId());
		}
	}

	public void itemAdd(PunchcardItem pci)
	{
		// An entry with the same id replaces the previous one in both items and its reverse map.
		this.items.put(pci.getId(), pci);
		HashMap<Integer, Integer> lookup = lookupFor(pci);
		if (lookup != null)
		{
			lookup.put(pci.getEntryId(), pci.getId());
		}
	}

	private HashMap<Integer, Integer> lookupFor(PunchcardItem pci)
	{
		if (pci.getEntryType() == PunchcardItem.ENTRY_TYPE_ITEM)
		{
			return this.punchCardItemIdByItemId;
		}
		else if (pci.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND_LINE)
		{
			return this.punchCardItemIdByBrandLineId;
		}
		else if (pci.getEntryType() == PunchcardItem.ENTRY_TYPE_BRAND)
		{
			return this.punchCardItemIdByBrandId;
		}
		// An unknown entry type gets no reverse map, and the callers then update items alone.
		return null;
	}
}
