/*
 * Holds the sales quantity and amount for one product type and presents them as a row in a
 * sales-by-product-type report. getMetaData defines the columns for a metadata index, and getV
 * produces values in the same order, so the two must be kept in step. The totals for the share
 * columns come in through setTotals, which has to run before getV. Rows accumulate with
 * addSalesForProductType and sort by amount through compareTo, and a null product type makes the
 * row display as TOTALS.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SalesForProductType extends HBObject implements Comparable<SalesForProductType> {
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	// meta data generation
	public static int MDI_BASIC							= SalesForProductType.class.hashCode();
	/**
	 * With this index, the raw Quantity and Amount columns are added alongside the share columns
	 * that the basic index shows.
	 */
	public static int MDI_BASIC_SHOW_SENSITIVE_INFORMATION	= SalesForProductType.class.hashCode() + 1;
	
	
	private Integer productType;
	private int quantity;
	private double amount;
	
	public SalesForProductType(Integer productType, int quantity, double amount) {
		this.productType = productType;
		this.quantity = quantity;
		this.amount = amount;
	}
	
	/**
	 * Unboxes the stored Integer, so a null product type, as on a TOTALS row, makes this throw
	 * NullPointerException.
	 */
	public int getProductType() {
		return productType;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getAmount() {
		return amount;
	}

	@Override
	public int compareTo(SalesForProductType o) {
		// Ascending by amount; quantity plays no part in the order.
		return new Double(this.amount).compareTo(new Double(o.amount));
	}

	/**
	 * Adds raw figures rather than another row object, and the product type is left unchanged.
	 */
	public void addSalesForProductType(int quantity, double amount) {
		this.quantity	+= quantity;
		this.amount		+= amount;
	}

	@Override
	public String toString() {
		// This text is what the first column shows, since getV places the row object itself there.
		if (productType == null) {
			return "TOTALS";
		} else {
			return ProductType.getProductTypeFromId(productType).getName();
		}
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback,
			int metaDataIndex) {
		
		// check if meta data index is one we know about
		if (metaDataIndex != MDI_BASIC &&
			metaDataIndex != MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
			// if we do not know about this meta data index
			return null;
		
		HBTableMetaData data	= new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn t2 = new HBTableColumn("Product Type", SalesForProductType.class, null,
				2, 200);
		
		HBTableColumn t3 = new HBTableColumn("Quantity", Integer.class, null,
				0, 100);
		
		HBTableColumn t3a = new HBTableColumn("Quantity %", Double.class, 3,
				0, 100);
		
		HBTableColumn t4 = new HBTableColumn("Amount", Double.class, 0,
				0, 200);
		
		HBTableColumn t4a = new HBTableColumn("Amount %", Double.class, 3,
				0, 100);
		
		t2.setAsObjectColumn();
		
		// The order of these addColumn calls must mirror getV: product type, optional quantity,
		// quantity share, optional amount, amount share.
		data.addColumn(t2);
		if (metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
			data.addColumn(t3);
		data.addColumn(t3a);
		if (metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
			data.addColumn(t4);
		data.addColumn(t4a);
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setSetAutoCreateRowSorter(true);
		
		return data;
	}


	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// create vector
		Vector<Object> v = new Vector<Object>();
		
		// check if meta data index known
		if (metaDataIndex == MDI_BASIC ||
			metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION) {
			v.addElement(this);
			if (metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
				v.addElement(quantity);
			// The cast applies to quantity before the division, so this is floating-point
			// division: 30 out of 120 gives 0.25. Zero totals give Infinity, or NaN when the
			// quantity is also zero.
			v.addElement(((double)quantity / overallProductTypeQuantity));
			if (metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
				v.addElement(amount);
			v.addElement(amount / overallProductTypeAmount);
		}
		
		// return vector
		return v;
	}

	/**
	 * Denominators for the share columns. They stay 0 until setTotals is called.
	 */
	private double overallProductTypeAmount		= 0;
	private int overallProductTypeQuantity		= 0;
	public void setTotals(double overallProductTypeAmount, int overallProductTypeQuantity) {
		this.overallProductTypeAmount		= overallProductTypeAmount;
		this.overallProductTypeQuantity		= overallProductTypeQuantity;
	}
}
