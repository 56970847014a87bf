/*
 * Takes a typed coupon code, checks it against the database and the current transaction, and on
 * success keeps the coupon and hides itself. After that the caller can read getCoupon and
 * getAccount. The check first finds the coupon by exact code. If the coupon needs a phone number,
 * it makes sure an account is attached, prompting through the account finder if needed, and counts
 * that account's earlier uses. It then asks the coupon whether it is valid for the amount and
 * account, and shows any product-type warning without blocking. The settings button opens the
 * coupon editor for the typed code.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionInvalidCoupon;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DialogCouponApply extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -6661880717781484660L;
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private double transactionAmount = 0;
	/**
	 * Product type ids on the transaction; they are used only to produce the non-blocking warning
	 * in applyCoupon.
	 */
	private HashSet<Integer> productTypesOnTransaction = new HashSet<>();
	
	/**
	 * May start null. It is replaced only by a successful account-finder pick, and cancel leaves
	 * it as is, so getAccount can return a newly chosen account even when no coupon was applied.
	 */
	private HBAccount account = null;
	/**
	 * Stays null until a coupon passes every check in applyCoupon; cancel resets it to null.
	 */
	private Coupon coupon = null;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtDsfa;
	private HBButton btnAttachPhoneNumber = new HBButton("Attach Phone Number<br>To Transaction");
	
	/**
	 * Constructor
	 */
	public DialogCouponApply(HBUser user, double transactionAmount, HBAccount account, HashSet<Integer> productTypesOnTransaction) {
		super(user);
		
		this.transactionAmount = transactionAmount;
		this.account = account;
		this.productTypesOnTransaction = productTypesOnTransaction;
		
		setTitle("Apply Coupon");
		setBounds(100, 100, 590, 375);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBLabel lblCouponCode = new HBLabel("Input the coupon code below");
		lblCouponCode.setFontSize(40);
		lblCouponCode.setHorizontalAlignment(SwingConstants.CENTER);
		lblCouponCode.setBounds(10, 11, 564, 42);
		contentPanel.add(lblCouponCode);
		
		txtDsfa = new JTextField();
		txtDsfa.setHorizontalAlignment(SwingConstants.CENTER);
		txtDsfa.setFont(new Font("Consolas", Font.PLAIN, 50));
		txtDsfa.setBounds(103, 64, 378, 66);
		contentPanel.add(txtDsfa);
		txtDsfa.setColumns(10);
		
		HBButton btnApply = new HBButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				applyCoupon();
			}
		});
		btnApply.setBounds(297, 247, 184, 75);
		contentPanel.add(btnApply);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cancel();
			}
		});
		btnCancel.setBounds(103, 247, 184, 75);
		contentPanel.add(btnCancel);
		
		
		// The button text shows the account passed in, so the user sees which phone number is
		// already attached.
		if(this.account != null) {
			btnAttachPhoneNumber.setText("<html><center>Change Phone Number<br>For Transaction<br>Phone Number: " + account.getPhoneNumber() + "</html>");
		}
		
		btnAttachPhoneNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				loadAccount();
			}
		});
		btnAttachPhoneNumber.setBounds(103, 141, 378, 95);
		contentPanel.add(btnAttachPhoneNumber);
		
		// Pressing Enter in the dialog triggers Apply.
		JRootPane rootPane = SwingUtilities.getRootPane(btnApply);
		rootPane.setDefaultButton(btnApply);
		
		HBButton btnSettings = new HBButton();
		btnSettings.setButtonTypeSettings();
		btnSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewCoupon();
			}
		});
		
		btnSettings.setBounds(22, 247, 71, 75);
		contentPanel.add(btnSettings);
	}
	
	/**
	 * Opens the editor for the exact typed code. Whatever is edited there is not read back into
	 * this dialog.
	 */
	protected void viewCoupon() {
		String code = txtDsfa.getText().trim();		
		Coupon c = db.getCouponFromExactCode(code);
		
		if(null != c) {
			DialogCouponAddEdit d = new DialogCouponAddEdit(user, c);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageError("No Coupon found using this code.");
		}
		
	}

	/**
	 * Clearing the coupon before hiding makes getCoupon return null, so the caller treats the
	 * dialog as cancelled.
	 */
	protected void cancel() {
		coupon = null;
		setVisible(false);
	}
	
	private void applyCoupon() {
		
		try {
					
			String code = txtDsfa.getText().trim();
			
			Coupon c = db.getCouponFromExactCode(code);
			
			if(null == c) {
				throw new ExceptionInvalidCoupon("No coupon was found with that code!");
			}
			
			if(c.requiresPhoneNumberToBeUsed()) {
				
				// Gives the user one chance to pick an account. The second null check catches the
				// case where they close the finder without choosing.
				if(account == null) {
					JOptionPane.showMessageDialog(this, "This coupon requires a phone number to be used.");
					loadAccount();
				}
				
				if(account == null) {
					throw new ExceptionInvalidCoupon("This coupon requires a phone number to be used.");
				}
				
				// Earlier uses are counted as line items on this account's transactions whose
				// notes equal the coupon code.
				String q = "select count(*) from transactionlineitem, transaction where transactionlineitem.pid = transaction.id and accountid = ? and transactionlineitem.notes = ?";
				int customerUses = db.getIntegerResult(q, account.getId(), c.getCode());
				
				// A null maximum means there is no per-customer limit. For example, with a maximum
				// of 2 and 2 earlier uses, the coupon is rejected.
				if(c.getMaxUsesPerPhoneNumber() != null && customerUses >= c.getMaxUsesPerPhoneNumber()) {
					throw new ExceptionInvalidCoupon("<html>This coupon is only allowed to be used " + c.getMaxUsesPerPhoneNumber() + " times per customer.<br><br>This customer has used it " + customerUses + " times.</html>");
				}
				
			}			
			
			// When this returns false, no coupon is stored and the dialog stays open without a
			// message from this method.
			if(c.isValid(transactionAmount, account)) {
				
				String warning = c.warnAboutProductTypesIfNeeded(productTypesOnTransaction);
				
				// The warning is only informational; the coupon is still accepted after it is
				// shown.
				if(warning != null) {
					JOptionPane.showMessageDialog(this, warning);
				}
				
				
				coupon = c;
				setVisible(false);
			}		
		
			
		} catch(ExceptionInvalidCoupon ex) {			
			// Each rejection above ends here with its message, and the dialog stays open for
			// another code.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * If the finder returns null, the current account and the button text stay unchanged.
	 */
	private void loadAccount() {
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		
		if(null != a) {
			this.account = a;
			if(null != account) {
				btnAttachPhoneNumber.setText("<html><center>Change Phone Number<br>For Transaction<br>Phone Number: " + account.getPhoneNumber() + "</html>");
			}
		}
	}
	
	/**
	 * getCoupon Method
	 * @return coupon (Coupon)
	 */
	public Coupon getCoupon() {
		return coupon;
	}
	
	/**
	 * getAccount 
	 * @return account (HBAccount)
	 */
	public HBAccount getAccount() {
		return account;
	}
}
