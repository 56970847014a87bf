/*
 * Request body for a refund, built either field by field through the setters or in one step with
 * the three-argument constructor, then serialized by Jackson with null fields dropped.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Body of a refund of an earlier transaction, named by its tran key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "command",
    "trankey",
    "amount"
})
public class RefundRequest {

    @JsonProperty("command")
    private String command;
    @JsonProperty("trankey")
    private String trankey;
    @JsonProperty("amount")
    private String amount;

    public RefundRequest() {
    }

    // Jackson still uses the no-arg constructor when reading, because this constructor carries no
    // creator annotation.
    public RefundRequest(String command, String trankey, double amount) {
        this.command = command;
        this.trankey = trankey;
        // String.valueOf on a double gives Java's shortest text form, so 12.5 becomes "12.5" and
        // 10 becomes "10.0"; no rounding is applied here.
        this.amount = String.valueOf(amount);
    }

    @JsonProperty("command")
    public String getCommand() {
        return command;
    }

    @JsonProperty("command")
    public void setCommand(String command) {
        this.command = command;
    }

    @JsonProperty("trankey")
    public String getTrankey() {
        return trankey;
    }

    @JsonProperty("trankey")
    public void setTrankey(String trankey) {
        this.trankey = trankey;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }
}
