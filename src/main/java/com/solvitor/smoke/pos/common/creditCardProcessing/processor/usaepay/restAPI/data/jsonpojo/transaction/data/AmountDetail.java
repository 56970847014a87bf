/*
 * Jackson bean for the amount detail object; the tip stays a string, so no numeric parsing or
 * rounding happens here.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Break-down of a transaction amount; only the tip is read and written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "tip"
})
public class AmountDetail {

    @JsonProperty("tip")
    private String tip;

    public AmountDetail() {
    }

    // Lets a caller build the detail in one step; passing null leaves the tip out of the written
    // JSON.
    public AmountDetail(String tip) {
        this.tip = tip;
    }

    @JsonProperty("tip")
    public String getTip() {
        return tip;
    }

    @JsonProperty("tip")
    public void setTip(String tip) {
        this.tip = tip;
    }
}
