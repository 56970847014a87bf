package com.solvitor.smoke.pos.data.store.json;

import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;

/**
 * Day 6 of the hours sent to the website (day_6 of StoreHoursForWebsite).
 */
public class Day6 extends Day1 {

  /**
   * Declared because the one-argument constructor removes the implicit no-arg one.
   */
  public Day6() {
  }

  public Day6(StoreHoursForDay hour) {
    super(hour);
  }
}
