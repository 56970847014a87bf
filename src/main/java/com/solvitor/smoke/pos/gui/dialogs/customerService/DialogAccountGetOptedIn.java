/*
 * Shows a customer's loyalty text-message consent status in a large dialog and lets them request a
 * welcome text. The constructor stores the account, lays out fixed-position controls, then calls
 * refresh(). refresh() reads the consent record for the account's phone number from the local
 * database and sets the status text, its color and whether the welcome button shows. The Refresh
 * button reruns that lookup, and the welcome button calls sendWelcomeText(), which checks the
 * consent cached on the account before sending. Closing clears the account reference.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DialogAccountGetOptedIn extends SMoKEDialogCustomerService {

	private static final long				serialVersionUID = -2975866425179377052L;
	/**
	 * Fetched once per dialog and shared by refresh() and sendWelcomeText().
	 */
	private DatabaseAccessLocal				db = SmokeUtils.getDB();

	// GUI variables
	private final HBPanel					contentPanel = new HBPanel(new Object());
	
	private final static String STATUS_NOT_INVITED_YET 					= "<html><center>Welcome Text Message not yet sent.<br>Recommendation: Click 'Send Welcome Text' and then reply START to that text message.</html>";
	private final static String STATUS_INVITED 							= "<html><center>You were invited to join, but did not reply START yet.<br>Recommendation:Click 'Send Welcome Text' and then reply START to that text message.</html>";
	/**
	 * Left open on purpose: refresh() appends the phone number, a period and the closing html tag.
	 */
	private final static String STATUS_OPT_OUT 							= "<html><center>You are currently on the OPT OUT LIST.<br>Recommendation: Send START to ";
	private final static String STATUS_GRAYLIST 						= "<html><center>You are currently on the GRAY LIST. <br>Recommendation: Ask an employee to clear you from the GRAY LIST.</html>";
	private final static String STATUS_OPT_IN 							= "<html><center>You are fully enrolled in Loyalty Program!</html>";
	private final static String STATUS_PAPER_AGREEMENT 					= "<html><center>We have the old paper consent, but need to get your account up to date electronically.<br>Recommendation:Click 'Send Welcome Text' and then reply START to that text message.</html>";
	
	private final HBButton	 	 			btnWelcomeText			= new HBButton("Send Welcome Text");
	
	private HBAccount						account = null;
	
	private final HBButton					btnClose 	= new HBButton("Close");
	/**
	 * Shows the not-invited text until the first refresh() replaces it.
	 */
	private final HBLabel						lblSMSStatus		= new HBLabel(STATUS_NOT_INVITED_YET);

	/**
	 * Create the dialog.
	 */
	public DialogAccountGetOptedIn(HBAccount account) {
		// The dialog is built for the user returned by SystemAccess.getSolvitorBAEUser(), not for
		// the account being shown.
		super((HBUser) SystemAccess.getSolvitorBAEUser());
		this.account = account;
		buildGUI();
		// Must follow buildGUI(), because refresh() changes the text and visibility of controls
		// that buildGUI() has already placed.
		refresh();
	}
	
	
	private void refresh() {
		Utils.setWaitCursor(this);
		
		// The lookup is by phone number, not by account. A missing consent record leaves the
		// status null, which is handled like status 0.
		SMSConsent smsConsent = db.smsConsentGetStatusForPhoneNumber(account.getPhoneNumber());
		Integer accountSMSConsent = null;
		if(smsConsent != null) {
			accountSMSConsent = smsConsent.getStatus();
		}
		
		// Null and 0 both show the not-invited text in white with the welcome button available.
		if( accountSMSConsent == null ) {

			btnWelcomeText.setVisible(true);
			lblSMSStatus.setText(STATUS_NOT_INVITED_YET);
			lblSMSStatus.setFontColor(Color.white);
		}
		else if( accountSMSConsent == 0 ) {

			btnWelcomeText.setVisible(true);
			lblSMSStatus.setText(STATUS_NOT_INVITED_YET);
			lblSMSStatus.setFontColor(Color.white);
		}
		else if( accountSMSConsent == 1 ) {

			btnWelcomeText.setVisible(true);
			lblSMSStatus.setText(STATUS_INVITED);
			lblSMSStatus.setFontColor(Constants.YELLOW);
		}
		else if( accountSMSConsent == 4 ) {
			btnWelcomeText.setVisible(false);
			lblSMSStatus.setText(STATUS_OPT_IN);
			JOptionPane.showMessageDialog(this, "START message received. Welcome to the Loyalty Program!");
			setVisible(false);
		} else if( accountSMSConsent == 3 ) {
			btnWelcomeText.setVisible(false);
			lblSMSStatus.setText(STATUS_GRAYLIST);
			lblSMSStatus.setFontColor(Constants.YELLOW);
		} else if( accountSMSConsent == 2 ) {

			btnWelcomeText.setVisible(false);
			// The number to show is the store number on the customer's opt-out reply. If no reply
			// is found, the SMS module's number is used and the opt-out is flagged as probably
			// paper. For example, with no reply the text ends with the formatted module number,
			// then " This is probably a paper consent OPT OUT.</html>"; if both numbers are null,
			// it shows "UNKNOWN".
			Long subscribeNumber =  null;
			
			ToroSmsMessage sms = db.smsGetOptOutReply(account);
			if(null != sms) {
				subscribeNumber = sms.getStorePhoneNumber();
			}
			boolean paperOptOut = false;
			if(subscribeNumber == null) {
				subscribeNumber = SMSModule.getPhoneNumber();
				paperOptOut = true;
			}
			
			String phoneNumberForMessage = "UNKNOWN";
			if(subscribeNumber != null) {
				phoneNumberForMessage = Utils.formatPhoneNumber(subscribeNumber);
			}
			String text = STATUS_OPT_OUT + phoneNumberForMessage + ".";
			if(paperOptOut) {
				text += " This is probably a paper consent OPT OUT.";
			}
			lblSMSStatus.setText(text + "</html>");
			lblSMSStatus.setFontColor(Constants.RED);
		}
		// Any status other than null or 0 to 4 leaves the label and button as they were.
		Utils.setDefaultCursor(this);
	}
	
	private void buildGUI() {

		// OVERALL DIALOG SETUP
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		btnClose.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		// The null layout means every control is placed in absolute pixels across a 1868-wide
		// area.
		btnClose.setBounds(25, 967, 1868, 86);
		contentPanel.add(btnClose);

		lblSMSStatus.setVerticalAlignment(JLabel.TOP);
		lblSMSStatus.setFontSize(100);
		lblSMSStatus.setBounds(25, 36, 1868, 764);
		contentPanel.add(lblSMSStatus);
		
		// The welcome and refresh buttons share one row: 25+929 ends at 954, and the refresh
		// button starts at 964, leaving a 10-pixel gap.
		btnWelcomeText.setBounds(25, 811, 929, 141);
		
		btnWelcomeText.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				sendWelcomeText();
			}
		});
		contentPanel.add(btnWelcomeText);
		HBButton btnRefresh = new HBButton("Refresh Subscription Status");
		btnRefresh.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				refresh();
			}
		});
		btnRefresh.setBounds(964, 811, 929, 141);
		contentPanel.add(btnRefresh);
		
	}


	protected void sendWelcomeText() {
		
		// This check uses the consent cached on the account, not the database status that
		// refresh() shows, so the two can disagree until the account is reloaded. An account
		// with no consent value gets 0 and is treated as not yet invited.
		Integer consent = account.getConsentStatus();
		// Gray-list (3) and blocked (2) accounts get a message and nothing is sent.
		if (consent.equals(3)) {
			JOptionPane.showMessageDialog(this, "Your phone number is on the GRAY LIST. Ask an employee to fix this for you.");
		} else if (consent.equals(2)) {
			JOptionPane.showMessageDialog(this, "Your phone number is on the BLOCKED LIST. You can resubscribe by sending 'START' to " + 
					Utils.formatPhoneNumber(SMSModule.getPhoneNumber()));
		} else {

			boolean sent = false;
			RewardsProgram rp = account.getRewardsProgram();
			boolean requireSMS = false;
			if(rp != null) {
				requireSMS = rp.isRequireTextConsentForRewards();
			}

			if(account.cellProviderAndTypeNeeded()) {
				account.updatePhoneNumberProvider(db, user.getId());
			}

			// The button turns yellow after a send request and red for a non-mobile number, and
			// keeps that color until another press changes it.
			if(account.numberIsMobile()) {
				if( ! sent ) {
					SmokeUtils.sendWelcomeText(this, user, account);
					btnWelcomeText.setBackgroundYellow();
				}
			} 
			else {
				btnWelcomeText.setBackgroundRed();
				Utils.showMessageError("The Phone Number is not a cell phone.");
			}
		}
	}
	
	@Override
	protected void close() {
		// Drops the account reference before the superclass closes the dialog.
		account = null;
		super.close();
	}
}
