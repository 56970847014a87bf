/*
 * Shows one payroll period: its processed timestamp, start date and end date in three label rows,
 * a scrollable table with one row per check, and a button that resends the period to the payroll
 * representative. The constructor must call buildGUI before setupGUI, because setupGUI writes into
 * the labels and the table that buildGUI places and creates. Table events are routed back to this
 * dialog, but its handlers are empty, so selecting or clicking a check has no effect here.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.data.PayrollCheck;
import com.solvitor.modules.payrollModule.data.PayrollPeriod;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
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

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogPayrollPeriodViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	
	private static final long serialVersionUID = 348262304070114519L;
	/**
	 * Period whose dates and checks are displayed. setupGUI dereferences it and calls getMillis on
	 * each of its three dates, so it and all three dates must be non-null when the dialog is
	 * built.
	 */
	private PayrollPeriod payrollPeriod = null;
	
	private HBPanel contentPane;
	private HBLabel lblProcessedDateLabel = new HBLabel("Processed On:");
	/**
	 * Placeholder text, replaced by the formatted processed timestamp in setupGUI; the start and
	 * end value labels below are overwritten the same way.
	 */
	private HBLabel lblProcessedDate = new HBLabel("Processed On");
	private HBLabel lblPeriodStartLabel = new HBLabel("Period Start:");
	private HBLabel lblPayrollStart = new HBLabel("Payroll Start");
	private HBLabel lblPeriodEndLabel = new HBLabel("Period End:");
	private HBLabel lblPayrollEnd = new HBLabel("Payroll End");
	private HBButton btnResendPayroll = new HBButton("Resend<br>Payroll");
	private HBTable table;
	

	public DialogPayrollPeriodViewer(HBUser user, PayrollPeriod payrollPeriod) {
		super(user);
		this.payrollPeriod = payrollPeriod;
		
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		// The processed date is shown with date and time, while start and end use the date-only
		// dashed format; both formats receive epoch milliseconds taken from the Joda dates.
		lblProcessedDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(
				payrollPeriod.getProcessedDate().getMillis()));
		lblPayrollStart.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(
				payrollPeriod.getStartDate().getMillis()));
		lblPayrollEnd.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(
				payrollPeriod.getEndDate().getMillis()));
		
		// The table is emptied first, then gets one row per check in the order getChecks returns
		// them.
		table.clear();
		for ( PayrollCheck check : payrollPeriod.getChecks() ) {
			table.addRow(check);
		}
	}
	
	private void buildGUI() {
		setTitle("Payroll Period Viewer");
		setBounds(100, 100, 833, 867);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With no layout manager, every component is placed by its setBounds rectangle. Captions
		// sit right-aligned at x=21 with width 140, values start at x=171, and the three rows sit
		// at y=19, 55 and 91, which is 36 pixels apart.
		contentPane.setLayout(null);


		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(21, 743, 784, 73);
		contentPane.add(btnClose);
		lblPayrollStart.setFontSize(20);
		lblPayrollStart.setBounds(171, 55, 360, 25);
		contentPane.add(lblPayrollStart);
		lblPayrollEnd.setFontSize(20);
		lblPayrollEnd.setBounds(171, 91, 360, 25);
		contentPane.add(lblPayrollEnd);
		lblPeriodEndLabel.setFontSize(20);
		lblPeriodEndLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPeriodEndLabel.setBounds(21, 91, 140, 25);
		contentPane.add(lblPeriodEndLabel);
		lblPeriodStartLabel.setFontSize(20);
		lblPeriodStartLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPeriodStartLabel.setBounds(21, 55, 140, 25);
		contentPane.add(lblPeriodStartLabel);
		lblProcessedDateLabel.setFontSize(20);
		lblProcessedDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessedDateLabel.setBounds(21, 19, 140, 25);
		contentPane.add(lblProcessedDateLabel);
		lblProcessedDate.setFontSize(20);
		lblProcessedDate.setBounds(171, 19, 360, 25);
		contentPane.add(lblProcessedDate);
		
		JScrollPane scrollPane = new JScrollPane();
		// Only vertical scrolling is offered, inside the 784 by 610 area between the date rows and
		// the Close button.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(21, 122, 784, 610);
		contentPane.add(scrollPane);
		
		// Passing this dialog as the callback routes the table's selection, click and drag events
		// to the empty handlers below.
		table = new HBTable(PayrollCheck.getMetaData(user, this, PayrollCheck.MDI_BASIC_WITH_ID));
		scrollPane.setViewportView(table);
		
		btnResendPayroll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				resendPayroll();
			}
		});
		btnResendPayroll.setBounds(608, 19, 197, 92);
		contentPane.add(btnResendPayroll);
	}

	/**
	 * Shows whatever message sendEmailToPayrollRepresentative returns. A missing property is
	 * reported with its exception message instead, and any other exception is not caught here.
	 */
	protected void resendPayroll() {
		try {
			String result = payrollPeriod.sendEmailToPayrollRepresentative();
			JOptionPane.showMessageDialog(this, result);
		} catch (ExceptionPropertyMissing e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Selection, single and double clicks, and drag-and-drop on the check table trigger no action
	 * in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {
		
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
