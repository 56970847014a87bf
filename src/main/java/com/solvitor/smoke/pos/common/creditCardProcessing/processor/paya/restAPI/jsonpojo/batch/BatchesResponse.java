/*
 * Jackson target for a response whose "transactionbatches" key holds an array, each element bound
 * to a TransactionBatch. A missing key leaves the list null, and NON_NULL then leaves it out when
 * the object is written back.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * List of transaction batches.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "transactionbatches"
})
public class BatchesResponse {

    // Null, not empty, when the key is absent, so callers check before looping.
    @JsonProperty("transactionbatches")
    private List<TransactionBatch> transactionbatches;

    public BatchesResponse() {
    }

    @JsonProperty("transactionbatches")
    public List<TransactionBatch> getTransactionbatches() {
        return transactionbatches;
    }

    @JsonProperty("transactionbatches")
    public void setTransactionbatches(List<TransactionBatch> transactionbatches) {
        this.transactionbatches = transactionbatches;
    }
}
