/*
 * Lets the user pick how to notify one account: a text message, an email to the account, an email
 * to the logged-in user, and an email to any typed address. The constructor places every component
 * at fixed coordinates and fills the texts from the account and the user. The "other" checkbox
 * turns the address field on and off through otherSelected. OK runs send, which checks the typed
 * address, passes the four choices to SmokeUtils.notifyAccount and shows the text it returns.
 * Cancel calls close.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogEmailTransactions extends SMoKEDialogWithEscape 
{
	private static final long serialVersionUID = 7073729169595887172L;
	
	private JPanel contentPane;
	
	/**
	 * May be null; then the checkbox texts stay generic and send reports that the account could
	 * not be found, without notifying anyone.
	 */
	private HBAccount account = null; 
	private JCheckBox chckbxSendEmailToAccount = new JCheckBox("Send email to account"); 
	private JCheckBox chckbxSendTextMessageToAccount = new JCheckBox("Send text message to account");
	private JCheckBox chckbxSendEmailToAdminUser = new JCheckBox("Send email to ");
	private final JCheckBox chkbxSendEmailToOther = new JCheckBox("Send email to ");
	private JTextField txtOtherEmail;
	private JLabel lblAccountPhoneNumber = new JLabel("Account Phone Number: ");
	private JLabel lblAccountEmail = new JLabel("Account Email: ");
	private JLabel lblAdminUserEmail = new JLabel("Admin User Email");
	private final JButton btnOk = new JButton("OK"); 
	private final JButton btnCancel = new JButton("Cancel");
	private JLabel lblName = new JLabel("Name");
	
	public DialogEmailTransactions(HBUser user, HBAccount account)
	{
		super(user);
		
		this.account = account;
		
		setTitle("Email Transactions");
		setBounds(100, 100, 435, 343);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, each component appears only where its setBounds call puts it, and
		// nothing reflows when the dialog is resized.
		contentPane.setLayout(null);
		// The text message and the account email start checked; the user email and other-address
		// boxes start unchecked.
		chckbxSendTextMessageToAccount.setSelected(true);
		
		chckbxSendTextMessageToAccount.setFont(new Font("Tahoma", Font.BOLD, 11));
		chckbxSendTextMessageToAccount.setBounds(6, 32, 410, 23);
		contentPane.add(chckbxSendTextMessageToAccount);
		chckbxSendEmailToAccount.setSelected(true);
		
		chckbxSendEmailToAccount.setFont(new Font("Tahoma", Font.BOLD, 11));
		chckbxSendEmailToAccount.setBounds(6, 58, 410, 23);
		contentPane.add(chckbxSendEmailToAccount);
		
		chckbxSendEmailToAdminUser.setFont(new Font("Tahoma", Font.BOLD, 11));
		chckbxSendEmailToAdminUser.setBounds(6, 84, 410, 23);
		contentPane.add(chckbxSendEmailToAdminUser);
		// Keeps the address field's enabled state in step with this checkbox each time it is
		// toggled.
		chkbxSendEmailToOther.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				otherSelected();
			}
		});
		
		chkbxSendEmailToOther.setFont(new Font("Tahoma", Font.BOLD, 11));
		chkbxSendEmailToOther.setBounds(6, 110, 105, 23);
		contentPane.add(chkbxSendEmailToOther);
		
		txtOtherEmail = new JTextField();
		txtOtherEmail.setFont(new Font("Arial", Font.PLAIN, 12));
		txtOtherEmail.setBounds(117, 110, 299, 23);
		contentPane.add(txtOtherEmail);
		txtOtherEmail.setColumns(10);
		
		lblAccountPhoneNumber.setBounds(10, 150, 410, 14);
		contentPane.add(lblAccountPhoneNumber);
		
		lblAccountEmail.setBounds(10, 171, 406, 14);
		contentPane.add(lblAccountEmail);
		
		lblAdminUserEmail.setBounds(10, 196, 406, 14);
		contentPane.add(lblAdminUserEmail);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) 
			{
				send(); 
			}
		});
		
		btnOk.setBounds(218, 221, 198, 84);
		contentPane.add(btnOk);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close(); 
			}
		});
		btnCancel.setBounds(10, 221, 198, 84);
		
		// The account fields are read only when an account is given, so a null account leaves the
		// default texts in place.
		if(account != null) 
		{
			lblName.setText(account.getDisplayString(true));
			chckbxSendTextMessageToAccount.setText("Send text message to " + account.getFirstName() +	" [" + account.getPhoneNumber() + "]");
			chckbxSendEmailToAccount.setText("Send email to " + account.getFirstName() +	" [" + account.getEmail() + "]");
			lblAccountPhoneNumber.setText("Account Phone Number: "  + account.getPhoneNumber());
			lblAccountEmail.setText("Account Email: "  + account.getEmail());
		}
		
		// user is read here with no null check, so the constructor needs a non-null user.
		chckbxSendEmailToAdminUser.setText("Send email to "  + user.getEmail());
		lblAdminUserEmail.setText("User Email: "  + user.getEmail());
		
		contentPane.add(btnCancel);
		
		// Starts disabled to match the unchecked "other" box; otherSelected enables it once the
		// box is ticked.
		txtOtherEmail.setEnabled(false);
		lblName.setHorizontalAlignment(SwingConstants.CENTER);
		lblName.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblName.setBounds(6, 11, 413, 23);
		contentPane.add(lblName);
	}

	protected void otherSelected() 
	{
		txtOtherEmail.setEnabled(chkbxSendEmailToOther.isSelected());  
	}

	protected void send() 
	{
		try
		{
			// Stays null unless the "other" box is checked, and notifyAccount receives null as the
			// extra recipient.
			String otherEmail = null; 
			
			if(chkbxSendEmailToOther.isSelected())
			{
				otherEmail = txtOtherEmail.getText(); 
				
				// The typed address is checked only when its box is ticked. An invalid address
				// throws, and the catch below shows the message, so notifyAccount is never called.
				if(Utils.validateEmail(otherEmail) == false) 
				{
					otherEmail = null; 
					throw new Exception("Other email address is not valid."); 
				}
			}
			
			// The address check runs before this account check, so an invalid address is reported
			// even when there is no account.
			if(account != null) 
			{
				// The selected state of each checkbox is read at click time, and the returned
				// string is shown as the success text.
				String result = SmokeUtils.notifyAccount(user, account, chckbxSendTextMessageToAccount.isSelected(), chckbxSendEmailToAccount.isSelected(), chckbxSendEmailToAdminUser.isSelected(), otherEmail); 
				Utils.showMessageInformation(this, result, "Success!"); 
			}
			else
			{
				Utils.showMessageInformation(this, "Could not locate account.", "Failed!"); 
			}
		}
		catch(Exception e)
		{
			// Any exception, including one from notifyAccount, is shown in an error box, and the
			// dialog stays open so the user can correct it.
			Utils.showMessageError(this, "Error", e.getMessage()); 
		}
	}
}
