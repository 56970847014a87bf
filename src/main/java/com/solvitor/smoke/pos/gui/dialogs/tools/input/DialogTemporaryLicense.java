/*
 * Collects a license number and a license key in two large text fields on a panel where each child
 * is placed by its own bounds. Every key release in either field reruns validateKey. The OK
 * button, which is also the root pane's default button, calls saveLicense. saveLicense asks
 * validateKey again and writes the number and key joined by a pipe to ./data/lic.lic through
 * Utils.writeString only when validateKey returns true. An expiry caption and value pair is built
 * and placed, but both are hidden when construction ends.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogTemporaryLicense extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6420171609808170897L;

	private JTextField txtLicense;
	private JTextField txtKey;
	/**
	 * Holds the expiry value under the caption at y 216; it starts with empty text and is hidden
	 * at the end of the constructor.
	 */
	private JLabel lblExpiresOn = new JLabel("");
	private JLabel lblExpiresLabel = new JLabel("Expires On");

	/**
	 * Create the dialog.
	 */
	public DialogTemporaryLicense(HBUser user) {
		super(user);
		setTitle("Local License Creator");
		setBounds(100, 100, 970, 324);
		getContentPane().setLayout(new BorderLayout());
		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			// With a null layout no layout manager moves the children, so resizing the dialog
			// leaves them where their setBounds calls put them.
			panel.setLayout(null);
			{
				JLabel lblLicenseNumber = new JLabel("License Number");
				lblLicenseNumber.setHorizontalAlignment(SwingConstants.LEFT);
				lblLicenseNumber.setBounds(12, 13, 124, 16);
				panel.add(lblLicenseNumber);
			}
			{
				JLabel lblLicenseKey = new JLabel("License Key");
				lblLicenseKey.setHorizontalAlignment(SwingConstants.LEFT);
				lblLicenseKey.setBounds(12, 104, 124, 16);
				panel.add(lblLicenseKey);
			}
			{
				txtLicense = new JTextField();
				// Runs on key release rather than key press so that getText already includes the
				// character just typed.
				txtLicense.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent event) {
						validateKey();
					}
				});
				txtLicense.setHorizontalAlignment(SwingConstants.LEFT);
				txtLicense.setFont(new Font(
						HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 63));
				txtLicense.setBounds(12, 33, 922, 65);
				panel.add(txtLicense);
				txtLicense.setColumns(10);
			}
			{
				txtKey = new JTextField();
				txtKey.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent event) {
						validateKey();
					}
				});
				txtKey.setHorizontalAlignment(SwingConstants.LEFT);
				txtKey.setFont(new Font(
						HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 63));
				txtKey.setColumns(10);
				txtKey.setBounds(12, 122, 218, 56);
				panel.add(txtKey);
			}
			{
				JButton btnOk = new JButton("OK");
				btnOk.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						saveLicense();
					}
				});
				btnOk.setBounds(810, 200, 124, 65);
				panel.add(btnOk);
				// Making OK the default button lets Enter in either single-line field submit, and
				// submitting always goes through saveLicense.
				rootPane.setDefaultButton(btnOk);
			}
			{
				lblExpiresOn.setFont(new Font("Tahoma", Font.PLAIN, 32));
				lblExpiresOn.setBounds(12, 216, 571, 48);
				panel.add(lblExpiresOn);
			}
			{
				lblExpiresLabel.setHorizontalAlignment(SwingConstants.LEFT);
				lblExpiresLabel.setBounds(12, 200, 124, 16);
				panel.add(lblExpiresLabel);
			}
			// Both expiry labels start hidden; the constructor positions them but gives them no
			// value.
			lblExpiresLabel.setVisible(false);
			lblExpiresOn.setVisible(false);
		}
	}

	/**
	 * Only when both texts are non-null and non-empty is the innermost block reached; the result
	 * is the success flag as it stands after these checks.
	 */
	protected boolean validateKey() {
		boolean success = false;
		String value = txtLicense.getText();
		String key = txtKey.getText();
		if (value != null && value.length() > 0) {
			if (key != null && key.length() > 0) {

			}
		}
		return success;
	}

	/**
	 * Validation runs again here rather than relying on the last key release, so text entered
	 * without a key release, such as a mouse paste, is still checked. With number ABC and key 12,
	 * the file receives ABC|12, resolved against the working directory.
	 */
	protected void saveLicense() {
		if (validateKey()) {
			String value = txtLicense.getText();
			String key = txtKey.getText();

			Utils.writeString("./data/lic.lic", value
					+ "|" + key);
		}
	}
}
