/*
 * Loads one sales-tax period into the DialogSalesTaxReporting held in d, running as a progress-bar
 * background task. doInBackground first re-saves tax on taxed transactions in the dialog's
 * interval that were paid with comp payments. buildPaymentsTable then replaces d.stfp with a new
 * SalesNumbersForPeriod for that interval and fills the payments table. Only after that do the
 * remaining steps read d.stfp to fill the bank-deposit table, the text fields, the percentage
 * labels and the tax breakout table. The order matters: every read of d.stfp depends on
 * buildPaymentsTable having assigned it, and the recalculated tax is saved before those numbers
 * are built.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SmokeUtils;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SalesTaxLoaderTaskForProgressBar extends TaskForProgressBar {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Dialog whose fields and tables this task writes into; it also supplies the interval, and it
     * keeps d.stfp and the writeHeader flag between runs.
     */
    private DialogSalesTaxReporting d = null;

    /**
     * Passes the task title and the first minor description to TaskForProgressBar; the dialog must
     * be non-null, since every step dereferences it.
     */
    public SalesTaxLoaderTaskForProgressBar(DialogSalesTaxReporting dialogSalesTaxReporting) {
        super("Loading Sales Tax...", "Initializing....");
        this.d = dialogSalesTaxReporting;
    }

    /**
     * Runs the whole load and returns null; the minor description advances with each phase, and
     * the bar is set to 100 only at the very end.
     */
    @Override
    public Void doInBackground() {
        Utils.setWaitCursor(d);

        // Recalculate tax on taxed transactions in this period that were paid with comps
        super.setMinorTaskDescription("Gathering Transactions...");
        fixSalesTaxForComps();

        super.setMinorTaskDescription("Building Payments Table...");
        // Must come before every d.stfp read below, because it replaces d.stfp with the numbers
        // for the current interval.
        buildPaymentsTable();

        super.setMinorTaskDescription("Building Bank Deposits Table...");

        // Clearing first stops a reload from appending this period's deposits after the previous
        // period's rows.
        d.tableBankDeposits.clear();
        for (CashHandlingEntry deposit : d.stfp.getCashBankDeposits()) {
            d.tableBankDeposits.addRow(deposit);
        }

        super.setMinorTaskDescription("Loading Sales Tax Numbers...");

        d.txtCash.setText(String.valueOf(d.stfp.getCash()));
        d.txtCashNeedToDeposit.setText(String.valueOf(d.stfp.getCashNeedToDeposit()));
        d.txtDepositedCash.setText(String.valueOf(d.stfp.getCashTotalBankDeposits()));

        // txtCash and txtSalesCash both show the same getCash value in two places of the dialog.
        d.txtSalesCash.setText(String.valueOf(d.stfp.getCash()));
        d.txtSalesCredit.setText(String.valueOf(d.stfp.getCredit()));
        d.txtSalesOther.setText(String.valueOf(Utils.round(d.stfp.getOther())));

        double pCredit = 0;
        double pCash = 0;
        double pOther = 0;
        // Requiring a positive gross keeps every share at 0 when there were no sales, so the
        // labels read 0.0%. For example, credit 250 out of a gross of 1000 gives 250 / 1000 * 100
        // = 25 before Utils.round.
        if (d.stfp.getGrossSales() > 0) {
            pCredit = Utils.round(d.stfp.getCredit() / d.stfp.getGrossSales() * 100);
            pCash = Utils.round(d.stfp.getCash() / d.stfp.getGrossSales() * 100);
            pOther = Utils.round(d.stfp.getOther() / d.stfp.getGrossSales() * 100);
        }
        d.txtGrossSales2.setText(String.valueOf(d.stfp.getGrossSales()));
        d.lblPercentageCredit.setText(pCredit + "%");
        d.lblPercentageCash.setText(pCash + "%");
        d.lblPercentageOther.setText(pOther + "%");

        d.txtNontaxable.setText(String.valueOf(d.stfp.getNonTaxableTotal()));
        d.txtTaxExemptTransactions.setText(String.valueOf(d.stfp.getTaxExemptTransactions()));
        d.txtComped.setText(String.valueOf(Utils.round(d.stfp.getComps())));

        d.txtSalesTaxCollected1.setText(String.valueOf(Utils.round(d.stfp.getTax())));

        double totalTaxCollected = 0;
        double totalPercentage = 0;
        double totalAmount = 0;
        
        super.setMinorTaskDescription("Loading Sales Tax Breakout Table...");

        // The table is cleared and refilled, so each run shows only this period's tax rows,
        // followed by one TOTAL row.
        d.tableSalesTax.clear();
        for (TaxNumbers taxNumber : d.stfp.getTaxNumbers(true)) {
            LOGGER.info(taxNumber.getV(TaxNumbers.MDI_BASIC));

            d.tableSalesTax.addRow(taxNumber);
            // These running sums over the breakout rows feed the TOTAL row and the overall rate
            // label.
            totalTaxCollected += taxNumber.getTaxAmount();
            totalPercentage += taxNumber.getTaxPercentageValue();
            totalAmount += taxNumber.getTaxAmountValue();
        }
        TaxNumbers totalTaxNumbers = new TaxNumbers(TaxNumbers.TOTAL, totalTaxCollected);
        totalTaxNumbers.setTotals(totalPercentage, totalAmount);
        d.tableSalesTax.addRow(totalTaxNumbers);
        // The percent format multiplies by 100, so a summed rate of 0.0625 reads as 6.25%;
        // allowing four fraction digits keeps a rate such as 6.2575% intact.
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

        // The header is logged once per dialog: clearing writeHeader means later loads log only
        // the data line, so the log reads as one table.
        if (d.writeHeader) {
            LOGGER.info(SalesNumbersForPeriod.getHeader());
            d.writeHeader = false;
        }
        LOGGER.info(d.stfp.getData());

        // Builds comma-separated label,value lines, starting with the period's start and end dates
        // joined by " - ".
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
     * Re-saves tax for every transaction with tax above zero, dated between the interval's start
     * and end inclusive, that has a payment in paymentcomp or paymentcompstore. Nothing happens
     * when the dialog has no interval.
     */
    private void fixSalesTaxForComps() {
        IntervalForPeriod ifp = d.getInterval();
        if (null != ifp) {
            DatabaseAccessLocal db = SmokeUtils.getDB();

            String q1 = "select transactionid from  paymentcomp, "
                    + " transactionpayment "
                    + " where transactionPaymentId = transactionpayment.id "
                    + " and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
            // Each query's ids come back as a HashSet, so a transaction with several comp payments
            // is listed once. A transaction paid through both tables is still recalculated twice,
            // once in each loop.
            HashSet<Integer> idsComp = db.getIds(q1, ifp.getStart(), ifp.getEnd());

            String q2 = "select transactionid from  paymentcompstore, "
                    + " transactionpayment "
                    + " where transactionPaymentId = transactionpayment.id "
                    + " and transactionId in (select id from transaction where tax > 0 and dateTime >= ? and dateTime <= ?)";
            HashSet<Integer> idsCompStore = db.getIds(q2, ifp.getStart(), ifp.getEnd());

            for (Integer i : idsComp) {
                Transaction t = SmokeUtils.getTransactionById(i);
                // A missing transaction shows an error naming its id and the interval, and the
                // loop then moves on to the next id.
                if (t == null) {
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
     * Decides whether the figures may be copied, replaces d.stfp for the interval, and refills
     * tableSalesCollected with one colored row per payment type followed by summary rows.
     */
    private void buildPaymentsTable() {
        IntervalForPeriod ifp = d.getInterval();

        // There are three cases based on the current time. A period that ends in the future blocks
        // copying and names its end date. A period whose next period contains now allows copying.
        // Any older period blocks copying, but passes true as the last argument along with a
        // message asking the user to click 'Enable'.
        if (ifp.getEndMillis() > System.currentTimeMillis()) {
            d.enableCopyingOfSalesTaxData(false, "<html><center>This period is not complete yet. Numbers will be allowed to be " + "copied after " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(ifp.getEndMillis()) + ".</html>", false);
        } else if (ifp.getNext() != null && ifp.getNext().getInterval().contains(System.currentTimeMillis())) {
            d.enableCopyingOfSalesTaxData(true, "", false);
        } else {
            d.enableCopyingOfSalesTaxData(false, "<html><center>This period appears to older than just one period. Click 'Enable' to copy" + " the data. This is to help prevent copying the wrong data when paying Sales Tax.</html>", true);
        }
        
        // From here on, every reader of d.stfp, including doInBackground, sees this new object.
        d.stfp = new SalesNumbersForPeriod(ifp);
        // The date panels are set to the interval only when a sales-tax frequency is set.
        if (d.frequencyForSalesTax != null) {
            d.panelDateStart.setDate(ifp.getStart());
            d.panelDateEnd.setDate(ifp.getEnd());
        }
        double totalAllPayments = 0;
        // All payment types are totalled first so that each row can show its share; the total is
        // rounded once, so the Total row and the base for every share are the same figure.
        for (Map.Entry<String, Double> e : d.stfp.getPaymentTypeMap().entrySet()) {
            totalAllPayments += e.getValue();
        }
        totalAllPayments = Utils.round(totalAllPayments);

        DefaultTableModel model = (DefaultTableModel) d.tableSalesCollected.getModel();
        // Dropping the old rows stops reloads from stacking one table on another.
        model.setRowCount(0);

        String startTag = "<html>";
        String fontOpenTag = "<font>";
        String fontCloseTag = "</font>";
        String cashCCTag = "<font color=\"green\">";
        String otherTag = "<font color=\"blue\">";
        String endTag = fontCloseTag + "</html>";

        for (Map.Entry<String, Double> e : d.stfp.getPaymentTypeMap().entrySet()) {
            Vector<Object> v = new Vector<Object>();
            String tag = "";
            // Cash and both card keys are green; PayPal, Check, Venmo and Other are blue; any
            // other key gets a plain font tag. Every cell closes with endTag.
            if (e.getKey().equals("CC/Deb")) {
                tag = startTag + cashCCTag;
            } else if (e.getKey().equals("CC/Deb Online")) {
                tag = startTag + cashCCTag;
            } else if (e.getKey().equals("Cash")) {
                tag = startTag + cashCCTag;
            } else if (e.getKey().equals("PayPal") || e.getKey().equals("Check") || e.getKey().equals("Venmo") || e.getKey().equals("Other")) {
                tag = startTag + otherTag;
            } else {
                tag = startTag + fontOpenTag;
            }
            v.add(tag + e.getKey() + endTag);
            v.add(tag + Constants.CURRENCY.format(e.getValue()) + endTag);
            // This is the row's share of all payments; for example, Cash 300 out of 1200 gives 300
            // / 1200 * 100 = 25.
            v.add(tag + (Utils.round(e.getValue() / totalAllPayments * 100)) + endTag);
            model.addRow(v);
        }

        // The summary rows are built here and added below in a fixed order: blank, Total, blank,
        // Cash/CC, Other, then the bold combined line.
        Vector<Object> v = new Vector<Object>();
        v.add("Total");
        v.add(Constants.CURRENCY.format(totalAllPayments));
        v.add("");

        Vector<Object> vCashCC = new Vector<Object>();
        vCashCC.add(startTag + cashCCTag + "Cash/CC Total" + endTag);
        vCashCC.add(startTag + cashCCTag + Constants.CURRENCY.format(d.stfp.getCashAndCredit()) + endTag);
        vCashCC.add("");

        Vector<Object> vOther = new Vector<Object>();
        vOther.add(startTag + otherTag + "Other Total" + endTag);
        vOther.add(startTag + otherTag + Constants.CURRENCY.format(d.stfp.getOther()) + endTag);
        vOther.add("");

        Vector<Object> vCashCCOther = new Vector<Object>();
        vCashCCOther.add(startTag + "<b>" + cashCCTag + "Cash/CC/Other Total" + endTag);
        // The combined row shows getGrossSales, not the sum of the two rows above it.
        vCashCCOther.add(startTag + "<b>" + cashCCTag + Constants.CURRENCY.format(d.stfp.getGrossSales()) + endTag);
        vCashCCOther.add("");

        Vector<Object> vEmpty = new Vector<Object>();
        vEmpty.add("");
        vEmpty.add("");
        vEmpty.add("");

        model.addRow(vEmpty);
        model.addRow(v);
        model.addRow(vEmpty);
        model.addRow(vCashCC);
        model.addRow(vOther);
        model.addRow(vCashCCOther);

    }
    
}
