/*
 * Wraps a nullable Double as one table cell that formats itself, sorts, accumulates sums and picks
 * its own foreground and background colours. Static getMetaData declares the columns for one of
 * two meta-data indices, and getV fills a row in the same column order. The background colour
 * comes from fields set by the setter and make* methods. Red and green are cached on first use, so
 * those methods must run before the first colour lookup.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.text.Format;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class HBDouble extends HBObject implements Comparable<HBDouble> {

	/**
	 * Derived from the class's hash code, so the value stays fixed within one run but can differ
	 * between runs; the +1 variant keeps the two indices distinct.
	 */
	public static final int MDI_BASIC = HBDouble.class.hashCode();

	public static final int MDI_WITH_DESCRIPTION = HBDouble.class.hashCode() + 1;

	private String description = null;
	private boolean foregroundMakeNegativeRed = false;
	/**
	 * May stay null; toString then shows displayIfNull, and the colour methods return no colour.
	 */
	private Double d = null;
	/**
	 * Default gradient bounds of 0 and 1 apply until setBackgroundParams replaces them.
	 */
	private Double max = 1.;
	private Double min = 0.;
	private String displayIfNull = "UNKNOWN";
	private Integer formatIndex = 2;
	private Color colorBackground = null;
	
	/**
	 * Uses the placeholder description, no sign colouring and format index 2.
	 */
	public HBDouble(Double d) {
		this("???", d, false, 2);
	}

	public HBDouble(String description, Double d) {
		this(description, d, false, 2);
	}

	public HBDouble(String description, Double d,
			boolean foregroundMakeNegativeRed, int formatIndex) {
		this.description = description;
		this.d = d;
		this.foregroundMakeNegativeRed = foregroundMakeNegativeRed;
		this.formatIndex = formatIndex;
	}

	/**
	 * Adds valueToAdd times multiplyBy, or valueToAdd alone when multiplyBy is null. For example,
	 * d null, add(3, 2.5) gives 0 + 7.5 = 7.5. A null valueToAdd leaves d unchanged, and the
	 * result can be null.
	 */
	public Double add(Integer valueToAdd, Double multiplyBy) {
		if (valueToAdd != null) {
			init();
			if (multiplyBy != null) {
				d += (multiplyBy * valueToAdd.intValue());
			} else {
				d += valueToAdd.intValue();
			}
		}
		return d;
	}

	/**
	 * Same as the Integer overload; init turns a null d into 0 before the sum so the unboxing
	 * cannot fail.
	 */
	public Double add(Double valueToAdd, Double multiplyBy) {
		if (valueToAdd != null) {
			init();
			if (multiplyBy != null) {
				d += (multiplyBy * valueToAdd);
			} else {
				d += valueToAdd;
			}
		}
		return d;
	}

	private void init() {
		if (d == null) {
			d = 0.;
		}
	}

	public Double getDouble() {
		return d;
	}

	/**
	 * The description comes first only for MDI_WITH_DESCRIPTION, which matches the column order in
	 * getMetaData; the cell object itself fills the Amount column.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {

		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_WITH_DESCRIPTION) {
			v.addElement(description);
		}

		v.addElement(this);

		return v;
	}

	/**
	 * Builds the table meta data for the given meta data index; returns null
	 * for indices that are not supported.
	 * 
	 * @param user
	 * @param callback
	 * @param metaDataIndex
	 * @return
	 */
	public static HBTableMetaData getMetaData(HBUser user,
			CallbackHBTable callback, int metaDataIndex) {

		// Any other index gives null.
		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_WITH_DESCRIPTION) {
			HBTableMetaData data = new HBTableMetaData(user, callback,
					metaDataIndex);

			HBTableColumn tDescription = new HBTableColumn("Description",
					String.class, null, 0, 200);

			HBTableColumn t0 = new HBTableColumn("<html><center>Amount",
					HBDouble.class, null, 4, 200);
			t0.setAsObjectColumn();

			if (metaDataIndex == MDI_WITH_DESCRIPTION) {
				data.addColumn(tDescription);
			}
			
			data.addColumn(t0);

			data.setFontSize(12);

			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	@Override
	public String toString() {

		// The formatter for formatIndex comes from Utils; a null index falls back to the plain
		// Double text.
		if (d != null) {
			if (formatIndex != null) {
				Format formatter = Utils.getFormatter(formatIndex);

				return formatter.format(d);
			} else {
				return String.valueOf(d);
			}
		} else {
			return displayIfNull;
		}
	}

	public void setDisplayIfNull(String displayIfNull) {
		this.displayIfNull = displayIfNull;
	}
	boolean redMinAndGreenMax = true;

	public void setBackgroundParams(Double min, Double max, boolean redMinAndGreenMax) {
		this.min = min;
		this.max = max;
		this.redMinAndGreenMax = redMinAndGreenMax;
	}
	
	boolean gradient = true;

	
	
	public void setColorBackground(Color colorBackground) {
		this.colorBackground = colorBackground;
	}
	
	/**
	 * When set, this number drives the background colour in place of d.
	 */
	private Double numberForBackground = null;
	
	public void setBackgroundParams(Double numberForBackground, Double min, Double max, boolean redMinAndGreenMax) {
		setBackgroundParams(min, max, redMinAndGreenMax);
		this.numberForBackground = numberForBackground;
	}

	boolean setColorBasedOnEquality = false;
	boolean ignoreZeroValues = true;
	Double compareValue = null;
	
	public void setIgnoreZeroValues(boolean ignoreZeroValues) {
		this.ignoreZeroValues = ignoreZeroValues;
	}
	
	@Override
	public Color getBackgroundColor() {
		// An explicit colorBackground wins. Otherwise numberForBackground, or d, is checked
		// against compareValue, then the gradient, then the thresholds.
		Color c = colorBackground;
		
		Double numberToUse = numberForBackground;
		if (numberToUse == null) {
			numberToUse = d;
		}
		
		if (c == null) {
			// A null number, or zero while ignoreZeroValues holds, gives no colour.
			if (numberToUse != null && (!ignoreZeroValues || numberToUse != 0.d)) {
				if (compareValue != null) {
					if (setColorBasedOnEquality) {
						if (numberToUse != compareValue) {
							c = getRed();
						} else {
							c = getGreen();
						}
					} else {					
						if ((numberToUse < compareValue)) {
							c = getRed();
						} else {
							c = getGreen();
						}
					}
				} else {					
					// Gradient mode uses min and max as the range; redMinAndGreenMax picks which
					// end of the gradient is red.
					if (gradient) {
						if (redMinAndGreenMax) {
							c = HBColorForRangeFinder.getBackgroundColorGradientDown(numberToUse, min, max);
						} else {
							c = HBColorForRangeFinder.getBackgroundColorGradientUp(numberToUse, min, max);
						}
					} else {
						// Threshold mode compares only with min. For example, with min 5, 3 is
						// red, 7 is green, and exactly 5 gets no colour.
						if (min != null && max != null) {
							if (numberToUse < min) {
								c = getRed();
							} else if (numberToUse > min) {
								c = getGreen();
							}
						} else {
							// With no bounds, negatives are red and zero or positive values are
							// green.
							if ((numberToUse < 0)) {
								c = getRed();
							} else {
								c = getGreen();
							}
						}
					}
				}
			} else {
				c = null;
			}
		}
		
		
		return c;
	}

	@Override
	public Color getForegroundColor() {
		Color c = null;
		
		// Only when enabled: negative is red, positive is green, and zero or NaN is yellow.
		if (foregroundMakeNegativeRed) {
			if (d != null) {
				if (d < 0) {
					c = Constants.RED;
				} else if (d > 0) {
					c = Constants.GREEN;
				} else {
					c = Constants.YELLOW;
				}
			}
		}
		return c;
	}

	/**
	 * Each make* method turns the gradient off and stores the threshold in min. The "more than"
	 * forms also swap red and green, so the green variants simply call the opposite red variant.
	 */
	public void makeRedIfLessThanThis(double d) {
		gradient = false;
		min = d;
	}
	public void makeRedIfMoreThanThis(double d) {
		gradient = false;
		min = d;
		flipRedAndGreen = true;
	}
	public void makeGreenIfLessThanThis(double d) {
		makeRedIfMoreThanThis(d);
	}
	public void makeGreenIfMoreThanThis(double d) {
		makeRedIfLessThanThis(d);
	}
	private boolean flipRedAndGreen = false;
	
	private Color cNegative = null;
	private Color cPositive = null;
	/**
	 * Caches its choice, so a later change to flipRedAndGreen no longer takes effect.
	 */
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
	
	@Override
	public int compareTo(HBDouble o) {
		int result = 0;
		// A null argument or a null value sorts after any present value, and two null values are
		// equal.
		if (o == null) {
			result = 1;
		} else {
			if (o.d == null && d == null) {
				result = 0;
			} else if (o.d == null) {
				result = -1;
			} else if (d == null) {
				result = 1;
			} else {
				// Equal values are ordered by their formatted text, which differs only when the
				// format indices differ.
				if (d.equals(o.d)) {
					result = toString().compareTo(o.toString());
				} else {
					result = d.compareTo(o.d);
				}
			}
			
		}
		return result;
	}

	public void setFormatIndex(Integer formatIndex) {
		this.formatIndex = formatIndex;
	}
	
	/**
	 * A null value with null display text, so toString returns null and only the given background
	 * colour shows.
	 */
	public static HBDouble getEmptyCell(Color c) {
		HBDouble d = new HBDouble(null);
		d.setDisplayIfNull(null);
		d.setColorBackground(c);
		return d;
	}
}
