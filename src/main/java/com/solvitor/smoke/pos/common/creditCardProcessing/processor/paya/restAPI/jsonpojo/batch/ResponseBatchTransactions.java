/*
 * Jackson target for a response whose "transactions" key holds an array, each element bound to a
 * TransactionForResponse from the transaction package. A missing key leaves the list null, and
 * NON_NULL then leaves it out when the object is serialized.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionForResponse;

import java.util.List;

/**
 * List of transactions, such as those of a batch or those with one transaction API id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "transactions"
})
public class ResponseBatchTransactions {

    // Null, not empty, when the response has no "transactions" key, so a caller must check before
    // looping over it.
    @JsonProperty("transactions")
    private List<TransactionForResponse> transactions;

    public ResponseBatchTransactions() {
    }

    @JsonProperty("transactions")
    public List<TransactionForResponse> getTransactions() {
        return transactions;
    }

    @JsonProperty("transactions")
    public void setTransactions(List<TransactionForResponse> transactions) {
        this.transactions = transactions;
    }
}
