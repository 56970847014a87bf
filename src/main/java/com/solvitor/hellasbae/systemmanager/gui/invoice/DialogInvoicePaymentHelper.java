/*
 * Builds a fixed-layout balance dialog, then, for a permitted user, reads the current store's
 * total and past due amounts and turns them into label texts, colors and visibility. The
 * constructor calls buildGUI first so that every component exists and is placed before setup
 * changes its text and look. A user who is neither admin nor flagged to send invoices makes the
 * constructor throw instead. The view button opens the invoices dialog and then reruns setup, so
 * setup must stay repeatable: it overwrites each text, color, visibility and font it sets.
 */
package com.solvitor.hellasbae.systemmanager.gui.invoice;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

/**
 * Shows the store's total and past due invoice balances and lets the user view or pay the invoices.
 */
public class DialogInvoicePaymentHelper extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -3899148543685737513L;
	
	private HBPanel contentPane = new HBPanel(new Object());
	private HBButton btnInvoicesView = new HBButton(true,"View Invoices");
	/**
	 * This placeholder text stays on screen when the constructor gets a null user, since setup is
	 * then never called.
	 */
	private HBLabel lblBalanceTotal = new HBLabel(true,"<center>Total Balance<br>Total Balance<br>Total Balance");
	private HBLabel lblTitle = new HBLabel();
	private HBLabel lblBalanceDue = new HBLabel(true,"<center>Past Due Balance<br>Past Due Balance<br>Past Due Balance");
	private HBButton btnInvoicesPay = new HBButton(true,"Pay Invoices");

	//------------------------------
	public DialogInvoicePaymentHelper(HBUser user) throws ExceptionSmokeBasic {
		super(user);
		
		buildGUI();
		
		// A null user skips the titles, the permission check and setup, leaving the dialog with
		// its built layout and placeholder texts.
		if (user != null) {
			this.setTitle(SMoKEMetaData.getSystemName() + " Balance");
			
			//Set the Launcher text
			lblTitle.setText(true, "<center>" + SMoKEMetaData.getSystemName() + "<br>Balance");
			btnInvoicesPay.setText("<center>Pay<br>" + SMoKEMetaData.getSystemName() + "<br>Invoices", true);
			btnInvoicesView.setText("<center>View<br>" + SMoKEMetaData.getSystemName() + "<br>Invoices", true);
			
			// Admin users pass here even without the send invoices flag; setup later hides the
			// total balance and the view button for them, while the pay button stays visible.
			if (user.isAdminUser() || user.sendHBInvoices()) {
				this.setup();
			} else {
				String error =  "This user is not allowed to view " + SMoKEMetaData.getSystemName() + " Invoices.<br><br>Only Admin Users and those with the the \'Send Invoices\' checkbox in their profile selected can Pay Invoices.";
				LOGGER.info(error);
				throw new ExceptionSmokeBasic(error);
			}
		}
	}

	//------------------------------
	private void setup() {
		Store store = SmokeUtils.getStore();
		double total = store.getTotalDue();
		double pastDue = store.getPastDue();

		LOGGER.info("TOTAL DUE -> " + total);
		LOGGER.info("BALANCE PAST DUE -> " + pastDue);
		
		// c collects the accent color for the view button. It starts green, becomes the store's
		// due color when money is owed, and becomes red when anything is past due. Red wins
		// because it is assigned last: total 120 with pastDue 40 gives red, while total -15 with
		// pastDue 0 stays green.
		Color c = Constants.GREEN;
		// A NaN total fails all three comparisons, so the label keeps whatever text and color it
		// already had.
		if (total < 0.0) {
			//This store has a credit!!
			lblBalanceTotal.setText(true, "<center>Account Credit<br>" + Constants.CURRENCY.format(total));
			lblBalanceTotal.setFontColorToGreen();
			
		} else if (total == 0.0){
			//This store has paid off their balance for this account.
			lblBalanceTotal.setText(true, "<center>Account Paid In Full<br>" + Constants.CURRENCY.format(total) + " Due");
			lblBalanceTotal.setFontColorToGreen();
			
		} else if (total > 0.0) {
			//This store still owes a balance.
			lblBalanceTotal.setText(true, "<center>Total Balance<br>" + Constants.CURRENCY.format(total) + "<br>" + store.getBalanceDueDate());
			c = store.getBalanceDueColor();
			lblBalanceTotal.setFontColor(c);
		}
		
		// Zero and negative past due amounts both count as nothing past due.
		if (pastDue <= 0.0) {
			//This store has not missed any monthly balances
			lblBalanceDue.setText(true, "<center>No Past Due Balance!<br>Thank you for being timely!");
			lblBalanceDue.setFontColorToGreen();
		} else {
			//This store has missed a previous month's balance
			lblBalanceDue.setText(true, "<center>Balance Past Due<br>" + Constants.CURRENCY.format(pastDue));
			lblBalanceDue.setFontColorToRed();
			c = Constants.RED;
		}
		
		btnInvoicesView.setBackground(c);
		lblTitle.setFontColor(c);
		
		//The title always uses the primary color, regardless of if past due or not
		lblTitle.setFontColorToSolvitorBAEPrimary();
		
		//Only have the Balance Totals visible for users with Invoice Rights
		lblBalanceTotal.setVisible(this.user.sendHBInvoices());
		btnInvoicesView.setVisible(this.user.sendHBInvoices());
		
		// These fonts replace the sizes set by setFontSize in buildGUI: 63 for the title and 25
		// for both balance labels.
		lblTitle.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont((float) 63.0));
		lblBalanceTotal.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont((float) 25.0));
		lblBalanceDue.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont((float) 25.0));
	}

	//------------------------------
	private void buildGUI() {
		// With the null layout every child needs explicit bounds. These coordinates fit inside the
		// 457 by 704 window: the two invoice buttons sit side by side at x 22 and 228, each 195
		// wide. Close spans 401 pixels from x 22 below them, ending at 423 to match the pay
		// button's right edge.
		this.setBounds(1, 1, 457, 704);
		this.setContentPane(this.contentPane);
		this.contentPane.setLayout(null);
		
		this.btnInvoicesPay.setBounds(228, 469, 195, 100);
		this.contentPane.add(this.btnInvoicesPay);
		
		this.btnInvoicesView.setBounds(22, 469, 195, 100);
		this.contentPane.add(this.btnInvoicesView);
		this.btnInvoicesView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewInvoices();
			}
		});
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		btnClose.setBounds(22, 580, 401, 60);
		this.contentPane.add(btnClose);
		
		this.lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblTitle.setFontSize(63);
		this.lblTitle.setBounds(10, 11, 429, 171);
		this.contentPane.add(this.lblTitle);
		
		this.lblBalanceTotal.setVerticalAlignment(SwingConstants.TOP);
		this.lblBalanceTotal.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblBalanceTotal.setFontSize(32);
		this.lblBalanceTotal.setBounds(10, 193, 429, 120);
		this.contentPane.add(this.lblBalanceTotal);
		
		this.lblBalanceDue.setVerticalAlignment(SwingConstants.TOP);
		this.lblBalanceDue.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblBalanceDue.setFontSize(32);
		this.lblBalanceDue.setBounds(10, 324, 429, 117);
		this.contentPane.add(this.lblBalanceDue);
		
		this.btnInvoicesPay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				payInvoices();
			}
		});
	}

	//------------------------------
	protected void payInvoices() {
		//Open the invoice payment portal
		Utils.launchWebsite(this,"https://www.payment-portal.example/pay");
	}

	//------------------------------
	protected void viewInvoices() {
		//Open up the Invoices dialog, blocking until it is closed
		DialogInvoicesAndSMSUsage dialog = new DialogInvoicesAndSMSUsage(this.user);
		
		//Set the location of the dialog to the middle of this Dialog so it is clear
		dialog.setLocationRelativeTo(this);
		// setup runs only once this call returns, reading the store again so that the labels show
		// any change made while the invoices dialog was open.
		dialog.setVisible(true);
		
		//Recalculate the Invoice Balances as they may have changed
		this.setup();
	}

}
