/*
 * Wraps a nullable Double with two thresholds, and maps it to a traffic-light background colour
 * for table display. It orders values by the wrapped number.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.Constants;

import java.awt.Color;
import java.util.Vector;

public class HBRangeValue extends HBObject implements Comparable<HBRangeValue> {
	public static final int MDI_BASIC = HBRangeValue.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	protected Double d = 0.0;
	private double medium = 0.5;
	private double high = 1;

	public HBRangeValue(Double d, double medium, double high) {
		this.d = d;
		this.medium = medium;
		this.high = high;
	}

	@Override
	public int compareTo(HBRangeValue o) {
		// Compares the wrapped numbers directly.
		return d.compareTo(o.d);
	}

	@Override
	public Color getBackgroundColor() {
		// With medium 0.5 and high 1, the value 0.3 gives green and 0.8 gives yellow. The value
		// 1.2 gives red, and a null value is red as well.
		if (d != null) {
			if (d <= medium) {
				return Constants.GREEN;
			} else if (d <= high) {
				return Constants.YELLOW;
			} else {
				return Constants.RED;
			}
		}
		return Constants.RED;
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
