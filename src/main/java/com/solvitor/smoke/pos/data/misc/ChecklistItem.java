/*
 * Holds one checklist entry for a given day of the week and for either the opening or closing
 * list. It carries the entry text, a sort order and an active flag. getV turns it into a basic
 * table row whose first cell is the object itself.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.Vector;

public class ChecklistItem extends HBObject
{
	/**
	 * Taken from the identity hash code of the Class object, so the value is not stable across
	 * runs.
	 */
	public static int MDI_BASIC = ChecklistItem.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	// dow = day of week
	// openClose = open, close
	private String dow = null, itemText = null, openClose = null;
	private int order = 1;
	private boolean active = true;

	/**
	 * Creates an unsaved entry with a null id for a day and list type. The text stays null, the
	 * order is 1 and the entry is active until the setters change them.
	 */
	public ChecklistItem(
			String dow
			, String openClose)
	{
		super(null);
		this.dow = dow;
		this.openClose = openClose;
	}
	
	public ChecklistItem(
			Integer id
			, String dow
			, String itemText
			, String openClose
			, int order
			, boolean active)
	{
		super(id);
		this.dow = dow;
		this.itemText = itemText;
		this.openClose = openClose;
		this.order = order;
		this.active = active;
	}

	public String getDow()
	{
		return dow;
	}

	public void setDow(String dow)
	{
		this.dow = dow;
	}

	public String getItemText()
	{
		return itemText;
	}

	public void setItemText(String itemText)
	{
		this.itemText = itemText;
	}

	public String getOpenClose()
	{
		return openClose;
	}

	public void setOpenClose(String openClose)
	{
		this.openClose = openClose;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	@Override
	public String toString()
	{
		// The table shows the id here, so an unsaved entry displays as "null".
		return String.valueOf(id);
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		// For the basic index the row is the object itself, then the text, then the active flag.
		// Any other index yields an empty vector.
		Vector<Object> v = new Vector<>();
		if (vectorToGet == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(getItemText());
			v.addElement(isActive());
		}
		return v;
	}

}
