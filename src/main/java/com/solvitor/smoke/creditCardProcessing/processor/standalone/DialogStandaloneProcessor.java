/*
 * Asks the operator to run a charge on a separate standalone card terminal, then records it as a
 * credit/debit payment identified only by the card's last four digits. The constructor stores the
 * account id and amount, lays out the fixed-position components, then applies styling and
 * registers the text-field callback. Each edit of the text field reports back through
 * valueUpdated, which shows the Complete button only while the input is valid. Complete builds the
 * payment and hides the dialog with the result kept, while Cancel hides it with the result
 * cleared, so callers read getPayment afterwards and treat null as cancelled.
 */
package com.solvitor.smoke.creditCardProcessing.processor.standalone;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogStandaloneProcessor extends SMoKEDialog implements CallbackHBTextField
{
	private static final long serialVersionUID = -2742064033974027784L;
	/**
	 * Stays null until Complete succeeds; close() resets it, so a cancelled dialog yields null
	 * from getPayment.
	 */
	private PaymentCreditDebit result = null;
	private HBPanel contentPane = new HBPanel(new Object());
	private HBLabel lblAmount = new HBLabel();
	private HBButton btnCancel = new HBButton("Cancel");
	private HBButton btnComplete = new HBButton("Complete");
	
    /**
     * Passed unchanged into the payment as its last constructor argument and may be null.
     */
    private Integer creditCardAccountId = null;
    private double amount = .00;
	private HBTextField textField = new HBTextField(null, "Last Four Of Card", 2, true, false, true);

	/**
	 * Create the dialog.
	 */
	public DialogStandaloneProcessor(HBUser user, Integer creditCardAccountId, double amount)
	{
		super(user);
		this.creditCardAccountId = creditCardAccountId;
		this.amount = amount;
		
		buildGUI();
		// setup formats amount into the label, so both fields must be assigned before it runs.
		setup();
	}

	public PaymentCreditDebit getPayment()
	{
		return result;
	}

	private void setup()
	{
		btnCancel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnCancel.setForeground(Color.WHITE);
		
		btnComplete.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnComplete.setForeground(Color.WHITE);
		lblAmount.setText(Constants.CURRENCY.format(amount));
		// Hidden until valueUpdated reports a valid entry, so Complete cannot be pressed while the
		// field is empty or invalid.
		btnComplete.setVisible(false);
		
		// The input must be four characters long and fall within 0 to 9999.
		textField.setRequiredLengthAsString(4);
		textField.setMin(0);
		textField.setMax(9999);
		
		// The field's own hash code serves as the callback id; valueUpdated ignores the id because
		// this is the only field registered.
		textField.setCallback(textField.hashCode(), this);
	}
	
	private void buildGUI()
	{
		super.setNoMenuBar();
		setType(Window.Type.UTILITY);
		setUndecorated(true);
		setBounds(100, 100, 1152, 522);
		setContentPane(contentPane);
		// With a null layout every component below is placed by its absolute setBounds rectangle,
		// so moving one means editing its numbers.
		contentPane.setLayout(null);
		contentPane.setBounds(0, 0, 1340, 279);
		contentPane.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		
		btnCancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Calls the overridden close, which discards any result.
					DialogStandaloneProcessor.this.close();
				}
			});
		btnCancel.setBounds(22, 417, 547, 82);
		btnCancel.setFontSize(30);
		contentPane.add(btnCancel);
		
		lblAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAmount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAmount.setFontButActuallyChangeTheEntireFont(new Font("Tahoma", Font.BOLD, 99));
		lblAmount.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblAmount.setBounds(22, 102, 1107, 120);
		contentPane.add(lblAmount);
		
		HBLabel lblDirections = new HBLabel(true,
			"Process the amount below on your standalone terminal.<br>" +
			"When complete, provide the last four numbers of the card.");
		lblDirections.setFontSize(35);
		lblDirections.setVerticalAlignment(SwingConstants.TOP);
		lblDirections.setHorizontalAlignment(SwingConstants.CENTER);
		lblDirections.setBounds(22, 11, 1107, 91);
		contentPane.add(lblDirections);
		
		btnComplete.setFontSize(30);
		btnComplete.setBounds(579, 417, 547, 82);
		contentPane.add(btnComplete);
		
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		textField.setFont(new Font("Consolas", Font.PLAIN, 99));
		textField.setBounds(447, 286, 257, 120);
		contentPane.add(textField);
		textField.setColumns(10);
		
		HBLabel lblDirections_1 = new HBLabel(true, "Input last four numbers of the card.");
		lblDirections_1.setVerticalAlignment(SwingConstants.TOP);
		lblDirections_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblDirections_1.setFontSize(18);
		lblDirections_1.setBounds(403, 253, 345, 22);
		contentPane.add(lblDirections_1);
		btnComplete.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					complete();
				}
			});
	}

	protected void complete()
	{
		try
		{
			buildPayment();
			// Uses super.close rather than this.close, because the override would null the payment
			// just built.
			super.close();
		}
		catch(ExceptionSaveProblem e)
		{
			// On failure the message is shown and the dialog stays open for another entry.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	@Override
	protected void close()
	{
		result = null;
		setVisible(false);
	}

	private void buildPayment() throws ExceptionSaveProblem
	{
		// Collect information
		String creditCardLastFour = textField.validateString();

		// No gateway data is collected in this dialog, so the reference number, transaction key,
		// batch key and auth code stay null, the entry mode is the first listed mode and a
		// signature is marked required.
		Long refNum = null;
		String tranKey = null;
		String batchKey = null;
		String authCode = null;
		String entryMode = CCPInput.ENTRY_MODES[0];
		boolean isSignatureRequired = true;
		
		// Create Result
    	result = new PaymentCreditDebit(null, null, user.getId(), amount,
    		0, null, creditCardLastFour, tranKey, batchKey, refNum, authCode, 
    		entryMode, isSignatureRequired, creditCardAccountId);
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid)
	{
		// Fires on each update of the text field; the Complete colors are reapplied each time the
		// button is shown.
		if(inputValid)
		{
			btnComplete.setVisible(true);
			btnComplete.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			btnComplete.setForeground(Color.WHITE);
		}
		else
		{
			btnComplete.setVisible(false);
		}
	}
}
