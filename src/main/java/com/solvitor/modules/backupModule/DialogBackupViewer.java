/*
 * Shows stored backup records in a table, with buttons to close, refresh or start a manual backup.
 * The constructor builds the fixed-position widgets and then fills the table through load().
 * load() runs again on Refresh and whenever the hide-failures box is toggled, each time clearing
 * the table and re-reading from the database. A manual backup first asks for a reason, then runs a
 * TaskForBackup under a progress dialog.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogBackupViewer extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 62753003361499090L;
	private HBPanel contentPane = new HBPanel(new Object());
	private HBLabel lblBackups = new HBLabel("Backups");
	private HBTable tableEntries;
	private HBLabel lblAverageCost;
	private HBButton btnBackupNow = new HBButton("Backup Now");
	private HBCheckBox cbHideFailures = new HBCheckBox("Hide Failed Backups");


	public DialogBackupViewer(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		// load() has to come after buildGUI(), because tableEntries is only created there and
		// would still be null before it.
		load();
	}
	
	private void setupGUI() {
	}
	
	private void buildGUI() {
		setBounds(1, 1, 1900, 1000);
		setTitle("System Backups");
		getContentPane().setLayout(new BorderLayout());

		setContentPane(contentPane);
		// With no layout manager, each component is placed only by its setBounds call, so any new
		// widget needs explicit bounds.
		contentPane.setLayout(null);

		
		lblBackups.setFontSize(35);
		lblBackups.setHorizontalAlignment(SwingConstants.LEFT);
		lblBackups.setBounds(31, 21, 642, 51);
		contentPane.add(lblBackups);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(1534, 880, 338, 65);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		// This dialog is passed as the table's callback, but every callback method below is empty,
		// so selecting or clicking rows does nothing.
		HBTableMetaData data = Backup.getMetaData(user, this, Backup.MDI_BASIC);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(31, 83, 1841, 785);
		contentPane.add(scrollPane);

		tableEntries = new HBTable(data);
		scrollPane.setViewportView(tableEntries);
		
		lblAverageCost = new HBLabel();
		lblAverageCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageCost.setFontSize(18);
		lblAverageCost.setBounds(574, 21, 145, 25);
		contentPane.add(lblAverageCost);
		
		btnBackupNow.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				backupNow();
			}
		});
		btnBackupNow.setBounds(31, 880, 338, 65);
		contentPane.add(btnBackupNow);
		
		HBButton btnRefresh = new HBButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		btnRefresh.setBounds(1618, 21, 250, 51);
		contentPane.add(btnRefresh);
		cbHideFailures.setBounds(1346, 21, 266, 30);
		cbHideFailures.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		contentPane.add(cbHideFailures);
		// The box starts ticked, so the first load() from the constructor already hides failed
		// backups.
		cbHideFailures.setSelected(true);
	}

	protected void backupNow() {
		// The reason text is put into the backup label as "User Initiated - <user name> -
		// <reason>". An empty reply gives an empty reason, and the backup still starts.
		DialogTextInput d = new DialogTextInput(user, "Reason for Backup?", "What is your reason for performing a backup?", "");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		TaskForBackup t = new TaskForBackup("User Initiated - " + user.getName() + " - " + d.getTextReturnEmptyIfNull());
		DialogProgressBar dProgress = new DialogProgressBar(user, t);
		dProgress.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		dProgress.setVisible(true);		
	}

	private void load() {
		// Clearing first means a refresh or filter change replaces the rows instead of adding
		// duplicates.
		tableEntries.clear();
		Integer statusFilter = null;
		if (cbHideFailures.isSelected()) {
			// only show backups with status 20 (successful)
			statusFilter = 20;
		}
		
		// Records are fetched up to the current moment. When the box is cleared, statusFilter
		// stays null and is passed through that way.
		LinkedList<Backup> backups = SmokeUtils.getDB().backupsGet(null, new DateTime(), statusFilter); 
		for (Backup e : backups) {
			tableEntries.addRow(e);
		}
		// The count comes from the rows actually added, so 12 fetched records give the heading "12
		// Backups".
		lblBackups.setText(true, tableEntries.getRowCount() + " Backups");		
	}
	
	/**
	 * All four table callbacks are required by CallbackHBTable and are left empty on purpose, so
	 * the table only displays data.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
}
