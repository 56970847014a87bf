/*
 * Holds one stored report definition as an HBObject that the shared table code can list: its SQL
 * text plus a name, active flag, group, display name and display order. For the list of reports,
 * getMetaData with MDI_BASIC builds a single-column, single-selection table whose cell holds the
 * object itself. Once columns have been attached with addColumns, getMetaDataForResults lays out
 * the grid for the query's output.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectDatabaseResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ReportQuery extends HBObject {

    // metadata index for the basic table layout
    public static final int MDI_BASIC = ReportQuery.class.hashCode();
    /**
     * MDI_BASIC comes from the class object's identity hash, so its value can differ between JVM
     * runs. It serves only as an in-process tag that getMetaData compares against.
     */
    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    private String queryName = null;
    private String query = null;
    private boolean active = false;
    private Integer groupId = null;
    private String displayName = null;
    private Integer displayOrder = null;
    private LinkedList<ReportQueryColumn> columns = null;

    public ReportQuery(Integer id, String queryName, String query, boolean active, Integer groupId, String displayName, Integer displayOrder) {
        super(id);
        this.queryName = queryName;
        this.query = query;
        this.active = active;
        this.groupId = groupId;
        this.displayName = displayName;
        this.displayOrder = displayOrder;
    }

    /**
     * Returns a one-element vector holding this object whatever vectorToGet is, matching the
     * single column built by getMetaData.
     */
    @Override
    public Vector<Object> getV(int vectorToGet) {
        Vector<Object> v = new Vector<Object>();
        v.addElement(this);
        return v;
    }

    public void addColumns(LinkedList<ReportQueryColumn> columns) {
        this.columns = columns;
    }

    public HBTableMetaData getMetaDataForResults(HBUser user, CallbackHBTable callback) {

        LinkedList<HBTableColumn> hbTableColumns = new LinkedList<>();

        // A leading Row column comes first, so the query's column n lands at list index n+1.
        HBTableColumn t1 = new HBTableColumn("Row", HBObjectDatabaseResults.class, null, 2, 30);
        t1.setAsObjectColumn();
        hbTableColumns.add(t1);

        HBTableColumn hbTableColumn;
        // addColumns must have run first; while columns is still null, this loop throws a
        // NullPointerException.
        for(ReportQueryColumn rqc : columns) {
            hbTableColumn = rqc.getHBTableColumn();
            hbTableColumns.add(hbTableColumn);
        }

        return HBTableMetaData.buildMetaData(user, callback, hbTableColumns);

    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        if (metaDataIndex == MDI_BASIC) {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

            HBTableColumn t1 = new HBTableColumn("Name", ReportQuery.class, null, 2, 30);
            t1.setAsObjectColumn();
            data.addColumn(t1);
            data.setFontSize(12);

            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            return data;
        }
        // Any index other than MDI_BASIC yields null.
        return null;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public String getDisplayName() {
        return displayName;
    }
}
