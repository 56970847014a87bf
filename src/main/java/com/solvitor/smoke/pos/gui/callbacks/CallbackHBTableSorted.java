/*
 * Table callback that is also told when an HBTable was sorted.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

public interface CallbackHBTableSorted extends CallbackHBTable {
  void sorted(HBTable sorted);
}
