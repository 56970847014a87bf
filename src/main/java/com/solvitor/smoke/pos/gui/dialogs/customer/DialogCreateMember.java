/*
 * Runs a staff-facing dialog that turns a customer account into a paid member. It steps through
 * four panels that share the same bounds, only one visible at a time: find an existing account, or
 * create one if none is found; pick one of two membership options; then collect payments until the
 * balance reaches zero. The account, the chosen option index, the month count and the payment list
 * are fields shared across these steps. When the balance hits zero, insertPayment writes the
 * transaction, payments, line items and membership-paid rows, and convertToMember then saves the
 * account's new level and discounts.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.MembershipPaid;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPayment;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.joda.time.DateTime;

/**
 * A modal-style wizard whose state moves forward only through the button handlers wired in the
 * constructor, so each method assumes the earlier steps have already set account and option.
 */
public class DialogCreateMember extends SMoKEDialogWithEscape {

	
	private static final long serialVersionUID = 3352867744624900431L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Stays null until findAccount or createNewAccount returns one; the membership and payment
	 * steps dereference it without checking.
	 */
	private HBAccount account = null;
	/**
	 * Index into the list from AccountLevels.getActiveAccountLevels(), also stored as the
	 * account's level by convertToMember.
	 */
	private int option = 0;
	/**
	 * Number of membership line items and MembershipPaid rows to write, and the multiplier for the
	 * transaction total: 2 for the first option, 12 for the second.
	 */
	private int monthsToCharge = 0;
	private JPanel pFindAccount = new JPanel();
	private JPanel pCreateAccount = new JPanel();
	private JLabel lblAccount = new JLabel("Account: ");
	private final JPanel pChooseMembership = new JPanel();
	private final JLabel lblOption = new JLabel("Select an option...");
	private final JButton btnOption = new JButton("<html><center>Option 1 = $60/month<br>\r\n15% off everything<br>\r\nPay Monthly <br>\r\n(2 months required to startup)<br>\r\n</html>");
	private final JButton btnOption_1 = new JButton("<html><center>Option 2 = $600/year<br>\r\n25% off everything<br>\r\nPay Annually\r\n</html>");
	private JPanel pPayments = new JPanel();
	private final JButton btnCancel = new JButton("Cancel");
	/**
	 * The three currency fields are display-only; updateTotal keeps payments and balance in step
	 * with the amount due.
	 */
	private JFormattedTextField txtAmountDue = new JFormattedTextField(Constants.CURRENCY);
	private JFormattedTextField txtPayments = new JFormattedTextField(Constants.CURRENCY);
	private JFormattedTextField txtBalance = new JFormattedTextField(Constants.CURRENCY);

	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 */
	public DialogCreateMember(HBUser user) {
		// Every panel is placed at the same bounds (0, 36, 465, 121), so they stack. The
		// visibility calls at the end leave only the find-account panel showing at first.
		super(user);
		setTitle("New Member");
		setBounds(100, 100, 486, 308);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		pFindAccount.setLayout(null);
		pFindAccount.setBounds(0, 36, 465, 121);
		
		contentPanel.add(pFindAccount);
		
		JButton btnFindExistingAccount = new JButton("Find Existing Account");
		btnFindExistingAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findAccount();
			}
		});
		btnFindExistingAccount.setBounds(10, 41, 445, 69);
		pFindAccount.add(btnFindExistingAccount);
		
		JLabel lblDoesThis = new JLabel("<html> Does this customer already have an account created?<br>       Search by their name, number and email to ensure we don't already have one!</html>");
		lblDoesThis.setHorizontalAlignment(SwingConstants.CENTER);
		lblDoesThis.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblDoesThis.setBounds(10, 11, 445, 29);
		pFindAccount.add(lblDoesThis);
		pCreateAccount.setBounds(0, 36, 465, 121);
		
		contentPanel.add(pCreateAccount);
		pCreateAccount.setLayout(null);
		
		JLabel lblNoAccount = new JLabel("No account located. Create a new one!");
		lblNoAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblNoAccount.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNoAccount.setBounds(10, 11, 445, 14);
		pCreateAccount.add(lblNoAccount);
		
		JButton btnCreateNewAccount = new JButton("Create New Account");
		btnCreateNewAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewAccount();
			}
		});
		btnCreateNewAccount.setBounds(10, 30, 445, 80);
		pCreateAccount.add(btnCreateNewAccount);
		pChooseMembership.setLayout(null);
		pChooseMembership.setBounds(0, 36, 465, 121);
		
		contentPanel.add(pChooseMembership);
		lblOption.setHorizontalAlignment(SwingConstants.CENTER);
		lblOption.setVerticalAlignment(SwingConstants.TOP);
		lblOption.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblOption.setBounds(10, 11, 445, 14);
		pChooseMembership.add(lblOption);
		btnOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				option1();
			}
		});
		btnOption.setBounds(10, 32, 226, 84);
		pChooseMembership.add(btnOption);
		btnOption_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				option2();
			}
		});
		btnOption_1.setBounds(241, 30, 214, 86);
		pChooseMembership.add(btnOption_1);
		lblAccount.setBounds(13, 0, 330, 29);
		contentPanel.add(lblAccount);
		lblAccount.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog; nothing has been written to the database before
				// the balance reaches zero, so hiding here stores nothing.
				setVisible(false);
			}
		});
		btnCancel.setBounds(10, 170, 443, 77);
		
		contentPanel.add(btnCancel);
		btnOption.setFont(HBLNFSettings.FONT_14);
		btnOption_1.setFont(HBLNFSettings.FONT_14);
		btnFindExistingAccount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCreateNewAccount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		pPayments.setBounds(0, 36, 465, 121);
		
		contentPanel.add(pPayments);
		pPayments.setLayout(null);
		
		JButton btnAddPayment = new JButton("Add Payment");
		btnAddPayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getPayment();
			}
		});
		btnAddPayment.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnAddPayment.setBounds(183, 6, 270, 109);
		pPayments.add(btnAddPayment);
		
		JLabel lblTotalDue = new JLabel("Total Due:");
		lblTotalDue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalDue.setBounds(0, 13, 74, 16);
		pPayments.add(lblTotalDue);
		
		JLabel lblPayments = new JLabel("Payments:");
		lblPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPayments.setBounds(0, 52, 74, 16);
		pPayments.add(lblPayments);
		
		JLabel lblBalance = new JLabel("Balance:");
		lblBalance.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBalance.setBounds(12, 92, 62, 16);
		pPayments.add(lblBalance);
		txtAmountDue.setFont(new Font("Dialog", Font.PLAIN, 16));
		txtAmountDue.setBounds(77, 10, 94, 26);
		
		pPayments.add(txtAmountDue);
		txtAmountDue.setColumns(10);
		txtPayments.setFont(new Font("Dialog", Font.PLAIN, 16));
		txtPayments.setColumns(10);
		txtPayments.setBounds(77, 49, 94, 26);
		
		pPayments.add(txtPayments);
		txtBalance.setFont(new Font("Dialog", Font.PLAIN, 16));
		txtBalance.setColumns(10);
		txtBalance.setBounds(77, 89, 94, 26);
		
		pPayments.add(txtBalance);
		
		// The amounts are set by code only, so editing is turned off to keep the balance tied to
		// the payment list.
		txtAmountDue.setEditable(false);
		txtPayments.setEditable(false);
		txtBalance.setEditable(false);
		
		
		// These three panels start hidden and are revealed in order by findAccount,
		// createNewAccount and the option handlers.
		pCreateAccount.setVisible(false);
		pChooseMembership.setVisible(false);
		pPayments.setVisible(false);
		
	}
	
	

	/**
	 * Opens the payment dialog for the current balance, adds any returned payment, and recomputes
	 * the totals. Once setVisible returns, a null payment means nothing was added. Only a balance
	 * of exactly zero triggers insertPayment, so partial payments build up across several clicks.
	 * The drawer is opened with the dialog's parameters whether or not a payment was taken.
	 */
	protected void getPayment() {
		DialogAddPayment d = new DialogAddPayment(
				null, 
				null, 
				user, 
				account, 
				(double) txtBalance.getValue(), 
				false, 
				null, 
				null, 
				null, 
				null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Payment p = d.getPayment();
		if(null != p) {
			payments.add(p);
			updateTotal();
		}
		
		if((double)txtBalance.getValue() == 0){
			insertPayment();
		}
		SmokeUtils.openDrawer(d.getOpenDrawerParams());
	}
	
	/**
	 * Writes the whole membership sale at once. The transaction is inserted first because its id
	 * is needed by every payment and line item. The total is monthsToCharge times the level's
	 * cost, and cost is zero, so profit equals the total. For example, 2 months at a cost of 60
	 * gives a total of 120.
	 */
	private void insertPayment() {
		AccountLevel membership = AccountLevels.getActiveAccountLevels().get(option);
		DatabaseAccessLocal db = SmokeUtils.getDB();
		double total = monthsToCharge * membership.getCost();
		
		IDScanResult birthday = account.getBirthday(user);
		Integer storeId = SmokeUtils.getStoreId();
		Integer stationId = SmokeUtils.getStation().getId();
		
		double cost = 0;
		double profit = total;
		Transaction trans = new Transaction(
				null, 
				new DateTime(),
				SmokeUtils.getDayForReporting(), 
				0,
				0D, cost, profit, total,0D,0D, total,
				account.getId(),
				user.getId(),
				0D, total, null, null, birthday,
				null, storeId, stationId, false, false);
		// Must run before the loop below so that trans.getId() is set on each payment.
		trans.updateOrInsert(db);
		
		for(Payment payment : payments){
			payment.setTransactionId(trans.getId());
			payment.updateOrInsert(db);
			// Credit-retail payments are saved twice: once through the generic updateOrInsert and
			// again through insertPaymentCreditDebit.
			if(payment instanceof PaymentCreditRetail){
				PaymentCreditRetail pcd = (PaymentCreditRetail)payment;
				db.insertPaymentCreditDebit(pcd);
			}
		}
		
		// Picks the first membership month. On day 15 or earlier it is the current month; later it
		// is next month. For example, on the 20th of month 12, m becomes 13, wraps to 1, and the
		// year goes up by one.
		DateTime dt = new DateTime();
		int m = 0;
		int y = dt.getYear();
		if(dt.getDayOfMonth() <= 15) {
			m = dt.getMonthOfYear();
		}else {
			m = dt.getMonthOfYear()+1;
			if(m == 13) {
				m = 1;
				y += 1;
			}
		}
		
		
		DateTime dateTime = new DateTime(y,m,1,0,0);
		HBItem item = db.itemGetFromId(membership.getItemId());
		ItemSku itemSku = item.getTransactionSku(true);
		// Overrides the SKU's retail with the level's cost, so each line item below carries the
		// membership price rather than the stored item price.
		itemSku.setRetail(membership.getCost(), 0);
		
		// The two-month option records two line items and two MembershipPaid rows, all dated to
		// the same starting month. One is labelled "Deposit" and the other has no label.
		if(monthsToCharge == 2) {
			TransactionItem firstMonth = new TransactionItem(null, dateTime, itemSku.getProductType(db),
					itemSku.getItemId(), "Membership - First Month " + account.toString(),
					itemSku.getId(), itemSku.getItemsPerSku(), itemSku.getRetail(), 1, itemSku.getRetail(),
					itemSku.getItemsPerSku(), "%", 0D, 0d, itemSku.getRetail(), itemSku.getRetail(), null,
					0D, itemSku.getRetail(),itemSku.getRetail(), null, "", user.getId(), 0, trans.getId(),
					false, null, null, null, true);
			TransactionItem deposit = new TransactionItem(null, dateTime, itemSku.getProductType(db),
					itemSku.getItemId(), "Membership - Deposit " + account.toString(),
					itemSku.getId(), itemSku.getItemsPerSku(), itemSku.getRetail(), 1, itemSku.getRetail(),
					itemSku.getItemsPerSku(), "%", 0D, 0d, itemSku.getRetail(), itemSku.getRetail(), null,
					0D, itemSku.getRetail(),itemSku.getRetail(), null, "", user.getId(), 0, trans.getId(),
					false, null, null, null, true);
			db.transactionLineItemInsert(0, firstMonth, null);
			db.transactionLineItemInsert(0, deposit, null);
			
			MembershipPaid mpDeposit = new MembershipPaid(
					null, account.getId(), dateTime, membership.getId(), trans.getTransactionId(), "Deposit");
			mpDeposit.updateOrInsert(db);
			
			MembershipPaid mp = new MembershipPaid(
					null, account.getId(), dateTime, membership.getId(), trans.getTransactionId(), null);
			mp.updateOrInsert(db);
			
		}else {
			// Writes one line item and one MembershipPaid row per month, starting at dateTime.
			for(int i = 1; i <= monthsToCharge; i++) {
				TransactionItem annual = new TransactionItem(null, dateTime, itemSku.getProductType(db),
						itemSku.getItemId(), "Membership - " + dateTime.getYear() + "-" + dateTime.getMonthOfYear() + " - " + account.toString(),
						itemSku.getId(), itemSku.getItemsPerSku(), itemSku.getRetail(), 1, itemSku.getRetail(),
						itemSku.getItemsPerSku(), "%", 0D, 0d, itemSku.getRetail(), itemSku.getRetail(), null,
						0D, itemSku.getRetail(),itemSku.getRetail(), null, "", user.getId(), 0, trans.getId(),
						false, null, null, null, true);
				db.transactionLineItemInsert(0, annual, null);
				MembershipPaid mp = new MembershipPaid(
						null, account.getId(), dateTime, membership.getId(), trans.getTransactionId(), null);
				mp.updateOrInsert(db);
				// Starting from the 1st, adding 32 days always lands early in the next month (the
				// 2nd to the 5th), and resetting to day 1 gives that month's first day. For
				// example, month 2 day 1 plus 32 days is month 3 day 5, which becomes month 3 day
				// 1.
				dateTime = dateTime.plusDays(32);
				dateTime = new DateTime(dateTime.getYear(),dateTime.getMonthOfYear(),1,0,0);
			}
			
		}
		
		
		// Runs only after every record above is written, so the account is upgraded only once
		// payment is complete.
		convertToMember();
		
	}



	/**
	 * Second option: level index 1, 12 months, with a fixed 600 due. Switching to the payments
	 * panel means no other option can be chosen afterward.
	 */
	protected void option2() {
		option = 1;
		monthsToCharge = 12;
		txtAmountDue.setValue(600D);
		updateTotal();
		pChooseMembership.setVisible(false);
		pPayments.setVisible(true);
	}
	/**
	 * First option: level index 7, two months up front, with a fixed 120 due.
	 */
	protected void option1() {
		option = 7;
		monthsToCharge = 2;
		txtAmountDue.setValue(120D);
		updateTotal();
		pChooseMembership.setVisible(false);
		pPayments.setVisible(true);
	}
	/**
	 * Payments gathered by getPayment; updateTotal sums them and insertPayment saves each one
	 * against the new transaction.
	 */
	LinkedList<Payment> payments = new LinkedList<Payment>();
	/**
	 * Balance is amount due minus the rounded sum of payments. For example, 120 due with payments
	 * of 50 and 30 shows 80 paid and a balance of 40.
	 */
	private void updateTotal() {
		double amountDue = (double) txtAmountDue.getValue();
		double paymentsTotal = 0;
		boolean creditProcessed = false;
		for(Payment p : payments) {
			if(p instanceof PaymentCreditRetail) {
				creditProcessed = true;
			}
			paymentsTotal += p.getAmount();
		}
		double remaining = Utils.round(amountDue - paymentsTotal);
		txtPayments.setValue(Utils.round(paymentsTotal));
		txtBalance.setValue(remaining);
		// Once any credit-retail payment is in the list, Cancel is disabled for good, since
		// nothing in this class re-enables it.
		if(creditProcessed) {
			btnCancel.setEnabled(false);
			btnCancel.setText("<html>PAYMENT PROCESSED<BR>CAN'T BE CANCELED</html>");
		}
	}



	/**
	 * Sets the account level to the option index and copies that level's discount map onto the
	 * account before saving. It then greets the customer by first name and hides the dialog.
	 */
	protected void convertToMember() {
		AccountLevel membership = AccountLevels.getActiveAccountLevels().get(option);
		account.setAccountLevel(option);
		account.setDiscounts(membership.getDiscountsMap());
		DatabaseAccessLocal db = SmokeUtils.getDB();
		account.updateOrInsert(db);
		JOptionPane.showMessageDialog(this, "Welcome "+account.getFirstName()
		+" as a new member!");
		setVisible(false);
	}



	/**
	 * A null result from the account dialog ends the whole process. Either way, the create panel
	 * is hidden, so only the membership panel or nothing remains visible.
	 */
	protected void createNewAccount() {
		DialogAccountInformation accountDialog = new DialogAccountInformation(user, null);
		accountDialog.setLocationRelativeTo(this);
		accountDialog.setVisible(true);
		// The chosen account may be brand new here, so the label shows its account id and name for
		// the rest of the flow.
		account = accountDialog.getAccount();
		if(null == account) {
			JOptionPane.showMessageDialog(this, "No account located or created. Canceling process...");
			setVisible(false);
		}else {
			lblAccount.setText(""+account.getAccountId()+" - "+account.getFirstName()+" "+account.getLastName());
			pChooseMembership.setVisible(true);
		}
		
		pCreateAccount.setVisible(false);
	}

	

	/**
	 * A null result from the account finder sends the user to the create-account panel instead of
	 * the membership options. The find panel is hidden in both cases.
	 */
	protected void findAccount() {
		account = MiscFunctions.accountFinderSelect(user);
		if(null == account) {
			
			pCreateAccount.setVisible(true);
		}else {
			lblAccount.setText(""+account.getAccountId()+" - "+account.getFirstName()+" "+account.getLastName());
			pChooseMembership.setVisible(true);
		}
		
		pFindAccount.setVisible(false);
	}
	
}
