/*
 * Wraps a single TransactionForRequest under the JSON key "transaction" as the body sent for a
 * card sale. The constructors build that inner object for three cases: a stored account vault, a
 * payment sent through a terminal device, and a keyed card number with expiry. Each of these sets
 * action "sale" and payment method "cc", converts the amount to a string, and stores the result
 * through setTransaction. Unknown keys read into this object are kept in additionalProperties.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "transaction"
})
public class PayaTransactionRequest {

    private static final Logger LOGGER = LogManager.getLogger();

    @JsonProperty("transaction")
    private TransactionForRequest transaction;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // No-argument form so Jackson can create the object before calling setters.
    public PayaTransactionRequest(){

    }

    public PayaTransactionRequest(TransactionForRequest transaction) {
        this.transaction = transaction;
    }

    public PayaTransactionRequest(String locationId, String productTransactionId, String contactId, String accountVaultId, double amount, String description) {
        TransactionForRequest t = new TransactionForRequest(locationId, productTransactionId);
        t.setAction("sale");
        t.setPaymentMethod("cc");
        t.setAccountVaultId(accountVaultId);
        // String.valueOf on a double uses Java's decimal form, e.g. 12.5 gives "12.5" and 10 gives
        // "10.0".
        t.setTransactionAmount(String.valueOf(amount));
        setTransaction(t);
    }

    public PayaTransactionRequest(String locationId, String productTransactionId, CCPPaymentRequest paymentRequest){
        TransactionForRequest t = new TransactionForRequest(locationId, productTransactionId);
        t.setAction("sale");
        t.setPaymentMethod("cc");
        t.setTransactionAmount(String.valueOf(paymentRequest.getAmount()));
        // The device key is sent as the terminal id, and the request's transaction API id is
        // forwarded unchanged.
        t.setTerminalId(paymentRequest.getDeviceKey());
        t.setTransactionApiId(paymentRequest.getTransactionApiId());
        setTransaction(t);
    }

    public PayaTransactionRequest(String locationId, String productTransactionId, CCPInput cci, double amount, Integer accountId) {
        TransactionForRequest t = new TransactionForRequest(locationId, productTransactionId);
        t.setAction("sale");
        t.setPaymentMethod("cc");
        // Card number and expiry go into the body; only the last four digits reach the log below.
        t.setAccountNumber(cci.getCardNumber());
        t.setExpDate(cci.getCardExpirationDate());
        t.setTransactionAmount(String.valueOf(amount));
        // A non-null accountId is sent as the sale's description, beside the card number.
        if (accountId != null)
            t.setDescription("Examplepos Id: " + accountId);
        setTransaction(t);
        // The log line shows the card's last four and the amount formatted through
        // Constants.CURRENCY, after the body has been assembled.
        LOGGER.info("Paya - Sending Transaction - " + cci.getLastFour() + " - " + Constants.CURRENCY.format(amount));
    }

    @JsonProperty("transaction")
    public TransactionForRequest getTransaction() {
        return transaction;
    }

    @JsonProperty("transaction")
    public void setTransaction(TransactionForRequest transaction) {
        this.transaction = transaction;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
