/*
 * Loads a period's sales tax report into a DialogSalesTaxReporting while a progress bar shows each
 * step. doInBackground first recalculates and saves tax on taxed transactions paid by comp or
 * store comp, then buildPaymentsTable creates the SalesNumbersForPeriod stored in d.stfp, which
 * every later step reads to fill the dialog's tables, text fields and labels. The order matters:
 * the tax fix is saved before the period numbers are built, and d.stfp must exist before any field
 * is filled. Any Exception is printed, after which the cursor is restored and the task is still
 * marked complete.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TaskSalesTaxLoaderTaskForProgressBar extends TaskForProgressBar {


	/**
	 * Dialog whose tables, fields and labels are written here; its interval, stfp,
	 * frequencyForSalesTax and writeHeader state are also read and set.
	 */
	private DialogSalesTaxReporting d = null;
	public TaskSalesTaxLoaderTaskForProgressBar(DialogSalesTaxReporting d) {
		// The first string is the task title; the second is the starting minor description that
		// later setMinorTaskDescription calls replace.
		super("Loading Sales Tax...", "Initializing....");
		this.d = d;

	}


	@Override
	public Void doInBackground() {
		// Any Exception from a step stops the remaining steps, but the code after the catch still
		// runs.
		try {


			Utils.setWaitCursor(d);


			// recalculate the tax for taxed transactions in the period that were paid with a comp payment
			super.setMinorTaskDescription("Gathering Transactions...");
			// Runs before buildPaymentsTable so the recalculated, saved tax is what the period
			// numbers are built from.
			fixSalesTaxForComps();


			super.setMinorTaskDescription("Building Payments Table...");
			// Assigns d.stfp; every d.stfp read below depends on this call finishing first.
			buildPaymentsTable();


			super.setMinorTaskDescription("Building Bank Deposits Table...");
			// Clearing first keeps a reload from appending duplicate deposit rows.
			d.tableBankDeposits.clear();
			for (CashHandlingEntry cashBankDeposit : d.stfp.getCashBankDeposits()) {
				d.tableBankDeposits.addRow(cashBankDeposit);
			}

			super.setMinorTaskDescription("Loading Sales Tax Numbers...");

			d.txtCash.setText(String.valueOf(d.stfp.getCash()));
			d.txtCashNeedToDeposit.setText(String.valueOf(d.stfp.getCashNeedToDeposit()));
			d.txtDepositedCash.setText(String.valueOf(d.stfp.getCashTotalBankDeposits()));

			d.txtSalesCash.setText(String.valueOf(d.stfp.getCash()));
			d.txtSalesCredit.setText(String.valueOf(d.stfp.getCredit()));
			d.txtSalesOther.setText(String.valueOf(Utils.round(d.stfp.getOther())));

			double pCredit = 0;
			double pCash = 0;
			double pOther = 0;
			// Guards the division: when gross sales are zero or negative, all three percentages
			// stay 0. For example, credit 750 of gross 1000 gives 75 before Utils.round.
			if (d.stfp.getGrossSales() > 0) {
				pCredit = Utils.round((d.stfp.getCredit() / d.stfp.getGrossSales()) * 100);
				pCash = Utils.round((d.stfp.getCash() / d.stfp.getGrossSales()) * 100);
				pOther = Utils.round((d.stfp.getOther() / d.stfp.getGrossSales()) * 100);
			}

			d.txtGrossSales2.setText(String.valueOf(d.stfp.getGrossSales()));
			d.lblPercentageCredit.setText(pCredit + "%");
			d.lblPercentageCash.setText(pCash + "%");
			d.lblPercentageOther.setText(pOther + "%");

			d.txtNontaxable.setText(String.valueOf(d.stfp.getNonTaxableTotal()));
			d.txtTaxExemptTransactions.setText(String.valueOf(d.stfp.getTaxExemptTransactions()));

			d.txtComped.setText(String.valueOf(Utils.round(d.stfp.getComps())));

			d.txtSalesTaxCollected1.setText(String.valueOf(Utils.round(d.stfp.getTax())));


			// Running totals for the breakout rows, used for the TOTAL row and the overall rate
			// label.
			double totalTaxCollected = 0;
			double totalPercentage = 0;
			double totalAmount = 0;

			super.setMinorTaskDescription("Loading Sales Tax Breakout Table...");
			d.tableSalesTax.clear();
			HashSet<TaxNumbers> taxNumbers = d.stfp.getTaxNumbers();
			// HashSet iteration order is unspecified, so the breakout row order can differ between
			// loads.
			for (TaxNumbers taxNumber : taxNumbers) {
				LOGGER.info(taxNumber.getV(TaxNumbers.MDI_BASIC));
				d.tableSalesTax.addRow(taxNumber);
				totalTaxCollected += taxNumber.getTaxAmount();
				totalPercentage += taxNumber.getTaxPercentageValue();
				totalAmount += taxNumber.getTaxAmountValue();
			}

			// The total row is appended after all per-tax rows so it sits at the bottom of the
			// table.
			TaxNumbers totalTaxNumbers = new TaxNumbers(d.stfp.getIfp(), TaxNumbers.TOTAL, totalTaxCollected);
			totalTaxNumbers.setTotals(totalPercentage, totalAmount);
			d.tableSalesTax.addRow(totalTaxNumbers);


			// The percent instance multiplies by 100, so a summed value of 0.0825 is shown as
			// 8.25%, with at most four fraction digits.
			NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
			nf.setMaximumFractionDigits(4);
			String taxRate = nf.format(totalPercentage);
			d.lblTaxRate.setText(taxRate);

			d.txtNetTaxableMethod2Simple.setText(String.valueOf(d.stfp.getNetTaxableMethod2Simple()));
			d.txtNetTaxableMethod1Calculated.setText(String.valueOf(d.stfp.getNetTaxableMethod1Calculated()));


			d.txtGrossSales.setText(String.valueOf(d.stfp.getGrossSales()));
			d.txtSalesTaxCollected2.setText(String.valueOf(Utils.round(d.stfp.getTax())));
			d.txtNetSales.setText(String.valueOf(d.stfp.getNetSales()));

			d.txtTotalPayments.setText(String.valueOf(d.stfp.getTotalSales()));
			d.txtSalesTaxCollected3.setText(String.valueOf(Utils.round(d.stfp.getTax())));
			d.txtNontaxable2.setText(String.valueOf(d.stfp.getNonTaxableTotal()));

			// The header is logged only once per dialog, because the flag is cleared after the
			// first load.
			if (d.writeHeader) {
				LOGGER.info(SalesNumbersForPeriod.getHeader());
				d.writeHeader = false;
			}
			LOGGER.info(d.stfp.getData());

			StringBuffer sb = new StringBuffer();

			// Starts with the period's start and end dates, followed by one "label,value" line per
			// figure.
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(d.stfp.getIfp().getStart().getMillis()));
			sb.append(" - ");
			sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(d.stfp.getIfp().getEnd().getMillis()));
			sb.append(Utils.NEWLINE);
			sb.append("Number of Taxed Line Items," + d.stfp.getNumberOfTaxableLineItems());
			sb.append(Utils.NEWLINE);
			sb.append("Gross Sales," + d.stfp.getGrossSales());
			sb.append(Utils.NEWLINE);
			sb.append("Account & Gift Certificate Sales," + d.stfp.getAccountAndGiftCerts());
			sb.append(Utils.NEWLINE);
			sb.append("Comp Sales," + d.stfp.getComps());
			sb.append(Utils.NEWLINE);
			sb.append("Sales Tax," + d.stfp.getTax());
			sb.append(Utils.NEWLINE);
			sb.append("Net Sales," + d.stfp.getNetSales());
			sb.append(Utils.NEWLINE);
			sb.append("Net Taxable ," + d.stfp.getNetTaxableMethod2Simple());
			sb.append(Utils.NEWLINE);
			sb.append(Utils.NEWLINE);
			sb.append("Discounts," + d.stfp.getDiscounts());
			sb.append(Utils.NEWLINE);
			sb.append("Non Taxables," + d.stfp.getNonTaxableTotal());
			sb.append(Utils.NEWLINE);
			sb.append("Tax Exempt Trans," + d.stfp.getTaxExemptTransactions());
			sb.append(Utils.NEWLINE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}


		// Reached after both success and a caught Exception, so the wait cursor set above is
		// always undone on those paths.
		Utils.setDefaultCursor(d);

		super.setMinorTaskDescription("Sales Tax Loaded...");
		// Marks the progress task finished; the Void result is always null.
		setComplete();
		return null;
	}


	/**
	 * Recalculates and saves the tax of every taxed transaction in the selected period
	 * that was paid with a comp or store comp payment.
	 */
	private void fixSalesTaxForComps() {

		// With no selected interval nothing is recalculated.
		IntervalForPeriod ifp = d.getInterval();

		if (null != ifp) {

			DatabaseAccessLocal db = SmokeUtils.getDB();

			// The inner select keeps only transactions with tax above zero whose dateTime lies in
			// the period, inclusive at both ends; q2 repeats this for store comp payments.
			String q1 = "select transactionid from  paymentcomp,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			// A HashSet holds each transaction id once, even when it has several comp payments.
			HashSet<Integer> idsComp = db.getIds(q1, ifp.getStart(), ifp.getEnd());

			String q2 = "select transactionid from  paymentcompstore,  transactionpayment  where transactionPaymentId = transactionpayment.id  and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
			HashSet<Integer> idsCompStore = db.getIds(q2, ifp.getStart(), ifp.getEnd());

			// A transaction paid with both a comp and a store comp payment is in both sets, so it
			// is recalculated in each loop.
			for (Integer i : idsComp) {
				Transaction t = SmokeUtils.getTransactionById(i);
				if (t == null) {
					// A transaction that cannot be loaded shows an error with the id and period,
					// and the loop continues with the next id.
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
	 * Sets whether the period's data may be copied, builds d.stfp for the interval and fills the
	 * payments table with one coloured row per payment type plus summary rows.
	 */
	private void buildPaymentsTable() {
		// Unlike fixSalesTaxForComps, this assumes getInterval returns a non-null interval.
		IntervalForPeriod ifp = d.getInterval();

		// Three cases: a period that has not ended disables copying with no Enable option; the
		// period just before the one containing now enables copying; an older period disables
		// copying, passes true, and tells the user to click Enable.
		if (ifp.getEndMillis() > System.currentTimeMillis()) {
			d.enableCopyingOfSalesTaxData(false, "<html><center>This period is not complete yet. " +
					"Numbers will be allowed to be copied after " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(ifp.getEndMillis()) + ".</html>", false);
		} else {
			// see if it's the most recently completed period
			if (ifp.getNext() != null && ifp.getNext().getInterval().contains(System.currentTimeMillis())) {
				d.enableCopyingOfSalesTaxData(true, "", false);
			} else {
				d.enableCopyingOfSalesTaxData(false, "<html><center>This period appears to older than just one period. " +
						"Click 'Enable' to copy the data. This is to help prevent copying the wrong data when paying Sales Tax.</html>", true);
			}
		}


		d.stfp = new SalesNumbersForPeriod(ifp);

		// The date panels are synced to the interval only when a sales tax frequency is set.
		if (d.frequencyForSalesTax != null) {
			d.panelDateStart.setDate(ifp.getStart());
			d.panelDateEnd.setDate(ifp.getEnd());
		}

		double totalAllPayments = 0;
		for (Map.Entry<String, Double> e : d.stfp.getPaymentTypeMap().entrySet()) {
			totalAllPayments += e.getValue();
		}

		// The rounded sum is used both for the Total row and as the divisor for each row's
		// percentage.
		totalAllPayments = Utils.round(totalAllPayments);


		DefaultTableModel m = (DefaultTableModel) d.tableSalesCollected.getModel();
		// Clears rows from any earlier load before the new ones are added.
		m.setRowCount(0);

		String startTag = "<html>";
		String fontOpenTag = "<font>";
		String fontCloseTag ="</font>";
		String cashCCTag = "<font color=\"green\">";
		String otherTag = "<font color=\"blue\">";
		String endTag = fontCloseTag + "</html>";

		for (Map.Entry<String, Double> e : d.stfp.getPaymentTypeMap().entrySet()) {
			Vector<Object> v = new Vector<>();

			String tag = "";
			// Card and cash types are green, the listed alternative types blue, and any other type
			// uses a plain font tag; endTag closes both the font and the html tag.
			if (e.getKey().equals("Credit Card [Retail]")) {
				tag = startTag + cashCCTag;
			} else if (e.getKey().equals("Credit Card [CNP]")) {
				tag = startTag + cashCCTag;
			} else if (e.getKey().equals("Cash")) {
				tag = startTag + cashCCTag;
			} else if ( e.getKey().equals("Check") ||
							e.getKey().equals("Swipe Simple") ||
							e.getKey().equals("PayPal") ||
							e.getKey().equals("Venmo") ||
							e.getKey().equals("Cash App") ||
							e.getKey().equals("Other")
					) {
				tag = startTag + otherTag;
			} else {
				tag = startTag + fontOpenTag;
			}

			v.add(tag + e.getKey() + endTag);
			v.add(tag + Constants.CURRENCY.format(e.getValue()) + endTag);
			// Share of all payments: 250 of a 1000 total gives 25. If the total is zero the double
			// division gives NaN or Infinity.
			v.add(tag + Utils.round((e.getValue() / totalAllPayments) * 100) + endTag);
			m.addRow(v);
		}

		Vector<Object> v = new Vector<>();
		v.add("Total");
		v.add(Constants.CURRENCY.format(totalAllPayments));
		v.add("");

		// Unlike the Total row, these subtotals come from stfp, not from summing the map.
		Vector<Object> vCashCC = new Vector<>();
		vCashCC.add(startTag + cashCCTag + "Cash/CC Total" + endTag);
		vCashCC.add(startTag + cashCCTag + Constants.CURRENCY.format(d.stfp.getCashAndCredit()) + endTag);
		vCashCC.add("");

		Vector<Object> vOther = new Vector<>();
		vOther.add(startTag + otherTag + "Other Total" + endTag);
		vOther.add(startTag + otherTag + Constants.CURRENCY.format(d.stfp.getOther()) + endTag);
		vOther.add("");

		Vector<Object> vCashCCOther = new Vector<>();
		vCashCCOther.add(startTag + "<b>" +  cashCCTag + "Cash/CC/Other Total" + endTag);
		vCashCCOther.add(startTag + "<b>" +  cashCCTag + Constants.CURRENCY.format(d.stfp.getGrossSales()) + endTag);
		vCashCCOther.add("");



		Vector<Object> vEmpty = new Vector<>();
		vEmpty.add("");
		vEmpty.add("");
		vEmpty.add("");

		// Final layout: blank, Total, blank, Cash/CC, Other, then the bold Cash/CC/Other row
		// showing gross sales.
		m.addRow(vEmpty);
		m.addRow(v);
		m.addRow(vEmpty);
		m.addRow(vCashCC);
		m.addRow(vOther);
		m.addRow(vCashCCOther);
	}

}
