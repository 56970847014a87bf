/*
 * Holds the commission one rule produced for one transaction line item and maps it to the
 * commissionresult table. getQueryBuilder lists five value columns with id as the key,
 * getPreparedStatement binds the fields in that order, and createFromResultSet reads the same
 * columns back. CommissionCalculator deletes these rows by transactionLineItemId before
 * recalculating, and each CommissionEntry points back to one through its result id.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CommissionResult extends HBObjectDB {
    /**
     * Same identity-hash scheme as the other commission classes; values change between runs and
     * only pick a row layout.
     */
    public static final int MDI_BASIC = CommissionResult.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = CommissionResult.class.hashCode()+1;

    /**
     * Written as a SQL timestamp parameter and read back with resultSetGetDateTimeFromTimestamp,
     * so both directions use the same column type.
     */
    private DateTime dateTime = null;

    private Integer transactionId = null;
    private Integer transactionLineItemId = null;
    private Double commission = null;
    private Integer commissionRule = null;

    public CommissionResult(Integer id, DateTime dateTime, Integer transactionId, Integer transactionLineItemId, Double commission, Integer commissionRule) {
        super(id);
        this.dateTime = dateTime;
        this.transactionId = transactionId;
        this.transactionLineItemId = transactionLineItemId;
        this.commission = commission;
        this.commissionRule = commissionRule;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        // Binding order must match getQueryBuilder: dateTime, transactionId,
        // transactionLineItemId, commission, commissionRule, then id; mode 2 binds only the id, at
        // position 1.
        int i = 1;
        if (updateOrInsert != 2) {
            Utils.psSetParamAsTimestamp(ps, i++, dateTime);
            Utils.psSetParam(ps, i++, transactionId);
            Utils.psSetParam(ps, i++, transactionLineItemId);
            Utils.psSetParam(ps, i++, commission);
            Utils.psSetParam(ps, i++, commissionRule);
        }
        super.setIdToPreparedSet(ps, i++, updateOrInsert);

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("commissionresult");

        qb.addColumn("dateTime");
        qb.addColumn("transactionId");
        qb.addColumn("transactionLineItemId");
        qb.addColumn("commission");
        qb.addColumn("commissionRule");

        qb.addWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();

        // Six values in the order of the six columns built in getMetaData; any other index returns
        // an empty vector.
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(dateTime);
            v.addElement(transactionId);
            v.addElement(transactionLineItemId);
            v.addElement(commission);
            v.addElement(commissionRule);
        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }

        return v;
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    @Override
    public String toString() {
        // Leaves out the id, so two results with equal values print alike.
        return "CommissionResult [dateTime=" + dateTime
                + ", transactionId=" + transactionId + ", transactionLineItemId=" + transactionLineItemId + ", commission=" + commission + ", commissionRule=" + commissionRule + "]";
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        // As the object column, its cells show toString, the bracketed field list, not the id the
        // header names.
        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CommissionResult.class, null, 0, 50);

        HBTableColumn tc1 = new HBTableColumn("<html><center>dateTime</html>", DateTime.class, 70, 2, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>transactionId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>transactionLineItemId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>commission</html>", Double.class, null, 2, 50);
        HBTableColumn tc5 = new HBTableColumn("<html><center>commissionRule</html>", Integer.class, null, 0, 50);
        data.addColumn(tc0);

        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc3);
        data.addColumn(tc4);
        data.addColumn(tc5);

        tc0.setAsObjectColumn();

        data.setFontSize(12);

        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    public static CommissionResult createFromResultSet(ResultSet rs) throws SQLException {
        // A SQL NULL id comes back as 0 from getInt.
        int id = rs.getInt("id");
        DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
        Integer transactionId = Utils.resultSetGetInteger(rs, "transactionId");
        Integer transactionLineItemId = Utils.resultSetGetInteger(rs, "transactionLineItemId");
        Double commission = Utils.resultSetGetDouble(rs, "commission");
        Integer commissionRule = Utils.resultSetGetInteger(rs, "commissionRule");

        return new CommissionResult(id, dateTime, transactionId, transactionLineItemId, commission, commissionRule);
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    /**
     * Overrides a superclass getter, so code holding the base type can read the transaction id.
     */
    @Override
    public Integer getTransactionId() {
        return transactionId;
    }

    public Integer getTransactionLineItemId() {
        return transactionLineItemId;
    }

    public Double getCommission() {
        return commission;
    }

    public Integer getCommissionRule() {
        return commissionRule;
    }
}
