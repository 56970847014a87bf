/*
 * Payroll menu whose buttons each open a separate payroll dialog for the current user: payroll
 * runs, logged hours, payroll period records, salary weeks and settings. The constructor always
 * builds the layout. Only with a non-null user does it set the title and check that the
 * weeks-per-period setting exists. When that setting is missing, the user is warned and asked for
 * a number; a value entered is stored and PayrollModule.resetPayrollWeeks is called.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogPayrollAllFunctions extends SMoKEDialogWithEscape{
	private static final long serialVersionUID = -5043562585273050568L;
	

	
	private HBButton btnViewHours = new HBButton("View Logged Employee Hours");
	private HBButton btnViewPayrollPeriods = new HBButton("View Payroll Period Records");
	private HBButton btnAssignPayments = new HBButton("Do Payroll");
	private HBButton btnSetupPayroll = new HBButton("Settings");
	private HBButton btnClose = new HBButton("Close");
	
	/**
	 * The layout is built even for a null user; the title and settings prompt need a user and are
	 * skipped without one.
	 */
	public DialogPayrollAllFunctions(HBUser user){
		super(user);
		buildGUI();
		if(user != null){
			setupGUI();
		}
	}
	
	private void setupGUI(){
		setTitle(SMoKEMetaData.getSystemName() + " - Payroll");
		checkSettings();
	}
	
	private void buildGUI(){
		setBounds(100, 100, 845, 408);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		btnClose.setBounds(425, 301, 394, 54);
		contentPane.add(btnClose);
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));

		btnViewHours.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				viewHoursAndPayroll();
			}
		});
		btnViewHours.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewHours.setBounds(21, 86, 394, 54);
		
		contentPane.add(btnViewHours);
		
		btnAssignPayments.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				doPayroll();
			}
		});
		btnAssignPayments.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnAssignPayments.setBounds(21, 21, 798, 54);
		contentPane.add(btnAssignPayments);
		
		btnViewPayrollPeriods.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				viewPayrollPeriods();
			}
		});
		btnViewPayrollPeriods.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewPayrollPeriods.setBounds(425, 86, 394, 54);
		
		contentPane.add(btnViewPayrollPeriods);
		
		btnSetupPayroll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				settings();
			}
		});	
		btnSetupPayroll.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSetupPayroll.setBounds(21, 301, 394, 54);
		
		contentPane.add(btnSetupPayroll);
		
		

		// Kept as a local because nothing outside this method refers to it.
		HBButton btnViewSalaryWeeks = new HBButton("View Salary Weeks for Employee");
		btnViewSalaryWeeks.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSalaryWeeks();
			}
		});
		btnViewSalaryWeeks.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewSalaryWeeks.setBounds(21, 151, 394, 54);
		contentPane.add(btnViewSalaryWeeks);
		
		
		// The close button's listener is attached last and calls close() from the dialog base
		// class.
		btnClose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				close();
			}
		});
	}
	
	protected void viewSalaryWeeks() {
		DialogSalaryHours d = new DialogSalaryHours(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewPayrollPeriods() {
		// The period viewer is opened with both extra arguments null.
		DialogPayrollViewer d = new DialogPayrollViewer(user, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Check if the settings are there for this module. 
	 */
	private void checkSettings(){
		// A missing property yields null, which is what triggers the prompt; a stored value of any
		// number skips it.
		Integer weeksInPayrollPeriod = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_PAYROLL_WEEKS_IN_PERIOD");
		if(null == weeksInPayrollPeriod){
			Utils.showMessageWarning(this, "How many weeks are in your payroll period?<br><br>Typically 1 or 2.<br><br>This can be adjusted later in settings.");
			
			DialogIntegerInput d = new DialogIntegerInput(user, "Weeks in Payroll Period?", 1, null, 1);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Null when the input dialog is closed without a number.
			Integer i = d.getInputtedInteger();
			if(null != i){
				// The value is saved before resetPayrollWeeks is called, and that order is kept.
				SMoKEProperties.setValue("PROPERTY_PAYROLL_WEEKS_IN_PERIOD", i);
				PayrollModule.resetPayrollWeeks();
			}else{
				// Nothing is saved on this path, so the same warning and prompt come back the next
				// time this dialog opens with a user.
				Utils.showMessageWarning(this, "YOU DID NOT SET THIS VALUE. IT WILL DEFAULT TO 2 WEEKS."
						+ "<br><br>GO INTO SETTINGS AND SET THIS IMMEDIATELY.");
			}
		}
	}
	
	protected void settings() {
		DialogSetupPayroll d = new DialogSetupPayroll(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	public void doPayroll() {
		DialogPayrollAssignPayrollType payroll = new DialogPayrollAssignPayrollType(user);
		payroll.setLocationRelativeTo(this);
		payroll.setVisible(true);
	}
	
	
	/**
	 * Opens the hours dialog filtered to the logged-in user with its default range, 1 January of
	 * the current year to now. A null user opens nothing.
	 */
	public void viewHoursAndPayroll(){	
		if(user != null){
			DialogEmployeeHours deh = new DialogEmployeeHours(user, user);
			deh.setLocationRelativeTo(this);
			deh.setVisible(true);		
		}
	}
}
