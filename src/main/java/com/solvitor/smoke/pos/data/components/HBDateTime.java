/*
 * Wraps a Joda DateTime for display and sorting. toString prefers a fixed display text, then a
 * formatter chosen by format index, then a default full date-time format, and finally the
 * null-date text. getBackgroundColor measures the gap in milliseconds between the date and the
 * current time, or a date set by setCompareToDate. It hands that gap, with five thresholds, to
 * HBColorForRangeFinder, and setCompareToPast reverses both the sign and the color scale.
 * getForegroundColor turns white when that background is Constants.PURPLE.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;

import java.awt.Color;
import java.text.Format;
import java.util.Vector;

import org.joda.time.DateTime;

/**
 * Holds a date and time and knows how to compare relative differences in time
 * 
 */
public class HBDateTime extends HBObject implements Comparable<HBDateTime> {

	public static final int MDI_BASIC = HBDateTime.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	protected DateTime dt = null;

	protected String objectForDisplay = null;
	private Integer formatIndex = null;
	/**
	 * The default thresholds run in one-minute steps, from 60000 ms for one minute up to 300000 ms
	 * for five minutes.
	 */
	private Long green = 60000L;
	private Long greenYellow = 120000L;
	private Long yellow = 180000L;
	private Long orange = 240000L;
	private Long orangeRed = 300000L;

	private String displayIfNull = null;

	private Color colorIfNull = Constants.PURPLE;

	private Color colorIfNotNull = null;

	public HBDateTime(DateTime dt, Integer formatIndex) {
		this.dt = dt;
		this.formatIndex = formatIndex;
	}

	public HBDateTime(DateTime dt, Integer formatIndex, Long green, Long greenYellow, Long yellow, Long orange, Long orangeRed) {
		this(dt, formatIndex, green, greenYellow, yellow, orange, orangeRed, null, Constants.PURPLE);
	}

	public HBDateTime(DateTime dt, Integer formatIndex, String displayIfNull, Color colorIfNull) {
		this(dt, formatIndex, null, null, null, null, null, displayIfNull, colorIfNull);
		// Any non-null date then takes this fixed color, so the null thresholds passed above never
		// reach HBColorForRangeFinder.
		colorIfNotNull = Constants.PURDUE_GOLD;
	}

	public HBDateTime(DateTime dt, Integer formatIndex, Long green, Long greenYellow, Long yellow, Long orange, Long orangeRed, String displayIfNull, Color colorIfNull) {
		this.dt = dt;
		this.formatIndex = formatIndex;
		this.green = green;
		this.greenYellow = greenYellow;
		this.yellow = yellow;
		this.orange = orange;
		this.orangeRed = orangeRed;
		this.displayIfNull = displayIfNull;
		this.colorIfNull = colorIfNull;
	}

	/**
	 * Sets no format index or thresholds. toString returns displayText whenever it is non-null,
	 * whatever the date.
	 */
	public HBDateTime(DateTime dt, String displayText) {
		this.dt = dt;
		this.objectForDisplay = displayText;
	}

	@Override
	public int compareTo(HBDateTime o) {

		DateTime oDT = o.getDateTime();
		if (dt != null && oDT != null) {
			return dt.compareTo(o.getDateTime());
		}
		// A null date sorts before any set date, and two null dates compare as equal.
		if (dt == null && oDT == null) {
			return 0;
		}
		return dt == null ? -1 : 1;
	}

	public DateTime getDateTime() {
		return dt;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public String toString() {

		if (objectForDisplay != null) {
			return objectForDisplay.toString();
		}

		else if (dt != null) {

			if (formatIndex != null) {

				Format formatter = Utils.getFormatter(formatIndex);
				return formatter.format(dt.getMillis());
			}

			return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dt);
		} else {
			return displayIfNull;
		}
	}

	private boolean compareToPast = false;

	/**
	 * Once set, no method here clears it.
	 */
	public void setCompareToPast() {
		this.compareToPast = true;
	}

	private DateTime compareToDate = null;

	/**
	 * Passing null returns to measuring against the current time.
	 */
	public void setCompareToDate(DateTime compareToDate) {
		this.compareToDate = compareToDate;
	}

	/**
	 * Choose a background color based on how far this time is from now or from the compare date
	 * 
	 */
	@Override
	public Color getBackgroundColor() {

		Color c = null;

		long diff = Long.MAX_VALUE;

		if (dt != null) {

			if (colorIfNotNull != null) {
				c = colorIfNotNull;
			} else {

				Long compareMillis = System.currentTimeMillis();

				if (compareToDate != null) {
					compareMillis = compareToDate.getMillis();
				}

				// The default mode measures elapsed time: a date 90 seconds before the compare
				// point gives a diff of 90000. With compareToPast, the same date gives -90000, so
				// positive values mean the date is still ahead.
				if (compareToPast) {
					diff = dt.getMillis() - compareMillis;
				} else {
					diff = compareMillis - dt.getMillis();
				}

				if (compareToPast) {
					c = HBColorForRangeFinder.getBackgroundColorGreenYellowRed(diff, green, greenYellow, yellow, orange, orangeRed);
				} else {
					c = HBColorForRangeFinder.getBackgroundColorRedYellowGreen(diff, green, greenYellow, yellow, orange, orangeRed);
				}
			}

		} else if (colorIfNull != null) {
			c = colorIfNull;
		}

		return c;
	}

	@Override
	public Color getForegroundColor() {
		// The background is recomputed on each call, so it follows the current time. A null or
		// non-purple background falls back to the superclass color.
		if (getBackgroundColor() != null) {
			// Unknown Triggers a White Foreground
			if (getBackgroundColor().equals(Constants.PURPLE))
				return Color.WHITE;
		}
		return super.getForegroundColor();
	}

	public long getMillis() {
		// A null date reports 0 rather than failing.
		long millis = 0;
		if (dt != null)
			millis = dt.getMillis();
		return millis;
	}

}
