/*
 * Jackson data holder that becomes the JSON body of a charge against a customer's saved payment
 * method, which is named by the customer key and the payment-method key. The caller fills it
 * through the setters and hands it to Jackson, which drops null fields and writes the rest in the
 * fixed property order.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Body of a sale charged to a stored payment method of a customer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "command",
    "custkey",
    "paymethod_key",
    "amount",
    "description"
})
public class CustomerTransactionRequest {

    @JsonProperty("command")
    private String command;
    @JsonProperty("custkey")
    private String custkey;
    @JsonProperty("paymethod_key")
    private String paymethodKey;
    // The amount travels as a string, so the caller chooses its decimal formatting; nothing here
    // parses or checks it.
    @JsonProperty("amount")
    private String amount;
    @JsonProperty("description")
    private String description;

    // Jackson creates instances through this no-arg constructor, and since there is no other
    // constructor, every field starts null.
    public CustomerTransactionRequest() {
    }

    @JsonProperty("command")
    public String getCommand() {
        return command;
    }

    @JsonProperty("command")
    public void setCommand(String command) {
        this.command = command;
    }

    @JsonProperty("custkey")
    public String getCustkey() {
        return custkey;
    }

    @JsonProperty("custkey")
    public void setCustkey(String custkey) {
        this.custkey = custkey;
    }

    @JsonProperty("paymethod_key")
    public String getPaymethodKey() {
        return paymethodKey;
    }

    @JsonProperty("paymethod_key")
    public void setPaymethodKey(String paymethodKey) {
        this.paymethodKey = paymethodKey;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }
}
