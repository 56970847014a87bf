/*
 * Jackson-bound holder for a polled lookup reply. Each property is mapped to its JSON key on both
 * the field and its accessors, and unknown keys are skipped when reading, so a reply with extra
 * properties still parses.
 */
package com.solvitor.modules.smsModule.data.api.phoneNumberLookup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A polled number lookup: its id, its status (IN_PROGRESS, COMPLETE, PARTIAL_COMPLETE or FAILED)
 * and, once done, one result per number looked up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NumberLookupRequest {

    /**
     * No default value, so this stays null until a reply carrying requestId is read into the
     * object or the setter is called.
     */
    @JsonProperty("requestId")
    private String requestId;
    @JsonProperty("status")
    private String status;
    /**
     * Left null rather than empty when the reply has no result key, so a lookup still in progress
     * gives null here.
     */
    @JsonProperty("result")
    private List<Result> result;

    @JsonProperty("requestId")
    public String getRequestId() {
        return requestId;
    }

    @JsonProperty("requestId")
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("result")
    public List<Result> getResult() {
        return result;
    }

    @JsonProperty("result")
    public void setResult(List<Result> result) {
        this.result = result;
    }
}
