/*
 * Runs in the background to prepare sales tax report data for one period, updating the progress
 * text along the way. doInBackground works in a fixed order. First it recalculates and saves tax
 * on taxed transactions that carry comp payments. Then it builds the period's
 * SalesNumbersForPeriod and fills the calculations, bank deposit and sales tax tables. The
 * calculations step returns total transactions minus tax, and that value becomes the net sales
 * figure for each tax row. The shared stfp field feeds every table builder and is exposed through
 * a getter afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBCurrencyWithDescriptionAndPercentage;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;
import java.util.Map;

public class TaskSalesTaxLoaderTaskForProgressBarV4 extends TaskForProgressBar {

	// TODO - make this a property
	private boolean outputData = false;
	
	/**
	 * Fetched once when the task is created; used for the comp transaction id queries and the gift
	 * card sales totals.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * When true, the calculations table gets a row for each payment type and each tax; when false,
	 * it gets only the summary rows.
	 */
	private boolean fullDetailsView = false; // else BASIC
	private IntervalForPeriod ifp = null;
	/**
	 * Any of the three tables may be null, and its builder then leaves it alone.
	 */
	private HBTable tableCalculations = null;
	private HBTable tableBankDeposits = null;
	private HBTable tableSalesTax = null;
	
	/**
	 * Stays null until doInBackground builds it, and also stays null if the comp step throws
	 * first.
	 */
	private SalesNumbersForPeriod stfp = null;
	
	/**
	 * Only stores references; no data is loaded until doInBackground runs.
	 */
	public TaskSalesTaxLoaderTaskForProgressBarV4(boolean fullDetailsView_, IntervalForPeriod ifp_, HBTable tableCalculations_, HBTable tableSalesTax_, HBTable tableBankDeposits_) {
		super("Loading Sales Tax...", "Initializing....");
		this.fullDetailsView = fullDetailsView_;
		this.ifp = ifp_;
		this.tableCalculations = tableCalculations_;
		this.tableSalesTax = tableSalesTax_;
		this.tableBankDeposits = tableBankDeposits_;		
	} // End of TaskSalesTaxLoaderTaskForProgressBarV4

	@Override
	public Void doInBackground() {

		try {
			// The comp fix runs before SalesNumbersForPeriod is built, so the numbers read for the
			// tables come after the recalculated tax has been saved.
			super.setMinorTaskDescription("Gathering Sales Numbers For Period...");
			
			// ENSURE ALL COMPS ARE FIXED.....
			fixSalesTaxForComps();
			
			
			// gather the sales and tax numbers needed for the reports
			stfp = new SalesNumbersForPeriod(ifp);

			// Total transactions minus total tax; if tableCalculations is null this is the
			// method's initial constant instead.
			double totalNetSales = buildTablePaymentsAndNetSales();
			
			buildTableBankDeposits();
			
			buildTableSalesTax(totalNetSales);

			// after all the numbers have been set...
			outputData();
			
			super.setMinorTaskDescription("Sales Tax Loaded...");
		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.showMessageError(ex);
		}
		
		// Reached on both success and failure, so the progress bar is always marked complete.
		super.setComplete();
		
		return null;
	} // End of doInBackground

	private void buildTableSalesTax(double totalNetSales) {

		super.setMinorTaskDescription("Loading Sales Tax Numbers...");
		
		// The running totals below are summed from the same tax rows that are added, so the total
		// row always matches the rows above it.
		if (tableSalesTax != null) {
			double totalTaxCollected = 0d;
			double totalPercentage = 0d;
			double totalAmount = 0d;
			super.setMinorTaskDescription("Loading Sales Tax Numbers...");
			HashSet<TaxNumbers> taxNumbers = stfp.getTaxNumbers();
			tableSalesTax.clear();
			double expectedTaxAmount = 0d;
			super.setMinorTaskDescription("Loading Sales Tax Breakout Table...");
			// The iteration order of a HashSet is not defined, so the order of the tax rows can
			// vary between runs.
			for (TaxNumbers taxNumber : taxNumbers) {
				// Net sales is set before each row is added and before its percentage and amount
				// values are read.
				taxNumber.setTotalNetSales(totalNetSales);
				tableSalesTax.addRow(taxNumber);
				
				totalPercentage+= taxNumber.getTaxPercentageValue();
				totalAmount+= taxNumber.getTaxAmountValue();

				totalTaxCollected += taxNumber.getTaxAmount();
				
				// A tax with no expected amount contributes nothing to the expected total, rather
				// than failing on unboxing.
				if (taxNumber.getExpectedTaxAmount() != null) {
					expectedTaxAmount += taxNumber.getExpectedTaxAmount();
				}
			}
			
			LOGGER.info("totalAmount = " + totalAmount);
			LOGGER.info("totalTaxCollected = " + totalTaxCollected);
			LOGGER.info("expectedTaxAmount = " + expectedTaxAmount);
			
			// add total row
			TaxNumbers totalTaxNumbers = new TaxNumbers(stfp.getIfp(), TaxNumbers.TOTAL, totalTaxCollected);
			totalTaxNumbers.setTotals(totalPercentage, totalAmount);
			totalTaxNumbers.setExpectedTaxAmount(expectedTaxAmount);
			tableSalesTax.addRow(totalTaxNumbers);
		}
		
	} // End of buildTableSalesTax

	private void buildTableBankDeposits() {
		super.setMinorTaskDescription("Building Bank Deposits Table...");
		if (tableBankDeposits != null) {
			// Cleared first so that a rerun replaces the rows instead of appending a second copy.
			tableBankDeposits.clear();
			for (CashHandlingEntry deposit : stfp.getCashBankDeposits()) {
				tableBankDeposits.addRow(deposit);
			}
		}	
	} // End of buildTableBankDeposits

	private double buildTablePaymentsAndNetSales() {
		// Returned unchanged when tableCalculations is null.
		double totalTransactionsWithoutTax = 9999999.69d;
		super.setMinorTaskDescription("Building Payments Table...");
		if (tableCalculations != null) {
			tableCalculations.clear();
			double totalTransactions = 0d;
			
			// Payment type keys are matched exactly, so any type not in this set, including a
			// differently spelled one, is counted as no money in.
			HashSet<String> paymentTypesMoneyReceived = new HashSet<>();
			paymentTypesMoneyReceived.add("Credit Card On File [CNP]");
			paymentTypesMoneyReceived.add("Credit Card On File [Retail]");
			paymentTypesMoneyReceived.add("Credit Card [CNP]");
			paymentTypesMoneyReceived.add("Credit Card [Online]");
			paymentTypesMoneyReceived.add("Credit Card [Retail]");
			paymentTypesMoneyReceived.add("Cash");
			paymentTypesMoneyReceived.add("Check");
			paymentTypesMoneyReceived.add("Swipe Simple");
			paymentTypesMoneyReceived.add("PayPal");
			paymentTypesMoneyReceived.add("Venmo");
			paymentTypesMoneyReceived.add("Cash App");
			paymentTypesMoneyReceived.add("Other");
			double totalTransactions_MoneyReceived = 0d;
			double totalTransactions_MoneyNotReceived = 0d;
			// break into two sections
			for (Map.Entry<String, Double> e : stfp.getPaymentTypeMap().entrySet()) {
				if (paymentTypesMoneyReceived.contains(e.getKey())) {
					totalTransactions_MoneyReceived += e.getValue();
				} else {
					totalTransactions_MoneyNotReceived += e.getValue();
				}
			}
			
			// Each detail row's total is its own section's sum, so its percentage is relative to
			// that section; empty rows act as spacers.
			if (fullDetailsView) {
				HBCurrencyWithDescriptionAndPercentage o = new HBCurrencyWithDescriptionAndPercentage("Trans [MONEY IN]", null);
				o.setFontColor(Constants.GREEN);
				tableCalculations.addRow(o);
				for (Map.Entry<String, Double> e : stfp.getPaymentTypeMap().entrySet()) {
					if (paymentTypesMoneyReceived.contains(e.getKey())) {
						HBCurrencyWithDescriptionAndPercentage o2 = new HBCurrencyWithDescriptionAndPercentage(e.getKey(), e.getValue());
						o2.setFontColor(Constants.GREEN);
						o2.setTotal(totalTransactions_MoneyReceived);
						tableCalculations.addRow(o2);
					}
				}
	
				HBCurrencyWithDescriptionAndPercentage o2 = new HBCurrencyWithDescriptionAndPercentage("Total", totalTransactions_MoneyReceived);
				o2.setFontColor(Constants.GREEN);
				o2.setTotal(totalTransactions_MoneyReceived);
				tableCalculations.addRow(o2);
				tableCalculations.addRow(new HBCurrencyWithDescriptionAndPercentage());


				HBCurrencyWithDescriptionAndPercentage o3 = new HBCurrencyWithDescriptionAndPercentage("Trans [NO MONEY IN]", null);
				o3.setFontColor(Constants.PURPLE);
				tableCalculations.addRow(o3);
				
				for (Map.Entry<String, Double> e : stfp.getPaymentTypeMap().entrySet()) {
					if (!paymentTypesMoneyReceived.contains(e.getKey())) {
						HBCurrencyWithDescriptionAndPercentage o4 = new HBCurrencyWithDescriptionAndPercentage(e.getKey(), e.getValue());
						o4.setTotal(totalTransactions_MoneyNotReceived);
						o4.setFontColor(Constants.PURPLE);
						tableCalculations.addRow(o4);						
					}
				}
	
				HBCurrencyWithDescriptionAndPercentage o5 = new HBCurrencyWithDescriptionAndPercentage("Total", totalTransactions_MoneyNotReceived);
				o5.setTotal(totalTransactions_MoneyNotReceived);
				o5.setFontColor(Constants.PURPLE);
				tableCalculations.addRow(o5);
				tableCalculations.addRow(new HBCurrencyWithDescriptionAndPercentage());
			}
			totalTransactions = totalTransactions_MoneyNotReceived + totalTransactions_MoneyReceived;
			// NOTE: Calculate GC Sold, VGC Sold, and Gross Sales
			double gcSold = db.getSalesForSpecificItemSkuTotalMoney(ifp.getStart(), ifp.getEnd(), -2);
			double vgcSold = db.getSalesForSpecificItemSkuTotalMoney(ifp.getStart(), ifp.getEnd(), -1);
			// calculate Gross Sales
			double grossSales = totalTransactions - gcSold - vgcSold;
			// ADD to table for Total, GC Sold, VGC Sold, Gross Sales
			HBCurrencyWithDescriptionAndPercentage o6 = new HBCurrencyWithDescriptionAndPercentage("Total Transactions", totalTransactions);
			o6.setFontColor(Constants.BLUE);
			tableCalculations.addRow(o6);
			
			HBCurrencyWithDescriptionAndPercentage o7 = new HBCurrencyWithDescriptionAndPercentage("Gift Cards Sold", gcSold);
			o7.setFontColor(Constants.RED);
			tableCalculations.addRow(o7);
			
			HBCurrencyWithDescriptionAndPercentage o8 = new HBCurrencyWithDescriptionAndPercentage("Virtual Gift Cards Sold", vgcSold);
			o8.setFontColor(Constants.RED);
			tableCalculations.addRow(o8);
			
			HBCurrencyWithDescriptionAndPercentage rGrossSales = new HBCurrencyWithDescriptionAndPercentage("Gross Sales", grossSales);
			rGrossSales.setFontColor(Constants.GREEN);
			tableCalculations.addRow(rGrossSales);
			
			tableCalculations.addRow(new HBCurrencyWithDescriptionAndPercentage());

			
			// Summed separately from the detail rows so that the summary rows below also get it in
			// the basic view.
			double totalTaxCollected = 0.0d;
			for (TaxNumbers taxNumber : stfp.getTaxNumbers()) {
				totalTaxCollected += taxNumber.getTaxAmount();					
			}

			if (fullDetailsView) {

				
				for (TaxNumbers taxNumber : stfp.getTaxNumbers()) {
					// Tax is shown negated so that it reads as a deduction from the transactions.
					HBCurrencyWithDescriptionAndPercentage o = new HBCurrencyWithDescriptionAndPercentage(taxNumber.getSalesTax().getName(), -1d * taxNumber.getTaxAmount());
					o.setFontColor(Constants.RED);
					o.setTotal(totalTaxCollected);
					tableCalculations.addRow(o);
				}
				
				HBCurrencyWithDescriptionAndPercentage rTotalTax = new HBCurrencyWithDescriptionAndPercentage("Total Tax", -1d *  totalTaxCollected);
				rTotalTax.setFontColor(Constants.RED);
				// The total row uses its own negative value as its total.
				rTotalTax.setTotal(rTotalTax.getValue());
				tableCalculations.addRow(rTotalTax);
				tableCalculations.addRow(new HBCurrencyWithDescriptionAndPercentage());
			}
			
			// These three summary rows are added in both views.
			HBCurrencyWithDescriptionAndPercentage rTotalTransactions = new HBCurrencyWithDescriptionAndPercentage("Total Transactions", totalTransactions);
			rTotalTransactions.setFontColor(Constants.BLUE);
			
			HBCurrencyWithDescriptionAndPercentage rTotalTax = new HBCurrencyWithDescriptionAndPercentage("Total Tax", -1d *  totalTaxCollected);
			rTotalTax.setFontColor(Constants.RED);

			// With 650 in total transactions and 39 in tax, this returns 611; gift card sales are
			// not subtracted here, unlike gross sales.
			totalTransactionsWithoutTax = totalTransactions - totalTaxCollected;
			HBCurrencyWithDescriptionAndPercentage rTotalTransWithoutTax = new HBCurrencyWithDescriptionAndPercentage("Total Transactions Without Tax", totalTransactionsWithoutTax);
			rTotalTransWithoutTax.setFontColor(Constants.GREEN);
			
			tableCalculations.addRow(rTotalTransactions);			
			tableCalculations.addRow(rTotalTax);
			tableCalculations.addRow(rTotalTransWithoutTax);

		}
		
		return totalTransactionsWithoutTax;
	} // End of buildTablePaymentsAndNetSales

	private void fixSalesTaxForComps() {
		super.setMinorTaskDescription("Gathering Transactions...");
		// With no period set, nothing is recalculated.
		if (null != ifp) {
			// Selects transactions with tax above zero and an inclusive date range that have a
			// payment matching a paymentcomp row.
			String q1 = "select transactionid from  paymentcomp,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			// Returned as a set, so a transaction with several comp payments is processed once per
			// query.
			HashSet<Integer> idsComp = db.getIds(q1, ifp.getStart(), ifp.getEnd());
			// get the store comp, too
			String q2 = "select transactionid from  paymentcompstore,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			HashSet<Integer> idsCompStore = db.getIds(q2, ifp.getStart(), ifp.getEnd());
			
			// A transaction found by both queries is recalculated and saved twice.
			for (Integer i : idsComp) {
				Transaction t = SmokeUtils.getTransactionById(i);
				if (t == null) {
					// A transaction that cannot be loaded is reported, and the loop goes on with
					// the remaining ids.
					Utils.showMessageError("Unable to load " + i + ". Contact Support. ERR-STR-124 REF-" + ifp.getStart() + "-" + ifp.getEnd());
				} else {
					t.recalculateTaxAndSave();
				}
			}
			for (Integer i : idsCompStore) {
				Transaction t = SmokeUtils.getTransactionById(i);
				if (t == null) {
					Utils.showMessageError("Unable to load " + i + ". Contact Support. ERR-STR-124 REF-" + ifp.getStart() + "-" + ifp.getEnd());
				} else {
					t.recalculateTaxAndSave();
				}
			}
		}
	} // End of fixSalesTaxForComps

	/**
	 * Returns null if called before doInBackground has built the numbers.
	 */
	public SalesNumbersForPeriod getSalesNumbersForPeriod() {
		return this.stfp;
	} // End of getSalesNumbersForPeriod
	
	private void outputData() {
		// The flag starts false and nothing in this class changes it.
		if (outputData) {
			// The flag is local, so the header is logged on every call.
			boolean writeHeader = true;
			if (writeHeader) {
				LOGGER.info(SalesNumbersForPeriod.getHeader());
				writeHeader = false;
			}
			LOGGER.info(stfp.getData());

			// Date, Number of Taxed Line Items, comped sales, account / gc
			StringBuffer sb = new StringBuffer();
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(stfp.getIfp().getStart().getMillis()));
			sb.append(" - ");
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(stfp.getIfp().getEnd().getMillis()));
			sb.append(Utils.NEWLINE);
			sb.append("Number of Taxed Line Items," + stfp.getNumberOfTaxableLineItems());
			sb.append(Utils.NEWLINE);
			sb.append("Gross Sales," + stfp.getGrossSales());
			sb.append(Utils.NEWLINE);
			sb.append("Account & Gift Certificate Sales," + stfp.getAccountAndGiftCerts());
			sb.append(Utils.NEWLINE);
			sb.append("Comp Sales," + stfp.getComps());
			sb.append(Utils.NEWLINE);
			sb.append("Sales Tax," + stfp.getTax());
			sb.append(Utils.NEWLINE);
			sb.append("Net Sales," + stfp.getNetSales());
			sb.append(Utils.NEWLINE);
			sb.append("Net Taxable ," + stfp.getNetTaxableMethod2Simple());
			sb.append(Utils.NEWLINE);
			sb.append(Utils.NEWLINE);
			sb.append("Discounts," + stfp.getDiscounts());
			sb.append(Utils.NEWLINE);
			sb.append("Non Taxables," + stfp.getNonTaxableTotal());
			sb.append(Utils.NEWLINE);
			sb.append("Tax Exempt Trans," + stfp.getTaxExemptTransactions());
			sb.append(Utils.NEWLINE);
		}
	} // End of outputData
	
} // End of TaskSalesTaxLoaderTaskForProgressBarV4
