package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A named group that preference rows point to through groupId. orderIndex is stored but has no
 * getter here.
 */
public class UserPreferenceGroup extends HBObjectDB{

    //region >>> OBJECT VARIABLES <<<
    private String name = null;
    private String description = null;
    private Integer orderIndex = null;
    //endregion

    //region >>> CONSTRUCTORS <<<

    public UserPreferenceGroup(Integer id, String name, String description, Integer orderIndex){
        super(id);
        this.name = name;
        this.description = description;
        this.orderIndex = orderIndex;
    }
    //endregion

    //region >>> GETTERS <<<
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    //endregion

    //region >>> OBJECT METHODS OVERRIDES <<<
    @Override
    public Vector<Object> getV(int basicMetaDataIndex) {
        // Only the object itself is added, matching the single column in getMetaData.
        Vector<Object> v = new Vector<>();
        v.addElement(this);
        return v;
    }

    @Override
    public String toString(){
        return this.name;
    }
    //endregion

    //region >>> HBTABLE METHODS <<<
    public static HBTableMetaData getMetaData(HBUser requestingUser, CallbackHBTable callback, int mDI){

        if(mDI == MDI_BASIC){
            final int MDI = MDI_BASIC;
            //Declared to simplify drawing on an HBTable. A lot of this data can come straight from the getter methods
            HBTableMetaData data = new HBTableMetaData(requestingUser, callback, MDI);
            HBTableColumn groupColumn = new HBTableColumn("Preference Group", UserPreferenceGroup.class, null, null, null);
            groupColumn.setAsObjectColumn();

            //add the column to the data structure that will be used to build out the HBTable
            data.setFontSize(12);
            data.addColumn(groupColumn);
            return data;
        }
        return null;
    }
    //endregion

    //region >>> INTERFACE METHODS <<<

    //region >>> DATABASE OBJECT METHODS <<<
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int insert_or_update) throws SQLException {
        PreparedStatement ps = null;

        // Only 0 (insert) and 1 (update) are handled. Any other mode leaves ps null, and binding
        // parameters would then fail.
        if(insert_or_update == 1)
            ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
        else if(insert_or_update == 0)
            ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);

        int i = 1;
        // Binding order matches the columns in getQueryBuilder. For an update, the id is bound
        // last to fill the WHERE clause.
        Utils.psSetParam(ps, i++, this.name);
        Utils.psSetParam(ps, i++, this.description);
        Utils.psSetParam(ps, i++, this.orderIndex);
        // setInt unboxes the id, so an update on a group with no id throws.
        if(insert_or_update == 1)
            ps.setInt(i++, this.getId());

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder(){
        //instantiate the builder
        QueryBuilderNew qb = new QueryBuilderNew("userPreferenceGroup");
        qb.addColumn("name");
        qb.addColumn("description");
        qb.addColumn("orderIndex");
        qb.setWhereColumn("id");
        return qb;
    }
    //endregion

    //endregion

    //region >>> SPECIAL METHODS <<<
    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db){
        return super.updateOrInsert(db);
    }
    //endregion

    //region >>> MISC METHODS <<<


    public static final int MDI_BASIC = UserPreferenceGroup.class.hashCode();
    @Override
    public int getBasicMetaDataIndex(){
        return MDI_BASIC;
    }
    //endregion
}
