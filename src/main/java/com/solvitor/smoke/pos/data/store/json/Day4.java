package com.solvitor.smoke.pos.data.store.json;

import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;

/**
 * Day 4 of the hours sent to the website (day_4 of StoreHoursForWebsite).
 */
public class Day4 extends Day1 {

  /**
   * Declared because the one-argument constructor removes the implicit no-arg one.
   */
  public Day4() {
  }

  public Day4(StoreHoursForDay hour) {
    super(hour);
  }
}
