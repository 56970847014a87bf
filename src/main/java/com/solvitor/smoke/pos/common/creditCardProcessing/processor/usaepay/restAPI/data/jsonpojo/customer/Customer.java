/*
 * Jackson data holder for one customer entry, mapping "key" and "custid" to strings.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Entry of the customer list: the gateway key and the customer id this system gave it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "key",
    "custid"
})
public class Customer {

    @JsonProperty("key")
    private String key;
    // Held as a string because CustomerRequest can send a non-numeric id such as "WA-42", which
    // would not parse as a number.
    @JsonProperty("custid")
    private String custid;

    public Customer() {
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("custid")
    public String getCustid() {
        return custid;
    }

    @JsonProperty("custid")
    public void setCustid(String custid) {
        this.custid = custid;
    }
}
