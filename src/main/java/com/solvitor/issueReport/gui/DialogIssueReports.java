/*
 * Shows a filterable table of issue reports in a dialog and opens reports for creation or editing.
 * The constructor places every control with absolute bounds, stores each filter checkbox's integer
 * code in its action command, fills the store and module lists, and runs a first query. updateList
 * reads those codes along with the date pickers, the hour range and the search text, asks the
 * shared database support object for matching reports, and replaces the table rows. Edit dialogs
 * get this dialog as their row-update callback, so saved changes return through updateRowInTable,
 * and double-clicks on the table come back through edit.
 */
package com.solvitor.issueReport.gui;

import com.solvitor.Utils;
import com.solvitor.issueReport.data.CallbackUpdateRow;
import com.solvitor.issueReport.data.IssueReport;
import com.solvitor.smoke.common.DatabaseAccessSupport;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBCheckBox;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Acts as the table's callback, where only double-clicks do anything, and as the row-update
 * callback handed to every edit dialog it opens.
 */
public class DialogIssueReports extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackUpdateRow {
	private final static Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 9087129697509219164L;
	/**
	 * Obtained once per dialog and used for queries, store lookups and report fetches, and also
	 * passed on to each edit dialog.
	 */
	private DatabaseAccessSupport db = SmokeUtils.getDatabaseSupport();
	private HBPanel contentPane;

	private HBTable table;
	private JTextField txtMin;
	private JTextField txtMax;
	private JTextField txtSearch;

	/**
	 * Choose which fields the search text is matched against; updateList clears both flags when
	 * the search box is blank.
	 */
	private HBCheckBox chbxContent = new HBCheckBox("Content");
	private HBCheckBox chbxSubject = new HBCheckBox("Subject");

	/**
	 * Filled by setupStores; the list starts with every entry selected.
	 */
	private DefaultListModel<Store> modelStores = new DefaultListModel<Store>();
	private JList<Store> listStores = new JList<Store>(modelStores);

	/**
	 * Filled from IssueReport.MODULES by setupStores, with every entry selected.
	 */
	private DefaultListModel<String> modelModules = new DefaultListModel<String>();
	private JList<String> listModules = new JList<String>(modelModules);

	/**
	 * Status filters; each gets its integer code as an action command later in the constructor,
	 * and updateList reads that code rather than the label.
	 */
	private HBCheckBox chbxOpen = new HBCheckBox("Open");
	private HBCheckBox chbxNew = new HBCheckBox("New");
	private HBCheckBox chbxWorking = new HBCheckBox("Working");
	private HBCheckBox chbxPending = new HBCheckBox("Pending");
	private HBCheckBox chbxNeedsInfo = new HBCheckBox("Needs Information");
	private HBCheckBox chckbxNeedsVerification = new HBCheckBox("Needs Verification");
	private HBCheckBox chbxClosed = new HBCheckBox("Closed");
	private HBCheckBox chbxClosedNonIssue = new HBCheckBox("Closed - Non Issue");
	private HBCheckBox chbxClosedNoFeedback = new HBCheckBox("No Feedback");
	private HBCheckBox chckbxTabled = new HBCheckBox("Tabled");
	private HBCheckBox chckbxAvailableInNextRelease = new HBCheckBox("<html>In Next Release</html>");
	private HBCheckBox chbxAvailableNow = new HBCheckBox("Available Now");

	/**
	 * Status checkboxes changed by Select All and Unselect All, kept apart from statuses, which is
	 * the list updateList and setStatusesToSelect read.
	 */
	private ArrayList<HBCheckBox> checkboxes = new ArrayList<HBCheckBox>();

	/**
	 * Priority filters, all selected when the dialog opens.
	 */
	private HBCheckBox chbxHigh = new HBCheckBox("High");
	private HBCheckBox chbxSystemFailure = new HBCheckBox("System Failure");
	private HBCheckBox chbxMedium = new HBCheckBox("Medium");
	private HBCheckBox chbxLow = new HBCheckBox("Low");
	private HBCheckBox chbxCosmetic = new HBCheckBox("Cosmetic");

	/**
	 * Lists that updateList walks to turn selected checkboxes into integer codes; every member's
	 * action command must parse as an int or Integer.parseInt throws.
	 */
	private ArrayList<HBCheckBox> types = new ArrayList<HBCheckBox>();
	private ArrayList<HBCheckBox> statuses = new ArrayList<HBCheckBox>();
	private ArrayList<HBCheckBox> priorities = new ArrayList<HBCheckBox>();
	/**
	 * Its text is replaced with the row count after each successful query.
	 */
	private HBLabel lblIssueReports = new HBLabel("Issue Reports");

	/**
	 * The start picker defaults to a fixed date in the code; the end picker defaults to the
	 * current time when the dialog is built.
	 */
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start", new DateTime(2014, 1, 1, 0, 0), true, true, false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End", new DateTime(), true, true, true);

	/**
	 * Create the dialog.
	 */
	public DialogIssueReports(JDialog parent, boolean modal, HBUser user) {
		// The user goes to the superclass and is then read back as the inherited user field by the
		// query, the permission check and the edit dialogs.
		super(parent, modal, user);
		setTitle("Issue Reports");
		LOGGER.info("Issue Reports User = " + user);
		setBounds(100, 100, 1926, 1016);
		getContentPane().setLayout(new BorderLayout());
		// With a null layout, each child below appears only where its setBounds call puts it.
		contentPane = new HBPanel(new Object());
		getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(1711, 900, 183, 60);
		contentPane.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(354, 70, 1540, 819);
		contentPane.add(scrollPane);

		// Passing this as the callback is what routes table double-clicks to
		// doSomethingWhenTableIsDoubleClicked.
		HBTableMetaData metaData = IssueReport.getMetaData(user, this, IssueReport.MDI_BASIC);

		table = new HBTable(metaData);
		table.changeToSecondaryFont();
		table.makeSortable();

		scrollPane.setViewportView(table);

		HBButton btnEdit = new HBButton("Edit");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnEdit.setBounds(354, 900, 1347, 60);
		contentPane.add(btnEdit);

		HBPanel panelStatus = new HBPanel("Status", true, true);
		panelStatus.setBounds(22, 269, 318, 156);
		contentPane.add(panelStatus);
		panelStatus.setLayout(null);

		chbxOpen.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxOpen.setBounds(8, 45, 66, 25);
		panelStatus.add(chbxOpen);

		chbxNew.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxNew.setBounds(8, 22, 66, 25);
		panelStatus.add(chbxNew);

		chbxWorking.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxWorking.setBounds(8, 67, 66, 25);
		panelStatus.add(chbxWorking);

		chbxPending.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// Pending, Needs Verification and Needs Information are the only statuses selected at
		// start, so the first query covers only those three.
		chbxPending.setSelected(true);
		chbxPending.setBounds(8, 89, 66, 25);
		panelStatus.add(chbxPending);

		chbxClosed.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxClosed.setBounds(190, 45, 125, 25);
		panelStatus.add(chbxClosed);

		chbxClosedNonIssue.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxClosedNonIssue.setBounds(190, 67, 125, 25);
		panelStatus.add(chbxClosedNonIssue);

		// Every priority starts selected, so the first query does not narrow by priority.
		HBPanel panelPriority = new HBPanel("Priority", true, true);
		panelPriority.setLayout(null);
		panelPriority.setBounds(186, 119, 154, 144);
		contentPane.add(panelPriority);

		chbxHigh.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxHigh.setSelected(true);
		chbxHigh.setBounds(8, 45, 142, 25);
		panelPriority.add(chbxHigh);

		chbxSystemFailure.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxSystemFailure.setSelected(true);
		chbxSystemFailure.setBounds(8, 22, 142, 25);
		panelPriority.add(chbxSystemFailure);

		chbxMedium.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxMedium.setSelected(true);
		chbxMedium.setBounds(8, 67, 142, 25);
		panelPriority.add(chbxMedium);

		chbxLow.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxLow.setSelected(true);
		chbxLow.setBounds(8, 89, 142, 25);
		panelPriority.add(chbxLow);

		chbxCosmetic.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxCosmetic.setSelected(true);
		chbxCosmetic.setBounds(8, 113, 142, 25);
		panelPriority.add(chbxCosmetic);

		HBPanel panelDate = new HBPanel("Date Range", true, true);
		panelDate.setBounds(22, 436, 319, 144);
		contentPane.add(panelDate);
		panelDate.setLayout(null);

		panelDateComponentStart.setBounds(47, 21, 221, 60);
		panelDate.add(panelDateComponentStart);

		panelDateComponentEnd.setBounds(47, 81, 221, 55);
		panelDate.add(panelDateComponentEnd);

		// The two fields below must hold text Double.parseDouble accepts, because updateList
		// parses them directly.
		HBPanel panelHours = new HBPanel("Hours Range", true, true);
		panelHours.setBounds(21, 591, 319, 54);
		contentPane.add(panelHours);
		panelHours.setLayout(null);

		HBLabel lblStart = new HBLabel("Start");
		lblStart.setVerticalAlignment(SwingConstants.TOP);
		lblStart.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStart.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblStart.setBounds(46, 27, 44, 19);
		panelHours.add(lblStart);

		HBLabel lblEnd = new HBLabel("End");
		lblEnd.setVerticalAlignment(SwingConstants.TOP);
		lblEnd.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEnd.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblEnd.setBounds(192, 27, 44, 19);
		panelHours.add(lblEnd);

		txtMin = new JTextField();
		txtMin.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// Defaults give a range of 0 to 1000 hours.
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

		// Only shows the stores; the list's selection is not read by updateList.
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

		HBPanel panelSearch = new HBPanel("Search", true, true);
		panelSearch.setBounds(22, 16, 320, 92);
		contentPane.add(panelSearch);
		panelSearch.setLayout(null);

		txtSearch = new JTextField();
		txtSearch.setBounds(12, 24, 296, 22);
		panelSearch.add(txtSearch);
		txtSearch.setColumns(10);

		chbxContent.setBounds(93, 55, 81, 25);
		panelSearch.add(chbxContent);

		chbxSubject.setBounds(8, 55, 81, 25);
		panelSearch.add(chbxSubject);

		// Search and Refresh both run updateList; the text typed here is used only if Subject or
		// Content is ticked.
		HBButton btnSearch = new HBButton("Search", 2);
		btnSearch.setFontSize(14);
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateList();
			}
		});
		btnSearch.setBounds(211, 55, 97, 25);
		panelSearch.add(btnSearch);

		HBButton btnNewButton = new HBButton("Refresh");
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateList();
			}
		});
		btnNewButton.setBounds(22, 900, 319, 60);
		contentPane.add(btnNewButton);

		chckbxNeedsVerification.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chckbxNeedsVerification.setSelected(true);
		chckbxNeedsVerification.setBounds(76, 45, 112, 25);
		panelStatus.add(chckbxNeedsVerification);

		chbxNeedsInfo.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxNeedsInfo.setSelected(true);
		chbxNeedsInfo.setBounds(76, 22, 114, 25);
		panelStatus.add(chbxNeedsInfo);

		chbxAvailableNow.setVerticalAlignment(SwingConstants.TOP);
		chbxAvailableNow.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxAvailableNow.setBounds(76, 66, 107, 25);
		panelStatus.add(chbxAvailableNow);

		// Only changes the checkboxes list and does not run a query; the user must press Refresh
		// or Search.
		HBButton btnSelectAll = new HBButton("Select All", 2);
		btnSelectAll.setFontSize(14);
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustStatusSelection(true);
			}
		});
		btnSelectAll.setBounds(8, 121, 138, 23);
		panelStatus.add(btnSelectAll);

		HBButton btnUnselectAll = new HBButton("Unselect All", 2);
		btnUnselectAll.setFontSize(14);
		btnUnselectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustStatusSelection(false);
			}
		});
		btnUnselectAll.setBounds(170, 121, 138, 23);
		panelStatus.add(btnUnselectAll);

		// status codes are carried in the action commands
		chbxOpen.setActionCommand(String.valueOf(1));
		// The codes do not follow screen order, for example New holds 0 while Open holds 1.
		// updateList parses each code back and also uses it as an index into IssueReport.STATUSES
		// when logging, so every code set here must be a valid index of that array.
		chbxNew.setActionCommand(String.valueOf(0));
		chbxWorking.setActionCommand(String.valueOf(2));
		chbxPending.setActionCommand(String.valueOf(3));
		chbxNeedsInfo.setActionCommand(String.valueOf(4));
		chckbxNeedsVerification.setActionCommand(String.valueOf(5));
		chbxClosed.setActionCommand(String.valueOf(6));
		chbxClosedNonIssue.setActionCommand(String.valueOf(7));
		chbxClosedNoFeedback.setActionCommand(String.valueOf(11));
		chbxAvailableNow.setActionCommand(String.valueOf(10));

		// Membership here decides which boxes the Select All and Unselect All buttons change.
		checkboxes.add(chbxOpen);
		checkboxes.add(chbxNew);
		checkboxes.add(chbxWorking);
		checkboxes.add(chbxPending);
		checkboxes.add(chbxNeedsInfo);
		checkboxes.add(chckbxNeedsVerification);
		checkboxes.add(chbxClosed);
		checkboxes.add(chbxClosedNonIssue);
		checkboxes.add(chbxClosedNoFeedback);
		checkboxes.add(chbxAvailableNow);

		// Priority codes use the same scheme: the action command holds the integer sent to the
		// query.
		chbxHigh.setActionCommand(String.valueOf(1));
		chbxSystemFailure.setActionCommand(String.valueOf(0));
		chbxMedium.setActionCommand(String.valueOf(2));
		chbxLow.setActionCommand(String.valueOf(3));
		chbxCosmetic.setActionCommand(String.valueOf(4));

		// Membership here decides which selected statuses reach the query and which boxes
		// setStatusesToSelect can tick.
		statuses.add(chbxOpen);
		statuses.add(chbxNew);
		statuses.add(chbxWorking);
		statuses.add(chbxPending);
		statuses.add(chbxNeedsInfo);
		statuses.add(chckbxNeedsVerification);
		statuses.add(chbxClosed);
		statuses.add(chbxClosedNonIssue);
		statuses.add(chbxClosedNoFeedback);
		statuses.add(chbxAvailableNow);
		statuses.add(chckbxAvailableInNextRelease);
		chckbxAvailableInNextRelease.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chckbxAvailableInNextRelease.setVerticalAlignment(SwingConstants.TOP);
		chckbxAvailableInNextRelease.setBounds(76, 89, 110, 25);
		panelStatus.add(chckbxAvailableInNextRelease);

		// Set after the box was added to the lists; that is fine because the code is read only
		// when updateList or setStatusesToSelect runs.
		chckbxAvailableInNextRelease.setActionCommand(String.valueOf(9));

		checkboxes.add(chckbxAvailableInNextRelease);
		statuses.add(chckbxAvailableInNextRelease);

		chckbxTabled.setBounds(190, 22, 77, 25);
		panelStatus.add(chckbxTabled);
		chckbxTabled.setFont(new Font("Tahoma", Font.PLAIN, 11));

		// Tabled is added to both lists, so the bulk buttons change it and its code is sent when
		// it is selected.
		chckbxTabled.setActionCommand(String.valueOf(8));

		checkboxes.add(chckbxTabled);
		statuses.add(chckbxTabled);
		chbxClosedNoFeedback.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chbxClosedNoFeedback.setBounds(190, 89, 125, 25);
		panelStatus.add(chbxClosedNoFeedback);

		priorities.add(chbxHigh);
		priorities.add(chbxSystemFailure);
		priorities.add(chbxMedium);
		priorities.add(chbxLow);
		priorities.add(chbxCosmetic);

		HBPanel panelType = new HBPanel("Type", true, true);
		panelType.setLayout(null);
		panelType.setBounds(22, 119, 154, 99);
		contentPane.add(panelType);

		// The type checkboxes are local variables; after the constructor they can be reached only
		// through the types list.
		HBCheckBox chckbxBug = new HBCheckBox("Bug");
		chckbxBug.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chckbxBug.setSelected(true);
		chckbxBug.setActionCommand("0");
		chckbxBug.setBounds(8, 22, 127, 25);
		panelType.add(chckbxBug);

		HBCheckBox chckbxRequestForChange = new HBCheckBox("Request For Change");
		chckbxRequestForChange.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chckbxRequestForChange.setSelected(true);
		chckbxRequestForChange.setActionCommand("1");
		chckbxRequestForChange.setBounds(8, 45, 127, 25);
		panelType.add(chckbxRequestForChange);

		HBCheckBox chckbxNewFunctionality = new HBCheckBox("New Functionality");
		chckbxNewFunctionality.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chckbxNewFunctionality.setSelected(true);
		chckbxNewFunctionality.setActionCommand("2");
		chckbxNewFunctionality.setBounds(8, 67, 127, 25);
		panelType.add(chckbxNewFunctionality);

		types.add(chckbxBug);
		types.add(chckbxRequestForChange);
		types.add(chckbxNewFunctionality);

		lblIssueReports.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblIssueReports.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIssueReports.setBounds(1604, 16, 290, 27);
		contentPane.add(lblIssueReports);

		HBButton btnCreateNewIssue = new HBButton("Create New Issue");
		btnCreateNewIssue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewIssue();
			}
		});
		btnCreateNewIssue.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnCreateNewIssue.setBounds(354, 21, 378, 38);
		contentPane.add(btnCreateNewIssue);

		HBButton btnOpenIssueReport = new HBButton("Open Issue Report By ID");
		btnOpenIssueReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openById();
			}
		});
		btnOpenIssueReport.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnOpenIssueReport.setBounds(742, 21, 378, 38);
		contentPane.add(btnOpenIssueReport);

		// Connectivity is checked once here, so the label keeps this visibility for the life of
		// the dialog.
		HBLabel lblOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
		lblOffline.setFontColor(Color.RED);
		lblOffline.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffline.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblOffline.setBounds(1130, 41, 616, 27);
		lblOffline.setVisible(!SmokeUtils.isConnectedToInternet());
		contentPane.add(lblOffline);
		
		HBLabel lblRowsWithWhite = new HBLabel("Issue Reports");
		lblRowsWithWhite.setText("ROWS WITH WHITE BACKGROUND NEED YOUR ATTENTION!");
		lblRowsWithWhite.setHorizontalAlignment(SwingConstants.CENTER);
		lblRowsWithWhite.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblRowsWithWhite.setBounds(1130, 16, 616, 27);
		contentPane.add(lblRowsWithWhite);

		// Fills the store and module lists before the first query runs.
		setupStores();

		// Loads the table with the default filters so the dialog opens populated.
		updateList();
	}

	/**
	 * Cancelling the prompt returns null and does nothing. Input is trimmed, so " 42 " opens
	 * report 42, while text that is not an integer shows an error. A report opens only if it
	 * exists and isUserAbleToSee passes for the current user.
	 */
	protected void openById() {
		String idString = JOptionPane.showInputDialog(this, "What is the Issue Report ID?");
		if (idString != null) {
			try {
				idString = idString.trim();
				int id = Integer.parseInt(idString);
				IssueReport issueReport = db.issueReportGet(id);
				if (issueReport == null) {
					JOptionPane.showMessageDialog(this, "Could not locate Issue Report #" + id + "!");
				} else if (issueReport.isUserAbleToSee(user)) {
					// Non-modal, with this dialog as the row-update callback, so saving in the
					// editor refreshes the matching row through updateRowInTable.
					DialogIssueReportEdit d = new DialogIssueReportEdit(this, false, this, user, db, issueReport);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				} else {
					JOptionPane.showMessageDialog(this, "You can only view issues reported by your store or that you are marked as a participator.");
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Must input a valid number.");
			}
		}

	}

	/**
	 * When the new-issue dialog yields a report, it is inserted as the table's first row without
	 * running the query again; any exception is shown to the user as its message.
	 */
	protected void createNewIssue() {
		try {
			DialogIssueReportNew d = new DialogIssueReportNew(this, false, user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (d.getIssueReport() != null) {
				table.insertRow(0, d.getIssueReport());
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}

	}

	/**
	 * Changes every box in checkboxes at once; the table is not reloaded.
	 */
	protected void adjustStatusSelection(boolean selected) {
		for (HBCheckBox cb : checkboxes) {
			cb.setSelected(selected);
		}
	}

	/**
	 * Uses the table's selected object, which is cast to IssueReport; with no selection only a
	 * message is shown. Double-clicking the table also lands here.
	 */
	protected void edit() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			IssueReport issueReport = (IssueReport) hbo;
			DialogIssueReportEdit d = new DialogIssueReportEdit(this, false, this, user, db, issueReport);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Builds the query from the filter controls and replaces all table rows with the results. The
	 * wait cursor set first is reset on both the success and the no-status paths.
	 */
	private void updateList() {
		Utils.setWaitCursor(this);
		// update search criteria
		boolean searchSubject = chbxSubject.isSelected();
		boolean searchContent = chbxContent.isSelected();
		String searchText = txtSearch.getText().trim();
		// A blank search box turns off both field flags, so ticking Subject with nothing typed
		// still does no text search.
		if (searchText.length() == 0) {
			searchSubject = false;
			searchContent = false;
		}

		// Each list collects the integer codes of the selected boxes, for example Bug plus New
		// Functionality gives [0, 2].
		ArrayList<Integer> selectedTypes = new ArrayList<Integer>();
		ArrayList<Integer> selectedStatuses = new ArrayList<Integer>();
		ArrayList<Integer> selectedPriorities = new ArrayList<Integer>();

		for (HBCheckBox chbx : types) {
			if (chbx.isSelected()) {
				selectedTypes.add(Integer.parseInt(chbx.getActionCommand()));
			}
		}

		for (HBCheckBox chbx : statuses) {
			if (chbx.isSelected()) {
				selectedStatuses.add(Integer.parseInt(chbx.getActionCommand()));
			}
		}

		for (HBCheckBox chbx : priorities) {
			if (chbx.isSelected()) {
				selectedPriorities.add(Integer.parseInt(chbx.getActionCommand()));
			}
		}

		LOGGER.info("Status Selected: ");
		for (Integer i : selectedStatuses) {
			LOGGER.info("Status " + i + " -> " + IssueReport.STATUSES[i]);
		}

		// Parsed on every run, so text in the hour fields that is not a number throws here, before
		// the query.
		double hoursMin = Double.parseDouble(txtMin.getText());
		double hoursMax = Double.parseDouble(txtMax.getText());

		// At least one status is required; an empty type or priority list still lets the query
		// run.
		if (selectedStatuses.size() > 0) {
			// The result is limited by the current user and by the running store's ID from
			// SmokeUtils, not by the store list in the dialog.
			LinkedHashSet<IssueReport> irs = db.issueReportsGet(selectedTypes, selectedStatuses, selectedPriorities, panelDateComponentStart.getDateTime(), panelDateComponentEnd.getDateTime(),
					hoursMin, hoursMax, searchContent, searchSubject, searchText, user, SmokeUtils.getStoreId());

			listModules.getSelectedValuesList();

			LOGGER.info("Adding " + irs.size() + " to GUI...");

			// Clearing first means the table holds only this query's results; each row's
			// background is set for the current user before it is added.
			table.clear();
			for (IssueReport ir : irs) {
				ir.setBackgroundGray(user);
				table.addRow(ir);
			}
			// For example, 37 results give the text "37 Issue Reports".
			lblIssueReports.setText(table.getRowCount() + " Issue Reports");
		} else {
			// Resets the cursor before the blocking message so the pointer does not stay busy
			// while the message is shown.
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, "Must select at least one status type.");
		}
		Utils.setDefaultCursor(this);
	}

	/**
	 * Developers get every store; other users get only their own store, and an empty list if that
	 * lookup returns null.
	 */
	private void setupStores() {
		LinkedList<Store> stores = new LinkedList<Store>();
		if (SystemAccess.userIsDev(user)) {
			for (Store s : db.storeGetAll().values()) {
				stores.add(s);
			}
		} else {
			Store store = db.storeGetById(user.getStoreId());
			if (store != null)
				stores.add(store);
		}

		for (Store s : stores) {
			modelStores.addElement(s);
		}

		for (String m : IssueReport.MODULES) {
			modelModules.addElement(m);
		}

		// select all stores and modules
		listStores.setSelectionInterval(0, modelStores.size() - 1);
		// Selects every entry from index 0 to the last one in each list.
		listModules.setSelectionInterval(0, modelModules.size() - 1);
	}

	/**
	 * Opens the dialog on its own, modal and with no parent, for the user with ID 0; any exception
	 * is only logged.
	 */
	public static void main(String... args) {
		try {
			HBUser user = null;
			user = SMoKEMetaData.getUserById(0);
			DialogIssueReports d = new DialogIssueReports(null, true, user);
			d.setLocation(0, 0);
			d.setVisible(true);
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
		}
	}

	/**
	 * Clears every box in checkboxes, ticks each status box whose code is in the given list and
	 * reloads the table; for example [6, 7] leaves only Closed and Closed - Non Issue ticked.
	 * Codes that match no box are ignored. The == compares values because s is unboxed, so a null
	 * entry would throw.
	 */
	public void setStatusesToSelect(ArrayList<Integer> status) {
		adjustStatusSelection(false);
		for (Integer s : status) {
			for (HBCheckBox cb : statuses) {
				if (Integer.parseInt(cb.getActionCommand()) == s) {
					cb.setSelected(true);
				}
			}
		}
		updateList();
	}

	/**
	 * Selection changes need no action here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	/**
	 * A double-click opens the editor for the selected row, the same as the Edit button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		edit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Scans all rows and compares IDs with equals, so if several rows share an ID the last one is
	 * updated; a report not shown in the table is ignored.
	 */
	@Override
	public void updateRowInTable(HBObject hbo) {
		Integer rowToUpdate = null;
		for (int row = 0; row < table.getRowCount(); row++) {
			HBObject hboInTable = table.getObject(row);
			if (hboInTable.getId().equals(hbo.getId())) {
				rowToUpdate = row;
			}
		}
		if (rowToUpdate != null) {
			table.updateRow(rowToUpdate, hbo);

		}

	}
}
