/*
 * Swing dialog for creating or editing one release Version. It covers the version's name, release
 * date, description, prerequisite version and force-update flag. It also holds two ordered lists:
 * the database queries to run for the update, and the issue reports resolved in the release. The
 * constructor lays out fixed-position components and then calls loadVersion, which fills both
 * tables and mirrors each row into the Version; after that, every add, edit, remove or move
 * changes a table row and the Version together. Table order is what counts: setOrderForQueries and
 * setOrderForReleaseNotes rebuild the Version's lists from the rows and number them, and
 * updateLabels calls the former after each count change. save warns about ALTER TABLE queries that
 * lack a voided or non-voided twin, writes the Version through dbAPI and hides the dialog, leaving
 * the new id in versionId for the caller.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportEdit;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildSolvitorBAE;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

/**
 * Of the CallbackHBTable methods, only the selection one does anything: it refreshes button
 * states. The CallbackRefreshAfterDateChange method copies a changed date into the Version.
 */
public class DialogVersionsEditor extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = -2566386484138063392L;
	/**
	 * Two database handles with split duties. dbSM serves version lookups, saves drop statements
	 * and builds issue rows. dbAPI loads and removes queries, fetches issue reports and saves the
	 * Version.
	 */
	private DatabaseAccessGlobal dbSM = null;
	private DatabaseAccessGlobal dbAPI = null;
	/**
	 * After loadVersion this is never null, because loadVersion creates an empty Version for a new
	 * release, so the later handlers dereference it without checks.
	 */
	private Version version = null;
	/**
	 * Stays -1 until save succeeds, so getVersionId lets the caller tell a saved version from a
	 * closed dialog.
	 */
	private int versionId = -1;
	
	
	private HBPanel contentPane;
	private HBLabel lblVersionId;
	private HBLabel lblName;
	private JTextField txtVersionId;
	private JTextField txtVersionName;
	private JTextField txtPreviousVersionName;
	private HBLabel lblPreviousVersionName;
	private HBButton btnSave;
	private HBButton btnCancel;
	private JTable tableIssues;

	/**
	 * Column 0 holds the IssueReport object itself, as classesIssues declares, and every issue
	 * handler recovers the report by casting getValueAt(row, 0). Keep that column first if the
	 * layout changes.
	 */
	private String[] columnsIssues = new String[] {
			"<html><center>Issue<br>ID</html>",
			"<html><center>Issue<br>Status</html>",
			"<html><center>Release<br>Subject</html>",
			"<html><center>Store</html>"
	};
	
	private Class<?>[] classesIssues = new Class<?>[] {
			IssueReport.class,
			String.class,
			String.class,
			String.class
	};
	/**
	 * These selection-dependent buttons, together with the move buttons, are switched on and off
	 * by toggleButtons.
	 */
	private HBButton btnIssuesEdit = new HBButton("*");
	private HBButton btnIssuesRemove = new HBButton("-");
	private HBButton btnIssuesMoveUp;
	private HBButton btnIssuesMoveDown;
	private HBTable tableQueries;
	private HBButton btnQueryEdit = new HBButton("*");
	private HBButton btnQueryRemove = new HBButton("-");
	private HBButton btnQueryMoveUp = new HBButton("<html><center>Move<br>Up</html>");
	private HBButton btnQueryMoveDown = new HBButton("<html><center>Move<br>Down</html>");
	/**
	 * Label suffixes. updateLabels prefixes each one with the current row count, so the initial
	 * text reads 0 until loadVersion runs.
	 */
	private static final String LABEL_ISSUE_REPORTS = " Issue Reports Resolved in Release";
	private static final String LABEL_DATABASE_UPDATES = " Database Updates for Release";
	
	private HBLabel lblIssueReports = new HBLabel("0" + LABEL_ISSUE_REPORTS);
	private HBLabel lblDatabaseUpdates = new HBLabel("0" + LABEL_DATABASE_UPDATES);
	private HBLabel lblLine1;
	private HBLabel lblLine2;
	private JScrollPane scrollPane_2;
	private JTextPane txtDescription;
	/**
	 * Hidden in the constructor and shown again only by loadVersion for a new version, since it
	 * derives a name from the latest stored version.
	 */
	private HBButton btnGenerateVersionNumber = new HBButton("*");
	private HBTextField txtPrereqVersion;
	private HBCheckBox cbForceUpdate = new HBCheckBox("");
	
	/**
	 * Base table names whose ALTER TABLE statements need a twin on the same name with voided
	 * appended, and the reverse. queryContainsAlteredTable matches each name followed by a space,
	 * so transaction does not match an ALTER of transactionpayment, and the list order does not
	 * matter.
	 */
	private static String[] tablesToCheck = new String[] {
			"transactionpayment",
			"transaction",
			"transactionlineitem",
			"paymentgiftcertificate",
			"paymentcreditcard",
			"paymentcompstore",
			"paymentcomp",
			"paymentaccount",
			"paymentmisc"
	};
	/**
	 * buildAndUpload and save read this picker directly, so the Version gets the shown date even
	 * if no change callback has fired.
	 */
	private PanelDateComponent txtReleaseDate = new PanelDateComponent("Release Date:", null, true, false, false);
	
	/**
	 * Builds an absolute layout with no layout manager and fixed bounds sized for a 1900 by 1000
	 * window, and wires each button to one handler. toggleButtons and loadVersion run last because
	 * both read tableQueries and tableIssues, which must exist first.
	 */
	public DialogVersionsEditor(HBUser user, Version version, DatabaseAccessGlobal dbSM, DatabaseAccessGlobal dbAPI) {
		super(user);
		
		this.version = version;
		this.dbSM = dbSM;
		this.dbAPI = dbAPI;
		
		setTitle("Version Editor");
		setBounds(10, 10, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		lblVersionId = new HBLabel("<html><P ALIGN=\"right\">Version<br>ID</html>");
		lblVersionId.setVerticalAlignment(SwingConstants.TOP);
		lblVersionId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersionId.setBounds(20, 22, 78, 37);
		contentPane.add(lblVersionId);
		
		lblName = new HBLabel("<html><P ALIGN=\\\"right\\\">\r\n" + 
				"Version\r\n" + 
				"</html>");
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(20, 118, 78, 37);
		contentPane.add(lblName);
		
		txtVersionId = new JTextField();
		txtVersionId.setEditable(false);
		txtVersionId.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtVersionId.setBounds(108, 22, 163, 37);
		contentPane.add(txtVersionId);
		txtVersionId.setColumns(10);
		
		txtVersionName = new JTextField();
		txtVersionName.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtVersionName.setColumns(10);
		txtVersionName.setBounds(108, 118, 651, 37);
		contentPane.add(txtVersionName);
		
		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(764, 22, 78, 28);
		contentPane.add(lblDescription);
		
		txtPreviousVersionName = new JTextField();
		txtPreviousVersionName.setEditable(false);
		txtPreviousVersionName.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtPreviousVersionName.setColumns(10);
		txtPreviousVersionName.setBounds(108, 70, 594, 37);
		contentPane.add(txtPreviousVersionName);
		
		lblPreviousVersionName = new HBLabel("<html><P ALIGN=\"right\">Previous<br>Version</html>");
		lblPreviousVersionName.setVerticalAlignment(SwingConstants.TOP);
		lblPreviousVersionName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPreviousVersionName.setBounds(20, 70, 78, 37);
		contentPane.add(lblPreviousVersionName);
		
		btnSave = new HBButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(1681, 893, 190, 59);
		contentPane.add(btnSave);
		
		btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(1481, 893, 190, 59);
		contentPane.add(btnCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 588, 1651, 290);
		contentPane.add(scrollPane);
		
		tableIssues = new JTable() ;
		tableIssues.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Cells are read-only. Rows change only through the handlers below, each of which adds,
		// inserts or removes whole rows on this model.
		tableIssues.setModel(new DefaultTableModel(
			new Object[][] {
			},
			columnsIssues
		) {
			private static final long serialVersionUID = -2101097290275161678L;
			Class[] columnTypes = classesIssues;
			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		tableIssues.getColumnModel().getColumn(0).setPreferredWidth(50);
		tableIssues.getColumnModel().getColumn(1).setPreferredWidth(250);
		tableIssues.getColumnModel().getColumn(2).setPreferredWidth(700);
		tableIssues.getColumnModel().getColumn(3).setPreferredWidth(200);
		tableIssues.setFillsViewportHeight(true);
		tableIssues.setFont(HBLNFSettings.FONT_TABLE);
		tableIssues.setRowHeight(30);
		// This listener covers selection in the issue table; selection in the query table reaches
		// toggleButtons through doSomethingWhenTableIsSelected.
		tableIssues.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				toggleButtons();
			}
		});
		scrollPane.setViewportView(tableIssues);
		
		HBButton btnAddAll = new HBButton("+!");
		btnAddAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				issueAddAll();
			}
		});
		btnAddAll.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnAddAll.setBounds(1781, 588, 90, 90);
		contentPane.add(btnAddAll);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				issuesAdd();
			}
		});
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnAdd.setBounds(1681, 588, 90, 90);
		contentPane.add(btnAdd);
		
		
		btnIssuesEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				issueEdit();
			}
		});
		btnIssuesEdit.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnIssuesEdit.setBounds(1681, 689, 90, 90);
		contentPane.add(btnIssuesEdit);
		
		
		btnIssuesRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				issueRemove();
			}
		});
		btnIssuesRemove.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnIssuesRemove.setBounds(1781, 689, 90, 90);
		contentPane.add(btnIssuesRemove);
		
		HBButton btnViewReleaseNotes = new HBButton("View Release Notes");
		btnViewReleaseNotes.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewReleaseNotes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewReleaseNotes();
			}
		});
		btnViewReleaseNotes.setBounds(20, 893, 226, 59);
		contentPane.add(btnViewReleaseNotes);
		
		HBButton btnViewAllIssues = new HBButton("View All Issues");
		btnViewAllIssues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAllIssues();
			}
		});
		btnViewAllIssues.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewAllIssues.setBounds(256, 894, 226, 59);
		contentPane.add(btnViewAllIssues);
		
		btnIssuesMoveUp = new HBButton("<html><center>Move<br>Up</html>");
		btnIssuesMoveUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				issuesMoveUp();
			}
		});
		btnIssuesMoveUp.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnIssuesMoveUp.setBounds(1681, 790, 90, 90);
		contentPane.add(btnIssuesMoveUp);
		
		btnIssuesMoveDown = new HBButton("<html><center>Move<br>Down</html>");
		btnIssuesMoveDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				issuesMoveDown();
			}
		});
		btnIssuesMoveDown.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnIssuesMoveDown.setBounds(1781, 790, 90, 90);
		contentPane.add(btnIssuesMoveDown);
		
		
		lblIssueReports.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblIssueReports.setBounds(20, 571, 278, 14);
		contentPane.add(lblIssueReports);
		
		
		lblDatabaseUpdates.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblDatabaseUpdates.setBounds(20, 246, 278, 14);
		contentPane.add(lblDatabaseUpdates);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(20, 263, 1651, 290);
		contentPane.add(scrollPane_1);
		
		// The query table is built from QueryToRunForUpdate metadata and is given this dialog,
		// which implements CallbackHBTable, as its callback target.
		tableQueries = new HBTable(QueryToRunForUpdate.getMetaData(user, this, QueryToRunForUpdate.MDI_BASIC));
		scrollPane_1.setViewportView(tableQueries);
		
		HBButton btnQueryAdd = new HBButton("+");
		btnQueryAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				queryAdd();
			}
		});
		btnQueryAdd.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnQueryAdd.setBounds(1681, 263, 90, 90);
		contentPane.add(btnQueryAdd);
		
		
		btnQueryEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryEdit();
			}
		});
		btnQueryEdit.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnQueryEdit.setBounds(1681, 364, 90, 90);
		contentPane.add(btnQueryEdit);
		
		
		btnQueryRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryRemove();
			}
		});
		btnQueryRemove.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnQueryRemove.setBounds(1781, 364, 90, 90);
		contentPane.add(btnQueryRemove);
		
		
		btnQueryMoveUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				queryMoveUp();
			}
		});
		btnQueryMoveUp.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnQueryMoveUp.setBounds(1681, 465, 90, 90);
		contentPane.add(btnQueryMoveUp);
		
		
		btnQueryMoveDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryMoveDown();
			}
		});
		btnQueryMoveDown.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnQueryMoveDown.setBounds(1781, 465, 90, 90);
		contentPane.add(btnQueryMoveDown);
		
		lblLine1 = new HBLabel("Please Refresh!");
		lblLine1.setFontSize(20);
		lblLine1.setVerticalAlignment(SwingConstants.TOP);
		lblLine1.setHorizontalAlignment(SwingConstants.CENTER);
		lblLine1.setBounds(1681, 59, 190, 34);
		contentPane.add(lblLine1);
		
		lblLine2 = new HBLabel("");
		lblLine2.setFontSize(16);
		lblLine2.setHorizontalAlignment(SwingConstants.CENTER);
		lblLine2.setBounds(1681, 87, 190, 28);
		contentPane.add(lblLine2);
		
		scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(848, 22, 823, 133);
		contentPane.add(scrollPane_2);
		
		txtDescription = new JTextPane();
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 12));
		scrollPane_2.setViewportView(txtDescription);
		
		HBButton btnAddBulkQueries = new HBButton("+!");
		btnAddBulkQueries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				queryAddBulk();
			}
		});
		btnAddBulkQueries.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnAddBulkQueries.setBounds(1781, 263, 90, 90);
		contentPane.add(btnAddBulkQueries);
		
		HBButton btnRefreshStatus = new HBButton("*");
		btnRefreshStatus.setText("Refresh Status");
		btnRefreshStatus.setFontSize(20);
		// Only re-checks remote build status; it does not build anything.
		btnRefreshStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				checkFileSystemAndDigitalOcean();
			}
		});
		btnRefreshStatus.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnRefreshStatus.setBounds(1681, 118, 190, 37);
		contentPane.add(btnRefreshStatus);
		
		btnGenerateVersionNumber.setBorderWidth(2);
		btnGenerateVersionNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generateVersionNumber();
			}
		});
		btnGenerateVersionNumber.setVerticalAlignment(SwingConstants.BOTTOM);
		btnGenerateVersionNumber.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnGenerateVersionNumber.setBounds(716, 70, 43, 37);
		contentPane.add(btnGenerateVersionNumber);
		
		HBButton button = new HBButton("Build & Upload");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				buildAndUpload();
			}
		});
		button.setFontSize(20);
		button.setFont(new Font("Tahoma", Font.PLAIN, 14));
		button.setBounds(1681, 22, 190, 37);
		contentPane.add(button);
		txtReleaseDate.setBounds(364, 11, 339, 57);
		contentPane.add(txtReleaseDate);
		
		HBLabel lblPrereqVersion = new HBLabel(true, true, "Prereq Version");
		lblPrereqVersion.setVerticalAlignment(SwingConstants.TOP);
		lblPrereqVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrereqVersion.setBounds(20, 166, 78, 37);
		contentPane.add(lblPrereqVersion);
		
		txtPrereqVersion = new HBTextField(1, false);
		txtPrereqVersion.setEditable(false);
		txtPrereqVersion.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtPrereqVersion.setColumns(10);
		txtPrereqVersion.setBounds(108, 166, 651, 37);
		contentPane.add(txtPrereqVersion);
		
		// Set opens a version picker. Clear drops the chosen prerequisite, which save then stores
		// as a null id.
		HBButton btnGenerateVersionNumber_1 = new HBButton("Set");
		btnGenerateVersionNumber_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrereqVersion();
			}
		});
		btnGenerateVersionNumber_1.setBorderWidth(2);
		btnGenerateVersionNumber_1.setBounds(769, 168, 71, 35);
		contentPane.add(btnGenerateVersionNumber_1);
		
		HBButton btnGenerateVersionNumber_2 = new HBButton("Clear");
		btnGenerateVersionNumber_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txtPrereqVersion.setObject(null);
			}
		});
		btnGenerateVersionNumber_2.setBorderWidth(2);
		btnGenerateVersionNumber_2.setBounds(848, 166, 71, 37);
		contentPane.add(btnGenerateVersionNumber_2);
		
		HBLabel lblPrereqVersion_1 = new HBLabel(true,true, "Force Update");
		lblPrereqVersion_1.setVerticalAlignment(SwingConstants.TOP);
		lblPrereqVersion_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrereqVersion_1.setBounds(1557, 166, 78, 37);
		contentPane.add(lblPrereqVersion_1);
		cbForceUpdate.setBounds(1648, 162, 23, 42);
		contentPane.add(cbForceUpdate);
		// Shown again only for a new version, in loadVersion.
		btnGenerateVersionNumber.setVisible(false);
		
		// Runs before any rows exist, so every selection-dependent button starts disabled.
		toggleButtons();
		loadVersion();
	}
	
	
	/**
	 * Opens DialogVersions and reads its choice once setVisible returns; a null choice leaves the
	 * field unchanged. If this version already has an id, a prerequisite with a larger id is
	 * rejected; an unsaved version with a null id accepts any. Example: when editing id 40,
	 * picking id 41 shows the error, while picking 39 is placed in the field, and save later
	 * copies its id.
	 */
	protected void setPrereqVersion() {
		DialogVersions d = new DialogVersions(user, dbSM);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Version prereqVersion = d.getVersion();
		if (prereqVersion != null) {
			if (version.getId() != null && version.getId() < prereqVersion.getId()) {
				Utils.showMessageError("The prereq version must be less this version.");
			} else {
				txtPrereqVersion.setObject(prereqVersion);
			}
		}
	}
	/**
	 * Copies the shown release date into the Version first, so isStable judges the current value,
	 * and builds only when isStable returns true. The task is given the text of the id and name
	 * fields rather than saved values, so unsaved edits to the name are used. The remote status
	 * labels are refreshed afterwards.
	 */
	protected void buildAndUpload() {
		version.setReleaseDate(txtReleaseDate.getDateTime());
		if (version.isStable(user, this, false, true, true)) {
			TaskBuildSolvitorBAE task = new TaskBuildSolvitorBAE(txtVersionId.getText(), txtVersionName.getText());
			
			DialogProgressBar pb = new DialogProgressBar(user, task, true);
			pb.setLocationRelativeTo(this);
			pb.setVisible(true);
			
			checkFileSystemAndDigitalOcean();
		} 
	}
	
	protected void generateVersionNumber() {
		Version latestVersion = dbSM.versionGetLast(true);
		// the first release follows none
		if (latestVersion == null) latestVersion = new Version(0, "", null, null, null, false);
		String[] v = latestVersion.getVersion().split("\\.");
		
		if (v.length == 4) {
			int r1 = ThreadLocalRandom.current().nextInt(0, 9);
			int r2 = ThreadLocalRandom.current().nextInt(0, 9);
			int r3 = ThreadLocalRandom.current().nextInt(0, 9);
			
			String versionId = Utils.padLeftInt(latestVersion.getId() + 1, 3);
			
			txtVersionName.setText(v[0] + "." + v[1] + "." + versionId + "." + r1 + r2 + r3);
		}
	}


	/**
	 * Asks the Version when its build was found remotely. A null result shows a red not-available
	 * message and clears the second line; a DateTime shows green with that moment formatted. The
	 * wait cursor covers the remote check and is restored at the end.
	 */
	protected void checkFileSystemAndDigitalOcean() {
		Utils.setWaitCursor(this);
		
		DateTime dt = version.doesVersionExistInTheDigitalOcean();
		
		if (dt == null) {
			lblLine1.setForeground(Constants.COLOR_NOT_SELECTED_ERROR);
			lblLine1.setText("Version Not Available!");
			lblLine2.setForeground(Constants.COLOR_NOT_SELECTED_ERROR);
			lblLine2.setText("");
		} else {
			lblLine1.setForeground(Constants.GREEN);
			lblLine1.setText("Build Available");
			
			lblLine2.setForeground(Constants.GREEN);
			lblLine2.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dt.getMillis()));
		}
		
		
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Edits the selected query in DialogQueryEdit; a null result from getQuery changes nothing.
	 * For an accepted edit, its drop statement, if getDropStatement returns one, goes in at the
	 * selected row's index unless identical text already exists. Then the row and the Version
	 * entry are replaced; removing before adding keeps the Version from holding the query twice.
	 */
	protected void queryEdit() {
		HBObject hbo = tableQueries.getSelectedObject();
		
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			DialogQueryEdit d = new DialogQueryEdit(user, queryToRunForUpdate);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			queryToRunForUpdate = d.getQuery();
			
			if (null != queryToRunForUpdate) {
				QueryToRunForUpdate dropQuery = queryToRunForUpdate.getDropStatement();
				addIfDoesntExist(dropQuery, tableQueries.getSelectedRow());
				tableQueries.updateSelectedRow(queryToRunForUpdate);
				
				version.removeQuery(queryToRunForUpdate);
				version.addQuery(queryToRunForUpdate);
			}
		}
	}
	
	/**
	 * A null dropQuery means there is nothing to add, and a match is found only when some row's
	 * query text equals it exactly, with case and spacing significant. A new statement is saved
	 * through dbSM first, then inserted at insertRow or appended when insertRow is null, and added
	 * to the Version. Its run order is set later by setOrderForQueries.
	 */
	private void addIfDoesntExist(QueryToRunForUpdate dropQuery, Integer insertRow) {
		if (dropQuery != null) {
			boolean exists = false;
			for (int i = 0; i < tableQueries.getRowCount(); i++) {
				QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) tableQueries.getObject(i);
				if (queryToRunForUpdate.getQuery().equals(dropQuery.getQuery())) {
					exists = true;
				}
			}
			if (!exists) {
				dropQuery.updateOrInsert(dbSM);
				if (insertRow != null) {
					tableQueries.insertRow(insertRow, dropQuery);
				} else {
					tableQueries.addRow(dropQuery);
				}
				version.addQuery(dropQuery);
			}
		}
	}
	
	protected void queryAdd() {
		// A saved version is required because the new query carries version.getId().
		if (version.getId() != null) {
			int fb = JOptionPane.showConfirmDialog(this, "<html>Are you adding a regular update/insert query?<br><br>If so, click yes.<br>If not, click no for stored procedure.</html>", "Regular Query?", JOptionPane.YES_NO_OPTION);
			// Yes creates a plain update/insert query and No a stored procedure; the new query's
			// order starts at the current row count.
			boolean updateInsertQuery = (fb == JOptionPane.YES_OPTION);
			
			QueryToRunForUpdate queryToRunForUpdate = new QueryToRunForUpdate(null, -1, version.getId(), tableQueries.getRowCount(), null, null, updateInsertQuery);
			DialogQueryEdit d = new DialogQueryEdit(user, queryToRunForUpdate);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			QueryToRunForUpdate query = d.getQuery();
			
			if (null != query) {
				// The drop statement, if any, is appended before the query itself, so it sits
				// earlier in run order; updateLabels then renumbers all rows.
				QueryToRunForUpdate dropQuery = query.getDropStatement();
				addIfDoesntExist(dropQuery, null);
				tableQueries.addRow(query);
				version.addQuery(query);
				Utils.selectLastRow(tableQueries);
			}
			updateLabels();
		} else {
			JOptionPane.showMessageDialog(this, "Must save the version to be able to add a query.");
		}
		
	}
	
	/**
	 * The bulk tool builds its queries from the Version, and here they are only appended to the
	 * table. They reach the Version's query list through updateLabels, whose setOrderForQueries
	 * rebuilds that list from every row. A null result adds nothing but still refreshes the
	 * labels.
	 */
	protected void queryAddBulk() {
		if (version.getId() != null) {
			DialogQueryBulkAddTool d = new DialogQueryBulkAddTool(user, version);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			LinkedList<QueryToRunForUpdate> queries = d.getQueries();
			
			if (null != queries) {
				for (QueryToRunForUpdate query : queries) {
					tableQueries.addRow(query);
				}
				Utils.selectLastRow(tableQueries);
				JOptionPane.showMessageDialog(this, queries.size() + " queries were added to this version.");
			}
			updateLabels();
		} else {
			JOptionPane.showMessageDialog(this, "Must save the version to be able to add a query.");
		}
	}
	
	
	/**
	 * After confirmation the query leaves the table and the Version, and
	 * dbAPI.queryToRunForUpdateRemove is called with its id at once, before any save. updateLabels
	 * runs even when the user answers no, renumbering the remaining rows.
	 */
	protected void queryRemove() {
		HBObject hbo = tableQueries.getSelectedObject();
		
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			
			int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to delete this query?<br><br>Description:" + queryToRunForUpdate.getDescription() + "<br>Query:" + queryToRunForUpdate.getQuery() + "</html>", "Remove?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				tableQueries.removeSelectedRow();
				version.removeQuery(queryToRunForUpdate);
				dbAPI.queryToRunForUpdateRemove(queryToRunForUpdate.getId());
			}
			updateLabels();
		}
	}
	
	/**
	 * Removes and reinserts the same object one row higher, keeps it selected, then renumbers
	 * every row. Example: selecting index 3 of 5 reinserts it at index 2, and setOrderForQueries
	 * gives it order 3, since order is the row index plus one.
	 */
	protected void queryMoveUp() {
		HBObject hbo = tableQueries.getSelectedObject();
		
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			
			int row = tableQueries.getSelectedRow();
			
			// The first row cannot move up, and the button stays enabled whenever any row is
			// selected.
			if (row < 1) return;
			tableQueries.removeRow(row);
			tableQueries.insertRow(row-1, queryToRunForUpdate);
			Utils.selectRow(tableQueries, row-1);
			setOrderForQueries();
		}
	}
	
	/**
	 * Mirror of queryMoveUp. The selected query moves to the next index unless it is already last,
	 * then all rows are renumbered.
	 */
	protected void queryMoveDown() {
		HBObject hbo = tableQueries.getSelectedObject();
		
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			
			int row = tableQueries.getSelectedRow();
			
			if (row >= tableQueries.getRowCount() - 1) return;
			tableQueries.removeRow(row);
			// The last row cannot move down, and the button stays enabled there.
			tableQueries.insertRow(row+1, queryToRunForUpdate);
			Utils.selectRow(tableQueries, row+1);
			setOrderForQueries();
		}
	}
	
	/**
	 * The report is taken from column 0, and a fresh row is built with getVForRelease rather than
	 * reusing the old row. Row 0 does nothing silently; only no selection (-1) shows a message.
	 * The new position reaches the Version only when setOrderForReleaseNotes next runs, on save or
	 * when viewing notes.
	 */
	protected void issuesMoveUp() {
		DefaultTableModel model = (DefaultTableModel) tableIssues.getModel();
		int row = tableIssues.getSelectedRow();
		
		if (row >= 1) {
			IssueReport ir = (IssueReport) model.getValueAt(row, 0);
			model.removeRow(row);
			model.insertRow(row-1, ir.getVForRelease(dbSM));
			Utils.selectRow(tableIssues, row-1);
			
		} else {
			if (row == -1) {
				JOptionPane.showMessageDialog(this, "Must select a row.");
			}
		}
	}
	
	/**
	 * Moves the selected issue down one row, rebuilding the row the same way as issuesMoveUp; the
	 * last row stays where it is.
	 */
	protected void issuesMoveDown() {
		DefaultTableModel model = (DefaultTableModel) tableIssues.getModel();
		int row = tableIssues.getSelectedRow();
		
		if (row < (tableIssues.getRowCount()-1)) {
			IssueReport ir = (IssueReport) model.getValueAt(row, 0);
			model.removeRow(row);
			model.insertRow(row+1, ir.getVForRelease(dbSM));
			Utils.selectRow(tableIssues, row+1);
		} else {
			if (row == -1) {
				JOptionPane.showMessageDialog(this, "Must select a row.");
			}
		}
	}
	
	/**
	 * Opens the issue list filtered to status code 9, the same index issueAddAll names from
	 * IssueReport.STATUSES.
	 */
	protected void viewAllIssues()  {
		ArrayList<Integer> status = new ArrayList<>();
		status.add(9);
		MiscFunctions.viewIssues(user, status);
	}
	
	protected void issuesAdd() {
		// A cancelled prompt returns null and does nothing. Text that fails to parse after
		// trimming shows an error, and an unknown id shows a not-found message.
		String input = JOptionPane.showInputDialog("What is the Issue Report number?");
		
		if (input != null) {
			try {
				input = input.trim();
				int id = Integer.parseInt(input);
				IssueReport ir = dbAPI.api_issueReportGet(id);
				if (ir == null) {
					JOptionPane.showMessageDialog(this, "Could not find an Issue Report with the ID of " + id + "!");
				} else {
					DefaultTableModel model = (DefaultTableModel) tableIssues.getModel();
					if (!version.containsIssueReport(ir.getId())) {
						// fb starts at 0, the value of JOptionPane.YES_OPTION, so a report with no
						// release (null or below 0) is added without a prompt. Only a report tied
						// to another release asks first. Example: release id 12 prompts, while
						// release id -1 adds directly.
						int fb = 0;
						if (ir.getReleaseId() != null && ir.getReleaseId() > -1) {
							fb = JOptionPane.showConfirmDialog(this, "<html>Issue Report #" + id + " is already assigned to Release #" + ir.getReleaseId() + ".<br><br>Are you sure you want to assign it to this release instead?</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
						}
						
						if (fb == JOptionPane.YES_OPTION) {
							version.addIssueReport(ir);
							model.addRow(ir.getVForRelease(dbSM));
						}
					} else {
						// A report already in the Version is not added again; its row is selected
						// instead.
						JOptionPane.showMessageDialog(this, "Issue Report #" + id + " is already assigned to this version.");
						for (int i = 0; i < model.getRowCount(); i++) {
							IssueReport irToSelect = (IssueReport) model.getValueAt(i, 0);
							if (irToSelect.getId().equals(id)) {
								Utils.selectRow(tableIssues, i);
							}
						}
					}
					Utils.selectLastRow(tableIssues);;
					updateLabels();
				}
				
				
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Must be a valid number.");
			}
		}
	}
	
	
	/**
	 * After the editor closes, the report is fetched again from dbAPI so the row and the Version
	 * show what was saved. The row is replaced at the same index and reselected, and the Version
	 * swaps the old object for the fetched one.
	 */
	protected void issueEdit() {
		int row = tableIssues.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			DefaultTableModel model = (DefaultTableModel) tableIssues.getModel();
			IssueReport ir = (IssueReport) model.getValueAt(row, 0);
			
			if (ir != null) {
    			DialogIssueReportEdit d = new DialogIssueReportEdit(this, false, user, dbAPI, ir.getId());
    			d.setLocationRelativeTo(this);
    			d.setVisible(true);
    			
    			IssueReport savedIR = dbAPI.api_issueReportGet(ir.getId());
    			model.removeRow(row);
    			model.insertRow(row, savedIR.getVForRelease(dbSM));
    			version.removeIssueReport(ir);
    			version.addIssueReport(savedIR);
    			tableIssues.setRowSelectionInterval(row, row);
    		}
		}
	}
	
	/**
	 * Removes the report from the table and the Version after confirmation;
	 * Utils.removeRowAndSelectNewRow picks the next selection. No dbAPI call is made here.
	 */
	protected void issueRemove() {
		int row = tableIssues.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			
			DefaultTableModel model = (DefaultTableModel) tableIssues.getModel();
			IssueReport ir = (IssueReport) model.getValueAt(row, 0);
			if (ir != null) {
    			int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to delete Issue Reports #" + ir.getId() + " from this version?</html>", "Remove?", JOptionPane.YES_NO_OPTION);
    			if (fb == JOptionPane.YES_OPTION) {
    				Utils.removeRowAndSelectNewRow(tableIssues, row);
    				version.removeIssueReport(ir);
    			}
    		}
			updateLabels();
		}
	}
	
	
	/**
	 * Applies table order to the Version before loading notes, so the notes follow the rows as
	 * shown.
	 */
	protected void viewReleaseNotes() {
		setOrderForReleaseNotes();
		version.loadReleaseNotes();
	}
	
	/**
	 * Clears the Version's issue maps and re-adds every report in row order, setting releaseOrder
	 * to the row index plus one. Example: three rows get orders 1, 2 and 3 from top to bottom.
	 */
	private void setOrderForReleaseNotes() {
		version.resetIssueReportMaps();
		DefaultTableModel model = (DefaultTableModel) tableIssues.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			IssueReport ir = (IssueReport) model.getValueAt(i, 0);
			ir.setReleaseOrder(i+1);
			version.addIssueReport(ir);
		}
	}

	/**
	 * Rebuilds the Version's query list from the table rows. Each row gets orderToRun equal to its
	 * index plus one, and an updateId counting up from the value dbAPI returns as the last update
	 * id for this version. Example: a last id of 10 with three rows gives orders 1, 2, 3 and
	 * update ids 11, 12, 13. Since updateLabels and every move call this, update ids are
	 * reassigned after each change.
	 */
	private void setOrderForQueries() {
		version.resetQueries();
		int maxUpdateId = dbAPI.queryToRunForUpdateGetLastUpdateId(version.getId());
		
		for (int i = 0; i < tableQueries.getRowCount(); i++) {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) tableQueries.getObject(i);
			queryToRunForUpdate.setOrderToRun(i+1);
			maxUpdateId++;
			queryToRunForUpdate.setUpdateId(maxUpdateId);
			// updateRow refreshes the table's copy so the new numbers show.
			tableQueries.updateRow(i, queryToRunForUpdate);
			version.addQuery(queryToRunForUpdate);
		}
		
	}
	
	/**
	 * Fetches the reports available for the next release and shows their count for confirmation.
	 * It then adds each one not already in the Version, and counts and reports those skipped.
	 * Unlike issuesAdd, it does not ask about reports tied to another release.
	 */
	protected void issueAddAll() {
		LinkedHashSet<IssueReport> reports = dbAPI.issueReportsGetAvailableNextRelease();
		int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to add all Issue Reports with a status of " + IssueReport.STATUSES[9] + " to this release?<br><br>There are " + reports.size() + " Issue Reports that match this criteria.</html>", "Add all?", JOptionPane.YES_NO_OPTION);
		
		if (fb == JOptionPane.YES_OPTION) {
			int countNotAdded = 0;
    		DefaultTableModel model = (DefaultTableModel) tableIssues.getModel();
    		for (IssueReport ir : reports) {
    			if (!version.containsIssueReport(ir.getId())) {
    				version.addIssueReport(ir);
        			model.addRow(ir.getVForRelease(dbSM));
    			} else {
    				countNotAdded++;
    			}
    		}
    		if (countNotAdded > 0) {
    			JOptionPane.showMessageDialog(this, "<html>" + countNotAdded + " Issue Reports were already attached to this version, so they were not added.</html>");
    		}
    		updateLabels();
		}
	}
	
	
	
	/**
	 * Each edit, remove and move button is enabled exactly when its own table has a selection.
	 * Move buttons stay enabled on the first and last rows, where the move handlers return early
	 * instead.
	 */
	protected void toggleButtons() {
		btnQueryRemove.setEnabled(tableQueries.getSelectedRow() > -1);
		btnQueryEdit.setEnabled(tableQueries.getSelectedRow() > -1);
		btnQueryMoveDown.setEnabled(tableQueries.getSelectedRow() > -1);
		btnQueryMoveUp.setEnabled(tableQueries.getSelectedRow() > -1);
		
		btnIssuesRemove.setEnabled(tableIssues.getSelectedRow() > -1);
		btnIssuesEdit.setEnabled(tableIssues.getSelectedRow() > -1);
		btnIssuesMoveDown.setEnabled(tableIssues.getSelectedRow() > -1);
		btnIssuesMoveUp.setEnabled(tableIssues.getSelectedRow() > -1);
	}
	
	
	/**
	 * Stops when checkForPotentialQueryIssues returns false, meaning the user chose to
	 * double-check. A blank name after trimming raises ExceptionSaveProblem, which is shown as a
	 * message and leaves the dialog open. Otherwise the form values go into the Version, both
	 * lists are renumbered from table order, the Version is written through dbAPI, and its id is
	 * kept for getVersionId before the dialog hides.
	 */
	protected void save() {
		if (checkForPotentialQueryIssues()) {
			if (version == null) {
				version = new Version();
			}
			
			try {
				String name = txtVersionName.getText().trim();
				if (name.length() == 0)
					throw new ExceptionSaveProblem("Must provide a name.");
				
				version.setVersion(name);
				
				version.setReleaseDate(txtReleaseDate.getDateTime());
				version.setDescription(txtDescription.getText());
				version.setForceUpdate(cbForceUpdate.isSelected());
				
				// A cleared prerequisite is saved as a null id.
				Integer prereqVersionId = null;
				Object preReqObject = txtPrereqVersion.getObject();
				if (preReqObject != null) {
					Version preReqVersion = (Version) preReqObject;
					prereqVersionId = preReqVersion.getId();
				}
				version.setPrereqVersionId(prereqVersionId);
				
				setOrderForReleaseNotes();
				setOrderForQueries();
				version.updateOrInsert(dbAPI);
				
				versionId = version.getId();
				
				setVisible(false);
			} catch (ExceptionSaveProblem ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}
	}
	
	/**
	 * Makes two passes over the query rows. The first finds ALTER TABLE statements on a base table
	 * with no matching statement on its voided table; the second finds the reverse. The prefix
	 * check keeps the passes disjoint. Returns false only when the user answers yes to
	 * double-checking; no, or nothing to warn about, returns true. Example: alter table
	 * transaction add x int with no alter table transactionvoided add x int is listed.
	 */
	private boolean checkForPotentialQueryIssues() {
		LinkedList<QueryToRunForUpdate> queriesMissingEquivalents = new LinkedList<>();
		boolean needToWarn = false;
		for(HBObject hbo : tableQueries.getObjects()) {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			String tableToCheckFor = queryContainsAlteredTable(queryToRunForUpdate.getQuery(), false);
			
			if (tableToCheckFor != null) {
				if (!checkToSeeIfThereIsAVoidedEquivalent(queryToRunForUpdate.getQuery(), tableToCheckFor)) {
					needToWarn = true;
					queriesMissingEquivalents.add(queryToRunForUpdate);
				}
			}
		}
		
		for(HBObject hbo : tableQueries.getObjects()) {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			String tableToCheckFor = queryContainsAlteredTable(queryToRunForUpdate.getQuery(), true);
			
			if (tableToCheckFor != null) {
				if (!checkToSeeIfThereIsANotVoidedEquivalent(queryToRunForUpdate.getQuery(), tableToCheckFor)) {
					needToWarn = true;
					queriesMissingEquivalents.add(queryToRunForUpdate);
				}
			}
		}
		
		
		if (needToWarn) {
			// Joins the update ids with a comma and a space, then drops the final two characters,
			// the trailing separator.
			StringBuffer sb = new StringBuffer();
			for (QueryToRunForUpdate q : queriesMissingEquivalents) {
				sb.append(q.getUpdateId() + ", ");
			}
			String queries = sb.toString();
			if (queries.length() > 0) {
				queries = Utils.stringRemoveCharactersFromEnd(queries, 2);
			}
			int fb = JOptionPane.showConfirmDialog(this, "<html>There are potential queries that need an equivalent created.<br><br>When you alter one of these table, the voided or not voided equivalent needs altered too.<br><br>Queries: " + queries + "<br><br>Do you want to double check these?</html>", "Double Check?", JOptionPane.YES_NO_OPTION);
			
			if (fb == JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Builds the expected twin by replacing every occurrence of the table name in the lower-cased
	 * query with the name plus voided. Only a row whose lower-cased text is exactly equal counts.
	 * Example: alter table transaction add tip int expects alter table transactionvoided add tip
	 * int; any other difference, even in spacing, counts as missing.
	 */
	private boolean checkToSeeIfThereIsAVoidedEquivalent(String query, String tableToCheckFor) {
		// Both the voided form and each candidate are compared in lower case, as the table name is.
		String queryToCheckFor = query.toLowerCase().replace(tableToCheckFor, tableToCheckFor + "voided");
		
		for(HBObject hbo : tableQueries.getObjects()) {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			String q = queryToRunForUpdate.getQuery().toLowerCase();
			
			if (q.equals(queryToCheckFor)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Reverse of the voided check. tableToCheckFor ends in voided, and removing every voided from
	 * it gives the base name, which replaces each occurrence in the lower-cased query. Example:
	 * alter table paymentcompvoided drop col expects alter table paymentcomp drop col.
	 */
	private boolean checkToSeeIfThereIsANotVoidedEquivalent(String query, String tableToCheckFor) {
		String queryToCheckFor = query.toLowerCase().replace(tableToCheckFor, tableToCheckFor.replaceAll("voided", ""));
		
		for(HBObject hbo : tableQueries.getObjects()) {
			QueryToRunForUpdate queryToRunForUpdate = (QueryToRunForUpdate) hbo;
			String q = queryToRunForUpdate.getQuery().toLowerCase();
			
			if (q.equals(queryToCheckFor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check to see if the query is altering a specific table that will require us to check for 
	 * a voided or non voided equivalent query.
	 * 
	 * @param query The query to check.
	 * @param voided true if you're checking for a voided equivalent which will check for " alter table transactionvoided ".  False if you're checking in the opposite direction for the equivalent " alter transactionpayment ".
	 * @return The altered table name if this query alters one of the tables we're checking, otherwise null.
	 */
	private String queryContainsAlteredTable(String query, boolean voided) {
		// Because of the lower-casing and the trailing space in the prefix, only queries that
		// begin with ALTER TABLE and name exactly one listed table match; leading whitespace makes
		// a query miss.
		query = query.toLowerCase();
		for (String s : tablesToCheck) {
			String tableToCheckFor = s;
			if (voided) {
				tableToCheckFor = tableToCheckFor + "voided";
			} 
			if (query.startsWith("alter table " + tableToCheckFor + " ")) {
				return tableToCheckFor;
			}
		}
		return null;
	}


	/**
	 * For an existing version, fills every field and loads its queries and issue reports from
	 * dbAPI, adding each one to its table and to the Version so the two stay in step. The
	 * previous-version field is hidden; it is used for new versions only.
	 */
	private void loadVersion() {
		if (version != null) {
			txtVersionId.setText(String.valueOf(version.getId()));
			txtVersionName.setText(version.getVersion());
			txtReleaseDate.setDate(version.getReleaseDate());
			txtDescription.setText(version.getDescription());
			
			txtPreviousVersionName.setVisible(false);
			lblPreviousVersionName.setVisible(false);
			
			
			Version preReqVersion = null;
			if (version.getPrereqVersionId() != null) {
				// The prerequisite is stored as an id and resolved to a Version through dbSM for
				// display; with no id the field gets null.
				preReqVersion = dbSM.versionGet(version.getPrereqVersionId());
			}
			txtPrereqVersion.setObject(preReqVersion);
			cbForceUpdate.setSelected(version.isForceUpdate());
			
			LinkedList<QueryToRunForUpdate> queries = dbAPI.queryToRunForUpdateGetAllForVersion(version.getId());
			
			for (QueryToRunForUpdate query : queries) {
				tableQueries.addRow(query);
				version.addQuery(query);
			}
			
			LinkedList<IssueReport> issues = dbAPI.issuesGetAllForVersion(version.getId());
			DefaultTableModel modelIssues = (DefaultTableModel) tableIssues.getModel();
			
			for (IssueReport issue : issues) {
				modelIssues.addRow(issue.getVForRelease(dbSM));
				version.addIssueReport(issue);
			}
		} else {
			// Always true in this branch. It gives a new release an empty Version so the handlers
			// never see null.
			if (version == null) {
				version = new Version();
			}
			
			// A new version shows the latest id plus one and its predecessor's name; nothing is
			// saved until save runs. Example: latest id 41 shows 42.
			Version latestVersion = dbSM.versionGetLast(true);
			// the first release follows none
			if (latestVersion == null) latestVersion = new Version(0, "", null, null, null, false);
			
			txtVersionId.setText(String.valueOf(latestVersion.getId()+1));
			txtPreviousVersionName.setText(latestVersion.getVersion());
			btnGenerateVersionNumber.setVisible(true);
		}
		
		// Both paths end by checking remote build status and refreshing the counts, which also
		// numbers the loaded queries.
		checkFileSystemAndDigitalOcean();
		
		updateLabels();
	}

	/**
	 * Rewrites both count labels from the table row counts, then renumbers the queries, so each
	 * add or remove also refreshes query order and update ids. Example: 4 query rows give the text
	 * 4 Database Updates for Release.
	 */
	private void updateLabels() {
		lblIssueReports.setText(tableIssues.getRowCount() + LABEL_ISSUE_REPORTS);
		lblDatabaseUpdates.setText(tableQueries.getRowCount() + LABEL_DATABASE_UPDATES);
		
		setOrderForQueries();
	}


	/**
	 * Returns -1 unless save completed; read it after the dialog closes.
	 */
	public int getVersionId() {
		return versionId;
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e, HBObject selectedObject) {}

	/**
	 * Refreshes button states when the query table's selection changes.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject selectedObject, HBObject selectedCellObject) {
		toggleButtons();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	/**
	 * Keeps the Version's release date in step with the date picker; the id argument is not used.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		version.setReleaseDate(newDateTime);
	}
}
