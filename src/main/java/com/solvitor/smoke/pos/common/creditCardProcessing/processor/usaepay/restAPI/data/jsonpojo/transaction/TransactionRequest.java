/*
 * Request body for a card sale, filled through the setters and serialized by Jackson in the fixed
 * property order. Any field left unset stays null and is omitted, so a caller sends only what it
 * sets.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Creditcard;

/**
 * Body of a card sale posted to the transactions endpoint.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "command",
    "amount",
    "description",
    "comments",
    "invoice",
    "orderid",
    "creditcard"
})
public class TransactionRequest {

    // The caller sets the command text; this class has no default or constant for it.
    @JsonProperty("command")
    private String command;
    // The amount is a string chosen by the caller, so any formatting or rounding must happen
    // before it is set.
    @JsonProperty("amount")
    private String amount;
    @JsonProperty("description")
    private String description;
    @JsonProperty("comments")
    private String comments;
    @JsonProperty("invoice")
    private String invoice;
    // The order id is written as text and is independent of invoice; either one may be left null.
    @JsonProperty("orderid")
    private String orderid;
    // The nested card data is written as a JSON object under creditcard, following the Creditcard
    // class's own mapping.
    @JsonProperty("creditcard")
    private Creditcard creditcard;

    // This is the only constructor, used by callers and by Jackson alike, and every field starts
    // null.
    public TransactionRequest() {
    }

    @JsonProperty("command")
    public String getCommand() {
        return command;
    }

    @JsonProperty("command")
    public void setCommand(String command) {
        this.command = command;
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

    @JsonProperty("comments")
    public String getComments() {
        return comments;
    }

    @JsonProperty("comments")
    public void setComments(String comments) {
        this.comments = comments;
    }

    @JsonProperty("invoice")
    public String getInvoice() {
        return invoice;
    }

    @JsonProperty("invoice")
    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    @JsonProperty("orderid")
    public String getOrderid() {
        return orderid;
    }

    @JsonProperty("orderid")
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    @JsonProperty("creditcard")
    public Creditcard getCreditcard() {
        return creditcard;
    }

    @JsonProperty("creditcard")
    public void setCreditcard(Creditcard creditcard) {
        this.creditcard = creditcard;
    }
}
