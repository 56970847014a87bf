/*
 * Wraps a TransactionForRequest under the JSON key "routertransaction" for a card sale sent to a
 * terminal device. The CCPPaymentRequest constructor fills the same values that
 * PayaTransactionRequest sets for a device payment. These are action "sale", method "cc", the
 * amount as a string, the device key as the terminal id, and the transaction API id. Jackson reads
 * and writes the inner object through the annotated getter and setter, and keeps unknown keys in
 * additionalProperties.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentRequest;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "transaction"
})
public class PayaTransactionRouterRequest {

    // The wire key is "routertransaction", not the plain request's "transaction". The getter and
    // setter annotations repeat it, so all three must change together.
    @JsonProperty("routertransaction")
    private TransactionForRequest routerTransaction;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public PayaTransactionRouterRequest(){

    }

    public PayaTransactionRouterRequest(TransactionForRequest routertransaction) {
        this.routerTransaction = routertransaction;
    }

    // Builds the inner object directly from the payment request; the amount is stringified with
    // String.valueOf, so its text follows Java's default form.
    public PayaTransactionRouterRequest(String locationId, String productTransactionId, CCPPaymentRequest paymentRequest){
        TransactionForRequest t = new TransactionForRequest(locationId, productTransactionId);
        t.setAction("sale");
        t.setPaymentMethod("cc");
        t.setTransactionAmount(String.valueOf(paymentRequest.getAmount()));
        t.setTerminalId(paymentRequest.getDeviceKey());
        t.setTransactionApiId(paymentRequest.getTransactionApiId());
        setRouterTransaction(t);
    }

    // Despite its name, this getter is bound to "routertransaction" by its annotation, and it is
    // what Jackson uses to write that key.
    @JsonProperty("routertransaction")
    public TransactionForRequest getTransaction() {
        return routerTransaction;
    }

    @JsonProperty("routertransaction")
    public void setRouterTransaction(TransactionForRequest transaction) {
        this.routerTransaction = transaction;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // The text holds the nested request's own toString and the map of extra keys; it is a
    // debugging form, not the JSON body.
    @Override
    public String toString() {
        return "PayaTransactionRouterRequest [routerTransaction=" + routerTransaction + ", additionalProperties="
                + additionalProperties + "]";
    }

}
