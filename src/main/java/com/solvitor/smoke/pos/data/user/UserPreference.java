/*
 * Holds one user preference: its system name, display name, description, type code, string value,
 * optional allowed values, owning user and group ids, and a reminder counter. getQueryBuilder and
 * getPreparedStatement map it onto the "userPreference" table and must list the same nine columns
 * in the same order. getMetaData and getV together give a two-column table layout: the preference
 * itself, then its value. The typed readers interpret the stored string by type code: 2 as an
 * integer and 7 as a boolean.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserPreference extends HBObjectDB implements Comparable<UserPreference>{

    //region >>> GLOBAL VARIABLES <<<
    private static final Logger LOGGER = LogManager.getLogger();
    //endregion

    //region >>> OBJECT VARIABLES <<<
    private String systemName = null;
    private String name = null;
    private String description = null;
    private Integer type = 1;
    private String value = null;
    /**
     * Kept as a LinkedHashSet so insertion order is preserved; getPreparedStatement saves it as a
     * single comma-separated string.
     */
    private LinkedHashSet<String> possibleValues = null;
    private Integer userId = null;
    private Integer groupId = null;
    /**
     * The constructor overwrites this default, so it must not be passed null if
     * incrementRemindersGiven will be called, because unboxing null throws NullPointerException.
     */
    private Integer remindersGiven = 0;
    //endregion

    //region >>> CONSTRUCTORS <<<

    public UserPreference(Integer id, String systemName, String name, String description, Integer type, String value,
                          LinkedHashSet<String> possibleValues, Integer userId, Integer groupId, Integer remindersGiven){
        super(id);
        this.systemName = systemName;
        this.name = name;
        this.description = description;
        this.type = type;
        this.value = value;
        this.possibleValues = possibleValues;
        this.userId = userId;
        this.groupId = groupId;
        this.remindersGiven = remindersGiven;
    }
    //endregion

    //region >>> GETTERS <<<
    public String getSystemName() {
        return systemName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public LinkedHashSet<String> getPossibleValues() {
        return possibleValues;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public Integer getRemindersGiven() {
        return remindersGiven;
    }

    //endregion

    //region >>> PROCESSING <<<

    public void incrementRemindersGiven(int incrementAmount){
        // Adds the amount and writes the record back at once, so each call is a database write;
        // for example, 2 reminders plus 1 stores 3.
        this.remindersGiven = this.remindersGiven + incrementAmount;
        this.updateOrInsert(SmokeUtils.getDB());
    }
    //endregion

    //region >>> OBJECT METHODS OVERRIDES <<<
    @Override
    public Vector<Object> getV(int basicMetaDataIndex) {
        // The element order matches the columns built in getMetaData: the object itself fills the
        // name column, shown through toString, and the value string fills the value column.
        Vector<Object> v = new Vector<>();
        v.addElement(this);
        v.addElement(this.value);
        return v;
    }

    @Override
    public String toString(){
        return this.name;
    }
    //endregion

    //region >>> HBTABLE METHODS <<<
    public static HBTableMetaData getMetaData(HBUser requestingUser, CallbackHBTable callback, int mDI){

        // Only the basic index has a layout; any other index returns null, so callers must check
        // for it.
        if(mDI == MDI_BASIC){
            final int MDI = MDI_BASIC;
            //Declared to simplify drawing on an HBTable. A lot of this data can come straight from the getter methods
            HBTableMetaData data = new HBTableMetaData(requestingUser, callback, MDI);
            HBTableColumn nameColumn = new HBTableColumn("Preference Name", UserPreference.class, null, null, null);
            HBTableColumn valueColumn = new HBTableColumn("Preference Value", String.class, null, null, null);
            nameColumn.setAsObjectColumn();

            //add the column to the data structure that will be used to build out the HBTable
            data.setFontSize(12);
            data.addColumn(nameColumn);
            data.addColumn(valueColumn);
            return data;
        }
        return null;
    }
    //endregion

    //region >>> INTERFACE METHODS <<<

    //region >>> DATABASE OBJECT METHODS <<<
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int insert_or_update) throws SQLException {
        PreparedStatement ps = this.buildPreparedStatement(db, insert_or_update);

        int i = 1;
        // Mode 2 binds none of the field parameters and hands position 1 straight to the id step.
        // Every other mode binds the nine fields in the column order of getQueryBuilder, which
        // leaves i at 10 for the id.
        if(insert_or_update != 2) {
            Utils.psSetParam(ps, i++, this.systemName);
            Utils.psSetParam(ps, i++, this.name);
            Utils.psSetParam(ps, i++, this.description);
            Utils.psSetParam(ps, i++, this.type);
            Utils.psSetParam(ps, i++, this.value);
            Utils.psSetParam(ps, i++, Utils.convertCollectionToString(this.possibleValues, ","));
            Utils.psSetParam(ps, i++, this.userId);
            Utils.psSetParam(ps, i++, this.groupId);
            Utils.psSetParam(ps, i++, this.remindersGiven);
        }
        //Handle ID if exists
        super.setIdToPreparedSet(ps, i, insert_or_update);

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder(){
        //instantiate the builder
        QueryBuilderNew qb = new QueryBuilderNew("userPreference");
        qb.addColumn("systemName");
        qb.addColumn("name");
        qb.addColumn("description");
        qb.addColumn("type");
        qb.addColumn("value");
        qb.addColumn("possibleValues");
        qb.addColumn("userId");
        qb.addColumn("groupId");
        qb.addColumn("remindersGiven");
        // Rows are keyed on the id column, which setIdToPreparedSet fills.
        qb.setWhereColumn("id");
        return qb;
    }
    //endregion

    //endregion

    //region >>> INTERNAL INTERFACE METHODS <<<
    @Override
    public int compareTo(UserPreference up) {
        // Ordering is by display name using case-sensitive String order; both names must be
        // non-null.
        return this.name.compareTo(up.getName());
    }
    //endregion

    //region >>> SPECIAL METHODS <<<

    public void setValue(String newValue){
        this.value = newValue;
    }

    public void setValue(int newValue){
        // Stores the decimal text, so 15 becomes "15" and reads back through getValueAsInteger
        // when the type is 2.
        this.value = String.valueOf(newValue);
    }
    //endregion

    //region >>> MISC METHODS <<<

    @Override
    public boolean makeBackgroundGray(){
        // Rows that belong to no user are the ones drawn with a gray background.
        return this.userId == null;
    }

    public Integer getValueAsInteger(){
        Integer i = null;
        // Returns null for any type other than 2. For type 2, "30" gives 30, while "abc" or a null
        // value throws NumberFormatException, which is logged and gives null.
        if(this.type.equals(2)){
            try{
                i = Integer.parseInt(this.value);
            } catch(NumberFormatException ex){
                LOGGER.error("Unable to parse User Preference to Integer. System Name: " + this.systemName +
                        " | Value: " + this.value + " User ID: " + this.userId);
            }
        }
        return i;
    }

    public Boolean getValueAsBoolean(boolean defaultIfNull){
        Boolean b = defaultIfNull;
        // Boolean.parseBoolean returns true only for "true" in any letter case, so for type 7 any
        // other value, null included, gives false. defaultIfNull is returned only when the type is
        // not 7.
        if(this.type.equals(7)){
            try{
                b = Boolean.parseBoolean(this.value);
            } catch(NumberFormatException ex){
                LOGGER.error("Unable to parse User Preference to Boolean. System Name: " + this.systemName +
                        " | Value: " + this.value + " User ID: " + this.userId);
            }
        }
        return b;
    }


    /**
     * Class.hashCode is identity-based, so this index can change between runs and is only
     * meaningful for comparisons within one run.
     */
    public static final int MDI_BASIC = UserPreference.class.hashCode();
    @Override
    public int getBasicMetaDataIndex(){
        return MDI_BASIC;
    }
    //endregion
}
