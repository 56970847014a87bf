/*
 * Jackson-mapped error body with two string lists, terminal_id and action. NON_NULL leaves an
 * unset list out when serialized, and any other JSON field is collected in additionalProperties by
 * the any-setter and written back out by the any-getter. toString builds a one-line "Paya Error"
 * message from the lists.
 */
package com.solvitor.smoke.creditCardProcessing.main.data;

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
    "terminal_id",
    "action"
})
public class Errors {

    @JsonProperty("terminal_id")
    private List<String> terminalId = null;
    @JsonProperty("action")
    private List<String> action = null;
    // The map itself is not a property because of @JsonIgnore, and the getter returns this live
    // map rather than a copy.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The terminalId
     */
    @JsonProperty("terminal_id")
    public List<String> getTerminalId() {
        return terminalId;
    }

    /**
     * 
     * @param terminalId
     *     The terminal_id
     */
    @JsonProperty("terminal_id")
    public void setTerminalId(List<String> terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * 
     * @return
     *     The action
     */
    @JsonProperty("action")
    public List<String> getAction() {
        return action;
    }

    /**
     * 
     * @param action
     *     The action
     */
    @JsonProperty("action")
    public void setAction(List<String> action) {
        this.action = action;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
    
    // Prints one list only: terminal_id when non-null, even if empty, action only when terminal_id
    // is null, and the fixed support text when both are null. Example: terminal_id ["missing"]
    // gives "Paya Error:  | missing", with two spaces because each entry is prefixed by " | ".
    @Override
    public String toString()
    {
    	String e = "Paya Error: ";
    	
    	if(this.terminalId != null)
    	{
    		for (String s : terminalId) 
    		{
				e += " | " + s;
			}
    	}else if(this.action != null)
    	{
    		for (String s : action) 
    		{
				e += " | " + s;
			}
    	}else
    	{
    		e += " | UNKNOWN | CONTACT SUPPORT. PAYA-U159";
    	}
    	
    	return e;
    }

}
