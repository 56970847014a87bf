/*
 * Jackson target for a customer response that keeps only the key field; getCCPCustomer turns that
 * key into the processor-neutral CCPCustomer.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPCustomer;

/**
 * A customer as the customers endpoint returns it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "key"
})
public class ResponseCustomer {

    @JsonProperty("key")
    private String key;

    public ResponseCustomer() {
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonIgnore
    public CCPCustomer getCCPCustomer() {
        // A new CCPCustomer is made on each call from the key alone. If the response had no key,
        // null is passed to the constructor.
        return new CCPCustomer(key);
    }
}
