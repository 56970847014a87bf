/*
 * Holds one configurable selling-mode record and maps it to and from the "analyticsellingmode"
 * table and a Swing table view. The record holds a mode from three choices, four retail price
 * values, two group thresholds, two grouping values, a default flag and an auto-print flag. On
 * save, getQueryBuilder lists the columns and getPreparedStatement binds the fields in that same
 * order, then the id. createFromResultSet rebuilds a record from a row. getV and getMetaData must
 * agree on cell count and order. The compiled-on methods read a stored timestamp property to judge
 * whether the recommendation matrix is under 24 hours old.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.Hours;

public class AnalyticSellingMode extends HBObjectDB {
    /**
     * Class.hashCode is an identity hash, so this key can change from one JVM run to the next. It
     * only serves as an in-memory selector that getV and getMetaData compare against. The
     * to-string-only variant is simply the next integer.
     */
    public static final int MDI_BASIC = AnalyticSellingMode.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;

    /**
     * These values are indexes into SELLING_MODES, so analyticSellingMode must stay within 0..2.
     * Any other value makes getV and outputParams throw ArrayIndexOutOfBoundsException.
     */
    public static final int SELLING_MODE_OVERSTOCKED = 0;
    public static final int SELLING_MODE_MAXIMIZE_PROFITS = 1;
    public static final int SELLING_MODE_SLOWEST_MOVING = 2;

    public static final String [] SELLING_MODES = {"Overstocked", "Maximize Profits", "Slowest Moving"};

    /**
     * Age limit in whole hours, shared by getCompiledOnColor and isRefreshNeeded, so the colour
     * and the refresh flag change together.
     */
    private static final int TRIGGER_REFRESH = 24;

    private String description = null;
    private Integer analyticSellingMode = SELLING_MODE_OVERSTOCKED;

    private Double retailMin = null;
    private Double retailMid = null;
    private Double retailHigh = null;
    private Double retailMax = null;
    private Double lessThanEqualGoesToLow = 3d;
    private Double greaterThanEqualGoesToHigh = 5d;

    private Double groupingValueMid = null;
    private Double groupingValueHigh = null;

    private Boolean defaultMode = false;

    private boolean autoPrintAtClockIn = true;

    /**
     * Stores every argument as given, with no range or null checks. For example, a null
     * analyticSellingMode is kept here and fails later when it is unboxed or used as an index.
     */
    public AnalyticSellingMode(Integer id, String description, Integer analyticSellingMode,
                               Double retailMin, Double retailMid, Double retailHigh, Double retailMax,
                               Double lessThanEqualGoesToLow, Double greaterThanEqualGoesToHigh,
                               Double groupingValueMid, Double groupingValueHigh, Boolean defaultMode, boolean autoPrintAtClockIn) {
        super(id);

        this.description = description;
        this.analyticSellingMode = analyticSellingMode;

        this.retailMin = retailMin;
        this.retailMid =  retailMid;
        this.retailHigh = retailHigh;
        this.retailMax = retailMax;
        this.lessThanEqualGoesToLow = lessThanEqualGoesToLow;
        this.greaterThanEqualGoesToHigh = greaterThanEqualGoesToHigh;

        this.groupingValueMid =  groupingValueMid;
        this.groupingValueHigh = groupingValueHigh;

        this.defaultMode = defaultMode;
        this.autoPrintAtClockIn = autoPrintAtClockIn;
    }

    /**
     * Widens the four Integer thresholds with doubleValue(), so a null in any of them throws
     * NullPointerException here. Records built this way always get autoPrintAtClockIn set to true.
     */
    public AnalyticSellingMode(Integer id, String description, Integer analyticSellingMode,
                               Double retailMin, Double retailMid, Double retailHigh, Double retailMax,
                               Integer lessThanEqualGoesToLow, Integer greaterThanEqualGoesToHigh,
                               Integer groupingValueMid, Integer groupingValueHigh, Boolean defaultMode) {
        this(id, description, analyticSellingMode, retailMin, retailMid, retailHigh, retailMax,
                lessThanEqualGoesToLow.doubleValue(), greaterThanEqualGoesToHigh.doubleValue(),
                groupingValueMid.doubleValue(), groupingValueHigh.doubleValue(), defaultMode, true);
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int i = 1;
        // 2 = delete: only the id is bound
        if(updateOrInsert != 2) {
            Utils.psSetParam(ps, i++, description);
            Utils.psSetParam(ps, i++, analyticSellingMode);
            Utils.psSetParam(ps, i++, retailMin);
            Utils.psSetParam(ps, i++, retailMid);
            Utils.psSetParam(ps, i++, retailHigh);
            Utils.psSetParam(ps, i++, retailMax);
            Utils.psSetParam(ps, i++, lessThanEqualGoesToLow);
            Utils.psSetParam(ps, i++, greaterThanEqualGoesToHigh);
            Utils.psSetParam(ps, i++, groupingValueMid);
            Utils.psSetParam(ps, i++, groupingValueHigh);
            Utils.psSetParam(ps, i++, defaultMode);
            Utils.psSetParam(ps, i++, autoPrintAtClockIn);
        }
        // i++ passes the current index (13 or 1) to the base class together with the operation
        // code.
        super.setIdToPreparedSet(ps, i++, updateOrInsert);

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // The twelve columns follow the same sequence as the binds in getPreparedStatement and the
        // reads in createFromResultSet. Adding a column means changing all three places in step.
        QueryBuilderNew qb = new QueryBuilderNew("analyticsellingmode");
        qb.addColumn("description");
        qb.addColumn("analyticSellingMode");
        qb.addColumn("retailMin");
        qb.addColumn("retailMid");
        qb.addColumn("retailHigh");
        qb.addColumn("retailMax");
        qb.addColumn("lessThanEqualGoesToLow");
        qb.addColumn("greaterThanEqualGoesToHigh");
        qb.addColumn("groupingValueMid");
        qb.addColumn("groupingValueHigh");
        qb.addColumn("defaultMode");
        qb.addColumn("autoPrintAtClockIn");
        qb.addWhereColumn("id");

        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        // Builds the eight cells that match the eight columns declared in getMetaData, in the same
        // order. Any other index gives an empty vector.
        if (metaDataIndex == MDI_BASIC) {
            // The first cell is the record itself, which feeds the hidden object column so a
            // selected row leads back to its record.
            v.addElement(this);
            v.addElement(description);
            // Shows the mode's label instead of its number, for example 1 becomes "Maximize
            // Profits".
            v.addElement(SELLING_MODES[analyticSellingMode]);
            v.addElement(retailMin);
            v.addElement(retailMid);
            v.addElement(retailHigh);
            v.addElement(retailMax);
            // Wrapped so the cell's type matches the HBBoolean.class declared for the Default
            // column.
            v.addElement(new HBBoolean(defaultMode));
        }
        else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }
        return v;
    }

    @Override
    public String toString() {
        // The object column renders through this method, so it shows the numeric id.
        return String.valueOf(id);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * Declares eight visible-or-hidden columns. The group thresholds, grouping values and
     * auto-print flag are stored but not shown in the table.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", AnalyticSellingMode.class, null, 0, 50);
        HBTableColumn tc1 = new HBTableColumn("<html><center>Description</html>", String.class, null, 2, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>Analytic<br>Selling Mode</html>", String.class, null, 0, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>Retail<br>Minimum</html>", Double.class, 0, 4, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>Retail<br>Mid Cutoff</html>", Double.class, 0, 4, 50);
        HBTableColumn tc5 = new HBTableColumn("<html><center>Retail<br>High Cutoff</html>", Double.class, 0, 4, 50);
        HBTableColumn tc6 = new HBTableColumn("<html><center>Retail<br>Maximum</html>", Double.class, 0, 4, 50);
        HBTableColumn tc9 = new HBTableColumn("<html><center>Default</html>", HBBoolean.class, null, 0, 50);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc3);
        data.addColumn(tc4);
        data.addColumn(tc5);
        data.addColumn(tc6);
        data.addColumn(tc9);

        // Column 0 carries the row's object, and hiding it keeps the id out of view while leaving
        // it available to callers.
        tc0.setAsObjectColumn();
        tc0.setHidden();

        data.setFontSize(12);
        // Single selection means at most one record is acted on at a time.
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return data;
    }

    public static AnalyticSellingMode createFromResultSet(ResultSet rs) throws SQLException {
        // ResultSet.getInt returns 0 for an SQL NULL, so a missing id becomes 0 instead of null.
        int id                           = rs.getInt("id");

        String description                  = Utils.resultSetGetString(rs, "description");
        Integer analyticSellingMode         = Utils.resultSetGetInteger(rs, "analyticSellingMode");

        Double retailMin                     = Utils.resultSetGetDouble(rs, "retailMin");
        Double retailMid                     = Utils.resultSetGetDouble(rs, "retailMid");
        Double retailHigh                    = Utils.resultSetGetDouble(rs, "retailHigh");
        Double retailMax                     = Utils.resultSetGetDouble(rs, "retailMax");
        Double lessThanEqualGoesToLow        = Utils.resultSetGetDouble(rs, "lessThanEqualGoesToLow");
        Double greaterThanEqualGoesToHigh    = Utils.resultSetGetDouble(rs, "greaterThanEqualGoesToHigh");

        Double groupingValueMid             = Utils.resultSetGetDouble(rs, "groupingValueMid");
        Double groupingValueHigh            = Utils.resultSetGetDouble(rs, "groupingValueHigh");

        Boolean defaultMode                 = Utils.resultSetGetBoolean(rs, "defaultMode");
        // Unlike defaultMode, which is a nullable Boolean, this flag is read into a primitive
        // boolean through its own helper.
        boolean autoPrintAtClockIn          = Utils.resultSetGetBooleanTrueIfNull(rs, "autoPrintAtClockIn");

        // Uses the all-Double constructor so no Integer-to-Double conversion can fail on null
        // values read from the row.
        return new AnalyticSellingMode(id, description, analyticSellingMode, retailMin, retailMid, retailHigh, retailMax,
                lessThanEqualGoesToLow, greaterThanEqualGoesToHigh, groupingValueMid, groupingValueHigh, defaultMode, autoPrintAtClockIn);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getAnalyticSellingMode() {
        return analyticSellingMode;
    }

    public void setAnalyticSellingMode(Integer analyticSellingMode) {
        this.analyticSellingMode = analyticSellingMode;
    }

    public Double getRetailMin() {
        return retailMin;
    }

    public void setRetailMin(Double retailMin) {
        this.retailMin = retailMin;
    }

    public Double getRetailMid() {
        return retailMid;
    }

    public void setRetailMid(Double retailMid) {
        this.retailMid = retailMid;
    }

    public Double getRetailHigh() {
        return retailHigh;
    }

    public void setRetailHigh(Double retailHigh) {
        this.retailHigh = retailHigh;
    }

    public Double getRetailMax() {
        return retailMax;
    }

    public void setRetailMax(Double retailMax) {
        this.retailMax = retailMax;
    }

    public Double getLessThanEqualGoesToLow() {
        return lessThanEqualGoesToLow;
    }

    public void setLessThanEqualGoesToLow(Double lessThanEqualGoesToLow) {
        this.lessThanEqualGoesToLow = lessThanEqualGoesToLow;
    }

    public Double getGreaterThanEqualGoesToHigh() {
        return greaterThanEqualGoesToHigh;
    }

    public void setGreaterThanEqualGoesToHigh(Double greaterThanEqualGoesToHigh) {
        this.greaterThanEqualGoesToHigh = greaterThanEqualGoesToHigh;
    }

    public Boolean getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(Boolean defaultMode) {
        this.defaultMode = defaultMode;
    }

    /**
     * Logs a subset of the fields. The label lookup fails for an out-of-range mode, just as it
     * does in getV.
     */
    public void outputParams() {
        LOGGER.info("id = " + id);
        LOGGER.info("description = " + description);
        LOGGER.info("selling mode id= " + analyticSellingMode);
        LOGGER.info("selling mode = " + SELLING_MODES[analyticSellingMode]);
        LOGGER.info("retailMid = " + retailMid);
        LOGGER.info("retailHigh = " + retailHigh);
        LOGGER.info("groupingValueMid = " + groupingValueMid);
        LOGGER.info("groupingValueHigh = " + groupingValueHigh);

    }

    @Override
    public boolean makeBackgroundGray() { return id < 0; }

    public String getTitle() {
        // Starts with the reporting day formatted by the shared date pattern, followed by "
        // Recommendations".
        String title = new StringBuilder()
                .append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(SmokeUtils.getDayForReporting().getMillis()))
                .append(" Recommendations")
                .toString();

        // The Integer getter is unboxed for each comparison, so a null mode throws
        // NullPointerException. Mode 2, for example, appends " [SM]", while an unknown value adds
        // no tag.
        if(getAnalyticSellingMode() == SELLING_MODE_OVERSTOCKED)
            title += " [OS]";
        else if(getAnalyticSellingMode() == SELLING_MODE_MAXIMIZE_PROFITS)
            title += " [MP]";
        else if(getAnalyticSellingMode() == SELLING_MODE_SLOWEST_MOVING)
            title += " [SM]";

        return title;
    }
    public String getCompiledOn() {
        // Used when the timestamp property is absent. In that case the text asks for a refresh.
        String s = "Matrix has not been compiled. Click Refresh below.";

        // Takes the compile time from a stored property instead of from this record, so every mode
        // reports the same timestamp.
        DateTime compiledOn = SMoKEProperties.getDateTimeValue("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_TIMESTAMP");
        if(compiledOn != null) {
            s = "Matrix Compiled on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(compiledOn.getMillis());
        }

        return s;
    }

    public Color getCompiledOnColor() {
        // Red means there is no timestamp. Otherwise the colour is green when the age is under
        // TRIGGER_REFRESH and yellow when it is at or over it.
        Color c = Constants.RED;

        DateTime compiledOn = SMoKEProperties.getDateTimeValue("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_TIMESTAMP");
        if(compiledOn != null) {
            // hoursBetween truncates to whole hours. An age of 23h59m counts as 23 and shows
            // green, while 24h00m counts as 24 and shows yellow.
            int hours = Hours.hoursBetween(compiledOn, DateTime.now()).getHours();
            if(hours < TRIGGER_REFRESH)
                c = Constants.GREEN;
            else
                c = Constants.YELLOW;
        }

        return c;
    }

    public boolean isRefreshNeeded() {
        // A refresh is needed by default, so a missing timestamp reports true. This matches the
        // red state in getCompiledOnColor.
        boolean refreshNeeded = true;

        DateTime compiledOn = SMoKEProperties.getDateTimeValue("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_TIMESTAMP");
        if(compiledOn != null) {
            // Uses the same truncated-hours rule as getCompiledOnColor, so this returns false
            // exactly when that method returns green.
            int hours = Hours.hoursBetween(compiledOn, DateTime.now()).getHours();
            if (hours < TRIGGER_REFRESH)
                refreshNeeded = false;
        }

        return refreshNeeded;
    }

    /**
     * The primitive field cannot be null. Rows read from the database get their value from the
     * resultSetGetBooleanTrueIfNull helper.
     */
    public boolean isAutoPrintAtClockIn() {
        return autoPrintAtClockIn;
    }

    public void setAutoPrintAtClockIn(boolean autoPrintAtClockIn) {
        this.autoPrintAtClockIn = autoPrintAtClockIn;
    }

}
