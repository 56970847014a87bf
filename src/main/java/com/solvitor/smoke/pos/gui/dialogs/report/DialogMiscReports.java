/*
 * A Swing dialog that lets a user pick report queries from either a system group or a custom user
 * group, run the chosen query against the database and view the returned rows in a separate table
 * dialog. The constructor lays out every control at fixed pixel bounds, fills both combo boxes
 * through load, and wires each button and combo to a handler method. Choosing a group in either
 * combo clears and refills tableResults from the database, then selects index 0 of the other
 * combo, where the empty entry sits. The table reports selection changes back through the
 * CallbackHBTable methods, which show or hide the add-to-custom-group button.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.ReportQuery;
import com.solvitor.smoke.pos.common.database.helpers.ReportQueryGroup;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.SalesByStation;
import com.solvitor.smoke.pos.data.user.HBUser;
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

public class DialogMiscReports extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -233094925361369677L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableResults;
	private JComboBox<ReportQueryGroup> cboSystemGroups = new JComboBox<>();
	private JComboBox<ReportQueryGroup> cboCustomGroups = new JComboBox<>();
	/**
	 * Kept as a field because the table selection callback toggles its visibility.
	 */
	private HBButton btnAddToCustomGroup = new HBButton("Add to<br>Custom<br>Group");

	/**
	 * Dialog to see Misc queries.
	 */
	public DialogMiscReports( HBUser user ) {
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
		btnCancel.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed( ActionEvent event ) {
				close();
			}

		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(789, 685, 165, 76);
		contentPane.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 151, 759, 610);
		contentPane.add(scrollPane);

		// Passing this as the callback routes the table's selection and click events to the
		// doSomethingWhen methods below.
		tableResults = new HBTable(ReportQuery.getMetaData(user, this, ReportQuery.MDI_BASIC));
		scrollPane.setViewportView(tableResults);

		cboSystemGroups.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboSystemGroups.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed( ActionEvent event ) {
				systemReportGroupSelected();
			}

		});
		cboSystemGroups.setBounds(119, 68, 268, 27);
		contentPane.add(cboSystemGroups);

		// load must run before setSelectedIndex(0), because index 0 only exists once the empty
		// entry has been added, and the system combo's listener is already attached, so that
		// selection runs systemReportGroupSelected, which in turn selects index 0 of the already
		// filled custom combo.
		load();
		cboSystemGroups.setSelectedIndex(0);

		HBLabel lblSystemGroups = new HBLabel("System Groups");
		lblSystemGroups.setBounds(10, 68, 98, 27);
		contentPane.add(lblSystemGroups);

		HBButton button = new HBButton("View<br>Report");
		button.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed( ActionEvent e ) {
				viewReport();
			}

		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 20));
		button.setBounds(789, 151, 165, 76);
		contentPane.add(button);

		cboCustomGroups.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Index 0 is valid here because load already added the empty custom entry; the listener is
		// attached afterwards, so this selection does not run customReportGroupSelected.
		cboCustomGroups.setSelectedIndex(0);
		cboCustomGroups.setBounds(119, 107, 268, 27);
		contentPane.add(cboCustomGroups);
		cboCustomGroups.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed( ActionEvent event ) {
				customReportGroupSelected();
			}

		});

		HBLabel lblCustomGroups = new HBLabel("Custom Groups");
		lblCustomGroups.setBounds(10, 113, 98, 27);
		contentPane.add(lblCustomGroups);

		btnAddToCustomGroup.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed( ActionEvent e ) {
				addToCustomGroup();
			}

		});
		btnAddToCustomGroup.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAddToCustomGroup.setBounds(789, 238, 165, 99);
		contentPane.add(btnAddToCustomGroup);

		HBButton button_1 = new HBButton("Modify Custom Query Groups");
		button_1.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed( ActionEvent event ) {
				modifyCustomQueryGroups();
			}

		});
		button_1.setFontSize(14);
		button_1.setBorderWidth(2);
		button_1.setBounds(397, 107, 268, 27);
		contentPane.add(button_1);

	}

	/**
	 * Requires a selected table row; the viewer dialog supplies the target group, and nothing is
	 * written to the database when it returns null.
	 */
	protected void addToCustomGroup() {
		HBObject hbo = tableResults.getSelectedObject();
		if ( hbo == null ) {
			JOptionPane.showMessageDialog(this, "Must select a query.");
		} else {
			ReportQuery rq = (ReportQuery) hbo;
			DialogQueryGroupsViewer d = new DialogQueryGroupsViewer(user, ReportQueryGroup.VECTOR_GROUP_USER, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ReportQueryGroup rqg = d.getReportQueryGroup();
			if ( rqg != null ) {
				SmokeUtils.getDB().reportQueryAddToUserQueryGroup(rq.getId(), rqg.getId());
			}
		}
	}

	/**
	 * After the viewer closes, the custom group list is rebuilt, since groups may have been added
	 * or removed there, and the id of the previously selected group is passed so that group is
	 * selected again if it still exists.
	 */
	protected void modifyCustomQueryGroups() {
		DialogQueryGroupsViewer d = new DialogQueryGroupsViewer(user, ReportQueryGroup.VECTOR_GROUP_USER, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer indexToSelect = null;
		ReportQueryGroup rqg = cboCustomGroups.getItemAt(cboCustomGroups.getSelectedIndex());
		if ( rqg != null && rqg.getId() != null ) {
			indexToSelect = rqg.getId();
		}
		loadCustomQueryGroups(indexToSelect);
	}

	/**
	 * Runs the query of the selected row and opens its results in a DialogShowHBObject whose
	 * columns come from the query itself.
	 */
	protected void viewReport() {
		HBObject hbo = tableResults.getSelectedObject();
		if ( hbo != null ) {
			ReportQuery rq = (ReportQuery) hbo;
			// Reloads the query by id so the SQL text and display name used below are read from
			// the database rather than from the row object held by the table.
			rq = SmokeUtils.getDB().reportQueryGetById(rq.getId());
			LinkedList<HBObject> results = SmokeUtils.getDB().executeMiscReport(rq.getQuery());
			SalesByStation.getMetaData(user, this, SalesByStation.MDI_BASIC);
			DialogShowHBObject d2 = new DialogShowHBObject(user, rq.getDisplayName(), results);
			d2.setTableData(rq.getMetaDataForResults(user, d2));
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a report.");
		}
	}

	/**
	 * Refills the table with the queries of the chosen system group, then selects the empty custom
	 * entry so the two combos do not both name a group.
	 */
	protected void systemReportGroupSelected() {
		ReportQueryGroup rqg = cboSystemGroups.getItemAt(cboSystemGroups.getSelectedIndex());
		if ( rqg.getId() != null ) {
			tableResults.clear();
			LinkedList<ReportQuery> rqs = SmokeUtils.getDB().reportQueryGetByReportQueryGroupId(rqg.getId());
			for ( ReportQuery rq : rqs ) {
				tableResults.addRow(rq);
			}
			cboCustomGroups.setSelectedIndex(0);
		}
	}

	/**
	 * Mirror of systemReportGroupSelected for user groups; the null check on rqg also covers the
	 * moments while loadCustomQueryGroups is emptying and refilling the combo.
	 */
	protected void customReportGroupSelected() {
		ReportQueryGroup rqg = cboCustomGroups.getItemAt(cboCustomGroups.getSelectedIndex());
		if ( rqg != null && rqg.getId() != null ) {
			tableResults.clear();
			LinkedList<ReportQuery> rqs = SmokeUtils.getDB().reportQueryGetByReportQueryCustomGroupId(rqg.getId());
			for ( ReportQuery rq : rqs ) {
				tableResults.addRow(rq);
			}
			cboSystemGroups.setSelectedIndex(0);
		}
	}

	private void load() {
		LinkedList<ReportQueryGroup> reportQueryGroups = SmokeUtils.getDB().reportQueryGroupGetAll(true);
		// The empty entry goes first so that index 0 always exists for the resets done by the
		// group handlers.
		cboSystemGroups.addItem(ReportQueryGroup.getEmpty(true));
		for ( ReportQueryGroup rqg : reportQueryGroups ) {
			cboSystemGroups.addItem(rqg);
		}
		loadCustomQueryGroups(null);
	}

	/**
	 * Rebuilds the custom combo from the database and selects the group whose id equals
	 * idToSelect. Example: with idToSelect 7 and groups loaded with ids 3 then 7, count is 1 for
	 * id 3 and 2 for id 7, so index 2 is selected. When idToSelect is null or matches no group, no
	 * explicit selection is made.
	 */
	private void loadCustomQueryGroups( Integer idToSelect ) {
		cboCustomGroups.removeAllItems();
		LinkedList<ReportQueryGroup> reportQueryUserGroups = SmokeUtils.getDB().reportQueryGroupUserGetAll(true);
		cboCustomGroups.addItem(ReportQueryGroup.getEmpty(false));
		Integer index = null;
		// starts at 1 because the empty entry occupies index 0
		int count = 1;
		for ( ReportQueryGroup rqg : reportQueryUserGroups ) {
			cboCustomGroups.addItem(rqg);
			if ( idToSelect != null && rqg.getId().equals(idToSelect) ) {
				index = count;
			}
			count++;
		}
		if ( index != null ) {
			cboCustomGroups.setSelectedIndex(index);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected( HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject ) {
		// The add button is shown only while a row is selected, matching the check in
		// addToCustomGroup.
		btnAddToCustomGroup.setVisible(selectedObject != null);
	}

	/**
	 * Clicks and drag-and-drop are ignored in this dialog; only selection changes are acted on.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked( HBTable table, MouseEvent mouseEvent, HBObject selectedObject ) {
		// Nothing
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked( HBTable table, MouseEvent mouseEvent, HBObject selectedObject ) {
		// Nothing
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable( HBTable table ) {
		// Nothing
	}

}
