/*
 * Jackson target that reads only the result field of a void or unvoid answer, leaving any
 * comparison with the approval text to the caller.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Answer to a void or unvoid; "Approved" in result means it went through.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "result"
})
public class TransactionVoidResponse {

    // This is null if the answer carries no result property.
    @JsonProperty("result")
    private String result;

    public TransactionVoidResponse() {
    }

    @JsonProperty("result")
    public String getResult() {
        return result;
    }

    @JsonProperty("result")
    public void setResult(String result) {
        this.result = result;
    }
}
