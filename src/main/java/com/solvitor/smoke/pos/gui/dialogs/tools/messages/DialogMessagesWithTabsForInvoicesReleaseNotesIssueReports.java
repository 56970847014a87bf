/*
 * A Swing dialog that lists a user's internal message threads in four tabs, one thread table per
 * tab, and a message table for the thread chosen in the current tab. Filter checkboxes and the two
 * date panels all lead to reloadCurrentTab, which recounts every tab title from the global
 * database and refills only the selected tab's table. Selection events reach
 * doSomethingWhenTableIsSelected. A thread selection loads the full thread into the message table,
 * and a message selection marks it read, fills the detail fields and chooses between the message
 * panel and a large reference button. The loadingThreads and loadingMessages flags are raised
 * around programmatic table changes so those selection handlers ignore them. The remembered thread
 * and message ids let refreshMessages restore the selection after a reload.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportEdit;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * Acts as the callback for both date panels and for all five tables, so every date change and
 * table selection arrives through the interface methods at the end of the class.
 */
public class DialogMessagesWithTabsForInvoicesReleaseNotesIssueReports extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = -6518404762612367991L;
	/**
	 * When true, unsendMessage skips its read-receipt check; as false, a message can only be
	 * unsent while its read count is zero.
	 */
	private static final boolean allowUnsendAlways = false;

	/**
	 * Raised while code changes tableMessages itself, so messageSelected returns at once instead
	 * of treating the change as a user click.
	 */
	private boolean loadingMessages = false;
	/**
	 * Raised while code changes a thread table, so threadSelected ignores the resulting selection
	 * events.
	 */
	private boolean loadingThreads = false;
	/**
	 * Set by threadSelected and messageSelected; refreshMessages searches the reloaded tables for
	 * these ids to reselect the same rows, and -1 means nothing to restore.
	 */
	private int selectedThreadId = -1;
	private int selectedMessageId = -1;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableThreadsPersonal;
	private HBTable tableThreadsIssueReports;
	private HBTable tableThreadsReleaseNotes;
	private HBTable tableThreadsInvoices;
	private HBTable tableMessages;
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
	 * Placed over almost the same bounds as panelThread; updateVisibility shows either this button
	 * or the panel, never both.
	 */
	private HBButton btnViewReference = new HBButton("View Issue Report");
	private HBLabel lblThreadCount = new HBLabel("Threads");
	private HBButton btnArchiveThread = new HBButton("Archive Thread");
	private HBButton btnArchiveAllSelected;
	private HBButton btnViewInvoices  = new HBButton("View Invoices");
	private HBLabel lblOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
	private HBLabel lblMessagesInYellow = new HBLabel("Messages in Yellow are Unread.");
	private HBLabel lblMessagesInPurple = new HBLabel("Messages in Purple are Flagged");

	/**
	 * Tab index i holds the thread table whose unique key is i, and its title is
	 * MessageInternal.REFERENCE_STRINGS[i] plus counts.
	 */
	private JTabbedPane tabbedPane;
	
	/**
	 * Create the dialog.
	 */
	public DialogMessagesWithTabsForInvoicesReleaseNotesIssueReports(HBUser user) {
		super(user);
		// Must exist before buildGUI, which adds it to the content panel and adds the four tabs to
		// it.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);

		buildGUI();
		if (user != null) {
			// These steps query the database and use the tables that buildGUI creates only for a
			// non-null user.
			updateTitle();
			// Hides both the message panel and the reference button until a thread and message are
			// selected.
			updateVisibility(false, null);
			setupGUI();
		}
	}

	/**
	 * Maps a tab index to that tab's thread table; filled in setupGUI, so getCurrentThreadTable
	 * and reloadThreads find nothing before then.
	 */
	HashMap<Integer, HBTable> threadTables = new HashMap<Integer, HBTable>();

	private void setupGUI() {
		// Keys the unread-only checkbox to a property name that includes the user id, so the
		// setting is stored per user.
		cbIsUnreadOnly.setProperty("PROPERTY_MESSAGES_ONLY_SHOW_UNREAD_USER_" + user.getId(), true);
		// The offline warning is shown only when no internet connection is detected at setup time.
		lblOffline.setVisible(!SmokeUtils.isConnectedToInternet());
		lblMessagesInYellow.setFontColor(Color.BLACK);
		lblMessagesInPurple.setBackground(Constants.PURPLE);
		lblMessagesInYellow.setFontColor(Color.BLACK);
		lblMessagesInYellow.setBackground(Constants.YELLOW);
		// The keys repeat the tab order used in buildGUI (0 to 3), because getCurrentThreadTable
		// looks a table up by the selected tab index.
		tableThreadsPersonal.setUniqueKeyForTable(0);
		tableThreadsIssueReports.setUniqueKeyForTable(1);
		tableThreadsReleaseNotes.setUniqueKeyForTable(2);
		tableThreadsInvoices.setUniqueKeyForTable(3);
		setupInvoiceButton();
		threadTables.put(tableThreadsPersonal.getUniqueKeyForTable(), tableThreadsPersonal);
		threadTables.put(tableThreadsIssueReports.getUniqueKeyForTable(), tableThreadsIssueReports);
		threadTables.put(tableThreadsReleaseNotes.getUniqueKeyForTable(), tableThreadsReleaseNotes);
		threadTables.put(tableThreadsInvoices.getUniqueKeyForTable(), tableThreadsInvoices);
		// Fills every tab title, attaches the tab-change listener and then switches to the best
		// tab; that switch fires the listener, which loads the tab's threads.
		selectTabWithUnread(true);
	}

	// updates every tab title with its unread/total counts; when selectBestTab is set, also picks the tab with unread threads
	private void selectTabWithUnread(boolean selectBestTab) {
		HashMap<Integer, Integer> mapUnread = new HashMap<Integer, Integer>();
		for (int i=0; i<MessageInternal.REFERENCE_STRINGS.length; i++) {
			LOGGER.info("SELECTING TAB TO LOAD MESSAGES -> " + i);
			int total = 0;
			// The second argument true restricts this count to unread threads; the tab index i is
			// passed directly as the type.
			int unread = getDatabaseGlobal().getThreadCountForUser(user.getGlobalUser(), true, cbIsFlaggedOnly.isSelected(), chckbxShowArchived.isSelected(), panelStart.getDateTime(), panelEnd.getDateTime(), i);
			if (cbIsUnreadOnly.isSelected()) {
				// With the unread-only filter on, the total equals the unread count, so the second
				// query is skipped.
				total = unread;
			}
			else {
				// In this branch the unread-only checkbox is unchecked, so this counts all threads
				// that pass the other filters.
				total = getDatabaseGlobal().getThreadCountForUser(user.getGlobalUser(), cbIsUnreadOnly.isSelected(), cbIsFlaggedOnly.isSelected(), chckbxShowArchived.isSelected(), panelStart.getDateTime(), panelEnd.getDateTime(), i);
			}
			LOGGER.info(i + " -> " + unread + "/" + total);
			updateTabTitle(i, unread, total);
			mapUnread.put(i, unread);
		}
		
		if (!selectBestTab) {
			// reloadCurrentTab comes through here with false, so only the titles are refreshed and
			// no listener is added.
			return;
		}

		// The listener is attached before the tab is chosen below, so the setSelectedIndex call
		// itself triggers the first reload.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				reloadCurrentTab();
			}
		});
		
		// Priority is invoices (3), then issue reports (1), release notes (2), personal (0);
		// unread {0:2, 1:0, 2:5, 3:0} selects tab 2. Index 0 is already selected, so choosing it,
		// or choosing no tab, fires no change event and loads no rows here.
		if (mapUnread.get(3) > 0) {
			tabbedPane.setSelectedIndex(tableThreadsInvoices.getUniqueKeyForTable());
		}
		else if (mapUnread.get(1) > 0) {
			tabbedPane.setSelectedIndex(tableThreadsIssueReports.getUniqueKeyForTable());
		}
		else if (mapUnread.get(2) > 0) {
			tabbedPane.setSelectedIndex(tableThreadsReleaseNotes.getUniqueKeyForTable());
		}
		else if (mapUnread.get(0) > 0) {
			tabbedPane.setSelectedIndex(tableThreadsPersonal.getUniqueKeyForTable());
		}
	}
	
	/**
	 * Loads every tab's table first and then picks the first non-empty tab in the same priority as
	 * selectTabWithUnread; the listener is added afterwards, so this selection does not reload
	 * again.
	 */
	private void selectTabWithThreads() {
		for (int i=0; i<MessageInternal.REFERENCE_STRINGS.length; i++) {
			LOGGER.info("SELECTING TAB TO LOAD MESSAGES -> " + i);
			reloadThreads(i);
		}

		if (tableThreadsInvoices.getRowCount() > 0) {
			tabbedPane.setSelectedIndex(tableThreadsInvoices.getUniqueKeyForTable());
		}
		else if (tableThreadsIssueReports.getRowCount() > 0) {
			tabbedPane.setSelectedIndex(tableThreadsIssueReports.getUniqueKeyForTable());
		}
		else if (tableThreadsReleaseNotes.getRowCount() > 0) {
			tabbedPane.setSelectedIndex(tableThreadsReleaseNotes.getUniqueKeyForTable());
		}
		else if (tableThreadsPersonal.getRowCount() > 0) {
			tabbedPane.setSelectedIndex(tableThreadsPersonal.getUniqueKeyForTable());
		}
		
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				reloadCurrentTab();
			}
		});
	}

	private void buildGUI() {
		// The dialog has a fixed size and null layouts, so every child is placed with absolute
		// bounds.
		setBounds(0, 0, 1824, 1022);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1615, 886, 169, 74);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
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

		// Each filter checkbox reloads the current tab; the unread-only checkbox gets its listener
		// further down.
		cbIsFlaggedOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				reloadCurrentTab();
			}
		});
		cbIsFlaggedOnly.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cbIsFlaggedOnly.setBounds(187, 75, 193, 23);
		contentPanel.add(cbIsFlaggedOnly);

		// Start defaults to a fixed date and end to the moment of construction; both panels report
		// changes through datesWereChanged.
		panelStart = new PanelDateComponent("Start:", new DateTime(2016,6,15,0,0), true, true, false);
		panelStart.setSize(221, 57);
		panelStart.setCallback(this);
		panelStart.setLocation(10, 11);

		panelEnd = new PanelDateComponent( "End: ", new DateTime(), true, true, true);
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
		
		btnViewReference.setBounds(590, 171, 1184, 704);
		contentPanel.add(btnViewReference);
		btnViewReference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The action command holds "type,id", set by messageSelected for the thread's
				// reference.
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

		HBLabel label = new HBLabel("From");
		label.setBounds(0, 34, 38, 21);
		panelMessage.add(label);
		label.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel label_1 = new HBLabel("To");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setBounds(0, 66, 38, 54);
		panelMessage.add(label_1);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);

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
			public void actionPerformed(ActionEvent arg0) {
				viewReadReceipts();
			}
		});
		btnViewReadReceipts.setBounds(48, 538, 129, 47);
		panelMessage.add(btnViewReadReceipts);

		btnUnsend = new HBButton("Unsend");
		btnUnsend.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnUnsend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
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

		btnArchiveThread.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setArchivedButtonCaption sets the command to "true" to archive or "false" to
				// unarchive; BooleanUtils maps any other text, or null, to false.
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
			public void actionPerformed(ActionEvent arg0) {
				markUnread();
			}
		});
		btnMarkUnread.setFontSize(14);

		btnFlag = new HBButton("Flag");
		btnFlag.setBounds(105, 657, 69, 47);
		panelThread.add(btnFlag);
		btnFlag.setFontSize(16);
		btnFlag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				toggleFlagged();
			}
		});
		// The icon is read from a relative path, so it resolves against the process working
		// directory.
		btnFlag.setIcon(new ImageIcon(".\\data\\images\\misc\\notflagged.png"));

		HBButton btnRefresh = new HBButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				refreshMessages();
			}
		});
		btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnRefresh.setBounds(10, 886, 570, 74);
		contentPanel.add(btnRefresh);

		lblUser = new HBLabel(user.getName());
		lblUser.setHorizontalAlignment(SwingConstants.CENTER);
		lblUser.setFont(new Font("Tahoma", Font.PLAIN, 42));
		lblUser.setBounds(394, 11, 898, 57);
		contentPanel.add(lblUser);


		chckbxShowArchived.setFont(new Font("Tahoma", Font.PLAIN, 12));
		chckbxShowArchived.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadCurrentTab();
			}
		});
		chckbxShowArchived.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				reloadCurrentTab();
			}
		});
		cbIsUnreadOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				reloadCurrentTab();
			}
		});
		chckbxShowArchived.setBounds(382, 75, 198, 23);
		contentPanel.add(chckbxShowArchived);


		lblThreadCount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblThreadCount.setBounds(10, 105, 198, 23);
		contentPanel.add(lblThreadCount);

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
			public void actionPerformed(ActionEvent e) {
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


		tabbedPane.setBounds(10, 133, 570, 645);
		contentPanel.add(tabbedPane);

		if (user != null) {
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(10, 117, 417, 528);
			panelThread.add(scrollPane);

			// Passing this as the callback routes the table's selection events to
			// doSomethingWhenTableIsSelected, which tells the tables apart by metadata index.
			tableMessages = new HBTable(MessageInternal.getMetaData(user, this, MessageInternal.MDI_BASIC));
			scrollPane.setViewportView(tableMessages);

			JScrollPane spThreads = new JScrollPane();
			// Tabs are added in index order 0 to 3 with plain names; updateTabTitle later rewrites
			// each title with its counts.
			tabbedPane.addTab(MessageInternal.REFERENCE_STRINGS[0], null, spThreads, null);

			JScrollPane spThreads1 = new JScrollPane();
			tabbedPane.addTab(MessageInternal.REFERENCE_STRINGS[1], null, spThreads1, null);

			JScrollPane spThreads2 = new JScrollPane();
			tabbedPane.addTab(MessageInternal.REFERENCE_STRINGS[2], null, spThreads2, null);

			JScrollPane spThreads3 = new JScrollPane();
			tabbedPane.addTab(MessageInternal.REFERENCE_STRINGS[3], null, spThreads3, null);

			// All four thread tables share one metadata index, so the selection callback cannot
			// tell which one fired; threadSelected always reads the current tab's table.
			tableThreadsPersonal = new HBTable(MessageThread.getMetaData(user, this, MessageThread.MDI_BASIC));
			spThreads.setViewportView(tableThreadsPersonal);

			tableThreadsIssueReports = new HBTable(MessageThread.getMetaData(user, this, MessageThread.MDI_BASIC));
			spThreads1.setViewportView(tableThreadsIssueReports);

			tableThreadsReleaseNotes = new HBTable(MessageThread.getMetaData(user, this, MessageThread.MDI_BASIC));
			spThreads2.setViewportView(tableThreadsReleaseNotes);

			tableThreadsInvoices = new HBTable(MessageThread.getMetaData(user, this, MessageThread.MDI_BASIC));
			spThreads3.setViewportView(tableThreadsInvoices);

		}
	}

	/**
	 * Builds an HTML caption from the store's balances: a positive total shows the formatted
	 * amount and due date in the store's balance colour, and any past-due amount adds a late-fee
	 * line and turns the button red.
	 */
	private void setupInvoiceButton() {
		Store store = SmokeUtils.getStore();
		double pastDue = store.getPastDue();
		double total = store.getTotalDue(); 
		// A zero or negative total counts as paid up and shows a green button.
		if (total <= 0D) {
			btnViewInvoices.setBackgroundGreen();
			btnViewInvoices.setText("View Invoices Due<br>Balance is good!", true);
		}
		else {
			String s = "View Invoices<br>";
			s += Constants.CURRENCY.format(total) + " " + store.getBalanceDueDate();
			Color c = store.getBalanceDueColor();
			if (pastDue > 0D) {
				s +="<br>" + Constants.CURRENCY.format(pastDue) + " Past Due With Late Fees";
				// Uses today's day of month: days 1 to 10 show the late-fee note, and day 11
				// onward shows the suspension warning.
				if (DateTime.now().getDayOfMonth() <= 10) {
					s +="<br>[$10/Day Late Fee. License Supension will occur on the 10th of the month.]";
				}
				else {
					s +="<br>THIS STORE IS OVER 10 DAYS PAST DUE. LICENSE WILL BE SUSPENDED. PAY IMMEDIATELY";
				}
				c = Constants.RED;
			}
			btnViewInvoices.setBackground(c);
			btnViewInvoices.setText(s, true);
		}
		// The caption is always computed, but the button is shown only when the user's
		// sendHBInvoices returns true.
		btnViewInvoices.setVisible(user.sendHBInvoices());
	}

	protected void viewInvoices() {
		try {
			DialogInvoicePaymentHelper d = new DialogInvoicePaymentHelper(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Rebuilds the caption from the store's current balances once setVisible returns, so a
			// payment made in the helper can change it.
			setupInvoiceButton();
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	private void updateTitle() {
		int count = getDatabaseGlobal().getUnreadMessageCount(user.getGlobalUser());
		setTitle("Messages [" + count + " unread]");
	}

	/**
	 * Fetched lazily on first use and then reused; the view methods further down call
	 * SmokeUtils.getDatabaseGlobal directly instead.
	 */
	private DatabaseAccessGlobal dbMoveToAPI = null;

	private DatabaseAccessGlobal getDatabaseGlobal() {
		if (dbMoveToAPI == null) {
			dbMoveToAPI = SmokeUtils.getDatabaseGlobal();
		}
		return dbMoveToAPI;
	}
	
	/**
	 * Depends on tab index and table key being equal; an index with no table, such as -1, yields
	 * null.
	 */
	private HBTable getCurrentThreadTable() {
		int index = tabbedPane.getSelectedIndex();
		return threadTables.get(index);
	}

	protected void archiveAllSelectedThreads() {
		LinkedList<HBObject> hbos = getCurrentThreadTable().getSelectedObjects();
		if (hbos.size() > 0) {
			// fb starts at 0, the value of JOptionPane.YES_OPTION, so when no selected thread has
			// unread messages the archive goes ahead without a prompt.
			int fb=0;
			int unreadCount = 0;
			loadingThreads = true;
			for (HBObject hbo : hbos) {
				MessageThread mt = (MessageThread) hbo;
				// unreadCount counts threads that have unread messages, not individual messages.
				if (mt.hasUnread()) {
					unreadCount++;
				}
			}
			if (unreadCount > 0) {
				fb = JOptionPane.showConfirmDialog(this, "<html>There are " + unreadCount + " unread messages on these threads.<br><br>If you archive these messages, you will be marking them as read also.<br><br>Note: This will also set the timestamp for the read receipt.<br><br>Continue?", "Archive regardless?", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			}
			if (fb == JOptionPane.YES_OPTION) {
				for (HBObject hbo : hbos) {
					MessageThread mt = (MessageThread) hbo;
					mt.setArchived(true);
					// Every message is marked read in memory and in the database before the thread
					// is archived, matching the warning shown above.
					for (MessageInternal m : mt.getMessages().values()) {
						m.setRead(true);
						getDatabaseGlobal().setMessageRead(m.getId(), user.getGlobalUser(), m.isRead());
					}
					getDatabaseGlobal().threadArchive(true, user, mt.getId());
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
	 * Archiving is refused while the thread has unread messages, but unarchiving is always
	 * allowed; the tables are refreshed whenever a thread was selected, including after a refusal.
	 */
	protected void archiveThread(boolean archiveThread) {
		HBObject hboThread = getCurrentThreadTable().getSelectedObject();
		if (hboThread != null) {
			loadingThreads = true;
			MessageThread mt = (MessageThread) hboThread;
			if (archiveThread) {
				if (mt.hasUnread()) {
					JOptionPane.showMessageDialog(this, "There are unread messages on this thread. All messages must be read before archiving.");
				}
				else {
					getDatabaseGlobal().threadArchive(archiveThread, user, mt.getId());
					mt.setArchived(archiveThread);
				}
			}
			else {
				getDatabaseGlobal().threadArchive(archiveThread, user, mt.getId());
				mt.setArchived(archiveThread);
			}
			loadingThreads = false;
			refreshMessages();
		}
		else {
			JOptionPane.showMessageDialog(this, "Must select a thread.");
		}
	}

	protected void viewReference(String actionCommand) {
		if (actionCommand != null) {
			// Expects exactly "type,id"; "1,42" opens issue report 42. Other part counts are
			// ignored silently, and non-numeric parts are only logged.
			String[] split = actionCommand.split(",");
			if (split.length == 2) {
				try {
					Integer referenceIdType = Integer.parseInt(split[0]);
					Integer referenceId = Integer.parseInt(split[1]);
					if (1 == referenceIdType) {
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
				} catch (NumberFormatException ex) { ex.printStackTrace();LOGGER.error(ex.getMessage());
				LOGGER.error(ex);}
			}
		}
	}

	protected void viewIssueReport(int issueReportId) {
		DialogIssueReportEdit d = new DialogIssueReportEdit(this, false, user, SmokeUtils.getDatabaseGlobal(), issueReportId);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewReleaseNotes(int versionId) {
		// Loads the version by id and has it reload its issue reports and release notes; no dialog
		// is opened here.
		Version v = SmokeUtils.getDatabaseGlobal().versionGet(versionId);
		v.reloadIssueReportsAndUpdateQueries();
		v.loadReleaseNotes();
	}

	protected void viewInvoice(int invoiceId) {
		HBInvoice hbInvoice = SmokeUtils.getDatabaseGlobal().invoiceGetById(invoiceId);
		// A null result shows an error advising the user to archive the message instead of opening
		// a viewer.
		if (hbInvoice != null) {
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
		if (hbo != null) {
			m = (MessageInternal) hbo;
		}
		return m;
	}

	/**
	 * Returns null when the current tab's table has no selection.
	 */
	protected MessageThread getSelectedMessageThread() {
		MessageThread mt = null;
		HBObject hbo = getCurrentThreadTable().getSelectedObject();
		if (hbo != null) {
			mt = (MessageThread) hbo;
		}
		return mt;
	}

	protected void unsendMessage() {
		MessageInternal m = getSelectedMessage();
		int row = tableMessages.getSelectedRow();
		if (m != null) {
			ReadReceiptCount rrc = getDatabaseGlobal().readReceiptsGet(m.getId(), m.getFromUser());
			// Unsending is allowed only while the read receipts show zero readers, unless
			// allowUnsendAlways is set.
			if (rrc.getRead() == 0 || allowUnsendAlways) {
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to unsend this message?", "Unsend?", JOptionPane.YES_OPTION);
				if (fb == JOptionPane.YES_OPTION) {
					getDatabaseGlobal().messageRemove(m);
					loadingMessages = true;
					tableMessages.removeSelectedRow();
					loadingMessages = false;
					// After removal the same index points at the next message; if the last row
					// went, step back one. With 3 rows and row 2 removed, row 2 is out of range
					// and row 1 is selected.
					if (row >= tableMessages.getRowCount()) {
						row--;
					}
					if (row > -1) {
						// This selection happens after loadingMessages is cleared, so
						// messageSelected runs for the newly selected message.
						tableMessages.setRowSelectionInterval(row, row);
					}
					else {
						// Removing the only message leaves the thread empty, so the thread row is
						// removed and a neighbour is selected by the same index rule, or the
						// panels are hidden if no threads remain.
						loadingThreads = true;
						int rowIndex = getCurrentThreadTable().getSelectedRow();
						getCurrentThreadTable().removeSelectedRow();
						loadingThreads = false;
						if (rowIndex >= getCurrentThreadTable().getRowCount()) {
							rowIndex--;
						}
						if (rowIndex > -1) {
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

	protected void viewReadReceipts() {
		int row = tableMessages.getSelectedRow();
		// Column 0 holds the MessageInternal object itself; a row must be selected, as
		// getSelectedRow returns -1 otherwise.
		MessageInternal m = (MessageInternal) tableMessages.getValueAt(row, 0);
		ReadReceiptCount rrc = getDatabaseGlobal().readReceiptsGet(m.getId(), m.getFromUser());
		DialogViewReadReceipts d = new DialogViewReadReceipts(user, m, rrc);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void refreshMessages() {
		// Both flags stay raised during the reload so the table clears and refills fire no
		// selection handling.
		loadingMessages = true;
		loadingThreads = true;

		reloadCurrentTab();
		loadingMessages = false;
		loadingThreads = false;

		// Hides the detail area first; it reappears only if the old thread and message are found
		// again below.
		updateVisibility(false, null);
		int threadIndexToSelect = -1;
		if (selectedThreadId > -1) {
			for (int threadRow=0; threadRow<getCurrentThreadTable().getRowCount(); threadRow++) {
				MessageThread mt = (MessageThread) getCurrentThreadTable().getObject(threadRow);
				if (mt.getId() == selectedThreadId) {
					threadIndexToSelect = threadRow;
					break;
				}
			}
			if (threadIndexToSelect > -1) {
				// The flags are cleared by now, so this selection runs threadSelected, which
				// refills tableMessages before the message search below.
				getCurrentThreadTable().setRowSelectionInterval(threadIndexToSelect, threadIndexToSelect);
				int messageIndexToSelect = -1;
				if (selectedMessageId > -1) {
					for (int messageRow=0; messageRow<tableMessages.getRowCount(); messageRow++) {
						MessageInternal m = (MessageInternal) tableMessages.getValueAt(messageRow, 0);
						// getId returns an object here, so equals compares it with the boxed int
						// id.
						if (m.getId().equals(selectedMessageId)) {
							messageIndexToSelect = messageRow;
							break;
						}
					}
					if (messageIndexToSelect > -1) {
						updateVisibility(true, true);
						tableMessages.setRowSelectionInterval(messageIndexToSelect, messageIndexToSelect);
					}
				}
			}
		}

		updateTitle();
	}

	/**
	 * Toggles rather than always unmarking, matching the Mark Read or Mark Unread caption; it also
	 * unarchives the thread and recounts its flags from the thread's stored messages.
	 */
	protected void markUnread() {
		loadingMessages = true;
		int row = tableMessages.getSelectedRow();
		MessageInternal m = (MessageInternal) tableMessages.getValueAt(row, 0);
		m.toggleRead();
		getDatabaseGlobal().setMessageRead(m.getId(), user.getGlobalUser(), m.isRead());
		updateMessage(row, m);
		int threadRow = getCurrentThreadTable().getSelectedRow();
		MessageThread mt = (MessageThread) getCurrentThreadTable().getObject(threadRow);
		getDatabaseGlobal().threadArchive(false, user, mt.getId());
		mt.setArchived(false);
		mt.resetFlags(getDatabaseGlobal().getMessagesForThread(user.getGlobalUser(), mt.getId()));
		updateThread(threadRow, mt);
		setArchivedButtonCaption(mt);
		loadingMessages = false;
	}

	protected void toggleFlagged() {
		loadingMessages = true;
		int row = tableMessages.getSelectedRow();
		MessageInternal m = (MessageInternal) tableMessages.getValueAt(row, 0);

		m.toggleFlag();

		// BooleanUtils.toInteger writes 1 for flagged and 0 for not flagged; message 15, user 7,
		// store 3 gives "update messagerecipient set isFlagged = 1 where messageid = 15 and userId
		// = 7 and storeId = 3".
		String updateQuery = "update messagerecipient set isFlagged = " + BooleanUtils.toInteger(m.isFlagged()) + " where messageid = " + m.getId() + " and userId = " + user.getId();
		// The storeId condition is appended only for a user id other than 0.
		if (user.getId() != 0) {
			updateQuery += " and storeId = " + user.getStoreId();
		}
		getDatabaseGlobal().executeUpdateOrDelete(updateQuery);

		setFlagButton(m.isFlagged());
		updateMessage(row, m);

		MessageThread mt = getSelectedMessageThread();
		mt.updateMessage(m);
		updateThread(getCurrentThreadTable().getSelectedRow(), mt);

		loadingMessages = false;
	}

	/**
	 * Replaces the row and reselects it under loadingMessages so messageSelected does not run
	 * again, then matches the mark button caption to the read state.
	 */
	private void updateMessage(int row, MessageInternal m) {
		loadingMessages = true;
		tableMessages.updateRow(row, m);
		tableMessages.setRowSelectionInterval(row, row);
		if (m.isRead()) {
			btnMarkUnread.setText("<html><center>Mark<br>Unread</html>");
		}
		else {
			btnMarkUnread.setText("<html><center>Mark<br>Read</html>");
		}
		loadingMessages = false;
	}

	/**
	 * Same pattern for the current thread table, guarded by loadingThreads so threadSelected is
	 * not re-entered.
	 */
	private void updateThread(int row, MessageThread mt) {
		loadingThreads = true;
		getCurrentThreadTable().updateRow(row, mt);
		getCurrentThreadTable().setRowSelectionInterval(row, row);
		loadingThreads = false;
	}

	protected void messageSelected() {
		if (!loadingMessages) {
			int messageRow = tableMessages.getSelectedRow();
			int threadRow = getCurrentThreadTable().getSelectedRow();
			// Shows the message panel and hides the reference button; the reference check below
			// can reverse this.
			updateVisibility(true, true);

			if (messageRow > -1) {
				MessageThread mt = (MessageThread) getCurrentThreadTable().getSelectedObject();

				MessageInternal m = (MessageInternal) tableMessages.getValueAt(messageRow, 0);

				selectedMessageId = m.getId();
				// Viewing an unread message marks it read in memory and in the database, then
				// recounts the thread's flags from its stored messages so the thread row updates.
				if (!m.isRead()) {
					m.setRead(true);
					getDatabaseGlobal().setMessageRead(m.getId(), user.getGlobalUser(), m.isRead());
					mt.resetFlags(getDatabaseGlobal().getMessagesForThread(user.getGlobalUser(), mt.getId()));
					updateMessage(messageRow, m);
					updateThread(threadRow, mt);
				}

				if (m.isRead()) {
					btnMarkUnread.setText("<html><center>Mark<br>Unread</html>");
				}
				else {
					btnMarkUnread.setText("<html><center>Mark<br>Read</html>");
				}

				// getFromUser looks the sender up again; it is null when the sender no longer exists.
				HBUserGlobal fromUser = m.getFromUser();
				txtFrom.setText(fromUser == null ? "<UNABLE TO LOCATE USER>" : getDatabaseGlobal().userGet(fromUser.getId(), fromUser.getStoreId()).toString());

				String to = "";
				// The loop variable shadows the user field, so inside the loop user is a
				// recipient; the sender is left out unless the sender could not be found.
				for (HBUserGlobal user : mt.getRecipients().values()) {
					if (fromUser == null || user.isNotSameUser(fromUser)) {
						HBUserGlobal userFromDB = getDatabaseGlobal().userGet(user.getId(), user.getStoreId());
						if (userFromDB == null) {
							to += "<UNABLE TO LOCATE USER | USER ID = " + user.getId() + " | STORE ID = " + user.getStoreId() + ">, ";
						}
						else {
							to += "<" + userFromDB.getFirstName() + " " + userFromDB.getLastName() + ">, ";
						}
					}
				}
				// Strips the trailing ", ": "<A B>, " becomes "<A B>". An empty list stays empty.
				if (to.length() > 3) {
					to = Utils.stringRemoveCharactersFromEnd(to, 2);
				}
				txtTo.setText(to);

				textArea.setText(m.getText());
				textArea.setCaretPosition(0);
				txtDate.setText(Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(m.getDateTime().getMillis()));
				setFlagButton(m.isFlagged());

				ReadReceiptCount rrc = getDatabaseGlobal().readReceiptsGet(m.getId(), m.getFromUser());
				lblRead.setText("Read: " + rrc.getRead());
				lblUnread.setText("Unread: " + rrc.getUnread());
				// Only the original sender may unsend, and not when the sender could not be found.
				btnUnsend.setEnabled(fromUser != null && fromUser.isSameUser(user));

				boolean allowReplyAndForward = true;
				if (mt.getMessages().size() > 0) {
					// The reference type comes from the thread's first message in the map's
					// iteration order.
					MessageInternal mFirst = mt.getMessages().values().iterator().next(); //get the first message of the thread.
					Integer referenceIdType = mFirst.getReferenceIdType();
					if (referenceIdType != null) {
						// A thread with a reference shows the large reference button in place of
						// the message panel.
						updateVisibility(true, false);
						btnViewReference.setBackground(Constants.GREEN);
						// Produces "type,id", for example "1,42", which viewReference parses when
						// the button is clicked.
						String actionCommand = String.valueOf(referenceIdType + "," + mFirst.getReferenceId());
						LOGGER.info("RefType: " + referenceIdType);
						btnViewReference.setActionCommand(actionCommand);
						btnViewReference.setFontSize(60);
						if (1 == referenceIdType) {
							btnViewReference.setText("View<br>Issue Report<br>#" + mFirst.getReferenceId(), true);
						}
						else if (2 == referenceIdType) {
							btnViewReference.setText("View Release Notes");
						}
						else if (3 == referenceIdType) {
							btnViewReference.setText("View Invoice");
						}

						// Only invoice threads (type 3) or threads without a reference allow reply
						// and forward; dev users are allowed either way below.
						if (3 == referenceIdType) {
							allowReplyAndForward = true;
						}
						else {
							allowReplyAndForward = false;
						}
						if (getCurrentThreadTable().getSelectedRowCount() == 1) {
						}
					}
					else {
						updateVisibility(true, true);
					}
				}
				
				if (SystemAccess.userIsDev(user)) {
					allowReplyAndForward = true;
				}
				btnReply.setEnabled(allowReplyAndForward);
				btnForward.setVisible(allowReplyAndForward);
			}
			else {
				JOptionPane.showMessageDialog(this, "Must select a message.");
			}
		}
	}

	private void setFlagButton(boolean flagged) {
		if (flagged) {
			btnFlag.setBackgroundRed();
			btnFlag.setIcon(new ImageIcon(".\\data\\images\\misc\\flagged.png"));
		}
		else {
			btnFlag.setBackgroundToDefault();
			btnFlag.setIcon(new ImageIcon(".\\data\\images\\misc\\notflagged.png"));
		}
	}

	/**
	 * Only showMessage decides the result: null hides both parts, true shows the message panel and
	 * hides the reference button, and false does the reverse.
	 */
	private void updateVisibility(Boolean showThread, Boolean showMessage) {
		if (showMessage != null) {
			btnViewReference.setVisible(!showMessage);
			panelThread.setVisible(showMessage);
		}
		else {
			btnViewReference.setVisible(false);
			panelThread.setVisible(false);
		}
	}

	protected void threadSelected() {
		LOGGER.trace("ENTER METHOD = threadSelected() - VARIABLES - [loadingThreads=" + loadingThreads + "]");
		if (!loadingThreads) {
			HBObject hbo = getCurrentThreadTable().getSelectedObject();
			if (hbo != null) {
				MessageThread mt = (MessageThread) hbo;
				updateVisibility(true,false);

				selectedThreadId = mt.getId();

				// Loads the full thread from the database and replaces the table row with it under
				// loadingThreads, so the row's flags and messages are current.
				lblSubject.setText(null, mt.getSubject());

				// tableMessages is cleared and refilled under loadingMessages, and selectFirstRow
				// runs after the flag drops, so messageSelected handles only the first message.
				loadingMessages = true;
				tableMessages.clear();

				mt = getDatabaseGlobal().loadThread(user.getGlobalUser(), mt.getId());
				loadingThreads = true;
				getCurrentThreadTable().updateSelectedRow(mt);
				loadingThreads = false;
				setArchivedButtonCaption(mt);

				for (MessageInternal m : mt.getMessages().values()) {
					tableMessages.addRow(m);
				}
				loadingMessages = false;
				tableMessages.selectFirstRow();
			}
			else {
				JOptionPane.showMessageDialog(this, "Must select a thread.");
			}
		}
		LOGGER.trace("EXIT METHOD = threadSelected() - VARIABLES - [loadingThreads=" + loadingThreads + "]");
	}

	/**
	 * Archived threads get an Unarchive caption and command "false"; others get Archive and
	 * "true", which archiveThread receives through the listener.
	 */
	private void setArchivedButtonCaption(MessageThread mt) {
		if (mt.isArchived()) {
			btnArchiveThread.setText("<html><center>Unarchive<br>Thread</html>");
			btnArchiveThread.setActionCommand(String.valueOf(false));
		}
		else {
			btnArchiveThread.setText("<html><center>Archive<br>Thread</html>");
			btnArchiveThread.setActionCommand(String.valueOf(true));
		}
	}

	protected void createNewMessage() {
		DialogMessage d = new DialogMessage(user, null, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		MessageInternal message = d.getMessage();
		// A null result means nothing is sent.
		if (message != null) {
			sendMessage(message);
		}
	}

	protected void forward() {
		HBObject hbo = getCurrentThreadTable().getSelectedObject();
		if (hbo != null) {
			MessageThread mt = (MessageThread) hbo;

			int messageThreadId = mt.getId();
			MessageInternal messageToForward = (MessageInternal) tableMessages.getValueAt(tableMessages.getSelectedRow(), 0);

			// The forwarded body begins with a header of thread id, message id, date, subject,
			// sender and recipients, then the original text; the new message gets the subject
			// "FWD: " plus the thread subject.
			String f = "<-FORWARDED MESSAGE->\n";
			f += "<Message Thread ID: " + messageThreadId + ">\n";
			f += "<Message ID: " + messageToForward.getId() + ">\n";
			f += "<Message Date: " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(messageToForward.getDateTime().getMillis())+ ">\n";
			f += "<Message Subject: " + mt.getSubject() + ">\n";

			HBUserGlobal fromUser = messageToForward.getFromUser();
			// The sender's name comes from the message's own user object here, not from a fresh
			// database lookup as in messageSelected.
			f += "<Message From: <" + (fromUser == null ? "UNABLE TO LOCATE USER" : fromUser.getFirstName() + " " + fromUser.getLastName()) + ">\n";

			String to = "";
			for (HBUserGlobal user : mt.getRecipients().values()) {
				if (fromUser == null || user.isNotSameUser(fromUser)) {
					HBUserGlobal userFromDB = getDatabaseGlobal().userGet(user.getId(), user.getStoreId());
					to += userFromDB == null ? "<UNABLE TO LOCATE USER | USER ID = " + user.getId() + " | STORE ID = " + user.getStoreId() + ">, " : "<" + userFromDB.getFirstName() + " " + userFromDB.getLastName() + ">, ";
				}
			}
			if (to.length() > 3) {
				to = Utils.stringRemoveCharactersFromEnd(to, 2);
			}
			f += "<Message To: " + to + ">\n";

			f += messageToForward.getText();
			DialogMessage d = new DialogMessage(user, null, f, "FWD: " + mt.getSubject());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			MessageInternal message = d.getMessage();

			if (message != null) {
				sendMessage(message);
			}
		}
	}

	private void sendMessage(MessageInternal message) {
		// Each returned thread is inserted at row 0 of the current tab's table whatever its type,
		// so threads A then B end with B on top.
		LinkedList<MessageThread> messages = SmokeUtils.sendMessageInternal(message);
		for (MessageThread mt: messages) {
			getCurrentThreadTable().insertRow(0, mt);
		}
	}

	protected void reply() {
		HBObject hbo = getCurrentThreadTable().getSelectedObject();
		if (hbo != null) {
			MessageThread mt = (MessageThread) hbo;
			int messageThreadId = mt.getId();

			DialogMessage d = new DialogMessage(user, mt, null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			MessageInternal message = d.getMessage();
			if (message != null) {
				LinkedHashMap<String, HBUserGlobal> toUsers = message.getToUsers();
				// The thread id is set before updateOrInsert so the reply is stored under the
				// existing thread; setIds then uses the id the insert assigned.
				message.setThreadId(messageThreadId);
				message.updateOrInsert(getDatabaseGlobal());
				message.setIds(messageThreadId, message.getId());
				mt.addMessage(message);

				tableMessages.addRow(message);

				for (HBUserGlobal toUser : toUsers.values()) {
					// Recipients other than the replier get unread, unflagged rows; the replier's
					// own row is inserted next, marked read.
					if (toUser.isNotSameUser(user)) {
						getDatabaseGlobal().messageRecipientInsert(message.getId(), toUser, false, false);
					}
				}
				//create the read receipt for this user and mark it as read.
				getDatabaseGlobal().messageRecipientInsert(message.getId(), user.getGlobalUser(), true, true);
				//a reply unarchives the thread for everyone.
				mt.setArchived(false);
				getDatabaseGlobal().unarchiveThreadForAllDueToAReply(mt.getId());
				setArchivedButtonCaption(mt);
			}
		}
	}

	/**
	 * Recounts all tab titles (one or two count queries per tab) but refills only the selected
	 * tab's table, returning its thread count.
	 */
	private int reloadCurrentTab() {
		selectTabWithUnread(false);
		return reloadThreads(tabbedPane.getSelectedIndex());
	}

	private int reloadThreads(int index) {
		int count = 0;
		LOGGER.info("LOADING -> " + MessageInternal.REFERENCE_STRINGS[index]);
		Utils.setWaitCursor(this);
		loadingThreads = true;
		LOGGER.info("Loading messages for " + user.getName() + " [" + panelStart.getDateTime() + " - " + panelEnd.getDateTime() + "]");

		updateVisibility(false, null);
		Integer threadType = index;
		// Tab 0 passes a null thread type; every other tab passes its own index.
		if (index == 0) {
			threadType = null;
		}
		Collection<MessageThread> threads = getDatabaseGlobal().getThreadsForUser(user.getGlobalUser(), cbIsUnreadOnly.isSelected(), cbIsFlaggedOnly.isSelected(), chckbxShowArchived.isSelected(), panelStart.getDateTime(), panelEnd.getDateTime(), threadType);
		HBTable table = threadTables.get(index);
		// Cleared and refilled while loadingThreads is set, so the selection changes this causes
		// are ignored.
		table.clear();
		int unread = 0;
		for (MessageThread thread : threads) {
			table.addRow(thread);
			if (thread.hasUnread()) {
				unread++;
			}
		}
		updateTabTitle(index, unread, threads.size());
		lblThreadCount.setText(threads.size() + " Threads");
		loadingThreads = false;
		Utils.setDefaultCursor(this);
		count = threads.size();
		return count;
	}

	private void updateTabTitle(int index, int unread, int total) {
		// 3 unread of 10 gives "<name> [3/10]" on a yellow tab; with none unread it is "<name>
		// [10]" and the background is reset to null.
		String title = MessageInternal.REFERENCE_STRINGS[index] + " [";
		if (unread > 0) {
			title += unread + "/";
		}
		title +=total;
		title +="]";
		LOGGER.info("LOADED -> " + title);
		tabbedPane.setTitleAt(index, title);
		if (unread > 0) {
			tabbedPane.setBackgroundAt(index, Constants.YELLOW);
		}
		else {
			tabbedPane.setBackgroundAt(index, null);
		}
		LOGGER.info(total + " threads loaded...");
	}

	/**
	 * Either panel's change reloads the current tab; the id and new date are not needed because
	 * the panels are read directly.
	 */
	public void datesWereChanged(int id, DateTime newDateTime) {
		reloadCurrentTab();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// tableMessages uses MessageInternal.MDI_BASIC and all four thread tables use
		// MessageThread.MDI_BASIC, which is how the two handlers are told apart.
		if (table.getMetaDataIndex() == MessageThread.MDI_BASIC) {
			threadSelected();
		}
		else if (table.getMetaDataIndex() == MessageInternal.MDI_BASIC) {
			messageSelected();
		}
	}

	/**
	 * The interface requires these click and drag handlers; this dialog reacts only to selection.
	 */
	@Override public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }
	@Override public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }
	@Override public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
}
