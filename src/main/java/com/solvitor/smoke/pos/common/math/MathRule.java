/*
 * Holds one arithmetic step, an operation code and an operand, that is stored as a row of the
 * mathrule table and applied to a running value. applyDouble computes the step and keeps the
 * result in resultDouble, and getV shows it later through getResult, so a row's Result column is
 * only filled after applyDouble has run on that object. getQueryBuilder and getPreparedStatement
 * must name and bind the columns in the same order. pId and orderIndex tie the rule to its parent
 * group and to its position in that group.
 */
package com.solvitor.smoke.pos.common.math;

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

public class MathRule extends HBObjectDB {
    /**
     * Key compared against the metaDataIndex passed to getV; getBasicMetaDataIndex returns the
     * same value.
     */
    public static final int MDI_BASIC = MathRule.class.hashCode();

    /**
     * The codes are used as indexes into OPERATIONS, so code 2 displays as "/".
     */
    public static final int OPERATION_ADD = 0,
            OPERATION_SUBTRACT = 1, OPERATION_DIVIDE = 2, OPERATION_MULTIPLY = 3;
    public static final String[] OPERATIONS = new String[] { "+", "-", "/", "*" };

    private Integer operation = null;
    private Double value = null;
    private Integer orderIndex = null;
    private Integer pId = null;

    private Integer resultInteger = null;
    private Double resultDouble = null;

    public MathRule(Integer id, Integer operation, Double value, Integer orderIndex, Integer pId) {
        super(id);
        this.operation = operation;
        this.value = value;
        this.orderIndex = orderIndex;
        this.pId = pId;
    }

    /**
     * Creates an unsaved rule: id, orderIndex and pId stay null until a caller or a group save
     * sets them.
     */
    public MathRule(int operation, Double value) {
        super(null);
        this.operation = operation;
        this.value = value;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException{
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int paramIndex = 1;
        // For any mode other than 2, the four values go to parameters 1 to 4 in the column order
        // of getQueryBuilder and the id follows at 5; in mode 2 only the id is bound, at parameter
        // 1.
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, paramIndex++, operation);
            Utils.psSetParam(ps, paramIndex++, value);
            Utils.psSetParam(ps, paramIndex++, orderIndex);
            Utils.psSetParam(ps, paramIndex++, pId);
        }
        super.setIdToPreparedSet(ps, paramIndex++, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("mathrule");
        qb.addColumn("operation");
        qb.addColumn("value");
        qb.addColumn("orderIndex");
        qb.addColumn("pId");
        qb.addWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        // One row per rule, matching the two columns of getMetaData: the rule itself, rendered
        // through toString, then the result text.
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(getResult());
        }
        return v;
    }

    private String getResult() {
        // Gives "ERR" when the rule has no operand, an empty string when applyDouble has produced
        // no result, and otherwise the result, e.g. "2.5".
        if (value != null) {
            if (resultDouble != null) {
                return String.valueOf(resultDouble);
            } else {
                return "";
            }
        } else {
            return "ERR";
        }
    }

    /**
     * Cached text for toString; it is built once, so it reflects operation and value as they were
     * at the first call.
     */
    String display = null;
    public String toString() {
        if (display == null) {
            // operation must be non-null and within 0 to 3 to index OPERATIONS; operation 0 with
            // value 2.5 gives "+ 2.5 =".
            display = OPERATIONS[operation] + " ";
            if (value != null) {
                display +=  value + " =";
            } else {
                display += " ERR =";
            }
        }
        return display;
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback,
                                              int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        HBTableColumn tcObject = new HBTableColumn("<html><center>Amount</html>",
                MathRule.class, null, 0,50);
        HBTableColumn tcResult = new HBTableColumn("<html><center>Result</html>",
                String.class, null, 0,50);
        data.addColumn(tcObject);
        data.addColumn(tcResult);
        // Marks the Amount column as holding the rule object itself rather than a plain value.
        tcObject.setAsObjectColumn();
        data.setFontSize(30);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    public static MathRule createFromResultSet(ResultSet rs) throws SQLException {
        // getInt yields 0 for an SQL NULL id; the other columns use Utils helpers that return
        // wrapper types.
        int id = rs.getInt("id");
        Integer operation = Utils.resultSetGetInteger(rs, "operation");
        Double value = Utils.resultSetGetDouble(rs, "value");
        Integer orderIndex = Utils.resultSetGetInteger(rs, "orderIndex");
        Integer pId = Utils.resultSetGetInteger(rs, "pId");
        return new MathRule(Integer.valueOf(id), operation, value, orderIndex, pId);
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    public Double applyDouble(Double newValueDouble) {
        // Clears the previous result first, so a missing input or operand never leaves an old
        // value behind.
        resultDouble = null;
        if (newValueDouble != null && value != null) {
            // The incoming value is the left operand: with operation 2 and value 4.0, an input of
            // 10.0 gives 10.0 / 4.0 = 2.5 before rounding.
            if (operation == OPERATION_ADD) {
                resultDouble  = newValueDouble + value;
            } else if (operation == OPERATION_SUBTRACT) {
                resultDouble  = newValueDouble - value;
            } else if (operation == OPERATION_DIVIDE) {
                resultDouble  = newValueDouble / value;
            } else if (operation == OPERATION_MULTIPLY) {
                resultDouble  = newValueDouble * value;
            }
        }
        // The stored and returned result is the rounded value, so the Result column and any caller
        // that chains the return value see the same number.
        resultDouble = Utils.round(resultDouble);
        return resultDouble;
    }

    public void setPId(Integer pId) {
        this.pId = pId;
    }
}
