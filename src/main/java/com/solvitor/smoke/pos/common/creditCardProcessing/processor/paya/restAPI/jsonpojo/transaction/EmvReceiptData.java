/*
 * Holds a transaction's EMV receipt values as a flat set of strings bound to upper-case JSON keys,
 * with Jackson calling the setters on read and the getters on write. Every declared value is a
 * String. Keys not declared here go into additionalProperties and are written back after the
 * declared ones.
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

/**
 * Unset values are omitted from output, and the declared keys are written in the listed order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "TVR",
        "AID",
        "TSI",
        "APPLAB",
        "CVM",
        "PAN",
        "MID",
        "IAD",
        "ARC",
        "CURR",
        "MODE",
        "APPN"
})
public class EmvReceiptData {

    // Because the keys are upper case, each one is tied to its field by an explicit @JsonProperty.
    // The same key string also appears on the getter and setter, so changing a key means changing
    // all three.
    @JsonProperty("TVR")
    private String tvr;
    @JsonProperty("AID")
    private String aid;
    @JsonProperty("TSI")
    private String tsi;
    @JsonProperty("APPLAB")
    private String applab;
    @JsonProperty("CVM")
    private String cvm;
    @JsonProperty("PAN")
    private String pan;
    @JsonProperty("MID")
    private String mid;
    @JsonProperty("IAD")
    private String iad;
    @JsonProperty("ARC")
    private String arc;
    @JsonProperty("CURR")
    private String curr;
    @JsonProperty("MODE")
    private String mode;
    @JsonProperty("APPN")
    private String appn;
    // Receives any receipt key not in the list above, stored under its JSON name; a repeated key
    // keeps the last value seen.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("TVR")
    public String getTvr() {
        return tvr;
    }

    @JsonProperty("TVR")
    public void setTvr(String tvr) {
        this.tvr = tvr;
    }

    @JsonProperty("AID")
    public String getAid() {
        return aid;
    }

    @JsonProperty("AID")
    public void setAid(String aid) {
        this.aid = aid;
    }

    @JsonProperty("TSI")
    public String getTsi() {
        return tsi;
    }

    @JsonProperty("TSI")
    public void setTsi(String tsi) {
        this.tsi = tsi;
    }

    @JsonProperty("APPLAB")
    public String getApplab() {
        return applab;
    }

    @JsonProperty("APPLAB")
    public void setApplab(String applab) {
        this.applab = applab;
    }

    @JsonProperty("CVM")
    public String getCvm() {
        return cvm;
    }

    @JsonProperty("CVM")
    public void setCvm(String cvm) {
        this.cvm = cvm;
    }

    @JsonProperty("PAN")
    public String getPan() {
        return pan;
    }

    @JsonProperty("PAN")
    public void setPan(String pan) {
        this.pan = pan;
    }

    @JsonProperty("MID")
    public String getMid() {
        return mid;
    }

    @JsonProperty("MID")
    public void setMid(String mid) {
        this.mid = mid;
    }

    @JsonProperty("IAD")
    public String getIad() {
        return iad;
    }

    @JsonProperty("IAD")
    public void setIad(String iad) {
        this.iad = iad;
    }

    @JsonProperty("ARC")
    public String getArc() {
        return arc;
    }

    @JsonProperty("ARC")
    public void setArc(String arc) {
        this.arc = arc;
    }

    @JsonProperty("CURR")
    public String getCurr() {
        return curr;
    }

    @JsonProperty("CURR")
    public void setCurr(String curr) {
        this.curr = curr;
    }

    @JsonProperty("MODE")
    public String getMode() {
        return mode;
    }

    @JsonProperty("MODE")
    public void setMode(String mode) {
        this.mode = mode;
    }

    @JsonProperty("APPN")
    public String getAppn() {
        return appn;
    }

    @JsonProperty("APPN")
    public void setAppn(String appn) {
        this.appn = appn;
    }

    // Returns the live map, so entries a caller adds are written out on the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unknown key while reading, which lets new receipt fields
    // arrive without breaking deserialization.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
