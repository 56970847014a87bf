/*
 * Represents one labelled amount as a table row. getMetaData defines the Description, Amount and %
 * of Total columns for MDI_BASIC, and getV supplies a row in that same order. The object itself
 * sits in the Amount column, so its toString and colors drive that cell. The percentage is
 * computed only after setTotal supplies a total.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.Vector;

public class HBCurrencyWithDescriptionAndPercentage extends HBObject implements Comparable<HBCurrencyWithDescriptionAndPercentage> {

	/**
	 * Derived from the class object's hash code, so the value identifies this row layout only
	 * within one JVM run. getMetaData returns null for any other index.
	 */
	public static final int MDI_BASIC = HBCurrencyWithDescriptionAndPercentage.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Double d = null;
	private Double total = null;
	private String description = null;
	private Color fontColor = null;
	private boolean flipRedAndGreen = false;

	public HBCurrencyWithDescriptionAndPercentage() {
	}

	public HBCurrencyWithDescriptionAndPercentage(String description, Double d) {
		this.description = description;
		this.d = d;
	}

	public int compareTo(HBCurrencyWithDescriptionAndPercentage o) {
		return (this.d.compareTo(o.d));
	}

	public Color getBackgroundColor() {
		return null;
	}

	private Color cNegative = null;
	private Color cPositive = null;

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

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t1 = new HBTableColumn("Description", String.class, null, Integer.valueOf(2), Integer.valueOf(220));
			HBTableColumn t2 = new HBTableColumn("Amount", HBCurrencyWithDescriptionAndPercentage.class, null, Integer.valueOf(4), Integer.valueOf(100));
			HBTableColumn t3 = new HBTableColumn("% of Total", Double.class, Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(50));
			t2.setAsObjectColumn();
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			data.setFontSize(12);

			return data;
		} else {
			return null;
		}
	}

	public Vector<Object> getV(int metaDataIndex) {
		// Element order must match the column order in getMetaData. The share is a fraction and is
		// not multiplied by 100: d of 25.0 with a total of 100.0 gives 0.25. A null total leaves
		// the cell null.
		Vector<Object> v = new Vector<>();
		v.addElement(description);
		v.addElement(this);

		if (total != null) {
			v.addElement((Double) (d / total));
		} else {
			v.addElement(null);
		}

		return v;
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

	/**
	 * Returns only the color set by setFontColor, and null when none has been set.
	 */
	public Color getForegroundColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public void setTotal(Double total) {
		this.total = total;
	}
}
