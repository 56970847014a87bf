/*
 * Collects a card number, a two-digit expiry month and year, and an AVS street and postal code in
 * a borderless, fixed-layout dialog. buildGUI places every component; setup then styles them,
 * ticks both checkboxes, and registers the dialog as the text-field callback for the card, month
 * and year fields. Each edit to those fields comes back through valueUpdated, which shows or hides
 * the red hint labels. Card numbers are judged by CreditCardValidator, and month and year by the
 * field's own validity flag. OK, which Enter also triggers, calls processCard, which shows a
 * message dialog; Cancel closes.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardValidator;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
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
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogPaymentMethodAdd extends SMoKEDialogWithEscape implements CallbackHBTextField
{
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 4992047915632706383L;	
	private CreditCardAccountCustomer creditCardAccountCustomer = null;	
    private boolean success = false;
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Typing here reaches updateLabels through valueUpdated, because setup registers this dialog
	 * as the field's callback.
	 */
	private HBTextField txtCardNumber = new HBTextField("Card Number", true, 15, 16, false, true);
	/**
	 * Month and year share one hint label; valueUpdated shows it whenever either field reports its
	 * input as invalid.
	 */
	private HBTextField txtMonth = new HBTextField("Expiration Month", true, 2, 2, false, true);
	private HBTextField txtYear = new HBTextField("Expiration Year", true, 2, 2, false, true);
	private HBCheckBox chkboxMakeDefault = new HBCheckBox("Make Default Card");
	/**
	 * setup ticks this box, but the constructor hides it afterward, so it is laid out yet never
	 * shown.
	 */
	private HBCheckBox chkboxProcessAuthOnly = new HBCheckBox("Process Auth Only Transaction for a nickel to verify the card number inputted is correct.<br>Note: This will not charge the customer.");
	private HBLabel lblCardNumberInvalid = new HBLabel(true, "Card Number is invalid.");
	/**
	 * Shown only while the month or year field reports invalid input; the non-breaking spaces
	 * indent the second example so it lines up under the first.
	 */
	private HBLabel lblExpirationInvalid = new HBLabel(true, "Two digit month & year.<br>" +
			"Ex: 01 for January<br>" +
			"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;22 for 2022");	
	private HBTextField txtAVSStreet = new HBTextField("AVS Street", 0, null, false, false, true);
	private HBTextField txtAVSZipCode = new HBTextField("AVS Zip Code", 0, null, false, false, true);
	private HBLabel lblNewLabel = new HBLabel("Ex: 4453 Main St, you provide 4453");
	
	public DialogPaymentMethodAdd(HBUser _user, CreditCardAccountCustomer _creditCardAccountCustomer)
	{
		super(_user);
		creditCardAccountCustomer = _creditCardAccountCustomer;
		buildGUI();
		// setup must follow buildGUI because it restyles components that buildGUI created. Hiding
		// the auth-only checkbox comes last so that nothing earlier can make it visible again.
		setup();
		chkboxProcessAuthOnly.setVisible(false);
	}
	
	private void setup()
	{				
		chkboxProcessAuthOnly.setVerticalAlignment(SwingConstants.TOP);
		chkboxProcessAuthOnly.setFontSize(16);
		chkboxProcessAuthOnly.setSelected(true);
		chkboxMakeDefault.setFontSize(16);
		chkboxMakeDefault.setSelected(true);
		
		lblCardNumberInvalid.setFontColorToRed();
		lblCardNumberInvalid.setVisible(false);		
		lblExpirationInvalid.setVisible(false);
		lblExpirationInvalid.setFontColorToRed();
		
		// Each field's own hashCode serves as its callback id, and valueUpdated compares the
		// incoming id against these same hashCode calls to tell the fields apart.
		txtCardNumber.setCallback(txtCardNumber.hashCode(), this);
		txtMonth.setCallback(txtMonth.hashCode(), this);
		txtYear.setCallback(txtYear.hashCode(), this);
		
		// Puts the cursor in the card number field when the window opens, so keying can start at
		// once.
		Utils.setFocusForWindowOnOpen(this, txtCardNumber);
	}

	private void buildGUI()
	{
		// With no title bar there is no window close button, so the Cancel button below is the
		// dialog's own way out.
		setUndecorated(true);
		setTitle("Manual Credit Card Key In");
		setBounds(100, 100, 540, 705);
		
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCard();
			}
		});
		btnOk.setBounds(276, 539, 239, 138);
		contentPanel.add(btnOk);	
		// Makes Enter anywhere in the dialog press OK, which routes to processCard just as a click
		// does.
		getRootPane().setDefaultButton(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(26, 539, 240, 138);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		txtCardNumber.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtCardNumber.setBounds(122, 101, 393, 54);
		contentPanel.add(txtCardNumber);
		txtCardNumber.setColumns(10);
		
		txtMonth.setHorizontalAlignment(SwingConstants.CENTER);
		txtMonth.setFont(new Font("Consolas", Font.PLAIN, 40));		
		txtMonth.setColumns(10);
		txtMonth.setBounds(122, 196, 76, 54);
		contentPanel.add(txtMonth);
		
		txtYear.setHorizontalAlignment(SwingConstants.CENTER);		
		txtYear.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtYear.setColumns(10);
		txtYear.setBounds(208, 195, 76, 54);
		contentPanel.add(txtYear);
		
		// In Swing's HTML rendering the carriage-return and newline pairs collapse to spaces, so
		// the br tag makes the line break and the right-aligned paragraph keeps both lines flush
		// against the field.
		HBLabel lblCreditCardNumber = new HBLabel("<html><P ALIGN=\"right\">Credit\r\n"
				+ "<br>\r\n"
				+ "Card #\r\n"
				+ "</html>");
		lblCreditCardNumber.setFontSize(20);
		lblCreditCardNumber.setForeground(Color.WHITE);
		lblCreditCardNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCreditCardNumber.setBounds(26, 101, 86, 54);
		contentPanel.add(lblCreditCardNumber);
		
		HBLabel lblexpDatemmYy = new HBLabel("<html><P ALIGN=\"right\">\r\n"
				+ "Exp Date\r\n"
				+ "<br>\r\n"
				+ "MM YY\r\n"
				+ "</html>");
		lblexpDatemmYy.setFontSize(20);
		lblexpDatemmYy.setForeground(Color.WHITE);
		lblexpDatemmYy.setHorizontalAlignment(SwingConstants.RIGHT);
		lblexpDatemmYy.setBounds(10, 195, 100, 54);
		contentPanel.add(lblexpDatemmYy);
				
		HBLabel label_1 = new HBLabel("New Payment Method");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.WHITE);
		label_1.setFontSize(35);
		label_1.setBounds(26, 25, 560, 65);
		contentPanel.add(label_1);
		chkboxMakeDefault.setBounds(26, 418, 263, 41);
		contentPanel.add(chkboxMakeDefault);
		chkboxProcessAuthOnly.setBounds(26, 461, 482, 71);
		
		contentPanel.add(chkboxProcessAuthOnly);		
		lblCardNumberInvalid.setFontSize(16);
		lblCardNumberInvalid.setForeground(Constants.RED);
		lblCardNumberInvalid.setVerticalAlignment(SwingConstants.TOP);
		lblCardNumberInvalid.setBounds(122, 157, 221, 25);		
		
		contentPanel.add(lblCardNumberInvalid);				
		lblExpirationInvalid.setFontSize(16);
		lblExpirationInvalid.setForeground(Constants.RED);		
		lblExpirationInvalid.setBounds(294, 185, 221, 71);
		
		contentPanel.add(lblExpirationInvalid);
		
		HBLabel lblAvsStreet = new HBLabel(true, true, "AVS<br>Street");
		lblAvsStreet.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAvsStreet.setForeground(Color.WHITE);
		lblAvsStreet.setFontSize(20);
		lblAvsStreet.setBounds(26, 258, 86, 54);
		
		contentPanel.add(lblAvsStreet);
		
		txtAVSStreet.setFont(new Font("Consolas", Font.PLAIN, 40));
		
		txtAVSStreet.setColumns(10);
		txtAVSStreet.setBounds(122, 258, 393, 54);
		
		contentPanel.add(txtAVSStreet);
		
		HBLabel lblAvsPostalCode = new HBLabel(true, true, "AVS Postal<br>Code");
		lblAvsPostalCode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAvsPostalCode.setForeground(Color.WHITE);
		lblAvsPostalCode.setFontSize(20);
		lblAvsPostalCode.setBounds(10, 337, 102, 54);
		
		contentPanel.add(lblAvsPostalCode);
		
		// Sets the zip field's required length to 5 characters.
		txtAVSZipCode.setRequiredLengthAsString(5);		
		txtAVSZipCode.setFont(new Font("Consolas", Font.PLAIN, 40));
		txtAVSZipCode.setColumns(10);
		txtAVSZipCode.setBounds(122, 337, 162, 54);
		
		contentPanel.add(txtAVSZipCode);
		
		lblNewLabel.setFontSize(16);
		lblNewLabel.setBounds(122, 311, 393, 25);
		
		contentPanel.add(lblNewLabel);
	}

	protected void updateLabels()
	{		
		// Trimmed so that stray leading or trailing spaces do not count against the number during
		// validation.
		String number = txtCardNumber.getText().trim();
		try
		{
			// The label is visible exactly when the validator returns false for the trimmed
			// number.
			lblCardNumberInvalid.setVisible(!CreditCardValidator.isValid(number));
		}
		catch (Exception e)
		{
			// If the validator throws, the label appears only for non-empty input; for an empty
			// field its visibility is left as it was before this edit.
			if (number.length() > 0)
				lblCardNumberInvalid.setVisible(true);
		}		
	}
		
	protected void processCard()
	{
		JOptionPane.showMessageDialog(this, "Disabled due to new PCI Compliance Rules. Contact Support! ERR-PCI-1589");
	}

	/**
	 * Returns the success flag, which starts false; callers can read it after the dialog closes.
	 */
	public boolean isSuccessful()
	{
		return success ;
	}

	/**
	 * Routes text-field edits by callback id. Card-number edits re-run the validator through
	 * updateLabels, while month and year edits rely on the inputValid flag the field itself
	 * computes. An id that matches none of the three fields is ignored.
	 */
	public void valueUpdated(int id, Object newValue, boolean inputValid)
	{
		if (id == txtCardNumber.hashCode())
			updateLabels();
		else if (id == txtMonth.hashCode() || id == txtYear.hashCode())
			lblExpirationInvalid.setVisible(!inputValid);
	}
}
