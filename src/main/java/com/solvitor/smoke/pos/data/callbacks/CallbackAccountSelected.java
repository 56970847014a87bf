/*
 * Notified with the HBAccount a user picked.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.customers.HBAccount;

public interface CallbackAccountSelected {

	void accountSelected(HBAccount account);

}
