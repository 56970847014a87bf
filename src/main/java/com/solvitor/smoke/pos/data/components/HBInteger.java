/*
 * Holds a nullable Integer as a table cell that formats, sorts, accumulates, and picks foreground
 * and background colours. getBackgroundColor chooses among several modes by fixed precedence: an
 * explicit colour, then a compare value, then a five-point range, then a gradient, then min/max
 * range or threshold rules. Setters such as setRangeForGradient, setRangeMinMax and the make*
 * methods switch between these modes. Red and green are cached on first lookup, so colour setup
 * must come before rendering.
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

public class HBInteger extends HBObject implements Comparable<HBInteger> {

	/**
	 * Based on the class hash code: stable within one run, not across runs.
	 */
	public static final int MDI_BASIC = HBInteger.class.hashCode();

	public static final int MDI_WITH_DESCRIPTION = HBInteger.class.hashCode() + 1;

	private String description = "???";
	private boolean foregroundMakeNegativeRed = false;
	/**
	 * Protected so subclasses can read the value directly.
	 */
	protected Integer i = null;
	private boolean flipRedAndGreen = false;
	private Color cNegative = null;
	private Color cPositive = null;
	
	/**
	 * Default bounds span the whole int range until a setter narrows them.
	 */
	private Integer max = Integer.MAX_VALUE;
	private Integer min = Integer.MIN_VALUE;
	private String displayIfNull = "UNKNOWN";
	
	/**
	 * Null by default, so unformatted digits are shown unless the four-argument constructor or a
	 * format index supplies one.
	 */
	private Integer formatIndex = null;
	
	private Color colorBackground = null;

	public HBInteger(Integer i) {
		super();
		this.i = i;
	}

	public HBInteger(String description, Integer i) {
		this(i);
		this.description = description;
	}

	public HBInteger(String description, Integer i,
			boolean makeNegativeRed, Integer formatIndex) {
		this(description, i);
		this.foregroundMakeNegativeRed = makeNegativeRed;
		this.formatIndex = formatIndex;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Same ordering as HBDouble: null values sort last, and ties are broken by the formatted text.
	 */
	@Override
	public int compareTo(HBInteger o) {
		int result = 0;
		if (o == null) {
			result = 1;
		} else {
			if (o.i == null && i == null) {
				result = 0;
			} else if (o.i == null) {
				result = -1;
			} else if (i == null) {
				result = 1;
			} else {
				if (i.equals(o.i)) {
					result = toString().compareTo(o.toString());
				} else {
					result = i.compareTo(o.i);
				}
			}
			
		}
		return result;
	}

	/**
	 * Returned as the background when the number is null or an ignored zero.
	 */
	private Color nullColor = null;
	public void setNullColor(Color nullColor) {
		this.nullColor = nullColor;
	}
	
	@Override
	public Color getBackgroundColor() {
		// numberForBackground, when set, takes the place of i for every rule below.
		Color c = colorBackground;
		
		Integer numberToUse = numberForBackground;
		if (numberToUse == null) {
			numberToUse = i;
		}
		
		if (c == null) {
			// The comparison with 0 unboxes, so it tests the value, not the reference.
			if (numberToUse != null && (!ignoreZeroValues || numberToUse != 0)) {
				if (compareValue != null) {
					if (setColorBasedOnEquality) {
						if (!numberToUse.equals(compareValue)) {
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
					// The five-point range is checked before the plain gradient;
					// setRangeForGradient also clears gradient.
					if (gradientSpecifyRange) {
						c = HBColorForRangeFinder.getBackgroundColorRedYellowGreen(numberToUse, lowest, almostTooLow, middle, almostTooHigh, highest);
					} else if (gradient) {
						if (redMinAndGreenMax) {
							c = HBColorForRangeFinder.getBackgroundColorGradientDown(numberToUse, min, max);
						} else {
							c = HBColorForRangeFinder.getBackgroundColorGradientUp(numberToUse, min, max);
						}
					} else {
						// Set by setRangeMinMax. For example, with range 5..10, 5 or 10 is yellow,
						// 3 or 12 is red, and 7 is green.
						if (setColorWithRange) {
							if (numberToUse.equals(min) || numberToUse.equals(max)) {
								c = Constants.YELLOW;
							} else if (numberToUse < min || numberToUse > max) {
								c = getRed();
							} else {
								c = getGreen();
							}
						} else {
							// Same threshold rule as HBDouble: below min is red, above is green,
							// and equal to min gets no colour.
							if (min != null && max != null) {
								if (numberToUse < min) {
									c = getRed();
								} else if (numberToUse > min) {
									c = getGreen();
								}
							} else {
								if ((numberToUse < 0)) {
									c = getRed();
								} else {
									c = getGreen();
								}
							}
						}
					}
				}
			} else {
				c = nullColor;
			}
		}
		
		
		return c;
	}
	
	private boolean gradientSpecifyRange = false;
	private Integer lowest = null;
	private Integer almostTooLow = null;
	private Integer middle = null;
	private Integer almostTooHigh = null;
	private Integer highest = null;

	/**
	 * Stores five points for the red-yellow-green lookup and turns on that mode.
	 */
	public void setRangeForGradient(Integer lowest,
			Integer almostTooLow,
			Integer middle,
			Integer almostTooHigh,
			Integer highest
			) {
	
		gradient = false;
		gradientSpecifyRange = true;
		
		this.lowest = lowest;
		this.almostTooLow = almostTooLow;
		this.middle = middle;
		this.almostTooHigh = almostTooHigh;
		this.highest = highest;
	}
	
	private Integer compareValue = null;
	private boolean setColorBasedOnEquality = false;
	
	private boolean ignoreZeroValues = true;
	
	public void setIgnoreZeroValues(boolean ignoreZeroValues) {
		this.ignoreZeroValues = ignoreZeroValues;
	}
	
	/**
	 * With setColorBasedOnEquality, any value other than compareValue is red. Otherwise, values
	 * below it are red. For example, with compare 10, 9 is red and 10 is green.
	 */
	public void setCompareValue(Integer compareValue, boolean setColorBasedOnEquality) {
		this.compareValue = compareValue;
		this.setColorBasedOnEquality = setColorBasedOnEquality;
	}
	
	/**
	 * Zero-fills a null i first. For example, add(4, 3) on 5 gives 17. int arithmetic wraps on
	 * overflow without an error.
	 */
	public Integer add(Integer valueToAdd, Integer multiplyBy) {
		if (valueToAdd != null) {
			init();
			if (multiplyBy != null) {
				i += (multiplyBy * valueToAdd.intValue());
			} else {
				i += valueToAdd.intValue();
			}
		}
		return i;
	}

	private void init() {
		if (i == null) {
			i = 0;
		}
	}

	public Integer getInteger() {
		return i;
	}

	/**
	 * Row order matches getMetaData: the description only for MDI_WITH_DESCRIPTION, then this
	 * cell.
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

		// Returns null for indices other than the two MDI constants.
		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_WITH_DESCRIPTION) {
			HBTableMetaData data = new HBTableMetaData(user, callback,
					metaDataIndex);

			HBTableColumn tDescription = new HBTableColumn("Description",
					String.class, null, 0, 200);

			HBTableColumn t0 = new HBTableColumn("<html><center>Amount",
					HBInteger.class, null, 4, 200);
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

	/**
	 * The formatter is looked up from Utils for each call; a null i shows displayIfNull.
	 */
	@Override
	public String toString() {

		if (i != null) {
			if (formatIndex != null) {
				Format formatter = Utils.getFormatter(formatIndex);

				return formatter.format(i);
			} else {
				return String.valueOf(i);
			}
		} else {
			return displayIfNull;
		}
	}

	public void setDisplayIfNull(String displayIfNull) {
		this.displayIfNull = displayIfNull;
	}
	boolean redMinAndGreenMax = true;

	public void setBackgroundParams(Integer min, Integer max, boolean redMinAndGreenMax) {
		this.min = min;
		this.max = max;
		this.redMinAndGreenMax = redMinAndGreenMax;
	}
	
	private Integer numberForBackground = null;
	/**
	 * Sets the bounds first, then a separate number that replaces i for colouring.
	 */
	public void setBackgroundParams(Integer numberForBackground, Integer min, Integer max, boolean redMinAndGreenMax) {
		
		setBackgroundParams(min, max, redMinAndGreenMax);
		this.numberForBackground = numberForBackground;
	}

	boolean gradient = true;

	
	
	public void setColorBackground(Color colorBackground) {
		this.colorBackground = colorBackground;
	}
	
	@Override
	public Color getForegroundColor() {
		Color c = null;
		
		// The comparisons against 0. promote i to double; the result is the same as integer zero
		// checks.
		if (foregroundMakeNegativeRed) {
			if (i != null) {
				if (i < 0.) {
					c = Constants.RED;
				} else if (i > 0.) {
					c = Constants.GREEN;
				} else {
					c = Constants.YELLOW;
				}
			}
		}
		return c;
	}

	public void makeRedIfLessThanThis(Integer d) {
		gradient = false;
		min = d;
	}
	/**
	 * Threshold in min with the colours swapped, so values above the threshold are red.
	 */
	public void makeRedIfMoreThanThis(Integer d) {
		gradient = false;
		min = d;
		flipRedAndGreen = true;
	}
	public void makeGreenIfLessThanThis(Integer d) {
		makeRedIfMoreThanThis(d);
	}
	public void makeGreenIfMoreThanThis(Integer d) {
		makeRedIfLessThanThis(d);
	}

	/**
	 * Cached on first call, so flips made later are ignored.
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
	
	boolean setColorWithRange = false;
	/**
	 * Both bounds are primitives, so the range branch never unboxes a null.
	 */
	public void setRangeMinMax(int min, int max) {
		gradient = false;
		setColorWithRange = true;
		this.min = min;
		this.max = max;
	}
	/**
	 * Negative values red, zero or positive green, through the threshold rule with min 0.
	 */
	public void makeBackgroundNegativeRedPositiveGreen() {
		makeRedIfLessThanThis(0);
	}

	/**
	 * Replaces the value directly; unlike add, it is never combined with the old value.
	 */
	public void setInteger(int i) {
		this.i = i;
	}
}
