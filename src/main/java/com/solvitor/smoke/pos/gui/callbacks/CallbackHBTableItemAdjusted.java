/*
 * Table callback that is also told an HBItem was adjusted, along with the selected object.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;

public interface CallbackHBTableItemAdjusted extends CallbackHBTable {
  void itemAdjusted(HBItem item, HBObject selected);
}
