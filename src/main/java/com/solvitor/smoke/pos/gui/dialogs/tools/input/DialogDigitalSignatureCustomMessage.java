/*
 * Collects a typed signature against a caller-supplied title and agreement text, which is shown
 * read-only in a scrolling text area above the signing controls. The constructor builds the
 * fixed-position layout, then setup fills in the title, the agreement and the prompt, and uses
 * requiredResponseIndex to choose between the plain field and the password field. Each key release
 * reruns updateDigitalSignature, which enables OK only while the input matches the expected
 * response. OK runs save, which stores a DigitalSignature carrying the title and agreement in the
 * global or local database and closes the dialog; getDigitalSignature returns that record
 * afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogDigitalSignatureCustomMessage extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 3771677580391886180L;
	/**
	 * Selects in save between the global database and the local one from SmokeUtils.getDB().
	 */
	private boolean saveGlobally = false;
	/**
	 * Assigned only by save, so a caller sees null after Cancel.
	 */
	private DigitalSignature digitalSignature = null;
	/**
	 * Refreshed on every keystroke check, so the stored time is the last key release before OK.
	 */
	private DateTime dateSigned = new DateTime();
	private int requiredResponseIndex = 2;
	/**
	 * Never assigned in this class, so save always passes null for it.
	 */
	private Long referenceId = null;
	private String requiredResponse = "I ACCEPT"; 

	private HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblUser = new HBLabel();
	private HBLabel lblDigitalSignature = new HBLabel();
	private JTextArea txtAgreement = new JTextArea();
	private JTextField txtDigitalSignature;
	private JPasswordField txtDigitalSignaturePassword;
	private HBButton btnOk = new HBButton("OK");
	private HBLabel label = new HBLabel();
	/**
	 * Holds the raw title as its label object for save, separate from the centred display text.
	 */
	private HBLabel lblTitle = new HBLabel("Title");
	
	public DialogDigitalSignatureCustomMessage(HBUser user, int requiredResponseIndex, String title, String agreement, boolean saveGlobally) {
		super(user);
		this.requiredResponseIndex = requiredResponseIndex;
		// An index outside REQUIRED_RESPONSES throws here, before any component is built.
		this.requiredResponse = DigitalSignature.REQUIRED_RESPONSES[requiredResponseIndex];
		this.saveGlobally = saveGlobally;
		
		// Must come before setup, which uses the fields that buildGUI creates.
		buildGUI();
		
		// A null user skips setup and the first validation, both of which dereference user.
		if (user != null) {
			this.setup(title, agreement);
			this.updateDigitalSignature();
		}
	}
	
	private void setup(String title, String agreement) {
		this.lblUser.setText(this.user.toString());
		this.label.setText("Type '" + requiredResponse + "' below...");
		// The display text gets a "<center>" prefix, while the unprefixed title is kept as the
		// label object that save reads back.
		this.lblTitle.setText(true, "<center>" + title);
		this.lblTitle.setObjectInLabel(title, false);
		// This text is what save stores as the agreement, read back from the area.
		this.txtAgreement.setText(agreement);
		// index 2 means the user's password is the required response
		this.txtDigitalSignature.setVisible(this.requiredResponseIndex != 2);
		this.txtDigitalSignaturePassword.setVisible(this.requiredResponseIndex == 2);
	}
	
	private void buildGUI() {
		setUndecorated(true);
		setTitle("Digital Signature Custom");
		setBounds(100, 100, 1313, 869);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		this.btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogDigitalSignatureCustomMessage.this.save();
			}
		});
		this.btnOk.setBounds(665, 788, 487, 70);
		contentPanel.add(this.btnOk);
		// Enter triggers OK through the root pane's default button.
		this.rootPane.setDefaultButton(this.btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(164, 788, 487, 70);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogDigitalSignatureCustomMessage.this.close();
			}
		});
		
		this.lblDigitalSignature.setFontSize(35);
		this.lblDigitalSignature.setForeground(Color.WHITE);
		this.lblDigitalSignature.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblDigitalSignature.setBounds(662, 580, 560, 153);
		contentPanel.add(this.lblDigitalSignature);
		
		this.label.setHorizontalAlignment(SwingConstants.CENTER);
		this.label.setFontSize(20);
		this.label.setBounds(92, 688, 560, 37);
		contentPanel.add(this.label);
		
		HBLabel label_2 = new HBLabel("User");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setForeground(Color.WHITE);
		label_2.setFontSize(20);
		label_2.setBounds(92, 580, 560, 37);
		contentPanel.add(label_2);
		
		this.lblUser.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblUser.setFontSize(35);
		this.lblUser.setBounds(92, 612, 560, 43);
		contentPanel.add(this.lblUser);
		
		// Takes focus once it is added to a displayable hierarchy, so typing can start at once.
		this.txtDigitalSignaturePassword = new JPasswordField() {
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		// keyReleased runs after the character has been inserted, so the check sees the full
		// input.
		this.txtDigitalSignaturePassword.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				DialogDigitalSignatureCustomMessage.this.updateDigitalSignature();
			}
		});
		this.txtDigitalSignaturePassword.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtDigitalSignaturePassword.setFont(new Font("Consolas", Font.PLAIN, 50));
		// Shares its bounds with the plain text field; setup shows only one of them.
		this.txtDigitalSignaturePassword.setBounds(259, 725, 226, 52);
		contentPanel.add(this.txtDigitalSignaturePassword);
		
		this.txtDigitalSignature = new JTextField();
		this.txtDigitalSignature.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				DialogDigitalSignatureCustomMessage.this.updateDigitalSignature();
			}
		});
		this.txtDigitalSignature.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtDigitalSignature.setFont(new Font("Consolas", Font.PLAIN, 50));
		this.txtDigitalSignature.setBounds(259, 725, 226, 52);
		contentPanel.add(this.txtDigitalSignature);
		this.txtDigitalSignature.setColumns(10);
		
		JScrollPane spAgreement = new JScrollPane();
		spAgreement.setBounds(21, 69, 1268, 500);
		contentPanel.add(spAgreement);
		
		// The area is read-only, so the agreement saved is exactly the one passed in; long lines
		// wrap at word boundaries inside the scroll pane.
		this.txtAgreement.setEditable(false);
		this.txtAgreement.setWrapStyleWord(true);
		this.txtAgreement.setLineWrap(true);
		spAgreement.setViewportView(this.txtAgreement);
		
		
		this.lblTitle.setFontSize(25);
		this.lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblTitle.setBounds(21, 21, 1268, 37);
		contentPanel.add(this.lblTitle);
	}
	protected void save() {
		String signature = this.txtDigitalSignature.getText();
		String computerName = Utils.getComputerName();
		String ipAddress = Utils.getIPAddressPublic();
		// The reference type is passed as null, the title comes from the label object rather than
		// the prefixed display text, and the agreement comes from the text area.
		this.digitalSignature = new DigitalSignature(null, this.dateSigned, SmokeUtils.getStoreId(), this.user.getId(), signature, null, this.referenceId, ipAddress, computerName, this.lblTitle.getObjectInLabel().toString(), this.txtAgreement.getText());
		DatabaseAccessConnector db = null;
		if (this.saveGlobally)
			db = SmokeUtils.getDatabaseGlobal();
		else
			db = SmokeUtils.getDB();
		// The record is written before the dialog closes, so callers receive a persisted object.
		this.digitalSignature.updateOrInsert(db);
		
		super.close();
	}
	protected void updateDigitalSignature() {
		// OK starts disabled on every pass and is enabled only on a match, so editing away from
		// the match disables it again.
		this.btnOk.setEnabled(false);
		this.dateSigned = new DateTime();
		String signature = this.txtDigitalSignature.getText();
		if (this.requiredResponseIndex == 2)
			signature = String.valueOf(this.txtDigitalSignaturePassword.getPassword());
		String s = "<center>TYPE '" + this.requiredResponse + "'";
		Color c = Constants.YELLOW;
		String validationResponse = this.requiredResponse;
		// In password mode the expected value is the user's password after padLeft(4, …, "0"), not
		// the entry in REQUIRED_RESPONSES.
		if (this.requiredResponseIndex == 2)
			//pad current user's password so that it can be validated against the digital signature
			validationResponse = Utils.padLeft(4, this.user.getPassword(), "0");
		// A case-insensitive match, so "i accept" equals "I ACCEPT"; otherwise the yellow prompt
		// stays.
		if (signature.equalsIgnoreCase(validationResponse)) { //the value that needs to be typed here can be initiated upon creation
			s = "<center>" + this.user.toString() + "<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.dateSigned.getMillis()) + "<br>'";
			// Password input is echoed as four asterisks so it never shows on screen.
			if (this.requiredResponseIndex == 2)
				s += "****";
			else 
				s += signature;
			s += "'";
			c = Constants.GREEN;
			this.btnOk.setEnabled(true);
		}
		this.lblDigitalSignature.setText(true, s);
		this.lblDigitalSignature.setFontColor(c);
	}
	
	/**
	 * Null until save has stored a record.
	 */
	public DigitalSignature getDigitalSignature() {
		return this.digitalSignature;
	}
}
