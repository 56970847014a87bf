package com.solvitor.modules.smsModule.data.api.phoneNumberLookup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to a new number lookup; it carries the id to poll the lookup with. A reply without a
 * request id means the lookup was not placed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NumberLookupResponse {

    /**
     * Null when the reply has no requestId; unknown fields are ignored, so an error body still
     * reads and shows up as null here.
     */
    @JsonProperty("requestId")
    private String requestId;

    @JsonProperty("requestId")
    public String getRequestId() {
        return requestId;
    }

    @JsonProperty("requestId")
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
