/*
 * Payment-type variant of the sales row, under its own key MDI_BASIC, showing only the payment
 * name, its total and its share of overall sales. toString wraps the name in HTML. It colors the
 * name green when the row has no id or its name is one of a fixed set of payment labels.
 * getMetaData declares the three columns in the order that getV supplies values.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class TypeSalesPayment extends TypeSales implements Serializable
{
	private static final long serialVersionUID = -2762411818157131090L;
	/**
	 * Differs from the parent's key, so this class's getV and getMetaData answer only to
	 * MDI_BASIC; asking getV for MDI_BASIC_TYPE_SALES gives an empty vector.
	 */
	public static final int MDI_BASIC = TypeSalesPayment.class.hashCode();
	private static final String startTag	= "<html>";
	private static final String fontOpenTag	= "<font>";
	private static final String fontCloseTag= "</font>";
	private static final String green		= "<font color=\"green\">";
	private static final String blue		= "<font color=\"blue\">";
	/**
	 * Closes the font tag opened by either branch of toString, as well as the html tag.
	 */
	private static final String endTag		= "</font></html>";

	/**
	 * Matched as a prefix in toString, so any name starting with it counts as a known payment
	 * type.
	 */
	public static final String WHOLESALE	= "Wholesale Total";

	public TypeSalesPayment(Integer id, String name, Integer quantitySold, Double total)
	{
		super(id, name, quantitySold, total);
	}

	// Known payment types (and rows without an id) are shown in green
	@Override
	public String toString()
	{
		String tagToUse = startTag;
		if (id != null && !(name.equals("Credit Card [Retail]") || name.equals("Credit Card [CNP]") || name.equals("Credit Card On File [Retail]") 
				|| name.equals("Credit Card On File [CNP]") || name.equals("Credit Card [Online]") || name.equals("Cash") 
				|| name.equals("PayPal") || name.equals("Check") || name.equals("Venmo") || name.equals("Other") 
				|| name.equals("Swipe Simple") || name.equals("Cash App") || name.startsWith(WHOLESALE)))
			tagToUse = startTag + fontOpenTag;
		else
			tagToUse = startTag +  green;
		
		return tagToUse + name + endTag;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();

		if (vectorToGet == MDI_BASIC)
		{
			v.add(this);
			v.add(total);
			// A zero overall total adds 0 rather than dividing. Otherwise, e.g., 30 of 120 gives
			// 0.25, which is passed to Utils.round with 4.
			if (overallTotal == 0d)
				v.add(0);
			else
				v.add(Utils.round(total / overallTotal, 4));
		}

		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t1 = new HBTableColumn("<html><center>Payment<br>Type</html>", TypeSalesPayment.class, null, 	SwingConstants.LEFT, 	300);
			HBTableColumn t2 = new HBTableColumn("<html><center>Total", 	Double.class, 	0, 		SwingConstants.RIGHT, 	120);
			HBTableColumn t3 = new HBTableColumn("<html><center>% of<br>Sales", 		Double.class, 	3, 		SwingConstants.RIGHT, 	100);

			t1.setAsObjectColumn();

			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			data.setFontSize(14);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}

		return null;
	}
}
