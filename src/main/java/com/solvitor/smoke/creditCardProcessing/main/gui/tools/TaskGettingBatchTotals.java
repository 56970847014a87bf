/*
 * Merges the credit card transactions of a set of batches into one totals object for one account,
 * as a progress-bar task. doInBackground starts with empty totals, fetches each listed batch from
 * Processor and adds its transactions. When the reporting date is the current business day, it
 * also adds the processor's current batch if that batch is not already present and its status is
 * open. Callers run the task and then read the merged result with getCCPCreditCardAccountTotals,
 * which returns null until doInBackground has run.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class TaskGettingBatchTotals extends TaskForProgressBar
{
    private static final Logger LOGGER = LogManager.getLogger( );

    private CCPCreditCardAccountTotals                     batchTotals                             = null;
    private Integer                                        creditCardAccountId                     = null;
    private HashSet<String>                                batchKeys                               = null;
    private DateTime                                       date                                    = null;

    public TaskGettingBatchTotals( final Integer creditCardAccountId, final HashSet<String> batchKeys, final DateTime date )
    {
        super( "Downloading Credit Card Batch..." );
        this.creditCardAccountId = creditCardAccountId;
        this.batchKeys = batchKeys;
        this.date = date;
        // A null date falls back to the reporting day, so the date comparison in doInBackground
        // never works on null.
        if( this.date == null )
        {
            this.date = SmokeUtils.getDayForReporting( );
        }
    }// end of constructor

    @Override
    public Void doInBackground( )
    {

        long start = System.currentTimeMillis( );
        LOGGER.info( "Credit Card Processor - Getting Batch Totals..." );

        batchTotals = new CCPCreditCardAccountTotals( creditCardAccountId, null, null );
        for( String batchKey : batchKeys )
        {
            // Skips a key whose transactions are already in the merged totals, so that batch is
            // not fetched a second time.
            if( !batchTotals.containsBatch( batchKey ) )
            {
                CCPCreditCardAccountTotals batchTotalsForBatch = Processor.getTotalsForBatch( creditCardAccountId, batchKey );
                batchTotals.addBatchTransactions( batchTotalsForBatch.getTransactions( ) );
            }
        }

        DateTime now = new DateTime( );

        // Before 08:00 the business day is the previous calendar day. At 07:30 on the 10th, now
        // becomes the 9th, so a date of the 9th still pulls in the current batch.
        if( now.getHourOfDay( ) < 8 )
        {
            now = now.minusDays( 1 );
        }

        // Only year, month and day are compared, so the time part of either value plays no role.
        if( date.getYear( ) == now.getYear( ) && date.getMonthOfYear( ) == now.getMonthOfYear( ) && date.getDayOfMonth( ) == now.getDayOfMonth( ) )
        {
            CCPCreditCardAccountTotals batchTotalsCurrent = Processor.getTotalsForCurrentBatch( creditCardAccountId );
            // The current batch is added only when its key was not already fetched and its status
            // lookup returns a non-null, open status.
            if( !batchTotals.containsBatch( batchTotalsCurrent.getBatchKey( ) ) )
            {
                CCPBatchStatus bs = Processor.batchGetStatus( creditCardAccountId, batchTotalsCurrent.getBatchKey( ) );

                if( bs != null && bs.isOpen( ) )
                {
                    batchTotals.addBatchTransactions( batchTotalsCurrent.getTransactions( ) );
                }
            }
        }

        LOGGER.info( batchTotals.getBatchKeys( ).size( ) + " BATCHES RETRIEVED." );
        for( String batchKey : batchTotals.getBatchKeys( ) )
        {
            LOGGER.info( batchKey );
        }

        LOGGER.info( "Credit Card Processor - Batch Totals Received! [" + ( System.currentTimeMillis( ) - start ) + "ms]" );

        setProgressBarValue( 100 );
        return null;
    }

    public CCPCreditCardAccountTotals getCCPCreditCardAccountTotals( )
    {
        return batchTotals;
    }
}
