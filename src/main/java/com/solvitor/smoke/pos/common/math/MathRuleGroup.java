/*
 * Groups an ordered list of arithmetic rules under a name and an active flag, saves the rules with
 * the group, and applies them as a chain. updateOrInsert saves the group row first and then each
 * rule with its list position and the group's id, so rule order and ownership come from the list
 * at save time. applyDouble feeds a value through the rules in list order, each rule receiving the
 * previous one's output, and keeps the final value for the Result column. getRules loads rules
 * from the database by group id whenever the list is null or empty.
 */
package com.solvitor.smoke.pos.common.math;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class MathRuleGroup extends HBObjectDB {
    public static final int MDI_BASIC = MathRuleGroup.class.hashCode();

    /**
     * Offset by one so it differs from MDI_BASIC; getV then yields a row holding only the group
     * itself.
     */
    public static final int MDI_BASIC_TO_STRING_ONLY = MathRuleGroup.class.hashCode() + 1;
    private String name = null;
    private Boolean active = true;

    public MathRuleGroup(Integer id, String name, Boolean active) {
        super(id);
        this.name = name;
        this.active = active;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException{
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int paramIndex = 1;
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, paramIndex++, name);
            Utils.psSetParam(ps, paramIndex++, active);
        }
        super.setIdToPreparedSet(ps, paramIndex++, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("mathrulegroup");
        qb.addColumn("name");
        qb.addColumn("active");
        qb.addWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            // Counts only the rules already held in memory, so a group whose rules have not yet
            // been loaded through getRules shows 0.
            v.addElement(mathRules.size());
            v.addElement(getResult());
        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }

        return v;
    }

    public String toString() {
        return name;
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback,
                                              int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        HBTableColumn tc1 = new HBTableColumn("<html><center>Name</html>",
                MathRuleGroup.class, null, SwingUtilities.LEFT,150);
        HBTableColumn tc2 = new HBTableColumn("<html><center>Operations</html>",
                Integer.class, null, 0,50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>Result</html>",
                String.class, null, 0,100);
        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc3);
        tc1.setAsObjectColumn();
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    private LinkedList<MathRule> mathRules = new LinkedList<>();

    public void setRules(LinkedList<MathRule> rules) {
        mathRules = rules;
    }

    /**
     * Every object in the table must be a MathRule, or the cast throws ClassCastException; the new
     * list follows the table's order.
     */
    public void setRules(HBTable table) {
        mathRules = new LinkedList<>();
        for (HBObject hbo : table.getObjects()) {
            MathRule mr = (MathRule) hbo;
            mathRules.add(mr);
        }
    }
    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        // The group is saved first because its id, taken from the returned results, becomes each
        // rule's pId.
        HBResults hbr = super.updateOrInsert(db);

        int count = 0;
        // orderIndex is rewritten from the list position, so three rules get 0, 1 and 2 whatever
        // their previous values were.
        for (MathRule mr : mathRules) {
            mr.setOrderIndex(count++);
            mr.setPId(hbr.getId());
            mr.updateOrInsert(db);
        }

        return hbr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static MathRuleGroup createFromResultSet(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        String name = Utils.resultSetGetString(rs, "name");
        Boolean active = Utils.resultSetGetBoolean(rs, "active");
        return new MathRuleGroup(id, name, active);
    }

    public String getName() {
        return name;
    }

    public LinkedList<MathRule> getRules() {
        if (mathRules == null || mathRules.size() == 0) {
            // id is the group's own id from HBObjectDB; the loaded list replaces the empty one and
            // is reused on later calls.
            mathRules = SmokeUtils.getDB().mathRulesGetForGroupId(id);
        }
        return mathRules;
    }

    /**
     * Final value of the most recent applyDouble call; null until then, which getResult shows as
     * "UNKNOWN".
     */
    public Double resultDouble = null;
    public double applyDouble(int i) {
        Double d = applyDouble(Double.valueOf(i));
        // Falls back to the unchanged input when the chain gives null.
        return d != null ? d : i;
    }

    public Double applyDouble(Double d) {
        resultDouble = null;
        // With the rules "+ 10" then "* 2", an input of 5.0 becomes 15.0 and then 30.0; with no
        // rules the input is returned as it is.
        for (MathRule mr : getRules()) {
            d = mr.applyDouble(d);
        }
        resultDouble = d;
        return resultDouble;
    }

    public int applyInteger(int amount) {
        Double d = applyDouble(Double.valueOf(amount));
        if (d != null) {
            // intValue truncates toward zero, so 7.9 becomes 7 and -7.9 becomes -7; a null chain
            // result leaves amount unchanged.
            amount = d.intValue();
        }
        return amount;
    }
    private String getResult() {
        String s = "UNKNOWN";
        if (resultDouble != null) {
            s = String.valueOf(resultDouble);
        }
        return s;
    }

    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean makeBackgroundGray() {
        // Groups with negative ids are drawn with a gray background.
        return id < 0;
    }
}
