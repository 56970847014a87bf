/*
 * Maps a billing schedule as the gateway returns it, and getCCPBillingSchedule converts it into a
 * CCPBillingSchedule. All twenty properties are held as strings, even amounts, dates, counts and
 * flags, so deserializing does no parsing or validation. Values arrive in CCPBillingSchedule
 * exactly as they were sent. Keys missing from the JSON stay null and are left out again when the
 * object is serialized.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;

/**
 * A recurring billing schedule of a customer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "key",
    "type",
    "paymethod_key",
    "method_name",
    "amount",
    "currency_code",
    "description",
    "enabled",
    "frequency",
    "next_date",
    "numleft",
    "orderid",
    "receipt_note",
    "send_receipt",
    "source",
    "start_date",
    "tax",
    "user",
    "username",
    "skip_count"
})
public class BillingSchedule {

    // Taken as sent and copied unchanged into the converted schedule's key.
    @JsonProperty("key")
    private String key;
    @JsonProperty("type")
    private String type;
    @JsonProperty("paymethod_key")
    private String paymethodKey;
    @JsonProperty("method_name")
    private String methodName;
    // Kept as text, so a value such as "10.00" keeps both decimals when it is copied on; any
    // arithmetic needs an explicit parse first.
    @JsonProperty("amount")
    private String amount;
    @JsonProperty("currency_code")
    private String currencyCode;
    @JsonProperty("description")
    private String description;
    // A flag held as a string, so callers compare the text rather than a boolean, and a missing
    // key gives null rather than false.
    @JsonProperty("enabled")
    private String enabled;
    @JsonProperty("frequency")
    private String frequency;
    // Kept as the raw string with no date parsing; its format is whatever the JSON carries.
    @JsonProperty("next_date")
    private String nextDate;
    // A count held as a string; Integer.parseInt on it throws on null or non-numeric text, so
    // check before converting.
    @JsonProperty("numleft")
    private String numleft;
    @JsonProperty("orderid")
    private String orderid;
    @JsonProperty("receipt_note")
    private String receiptNote;
    // Another flag held as text, with the same null and comparison rules as enabled.
    @JsonProperty("send_receipt")
    private String sendReceipt;
    @JsonProperty("source")
    private String source;
    // Raw date text, copied unchanged like next_date.
    @JsonProperty("start_date")
    private String startDate;
    // Kept as text like amount, so no rounding happens between the JSON and the converted
    // schedule.
    @JsonProperty("tax")
    private String tax;
    @JsonProperty("user")
    private String user;
    @JsonProperty("username")
    private String username;
    // A count held as a string, with the same parsing rules as numleft.
    @JsonProperty("skip_count")
    private String skipCount;

    // Jackson creates the empty object with this constructor and then fills each field through its
    // annotated setter.
    public BillingSchedule() {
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

    @JsonProperty("paymethod_key")
    public String getPaymethodKey() {
        return paymethodKey;
    }

    @JsonProperty("paymethod_key")
    public void setPaymethodKey(String paymethodKey) {
        this.paymethodKey = paymethodKey;
    }

    @JsonProperty("method_name")
    public String getMethodName() {
        return methodName;
    }

    @JsonProperty("method_name")
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @JsonProperty("currency_code")
    public String getCurrencyCode() {
        return currencyCode;
    }

    @JsonProperty("currency_code")
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("enabled")
    public String getEnabled() {
        return enabled;
    }

    @JsonProperty("enabled")
    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("frequency")
    public String getFrequency() {
        return frequency;
    }

    @JsonProperty("frequency")
    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    @JsonProperty("next_date")
    public String getNextDate() {
        return nextDate;
    }

    @JsonProperty("next_date")
    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    @JsonProperty("numleft")
    public String getNumleft() {
        return numleft;
    }

    @JsonProperty("numleft")
    public void setNumleft(String numleft) {
        this.numleft = numleft;
    }

    @JsonProperty("orderid")
    public String getOrderid() {
        return orderid;
    }

    @JsonProperty("orderid")
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    @JsonProperty("receipt_note")
    public String getReceiptNote() {
        return receiptNote;
    }

    @JsonProperty("receipt_note")
    public void setReceiptNote(String receiptNote) {
        this.receiptNote = receiptNote;
    }

    @JsonProperty("send_receipt")
    public String getSendReceipt() {
        return sendReceipt;
    }

    @JsonProperty("send_receipt")
    public void setSendReceipt(String sendReceipt) {
        this.sendReceipt = sendReceipt;
    }

    @JsonProperty("source")
    public String getSource() {
        return source;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.source = source;
    }

    @JsonProperty("start_date")
    public String getStartDate() {
        return startDate;
    }

    @JsonProperty("start_date")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("tax")
    public String getTax() {
        return tax;
    }

    @JsonProperty("tax")
    public void setTax(String tax) {
        this.tax = tax;
    }

    @JsonProperty("user")
    public String getUser() {
        return user;
    }

    @JsonProperty("user")
    public void setUser(String user) {
        this.user = user;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    @JsonProperty("skip_count")
    public String getSkipCount() {
        return skipCount;
    }

    @JsonProperty("skip_count")
    public void setSkipCount(String skipCount) {
        this.skipCount = skipCount;
    }

    // JsonIgnore keeps this getter from being serialized as an extra property. Each call builds a
    // new CCPBillingSchedule and copies all twenty fields one to one with no conversion, so a null
    // here is null there. A setter called later on either object does not change the other.
    @JsonIgnore
    public CCPBillingSchedule getCCPBillingSchedule() {
        CCPBillingSchedule bs = new CCPBillingSchedule();
        bs.setKey(key);
        bs.setType(type);
        bs.setPaymethodKey(paymethodKey);
        bs.setMethodName(methodName);
        bs.setAmount(amount);
        bs.setCurrencyCode(currencyCode);
        bs.setDescription(description);
        bs.setEnabled(enabled);
        bs.setFrequency(frequency);
        bs.setNextDate(nextDate);
        bs.setNumleft(numleft);
        bs.setOrderid(orderid);
        bs.setReceiptNote(receiptNote);
        bs.setSendReceipt(sendReceipt);
        bs.setSource(source);
        bs.setStartDate(startDate);
        bs.setTax(tax);
        bs.setUser(user);
        bs.setUsername(username);
        // Any property added to this class must also be copied here, or the converted schedule
        // will not carry it.
        bs.setSkipCount(skipCount);
        return bs;
    }
}
