/*
 * Loads sales numbers for a fixed interval and fills two caller-supplied tables: one with payment
 * totals grouped by whether money was received plus gift card sales, the other with the period's
 * cash bank deposits. doInBackground works in order: it recalculates tax on comped transactions,
 * builds the SalesNumbersForPeriod, fills the calculations table, fills the deposits table, then
 * runs optional logging. The getters expose the sales numbers, the money-received total and the
 * cash total, and these are filled in only once the task has run. Any exception is printed and
 * shown to the user, and the task is marked complete either way.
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
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;
import java.util.Map;

public class TaskSalesByPaymentType extends TaskForProgressBar {

	// Variables
	private boolean outputData = false;
	/**
	 * Taken when the task is constructed and used both for the comp id queries and for the gift
	 * card totals.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * When true, the calculations table gets header, per-type and total rows for both payment
	 * groups; when false, it gets only the gift card rows.
	 */
	private boolean fullDetailsView = false;
	private IntervalForPeriod ifp = null;
	private HBTable tableCalculations = null;
	private HBTable tableBankDeposits = null;
	private SalesNumbersForPeriod stfp = null;
	/**
	 * Summed only inside the tableCalculations branch, so it stays 0 when that table is null.
	 */
	private double totalTransactions_MoneyReceived = 0d;
	/**
	 * Set only in the full-details view, from the entry named exactly "Cash"; otherwise it stays
	 * 0.
	 */
	private double totalCash = 0d;

	/**
	 * Either table may be null, and each null table is skipped without error.
	 */
	public TaskSalesByPaymentType(boolean fullDetailsView, IntervalForPeriod ifp, HBTable tableCalculations, HBTable tableBankDeposits) {
		super("Loading Sales By Payment Type", "Initializing....");
		this.fullDetailsView = fullDetailsView;
		this.ifp = ifp;
		this.tableCalculations = tableCalculations;
		this.tableBankDeposits = tableBankDeposits;
	}

	@Override
	public Void doInBackground() {

		try {

			super.setMinorTaskDescription("Gathering Sales Numbers For Period...");

			// Comps are recalculated before the sales numbers are built, so the numbers are read
			// after the recalculated tax has been saved.
			fixSalesTaxForComps();

			stfp = new SalesNumbersForPeriod(ifp);
			buildTablePaymentsAndNetSales();

			buildTableBankDeposits();

			outputData();

			super.setMinorTaskDescription("Information Loaded...");

		} catch (Exception ex) {
			ex.printStackTrace();
			// The error is shown to the user as well as printed, and setComplete still runs
			// afterwards.
			Utils.showMessageError(ex);
		}

		setComplete();
		return null;
	}
	
	/**
	 * Clears the table first, then adds one row for each cash bank deposit in the order the sales
	 * numbers return them.
	 */
	private void buildTableBankDeposits() {
		super.setMinorTaskDescription("Building Bank Deposits Table...");
		if (tableBankDeposits != null) {
			tableBankDeposits.clear();
			for (CashHandlingEntry deposit : stfp.getCashBankDeposits()) {
				tableBankDeposits.addRow(deposit);
			}
		}
	}
	
	/**
	 * Splits the payment-type totals into money-received and not-received groups and, when the
	 * table is present, writes group rows and gift card rows to it.
	 */
	private double buildTablePaymentsAndNetSales() {
		
		double totalTransactionsWithoutTax = 9_999_999.69;

		super.setMinorTaskDescription("Building Payments Table...");
		if (tableCalculations != null) {
			tableCalculations.clear();

			double totalTransactions = 0d;
			HashSet<String> paymentTypesMoneyReceived = new HashSet<>();
			// Payment-type names that count as money received. Any other key in the map, matched
			// by exact, case-sensitive string, falls into the not-received group.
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

			double totalTransactions_MoneyNotReceived = 0d;
			// For example, a map of Cash 100 and Comp 20 gives 100 received and 20 not received.
			for (Map.Entry<String, Double> e : stfp.getPaymentTypeMap().entrySet()) {
				if (paymentTypesMoneyReceived.contains(e.getKey())) {
					totalTransactions_MoneyReceived += e.getValue();
				} else {
					totalTransactions_MoneyNotReceived += e.getValue();
				}
			}

			// --------------------------------------------#
			// | Transactions that have money associated to them
			// --------------------------------------------#
			if (fullDetailsView) {
				// A header row with a null amount that labels the group.
				HBCurrencyWithDescriptionAndPercentage o = new HBCurrencyWithDescriptionAndPercentage("Trans [MONEY IN]", null);
				o.setFontColor(Constants.GREEN);
				tableCalculations.addRow(o);
				for (Map.Entry<String, Double> e : stfp.getPaymentTypeMap().entrySet()) {
					if (paymentTypesMoneyReceived.contains(e.getKey())) {
						HBCurrencyWithDescriptionAndPercentage o2 = new HBCurrencyWithDescriptionAndPercentage(e.getKey(), e.getValue());
						o2.setFontColor(Constants.GREEN);
						// Each row gets the total of its own group, not the grand total.
						o2.setTotal(totalTransactions_MoneyReceived);
						tableCalculations.addRow(o2);
						if (e.getKey().equals("Cash")) {
							totalCash = e.getValue();
						}
					}
				}
				HBCurrencyWithDescriptionAndPercentage o2 = new HBCurrencyWithDescriptionAndPercentage("Total", totalTransactions_MoneyReceived);
				o2.setFontColor(Constants.GREEN);
				o2.setTotal(totalTransactions_MoneyReceived);
				tableCalculations.addRow(o2);
				// A blank row from the no-argument constructor separates this group from the next.
				tableCalculations.addRow(new HBCurrencyWithDescriptionAndPercentage());
			}

			// --------------------------------------------#
			// | Transactions with no money associated to them
			// --------------------------------------------#
			if (fullDetailsView) {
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

			// Computed in both views, not only in the full-details view.
			totalTransactions = totalTransactions_MoneyNotReceived + totalTransactions_MoneyReceived;

			// --------------------------------------------#
			// | Gift card sales (SKU -2: gift cards, SKU -1: virtual gift cards)
			// --------------------------------------------#
			double gcSold = db.getSalesForSpecificItemSkuTotalMoney(ifp.getStart(), ifp.getEnd(), -2);
			double vgcSold = db.getSalesForSpecificItemSkuTotalMoney(ifp.getStart(), ifp.getEnd(), -1);

			// For example, 1000 in transactions minus 50 in gift cards and 25 in virtual gift
			// cards gives 925.
			double grossSales = totalTransactions - gcSold - vgcSold;

			// The gift card rows are added in both views.
			HBCurrencyWithDescriptionAndPercentage o7 = new HBCurrencyWithDescriptionAndPercentage("Gift Cards Sold", gcSold);
			o7.setFontColor(Constants.RED);
			tableCalculations.addRow(o7);

			HBCurrencyWithDescriptionAndPercentage o8 = new HBCurrencyWithDescriptionAndPercentage("Virtual Gift Cards Sold", vgcSold);
			o8.setFontColor(Constants.RED);
			tableCalculations.addRow(o8);

		}
		return totalTransactionsWithoutTax;
	}

	/**
	 * Uses the same comp queries as the dialog loader, but a transaction that cannot be loaded
	 * raises an error message and the loop moves on to the next id.
	 */
	private void fixSalesTaxForComps() {

		super.setMinorTaskDescription("Gathering Information...");
		if (null != ifp) {

			// Pull in all of the transactions that are comps from db
			String q1 = "select transactionid from  paymentcomp,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			HashSet<Integer> idsComp = db.getIds(q1, ifp.getStart(), ifp.getEnd());

			String q2 = "select transactionid from  paymentcompstore,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			HashSet<Integer> idsCompStore = db.getIds(q2, ifp.getStart(), ifp.getEnd());

			// -------------------------------
			// Recalculate the tax on each comp transaction
			// -------------------------------
			for (Integer i : idsComp) {
				Transaction t = SmokeUtils.getTransactionById(i);
				if (t == null) {
					// One message for each id that fails to load, giving the id and both interval
					// bounds.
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
	}

	/**
	 * Returns null until doInBackground has built the sales numbers.
	 */
	public SalesNumbersForPeriod getSalesNumbersForPeriod() {
		return stfp;
	}
	
	/**
	 * Runs only when the outputData flag is true; it logs the header, then the data row, then
	 * builds the label,value summary for the period.
	 */
	private void outputData() {
		if (outputData) {
			boolean writeHeader = true;
			if (writeHeader) {
				LOGGER.info(SalesNumbersForPeriod.getHeader());
				writeHeader = false;
			}
			LOGGER.info(stfp.getData());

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
	}

	/**
	 * Filled in only after the calculations table has been built.
	 */
	public double getTotalTransactions_MoneyReceived() {
		return totalTransactions_MoneyReceived;
	}

	public double getTotalCash() {
		return totalCash;
	}
}
