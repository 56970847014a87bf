/*
 * Adds sales-person change and item-tax view actions to the table callbacks.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackJTableTransactionItem extends CallbackHBTable {
	
	void changeSalesPerson();
	
	void viewTaxOnItem();
	
}
