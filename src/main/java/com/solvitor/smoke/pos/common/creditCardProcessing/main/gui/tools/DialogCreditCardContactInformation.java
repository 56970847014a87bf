/*
 * Shows the gateway and processor logins for one credit card account at a time, along with
 * gateway, processor, reseller and support contact details. From it the user can save login edits,
 * open websites, email contacts, send account details and run a test charge. The constructor lays
 * out a fixed absolute-position window. Only when a user is given does it then register and apply
 * per-field permissions, fill the account combo and load the selected account. The combo's item
 * listener drives the main data path: the account being left is saved from the current field
 * values, then the newly selected account is loaded into them, and every other action reads the
 * combo's current selection.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardContact;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardContactLoader;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings.DialogCreditCardProcessorSettingsEditor;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCreditCardStatementViewer;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Extends the escape-closable dialog base; the user handed to the base constructor is read back as
 * this.user by every permission check, save, send and child dialog in this class.
 */
public class DialogCreditCardContactInformation extends SMoKEDialogWithEscape {
	
	private static final long serialVersionUID = -5460932345095062483L;
	
	private HBPanel contentPane;

	/**
	 * Holds the accounts in the order setupGUI builds; its selected item is the account load,
	 * save, settings, sending and test processing work on, and it can be empty, in which case
	 * load(null) changes nothing.
	 */
	private HBComboBox<CreditCardAccount> cboCreditCardAccountX = new HBComboBox<CreditCardAccount>("Credit Card Account");
	
	/**
	 * Set by load from the gateway contact record, falling back to UNKNOWN when no record is
	 * found.
	 */
	private HBLabel lblGatewayName = new HBLabel();
	private JTextField txtGatewayMerchantId;
	private JTextField txtGatewayUsername;
	/**
	 * Filled from the account and masked by default; passwordShow toggles its echo char, and save
	 * trims its text before storing.
	 */
	private JPasswordField txtGatewayPassword;
	private JTextField txtGatewayPasswordHint;
	private JTextField txtGatewayWebsite;
	private JTextField txtGatewayContactNumber;
	/**
	 * Its text, Show or Hide, is the only record of whether the gateway password is currently
	 * unmasked; passwordShow reads it to decide which way to toggle, so renaming the caption
	 * breaks the toggle.
	 */
	private HBButton btnGatewayShowPassword = new HBButton(false, "Show");
	private HBLabel lblProcessorName = new HBLabel();
	private JTextField txtProcessorMerchantId;
	private JTextField txtProcessorUsername;
	private JPasswordField txtProcessorPassword;
	private JTextField txtProcessorPasswordHint;
	private JTextField txtProcessorWebsite;
	private JTextField txtProcessorContactNumber;
	private HBButton btnProcessorShowPassword = new HBButton(false, "Show");
	private JTextField txtProcessorCurrentBatchWebsite;
	private JTextField txtGatewayCurrentBatchWebsite;
	private JTextField txtResellerEmail;
	private JTextField txtResellerPhone;
	private JTextField txtResellerName;
	private JTextField txtSupportEmail;
	private JTextField txtSupportPhone;
	private JTextField txtSupportName;
	/**
	 * A wrapping text area rather than a field, so the combined reseller and support address line
	 * built in load can wrap inside its small box; the Both Emails copy button copies its text.
	 */
	private JTextArea txtEmailCopy;
	private JTextField txtProcessorHelpWithBill;
	/**
	 * Its visibility is decided per account in load, so it appears and disappears as the combo
	 * selection changes.
	 */
	private HBButton btnViewGatewayLegacyInformation = new HBButton("View<br>Legacy Gateway<br>Information");
	/**
	 * The placeholder caption is replaced in setupGUI with the system name followed by Support
	 * Representative.
	 */
	private HBLabel lblSupportRepresentative = new HBLabel(true, "Support Representative");
	private HBButton btnSettings = new HBButton("Settings");

	/**
	 * buildGUI must run first because setupAccess, applyAccess, setupGUI and load all use the text
	 * fields it creates. With a null user the dialog is only laid out, with an empty combo and
	 * blank fields. The order of the remaining calls matters: setupGUI runs after applyAccess, so
	 * its own editable settings win for the fields it touches, and load(null) then reads whichever
	 * account setupGUI left selected.
	 */
	public DialogCreditCardContactInformation(HBUser user) {
		super(user);
		this.buildGUI();
		if (user != null) {
			this.setupAccess();
			this.applyAccess();
			this.setupGUI();
			this.load(null);
		}
	}

	/**
	 * Maps each of the twelve permissions to one control. The merchant id, username, password and
	 * hint edit permissions set editability. The password view permission shows or hides the Show
	 * button, so without it the password stays masked. The hint view permission hides the hint
	 * field while its label stays visible. Results are computed once for this.user and are not
	 * re-evaluated when the selected account changes.
	 */
	private void applyAccess() {

		HBAccess hbaGatewayMerchantIdEdit = SystemAccess.allowed(AC.AC_GATEWAY_MERCHANT_ID_EDIT, this.user);
		HBAccess hbaGatewayUsernameEdit = SystemAccess.allowed(AC.AC_GATEWAY_USERNAME_EDIT, this.user);
		HBAccess hbaGatewayPasswordView = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_VIEW, this.user);
		HBAccess hbaGatewayPasswordEdit = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_EDIT, this.user);
		HBAccess hbaGatewayPasswordHintView = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_HINT_VIEW, this.user);
		HBAccess hbaGatewayPasswordHintEdit = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_HINT_EDIT, this.user);

		HBAccess hbaProcessorMerchantIdEdit = SystemAccess.allowed(AC.AC_PROCESSOR_MERCHANT_ID_EDIT, this.user);
		HBAccess hbaProcessorUsernameEdit = SystemAccess.allowed(AC.AC_PROCESSOR_USERNAME_EDIT, this.user);
		HBAccess hbaProcessorPasswordView = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_VIEW, this.user);
		HBAccess hbaProcessorPasswordEdit = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_EDIT, this.user);
		HBAccess hbaProcessorPasswordHintView = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_HINT_VIEW, this.user);
		HBAccess hbaProcessorPasswordHintEdit = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_HINT_EDIT, this.user);

		// Each isTrue() result sets the state directly, so a denied permission both disables and,
		// for the view cases, hides the matching control.
		this.txtGatewayMerchantId.setEditable(hbaGatewayMerchantIdEdit.isTrue());
		this.txtGatewayUsername.setEditable(hbaGatewayUsernameEdit.isTrue());
		this.btnGatewayShowPassword.setVisible(hbaGatewayPasswordView.isTrue());
		this.txtGatewayPassword.setEditable(hbaGatewayPasswordEdit.isTrue());
		this.txtGatewayPasswordHint.setVisible(hbaGatewayPasswordHintView.isTrue());
		this.txtGatewayPasswordHint.setEditable(hbaGatewayPasswordHintEdit.isTrue());

		this.txtProcessorMerchantId.setEditable(hbaProcessorMerchantIdEdit.isTrue());
		this.txtProcessorUsername.setEditable(hbaProcessorUsernameEdit.isTrue());
		this.btnProcessorShowPassword.setVisible(hbaProcessorPasswordView.isTrue());
		this.txtProcessorPassword.setEditable(hbaProcessorPasswordEdit.isTrue());
		this.txtProcessorPasswordHint.setVisible(hbaProcessorPasswordHintView.isTrue());
		this.txtProcessorPasswordHint.setEditable(hbaProcessorPasswordHintEdit.isTrue());

	}

	/**
	 * Registers with the base dialog the same twelve codes that applyAccess checks; adding a
	 * permission check there needs a matching line here so both lists stay in step.
	 */
	private void setupAccess() {

		super.addAccesses(AC.AC_GATEWAY_MERCHANT_ID_EDIT);
		super.addAccesses(AC.AC_GATEWAY_USERNAME_EDIT);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_VIEW);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_EDIT);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_HINT_VIEW);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_HINT_EDIT);

		super.addAccesses(AC.AC_PROCESSOR_MERCHANT_ID_EDIT);
		super.addAccesses(AC.AC_PROCESSOR_USERNAME_EDIT);
		super.addAccesses(AC.AC_PROCESSOR_PASSWORD_VIEW);
		super.addAccesses(AC.AC_PROCESSOR_PASSWORD_EDIT);
		super.addAccesses(AC.AC_PROCESSOR_PASSWORD_HINT_VIEW);
		super.addAccesses(AC.AC_PROCESSOR_PASSWORD_HINT_EDIT);

	}

	/**
	 * Copies one account's stored login fields into the text fields, then fills the contact fields
	 * from the gateway and processor contact records looked up by the account's gateway and
	 * processor ids. A null argument falls back to the combo's selection; if that is also null,
	 * the fields keep whatever they showed. The item listener passes the newly selected account,
	 * while settings and viewLegacyGatewayInformation pass the account their editors return.
	 */
	private void load(CreditCardAccount cca) {

		if (cca == null) {
			cca = this.cboCreditCardAccountX.getSelectedObject();
		}
		
		if (cca != null) {

			// The UNKNOWN set here for a missing gateway id is set again further down from the
			// contact lookup, so the final label depends on whether a gateway contact record was
			// found.
			Integer gatewayId = cca.getGatewayId();
			if (gatewayId == null) {
				this.lblGatewayName.setText("UNKNOWN");
			}
			this.txtGatewayMerchantId.setText(cca.getGatewayMerchantId());
			this.txtGatewayUsername.setText(cca.getGatewayUsername());
			this.txtGatewayPassword.setText(cca.getGatewayPassword());
			this.txtGatewayPasswordHint.setText(cca.getGatewayPasswordHint());
			this.txtProcessorMerchantId.setText(cca.getProcessorMerchantId());
			this.txtProcessorUsername.setText(cca.getProcessorUsername());
			this.txtProcessorPassword.setText(cca.getProcessorPassword());
			this.txtProcessorPasswordHint.setText(cca.getProcessorPasswordHint());

			// One loader serves both lookups; getGateway and getProcessor each take the id stored
			// on the account and return a contact record or null.
			CreditCardContactLoader loader = new CreditCardContactLoader();
			CreditCardContact gatewayContact = loader.getGateway(cca.getGatewayId());
			CreditCardContact processorContact = loader.getProcessor(cca.getProcessorId());
			
			// Stays null when there is no gateway contact; the placeholder substitution below
			// applies only to gateway id 1.
			String currentBatchWebsite = (gatewayContact == null) ? null : gatewayContact.getCurrentBatchWebsite();
			// gateway id 1 is Paya
			boolean isPaya = ((gatewayId != null) && (gatewayId.intValue() == 1));
			// Fills the location placeholder from the account's location id. For example, a
			// template ending in /batch/<location_id> with location id 42 becomes /batch/42.
			// replaceAll treats the placeholder as a regular expression, which matches it
			// literally because it contains no special characters.
			if (isPaya && currentBatchWebsite.contains("<location_id>")) {
				PayaCreditCardAccount pcca = new PayaCreditCardAccount(cca);
				currentBatchWebsite = currentBatchWebsite.replaceAll("<location_id>", pcca.getLocationId());
			}
			// The legacy information button appears only for card-not-present accounts on gateway
			// id 1. It is hidden for every other account, so each load resets it.
			this.btnViewGatewayLegacyInformation.setVisible((isPaya && cca.isCardNotPresentAccount()));
			
			// Without a gateway contact, the name shows UNKNOWN and the gateway contact fields are
			// cleared, since setText(null) on a Swing text field empties it; the websites also
			// become tooltips so long addresses can be read in full.
			this.lblGatewayName.setText((gatewayContact == null) ? "UNKNOWN" : gatewayContact.getName());
			this.txtGatewayContactNumber.setText((gatewayContact == null) ? null : gatewayContact.getPhoneNumber());
			this.txtGatewayWebsite.setText((gatewayContact == null) ? null : gatewayContact.getWebsite());
			this.txtGatewayWebsite.setToolTipText((gatewayContact == null) ? null : gatewayContact.getWebsite());
			this.txtGatewayCurrentBatchWebsite.setText(currentBatchWebsite);
			this.txtGatewayCurrentBatchWebsite.setToolTipText(currentBatchWebsite);

			// Processor fields come from the processor contact record; the Help with Statement
			// field shows its first specialized-help entry, which the Launch button beside it
			// opens as a website.
			this.lblProcessorName.setText(processorContact.getName());
			this.txtProcessorContactNumber.setText(processorContact.getPhoneNumber());
			this.txtProcessorWebsite.setText(processorContact.getWebsite());
			this.txtProcessorWebsite.setToolTipText(processorContact.getWebsite());
			this.txtProcessorCurrentBatchWebsite.setText(processorContact.getCurrentBatchWebsite());
			this.txtProcessorCurrentBatchWebsite.setToolTipText(processorContact.getCurrentBatchWebsite());
			this.txtProcessorHelpWithBill.setText(processorContact.getSpecializedHelp1());

			// Fallback text shown as both support name and phone when no user with id 0 exists.
			String supportName = "Contact Reseller";
			String supportCell = "Contact Reseller";
			
			// The user with id 0, when present, supplies the support representative's name and
			// phone; the phone is turned into text with String.valueOf.
			HBUser kosta = SMoKEMetaData.getUserById(0);
			if (kosta != null) {
				supportName = kosta.getName();
				supportCell = String.valueOf(kosta.getPhoneNumber());
			}
			// Kept in a local because the combined address line below needs it; the support email
			// field is filled from the same system email.
			String supportEmail = SMoKEMetaData.getSystemEmail();
			
			// The reseller contact comes from the gateway contact record, not from the processor,
			// so a missing gateway contact blanks the whole reseller block.
			String resellerName = (gatewayContact == null) ? null : gatewayContact.getContactName();
			String resellerEmail = (gatewayContact == null) ? null : gatewayContact.getContactEmail();
			
			this.txtSupportName.setText(supportName);
			this.txtSupportEmail.setText(SMoKEMetaData.getSystemEmail());
			this.txtSupportPhone.setText(supportCell);
			
			this.txtResellerName.setText(resellerName);
			this.txtResellerPhone.setText((gatewayContact == null) ? null : gatewayContact.getContactNumber());
			this.txtResellerEmail.setText(resellerEmail);
			
			// Builds the line in the form name <email>, name <email>; for example reseller name RN
			// and email RE with support name SN and email SE give RN <RE>, SN <SE>. String
			// concatenation writes a null reference as the text null, so a missing gateway contact
			// shows null in the reseller parts.
			this.txtEmailCopy.setText(resellerName+" <"+resellerEmail+">, "+supportName+" <"+supportEmail+">");
			
		}

	}

	/**
	 * Fills the account combo and sets one-time field behaviour; it runs after applyAccess and
	 * before the first load, and is called once per dialog.
	 */
	private void setupGUI() {

        this.btnSettings.setButtonTypeSettings();
		
		this.lblSupportRepresentative.setText(true, SMoKEMetaData.getSystemName() + " Support Representative");
		
		// Because this runs after applyAccess, these two lines set the final editable state of the
		// gateway merchant id and username fields, whatever the matching edit permissions
		// returned.
		this.txtGatewayMerchantId.setEditable(false);
		this.txtGatewayUsername.setEditable(false);

		// Keyed by account id and keeping insertion order: the card-present account comes first,
		// the card-not-present account second, then the remaining live accounts in the iteration
		// order of Processor.getCreditCardAccounts(). A repeated id keeps its first position. For
		// example, card-present id 3, card-not-present id 5 and live accounts 2, 3, 5, 7 give the
		// combo order 3, 5, 2, 7.
		LinkedHashMap<Integer, CreditCardAccount> accounts = new LinkedHashMap<Integer, CreditCardAccount>();
		
		// Empties the combo before it is refilled from the map below, so the combo holds exactly
		// the map's accounts.
		this.cboCreditCardAccountX.clear();

		CreditCardAccount ccaRetail = Processor.getCardPresentAccount();
		CreditCardAccount ccaCNP = Processor.getCardNotPresentAccount();
		if (ccaRetail != null) {
			accounts.put(ccaRetail.getId(), ccaRetail);
		}
		if (ccaCNP != null) {
			accounts.put(ccaCNP.getId(), ccaCNP);
		}

		// Accounts that are not live are listed only when they are the card-present or
		// card-not-present account added above.
		for (CreditCardAccount cca : Processor.getCreditCardAccounts().values()) {
			if (cca.isLive()) {
				if (!accounts.containsKey(cca.getId())) {
					accounts.put(cca.getId(), cca);
				}
			}
		}

		for (CreditCardAccount cca : accounts.values()) {
			this.cboCreditCardAccountX.addItem(cca);
		}

		// Selects the first entry, which is the card-present account when one exists; with no
		// accounts the combo stays empty and the later load(null) leaves the fields as buildGUI
		// created them.
		if (this.cboCreditCardAccountX.getItemCount() > 0) {
			this.cboCreditCardAccountX.setSelectedIndex(0);
		}

		// Registers focus highlighting on each read-only contact field and the combined address
		// area; the editable login fields are not registered.
		Utils.highlightContentsWhenGainingFocusListener(this.txtGatewayContactNumber);
		Utils.highlightContentsWhenGainingFocusListener(this.txtGatewayWebsite);
		Utils.highlightContentsWhenGainingFocusListener(this.txtGatewayCurrentBatchWebsite);
		
		Utils.highlightContentsWhenGainingFocusListener(this.txtProcessorContactNumber);
		Utils.highlightContentsWhenGainingFocusListener(this.txtProcessorWebsite);
		Utils.highlightContentsWhenGainingFocusListener(this.txtProcessorCurrentBatchWebsite);
		
		Utils.highlightContentsWhenGainingFocusListener(this.txtResellerName);
		Utils.highlightContentsWhenGainingFocusListener(this.txtResellerPhone);
		Utils.highlightContentsWhenGainingFocusListener(this.txtResellerEmail);
		
		Utils.highlightContentsWhenGainingFocusListener(this.txtSupportName);
		Utils.highlightContentsWhenGainingFocusListener(this.txtSupportPhone);
		Utils.highlightContentsWhenGainingFocusListener(this.txtSupportEmail);
		
		Utils.highlightContentsWhenGainingFocusListener(this.txtEmailCopy);
		
	}

	/**
	 * Creates every control with absolute bounds on a null layout inside a fixed 1744 by 818
	 * window. Gateway, processor and contact panels sit across the top, a wide
	 * send-account-information button sits under them, and the bottom row holds the process,
	 * statements, settings, cancel and save buttons. Listeners read the fields at click time, so a
	 * listener may be created before the field it uses is assigned, but all fields exist once this
	 * method returns.
	 */
	private void buildGUI() {

		this.setTitle("Credit Card Contact Information");
		this.setBounds(1, 1, 1744, 818);
		this.contentPane = new HBPanel(new Object());
		this.setContentPane(this.contentPane);
		// With a null layout nothing is resized or arranged automatically; every setBounds below
		// fixes a control's position and size in pixels.
		this.contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes through the base dialog without saving the current field values.
				DialogCreditCardContactInformation.this.close();
			}
		});
		btnClose.setBounds(1095, 673, 303, 87);
		this.contentPane.add(btnClose);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saves the selected account and hides the dialog; edits to accounts the user
				// switched away from were already saved by the combo listener.
				DialogCreditCardContactInformation.this.save(null, true);
			}
		});
		btnSave.setBounds(1408, 673, 303, 87);
		this.contentPane.add(btnSave);

		HBPanel panelGateway = new HBPanel("Gateway", true);
		panelGateway.setBounds(21, 77, 550, 487);
		this.contentPane.add(panelGateway);
		panelGateway.setLayout(null);

		HBPanel panelProcessor = new HBPanel("Processor", true);
		panelProcessor.setBounds(581, 77, 550, 487);
		this.contentPane.add(panelProcessor);
		panelProcessor.setLayout(null);

		HBLabel lblProcessorMerchantId = new HBLabel("Merchant ID:");
		lblProcessorMerchantId.setBounds(10, 188, 119, 31);
		panelProcessor.add(lblProcessorMerchantId);
		lblProcessorMerchantId.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtProcessorMerchantId = new JTextField();
		this.txtProcessorMerchantId.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtProcessorMerchantId.setBounds(139, 188, 328, 31);
		panelProcessor.add(this.txtProcessorMerchantId);
		// Starts empty; load fills it from the account once a user and an account are present.
		this.txtProcessorMerchantId.setText((String) null);

		HBLabel lblProcessorUsername = new HBLabel("Username:");
		lblProcessorUsername.setBounds(10, 230, 119, 31);
		panelProcessor.add(lblProcessorUsername);
		lblProcessorUsername.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtProcessorUsername = new JTextField();
		this.txtProcessorUsername.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtProcessorUsername.setBounds(139, 230, 328, 31);
		panelProcessor.add(this.txtProcessorUsername);
		this.txtProcessorUsername.setText((String) null);

		HBLabel lblProcessorPassword = new HBLabel("Password:");
		lblProcessorPassword.setBounds(10, 272, 119, 31);
		panelProcessor.add(lblProcessorPassword);
		lblProcessorPassword.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtProcessorPassword = new JPasswordField();
		this.txtProcessorPassword.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtProcessorPassword.setBounds(139, 272, 328, 31);
		panelProcessor.add(this.txtProcessorPassword);
		this.txtProcessorPassword.setText((String) null);
		// Masks typed characters with the same echo char that passwordShow restores when hiding
		// the password.
		this.txtProcessorPassword.setEchoChar('\u25cf');

		HBLabel lblProcessorPasswordHint = new HBLabel("Password Hint:");
		lblProcessorPasswordHint.setBounds(10, 314, 119, 31);
		panelProcessor.add(lblProcessorPasswordHint);
		lblProcessorPasswordHint.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtProcessorPasswordHint = new JTextField();
		this.txtProcessorPasswordHint.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtProcessorPasswordHint.setBounds(139, 314, 328, 31);
		panelProcessor.add(this.txtProcessorPasswordHint);
		this.txtProcessorPasswordHint.setText((String) null);

		// Placed to the right of the password field on the same row; applyAccess decides whether
		// it is visible.
		this.btnProcessorShowPassword.setBounds(477, 272, 63, 31);
		panelProcessor.add(this.btnProcessorShowPassword);
		this.btnProcessorShowPassword.setFontSize(13);
		this.btnProcessorShowPassword.setBorderWidth(2);

		HBButton btnProcessorLaunchWebsite = new HBButton(false, "Launch");
		// txtProcessorWebsite is assigned further down, which works because the listener reads the
		// field only when clicked.
		btnProcessorLaunchWebsite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.launch(DialogCreditCardContactInformation.this.txtProcessorWebsite);
			}
		});
		btnProcessorLaunchWebsite.setBounds(477, 104, 63, 31);
		panelProcessor.add(btnProcessorLaunchWebsite);
		btnProcessorLaunchWebsite.setFontSize(13);
		btnProcessorLaunchWebsite.setFontName("");
		btnProcessorLaunchWebsite.setBorderWidth(2);

		HBLabel lblProcessorWebsite = new HBLabel("Website:");
		lblProcessorWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorWebsite.setBounds(10, 104, 119, 31);
		panelProcessor.add(lblProcessorWebsite);

		// Created with one caption and then given its real one; only the second text is shown.
		HBLabel lblProcessorContactNumber = new HBLabel("Username:");
		lblProcessorContactNumber.setText("Contact Number:");
		lblProcessorContactNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorContactNumber.setBounds(10, 62, 119, 31);
		panelProcessor.add(lblProcessorContactNumber);

		this.txtProcessorWebsite = new JTextField();
		this.txtProcessorWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Contact fields are read-only; load fills them from the contact records, and save never
		// reads them.
		this.txtProcessorWebsite.setEditable(false);
		this.txtProcessorWebsite.setBounds(139, 104, 328, 31);
		panelProcessor.add(this.txtProcessorWebsite);

		this.txtProcessorContactNumber = new JTextField();
		this.txtProcessorContactNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtProcessorContactNumber.setEditable(false);
		this.txtProcessorContactNumber.setBounds(139, 62, 328, 31);
		panelProcessor.add(this.txtProcessorContactNumber);

		HBLabel lblProcessor = new HBLabel("Processor:");
		lblProcessor.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessor.setBounds(10, 20, 119, 31);
		panelProcessor.add(lblProcessor);

		this.lblProcessorName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.lblProcessorName.setBounds(139, 20, 303, 31);
		panelProcessor.add(this.lblProcessorName);

		// Read-only and filled by load from the processor contact's current batch website, with
		// the same text as tooltip.
		this.txtProcessorCurrentBatchWebsite = new JTextField();
		this.txtProcessorCurrentBatchWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtProcessorCurrentBatchWebsite.setEditable(false);
		this.txtProcessorCurrentBatchWebsite.setBounds(139, 146, 328, 31);
		panelProcessor.add(this.txtProcessorCurrentBatchWebsite);

		HBLabel lblCurrentBatch = new HBLabel("Current Batch:");
		lblCurrentBatch.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentBatch.setBounds(10, 146, 119, 31);
		panelProcessor.add(lblCurrentBatch);

		HBButton btnProcessorLaunchWebsiteCurrentBatch = new HBButton(false, "Launch");
		btnProcessorLaunchWebsiteCurrentBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.launch(DialogCreditCardContactInformation.this.txtProcessorCurrentBatchWebsite);
			}
		});
		btnProcessorLaunchWebsiteCurrentBatch.setFontSize(13);
		btnProcessorLaunchWebsiteCurrentBatch.setBorderWidth(2);
		btnProcessorLaunchWebsiteCurrentBatch.setBounds(477, 146, 63, 31);
		panelProcessor.add(btnProcessorLaunchWebsiteCurrentBatch);

		// Fixed guidance text for the processor panel; it has no listener and is not changed after
		// creation.
		HBLabel label_1 = new HBLabel(true, "Generally speaking, you would contact the processor for issues with your bill.");
		label_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
		label_1.setBounds(10, 423, 530, 53);
		panelProcessor.add(label_1);

		HBLabel lblGatewayMerchantId = new HBLabel("Merchant ID:");
		lblGatewayMerchantId.setBounds(10, 188, 119, 31);
		panelGateway.add(lblGatewayMerchantId);
		lblGatewayMerchantId.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtGatewayMerchantId = new JTextField();
		this.txtGatewayMerchantId.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtGatewayMerchantId.setBounds(139, 188, 328, 31);
		panelGateway.add(this.txtGatewayMerchantId);
		this.txtGatewayMerchantId.setText((String) null);

		HBLabel lblGatewayUsername = new HBLabel("Username:");
		lblGatewayUsername.setBounds(10, 230, 119, 31);
		panelGateway.add(lblGatewayUsername);
		lblGatewayUsername.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtGatewayUsername = new JTextField();
		this.txtGatewayUsername.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtGatewayUsername.setBounds(139, 230, 328, 31);
		panelGateway.add(this.txtGatewayUsername);
		this.txtGatewayUsername.setText((String) null);

		HBLabel lblGatewayPassword = new HBLabel("Password:");
		lblGatewayPassword.setBounds(10, 272, 119, 31);
		panelGateway.add(lblGatewayPassword);
		lblGatewayPassword.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtGatewayPassword = new JPasswordField();
		this.txtGatewayPassword.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtGatewayPassword.setBounds(139, 272, 328, 31);
		panelGateway.add(this.txtGatewayPassword);
		this.txtGatewayPassword.setText((String) null);
		this.txtGatewayPassword.setEchoChar('\u25cf');

		HBLabel lblGatewayPasswordHint = new HBLabel("Password Hint:");
		lblGatewayPasswordHint.setBounds(10, 314, 119, 31);
		panelGateway.add(lblGatewayPasswordHint);
		lblGatewayPasswordHint.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtGatewayPasswordHint = new JTextField();
		this.txtGatewayPasswordHint.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtGatewayPasswordHint.setBounds(139, 314, 328, 31);
		panelGateway.add(this.txtGatewayPasswordHint);
		this.txtGatewayPasswordHint.setText((String) null);

		this.btnGatewayShowPassword.setBounds(477, 272, 63, 31);
		panelGateway.add(this.btnGatewayShowPassword);
		this.btnGatewayShowPassword.setFontSize(13);
		this.btnGatewayShowPassword.setBorderWidth(2);

		HBButton btnGatewayLaunchWebsite = new HBButton(false, "Launch");
		btnGatewayLaunchWebsite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.launch(DialogCreditCardContactInformation.this.txtGatewayWebsite);
			}
		});
		btnGatewayLaunchWebsite.setBounds(477, 104, 63, 31);
		panelGateway.add(btnGatewayLaunchWebsite);
		btnGatewayLaunchWebsite.setFontSize(13);
		btnGatewayLaunchWebsite.setFontName("");
		btnGatewayLaunchWebsite.setBorderWidth(2);

		HBLabel lblGatewayWebsite = new HBLabel("Website:");
		lblGatewayWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGatewayWebsite.setBounds(10, 104, 119, 31);
		panelGateway.add(lblGatewayWebsite);

		HBLabel lblGatewayContactNumber = new HBLabel("Contact Number:");
		lblGatewayContactNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGatewayContactNumber.setBounds(10, 62, 119, 31);
		panelGateway.add(lblGatewayContactNumber);

		this.txtGatewayWebsite = new JTextField();
		this.txtGatewayWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtGatewayWebsite.setEditable(false);
		this.txtGatewayWebsite.setBounds(139, 104, 328, 31);
		panelGateway.add(this.txtGatewayWebsite);

		this.txtGatewayContactNumber = new JTextField();
		this.txtGatewayContactNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtGatewayContactNumber.setEditable(false);
		this.txtGatewayContactNumber.setBounds(139, 62, 328, 31);
		panelGateway.add(this.txtGatewayContactNumber);

		HBLabel lblGateway = new HBLabel("Username:");
		lblGateway.setText("Gateway:");
		lblGateway.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGateway.setBounds(10, 20, 119, 31);
		panelGateway.add(lblGateway);

		this.lblGatewayName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.lblGatewayName.setBounds(139, 20, 303, 31);
		panelGateway.add(this.lblGatewayName);

		// For gateway id 1 the text load puts here already has the location placeholder filled in.
		this.txtGatewayCurrentBatchWebsite = new JTextField();
		this.txtGatewayCurrentBatchWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtGatewayCurrentBatchWebsite.setEditable(false);
		this.txtGatewayCurrentBatchWebsite.setBounds(139, 146, 328, 31);
		panelGateway.add(this.txtGatewayCurrentBatchWebsite);

		HBLabel lblGatewayCurrentBatchWebsite = new HBLabel("Current Batch:");
		lblGatewayCurrentBatchWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGatewayCurrentBatchWebsite.setBounds(10, 146, 119, 31);
		panelGateway.add(lblGatewayCurrentBatchWebsite);

		HBButton btnGatewayLaunchWebsiteCurrentBatch = new HBButton(false, "Launch");
		btnGatewayLaunchWebsiteCurrentBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.launch(DialogCreditCardContactInformation.this.txtGatewayCurrentBatchWebsite);
			}
		});
		btnGatewayLaunchWebsiteCurrentBatch.setFontSize(13);
		btnGatewayLaunchWebsiteCurrentBatch.setBorderWidth(2);
		btnGatewayLaunchWebsiteCurrentBatch.setBounds(477, 146, 63, 31);
		panelGateway.add(btnGatewayLaunchWebsiteCurrentBatch);

		// Fixed guidance text for the gateway panel; it has no listener and is not changed after
		// creation.
		HBLabel label = new HBLabel(true, "Generally speaking, you would contact the gateway for technical issues on processing a transaction.");
		label.setFont(new Font("Tahoma", Font.PLAIN, 20));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBounds(10, 423, 530, 53);
		panelGateway.add(label);

		// Placed under the password hint; visibility is set per account in load, and clicking
		// opens the legacy dialog for the selected account.
		this.btnViewGatewayLegacyInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.viewLegacyGatewayInformation();
			}
		});
		this.btnViewGatewayLegacyInformation.setFontSize(13);
		this.btnViewGatewayLegacyInformation.setBorderWidth(2);
		this.btnViewGatewayLegacyInformation.setBounds(139, 356, 328, 63);
		panelGateway.add(this.btnViewGatewayLegacyInformation);

		// Each show button passes its own button and field, so the gateway and processor passwords
		// toggle independently.
		this.btnGatewayShowPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.passwordShow(DialogCreditCardContactInformation.this.btnGatewayShowPassword, DialogCreditCardContactInformation.this.txtGatewayPassword);
			}
		});

		this.btnProcessorShowPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.passwordShow(DialogCreditCardContactInformation.this.btnProcessorShowPassword, DialogCreditCardContactInformation.this.txtProcessorPassword);
			}
		});

		HBLabel lblProcessorHelp = new HBLabel(true, true, "Help with<br>Statement:");
		lblProcessorHelp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorHelp.setBounds(10, 356, 119, 31);
		panelProcessor.add(lblProcessorHelp);

		this.txtProcessorHelpWithBill = new JTextField();
		this.txtProcessorHelpWithBill.setText((String) null);
		this.txtProcessorHelpWithBill.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtProcessorHelpWithBill.setEditable(false);
		this.txtProcessorHelpWithBill.setBounds(139, 356, 328, 31);
		panelProcessor.add(this.txtProcessorHelpWithBill);

		// Opens the help-with-statement text as a website through launch, which also copies it to
		// the clipboard.
		HBButton btnProcessorLaunchWebsiteHelpWithBill = new HBButton(false, "Launch");
		btnProcessorLaunchWebsiteHelpWithBill.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.launch(DialogCreditCardContactInformation.this.txtProcessorHelpWithBill);
			}
		});
		btnProcessorLaunchWebsiteHelpWithBill.setFontSize(13);
		btnProcessorLaunchWebsiteHelpWithBill.setBorderWidth(2);
		btnProcessorLaunchWebsiteHelpWithBill.setBounds(477, 356, 63, 31);
		panelProcessor.add(btnProcessorLaunchWebsiteHelpWithBill);

		// Starts a test charge on the selected account through processCreditCard.
		HBButton button = new HBButton("Process<br>Credit<br>Card");
		button.setFontSize(18);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.processCreditCard();
			}
		});
		button.setBounds(21, 673, 303, 87);
		this.contentPane.add(button);

		// Opens the statement viewer, which does not depend on the selected account.
		HBButton button_1 = new HBButton("Record<br>Credit Card<br>Statements");
		button_1.setFontSize(18);
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.recordCreditCardStatements();
			}
		});
		button_1.setBounds(334, 673, 303, 87);
		this.contentPane.add(button_1);

		HBLabel lblProcessorHelp_1 = new HBLabel(true, true, "Credit Card<br>Account:");
		lblProcessorHelp_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorHelp_1.setBounds(21, 19, 69, 31);
		this.contentPane.add(lblProcessorHelp_1);

		// JComboBox fires DESELECTED for the old item before SELECTED for the new one, so the
		// current field values are saved into the account being left before the next account's
		// values overwrite the fields. Dropping the save would discard edits made before
		// switching, and saving on SELECTED instead would copy the old account's logins onto the
		// new one.
		this.cboCreditCardAccountX.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					DialogCreditCardContactInformation.this.save((CreditCardAccount) e.getItem(), false);
				}
				else if (e.getStateChange() == ItemEvent.SELECTED) {
					DialogCreditCardContactInformation.this.load((CreditCardAccount) e.getItem());
				}
			}
		});
		this.cboCreditCardAccountX.setBounds(100, 19, 1611, 56);
		this.contentPane.add(this.cboCreditCardAccountX);

		// Passing null makes sendAccountInformation build the default recipient list and ask about
		// admin users.
		HBButton btnEmail_1_1_1 = new HBButton("Send Account Information");
		btnEmail_1_1_1.setBorderWidth(2);
		btnEmail_1_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.sendAccountInformation(null);
			}
		});
		btnEmail_1_1_1.setBounds(21, 575, 1690, 87);
		this.contentPane.add(btnEmail_1_1_1);

		// Holds the reseller block, the support block and the combined address line, all read-only
		// and filled by load.
		HBPanel panelContact = new HBPanel("Contact Information", true);
		panelContact.setBounds(1141, 77, 570, 487);
		this.contentPane.add(panelContact);
		panelContact.setLayout(null);

		// The red banner text sets the order the user is asked to follow: send account
		// information, then email, then call.
		HBLabel label_2 = new HBLabel(true, "<center>If you have an issue, please SEND ACCOUNT INFORMATION first, then EMAIL and CALL.");
		label_2.setBounds(10, 21, 540, 62);
		panelContact.add(label_2);
		label_2.setFontSize(25);
		label_2.setFontColor(Color.RED);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);

		HBLabel lblName_1 = new HBLabel("Name:");
		lblName_1.setBounds(10, 129, 69, 31);
		panelContact.add(lblName_1);
		lblName_1.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtResellerName = new JTextField();
		this.txtResellerName.setBounds(89, 129, 303, 31);
		panelContact.add(this.txtResellerName);
		this.txtResellerName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtResellerName.setEditable(false);

		this.txtResellerPhone = new JTextField();
		this.txtResellerPhone.setBounds(89, 171, 303, 31);
		panelContact.add(this.txtResellerPhone);
		this.txtResellerPhone.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtResellerPhone.setEditable(false);

		HBLabel lblCellPhone_1 = new HBLabel("Cell Phone:");
		lblCellPhone_1.setBounds(10, 171, 69, 31);
		panelContact.add(lblCellPhone_1);
		lblCellPhone_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblEmail_1 = new HBLabel("Email:");
		lblEmail_1.setBounds(10, 213, 69, 31);
		panelContact.add(lblEmail_1);
		lblEmail_1.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtResellerEmail = new JTextField();
		this.txtResellerEmail.setBounds(89, 213, 303, 31);
		panelContact.add(this.txtResellerEmail);
		this.txtResellerEmail.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtResellerEmail.setEditable(false);

		HBButton btnEmail = new HBButton("Email");
		btnEmail.setBounds(402, 213, 69, 31);
		panelContact.add(btnEmail);
		btnEmail.setFontSize(18);
		btnEmail.setBorderWidth(2);

		HBButton btnClipboard = new HBButton("Copy");
		btnClipboard.setBounds(481, 213, 69, 31);
		panelContact.add(btnClipboard);
		btnClipboard.setFontSize(18);
		btnClipboard.setBorderWidth(2);

		this.txtSupportEmail = new JTextField();
		this.txtSupportEmail.setBounds(89, 373, 303, 31);
		panelContact.add(this.txtSupportEmail);
		this.txtSupportEmail.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtSupportEmail.setEditable(false);

		HBLabel lblEmail = new HBLabel("Email:");
		lblEmail.setBounds(10, 373, 69, 31);
		panelContact.add(lblEmail);
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblCellPhone = new HBLabel("Cell Phone:");
		lblCellPhone.setBounds(10, 331, 69, 31);
		panelContact.add(lblCellPhone);
		lblCellPhone.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtSupportPhone = new JTextField();
		this.txtSupportPhone.setBounds(89, 331, 303, 31);
		panelContact.add(this.txtSupportPhone);
		this.txtSupportPhone.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtSupportPhone.setEditable(false);

		HBLabel lblName = new HBLabel("Name:");
		lblName.setBounds(10, 289, 69, 31);
		panelContact.add(lblName);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);

		this.txtSupportName = new JTextField();
		this.txtSupportName.setBounds(89, 289, 303, 31);
		panelContact.add(this.txtSupportName);
		this.txtSupportName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		this.txtSupportName.setEditable(false);

		// Emails only the support address; email() first offers to send account details to that
		// same recipient.
		HBButton btnEmail_1 = new HBButton("Email");
		btnEmail_1.setBounds(402, 373, 69, 31);
		panelContact.add(btnEmail_1);
		btnEmail_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.email(DialogCreditCardContactInformation.this.txtSupportEmail.getText());
			}
		});
		btnEmail_1.setFontSize(18);
		btnEmail_1.setBorderWidth(2);

		HBButton btnClipboard_1 = new HBButton("Copy");
		btnClipboard_1.setBounds(481, 373, 69, 31);
		panelContact.add(btnClipboard_1);
		btnClipboard_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.clipboard(DialogCreditCardContactInformation.this.txtSupportEmail.getText());
			}
		});
		btnClipboard_1.setFontSize(18);
		btnClipboard_1.setBorderWidth(2);

		// Copies the combined reseller and support address line exactly as load built it.
		HBButton btnClipboard_1_1 = new HBButton("Copy");
		btnClipboard_1_1.setBounds(481, 445, 69, 31);
		panelContact.add(btnClipboard_1_1);
		btnClipboard_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.clipboard(DialogCreditCardContactInformation.this.txtEmailCopy.getText());
			}
		});
		btnClipboard_1_1.setFontSize(18);
		btnClipboard_1_1.setBorderWidth(2);

		// Emails reseller and support together, in that order, as one recipient list.
		HBButton btnEmail_1_1 = new HBButton("Email");
		btnEmail_1_1.setBounds(402, 445, 69, 31);
		panelContact.add(btnEmail_1_1);
		btnEmail_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.email(DialogCreditCardContactInformation.this.txtResellerEmail.getText(), DialogCreditCardContactInformation.this.txtSupportEmail.getText());
			}
		});
		btnEmail_1_1.setFontSize(18);
		btnEmail_1_1.setBorderWidth(2);

		// Uses a 12 point font, smaller than the other fields, so the two-address line fits the 31
		// pixel high box as it wraps.
		this.txtEmailCopy = new JTextArea();
		this.txtEmailCopy.setEditable(false);
		this.txtEmailCopy.setWrapStyleWord(true);
		this.txtEmailCopy.setLineWrap(true);
		this.txtEmailCopy.setBounds(89, 445, 303, 31);
		panelContact.add(this.txtEmailCopy);
		this.txtEmailCopy.setFont(new Font("Tahoma", Font.PLAIN, 12));

		HBLabel lblBoxForCopypaste = new HBLabel(true, true, "Both Emails:");
		lblBoxForCopypaste.setBounds(10, 445, 69, 31);
		panelContact.add(lblBoxForCopypaste);
		lblBoxForCopypaste.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel label_1_1 = new HBLabel(true, "Credit Card Representative");
		label_1_1.setVerticalAlignment(SwingConstants.TOP);
		label_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_1_1.setBounds(10, 95, 383, 23);
		label_1_1.setFontBold();
		label_1_1.setFontSize(20);
		panelContact.add(label_1_1);
		this.lblSupportRepresentative.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblSupportRepresentative.setBounds(10, 255, 530, 23);
		this.lblSupportRepresentative.setFontBold();
		this.lblSupportRepresentative.setFontSize(20);
		panelContact.add(this.lblSupportRepresentative);

		// Opens the processor settings editor for the selected account; settings() reloads the
		// fields if the editor returns an account.
		this.btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.settings();
			}
		});
		this.btnSettings.setFontSize(18);
		this.btnSettings.setBounds(647, 673, 87, 87);
		this.contentPane.add(this.btnSettings);

		this.lblSupportRepresentative.setFontColorToSolvitorBAEPrimary();
		label_1_1.setFontColorToSolvitorBAEPrimary();

		// The reseller copy and email listeners are attached here, after all fields exist; they
		// read txtResellerEmail at click time.
		btnClipboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.clipboard(DialogCreditCardContactInformation.this.txtResellerEmail.getText());
			}
		});

		btnEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardContactInformation.this.email(DialogCreditCardContactInformation.this.txtResellerEmail.getText());
			}
		});

	}
	
	/**
	 * Opens the processor settings editor for the selected account, which is null when the combo
	 * is empty. After setVisible returns, a non-null account from the editor is loaded into the
	 * fields and the combo is redrawn so changed account text shows; a null result leaves
	 * everything as it was.
	 */
	protected void settings() {
		CreditCardAccount cca = this.cboCreditCardAccountX.getSelectedObject();
        DialogCreditCardProcessorSettingsEditor d = new DialogCreditCardProcessorSettingsEditor(this.user, cca);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        CreditCardAccount ccaUpdated = d.getCreditCardAccount();
        if (ccaUpdated != null) {
            this.cboCreditCardAccountX.updateUI();
            this.load(ccaUpdated);
        }
    }

	/**
	 * With a null list, the recipients default to the shown reseller and support emails, plus
	 * every admin user with a non-null email if the user agrees. A list passed from email() is
	 * used as given, without the admin prompt. The password is included only when the user answers
	 * yes to the second prompt. The selected account sends the details itself, and the
	 * confirmation message appears once that call returns.
	 */
	protected void sendAccountInformation(LinkedList<String> emails) {
		if (emails == null) {
			emails = new LinkedList<String>();
			emails.add(this.txtResellerEmail.getText());
			emails.add(this.txtSupportEmail.getText());
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Admin Users?", "Do you also want to send it to the Admin Users?")) {
				for (HBUser adminUser : SystemAccess.getAdminUsers().values()) {
					String email = adminUser.getEmail();
					if (email != null) {
						emails.add(email);
					}
				}
			}
		}
		
		boolean sendPassword = false;
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Send Password?", "Do you also want to send your Password?")) {
			sendPassword = true;
		}

		// The selected account, not the one whose fields were last edited, is the one whose
		// details are sent.
		CreditCardAccount cca = this.cboCreditCardAccountX.getSelectedObject();
		cca.sendDetailsToRepAndSupport(this.user, emails, sendPassword);
		Utils.showMessageInformation("Information was sent to your Credit Card Rep and Support.");
	}

	/**
	 * Receives a field's text as it stands at click time and puts it on the clipboard unchanged.
	 */
	protected void clipboard(String email) {
		Utils.putStringOnClipboard(email);
	}

	/**
	 * Wraps one address in a list so every email path goes through email(LinkedList).
	 */
	protected void email(String email) {
		LinkedList<String> to = new LinkedList<String>();
		to.add(email);
		this.email(to);
	}

	/**
	 * Keeps the order given: the combined button passes the reseller first, then support.
	 */
	protected void email(String email, String email2) {
		LinkedList<String> to = new LinkedList<String>();
		to.add(email);
		to.add(email2);
		this.email(to);
	}

	/**
	 * Builds a subject that names the current store, offers to send the account details to the
	 * same recipients first, then hands the list and subject to Utils.email with a null fourth
	 * argument.
	 */
	protected void email(LinkedList<String> emails) {
		String subject = "Toro - " + SmokeUtils.getStore().getName() + " - Credit Card Issue";
		// The answer comes back as an int; as the comment below notes, 0 means yes. Any other
		// answer skips sending account details, but Utils.email is still called.
		int fb = Utils.getUserResponseYesOrNo(this, "Send Account Information?", "Do you want to also send support your account information?<br><br>This is typically necessary to assist with your issue.");
		// 0 = yes
		if (fb == 0) {
			this.sendAccountInformation(emails);
		}
		Utils.email(this, emails, subject, null);
	}
	
	/**
	 * Opens the legacy gateway dialog for the selected account. Its constructor can throw
	 * ExceptionSmokeBasic, whose message is then shown and nothing is reloaded. A non-null account
	 * returned after the dialog closes is loaded into the fields, as in settings().
	 */
	protected void viewLegacyGatewayInformation() {
		CreditCardAccount cca = this.cboCreditCardAccountX.getSelectedObject();
		try {
			DialogCreditCardContactInformationLegacy d = new DialogCreditCardContactInformationLegacy(this.user, cca);
	        d.setLocationRelativeTo(this);
	        d.setVisible(true);
	        cca = d.getCreditCardAccount();
	        if (cca != null) {
	            this.cboCreditCardAccountX.updateUI();
	            this.load(cca);
	        }
		}
		catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}


	/**
	 * Opens the statement viewer for this.user; nothing is read back from it.
	 */
	protected void recordCreditCardStatements() {
		DialogCreditCardStatementViewer d = new DialogCreditCardStatementViewer(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Charges the selected account for an amount the user types, after a message that names the
	 * account, its type and whether it is live. Nothing happens when no account is selected.
	 */
	protected void processCreditCard() {

		CreditCardAccount cca = this.cboCreditCardAccountX.getSelectedObject();
		
		if (cca != null) {
			
			// The type name is found by using getType() as an index into
			// CREDIT_CARD_ACCOUNT_TYPE_NAMES, so each account type value must be a valid index in
			// that array.
			JOptionPane.showMessageDialog(this, 
					"<html>Credit Card Account: "+cca.getName()
					+"<br>Account Type: "+CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[cca.getType()]
					+"<br>Live: "+cca.isLive()
					+"<br><br>Select a different account above if you want to test a different account.");

			// The input starts at 0.0; a null result from getInputtedDouble skips processing
			// entirely.
			DialogDoubleInput d = new DialogDoubleInput(this.user, "How much would you like to process?", Double.valueOf(0.0), null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Double amount = d.getInputtedDouble();

			if (null != amount) {
				try {
					// The third argument is null, and each attempt gets a fresh transaction API id
					// from Utils.
					PaymentCredit pcd = Processor.process(this.user, cca.getId(), null, amount, Utils.getNewTransactionApiId());

					String m = "";
					// A returned payment shows its reference id and currency-formatted amount; a
					// null payment shows the failure text instead.
					if (pcd != null) {
						m += "<html>Processed.<br><br>Make note of the Reference Number and Amount.<br><br>Ref Num: " + pcd.getReferenceId() + "<br><br>Amount: " + Constants.CURRENCY.format(pcd.getAmount()) + "</html>";
					}
					else {
						m = "Failed to process.";
					}
					JOptionPane.showMessageDialog(this, m);
				}
				catch (ExceptionProcessing e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
			}
		}

	}

	/**
	 * Shows a fixed note about logging in first, copies the field's text to the clipboard, then
	 * opens it as a website. The text goes to the clipboard before the check, whether or not it is
	 * empty.
	 */
	protected void launch(JTextField txt) {

		JOptionPane.showMessageDialog(this, 
				"<html>If you are not logged in to the website, then this link will<br>" + 
				"not take you directly to where you are wanting to go.<br><br>" + 
				"Instead, go log in when the website launches. Then come back<br>" + 
				"here and click this button again.<br><br>" + 
				"Once logged in, it will take you to the right page.<br><br>" + 
				"Note: This URL is on your clipboard too. So, once logged in,<br>" + 
				"just CTRL+V into the address bar as an alternative."
				);
		
		String webSiteURL = txt.getText();
		Utils.putStringOnClipboard(webSiteURL);
		// Only non-empty text is launched; otherwise the support error message is shown in place
		// of a launch.
		if ((webSiteURL != null) && (webSiteURL.length() > 0)) {
			Utils.launchWebsite(this, webSiteURL);
		}
		else {
			JOptionPane.showMessageDialog(this, "Could not launch. Notify Support! ERR WEB-32516-a");
		}

	}

	/**
	 * Writes the eight login fields from the screen into the given account, or into the selected
	 * one when the argument is null, and stores it with updateOrInsert on the shared database. The
	 * combo listener passes the account being left with closeAfterSave false; the Save button
	 * passes null and true, which also hides the dialog.
	 */
	protected void save(CreditCardAccount cca, boolean closeAfterSave) {
		
		if (cca == null) {
			cca = this.cboCreditCardAccountX.getSelectedObject();
		}

		cca.setGatewayMerchantId(this.txtGatewayMerchantId.getText());
		cca.setGatewayUsername(this.txtGatewayUsername.getText());
		// Password text is trimmed of surrounding whitespace before it is stored; the other fields
		// are stored exactly as typed.
		cca.setGatewayPassword(String.valueOf(this.txtGatewayPassword.getPassword()).trim());
		cca.setGatewayPasswordHint(this.txtGatewayPasswordHint.getText());
		cca.setProcessorMerchantId(this.txtProcessorMerchantId.getText());
		cca.setProcessorUsername(this.txtProcessorUsername.getText());
		cca.setProcessorPassword(String.valueOf(this.txtProcessorPassword.getPassword()).trim());
		cca.setProcessorPasswordHint(this.txtProcessorPasswordHint.getText());

		// Runs on every account switch as well as on Save, so each switch writes the previous
		// account to the database.
		cca.updateOrInsert(SmokeUtils.getDB());
		
		// Only hides the dialog; the caller that showed it decides what happens next.
		if (closeAfterSave) {
			this.setVisible(false);
		}

	}

	/**
	 * Toggles masking by the button's own text: Show switches to plain text with echo char 0 and
	 * relabels the button Hide, while any other text restores the masking echo char and relabels
	 * it Show. Shared by both password fields, each passing its own button and field.
	 */
	protected void passwordShow(JButton button, JPasswordField txt) {
		if (button.getText().equals("Show")) {
			button.setText("Hide");
			txt.setEchoChar((char)0);
		}
		else {
			button.setText("Show");
			txt.setEchoChar('\u25cf');
		}
	}

}
