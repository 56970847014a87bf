/*
 * Wraps a TransactionAdjustment under the top-level "transaction" key to form a request body. Keys
 * other than "transaction" are collected in a map and are written back beside it.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "transaction" })
public class TransactionAdjustRequest {
	@JsonProperty("transaction")
	private TransactionAdjustment transaction;
	// Collects keys that Jackson finds with no matching property, so a body with extra fields
	// still deserializes; the any-getter emits them again at the top level.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	// Used by Jackson. The transaction stays null until it is set, and NON_NULL leaves a null
	// transaction out of the body.
	public TransactionAdjustRequest() {

	}

	public TransactionAdjustRequest(TransactionAdjustment transaction) {
		this.transaction = transaction;
	}

	/**
	 * 
	 * @return The transaction
	 */
	@JsonProperty("transaction")
	public TransactionAdjustment getTransaction() {
		return transaction;
	}

	/**
	 * 
	 * @param transaction
	 *            The transaction
	 */
	@JsonProperty("transaction")
	public void setTransaction(TransactionAdjustment transaction) {
		this.transaction = transaction;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
