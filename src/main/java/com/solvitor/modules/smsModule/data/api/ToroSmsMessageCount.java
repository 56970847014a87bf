package com.solvitor.modules.smsModule.data.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the message endpoint when it is asked for a count only, e.g. {"count": 12}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToroSmsMessageCount {

    /**
     * Stays 0 when the reply has no count field, since Jackson sets only the fields present.
     */
    @JsonProperty("count")
    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
