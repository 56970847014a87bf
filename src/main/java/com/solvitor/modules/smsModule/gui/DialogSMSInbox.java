/*
 * A Swing dialog for working with SMS conversations. The left table lists threads and the right
 * table lists the messages of the selected thread. The constructor lays out every component first.
 * When a user is given, it then creates both tables with this dialog as their callback and loads
 * the thread list. Choosing a thread fills the message table through threadClicked, and choosing
 * messages sets which action buttons are enabled through smsSelected. The actions (send, mark read
 * or unread, graylist, hide, view, copy) work on the current selection of the two tables and then
 * redraw the affected rows.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.dataObjects.SMSThread;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleUnavailable;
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
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Both tables report selection and clicks back to this class, and each callback tells the tables
 * apart by their metadata index.
 */
public class DialogSMSInbox extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * The content pane uses a null layout, so every child is placed by the absolute bounds set in
	 * buildGUI.
	 */
	private HBPanel 			contentPane 					= new HBPanel(new Object());
	/**
	 * This connection is fetched once and used for graylist updates; viewAccount fetches its own
	 * from SmokeUtils.
	 */
	private DatabaseAccessLocal db								= SmokeUtils.getDB();
	private HBCheckBox cbSendAsMMS = new HBCheckBox("Send as MMS");


	/**
	 * The message table is created only in setupGUI, so it stays null when the dialog is built
	 * without a user.
	 */
	private HBTable table;
	/**
	 * The thread table is also created only in setupGUI; its selection decides which conversation
	 * the message table shows.
	 */
	private HBTable tableThreads = null;
	private JTextArea txtMessage 					= new JTextArea();
	private HBButton btnSend = new HBButton("Send");
	private HBButton btnMarkRead = new HBButton("Mark<br>Selected<br>As Read");
	private HBButton btnMarkUnread = new HBButton("Mark<br>Selected<br>As Unread");
	private HBButton btnDeleteSelectedMessages = new HBButton("Delete<br>Selected Messages");
	private HBButton btnDeleteAllMessages = new HBButton("Delete<br>All Messages");
	private HBLabel lblThreadsLoaded = new HBLabel("0 Threads Loaded");
	private HBLabel lblConversation 				= new HBLabel("Conversation");
	/**
	 * Starts with the blank segment string and is rewritten by updateSMSInformation as the draft
	 * changes.
	 */
	private HBLabel 						lblSMSLength 							= new HBLabel(SMSModule.getSegmentStringBlank());
	/**
	 * Selected by default (see buildGUI), so the first load shows only unread threads.
	 */
	private HBCheckBox chckbxOnlyShowUnread = new HBCheckBox("Only Show Unread Threads");
	private HBButton btnCreateNewThread = new HBButton("Create New Text Message");
	private final HBButton btnCheckForNew = new HBButton("Check For New Messages");
	private HBButton btnViewCustomer = new HBButton("View<br>Customer");
	private HBButton btnMarkSelectedAsGrayList = new HBButton("<html><center>Mark<br>Selected<br>As Graylist</html>\r\n");
	private HBButton btnSMSView = new HBButton("View<br>SMS");
	private HBButton btnSMSCopy = new HBButton("Copy<br>SMS");
	private JScrollPane 				spNumberList 							= new JScrollPane();
	private JScrollPane spTable = new JScrollPane();

	/**
	 * Create the dialog.
	 * @throws ExceptionSolvitorBAEModuleUnavailable 
	 */
	public DialogSMSInbox(HBUser user) throws ExceptionSolvitorBAEModuleUnavailable 
	{
		// buildGUI must run first: it places the scroll panes that setupGUI fills with tables, and
		// it runs the module check.
		super(user);
		buildGUI();
		// The table metadata and the access check both need a user, so a null user gets only the
		// empty layout with no data loaded.
		if( user != null)
			setupGUI();
	}
	
	private void setupGUI() 
	{
		// Passing this as the callback routes selection and click events to the doSomethingWhen
		// methods below; MDI_BASIC is the index they test.
		table = new HBTable(ToroSmsMessage.getMetaData(user, this, ToroSmsMessage.MDI_BASIC));
		spTable.setViewportView(table);
		tableThreads = new HBTable(SMSThread.getMetaData(user, this, SMSThread.MDI_BASIC));
		spNumberList.setViewportView(tableThreads);
		// The delete buttons are shown only to admin or dev users, and they stay disabled until a
		// selection enables them.
		btnDeleteAllMessages.setVisible(SystemAccess.userIsAdminOrDev(user));
		btnDeleteSelectedMessages.setVisible(SystemAccess.userIsAdminOrDev(user));
		
		checkForNewMessages();
	}

	private void buildGUI() throws ExceptionSolvitorBAEModuleUnavailable
	{
		// This check runs before any layout work, so if it throws the exception leaves the
		// constructor with nothing built.
		ModuleFactory.allowModuleToBeUsedThrowException(28, true);
		
		setTitle("SMS Inbox");
		// The window has a fixed size because all children use absolute coordinates within it.
		setBounds(10, 10, 1920, 908);
		
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1750, 754, 141, 94);
		contentPane.add(btnCancel);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnCancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSMSInbox.this.close();
			}
		});
		
		
		spTable.setBounds(440, 92, 1300, 635);
		contentPane.add(spTable);
		
		spNumberList.setBounds(23, 71, 402, 656);
		contentPane.add(spNumberList);
		
		
		btnMarkRead.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0)
			{
				setRead(true);
			}
		});
		btnMarkRead.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnMarkRead.setBounds(1750, 383, 141, 82);
		
		contentPane.add(btnMarkRead);
		
		btnDeleteSelectedMessages.setFontSize(14);
		btnDeleteSelectedMessages.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0)
			{
				deleteSelectedMessages();
			}
		});
		btnDeleteSelectedMessages.setBounds(1750, 596, 141, 60);
		contentPane.add(btnDeleteSelectedMessages);
		
		btnDeleteAllMessages.setFontSize(14);
		btnDeleteAllMessages.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0)
			{
				deleteAllMessages();
			}
		});
		btnDeleteAllMessages.setBounds(1750, 667, 141, 60);
		contentPane.add(btnDeleteAllMessages);
		
		
		// Widens the message table's vertical scroll bar to 50 pixels; the huge preferred height
		// lets the scroll pane decide the actual height.
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		
		// These start disabled; smsSelected and threadClicked enable them once the matching
		// selection exists.
		btnMarkRead.setEnabled(false);
		btnDeleteSelectedMessages.setEnabled(false);
		btnDeleteAllMessages.setEnabled(false);
		
		
		lblThreadsLoaded.setBounds(23, 53, 175, 14);
		contentPane.add(lblThreadsLoaded);
		
		lblConversation.setFontSize(30);
		lblConversation.setVerticalAlignment(SwingConstants.BOTTOM);
		lblConversation.setBounds(440, 11, 1099, 74);
		contentPane.add(lblConversation);
		
		HBPanel panelSendMessage = new HBPanel("Send New Message To Existing Conversation Above", true);
		panelSendMessage.setBounds(440, 736, 1295, 111);
		contentPane.add(panelSendMessage);
		panelSendMessage.setLayout(null);
		
		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(10, 21, 1016, 72);
		panelSendMessage.add(spNewMessage);
		
		txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 23));
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		// Uses key release, so the text already contains the typed character when the segment
		// counter is recomputed.
		txtMessage.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				updateSMSInformation();
			}
		});
		// Typing is blocked until a thread is chosen, because sendSMS needs a selected thread for
		// the phone number.
		txtMessage.setEnabled(false);
		spNewMessage.setViewportView(txtMessage);
		
		
		lblSMSLength.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblSMSLength.setHorizontalAlignment(SwingConstants.CENTER);
		lblSMSLength.setBounds(1041, 11, 239, 20);
		panelSendMessage.add(lblSMSLength);
		
		
		btnSend.setBounds(1144, 31, 136, 62);
		panelSendMessage.add(btnSend);
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				sendSMS();
			}
		});
		btnSend.setFont(new Font("Tahoma", Font.PLAIN, 24));
		// Starts disabled; it is handed to SMSModule.updateComponents on every key release and MMS
		// toggle, while threadClicked only ever disables it.
		btnSend.setEnabled(false);
		
		// Toggling MMS reruns the same update as typing, because the length display and send state
		// are computed with the checkbox.
		cbSendAsMMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSMSInformation();
			}
		});
		cbSendAsMMS.setBounds(1035, 38, 103, 21);
		panelSendMessage.add(cbSendAsMMS);
		
		btnMarkUnread.setFontSize(20);
		btnMarkUnread.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnMarkUnread.setEnabled(false);
		btnMarkUnread.setBounds(1750, 476, 141, 82);
		
		contentPane.add(btnMarkUnread);
		
		// Toggling the filter reloads the thread list; loadSMS clears only the thread table, not
		// the message table.
		chckbxOnlyShowUnread.setSelected(true);
		chckbxOnlyShowUnread.setBounds(17, 11, 289, 23);
		chckbxOnlyShowUnread.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				loadSMS();
			}
		});
		contentPane.add(chckbxOnlyShowUnread);
		
		btnCreateNewThread.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				newThread();
			}
		});
		btnCreateNewThread.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCreateNewThread.setBounds(23, 802, 402, 46);
		
		contentPane.add(btnCreateNewThread);
		
		
		
		btnCheckForNew.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCheckForNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				checkForNewMessages();
			}
		});
		btnCheckForNew.setBounds(23, 745, 402, 46);
		contentPane.add(btnCheckForNew);
		
		btnViewCustomer.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewAccount();
			}
		});
		btnViewCustomer.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewCustomer.setEnabled(false);
		btnViewCustomer.setBounds(1750, 92, 141, 55);
		contentPane.add(btnViewCustomer);
		btnMarkSelectedAsGrayList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				markSelectedAsGraylist();
			}
		});
		btnMarkSelectedAsGrayList.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnMarkSelectedAsGrayList.setEnabled(false);
		btnMarkSelectedAsGrayList.setBounds(1750, 290, 141, 82);
		contentPane.add(btnMarkSelectedAsGrayList);
		btnSMSView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSMS();
			}
		});
		btnSMSView.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSMSView.setEnabled(false);
		btnSMSView.setBounds(1750, 224, 141, 55);
		contentPane.add(btnSMSView);
		
		btnSMSCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				smsCopy();
			}
		});
		btnSMSCopy.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSMSCopy.setEnabled(false);
		btnSMSCopy.setBounds(1750, 158, 141, 55);
		contentPane.add(btnSMSCopy);
		
		HBPanel panel = new HBPanel("Legend", true);
		panel.setLayout(null);
		panel.setBounds(1549, 11, 342, 69);
		contentPane.add(panel);
		
		HBLabel lblFromCustomerRead = new HBLabel("From Customer - Read");
		lblFromCustomerRead.setHorizontalAlignment(SwingConstants.CENTER);
		lblFromCustomerRead.setFontColor(Constants.GREEN);
		lblFromCustomerRead.setBackground(Constants.GRAY);
		lblFromCustomerRead.setBounds(10, 21, 160, 20);
		panel.add(lblFromCustomerRead);
		
		HBLabel lblFromCustomerUnread = new HBLabel("From Customer - Unread");
		lblFromCustomerUnread.setHorizontalAlignment(SwingConstants.CENTER);
		lblFromCustomerUnread.setFontColor(Constants.GREEN);
		lblFromCustomerUnread.setBackground(Color.WHITE);
		lblFromCustomerUnread.setBounds(10, 41, 160, 20);
		panel.add(lblFromCustomerUnread);
		
		HBLabel lblToCustomerRead = new HBLabel("To Customer - Read");
		lblToCustomerRead.setHorizontalAlignment(SwingConstants.CENTER);
		lblToCustomerRead.setFontColor(Constants.RED);
		lblToCustomerRead.setBackground(Constants.GRAY);
		lblToCustomerRead.setBounds(179, 21, 154, 20);
		panel.add(lblToCustomerRead);
		
		HBLabel lblToCustomerUnread = new HBLabel("To Customer - Unread");
		lblToCustomerUnread.setHorizontalAlignment(SwingConstants.CENTER);
		lblToCustomerUnread.setFontColor(Constants.RED);
		lblToCustomerUnread.setBackground(Color.WHITE);
		lblToCustomerUnread.setBounds(179, 41, 154, 20);
		panel.add(lblToCustomerUnread);
		btnMarkUnread.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0)
			{
				setRead(false);
			}
		});
		
	}
	
	/**
	 * Only a single selected message can be copied. smsSelected enables the Copy button only when
	 * exactly one row is selected.
	 */
	private void smsCopy()
	{
		HBObject hbo = table.getSelectedObject();
		if(null == hbo)
		{
			JOptionPane.showMessageDialog(this, "Must select an SMS.");
		}
		else
		{
			ToroSmsMessage sms = (ToroSmsMessage) hbo;
			Utils.putStringOnClipboard(sms.getText());
			Utils.showMessageInformation("SMS copied to clipboard.");
		}
	}


	/**
	 * After the viewer closes, the selected row is redrawn from the message object so that its
	 * current state, such as read status, is shown.
	 */
	protected void viewSMS() 
	{
		HBObject hbo = table.getSelectedObject();
		if(null == hbo)
		{
			JOptionPane.showMessageDialog(this, "Must select an SMS.");
		}
		else
		{
			ToroSmsMessage sms = (ToroSmsMessage) hbo;
			DialogSMSViewer d = new DialogSMSViewer(user, sms);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			table.updateSelectedRow(sms);
		}
	}

	/**
	 * fb starts at 0, which equals YES_OPTION, so a single selected row skips the confirmation and
	 * goes straight to the reason prompt. With several rows, answering No or closing the dialog
	 * shows the explanation instead. For example, with 3 rows selected, Yes, and a reason entered,
	 * each of the 3 messages is marked read, given consent code 3 with the user id and reason, and
	 * redrawn. Only a cancelled prompt (null) stops the loop.
	 */
	protected void markSelectedAsGraylist() 
	{
		int[] rows = table.getSelectedRows();
		int fb = 0;
		if(rows.length>1)
		{
			fb = JOptionPane.showConfirmDialog(this, "<html>There are "+rows.length+" selected.<br><br>Are you setting these all to the Gray List for the same reason?</html>", "All the same reason?", JOptionPane.YES_NO_OPTION);
		}
		if(fb==JOptionPane.YES_OPTION)
		{
			String reason = JOptionPane.showInputDialog("Reason for moving to Gray List?");
			if(reason != null)
			{
				for (int i = 0; i < rows.length; i++) 
				{
					ToroSmsMessage sms = (ToroSmsMessage) table.getObject(rows[i]);
					SMSModule.messageSetRead(sms);
					sms.setAsConsentSMS(db, 3, user.getId(), reason);
					table.updateRow(rows[i], sms);
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "<html>A reason must be given for Gray List messages.<br><br>Select a group of messages that will have the same reason.</html>");
		}
	}
	
	/**
	 * Currently just a full reload of the thread list through loadSMS.
	 */
	protected void checkForNewMessages() 
	{
		loadSMS();
	}
	
	/**
	 * The thread list is reloaded only when the new-message dialog reports success, so cancelling
	 * it leaves the view as it was.
	 */
	protected void newThread()
	{
		DialogNewSMS d = new DialogNewSMS(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if(d.wasSuccessful())
		{
			checkForNewMessages();
		}
	}

	/**
	 * Returns null when no thread row is selected; every caller checks for this before using the
	 * result.
	 */
	private SMSThread getSelectedThread()
	{
		SMSThread smsT = null;
		HBObject hbo = tableThreads.getSelectedObject();
		if(hbo!=null)
		{
			smsT = (SMSThread)hbo;
		}
		return smsT;
	}
	
	/**
	 * Does nothing without a selected thread. The stripped text must pass SMSModule.isTextValid,
	 * and the thread's phone number is parsed as a Long to build the queued SmsSent. When queuing
	 * succeeds, the draft is cleared and the counter recomputed. The message table is not
	 * reloaded, so the new message appears only after the thread is loaded again.
	 */
	protected void sendSMS() 
	{
		SMSThread thread = getSelectedThread();
		if( null != thread)
		{
			try 
			{
				String text = txtMessage.getText().strip();
				boolean valid = SMSModule.isTextValid(text, true);
				if(valid)
				{
					boolean successfullyQueued = SMSModule.queueSms(new SmsSent(Long.valueOf(thread.getCustomerPhoneNumber()), text, "CONVERSATION", cbSendAsMMS.isSelected()));
					if( successfullyQueued )
					{
						txtMessage.setText("");
						updateSMSInformation();
					}
					else
						Utils.showMessageError("SMS failed to be sent to the SMS Queue.<br><br>Customer: "+thread.getCustomerName());
				}
			}
			catch (ToroExceptionSMSBasic e1) 
			{
				// Validation or queue failures raised as ToroExceptionSMSBasic are shown to the
				// user instead of propagating.
				Utils.showMessageError(e1);
			}
		}
	}
	
	/**
	 * Hides every message of the selected thread through messageSetNotVisible after one
	 * confirmation that shows the count. Then it removes the thread row and empties the message
	 * table, so no stale conversation stays on screen.
	 */
	protected void deleteAllMessages() 
	{
		SMSThread thread = getSelectedThread();
		if(  null != thread)
		{
			Collection<ToroSmsMessage> messages = thread.getSMS();
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + messages.size() + " message(s)?", "Delete?", JOptionPane.YES_NO_OPTION);
			// 0 is JOptionPane.YES_OPTION; No or closing the dialog leaves everything unchanged.
			if( fb==0 )
			{
				for( ToroSmsMessage sms : messages )
				{
					sms = SMSModule.messageSetNotVisible(sms);
				}
				tableThreads.removeSelectedRow();
				table.clear();
			}
		}
	}
	
	/**
	 * Each selected message is hidden and then removed from the thread by its message id. The
	 * thread's unread state is then recomputed, and threadClicked rebuilds the message table from
	 * the messages that remain.
	 */
	protected void deleteSelectedMessages() 
	{
		SMSThread thread = getSelectedThread();
		if(  null != thread)
		{
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + table.getSelectedRowCount() + " message(s)?", "Delete?", JOptionPane.YES_NO_OPTION);
			if( fb==0 )
			{
				for( HBObject hbo : table.getSelectedObjects() )
				{
					ToroSmsMessage sms = (ToroSmsMessage)hbo;
					sms = SMSModule.messageSetNotVisible(sms);
					thread.removeSMS(sms.getMessageId());
				}
				thread.checkForUnread();
				threadClicked(thread);
			}
		}
	}

	/**
	 * Applies the read flag to every selected message, then recomputes the selected thread's
	 * unread state and redraws its row. This keeps the thread list's unread marking in step with
	 * the messages.
	 */
	protected void setRead(boolean isRead)
	{
		int[] rows = table.getSelectedRows();
		for( int i = 0; i < rows.length; i++ )
		{
			ToroSmsMessage sms = (ToroSmsMessage) table.getObject(rows[i]);
			sms = SMSModule.messageSetReadOrUnread(sms, isRead);
		}
		SMSThread thread = getSelectedThread();
		if(thread!=null)
		{
			thread.checkForUnread();
			tableThreads.updateSelectedRow(thread);
		}
	}

	/**
	 * Button states follow the selection size. With 0 rows every message action is disabled. With
	 * 2 rows read, unread, delete and graylist are enabled, but view and copy are not. With 1 row
	 * that is already read, Mark Read is disabled, Mark Unread is enabled, and view and copy are
	 * enabled.
	 */
	protected void smsSelected() 
	{
		int selectedRowCount = table.getSelectedRowCount();
		boolean atleastOneRowSelected = selectedRowCount > 0;
		
		btnSMSView.setEnabled(false);
		btnSMSCopy.setEnabled(false);
		btnMarkRead.setEnabled(atleastOneRowSelected);
		btnMarkUnread.setEnabled(atleastOneRowSelected);
		btnDeleteSelectedMessages.setEnabled(atleastOneRowSelected);
		btnMarkSelectedAsGrayList.setEnabled(atleastOneRowSelected);
		if( selectedRowCount == 1 )
		{
			ToroSmsMessage sms = (ToroSmsMessage) table.getSelectedObject();
			btnMarkRead.setEnabled(!sms.getRead());
			btnMarkUnread.setEnabled(sms.getRead());
			btnSMSView.setEnabled(true);
			btnSMSCopy.setEnabled(true);
		}
	}

	/**
	 * The draft and the message table are cleared first, so switching threads never mixes two
	 * conversations. For a thread, each message is tagged with the thread's customer name before
	 * its row is added. The heading shows the name and number, or the number with a note that no
	 * account is linked, and the last row is selected. A null object disables sending and deleting
	 * and blanks the heading.
	 */
	protected SMSThread threadClicked(HBObject selectedObject) 
	{
		txtMessage.setText("");
		table.clear();
		SMSThread thread = null;
		if(null!=selectedObject)
		{
			btnViewCustomer.setEnabled(tableThreads.getSelectedRowCount()>0);
			thread = (SMSThread)selectedObject;
			
			String accountName = thread.getCustomerName();
			
			// This overrides the setting two lines above: View Customer is enabled only when the
			// thread has a customer name.
			btnViewCustomer.setEnabled(accountName != null);
			for( ToroSmsMessage sms : thread.getSMS() )
			{					
				sms.setCustomerName(accountName);
				table.addRow(sms);
			}
			txtMessage.setEnabled(true);
			btnDeleteAllMessages.setEnabled(true);
			
			if(accountName != null)
				lblConversation.setText(true, "Conversation with "+accountName+" ["+thread.getCustomerPhoneNumber()+"]");
			else
				lblConversation.setText(true, "Conversation with "+thread.getCustomerPhoneNumber()+" [No account associated]");
			
			Utils.selectLastRow(table);
		}
		else
		{
			txtMessage.setEnabled(false);
			btnSend.setEnabled(false);
			btnDeleteAllMessages.setEnabled(false);
			lblConversation.setText("");
		}
		return thread;
	}
	

	/**
	 * Rebuilds the thread table from SMSModule, using the unread-only filter, and reorders the map
	 * by its values before adding rows. The logs compare the map size with the resulting row
	 * count, and the label reports the map size.
	 */
	private void loadSMS() 
	{
		tableThreads.clear();
		
		LinkedHashMap<Long, SMSThread> threads = SMSModule.smsGetThreads(chckbxOnlyShowUnread.isSelected());
		
		threads = Utils.sortByValue(threads);
		
		LOGGER.info("ALL THREADS MEETING CRITERIA = "+threads.size());
		
		for(SMSThread thread : threads.values())
		{
			tableThreads.addRow(thread);
		}
		
		LOGGER.info("THREADS LOADED = "+tableThreads.getRowCount());
		LOGGER.info("");
		
		lblThreadsLoaded.setText(threads.size()+" Threads Loaded");
	}

	/**
	 * Reentrancy guard for thread selection. threadClicked and updateSelectedRow change the thread
	 * table, and any selection events they cause while this is true are ignored.
	 */
	boolean doingStuff = false;
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{
		// The metadata index identifies which table fired: the thread table loads a conversation,
		// and the message table updates the buttons.
		if(table.getMetaDataIndex()==SMSThread.MDI_BASIC)
		{
			//Threads Selected
			if(!doingStuff)
			{
				doingStuff = true;
				SMSThread thread = threadClicked(selectedObject);
				// Redraws the clicked thread's row after its messages are loaded, so the row shows
				// the thread object's current state.
				if(thread!=null)
					tableThreads.updateSelectedRow(thread);
				doingStuff = false;
			}
		}
		else if(table.getMetaDataIndex()==ToroSmsMessage.MDI_BASIC)
		{
			//Messages Selected
			smsSelected();
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) 
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) 
	{
		// Double-clicking a message opens the same viewer as the View SMS button; double-clicking
		// a thread opens its customer account.
		if(table.getMetaDataIndex() == ToroSmsMessage.MDI_BASIC)
		{
			if(null != selectedObject)
			{
				ToroSmsMessage sms = (ToroSmsMessage) selectedObject;
				DialogSMSViewer d = new DialogSMSViewer(user, sms);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
		else if(table.getMetaDataIndex() == SMSThread.MDI_BASIC)
		{
			if(null != selectedObject)
			{
				SMSThread thread = (SMSThread) selectedObject;
				viewAccount(thread);
			}
		}
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * Uses the selected thread; with no selection the overload below does nothing.
	 */
	private void viewAccount() 
	{
		SMSThread smsThread = getSelectedThread();
		viewAccount(smsThread);
	}
	
	/**
	 * Looks up the account by the thread's phone number. If there is no thread or no matching
	 * account, no dialog opens and no message is shown.
	 */
	private void viewAccount(SMSThread thread) 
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
	
	protected void updateSMSInformation() 
	{
		// Recomputes the length label and send-button state from the current draft and MMS
		// checkbox through SMSModule.
		SMSModule.updateComponents(txtMessage,lblSMSLength,btnSend,cbSendAsMMS,null,0);
	}
}
