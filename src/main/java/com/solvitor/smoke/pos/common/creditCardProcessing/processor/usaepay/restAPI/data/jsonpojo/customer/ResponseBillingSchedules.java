/*
 * Jackson target for a response that wraps a customer's billing schedules in a data array. Each
 * element becomes a BillingSchedule, and the list is stored through setBillingSchedule.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * List of the billing schedules of a customer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "data"
})
public class ResponseBillingSchedules {

    // The name is singular, but the field holds the whole list. It is null when the response lacks
    // the data key, so check it before iterating.
    @JsonProperty("data")
    private List<BillingSchedule> billingSchedule;

    public ResponseBillingSchedules() {
    }

    @JsonProperty("data")
    public List<BillingSchedule> getBillingSchedule() {
        return billingSchedule;
    }

    @JsonProperty("data")
    public void setBillingSchedule(List<BillingSchedule> billingSchedule) {
        this.billingSchedule = billingSchedule;
    }
}
