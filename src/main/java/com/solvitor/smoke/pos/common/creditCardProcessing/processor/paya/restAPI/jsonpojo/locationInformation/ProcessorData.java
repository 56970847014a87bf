/*
 * Carries the terminals list from location information as loosely typed objects, keeping any other
 * keys in a map that is written back as top-level keys.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "terminals" })
public class ProcessorData {

	// Starts null, so with NON_NULL the terminals key is left out of the output until a list is
	// set; elements stay as the untyped objects Jackson reads them as.
	@JsonProperty("terminals")
	private List<Object> terminals = null;
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonProperty("terminals")
	public List<Object> getTerminals() {
		return terminals;
	}

	@JsonProperty("terminals")
	public void setTerminals(List<Object> terminals) {
		this.terminals = terminals;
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
