/*
 * Charges a customer's stored payment method for a set amount through
 * Processor.doTransactionCustomerAccount and keeps the outcome in fields for the caller to read
 * once the task completes. An "Approved" result fills the transaction key, batch key, reference
 * number and auth code. Any other result, a null transaction or an exception fills err instead.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.PaymentMethodHelper;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class TaskProcessingStoredPaymentMethod extends TaskForProgressBar {

    private static final Logger LOGGER = LogManager.getLogger();
    private String description = "";
    private PaymentMethodHelper pmh = null;
    private double amount = 0.00D;
    private String err = null;
    private String tranKey = null;
    private String batchKey = null;
    /**
     * The reference number stays "-1" unless the charge is approved.
     */
    private String refNumber = "-1";
    private String authCode = null;
    /**
     * This holds the processor's result string for any returned transaction, approved or not. It
     * stays null when there is no transaction or an exception is thrown.
     */
    private String result = null;

    public TaskProcessingStoredPaymentMethod(HBUser user, PaymentMethodHelper pmh, double amount) throws ExceptionSmokeBasic {
        super("Processing Card...");
        // This text goes to the processor as the transaction description, built from the user's
        // toString().
        this.description = "Customer Stored Payment Transaction by " + user.toString();
        this.pmh = pmh;
        this.amount = amount;
        LOGGER.debug("Credit Card On File - Processing Card - Constructor Built");
    }

    @Override
    public Void doInBackground() {

        String customerKey = pmh.getCustomerKey();
        String paymentMethodKey = pmh.getPaymentMethodKey();

        try {
            LOGGER.info("Credit Card On File - Processing Card Task Started - USAePay Customer Key=" + customerKey + " | Payment Method Key=" + paymentMethodKey
                    + " | Amount=" + Constants.CURRENCY.format(amount));

            CCPTransaction tr = Processor.doTransactionCustomerAccount(pmh.getCreditCardAccountId(), customerKey, paymentMethodKey, amount, description);

            if (null != tr) {
                LOGGER.info("Credit Card On File - Result Received - " + tr.getResult());

                result = tr.getResult();
                // The comparison is exact and case-sensitive, so any other spelling of the result
                // is handled as a failure.
                if (tr.getResult().equals("Approved")) {
                    tranKey = tr.getKey();
                    batchKey = tr.getBatchKey();
                    refNumber = tr.getRefNum();
                    authCode = tr.getAuthCode();
                } else {
                    LOGGER.error("Credit Card On File - Processing Error - Card " + tr.getResult() + " - Reason: " + tr.getStatus());
                    // The message is HTML with a line break between the result and the reason
                    // reported by getStatus.
                    err = "<html>Card " + tr.getResult() + "<br>Reason: " + tr.getStatus() + "</html>";
                }

            } else {
                LOGGER.error("Credit Card On File - Processing Error - Result is Null");
                err = "<html>Credit Card On File Processing Error<br>Result is Null</html>";
            }

        } catch (Exception e) {
            LOGGER.error("Credit Card On File - Processing Error - " + e.getMessage());
            // A thrown exception leaves result null and sets err to its message, or to the
            // exception itself where it has none, so a failed charge never reads as a success.
            err = (null != e.getMessage()) ? e.getMessage() : e.toString();
        }

        LOGGER.info("Credit Card On File - Processing Card Task Finished");
        // Completion is signalled after every branch, including the catch, so waiting callers
        // always see the task finish.
        setComplete();
        LOGGER.info("Credit Card On File - Progress Bar set to Complete");
        return null;
    }

    /**
     * This is null after an approved charge and non-null on every failure path.
     */
    public String getError() {
        return err;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getResult() {
        return result;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getTranKey() {
        return tranKey;
    }

    public String getBatchKey() {
        return batchKey;
    }
}
