/*
 * Binds one phone-number lookup result from JSON whose keys contain spaces and dots, such as
 * "Response Code" and "E.164 Format". Each known key maps to a typed field through the same
 * @JsonProperty name on the field, getter and setter. Any key not listed is kept in an ordered map
 * and written back at the top level. Output puts the listed keys in a fixed order and leaves out
 * null fields.
 */
package com.solvitor.modules.smsModule.data.api.phoneNumberLookup;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NON_NULL drops a field from output when it was absent on input or never set. The order list must
 * use the exact JSON names, not the Java field names.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "Response Code",
    "Message",
    "E.164 Format",
    "Formatted",
    "Country",
    "Line Type",
    "Line Provider",
    "Mobile Country Code",
    "Mobile Network Code"
})
public class Result {

    // Response Code is the only numeric field. A value that cannot be read as a number fails
    // binding instead of going to the extra map.
    @JsonProperty("Response Code")
    private Integer responseCode;
    @JsonProperty("Message")
    private String message;
    @JsonProperty("E.164 Format")
    private String e164Format;
    @JsonProperty("Formatted")
    private String formatted;
    @JsonProperty("Country")
    private String country;
    @JsonProperty("Line Type")
    private String lineType;
    @JsonProperty("Line Provider")
    private String lineProvider;
    @JsonProperty("Mobile Country Code")
    private String mobileCountryCode;
    @JsonProperty("Mobile Network Code")
    private String mobileNetworkCode;
    // Marked ignored so Jackson does not write the map as a nested "additionalProperties" object;
    // its entries reach JSON only through the any-getter. LinkedHashMap keeps unknown keys in the
    // order they were read.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new LinkedHashMap<String, Object>();

    @JsonProperty("Response Code")
    public Integer getResponseCode() {
        return responseCode;
    }

    @JsonProperty("Response Code")
    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    @JsonProperty("Message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("Message")
    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("E.164 Format")
    public String getE164Format() {
        return e164Format;
    }

    @JsonProperty("E.164 Format")
    public void setE164Format(String e164Format) {
        this.e164Format = e164Format;
    }

    @JsonProperty("Formatted")
    public String getFormatted() {
        return formatted;
    }

    @JsonProperty("Formatted")
    public void setFormatted(String formatted) {
        this.formatted = formatted;
    }

    @JsonProperty("Country")
    public String getCountry() {
        return country;
    }

    @JsonProperty("Country")
    public void setCountry(String country) {
        this.country = country;
    }

    @JsonProperty("Line Type")
    public String getLineType() {
        return lineType;
    }

    @JsonProperty("Line Type")
    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    @JsonProperty("Line Provider")
    public String getLineProvider() {
        return lineProvider;
    }

    @JsonProperty("Line Provider")
    public void setLineProvider(String lineProvider) {
        this.lineProvider = lineProvider;
    }

    @JsonProperty("Mobile Country Code")
    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    @JsonProperty("Mobile Country Code")
    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    @JsonProperty("Mobile Network Code")
    public String getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    @JsonProperty("Mobile Network Code")
    public void setMobileNetworkCode(String mobileNetworkCode) {
        this.mobileNetworkCode = mobileNetworkCode;
    }

    // Returns the live map, not a copy, so changes made through it alter what this object
    // serializes.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each incoming key that has no matching property. A repeated key
    // replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
