/*
 * Represents a returned order and maps it to rows of the orderreturn table. It passes 1 as the
 * first superclass argument, the same value that createFromResultSet uses as ordertype when it
 * sums companypayment rows. getQueryBuilder lists seven columns in the same order that
 * getPreparedStatement binds them, with id as the where column. createFromResultSet rebuilds an
 * instance from one row and derives paidInFull from the payments recorded for that id.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.inventory.Company;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class Return extends OrderSuperClass {

    private Integer orderReturnedBy = null;

    public Return() {
        // A new return is dated with the current time and starts with status PENDING.
        super(1, new DateTime());
        this.setStatus("PENDING");
    }

    public Return(int id, Company company, String notes, double total, DateTime dateOrderReturned, Integer orderReturnedBy, Integer orderVerifiedBy, String status, boolean paidInFull) {
        // dateOrderReturned is passed twice: once as the order date and once in the later date
        // slot of the superclass.
        super(1, id, company, notes, dateOrderReturned, total, orderVerifiedBy, status, dateOrderReturned, paidInFull);
        this.id = id;
        this.orderReturnedBy = orderReturnedBy;
    }

    public void setOrderReturnedBy(Integer userId) {
        this.orderReturnedBy = userId;
    }

    public Integer getOrderReturnedBy() {
        return orderReturnedBy;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int i = 1;
        // For any mode other than 2, the seven column values are bound at positions 1 to 7, in
        // getQueryBuilder's column order. For mode 2 nothing is bound here, so i stays 1.
        if (updateOrInsert != 2) {
            ps.setInt(i++, getCompanyWholesaleAccountId());
            ps.setString(i++, getNotes());
            ps.setDouble(i++, getTotal());
            Utils.psSetParamAsTimestamp(ps, i++, getOrderDate());
            Utils.psSetParam(ps, i++, getOrderReturnedBy());
            ps.setString(i++, getStatus());
            Utils.psSetParam(ps, i++, getOrderVerifiedBy());
        }
        // i is the next free position: 8 after the columns, or 1 in mode 2.
        super.setIdToPreparedSet(ps, i, updateOrInsert);

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("orderreturn");
        qb.addColumn("companyId");
        qb.addColumn("notes");
        qb.addColumn("total");
        qb.addColumn("dateReturned");
        qb.addColumn("orderReturnedBy");
        qb.addColumn("status");
        qb.addColumn("orderVerifiedBy");
        qb.setWhereColumn("id");
        return qb;
    }

    public static Return createFromResultSet(DatabaseAccessLocal db, ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        int companyIdFromRS = rs.getInt("companyId");
        String notes = rs.getString("notes");
        double total = rs.getDouble("total");
        DateTime dateOrderReturned = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateReturned");
        Integer orderReturnedBy = Utils.resultSetGetInteger(rs, "orderReturnedBy");
        Integer orderVerifiedBy = Utils.resultSetGetInteger(rs, "orderVerifiedBy");
        String status = rs.getString("status");

        Double paymentTotal = db.getDoubleResult("select sum(amount) from companypayment where ordertype = ? and orderid = ?", 1, id);

        // No payment rows gives a null sum and so false. Otherwise the sum must equal total
        // exactly; for example, payments of 25.0 and 15.0 against a total of 40.0 give true.
        boolean paidInFull = (paymentTotal == null) ? false : (paymentTotal.doubleValue() == total);

        return new Return(id, db.getCompany(companyIdFromRS), notes, total, dateOrderReturned, orderReturnedBy, orderVerifiedBy, status, paidInFull);
    }

    @Override
    public double getTotal() {
        // Flips the sign of the stored total, so 25.0 is reported as -25.0. getPreparedStatement
        // binds this negated value.
        return (total * -1);
    }

}
