/*
 * Holds one account vault record from the payment processor's REST API, as JSON that Jackson reads
 * and writes. Every known JSON key binds to a field through matching property annotations on the
 * field, getter and setter. Keys with no matching field go into a side map through the any-setter
 * and are written back out through the any-getter. Null fields are left out of the output.
 * getCCPPaymentMethod turns the record into the application's CCPPaymentMethod by copying a few
 * fields and setting the rest to null.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.common.Links;

import java.util.HashMap;
import java.util.Map;

/**
 * Include.NON_NULL drops every null field from the written JSON, so a record built with the
 * no-args constructor and no setters writes no declared keys at all. The property order fixes the
 * order of the declared keys in the output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "payment_method",
    "title",
    "account_holder_name",
    "first_six",
    "last_four",
    "billing_address",
    "billing_zip",
    "exp_date",
    "routing",
    "account_type",
    "location_id",
    "contact_id",
    "created_ts",
    "modified_ts",
    "account_vault_api_id",
    "dl_number",
    "dl_state",
    "customer_id",
    "ssn4",
    "dob_year",
    "billing_state",
    "billing_city",
    "billing_phone",
    "accountvault_c1",
    "accountvault_c2",
    "accountvault_c3",
    "expiring_in_months",
    "has_recurring",
    "ach_sec_code",
    "active",
    "_links"
})
public class Accountvault {

    // Each field's JSON name comes from its annotation, not from the Java name. For example,
    // "payment_method" binds to paymentMethod and "_links" binds to links.
    @JsonProperty("id")
    private String id;
    @JsonProperty("payment_method")
    private String paymentMethod;
    @JsonProperty("title")
    private String title;
    // Object-typed fields take any JSON value as Jackson's default type for it: a String, Number,
    // Boolean, Map, List or null. Code that reads them must check the runtime type before casting.
    @JsonProperty("account_holder_name")
    private Object accountHolderName;
    @JsonProperty("first_six")
    private String firstSix;
    @JsonProperty("last_four")
    private String lastFour;
    @JsonProperty("billing_address")
    private Object billingAddress;
    @JsonProperty("billing_zip")
    private String billingZip;
    @JsonProperty("exp_date")
    private String expDate;
    @JsonProperty("routing")
    private Object routing;
    @JsonProperty("account_type")
    private String accountType;
    @JsonProperty("location_id")
    private String locationId;
    @JsonProperty("contact_id")
    private String contactId;
    // The JSON number is bound into an Integer, so Jackson rejects a timestamp outside the int
    // range instead of storing it. An absent key leaves the field null, not 0.
    @JsonProperty("created_ts")
    private Integer createdTs;
    @JsonProperty("modified_ts")
    private Integer modifiedTs;
    @JsonProperty("account_vault_api_id")
    private Object accountVaultApiId;
    @JsonProperty("dl_number")
    private Object dlNumber;
    @JsonProperty("dl_state")
    private Object dlState;
    @JsonProperty("customer_id")
    private Object customerId;
    @JsonProperty("ssn4")
    private Object ssn4;
    @JsonProperty("dob_year")
    private Object dobYear;
    @JsonProperty("billing_state")
    private Object billingState;
    @JsonProperty("billing_city")
    private Object billingCity;
    @JsonProperty("billing_phone")
    private Object billingPhone;
    @JsonProperty("accountvault_c1")
    private Object accountvaultC1;
    @JsonProperty("accountvault_c2")
    private Object accountvaultC2;
    @JsonProperty("accountvault_c3")
    private Object accountvaultC3;
    @JsonProperty("expiring_in_months")
    private Integer expiringInMonths;
    // The Boolean wrapper keeps three states: true, false, and null when the key is missing.
    @JsonProperty("has_recurring")
    private Boolean hasRecurring;
    @JsonProperty("ach_sec_code")
    private Object achSecCode;
    // Unlike hasRecurring, this flag is held as an Integer, so callers compare numbers, not
    // booleans.
    @JsonProperty("active")
    private Integer active;
    @JsonProperty("_links")
    private Links links;
    // @JsonIgnore stops Jackson from treating this map as a property named "additionalProperties".
    // Because the map is created on construction, the any-setter can add to it at once without a
    // null check. Being a HashMap, it does not keep the order in which the extra keys arrived.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public Accountvault() {
    }

    // The parameters follow the field declaration order. Several neighbours share a type (firstSix
    // and lastFour are both String, and most of the others are Object), so swapped arguments
    // compile without error. This constructor leaves additionalProperties empty. It has no
    // @JsonCreator, so Jackson builds instances with the no-args constructor and the setters.
    public Accountvault(String id, String paymentMethod, String title, Object accountHolderName, String firstSix, String lastFour, Object billingAddress, String billingZip, String expDate, Object routing, String accountType, String locationId, String contactId, Integer createdTs, Integer modifiedTs, Object accountVaultApiId, Object dlNumber, Object dlState, Object customerId, Object ssn4, Object dobYear, Object billingState, Object billingCity, Object billingPhone, Object accountvaultC1, Object accountvaultC2, Object accountvaultC3, Integer expiringInMonths, Boolean hasRecurring, Object achSecCode, Integer active, Links links) {
        super();
        this.id = id;
        this.paymentMethod = paymentMethod;
        this.title = title;
        this.accountHolderName = accountHolderName;
        this.firstSix = firstSix;
        this.lastFour = lastFour;
        this.billingAddress = billingAddress;
        this.billingZip = billingZip;
        this.expDate = expDate;
        this.routing = routing;
        this.accountType = accountType;
        this.locationId = locationId;
        this.contactId = contactId;
        this.createdTs = createdTs;
        this.modifiedTs = modifiedTs;
        this.accountVaultApiId = accountVaultApiId;
        this.dlNumber = dlNumber;
        this.dlState = dlState;
        this.customerId = customerId;
        this.ssn4 = ssn4;
        this.dobYear = dobYear;
        this.billingState = billingState;
        this.billingCity = billingCity;
        this.billingPhone = billingPhone;
        this.accountvaultC1 = accountvaultC1;
        this.accountvaultC2 = accountvaultC2;
        this.accountvaultC3 = accountvaultC3;
        this.expiringInMonths = expiringInMonths;
        this.hasRecurring = hasRecurring;
        this.achSecCode = achSecCode;
        this.active = active;
        this.links = links;
    }

    // The getter, setter and field all carry the same JSON name, so Jackson merges them into one
    // property. If one annotation is renamed and the others are not, the binding splits or
    // clashes.
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("payment_method")
    public String getPaymentMethod() {
        return paymentMethod;
    }

    @JsonProperty("payment_method")
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    // Returns the raw bound value, which may be a String, a Map or something else.
    // getCCPPaymentMethod turns it into text with toString.
    @JsonProperty("account_holder_name")
    public Object getAccountHolderName() {
        return accountHolderName;
    }

    @JsonProperty("account_holder_name")
    public void setAccountHolderName(Object accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    @JsonProperty("first_six")
    public String getFirstSix() {
        return firstSix;
    }

    @JsonProperty("first_six")
    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    @JsonProperty("last_four")
    public String getLastFour() {
        return lastFour;
    }

    @JsonProperty("last_four")
    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    @JsonProperty("billing_address")
    public Object getBillingAddress() {
        return billingAddress;
    }

    @JsonProperty("billing_address")
    public void setBillingAddress(Object billingAddress) {
        this.billingAddress = billingAddress;
    }

    @JsonProperty("billing_zip")
    public String getBillingZip() {
        return billingZip;
    }

    @JsonProperty("billing_zip")
    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    @JsonProperty("exp_date")
    public String getExpDate() {
        return expDate;
    }

    @JsonProperty("exp_date")
    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    // Typed as Object, so a routing value sent as a JSON number comes back as a Number, not a
    // String.
    @JsonProperty("routing")
    public Object getRouting() {
        return routing;
    }

    @JsonProperty("routing")
    public void setRouting(Object routing) {
        this.routing = routing;
    }

    @JsonProperty("account_type")
    public String getAccountType() {
        return accountType;
    }

    @JsonProperty("account_type")
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    @JsonProperty("location_id")
    public String getLocationId() {
        return locationId;
    }

    @JsonProperty("location_id")
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    @JsonProperty("contact_id")
    public String getContactId() {
        return contactId;
    }

    @JsonProperty("contact_id")
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @JsonProperty("created_ts")
    public Integer getCreatedTs() {
        return createdTs;
    }

    @JsonProperty("created_ts")
    public void setCreatedTs(Integer createdTs) {
        this.createdTs = createdTs;
    }

    @JsonProperty("modified_ts")
    public Integer getModifiedTs() {
        return modifiedTs;
    }

    @JsonProperty("modified_ts")
    public void setModifiedTs(Integer modifiedTs) {
        this.modifiedTs = modifiedTs;
    }

    @JsonProperty("account_vault_api_id")
    public Object getAccountVaultApiId() {
        return accountVaultApiId;
    }

    @JsonProperty("account_vault_api_id")
    public void setAccountVaultApiId(Object accountVaultApiId) {
        this.accountVaultApiId = accountVaultApiId;
    }

    @JsonProperty("dl_number")
    public Object getDlNumber() {
        return dlNumber;
    }

    @JsonProperty("dl_number")
    public void setDlNumber(Object dlNumber) {
        this.dlNumber = dlNumber;
    }

    @JsonProperty("dl_state")
    public Object getDlState() {
        return dlState;
    }

    @JsonProperty("dl_state")
    public void setDlState(Object dlState) {
        this.dlState = dlState;
    }

    @JsonProperty("customer_id")
    public Object getCustomerId() {
        return customerId;
    }

    @JsonProperty("customer_id")
    public void setCustomerId(Object customerId) {
        this.customerId = customerId;
    }

    // Read and written as whatever JSON type the API sends. Nothing converts or checks it here.
    @JsonProperty("ssn4")
    public Object getSsn4() {
        return ssn4;
    }

    @JsonProperty("ssn4")
    public void setSsn4(Object ssn4) {
        this.ssn4 = ssn4;
    }

    @JsonProperty("dob_year")
    public Object getDobYear() {
        return dobYear;
    }

    @JsonProperty("dob_year")
    public void setDobYear(Object dobYear) {
        this.dobYear = dobYear;
    }

    @JsonProperty("billing_state")
    public Object getBillingState() {
        return billingState;
    }

    @JsonProperty("billing_state")
    public void setBillingState(Object billingState) {
        this.billingState = billingState;
    }

    @JsonProperty("billing_city")
    public Object getBillingCity() {
        return billingCity;
    }

    @JsonProperty("billing_city")
    public void setBillingCity(Object billingCity) {
        this.billingCity = billingCity;
    }

    @JsonProperty("billing_phone")
    public Object getBillingPhone() {
        return billingPhone;
    }

    @JsonProperty("billing_phone")
    public void setBillingPhone(Object billingPhone) {
        this.billingPhone = billingPhone;
    }

    @JsonProperty("accountvault_c1")
    public Object getAccountvaultC1() {
        return accountvaultC1;
    }

    @JsonProperty("accountvault_c1")
    public void setAccountvaultC1(Object accountvaultC1) {
        this.accountvaultC1 = accountvaultC1;
    }

    @JsonProperty("accountvault_c2")
    public Object getAccountvaultC2() {
        return accountvaultC2;
    }

    @JsonProperty("accountvault_c2")
    public void setAccountvaultC2(Object accountvaultC2) {
        this.accountvaultC2 = accountvaultC2;
    }

    @JsonProperty("accountvault_c3")
    public Object getAccountvaultC3() {
        return accountvaultC3;
    }

    @JsonProperty("accountvault_c3")
    public void setAccountvaultC3(Object accountvaultC3) {
        this.accountvaultC3 = accountvaultC3;
    }

    // Null when the API leaves the key out. Callers that unbox it to an int must handle that case.
    @JsonProperty("expiring_in_months")
    public Integer getExpiringInMonths() {
        return expiringInMonths;
    }

    @JsonProperty("expiring_in_months")
    public void setExpiringInMonths(Integer expiringInMonths) {
        this.expiringInMonths = expiringInMonths;
    }

    @JsonProperty("has_recurring")
    public Boolean getHasRecurring() {
        return hasRecurring;
    }

    @JsonProperty("has_recurring")
    public void setHasRecurring(Boolean hasRecurring) {
        this.hasRecurring = hasRecurring;
    }

    @JsonProperty("ach_sec_code")
    public Object getAchSecCode() {
        return achSecCode;
    }

    @JsonProperty("ach_sec_code")
    public void setAchSecCode(Object achSecCode) {
        this.achSecCode = achSecCode;
    }

    @JsonProperty("active")
    public Integer getActive() {
        return active;
    }

    @JsonProperty("active")
    public void setActive(Integer active) {
        this.active = active;
    }

    // Binds the "_links" key. The leading underscore is why the JSON name differs from the Java
    // name.
    @JsonProperty("_links")
    public Links getLinks() {
        return links;
    }

    @JsonProperty("_links")
    public void setLinks(Links links) {
        this.links = links;
    }

    // Returns the live map, not a copy. Anything a caller puts in it is written out as extra
    // top-level keys the next time Jackson serializes this object.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each incoming key that matches no declared property. A repeated
    // key replaces the earlier value, and a JSON null is stored as a null value under its key.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Builds a new CCPPaymentMethod on each call and never changes this record. It copies id into
    // key, the holder name as text into cardholder, expDate into expires, lastFour into
    // ccnum4last, and accountType upper-cased into cardType. type, methodName, avsStreet,
    // avsPostalcode, sortord, added and updated are all set to null. Example: id "abc", exp_date
    // "1225", last_four "4242" and account_type "visa" give key "abc", expires "1225", ccnum4last
    // "4242" and cardType "VISA".
    public CCPPaymentMethod getCCPPaymentMethod() {
        CCPPaymentMethod pm = new CCPPaymentMethod();
        String key = this.id;
        String type = null;
        // The null check avoids a NullPointerException when the JSON has no holder name. A
        // non-string value is turned into text by its own toString, so the number 42 becomes "42"
        // and a JSON object becomes its Map text form.
        String cardholder = this.accountHolderName != null ? this.accountHolderName.toString() : null;
        String methodName = null;
        String expires = this.expDate;
        String ccnum4last = this.lastFour;
        String cardType = this.accountType;
        String avsStreet = null;
        String avsPostalcode = null;
        String sortord = null;
        String added = null;
        String updated = null;
        // Upper-casing is skipped for null. The no-argument toUpperCase uses the default locale,
        // so the same input can give different letters on machines with different locale settings.
        if (cardType != null) {
            cardType = cardType.toUpperCase();
        }
        // Every setter is called, including those given null locals, so each field of the new
        // object is set explicitly and nothing depends on CCPPaymentMethod's own defaults.
        pm.setKey(key);
        pm.setType(type);
        pm.setCardholder(cardholder);
        pm.setMethodName(methodName);
        pm.setExpires(expires);
        pm.setCcnum4last(ccnum4last);
        // Receives the upper-cased account type, not the raw value stored in this record.
        pm.setCardType(cardType);
        pm.setAvsStreet(avsStreet);
        pm.setAvsPostalcode(avsPostalcode);
        pm.setSortord(sortord);
        pm.setAdded(added);
        pm.setUpdated(updated);
        // Returns the object that was just filled in.
        return pm;
    }

}
