/*
 * Collects a ten-digit phone number on an on-screen keypad and checks that no other account
 * already uses it. Each digit button appends to textField, and a caret listener runs
 * checkForComplete on every change, so the check fires as soon as the text reaches ten characters.
 * A number that is valid and free, or that belongs to the account passed in, closes the dialog and
 * stays readable through getPhoneNumber. Cancel clears phoneNumber first, so a caller reads null
 * after a cancel.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class DialogGetPhoneNumber extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6336692110695766635L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * This first field is replaced in the constructor before it is added to the panel; the keypad
	 * listeners read the field when clicked, so they always write to the replacement.
	 */
	private HBTextField textField = new HBTextField(null, "Phone Number", 5, true, false, true);
	/**
	 * The account being edited, or null; its own phone number is not treated as a clash.
	 */
	private HBAccount account = null;
	/**
	 * Stays null until a check passes, and is reset by close.
	 */
	private Long phoneNumber = null;

	/**
	 * Create the dialog.
	 */
	public DialogGetPhoneNumber(HBUser user, HBAccount account) {
		super(user);
		this.account = account;
		setUndecorated(true);
		super.setNoMenuBar();
		setBounds(100, 100, 294, 541);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btn1 = new HBButton(false, "1");
		btn1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "1");
			}
		});
		btn1.setBounds(20, 49, 77, 77);
		contentPanel.add(btn1);
		
		HBButton btn2 = new HBButton(false, "2");
		btn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "2");
			}
		});
		btn2.setBounds(107, 49, 77, 77);
		contentPanel.add(btn2);
		
		HBButton btn3 = new HBButton(false, "3");
		btn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "3");
			}
		});
		btn3.setBounds(194, 49, 77, 77);
		contentPanel.add(btn3);
		
		HBButton btn4 = new HBButton(false, "4");
		btn4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "4");
			}
		});
		btn4.setBounds(20, 137, 77, 77);
		contentPanel.add(btn4);
		
		HBButton btn5 = new HBButton(false, "5");
		btn5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "5");
			}
		});
		btn5.setBounds(107, 137, 77, 77);
		contentPanel.add(btn5);
		
		HBButton btn6 = new HBButton(false, "6");
		btn6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "6");
			}
		});
		btn6.setBounds(194, 137, 77, 77);
		contentPanel.add(btn6);
		
		HBButton btn7 = new HBButton(false, "7");
		btn7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "7");
			}
		});
		btn7.setBounds(20, 225, 77, 77);
		contentPanel.add(btn7);
		
		HBButton btn8 = new HBButton(false, "8");
		btn8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "8");
			}
		});
		btn8.setBounds(107, 225, 77, 77);
		contentPanel.add(btn8);
		
		HBButton btn9 = new HBButton(false, "9");
		btn9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "9");
			}
		});
		btn9.setBounds(194, 225, 77, 77);
		contentPanel.add(btn9);
		
		HBButton btn0 = new HBButton(false, "0");
		btn0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText(textField.getText() + "0");
			}
		});
		btn0.setBounds(107, 313, 77, 77);
		contentPanel.add(btn0);
		 
		 
		btn1.setFont(HBLNFSettings.FONT_30);
		btn2.setFont(HBLNFSettings.FONT_30);
		btn3.setFont(HBLNFSettings.FONT_30);
		btn4.setFont(HBLNFSettings.FONT_30);
		btn5.setFont(HBLNFSettings.FONT_30);
		btn6.setFont(HBLNFSettings.FONT_30);
		btn7.setFont(HBLNFSettings.FONT_30);
		btn8.setFont(HBLNFSettings.FONT_30);
		btn9.setFont(HBLNFSettings.FONT_30);
		btn0.setFont(HBLNFSettings.FONT_30);
		
		
		
		
		// Replacing the field here means the caret listener and the layout apply only to this
		// instance.
		textField = new HBTextField("Phone Number", 5, false);
		textField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent event) {
				checkForComplete();
			}
		});
		textField.setFont(new Font("Tahoma", Font.PLAIN, 30));
		textField.setBounds(20, 401, 251, 34);
		contentPanel.add(textField);
		
		
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setBounds(20, 446, 251, 73);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");
		
		HBButton btnClear = new HBButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textField.setText("");
			}
		});
		btnClear.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnClear.setBounds(194, 313, 77, 77);
		contentPanel.add(btnClear);
		
		HBLabel lblQ = new HBLabel("What is the phone number?");
		lblQ.setHorizontalAlignment(SwingConstants.CENTER);
		lblQ.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblQ.setBounds(20, 6, 251, 39);
		contentPanel.add(lblQ);
		// The field starts with the bad-data colours because it is empty.
		this.textField.setForeground(Utils.DATA_BAD_FOREGROUND);
		this.textField.setBackground(Utils.DATA_BAD_BACKGROUND);
		
	}
	
	
	protected void close() {
		// A cancel leaves getPhoneNumber returning null, even if an earlier check had stored a
		// number.
		phoneNumber = null;
		setVisible(false);
	}

	protected void checkForComplete() {
		// Colours are reset first, then set back to the bad colours on every path that does not
		// accept the number.
		textField.setForeground(Color.BLACK);
		textField.setBackground(Color.WHITE);
		// Only exactly ten characters are checked; with nine digits the else branch just marks the
		// field bad, and a tenth digit triggers the lookup.
		if(textField.getText().length() == 10) {
			try {
				// If validation gives null, the lookup is skipped and the dialog still closes, so
				// getPhoneNumber returns null.
				this.phoneNumber = textField.validatePhoneNumber();
				if(this.phoneNumber != null){
					// The lookup returns the id and name of an account that already holds this
					// number, or null if none does.
					KeyValuePair kvp = SmokeUtils.getDB().XaccountGetIdAndNameForPhoneNumber(this.phoneNumber);
					if(kvp != null){
						//phone number exists on an account already
						Integer id = (Integer) kvp.getKey();
						// The number is only allowed when it is on the same account being edited;
						// with no account, or one without an id, any match is a clash.
						if(this.account == null || this.account.getId() == null || !id.equals(this.account.getId())){
							// The message holds HTML break tags, and the catch below shows it to
							// the user.
							throw new ExceptionSaveProblem("This phone number is already attached to an account.<br><br>" +
								"The name on the account is '"+kvp.getValue().toString()+"'.");
						}
					}
				}
				// Reached only when no clash was thrown, so the number is accepted and the caller
				// can read it.
				setVisible(false);
			} catch (ExceptionSaveProblem ex) {
				// On a clash the field turns red and stays open so the user can clear it and try
				// again.
				this.textField.setForeground(Utils.DATA_BAD_FOREGROUND);
				this.textField.setBackground(Utils.DATA_BAD_BACKGROUND);
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}else {
			this.textField.setForeground(Utils.DATA_BAD_FOREGROUND);
			this.textField.setBackground(Utils.DATA_BAD_BACKGROUND);
		}
		
	}

	public Long getPhoneNumber() {
		return phoneNumber;
	}
	
}
