/*
 * Request body for the adjust command on an existing transaction. Each of the two constructors
 * fills a different subset of fields and leaves the rest null, so Jackson omits those from the
 * JSON.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.AmountDetail;

/**
 * Body of an adjust of an existing transaction: either a tip (the amount becomes the original amount
 * plus the tip) or the order id that links it to a sale of this system. Null fields are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "command",
    "trankey",
    "refnum",
    "amount",
    "amount_detail",
    "orderid"
})
public class TransactionAdjustRequest {

    @JsonProperty("command")
    private String command;
    @JsonProperty("trankey")
    private String trankey;
    @JsonProperty("refnum")
    private String refnum;
    @JsonProperty("amount")
    private String amount;
    @JsonProperty("amount_detail")
    private AmountDetail amountDetail;
    @JsonProperty("orderid")
    private String orderid;

    public TransactionAdjustRequest() {
    }

    // Both convenience constructors write this value as the command property.
    public static final String COMMAND_ADJUST = "cc:adjust";

    // The trankey and refnum are sent as given; if either is null, it is left out of the JSON.
    public TransactionAdjustRequest(String trankey, String refnum, double originalAmount, double tip) {
        this.command = COMMAND_ADJUST;
        this.trankey = trankey;
        this.refnum = refnum;
        // The new total is the original amount plus the tip, passed through Utils.round and then
        // turned into text. For example, 20.0 plus 3.5 is 23.5 before Utils.round is applied.
        this.amount = String.valueOf(Utils.round(originalAmount + tip));
        // The tip goes into amount_detail as its String.valueOf text, without the Utils.round call
        // used on the total, so a tip of 3.5 is sent as "3.5".
        this.amountDetail = new AmountDetail(String.valueOf(tip));
    }

    // This order-id form sets no amount, amount detail or refnum, so those stay out of the JSON.
    public TransactionAdjustRequest(String trankey, Integer transactionId) {
        this.command = COMMAND_ADJUST;
        this.trankey = trankey;
        // A null transactionId becomes the text "null" through String.valueOf, so the orderid
        // property is still written.
        this.orderid = String.valueOf(transactionId);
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

    @JsonProperty("refnum")
    public String getRefnum() {
        return refnum;
    }

    @JsonProperty("refnum")
    public void setRefnum(String refnum) {
        this.refnum = refnum;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @JsonProperty("amount_detail")
    public AmountDetail getAmountDetail() {
        return amountDetail;
    }

    @JsonProperty("amount_detail")
    public void setAmountDetail(AmountDetail amountDetail) {
        this.amountDetail = amountDetail;
    }

    @JsonProperty("orderid")
    public String getOrderid() {
        return orderid;
    }

    @JsonProperty("orderid")
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
