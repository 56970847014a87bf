/*
 * Shows a fixed-layout reminder asking staff to have customers tap their cards, and counts how
 * many times it has been acknowledged in a property whose name the caller supplies. The
 * constructor builds every component first, then setupGUI reads the stored count and shows the
 * next number in the status line. While that number is at most REQUIRED_DISPLAY_COUNT, it hides
 * the opt-out button and widens Understood. Either button adds one to the stored count and closes
 * the dialog, and the opt-out button also writes false to the caller's on/off property.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class DialogEmvReminderToTap extends SMoKEDialogWithEscape{
	private static final long serialVersionUID = 3210174539995211141L;
	/**
	 * Threshold for offering the opt-out: a stored count of 9 displays reminder #10, and 10 <= 10
	 * keeps the opt-out hidden; a stored count of 10 displays #11 and leaves it visible, so it
	 * first appears on the eleventh showing.
	 */
	public static final int REQUIRED_DISPLAY_COUNT = 10;
	private String propShowEmvReminder = null;
	private String propShowEmvReminderCount = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Placeholder token in REMINDER_TEXT that setupGUI swaps for the current reminder number.
	 */
	private static final String REMINDER_X = "REMINDER_COUNT";
	/**
	 * The template keeps the placeholder, so setupGUI can always rebuild the text from it;
	 * replaceAll treats the token as a regex, which works only because it contains no special
	 * characters.
	 */
	private String REMINDER_TEXT = "Reminder #" + REMINDER_X + " - After Reminder #" + REQUIRED_DISPLAY_COUNT + " you will be able to turn off showing this message.";
	private HBLabel lblStatus = new HBLabel(true, REMINDER_TEXT);
	private HBButton btnUnderstood = new HBButton("Understood");
	private HBButton btnDontShowMessage = new HBButton("Don't Show This Message Again");
	
	
	public DialogEmvReminderToTap(HBUser user, String propShowEmvReminder, String propShowEmvReminderCount) {
		super(user);
		this.propShowEmvReminder = propShowEmvReminder;
		this.propShowEmvReminderCount = propShowEmvReminderCount;		
		
		// buildGUI must run before setupGUI, because setupGUI overrides the bounds and visibility
		// that buildGUI assigns to the buttons.
		this.buildGUI();
		
		this.setupGUI();
	}
	
	private void setupGUI(){
		// A missing count property reads as 0, so the first showing is numbered 1.
		int showEmvReminderCount = SMoKEProperties.getIntegerValueZeroIfMissing(this.propShowEmvReminderCount);		
		
		LOGGER.info("EMV REMINDER - " + super.user + " -> " + showEmvReminderCount);
		
		// The increment stays local and is used only for display; the stored count changes only
		// when a button runs increment().
		showEmvReminderCount++;
		
		this.lblStatus.setText(true, REMINDER_TEXT.replaceAll(REMINDER_X, String.valueOf(showEmvReminderCount)));
						
		if (showEmvReminderCount <= REQUIRED_DISPLAY_COUNT){			
			// Starts at the opt-out button's x and spans both half-width slots (27 to 1029), so
			// Understood fills the space left by the hidden button.
			this.btnUnderstood.setBounds(27, 685, 1002, 99);
			this.btnDontShowMessage.setVisible(false);
		}
	}

	private void buildGUI() {
		setTitle("USAePay - EMV Reminder");
		setBounds(1, 1, 1059, 858);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		// Left half of the button row; Understood takes the right half at x = 533 unless setupGUI
		// widens it.
		btnDontShowMessage.setBounds(27, 685, 496, 99);
		contentPanel.add(btnDontShowMessage);
		btnDontShowMessage.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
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
			public void actionPerformed(ActionEvent e) {
				understood();				
			}
		});
		btnUnderstood.setBounds(533, 685, 496, 99);
		contentPanel.add(btnUnderstood);
		
		ImageIcon image = ShareDriveFactory.getImageIcon("./data/images/misc/tapCreditCard.png");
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
		// Writes false to the on/off property named by the caller, then still counts this showing
		// before closing.
		SMoKEProperties.setValue(this.propShowEmvReminder, false);
		
		this.increment();
		
		super.close();
	}
	
	/**
	 * Rereads the stored count instead of reusing the value from setupGUI, then adds one and saves
	 * it; a missing value becomes 1.
	 */
	private void increment(){		
		int showEmvReminderCount = SMoKEProperties.getIntegerValueZeroIfMissing(this.propShowEmvReminderCount);
		
		showEmvReminderCount++;
		
		SMoKEProperties.setValue(this.propShowEmvReminderCount, showEmvReminderCount);
	}
	
	/**
	 * Counts this showing and closes, leaving the on/off property unchanged.
	 */
	protected void understood() {	
		this.increment();		
		super.close();
	}
}
