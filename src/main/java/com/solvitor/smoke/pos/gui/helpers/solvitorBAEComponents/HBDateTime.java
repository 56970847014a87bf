/*
 * Wraps a timestamp for display, sorting and age colouring. toString() prefers fixed display text,
 * then a formatter picked by index, then the default full date format. getBackgroundColor()
 * measures the age against up to five optional millisecond limits and shades from green to red.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;

import java.awt.Color;
import java.util.Vector;

import org.joda.time.DateTime;

public class HBDateTime extends HBObject implements
		Comparable<HBDateTime> {

	public static final int MDI_BASIC = HBDateTime.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private static final Color C_GREEN = new Color(105, 179, 76);
	private static final Color C_GREEN_YELLOW = new Color(172, 179, 52);
	private static final Color C_YELLOW = new Color(250, 183, 51);
	private static final Color C_ORANGE = new Color(255, 142, 21);
	private static final Color C_ORANGE_RED = new Color(255, 78, 17);
	private static final Color C_RED = new Color(255, 13, 13);

	protected DateTime dt = null;

	protected String objectForDisplay = null;

	private Integer formatIndex = null;

	/**
	 * Upper age limits in milliseconds; a null limit is skipped.
	 */
	private Long green = null;
	private Long greenYellow = null;
	private Long yellow = null;
	private Long orange = null;
	private Long orangeRed = null;

	public HBDateTime(DateTime dt, Integer formatIndex, Long green,
			Long greenYellow, Long yellow, Long orange, Long orangeRed) {
		this.dt = dt;
		this.formatIndex = formatIndex;

		this.green = green;
		this.greenYellow = greenYellow;
		this.yellow = yellow;
		this.orange = orange;
		this.orangeRed = orangeRed;

	}

	/**
	 * Fixed display text. The thresholds stay null here, so getBackgroundColor() skips them
	 * and gives red for objects built this way.
	 */
	public HBDateTime(DateTime dt, String displayText) {

		this.dt = dt;
		this.objectForDisplay = displayText;

	}

	@Override
	public int compareTo(HBDateTime o) {
		DateTime oDT = o.getDateTime();
		// A missing time on either side counts as equal.
		if (dt != null && oDT != null) {
			return dt.compareTo(o.getDateTime());
		} else {
			return 0;
		}
	}

	private DateTime getDateTime() {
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
		} else if (dt != null) {
			if (formatIndex != null) {
				return Utils.getFormatter(formatIndex).format(dt.getMillis());
			} else {
				return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dt);
			}
		} else {
			return null;
		}
	}

	@Override
	public Color getBackgroundColor() {
		// With no time the age is Long.MAX_VALUE, so only a limit of Long.MAX_VALUE can match and
		// the result is otherwise red.
		long diff = Long.MAX_VALUE;
		if (dt != null) {
			diff = System.currentTimeMillis() - dt.getMillis();
		}

		// The first non-null limit at or above the age wins. E.g. green 60000 and yellow 300000
		// with a two-minute-old time give diff 120000, which fails green and gives yellow. A
		// future time has a negative age and matches the first limit that is set.
		if (green != null && diff <= green)
			return C_GREEN;
		else if (greenYellow != null && diff <= greenYellow)
			return C_GREEN_YELLOW;
		else if (yellow != null && diff <= yellow)
			return C_YELLOW;
		else if (orange != null && diff <= orange)
			return C_ORANGE;
		else if (orangeRed != null && diff <= orangeRed)
			return C_ORANGE_RED;
		else
			return C_RED;

	}
}
