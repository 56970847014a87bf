/*
 * Callback that receives the HBAccount a user chose.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.customers.HBAccount;

public interface CallbackAccountSelected {

  void accountSelected(HBAccount account);

}
