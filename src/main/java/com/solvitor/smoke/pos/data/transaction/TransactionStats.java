/*
 * Accumulates report totals for one group of transaction items, shown as a titled row in a summary
 * table. Items are folded in one at a time, adding to count, sales, discounts, total tax and a
 * per-tax breakdown, and total is recomputed after each. getV and getMetaData share an index that
 * chooses between a tips layout and a per-tax layout. Both walk the sales tax map, so its
 * iteration order fixes the per-tax columns in rows and headers alike.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.SwingConstants;

public class TransactionStats extends HBObject {
	
	public static String ALL = "ALL";
	public static String SELECTED = "Selected";
	
	private String title = ALL;
	private Integer count = 0;
	private Double sales = 0d;
	private Double discounts = 0d;
	private Double tips = 0d;
	private Double total = 0d;
	private Double taxes = 0d;
	private LinkedHashMap<Integer, Double> taxMap = new LinkedHashMap<Integer, Double>();
	
	public static final int MDI_BASIC_WITH_TIPS = TransactionStats.class.hashCode();
	public static final int MDI_BASIC_WITH_TAXES = TransactionStats.class.hashCode() + 1;

	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC_WITH_TIPS; }
	
	/**
	 * Seeds a zero entry for each configured sales tax, which addTransactionItem needs because it
	 * adds onto the existing entry.
	 */
	public TransactionStats(String title){
		this.title = title;
		for(SalesTax st: SMoKEMetaData.getSalesTaxMap().values()){
			taxMap.put(st.getId(), 0d);
		}
	}

	/**
	 * Sets tips, which addTransactionItem never changes; the tax map keeps no entries.
	 */
	public TransactionStats(String title, Integer count, Double sales, Double discounts, Double tips, Double total) {
		this.title = title;
		this.count = count;
		this.sales = sales;
		this.discounts = discounts;
		this.tips = tips;
		this.total = total;
	}
	/**
	 * The given tax map is kept as is, not copied.
	 */
	public TransactionStats(String title, Integer count, Double sales, Double discounts, LinkedHashMap<Integer, Double> taxMap, Double taxes, Double total) {
		this.title = title;
		this.count = count;
		this.sales = sales;
		this.discounts = discounts;
		this.taxMap = taxMap;
		this.taxes = taxes;
		this.total = total;
	}

	public void addTransactionItem(TransactionItem ti) {
		// Counts items, not transactions, so count is the number of lines added.
		count++;
		sales += ti.getTotal();
		discounts += ti.getDiscountDollars();
		taxes += ti.getSalesTaxTotal();
		for(SalesTax st: SMoKEMetaData.getSalesTaxMap().values()){
			double salesTaxEntry = ti.getSalesTaxForSpecificTaxId(st.getId());
			taxMap.put(st.getId(), taxMap.get(st.getId()) + salesTaxEntry);
		}
		// Total excludes tips and is rebuilt from the running sums; for example, sales 40.00 and
		// taxes 3.20 give 43.20.
		total = sales + taxes;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Any index other than the tips one prepends a constant 1 for the hidden ID column.
		if(metaDataIndex != MDI_BASIC_WITH_TIPS){
			v.add(1);
		}
		v.add(this);
		v.add(count);
		v.add(Utils.round(sales));
		v.add(Utils.round(discounts));
		if(metaDataIndex == MDI_BASIC_WITH_TIPS){
			v.add(Utils.round(tips));
		}
		else{
			for(SalesTax st: SMoKEMetaData.getSalesTaxMap().values()){
				v.addElement(Utils.round(taxMap.get(st.getId())));
			}			v.add(Utils.round(taxes));
		}
		// Total is added unrounded, unlike the sums before it.
		v.add(total);
		if(metaDataIndex == MDI_BASIC_WITH_TIPS){
			v.add(getAverageTicket());
		}
		return v;
	}
	
	/**
	 * For example, a total of 50.00 over 4 items gives 12.50; an empty group gives 0 rather than
	 * dividing by zero.
	 */
	private Double getAverageTicket(){
		if(count == 0) return 0d;
		return total/((double) count);
	}
	
	@Override
	public String toString(){
		return String.valueOf(title);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Fixed width passed for each per-tax column.
		int colWidthSmall = 150;
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		if(metaDataIndex != MDI_BASIC_WITH_TIPS){
			HBTableColumn tId = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>ID<br>&nbsp;<br>&nbsp;", Integer.class, null, Integer.valueOf(SwingConstants.LEFT), null);
			tId.setHidden();
			data.addColumn(tId);
		}
		HBTableColumn tType = new HBTableColumn("Type", TransactionStats.class, null, Integer.valueOf(SwingConstants.LEFT), null);
		HBTableColumn tCount = new HBTableColumn("Count", Integer.class, null, Integer.valueOf(SwingConstants.CENTER), null); 
		HBTableColumn tSales = new HBTableColumn("Sales", Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), null); 
		HBTableColumn tDiscounts = new HBTableColumn("Discounts", Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), null); 
		HBTableColumn tTips = new HBTableColumn("Tips", Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), null); 
		HBTableColumn tTax = new HBTableColumn("<html><center>Total<br>Taxes", Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), null); 
		HBTableColumn tTotal = new HBTableColumn("Total", Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), null); 
		HBTableColumn tAverageTicket = new HBTableColumn("Average Ticket", Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), null); 

		
		tType.setAsObjectColumn();
		data.addColumn(tType);
		data.addColumn(tCount);
		data.addColumn(tSales);
		data.addColumn(tDiscounts);
		if(metaDataIndex == MDI_BASIC_WITH_TIPS){
			data.addColumn(tTips);
		}
		else{
			for(SalesTax st: SMoKEMetaData.getSalesTaxMap().values()){
				// Each tax name goes through the line-break helper before becoming an HTML-centred
				// header.
				String name = Utils.splitTextByWordsAddHTML_BR(st.getName(), 10);
				HBTableColumn tST = new HBTableColumn("<html><center>" + name, Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), Integer.valueOf(colWidthSmall)); 
				data.addColumn(tST);
			}
			data.addColumn(tTax);
		}
		// Column order here mirrors getV; adding or moving a column in one requires the same
		// change in the other.
		data.addColumn(tTotal);
		if(metaDataIndex == MDI_BASIC_WITH_TIPS){
			data.addColumn(tAverageTicket);
		}
		data.setFontSize(14);
		return data;
	}
	
}
