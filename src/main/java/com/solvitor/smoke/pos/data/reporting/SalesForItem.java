/*
 * Holds one item's sales quantity and amount and presents it as a row in a sales-by-item report
 * table. getMetaData builds the column layout for a metadata index, and getV fills a row in that
 * same column order, so the two must change together. Rows can be merged with addSalesForItem and
 * sorted by amount through compareTo. setTotals has to run before getV, because the share columns
 * divide by the stored totals. Item and brand names are looked up from shared data when needed.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SalesForItem extends HBObject implements Comparable<SalesForItem> {
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	// meta data generation
	public static int MDI_BASIC							= SalesForItem.class.hashCode();
	/**
	 * The +1 keeps this index next to MDI_BASIC. With it, getMetaData and getV add the raw
	 * Quantity and Amount columns, which the basic index leaves out.
	 */
	public static int MDI_BASIC_SHOW_SENSITIVE_INFORMATION	= SalesForItem.class.hashCode() + 1;
	
	
	private Integer itemId 		= null;
	private Integer brandId;
	/**
	 * Filled on the first getBrandName call and reused after that; null means the brand has not
	 * been looked up yet.
	 */
	private String brandName	= null;
	private Integer productType;
	private int quantity;
	private double amount;
	
	public SalesForItem(Integer itemId, Integer brandId, Integer productType, int quantity,
			double amount) {
		this.itemId = itemId;
		this.brandId = brandId;
		this.productType = productType;
		this.quantity = quantity;
		this.amount = amount;
	}

	@Override
	public Integer getItemId() {
		return itemId;
	}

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
	public int compareTo(SalesForItem o) {
		// Orders rows by amount, ascending, so a plain sort puts the lowest-selling item first;
		// quantity plays no part.
		return new Double(this.amount).compareTo(new Double(o.amount));
	}

	/**
	 * Adds the other row's quantity and amount into this one. The other row's item, brand and
	 * product type are ignored.
	 */
	public void addSalesForItem(SalesForItem sfi) {
		this.quantity	+= sfi.getQuantity();
		this.amount		+= sfi.getAmount();
	}

	@Override
	public String toString() {
		// The item-name column holds this object itself, so this text is what the table shows
		// there. A row without an item id shows blank.
		if (itemId == null) {
			return "";
		} else {
			return SmokeUtils.getDB().getItemName(itemId, false);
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
		
		HBTableColumn t0 = new HBTableColumn("Brand Name", String.class, null,
				2, 300);
		
		HBTableColumn t1 = new HBTableColumn("Item Name", SalesForItem.class, null,
				2, 300);
		
		HBTableColumn t2 = new HBTableColumn("Product Type", String.class, null,
				2, 200);
		
		HBTableColumn t3 = new HBTableColumn("Quantity", Integer.class, null,
				0, 100);
		
		HBTableColumn t3a = new HBTableColumn("Quantity %", Double.class, 3,
				0, 100);
		
		HBTableColumn t4 = new HBTableColumn("Amount", Double.class, 0,
				0, 200);
		
		HBTableColumn t4a = new HBTableColumn("Amount %", Double.class, 3,
				0, 100);
		
		t1.setAsObjectColumn();
		
		// The order of these calls must match the order of elements in getV: brand, item, product
		// type, optional quantity, quantity share, optional amount, amount share.
		data.addColumn(t0);
		data.addColumn(t1);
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
			v.addElement(getBrandName());
			v.addElement(this);
			v.addElement(getProductTypeName());
			if (metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
				v.addElement(quantity);
			// Shares are fractions, not percentages: quantity 5 out of an overall 20 gives 0.25.
			// With totals left at zero, this gives Infinity, or NaN when the quantity is also
			// zero.
			v.addElement(((double)quantity) / ((double)overallItemQuantity));
			if (metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
				v.addElement(amount);
			v.addElement(amount / overallItemAmount);
		}
		
		// return vector
		return v;
	}
	
	private String getProductTypeName() {
		// A null product type shows as blank instead of being looked up.
		if (productType != null)
			return ProductType.getProductTypeFromId(productType).getName();
		return "";
	}

	/**
	 * Report-wide totals set by setTotals. They serve only as the denominators for the share
	 * columns in getV.
	 */
	private double overallItemAmount			= 0;
	private int overallItemQuantity				= 0;
	
	public void setTotals(double overallItemAmount, int overallItemQuantity) {
		this.overallItemAmount		= overallItemAmount;
		this.overallItemQuantity	= overallItemQuantity;
	}

	public int getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		// Looks the brand up once and caches the name. A lookup that yields null is labelled
		// TOTALS.
		if (brandName == null) {
			Brand b = SMoKEMetaData.getBrands().get(brandId);
			if (b == null) {
				brandName = "TOTALS";
			} else {
				brandName = b.getName();
			}
		}
		return brandName;
	}
	
	/**
	 * Builds a two-line text entry. For example, getLine(3) with 5 units gives "3) " plus the item
	 * name, a newline, three spaces, "5 @ " and then the amount in the shared currency format.
	 */
	public String getLine(int count) {
		return count + ") " + toString() + "\n   " + quantity + " @ "
				+ Constants.CURRENCY.format(Double.valueOf(amount));
	}
}
