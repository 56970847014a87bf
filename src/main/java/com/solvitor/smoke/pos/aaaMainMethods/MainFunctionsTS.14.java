package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.data.SMSButtonVariables;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSButtonBlinker;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.TransactionPaymentDiscountOrFee;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import org.joda.time.DateTime;

public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions,
        CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {

    public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");

    private HBAccount account = null;
    private TaxExemptTransactionDetails taxExemptTransactionDetails = null;
    private Integer traceId = null;
    private IDScanResult birthday = null;

    private static MainTouchScreen MAIN_FRAME = null;
    private ThreadSMSButtonBlinker threadSMSButtonBlinker = null;

    private boolean fullyLoaded = false;

    public void emailTransaction(HBUser user) {
        // Tax-exempt status comes from whether details are present. The same flag decides below
        // whether those details are written to the database before the email is built.
        TransactionNumbers tn = new TransactionNumbers(taxExemptTransactionDetails != null);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        Integer accountId = null;
        if (null != account) {
            accountId = account.getId();
        }
        double total = tn.getTotal();
        double salesTax = tn.getSalesTax();
        double discountAmount = tn.getDiscount();

        Integer taxExemptId = null;
        if (this.taxExemptTransactionDetails != null) {
            // Sending this email writes the tax-exempt details to the database through
            // updateOrInsert, so it has a database side effect.
            taxExemptId = taxExemptTransactionDetails.updateOrInsert(this.db).getId();
        }

        Integer status = 0;
        Integer employeeId = SystemAccess.getSolvitorBAEUser().getId();
        double tip = 0.0d;
        // The tip is always 0.0 here, so totalWithTip equals total.
        double totalWithTip = total + tip;
        String notes = null;
        Integer storeId = SmokeUtils.getStoreId();
        Integer stationId = SmokeUtils.getStation().getId();

        // The transaction is built with a null id and is only emailed, never saved by this method.
        // The employee is the system user from getSolvitorBAEUser(), not the user passed in.
        Transaction trans = new Transaction(null, new DateTime(), SmokeUtils.getDayForReporting(), status,
                discountAmount, tn.getCost(), tn.getProfit(), tn.getSubTotal(), tn.getSalesTax(), tn.getRoundUpAmount(),
                tn.getTotal(), accountId, employeeId, tip, totalWithTip, taxExemptId, notes, this.birthday, this.traceId,
                storeId, stationId, true, true);

        LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers()
                .entrySet()) {
            TransactionItem item = e.getValue();
            items.add(item);
        }

        LinkedHashMap<Integer, LinkedList<Payment>> payments = new LinkedHashMap<Integer, LinkedList<Payment>>();
        for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
            Payment payment = (Payment) hbo;
            // Payments are grouped by payment type. Because this is a LinkedHashMap, the groups
            // keep the order in which each type first appears in the payments table.
            LinkedList<Payment> paymentsForType = payments.get(payment.getPaymentType());
            if (paymentsForType == null) {
                paymentsForType = new LinkedList<Payment>();
            }
            paymentsForType.add(payment);
            payments.put(payment.getPaymentType(), paymentsForType);
        }

        trans.setPayments(payments);
        trans.setItems(items);
        SmokeUtils.emailTransaction(user, trans);
    }

    @Override
    public void smsUpdate(Color colorOn, Color colorOff, int unreadCount, DateTime nextSmsMessageCheck) {

        // New values are passed on only while the blinker reports it is still running. Updates
        // that arrive after that are dropped.
        if (this.threadSMSButtonBlinker.stillDoingThangs()) {
            this.threadSMSButtonBlinker.setValues(colorOn, colorOff, unreadCount,
                    nextSmsMessageCheck);
        }
    }

    @Override
    public void updateSMSButton(SMSButtonVariables bv) {
        bv.log();
        MAIN_FRAME.btnViewCheckSMS.setBackground(bv.getButtonColorOn());
        MAIN_FRAME.btnViewCheckSMS.setText(bv.getButtonText());
        MAIN_FRAME.btnViewCheckSMS.setActionCommand(bv.getButtonActionCommand());
        MAIN_FRAME.btnViewCheckSMS.setVisible(bv.isVisible());
    }

    @Override
    public void drawerOpenedSuccessfully() {
        MAIN_FRAME.menuOpenDrawer.setText("Drawer already opened.");
        // Called once the drawer has opened. The menu text changes and the menus are refreshed
        // with false.
        this.updateMenus(false);
    }

    @Override
    public void hideMainFrame() {
        MAIN_FRAME.setVisible(false);
    }

    public void clockOut() {
        if (SmokeUtils.clockOut()) {
            // Default sales persons are re-checked only when the clock-out succeeded.
            this.checkDefaultSalesPersons();
        }
    }

    @Override
    public void setTitle(String title) {
        MAIN_FRAME.setTitle(title);
    }

    @Override
    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    /**
     * Returns the zero-based position of the first discount/fee row, counted in iteration order of
     * getItemsWithRowNumbers(), or null when there is none. Only the first match is found.
     */
    public Integer getDiscountOrFeeRow() {
        Integer row = null;
        int count = 0;
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers()
                .entrySet()) {
            TransactionItem item = e.getValue();

            if (item.isTypeDiscountOrFee()) {
                row = count;
                break;
            }
            count++;
        }

        return row;
    }

    public boolean hasDiscountOrFeeRow() {
        boolean b = this.getDiscountOrFeeRow() != null;
        return b;
    }

    private double getSubTotalForPaymentTypeDiscountOrFeeCalculated() {
        double d = 0d;
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers()
                .entrySet()) {
            TransactionItem item = e.getValue();

            // skip the discount/fee item itself
            if (!item.getItemId().equals(-110)) {
                d += item.getTotal();
            }
        }
        return d;
    }

    private double getSubTotalForPaymentTypeDiscountOrFee() {
        double subTotal = 0.0;
        try {
            // parse the displayed currency text, negative amounts are shown in parentheses
            String subTotalString = MAIN_FRAME.txtSubtotal.getText().replace("$", "").replace(",", "").replace("(", "-")
                    .replace(")", "");

            subTotal = Double.parseDouble(subTotalString);
        } catch (NumberFormatException e) {
        }
        return subTotal;
    }

    @Override
    public TransactionNumbers discountOrFeeRemove(HBUser user) {
        TransactionNumbers tn = null;
        // get row and remove
        Integer row = this.getDiscountOrFeeRow();

        if (row != null) {
            this.logRemovalOfItem(user, row);
            // The removal is logged while the row still exists, then the row is taken out of the
            // table, so the log can still read that row.
            Utils.removeRowAndSelectNewRow(MAIN_FRAME.tableTransactionItems, row);

            // Totals and the trace are updated only when a row was actually removed. With no row,
            // this returns null.
            tn = this.updateTotal(false);
            this.updateTraceTotal(user.getId(), tn, "Discount/Fee Items Removed");
        }
        return tn;
    }

    @Override
    public TransactionNumbers discountOrFeeApply(HBUser user, Integer paymentType) {
        // Any existing discount/fee row is removed first, so repeated calls replace the row and
        // never stack a second one. If the new one can't be applied, the transaction is left with
        // none.
        this.discountOrFeeRemove(user);

        TransactionPaymentDiscountOrFee tpdf = TransactionPaymentDiscountOrFee.getDiscountOrFee(paymentType);

        if (tpdf != null) {
            if (tpdf.isValid()) {
                if (!this.hasDiscountOrFeeRow()) {
                    // make sure that all of the types are this type
                    boolean allPaymentsAreThisType = true;
                    for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
                        Payment payment = (Payment) hbo;
                        // This compares an int against paymentType unboxed. A null paymentType
                        // throws here, but only when there is at least one payment row.
                        if (payment.getPaymentType() != paymentType.intValue()) {
                            allPaymentsAreThisType = false;
                        }
                    }

                    // The discount/fee is added only when every payment row has this payment type.
                    // With no payment rows at all, it still counts as all of this type.
                    if (allPaymentsAreThisType) {

                        // get the item
                        HBItem discountFeeItem = this.db.itemGetFromId(-110);
                        ItemSku discountFeeItemSku = discountFeeItem.getTransactionSku(true);

                        // GENERATE THE SUBTOTAL
                        double subTotal = this.getSubTotalForPaymentTypeDiscountOrFeeCalculated();

                        // generate the item
                        TransactionItem discountFeeTransactionItem = TransactionItem.createTransactionItem(
                                discountFeeItemSku, user.getId(), this.taxExemptTransactionDetails != null, null);

                        double discountOrFeeAmount = tpdf.getDiscountOrFee();
                        // The rate from getDiscountOrFee() is applied as a plain multiplier on the
                        // subtotal, so a value of 0.03 on a subtotal of 50.00 gives 1.50 after
                        // Utils.round.
                        double discountOrFee = Utils.round(subTotal * discountOrFeeAmount);

                        // create the name as such, ie
                        // PERCENTAGE RECEIPTNAME
                        String s = Utils.formatPercentage(2, tpdf.getDiscountOrFee()) + " " + tpdf.getReceiptName();

                        discountFeeTransactionItem.setTypeCashOrFee();
                        discountFeeTransactionItem.setItemName(s);
                        discountFeeTransactionItem.setSalesEmployeeId(user.getId());
                        discountFeeTransactionItem.setItemSkuRetail(discountOrFee);
                        discountFeeTransactionItem.setTypeCashOrFee();

                        addItemToTransactionTable(2993, user, discountFeeTransactionItem);
                    }
                }
            }
        }

        // Totals are recalculated on every path, including when nothing was added, because the
        // removal above may already have changed them.
        return this.updateTotal(false);
    }
}
