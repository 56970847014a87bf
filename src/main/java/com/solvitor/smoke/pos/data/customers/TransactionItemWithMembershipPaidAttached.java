/*
 * Pairs a transaction item with its membership-paid record for one valid-through date, so the two
 * can be shown side by side in a table and gaps spotted. Either half may be missing: getV fills
 * absent values with nulls, and isNotRecorded flags a pair lacking either half. getMetaData
 * defines the seven columns whose order the vector from getV must follow.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import org.joda.time.DateTime;

public class TransactionItemWithMembershipPaidAttached extends HBObject {

    /**
     * Uses the class's identity hash as this type's metadata index; Object.hashCode is not
     * guaranteed to stay the same between JVM runs, so the value is only meaningful within one
     * run.
     */
    public static final int MDI_BASIC = TransactionItemWithMembershipPaidAttached.class.hashCode();

    /**
     * Either the transaction item or the membership paid entry may be missing,
     * so both are allowed to be null.
     */
    private DateTime validThru = null;
    private TransactionItem ti = null;
    private MembershipPaid mp = null;

    public TransactionItemWithMembershipPaidAttached(DateTime validThru) {
        this.validThru = validThru;
    }

    public DateTime getValidThru() {
        return validThru;
    }

    public void setTi(TransactionItem ti) {
        this.ti = ti;
    }

    public void setMp(MembershipPaid mp) {
        this.mp = mp;
    }

    /**
     * Prefers the membership-paid record's transaction id and falls back to the item's; returns
     * null when both halves are absent.
     */
    @Override
    public Integer getTransactionId() {
        if (mp != null) {
            return mp.getTransactionId();
        } else {
            return getTiTransactionId();
        }
    }

    public Integer getTiTransactionId() {
        if (ti != null) {
            return ti.getTransactionId();
        }
        return null;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();

        // The first element is the row object itself, matching object column t0, which displays it
        // through toString as the valid-through date.
        v.addElement(this);

        // Null placeholders keep every later value in its own column when a half is missing; the
        // order must match the columns added in getMetaData.
        if (ti != null) {
            v.addElement(ti.getItemName());
            v.addElement(ti.getTransactionId());
            v.addElement(ti.getDateTime());
        } else {
            v.addElement(null);
            v.addElement(null);
            v.addElement(null);
        }
        if (mp != null) {
            v.addElement(mp.getValidThru());
        } else {
            v.addElement(null);
        }
        if (ti != null) {
            v.addElement(ti.getTotal());
        } else {
            v.addElement(null);
        }
        // The last column flags whether a membership-paid record exists.
        v.addElement(new HBBoolean(mp != null));
        return v;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn t0 = new HBTableColumn("<html><center>Valid<br>Thru</html>", TransactionItemWithMembershipPaidAttached.class, null, 0, 100);
        HBTableColumn t1 = new HBTableColumn("<html><center>Membership<br>Level", String.class, null, null, 250);
        HBTableColumn t2 = new HBTableColumn("Trans ID", Integer.class, null, 0, 50);
        HBTableColumn t3 = new HBTableColumn("<html><center>Transaction<br>Date</html>", DateTime.class, 67, 0, 100);
        HBTableColumn t4 = new HBTableColumn("<html><center>Membership<br>Valid Thru</html>", DateTime.class, 67, 0, 100);
        HBTableColumn t5 = new HBTableColumn("Total", Double.class, 0, 4, 50);

        HBTableColumn t11 = new HBTableColumn("<html><center>Has Membership<br>Paid Entry", HBBoolean.class, null, 0, 10);

        data.setFontSize(12);

        t0.setAsObjectColumn();

        data.addColumn(t0);
        data.addColumn(t1);
        data.addColumn(t2);
        data.addColumn(t3);
        data.addColumn(t4);
        data.addColumn(t5);
        data.addColumn(t11);

        data.setSetAutoCreateRowSorter(true);

        return data;
    }

    /**
     * Requires validThru to be non-null, since it is formatted directly.
     */
    @Override
    public String toString() {
        return Constants.TIME_FORMAT_FULL_DATE.format(validThru.getMillis());
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * True when either half is missing, such as an item sold with no matching membership-paid
     * entry.
     */
    public boolean isNotRecorded() {
        return ti == null || mp == null;
    }
}
