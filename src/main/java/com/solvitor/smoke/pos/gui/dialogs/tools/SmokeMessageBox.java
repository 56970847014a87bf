/*
 * Two-button message dialog with a fixed layout, modal because it uses the user-only constructor.
 * Clicking a button records which one was pressed and hides the dialog, so the caller's
 * setVisible(true) returns and getButtonClicked can be read. Closing it any other way, including
 * Escape, leaves the negative result.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SmokeMessageBox extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5877165899718119280L;

	public static final int BUTTON_NEGATIVE = 0;

	public static final int BUTTON_POSITIVE = 1;

	/**
	 * Stays negative if the dialog is closed by Escape or the close button.
	 */
	private int buttonClicked = BUTTON_NEGATIVE;

	public SmokeMessageBox(HBUser user, JFrame frame, String title, String message, String buttonTextPositive,
			String buttonTextNegative) {
		super(user);
		init(title, message, buttonTextPositive, buttonTextNegative);
		// With no frame, the position is left unchanged.
		if (frame != null) {
			this.setLocationRelativeTo(frame);
		}
	}

	private void init(String title, String message, String buttonTextPositive, String buttonTextNegative) {
		// Null layout, so every component below is placed with absolute bounds.
		getContentPane().setLayout(null);
		setTitle(title);

		JLabel lblMessage = new JLabel(message);
		lblMessage.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblMessage.setVerticalAlignment(SwingConstants.TOP);
		lblMessage.setBounds(10, 11, 414, 161);
		getContentPane().add(lblMessage);

		JButton btnPositive = new JButton(buttonTextPositive);
		btnPositive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setButtonClicked(BUTTON_POSITIVE);
			}
		});
		btnPositive.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnPositive.setBounds(10, 183, 200, 68);
		getContentPane().add(btnPositive);

		JButton btnNegative = new JButton(buttonTextNegative);
		btnNegative.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setButtonClicked(BUTTON_NEGATIVE);
			}
		});
		btnNegative.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnNegative.setBounds(220, 183, 200, 68);
		getContentPane().add(btnNegative);
	}

	/**
	 * Hiding a modal dialog returns control to the code that opened it.
	 */
	protected void setButtonClicked(int button) {
		buttonClicked = button;
		this.setVisible(false);
	}

	public int getButtonClicked() {
		return buttonClicked;
	}

}
