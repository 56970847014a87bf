/*
 * Holds one recurring-billing record as exchanged in JSON through Jackson, and converts it into
 * the application's CCPBillingSchedule. When reading, Jackson fills the private fields through the
 * @JsonProperty setters and puts any undeclared key into additionalProperties. When writing, it
 * emits the non-null fields in the listed order and then those extra keys. getCCPBillingSchedule
 * reads the fields as they stand, so it is meant to run after deserialization. It turns the
 * interval pair into a frequency label and fixes the currency to USD.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.common.Links;

import java.util.HashMap;
import java.util.Map;

/**
 * Null fields are left out of the written JSON, so an unset field produces no key at all rather
 * than an explicit null; the order list fixes key order on output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "account_vault_id",
        "description",
        "transaction_amount",
        "interval_type",
        "interval",
        "installment_total_count",
        "installment_amount_total",
        "next_run_date",
        "payment_method",
        "start_date",
        "end_date",
        "created_ts",
        "notification_days",
        "modified_ts",
        "status",
        "recurring_c1",
        "recurring_c2",
        "recurring_c3",
        "active",
        "product_transaction_id",
        "recurring_type_id",
        "contact_id",
        "location_id",
        "created_user_id",
        "_links"
})
public class Recurring {

    @JsonProperty("id")
    private String id;
    @JsonProperty("account_vault_id")
    private String accountVaultId;
    @JsonProperty("description")
    private String description;
    @JsonProperty("transaction_amount")
    private String transactionAmount;
    @JsonProperty("interval_type")
    private String intervalType;
    @JsonProperty("interval")
    private Integer interval;
    // Typed as Object so whatever JSON value arrives (number, string or null) is accepted as
    // parsed; getCCPBillingSchedule stringifies it into the remaining-count value.
    @JsonProperty("installment_total_count")
    private Object installmentTotalCount;
    // Also kept as Object and held as parsed; getCCPBillingSchedule does not read it.
    @JsonProperty("installment_amount_total")
    private Object installmentAmountTotal;
    @JsonProperty("next_run_date")
    private String nextRunDate;
    @JsonProperty("payment_method")
    private String paymentMethod;
    @JsonProperty("start_date")
    private String startDate;
    @JsonProperty("end_date")
    private String endDate;
    @JsonProperty("created_ts")
    private Integer createdTs;
    @JsonProperty("notification_days")
    private Integer notificationDays;
    @JsonProperty("modified_ts")
    private Integer modifiedTs;
    @JsonProperty("status")
    private String status;
    // The three recurring_c values are held as whatever JSON type arrives and are not carried into
    // the billing schedule.
    @JsonProperty("recurring_c1")
    private Object recurringC1;
    @JsonProperty("recurring_c2")
    private Object recurringC2;
    @JsonProperty("recurring_c3")
    private Object recurringC3;
    @JsonProperty("active")
    private String active;
    @JsonProperty("product_transaction_id")
    private String productTransactionId;
    @JsonProperty("recurring_type_id")
    private String recurringTypeId;
    @JsonProperty("contact_id")
    private String contactId;
    @JsonProperty("location_id")
    private String locationId;
    @JsonProperty("created_user_id")
    private String createdUserId;
    @JsonProperty("_links")
    private Links links;
    // Catch-all for JSON keys with no declared field, filled by setAdditionalProperty during
    // reading and written back through getAdditionalProperties, so unknown keys are kept across a
    // read and write instead of being dropped.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("account_vault_id")
    public String getAccountVaultId() {
        return accountVaultId;
    }

    @JsonProperty("account_vault_id")
    public void setAccountVaultId(String accountVaultId) {
        this.accountVaultId = accountVaultId;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("transaction_amount")
    public String getTransactionAmount() {
        return transactionAmount;
    }

    @JsonProperty("transaction_amount")
    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    @JsonProperty("interval_type")
    public String getIntervalType() {
        return intervalType;
    }

    @JsonProperty("interval_type")
    public void setIntervalType(String intervalType) {
        this.intervalType = intervalType;
    }

    @JsonProperty("interval")
    public Integer getInterval() {
        return interval;
    }

    @JsonProperty("interval")
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    @JsonProperty("installment_total_count")
    public Object getInstallmentTotalCount() {
        return installmentTotalCount;
    }

    @JsonProperty("installment_total_count")
    public void setInstallmentTotalCount(Object installmentTotalCount) {
        this.installmentTotalCount = installmentTotalCount;
    }

    @JsonProperty("installment_amount_total")
    public Object getInstallmentAmountTotal() {
        return installmentAmountTotal;
    }

    @JsonProperty("installment_amount_total")
    public void setInstallmentAmountTotal(Object installmentAmountTotal) {
        this.installmentAmountTotal = installmentAmountTotal;
    }

    @JsonProperty("next_run_date")
    public String getNextRunDate() {
        return nextRunDate;
    }

    @JsonProperty("next_run_date")
    public void setNextRunDate(String nextRunDate) {
        this.nextRunDate = nextRunDate;
    }

    @JsonProperty("payment_method")
    public String getPaymentMethod() {
        return paymentMethod;
    }

    @JsonProperty("payment_method")
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @JsonProperty("start_date")
    public String getStartDate() {
        return startDate;
    }

    @JsonProperty("start_date")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("end_date")
    public String getEndDate() {
        return endDate;
    }

    @JsonProperty("end_date")
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @JsonProperty("created_ts")
    public Integer getCreatedTs() {
        return createdTs;
    }

    @JsonProperty("created_ts")
    public void setCreatedTs(Integer createdTs) {
        this.createdTs = createdTs;
    }

    @JsonProperty("notification_days")
    public Integer getNotificationDays() {
        return notificationDays;
    }

    @JsonProperty("notification_days")
    public void setNotificationDays(Integer notificationDays) {
        this.notificationDays = notificationDays;
    }

    @JsonProperty("modified_ts")
    public Integer getModifiedTs() {
        return modifiedTs;
    }

    @JsonProperty("modified_ts")
    public void setModifiedTs(Integer modifiedTs) {
        this.modifiedTs = modifiedTs;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("recurring_c1")
    public Object getRecurringC1() {
        return recurringC1;
    }

    @JsonProperty("recurring_c1")
    public void setRecurringC1(Object recurringC1) {
        this.recurringC1 = recurringC1;
    }

    @JsonProperty("recurring_c2")
    public Object getRecurringC2() {
        return recurringC2;
    }

    @JsonProperty("recurring_c2")
    public void setRecurringC2(Object recurringC2) {
        this.recurringC2 = recurringC2;
    }

    @JsonProperty("recurring_c3")
    public Object getRecurringC3() {
        return recurringC3;
    }

    @JsonProperty("recurring_c3")
    public void setRecurringC3(Object recurringC3) {
        this.recurringC3 = recurringC3;
    }

    @JsonProperty("active")
    public String getActive() {
        return active;
    }

    @JsonProperty("active")
    public void setActive(String active) {
        this.active = active;
    }

    @JsonProperty("product_transaction_id")
    public String getProductTransactionId() {
        return productTransactionId;
    }

    @JsonProperty("product_transaction_id")
    public void setProductTransactionId(String productTransactionId) {
        this.productTransactionId = productTransactionId;
    }

    @JsonProperty("recurring_type_id")
    public String getRecurringTypeId() {
        return recurringTypeId;
    }

    @JsonProperty("recurring_type_id")
    public void setRecurringTypeId(String recurringTypeId) {
        this.recurringTypeId = recurringTypeId;
    }

    @JsonProperty("contact_id")
    public String getContactId() {
        return contactId;
    }

    @JsonProperty("contact_id")
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @JsonProperty("location_id")
    public String getLocationId() {
        return locationId;
    }

    @JsonProperty("location_id")
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    @JsonProperty("created_user_id")
    public String getCreatedUserId() {
        return createdUserId;
    }

    @JsonProperty("created_user_id")
    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }

    @JsonProperty("_links")
    public Links getLinks() {
        return links;
    }

    @JsonProperty("_links")
    public void setLinks(Links links) {
        this.links = links;
    }

    // Returns the live map, not a copy, so entries a caller adds or removes show up in the next
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called once per unrecognized key; a repeated key overwrites the earlier value because this
    // is a plain HashMap put.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Builds a new schedule from the current field values on each call, and sets the schedule
    // fields that have no source in this record to null explicitly. intervalType must be non-null
    // here because it is dereferenced directly.
    public CCPBillingSchedule getCCPBillingSchedule() {
        CCPBillingSchedule ccp = new CCPBillingSchedule();
        ccp.setKey(this.id); //String
        ccp.setType(this.recurringTypeId);
        ccp.setPaymethodKey(accountVaultId); //String, Payment Method ID
        // description is copied into both the method name and, a few lines below, the schedule
        // description.
        ccp.setMethodName(this.description); //String
        ccp.setAmount(this.transactionAmount); //String
        // Currency is always USD; the record has no currency field to take it from.
        ccp.setCurrencyCode("USD"); // String
        ccp.setDescription(this.description);
        // The status string is passed through as-is as the enabled value, with no conversion.
        ccp.setEnabled(this.status);
        // Default label joins type and count, e.g. intervalType "d" and interval 7 give "d -> 7";
        // a null interval would print as "null".
        String frequency = intervalType + " -> " + interval;
        // Only two monthly cases get words: "m" with 12 becomes "Annually" and "m" with 1 becomes
        // "Monthly", while "m" with 3 stays "m -> 3". Because && short-circuits, interval is
        // unboxed only after the "m" test passes.
        if (intervalType.equals("m") && interval == 12) {
            frequency = "Annually";
        } else if (intervalType.equals("m") && interval == 1) {
            frequency = "Monthly";
        }
        ccp.setFrequency(frequency);
        ccp.setNextDate(nextRunDate);// Next Run Date
        // numLeft stays null when the count is absent, because String.valueOf on a null Object
        // would produce the text "null"; a count of 12 becomes "12".
        String numLeft = null;
        if (installmentTotalCount != null) {
            numLeft = String.valueOf(installmentTotalCount);
        }
        ccp.setNumleft(numLeft);
        // Order id, receipt note, send-receipt, source, tax and skip count have no counterpart in
        // this record, so they are set to null.
        ccp.setOrderid(null);
        ccp.setReceiptNote(null);
        ccp.setSendReceipt(null);
        ccp.setSource(null);
        // Only the start date is carried over; end_date, created_ts and modified_ts are not mapped
        // into the schedule.
        ccp.setStartDate(startDate);// Start Date
        ccp.setTax(null);
        // createdUserId fills both the user and the username slots.
        ccp.setUser(createdUserId); // String
        ccp.setUsername(createdUserId); // String
        ccp.setSkipCount(null);
        return ccp;
    }

}
