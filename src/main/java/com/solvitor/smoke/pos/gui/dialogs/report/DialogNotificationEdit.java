/*
 * Edits a notification record, or creates one when the constructor receives null. The constructor
 * lays out name, message, interval and snooze fields, seven mutually exclusive trigger types and
 * seven day checkboxes, then fills them from the given notification through setTimedNotification.
 * OK runs buildNotification, which validates the fields and returns a new Notification; the dialog
 * then stores it, writes it with updateOrInsert and hides itself, while Cancel calls close.
 * Callers read the outcome through getTimedNotification. Interval and snooze can be edited only
 * while the timed type is selected.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogNotificationEdit extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = 6420171609808170897L;
	private HBButton btnOk = new HBButton("OK");
	/**
	 * Callback ids are the hash codes of fixed strings; valueUpdated compares against them to tell
	 * which field reported a change, so the two only need to differ from each other.
	 */
	private static final int TXT_SNOOZE = "TXT_SNOOZE".hashCode();
	private static final int TXT_INTERVAL = "TXT_INTERVAL".hashCode();
	private JTextArea txtMessage = new JTextArea("");
	private HBTextField txtSnooze = new HBTextField("Snooze Increment", 1, null, true, false, true);
	private HBTextField txtInterval = new HBTextField("Notification Interval", 1, null, true, false, true);
	private HBCheckBox chckbxActiveNotification = new HBCheckBox("Active Notification");
	/**
	 * Null while creating a new record; when editing, its id is copied into the rebuilt
	 * notification on save, and after a save it holds the saved copy.
	 */
	private Notification notification = null;
	private HBRadioButton rdbtnTimedNotification = new HBRadioButton("Timed notification");
	private HBRadioButton rdbtnAtOpenAfterCounting = new HBRadioButton("At Open of Business After Counting Cash Drawer");
	private HBRadioButton rdbtnAtCloseAfterCounting = new HBRadioButton("At Close of Business After Counting Cash Drawer");
	private HBRadioButton rdbtnAtOpenAndAtCloseAfterCounting = new HBRadioButton("At Open & Close of Business After Counting Cash Drawer");
	private HBRadioButton rdbtnAtOpenBeforeCounting = new HBRadioButton("At Open of Business Before Counting Cash Drawer");
	private HBRadioButton rdbtnAtCloseBeforeCounting = new HBRadioButton("At Close of Business Before Counting Cash Drawer");
	private HBRadioButton rdbtnAtOpenAndAtCloseBeforeCounting = new HBRadioButton("At Open & Close of Business Before Counting Cash Drawer");

	private HBCheckBox chckbxSunday = new HBCheckBox("Sunday");
	private HBCheckBox chckbxMonday = new HBCheckBox("Monday");
	private HBCheckBox chckbxTuesday = new HBCheckBox("Tuesday");
	private HBCheckBox chckbxWednesday = new HBCheckBox("Wednesday");
	private HBCheckBox chckbxThursday = new HBCheckBox("Thursday");
	private HBCheckBox chckbxFriday = new HBCheckBox("Friday");
	private HBCheckBox chckbxSaturday = new HBCheckBox("Saturday");
	/**
	 * Maps each day checkbox to its day id, Monday = 1 through Sunday = 7; buildNotification
	 * iterates it in insertion order, so selected days are collected in ascending id order.
	 */
	private LinkedHashMap<HBCheckBox, Integer> checkboxesObjectAsKey = new LinkedHashMap<HBCheckBox, Integer>();
	/**
	 * Inverse of checkboxesObjectAsKey, used by setTimedNotification to tick the checkbox for each
	 * stored day id.
	 */
	private LinkedHashMap<Integer, HBCheckBox> checkboxesIdAsKey = new LinkedHashMap<Integer, HBCheckBox>();
	private HBTextField txtName = new HBTextField("Notification Name", true, 5, 100, false, true);
	
	public DialogNotificationEdit(HBUser user, Notification timedNotification) {
		super(user);
		setBounds(100, 100, 875, 769);
		setTitle("Notifications");

		// With a null layout, every component below is placed by its absolute setBounds values.
		HBPanel contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBLabel lblName = new HBLabel("Message");
		lblName.setBounds(22, 96, 84, 20);
		contentPanel.add(lblName);
		
		HBLabel lblSnooze = new HBLabel("Snooze for");
		lblSnooze.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSnooze.setBounds(57, 406, 114, 30);
		contentPanel.add(lblSnooze);
		lblSnooze.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		txtSnooze.setBounds(177, 406, 64, 30);
		contentPanel.add(txtSnooze);
		// Registers this dialog as the callback, so edits to the snooze field reach valueUpdated
		// tagged with TXT_SNOOZE.
		txtSnooze.setCallback(TXT_SNOOZE, this);
		txtSnooze.setHorizontalAlignment(SwingConstants.CENTER);
		txtSnooze.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtSnooze.setColumns(10);
		
		
		HBLabel lblInterval = new HBLabel("Remind every");
		lblInterval.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblInterval.setBounds(57, 365, 114, 30);
		contentPanel.add(lblInterval);
		lblInterval.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		txtInterval.setBounds(178, 365, 64, 30);
		contentPanel.add(txtInterval);
		txtInterval.setCallback(TXT_INTERVAL, this);
		txtInterval.setHorizontalAlignment(SwingConstants.CENTER);
		txtInterval.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtInterval.setColumns(10);
		
		
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveNotification();
			}
		});
		btnOk.setBounds(661, 641, 182, 75);
		contentPanel.add(btnOk);
		// Makes Enter trigger the same save path as clicking OK.
		rootPane.setDefaultButton(btnOk);
		
		HBButton btnCloseButton = new HBButton("Cancel");
		btnCloseButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCloseButton.setBounds(469, 641, 182, 75);
		contentPanel.add(btnCloseButton);
		chckbxActiveNotification.setBounds(22, 14, 158, 20);
		contentPanel.add(chckbxActiveNotification);
		
		
		HBLabel lblMinutes = new HBLabel("minutes.");
		lblMinutes.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinutes.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblMinutes.setBounds(249, 406, 76, 30);
		contentPanel.add(lblMinutes);
		
		
		HBLabel lblMinutes2 = new HBLabel("minutes.");
		lblMinutes2.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinutes2.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblMinutes2.setBounds(249, 365, 76, 30);
		contentPanel.add(lblMinutes2);
		
		
		HBButton btnTestMessage = new HBButton("Test Message");
		btnTestMessage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testMessage();
			}
		});
		btnTestMessage.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnTestMessage.setBounds(22, 641, 182, 75);
		contentPanel.add(btnTestMessage);
		
		// Every type radio button calls typeChanged when the user picks it, keeping the interval
		// and snooze fields enabled only for the timed type.
		rdbtnTimedNotification.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(80, 96, 763, 233);
		contentPanel.add(scrollPane);
		txtMessage.setFont(new Font("Tahoma", Font.PLAIN, 20));
		scrollPane.setViewportView(txtMessage);
		rdbtnTimedNotification.setBounds(22, 340, 158, 23);
		contentPanel.add(rdbtnTimedNotification);
		
		rdbtnAtOpenAfterCounting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		rdbtnAtOpenAfterCounting.setBounds(440, 449, 354, 23);
		contentPanel.add(rdbtnAtOpenAfterCounting);
		
		rdbtnAtCloseAfterCounting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		rdbtnAtCloseAfterCounting.setBounds(440, 475, 380, 23);
		contentPanel.add(rdbtnAtCloseAfterCounting);
		
		
		rdbtnAtOpenAndAtCloseAfterCounting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		rdbtnAtOpenAndAtCloseAfterCounting.setBounds(440, 501, 403, 23);
		contentPanel.add(rdbtnAtOpenAndAtCloseAfterCounting);
		
		rdbtnAtOpenBeforeCounting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		rdbtnAtOpenBeforeCounting.setBounds(22, 449, 360, 23);
		contentPanel.add(rdbtnAtOpenBeforeCounting);
		
		rdbtnAtCloseBeforeCounting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		rdbtnAtCloseBeforeCounting.setBounds(22, 475, 390, 23);
		contentPanel.add(rdbtnAtCloseBeforeCounting);
		
		rdbtnAtOpenAndAtCloseBeforeCounting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		rdbtnAtOpenAndAtCloseBeforeCounting.setBounds(22, 501, 419, 23);
		contentPanel.add(rdbtnAtOpenAndAtCloseBeforeCounting);
		
		// Grouping makes the seven types mutually exclusive, which getSelectedType and
		// setTimedNotification depend on.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnTimedNotification);
		bg.add(rdbtnAtOpenAfterCounting);
		bg.add(rdbtnAtCloseAfterCounting);
		bg.add(rdbtnAtOpenAndAtCloseAfterCounting);
		bg.add(rdbtnAtOpenBeforeCounting);
		bg.add(rdbtnAtCloseBeforeCounting);
		bg.add(rdbtnAtOpenAndAtCloseBeforeCounting);
		
		HBPanel panel = new HBPanel("Days to Show Message", true);
		panel.setBounds(22, 527, 303, 105);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		
		chckbxSunday.setBounds(17, 22, 97, 23);
		panel.add(chckbxSunday);
		
		
		chckbxMonday.setBounds(114, 22, 97, 23);
		panel.add(chckbxMonday);
		
		
		chckbxTuesday.setBounds(213, 22, 84, 23);
		panel.add(chckbxTuesday);
		
		
		chckbxWednesday.setBounds(17, 48, 97, 23);
		panel.add(chckbxWednesday);
		
		
		chckbxThursday.setBounds(114, 48, 97, 23);
		panel.add(chckbxThursday);
		
		
		chckbxFriday.setBounds(213, 48, 84, 23);
		panel.add(chckbxFriday);
		
		
		chckbxSaturday.setBounds(17, 74, 97, 23);
		panel.add(chckbxSaturday);
		
		// day-of-week ids: Monday = 1 ... Sunday = 7
		checkboxesObjectAsKey.put(chckbxMonday, 1);
		checkboxesObjectAsKey.put(chckbxTuesday, 2);
		checkboxesObjectAsKey.put(chckbxWednesday, 3);
		checkboxesObjectAsKey.put(chckbxThursday, 4);
		checkboxesObjectAsKey.put(chckbxFriday, 5);
		checkboxesObjectAsKey.put(chckbxSaturday, 6);
		checkboxesObjectAsKey.put(chckbxSunday, 7);
		
		// Must hold the same id-to-day pairs as checkboxesObjectAsKey, or days would load onto
		// different checkboxes than they were saved from.
		checkboxesIdAsKey.put(1, chckbxMonday);
		checkboxesIdAsKey.put(2, chckbxTuesday);
		checkboxesIdAsKey.put(3, chckbxWednesday);
		checkboxesIdAsKey.put(4, chckbxThursday);
		checkboxesIdAsKey.put(5, chckbxFriday);
		checkboxesIdAsKey.put(6, chckbxSaturday);
		checkboxesIdAsKey.put(7, chckbxSunday);
		
		
		HBLabel lblName_1 = new HBLabel("Message");
		lblName_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName_1.setText("Name");
		lblName_1.setBounds(22, 41, 44, 20);
		contentPanel.add(lblName_1);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtName.setBounds(80, 43, 763, 42);
		contentPanel.add(txtName);
		txtName.setColumns(10);
		
		// The field is assigned only after every component and both day maps exist, because
		// setTimedNotification reads it and fills those components.
		this.notification = timedNotification;
		setTimedNotification();
		
	}
	
	/**
	 * Other types store no interval or snooze, so their fields are disabled to match what
	 * buildNotification actually reads.
	 */
	protected void typeChanged() {
		txtInterval.setEnabled(rdbtnTimedNotification.isSelected());
		txtSnooze.setEnabled(rdbtnTimedNotification.isSelected());
	}

	/**
	 * Previews the current message with the button labels Notification supplies for the selected
	 * type, using the second label as the initial choice, so the array needs at least two entries.
	 * showOptionDialog returns -1 when the window is closed without a choice, so the loop reopens
	 * it until a button is pressed.
	 */
	protected void testMessage() {
		String[] buttons = Notification.getButtons(getSelectedType()); 
		int rc = -1;
		while(rc == -1) {
			rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), txtMessage.getText(), "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[1]);
		}
	}

	/**
	 * A null result means validation failed and a message was already shown, so the dialog stays
	 * open for correction. On success the dialog is hidden rather than disposed, so the caller can
	 * still read the saved notification.
	 */
	protected void saveNotification() {
		Notification built = buildNotification();
		if(built != null) {
			notification = built;
			
			notification.updateOrInsert(SmokeUtils.getDB());
			setVisible(false);
		}
	}
	
	/**
	 * Validates the fields in order and stops at the first ExceptionSaveProblem raised in the
	 * block, showing its message and returning null; otherwise returns a fresh Notification
	 * without writing it.
	 */
	private Notification buildNotification(){
		Notification tn = null;
		try {
			String name = txtName.validateString();
			String message = txtMessage.getText().trim();
			// The check runs on the trimmed text, so a message of "  Hi  " counts as 2 characters
			// and is rejected.
			if (message.length() < 5 || message.length() > 400) {
				throw new ExceptionSaveProblem("Notification Message must be between 5 and 400 characters.");
			}
			Integer snoozeIncrement = null;
			Integer interval = null;
			// Only the timed type demands snooze and interval values; for every other type both
			// stay null even when their fields contain text.
			txtSnooze.setRequireValue(rdbtnTimedNotification.isSelected());
			txtInterval.setRequireValue(rdbtnTimedNotification.isSelected());
			if(rdbtnTimedNotification.isSelected()) {
				snoozeIncrement = txtSnooze.validateInteger();
				interval = txtInterval.validateInteger();
			}
		
			boolean isActive = chckbxActiveNotification.isSelected();
			Integer id = null;
			// Carrying the existing id keeps an edit tied to the same record; a new notification
			// passes null.
			if(notification != null){
				id = notification.getId();
			}
			
			Integer type = getSelectedType();
			
			//this is a delimited set of dows that the message displays
			ArrayList<Integer> dows = new ArrayList<Integer>();
			// For example, with Sunday and Wednesday ticked, this yields [3, 7], which is joined
			// with commas; with no day ticked the list is empty.
			for (Map.Entry<HBCheckBox, Integer> e : checkboxesObjectAsKey.entrySet()) {
				if(e.getKey().isSelected()) {
					Integer dow = e.getValue();
					dows.add(dow);
				}
			}
			String dowString = Utils.convertCollectionToString(dows, ",");
			
			tn = new Notification(id, name, type, interval, dowString, message, snoozeIncrement, isActive);
			
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		return tn;
	}
	
	/**
	 * Falls back to TYPE_INTERVAL when no radio button is selected, for example after loading a
	 * notification whose type matches none of the seven.
	 */
	private Integer getSelectedType() {
		Integer type = Notification.TYPE_INTERVAL;
		if (rdbtnTimedNotification.isSelected()) {
			type = Notification.TYPE_INTERVAL;
		} else if (rdbtnAtOpenAfterCounting.isSelected()) {
			type = Notification.TYPE_AFTER_OPEN;
		} else if (rdbtnAtCloseAfterCounting.isSelected()) {
			type = Notification.TYPE_AFTER_CLOSE;
		} else if (rdbtnAtOpenAndAtCloseAfterCounting.isSelected()) {
			type = Notification.TYPE_AFTER_OPEN_AND_CLOSE;
		} else if (rdbtnAtOpenBeforeCounting.isSelected()) {
			type = Notification.TYPE_BEFORE_OPEN;
		} else if (rdbtnAtCloseBeforeCounting.isSelected()) {
			type = Notification.TYPE_BEFORE_CLOSE;
		} else if (rdbtnAtOpenAndAtCloseBeforeCounting.isSelected()) {
			type = Notification.TYPE_BEFORE_OPEN_AND_CLOSE;
		}
		return type;
	}


	/**
	 * For a new record, fills in the defaults: 5-minute snooze, 60-minute interval, active and
	 * timed, with no name, message or days. For an existing record, copies its values into the
	 * fields.
	 */
	protected void setTimedNotification() {
		if(notification == null) {
			txtSnooze.setText("5");
			txtInterval.setText("60");
			chckbxActiveNotification.setSelected(true);
			rdbtnTimedNotification.setSelected(true);
		} else {
			
			txtName.setText(notification.getName());
			txtMessage.setText(notification.getMessage());
			// A null snooze or interval leaves that field's current text unchanged.
			if(notification.getSnoozeIncrement() != null) {
				txtSnooze.setText(String.valueOf(notification.getSnoozeIncrement()));
			}
			if(notification.getIntervalInMinutes() != null) {
				txtInterval.setText(String.valueOf(notification.getIntervalInMinutes()));
			}
			chckbxActiveNotification.setSelected(notification.isActive());
			if(notification.getType().equals(Notification.TYPE_INTERVAL)) {
				rdbtnTimedNotification.setSelected(true);
			} else if(notification.getType().equals(Notification.TYPE_AFTER_OPEN)) {
				rdbtnAtOpenAfterCounting.setSelected(true);
			} else if(notification.getType().equals(Notification.TYPE_AFTER_CLOSE)) {
				rdbtnAtCloseAfterCounting.setSelected(true);
			} else if(notification.getType().equals(Notification.TYPE_AFTER_OPEN_AND_CLOSE)) {
				rdbtnAtOpenAndAtCloseAfterCounting.setSelected(true);
			} else if(notification.getType().equals(Notification.TYPE_BEFORE_OPEN)) {
				rdbtnAtOpenBeforeCounting.setSelected(true);
			} else if(notification.getType().equals(Notification.TYPE_BEFORE_CLOSE)) {
				rdbtnAtCloseBeforeCounting.setSelected(true);
			} else if(notification.getType().equals(Notification.TYPE_BEFORE_OPEN_AND_CLOSE)) {
				rdbtnAtOpenAndAtCloseBeforeCounting.setSelected(true);
			}
			// Each stored day id must be between 1 and 7 to find a checkbox in checkboxesIdAsKey.
			for(Integer dow: notification.getDow()) {
				HBCheckBox cb = checkboxesIdAsKey.get(dow);
				cb.setSelected(true);
			}
			
		}
		// Calling setSelected in code does not fire the radio buttons' action listeners, so the
		// enabled state is synced explicitly after loading.
		typeChanged();
	}

	/**
	 * Returns the saved notification after OK, or otherwise whatever the constructor received,
	 * which may be null.
	 */
	public Notification getTimedNotification() {
		return notification;
	}

	/**
	 * When the interval or snooze field changes, this runs the full form validation for its side
	 * effect and discards the built notification. An invalid entry therefore brings up the error
	 * message right away, and that message can concern the name or message fields too. Changes
	 * from any other id are ignored.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		
		if(id == TXT_INTERVAL || id == TXT_SNOOZE){
			this.buildNotification();
		}
	}

}
