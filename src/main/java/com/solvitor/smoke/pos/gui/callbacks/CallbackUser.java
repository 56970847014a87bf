/*
 * Supplies the selected HBUser to the callbacks that extend this interface.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.user.HBUser;

public interface CallbackUser {
  HBUser getSelectedUser();
}
