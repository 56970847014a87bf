/*
 * Carries the body of a transaction change, written as the keys action, transaction_amount and
 * tip_amount in that order. The amounts are sent as strings exactly as the caller gives them, with
 * no formatting here.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;

/**
 * The changed fields of a transaction: a tip adjust (new total and tip) or an action such as void.
 * Null fields are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "action",
    "transaction_amount",
    "tip_amount"
})
public class TransactionAdjustment {

    @JsonProperty("action")
    private String action;
    @JsonProperty("transaction_amount")
    private String transactionAmount;
    @JsonProperty("tip_amount")
    private String tipAmount;

    // Leaves all three fields null, so it serializes to an empty object until setters fill it.
    public TransactionAdjustment() {
    }

    // Sets only the action, so both amount keys are left out of the JSON.
    public TransactionAdjustment(String action) {
        this.action = action;
    }

    // Fixes the action to PayaConstants.ACTION_TIP_ADJUST, so this form always describes a tip
    // adjust; the caller passes the new total and the tip, both already as text.
    public TransactionAdjustment(String transactionAmount, String tipAmount) {
        this.action = PayaConstants.ACTION_TIP_ADJUST;
        this.transactionAmount = transactionAmount;
        this.tipAmount = tipAmount;
    }

    @JsonProperty("action")
    public String getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(String action) {
        this.action = action;
    }

    @JsonProperty("transaction_amount")
    public String getTransactionAmount() {
        return transactionAmount;
    }

    @JsonProperty("transaction_amount")
    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    @JsonProperty("tip_amount")
    public String getTipAmount() {
        return tipAmount;
    }

    @JsonProperty("tip_amount")
    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }
}
