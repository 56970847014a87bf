/*
 * Jackson bean for the address verification object: both values stay raw strings as the gateway
 * sent them, and a null one is left out when written.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Address verification result of a transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "result_code",
    "result"
})
public class Avs {

    // Java names are camel case while the JSON keys stay snake case; field, getter and setter all
    // carry the same key, so Jackson sees one property.
    @JsonProperty("result_code")
    private String resultCode;
    @JsonProperty("result")
    private String result;

    public Avs() {
    }

    @JsonProperty("result_code")
    public String getResultCode() {
        return resultCode;
    }

    @JsonProperty("result_code")
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @JsonProperty("result")
    public String getResult() {
        return result;
    }

    @JsonProperty("result")
    public void setResult(String result) {
        this.result = result;
    }
}
