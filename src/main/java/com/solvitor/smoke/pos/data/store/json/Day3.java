package com.solvitor.smoke.pos.data.store.json;

import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;

/**
 * Day 3 of the hours sent to the website (day_3 of StoreHoursForWebsite).
 */
public class Day3 extends Day1 {

  /**
   * Declared because the one-argument constructor removes the implicit no-arg one.
   */
  public Day3() {
  }

  public Day3(StoreHoursForDay hour) {
    super(hour);
  }
}
