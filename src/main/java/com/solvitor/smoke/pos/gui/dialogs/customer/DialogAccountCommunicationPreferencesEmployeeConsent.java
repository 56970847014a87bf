/*
 * Shows an employee the consent text and records their agreement once they type the required
 * phrase. The constructor builds a fixed-position layout and stamps the signature line with the
 * moment the dialog is created. The consent button runs consent(), which checks the typed text
 * and, on a match, stores a ConsentUser with that same timestamp and hides the dialog. A cancel
 * path exists only when the consent is optional. Callers read getConsentUser() afterwards, and
 * null means no consent was recorded.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.Consent;
import com.solvitor.smoke.pos.data.user.ConsentUser;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.joda.time.DateTime;

public class DialogAccountCommunicationPreferencesEmployeeConsent extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -1972407047491328060L;
	private final HBPanel contentPanel = new HBPanel();
	private Consent consent = null;
	/**
	 * Captured once when the dialog is built, so both the displayed signature and the stored
	 * record use the time the dialog opened, not the time the button was clicked.
	 */
	private DateTime consentDateTime = new DateTime();
	private JTextField txtIAgree;
	private HBLabel lblElectronticSignature = new HBLabel("");
	private HBButton btnCancel = new HBButton("I DON'T AGREE TO THIS.");
	
	/**
	 * Create the dialog.
	 */
	public DialogAccountCommunicationPreferencesEmployeeConsent(HBUser user, Consent consent) {
		super(user);
		this.consent = consent;
		
		setTitle("Employee Consent");
		setBounds(1, 1, 1900, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component below is positioned only by its setBounds
		// coordinates inside the 1900 by 1000 window.
		contentPanel.setLayout(null);
		
		// Wrapping the text in html lets the long consent text wrap across lines inside the fixed
		// label bounds.
		HBLabel lblConsent = new HBLabel("<html>" + consent.getConsentEmployee() + "</html>");
		lblConsent.setVerticalAlignment(SwingConstants.TOP);
		lblConsent.setHorizontalAlignment(SwingConstants.LEFT);
		lblConsent.setFontSize(33);
		lblConsent.setBounds(10, 56, 1863, 447);
		contentPanel.add(lblConsent);
		
		txtIAgree = new JTextField();
		txtIAgree.setForeground(Color.RED);
		txtIAgree.setHorizontalAlignment(SwingConstants.CENTER);
		txtIAgree.setFont(new Font("Tahoma", Font.PLAIN, 78));
		txtIAgree.setBounds(327, 514, 1240, 102);
		contentPanel.add(txtIAgree);
		txtIAgree.setColumns(10);
		
		HBLabel lblNewLabel = new HBLabel("Electronic Signature");
		lblNewLabel.setFontSize(33);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(327, 627, 1240, 40);
		contentPanel.add(lblNewLabel);
		
		lblElectronticSignature.setFontColor(Color.RED);
		lblElectronticSignature.setHorizontalAlignment(SwingConstants.CENTER);
		lblElectronticSignature.setFontSize(33);
		lblElectronticSignature.setBounds(326, 668, 1241, 40);
		contentPanel.add(lblElectronticSignature);
		
		HBButton btnConsent = new HBButton(consent.getRequiredInput());
		btnConsent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				consent();
			}
		});
		btnConsent.setFont(new Font("Tahoma", Font.PLAIN, 60));
		btnConsent.setBounds(327, 719, 1240, 86);
		contentPanel.add(btnConsent);
		
		// The signature text is computed once here and reused verbatim in the confirmation message
		// in consent().
		lblElectronticSignature.setText(user.toString() + " on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(consentDateTime.getMillis()));
		
		HBLabel lblDoNotIgnore = new HBLabel("DO NOT IGNORE. READ FULLY. CHANGES PERIODICALLY.");
		lblDoNotIgnore.setFontColor(Color.RED);
		lblDoNotIgnore.setHorizontalAlignment(SwingConstants.CENTER);
		lblDoNotIgnore.setFontSize(40);
		lblDoNotIgnore.setBounds(327, 5, 1240, 49);
		contentPanel.add(lblDoNotIgnore);

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cancel();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 60));
		btnCancel.setBounds(327, 816, 1240, 86);
		contentPanel.add(btnCancel);
		
		// Employees cannot decline a required consent, because the decline button is hidden for
		// it.
		btnCancel.setVisible(!consent.isConsentRequired());
	}

	// Can cancel consent if it is NOT required.
	protected void cancel() {
		// Clearing the field makes getConsentUser() return null, so the caller sees that no
		// consent was recorded.
		consentUser = null;
		super.close();
	}

	protected void consent() {
		String consentText = txtIAgree.getText();
		// Surrounding spaces and letter case are ignored, so if the required input were "I AGREE",
		// typing " i agree " would match.
		String consentUpperTrimmed = consentText.trim().toUpperCase();
		
		if(consentUpperTrimmed.equals(consent.getRequiredInput()))
		{
			// Store employee consent.
			consentUser = new ConsentUser(null, consent.getId(), consentDateTime, user.getId(), consentText);
			consentUser.updateOrInsert(SmokeUtils.getDB());
			
			JOptionPane.showMessageDialog(this, "<html>Thank you " + user.getFirstName() + " for agreeing to comply with the law!<br><br>Your electronic signature has been filed.<br><br>Electronic Signature Filed:<br>'" + consentText + "'<br>By " + lblElectronticSignature.getText() + "</html>");
			// The dialog is only hidden here, not closed through super.close(), so consentUser
			// remains readable through getConsentUser().
			setVisible(false);
		}
		else
		{
			// On a mismatch nothing is stored and the dialog stays open so the employee can retry.
			JOptionPane.showMessageDialog(this, "<html>You must type '" + consent.getRequiredInput() + "' in the box below before clicking.<br><br>Did you read the message fully?<br><br>It can change from time to time, and your consent holds you legally responsible!</html>");
		}
	}

	/**
	 * Stays null until consent() matches the required input, and cancel() sets it back to null.
	 */
	private ConsentUser consentUser = null;

	public ConsentUser getConsentUser() {
		return consentUser;
	}
}
