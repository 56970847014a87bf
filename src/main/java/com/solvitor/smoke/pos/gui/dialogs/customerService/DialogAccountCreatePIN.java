/*
 * Sets a customer's 4-digit PIN from a large-print form. save() reads the four fields and then
 * checks, in turn, the phone length, that an account has that number, the current PIN when the
 * account already has one, the new PIN's format and its confirmation. The first check that fails
 * shows a message and returns with nothing written. Only when all of them pass is the PIN set on
 * the account, written through updateOrInsert, confirmed to the user, and the dialog closed.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Lets a customer set the 4 digit PIN they sign in with (with the last 4 digits of their phone
 * number). The account is found by its full phone number; an account that already has a PIN must
 * give it before it is changed.
 */
public class DialogAccountCreatePIN extends SMoKEDialogCustomerService {

	private static final long serialVersionUID = -1683447418921066235L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtPhoneNumber = new JTextField();
	private JPasswordField txtCurrentPIN = new JPasswordField();
	private JPasswordField txtNewPIN = new JPasswordField();
	private JPasswordField txtConfirmPIN = new JPasswordField();

	public DialogAccountCreatePIN(HBUser user) {
		super(user);
		// With no layout manager, every component is placed by the setBounds calls that follow.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBLabel lblTitle = new HBLabel("Set Your PIN", SwingConstants.CENTER);
		lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 60));
		lblTitle.setBounds(25, 40, 1868, 90);
		contentPanel.add(lblTitle);

		addRow("Phone Number", txtPhoneNumber, 180);
		addRow("Current PIN (if you have one)", txtCurrentPIN, 330);
		addRow("New PIN (4 digits)", txtNewPIN, 480);
		addRow("New PIN Again", txtConfirmPIN, 630);

		HBButton btnSave = new HBButton("Save PIN");
		btnSave.setFontSize(40);
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(560, 790, 800, 120);
		contentPanel.add(btnSave);

		contentPanel.add(getCancelButton());
	}

	/**
	 * Puts a right-aligned label in the left column and the field at x 960 on the same y. The rows
	 * start 150 apart, so each 110-high row leaves a 40-pixel gap below it.
	 */
	private void addRow(String label, JTextField field, int y) {
		HBLabel lbl = new HBLabel(label, SwingConstants.RIGHT);
		lbl.setFont(new Font("Tahoma", Font.PLAIN, 40));
		lbl.setBounds(25, y, 900, 110);
		contentPanel.add(lbl);
		field.setFont(new Font("Consolas", Font.PLAIN, 80));
		field.setHorizontalAlignment(SwingConstants.CENTER);
		field.setBounds(960, y, 600, 110);
		contentPanel.add(field);
	}

	protected void save() {
		String phone = Utils.numericOnly(txtPhoneNumber.getText(), "");
		String currentPIN = String.valueOf(txtCurrentPIN.getPassword());
		String newPIN = String.valueOf(txtNewPIN.getPassword());
		String confirmPIN = String.valueOf(txtConfirmPIN.getPassword());

		// Exactly 10 characters are needed; anything else, such as 7 digits, stops here before the
		// database is asked.
		if (phone.length() != 10) {
			JOptionPane.showMessageDialog(this, "Enter your 10 digit phone number.");
			return;
		}
		DatabaseAccessLocal db = SmokeUtils.getDB();
		HBAccount account = db.accountGetByPhoneNumber(Long.parseLong(phone));
		if (account == null) {
			JOptionPane.showMessageDialog(this, "No account was found for that phone number.");
			return;
		}
		// An account whose PIN is null or empty skips this check, so whatever is in the current
		// PIN field is ignored. Otherwise the field must equal the stored PIN exactly.
		if (account.getPin() != null && account.getPin().length() > 0 && !account.getPin().equals(currentPIN)) {
			JOptionPane.showMessageDialog(this, "The current PIN does not match.");
			return;
		}
		// matches() needs the whole string to fit, so "123" and "12345" both fail. Without flags,
		// \d takes only ASCII 0 to 9.
		if (!newPIN.matches("\\d{4}")) {
			JOptionPane.showMessageDialog(this, "The new PIN must be 4 digits.");
			return;
		}
		if (!newPIN.equals(confirmPIN)) {
			JOptionPane.showMessageDialog(this, "The new PINs do not match.");
			return;
		}

		// The PIN reaches the account object only after every check has passed, and only then is
		// it written.
		account.setPin(newPIN);
		account.updateOrInsert(db);
		JOptionPane.showMessageDialog(this, "Your PIN was saved.");
		close();
	}
}
