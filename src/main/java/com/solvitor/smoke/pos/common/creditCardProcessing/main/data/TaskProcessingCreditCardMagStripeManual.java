/*
 * Runs a single card charge as a progress-bar background task and keeps the outcome in fields for
 * the caller to read afterwards. doInBackground sends the card input and amount to
 * Processor.doTransaction. An Approved result fills the reference number, batch key, auth code and
 * transaction key. A null transaction, any other result or a thrown exception sets err instead.
 * Until the task finishes, the getters return their starting values: refNumber is "-1" and the
 * rest are null.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskProcessingCreditCardMagStripeManual extends TaskForProgressBar {

    private static final Logger LOGGER = LogManager.getLogger();

    private CCPInput cci = null;
    private double amount = 0;
    private Integer accountId = null;

    private String err = null;
    /**
     * Stays "-1" unless the processor returns an Approved transaction.
     */
    private String refNumber = "-1";
    private String authCode = null;
    private String tranKey = null;
    private String batchKey = null;

    public TaskProcessingCreditCardMagStripeManual(CCPInput cci, double amount, Integer accountId) {
        super("Processing Card...");

        this.cci = cci;
        this.amount = amount;
        this.accountId = accountId;

        LOGGER.debug("Credit Card Processor - Processing Card - Constructor Built");

    }


    @Override
    public Void doInBackground() {

        try {

            LOGGER.info("Credit Card Processor - Processing Card Task Started - " + cci.getLastFour() + " - " + Constants.CURRENCY.format(amount));
            LOGGER.info("Credit Card Processor - Credit Card Account Id - " + cci.getCreditCardAccountId());

            // The account id sent to the processor comes from the card input, and is null when
            // there is no input.
            Integer creditCardAccountId = null;
            if (cci != null) {
                creditCardAccountId = cci.getCreditCardAccountId();
            }

            CCPTransaction tr = Processor.doTransaction(creditCardAccountId, cci, amount, null);

            if (null != tr) {
                LOGGER.info("Credit Card Processor - Result Received - " + tr.getResult());
                // The match is exact and case-sensitive. A null result throws here, and the catch
                // below turns that into the fallback message.
                if (tr.getResult().equals("Approved")) {

                    refNumber = tr.getRefNum();
                    batchKey = tr.getBatchKey();

                    authCode = tr.getAuthCode();

                    // an approval without an auth code is reported as an error
                    if (authCode == null || authCode.length() == 0) {
                        LOGGER.error("Credit Card Processor - Result Received - Auth Code is Null");
                        err = "<html>Credit Card Processor Result Received<br>Auth Code is Null</html>";
                    }

                    // The transaction key is still stored when the auth code is missing, so a
                    // caller can see both err and the keys.
                    tranKey = tr.getKey();
                } else {
                    LOGGER.error("Credit Card Processor - Processing Error - Card " + tr.getResult());
                    // For example, a result of Declined gives err "<html>Card Declined</html>".
                    err = "<html>Card " + tr.getResult() + "</html>";
                }
            } else {
                LOGGER.error("Credit Card Processor - Processing Error - Result is Null");
                err = "<html>Credit Card Processor Processing Error<br>Result is Null</html>";
            }

        } catch (Exception e) {

            LOGGER.error("Credit Card Processor - Processing Error - " + e.getMessage());

            // An exception message is stored without the html wrapper used on the other error
            // paths.
            String error = e.getMessage();
            if (error == null) {
                error = "UNKNOWN PROCESSING ERROR! Contact Support! ERR-35181";
            }
            err = error;
        }

        LOGGER.info("Credit Card Processor - Processing Card Task Finished");
        // Reached on every path, because all exceptions are caught above, so the progress bar
        // always completes.
        setComplete();
        LOGGER.info("Credit Card Processor - Progress Bar set to Complete");

        return null;
    }

    public String getError() {
        return err;
    }

    public String getRefNumber() {
        return refNumber;
    }


    public String getTranKey() {
        return tranKey;
    }


    public String getAuthCode() {
        return authCode;
    }

    public String getBatchKey() {
        return batchKey;
    }
}
