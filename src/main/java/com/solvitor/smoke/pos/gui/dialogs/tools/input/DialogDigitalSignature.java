/*
 * Shows an undecorated dialog in which the given user signs by typing a required response or, when
 * the response index is 2, their own password. The constructor builds the fixed-position
 * components, then setup fills them from the reference type and response index. Each key release
 * in either input field reruns updateDigitalSignature, which compares the input with the expected
 * value and enables OK only on a match. OK runs save, which records a DigitalSignature in the
 * global or local database and closes the dialog; callers then read that record through
 * getDigitalSignature.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogDigitalSignature extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 4992047915632706383L;
	/**
	 * Decides in save whether the record goes to SmokeUtils.getDatabaseGlobal() or to
	 * SmokeUtils.getDB().
	 */
	private boolean saveGlobally = false;
	/**
	 * Only save assigns this, so it stays null when the dialog is left through Cancel.
	 */
	private DigitalSignature digitalSignature = null;
	/**
	 * Reset on every validation pass, so the saved time is the moment of the last key release, not
	 * when the dialog opened or OK was pressed.
	 */
	private DateTime dateSigned = new DateTime();
	/**
	 * Used as an index into DigitalSignature.MESSAGES and DigitalSignature.TITLES, so it must lie
	 * within both arrays.
	 */
	private Integer referenceType = null;
	/**
	 * These defaults are always replaced in the constructor from the key-value pair.
	 */
	private int requiredResponseIndex = 2;
	private Long referenceId = null;
	private String requiredResponse = "I ACCEPT"; 

	private HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblUser = new HBLabel();
	private HBLabel lblDigitalSignature = new HBLabel();
	private HBLabel lblWarning = new HBLabel();
	private JTextField txtDigitalSignature;
	private JPasswordField txtDigitalSignaturePassword;
	private HBButton btnOk = new HBButton("OK");
	private HBLabel label = new HBLabel();
	
	public DialogDigitalSignature(HBUser user, KeyValuePair referenceTypeAndRequiredResponse, Long referenceId, boolean saveGlobally) {
		super(user);
		this.referenceType = (Integer) referenceTypeAndRequiredResponse.getKey();
		this.requiredResponseIndex = (Integer) referenceTypeAndRequiredResponse.getValue();
		this.requiredResponse = DigitalSignature.REQUIRED_RESPONSES[this.requiredResponseIndex];
		this.referenceId = referenceId;
		this.saveGlobally = saveGlobally;
		
		// buildGUI must run first because setup and updateDigitalSignature use the text fields
		// that only buildGUI creates.
		buildGUI();
		
		// With a null user the labels stay empty and no initial validation runs, since both
		// methods dereference user.
		if (user != null) {
			this.setup();
			this.updateDigitalSignature();
		}
	}
	
	private void setup() {
		this.lblUser.setText(this.user.toString());
		
		this.label.setText("Type '" + requiredResponse + "' below...");
		
		this.lblWarning.setText(DigitalSignature.MESSAGES[referenceType]);
		
		// index 2 means the user's password is the required response
		this.txtDigitalSignature.setVisible(requiredResponseIndex != 2);
		this.txtDigitalSignaturePassword.setVisible(requiredResponseIndex == 2);
	}
	
	private void buildGUI() {
		setUndecorated(true);
		setTitle("Digital Signature");
		setBounds(100, 100, 1321, 869);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		this.btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogDigitalSignature.this.save();
			}
		});
		this.btnOk.setBounds(666, 671, 487, 138);
		contentPanel.add(this.btnOk);
		// Pressing Enter in the dialog activates OK through the root pane's default button.
		this.rootPane.setDefaultButton(this.btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(165, 671, 487, 138);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogDigitalSignature.this.close();
			}
		});
		
		this.lblDigitalSignature.setFontSize(35);
		this.lblDigitalSignature.setForeground(Color.WHITE);
		this.lblDigitalSignature.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblDigitalSignature.setBounds(380, 507, 560, 153);
		contentPanel.add(this.lblDigitalSignature);
		
		this.lblWarning.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblWarning.setFontColorToYellow();
		this.lblWarning.setFontSize(16);
		this.lblWarning.setBounds(26, 25, 1268, 233);
		contentPanel.add(this.lblWarning);
		
		this.label.setHorizontalAlignment(SwingConstants.CENTER);
		this.label.setFontSize(20);
		this.label.setBounds(380, 393, 560, 37);
		contentPanel.add(this.label);
		
		HBLabel label_2 = new HBLabel("User");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setForeground(Color.WHITE);
		label_2.setFontSize(20);
		label_2.setBounds(380, 285, 560, 37);
		contentPanel.add(label_2);
		
		this.lblUser.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblUser.setFontSize(35);
		this.lblUser.setBounds(380, 317, 560, 43);
		contentPanel.add(this.lblUser);
		
		// The subclass requests focus as soon as the field is attached to a displayable hierarchy,
		// so the user can type without clicking it first.
		this.txtDigitalSignaturePassword = new JPasswordField() {
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		// keyReleased fires after the character has been inserted, so the validation sees the
		// latest keystroke.
		this.txtDigitalSignaturePassword.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				DialogDigitalSignature.this.updateDigitalSignature();
			}
		});
		this.txtDigitalSignaturePassword.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtDigitalSignaturePassword.setFont(new Font("Consolas", Font.PLAIN, 50));
		// Same bounds as the plain text field below; setup makes only one of the two visible.
		this.txtDigitalSignaturePassword.setBounds(547, 430, 226, 52);
		contentPanel.add(this.txtDigitalSignaturePassword);
		
		this.txtDigitalSignature = new JTextField();
		this.txtDigitalSignature.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				DialogDigitalSignature.this.updateDigitalSignature();
			}
		});
		this.txtDigitalSignature.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtDigitalSignature.setFont(new Font("Consolas", Font.PLAIN, 50));
		this.txtDigitalSignature.setBounds(547, 430, 226, 52);
		contentPanel.add(this.txtDigitalSignature);
		this.txtDigitalSignature.setColumns(10);
	}
	protected void save() {
		String signature = this.txtDigitalSignature.getText();
		String computerName = Utils.getComputerName();
		String ipAddress = Utils.getIPAddressPublic();
		// The first argument is left null, and the title and message come from
		// TITLES[referenceType] and the warning label, so the record holds the text the user was
		// shown.
		this.digitalSignature = new DigitalSignature(null, this.dateSigned, SmokeUtils.getStoreId(), this.user.getId(), signature, this.referenceType, this.referenceId, ipAddress, computerName, DigitalSignature.TITLES[referenceType], this.lblWarning.getText());
		DatabaseAccessConnector db = null;
		if (this.saveGlobally)
			db = SmokeUtils.getDatabaseGlobal();
		else
			db = SmokeUtils.getDB();
		// The record is persisted before the dialog closes, so getDigitalSignature returns an
		// already saved object.
		this.digitalSignature.updateOrInsert(db);
		
		super.close();
	}
	protected void updateDigitalSignature() {
		// OK is disabled first and re-enabled only on a match, so any keystroke that breaks the
		// match locks it again.
		this.btnOk.setEnabled(false);
		this.dateSigned = new DateTime();
		String signature = this.txtDigitalSignature.getText();
		if (this.requiredResponseIndex == 2)
			signature = String.valueOf(this.txtDigitalSignaturePassword.getPassword());
		String s = "<center>TYPE '" + this.requiredResponse + "'";
		Color c = Constants.YELLOW;
		String validationResponse = this.requiredResponse;
		if (this.requiredResponseIndex == 2)
			//pad current user's password so that it can be validated against the digital signature
			validationResponse = Utils.padLeft(4, this.user.getPassword(), "0");
		// The comparison ignores case, so typing "i accept" matches "I ACCEPT"; on a mismatch the
		// label stays yellow with the prompt.
		if (signature.equalsIgnoreCase(validationResponse)) { //the value that needs to be typed here can be initiated upon creation
			s = "<center>" + this.user.toString() + "<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.dateSigned.getMillis()) + "<br>'";
			// In password mode the echo shows four asterisks instead of the typed value, so the
			// password never appears on screen.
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
	 * Returns null unless save has run.
	 */
	public DigitalSignature getDigitalSignature() {
		return this.digitalSignature;
	}
}
