/*
 * Asks after a sale whether the guest wants the receipt by text message, e-mail, print, or not at
 * all. Three toggle buttons record the choices. setupSMS and setupEmail enable only the channels
 * that the receipt type and account allow, and every toggle refreshes the bottom button's label.
 * When the bottom button is pressed, complete reads the toggles into the sms, email and print
 * flags, runs each chosen action in that order and closes. The sending paths fetch the transaction
 * lazily through loadTransaction and cache it for reuse.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTransaction;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.SwingConstants;

public class DialogReceipt extends SMoKEDialogWithEscape {


	private static final long serialVersionUID = -3199838963838626080L;

	/**
	 * Builds a transaction receipt with id 3 for a user taken from SystemAccess and that user's
	 * account, then shows the dialog directly.
	 */
	public final static void main(String... args) {
		HBUser u = SystemAccess.getKosta();
		HBAccount account = u.getAccount();
		int transId = 3;
		ReceiptTransaction receipt = new ReceiptTransaction(new Timestamp(System.currentTimeMillis()), transId, SystemAccess.getKosta(), 0, 0, 0, 1, account, null, null, false);

		
		DialogReceipt d = new DialogReceipt(u, account, receipt, 1);
		d.setVisible(true);
	}
	
	
	private HBAccount account = null;
	private ReceiptMainClass receiptForTransaction = null;
	private int numberOfReceipts = 1;
	private Transaction transaction = null;
	
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSMS = new HBButton(true, Utils.htmlFormatTextSize("Text Message", "h1"));
	private HBButton btnEmail = new HBButton(true, Utils.htmlFormatTextSize("E-Mail", "h1"));
	private HBButton btnPrint = new HBButton(true, Utils.htmlFormatTextSize("Print<br>&nbsp;<br>&nbsp;", "h1"));
	private HBButton btnComplete = new HBButton("No Receipt");
	private HBLabel lblTitle = new HBLabel(true,"Would the Guest like a copy of their receipt?");
	
	
	private boolean sms = false;
	private boolean email = false;
	private boolean print = false;

	

	public DialogReceipt(HBUser user, HBAccount account, ReceiptMainClass receiptForTransaction, int numberOfReceipts) {
		super(user);
		this.account = account;
		this.receiptForTransaction = receiptForTransaction;
		this.numberOfReceipts = numberOfReceipts;
		
		buildGUI();
		
		// With a null user only the layout is built: there is no toggle setup, no availability
		// check and no default button, though the e-mail button still carries its checkEmail
		// listener from buildGUI.
		if(user != null) {
			setup(account);
			Utils.setDefaultButton(btnComplete);
		}
	}

	private void buildGUI() {
		setTitle("Customer Receipt");
		setBounds(100, 100, 1125, 477);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		btnComplete.setFont(HBLNFSettings.FONT_24);
		btnComplete.setBounds(23, 257, 1061, 152);
		contentPanel.add(btnComplete);
		btnComplete.setActionCommand("Cancel");
		btnComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				complete();
			}
		});
		
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(28);
		lblTitle.setBounds(23, 11, 1061, 59);
		contentPanel.add(lblTitle);
		
		
		btnSMS.setBounds(23, 94, 347, 152);
		contentPanel.add(btnSMS);
		
		
		btnEmail.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkEmail();
			}
		});
		btnEmail.setBounds(380, 94, 347, 152);
		contentPanel.add(btnEmail);
		
		
		btnPrint.setBounds(737, 94, 347, 152);
		contentPanel.add(btnPrint);
		
		
		HBLabel lblTitle_1 = new HBLabel(true ,"Select all the options you want below and click button at bottom.");
		lblTitle_1.setFontColorToYellow();
		lblTitle_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle_1.setFontSize(16);
		lblTitle_1.setBounds(23, 71, 1061, 20);
		contentPanel.add(lblTitle_1);
	}

	private void setup(HBAccount account) {
		
		// One shared listener, so any toggle re-reads all three switches and relabels the bottom
		// button.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateCompleteButton();
			}
		};
		btnSMS.addActionListener(al);
		btnEmail.addActionListener(al);
		btnPrint.addActionListener(al);
		
		
		btnSMS.setSwitchedButton(null, true);
		btnEmail.setSwitchedButton(null, true);
		btnPrint.setSwitchedButton(null, true);
		
		btnSMS.setSwitched(false);
		btnEmail.setSwitched(false);
		btnPrint.setSwitched(false);
		// Primes the flags from the freshly cleared switches, so all three start false.
		setFields();
		
		if(account != null) {
			lblTitle.setText("Would " + account.getFirstName() + " like a copy of their receipt?");
		}
		
		
		setupSMS();
		
		setupEmail();
		
		
		
	}

	/**
	 * SMS is enabled only for a transaction receipt whose account is opted in while the SMS module
	 * reports it can send; in every other case it stays disabled with the reason as its second
	 * line. The final check runs after that chain and overrides it, disabling the button even when
	 * every earlier condition passed.
	 */
	private void setupSMS() {
		btnSMS.setEnabled(false);
		if(receiptForTransaction.getReceiptType() != ReceiptMainClass.RECEIPT_TYPE_TRANSACTION) {
			btnSMS.setText(getTextForButton("Text Message", "UNAVAILABLE"), true);
		} else if(account != null) {
			if(SMSReady.checkModuleMessageSending()) {
				if(account.isOptedIn()) {
					btnSMS.setEnabled(true);
					btnSMS.setText(getTextForButton("Text Message", Utils.formatPhoneNumber(account.getPhoneNumber())), true);
				} else {
					btnSMS.setText(getTextForButton("Text Message", "NOT OPTED IN"), true);
				}
			} else {
				btnSMS.setText(getTextForButton("Text Message", "SMS Module Unavailable"), true);
			}
		} else {
			btnSMS.setText(getTextForButton("Text Message", "NO ACCOUNT"), true);
		}
		
		if(SystemAccess.isSMoKEManayunk()) {
			btnSMS.setText(getTextForButton("Text Message", "UNAVAILABLE"), true);
			btnSMS.setEnabled(false);
		}
	}

	/**
	 * Unlike SMS, e-mail is enabled for any transaction receipt with an account, even one without
	 * an address, so checkEmail can ask for it; only non-transaction receipts and a missing
	 * account leave it disabled.
	 */
	private void setupEmail() {
		btnEmail.setEnabled(false);
		if(receiptForTransaction.getReceiptType() != ReceiptMainClass.RECEIPT_TYPE_TRANSACTION) {
			btnEmail.setText(getTextForButton("E-Mail", "UNAVAILABLE"), true);
		} else if(account != null) {
			if(account.getEmail() != null && account.getEmail().length() > 0) {
				btnEmail.setEnabled(true);
				btnEmail.setText(getTextForButton("E-Mail", account.getEmail()), true);
			} else {
				btnEmail.setEnabled(true);
				btnEmail.setText(getTextForButton("E-Mail", "No Email"), true);
			}
		
		} else {
			btnEmail.setText(getTextForButton("E-Mail", "NO ACCOUNT"), true);
		}
	}

	/**
	 * Acts only when the account has no address. A valid entry is stored on the account, saved
	 * through the database, shown on the button, and the toggle is switched on. An invalid, empty
	 * or null response switches the toggle off so no e-mail is attempted.
	 */
	protected void checkEmail() {
		if(account.getEmail() == null || account.getEmail().length() <= 0) {
			String email = Utils.getUserResponseText(this, "What is the customer email address?", "");
			if(email != null && email.length() > 0) {
				if(Utils.validateEmail(email)) {
					account.setEmail(email);
					account.updateOrInsert(SmokeUtils.getDB());
					setupEmail();
					btnEmail.setSwitched(true);
				} else {
					Utils.showMessageError(email + " is not a valid email address!");
					btnEmail.setSwitched(false);
				}
			} else {
				btnEmail.setSwitched(false);
			}
		}
		
	}

	public String getTextForButton(String line1, String line2) {
		String fontTitle =  "h1";
		String fontValue =  "h2";
		return Utils.htmlFormatTextSize(line1, fontTitle) + "<br>" + Utils.htmlFormatTextSize(line2, fontValue);
	}
	
	/**
	 * setFields runs first so the flags match the toggles at the moment of the click; send
	 * failures are only printed, so the remaining actions and the close still happen.
	 */
	protected void complete() {
		
		setFields();
		
		if(sms) {
			sendSms();
		}
		if(email) {
			sendEmail();
		}
		if(print) {
			print();
		}
		super.close();
	}

	

	private void updateCompleteButton() {
		setFields();
		if(sms || email || print) {
			btnComplete.setText("Send/Print Receipts");
		} else {
			btnComplete.setText("No Receipt Needed");
		}
		
	}

	private void setFields() {
		sms = btnSMS.isSwitched();
		email = btnEmail.isSwitched();
		print = btnPrint.isSwitched();
	}

	public void sendSms() {
		
		try {
			// Opted-in status is checked again here, so a switched SMS toggle sends nothing for an
			// account that is not opted in.
			if(account != null && account.isOptedIn()) {
				loadTransaction();
				String text = transaction.getReceiptSms(account);
				SMSModule.queueSms(new SmsSent(account.getPhoneNumber(), text, "RECEIPT", false));
			}
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
	}

	public void sendEmail() {
		try {
			loadTransaction();
			SmokeUtils.emailTransaction(user, transaction, true);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
	}

	/**
	 * The transaction is fetched once by the receipt's id and cached; for other receipt types
	 * nothing is loaded and transaction stays as it was, while both send buttons are enabled only
	 * for transaction receipts.
	 */
	private void loadTransaction() throws ExceptionSmokeBasic {
		if(receiptForTransaction.getReceiptType() == ReceiptMainClass.RECEIPT_TYPE_TRANSACTION) {
			if(transaction == null) {
				transaction = SmokeUtils.getTransactionById(receiptForTransaction.getIdForReceipt());
			}
			if(transaction == null) {
				throw new ExceptionSmokeBasic("Could not find transaction!");
			}
		}
	}

	/**
	 * Prints numberOfReceipts copies; a missing printer is handled per copy and the loop
	 * continues, so with 2 copies and no printer, handle runs twice.
	 */
	public void print() {
		for(int i = 0; i < numberOfReceipts; i++) {
			try {
				ReceiptPrinter.printX(receiptForTransaction);
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		}
	}
}
