/*
 * Shows a dialog that sends the user to a browser page for adding a card to a customer's stored
 * vault. When a user is given, the constructor resolves the customer's credit card account and
 * wraps it in a PayaCreditCardAccount. The Add Credit Card button asks that wrapper for the vault
 * URL and opens it. Complete only closes the dialog. Two static helpers compute an HMAC-SHA256 as
 * lowercase hex; nothing in this class calls them.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogPayaPaymentMethodAdd extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 3200588811599993710L;
	/**
	 * Built in the constructor only when a user is supplied, and used by addCreditCard to build
	 * the vault link.
	 */
	private PayaCreditCardAccount pcca = null;
	private CreditCardAccountCustomer creditCardAccountCustomer = null;

	private HBPanel contentPanel = new HBPanel(new Object());


	public DialogPayaPaymentMethodAdd(HBUser user, CreditCardAccountCustomer creditCardAccountCustomer) {
		super(user);
		this.creditCardAccountCustomer = creditCardAccountCustomer;
		buildGUI();
		// Without a user, setup is skipped and no account lookup happens, so pcca keeps its null.
		if (user != null) {

			setup();
			
			CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountCustomer.getCreditCardAccountId());

			PayaCreditCardAccount pcca = new PayaCreditCardAccount(cca);
			this.pcca = pcca;
			pcca.print();
		}

	}

	private void setup() {

	}

	private void buildGUI() {
		setTitle("Paya - Add Payment to Vault");
		setBounds(1, 1, 1042, 421);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		// Closes without checking whether a card was actually added in the browser.
		HBButton btnComplete = new HBButton("Complete");
		btnComplete.setBounds(519, 252, 483, 99);
		contentPanel.add(btnComplete);
		btnComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		HBLabel lblInstructions = new HBLabel(true,"Click the 'ADD CREDIT CARD' button below to get a 'PCI Compliant' browser window. "
				+ "This provides a safe mechanism for inputting a new credit card to store for an account. Once complete in the browser "
				+ "window, come back here and click 'COMPLETE'.");
		lblInstructions.setVerticalAlignment(SwingConstants.TOP);
		lblInstructions.setHorizontalAlignment(SwingConstants.CENTER);
		lblInstructions.setForeground(Color.WHITE);
		lblInstructions.setFontSize(35);
		lblInstructions.setBounds(26, 24, 990, 227);
		contentPanel.add(lblInstructions);

		HBButton btnAddCreditCard = new HBButton("Add Credit Card");
		btnAddCreditCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCreditCard();
			}
		});
		btnAddCreditCard.setBounds(26, 252, 483, 99);
		contentPanel.add(btnAddCreditCard);

	}

	/**
	 * Builds the vault URL for this customer and opens it in the browser. A failure to build it is
	 * shown in a message box.
	 */
	private void addCreditCard() {

		try {
		
		String link = pcca.getAccountVaultURL(creditCardAccountCustomer);
		LOGGER.info("Link: " + link);
			Utils.launchWebsite(this,link);

		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Keys an HMAC-SHA256 with the UTF-8 bytes of key and signs the UTF-8 bytes of data. It
	 * returns the 32-byte result as 64 lowercase hex characters. Any failure is thrown to the
	 * caller as the checked Exception.
	 */
	public static String encode(String key, String data) throws Exception {
		Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
		SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
		sha256_HMAC.init(secret_key);
		return toHexString(sha256_HMAC.doFinal(data.getBytes("UTF-8")));
	}

	/**
	 * Writes each byte as exactly two lowercase hex digits, so 0x0A gives "0a". Negative bytes
	 * print unsigned, so -1 gives "ff", and an empty array gives "".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< bytes.length ;i++) {
			sb.append(String.format("%02x", bytes[i]));
		}
		return sb.toString();
	}

}
