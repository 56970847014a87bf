/*
 * Shows the amount to run on a separate card terminal, then collects the last four digits of the
 * card and turns them into a credit payment. The constructor builds the layout, then styles and
 * wires the components. The text field reports each change through valueUpdated, which shows the
 * Complete button only while the input is valid. Complete builds the payment, keeps it and hides
 * the dialog. Cancel clears the payment before hiding. After the dialog is hidden, the caller
 * reads getPayment, where null means no payment was made.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.standalone;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogStandaloneProcessor extends SMoKEDialog implements CallbackHBTextField{

	private static final long serialVersionUID = -2742064033974027784L;
	
	/**
	 * Stays null until buildPayment succeeds, and is reset to null by the overridden close, so a
	 * cancelled dialog yields no payment.
	 */
	private PaymentCredit result = null;
	
	private HBPanel contentPane = new HBPanel(new Object());
	private HBLabel lblAmount = new HBLabel();
	private HBButton btnCancel = new HBButton("Cancel");
	private HBButton btnComplete = new HBButton("Complete");
	
	/**
	 * Passed unchanged into the payment; it may be null.
	 */
	private Integer creditCardAccountId = null;
	
	private double amount = 0;
	private HBTextField textField = new HBTextField(null, "Last Four Of Card", 2, true, false, true);

	public DialogStandaloneProcessor(HBUser user, Integer creditCardAccountId, double amount) {
		super(user);
		// Both values must be stored before buildGUI and setup run, because setup formats amount
		// into the label.
		this.creditCardAccountId = creditCardAccountId;
		this.amount = amount;
		buildGUI();
		setup();
	}
	
	public PaymentCredit getPayment(){
		return result;
	}
	
	private void setup(){
		
		btnCancel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnCancel.setForeground(Color.WHITE);
		
		btnComplete.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnComplete.setForeground(Color.WHITE);
		
		// The amount is boxed because it is formatted through the shared Constants.CURRENCY
		// formatter.
		lblAmount.setText(Constants.CURRENCY.format(Double.valueOf(amount)));
		
		// Hidden until valueUpdated reports valid input, so Complete cannot be pressed with an
		// empty or partial entry.
		btnComplete.setVisible(false);
		
		// A four-character string in the range 0 to 9999 covers every possible last-four value.
		textField.setRequiredLengthAsString(4);
		textField.setMin(0);
		textField.setMax(9999);
		// The field's own hashCode is the callback id; valueUpdated ignores the id, since this is
		// the only field registered.
		textField.setCallback(textField.hashCode(), this);
		
	}
	
	private void buildGUI(){

		super.setNoMenuBar();
		
		setType(Window.Type.UTILITY);
		setUndecorated(true);
		setBounds(100, 100, 1152, 522);
		setContentPane(contentPane);
		// With a null layout, every child below is placed by its setBounds call.
		contentPane.setLayout(null);
		contentPane.setBounds(0, 0, 1340, 279);
		contentPane.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);

		btnCancel.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent event) {
				close();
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

		HBLabel lblDirections = new HBLabel(true, "Process the amount below on your standalone terminal.<br>When complete, provide the last four numbers of the card.");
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
		
		btnComplete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				complete();
			}
		});
		
	}
	
	/**
	 * Calls super.close rather than the overridden close, so the payment just built is not wiped.
	 * If an ExceptionSaveProblem is thrown, its message is shown and the dialog stays open for
	 * another try.
	 */
	protected void complete(){
		
		try{
			buildPayment();
			super.close();
		}catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}

	}
	
	@Override
	protected void close(){
		result = null;
		setVisible(false);
	}

	/**
	 * Any ExceptionSaveProblem from validating the text or creating the payment goes up to
	 * complete, and result is then left as it was.
	 */
	private void buildPayment() throws ExceptionSaveProblem {
		
		String creditCardLastFour = textField.validateString();
		
		result = PaymentCredit.createLastFourPayment(user, amount, creditCardAccountId, creditCardLastFour);
		
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		
		if(inputValid){
			btnComplete.setVisible(true);
			btnComplete.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			btnComplete.setForeground(Color.WHITE);
		}else{
			btnComplete.setVisible(false);
		}
		
	}

}
