/*
 * Shows the total of a refund and up to four payment-method buttons (gift certificate, account,
 * cash, credit), and lets the user highlight one of them. Whether each button shows is read from a
 * system property when the dialog is built. The highlight is the only record of the choice: each
 * button's background is either the selected or the not-selected colour. A click passes that
 * button's action command to updateButtons, which compares it with the command of every button in
 * the list.
 */
package com.solvitor.modules.moduleLayaway.gui.guiFromRefunds;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.transaction.Refund;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogLayawayPayments extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 4788203673321434407L; 
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Holds the four payment buttons in the order they are added below. Both updateButtons and the
	 * visible count walk this list, so a button left out of it could never be highlighted or
	 * counted.
	 */
	private ArrayList<JButton> buttons = new ArrayList<JButton>();
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Starts false and is returned by refundProcessed() so the caller can check it after the
	 * dialog closes.
	 */
	private boolean refundProcessed = false;
	
	private JPanel contentPane;
	
	/**
	 * May be null. The constructor then shows an error message and leaves the placeholder amount
	 * in the label.
	 */
	private Refund refund = null;
	
	private JButton btnGiftCertificate = new JButton("Gift Certificate");
	private JButton btnAccount = new JButton("Account");
	private JButton btnCash = new JButton("Cash");
	private JButton btnCredit = new JButton("Credit");

	/**
	 * Create the dialog.
	 */
	public DialogLayawayPayments(HBUser user, Refund refund) {
		super(user);
		this.refund = refund;
		
		setTitle("Return Payments");
		setBounds(100, 100, 508, 407);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JButton btnOk = new JButton("OK");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				okSelected();
			}
		});
		btnOk.setBounds(255, 294, 235, 70);
		contentPane.add(btnOk);
		
		ButtonGroup bg = new ButtonGroup();
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(10, 294, 235, 70);
		contentPane.add(btnCancel);
		
		btnGiftCertificate.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnGiftCertificate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				// The action command is read when the button is clicked, not when the listener is
				// added. The click therefore sends "Gift Card", which is set further down, rather
				// than the button's label.
				updateButtons(btnGiftCertificate.getActionCommand());
			}
		});
		btnGiftCertificate.setBounds(10, 11, 235, 77);
		contentPane.add(btnGiftCertificate);
		
		btnAccount.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				updateButtons(btnAccount.getActionCommand());
			}
		});
		btnAccount.setBounds(255, 11, 235, 77);
		contentPane.add(btnAccount);
		
		btnCash.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnCash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				updateButtons(btnCash.getActionCommand());
			}
		});
		btnCash.setBounds(10, 99, 235, 77);
		contentPane.add(btnCash);
		
		btnCredit.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnCredit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				updateButtons(btnCredit.getActionCommand());
			}
		});
		btnCredit.setBounds(255, 99, 235, 77);
		contentPane.add(btnCredit);
		
		JLabel label = new JLabel("$0000.00");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.PLAIN, 59));
		label.setBounds(10, 187, 480, 96);
		contentPane.add(label);
		
		// Each property switches one button on or off. BooleanUtils.toBoolean treats values such
		// as "true", "yes" or "on" as true and anything else as false. If the property is missing
		// or null, the button keeps Swing's default and stays visible.
		SMoKEProperty prop = null;
		try {
			prop = SMoKEProperties.getProperty("transaction_return_payment_gift_certificate");
			if (null != prop) {
				btnGiftCertificate.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing f) {}
		
		try {
			prop = SMoKEProperties.getProperty("transaction_return_payment_account");
			if (null != prop) {
				btnAccount.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing f) {}
		
		try {
			prop = SMoKEProperties.getProperty("transaction_return_payment_cash");
			if (null != prop) {
				btnCash.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing f) {}
		
		try {
			prop = SMoKEProperties.getProperty("transaction_return_payment_credit");
			if (null != prop) {
				btnCredit.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing f) {}
		
		buttons.add(btnGiftCertificate);
		buttons.add(btnAccount);
		buttons.add(btnCash);
		buttons.add(btnCredit);
		
		// These commands are what updateButtons matches against, and they differ from the labels.
		// For example, the Account button matches "Virtual Gift Card".
		btnGiftCertificate.setActionCommand(String.valueOf("Gift Card"));
		btnAccount.setActionCommand(String.valueOf("Virtual Gift Card"));
		btnCash.setActionCommand(String.valueOf("Cash"));
		btnCredit.setActionCommand(String.valueOf("Credit Card [Retail]"));
		
		// This runs after the visibility properties have been applied, so isVisible already
		// reflects the configuration. Every button also starts out in the not-selected colour.
		int numButtonsVisible = 0;
		for (JButton button : buttons) {
			button.setBackground(Constants.COLOR_NOT_SELECTED);
			
			if (button.isVisible()) {
				numButtonsVisible += 1;
			}
		}
		
		// preselect the only available payment type
		if (numButtonsVisible == 1) {
			// For example, if only the cash property is true, the count is 1 and Cash is
			// highlighted. With no buttons or with two or more visible, none is highlighted.
			for (JButton button : buttons) {
				if (button.isVisible()) {
					button.setBackground(Constants.COLOR_SELECTED);
				}
			}
		}
		
		
		if (refund != null) {
			// The refund total is formatted with the shared currency format and replaces the
			// "$0000.00" placeholder.
			label.setText(Constants.CURRENCY.format(refund.getTotal()));
		} else {
			// The dialog is still built and can be shown even though there is no refund to pay
			// out.
			JOptionPane.showMessageDialog(this, "Refund not able to be completed. Contact Support.");
		}
	}
	
	/**
	 * First clears every highlight, then highlights each button whose action command equals the
	 * argument. The four commands are distinct, so at most one button ends up selected. An unknown
	 * command leaves all four unselected.
	 */
	protected void updateButtons(String buttonActionCommand) {
		// unselect all buttons
		for (JButton button : buttons) {
			button.setBackground(Constants.COLOR_NOT_SELECTED);
		}
		
		for (JButton button : buttons) {
			if (button.getActionCommand().equals(buttonActionCommand)) {
				button.setBackground(Constants.COLOR_SELECTED);
			} else {
				button.setBackground(Constants.COLOR_NOT_SELECTED);
			}
		}
		
	}
	
	

	private void okSelected() { }
	
	/**
	 * Returns the refundProcessed flag so the caller can read it once the dialog is hidden.
	 */
	public boolean refundProcessed() {
		return refundProcessed;
	}
}
