/*
 * Collects the result of a USAePay card payment that the cashier keys into a hosted payment form
 * outside the POS. The constructor opens the form for the expected amount in a browser; with no
 * internet it writes the form address to a text file and unlocks the fields for manual entry
 * instead. The user pastes the reference number or tran key, and Locate fetches the transaction
 * through Processor, checks that its amount matches to the cent and fills in the remaining fields.
 * Complete validates the fields, packs them into a CCPManualCreditCardDetails, updates the shared
 * CCPInput and closes, while Cancel clears that input so the caller can tell the two outcomes
 * apart. refNumToUse carries a located reference number from the search methods to complete().
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogWebBrowser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Implements CallbackHBTextField so that changes to the Tran Key and Ref Num fields are reported
 * to valueUpdated, which enables Complete.
 */
public class DialogUSAePayPayFormHostedRefNum extends SMoKEDialogWithEscape implements CallbackHBTextField {
	private static final long serialVersionUID = -1529505405429922945L;
	private Integer creditCardAccountId = null;
	/**
	 * Expected charge, passed in by the caller; every located transaction is checked against it in
	 * whole cents.
	 */
	private double amount = 0.0;
	private String url = null;
	/**
	 * Updated in place by complete() and set to null by close(), so after the dialog closes the
	 * caller reads either the completed input or null.
	 */
	private CCPInput creditCardInput = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtRefNum = new HBTextField(null, "Ref Num", 4, true, false, true);
	private HBTextField txtTranKey =  new HBTextField(null, "Tran Key", 1, true, false, true);
	private HBTextField txtAuthCode = new HBTextField(null, "Auth Code", 1, true, false, true);
	private HBTextField txtBatchKey = new HBTextField(null, "Batch Key", 1, false, false, false);
	private HBTextField txtLastFour = new HBTextField(null, "Last Four of Credit Card", 2, true, false, true);
	private HBButton btnComplete = new HBButton("Complete");
	private HBButton btnLocateByRefNum = new HBButton("Locate");
	private HBButton btnLocateByTranKey = new HBButton("Locate");
	
	/**
	 * Create the dialog.
	 */
	public DialogUSAePayPayFormHostedRefNum(HBUser user, CCPInput cci, double amount) {
		super(user);
		this.creditCardInput = cci;
		this.creditCardAccountId = cci.getCreditCardAccountId();
		this.amount = amount;
		
		// Empties the clipboard, so the only value the user can paste into Ref Num is one copied
		// after this dialog opens.
		Utils.putStringOnClipboard("");
		
		// buildGUI must come before setup, and setup before payForm: the offline branch of payForm
		// makes fields editable again that setup has just locked, and reversing the order would
		// lock them back.
		buildGUI();
		setup();
		
		/*
		 * get account
		 */
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
		USAePayCreditCardAccount ucca = new USAePayCreditCardAccount(cca);
		// Must be set before payForm runs, because payForm reads this.url rather than taking the
		// address as an argument.
		url = ucca.getPaymentFormURL();
		
		/*
		 * launch browser
		 */
		payForm(Double.toString(amount));
	}

	/**
	 * Launch the browser with the url and amount.
	 */
	private void payForm(String transactionAmount) {
		// Double.toString gives the amount in plain decimal form, e.g. 12.5 becomes "12.5" and 10
		// becomes "10.0".
		String urlForAmount = buildURLForAmount(this.url, transactionAmount);

		/* check if internet is connected */
		if (SmokeUtils.isConnectedToInternet() == false) {
			/* no internet: show the form url in a text file instead */
			JOptionPane.showMessageDialog(this,
											"<html>Internet is Unavailable.<br><br>Please process manually at<br>https://secure.usaepay.com from another device.<br><br><br>" +
											"Alternatively, you can process directly at your Secure Pay Form without logging in.<br>" + 
											" This will open after closing this window.<br><br>Note: Due to lack of internet, you cannot use the 'Locate' function," +
											"<br>so you will need to provide all of the information for the red boxes.");
			
			// The timestamp in the name gives each offline attempt its own file, so an earlier one
			// is not overwritten.
			String fileName = "/paymentForm-" + System.currentTimeMillis()+".txt";
			Utils.writeAndShowText(fileName, urlForAmount);
			
			/*
			 * allow them to enter details manually
			 */
			txtAuthCode.setEditable(true);
			// Offline, Locate cannot fill these fields, so the user has to type the auth code,
			// batch key and last four, and the Locate buttons are hidden.
			txtBatchKey.setEditable(true);
			txtLastFour.setEditable(true);

			btnLocateByRefNum.setVisible(false);
			btnLocateByTranKey.setVisible(false);
		}
		else {
			/* launch in browser */
			Utils.launchWebsite(this, urlForAmount);
		}
	}
	
	/**
	 * Open the url and amount in the internal browser.
	 */
	private void payFormInternalBrowser(String transactionAmount) {
		// Same flow as payForm, except that the form opens in the application's own
		// DialogWebBrowser rather than the system browser.
		String urlForAmount = buildURLForAmount(this.url, transactionAmount);

		/* check if internet is connected */
		if (SmokeUtils.isConnectedToInternet() == false) {
			/* no internet: show the form url in a text file instead */
			JOptionPane.showMessageDialog(this,
											"<html>Internet is Unavailable.<br><br>Please process manually at<br>https://secure.usaepay.com from another device.<br><br><br>" +
											"Alternatively, you can process directly at your Secure Pay Form without logging in.<br>" + 
											" This will open after closing this window.<br><br>Note: Due to lack of internet, you cannot use the 'Locate' function," +
											"<br>so you will need to provide all of the information for the red boxes.");
			
			String fileName = "/paymentForm-" + System.currentTimeMillis()+".txt";
			Utils.writeAndShowText(fileName, urlForAmount);
			
			/*
			 * allow them to enter details manually
			 */
			txtAuthCode.setEditable(true);
			txtBatchKey.setEditable(true);
			txtLastFour.setEditable(true);

			btnLocateByRefNum.setVisible(false);
			btnLocateByTranKey.setVisible(false);
		}
		else {
			/* launch in internal browser */
			try {
				// Any failure while creating the embedded browser is shown to the user as a
				// message and the dialog stays open.
				new DialogWebBrowser(this, true, user, getTitle(), urlForAmount, 340 + 36, 840);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}
	}
	
	/**
	 * Adds a trailing slash when the address lacks one, then appends the amount as the UMamount
	 * query parameter; for example "form" with "12.5" becomes "form/?UMamount=12.5", and "form/"
	 * gives the same result.
	 */
	private String buildURLForAmount(String url, String transactionAmount) {
		String urlForAmount = "UNKNOWN";
		if(url.endsWith("/") == false)
			url = url + "/";
		urlForAmount = url + "?UMamount=" + transactionAmount;
		return urlForAmount;
	}
	
	private void setup() {
		// Complete stays disabled until the Tran Key field reports a value through valueUpdated;
		// no shown code disables it again after that.
		btnComplete.setEnabled(false);
		btnLocateByRefNum.setEnabled(true);
		btnLocateByTranKey.setEnabled(true);
		
		txtBatchKey.setEditable(false);
		txtLastFour.setEditable(false);
		txtAuthCode.setEditable(false);
		
		// Each field is registered under its own hashCode as the callback id, so valueUpdated can
		// tell the fields apart; it reacts only to the Tran Key field.
		txtTranKey.setCallback(txtTranKey.hashCode(), this);
		txtRefNum.setCallback(txtRefNum.hashCode(), this);
	}
	

	/**
	 * Set only by validateCCTO after a successful locate and reset at the start of each search. If
	 * the user never locates, complete() reads the reference number from the Ref Num field.
	 */
	Long refNumToUse = null;
	/**
	 * Tran key of the last transaction accepted by validateCCTO, recorded next to refNumToUse.
	 */
	String tranKey = null;
	/**
	 * Looks up the transaction by the number in Ref Num. A missing transaction and a failed check
	 * both end in a message, and the dialog stays open for another try.
	 */
	protected void searchByRefNum() {
		CCPCreditCardTransactionObject ccto = null;
		// Cleared before any check, so a failed or abandoned search makes complete() fall back to
		// the typed Ref Num rather than an earlier located value.
		refNumToUse = null;
		
		// Locate asks the processor online, so without a connection the search stops here.
		if(SmokeUtils.isConnectedToInternet() == false) {
			 JOptionPane.showMessageDialog(this, "No connection to internet!");
			 return;
		}
		try {
			Long refNum = txtRefNum.validateLong();
			ccto = Processor.getTransaction(creditCardAccountId, refNum);
			if(ccto != null) {
				validateCCTO(ccto);
			} else {
				JOptionPane.showMessageDialog(this, "Unable to find transaction with this RefNum.");
			}
		} catch (ExceptionSaveProblem esp) {
			JOptionPane.showMessageDialog(this, esp.getMessage());
		}
	}	
	
	/**
	 * Accepts a located transaction only when its amount matches. For example, 19.999 rounds to
	 * 2000 cents and matches an expected 20.00, while 19.98 gives 1998 and is rejected. On a
	 * mismatch it throws before changing any field, so the fields and refNumToUse stay as they
	 * were.
	 */
	private void validateCCTO(CCPCreditCardTransactionObject ccto) throws ExceptionSaveProblem {
		// Amounts are compared in whole cents. A located transaction whose amount differs by a
		// cent or more is rejected.
		if(Math.round(ccto.getAmount() * 100) == Math.round(amount * 100)) {
			// Fills the tran key through setObject and validates it, which marks the Tran Key
			// field as filled for the Complete flow.
			txtTranKey.setObject(ccto.getTranKey());
			txtAuthCode.setText(ccto.getAuthCode());
			txtLastFour.setText(ccto.getLastFour());
			
			txtTranKey.validateField(true);

			// store the refNum
			txtRefNum.setText(ccto.getRefNum());
			txtRefNum.validateField();
			
			// Stored as a Long so that complete() can use it without parsing the Ref Num field
			// again.
			refNumToUse = Long.parseLong(ccto.getRefNum());
			tranKey = ccto.getTranKey();
		} else {
			throw new ExceptionSaveProblem("The transaction located was for " + Constants.CURRENCY.format(ccto.getAmount()) +
											", and the expected amount was " + Constants.CURRENCY.format(amount));
		}
	}

	/**
	 * Same as searchByRefNum, but looks the transaction up by the Tran Key field and checks the
	 * amount before validateCCTO checks it again.
	 */
	protected void searchByTranKey() {
		CCPCreditCardTransactionObject ccto = null;
		refNumToUse = null;
		
		if(SmokeUtils.isConnectedToInternet() == false) {
			 JOptionPane.showMessageDialog(this, "No connection to internet!");
			 return;
		}
		try {
			// This local variable hides the tranKey field; the field is set only inside
			// validateCCTO.
			String tranKey = txtTranKey.validateString();
			ccto = Processor.getTransaction(creditCardAccountId, tranKey);
			if(ccto != null) {
				if(Math.round(ccto.getAmount() * 100) == Math.round(amount * 100)) {
					validateCCTO(ccto);
				} else {
					throw new ExceptionSaveProblem("The transaction located was for " + Constants.CURRENCY.format(ccto.getAmount()) +
													", and the expected amount was " + Constants.CURRENCY.format(amount));
				}
			} else {
				JOptionPane.showMessageDialog(this, "Unable to find transaction with this RefNum.");
			}
		} catch (ExceptionSaveProblem esp) {
			JOptionPane.showMessageDialog(this, esp.getMessage());
		}
	}

	/**
	 * BUILD the GUI.
	 */
	private void buildGUI() {
		setTitle("USAePay - Manual Payment Form [VERSION: REF NUM]");
		setBounds(1, 1, 743, 538);
		
		// With a null layout every component is placed by the absolute setBounds values below, so
		// moving or resizing one means editing its coordinates by hand.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		btnComplete.setBounds(379, 386, 269, 99);
		contentPanel.add(btnComplete);
		
		HBLabel lblReferenceNumber = new HBLabel(true, true, "Reference<br>Number");
		lblReferenceNumber.setVerticalAlignment(SwingConstants.TOP);
		lblReferenceNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReferenceNumber.setBounds(100, 132, 83, 42);
		contentPanel.add(lblReferenceNumber);
		
		txtRefNum.setHorizontalAlignment(SwingConstants.CENTER);
		txtRefNum.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtRefNum.setColumns(10);
		txtRefNum.setBounds(193, 132, 266, 42);
		contentPanel.add(txtRefNum);

		btnLocateByRefNum.setBounds(469, 132, 179, 40);
		contentPanel.add(btnLocateByRefNum);
		
		
		/*
		 * Last Four of CC
		 */
		txtLastFour.setRequiredLengthAsString(4);
		txtLastFour.setHorizontalAlignment(SwingConstants.CENTER);
		txtLastFour.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtLastFour.setEditable(false);
		txtLastFour.setColumns(10);
		txtLastFour.setBounds(193, 235, 266, 42);
		contentPanel.add(txtLastFour);

		HBLabel lblLastFour = new HBLabel(true, true, "Last Four<br>of CC");
		lblLastFour.setVerticalAlignment(SwingConstants.TOP);
		lblLastFour.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastFour.setBounds(100, 235, 83, 42);
		contentPanel.add(lblLastFour);
		
		
		/*
		 * Tran Key
		 */
		HBLabel lblTranKey = new HBLabel(true, true, "Tran<br>Key");
		lblTranKey.setVerticalAlignment(SwingConstants.TOP);
		lblTranKey.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTranKey.setBounds(100, 185, 83, 39);
		contentPanel.add(lblTranKey);

		
		txtTranKey.setHorizontalAlignment(SwingConstants.CENTER);
		txtTranKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtTranKey.setColumns(10);
		txtTranKey.setBounds(193, 185, 266, 39);
		contentPanel.add(txtTranKey);
		
		
		/*
		 * Auth Code
		 */
		HBLabel lblAuthcode = new HBLabel(true, true, "Authorization<br>Code");
		lblAuthcode.setVerticalAlignment(SwingConstants.TOP);
		lblAuthcode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAuthcode.setBounds(100, 286, 83, 39);
		contentPanel.add(lblAuthcode);
		
		
		txtAuthCode.setHorizontalAlignment(SwingConstants.CENTER);
		txtAuthCode.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAuthCode.setEditable(false);
		txtAuthCode.setColumns(10);
		txtAuthCode.setBounds(193, 286, 266, 39);
		contentPanel.add(txtAuthCode);
		
		
		/*
		 * Batch Key
		 */
		HBLabel lblBatchKey = new HBLabel(true, true, "Batch<br>Key");
		lblBatchKey.setVerticalAlignment(SwingConstants.TOP);
		lblBatchKey.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBatchKey.setBounds(100, 336, 83, 39);
		contentPanel.add(lblBatchKey);
		
		txtBatchKey.setHorizontalAlignment(SwingConstants.CENTER);
		txtBatchKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtBatchKey.setEditable(false);
		txtBatchKey.setColumns(10);
		txtBatchKey.setBounds(193, 336, 266, 39);
		contentPanel.add(txtBatchKey);
		
		/*
		 * Instructions label
		 */
		HBLabel lblInstructions = new HBLabel(true, 
											  "1) Complete the transaction.<br>" + 
											  "2) When complete, copy (CTRL+C) the 'Reference Number' from the 'Approved' screen.<br>" + 
											  "3) Come back to " + SMoKEMetaData.getSystemName() + " and paste (CTRL+V) the value.<br>" +
											  "&nbsp;&nbsp;&nbsp;&nbsp;Note: As an alternative, you can locate via the 'Tran Key' as well..");
		
		lblInstructions.setVerticalAlignment(SwingConstants.TOP);
		lblInstructions.setHorizontalAlignment(SwingConstants.CENTER);
		lblInstructions.setFontSize(18);
		lblInstructions.setBounds(25, 22, 693, 99);
		contentPanel.add(lblInstructions);
		
		// Cancel calls the overridden close(), which clears creditCardInput, unlike Complete,
		// which calls super.close() and keeps it.
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/* close */
				close();
			}
		});
		btnCancel.setBounds(100, 386, 269, 99);
		contentPanel.add(btnCancel);
		
		btnLocateByTranKey.setEnabled(true);
		btnLocateByTranKey.setBounds(469, 184, 179, 40);
		contentPanel.add(btnLocateByTranKey);

		btnComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				/*
				 * verify all entries have been made.
				 * build ManualCreditCardDetails
				 * update CreditCardInput
				 * close form.
				 */
				complete();
				
			}
		});
		btnLocateByRefNum.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchByRefNum();
			}
		});
		btnLocateByTranKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				searchByTranKey();
			}
		});
	}

	/**
	 * COMPLETE
	 */
	private void complete() {
		/*
		 * get credit card account
		 * verify signature if Retail
		 * build manual credit card details
		 * update ccp input
		 * close form
		 */
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
		// A retail account cannot complete until at least one digital signature is on the input.
		// The message leaves the dialog open.
		if(cca.isRetailAccount() && creditCardInput.getDigitalSignatures().size() == 0)
			JOptionPane.showMessageDialog(this, "Digital Signature was not completed.");
		else {
			try {
				String tranKey = txtTranKey.validateString();
				
				// The last four digits pass through an integer and are padded back to four digits,
				// so "0123" becomes 123, then "123", then "0123".
				String lastFour = txtLastFour.validateInteger().toString();
				lastFour = Utils.padLeft(4, lastFour, "0");
				
				String authCode = txtAuthCode.validateString();
				String batchKey = txtBatchKey.validateString();
				
				// Prefers the reference number from a successful Locate; after a manual entry or a
				// failed search it is null and the typed Ref Num is validated instead.
				Long refNum = refNumToUse;
				if (refNum == null)
					refNum = txtRefNum.validateLong();
				
				// Built from the validated field values plus the account id, then passed to
				// CCPInput.update so the caller gets the completed details.
				CCPManualCreditCardDetails manualCreditCardDetails = new CCPManualCreditCardDetails(creditCardAccountId, lastFour, 
																									refNum, authCode, tranKey, batchKey);
	
				if (manualCreditCardDetails != null) {
					// update complete transaction.
					creditCardInput.update(manualCreditCardDetails);
				}
				
				// Calls the parent close directly to bypass this class's close(), which would set
				// creditCardInput to null and make the completed payment look cancelled.
				super.close();
			} catch (NumberFormatException nfe) {
				// A Ref Num that does not parse as a number ends here, and the dialog stays open
				// for correction.
				JOptionPane.showMessageDialog(this, "'Ref Num' must be a valid number.");
			} catch (ExceptionSaveProblem esp) {
				JOptionPane.showMessageDialog(this, esp.getMessage());
			}
		}
	}

	/**
	 * Read by the caller after the dialog closes: the updated input after Complete, or null after
	 * Cancel or any other path through close().
	 */
	public CCPInput getCreditCardInformation() {
		return creditCardInput;
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean valid) {
		// Only the Tran Key field's callback is handled; a non-null value enables Complete, while
		// Ref Num changes are ignored here.
		if (id == txtTranKey.getId()) {
			if(newValue != null)
				btnComplete.setEnabled(true);
		}
	}

	@Override
	protected void close() {
		// Setting the input to null is how a cancelled dialog is signalled to the caller of
		// getCreditCardInformation.
		if (creditCardInput != null) {
			creditCardInput = null;
		}

		super.close();
	}
}
