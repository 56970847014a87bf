/*
 * Charges a customer's stored card for either a retail or a wholesale account. The constructor
 * builds a fixed layout, then setup fills the credit card account combo; selecting an account runs
 * retrievePaymentMethods, which finds the customer's key for that account and lists the cards kept
 * under it. The OK button runs processCard, which checks the amount, asks for a signature on the
 * card-present account, runs the charge task behind a progress dialog and, on success, records a
 * Payment and hides the dialog. The charge result is then read through getPayment.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.PaymentMethodHelper;
import com.solvitor.smoke.creditCardProcessing.main.gui.tools.TaskProcessingStoredPaymentMethod;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebitOnlineStore;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignature;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Either customer field may be null; when both are set, the wholesale account decides which
 * customer key is used.
 */
public class DialogPaymentMethodCharge extends SMoKEDialogWithEscape {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	private static final long serialVersionUID = 4992047915632706383L;

	private HBAccount account = null;
	private WholesaleAccount wholesaleAccount = null;
	
	/**
	 * Set only inside processCard after the task reports no error.
	 */
	private Payment payment = null;

	private HBPanel contentPanel = null;

	private HBTextField txtChargeAmount = null;
	private JComboBox<PaymentMethodHelper> cboCardsOnFile = null;
	/**
	 * Filled from the last successful charge; refNum stays null when the reference number is not
	 * numeric.
	 */
	private Long refNum = null;
	private String tranKey = null;
	private String batchKey = null;
	
	private JComboBox<CreditCardAccount> cboCreditCardAccounts = null;

	/**
	 * Passes no amount and no account id, so the amount stays editable and every credit card
	 * account is offered.
	 */
	public DialogPaymentMethodCharge(HBUser user, HBAccount account) {
		
		this(user,account,null,null,null);

	}
	public DialogPaymentMethodCharge(HBUser user, WholesaleAccount wa) {
		
		this(user,null,wa,null,null);

	}
	
	/**
	 * A non-null paymentAmount is shown and locked; a non-null creditCardAccountId limits the
	 * account combo to that single account.
	 */
	public DialogPaymentMethodCharge(HBUser user, HBAccount account, WholesaleAccount wholesaleAccount, Double paymentAmount, Integer creditCardAccountId) {

		super(user);
		this.contentPanel =new HBPanel(new Object());

		this.txtChargeAmount = new HBTextField(Double.valueOf(10000D),"Charge Amount",3,true);
		this.cboCardsOnFile = new JComboBox<PaymentMethodHelper>();
		this.cboCreditCardAccounts = new JComboBox<CreditCardAccount>();

		this.account = account;
		this.wholesaleAccount = wholesaleAccount;

		// The fields must exist before buildGUI places them, and setup runs last so the account it
		// selects loads cards into an already built dialog.
		buildGUI();
		setup(paymentAmount, creditCardAccountId);

	}
	private void setup(Double paymentAmount, Integer creditCardAccountId) {

		txtChargeAmount.setHorizontalAlignment(HBTextField.CENTER);
		txtChargeAmount.setMinDouble(0D);
		txtChargeAmount.setShowMessageBox(false);
		txtChargeAmount.setRequireValue(true);

		if(paymentAmount != null) {

			txtChargeAmount.setObject(paymentAmount);
			txtChargeAmount.setEnabled(false);

		}

		// In the all-accounts branch each card-not-present account overwrites this, so the last
		// one wins; for accounts listed as card-present, CNP-A, CNP-B the index ends at 2.
		Integer indexToSelect = null;
		this.cboCreditCardAccounts.setFont(new Font("Consolas",Font.PLAIN,35));
		cboCreditCardAccounts.removeAllItems();
		
		if(creditCardAccountId == null) {

			final LinkedHashMap<Integer, CreditCardAccount> creditCardAccounts = Processor.getCreditCardAccounts();

			int i = 0;
			for(final CreditCardAccount cca : creditCardAccounts.values()) {

				cboCreditCardAccounts.addItem(cca);

				if(cca.isCardNotPresentAccount()) {

					indexToSelect = i;

				}

				i++;

			}

		} else {
			
			// If no account has this id the combo stays empty, nothing is selected and no cards
			// are loaded.
			CreditCardAccount creditCardAccount = Processor.getCreditCardAccountById(creditCardAccountId);
			if (creditCardAccount != null)  {
				cboCreditCardAccounts.addItem(creditCardAccount);
				indexToSelect = 0;
			}

		}

		// Attaching the listener only after the items are added keeps the filling loop from
		// triggering lookups; the explicit selection below fires one action event that loads cards
		// for the chosen account. With no index to select, cards load only once the user picks an
		// account.
		cboCreditCardAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				retrievePaymentMethods();
			}
		});

		if(indexToSelect != null) {

			cboCreditCardAccounts.setSelectedIndex(indexToSelect);

		}
		

	}

	/**
	 * Looks up the stored customer record by customer type (1 for wholesale, 0 for retail),
	 * customer id and credit card account id, and returns its key, or null when no customer is set
	 * or no record exists.
	 */
	private String getUSAePayCustomerKeyToUse(CreditCardAccount cca) {

		String customerKey = null;


		if(wholesaleAccount != null) {

			// customer type 1: wholesale account
			final CreditCardAccountCustomer ccac = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(1, wholesaleAccount.getId(), cca.getId());
			if(null != ccac) {

				customerKey = ccac.getCreditCardCustomerKey();

			}

		} else if	(account != null) {

			// customer type 0: retail account
			final CreditCardAccountCustomer ccac = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(0, account.getId(), cca.getId());
			if(null != ccac) {

				customerKey = ccac.getCreditCardCustomerKey();

			}

		}

		return customerKey;

	}

	/**
	 * Rebuilds the card list for the selected account; clearing first means a missing key or a
	 * failed lookup leaves no stale cards from the previous account.
	 */
	private void retrievePaymentMethods() {

		this.cboCardsOnFile.removeAllItems();
		final CreditCardAccount cca = this.cboCreditCardAccounts.getItemAt(this.cboCreditCardAccounts.getSelectedIndex());
		LOGGER.info("Retrieving customer payment methods...");
		// The account type is used as an index into the type name table for the log line.
		LOGGER.info("Credit Card Account -> " + cca.getName() + " [" + cca.getId() + "] [type=" + CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[cca.getType()] + "]");

		final String customerKey = getUSAePayCustomerKeyToUse(cca);
		// A null key means no card can be listed, so the user is told and the card combo stays
		// empty.
		if(customerKey == null) {

			JOptionPane.showMessageDialog(this, "This customer has no payment methods for this Credit Card Account on file.");

		} else {

			try {

				List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(cca.getId(), customerKey);
				LOGGER.info("Customer " + customerKey + " has " + paymentMethods.size() + " payment methods");

				for(CCPPaymentMethod pm : paymentMethods) {

					final PaymentMethodHelper pmh = new PaymentMethodHelper(cca.getId(), customerKey, pm.getKey(), pm.getCcnum4last(), pm.getExpires(), pm.getCardType(), pm.isDefault());
					LOGGER.info("Payment Method Key = " + pm.getKey() + " | SECONDARY SORT = " + pm.getSortord());
					pmh.switchToStringToCardNumber();
					cboCardsOnFile.addItem(pmh);

				}

				// Preselects the first card returned so OK can charge without another choice.
				if(cboCardsOnFile.getItemCount() > 0) {

					cboCardsOnFile.setSelectedIndex(0);

				}

			} catch (Exception e) {

				// Any failure in the lookup is shown by its message; cards added before the
				// failure stay in the combo.
				JOptionPane.showMessageDialog(this, e.getMessage());

			}

		}

	}

	/**
	 * Uses absolute positioning, so every component carries fixed bounds within the 1059 by 586
	 * window.
	 */
	private void buildGUI() {

		setUndecorated(true);
		setTitle("Manual Credit Card Key In");

		setBounds(100, 100, 1059, 586);

		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processCard();
			}
		});
		btnOk.setBounds(534, 425, 275, 138);
		contentPanel.add(btnOk);
		// Makes Enter run processCard as well.
		rootPane.setDefaultButton(btnOk);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(249, 425, 275, 138);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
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

		HBLabel lblNewCharge = new HBLabel("New Charge to Card on File");
		lblNewCharge.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewCharge.setFontSize(35);
		lblNewCharge.setBounds(26, 25, 1009, 65);
		contentPanel.add(lblNewCharge);

		HBLabel lblCardOnFile = new HBLabel("Customer Credit Card On File");
		lblCardOnFile.setHorizontalAlignment(SwingConstants.LEFT);
		lblCardOnFile.setFontSize(20);
		lblCardOnFile.setBounds(26, 182, 269, 37);
		contentPanel.add(lblCardOnFile);

		this.cboCardsOnFile.setFont(new Font("Consolas", Font.PLAIN, 35));
		this.cboCardsOnFile.setBounds(26, 214, 783, 47);
		contentPanel.add(this.cboCardsOnFile);

		HBLabel lblCreditCardAccount = new HBLabel("Credit Card Account");
		lblCreditCardAccount.setHorizontalAlignment(SwingConstants.LEFT);
		lblCreditCardAccount.setFontSize(20);
		lblCreditCardAccount.setBounds(26, 92, 600, 37);
		contentPanel.add(lblCreditCardAccount);

		this.cboCreditCardAccounts.setBounds(26, 124, 1009, 47);
		contentPanel.add(this.cboCreditCardAccounts);

		HBLabel lblNote = new HBLabel("Note: * denotes the default payment method.");
		lblNote.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNote.setFontSize(16);
		lblNote.setBounds(311, 182, 374, 37);
		lblNote.setFontColorToYellow();
		contentPanel.add(lblNote);

	}

	/**
	 * Validation problems, a missing card and a cancelled signature surface as
	 * ExceptionSaveProblem and are shown by the outer handler; failures while charging are shown
	 * by the inner handler and leave the dialog open for another try.
	 */
	protected void processCard() {

		try {

			final Double amount = this.txtChargeAmount.validateDouble();

			final PaymentMethodHelper pmh = cboCardsOnFile.getItemAt(cboCardsOnFile.getSelectedIndex());
			if(pmh == null) {

				throw new ExceptionSaveProblem("No credit card is selected.");

			}
			
			DigitalSignature ds = null;
			// Only the card-present account needs a signature; a null signature stops the charge
			// before any task runs.
			if(pmh.getCreditCardAccountId().equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
				
				final DialogDigitalSignature d = new DialogDigitalSignature(this.user, DigitalSignature.TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				ds = d.getDigitalSignature();
				
				if(ds == null) {
					
					throw new ExceptionSaveProblem("<html>Transaction not processed.</html>");
					
				}
				
			}
			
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
				// The task's outcome is read right after the progress dialog's setVisible returns.
				final TaskProcessingStoredPaymentMethod t = new TaskProcessingStoredPaymentMethod(this.user, pmh, amount);
				LOGGER.debug("Credit Card On File - Task Built");
				LOGGER.debug("Credit Card On File - Starting Progress Bar");
				DialogProgressBar pbd = new DialogProgressBar(this.user, t);
				LOGGER.debug("Credit Card On File - Progress Bar Constructed");
				pbd.setLocationRelativeTo(this);
				pbd.setVisible(true);
				LOGGER.debug("Credit Card On File - Progress Bar Done");
				Utils.setDefaultCursor(this);

				// A null error is treated as a successful charge; otherwise the error is shown and
				// no payment is recorded.
				if(t.getError() == null) {

					LOGGER.info(t.getResult() + " - REF NUM: " + t.getRefNumber());
					LOGGER.info(t.getResult() + " - TRAN KEY: " + t.getTranKey());

					this.batchKey = t.getBatchKey();
					try {

						// A reference number that cannot be parsed is dropped, so the success
						// message and payment carry a null reference.
						this.refNum = Long.parseLong(t.getRefNumber());

					} catch (NumberFormatException e) {
						// non-numeric reference numbers are ignored
					}
					this.tranKey = t.getTranKey();
					final String authCode = t.getAuthCode();

					// The message lists only the reference number and tran key that are present.
					String s = "Payment successful.<br>";

					if(this.refNum != null) {

						s = s + "<br>Reference Number: " + this.refNum;;

					}

					if(this.tranKey != null) {

						s = s + "<br>Tran Key: " + this.tranKey;;

					}
					
					Utils.showMessageInformation(s);
					
					// A charge on the card-present account is a retail payment; a charge on any
					// other account is a card-not-present payment.
					if(pmh.getCreditCardAccountId().equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
						
						// Both payment kinds take the same values from the charge and the selected
						// card; only the class and the label text differ.
						payment = new PaymentCreditDebit(null, null, this.user.getId(), amount, 0D, null, pmh.getLastFour(), this.tranKey, this.batchKey, this.refNum, authCode, "Card On File [Retail]", true, pmh.getCreditCardAccountId());
						
					} else {
						
						payment = new PaymentCreditDebitOnlineStore(null, null, this.user.getId(), amount, 0D, null, pmh.getLastFour(), this.tranKey, this.batchKey, this.refNum, authCode, "Card On File [CNP]", true, pmh.getCreditCardAccountId());
						
					}

					// Ties the captured signature to the charge's reference number, which may be
					// null when parsing failed.
					if(ds != null) {
						
						ds.setReferenceId(refNum);
						
					}

					// Hidden rather than disposed, so the stored payment stays readable through
					// getPayment.
					this.setVisible(false);
					
				} else {

					// ERROR
					JOptionPane.showMessageDialog(this, t.getError());

				}

			} catch (Exception e) {
				
				JOptionPane.showMessageDialog(this, e.getMessage());
				e.printStackTrace();
			
			}

		} catch (ExceptionSaveProblem e) {
			
			// Reports checks that failed before the charge task was built.
			JOptionPane.showMessageDialog(this, e.getMessage());
			
		}

	}
	
	/**
	 * Null until a charge succeeds; callers treat null as no payment taken.
	 */
	public Payment getPayment() {
		
		return this.payment;
		
	}

}
