/*
 * Changes the tip on an existing credit card payment and records which employee the tip is
 * assigned to. The employee starts as whoever entered the tip on the transaction, or the current
 * user when none is recorded, and can be replaced through an employee picker. Saving sends the tip
 * to Processor.applyTip. Only an approved result is written to the database and applied to the
 * transaction object held here. The approval or decline is reported in a message, and the held
 * transaction is returned by getCreditCardTransaction.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.transaction.CreditCardTransaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeSingle;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogSetNewTipAmount extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 7305631822807733094L;
	/**
	 * Dereferenced in the constructor, so it must be non-null; updated in place when a tip is
	 * approved, and callers read it back through getCreditCardTransaction.
	 */
	private CreditCardTransaction cct = null;
	private HBUser userForTip = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private HBTextField txtUser;
	private HBTextField txtTipAmount;

	
	/**
	 * Create the dialog.
	 */
	public DialogSetNewTipAmount(HBUser user,CreditCardTransaction cct) {
		super(user);
		this.cct = cct;
		// A recorded tip-entry user id is resolved through SMoKEMetaData; otherwise the logged-in
		// user is assigned by default.
		Integer tipInputtedByUserId = cct.getTipInputtedByUserId();
		if(null != tipInputtedByUserId){
			userForTip = SMoKEMetaData.getUserById(tipInputtedByUserId);
		}else{
			userForTip = user;
		}
		initGUI();
	}


	private void initGUI() {
		setTitle("Set Tip Amount");
		setBounds(100, 100, 914, 330);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		btnSave = new HBButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(true);
			}
		});

		HBButton btnClose = new HBButton("Cancel");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(521, 204, 177, 75);
		contentPanel.add(btnClose);
		btnSave.setBounds(708, 204, 177, 75);
		contentPanel.add(btnSave);
		

		txtUser = new HBTextField("Payroll Contact name",  1, true);
		// Read-only; its text is set only by setUserForTip from the chosen employee.
		txtUser.setEditable(false);
		txtUser.setBounds(97, 23, 601, 51);
		contentPanel.add(txtUser);
		txtUser.setMin(null);
		txtUser.setMax(44);
		txtUser.setRequireValue(false);
		txtUser.setFont(new Font("Consolas", Font.PLAIN, 27));
		txtUser.setColumns(10);
		
		txtTipAmount = new HBTextField("Tip Amount",  3, true);
		txtTipAmount.setHorizontalAlignment(SwingConstants.CENTER);
		txtTipAmount.setBounds(97, 85, 412, 108);
		contentPanel.add(txtTipAmount);
		txtTipAmount.setMin(null);
		txtTipAmount.setMax(44);
		txtTipAmount.setRequireValue(false);
		txtTipAmount.setFont(new Font("Consolas", Font.PLAIN, 99));
		txtTipAmount.setColumns(10);
		
		HBLabel lblTipAmount = new HBLabel(true,true,"Tip<br>Amount");
		lblTipAmount.setVerticalAlignment(SwingConstants.TOP);
		lblTipAmount.setBounds(21, 85, 66, 51);
		contentPanel.add(lblTipAmount);
		lblTipAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblAssignedTo = new HBLabel(true,true,"Assigned<br>To");
		lblAssignedTo.setVerticalAlignment(SwingConstants.TOP);
		lblAssignedTo.setBounds(21, 23, 66, 51);
		contentPanel.add(lblAssignedTo);
		lblAssignedTo.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBButton btnAdjustEmployee = new HBButton("Adjust<br>Employee");
		btnAdjustEmployee.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnAdjustEmployee.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustUser();
			}
		});
		btnAdjustEmployee.setBounds(708, 23, 177, 51);
		contentPanel.add(btnAdjustEmployee);
		
		setupGUI();

	}


	/**
	 * The picker's result replaces the current assignment as returned, so a null result clears it,
	 * the field shows "SELECT AN EMPLOYEE" and save is blocked.
	 */
	protected void adjustUser() {
		DialogSelectEmployeeSingle d = new DialogSelectEmployeeSingle(user, "Who should be assigned to this tip?",
				SMoKEMetaData.getUsers());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		setUserForTip(d.getUserForDialog());
	}


	private void setUserForTip(HBUser userForTip){
		this.userForTip = userForTip;
		if(userForTip != null){
			txtUser.setText(this.userForTip.toString());
		}else{
			txtUser.setText("SELECT AN EMPLOYEE");
		}
	}


	private void setupGUI() {
		setUserForTip(userForTip);
	}

	/**
	 * Validates both fields and requires an employee; any ExceptionSaveProblem, including the
	 * missing-employee one, shows its message and leaves the dialog open.
	 */
	protected void save(boolean closeWindow) {
		try {
			txtUser.validateField();
			Double tip = txtTipAmount.validateDouble();
			if (userForTip == null) {
				throw new ExceptionSaveProblem("Must select an employee.");
			}
			// When validateDouble yields null, no processor call is made and the dialog still
			// closes if closeWindow is set.
			if(null != tip){
				String message = "";
				// The wait cursor covers the blocking call to the processor and is restored before
				// the result message is shown.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ResultAndError result = Processor.applyTip(
						cct.getCreditCardAccountId(), cct.getCreditCardLastFour(), cct.getTranKey(), 
						cct.getRefNumAsString(), cct.getTotal(), tip);
				
				// The database is updated first, then the in-memory transaction. The message adds
				// the tip to cct.getTotal(), so a total of 20.0 and a tip of 3.0 show a new total
				// of 23.0 in Constants.CURRENCY format.
				if(result.isApproved()){
					SmokeUtils.getDB().updateTip(cct.getPaymentCreditCardId(),tip,userForTip.getId());
					cct.setTip(tip, userForTip.getId());
					message = "<html>"+
							Constants.CURRENCY.format(tip)  + " tip approved!<br><br>" +
							"New total is "+  Constants.CURRENCY.format(cct.getTotal() + tip) + "</html>" ;
				}else{
					// On a decline nothing is saved; the processor's result and error text are
					// shown together.
					message = "<html>Tip not applied!<br><br>"  + 
							result.getResult() + "<br>" + 
							"Reason: " + result.getError() + "</html>";
				}
				setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(this, message);
			}
			
			// The Save button always passes true, so the dialog hides after a processed tip,
			// approved or not, and after a null tip.
			if (closeWindow) {
				setVisible(false);
			}
		} catch (ExceptionSaveProblem e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage());
		}
	}

	public CreditCardTransaction getCreditCardTransaction(){
		return cct;
	}
	
}
