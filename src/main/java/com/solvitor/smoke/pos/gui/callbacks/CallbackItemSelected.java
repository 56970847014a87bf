/*
 * Callback receiving a chosen HBItem, which also supplies the selected user.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.item.HBItem;

public interface CallbackItemSelected extends CallbackUser {
  void itemSelected(HBItem item);
}
