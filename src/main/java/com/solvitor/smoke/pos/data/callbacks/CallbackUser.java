/*
 * Supplies the HBUser that dialogs opened through a callback should use.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.user.HBUser;

public interface CallbackUser {

	HBUser getUserForDialog();

}
