/*
 * Wraps one named sales line (id, name, quantity sold, total) as a table row. getV turns it into
 * cell values and getMetaData builds the matching four-column layout, both keyed by
 * MDI_BASIC_TYPE_SALES. The share cell divides total by overallTotal, which starts equal to total
 * and can be replaced through setOverallTotal. Rows with no id, or with the id Integer.MAX_VALUE,
 * get a light gray background.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class TypeSales extends HBObject implements Serializable
{
	private static final long serialVersionUID = -2762411818157131090L;
	/**
	 * Taken from the class object's hash code, so the key may differ between runs. getV and
	 * getMetaData must receive this same value, or they return an empty vector and null.
	 */
	public static final int MDI_BASIC_TYPE_SALES = TypeSales.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() { return MDI_BASIC_TYPE_SALES; }
	
	protected Integer	id				= null;
	protected String	name			= null;
	protected Integer	quantitySold	= null;
	protected Double 	total			= null;
	protected Double	overallTotal	= null;

	public TypeSales(Integer id, String name, Integer quantitySold, Double total)
	{
		super(null);
		this.id				= id;
		this.name			= name;
		this.quantitySold	= quantitySold;
		this.total			= total;
		// Until setOverallTotal is called, a positive total gives a share of total/total, e.g.
		// 40/40 = 1.
		this.overallTotal	= total;
	}

	public Integer getQuantitySold() { return quantitySold; } 
	public Double getOverallTotal() { return overallTotal; }
	public Double getTotal() { return total; }

	public void setOverallTotal(Double overallTotal)  { this.overallTotal = overallTotal;  }

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }

	@Override
	public Integer getId() { return id; }

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();

		if (vectorToGet == MDI_BASIC_TYPE_SALES)
		{
			v.add(this);
			v.add(quantitySold);
			v.add(total);

			// A null overallTotal leaves the share cell null. A zero or negative one yields 0
			// instead of dividing; otherwise, e.g., 25/200 = 0.125 is passed to Utils.round with
			// 4.
			if (overallTotal == null)
				v.add(null);
			else
			{
				if (overallTotal > 0)
					v.add(Utils.round(total / overallTotal, 4));
				else
					v.add(Utils.round(0d, 4));			
			}
		}

		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC_TYPE_SALES)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t1 = new HBTableColumn("<html>Item<br>Name</html>", 				TypeSales.class, 	null, 	SwingConstants.LEFT, 		300);
			HBTableColumn t3 = new HBTableColumn("<html><center>Quantity<br>Sold</html>", 	Integer.class, 		null, 	SwingConstants.CENTER, 		100);
			HBTableColumn t4 = new HBTableColumn("<html><center>Total",						Double.class, 		0, 		SwingConstants.RIGHT, 		100);
			HBTableColumn t5 = new HBTableColumn("<html><center>% of<br>Overall",			Double.class, 		3,		SwingConstants.RIGHT,		100);
			
			t1.setAsObjectColumn();

			// Columns are added in the same order that getV fills its vector: row object,
			// quantity, total, share.
			data.addColumn(t1);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);

			data.setFontSize(16);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		
		return null;
	}

	@Override
	public Color getBackgroundColor()
	{
		if (id == null || id.equals(Integer.MAX_VALUE))
			return Color.LIGHT_GRAY;

		return null;
	}
}
