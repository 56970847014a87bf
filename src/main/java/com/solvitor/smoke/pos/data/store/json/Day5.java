package com.solvitor.smoke.pos.data.store.json;

import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;

/**
 * Day 5 of the hours sent to the website (day_5 of StoreHoursForWebsite).
 */
public class Day5 extends Day1 {

  /**
   * Declared because the one-argument constructor removes the implicit no-arg one.
   */
  public Day5() {
  }

  public Day5(StoreHoursForDay hour) {
    super(hour);
  }
}
