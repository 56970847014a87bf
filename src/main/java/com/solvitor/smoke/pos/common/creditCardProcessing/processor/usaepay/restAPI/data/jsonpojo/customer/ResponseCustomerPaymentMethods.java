/*
 * Jackson target for a customer's payment methods: the data array is read into PaymentMethod
 * objects, and each one can be mapped separately through getCCPPaymentMethod.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * List of the payment methods stored on a customer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "data"
})
public class ResponseCustomerPaymentMethods {

    // This is null, not an empty list, when the data key is absent; an empty JSON array gives an
    // empty list.
    @JsonProperty("data")
    private List<PaymentMethod> paymentMethod;

    public ResponseCustomerPaymentMethods() {
    }

    @JsonProperty("data")
    public List<PaymentMethod> getPaymentMethod() {
        return paymentMethod;
    }

    @JsonProperty("data")
    public void setPaymentMethod(List<PaymentMethod> paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
