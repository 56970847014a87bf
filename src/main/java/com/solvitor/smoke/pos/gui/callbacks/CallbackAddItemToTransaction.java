/*
 * Callback through which a caller adds items, or a gift card amount for rounding, to the current
 * transaction. It also asks which account items the transaction already holds. Both add methods
 * return the resulting TransactionNumbers.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashSet;
import java.util.LinkedList;

public interface CallbackAddItemToTransaction {

  TransactionNumbers addItemsToTransaction(
      HBUser hbUser,
      LinkedList<TransactionItem> items
  );

  HashSet<Integer> getAccountItemsAlreadyOnTransactionIds();

  TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers();

  boolean transactionContainsAccountItems();

  TransactionNumbers addVirtualGiftCardToTransactionForRounding(
      HBUser hbUser,
      Double amount,
      Integer itemId
  );

}
