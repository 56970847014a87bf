/*
 * Totals card transactions for one credit card account across one or more batches. The constructor
 * and addBatchTransactions both merge transaction maps. Each transaction is counted once by its
 * transaction key, and the batch key it belongs to is recorded. Counts and amounts are kept per
 * type: Sale, Refund and Voided. getBatchStatus fetches and caches one status from Processor for
 * each recorded batch key.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.batch;

import com.solvitor.Utils;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CCPCreditCardAccountTotals {
	
	private static final Logger LOGGER = LogManager.getLogger();
	private static final int MDI_BASIC = CCPCreditCardAccountTotals.class.hashCode();

	//get/set
	private LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = null;
	private Integer creditCardAccountId = null;
	/**
	 * Holds the key given at construction only. The set batchKeys below collects every batch key
	 * actually seen in merged transactions.
	 */
	private String batchKey = null;
	private int 	countTransactions 	= 0;
	private int 	countSales 			= 0;
	private int		countRefunds 		= 0;
	private int 	countVoids 			= 0;
	private double 	sales 				= 0d;
	private double 	refunds 			= 0d;
	private double 	voids 				= 0d;
	private double 	tips				= 0d;
	private LinkedHashSet<String> batchKeys = new LinkedHashSet<String>();
	/**
	 * Lazy cache filled by getBatchStatus, keyed by batch key in insertion order.
	 */
	private LinkedHashMap<String, CCPBatchStatus> batchStatus = null;

	
	public CCPCreditCardAccountTotals(Integer creditCardAccountId, String batchKey, LinkedHashMap<String, CCPCreditCardTransactionObject> transactionsFromBatch)
	{
		this.creditCardAccountId = creditCardAccountId;
		this.batchKey = batchKey;
		transactions = new LinkedHashMap<String, CCPCreditCardTransactionObject>();
		addBatchTransactions(transactionsFromBatch);
	}
	
	public String getBatchKey() {
		return batchKey;
	}

	public void addBatchTransactions(LinkedHashMap<String, CCPCreditCardTransactionObject> transactionsFromBatch) {
		
		if (transactionsFromBatch != null) {
			for (CCPCreditCardTransactionObject to : transactionsFromBatch.values()) {
				// Skipping known transaction keys makes merging the same batch twice harmless.
				// Feeding the same two sales in again leaves countSales and sales unchanged.
				if (!transactions.containsKey(to.getTranKey())) {
					transactions.put(to.getTranKey(), to);
					batchKeys.add(to.getBatchKey());
					countTransactions++;
					LOGGER.info(to.getType());
					// Types are matched exactly. Any other type, or different casing, is counted
					// in countTransactions but in no per-type total. Tips are summed from sales
					// only.
					if (to.getType().equals("Refund")) {
						countRefunds++;
						refunds += to.getAmount();
					} else if (to.getType().equals("Sale")) {
						countSales++;
						sales += to.getAmount();
						tips += to.getTip();
					} else if (to.getType().equals("Voided")) {
						countVoids++;
						voids += to.getAmount();
					}
				}
			}
		}

		// Rounding is applied after every merge, including a null merge, so the totals stay
		// rounded as batches accumulate.
		tips = Utils.round(tips);
		refunds = Utils.round(refunds);
		sales = Utils.round(sales);
		voids = Utils.round(voids);
	}

	public boolean containsBatch(String batchKey)
	{
		return batchKeys.contains(batchKey);
	}

	public int getCountTransactions() {
		return countTransactions;
	}

	public int getCountSales() {
		return countSales;
	}

	public int getCountRefunds() {
		return countRefunds;
	}

	public int getCountVoids() {
		return countVoids;
	}

	public double getSales() {
		return sales;
	}

	public double getRefunds() {
		return refunds;
	}

	public double getVoids() {
		return voids;
	}
	
	public double getTips() {
		return tips;
	}

	/**
	 * Returns the internal map itself, so changes made through it bypass the counting in
	 * addBatchTransactions.
	 */
	public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactions()
	{
		return transactions;
	}
	
	public LinkedHashMap<String, CCPBatchStatus> getBatchStatus()
	{
		// The cache is rebuilt when its size no longer matches the number of batch keys, which
		// happens after a merge adds a new batch. Every rebuild queries Processor once per key.
		if (batchStatus == null || batchStatus.size() != batchKeys.size()) {
			batchStatus = new LinkedHashMap<String, CCPBatchStatus>();
			for(String batchKey : batchKeys) {
				batchStatus.put(batchKey, Processor.batchGetStatus(creditCardAccountId, batchKey));
			}
		}
		return batchStatus;
	}
	
	public String toString()
	{
		return Processor.getCreditCardAccountById(creditCardAccountId).getName();
	}
	
	public CCPCreditCardTransactionObject getTransaction(String tranKey)
	{
		return transactions.get(tranKey);
	}
	
	public Integer getCreditCardAccountId()
	{
		return creditCardAccountId;
	}

	public String getAllBatchKeysAsString()
	{
		// Uses the set's own text form, which lists the keys in the order they were first seen,
		// such as "[b1, b2]".
		return batchKeys.toString();
	}
	
	/**
	 * Returns the live set, so adding to it changes containsBatch and makes getBatchStatus rebuild
	 * its cache on the next call.
	 */
	public LinkedHashSet<String> getBatchKeys() {
		return batchKeys;
	}
}
