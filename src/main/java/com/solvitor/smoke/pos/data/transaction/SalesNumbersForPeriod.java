/*
 * Builds a sales summary for one reporting period. The constructor pulls several figures from the
 * local database: per-payment-type totals, tax entries, the transaction and taxable line-item
 * counts, discounts, item sales, tax-exempt totals and cash deposits. From these it derives gross,
 * total, net and net-taxable amounts once. After construction every getter only reads stored
 * fields, so each value reflects the database when the object was built. getHeader and getData
 * produce one tab-separated report row with matching columns, and the payment getters look up
 * totals by exact payment type name in the shared payment map.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.TypeSales;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

public class SalesNumbersForPeriod 
{
	private double totalTax = 0;
	private double netTaxableMethod1Calculated = 0;
	private double netTaxableMethod2Simple = 0;
	
	private double netSales = 0;
	private IntervalForPeriod ifp = null;
	private int transactionCount = 0;
	
	private double grossSales = 0;
	private double totalSales = 0;
	
	private double accountAndGiftCerts = 0;

	private double comps = 0;
	
	//TODO, combine total sales and payment type map into one object.
	private LinkedHashSet<TaxNumbers> taxNumbers = new LinkedHashSet<TaxNumbers>();
	  
	/**
	 * Keyed by payment type name as returned by the database; the constructor replaces this empty
	 * map, and every payment getter depends on exact key strings such as "Cash" or "Credit Card
	 * [CNP]".
	 */
	private LinkedHashMap <String, Double> paymentTypeMap = new LinkedHashMap <String, Double>();
	
	private double taxExemptTransactions = 0;
	private LinkedList<TypeSales> nonTaxables = null;
	
	//SPECIFIC TO CASH
	private LinkedHashMap<Integer,CashHandlingEntry> cashBankDeposits = new LinkedHashMap<Integer,CashHandlingEntry>();
	private double cashTotalBankDeposits = 0;
	private double cashNeedToDeposit = 0;
	
	private double discounts = 0;
	
	private Double nonTaxableTotal = null;
	
	private int numberOfTaxableLineItems = 0;
	
	public SalesNumbersForPeriod(IntervalForPeriod ifp)
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		this.ifp = ifp;
		paymentTypeMap = db.getSalesByPaymentType(ifp.getStart(), ifp.getEnd());
		// Sorts each payment type into a bucket: cards, cash and the listed other types feed
		// grossSales, gift cards feed accountAndGiftCerts, comps feed comps, and every entry,
		// including unlisted types, feeds totalSales. Example: Cash 100, Credit Card [Retail] 50,
		// Gift Card 20, Comp Store 10 gives grossSales 150, accountAndGiftCerts 20, comps 10 and
		// totalSales 180.
		for(Map.Entry<String, Double> e : paymentTypeMap.entrySet())
		{
			if(e.getKey().equals("Credit Card [Retail]"))
			{
				grossSales += e.getValue();
			}
			else if(e.getKey().equals("Credit Card [CNP]"))
			{
				grossSales += e.getValue();
			}
			else if(e.getKey().equals("Cash"))
			{
				grossSales += e.getValue();
			}
			else if(
					e.getKey().equals("Swipe Simple") || 
					e.getKey().equals("Check") ||
					e.getKey().equals("PayPal") ||
					e.getKey().equals("Venmo") ||
					e.getKey().equals("Cash App") ||
					e.getKey().equals("Other") 
					
					)
			{
				grossSales += e.getValue();
			}
			else  if(e.getKey().equals("Virtual Gift Card") || e.getKey().equals("Gift Card"))
			{
				accountAndGiftCerts += e.getValue();
			}
			else if(e.getKey().equals("Comp Employee") || e.getKey().equals("Comp Store") )
			{
				comps+= e.getValue();
			}
			totalSales += e.getValue();
		}
		
		// The sum is rounded once, after all entries have been added, not per entry.
		totalSales = new Double(Utils.round(totalSales)).doubleValue();
		
		numberOfTaxableLineItems = db.getNumberOfTaxableLineItems(ifp.getInterval());
		discounts = db.getDiscounts(ifp.getInterval());
		
		grossSales = new Double(Utils.round(grossSales)).doubleValue();
		
		// Tax entries must be loaded before netSales and netTaxableMethod2Simple are computed,
		// since both read totalTax and getTotalTaxPercentage reads this set.
		taxNumbers = db.salesTaxCollectedForInterval(ifp);
		transactionCount = db.getTransactionCount(ifp.getStart(),ifp.getEnd(),null);

		totalTax = 0;
		for(TaxNumbers taxEntry : taxNumbers)
		{
			totalTax += taxEntry.getTaxAmount();
		}
		// Tax is taken off grossSales only, so gift card and comp amounts never reach net sales.
		netSales = new Double(Utils.round(grossSales-totalTax)).doubleValue();
		
		// Backs out a taxable base by dividing the collected tax by the summed rates of all tax
		// entries.
		netTaxableMethod2Simple = new Double(Utils.round(totalTax / getTotalTaxPercentage())).doubleValue();
		
		// Loaded before the last step because netTaxableMethod1Calculated calls
		// getNonTaxableTotal, which returns 0.0 while this list is null.
		nonTaxables = SmokeUtils.getDB().itemSalesGet(ifp.getInterval(),false);

		taxExemptTransactions = db.taxExemptTransactionTotal(ifp);
		
		cashBankDeposits = db.getDeposits(ifp.getDisplay());
		
		for(CashHandlingEntry deposit: cashBankDeposits.values())
		{
			cashTotalBankDeposits += deposit.getAmount();
		}
		
		cashTotalBankDeposits = new Double(Utils.round(cashTotalBankDeposits)).doubleValue();
		// Cash still to deposit is the Cash payment total minus the recorded deposits, e.g. 300
		// cash with deposits of 120 and 100 leaves 80; a period with no Cash entry counts cash as
		// 0.
		cashNeedToDeposit = new Double(Utils.round(getCash() - cashTotalBankDeposits)).doubleValue();
		
		// Unlike netSales, this starts from totalSales, which includes gift cards, comps and any
		// unlisted payment types, and it also removes the non-taxable item total.
		netTaxableMethod1Calculated = new Double(Utils.round(totalSales-totalTax-getNonTaxableTotal())).doubleValue();
	}
	
	/**
	 * Adds the Cash total to both card totals; missing payment types count as 0.
	 */
	public Object getCashAndCredit()
	{
		return getCash() + getCredit();
	}
	
	public Double getCash()
	{
		Double x = paymentTypeMap.get("Cash");
		if(x == null)
		{
			x = 0.0;
		}
		return x;
	}
	
	/**
	 * Sums the Retail and CNP card totals, treating either missing key as 0.
	 */
	public double getCredit()
	{
		Double x1 = paymentTypeMap.get("Credit Card [Retail]");
		if(x1 == null)
		{
			x1 = 0.0;
		}
		Double x2 = paymentTypeMap.get("Credit Card [CNP]");
		if(x2 != null)
		{
			x1 += x2;
		}
		return x1;
	}
	
	/**
	 * Adds the same six types that the constructor counts toward grossSales besides cash and
	 * cards; each missing key is skipped.
	 */
	public double getOther()
	{
		Double otherTotal = 0.0;
		
		Double simpleSwipe = paymentTypeMap.get("Swipe Simple");
		if(simpleSwipe != null)
		{
			otherTotal+=simpleSwipe;
		}
		
		Double check = paymentTypeMap.get("Check");
		if(check != null)
		{
			otherTotal+=check;
		}
		
		Double paypal = paymentTypeMap.get("PayPal");
		if(paypal != null)
		{
			otherTotal+=paypal;
		}
		Double venmo = paymentTypeMap.get("Venmo");
		if(venmo != null)
		{
			otherTotal+=venmo;
		}
		Double cashApp = paymentTypeMap.get("Cash App");
		if(cashApp != null)
		{
			otherTotal+=cashApp;
		}
		Double other = paymentTypeMap.get("Other");
		if(other != null)
		{
			otherTotal+=other;
		}
		
		return otherTotal;
	}
	
	public double getTax()
	{
		return totalTax;
	}
	public double getNetTaxableMethod2Simple()
	{
		return netTaxableMethod2Simple;
	}
	public double getNetTaxableMethod1Calculated()
	{
		return netTaxableMethod1Calculated;
	}
	
	public double getNetSales()
	{
		return netSales;
	}
	
	public double getGrossSales()
	{
		return grossSales;
	}

	public LinkedHashMap <String, Double> getPaymentTypeMap()
	{
		return paymentTypeMap;
	}

	public IntervalForPeriod getIfp() 
	{
		return ifp;
	}
	
	public double getTaxExemptTransactions() 
	{
		return taxExemptTransactions;
	}

	public LinkedList<TypeSales> getNonTaxables() 
	{
		return nonTaxables;
	}

	/**
	 * Sums and rounds the item totals on each call; returns 0.0 when no list was loaded.
	 */
	public double getNonTaxableTotal() 
	{
		if(nonTaxables != null)
		{
			if(nonTaxableTotal == null)
			{
				double total = 0;
				for(TypeSales ts : nonTaxables)
				{
					total += ts.getTotal();
				}
				return new Double(Utils.round(total));
			}
			else
			{
				return nonTaxableTotal;
			}
		}
		else
		{
			return 0.0;
		}
	}
	
	public Collection<CashHandlingEntry> getCashBankDeposits()
	{
		return cashBankDeposits.values();
	}
	

	public double getCashTotalBankDeposits()
	{
		return cashTotalBankDeposits;
	}

	public double getCashNeedToDeposit()
	{
		return cashNeedToDeposit;
	}

	public double getAccountAndGiftCerts() 
	{
		return accountAndGiftCerts;
	}

	public double getComps() {
		return comps;
	}

	public double getDiscounts() {
		return discounts;
	}

	public double getTotalSales() {
		return totalSales;
	}
	
	public int getNumberOfTaxableLineItems()
	{
		return numberOfTaxableLineItems;
	}
	
	/**
	 * Column order must stay in step with getData, which emits values in the same order; the
	 * second Cash, Other and Credit columns hold the combined getter totals and Total holds
	 * grossSales.
	 */
	public static String getHeader()
	{
		StringBuffer sbT = new StringBuffer();
		sbT.append("Period");
		sbT.append("\t");
		sbT.append("Cash");
		sbT.append("\t");
		sbT.append("Credit Card [Retail]");
		sbT.append("\t");
		sbT.append("Swipe Simple");
		sbT.append("\t");
		sbT.append("Check");
		sbT.append("\t");
		sbT.append("PayPal");
		sbT.append("\t");
		sbT.append("Venmo");
		sbT.append("\t");
		sbT.append("Cash App");
		sbT.append("\t");
		sbT.append("Other");
		sbT.append("\t");
		sbT.append("Gift Card");
		sbT.append("\t");
		sbT.append("Virtual Gift Card");
		sbT.append("\t");
		sbT.append("Cash Deposits Recorded");
		sbT.append("\t");
		sbT.append("Cash");
		sbT.append("\t");
		sbT.append("Other");
		sbT.append("\t");
		sbT.append("Credit");
		sbT.append("\t");
		sbT.append("Total");
		sbT.append("\t");
		sbT.append("Non Taxables");
		sbT.append("\t");
		sbT.append("Tax Exempt Transaction");
		sbT.append("\t");
		sbT.append("Net Taxable");
		sbT.append("\t");
		sbT.append("Sales Tax Collected");
		return sbT.toString();
	}

	/**
	 * Builds one tab-separated row in which a payment type missing from the map prints as zero;
	 * the Credit column sums both card types although only the Retail type has its own column.
	 */
	public String getData() 
	{
		StringBuffer sb = new StringBuffer();
		LinkedHashMap <String, Double> map = this.getPaymentTypeMap();
		sb.append(ifp.getDisplay());
		sb.append("\t");
		sb.append(map.get("Cash") == null? 0:map.get("Cash"));
		sb.append("\t");
		sb.append(map.get("Credit Card [Retail]") == null? 0:map.get("Credit Card [Retail]"));
		sb.append("\t");
		sb.append(map.get("Swipe Simple") == null? 0:map.get("Swipe Simple"));
		sb.append("\t");
		sb.append(map.get("Check") == null? 0:map.get("Check"));
		sb.append("\t");
		sb.append(map.get("PayPal") == null? 0:map.get("PayPal"));
		sb.append("\t");
		sb.append(map.get("Venmo") == null? 0:map.get("Venmo"));
		sb.append("\t");
		sb.append(map.get("Cash App") == null? 0:map.get("Cash App"));
		sb.append("\t");
		sb.append(map.get("Other") == null? 0:map.get("Other"));
		sb.append("\t");
		sb.append(map.get("Gift Card") == null? 0:map.get("Gift Card"));
		sb.append("\t");
		sb.append(map.get("Virtual Gift Card") == null? 0:map.get("Virtual Gift Card"));
		sb.append("\t");
		sb.append(this.getCashTotalBankDeposits());
		sb.append("\t");
		sb.append(this.getCash());
		sb.append("\t");
		sb.append(this.getOther());
		sb.append("\t");
		sb.append(this.getCredit());
		sb.append("\t");
		sb.append(this.getGrossSales());
		sb.append("\t");
		sb.append(this.getNonTaxableTotal());
		sb.append("\t");
		sb.append(this.getTaxExemptTransactions());
		sb.append("\t");
		// The Net Taxable column uses the tax-rate method, not netTaxableMethod1Calculated.
		sb.append(this.getNetTaxableMethod2Simple());
		sb.append("\t");
		sb.append(this.getTax());
		return sb.toString();
	}
	
	/**
	 * Returns the plain sum of every entry's percentage value, so it is 0 when no tax entries were
	 * loaded.
	 */
	public double getTotalTaxPercentage()
	{
		HashSet<TaxNumbers> taxNumbers = this.getTaxNumbers();
		double total = 0;
		for(TaxNumbers taxNumber: taxNumbers)
		{
			total += taxNumber.getTaxPercentageValue();
		}
		return total;
	}

	public int getTransactionCount()
	{
		return this.transactionCount;
	}

	public LinkedHashSet<TaxNumbers> getTaxNumbers()
	{
		return taxNumbers;
	}
	
	
}
