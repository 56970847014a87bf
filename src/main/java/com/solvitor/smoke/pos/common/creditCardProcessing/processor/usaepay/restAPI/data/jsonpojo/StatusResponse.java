/*
 * Reads the "status" string of a response and lets callers test it with isSuccess.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Status answer of a call that returns no object, such as deleting a stored payment method.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "status"
})
public class StatusResponse {

    @JsonProperty("status")
    private String status;

    public StatusResponse() {
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    // Compares ignoring case, so "success" and "SUCCESS" both count, while null or any other text
    // gives false. JsonIgnore keeps this getter from being written out as a property.
    @JsonIgnore
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }
}
