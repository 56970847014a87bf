/*
 * Shows a small menu dialog whose buttons each open a wholesale report (customer, sales or A/R) as
 * a new dialog. Each report is built with this dialog's user and placed relative to it, and a
 * Close button closes the menu.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogWholesaleReport_Main extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 3102517588622817197L;

	public DialogWholesaleReport_Main(HBUser user)
	{
		super(user);
		buildGUI();
		// Matches the report dialogs' pattern of doing user-dependent setup only when a user is
		// present.
		if (user != null)
		{
			setupGUI();
		}
	}
	private void setupGUI()
	{
		
	}
	private void buildGUI()
	{
		setTitle("Wholesale Module Reporting");
		setBounds(100, 100, 1154, 425);
		
		//Content Panel
		HBPanel contentPanel = new HBPanel(new Object());
		// Null layout, so each button is placed by absolute setBounds.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {close();} });
		btnClose.setBounds(820, 280, 288, 73);
		contentPanel.add(btnClose);
		
		HBButton btnReportCustomer = new HBButton("Customer<br>Report");
		btnReportCustomer.setBounds(30, 28, 288, 73);
		contentPanel.add(btnReportCustomer);
		
		HBButton btnReportSales = new HBButton("Sales<br>Report");
		btnReportSales.setBounds(30, 112, 288, 73);
		contentPanel.add(btnReportSales);
		
		HBButton btnReportAR = new HBButton("A/R<br>Report");
		btnReportAR.setBounds(30, 196, 288, 73);
		contentPanel.add(btnReportAR);
		// Each click builds a fresh report dialog rather than reusing an earlier one.
		btnReportCustomer.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {reportCustomers();} });
		btnReportAR.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {reportAR();} });
		btnReportSales.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {reportSales();} });

	}
	
	/**
	 * Passes on this dialog's user; the sales report builds its tables and loads accounts only
	 * when that user is non-null.
	 */
	protected void reportSales()
	{
		DialogWholesaleReportSales d = new DialogWholesaleReportSales(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	protected void reportAR()
	{
		DialogWholesaleReportAR d = new DialogWholesaleReportAR(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	protected void reportCustomers()
	{
		DialogWholesaleReportAccounts d = new DialogWholesaleReportAccounts(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

}
