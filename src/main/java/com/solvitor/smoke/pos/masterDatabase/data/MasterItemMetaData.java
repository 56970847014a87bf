/*
 * Represents one row of the masterItemMetaData table, which links an item id and a metadata id to
 * a value held as a double or an int. Rows are read with createFromResultSet. getMetaData declares
 * the table columns and getV fills them in the same order. Rows are written one at a time through
 * getQueryBuilder and getPreparedStatement, or in bulk through saveAll and
 * setParamsToPreparedStatement. Each of these keeps the four value columns in the order itemId,
 * metaDataId, valueDouble, valueInt, so adding or reordering a column means changing all of them
 * together. A static maintenance routine deletes extra rows for metaDataId 5 and 6.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderBulkInsert;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDBBulkInsert;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class MasterItemMetaData extends HBObjectDBBulkInsert {

    /**
     * Selector values passed to getV. The second is one more than the first, so the two can never
     * be equal. Both come from the class object's hash, which Java does not keep fixed between
     * runs, so compare them only through these constants and never store the numbers.
     */
    public static final int MDI_BASIC = MasterItemMetaData.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = MasterItemMetaData.class.hashCode() + 1;

    /**
     * All four columns are nullable boxed values; toString reads valueDouble before valueInt when
     * both are set.
     */
    private Integer itemId = null;
    private Integer metaDataId = null;
    private Double valueDouble = null;
    private Integer valueInt = null;

    public MasterItemMetaData(Integer id, Integer itemId, Integer metaDataId, Double valueDouble, Integer valueInt) {
        super(id);
        this.itemId = itemId;
        this.metaDataId = metaDataId;
        this.valueDouble = valueDouble;
        this.valueInt = valueInt;
    }

    /**
     * Binds itemId, metaDataId, valueDouble and valueInt at indices 1 to 4, then passes index 5 to
     * setIdToPreparedSet for the id. When updateOrInsert is 2 the four values are skipped and the
     * id goes to index 1 instead. The binding order must match the column order declared in
     * getQueryBuilder.
     */
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, i++, itemId);
            Utils.psSetParam(ps, i++, metaDataId);
            Utils.psSetParam(ps, i++, valueDouble);
            Utils.psSetParam(ps, i++, valueInt);
        }
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // SET columns are added in the same order getPreparedStatement binds them. id is the only
        // WHERE column, so it is bound last in both branches of getPreparedStatement.
        QueryBuilderNew qb = new QueryBuilderNew("masterItemMetaData");
        // SET
        qb.addColumn("itemId");
        qb.addColumn("metaDataId");
        qb.addColumn("valueDouble");
        qb.addColumn("valueInt");
        // WHERE
        qb.addWhereColumn("id");
        return qb;
    }

    /**
     * With MDI_BASIC the vector holds this object and then the four columns, matching the five
     * columns of getMetaData one for one. MDI_BASIC_TO_STRING_ONLY yields only the object, and any
     * other index yields an empty vector.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        if (metaDataIndex == MDI_BASIC) {
            v.addElement(this);
            v.addElement(itemId);
            v.addElement(metaDataId);
            v.addElement(valueDouble);
            v.addElement(valueInt);
        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }
        return v;
    }

    /**
     * A row holding valueDouble 2.5 and valueInt 3 shows 2.5; only when both are null does the
     * placeholder text appear.
     */
    @Override
    public String toString() {
        if (valueDouble != null) {
            return valueDouble.toString();
        } else if (valueInt != null) {
            return valueInt.toString();
        } else {
            return "NO VALUE SET.";
        }
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * Declares the five columns in the order getV fills them. Column 0 is marked as the object
     * column, and valueDouble is the only column given 2 rather than 0 as the fourth argument.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", MasterItemMetaData.class, null, 0, 50);
        HBTableColumn tc1 = new HBTableColumn("<html><center>itemId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>metaDataId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>valueDouble</html>", Double.class, null, 2, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>valueInt</html>", Integer.class, null, 0, 50);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc3);
        data.addColumn(tc4);

        tc0.setAsObjectColumn();

        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    /**
     * Reads one row by column name. id comes from getInt, which JDBC returns as 0 for SQL NULL,
     * while the other four go through Utils helpers that return boxed values.
     */
    public static MasterItemMetaData createFromResultSet(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
        Integer metaDataId = Utils.resultSetGetInteger(rs, "metaDataId");
        Double valueDouble = Utils.resultSetGetDouble(rs, "valueDouble");
        Integer valueInt = Utils.resultSetGetInteger(rs, "valueInt");
        return new MasterItemMetaData(id, itemId, metaDataId, valueDouble, valueInt);
    }

    /**
     * @return the itemId
     */
    @Override
    public Integer getItemId() {
        return itemId;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    /**
     * @return the metaDataId
     */
    public Integer getMetaDataId() {
        return metaDataId;
    }

    /**
     * @param metaDataId the metaDataId to set
     */
    public void setMetaDataId(Integer metaDataId) {
        this.metaDataId = metaDataId;
    }

    /**
     * @return the valueDouble
     */
    public Double getValueDouble() {
        return valueDouble;
    }

    /**
     * @param valueDouble the valueDouble to set
     */
    public void setValueDouble(Double valueDouble) {
        this.valueDouble = valueDouble;
    }

    /**
     * @return the valueInt
     */
    public Integer getValueInt() {
        return valueInt;
    }

    /**
     * @param valueInt the valueInt to set
     */
    public void setValueInt(Integer valueInt) {
        this.valueInt = valueInt;
    }

    /**
     * Bulk-inserts every value of the map and ignores its keys. Only the four value columns are
     * listed, so the id is not written. The log line compares the map size with the count returned
     * by process, and that count is returned to the caller.
     */
    public static int saveAll(DatabaseAccessGlobal dbSupport, HashMap<String, MasterItemMetaData> masterItemMetaData) throws SQLException {
        QueryBuilderBulkInsert qb = new QueryBuilderBulkInsert("masterItemMetaData");
        qb.addColumn("itemId");
        qb.addColumn("metaDataId");
        qb.addColumn("valueDouble");
        qb.addColumn("valueInt");

        for (MasterItemMetaData mimd : masterItemMetaData.values()) {
            qb.addObject(mimd);
        }

        int results = qb.process(dbSupport);

        LOGGER.info("ADDING METADATA -> EXPECTED: " + masterItemMetaData.size() + " | RESULTS: " + results);
        return results;
    }

    /**
     * Binds the four value columns from index i onward in the order saveAll declares them, and
     * returns the next free index; starting at 1 it returns 5.
     */
    @Override
    public int setParamsToPreparedStatement(PreparedStatement ps, int i) throws SQLException {
        Utils.psSetParam(ps, i++, itemId);
        Utils.psSetParam(ps, i++, metaDataId);
        Utils.psSetParam(ps, i++, valueDouble);
        Utils.psSetParam(ps, i++, valueInt);
        return i;
    }

    /**
     * Finds every item that has more than one row for metaDataId 5 or for metaDataId 6. For each
     * such item it loads the item's rows and deletes all but one row per metaDataId. The surviving
     * row is whichever the loaded HashMap yields first, and that order is not defined.
     */
    public static void removeDuplicateLengthAndRingGauges() {
        DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
        String queryLength = "SELECT itemId, count(*) as c FROM hellasbae_system.masterItemMetaData where metaDataId = 5 group by itemId, metaDataId having count(*) > 1 order by itemId";
        String queryRG = "SELECT itemId, count(*) as c FROM hellasbae_system.masterItemMetaData where metaDataId = 6 group by itemId, metaDataId having count(*) > 1 order by itemId";
        // The union of both queries means an item with duplicates under both ids is visited once,
        // and both kinds are handled in the same pass.
        HashSet<Integer> ids = dbSupport.getIds(queryLength);
        ids.addAll(dbSupport.getIds(queryRG));
        ids = Utils.sortByKey(ids);
        int c = 0;
        for (Integer i : ids) {
            c++;
            // Progress is logged every 25 items, for example at 25, 50 and 75 of a 90-item set.
            if (c % 25 == 0) {
                LOGGER.info(c + "/" + ids.size());
            }

            HashMap<Integer, MasterItemMetaData> metaData = SmokeUtils.getDatabaseGlobal().masterItemMetaDataGet(i);
            ArrayList<Integer> delete = new ArrayList<>();
            boolean foundRG = false;
            boolean foundL = false;
            // The first row seen for each of the two ids sets its flag and is kept; every later
            // row with the same id goes to the delete list.
            for (MasterItemMetaData md : metaData.values()) {
                if (md.getMetaDataId() == 5) {
                    if (!foundL) {
                        foundL = true;
                    } else {
                        delete.add(md.getId());
                    }
                }

                if (md.getMetaDataId() == 6) {
                    if (!foundRG) {
                        foundRG = true;
                    } else {
                        delete.add(md.getId());
                    }
                }
            }

            // Skipping an empty list means no delete is issued with an empty id list; otherwise
            // each item gets one statement covering all its extra rows.
            if (delete.size() > 0) {
                dbSupport.executeUpdateOrDelete("delete from masterItemMetaData where id in " + Utils.convertCollectionToStringForQuery(delete));
            }
        }
    }
}
