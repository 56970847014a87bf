/*
 * Shows the SMS messages on the server whose status is one of the checked failure statuses, and
 * lets the user opt the matching accounts in or out, or set the messages aside. The constructor
 * builds the layout, registers the status checkboxes and calls loadSMS. loadSMS downloads the
 * messages and keeps only those that match the customer filter and carry an error code. The
 * table's selection callback shows a details panel for one row or a bulk panel for several. The
 * single and bulk actions change consent, mark messages read or not visible, and remove their
 * rows. The loading flag, shared by loadSMS and the callback, keeps selection events raised by a
 * reload from updating the panels.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so that selection changes on the table come back to
 * doSomethingWhenTableIsSelected; the click and drag callbacks do nothing.
 */
public class DialogSMSFailedStatusMessages extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;
	/**
	 * Uses a null layout, so every child component is placed with an explicit setBounds call.
	 */
	private HBPanel contentPane;

	
	/**
	 * Local database access, used for consent updates and for looking up accounts by phone number.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Holds ToroSmsMessage rows; its columns come from the MDI_BASIC metadata, and this dialog is
	 * passed in as its callback.
	 */
	private HBTable table;
	
	/**
	 * Each checked box adds its key from statusCheckBoxes to the status set that loadSMS sends to
	 * the server, and toggling either box reloads at once.
	 */
	private HBCheckBox cbFailed = new HBCheckBox("FAILED");
	private HBCheckBox cbUndelivered = new HBCheckBox("UNDELIVERED");
	/**
	 * The three single-message buttons start disabled and are enabled by the selection callback
	 * once exactly one row is selected.
	 */
	private HBButton btnSingleOptIn = new HBButton("Opt In<br>Account");
	private HBButton btnSingleOptOut = new HBButton("Opt Out<br>Account</html>");
	private HBButton btnSingleSetHidden = new HBButton("Ignore<br>Failed Message");
	private HBLabel lblName = new HBLabel("");
	private HBLabel lblPhoneNumber = new HBLabel("");
	private JTextArea txtMessage = new JTextArea();
	private HBLabel lblDateSent = new HBLabel("");
	private HBLabel lblErrorCode = new HBLabel("");
	private HBLabel lblErrorMessage = new HBLabel("");

	/**
	 * At most one of these two panels is visible: the single panel for one selected row, the bulk
	 * panel for several, neither for none.
	 */
	private HBPanel panelProcessingSingle = new HBPanel("SMS Details", true);
	private HBPanel panelProcessingBulk = new HBPanel("Bulk SMS Processing", true);
	private HBLabel lblBulkProcessing = new HBLabel("Bulk Processing of 0 Messages");
	
	/**
	 * Carries the account matched to the selected message, which viewAccount and
	 * viewAllSMSForAccount read back.
	 */
	private HBButton btnViewAccount = new HBButton("View<br>Account");
	/**
	 * Carries the selected message object for viewSMS.
	 */
	private HBButton btnViewSMS = new HBButton("View This<br>SMS");
	/**
	 * The account object stored in this label is the customer filter, and loadSMS reads its phone
	 * number; no stored object means no filter.
	 */
	private HBLabel lblAccountFilter = new HBLabel("No Account Filter");
	/**
	 * Maps a status key to its checkbox so loadSMS can collect the checked statuses in one loop.
	 */
	private HashMap<Integer, HBCheckBox> statusCheckBoxes = new HashMap<Integer, HBCheckBox>();
	private JTextField txtErrorFilter;
	
	//set while the table is being reloaded so the selection callback ignores the changes
	private boolean loading = false;
	/**
	 * Sets the customer filter from the single selected message through filterBySelectedCustomer.
	 */
	private HBButton btnFilterBySelectedCustomer = new HBButton("Filter<br>By Selected<br>Customer");


	/**
	 * Builds the dialog and loads the failed messages.
	 * @param user the user working with the dialog
	 */
	public DialogSMSFailedStatusMessages(HBUser user)
	{
		// Must run first; buildGUI reads the user field when it creates the table metadata.
		super(user);
		// buildGUI creates the table and the checkboxes, setupGUI registers and checks them, and
		// only then can loadSMS run.
		buildGUI();
		setupGUI();

		// Hidden until the selection callback sees exactly one selected row.
		panelProcessingSingle.setVisible(false);
		
		// Placed over the same area as the single panel; the selection callback never shows both
		// at once.
		panelProcessingBulk.setBounds(1229, 114, 642, 135);
		this.contentPane.add(panelProcessingBulk);
		panelProcessingBulk.setVisible(false);
		
		// First load, with both statuses checked by setupGUI.
		loadSMS();
	}
	
	private void setupGUI()
	{
		//all the checkboxes need to be added to the hashmap in order to make their functionality easy
		this.statusCheckBoxes.put("FAILED".hashCode(), this.cbFailed);
		this.statusCheckBoxes.put("UNDELIVERED".hashCode(), this.cbUndelivered);
		
		//All the checkboxes should always be initialized to be checked
	    this.cbUndelivered.setSelected(true);
	    this.cbFailed.setSelected(true);
	}
	
	/**
	 * Add various components to the currently frame
	 */
	private void buildGUI()
	{
		//Frame/dialog basic settings...notice the setTitle, which sets the name of the frame on the taskbar at the bottom of the screen
		this.setTitle("Failed SMS Messages");
		// Fixed size of 1900 by 813 to fit the absolutely placed components.
		this.setBounds(0, 0, 1900, 813);
		this.contentPane = new HBPanel(new Object());
		this.setContentPane(this.contentPane);
		this.contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1232, 630, 639, 135);
		this.contentPane.add(btnCancel);
		// Close only calls close() from the base dialog.
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}

		});
		
		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(22, 276, 1197, 489);
		this.contentPane.add(spTable);
		
		//the callback for the table is implemented by this class
		table = new HBTable(ToroSmsMessage.getMetaData(user, this, ToroSmsMessage.MDI_BASIC));
		spTable.setViewportView(table);
		
		panelProcessingSingle.setBounds(1229, 130, 642, 489);
		panelProcessingSingle.setLayout(null);
		this.contentPane.add(panelProcessingSingle);
		
		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(24, 153, 593, 238);
		panelProcessingSingle.add(spNewMessage);
		
		// Read-only, word-wrapped view of the selected message body.
		this.txtMessage.setLineWrap(true);
		this.txtMessage.setWrapStyleWord(true);
		this.txtMessage.setEditable(false);
		this.txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 18));
		spNewMessage.setViewportView(this.txtMessage);
		this.lblName.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblName.setBounds(131, 20, 233, 22);
		panelProcessingSingle.add(this.lblName);
		this.lblPhoneNumber.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblPhoneNumber.setBounds(131, 45, 198, 22);
		
		panelProcessingSingle.add(this.lblPhoneNumber);
		HBLabel lblPhoneNumberTitle = new HBLabel("Phone Number:");
		lblPhoneNumberTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhoneNumberTitle.setBounds(24, 45, 98, 22);
		panelProcessingSingle.add(lblPhoneNumberTitle);
		
		HBLabel lblNameTitle = new HBLabel("Name:");
		lblNameTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameTitle.setBounds(38, 20, 84, 22);
		panelProcessingSingle.add(lblNameTitle);
		
		this.btnViewAccount.setFontSize(18);
		this.btnViewAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewAccount();
			}
		});
		this.btnViewAccount.setBounds(499, 21, 118, 55);
		panelProcessingSingle.add(this.btnViewAccount);
		
		this.btnViewSMS.setFontSize(18);
		this.btnViewSMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSMS();
			}
		});
		this.btnViewSMS.setBounds(371, 21, 118, 55);
		panelProcessingSingle.add(this.btnViewSMS);
		
		HBLabel lblDateSentTitle = new HBLabel("Date Sent:");
		lblDateSentTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateSentTitle.setBounds(24, 70, 98, 22);
		panelProcessingSingle.add(lblDateSentTitle);
		this.lblDateSent.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblDateSent.setBounds(131, 70, 198, 22);
		panelProcessingSingle.add(this.lblDateSent);
		
		this.btnSingleOptIn.setFontSize(18);
		this.btnSingleOptIn.setBounds(24, 412, 98, 55);
		panelProcessingSingle.add(this.btnSingleOptIn);
		// The value 4 is passed through actionChangeStatus to setAsConsentSMS as the opt-in
		// consent status.
		this.btnSingleOptIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//4 = opt in
				actionChangeStatus(4);
			}
		});
		// Stays disabled until a single row is selected.
		this.btnSingleOptIn.setEnabled(false);
		
		this.btnSingleOptOut.setFontSize(18);
		this.btnSingleOptOut.setBounds(131, 412, 98, 55);
		panelProcessingSingle.add(this.btnSingleOptOut);
		// The value 2 is passed through actionChangeStatus as the opt-out consent status.
		this.btnSingleOptOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//2 = opt out
				actionChangeStatus(2);
			}
		});
		this.btnSingleOptOut.setEnabled(false);
		
		HBButton btnViewAllSMS = new HBButton("View All SMS<br>with Customer");
		// Opens every message exchanged with the account stored in btnViewAccount.
		btnViewAllSMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewAllSMSForAccount();
			}
		});
		btnViewAllSMS.setFontSize(18);
		btnViewAllSMS.setBounds(371, 87, 246, 55);
		panelProcessingSingle.add(btnViewAllSMS);
		// Ignores the one selected message by making it not visible, unlike the bulk ignore, which
		// marks messages read.
		this.btnSingleSetHidden.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSingleIgnoreMessages();
			}
		});
		
		this.btnSingleSetHidden.setFontSize(18);
		this.btnSingleSetHidden.setEnabled(false);
		this.btnSingleSetHidden.setBounds(477, 412, 140, 55);
		panelProcessingSingle.add(this.btnSingleSetHidden);
		
		HBLabel lblErrorCodeTitle = new HBLabel("Error Code:");
		lblErrorCodeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblErrorCodeTitle.setBounds(24, 95, 98, 22);
		panelProcessingSingle.add(lblErrorCodeTitle);
		this.lblErrorCode.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblErrorCode.setBounds(131, 95, 98, 22);
		panelProcessingSingle.add(this.lblErrorCode);
		
		HBLabel lblErrorMessageTitle = new HBLabel("Error Message:");
		lblErrorMessageTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblErrorMessageTitle.setBounds(24, 120, 98, 22);
		panelProcessingSingle.add(lblErrorMessageTitle);
		this.lblErrorMessage.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblErrorMessage.setBounds(131, 120, 233, 22);
		panelProcessingSingle.add(this.lblErrorMessage);
		
		HBButton btnErrorHelp = new HBButton("?");
		// Shows a fixed text explaining the provider error codes that can appear in the Error Code
		// label.
		btnErrorHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				errorCodeExplanations();
			}
		});
		btnErrorHelp.setBorderWidth(2);
		btnErrorHelp.setFontSize(12);
		btnErrorHelp.setBounds(280, 91, 84, 30);
		panelProcessingSingle.add(btnErrorHelp);
		
		HBPanel panelStatusFilter = new HBPanel("Status Filter", true);
		panelStatusFilter.setBounds(22, 130, 136, 135);
		contentPane.add(panelStatusFilter);
		panelStatusFilter.setLayout(null);
		this.cbFailed.setBounds(17, 23, 95, 23);
		panelStatusFilter.add(this.cbFailed);
		// Each toggle reloads right away; with both boxes unchecked, loadSMS sends an empty status
		// set.
		this.cbFailed.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				loadSMS();
			}
		});
		this.cbUndelivered.setBounds(17, 49, 110, 23);
		panelStatusFilter.add(this.cbUndelivered);
		this.cbUndelivered.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				loadSMS();
			}
		});
		
		HBPanel panelCustomerFilter = new HBPanel("Customer Filter", true);
		panelCustomerFilter.setBounds(463, 130, 389, 135);
		contentPane.add(panelCustomerFilter);
		panelCustomerFilter.setLayout(null);
		
		HBButton btnFind = new HBButton("Find");
		// Opens the account finder and uses the chosen account as the customer filter; a null
		// result is handled by setAccount like Clear.
		btnFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				accountFind();
			}
		});
		btnFind.setFontSize(18);
		btnFind.setBounds(21, 74, 168, 39);
		panelCustomerFilter.add(btnFind);
		
		HBButton btnClear = new HBButton("Clear");
		// Removes the customer filter and reloads.
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				accountClear();
			}
		});
		btnClear.setFontSize(18);
		btnClear.setBounds(199, 74, 168, 39);
		panelCustomerFilter.add(btnClear);
		
		lblAccountFilter.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccountFilter.setBounds(21, 23, 346, 40);
		panelCustomerFilter.add(lblAccountFilter);
		
		// An HTML label, so the long text wraps inside its fixed bounds.
		HBLabel lblDisclaimer = new HBLabel("<html>The messages shown here are failed for various reasons. The SMS Module " + 
				"retains these on the server until action is taken with them. The message could fail because the number is "+
				"opted out, no longer a valid number, or is not a cell phone. Most of the time you will want to opt out " +
				"the number or mark the phone type as unknown or not a cell phone. These actions will force you to get an " +
				"updated number or consent from the customer on their next visit. If you just want to ignore it this time, " +
				"then just click 'Ignore Failed Message'.");
		lblDisclaimer.setVerticalAlignment(SwingConstants.TOP);
		lblDisclaimer.setFontSize(21);
		lblDisclaimer.setHorizontalAlignment(SwingConstants.CENTER);
		lblDisclaimer.setBounds(22, 26, 1849, 93);
		contentPane.add(lblDisclaimer);
		
		HBPanel panelErrorFilter = new HBPanel("Error Filter", true);
		panelErrorFilter.setLayout(null);
		panelErrorFilter.setBounds(168, 130, 285, 135);
		contentPane.add(panelErrorFilter);
		
		// Error filter text; Refresh reloads with the current filters.
		this.txtErrorFilter = new JTextField();
		this.txtErrorFilter.setBounds(21, 25, 242, 38);
		panelErrorFilter.add(this.txtErrorFilter);
		this.txtErrorFilter.setColumns(10);
		
		HBButton btnRefresh = new HBButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				loadSMS();
			}
		});
		btnRefresh.setFontSize(18);
		btnRefresh.setBounds(21, 74, 242, 39);
		panelErrorFilter.add(btnRefresh);
		
		// Needs exactly one selected row; see filterBySelectedCustomer.
		this.btnFilterBySelectedCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				filterBySelectedCustomer();
			}
		});
		this.btnFilterBySelectedCustomer.setBounds(862, 130, 229, 135);
		contentPane.add(btnFilterBySelectedCustomer);
		
		panelProcessingBulk.setLayout(null);
		
		HBButton btnOptOutBulk = new HBButton("Opt Out<br>Accounts</html>");
		btnOptOutBulk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				actionBulkOptOut();
			}
		});
		// Red marks opt-out and green marks opt-in, as on the single-message buttons.
		btnOptOutBulk.setBackground(Constants.RED);
		btnOptOutBulk.setForeground(Color.WHITE);
		btnOptOutBulk.setBounds(127, 60, 107, 64);
		panelProcessingBulk.add(btnOptOutBulk);
		btnOptOutBulk.setFontSize(18);
		
		HBButton btnIgnoreFailedMessageBulk = new HBButton("Ignore<br>Failed Message");
		btnIgnoreFailedMessageBulk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				actionBulkIgnoreMessages();
			}
		});
		btnIgnoreFailedMessageBulk.setBounds(491, 60, 141, 64);
		panelProcessingBulk.add(btnIgnoreFailedMessageBulk);
		btnIgnoreFailedMessageBulk.setFontSize(18);
		
		this.lblBulkProcessing.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblBulkProcessing.setBounds(10, 23, 622, 40);
		panelProcessingBulk.add(this.lblBulkProcessing);
		
		HBButton btnBulkOptIn = new HBButton("Opt In<br>Account");
		btnBulkOptIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionBulkOptIn();
			}
		});
		btnBulkOptIn.setFontSize(18);
		btnBulkOptIn.setBackground(Constants.GREEN);
		btnBulkOptIn.setForeground(Color.WHITE);
		btnBulkOptIn.setBounds(10, 60, 107, 64);
		panelProcessingBulk.add(btnBulkOptIn);
	}
	
	/**
	 * Opts in the accounts of the selected SMS and offers to send the welcome coupon.
	 */
	protected void actionBulkOptIn()
	{
		// Works on every selected row. The stop-word check runs over the whole selection before
		// any prompt, so one matching message blocks the entire batch.
		LinkedList<HBObject> hbos = this.table.getSelectedObjects();
		if (hbos.size() > 0) {
			
			boolean containsStopWords = false;
			for (HBObject hbo: hbos) {
				ToroSmsMessage sms = (ToroSmsMessage) hbo;
				// The text is upper-cased before the opt-out word check.
				if (SMSModule.containsOptOutWords(sms.getText().toUpperCase())) {
					containsStopWords = true;
				}
			}
			
			if (containsStopWords) {
				JOptionPane.showMessageDialog(this, "One or more messages contain stop words, so this function is not available.");
			} else {
				// Both questions are asked before either answer is used, so the coupon question
				// appears even when the user declines to opt in.
				int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to OPT IN accounts associated with these " + 
						hbos.size() + " messages?<br><br>Be careful that you are definitely wanting to OPT IN in bulk all the selected messages.", "Opt In?", JOptionPane.YES_NO_OPTION);
				int fb2 = JOptionPane.showConfirmDialog(this, "<html>Would you like to send the Welcome Coupon as well?", "Welcome Coupon?", JOptionPane.YES_NO_OPTION);

				
				if (fb == JOptionPane.YES_OPTION) {
					// The same reason text goes with every consent change in the batch; cancelling
					// returns null and changes nothing.
					String input = JOptionPane.showInputDialog("What is your reason?");
					// Cancelling the reason prompt skips all consent changes and keeps the rows.
					if (input != null) {
						Utils.setWaitCursor(this);
						for (HBObject hbo: hbos) {
							ToroSmsMessage sms = (ToroSmsMessage) hbo;
							//4 = opt in
							sms.setAsConsentSMS(db, 4, user.getId(), input);
							this.table.removeSelectedRow();

							SMSModule.messageSetRead(sms);
							
							// A coupon is sent only for messages that resolve to an account, and
							// the single coupon answer covers the whole batch.
							HBAccount a = sms.getAccount(SmokeUtils.getDB());
							if (a != null) {
								SMSModule.sendWelcomeCoupon(fb2 == JOptionPane.YES_OPTION, a, a.getPhoneNumber());
							}
						}
						this.table.removeSelectedRows();
					}
				
					// Restores the normal cursor after a No answer as well as after processing.
					Utils.setDefaultCursor(this);
				}

			}
			
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	protected void errorCodeExplanations() 
	{
		// Fixed HTML help text, shown as it stands in a message dialog.
		String message = "<html><font size=\"4\">21211 - Invalid Called Phone Number<br><br>" +
				"21610 - SMS cannot be sent to the 'To' number because the customer has replied with STOP<br><br>" +
				"30003 - Unreachable destination handset<br>" +
				"The destination handset you are trying to<br>" +
				"reach is switched off or otherwise unavailable.<br><br>" +
				"30004 - Message blocked<br>" +
				"The destination number you are trying to reach is blocked from receiving this message<br>" +
				"(e.g., due to blacklisting).<br><br>" +
				"30005 - Unknown destination handset<br>" +
				"The destination number you are trying to reach is unknown and may no longer exist or be in service.<br>" +
				"Things to check:<br>" +
				"- Is the destination device powered on?<br>" +
				"- Does the device have sufficient signal?<br>" +
				"    If not power the device off, wait 30 seconds, and then power it back up.<br>" +
				"- Is the device connected to the home carrier's network?<br>" +
				"    We cannot guarantee message delivery on devices roaming off-network.<br>" +
				"- Can the device receive an SMS from your personal cell phone?<br>" +
				"- Can other devices using the same mobile carrier receive your messages?<br><br>" +
				"30006 - Landline or unreachable carrier<br>" + 
				"The destination number is unable to receive this message. Potential reasons could include<br>" +
				"trying to reach a landline or, in the case of short codes, an unreachable carrier.<br><br></html>";
		
		JOptionPane.showMessageDialog(this, message);
	}

	/**
	 * Marks the selected messages as read and removes them from the table.
	 */
	protected void actionBulkIgnoreMessages()
	{
		// Marks each selected message read, then removes the selected rows; the rows stay when the
		// user answers No.
		LinkedList<HBObject> hbos = this.table.getSelectedObjects();
		if (hbos.size() > 0) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to ignore these " + hbos.size() + " messages?", "Ignore these messages?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				Utils.setWaitCursor(this);
				for (HBObject hbo: hbos) {
					ToroSmsMessage sms = (ToroSmsMessage) hbo;
					// messageSetRead is called once for each message, in selection order.
					sms = SMSModule.messageSetRead(sms);
				}
				
				this.table.removeSelectedRows();
				Utils.setDefaultCursor(this);

			}
			
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * Opts out the accounts of the selected SMS.
	 */
	protected void actionBulkOptOut()
	{
		// Same flow as the bulk opt-in, but without the stop-word check or the coupon offer.
		LinkedList<HBObject> hbos = this.table.getSelectedObjects();
		if (hbos.size() > 0) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to OPT OUT accounts associated with these " + hbos.size() + " messages?", "Opt Out?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				// A null result from cancelling skips all changes; an empty reason still goes
				// ahead.
				String input = JOptionPane.showInputDialog("What is your reason?");
				if (input != null) {
					
					Utils.setWaitCursor(this);
					for (HBObject hbo: hbos) {
						ToroSmsMessage sms = (ToroSmsMessage) hbo;
						//2 = opt out
						sms.setAsConsentSMS(db, 2, user.getId(), input);
						this.table.removeSelectedRow();
						sms = SMSModule.messageSetRead(sms);
					}
					this.table.removeSelectedRows();
				}
				
				Utils.setDefaultCursor(this);

			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * Marks the selected message as not visible and removes it from the table.
	 */
	protected void actionSingleIgnoreMessages()
	{
		// Does nothing when no row is selected, with no message shown.
		HBObject hbo = this.table.getSelectedObject();
		if (hbo != null) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to ignore this message?", "Ignore?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				ToroSmsMessage sms = (ToroSmsMessage) hbo;
				// The row is removed from the table before the message is made not visible.
				this.table.removeSelectedRow();
				sms = SMSModule.messageSetNotVisible(sms);
			}
		}
	}
	
	protected void viewAllSMSForAccount()
	{
		// When the selected message matched no account, the button holds null and that null is
		// passed to the new dialog.
		HBAccount account = (HBAccount) this.btnViewAccount.getObjectInButton();
		DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	protected void accountClear()
	{
		// A null account clears the filter and reloads.
		setAccount(null);
	}
	
	protected void accountFind()
	{
		HBAccount a = MiscFunctions.accountFinderSelect(this.user);
		setAccount(a);
	}
	
	private void setAccount(HBAccount account)
	{
		// The label stores the account for loadSMS to read; for null, the text is set to "No
		// Account Filter". Every call reloads the table.
		this.lblAccountFilter.setObjectInLabel(account, true);
		if (account == null) {
			this.lblAccountFilter.setText("No Account Filter");
		}
		loadSMS();
	}
	
	protected void viewSMS()
	{
		// Reads the message stored by the selection callback, then fetches it again by message id
		// and legacy flag before opening the viewer.
		ToroSmsMessage sms = (ToroSmsMessage) this.btnViewSMS.getObjectInButton();
		if (sms != null) {
			sms = SMSModule.messageGetByMessageId(sms.getMessageId(), sms.isLegacy());
			DialogSMSViewer d = new DialogSMSViewer(user, sms);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Failed to load SMS.");
		}
	}
	
	protected void viewAccount()
	{
		// The account comes from the selection callback; the button is hidden when no single
		// account matched.
		HBAccount account = (HBAccount) this.btnViewAccount.getObjectInButton();
		DialogAccountInformation d = new DialogAccountInformation(this.user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * newStatus is the consent status for setAsConsentSMS: 4 opts in and 2 opts out.
	 */
	protected void actionChangeStatus(Integer newStatus) 
	{
		HBObject hbo = this.table.getSelectedObject();
		if (hbo != null) {
			
			ToroSmsMessage sms = (ToroSmsMessage) hbo;
			// Re-fetches the message locally; null means it is not stored locally, so the error is
			// shown and nothing changes.
			sms = SMSModule.messageGetByMessageId(sms.getMessageId(), sms.isLegacy());
			
			if (sms == null) {
				JOptionPane.showMessageDialog(this, "SMS is not available locally yet. Contact Support! ERR: SMS4151");
			} else {
				String input = JOptionPane.showInputDialog("What is your reason?");
				// Cancelling the reason prompt leaves the message and its row untouched.
				if (input != null) {
					sms.setAsConsentSMS(db, newStatus, user.getId(), input);
					this.table.removeSelectedRow();
					sms = SMSModule.messageSetRead(sms);
					//4 = opt in
					if (newStatus.intValue() == 4) {
						int fb2 = JOptionPane.showConfirmDialog(this, "<html>Would you like to send the Welcome Coupon as well?", "Welcome Coupon?", JOptionPane.YES_NO_OPTION);
						HBAccount a = sms.getAccount(SmokeUtils.getDB());
						if (a != null) {
							SMSModule.sendWelcomeCoupon(fb2 == JOptionPane.YES_OPTION, a, a.getPhoneNumber());
						}
					}
				}
			}

		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	private void loadSMS()
	{
		// Set before the table is cleared so that the selection events from clearing and adding
		// rows do not update the panels.
		this.loading = true;
		this.panelProcessingSingle.setVisible(false);
		this.table.clear();
		
		//determine which statuses we want to load
		HashSet<Integer> statusTypeFilter = new HashSet<Integer>();
		for (Map.Entry<Integer, HBCheckBox> cb: this.statusCheckBoxes.entrySet()) {
			if (cb.getValue().isSelected()) {
				statusTypeFilter.add(cb.getKey());
			}
		}

		// The account's phone number is the customer filter; it stays null when no account is set.
		Long phoneNumberFilter = null;
		Object o = this.lblAccountFilter.getObjectInLabel();
		if (o != null) {
			HBAccount a = (HBAccount) o;
			phoneNumberFilter = a.getPhoneNumber();
		}
		
		String errorFilter = this.txtErrorFilter.getText();
		if (errorFilter.length() == 0) {
			errorFilter = null;
		}
		
		// Only the status filter goes to the server; the customer and error-code checks below run
		// on the downloaded list.
		LinkedList<ToroSmsMessage> smss = SMSModule.downloadMessagesCurrentlyOnServer(statusTypeFilter);
		if (smss != null) {
			for (ToroSmsMessage sms: smss) {
				boolean add = true;
				if (phoneNumberFilter != null) {
					// A message matches when either its To or its From number equals the account
					// number, so both outgoing and incoming messages of that customer qualify.
					if (!sms.getTo().equals(phoneNumberFilter) && !sms.getFrom().equals(phoneNumberFilter)) {
						add = false;
					}
				}
				
				if (add) {
					// Messages with no error code are never added.
					if (sms.getErrorCode() != null) {
						this.table.addRow(sms);
					}
				}
			}
		}
		
		// The notice depends only on what the server returned; if every message is filtered out
		// locally, the table stays empty with no notice.
		if (smss == null || smss.size() == 0) {
			JOptionPane.showMessageDialog(this, "There are no SMS with error status that need your attention.");
		}
		// Cleared only after all rows are added; selection events raised during the reload are
		// ignored by the callback.
		this.loading = false;
	}
	
	protected void filterBySelectedCustomer() 
	{
		// Needs exactly one selected row. Its customer phone number is looked up, and only a
		// single matching account becomes the filter.
		LinkedList<HBObject> hbos = this.table.getSelectedObjects();
		boolean accountSet = false;
		if (hbos.size() == 1) {
			ToroSmsMessage sms = (ToroSmsMessage) hbos.get(0);
			LinkedList<HBAccount> results = this.db.getAccount("phonenumber", String.valueOf(sms.getCustomerPhoneNumber()));
			// True only when exactly one account matches; zero or several matches fall through to
			// the error message.
			if (results.size() > 0 && results.size() == 1) {
				setAccount(results.get(0));
				accountSet = true;
			}
			
			if (!accountSet) {
				JOptionPane.showMessageDialog(this, "Could not locate an account to use as the filter.");
			}
		} else if (hbos.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select an SMS to use as the filter.");
		} else {
			JOptionPane.showMessageDialog(this, "Must only select one SMS to use as the filter.");
		}
	}
	
	/**
	 * Chooses the panel from the number of selected rows and, for one row, fills the details from
	 * the message and its matched account.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table, ListSelectionEvent event, final HBObject selectedObject,
			final HBObject selectedCellObject)
	{
		//ignore selection changes while the table is being reloaded
		if (!loading) {
			LinkedList<HBObject> hbos = table.getSelectedObjects();
			// Reads the full selection instead of the selectedObject parameter, so the count
			// decides between the single and bulk views.
			if (hbos.size() == 1) {
				ToroSmsMessage sms = (ToroSmsMessage) hbos.get(0);
				
				this.panelProcessingBulk.setVisible(false);
				this.panelProcessingSingle.setVisible(true);
				this.btnSingleOptIn.setEnabled(true);
				this.btnSingleOptOut.setEnabled(true);
				this.btnSingleSetHidden.setEnabled(true);
				this.btnSingleOptOut.setBackground(Constants.RED);
				this.btnSingleOptOut.setForeground(Color.WHITE);
				this.btnSingleOptIn.setBackground(Constants.GREEN);
				this.btnSingleOptIn.setForeground(Color.WHITE);
				
				// The account lookup uses the customer phone number. Exactly one match fills in
				// the name and shows the account and opt buttons; zero or several matches show "NO
				// ACCOUNT ASSOCIATED" and hide them.
				LinkedList<HBAccount> results = this.db.getAccount("phonenumber", String.valueOf(sms.getCustomerPhoneNumber()));
				if (results.size() == 1) {
					HBAccount a = results.get(0);
					this.lblName.setText(a.toString());
					this.lblPhoneNumber.setText(String.valueOf(a.getPhoneNumber()));
					this.btnViewAccount.setObjectInButton(a);
					this.btnViewAccount.setVisible(true);
					this.btnSingleOptIn.setVisible(true);
					this.btnSingleOptOut.setVisible(true);
				} else {
					this.lblName.setText("NO ACCOUNT ASSOCIATED");
					this.lblPhoneNumber.setText(String.valueOf(sms.getCustomerPhoneNumber()));
					this.btnViewAccount.setObjectInButton(null);
					this.btnViewAccount.setVisible(false);
					this.btnSingleOptIn.setVisible(false);
					this.btnSingleOptOut.setVisible(false);
				}
				
				this.btnViewSMS.setObjectInButton(sms);
				this.txtMessage.setText(sms.getText());
				// The send time in milliseconds is shown in the full date-and-time format with
				// seconds.
				this.lblDateSent.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(sms.getTimeMillis()));
				this.lblErrorCode.setText(String.valueOf(sms.getErrorCode()));
				// The error message is always shown as UNKNOWN; the ? button explains the codes.
				this.lblErrorMessage.setText("UNKNOWN");
			} else if (hbos.size() > 1) {
				// For several rows, only the bulk panel is shown, with a count such as "Bulk
				// Processing of 3 Messages".
				this.panelProcessingBulk.setVisible(true);
				this.panelProcessingSingle.setVisible(false);
				this.lblBulkProcessing.setText("Bulk Processing of " + hbos.size() + " Messages");
			} else {
				// With nothing selected, both panels are hidden.
				this.panelProcessingBulk.setVisible(false);
				this.panelProcessingSingle.setVisible(false);
			}
		}
	}
	
	/**
	 * Required by CallbackHBTable; single clicks are not used here.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) 
	{
		
	}
	
	/**
	 * Required by CallbackHBTable; double clicks are not used here.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) 
	{
		
	}

	/**
	 * Required by CallbackHBTable; drag and drop is not used here.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
		
	}
}
