/*
 * Accumulates per-sales-tax totals from transaction items and turns them into rows of a sales tax
 * report table. An instance built from a SalesTax is fed items through addTransactionItem. The
 * TOTAL instance, with a null salesTax and id -1, is fed the finished per-tax instances through
 * addSalesTax. getMetaData defines the columns for the MDI_BASIC and MDI_BASIC_SIMPLE layouts, and
 * getV must return one element per column in that same order. getV picks each cell's background
 * color from three things: whether the row is the total, whether the tax applies to retail, and a
 * boolean property.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SalesTaxCalculation extends HBObject {
	/**
	 * Both layout indexes come from the class's identity hash, so they are fixed only within one
	 * run, and SIMPLE is always BASIC plus one. getMetaData and getV only ever compare them for
	 * equality.
	 */
	public static final int MDI_BASIC = SalesTaxCalculation.class.hashCode();
	public static final int MDI_BASIC_SIMPLE = SalesTaxCalculation.class.hashCode()+1;
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private SalesTax salesTax = null;
	/**
	 * gross, totalTaxes and netSales sum every item whatever its taxes. tax and the two netSales
	 * split fields are specific to this row's tax id.
	 */
	private double gross = 0;
	private double totalTaxes = 0;
	private double netSales = 0;
	private double netSalesNotTaxable = 0;
	private double netSalesTaxable = 0;
	private double tax = 0;
	private LinkedList<TransactionItem> tis = new LinkedList<>();
	/**
	 * Builds the TOTAL row, which has no SalesTax, so makeBackgroundGreen is true and
	 * appliesToRetail is false. It must not receive addTransactionItem calls, because that method
	 * dereferences salesTax.
	 */
	public SalesTaxCalculation() {
		super(SalesTaxCalculation.TOTAL);
	}
	/**
	 * Requires a non-null salesTax. The row id becomes the tax id, which keeps it distinct from
	 * TOTAL (-1) as long as tax ids are never -1.
	 */
	public SalesTaxCalculation(SalesTax salesTax) {
		super(salesTax.getId());
		this.salesTax = salesTax;
	}
	/**
	 * Example: an item with total 10.00, total with tax 10.80, 0.50 of this tax and 0.80 of all
	 * taxes adds 0.50 to tax, 10.00 to netSalesTaxable and netSales, 10.80 to gross, and 0.80 to
	 * totalTaxes.
	 */
	public void addTransactionItem(TransactionItem ti) {
		double taxForThisTax = ti.getSalesTaxForSpecificTaxId(salesTax.getId());
		tax+= taxForThisTax;
		// A zero tax for this id counts the item as non-taxable; a refund line carrying negative
		// tax stays in the taxable sum.
		if(taxForThisTax!=0) {//its taxable because its !=0
			netSalesTaxable+=ti.getTotal();
		}else {
			netSalesNotTaxable+=ti.getTotal();
		}
		gross+=ti.getTotalWithTax();
		netSales+=ti.getTotal();
		totalTaxes+=ti.getSalesTaxTotal();
	}
	@Override
	public String toString() {
		// The name column is the object column, so the table shows this text: the tax's own text,
		// or "Total" for the summary row.
		if(salesTax!=null)return salesTax.toString();
		return "Total";
	}
	/**
	 * The first eleven columns are shared by both layouts. MDI_BASIC adds four more, for fifteen
	 * in all, and MDI_BASIC_SIMPLE adds one, for twelve. getV matches this by returning fifteen or
	 * twelve elements for these indexes.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn nameColumn = new HBTableColumn("<html><center>Sales<br>Tax<br>Name",
				SalesTaxCalculation.class,null,2,200);
		HBTableColumn typeColumn = new HBTableColumn("Type",
				String.class,null,0,70);
		HBTableColumn percentageColumn = new HBTableColumn("Percentage",
				Double.class,4,4,70);
		HBTableColumn amountColumn = new HBTableColumn("Amount",
				Double.class,0,4,70);
		HBTableColumn applyToColumn = new HBTableColumn("Apply To",
				String.class,null,0,70);
		HBTableColumn frequencyColumn = new HBTableColumn("Frequency",
				String.class,null,0,75);
		HBTableColumn grossColumn = new HBTableColumn("<html><center>Gross<br>Sales",
				Double.class,0,0,100);
		HBTableColumn taxesColumn = new HBTableColumn("<html><center>Total<br>Taxes",
				Double.class,0,0,100);
		HBTableColumn netSalesAllColumn = new HBTableColumn("<html><center>Net Sales<br>All",
				Double.class,0,0,100);
		HBTableColumn netSalesNonTaxableColumn = new HBTableColumn("<html><center>Net Sales<br>Non-Taxable",
				Double.class,0,0,100);
		HBTableColumn netSalesTaxableColumn = new HBTableColumn("<html><center>[NST]<br>Net Sales<br>Taxable",
				Double.class,0,0,100);
		// The columns marked this way receive HBDouble cells from getV, and getV sets each cell's
		// background color individually.
		netSalesTaxableColumn.setBackgroundColorForColumnFromObject();
		
		HBTableColumn calculatedTaxColumn = new HBTableColumn("<html><center>Calculated<br>Tax",
				HBDouble.class,0,0,100);
		calculatedTaxColumn.setBackgroundColorForColumnFromObject();
		HBTableColumn nstReportColumn = new HBTableColumn("<html><center>NST<br>to Report<br>for ACT",
				HBDouble.class,0,4,100);
		nstReportColumn.setBackgroundColorForColumnFromObject();
		HBTableColumn actualTaxColumn = new HBTableColumn("<html><center>[ACT]<br>Actual<br>Collected Tax",
				HBDouble.class,0,0,100);
		actualTaxColumn .setBackgroundColorForColumnFromObject();
		HBTableColumn overCollectedColumn = new HBTableColumn("<html><center>Over<br>Collected",
				HBDouble.class,0,0,100);
		
		HBTableColumn simpleTaxColumn = new HBTableColumn("<html><center>Tax",
				HBDouble.class,0,0,100);
		simpleTaxColumn.setBackgroundColorForColumnFromObject();

		nameColumn.setAsObjectColumn();
		data.addColumn(nameColumn);
		data.addColumn(typeColumn);//tax_type
		data.addColumn(percentageColumn);//tax
		data.addColumn(amountColumn);//tax
		data.addColumn(applyToColumn);//apply_to_type
		data.addColumn(frequencyColumn);//frequency
		data.addColumn(grossColumn);
		data.addColumn(taxesColumn);
		data.addColumn(netSalesAllColumn);//all
		data.addColumn(netSalesNonTaxableColumn);//net_sales_not_taxable
		data.addColumn(netSalesTaxableColumn);//net_sales_taxable
		// Any other index gets only the eleven shared columns.
		if(metaDataIndex==SalesTaxCalculation.MDI_BASIC) {
			data.addColumn(calculatedTaxColumn);
			data.addColumn(nstReportColumn);
			data.addColumn(actualTaxColumn);//tax
			data.addColumn(overCollectedColumn);
		}else if(metaDataIndex==SalesTaxCalculation.MDI_BASIC_SIMPLE) {
			data.addColumn(simpleTaxColumn);
		}
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	public static final Integer TOTAL = -1;
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The property is read again for every row build and counts as true when it is missing. It
		// decides which cells are green and which value fills the NST column.
		boolean useActualForNetTaxable = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS");
		v.addElement(this);//name
		if(salesTax!=null) {
			// Tax type 1 puts the rate under Percentage and type 2 puts it under Amount. Any other
			// type leaves both cells empty, so each branch still adds exactly two elements.
			v.addElement(SalesTax.TYPE_ARRAY[salesTax.getTaxType()]);
			if(salesTax.getTaxType()==2) {
				v.addElement(null);
				v.addElement(salesTax.getTax());
			}else if(salesTax.getTaxType()==1) {
				v.addElement(salesTax.getTax());
				v.addElement(null);
			}else {
				v.addElement(null);
				v.addElement(null);
			}
			v.addElement(SalesTax.APPLY_TO_TYPE_ARRAY[salesTax.getApplyToType()]);
			
			// The table needs one element per column: any other frequency leaves the cell empty.
			if(salesTax.getFrequency()==2) v.addElement("Monthly");
			else if(salesTax.getFrequency()==1)v.addElement("Quarterly");
			else v.addElement(null);
			
			v.addElement(gross);
			v.addElement(totalTaxes);
			v.addElement(netSales);
			v.addElement(netSalesNotTaxable);
		}else {
			v.addElement(null);
			v.addElement(null);
			v.addElement(null);
			v.addElement(null);
			v.addElement(null);
			v.addElement(gross);
			v.addElement(totalTaxes);
			v.addElement(netSales);
			v.addElement(null);
		}
		
		// With the property on, the per-tax net taxable cell is white for retail taxes and gray
		// otherwise. With it off, the cell is green. The total row is always green.
		HBDouble hbd_netSalesTaxable = new HBDouble(netSalesTaxable);
		if(id.equals(TOTAL)) hbd_netSalesTaxable.setColorBackground(Constants.GREEN);//cell coloring-sales tax
		else if(useActualForNetTaxable) {
			if(appliesToRetail()) hbd_netSalesTaxable.setColorBackground(Color.WHITE);//cell coloring-sales tax
			else hbd_netSalesTaxable.setColorBackground(Constants.GRAY);//cell coloring-sales tax
		} else hbd_netSalesTaxable.setColorBackground(Constants.GREEN);//cell coloring-sales tax
		
		// The collected tax cell mirrors the net taxable cell: it is green when the property is
		// on, and white or gray by retail when it is off.
		HBDouble hbd_taxCollected = new HBDouble(tax);
		if(id.equals(SalesTaxCalculation.TOTAL)) hbd_taxCollected.setColorBackground(Constants.GREEN);//cell coloring-sales tax
		else if(useActualForNetTaxable) hbd_taxCollected.setColorBackground(Constants.GREEN);//cell coloring-sales tax
		else if(appliesToRetail()) hbd_taxCollected.setColorBackground(Color.WHITE);//cell coloring-sales tax
		else hbd_taxCollected.setColorBackground(Constants.GRAY);//cell coloring-sales tax

		// This layout adds five cells after the first ten elements: net taxable, calculated tax,
		// NST to report, actual collected tax and over-collected.
		if(metaDataIndex==SalesTaxCalculation.MDI_BASIC) {
			if(salesTax!=null)v.addElement(hbd_netSalesTaxable);//net_sales_taxable
			else {
				v.addElement(HBDouble.getEmptyCell(Constants.GREEN));//net_sales_taxable
			}
			if(salesTax!=null) {
				if(appliesToRetail()) {
					HBDouble hbd_taxCalculated = new HBDouble(getCalculatedTax());
					hbd_taxCalculated.setDisplayIfNull(null);
					if(id.equals(TOTAL)) hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
					else if(useActualForNetTaxable) hbd_taxCalculated.setColorBackground(Color.WHITE);//cell coloring-sales tax
					else hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
					v.addElement(hbd_taxCalculated);
					if(salesTax.getTaxType()==1) {
						// Derives the taxable base from the collected tax. Example: tax 8.00 at
						// rate 0.08 gives 100.00. A zero rate gives Infinity, or NaN if no tax was
						// collected, under double division.
						HBDouble hbdActualNetTaxableSales = new HBDouble(tax/salesTax.getTax());
						if(useActualForNetTaxable) hbdActualNetTaxableSales.setColorBackground(Constants.GREEN);//cell coloring-sales tax
						else hbdActualNetTaxableSales.setColorBackground(Color.WHITE);//cell coloring-sales tax
						v.addElement(hbdActualNetTaxableSales);
					}else {
						Color c = Color.WHITE;
						if(useActualForNetTaxable)c = Constants.GREEN;
						v.addElement(HBDouble.getEmptyCell(c));
					}
					v.addElement(hbd_taxCollected);
					// getOverpayment returns null unless the tax type is 1, which leaves the
					// over-collected cell empty.
					v.addElement(getOverpayment());
				}else {
					// For taxes that do not apply to retail, the calculated and NST columns repeat
					// the collected tax and net taxable values. New HBDouble objects are used so
					// each can take its own color without recoloring the cells they copy.
					HBDouble hbd_taxCollectedDuplicate  = new HBDouble(tax);
					HBDouble hbd_netSalesTaxableDuplicate  = new HBDouble(hbd_netSalesTaxable.getDouble());
					if(id.equals(SalesTaxCalculation.TOTAL)) hbd_taxCollectedDuplicate.setColorBackground(Constants.GREEN);//cell coloring-sales tax
					else if(useActualForNetTaxable) {
						hbd_taxCollectedDuplicate.setColorBackground(Constants.GRAY);//cell coloring-sales tax
						hbd_netSalesTaxableDuplicate.setColorBackground(Constants.GREEN);//cell coloring-sales tax
					}
					else {
						hbd_taxCollectedDuplicate.setColorBackground(Constants.GREEN);//cell coloring-sales tax
						hbd_netSalesTaxableDuplicate.setColorBackground(Constants.GRAY);//cell coloring-sales tax
					}
					v.addElement(hbd_taxCollectedDuplicate);//calculated_tax
					v.addElement(hbd_netSalesTaxableDuplicate);//net sales taxable
					v.addElement(hbd_taxCollected);//actual
					v.addElement(null);//overpayment
				}
			}else {
				// The total row shows the calculated tax and overpayment sums gathered by
				// addSalesTax, not values computed from its own fields.
				HBDouble hbd_taxCalculated = new HBDouble(totalCalculatedTax);
				if(id.equals(TOTAL)) hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
				else if(useActualForNetTaxable) hbd_taxCalculated.setColorBackground(Color.WHITE);//cell coloring-sales tax
				else hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
				v.addElement(hbd_taxCalculated);
				v.addElement(HBDouble.getEmptyCell(Constants.GREEN));
				v.addElement(hbd_taxCollected);
				v.addElement(totalOverpayment);
			}
		}else if(metaDataIndex==SalesTaxCalculation.MDI_BASIC_SIMPLE) {
			// The simple layout adds two cells after the first ten elements. With the property on,
			// these are the NST figure and the collected tax.
			if(useActualForNetTaxable) {
				
				if(salesTax!=null) {
					
					if(appliesToRetail()) {
						
						if(salesTax.getTaxType()==1) {
							HBDouble hbdActualNetTaxableSales = new HBDouble(tax/salesTax.getTax());
							if(useActualForNetTaxable) hbdActualNetTaxableSales.setColorBackground(Constants.GREEN);//cell coloring-sales tax
							else hbdActualNetTaxableSales.setColorBackground(Color.WHITE);//cell coloring-sales tax
							v.addElement(hbdActualNetTaxableSales);
						}else {
							Color c = Color.WHITE;
							if(useActualForNetTaxable)c = Constants.GREEN;
							v.addElement(HBDouble.getEmptyCell(c));
						}
						
						v.addElement(hbd_taxCollected);
					}else {
						// Non-retail taxes have no derived base, so the net taxable value is
						// copied in as the NST cell.
						HBDouble hbd_netSalesTaxableDuplicate  = new HBDouble(hbd_netSalesTaxable.getDouble());
						if(useActualForNetTaxable)  hbd_netSalesTaxableDuplicate.setColorBackground(Constants.GREEN);//cell coloring-sales tax
						else  hbd_netSalesTaxableDuplicate.setColorBackground(Constants.GRAY);//cell coloring-sales tax
						v.addElement(hbd_netSalesTaxableDuplicate);
						v.addElement(hbd_taxCollected);
					}
					
				}else {
					v.addElement(HBDouble.getEmptyCell(Constants.GREEN));
					v.addElement(hbd_taxCollected);
				}
				
			}else {
				
				// With the property off, the two cells are net taxable and then the tax. The tax
				// is the calculated value for retail taxes and a copy of the collected tax
				// otherwise.
				if(salesTax!=null) {
					v.addElement(hbd_netSalesTaxable);
					
					if(appliesToRetail()) {
						HBDouble hbd_taxCalculated = new HBDouble(getCalculatedTax());
						hbd_taxCalculated.setDisplayIfNull(null);
						if(id.equals(TOTAL)) hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
						else if(useActualForNetTaxable) hbd_taxCalculated.setColorBackground(Color.WHITE);//cell coloring-sales tax
						else hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
						v.addElement(hbd_taxCalculated);
					}else {
						HBDouble hbd_taxCollectedDuplicate  = new HBDouble(tax);
						if(id.equals(SalesTaxCalculation.TOTAL)) hbd_taxCollectedDuplicate.setColorBackground(Constants.GREEN);//cell coloring-sales tax
						else if(useActualForNetTaxable) {
							hbd_taxCollectedDuplicate.setColorBackground(Constants.GRAY);//cell coloring-sales tax
						}
						else {
							hbd_taxCollectedDuplicate.setColorBackground(Constants.GREEN);//cell coloring-sales tax
						}
						v.addElement(hbd_taxCollectedDuplicate);
						
					}
				}else {
					// The total row leaves net taxable empty and shows the summed calculated tax.
					v.addElement(HBDouble.getEmptyCell(Constants.GREEN));
					HBDouble hbd_taxCalculated = new HBDouble(totalCalculatedTax);
					if(id.equals(TOTAL)) hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
					else if(useActualForNetTaxable) hbd_taxCalculated.setColorBackground(Color.WHITE);//cell coloring-sales tax
					else hbd_taxCalculated.setColorBackground(Constants.GREEN);//cell coloring-sales tax
					v.addElement(hbd_taxCalculated);
				}
				
			}
		}
		return v;
	}
	/**
	 * Example: collected 8.05 against calculated 8.00 gives 0.05, and a negative result means the
	 * tax collected fell short. The result is null when there is no calculated tax.
	 */
	private Double getOverpayment() {
		Double d = null;
		Double calculatedTax = getCalculatedTax();
		if(calculatedTax!=null) d =  tax-calculatedTax;
		return d;
	}
	/**
	 * Returns true only for an apply-to type of 1. It is false when salesTax or its apply-to type
	 * is null, which covers the TOTAL row.
	 */
	public boolean appliesToRetail() {
		return salesTax!=null&&salesTax.getApplyToType()!=null&&salesTax.getApplyToType().equals(1);
	}
	/**
	 * Only percentage taxes (type 1) have a calculated value. Example: a taxable base of 100.00 at
	 * rate 0.08 gives Utils.round(8.0).
	 */
	private Double getCalculatedTax() {
		Double d = null;
		if(salesTax!=null&&salesTax.getTaxType()==1) {
			d=Utils.round(netSalesTaxable*salesTax.getTax());
		}
		return d;
	}
	/**
	 * These fields are used only by the TOTAL row and are filled by addSalesTax.
	 */
	double totalCalculatedTax = 0d;
	double totalOverpayment = 0d;
	/**
	 * Call this on the TOTAL row once per per-tax row. Collected tax is summed only for rows
	 * flagged for inclusion, while calculated tax and overpayment are summed for every row that
	 * has them. gross, totalTaxes and netSales are overwritten rather than added, so the values
	 * from the last row passed in stay.
	 */
	public void addSalesTax(SalesTaxCalculation salesTaxCalculation) {
		if(salesTaxCalculation.isIncludeInSalesTaxCalculations())tax+=salesTaxCalculation.tax;
		Double calculatedTax = salesTaxCalculation.getCalculatedTax();
		Double overpayment = salesTaxCalculation.getOverpayment();
		if(calculatedTax!=null)totalCalculatedTax+=calculatedTax;
		if(overpayment!=null)totalOverpayment+=overpayment;
		this.gross = salesTaxCalculation.gross;
		this.totalTaxes = salesTaxCalculation.totalTaxes;
		this.netSales = salesTaxCalculation.netSales;
	}
	/**
	 * Only per-tax rows that do not apply to retail are gray. The total row is never gray because
	 * it is green.
	 */
	@Override public boolean makeBackgroundGray(){
		return !makeBackgroundGreen() && !appliesToRetail();
	}
	@Override public boolean makeBackgroundGreen(){
		return salesTax==null;
	}
	/**
	 * Always false for the TOTAL row, so a total passed to another total's addSalesTax adds no
	 * tax.
	 */
	public boolean isIncludeInSalesTaxCalculations() {
		return salesTax!=null&&salesTax.isIncludeInSalesTaxCalculations();
	}
}
