/*
 * Shows a dialog that confirms a clock-in or clock-out time for one or more employees, offering a
 * rounded default time, an admin-only time adjustment and free-text notes. The constructor runs
 * buildGUI, which lays out the components, creates table and computes the default time, and then
 * setupGUI, which sets the title and fills table, so table must exist before setupGUI runs. OK
 * sends a summary message, updates call forwarding and hides the dialog with dateTime still set.
 * Cancel hides it with dateTime cleared to null. Callers show the dialog, then read getDateTime
 * and getNotes, treating a null time as cancelled.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogClockInOut extends SMoKEDialogWithEscape implements CallbackHBTable
{

	private static final long serialVersionUID = 5643471893494914926L;

	private final HBPanel contentPanel = new HBPanel(new Object());

	private HBLabel lblTime = new HBLabel("Time");
	private HBLabel lblTitle = new HBLabel("i heart example brand");
	private JTextArea txtNotes = new JTextArea();

	/**
	 * Rounded time from initDateTime, kept so checkForComplete and the override message can report
	 * it alongside the chosen time.
	 */
	private Date defaultDate;
	/**
	 * The time that will be used: set by initDateTime, replaced by the override picker and set to
	 * null by close, which is how callers detect a cancel.
	 */
	private DateTime dateTime = null;
	/**
	 * Stays empty until OK is pressed, then holds whatever the notes area contained.
	 */
	private String notes = "";

	/**
	 * 0 means clocking in and 1 clocking out; any other value sets no title and leaves the action
	 * text empty, while initDateTime applies the clock-out rounding to it.
	 */
	private int clockingInOut = 0;

	private static final String CLOCK_IN = "Clocking In\n";
	private static final String CLOCK_OUT = "Clocking Out\n";

	private HBButton btnAdjustTime = new HBButton("Adjust Time");
	private final HBLabel lblNotesToManager = new HBLabel("Notes to manager:");

	private HBButton okButton = new HBButton("OK");

	/**
	 * Replaced by the constructor argument; each user becomes a table row and is listed in every
	 * message sent.
	 */
	private LinkedList<HBUser> allUsersBeingClockedInOut = new LinkedList<HBUser>();

	private HBTable table;

	public DialogClockInOut(HBUser user, LinkedList<HBUser> allUsersBeingClockedInOut, int clockingInOut)
	{
		super(user);

		this.allUsersBeingClockedInOut = allUsersBeingClockedInOut;
		this.clockingInOut = clockingInOut;

		buildGUI();

		setupGUI();
	}

	private void setupGUI()
	{
		if (this.clockingInOut == 0)
		{
			setTitle(CLOCK_IN);
			lblTitle.setText(CLOCK_IN);
		}
		else if (this.clockingInOut == 1)
		{
			setTitle(CLOCK_OUT);
			lblTitle.setText(CLOCK_OUT);
		}

		for (HBUser u : allUsersBeingClockedInOut)
		{
			table.addRow(u);
		}
	}

	private void buildGUI()
	{
		setBounds(1, 1, 300, 598);

		// With a null layout each component is shown only at the fixed pixel bounds it is given
		// inside the 300 by 598 window.
		contentPanel.setLayout(null);

		setContentPane(contentPanel);
		okButton.setBounds(21, 473, 120, 73);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				checkForComplete();
			}
		});
		okButton.setActionCommand("OK");
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setBounds(151, 473, 120, 73);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setFontSize(24);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(23, 22, 248, 35);

		contentPanel.add(lblTitle);
		btnAdjustTime.setAsSecondary();
		btnAdjustTime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				managerOverride();
			}
		});
		btnAdjustTime.setFontSize(14);
		btnAdjustTime.setBounds(23, 430, 248, 35);
		contentPanel.add(btnAdjustTime);
		lblNotesToManager.setVerticalAlignment(SwingConstants.TOP);
		lblNotesToManager.setBounds(23, 258, 162, 25);
		contentPanel.add(lblNotesToManager);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 277, 250, 142);
		contentPanel.add(scrollPane);
		txtNotes.setWrapStyleWord(true);
		scrollPane.setViewportView(txtNotes);
		txtNotes.setLineWrap(true);
		lblTime.setFontSize(28);
		lblTime.setHorizontalAlignment(SwingConstants.CENTER);
		lblTime.setBounds(23, 177, 250, 68);
		contentPanel.add(lblTime);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(21, 59, 250, 116);
		contentPanel.add(scrollPane_1);

		// Rows are HBUser objects described by the basic metadata set, and this dialog is
		// registered as the table callback.
		HBTableMetaData metaData = HBUser.getMetaData(user, this, HBUser.MDI_BASIC);
		table = new HBTable(metaData);
		scrollPane_1.setViewportView(table);

		initDateTime();
	}

	/**
	 * Rounds the current time to a quarter hour with different cutoffs per direction, drops
	 * seconds and milliseconds, stores the result as both dateTime and defaultDate, shows it and
	 * makes OK the default button.
	 */
	private void initDateTime()
	{
		DateTime start = new DateTime();
		int m = start.getMinuteOfHour();
		int minutesToUse = 0;

		// The tests run from widest to narrowest and each match overwrites minutesToUse, so the
		// last true test wins and reordering them changes the result. Clocking in at 9:12 passes
		// the 50, 35 and 20 tests but not the 5 test, giving 9:15; at 9:52 the hour advances
		// first, giving 10:00.
		if (this.clockingInOut == 0)
		{
			// clocking in, round up
			if (m > 50)
			{
				minutesToUse = 0;
				// plusHours advances the whole date, so 23:52 moves to midnight of the next day
				// before the fields are read.
				start = start.plusHours(1);
			}
			if (m <= 50)
			{
				minutesToUse = 45;
			}
			if (m <= 35)
			{
				minutesToUse = 30;
			}
			if (m <= 20)
			{
				minutesToUse = 15;
			}
			if (m <= 5)
			{
				minutesToUse = 0;
			}
		}
		else
		{
			// clocking out, round up with later cutoffs
			if (m > 55)
			{
				minutesToUse = 0;
				start = start.plusHours(1);
			}
			// Clock-out cutoffs sit later, so 9:37 becomes 9:30 here while clocking in it becomes
			// 9:45; any minute above 55 moves to the next hour.
			if (m <= 55)
			{
				minutesToUse = 45;
			}
			if (m <= 37)
			{
				minutesToUse = 30;
			}
			if (m <= 23)
			{
				minutesToUse = 15;
			}
			if (m <= 5)
			{
				minutesToUse = 0;
			}
		}

		// Rebuilding from fields leaves seconds and milliseconds at zero in the stored default.
		dateTime = new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(), start.getHourOfDay(), minutesToUse);
		this.defaultDate = new Date(dateTime.getMillis());
		updateDateTime();
		Utils.setDefaultButton(okButton);
	}

	@Override
	protected void close()
	{
		// Clearing dateTime is the cancel signal: callers get null from getDateTime and clock
		// nobody.
		dateTime = null;
		this.setVisible(false);
	}

	protected void managerOverride()
	{
		String inOut = "";

		if (clockingInOut == 0)
		{
			inOut = "CLOCKING IN";
		}
		else if (clockingInOut == 1)
		{
			inOut = "CLOCKING OUT";
		}

		// A null result means no authorised user was supplied, so the time cannot be changed.
		HBUser uOverride = SystemAccess.getUser(79, false, true, false, false);
		if (null != uOverride)
		{

			// Disabled after a successful override so the time can be adjusted only once per
			// dialog, and the title marks the override.
			btnAdjustTime.setEnabled(false);
			this.setTitle(this.getTitle() + " [OVERRIDE]");

			// set the date
			DialogSelectDateTime d = new DialogSelectDateTime(uOverride, dateTime, false, false, false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// get the dateTime
			this.dateTime = d.getDateTime();
			updateDateTime();

			// Reports the admin, the employees, the action and the original rounded default; the
			// newly picked time is not part of this message.
			String message = "ADMIN OVERRIDE\n" + "ADMIN: " + uOverride.toString() + "\n" + this.getUsersAsString() + "\nAction: " + inOut + "\nDefault Time: "
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(this.defaultDate.getTime());
			SmokeUtils.sendMessageToUsersAsText("clocking_in_out_override", "", message);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Only Admin Can Override!");
		}
	}

	/**
	 * Two users give "Employees:" followed by each name on its own line; exactly one user drops
	 * the s, and an empty list still prints "Employees:".
	 */
	private String getUsersAsString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("Employee");
		if (allUsersBeingClockedInOut.size() != 1)
		{
			sb.append("s");
		}
		sb.append(":\n");

		for (HBUser u : allUsersBeingClockedInOut)
		{
			sb.append(u.toString() + "\n");
		}

		return sb.toString();
	}

	protected void checkForComplete()
	{
		updateDateTime();

		notes = txtNotes.getText();

		String inOut = "";

		if (clockingInOut == 0)
		{
			inOut = "CLOCKING IN";
		}
		else if (clockingInOut == 1)
		{
			inOut = "CLOCKING OUT";
		}

		// check if time was changed
		String diff = "";
		// The default time is appended only when the chosen time differs, for example after an
		// override moved 9:15 to 9:00.
		if (this.dateTime.getMillis() != this.defaultDate.getTime())
		{
			diff = "\nDefault Time: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(this.defaultDate.getTime());
		}
		String n = "";
		// The notes line is omitted when the text area is empty.
		if (notes != null && notes.length() > 0)
		{
			n = "\nNotes: " + notes;
		}

		SmokeUtils.sendMessageToUsersAsText("clocking_in_out", "", "Action: " + inOut + "\n" + getUsersAsString() + "\nTime: "
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(this.dateTime.getMillis()) + diff + n);

		// Runs after the message is sent and before the dialog hides; dateTime stays set, so the
		// caller treats the dialog as confirmed.
		SmokeUtils.updateCallForwardingClockInOut();

		this.setVisible(false);
	}

	private void updateDateTime()
	{
		// Shows the date and the time on two centred lines by using HTML in the label.
		lblTime.setText("<html><center>" + Constants.TIME_FORMAT_FULL_DATE.format(dateTime.getMillis()) + "<br>"
				+ Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(dateTime.getMillis()) + "</html>");
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}

	public String getNotes()
	{
		return notes;
	}

	/**
	 * These are the CallbackHBTable handlers; the user list is display only, so selection, clicks
	 * and drag-and-drop do nothing.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
