/*
 * Lists payroll periods between two dates chosen in date panels, and lets the user open or delete
 * the selected period. The constructor builds the table and buttons, then sets the initial dates
 * and hooks the panels to this dialog, then loads the periods. Any later date change reloads the
 * whole table through datesWereChanged. The View and Delete buttons start disabled and follow the
 * table selection, and a double-click opens the same period viewer as the View button.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.data.PayrollPeriod;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogPayrollViewer extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	private HBTable tableEntries;
	private HBButton btnViewPayroll = new HBButton("View<br>Payroll<br>Period");
	private HBButton btnDeletePayroll = new HBButton("Delete<br>Payroll<br>Period");
	/**
	 * Panel ids 1 and 2 are passed back to datesWereChanged, which reloads no matter which panel
	 * changed.
	 */
	private PanelDateComponent panelDateStart =
			new PanelDateComponent(1, (DateTime) null, true, true, false);
	private PanelDateComponent panelDateEnd =
			new PanelDateComponent(2, (DateTime) null, true, true, true);

	public DialogPayrollViewer(HBUser user, DateTime startDateFilter, DateTime endDateFilter) {
		super(user);
		// buildGUI must come first because refresh reads tableEntries, which buildGUI creates.
		buildGUI();
		setupGUI(startDateFilter, endDateFilter);
		refresh();
	}

	private void setupGUI(DateTime startDateFilter, DateTime endDateFilter) {
		// The end panel is allowed future dates, so the range can reach past today.
		panelDateEnd.setAllowFutureDateTimes();
		
		// A null start filter falls back to the first day of sales. A null end filter leaves the
		// end panel at the value it was constructed with.
		if (startDateFilter != null) {
			panelDateStart.setDate(startDateFilter);
		} else {
			panelDateStart.setDate(SmokeUtils.getFirstDayOfSales());
		}
		
		if (endDateFilter != null) {
			panelDateEnd.setDate(endDateFilter);
		}
		
		panelDateStart.setBounds(25, 23, 221, 55);
		contentPanel.add(panelDateStart);
		// Callbacks are attached after the initial dates are set, so those setDate calls run with
		// no callback to this dialog registered. The constructor's explicit refresh does the first
		// load.
		panelDateStart.setCallback(this);
		panelDateEnd.setBounds(256, 23, 221, 55);
		contentPanel.add(panelDateEnd);
		panelDateEnd.setCallback(this);
		
		btnDeletePayroll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				delete();
			}
		});
		btnDeletePayroll.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Stays disabled until a row is selected; doSomethingWhenTableIsSelected toggles it
		// together with View.
		btnDeletePayroll.setEnabled(false);
		btnDeletePayroll.setBounds(1176, 219, 195, 119);
		contentPanel.add(btnDeletePayroll);
	}
	
	protected void delete() {
    	// Get the payroll that is selected
    	HBObject hbo = tableEntries.getSelectedObject();
    	// Deleting without a selection only shows a message.
    	if ( hbo == null ) {
    		JOptionPane.showMessageDialog(this, "Must select a row.");
    	} else {
    		PayrollPeriod payrollPeriod = (PayrollPeriod) hbo;
    		
			// The prompt includes the period's check count. For example, a period with 4 checks
			// reads "It includes 4 checks."
			int fb = JOptionPane.showConfirmDialog(this,
					"<html>"
					+ "Are you sure you want to delete this payroll period?"
					+ "<br><br>It includes "+payrollPeriod.getChecks().size()+" checks.",
					"Delete?",
					JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				// Deletion uses a connection fetched from SmokeUtils.getDB at this point, not the
				// db field. On success, only the selected row is removed from the table, with no
				// reload from the database. Answering No or closing the prompt changes nothing.
				boolean success = payrollPeriod.delete(SmokeUtils.getDB());
				if (success) {
					tableEntries.removeSelectedRow();
					JOptionPane.showMessageDialog(this, "Payroll Period Deleted!");
				} else {
					JOptionPane.showMessageDialog(this, "Unable to delete Payroll Period. "
							+ "Contact " + SMoKEMetaData.getSystemName() + " Support!");
				}
			}
    	}
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {
		setTitle("Payroll Periods");
		setBounds(1, 1, 1403, 1000);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1176, 830, 195, 119);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 89, 1141, 860);
		contentPanel.add(scrollPane);
		
		// This dialog is the table's callback, so selection and double-click events reach the
		// handlers below.
		HBTableMetaData data = PayrollPeriod.getMetaData(user, this, PayrollPeriod.MDI_BASIC);
		tableEntries = new HBTable(data);
		scrollPane.setViewportView(tableEntries);
		btnViewPayroll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				view();
			}
		});
		btnViewPayroll.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewPayroll.setBounds(1176, 89, 195, 119);
		contentPanel.add(btnViewPayroll);
		btnViewPayroll.setEnabled(false);

	}
	
	protected void view() {
    	// Get the payroll that is selected
    	HBObject hbo = tableEntries.getSelectedObject();
    	// The selection is read again on each call, so view also serves double-clicks and shows a
    	// message when nothing is selected.
    	if ( hbo == null ) {
    		JOptionPane.showMessageDialog(this, "Must select a row.");
    	} else {
    		PayrollPeriod payrollPeriod = (PayrollPeriod) hbo;
    		DialogPayrollPeriodViewer d = new DialogPayrollPeriodViewer(user, payrollPeriod);
    		d.setLocationRelativeTo(this);
    		d.setVisible(true);
    	}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {
		// Both buttons are enabled exactly when a period is selected.
		btnViewPayroll.setEnabled(selectedObject != null ? true : false);
		btnDeletePayroll.setEnabled(selectedObject != null ? true : false);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
		view();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	
	private void refresh() {
		tableEntries.clear();
		
		// The query takes whatever DateTimes the two panels hold at this moment, and rows are
		// added in the order the list returns them.
		LinkedList<PayrollPeriod> periods = db.getPayrollPeriods(
				panelDateStart.getDateTime(), 
				panelDateEnd.getDateTime());
		
		for (PayrollPeriod period : periods) {
			tableEntries.addRow(period);
		}
		
		// Restores the dialog's default cursor once the rows are loaded.
		Utils.setDefaultCursor(this);
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		refresh();
	}
}
