/*
 * Reconciles the card transactions recorded locally for one day against the transactions the card
 * processor holds in the related batches. doInBackground loads good, voided and wholesale card
 * payments from the local database and merges them by transaction key, sorted descending by value.
 * It gathers their batch keys and runs TaskGettingBatchTotals in the same thread to fetch those
 * batches. Each local transaction is then paired with the batch entry of the same key, and pairs
 * that isMatched rejects are counted. Unpaired entries are left in two maps: one for local entries
 * missing from the batch and one for batch entries missing locally. The getters and isThereAnIssue
 * only hold results after doInBackground has run.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.tools;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.CreditCardProcessorInterface;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class TaskGettingBuildingComparisonOfCreditCardTransactionToBatch extends TaskForProgressBar
{
    private static final Logger                                          LOGGER                        = LogManager.getLogger( );

    private DateTime                                                     dayOfSales                    = null;

    private CCPCreditCardAccountTotals                                   batchTotals                   = null;
    /**
     * Local transactions keyed by transaction key. After doInBackground it holds only those that
     * were also found in the batch.
     */
    private LinkedHashMap<String, CreditCardTransactionCompareObject>     transactions                  = new LinkedHashMap<String, CreditCardTransactionCompareObject>( );
    /**
     * Local transactions that have no batch entry with the same key.
     */
    private LinkedHashMap<String, CreditCardTransactionCompareObject>     transactionsMissingInBatch    = new LinkedHashMap<String, CreditCardTransactionCompareObject>( );
    /**
     * Starts as a copy of every batch transaction and shrinks as each one is paired, so what
     * remains are batch entries with no local counterpart.
     */
    private LinkedHashMap<String, CCPCreditCardTransactionObject>         transactionsMissingInSolvitorBAE = new LinkedHashMap<String, CCPCreditCardTransactionObject>( );

    private DatabaseAccessLocal                                          db                            = SmokeUtils.getDB( );

    /**
     * Counts transactions that are present in both sources but whose details fail isMatched.
     */
    private int                                                          unmatchedTransactionCount     = 0;
    private Integer                                                      creditCardAccountId           = null;

    public TaskGettingBuildingComparisonOfCreditCardTransactionToBatch( Integer creditCardAccountIdParam ) 
    {
        // Passing null makes the day default to the reporting day in the other constructor.
        this( creditCardAccountIdParam, null );
    }
    
    public TaskGettingBuildingComparisonOfCreditCardTransactionToBatch( Integer creditCardAccountIdParam, DateTime dayOfSalesParam )
    {
        super( "Building Credit Card Comparison Table" );
        creditCardAccountId = creditCardAccountIdParam;
        dayOfSales = dayOfSalesParam;
        if( dayOfSales == null )
        {
            dayOfSales = SmokeUtils.getDayForReporting( );
        }
    }

    @Override
    public Void doInBackground( )
    {
        long start = System.currentTimeMillis( );
        boolean load = false;
        try
        {
            CreditCardProcessorInterface ccpi = Processor.getProcessor( creditCardAccountId );
            // The comparison runs only when the account's processor reports a gateway id other
            // than 2. If the lookup fails, load stays false and the task only completes its
            // progress, leaving all results empty and batchTotals null.
            load = 2 != ccpi.getGatewayId( );
        }
        catch( ExceptionSmokeBasic e )
        {
            e.printStackTrace( );
            load = false;
        }
        if( load )
        {
            setMajorTaskDescription( "Building Credit Card Comparison Table" );
            setMinorTaskDescription( "Retrieving " + SMoKEMetaData.getSystemName( ) + " Credit Card Transactions" );
            LinkedHashMap<String, CreditCardTransactionCompareObject> goodTransactions = db.getCreditCardTransactionsForDate( 0, dayOfSales, creditCardAccountId );

            setMinorTaskDescription( "Retrieving " + SMoKEMetaData.getSystemName( ) + " Credit Card Voided Transactions" );
            LinkedHashMap<String, CreditCardTransactionCompareObject> voidedTransactions = db.getCreditCardTransactionsForDate( 1, dayOfSales, creditCardAccountId );
            LinkedHashMap<String, CreditCardTransactionCompareObject> wholesaleTransactions = new LinkedHashMap<String, CreditCardTransactionCompareObject>( );

            LinkedList<WholesalePayment> wholesalePayments = db.wholesaleAccountGetPayments( null, dayOfSales, Utils.getEndOfDayForDate( dayOfSales ), SMoKEMetaData.getPaymentTypeIDs( ).get( "CC/Deb" ), creditCardAccountId, true );
            for( WholesalePayment wp : wholesalePayments )
            {
                CreditCardTransactionCompareObject cctcoWholesale = new CreditCardTransactionCompareObject( wp );
                wholesaleTransactions.put( cctcoWholesale.getHbTranKey( ), cctcoWholesale );
            }

            setMinorTaskDescription( "Sorting Retrieved Transactions..." );
            // When a key appears in more than one map, the later putAll replaces the earlier
            // value. A wholesale entry therefore wins over a voided one, and a voided one wins
            // over a good one.
            transactions.putAll( goodTransactions );
            transactions.putAll( voidedTransactions );
            transactions.putAll( wholesaleTransactions );
            // The sorted map replaces transactions, and the cast expects a LinkedHashMap so that
            // later loops follow the sorted order.
            transactions = ( LinkedHashMap<String, CreditCardTransactionCompareObject> ) Utils.sortByValueDescending( transactions );

            LOGGER.info( SMoKEMetaData.getSystemName( ) + " TRANSACTIONS = " + transactions.size( ) );
            HashSet<String> batchKeys = new HashSet<String>( );
            for( CreditCardTransactionCompareObject cctco : transactions.values( ) )
            {
                // Transactions without a batch key add nothing here, so their batch is only looked
                // at if it is the current batch that TaskGettingBatchTotals adds.
                if( cctco.getHBBatchKey( ) != null )
                {
                    batchKeys.add( cctco.getHBBatchKey( ) );
                }
            }

            LOGGER.info( "LOADING BATCHES FOR COMPARISON" );
            for( String bk : batchKeys )
            {
                LOGGER.info( "BATCH KEY: " + bk );
            }

            TaskGettingBatchTotals t = new TaskGettingBatchTotals( creditCardAccountId, batchKeys, dayOfSales );
            setMinorTaskDescription( "Retrieving Batch..." );
            // run executes the batch task in this thread, so its totals are ready on the next
            // line.
            t.run( );
            batchTotals = t.getCCPCreditCardAccountTotals( );

            setMinorTaskDescription( "Matching " + SMoKEMetaData.getSystemName( ) + " to Batch..." );
            // The batch transactions are copied into a separate map, so removing paired entries
            // below does not change batchTotals itself.
            transactionsMissingInSolvitorBAE.putAll( batchTotals.getTransactions( ) );

            LOGGER.info( "Transactions in Batch [" + transactionsMissingInSolvitorBAE.size( ) + "]" );
            for( CCPCreditCardTransactionObject ccto : transactionsMissingInSolvitorBAE.values( ) )
            {
                LOGGER.info( "CCP Tran Key = " + ccto.getTranKey( ) );
            }

            LOGGER.info( "Transactions in SolvitorBAE [" + transactions.size( ) + "]" );
            for( CreditCardTransactionCompareObject cct : transactions.values( ) )
            {
                LOGGER.info( "HB Tran Key = " + cct.getHbTranKey( ) );
            }

            for( CreditCardTransactionCompareObject cct : transactions.values( ) )
            {

                if( cct.getHbTranKey( ).equals( "11ebf484a10094f4b4f7c985" ) )
                {
                    LOGGER.info( "*****" + cct.getHbTranKey( ) );
                }

                LOGGER.info( "Looking for transaction in Batch - Tran Key = " + cct.getHbTranKey( ) );
                // For example, with local keys A, B and C and batch keys B, C and D, B and C pair
                // and are removed from the copy. A goes to the missing-in-batch map, and D stays
                // behind as missing locally.
                CCPCreditCardTransactionObject batchTransaction = transactionsMissingInSolvitorBAE.get( cct.getHbTranKey( ) );
                if( null != batchTransaction )
                {
                    cct.setProcessorDetails( batchTransaction );
                    // isMatched is checked only after setProcessorDetails has attached the batch
                    // entry to the local transaction.
                    if( !cct.isMatched( ) )
                    {
                        unmatchedTransactionCount++;
                    }
                    transactionsMissingInSolvitorBAE.remove( cct.getHbTranKey( ) );
                }
                else
                {
                    LOGGER.info( "Missing in Batch - Tran Key = " + cct.getHbTranKey( ) );
                    transactionsMissingInBatch.put( cct.getHbTranKey( ), cct );
                }
            }

            // Missing entries are removed after the pairing loop, because removing from
            // transactions while iterating its values would throw ConcurrentModificationException.
            for( CreditCardTransactionCompareObject cct : transactionsMissingInBatch.values( ) )
            {
                transactions.remove( cct.getHbTranKey( ) );
            }

            LOGGER.info( "HB TRANSACTIONS -> " + transactions.size( ) );
            LOGGER.info( "PROCESSOR TRANSACTIONS -> " + batchTotals.getCountTransactions( ) );
            LOGGER.info( "UNMATCHED -> " + getUnmatchedTransactionCount( ) );
            LOGGER.info( "HB TRANSACTIONS MISSING IN BATCH -> " + transactionsMissingInBatch.size( ) );
            LOGGER.info( "BATCH TRANSACTIONS MISSING IN HB -> " + transactionsMissingInSolvitorBAE.size( ) );
        }
        setProgressBarValue( 100 );
        return null;
    }

    public CCPCreditCardAccountTotals getBatchTotals( )
    {
        return batchTotals;
    }

    public LinkedHashMap<String, CreditCardTransactionCompareObject> getTransactions( )
    {
        return transactions;
    }

    public LinkedHashMap<String, CreditCardTransactionCompareObject> getTransactionsMissingInBatch( )
    {
        return transactionsMissingInBatch;
    }

    public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsMissingInSolvitorBAE( )
    {
    	return transactionsMissingInSolvitorBAE;
    }

    public int getUnmatchedTransactionCount( )
    {
        return unmatchedTransactionCount;
    }

    /**
     * Reports an issue when any pair failed to match or either map of leftovers is non-empty. With
     * all three empty or zero, for example when load was false, it returns false.
     */
    public boolean isThereAnIssue( )
    {
        boolean issue = false;

        if( unmatchedTransactionCount > 0 )
        {
            issue = true;
        }
        else if( transactionsMissingInSolvitorBAE.size( ) > 0 )
        {
            issue = true;
        }
        else if( transactionsMissingInBatch.size( ) > 0 )
        {
            issue = true;
        }
        return issue;
    }
}
