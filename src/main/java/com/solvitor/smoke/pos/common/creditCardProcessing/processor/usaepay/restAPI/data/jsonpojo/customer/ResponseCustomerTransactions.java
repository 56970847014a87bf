/*
 * Jackson target for a customer's transaction history. The data array is read into
 * USAePayTransactionResponse objects, the same type used for single transaction answers, so each
 * entry can be turned into a CCPTransaction with getCCPTransaction.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.USAePayTransactionResponse;

import java.util.List;

/**
 * List of the transactions of a customer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "data"
})
public class ResponseCustomerTransactions {

    // This is null when the data key is missing, and then there is nothing to map.
    @JsonProperty("data")
    private List<USAePayTransactionResponse> transactions;

    public ResponseCustomerTransactions() {
    }

    @JsonProperty("data")
    public List<USAePayTransactionResponse> getTransactions() {
        return transactions;
    }

    @JsonProperty("data")
    public void setTransactions(List<USAePayTransactionResponse> transactions) {
        this.transactions = transactions;
    }
}
