/*
 * Runs a manual card payment through a hosted payment page and records the result in the caller's
 * CCPInput. The constructor builds the form and wires its listeners, looks up the account's
 * payment form URL, and opens it in an embedded browser with the amount appended. The operator
 * then pastes the transaction key from that page and clicks Locate, which fetches the transaction
 * and fills the read-only fields only if its amount matches. Complete validates those fields and
 * writes them into the shared input before closing. Cancel closes through the overridden close,
 * which drops the input so the caller gets null back.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.manualPayment;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogWebBrowser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogUSAePayPayFormHosted extends SMoKEDialogWithEscape implements CallbackHBTextField {

    // <editor-fold defaultstate="collapsed" desc="private member variables">
    private static final long serialVersionUID = -1529505405429922945L;
    /**
     * Taken from the input; it resolves the payment form URL, the transaction lookup and the
     * account written into the saved details.
     */
    private Integer creditCardAccountId = null;
    /**
     * The expected charge; it is sent to the payment page and compared against the located
     * transaction in whole cents.
     */
    private double amount = 0d;
    /**
     * Set from the account in the constructor, then extended in place by payForm with a trailing
     * slash and the amount query.
     */
    private String url = null;

    /**
     * The caller's input, updated by complete; overriding close sets it to null, so
     * getCreditCardInformation tells a completed dialog from a cancelled one.
     */
    private CCPInput creditCardInput = null;

    private HBPanel contentPanel = new HBPanel(new Object());
    private HBTextField txtRefNum = new HBTextField(null, "Ref Num", 1, true, false, false);
    private HBTextField txtAuthCode = new HBTextField(null, "Auth Code", 1, true, false, true);
    /**
     * The only field the operator types into; setup registers this dialog as its callback.
     */
    private HBTextField txtTranKey = new HBTextField(null, "Tran Key", 1, true, false, true);
    private HBTextField txtBatchKey = new HBTextField(null, "Batch Key", 1, true, false, false);
    private HBTextField txtLastFour = new HBTextField(null, "Last Four of Credit Card", 2, true, false, true);
    private HBButton btnComplete = new HBButton("Complete");
    private HBButton btnSearchByTranKey = new HBButton("Locate");

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Constructors">
    public DialogUSAePayPayFormHosted(HBUser user, CCPInput cci, double amount) {
        super(user);
        creditCardInput = cci;
        creditCardAccountId = cci.getCreditCardAccountId();
        this.amount = amount;

        // buildGUI must come first, because it opens NativeInterface before payForm creates the
        // embedded browser.
        buildGUI();
        setup();
        CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
        USAePayCreditCardAccount ucca = new USAePayCreditCardAccount(cca);

        url = ucca.getPaymentFormURL();
        payForm(Double.toString(amount));
    }

    // </editor-fold>
    private void payForm(String transactionAmount) {
        try {
            // Adds a slash when missing, so a form URL ending in "pay" becomes "pay/?UMamount=..."
            // rather than gluing the query onto the last path segment.
            if (!url.endsWith("/")) {
                url = url + "/";
            }
            // The amount text comes from Double.toString, so 12.5 is sent as "12.5" and 20 as
            // "20.0".
            url = url + "?UMamount="+transactionAmount;
            new DialogWebBrowser(this, true, user, getTitle(), url, 376, 807);

        } catch (Exception ex) {
            // Any failure opening the browser is shown as a message; the form itself stays usable
            // for a key entered by hand.
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }

    }

    private void setup() {
        // Stays disabled until the key field reports a change through valueUpdated.
        btnComplete.setEnabled(false);

        btnSearchByTranKey.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                searchByTranKey();
            }
        });
        btnSearchByTranKey.setEnabled(true);

        // An ExceptionSaveProblem from validating the still-empty last-four field is ignored so
        // the rest of setup runs.
        try {
            txtLastFour.validateField();
        } catch (ExceptionSaveProblem problem) {
        }
        txtBatchKey.setEditable(false);
        txtRefNum.setEditable(false);
        txtLastFour.setEditable(false);
        txtAuthCode.setEditable(false);
        // The field's hash code is passed as the callback id; valueUpdated does not read it.
        txtTranKey.setCallback(txtTranKey.hashCode(), this);
    }

    protected void searchByTranKey() {
        // Without a connection only a message is shown and no field changes.
        if (SmokeUtils.isConnectedToInternet()) {
            try {
                // An empty or invalid key raises ExceptionSaveProblem, handled below like an
                // amount mismatch.
                String tranKey = txtTranKey.validateString();
                CCPCreditCardTransactionObject ccto = Processor.getTransaction(creditCardAccountId, tranKey);
                if (ccto != null) {
                    // Compared in whole cents. A located transaction whose amount differs from the
                    // amount this dialog was opened with is rejected, and the fields stay empty so
                    // Complete has nothing to save.
                    if (Math.round(ccto.getAmount() * 100) != Math.round(amount * 100)) {
                        // Example: 20.004 located against 20.00 expected gives 2000 cents on both
                        // sides and passes; 20.01 gives 2001 and is rejected.
                        throw new ExceptionSaveProblem("The transaction located was for " + Constants.CURRENCY.format(ccto.getAmount()) + ", and the expected amount was " + Constants.CURRENCY.format(amount));
                    }
                    txtRefNum.setText(ccto.getRefNum());
                    txtAuthCode.setText(ccto.getAuthCode());
                    txtLastFour.setText(ccto.getLastFour());
                    // Locks the key once its details are shown, so the key saved by Complete is
                    // the one that produced them; a failed lookup unlocks it again.
                    txtTranKey.setEditable(false);
                } else {
                    JOptionPane.showMessageDialog(this, "Unable to find transaction with this key.");
                }
            } catch (ExceptionSaveProblem e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
                txtTranKey.setEditable(true);
            }

        } else {
            JOptionPane.showMessageDialog(this, "No connection to internet!");
        }
    }

    private void buildGUI() {
        NativeInterface.open();

        setTitle("USAePay - Manual Payment Form [VERSION: HOSTED]");
        setBounds(1, 1, 599, 679);
        // Null layout; every component is placed by the fixed pixel bounds given below.
        contentPanel.setLayout(null);
        setContentPane(contentPanel);

        btnComplete.setBounds(303, 528, 269, 99);
        contentPanel.add(btnComplete);

        HBLabel label = new HBLabel(true, true, "Tran<br>Key");
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setBounds(24, 274, 83, 39);
        contentPanel.add(label);

        txtTranKey.setHorizontalAlignment(SwingConstants.CENTER);
        txtTranKey.setFont(new Font("Consolas", Font.PLAIN, 30));
        txtTranKey.setColumns(10);
        txtTranKey.setBounds(117, 274, 266, 42);
        contentPanel.add(txtTranKey);

        btnSearchByTranKey.setEnabled(true);
        btnSearchByTranKey.setBounds(393, 274, 179, 40);
        contentPanel.add(btnSearchByTranKey);

        txtLastFour.setRequiredLengthAsString(4);
        txtLastFour.setHorizontalAlignment(SwingConstants.CENTER);
        txtLastFour.setFont(new Font("Consolas", Font.PLAIN, 30));
        txtLastFour.setEditable(false);
        txtLastFour.setColumns(10);
        txtLastFour.setBounds(117, 325, 266, 42);
        contentPanel.add(txtLastFour);

        HBLabel label_1_1 = new HBLabel(true, true, "Last Four<br>of CC");
        label_1_1.setVerticalAlignment(SwingConstants.TOP);
        label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
        label_1_1.setBounds(24, 324, 83, 43);
        contentPanel.add(label_1_1);

        HBLabel lblReferencenumber = new HBLabel(true, true, "Reference<br>Number");
        lblReferencenumber.setVerticalAlignment(SwingConstants.TOP);
        lblReferencenumber.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReferencenumber.setBounds(24, 378, 83, 39);
        contentPanel.add(lblReferencenumber);

        txtRefNum.setHorizontalAlignment(SwingConstants.CENTER);
        txtRefNum.setFont(new Font("Consolas", Font.PLAIN, 30));
        txtRefNum.setEditable(false);
        txtRefNum.setColumns(10);
        txtRefNum.setBounds(117, 378, 266, 39);
        contentPanel.add(txtRefNum);

        HBLabel lblAuthcode = new HBLabel(true, true, "Authorization<br>Code");
        lblAuthcode.setVerticalAlignment(SwingConstants.TOP);
        lblAuthcode.setHorizontalAlignment(SwingConstants.RIGHT);
        lblAuthcode.setBounds(24, 428, 83, 39);
        contentPanel.add(lblAuthcode);

        txtAuthCode.setHorizontalAlignment(SwingConstants.CENTER);
        txtAuthCode.setFont(new Font("Consolas", Font.PLAIN, 30));
        txtAuthCode.setEditable(false);
        txtAuthCode.setColumns(10);
        txtAuthCode.setBounds(117, 428, 266, 39);
        contentPanel.add(txtAuthCode);

        HBLabel lblBatchKey = new HBLabel(true, true, "Batch<br>Key");
        lblBatchKey.setVerticalAlignment(SwingConstants.TOP);
        lblBatchKey.setHorizontalAlignment(SwingConstants.RIGHT);
        lblBatchKey.setBounds(24, 478, 83, 39);
        contentPanel.add(lblBatchKey);

        txtBatchKey.setHorizontalAlignment(SwingConstants.CENTER);
        txtBatchKey.setFont(new Font("Consolas", Font.PLAIN, 30));
        txtBatchKey.setEditable(false);
        txtBatchKey.setColumns(10);
        txtBatchKey.setBounds(117, 478, 266, 39);
        contentPanel.add(txtBatchKey);

        HBLabel labelImage = new HBLabel((Icon) null);
        labelImage.setBounds(26, 57, 475, 182);
        contentPanel.add(labelImage);

        HBLabel label_2 = new HBLabel(true, true, "Copy the Tran Key from USAePay site...");
        label_2.setVerticalAlignment(SwingConstants.TOP);
        label_2.setHorizontalAlignment(SwingConstants.CENTER);
        label_2.setFontSize(18);
        label_2.setBounds(26, 22, 475, 22);
        contentPanel.add(label_2);
        
        HBLabel label_23 = new HBLabel(true, true,"...then paste it below and click the 'Locate' button");
        label_23.setVerticalAlignment(SwingConstants.TOP);
        label_23.setHorizontalAlignment(SwingConstants.CENTER);
        label_23.setFontSize(18);
        label_23.setBounds(24, 250, 548, 22);
        contentPanel.add(label_23);

        HBButton btnCancel = new HBButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Calls the overridden close, which discards the input, so Cancel returns nothing
                // to the caller.
                close();
            }
        });
        btnCancel.setBounds(24, 528, 269, 99);
        contentPanel.add(btnCancel);

        btnComplete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                complete();
            }
        });
    }

    private void complete() {
        CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
        // For card-present accounts, Complete is refused until the input holds at least one
        // digital signature.
        if (cca.isCardPresentAccount() && creditCardInput.getDigitalSignatures().size() == 0) {
            JOptionPane.showMessageDialog(this, "Digital Signature was not completed.");
        } else {
            try {
                String tranKey = txtTranKey.validateString();
                // Going through an integer drops leading zeros, and padding restores them: "0042"
                // becomes 42 and then "0042" again.
                String lastFour = txtLastFour.validateInteger().toString();
                lastFour = Utils.padLeft(4, lastFour, "0");
                // A blank reference number is saved as null; non-numeric text throws
                // NumberFormatException, caught below with its own message.
                String refNumString = txtRefNum.getText().trim();
                Long refNum = null;
                if (refNumString != null && refNumString.length() > 0) {
                    refNum = Long.parseLong(refNumString);
                }
                String authCode = txtAuthCode.validateString();
                String batchKey = txtBatchKey.validateString();

                CCPManualCreditCardDetails ccd = new CCPManualCreditCardDetails(creditCardAccountId, lastFour, refNum, authCode, tranKey, batchKey);
                if (ccd != null) {
                    // Writes the details into the caller's input object, which the caller reads
                    // back through getCreditCardInformation.
                    creditCardInput.update(ccd);
                }

                // Closes through the superclass rather than the override, so the updated input is
                // kept for the caller.
                super.close();

            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Reference Number must be a valid number.");
            } catch (ExceptionSaveProblem e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        }
    }

    /**
     * Returns the updated input after Complete, or null after Cancel or any other close that goes
     * through the override.
     */
    public CCPInput getCreditCardInformation() {
        return creditCardInput;
    }

    @Override
    public void valueUpdated(int id, Object newValue, boolean valueValid) {
        // Enables Complete on any change to the key field, whatever valueValid says; the fields
        // are only checked when Complete runs.
        btnComplete.setEnabled(true);
    }

    @Override
    protected void close() {
        // Clearing the input here makes every close except Complete's look like a cancellation to
        // the caller.
        creditCardInput = null;
        super.close();
    }
}
