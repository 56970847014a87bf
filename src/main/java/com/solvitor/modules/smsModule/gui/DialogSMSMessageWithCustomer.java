/*
 * Shows one customer account's SMS conversation in a table and lets staff send a reply or mark,
 * hide and graylist messages. The constructor lays out the fixed GUI with most controls disabled,
 * then setupGUI creates the table with this dialog as its callback, loads the thread, fills any
 * preset text and applies the account's opt-in status. The shared thread field is replaced on
 * every loadThread call, which re-fetches it by the account's phone number and rebuilds the table.
 * Table selection events come back through smsSelected to enable the row buttons, and most actions
 * do nothing while thread is null.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.dataObjects.SMSThread;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

/**
 * Implements CallbackHBTable so the HBTable created in setupGUI reports selection and double-click
 * events back to this dialog.
 */
public class DialogSMSMessageWithCustomer extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 5643471893494914926L;
	/**
	 * Opens the dialog on its own for the user returned by SystemAccess and that user's account,
	 * with no preset message.
	 */
	public static void main(String... args)
	{
		DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(SystemAccess.getKosta(), 
																SystemAccess.getKosta().getAccount());
		d.setVisible(true);
	}

	private HBPanel 	contentPane 			= new HBPanel(new Object());
	private HBCheckBox 		cbSendAsMMS				= new HBCheckBox("Send<br>as<br>MMS");
	/**
	 * Must be non-null before buildGUI runs, because the title, opt-in checks and phone-number
	 * lookups all read it.
	 */
	private HBAccount		account					= null;
	/**
	 * Null until loadThread finds a thread for the account's phone number, and replaced by a fresh
	 * fetch on every reload.
	 */
	private SMSThread		thread					= null;
	/**
	 * Not built with the other fields because its metadata needs the user and this callback, so it
	 * is created in setupGUI.
	 */
	private HBTable			table;
	private JTextArea 		txtMessage 				= new JTextArea();
	private HBButton 		btnSend 				= new HBButton("Send");
	private HBButton 		btnMarkRead 			= new HBButton("<html><center>Mark<br>Selected<br>As Read</html>\r\n");
	private HBButton 		btnMarkUnread 			= new HBButton("<html><center>Mark<br>Selected<br>As Unread</html>\r\n");
	private HBButton 		btnDeleteSelectedMessages=new HBButton("<html><center>Delete<br>Selected<br>Messages</html>");
	private HBButton 		btnDeleteAllMessages	= new HBButton("<html><center>Delete<br>All\r\n<br>Messages</html>");
	private HBLabel 		lblConversation 		= new HBLabel("Conversation");
	private HBLabel 		lblSMSLength 			= new HBLabel(SMSModule.getSegmentStringBlank());
	private HBButton 		btnCheckForNew 			= new HBButton("Check<br>For New<br>Messages");
	private HBButton 		btnViewCustomer 		= new HBButton("View<br>Customer");
	private HBLabel 		lblAccountStatus 		= new HBLabel("Account is NOT OPTED IN!");
	private JScrollPane 	spTable					= new JScrollPane();

	public DialogSMSMessageWithCustomer(HBUser u, HBAccount a)
	{
		this(u, a, null);
	}
	/**
	 * buildGUI needs account already assigned for the title, and setupGUI needs the components
	 * buildGUI added. When u is null setupGUI is skipped, so no table is created and no messages
	 * load.
	 */
	public DialogSMSMessageWithCustomer(HBUser u, HBAccount a, String smsMessage)
	{
		super(u);
		this.account = a;
		buildGUI();
		if(null != u)
			setupGUI(smsMessage);
	}
	private void setupGUI(String smsMessage)
	{
		// The table is built with ToroSmsMessage.MDI_BASIC metadata, and both table callbacks
		// check getMetaDataIndex against this same value before acting.
		table = new HBTable(ToroSmsMessage.getMetaData(user, this, ToroSmsMessage.MDI_BASIC));
		
		spTable.setViewportView(table);
		
		// Both delete buttons are shown only to admin or developer users. They still start
		// disabled until loadThread or a row selection enables them.
		btnDeleteAllMessages.setVisible(SystemAccess.userIsAdminOrDev(user));
		btnDeleteSelectedMessages.setVisible(SystemAccess.userIsAdminOrDev(user));
		// Loading has to come before the preset text is set, because loadThread clears txtMessage
		// and would erase the preset message.
		checkForNewMessages();
		
		if(smsMessage != null)
		{
			txtMessage.setText(smsMessage);
			// Recomputes the segment label and send state for the preset text, exactly as a key
			// release would.
			keyReleasedInMessageBox();
		}
		
		// Checked after loading because loadThread enables txtMessage unconditionally. A
		// not-opted-in account therefore has its text box and Send button turned off again here.
		if(account.isOptedIn())
		{
			lblAccountStatus.setText(  "Account is OPTED IN.");
			lblAccountStatus.setColorSchemeSuccess();
			
			txtMessage.setEnabled(true);
			btnSend.setEnabled(true);
		}
		else
		{
			setNotOptedIn();
		}
	}
	private void setNotOptedIn()
	{
		txtMessage.setEnabled(false);
		btnSend.setEnabled(false);
		lblAccountStatus.setText(  "Account is NOT OPTED IN.");
		lblAccountStatus.setColorSchemeError();
	}
	/**
	 * Uses a null layout, so every component is placed by absolute pixel bounds on a 1633x777
	 * window. Any resizing or re-positioning must edit these numbers by hand.
	 */
	private void buildGUI()
	{
		setTitle("SMS Inbox - " + account.toString());
		setBounds(100, 100, 1633, 777);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1419, 629, 180, 61);
		contentPane.add(btnCancel);
		
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnCancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		});
		
		spTable.setBounds(23, 118, 1386, 480);
		contentPane.add(spTable);
		
		btnMarkRead.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				setRead(true);
			}
		});
		btnMarkRead.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnMarkRead.setBounds(1419, 118, 180, 82);
		contentPane.add(btnMarkRead);
		
		btnDeleteSelectedMessages.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				deleteSelectedMessages();
			}
		});
		btnDeleteSelectedMessages.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnDeleteSelectedMessages.setBounds(1419, 400, 180, 94);
		contentPane.add(btnDeleteSelectedMessages);
		
		
		btnDeleteAllMessages.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				deleteAllMessages();
			}
		});
		btnDeleteAllMessages.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnDeleteAllMessages.setBounds(1419, 505, 180, 93);
		contentPane.add(btnDeleteAllMessages);
		
		
		// Widens the table's vertical scrollbar to 50 pixels. The Integer.MAX_VALUE height lets
		// the scroll pane size the bar's length itself.
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		
		
		// These row actions stay disabled until smsSelected sees at least one selected row, and
		// delete-all waits for loadThread.
		btnMarkRead.setEnabled(false);
		btnDeleteSelectedMessages.setEnabled(false);
		btnDeleteAllMessages.setEnabled(false);
		
		lblConversation.setFontSize(30);
		lblConversation.setBounds(23, 25, 933, 53);
		contentPane.add(lblConversation);
		
		btnCheckForNew.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCheckForNew.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				checkForNewMessages();
			}
		});
		
		btnCheckForNew.setBounds(1268, 25, 141, 82);
		contentPane.add(btnCheckForNew);
		
		btnViewCustomer.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				viewCustomer();
			}
		});
		btnViewCustomer.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewCustomer.setEnabled(false);
		btnViewCustomer.setBounds(1419, 26, 180, 82);
		contentPane.add(btnViewCustomer);
		
		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(23, 618, 1137, 72);
		contentPane.add(spNewMessage);
		
		txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 23));
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		// Recomputes the length label and the opt-in state after every key release, so both stay
		// current while typing.
		txtMessage.addKeyListener(new KeyAdapter() 
		{
			public void keyReleased(KeyEvent arg0) 
			{
				keyReleasedInMessageBox();
			}
		});
		
		txtMessage.setEnabled(false);
		
		spNewMessage.setViewportView(txtMessage);
		lblSMSLength.setBounds(1170, 608, 239, 20);
		contentPane.add(lblSMSLength);
		lblSMSLength.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblSMSLength.setHorizontalAlignment(SwingConstants.CENTER);
		
		btnSend.setBounds(1229, 629, 180, 61);
		contentPane.add(btnSend);
		btnSend.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				sendSMS();
			}
		});
		btnSend.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnSend.setEnabled(false);
		
		HBButton button = new HBButton("View<br>Consent<br>Messages");
		button.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				viewConsentMessages();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 18));
		button.setBounds(1117, 25, 141, 82);
		contentPane.add(button);
		
		HBButton button_1 = new HBButton("Reprocess<br>Consents");
		button_1.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				reprocess();
			}
		});
		button_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		button_1.setBounds(966, 25, 141, 82);
		contentPane.add(button_1);
		lblAccountStatus.setFontSize(30);
		lblAccountStatus.setHorizontalAlignment(SwingConstants.CENTER);
		
		lblAccountStatus.setBounds(23, 693, 1137, 35);
		contentPane.add(lblAccountStatus);
		
		// Explains the table's row colouring. Text colour gives direction (green from the
		// customer, red to the customer), and background gives read state (gray read, white
		// unread).
		HBPanel panel_1 = new HBPanel("Legend", true);
		panel_1.setLayout(null);
		panel_1.setBounds(1419, 276, 180, 123);
		contentPane.add(panel_1);
		
		HBLabel separator = new HBLabel("From Customer - Read");
		separator.setHorizontalAlignment(SwingConstants.CENTER);
		separator.setFontColor(Constants.GREEN);
		separator.setBackground(Constants.GRAY);
		separator.setBounds(10, 21, 160, 20);
		panel_1.add(separator);
		
		HBLabel separator_1 = new HBLabel("From Customer - Unread");
		separator_1.setHorizontalAlignment(SwingConstants.CENTER);
		separator_1.setFontColor(Constants.GREEN);
		separator_1.setBackground(Color.WHITE);
		separator_1.setBounds(10, 41, 160, 20);
		panel_1.add(separator_1);
		
		HBLabel separator_2 = new HBLabel("To Customer - Read");
		separator_2.setHorizontalAlignment(SwingConstants.CENTER);
		separator_2.setFontColor(Constants.RED);
		separator_2.setBackground(Constants.GRAY);
		separator_2.setBounds(10, 73, 160, 20);
		panel_1.add(separator_2);
		
		HBLabel separator_3 = new HBLabel("To Customer - Unread");
		separator_3.setHorizontalAlignment(SwingConstants.CENTER);
		separator_3.setFontColor(Constants.RED);
		separator_3.setBackground(Color.WHITE);
		separator_3.setBounds(10, 93, 160, 20);
		panel_1.add(separator_3);
		// Toggling MMS re-runs the same update as typing, so the length label and Send button
		// reflect the chosen mode.
		cbSendAsMMS.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				updateSMSInformation();
			}
		});
		
		cbSendAsMMS.setBounds(1166, 629, 64, 61);
		contentPane.add(cbSendAsMMS);
		// btnMarkUnread sits below btnMarkRead. Its enabled state is driven by smsSelected.
		btnMarkUnread.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				setRead(false);
			}
		});
		btnMarkUnread.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnMarkUnread.setEnabled(false);
		btnMarkUnread.setBounds(1419, 204, 180, 68);
		contentPane.add(btnMarkUnread);

	}	
	/**
	 * Delegates to SMSModule.updateComponents, which receives the text box, length label, Send
	 * button and MMS checkbox together.
	 */
	protected void updateSMSInformation()
	{
		SMSModule.updateComponents(txtMessage, lblSMSLength, btnSend, cbSendAsMMS, null, 0);
	}
	/**
	 * Only after the user confirms does thread.reprocess run. Its return value is the count of
	 * graylisted messages, and the table is reloaded so it shows the new state before that count
	 * is reported.
	 */
	protected void reprocess()
	{
		if(thread != null)
		{
			String m = "<html>This function will look for any OPT OUT messages and then<br>set every message after the OPT OUT to the GRAY LIST.<br><br>If they OPTED IN after their OPT OUT, then it will do nothing.<br><br>Are you sure you want to do this?";
			int fb = JOptionPane.showConfirmDialog(this, m, "Reprocess All?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION)
			{
				int grayListed = thread.reprocess();
				loadThread();
				JOptionPane.showMessageDialog(this, grayListed + " messages were graylisted.");
			}	
		}
		else
			JOptionPane.showMessageDialog(this, "Could not find thread. Notify Support! Err-SMS-333");
	}
	protected void viewConsentMessages()
	{
		DialogSMSConsent d = new DialogSMSConsent(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	protected void checkForNewMessages()
	{
		loadThread();
	}
	/**
	 * Sends nothing when no thread is loaded or when isTextValid rejects the trimmed text.
	 * Surrounding whitespace is stripped before validation and queueing.
	 */
	protected void sendSMS()
	{
		if(null != thread)
		{
			try
			{
				String text = txtMessage.getText().strip();
				
				boolean valid = SMSModule.isTextValid(text, true);
				
				if(valid)
				{
					// The thread's customer phone number is parsed into a Long for SmsSent.
					// "CONVERSATION" is passed as the message's category string, and the checkbox
					// chooses MMS or SMS.
					boolean successfullyQueued = SMSModule.queueSms(new SmsSent(Long.valueOf(thread.getCustomerPhoneNumber()), 
																				text, 
																				"CONVERSATION",
																				cbSendAsMMS.isSelected()));
					
					// On success the text box is cleared and its label refreshed, then the thread
					// is reloaded so the newly queued message can appear in the table.
					if(successfullyQueued == true)
					{
						txtMessage.setText("");
						keyReleasedInMessageBox();
						Utils.showMessageInformation("<html>Message sent to SMS Queue!<br><br>Customer: " + thread.getCustomerName());
						checkForNewMessages();
					}
					else
					{
						Utils.showMessageError(this, "Message failed to send to SMS Queue!<br><br>Customer: " + thread.getCustomerName());
					}
				}
			} 
			catch (ToroExceptionSMSBasic e1)
			{
				// Any ToroExceptionSMSBasic from validation or queueing ends up here and is shown
				// as an error dialog instead of propagating.
				Utils.showMessageError(e1);
			}
		}
	}
	/**
	 * Each message in the thread is marked not visible through SMSModule. Afterwards the table is
	 * cleared directly instead of being reloaded from the thread.
	 */
	protected void deleteAllMessages()
	{
		if(null != thread)
		{
			Collection<ToroSmsMessage> messages = thread.getSMS();
			
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + messages.size() + " message(s)?", "Delete?", JOptionPane.YES_NO_OPTION);
			
			if(fb == JOptionPane.YES_OPTION)
			{
				for(ToroSmsMessage sms : messages)
					sms = SMSModule.messageSetNotVisible(sms);
				
				table.clear();
			}
		}
	}
	/**
	 * The confirmation count comes from the table's selected row count. Each selected message is
	 * hidden through SMSModule and also removed from the in-memory thread by its message id.
	 */
	protected void deleteSelectedMessages()
	{
		if(null != thread)
		{
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + table.getSelectedRowCount() + " message(s)?", "Delete?", JOptionPane.YES_NO_OPTION);
			
			if(fb == JOptionPane.YES_OPTION)
			{
				for(HBObject hbo : table.getSelectedObjects())
				{
					ToroSmsMessage sms = (ToroSmsMessage)hbo;
					sms = SMSModule.messageSetNotVisible(sms);
					thread.removeSMS(sms.getMessageId());
				}
				
				// The thread's unread state is recomputed after the removals, and then the table
				// is rebuilt. The previously selected message is gone, so loadThread finds nothing
				// to reselect.
				thread.checkForUnread();
				loadThread();
			}
		}
	}
	/**
	 * Reads each selected message from model column 0 and sets its read flag through SMSModule.
	 * The table is not reloaded here, and the thread's unread state is recomputed only if a thread
	 * is loaded.
	 */
	protected void setRead(boolean isRead)
	{
		int [] rows = table.getSelectedRows();
		for(int i=0; i<rows.length; i++)
		{
			DefaultTableModel model = table.getModel();
			ToroSmsMessage sms = (ToroSmsMessage)model.getValueAt(rows[i], 0);
			sms = SMSModule.messageSetReadOrUnread(sms, isRead);
		}
		
		if(thread != null)
			thread.checkForUnread();
	}
	/**
	 * Any selection enables all three row actions. With exactly one row selected, the read buttons
	 * narrow to the one change that applies. For example, a single read message disables Mark Read
	 * and enables Mark Unread, while two selected rows leave both enabled.
	 */
	protected void smsSelected()
	{
		btnMarkRead.setEnabled(table.getSelectedRowCount() > 0);
		btnMarkUnread.setEnabled(table.getSelectedRowCount() > 0);
		btnDeleteSelectedMessages.setEnabled(table.getSelectedRowCount() > 0);
		
		int row = table.getSelectedRow();
		
		if(table.getSelectedRowCount() == 1)
		{
			DefaultTableModel model = table.getModel();
			
			ToroSmsMessage sms = (ToroSmsMessage)model.getValueAt(row, 0);
			
			btnMarkRead.setEnabled(!sms.getRead());
			btnMarkUnread.setEnabled(sms.getRead());
		}
	}
	/**
	 * Opt-in is re-checked on every keystroke. A not-opted-in account keeps the text box and Send
	 * disabled, and the length label is only updated for opted-in accounts.
	 */
	protected void keyReleasedInMessageBox()
	{
		if(account.isOptedIn())
		{
			updateSMSInformation();
		}
		else
			setNotOptedIn();
	}
	/**
	 * The selected message's id is captured before the table is cleared so the same message can be
	 * reselected after the fresh fetch. Entering text is also cleared on each reload.
	 */
	protected void loadThread()
	{
		HBObject hbo = table.getSelectedObject();
		Integer idToSelect = null;
		if(hbo != null)
		{
			ToroSmsMessage sms = (ToroSmsMessage)hbo;
			idToSelect = sms.getId();
		}
		
		
		thread = SMSModule.getThreadForPhoneNumber(account.getPhoneNumber());
		txtMessage.setText("");
		table.clear();
		
		Integer indexToSelect = null;
		int count = 0;
		
		if(thread != null)
		{
			for(ToroSmsMessage sms : thread.getSMS())
			{
				// The thread's customer name is copied onto each message before it is added, so
				// every row carries the name.
				sms.setCustomerName(thread.getCustomerName());
				table.addRow(sms);

				// Rows are matched by getId and their position is counted as they are added. If
				// the message with id 42 was selected and lands fourth after reload, count is 3
				// and row 3 is selected again.
				if(idToSelect != null)
					if(sms.getId().equals(idToSelect))
						indexToSelect = count;
				
				count++;
			}
		}
		
		if(indexToSelect != null)
		{
			Utils.selectRow(table, indexToSelect);
		}
		// Enabled on every reload whatever the opt-in status, which is why setupGUI applies the
		// opt-in check after its first load.
		txtMessage.setEnabled(true);
		btnDeleteAllMessages.setEnabled(true);
		
		
		String conversationLabel = account.toString() + " [" + account.getPhoneNumber()+"]";
		lblConversation.setText(true, conversationLabel);
		
		// Scrolls to the last row, which keeps the end of the conversation visible after each
		// reload.
		table.scrollToLastRow();
	}

	/**
	 * Button states react only to selection changes from the MDI_BASIC table, which is the only
	 * metadata index this dialog creates.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject hbo, HBObject selectedObject) 
	{
		int mdi = table.getMetaDataIndex();
		if(mdi == ToroSmsMessage.MDI_BASIC)
			smsSelected();
	}
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e, HBObject selectedObject) 
	{
	}
	/**
	 * Double-clicking a message row opens it in DialogSMSViewer, centred over this dialog. A click
	 * that selects no object opens nothing.
	 */
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e, HBObject selectedObject) 
	{
		int mdi = table.getMetaDataIndex();
		
		if(mdi == ToroSmsMessage.MDI_BASIC)
		{
			if(null != selectedObject)
			{
				ToroSmsMessage sms = (ToroSmsMessage)selectedObject;
				DialogSMSViewer d = new DialogSMSViewer(user, sms);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	private void viewCustomer()
	{
		viewCustomerForThread();
	}
	/**
	 * Looks up the customer account for the thread's phone number in the database. Nothing opens
	 * when there is no thread or no matching account.
	 */
	private void viewCustomerForThread()
	{
		if(thread != null)
		{
			HBAccount a = ToroSmsMessage.lookupAccountForPhoneNumber(SmokeUtils.getDB(), thread.getCustomerPhoneNumber());
			if(a != null)
			{
				DialogAccountInformation d = new DialogAccountInformation(user, a);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}
}
