/*
 * Holds the fields of one transaction for a payment request and maps each to a snake_case JSON key
 * that Jackson writes in the listed order. A caller builds it with the no-argument or the
 * two-argument constructor, fills the remaining fields through setters, and then hands the object
 * to serialization. Each getter and setter carries the same key as its field, so Jackson uses the
 * same names whether it reads or writes this class.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Transaction block of a sale request, sent directly or routed to a terminal. Null fields are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "action",
    "payment_method",
    "location_id",
    "product_transaction_id",
    "account_vault_id",
    "account_number",
    "exp_date",
    "transaction_amount",
    "description",
    "terminal_id",
    "transaction_api_id"
})
public class TransactionForRequest {

    // Every field is a String, including the amount and the expiry date, so nothing here formats
    // or range-checks a value; the caller supplies the exact text the JSON should carry.
    @JsonProperty("action")
    private String action;
    @JsonProperty("payment_method")
    private String paymentMethod;
    @JsonProperty("location_id")
    private String locationId;
    @JsonProperty("product_transaction_id")
    private String productTransactionId;
    @JsonProperty("account_vault_id")
    private String accountVaultId;
    @JsonProperty("account_number")
    private String accountNumber;
    @JsonProperty("exp_date")
    private String expDate;
    @JsonProperty("transaction_amount")
    private String transactionAmount;
    @JsonProperty("description")
    private String description;
    @JsonProperty("terminal_id")
    private String terminalId;
    @JsonProperty("transaction_api_id")
    private String transactionApiId;

    // Jackson uses the no-argument constructor when it creates this object from JSON.
    public TransactionForRequest() {
    }

    // Sets only the location and product transaction ids. Every other field stays null until its
    // setter runs, so those keys are absent from the JSON until then.
    public TransactionForRequest(String locationId, String productTransactionId) {
        this.locationId = locationId;
        this.productTransactionId = productTransactionId;
    }

    // The key on each accessor repeats its field's key. When renaming a key, keep the field,
    // getter and setter identical, or Jackson may treat them as separate properties.
    @JsonProperty("action")
    public String getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(String action) {
        this.action = action;
    }

    @JsonProperty("payment_method")
    public String getPaymentMethod() {
        return paymentMethod;
    }

    @JsonProperty("payment_method")
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @JsonProperty("location_id")
    public String getLocationId() {
        return locationId;
    }

    @JsonProperty("location_id")
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    @JsonProperty("product_transaction_id")
    public String getProductTransactionId() {
        return productTransactionId;
    }

    @JsonProperty("product_transaction_id")
    public void setProductTransactionId(String productTransactionId) {
        this.productTransactionId = productTransactionId;
    }

    @JsonProperty("account_vault_id")
    public String getAccountVaultId() {
        return accountVaultId;
    }

    @JsonProperty("account_vault_id")
    public void setAccountVaultId(String accountVaultId) {
        this.accountVaultId = accountVaultId;
    }

    @JsonProperty("account_number")
    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty("account_number")
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @JsonProperty("exp_date")
    public String getExpDate() {
        return expDate;
    }

    // The expiry date is stored exactly as given; no format is applied or checked.
    @JsonProperty("exp_date")
    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    @JsonProperty("transaction_amount")
    public String getTransactionAmount() {
        return transactionAmount;
    }

    // The amount passes through unchanged, for example "12.50" is written as
    // "transaction_amount":"12.50".
    @JsonProperty("transaction_amount")
    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("terminal_id")
    public String getTerminalId() {
        return terminalId;
    }

    @JsonProperty("terminal_id")
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @JsonProperty("transaction_api_id")
    public String getTransactionApiId() {
        return transactionApiId;
    }

    @JsonProperty("transaction_api_id")
    public void setTransactionApiId(String transactionApiId) {
        this.transactionApiId = transactionApiId;
    }

    @Override
    public String toString() {
        // Lists the fields for logging but leaves out accountNumber, expDate and description.
        return "TransactionForRequest [action=" + action + ", paymentMethod=" + paymentMethod + ", locationId=" + locationId
                + ", productTransactionId=" + productTransactionId + ", accountVaultId=" + accountVaultId
                + ", transactionAmount=" + transactionAmount + ", terminalId=" + terminalId + ", transactionApiId=" + transactionApiId + "]";
    }
}
