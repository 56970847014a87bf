/*
 * Models one sales tax as a database row and as a table row, and works out what it adds to each
 * transaction line. An instance is loaded by createFromResultSet and written back through
 * getQueryBuilder and getPreparedStatement, whose column order and parameter order must match;
 * each save reloads the shared tax list in SMoKEMetaData. getTaxItem prices one line item, reading
 * the results already computed for the taxes it compounds on from a map the caller passes in.
 * calculate builds period report figures from SQL sums over transaction line items and combines
 * them with a net sales figure that must first be set through setTotalNetSales. The static methods
 * show tax rule text and notices that each user sees once.
 */
package com.solvitor.smoke.pos.data.item;

import static com.solvitor.smoke.pos.common.Utils.*;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Component;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Each instance is one salestax row whose id is held by HBObjectDB; toString returns the name, so
 * the object itself can be placed in a table cell.
 */
public class SalesTax extends HBObjectDB implements Serializable {

	private static final long serialVersionUID = -104854828027895369L;

	/**
	 * Both indexes come from the identity hash of the class object at load time, so they can
	 * differ between runs; getV and getMetaData branch on them to pick a column set, and the
	 * name-only index is the basic one plus one.
	 */
	public static final int MDI_BASIC = SalesTax.class.hashCode();
	public static final int MDI_NAME_ONLY = SalesTax.class.hashCode() + 1;
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	public static final int TYPE_PERCENTAGE = 1;
	public static final int TYPE_AMOUNT = 2;
	public static final int APPLY_TO_TYPE_RETAIL = 1;
	public static final int APPLY_TO_TYPE_WHOLESALE = 2;
	
	/**
	 * Indexed directly by the type and applyToType codes, so code 1 reads the second entry and
	 * slot 0 holds "UNKNOWN".
	 */
	public static final String[] TYPE_ARRAY = { "UNKNOWN", "PERCENTAGE", "AMOUNT" };
	public static final String[] APPLY_TO_TYPE_ARRAY = { "UNKNOWN", "RETAIL", "WHOLESALE" };
	
	/**
	 * Placeholder entry labelled for no selection: null id, amount, type and apply-to type,
	 * frequency 2, a start date a hundred years before class load, active, no compounding and
	 * order -1. The constructor still adds the system non-taxable type to its restricted set.
	 */
	public static final SalesTax ALL_PURCHASE_ORDERS_OBJECT = new SalesTax(
			null,
			null,
			null,
			"No Sales Tax Selected",
			null,
			2,
			new LinkedHashSet<Integer>(),
			null,
			true,
			new DateTime().minusYears(100),
			null,
			true,
			null,
			null,
			-1,
			false);
	
	/**
	 * Read as a fraction multiplied into a base for the percentage type (0.06 on 10.00 gives
	 * 0.60), or as a fixed amount per item for the amount type.
	 */
	private Double amount = 0d;
	private Integer type = TYPE_PERCENTAGE;
	private String name = null;
	private String receiptName = null;
	/**
	 * getV shows 2 as Monthly and 1 as Quarterly; any other value leaves the cell empty.
	 */
	private Integer frequency = 0;
	/**
	 * Ids of product types this tax is not applied to: getTaxItem marks lines of these types as
	 * not applicable, and calculate's product type filters leave them out.
	 */
	private LinkedHashSet<Integer> productTypesRestricted = new LinkedHashSet<Integer>();
	private Integer applyToType = APPLY_TO_TYPE_RETAIL;
	private boolean includeInSalesTaxCalculations = true;
	private DateTime startDate = null;
	private DateTime endDate = null;
	private boolean active = true;
	private String notes = null;
	/**
	 * Ids of other sales taxes whose computed line amounts are added to the base before this tax's
	 * rate is applied.
	 */
	private LinkedHashSet<Integer> compoundTaxOn = new LinkedHashSet<Integer>();
	/**
	 * Compounding is only allowed onto taxes whose value here is strictly lower; see
	 * isAvailableForCompounding and validateCompoundingTaxes.
	 */
	private Integer calculationOrder = null;
	private boolean includeInCustomerPricing = false;
	
	/**
	 * The sets passed in are kept as given, not copied, so a caller's restricted set gains the
	 * system non-taxable type; a null set is replaced by an empty one.
	 */
	public SalesTax(Integer id, Double amount, Integer type, String name, String receiptName, Integer frequency, LinkedHashSet<Integer> productTypesRestricted, Integer applyToType, boolean includeInSalesTaxCalculations, DateTime startDate, DateTime endDate, boolean active, String notes, LinkedHashSet<Integer> compoundTaxOn, Integer calculationOrder, boolean includeInCustomerPricing) {
		super(id);
		this.amount = amount;
		this.type = type;
		this.name = name;
		this.receiptName = receiptName;
		this.frequency = frequency;
		this.productTypesRestricted = productTypesRestricted;
		this.applyToType = applyToType;
		this.includeInSalesTaxCalculations = includeInSalesTaxCalculations;
		this.startDate = startDate;
		this.endDate = endDate;
		this.active = active;
		this.notes = notes;
		if(this.productTypesRestricted == null) {
			this.productTypesRestricted =  new LinkedHashSet<Integer>();
		}
		// The system non-taxable product type never gets any tax.
		this.productTypesRestricted.add(Constants.PRODUCT_TYPE_SYSTEM_NON_TAXABLE);
		this.compoundTaxOn = compoundTaxOn;
		if(this.compoundTaxOn == null) {
			this.compoundTaxOn = new LinkedHashSet<Integer>();
		}
		this.calculationOrder = calculationOrder;
		this.includeInCustomerPricing = includeInCustomerPricing;
	}
	
	public boolean isIncludeInCustomerPricing() { return includeInCustomerPricing; }
	public double getTax() { return amount; }
	public String getName() { return name; }
	public String getReceiptName() { return receiptName; }
	public int getFrequency() { return frequency; }
	public DateTime getStartDate() { return startDate; }
	public DateTime getEndDate() { return endDate; }

	public String toString() {
		return name;
	}
	
	/**
	 * Builds one row for the layout chosen by metaDataIndex, and the cell order must match the
	 * columns getMetaData adds for the same index. In the basic layout the amount goes into the
	 * Percentage cell for percentage taxes and into the Amount cell for amount taxes, with the
	 * other cell left null. An index other than the two layouts yields a single text cell.
	 */
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		
		if(metaDataIndex == MDI_BASIC) {
			
			v.addElement(this);
			// type, and applyToType below, must be 0, 1 or 2 here, because each one indexes its
			// text array directly.
			v.addElement(TYPE_ARRAY[type]);
			
			if(type == TYPE_AMOUNT) {
				v.addElement(null);
				v.addElement(amount);
			}
			else if(type == TYPE_PERCENTAGE) {
				v.addElement(amount);
				v.addElement(null);
			}
			else {
				v.addElement(null);
				v.addElement(null);
			}
			v.addElement(APPLY_TO_TYPE_ARRAY[getApplyToType()]);
			
			// The table needs one cell a column: any other frequency leaves the cell empty.
			if(frequency == 2) {
				v.addElement("Monthly");
			}
			else if(frequency == 1) {
				v.addElement("Quarterly");
			}
			else {
				v.addElement(null);
			}
			
			// Taxed count is the number of product types getProductTypes(true) returns minus the
			// size of the restricted set: 12 types with 3 restricted shows 9 and 3.
			int allProductTypes = ProductType.getProductTypes(true).size();
			int NOT_gettingTaxCount = productTypesRestricted.size();
			int gettingTaxCount = allProductTypes - NOT_gettingTaxCount;
			
			v.addElement(gettingTaxCount);
			v.addElement(NOT_gettingTaxCount);
		}
		else if(metaDataIndex == MDI_NAME_ONLY) {
			v.addElement(this);
		}
		else {
			v.addElement("WRONG CONFIG");
		}
		
		return v;
	}
	
	public LinkedHashSet<Integer> getCompoundTaxOn() { return compoundTaxOn; }
	
	public void compoundedTaxOnAdd(SalesTax salesTax) {
		compoundTaxOn.add(salesTax.getId());
	}
	public void compoundedTaxOnRemove(Integer salesTaxId) {
		compoundTaxOn.remove(salesTaxId);
	}
	public void setCompoundTaxOn(LinkedHashSet<Integer> compoundTaxOn) { this.compoundTaxOn = compoundTaxOn; }
	public Integer getCalculationOrder() { return calculationOrder; }
	public void setCalculationOrder(Integer calculationOrder) { this.calculationOrder = calculationOrder; }
	
	public Integer getTaxType() { return type; }
	 
	public LinkedHashSet<Integer> getProductTypesRestricted() { return productTypesRestricted; }
	public Integer getApplyToType() { return applyToType;	}
	public boolean isActive() { return active; }
	
	/**
	 * Returns the column layout for the given index, or null for any other index. The basic layout
	 * allows one selected row and the name-only layout allows several; both put the SalesTax
	 * object in the first column.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>Sales<br>Tax", SalesTax.class, null, 0, 200);
			HBTableColumn t1 = new HBTableColumn("Type", String.class, null, 0, 70);
			HBTableColumn t2 = new HBTableColumn("Percentage", Double.class, 4, 4, 70);
			HBTableColumn t3 = new HBTableColumn("Amount", Double.class, 0, 4, 70);
			HBTableColumn t3a = new HBTableColumn("Apply To", String.class, null, 0, 70);
			HBTableColumn t4 = new HBTableColumn("Frequency", String.class, null, 0, 75);
			
			HBTableColumn t5 = new HBTableColumn("<html><center>Taxed<br>Product Types", Integer.class, null, 0, 100);
			HBTableColumn t6 = new HBTableColumn("<html><center>NOT Taxed<br>Product Types", Integer.class, null, 0, 100);
		
			t0.setAsObjectColumn();
			
			// Added in the order getV fills its cells: tax, type, percentage, amount, apply-to,
			// frequency, taxed count, not-taxed count.
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t3a);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		else if(metaDataIndex == MDI_NAME_ONLY) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>Sales Tax", SalesTax.class, null, 0, 200);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			return data;
		}
	
		
		return null;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// With 0 the insert statement is prepared and the generated key is requested; with 1 the
		// update is prepared. Parameters are bound in the exact column order of getQueryBuilder,
		// so a new column must be added at the same position in both methods.
		PreparedStatement ps = null;
		
		if(updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		else if(updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		
		int i = 1;
		psSetParam(ps, i++, name);
		psSetParam(ps, i++, receiptName);
		psSetParam(ps, i++, frequency);
		psSetParam(ps, i++, type);
		psSetParam(ps, i++, amount);
		psSetParam(ps, i++, applyToType);
		psSetParam(ps, i++, includeInSalesTaxCalculations);
		// Both id sets are stored as comma-separated text, the form createFromResultSet parses
		// back.
		psSetParam(ps, i++, convertCollectionToString(productTypesRestricted, ","));
		psSetParamAsTimestamp(ps, i++, startDate);
		psSetParamAsTimestamp(ps, i++, endDate);
		psSetParam(ps, i++, active);
		psSetParam(ps, i++, notes);
		psSetParam(ps, i++, convertCollectionToString(compoundTaxOn, ","));
		psSetParam(ps, i++, calculationOrder);
		psSetParam(ps, i++, includeInCustomerPricing);
		
		// For an update the id is bound after the fifteen column values, filling the where column
		// set in getQueryBuilder.
		if(updateOrInsert == 1)  {
			ps.setInt(i++, getId());
		}
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Fifteen columns in a fixed order, with id as the where column for updates.
		QueryBuilderNew qb = new QueryBuilderNew("salestax");
		qb.addColumn("name");
		qb.addColumn("receiptName");
		qb.addColumn("frequency");
		qb.addColumn("type");
		qb.addColumn("amount");
		qb.addColumn("applyToType");
		qb.addColumn("includeInSalesTaxCalculations");
		qb.addColumn("productTypesRestricted");
		qb.addColumn("startDate");
		qb.addColumn("endDate");
		qb.addColumn("active");
		qb.addColumn("notes");
		qb.addColumn("compoundTaxOn");
		qb.addColumn("calculationOrder");
		qb.addColumn("includeInCustomerPricing");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The parent class saves the row, then the shared tax list is reloaded so later lookups
		// see the change; the parent's result is returned either way.
		HBResults hbr = super.updateOrInsert(db);
		SMoKEMetaData.reloadTaxes();
		return hbr;
	}

	
	/**
	 * Builds the tax record for one line item under this tax. Exemption is checked before the
	 * product type restriction, so an exempt line of a restricted type reports TAX EXEMPT. When
	 * compounding, calculatedTaxes must already hold an entry under each id in compoundTaxOn.
	 */
	public TransactionLineItemTax getTaxItem(boolean taxExempt, TransactionItem transactionItem, LinkedHashMap<Integer, TransactionLineItemTax> calculatedTaxes) {
		
		if(id == 6) {
			LOGGER.info("Calc Tax - " + id);
		}
		
		int itemSkuQuantity = transactionItem.getItemSkuQuantity();
		int itemsPerSku = transactionItem.getItemSkuItemsPerSku();
		// Tax counts single items, not SKUs: 2 packs of 6 items gives 12.
		int numberOfItems = itemSkuQuantity * itemsPerSku;
		Integer productType = transactionItem.getProductType();
		
		TransactionLineItemTax tlit = new TransactionLineItemTax(null, transactionItem.getId(), id, numberOfItems, productType, 0d, 0d, 0d);
		
		if(taxExempt) {
			tlit.setNotApplicable("TAX EXEMPT");
		}
		else if(productTypesRestricted.contains(productType)) {
			tlit.setNotApplicable("PRODUCT TYPE DOES NOT GET THIS TAX");
		}
		else {
			if(type == SalesTax.TYPE_AMOUNT) {
				// Fixed amount per item: 0.25 on 12 items gives 3.00 before roundUpCurrency.
				double calcTax = amount * numberOfItems;
				tlit.setTaxAmount((double) numberOfItems, null, roundUpCurrency(calcTax));
			}
			else if(type == SalesTax.TYPE_PERCENTAGE) {
				if(applyToType == SalesTax.APPLY_TO_TYPE_RETAIL){
					
					// For retail, the base is the line total plus the compounded taxes: a total of
					// 10.00, compounded 0.50 and amount 0.06 give a base of 10.50 and a tax of
					// 0.63 before roundUpCurrency.
					double taxToCompound = getTaxAmountsToCompound(calculatedTaxes);
					
					double totalRetail = transactionItem.getTotal() + taxToCompound;
					double d = totalRetail * amount;
					double taxForItem = roundUpCurrency(d);
					
					// The line total and the compounded part are recorded apart from the tax
					// itself.
					tlit.setTaxAmount(transactionItem.getTotal(), taxToCompound, taxForItem);
				}
				else if(applyToType == SalesTax.APPLY_TO_TYPE_WHOLESALE) {
					
					// These values stay as the recorded tax when no positive cost is found.
					double taxForItem = 9999.99;
					double totalCost = 9999.99;
					
					Double cost = transactionItem.getCostForTaxCalculation();
					
					// A zero or negative cost shows an error to the user; a null cost shows
					// nothing, and in both cases the tax stays at the preset value.
					if(cost != null && cost <= 0) {
						showMessageError("Could not locate the cost for this item."
								+ "<br><br>Item: " + transactionItem.getBrandName() + " - " + transactionItem.getItemName());
					}
					
					
					double taxToCompound = getTaxAmountsToCompound(calculatedTaxes);
					
					// For wholesale, the base is the cost plus the compounded taxes: cost 4.00,
					// compounded 0.20 and amount 0.10 give 0.42 before roundUpCurrency.
					if(cost != null && cost > 0) {
						totalCost = cost + taxToCompound;
						taxForItem = roundUpCurrency(totalCost * amount);
					}
					
					tlit.setTaxAmount(cost, taxToCompound, taxForItem);
				}
				else {
					// An apply-to type that is neither retail nor wholesale records the same value
					// in all three fields, as an unknown tax type does below.
					tlit.setTaxAmount(9999.99, 9999.99, 9999.99);
				}
			}
			else {
				tlit.setTaxAmount(9999.99, 9999.99, 9999.99);
			}
		}
		
		return tlit;
	}

	
	
	/**
	 * Adds up the tax amounts already computed for each id in compoundTaxOn; an empty set gives 0.
	 * A missing id returns null from the map and makes the call fail, which is why compounding is
	 * limited to taxes with a lower calculation order.
	 */
	private Double getTaxAmountsToCompound(LinkedHashMap<Integer, TransactionLineItemTax> calculatedTaxes) {
		double taxAmountsToCompound = 0d;
		
		// Follows the insertion order of the LinkedHashSet, though the sum does not depend on
		// order.
		for(Integer salesTaxId : compoundTaxOn) {
			TransactionLineItemTax tlit = calculatedTaxes.get(salesTaxId);
			taxAmountsToCompound += tlit.getTaxAmount();
		}
		
		return taxAmountsToCompound;
	}
	
	
	public String getNotes() { return notes; }
	
	public void addProductTypeRestricted(Integer productTypeId) {
		productTypesRestricted.add(productTypeId);
	}
	
	/**
	 * True unless the type is restricted; the system non-taxable type always is, because the
	 * constructor adds it.
	 */
	public boolean appliesToProductType(Integer productTypeId) {
		return !productTypesRestricted.contains(productTypeId);
	}


	/**
	 * Cache for getProductTypes, filled on the first call and never cleared, so later changes to
	 * restricted types or to active product types do not reach this object.
	 */
	private LinkedHashSet<Integer> productTypes = null;
	
	/**
	 * Keys of the map calculate returns; the same text is used as the label in the log output.
	 */
	public static final String V_TOTAL_NET_SALES___TOTAL_FOR_PERIOD = "Total for Period";
	public static final String V_APPLICABLE_NET_SALES___TOTAL_FOR_PRODUCT_TYPES_THAT_GET_THIS_TAX = "APPLICABLE NET SALES -> Total for Product Types that get this Tax";
	public static final String V_APPLICABLE_COMPED_SALES__TOTAL_FOR_PRODUCT_TYPES_THAT_GET_THIS_TAX_COMPED = "PRODUCT TYPES ON COMPED TRANSACTIONS";
	public static final String V_EXEMPT_COUPONS_AND_DISCOUNTS___TOTAL_FOR_COUPONS_AND_LINE_ITEM_CUSTOMER_DISCOUNTS_THAT_DO_NOT_GET_THIS_TAX = "Total for Coupons and Line Item Customer Discounts that don't get this Tax";
	public static final String V_EXEMPT_NET_SALES__BUT_EXCLUDING_COUPONS_AND_DISCOUNTS___TOTAL_FOR_PRODUCT_TYPES_THAT_DO_NOT_GET_THIS_TAX = "Total for Product Types that don't get this Tax";
	public static final String V_NET_TAXABLE_SALES_CALCULATED___TOTAL_TAXED = "TAXABLE PRODUCT TYPES";
	public static final String V_APPLICABLE_TAX_EXEMPT_SALES___TOTAL_NOT_TAXED = "PRODUCT TYPES ON TAX EXEMPT TRANSACTIONS";
	
	public LinkedHashSet<Integer> getProductTypes() {
		if(productTypes == null) {
			productTypes = new LinkedHashSet<Integer>();
			for(ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
				if(!productTypesRestricted.contains(pt.getId())) {
					productTypes.add(pt.getId());
				}
			}
		}
		return productTypes;
	}
	
	/**
	 * Net sales for the period, 0 until setTotalNetSales is called; calculate puts it in place of
	 * its own queried period total.
	 */
	Double totalNetSales = 0d;
	
	/**
	 * A null value is ignored and the previous value is kept.
	 */
	public void setTotalNetSales(Double totalNetSalesParam) {
		if(totalNetSalesParam != null) {
			totalNetSales = totalNetSalesParam;
			LOGGER.info("TOTAL NET SALES -> " + totalNetSales);
		}
	}
	
	/**
	 * Returns an empty map for any index other than the two TaxNumbers indexes checked below. For
	 * those two, it sums transactionLineItem totals over sets of transaction ids and derives
	 * applicable and net taxable sales from the results. setTotalNetSales must be called first,
	 * because that value replaces the queried period total.
	 */
	public LinkedHashMap<String, Double> calculate(int index, DatabaseAccessLocal db, DateTime start, DateTime end) {
		LinkedHashMap<String, Double> v = new LinkedHashMap<String,Double>();
		
		// Ids of active product types that get this tax; the two filters below select either these
		// types or all the others.
		HashSet<Integer> productTypeIds = getProductTypes();
		String ptIds = convertCollectionToString(productTypeIds, false, ",");
		
		// Every transaction whose date falls in the range from start to end, both ends included.
		HashSet<Integer> transAllForDateRange = db.getIds("select id from transaction where date >= ? and date <= ?", start, end);
		
		String productTypeFilter = " productTypeId in (" + ptIds + ") and ";
		String productTypeFilterThoseThatDontGetThisTax = " productTypeId NOT in (" + ptIds + ") and ";
		
		// Each filter fragment ends in "and" so getNumber can place it before its pId clause;
		// passing an empty string drops the filter.
		String itemIdFilterWithoutCouponsAndDiscounts = " (itemId != -99 and itemId != -107) and ";
		String itemIdFilterWithCouponsAndDiscounts = " (itemId = -99 or itemId = -107) and ";
		
		// This value is passed as makeNegative, so the coupon and discount sum has its sign
		// flipped just like the exempt product sum.
		boolean couponMakePositive = true;
		
		// GET ALL THE POSSIBLE COLUMNS
		if(index == TaxNumbers.MDI_DOUG || index == TaxNumbers.MDI_DOUG_SIMPLE) {
			
			LOGGER.info(getName());
			LOGGER.info(getProductTypes());
		
			// Fully comped transactions are collected before any sums; the same call also logs the
			// comp totals.
			HashSet<Integer> transFullyComped = getFullyCompedTransaction(db, start, end);
			
			// TOTAL NET SALES
			v = getNumber(db, v, V_TOTAL_NET_SALES___TOTAL_FOR_PERIOD, transAllForDateRange, "", "", false);
			// PRODUCT TYPES THAT DO NOT GET THIS TAX
			v = getNumber(db, v, V_EXEMPT_NET_SALES__BUT_EXCLUDING_COUPONS_AND_DISCOUNTS___TOTAL_FOR_PRODUCT_TYPES_THAT_DO_NOT_GET_THIS_TAX, 
					transAllForDateRange, itemIdFilterWithoutCouponsAndDiscounts, productTypeFilterThoseThatDontGetThisTax, true);
			// EXEMPT COUPONS AND DISCOUNTS
			v = getNumber(db, v, V_EXEMPT_COUPONS_AND_DISCOUNTS___TOTAL_FOR_COUPONS_AND_LINE_ITEM_CUSTOMER_DISCOUNTS_THAT_DO_NOT_GET_THIS_TAX, 
					transAllForDateRange, itemIdFilterWithCouponsAndDiscounts, "", couponMakePositive);
			
			// Done in this order because totalNetSales is reused below
			
			// TOTAL NET SALES - V_TOTAL_NET_SALES___TOTAL_FOR_PERIOD
			v.put(V_TOTAL_NET_SALES___TOTAL_FOR_PERIOD, totalNetSales);
			
			// V_EXEMPT_NET_SALES_TOTAL_FOR_PRODUCT_TYPES_THAT_DO_NOT_GET_THIS_TAX -> (negative pull back positive)
			double exemptNetSales = v.get(V_EXEMPT_NET_SALES__BUT_EXCLUDING_COUPONS_AND_DISCOUNTS___TOTAL_FOR_PRODUCT_TYPES_THAT_DO_NOT_GET_THIS_TAX);
			// V_EXEMPT_COUPONS_AND_DISCOUNTS_TOTAL_FOR_COUPONS_AND_LINE_ITEM_CUSTOMER_DISCOUNTS_THAT_DO_NOT_GET_THIS_TAX -> (negative pull back positive)
			double couponsAndDiscounts = v.get(V_EXEMPT_COUPONS_AND_DISCOUNTS___TOTAL_FOR_COUPONS_AND_LINE_ITEM_CUSTOMER_DISCOUNTS_THAT_DO_NOT_GET_THIS_TAX);
			// V_TOTAL_NET_SALES_TOTAL_FOR_PERIOD pull back to net taxable and exempt coupons and discounts
			double applicableNetSales = round(totalNetSales + exemptNetSales + couponsAndDiscounts);
			// With totalNetSales 1000, an exempt product sum of 200 (stored as -200) and a coupon
			// sum of -30 (stored as 30), applicableNetSales is 830. The query here only fixes the
			// key's position in the map, since the next line replaces its value.
			v = getNumber(db, v, V_APPLICABLE_NET_SALES___TOTAL_FOR_PRODUCT_TYPES_THAT_GET_THIS_TAX, transAllForDateRange, "", productTypeFilter, false);
			v.put(V_APPLICABLE_NET_SALES___TOTAL_FOR_PRODUCT_TYPES_THAT_GET_THIS_TAX, applicableNetSales);
			
			// Filter out the fully comped transactions from the taxed and tax exempt data
			HashSet<Integer> transTax2 = db.getIds("select id from transaction where taxExemptId is null and date >= ? and date <= ?", start, end);
			HashSet<Integer> transTaxExempt2 = db.getIds("select id from transaction where taxExemptId is NOT null and date >= ? and date <= ?", start, end);
			
			for(Integer i : transFullyComped) {
				transTax2.remove(i);
				transTaxExempt2.remove(i);
			}

			// PRODUCT TYPES ON COMPED TRANSACTIONS
			v = getNumber(db, v, V_APPLICABLE_COMPED_SALES__TOTAL_FOR_PRODUCT_TYPES_THAT_GET_THIS_TAX_COMPED, transFullyComped, "", productTypeFilter, true);
			// The negated sum for taxed product types on fully comped transactions.
			double comped = v.get(V_APPLICABLE_COMPED_SALES__TOTAL_FOR_PRODUCT_TYPES_THAT_GET_THIS_TAX_COMPED);
			
			
			// PRODUCT TYPES ON TAX EXEMPT TRANSACTIONS
			v = getNumber(db, v, V_APPLICABLE_TAX_EXEMPT_SALES___TOTAL_NOT_TAXED, transTaxExempt2, "", productTypeFilter, true);
			// The negated sum for taxed product types on tax exempt transactions that are not
			// fully comped.
			double applicableTaxExempt = v.get(V_APPLICABLE_TAX_EXEMPT_SALES___TOTAL_NOT_TAXED);
			
			// NET TAXABLE SALES CALCULATED - V_NET_TAXABLE_SALES_CALCULATED___TOTAL_TAXED
			double netTaxableSales = applicableNetSales + comped + applicableTaxExempt;
			v.put(V_NET_TAXABLE_SALES_CALCULATED___TOTAL_TAXED, netTaxableSales);
		}
		
		// Each figure is logged twice: once padded for reading and once as a comma-separated key
		// and value.
		for(Map.Entry<String, Double> e : v.entrySet()) {
			LOGGER.info(padLeft(14, e.getValue() + " -> ") + e.getKey());
		}
		
		for(Map.Entry<String, Double> e : v.entrySet()) {
			LOGGER.info(e.getKey() + "," + e.getValue());
		}
		
		
		return v;
	}

	/**
	 * Shorthand that always sums totals rather than counting rows.
	 */
	private LinkedHashMap<String, Double> getNumber(DatabaseAccessLocal db, LinkedHashMap<String, Double> values, String type, HashSet<Integer> transactionIds, String itemIdFilter, String productTypeFilter, boolean makeNegative) {
		return getNumber(db, values, type, transactionIds, itemIdFilter, productTypeFilter, makeNegative, true);
	}
	
	/**
	 * Runs one query over transactionLineItem rows whose pId is in transactionIds, either summing
	 * total or counting rows, stores the result under the given key and returns the same map. A
	 * null result, which SQL gives for a sum over no rows, becomes 0 before any sign flip.
	 */
	private LinkedHashMap<String, Double> getNumber(DatabaseAccessLocal db, LinkedHashMap<String, Double> values, String type, HashSet<Integer> transactionIds, String itemIdFilter, String productTypeFilter, boolean makeNegative, boolean totalValueOfTransactions) {
		
		String col = "count(*)";
		if(totalValueOfTransactions) col = "sum(total)";
		
		// With the product type filter and ids 5 and 7, the condition reads "productTypeId in
		// (...) and  pId in (5,7)"; with both filters empty, only the pId clause remains.
		String query = "select " + col + "  as t from transactionLineItem where " + itemIdFilter + productTypeFilter + " pId in (" + convertCollectionToString(transactionIds, false, ",") + ")";
		Double value = db.getDoubleResult(query, null);
		
		
		
		if(value == null) {
			value = 0d;
		}
		
		if(makeNegative) {
			value = (value * -1d); 
		}
		
		
		LOGGER.info("============================================");
		
		if(type.equals(V_APPLICABLE_COMPED_SALES__TOTAL_FOR_PRODUCT_TYPES_THAT_GET_THIS_TAX_COMPED)) {
			LOGGER.info(type);
		}
		
		LOGGER.info(type);
		LOGGER.info(query);
		LOGGER.info(value);
		LOGGER.info("============================================");
		values.put(type, value);
		return values;
	}

	/**
	 * Collects the transactions in the range that have a row in paymentcomp or paymentcompstore
	 * linked through transactionpayment, and returns those for which allComped holds. Comped
	 * amounts are totalled separately for the full and partial cases, and those totals are only
	 * logged.
	 */
	private HashSet<Integer> getFullyCompedTransaction(DatabaseAccessLocal db, DateTime start, DateTime end) {
		HashSet<Integer> idsFullyComped = new HashSet<Integer>();
		
		HashSet<Integer> ids = new HashSet<Integer>();
		
		String q1 = "select transactionid from paymentcomp, transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where dateTime >= ? and dateTime <= ?)";
		// Results go into one HashSet, so a transaction found by both queries is checked once.
		ids.addAll(db.getIds(q1, start, end));
		
		String q2 = "select transactionid from paymentcompstore,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where dateTime >= ? and dateTime <= ?)";
		ids.addAll(db.getIds(q2, start, end));
		
		double totalPartialComps = 0d;
		double totalFullComps = 0d;
		
		for(Integer id : ids) {
			if(allComped(db, id)) {
				idsFullyComped.add(id);
				totalFullComps += getCompedPortion(db, id);
			} else {
				totalPartialComps += getCompedPortion(db, id);
			}
		}
		
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("PARTIAL COMP TOTAL = " + totalPartialComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		LOGGER.info("FULL COMP TOTAL = " + totalFullComps);
		
		return idsFullyComped;
	}

	/**
	 * Sums the payments with method 99 or 100 for one transaction; with none, the result is 0.
	 */
	private double getCompedPortion(DatabaseAccessLocal db, int id) {
		Double compedTotalForTransaction = db.getDoubleResult("select sum(amount) from transactionPayment where (paymentMethod = 99 or paymentMethod = 100) and transactionId = ?", id);
		if(compedTotalForTransaction == null) {
			compedTotalForTransaction = 0d;
		}
		return compedTotalForTransaction;
	}

	/**
	 * True when no payment method on the transaction is below 98, so a transaction with no
	 * payments at all also counts as fully comped.
	 */
	private boolean allComped(DatabaseAccessLocal db, int id) {
		boolean allPaymentsAreComps = true;
		HashSet<Integer> paymentTypes = db.getIds("select paymentMethod from transactionPayment where transactionId = " + id);
		for(Integer paymentType : paymentTypes) {
			if(paymentType < 98) {
				allPaymentsAreComps = false;
			}
		}
		return allPaymentsAreComps;
	}

	public boolean isIncludeInSalesTaxCalculations() {
		return includeInSalesTaxCalculations;
	}

	
	/**
	 * Reads one salestax row into a SalesTax. If any column read throws SQLException, it shows an
	 * error, sends a support emergency message that includes the store name, and returns null, so
	 * callers must handle a null result.
	 */
	public static SalesTax createFromResultSet(ResultSet rs) throws SQLException {
		SalesTax st = null;
		try {
			
			int id = rs.getInt("id");
			String name = resultSetGetString(rs, "name");
			String receiptName = resultSetGetString(rs, "receiptName");
			Integer frequency = resultSetGetInteger(rs, "frequency");
			Integer taxType = resultSetGetInteger(rs, "type");
			Double tax = resultSetGetDouble(rs, "amount");
			Integer applyToType = resultSetGetInteger(rs, "applyToType");
			Boolean includeInSalesTaxCalculations = resultSetGetBoolean(rs, "includeInSalesTaxCalculations");
			DateTime startDate = resultSetGetDateTimeFromTimestamp(rs, "startDate");
			DateTime endDate = resultSetGetDateTimeFromTimestamp(rs, "endDate");
			Boolean active = resultSetGetBoolean(rs, "active");
			String notes = resultSetGetString(rs, "notes") ;
			
			String productTypesRestrictedString = resultSetGetString(rs, "productTypesRestricted");
			// The stored comma-separated ids are parsed and copied into a new set; the constructor
			// then adds the system non-taxable type.
			LinkedHashSet<Integer> ptIds = convertStringListToLinkedHashSet(productTypesRestrictedString, ",", "Could not parse Sales Tax Product Types Restricted.");
			LinkedHashSet<Integer> productTypesRestricted = new LinkedHashSet<Integer>();
			for(Integer ptId : ptIds) {
				productTypesRestricted.add(ptId);
			}
			
			String compoundTaxOnString = resultSetGetString(rs, "compoundTaxOn");
			LinkedHashSet<Integer> salesTaxIds = convertStringListToLinkedHashSet(compoundTaxOnString, ",", "Could not parse Compounding Sales Tax Ids.");
			LinkedHashSet<Integer> compoundTaxOn = new LinkedHashSet<Integer>();
			for(Integer stId : salesTaxIds) {
				compoundTaxOn.add(stId);
			}
			
			Integer calculationOrder = resultSetGetInteger(rs, "calculationOrder");
			// A null includeInCustomerPricing reads as false.
			boolean includeInCustomerPricing = resultSetGetBooleanFalseIfNull(rs, "includeInCustomerPricing");
			
			st = new SalesTax(id, 
										tax, 
										taxType, 
										name, 
										receiptName, 
										frequency, 
										productTypesRestricted, 
										applyToType, 
										includeInSalesTaxCalculations, 
										startDate,
										endDate, 
										active, 
										notes,
										compoundTaxOn,
										calculationOrder, 
										includeInCustomerPricing);
		}
		catch(SQLException ex) {
			
			showMessageError("ISSUE LOADING SALES TAXES!<BR><BR>CONTACT SUPPORT IMMEDIATELY!");
			String subject = "FAILED TO LOAD A SALES TAX!!!!";
			String m = SmokeUtils.getStore().getName() + "\nFAILED TO LOAD A SALES TAX!!!";
			SmokeUtils.supportEmergency(subject, m);
		}
		return st;
	}
	
	/**
	 * True only when both taxes have an order, this one's is strictly higher and st is not already
	 * compounded: at order 3, against an st at 2 not yet added the result is true, and against an
	 * st at 3 it is false.
	 */
	public boolean isAvailableForCompounding(SalesTax st) {
		boolean available = false;
		
		if(st.calculationOrder != null && calculationOrder != null && calculationOrder > st.calculationOrder) {
			available = !compoundTaxOn.contains(st.getId());
		}
		
		return available;
	}
	
	/**
	 * Drops compounded taxes that have no order or do not come earlier than this tax in the order, saving
	 * if anything was removed. Returns the accumulated message or null.
	 */
	public String validateCompoundingTaxes() {
		
		String error = null;
		
		ArrayList<Integer> idsToRemove = new ArrayList<Integer>();
		
		if(compoundTaxOn != null && compoundTaxOn.size() > 0) {
			
			if(getCalculationOrder() == null) {
				// With no order of its own, only this message is returned: compoundTaxOn is left
				// as it is and nothing is saved.
				return name + " - ALL Compounding taxes removed! Please setup again.";
			}
			
			for(Integer i : compoundTaxOn) {
				// Each compounded id is looked up in the shared tax map to read its current order
				// and name.
				SalesTax st = SMoKEMetaData.getSalesTaxMap().get(i);
				
				if(getCalculationOrder() == null) {
					error += st.getName() + " removed from compounding. It now appears before " + name + " in the calculation order.";
					idsToRemove.add(st.getId());
					continue;
				}
				
				// A compounded tax with no order is dropped.
				if(st.getCalculationOrder() == null) {
					if(error == null) {
						error = "";
					}
					error += st.getName() + " removed from compounding. It now appears before " + name + " in the calculation order.";
					idsToRemove.add(st.getId());
					continue;
				}
				
				// Only strictly lower orders are kept; equal or higher orders are removed.
				if(st.getCalculationOrder() >= getCalculationOrder()) {
					if(error == null) {
						error = "";
					}
					error += st.getName() + " removed from compounding. It no longer appears before " + name + " in the calculation order.";
					idsToRemove.add(st.getId());
				}
			}
			
			// Removal waits until the loop has ended, because removing from compoundTaxOn while
			// iterating over it would throw ConcurrentModificationException.
			for(Integer id : idsToRemove) {
				compoundTaxOn.remove(id);
			}

			if(idsToRemove.size() > 0) {
				// The tax is saved only when something was dropped, and the save also reloads the
				// shared tax list.
				updateOrInsert(SmokeUtils.getDB());
			}
		}
		
		return error;
	}

	/**
	 * Shows the fixed tax rule text in a DialogTextInput placed relative to the active window.
	 */
	public static void viewTaxRules(HBUser user) {
		String s = ""
				+ "- Tax is calculated at the transaction line item "
				+ "and rounded up at the transaction line item. "
				+ "Once rounded, each line is added up to calculate the total.\r\n"
				+ "\r\n"
				+ "- All tax amounts are rounded up if they are over a 100th of a penny. "
				+ "For example, if the tax amount is a total of $2.0301, that gets rounded up to the next "
				+ "penny, so it would be $2.04.\r\n"
				+ "\r\n"
				+ "- A transaction with a partial comp does not get a tax exemption, not "
				+ "even for the portion of the partial comp.\r\n"
				+ "\r\n"
				+ "- Transactions that are FULLY comped are exempt from tax.\r\n"
				+ "\r\n"
				+ "- When a 'Customer Discount' is added it's own line, it is removed "
				+ "from the Gross Sales for that transaction, which means there is no "
				+ "payment. Given that, they are not in these calculations since we start our "
				+ "calculations with the total payments received. Coupons are handled the exact "
				+ "same way.\r\n" +"" 
				+ "\r\n" 
				+ "- Gift Card Sales and Virtual Gift Card Sales do not count towards Gross Sales. "
				+ "If you want to include them, there is a button available to get a total and add them in. "
				+ "The use of the Gift Card and Virtual Gift Card will count towards Gross Sales.";
		
		DialogTextInput d = new DialogTextInput(user, "TAX RULES", "TAX RULES", s, false, false, false, null);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}
	
	public static String getExplanationActualCollectedTaxVersusCalculatedTax() {
		// Returns text with HTML line breaks that compares per-line calculated tax with the tax
		// worked out over the whole period, with the system name inserted.
		return "When calculating Sales Tax, " + SMoKEMetaData.getSystemName() + " calculates the amount of tax for each "
				+ "transaction line item instead of doing it on the overall transaction. This allows a very fine-tuned "
				+ "amount of calculation on the tax. Given that different items have Sales Tax and others might not, this "
				+ "also prevents any rounding issues that could happen. In addition, if the tax calculated is 3.1 cents, "
				+ "we will always round up to the next penny, so 4 cents. This happens rarely, but ultimately it happens. "
				+ "Every POS system has a method of handling this, and we decided to implement the most granular solution, but "
				+ "then also provide you with both numbers so that you can make your own decision of which number you would "
				+ "like to use."
				+ "<br><br>"
				+ "After all the transactions are done, we can go back and look at the sales from a very high level and "
				+ "calculate the overall tax at that time. The first step is to figure out the 'True Net Taxable' Sales. "
				+ "This is a calculation of all the items you sold that would receive this tax. Taking that number, we can "
				+ "apply the tax amount to the overall total. This removes all the rounding that occurs at the time of the "
				+ "transaction. The result is the 'True Tax Amount'."
				+ "<br><br>"
				+ "That said, we did collect a different amount. This number is shown in the 'Actual Collected Tax Amount' "
				+ "column. Then working backwards, we can figure out what the number is that you would need to report to "
				+ "your tax agency for them to come up with the same number that we calculated. That is the 'Net Taxable to "
				+ "Report for Collected Tax'."
				+ "<br><br>"
				+ "Finally, the difference between the 'True Net Taxable Sales' and "
				+ "'Net Taxable to Report for Collected Tax' is shown in the last column, 'Over/Under Collected Amount'. "
				+ "Some states require you to report this as well."
				+ "<br><br>"
				+ "You can pick how you want to pay taxes for your store. It is suggested to show your accountant your tax "
				+ "calculations as well as this explanation to get advice on which to choose. Whichever you choose to use, "
				+ "can be selected in the 'Net Taxable Sales Reporting' panel. This will highlight the columns in GREEN, "
				+ "and then also only show those numbers when using the 'Simple View'. The 'Simple View' is the window "
				+ "your employees will see when they check the Sales Tax screen. Only the owners receive all this data.";
	}

	//===============================================================
	// Notification on viewing the tax screen
	// Each notification is shown once per user
	//===============================================================
	public static void checkTaxRulesNotifications(Component c, HBUser user) {
		
		// A null parent falls back to the active window, so the warnings still have an owner.
		if(c == null) {
			c = SmokeUtils.getActiveWindow();
		}
		
		// Each notice is shown at most once per user, in the order given here; a property named
		// from the prefix plus the user id records that it was shown.
		String message0 = "Welcome to your new simplified tax screen!"
				+ "<br><br>"
				+ "We have adjusted this to make it cleaner to view what tax you collected and why you collected it."
				+ "<br><br>"
				+ "There are buttons going down the side to help you break out the different types of transactions."
				+ "<br><br>"
				+ "In addition, you can sort the columns by clicking on the teal headers."
				+ "<br><br>"
				+ "You can also highlight rows in the large table and receive a total in the bottom table for the rows you highlighted.";
		
		String prop0 = "PROPERTY_TAX_RULES_NOTIFICATION_NEW_TAX_SCREEN_";
		checkTaxRulesNotifications(c, user, prop0, message0);
		
		String message1 = "Update to Tax Rules"
				+ "<br><br>"
				+ "- Gift Card Sales and Virtual Gift Card Sales do not count towards Gross Sales."
				+ "<br>"
				+ "&nbsp;&nbsp;If you want to include them, there is a button available to get a total and add them in."
				+ "<br>"
				+ "&nbsp;&nbsp;The use of the Gift Card and Virtual Gift Card will count towards Gross Sales."
				+ "<br><br>"
				+ "To view all Tax Rules go to 'VIEW TAX RULES' in the top right hand corner.";
		
		String prop1 = "PROPERTY_TAX_RULES_NOTIFICATION_VGC_AND_GC_NOT_PART_OF_GROSS_SALES_";
		checkTaxRulesNotifications(c, user, prop1, message1);
		
	}
	
	private static void checkTaxRulesNotifications(Component c, HBUser user, String propertyName, String message) {
		// The key is the prefix followed by the user id, such as the prefix followed by 42. When
		// no date is stored under that key, the warning is shown and the current time is stored,
		// so the notice does not appear again.
		String propTaxRulesNotification = propertyName + user.getId();
		
		DateTime dateUserNotified = SMoKEProperties.getDateTimeValueNullIfMissing(propTaxRulesNotification);
		
		if(dateUserNotified == null) {
			showMessageWarning(c, message);
			
			dateUserNotified = DateTime.now();
			// The note turns the prefix into readable text:
			// PROPERTY_TAX_RULES_NOTIFICATION_NEW_TAX_SCREEN_ becomes "TAX RULES NOTIFICATION -
			// NEW TAX SCREEN ", followed by " -> ", the user name and the formatted time.
			String note = propertyName.replace("PROPERTY_", "").replace("_", " ").replace("TAX RULES NOTIFICATION", "TAX RULES NOTIFICATION -") + " -> " + user.getName() + " - Notified on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dateUserNotified.getMillis());
			SMoKEProperties.setValue(propTaxRulesNotification, dateUserNotified, note);
		}
	}
	
}
