/*
 * Wraps a single string, with an optional id and background color, as a one-column table object.
 * getV always returns only the object, so the cell shows value through toString. getMetaData
 * builds the matching one-column table definition, using the caller's header text.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;

import java.awt.Color;
import java.util.Vector;

public class HBObjectString extends HBObject {
	
	public static final int MDI_BASIC = HBObjectString.class.hashCode();
	/**
	 * getV handles this index the same way as MDI_BASIC.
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
	 * Leaves the id null.
	 */
	public HBObjectString(String value) {
		this(null, value);
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		
		Vector<Object> v = new Vector<>();
		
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
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn t0 = new HBTableColumn(columnName, HBObjectString.class, null, 2, 200);
		t0.setAsObjectColumn();
		
		data.addColumn(t0);
		
		data.setFontSize(12);
		data.setSelectionMode(2);
		
		return data;
		
	}
}
