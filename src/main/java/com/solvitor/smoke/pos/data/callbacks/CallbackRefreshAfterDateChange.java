/*
 * Receives a numbered date that changed; also supplies a dialog user.
 */
package com.solvitor.smoke.pos.data.callbacks;

import org.joda.time.DateTime;

public interface CallbackRefreshAfterDateChange extends CallbackUser {
	
	void datesWereChanged(int dateID, DateTime date);

}
