/*
 * Composes one text message and queues it through SMSModule, either for a single opted-in account
 * chosen with the account finder or for a group built from users passed to the constructor. Typing
 * and toggling the MMS box both hand the text, length label, send button and checkbox to
 * SMSModule.updateComponents; the send button starts disabled. sendSMS queues one message per
 * account and shows which queued and which failed. It hides the dialog when at least one message
 * was queued, which wasSuccessful then reports.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogNewSMS extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane				= new HBPanel(new Object());
	private JTextArea txtMessage 			= new JTextArea();
	private HBCheckBox cbSendAsMMS			= new HBCheckBox("Send as MMS");
	private HBButton btnSend 				= new HBButton("Send");
	private HBLabel lblSMSLength			= new HBLabel(SMSModule.getSegmentStringBlank());
	private HBLabel lblSendTo 				= new HBLabel("Send To: ");
	private HBButton btnFindCustomer 		= new HBButton("Find Customer");
	private HBLabel lblSendToGroup			= new HBLabel("List of<br>Recipients");
	/**
	 * Recipients for sendSMS; while null or empty, sendSMS only warns that a customer must be
	 * selected.
	 */
	private ArrayList<HBAccount> accounts 	= null;
	private boolean success					= false;	//Was the message successfully queued?
	
	//Management Only To Send To Associate
	private boolean sendingToManagement 	= false;
	
	public DialogNewSMS(HBUser user) {
		this(user, null, false);
	}

	/**
	 * When users are passed in, the finder button is hidden and only opted-in accounts are shown
	 * in the label and are added to the accounts list that sendSMS sends to.
	 */
	public DialogNewSMS(HBUser user, Collection<HBUser> usersForMessage, boolean sendingToManagement) {
		super(user);
		this.sendingToManagement = sendingToManagement;
		
		buildGUI();
		
		// A null user or a null or empty collection leaves the dialog in finder mode.
		if ((user != null) && (usersForMessage != null) && (usersForMessage.size() > 0)) {
			btnFindCustomer.setVisible(false);
			
			String s = "";
			StringBuffer notOptedIn = new StringBuffer();
			accounts = new ArrayList<>();
			for (HBUser userForMessage : usersForMessage) {
				HBAccount account = userForMessage.getAccount();
				
				if (account.isOptedIn()) {
					accounts.add(account);
					s += account.toString() + ", ";
				} else {
					notOptedIn.append(account.toString() + "<br>");
				}
			}
			// Strips the trailing comma and space: accounts A and B build "A, B, ", which becomes
			// "A, B". When nobody is opted in the label is emptied and accounts stays an empty
			// list.
			if (s.length() > 0) {
				s = Utils.stringRemoveCharactersFromEnd(s, 2);
			}
			lblSendToGroup.setText(s);
			
			// People who are not opted in are listed one per line in the warning and are never
			// messaged.
			if (notOptedIn.length() > 0) {
				Utils.showMessageWarning(this, "The following people are not OPTED IN:<br><br>" + notOptedIn.toString());
			}
		}
	}
	
	private void buildGUI() {
		setTitle("Send Text Message");
		setBounds(100, 100, 815, 259);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(605, 137, 168, 57);
		contentPane.add(btnCancel);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		lblSendTo.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblSendTo.setBounds(22, 11, 573, 42);
		contentPane.add(lblSendTo);
		
		btnFindCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				findCustomer();
			}
		});
		btnFindCustomer.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnFindCustomer.setBounds(605, 11, 168, 31);
		contentPane.add(btnFindCustomer);
		
		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(22, 64, 573, 130);
		contentPane.add(spNewMessage);
		txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 23));
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		txtMessage.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				updateSMSInformation();
			}
		});
		spNewMessage.setViewportView(txtMessage);
		
		btnSend.setBounds(605, 64, 168, 57);
		contentPane.add(btnSend);
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				sendSMS();
			}
		});
		btnSend.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSend.setEnabled(false);
		
		lblSMSLength.setBounds(605, 41, 168, 20);
		contentPane.add(lblSMSLength);
		lblSMSLength.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblSMSLength.setHorizontalAlignment(SwingConstants.CENTER);
		
		lblSendToGroup.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblSendToGroup.setBounds(122, 11, 473, 42);
		contentPane.add(lblSendToGroup);
		
		cbSendAsMMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateSMSInformation();
			}
		});

		cbSendAsMMS.setBounds(492, 41, 103, 21);
		contentPane.add(cbSendAsMMS);
	}
	
	/**
	 * A cancelled finder or a non-opted-in account leaves the current recipients unchanged and
	 * shows an error.
	 */
	protected void findCustomer() {
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		if (a != null) {
			if (a.isOptedIn()) {
				setAccount(a);
			} else {
				Utils.showMessageError(a + " is not OPTED IN to SMS.");
			}
		} else {
			Utils.showMessageError("No account selected.");
		}
	}
	
	/**
	 * Replaces any group recipients with this single account and clears the group label, so only
	 * the Send To label names the recipient.
	 */
	private void setAccount(HBAccount account) {
		lblSendToGroup.setText("");
		
		accounts = new ArrayList<>();
		accounts.add(account);
		
		if (account != null) {
			lblSendTo.setText("Send To: " + account.toString());
		} else {
			lblSendTo.setText("Send To: ");
		}
	}

	/**
	 * Queues the stripped text once per recipient after SMSModule.isTextValid accepts it; when it
	 * is rejected, nothing is queued.
	 */
	protected void sendSMS() {
		if ((accounts != null) && (accounts.size() > 0)) {
			try {
				String text = txtMessage.getText().strip();
				boolean valid = SMSModule.isTextValid(text, true);
				
				if (valid) {
					StringBuffer sb = new StringBuffer();
					StringBuffer sbError = new StringBuffer();
					for (HBAccount account : accounts) {
						boolean queued = SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), text, null, account.getCellProvider(), cbSendAsMMS.isSelected()));
						
						if (queued) {
							sb.append(account.toString() + "<br>");
							// Turns true as soon as any one account queues, so partial failures
							// still close the dialog after both result lists are shown.
							success = true;
						} else {
							sbError.append(account.toString() + "<br>");
						}
						
						//Management Only Send Message To Associate
						if (sendingToManagement) {
							// Each recipient also gets a note naming the sender and the sender's
							// phone number; its queue result is not checked and does not affect
							// success or the result lists.
							SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), "Message sent by " + user.toString() + ". Replying here to send to your store's SMS Inbox or message them directly at " + Utils.formatPhoneNumber(Long.valueOf(user.getPhoneNumber())) + ".", null, user.getAccount().getCellProvider(), false));
						}
					}
					
					if (success) {
						txtMessage.setText("");
						updateSMSInformation();
					}
					
					//Display the results to the user
					if (sbError.length() > 0) {
						String s = "Message Failed to Sent to the Following:<br><br>" + sbError.toString();
						Utils.showMessageError(s);
					}
					if (sb.length() > 0) {
						String s = "Message Successfully Sent to the Following:<br><br>" + sb.toString();
						Utils.showMessageInformation(s);
					}
						
					if (success) {
						setVisible(false);
					}
				}
			} catch (ToroExceptionSMSBasic e1) {
				// The exception ends the loop: accounts already queued stay queued, but no result
				// lists are shown and the dialog stays open.
				Utils.showMessageError(e1);
			}
		} else {
			Utils.showMessageWarning(this, "Must select a customer.");
		}
	}
	
	protected void updateSMSInformation() {
		// Called after every key release and MMS toggle.
		SMSModule.updateComponents(txtMessage, lblSMSLength, btnSend, cbSendAsMMS, null, 0);
	}
	
	/**
	 * Stays true once any message has been queued; it is never reset.
	 */
	public boolean wasSuccessful() {
		return success;
	}
}
