package com.solvitor.modules.smsModule.data.api.phoneNumberLookup;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a number lookup request: the numbers to look up in E.164 form, e.g. "+12155550123".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NumberLookup {

    /**
     * Starts as an empty list, so it is still written as []; only a tns set to null is left out of
     * the body.
     */
    @JsonProperty("tns")
    private List<String> tns = new ArrayList<String>();

    @JsonProperty("tns")
    public List<String> getTns() {
        return tns;
    }

    @JsonProperty("tns")
    public void setTns(List<String> tns) {
        this.tns = tns;
    }
}
