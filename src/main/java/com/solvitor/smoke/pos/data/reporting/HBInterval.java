/*
 * A Joda interval whose contains includes the end instant as well as the start.
 */
package com.solvitor.smoke.pos.data.reporting;

import org.joda.time.ReadableInstant;
import org.joda.time.base.BaseInterval;

public class HBInterval extends BaseInterval {
	private static final long serialVersionUID = -9215434686787925873L;

	public HBInterval(long startInstant, long endInstant) {
		// A null chronology makes Joda use ISO in the default time zone.
		super(startInstant, endInstant, null);
	}

	public HBInterval(ReadableInstant start, ReadableInstant end) {
		super(start, end);
	}

	@Override
	public boolean contains(ReadableInstant date) {
		if (date == null) {
			return false;
		}
		// Joda's own contains excludes the end, but here an instant equal to getEndMillis counts
		// as inside. A null date is false rather than the current time.
		return date.getMillis() >= getStartMillis() && date.getMillis() <= getEndMillis();
	}
}
