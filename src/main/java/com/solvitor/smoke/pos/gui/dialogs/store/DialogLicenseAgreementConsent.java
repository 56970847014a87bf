/*
 * Shows a license agreement beside a consent panel and records acceptance only after the user
 * types both I ACCEPT and their account name. Each edit in either field calls
 * updateElectronicSignature, which previews the signature with a timestamp and colours it by
 * validity. The I ACCEPT button runs the checks again, stores the acknowledgement with that
 * timestamp in the global database and sends it. Declining shows a message and ends the process.
 * When no acknowledgement is passed in and a user is given, one is first created for the current
 * store.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.modules.LicenseAgreement;
import com.solvitor.modules.LicenseAgreementAcknowledgement;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogLicenseAgreementConsent extends SMoKEDialogWithEscape implements CallbackHBTextField {
	private static final long serialVersionUID = 5295869022592269987L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private LicenseAgreement licenseAgreement = null;
	private LicenseAgreementAcknowledgement licenseAgreementAcknowledgement = null;
	/**
	 * Holds the time shown in the signature preview. It is refreshed on each edit made while both
	 * fields are filled, so the consent time that gets saved is that of the last such edit, not of
	 * the button click.
	 */
	private DateTime consentDate = new DateTime();
	private HBLabel lblElectronicSignature = new HBLabel();
	private HBLabel lblLicenseName = new HBLabel();
	private HBTextField txtIAccept;
	private HBTextField txtName;
	private JTextArea txtLicenseText = new JTextArea();
	private HBLabel lblStore = new HBLabel();

	public DialogLicenseAgreementConsent(HBUser user, LicenseAgreement licenseAgreement, LicenseAgreementAcknowledgement licenseAgreementAcknowledgement) {
		super(user);
		// An acknowledgement is created only when a user is given; without a user, the agreement
		// text is not loaded below either.
		if (user != null && licenseAgreementAcknowledgement == null){
			licenseAgreementAcknowledgement = LicenseAgreement.setInitialNotificationForStore(licenseAgreement, SmokeUtils.getStoreId());
		}
		this.licenseAgreement = licenseAgreement;
		this.licenseAgreementAcknowledgement = licenseAgreementAcknowledgement;
		
		setupGUI();
		if (user != null){
			loadLicenseAgreement();
		}
	}

	/**
	 * These callback ids come from string hash codes. Both text fields register ACCEPTANCE, and
	 * valueUpdated never looks at the id.
	 */
	public final static int ACCEPTANCE = "ACCEPTANCE".hashCode();
	public final static int SIGNATURE = "SIGNATURE".hashCode();
	
	private void setupGUI(){
		setTitle("Acme Software Agreement");
		setBounds(1, 1, 1900, 900);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		HBLabel lblElectrontricSignatureDisplay = new HBLabel("Electronic Signature");
		lblElectrontricSignatureDisplay.setFont(new Font("Tahoma", Font.PLAIN, 33));
		lblElectrontricSignatureDisplay.setHorizontalAlignment(SwingConstants.CENTER);
		lblElectrontricSignatureDisplay.setBounds(1347, 259, 523, 40);
		contentPanel.add(lblElectrontricSignatureDisplay);
		lblElectronicSignature.setHorizontalAlignment(SwingConstants.CENTER);
		lblElectronicSignature.setFont(new Font("Tahoma", Font.PLAIN, 33));
		lblElectronicSignature.setBounds(1347, 304, 523, 165);
		contentPanel.add(lblElectronicSignature);
		
		HBButton btnConsent = new HBButton("I ACCEPT");
		btnConsent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				consent();
			}
		});
		btnConsent.setFont(new Font("Tahoma", Font.PLAIN, 60));
		btnConsent.setBounds(1347, 480, 523, 176);
		contentPanel.add(btnConsent);
		lblLicenseName.setHorizontalAlignment(SwingConstants.CENTER);
		lblLicenseName.setFont(new Font("Tahoma", Font.PLAIN, 40));
		lblLicenseName.setBounds(10, 11, 1320, 52);
		contentPanel.add(lblLicenseName);
		
		txtIAccept = new HBTextField(null, "Acceptance", 1, true, false, true);
		txtIAccept.setCallback(ACCEPTANCE, this);
		// Fixes both the minimum and the maximum of the field at 8, the length of I ACCEPT.
		txtIAccept.setMin(("I ACCEPT").length());
		txtIAccept.setMax(("I ACCEPT").length());
		txtIAccept.setColorSchemeError();
		txtIAccept.setHorizontalAlignment(SwingConstants.CENTER);
		txtIAccept.setFont(new Font("Consolas", Font.PLAIN, 36));
		txtIAccept.setBounds(1515, 196, 184, 52);
		contentPanel.add(txtIAccept);
		
		txtName = new HBTextField(null, "Owner name", 1, true, false, true);
		txtName.setCallback(ACCEPTANCE, this);
		// The same rule applies to the name: the minimum and maximum equal the length of the
		// account name, for example 10 for a ten-character name.
		txtName.setMin(user.getName().length());
		txtName.setMax(user.getName().length());
		txtName.setColorSchemeError();
		txtName.setHorizontalAlignment(SwingConstants.CENTER);
		txtName.setFont(new Font("Consolas", Font.PLAIN, 36));
		txtName.setBounds(1347, 98, 523, 52);
		contentPanel.add(txtName);
		
		JScrollPane spLicenseText = new JScrollPane();
		spLicenseText.setBounds(20, 70, 1310, 776);
		contentPanel.add(spLicenseText);
		
		txtLicenseText.setFont(new Font("Consolas", Font.PLAIN, 14));
		txtLicenseText.setWrapStyleWord(true);
		txtLicenseText.setEditable(false);
		txtLicenseText.setLineWrap(true);
		// With the highlighter removed, selected text is not painted in the read-only license
		// view.
		txtLicenseText.setHighlighter(null);
		txtLicenseText.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		txtLicenseText.setForeground(Color.WHITE);
		spLicenseText.setViewportView(txtLicenseText);
		
		HBLabel lblIAcceptLabel = new HBLabel("Input \"I ACCEPT\" below");
		lblIAcceptLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblIAcceptLabel.setBounds(1347, 171, 523, 20);
		contentPanel.add(lblIAcceptLabel);

		HBLabel lblTypeNameLabel = new HBLabel("Input \""+ user.getName() + "\" below");
		lblTypeNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblTypeNameLabel.setBounds(1347, 74, 523, 20);
		contentPanel.add(lblTypeNameLabel);
		
		lblStore.setHorizontalAlignment(SwingConstants.CENTER);
		lblStore.setFont(new Font("Tahoma", Font.PLAIN, 40));
		lblStore.setBounds(1347, 11, 523, 52);
		contentPanel.add(lblStore);
		
		HBButton button = new HBButton("I DO NOT ACCEPT");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				rejected();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 60));
		button.setBounds(1347, 667, 523, 176);
		contentPanel.add(button);
	}

	protected void rejected() {
		JOptionPane.showMessageDialog(this,"Unable to use "+SMoKEMetaData.getSystemName()+" until the License Agreement is accepted.");
		// Exits the JVM with status -1 right after the message, so a rejection never returns to
		// the caller.
		System.exit(-1);
	}
	
	/**
	 * This runs on every field update, so validation failures are swallowed and only the colour
	 * shows whether the input is valid. The preview is built only when both fields are non-empty;
	 * for example, a name Ann with i accept shows Ann typed 'i accept' on the current time. If
	 * either field is empty, the label is cleared and set to the error colour.
	 */
	protected void updateElectronicSignature() {
		String userTypedName = getUserTypedName();
		String userTypedAcknowledgement = getUserTypedAcknowledgement();
		
		boolean success = false;
		if (userTypedName.length() != 0 && userTypedAcknowledgement.length() != 0){
			
			try {
				success = checkForValid(userTypedName, userTypedAcknowledgement);
			} catch (ExceptionSaveProblem e) {}
			
			consentDate = new DateTime();
			lblElectronicSignature.setText("<html><center>"+userTypedName+"<br>typed<br>'"+ userTypedAcknowledgement+"'<br>on "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(consentDate.getMillis())+"</html>");
		} else {
			lblElectronicSignature.setText("");
		}
		if (success){
			lblElectronicSignature.setColorSchemeSuccess();
		} else {
			lblElectronicSignature.setColorSchemeError();
		}
	}
	
	private void loadLicenseAgreement(){
		lblLicenseName.setText(licenseAgreement.getName());
		txtLicenseText.setText(licenseAgreement.getText());
		// Moving the caret to 0 scrolls the view back to the start of the license. This step is
		// skipped when the text is empty.
		if (txtLicenseText.getText().length() > 0){
			txtLicenseText.setCaretPosition(0);
		}
		lblStore.setText(SmokeUtils.getStore().getName());
	}

	/**
	 * Runs the same checks as the preview, but here a failure reaches the user as a message and
	 * the dialog stays open. On success, the acknowledgement is filled with the preview's
	 * consentDate, saved to the global database and then sent, after which the dialog is hidden.
	 */
	protected void consent() {
		String userTypedName = getUserTypedName();
		String userTypedAcknowledgement = getUserTypedAcknowledgement();
		
		try {
			checkForValid(userTypedName, userTypedAcknowledgement);
			licenseAgreementAcknowledgement.setConsent(consentDate, user, userTypedName, userTypedAcknowledgement);
			licenseAgreementAcknowledgement.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			licenseAgreementAcknowledgement.send();
			this.setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private String getUserTypedAcknowledgement() {
		return txtIAccept.getText().trim();
	}

	private String getUserTypedName() {
		return txtName.getText().trim();
	}

	/**
	 * Both fields are reset to the valid colour first, so an earlier error colour is cleared. The
	 * acknowledgement is checked before the name, so only the first failure is reported.
	 * Comparisons ignore case, and the getters have already trimmed surrounding spaces, so ' i
	 * Accept ' passes. The method returns true or throws, and it never returns false.
	 */
	private boolean checkForValid(String userTypedName, String userTypedAcknowledgement) throws ExceptionSaveProblem{
		txtIAccept.setColorSchemeValid();
		txtName.setColorSchemeValid();
		
		txtIAccept.validate();
		txtName.validate();

		if (!userTypedAcknowledgement.toLowerCase().equals("i accept")){
			txtIAccept.setColorSchemeError();
			throw new ExceptionSaveProblem("You must type 'I ACCEPT' in the box below before proceeding.");
		}
		
		if (!userTypedName.toLowerCase().equals(user.getName().toLowerCase())){
			txtName.setColorSchemeError();
			throw new ExceptionSaveProblem("Your name must be inputted as it appears on your account.");
		}
		return true;
	}
	/**
	 * Any update from either field refreshes the preview; the id, the new value and inputValid are
	 * all ignored.
	 */
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		updateElectronicSignature();
	}
}
