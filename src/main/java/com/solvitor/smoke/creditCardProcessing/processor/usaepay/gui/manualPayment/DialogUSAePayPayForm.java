/*
 * Records a card payment that was keyed on the processor's web console and ties it back to a
 * pending CCPInput. The user opens the console, pastes the transaction key, and locates it. The
 * located charge must match the expected amount; it then fills the reference number, authorization
 * code and last four digits. Complete checks the fields, builds manual card details and writes
 * them into the same CCPInput before closing. Cancel clears that input, so after the dialog closes
 * getCreditCardInformation returns it only when Complete got through.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.manualPayment;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogUSAePayPayForm extends SMoKEDialogWithEscape implements CallbackHBTextField {	
	/**
	 * Standalone launcher: builds an input for the card-present account with its other fields left
	 * null and opens the dialog for a user taken from SystemAccess with an expected amount of 1.
	 */
	public static void main(String[] args) {
		CreditCardAccount cca = Processor.getCardPresentAccount();
		CCPInput cci = new CCPInput(cca.getId(), null, null, null, null, null, false);
		DialogUSAePayPayForm d = new DialogUSAePayPayForm(SystemAccess.getKosta(), cci, 1D);
		d.setVisible(true);
	}
	private static final long serialVersionUID = 5770578653770501885L;
	
	/**
	 * Taken from the input at construction; used both to look up the transaction and to load the
	 * account for the settings dialog.
	 */
	private Integer creditCardAccountId = null;
	/**
	 * Expected charge total; a located transaction must equal it once both are formatted as
	 * currency.
	 */
	private double amount = 0D;
	/**
	 * The caller's own input object, updated in place by complete() and set to null by close();
	 * its state when the dialog closes is the dialog's result.
	 */
	private CCPInput creditCardInput = null;
	private HBTextField txtRefNum = new HBTextField(null, "Ref Num", 1, true, false, false);
	private HBTextField txtAuthCode = new HBTextField(null, "Auth Code", 1, true, false, true);
	private HBTextField txtTranKey = new HBTextField(null, "Tran Key", 1, true, false, true);
	private HBTextField txtBatchKey = new HBTextField(null, "Batch Key", 1, true, false, false);
	private HBTextField txtLastFour = new HBTextField(null, "Last Four of Credit Card", 2, true, false, true);
	private HBButton btnSearchByTranKey = new HBButton("Locate");
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Starts disabled in setupGUI and is switched on only through valueUpdated, after the tran key
	 * field reports an edit.
	 */
	private HBButton btnComplete = new HBButton("Complete");
	
	/**
	 * cci must not be null, because its account id is read at once. The GUI is laid out before
	 * setupGUI changes enablement and editability on the same components. The closing message box
	 * is modal, so it blocks inside the constructor before the caller can show the dialog.
	 */
	public DialogUSAePayPayForm(HBUser user, CCPInput cci, double amount) {
		super(user);
		
		this.creditCardAccountId = cci.getCreditCardAccountId();
		this.creditCardInput = cci;
		this.amount = amount;
		
		buildGUI();
		setupGUI();
		
		JOptionPane.showMessageDialog(this, "<html>Sorry, this is a tedius process.<br><br>To simplify the process, do another test transaction<br>and come to this window and click the gear icon in<br>the top right corner. Once you setup those steps,<br>manual cards will be much more simpler.");
	}

	private void setupGUI() {
		btnComplete.setEnabled(false);
		this.btnSearchByTranKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchByTranKey();
			}
		});
		this.btnSearchByTranKey.setEnabled(true);
		
		// Any ExceptionSaveProblem from this early check is dropped, so an empty last-four field
		// never stops the dialog from opening.
		try {
			txtLastFour.validateField();
		} catch (ExceptionSaveProblem problem){
			
		}
		
		// The result fields are read-only; in this class only searchByTranKey writes the reference
		// number, authorization code and last four.
		txtBatchKey.setEditable(false);
		txtRefNum.setEditable(false);
		txtLastFour.setEditable(false);
		txtAuthCode.setEditable(false);
		// Registers this dialog as the field's callback, keyed by the field's hash code;
		// valueUpdated ignores that id.
		txtTranKey.setCallback(txtTranKey.hashCode(), this);
	}
	
	/**
	 * Checks the connection first, then validates the typed key and asks Processor for the
	 * transaction under this dialog's account. A null result only shows a message. A validation
	 * failure or an amount mismatch both end in the catch, which shows the message and leaves the
	 * key editable.
	 */
	protected void searchByTranKey() {
		if (SmokeUtils.isConnectedToInternet()){
			try {
				String tranKey = txtTranKey.validateString();
				
				CCPCreditCardTransactionObject ccto = Processor.getTransaction(creditCardAccountId, tranKey);
				if (ccto != null) {
					// The match compares both amounts as formatted currency, so the located charge
					// must carry the amount this dialog was opened with, to the cent. A one-cent
					// difference is refused, and the tran key stays editable so another key can be
					// tried.
					if (!Constants.CURRENCY.format(ccto.getAmount()).equals(Constants.CURRENCY.format(this.amount))){
						// The message shows both formatted amounts, so the user can tell a key for
						// the wrong charge from a wrong expected amount.
						throw new ExceptionSaveProblem("The transaction located was for " + Constants.CURRENCY.format(ccto.getAmount()) + ", and the expected amount was " + Constants.CURRENCY.format(this.amount));
					} else {
						txtRefNum.setText(ccto.getRefNum());
						txtAuthCode.setText(ccto.getAuthCode());
						txtLastFour.setText(ccto.getLastFour());
						// Locking the key after a match keeps the filled fields tied to the key
						// that complete() will read.
						txtTranKey.setEditable(false);
					}
				} else {
					JOptionPane.showMessageDialog(this, "Unable to find transaction with this key.");
				}
			} catch (ExceptionSaveProblem e1) {
				JOptionPane.showMessageDialog(this, e1.getMessage());
				txtTranKey.setEditable(true);
			}
		} else {
			JOptionPane.showMessageDialog(this, "No connection to internet!");
		}
	}

	/**
	 * Uses absolute positioning on a fixed 1119 by 909 window. Each component is placed by its own
	 * pixel bounds, so moving one means editing its bounds and its neighbours' by hand.
	 */
	private void buildGUI() {
		this.setTitle("USAePay - Manual Payment");
		setBounds(1, 1, 1119, 909);

		// With a null layout, Swing sizes and places nothing, so every component added below needs
		// its own setBounds or it stays invisible.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(256, 756, 295, 99);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		
		// The same system name is inserted in two places in this instruction text; the numbered
		// steps end by telling the user to paste the key and press Complete.
		HBLabel label_1 = new HBLabel(true, "Due to changes in PCI Compliance, we can no longer process manual payments via " + SMoKEMetaData.getSystemName() + ".<br><br>You can still do this on USAePay's website, and we will help you link it back into " + SMoKEMetaData.getSystemName() + ".<br><br>Follow these steps:<br>1) Click the 'Launch' button below and log in.<br>2) If it doesn't take you to the 'Simple Charge' screen, then you can do one of the following:<br>&nbsp;&nbsp;&nbsp;&nbsp;a) Click 'Transactions' and then 'Simple Charge' on the left hand side.<br>&nbsp;&nbsp;&nbsp;&nbsp;b) Come back to this window after logging in, and click the 'Launch' button again.<br>3) At the top there is a drop down box. Make sure that 'Manual' is selected and now your EMV Terminal.<br>4) Input your transaction details. It is highly recommended to provide 'AVS' and 'CVV' information.<br>&nbsp;&nbsp;&nbsp;&nbsp;Failing to do so will impact your rates and also the reliability of the transaction.<br>5) Upon completion, you will see 'Transaction Approved'. Click the 'More transaction details >' link on the right.<br>6) This will take you into the transaction. Located the 'Trans Key' (see image below) and click the 'copy' icon.<br>7) Come back to this window and paste (CTRL+V) the 'Trans Key' into this window and click 'Complete'.");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.WHITE);
		label_1.setFontSize(18);
		label_1.setBounds(10, 23, 992, 337);
		contentPanel.add(label_1);
		
		HBButton btnLaunch = new HBButton("Launch");
		btnLaunch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				launch();
			}
		});
		btnLaunch.setBounds(256, 371, 600, 75);
		contentPanel.add(btnLaunch);
		
		// Complete is wired here but starts disabled; setupGUI runs after this method and turns it
		// off.
		btnComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				complete();
			}
		});
		btnComplete.setBounds(561, 756, 295, 99);
		contentPanel.add(btnComplete);
		
		HBLabel label = new HBLabel(true, true, "Tran<br>Key");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(543, 496, 83, 39);
		contentPanel.add(label);
		
		txtTranKey.setHorizontalAlignment(SwingConstants.CENTER);
		txtTranKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtTranKey.setColumns(10);
		txtTranKey.setBounds(636, 496, 266, 42);
		contentPanel.add(txtTranKey);
		
		this.btnSearchByTranKey.setEnabled(true);
		this.btnSearchByTranKey.setBounds(912, 496, 179, 40);
		contentPanel.add(this.btnSearchByTranKey);
		
		txtLastFour.setRequiredLengthAsString(4);
		txtLastFour.setHorizontalAlignment(SwingConstants.CENTER);
		txtLastFour.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtLastFour.setEditable(false);
		txtLastFour.setColumns(10);
		txtLastFour.setBounds(636, 547, 266, 42);
		contentPanel.add(txtLastFour);
		
		HBLabel label_1_1 = new HBLabel(true, true, "Last Four<br>of CC");
		label_1_1.setVerticalAlignment(SwingConstants.TOP);
		label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1.setBounds(543, 546, 83, 43);
		contentPanel.add(label_1_1);
		
		HBLabel lblReferencenumber = new HBLabel(true, true, "Reference<br>Number");
		lblReferencenumber.setVerticalAlignment(SwingConstants.TOP);
		lblReferencenumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReferencenumber.setBounds(543, 600, 83, 39);
		contentPanel.add(lblReferencenumber);
		
		txtRefNum.setHorizontalAlignment(SwingConstants.CENTER);
		txtRefNum.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtRefNum.setEditable(false);
		txtRefNum.setColumns(10);
		txtRefNum.setBounds(636, 600, 266, 39);
		contentPanel.add(txtRefNum);
		
		HBLabel lblAuthcode = new HBLabel(true, true, "Authorization<br>Code");
		lblAuthcode.setVerticalAlignment(SwingConstants.TOP);
		lblAuthcode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAuthcode.setBounds(543, 650, 83, 39);
		contentPanel.add(lblAuthcode);
		
		txtAuthCode.setHorizontalAlignment(SwingConstants.CENTER);
		txtAuthCode.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAuthCode.setEditable(false);
		txtAuthCode.setColumns(10);
		txtAuthCode.setBounds(636, 650, 266, 39);
		contentPanel.add(txtAuthCode);
		
		HBLabel lblBatchKey = new HBLabel(true, true, "Batch<br>Key");
		lblBatchKey.setVerticalAlignment(SwingConstants.TOP);
		lblBatchKey.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBatchKey.setBounds(543, 700, 83, 39);
		contentPanel.add(lblBatchKey);
		
		txtBatchKey.setHorizontalAlignment(SwingConstants.CENTER);
		txtBatchKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtBatchKey.setEditable(false);
		txtBatchKey.setColumns(10);
		txtBatchKey.setBounds(636, 700, 266, 39);
		contentPanel.add(txtBatchKey);
		
		// The path is relative, so it is resolved against the process working directory; if the
		// file is missing the label simply shows no image.
		ImageIcon image = new ImageIcon("./data/images/misc/usaepaytrankey.png");
		HBLabel labelImage = new HBLabel(image);
		labelImage.setBounds(41, 507, 475, 182);
		contentPanel.add(labelImage);
		
		HBLabel label_2 = new HBLabel(true, true, "Copy the Tran Key from USAePay site...");
		label_2.setFontSize(18);
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setBounds(41, 472, 475, 22);
		contentPanel.add(label_2);
		
		HBLabel label_23 = new HBLabel(true, true, "...then paste is below and click the 'Locate' button");
		label_23.setFontSize(18);
		label_23.setVerticalAlignment(SwingConstants.TOP);
		label_23.setHorizontalAlignment(SwingConstants.CENTER);
		label_23.setBounds(543, 472, 548, 22);
		contentPanel.add(label_23);
		
		// Small square button near the top right corner that opens the settings dialog; the
		// constructor's message points the user to it.
		HBButton btnLaunch_1 = new HBButton(0);
		btnLaunch_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				settings();
			}
		});
		btnLaunch_1.setBounds(1026, 21, 65, 65);
		contentPanel.add(btnLaunch_1);
	}
	
	/**
	 * Loads the account by this dialog's id, wraps it as a USAePay account and shows the settings
	 * dialog over this one. The follow-up message tells the user to reopen the manual flow for the
	 * new settings to take effect.
	 */
	protected void settings() {
		USAePayCreditCardAccount ucca = new USAePayCreditCardAccount(Processor.getCreditCardAccountById(creditCardAccountId));
		DialogUSAePayPayFormSettings d = new DialogUSAePayPayFormSettings(user, ucca);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		JOptionPane.showMessageDialog(this, "<html>If you successfully setup the Payment Form URL, then close this window and and click 'Manual' again.<br><br>This will activate the new functionality.");
	}

	protected void complete() {
		// The caller's input must already hold at least one digital signature; with none, nothing
		// is validated or saved.
		if (this.creditCardInput.getDigitalSignatures().size() == 0){
			JOptionPane.showMessageDialog(this, "Digital Signature was not completed.");
		} else {
			try {
				String tranKey = this.txtTranKey.validateString();
				// Parsing as an integer drops leading zeros, so the next line pads back to four
				// digits: "0042" becomes 42, then "42", then "0042".
				String lastFour = this.txtLastFour.validateInteger().toString();
				lastFour = Utils.padLeft(4, lastFour, "0");
				String refNumString = this.txtRefNum.getText().trim();
				Long refNum = null;
				// An empty reference number is stored as null. Text such as "12A" throws
				// NumberFormatException, which is caught below with its own message, while
				// "123456" becomes 123456L.
				if (refNumString != null && refNumString.length() > 0) {
					refNum = Long.parseLong(refNumString);
				}
				String authCode = this.txtAuthCode.validateString();
				String batchKey = this.txtBatchKey.validateString();
				
				CCPManualCreditCardDetails manualCreditCardDetails = new CCPManualCreditCardDetails(creditCardAccountId, lastFour, refNum, authCode, tranKey, batchKey);
				if (manualCreditCardDetails != null) {
					// This writes into the caller's own CCPInput, so the caller sees the details
					// through its own reference as well as through getCreditCardInformation.
					this.creditCardInput.update(manualCreditCardDetails);
				}

				// Bypass the overridden close() so the completed input is kept
				super.close();
			} catch (NumberFormatException ex){
				JOptionPane.showMessageDialog(this, "Reference Number must be a valid number.");
			} catch (ExceptionSaveProblem e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		this.btnComplete.setEnabled(true);
	}
	
	@Override
	protected void close() {
		this.creditCardInput = null;
		super.close();
	}
	
	/**
	 * Opens the processor's simple-charge console page in the user's browser, with this dialog as
	 * the parent window.
	 */
	protected void launch() {
		Utils.launchWebsite(this, "https://secure.usaepay.com/_console/simplepay");
	}

	/**
	 * While the dialog is open this returns the original input. After it closes, the result is
	 * null unless complete() finished, in which case it is the updated input.
	 */
	public CCPInput getCreditCardInformation() {
		return this.creditCardInput;
	}
}
