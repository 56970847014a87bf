/*
 * Holds the JSON body of a void request as three string fields, command, trankey and refnum,
 * written by Jackson in that order with null fields left out. Keys it does not know are kept in a
 * map and written back out beside the named fields. The no-argument constructor sets the command
 * to "void". The int constructor chooses the command from the VOID and UNVOID codes, and the
 * three-string constructor stores its values as given.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "command",
    "trankey",
    "refnum"
})
public class TransactionVoidRequest {

    @JsonProperty("command")
    private String command;
    @JsonProperty("trankey")
    private String trankey;
    @JsonProperty("refnum")
    private String refnum;
    // Filled by setAdditionalProperty while reading JSON and written back as extra keys by
    // getAdditionalProperties, so unknown keys survive a read and write.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // These codes are read only by the int constructor to pick the command string.
    public static final int VOID = 0;
    public static final int UNVOID = 1;

    /**
     * No args constructor for use in serialization
     * 
     */
    public TransactionVoidRequest() {
        this.command = "void";
    }

    // A type other than VOID or UNVOID leaves command null, so the NON_NULL rule drops it from the
    // JSON; null keys also leave their fields null and are dropped the same way.
    public TransactionVoidRequest(int type, String tranKey, String refNum) {
        if(type == VOID) {
            this.command = "void";
        }else if(type == UNVOID) {
            // UNVOID does not send a separate command; it is written as "cc:capture".
            this.command = "cc:capture";
        }


        if(null != tranKey) {
            this.setTrankey(tranKey);
        }

        if(null != refNum) {
            this.setRefnum(refNum);
        }
    }



    // No default is applied here, so a null command is simply left out of the output.
    public TransactionVoidRequest(String command, String trankey, String refnum) {
        this.command = command;
        this.trankey = trankey;
        this.refnum = refnum;
    }

    /**
     * 
     * @return
     *     The command
     */
    @JsonProperty("command")
    public String getCommand() {
        return command;
    }

    /**
     * 
     * @param command
     *     The command
     */
    @JsonProperty("command")
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * 
     * @return
     *     The trankey
     */
    @JsonProperty("trankey")
    public String getTrankey() {
        return trankey;
    }

    /**
     * 
     * @param trankey
     *     The trankey
     */
    @JsonProperty("trankey")
    public void setTrankey(String trankey) {
        this.trankey = trankey;
    }

    /**
     * 
     * @return
     *     The refnum
     */
    @JsonProperty("refnum")
    public String getRefnum() {
        return refnum;
    }

    /**
     * 
     * @param refnum
     *     The refnum
     */
    @JsonProperty("refnum")
    public void setRefnum(String refnum) {
        this.refnum = refnum;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A second value for the same name replaces the first.
        this.additionalProperties.put(name, value);
    }

}
