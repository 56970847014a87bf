/*
 * Records a credit card payment that was already completed outside the system by linking it to a
 * transaction on the card gateway. The user enters a tran key and clicks Locate. searchByTranKey
 * asks Processor for that transaction on the configured account and fills the read-only status,
 * batch key, reference number, auth code and last-four fields. OK is enabled only when the located
 * transaction is an approved sale. ok() validates those fields into a CCPManualCreditCardDetails
 * and closes the dialog, while Cancel or escape clears it, so the caller reads
 * getManualCreditCardDetails after the dialog is dismissed and gets null when nothing was linked.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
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
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *           this will assume that this transaction has already been done -
 *           collecting data to save to the SMoKE transaction - used manually
 *           (punching terminal or online only by running outside of SMoKE.)
 */
public class DialogAddPaymentManualCreditCard extends SMoKEDialogWithEscape implements CallbackHBTextField {

	private static final long serialVersionUID = -6661880717781484660L;

	/**
	 * Starts as the card-present account but is replaced by the constructor argument. It picks the
	 * gateway account used for the lookup and the title, and it is stored in the saved details.
	 */
	private int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;

	/**
	 * Result for the caller: null until ok() succeeds, and set back to null by close().
	 */
	private CCPManualCreditCardDetails manualCreditCardDetails = null;

	private HBPanel contentPanel = new HBPanel(new Object());

	private HBTextField txtRefNum = new HBTextField(null, "Ref Num", 1, true, false, false);
	private HBTextField txtStatus = new HBTextField("Status", false, null, null, false, true);

	private HBTextField txtAuthCode = new HBTextField(null, "Auth Code", 1, true, false, false);

	private HBTextField txtTranKey = new HBTextField(null, "Tran Key", 1, true, false, false);

	private HBTextField txtBatchKey = new HBTextField(null, "Batch Key", 1, true, false, false);

	private HBTextField txtLastFour = new HBTextField(null, "Last Four of Credit Card", 2, true, false, true);
	private HBButton btnSearchByTranKey = new HBButton("Locate");

	private HBLabel lblRequireFieldNotes = new HBLabel(true, "<center>Last Four of Credit Card is the only required field.");
	private HBLabel lblTitle = new HBLabel();

	private HBButton btnOK = new HBButton("OK");

	/**
	 * The layout is always built first, because setupGUI works on fields that buildGUI has already
	 * placed.
	 */
	public DialogAddPaymentManualCreditCard(HBUser user, int creditCardAccountId) {
		super(user);
		this.creditCardAccountId = creditCardAccountId;

		buildGUI();
		// Without a user only the layout is built, so the OK disabling, focus handling and title
		// in setupGUI are skipped.
		if (user != null) {
			setupGUI();
		}
	}

	private void setupGUI() {

		// OK stays disabled until Locate finds an approved sale.
		btnOK.setEnabled(false);
		btnSearchByTranKey.setEnabled(true);

		// run an initial validation of the empty last four field
		try {
			// Any ExceptionSaveProblem from this first check is ignored so that opening the dialog
			// reports no error.
			txtLastFour.validateField();
		}
		catch (ExceptionSaveProblem e) {
			// do nothing
		}

		// the located transaction fills these fields, so they are read only
		txtBatchKey.setEditable(false);
		txtRefNum.setEditable(false);
		txtLastFour.setEditable(false);
		txtAuthCode.setEditable(false);

		txtTranKey.setCallback(txtTranKey.hashCode(), this);

		// get focus set
		Utils.highlightContentsWhenGainingFocusListener(txtTranKey);

		// Puts the caret in the tran key field as soon as the window opens, since that is the only
		// field the user types into.
		Utils.setFocusForWindowOnOpen(this, txtTranKey);
		txtTranKey.requestFocus();

		lblTitle
				.setText(
						true,
						"THIS IS NOT PROCESSING A CREDIT CARD! Again, this is just for recording a transaction you already completed outside of "
								+ SMoKEMetaData.getSystemName()
								+ ". Input 'Tran Key' and click 'Locate'.");

		// The title needs an account to be found for creditCardAccountId so that its gateway name
		// can be shown.
		setTitle("Credit Card Payment Link Tool - Link " + SMoKEMetaData.getSystemName() + " to "
				+ Processor.getCreditCardAccountById(creditCardAccountId).getGatewayName());
	}

	private void buildGUI() {
		// Absolute positioning is used, so every setBounds below is in pixels inside this 744 by
		// 553 window.
		setBounds(100, 100, 744, 553);
		this.setContentPane(contentPanel);
		contentPanel.setLayout(null);

		txtRefNum.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtRefNum.setHorizontalAlignment(SwingConstants.CENTER);
		txtRefNum.setBounds(103, 261, 266, 39);
		contentPanel.add(txtRefNum);
		txtRefNum.setColumns(10);

		{
			btnOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			});
			btnOK.setBounds(545, 415, 156, 75);
			contentPanel.add(btnOK);
		}
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			btnCancel.setBounds(379, 415, 156, 75);
			contentPanel.add(btnCancel);
		}

		// The root pane can only be found here because contentPanel was made the content pane and
		// btnOK was added to it above. Enter then fires OK, but only while OK is enabled.
		JRootPane rootPane = SwingUtilities.getRootPane(btnOK);
		rootPane.setDefaultButton(btnOK);

		lblTitle.setFontSize(21);
		lblTitle.setFontColorToYellow();
		lblTitle.setBounds(21, 21, 680, 75);
		contentPanel.add(lblTitle);

		HBLabel lblReferencenumber = new HBLabel(true, true, "Reference<br>Number");
		lblReferencenumber.setVerticalAlignment(SwingConstants.TOP);
		lblReferencenumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReferencenumber.setBounds(10, 261, 83, 39);
		contentPanel.add(lblReferencenumber);

		txtAuthCode.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAuthCode.setHorizontalAlignment(SwingConstants.CENTER);
		txtAuthCode.setColumns(10);
		txtAuthCode.setBounds(103, 311, 266, 39);
		contentPanel.add(txtAuthCode);

		HBLabel lblAuthcode = new HBLabel(true, true, "Authorization<br>Code");
		lblAuthcode.setVerticalAlignment(SwingConstants.TOP);
		lblAuthcode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAuthcode.setBounds(10, 311, 83, 39);
		contentPanel.add(lblAuthcode);

		HBLabel lblTranKey = new HBLabel(true, true, "Tran<br>Key");
		lblTranKey.setVerticalAlignment(SwingConstants.TOP);
		lblTranKey.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTranKey.setBounds(10, 107, 83, 39);
		contentPanel.add(lblTranKey);

		txtLastFour.setFont(new Font("Consolas", Font.PLAIN, 30));
		// validateField, validateString and validateInteger on this field check against this
		// length, so the last four must be exactly four characters.
		txtLastFour.setRequiredLengthAsString(4);
		txtLastFour.setHorizontalAlignment(SwingConstants.CENTER);
		txtLastFour.setColumns(10);
		txtLastFour.setBounds(103, 208, 266, 42);
		contentPanel.add(txtLastFour);

		HBLabel lblLastFour = new HBLabel(true, true, "Last Four<br>of CC");
		lblLastFour.setVerticalAlignment(SwingConstants.TOP);
		lblLastFour.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastFour.setBounds(10, 207, 83, 43);
		contentPanel.add(lblLastFour);

		btnSearchByTranKey.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchByTranKey();
			}
		});
		btnSearchByTranKey.setBounds(545, 106, 156, 43);
		contentPanel.add(btnSearchByTranKey);
		lblRequireFieldNotes.setVerticalAlignment(SwingConstants.TOP);
		lblRequireFieldNotes.setHorizontalAlignment(SwingConstants.CENTER);
		lblRequireFieldNotes.setBounds(379, 208, 177, 42);
		lblRequireFieldNotes.setFontSize(16);
		lblRequireFieldNotes.setFontColorToRed();
		lblRequireFieldNotes.setVisible(false);

		contentPanel.add(lblRequireFieldNotes);

		txtTranKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtTranKey.setHorizontalAlignment(SwingConstants.CENTER);
		txtTranKey.setBounds(103, 107, 432, 42);
		contentPanel.add(txtTranKey);
		txtTranKey.setColumns(10);

		txtBatchKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtBatchKey.setHorizontalAlignment(SwingConstants.CENTER);
		txtBatchKey.setBounds(103, 361, 266, 39);
		contentPanel.add(txtBatchKey);
		txtBatchKey.setColumns(10);

		HBLabel lblBatchKey = new HBLabel(true, true, "Batch<br>Key");
		lblBatchKey.setVerticalAlignment(SwingConstants.TOP);
		lblBatchKey.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBatchKey.setBounds(10, 361, 83, 39);
		contentPanel.add(lblBatchKey);

		txtStatus.setEditable(false);
		txtStatus.setHorizontalAlignment(SwingConstants.CENTER);
		txtStatus.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtStatus.setColumns(10);
		txtStatus.setBounds(103, 158, 266, 39);
		contentPanel.add(txtStatus);

		HBLabel lblStatus = new HBLabel(true, true, "Status");
		lblStatus.setVerticalAlignment(SwingConstants.TOP);
		lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus.setBounds(10, 158, 83, 39);
		contentPanel.add(lblStatus);
	}

	protected void searchByTranKey() {
		// The lookup needs the gateway, so without an internet connection only a message is shown
		// and no field changes.
		if (SmokeUtils.isConnectedToInternet() == true) {
			try {
				// A tran key that fails validation throws ExceptionSaveProblem, and its message is
				// shown in the catch below.
				String tranKey = txtTranKey.validateString();
				CCPCreditCardTransactionObject ccto = Processor.getTransaction(creditCardAccountId, tranKey);
				if (ccto != null) {
					// An approved sale turns the status green and enables OK. Any other status
					// turns it red and disables OK, but the fields below are still filled so the
					// user can see what was found.
					if (ccto.isApprovedSale()) {
						txtStatus.setBackground(Constants.GREEN);
						btnOK.setEnabled(true);
					}
					else {
						txtStatus.setBackground(Constants.RED);
						btnOK.setEnabled(false);
					}

					txtStatus.setText(ccto.getStatus());
					txtBatchKey.setText(ccto.getBatchKey());
					txtRefNum.setText(ccto.getRefNum());
					txtAuthCode.setText(ccto.getAuthCode());
					txtLastFour.setText(ccto.getLastFour());
				}
				else {
					// Fields from an earlier successful lookup stay on screen, so OK is disabled
					// to stop them being saved under a key that matched nothing.
					btnOK.setEnabled(false);
					JOptionPane.showMessageDialog(this, "Unable to find transaction with this key.");
				}
			}
			catch (ExceptionSaveProblem e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "No connection to internet!");
		}
	}

	@Override
	protected void close() {
		// Clearing the result makes cancel and escape look like no payment to the caller.
		manualCreditCardDetails = null;
		super.close();
	}

	/**
	 * Gathers the located values in order. Any failed validation or bad number shows a message and
	 * leaves the dialog open with no result set.
	 */
	private void ok() {
		try {
			String batchKey = txtBatchKey.validateString();

			// The reference number is optional: an empty field gives null. Text that is not a
			// whole number makes parseLong throw NumberFormatException. For example, "00123"
			// becomes 123.
			String refNumString = txtRefNum.getText().trim();
			Long refNum = null;
			if ((refNumString != null) && (refNumString.length() > 0)) {
				refNum = Long.parseLong(refNumString);
			}

			String authCode = txtAuthCode.validateString();
			// validateInteger loses leading zeros, so padLeft restores them to four characters.
			// For example, a card ending in 0042 gives 42, then "42", then "0042".
			String lastFour = txtLastFour.validateInteger().toString();
			lastFour = Utils.padLeft(4, lastFour, "0");

			String tranKey = txtTranKey.validateString();

			manualCreditCardDetails = new CCPManualCreditCardDetails(creditCardAccountId, lastFour, refNum, authCode,
					tranKey,
					batchKey);

			// super.close() is called instead of close(), because the overridden close() would set
			// the details just built back to null.
			super.close();
		}
		catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Reference Number must be a valid number.");
		}
		catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Non-null only after OK succeeded. Cancel, escape or a failed OK leave null.
	 */
	public CCPManualCreditCardDetails getManualCreditCardDetails() {
		return manualCreditCardDetails;
	}

	/**
	 * Changes to the tran key field trigger nothing here; a lookup happens only through Locate.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {

	}
}
