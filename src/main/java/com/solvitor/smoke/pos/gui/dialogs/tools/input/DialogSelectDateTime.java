/*
 * Builds a fixed-layout dialog around one JSpinner, seeded with the default date and time or with
 * now when none is given, whose format and step follow the flags. OK runs select(), which turns
 * the spinner value into the result by the flags, refuses a future value when that is not allowed,
 * and hides the dialog with the result set. Cancel runs close(), which clears the result first.
 * Every constructor ends in the full one, so the flags are fixed there, except
 * allowFutureDateTimes, which the setter can change before OK is pressed.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.joda.time.DateTime;

/**
 * Asks for a date and/or time. The caller shows it, then reads getDateTime(), which is null when
 * the dialog was cancelled.
 * <ul>
 * <li>allMinutes: any minute may be picked; otherwise the minutes are rounded down to a quarter
 * hour.</li>
 * <li>dateOnly: only the date is picked; the result is the start of that day, or its end when
 * useStartOfDay is false.</li>
 * <li>timeOnly: only the time is picked; the date stays that of the default.</li>
 * <li>allowFutureDateTimes: when false a date and time after now is refused.</li>
 * <li>useExactSeconds: the seconds are kept; otherwise they are set to 0.</li>
 * </ul>
 */
public class DialogSelectDateTime extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -2385046610376420875L;

	/**
	 * With allMinutes false, minutes are rounded down to a multiple of this, so a pick of 10:37
	 * becomes 10:30.
	 */
	private static final int MINUTE_STEP = 15;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private JSpinner spinner = null;

	private boolean allMinutes = false;
	private boolean dateOnly = false;
	private boolean useStartOfDay = true;
	private boolean timeOnly = false;
	private boolean allowFutureDateTimes = true;
	private boolean useExactSeconds = false;

	private DateTime defaultDateTime = null;
	/**
	 * The chosen value; only select() sets it and close() resets it to null.
	 */
	private DateTime dateTime = null;

	public DialogSelectDateTime(HBUser user, DateTime defaultDateTime, boolean allMinutes, boolean dateOnly) {
		this(user, null, defaultDateTime, allMinutes, dateOnly, true, false, true, false);
	}

	public DialogSelectDateTime(HBUser user, DateTime defaultDateTime, boolean allMinutes, boolean dateOnly, boolean useStartOfDay, boolean timeOnly) {
		this(user, null, defaultDateTime, allMinutes, dateOnly, useStartOfDay, timeOnly, true, false);
	}

	public DialogSelectDateTime(HBUser user, DateTime defaultDateTime, boolean allMinutes, boolean dateOnly, boolean useStartOfDay, boolean timeOnly,
			boolean allowFutureDateTimes, boolean useExactSeconds) {
		this(user, null, defaultDateTime, allMinutes, dateOnly, useStartOfDay, timeOnly, allowFutureDateTimes, useExactSeconds);
	}

	public DialogSelectDateTime(HBUser user, String title, DateTime defaultDateTime, boolean allMinutes, boolean dateOnly) {
		this(user, title, defaultDateTime, allMinutes, dateOnly, true, false, true, false);
	}

	public DialogSelectDateTime(HBUser user, String title, DateTime defaultDateTime, boolean allMinutes, boolean dateOnly, boolean useStartOfDay,
			boolean timeOnly) {
		this(user, title, defaultDateTime, allMinutes, dateOnly, useStartOfDay, timeOnly, true, false);
	}

	public DialogSelectDateTime(HBUser user, String title, DateTime defaultDateTime, boolean allMinutes, boolean dateOnly, boolean useStartOfDay,
			boolean timeOnly, boolean allowFutureDateTimes, boolean useExactSeconds) {
		super(user);
		this.allMinutes = allMinutes;
		this.dateOnly = dateOnly;
		this.useStartOfDay = useStartOfDay;
		// dateOnly wins over timeOnly, so asking for both gives a date-only dialog.
		this.timeOnly = timeOnly && !dateOnly;
		this.allowFutureDateTimes = allowFutureDateTimes;
		this.useExactSeconds = useExactSeconds;
		// A null default means the current moment; select() also reuses this value as the date of
		// a time-only pick.
		this.defaultDateTime = defaultDateTime == null ? new DateTime() : defaultDateTime;

		setNoMenuBar();
		// The title comes from the given dateOnly and the reduced timeOnly; a passed title only
		// replaces the label text below.
		setTitle(dateOnly ? "Select Date" : (this.timeOnly ? "Select Time" : "Select Date & Time"));
		setBounds(100, 100, 460, 290);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		HBLabel lblTitle = new HBLabel("<html>" + (title == null ? getTitle() : title) + "</html>");
		lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTitle.setBounds(20, 10, 410, 60);
		contentPanel.add(lblTitle);

		// Seconds appear in the pattern only with useExactSeconds; a time-only dialog drops the
		// date part and a date-only one drops the time part.
		String pattern = "MM/dd/yyyy hh:mm" + (useExactSeconds ? ":ss" : "") + " a";
		if (dateOnly) {
			pattern = "MM/dd/yyyy";
		} else if (this.timeOnly) {
			pattern = "hh:mm" + (useExactSeconds ? ":ss" : "") + " a";
		}
		// The calendar field is what the spinner arrows step by: a day for dates, a minute
		// otherwise. The model has no minimum or maximum, so the spinner itself refuses no value.
		int field = dateOnly ? Calendar.DAY_OF_MONTH : Calendar.MINUTE;
		spinner = new JSpinner(new SpinnerDateModel(this.defaultDateTime.toDate(), null, null, field));
		spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
		spinner.setFont(new Font("Tahoma", Font.PLAIN, 28));
		spinner.setBounds(20, 80, 410, 60);
		contentPanel.add(spinner);

		HBButton btnNow = new HBButton(dateOnly ? "Today" : "Now");
		btnNow.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sets the spinner to the present moment, seconds included; select() rounds it
				// like any other pick.
				spinner.setValue(new Date());
			}
		});
		btnNow.setBounds(20, 160, 130, 70);
		contentPanel.add(btnNow);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(160, 160, 130, 70);
		contentPanel.add(btnCancel);

		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnOk.setBounds(300, 160, 130, 70);
		contentPanel.add(btnOk);
		// Enter presses OK.
		getRootPane().setDefaultButton(btnOk);
	}

	public void setAllowFutureDateTimes(boolean allowFutureDateTimes) {
		this.allowFutureDateTimes = allowFutureDateTimes;
	}

	/**
	 * Null when the dialog was cancelled.
	 */
	public DateTime getDateTime() {
		return dateTime;
	}

	@Override
	protected void close() {
		// Clearing the result first keeps a value from an earlier select() from being read after a
		// cancel.
		dateTime = null;
		super.close();
	}

	protected void select() {
		// The spinner holds a java.util.Date, which is wrapped in a Joda DateTime in the default
		// zone before the flags are applied.
		DateTime dt = new DateTime((Date) spinner.getValue());

		if (dateOnly) {
			dt = useStartOfDay ? Utils.getStartOfDayForDate(dt) : Utils.getEndOfDayForDate(dt);
		} else {
			if (timeOnly) {
				// Only the hour, minute and second of the pick are kept; they are put on the
				// default's date with millis 0.
				dt = defaultDateTime.withTime(dt.getHourOfDay(), dt.getMinuteOfHour(), dt.getSecondOfMinute(), 0);
			}
			if (!allMinutes) {
				// Subtracting the remainder rounds down within the hour: 52 minutes gives 52 - 7 =
				// 45, so the value never moves into the next hour.
				dt = dt.withMinuteOfHour(dt.getMinuteOfHour() - dt.getMinuteOfHour() % MINUTE_STEP);
			}
			// Millis are always cleared; seconds are cleared too unless useExactSeconds is set.
			dt = useExactSeconds ? dt.withMillisOfSecond(0) : dt.withSecondOfMinute(0).withMillisOfSecond(0);
		}

		// The check runs on the adjusted value, after rounding. On refusal the dialog stays open
		// and the result keeps its earlier value.
		if (!allowFutureDateTimes && dt.isAfterNow()) {
			JOptionPane.showMessageDialog(this, "The date and time cannot be in the future.");
			return;
		}

		dateTime = dt;
		// Hiding instead of calling close() leaves dateTime set for getDateTime().
		setVisible(false);
	}
}
