/*
 * Jackson maps the transaction object into seventeen properties and writes them back in the
 * annotated order, skipping any that are null. Most values are strings, is_duplicate included;
 * only signature_required and complete are Boolean, and batch and creditcard are nested beans of
 * this package. Nothing is parsed or checked here, so callers compare result codes, flags and
 * amounts as text.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Transaction attached to a payment request status of the payment engine (card terminal).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "key",
    "refnum",
    "is_duplicate",
    "result_code",
    "result",
    "authcode",
    "error",
    "error_code",
    "iccdata",
    "proc_refnum",
    "batch",
    "creditcard",
    "auth_amount",
    "signature_required",
    "trantype",
    "complete"
})
public class Transaction {

    @JsonProperty("type")
    private String type;
    @JsonProperty("key")
    private String key;
    @JsonProperty("refnum")
    private String refnum;
    // A string, not a Boolean, so a duplicate check has to compare its text; it stays null when
    // the key is absent.
    @JsonProperty("is_duplicate")
    private String isDuplicate;
    @JsonProperty("result_code")
    private String resultCode;
    @JsonProperty("result")
    private String result;
    @JsonProperty("authcode")
    private String authcode;
    @JsonProperty("error")
    private String error;
    @JsonProperty("error_code")
    private String errorCode;
    @JsonProperty("iccdata")
    private String iccdata;
    @JsonProperty("proc_refnum")
    private String procRefnum;
    // Nested beans stay null when the batch or creditcard key is missing, so a caller must check
    // for null before calling getKey() or reading the card.
    @JsonProperty("batch")
    private Batch batch;
    @JsonProperty("creditcard")
    private Creditcard creditcard;
    // The authorized amount arrives as text; any conversion to a number, and its scale, is up to
    // the caller.
    @JsonProperty("auth_amount")
    private String authAmount;
    // Boxed so the JSON can leave it out: null means absent, which differs from false.
    @JsonProperty("signature_required")
    private Boolean signatureRequired;
    // trantype is a key of its own beside type; both are stored as received, and neither is
    // derived from the other.
    @JsonProperty("trantype")
    private String trantype;
    @JsonProperty("complete")
    private Boolean complete;

    // Jackson builds instances through this constructor and fills only the keys the JSON holds.
    public Transaction() {
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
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

    @JsonProperty("is_duplicate")
    public String getIsDuplicate() {
        return isDuplicate;
    }

    @JsonProperty("is_duplicate")
    public void setIsDuplicate(String isDuplicate) {
        this.isDuplicate = isDuplicate;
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

    @JsonProperty("authcode")
    public String getAuthcode() {
        return authcode;
    }

    @JsonProperty("authcode")
    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    @JsonProperty("error")
    public String getError() {
        return error;
    }

    @JsonProperty("error")
    public void setError(String error) {
        this.error = error;
    }

    @JsonProperty("error_code")
    public String getErrorCode() {
        return errorCode;
    }

    @JsonProperty("error_code")
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @JsonProperty("iccdata")
    public String getIccdata() {
        return iccdata;
    }

    @JsonProperty("iccdata")
    public void setIccdata(String iccdata) {
        this.iccdata = iccdata;
    }

    // proc_refnum is kept apart from refnum; both are strings stored as received.
    @JsonProperty("proc_refnum")
    public String getProcRefnum() {
        return procRefnum;
    }

    @JsonProperty("proc_refnum")
    public void setProcRefnum(String procRefnum) {
        this.procRefnum = procRefnum;
    }

    // Returns the held object itself, so changing the returned batch changes this transaction.
    @JsonProperty("batch")
    public Batch getBatch() {
        return batch;
    }

    @JsonProperty("batch")
    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    @JsonProperty("creditcard")
    public Creditcard getCreditcard() {
        return creditcard;
    }

    @JsonProperty("creditcard")
    public void setCreditcard(Creditcard creditcard) {
        this.creditcard = creditcard;
    }

    @JsonProperty("auth_amount")
    public String getAuthAmount() {
        return authAmount;
    }

    @JsonProperty("auth_amount")
    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    // Returns the boxed value; unboxing it in a condition throws NullPointerException when the
    // answer had no signature_required key.
    @JsonProperty("signature_required")
    public Boolean getSignatureRequired() {
        return signatureRequired;
    }

    @JsonProperty("signature_required")
    public void setSignatureRequired(Boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    @JsonProperty("trantype")
    public String getTrantype() {
        return trantype;
    }

    @JsonProperty("trantype")
    public void setTrantype(String trantype) {
        this.trantype = trantype;
    }

    // Boolean.TRUE.equals(getComplete()) is false for both null and false, while unboxing a null
    // throws.
    @JsonProperty("complete")
    public Boolean getComplete() {
        return complete;
    }

    @JsonProperty("complete")
    public void setComplete(Boolean complete) {
        this.complete = complete;
    }
}
