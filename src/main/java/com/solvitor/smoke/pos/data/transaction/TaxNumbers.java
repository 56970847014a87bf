/*
 * Builds the rows of a sales-tax report for one reporting interval, with one object per tax id
 * plus a total row whose id is TOTAL. getMetaData defines the table columns for three layouts, and
 * getV fills a row vector whose element order must match those columns. For percentage taxes, the
 * detailed figures come lazily from SalesTax.calculate, which runs against the local database for
 * the stored start and end. They are cached in package-private fields, and getV reads those fields
 * only after that calculation has run. Before rows are built, callers may preset total net sales,
 * the totals, or an expected tax amount through setters.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * The id passed to super is the sales-tax id, or TOTAL for the summary row, and the code compares
 * it through the inherited id field.
 */
public class TaxNumbers extends HBObject {
	
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	//meta_data_indexes
	
	public static final int MDI_BASIC = TaxNumbers.class.hashCode();
	/**
	 * Each layout key is derived from the class hash code plus a fixed offset, so the three keys
	 * differ from one another.
	 */
	public static final int MDI_DOUG = TaxNumbers.class.hashCode() + 1;
	public static final int MDI_DOUG_SIMPLE = TaxNumbers.class.hashCode() + 2;
	
	/**
	 * This sentinel id marks the summary row. No SalesTax is looked up for it, and its cells are
	 * drawn green.
	 */
	public static final Integer TOTAL = -1;
	
	private DateTime start		= null;
	private DateTime end		= null;
	private Double totalTaxCollected = null;
	private Double totalTaxPercentage = null;
	private Double totalTaxAmount = null;
	
	/**
	 * Only the interval bounds and the collected amount are taken from the arguments. All derived
	 * figures stay null until getNetTaxableSalesCalculated or a setter fills them.
	 */
	public TaxNumbers(IntervalForPeriod ifp, Integer taxId, Double taxAmount) {
		super(taxId);
		start = ifp.getStart();
		end = ifp.getEnd();
		this.totalTaxCollected = taxAmount;
	}

	/**
	 * Returns null for any index other than the three layout keys. Columns: basic has 4,
	 * MDI_DOUG_SIMPLE has 6 (4 plus net taxable and tax amount), and MDI_DOUG has 15 (4 plus 8
	 * calculated, 2 actual and 1 over/under). getV must emit exactly that many elements in the
	 * same order.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, int metaDataIndex){
		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_DOUG || metaDataIndex == MDI_DOUG_SIMPLE) {
		} else {
			return null;
		}
		HBTableMetaData ret_val = new HBTableMetaData(user, callback, metaDataIndex);
		// The first column holds the TaxNumbers object itself, which matches getV placing this as
		// element 0. The HTML headers break the Swing column titles over several lines.
		HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Sales<br>Tax<br>&nbsp;", TaxNumbers.class, null, Integer.valueOf(2),  Integer.valueOf(220));
		HBTableColumn t1 = new HBTableColumn("Type", 							String.class, 			   null, Integer.valueOf(0), Integer.valueOf(70));
		HBTableColumn t2 = new HBTableColumn("<html><center>Percentage<br>Amount", 			Double.class, Integer.valueOf(4), Integer.valueOf(4), Integer.valueOf(70));
		HBTableColumn t3 = new HBTableColumn("<html><center>Dollar<br>Amount", 			Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
		

		t0.setAsObjectColumn();
		ret_val.addColumn(t0);
		ret_val.addColumn(t1);
		ret_val.addColumn(t2);
		ret_val.addColumn(t3);
		
		if (metaDataIndex == MDI_DOUG) {
			HBTableColumn t5 = new HBTableColumn("<html><center>Total<br>Transactions<br>Without<br>Tax",  				HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			HBTableColumn t6 = new HBTableColumn("<html><center>Exempt<br>Sales",       			HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			HBTableColumn t7 = new HBTableColumn("<html><center>Coupons<br>&<br>Customer<br>Discounts", 	HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			HBTableColumn t8 = new HBTableColumn("<html><center>Net<br>Sales",  				HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			HBTableColumn t9 = new HBTableColumn("<html><center>Comped<br>Sales",  				HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			HBTableColumn t10 = new HBTableColumn("<html><center>Tax<br>Exempt<br>Sales",  				HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
	
			HBTableColumn t11 = new HBTableColumn("<html><center>Calculated<br>Net<br>Sales<br>Taxable", HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			HBTableColumn t12 = new HBTableColumn("<html><center>Calculated<br>Tax<br>Amount", HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));

			ret_val.addColumn(t5);
			ret_val.addColumn(t6);
			ret_val.addColumn(t7);
			ret_val.addColumn(t8);
			ret_val.addColumn(t9);
			ret_val.addColumn(t10);
			// These columns take their cell background from the HBDouble in the cell, which is how
			// getV's green and white choices become visible.
			t11.setBackgroundColorForColumnFromObject();
			ret_val.addColumn(t11);
			t12.setBackgroundColorForColumnFromObject();
			ret_val.addColumn(t12);
		}

		if (metaDataIndex == MDI_DOUG) {
			HBTableColumn t13 = new HBTableColumn("<html><center>Net Sales Taxable<br>to Report<br>for Collected<br>Tax", HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			t13.setBackgroundColorForColumnFromObject();
			ret_val.addColumn(t13);
			
			HBTableColumn t14 = new HBTableColumn("<html><center>Collected<br>Tax", HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			t14.setBackgroundColorForColumnFromObject();
			ret_val.addColumn(t14);
		}
		
		if (metaDataIndex == MDI_DOUG) {
			HBTableColumn t15 = new HBTableColumn("<html><center>Over/Under<br>Collected<br>Amount", HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			ret_val.addColumn(t15);
		}
		if (metaDataIndex == MDI_DOUG_SIMPLE) {
			HBTableColumn t13 = new HBTableColumn("<html><center>Net Taxable<br>Sales", HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			ret_val.addColumn(t13);
			
			HBTableColumn t14 = new HBTableColumn("<html><center>Tax<br>Amount", HBDouble.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
			ret_val.addColumn(t14);
		}
		// Single selection allows only one tax row to be picked at a time.
		ret_val.setFontSize(12);
		ret_val.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return ret_val;
	}
	
	
	/**
	 * The lookup is lazy. If the id is not in the sales-tax map, the field stays null and the
	 * lookup repeats on each call.
	 */
	private SalesTax salesTax = null;
	public SalesTax getSalesTax() {
		if (this.salesTax == null) {
			this.salesTax = SMoKEMetaData.getSalesTaxMap().get(id);
		}
		return salesTax;
	}
	/**
	 * Falls back to the total label for the TOTAL id, and to "UNKNOWN" for an id with no matching
	 * sales tax.
	 */
	public String toString() {
		SalesTax st = this.getSalesTax();
		if (st != null) {
			return st.getName();
		}
		if (id.equals(TOTAL)) {
			return "Total Tax Collected";
		}
		return "UNKNOWN";
	}
	public boolean makeBackgroundGreen() {
		if (id.equals(TOTAL)) { return true; }
		return false;
	}
	/**
	 * Builds elements in column order: the object, the type, the percentage, and the dollar
	 * amount, then 11 more for MDI_DOUG or 2 more for MDI_DOUG_SIMPLE. The property is read on
	 * every call, and a missing property counts as true.
	 */
	public Vector <Object> getV(int metaDataIndex){
		boolean useActualForNetTaxable = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS");
		
		Vector <Object> v = new Vector <Object>();
		v.addElement(this); 
		
		SalesTax st = this.getSalesTax();


		if (st != null) {
			// Type 1 is treated as a percentage tax and type 2 as a fixed amount, so the rate
			// lands in the matching column and the other column gets null.
			v.addElement(SalesTax.TYPE_ARRAY[st.getTaxType().intValue()]);
			if (st.getTaxType().intValue() == 2) {
				v.addElement(null);
				v.addElement((Double)st.getTax());
			} else if (st.getTaxType().intValue() == 1) {
				v.addElement((Double)st.getTax());
				v.addElement(null);
			} else {
				v.addElement(null);//unknown type
				v.addElement(null);
			}
		} else {
			// Rows without a SalesTax, such as TOTAL, show the sums stored by setTotals instead of
			// a single rate.
			v.addElement(null);//unknown type
			v.addElement(this.totalTaxPercentage);
			v.addElement(this.totalTaxAmount);
		}

		// The placeholder is only read by the two layout branches below, and both replace it
		// first.
		Double netTaxableSales = 999999.69; //test number
		if (metaDataIndex == MDI_DOUG || metaDataIndex == MDI_DOUG_SIMPLE) {
			// This call must come before the MDI_DOUG block, because it is what fills
			// totalNetSales, exemptNetSales and the other fields read there.
			netTaxableSales = this.getNetTaxableSalesCalculated(metaDataIndex);
		}
		
		if (metaDataIndex == MDI_DOUG) {
			if (st != null ) {
				if (st.getTaxType().intValue() == 1) {
					v.addElement(new HBDouble(totalNetSales));
					v.addElement(new HBDouble(exemptNetSales));
					v.addElement(new HBDouble(couponsAndDiscounts));
					v.addElement(new HBDouble(applicableNetSales));
					v.addElement(new HBDouble(applicableCompedSales));
					v.addElement(new HBDouble(applicableTaxExemptSales));

					HBDouble hbdTrueNetTaxableSales = new HBDouble(netTaxableSales);
					// Calculated columns are green when the calculated figures are the ones
					// reported, which means the property is false, or on the TOTAL row. The actual
					// columns further down use the opposite colour.
					if (this.id.equals(TaxNumbers.TOTAL)) {
						hbdTrueNetTaxableSales.setColorBackground(Constants.GREEN);
					} else {
						if (useActualForNetTaxable) {
							hbdTrueNetTaxableSales.setColorBackground(Color.WHITE);
						} else {
							hbdTrueNetTaxableSales.setColorBackground(Constants.GREEN);
						}
					}
					v.addElement(hbdTrueNetTaxableSales);
				} else {
					v.addElement(null); //net Sales
					v.addElement(null); //exempt Net Sales
					v.addElement(null); //couponsAndDiscounts
					v.addElement(null); //applicableNetSales
					v.addElement(null); //applicableCompedSales
					v.addElement(null); //applicableTaxExemptSales
					v.addElement(null); //netTaxableSales
				}
			} else {
				v.addElement(null); //net Sales
				v.addElement(null); //exempt Net Sales
				v.addElement(null); //couponsAndDiscounts
				v.addElement(null); //applicableNetSales
				v.addElement(null); //applicableCompedSales
				v.addElement(null); //applicableTaxExemptSales
				
				// The blank green cell keeps the column count at 15 for rows with no SalesTax.
				HBDouble blank = new HBDouble(null);
				blank.setDisplayIfNull(null);
				blank.setColorBackground(Constants.GREEN);
				v.addElement(blank);
			}

			HBDouble hbdTrueTaxAmount = new HBDouble(expectedTaxAmount);
			if (this.id.equals(TaxNumbers.TOTAL)) {
				hbdTrueTaxAmount.setColorBackground(Constants.GREEN);
			} else {
				if (useActualForNetTaxable) {
					hbdTrueTaxAmount.setColorBackground(Color.WHITE);
				} else {
					hbdTrueTaxAmount.setColorBackground(Constants.GREEN);
				}
			}
			v.addElement(hbdTrueTaxAmount);
			
			if (st != null) { 
				if (st.getTaxType().intValue() == 1) { 
					// Actual net taxable is the collected tax divided by the rate. For example,
					// 8.25 collected at a rate of 0.0825 gives 100.0.
					HBDouble hbdActualNetTaxableSales = new HBDouble(Double.valueOf(totalTaxCollected.doubleValue() / st.getTax()));
					if (this.id.equals(TaxNumbers.TOTAL)) {
						hbdActualNetTaxableSales.setColorBackground(Constants.GREEN);
					} else {
						if (useActualForNetTaxable) {
							hbdActualNetTaxableSales.setColorBackground(Constants.GREEN);
						} else {
							hbdActualNetTaxableSales.setColorBackground(Color.WHITE);
						}
					}
					v.addElement(hbdActualNetTaxableSales); 
				} else {
					v.addElement(null);
				}
			} else {
				HBDouble blank = new HBDouble(null);
				blank.setDisplayIfNull(null);
				blank.setColorBackground(Constants.GREEN);
				v.addElement(blank);
			}

			HBDouble hbdActualTotalTaxCollected = new HBDouble(totalTaxCollected);
			if (this.id.equals(TaxNumbers.TOTAL)) {
				hbdActualTotalTaxCollected.setColorBackground(Constants.GREEN);
			} else {
				if (useActualForNetTaxable) {
					hbdActualTotalTaxCollected.setColorBackground(Constants.GREEN);
				} else { //else... we did the HBDouble for the Actual Net Sales Taxable value...
					hbdActualTotalTaxCollected.setColorBackground(Color.WHITE);
				}
			}
			v.addElement(hbdActualTotalTaxCollected);
			
			if (metaDataIndex == MDI_DOUG) {

				// The over/under amount is collected minus expected, as set by
				// getNetTaxableSalesCalculated or setExpectedTaxAmount.
				v.addElement(new HBDouble(overUnderCollectedAmount));
			}
		}
		if (metaDataIndex == MDI_DOUG_SIMPLE) {
			// The total row leaves net taxable blank and shows either the collected or the
			// expected tax, depending on the property.
			if (this.id.equals(TaxNumbers.TOTAL)) {
				HBDouble blank = new HBDouble(null);
				blank.setDisplayIfNull("");
				v.addElement(blank);
				
				if (useActualForNetTaxable) {					
					HBDouble hbdActualTotalTaxCollected = new HBDouble(totalTaxCollected);
					v.addElement(hbdActualTotalTaxCollected);
				} else {
					HBDouble hbdTrueTaxAmount = new HBDouble(expectedTaxAmount);
					v.addElement(hbdTrueTaxAmount);
				}					
			} else {
				if (useActualForNetTaxable) {
					// No net-taxable figure is derived for fixed-amount taxes or rows without a
					// SalesTax. The empty-display cell keeps the column position.
					if (st == null || st.getTaxType().intValue() == 2) { 
						HBDouble blank = new HBDouble(null);
						blank.setDisplayIfNull("");
						v.addElement(blank); 
					} else {
						HBDouble hbdActualNetTaxableSales = new HBDouble(Double.valueOf(totalTaxCollected.doubleValue() / st.getTax()));
						v.addElement(hbdActualNetTaxableSales); 
					}
					HBDouble hbdActualTotalTaxCollected = new HBDouble(totalTaxCollected);
					v.addElement(hbdActualTotalTaxCollected);
				} else {
					HBDouble hbdTrueNetTaxableSales = new HBDouble(netTaxableSales);
					hbdTrueNetTaxableSales.setDisplayIfNull("");
					v.addElement(hbdTrueNetTaxableSales);
					HBDouble hbdTrueTaxAmount = new HBDouble(expectedTaxAmount);
					v.addElement(hbdTrueTaxAmount);
				}
			}
		}


		return v;
	}


	/**
	 * These are filled by getNetTaxableSalesCalculated, or in part by the setters, and stay null
	 * until then. getV wraps them in HBDouble as they are.
	 */
	Double totalNetSales = null;
	Double exemptNetSales = null;
	Double couponsAndDiscounts = null;
	Double applicableNetSales = null;
	Double applicableCompedSales = null;
	Double applicableTaxExemptSales = null;
	/**
	 * This cache marks whether the calculation has run. It stays null for non-percentage taxes, so
	 * for those the else branch runs again on every call.
	 */
	private Double netTaxableSalesCalculated = null;
	Double expectedTaxAmount = null;
	Double overUnderCollectedAmount = null;
	
	/**
	 * Set this before the first getV call so the value is handed to SalesTax.calculate and kept
	 * instead of the database's period total.
	 */
	public void setTotalNetSales(double totalNetSalesParam) {
		this.totalNetSales = totalNetSalesParam;
	}
	/**
	 * The layout index is passed straight to SalesTax.calculate. The computed fields are filled
	 * from the returned map using fixed label keys, so a key missing from that map leaves its
	 * field null.
	 */
	private Double getNetTaxableSalesCalculated(int index){
		if (netTaxableSalesCalculated == null){
			SalesTax st = this.getSalesTax();
			if (st != null) {
				if (st.getTaxType().intValue() == 1) {
					DatabaseAccessLocal db = SmokeUtils.getDB();
					st.setTotalNetSales(totalNetSales);
					HashMap <String,Double> values = st.calculate(index, db, start, end);
					if (this.totalNetSales == null) {
						this.totalNetSales = values.get("Total for Period");
						LOGGER.info("totalNetSales -> " + totalNetSales);
					}
					this.exemptNetSales = values.get("Total for Product Types that don't get this Tax");
					this.couponsAndDiscounts = values.get("Total for Coupons and Line Item Customer Discounts that don't get this Tax");
					this.applicableNetSales = values.get("APPLICABLE NET SALES -> Total for Product Types that " + "get this Tax");
					this.applicableCompedSales = values.get("PRODUCT TYPES ON COMPED TRANSACTIONS");
					this.applicableTaxExemptSales = values.get("PRODUCT TYPES ON TAX EXEMPT TRANSACTIONS");
					this.netTaxableSalesCalculated = values.get("TAXABLE PRODUCT TYPES");
					
					// Expected tax is net taxable times the rate, then rounded by Utils.round. For
					// example, 100.0 at 0.0825 gives 8.25. Over/under is then collected minus
					// that, so 8.30 collected gives about 0.05.
					this.expectedTaxAmount = Utils.round(Double.valueOf(netTaxableSalesCalculated.doubleValue() * st.getTax()));
					this.overUnderCollectedAmount = this.totalTaxCollected - this.expectedTaxAmount;
				} else {
					// For fixed-amount taxes, the expected tax equals what was collected, so the
					// over/under amount is always 0.
					this.expectedTaxAmount = this.totalTaxCollected;
					this.overUnderCollectedAmount = this.totalTaxCollected - this.expectedTaxAmount;
				}
			} else {
				if (this.totalTaxPercentage != null) {
					//for total percentage taxes, just sum 'em up and call it a day ... don't try to split it out!
				}
			}
		}
		return netTaxableSalesCalculated;
	}

	
	/**
	 * Returns the rate only for fixed-amount (type 2) taxes, and 0.0 otherwise, including when
	 * there is no SalesTax.
	 */
	public double getTaxAmountValue() {
		SalesTax st = this.getSalesTax();
		if (st != null && st.getTaxType().intValue() == 2) {
			return st.getTax();
		}
		return 0.0;
	}
	
	/**
	 * Returns the rate only for percentage (type 1) taxes, and 0.0 otherwise.
	 */
	public double getTaxPercentageValue() {
		SalesTax st = this.getSalesTax();
		if (st != null && st.getTaxType().intValue() == 1) {
			return st.getTax();
		}
		return 0.0;
	}

	/**
	 * A missing collected amount counts as 0.0, so an expected 5.00 with nothing collected gives
	 * an over/under of -5.00.
	 */
	public void setExpectedTaxAmount(double expectedTaxAmount) {
		if (totalTaxCollected == null) {
			totalTaxCollected = 0.0;
		}
		this.expectedTaxAmount = expectedTaxAmount;
		this.overUnderCollectedAmount = totalTaxCollected - expectedTaxAmount;
	}


	/**
	 * Zero totals are stored as null, so the total row shows empty percentage and amount cells
	 * instead of 0.0.
	 */
	public void setTotals(double totalPercentage, double totalAmount) {
		if (totalPercentage != 0.0) {
			this.totalTaxPercentage = totalPercentage; 
		} else {
			this.totalTaxPercentage = null;
		}
		if (totalAmount != 0.0) {
			this.totalTaxAmount = totalAmount;
		} else {
			this.totalTaxAmount = null;
		}
	}


	public double getTaxAmount() {
		return totalTaxCollected;
	}


	/**
	 * Stays null until getNetTaxableSalesCalculated or setExpectedTaxAmount has run.
	 */
	public Double getExpectedTaxAmount() {
		return expectedTaxAmount;
	}
}
