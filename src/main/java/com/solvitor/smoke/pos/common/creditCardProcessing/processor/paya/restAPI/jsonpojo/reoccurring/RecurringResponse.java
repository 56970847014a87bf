/*
 * Jackson data holder that reads the "recurrings" array of a response into a list of Recurring
 * objects.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * List of the recurring billings of a contact.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "recurrings"
})
public class RecurringResponse {

    // Null when the key is missing from the JSON; NON_NULL then omits it when the object is
    // serialized again.
    @JsonProperty("recurrings")
    private List<Recurring> recurrings;

    public RecurringResponse() {
    }

    @JsonProperty("recurrings")
    public List<Recurring> getRecurrings() {
        return recurrings;
    }

    @JsonProperty("recurrings")
    public void setRecurrings(List<Recurring> recurrings) {
        this.recurrings = recurrings;
    }
}
