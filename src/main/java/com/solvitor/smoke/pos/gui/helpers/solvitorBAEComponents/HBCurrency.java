/*
 * Wraps a monetary amount for display: it sorts by value, prints through Constants.CURRENCY and
 * colours itself red or green by sign.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.Constants;

import java.awt.Color;
import java.util.Vector;

public class HBCurrency extends HBObject implements
		Comparable<HBCurrency> {

	/**
	 * The identity hash of the class, so the value can differ between runs.
	 */
	public static final int MDI_BASIC = HBCurrency.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	protected double d = 0;

	private boolean flipRedAndGreen = false;

	public HBCurrency(double d) {
		this(d, false);
	}

	public HBCurrency(Double d, boolean flipRedAndGreen) {
		this.d = d.doubleValue();
		this.flipRedAndGreen = flipRedAndGreen;
	}

	@Override
	public int compareTo(HBCurrency o) {
		return new Double(d).compareTo(new Double(o.d));
	}

	@Override
	public Color getBackgroundColor() {
		// Flipped, a positive amount is red and zero or less is green. Otherwise only a negative
		// amount is red, e.g. -5 is red unless flipped.
		if (flipRedAndGreen) {
			if (d > 0) {
				return Constants.RED;
			} else {
				return Constants.GREEN;
			}
		} else if (d < 0) {
			return Constants.RED;
		} else {
			return Constants.GREEN;

		}
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	public double getValue() {
		return d;
	}

	@Override
	public String toString() {
		return Constants.CURRENCY.format(d);
	}
}
