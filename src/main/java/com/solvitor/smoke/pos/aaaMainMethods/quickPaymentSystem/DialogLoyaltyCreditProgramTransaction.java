/*
 * Takes a single free-typed amount as the sale, works out sales tax and total, collects cash or
 * card payments into a table, and saves the whole sale once the payments exactly cover the total.
 * The constructor sets the customer, builds the screen and then runs setup, which opens a trace
 * and asks the start-of-sale surveys. Every edit of the amount, toggle of the tax box and added
 * payment goes through updateAmountDueOrComplete, which rebuilds the figures with
 * buildTransactionNumbers and calls complete when the rounded balance reaches zero. complete then
 * writes the transaction, line items, payments and rewards, prints receipts and closes the dialog.
 * The account, the payment table, the trace id and the survey map are shared by all of these
 * steps.
 */
package com.solvitor.smoke.pos.aaaMainMethods.quickPaymentSystem;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTip;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTransaction;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBandItemNote;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.customers.RewardsTracking;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemNotes;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResult;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectOption;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogReceipt;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * A modal sale screen that also acts as the callback for its payment table and its amount field,
 * so edits to the amount come back through valueUpdated.
 */
public class DialogLoyaltyCreditProgramTransaction extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {

	private static final long serialVersionUID = 7892767302645543183L;
	
	/**
	 * Database handle used for the item lookup in buildTransactionNumbers and for every save done
	 * in complete and checkSurveys.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Keyed by survey id, this holds only results saved while no customer was set, so checkSurveys
	 * can later attach the customer's id to them and so the same survey is not asked twice in one
	 * sale.
	 */
	private HashMap<Integer, SurveyResult> surveyResultIdsSavedForThisTransaction = new HashMap<Integer, SurveyResult>();
	private HBButton btnCancelTransaction = new HBButton("Cancel Transaction");
	/**
	 * Null until setup creates a Trace. Each Trace.insertLog call returns the id to continue with,
	 * and the code stores it back here every time, so every log entry lands on one chain.
	 */
	private Integer traceId = null;
	/**
	 * Null means no customer. It is changed only through setAccount, and it decides the account id
	 * sent to card processing, surveys and rewards.
	 */
	private HBAccount account = null;
	protected final HBLabel lblUserLabel = new HBLabel(true, true, "User - ");
	protected HBLabel lblUser = new HBLabel("");
	protected final HBLabel lblAccountLabel = new HBLabel(true, true, "Account - ");
	protected HBLabel lblAccount = new HBLabel("");
	protected final HBLabel lblBirthdayLabel = new HBLabel(true, true, "Birthday - ");
	protected HBLabel lblBirthday = new HBLabel("");
	protected final HBLabel lblPhoneLabel = new HBLabel(true, true, "Phone - ");
	protected final HBLabel lblPhone = new HBLabel("");
	protected HBLabel lblItemsOnHoldBalance = new HBLabel("");
	protected final HBLabel lblItemsOnHoldBalanceLabel = new HBLabel("Balance - ");
	private HBPanel contentPane;
	private HBButton btnSendSMSForTransaction = new HBButton("Send SMS");
	private HBButton btnAccountSet = new HBButton("Set Customer");
	private HBButton btnAccountClear = new HBButton("Clear Customer");
	private final HBPanel panel = new HBPanel("Account Information");
	/**
	 * Built in buildGUI rather than at declaration, so setup and the focus call in the constructor
	 * must run after buildGUI or they meet a null field.
	 */
	private HBTextField txtAmountRequested;
	/**
	 * Each row is a Payment. Its row count decides whether the amount and the tax box can still be
	 * edited, and its sum is taken off the total to give the balance.
	 */
	protected HBTable tablePayments;
	/**
	 * Total, tax and balance are display only; setup disables them and updateAmountDueOrComplete
	 * writes their values.
	 */
	private HBTextField txtTotal = new HBTextField(null, "Total", 3, true, false, true);
	private HBTextField txtSalesTax = new HBTextField(null, "Sales Tax", 3, true, false, true);
	private HBTextField txtRemainingBalance = new HBTextField(null, "Remaining Balance", 3, true, false, true);
	
	/**
	 * The order of steps matters: the customer is set first so the start-of-sale surveys in setup
	 * can see it, and buildGUI must come before setup because setup formats txtAmountRequested,
	 * which buildGUI creates.
	 */
	public DialogLoyaltyCreditProgramTransaction(HBUser user, HBAccount account){
		super(user);
		
		lblUser.setBounds(93, 21, 144, 26);
		panel.add(lblUser);
		// The user label shows the employee id, not the user's name.
		lblUser.setText(user.getEmpId());
		
		setAccount(account);
		
		buildGUI();
		
		setup();
		
		Utils.setFocusForWindowOnOpen(this, txtAmountRequested);
		Utils.setDefaultCursor(this);
	}

	/**
	 * All four money fields start with formatter 0. updateAmountDueOrComplete later switches the
	 * amount field to a null formatter while it is editable and back to 0 once payments lock it.
	 */
	private void setup(){
		txtRemainingBalance.setFormatter(0);
		txtSalesTax.setFormatter(0);
		txtTotal.setFormatter(0);
		txtAmountRequested.setFormatter(0);
		
		int fontSize = 50;
		txtAmountRequested.setFontSize(fontSize);
		txtRemainingBalance.setFontSize(fontSize);
		txtSalesTax.setFontSize(fontSize);
		txtTotal.setFontSize(fontSize);
		
		txtSalesTax.setEnabled(false);
		txtTotal.setEnabled(false);
		txtRemainingBalance.setEnabled(false);
		
		// Creating the Trace gives the first trace id. complete extends that chain and closes it
		// when the sale is saved.
		Trace t = new Trace(user.getId());
		traceId = t.getId();
		
		// True selects the start-of-sale questions; complete asks the end-of-sale set with false.
		checkSurveys(true);
	}
	
	/**
	 * Fills or clears the customer labels and swaps the Set and Clear buttons. Both buttons share
	 * one position, so exactly one of them shows. Passing null returns the screen to a sale with
	 * no customer.
	 */
	private void setAccount(HBAccount account){
		this.account = account;
		
		if (null != this.account){
			lblAccount.setText(this.account.toString());
			lblAccountLabel.setVisible(true);
			lblPhone.setText(String.valueOf(this.account.getPhoneNumber()));
			lblPhoneLabel.setVisible(true);
			
			btnSendSMSForTransaction.setEnabled(true);
			
			btnAccountClear.setVisible(true);
			btnAccountSet.setVisible(false);
			
			// Announces the customer as arriving with "Transactions Started"; complete sends
			// "Transaction Completed" with the total at the end.
			if (account != null){
				SmokeUtils.notifyOfCustomerInStore(account, "Transactions Started", null, null);
			}
			
			// The birthday label and its text are only set when the account has a birthday.
			DateTime birthday = account.getBirthday();
			if (birthday != null){
				lblBirthday.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(birthday.getMillis()));
				lblBirthdayLabel.setVisible(true);
			}
			
		} else {
			// Clearing the customer also blanks and hides the balance label, and it disables SMS.
			lblAccount.setText("");
			lblAccountLabel.setVisible(false);
			lblPhone.setText("");
			lblPhoneLabel.setVisible(false);
			lblItemsOnHoldBalance.setText("");
			lblItemsOnHoldBalanceLabel.setVisible(false);
			
			btnSendSMSForTransaction.setEnabled(false);
			
			btnAccountClear.setVisible(false);
			btnAccountSet.setVisible(true);
			
			lblBirthday.setText("");
			lblBirthdayLabel.setVisible(false);
		}
	}
	
	/**
	 * Lays out every control with fixed pixel bounds. It also creates the amount field and the
	 * payment table, which the rest of the class relies on.
	 */
	private void buildGUI(){
		setTitle(SMoKEMetaData.getSystemName() + " Transaction");
		setBounds(1, 1, 877, 696);
		
		// complete places its take-out prompt relative to SmokeUtils.getActiveWindow(), so a
		// holder is created here if none exists yet.
		if (SmokeUtils.getActiveWindow() == null){
			SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
		}
		
		removeWindowListener();
		// windowClosing switches the default close operation to DO_NOTHING_ON_CLOSE, so the
		// window's own close control does not dismiss the sale. The dialog is left only through
		// cancelTransaction or complete, and both of them call super.close().
		WindowListener wl = new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			}
			
			public void windowClosed(WindowEvent e) {
				
			}
			
			// On every activation, the adapter's default runs first and then windowFullyActivated.
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				windowFullyActivated();
			};
		};
		this.addWindowListener(wl);
		
		// A null layout, so each component added below must be given setBounds to appear.
		contentPane =  new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnPayCash = new HBButton("Cash");
		btnPayCash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				payCash();
			}
		});
		btnPayCash.setBounds(573, 374, 131, 80);
		contentPane.add(btnPayCash);
		
		HBButton btnPayCardOnFile = new HBButton("<center>Card<br>On File");
		btnPayCardOnFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				payCardOnFile();
			}
		
		});
		btnPayCardOnFile.setBounds(714, 465, 131, 80);
		contentPane.add(btnPayCardOnFile);
		btnCancelTransaction.setBounds(573, 590, 272, 48);
		contentPane.add(btnCancelTransaction);
		
		btnCancelTransaction.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				cancelTransaction();
			}
		});
		
		panel.setBounds(573, 22, 273, 295);
		contentPane.add(panel);
		panel.setLayout(null);
		lblUserLabel.setBounds(18, 21, 65, 26);
		
		panel.add(lblUserLabel);
		lblUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblPhoneLabel.setBounds(18, 95, 65, 26);
		panel.add(lblPhoneLabel);
		lblPhoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblAccountLabel.setBounds(18, 58, 65, 26);
		panel.add(lblAccountLabel);
		lblAccountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBirthdayLabel.setBounds(18, 132, 65, 26);
		
		panel.add(lblBirthdayLabel);
		lblBirthdayLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBirthday.setBounds(93, 132, 172, 26);
		
		panel.add(lblBirthday);
		lblBirthday.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhone.setBounds(93, 95, 172, 26);
		
		panel.add(lblPhone);
		lblPhone.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhone.setVerticalAlignment(SwingConstants.BOTTOM);
		lblAccount.setBounds(93, 58, 172, 26);
		
		panel.add(lblAccount);
		lblAccount.setHorizontalAlignment(SwingConstants.LEFT);
		lblAccount.setVerticalAlignment(SwingConstants.BOTTOM);
		lblUser.setHorizontalAlignment(SwingConstants.LEFT);
		btnSendSMSForTransaction.setBounds(18, 228, 237, 48);
		
		panel.add(btnSendSMSForTransaction);
		btnSendSMSForTransaction.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				sendSMSForTransaction();
			} 
		});
				
		// SMS starts disabled here, even though setAccount has already run in the constructor.
		btnSendSMSForTransaction.setEnabled(false); 				
		// Set Customer and Clear Customer get identical bounds; setAccount keeps only one of them
		// visible.
		btnAccountSet.setBounds(18, 169, 237, 48);
		
		panel.add(btnAccountSet);
		btnAccountClear.setBounds(18, 169, 237, 48);
		
		panel.add(btnAccountClear);
		
		HBLabel lblUserLabel_1 = new HBLabel(true, true, "Subtotal");
		lblUserLabel_1.setVerticalAlignment(SwingConstants.TOP);
		lblUserLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserLabel_1.setBounds(7, 22, 152, 26);
		contentPane.add(lblUserLabel_1);
		
		txtAmountRequested = new HBTextField(null, "Amount Due", 3, true, false, true);
		// Registers this dialog as the field's callback, keyed by the field's hashCode.
		// valueUpdated ignores that id and always recalculates.
		txtAmountRequested.setCallback(txtAmountRequested.hashCode(), this);
		txtAmountRequested.setHorizontalAlignment(SwingConstants.CENTER);
		txtAmountRequested.setBounds(169, 22, 238, 65);
		contentPane.add(txtAmountRequested);
		txtAmountRequested.setColumns(10);
		
		HBButton btnPayCredit = new HBButton("Credit/Debit");
		btnPayCredit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				payCredit();
			}
		});
		btnPayCredit.setBounds(573, 465, 131, 80);
		contentPane.add(btnPayCredit);
		
		btnAccountClear.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				setAccount(null);
			} 
		}); 		
		
		btnAccountSet.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				setAccount();
			} 
		}); 
		
		JScrollPane spPayments = new JScrollPane();
		spPayments.setBounds(23, 374, 540, 171);
		contentPane.add(spPayments);
		
		// The payment table takes the basic Payment metadata with this dialog as its callback; the
		// table callbacks below do nothing.
		HBTableMetaData data = Payment.getMetaData(null, this, Payment.MDI_BASIC);
		tablePayments = new HBTable(data);
		spPayments.setViewportView(tablePayments);
		
		txtRemainingBalance.setHorizontalAlignment(SwingConstants.CENTER);
		txtRemainingBalance.setBounds(169, 250, 238, 65);
		contentPane.add(txtRemainingBalance);
		
		HBLabel lblUserLabel_1_1 = new HBLabel(true, true, "Balance Due");
		lblUserLabel_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblUserLabel_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserLabel_1_1.setBounds(57, 250, 102, 23);
		contentPane.add(lblUserLabel_1_1);
		// Gives the payment list a vertical scrollbar 50 pixels wide.
		spPayments.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		
		// cbSalesTax is declared further down, but as a field initializer it is built before the
		// constructor body runs, so it exists here. Toggling it recalculates, because the tax
		// choice changes both the item used and the TransactionNumbers flag.
		cbSalesTax .addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateAmountDueOrComplete();
			}
		});
		cbSalesTax .setBounds(23, 615, 219, 23);
		contentPane.add(cbSalesTax );
		
		HBLabel lblUserLabel_1_1_1 = new HBLabel(true, true, "Sales Tax");
		lblUserLabel_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblUserLabel_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserLabel_1_1_1.setBounds(57, 98, 102, 26);
		contentPane.add(lblUserLabel_1_1_1);
		
		txtSalesTax.setHorizontalAlignment(SwingConstants.CENTER);
		txtSalesTax.setBounds(169, 98, 238, 65);
		contentPane.add(txtSalesTax);
		
		HBLabel lblUserLabel_1_1_1_1 = new HBLabel(true, true, "Total");
		lblUserLabel_1_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblUserLabel_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserLabel_1_1_1_1.setBounds(57, 174, 102, 26);
		contentPane.add(lblUserLabel_1_1_1_1);
		
		txtTotal.setHorizontalAlignment(SwingConstants.CENTER);
		txtTotal.setBounds(169, 174, 238, 65);
		contentPane.add(txtTotal);
	}
	
	/**
	 * HBCheckBoxes For Taxes
	 */
	
	private HBCheckBox cbSalesTax = new HBCheckBox("Sales Tax Applied");
	
	private void payCardOnFile(){
		Payment p = null;
		try{	
			// An amount that fails validation goes to the ExceptionSaveProblem handler, which
			// shows it as an error.
			txtAmountRequested.validateDouble();
			if (!SMoKEMetaData.useInternalCreditCardProcessing()) {
				JOptionPane.showMessageDialog(this, "NEEDS IMPLEMENTED.");
			}
		} catch (ExceptionSaveProblem e){
			Utils.showMessageError(e);
		}
		
		// A row is only added, and the balance only recalculated, when a Payment was produced.
		if (p != null){
			tablePayments.addRow(p);
			
			updateAmountDueOrComplete();
		}
	}
	
	/**
	 * Card-present charge through the internal processor. When internal processing is off, it only
	 * shows a message and adds no payment.
	 */
	protected void payCredit(){
		Payment p = null;
		try{
			// The amount charged is the value typed in the amount field.
			Double amountDue = txtAmountRequested.validateDouble();
			if (SMoKEMetaData.useInternalCreditCardProcessing()) {
				try {
					// The account id is null when no customer is set. Each charge gets a fresh
					// transaction API id from Utils.
					p = Processor.process(user, Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, getAccountId(), amountDue, Utils.getNewTransactionApiId());
				} catch (ExceptionProcessing e) {
					// A processing failure is shown and leaves p null, so the table and balance
					// stay unchanged.
					Utils.showMessageError(e);
				}
			} else {
				JOptionPane.showMessageDialog(this, "NEEDS IMPLEMENTED.");
			}
		} catch (ExceptionSaveProblem e){
			Utils.showMessageError(e);
		}
		
		if (p != null){
			tablePayments.addRow(p);
			
			updateAmountDueOrComplete();
		}
	}
	
	protected void payCash(){
		Payment p = null;
		try{
			// Validates the typed amount first, so an invalid entry stops before the cash prompt
			// appears.
			txtAmountRequested.validateDouble();
			// The cash is compared with what is still due, tax included and earlier payments taken off.
			Double amountDue = txtRemainingBalance.validateDouble();
			
			DialogDoubleInput d = new DialogDoubleInput(user, "How much cash was received?", null, 0d, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Null when the cash prompt is dismissed without a value; in that case no payment is
			// made.
			Double received = d.getInputtedDouble();
			
			if (received != null){
				Double change = null;
				// Overpayment: with 23.54 due and 30.00 received, change is 6.46. The drawer is
				// opened recording 30.00 received and 6.46 change, but the payment is stored as
				// 23.54, so the table sums exactly to the amount due.
				if (received > amountDue){
					change = received - amountDue;
					OpenDrawerParams openDrawerParams = new OpenDrawerParams(user, "Cash Transaction", received, change, false);
					received = amountDue;
					SmokeUtils.openDrawer(openDrawerParams);
				} else {
					// Underpayment or exact amount: 10.00 against 23.54 is stored as 10.00 with no
					// change, leaving 13.54 due for further payments.
					SmokeUtils.openDrawer(new OpenDrawerParams(user, "Cash Transaction", received, 0d, false));
				}
				
				// The payment starts without a transaction id; complete sets it when the sale is
				// saved.
				p = new PaymentCash(null, null, user.getId(), received);
			}
		} catch (ExceptionSaveProblem e){
			Utils.showMessageError(e);
		}
		
		if (p != null){
			tablePayments.addRow(p);
			updateAmountDueOrComplete();
		}
	}
	
	/**
	 * Null when no customer is set.
	 */
	private Integer getAccountId(){
		Integer accountId = null;
		if (account != null){
			accountId = account.getId();
		}
		return accountId;
	}
	
	/**
	 * The single recalculation point, reached from amount edits, the tax box and each new payment.
	 * It can end the sale by calling complete.
	 */
	private void updateAmountDueOrComplete(){
		// Once any payment exists, the amount and the tax choice are locked, so the total cannot
		// change under payments already taken.
		txtAmountRequested.setEnabled(tablePayments.getRowCount() == 0);
		cbSalesTax.setEnabled(tablePayments.getRowCount() == 0);
		
		try {
			Double amountRequested = txtAmountRequested.validateDouble();
			
			// While editable, the field uses a null formatter. Once locked, it goes back to
			// formatter 0 and the value is written back into it.
			if (txtAmountRequested.isEnabled()){
				txtAmountRequested.setFormatter(null);
			} else {
				txtAmountRequested.setFormatter(0);
				txtAmountRequested.setObject(amountRequested);
			}
			
			double totalPayments = 0;
			for (HBObject hbo : tablePayments.getObjects()){
				Payment p = (Payment) hbo;
				totalPayments += p.getAmount();
			}
			
			// The displayed tax and total come from a freshly built TransactionNumbers, not from
			// any earlier state.
			TransactionNumbers tn = buildTransactionNumbers();
			txtSalesTax.setObject(tn.getSalesTax());
			txtTotal.setObject(tn.getTotal());
			
			// Rounded before the zero test, so sums such as 10.70 minus payments of 5.00 and 5.70
			// come out as exactly 0 rather than a tiny float remainder.
			double remainingBalance = Utils.round(tn.getTotal() - totalPayments);
			txtRemainingBalance.setObject(remainingBalance);
			
			// Both conditions are needed. With an amount of 0, the total and balance are 0 but
			// there are no payments, so nothing completes until money is taken.
			if (remainingBalance == 0 && totalPayments > 0){
				complete(tn);
			}
		} catch (ExceptionSaveProblem e){
			txtRemainingBalance.setObject(null);
			txtSalesTax.setObject(null);
			txtTotal.setObject(null);
		}
		
		txtAmountRequested.requestFocus();
	}
	
	/**
	 * Builds a TransactionNumbers holding one line priced at the typed amount. The tax box picks
	 * which item record is used, and it sets the flag that the constructor and the line item
	 * receive.
	 */
	private TransactionNumbers buildTransactionNumbers() {
		TransactionNumbers tn = null;
		try {
			Double amountRequested = txtAmountRequested.validateDouble();
			
			// The constructor receives true when the tax box is unchecked, and false when it is
			// checked.
			tn = new TransactionNumbers(!cbSalesTax.isSelected());
			// Item -104 is used normally and -105 when the tax box is checked.
			int id = -104;
			/** Sales Tax Condition */
			if (cbSalesTax.isSelected()) {
				id =  -105;
			}
			HBItem item = db.itemGetFromId(id);
			// The item's transaction SKU and the same negated tax flag create the line before its
			// price is known.
			TransactionItem ti = TransactionItem.createTransactionItem(item.getTransactionSku(true), user.getId(), !cbSalesTax.isSelected(), null);
			// When validateDouble returns null, no line is added and the figures are built from an
			// empty item list.
			if (null != amountRequested){
				ti.setItemName(item.getName());
				ti.setSalesEmployeeId(user.getId());
				
				// Retail and cost are both set to the typed amount, so the single line is sold at
				// exactly what was entered.
				ti.setItemSkuRetail(amountRequested);
				ti.setCost(amountRequested);
				tn.addTransactionItem(ti);
			}
		} catch (ExceptionSaveProblem e) {
			// An ExceptionSaveProblem is only printed, and tn is returned as it stands; it is null
			// if validation itself threw.
			e.printStackTrace();
		}
		
		return tn;
	}
	
	/**
	 * Saves the finished sale in a fixed order: end-of-sale surveys, take-out prompt, transaction
	 * row, line items, payments, rewards, then prints and receipt dialog. The trace is closed and
	 * the dialog shut last. Every line-item and payment step depends on trans.getId(), so the
	 * transaction must be inserted first.
	 */
	private void complete(TransactionNumbers tn){
		// Asks the end-of-sale surveys. It first attaches the customer to any results saved
		// earlier without one.
		checkSurveys(false);
		
		// Take-out stays true when the "track_takeout" property is missing or false, or when the
		// prompt returns no option.
		boolean takeout = true;
		if (SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")){
			HashMap<Integer, String> optionsTakeOut = new HashMap<Integer, String>();
			boolean includeOther = false;
			boolean allowCancel = false;
			// BooleanUtils maps false to 0 and true to 1 as option keys, and toBoolean turns the
			// chosen key back (0 to false, anything else to true). The prompt offers no cancel and
			// no "other".
			optionsTakeOut.put(BooleanUtils.toIntegerObject(false), "Staying");
			optionsTakeOut.put(BooleanUtils.toIntegerObject(true), "Take Out");
			DialogSelectOption d = new DialogSelectOption(user, "For here or to go?", "Is the customer staying or taking out?", optionsTakeOut, includeOther, allowCancel);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);
			Integer takeoutInteger = d.getSelectedOption();
			if (takeoutInteger != null){
				takeout = BooleanUtils.toBoolean(takeoutInteger);
			}
		}
		
		// Each insertLog returns the trace id to continue with, and it is stored back so later
		// entries chain on.
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION, user.getId(), "Saving transaction", tn.getTotal(), "");
		
		Timestamp dateTime = new Timestamp(System.currentTimeMillis());
		Integer accountId = null;
		if (null != account){
			accountId = account.getId();
		}
		// Built up in the line-item loop from discounted unit prices of reward-eligible items, and
		// later capped by what was paid in qualifying ways.
		double totalForRewards = 0;
		double total = tn.getTotal();
		double tax = tn.getSalesTax();
		
		double discountAmount = tn.getDiscount();
		
		boolean allPaymentsAreComps = true;
		
		LOGGER.trace(tablePayments.getRowCount() + " Payments");
		
		// Payment types whose id is at or above the "Payroll" type id count as comps. A single
		// payment with a lower type id clears allPaymentsAreComps.
		int maxPaymentType = SMoKEMetaData.getPaymentTypeIDs().get("Payroll");
		
		for (HBObject hbo : tablePayments.getObjects()){
			Payment payment = (Payment) hbo;
			if (payment.getPaymentType() < maxPaymentType){
				allPaymentsAreComps = false;
			}
		}
		
		// When every payment is a comp, the local tax used for the receipt and rewards becomes 0,
		// and the payments are trimmed to match the total.
		if (allPaymentsAreComps){
			tax = 0d;
			total = tn.getTotal();
			
			// A single comp is simply set to the total.
			if (tablePayments.getRowCount() == 1){
				Payment payment = (Payment) tablePayments.getObject(0);
				payment.setAmount(total);
				tablePayments.updateRow(0, payment);
			} else {
				// With several comps, the excess over the total is taken off the first payment
				// larger than that excess. The only caller runs this after the rounded balance
				// reached zero, so the excess is normally 0 or a rounding remainder. For example,
				// payments of 15.00 and 5.00 against 20.00 give an excess of 0, and 15.00 is
				// rewritten unchanged.
				double paymentTotal = 0;
				for (HBObject hbo : tablePayments.getObjects()){
					Payment payment = (Payment) hbo;
					paymentTotal += payment.getAmount();
				}
				
				double adjustedPaymentAmount = paymentTotal - total;
				
				boolean adjusted = false;
				int index = 0;
				for (HBObject hbo : tablePayments.getObjects()){
					if (!adjusted){
						Payment payment = (Payment) hbo;
						if (payment.getAmount() > adjustedPaymentAmount){
							payment.setAmount(Utils.round(payment.getAmount() - adjustedPaymentAmount));
							tablePayments.updateRow(index, payment);
							adjusted = true;
						}
					}
					
					index++;
				}
			}
		}
		
		LOGGER.trace("dateTime = " + dateTime);
		LOGGER.trace("accountId = " + accountId);
		LOGGER.trace("totalForRewards = " + totalForRewards);
		LOGGER.trace("total = " + total);
		LOGGER.trace("tax = " + tax);
		LOGGER.trace("totaldiscount = " + discountAmount);

		LOGGER.trace("Inserting Transaction");
		
		// The transaction is saved with status 0 and the current user as employee.
		Integer status = 0;
		Integer employeeId = user.getId();

			// No tip is taken at this point, so totalWithTip equals the total.
			double tip =  0;
			double totalWithTip = total + tip;
			String notes = null;
			Integer storeId = SmokeUtils.getStoreId();
			Integer stationId = SmokeUtils.getStation().getId();
			
			// Money figures come straight from tn. The take-out answer is the last argument.
			Transaction trans = new Transaction(null, new DateTime(), SmokeUtils.getDayForReporting(), status, discountAmount, tn.getCost(), tn.getProfit(), tn.getSubTotal(), tn.getSalesTax(), tn.getRoundUpAmount(),
					tn.getTotal(), accountId, employeeId, tip, totalWithTip, null, notes, null, traceId, storeId, stationId, true, takeout );
			
		// The insert assigns the id that every later line item, payment, trace update and receipt
		// uses.
		trans.updateOrInsert(db);
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION, user.getId(), "Transaction Saved - Transaction #" + trans.getId(), tn.getTotal(), "");
		
		LOGGER.trace("Transaction Inserted. Transaction ID = " + trans.getId());
		
		LOGGER.trace("Updating Trace...");
			
		// Links the trace chain to the saved transaction, so the log can be found from the sale.
		if (traceId != null){
			LOGGER.trace("Trace ID = " + traceId + " | Transaction ID = " + trans.getId());
			db.updateTrace(traceId, "transactionId", trans.getId());
			LOGGER.trace("Trace Updated");
		} else {
			LOGGER.trace("No Trace...why?!");
		}
		
		// The receipt uses the local tax and total, so a sale paid only by comps prints zero tax.
		ReceiptTransaction receiptForTransaction = new ReceiptTransaction(dateTime, trans.getId(), user, 
				discountAmount, tax, 0.00d, total, account, 0.00, total, true);
		
		RewardsProgram rewardsProgram = null;
		if (account != null){
			rewardsProgram = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
		}
		// The rewards notes start as a header describing the program and grow by one line per
		// item. They end up stored in the RewardsTracking record.
		String rewardsNotes = "REWARDS PROGRAM IS NOT ACTIVATED.";
		if (rewardsProgram != null){
			rewardsNotes = "REWARDS PROGRAM: " + rewardsProgram.getPointsNeededForReward() + " points for reward. " + rewardsProgram.getPointsMultiplier() + " points per dollar.\n";
			if (rewardsProgram.isAllowRewardsOnDiscountedItems()){
				rewardsNotes += "Points are allowed on discounted items.\n\n";
			} else {
				rewardsNotes += "Points are NOT given on discounted items.\n\n";
			}
		}
		
		LOGGER.trace("Inserting Transaction Line Items.");
		// Maps an item's row to its account-item id for items marked as account items. After a
		// successful line insert the entry is applied and removed; anything left over is reported
		// as an error.
		HashMap<Integer, Integer> accountUnpaidItemMap = new HashMap<Integer, Integer>();
		
		// Items are keyed by position from 0, so both loops and the unpaid-item map use the same
		// row numbers.
		LinkedHashMap<Integer, TransactionItem> items = new LinkedHashMap<Integer, TransactionItem>();
		
		int count = 0;
		for (TransactionItem ti : tn.getTransactionItems()){
			items.put(count++, ti);
		}
		
		int transactionLineNumber = 1;
		for (Map.Entry<Integer, TransactionItem> e : items.entrySet()){
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			// Hookah items update their hookah status with a coal count of -1 before saving.
			if (SMoKEMetaData.isHookah(item.getItemId())){
				LOGGER.trace("Is a hookah item. Updating hookah status.");
				HookahStatus hs = item.getHookahStatus();
				db.hookahStatusSetCoalCount(hs, -1);
			}
			
			if (item.isAccountItem()){
				// The account-item id is captured here because the item's id is cleared on the
				// next step.
				accountUnpaidItemMap.put(row, item.getId());
			}
			
			item.setId(null);
			
			// The first pass only writes "saving" log entries. The second pass, whose numbering
			// restarts at 1, inserts each line and writes the matching "saved" entry.
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM, user.getId(), transactionLineNumber++, item, tn.getTotal(), item.getNotes());
		}
		
		boolean containsAtleastOneSerialNumber = false;
		
		transactionLineNumber = 1;
		for (Map.Entry<Integer, TransactionItem> e : items.entrySet()){
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			// Ties the line to the new transaction's id and timestamp before any insert.
			item.setParentId(trans.getId(), trans.getTimestamp());

				// Runs the online store sync for each line, passing 1 and a note that names the
				// transaction.
				SmokeUtils.onlineStoreItemSync(null, item.getItemId(), 1, "Transaction #" + trans.getId());
		
			
			LOGGER.trace("Line Item #" + row + " - [itemId=" + item.getItemId() + "] " + item.getItemName());
			if (item.getSerializedItem() != null){
				containsAtleastOneSerialNumber = true;
			}
			
			// Lines are handled by type: item -1, monthly membership, annual membership, item -2,
			// and everything else. Only the last branch feeds rewards and settles unpaid account
			// items.
			if (item.getItemId() == -1){
				LOGGER.trace("Updating transaction with account id");
				// The account stored on the line is looked up and written onto the transaction.
				// Its name and id become the line's notes.
				HBAccount accountForVirtualGiftCard = db.accountGetById(item.getAccountId());
				db.transactionUpdateWithAccountId(trans.getId(), accountForVirtualGiftCard.getId());
				
				LOGGER.trace("Inserting Line Item");
				String itemNotes = accountForVirtualGiftCard.getFirstName() + " " + accountForVirtualGiftCard.getLastName() + " - " + accountForVirtualGiftCard.getId();
				item.setNotes(itemNotes);
				item.setItemName("Virtual Gift Card");
				
				db.transactionLineItemInsert(0, item, item.getSerializedItem());
				
				LOGGER.trace(new DateTime() + " - Virtual Gift Card - " + item.getTotal() + " - " + accountForVirtualGiftCard.getFirstName() + " " + accountForVirtualGiftCard.getLastName() + " - " + accountForVirtualGiftCard.getId());
				
				receiptForTransaction.addItem(new ReceiptItem(item));
			} else if (AccountLevel.isMembershipMonthly(item.getItemId())){
				LOGGER.trace("Inserting Membership Hayah");
				
				LOGGER.trace("");
				DateTime dt = new DateTime();
				AccountLevel accountLevel = null;
				for (AccountLevel al : AccountLevels.getActiveAccountLevels().values()){
					if (item.getItemId().equals(al.getItemId())){
						accountLevel = al;
						break;
					}
				}
				
				if (null != accountLevel){
					double amount = item.getTotal();
					for (int i = 0; i < item.getQuantity(); i++){
						AccountLevel.payMembershipToAccount(user, trans.getId(), account, accountLevel, dt.getMonthOfYear(), dt.getYear(), amount);
					}
				}
				
				// If the customer's current level differs, the customer is moved to the purchased
				// level and takes on its discounts. A save failure is shown, and the sale
				// continues.
				AccountLevel membershipCurrentlyOnAccount = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
				
				if (!membershipCurrentlyOnAccount.getId().equals(accountLevel.getId())){
					account.setAccountLevel(accountLevel.getId());
					account.setDiscounts(accountLevel.getDiscountsMap());
					try {
						account.updateOrInsert(db);
					} catch (Exception ex){
						Utils.showMessageError(ex);
					}
				}
			} else if (AccountLevel.isMembershipAnnual(item.getItemId())){
				LOGGER.trace("Inserting Membership Beast");
				
				LOGGER.trace("");
				DateTime dt = new DateTime();
				AccountLevel membership = null;
				AccountLevel membershipMonthly = null;
				
				for (AccountLevel m : AccountLevels.getActiveAccountLevels().values()){
					if (item.getItemId().equals(m.getItemId())){
						membership = m;
					} else {
						// When several levels qualify as monthly, the one seen last in the scan is
						// kept.
						if (m.getItemId() != null && AccountLevel.isMembershipMonthly(m.getItemId())){
							membershipMonthly = m;
						}
					}
				}
				
				if (null != membership){
					double amount = item.getTotal();
					int numberOfMonths = 12 * item.getQuantity();
					amount = Utils.round(amount / numberOfMonths);
					
					for (int month = 0; month < numberOfMonths; month++){
						AccountLevel.payMembershipToAccount(user, trans.getId(), account, membershipMonthly, dt.getMonthOfYear(), dt.getYear(), amount);
						
						dt = dt.plusMonths(1);
					}
				}
				
				AccountLevel membershipCurrentlyOnAccount = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
				
				if (!membershipCurrentlyOnAccount.getId().equals(membership.getId())){
					account.setAccountLevel(membership.getId());
					account.setDiscounts(membership.getDiscountsMap());
					try {
						account.updateOrInsert(db);
					} catch (Exception ex){
						Utils.showMessageError(ex);
					}
				}
			} else if (item.getItemId().intValue() == -2){
				LOGGER.trace("Item is a GC");
				LOGGER.trace("Inserting TLI for GC - itemId=" + item.getItemId());
				item.setItemName("Gift Certificate");
				db.transactionLineItemInsert(0, item, item.getSerializedItem());
				receiptForTransaction.addItem(new ReceiptItem(item));
			} else {
				
				// Item -99 is a coupon whose exact code is held in the line notes. The line is
				// renamed after the code.
				if (item.getItemId().intValue() == -99){
					LOGGER.trace("Item is a coupon. Loading coupon.");
					Coupon coupon = db.getCouponFromExactCode(item.getNotes());
					LOGGER.trace("Coupon = " + coupon.getCode());
					item.setItemName("COUPON - " + coupon.getCode());
					
					// The remaining-use count is only decreased in the database when the coupon
					// holds one.
					if (coupon.getUsesRemaining() != null){
						LOGGER.trace("Decreasing uses available by 1 for coupon.");
						db.executeUpdateOrDelete("update coupon set usesRemaining = usesRemaining - 1 where id = " + coupon.getId());
					}
				}
				
				double unitPrice = item.getItemRetail();
				// The discounted unit price drives rewards. The discount is held as a fraction (0.15
				// for 15 percent off): a retail price of 10 gives 8.50, what the line was sold for.
				// The quantity is not multiplied in.
				unitPrice = Utils.round(unitPrice * (1.0 - item.getDiscountPercentage()));
				
				receiptForTransaction.addItem(new ReceiptItem(item));
								LOGGER.trace("Inserting Transaction Line Item...");
				// A returned id above -1 means the line was stored. Only then is a matching unpaid
				// account item marked paid with the sale time, transaction and line ids, and
				// removed from the map.
				int transactionLineItemId = db.transactionLineItemInsert(0, item, item.getSerializedItem());
				
				if (transactionLineItemId > -1){
					Integer accountItemId = accountUnpaidItemMap.get(row);
					if (accountItemId != null){
						db.updateAccountUnpaidItem(accountItemId, dateTime, trans.getId(), transactionLineItemId);
						accountUnpaidItemMap.remove(row);
					}
				}
				
				LOGGER.trace("Transaction Line Item ID = " + transactionLineItemId);
				
				boolean eligibleForRewards = false;
				LOGGER.trace("Check item id " + item.getItemId() + " to see if eligible for rewards");
				// A per-item setting in the cigar table overrides the default. When that column is
				// null, the product type's default decides.
				Boolean eligibleForRewardsItemSpecificSetting = db.getBooleanResult("select eligibleForRewards from cigar where id = ? ", item.getItemId());
				if (eligibleForRewardsItemSpecificSetting == null){
					ProductType pt = ProductType.getProductTypeFromId(item.getProductType());
					eligibleForRewards = pt.isEligibleForRewards();
					LOGGER.trace("No item specific setting. Using product type default. Eligible: " + eligibleForRewards);
				} else {
					eligibleForRewards = eligibleForRewardsItemSpecificSetting.booleanValue();
					LOGGER.trace("Item specific setting. Eligible: " + eligibleForRewards );
				}
				
				// When the program allows rewards on discounted items, every eligible line counts.
				// Otherwise only lines with a zero discount count. The notes show points truncated
				// to an int: 8.50 at 2 points per dollar shows 17, and 8.55 at 1 shows 8.
				if (eligibleForRewards && rewardsProgram != null) {
					if (rewardsProgram.isAllowRewardsOnDiscountedItems()){
						totalForRewards += unitPrice;
						rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] received " + (int) (unitPrice * rewardsProgram.getPointsMultiplier()) + " points.\n";
					} else {
						if (item.getDiscountPercentage() == 0){
							totalForRewards += unitPrice;
							rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] received " + (int) (unitPrice * rewardsProgram.getPointsMultiplier()) + " points.\n";
						} else {
							rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] was discounted.\n";
						}
					}
				} else {
					rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] is not eligible for rewards.\n";
				}
				
				LOGGER.trace(new DateTime() + " - T# " + trans.getId() + " - ITEM: [" + item.getItemId() + "] " + item.getItemName() + " - " + item.getQuantity() + " - " + item.getTotal());
			}
			
			// Every branch ends with a "saved" trace entry for the line.
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM, user.getId(), transactionLineNumber++, item, tn.getTotal(), item.getNotes());
		}
		
		// Entries still present are account items whose line insert did not return a usable id.
		// Their ids are listed in an error dialog.
		if (!accountUnpaidItemMap.isEmpty()){
			String n = Utils.convertCollectionToString(accountUnpaidItemMap.values(), "<br>");
			JOptionPane.showMessageDialog(this, "<html>ERROR ID: AUIM-1281<br>A few account items were not applied!<br><br>Write these numbers down and contact support.<br>" + n + "</html");
		}
		
		// Cash, retail card and other payments qualify for rewards. Account-credit payments are
		// totalled separately and only count under the balance rule below.
		double rewardsValidPayments = 0d;
		double rewardsAccountPayments = 0d;
		// Both lists hold payment positions in the order the receipt received them through
		// addPayment.
		ArrayList<Integer> paymentsNeedingSignatures = new ArrayList<Integer>();
		ArrayList<Integer> paymentNeedingTipReceipt = new ArrayList<Integer>();
		
		LOGGER.trace("Inserting payments for transaction...");
		LOGGER.trace(tablePayments.getRowCount() + " Payments");
		
		int paymentIndex = 0;
		// The first pass writes only "saving" trace entries; the second pass stores each payment.
		for (HBObject hbo : tablePayments.getObjects()){
			Payment payment = (Payment) hbo;
			String details = payment.toString();
			if (payment instanceof PaymentComplimentary){
				PaymentComplimentary pc = (PaymentComplimentary) payment;
				details += pc.getNotes();
			}
			
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_PAYMENT, user.getId(), "Saving Payment #" + (paymentIndex++ + 1) + " - " + Constants.CURRENCY.format(payment.getAmount()), tn.getTotal(), details);
		}
		
		paymentIndex = 0;
		for (HBObject hbo : tablePayments.getObjects()){
			Payment payment = (Payment) hbo;
			LOGGER.trace("Inserting Payment #" + (paymentIndex + 1) + " = " + payment.toString());
			// The transaction id must be set before updateOrInsert, so the stored payment links to
			// the sale.
			payment.setTransactionId(trans.getId());
			payment.updateOrInsert(db);
			LOGGER.trace("Transaction Payment ID = " + payment.getId());
			LOGGER.info(new DateTime() + " - T# " + trans.getId() + " - PAYMENT: Type " + SMoKEMetaData.getPaymentTypes().get(payment.getPaymentType()) + " - " + payment.getAmount());
			receiptForTransaction.addPayment(payment);
			
			if (payment instanceof PaymentCash || payment instanceof PaymentCreditRetail || payment instanceof PaymentOther){
				rewardsValidPayments += payment.getAmount();
			} else if (payment instanceof PaymentAccountCredit){
				rewardsAccountPayments += payment.getAmount();
			}

			
			// A comp also gets its own comp record, and the amount is taken off that user's comp
			// allowance for the day.
			if (payment instanceof PaymentComplimentary){
				PaymentComplimentary comp = (PaymentComplimentary) payment;
				LOGGER.trace("Inserting comp payment - User ID = " + comp.getUserId() + " | Notes = " + comp.getNotes() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentComp(payment.getId(), comp.getUserId(), comp.getNotes(), comp.getPaymentType());
				
				LOGGER.trace("Decreasing comp for day for user - User ID = " + comp.getUserId() + " | Amount = " + payment.getAmount());
				db.decreaseComp(payment.getAmount(), comp.getUserId());
			}
			else if (payment instanceof PaymentCreditRetail) {
				PaymentCreditRetail pcd = (PaymentCreditRetail) payment;
				
				boolean printingReceipt = false;
				
				// whenToPrintReceipts of 0 gives every card payment a signature receipt, and 1
				// only those that require a signature. Card payments without a signature receipt
				// get a tip receipt when tips are accepted.
				if (SMoKEMetaData.whenToPrintReceipts().equals(0)){
					paymentsNeedingSignatures.add(paymentIndex);
					printingReceipt = true;
				} else if (SMoKEMetaData.whenToPrintReceipts().equals(1)){
					if (pcd.isSignatureRequired()){
						paymentsNeedingSignatures.add(paymentIndex);
						printingReceipt = true;
					}
				}
				
				if (!printingReceipt && AutomaticTipCalculator.doesAcceptTips()){
					paymentNeedingTipReceipt.add(paymentIndex);
				}
				
				LOGGER.trace("Inserting credit payment - Processor Reference ID = " + pcd.getReferenceId() + " | Last Four = " + pcd.getCreditCardLastFour() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentCreditDebit(pcd);
				
				LOGGER.trace("Setting transaction ID to USAePay backend - Processor Reference ID = " + pcd.getReferenceId() + " | Last Four = " + pcd.getCreditCardLastFour() + " | Transction ID = " + trans.getId());
				try {
					// Sends the saved transaction id to the processor for this card reference. A
					// failure is only shown, and saving continues.
					Processor.setTransactionId(pcd.getCreditCardAccountId(), pcd.getReferenceId(), trans.getId());
				} catch (ExceptionSmokeBasic e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
			}
			else if (payment instanceof PaymentCreditCNP) {
				// Card-not-present payments follow the same receipt, tip and processor steps as
				// card-present ones.
				PaymentCreditCNP pcdCNP = (PaymentCreditCNP) payment;
				
				boolean printingReceipt = false;
				
				if (SMoKEMetaData.whenToPrintReceipts().equals(0)){
					paymentsNeedingSignatures.add(paymentIndex);
					printingReceipt = true;
				} else if (SMoKEMetaData.whenToPrintReceipts().equals(1)){
					if (pcdCNP.isSignatureRequired()){
						paymentsNeedingSignatures.add(paymentIndex);
						printingReceipt = true;
					}
				}
				
				if (!printingReceipt && AutomaticTipCalculator.doesAcceptTips()){
					paymentNeedingTipReceipt.add(paymentIndex);
				}
				
				LOGGER.trace("Inserting credit payment - Processor Reference ID = " + pcdCNP.getReferenceId() + " | Last Four = " + pcdCNP.getCreditCardLastFour() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentCreditDebit(pcdCNP);
				
				LOGGER.trace("Setting transaction ID to USAePay backend - Processor Reference ID = " + pcdCNP.getReferenceId() + " | Last Four = " + pcdCNP.getCreditCardLastFour() + " | Transction ID = " + trans.getId());
				try {
					Processor.setTransactionId(pcdCNP.getCreditCardAccountId(), pcdCNP.getReferenceId(), trans.getId());
				} catch (ExceptionSmokeBasic e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
			}
			else if (payment instanceof PaymentAccountCredit){
				// An account-credit payment also stores a link between the payment and the account
				// it drew on.
				PaymentAccountCredit pa = (PaymentAccountCredit) payment;
				LOGGER.trace("Inserting comp payment - Account ID = " + pa.getAccountId() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentAccount(payment.getId(), pa.getAccountId());
			} else if (payment instanceof PaymentGiftCertificate){
				PaymentGiftCertificate pgc = (PaymentGiftCertificate) payment;
				LOGGER.trace("Inserting GC Payment - GC ID = " + pgc.getGiftCardId() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentGiftCertificate(payment.getId(), pgc.getGiftCardId());
				
				// Gift certificate payments always get a signature receipt.
				paymentsNeedingSignatures.add(paymentIndex);
			} else if (payment instanceof PaymentOther){
				PaymentOther pp = (PaymentOther) payment;
				LOGGER.trace("Inserting Other Payment - Notes = " + pp.getNotes() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentOther(payment.getId(), pp);
			}
			
			String details = payment.toString();
			if (payment instanceof PaymentComplimentary){
				PaymentComplimentary pc = (PaymentComplimentary) payment;
				details += pc.getNotes();
			}
			
			// This is the only increment of paymentIndex in the loop, so during the branches above
			// it equals the number of payments already handled.
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION_PAYMENT, user.getId(), "Payment #" + (paymentIndex++ + 1) + " Saved - " + Constants.CURRENCY.format(payment.getAmount()), tn.getTotal(), details);
		}
		
		// Rewards are granted only with a program, a customer, and the customer's eligibility for
		// that program.
		if (rewardsProgram != null && account != null && account.isEligibleForRewards(user, rewardsProgram)){
			LOGGER.trace("Adding rewards for items...");
			
			// Tax is taken off both payment totals. For example, cash of 10.70 with 0.70 tax
			// leaves 10.00, and no account credit becomes -0.70.
			rewardsValidPayments = Utils.round(rewardsValidPayments - tax);
			rewardsAccountPayments = Utils.round(rewardsAccountPayments - tax);
			double totalWithoutTax = total - tax;
			
			// Account credit only makes up a shortfall when the customer's virtual gift card
			// balance is positive. Otherwise the notes are replaced, not extended, with a
			// negative-balance message.
			if (rewardsValidPayments < totalForRewards && account != null && rewardsAccountPayments > 0){
				double accountGiftCardBalance = account.getVirtualGiftCardBalance();
				if (accountGiftCardBalance > 0){
					rewardsValidPayments += rewardsAccountPayments;
				} else {
					rewardsNotes = "Account in negative status. " + Constants.CURRENCY.format(accountGiftCardBalance);
				}
			}
			
			// One cent of slack: 9.995 paid against 10.00 is left alone. 8.00 paid against 10.00
			// notes the 2.00 shortfall and caps the rewards total at 8.00.
			if (rewardsValidPayments + .01d < totalForRewards){
				rewardsNotes += "\n\n" + Constants.CURRENCY.format(Utils.round(totalForRewards - rewardsValidPayments)) + " was not put towards rewards due to not\nenough being paid in cash/credit or a portion\nwas paid with account in negative status.";
				totalForRewards = rewardsValidPayments;
			}
			
			totalForRewards = Utils.round(totalForRewards);
			int points = rewardsProgram.getPoints(totalForRewards);
			if (points == 0){
				rewardsNotes += "\n Note: Rewards not given on discounted items.";
			}
			
			LOGGER.info("Total For Rewards = " + Constants.CURRENCY.format(totalForRewards));
			LOGGER.info("Points For Rewards = " + points);
			LOGGER.info("Notes = " + rewardsNotes);
			
			// Records the pre-tax total, the points, the multiplier and the notes against the
			// transaction. The program then processes rewards with this dialog as parent.
			RewardsTracking rt = new RewardsTracking(null, account.getId(), new DateTime(dateTime.getTime()), totalWithoutTax, 0, trans.getId(), points, rewardsProgram.getPointsMultiplier(), rewardsNotes);
			rt.updateOrInsert(db);
			
			rewardsProgram.processRewards(this, user, account);
		} else {
			LOGGER.trace("No rewards for items!");
		}
		
		if (containsAtleastOneSerialNumber){
			int fb = JOptionPane.showConfirmDialog(this, "<html>1 or more items have Serial Numbers.<br><br>Do you want those printed on the receipt?", "Print Serial Numbers?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (fb == JOptionPane.YES_OPTION){
				receiptForTransaction.setPrintSerialNumbers();
			}
		}
		
		// Passed to the receipt dialog. It becomes the number of signature receipts, and is
		// replaced by the number of tip receipts when there are any. A missing printer is handled
		// per print, and the loop goes on.
		int numberOfReceipts = 1;
		if (paymentsNeedingSignatures.size() > 0){
			for (int i = 0; i < paymentsNeedingSignatures.size(); i++){
				try {
					receiptForTransaction.setPaymentToPrint(paymentsNeedingSignatures.get(i));
					ReceiptPrinter.printX(receiptForTransaction);
				} catch (ExceptionPrinterMissing e) {
					e.handle();
				}
			}
			String people = " all " + paymentsNeedingSignatures.size() + " customers each sign an individual receipt.";
			if (paymentsNeedingSignatures.size() == 1){
				people = " the customer sign the receipt.";
			}
			
			numberOfReceipts = paymentsNeedingSignatures.size();
			
			JOptionPane.showMessageDialog(this, "<html>Please have" + people + "</html>");
		}
		
		if (paymentNeedingTipReceipt.size() > 0){
			// The tip receipt wraps the main receipt and picks each payment by its stored
			// position.
			ReceiptTip rTip = new ReceiptTip(receiptForTransaction);
			for (int i = 0; i < paymentNeedingTipReceipt.size(); i++){
				try {
					rTip.setPaymentToPrint(receiptForTransaction.getPayment(paymentNeedingTipReceipt.get(i)));
					ReceiptPrinter.printX(rTip);
				} catch (ExceptionPrinterMissing e) {
					e.handle();
				}
			}
			String people = " all " + paymentNeedingTipReceipt.size() + " customers each sign an individual tip receipt.";
			if (paymentNeedingTipReceipt.size() == 1){
				people = " the customer sign the receipt.";
			}
			
			numberOfReceipts = paymentNeedingTipReceipt.size();
			
			JOptionPane.showMessageDialog(this, "<html>Please have" + people + "</html>");
		}
		
		// Collects the distinct item ids. General notes, loaded with a null item id, come first,
		// then the notes for each item. Every note prints once as a band. A missing printer stops
		// the remaining bands because the try surrounds the whole loop.
		HashSet<Integer> itemIdsForPrintingNotes = new HashSet<Integer>();
		for (Map.Entry<Integer, TransactionItem> e : items.entrySet()){
			TransactionItem item = e.getValue();
			itemIdsForPrintingNotes.add(item.getItemId());
		}
		
		LinkedList<ItemNotes> itemNotes = db.itemNotesGet(null, false, true, true, new DateTime());
		
		for (Integer itemId : itemIdsForPrintingNotes){
			LinkedList<ItemNotes> itemNotesForSpecificItem = db.itemNotesGet(itemId, true, true, true, new DateTime());
			itemNotes.addAll(itemNotesForSpecificItem);
		}
		
		try {
			for (ItemNotes itemNote : itemNotes){
				SmokeUtils.printReceiptBandX(new ReceiptBandItemNote(itemNote, account), 1);
			}
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
		
		// Resets the receipt from the per-payment signature prints back to a full transaction
		// receipt without a signature line.
		receiptForTransaction.setReceiptType(ReceiptMainClass.RECEIPT_TYPE_TRANSACTION);
		receiptForTransaction.setPaymentToPrint(null);
		receiptForTransaction.setPrintSignatureLine(false);
		
		DialogReceipt d = new DialogReceipt(user, account, receiptForTransaction, numberOfReceipts);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// Writes the closing trace entry and closes the trace chain.
		if (traceId != null){
			traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_COMPLETED, user.getId(), "Closed to transaction " + trans.getId(), tn.getTotal(), "");
			db.traceClose(traceId);
		}
		
		if (account != null){
			SmokeUtils.notifyOfCustomerInStore(account, "Transaction Completed", total, 1);
		}
		
		// Closes the dialog only after everything above has been saved and printed.
		super.close();
	}
	
	/**
	 * Finds or creates a customer; a null result leaves the current customer as it was.
	 */
	protected void setAccount(){
		HBAccount hba = SmokeUtils.findCreateAccount(user);
		if (hba != null){
			setAccount(hba);
		}
	}
	
	/**
	 * SMS needs a customer; without one it only shows an error.
	 */
	protected void sendSMSForTransaction(){
		if (account == null){
			Utils.showMessageError("Must select a customer first.");
		} else {
			SmokeUtils.sendSMS(this, user, account);
		}
	}
	
	/**
	 * Closes without saving anything. When cash or card-present payments exist it asks first, then
	 * reminds the user to return the cash and to void the card charges outside the system. For
	 * example, 20.00 cash and one 15.00 card payment give two warnings.
	 */
	protected void cancelTransaction(){
		boolean doClose = false;
		
		double cash = 0;
		double credit = 0;
		LinkedList<Payment> creditCardPayments = new LinkedList<Payment>();
		for (HBObject hbo : tablePayments.getObjects()){
			Payment p = (Payment) hbo;
			if (p instanceof PaymentCash){
				cash += p.getAmount();
			} else if (p instanceof PaymentCreditRetail){
				credit += p.getAmount();
				creditCardPayments.add(p);
			}
		}
		
		// With no cash and no card-present payments, the dialog closes without asking.
		if ((cash > 0) || (credit > 0)){
			String s = "";
			if (credit > 0){
				s = "<br><br>This will cancel this transaction, but you will need to manually void the credit card payments.";
			}
			
			int fb = Utils.getUserResponseYesOrNo(this, "Cancel Tranaction?", "Are you sure you want to cancel?" + s);
			if (fb == JOptionPane.YES_OPTION){
				doClose = true;
				
				if (cash > 0){
					Utils.showMessageWarning(this, "Please return " + Constants.CURRENCY.format(cash) + " of cash to the customer.");
				}
				
				if (credit > 0){
					Utils.showMessageWarning(this, "You have " + creditCardPayments.size() + " credit card payment(s) totaling to " + Constants.CURRENCY.format(credit)	+ ".<br><br>You will need to void these out on your backend or the customer will still be charged.");
				}
				
			}
		} else {
			doClose = true;
		}
		
		if (doClose){
			super.close();
		}
	}
	
	/**
	 * First attaches the customer's id to any results saved earlier without one. Then, for each
	 * survey of this phase, it asks only when no earlier answer exists.
	 */
	private void checkSurveys(boolean startOfTransaction){
		Integer accountId = null;
		if (account != null){
			accountId = account.getId();
			
			for (SurveyResult sr : surveyResultIdsSavedForThisTransaction.values()){
				if (sr.getAccountId() == null){
					sr.setAccountId(accountId);
					db.surveyResultUpdateWithAccountId(sr.getId(), accountId);
				}
			}
		}
		
		for (SurveyQuestion sq : SMoKEMetaData.getSurveys(startOfTransaction)){
			boolean alreadyHaveResult = false;
			
			// Surveys meant only for customers are skipped when no customer is set.
			if (sq.isOnlyAskAccounts() && account == null){
				alreadyHaveResult = true;
			}
			
			if (!alreadyHaveResult){
				// A stored result for this customer and survey counts as already answered; with no
				// customer the id passed is null.
				Integer surveyResultForAccount = db.surveyResultGetForAccountForSurvey(accountId, sq.getId());
				if (surveyResultForAccount != null){
					alreadyHaveResult = true;
				}
			}
				
			if (!alreadyHaveResult && surveyResultIdsSavedForThisTransaction.containsKey(sq.getId())){
				alreadyHaveResult = true;
			}
			
			if (!alreadyHaveResult){
				// The question can be cancelled; a null selection saves nothing.
				DialogSelectOption d = new DialogSelectOption(user, sq.getName(), sq.getQuestion(), sq.getOptionsMap(), sq.includeOther(), true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
				if (d.getSelectedOption() != null){
					SurveyResult sr = new SurveyResult(null, sq.getId(), d.getSelectedOption(), d.getOtherReason(), accountId, null, user.getId());
					
					int surveyResultId = db.surveyResultInsert(sr);
					sr.setId(surveyResultId);
					
					// Only results saved without a customer go into the map, so a customer set
					// later can still be attached to them.
					if (accountId == null){
						surveyResultIdsSavedForThisTransaction.put(sr.getSurveyId(), sr);
					}
				}
			}
		}
	}

	/**
	 * Selecting or clicking payment rows does nothing; the table callbacks are left empty.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	/**
	 * Any change to the amount field recalculates the figures. The id, the value and the validity
	 * flag are ignored.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		this.updateAmountDueOrComplete();
	}
}
