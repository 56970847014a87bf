/*
 * Holds one candidate value for a master item field, which may be a string, integer, double or
 * long, together with the store suggestions that propose it, keyed by suggestion id. Each instance
 * is one row of a two-column table: the value itself, shown through toString, and the number of
 * suggestions. The tooltip lists the stores behind the value, and a row flagged as the current
 * value is painted green.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class MasterItemFieldSuggestions extends HBObject {

	public static final int MDI_BASIC = MasterItemFieldSuggestions.class.hashCode();	
	
	/**
	 * Type tags. Each constructor sets one of them and fills only the matching field among s, i, d
	 * and l.
	 */
	public static final int VALUE_STRING = 1;
	public static final int VALUE_INTEGER = 2;
	public static final int VALUE_DOUBLE = 3;
	public static final int VALUE_LONG = 4;

	/**
	 * Keyed by suggestion id, so adding two suggestions with the same id keeps only the later one
	 * and counts it once.
	 */
	private HashMap<Integer, MasterItemSuggestion> suggestions = new HashMap<Integer, MasterItemSuggestion>();
	private int type = VALUE_STRING;
	private String s = null;
	private Integer i = null;
	private Double d = null;
	private Long l = null;
	
	private boolean currentValue = false;
	/**
	 * Unlike the setter that takes a boolean, this form can only turn the flag on.
	 */
	public void setCurrentValue() {
		this.currentValue = true;
	}
	
	public boolean isCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(boolean currentValue) {
		this.currentValue = currentValue;
	}

	@Override
	public boolean makeBackgroundGreen() {
		return currentValue;
	}	
	
	//////////////////////////////
	// Constructors
	//////////////////////////////
	
	public MasterItemFieldSuggestions(String s) {
		super(null);
		type = VALUE_STRING;
		this.s = s;
	}

	public MasterItemFieldSuggestions(Integer i) {
		super(null);
		type = VALUE_INTEGER;
		this.i = i;
	}

	public MasterItemFieldSuggestions(Double d) {
		super(null);
		type = VALUE_DOUBLE;
		this.d = d;
	}

	public MasterItemFieldSuggestions(Long l) {
		super(null);
		type = VALUE_LONG;
		this.l = l;
	}

	//////////////////////////////
	// Methods
	//////////////////////////////

	public void add(MasterItemSuggestion mis) {
		this.suggestions.put(mis.getId(), mis);
	}
	
	//////////////////////////////
	// Getters and Setters
	//////////////////////////////
	
	public HashMap<Integer, MasterItemSuggestion> getSuggestions() {
		return suggestions;
	}

	public int getType() {
		return type;
	}

	public String getS() {
		return s;
	}

	public Integer getI() {
		return i;
	}

	public Double getD() {
		return d;
	}
	
	public Long getL() {
		return l;
	}
	
	//////////////////////////////
	// HBObject Overrides
	//////////////////////////////
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Two elements, the object and its count, matching the Value and Stores Agreeing columns
		// of getMetaData. The index is ignored.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(this.getSuggestionCount());
		return v;
	}

	@Override
	public String toString() {
		// Returns the held value as text, or null when it is null. For example, new
		// MasterItemFieldSuggestions(Double.valueOf(2.5)) gives "2.5".
		if (type == VALUE_STRING) {
			return this.s;
		} else if (type == VALUE_INTEGER) {
			if (this.i == null) {
				return null;
			} else {
				return String.valueOf(this.i);
			}
		} else if (type == VALUE_DOUBLE) {
			if (this.d == null) {
				return null;
			} else {
				return String.valueOf(this.d);
			}
		} else if (type == VALUE_LONG) {
			if (this.l == null) {
				return null;
			} else {
				return String.valueOf(this.l);
			}
		} else {
			return "<ERR>";
		}
	}

	@Override
	public int getBasicMetaDataIndex() {
		return 1;
	}

	//////////////////////////////
	// Helpers
	//////////////////////////////
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tcObject = new HBTableColumn("<html><center>Value</html>", MasterItemFieldSuggestions.class, null, 0, 200);
		HBTableColumn tcCount = new HBTableColumn("<html><center>Stores Agreeing</html>", Integer.class, null, 0, 50);

		data.addColumn(tcObject);
		data.addColumn(tcCount);
		
		tcObject.setAsObjectColumn();
		
		data.setFontSize(12);
		
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;		
	}
	
	
	
	@Override
	public String getToolTip() {
		String s = super.getToolTip();
		// HashMap iteration order is unspecified, so the stores appear in no set order, each on a
		// new HTML line after the base tooltip.
		for (MasterItemSuggestion mis : suggestions.values()) {
			s = s + "<br>" + mis.getStore();
		}
		return s;
	}

	public int getSuggestionCount() {
		return suggestions.size();
	}
	
	public boolean hasValue() {
		// False only when the held value is null; an empty string still counts as a value.
		return this.toString() != null;
	}
}
