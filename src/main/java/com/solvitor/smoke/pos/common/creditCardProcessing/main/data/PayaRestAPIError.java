/*
 * Holds the JSON error body of a failed Paya call for Jackson: the "errors" key binds to an Errors
 * object, every other top-level key goes through the any-setter into a map, and the any-getter
 * writes those keys back flat when serialized.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Error body of a failed Paya call: the "errors" object, and every other key kept in
 * additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "errors"
})
public class PayaRestAPIError {

    @JsonProperty("errors")
    private Errors errors;
    // Kept out of named properties so its entries appear as top-level keys, not under
    // "additionalProperties"; it starts empty, and a repeated key keeps the last value put.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public PayaRestAPIError() {
    }

    @JsonProperty("errors")
    public Errors getErrors() {
        return errors;
    }

    @JsonProperty("errors")
    public void setErrors(Errors errors) {
        this.errors = errors;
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
