/*
 * Holds one payroll shift for one employee: clock times, hours, rate, tips, commission and how the
 * shift was paid. getMetaData builds a table column layout for each view index, and getV fills one
 * row for the same index in the same column order, so the two must be changed together. Saving
 * uses getQueryBuilder for the payroll table's column list and getPreparedStatement to bind the
 * fields in that same order. Whether a shift counts as paid is worked out by paid() from paidType
 * together with a check id or a paid date. setPaid, setUnpaid and the static setUnpaid change that
 * state, and the clock setters recompute hours.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Each instance is one row of the payroll table, shown in tables through the HBTableMetaData and
 * getV pair inherited from HBObjectDB.
 */
public class EmployeeHours extends HBObjectDB {

    /**
     * The six view indexes are consecutive offsets from the class object's hash code, so they are
     * distinct from each other. The same constant must be passed to getMetaData and getV so that
     * row cells line up with the columns.
     */
    public static final int MDI_BASIC = EmployeeHours.class.hashCode();
    public static final int MDI_EMPLOYEE_HOURS = EmployeeHours.class.hashCode() + 1;
    public static final int MDI_SALARY_HOURS = EmployeeHours.class.hashCode() + 2;
    public static final int MDI_CHECKS = EmployeeHours.class.hashCode() + 3;

    public static final int MDI_CLOCKED_IN = EmployeeHours.class.hashCode() + 4;
    public static final int MDI_EMPLOYEE_HOURS_WITHOUT_PAID_COLUMNS = EmployeeHours.class.hashCode() + 5;

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * setPaid stores this value, while paid() and getV compare paidType against the literal
     * "Check", so the two spellings must stay identical.
     */
    public static final String PAYROLL_CHECK = "Check";

    private Integer userId = null;
    private DateTime dateTime = null;
    private DateTime clockIn = null;
    private DateTime clockOut = null;
    /**
     * The timestamp fields go to their own columns and have their own setters; hours are derived
     * only from clockIn and clockOut, never from these.
     */
    private DateTime clockInTimestamp = null;
    private DateTime clockOutTimestamp = null;
    private String notesClockIn = null;
    private String notesClockOut = null;
    private Double hours = null;
    private Double rate = null;
    /**
     * Expected values are "Check", "Cash", some other text, or null; paid() gives each case a
     * different meaning.
     */
    private String paidType = null;
    private DateTime paidDate = null;
    private Double paidAmount = null;
    private Double cashTips = null;
    private Double creditCardTips = null;
    private Double commission = null;
    /**
     * setPaid writes the same check entry id into this field and checkIdForPayment, and setUnpaid
     * clears both.
     */
    private Integer creditCardTipsPaidOnCheckId = null;
    private Integer checkIdForPayment = null;

    /**
     * Held only in memory: neither value is bound in getPreparedStatement nor shown by getV, so it
     * exists only between a setter call and a getter call on the same instance.
     */
    double adjustedRate = 0;
    double adjustedTotal = 0;

    /**
     * In-memory flag raised only by setOnlyMarkCreditCardTipsPaidXXX; nothing in this class clears
     * it and it is not saved.
     */
    boolean onlyMarkCreditCardTipsPaid = false;

    /**
     * Argument order differs from both the field order and the bind order: creditCardTips comes
     * before cashTips, and checkIdForPayment before creditCardTipsPaidOnCheckId, so callers must
     * follow this signature exactly. weekNum, the adjusted values and the cached user start unset.
     */
    public EmployeeHours(Integer id, Integer userId, DateTime dateTime, DateTime clockIn, DateTime clockOut, DateTime clockInTimestamp, DateTime clockOutTimestamp, String notesClockIn, String notesClockOut, boolean deleted, Double hours, Double rate, String paidType, DateTime paidDate, Double paidAmount, Double creditCardTips, Double cashTips, Integer checkIdForPayment, Integer creditCardTipsPaidOnCheckId, Double commission) {
        super(id);

        this.userId = userId;
        this.dateTime = dateTime;
        this.clockIn = clockIn;
        this.clockOut = clockOut;
        this.clockInTimestamp = clockInTimestamp;
        this.clockOutTimestamp = clockOutTimestamp;
        this.notesClockIn = notesClockIn;
        this.notesClockOut = notesClockOut;
        this.hours = hours;
        this.rate = rate;
        this.paidType = paidType;
        this.paidDate = paidDate;
        this.paidAmount = paidAmount;
        this.creditCardTips = creditCardTips;
        this.cashTips = cashTips;
        this.checkIdForPayment = checkIdForPayment;
        this.creditCardTipsPaidOnCheckId = creditCardTipsPaidOnCheckId;
        this.commission = commission;
    }

    public Integer getUserId() {
        return this.userId;
    }

    private HBUser user = null;

    /**
     * Looks the user up once by userId and caches it; getV and getPay call SMoKEMetaData directly
     * instead of using this cache.
     */
    public HBUser getUser() {
        if (null == this.user)
            this.user = SMoKEMetaData.getUserById(this.userId);
        return this.user;
    }

    public DateTime getClockIn() {
        return this.clockIn;
    }

    public DateTime getClockOut() {
        return this.clockOut;
    }

    public DateTime getClockInTimestamp() {
        return this.clockInTimestamp;
    }

    public DateTime getClockOutTimestamp() {
        return this.clockOutTimestamp;
    }

    public String getNotesClockIn() {
        return this.notesClockIn;
    }

    public String getNotesClockOut() {
        return this.notesClockOut;
    }

    public Double getRateD() {
        return this.rate;
    }

    public String getPaidType() {
        return this.paidType;
    }

    public DateTime getPaidDate() {
        return this.paidDate;
    }

    public Double getPaidAmountD() {
        return this.paidAmount;
    }

    public Integer getCheckIdForPayment() {
        return this.checkIdForPayment;
    }

    public boolean isOnlyMarkCreditCardTipsPaid() {
        return this.onlyMarkCreditCardTipsPaid;
    }

    public DateTime getDateTime() {
        return this.dateTime;
    }

    public Double getHours() {
        return this.hours;
    }

    /**
     * A null tip counts as zero; for example, credit 12.5 and cash null give 12.5.
     */
    public double getTotalTips() {

        double totalTips = 0;
        if (null != this.creditCardTips)
            totalTips += this.creditCardTips;
        if (null != this.cashTips)
            totalTips += this.cashTips;

        return totalTips;
    }

    public Double getCreditCardTipsD() {

        return this.creditCardTips;
    }

    public Double getCashTipsD() {

        return this.cashTips;
    }

    /**
     * Returns the column layout for a view index, or null for any index not handled here. The
     * "Date of Shift" column is an object column whose cell getV fills with this instance, which
     * toString shows as the shift date.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

        int currencyWidth = 75;

        // Twelve columns. The first "Total" receives getPay() and the second receives
        // getCalculatedTotal(), matching the order in getV.
        if (metaDataIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t1 = new HBTableColumn("<html><center>Date<br>of<br>Shift</html>", EmployeeHours.class, null, 0, 100);
            HBTableColumn t2 = new HBTableColumn("<html><center>Employee<br>Id", String.class, null, 0, 200);
            HBTableColumn t3 = new HBTableColumn("<html><center>Day<br>of<br>Week</html>", DateTime.class, 73, null, 100);
            HBTableColumn t4 = new HBTableColumn("<html><center>Clock<br>In", DateTime.class, 72, 0, 200);
            HBTableColumn t5 = new HBTableColumn("<html><center>Clock<br>Out", DateTime.class, 72, 0, 200);
            HBTableColumn t6 = new HBTableColumn("<html><center>Hours", Double.class, null, 4, 60);
            HBTableColumn t7 = new HBTableColumn("<html><center>Rate", Double.class, 0, 4, currencyWidth);
            HBTableColumn t8 = new HBTableColumn("<html><center>Total", Double.class, 0, 4, currencyWidth);
            HBTableColumn t12 = new HBTableColumn("<html><center>Cash<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn t13 = new HBTableColumn("<html><center>Credit<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn t15 = new HBTableColumn("<html><center>Commission", Double.class, 0, 4, currencyWidth);
            HBTableColumn t16 = new HBTableColumn("<html><center>Total", Double.class, 0, 4, currencyWidth);

            t1.setAsObjectColumn();
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);
            data.addColumn(t8);
            data.addColumn(t12);
            data.addColumn(t13);
            data.addColumn(t15);
            data.addColumn(t16);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            data.setSetAutoCreateRowSorter(true);

            return data;

        } else if (metaDataIndex == MDI_CLOCKED_IN) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t1 = new HBTableColumn("<html><center>Employee Id", String.class, null, 2, 380);
            HBTableColumn t2 = new HBTableColumn("<html><center>Date of Shift</html>", EmployeeHours.class, null, 0, 100);
            HBTableColumn t3 = new HBTableColumn("<html><center>Clock In Timestamp", DateTime.class, 72, 0, 200);

            t2.setAsObjectColumn();
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.setFontSize(35);

            data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            return data;

        } else if (metaDataIndex == MDI_EMPLOYEE_HOURS || metaDataIndex == MDI_EMPLOYEE_HOURS_WITHOUT_PAID_COLUMNS) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>ID</html>", Integer.class, null, 0, 50);
            HBTableColumn t1 = new HBTableColumn("<html><center>Date<br>of<br>Shift</html>", EmployeeHours.class, null, 0, 160);
            HBTableColumn t2 = new HBTableColumn("<html><center>Day<br>of<br>Week</html>", DateTime.class, 73, null, 100);
            HBTableColumn t3 = new HBTableColumn("<html><center>Employee<br>Id", String.class, null, 0, 100);
            HBTableColumn t4 = new HBTableColumn("<html><center>Clock<br>In", DateTime.class, 72, 0, 200);
            HBTableColumn t5 = new HBTableColumn("<html><center>Clock<br>Out", DateTime.class, 72, 0, 200);
            HBTableColumn tHours = new HBTableColumn("<html><center>Hours", Double.class, null, 4, currencyWidth);
            HBTableColumn tRate = new HBTableColumn("<html><center>Rate", Double.class, 0, 4, currencyWidth);
            HBTableColumn tPayroll = new HBTableColumn("<html><center>Payroll", Double.class, 0, 4, currencyWidth);
            HBTableColumn tIsPaid = new HBTableColumn("<html><center>Paid", Boolean.class, null, 0, currencyWidth);
            HBTableColumn tPaymentMethod = new HBTableColumn("<html><center>Payment<br>Method", String.class, null, 0, 100);
            HBTableColumn tPaidDate = new HBTableColumn("<html><center>Paid<br>Date", DateTime.class, 67, 0, 100);
            HBTableColumn tCashTips = new HBTableColumn("<html><center>Cash<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn tCreditTips = new HBTableColumn("<html><center>Credit<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn tCommission = new HBTableColumn("<html><center>Commission", Double.class, 0, 4, currencyWidth);
            HBTableColumn tTotal = new HBTableColumn("<html><center>Total", Double.class, 0, 4, currencyWidth);

            t1.setAsObjectColumn();
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(tHours);
            data.addColumn(tRate);
            data.addColumn(tPayroll);
            // Must stay in step with the same test in getV, or every later cell shifts by three
            // columns.
            if (metaDataIndex == MDI_EMPLOYEE_HOURS) {

                data.addColumn(tIsPaid);
                data.addColumn(tPaymentMethod);
                data.addColumn(tPaidDate);
            }
            data.addColumn(tCashTips);
            data.addColumn(tCreditTips);
            data.addColumn(tCommission);
            data.addColumn(tTotal);

            data.setSetAutoCreateRowSorter(true);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        } else if (metaDataIndex == MDI_CHECKS) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>ID</html>", Integer.class, null, 0, 50);
            HBTableColumn t1 = new HBTableColumn("<html><center>Date<br>of<br>Shift</html>", EmployeeHours.class, null, 0, 160);
            HBTableColumn t2 = new HBTableColumn("<html><center>Day<br>of<br>Week</html>", DateTime.class, 73, null, 100);
            HBTableColumn t3 = new HBTableColumn("<html><center>Clock<br>In", DateTime.class, 72, 0, 200);
            HBTableColumn t4 = new HBTableColumn("<html><center>Clock<br>Out", DateTime.class, 72, 0, 200);
            HBTableColumn t5 = new HBTableColumn("<html><center>Hours", Double.class, null, 4, currencyWidth);
            HBTableColumn t6 = new HBTableColumn("<html><center>Rate", Double.class, 0, 4, currencyWidth);
            HBTableColumn t7 = new HBTableColumn("<html><center>Payroll", Double.class, 0, 4, currencyWidth);
            HBTableColumn t8 = new HBTableColumn("<html><center>Cash<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn t9 = new HBTableColumn("<html><center>Credit<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn t10 = new HBTableColumn("<html><center>Commission", Double.class, 0, 4, currencyWidth);
            HBTableColumn t11 = new HBTableColumn("<html><center>Total", Double.class, 0, 4, currencyWidth);

            t1.setAsObjectColumn();
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);
            data.addColumn(t8);
            data.addColumn(t9);
            data.addColumn(t10);
            data.addColumn(t11);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        } else if (metaDataIndex == MDI_SALARY_HOURS) {

            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t0 = new HBTableColumn("<html><center>Week<br>Number", Integer.class, null, 0, 50);
            HBTableColumn t1 = new HBTableColumn("<html><center>Date<br>of<br>Shift</html>", EmployeeHours.class, null, 0, 100);
            HBTableColumn t2 = new HBTableColumn("<html><center>Day<br>of<br>Week</html>", DateTime.class, 73, null, 100);
            HBTableColumn t3 = new HBTableColumn("<html><center>Clock<br>In", DateTime.class, 72, 0, 200);
            HBTableColumn t4 = new HBTableColumn("<html><center>Clock<br>Out", DateTime.class, 72, 0, 200);
            HBTableColumn t5 = new HBTableColumn("<html><center>Hours", Double.class, null, 4, 60);
            HBTableColumn t6 = new HBTableColumn("<html><center>Paid", HBBoolean.class, null, 0, 60);
            HBTableColumn t7 = new HBTableColumn("<html><center>Payment<br>Method", String.class, null, 0, 100);
            HBTableColumn t8 = new HBTableColumn("<html><center>Paid<br>Date", String.class, null, 0, 100);
            HBTableColumn t9 = new HBTableColumn("<html><center>Cash<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn t10 = new HBTableColumn("<html><center>Credit<br>Tips", Double.class, 0, 4, currencyWidth);
            HBTableColumn t11 = new HBTableColumn("<html><center>Commission", Double.class, 0, 4, currencyWidth);
            HBTableColumn t12 = new HBTableColumn("<html><center>Total", Double.class, 0, 4, currencyWidth);

            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);
            data.addColumn(t8);
            data.addColumn(t9);
            data.addColumn(t10);
            data.addColumn(t11);
            data.addColumn(t12);

            data.setSetAutoCreateRowSorter(true);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }

        return null;
    }

    /**
     * Builds one row whose cells match getMetaData's columns for the same index, one for one. An
     * index not handled here yields an empty vector.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();

        if (metaDataIndex == MDI_BASIC) {

            v.add(this);
            // The basic view shows the user's toString text, while the employee hours view stores
            // the HBUser object itself.
            v.add(SMoKEMetaData.getUserById(userId).toString());
            v.add(this.dateTime);
            v.add(this.clockIn);
            v.add(this.clockOut);
            v.add(this.hours);
            v.add(this.rate);
            v.add(getPay());
            v.add(this.cashTips);
            v.add(this.creditCardTips);
            v.add(this.commission);
            v.add(getCalculatedTotal());

        } else if (metaDataIndex == MDI_CHECKS) {
            v.add(this.id);
            v.add(this);
            v.add(this.dateTime);
            v.add(this.clockIn);
            v.add(this.clockOut);
            v.add(this.hours);
            v.add(this.rate);
            v.add(getPay());
            v.add(this.cashTips);
            v.add(this.creditCardTips);
            v.add(this.commission);

            // An unpaid shift shows 0.00 as its total, so summing this column counts only paid
            // shifts.
            if (paid()) {
                v.add(getCalculatedTotal());
            } else {
                v.add(0.00);
            }
        } else if (metaDataIndex == MDI_EMPLOYEE_HOURS || metaDataIndex == MDI_EMPLOYEE_HOURS_WITHOUT_PAID_COLUMNS) {
            v.add(this.id);
            v.add(this);
            v.add(this.dateTime);
            v.add(SMoKEMetaData.getUserById(this.userId));
            v.add(this.clockIn);
            v.add(this.clockOut);
            v.add(this.hours);
            v.add(this.rate);
            v.add(getPay());
            if (metaDataIndex == MDI_EMPLOYEE_HOURS) {
                v.add(paid());
                // Payment method text: Check with id 42 gives "Check 42", Check without an id
                // gives "Check", Cash that is paid gives "Cash", Cash that is unpaid gives "Cash
                // Due", and anything else is shown as stored, including null.
                if ((null != this.paidType) && this.paidType.equals("Check")) {
                    if (null != this.checkIdForPayment)
                        v.add("Check " + this.checkIdForPayment);
                    else
                        v.add("Check");
                } else if ((null != this.paidType) && this.paidType.equals("Cash")) {
                    if (paid())
                        v.add(this.paidType);
                    else
                        v.add("Cash Due");
                } else {
                    v.add(this.paidType);
                }
                v.add(this.paidDate);

            }
            v.add(this.cashTips);
            v.add(this.creditCardTips);
            v.add(this.commission);

            // The variant without paid columns always shows the real total. For an unpaid shift
            // with pay 80 and tips 20, MDI_EMPLOYEE_HOURS shows 0.00 and the variant shows 100.0.
            if (paid() || metaDataIndex == MDI_EMPLOYEE_HOURS_WITHOUT_PAID_COLUMNS) {
                v.add(getCalculatedTotal());
            } else {
                v.add(0.00);
            }
        } else if (metaDataIndex == MDI_SALARY_HOURS) {
            // Null unless setWeekNum was called before the row was built.
            v.add(this.weekNum);
            v.add(this);
            v.add(this.dateTime);
            v.add(this.clockIn);
            v.add(this.clockOut);
            v.add(this.hours);
            v.add(new HBBoolean(paid(), false, "YES", "NO", "UNK"));
            if ((null != this.paidType) && this.paidType.equals("Check")) {
                if (null != this.checkIdForPayment)
                    v.add("Check " + this.checkIdForPayment);
                else
                    v.add("Check");
            } else if ((null != this.paidType) && this.paidType.equals("Cash")) {
                if (paid())
                    v.add(this.paidType);
                else
                    v.add("Cash Due");
            } else {
                v.add(this.paidType);
            }
            // With a paid date, the date is formatted. Otherwise the cell is blank when paidType
            // is null, and "Pending" for an unpaid Check or Cash shift. A Check that has an id but
            // no date counts as paid and so also gets a blank.
            if (null != this.paidDate)
                v.add(Constants.TIME_FORMAT_FULL_DATE.format(this.paidDate.getMillis()));
            else if (null == this.paidType)
                v.add("");
            else if (!paid() && this.paidType.equals("Check"))
                v.add("Pending");
            else if (!paid() && this.paidType.equals("Cash"))
                v.add("Pending");
            else
                v.add("");
            v.add(this.cashTips);
            v.add(this.creditCardTips);
            v.add(this.commission);
            if (paid()) {
                v.add(getCalculatedTotal());
            } else {
                v.add(0.00);
            }

        } else if (metaDataIndex == MDI_CLOCKED_IN) {
            // This view shows the name from getUserName, not the user object or its toString.
            v.add(SMoKEMetaData.getUserName(getUserId()));
            v.add(this);
            v.add(clockIn);
        }

        return v;
    }

    /**
     * Used only by the salary hours view and not saved.
     */
    private Integer weekNum = null;

    public void setWeekNum(Integer weekNum) {
        this.weekNum = weekNum;
    }

    /**
     * Display text for the object column in every view: the shift date in the full date format.
     */
    @Override
    public String toString() {

        return Constants.TIME_FORMAT_FULL_DATE.format(this.dateTime.getMillis());

    }

    /**
     * Zeroes cash tips and hours and raises the flag. For an hourly user with rate 15, hours 8,
     * cash 10, credit 25 and no commission, the calculated total drops from 155 to 25, leaving
     * only credit tips. A salaried user still gets the full rate. Both zeroed fields are saved if
     * the object is written afterwards.
     */
    public void setOnlyMarkCreditCardTipsPaidXXX() {

        this.cashTips = 0.0;
        this.hours = 0.0;
        this.onlyMarkCreditCardTipsPaid = true;
    }

    public boolean onlyMarkCreditCardTipsPaid() {
        return this.onlyMarkCreditCardTipsPaid;
    }

    /**
     * The adjusted values are plain holders; nothing in this class computes them or uses them in
     * pay or totals.
     */
    public double getAdjustedRate() {
        return this.adjustedRate;
    }

    public double getAdjustedTotal() {
        return this.adjustedTotal;
    }

    public void setAdjustedRate(double adjustedHourlyRate) {
        this.adjustedRate = adjustedHourlyRate;
    }

    public void setAdjustedTotal(double adjustedTotal) {
        this.adjustedTotal = adjustedTotal;
    }

    /**
     * Changes the rate used by getPay, but an already stored paidAmount is not recalculated.
     */
    public void setRate(double hourlyRate) {

        this.rate = hourlyRate;
    }

    /**
     * The rules are: no paidType means unpaid; "Check" is paid only with a check id; "Cash" is
     * paid only with a paid date; any other non-null type is paid.
     */
    public boolean paid() {

        boolean paid = false;

        if (null != this.paidType) {
            if (this.paidType.equals("Check")) {
                if (null != this.checkIdForPayment)
                    paid = true;
            } else if (this.paidType.equals("Cash")) {
                if (null != this.paidDate)
                    paid = true;
            } else {
                paid = true;
            }
        }
        return paid;
    }

    /**
     * Reads the user's rate type on every call. HOURLY, or any unknown type, gives
     * Utils.round(rate × hours), so 15 × 8 gives 120. SALARY returns the rate unrounded and
     * ignores hours, so a rate of 500 gives 500 for any shift length.
     */
    public double getPay() {

        HBUser u = SMoKEMetaData.getUserById(this.userId);

        if (u.getRateType().equals("HOURLY")) {
            return Utils.round(this.rate * hours);
        } else if (u.getRateType().equals("SALARY")) {
            return this.rate;
        } else { // default to hourly
            return Utils.round(this.rate * hours);
        }
    }

    /**
     * Pay plus all tips plus commission, rounded again. For example, pay 120, cash 10, credit 25
     * and commission 5 give 160.
     */
    public double getCalculatedTotal() {

        double calculatedTotal = getPay();

        calculatedTotal += getTotalTips();

        if (null != this.commission)
            calculatedTotal += this.commission;

        return Utils.round(calculatedTotal);
    }

    public Double getCommissionD() {

        return this.commission;
    }

    /**
     * Replaces the stored amount; setCreditTips does the same for credit tips, whereas
     * appendCreditCardTip adds to it.
     */
    public void setCashTips(double cashTips) {
        this.cashTips = cashTips;
    }

    public void setCreditTips(double creditTips) {
        this.creditCardTips = creditTips;
    }

    /**
     * Code 1 prepares an update and code 0 prepares an insert that returns generated keys, so the
     * caller can read the new id. The 18 values are bound in exactly the column order of
     * getQueryBuilder. Note that clockInTimestamp is bound before clockIn, and checkIdForPayment
     * goes to the checkEntryId column.
     */
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = null;

        // 1 = update, 0 = insert
        if (updateOrInsert == 1) {
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        } else if (updateOrInsert == 0) {
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
        }
        int i = 1;

        Utils.psSetParam(ps, i++, this.userId);
        // dateTime and paidDate are bound through the date helper, while the four clock values use
        // the timestamp helper.
        Utils.psSetParamAsDate(ps, i++, this.dateTime);
        Utils.psSetParamAsTimestamp(ps, i++, this.clockInTimestamp);
        Utils.psSetParamAsTimestamp(ps, i++, this.clockIn);
        Utils.psSetParamAsTimestamp(ps, i++, this.clockOutTimestamp);
        Utils.psSetParamAsTimestamp(ps, i++, this.clockOut);
        Utils.psSetParam(ps, i++, this.hours);
        Utils.psSetParam(ps, i++, this.rate);
        Utils.psSetParam(ps, i++, this.paidType);
        Utils.psSetParamAsDate(ps, i++, this.paidDate);
        Utils.psSetParam(ps, i++, this.paidAmount);
        Utils.psSetParam(ps, i++, this.notesClockIn);
        Utils.psSetParam(ps, i++, this.notesClockOut);
        Utils.psSetParam(ps, i++, this.creditCardTips);
        Utils.psSetParam(ps, i++, this.cashTips);
        Utils.psSetParam(ps, i++, this.creditCardTipsPaidOnCheckId);
        Utils.psSetParam(ps, i++, this.checkIdForPayment);
        Utils.psSetParam(ps, i++, this.commission);

        // For an update, the id is bound as parameter 19, after the 18 columns, to fill the where
        // clause on id.
        if (updateOrInsert == 1) {
            Utils.psSetParam(ps, i++, this.getId());
        }

        return ps;
    }

    /**
     * Column order here defines the parameter order that getPreparedStatement must follow; adding,
     * removing or moving a column means changing both methods.
     */
    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("payroll");
        qb.addColumn("employeeId");
        qb.addColumn("date");
        qb.addColumn("clockInTimestamp");
        qb.addColumn("clockIn");
        qb.addColumn("ClockOutTimestamp");
        qb.addColumn("clockOut");
        qb.addColumn("hours");
        qb.addColumn("rate");
        qb.addColumn("paidType");
        qb.addColumn("paidDate");
        qb.addColumn("paidAmount");
        qb.addColumn("notesClockIn");
        qb.addColumn("notesClockOut");
        qb.addColumn("creditCardTips");
        qb.addColumn("cashTips");
        qb.addColumn("creditCardTipsPaidOnCheckId");
        qb.addColumn("checkEntryId");
        qb.addColumn("commission");
        qb.setWhereColumn("id");
        return qb;
    }

    /**
     * Marks the shift as paid by check in memory only. paidAmount is a snapshot of getPay() at
     * call time and excludes tips and commission. Afterwards paid() is true only if the given id
     * is non-null.
     */
    public void setPaid(DateTime paidDate, Integer payrollCheckEntryId) {

        this.paidType = PAYROLL_CHECK;
        this.paidDate = paidDate;
        this.paidAmount = getPay();
        this.creditCardTipsPaidOnCheckId = payrollCheckEntryId;
        this.checkIdForPayment = payrollCheckEntryId;
    }

    /**
     * Clears the five payment fields in memory, so paid() returns false; the row changes only when
     * the object is saved.
     */
    public void setUnpaid() {

        this.paidType = null;
        this.paidDate = null;
        this.paidAmount = null;
        this.creditCardTipsPaidOnCheckId = null;
        this.checkIdForPayment = null;
    }

    public void setClockInTimestamp(DateTime clockInTimestamp) {
        this.clockInTimestamp = clockInTimestamp;
    }

    /**
     * Recomputes hours only when a clock-out is already known. For 9:00 to 17:30, 30,600,000 ms
     * divided by 3,600,000 gives 8.5 hours.
     */
    public void setClockIn(DateTime clockIn) {

        this.clockIn = clockIn;
        if (null != this.clockOut) {
            this.hours = Utils.round((this.clockOut.getMillis() - this.clockIn.getMillis()) / (1.0 * 1000 * 60 * 60));
        }
    }

    public void setNotesClockIn(String notesClockIn) {
        this.notesClockIn = notesClockIn;
    }

    public void setClockOutTimestamp(DateTime clockOutTimestamp) {
        this.clockOutTimestamp = clockOutTimestamp;
    }

    /**
     * Always recomputes hours, so clockIn must already be set before this is called.
     */
    public void setClockOut(DateTime clockOut) {

        this.clockOut = clockOut;
        this.hours = Utils.round((this.clockOut.getMillis() - this.clockIn.getMillis()) / (1.0 * 1000 * 60 * 60));
    }

    public void setNotesClockOut(String notesClockOut) {
        this.notesClockOut = notesClockOut;
    }

    /**
     * Starts from zero when no credit tip is stored; for example, adding 3.5 and then 2 gives 5.5.
     */
    public void appendCreditCardTip(double tip) {
        if (null == this.creditCardTips)
            this.creditCardTips = 0.0;
        this.creditCardTips += tip;
    }

    /**
     * Clears payment fields, including paidBy, on every database row whose checkEntryId equals the
     * id. Objects already loaded keep their old state. The result of executeUpdateOrDelete is
     * returned unchanged.
     */
    public static SuccessOrError setUnpaid(DatabaseAccessConnector db, Integer id) {
        // set it unpaid
        final String markPayrollEntriesUnpaidUpdateQuery = "update payroll set paidType = null, paidDate = null, paidAmount = null, paidBy = null, creditCardTipsPaidOnCheckId = null, checkEntryId = null where checkEntryId = " + id;

        return db.executeUpdateOrDelete(markPayrollEntriesUnpaidUpdateQuery);

    }

    /**
     * Uses the cached user; when that user does not receive commission, 0.0 is stored no matter
     * what value is passed, so 40 becomes 0.0.
     */
    public void setCommission(double commissionForShift) {
        if (this.getUser().receivesCommission())
            this.commission = commissionForShift;
        else
            this.commission = 0.0;
    }

}
