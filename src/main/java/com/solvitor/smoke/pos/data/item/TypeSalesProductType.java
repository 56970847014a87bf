/*
 * Product-type row that serves two table layouts: sales, which has subtotal and tax columns, and
 * purchases. The layout is chosen by the key passed to getV and getMetaData. Amounts are rounded
 * on construction. toString adds a suffix for return rows, total rows, non-taxable sales rows, and
 * taxable rows when broken out. compareTo sorts by name and then by that label, and
 * getBackgroundColor colors product-type-tax rows, total rows and rows whose subtotal plus tax
 * differs from the total.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TypeSalesProductType extends TypeSales implements Serializable, Comparable<TypeSalesProductType>
{
	private static final long serialVersionUID = -2762411818157131090L;
	public static final int MDI_BASIC_SALES 		= TypeSalesProductType.class.hashCode();
	/**
	 * One above the sales key so the two layouts stay distinct; both derive from the same class
	 * hash.
	 */
	public static final int MDI_BASIC_PURCHASES 	= TypeSalesProductType.class.hashCode() + 1;
	private static final Logger LOGGER = LogManager.getLogger();

	private int type					= MDI_BASIC_PURCHASES;
	private Double tax 					= 0d;
	private Double subtotal				= 0d;
	private boolean totalsObject		= false;
	private boolean isReturn			= false;

	public TypeSalesProductType(Integer productTypeId, String productType, Integer quantitySold, double subtotal, double tax, Double total, boolean totalsObject)
	{
		this(MDI_BASIC_SALES, productTypeId, productType, quantitySold, subtotal, tax, total, totalsObject);
	}

	public TypeSalesProductType(int type, Integer productTypeId, String productType, Integer quantitySold, double subtotal, double tax, Double total, boolean totalsObject)
	{
		// Total, tax and subtotal all pass through Utils.round here, so getBackgroundColor
		// compares values that were rounded the same way.
		super(productTypeId, productType, quantitySold, Utils.round(total));
		this.type = type;
		this.tax = Utils.round(Double.valueOf(tax));
		this.subtotal = Utils.round(Double.valueOf(subtotal));
		this.totalsObject = totalsObject;
	}

	private boolean notTaxableAndNotTotalObject()
	{
		// Only rows built with the sales type can be flagged non-taxable; purchase rows never get
		// that suffix.
		return tax == 0d && !totalsObject && type == MDI_BASIC_SALES;
	}

	public Integer getProductTypeId() { return id; }

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();

		// The sales vector has six cells and the purchases vector four, each matching the column
		// order built in getMetaData.
		if (vectorToGet == MDI_BASIC_SALES)
		{
			v.add(this);
			v.add(quantitySold);
			v.add(subtotal);
			v.add(tax);
			v.add(total);
			v.add(getPercentageOfTotal());
		}		
		else if (vectorToGet == MDI_BASIC_PURCHASES)
		{
			v.add(this);
			v.add(quantitySold);
			v.add(total);
			v.add(getPercentageOfTotal());
		}

		return v;
	}

	/**
	 * Same rule as the parent's share cell: null without an overall total, 0 when it is zero or
	 * negative, otherwise total divided by it.
	 */
	public Double getPercentageOfTotal()
	{
		Double d = null;

		if (overallTotal != null)
		{
			if (overallTotal > 0)
				d = Utils.round(total / overallTotal, 4);
			else
				d = Utils.round(0d, 4);			
		}

		return d;
	}

	/**
	 * When set, rows that pass every earlier check in toString get a [taxable] suffix, which sets
	 * them apart from their [non-taxable] siblings.
	 */
	private boolean brokenOutTaxableVsNonTaxable = false;
	public void setBrokenOutTaxableVsNonTaxable(boolean brokenOutTaxableVsNonTaxable) { this.brokenOutTaxableVsNonTaxable = brokenOutTaxableVsNonTaxable; }
	@Override
	public String toString()
	{
		// Checks run in priority order, so a return row that is also a total row shows only the
		// Returns suffix.
		if (isReturn)
			return name + " Returns";

		if (isTotalObject())
			return name + " Total";

		if (notTaxableAndNotTotalObject())
			return name + " [non-taxable]";

		if (brokenOutTaxableVsNonTaxable)
			return name + " [taxable]";
		
		return name;
	}

	public double getTax() { return tax; }
	public double getSubtotal() { return subtotal; }

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC_SALES || metaDataIndex == MDI_BASIC_PURCHASES)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t1 = new HBTableColumn("<html><center>Product<br>Type</html>",TypeSalesProductType.class, null, 	SwingConstants.LEFT, 		300);
			HBTableColumn t3 = new HBTableColumn("<html><center>Quantity<br>Sold</html>", Integer.class, 		null, 	SwingConstants.CENTER, 		100);
			HBTableColumn t6 = new HBTableColumn("<html><center>Total", 	Double.class, 		0, 		SwingConstants.RIGHT, 		120);
			HBTableColumn t7 = new HBTableColumn("<html><center>% of<br>Sales", 		Double.class, 		3, 		SwingConstants.RIGHT, 		75);

			t1.setAsObjectColumn();

			data.addColumn(t1);
			data.addColumn(t3);

			if (metaDataIndex == MDI_BASIC_SALES)
			{
				HBTableColumn t4 = new HBTableColumn("<html><center>Subtotal", 	Double.class, 		0, 		SwingConstants.RIGHT, 		120);
				HBTableColumn t5 = new HBTableColumn("<html><center>Sales Tax", 	Double.class, 		0, 		SwingConstants.RIGHT, 		100);
				data.addColumn(t4);
				data.addColumn(t5);
			}
			else
			{
				// Purchases reuse the sales columns without subtotal and tax, renaming two headers
				// in place.
				t3.setName("<html><center>Quantity<br>Purchased</html>");
				t7.setName("<html><center>% of<br>Purchases");
			}

			data.addColumn(t6);
			data.addColumn(t7);

			data.setFontSize(14);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}

		return null;
	}

	boolean taxesProductType = false;
	public boolean isTaxesProductType() { return taxesProductType; }
	public void setTaxesProductType(boolean taxesProductType) { this.taxesProductType = taxesProductType; }
	// Rows whose subtotal plus tax does not match the total are flagged red
	@Override
	public Color getBackgroundColor()
	{
		Color c = null;
		// Green for product-type-tax rows takes precedence over black for total rows, and both
		// skip the mismatch check.
		if (taxesProductType)
		 c = Constants.GREEN;
		else if (totalsObject)
			c = Color.BLACK;
		else
		{
			// E.g. subtotal 10.00 and tax 0.70 give 10.70. A stored total of 10.70 keeps the
			// inherited color, while 10.75 turns the row red.
			double calcTotal = Utils.round(Double.valueOf(tax + subtotal));
			// Logs the computed and stored totals for the row whose id is 1.
			if (id != null && id == 1)
			{
				LOGGER.info("CIGAR");
				LOGGER.info("CIGAR -> " + calcTotal);
				LOGGER.info("CIGAR -> " + total); 
			}
			if (calcTotal != total)
				c = Color.RED;
			else
				c = super.getBackgroundColor();
		}

		return c;
	}
		

	@Override
	public int compareTo(TypeSalesProductType o)
	{
		// For equal names, the labels differ only by suffix, so "X" sorts before "X Returns", then
		// "X Total", then "X [non-taxable]", since a space sorts before '['.
		int i = getName().compareTo(o.getName());
		
		// Same name: order by the displayed label
		if (i == 0)
			i = toString().compareTo(o.toString());
		
		return i;
	}

	public boolean isTotalObject()
	{
		return totalsObject;
	}

	public void setAsReturn() { isReturn = true; }
}
