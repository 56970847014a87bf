/*
 * Table callback that adds actions to change the salesperson and view tax on an item.
 */
package com.solvitor.smoke.pos.gui.callbacks;

public interface CallbackJTableTransactionItem extends CallbackHBTable {

  void changeSalesPerson();

  void viewTaxOnItem();

}
