/*
 * Takes a card payment through a hosted web form and records the processor's result against a
 * pending card input. The constructor builds the fixed-layout window and looks up the payment form
 * address for the input's card account. It then opens that form in an embedded browser with the
 * amount attached. After paying, the operator pastes the transaction key and presses Locate;
 * searchByTranKey fetches that transaction, checks its amount and fills the read-only result
 * fields. Complete builds manual card details from those fields, stores them in the shared
 * CCPInput and closes the dialog; Cancel clears the input so the caller gets null back.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogWebBrowser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogUSAePayPayFormHosted extends SMoKEDialogWithEscape implements CallbackHBTextField {

  private static final long serialVersionUID = -1529505405429922945L;
  /**
   * Card account of the input; it picks the payment form address and is the account that
   * searchByTranKey and complete query.
   */
  private Integer creditCardAccountId = null;
  /**
   * Expected charge. It is sent to the hosted form and compared in whole cents against the
   * transaction that is found.
   */
  private double amount = 0.00d;

  private String url = null;
  /**
   * Shared with the caller through getCreditCardInformation. complete fills it; close sets it to
   * null, so null after the dialog ends means it was cancelled.
   */
  private CCPInput creditCardInput = null;

  private HBPanel contentPanel = new HBPanel(new Object());

  private HBTextField txtRefNum = new HBTextField(null, "Ref Num", 1, true, false, false);
  private HBTextField txtAuthCode = new HBTextField(null, "Auth Code", 1, true, false, true);
  private HBTextField txtTranKey = new HBTextField(null, "Tran Key", 1, true, false, true);
  private HBTextField txtBatchKey = new HBTextField(null, "Batch Key", 1, true, false, false);
  private HBTextField txtLastFour = new HBTextField(null, "Last Four of Credit Card", 2, true, false, true);

  private HBButton btnComplete = new HBButton("Complete");
  private HBButton btnSearchByTranKey = new HBButton("Locate");

  /**
   * Create the dialog and open the hosted payment form.
   * @param user
   * @param cci
   * @param amount
   */
  public DialogUSAePayPayFormHosted (HBUser user, CCPInput cci, double amount) {
    // The input must not be null, because its account id is read right away. buildGUI runs before
    // payForm, so the native interface it opens is ready before the browser dialog is created.
    super(user);

    creditCardInput = cci;
    creditCardAccountId = cci.getCreditCardAccountId();
    this.amount = amount;

    buildGUI();
    setup();

    CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
    USAePayCreditCardAccount ucca = new USAePayCreditCardAccount(cca);
    this.url = ucca.getPaymentFormURL();

    payForm(Double.toString(amount));
  }

  private void payForm (String transactionAmount) {
    try {

      // Builds the address in place on the field. For example, a base ending in "form" and an
      // amount of 12.5 becomes "form/?UMamount=12.5". Double.toString supplies the amount text.
      if (!url.endsWith("/"))
        url += "/";

      url += "?UMamount=" + transactionAmount;

      @SuppressWarnings("unused")
      DialogWebBrowser browser = new DialogWebBrowser(this, true, super.user, this.getTitle(), url, 376, 807);
    } catch (Exception ex) {
      // Any failure while opening the browser is shown as a message and not rethrown. The dialog
      // stays open so the key can still be entered by hand.
      JOptionPane.showMessageDialog(this, ex.getMessage());
    }
  }

  private void setup () {
    // Complete stays disabled until valueUpdated reports an edit to the tran key field.
    this.btnComplete.setEnabled(false);

    this.btnSearchByTranKey.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        searchByTranKey();
      }
    });
    this.btnSearchByTranKey.setEnabled(true);

    try {
      // The ExceptionSaveProblem from this validation is discarded, so setup always goes on to
      // lock the result fields.
      this.txtLastFour.validateField();
    } catch (ExceptionSaveProblem left) {
    }

    // The result fields are read-only; only a successful search in searchByTranKey fills ref num,
    // auth code and last four.
    this.txtBatchKey.setEditable(false);

    this.txtRefNum.setEditable(false);

    this.txtLastFour.setEditable(false);
    this.txtAuthCode.setEditable(false);

    // Registers this dialog as the tran key field's callback, using the field's hash code as the
    // id. valueUpdated ignores that id.
    this.txtTranKey.setCallback(this.txtTranKey.hashCode(), this);
  }

  protected void searchByTranKey () {
    // The lookup is skipped with a message when there is no internet connection. Nothing in the
    // fields changes in that case.
    if (SmokeUtils.isConnectedToInternet()) {
      try {
        String tranKey = this.txtTranKey.validateString();

        CCPCreditCardTransactionObject ccto = Processor.getTransaction(this.creditCardAccountId, tranKey);

        if (ccto != null) {
          // Both amounts are compared as rounded cents, so small floating-point differences do not
          // count. For example, 19.999 and 20.00 both give 2000 and match, while 19.99 gives 1999
          // and is rejected.
          if (Math.round(ccto.getAmount() * 100) != Math.round(this.amount * 100)) {
            throw new ExceptionSaveProblem("The transaction located was for " + Constants.CURRENCY.format(ccto.getAmount()) + ", and the expected amount was " + Constants.CURRENCY.format(this.amount));
          } else {
            this.txtRefNum.setText(ccto.getRefNum());
            this.txtAuthCode.setText(ccto.getAuthCode());
            this.txtLastFour.setText(ccto.getLastFour());

            // Locks the key once a matching transaction is found, so the shown results stay tied
            // to it. The catch below unlocks it after a validation or amount failure.
            this.txtTranKey.setEditable(false);
          }
        } else {
          JOptionPane.showMessageDialog(this, "Unable to find transaction with this key.");
        }
      } catch (ExceptionSaveProblem e) {
        JOptionPane.showMessageDialog(this, e.getMessage());
        this.txtTranKey.setEditable(true);
      }
    } else {
      JOptionPane.showMessageDialog(this, "No connection to internet!");
    }
  }

  private void buildGUI () {
    // The native browser support must be opened before DialogWebBrowser is created in payForm.
    NativeInterface.open();
    setTitle("USAePay - Manual Payment Form [VERSION: HOSTED]");
    setBounds(1, 1, 599, 679);

    // A null layout means every component below is placed by its absolute bounds inside the 599 by
    // 679 window.
    this.contentPanel.setLayout(null);
    setContentPane(this.contentPanel);
    this.btnComplete.setBounds(303, 528, 269, 99);
    this.contentPanel.add(this.btnComplete);
    HBLabel label = new HBLabel(true, true, "Tran<br>Key");
    label.setVerticalAlignment(SwingConstants.TOP);
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    label.setBounds(24, 274, 83, 39);
    contentPanel.add(label);

    this.txtTranKey.setHorizontalAlignment(SwingConstants.CENTER);
    this.txtTranKey.setFont(new Font("Consolas", Font.PLAIN, 30));
    this.txtTranKey.setColumns(10);
    this.txtTranKey.setBounds(117, 274, 266, 42);
    this.contentPanel.add(this.txtTranKey);

    this.btnSearchByTranKey.setEnabled(true);
    this.btnSearchByTranKey.setBounds(393, 274, 179, 40);
    this.contentPanel.add(this.btnSearchByTranKey);
    this.txtLastFour.setRequiredLengthAsString(4);
    this.txtLastFour.setHorizontalAlignment(SwingConstants.CENTER);
    this.txtLastFour.setFont(new Font("Consolas", Font.PLAIN, 30));
    this.txtLastFour.setEditable(false);
    this.txtLastFour.setColumns(10);
    this.txtLastFour.setBounds(117, 325, 266, 42);
    this.contentPanel.add(this.txtLastFour);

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

    this.txtRefNum.setHorizontalAlignment(SwingConstants.CENTER);
    this.txtRefNum.setFont(new Font("Consolas", Font.PLAIN, 30));
    this.txtRefNum.setEditable(false);
    this.txtRefNum.setColumns(10);
    this.txtRefNum.setBounds(117, 378, 266, 39);
    this.contentPanel.add(this.txtRefNum);
    HBLabel lblAuthcode = new HBLabel(true, true, "Authorization<br>Code");
    lblAuthcode.setVerticalAlignment(SwingConstants.TOP);
    lblAuthcode.setHorizontalAlignment(SwingConstants.RIGHT);
    lblAuthcode.setBounds(24, 428, 83, 39);
    contentPanel.add(lblAuthcode);

    this.txtAuthCode.setHorizontalAlignment(SwingConstants.CENTER);
    this.txtAuthCode.setFont(new Font("Consolas", Font.PLAIN, 30));
    this.txtAuthCode.setEditable(false);
    this.txtAuthCode.setColumns(10);
    this.txtAuthCode.setBounds(117, 428, 266, 39);
    this.contentPanel.add(this.txtAuthCode);
    HBLabel lblBatchKey = new HBLabel(true, true, "Batch<br>Key");
    lblBatchKey.setVerticalAlignment(SwingConstants.TOP);
    lblBatchKey.setHorizontalAlignment(SwingConstants.RIGHT);
    lblBatchKey.setBounds(24, 478, 83, 39);
    contentPanel.add(lblBatchKey);

    this.txtBatchKey.setHorizontalAlignment(SwingConstants.CENTER);
    this.txtBatchKey.setFont(new Font("Consolas", Font.PLAIN, 30));
    this.txtBatchKey.setEditable(false);
    this.txtBatchKey.setColumns(10);
    this.txtBatchKey.setBounds(117, 478, 266, 39);
    this.contentPanel.add(this.txtBatchKey);
    HBLabel labelImage = new HBLabel((Icon) null);
    labelImage.setBounds(26, 57, 475, 182);
    contentPanel.add(labelImage);
    HBLabel label_2 = new HBLabel(true, true, "Copy the Tran Key from USAePay site...");
    label_2.setVerticalAlignment(SwingConstants.TOP);
    label_2.setHorizontalAlignment(SwingConstants.CENTER);
    label_2.setFontSize(18);
    label_2.setBounds(26, 22, 475, 22);
    contentPanel.add(label_2);

    HBLabel label_23 = new HBLabel(true, true, "...then paste it below and click the 'Locate' button");
    label_23.setVerticalAlignment(SwingConstants.TOP);
    label_23.setHorizontalAlignment(SwingConstants.CENTER);
    label_23.setFontSize(18);
    label_23.setBounds(24, 250, 548, 22);
    contentPanel.add(label_23);
    HBButton btnCancel = new HBButton("Cancel");
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        // Calls the overridden close, which clears creditCardInput before closing.
        close();
      }
    });
    btnCancel.setBounds(24, 528, 269, 99);
    contentPanel.add(btnCancel);

    this.btnComplete.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent arg0) {
        complete();
      }
    });
  }

  private void complete () {
    CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
    // Retail accounts need at least one digital signature on the input before the payment can be
    // completed. Otherwise the dialog stays open with a message.
    if (cca.isRetailAccount() && ((creditCardInput.getDigitalSignatures().size() == 0))) {
      JOptionPane.showMessageDialog(this, "Digital Signature was not completed.");
    } else {
      try {
        String tranKey = this.txtTranKey.validateString();
        // Parsing as an integer drops leading zeros, for example 0123 becomes 123. The padLeft
        // call with width 4 and "0" is there to restore them.
        String lastFour = this.txtLastFour.validateInteger().toString();

        lastFour = Utils.padLeft(4, lastFour, "0");
        String refNumString = this.txtRefNum.getText().trim();

        Long refNum = null;
        // A blank reference number becomes null. Non-numeric text throws NumberFormatException,
        // which is reported by the first catch and leaves the dialog open.
        if (refNumString != null && refNumString.length() > 0)
          refNum = Long.parseLong(refNumString);

        String authCode = this.txtAuthCode.validateString();
        String batchKey = this.txtBatchKey.validateString();

        CCPManualCreditCardDetails manualCreditCardDetails = new CCPManualCreditCardDetails(creditCardAccountId, lastFour, refNum, authCode, tranKey, batchKey);
        if (manualCreditCardDetails != null)
          this.creditCardInput.update(manualCreditCardDetails);

        // This calls super.close directly, not the override, so the updated creditCardInput is
        // kept for getCreditCardInformation.
        super.close();
      } catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog(this, "Reference Number must be a valid number.");
      } catch (ExceptionSaveProblem e) {
        JOptionPane.showMessageDialog(this, e.getMessage());
      }
    }
  }

  /**
   * Returns the updated input after Complete, or null after Cancel or any other use of the
   * overridden close.
   */
  public CCPInput getCreditCardInformation () {
    return this.creditCardInput;
  }

  @Override
  public void valueUpdated (int id, Object newValue, boolean inputValid) {
    // Enables Complete on any update, whatever inputValid says. The checks run later in complete.
    this.btnComplete.setEnabled(true);
  }

  @Override
  protected void close () {
    // Clearing the input is how the caller can tell that the dialog was dismissed without
    // completing.
    creditCardInput = null;
    super.close();
  }
}
