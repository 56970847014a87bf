/*
 * Holds a card payment's processor details (last four digits, transaction and batch keys,
 * reference number, auth code, tip, entry mode, signature flag, card account id) on top of the
 * Payment base. The payment type id is looked up from a type name in SMoKEMetaData at
 * construction, and toString redoes those same lookups to choose a Credit or Debit label.
 * getAmount folds the tip into the reported amount. getReferenceInformation builds a one-line
 * processor reference from whichever keys are set.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.SMoKEMetaData;

public class PaymentCreditDebit extends Payment
{
    // MetaDataIndexing ////////////////////////////////////////////////////
    @Override public int getBasicMetaDataIndex() { return MDI_BASIC; }

    private static final long serialVersionUID = 7281535235390775913L;

    /**
     * Protected so the online-store subclass can print it in its own toString.
     */
    protected String creditCardLastFour = null;
    private Long refNum = null;
    private String tranKey = null;
    private String batchKey = null;
    private String authCode = null;
    /**
     * Kept apart from the base amount; getAmount adds it back in.
     */
    private double tipAmount = 0;
    private Integer tipInputtedByUserId = null;
    private String entryMode = null;
    private boolean isSignatureRequired = true;
    private Integer creditCardAccountId = null;

    public PaymentCreditDebit(Integer id, String paymentType, Integer transactionPaymentId, int userId,
                              double amount, double tipAmount, Integer tipInputtedByUserId,
                              String creditCardLastFour, String tranKey, String batchKey, Long refNum,
                              String authCode, String entryMode, boolean isSignatureRequired, Integer creditCardAccountId)
    {
        // The type name is turned into a type id through the SMoKEMetaData lookup and the name
        // itself is not stored, so toString has to repeat the lookups to recognise it.
        super(id, transactionPaymentId, userId, SMoKEMetaData.getPaymentTypeIDs().get(paymentType), amount);

        this.tipAmount = tipAmount;
        this.tipInputtedByUserId = tipInputtedByUserId;
        this.creditCardLastFour = creditCardLastFour;
        this.tranKey = tranKey;
        this.batchKey = batchKey;
        this.refNum = refNum;
        this.authCode = authCode;
        this.entryMode = entryMode;
        this.isSignatureRequired = isSignatureRequired;
        this.creditCardAccountId = creditCardAccountId;
    }

    public PaymentCreditDebit(Integer id, Integer transactionId, int userId, double amount, double tipAmount, Integer tipInputtedByUserId, String creditCardLastFour,
                              String tranKey, String batchKey, Long refNum, String authCode,
                              String entryMode, boolean isSignatureRequired, Integer creditCardAccountId)
    {
        // Fixes the type name to "CC/Deb", which toString labels as Credit; a debit payment has to
        // come through the other constructor with the "Debit" name.
        this(id, "CC/Deb", transactionId, userId, amount, tipAmount, tipInputtedByUserId, creditCardLastFour, tranKey, batchKey,
                refNum, authCode, entryMode, isSignatureRequired, creditCardAccountId);
    }

    @Override public double getAmount()
    {
        // Reports base plus tip rather than the base alone, e.g. amount 20.00 and tip 3.50 pass
        // 23.5 to Utils.round; the tip-free figure stays in the inherited field.
        return (double)Utils.round(tipAmount + amount);
    }

    @Override public String toString()
    {
        final String PAYMENT_DEBIT = "Debit";

        // Credit shows the auth code when it is non-empty and a [NO AUTH CODE] marker otherwise; a
        // type matching neither the credit nor the debit name yields "ERROR".
        if(getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("CC/Deb"))
        {
            String s = "";
            if(authCode != null && authCode.length() > 0)
                s = "[AC-" + authCode + "]";
            else s = "[NO AUTH CODE]";

            return "Credit - [" + creditCardLastFour + "]" + s;
        }
        else if(getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get(PAYMENT_DEBIT))
        {
            return "Debit - [" + creditCardLastFour + "]";
        }
        else return "ERROR";
    }

    public String getCreditCardLastFour() { return creditCardLastFour; }
    public void setCreditCardLastFour(String creditCardLastFour) { this.creditCardLastFour = creditCardLastFour; }

    public Long getRefNum() { return refNum; }
    public void setRefNum(Long refNum) { this.refNum = refNum; }

    public String getTranKey() { return tranKey; }
    public void setTranKey(String tranKey) { this.tranKey = tranKey; }

    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }

    public double getTipAmount() { return tipAmount; }
    public void setTipAmount(double tipAmount) { this.tipAmount = tipAmount; }

    public Integer getTipInputtedByUserId() { return tipInputtedByUserId; }
    public void setTipInputtedByUserId(Integer tipInputtedByUserId) { this.tipInputtedByUserId = tipInputtedByUserId; }

    public String getEntryMode() { return entryMode; }
    public void setEntryMode(String entryMode) { this.entryMode = entryMode; }

    public boolean isSignatureRequired() { return isSignatureRequired; }
    public void setSignatureRequired(boolean isSignatureRequired) { this.isSignatureRequired = isSignatureRequired; }

    public void setBatchKey(String batchKey) { this.batchKey = batchKey; }
    public String getBatchKey() { return batchKey; }

    public String getReferenceInformation()
    {
        // Built up front but appended only when at least one key is present.
        String authCode = " | Auth Code: " + getAuthCode();

        String s = "";
        // Each key is added only when non-empty, and refNum only when positive; the separators sit
        // before the batch key and refNum, so tranKey "T1", no batch key and refNum 42 give "Tran
        // Key: T1 | RefNum: 42 | Auth Code: ...", while a missing tran key leaves a leading " | ".
        if(this.getTranKey() != null && this.getTranKey().length() > 0)
            s += "Tran Key: " + this.getTranKey();
        if(this.getBatchKey() != null && this.getBatchKey().length() > 0)
            s += " | Batch Key: " + this.getBatchKey();
        if(this.getRefNum() != null && this.getRefNum() > 0)
            s += " | RefNum: " + this.getRefNum();
        // With no keys at all the auth code is dropped, and the text depends on whether internal
        // card processing is on: a fixed unavailable message if it is, an empty string if not.
        if(s.length() == 0)
        {
            if(SMoKEMetaData.useInternalCreditCardProcessing())
            {
                s = "Credit Card Processor Trans ID Unavailable";
            }
            else s = "";
        }
        else s += authCode;

        return s;
    }

    /**
     * Gets the credit card Account.Id associated with this payment.
     */
    public int getCreditCardAccountId()
    {
        // Unboxes the stored Integer into an int.
        return creditCardAccountId;
    }
}
