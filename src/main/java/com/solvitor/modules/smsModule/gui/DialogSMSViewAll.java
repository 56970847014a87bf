/*
 * Shows the SMS messages whose dates fall between two chosen dates in a table, lets the user act
 * on the selected ones, and queues a reply to the sender of a single selected message. The
 * constructor lays out the fixed-position widgets, and only when a user is present builds the
 * table, sets the date range and loads rows. Two callbacks then drive everything: table selection
 * runs smsSelected, which sets which buttons and the reply panel are usable, and any date change
 * reloads the table. The row actions change each message through SMSModule and write the returned
 * object back into its row.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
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
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Serves as the table's callback target and as the callback for both date panels, so the same
 * instance reacts to row selection and to date edits.
 */
public class DialogSMSViewAll 
extends SMoKEDialogWithEscape
implements CallbackHBTable, CallbackRefreshAfterDateChange
{
	//Auto-generated
	private static final long serialVersionUID = 5643471893494914926L;
	
	//Private
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Database handle used for the account's cell provider when sending and for recording graylist
	 * consent.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private JScrollPane spTable =  new JScrollPane();
	private HBTable table;
	private HBPanel panelSendMessage = new HBPanel("Send New Message", true);
	private HBCheckBox cbSendAsMMS = new HBCheckBox("<center>Send<br>as<br>MMS");
	private JTextArea txtMessage = new JTextArea();
	private HBButton btnSend = new HBButton("Send");
	private HBButton btnMarkRead = new HBButton(  "<html><center>Mark<br>Selected<br>As Read</html>\r\n");   
	private HBButton btnMarkUnread =  new HBButton(  "<html><center>Mark<br>Selected<br>As Unread</html>\r\n");   
	private HBButton btnDeleteSelectedMessages = new HBButton(   "<html><center>Delete<br>Selected<br>Messages</html>");   
	private HBButton btnDeleteAllMessages = new HBButton(  "<html><center>Delete<br>All\r\n<br>Messages</html>");   
	private HBLabel lblSMSLoaded = new HBLabel("0 Messages Loaded");	
	private HBLabel lblSMSLength = new HBLabel(SMSModule.getSegmentStringBlank());
	private HBButton btnCreateNewMessage = new HBButton("Create New Text Message");
	private final HBButton btnCheckForNew = new HBButton("Check For New Messages");
	private HBButton btnViewCustomer = new HBButton("View<br>Customer");
	private HBButton btnMarkSelectedAsGrayList = new HBButton(  "<html><center>Mark<br>Selected<br>As Graylist</html>\r\n");   
	private HBButton btnViewSMS = new HBButton(  "View<br>SMS"); 
	/**
	 * Holds a fixed placeholder start date until setupGUI sets the real start.
	 */
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start Date & Time", new DateTime(2013,1,1,0,0,0),true,false,false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End Date & Time",null,true,false,true);
	
	/**
	 * A null start or end is allowed and replaced by a default in setupGUI; with a null user only
	 * the bare layout is built and no table exists.
	 */
	public DialogSMSViewAll(HBUser user,DateTime start, DateTime end) 
	{
		super(user);
		
		buildGUI();
		
		if(this.user!=null)
		{		
			buildTables();
			// Runs after buildTables because it ends by loading messages into the table.
			setupGUI(start, end);
		}
	}

	private void buildTables() 
	{	
		table = new HBTable(ToroSmsMessage.getMetaData(user,this, ToroSmsMessage.MDI_BASIC));
		spTable.setViewportView(table);	
	}

	private void setupGUI(DateTime start, DateTime end) 
	{
		// Delete buttons are shown only to admin or dev users, and they stay disabled until a
		// selection enables them in smsSelected.
		btnDeleteAllMessages.setVisible(SystemAccess.userIsAdminOrDev(this.user));
		btnDeleteSelectedMessages.setVisible(SystemAccess.userIsAdminOrDev(this.user));
		
		// Only SMSModule.updateComponents, reached through updateSMSInformation, can turn sending
		// back on, since nothing else here enables this button.
		btnSend.setEnabled(false);
		
		// Registered before the dates are set, so every later change to either panel reaches
		// datesWereChanged and reloads the table.
		panelDateComponentStart.setCallback(this);
		panelDateComponentEnd.setCallback(this);
		DateTime now = new DateTime();
		// With no start given, the range begins on the first day of the current month, found from
		// the same "now" used for a missing end.
		if(start==null)
		{
			panelDateComponentStart.setDate(Utils.getFirstDateOfMonth(now));
		}
		else
		{
			panelDateComponentStart.setDate(start);
		}
		if(end==null)
		{
			panelDateComponentEnd.setDate(now);				
		}
		else
		{
			panelDateComponentEnd.setDate(end);
		}
		
		// Hidden until exactly one row is selected, because a reply goes to that one message's
		// customer.
		panelSendMessage.setVisible(false);
		checkForNewMessages();
		
	}

	/**
	 * Uses a null layout, so every component's position and size is fixed by its setBounds call
	 * inside a 1920 by 908 window.
	 */
	private void buildGUI() 
	{
		setTitle("SMS Inbox");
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
				close();
			}
		});
		
		spTable.setBounds(23, 101, 1717, 626);
		contentPane.add(spTable);
		btnMarkRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	
				setRead(true);
			}
		});
		btnMarkRead.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnMarkRead.setBounds(1750, 350, 141, 82);
		contentPane.add(btnMarkRead);
		btnDeleteSelectedMessages.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				deleteSelectedMessages();
			}
		});
		btnDeleteSelectedMessages.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnDeleteSelectedMessages.setBounds(1750, 552, 141, 82);
		contentPane.add(btnDeleteSelectedMessages);
		btnDeleteAllMessages.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				deleteAllMessages();
			}
		});
		btnDeleteAllMessages.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnDeleteAllMessages.setBounds(1750, 645, 141, 82);
		contentPane.add(btnDeleteAllMessages);
		// Widens the vertical scroll bar to 50 pixels; the huge preferred height lets the scroll
		// pane stretch it to full length.
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE)); 
		// These row actions start disabled and become usable through smsSelected once rows are
		// selected.
		btnMarkRead.setEnabled(false);
		btnDeleteSelectedMessages.setEnabled(false);
		btnDeleteAllMessages.setEnabled(false);
		lblSMSLoaded.setVerticalAlignment(SwingConstants.TOP);
		lblSMSLoaded.setBounds(23, 80, 175, 23);
		contentPane.add(lblSMSLoaded);
		panelSendMessage.setBounds(440, 743, 1295, 104);
		contentPane.add(panelSendMessage);
		panelSendMessage.setLayout(null);
		
		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(10, 21, 1016, 72);
		panelSendMessage.add(spNewMessage);
		txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 23));
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		// Recomputes the length label and send state after each key is released, so the label
		// follows the text as it is typed.
		txtMessage.addKeyListener(new KeyAdapter() 
		{
			public void keyReleased(KeyEvent arg0)
			{
				updateSMSInformation();
			}
		});
	
		// Enabled by the first selection event in smsSelected and never disabled again here.
		txtMessage.setEnabled(false);
		spNewMessage.setViewportView(txtMessage);
		lblSMSLength.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblSMSLength.setHorizontalAlignment(SwingConstants.CENTER);
		lblSMSLength.setBounds(1041, 11, 239, 20);
		panelSendMessage.add(lblSMSLength);
		btnSend.setBounds(1095, 32, 185, 61);
		panelSendMessage.add(btnSend);
		btnSend.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				sendSMS();
			}
		});
		btnSend.setFont(new Font("Tahoma", Font.PLAIN, 24));
		// Toggling MMS reruns the length and send-state update, since the message type is passed
		// to SMSModule.updateComponents.
		cbSendAsMMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSMSInformation();
			}
		});
		
		cbSendAsMMS.setBounds(1033, 32, 56, 61);
		panelSendMessage.add(cbSendAsMMS);
		btnMarkUnread.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnMarkUnread.setEnabled(false);
		btnMarkUnread.setBounds(1750, 443, 141, 82);
		contentPane.add(btnMarkUnread);
		btnCreateNewMessage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newMessage();
			}
		});
		btnCreateNewMessage.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCreateNewMessage.setBounds(23, 802, 402, 46);
		contentPane.add(btnCreateNewMessage);
		btnCheckForNew.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCheckForNew.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				checkForNewMessages();
			}
		});
		btnCheckForNew.setBounds(23, 745, 402, 46);
		contentPane.add(btnCheckForNew);
		btnViewCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewAccount();
			}
		});
		btnViewCustomer.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewCustomer.setEnabled(false);
		btnViewCustomer.setBounds(1750, 71, 141, 82);
		contentPane.add(btnViewCustomer);
		btnMarkSelectedAsGrayList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				markSelectedAsGraylist();
			}
		});
		btnMarkSelectedAsGrayList.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnMarkSelectedAsGrayList.setEnabled(false);
		btnMarkSelectedAsGrayList.setBounds(1750, 257, 141, 82);
		contentPane.add(btnMarkSelectedAsGrayList);
		btnViewSMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSMS();
			}
		});
		btnViewSMS.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewSMS.setEnabled(false);
		btnViewSMS.setBounds(1750, 164, 141, 82);
		contentPane.add(btnViewSMS);
		btnMarkUnread.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) {	
				setRead(false);
			}
		});
		
		
		panelDateComponentStart.setBounds(21, 18, 347, 55);
		contentPane.add(panelDateComponentStart);
		
		
		panelDateComponentEnd.setBounds(369, 18, 347, 55);
		contentPane.add(panelDateComponentEnd);
	}
	
	/**
	 * After the viewer's setVisible call returns, the same message object is written back to the
	 * selected row so that changes made in the viewer show in the table.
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
    		ToroSmsMessage sms = (ToroSmsMessage)hbo;
    		DialogSMSViewer d = new DialogSMSViewer(this.user,sms);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			table.updateSelectedRow(sms);
		}	
	}

	/**
	 * With one selected row no question is asked; with several, the user confirms that one reason
	 * fits them all, and answering No shows a notice without changing anything. Cancelling the
	 * reason prompt returns null and also leaves every row untouched.
	 */
	protected void markSelectedAsGraylist() 
	{
		int[] rows = table.getSelectedRows();
		int fb = JOptionPane.YES_OPTION; //assume the only one
		if(rows.length > 1)
		{
			String q = "<html>There are " + rows.length + " selected.<br><br>Are you setting these all to the Gray List for the same reason?</html>";
			
			//ask if it's for a group or not
			fb = JOptionPane.showConfirmDialog(	this, q	, "All the same reason?"
			, JOptionPane.YES_NO_OPTION
			);
		}
		if(fb == JOptionPane.YES_OPTION)
		{
			String reason = JOptionPane.showInputDialog("Reason for moving to Gray List?");	
			if(reason != null)
			{
				for(int i=0;i<rows.length;i++)
				{
					ToroSmsMessage sms = (ToroSmsMessage)table.getObject(rows[i]);
					// Each message is marked read first, and the returned object is the one given
					// graylist consent and put back in the row.
					sms= SMSModule.messageSetRead(sms);
					sms.setAsConsentSMS(db, 3, user.getId(),reason);	
					table.updateRow(rows[i],sms);		
				}
			}
	
		}
		else
		{
			JOptionPane.showMessageDialog(this
			, "<html>A reason must be given for Gray List messages.<br><br>Select a group of messages that will have the same reason.</html>");
		}
	}

	/**
	 * Re-runs the query for the current date range rather than fetching only messages newer than
	 * those shown.
	 */
	protected void checkForNewMessages() 
	{
		loadSMS();
	}

	/**
	 * Reloads the table only when the new-message dialog reports success.
	 */
	protected void newMessage() 
	{
		DialogNewSMS d = new DialogNewSMS(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if(d.wasSuccessful())
		{
			checkForNewMessages();
		}
	}

	/**
	 * Returns null when no row is selected, otherwise the first selected row's message.
	 */
	private ToroSmsMessage getSelectedSMS() 
	{
		ToroSmsMessage smsT = null;
		HBObject hbo = table.getSelectedObject();
		if(hbo!=null)
		{
			smsT = (ToroSmsMessage)hbo;
		}
		return(smsT);
	}

	/**
	 * Does nothing without a selected message. The text is stripped of leading and trailing
	 * whitespace before validation; invalid text shows nothing here, and a ToroExceptionSMSBasic
	 * from validation, queuing or the account lookup is shown as an error dialog.
	 */
	protected void sendSMS() 
	{
		ToroSmsMessage sms = getSelectedSMS();
		if(null != sms)
		{		
			try 
			{
				String text = txtMessage.getText().strip();
				boolean valid = SMSModule.isTextValid(text,true);
				
				if(valid)
				{
					// Builds the outgoing message from the selected message's phone number, tagged
					// "CONVERSATION", using the cell provider of that message's account and the
					// MMS checkbox.
					boolean successfullyQueued = SMSModule.queueSms(new SmsSent(sms.getCustomerPhoneNumber(),text, "CONVERSATION", sms.getAccount(db).getCellProvider(), cbSendAsMMS.isSelected()));
					
					if(successfullyQueued)
					{
						// The text is cleared and the label recomputed only on success, so a
						// failed queue keeps the typed reply.
						txtMessage.setText("");				
						updateSMSInformation();
						Utils.showMessageInformation("<html>Message sent to SMS Queue!<br><br>Customer: " + sms.getCustomerName());
					}
					else
					{
						Utils.showMessageError("<html>Message failed to be sent to SMS Queue!<br><br>Customer: " + sms.getCustomerName());
					}
				}
			}
			catch (ToroExceptionSMSBasic e1) 
			{
				Utils.showMessageError(e1);
			}
		}
		
	}

	/**
	 * Deletion only marks each message as not visible through SMSModule, and after confirmation
	 * the table's selected rows are removed from view; a null list skips the question entirely.
	 */
	private void deleteSMS(LinkedList<HBObject> hbos)
	{
		if(hbos != null)
		{
			int fb = JOptionPane.showConfirmDialog(	this
			, "Are you sure you want to delete " + hbos.size() + " message(s)?"
			, "Delete?"
			, JOptionPane.YES_NO_OPTION
			);
			if(fb == JOptionPane.YES_OPTION)
			{
				for(HBObject hbo : hbos) 
				{
					ToroSmsMessage sms = (ToroSmsMessage)hbo;
					sms = SMSModule.messageSetNotVisible(sms); 
				}
				table.removeSelectedRows();
			}
		}
	}
	
	/**
	 * Passes every loaded row to deleteSMS, so the confirmation count is the total number of rows.
	 */
	protected void deleteAllMessages()
	{
		LinkedList<HBObject> hbos = table.getObjects();
		
		deleteSMS(hbos);
	}

	protected void deleteSelectedMessages() 
	{
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		deleteSMS(hbos);
	}

	/**
	 * Works on each selected row in turn, writing back the object SMSModule returns so the table
	 * shows the new read state.
	 */
	protected void setRead(boolean isRead) 
	{
		int[] rows = table.getSelectedRows();
		for(int i=0;i<rows.length;i++)
		{
			ToroSmsMessage sms = (ToroSmsMessage)table.getObject(rows[i]);
			sms = SMSModule.messageSetReadOrUnread(sms,isRead);
			table.updateRow(rows[i],sms);
		}	
	}

	/**
	 * Sets every selection-dependent control from the current selection count; for example, two
	 * selected rows enable the read, unread, delete and graylist buttons but hide the reply panel
	 * and disable View SMS and View Customer.
	 */
	protected void smsSelected() 
	{
		int selectedRowCount = table.getSelectedRowCount();
		boolean atleastOneRowSelected = selectedRowCount > 0;
		
		btnViewCustomer.setEnabled(table.getSelectedRowCount() == 1);

		txtMessage.setEnabled(true);
		btnDeleteAllMessages.setEnabled(true);
		
		btnViewSMS.setEnabled(false); //has to be set later
		
		//has to be a selection better
		btnMarkRead.setEnabled(atleastOneRowSelected);
		btnMarkUnread.setEnabled(atleastOneRowSelected);
		btnDeleteSelectedMessages.setEnabled(atleastOneRowSelected);
		btnMarkSelectedAsGrayList.setEnabled(atleastOneRowSelected);
		
		// With one row, only the opposite read action is offered: a read message enables Mark
		// Unread and disables Mark Read.
		if(selectedRowCount==1)
		{
			ToroSmsMessage sms = (ToroSmsMessage)table.getSelectedObject();
			btnMarkRead.setEnabled(!sms.getRead());
			btnMarkUnread.setEnabled(sms.getRead());
			
			btnViewSMS.setEnabled(true);	
			
			panelSendMessage.setTitle("Send new message to " + sms.getCustomerName());
			panelSendMessage.setVisible(true);
		}
		else
		{
			panelSendMessage.setVisible(false);
		}
		
		
	}


	/**
	 * Asks SMSModule for messages between the two panel dates, newest sent first, then replaces
	 * the whole table content and updates the count label.
	 */
	private void loadSMS() 
	{				
		LinkedList<ToroSmsMessage> sms = SMSModule.smsGet(true, null,null,panelDateComponentStart.getDateTime(),panelDateComponentEnd.getDateTime(),"sentDate desc");
		LOGGER.info("SMS - Count = " + sms.size() + " | Start = " + panelDateComponentStart.getDateTime() + " | End = " + panelDateComponentEnd.getDateTime());
		
		table.clear();		
		for(ToroSmsMessage s : sms)
		{
			table.addRow(s);
		}

		lblSMSLoaded.setText(sms.size() + " Messages Loaded");
		LOGGER.info(table.getRowCount());
	}

	/**
	 * Reacts only when the event comes from a table using the basic SMS metadata.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) 
	{
		if(table.getMetaDataIndex()==ToroSmsMessage.MDI_BASIC)
		{
			smsSelected();
		}
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Opens the message viewer for the double-clicked row.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) 
	{
		if(table.getMetaDataIndex()==ToroSmsMessage.MDI_BASIC)
		{
			if(null!=selectedObject)
			{
	    		ToroSmsMessage sms = (ToroSmsMessage)selectedObject;
	    		DialogSMSViewer d = new DialogSMSViewer(this.user,sms);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
		else if(table.getMetaDataIndex()==ToroSmsMessage.MDI_BASIC)
		{
			if(null != selectedObject)
			{
				ToroSmsMessage sms = (ToroSmsMessage)selectedObject;
        		viewAccount(sms);
			}
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	
    /**
     * Opens the customer account of the selected message, or does nothing if none is selected.
     */
    private void viewAccount() 
    {
        ToroSmsMessage sms = getSelectedSMS();
		viewAccount(sms);
    }
    
    /**
     * Finds the account by the message's phone number with a fresh database handle; when no
     * account matches, no dialog opens.
     */
    private void viewAccount(ToroSmsMessage sms) 
    {
        if(sms != null)
        {
        	HBAccount a = ToroSmsMessage.lookupAccountForPhoneNumber(SmokeUtils.getDB(),sms.getCustomerPhoneNumber());
        	if(a != null)
        	{
        		DialogAccountInformation d = new DialogAccountInformation(user,a);
        		d.setLocationRelativeTo(this);
        		d.setVisible(true);
        	}
        }
	}

	/**
	 * Any change to either date panel reloads the table, regardless of the panel id or the new
	 * value.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) 
	{
		loadSMS();
	}
	
	/**
	 * Hands the text area, length label, send button and MMS box to SMSModule, which derives the
	 * segment text and the send button state from the current text.
	 */
	protected void updateSMSInformation()
	{
		SMSModule.updateComponents(txtMessage, lblSMSLength, btnSend, cbSendAsMMS,null,0);
	}
}
