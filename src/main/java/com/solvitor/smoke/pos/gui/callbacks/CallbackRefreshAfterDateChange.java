/*
 * Callback given an id and a new DateTime when dates change, which also supplies the selected
 * user.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import org.joda.time.DateTime;

public interface CallbackRefreshAfterDateChange extends CallbackUser {

  void datesWereChanged(int id, DateTime newDate);

}
