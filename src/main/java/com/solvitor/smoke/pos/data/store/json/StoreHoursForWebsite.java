/*
 * Holds a store's weekly opening hours and website notices as a Jackson-mapped JSON object, keyed
 * "day_1" to "day_7" plus exceptions, banner, customBanner and updatedOn. Jackson fills it through
 * the no-argument constructor followed by the annotated setters, and writes it back through the
 * getters in the fixed property order. Both constructors stamp updatedOn with the current time, so
 * a fresh object always carries a timestamp. Any JSON key without a named field is kept in a side
 * map and emitted again on output, so round-tripping does not drop unknown keys.
 */
package com.solvitor.smoke.pos.data.store.json;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * With NON_NULL, any field left null is omitted from the output rather than written as null, and
 * the listed order fixes the key sequence of the written object.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
  "day_1",
  "day_2",
  "day_3",
  "day_4",
  "day_5",
  "day_6",
  "day_7",
  "exceptions",
  "banner",
  "customBanner",
  "updatedOn"
})
public class StoreHoursForWebsite {

  @JsonProperty("day_1")
  private Day1 day1;
  @JsonProperty("day_2")
  private Day2 day2;
  @JsonProperty("day_3")
  private Day3 day3;
  @JsonProperty("day_4")
  private Day4 day4;
  @JsonProperty("day_5")
  private Day5 day5;
  @JsonProperty("day_6")
  private Day6 day6;
  @JsonProperty("day_7")
  private Day7 day7;
  @JsonProperty("exceptions")
  private String exceptions;
  @JsonProperty("banner")
  private String banner;
  @JsonProperty("customBanner")
  private String customBanner;
  @JsonProperty("updatedOn")
  private String updatedOn;
  // Excluded as a bean property itself; it is read and filled only through the any-getter and
  // any-setter below, starting empty for each instance.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new HashMap<String, Object>();

  /**
   * No args constructor for use in serialization
   *
   */
  public StoreHoursForWebsite() {
  	// During deserialization this stamp stays only when the incoming JSON has no updatedOn key,
  	// because Jackson calls setUpdatedOn after construction when the key is present.
  	updatedOn = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis());
  }

  // updatedOn is always stamped with the current time; the passed value is not used
  public StoreHoursForWebsite(Day1 day1, Day2 day2, Day3 day3, Day4 day4, Day5 day5, Day6 day6, Day7 day7, String exceptions, String banner, String customBanner, String updatedOn) {
    super();
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.day6 = day6;
    this.day7 = day7;
    this.exceptions = exceptions;
    this.banner = banner;
    this.customBanner = customBanner;
    this.updatedOn = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis());
  }

  @JsonProperty("day_1")
  public Day1 getDay1() {
    return day1;
  }

  @JsonProperty("day_1")
  public void setDay1(Day1 day1) {
    this.day1 = day1;
  }

  @JsonProperty("day_2")
  public Day2 getDay2() {
    return day2;
  }

  @JsonProperty("day_2")
  public void setDay2(Day2 day2) {
    this.day2 = day2;
  }

  @JsonProperty("day_3")
  public Day3 getDay3() {
    return day3;
  }

  @JsonProperty("day_3")
  public void setDay3(Day3 day3) {
    this.day3 = day3;
  }

  @JsonProperty("day_4")
  public Day4 getDay4() {
    return day4;
  }

  @JsonProperty("day_4")
  public void setDay4(Day4 day4) {
    this.day4 = day4;
  }

  @JsonProperty("day_5")
  public Day5 getDay5() {
    return day5;
  }

  @JsonProperty("day_5")
  public void setDay5(Day5 day5) {
    this.day5 = day5;
  }

  @JsonProperty("day_6")
  public Day6 getDay6() {
    return day6;
  }

  @JsonProperty("day_6")
  public void setDay6(Day6 day6) {
    this.day6 = day6;
  }

  @JsonProperty("day_7")
  public Day7 getDay7() {
    return day7;
  }

  @JsonProperty("day_7")
  public void setDay7(Day7 day7) {
    this.day7 = day7;
  }

  @JsonProperty("exceptions")
  public String getExceptions() {
    return exceptions;
  }

  @JsonProperty("exceptions")
  public void setExceptions(String exceptions) {
    this.exceptions = exceptions;
  }

  @JsonProperty("banner")
  public String getBanner() {
    return banner;
  }

  @JsonProperty("banner")
  public void setBanner(String banner) {
    this.banner = banner;
  }

  @JsonProperty("updatedOn")
  public String getUpdatedOn() {
    return updatedOn;
  }

  @JsonProperty("customBanner")
  public void setCustomBanner(String customBanner) {
    this.customBanner = customBanner;
  }

  // Each map entry is written as a top-level key beside the named properties; the live map is
  // returned, so changes a caller makes to it show up in later serialization.
  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  // Called by Jackson for each unrecognised key; a repeated name replaces the earlier value.
  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

  // Replaces the construction-time stamp, for example with the value read from stored JSON.
  @JsonProperty("updatedOn")
  public void setUpdatedOn(String updatedOn) {
    this.updatedOn = updatedOn;
  }

  @JsonProperty("customBanner")
  public String getCustomBanner() {
    return customBanner;
  }

  @Override
  public String toString() {
    return "StoreHoursForWebsite [day1=" + day1 + ", day2=" + day2 + ", day3=" + day3 + ", day4="
        + day4 + ", day5=" + day5 + ", day6=" + day6 + ", day7=" + day7 + ", exceptions="
        + exceptions + ", banner=" + banner + ", customBanner=" + customBanner + ", updatedOn="
        + updatedOn + ", additionalProperties=" + additionalProperties + "]";
  }

}
