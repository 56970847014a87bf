/*
 * Jackson binding for one gateway transaction record, with scalar values held as strings and the
 * amount detail, card, AVS and batch data held in nested objects. Jackson fills it through the
 * annotated setters, and getCCPTransaction then copies a chosen subset into the processor-neutral
 * CCPTransaction, tagged with the local credit card account id passed in. That method takes an
 * argument, so Jackson does not treat it as a property getter, and it needs no @JsonIgnore, unlike
 * the mapping methods of the customer classes. The same shape serves single answers and list
 * entries, so any field may be null depending on the call.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.AmountDetail;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Avs;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Batch;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data.Creditcard;

/**
 * A transaction as the gateway returns it: the answer to a sale, an adjust, a retrieve, and each
 * entry of the batch and customer transaction lists.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "key",
    "refnum",
    "created",
    "trantype_code",
    "trantype",
    "is_duplicate",
    "result_code",
    "result",
    "authcode",
    "error",
    "error_code",
    "status_code",
    "status",
    "amount",
    "auth_amount",
    "amount_detail",
    "orderid",
    "description",
    "creditcard",
    "avs",
    "batch"
})
public class USAePayTransactionResponse {

    @JsonProperty("type")
    private String type;
    @JsonProperty("key")
    private String key;
    @JsonProperty("refnum")
    private String refnum;
    @JsonProperty("created")
    private String created;
    @JsonProperty("trantype_code")
    private String trantypeCode;
    @JsonProperty("trantype")
    private String trantype;
    // This stays the raw string the gateway sends and passes to the neutral transaction unchanged;
    // no boolean conversion happens here.
    @JsonProperty("is_duplicate")
    private String isDuplicate;
    // The result code and the result are copied as text; this class does not decide approval or
    // decline.
    @JsonProperty("result_code")
    private String resultCode;
    @JsonProperty("result")
    private String result;
    @JsonProperty("authcode")
    private String authcode;
    // The error text and error code are both copied across, so a caller can report a failure from
    // the neutral transaction alone.
    @JsonProperty("error")
    private String error;
    @JsonProperty("error_code")
    private String errorCode;
    @JsonProperty("status_code")
    private String statusCode;
    @JsonProperty("status")
    private String status;
    // Amount and auth_amount are separate strings, and only auth_amount reaches the neutral
    // transaction in getCCPTransaction.
    @JsonProperty("amount")
    private String amount;
    @JsonProperty("auth_amount")
    private String authAmount;
    // This nested amount breakdown uses the same AmountDetail type that TransactionAdjustRequest
    // uses to send a tip.
    @JsonProperty("amount_detail")
    private AmountDetail amountDetail;
    @JsonProperty("orderid")
    private String orderid;
    @JsonProperty("description")
    private String description;
    // This is the card data as returned; getCCPTransaction reads only its number and its entry
    // mode.
    @JsonProperty("creditcard")
    private Creditcard creditcard;
    @JsonProperty("avs")
    private Avs avs;
    // Only the batch key is copied out, and only when the batch is present.
    @JsonProperty("batch")
    private Batch batch;

    // Jackson creates instances through this no-arg constructor before filling them through the
    // setters.
    public USAePayTransactionResponse() {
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

    @JsonProperty("created")
    public String getCreated() {
        return created;
    }

    @JsonProperty("created")
    public void setCreated(String created) {
        this.created = created;
    }

    @JsonProperty("trantype_code")
    public String getTrantypeCode() {
        return trantypeCode;
    }

    @JsonProperty("trantype_code")
    public void setTrantypeCode(String trantypeCode) {
        this.trantypeCode = trantypeCode;
    }

    @JsonProperty("trantype")
    public String getTrantype() {
        return trantype;
    }

    @JsonProperty("trantype")
    public void setTrantype(String trantype) {
        this.trantype = trantype;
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

    @JsonProperty("status_code")
    public String getStatusCode() {
        return statusCode;
    }

    @JsonProperty("status_code")
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @JsonProperty("auth_amount")
    public String getAuthAmount() {
        return authAmount;
    }

    @JsonProperty("auth_amount")
    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    @JsonProperty("amount_detail")
    public AmountDetail getAmountDetail() {
        return amountDetail;
    }

    @JsonProperty("amount_detail")
    public void setAmountDetail(AmountDetail amountDetail) {
        this.amountDetail = amountDetail;
    }

    @JsonProperty("orderid")
    public String getOrderid() {
        return orderid;
    }

    @JsonProperty("orderid")
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("creditcard")
    public Creditcard getCreditcard() {
        return creditcard;
    }

    @JsonProperty("creditcard")
    public void setCreditcard(Creditcard creditcard) {
        this.creditcard = creditcard;
    }

    @JsonProperty("avs")
    public Avs getAvs() {
        return avs;
    }

    @JsonProperty("avs")
    public void setAvs(Avs avs) {
        this.avs = avs;
    }

    @JsonProperty("batch")
    public Batch getBatch() {
        return batch;
    }

    @JsonProperty("batch")
    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    // Maps the answer into the processor-neutral transaction; the card number arrives masked, so
    // only its last four characters are kept.
    public CCPTransaction getCCPTransaction(Integer creditCardAccountId) {
        // The account id goes to the constructor rather than a setter, which ties the mapped
        // transaction to the local account id the caller passes in.
        CCPTransaction t = new CCPTransaction(creditCardAccountId);
        // Scalar fields are copied one to one without conversion, so a null in the response stays
        // null in the result. The fields created, trantype_code, status_code, amount,
        // amount_detail, orderid, description and avs are not carried over.
        t.setType(type);
        t.setKey(key);
        t.setRefNum(refnum);
        t.setIsDuplicate(isDuplicate);
        t.setResultCode(resultCode);
        t.setResult(result);
        t.setStatus(status);
        t.setAuthCode(authcode);
        t.setError(error);
        t.setErrorCode(errorCode);
        t.setAuthAmount(authAmount);
        t.setTrantype(trantype);
        // The null check on the nested batch avoids a NullPointerException when a record has no
        // batch, and the batch key is then left unset.
        if (batch != null) {
            t.setBatchKey(batch.getKey());
        }
        // Without card data, neither the last four nor the entry mode is set on the result.
        if (creditcard != null) {
            String lastFour = creditcard.getNumber();
            // Only numbers longer than four characters are cut. For example, "XXXXXXXXXXXX1234"
            // has length 16, so substring(12) yields "1234", while a value of four or fewer
            // characters, or null, is stored as it is.
            if (lastFour != null && lastFour.length() > 4) {
                lastFour = lastFour.substring(lastFour.length() - 4);
            }
            // The entry mode falls back to the text UNKNOWN when the card object has none, so once
            // card data exists the result never gets a null entry mode.
            String entryMode = "UNKNOWN";
            if (creditcard.getEntryMode() != null) {
                entryMode = creditcard.getEntryMode();
            }
            t.setLastFour(lastFour);
            t.setEntryMode(entryMode);
        }
        // A new object is returned on each call, and changing it does not affect this response.
        return t;
    }
}
