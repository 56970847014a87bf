/*
 * Jackson target for the customer list response: the entries sit under the JSON key data and are
 * read into a list of Customer objects through the annotated setter.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * List of all customers.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "data"
})
public class ResponseAllCustomers {

    // This field stays null when the response has no data key.
    @JsonProperty("data")
    private List<Customer> customers;

    public ResponseAllCustomers() {
    }

    @JsonProperty("data")
    public List<Customer> getCustomers() {
        return customers;
    }

    @JsonProperty("data")
    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }
}
