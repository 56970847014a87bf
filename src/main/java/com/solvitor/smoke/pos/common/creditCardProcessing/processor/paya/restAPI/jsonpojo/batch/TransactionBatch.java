/*
 * Maps a batch record between snake_case JSON keys such as batch_num and created_ts and typed
 * fields, using paired getters and setters. On read, Jackson fills the known keys by name and
 * sends every other key into a shared map through the any-setter. On write, it emits the non-null
 * known fields in a fixed order and then the map's entries as sibling keys, so unknown data
 * survives a read-then-write round trip.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL drops any property whose value is null when writing, so a batch with only id and
 * batch_num set serializes to just those two keys; the property order fixes the key sequence in
 * the output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "id", "batch_num", "is_open", "processing_status_id", "product_transaction_id",
		"created_ts", "settlement_file_name", "batch_close_ts" })
public class TransactionBatch {

	@JsonProperty("id")
	private String id;
	// Wrapper types rather than primitives let an absent key stay null, so NON_NULL omits it on
	// output instead of writing 0.
	@JsonProperty("batch_num")
	private Integer batchNum;
	@JsonProperty("is_open")
	private Integer isOpen;
	@JsonProperty("processing_status_id")
	private Integer processingStatusId;
	@JsonProperty("product_transaction_id")
	private String productTransactionId;
	@JsonProperty("created_ts")
	private Long createdTs;
	// Declared as Object so Jackson binds whatever JSON value arrives here, whether a string,
	// number, nested map or null, without a type mismatch.
	@JsonProperty("settlement_file_name")
	private Object settlementFileName;
	@JsonProperty("batch_close_ts")
	private Long batchCloseTs;
	// Ignored as a property itself so it is not written as a nested additionalProperties object;
	// its contents are filled by the any-setter and written by the any-getter below.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * No args constructor for use in serialization
	 * 
	 */
	public TransactionBatch() {
	}

	/**
	 * 
	 * @param createdTs
	 * @param settlementFileName
	 * @param batchNum
	 * @param processingStatusId
	 * @param isOpen
	 * @param productTransactionId
	 * @param id
	 * @param batchCloseTs
	 */
	public TransactionBatch(String id, Integer batchNum, Integer isOpen, Integer processingStatusId,
			String productTransactionId, Long createdTs, Object settlementFileName, Long batchCloseTs) {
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
	public Long getCreatedTs() {
		return createdTs;
	}

	@JsonProperty("created_ts")
	public void setCreatedTs(Long createdTs) {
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
	public Long getBatchCloseTs() {
		return batchCloseTs;
	}

	@JsonProperty("batch_close_ts")
	public void setBatchCloseTs(Long batchCloseTs) {
		this.batchCloseTs = batchCloseTs;
	}

	// Returns the live map rather than a copy, so entries added through it are written out as
	// extra top-level keys on the next serialization.
	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	// Jackson calls this for each JSON key that matches no declared property; a repeated name
	// overwrites the earlier value because it is a plain map put.
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
