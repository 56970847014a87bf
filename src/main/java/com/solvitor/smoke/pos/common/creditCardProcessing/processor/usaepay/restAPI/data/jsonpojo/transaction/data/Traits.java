/*
 * Holds five optional yes-or-no flags of a transaction as Boolean fields, each tied to a
 * snake_case JSON key such as is_debt or is_cash_advance. Jackson writes the keys in the listed
 * order and leaves out any flag that is null. Keys it does not recognise are kept in a map and
 * written back out with the named ones. Objects are built either empty for deserialisation or with
 * all five flags at once, and each flag also has its own getter and setter.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.data;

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
    "is_debt",
    "is_bill_pay",
    "is_recurring",
    "is_healthcare",
    "is_cash_advance"
})
public class Traits {

    // Boxed Booleans let a flag that is missing in the JSON stay null, apart from false; only
    // non-null flags are written back.
    @JsonProperty("is_debt")
    private Boolean isDebt;
    @JsonProperty("is_bill_pay")
    private Boolean isBillPay;
    @JsonProperty("is_recurring")
    private Boolean isRecurring;
    @JsonProperty("is_healthcare")
    private Boolean isHealthcare;
    @JsonProperty("is_cash_advance")
    private Boolean isCashAdvance;
    // Excluded from normal mapping; the any-setter fills it and the any-getter flattens it back
    // into the same object on output.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public Traits() {
    }

    // Each argument is stored as given, and a null argument leaves that flag out of the output.
    public Traits(Boolean isDebt, Boolean isBillPay, Boolean isRecurring, Boolean isHealthcare, Boolean isCashAdvance) {
        this.isDebt = isDebt;
        this.isBillPay = isBillPay;
        this.isRecurring = isRecurring;
        this.isHealthcare = isHealthcare;
        this.isCashAdvance = isCashAdvance;
    }

    /**
     * 
     * @return
     *     The isDebt
     */
    @JsonProperty("is_debt")
    public Boolean getIsDebt() {
        return isDebt;
    }

    /**
     * 
     * @param isDebt
     *     The is_debt
     */
    @JsonProperty("is_debt")
    public void setIsDebt(Boolean isDebt) {
        this.isDebt = isDebt;
    }

    /**
     * 
     * @return
     *     The isBillPay
     */
    @JsonProperty("is_bill_pay")
    public Boolean getIsBillPay() {
        return isBillPay;
    }

    /**
     * 
     * @param isBillPay
     *     The is_bill_pay
     */
    @JsonProperty("is_bill_pay")
    public void setIsBillPay(Boolean isBillPay) {
        this.isBillPay = isBillPay;
    }

    /**
     * 
     * @return
     *     The isRecurring
     */
    @JsonProperty("is_recurring")
    public Boolean getIsRecurring() {
        return isRecurring;
    }

    /**
     * 
     * @param isRecurring
     *     The is_recurring
     */
    @JsonProperty("is_recurring")
    public void setIsRecurring(Boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    /**
     * 
     * @return
     *     The isHealthcare
     */
    @JsonProperty("is_healthcare")
    public Boolean getIsHealthcare() {
        return isHealthcare;
    }

    /**
     * 
     * @param isHealthcare
     *     The is_healthcare
     */
    @JsonProperty("is_healthcare")
    public void setIsHealthcare(Boolean isHealthcare) {
        this.isHealthcare = isHealthcare;
    }

    /**
     * 
     * @return
     *     The isCashAdvance
     */
    @JsonProperty("is_cash_advance")
    public Boolean getIsCashAdvance() {
        return isCashAdvance;
    }

    /**
     * 
     * @param isCashAdvance
     *     The is_cash_advance
     */
    @JsonProperty("is_cash_advance")
    public void setIsCashAdvance(Boolean isCashAdvance) {
        this.isCashAdvance = isCashAdvance;
    }

    // Each entry is written as a top-level key next to the five flags.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Setting the same unknown name twice keeps only the last value.
        this.additionalProperties.put(name, value);
    }

}
