/*
 * Collects a four-digit numeric code from an on-screen keypad or the keyboard and exposes it as an
 * int once the dialog hides. Digit buttons append to a password field through clicked. Both that
 * path and each key release call checkForComplete, which hands off to validatePassword as soon as
 * exactly four characters are present. validatePassword parses the text and either stores a
 * positive value in password and hides the dialog, or shows an error and clears the field so entry
 * starts over. Callers read the result with getPassword after the dialog is no longer visible.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogPasswordInput extends SMoKEDialogWithEscape {

	private static final Logger                  LOGGER    = LogManager.getLogger();
	private static final long                    serialVersionUID = -2957809193660345641L;
	private final JPanel                         contentPanel     = new JPanel();
	private JPasswordField                       passwordField;
	/**
	 * Stays -1 until validatePassword accepts an entry, so callers can treat -1 as no valid code;
	 * nothing resets it, so a reused instance keeps the last accepted value.
	 */
	private int                               password         = -1;

	/**
	 * Create the dialog.
	 */
	public DialogPasswordInput(HBUser user, String title) {
		super(user);
		setTitle(title);
		setBounds(100, 100, 277, 519);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, each control below is placed by absolute setBounds values in a
		// three-column keypad grid with a step of about 87 pixels, so moving one control means
		// adjusting its coordinates by hand.
		contentPanel.setLayout(null);

		HBButton btn1 = new HBButton(false, "1");
		btn1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn1.setBounds(10, 11, 77, 77);
		contentPanel.add(btn1);

		HBButton btn2 = new HBButton(false, "2");
		btn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn2.setBounds(97, 12, 77, 77);
		contentPanel.add(btn2);

		HBButton btn3 = new HBButton(false, "3");
		btn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn3.setBounds(184, 11, 77, 77);
		contentPanel.add(btn3);

		HBButton btn4 = new HBButton(false, "4");
		btn4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn4.setBounds(10, 98, 77, 77);
		contentPanel.add(btn4);

		HBButton btn5 = new HBButton(false, "5");
		btn5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn5.setBounds(97, 98, 77, 77);
		contentPanel.add(btn5);

		HBButton btn6 = new HBButton(false, "6");
		btn6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn6.setBounds(184, 98, 77, 77);
		contentPanel.add(btn6);

		HBButton btn7 = new HBButton(false, "7");
		btn7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn7.setBounds(10, 186, 77, 77);
		contentPanel.add(btn7);

		HBButton btn8 = new HBButton(false, "8");
		btn8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn8.setBounds(97, 186, 77, 77);
		contentPanel.add(btn8);

		HBButton btn9 = new HBButton(false, "9");
		btn9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn9.setBounds(184, 186, 77, 77);
		contentPanel.add(btn9);

		HBButton btn0 = new HBButton(false, "0");
		btn0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked(e.getActionCommand());
			}
		});
		btn0.setBounds(97, 274, 77, 77);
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

		// addNotify runs when the field joins a displayable window, and requesting focus there
		// lets typed digits land in the field without a click first.
		passwordField = new JPasswordField() {
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		// On key release the typed character is already in the field, so the fourth keystroke
		// triggers validation.
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkForComplete();
			}
		});
		passwordField.setFont(new Font("Tahoma", Font.PLAIN, 30));
		passwordField.setHorizontalAlignment(SwingConstants.CENTER);
		passwordField.setBounds(61, 362, 146, 34);

		contentPanel.add(passwordField);

		{
			HBButton okButton = new HBButton("OK");
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(10, 406, 120, 73);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					validatePassword();
				}
			});
			okButton.setActionCommand("OK");
			// As the default button, OK is fired by Enter, which does nothing unless exactly four
			// characters are present.
			getRootPane().setDefaultButton(okButton);
		}
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.setFont(HBLNFSettings.FONT_24);
			cancelButton.setBounds(141, 406, 120, 73);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}
		
		HBButton btnClear = new HBButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				passwordField.setText("");
			}
		});
		btnClear.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnClear.setBounds(184, 274, 77, 77);
		contentPanel.add(btnClear);
	}

	/**
	 * Copies the current characters into an array one slot longer and puts the first character of
	 * the action command last, so "12" plus the 3 button becomes "123"; the length is not capped
	 * here, and focus returns to the field so typing can continue after a button press.
	 */
	protected void clicked(String actionCommand) {
		char[] pw = passwordField.getPassword();
		char[] newPW = new char[pw.length + 1];
		for (int i = 0; i < pw.length; i++) {
			newPW[i] = pw[i];
		}
		newPW[newPW.length - 1] = actionCommand.charAt(0);
		passwordField.setText(String.valueOf(newPW));
		checkForComplete();
		passwordField.requestFocusInWindow();
	}

	/**
	 * Fires only at exactly four characters; a fifth typed key skips validation until the field is
	 * cleared or edited back to four.
	 */
	protected void checkForComplete() {
		if (passwordField.getPassword().length == 4) {
			validatePassword();
		}
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Only a four-character entry is acted on: "0123" parses to 123 and is accepted, "0000" parses
	 * to 0 and "-123" to -123 and both get the greater-than-zero message, and anything
	 * Integer.parseInt rejects, such as "12a4", gets the all-numbers message; each rejection
	 * clears the field.
	 */
	private void validatePassword() {
		char[] input = passwordField.getPassword();
		if (input.length == 4) {
			String passwordString = String.valueOf(input);
			try {
				int i = Integer.parseInt(passwordString);
				if(i > 0) {
					password = i;
					// Hidden rather than disposed, so the caller can still read password from this
					// instance.
					setVisible(false);
				} else {
					JOptionPane.showMessageDialog(this, "Must be greater than 0.");
					passwordField.setText("");
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Must be all numbers.");
				passwordField.setText("");
			}

		}
	}

	public int getPassword() {
		return password;
	}
}
