package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.data.user.HBUser;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Asks for a time of day. The caller shows it, then reads getTime(), which is null when the
 * dialog was cancelled.
 */
public class DialogSelectTime extends DialogSelectDateTime {

	private static final long serialVersionUID = 6313573087317845232L;

	public DialogSelectTime(HBUser user, LocalTime defaultTime, boolean allMinutes) {
		// Time only, on today's date when no default is given. Future times are allowed and
		// seconds are dropped.
		super(user, "What time?", defaultTime == null ? null : defaultTime.toDateTimeToday(), allMinutes, false, false, true, true, false);
	}

	public LocalTime getTime() {
		DateTime dt = getDateTime();
		// The date part is dropped.
		return dt == null ? null : dt.toLocalTime();
	}
}
