/*
 * Holds a saved profile that sets items' desired backstock and display amounts. The action picks
 * the mode: ACTION_ITEM_SKU runs two math rule groups on the master SKU's items-per-sku count, and
 * ACTION_BURN_RATE multiplies an item's burn rate by supplyDays. The assign methods do not check
 * the action themselves, so the caller must choose which one to run. Both skip items that already
 * have a nonzero desired total unless replaceExistingValues is true. Saving and loading work like
 * the other table objects: getQueryBuilder's column order matches the bind order in
 * getPreparedStatement, and createFromResultSet reads the same columns back by name.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.math.MathRuleGroup;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class DesiredBackstockDisplayProfile extends HBObjectDB {
//assigns certain values based on some rules. Can be used for burn rates as well

    public static final int MDI_BASIC = DesiredBackstockDisplayProfile.class.hashCode();
    /**
     * One more than MDI_BASIC, so getV can tell the two layouts apart.
     */
    public static final int MDI_BASIC_TO_STRING_ONLY = DesiredBackstockDisplayProfile.class.hashCode()+1;


    public static final int ACTION_DO_NOTHING = 0;
    public static final int ACTION_ITEM_SKU = 1;
    public static final int ACTION_BURN_RATE = 2;

    private String name = null;
    private Integer action= null; //ACTION_DO_NOTHING
    private Integer backstockMathRuleGroupId = null;
    private Integer displayMathRuleGroupId = null;
    /**
     * Used only by the burn-rate mode, and assignDesiredFromBurnRate changes nothing while this is
     * null.
     */
    private Integer supplyDays = null;
    private boolean replaceExistingValues = true;

    public DesiredBackstockDisplayProfile(Integer id, String name, Integer action, Integer backstockMathRuleGroupId, Integer displayMathRuleGroupId, Integer supplyDays, boolean replaceExistingValues) {
        super(id);
        this.name = name;
        this.action = action;
        this.backstockMathRuleGroupId = backstockMathRuleGroupId;
        this.displayMathRuleGroupId = displayMathRuleGroupId;
        this.supplyDays = supplyDays;
        this.replaceExistingValues=replaceExistingValues;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // Parameters 1 to 6 follow the columns in getQueryBuilder, and the id comes next at
        // position 7, or at position 1 for a delete.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        // 2 is a delete, which only needs the id
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, i++, name);
            Utils.psSetParam(ps, i++, action);
            Utils.psSetParam(ps, i++, backstockMathRuleGroupId);
            Utils.psSetParam(ps, i++, displayMathRuleGroupId);
            Utils.psSetParam(ps, i++, supplyDays);
            Utils.psSetParam(ps, i++, Boolean.valueOf(replaceExistingValues));
        }
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("desiredbackstockdisplayprofile");
        qb.addColumn("name");
        qb.addColumn("action");
        qb.addColumn("backstockMathRuleGroupId");
        qb.addColumn("displayMathRuleGroupId");
        qb.addColumn("supplyDays");
        qb.addColumn("replaceExistingValues");
        qb.addWhereColumn("id");
        return qb;
    }


    @Override
    public Vector<Object> getV(int metaDataIndex) {
        // MDI_BASIC gives four values in column order: id, the object itself (name by toString),
        // the action text, and an HBBoolean shown as Replace Existing or Leave Existing.
        // MDI_BASIC_TO_STRING_ONLY gives only the object, and any other index gives an empty
        // vector.
        Vector<Object> v = new Vector<>();
        if (metaDataIndex == MDI_BASIC){
            v.addElement(this.id);
            v.addElement(this);
            v.addElement(getActionDisplay());

            HBBoolean b = new HBBoolean(replaceExistingValues,replaceExistingValues);
            b.setTrueFalseNullStrings("Replace Existing","Leave Existing","ERR");
            v.addElement(b);
        }else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY){
            v.addElement(this);
        }
        return v;
    }

    private String getActionDisplay(){
        String s = "ERR";
        // A null action is shown as "ERR".
        if (action==null){
            s = "ERR";
        }else if (action==ACTION_DO_NOTHING){
            s = "Do nothing, and leave all items as is!";
        }else if (action==ACTION_ITEM_SKU){
            s = "Assign based on a formula relative to the Master Sku number of items. ";

            // These cached getters query the database on first use. A null group is shown as DO
            // NOTHING, for example "[Display: DO NOTHING ] [Backstock: " followed by the group
            // name and "]".
            MathRuleGroup mrgB = getMathRuleGroupBackstock();
            MathRuleGroup mrgD = getMathRuleGroupDisplay();
            s+="[Display: ";
            if (mrgD==null){
                s+="DO NOTHING ";
            }else{
                s+=mrgD.getName();
            }
            s+="] [Backstock: ";
            if (mrgB==null){
                s+="DO NOTHING ";
            }else{
                s+=mrgB.getName();
            }
            s+="]";

        }else if (action==ACTION_BURN_RATE){
            // A null supplyDays shows here as "null days".
            s="Assign based the item's burn rate for a supply of "+supplyDays+" days";
        }
        return s;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * Builds the same four-column layout for any index, including MDI_BASIC_TO_STRING_ONLY, whose
     * getV row has only one value.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>",Integer.class, null,0,25 );
        HBTableColumn tc1 = new HBTableColumn("<html><center>Name</html>",DesiredBackstockDisplayProfile.class, null,2,450);
        HBTableColumn tc2 = new HBTableColumn("<html><center>Action</html>",String.class, null,2,900);
        HBTableColumn tc6 = new HBTableColumn("<html><center>If Item already<br>has values...</html>",HBBoolean.class,null,0,100);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc6);

        // The name column holds the object itself, matching the this that getV puts in position 1.
        tc1.setAsObjectColumn();
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return data;
    }

    public static DesiredBackstockDisplayProfile createFromResultSet(ResultSet rs) throws SQLException {
        // getInt returns 0 for an SQL NULL id.
        int id = rs.getInt("id");
        String name = Utils.resultSetGetString(rs,"name");
        Integer action = Utils.resultSetGetInteger(rs,"action");
        Integer backstockMathRuleGroupId = Utils.resultSetGetInteger(rs,"backstockMathRuleGroupId");
        Integer displayMathRuleGroupId = Utils.resultSetGetInteger(rs,"displayMathRuleGroupId");
        Integer supplyDays = Utils.resultSetGetInteger(rs,"supplyDays");
        // If this returns null, unboxing it into the constructor's boolean parameter throws
        // NullPointerException.
        Boolean replaceExistingValues = Utils.resultSetGetBoolean(rs,"replaceExistingValues");

        return new DesiredBackstockDisplayProfile(id,name,action,backstockMathRuleGroupId,displayMathRuleGroupId,supplyDays,replaceExistingValues);
    }

    public String getName() {
        return name;
    }

    public Integer getAction() {
        return action;
    }

    public Integer getBackstockMathRuleGroupId() {
        return backstockMathRuleGroupId;
    }

    public Integer getDisplayMathRuleGroupId() {
        return displayMathRuleGroupId;
    }

    /**
     * Caches filled on first call. A lookup that returns null is repeated on every later call, and
     * the ids cannot change after construction, so the cache cannot go stale.
     */
    private MathRuleGroup mrgB = null;
    private MathRuleGroup mrgD = null;

    public MathRuleGroup getMathRuleGroupBackstock(){
        if (mrgB==null){
            mrgB = SmokeUtils.getDB().mathRuleGroupGet(backstockMathRuleGroupId);
        }
        return mrgB;
    }


    public MathRuleGroup getMathRuleGroupDisplay(){
        if (mrgD==null){
            mrgD = SmokeUtils.getDB().mathRuleGroupGet(displayMathRuleGroupId);
        }
        return mrgD;
    }

    public Integer getSupplyDays() {
        return supplyDays;
    }

    public boolean isReplaceExistingValues() {
        return replaceExistingValues;
    }

    /**
     * Wraps a single sale in a list; because the list has one element, the item's DesiredDetails
     * is returned unless the item was skipped.
     */
    public DesiredDetails assignRelativeToItemsPerSku(ItemSkuSales itemSkuSale){
        ArrayList<ItemSkuSales> itemSkuSales = new ArrayList<>();
        itemSkuSales.add(itemSkuSale);
        return assignRelativeToItemsPerSku(itemSkuSales);
    }

    public DesiredDetails assignRelativeToItemsPerSku(ArrayList<ItemSkuSales> itemSkuSales){
        DesiredDetails lastDesired = null;
        // These lookups go to the database on every call instead of using the cached mrgB and
        // mrgD.
        MathRuleGroup mrgBackstock = SmokeUtils.getDB().mathRuleGroupGet(getBackstockMathRuleGroupId());
        MathRuleGroup mrgDisplay = SmokeUtils.getDB().mathRuleGroupGet(getDisplayMathRuleGroupId());

        for (ItemSkuSales iss : itemSkuSales) {
            HBItem item = SmokeUtils.getDB().itemGetFromId(iss.getItemId());
            // The master SKU's items-per-sku count is the only input to both rule groups.
            ItemSku is = item.getMasterSku();
            DesiredDetails desiredObject = SmokeUtils.getItemDesiredObject(iss.getItemId(), "");
            double desiredTotal = desiredObject.getDesiredTotal();
            boolean replaceExisting = isReplaceExistingValues();
            // keep items that already have values unless told to replace them
            if (desiredTotal!=0&&!replaceExisting) {
                continue;
            }
            double display = 0;
            double backstock = 0;
            if (mrgDisplay != null) {
                display = mrgDisplay.applyDouble(is.getItemsPerSku());
            }
            if (mrgBackstock != null) {
                backstock = mrgBackstock.applyDouble(is.getItemsPerSku());
            }
            // Backstock is passed first and display second. A missing rule group leaves its part
            // at 0, so a profile with neither group sets both amounts to 0.
            desiredObject.overrideAllDesired(backstock, display);
            // Only a one-element list returns details; a longer list always returns null.
            if (itemSkuSales.size()==1) {
                lastDesired = desiredObject;
            }
        }
        return lastDesired;
    }

    public DesiredDetails assignDesiredFromBurnRate(ItemSkuSales itemSkuSale){
        ArrayList<ItemSkuSales> itemSkuSales = new ArrayList<>();
        itemSkuSales.add(itemSkuSale);
        return assignDesiredFromBurnRate(itemSkuSales);
    }
    /**
     * Returns null without changing anything when supplyDays is null.
     */
    public DesiredDetails assignDesiredFromBurnRate(ArrayList<ItemSkuSales> itemSkuSales){
        DesiredDetails lastDesired = null;
        if (getSupplyDays()!=null) {
            for (ItemSkuSales iss : itemSkuSales) {
                DesiredDetails desiredObject = SmokeUtils.getItemDesiredObject(iss.getItemId(), "");
                if (desiredObject.getDesiredTotal() == 0 || isReplaceExistingValues()) {
                    double burnRate = iss.getBurnRate();
                    // For example, a burn rate of 1.5 per day with 14 supply days gives 21.0
                    // before rounding, and this one total replaces all desired values.
                    double desiredDouble = Utils.round(Double.valueOf(burnRate * getSupplyDays()));
                    desiredObject.overrideAllDesired(desiredDouble);
                }
                // Unlike the SKU mode, this is set even when the item was skipped, so a
                // single-item call returns the item's unchanged details.
                if (itemSkuSales.size()==1) {
                    lastDesired = desiredObject;
                }
            }
        }
        return lastDesired;
    }

    /**
     * The copy has a null id, so it counts as unsaved and makeBackgroundGray shows it gray. Its
     * rule group caches start empty and are filled again on first use.
     */
    public DesiredBackstockDisplayProfile makeDuplicate() {
        //make a duplicate of the current dbp
        return new DesiredBackstockDisplayProfile(null,name+" - DUPLICATE",action,backstockMathRuleGroupId,displayMathRuleGroupId,supplyDays,replaceExistingValues);
    }

    @Override
    public boolean makeBackgroundGray() {
        // Rows with no id or a negative id are drawn gray.
        return id==null ||id.intValue()<0;
    }
}
