package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.Constants;

import java.awt.Color;
import java.util.Vector;

import org.apache.commons.lang3.BooleanUtils;

/**
 * A nullable Boolean shown as YES or NO, coloured green, red or yellow when null.
 */
public class HBBoolean extends HBObject implements Comparable<HBBoolean>{
	/**
	 * The identity hash of the class, so it is not constant between runs.
	 */
	public static final int MDI_BASIC = HBBoolean.class.hashCode();
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	protected Boolean b = null;
	protected Object objectForDisplay = null;
	
	public HBBoolean(Boolean b) {
		this.b = b;
	}
	
	public HBBoolean(Boolean b, Object objectForDisplay) {
		this.b = b;
		this.objectForDisplay = objectForDisplay;
	}
	
	public Boolean isTrue() {
		return b;
	}
	
	public void setBoolean(Boolean b) {
		this.b = b;
	}
	
	/**
	 * Null toggles to true.
	 */
	public void toggle() {
		if (b == null) {
			b = true;
		}else {
			b = !b;
		}
	}
	
	/**
	 * A null argument gives 1; a null value sorts before any non-null value, and two nulls are equal.
	 */
	@Override
	public int compareTo(HBBoolean o) {
		if (o == null) return 1;
		if (b == null) return o.b == null ? 0 : -1;
		if (o.b == null) return 1;
		return b.compareTo(o.b);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}
	
	@Override
	public String toString() {
		if (objectForDisplay != null) return objectForDisplay.toString();
		// BooleanUtils gives null for a null value, which is shown as an empty string.
		String s = BooleanUtils.toStringYesNo(b);
		return s == null ? "" : s.toUpperCase();
	}

	@Override
	public Color getBackgroundColor() {
		if(b != null) {
			if(b) return Constants.GREEN;
			else return Constants.RED;
		}
		return Constants.YELLOW;
	}



}
