/*
 * Shows a fixed-size dialog that walks the user through building a USAePay payment form and then
 * stores that form's URL on the given credit card account. The constructor lays out the absolutely
 * positioned widgets first, then wires the remaining behavior and loads the account's current URL
 * into the text field. Save stays disabled until the text field reports valid input through
 * valueUpdated. Saving validates the text, writes the account to the database, reloads the
 * processor and closes. Cancel goes through the overridden close, which drops the account, so
 * getUCCA returns null after Cancel but the account after Save.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.manualPayment;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogUSAePayPayFormSettings extends SMoKEDialogWithEscape implements CallbackHBTextField{

	private static final long serialVersionUID = 4429758985488187331L;
	/**
	 * Must be non-null at construction, because setupGUI reads its current URL. Only close() sets
	 * it back to null; the save path leaves it set.
	 */
	private USAePayCreditCardAccount ucca = null;
	private HBTextField txtPaymentFormURL = new HBTextField("", "Payment Form URL", 1, true, false, true);
	private HBButton btnLaunch = new HBButton("Test Payment Form URL");
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave = new HBButton("Save");
	
	/**
	 * Because this is a static constant built with a method call, the system name is read once,
	 * when the class is initialized. The same text is shown on screen and handed to the
	 * email/print dialog.
	 */
	private static final String HELP = "1) Click 'Launch USAePay' & log in to USAePay<br>" +
			"2) Click 'Settings' on the left<br>" +
			"3) Click 'Payment Forms'<br>" +
			"4) Click 'Add Payment Form' on the top right<br>" +
			"5) Input a 'Form Name'. Example: \"SMoKE Cigar Lounge - Manual Credit Card\"<br>" +
			"6) Under 'Transaction Result', select 'Display Result and POST to URL'<br>" +
			"7) Under 'Email Merchant Receipt To', input atleast one email. This will help with noticing fraud.<br>" +
			"8) Under 'Duplicate Transaction Handling', select 'Fold if card#, amount, order ID, and source match'<br>" +
			"9) Under 'Payment Methods' at the bottom, click on all the card types. By default, only 'Visa' and 'Mastercard' are selected. Click each of them to make them all BLUE.<br>" +
			"10) Click the 'Template' tab at the top.<br>" +
			"11) Click the header (blue bar) of the 'Billing Information' section.<br>" +
			"12) On the right a red button will appear. Click 'Delete Section'. Confirm deletion.<br>" +
			"13) Click the header (blue bar) of the 'Shipping Information' section.<br>" +
			"14) On the right a red button will appear. Click 'Delete Section'. Confirm deletion.<br>" +
			"15) Scroll so you can see the 'Order Amount' field in the 'Order Summary' section and the 'Credit Card Information' blue bar on your screen.<br>" +
			"16) We are going to drag that 'Order Amount' field to the top of the 'Credit Card Information' section. To do this, click on the BOLD text that says 'Order Amount'. Then hover your mouse over the 'Order Amount' field. You must hover over the BOLD text. When the icon changes to a hand, click and drag that row down into the 'Credit Card Information' section. Make it the first field in that section.<br>" +
			"17) Click the header (blue bar) of the 'Order Summary' section.<br>" +
			"18) On the right a red button will appear. Click 'Delete Section'. Confirm deletion.<br>" +
			"19) Click the 'Card Expiration Date' and then in the 'Help Text' field on the right, add 'MMYY' to the 'Help Text' field.<br>" +
			"20) Click 'Apply', not 'Save'.<br>" +
			"21) Click the 'Template' tab at the top.<br>" +
			"21) At the top and click on the blue text that has your store name. This is above 'Secure Payment Form' text. On the right, you can modify this text to be whatever you want it to say.<br>" +
			"22) Above that to the left, click 'Approved Screen'.<br>" +
			"23) Click on 'Invoice Number'. Click the Red X to remove this field.<br>" +
			"24) Scroll to the bottom and click 'Save'.<br>" +
			"25) Once saved, the last column is 'Form Link'. Click the arrow icon.<br>" +
			"26) Once the form is loaded, highlight the URL in the address bar and copy (CTRL+C) it.<br>" +
			"27) Go back to" + SMoKEMetaData.getSystemName() + " and and paste (CTRL+V) the Payment Form URL in the text box.<br>" +
			"28) Click 'Test Payment Form URL' and make sure it loads successfully.<br>" +
			"29) Click 'Save'.";

	/**
	 * This is a relative path, passed unchanged to the email/print dialog together with HELP.
	 */
	private static final String HELP_FILE_NAME = "./data/temp/help_USAePay_Payment_Form.html";
	
	public DialogUSAePayPayFormSettings(HBUser user, USAePayCreditCardAccount ucca){
		super(user);
		this.ucca = ucca;
		// The widgets and their listeners exist before setupGUI sets the initial button states and
		// fills the URL field from the account.
		buildGUI();
		setupGUI();
	}
	
	private void setupGUI(){
		// Save starts disabled and is turned on only by valueUpdated, when the field reports its
		// content as valid.
		this.btnSave.setEnabled(false);
		this.btnLaunch.setBorderWidth(2);
		this.btnLaunch.setFontSize(18);
		this.btnLaunch.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				launchTest();
			}
		});
		this.btnLaunch.setEnabled(true);
		
		// The id given is the field's hash code, but valueUpdated ignores the id, since this is
		// the only field registered in this class.
		this.txtPaymentFormURL.setCallback(txtPaymentFormURL.hashCode(), this);
		// The callback is registered first, so if the field reports changes made by setText, the
		// loaded URL already decides whether Save is enabled.
		this.txtPaymentFormURL.setText(ucca.getPaymentFormURL());
	}
	
	protected void launchTest() {
		// Opens whatever text is in the field right now, before anything is saved, so the user can
		// check that the URL loads.
		Utils.launchWebsite(this, txtPaymentFormURL.getText());
	}
	
	private void buildGUI(){
		this.setTitle("USAePay - Manual Payment Settings");
		this.setBounds(1, 1, 1506, 991);
		// With a null layout, every widget is placed by its hard-coded setBounds pixel values, and
		// nothing resizes with the window.
		this.contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		
		HBButton btnLaunch_1 = new HBButton("Launch USAePay");
		btnLaunch_1.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				launchUSAePay();
			}
		});
		btnLaunch_1.setEnabled(true);
		btnLaunch_1.setBounds(413, 62, 229, 42);
		this.contentPanel.add(btnLaunch_1);
		this.btnLaunch.setEnabled(true);
		this.btnLaunch.setBounds(1237, 784, 237, 42);
		this.contentPanel.add(btnLaunch);
		
		HBLabel label_1 = new HBLabel(true, DialogUSAePayPayFormSettings.HELP);
		// The help text is top-aligned in a 1454x710 area, so the numbered steps start just under
		// the Launch USAePay button.
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.WHITE);
		label_1.setFontSize(18);
		label_1.setBounds(28, 74, 1454, 710);
		this.contentPanel.add(label_1);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(990, 837, 237, 99);
		this.contentPanel.add(btnCancel);
		btnCancel.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Calls this class's close, which clears ucca; the save path does not go through
				// it.
				close();
			}
		});
		
		this.btnSave.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				save();
			}
		});
		this.btnSave.setBounds(1237, 837, 237, 99);
		this.contentPanel.add(btnSave);
		
		HBLabel label = new HBLabel(true, true, "Payment Form URL");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(28, 784, 61, 39);
		this.contentPanel.add(label);
		this.txtPaymentFormURL.setHorizontalAlignment(SwingConstants.LEFT);
		this.txtPaymentFormURL.setFont(new Font("Consolas", Font.PLAIN, 18));
		this.txtPaymentFormURL.setColumns(10);
		this.txtPaymentFormURL.setBounds(99, 784, 881, 42);
		this.contentPanel.add(txtPaymentFormURL);
		
		HBLabel label_2 = new HBLabel(true, true, "Build a Payment Form URL");
		label_2.setFontSize(35);
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setBounds(28, 11, 1165, 51);
		this.contentPanel.add(label_2);
		
		HBButton btnCancel_1_1 = new HBButton("Email or Print");
		btnCancel_1_1.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				emailPrint();
			}
		});
		btnCancel_1_1.setBounds(28, 837, 237, 99);
		this.contentPanel.add(btnCancel_1_1);
	}
	
	protected void emailPrint() {
		DialogEmailOrPrint d = new DialogEmailOrPrint(this.user,
				"USAePay Payment Form Setup",
				"USAePay Payment Form Setup",
				HELP,
				HELP_FILE_NAME,
				0,
				null);
		// Passing null centers the email/print dialog on the screen, not over this dialog.
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	protected void launchUSAePay() {
		Utils.launchWebsite(this, "https://secure.usaepay.com/login");
	}

	protected void save() {
		// If validateString or updateOrInsert throws ExceptionSaveProblem, its message is shown
		// and the dialog stays open. If only the database write fails, the in-memory account
		// already holds the new URL.
		try{
			String paymentFormURL = txtPaymentFormURL.validateString();
			ucca.setPaymentFormURL(paymentFormURL);
			ucca.updateOrInsert(SmokeUtils.getDB());
			
			// The message dialog blocks until the user dismisses it, so the reload begins only
			// after that. The wait cursor then covers the reload.
			JOptionPane.showMessageDialog(this, "Reloading Credit Card Processor...");
			Utils.setWaitCursor(this);
			Processor.reload();
			Utils.setDefaultCursor(this);
			
			// Calling super.close skips this class's close, so ucca stays set and getUCCA still
			// returns the saved account.
			super.close();
		}catch(ExceptionSaveProblem e){
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	@Override
	protected void close(){
		// Clearing the account marks the dialog as closed without saving; getUCCA returns null
		// afterwards.
		this.ucca = null;
		super.close();
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// Only the validity flag matters here; id and newValue are ignored.
		this.btnSave.setEnabled(inputValid);
	}

	/**
	 * Returns the account after Save, and null after Cancel or any other call to this class's
	 * close().
	 */
	public USAePayCreditCardAccount getUCCA() {
		return this.ucca;
	}
}
