/*
 * Notified with the HBItem a user picked; also supplies a dialog user.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.item.HBItem;

public interface CallbackItemSelected extends CallbackUser {
	
	void itemSelected(HBItem item);
	
}
