/*
 * Contract for adding items to a transaction for a given user, returning the resulting
 * TransactionNumbers. It also adds or removes a virtual gift card entry for a rounding amount tied
 * to a payment id, and reports which account items are already on the transaction.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashSet;
import java.util.LinkedList;

public interface CallbackAddItemToTransaction {

    TransactionNumbers addItemsToTransaction(HBUser userAddingItem, LinkedList<TransactionItem> items);
    TransactionNumbers virtualGiftCardForRoundingAddItem(HBUser userAddingItem, Double roundingAmount, Integer paymentId);
    TransactionNumbers virtualGiftCardForRoundingRemove(HBUser userRemovingItem);

    HashSet<Integer> getAccountItemsAlreadyOnTransactionIds();
    TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers();
    boolean transactionContainsAccountItems();

}
