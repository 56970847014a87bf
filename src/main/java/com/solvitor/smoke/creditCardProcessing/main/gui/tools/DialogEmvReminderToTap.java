/*
 * Shows a full-screen reminder asking the cashier to have the customer tap the card. A per-user
 * display count is kept in the shared properties store under keys passed in by the caller.
 * setupGUI reads the stored count and shows that count plus one as the current reminder number,
 * and until that number passes REQUIRED_DISPLAY_COUNT only the Understood button is offered.
 * Closing through either button adds one to the stored count, and the opt-out button also stores
 * false under the show-reminder key.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class DialogEmvReminderToTap extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 3210174539995211141L;

	//Required Display Count
	public static final int REQUIRED_DISPLAY_COUNT = 10;
	
	//The property keys for this user
	private String propShowEmvReminder = null;
	/**
	 * Property key for the number of times this user has dismissed the reminder. A missing value
	 * reads as zero.
	 */
	private String propShowEmvReminderCount = null;
	
	/**
	 * Standalone launcher. It builds both property keys from a built-in user as
	 * lastname-firstname-id in lower case after each prefix, then opens the dialog.
	 */
	public static void main(String [] args) {
		//Fake User
		HBUser user = SystemAccess.getKosta();
		
		//Fake properties to show it with
		String userKey = user.getLastName() + "-" + user.getFirstName() + "-" + user.getId();
		userKey = userKey.toLowerCase();
		String propShowEmvReminder = "emv_reminder-" + userKey;
		String propShowEmvReminderCount = "emv_reminder_count-" + userKey;
		
		DialogEmvReminderToTap d = new DialogEmvReminderToTap(user, propShowEmvReminder, propShowEmvReminderCount);
		d.setVisible(true);
	}
	
	//Content Pane
	private HBPanel contentPanel = new HBPanel(new Object());
	
	private static final String REMINDER_X = "REMINDER_COUNT";
	/**
	 * Template whose placeholder token is replaced by the reminder number in setupGUI.
	 */
	private String REMINDER_TEXT = "Reminder #" + REMINDER_X + " - After Reminder #" + (REQUIRED_DISPLAY_COUNT) + " you will be able to turn off showing this message.";
	private HBLabel lblStatus = new HBLabel(true, REMINDER_TEXT);

	//Buttons
	private HBButton btnUnderstood = new HBButton("Understood");
	private HBButton btnDontShowMessage = new HBButton("Don't Show This Message Again");
	
	
	public DialogEmvReminderToTap(HBUser user, String propShowEmvReminder, String propShowEmvReminderCount) {
		super(user);
		
		//Store the settings
		this.propShowEmvReminder = propShowEmvReminder;
		this.propShowEmvReminderCount = propShowEmvReminderCount;
		
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		//Get what it is
		int showEmvReminderCount = SMoKEProperties.getIntegerValueZeroIfMissing(propShowEmvReminderCount);
		LOGGER.info("EMV REMINDER - " + this.user + " -> " + showEmvReminderCount);
		
		showEmvReminderCount++;
		// replaceAll treats the token as a regular expression, which still matches literally
		// because the token holds only letters and an underscore. Example: a stored count of 4
		// displays "Reminder #5".
		lblStatus.setText(true, REMINDER_TEXT.replaceAll(REMINDER_X, String.valueOf(showEmvReminderCount)));
		
		// Example: a stored count of 9 shows reminder 10, which is not above 10, so the opt-out
		// stays hidden. A stored count of 10 shows reminder 11, and both buttons appear.
		if(showEmvReminderCount <= REQUIRED_DISPLAY_COUNT) {
			//Hide the other button
			btnUnderstood.setBounds(27, 685, 1002, 99);
			btnDontShowMessage.setVisible(false);
		}
	}

	private void buildGUI() {
		setTitle("USAePay - EMV Reminder");
		setBounds(1, 1, 1059, 858);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		btnDontShowMessage.setBounds(27, 685, 496, 99);
		contentPanel.add(btnDontShowMessage);
		btnDontShowMessage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dontShowMessageAgain();
			}
		});
		
		HBLabel label_1 = new HBLabel(true, "In an effort to extend the life of your EMV Terminal and reduce errors from the processor, please have the customer TAP their card. If the card has the icon below on it, then it is capable of tapping.");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setFontSize(40);
		label_1.setBounds(27, 25, 1002, 205);
		contentPanel.add(label_1);
		
		HBLabel label_2 = new HBLabel(true, "If they do not have that icon, then feel free to insert the card into the EMV Reader. But before proceeding to the next screen, have them insert their card first. Make sure the card is pushed in all the way and then proceed.");
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setFontSize(40);
		label_2.setBounds(27, 477, 1002, 205);
		contentPanel.add(label_2);
		
		btnUnderstood.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				understood();
			}
		});
		btnUnderstood.setBounds(533, 685, 496, 99);
		contentPanel.add(btnUnderstood);
		
		// Image
		File f = new File("./data/images/misc/tapCreditCard" + ".png");
		ImageIcon image = new ImageIcon(f.getAbsolutePath());
		HBLabel labelImage = new HBLabel(image);
		labelImage.setBounds(352, 241, 225, 225);
		contentPanel.add(labelImage);
		
		lblStatus.setVerticalAlignment(SwingConstants.TOP);
		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatus.setFontSize(20);
		lblStatus.setBounds(27, 795, 1002, 29);
		contentPanel.add(lblStatus);
	}

	protected void dontShowMessageAgain() {
		SMoKEProperties.setValue(propShowEmvReminder, Boolean.valueOf(false));
		increment();
		super.close();
	}
	
	/**
	 * Reads the stored count again instead of reusing the value from setupGUI, then writes it back
	 * plus one.
	 */
	private void increment() {
		int showEmvReminderCount = SMoKEProperties.getIntegerValueZeroIfMissing(propShowEmvReminderCount);
		showEmvReminderCount++;
		SMoKEProperties.setValue(propShowEmvReminderCount, Integer.valueOf(showEmvReminderCount));
	}

	protected void understood() {
		increment();
		super.close();
	}

}
