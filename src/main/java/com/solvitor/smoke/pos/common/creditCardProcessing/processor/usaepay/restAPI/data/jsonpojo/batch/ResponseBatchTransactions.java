/*
 * Maps a response with a "total" number and a "data" array, and reads each array entry as a
 * USAePayTransactionResponse.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.USAePayTransactionResponse;

import java.util.List;

/**
 * List of the transactions of a batch.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "total",
    "data"
})
public class ResponseBatchTransactions {

    // Taken as sent and not checked against data.size(), so the two values can differ.
    @JsonProperty("total")
    private Integer total;
    // Null when the key is absent, so callers must check for null before iterating.
    @JsonProperty("data")
    private List<USAePayTransactionResponse> data;

    public ResponseBatchTransactions() {
    }

    @JsonProperty("total")
    public Integer getTotal() {
        return total;
    }

    @JsonProperty("total")
    public void setTotal(Integer total) {
        this.total = total;
    }

    @JsonProperty("data")
    public List<USAePayTransactionResponse> getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(List<USAePayTransactionResponse> data) {
        this.data = data;
    }
}
