/*
 * Wraps a currency amount as an HBObject for display. toString formats it with Constants.CURRENCY,
 * and compareTo orders by the amount. getBackgroundColor picks a color from the sign of the
 * amount, or from a compare value set through setCompareValue, unless setColor supplied an
 * override. The red and green choices are cached on first use, and the flipRedAndGreen constructor
 * flag can swap them.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;

import java.awt.Color;
import java.util.Vector;

public class HBCurrency extends HBObject implements Comparable<HBCurrency> {

	public static final int MDI_BASIC = HBCurrency.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	protected Double d = 0.0;

	private boolean flipRedAndGreen = false;

	public HBCurrency(Double d) {
		this(d, false);
	}

	public HBCurrency(Double d, boolean flipRedAndGreen) {
		this.d = d;
		this.flipRedAndGreen = flipRedAndGreen;

		// -0.0 == 0 is true, so a negative zero also reaches this branch and is passed through
		// Utils.convertToAbsoluteValue.
		if (this.d != null && this.d == 0) {
			this.d = Utils.convertToAbsoluteValue(this.d);
		}
	}

	public int compareTo(HBCurrency o) {
		return (this.d.compareTo(o.d));
	}

	public Color getForegroundColor() {
		if (overrideForegroundColor != null) {
			return overrideForegroundColor;
		}
		return null;
	}

	public Color getBackgroundColor() {

		// A null or zero amount gets no background, even when an override is set. Without a
		// compare value, the sign decides: 5.0 gives getRed and -5.0 gives getGreen. With compare
		// value 10.0 in equality mode, only exactly 10.0 gives getRed. Outside equality mode, 12.0
		// gives getRed, while 10.0 or less gives getGreen.
		if (d == null || d == 0) {
			return null;
		} else if (overrideBackgroundColor != null) {
			return overrideBackgroundColor;
		} else if (compareValue == null) {
			if (!setColorBasedOnEquality) {
				// Just 0-in-the-middle
				if (d > 0) {
					return getRed();
				} else {
					return getGreen();
				}
			} else {
				return null;
			}
		} else {
			if (setColorBasedOnEquality) {
				if (d.equals(compareValue)) {
					return getRed();
				} else {
					return getGreen();
				}
			} else {
				if (this.d > compareValue) {
					return getRed();
				} else {
					return getGreen();
				}
			}
		}
	}

	private Color cNegative = null;
	private Color cPositive = null;
	private Color overrideBackgroundColor = null;
	private Color overrideForegroundColor = null;

	private Color getRed() {
		if (cNegative == null) {
			if (flipRedAndGreen) {
				cNegative = Constants.GREEN;
			} else {
				cNegative = Constants.RED;
			}
		}
		return cNegative;
	}

	private Color getGreen() {
		if (cPositive == null) {
			if (flipRedAndGreen) {
				cPositive = Constants.RED;
			} else {
				cPositive = Constants.GREEN;
			}
		}
		return cPositive;
	}

	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	public Double getValue() {
		return d;
	}

	public String toString() {
		if (d != null) {
			return Constants.CURRENCY.format(d);
		} else {
			return "";
		}
	}

	private Double compareValue = null;
	private boolean setColorBasedOnEquality = false;

	public void setCompareValue(Double compareValue, boolean setColorBasedOnEquality) {
		this.compareValue = compareValue;
		this.setColorBasedOnEquality = setColorBasedOnEquality;
	}

	public void setColor(Color overrideForegroundColor, Color overrideBackgroundColor) {
		this.overrideForegroundColor = overrideForegroundColor;
		this.overrideBackgroundColor = overrideBackgroundColor;
	}
}
