/*
 * Runs in the background for the method-selector dialog and loads the sales tax figures for the
 * dialog's interval into that dialog's fields. doInBackground first recalculates and saves tax on
 * comped transactions. It then calls buildPaymentsTable, which replaces dialog.stfp with a fresh
 * SalesNumbersForPeriod, and every later step reads from that object. The task shares state with
 * the dialog through its fields (stfp, writeHeader and the text fields), so the sales numbers are
 * built only after the recalculated tax has been saved.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SalesTaxLoaderTaskForProgressBarForMethodSelector extends TaskForProgressBar {

	// Variables
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Set once in the constructor; every read and write below goes through this dialog's fields.
	 */
	private DialogSalesTaxReportingMethodSelector dialog = null;

	public SalesTaxLoaderTaskForProgressBarForMethodSelector(DialogSalesTaxReportingMethodSelector dialogSalesTaxReporting) {
		// The first argument is the major task description and the second is the initial minor
		// description shown on the progress bar.
		super("Loading Sales Tax...", "Initializing....");
		dialog = dialogSalesTaxReporting;
	}

	@Override
	public Void doInBackground() {

		try {

			// The default cursor is restored after the outer try/catch, so the wait cursor is
			// cleared even when loading fails.
			Utils.setWaitCursor(dialog);
			super.setMinorTaskDescription("Gathering Transactions From Comps...");
			// A failure while recalculating comps is only logged, and the load carries on with
			// whatever tax is already stored.
			try {
				fixSalesTaxForComps();
			} catch (Exception ex) {
				LOGGER.error("Unable to recalculate tax for comp transactions", ex);
			}

			super.setMinorTaskDescription("Building Payments Table...");
			// This must run before any read of dialog.stfp below because it replaces that object;
			// if it throws, the outer catch skips every field update.
			buildPaymentsTable();

			super.setMinorTaskDescription("Building Bank Deposits Table...");

			// ----------------------------------------
			// Load in Sales Tax Numbers
			// ----------------------------------------
			super.setMinorTaskDescription("Loading Sales Tax Numbers...");
			double pCredit = 0d;
			double pCash = 0d;
			double pOther = 0d;
			// The guard leaves all three shares at 0 when gross sales are zero or negative, which
			// avoids dividing by zero; for example, credit 250 against gross 1000 gives 250 / 1000
			// * 100 = 25 before rounding.
			if (dialog.stfp.getGrossSales() > 0) {
				pCredit = Utils.round(((dialog.stfp.getCredit() / dialog.stfp.getGrossSales()) * 100d));
				pCash = Utils.round(((dialog.stfp.getCash() / dialog.stfp.getGrossSales()) * 100d));
				pOther = Utils.round(((dialog.stfp.getOther() / dialog.stfp.getGrossSales()) * 100d));
			}
			dialog.txtSalesTaxCollected1.setText(String.valueOf(Utils.round(dialog.stfp.getTax())));

			// ----------------------------------------
			// Tax Calculations
			// ----------------------------------------
			double totalTaxCollected = 0d;
			double totalPercentage = 0d;
			double totalAmount = 0d;
			HashSet<TaxNumbers> taxNumbers = dialog.stfp.getTaxNumbers();
			// An empty set leaves all three totals at 0, and the rate label then reads 0%.
			for (TaxNumbers taxNumber : taxNumbers) {
				totalTaxCollected += taxNumber.getTaxAmount();
				totalPercentage += taxNumber.getTaxPercentageValue();
				totalAmount += taxNumber.getTaxAmountValue();
			}
			TaxNumbers totalTaxNumbers = new TaxNumbers(dialog.stfp.getIfp(), TaxNumbers.TOTAL, totalTaxCollected);
			totalTaxNumbers.setTotals(totalPercentage, totalAmount);
			// The percent format multiplies by 100, so a summed rate of 0.0825 shows as 8.25% and
			// 0.082575 shows as 8.2575% within the four-digit limit.
			NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
			nf.setMaximumFractionDigits(4);
			String taxRate = nf.format(totalPercentage);
			dialog.lblTaxRate.setText(taxRate);
			dialog.txtNetTaxableMethod2Simple.setText(String.valueOf(dialog.stfp.getNetTaxableMethod2Simple()));
			dialog.txtNetTaxableMethod1Calculated.setText(String.valueOf(dialog.stfp.getNetTaxableMethod1Calculated()));
			// The difference is simple minus calculated, rounded and then formatted as currency; a
			// positive value means the simple method gives the larger net taxable amount.
			dialog.lblNetTaxableDifference.setText(Constants.CURRENCY.format(Utils.round(dialog.stfp.getNetTaxableMethod2Simple() - dialog.stfp.getNetTaxableMethod1Calculated())));
			dialog.txtTotalPayments.setText(String.valueOf(dialog.stfp.getTotalSales()));
			dialog.txtSalesTaxCollected3.setText(String.valueOf(Utils.round(dialog.stfp.getTax())));
			dialog.txtNontaxable2.setText(String.valueOf(dialog.stfp.getNonTaxableTotal()));

			// The flag lives on the dialog rather than the task, so the header is logged once per
			// dialog and later loads log only the data row.
			if (dialog.writeHeader) {
				LOGGER.info(SalesNumbersForPeriod.getHeader());
				dialog.writeHeader = false;
			}
			LOGGER.info(dialog.stfp.getData());

			// Builds label,value lines for the period, beginning with the start and end dates of
			// the interval.
			StringBuffer sb = new StringBuffer();
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(dialog.stfp.getIfp().getStart().getMillis()));
			sb.append(" - ");
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(dialog.stfp.getIfp().getEnd().getMillis()));
			sb.append(Utils.NEWLINE);
			sb.append("Number of Taxed Line Items," + dialog.stfp.getNumberOfTaxableLineItems());
			sb.append(Utils.NEWLINE);
			sb.append("Gross Sales," + dialog.stfp.getGrossSales());
			sb.append(Utils.NEWLINE);
			sb.append("Account & Gift Certificate Sales," + dialog.stfp.getAccountAndGiftCerts());
			sb.append(Utils.NEWLINE);
			sb.append("Comp Sales," + dialog.stfp.getComps());
			sb.append(Utils.NEWLINE);
			sb.append("Sales Tax," + dialog.stfp.getTax());
			sb.append(Utils.NEWLINE);
			sb.append("Net Sales," + dialog.stfp.getNetSales());
			sb.append(Utils.NEWLINE);
			sb.append("Net Taxable ," + dialog.stfp.getNetTaxableMethod2Simple());
			sb.append(Utils.NEWLINE);
			sb.append(Utils.NEWLINE);
			sb.append("Discounts," + dialog.stfp.getDiscounts());
			sb.append(Utils.NEWLINE);
			sb.append("Non Taxables," + dialog.stfp.getNonTaxableTotal());
			sb.append(Utils.NEWLINE);
			sb.append("Tax Exempt Trans," + dialog.stfp.getTaxExemptTransactions());
			sb.append(Utils.NEWLINE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Utils.setDefaultCursor(dialog);
		super.setMinorTaskDescription("Sales Tax Loaded...");
		// Called outside the try/catch, so the progress bar is always marked complete, even after
		// an error.
		setComplete();

		return null;
	}

	/**
	 * Recalculates and saves tax for transactions in the interval that have positive tax and at
	 * least one comp or store-comp payment. A null interval does nothing.
	 */
	private void fixSalesTaxForComps() {
		IntervalForPeriod ifp = dialog.getInterval();
		if (null != ifp) {
			// Pull in all of the transactions that are comps from db
			DatabaseAccessLocal db = SmokeUtils.getDB();

			// Both date bounds are inclusive. The HashSet merges a transaction that has several
			// comp payments, so each id is recalculated once per query.
			String q1 = "select transactionid from  paymentcomp,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			HashSet<Integer> idsComp = db.getIds(q1, ifp.getStart(), ifp.getEnd());

			String q2 = "select transactionid from  paymentcompstore,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			HashSet<Integer> idsCompStore = db.getIds(q2, ifp.getStart(), ifp.getEnd());

			// -------------------------------
			// Recalculate the tax on each comp transaction
			// -------------------------------
			for (Integer i : idsComp) {
				// A null result from the lookup here is skipped so the remaining comps are still
				// recalculated.
				Transaction t = SmokeUtils.getTransactionById(i);
				if (t != null) {
					t.recalculateTaxAndSave();
				}
			}

			// A transaction that appears in both sets is recalculated a second time here.
			for (Integer i : idsCompStore) {
				Transaction t = SmokeUtils.getTransactionById(i);
				if (t != null) {
					t.recalculateTaxAndSave();
				}
			}
		}
	}

	/**
	 * Builds a new SalesNumbersForPeriod for the dialog's current interval and stores it on the
	 * dialog, replacing any earlier one.
	 */
	private void buildPaymentsTable() {

		// -------------------------------------------------
		// Load in data for the period
		// -------------------------------------------------
		IntervalForPeriod ifp = dialog.getInterval();
		dialog.stfp = new SalesNumbersForPeriod(ifp);

		if (dialog.frequencyForSalesTax != null) {
		}

		// -------------------------------------------------
		// Payment Types
		// -------------------------------------------------
		double totalAllPayments = 0d;
		// Sums every payment-type amount in the period and rounds the result.
		for (Map.Entry<String, Double> e : dialog.stfp.getPaymentTypeMap().entrySet()) {
			totalAllPayments += e.getValue();
		}
		totalAllPayments = Utils.round(totalAllPayments);

	}

}
