/*
 * Callback told when an EventOccurrence is added or removed, which also supplies the selected
 * user.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.reporting.EventOccurrence;

public interface CallbackEventAdded extends CallbackUser{
  void eventAdded(EventOccurrence eventOccurrence);
  void eventRemoved(EventOccurrence eventOccurrence);
}
