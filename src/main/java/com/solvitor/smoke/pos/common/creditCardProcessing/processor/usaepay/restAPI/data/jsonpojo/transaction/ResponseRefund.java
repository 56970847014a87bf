/*
 * Jackson target for the gateway's answer to a refund, holding five string fields and a nested
 * Batch read through the annotated setters. It does no mapping to the processor-neutral types.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Batch;

/**
 * Answer to a refund: the new transaction's keys and its result.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "key",
    "refnum",
    "authcode",
    "result_code",
    "result",
    "batch"
})
public class ResponseRefund {

    @JsonProperty("key")
    private String key;
    @JsonProperty("refnum")
    private String refnum;
    @JsonProperty("authcode")
    private String authcode;
    // The result code and the result are both kept as raw strings. Nothing here interprets them,
    // so a caller deciding on success has to compare the text itself.
    @JsonProperty("result_code")
    private String resultCode;
    @JsonProperty("result")
    private String result;
    // This nested object is null when the response has no batch entry, so check it before reading
    // from it.
    @JsonProperty("batch")
    private Batch batch;

    // Jackson needs this no-arg constructor to create the object before it applies the setters.
    public ResponseRefund() {
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("refnum")
    public String getRefnum() {
        return refnum;
    }

    @JsonProperty("refnum")
    public void setRefnum(String refnum) {
        this.refnum = refnum;
    }

    @JsonProperty("authcode")
    public String getAuthcode() {
        return authcode;
    }

    @JsonProperty("authcode")
    public void setAuthcode(String authcode) {
        this.authcode = authcode;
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

    @JsonProperty("batch")
    public Batch getBatch() {
        return batch;
    }

    @JsonProperty("batch")
    public void setBatch(Batch batch) {
        this.batch = batch;
    }
}
