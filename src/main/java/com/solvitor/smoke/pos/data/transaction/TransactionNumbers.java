/*
 * Holds the line items of one sale and derives its figures: quantity, cost, profit, subtotal, tax,
 * discounts and the adjusted total. Each added item first gets its per-tax breakdown from the
 * active sales taxes, then joins the list and marks the figures stale. Every numeric getter calls
 * calculate, which re-sums the list only when stale, so a read always reflects items added through
 * addTransactionItem since the last read. The amount due is stored separately and is never derived
 * here.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.SalesTax;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class TransactionNumbers {

	private int quantity = 0;
	private double cost = 0;
	private double profit = 0;
	private double subtotal = 0;
	private double salesTax = 0;
	private double total = 0;
	private double roundUpAmount = 0;
	private double subtotalWithoutDiscount = 0;
	private double discounts = 0;
	private double discountTypeItemTotals = 0;	//may be discounts in dollars or percent
	private boolean isVirtualGiftCard = false;
	
	/**
	 * Set by every addTransactionItem and cleared at the end of calculate, so getters re-sum the
	 * list only after a change.
	 */
	private boolean needsCalculatedPerformed = true;
	
	private boolean taxExempt = false;
	
	/**
	 * Set by callers; calculate neither reads nor changes it.
	 */
	private double amountDue = 0;
	
	private LinkedList<TransactionItem> transactionItems = new LinkedList<TransactionItem>();
	
	public TransactionNumbers(boolean taxExempt){
		this.taxExempt = taxExempt;
	}
	
	public TransactionNumbers(LinkedList<TransactionItem> items, boolean taxExempt){
		this(taxExempt);
		for(TransactionItem item: items){
			addTransactionItem(item);
		}
	}
	
	public TransactionNumbers(Transaction trans){
		this(trans.getItems(), trans.getTaxExemptId() == null? false: true);
	}
	
	/**
	 * Changes only the flag used for items added later; items already in the list keep the tax
	 * computed when they were added.
	 */
	public void setTaxDeductible(boolean taxExempt){
		this.taxExempt = taxExempt;
	}
	
	public void addTransactionItem(TransactionItem item) {
		// Tax is computed before the item is stored, so the sums in calculate read each item's
		// final tax.
		item = calculateTaxAndTotal(taxExempt, item);
		item.setTaxExempt(taxExempt);
		transactionItems.add(item);
		needsCalculatedPerformed = true;
	}
	
	/**
	 * Sums every per-tax amount for the item and stores both the breakdown and the sum on the item
	 * itself; the same instance is returned.
	 */
	public static TransactionItem calculateTaxAndTotal(boolean taxExempt, TransactionItem item) {
		double taxTotal = 0d;
		
		LinkedHashMap<Integer, TransactionLineItemTax> tax = buildTransactionLineItemTaxes(taxExempt, item);
		for(TransactionLineItemTax taxItem: tax.values())
			taxTotal += taxItem.getTaxAmount();
		
		item.setTaxInformation(tax,taxTotal);

		return item;
	}
	
	public static LinkedHashMap<Integer,TransactionLineItemTax> buildTransactionLineItemTaxes(boolean taxExempt, TransactionItem item) {
		LinkedHashMap<Integer,TransactionLineItemTax> tax = new LinkedHashMap<Integer,TransactionLineItemTax>();
		for(SalesTax st: SMoKEMetaData.getSalesTaxMap().values()){
			if(st.isActive()){
				// Each tax receives the map built so far, in the sales tax map's iteration order;
				// a repeated tax id replaces the earlier entry.
				TransactionLineItemTax tlit = st.getTaxItem(taxExempt, item, tax);
				tax.put(tlit.getTaxId(),tlit);
			}
		}
		
		return tax;
	}
	
	private void calculate() {
		if(needsCalculatedPerformed){
			quantity = 0;
			isVirtualGiftCard = false;
			discountTypeItemTotals = 0;
			salesTax = 0;
			cost = 0;
			profit = 0;
			subtotal = 0;
			total = 0;
			roundUpAmount = 0;
			discounts = 0;
			subtotalWithoutDiscount = 0;
			// Kept local because gift card line totals only shift the base used for the round-up
			// below.
			double virtualGiftCardTotals = 0;
			for(TransactionItem item: transactionItems){
				quantity += item.getItemSkuQuantity();
				// item id -1 marks a virtual gift card line
				if(item.getItemId() == -1) {
					isVirtualGiftCard = true;
					virtualGiftCardTotals += item.getTotal();
				}
				// item ids -107 and -99 mark transaction discount lines
				if(item.getItemId() == -107 || item.getItemId() == -99)
					discountTypeItemTotals += item.getTotal();
				salesTax += item.getSalesTaxTotal();
				cost += item.getCost();
				profit += item.getProfit();
				subtotal += item.getTotal();
				subtotalWithoutDiscount += item.getItemRetail();
			}
			// Sums are rounded once after the loop rather than per item, and total is built from
			// the rounded subtotal and tax.
			subtotalWithoutDiscount = Utils.round(subtotalWithoutDiscount);
			profit = Utils.round(profit);
			subtotal = Utils.round(subtotal);
			salesTax = Utils.round(salesTax);
			total = subtotal + salesTax;
			
			// The setting is compared for exact equality; any value other than 0.05 or 0.25 leaves
			// roundUpAmount at zero and the total unadjusted.
			double transactionAdjustment = SMoKEMetaData.getTransactionAdjustment();
			if(!isVirtualGiftCard) {
				if(transactionAdjustment == 0.05){
					roundUpAmount = Utils.getAmountToAddToRoundUpToNearestNickel(total);
					total = Utils.round(roundUpAmount + total);
				}
				else if (transactionAdjustment == 0.25){
					roundUpAmount = Utils.getAmountToAddToRoundUpToNearestQuarter(total);
					total = Utils.round(roundUpAmount + total);
				}
			}
			else {
				// The round-up is derived from the total without gift card lines but added to the
				// full total; for example, a 30.02 total holding a 25.00 gift card line bases the
				// round-up on 5.02.
				double totalWithoutVC = total - virtualGiftCardTotals;
				if(transactionAdjustment == 0.05){
					roundUpAmount = Utils.getAmountToAddToRoundUpToNearestNickel(totalWithoutVC);
					total = Utils.round(roundUpAmount + total);
				}
				else if (transactionAdjustment == 0.25){
					roundUpAmount = Utils.getAmountToAddToRoundUpToNearestQuarter(totalWithoutVC);
					total = Utils.round(roundUpAmount + total);
				}
				
			}
			
			total = Utils.round(total);
			
			// The retail-minus-net gap is forced to zero or below; for example, retail 10.00 and
			// net 8.00 give -2.00, which is then added to the discount-line totals.
			double discountLineItems = Utils.round(subtotalWithoutDiscount - subtotal);
			if(discountLineItems > 0)
				discountLineItems *= -1;
			discounts = Utils.round(discountLineItems + discountTypeItemTotals);
		}
		
		// Cleared even when nothing was recomputed.
		needsCalculatedPerformed = false;
	}
	
	public int getLines(){
		return transactionItems.size();
	}
	
	public int getQuantity(){
		calculate();
		return quantity;
	}
	
	public double getCost(){
		calculate();
		return cost;
	}
	
	public double getProfit(){
		calculate();
		return profit;
	}
	
	public double getSubTotal(){
		calculate();
		return subtotal;
	}

	public double getSalesTax(){
		calculate();
		return salesTax;
	}
	
	public double getTotal(){
		calculate();
		return total;
	}
	
	public double getDiscount(){
		calculate();
		return discounts;
	}
	
	/**
	 * Returns the live list; items added through it skip tax calculation and do not mark the
	 * figures stale.
	 */
	public LinkedList<TransactionItem> getTransactionItems() {
		return transactionItems;
	}
	
	public double getRoundUpAmount(){
		calculate();
		return roundUpAmount;
	}

	public void setAmountDue(double amountDue) {
		this.amountDue = amountDue;
	}
	
	/**
	 * Stored as given and rounded only on read.
	 */
	public double getAmountDue(){
		return Utils.round(amountDue);
	}

	/**
	 * Zero and negative tax both count as no tax.
	 */
	public boolean hasTax(){
		return getSalesTax() > 0;
	}
}
