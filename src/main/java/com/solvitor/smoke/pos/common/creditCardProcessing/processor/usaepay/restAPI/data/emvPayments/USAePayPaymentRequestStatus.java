/*
 * Jackson data holder for the status of a terminal payment request. Type, key, status and
 * expiration are read as plain strings, and a nested "transaction" object, when present, is read
 * into a Transaction. Any key missing from the JSON leaves its field null, and NON_NULL omits it
 * again when the object is written.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Transaction;

/**
 * Status of a payment request sent to a card terminal through the payment engine.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "key",
    "status",
    "expiration",
    "transaction"
})
public class USAePayPaymentRequestStatus {

    @JsonProperty("type")
    private String type;
    @JsonProperty("key")
    private String key;
    @JsonProperty("status")
    private String status;
    @JsonProperty("expiration")
    private String expiration;
    // Filled only when the JSON contains a "transaction" object, so callers must check for null
    // before reading it.
    @JsonProperty("transaction")
    private Transaction transaction;

    // Jackson creates the object empty with this constructor and fills it through the setters.
    public USAePayPaymentRequestStatus() {
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("expiration")
    public String getExpiration() {
        return expiration;
    }

    @JsonProperty("expiration")
    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    @JsonProperty("transaction")
    public Transaction getTransaction() {
        return transaction;
    }

    @JsonProperty("transaction")
    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
