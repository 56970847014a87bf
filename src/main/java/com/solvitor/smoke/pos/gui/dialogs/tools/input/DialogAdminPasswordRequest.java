/*
 * Asks for a four-character numeric password and a reason, and identifies the user while the
 * password is typed. Each key release in the password field calls checkForComplete. At exactly
 * four characters it looks the user up through validateUser and findUser; at any other length it
 * clears the identified user and resets the label. OK or Enter calls complete, which hides the
 * dialog only when a user is identified and the trimmed reason is non-empty, so getUserForDialog
 * and getReason can then be read. Cancel and Escape go through close, which nulls both values
 * first.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogAdminPasswordRequest extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5365818197526301921L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private String reason = null;
	/**
	 * When true, a newly identified user who is not clocked in is warned, as long as the payroll
	 * module is active. suppressClockedInNotification turns this off, so it has to be called
	 * before the password is typed.
	 */
	private boolean clockedInNotification = true;
	private HBLabel lblUser = new HBLabel("User Unknown");
	private JTextArea txtReason = new JTextArea();
	private JPasswordField passwordField;

	public void suppressClockedInNotification() {
		clockedInNotification = false;
	}

	/**
	 * Create the dialog.
	 */
	public DialogAdminPasswordRequest(HBUser user) {
		super(user);
		setTitle("Admin Password Request");
		setBounds(100, 100, 921, 614);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		// The anonymous subclass asks for focus as soon as the field gets its native peer, so
		// typing goes straight into it when the dialog opens.
		passwordField = new JPasswordField() {
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		// Key release is used so that the field's text already includes the key just typed when
		// the length check runs.
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					close();
				} else {
					checkForComplete();
				}
			}
		});
		passwordField.setFont(new Font("Tahoma", Font.PLAIN, 100));
		passwordField.setHorizontalAlignment(SwingConstants.CENTER);
		passwordField.setBounds(284, 148, 346, 83);
		Utils.solvitorBAEifyInputComponent(passwordField);
		contentPanel.add(passwordField);

		HBLabel lblAdminPasswordRequest = new HBLabel("Admin Password Request");
		lblAdminPasswordRequest.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(34));
		lblAdminPasswordRequest.setHorizontalAlignment(SwingConstants.CENTER);
		lblAdminPasswordRequest.setBounds(23, 58, 869, 52);
		contentPanel.add(lblAdminPasswordRequest);

		HBLabel lblYourPassword = new HBLabel("Your Password");
		lblYourPassword.setHorizontalAlignment(SwingConstants.CENTER);
		lblYourPassword.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblYourPassword.setBounds(23, 121, 869, 16);
		contentPanel.add(lblYourPassword);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(66, 342, 783, 107);
		contentPanel.add(scrollPane);

		txtReason.setFont(new Font("Monospaced", Font.PLAIN, 20));
		scrollPane.setViewportView(txtReason);

		HBLabel lblYourReason = new HBLabel("Your Reason");
		lblYourReason.setHorizontalAlignment(SwingConstants.CENTER);
		lblYourReason.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblYourReason.setBounds(332, 315, 251, 16);
		contentPanel.add(lblYourReason);

		lblUser.setHorizontalAlignment(SwingConstants.CENTER);
		lblUser.setFont(new Font("Tahoma", Font.PLAIN, 62));
		lblUser.setBounds(197, 227, 521, 76);
		contentPanel.add(lblUser);

		HBLabel lblSolvitorBAE = new HBLabel(SMoKEMetaData.getSystemName());
		lblSolvitorBAE.setVerticalAlignment(SwingConstants.TOP);
		lblSolvitorBAE.setHorizontalAlignment(SwingConstants.CENTER);
		lblSolvitorBAE.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(56));
		lblSolvitorBAE.setBounds(23, 7, 869, 61);
		contentPanel.add(lblSolvitorBAE);

		HBPanel panel = new HBPanel(FlowLayout.LEFT);
		panel.setBounds(246, 460, 423, 103);
		contentPanel.add(panel);
		panel.setLayout(null);

		HBButton okButton = new HBButton("OK");
		okButton.setBounds(221, 0, 200, 103);
		panel.add(okButton);
		okButton.setFont(HBLNFSettings.FONT_24);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				complete();
			}
		});
		okButton.setActionCommand("OK");
		// Enter anywhere in the dialog reaches complete through this default button.
		getRootPane().setDefaultButton(okButton);

		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setBounds(0, 0, 200, 103);
		panel.add(cancelButton);
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAdminPasswordRequest.this.close();
			}
		});
	}

	protected void complete() {
		String tempReason = txtReason.getText().trim();
		// user holds whoever checkForComplete last identified. It is null when the field holds
		// anything other than four characters, or when the last lookup found nobody.
		if (user == null) {
			JOptionPane.showMessageDialog(this, "Must provide your password.");
			passwordField.requestFocus();
		} else if (tempReason.length() == 0) {
			JOptionPane.showMessageDialog(this, "Must provide a reason.");
			txtReason.requestFocus();
		} else {
			reason = tempReason;
			// The dialog is only hidden, not closed, so the caller can still read the user and the
			// reason afterwards.
			setVisible(false);
		}
	}

	protected void checkForComplete() {
		// Example: typing a fifth character after a match falls into the else branch and forgets
		// the user, so the field must hold exactly four characters when OK is pressed.
		if (passwordField.getPassword().length == 4) {
			validateUser();
		} else {
			user = null;
			lblUser.setText("User Unknown");
		}
	}

	@Override
	public void close() {
		// Both are cleared before super.close, so a cancelled request reads as no user and no
		// reason.
		user = null;
		reason = null;
		super.close();
	}

	private void validateUser() {

		char[] input = passwordField.getPassword();
		// This local shadows the field; the field is set only once a match is found.
		HBUser user = findUser(input);

		if (null == user) {
			JOptionPane.showMessageDialog(
					this,
					"Could not locate a user with that password. Try again!", "Error Message",
					JOptionPane.ERROR_MESSAGE);
			// Clearing the text means the next key release sees length zero and resets user to
			// null.
			passwordField.setText("");
		} else {
			this.user = user;
			lblUser.setText(user.getEmpId());

			// The reminder is skipped when the first name is PANIC, when notifications were
			// suppressed, or when the payroll module is inactive. It only informs the user and
			// does not block the request.
			if (!user.getFirstName().equals("PANIC") && clockedInNotification
					&& PayrollModule.isActive()) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				if (!db.isEmployeeClockedIn(user.getId())) {
					JOptionPane.showMessageDialog(
							this,
							"You are not clocked in. Please clock in " + user.getFirstName() + ".");
				}
			}

		}

	}

	// Only four-digit numeric passwords are looked up; anything else yields null.
	private HBUser findUser(char[] input) {
		HBUser user = null;

		if (input.length == 4) {
			String passwordString = String.valueOf(input);

			try {
				// Integer.parseInt also accepts a leading sign, so a four-character input such as
				// -123 is looked up as -123, and 0042 is looked up as 42.
				int pw = Integer.parseInt(passwordString);
				try {
					user = SMoKEMetaData.getUserByPassword(pw);
				} catch (Exception e) {
					// A lookup exception is passed on with its message and the method still
					// returns null, so validateUser shows its could-not-locate error.
					SmokeUtils.sendMessageToUsersAsText("password_issue", "PASSWORD ISSUE",
							e.getMessage());
				}
			} catch (NumberFormatException e) {
			}
		}

		return user;
	}

	@Override
	public HBUser getUserForDialog() {
		return user;
	}

	public String getReason() {
		return reason;
	}
}
