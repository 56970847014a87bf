/*
 * A Swing dialog for one user's internal messages, with a thread list on the left and the selected
 * thread's messages, or a button linking to the item a thread refers to, on the right. The unread,
 * flagged and archived checkboxes and the two date panels all feed reloadThreads, which refills
 * the thread table from the global database. Selection events from both tables come back through
 * doSomethingWhenTableIsSelected. Selecting a thread loads its messages, and selecting a message
 * fills the detail panel and marks the message read. The loadingThreads and loadingMessages flags
 * are set around changes the code makes to the tables, so that those changes do not re-enter the
 * selection handlers. The selectedThreadId and selectedMessageId fields let refreshMessages
 * restore the selection after a reload.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportEdit;
import com.solvitor.hellasbae.issueReport.gui.DialogIssueReports;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.gui.DialogVersionsForStore;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicePaymentHelper;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoiceViewer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

public class DialogMessages extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = -6518404762612367991L;
	/**
	 * Switch for the Unsend button: when true, messageSelected enables Unsend for every message;
	 * as false, only the sender of the selected message gets it enabled.
	 */
	private static final boolean allowUnsendAlways = false;

	/**
	 * Guard flag. While true, messageSelected returns at once, so rows added, updated or
	 * reselected by code do not mark messages read or repaint the detail panel.
	 */
	private boolean loadingMessages = false;
	/**
	 * Guard flag. While true, threadSelected returns at once. It is raised around every change the
	 * code makes to the thread table, including clears, row updates and removals.
	 */
	private boolean loadingThreads = false;
	/**
	 * Id of the last thread opened by threadSelected, with -1 meaning none. refreshMessages looks
	 * rows up by this id rather than by row index, because a reload can reorder the rows or drop
	 * them.
	 */
	private int selectedThreadId = -1;
	/**
	 * Id of the last message shown by messageSelected, with -1 meaning none. refreshMessages uses
	 * it to reselect the same message once the thread is reopened.
	 */
	private int selectedMessageId = -1;
	
	/**
	 * Root panel with a null layout, so every child below is placed by setBounds with fixed pixel
	 * coordinates.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	//Email specific	
	private HBTable tableThreadsPersonal;
	/**
	 * Message table of the open thread. Column 0 of each row holds the MessageInternal itself,
	 * which is why the code reads getValueAt(row, 0) and casts it.
	 */
	private HBTable tableMessages;
	private HBButton btnViewIssueReports = new HBButton("View Issue Reports");	
	
	private HBCheckBox cbIsFlaggedOnly = new HBCheckBox("Only show flagged messages");
	private HBCheckBox cbIsUnreadOnly = new HBCheckBox("Only show unread messages");
	private HBCheckBox chckbxShowArchived = new HBCheckBox("Include archived");
	private PanelDateComponent panelStart;
	private PanelDateComponent panelEnd;
	private HBPanel panelThread;
	private HBLabel lblSubject;
	private JScrollPane scrollPane_1;
	private JTextArea textArea;
	private HBButton btnFlag;
	private HBButton btnForward;
	private HBButton btnReply;
	private JTextField txtFrom;
	private JTextArea txtTo = new JTextArea();
	private HBPanel panelMessage;
	private JScrollPane scrollPane_2;
	private JTextField txtDate;
	private HBButton btnMarkUnread;
	private HBLabel lblUser;
	private HBButton btnUnsend;
	private HBLabel lblRead;
	private HBLabel lblUnread;
	/**
	 * Takes almost the same area as panelThread. updateVisibility shows one or the other, so a
	 * thread that refers to an issue report, release notes or an invoice shows this button in
	 * place of the message panel.
	 */
	private HBButton btnViewReference = new HBButton("View Issue Report");
	private HBLabel lblThreadTitle = new HBLabel("Threads");
	/**
	 * Its action command holds "true" or "false", set by setArchivedButtonCaption, and tells the
	 * listener whether a click archives or unarchives the thread.
	 */
	private HBButton btnArchiveThread = new HBButton("Archive Thread");
	private HBButton btnArchiveAllSelected;
	private HBButton btnViewInvoices = new HBButton("View Invoices");
	private HBLabel lblOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
	private HBLabel lblMessagesInYellow = new HBLabel("Messages in Yellow are Unread.");
	private HBLabel lblMessagesInPurple = new HBLabel("Messages in Purple are Flagged");
 
	/**
	 * buildGUI runs first because it creates the tables and labels that every later step touches.
	 * The remaining setup runs only for a non-null user, because it reads the user's id, name and
	 * inbox from the database.
	 */
	public DialogMessages(HBUser user) {
		super(user);
		buildGUI();
		if (user != null){
			updateTitle();
			updateVisibility(false, null);
			setupGUI();
		}
	}
	
	/**
	 * Sets the per-user filter state and the colour legend, then fills the invoice and
	 * issue-report buttons and loads the thread list. reloadThreads must come last here, because
	 * it reads the checkbox states set above.
	 */
	private void setupGUI() {
		// The property key is built from the user's id, so it differs for each user.
		cbIsUnreadOnly.setProperty("PROPERTY_MESSAGES_ONLY_SHOW_UNREAD_USER_" + user.getId(), true);
		// The offline label is set only here, so it shows the connection state as it was when the
		// dialog opened.
		lblOffline.setVisible(!SmokeUtils.isConnectedToInternet());
		lblUser.setText(true, "<center>" + user.getName() + "<br>Inbox");
		lblMessagesInYellow.setFontColor(Color.BLACK);
		lblMessagesInPurple.setBackground(Constants.PURPLE);
		lblMessagesInYellow.setFontColor(Color.BLACK);
		lblMessagesInYellow.setBackground(Constants.YELLOW);
		setupInvoiceAndIssueReportsButton();
		reloadThreads();
	}

	/**
	 * Builds the whole component tree and wires each button to its handler method. It makes no
	 * database call, so it also runs for a null user, for which the two tables stay null.
	 */
	private void buildGUI() {		
		setBounds(0, 0, 1824, 1022);
		contentPanel.setLayout(null);
		
		setContentPane(contentPanel);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1615, 886, 169, 74);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		HBButton btnCreateNewThread = new HBButton("Create New Thread");
		btnCreateNewThread.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCreateNewThread.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewMessage();
			}
		});
		btnCreateNewThread.setBounds(10, 818, 570, 57);
		
		contentPanel.add(btnCreateNewThread);
		
		cbIsUnreadOnly.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cbIsUnreadOnly.setBounds(6, 75, 180, 23);
		contentPanel.add(cbIsUnreadOnly);
		
		cbIsFlaggedOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadThreads();
			}
		});
		cbIsFlaggedOnly.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cbIsFlaggedOnly.setBounds(187, 75, 193, 23);
		contentPanel.add(cbIsFlaggedOnly);
				
		// Both date panels report changes back through setCallback(this) to datesWereChanged,
		// which reloads the thread list for the new range.
		panelStart = new PanelDateComponent("Start:", new DateTime(2016, 6, 15, 0, 0), true, true, false);
		panelStart.setSize(221, 57);
		panelStart.setCallback(this);
		panelStart.setLocation(10, 11);
		
		panelEnd = new PanelDateComponent("End: ", new DateTime(), true, true, true);
		panelEnd.setSize(221, 57);
		panelEnd.setCallback(this);
		panelEnd.setLocation(241, 11);
		
		contentPanel.add(panelStart);
		contentPanel.add(panelEnd);
		
		panelThread = new HBPanel();
		panelThread.setBorderWidth(2);
		panelThread.setBounds(590, 159, 1194, 716);
		contentPanel.add(panelThread);
		panelThread.setLayout(null);
		
		// Placed over panelThread; the two are never visible together, because updateVisibility
		// always sets them to opposite states or hides both.
		btnViewReference.setBounds(590, 171, 1184, 704);
		contentPanel.add(btnViewReference);
		btnViewReference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewReference(event.getActionCommand());
			}
		});
		btnViewReference.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		lblSubject = new HBLabel("Subject");
		lblSubject.setFontSize(30);
		lblSubject.setBounds(10, 11, 1001, 95);
		panelThread.add(lblSubject);
		
		panelMessage = new HBPanel();
		panelMessage.setBorderWidth(0);
		panelMessage.setBounds(437, 117, 753, 594);
		panelThread.add(panelMessage);
		panelMessage.setLayout(null);
		
		scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(48, 118, 698, 409);
		panelMessage.add(scrollPane_1);
		
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBackground(new Color(255, 255, 255));
		textArea.setEditable(false);
		scrollPane_1.setViewportView(textArea);
		
		btnForward = new HBButton("Forward");
		btnForward.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forward();
			}
		});
		btnForward.setBounds(483, 538, 129, 47);
		panelMessage.add(btnForward);
		
		btnReply = new HBButton("Reply");
		btnReply.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnReply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reply();
			}
		});
		btnReply.setBounds(617, 538, 129, 47);
		panelMessage.add(btnReply);
		
		txtFrom = new JTextField();		
		txtFrom.setBounds(48, 34, 351, 21);
		panelMessage.add(txtFrom);
		txtFrom.setText((String) null);
		txtFrom.setFont(new Font("Tahoma", Font.PLAIN, 12));
		txtFrom.setEditable(false);
		txtFrom.setColumns(10);
		txtFrom.setBackground(new Color(255, 255, 255));
		
		HBLabel lblFrom = new HBLabel("From");
		lblFrom.setBounds(0, 34, 38, 21);
		panelMessage.add(lblFrom);
		lblFrom.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblTo = new HBLabel("To");
		lblTo.setVerticalAlignment(SwingConstants.TOP);
		lblTo.setBounds(0, 66, 38, 54);
		panelMessage.add(lblTo);
		lblTo.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblTimestamp = new HBLabel("Date");
		lblTimestamp.setBounds(0, 8, 38, 21);
		panelMessage.add(lblTimestamp);
		lblTimestamp.setHorizontalAlignment(SwingConstants.RIGHT);
		
		scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(48, 61, 698, 50);
		panelMessage.add(scrollPane_2);
					
		txtTo.setEditable(false);
		scrollPane_2.setViewportView(txtTo);
		txtTo.setBackground(new Color(255, 255, 255));
		
		txtDate = new JTextField();
		txtDate.setText((String) null);
		txtDate.setFont(new Font("Tahoma", Font.PLAIN, 12));
		txtDate.setEditable(false);
		txtDate.setColumns(10);
		txtDate.setBackground(new Color(255, 255, 255));
		txtDate.setBounds(48, 7, 351, 21);
		panelMessage.add(txtDate);
		
		HBButton btnViewReadReceipts = new HBButton("<html><center>View<br>Read Receipts</html>");
		btnViewReadReceipts.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnViewReadReceipts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewReadReceipts();
			}
		});
		btnViewReadReceipts.setBounds(48, 538, 129, 47);
		panelMessage.add(btnViewReadReceipts);
		
		btnUnsend = new HBButton("Unsend");
		btnUnsend.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnUnsend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unsendMessage();
			}
		});
		btnUnsend.setBounds(344, 538, 129, 47);
		panelMessage.add(btnUnsend);
		
		lblRead = new HBLabel("Read: ");
		lblRead.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblRead.setBounds(187, 538, 92, 21);
		panelMessage.add(lblRead);
		
		lblUnread = new HBLabel("Unread: ");
		lblUnread.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblUnread.setBounds(187, 564, 92, 21);
		panelMessage.add(lblUnread);
		// BooleanUtils.toBoolean turns the command text into the flag. For example, a thread that
		// is not archived has command "true", so a click calls archiveThread(true).
		btnArchiveThread.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				archiveThread(BooleanUtils.toBoolean(e.getActionCommand()));
			}
		});
		
		btnArchiveThread.setBounds(184, 656, 163, 47);
		btnArchiveThread.setFontSize(14);
		panelThread.add(btnArchiveThread);
		
		btnMarkUnread = new HBButton("<html><center>Mark<br>Unread</html>");
		btnMarkUnread.setBounds(10, 656, 85, 47);
		panelThread.add(btnMarkUnread);
		btnMarkUnread.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				markUnread();
			}
		});
		btnMarkUnread.setFontSize(14);
		
		btnFlag = new HBButton("Flag");
		btnFlag.setBounds(105, 657, 69, 47);
		panelThread.add(btnFlag);
		btnFlag.setFontSize(14);
		btnFlag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				toggleFlagged();
			}
		});
		
		// The image path is relative to the process working directory. setFlagButton later
		// switches between this icon and the flagged one.
		btnFlag.setIcon(new ImageIcon(".\\data\\images\\misc\\notflagged.png"));
		
		HBButton btnRefresh = new HBButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshMessages();
			}
		});
		btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnRefresh.setBounds(10, 886, 570, 74);
		contentPanel.add(btnRefresh);
		
		lblUser = new HBLabel(true, "<center>The User's Name<br>Inbox");
		lblUser.setFontSize(18);
		lblUser.setHorizontalAlignment(SwingConstants.CENTER);
		lblUser.setBounds(472, 11, 574, 57);
		contentPanel.add(lblUser);
		chckbxShowArchived.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		chckbxShowArchived.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				reloadThreads();
			}
		});
		
		chckbxShowArchived.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				reloadThreads();
			}
		});
		
		cbIsUnreadOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				reloadThreads();
			}
		});
		chckbxShowArchived.setBounds(382, 75, 198, 23);
		contentPanel.add(chckbxShowArchived);
		
		lblThreadTitle.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblThreadTitle.setBounds(10, 105, 400, 23);
		contentPanel.add(lblThreadTitle);
		btnArchiveAllSelected = new HBButton("Archive All Selected Threads");
		btnArchiveAllSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				archiveAllSelectedThreads();
			}
		});
		btnArchiveAllSelected.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnArchiveAllSelected.setBounds(590, 886, 570, 74);
		contentPanel.add(btnArchiveAllSelected);
		
		lblOffline.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffline.setForeground(Color.RED);
		lblOffline.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblOffline.setBounds(590, 122, 702, 27);
		contentPanel.add(lblOffline);
		btnViewInvoices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewInvoices();
			}
		});
		
		btnViewInvoices.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewInvoices.setBounds(1302, 11, 482, 137);
		contentPanel.add(btnViewInvoices);
		
		lblMessagesInYellow.setHorizontalAlignment(SwingConstants.CENTER);
		lblMessagesInYellow.setBounds(10, 784, 285, 23);
		contentPanel.add(lblMessagesInYellow);
		
		lblMessagesInPurple.setHorizontalAlignment(SwingConstants.CENTER);
		lblMessagesInPurple.setBounds(295, 784, 285, 23);
		contentPanel.add(lblMessagesInPurple);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 117, 417, 528);
		panelThread.add(scrollPane);
		// Passing this as the callback routes the selection events of both tables to
		// doSomethingWhenTableIsSelected. That method tells the tables apart by their metadata
		// index, MessageInternal.MDI_BASIC or MessageThread.MDI_BASIC.
		if (user != null){
			tableMessages = new HBTable(MessageInternal.getMetaData(this.user, this, MessageInternal.MDI_BASIC));
			tableThreadsPersonal = new HBTable(MessageThread.getMetaData(this.user, this, MessageThread.MDI_BASIC));
		}
		// tableMessages stays null for a null user, so this viewport is then empty.
		scrollPane.setViewportView(tableMessages);
		
		JScrollPane spThreads = new JScrollPane();
		spThreads.setBounds(10, 126, 570, 657);
		contentPanel.add(spThreads);
		spThreads.setViewportView(tableThreadsPersonal);
		
		btnViewIssueReports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewIssueReports();
			}
		});
		btnViewIssueReports.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewIssueReports.setBounds(1056, 11, 236, 74);
		contentPanel.add(btnViewIssueReports);
		
		HBButton btnViewReleaseNotes = new HBButton("View Release Notes");
		btnViewReleaseNotes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewReleaseNotes();
			}
		});
		btnViewReleaseNotes.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewReleaseNotes.setBounds(1056, 96, 236, 52);
		contentPanel.add(btnViewReleaseNotes);
		
		
	}

	/**
	 * Opens the release-notes dialog for this store, passing the cached dbSupport field instead of
	 * calling getSupportDB.
	 */
	protected void viewReleaseNotes() {
		DialogVersionsForStore d = new DialogVersionsForStore(user, dbSupport, null);		
		d.setLocationRelativeTo(this);				
		d.setVisible(true);				
	}

	/**
	 * Opens the list of issue reports for the current user; the button that calls this is enabled
	 * only while setupInvoiceAndIssueReportsButton counts at least one report.
	 */
	protected void viewIssueReports() {
		DialogIssueReports d = new DialogIssueReports(user);		
		d.setLocationRelativeTo(this);		
		d.setVisible(true);		
	}

	/**
	 * Recomputes the text, colour and visibility of the invoice and issue-report buttons from the
	 * store's balances and the user's open report count. viewInvoices calls it again after its
	 * dialog returns.
	 */
	private void setupInvoiceAndIssueReportsButton() {
		Store store = SmokeUtils.getStore();
		
		double pastDue = store.getPastDue();
		double total = store.getTotalDue();
		
		// A zero or negative total means nothing is owed, so the button turns green and shows no
		// amounts.
		if (total <= 0){			
			btnViewInvoices.setBackgroundGreen();
			btnViewInvoices.setText("View Invoices Due<br>Balance is good!", true);
		}
		else {
			String s = "View Invoices<br>";			
			s += Constants.CURRENCY.format(total) + " " + store.getBalanceDueDate();
								
			Color c = store.getBalanceDueColor();
			// A past-due amount overrides the store's own colour with red and adds a warning that
			// depends on the day of the month. For example, a total of 250, past due of 50 and day
			// 7 gives red text with both amounts and the per-day fee notice; on day 11 the
			// suspension warning is shown instead.
			if (pastDue > 0){
				s += "<br>" + Constants.CURRENCY.format(pastDue) + " Past Due With Late Fees";
				if (DateTime.now().getDayOfMonth() <= 10){
					s += "<br>[$10/Day Late Fee. License Supension will occur on the 10th of the month.]";
				}
				else {
					s += "<br>THIS STORE IS OVER 10 DAYS PAST DUE. LICENSE WILL BE SUSPENDED. PAY IMMEDIATELY";
				}
				
				c = Constants.RED; //Red				
			}
			
			btnViewInvoices.setBackground(c);				
			btnViewInvoices.setText(s, true);			
		} 
		
		// The invoice button is shown only to users for whom sendHBInvoices returns true, whatever
		// its colour.
		btnViewInvoices.setVisible(user.sendHBInvoices());
				
		int count = IssueReport.getCountForUser(user);
		btnViewIssueReports.setText(count +"<br>Issue Reports<br>Need Attention", true);
		// With zero open reports the button is disabled and green, so it cannot open an empty
		// list; any positive count makes it red and clickable.
		if (count > 0){
			btnViewIssueReports.setEnabled(true);
			btnViewIssueReports.setBackgroundRed();
		}
		else {
			btnViewIssueReports.setEnabled(false);
			btnViewIssueReports.setBackgroundGreen();
		}
	}
	
	/**
	 * The button is rebuilt after setVisible returns, so a payment made in the dialog changes the
	 * balance shown. A failure to open the dialog is reported and the button is left as it was.
	 */
	protected void viewInvoices() {
		try {
			DialogInvoicePaymentHelper d = new DialogInvoicePaymentHelper(user);		
			d.setLocationRelativeTo(this);				
			d.setVisible(true);			
			
			setupInvoiceAndIssueReportsButton();			
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}		
	}

	/**
	 * The window title shows the unread count read from the global database, so it stays right
	 * after messages are marked read or unread.
	 */
	private void updateTitle(){
		int count = getSupportDB().getUnreadMessageCount(user.getGlobalUser());
		setTitle("Messages [" + count + " unread]");
	}
	
	private DatabaseAccessGlobal dbSupport = null;
	/**
	 * Fetches the global database access on first use and caches it in dbSupport for every later
	 * call in this dialog.
	 */
	private DatabaseAccessGlobal getSupportDB() {
		if (dbSupport == null){
			dbSupport = SmokeUtils.getDatabaseGlobal();
		}
		return dbSupport;
	}

	/**
	 * Single access point to the thread table; every thread-table operation goes through it rather
	 * than through the field.
	 */
	private HBTable getCurrentThreadTable() {
		return tableThreadsPersonal;
	}

	/**
	 * Archives every selected thread and marks all their messages read, both in memory and in the
	 * database, then reloads the list.
	 */
	protected void archiveAllSelectedThreads() {
		LinkedList<HBObject> hbos = getCurrentThreadTable().getSelectedObjects();
		if (hbos.size() > 0){
			int unreadCount = 0;
			loadingThreads = true;
			for (HBObject hbo : hbos){								
				MessageThread mt = (MessageThread)hbo;
				if (mt.hasUnread()){
					unreadCount++;
				}				
			}
			
			// fb starts at 0, which equals JOptionPane.YES_OPTION, so when no selected thread has
			// unread messages the archive goes ahead without asking. The count covers threads that
			// hold unread messages, not single messages.
			int fb = 0;
			if (unreadCount > 0){					
				fb = JOptionPane.showConfirmDialog(this, "<html>There are " + unreadCount + " unread messages on these threads.<br><br>If you archive these messages, you will be marking them as read also.<br><br>Note: This will also set the timestamp for the read receipt.<br><br>Continue?", "Archive regardless?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			}
			
			if (fb == JOptionPane.YES_OPTION){							
				for (HBObject hbo : hbos){								
					MessageThread mt = (MessageThread)hbo;
															
					mt.setArchived(true);
					
					// Each message is marked read in the database before the thread is archived,
					// because an archived thread must not keep unread messages.
					for (MessageInternal m : mt.getMessages().values()){						
						m.setRead(true);					
						getSupportDB().setMessageRead(m.getId(), user.getGlobalUser(), m.isRead());
					}
															
					getSupportDB().threadArchive(true, user, mt.getId());
				}
				
				refreshMessages();
			}
			loadingThreads = false;
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select at least one thread.");
		}
	}

	/**
	 * Archives or unarchives the selected thread depending on the flag taken from the button's
	 * action command. Archiving is refused while the thread holds unread messages, while
	 * unarchiving is always allowed.
	 */
	protected void archiveThread(boolean archiveThread) {
		HBObject hboThread = getCurrentThreadTable().getSelectedObject();
		if (hboThread != null){
			loadingThreads = true;
			MessageThread mt = (MessageThread)hboThread;
			
			if (archiveThread){
				if (mt.hasUnread()){
					JOptionPane.showMessageDialog(this, "There are unread messages on this thread. All messages must be read before archiving.");
				}
				else {
					getSupportDB().threadArchive(archiveThread, user, mt.getId());
					mt.setArchived(archiveThread);
				}
			}
			else {
				getSupportDB().threadArchive(archiveThread, user, mt.getId());
				mt.setArchived(archiveThread);
			}
			
			loadingThreads = false;
			
			// The reload runs in both branches, so a thread that now falls outside the archived
			// filter drops out of the table.
			refreshMessages();
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a thread.");
		}
	}

	/**
	 * Parses an action command of the form "type,id", for example "3,42", which opens invoice 42.
	 * Type 1 opens an issue report, 2 loads release notes, 3 opens an invoice, and any other type
	 * shows an error. A command without exactly two parts does nothing, and a non-number is only
	 * logged.
	 */
	protected void viewReference(String actionCommand) {
		if (actionCommand != null){
			String[] split = actionCommand.split(",");
			if (split.length == 2){
				try {
					Integer referenceIdType = Integer.parseInt(split[0]);
					Integer referenceId = Integer.parseInt(split[1]);
					
					if (1 == referenceIdType){
						viewIssueReport(referenceId);					
					}
					else if (2 == referenceIdType) {						
						viewReleaseNotes(referenceId);							
					}
					else if (3 == referenceIdType) {
						viewInvoice(referenceId);				
					}
					else {
						JOptionPane.showMessageDialog(this, "Unable to load reference. Contact Support! ERR: REF-LOAD-618 | CONTENT: " + actionCommand);
					}
				} catch (NumberFormatException ex){
					ex.printStackTrace();
					LOGGER.error(ex.getMessage());					
					LOGGER.error(ex);
				}
			}
		}
	}

	protected void viewIssueReport(int issueReportId) {	
		DialogIssueReportEdit d = new DialogIssueReportEdit(this, false, user, SmokeUtils.getDatabaseGlobal(), issueReportId);
		d.setLocationRelativeTo(this);				
		d.setVisible(true);
	}

	/**
	 * Loads the version by id, then refreshes its linked issue reports and queries before loading
	 * its release notes.
	 */
	protected void viewReleaseNotes(int versionId) {		
		Version v = SmokeUtils.getDatabaseGlobal().versionGet(versionId);
		v.reloadIssueReportsAndUpdateQueries();
		v.loadReleaseNotes();
	}
	
	/**
	 * A missing invoice gives null, which produces an error message instead of an empty viewer.
	 */
	protected void viewInvoice(int invoiceId) {		
		HBInvoice hbInvoice = SmokeUtils.getDatabaseGlobal().invoiceGetById(invoiceId);
		if (hbInvoice != null){
			DialogInvoiceViewer d = new DialogInvoiceViewer(user, hbInvoice);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else {
			Utils.showMessageError("Unable to load invoice.<br><br>This invoice was most likely recalculated.<br><br>Advise: Archive this message. Click the button in the top right corner to see all invoices.");
		}
		
	}

	/**
	 * Returns null when no message row is selected.
	 */
	protected MessageInternal getSelectedMessage() {
		MessageInternal m = null;		
		HBObject hbo = tableMessages.getSelectedObject();
		if (hbo != null){
			m = (MessageInternal)hbo;
		}		
		return m;
	}
	
	/**
	 * Returns null when no thread row is selected.
	 */
	protected MessageThread getSelectedMessageThread(){
		MessageThread mt = null;
		HBObject hbo = getCurrentThreadTable().getSelectedObject();
		if (hbo != null){
			mt = (MessageThread)hbo;
		}
		return mt;
	}

	/**
	 * Deletes the selected message for everyone, but only while its read count is zero. The
	 * selection then moves to a nearby row, and a thread left empty is removed from the thread
	 * table.
	 */
	protected void unsendMessage() {
		MessageInternal m = getSelectedMessage();
		// The row is read before the removal, because it is needed afterwards to pick the next row
		// to select.
		int row = tableMessages.getSelectedRow();
		if (m != null){
			ReadReceiptCount rrc = getSupportDB().readReceiptsGet(m.getId(), m.getFromUser());
			if (rrc.getRead() == 0 ){
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to unsend this message?", "Unsend?", JOptionPane.YES_NO_OPTION);
				if (fb == JOptionPane.YES_OPTION){								
					getSupportDB().messageRemove(m);	
									
					loadingMessages = true;					
					tableMessages.removeSelectedRow();
					loadingMessages = false;
					
					// Keeps the selection near the removed row. For example, with 3 rows and row 2
					// removed, 2 rows remain, 2 >= 2 is true, so row 1 is selected. When the last
					// message is gone the row becomes -1.
					if (row >= tableMessages.getRowCount()){
						row--;
					}
					
					if (row > -1){						
						tableMessages.setRowSelectionInterval(row, row);
					}
					else {
						// With no messages left, the thread itself is removed from the table, and
						// the same clamp-to-previous rule picks the thread to select. When no
						// threads remain, both right-hand panels are hidden.
						loadingThreads = true;
						int rowIndex = getCurrentThreadTable().getSelectedRow();
						getCurrentThreadTable().removeSelectedRow();
						loadingThreads = false;
						
						if (rowIndex >= getCurrentThreadTable().getRowCount()){
							rowIndex--;
						}
						
						if (rowIndex > -1){
							Utils.selectRow(getCurrentThreadTable(), rowIndex);
						}
						else {
							updateVisibility(null, false);
						}
					}					
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "Sorry, someone has already read this message so it cannot be unsent.");
			}
		}
	}

	/**
	 * Looks up read and unread counts for the selected message and shows them in a dialog.
	 */
	protected void viewReadReceipts() {
		int row = tableMessages.getSelectedRow();
		MessageInternal m = (MessageInternal)tableMessages.getValueAt(row, 0);				
		
		ReadReceiptCount rrc = getSupportDB().readReceiptsGet(m.getId(), m.getFromUser());
								
		DialogViewReadReceipts d = new DialogViewReadReceipts(user, m, rrc);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
	}

	/**
	 * Reloads the thread list with the filters as they stand, then reopens the thread and message
	 * remembered by id, if they are still in the table, and updates the unread count in the title.
	 */
	protected void refreshMessages() {
		loadingMessages = true;
		loadingThreads = true;
		reloadThreads();						
		loadingMessages = false;
		loadingThreads = false;
		
		updateVisibility(false, null);
		
		int threadIndexToSelect = -1;
		
		if (selectedThreadId > -1){
			// Linear search by id; if the thread is gone, for example because it was archived and
			// archived threads are hidden, nothing is reselected and the detail area stays hidden.
			for (int threadRow = 0; threadRow < getCurrentThreadTable().getRowCount(); threadRow++){
				MessageThread mt = (MessageThread)getCurrentThreadTable().getObject(threadRow);
				if (mt.getId() == selectedThreadId){
					threadIndexToSelect = threadRow;
					break;
				}
			}
						
			if (threadIndexToSelect > -1){
				// Selecting the row fires threadSelected, which fills tableMessages; the message
				// search below depends on that having happened.
				getCurrentThreadTable().setRowSelectionInterval(threadIndexToSelect, threadIndexToSelect);
				
				int messageIndexToSelect = -1;
				
				if (selectedMessageId > -1){
					for (int messageRow = 0; messageRow < tableMessages.getRowCount(); messageRow++){
						MessageInternal m = (MessageInternal)tableMessages.getValueAt(messageRow, 0);
						if (m.getId().equals(selectedMessageId)){
							messageIndexToSelect = messageRow;
							break;
						}
					}

					if (messageIndexToSelect > -1){
						updateVisibility(true, true);
						tableMessages.setRowSelectionInterval(messageIndexToSelect, messageIndexToSelect);
					}					
				}
			}
		}
		
		updateTitle();
	}

	/**
	 * Flips the read state of the selected message, so the same button serves as Mark Unread and
	 * Mark Read. It also unarchives the thread and rebuilds the thread's flags from a fresh
	 * database read, so the thread row's highlighting matches.
	 */
	protected void markUnread() {
		loadingMessages = true;
		int row = tableMessages.getSelectedRow();
		MessageInternal m = (MessageInternal)tableMessages.getValueAt(row, 0);
		
		m.toggleRead();
		getSupportDB().setMessageRead(m.getId(), user.getGlobalUser(), m.isRead());

		updateMessage(row, m);
		
		int threadRow = getCurrentThreadTable().getSelectedRow();	
		MessageThread mt = (MessageThread)getCurrentThreadTable().getObject(threadRow);
		
		// Changing the read state always unarchives the thread, in the database and in memory, and
		// the archive button caption is updated to match.
		getSupportDB().threadArchive(false, user, mt.getId());
		mt.setArchived(false);
		mt.resetFlags(getSupportDB().getMessagesForThread(user.getGlobalUser(), mt.getId()));
									
		updateThread(threadRow, mt);
		setArchivedButtonCaption(mt);	
		
		loadingMessages = false;
	}

	/**
	 * Flips the flag on the selected message for this user only, writes it to the messagerecipient
	 * row for this message and user id, then updates the button, the message row and the cached
	 * thread.
	 */
	protected void toggleFlagged() {
		loadingMessages = true;
		int row = tableMessages.getSelectedRow();
		MessageInternal m = (MessageInternal)tableMessages.getValueAt(row, 0);
		m.toggleFlag();
		
		
		String updateQuery = "update messagerecipient set isFlagged = " + BooleanUtils.toInteger(m.isFlagged()) + " where messageid = " + m.getId() + " and userId = " + user.getId();		
		// The store condition is added only for a non-zero user id. For example, user 5 at store 2
		// gets "... and userId = 5 and storeId = 2", while user 0 matches on message and user id
		// alone.
		if (user.getId() != 0){			
			updateQuery += " and storeId = " + user.getStoreId();
		}
		
		getSupportDB().executeUpdateOrDelete(updateQuery);
		
		setFlagButton(m.isFlagged());
		
		updateMessage(row, m);
		
		MessageThread mt = getSelectedMessageThread();	
		// The thread holds its own copy of the message list, so it is updated as well, keeping the
		// thread row's flagged highlighting in step.
		mt.updateMessage(m);
		
		updateThread(getCurrentThreadTable().getSelectedRow(), mt);
		
		loadingMessages = false;		
	}

	/**
	 * Replaces the row's object and reselects it under the loadingMessages guard, so the
	 * reselection does not run messageSelected again, and sets the read button caption to the new
	 * state.
	 */
	private void updateMessage(int row, MessageInternal m) {
		loadingMessages = true;
		tableMessages.updateRow(row, m);
		tableMessages.setRowSelectionInterval(row, row);
		
		if (m.isRead()){
			btnMarkUnread.setText("<html><center>Mark<br>Unread</html>");
		}
		else {
			btnMarkUnread.setText("<html><center>Mark<br>Read</html>");
		}
		
		loadingMessages = false;
	}
	
	/**
	 * Same pattern for the thread table: updates the row and reselects it under loadingThreads, so
	 * threadSelected does not reload the thread.
	 */
	private void updateThread(int row, MessageThread mt) {
		loadingThreads = true;
		
		getCurrentThreadTable().updateRow(row, mt);
		
		getCurrentThreadTable().setRowSelectionInterval(row, row);
		
		loadingThreads = false;
	}

	/**
	 * Fills the detail panel for the selected message. A message not yet read is marked read at
	 * once in memory and in the database, and the thread's flags are rebuilt. The method then
	 * fills the sender, recipients, body, date, flag and read-receipt counts, and decides whether
	 * Reply and Forward are offered.
	 */
	protected void messageSelected() {
		if (!loadingMessages){			
			int messageRow = tableMessages.getSelectedRow();
			int threadRow = getCurrentThreadTable().getSelectedRow();	
			
			updateVisibility(true, true);
			
			if (messageRow > -1){
				MessageThread mt = (MessageThread)getCurrentThreadTable().getSelectedObject();							
				
				MessageInternal m = (MessageInternal)tableMessages.getValueAt(messageRow, 0);
				// This is the only place selectedMessageId is set, so refreshMessages can later
				// reselect this message.
				selectedMessageId = m.getId();
													
				if (!m.isRead()){
					m.setRead(true);									
					getSupportDB().setMessageRead(m.getId(), user.getGlobalUser(), m.isRead());

					// Thread flags are rebuilt from the messages the database now returns, so the
					// thread's unread highlight clears once its last unread message is opened.
					mt.resetFlags(getSupportDB().getMessagesForThread(user.getGlobalUser(), mt.getId()));
					updateMessage(messageRow, m);		
					updateThread(threadRow, mt);
				}
			
				if (m.isRead()){
					btnMarkUnread.setText("<html><center>Mark<br>Unread</html>");
				}
				else {
					btnMarkUnread.setText("<html><center>Mark<br>Read</html>");
				}
				
				// getFromUser looks the sender up again; it is null when the sender no longer exists.
				HBUserGlobal fromUser = m.getFromUser();
				if (fromUser == null){
					txtFrom.setText("<UNABLE TO LOCATE USER>");
				}
				else {
					txtFrom.setText(getSupportDB().userGet(fromUser.getId(), fromUser.getStoreId()).toString());
				}
															
				String to = "";
				// Lists every thread recipient except the sender. When the sender cannot be found,
				// every recipient is listed.
				for (HBUserGlobal user : mt.getRecipients().values()){					
					if (fromUser == null || user.isNotSameUser(fromUser)){
						HBUserGlobal userFromDB = getSupportDB().userGet(user.getId(), user.getStoreId());
						
						if (userFromDB == null){
							to += "<UNABLE TO LOCATE USER | USER ID = " + user.getId() + " | STORE ID = " + user.getStoreId() + ">, " ;
						}
						else {
						
							to += "<" + userFromDB.getFirstName() + " " + userFromDB.getLastName() + ">, ";
						}
					}
				}
				// Strips the trailing ", " left by the loop. For example, "<Ann Lee>, " becomes
				// "<Ann Lee>", and an empty string is left as it is.
				if (to.length() > 3){
					to = Utils.stringRemoveCharactersFromEnd(to, 2);
				}
				txtTo.setText(to);
				
				textArea.setText(m.getText());
				textArea.setCaretPosition(0);
						
				txtDate.setText(Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE
						.format(m.getDateTime().getMillis()));
							
				setFlagButton(m.isFlagged());
				
				ReadReceiptCount rrc = getSupportDB().readReceiptsGet(m.getId(), m.getFromUser());
				lblRead.setText("Read: " + rrc.getRead());
				lblUnread.setText("Unread: " + rrc.getUnread());
				
				
				if (allowUnsendAlways){
					btnUnsend.setEnabled(true);
				}
				else {
					// Only the sender may unsend; a sender that can no longer be found disables
					// the button.
					btnUnsend.setEnabled(fromUser != null && fromUser.isSameUser(user));
				}
											
				boolean allowReplyAndForward = true;
				
							
				// The first message in the thread's map order decides whether the thread refers to
				// another item. When it does, the reference button replaces the message panel, and
				// its action command holds "type,id" for viewReference.
				if (mt.getMessages().size() > 0){
					MessageInternal mFirst = mt.getMessages().values().iterator().next();
																						
					Integer referenceIdType = mFirst.getReferenceIdType();
					if (referenceIdType != null){
						updateVisibility(true, false);
						btnViewReference.setBackground(Constants.GREEN);
						String actionCommand = String.valueOf(referenceIdType + "," + mFirst.getReferenceId());							 
						LOGGER.info("RefType: " + referenceIdType);
						btnViewReference.setActionCommand(actionCommand);
						btnViewReference.setFontSize(60);
						if (1 == referenceIdType){
							btnViewReference.setText("View<br>Issue Report<br>#" + mFirst.getReferenceId(), true);
						}
						else if (2 == referenceIdType) {
							btnViewReference.setText("View Release Notes");							
						}
						else if (3 == referenceIdType)  {
							btnViewReference.setText("View Invoice");							
						}
						
						// On threads with a reference, Reply and Forward are allowed only for
						// invoices (type 3); issue-report and release-note threads are read-only.
						if (3 == referenceIdType){ //Always allow reply for invoices
							allowReplyAndForward = true;
						}
						else {
							allowReplyAndForward = false;
						}
						
						if (getCurrentThreadTable().getSelectedRowCount() == 1){
						}						
					}						
					else {
						updateVisibility(true, true);
					}
				}
				
				// Developers may always reply and forward, whatever the reference type.
				if (SystemAccess.userIsDev(user)){  //Developers may always reply and forward
					allowReplyAndForward = true;
				}
								
				btnReply.setEnabled(allowReplyAndForward);
				// Forward is hidden rather than disabled, while Reply stays visible but greyed
				// out.
				btnForward.setVisible(allowReplyAndForward);								
			}
			else {
				JOptionPane.showMessageDialog(this, "Must select a message.");
			}
		}
	}

	/**
	 * A flagged message gets a red button and the flagged icon; otherwise the default background
	 * and the not-flagged icon.
	 */
	private void setFlagButton(boolean flagged) {
		if (flagged){													
			btnFlag.setBackgroundRed();
			btnFlag.setIcon(new ImageIcon(".\\data\\images\\misc\\flagged.png"));
		}
		else {
			btnFlag.setBackgroundToDefault();
			btnFlag.setIcon(new ImageIcon(".\\data\\images\\misc\\notflagged.png"));
		}
	}
	
	
	
	/**
	 * Set to null to turn off the item.
	 * @param showThread
	 * @param showMessage
	 */
	private void updateVisibility(Boolean showThread, Boolean showMessage) {		
		
		// A non-null showMessage picks which of the two right-hand components is visible: true
		// shows the message panel, false shows the reference button. Null hides both.
		if (showMessage != null){
			btnViewReference.setVisible(!showMessage);
			panelThread.setVisible(showMessage);
		}
		else {
			btnViewReference.setVisible(false);
			panelThread.setVisible(false);
		}
	}

	/**
	 * Opens the selected thread: shows its subject, reloads the full thread from the database,
	 * swaps the fresh object into the thread row and refills the message table. The first message
	 * is selected only after the guards are lowered, so messageSelected then displays it.
	 */
	protected void threadSelected() {
		LOGGER.trace("ENTER METHOD = threadSelected() - VARIABLES - [loadingThreads=" + loadingThreads + "]");
		if (!loadingThreads){			
			HBObject hbo = getCurrentThreadTable().getSelectedObject();
			if (hbo != null){				
				MessageThread mt = (MessageThread)hbo;						
				
				// The reference button is shown first; messageSelected switches to the message
				// panel once the first message is selected and found to have no reference.
				updateVisibility(true, false);
				selectedThreadId = mt.getId();
				
				lblSubject.setText(null, mt.getSubject());
				
				loadingMessages = true;
				tableMessages.clear();
				
				// The row object is replaced by a full reload, so the table holds the complete
				// message list. The swap is done under loadingThreads, because updating the
				// selected row would otherwise fire threadSelected again.
				mt = getSupportDB().loadThread(user.getGlobalUser(), mt.getId());
								
				loadingThreads = true;
				getCurrentThreadTable().updateSelectedRow(mt);				
				loadingThreads = false;
				
				setArchivedButtonCaption(mt);												
								
				for (MessageInternal m : mt.getMessages().values()){									
					tableMessages.addRow(m);
				}
												
				loadingMessages = false;
				// loadingMessages is already false here, so this selection runs messageSelected,
				// marks the first message read and fills the detail panel.
				tableMessages.selectFirstRow();			
			}
			else {				
				JOptionPane.showMessageDialog(this, "Must select a thread.");
			}
		}
		LOGGER.trace("EXIT METHOD = threadSelected() - VARIABLES - [loadingThreads=" + loadingThreads + "]");
	}

	/**
	 * The caption and action command always describe the opposite of the current state. For
	 * example, an archived thread shows "Unarchive Thread" with command "false".
	 */
	private void setArchivedButtonCaption(MessageThread mt) {
		if (mt.isArchived()){
			btnArchiveThread.setText("<html><center>Unarchive<br>Thread</html>");				
			btnArchiveThread.setActionCommand(String.valueOf(false));
		}
		else {
			btnArchiveThread.setText("<html><center>Archive<br>Thread</html>");
			btnArchiveThread.setActionCommand(String.valueOf(true));						
		}
	}

	/**
	 * Opens the compose dialog with no thread, text or subject. A null result after the dialog
	 * closes means nothing is sent.
	 */
	protected void createNewMessage() {
		DialogMessage d = new DialogMessage(user, null, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	
		MessageInternal message = d.getMessage();		
		if (message != null){
			sendMessage(message);
		}
	}
	
	/**
	 * Builds a forwarded-message block: a marker line, then thread id, message id, date, subject,
	 * sender and recipients each on their own line, then the original text. It opens a compose
	 * dialog prefilled with that block and a "FWD: " subject, and sends the result as a new
	 * message.
	 */
	protected void forward() {
		HBObject hbo = getCurrentThreadTable().getSelectedObject();		
		if (hbo != null){
			MessageThread mt = (MessageThread)hbo;						
			int messageThreadId = mt.getId();
										
			MessageInternal messageToForward = (MessageInternal)tableMessages.getValueAt(tableMessages.getSelectedRow(), 0);			
			
			String f = "<-FORWARDED MESSAGE->\n";
			f += "<Message Thread ID: " + messageThreadId + ">\n";
			f += "<Message ID: " + messageToForward.getId() + ">\n";
			f += "<Message Date: " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(messageToForward.getDateTime().getMillis()) + ">\n";
			f += "<Message Subject: " + mt.getSubject() + ">\n";
			HBUserGlobal fromUser = messageToForward.getFromUser();
			if (fromUser == null){
				f += "<Message From: <UNABLE TO LOCATE USER>\n";
			}
			else {
				f += "<Message From: <" + fromUser.getFirstName() + " " + fromUser.getLastName() + ">\n";
			}
									
			String to = "";
			for (HBUserGlobal user : mt.getRecipients().values()){					
				if (fromUser == null || user.isNotSameUser(fromUser)){
					HBUserGlobal userFromDB = getSupportDB().userGet(user.getId(), user.getStoreId());
					if (userFromDB == null){
						to += "<UNABLE TO LOCATE USER | USER ID = " + user.getId() + " | STORE ID = " + user.getStoreId() + ">, ";
					}
					else {
						to += "<" + userFromDB.getFirstName() + " " + userFromDB.getLastName() + ">, ";	
					}
				}
			}
			if (to.length() > 3){
				to = Utils.stringRemoveCharactersFromEnd(to, 2);
			}
			f += "<Message To: " + to + ">\n";
			f += messageToForward.getText();
			
			
			DialogMessage d = new DialogMessage(user, null, f, "FWD: " + mt.getSubject());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		
			MessageInternal message = d.getMessage();		
			if (message != null){
				sendMessage(message);
			}	
		}
	}

	/**
	 * Each returned thread is inserted at row 0, so the list ends up in reverse. For example,
	 * threads [A, B] leave B on top and A beneath it.
	 */
	private void sendMessage(MessageInternal message) {
		LinkedList<MessageThread> messages = SmokeUtils.sendMessageInternal(message);
		for (MessageThread mt : messages){
			getCurrentThreadTable().insertRow(0, mt);
		}
	}

	/**
	 * Adds a reply to the selected thread. The message is saved with the thread's id, shown in the
	 * message table, and given a recipient row for every addressee other than the sender, plus one
	 * for the sender. The thread is then unarchived for all participants so the reply is seen.
	 */
	protected void reply() {
		HBObject hbo = getCurrentThreadTable().getSelectedObject();		
		if (hbo != null){
			MessageThread mt = (MessageThread)hbo;						
			int messageThreadId = mt.getId();
										
			DialogMessage d = new DialogMessage(user, mt, null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		
			MessageInternal message = d.getMessage();		
			if (message != null){
				// The addressee map is read before the message is saved, and the recipient rows
				// below are built from this map.
				LinkedHashMap<String, HBUserGlobal> toUsers = message.getToUsers();
				
				message.setThreadId(messageThreadId);
				
				// The message must be saved first, because the recipient rows inserted below use
				// the id it receives here.
				message.updateOrInsert(getSupportDB());
				message.setIds(messageThreadId, message.getId());
				
				mt.addMessage(message);
				tableMessages.addRow(message);
				
				for (HBUserGlobal toUser : toUsers.values()){					
					if (toUser.isNotSameUser(user)){
						getSupportDB().messageRecipientInsert(message.getId(), toUser, false, false);
					}
				}
				
				//Mark message as read since we sent it.
				getSupportDB().messageRecipientInsert(message.getId(), user.getGlobalUser(), true, true); 
				
				// The thread is unarchived both in this dialog's object and in the database for
				// all participants, and the archive button caption is updated to match.
				mt.setArchived(false);
				getSupportDB().unarchiveThreadForAllDueToAReply(mt.getId());
				setArchivedButtonCaption(mt);
			}
		}
	}

	/**
	 * Fetches the user's threads for the current checkbox filters and date range, refills the
	 * table under the loadingThreads guard, and updates the heading with the counts. It hides the
	 * detail area and returns the number of threads loaded.
	 */
	private int reloadThreads() {
		int count = 0;
		Utils.setWaitCursor(this);
		
		loadingThreads = true;
		
		LOGGER.info("Loading messages for " + user.getName() + " [" + panelStart.getDateTime() + " - " + panelEnd.getDateTime() + "]");
		
		updateVisibility(false, null);
		
		Collection<MessageThread> threads = getSupportDB().getThreadsForUser(user.getGlobalUser(), cbIsUnreadOnly.isSelected(), cbIsFlaggedOnly.isSelected(), chckbxShowArchived.isSelected(), panelStart.getDateTime(), panelEnd.getDateTime(), null);
		
		// The table is cleared only after the fetch, so a query that fails does not leave the list
		// empty.
		tableThreadsPersonal.clear();
		
		int unread = 0;
		for (MessageThread thread : threads){
			tableThreadsPersonal.addRow(thread);
			if (thread.hasUnread()){
				unread++;
			}
		}
						
		updateThreadTitle(unread, threads.size());
					
		loadingThreads = false;
		
		Utils.setDefaultCursor(this);
		
		count = threads.size();
		return count;
	}

	/**
	 * Builds the heading over the thread list. For example, 2 unread of 10 gives "Inbox [UNREAD: 2
	 * | TOTAL IN TABLE: 10]", while 0 unread drops the unread part.
	 */
	private void updateThreadTitle(int unread, int total) {
		String title = "Inbox [";
		
		if (unread > 0){
			title += "UNREAD: " + unread + " | ";	
		}
		title += "TOTAL IN TABLE: " + total;
		
		title += "]";
		
		lblThreadTitle.setText(title);
		
		LOGGER.info("LOADED -> " + title);
		LOGGER.info(total + " threads loaded...");
	}

	/**
	 * Any change to either date panel reloads the threads; the panel id and the new value are not
	 * needed, because reloadThreads reads both panels directly.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {				
		reloadThreads();
	}

	/**
	 * Both tables report here; the metadata index given when each table was built tells the thread
	 * table from the message table.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == MessageThread.MDI_BASIC){
			threadSelected();
		}
		else if (table.getMetaDataIndex() == MessageInternal.MDI_BASIC){
			messageSelected();
		}		
	}

	/**
	 * Single clicks need no handling; selection changes already drive the view.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Double clicks need no handling.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
		
	}

	/**
	 * Drag and drop is not used by these tables.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
		
	}
	
}
