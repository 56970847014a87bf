/*
 * Shows a dialog for a card payment taken on a hosted pay form in the browser, then copies the
 * processor's transaction details back into the caller's CCPInput. The constructor stores its
 * inputs, lays out the window, sets the starting field states and then opens the form URL. When
 * offline, it writes the URL to a text file and unlocks the fields for hand entry instead. Each
 * Locate button asks the Paya processor for the transaction, and validateCCTO checks the amount,
 * fills the fields and enables Complete. Complete writes the details into the input; Cancel clears
 * it, so getCreditCardInformation returns null.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorInterface;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogPayaFormHosted extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = -1529505405429922945L;

	/**
	 * Account used both to resolve the processor for lookups and to check the retail signature
	 * rule in complete().
	 */
	private Integer					creditCardAccountId						= null;
	/**
	 * Expected charge; a located transaction must match it exactly or validateCCTO rejects it.
	 */
	private double					amount									= 0.0;
	private String					payFormURL								= null;
	private String					transactionAPIID						= null;																																
	/**
	 * Filled in and returned by complete(), but set to null by close() so a cancelled dialog hands
	 * back no input.
	 */
	private CCPInput	creditCardInput = null;
	private HBPanel					contentPanel							= new HBPanel(new Object());
	/**
	 * Prefilled in setup() with the transaction API id, which is the key searchByTranIdHB looks
	 * up.
	 */
	private HBTextField				txtTranIdHB								= new HBTextField(null, SMoKEMetaData.getSystemName() + "Transaction Id",1,true,false,true);
	private HBTextField				txtAuthCode								= new HBTextField(null, "Auth Code",1,true,false,true);
	private HBTextField				txtTranId								= new HBTextField(null, "Tran Id",1,true,false,true);
	private HBTextField				txtBatchId								= new HBTextField(null, "Batch Id",1,true,false,false);
	private HBTextField				txtLastFour								= new HBTextField(null, "Last Four of Credit Card",2,true,false,true);
	private HBButton				btnComplete								= new HBButton("Complete");
	private HBButton				btnLocate								= new HBButton("Locate");

	public DialogPayaFormHosted(HBUser user, String payFormURL, String transactionAPIID, CCPInput cci, double amount ) {
		super(user);
		this.creditCardInput = cci;
		this.creditCardAccountId = cci.getCreditCardAccountId();
		this.amount = amount;
		this.payFormURL = payFormURL;
		this.transactionAPIID = transactionAPIID;
		// The order matters: setup() makes the detail fields read-only, and payForm() must run
		// after it so its offline branch can make them editable again.
		buildGUI();
		setup();
		payForm();
	}

	private void payForm() {
		if (SmokeUtils.isConnectedToInternet()) {
			Utils.launchWebsite(this,payFormURL);
		} else {
			JOptionPane.showMessageDialog(this, "<html>Internet is Unavailable." +
					"<br><br>Please process manually at" + 
					"<br>https://merchant-portal.example from another device." +
					"<br><br>"+
					"<br>Alternatively, you can process directly at your Secure Pay Form without logging in." +
					"<br> This will open after closing this window." +
					"<br><br>" +
					"Note: Due to lack of internet, you cannot use the 'Locate' function,"+
					"<br>so you will need to provide all of the information for the red boxes.");
			// The current time in the name gives each offline attempt its own file rather than
			// overwriting an earlier one.
			String fileName = "/paymentForm-" + System.currentTimeMillis() + ".txt";

			Utils.writeAndShowText(fileName, payFormURL);

			txtTranIdHB.			setEditable(true);
			txtTranId.				setEditable(true);
			txtAuthCode.			setEditable(true);
			txtBatchId.				setEditable(true);
			txtLastFour.			setEditable(true);
			// Both lookups refuse to run without a connection, so the API-id Locate button is
			// hidden and the user types every field instead.
			btnLocate.				setVisible(false);

		}

	}

	private void setup() {

		txtTranIdHB.			setObject(transactionAPIID);
		// Complete stays off until a lookup succeeds or the auth code is edited, as valueUpdated
		// then turns it on.
		btnComplete.			setEnabled(false);

		btnLocate.				addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchByTranIdHB();
			}
		});
		btnLocate.				setEnabled(true);

		// The last-four field is still empty here, so the validation failure is expected and
		// ignored to let setup continue.
		try {
			txtLastFour.	validateField();
		} catch (ExceptionSaveProblem e) {}

		txtBatchId.				setEditable(false);
		txtLastFour.			setEditable(false);
		txtAuthCode.			setEditable(false);

		// Registers this dialog so that any edit to the auth code, possible only in offline mode,
		// enables Complete.
		txtAuthCode.setCallback(txtAuthCode.hashCode(), this);

	}

	/**
	 * Run by the second Locate button and looks up the transaction by the processor's own tran id.
	 * It follows the same flow as searchByTranIdHB: a connection check, then a processor lookup,
	 * then validateCCTO. Any amount mismatch or field error comes back as an exception and is
	 * shown in a message box.
	 */
	protected void searchByTranId() {
		if (SmokeUtils.isConnectedToInternet()) {
			try {

				CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);

				// Only a Paya processor offers these lookups; any other processor for the account
				// gets a support error instead.
				if (ccpi instanceof CreditCardProcessorPaya) {
					CreditCardProcessorPaya paya = (CreditCardProcessorPaya)ccpi;
					CCPCreditCardTransactionObject ccto = paya.getTransaction(txtTranId.validateString());
					validateCCTO(ccto);
				} else {
					JOptionPane.showMessageDialog(this, "Unable to find processor account. Contact Support ERR-MAN-315");
				}

			} catch (ExceptionSaveProblem e) {
				JOptionPane.showMessageDialog(this, e.getMessage());

			} catch (ExceptionSmokeBasic e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		} else {
			JOptionPane.showMessageDialog(this, "No connection to internet!");
		}
	}

	/**
	 * Run by the first Locate button and looks up the transaction by the API id in txtTranIdHB,
	 * prefilled from the constructor. Its error handling matches searchByTranId.
	 */
	protected void searchByTranIdHB() {
		if (SmokeUtils.isConnectedToInternet()) {
			try {
				CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);

				if (ccpi instanceof CreditCardProcessorPaya) {
					CreditCardProcessorPaya paya = (CreditCardProcessorPaya)ccpi;
					CCPCreditCardTransactionObject ccto = paya.getTransactionByTransactionAPIId(txtTranIdHB.validateString());
					validateCCTO(ccto);
				} else {
					JOptionPane.showMessageDialog(this, "Unable to find processor account. Contact Support ERR-MAN-316");
				}

			} catch (ExceptionSaveProblem e) {
				JOptionPane.showMessageDialog(this, e.getMessage());

			} catch (ExceptionSmokeBasic e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			} 
		} else {
			JOptionPane.showMessageDialog(this, "No connection to internet!");
		}

	}

	/**
	 * Accepts a located transaction only if its amount equals the expected one. For example, a
	 * charge of 10.00 against an expected 12.50 throws, and the caller shows a message naming both
	 * formatted amounts. A null result shows an error without throwing, and the fields stay as
	 * they were.
	 */
	private void validateCCTO(CCPCreditCardTransactionObject ccto) throws ExceptionSaveProblem {
		if (ccto != null) {
			if (ccto.getAmount() != this.amount) {
				throw new ExceptionSaveProblem("The transaction located was for " + Constants.CURRENCY.format(ccto.getAmount())+ 
						", and the expected amount was " + Constants.CURRENCY.format(this.amount));
			}

			txtAuthCode.	setText(ccto.getAuthCode());
			txtLastFour.	setText(ccto.getLastFour());
			txtBatchId.		setText(ccto.getBatchKey());
			txtTranId.		setText(ccto.getTranKey());
			// The transaction's description is what goes back into the API-id field.
			txtTranIdHB.	setText(ccto.getDescription());
			// Both id fields are locked so the located values cannot be edited before Complete.
			txtTranId.		setEditable(false);
			txtTranIdHB.setEditable(false);
			btnComplete.	setEnabled(true);
		} else {
			Utils.showMessageError("Unable to find transaction with this ID.<br>Be sure you processed it on the page that popped up in your browser.");
		}
	}

	private void buildGUI () {
		setTitle("Paya - Manual Payment Form");
		setBounds(1, 1, 761, 482);
		// A null layout means each component is placed by the fixed pixel bounds below.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);


		btnComplete.			setBounds(383, 331, 349, 99);
		contentPanel.add(btnComplete);

		HBLabel lblTranId = new HBLabel(true,true,"Transaction<br>Id");
		lblTranId.setVerticalAlignment(SwingConstants.TOP);
		lblTranId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTranId.setBounds(24, 127, 83, 39);
		contentPanel.add(lblTranId);

		txtTranId.setHorizontalAlignment(SwingConstants.CENTER);
		txtTranId.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtTranId.setColumns(10);
		txtTranId.setBounds(117, 127, 455, 42);
		contentPanel.add(txtTranId);


		btnLocate.		setEnabled(true);
		btnLocate.				setBounds(582, 72, 150, 42);
		contentPanel.add(btnLocate);

		txtLastFour.setRequiredLengthAsString(4);
		txtLastFour.					setHorizontalAlignment(SwingConstants.CENTER);
		txtLastFour.					setFont(new Font("Consolas", Font.PLAIN, 30));
		txtLastFour.					setEditable(false);
		txtLastFour.					setColumns(10);
		txtLastFour.					setBounds(117, 178, 455, 42);
		contentPanel.add(txtLastFour);

		HBLabel lblLastFour = new HBLabel(true,true,"Last Four<br>of CC");
		lblLastFour.setVerticalAlignment(SwingConstants.TOP);
		lblLastFour.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastFour.setBounds(24, 177, 83, 43);
		contentPanel.add(lblLastFour);

		HBLabel lblAuthcode = new HBLabel(true,true,"Authorization<br>Code");
		lblAuthcode.setVerticalAlignment(SwingConstants.TOP);
		lblAuthcode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAuthcode.setBounds(24, 231, 83, 39);
		contentPanel.add(lblAuthcode);

		txtAuthCode.setHorizontalAlignment(SwingConstants.CENTER);
		txtAuthCode.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAuthCode.setEditable(false);
		txtAuthCode.setColumns(10);
		txtAuthCode.setBounds(117, 231, 455, 39);
		contentPanel.add(txtAuthCode);

		HBLabel lblBatchId = new HBLabel(true,true,"Batch<br>Id");
		lblBatchId.setVerticalAlignment(SwingConstants.TOP);
		lblBatchId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBatchId.setBounds(24, 281, 83, 39);
		contentPanel.add(lblBatchId);

		txtBatchId.setHorizontalAlignment(SwingConstants.CENTER);
		txtBatchId.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtBatchId.setEditable(false);
		txtBatchId.setColumns(10);
		txtBatchId.setBounds(117, 281, 455, 39);
		contentPanel.add(txtBatchId);

		HBLabel lblInstructions = new HBLabel(true,"Complete the transaction.<br>Once done, come back here and click 'Locate'.");
		lblInstructions.setVerticalAlignment(SwingConstants.TOP);
		lblInstructions.setHorizontalAlignment(SwingConstants.CENTER);
		lblInstructions.setFontSize(24);
		lblInstructions.setBounds(26, 11, 706, 62);
		contentPanel.add(lblInstructions);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(24, 331, 349, 99);
		contentPanel.add(btnCancel);

		txtTranIdHB.			setHorizontalAlignment(SwingConstants.CENTER);
		txtTranIdHB.			setFont(new Font("Consolas", Font.PLAIN, 30));
		txtTranIdHB.			setColumns(10);
		txtTranIdHB.			setBounds(117, 74, 455, 42);
		contentPanel.add(txtTranIdHB);

		HBLabel lblTranIdHB = new HBLabel(true, true, "Transaction<br>API Id");
		lblTranIdHB.setVerticalAlignment(SwingConstants.TOP);
		lblTranIdHB.			setHorizontalAlignment(SwingConstants.RIGHT);
		lblTranIdHB.			setBounds(24, 74, 83, 39);
		contentPanel.add(lblTranIdHB);

		HBButton btnLocateTranId = new HBButton("Locate");
		btnLocateTranId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				searchByTranId();
			}
		});
		btnLocateTranId.				setEnabled(true);
		btnLocateTranId.				setBounds(582, 127, 150, 42);
		contentPanel.add(btnLocateTranId);

		btnComplete.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent arg0) { complete();	} });
	}
	
	/**
	 * Writes the shown details into the CCPInput and closes, keeping the input for the caller. A
	 * retail account needs at least one digital signature first, otherwise only a message appears.
	 * The last four is read as an integer and padded back to four digits. For example, "0042"
	 * parses to 42 and is padded to "0042". Any field that fails validation shows its message and
	 * leaves the dialog open.
	 */
	private void complete() {
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
		if (cca.isRetailAccount() && creditCardInput.getDigitalSignatures().size() == 0) {
			JOptionPane.showMessageDialog(this, "Digital Signature was not completed.");
		} else {
			try {
				String tranKey = txtTranId.			validateString();
				String lastFour = txtLastFour.		validateInteger().toString();
				lastFour = Utils.padLeft(4, lastFour, "0");
				String authCode = txtAuthCode.		validateString();
				String batchKey = txtBatchId.		validateString();
	
				
				CCPManualCreditCardDetails manualCreditCardDetails = new CCPManualCreditCardDetails(creditCardAccountId, lastFour, null, 
						authCode, tranKey, batchKey);
	
				if (manualCreditCardDetails != null) {
					creditCardInput.update(manualCreditCardDetails);
				}	
				
				// Calls the parent close directly, skipping this class's close(), so
				// creditCardInput is not cleared.
				super.close();
			} catch (ExceptionSaveProblem e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * Returns the updated input after Complete, or null once close() has run.
	 */
	public CCPInput getCreditCardInformation() {
		return creditCardInput;
	}


	/**
	 * Registered only on the auth code field, and enables Complete whatever the id, value or
	 * validity.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		btnComplete.setEnabled(true);
	}
	

	@Override
	protected void close() {
		creditCardInput = null;
		super.close();
	}

}
