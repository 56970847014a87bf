/*
 * A Swing dialog that lists issue reports in a sortable table, filtered by type, status, priority,
 * date range, hours range and optional subject or content text, and lets the user create, open,
 * edit and, for dev users, bulk-close or bulk-annotate them. The constructor builds the
 * absolute-positioned widgets, then maps each filter checkbox to an integer code through its
 * action command and groups them, then fills the store and module lists, and finally runs the
 * first query. Every query goes through updateList, which reads the three checkbox groups as
 * integer lists and the text fields, asks the global database for matching reports and rebuilds
 * the table. The dialog is also the table's callback, so a double click opens the editor, and it
 * is the row-update callback through which edited reports replace their row by id.
 */
package com.solvitor.hellasbae.issueReport.gui;

import com.solvitor.hellasbae.issueReport.data.CallbackUpdateRow;
import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBCheckboxGroup;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Dialog for creating, viewing, and editing issue reports.
 */
public class DialogIssueReports extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackUpdateRow {

	private static final long serialVersionUID = -5404978069501820641L;
	/**
	 * Shared database handle used by the query, the store lookups and the edit dialogs;
	 * closeSelected and postMessageAutoClose declare a local variable of the same name that
	 * shadows it.
	 */
	private DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
	
	private HBPanel contentPane;
	private HBTable table;
	/**
	 * Hours-range bounds, parsed as doubles on every query; they start as "0" and "1000".
	 */
	private JTextField txtMin;
	private JTextField txtMax;
	/**
	 * Free-text search; it only takes effect when at least one of chbxSubject or chbxContent is
	 * ticked and the trimmed text is not empty.
	 */
	private JTextField txtSearch;
	private HBCheckBox chbxContent = new HBCheckBox("Content");
	private HBCheckBox chbxSubject = new HBCheckBox("Subject");
	
	private DefaultListModel<Store> modelStores = new DefaultListModel<>();
	private JList<Store> listStores = new JList<>(modelStores);
	
	private DefaultListModel<String> modelModules = new DefaultListModel<>();
	private JList<String> listModules = new JList<>(modelModules);
	
	/**
	 * Status filters; setupGUI gives each one the integer status code that is sent to the query
	 * and used as an index into IssueReport.STATUSES, and buildGUI ticks Pending, Needs
	 * Information and Needs Verification by default.
	 */
	private HBCheckBox cbStatusOpen = new HBCheckBox("Open");
	private HBCheckBox cbStatusNew = new HBCheckBox("New");
	private HBCheckBox cbStatusWorking = new HBCheckBox("Working");
	private HBCheckBox cbStatusPending = new HBCheckBox("Pending");
	private HBCheckBox cbStatusNeedsInfo = new HBCheckBox("Needs Information");
	private HBCheckBox cbStatusNeedsVerification = new HBCheckBox("Needs Verification");
	private HBCheckBox cbStatusClosed = new HBCheckBox("Closed");
	private HBCheckBox cbStatusClosedNonIssue = new HBCheckBox("Closed - Non Issue");
	private HBCheckBox cbStatusClosedNoFeedback = new HBCheckBox("No Feedback");
	private HBCheckBox cbStatusTabled = new HBCheckBox("Tabled");
	private HBCheckBox cbStatusAvailableInNextRelease = new HBCheckBox("<html>In Next Release</html>");
	private HBCheckBox cbStatusAvailableNow = new HBCheckBox("Available Now");
	
	/**
	 * Priority filters, all ticked in buildGUI so a first query spans every priority; setupGUI
	 * maps them to codes 0 to 4.
	 */
	private HBCheckBox cbPriorityHigh = new HBCheckBox("High");
	private HBCheckBox cbPrioritySystemFailure = new HBCheckBox("System Failure");
	private HBCheckBox cbPriorityMedium = new HBCheckBox("Medium");
	private HBCheckBox cbPriorityLow = new HBCheckBox("Low");
	private HBCheckBox cbPriorityCosmetic = new HBCheckBox("Cosmetic");
	
	/**
	 * Type filters; setupGUI ticks all three and maps Bug, Request For Change and New
	 * Functionality to "0", "1" and "2".
	 */
	private HBCheckBox cbTypeRequestForChange = new HBCheckBox("Request For Change");
	private HBCheckBox cbTypeBug = new HBCheckBox("Bug");
	private HBCheckBox cbTypeNewFunctionality = new HBCheckBox("New Functionality");
	
	/**
	 * The groups start empty and are filled only in setupGUI; they turn the ticked boxes into
	 * lists of integer codes by parsing their action commands.
	 */
	private HBCheckboxGroup groupStatus = new HBCheckboxGroup();
	private HBCheckboxGroup groupType = new HBCheckboxGroup();
	private HBCheckboxGroup groupPriority = new HBCheckboxGroup();
	/**
	 * Doubles as the row counter: updateList replaces its text with the number of rows loaded.
	 */
	private HBLabel lblIssueReports = new HBLabel("Issue Reports");
	/**
	 * Date-range defaults: a fixed start of day for the start component and the current moment for
	 * the end; both values are read again on every query.
	 */
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start", new DateTime(2014, 1, 1, 0, 0), true, true, false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End", new DateTime(), true, true, true);
	/**
	 * Bulk-action buttons shown only when user.isDev() is true, as set at the end of setupGUI.
	 */
	private HBButton btnDEV_ONLY_CloseSelected = new HBButton("Close<br>Selected");
	private HBButton btnDEV_ONLY_AddNoteAutoClose = new HBButton("Add Note<br>Auto Close");
	
	/**
	 * The call order matters: setupGUI needs the checkboxes created in buildGUI, and updateList
	 * needs the groups filled by setupGUI; with empty groups the status list would be empty and
	 * the first query would stop with the "at least one status" message.
	 */
	public DialogIssueReports(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		setupStores();
		updateList();
	}
	
	/**
	 * Build the GUI.
	 */
	private void buildGUI() {
		this.LOGGER.info("Issue Reports User = " + user);
		
		setTitle("Issue Reports");
		setBounds(100, 100, 1926, 1016);
		// The content pane uses a null layout, so every component below is placed by its own
		// setBounds in a fixed window of 1926 by 1016.
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogIssueReports.this.close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(1711, 900, 183, 60);
		contentPane.add(btnClose);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(354, 70, 1540, 819);
		contentPane.add(scrollPane);
		
		// Column layout comes from IssueReport's basic metadata for this user; the dialog itself
		// is passed in as it implements CallbackHBTable and handles the table's click and
		// selection events.
		HBTableMetaData metaData = IssueReport.getMetaData(user, this, IssueReport.MDI_BASIC);
		table = new HBTable(metaData);
		// Sorting lets the user reorder rows; updateRowInTable finds rows by id rather than by
		// position, so it works whatever the sort order.
		table.makeSortable();
		scrollPane.setViewportView(table);
		
		HBButton btnEdit = new HBButton("Edit");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnEdit.setBounds(1495, 900, 206, 60);
		contentPane.add(btnEdit);
		
		HBPanel panelStatus = new HBPanel("Status", true, true);
		panelStatus.setBounds(22, 269, 318, 156);
		contentPane.add(panelStatus);
		panelStatus.setLayout(null);
		
		cbStatusOpen.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusOpen.setBounds(8, 45, 66, 25);
		panelStatus.add(cbStatusOpen);
		
		cbStatusNew.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusNew.setBounds(8, 22, 66, 25);
		panelStatus.add(cbStatusNew);
		
		cbStatusWorking.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusWorking.setBounds(8, 67, 66, 25);
		panelStatus.add(cbStatusWorking);
		
		cbStatusPending.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// Pending starts ticked; together with Needs Verification and Needs Information further
		// down, the first query returns only status codes 3, 4 and 5.
		cbStatusPending.setSelected(true);
		cbStatusPending.setBounds(8, 89, 66, 25);
		panelStatus.add(cbStatusPending);
		
		cbStatusClosed.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusClosed.setBounds(190, 45, 118, 25);
		panelStatus.add(cbStatusClosed);
		
		cbStatusClosedNonIssue.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusClosedNonIssue.setBounds(190, 67, 118, 25);
		panelStatus.add(cbStatusClosedNonIssue);
		
		HBPanel panelPriority = new HBPanel("Priority", true, true);
		panelPriority.setLayout(null);
		panelPriority.setBounds(186, 119, 154, 144);
		contentPane.add(panelPriority);
		
		cbPriorityHigh.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbPriorityHigh.setSelected(true);
		cbPriorityHigh.setBounds(8, 45, 142, 25);
		panelPriority.add(cbPriorityHigh);
		
		cbPrioritySystemFailure.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbPrioritySystemFailure.setSelected(true);
		cbPrioritySystemFailure.setBounds(8, 22, 142, 25);
		panelPriority.add(cbPrioritySystemFailure);
		
		cbPriorityMedium.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbPriorityMedium.setSelected(true);
		cbPriorityMedium.setBounds(8, 67, 142, 25);
		panelPriority.add(cbPriorityMedium);
		
		cbPriorityLow.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbPriorityLow.setSelected(true);
		cbPriorityLow.setBounds(8, 89, 142, 25);
		panelPriority.add(cbPriorityLow);
		
		cbPriorityCosmetic.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbPriorityCosmetic.setSelected(true);
		cbPriorityCosmetic.setBounds(8, 113, 142, 25);
		panelPriority.add(cbPriorityCosmetic);
		
		HBPanel panelDate = new HBPanel("Date Range", true, true);
		panelDate.setBounds(22, 436, 319, 144);
		contentPane.add(panelDate);
		panelDate.setLayout(null);
		
		panelDateComponentStart.setBounds(47, 21, 221, 60);
		panelDate.add(panelDateComponentStart);
		
		panelDateComponentEnd.setBounds(47, 81, 221, 55);
		panelDate.add(panelDateComponentEnd);
		
		HBPanel panelHours = new HBPanel("Hours Range", true, true);
		panelHours.setBounds(21, 591, 319, 54);
		contentPane.add(panelHours);
		panelHours.setLayout(null);
		
		HBLabel label = new HBLabel("Start");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setBounds(46, 27, 44, 19);
		panelHours.add(label);
		
		HBLabel label_1 = new HBLabel("End");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_1.setBounds(192, 27, 44, 19);
		panelHours.add(label_1);
		
		txtMin = new JTextField();
		txtMin.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// Defaults give an hours range of 0 to 1000; a non-numeric entry makes updateList stop
		// before querying.
		txtMin.setText("0");
		txtMin.setBounds(102, 22, 44, 22);
		panelHours.add(txtMin);
		txtMin.setColumns(10);
		
		txtMax = new JTextField();
		txtMax.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtMax.setText("1000");
		txtMax.setColumns(10);
		txtMax.setBounds(248, 22, 44, 22);
		panelHours.add(txtMax);
		
		HBPanel panelStore = new HBPanel("Store", true, true);
		panelStore.setBounds(22, 656, 318, 85);
		contentPane.add(panelStore);
		panelStore.setLayout(null);
		
		JScrollPane spStore = new JScrollPane();
		spStore.setBounds(12, 16, 295, 60);
		panelStore.add(spStore);
		listStores.setFont(new Font("Tahoma", Font.PLAIN, 11));
		spStore.setViewportView(listStores);
		
		HBPanel panelModules = new HBPanel("Module", true, true);
		panelModules.setLayout(null);
		panelModules.setBounds(22, 752, 320, 137);
		contentPane.add(panelModules);
		
		JScrollPane spModule = new JScrollPane();
		spModule.setBounds(12, 16, 296, 110);
		panelModules.add(spModule);
		listModules.setFont(new Font("Tahoma", Font.PLAIN, 11));
		spModule.setViewportView(listModules);
		
		HBPanel panel = new HBPanel("Search", true, true);
		panel.setBounds(22, 16, 320, 92);
		contentPane.add(panel);
		panel.setLayout(null);
		
		txtSearch = new JTextField();
		txtSearch.setBounds(12, 24, 296, 22);
		panel.add(txtSearch);
		txtSearch.setColumns(10);
		
		chbxContent.setBounds(93, 55, 81, 25);
		panel.add(chbxContent);
		
		chbxSubject.setBounds(8, 55, 81, 25);
		panel.add(chbxSubject);
		
		// Search and Refresh both run the same full query, so the text search is applied on top of
		// all the checkbox, date and hours filters.
		HBButton btnSearch = new HBButton("Search", 2);
		btnSearch.setFontSize(14);
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateList();
			}
		});
		btnSearch.setBounds(211, 55, 97, 25);
		panel.add(btnSearch);
		
		HBButton btnNewButton = new HBButton("Refresh");
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateList();
			}
		});
		btnNewButton.setBounds(22, 900, 319, 60);
		contentPane.add(btnNewButton);
		
		cbStatusNeedsVerification.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusNeedsVerification.setSelected(true);
		cbStatusNeedsVerification.setBounds(76, 45, 112, 25);
		panelStatus.add(cbStatusNeedsVerification);
		
		cbStatusNeedsInfo.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusNeedsInfo.setSelected(true);
		cbStatusNeedsInfo.setBounds(76, 22, 114, 25);
		panelStatus.add(cbStatusNeedsInfo);
		
		cbStatusAvailableNow.setVerticalAlignment(SwingConstants.TOP);
		cbStatusAvailableNow.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusAvailableNow.setBounds(76, 66, 107, 25);
		panelStatus.add(cbStatusAvailableNow);
		
		HBButton btnSelectAll = new HBButton("Select All", 2);
		btnSelectAll.setFontSize(14);
		// Select All and Unselect All act on groupStatus, which only holds the status boxes after
		// setupGUI has run.
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectStatus(true);
			}
		});
		btnSelectAll.setBounds(8, 121, 138, 23);
		panelStatus.add(btnSelectAll);
		
		HBButton btnUnselectAll = new HBButton("Unselect All", 2);
		btnUnselectAll.setFontSize(14);
		btnUnselectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectStatus(false);
			}
		});
		btnUnselectAll.setBounds(170, 121, 138, 23);
		panelStatus.add(btnUnselectAll);
		
		cbStatusAvailableInNextRelease.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusAvailableInNextRelease.setVerticalAlignment(SwingConstants.TOP);
		cbStatusAvailableInNextRelease.setBounds(76, 89, 110, 25);
		panelStatus.add(cbStatusAvailableInNextRelease);
		
		cbStatusTabled.setBounds(190, 22, 77, 25);
		panelStatus.add(cbStatusTabled);
		cbStatusTabled.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		cbStatusClosedNoFeedback.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbStatusClosedNoFeedback.setBounds(190, 89, 118, 25);
		panelStatus.add(cbStatusClosedNoFeedback);
		
		HBPanel panel_1 = new HBPanel("Type", true, true);
		panel_1.setLayout(null);
		panel_1.setBounds(22, 119, 154, 99);
		contentPane.add(panel_1);
		
		cbTypeBug.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbTypeBug.setBounds(8, 22, 127, 25);
		panel_1.add(cbTypeBug);
		
		cbTypeRequestForChange.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbTypeRequestForChange.setBounds(8, 45, 127, 25);
		panel_1.add(cbTypeRequestForChange);
		
		cbTypeNewFunctionality.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbTypeNewFunctionality.setBounds(8, 67, 127, 25);
		panel_1.add(cbTypeNewFunctionality);
		
		lblIssueReports.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblIssueReports.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIssueReports.setBounds(1604, 16, 290, 27);
		contentPane.add(lblIssueReports);
		
		HBButton btnCreateNewIssue = new HBButton("Create New Issue");
		btnCreateNewIssue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				createNewIssue();
			}
		});
		btnCreateNewIssue.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnCreateNewIssue.setBounds(354, 21, 378, 38);
		contentPane.add(btnCreateNewIssue);
		
		HBButton btnOpenIssueReport = new HBButton("Open Issue Report By ID");
		btnOpenIssueReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				openById();
			}
		});
		btnOpenIssueReport.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnOpenIssueReport.setBounds(742, 21, 378, 38);
		contentPane.add(btnOpenIssueReport);
		
		HBLabel lblOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
		lblOffline.setFontColor(Color.RED);
		lblOffline.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffline.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblOffline.setBounds(1130, 41, 616, 27);
		// Visibility is decided once, while the dialog is being built; the warning does not change
		// if the connection state changes later.
		lblOffline.setVisible(!SmokeUtils.isConnectedToInternet());
		contentPane.add(lblOffline);
		
		HBLabel lblRowsWithWhite = new HBLabel("Issue Reports");
		// The message relates to updateList, where each report sets its own gray background for
		// the current user before it is added.
		lblRowsWithWhite.setText("ROWS WITH WHITE BACKGROUND NEED YOUR ATTENTION!");
		lblRowsWithWhite.setHorizontalAlignment(SwingConstants.CENTER);
		lblRowsWithWhite.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblRowsWithWhite.setBounds(1130, 16, 616, 27);
		contentPane.add(lblRowsWithWhite);
		
		// Both bulk buttons act on the current table selection and ask for a yes/no confirmation
		// showing the number of reports affected.
		this.btnDEV_ONLY_AddNoteAutoClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				postMessageAutoClose();
			}
		});
		this.btnDEV_ONLY_AddNoteAutoClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.btnDEV_ONLY_AddNoteAutoClose.setBounds(705, 900, 206, 60);
		contentPane.add(this.btnDEV_ONLY_AddNoteAutoClose);
		
		this.btnDEV_ONLY_CloseSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeSelected();
			}
		});
		this.btnDEV_ONLY_CloseSelected.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.btnDEV_ONLY_CloseSelected.setBounds(1044, 900, 206, 60);
		contentPane.add(this.btnDEV_ONLY_CloseSelected);
	}
	
	/**
	 * Close all selected issue reports.
	 */
	protected void closeSelected() {
		// The prompt shows the selection count, for example "these 3 Issue Reports"; with nothing
		// selected it still asks, and the loop simply does nothing.
		LinkedList<HBObject> objects = this.table.getSelectedObjects();
		int fb = Utils.getUserResponseYesOrNo(this, "Close?", "Are you sure you want to close these " + objects.size() + " Issue Reports?");
		if (fb == JOptionPane.YES_OPTION) {
			DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
			for (HBObject hbo : objects) {
				IssueReport ir = (IssueReport) hbo;
				// Status 11 is the same code setupGUI gives the "No Feedback" checkbox; each
				// report is saved on its own through updateOrInsert.
				ir.setStatus(11);
				ir.updateOrInsert(db);
			}
			// The rows are redrawn once after the whole loop so the changed statuses appear
			// without a new query; reports that no longer fit the filters stay listed until the
			// next refresh.
			this.table.updateAllRows();
		}
	}

	/**
	 * Add the auto-close quick reply note to all selected issue reports.
	 */
	protected void postMessageAutoClose() {
		LinkedList<HBObject> objects = this.table.getSelectedObjects();
		int fb = Utils.getUserResponseYesOrNo(this, "Add Note", "Are you sure you want to add this note to " + objects.size() + " Issue Reports?");
		if (fb == JOptionPane.YES_OPTION) {
			DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
			for (HBObject hbo : objects) {
				IssueReport ir = (IssueReport) hbo;
				// Each selected report gets the fixed auto-close quick reply posted as this user;
				// the table is not redrawn afterwards.
				ir.addQuickReply(db, user, IssueReport.QUICK_REPLY_AUTO_CLOSE);
			}
		}
	}

	/**
	 * Select or deselect all status checkboxes.
	 */
	protected void selectStatus(boolean select) {
		// Only status boxes are affected; type and priority selections stay as they are.
		this.groupStatus.setSelectedOnAll(select);
	}
	
	/**
	 * Assign types to checkboxes and add checkboxes to relevant groups. This is
	 * used for retrieving the selected type states so we get the correct issue
	 * reports to display.
	 */
	private void setupGUI() {
		// Action commands carry the integer status codes that updateList reads back through the
		// group; the codes do not follow the on-screen order, for example Open is 1 while New is
		// 0.
		this.cbStatusOpen.setActionCommand(String.valueOf(1));
		this.cbStatusNew.setActionCommand(String.valueOf(0));
		this.cbStatusWorking.setActionCommand(String.valueOf(2));
		this.cbStatusPending.setActionCommand(String.valueOf(3));
		this.cbStatusNeedsInfo.setActionCommand(String.valueOf(4));
		this.cbStatusNeedsVerification.setActionCommand(String.valueOf(5));
		this.cbStatusClosed.setActionCommand(String.valueOf(6));
		this.cbStatusClosedNonIssue.setActionCommand(String.valueOf(7));
		this.cbStatusClosedNoFeedback.setActionCommand(String.valueOf(11));
		this.cbStatusAvailableNow.setActionCommand(String.valueOf(10));
		this.cbStatusAvailableInNextRelease.setActionCommand(String.valueOf(9));
		this.cbStatusTabled.setActionCommand(String.valueOf(8));
		
		this.groupStatus.add(this.cbStatusOpen);
		this.groupStatus.add(this.cbStatusNew);
		this.groupStatus.add(this.cbStatusWorking);
		this.groupStatus.add(this.cbStatusPending);
		this.groupStatus.add(this.cbStatusNeedsInfo);
		this.groupStatus.add(this.cbStatusNeedsVerification);
		this.groupStatus.add(this.cbStatusClosed);
		this.groupStatus.add(this.cbStatusClosedNonIssue);
		this.groupStatus.add(this.cbStatusClosedNoFeedback);
		this.groupStatus.add(this.cbStatusAvailableNow);
		this.groupStatus.add(this.cbStatusAvailableInNextRelease);
		this.groupStatus.add(this.cbStatusTabled);
		
		this.cbTypeBug.setSelected(true);
		this.cbTypeBug.setActionCommand("0");
		
		this.cbTypeRequestForChange.setSelected(true);
		this.cbTypeRequestForChange.setActionCommand("1");
		
		this.cbTypeNewFunctionality.setSelected(true);
		this.cbTypeNewFunctionality.setActionCommand("2");
		
		this.groupType.add(this.cbTypeBug);
		this.groupType.add(this.cbTypeRequestForChange);
		this.groupType.add(this.cbTypeNewFunctionality);
		
		this.cbPriorityHigh.setActionCommand(String.valueOf(1));
		this.cbPrioritySystemFailure.setActionCommand(String.valueOf(0));
		this.cbPriorityMedium.setActionCommand(String.valueOf(2));
		this.cbPriorityLow.setActionCommand(String.valueOf(3));
		this.cbPriorityCosmetic.setActionCommand(String.valueOf(4));
		
		this.groupPriority.add(this.cbPriorityHigh);
		this.groupPriority.add(this.cbPrioritySystemFailure);
		this.groupPriority.add(this.cbPriorityMedium);
		this.groupPriority.add(this.cbPriorityLow);
		this.groupPriority.add(this.cbPriorityCosmetic);
		
		// The bulk-action buttons were added to the pane in buildGUI and are hidden here for any
		// user who is not a dev.
		this.btnDEV_ONLY_CloseSelected.setVisible(user.isDev());
		this.btnDEV_ONLY_AddNoteAutoClose.setVisible(user.isDev());
	}
	
	/**
	 * Open an Issue Report by ID.
	 */
	protected void openById() {
		// Swing returns null when the prompt is cancelled, and then nothing happens.
		String idString = JOptionPane.showInputDialog(this, "What is the Issue Report ID?");
		if (idString != null) {
			try {
				// Whitespace is trimmed before parsing, so " 42 " opens report 42, while "42a" or
				// an empty entry shows the number error.
				idString = idString.trim();
				int id = Integer.parseInt(idString);
				// A report is fetched by id straight from the database, independent of the current
				// filters, so it can open a report that is not in the table.
				IssueReport issueReport = db.api_issueReportGet(id);
				if (issueReport == null) {
					JOptionPane.showMessageDialog(this, "Could not locate Issue Report #" + id + "!");
				} else {
					// make sure user can actually view this issue
					if (issueReport.isUserAbleToSee(user)) {
						DialogIssueReportEdit d = new DialogIssueReportEdit(this, false, this, user, db, issueReport);
						d.setLocationRelativeTo(this);
						d.setVisible(true);
					} else {
						JOptionPane.showMessageDialog(this, "You can only view issues reported by your store or that you are marked as a participator.");
					}
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Must input a valid number.");
			}
		}
	}

	/**
	 * Brings up the dialog to create and report a new issue.
	 */
	protected void createNewIssue() {
		try {
			// The new-issue dialog is built with no preset values; any exception while creating or
			// showing it is reported to the user with its message.
			DialogIssueReportNew d = new DialogIssueReportNew(this, false, user, null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A non-null result is taken as a newly created report and put at row 0, so it shows
			// at the top without a full refresh.
			if (d.getIssueReport() != null) {
				this.table.insertRow(0, d.getIssueReport());
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Brings up the dialog to edit the selected issue report.
	 */
	protected void edit() {
		// Only one selected object is used; with a multi-row selection the editor opens for just
		// one of them.
		HBObject hbo = this.table.getSelectedObject();
		if (hbo != null) {
			IssueReport issueReport = (IssueReport) hbo;
			// This dialog is passed both as parent and as a further argument; it implements
			// CallbackUpdateRow, whose updateRowInTable refreshes the matching row.
			DialogIssueReportEdit d = new DialogIssueReportEdit(this, false, this, user, db, issueReport);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * Updates the issue reports displayed.
	 */
	private void updateList() {
		// The wait cursor is reset on every exit path: on a bad hours value, on the no-status
		// message and at the end.
		Utils.setWaitCursor(this);
		
		boolean searchSubject = this.chbxSubject.isSelected();
		boolean searchContent = this.chbxContent.isSelected();
		String searchText = this.txtSearch.getText().trim();
		// Blank search text turns both search flags off, so ticking Subject with an empty box does
		// not filter anything.
		if (searchText.length() == 0) {
			searchSubject = false;
			searchContent = false;
		}
		
		ArrayList<Integer> selectedTypes = this.groupType.getSelectedButtonsActionCommandsAsIntegers();
		ArrayList<Integer> selectedStatuses = this.groupStatus.getSelectedButtonsActionCommandsAsIntegers();
		ArrayList<Integer> selectedPriorities = this.groupPriority.getSelectedButtonsActionCommandsAsIntegers();
		
		this.LOGGER.info("Status Selected: ");
		for (Integer i : selectedStatuses) {
			// Each selected code is used as an index into IssueReport.STATUSES only to log its
			// label.
			this.LOGGER.info("Status " + i + " -> " + IssueReport.STATUSES[i]);
		}
		
		double hoursMin;
		double hoursMax;
		// Both bounds must parse; for example "abc" in either field shows the error and returns
		// with the table unchanged.
		try {
			hoursMin = Double.parseDouble(this.txtMin.getText());
			hoursMax = Double.parseDouble(this.txtMax.getText());
		} catch (NumberFormatException ex) {
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, "Must input a valid number.");
			return;
		}
		
		// STATUS MUST BE SELECTED OR NOTHING WILL BE RETRIEVED
		if (selectedStatuses.size() > 0) {
			
			this.LOGGER.info("GETTING ISSUE REPORTS");
			// The query also receives the user and the current store id; start and end come from
			// the date components.
			LinkedHashSet<IssueReport> irs = db.issueReportsGet(selectedTypes, selectedStatuses, selectedPriorities, panelDateComponentStart.getDateTime(), panelDateComponentEnd.getDateTime(), hoursMin, hoursMax, searchContent, searchSubject, searchText, user, SmokeUtils.getStoreId());
			
			this.listModules.getSelectedValuesList();
			
			this.LOGGER.info(irs.size() + " ISSUE REPORTS RETRIEVED");
			
			// The table is cleared only after the query has returned, so on the no-status path the
			// previous rows stay on screen.
			this.table.clear();
			
			int count = 0;
			for (IssueReport ir : irs) {
				count++;
				// Progress is logged every 100 rows; for 250 reports that is at 100 and 200.
				if (count % 100 == 0) {
					this.LOGGER.info(count + "/" + irs.size() + " LOADED...");
				}
				// The background is set per user before the row is added, which drives the white
				// rows that the top label points the user to.
				ir.setBackgroundGray(user);
				
				this.table.addRow(ir);
			}
			
			// The count comes from the table rather than from the result set, giving text such as
			// "57 Issue Reports".
			this.lblIssueReports.setText(this.table.getRowCount() + " Issue Reports");
		} else {
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, "Must select at least one status type.");
		}
		
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Loads the stores and modules and selects them all.
	 */
	private void setupStores() {
		LinkedList<Store> stores = new LinkedList<>();
		// Dev users see every store; any other user sees only their own store, and if that lookup
		// returns null the store list stays empty.
		if (SystemAccess.userIsDev(user)) {
			for (Store s : db.storeGetAll().values()) {
				stores.add(s);
			}
		} else {
			Store store = db.storeGetById(user.getStoreId());
			if (store != null) {
				stores.add(store);
			}
		}
		
		for (Store s : stores) {
			this.modelStores.addElement(s);
		}
		
		// The module list always holds every name in IssueReport.MODULES, whatever the user.
		for (String m : IssueReport.MODULES) {
			this.modelModules.addElement(m);
		}
		
		// Both lists start fully selected, from index 0 to the last element.
		this.listStores.setSelectionInterval(0, this.modelStores.size() - 1);
		this.listModules.setSelectionInterval(0, this.modelModules.size() - 1);
	}

	/**
	 * Set the statuses that should be initially selected.
	 * @param status List of statuses. All statuses not included are unselected.
	 */
	public void setStatusesToSelect(ArrayList<Integer> status) {
		// Clearing first makes the given list the exact selection: statuses not in it end up
		// unticked.
		this.groupStatus.setSelectedOnAll(false);
		// The list is applied and the table re-queried right away; an empty list leads to the "at
		// least one status" message.
		this.groupStatus.setSelected(status, true);
		updateList();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double click opens the same editor as the Edit button, for the table's current
		// selection.
		edit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	
	@Override
	public void updateRowInTable(HBObject hbo) {
		// A null marker means no row matched, and then nothing is updated.
		Integer rowToUpdate = null;
		for (int row = 0; row < table.getRowCount(); row++) {
			HBObject hboInTable = table.getObject(row);
			// Ids are compared with equals and the loop does not stop early, so if several rows
			// share an id the last one is the one updated.
			if (hboInTable.getId().equals(hbo.getId())) {
				rowToUpdate = row;
			}
		}
		if (rowToUpdate != null) {
			// Only that one row is replaced with the passed object; sorting and the other rows are
			// left as they are.
			table.updateRow(rowToUpdate, hbo);
		}
	}

	/**
	 * Launch the dialog.
	 */
	public static void main(String...args) {
		try {
			// A standalone launcher: it loads a fixed user from SystemAccess and opens the dialog
			// at the screen origin.
			HBUser user = null;
			user = SystemAccess.getKosta();
			
			if (user == null) {
				// A null user is turned into an exception; it is caught below with the others and
				// only its message is logged.
				throw new ExceptionSmokeBasic("Could not load Alex");
			}

			DialogIssueReports d = new DialogIssueReports(user);
			d.setLocation(0, 0);
			d.setVisible(true);
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
		}
	}

}
