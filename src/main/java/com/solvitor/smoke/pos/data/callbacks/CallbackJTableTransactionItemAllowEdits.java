/*
 * Adds removal, quantity change and per-row SKU change to the transaction-item table callbacks.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackJTableTransactionItemAllowEdits extends CallbackJTableTransactionItem {
	
	void removeSelectedItems();
	
	void changeQuantityToSpecificAmount();
	
	void changeItemSku(int rowIndex);
	
}
