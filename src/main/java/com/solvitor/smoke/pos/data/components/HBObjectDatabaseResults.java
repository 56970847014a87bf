/*
 * Wraps one result row as a table object. toString shows the row label, and getV returns the
 * object itself followed by the row's values in list order, whatever index is asked.
 */
package com.solvitor.smoke.pos.data.components;

import java.util.LinkedList;
import java.util.Vector;

public class HBObjectDatabaseResults extends HBObject{
        
    public static final int MDI_BASIC = HBObjectDatabaseResults.class.hashCode();
    
    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }
    
    
    private Integer row = null;
    private LinkedList<Object> values = null;
        
    public HBObjectDatabaseResults(Integer row, LinkedList<Object> values) {
        this.row = row;
        this.values = values;
    }
    
    @Override
    public Vector<Object> getV(int vectorToGet) {
        Vector<Object> v = new Vector<Object>();
        v.addElement(this);
        // getV requires values to be non-null.
        for(Object val : values) {
            v.addElement(val);
        }
        return v;
    }
    
    @Override
    public String toString() {
        return String.valueOf(row);
    }
}
