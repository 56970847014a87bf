/*
 * Holds one batch record as read from or written to the payment REST API's JSON, binding each
 * snake_case key to a typed field through its getter and setter. Jackson builds an instance with
 * the no-argument constructor and the setters, while the eight-argument constructor lets code fill
 * every field at once. Keys this class does not declare are kept in a side map and written back
 * out beside the known ones, so a round trip does not lose them.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Under NON_NULL a field left null, for example batchCloseTs when null was passed to the
 * constructor, is left out of the JSON rather than written as null; present keys come out in the
 * listed order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "batch_num",
    "is_open",
    "processing_status_id",
    "product_transaction_id",
    "created_ts",
    "settlement_file_name",
    "batch_close_ts"
})
public class TransactionBatch {

    @JsonProperty("id")
    private String id;
    @JsonProperty("batch_num")
    private Integer batchNum;
    // Kept as a raw Integer, so whatever number arrives is stored unchanged and never turned into
    // a boolean.
    @JsonProperty("is_open")
    private Integer isOpen;
    @JsonProperty("processing_status_id")
    private Integer processingStatusId;
    @JsonProperty("product_transaction_id")
    private String productTransactionId;
    @JsonProperty("created_ts")
    private Integer createdTs;
    // Typed as Object so any JSON value binds: a string stays a String, null stays null, and an
    // object or array becomes a Map or List.
    @JsonProperty("settlement_file_name")
    private Object settlementFileName;
    @JsonProperty("batch_close_ts")
    private Integer batchCloseTs;
    // JsonIgnore stops the map itself from being written as a key named additionalProperties; the
    // any-getter below writes its entries as top-level keys instead.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public TransactionBatch() {
    }

    public TransactionBatch(String id, Integer batchNum, Integer isOpen, Integer processingStatusId, String productTransactionId, Integer createdTs, Object settlementFileName, Integer batchCloseTs) {
        super();
        this.id = id;
        this.batchNum = batchNum;
        this.isOpen = isOpen;
        this.processingStatusId = processingStatusId;
        this.productTransactionId = productTransactionId;
        this.createdTs = createdTs;
        this.settlementFileName = settlementFileName;
        this.batchCloseTs = batchCloseTs;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("batch_num")
    public Integer getBatchNum() {
        return batchNum;
    }

    @JsonProperty("batch_num")
    public void setBatchNum(Integer batchNum) {
        this.batchNum = batchNum;
    }

    @JsonProperty("is_open")
    public Integer getIsOpen() {
        return isOpen;
    }

    @JsonProperty("is_open")
    public void setIsOpen(Integer isOpen) {
        this.isOpen = isOpen;
    }

    @JsonProperty("processing_status_id")
    public Integer getProcessingStatusId() {
        return processingStatusId;
    }

    @JsonProperty("processing_status_id")
    public void setProcessingStatusId(Integer processingStatusId) {
        this.processingStatusId = processingStatusId;
    }

    @JsonProperty("product_transaction_id")
    public String getProductTransactionId() {
        return productTransactionId;
    }

    @JsonProperty("product_transaction_id")
    public void setProductTransactionId(String productTransactionId) {
        this.productTransactionId = productTransactionId;
    }

    @JsonProperty("created_ts")
    public Integer getCreatedTs() {
        return createdTs;
    }

    @JsonProperty("created_ts")
    public void setCreatedTs(Integer createdTs) {
        this.createdTs = createdTs;
    }

    @JsonProperty("settlement_file_name")
    public Object getSettlementFileName() {
        return settlementFileName;
    }

    @JsonProperty("settlement_file_name")
    public void setSettlementFileName(Object settlementFileName) {
        this.settlementFileName = settlementFileName;
    }

    @JsonProperty("batch_close_ts")
    public Integer getBatchCloseTs() {
        return batchCloseTs;
    }

    @JsonProperty("batch_close_ts")
    public void setBatchCloseTs(Integer batchCloseTs) {
        this.batchCloseTs = batchCloseTs;
    }

    // Returns the live map, not a copy, so entries a caller adds here are serialized too, in
    // HashMap order.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once per undeclared key; a repeated key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
