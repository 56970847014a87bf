/*
 * Accumulates the card transactions of one credit card account into running counts and totals for
 * sales, refunds and voids, plus tips on sales. The constructor and later calls to
 * addBatchTransactions feed transaction maps in, and each transaction is kept once by its
 * transaction key while the batch keys seen along the way are collected. getBatchStatus asks
 * Processor for the status of each collected batch and caches the result, and toString shows the
 * account's name from Processor.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CCPCreditCardAccountTotals {

  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Keyed by transaction key; this map is what stops a transaction from being counted twice.
   */
  private LinkedHashMap<String, CCPCreditCardTransactionObject> transactions = null;
  private Integer creditCardAccountId = null;
  private String batchKey = null;

  private int countTransactions = 0;
  private int countSales = 0;
  private int countRefunds = 0;
  private int countVoids = 0;
  private double total = 0;
  private double sales = 0;
  private double refunds = 0;
  private double voids = 0;
  private double tips = 0;
  /**
   * Every batch key met in added transactions, in first-seen order; containsBatch and
   * getBatchStatus work from it.
   */
  private LinkedHashSet<String> batchKeys = new LinkedHashSet<>();
  /**
   * Cache filled by getBatchStatus; null until its first call.
   */
  private LinkedHashMap<String, CCPBatchStatus> batchStatus = null;

  public CCPCreditCardAccountTotals(Integer ccaId, String batchKey,
      LinkedHashMap<String, CCPCreditCardTransactionObject> transactionsFromShift) {
    this.creditCardAccountId = ccaId;
    this.batchKey = batchKey;
    this.transactions = new LinkedHashMap<>();
    addBatchTransactions(transactionsFromShift);
  }

  public String getBatchKey() {
    return batchKey;
  }

  public void addBatchTransactions(LinkedHashMap<String, CCPCreditCardTransactionObject> transactionsFromShift) {
    // A null map adds nothing, but the totals below are still rounded. Transactions whose key is
    // already present are skipped, so overlapping shift maps can be added without double counting.
    if (transactionsFromShift != null) {
      for (CCPCreditCardTransactionObject to : transactionsFromShift.values()) {
        if (!transactions.containsKey(to.getTranKey())) {
          transactions.put(to.getTranKey(), to);
          batchKeys.add(to.getBatchKey());
          countTransactions++;
          // Every new transaction adds to total whatever its type; only the types Refund, Sale and
          // Voided also touch a category, and only sales add a tip. Example: sales of 10.00 with
          // tip 1.00 and 5.00 with tip 0.50 give countSales 2, sales 15.00, tips 1.50 and total
          // 15.00.
          total += to.getAmount();
          LOGGER.info(to.getType());
          if (to.getType().equals("Refund")) {
            countRefunds++;
            refunds += to.getAmount();
          }
          else if (to.getType().equals("Sale")) {
            countSales++;
            sales += to.getAmount();
            tips += to.getTip();
          }
          else if (to.getType().equals("Voided")) {
            countVoids++;
            voids += to.getAmount();
          }
        }
      }
    }
    // Rounding runs on the running totals after each call, so later calls add to values that are
    // already rounded.
    total = Utils.round(total);
    tips = Utils.round(tips);
    refunds = Utils.round(refunds);
    sales = Utils.round(sales);
    voids = Utils.round(voids);
  }

  public boolean containsBatch(String otherBatchKey) {
    return batchKeys.contains(otherBatchKey);
  }

  public double getTotal() {
    return total;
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
   * Returns the internal map itself, so changes made by a caller also change this object's
   * transactions without updating the totals.
   */
  public LinkedHashMap<String, CCPCreditCardTransactionObject> getTransactions() {
    return transactions;
  }

  public LinkedHashMap<String, CCPBatchStatus> getBatchStatus() {
    // The cache is rebuilt when missing or when its size differs from the number of batch keys, as
    // after new batch keys arrive; each rebuild queries Processor once per key.
    if ((batchStatus == null) || (batchStatus.size() != batchKeys.size())) {
      batchStatus = new LinkedHashMap<>();
      for (String batchKey : batchKeys) {
        batchStatus.put(batchKey, Processor.batchGetStatus(creditCardAccountId, batchKey));
      }
    }

    return batchStatus;
  }

  @Override
  public String toString() {
    return Processor.getCreditCardAccountById(creditCardAccountId).getName();
  }

  public CCPCreditCardTransactionObject getTransaction(String tranKey) {
    return transactions.get(tranKey);
  }

  public Integer getCreditCardAccountId() {
    return creditCardAccountId;
  }

  public String getAllBatchKeysAsString() {
    return batchKeys.toString();
  }

  public LinkedHashSet<String> getBatchKeys() {
    return batchKeys;
  }

}
