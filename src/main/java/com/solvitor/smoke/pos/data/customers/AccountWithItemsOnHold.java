/*
 * Holds one account's summary (id, first and last name, phone number, money total and count) and
 * turns it into a row for a single-selection table. getMetaData defines five columns for
 * MDI_BASIC, and getV fills one row in the same order. The phone column holds the object itself,
 * so its text comes from toString.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import javax.swing.ListSelectionModel;
import java.util.Vector;

public class AccountWithItemsOnHold extends HBObject {

    /**
     * Taken from the class's identity hash, so the value can differ between runs and is only good
     * for comparisons inside one run.
     */
    public final static int MDI_BASIC = AccountWithItemsOnHold.class.hashCode();
    @Override
    public int getBasicMetaDataIndex() { return MDI_BASIC; }

    private Integer accountId = null;
    private String firstName = null;
    private String lastName = null;
    private Long phoneNumber = null;
    private Double total = null;
    private Integer count = null;

    public AccountWithItemsOnHold(Integer accountId, String firstName, String lastName, Long phoneNumber, Double total, Integer count) {
        super(null);
        this.accountId = accountId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.total = total;
        this.count = count;
    }

    /**
     * Returns the phone number as text, which is what the table's phone column shows; a null phone
     * gives "null".
     */
    public String toString(){
        return String.valueOf(phoneNumber);
    }
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        v.addElement(firstName);
        v.addElement(lastName);
        // Puts the object itself into the third column (the object column t2) rather than the raw
        // phone number; the table shows it through toString. The element order must match columns
        // t0 to t4, and metaDataIndex is ignored.
        v.addElement(this);
        v.addElement(total);
        v.addElement(count);
        return v;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
        if(metaDataIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn t0 = new HBTableColumn("<html><center>First<br>Name", String.class, null, Integer.valueOf(2), Integer.valueOf(300));
            HBTableColumn t1 = new HBTableColumn("<html><center>Last<br>Name", String.class, null, Integer.valueOf(2), Integer.valueOf(300));
            HBTableColumn t2 = new HBTableColumn("<html><center>Phone<br>Number", AccountWithItemsOnHold.class, null, Integer.valueOf(0), Integer.valueOf(300));
            HBTableColumn t3 = new HBTableColumn("<html><center>Total", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(300));
            HBTableColumn t4 = new HBTableColumn("<html><center>Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(300));
            // Marks the phone column as holding the object placed there by getV.
            t2.setAsObjectColumn();
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.setFontSize(20);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            return data;
        }
        // Any index other than MDI_BASIC yields no metadata.
        return null;
    }

    public Integer getAccountId() { return accountId; }


}
