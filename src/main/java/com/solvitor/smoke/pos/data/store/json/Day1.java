/*
 * Maps one day of store hours to JSON through Jackson: the copying constructor takes its five
 * values from a StoreHoursForDay, the annotations fix each JSON key and the order of the keys, and
 * any null value is left out of the output.
 */
package com.solvitor.smoke.pos.data.store.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;

/**
 * One day of the hours sent to the website (day_1 of StoreHoursForWebsite); Day2 to Day7 carry
 * the same fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
  "name",
  "date",
  "hours_open",
  "hours_closed",
  "exception"
})
public class Day1 {

  // There are no setters, so when Jackson reads JSON back it fills these private fields directly
  // through their annotations.
  @JsonProperty("name")
  private String name;
  @JsonProperty("date")
  private String date;
  @JsonProperty("hours_open")
  private String hoursOpen;
  @JsonProperty("hours_closed")
  private String hoursClosed;
  @JsonProperty("exception")
  private String exception;

  /**
   * No args constructor for use in serialization
   */
  public Day1() {
  }

  public Day1(StoreHoursForDay hour) {
    this.name = hour.getName();
    this.date = hour.getDate();
    this.hoursOpen = hour.getHours_open();
    this.hoursClosed = hour.getHours_closed();
    this.exception = hour.getException();
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("date")
  public String getDate() {
    return date;
  }

  @JsonProperty("hours_open")
  public String getHoursOpen() {
    return hoursOpen;
  }

  @JsonProperty("hours_closed")
  public String getHoursClosed() {
    return hoursClosed;
  }

  @JsonProperty("exception")
  public String getException() {
    return exception;
  }

  @Override
  public String toString() {
    // Missing hours print as "null". The exception is added only when present, so hours 9:00 and
    // 17:00 with no exception end in "9:00-17:00".
    return name + " " + date + " " + hoursOpen + "-" + hoursClosed + (exception != null ? " " + exception : "");
  }
}
