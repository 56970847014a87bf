/*
 * Shows a dialog for picking a report query group from one of two combo boxes (system groups and
 * custom groups), listing that group's report queries in a table, and then running the selected
 * query or adding it to a custom group. The constructor fills both combos through load() and
 * selects the empty entry of each. Choosing a real group in either combo refills the table from
 * the database and resets the other combo to index 0, so only one group drives the table at a
 * time. The table's selection callback shows the add-to-custom-group button only while a row is
 * selected.
 */
package com.solvitor.hellasbae.systemmanager.gui.miscReports;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.ReportQuery;
import com.solvitor.smoke.pos.common.database.helpers.ReportQueryGroup;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogQueryGroupsViewer;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogShowHBObject;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogMiscReportsSystemLevel extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -233094925361369677L;
	private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Uses a null layout, so every child below is placed by its absolute setBounds values.
     */
    private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableResults;
	private JComboBox<ReportQueryGroup> cboSystemGroups = new JComboBox<ReportQueryGroup>();
    private JComboBox<ReportQueryGroup> cboCustomGroups = new JComboBox<ReportQueryGroup>();
    private HBButton btnAddToCustomGroup = new HBButton("Add to<br>Custom<br>Group");
	
	public DialogMiscReportsSystemLevel(HBUser user) {
	    super(user);
	    setTitle("Reporting Tool");
		setBounds(100, 100, 982, 815);

		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBLabel lblQuestion = new HBLabel("Reporting Tool");
		lblQuestion.setFontSize(25);
		lblQuestion.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuestion.setBounds(20, 11, 759, 46);
		contentPane.add(lblQuestion);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogMiscReportsSystemLevel.this.close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(789, 685, 165, 76);
		contentPane.add(btnCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 151, 759, 610);
		contentPane.add(scrollPane);
		
		// The table is built from the basic report-query metadata, and this dialog is passed as
		// its callback so selection changes reach doSomethingWhenTableIsSelected.
		tableResults = new HBTable(ReportQuery.getMetaData(user, this, ReportQuery.MDI_BASIC));
		scrollPane.setViewportView(tableResults);

		cboSystemGroups.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// The listener is attached before load() fills the combo, so setSelectedIndex(0) below
		// runs systemReportGroupSelected for the empty first entry.
		cboSystemGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				systemReportGroupSelected();
			}
		});
        cboSystemGroups.setBounds(119, 68, 268, 27);
        contentPane.add(cboSystemGroups);
        load();
        cboSystemGroups.setSelectedIndex(0);
        
        HBLabel lblSystemGroups = new HBLabel("System Groups");
        lblSystemGroups.setBounds(10, 68, 98, 27);
        contentPane.add(lblSystemGroups);
        
        HBButton button = new HBButton("View<br>Report");
        button.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		viewReport();
        	}
        });
        button.setFont(new Font("Tahoma", Font.PLAIN, 20));
        button.setBounds(789, 151, 165, 76);
        contentPane.add(button);
        
        cboCustomGroups.setFont(new Font("Tahoma", Font.PLAIN, 20));
        // This runs before the listener is added, so selecting the empty entry here does not call
        // customReportGroupSelected.
        cboCustomGroups.setSelectedIndex(0);
        cboCustomGroups.setBounds(119, 107, 268, 27);
        contentPane.add(cboCustomGroups);
        cboCustomGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				customReportGroupSelected();
			}
		});
        
        HBLabel lblCustomGroups = new HBLabel("Custom Groups");
        lblCustomGroups.setBounds(10, 113, 98, 27);
        contentPane.add(lblCustomGroups);
        
        btnAddToCustomGroup.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		addToCustomGroup();
        	}
        });
        btnAddToCustomGroup.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnAddToCustomGroup.setBounds(789, 238, 165, 99);
        contentPane.add(btnAddToCustomGroup);
        
        HBButton button_1 = new HBButton("Modify Custom Query Groups");
        button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				modifyCustomQueryGroups();
			}
		});
        button_1.setFontSize(14);
        button_1.setBorderWidth(2);
        button_1.setBounds(397, 107, 268, 27);
        contentPane.add(button_1);
	}

	/**
	 * Adds the selected table row to a custom group chosen in a group viewer; with no row selected
	 * it only shows a message.
	 */
	protected void addToCustomGroup() {
		HBObject hbo = tableResults.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a query.");
		} else {
			// The cast holds because the table is only filled with ReportQuery rows.
			ReportQuery rq = (ReportQuery) hbo;
			DialogQueryGroupsViewer d = new DialogQueryGroupsViewer(user, ReportQueryGroup.VECTOR_GROUP_USER, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The chosen group is read after setVisible returns; a null result means no group was
			// picked, and nothing is written.
			ReportQueryGroup rqg = d.getReportQueryGroup();
			if(rqg != null) {
				SmokeUtils.getDB().reportQueryAddToUserQueryGroup(rq.getId(), rqg.getId());
			}
		}
	}

	/**
	 * Opens the custom-group editor, then reloads the custom combo and reselects the group that
	 * was selected before, matched by id.
	 */
	protected void modifyCustomQueryGroups() {
		DialogQueryGroupsViewer d = new DialogQueryGroupsViewer(user, ReportQueryGroup.VECTOR_GROUP_USER, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Integer indexToSelect = null;
		ReportQueryGroup rqg = cboCustomGroups.getItemAt(cboCustomGroups.getSelectedIndex());
		if(rqg != null && rqg.getId() != null) {
			// The name says index, but this holds the group id; if that group no longer exists
			// after editing, nothing is explicitly selected.
			indexToSelect = rqg.getId();
		}
		loadCustomQueryGroups(indexToSelect);
		
	}

	protected void viewReport() {
		HBObject hbo = tableResults.getSelectedObject();
		if(hbo != null) {
			ReportQuery rq = (ReportQuery) hbo;
			// The query is reloaded by id so the query text and display name come from the
			// database rather than from the table row.
			rq = SmokeUtils.getDB().reportQueryGetById(rq.getId());
			LinkedList<HBObject> results = SmokeUtils.getDB().executeMiscReport(rq.getQuery());
			DialogShowHBObject d2;
			d2 = new DialogShowHBObject(user, rq.getDisplayName(), results);
			// Column metadata is built from the reloaded query and the results dialog, then set
			// before the dialog is shown.
			d2.setTableData(rq.getMetaDataForResults(user, d2));
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a report.");
		}
	}
	
	protected void systemReportGroupSelected() {
		ReportQueryGroup rqg = cboSystemGroups.getItemAt(cboSystemGroups.getSelectedIndex());
		// A group with a null id leaves the table and the custom combo untouched.
		if(rqg.getId() != null) {
			tableResults.clear();
			LinkedList<ReportQuery> rqs = SmokeUtils.getDB().reportQueryGetByReportQueryGroupId(rqg.getId());
			for(ReportQuery rq: rqs) {
				tableResults.addRow(rq);
			}
			// Resetting the other combo fires its listener too, but that listener acts only on a
			// group with a non-null id.
			cboCustomGroups.setSelectedIndex(0);
		}
	}
	
	protected void customReportGroupSelected() {
		ReportQueryGroup rqg = cboCustomGroups.getItemAt(cboCustomGroups.getSelectedIndex());
		if(rqg != null && rqg.getId() != null) {
			tableResults.clear();
			LinkedList<ReportQuery> rqs = SmokeUtils.getDB().reportQueryGetByReportQueryCustomGroupId(rqg.getId());
			for(ReportQuery rq: rqs) {
				tableResults.addRow(rq);
			}
			cboSystemGroups.setSelectedIndex(0);
		}
	}
	
	/**
	 * Fills the system combo with an empty entry followed by every group from
	 * reportQueryGroupGetAll(true), then loads the custom groups with nothing preselected.
	 */
	private void load() {
		LinkedList<ReportQueryGroup> reportQueryGroups = SmokeUtils.getDB().reportQueryGroupGetAll(true);
		cboSystemGroups.addItem(ReportQueryGroup.getEmpty(true));
		for(ReportQueryGroup rqg: reportQueryGroups) {
			cboSystemGroups.addItem(rqg);
		}
		loadCustomQueryGroups(null);
	}

	/**
	 * Rebuilds the custom combo from scratch, putting an empty entry first, and selects the group
	 * whose id equals idToSelect if one is found. Example: with idToSelect 7 matching the third
	 * loaded group, count is 2 at the match, so index 3 is selected.
	 */
	private void loadCustomQueryGroups(Integer idToSelect) {
		cboCustomGroups.removeAllItems();
		LinkedList<ReportQueryGroup> reportQueryUserGroups = SmokeUtils.getDB().reportQueryGroupUserGetAll(true);
		cboCustomGroups.addItem(ReportQueryGroup.getEmpty(false));
		Integer index = null;
		int count = 0;
		for(ReportQueryGroup rqg: reportQueryUserGroups) {
			cboCustomGroups.addItem(rqg);
			if(idToSelect != null && rqg.getId().equals(idToSelect)) {
				// the empty entry occupies index 0
				index = count + 1;
			}
			count++;
		}
		// When no id matches, or idToSelect is null, the selection is left as the combo sets it
		// after refilling.
		if(index != null) {
			cboCustomGroups.setSelectedIndex(index);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {
	    // Hides the add-to-custom-group button whenever the selection is cleared, so
	    // addToCustomGroup is normally reached with a row selected.
	    btnAddToCustomGroup.setVisible(selectedObject != null);
	}

	/**
	 * Clicks, double clicks and drag-and-drop need no handling here; these bodies only satisfy
	 * CallbackHBTable.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
