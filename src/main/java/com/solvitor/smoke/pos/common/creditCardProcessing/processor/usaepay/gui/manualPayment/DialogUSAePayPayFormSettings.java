/*
 * Shows a large help dialog that walks the user through building a hosted payment form on the
 * processor's site, then lets them paste the resulting form URL, test it in a browser and save it
 * onto the given USAePay account. The constructor builds the absolutely positioned layout first,
 * then wires behaviour and loads the account's stored URL into the text field. The field reports
 * its validity through valueUpdated, and that is the only place Save is enabled. Saving writes the
 * URL through the account object, persists it, reloads the card processor and closes, while Cancel
 * closes and drops the account reference, so getUCCA returns null afterwards.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogUSAePayPayFormSettings
extends SMoKEDialogWithEscape
implements CallbackHBTextField {
	private static final long		serialVersionUID = 4429758985488187331L;
	
	/**
	 * The account being edited, handed in by the caller; it is cleared by the overridden close but
	 * kept by save, which calls the parent close directly.
	 */
	private USAePayCreditCardAccount ucca = null;
	/**
	 * Holds the form URL; its text is what both the test button and save use, and its validity
	 * reports drive btnSave through valueUpdated.
	 */
	private HBTextField			txtPaymentFormURL = new HBTextField("", "Payment Form URL", 1, true, false, true);
	private HBButton				btnLaunch = new HBButton("Test Payment Form URL");
	private HBPanel				contentPanel = new HBPanel(new Object());
	/**
	 * Starts disabled in setupGUI and is enabled only while the URL field reports valid input.
	 */
	private HBButton				btnSave = new HBButton("Save");


	/**
	 * Help text shown in the large label and passed to the email/print dialog; steps are separated
	 * by line-break tags, and the system name is spliced in once when the class loads, so step 27
	 * names the running system.
	 */
	private final static String		HELP = 
		"1) Click 'Launch USAePay' & log in to USAePay<br>"
					+"2) Click 'Settings' on the left<br>"
					+"3) Click 'Payment Forms'<br>"
					+"4) Click 'Add Payment Form' on the top right<br>"
					+"5) Input a 'Form Name'. Example: \"SMoKE Cigar Lounge - Manual Credit Card\"<br>"
					+"6) Under 'Transaction Result', select 'Display Result and POST to URL'<br>"
					+"7) Under 'Email Merchant Receipt To', input at least one email. This will help with noticing fraud.<br>"
					+"8) Under 'Duplicate Transaction Handling', select 'Fold if card#, amount, order ID, and source match'<br>"
					+"9) Under 'Payment Methods' at the bottom, click on all the card types. By default, only 'Visa' and 'Mastercard' are selected. Click each of them to make them all BLUE.<br>"
					+"10) Click the 'Template' tab at the top.<br>"
					+"11) Click the header (blue bar) of the 'Billing Information' section.<br>"
					+"12) On the right a red button will appear. Click 'Delete Section'. Confirm deletion.<br>"
					+"13) Click the header (blue bar) of the 'Shipping Information' section.<br>"
					+"14) On the right a red button will appear. Click 'Delete Section'. Confirm deletion.<br>"
					+"15) Scroll so you can see the 'Order Amount' field in the 'Order Summary' section and the 'Credit Card Information' blue bar on your screen.<br>"
					+"16) We are going to drag that 'Order Amount' field to the top of the 'Credit Card Information' section. To do this, click on the BOLD text that says 'Order Amount'. Then hover your mouse over the 'Order Amount' field. You must hover over the BOLD text. When the icon changes to a hand, click and drag that row down into the 'Credit Card Information' section. Make it the first field in that section.<br>"
					+"17) Click the header (blue bar) of the 'Order Summary' section.<br>"
					+"18) On the right a red button will appear. Click 'Delete Section'. Confirm deletion.<br>"
					+"19) Click the 'Card Expiration Date' and then in the 'Help Text' field on the right, add 'MMYY' to the 'Help Text' field.<br>"
					+"20) Click 'Apply', not 'Save'.<br>"
					+"21) Click the 'Template' tab at the top.<br>"
					+"21) At the top and click on the blue text that has your store name. This is above 'Secure Payment Form' text. On the right, you can modify this text to be whatever you want it to say.<br>"
					+"22) Above that to the left, click 'Approved Screen'.<br>"
					+"23) Click on 'Invoice Number'. Click the Red X to remove this field.<br>"
					+"24) Scroll to the bottom and click 'Save'.<br>"
					+"25) Once saved, the last column is 'Form Link'. Click the arrow icon.<br>"
					+"26) Once the form is loaded, highlight the URL in the address bar and copy (CTRL+C) it.<br>"
					+"27) Go back to"
					+SMoKEMetaData.getSystemName()
					+" and and paste (CTRL+V) the Payment Form URL in the text box.<br>"
					+"28) Click 'Test Payment Form URL' and make sure it loads successfully.<br>"
					+"29) Click 'Save'."
					;
	
	private final static String		HELP_FILE_NAME = "./data/temp/help_USAePay_Payment_Form.html";

	/**
	 * buildGUI must run before setupGUI because setupGUI configures components that buildGUI has
	 * already placed; ucca must be non-null because setupGUI reads its stored URL immediately.
	 */
	public DialogUSAePayPayFormSettings(HBUser user, USAePayCreditCardAccount ucca) {
		super(user);
		this.ucca = ucca;
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		btnSave.setEnabled(false);
		btnLaunch.setBorderWidth(2);
		btnLaunch.setFontSize(18);
		btnLaunch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				launchTest();
			}
		});
		btnLaunch.setEnabled(true);
		
		// The field's own hash code serves as the callback id, and valueUpdated ignores the id.
		// The callback is registered before the stored URL is loaded on the next line.
		txtPaymentFormURL.setCallback(txtPaymentFormURL.hashCode(), this);
		txtPaymentFormURL.setText(ucca.getPaymentFormURL());
	}

	/**
	 * Opens whatever is currently typed in the field, saved or not, so the user can check the URL
	 * before saving it.
	 */
	protected void launchTest() {
		Utils.launchWebsite(this, txtPaymentFormURL.getText());		
	}

	private void buildGUI() {
		setTitle("USAePay - Manual Payment Settings");
		// Fixed size with a null layout below, so every component sits at explicit pixel bounds
		// and nothing reflows if the dialog is resized.
		setBounds(1, 1, 1506, 991);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnLaunchUSAePay = new HBButton("Launch USAePay");
		btnLaunchUSAePay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				launchUSAePay();
			}
		});
		btnLaunchUSAePay.setEnabled(true);
		btnLaunchUSAePay.setBounds(413, 62, 229, 42);
		contentPanel.add(btnLaunchUSAePay);

		
		
		
		btnLaunch.setEnabled(true);
		btnLaunch.setBounds(1237, 784, 237, 42);
		contentPanel.add(btnLaunch);
		
		// The help text fills most of the dialog, top-aligned, between the title and the URL row.
		HBLabel lblHelp = new HBLabel(true, HELP);
		lblHelp.setVerticalAlignment(SwingConstants.TOP);
		lblHelp.setHorizontalAlignment(SwingConstants.CENTER);
		lblHelp.setForeground(Color.WHITE);
		lblHelp.setFontSize(18);
		lblHelp.setBounds(28, 74, 1454, 710);
		contentPanel.add(lblHelp);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(990, 837, 237, 99);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(1237, 837, 237, 99);
		contentPanel.add(btnSave);
		
		HBLabel lblPaymentFormURL = new HBLabel(true, true, "Payment Form URL");
		lblPaymentFormURL.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentFormURL.setBounds(28, 784, 61, 39);
		contentPanel.add(lblPaymentFormURL);
		
		txtPaymentFormURL.setHorizontalAlignment(SwingConstants.LEFT);
		txtPaymentFormURL.setFont(new Font("Consolas", Font.PLAIN, 18));
		txtPaymentFormURL.setColumns(10);
		txtPaymentFormURL.setBounds(99, 784, 881, 42);
		contentPanel.add(txtPaymentFormURL);
		
		HBLabel lblTitle = new HBLabel(true, true, "Build a Payment Form URL");
		lblTitle.setFontSize(35);
		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(28, 11, 1165, 51);
		contentPanel.add(lblTitle);
		
		HBButton btnEmailPrint = new HBButton("Email or Print");
		btnEmailPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emailPrint();
			}
		});
		btnEmailPrint.setBounds(28, 837, 237, 99);
		contentPanel.add(btnEmailPrint);
		
	}



	/**
	 * Opens the shared email-or-print dialog with the help text under a fixed subject and a temp
	 * HTML file path, centred on the screen.
	 */
	protected void emailPrint() {
		DialogEmailOrPrint d = new DialogEmailOrPrint(
				  user
				, "USAePay Payment Form Setup"
				, "USAePay Payment Form Setup"
				, HELP
				, "./data/temp/help_USAePay_Payment_Form.html"
				, 0
				, null
		);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	/**
	 * Opens the processor's login page, where the steps in the help text are carried out.
	 */
	protected void launchUSAePay() {
		Utils.launchWebsite(this, "https://secure.usaepay.com/login");		
	}

	/**
	 * If any step throws ExceptionSaveProblem, its message is shown and the dialog stays open for
	 * another try; the processor is reloaded only after the account write succeeds.
	 */
	protected void save() {
		try {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			String paymentFormURL = txtPaymentFormURL.validateString();
			ucca.setPaymentFormURL(paymentFormURL);
			ucca.updateOrInsert(db);
			// The notice is shown before the reload starts, and the wait cursor covers only the
			// reload itself.
			JOptionPane.showMessageDialog(this, "Reloading Credit Card Processor...");
			Utils.setWaitCursor(this);
			Processor.reload(db);
			Utils.setDefaultCursor(this);
			// Calls the parent close directly, skipping the override, so ucca is kept and getUCCA
			// returns the saved account to the caller.
			super.close();
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	@Override
	protected void close() {
		// Cancel path: dropping the account makes getUCCA return null from here on.
		ucca = null;
		super.close();
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// Save follows the field's latest validity report; the id and new value are not used.
		btnSave.setEnabled(inputValid);
	}

	public USAePayCreditCardAccount getUCCA() {
		return ucca;
	}

}
