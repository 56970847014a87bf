/*
 * Shows one credit card payment side by side as recorded by the point-of-sale system and by the
 * card processor. Each compared field turns green when both sides hold equal non-null values and
 * red otherwise. The constructor takes a comparison object and builds an absolute-positioned grid
 * with captions on the left, system values in the middle column and processor values on the right.
 * It then sets which buttons are shown and fills the labels from that same object. Buttons open
 * the system transaction, open the processor batch view, or ask the processor to unvoid the
 * payment, and a successful unvoid is recorded in a flag the caller can read after the dialog
 * hides.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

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
	 * Comparison data supplied by the caller. Every label value, color and button state below is
	 * read from it, so it must be non-null before setupGUI and load run.
	 */
	private CreditCardTransactionCompareObject cctco = null;
	
	private HBPanel contentPane;
	private HBLabel lblSolvitorBAETransactionId = new HBLabel(SMoKEMetaData.getSystemName() + " Transaction Id");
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
	private HBButton btnViewTransactionSolvitorBAE = new HBButton("View<br>" + SMoKEMetaData.getSystemName() + "<br>Transaction");
	private HBButton btnUnvoidTransaction = new HBButton("Unvoid<br>Transaction");
	private HBButton btnViewTransactionProcessor = new HBButton("View<br>Processor<br>Transaction");
	private HBButton btnCreateTransactionSolvitorBAE = new HBButton("Create<br>NORTHGATE<br>Transaction");

	/**
	 * The three calls must stay in this order. buildGUI creates and places the components,
	 * setupGUI hides the create button and decides the unvoid button, and load may then show the
	 * create button again; running setupGUI after load would hide it again.
	 */
	public DialogCreditCardPaymentCompareToolForTransaction(HBUser user, CreditCardTransactionCompareObject cctco) {
		super(user);
		this.cctco = cctco;
		
		buildGUI();
		setupGUI();
		load();
	}

	/**
	 * Sets initial button visibility before load runs. The unvoid button appears only when the
	 * processor status is exactly the string "Voided", and a null status hides it rather than
	 * failing.
	 */
	private void setupGUI() {
		btnCreateTransactionSolvitorBAE.setVisible(false);
		
		//Deal with the voided button
		btnUnvoidTransaction.setVisible(cctco.getProcessorStatus() != null && cctco.getProcessorStatus().equals("Voided"));
	}
	
	/**
	 * Copies each pair of values into its labels and then colors them. Amounts go through the
	 * shared currency format only when present, and a null amount is passed to the label as null.
	 * Example: a system subtotal of 10.00 and a processor subtotal of 10.00 turn both labels
	 * green, while a null system subtotal turns both subtotal labels red, because a missing side
	 * never counts as a match.
	 */
	private void load() {
		// With no system transaction id there is nothing to view, so that button is hidden and the
		// id label shows a red "Missing".
		if(cctco.getHbTransactionId() == null) {
			lblSolvitorBAETransactionId.setObjectInLabel("Missing", true);
			btnViewTransactionSolvitorBAE.setVisible(false);
			lblSolvitorBAETransactionId.setFontColorToRed();
			
			//Only offered for store 1
			btnCreateTransactionSolvitorBAE.setVisible(SmokeUtils.getStoreId().equals(1));
		}
		else {
			lblSolvitorBAETransactionId.setObjectInLabel(cctco.getHbTransactionId(), true);
		}
		
		if(cctco.getHbAmountSubtotal() != null) {
			lblHBAmountSubtotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getHbAmountSubtotal()), true);
		}
		else {
			lblHBAmountSubtotal.setObjectInLabel(null, true);
		}
		
		if(cctco.getProcessorAmountSubtotal() != null) {
			lblPAmountSubtotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getProcessorAmountSubtotal()), true);
		}
		else {
			lblPAmountSubtotal.setObjectInLabel(null, true);
		}
		
		if(cctco.getHbAmountTip() != null) {
			lblHBAmountTip.setObjectInLabel(Constants.CURRENCY.format(cctco.getHbAmountTip()), true);
		}
		else {
			lblHBAmountTip.setObjectInLabel(null, true);
		}
		
		if(cctco.getProcessorAmountTip() != null) {
			lblPAmountTip.setObjectInLabel(Constants.CURRENCY.format(cctco.getProcessorAmountTip()), true);
		}
		else {
			lblPAmountTip.setObjectInLabel(null, true);
		}
		
		if(cctco.getHbAmountTotal() != null) {
			lblHBAmountTotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getHbAmountTotal()), true);
		}
		else {
			lblHBAmountTotal.setObjectInLabel(null, true);
		}
		
		if(cctco.getProcessorAmountTotal() != null) {
			lblPAmountTotal.setObjectInLabel(Constants.CURRENCY.format(cctco.getProcessorAmountTotal()), true);
		}
		else {
			lblPAmountTotal.setObjectInLabel(null, true);
		}
		
		lblHBTranKey.setObjectInLabel(cctco.getHbTranKey(), true);
		lblPTranKey.setObjectInLabel(cctco.getProcessorTranKey(), true);
		
		// The processor batch view is offered only when the processor tran key is known, even
		// though viewInBatch prefers the system key when both exist.
		btnViewTransactionProcessor.setEnabled(cctco.getProcessorTranKey() != null);
		
		lblHBAuthNum.setObjectInLabel(cctco.getHbAuthCode(), true);
		lblPAuthNum.setObjectInLabel(cctco.getProcessorAuthCode(), true);
		
		lblHBStatus.setObjectInLabel(cctco.getHbStatus(), true);
		// Top alignment together with the taller bounds this label gets in buildGUI leaves room
		// for a formatted processor status taller than one line.
		lblPStatus.setVerticalAlignment(SwingConstants.TOP);
		lblPStatus.setObjectInLabel(cctco.getProcessorStatusFormatted(), true);
		
		//Deal with the coloring
		if(cctco.getHbAmountSubtotal() != null && cctco.getProcessorAmountSubtotal() != null && cctco.getHbAmountSubtotal().equals(cctco.getProcessorAmountSubtotal())) {
			lblHBAmountSubtotal.setFontColorToGreen();
			lblPAmountSubtotal.setFontColorToGreen();
		}
		else {
			lblHBAmountSubtotal.setFontColorToRed();
			lblPAmountSubtotal.setFontColorToRed();
		}
		
		if(cctco.getHbAmountTip() != null && cctco.getProcessorAmountTip() != null && cctco.getHbAmountTip().equals(cctco.getProcessorAmountTip())) {
			lblHBAmountTip.setFontColorToGreen();
			lblPAmountTip.setFontColorToGreen();
		}
		else {
			lblHBAmountTip.setFontColorToRed();
			lblPAmountTip.setFontColorToRed();
		}
		
		if(cctco.getHbAmountTotal() != null && cctco.getProcessorAmountTotal() != null && cctco.getHbAmountTotal().equals(cctco.getProcessorAmountTotal())) {
			lblHBAmountTotal.setFontColorToGreen();
			lblPAmountTotal.setFontColorToGreen();
		}
		else {
			lblHBAmountTotal.setFontColorToRed();
			lblPAmountTotal.setFontColorToRed();
		}
		
		if(cctco.getHbAuthCode() != null && cctco.getProcessorAuthCode() != null && cctco.getHbAuthCode().equals(cctco.getProcessorAuthCode())) {
			lblHBAuthNum.setFontColorToGreen();
			lblPAuthNum.setFontColorToGreen();
		}
		else {
			lblHBAuthNum.setFontColorToRed();
			lblPAuthNum.setFontColorToRed();
		}
		
		if(cctco.getHbTranKey() != null && cctco.getProcessorTranKey() != null && cctco.getHbTranKey().equals(cctco.getProcessorTranKey())) {
			lblHBTranKey.setFontColorToGreen();
			lblPTranKey.setFontColorToGreen();
		}
		else {
			lblHBTranKey.setFontColorToRed();
			lblPTranKey.setFontColorToRed();
		}
		
		// Status agreement is decided by the comparison object, unlike the other fields, which are
		// compared here with null checks and equals.
		if(cctco.statusAreGood()) {
			lblHBStatus.setFontColorToGreen();
			lblPStatus.setFontColorToGreen();
		}
		else {
			lblHBStatus.setFontColorToRed();
			lblPStatus.setFontColorToRed();
		}
	}

	/**
	 * Uses a null layout, so every component is placed by absolute pixel bounds in a 632 by 539
	 * window. Captions sit at x 21, system values at x 258 and processor values at x 448, with one
	 * row every 36 pixels from y 161 (id) to y 377 (status) and the separator at x 431. Moving a
	 * row means moving its caption and both value labels together.
	 */
	private void buildGUI() {
		setTitle("Credit Card Payment Validation Tool For Transaction");
		setBounds(100, 100, 632, 539);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setFontSize(16);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(450, 432, 152, 56);
		contentPane.add(btnClose);
		
		lblSolvitorBAETransactionId.setBounds(258, 161, 154, 25);
		contentPane.add(lblSolvitorBAETransactionId);
		
		HBLabel lblNewLabel_1 = new HBLabel(true, true, SMoKEMetaData.getSystemName() + " Transaction Id");
		lblNewLabel_1.setFontSize(16);
		lblNewLabel_1.setBounds(21, 161, 192, 25);
		contentPane.add(lblNewLabel_1);
		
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
		
		lblPStatus.setBounds(448, 377, 152, 44);
		contentPane.add(lblPStatus);
		
		HBLabel lblNewLabel_1_1_1_3 = new HBLabel(true, true, SMoKEMetaData.getSystemName());
		lblNewLabel_1_1_1_3.setFontSize(16);
		lblNewLabel_1_1_1_3.setBounds(258, 125, 154, 25);
		contentPane.add(lblNewLabel_1_1_1_3);
		
		HBLabel lblNewLabel_1_1_1_3_1 = new HBLabel(true, true, "Processor");
		lblNewLabel_1_1_1_3_1.setFontSize(16);
		lblNewLabel_1_1_1_3_1.setBounds(448, 125, 152, 25);
		contentPane.add(lblNewLabel_1_1_1_3_1);
		
		btnViewTransactionSolvitorBAE.setFontSize(16);
		btnViewTransactionSolvitorBAE.addActionListener(new ActionListener() {
			@Override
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
			@Override
			public void actionPerformed(ActionEvent e) {
				unvoidTransaction();
			}
		});
		btnUnvoidTransaction.setFontSize(16);
		btnUnvoidTransaction.setBounds(21, 432, 152, 56);
		contentPane.add(btnUnvoidTransaction);

		btnViewTransactionProcessor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewInBatch();
			}
		});
		btnViewTransactionProcessor.setFontSize(16);
		btnViewTransactionProcessor.setBounds(448, 22, 154, 92);
		contentPane.add(btnViewTransactionProcessor);
		
		HBLabel lblTranKeyLabel = new HBLabel(true, true, "Processor Tran Key");
		lblTranKeyLabel.setFontSize(16);
		lblTranKeyLabel.setBounds(21, 305, 192, 25);
		contentPane.add(lblTranKeyLabel);
		
		lblHBTranKey.setFontSize(16);
		lblHBTranKey.setBounds(258, 305, 154, 25);
		contentPane.add(lblHBTranKey);
		
		lblPTranKey.setFontSize(16);
		lblPTranKey.setBounds(448, 305, 152, 25);
		contentPane.add(lblPTranKey);
		
		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		separator.setBackground(new Color(0, 128, 128));
		separator.setForeground(new Color(0, 128, 128));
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
			@Override
			public void actionPerformed(ActionEvent e) {
				createTransaction();
			}
		});
		btnCreateTransactionSolvitorBAE.setFontSize(16);
		// Takes the top slot above the system column, between the two view buttons, and stays
		// hidden unless load shows it.
		btnCreateTransactionSolvitorBAE.setBounds(258, 22, 154, 92);
		contentPane.add(btnCreateTransactionSolvitorBAE);
	}

	
	/**
	 * Set only after the processor reports a successful unvoid, and read through isUnvoided, for
	 * example once the dialog has been hidden.
	 */
	private boolean unvoided = false;
	
	/**
	 * Acts only when the processor says "Voided" and the system status does not, and otherwise
	 * just shows a message. The request always uses the card-present account constant with the
	 * processor tran key. On "No" the dialog stays open, and after "Yes" it hides whether the
	 * unvoid succeeded or failed.
	 */
	protected void unvoidTransaction() {
		String hbStatus = cctco.getHbStatus();
		// A missing system status is treated as empty, so the "Voided" comparison below cannot
		// throw and counts it as not voided.
		if(hbStatus == null) {
			hbStatus = "";
		}
		
		if(cctco.getProcessorStatus().equals("Voided") && !hbStatus.equals("Voided")) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to unvoid this transaction?", "Unvoid?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				try {
					boolean success = Processor.unvoidTransaction(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, cctco.getProcessorTranKey());
					// A false return follows the same exception path as a processor error, so both
					// show their message and leave unvoided false.
					if(!success) {
						throw new ExceptionSmokeBasic("Transaction Failed to Unvoid.");
					}
					
					String message = "<html>Processor Transaction with a Tran Key of '" + cctco.getProcessorTranKey() + "' has been placed back in the batch.";
					
					// When no system transaction is linked, the message adds that only the
					// processor batch changes, not the system's own records.
					if(cctco.getHbTransactionId() == null) {
						message += "<br><br>NOTE: This does not UNVOID it in " + SMoKEMetaData.getSystemName() + ". Only the Batch. Which<br>means, the inventory and reporting will not be correct, but you will still<br>collect the money.";
					}
					
					JOptionPane.showMessageDialog(this, message);
					unvoided = true;
					
				}
				catch(ExceptionSmokeBasic e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				
				setVisible(false);
			}
		}
		else {
			JOptionPane.showMessageDialog(this, "Can only 'unvoid' a transaction that is voided with the Processor, but is not voided in " + SMoKEMetaData.getSystemName() + ".");
		}
	}
	
	/**
	 * Lets the opener learn whether the processor accepted the unvoid. It stays false until
	 * unvoidTransaction succeeds.
	 */
	public boolean isUnvoided() {
		return this.unvoided;
	}
	
	/**
	 * Looks the transaction up by the stored system id and opens it in a viewer centered on this
	 * dialog. A null lookup result shows an error message naming the id instead.
	 */
	protected void viewTransaction() {
		Transaction t = SmokeUtils.getTransactionById(cctco.getHbTransactionId());
		if(t != null) {
			DialogTransactionViewer d = new DialogTransactionViewer(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else {
			JOptionPane.showMessageDialog(this, "Could not location Transaction #" + cctco.getHbTransactionId());
		}
	}
	
	/**
	 * Passes at most one key to the processor view: the system tran key if present, otherwise the
	 * processor tran key. When both are null an empty list is passed. The account id comes from
	 * the comparison object.
	 */
	protected void viewInBatch() {
		ArrayList<String> keys = new ArrayList<>();
		
		if(cctco.getHbTranKey() != null) {
			keys.add(cctco.getHbTranKey());
		}
		else if(cctco.getProcessorTranKey() != null) {
			keys.add(cctco.getProcessorTranKey());
		}
		
		Processor.viewTransactionsWithProcessor(cctco.getCreditCardAccountId(), keys);
	}
	
	protected void createTransaction() {
		LOGGER.info(cctco.getProcessorCustomerKey());
	}
}
