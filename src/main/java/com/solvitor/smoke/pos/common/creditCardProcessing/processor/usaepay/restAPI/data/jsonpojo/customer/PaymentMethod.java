/*
 * Jackson binding for one saved payment method as the gateway returns it, with every attribute
 * held as a plain string exactly as it arrived. Jackson fills the fields through the annotated
 * setters, and getCCPPaymentMethod then copies all twelve values into the processor-neutral
 * CCPPaymentMethod, so other code needs no JSON types. If the object is written back to JSON, null
 * fields are left out and the property order annotation fixes the order of the rest.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;

/**
 * A payment method stored on a customer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "key",
    "type",
    "cardholder",
    "method_name",
    "expires",
    "ccnum4last",
    "card_type",
    "avs_street",
    "avs_postalcode",
    "sortord",
    "added",
    "updated"
})
public class PaymentMethod {

    @JsonProperty("key")
    private String key;
    @JsonProperty("type")
    private String type;
    @JsonProperty("cardholder")
    private String cardholder;
    @JsonProperty("method_name")
    private String methodName;
    // The expiry stays the raw string from the JSON; nothing here parses it as a date, so its
    // format is whatever the gateway sent.
    @JsonProperty("expires")
    private String expires;
    @JsonProperty("ccnum4last")
    private String ccnum4last;
    @JsonProperty("card_type")
    private String cardType;
    @JsonProperty("avs_street")
    private String avsStreet;
    @JsonProperty("avs_postalcode")
    private String avsPostalcode;
    @JsonProperty("sortord")
    private String sortord;
    @JsonProperty("added")
    private String added;
    @JsonProperty("updated")
    private String updated;

    // Jackson builds instances through this no-arg constructor before it calls the setters.
    public PaymentMethod() {
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("cardholder")
    public String getCardholder() {
        return cardholder;
    }

    @JsonProperty("cardholder")
    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    @JsonProperty("method_name")
    public String getMethodName() {
        return methodName;
    }

    @JsonProperty("method_name")
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @JsonProperty("expires")
    public String getExpires() {
        return expires;
    }

    @JsonProperty("expires")
    public void setExpires(String expires) {
        this.expires = expires;
    }

    @JsonProperty("ccnum4last")
    public String getCcnum4last() {
        return ccnum4last;
    }

    @JsonProperty("ccnum4last")
    public void setCcnum4last(String ccnum4last) {
        this.ccnum4last = ccnum4last;
    }

    @JsonProperty("card_type")
    public String getCardType() {
        return cardType;
    }

    @JsonProperty("card_type")
    public void setCardType(String cardType) {
        this.cardType = cardType;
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

    @JsonProperty("sortord")
    public String getSortord() {
        return sortord;
    }

    @JsonProperty("sortord")
    public void setSortord(String sortord) {
        this.sortord = sortord;
    }

    @JsonProperty("added")
    public String getAdded() {
        return added;
    }

    @JsonProperty("added")
    public void setAdded(String added) {
        this.added = added;
    }

    @JsonProperty("updated")
    public String getUpdated() {
        return updated;
    }

    @JsonProperty("updated")
    public void setUpdated(String updated) {
        this.updated = updated;
    }

    // @JsonIgnore stops Jackson from treating this no-arg getter as an extra property when the
    // object is serialized.
    @JsonIgnore
    public CCPPaymentMethod getCCPPaymentMethod() {
        // A fresh CCPPaymentMethod is built on each call, so changes made to the result do not
        // flow back into this object's fields.
        CCPPaymentMethod pm = new CCPPaymentMethod();
        // Fields are copied one to one with no conversion, and a null here stays null in the copy.
        // A field added to this class must also be added to this list, or it will not reach the
        // neutral object.
        pm.setKey(key);
        pm.setType(type);
        pm.setCardholder(cardholder);
        pm.setMethodName(methodName);
        pm.setExpires(expires);
        pm.setCcnum4last(ccnum4last);
        pm.setCardType(cardType);
        pm.setAvsStreet(avsStreet);
        pm.setAvsPostalcode(avsPostalcode);
        pm.setSortord(sortord);
        pm.setAdded(added);
        pm.setUpdated(updated);
        return pm;
    }
}
