/*
 * Holds one billable catalog item (its cost, price, unit, description and vendor) and turns it
 * into a priced invoice line. A line is built by looking up a store's discount in the marketplace.
 * Quantity, discount and optional Pennsylvania and Philadelphia sales tax are then applied before
 * an HBLineItem is constructed. The same object feeds a two-column, single-selection table through
 * getMetaData and getV, which must agree on column order. It also supports case-insensitive search
 * through matches.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.hellasbae.systemmanager.data.marketplace.SolvitorBAEMarketplace;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class InvoiceItem extends HBObject
{
	/**
	 * Derived from the class's hash code at runtime, so it identifies the basic table layout only
	 * within a running program; compare against this constant, never a stored number.
	 */
	public static final int MDI_BASIC = InvoiceItem.class.hashCode();
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private String lookupString = null, usageUnit = null, customerDescription = null;
	private Double costPerItem = null, pricePerItem = null;
	private boolean active = true, orderable = true;
	private Integer vendorId = null;

	public InvoiceItem(Integer id, String lookupString, String usageUnit, Double costPerItem, Double pricePerItem, String customerDescription, boolean active, boolean orderable, Integer vendorId)
	{
		super(id);
		this.lookupString = lookupString;
		this.usageUnit = usageUnit;
		this.costPerItem = costPerItem;
		this.pricePerItem = pricePerItem;
		this.customerDescription = customerDescription;
		this.active = active;
		this.orderable = orderable;
		this.vendorId = vendorId;
	}

	public Integer getItemId() { return id; }
	public String getLookupString() { return this.lookupString; }
	public String getUsageUnit() { return this.usageUnit; }
	public Double getCostPerItem() { return this.costPerItem; }
	public void setPricePerItem(Double pricePerItem) { this.pricePerItem = pricePerItem; };
	public Double getPricePerItem() { return this.pricePerItem; }
	public String getCustomerDescription() { return this.customerDescription; }
	/**
	 * Joins with " - ", so "Labels" plus "Large" becomes "Labels - Large"; a null description
	 * yields "null - Large".
	 */
	public void appendToCustomerDescription(String appendedDescription) { customerDescription = customerDescription + " - " + appendedDescription; }
	public boolean isActive() { return this.active; }
	public Integer getVendorId() { return this.vendorId; }

	/**
	 * Exact, case-sensitive match against the lookup string adds the cost-coverage note in
	 * createInvoiceLineItem.
	 */
	private static final String CALLS = "Inbound Voice Minutes";
	public static final String LABEL_SMALL = "1.25-.5-DT-4";
	public static final String LABEL_MEDIUM = "1.5-1-DT-4";
	public static final String HANDLING = "Handling Charge";
	public static final String SHIPPING = "Shipping";
	public static final String LABEL_RECEIPT_PAPER_33_ROLLS = "Receipt Paper - 33 Rolls";
	public static final String LABEL_RECEIPT_PAPER_21_ROLLS = "Receipt Paper - 21 Rolls";
	public static final String LABEL_RECEIPT_PAPER_8_ROLLS = "Receipt Paper - 08 Rolls";
	public static final String USPS_LARGE_FLAT_RATE = "USPS Flat Rate Shipping - Large";
	public static final String USPS_MEDIUM_FLAT_RATE = "USPS Flat Rate Shipping - Medium";
	public static final String USPS_PADDED_ENVELOPE_FLAT_RATE = "USPS Flat Rate Shipping - Padded Envelope";

	/**
	 * Negative ids mark shipping, tax and miscellaneous lines; the positive ones name specific
	 * catalog entries.
	 */
	public static final int ID_SHIPPING = -1;
	public static final int ID_TAX = -2;
	public static final int ID_MISCELLANEOUS = -3;
	public static final int ID_PHONE_NUMBER_MONTHLY = 3;
	public static final int ID_ABLE_LABEL_HANDLING = 13;
	public static final int ID_PHONE_NUMBER_SETUP = 14;
	public static final int ID_SMS_INBOUND = 15;
	public static final int ID_SMS_OUTBOUND = 16;
	public static final int ID_MONTHLY_SUPPORT_STATION_POS = 30;
	public static final int ID_MONTHLY_SUPPORT_STATION_BACKOFFICE = 31;
	public static final int ID_MONTHLY_SUPPORT_STATION_CUSTOMER = 32;
	public static final int ID_LATE_FEE = 67;
	public static final int ID_DECLINED_FEE = 119;

	/**
	 * A store with no discount for this item gets 0.0, so the line is charged at full price.
	 */
	public static HBLineItem createInvoiceLineItem(String tableName, Integer marketStoreId, InvoiceItem ii, int quantity, boolean applySalesTaxPA, boolean applySalesTaxPhiladelphia)
	{
		Double discountPercentage = SolvitorBAEMarketplace.getDiscount(marketStoreId, ii.getItemId());
		if(discountPercentage == null) discountPercentage = 0.0;

		return createInvoiceLineItem(tableName, ii, quantity, discountPercentage, applySalesTaxPA, applySalesTaxPhiladelphia);
	}

	/**
	 * Amounts are computed in order: cost, subtotal, discount, pre-tax total, each tax, then
	 * total, each through Utils.round. Example: price 10.00, cost 4.00, quantity 3 and discount
	 * 0.1 give subtotal 30.00, discount 3.00, pre-tax 27.00, PA tax 1.62, Philadelphia tax 0.54,
	 * total 29.16, cost 12.00 and profit 15.00.
	 */
	public static HBLineItem createInvoiceLineItem(String tableName, InvoiceItem ii, int quantity, Double discountPercentage, boolean applySalesTaxPA, boolean applySalesTaxPhiladelphia)
	{
		LOGGER.info("Adding " + ii.getCustomerDescription() + " [ID: " + ii.getId() + "]  [Quantity: " + quantity + "]  [Price Per Item: " + ii.getPricePerItem() + "] ");

		//NOTE: Hardcoded - be careful hardcoding anything else
		String notes = null;
		if(ii.getLookupString().equals(InvoiceItem.CALLS))
			notes = "Unavailable currently so " + SMoKEMetaData.getSystemName() + " is covering cost.";

		double cost = Utils.round(ii.getCostPerItem() * quantity);
		// This overload can be called directly with a null discount, so it repeats the zero
		// default.
		if(discountPercentage == null) discountPercentage = 0.0;

		double subtotal = Utils.round(ii.getPricePerItem() * quantity);
		// The discount is a fraction, not a whole percent: 0.1 means ten percent.
		double discountAmount = Utils.round(discountPercentage * subtotal);
		double totalPreTax = Utils.round(subtotal - discountAmount);

		// PA state sales tax: 6%
		double salesTaxPA = 0;
		// Both taxes are taken from the pre-tax total, so they add up rather than compound.
		if(applySalesTaxPA)
			salesTaxPA = Utils.round(totalPreTax * 0.06);

		// Philadelphia local sales tax: 2%
		double salesTaxPhiladephia = 0;
		if(applySalesTaxPhiladelphia)
			salesTaxPhiladephia += Utils.round(totalPreTax * 0.02);

		double total = Utils.round(salesTaxPA + salesTaxPhiladephia + totalPreTax);
		// Profit compares the discounted pre-tax amount with cost, leaving taxes out.
		double profit = totalPreTax - cost;
		return new HBLineItem(null, tableName, ii.getId(), ii.getCustomerDescription(), ii.getCostPerItem(), cost, quantity, ii.getPricePerItem(), ii.getUsageUnit(), subtotal, discountPercentage, discountAmount, totalPreTax, salesTaxPA, salesTaxPhiladephia, total, profit, notes, ii.getVendorId(), null);
	}

	/**
	 * The basic layout yields the item itself and then the unit price, matching the two columns of
	 * getMetaData; any other index yields an empty row.
	 */
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(pricePerItem);
		}

		return v;
	}

	public String toString()
	{
		return customerDescription;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn t0 = new HBTableColumn("<html><center>Item<br>Description</html>", InvoiceItem.class, null, 2, 300);
		HBTableColumn t1 = new HBTableColumn("<html><center>Unit<br>Price</html>", Double.class, 0, 4, 60);

		// The description column is typed InvoiceItem and marked as an object column, so it holds
		// the row object that getV puts first.
		t0.setAsObjectColumn();
		data.addColumn(t0);
		data.addColumn(t1);

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	/**
	 * Cost, retail price and description are replaced together; lookup string, unit, flags and
	 * vendor keep their constructed values.
	 */
	public void setMiscValues(Double cost, Double retail, String desc)
	{
		this.costPerItem = cost;
		this.pricePerItem = retail;
		this.customerDescription = desc;
	}

	/**
	 * Both sides are upper-cased, so "ship" matches a description of "Shipping"; a substring hit
	 * in either the description or the lookup string counts.
	 */
	public boolean matches(String search)
	{
		search = search.toUpperCase();
		boolean matches = customerDescription.toUpperCase().contains(search) || lookupString.toUpperCase().contains(search);
		LOGGER.info(search + " | customerDescription = " + customerDescription + " | lookupString = " + lookupString + " | matches = " + matches);
		return matches;
	}
}
