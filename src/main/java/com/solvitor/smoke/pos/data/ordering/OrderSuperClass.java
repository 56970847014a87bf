/*
 * Holds an order's header fields (type, counterparty account, dates, total, verifier, status, paid
 * flag) together with its line items, and turns them into table rows for three layouts. Line items
 * are loaded from the database on first use through getOrderDetails, and calculate walks them to
 * split the amounts into shipping, tax, discount and the rest, caching each in a nullable Double
 * field that the total getters fill on demand. getV and getMetaData must stay in step, because for
 * each layout index the values getV emits line up by position with the columns getMetaData
 * defines. compareTo sorts by status and then by inventory date, newest first.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * This is a basic order superclass which is extend by PurchaseOrder, Invoice
 * and Return
 */

public class OrderSuperClass extends HBObjectDB implements Comparable<OrderSuperClass> {
    /**
     * The value is the hash code of the Class object, which can differ from one JVM run to the
     * next, so these indices are only meaningful within a running program; the +1 and +2 offsets
     * keep the three layout indices of this class apart.
     */
    public static final int MDI_BASIC = OrderSuperClass.class.hashCode();
    public static final int MDI_BASIC_OTP = OrderSuperClass.class.hashCode() + 1;
    public static final int MDI_ANALYTIC = OrderSuperClass.class.hashCode() + 2;

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    // 0 = supplier (Purchase Order)
    // 1 = wholesale (Invoice)
    // 2 = cash (Invoice)
    // 3 = return
    // 4 = sample (Sample, Purchase Order)
    // 5 = special Order (Sample, Purchase Order)
    protected int type = -1;

    // could be a vendor, wholesaler, distributor, payment is forwarded
    protected VendorCompanyWholesaleAccountSuperClass companyWholesaleAccount = null;

    protected String notes = null;

    // date the order is created
    protected DateTime orderDate = null;

    // total of all orders
    protected double total = 0;

    /**
     * User id of the verifier; getV turns it into a name for the basic layout, and in the OTP
     * layout only whether it is null matters.
     */
    protected Integer orderVerifiedBy = null;

    // PENDING
    // VERIFIED
    // RECEIVED
    // SAVED
    // CANCELED
    protected String status = "PENDING";

    /**
     * Null means not loaded yet: getOrderDetails queries the database while this is null and the
     * order has an id, and addOrderDetail or setOrderDetails fill it directly.
     */
    protected LinkedList<OrderDetails> orderDetails = null;

    // this is the most important date for calculations!
    protected DateTime dateToUseForCalculatingInventory = null;

    /**
     * Null means not computed yet; calculate sets all five together, and each total getter runs
     * calculate when its own field is null.
     */
    protected Double totalWithoutShippingAndTax = null;
    protected Double totalTax = null;
    protected Double totalDiscounts = null;
    protected Double totalShipping = null;
    protected Double totalWithoutShippingAndTaxAndDiscounts = null;
    protected boolean paidInFull = false;

    /**
     * Passes a null id, so a later getOrderDetails returns a new empty list instead of querying
     * the database.
     */
    public OrderSuperClass(int type, DateTime orderDate) {
        super(null);
        this.type = type;
        this.orderDate = orderDate;
    }

    public OrderSuperClass(int type, Integer id, VendorCompanyWholesaleAccountSuperClass companyWholesaleAccount, String notes,
            DateTime orderDate, double total, Integer orderVerifiedBy, String status, DateTime dateToUseForCalculatingInventory, boolean paidInFull) {
        super(id);
        this.type = type;
        this.companyWholesaleAccount = companyWholesaleAccount;
        this.notes = notes;
        this.orderDate = orderDate;
        this.total = total;
        this.orderVerifiedBy = orderVerifiedBy;
        this.status = status;
        this.dateToUseForCalculatingInventory = dateToUseForCalculatingInventory;
        this.paidInFull = paidInFull;
    }

    public VendorCompanyWholesaleAccountSuperClass getCompanyOrWholesaleAccount() {
        return companyWholesaleAccount;
    }

    public void setVendorCompanyWholesaleAccount(VendorCompanyWholesaleAccountSuperClass companyWholesaleAccount) {
        this.companyWholesaleAccount = companyWholesaleAccount;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getOrderVerifiedBy() {
        return orderVerifiedBy;
    }

    public void setOrderVerifiedBy(Integer orderVerifiedBy) {
        this.orderVerifiedBy = orderVerifiedBy;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String newStatus) {
        status = newStatus;
    }

    /**
     * Returns null when no account is attached, so callers get no id rather than an exception.
     */
    public Integer getCompanyWholesaleAccountId() {
        if (null != companyWholesaleAccount) {
            return companyWholesaleAccount.getId();
        } else {
            return null;
        }
    }

    /**
     * Once this creates the list, getOrderDetails stops querying the database, since it loads only
     * while the list is null; to add to stored details, call getOrderDetails first.
     */
    public void addOrderDetail(OrderDetails od) {
        if (orderDetails == null) {
            orderDetails = new LinkedList<OrderDetails>();
        }
        orderDetails.add(od);
    }

    /**
     * Passing null makes the next getOrderDetails load the details again, or start an empty list
     * when there is no id.
     */
    public void setOrderDetails(LinkedList<OrderDetails> orderDetails) {
        this.orderDetails = orderDetails;
    }

    /**
     * Precondition: for types 0, 4 and 5 the account must be a Company or the cast fails, and the
     * details must already be in the field, because this loop reads the field directly instead of
     * loading it through getOrderDetails.
     */
    public void applyContractPricing() {
        // supplier, sample and special order purchase orders
        if (type == 0 || type == 4 || type == 5) {
            DatabaseAccessLocal db = SmokeUtils.getDB();

            Company company = (Company) companyWholesaleAccount;

            for (OrderDetails od : orderDetails) {
                ItemSku itemSku = od.getItemSku();
                od.adjust(db, company, itemSku);
            }
        }
    }

    /**
     * If loading fails, the error is shown and the field stays null, so this returns null and the
     * next call tries the database again; calculate handles that null.
     */
    public LinkedList<OrderDetails> getOrderDetails() {
        if (orderDetails == null) {
            if (id != null) {
                try {
                    orderDetails = SmokeUtils.getDB().orderDetailsGetForParentId(type, id);
                } catch (ExceptionSmokeBasic e) {
                    Utils.showMessageError("COULD NOT LOAD ORDER DETAILS!<br>" + e.getMessage());
                }
            } else {
                orderDetails = new LinkedList<OrderDetails>();
            }
        }
        return orderDetails;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DateTime getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(DateTime orderDate) {
        this.orderDate = orderDate;
    }

    public DateTime getDateToUseForCalculatingInventory() {
        return dateToUseForCalculatingInventory;
    }

    public void setDateToUseForCalculatingInventory(DateTime dateToUseForCalculatingInventory) {
        this.dateToUseForCalculatingInventory = dateToUseForCalculatingInventory;
    }

    /**
     * MDI_ANALYTIC yields 4 values; MDI_BASIC yields 7 (status, date text, this, account, total,
     * verifier name, paid) and MDI_BASIC_OTP 6 (status, DateTime, this, account, total, verified
     * flag), matching the column counts in getMetaData; any other index also takes the basic
     * branch.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        if (metaDataIndex == MDI_ANALYTIC) {
            v.add(this);
            v.add(companyWholesaleAccount);
            v.add(dateToUseForCalculatingInventory);
            v.add(total);
        } else {
            v.add(status);
            if (metaDataIndex==MDI_BASIC_OTP) {
                v.add(dateToUseForCalculatingInventory);
            } else {
                // In the basic layout the date is pre-formatted text; a PENDING order without a
                // date shows "PENDING" here, so its row starts "PENDING", "PENDING", while other
                // undated orders show an empty cell. status must be non-null here.
                if (dateToUseForCalculatingInventory != null) {
                    v.add(Constants.TIME_FORMAT_FULL_DATE.format(dateToUseForCalculatingInventory.getMillis()));
                } else {
                    if (status.equals("PENDING")) {
                        v.add("PENDING");
                    } else {
                        v.add("");
                    }
                }
            }
            // The order itself goes in the ID column, which getMetaData marks as the object
            // column.
            v.add(this);
            v.add(companyWholesaleAccount);
            v.add(total);
            // The OTP view has only a verified flag, set like PurchaseOrder's when orderVerifiedBy is set.
            if (metaDataIndex == MDI_BASIC_OTP) {
                v.add(new HBBoolean(orderVerifiedBy != null));
            } else {
                v.add(SMoKEMetaData.getUserName(orderVerifiedBy));

                // returns are always shown as paid
                if (this instanceof Return) {
                    v.add(new HBBoolean(true));
                } else {
                    v.add(new HBBoolean(paidInFull));
                }
            }
        }
        return v;
    }

    @Override
    public String toString() {
        // type must be a valid index into Constants.ORDER_TYPES; the default of -1 would fail
        // here, and with no id the text ends in "null".
        return Constants.ORDER_TYPES[type] + id;
    }

    /**
     * Returns null for any index other than the three layout constants; when changing a column
     * here, change the matching value in getV at the same position.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        if (metaDataIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t1 = new HBTableColumn("<html><center>Status<br>&nbsp;", String.class, null, null, 120);
            HBTableColumn t2 = new HBTableColumn("<html><center>Date<br>Received", DateTime.class, null, 0, 130);
            HBTableColumn t3 = new HBTableColumn("<html><center>Id", OrderSuperClass.class, null, 0, 120);
            HBTableColumn t4 = new HBTableColumn("<html><center>Company<br>Name", String.class, null, null, 400);
            HBTableColumn t5 = new HBTableColumn("<html><center>Total", Double.class, 0, 4, 120);
            HBTableColumn t6 = new HBTableColumn("<html><center>Verified<br>By", String.class, null, null, 120);
            HBTableColumn t7 = new HBTableColumn("<html><center>Paid", HBBoolean.class, null, 0, 60);

            t3.setAsObjectColumn();

            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);
            data.setFontSize(14);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Both list layouts also turn on auto row sorting in the OTP case, and the analytic
            // layout allows multiple selection where the others allow only one row.
            data.setBackgroundColorForColumnFromObject(0);

            return data;
        } else {
            if (metaDataIndex == MDI_BASIC_OTP) {
                HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

                HBTableColumn t1 = new HBTableColumn("<html><center>Status<br>&nbsp;<br>&nbsp;", String.class, null, null, 200);
                HBTableColumn t2 = new HBTableColumn("<html><center>Date<br>Received/<br>Returned", DateTime.class, 72, 0, 300);
                HBTableColumn t3 = new HBTableColumn("<html><center>PO/<br>RET<br>Number</html>", OrderSuperClass.class, null, 0, 150);
                HBTableColumn t4 = new HBTableColumn("<html><center>Company<br>Name", String.class, null, null, 500);
                HBTableColumn t6 = new HBTableColumn("<html><center>Total", Double.class, 0, 4, 220);
                // This view has no "Verified By" column; getV adds only the verified flag for it.
                HBTableColumn t7 = new HBTableColumn("<html><center>Verfied", HBBoolean.class, null, 0, 100);

                t3.setAsObjectColumn();

                data.addColumn(t1);
                data.addColumn(t2);
                data.addColumn(t3);
                data.addColumn(t4);
                data.addColumn(t6);
                data.addColumn(t7);
                data.setFontSize(14);
                data.setSetAutoCreateRowSorter(true);
                data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                data.setBackgroundColorForColumnFromObject(0);

                return data;
            } else {
                if (metaDataIndex == MDI_ANALYTIC) {
                    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
                    // this is set as column 2 so when sorted by date, the data
                    // on each block is sorted as well!

                    HBTableColumn tID = new HBTableColumn("<html><center>Analytic<br>Order ID", OrderSuperClass.class, null, 2, 200);
                    HBTableColumn tCompany = new HBTableColumn("<html><center>Company<br>Name", Company.class, null, null, 400);
                    HBTableColumn tDateCreated = new HBTableColumn("<html><center>Date<br>Created", DateTime.class, 72, 0, 200);
                    HBTableColumn tTotal = new HBTableColumn("<html><center>Total", Double.class, 0, 4, 150);

                    tID.setAsObjectColumn();

                    data.addColumn(tID);
                    data.addColumn(tCompany);
                    data.addColumn(tDateCreated);
                    data.addColumn(tTotal);

                    data.setFontSize(14);
                    data.setSetAutoCreateRowSorter(true);
                    data.setSelectionModeMultiple();

                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Orders first by status as plain strings, so CANCELED sorts before PENDING, then RECEIVED,
     * SAVED and VERIFIED; within one status the later date comes first, because dt2 is compared to
     * dt1. For example, with equal status an order dated day 20 sorts ahead of one dated day 10.
     */
    @Override
    public int compareTo(OrderSuperClass o) {
        // uses getDateToUseForCalculatingInventory() NOT order date
        DateTime dt1 = getDateToUseForCalculatingInventory();
        DateTime dt2 = o.getDateToUseForCalculatingInventory();

        String s1 = getStatus();
        String s2 = o.getStatus();

        // A missing date is replaced by the current time at the moment of the call, so undated
        // orders sort ahead of dated ones within the same status. Status must be non-null on both
        // sides.
        if (dt1 == null) {
            dt1 = new DateTime();
        }
        if (dt2 == null) {
            dt2 = new DateTime();
        }

        if (s1.equals(s2)) {
            try {
                return dt2.compareTo(dt1);
            } catch (NullPointerException npe) {
                LOGGER.info("DATE: " + dt1);
                LOGGER.info("Compare to DATE: " + dt2);
                return -1;
            }
        }
        return s1.compareTo(s2);
    }

    /**
     * Rebuilds all five totals from the line items. For lines of 100 (an item), -10 (discount), 5
     * (shipping) and 8 (tax): without shipping and tax 90, shipping 5, tax 8, discounts -10, and
     * without shipping, tax and discounts 100. Each line's item id must be non-null.
     */
    public void calculate() {
        // variables for calculations below
        boolean isReturn = this instanceof Return;
        totalWithoutShippingAndTax = 0d;

        totalShipping = 0d;
        totalTax = 0d;
        totalDiscounts = 0d;
        totalWithoutShippingAndTaxAndDiscounts = 0d;

        LinkedList<OrderDetails> ods = getOrderDetails();
        // When the details could not be loaded, every total goes back to null, so the getters
        // report 0 and the next getter call tries again.
        if (ods == null) {
            totalWithoutShippingAndTax = null;
            totalShipping = null;
            totalTax = null;
            totalDiscounts = null;
            totalWithoutShippingAndTaxAndDiscounts = null;
            return;
        }
        for (OrderDetails od : ods) {
            // if this is a return we want it to be a return!
            if (isReturn) {
                // This changes the type on each line item of a return, not only the totals.
                od.setType(1);
            }
            // item ids: -103 = shipping, -101 = tax, -102 = discount
            if ((od.getItemId().intValue() != -103) && (od.getItemId().intValue() != -101)) {
                // Discount lines are not excluded here, so this total is net of discounts.
                totalWithoutShippingAndTax += od.getTotalAmount();
            }
            if (od.getItemId().equals(-103)) {
                totalShipping += od.getTotalAmount();
            } else {
                if (od.getItemId().equals(-101)) {
                    totalTax += od.getTotalAmount();
                } else {
                    if (od.getItemId().equals(-102)) {
                        totalDiscounts += od.getTotalAmount();
                    } else {
                        totalWithoutShippingAndTaxAndDiscounts += od.getTotalAmount();
                    }
                }
            }
        }
    }

    /**
     * Setting the field to 0 before calculate matters only if calculate returns early, which puts
     * null back; the fallback below then reports 0. The cached totals are not refreshed when line
     * items change, so call calculate directly after edits.
     */
    public double getTotalShipping() {
        if (totalShipping == null) {
            totalShipping = 0d;
            calculate();
        }
        return totalShipping == null ? 0d : totalShipping;
    }

    /**
     * Same lazy pattern as getTotalShipping: calculate runs only while this total is null.
     */
    public double getTotalDiscounts() {
        if (totalDiscounts == null) {
            totalDiscounts = 0d;
            calculate();
        }
        return totalDiscounts == null ? 0d : totalDiscounts;
    }

    /**
     * Same lazy pattern as getTotalShipping, for lines with item id -101.
     */
    public double getTotalTax() {
        if (totalTax == null) {
            totalTax = 0d;
            calculate();
        }
        return totalTax == null ? 0d : totalTax;
    }

    /**
     * Same lazy pattern as getTotalShipping; the result includes discount lines.
     */
    public double getTotalWithoutShippingAndTax() {
        if (totalWithoutShippingAndTax == null) {
            totalWithoutShippingAndTax = 0d;
            calculate();
        }
        return totalWithoutShippingAndTax == null ? 0d : totalWithoutShippingAndTax;
    }

    /**
     * Same lazy pattern as getTotalShipping; this is the sum of every line that is not shipping,
     * tax or discount.
     */
    public double getTotalWithoutShippingAndTaxAndDiscounts() {
        if (totalWithoutShippingAndTaxAndDiscounts == null) {
            totalWithoutShippingAndTaxAndDiscounts = 0d;
            calculate();
        }
        return totalWithoutShippingAndTaxAndDiscounts == null ? 0d : totalWithoutShippingAndTaxAndDiscounts;
    }

    /**
     * Precondition: the inventory date must be set, since it is formatted without a null check.
     * The amount is the total negated, so a total of 250 appears as -250 in currency format.
     */
    public Vector<Object> getVForWholesalePayment() {
        Vector<Object> v = new Vector<Object>();
        v.addElement(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(getDateToUseForCalculatingInventory().getMillis()));
        // this sets the returnObj to be this order!
        v.addElement(this);

        // this is a negative value to subtract for the store's credit
        v.addElement(Constants.CURRENCY.format(-1d * getTotal()));

        // The label says "Purchase Order #" plus the id whatever the order type.
        v.addElement("Purchase Order #" + getId());

        return v;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        return null;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        return null;
    }

    @Override
    public Color getBackgroundColor() {
        // Orders other than purchase orders, and purchase orders that fail this check, keep the
        // color from the superclass.
        Color bg = super.getBackgroundColor();
        // a PO marked as received or verified that has no received date or
        // receiver is highlighted

        if (this instanceof PurchaseOrder) {
            PurchaseOrder po = (PurchaseOrder) this;
            if ((po.getStatus().equals("RECEIVED") || po.getStatus().equals("VERIFIED"))
                    && (null == po.getDateOrderReceived() || null == po.getOrderReceivedBy())) {
                bg = Constants.PURPLE;
            }
        }

        return bg;
    }

    /**
     * Gives the account as a Company only for types 0, 1, 4 and 5 and only when it really is a
     * Company; cash orders, returns and every other case return null, so callers must check for
     * null.
     */
    public Company getC() {
        if (type == 0 || type == 4 || type == 5 || type == 1) {
            if (companyWholesaleAccount == null) {
                return null;
            }
            if (!(companyWholesaleAccount instanceof Company)) {
                return null;
            }
            return (Company) companyWholesaleAccount;
        }
        return null;
    }
}
