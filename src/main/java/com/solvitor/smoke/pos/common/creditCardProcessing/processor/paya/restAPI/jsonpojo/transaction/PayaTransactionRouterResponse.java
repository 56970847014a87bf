/*
 * Reads a response whose "routertransaction" object becomes a RouterTransaction, and keeps every
 * other top-level key in a map so those keys still deserialize. getPaymentStatus then turns the
 * parsed transaction into a CCPPaymentStatus. It dereferences the router transaction, so it needs
 * deserialization to have set that field first.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentStatus;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"routertransaction"})
public class PayaTransactionRouterResponse {

	@JsonProperty("routertransaction")
	private RouterTransaction routerTransaction;
	// Receives each JSON key that has no property of its own through setAdditionalProperty;
	// getAdditionalProperties writes them back out as top-level keys.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonProperty("routertransaction")
	public RouterTransaction getroutertransaction() {
		return routerTransaction;
	}

	@JsonProperty("routertransaction")
	public void setroutertransaction(RouterTransaction routerTransaction) {
		this.routerTransaction = routerTransaction;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	// Copies the transaction API id into the key, the status id as text (status id 1 becomes "1"),
	// and the transaction converted for the given credit card account.
	public CCPPaymentStatus getPaymentStatus(Integer creditCardAccountId) {
		CCPPaymentStatus ps = new CCPPaymentStatus();
		ps.setKey(routerTransaction.getTransactionApiId());
		ps.setStatus(String.valueOf(routerTransaction.getStatusId()));
		ps.setTransaction(routerTransaction.getCCPTransaction(creditCardAccountId));
		ps.setType("PAYA TYPE UNKNOWN 543126");
		ps.setExpiration(null); // TODO CHECK FIELD;
		return ps;
	}

}
