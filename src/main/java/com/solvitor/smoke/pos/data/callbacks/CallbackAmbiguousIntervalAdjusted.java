/*
 * Receives an adjusted AmbiguousInterval and supplies the dialog user through CallbackUser.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;

public interface CallbackAmbiguousIntervalAdjusted extends CallbackUser {
	
	void setAmbiguousInterval(AmbiguousInterval startDateOrEndDate);

}
