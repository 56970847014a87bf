/*
 * Guides a manual card payment through the USAePay website and then records that payment against a
 * CCPInput. The constructor stores the account id, the input and the expected amount, builds the
 * fixed layout, sets the initial field states and shows a notice. The user opens the site, charges
 * the card there and pastes the transaction key back into this window. Locate fetches the
 * transaction through Processor, checks its amount and fills the read-only fields. Complete turns
 * those fields into CCPManualCreditCardDetails and updates the input. Cancel goes through close(),
 * which sets the input to null, so getCreditCardInformation tells callers whether a payment was
 * recorded.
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
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogUSAePayPayForm extends SMoKEDialogWithEscape implements CallbackHBTextField
{
	private static final long serialVersionUID = 5770578653770501885L;
	/**
	 * Taken from the CCPInput in the constructor and used for the transaction lookup, the settings
	 * dialog and the recorded details.
	 */
	private Integer creditCardAccountId = null;
	/**
	 * Expected charge total, which the located transaction must match in searchByTranKey.
	 */
	private double amount = 0.0;
	/**
	 * Receives the manual details on Complete; set to null by the overridden close(), which Cancel
	 * calls.
	 */
	private CCPInput creditCardInput = null;
	private HBTextField txtRefNum = new HBTextField(null, "Ref Num", 1, true, false, false);
	private HBTextField txtAuthCode = new HBTextField(null, "Auth Code", 1, true, false, true);
	private HBTextField txtTranKey = new HBTextField(null, "Tran Key", 1, true, false, true);
	private HBTextField txtBatchKey = new HBTextField(null, "Batch Key", 1, true, false, false);
	/**
	 * Filled from the located transaction; complete() parses it as an integer and pads it back to
	 * four digits.
	 */
	private HBTextField txtLastFour = new HBTextField(null, "Last Four of Credit Card", 2, true, false, true);
	private HBButton btnSearchByTranKey = new HBButton("Locate");
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Starts disabled in setupGUI and is enabled by valueUpdated once the transaction key field
	 * reports an edit.
	 */
	private HBButton btnComplete = new HBButton("Complete");
	
	/**
	 * cci must not be null, because its account id is read right away. buildGUI runs before
	 * setupGUI so that setupGUI can change the state of components that are already laid out. The
	 * closing message box blocks until the user dismisses it.
	 */
	public DialogUSAePayPayForm(HBUser user, CCPInput cci, double amount)
	{
		super(user);
		this.creditCardAccountId = cci.getCreditCardAccountId();
		this.creditCardInput = cci;
		this.amount = amount;
		buildGUI();
		setupGUI();
		JOptionPane.showMessageDialog(this,
				"<html>Sorry, this is a tedius process.<br><br>To simplify the process, do another test transaction<br>and come to this window and click the gear icon in<br>the top right corner. Once you setup those steps,<br>manual cards will be much more simpler.");
	}

	/**
	 * Sets the initial state: Complete is disabled, Locate is wired to the search, and the result
	 * fields are read-only so they can only be filled from a located transaction.
	 */
	private void setupGUI()
	{
		btnComplete.setEnabled(false);
		btnSearchByTranKey.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogUSAePayPayForm.this.searchByTranKey();
			}
		});
		btnSearchByTranKey.setEnabled(true);
		try
		{
			// Called on the still-empty field for its effect on the field; the thrown problem is
			// discarded so that setup continues.
			txtLastFour.validateField();
		}
		catch (ExceptionSaveProblem problem)
		{
			// we know this is going to have a problem
		}
		txtBatchKey.setEditable(false);
		txtRefNum.setEditable(false);
		txtLastFour.setEditable(false);
		txtAuthCode.setEditable(false);
		// Registers this dialog as the key field's callback, using the field's hashCode as the id;
		// valueUpdated ignores the id.
		txtTranKey.setCallback(txtTranKey.hashCode(), this);
	}

	/**
	 * Search USAePay site for the Transaction Key entered.
	 */
	protected void searchByTranKey()
	{
		// The connectivity check comes first; when it fails, the user only sees a message and no
		// lookup is made.
		if(SmokeUtils.isConnectedToInternet())
		{
			try
			{
				// An invalid key throws ExceptionSaveProblem into the catch below, which shows the
				// message and leaves the key editable.
				String tranKey = txtTranKey.validateString();
				// A null result means the key matched no transaction and leads to the "unable to
				// find" message.
				CCPCreditCardTransactionObject ccto = Processor.getTransaction(
						creditCardAccountId,
						tranKey);
				if(ccto != null)
				{
					// The amounts are compared in their currency-formatted form, so the located
					// transaction must match the expected amount as displayed; any difference is
					// reported through the same catch block that shows the message.
					if(!Constants.CURRENCY.format(ccto.getAmount()).equals(Constants.CURRENCY.format(amount)))
					{
						throw new ExceptionSaveProblem("The transaction located was for "
								+ Constants.CURRENCY.format(ccto.getAmount())
								+ ", and the expected amount was "
								+ Constants.CURRENCY.format(amount));
					}
					// Reference number, auth code and last four come straight from the located
					// transaction.
					txtRefNum.setText(ccto.getRefNum());
					txtAuthCode.setText(ccto.getAuthCode());
					txtLastFour.setText(ccto.getLastFour());
					// Locks the key so the filled values stay tied to the key that produced them.
					txtTranKey.setEditable(false);
				}
				else
				{
					JOptionPane.showMessageDialog(this, "Unable to find transaction with this key.");
				}
			}
			catch(ExceptionSaveProblem e)
			{
				JOptionPane.showMessageDialog(this, e.getMessage());
				// Makes the key editable again so a corrected key can be pasted and located.
				txtTranKey.setEditable(true);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "No connection to internet!");
		}
	}

	/**
	 * Uses a null layout, so every component is placed by absolute bounds inside the 1119 by 909
	 * window; moving one control means adjusting its coordinates by hand.
	 */
	private void buildGUI()
	{
		setTitle("USAePay - Manual Payment");
		setBounds(1, 1, 1119, 909);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		// Cancel calls the overridden close(), which discards creditCardInput so the caller sees
		// no payment.
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(256, 756, 295, 99);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogUSAePayPayForm.this.close();
			}
		});

		// Step-by-step instructions rendered as HTML, with the system name inserted in two places.
		HBLabel label_1 = new HBLabel(true,
				"Due to changes in PCI Compliance, we can no longer process manual payments via "
				+ SMoKEMetaData.getSystemName()
				+ ".<br><br>You can still do this on USAePay's website, and we will help you link it back into "
				+ SMoKEMetaData.getSystemName()
				+ ".<br><br>Follow these steps:<br>1) Click the 'Launch' button below and log in.<br>2) If it doesn't take you to the 'Simple Charge' screen, then you can do one of the following:<br>&nbsp;&nbsp;&nbsp;&nbsp;a) Click 'Transactions' and then 'Simple Charge' on the left hand side.<br>&nbsp;&nbsp;&nbsp;&nbsp;b) Come back to this window after logging in, and click the 'Launch' button again.<br>3) At the top there is a drop down box. Make sure that 'Manual' is selected and now your EMV Terminal.<br>4) Input your transaction details. It is highly recommended to provide 'AVS' and 'CVV' information.<br>&nbsp;&nbsp;&nbsp;&nbsp;Failing to do so will impact your rates and also the reliability of the transaction.<br>5) Upon completion, you will see 'Transaction Approved'. Click the 'More transaction details >' link on the right.<br>6) This will take you into the transaction. Located the 'Trans Key' (see image below) and click the 'copy' icon.<br>7) Come back to this window and paste (CTRL+V) the 'Trans Key' into this window and click 'Complete'.");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.WHITE);
		label_1.setFontSize(18);
		label_1.setBounds(10, 23, 992, 337);
		contentPanel.add(label_1);

		HBButton btnLaunch = new HBButton("Launch");
		btnLaunch.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				launch();
			}
		});
		btnLaunch.setBounds(256, 371, 600, 75);
		contentPanel.add(btnLaunch);

		// Complete is wired here but stays disabled until setupGUI and valueUpdated allow it.
		btnComplete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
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

		btnSearchByTranKey.setEnabled(true);
		btnSearchByTranKey.setBounds(912, 496, 179, 40);
		contentPanel.add(btnSearchByTranKey);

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

		// Example screenshot showing where the transaction key appears on the site, loaded from a
		// relative path.
		ImageIcon image = ShareDriveFactory.getImageIcon("./data/images/misc/usaepaytrankey.png");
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
		
		// Settings button in the top-right corner of the window, which the constructor's notice
		// refers to as the gear icon.
		HBButton btnSettings = new HBButton();
		btnSettings.setButtonTypeSettings();
		btnSettings.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				settings();
			}
		});
		btnSettings.setBounds(1026, 21, 65, 65);
		contentPanel.add(btnSettings);
	}

	/**
	 * Launch the Payment Form settings
	 */
	protected void settings()
	{
		// Looks up the account by the stored id and wraps it for the settings dialog. The message
		// follows setVisible(true) and tells the user to reopen the manual flow.
		USAePayCreditCardAccount ucca = new USAePayCreditCardAccount(Processor.getCreditCardAccountById(creditCardAccountId));
		DialogUSAePayPayFormSettings d = new DialogUSAePayPayFormSettings(user, ucca);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		JOptionPane.showMessageDialog(this,
				"<html>If you successfully setup the Payment Form URL, then close this window and and click 'Manual' again.<br><br>This will activate the new functionality.");
	}

	/**
	 * Create the manual credit card input
	 */
	protected void complete()
	{
		// At least one digital signature must already be on the input; otherwise the dialog stays
		// open with a message.
		if(creditCardInput.getDigitalSignatures().size() == 0)
		{
			JOptionPane.showMessageDialog(this, "Digital Signature was not completed.");
		}
		else
		{
			try
			{
				String tranKey = txtTranKey.validateString();
				// Parsing as an integer drops leading zeros, so padding restores them: for
				// example, "0042" parses to 42, becomes "42", and is padded back to "0042".
				String lastFour = txtLastFour.validateInteger().toString();
				lastFour = Utils.padLeft(4, lastFour, "0");
				// The reference number is optional. Empty text leaves refNum null, and non-numeric
				// text throws NumberFormatException, which is caught below.
				String refNumString = txtRefNum.getText().trim();
				Long refNum = null;
				if(refNumString != null && refNumString.length() > 0)
				{
					refNum = Long.parseLong(refNumString);
				}
				// Auth code and batch key must both pass validation; a failure shows the field's
				// message and keeps the dialog open.
				String authCode = txtAuthCode.validateString();
				String batchKey = txtBatchKey.validateString();
				CCPManualCreditCardDetails manualCreditCardDetails = new CCPManualCreditCardDetails(
						creditCardAccountId,
						lastFour,
						refNum,
						authCode,
						tranKey,
						batchKey);
				if(manualCreditCardDetails != null)
				{
					creditCardInput.update(manualCreditCardDetails);
				}
				// Calls super.close() rather than the override, so creditCardInput keeps the new
				// details for getCreditCardInformation.
				super.close();
			}
			catch(NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(this, "Reference Number must be a valid number.");
			}
			catch(ExceptionSaveProblem e)
			{
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * Any update from the key field enables Complete, whatever inputValid says; complete() repeats
	 * the validation itself.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid)
	{
		btnComplete.setEnabled(true);
	}

	/**
	 * Setting the input to null before closing tells the caller that no payment was recorded.
	 */
	@Override
	protected void close()
	{
		creditCardInput = null;
		super.close();
	}

	/**
	 * Opens the USAePay simple-pay console, where the user charges the card.
	 */
	protected void launch()
	{
		Utils.launchWebsite(this, "https://secure.usaepay.com/_console/simplepay");
	}

	/**
	 * Returns the updated input after a successful Complete, or null after Cancel or any other
	 * path through close().
	 */
	public CCPInput getCreditCardInformation()
	{
		return creditCardInput;
	}
}
