/*
 * Shows a full-window prompt asking the customer to press 0 to consent to SMS messages, along with
 * a warning against the cashier pressing it for them. A key listener on the dialog decides the
 * result from the first key release it receives: the main-row 0 or the number-pad 0 records
 * consent, and any other key records refusal. In both cases done() stores the answer and hides the
 * dialog. Callers read isConsented() once the dialog is hidden.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogAccountFinderSMSSubscribeToolConsentForSMSFromCustomer extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -8004484860859424595L;
	/**
	 * Matches KeyEvent.VK_0, the key code of the 0 key on the main keyboard row.
	 */
	protected static final int CONSENTED = 48;
	/**
	 * Stays false unless done(true) runs, so any way of closing that bypasses done() counts as no
	 * consent.
	 */
	private boolean consented = false;
	private final HBPanel contentPanel = new HBPanel(new Object()); 
	private JTextField inputField ;
	private HBLabel lblTitle=new HBLabel(true,"<center>Ask Guest to press<br>'0'<br>to consent to receiving SMS Messages.");	
	/**
	 * Create the dialog.
	 */
	public  DialogAccountFinderSMSSubscribeToolConsentForSMSFromCustomer(HBUser user) {
		super(user);
		buildGUI();
	}

	private void buildGUI() {
		super.setNoMenuBar();
		setType(Window.Type.UTILITY);
		setUndecorated(true);
		
		setBounds(100, 100, 1073, 590);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child must be placed with setBounds in absolute pixels.
		contentPanel.setLayout(null);
		
		inputField = new JTextField() {

		private static final long serialVersionUID = -3292847898067799009L;

			public void addNotify() {
		        super.addNotify();
		        requestFocus();
			}};
		inputField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
		inputField.setFont(new Font("Tahoma", Font.PLAIN, 30));
		inputField.setHorizontalAlignment(SwingConstants.CENTER);
		inputField.setBounds(12, 13, 971, 33);
		//OK
		{

			HBButton okButton =new HBButton("OK");
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(389, 59, 120, 73);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			okButton.setActionCommand("OK");
			// The OK action only hides the dialog and leaves the consent flag unchanged, so
			// pressing Enter or OK never records consent.
			getRootPane().setDefaultButton(okButton);
		}
		
		HBLabel lblEscapeToExit = new HBLabel("Press escape to cancel.");
		lblEscapeToExit.setFontColorToYellow();
		lblEscapeToExit.setFont(new Font("Tahoma",Font.BOLD,24));
		lblEscapeToExit.setHorizontalAlignment(SwingConstants.CENTER);
		lblEscapeToExit.setBounds(22, 357, 1029, 38);
		contentPanel.add(lblEscapeToExit);
		
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 56));
		lblTitle.setBounds(22, 11, 1029, 384);
		contentPanel.setBackground(new Color(0, 128, 128));
		
		contentPanel.add(lblTitle);
		
		HBLabel lblWarning=new HBLabel(true,"<center>Warning: DO NOT PROVIDE INPUT FOR CUSTOMER!<br>"
				 									 + "Doing this for the customer and not having them push the key puts you in violation of your contract with The Campaign Registry. "
				 									 + "TORO logs which keypad is receiving the input. If you are caught CONSENTING a customer, you will lose SMS capabilities permanently "
				 									 + "and there is nothing TORO can do about this. The Campaign Registry also performs audits on this and can send someone to your store. "
				 									 + "May also result in a hefty fine. Just have the Customer press the '0' key and avoid any issues!");
		lblWarning.setBackground(Color.WHITE);
		lblWarning.setFontColor(Constants.RED_DARK);
		lblWarning.setHorizontalAlignment(SwingConstants.CENTER);
		lblWarning.setFont(new Font("Tahoma",Font.BOLD,18));
		lblWarning.setBounds(22, 455, 1029, 110);
		contentPanel.add(lblWarning);
		
		// Decides on key release, not key press, and treats every released key as an answer, so
		// one keystroke always closes the prompt.
		KeyAdapter keyListener=new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Matches KeyEvent.VK_NUMPAD0, so both 0 keys give consent.
				final int consentedNumberPad=96;//key code of '0' on the number pad
				LOGGER.info("CUSTOMER INPUT REQUIRED FOR CONSENT: "+CONSENTED+" or "+consentedNumberPad);
				LOGGER.info("CUSTOMER INPUT: "+e.getKeyCode());
				// Example: releasing 5 gives code 53, which matches neither 48 nor 96, so
				// done(false) runs.
				if(e.getKeyCode()==CONSENTED||e.getKeyCode()==consentedNumberPad)
				{
					done(true);
				}
				else
				{
					done(false);
				}
			}
		};
		this.addKeyListener(keyListener);
	}
	boolean processKeyboardInput=true;
	/**
	 * Stores the result before hiding, so it is already set when the caller reads isConsented().
	 */
	protected void done(boolean consented) {
		this.consented=consented;
		setVisible(false);
	}
	public boolean isConsented() {
		return consented;
	}
	
	
}
