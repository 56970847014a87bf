/*
 * Charges a stored customer payment method through Processor as a progress-bar task and keeps the
 * outcome for the caller. The constructor records the payment helper, the amount and a description
 * naming the user. doInBackground sends one customer-account transaction and stores its result. On
 * "Approved" it also stores the transaction key, batch key, reference number and auth code;
 * otherwise it builds an HTML error text. Exceptions inside the call are turned into the error
 * string, and the task is marked complete after either outcome, so callers read the getters once
 * it finishes.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.PaymentMethodHelper;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskProcessingStoredPaymentMethod extends TaskForProgressBar
{
    private static final Logger LOGGER        = LogManager.getLogger( );

    private String              description   = "";
    private PaymentMethodHelper pmh           = null;
    private double              amount        = 0;

    private String              err           = null;
    private String              tranKey       = null;
    private String              batchKey      = null;
    /**
     * Stays "-1" unless a transaction is approved, so a caller can see that no reference was
     * returned.
     */
    private String              refNumber     = "-1";
    private String              authCode      = null;
    private String              result        = null;

    public TaskProcessingStoredPaymentMethod( HBUser user, PaymentMethodHelper pmh, double amount ) throws ExceptionSmokeBasic
    {
        super( "Processing Card..." );
        // user.toString is called here, so a null user throws NullPointerException at
        // construction.
        this.description = "Customer Stored Payment Transaction by " + user.toString( );
        this.pmh = pmh;
        this.amount = amount;

        LOGGER.debug( "Credit Card On File - Processing Card - Constructor Built" );
    }

    @Override
    public Void doInBackground( )
    {
        // These keys are read before the try block, so a failure here is not turned into err.
        String customerKey = pmh.getCustomerKey( );
        String paymentMethodKey = pmh.getPaymentMethodKey( );

        try
        {
            LOGGER.info( "Credit Card On File - Processing Card Task Started - USAePay Customer Key=" + customerKey + " | Payment Method Key=" + paymentMethodKey + " | Amount=" + Constants.CURRENCY.format( amount ) );

            CCPTransaction tr = Processor.doTransactionCustomerAccount( pmh.getCreditCardAccountId( ), customerKey, paymentMethodKey, amount, description );

            if( null != tr )
            {
                LOGGER.info( "Credit Card On File - Result Received - " + tr.getResult( ) );
                result = tr.getResult( );
                // Only the exact string "Approved" counts as success. Any other result leaves the
                // key, reference and auth fields untouched and sets err to HTML text that shows
                // the result and status.
                if( tr.getResult( ).equals( "Approved" ) )
                {
                    tranKey = tr.getKey( );
                    batchKey = tr.getBatchKey( );
                    refNumber = tr.getRefNum( );
                    authCode = tr.getAuthCode( );
                }
                else
                {
                    LOGGER.error( "Credit Card On File - Processing Error - Card " + tr.getResult( ) + " - Reason: " + tr.getStatus( ) );
                    err = "<html>Card " + tr.getResult( ) + "<br>Reason: " + tr.getStatus( ) + "</html>";
                }
            }
            else
            {
                LOGGER.error( "Credit Card On File - Processing Error - Result is Null" );
                err = "<html>Credit Card On File Processing Error<br>Result is Null</html>";
            }
        }
        catch( Exception e )
        {
            LOGGER.error( "Credit Card On File - Processing Error - " + e.getMessage( ) );
            // Falls back to toString when the exception has no message, so err is non-null after
            // any caught exception.
            err = ( null != e.getMessage( ) ) ? e.getMessage( ) : e.toString( );
        }

        LOGGER.info( "Credit Card On File - Processing Card Task Finished" );
        // Completion is set on the success, decline, null and exception paths alike, so the
        // progress display finishes whichever way the charge went.
        super.setComplete( );
        LOGGER.info( "Credit Card On File - Progress Bar set to Complete" );
        return null;
    }

    /**
     * Null unless the charge was not approved, the processor returned no transaction, or an
     * exception was caught.
     */
    public String getError( )
    {
        return err;
    }

    public String getRefNumber( )
    {
        return refNumber;
    }

    /**
     * Holds the processor's result text whenever a transaction came back, whether approved or not,
     * and null otherwise.
     */
    public String getResult( )
    {
        return result;
    }

    public String getAuthCode( )
    {
        return authCode;
    }

    public String getTranKey( )
    {
        return tranKey;
    }

    public String getBatchKey( )
    {
        return batchKey;
    }
}
