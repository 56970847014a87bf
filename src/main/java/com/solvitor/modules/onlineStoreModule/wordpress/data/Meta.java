/*
 * Jackson binding for a WordPress meta object: spay_email maps to its own field, while every other
 * key is stored in additionalProperties by the any-setter and written back as top-level keys by
 * the any-getter, so unknown keys survive a read-write round trip. Null values are left out on
 * output.
 */
package com.solvitor.modules.onlineStoreModule.wordpress.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"spay_email"})
public class Meta {

    @JsonProperty("spay_email")
    private String spayEmail;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("spay_email")
    public String getSpayEmail() {
        return spayEmail;
    }

    @JsonProperty("spay_email")
    public void setSpayEmail(String spayEmail) {
        this.spayEmail = spayEmail;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
