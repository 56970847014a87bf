/*
 * Notified when an EventOccurrence is added or removed; also supplies a dialog user.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.reporting.EventOccurrence;

public interface CallbackEventAdded extends CallbackUser {
	
	void eventAdded(EventOccurrence newEvent);

	void eventRemoved(EventOccurrence newEvent);

}
