package com.solvitor.smoke.pos.data.store.json;

import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;

/**
 * Day 7 of the hours sent to the website (day_7 of StoreHoursForWebsite).
 */
public class Day7 extends Day1 {

  /**
   * Declared because the one-argument constructor removes the implicit no-arg one.
   */
  public Day7() {
  }

  public Day7(StoreHoursForDay hour) {
    super(hour);
  }
}
