/*
 * Reconciles this system's credit card records for one day and one account against the processor's
 * batch transactions. It merges regular, voided and wholesale retail card payments into one map
 * keyed by transaction key and collects their batch keys. It then runs TaskGettingBatchTotals in
 * line to fetch those batches and pairs the two sides by key: found pairs get processor details,
 * local entries with no partner move to the missing-in-batch map, and leftover batch entries
 * remain in the other missing map. Callers run the task, then read the maps, the unmatched count
 * and isThereAnIssue; until then the maps are empty and the count is zero.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorInterface;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

@SuppressWarnings("serial")
public class TaskGettingBuildingComparisonOfCreditCardTransactionToBatch extends TaskForProgressBar {

    private static final Logger LOGGER = LogManager.getLogger();
    private DateTime dayOfSales = null;
    private CCPCreditCardAccountTotals batchTotalsX = null;
    /**
     * This holds every local transaction before matching. Afterwards it keeps only entries found
     * in the batch, plus any entry with a null key, since those are skipped rather than removed.
     */
    private LinkedHashMap<String, CreditCardTransactionCompareObject> transactions = new LinkedHashMap<>();
    /**
     * This holds local entries whose key has no counterpart in the batch.
     */
    private LinkedHashMap<String, CreditCardTransactionCompareObject> transactionsMissingInBatch = new LinkedHashMap<>();
    /**
     * This starts as a copy of all batch transactions and loses each one as it is matched. It ends
     * holding only batch entries with no local counterpart.
     */
    private LinkedHashMap<String, CCPCreditCardTransactionObject> transactionsMissingInSolvitorBAEToro = new LinkedHashMap<>();
    private LinkedHashMap<String, CCPCreditCardTransactionObject> transactionsDeclined = new LinkedHashMap<>();
    private DatabaseAccessLocal db = SmokeUtils.getDB();
    /**
     * This counts pairs found by key whose isMatched is false after the processor details are
     * applied.
     */
    private int unmatchedTransactionCount = 0;
    private Integer creditCardAccountId = null;
    private CreditCardAccount cca = null;
    /**
     * This is set only when an exception escapes the outer try of doInBackground.
     */
    private boolean comparisonFailed = false;

    // Uses the current reporting day.
    public TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(Integer creditCardAccountIdParam) {
        this(creditCardAccountIdParam, null);
    }

    public TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(Integer creditCardAccountIdParam, DateTime dayOfSalesParam) {
        super("Building Credit Card Comparison Table");
        this.creditCardAccountId = creditCardAccountIdParam;
        this.dayOfSales = dayOfSalesParam;
        // A null day falls back to the current reporting day, which is what the one-argument
        // constructor relies on.
        if (dayOfSales == null) {
            dayOfSales = SmokeUtils.getDayForReporting();
        }
    }

    @Override
    public Void doInBackground() {
        try {
            cca = Processor.getCreditCardAccountById(creditCardAccountId);
            LOGGER.info(cca.getName() + " - Building Comparison Table");
            long start = System.currentTimeMillis();

            // Gateway 2 is not compared.
            boolean load = false;
            try {
                CreditCardProcessorInterface ccpi = Processor.getProcessor(creditCardAccountId);
                // If getProcessor throws, load stays false and comparisonFailed is not set. In
                // that case, as for gateway 2, every map stays empty and isThereAnIssue returns
                // false.
                load = 2 != ccpi.getGatewayId();
            } catch (ExceptionSmokeBasic e) {
                e.printStackTrace();
                load = false;
            }

            if (load) {
                // Building the TABLE
                setMajorTaskDescription("Building Credit Card Comparison Table");

                // HB Building
                setMinorTaskDescription("Retrieving " + SMoKEMetaData.getSystemName() + " Credit Card Transactions");
                // The first argument is 0 here and 1 below; the two calls differ only in that
                // value, which selects regular versus voided transactions as the task descriptions
                // state.
                LinkedHashMap<String, CreditCardTransactionCompareObject> goodTransactions = db.getCreditCardTransactionsForDate(
                        0,
                        dayOfSales,
                        creditCardAccountId);

                setMinorTaskDescription("Retrieving " + SMoKEMetaData.getSystemName() + " Credit Card Voided Transactions");
                LinkedHashMap<String, CreditCardTransactionCompareObject> voidedTransactions = db.getCreditCardTransactionsForDate(
                        1,
                        dayOfSales,
                        creditCardAccountId);

                LinkedHashMap<String, CreditCardTransactionCompareObject> wholesaleTransactions = new LinkedHashMap<>();
                // Wholesale payments span from dayOfSales to the end of that day. They are limited
                // to the "Credit Card [Retail]" payment type and this account.
                LinkedList<WholesalePayment> wholesalePayments = db.wholesaleAccountGetPayments(null,
                        dayOfSales,
                        Utils.getEndOfDayForDate(dayOfSales),
                        SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"),
                        creditCardAccountId,
                        true);

                for (WholesalePayment wp : wholesalePayments) {
                    CreditCardTransactionCompareObject cctcoWholesale = new CreditCardTransactionCompareObject(wp);
                    wholesaleTransactions.put(cctcoWholesale.getHbTranKey(), cctcoWholesale);
                }

                setMinorTaskDescription("Sorting Retrieved Transactions...");
                // Later putAll calls overwrite earlier ones on equal keys. A wholesale entry
                // sharing a key with a regular one therefore replaces it.
                transactions.putAll(goodTransactions);
                transactions.putAll(voidedTransactions);
                transactions.putAll(wholesaleTransactions);
                // Sort descending by value.
                transactions = Utils.sortByValueDescending(transactions);
                LOGGER.info(SMoKEMetaData.getSystemName() + " TRANSACTIONS = " + transactions.size());

                // Get List All Needed Batches
                HashSet<String> batchKeys = new HashSet<>();
                for (CreditCardTransactionCompareObject cctco : transactions.values()) {
                    // Transactions without a batch key add nothing to the set, so no batch is
                    // fetched on their behalf.
                    if (cctco.getHBBatchKey() != null) {
                        batchKeys.add(cctco.getHBBatchKey());
                    }
                }

                // Load Needed Batches
                LOGGER.info("LOADING BATCHES FOR COMPARISON");
                for (String bk : batchKeys) {
                    LOGGER.info("BATCH KEY: " + bk);
                }

                TaskGettingBatchTotals t = new TaskGettingBatchTotals(creditCardAccountId, batchKeys, dayOfSales);
                setMinorTaskDescription("Retrieving Batch...");
                // run is invoked directly rather than started as a separate task, and its totals
                // are read immediately after; they may be null.
                t.run();
                batchTotalsX = t.getCCPCreditCardAccountTotals();
                if (batchTotalsX != null) {
                    for (CCPCreditCardTransactionObject ccto : batchTotalsX.getTransactions().values()) {
                        LOGGER.info(ccto.getStatus());
                    }
                }
                setMinorTaskDescription("Matching " + SMoKEMetaData.getSystemName() + " to Batch...");

                // =======================
                // BEGIN SOLVITOR BAE TORO TRANSACTION MATCHING
                // =======================
                // If there is a USAePay Batch, start by assuming all batch ITEMS
                // are missing in HB
                if (batchTotalsX != null) {
                    // These entries are copied into a separate map, so the removals during
                    // matching leave batchTotalsX's own transaction map intact.
                    this.transactionsMissingInSolvitorBAEToro.putAll(batchTotalsX.getTransactions());
                }

                LOGGER.info("Transactions in Batch [" + transactionsMissingInSolvitorBAEToro.size() + "]");
                for (CCPCreditCardTransactionObject ccto : transactionsMissingInSolvitorBAEToro.values()) {
                    LOGGER.info("CCP Tran Key = " + ccto.getTranKey());
                }

                LOGGER.info("Transactions in SolvitorBAE [" + transactions.size() + "]");
                for (CreditCardTransactionCompareObject cct : transactions.values()) {
                    LOGGER.info("HB Tran Key = " + cct.getHbTranKey());
                }

                // Now match HB with whatever is found in the USAePay Batch
                for (CreditCardTransactionCompareObject cct : transactions.values()) {
                    if (cct.getHbTranKey() == null) {
                        // No tran key to match on
                        continue;
                    }
                    LOGGER.info("Looking for Trans in Batch - Tran Key = " + cct.getHbTranKey());
                    CCPCreditCardTransactionObject batchTransaction = this.transactionsMissingInSolvitorBAEToro.get(cct.getHbTranKey());
                    if (null != batchTransaction) {
                        cct.setProcessorDetails(batchTransaction);
                        // isMatched is checked after setProcessorDetails, so a pair found by key
                        // but judged unmatched is counted yet still stays in transactions.
                        if (!cct.isMatched()) {
                            unmatchedTransactionCount++;
                        }
                        // Removal targets the batch map, not the map being iterated, so this is
                        // allowed inside the loop.
                        this.transactionsMissingInSolvitorBAEToro.remove(cct.getHbTranKey());
                    } else {
                        // Missing in Batch, Add to transactionsMissingInBatch
                        LOGGER.info("Missing in Batch - Tran Key = " + cct.getHbTranKey());
                        this.transactionsMissingInBatch.put(cct.getHbTranKey(), cct);
                    }
                }
                
                LOGGER.info("MATCHING COMPLETE");
                
                // Remove Items Missing in Batch
                for (CreditCardTransactionCompareObject cct : this.transactionsMissingInBatch.values()) {
                    this.transactions.remove(cct.getHbTranKey());
                }
                
                LOGGER.info("HB TRANSACTIONS -> " + transactions.size());
                if (batchTotalsX != null) {
                    LOGGER.info("PROCESSOR TRANSACTIONS -> " + batchTotalsX.getCountTransactions());
                } else {
                    LOGGER.error("PROCESSOR TRANSACTIONS -> UNABLE TO FIND ANY");
                }
                LOGGER.info("UNMATCHED -> " + getUnmatchedTransactionCount());
                LOGGER.info("HB TRANSACTIONS MISSING IN BATCH -> " + transactionsMissingInBatch.size());
                LOGGER.info("BATCH TRANSACTIONS MISSING IN HB -> " + transactionsMissingInSolvitorBAEToro.size());
                // =======================
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            comparisonFailed = true;
        }

        setComplete();
        return null;
    }

    public CCPCreditCardAccountTotals getBatchTotals() {
        return batchTotalsX;
    }

    public LinkedHashMap<String, CreditCardTransactionCompareObject> getTransactions() {
        return transactions;
    }

    public LinkedHashMap<String, CreditCardTransactionCompareObject> getTransactionsMissingInBatch(boolean includeVoided) {
        // With includeVoided set, the live field map is returned. Otherwise a new map is built
        // without entries whose makeBackgroundGray is true.
        if (includeVoided) {
            return transactionsMissingInBatch;
        } else {
            LinkedHashMap<String, CreditCardTransactionCompareObject> everythingButVoided = new LinkedHashMap<>();
            for (Map.Entry<String, CreditCardTransactionCompareObject> e : transactionsMissingInBatch.entrySet()) {
                if (!e.getValue().makeBackgroundGray()) {
                    everythingButVoided.put(e.getKey(), e.getValue());
                }
            }

            return everythingButVoided;
        }
    }

    public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactionsMissingInSolvitorBAE() {
        return transactionsMissingInSolvitorBAEToro;
    }

    public int getUnmatchedTransactionCount() {
        return unmatchedTransactionCount;
    }

    /**
     * Returns true if there is an issue and false if there is not.
     *
     * @return true if there is an issue
     */
    public boolean isThereAnIssue() {
        // Checks run in a fixed order (failure, unmatched pairs, batch-only entries, then
        // local-only entries not flagged gray), and only the first hit is logged. On a task that
        // never ran, or one that skipped loading, the result is false.
        boolean issue = false;
        if (comparisonFailed) {
            LOGGER.error("Comparison could not be built");
            issue = true;
        } else if (unmatchedTransactionCount > 0) {
            LOGGER.info("unmatchedTransactionCount = " + unmatchedTransactionCount);
            issue = true;
        } else if (getTransactionsMissingInSolvitorBAE().size() > 0) {
            LOGGER.info("transactionsMissingInSolvitorBAE = " + getTransactionsMissingInSolvitorBAE().size());
            issue = true;
        } else if (getTransactionsMissingInBatch(false).size() > 0) {
            LOGGER.info("transactionsMissingInBatchThatArentVoided = " + getTransactionsMissingInBatch(false));
            issue = true;
        }

        LOGGER.info("isThereAnIssue = " + issue);
        return issue;
    }
    
}
