/*
 * Builds the JSON body that asks a terminal to run a sale, taking the device key, amount and order
 * id from a CCPPaymentRequest. Fields are written in the order devicekey, command, amount,
 * orderid, and null ones are omitted. The no-argument constructor and setters let Jackson read the
 * same shape back.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentRequest;

/**
 * Body of a payment request that starts a sale on a card terminal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "devicekey",
    "command",
    "amount",
    "orderid"
})
public class USAePayPaymentRequest {

    @JsonProperty("devicekey")
    private String devicekey;
    @JsonProperty("command")
    private String command;
    @JsonProperty("amount")
    private String amount;
    @JsonProperty("orderid")
    private String orderid;

    // Jackson uses this to read the body back; every field stays null until it is set.
    public USAePayPaymentRequest() {
    }

    // The command is always "sale". The amount is turned into text with String.valueOf, so it is
    // sent in the default text form of the request's amount. The transaction API id is reused as
    // the order id.
    public USAePayPaymentRequest(CCPPaymentRequest paymentRequest) {
        this.devicekey = paymentRequest.getDeviceKey();
        this.command = "sale";
        this.amount = String.valueOf(paymentRequest.getAmount());
        this.orderid = paymentRequest.getTransactionApiId();
    }

    @JsonProperty("devicekey")
    public String getDevicekey() {
        return devicekey;
    }

    @JsonProperty("devicekey")
    public void setDevicekey(String devicekey) {
        this.devicekey = devicekey;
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

    @JsonProperty("orderid")
    public String getOrderid() {
        return orderid;
    }

    @JsonProperty("orderid")
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
