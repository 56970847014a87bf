/*
 * Presents a Swing dialog for viewing and editing the gateway and processor logins stored on each
 * credit card account. It also shows the contact details for that account's gateway, its processor
 * and the system's support user. The account combo box drives the data flow: selecting an entry
 * calls load to copy that account into the fields, and deselecting one calls save to write the
 * fields back and persist them, so edits stay with the account that was showing. Access codes
 * decide which credential fields can be edited or revealed. Buttons delegate to helpers that copy
 * or email addresses, open websites, send account details, run a test charge or open the statement
 * viewer.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.tools;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardContact;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardContactLoader;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCreditCardStatementViewer;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Every component field is built in buildGUI, and the text fields stay null until it runs, which
 * is why the constructor calls buildGUI before applyAccess, setupGUI and load.
 */
public class DialogCreditCardContactInformation extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -5460932345095062483L;
	/**
	 * Launch the application.
	 */
	public static void main(String ... args) {
		// Opens the dialog standalone, with no owner window, for a user obtained from
		// SystemAccess.
		DialogCreditCardContactInformation d = new DialogCreditCardContactInformation(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private HBPanel contentPane;
	/**
	 * Entries are CreditCardAccount objects. The item listener added in buildGUI saves the account
	 * losing selection and loads the one gaining it.
	 */
	private JComboBox<CreditCardAccount> cboCreditCardAccount = new JComboBox<CreditCardAccount>();
	private HBLabel lblGatewayName = new HBLabel();
	private JTextField txtGatewayMerchantId;
	private JTextField txtGatewayUsername;
	private JPasswordField txtGatewayPassword;
	private JTextField txtGatewayPasswordHint;
	private JTextField txtGatewayWebsite;
	private JTextField txtGatewayContactNumber;
	/**
	 * The text starts as Show, and passwordShow reads that text as the current reveal state, so
	 * the label must stay exactly Show or Hide.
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
	 * A text area rather than a field, so the combined reseller and support address line can wrap;
	 * load fills it.
	 */
	private JTextArea txtEmailCopy;
	private JTextField txtProcessorHelpWithBill;
	/**
	 * Made visible by load only for gateway id 1 on a card-not-present account, and hidden
	 * otherwise.
	 */
	private HBButton btnViewGatewayLegacyInformation = new HBButton("View<br>Legacy Gateway<br>Information");
	
	public DialogCreditCardContactInformation(HBUser user) {
		super(user);
		// setupAccess registers the access codes before anything is built. applyAccess must follow
		// buildGUI because it touches fields that only exist afterwards. setupGUI fills the
		// account list, and load(null) then shows whichever account ended up selected.
		setupAccess();
		buildGUI();
		applyAccess();
		setupGUI();
		load(null);
	}
	
	/**
	 * Reads twelve permission flags for the dialog's user and maps them onto the credential
	 * components. Each edit flag sets editability, each password view flag shows or hides a Show
	 * button, and each hint view flag shows or hides the hint field itself.
	 */
	private void applyAccess() {
		HBAccess hbaGatewayMerchantIdEdit = SystemAccess.allowed(AC.AC_GATEWAY_MERCHANT_ID_EDIT, user);
		HBAccess hbaGatewayUsernameEdit = SystemAccess.allowed(AC.AC_GATEWAY_USERNAME_EDIT, user);
		HBAccess hbaGatewayPasswordView = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_VIEW, user);
		HBAccess hbaGatewayPasswordEdit = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_EDIT, user);
		HBAccess hbaGatewayPasswordHintView = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_HINT_VIEW, user);
		HBAccess hbaGatewayPasswordHintEdit = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_HINT_EDIT, user);
		HBAccess hbaProcessorMerchantIdEdit = SystemAccess.allowed(AC.AC_PROCESSOR_MERCHANT_ID_EDIT, user);
		HBAccess hbaProcessorUsernameEdit = SystemAccess.allowed(AC.AC_PROCESSOR_USERNAME_EDIT, user);
		HBAccess hbaProcessorPasswordView = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_VIEW, user);
		HBAccess hbaProcessorPasswordEdit = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_EDIT, user);
		HBAccess hbaProcessorPasswordHintView = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_HINT_VIEW, user);
		HBAccess hbaProcessorPasswordHintEdit = SystemAccess.allowed(AC.AC_PROCESSOR_PASSWORD_HINT_EDIT, user);
		
		txtGatewayMerchantId.setEditable(hbaGatewayMerchantIdEdit.isTrue());
		txtGatewayUsername.setEditable(hbaGatewayUsernameEdit.isTrue());
		// Without password view access the masked password field stays on screen, but its Show
		// button is hidden, so there is no way to reveal the text.
		btnGatewayShowPassword.setVisible(hbaGatewayPasswordView.isTrue());
		txtGatewayPassword.setEditable(hbaGatewayPasswordEdit.isTrue());
		txtGatewayPasswordHint.setVisible(hbaGatewayPasswordHintView.isTrue());
		txtGatewayPasswordHint.setEditable(hbaGatewayPasswordHintEdit.isTrue());
		txtProcessorMerchantId.setEditable(hbaProcessorMerchantIdEdit.isTrue());
		txtProcessorUsername.setEditable(hbaProcessorUsernameEdit.isTrue());
		btnProcessorShowPassword.setVisible(hbaProcessorPasswordView.isTrue());
		txtProcessorPassword.setEditable(hbaProcessorPasswordEdit.isTrue());
		txtProcessorPasswordHint.setVisible(hbaProcessorPasswordHintView.isTrue());
		txtProcessorPasswordHint.setEditable(hbaProcessorPasswordHintEdit.isTrue());
	}

	
	/**
	 * Registers with the base dialog the same twelve codes that applyAccess checks; add any new
	 * permission to both lists.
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
	 * Copies one account and its contact records into the fields. A null argument falls back to
	 * the combo's current item, and if that is also null, as with an empty list, nothing changes.
	 * Gateway fields come from the account plus a contact looked up by gateway id, processor
	 * fields from a contact looked up by processor id, and the support block from the user with id
	 * 0 and the system email.
	 */
	private void load(CreditCardAccount cca) {
		if(cca == null)
			cca = cboCreditCardAccount.getItemAt(cboCreditCardAccount.getSelectedIndex());
		if(cca != null)
		{
			// With a null gateway id no gateway contact is looked up, so every gateway contact
			// field below is cleared and the name reads UNKNOWN.
			Integer gatewayId = cca.getGatewayId();
			if(gatewayId == null)
			{
				lblGatewayName.setText("UNKNOWN");
			}
			
			// Credentials are written first, straight from the account; the password fields
			// receive the stored text and stay masked until revealed.
			txtGatewayMerchantId.setText(cca.getGatewayMerchantId());
			txtGatewayUsername.setText(cca.getGatewayUsername());
			txtGatewayPassword.setText(cca.getGatewayPassword());
			txtGatewayPasswordHint.setText(cca.getGatewayPasswordHint());
			txtProcessorMerchantId.setText(cca.getProcessorMerchantId());
			txtProcessorUsername.setText(cca.getProcessorUsername());
			txtProcessorPassword.setText(cca.getProcessorPassword());
			txtProcessorPasswordHint.setText(cca.getProcessorPasswordHint());
			
			CreditCardContactLoader loader = new CreditCardContactLoader();
			// One loader serves both lookups; the gateway lookup is skipped when there is no
			// gateway id, leaving gatewayContact null.
			CreditCardContact gatewayContact = gatewayId == null ? null : loader.getGateway(gatewayId);
			CreditCardContact processorContact = loader.getProcessor(cca.getProcessorId());
			
			//special case for paya
			String currentBatchWebsite = gatewayContact == null ? null : gatewayContact.getCurrentBatchWebsite();
			// Gateway id 1 takes a special path: its batch URL may hold a <location_id>
			// placeholder filled from the account. For example, a URL ending in
			// batch/<location_id>/open with location id 123 becomes batch/123/open. replaceAll
			// treats the pattern as a regex, and the angle brackets and underscore are literal
			// there.
			boolean isPaya = gatewayId != null && gatewayId == 1;
			if(isPaya && currentBatchWebsite.contains("<location_id>"))
			{
				PayaCreditCardAccount pcca = new PayaCreditCardAccount(cca);
				currentBatchWebsite =  currentBatchWebsite.replaceAll("<location_id>", pcca.getLocationId());
			}
			// The button is hidden for every other gateway and for card-present accounts, so
			// switching accounts can hide it again.
			btnViewGatewayLegacyInformation.setVisible(isPaya && cca.isCardNotPresentAccount());
			
			//gateway
			lblGatewayName.setText(gatewayContact == null ? "UNKNOWN" : gatewayContact.getName());
			txtGatewayContactNumber.setText(gatewayContact == null ? null : gatewayContact.getPhoneNumber());
			txtGatewayWebsite.setText(gatewayContact == null ? null : gatewayContact.getWebsite());
			txtGatewayWebsite.setToolTipText(gatewayContact == null ? null : gatewayContact.getWebsite());
			txtGatewayCurrentBatchWebsite.setText(currentBatchWebsite);
			txtGatewayCurrentBatchWebsite.setToolTipText(currentBatchWebsite);
			
			//processor
			lblProcessorName.setText(processorContact.getName());
			txtProcessorContactNumber.setText(processorContact.getPhoneNumber());
			txtProcessorWebsite.setText(processorContact.getWebsite());
			txtProcessorWebsite.setToolTipText(processorContact.getWebsite());
			txtProcessorCurrentBatchWebsite.setText(processorContact.getCurrentBatchWebsite());
			txtProcessorCurrentBatchWebsite.setToolTipText(processorContact.getCurrentBatchWebsite());
			txtProcessorHelpWithBill.setText(processorContact.getSpecializedHelp1());
			
			//toro
			String supportName = "Contact Reseller";
			String supportCell = "Contact Reseller";
			HBUser kosta = SMoKEMetaData.getUserById(0);
			if(kosta != null)
			{
				supportName = kosta.getName();
				supportCell = String.valueOf(kosta.getPhoneNumber());
			}
			String supportEmail = SMoKEMetaData.getSystemEmail();
			// Reseller name and email come from the gateway contact, not the processor contact, so
			// they are null when no gateway contact exists.
			String resellerName = gatewayContact == null ? null : gatewayContact.getContactName();
			String resellerEmail = gatewayContact == null ? null : gatewayContact.getContactEmail();
			
			txtSupportName.setText(supportName);
			txtSupportEmail.setText(SMoKEMetaData.getSystemEmail());
			txtSupportPhone.setText(supportCell);
			
			//reseller
			txtResellerName.setText(resellerName);
			txtResellerPhone.setText(gatewayContact == null ? null : gatewayContact.getContactNumber());
			txtResellerEmail.setText(resellerEmail);
			
			// both rep and support
			txtEmailCopy.setText(resellerName+" <"+resellerEmail+">, "+supportName+" <"+supportEmail+">");
		}
	}
	
	/**
	 * Fills the account combo in a fixed order: the card-present account, then the
	 * card-not-present account, then every other live account. The LinkedHashMap keyed by account
	 * id keeps insertion order and drops duplicates, so one account serving both roles appears
	 * once. For example, with card-present id 3, card-not-present id 4, and stored accounts 3, 4
	 * and 6 live and 8 not live, the list is 3, 4, 6.
	 */
	private void setupGUI() {
		LinkedHashMap<Integer, CreditCardAccount> accounts = new LinkedHashMap<Integer, CreditCardAccount>();
		cboCreditCardAccount.removeAllItems();
		
		// Either default account may be null and is then skipped. Both are added whether or not
		// they are live.
		CreditCardAccount ccaRetail = Processor.getCardPresentAccount();
		CreditCardAccount ccaCNP = Processor.getCardNotPresentAccount();

		if(ccaRetail != null)
			accounts.put(ccaRetail.getId(), ccaRetail);
		if(ccaCNP != null)
			accounts.put(ccaCNP.getId(), ccaCNP);

		// Only the remaining accounts are filtered by isLive, and containsKey skips the two
		// defaults already present so they keep their leading positions.
		for(CreditCardAccount cca : Processor.getCreditCardAccounts().values())
			if(cca.isLive() && !accounts.containsKey(cca.getId()))
				accounts.put(cca.getId(), cca);
		
		for(CreditCardAccount cca : accounts.values()) 
			cboCreditCardAccount.addItem(cca);
		
		// Selects the first entry when there is one. The item listener from buildGUI answers
		// selection changes by saving and loading, and the constructor's later load(null) shows
		// the selected account either way.
		if(cboCreditCardAccount.getItemCount() > 0)
			cboCreditCardAccount.setSelectedIndex(0);
		
		// The read-only contact fields select their whole text on focus so it can be copied
		// quickly; the credential fields are not included.
		Utils.highlightContentsWhenGainingFocusListener(txtGatewayContactNumber);
		Utils.highlightContentsWhenGainingFocusListener(txtGatewayWebsite);
		Utils.highlightContentsWhenGainingFocusListener(txtGatewayCurrentBatchWebsite);
		Utils.highlightContentsWhenGainingFocusListener(txtProcessorContactNumber);
		Utils.highlightContentsWhenGainingFocusListener(txtProcessorWebsite);
		Utils.highlightContentsWhenGainingFocusListener(txtProcessorCurrentBatchWebsite);
		Utils.highlightContentsWhenGainingFocusListener(txtResellerName);
		Utils.highlightContentsWhenGainingFocusListener(txtResellerPhone);
		Utils.highlightContentsWhenGainingFocusListener(txtResellerEmail);
		Utils.highlightContentsWhenGainingFocusListener(txtSupportName);
		Utils.highlightContentsWhenGainingFocusListener(txtSupportPhone);
		Utils.highlightContentsWhenGainingFocusListener(txtSupportEmail);
		Utils.highlightContentsWhenGainingFocusListener(txtEmailCopy);
	}
	
	/**
	 * Lays out every component with absolute bounds on null layouts inside a fixed 1744 by 818
	 * window. The gateway and processor panels share the same rows, 42 pixels apart from y 20 to
	 * 356, with fields at x 139 and Launch or Show buttons at x 477; mirror any row added to one
	 * panel in the other. Listeners here only delegate to the protected action methods below.
	 */
	private void buildGUI() {
		setTitle("Credit Card Contact Information");
		setBounds(1, 1, 1744, 818);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		// Cancel calls close rather than save, so edits on the showing account are not written by
		// this button. Accounts already switched away from were saved when they lost selection.
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1095, 673, 303, 87);
		contentPane.add(btnClose);
		
		// Saves the fields into the currently selected account, persists it and hides the dialog.
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(null, true);
			}
		});
		btnSave.setBounds(1408, 673, 303, 87);
		contentPane.add(btnSave);
		
		HBPanel panelGateway = new HBPanel("Gateway", true);
		panelGateway.setBounds(21, 77, 550, 487);
		contentPane.add(panelGateway);
		panelGateway.setLayout(null);
		
		HBPanel panelProcessor = new HBPanel("Processor", true);
		panelProcessor.setBounds(581, 77, 550, 487);
		contentPane.add(panelProcessor);
		panelProcessor.setLayout(null);
		
		HBLabel lblProcessorMerchantId = new HBLabel("Merchant ID:");
		lblProcessorMerchantId.setBounds(10, 188, 119, 31);
		panelProcessor.add(lblProcessorMerchantId);
		lblProcessorMerchantId.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Merchant id, username, password and hint get their editability from applyAccess; the
		// remaining text fields are made read-only here in buildGUI.
		txtProcessorMerchantId = new JTextField();
		txtProcessorMerchantId.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtProcessorMerchantId.setBounds(139, 188, 328, 31);
		panelProcessor.add(txtProcessorMerchantId);
		txtProcessorMerchantId.setText(null);
		
		HBLabel lblProcessorUsername = new HBLabel("Username:");
		lblProcessorUsername.setBounds(10, 230, 119, 31);
		panelProcessor.add(lblProcessorUsername);
		lblProcessorUsername.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtProcessorUsername = new JTextField();
		txtProcessorUsername.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtProcessorUsername.setBounds(139, 230, 328, 31);
		panelProcessor.add(txtProcessorUsername);
		txtProcessorUsername.setText(null);
		
		HBLabel lblProcessorPassword = new HBLabel("Password:");
		lblProcessorPassword.setBounds(10, 272, 119, 31);
		panelProcessor.add(lblProcessorPassword);
		lblProcessorPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtProcessorPassword = new JPasswordField();
		txtProcessorPassword.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtProcessorPassword.setBounds(139, 272, 328, 31);
		panelProcessor.add(txtProcessorPassword);
		txtProcessorPassword.setText(null);
		// The password stays masked with this echo character until passwordShow sets the echo
		// character to 0.
		txtProcessorPassword.setEchoChar('\u25CF');
		
		HBLabel lblProcessorPasswordHint = new HBLabel("Password Hint:");
		lblProcessorPasswordHint.setBounds(10, 314, 119, 31);
		panelProcessor.add(lblProcessorPasswordHint);
		lblProcessorPasswordHint.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtProcessorPasswordHint = new JTextField();
		txtProcessorPasswordHint.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtProcessorPasswordHint.setBounds(139, 314, 328, 31);
		panelProcessor.add(txtProcessorPasswordHint);
		txtProcessorPasswordHint.setText(null);
		
		btnProcessorShowPassword.setBounds(477, 272, 63, 31);
		panelProcessor.add(btnProcessorShowPassword);
		btnProcessorShowPassword.setFontSize(13);
		btnProcessorShowPassword.setBorderWidth(2);
		
		HBButton btnProcessorLaunchWebsite = new HBButton(false, "Launch");
		btnProcessorLaunchWebsite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launch(txtProcessorWebsite);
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
		
		HBLabel lblProcessorContactNumber = new HBLabel("Username:");
		lblProcessorContactNumber.setText("Contact Number:");
		lblProcessorContactNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorContactNumber.setBounds(10, 62, 119, 31);
		panelProcessor.add(lblProcessorContactNumber);
		
		txtProcessorWebsite = new JTextField();
		txtProcessorWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Website, contact and batch fields are read-only; their text comes from the contact
		// records in load.
		txtProcessorWebsite.setEditable(false);
		txtProcessorWebsite.setBounds(139, 104, 328, 31);
		panelProcessor.add(txtProcessorWebsite);
		
		txtProcessorContactNumber = new JTextField();
		txtProcessorContactNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtProcessorContactNumber.setEditable(false);
		txtProcessorContactNumber.setBounds(139, 62, 328, 31);
		panelProcessor.add(txtProcessorContactNumber);
		
		HBLabel lblProcessor = new HBLabel("Processor:");
		lblProcessor.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessor.setBounds(10, 20, 119, 31);
		panelProcessor.add(lblProcessor);
		
		lblProcessorName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblProcessorName.setBounds(139, 20, 303, 31);
		panelProcessor.add(lblProcessorName);
		
		txtProcessorCurrentBatchWebsite = new JTextField();
		txtProcessorCurrentBatchWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtProcessorCurrentBatchWebsite.setEditable(false);
		txtProcessorCurrentBatchWebsite.setBounds(139, 146, 328, 31);
		panelProcessor.add(txtProcessorCurrentBatchWebsite);
		
		HBLabel lblCurrentBatch = new HBLabel("Current Batch:");
		lblCurrentBatch.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCurrentBatch.setBounds(10, 146, 119, 31);
		panelProcessor.add(lblCurrentBatch);
		
		HBButton btnProcessorLaunchWebsiteCurrentBatch = new HBButton(false, "Launch");
		btnProcessorLaunchWebsiteCurrentBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launch(txtProcessorCurrentBatchWebsite);
			}
		});
		btnProcessorLaunchWebsiteCurrentBatch.setFontSize(13);
		btnProcessorLaunchWebsiteCurrentBatch.setBorderWidth(2);
		btnProcessorLaunchWebsiteCurrentBatch.setBounds(477, 146, 63, 31);
		panelProcessor.add(btnProcessorLaunchWebsiteCurrentBatch);
		
		HBLabel label_1 = new HBLabel(true, "Generally speaking, you would contact the processor for issues with your bill.");
		label_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
		label_1.setBounds(10, 423, 530, 53);
		panelProcessor.add(label_1);
		
		HBLabel lblGatewayMerchantId = new HBLabel("Merchant ID:");
		lblGatewayMerchantId.setBounds(10, 188, 119, 31);
		panelGateway.add(lblGatewayMerchantId);
		lblGatewayMerchantId.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtGatewayMerchantId = new JTextField();
		txtGatewayMerchantId.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayMerchantId.setBounds(139, 188, 328, 31);
		panelGateway.add(txtGatewayMerchantId);
		txtGatewayMerchantId.setText(null);
		
		HBLabel lblGatewayUsername = new HBLabel("Username:");
		lblGatewayUsername.setBounds(10, 230, 119, 31);
		panelGateway.add(lblGatewayUsername);
		lblGatewayUsername.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtGatewayUsername = new JTextField();
		txtGatewayUsername.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayUsername.setBounds(139, 230, 328, 31);
		panelGateway.add(txtGatewayUsername);
		txtGatewayUsername.setText(null);
		
		HBLabel lblGatewayPassword = new HBLabel("Password:");
		lblGatewayPassword.setBounds(10, 272, 119, 31);
		panelGateway.add(lblGatewayPassword);
		lblGatewayPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtGatewayPassword = new JPasswordField();
		txtGatewayPassword.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayPassword.setBounds(139, 272, 328, 31);
		panelGateway.add(txtGatewayPassword);
		txtGatewayPassword.setText(null);
		txtGatewayPassword.setEchoChar('\u25CF');
		
		HBLabel lblGatewayPasswordHint = new HBLabel("Password Hint:");
		lblGatewayPasswordHint.setBounds(10, 314, 119, 31);
		panelGateway.add(lblGatewayPasswordHint);
		lblGatewayPasswordHint.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtGatewayPasswordHint = new JTextField();
		txtGatewayPasswordHint.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayPasswordHint.setBounds(139, 314, 328, 31);
		panelGateway.add(txtGatewayPasswordHint);
		txtGatewayPasswordHint.setText(null);
		
		btnGatewayShowPassword.setBounds(477, 272, 63, 31);
		panelGateway.add(btnGatewayShowPassword);
		btnGatewayShowPassword.setFontSize(13);
		btnGatewayShowPassword.setBorderWidth(2);
		
		HBButton btnGatewayLaunchWebsite = new HBButton(false, "Launch");
		btnGatewayLaunchWebsite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launch(txtGatewayWebsite);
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
		
		txtGatewayWebsite = new JTextField();
		txtGatewayWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayWebsite.setEditable(false);
		txtGatewayWebsite.setBounds(139, 104, 328, 31);
		panelGateway.add(txtGatewayWebsite);
		
		txtGatewayContactNumber = new JTextField();
		txtGatewayContactNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayContactNumber.setEditable(false);
		txtGatewayContactNumber.setBounds(139, 62, 328, 31);
		panelGateway.add(txtGatewayContactNumber);
		
		HBLabel lblGateway = new HBLabel("Username:");
		lblGateway.setText("Gateway:");
		lblGateway.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGateway.setBounds(10, 20, 119, 31);
		panelGateway.add(lblGateway);
		
		lblGatewayName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblGatewayName.setBounds(139, 20, 303, 31);
		panelGateway.add(lblGatewayName);
		
		txtGatewayCurrentBatchWebsite = new JTextField();
		txtGatewayCurrentBatchWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayCurrentBatchWebsite.setEditable(false);
		txtGatewayCurrentBatchWebsite.setBounds(139, 146, 328, 31);
		panelGateway.add(txtGatewayCurrentBatchWebsite);
		
		HBLabel lblGatewayCurrentBatchWebsite = new HBLabel("Current Batch:");
		lblGatewayCurrentBatchWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGatewayCurrentBatchWebsite.setBounds(10, 146, 119, 31);
		panelGateway.add(lblGatewayCurrentBatchWebsite);
		
		HBButton btnGatewayLaunchWebsiteCurrentBatch = new HBButton(false, "Launch");
		btnGatewayLaunchWebsiteCurrentBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launch(txtGatewayCurrentBatchWebsite);
			}
		});
		btnGatewayLaunchWebsiteCurrentBatch.setFontSize(13);
		btnGatewayLaunchWebsiteCurrentBatch.setBorderWidth(2);
		btnGatewayLaunchWebsiteCurrentBatch.setBounds(477, 146, 63, 31);
		panelGateway.add(btnGatewayLaunchWebsiteCurrentBatch);
		
		HBLabel label = new HBLabel(true, "Generally speaking, you would contact the gateway for technical issues on processing a transaction.");
		label.setFont(new Font("Tahoma", Font.PLAIN, 20));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBounds(10, 423, 530, 53);
		panelGateway.add(label);
		
		// Only the listener is attached here; load decides per account whether the button is
		// visible.
		btnViewGatewayLegacyInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewLegacyGatewayInformation();
			}
		});
		
		
		
		btnViewGatewayLegacyInformation.setFontSize(13);
		btnViewGatewayLegacyInformation.setBorderWidth(2);
		btnViewGatewayLegacyInformation.setBounds(139, 356, 328, 63);
		panelGateway.add(btnViewGatewayLegacyInformation);
		
		// Both Show buttons share passwordShow, each with its own button and field pair, so the
		// two reveal states toggle independently.
		btnGatewayShowPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				passwordShow(btnGatewayShowPassword, txtGatewayPassword);
			}
		});
		
		btnProcessorShowPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				passwordShow(btnProcessorShowPassword, txtProcessorPassword);
			}
		});
		
		HBLabel lblProcessorHelp = new HBLabel(true, true, "Help with<br>Statement:");
		lblProcessorHelp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorHelp.setBounds(10, 356, 119, 31);
		panelProcessor.add(lblProcessorHelp);
		
		txtProcessorHelpWithBill = new JTextField();
		txtProcessorHelpWithBill.setText((String) null);
		txtProcessorHelpWithBill.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtProcessorHelpWithBill.setEditable(false);
		txtProcessorHelpWithBill.setBounds(139, 356, 328, 31);
		panelProcessor.add(txtProcessorHelpWithBill);
		
		HBButton btnProcessorLaunchWebsiteHelpWithBill = new HBButton(false, "Launch");
		btnProcessorLaunchWebsiteHelpWithBill.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launch(txtProcessorHelpWithBill);
			}
		});
		btnProcessorLaunchWebsiteHelpWithBill.setFontSize(13);
		btnProcessorLaunchWebsiteHelpWithBill.setBorderWidth(2);
		btnProcessorLaunchWebsiteHelpWithBill.setBounds(477, 356, 63, 31);
		panelProcessor.add(btnProcessorLaunchWebsiteHelpWithBill);
		
		// Runs a test charge against whichever account is selected in the combo.
		HBButton button = new HBButton("Process<br>Credit<br>Card");
		button.setFontSize(18);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCreditCard();
			}
		});
		button.setBounds(21, 673, 303, 87);
		contentPane.add(button);
		
		// Opens the statement viewer, which does not depend on the selected account.
		HBButton button_1 = new HBButton("Record<br>Credit Card<br>Statements");
		button_1.setFontSize(18);
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordCreditCardStatements();
			}
		});
		button_1.setBounds(334, 673, 303, 87);
		contentPane.add(button_1);
		
		HBLabel lblProcessorHelp_1 = new HBLabel(true, true, "Credit Card<br>Account:");
		lblProcessorHelp_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorHelp_1.setBounds(21, 19, 69, 31);
		contentPane.add(lblProcessorHelp_1);
		// Swing fires DESELECTED for the previous item before SELECTED for the new one. The old
		// account therefore receives and persists the edited fields before load overwrites them
		// with the new account's values; dropping the save branch would lose unsaved edits on
		// every switch.
		cboCreditCardAccount.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.DESELECTED) //Save NOW
				{
					CreditCardAccount de = (CreditCardAccount) e.getItem();
					save(de, false);
				}
				else if(e.getStateChange() == ItemEvent.SELECTED) //load NOW
				{
					CreditCardAccount se = (CreditCardAccount) e.getItem();
					load(se);
				}
			}
		});
		
		cboCreditCardAccount.setBounds(100, 19, 1611, 56);
		contentPane.add(cboCreditCardAccount);
		
		// Passing null makes sendAccountInformation use the reseller and support emails currently
		// shown in the fields.
		HBButton btnEmail_1_1_1 = new HBButton("Send Account Information");
		btnEmail_1_1_1.setBorderWidth(2);
		btnEmail_1_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendAccountInformation(null); //send to reseller and support
			}
		});
		btnEmail_1_1_1.setBounds(21, 575, 1690, 87);
		contentPane.add(btnEmail_1_1_1);
		
		HBPanel panelContact = new HBPanel("Contact Information", true);
		panelContact.setBounds(1141, 77, 570, 487);
		contentPane.add(panelContact);
		panelContact.setLayout(null);
		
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
		
		txtResellerName = new JTextField();
		txtResellerName.setBounds(89, 129, 303, 31);
		panelContact.add(txtResellerName);
		txtResellerName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtResellerName.setEditable(false);
		
		txtResellerPhone = new JTextField();
		txtResellerPhone.setBounds(89, 171, 303, 31);
		panelContact.add(txtResellerPhone);
		txtResellerPhone.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtResellerPhone.setEditable(false);
		
		HBLabel lblCellPhone_1 = new HBLabel("Cell Phone:");
		lblCellPhone_1.setBounds(10, 171, 69, 31);
		panelContact.add(lblCellPhone_1);
		lblCellPhone_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblEmail_1 = new HBLabel("Email:");
		lblEmail_1.setBounds(10, 213, 69, 31);
		panelContact.add(lblEmail_1);
		lblEmail_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtResellerEmail = new JTextField();
		txtResellerEmail.setBounds(89, 213, 303, 31);
		panelContact.add(txtResellerEmail);
		txtResellerEmail.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtResellerEmail.setEditable(false);
		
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
		
		txtSupportEmail = new JTextField();
		txtSupportEmail.setBounds(89, 373, 303, 31);
		panelContact.add(txtSupportEmail);
		txtSupportEmail.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSupportEmail.setEditable(false);
		
		HBLabel lblEmail = new HBLabel("Email:");
		lblEmail.setBounds(10, 373, 69, 31);
		panelContact.add(lblEmail);
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblCellPhone = new HBLabel("Cell Phone:");
		lblCellPhone.setBounds(10, 331, 69, 31);
		panelContact.add(lblCellPhone);
		lblCellPhone.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtSupportPhone = new JTextField();
		txtSupportPhone.setBounds(89, 331, 303, 31);
		panelContact.add(txtSupportPhone);
		txtSupportPhone.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSupportPhone.setEditable(false);
		
		HBLabel lblName = new HBLabel("Name:");
		lblName.setBounds(10, 289, 69, 31);
		panelContact.add(lblName);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtSupportName = new JTextField();
		txtSupportName.setBounds(89, 289, 303, 31);
		panelContact.add(txtSupportName);
		txtSupportName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSupportName.setEditable(false);
		
		HBButton btnEmail_1 = new HBButton("Email");
		btnEmail_1.setBounds(402, 373, 69, 31);
		panelContact.add(btnEmail_1);
		// The support Email button mails only the support address, while the Both Emails button
		// further down mails the reseller and then support.
		btnEmail_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				email(txtSupportEmail.getText());
			}
		});
		btnEmail_1.setFontSize(18);
		btnEmail_1.setBorderWidth(2);
		
		HBButton btnClipboard_1 = new HBButton("Copy");
		btnClipboard_1.setBounds(481, 373, 69, 31);
		panelContact.add(btnClipboard_1);
		btnClipboard_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clipboard(txtSupportEmail.getText());
			}
		});
		btnClipboard_1.setFontSize(18);
		btnClipboard_1.setBorderWidth(2);
		
		HBButton btnClipboard_1_1 = new HBButton("Copy");
		btnClipboard_1_1.setBounds(481, 445, 69, 31);
		panelContact.add(btnClipboard_1_1);
		btnClipboard_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clipboard(txtEmailCopy.getText());
			}
		});
		btnClipboard_1_1.setFontSize(18);
		btnClipboard_1_1.setBorderWidth(2);
		
		HBButton btnEmail_1_1 = new HBButton("Email");
		btnEmail_1_1.setBounds(402, 445, 69, 31);
		panelContact.add(btnEmail_1_1);
		btnEmail_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				email(txtResellerEmail.getText(), txtSupportEmail.getText());
			}
		});
		btnEmail_1_1.setFontSize(18);
		btnEmail_1_1.setBorderWidth(2);
		
		txtEmailCopy = new JTextArea();
		txtEmailCopy.setEditable(false);
		txtEmailCopy.setWrapStyleWord(true);
		txtEmailCopy.setLineWrap(true);
		txtEmailCopy.setBounds(89, 445, 303, 31);
		panelContact.add(txtEmailCopy);
		txtEmailCopy.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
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
		
		HBLabel label_1_1s = new HBLabel(true, SMoKEMetaData.getSystemName()+" Support Representative");
		label_1_1s.setHorizontalAlignment(SwingConstants.LEFT);
		label_1_1s.setBounds(10, 255, 530, 23);
		label_1_1s.setFontBold();
		label_1_1s.setFontSize(20);
		panelContact.add(label_1_1s);
		label_1_1s.setFontColorToSolvitorBAEPrimary();
		label_1_1.setFontColorToSolvitorBAEPrimary();
		
		// These reseller listeners read the field text at click time, so they use whatever load
		// last wrote.
		btnClipboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clipboard(txtResellerEmail.getText());
			}
		});
		
		btnEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				email(txtResellerEmail.getText());
			}
		});
	}
	
	/**
	 * Sends the selected account's details to the given addresses through the account's own
	 * method, then reports success to the user. A null list is replaced by the reseller and
	 * support addresses shown in the fields. The combo's selection is read at call time, so it
	 * acts on whichever account is showing.
	 */
	protected void sendAccountInformation(LinkedList<String> emails) {
		if(emails == null)
		{ 
			emails = new LinkedList<String>();
			emails.add(txtResellerEmail.getText());
			emails.add(txtSupportEmail.getText());
		}
		int index = cboCreditCardAccount.getSelectedIndex();
		CreditCardAccount cca = cboCreditCardAccount.getItemAt(index);
		cca.sendDetailsToRepAndSupport(user, emails);
		Utils.showMessageInformation("Information was sent to your Credit Card Rep and Support.");		
	}

	/**
	 * Passes the given text to the Utils clipboard helper; callers read field text at click time.
	 */
	protected void clipboard(String email) {
		Utils.putStringOnClipboard(email);
	}

	/**
	 * Wraps one address in a list and delegates to the list version, as does the two-address
	 * overload below.
	 */
	protected void email(String email) {
		LinkedList<String> to = new LinkedList<String>();
		to.add(email);
		email(to);
	}

	protected void email(String email, String secondEmail) {
		LinkedList<String> to = new LinkedList<String>();
		to.add(email);
		to.add(secondEmail);
		email(to);
	}
	
	/**
	 * Builds a subject naming the current store, then asks whether to also send account
	 * information; on yes it sends that information to the same recipients first. Utils.email is
	 * then called with the recipients, the subject and a null body whatever the answer.
	 */
	protected void email(LinkedList<String> emails) {
		String subject = "Toro - "+SmokeUtils.getStore().getName()+" - Credit Card Issue";
		int response = Utils.getUserResponseYesOrNo(this, "Send Account Information?", "Do you want to also send support your account information?<br><br>This is typically necessary to assist with your issue.");
		if(response == JOptionPane.YES_OPTION) {
			sendAccountInformation(emails);
		}
		Utils.email(this, emails, subject, null);
	}

	/**
	 * Shows the legacy gateway dialog for the selected account and, when getCreditCardAccount
	 * returns a non-null account, swaps it into the combo at the same index. An
	 * ExceptionSmokeBasic raised in the try block is shown as a message instead.
	 */
	protected void viewLegacyGatewayInformation() {
		int index = cboCreditCardAccount.getSelectedIndex();
		CreditCardAccount cca = cboCreditCardAccount.getItemAt(index);
		try {
			DialogCreditCardContactInformationLegacy d = new DialogCreditCardContactInformationLegacy(user, cca);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			cca = d.getCreditCardAccount();
			if(cca != null) {
				// Removing the selected entry moves the selection and fires the listener, which
				// saves the current fields into the replaced object. setSelectedIndex then leaves
				// the returned account selected and loaded into the fields.
				cboCreditCardAccount.removeItemAt(index);
				cboCreditCardAccount.insertItemAt(cca, index);
				cboCreditCardAccount.setSelectedIndex(index);
			}
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	protected void recordCreditCardStatements() {
		DialogCreditCardStatementViewer d = new DialogCreditCardStatementViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Shows the selected account's name, type and live flag so the user can confirm which account
	 * will be charged, then asks for an amount with a default of 0.0. The type name comes from
	 * using getType as an index into CREDIT_CARD_ACCOUNT_TYPE_NAMES. A null amount means no charge
	 * is made.
	 */
	protected void processCreditCard() {
		CreditCardAccount cca = cboCreditCardAccount.getItemAt(cboCreditCardAccount.getSelectedIndex());
		if(cca != null) {
			JOptionPane.showMessageDialog(this, "<html>Credit Card Account: "+cca.getName()+"<br>Account Type: "+CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[cca.getType()]+"<br>Live: "+cca.isLive()+"<br><br>Select a different account above if you want to test a different account.");
			DialogDoubleInput d = new DialogDoubleInput(user, "How much would you like to process?", 0.0, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Double amount = d.getInputtedDouble();
			if(null != amount) {
				try {
					// A null payment is reported as a failure, and an ExceptionProcessing shows
					// its message. For example, a successful charge of 12.5 shows its reference
					// number and the amount formatted by Constants.CURRENCY.
					PaymentCreditDebit pcd = Processor.process(user, cca.getId(), null, amount);
					String m = "";
					if(pcd != null)
					{
						m += "<html>Processed.<br><br>Make note of the Reference Number and Amount.<br><br>Ref Num: "+pcd.getRefNum()+"<br><br>Amount: "+Constants.CURRENCY.format(pcd.getAmount())+"</html>";
					}
					else
					{
						m = "Failed to process.";
					}
					JOptionPane.showMessageDialog(this, m);
				} catch (ExceptionProcessing e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
			}
		}
	}

	/**
	 * Explains the login caveat first, then copies the field's URL to the clipboard before
	 * checking it, so even an empty value is handed to the clipboard helper. Only a non-empty URL
	 * is launched; an empty field gets the error message instead.
	 */
	protected void launch(JTextField txt) {
		JOptionPane.showMessageDialog(this, "<html>If you are not logged in to the website, then this link will<br>not take you directly to where you are wanting to go.<br><br>Instead, go log in when the website launches. Then come back<br>here and click this button again.<br><br>Once logged in, it will take you to the right page.<br><br>Note: This URL is on your clipboard too. So, once logged in,<br>just CTRL+V into the address bar as an alternative.");
		String webSiteURL = txt.getText();
		Utils.putStringOnClipboard(webSiteURL);
		if(webSiteURL != null && webSiteURL.length() > 0)
			Utils.launchWebsite(this, webSiteURL);
		else
			JOptionPane.showMessageDialog(this, "Could not launch. Notify Support! ERR WEB-32516-a");
	}

	/**
	 * Writes the credential fields into an account and persists it with updateOrInsert on the
	 * database from SmokeUtils. The item listener passes the account losing selection with
	 * closeAfterSave false. The Save button passes null, which falls back to the combo's
	 * selection, and true to hide the dialog.
	 */
	protected void save(CreditCardAccount cca, boolean closeAfterSave) {
		if(cca == null)
			cca = cboCreditCardAccount.getItemAt(cboCreditCardAccount.getSelectedIndex());
		
		cca.setGatewayMerchantId(txtGatewayMerchantId.getText());
		cca.setGatewayUsername(txtGatewayUsername.getText());
		// getPassword returns a char array, which String.valueOf turns into text. Passwords are
		// trimmed of surrounding whitespace, while the other fields are stored exactly as typed.
		cca.setGatewayPassword(String.valueOf(txtGatewayPassword.getPassword()).trim());
		cca.setGatewayPasswordHint(txtGatewayPasswordHint.getText());
		cca.setProcessorMerchantId(txtProcessorMerchantId.getText());
		cca.setProcessorUsername(txtProcessorUsername.getText());
		cca.setProcessorPassword(String.valueOf(txtProcessorPassword.getPassword()).trim());
		cca.setProcessorPasswordHint(txtProcessorPasswordHint.getText());
		cca.updateOrInsert(SmokeUtils.getDB());
		if(closeAfterSave)
			setVisible(false);
	}
	
	
	/**
	 * Uses the button's text as the reveal state. Show switches to Hide and sets echo character 0,
	 * which JPasswordField treats as displaying the text as typed; any other text restores the
	 * masking character and the label Show.
	 */
	protected void passwordShow(JButton button, JPasswordField txt) {
		if(button.getText().equals("Show"))
		{
			button.setText("Hide");
			txt.setEchoChar((char) 0);
		}
		else
		{
			button.setText("Show");
			txt.setEchoChar('\u25CF');
		}
	}

}
