/*
 * Table object holding one string, its own id and an optional background color. getV returns only
 * the object itself for every index, so a table built by getMetaData has a single object column
 * that displays toString, which is the stored value. getMetaData builds that one-column table with
 * a 12-point font and multiple-interval selection.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class HBObjectString extends HBObject {
        
    public static final int MDI_BASIC = HBObjectString.class.hashCode();
    
    /**
     * This is a second index value, but getV treats it the same as MDI_BASIC.
     */
    public static final int MDI_BASIC_SECONDARY = HBObjectString.class.hashCode() + 1;
    
    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }
    
    
    private Integer id = null;
    private String value = null;
    private Color color = null;
        
    public HBObjectString(Integer id, String value) {
        this.id = id;
        this.value = value;
    }
    
    /**
     * Creates a value with no id, so getId then returns null.
     */
    public HBObjectString(String value) {
        this(null, value);
    }
    
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();
        v.addElement(this);
        return v;
    }

    @Override
    public Integer getId() {
        return id;
        
    }
    
    @Override
    public String toString() {
        return value;
    }

    public void setBackgroundColor(Color color) {
        this.color = color;    
    }

    @Override
    public Color getBackgroundColor() {
        return color;
    }
    
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, String columnName) {
        return getMetaData(user, callback, metaDataIndex, columnName, null);
    }
    
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, String columnName, Integer columnWidth) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        
        // A null width falls back to 200.
        if(columnWidth == null) {
            columnWidth = 200;
        }
        
        HBTableColumn t0 = new HBTableColumn(columnName, HBObjectString.class, null, 2, columnWidth);
        // The only column holds the object itself, which matches the one-element vector from getV.
        t0.setAsObjectColumn();
        
        data.addColumn(t0);
        
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return data;
    }
}
