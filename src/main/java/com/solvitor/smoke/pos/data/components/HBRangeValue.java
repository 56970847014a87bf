/*
 * A numeric value with medium and high thresholds. Values are ordered by the number alone, and the
 * background colour is obtained by passing all three to HBColorForRangeFinder.
 */
package com.solvitor.smoke.pos.data.components;

import java.awt.Color;
import java.util.Vector;

public class HBRangeValue extends HBObject implements Comparable<HBRangeValue>{

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	/**
	 * This is the identity hash of the Class object, so the index stays fixed within one run but
	 * can differ between runs.
	 */
	public static final int MDI_BASIC = HBRangeValue.class.hashCode();

	
	protected Double d = 0.0;
	private double medium = 0.5;
	private double high = 1.0;
	
	public HBRangeValue(Double d, double medium, double high){
		this.d = d;
		this.medium = medium;
		this.high = high;
	}
	
	@Override
	public int compareTo(HBRangeValue o) {
		// Uses Double.compareTo, so NaN sorts after every number, and a null value on either side
		// throws.
		return d.compareTo(o.d);
	}

	@Override
	public Color getBackgroundColor() {
		return HBColorForRangeFinder.getBackgroundColorGreenYellowRed(d, medium, high);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}
	
	public Double getValue() {
		return d;
	}
	
	@Override
	public String toString() {
		return String.valueOf(d);
	}
	

}
