/*
 * Shows one credit card payment side by side: as the point-of-sale system recorded it and as the
 * card processor reports it, both held in a single compare object. The constructor builds a fixed
 * absolute layout. Only when a user is given does it then rename headings to the system name and
 * fill the values, coloring each compared pair green when both sides are present and equal and red
 * otherwise. Buttons open the stored transaction, open the processor's view of the batch entry, or
 * void or unvoid the processor transaction after a confirmation. A successful void or unvoid sets
 * a flag that callers read through didStatusChange once the dialog is hidden.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class DialogCreditCardPaymentCompareToolForTransaction extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5136388987734510610L;
	/**
	 * Supplies every displayed value and decides which action buttons appear; it is set once in
	 * the constructor and read by every handler below.
	 */
	private CreditCardTransactionCompareObject cctco = null;
	private HBPanel contentPane;
	private HBLabel lblSolvitorBAETransactionId = new HBLabel("POS Transaction Id");
	private HBLabel lblHBAmountTotal = new HBLabel("HBAmountTotal");
	private HBLabel lblPAmountTotal = new HBLabel("PAmountTotal");
	private HBLabel lblHBAmountSubtotal = new HBLabel("HBAmountSubtotal");
	private HBLabel lblPAmountSubtotal = new HBLabel("PAmountSubtotal");
	private HBLabel lblHBAmountTip = new HBLabel("HBAmountTip");
	private HBLabel lblPAmountTip = new HBLabel("PAmountTip");
	private HBLabel lblHBTranKey = new HBLabel("HBTranKey");
	private HBLabel lblPTranKey = new HBLabel("PTranKey");
	private HBLabel lblPAuthNum = new HBLabel("PAuthNum");
	private HBLabel lblHBAuthNum = new HBLabel("HBAuthNum");
	private HBLabel lblHBStatus = new HBLabel("HBStatus");
	private HBLabel lblPStatus = new HBLabel("PStatus");
	private HBButton btnViewTransactionSolvitorBAE = new HBButton("View<br>POS<br>Transaction");
	private HBButton btnUnvoidTransaction = new HBButton("Unvoid<br>Transaction");
	private HBButton btnViewTransactionProcessor = new HBButton("View<br>Processor<br>Transaction");
	private HBButton btnCreateTransactionSolvitorBAE = new HBButton("Create<br>TORO<br>Transaction");
	private HBLabel lblSystemTransIdLabel = new HBLabel(true, true, "POS Transaction Id");
	private HBLabel lblSystemLabel = new HBLabel(true, true, "POS");
	private HBButton btnVoidTransaction = new HBButton("Void<br>Transaction");

	/**
	 * Order matters: buildGUI must place the components before setupGUI and load change their
	 * text, visibility and color.
	 */
	public DialogCreditCardPaymentCompareToolForTransaction(HBUser user, CreditCardTransactionCompareObject cctco) {
		super(user);
		this.cctco = cctco;
		buildGUI();
		// Without a user the dialog is only laid out, so labels keep their placeholder captions
		// and the compare object is never read here.
		if (user != null) {
			setupGUI();
			load();
		}
	}

	/**
	 * Replaces the fixed "POS" captions with the configured system name and sets the initial
	 * visibility of the action buttons.
	 */
	private void setupGUI() {
		lblSystemLabel.setText(true, true, SMoKEMetaData.getSystemName());
		lblSystemTransIdLabel.setText(true, true, SMoKEMetaData.getSystemName() + " Transaction Id");
		lblSolvitorBAETransactionId.setText(SMoKEMetaData.getSystemName() + " Transaction Id");
		btnViewTransactionSolvitorBAE.setText("View<br>" + SMoKEMetaData.getSystemName() + "<br>Transaction", true);
		// Hidden here so that load alone decides whether it appears; swapping the order of
		// setupGUI and load would always hide it.
		btnCreateTransactionSolvitorBAE.setVisible(false);
		// The void and unvoid buttons share the same bounds, so the compare object's voidable and
		// unvoidable answers decide which one shows; if both were true they would overlap.
		btnUnvoidTransaction.setVisible(cctco.isUnvoidable());
		btnVoidTransaction.setVisible(cctco.isVoidable());
	}

	/**
	 * Copies each pair of values into its label, then colors every pair by comparing the two
	 * sides.
	 */
	private void load() {
		// Set Value of Label
		if (cctco.getHbTransactionId() == null) {
			lblSolvitorBAETransactionId.setObjectInLabel("Missing", true);
			btnViewTransactionSolvitorBAE.setVisible(false);
			lblSolvitorBAETransactionId.setFontColorToRed();
			// Appears only when the stored transaction id is missing and the store id equals 1;
			// otherwise it stays hidden from setupGUI.
			btnCreateTransactionSolvitorBAE.setVisible(SmokeUtils.getStoreId().equals(1));
		} else {
			lblSolvitorBAETransactionId.setObjectInLabel(cctco.getHbTransactionId(), true);
		}

		// Subtotal
		if (cctco.getHbAmountSubtotal() != null) {
			// Amounts go through the shared currency formatter; a missing amount is passed to the
			// label as null instead of being formatted.
			lblHBAmountSubtotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getHbAmountSubtotal()), true);
		} else {
			lblHBAmountSubtotal.setObjectInLabel(null, true);
		}

		if (cctco.getProcessorAmountSubtotal() != null) {
			lblPAmountSubtotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getProcessorAmountSubtotal()), true);
		} else {
			lblPAmountSubtotal.setObjectInLabel(null, true);
		}

		// TIP
		if (cctco.getHbAmountTip() != null) {
			lblHBAmountTip.setObjectInLabel(Constants.CURRENCY.format(cctco.getHbAmountTip()), true);
		} else {
			lblHBAmountTip.setObjectInLabel(null, true);
		}

		if (cctco.getProcessorAmountTip() != null) {
			lblPAmountTip.setObjectInLabel(Constants.CURRENCY.format(cctco.getProcessorAmountTip()), true);
		} else {
			lblPAmountTip.setObjectInLabel(null, true);
		}

		// TOTAL
		if (cctco.getHbAmountTotal() != null) {
			lblHBAmountTotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getHbAmountTotal()), true);
		} else {
			lblHBAmountTotal.setObjectInLabel(null, true);
		}

		if (cctco.getProcessorAmountTotal() != null) {
			lblPAmountTotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getProcessorAmountTotal()), true);
		} else {
			lblPAmountTotal.setObjectInLabel(null, true);
		}

		// TRANSACTION KEY
		lblHBTranKey.setObjectInLabel(cctco.getHbTranKey(), true);
		lblPTranKey.setObjectInLabel(cctco.getProcessorTranKey(), true);
		// Enabled only when the processor key exists, even though viewInBatch prefers the stored
		// key when both are present.
		btnViewTransactionProcessor.setEnabled((cctco.getProcessorTranKey() != null));

		// AUTH CODE
		lblHBAuthNum.setObjectInLabel(cctco.getHbAuthCode(), true);
		lblPAuthNum.setObjectInLabel(cctco.getProcessorAuthCode(), true);

		// STATUS
		lblHBStatus.setObjectInLabel(cctco.getHbStatus(), true);

		// Top alignment pairs with the taller bounds given to this label in buildGUI, so a longer
		// formatted processor status starts at the row's top.
		lblPStatus.setVerticalAlignment(SwingConstants.TOP);
		lblPStatus.setObjectInLabel(cctco.getProcessorStatusFormatted(), true);

		// COLOR SWITCHES
		if (cctco.getHbAmountSubtotal() != null && cctco.getProcessorAmountSubtotal() != null
		        && cctco.getHbAmountSubtotal().equals(cctco.getProcessorAmountSubtotal())) {
			// Green needs both sides non-null and equal by equals. For example, 12.50 against
			// 12.50 turns green, while 12.50 against a missing processor subtotal, or both
			// missing, turns red. The same rule holds for tip, total, auth code and tran key
			// below.
			lblHBAmountSubtotal.setFontColorToGreen();
			lblPAmountSubtotal.setFontColorToGreen();
		} else {
			lblHBAmountSubtotal.setFontColorToRed();
			lblPAmountSubtotal.setFontColorToRed();
		}

		if (cctco.getHbAmountTip() != null && cctco.getProcessorAmountTip() != null
		        && cctco.getHbAmountTip().equals(cctco.getProcessorAmountTip())) {
			lblHBAmountTip.setFontColorToGreen();
			lblPAmountTip.setFontColorToGreen();
		} else {
			lblHBAmountTip.setFontColorToRed();
			lblPAmountTip.setFontColorToRed();
		}

		if (cctco.getHbAmountTotal() != null && cctco.getProcessorAmountTotal() != null
		        && cctco.getHbAmountTotal().equals(cctco.getProcessorAmountTotal())) {
			lblHBAmountTotal.setFontColorToGreen();
			lblPAmountTotal.setFontColorToGreen();
		} else {
			lblHBAmountTotal.setFontColorToRed();
			lblPAmountTotal.setFontColorToRed();
		}

		if (cctco.getHbAuthCode() != null && cctco.getProcessorAuthCode() != null
		        && cctco.getHbAuthCode().equals(cctco.getProcessorAuthCode())) {
			lblHBAuthNum.setFontColorToGreen();
			lblPAuthNum.setFontColorToGreen();
		} else {
			lblHBAuthNum.setFontColorToRed();
			lblPAuthNum.setFontColorToRed();
		}

		if (cctco.getHbTranKey() != null && cctco.getProcessorTranKey() != null
		        && cctco.getHbTranKey().equals(cctco.getProcessorTranKey())) {
			lblHBTranKey.setFontColorToGreen();
			lblPTranKey.setFontColorToGreen();
		} else {
			lblHBTranKey.setFontColorToRed();
			lblPTranKey.setFontColorToRed();
		}

		// Status is judged by the compare object as a whole rather than by equality of the two
		// status strings.
		if (cctco.statusAreGood()) {
			lblHBStatus.setFontColorToGreen();
			lblPStatus.setFontColorToGreen();
		} else {
			lblHBStatus.setFontColorToRed();
			lblPStatus.setFontColorToRed();
		}

	}

	/**
	 * Lays out three columns: captions at x=21, system values at x=258 and processor values at
	 * x=448. Rows run from the id at y=161 down through subtotal, tip, total, tran key and auth to
	 * status at y=377, with action buttons across the top and bottom.
	 */
	private void buildGUI() {
		setTitle("Credit Card Payment Validation Tool For Transaction");
		setBounds(100, 100, 679, 550);
		this.contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With no layout manager, every component appears only where its setBounds call places it;
		// any component added without bounds would not be visible.
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.setFontSize(16);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(450, 432, 192, 56);
		contentPane.add(btnClose);

		lblSolvitorBAETransactionId.setBounds(258, 161, 154, 25);
		contentPane.add(lblSolvitorBAETransactionId);

		lblSystemTransIdLabel.setFontSize(16);
		lblSystemTransIdLabel.setBounds(21, 161, 192, 25);
		contentPane.add(lblSystemTransIdLabel);

		HBLabel lblTotalLabel = new HBLabel(true, true, "Total");
		lblTotalLabel.setFontSize(16);
		lblTotalLabel.setBounds(21, 269, 192, 25);
		contentPane.add(lblTotalLabel);

		lblHBAmountTotal.setBounds(258, 269, 154, 25);
		contentPane.add(lblHBAmountTotal);

		lblPAmountTotal.setBounds(448, 269, 152, 25);
		contentPane.add(lblPAmountTotal);

		lblPAuthNum.setBounds(448, 341, 152, 25);
		contentPane.add(lblPAuthNum);

		lblHBAuthNum.setBounds(258, 341, 154, 25);
		contentPane.add(lblHBAuthNum);

		HBLabel lblNewLabel_1_1_1 = new HBLabel(true, true, "Auth Num");
		lblNewLabel_1_1_1.setFontSize(16);
		lblNewLabel_1_1_1.setBounds(21, 341, 192, 25);
		contentPane.add(lblNewLabel_1_1_1);

		HBLabel lblNewLabel_1_1_1_2 = new HBLabel(true, true, "Status");
		lblNewLabel_1_1_1_2.setFontSize(16);
		lblNewLabel_1_1_1_2.setBounds(21, 377, 192, 25);
		contentPane.add(lblNewLabel_1_1_1_2);

		lblHBStatus.setBounds(258, 377, 154, 25);
		contentPane.add(lblHBStatus);

		// Twice the usual row height, giving the processor status room for more than one line.
		lblPStatus.setBounds(448, 377, 152, 44);
		contentPane.add(lblPStatus);

		lblSystemLabel.setFontSize(16);
		lblSystemLabel.setBounds(258, 125, 154, 25);
		contentPane.add(lblSystemLabel);

		HBLabel lblNewLabel_1_1_1_3_1 = new HBLabel(true, true, "Processor");
		lblNewLabel_1_1_1_3_1.setFontSize(16);
		lblNewLabel_1_1_1_3_1.setBounds(448, 125, 152, 25);
		contentPane.add(lblNewLabel_1_1_1_3_1);

		btnViewTransactionSolvitorBAE.setFontSize(16);
		btnViewTransactionSolvitorBAE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTransaction();
			}
		});
		btnViewTransactionSolvitorBAE.setBounds(94, 22, 154, 92);
		contentPane.add(btnViewTransactionSolvitorBAE);

		lblHBStatus.setFontSize(16);

		lblPStatus.setFontSize(16);

		lblSolvitorBAETransactionId.setFontSize(16);

		lblHBAmountTotal.setFontSize(16);

		lblPAmountTotal.setFontSize(16);

		lblPAuthNum.setFontSize(16);

		lblHBAuthNum.setFontSize(16);

		btnUnvoidTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				transactionUnvoid();
			}
		});
		btnUnvoidTransaction.setFontSize(16);
		btnUnvoidTransaction.setBounds(21, 432, 152, 56);
		contentPane.add(btnUnvoidTransaction);

		btnViewTransactionProcessor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewInBatch();
			}
		});
		btnViewTransactionProcessor.setFontSize(16);
		btnViewTransactionProcessor.setBounds(448, 22, 194, 92);
		contentPane.add(btnViewTransactionProcessor);

		HBLabel lblTranKeyLabel = new HBLabel(true, true, "Processor Tran Key");
		lblTranKeyLabel.setFontSize(16);
		lblTranKeyLabel.setBounds(21, 305, 192, 25);
		contentPane.add(lblTranKeyLabel);

		lblHBTranKey.setFontSize(16);
		lblHBTranKey.setBounds(258, 305, 154, 25);
		contentPane.add(lblHBTranKey);

		lblPTranKey.setFontSize(16);
		lblPTranKey.setBounds(448, 305, 205, 25);
		contentPane.add(lblPTranKey);

		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		separator.setBackground(new Color(0, 128, 128));
		separator.setForeground(new Color(0, 128, 128));
		// Vertical divider at x=431, spanning from the column headings to the bottom of the status
		// row, between the system and processor columns.
		separator.setBounds(431, 125, 12, 296);
		contentPane.add(separator);

		lblHBAmountSubtotal.setFontSize(16);
		lblHBAmountSubtotal.setBounds(258, 197, 154, 25);
		contentPane.add(lblHBAmountSubtotal);

		lblPAmountSubtotal.setFontSize(16);
		lblPAmountSubtotal.setBounds(448, 197, 152, 25);
		contentPane.add(lblPAmountSubtotal);

		HBLabel lblSubtotalLabel = new HBLabel(true, true, "Subtotal");
		lblSubtotalLabel.setFontSize(16);
		lblSubtotalLabel.setBounds(21, 197, 192, 25);
		contentPane.add(lblSubtotalLabel);

		lblHBAmountTip.setFontSize(16);
		lblHBAmountTip.setBounds(258, 233, 154, 25);
		contentPane.add(lblHBAmountTip);

		lblPAmountTip.setFontSize(16);
		lblPAmountTip.setBounds(448, 233, 152, 25);
		contentPane.add(lblPAmountTip);

		HBLabel lblTipLabel = new HBLabel(true, true, "Tip");
		lblTipLabel.setFontSize(16);
		lblTipLabel.setBounds(21, 233, 192, 25);
		contentPane.add(lblTipLabel);

		btnCreateTransactionSolvitorBAE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createTransaction();
			}
		});
		btnCreateTransactionSolvitorBAE.setFontSize(16);
		btnCreateTransactionSolvitorBAE.setBounds(258, 22, 154, 92);
		contentPane.add(btnCreateTransactionSolvitorBAE);

		btnVoidTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				transactionVoid();
			}
		});
		btnVoidTransaction.setFontSize(16);
		// Occupies the same rectangle as the unvoid button; setupGUI shows one or the other based
		// on the compare object.
		btnVoidTransaction.setBounds(21, 432, 152, 56);
		contentPane.add(btnVoidTransaction);
	}

	/**
	 * Asks for confirmation, then voids the processor transaction by its processor tran key.
	 * Success or failure is reported in a message box, and the dialog is hidden after a yes answer
	 * either way.
	 */
	protected void transactionVoid() {
		String hbStatus = cctco.getHbStatus();
		if (hbStatus == null)
			hbStatus = "";
		if (cctco.isVoidable()) {
			int choice = JOptionPane.showConfirmDialog(this,
			        "Are you sure you want to VOID this transaction?", "Void?",
			        JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {
				try {
					// Uses the card-present account constant rather than the compare object's
					// account id. A false result becomes an exception, so failures take the same
					// message path as thrown errors.
					boolean success = Processor.voidTransaction(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT,
					        cctco.getProcessorTranKey());
					if (!success)
						throw new ExceptionSmokeBasic("Transaction Failed to Void.");
					String message = "<html>Processor Transaction with a Tran Key of '" + cctco.getProcessorTranKey()
					        + "' has been voided from the batch.";
					// The extra note is added only when there is no stored transaction id.
					if (cctco.getHbTransactionId() == null)
						message += "<br><br>NOTE: This does not VOID it in " + SMoKEMetaData.getSystemName()
						        + ". Only the Batch.";
					JOptionPane.showMessageDialog(this, message);
					// Set only after the processor call reports success, so a failed attempt
					// leaves didStatusChange false.
					statusChanged = true;
				} catch (ExceptionSmokeBasic e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				// Reached after both success and failure; answering no skips this and leaves the
				// dialog open.
				this.setVisible(false);
			}
		} else {
			JOptionPane.showMessageDialog(this,
			        "Can only 'unvoid' a transaction that is voided with the Processor, but is not voided in "
			                + SMoKEMetaData.getSystemName() + ".");
		}
	}

	/**
	 * Starts false and becomes true only after a successful void or unvoid in this dialog
	 * instance.
	 */
	private boolean statusChanged = false;

	/**
	 * Places a processor-voided transaction back in the batch after confirmation, following the
	 * same report-then-hide flow as transactionVoid.
	 */
	protected void transactionUnvoid() {
		String hbStatus = cctco.getHbStatus();
		if (hbStatus == null)
			hbStatus = "";
		// A null stored status is replaced by an empty string, so a missing status counts as not
		// voided. For example, processor "Voided" with stored status null leads to the prompt,
		// while "Voided" on both sides shows the refusal message.
		if (cctco.getProcessorStatus().equals("Voided") && !hbStatus.equals("Voided")) {
			int choice =
			        JOptionPane.showConfirmDialog(this, "Are you sure you want to unvoid this transaction?", "Unvoid?",
			                JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {

				try {
					boolean success =
					        Processor.unvoidTransaction(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT,
					                cctco.getProcessorTranKey());
					if (!success)
						throw new ExceptionSmokeBasic("Transaction Failed to Unvoid.");
					String message = "<html>Processor Transaction with a Tran Key of '" + cctco.getProcessorTranKey()
					        + "' has been placed back in the batch.";
					if (cctco.getHbTransactionId() == null)
						message += "<br><br>NOTE: This does not UNVOID it in " + SMoKEMetaData.getSystemName()
						        + ". Only the Batch. Which<br>means, the inventory and reporting will not be correct, but you will still<br>collect the money.";
					JOptionPane.showMessageDialog(this, message);
					statusChanged = true;
				} catch (ExceptionSmokeBasic e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				this.setVisible(false);
			}
		} else {
			JOptionPane.showMessageDialog(this,
			        "Can only 'unvoid' a transaction that is voided with the Processor, but is not voided in "
			                + SMoKEMetaData.getSystemName() + ".");
		}
	}

	/**
	 * Lets the caller learn, after the dialog is hidden, whether the processor side was changed
	 * and so whether the data should be reloaded.
	 */
	public boolean didStatusChange() {
		return statusChanged;
	}

	/**
	 * Looks up the stored transaction by the compare object's id and opens it in a viewer next to
	 * this dialog; a failed lookup shows a message instead. The button is hidden by load when that
	 * id is missing.
	 */
	protected void viewTransaction() {
		Transaction t = SmokeUtils.getTransactionById(cctco.getHbTransactionId());
		if (t != null) {

			DialogTransactionViewer d = new DialogTransactionViewer(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Could not location Transaction #" + cctco.getHbTransactionId());
		}

	}

	/**
	 * Opens the processor's view for a single key, preferring the stored tran key over the
	 * processor's; when both are null the list passed is empty.
	 */
	protected void viewInBatch() {
		ArrayList<String> keys = new ArrayList<String>();
		if (cctco.getHbTranKey() != null)
			keys.add(cctco.getHbTranKey());
		else if (cctco.getProcessorTranKey() != null)
			keys.add(cctco.getProcessorTranKey());
		// Uses the compare object's own account id, unlike void and unvoid, which pass the
		// card-present constant.
		Processor.viewTransactionsWithProcessor(cctco.getCreditCardAccountId(), keys);
	}

	/**
	 * Only logs the processor customer key; it creates no transaction.
	 */
	protected void createTransaction() {
		LOGGER.info(cctco.getProcessorCustomerKey());

	}

}
