/*
 * Recomputes one sales-tax period for the DialogSalesTaxReportingMethodSelector held in d and
 * shows the figures that compare the two net-taxable methods. doInBackground re-saves tax on taxed
 * transactions in the interval that were paid with comp payments. buildPaymentsTable then replaces
 * d.stfp with a SalesNumbersForPeriod for that interval. Only after that are d.stfp values read
 * into the tax rate label, the two net-taxable fields, their difference and the payment and tax
 * fields. No tables are filled here.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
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

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Dialog this task writes into; it supplies the interval, and it keeps d.stfp and the
     * writeHeader flag between runs.
     */
    private DialogSalesTaxReportingMethodSelector d = null;

    /**
     * The dialog must be non-null, since every step dereferences it.
     */
    public SalesTaxLoaderTaskForProgressBarForMethodSelector(DialogSalesTaxReportingMethodSelector dialogSalesTaxReporting) {
        super("Loading Sales Tax...", "Initializing....");
        this.d = dialogSalesTaxReporting;
    }

    /**
     * Returns null after setting the bar to 100; the minor description is updated as each phase
     * starts.
     */
    @Override
    public Void doInBackground() {
        Utils.setWaitCursor(d);

        // Recalculate tax on taxed transactions in this period that were paid with comps
        super.setMinorTaskDescription("Gathering Transactions From Comps...");
        fixSalesTaxForComps();

        super.setMinorTaskDescription("Building Payments Table...");
        // Must run before any d.stfp read below, since it assigns d.stfp for the current interval.
        buildPaymentsTable();

        super.setMinorTaskDescription("Building Bank Deposits Table...");

        super.setMinorTaskDescription("Loading Sales Tax Numbers...");

        double pCredit = 0;
        double pCash = 0;
        double pOther = 0;
        // A gross of zero keeps each share at 0; for example, cash 400 out of a gross of 800 gives
        // 400 / 800 * 100 = 50 before Utils.round.
        if (d.stfp.getGrossSales() > 0) {
            pCredit = Utils.round(d.stfp.getCredit() / d.stfp.getGrossSales() * 100);
            pCash = Utils.round(d.stfp.getCash() / d.stfp.getGrossSales() * 100);
            pOther = Utils.round(d.stfp.getOther() / d.stfp.getGrossSales() * 100);
        }

        d.txtSalesTaxCollected1.setText(String.valueOf(Utils.round(d.stfp.getTax())));

        double totalTaxCollected = 0;
        double totalPercentage = 0;
        double totalAmount = 0;

        // Sums across the tax rows from getTaxNumbers(true); totalPercentage feeds the rate label
        // below.
        for (TaxNumbers taxNumber : d.stfp.getTaxNumbers(true)) {
            totalTaxCollected += taxNumber.getTaxAmount();
            totalPercentage += taxNumber.getTaxPercentageValue();
            totalAmount += taxNumber.getTaxAmountValue();
        }
        TaxNumbers totalTaxNumbers = new TaxNumbers(TaxNumbers.TOTAL, totalTaxCollected);
        totalTaxNumbers.setTotals(totalPercentage, totalAmount);
        // The percent format multiplies by 100, so a sum of 0.07 shows as 7%, with at most four
        // fraction digits.
        NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
        nf.setMaximumFractionDigits(4);
        String taxRate = nf.format(totalPercentage);

        d.lblTaxRate.setText(taxRate);

        d.txtNetTaxableMethod2Simple.setText(String.valueOf(d.stfp.getNetTaxableMethod2Simple()));
        d.txtNetTaxableMethod1Calculated.setText(String.valueOf(d.stfp.getNetTaxableMethod1Calculated()));
        
        // Method 2 minus method 1, rounded and then formatted with Constants.CURRENCY; for
        // example, 1000.00 and 980.50 give 19.5.
        d.lblNetTaxableDifference.setText(Constants.CURRENCY.format(Utils.round(d.stfp.getNetTaxableMethod2Simple() - d.stfp.getNetTaxableMethod1Calculated())));

        d.txtTotalPayments.setText(String.valueOf(d.stfp.getTotalSales()));
        d.txtSalesTaxCollected3.setText(String.valueOf(Utils.round(d.stfp.getTax())));
        d.txtNontaxable2.setText(String.valueOf(d.stfp.getNonTaxableTotal()));

        // Logs the header once per dialog; later runs log only the data line.
        if (d.writeHeader) {
            LOGGER.info(SalesNumbersForPeriod.getHeader());
            d.writeHeader = false;
        }
        LOGGER.info(d.stfp.getData());

        StringBuffer sb = new StringBuffer();
        sb.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(d.stfp.getIfp().getStart().getMillis())+" - "+Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(d.stfp.getIfp().getEnd().getMillis()));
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

        Utils.setDefaultCursor(d);

        super.setMinorTaskDescription("Sales Tax Loaded...");
        setProgressBarValue(100);
        return null;
    }

    /**
     * Re-saves tax for each transaction with tax above zero, dated within the interval inclusive,
     * that has a payment in paymentcomp or paymentcompstore. It is skipped when the dialog has no
     * interval.
     */
    private void fixSalesTaxForComps() {
        IntervalForPeriod ifp = d.getInterval();
        if (null != ifp) {
            DatabaseAccessLocal db = SmokeUtils.getDB();

            String q1 = "select transactionid from  paymentcomp, "
                    + " transactionpayment "
                    + " where transactionPaymentId = transactionpayment.id "
                    + " and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
            // HashSet results hold each id once per query; an id returned by both queries is
            // recalculated in both loops.
            HashSet<Integer> idsComp = db.getIds(q1, ifp.getStart(), ifp.getEnd());

            String q2 = "select transactionid from  paymentcompstore, "
                    + " transactionpayment "
                    + " where transactionPaymentId = transactionpayment.id "
                    + " and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
            HashSet<Integer> idsCompStore = db.getIds(q2, ifp.getStart(), ifp.getEnd());

            for (Integer i : idsComp) {
                Transaction t = SmokeUtils.getTransactionById(i);
                t.recalculateTaxAndSave();
            }

            for (Integer i : idsCompStore) {
                Transaction t = SmokeUtils.getTransactionById(i);
                t.recalculateTaxAndSave();
            }
        }
    }

    private void buildPaymentsTable() {
        IntervalForPeriod ifp = d.getInterval();

        // Assigns d.stfp, which doInBackground then reads for every figure it shows.
        d.stfp = new SalesNumbersForPeriod(ifp);
        if (d.frequencyForSalesTax != null) {
        }
        double totalAllPayments = 0;
        for (Map.Entry<String, Double> e : d.stfp.getPaymentTypeMap().entrySet()) {
            totalAllPayments += e.getValue();
        }
        totalAllPayments = Utils.round(totalAllPayments);

    }
    
}
