/*
 * Describes one requirement of a punchcard: an entry type saying whether entryId names an item, a
 * brand line or a brand, plus the quantity needed. Rows are read by createFromResultSet. getV and
 * getMetaData show them as ID, type, description and quantity, with the description looked up by
 * getEntryDisplayText.
 */
package com.solvitor.smoke.pos.data.misc.promotion.punchcard;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class PunchcardItem extends HBObject
{
	public static final int MDI_BASIC = PunchcardItem.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	/**
	 * Entry type codes; they also choose which reverse-lookup map Punchcard files an item under.
	 */
	public static int ENTRY_TYPE_ITEM = 1;
	public static int ENTRY_TYPE_BRAND_LINE = 2;
	public static int ENTRY_TYPE_BRAND = 3;
	private int punchCardId = -1;
	private int entryType = -1;
	private int entryId = -1;
	private int quantity = -1;

	public PunchcardItem(Integer id, int punchCardId, int entryType, int entryId, int quantity)
	{
		super(id);
		this.punchCardId = punchCardId;
		this.entryType = entryType;
		this.entryId = entryId;
		this.quantity = quantity;
	}

	public int getPunchCardId()
	{
		return punchCardId;
	}

	public int getEntryType()
	{
		return entryType;
	}

	public int getEntryId()
	{
		return entryId;
	}

	public int getQuantity()
	{
		return quantity;
	}

	@Override
	public String toString()
	{
		// The ID object column renders through this, so that cell shows the item's id.
		return String.valueOf(id);
	}

	public static KeyValuePair getEntryDisplayText(int entryType, int entryId)
	{
		// Unknown entry types keep UNKNOWN as both label and name. A brand line or brand that
		// cannot be found still gets its type label, with an unknown-name placeholder as the
		// value.
		KeyValuePair kvp = new KeyValuePair("UNKNOWN", "UNKNOWN");
		if(entryType == ENTRY_TYPE_ITEM)
		{
			kvp.setKey("ITEM");
			kvp.setValue(SmokeUtils.getDB().getItemName(entryId, false));
		}
		else if(entryType == ENTRY_TYPE_BRAND_LINE)
		{
			kvp.setKey("BRAND LINE");

			BrandLine bl = SmokeUtils.getDB().getBrandLine(entryId);
			if(bl != null)
			{
				kvp.setValue(bl.getLineName());
			}
			else
			{
				kvp.setValue("UNKNOWN BRAND LINE");
			}
		}
		else if(entryType == ENTRY_TYPE_BRAND)
		{
			kvp.setKey("BRAND");

			Brand ba = SMoKEMetaData.getBrands().get(entryId);
			if(ba != null)
			{
				kvp.setValue(ba.getName());
			}
			else
			{
				kvp.setValue("UNKNOWN BRAND");
			}
		}
		return kvp;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();

		// Only MDI_BASIC fills the row, in the same order as the four columns from getMetaData;
		// any other index returns an empty vector.
		if(vectorToGet == MDI_BASIC)
		{
			v.add(this);
			KeyValuePair kvp = getEntryDisplayText(entryType, entryId);
			v.add(kvp.getKey());
			v.add(kvp.getValue());
			v.add(quantity);
		}
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn idColumn = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", PunchcardItem.class, null, 0, 30);
			HBTableColumn typeColumn = new HBTableColumn("Type", String.class, null, 0, 75);
			HBTableColumn descriptionColumn = new HBTableColumn("Description", String.class, null, 0, 500);
			HBTableColumn quantityColumn = new HBTableColumn("<html><center>Quantity<br>Required</html>", Integer.class, null, 0, 70);

			idColumn.setAsObjectColumn();
			data.addColumn(idColumn);
			data.addColumn(typeColumn);
			data.addColumn(descriptionColumn);
			data.addColumn(quantityColumn);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		return null;
	}

	public static PunchcardItem createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		// The owning card's id is read from the promopunchcardid column.
		int punchCardId = rs.getInt("promopunchcardid");
		int entryType = rs.getInt("entryType");
		int entryId = rs.getInt("entryId");
		int quantity = rs.getInt("quantity");

		return new PunchcardItem(id, punchCardId, entryType, entryId, quantity);
	}
}
