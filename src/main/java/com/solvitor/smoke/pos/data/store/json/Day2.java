package com.solvitor.smoke.pos.data.store.json;

import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;

/**
 * Day 2 of the hours sent to the website (day_2 of StoreHoursForWebsite).
 */
public class Day2 extends Day1 {

  /**
   * Declared because the one-argument constructor removes the implicit no-arg one.
   */
  public Day2() {
  }

  public Day2(StoreHoursForDay hour) {
    super(hour);
  }
}
