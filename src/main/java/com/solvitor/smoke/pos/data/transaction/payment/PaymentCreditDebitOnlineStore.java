/*
 * Card payment taken through the online store: it reuses every processor field of
 * PaymentCreditDebit but registers under the "CC/Deb Online" type name and marks itself ONLINE in
 * toString.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

public class PaymentCreditDebitOnlineStore extends PaymentCreditDebit
{
    private static final long serialVersionUID = -8866912768472686564L;

    /**
     * refNum is a primitive long here, so the parent's Long is never null, and only the positive
     * check in getReferenceInformation can leave it out.
     */
    public PaymentCreditDebitOnlineStore(Integer id, Integer transactionId, int userId, double amount, double tipAmount, Integer tipInputtedByUserId, String lastFour,
                                         String tranKey, String batchKey, long refNum, String authCode, String entryMode, boolean signatureRequired, Integer creditCardAccountId)
    {
        super(id, "CC/Deb Online", transactionId, userId, amount, tipAmount, tipInputtedByUserId, lastFour, tranKey, batchKey, refNum, authCode, entryMode, signatureRequired, creditCardAccountId);
    }

    @Override public String toString()
    {
        final String PAYMENT_DEBIT = "Debit";

        // Mirrors the parent's labels but leaves the auth code out of the credit text; any other
        // type id yields "ERROR".
        if(getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("CC/Deb Online"))
        {
            return "Credit ONLINE - [" + creditCardLastFour + "]";
        }
        else if(getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get(PAYMENT_DEBIT))
        {
            return "Debit ONLINE - [" + creditCardLastFour + "]";
        }
        else return "ERROR";
    }
}
