/*
 * Loads sales-tax report figures for one period in the background and fills up to three
 * caller-supplied tables. doInBackground first recalculates and saves the tax of comp-paid taxed
 * transactions, then builds a SalesNumbersForPeriod snapshot that every table builder reads. Net
 * sales from the payments table feed the sales-tax table, so the payments table must be built
 * first. Any table passed as null is skipped.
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

import java.awt.Color;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskSalesTaxLoaderTaskForProgressBarDoug extends TaskForProgressBar {

	private boolean outputData = false;
	/**
	 * Taken once, when the task object is constructed, and used only for the comp transaction id
	 * queries.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private boolean fullDetailsView = false;
	/**
	 * Start and end of the reporting period; both bounds are inclusive in the comp queries.
	 */
	private IntervalForPeriod ifp = null;
	private HBTable tablePaymentsToNetSales = null;
	private HBTable tableBankDeposits = null;

	private HBTable tableSalesTax = null;

	/**
	 * Stays null until doInBackground reaches its construction, so getSalesNumbersForPeriod
	 * returns null before then or if an earlier step threw.
	 */
	private SalesNumbersForPeriod stfp = null;

	/**
	 * Any of the three tables may be null; each builder checks its own table and leaves it
	 * untouched when absent.
	 */
	public TaskSalesTaxLoaderTaskForProgressBarDoug(final boolean fullDetailsView, final IntervalForPeriod ifp, HBTable tablePaymentsToNetSales, HBTable tableSalesTax, HBTable tableBankDeposits) {
		super("Loading Sales Tax...", "Initializing....");

		this.fullDetailsView = fullDetailsView;
		this.ifp = ifp;
		this.tablePaymentsToNetSales = tablePaymentsToNetSales;
		this.tableSalesTax = tableSalesTax;
		this.tableBankDeposits = tableBankDeposits;
	}


	@Override
	public Void doInBackground() {
		// Tax fixes must be saved before the SalesNumbersForPeriod is created, so the period
		// snapshot reads the recalculated tax values.
		try {
			super.setMinorTaskDescription("Gathering Sales Numbers For Period...");

			this.fixSalesTaxForComps();
			this.stfp = new SalesNumbersForPeriod(this.ifp);

			double totalNetSales = this.buildTablePaymentsAndNetSales();
			this.buildTableBankDeposits();
			this.buildTableSalesTax(totalNetSales);

			this.outputData();

			super.setMinorTaskDescription("Sales Tax Loaded...");

		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.showMessageError(ex);
		}
		super.setComplete();
		return null;
	}

	/**
	 * Appends one row per tax, then a TOTAL row whose percentage, amount, collected and expected
	 * sums are accumulated from those rows.
	 */
	private void buildTableSalesTax(double totalNetSales) {
		super.setMinorTaskDescription("Loading Sales Tax Numbers...");
		if (this.tableSalesTax != null) {
			double totalTaxCollected = 0;
			double totalPercentage = 0;
			double totalAmount = 0;
			super.setMinorTaskDescription("Loading Sales Tax Numbers...");
			HashSet<TaxNumbers> taxNumbers = this.stfp.getTaxNumbers();
			this.tableSalesTax.clear();
			double expectedTaxAmount = 0;

			super.setMinorTaskDescription("Loading Sales Tax Breakout Table...");
			// The set is a HashSet, so the order of the per-tax rows is not defined; only the
			// TOTAL row is guaranteed to come last.
			for (TaxNumbers taxNumber :  taxNumbers) {
				// Each tax row receives the net sales figure from the payments table, e.g. 92.00
				// when gross is 100.00 and tax is 8.00.
				taxNumber.setTotalNetSales(totalNetSales);
				this.tableSalesTax.addRow(taxNumber);
				totalPercentage += taxNumber.getTaxPercentageValue();
				totalAmount += taxNumber.getTaxAmountValue();
				totalTaxCollected += taxNumber.getTaxAmount();
				// Taxes without an expected amount add nothing to the expected total rather than
				// failing.
				if (taxNumber.getExpectedTaxAmount() != null) {
					expectedTaxAmount += taxNumber.getExpectedTaxAmount();
				}
			}
			LOGGER.info("totalAmount = " + totalAmount);
			LOGGER.info("totalTaxCollected = " + totalTaxCollected);
			LOGGER.info("expectedTaxAmount = " + expectedTaxAmount);
			TaxNumbers totalTaxNumbers = new TaxNumbers(this.stfp.getIfp(), TaxNumbers.TOTAL, totalTaxCollected);
			totalTaxNumbers.setTotals(totalPercentage, totalAmount);
			totalTaxNumbers.setExpectedTaxAmount(expectedTaxAmount);
			this.tableSalesTax.addRow(totalTaxNumbers);
		}

	}

	private void buildTableBankDeposits() {
		super.setMinorTaskDescription("Building Bank Deposits Table...");
		if (this.tableBankDeposits != null) {
			this.tableBankDeposits.clear();
			// One row per cash bank deposit entry, in the order the snapshot returns them.
			for (CashHandlingEntry deposit : this.stfp.getCashBankDeposits()) {
				this.tableBankDeposits.addRow(deposit);
			}
		}

	}

	/**
	 * Returns gross minus total tax collected; when there is no payments table, the initial
	 * literal is returned and passed on to the sales-tax table.
	 */
	private double buildTablePaymentsAndNetSales() {
		double totalNetSales = 9999999.69d;
		super.setMinorTaskDescription("Building Payments Table...");
		if (this.tablePaymentsToNetSales != null) {
			double grossSales = this.getGross();
			this.tablePaymentsToNetSales.clear();

			// Full view lists each payment type with its share of gross: card and cash types in
			// green, the named alternative methods in blue, and any other key with a null colour.
			if (this.fullDetailsView) {
				for (Map.Entry<String, Double> e : this.stfp.getPaymentTypeMap().entrySet()) {

					Color c = null;

					if (e.getKey().equals("Credit Card [Retail]")) {
						c = Constants.GREEN;
					} else if (e.getKey().equals("Credit Card [CNP]")) {
						c = Constants.GREEN;
					} else if (e.getKey().equals("Cash")) {
						c = Constants.GREEN;
					} else if (e.getKey().equals("Check") || e.getKey().equals("Swipe Simple") || e.getKey().equals("PayPal") || e.getKey().equals("Venmo") || e.getKey().equals("Cash App") || e.getKey().equals("Other")) {
						c = Color.BLUE;
					}
					final HBCurrencyWithDescriptionAndPercentage o = new HBCurrencyWithDescriptionAndPercentage(e.getKey(), e.getValue());
					o.setFontColor(c);
					o.setTotal(grossSales);
					this.tablePaymentsToNetSales.addRow(o);
				}
			}



			if (this.fullDetailsView) {
				final HBCurrencyWithDescriptionAndPercentage rGrossSales = new HBCurrencyWithDescriptionAndPercentage("Gross Sales", grossSales);
				rGrossSales.setTotal(grossSales);
				rGrossSales.setFontColor(Constants.GREEN);
				this.tablePaymentsToNetSales.addRow(rGrossSales);
				this.tablePaymentsToNetSales.addRow(new HBCurrencyWithDescriptionAndPercentage());
			}

			// Summed separately from the sales-tax table so this method can compute net sales
			// without depending on that table being present.
			double totalTaxCollected = 0;
			for (TaxNumbers taxNumber : this.stfp.getTaxNumbers()) {
				totalTaxCollected += taxNumber.getTaxAmount();
			}

			if (this.fullDetailsView) {
				for (TaxNumbers taxNumber : this.stfp.getTaxNumbers()) {
					// Tax rows are negated so they read as deductions from gross; each row's
					// percentage is against the total tax collected.
					final HBCurrencyWithDescriptionAndPercentage o = new HBCurrencyWithDescriptionAndPercentage(taxNumber.getSalesTax().getName(), -1.0d * taxNumber.getTaxAmount());
					o.setFontColor(Constants.RED);
					o.setTotal(totalTaxCollected);
					this.tablePaymentsToNetSales.addRow(o);
				}

				final HBCurrencyWithDescriptionAndPercentage rTotalTax = new HBCurrencyWithDescriptionAndPercentage("Total Tax", -1.0d * totalTaxCollected);
				rTotalTax.setFontColor(Constants.RED);
				// The Total Tax row uses its own negated value as its total, so it shows the whole
				// of itself.
				rTotalTax.setTotal(rTotalTax.getValue());
				this.tablePaymentsToNetSales.addRow(rTotalTax);
				this.tablePaymentsToNetSales.addRow(new HBCurrencyWithDescriptionAndPercentage());
			}

			// These three summary rows are added in every view; in the full view they repeat Gross
			// and Total Tax after the detailed breakdown.
			final HBCurrencyWithDescriptionAndPercentage rGrossSales2 = new HBCurrencyWithDescriptionAndPercentage("Gross Sales", grossSales);
			rGrossSales2.setFontColor(Constants.GREEN);
			final HBCurrencyWithDescriptionAndPercentage rTotalTax2 = new HBCurrencyWithDescriptionAndPercentage("Total Tax", -1.0d * totalTaxCollected);
			rTotalTax2.setFontColor(Constants.RED);

			// Example: payments Cash 60.00 and Credit Card 40.00 give gross 100.00; taxes of 5.00
			// and 3.00 give 8.00, so net sales is 92.00.
			totalNetSales = grossSales - totalTaxCollected;
			final HBCurrencyWithDescriptionAndPercentage rNetSales = new HBCurrencyWithDescriptionAndPercentage("Net Sales", totalNetSales);
			rNetSales.setFontColor(Constants.GREEN);


			this.tablePaymentsToNetSales.addRow(rGrossSales2);
			this.tablePaymentsToNetSales.addRow(rTotalTax2);
			this.tablePaymentsToNetSales.addRow(rNetSales);
		}

		return totalNetSales;
	}

	/**
	 * Finds taxed transactions in the period that have a comp or store-comp payment, reloads each
	 * and recalculates and saves its tax.
	 */
	private void fixSalesTaxForComps() {

		super.setMinorTaskDescription("Gathering Transactions...");	
		if (null != this.ifp) {

			// recalculate and save the tax of taxed transactions in the period that were paid with comps

			String q1 = "select transactionid from  paymentcomp,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			final HashSet<Integer> idsComp = this.db.getIds(q1,this.ifp.getStart(), this.ifp.getEnd());
            
			String q2 = "select transactionid from  paymentcompstore,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			final HashSet<Integer> idsCompStore = this.db.getIds(q2,this.ifp.getStart(), this.ifp.getEnd());
            
			// A HashSet removes duplicates within each query's ids, but a transaction found by
			// both queries is recalculated once per set.
			for (final Integer i : idsComp) {
				final Transaction t = SmokeUtils.getTransactionById(i);
				// An id that cannot be loaded only shows an error with the period bounds; the loop
				// carries on with the remaining ids.
				if (t == null) {
					Utils.showMessageError("Unable to load " + i + ". Contact Support. ERR-STR-124 REF-" + this.ifp.getStart() + "-" + this.ifp.getEnd());
				} else {
					t.recalculateTaxAndSave();
				}

			}

			for (final Integer i : idsCompStore) {
				final Transaction t = SmokeUtils.getTransactionById(i);
				if (t == null) {
					Utils.showMessageError("Unable to load " + i + ". Contact Support. ERR-STR-124 REF-" + this.ifp.getStart() + "-" + this.ifp.getEnd());
				} else {
					t.recalculateTaxAndSave();
				}

			}



		}
	}


	/**
	 * Sums every payment-type amount and rounds once at the end, so individual values are not
	 * rounded before adding.
	 */
	private double getGross() {
		double gross = 0;
		LinkedHashMap<String, Double> payments = this.stfp.getPaymentTypeMap();
		for (Map.Entry<String, Double> e : payments.entrySet()) {
			gross += e.getValue();
		}
		gross = Utils.round(gross);
		return gross;
	}

	public SalesNumbersForPeriod getSalesNumbersForPeriod() {
		return this.stfp;
	}

	/**
	 * Runs only when the outputData field is true; it logs the SalesNumbersForPeriod header and
	 * data line, then assembles period totals as comma-separated lines.
	 */
	private void outputData() {
		if (outputData) {

			boolean writeHeader = true;
			if (writeHeader) {
				LOGGER.info(SalesNumbersForPeriod.getHeader());
				writeHeader = false;
			}

			LOGGER.info(this.stfp.getData());
			StringBuffer sb = new StringBuffer();

			// The first line gives the period start and end dates in human-readable form,
			// separated by a dash.
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(this.stfp.getIfp().getStart().getMillis()));
			sb.append(" - ");
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(this.stfp.getIfp().getEnd().getMillis()));
			sb.append(Utils.NEWLINE);

			sb.append("Number of Taxed Line Items,"+this.stfp.getNumberOfTaxableLineItems());
			sb.append(Utils.NEWLINE);


			sb.append("Gross Sales,"+this.stfp.getGrossSales());
			sb.append(Utils.NEWLINE);

			sb.append("Account & Gift Certificate Sales,"+this.stfp.getAccountAndGiftCerts());
			sb.append(Utils.NEWLINE);

			sb.append("Comp Sales,"+this.stfp.getComps());
			sb.append(Utils.NEWLINE);

			sb.append("Sales Tax,"+this.stfp.getTax());
			sb.append(Utils.NEWLINE);

			sb.append("Net Sales,"+this.stfp.getNetSales());
			sb.append(Utils.NEWLINE);
			sb.append("Net Taxable ,"+this.stfp.getNetTaxableMethod2Simple());
			sb.append(Utils.NEWLINE);
			sb.append(Utils.NEWLINE);

			sb.append("Discounts,"+this.stfp.getDiscounts());
			sb.append(Utils.NEWLINE);


			sb.append("Non Taxables,"+this.stfp.getNonTaxableTotal());
			sb.append(Utils.NEWLINE);

			sb.append("Tax Exempt Trans,"+this.stfp.getTaxExemptTransactions());
			sb.append(Utils.NEWLINE);

		}
	}



}
