/*
 * Runs the steps that turn a customer into a member. The dialog opens showing only the
 * find-account panel; findAccount either shows the membership choice or, when nothing is found,
 * the create-account panel. createNewAccount leads to the membership choice the same way. The two
 * option buttons store a level index in option and call convertToMember, which writes the level
 * and its discounts to the account. The account field is shared by all these steps and is set
 * before the membership panel is ever shown.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogCreateMemberSMoKE extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 3352867744624900431L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Set by findAccount or createNewAccount, and only non-null once pChooseMembership is visible,
	 * which convertToMember relies on.
	 */
	private HBAccount account = null;
	/**
	 * Level index chosen by the option buttons; it is used both as the stored account level and as
	 * the position in the active level list.
	 */
	private int option = 0;
	private JPanel pFindAccount = new JPanel();
	private JPanel pCreateAccount = new JPanel();
	private JLabel lblAccount = new JLabel("Account: ");
	private final JPanel pChooseMembership = new JPanel();
	private final JLabel lblOption = new JLabel("Select an option...");
	private final JButton btnOption = new JButton("<html><center>Option 1 = $60/month<br>\r\n15% off everything<br>\r\nPay Monthly <br>\r\n</html>");
	private final JButton btnOption_1 = new JButton("<html><center>Option 2 = $600/year<br>\r\n25% off everything<br>\r\nPay Annually\r\n</html>");
	private final JButton btnCancel = new JButton("Cancel");

	/**
	 * Create the dialog.
	 */
	public DialogCreateMemberSMoKE(HBUser user) {
		super(user);
		setTitle("New Member");
		setBounds(100, 100, 855, 597);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		pFindAccount.setLayout(null);
		pFindAccount.setBounds(285, 318, 465, 121);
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
		pCreateAccount.setBounds(285, 450, 465, 121);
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
		btnCancel.setBounds(10, 170, 443, 77);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		
		contentPanel.add(btnCancel);
		btnOption.setFont(HBLNFSettings.FONT_14);
		btnOption_1.setFont(HBLNFSettings.FONT_14);
		btnFindExistingAccount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCreateNewAccount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		// Only the find step starts visible; the other two panels are revealed by findAccount and
		// createNewAccount.
		pCreateAccount.setVisible(false);
		pChooseMembership.setVisible(false);
	}
	
	/**
	 * The button labelled as the second option stores level index 1.
	 */
	protected void option2() {
		option = 1;
		convertToMember();
	}

	/**
	 * The button labelled as the first option stores level index 7, so the button order does not
	 * match the index order.
	 */
	protected void option1() {
		option = 7;
		convertToMember();
	}
	
	protected void convertToMember() {
		// The option value is a position in the active level list, so that list must hold at least
		// option + 1 entries or get throws.
		AccountLevel membership = AccountLevels.getActiveAccountLevels().get(option);
		// The same option value is stored as the account's level, so the index and the level
		// number must agree.
		account.setAccountLevel(option);
		// The account takes the discount map of the chosen level, replacing whatever discounts it
		// held before.
		account.setDiscounts(membership.getDiscountsMap());
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// The account is saved at once; the welcome message shows only after updateOrInsert
		// returns without throwing.
		account.updateOrInsert(db);
		JOptionPane.showMessageDialog(this, "Welcome " + account.getFirstName() + " as a new member!");
		setVisible(false);
	}
	
	
	protected void createNewAccount() {
		// Passing null opens the account form with no account, so it creates a new one.
		DialogAccountInformation accountInfo = new DialogAccountInformation(user, null);
		accountInfo.setLocationRelativeTo(this);
		accountInfo.setVisible(true);
		// The account is read once setVisible returns; a null result means the form gave no
		// account.
		account = accountInfo.getAccount();
		if(null == account) {
			JOptionPane.showMessageDialog(this, "No account located or created. Canceling process...");
			// With no account the whole dialog closes, since the membership step cannot run
			// without one.
			this.setVisible(false);
		}else {
			//this needs to be in here and for existing
			this.lblAccount.setText(account.getAccountId() + " - " + account.getFirstName() + " " + account.getLastName());
			pChooseMembership.setVisible(true);
		}
		// The create panel is hidden in both branches so it cannot be used twice.
		pCreateAccount.setVisible(false);
	}

	protected void findAccount() {
		// The finder returns the selected account, or null when none was picked.
		account = MiscFunctions.accountFinderSelect(user);
		if(null == account){
			//account needs to be created
			pCreateAccount.setVisible(true);
		}else {
			//account was found. Lets continue
			this.lblAccount.setText(account.getAccountId() + " - " + account.getFirstName() + " " + account.getLastName());
			pChooseMembership.setVisible(true);
		}
		// The find panel is hidden whatever the result, leaving either the create panel or the
		// membership panel.
		pFindAccount.setVisible(false);
		
	}
}
