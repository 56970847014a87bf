/*
 * Shows a refund's total with up to four tender buttons and highlights the one the user picks. The
 * constructor hides buttons according to properties, puts the four buttons in the shared list in a
 * fixed order and gives each an action command. If exactly one button is visible, it is
 * highlighted at once. Each button's listener passes its action command to updateButtons, which
 * recolours the whole list by matching commands. Cancel closes the dialog, and OK calls
 * okSelected.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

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

public class DialogRefundPayments extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 4788203673321434407L;
private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Holds the four tender buttons in the order gift certificate, account, cash, credit; every
	 * highlighting loop walks this list.
	 */
	private ArrayList<JButton> buttons = new ArrayList<JButton>();
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Starts false and is exposed through refundProcessed().
	 */
	private boolean refundProcessed = false;
	private Refund refund = null;
	
    private JPanel contentPane;
    /**
     * The tender buttons are fields so their listeners and the later visibility and command setup
     * can all refer to them.
     */
    private JButton btnGiftCertificate = new JButton("Gift Certificate");
    private JButton btnAccount = new JButton("Account");
    private JButton btnCash = new JButton("Cash");
    private JButton btnCredit = new JButton("Credit");

    /**
     * Sets up the dialog.
     */
    public DialogRefundPayments(HBUser user, Refund refund) {
    	super(user);
    	this.refund = refund;
        this.setTitle("Return Payments");        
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
        
        ButtonGroup buttonGroup = new ButtonGroup();
        
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                close();
            }
        });
        btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
        btnCancel.setBounds(10, 294, 235, 70);
        contentPane.add(btnCancel);
        
        btnGiftCertificate.setFont(new Font("Tahoma", Font.PLAIN, 26));
        
        btnGiftCertificate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // The command is read when the button is clicked, so it is the one assigned
                // further down in the constructor, not the button text.
                updateButtons(btnGiftCertificate.getActionCommand());                
            }
        });
        
        btnGiftCertificate.setBounds(10, 11, 235, 77);
        contentPane.add(btnGiftCertificate);
        
        btnAccount.setFont(new Font("Tahoma", Font.PLAIN, 26));
        btnAccount.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                updateButtons(btnAccount.getActionCommand());
            }
        });
        btnAccount.setBounds(255, 11, 235, 77);
        contentPane.add(btnAccount);
        
        btnCash.setFont(new Font("Tahoma", Font.PLAIN, 26));
        btnCash.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                updateButtons(btnCash.getActionCommand());
            }
        });
        btnCash.setBounds(10, 99, 235, 77);
        contentPane.add(btnCash);
        
        btnCredit.setFont(new Font("Tahoma", Font.PLAIN, 26));
        btnCredit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                updateButtons(btnCredit.getActionCommand());
            }
        });
        btnCredit.setBounds(255, 99, 235, 77);
        contentPane.add(btnCredit);
        
        // Placeholder text that is replaced by the refund total when a refund is present.
        JLabel label = new JLabel("$0000.00");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(new Font("Tahoma", Font.PLAIN, 59));
        label.setBounds(10, 187, 480, 96);
        contentPane.add(label);
        
        // A JButton is visible by default, so a missing property, whether null or thrown as
        // missing, leaves its button shown. A present property hides it unless
        // BooleanUtils.toBoolean accepts the value: "yes", "on", "t" or "true" in any case keep
        // it, while "1" or "false" hide it.
        SMoKEProperty prop = null;
    	try {
    		prop = SMoKEProperties.getProperty("transaction_return_payment_gift_certificate");
    		if (null != prop) {
    			btnGiftCertificate.setVisible(BooleanUtils.toBoolean(prop.getValue()));
    		}
    	}
    	catch (ExceptionPropertyMissing epm) {
    		; // Not doing anything here for now yet.
    	}
    	
    	try {
    		prop = SMoKEProperties.getProperty("transaction_return_payment_account");
    		if (null != prop) {
    			btnAccount.setVisible(BooleanUtils.toBoolean(prop.getValue()));
    		}
    	}
    	catch (ExceptionPropertyMissing epm) {
    		; // Not doing anything here for now yet.
    	}
    	
    	try {
    		prop = SMoKEProperties.getProperty("transaction_return_payment_cash");
    		if (null != prop) {
    			btnCash.setVisible(BooleanUtils.toBoolean(prop.getValue()));
    		}
    	}
    	catch (ExceptionPropertyMissing epm) {
    		; // Not doing anything here for now yet.
    	}
    	
    	try {
    		prop = SMoKEProperties.getProperty("transaction_return_payment_credit");
    		if (null != prop) {
    			btnCredit.setVisible(BooleanUtils.toBoolean(prop.getValue()));
    		}
    	}
    	catch (ExceptionPropertyMissing epm) {
    		; // Not doing anything here for now yet.
    	}
    	
        buttons.add(btnGiftCertificate);
        buttons.add(btnAccount);
        buttons.add(btnCash);
        buttons.add(btnCredit);
        
        // These commands differ from the button labels, and updateButtons matches on them, so each
        // must stay unique among the four buttons.
        btnGiftCertificate.setActionCommand(String.valueOf("Gift Card"));
        btnAccount.setActionCommand(String.valueOf("Virtual Gift Card"));
        btnCash.setActionCommand(String.valueOf("Cash"));
        btnCredit.setActionCommand(String.valueOf("Credit Card [Retail]"));
        
        // Every button starts unselected, and the visible ones are counted. For example, if only
        // the cash property is true and the other three are "false", the count is 1.
        int numButtonsVisible = 0;
        for (JButton button : buttons) {
            button.setBackground(Constants.COLOR_NOT_SELECTED);
            if  (button.isVisible()) {
            	numButtonsVisible++;
            }
        }
        
        // If there is only one payment option, make it pre-selected.
        if (numButtonsVisible == 1) {
        	for (JButton button : buttons) {
                if  (button.isVisible()) {
                	button.setBackground(Constants.COLOR_SELECTED);
                }
            }
        }
        
        // With no refund, the label keeps its placeholder and the message is shown while the
        // dialog is still being built.
        if (this.refund != null) {
            label.setText(Constants.CURRENCY.format(this.refund.getTotal()));
        } else {
            JOptionPane.showMessageDialog(this, "Refund not able to be completed. Contact Support.");
        }
    }

    /**
     * The button whose action command equals the given one turns to the selected colour and all
     * others to the unselected colour. Hidden buttons are recoloured too.
     */
    protected void updateButtons(String buttonActionCommand) {
        for (JButton button : buttons) {
            button.setBackground(Constants.COLOR_NOT_SELECTED);
        }

        for (JButton button : buttons) {
            if (button.getActionCommand().equals(buttonActionCommand)) {
                button.setBackground(Constants.COLOR_SELECTED);
            } else
                button.setBackground(Constants.COLOR_NOT_SELECTED);
        }
    }

    private void okSelected() {
    }

    /**
     * Returns the refundProcessed field as it currently stands.
     */
    public boolean refundProcessed() {
        return this.refundProcessed;
    }
}
