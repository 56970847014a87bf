/*
 * Holds one line of a consumable checklist: an item name, the quantity wanted and its unit. It
 * also supplies table layouts that show these values with or without an editable Actual column for
 * entering a counted amount.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ConsumableNonInventoryItem extends HBObject
{
	/**
	 * Based on the class identity hash; the Actual-column variant is the next integer.
	 */
	public static final int	MDI_BASIC	= ConsumableNonInventoryItem.class.hashCode();
	public static final int	MDI_BASIC_WITH_ACTUAL_COLUMN	= MDI_BASIC + 1;
	private String							name				= null;
	private double							quantityDesired		= -1;
	private String							unitType			= null;

	public ConsumableNonInventoryItem(String name, double quantityDesired, String unitType)
	{
		this.name = name;
		this.quantityDesired = quantityDesired;
		this.unitType = unitType;
	}

	public String getName()
	{
		return name;
	}

	public double getQuantityDesired()
	{
		return quantityDesired;
	}

	public String getUnitType()
	{
		return unitType;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// Returns the same three values for every index, in Name, Quantity Desired, Unit Type
		// order; the Actual column gets no value from here.
		v.addElement(this);
		v.addElement(quantityDesired);
		v.addElement(unitType);
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Other indexes return null.
		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_WITH_ACTUAL_COLUMN)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn			t1				= new HBTableColumn("<html><center>&nbsp;<br>Name</html>", ConsumableNonInventoryItem.class, null, 2, 200);
			HBTableColumn			t2				= new HBTableColumn("<html><center>Quantity<br>Desired</html>", Double.class, null, 2, 50);
			HBTableColumn			t3				= new HBTableColumn("<html><center>Unit<br>Type</html>", String.class, null, 2, 100);
			HBTableColumn			t4				= new HBTableColumn("<html><center>Actual</html>", Double.class, null, 2, 50);

			t1.setAsObjectColumn();
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			if(metaDataIndex == MDI_BASIC_WITH_ACTUAL_COLUMN)
			{
				t4.setEditable(true);
				data.addColumn(t4);				
			}
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public int getBasicMetaDataIndex()
	{
		// Returns the Actual-column variant, so the basic layout for this type includes the
		// editable Actual column.
		return MDI_BASIC_WITH_ACTUAL_COLUMN;
	}
}
