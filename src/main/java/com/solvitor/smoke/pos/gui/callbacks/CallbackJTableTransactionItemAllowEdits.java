/*
 * Extends the transaction item table callback with removal, quantity and SKU edits.
 */
package com.solvitor.smoke.pos.gui.callbacks;

public interface CallbackJTableTransactionItemAllowEdits extends CallbackJTableTransactionItem {

  void removeSelectedItems();
  void changeQuantityToSpecificAmount();

  void changeItemSku(int sku);
}
