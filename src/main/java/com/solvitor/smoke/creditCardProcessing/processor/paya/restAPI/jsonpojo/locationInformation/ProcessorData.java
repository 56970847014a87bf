/*
 * Binds a processor data block that exposes only a terminals list as a typed property; every other
 * key goes to a side map that is written back out on serialization.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation;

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
@JsonPropertyOrder({
    "terminals"
})
public class ProcessorData {

    // Starts null, so under NON_NULL the key is absent from output until setTerminals is called;
    // each element stays untyped, a JSON object becoming a Map.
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
