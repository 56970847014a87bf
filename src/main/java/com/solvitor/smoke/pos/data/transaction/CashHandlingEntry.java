/*
 * Represents one cash handling record, with its date, station, employee and amount, and describes
 * how it appears as a table row. getMetaData and getV share the same four metadata indexes. The
 * date and amount columns are always present, and the station and employee columns are added only
 * for the variants that name them. Both methods must add columns and values in the same order
 * (date, station, employee, amount), or values land under the wrong headers.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CashHandlingEntry extends HBObject {

    /**
     * Each index is the class hash code plus 0 to 3, so the four differ from one another within a
     * run. getBasicMetaDataIndex returns the first.
     */
    public static int MDI_BASIC = CashHandlingEntry.class.hashCode();
    public static int MDI_CASH_HANDLING_ENTRY_WITH_USER = CashHandlingEntry.class.hashCode() + 1;
    public static int MDI_CASH_HANDLING_ENTRY_WITH_STATION = CashHandlingEntry.class.hashCode() + 2;
    public static int MDI_CASH_HANDLING_ENTRY_WITH_USER_AND_STATION = CashHandlingEntry.class.hashCode() + 3;

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    private DateTime date = null;
    private int userId = -1;
    private double amount = -1;

    /**
     * Null when no station is recorded. It is only read for the station variants.
     */
    private Integer stationId = null;

    public CashHandlingEntry(int id, DateTime date, Integer stationId, int userId, double amount) {
        super(id);
        this.date = date;
        this.stationId = stationId;
        this.userId = userId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        // The date column holds the entry itself, so this formatted date is the text the table
        // shows.
        return Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis());
    }

    /**
     * Looks the user up on each call instead of storing the user object.
     */
    public HBUser getUser() {
        return SMoKEMetaData.getUserById(userId);
    }

    public Timestamp getDate() {
        // Builds a new Timestamp on each call from the stored DateTime's milliseconds.
        return new Timestamp(date.getMillis());
    }

    public double getAmount() {
        return amount;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        // Any index other than the four defined here gets null.
        if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER || metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_STATION || metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER_AND_STATION) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t0 = new HBTableColumn("<html><center>Date</html>", CashHandlingEntry.class, null, 0, 120);
            HBTableColumn tStation = new HBTableColumn("<html><center>Station</html>", String.class, null, 2, 300);
            HBTableColumn t1 = new HBTableColumn("<html><center>Employee</html>", String.class, null, 2, 300);
            HBTableColumn t2 = new HBTableColumn("<html><center>Amount</html>", Double.class, 0, 4, 120);

            // The date column holds the object, which matches getV adding this as its first value.
            t0.setAsObjectColumn();
            data.addColumn(t0);
            if (metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_STATION || metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER_AND_STATION) {
                data.addColumn(tStation);
            }
            if (metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER || metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER_AND_STATION) {
                data.addColumn(t1);
            }
            data.addColumn(t2);

            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        } else {
            return null;
        }
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        v.add(this);
        // Uses the same conditions as getMetaData, so for each index the number of values equals
        // the number of columns.
        if (metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_STATION || metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER_AND_STATION) {
            v.add(SMoKEMetaData.getStationName(stationId));
        }
        if (metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER || metaDataIndex == MDI_CASH_HANDLING_ENTRY_WITH_USER_AND_STATION) {
            v.add(getUser());
        }
        v.add(amount);
        return v;
    }
}
