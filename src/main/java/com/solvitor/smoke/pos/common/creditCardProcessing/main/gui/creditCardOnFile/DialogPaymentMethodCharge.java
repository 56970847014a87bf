/*
 * A Swing dialog that charges a saved card for either a retail or a wholesale customer and returns
 * the resulting payment. The constructor lays out the form and then fills the credit card account
 * list. Picking an account looks up the customer's key in the database and loads that customer's
 * stored payment methods from the processor into the card list. OK validates the amount and, on
 * the card-present account, collects a signature. It then runs the charge task behind a progress
 * dialog and, on success, builds a Payment and hides the dialog. Callers read that Payment through
 * getPayment.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.PaymentMethodHelper;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.TaskProcessingStoredPaymentMethod;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignature;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dialog's outcome is the payment field, which stays null when the user cancels or the charge
 * fails.
 */
public class DialogPaymentMethodCharge extends SMoKEDialogWithEscape {

	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 4992047915632706383L;
	/**
	 * Only one of account and wholesaleAccount is expected to be set; if both are set, the
	 * customer key lookup uses the wholesale account.
	 */
	private HBAccount account = null;
	private WholesaleAccount wholesaleAccount = null;
	private Payment payment = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtChargeAmount = new HBTextField(10000.00, "Charge Amount", 3, true);
	private JComboBox<PaymentMethodHelper> cboCardsOnFile = new JComboBox<PaymentMethodHelper>();
	/**
	 * refNum, tranKey and batchKey are filled from the task only after a successful charge and
	 * then copied into the Payment.
	 */
	private Long refNum = null;
	private String tranKey = null;
	private String batchKey = null;
	private JComboBox<CreditCardAccount> cboCreditCardAccounts = new JComboBox<CreditCardAccount>();
	/**
	 * Shown only when the loaded methods include a default, so the asterisk explanation appears
	 * just when it applies.
	 */
	private HBLabel lblNote = new HBLabel("Note: * denotes the default payment method.");
	
	public DialogPaymentMethodCharge(HBUser user, HBAccount account) {
		this(user, account, null, null, null);
	}
	
	public DialogPaymentMethodCharge(HBUser user, WholesaleAccount wholesaleAccount) {
		this(user, null, wholesaleAccount, null, null);
	}
	
	/**
	 * A non-null paymentAmount locks the amount field to that value, and a non-null
	 * creditCardAccountId limits the account list to that one account. With a null user, setup is
	 * skipped, leaving both lists empty.
	 */
	public DialogPaymentMethodCharge(HBUser user, HBAccount account, WholesaleAccount wholesaleAccount, Double paymentAmount, Integer creditCardAccountId) {
		
		super(user);
		
		this.account = account;
		this.wholesaleAccount = wholesaleAccount;
		
		buildGUI();
		
		if (user != null)
			setup(paymentAmount, creditCardAccountId);
		
	}

	private void setup(Double paymentAmount, Integer creditCardAccountId) {
		
		txtChargeAmount.setHorizontalAlignment(JTextField.CENTER);
		txtChargeAmount.setMinDouble(0.0);
		txtChargeAmount.setShowMessageBox(false);
		txtChargeAmount.setRequireValue(true);
		if (paymentAmount != null) {
			txtChargeAmount.setObject(paymentAmount);
			txtChargeAmount.setEnabled(false);
		}
		
		Integer indexToSelect = null;
		
		cboCreditCardAccounts.setFont(new Font("Consolas", Font.PLAIN, 35));
		
		// The action listener is attached only after the list is filled, so adding items does not
		// trigger payment method lookups; the later setSelectedIndex fires it once.
		cboCreditCardAccounts.removeAllItems();
		if (creditCardAccountId == null) {
			LinkedHashMap<Integer, CreditCardAccount> creditCardAccounts = Processor.getCreditCardAccounts();
			int i = 0;
			for (CreditCardAccount cca : creditCardAccounts.values()) {
				cboCreditCardAccounts.addItem(cca);
				// indexToSelect ends on the last card-not-present account. For example, accounts
				// [card-present, CNP-A, CNP-B] give index 2. If none qualify, nothing is selected
				// here, and the card list stays empty until the user picks an account.
				if (cca.isCardNotPresentAccount())
					indexToSelect = i;
				i++;
			}
		} else {
			CreditCardAccount creditCardAccount = Processor.getCreditCardAccountById(creditCardAccountId);
			// An unknown id leaves the account list empty and nothing selected.
			if (creditCardAccount != null) { 
				cboCreditCardAccounts.addItem(creditCardAccount);
				indexToSelect = 0;
			}
		}
		
		cboCreditCardAccounts.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				retrievePaymentMethods();
			}
			
		});
		
		if (indexToSelect != null)
			cboCreditCardAccounts.setSelectedIndex(indexToSelect);
		
	}
	
	/**
	 * Returns the stored customer key tying this customer to the given credit card account. It
	 * returns null when neither account is set or no customer record exists for that pairing.
	 */
	private String getUSAePayCustomerKeyToUse(CreditCardAccount cca) {
		
		String customerKey = null;
		if (wholesaleAccount != null) {
			
			// customer type 1: wholesale account
			CreditCardAccountCustomer ccac = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(
					1,
					wholesaleAccount.getId(),
					null,
					cca.getId()
					);
			if (null != ccac)
				customerKey = ccac.getCreditCardCustomerKey();
			
		} else if (account != null) {
			
			// customer type 0: retail account
			CreditCardAccountCustomer ccac = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(
					0,
					account.getId(),
					null,
					cca.getId()
					);
			if (null != ccac)
				customerKey = ccac.getCreditCardCustomerKey();
			
		}
		return customerKey;
		
	}
	
	private void retrievePaymentMethods() {
		
		// Cleared first so that switching accounts never leaves cards from the previously selected
		// account in the list.
		cboCardsOnFile.removeAllItems();
		CreditCardAccount cca = cboCreditCardAccounts.getItemAt(cboCreditCardAccounts.getSelectedIndex());
		
		LOGGER.info("Retrieving customer payment methods...");
		// The account's type is used directly as an index into the type-name array.
		LOGGER.info("Credit Card Account -> " + cca.getName() +  " [" + cca.getId() + "] [type=" + CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[cca.getType()] + "]"); 
		
		// get the USAePay customer key to use
		String customerKey = getUSAePayCustomerKeyToUse(cca);
		// With no key, the processor is not called and the card list stays empty.
		if (customerKey == null) {
			JOptionPane.showMessageDialog(this, "This customer has no payment methods for this Credit Card Account on file.");
		} else {
			try {
				
				boolean hasDefault = false;
				
				List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(cca.getId(), customerKey);
				LOGGER.info("Customer " + customerKey + " has " + paymentMethods.size() + " payment methods");
				
				for (CCPPaymentMethod pm : paymentMethods) {
					PaymentMethodHelper pmh = new PaymentMethodHelper(cca.getId(), customerKey, pm.getKey(), pm.getCcnum4last(), pm.getExpires(), pm.getCardType(), pm.isDefault());
					LOGGER.info("Payment Method Key = " + pm.getKey() + " | SECONDARY SORT = " + pm.getSortord());
					pmh.switchToStringToCardNumber();
					cboCardsOnFile.addItem(pmh);
					if (pmh.isDefault())
						hasDefault = true;
				}
				
				// for clarity we show this label that shows a default if there is one
				lblNote.setVisible(hasDefault);
				
				// The first method is selected even when another one is marked default.
				if (cboCardsOnFile.getItemCount() > 0)
					cboCardsOnFile.setSelectedIndex(0);
				
			} catch (Exception e) {
				// Any processor or lookup failure is reported by its message. Items already added
				// before the failure stay in the list.
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		
		}

	}
	
	private void buildGUI() {
		
		setUndecorated(true);
		setTitle("Manual Credit Card Key In");
		setBounds(100, 100, 1059, 586);

		// Absolute positioning: every component below is placed with explicit pixel bounds.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				processCard();
			}
			
		});
		btnOk.setBounds(534, 425, 275, 138);
		contentPanel.add(btnOk);
		
		// Pressing Enter anywhere in the dialog triggers the charge.
		getRootPane().setDefaultButton(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		
		btnCancel.setBounds(249, 425, 275, 138);
		contentPanel.add(btnCancel);
		
		btnCancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
			
		});
		
		txtChargeAmount.setFontSize(90);
		
		txtChargeAmount.setBounds(249, 320, 560, 94);
		contentPanel.add(txtChargeAmount);
		txtChargeAmount.setColumns(10);
		txtChargeAmount.setFormatter(0);
		HBLabel lblCreditCardNumber = new HBLabel("Charge Amount");
		lblCreditCardNumber.setFontSize(20);
		lblCreditCardNumber.setHorizontalAlignment(SwingConstants.CENTER);
		
		lblCreditCardNumber.setBounds(26, 287, 1009, 32);
		contentPanel.add(lblCreditCardNumber);
		
		HBLabel label_1 = new HBLabel("New Charge to Card on File");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setFontSize(35);
		label_1.setBounds(26, 25, 1009, 65);
		contentPanel.add(label_1);
		
		HBLabel label = new HBLabel("Customer Credit Card On File");
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFontSize(20);
		label.setBounds(26, 182, 269, 37);
		contentPanel.add(label);
		
		cboCardsOnFile.setFont(new Font("Consolas", Font.PLAIN, 35));

		cboCardsOnFile.setBounds(26, 214, 1009, 47);
		contentPanel.add(cboCardsOnFile);
		
		HBLabel label_2 = new HBLabel("Credit Card Account");
		label_2.setHorizontalAlignment(SwingConstants.LEFT);
		label_2.setFontSize(20);
		label_2.setBounds(26, 92, 600, 37);
		contentPanel.add(label_2);
		
		cboCreditCardAccounts.setBounds(26, 124, 1009, 47);
		contentPanel.add(cboCreditCardAccounts);
		
		lblNote.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNote.setFontSize(16);
		lblNote.setBounds(311, 182, 374, 37);
		lblNote.setFontColorToYellow();
		contentPanel.add(lblNote);
		
	}
	
	/**
	 * Two nested try blocks split the failures. The outer one reports ExceptionSaveProblem from
	 * amount validation, selection or signature capture before any charge is attempted. The inner
	 * one reports anything thrown while running the charge and building the payment.
	 */
	protected void processCard() {
		
		try {
			
			Double amount = txtChargeAmount.validateDouble();
			
			PaymentMethodHelper pmh = cboCardsOnFile.getItemAt(cboCardsOnFile.getSelectedIndex());
			if (pmh == null)
				throw new ExceptionSaveProblem("No credit card is selected.");
			
			DigitalSignature ds = null;
			
			// A signature is collected only for the card-present account. Closing the signature
			// dialog without one aborts before the card is charged.
			if (pmh.getCreditCardAccountId().equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
				// obtain the digital signature
				DialogDigitalSignature d = new DialogDigitalSignature(user, DigitalSignature.TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, null, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				ds = d.getDigitalSignature();
				if (ds == null)
					throw new ExceptionSaveProblem("<html>Transaction not processed.</html>");
			}
			
			// now process the payment
			LOGGER.info("Attemping to charge customer.");
			LOGGER.info("Amount = " + amount);
			LOGGER.info("Payment Method Id = " + pmh.getId());
			LOGGER.info("Payment Method Card Number = " + pmh.getCardNumber());
			LOGGER.info("Payment Method Card Type = " + pmh.getCardType());
			LOGGER.info("Payment Method Expiration = " + pmh.getExpiration());
			LOGGER.info("Payment Method Default = " + pmh.isDefault());
			
			try {
				
				Utils.setWaitCursor(this);

				LOGGER.debug("Credit Card On File - Building Task");
				
				TaskProcessingStoredPaymentMethod t = new TaskProcessingStoredPaymentMethod(user, pmh, amount);
				
				LOGGER.debug("Credit Card On File - Task Built");
				LOGGER.debug("Credit Card On File - Starting Progress Bar");
				
				// The task's outcome is read right after setVisible returns, so the charge must
				// have finished by the time this progress dialog closes.
				DialogProgressBar pbd = new DialogProgressBar(user, t);
				
				LOGGER.debug("Credit Card On File - Progress Bar Constructed");
				
				pbd.setLocationRelativeTo(this);
				pbd.setVisible(true);
				
				LOGGER.debug("Credit Card On File - Progress Bar Done");
				
				Utils.setDefaultCursor(this);
				
				// check for errors
				if (t.getError() == null) {

					LOGGER.info(t.getResult() + " - REF NUM: " + t.getRefNumber());
					LOGGER.info(t.getResult() + " - TRAN KEY: " + t.getTranKey());
					batchKey = t.getBatchKey();
					
					try {
						// A reference that is not numeric, for example "ABC", leaves refNum null.
						// The success message then omits it.
						refNum = Long.parseLong(t.getRefNumber());
					} catch (NumberFormatException e) {
					}
					tranKey = t.getTranKey();
					String authCode = t.getAuthCode();

					String s = "Payment successful.<br>";
					if (refNum != null)
						s += "<br>Reference Number: " + refNum;
					if (tranKey != null)
						s += "<br>Tran Key: " + tranKey;
					
					Utils.showMessageInformation(s);
					
					// A charge on the card-present account is a retail payment; a charge on any
					// other account is a card-not-present payment.
					if (pmh.getCreditCardAccountId().equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
						
						// The retail payment receives refNum as is, so it may be null here.
						payment = new PaymentCreditRetail(
								null, 
								null, 
								user.getId(), 
								amount, 
								0.0, 
								null, 
								pmh.getLastFour(), 
								tranKey, 
								batchKey, 
								refNum, 
								authCode, 
								"Card On File [Retail]", 
								true, 
								pmh.getCreditCardAccountId()
								);
						
					} else {
						
						Integer 	id = null;
						Integer 	transactionId = null;
						int 		userId = user.getId();
						double 		tipAmount = 0.0;
						Integer 	tipInputtedByUserId = null;
						String 		lastFour = pmh.getLastFour();
						String 		entryMode = "Card On File [CNP]";
						boolean 	isSignatureRequired = true;
						Integer 	creditCardAccountId = pmh.getCreditCardAccountId();
						// The card-not-present payment receives 0 in place of a missing reference.
						// With reference "ABC", the retail branch passes null but this branch
						// passes 0.
						if (refNum == null)
							refNum = 0L;
						
						payment = new PaymentCreditCNP(id, transactionId, userId, amount, tipAmount, tipInputtedByUserId, lastFour, tranKey, batchKey, refNum, authCode, entryMode, isSignatureRequired, creditCardAccountId);
						
					}

					// ds exists only on the card-present path, so the signature is linked to the
					// same reference number as the retail payment.
					if (ds != null) {
						ds.setReferenceId(refNum);
					}
					
					// The dialog is hidden rather than disposed, so the caller can still read
					// getPayment afterwards.
					setVisible(false);
					
				} else {
					JOptionPane.showMessageDialog(this, t.getError());
				}
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
				e.printStackTrace();
			}
			
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
	}

	/**
	 * Null unless a charge succeeded during this dialog's use.
	 */
	public Payment getPayment() {
		return payment;
	}

}
