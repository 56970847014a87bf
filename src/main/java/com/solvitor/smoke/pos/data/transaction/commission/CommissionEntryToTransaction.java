/*
 * Pairs a stored commission entry with the transaction and line item it came from, for display in
 * a table; it has no database mapping of its own. toString formats the entry's amount as currency,
 * so the object column shows money while the other two columns show the ids.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CommissionEntryToTransaction extends HBObject {
    public static final int MDI_BASIC = CommissionEntryToTransaction.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = CommissionEntryToTransaction.class.hashCode()+1;

    private Integer transactionId = null;
    private Integer transactionLineItemId = null;
    private CommissionEntry commissionEntry = null;

    public CommissionEntryToTransaction(CommissionEntry commissionEntry, Integer transactionId, Integer transactionLineItemId) {
        this.commissionEntry = commissionEntry;
        this.transactionId = transactionId;
        this.transactionLineItemId = transactionLineItemId;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();

        // Row order is this object, transaction id, line item id, matching the columns in
        // getMetaData; other indexes give an empty vector.
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(transactionId);
            v.addElement(transactionLineItemId);
        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }
        return v;
    }

    @Override
    public String toString() {
        // Needs a non-null entry, since the amount is read from it.
        return Constants.CURRENCY.format(commissionEntry.getCommission());
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        // The object column comes first and stays visible, unlike CommissionEntry, where it is
        // hidden.
        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Commission</html>", CommissionEntryToTransaction.class, null, 4, 50);

        HBTableColumn tc2 = new HBTableColumn("<html><center>Transaction<br>Id", Integer.class, null, 0, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>Transaction<br>Line Item Id", Integer.class, null, 0, 50);
        data.addColumn(tc0);

        data.addColumn(tc2);
        data.addColumn(tc3);

        tc0.setAsObjectColumn();

        data.setFontSize(12);

        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    @Override
    public Integer getTransactionId() {
        return transactionId;
    }

    public double getCommission() {
        // Unboxing the entry's Double throws NullPointerException when its commission is null.
        return commissionEntry.getCommission();
    }
}
