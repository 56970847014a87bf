/*
 * Maps one commission entry to a row of the commissionentry table and to a row of a Swing table.
 * getQueryBuilder names the table and columns, getPreparedStatement binds the fields in that same
 * order, and createFromResultSet rebuilds an entry from a query row. getV supplies row values and
 * getMetaData the headers, so the two must agree in column order.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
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

/**
 * The share of a commission result assigned to one employee.
 *
**/
public class CommissionEntry extends HBObjectDB {
    /**
     * Both indexes come from the class's identity hash, which differs between JVM runs, so they
     * only select a row layout in memory; the +1 keeps the second distinct.
     */
    public static final int MDI_BASIC = CommissionEntry.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = CommissionEntry.class.hashCode()+1;

    private Integer commissionResultId = null;
    private Integer employeeId = null;
    private Double commission = null;

    public CommissionEntry(Integer id, Integer commissionResultId, Integer employeeId, Double commission) {
        super(id);
        this.commissionResultId = commissionResultId;
        this.employeeId = employeeId;
        this.commission = commission;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // Parameters follow the builder's column order: result id, employee id, commission, then
        // id. In mode 2 the value columns are skipped and the id becomes parameter 1.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int i = 1;
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, i++, commissionResultId);
            Utils.psSetParam(ps, i++, employeeId);
            Utils.psSetParam(ps, i++, commission);
        }
        super.setIdToPreparedSet(ps, i++, updateOrInsert);

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("commissionentry");

        qb.addColumn("commissionResultId");
        qb.addColumn("employeeId");
        qb.addColumn("commission");

        qb.addWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();

        // The basic row is this entry, the employee's name looked up by id, and the amount,
        // matching the three columns of getMetaData; any other index gives an empty vector.
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(SMoKEMetaData.getUserName(employeeId));
            v.addElement(commission);
        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }
        return v;
    }

    @Override
    public String toString() {
        // Supplies the text of the hidden object column.
        return String.valueOf(id);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CommissionEntry.class, null, 0, 50);

        HBTableColumn tc2 = new HBTableColumn("Employee", String.class, null, 2, 50);
        HBTableColumn tc3 = new HBTableColumn("Commission", Double.class, 0, 4, 50);
        data.addColumn(tc0);

        data.addColumn(tc2);
        data.addColumn(tc3);

        // The id column keeps the row's object in the model but is not displayed.
        tc0.setHidden();
        tc0.setAsObjectColumn();

        data.setFontSize(12);

        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    public Double getCommission() {
        return commission;
    }

    public static CommissionEntry createFromResultSet(ResultSet rs) throws SQLException {
        // getInt turns a SQL NULL id into 0.
        int id = rs.getInt("id");
        Integer commissionResultId = Utils.resultSetGetInteger(rs, "commissionResultId");
        Integer employeeId = Utils.resultSetGetInteger(rs, "employeeId");
        Double commission = Utils.resultSetGetDouble(rs, "commission");

        return new CommissionEntry(id, commissionResultId, employeeId, commission);
    }
}
