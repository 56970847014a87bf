/*
 * Callback receiving an adjusted AmbiguousInterval, which also supplies the selected user.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;

public interface CallbackAmbiguousIntervalAdjusted extends CallbackUser{

  void setAmbiguousInterval(AmbiguousInterval ambiguousInterval);
}
