/*
 * Represents one credit card payment on a transaction, with its reference number or tran key, the
 * card's last four digits, the total and the tip. It also supplies the table layout that lists
 * such payments. getMetaData defines eight columns for MDI_BASIC and getV fills one row in that
 * same order, so the two must change together. setTip can change the tip and the employee who
 * entered it after creation, and the total with tip is always computed from the current values.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CreditCardTransaction extends HBObject {

    /**
     * The only index this class builds metadata for. getMetaData returns null for any other index.
     */
    public static final int MDI_BASIC = CreditCardTransaction.class.hashCode();

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    private int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
    private int transactionId = -1;
    private int paymentCreditCardId = -1;
    private String tranKey = null;
    /**
     * A value of -1 means there is no reference number, and toString then shows the tran key
     * instead.
     */
    private long refNum = 0;
    private DateTime dateTime = null;
    private String creditCardLastFour = null;
    private double total = 0.0;
    private double tipAmount = 0.0;
    /**
     * Null until a tip is recorded, which leaves the employee cell blank.
     */
    private Integer tipInputtedByUserId = null;

    public CreditCardTransaction(int creditCardAccountId, int transactionId, int paymentCreditCardId, String tranKey, long refNum, DateTime dateTime, String creditCardLastFour, double total, double tipAmount, Integer tipInputtedByUserId) {
        this.creditCardAccountId = creditCardAccountId;
        this.transactionId = transactionId;
        this.paymentCreditCardId = paymentCreditCardId;
        this.tranKey = tranKey;
        this.refNum = refNum;
        this.dateTime = dateTime;
        this.creditCardLastFour = creditCardLastFour;
        this.total = total;
        this.tipAmount = tipAmount;
        this.tipInputtedByUserId = tipInputtedByUserId;
    }

    public String getTranKey() {
        return tranKey;
    }

    public int getPaymentCreditCardId() {
        return paymentCreditCardId;
    }

    public long getRefNum() {
        return refNum;
    }

    public String getRefNumAsString() {
        return String.valueOf(refNum);
    }

    public double getTotal() {
        return total;
    }

    /**
     * Computed on each call, so 40.00 plus a 6.00 tip gives 46.00, and a later setTip is reflected
     * at once.
     */
    public double getTotalWithTip() {
        return total + tipAmount;
    }

    @Override
    public Integer getTransactionId() {
        return transactionId;
    }

    public double getTip() {
        return tipAmount;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public int getCreditCardAccountId() {
        return creditCardAccountId;
    }

    @Override
    public String toString() {
        // String.valueOf prints a null tran key as the text null instead of throwing.
        if (refNum == -1) {
            return String.valueOf(tranKey);
        } else {
            return String.valueOf(refNum);
        }
    }

    /**
     * Overwrites any earlier tip and recorder. The base total is left unchanged.
     */
    public void setTip(double tipAmount, int tipInputtedByUserId) {
        this.tipAmount = tipAmount;
        this.tipInputtedByUserId = tipInputtedByUserId;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        v.addElement(dateTime);
        v.add(getTransactionId());
        // The object itself fills the reference number column and is displayed through toString.
        v.addElement(this);
        v.addElement(creditCardLastFour);
        v.addElement(total);
        v.addElement(tipAmount);
        v.addElement(getTotalWithTip());

        // An empty string fills the employee column when no tip entry is recorded, so every row
        // has the same length.
        if (tipInputtedByUserId != null) {
            v.addElement(SMoKEMetaData.getUserById(tipInputtedByUserId));
        } else {
            v.addElement("");
        }

        return v;
    }

    public String getCreditCardLastFour() {
        return creditCardLastFour;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = null;
        if (metaDataIndex == MDI_BASIC) {
            data = new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn t0a = new HBTableColumn("<html><center>Date<br>&<br>Time</html>", DateTime.class, 70, 0, 250);
            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Transaction<br>ID</html>", Integer.class, null, 0, 100);
            HBTableColumn t1 = new HBTableColumn("<html><center>Reference<br>Number</html>", CreditCardTransaction.class, null, 0, 125);
            HBTableColumn t2 = new HBTableColumn("<html><center>Last Four<br>of Credit Card<br>Number</html>", Integer.class, null, 0, 100);
            HBTableColumn t4 = new HBTableColumn("<html><center>Total</html>", Double.class, 0, 4, 200);
            HBTableColumn t5 = new HBTableColumn("<html><center>Tip<br>Amount</html>", Double.class, 0, 4, 200);
            HBTableColumn t6 = new HBTableColumn("<html><center>Total<br>with<br>Tip</html>", Double.class, 0, 4, 200);
            HBTableColumn t7 = new HBTableColumn("<html><center>Recorded<br>by<br>Employee</html>", String.class, null, 2, 200);

            // Only the reference number column holds an object. The other columns hold plain
            // values.
            t1.setAsObjectColumn();
            data.addColumn(t0a);
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);

            data.setSetAutoCreateRowSorter(true);
            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        return data;
    }

    public Integer getTipInputtedByUserId() {
        return tipInputtedByUserId;
    }
}
