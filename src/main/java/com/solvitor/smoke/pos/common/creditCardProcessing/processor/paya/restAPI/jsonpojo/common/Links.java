package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.common;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

/**
 * The "_links" object of a Paya record. No link is read by name, so every entry is kept as it
 * came.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Links {

    /**
     * The map starts empty and is never null. Its entries are written back flat through the
     * any-getter, not under an "additionalProperties" key.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Links() {
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A link name that appears twice keeps only the last value.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
