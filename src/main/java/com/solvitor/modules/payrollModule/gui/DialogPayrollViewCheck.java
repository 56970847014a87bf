/*
 * Lists the payroll checks of one employee from the last fifty years and drills down through them
 * in three linked tables. Selecting a check loads its line entries, and selecting an entry loads
 * the employee-hours rows behind it. The constructor builds the components first, then loads the
 * checks and selects either the requested check or the first row. All drill-down runs through
 * doSomethingWhenTableIsSelected, which tells the tables apart by their metadata index and
 * replaces the contents of the next table down.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.payrollModule.data.PayrollCheck;
import com.solvitor.modules.payrollModule.data.PayrollCheckEntry;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogPayrollViewCheck extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final Logger LOGGER = LogManager.getLogger();

	
	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());

	// The Tables
	private HBTable tablePayrollChecks;
	private HBTable tablePayrollCheckEntries;
	private HBTable tableEmployeeHours;

	// Data
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	// Config
	private Integer initialPayrollCheckToSelect = null;
	/**
	 * Employee whose checks are listed. buildGUI calls toString on it and loadChecks calls getId,
	 * so it must not be null. The check id to preselect may be null, in which case the first row
	 * is selected.
	 */
	private HBUser userToLoad = null;
	
	// Components
	private HBLabel lblShiftInformation = new HBLabel("Shift Entry Information");
	
	
	public DialogPayrollViewCheck(HBUser user, HBUser userToLoad, 
			Integer initialPayrollCheckToSelect) {
		super(user);
		this.userToLoad = userToLoad;
		this.initialPayrollCheckToSelect = initialPayrollCheckToSelect;
		// buildGUI must run first, because loadChecks fills and selects rows in
		// tablePayrollChecks, which buildGUI creates.
		buildGUI();
		loadChecks();
	}

	private void loadChecks() {
		// The range runs from fifty years before now up to now and is converted to java.sql.Date
		// for the query, so checks dated after the current moment are not requested. The final
		// null argument is passed to getPayrollChecks unchanged.
		DateTime start = new DateTime().minusYears(50);
		DateTime end = new DateTime();
		LinkedList<PayrollCheck> checks = db.getPayrollChecks(
				new Date(start.getMillis()), 
				new Date(end.getMillis()),
				userToLoad.getId(),
				null);
		tablePayrollChecks.clear();
		Integer indexToSelect = null;
		int count = 0;
		for (PayrollCheck pc : checks) {
			tablePayrollChecks.addRow(pc);
			// count holds the table index of each added check, so a match records that check's row
			// position. For example, ids 7, 12 and 9 with 12 requested give index 1. If several
			// checks matched, the last one would win.
			if (null != initialPayrollCheckToSelect && pc.getId().equals(initialPayrollCheckToSelect)) {
				indexToSelect = count;
			}
			count++;
		}
		// When no id was requested or none matched, the first row is selected instead.
		if (indexToSelect != null) {
			Utils.selectRow(tablePayrollChecks, indexToSelect);
		} else {
			Utils.selectFirstRow(tablePayrollChecks);
		}
	}
	
	/**
	 * Create the dialog.
	 */
	private void buildGUI() {
		setTitle("Payroll Checks - " + userToLoad.toString());
		setBounds(1, 1, 1743, 804);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(1450, 657, 264, 94);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setActionCommand("OK");
		// Making Close the default button means pressing Enter closes the dialog.
		getRootPane().setDefaultButton(btnClose);
		

		// Payroll Check Information
		HBPanel panel = new HBPanel("Check Information", true, true);
		panel.setLayout(null);
		// Absolute layout: the check list fills the left column at x=25, and this 992-wide panel
		// on the right stacks the entry table above the employee-hours table.
		panel.setBounds(722, 26, 992, 486);
		contentPanel.add(panel);
		

		JScrollPane spCheckLineItems = new JScrollPane();
		spCheckLineItems.setBounds(21, 47, 948, 195);
		panel.add(spCheckLineItems);
		
		// Each table gets this dialog as its callback. Its metadata index is what
		// doSomethingWhenTableIsSelected compares to decide which table fired.
		tablePayrollCheckEntries = new HBTable(PayrollCheckEntry.getMetaData(user, this, PayrollCheckEntry.MDI_BASIC));
		spCheckLineItems.setViewportView(tablePayrollCheckEntries);
		
		HBLabel lblPayrollEntry = new HBLabel("Payroll Entry");
		lblPayrollEntry.setBounds(21, 27, 104, 17);
		panel.add(lblPayrollEntry);
		
		JScrollPane spPayrollEntries = new JScrollPane();
		spPayrollEntries.setBounds(21, 272, 948, 195);
		panel.add(spPayrollEntries);
		
		tableEmployeeHours = new HBTable(EmployeeHours.getMetaData(user, this, EmployeeHours.MDI_CHECKS));
		spPayrollEntries.setViewportView(tableEmployeeHours);

		lblShiftInformation.setBounds(21, 253, 200, 17);
		panel.add(lblShiftInformation);
		
		// Payroll Checks of Employee
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 31, 687, 720);
		contentPanel.add(scrollPane);
		
		tablePayrollChecks = new HBTable(PayrollCheck.getMetaData(user,
				this, PayrollCheck.MDI_BASIC_WITH_ID));
		scrollPane.setViewportView(tablePayrollChecks);
		
		HBLabel lblChecks = new HBLabel("Employee Checks for " + userToLoad.toString());
		lblChecks.setBounds(25, 11, 687, 17);
		contentPanel.add(lblChecks);
		

		
	}
	
	/**
	 * Empties the employee-hours rows through the table model directly. The shift label keeps
	 * showing its last count.
	 */
	protected void clearCheckEntryShifts() {
		DefaultTableModel modelPayrollEntries = tableEmployeeHours.getModel();
		modelPayrollEntries.setRowCount(0);
	}

	protected void loadEmployeeHours(PayrollCheckEntry pce) {
		Integer entryToSelect = null;
		tableEmployeeHours.clear();

		LinkedList<EmployeeHours> hours = pce.getEmployeeHours();
		
		int count = 0;
		for ( EmployeeHours eh : hours ) {
			// Add the entry to the table
			tableEmployeeHours.addRow(eh);
			count++;
		}
		
		if ( null != entryToSelect )
			tableEmployeeHours.setRowSelectionInterval(entryToSelect, entryToSelect );
		
		// The label shows how many rows are now in the table. For example, an entry with three
		// hour records gives "Shift Entry Information [3]".
		lblShiftInformation.setText("Shift Entry Information [" + tableEmployeeHours.getRowCount() + "]");
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {
		// The check-list index is tested first, so a table whose index equals MDI_BASIC_WITH_ID is
		// handled as the check list. Events from a table matching neither index are ignored.
		if (table.getMetaDataIndex() == PayrollCheck.MDI_BASIC_WITH_ID) {
			// Entries are cleared before the null test, so deselecting a check leaves the entry
			// table empty.
			tablePayrollCheckEntries.clear();
			if (selectedObject != null) {
				PayrollCheck payrollCheck = (PayrollCheck) selectedObject;

				// Load the entries of the selected payroll check
				LinkedHashMap<Double, PayrollCheckEntry> entries =
						db.getPayrollCheckEntries(payrollCheck);

				Integer indexToSelect = null;
				int count = 0;
				// Entries come back in a LinkedHashMap keyed by a Double. values() keeps insertion
				// order, and that order becomes the row order.
				for ( PayrollCheckEntry pce : entries.values() ) {
					// Add the entry to the table
					tablePayrollCheckEntries.addRow(pce);
					count++;
				}

				if ( null != indexToSelect ) {
					Utils.selectRow(tablePayrollCheckEntries, indexToSelect);
				} else {
					// Selecting the first entry brings the entry-table branch below into play,
					// which loads that entry's hours.
					Utils.selectFirstRow(tablePayrollCheckEntries);
				}
			}
		} else if ( table.getMetaDataIndex() == PayrollCheckEntry.MDI_BASIC ) {
			// A cleared selection in the entry table empties the hours table rather than leaving
			// the previous entry's shifts visible.
			if (selectedObject != null) {
				PayrollCheckEntry pce = (PayrollCheckEntry) selectedObject;
				loadEmployeeHours(pce);
			} else {
				clearCheckEntryShifts();
			}
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
