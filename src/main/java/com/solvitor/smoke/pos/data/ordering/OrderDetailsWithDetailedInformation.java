package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * This is an object that a vector is made of that will be part of a table.
 * Basically it creates a mega vector made up of the different one and then
 * makes a table out of it. This is like one row of values to go in the table.
 * 
 * Each screen can extend this and add the things they need from it.
 */
public class OrderDetailsWithDetailedInformation extends HBObject {

    /**
     * The index is derived from the class hash code, so it is only stable within one run and must
     * never be stored or compared across runs.
     */
    public static final int MDI_BASIC = OrderDetailsWithDetailedInformation.class.hashCode();

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    private OrderDetails orderDetails = null;
    private String company = null;
    private String companyInvoiceId = "";
    private DateTime date = null;
    private String status = "";

    public OrderDetailsWithDetailedInformation(OrderDetails od, String company, String companyInvoiceId, DateTime date, String status) {
        this.orderDetails = od;
        this.company = company;
        this.companyInvoiceId = companyInvoiceId;
        this.date = date;
        this.status = status;
    }

    @Override
    public String toString() {
        // The order type indexes Constants.ORDER_TYPES directly, so a type outside that array
        // throws.
        return Constants.ORDER_TYPES[orderDetails.getType()] + orderDetails.getParentId();
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        if (metaDataIndex == MDI_BASIC) {
            // The first five cells must line up with the five columns built in getTableMetaData,
            // and the order detail cells follow in the same order as their columns.
            Vector<Object> v = new Vector<Object>();
            v.add(status);
            v.add(date);
            // The row object itself fills the ID column, which is marked as an object column so
            // the row can be recovered from the table.
            v.add(this);
            v.add(company);
            v.add(companyInvoiceId);
            // Rows built here assume a non-null orderDetails; a null one throws before the row is
            // returned.
            v.addAll(orderDetails.getV(OrderDetails.MDI_BY_ITEM));
            return v;
        }
        // Any index other than MDI_BASIC gives null, so callers must pass this class's own index.
        return null;
    }

    public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        if (metaDataIndex == MDI_BASIC) {

            // the order detail columns are appended after the columns below
            HBTableMetaData odData = OrderDetails.getTableMetaData(user, callback, OrderDetails.MDI_BY_ITEM);

            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Status<br>&nbsp;</html>", String.class, null, 0, 150);
            HBTableColumn t1 = new HBTableColumn("<html><center>Date</html>", DateTime.class, 72, 0, 200);
            HBTableColumn t2 = new HBTableColumn("<html><center>ID</html>", OrderDetailsWithDetailedInformation.class, null, 0, 150);
            HBTableColumn t3 = new HBTableColumn("<html><center>Company<br>Name</html>", String.class, null, 2, 300);
            HBTableColumn t4 = new HBTableColumn("<html><center>Company<br>Invoice ID</html>", String.class, null, 0, 150);

            t2.setAsObjectColumn();

            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);

            for (HBTableColumn tc : odData.getColumns()) {
                data.addColumn(tc);
            }
            data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            data.setFontSize(18);

            return data;
        }
        return null;
    }

    public DateTime getDateTime() {
        return date;
    }

    public int getTotalItems() {
        return orderDetails.getTotalItems();
    }

    public int getType() {
        return orderDetails.getType();
    }

    @Override
    public Integer getId() {
        // The id reported is the parent order id, so several detail rows of one order share the
        // same id.
        return orderDetails.getParentId();
    }
}
