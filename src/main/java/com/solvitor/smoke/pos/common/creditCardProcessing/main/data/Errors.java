/*
 * Holds an error payload that Jackson reads from JSON and turns it into a message for display. The
 * known keys terminal_id and action become string lists. Any other key goes into
 * additionalProperties through the any-setter and is written back out by the any-getter, and null
 * lists are left out when serializing. toString renders whichever source it reaches first, with
 * each entry on its own line after a fixed label.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"terminal_id","action"})
public class Errors {

    @JsonProperty("terminal_id")
    private List<String> terminalId = null;
    @JsonProperty("action")
    private List<String> action = null;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("terminal_id")
    public List<String> getTerminalId() {
        return terminalId;
    }

    @JsonProperty("terminal_id")
    public void setTerminalId(List<String> terminalId) {
        this.terminalId = terminalId;
    }

    @JsonProperty("action")
    public List<String> getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(List<String> action) {
        this.action = action;
    }


    // Jackson writes each entry of this map as a top-level JSON property alongside terminal_id and
    // action.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for every JSON key that has no matching property, so a repeated key keeps
    // only its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        Logger LOGGER = LogManager.getLogger();
        String e = "Paya Error";

        // Only one source is rendered: terminal ids take priority over action, and action over the
        // extra properties, even when several are present.
        if (terminalId!=null) {

            for (String s : terminalId) {
                e = e + "<br>" + s;
            }
        } else if (action!=null) {

            for (String s : action) {
                e = e + "<br>" + s;
            }
        } else if (additionalProperties!=null) {
            // Each extra value is rendered with its toString, with square brackets removed. For
            // example, a list value printing as [Invalid amount] is appended as "<br> - Invalid
            // amount".
            for (Object s : additionalProperties.values()) {
                String ap = s.toString();
                ap = ap.replaceAll("\\[","");
                ap = ap.replaceAll("\\]","");
                LOGGER.info(ap);
                e = e + "<br> - " + ap;
                LOGGER.info(e);

            }
        } else {
            e = e + "<br>CONTACT SUPPORT. PAYA-U159<br>PLEASE NOTE THE TYPE OF CARD. DEBIT or CREDIT? COMPANY?";
        }

        LOGGER.info("Errors.java:79 -> " + e);
        return e;
    }

}
