/*
 * Jackson maps the card object to eight string fields and writes them in the order of the class
 * annotation. Every value, expiration and CVC included, stays text, so formatting and validation
 * are left to whoever fills or reads the bean. Getters and setters only store and return the
 * reference.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Card block of a transaction: filled for a keyed or swiped sale, and read back (masked number,
 * entry mode) from the gateway's answers. Fields left null are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "cardholder",
    "number",
    "expiration",
    "cvc",
    "avs_street",
    "avs_postalcode",
    "magstripe",
    "entry_mode"
})
public class Creditcard {

    @JsonProperty("cardholder")
    private String cardholder;
    @JsonProperty("number")
    private String number;
    @JsonProperty("expiration")
    private String expiration;
    @JsonProperty("cvc")
    private String cvc;
    // The street and postal code are plain text sent beside the card; a null one is not written.
    @JsonProperty("avs_street")
    private String avsStreet;
    @JsonProperty("avs_postalcode")
    private String avsPostalcode;
    // magstripe and number are independent: nothing here fills one from the other, so a caller
    // sets whichever the card came in with, and the other stays null and unsent.
    @JsonProperty("magstripe")
    private String magstripe;
    // Read back from answers like the other fields; null when the gateway leaves it out.
    @JsonProperty("entry_mode")
    private String entryMode;

    // Jackson builds instances through this constructor and then calls the setter of each key
    // present; keys missing from the JSON leave their fields null.
    public Creditcard() {
    }

    @JsonProperty("cardholder")
    public String getCardholder() {
        return cardholder;
    }

    @JsonProperty("cardholder")
    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    @JsonProperty("number")
    public String getNumber() {
        return number;
    }

    @JsonProperty("number")
    public void setNumber(String number) {
        this.number = number;
    }

    @JsonProperty("expiration")
    public String getExpiration() {
        return expiration;
    }

    @JsonProperty("expiration")
    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    @JsonProperty("cvc")
    public String getCvc() {
        return cvc;
    }

    @JsonProperty("cvc")
    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    @JsonProperty("avs_street")
    public String getAvsStreet() {
        return avsStreet;
    }

    @JsonProperty("avs_street")
    public void setAvsStreet(String avsStreet) {
        this.avsStreet = avsStreet;
    }

    @JsonProperty("avs_postalcode")
    public String getAvsPostalcode() {
        return avsPostalcode;
    }

    @JsonProperty("avs_postalcode")
    public void setAvsPostalcode(String avsPostalcode) {
        this.avsPostalcode = avsPostalcode;
    }

    @JsonProperty("magstripe")
    public String getMagstripe() {
        return magstripe;
    }

    @JsonProperty("magstripe")
    public void setMagstripe(String magstripe) {
        this.magstripe = magstripe;
    }

    @JsonProperty("entry_mode")
    public String getEntryMode() {
        return entryMode;
    }

    @JsonProperty("entry_mode")
    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }
}
