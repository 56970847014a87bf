/*
 * Holds one JSON object of product-transaction settings as a plain Jackson data bean, where each
 * snake_case key maps to one private field through matching @JsonProperty annotations on the
 * field, its getter and its setter. Jackson reads JSON by creating the object with the implicit
 * no-argument constructor and then calling the setters, and it writes JSON by calling the getters.
 * No method does more than read or write a field, so nothing here checks ranges, formats or
 * combinations of values. Keys with no declared field go through setAdditionalProperty into a
 * shared map and come back out through getAdditionalProperties, so unknown input survives a
 * read-then-write round trip. Null fields are dropped on output, so an unset field and an explicit
 * JSON null look the same when the object is written again.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.common.Links;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL leaves every property whose value is null out of the written JSON instead of writing it
 * as null. Every field is a boxed or reference type, so any field never set is simply absent from
 * the output, and this class cannot send an explicit null for a key. The order list below only
 * fixes the key order on output. Input keys may arrive in any order. Keys held in the
 * additional-properties map are not part of this list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "payment_method",
        "processor",
        "title",
        "receipt_header",
        "receipt_footer",
        "receipt_add_account_above_signature",
        "receipt_add_recurring_above_signature",
        "receipt_logo",
        "receipt_show_contact_name",
        "industry_type",
        "partner",
        "vt_cvv",
        "vt_street",
        "vt_zip",
        "vt_order_num",
        "display_avs",
        "vt_enable",
        "vt_enable_tip",
        "surcharge",
        "default_transaction_type",
        "vt_require_street",
        "vt_require_zip",
        "vt_require_cvv",
        "vt_enable_sales_tax",
        "vt_override_sales_tax_allowed",
        "current_batch",
        "vt_billing_phone",
        "vt_clerk_number",
        "quick_invoice_allow",
        "card_type_visa",
        "card_type_diners",
        "card_type_disc",
        "card_type_mc",
        "card_type_jcb",
        "card_type_amex",
        "ach_allow_debit",
        "ach_allow_credit",
        "ach_allow_refund",
        "active",
        "hosted_payment_page_max_allowed",
        "hosted_payment_page_allow",
        "auto_decline_cvv",
        "level3_allow",
        "level3_default",
        "tax_surcharge_config",
        "receipt_vt_above_signature",
        "processor_data",
        "payfac_enable",
        "cau_subscribe_type_id",
        "cau_account_number",
        "auto_decline_street",
        "auto_decline_zip",
        "allow_recurring_partial_authorization",
        "allow_partial_authorization",
        "tz",
        "_links"
})
public class ProductTransaction {

    // Kept as text exactly as received. Nothing parses it or checks its form, so comparisons on it
    // are plain string comparisons.
    @JsonProperty("id")
    private String id;
    @JsonProperty("payment_method")
    private String paymentMethod;
    @JsonProperty("processor")
    private String processor;
    @JsonProperty("title")
    private String title;
    @JsonProperty("receipt_header")
    private String receiptHeader;
    // Object fields take Jackson's untyped binding. A JSON string becomes a String, a number a
    // boxed number, an object a Map, an array a List, and null stays null. Callers must check the
    // runtime type before casting. The same holds for every other Object-typed field in this
    // class.
    @JsonProperty("receipt_footer")
    private Object receiptFooter;
    @JsonProperty("receipt_add_account_above_signature")
    private Object receiptAddAccountAboveSignature;
    @JsonProperty("receipt_add_recurring_above_signature")
    private String receiptAddRecurringAboveSignature;
    @JsonProperty("receipt_logo")
    private Object receiptLogo;
    // Boolean fields are boxed, so each holds true, false, or null when the key is missing or
    // null. Unboxing a null into a primitive boolean throws NullPointerException, so callers
    // should test for null or use Boolean.TRUE.equals(...).
    @JsonProperty("receipt_show_contact_name")
    private Boolean receiptShowContactName;
    @JsonProperty("industry_type")
    private String industryType;
    @JsonProperty("partner")
    private String partner;
    @JsonProperty("vt_cvv")
    private Boolean vtCvv;
    @JsonProperty("vt_street")
    private Boolean vtStreet;
    @JsonProperty("vt_zip")
    private Boolean vtZip;
    @JsonProperty("vt_order_num")
    private Boolean vtOrderNum;
    @JsonProperty("display_avs")
    private Boolean displayAvs;
    @JsonProperty("vt_enable")
    private Boolean vtEnable;
    // Unlike the vt_* flags around it, this one is an Integer. The declared Java type decides
    // which JSON token types Jackson accepts for the key, so changing a type here changes which
    // responses can be read at all.
    @JsonProperty("vt_enable_tip")
    private Integer vtEnableTip;
    @JsonProperty("surcharge")
    private Object surcharge;
    @JsonProperty("default_transaction_type")
    private String defaultTransactionType;
    @JsonProperty("vt_require_street")
    private Boolean vtRequireStreet;
    @JsonProperty("vt_require_zip")
    private Boolean vtRequireZip;
    @JsonProperty("vt_require_cvv")
    private Boolean vtRequireCvv;
    @JsonProperty("vt_enable_sales_tax")
    private Boolean vtEnableSalesTax;
    @JsonProperty("vt_override_sales_tax_allowed")
    private Boolean vtOverrideSalesTaxAllowed;
    // Integer fields accept any int value, and nothing here limits them further. A JSON number
    // beyond the int range makes Jackson fail to read the whole object rather than just this
    // field. A missing key leaves null, which throws NullPointerException if unboxed.
    @JsonProperty("current_batch")
    private Integer currentBatch;
    @JsonProperty("vt_billing_phone")
    private Integer vtBillingPhone;
    @JsonProperty("vt_clerk_number")
    private Integer vtClerkNumber;
    @JsonProperty("quick_invoice_allow")
    private Integer quickInvoiceAllow;
    @JsonProperty("card_type_visa")
    private Boolean cardTypeVisa;
    @JsonProperty("card_type_diners")
    private Boolean cardTypeDiners;
    @JsonProperty("card_type_disc")
    private Boolean cardTypeDisc;
    @JsonProperty("card_type_mc")
    private Boolean cardTypeMc;
    @JsonProperty("card_type_jcb")
    private Boolean cardTypeJcb;
    @JsonProperty("card_type_amex")
    private Boolean cardTypeAmex;
    @JsonProperty("ach_allow_debit")
    private Boolean achAllowDebit;
    @JsonProperty("ach_allow_credit")
    private Boolean achAllowCredit;
    @JsonProperty("ach_allow_refund")
    private Boolean achAllowRefund;
    // No check ties this value to a fixed set of codes. Any meaning given to particular numbers
    // belongs to the code that reads it.
    @JsonProperty("active")
    private Integer active;
    @JsonProperty("hosted_payment_page_max_allowed")
    private Integer hostedPaymentPageMaxAllowed;
    @JsonProperty("hosted_payment_page_allow")
    private Integer hostedPaymentPageAllow;
    @JsonProperty("auto_decline_cvv")
    private Integer autoDeclineCvv;
    @JsonProperty("level3_allow")
    private Integer level3Allow;
    @JsonProperty("level3_default")
    private Object level3Default;
    @JsonProperty("tax_surcharge_config")
    private Integer taxSurchargeConfig;
    @JsonProperty("receipt_vt_above_signature")
    private String receiptVtAboveSignature;
    // Bound as a nested JSON object of type ProcessorData. A missing key or a JSON null leaves
    // this field null, so a chained call on getProcessorData() needs a null check first.
    @JsonProperty("processor_data")
    private ProcessorData processorData;
    @JsonProperty("payfac_enable")
    private Integer payfacEnable;
    @JsonProperty("cau_subscribe_type_id")
    private Integer cauSubscribeTypeId;
    @JsonProperty("cau_account_number")
    private Object cauAccountNumber;
    @JsonProperty("auto_decline_street")
    private Integer autoDeclineStreet;
    @JsonProperty("auto_decline_zip")
    private Integer autoDeclineZip;
    @JsonProperty("allow_recurring_partial_authorization")
    private Integer allowRecurringPartialAuthorization;
    @JsonProperty("allow_partial_authorization")
    private Integer allowPartialAuthorization;
    // Stored as the raw string and not parsed into a time-zone type. An unrecognized value passes
    // through unchanged until some caller tries to interpret it.
    @JsonProperty("tz")
    private String tz;
    // The JSON key begins with an underscore while the Java name does not. The annotation is the
    // only link between them, so the "_links" spelling must stay the same on the field, the getter
    // and the setter.
    @JsonProperty("_links")
    private Links links;
    // @JsonIgnore keeps the map itself from being read or written as a property named
    // "additionalProperties". Its entries are handled only through the any-getter and any-setter
    // below. The map is created eagerly so setAdditionalProperty never finds it null. Being a
    // HashMap, it keeps no insertion order for those extra keys on output and is not synchronized.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Each getter and setter repeats the field's @JsonProperty name. When renaming a JSON key,
    // change all three annotations together so the field, getter and setter still describe one
    // property.
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    // Stores the value as given. Passing null clears the field, and because of NON_NULL the "id"
    // key then disappears from written JSON.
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

    @JsonProperty("processor")
    public String getProcessor() {
        return processor;
    }

    @JsonProperty("processor")
    public void setProcessor(String processor) {
        this.processor = processor;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("receipt_header")
    public String getReceiptHeader() {
        return receiptHeader;
    }

    @JsonProperty("receipt_header")
    public void setReceiptHeader(String receiptHeader) {
        this.receiptHeader = receiptHeader;
    }

    // Returns whatever untyped value Jackson stored, such as a String, a number, a Map or a List,
    // or null. Callers must check the type before casting.
    @JsonProperty("receipt_footer")
    public Object getReceiptFooter() {
        return receiptFooter;
    }

    @JsonProperty("receipt_footer")
    public void setReceiptFooter(Object receiptFooter) {
        this.receiptFooter = receiptFooter;
    }

    @JsonProperty("receipt_add_account_above_signature")
    public Object getReceiptAddAccountAboveSignature() {
        return receiptAddAccountAboveSignature;
    }

    @JsonProperty("receipt_add_account_above_signature")
    public void setReceiptAddAccountAboveSignature(Object receiptAddAccountAboveSignature) {
        this.receiptAddAccountAboveSignature = receiptAddAccountAboveSignature;
    }

    @JsonProperty("receipt_add_recurring_above_signature")
    public String getReceiptAddRecurringAboveSignature() {
        return receiptAddRecurringAboveSignature;
    }

    @JsonProperty("receipt_add_recurring_above_signature")
    public void setReceiptAddRecurringAboveSignature(String receiptAddRecurringAboveSignature) {
        this.receiptAddRecurringAboveSignature = receiptAddRecurringAboveSignature;
    }

    @JsonProperty("receipt_logo")
    public Object getReceiptLogo() {
        return receiptLogo;
    }

    @JsonProperty("receipt_logo")
    public void setReceiptLogo(Object receiptLogo) {
        this.receiptLogo = receiptLogo;
    }

    // May return null as well as true or false. Unboxing the result directly throws
    // NullPointerException when the key was missing from the input.
    @JsonProperty("receipt_show_contact_name")
    public Boolean getReceiptShowContactName() {
        return receiptShowContactName;
    }

    @JsonProperty("receipt_show_contact_name")
    public void setReceiptShowContactName(Boolean receiptShowContactName) {
        this.receiptShowContactName = receiptShowContactName;
    }

    @JsonProperty("industry_type")
    public String getIndustryType() {
        return industryType;
    }

    @JsonProperty("industry_type")
    public void setIndustryType(String industryType) {
        this.industryType = industryType;
    }

    @JsonProperty("partner")
    public String getPartner() {
        return partner;
    }

    @JsonProperty("partner")
    public void setPartner(String partner) {
        this.partner = partner;
    }

    @JsonProperty("vt_cvv")
    public Boolean getVtCvv() {
        return vtCvv;
    }

    @JsonProperty("vt_cvv")
    public void setVtCvv(Boolean vtCvv) {
        this.vtCvv = vtCvv;
    }

    @JsonProperty("vt_street")
    public Boolean getVtStreet() {
        return vtStreet;
    }

    @JsonProperty("vt_street")
    public void setVtStreet(Boolean vtStreet) {
        this.vtStreet = vtStreet;
    }

    @JsonProperty("vt_zip")
    public Boolean getVtZip() {
        return vtZip;
    }

    @JsonProperty("vt_zip")
    public void setVtZip(Boolean vtZip) {
        this.vtZip = vtZip;
    }

    @JsonProperty("vt_order_num")
    public Boolean getVtOrderNum() {
        return vtOrderNum;
    }

    @JsonProperty("vt_order_num")
    public void setVtOrderNum(Boolean vtOrderNum) {
        this.vtOrderNum = vtOrderNum;
    }

    @JsonProperty("display_avs")
    public Boolean getDisplayAvs() {
        return displayAvs;
    }

    @JsonProperty("display_avs")
    public void setDisplayAvs(Boolean displayAvs) {
        this.displayAvs = displayAvs;
    }

    @JsonProperty("vt_enable")
    public Boolean getVtEnable() {
        return vtEnable;
    }

    @JsonProperty("vt_enable")
    public void setVtEnable(Boolean vtEnable) {
        this.vtEnable = vtEnable;
    }

    @JsonProperty("vt_enable_tip")
    public Integer getVtEnableTip() {
        return vtEnableTip;
    }

    @JsonProperty("vt_enable_tip")
    public void setVtEnableTip(Integer vtEnableTip) {
        this.vtEnableTip = vtEnableTip;
    }

    // Like the other Object fields, this value has no fixed shape. A caller that expects a number
    // must handle a Map, a List or null too.
    @JsonProperty("surcharge")
    public Object getSurcharge() {
        return surcharge;
    }

    @JsonProperty("surcharge")
    public void setSurcharge(Object surcharge) {
        this.surcharge = surcharge;
    }

    @JsonProperty("default_transaction_type")
    public String getDefaultTransactionType() {
        return defaultTransactionType;
    }

    @JsonProperty("default_transaction_type")
    public void setDefaultTransactionType(String defaultTransactionType) {
        this.defaultTransactionType = defaultTransactionType;
    }

    @JsonProperty("vt_require_street")
    public Boolean getVtRequireStreet() {
        return vtRequireStreet;
    }

    @JsonProperty("vt_require_street")
    public void setVtRequireStreet(Boolean vtRequireStreet) {
        this.vtRequireStreet = vtRequireStreet;
    }

    @JsonProperty("vt_require_zip")
    public Boolean getVtRequireZip() {
        return vtRequireZip;
    }

    @JsonProperty("vt_require_zip")
    public void setVtRequireZip(Boolean vtRequireZip) {
        this.vtRequireZip = vtRequireZip;
    }

    @JsonProperty("vt_require_cvv")
    public Boolean getVtRequireCvv() {
        return vtRequireCvv;
    }

    @JsonProperty("vt_require_cvv")
    public void setVtRequireCvv(Boolean vtRequireCvv) {
        this.vtRequireCvv = vtRequireCvv;
    }

    @JsonProperty("vt_enable_sales_tax")
    public Boolean getVtEnableSalesTax() {
        return vtEnableSalesTax;
    }

    @JsonProperty("vt_enable_sales_tax")
    public void setVtEnableSalesTax(Boolean vtEnableSalesTax) {
        this.vtEnableSalesTax = vtEnableSalesTax;
    }

    @JsonProperty("vt_override_sales_tax_allowed")
    public Boolean getVtOverrideSalesTaxAllowed() {
        return vtOverrideSalesTaxAllowed;
    }

    @JsonProperty("vt_override_sales_tax_allowed")
    public void setVtOverrideSalesTaxAllowed(Boolean vtOverrideSalesTaxAllowed) {
        this.vtOverrideSalesTaxAllowed = vtOverrideSalesTaxAllowed;
    }

    // Returns the boxed value. Compare it with equals rather than ==, since Integer instances
    // outside the small cached range are not guaranteed to be the same object.
    @JsonProperty("current_batch")
    public Integer getCurrentBatch() {
        return currentBatch;
    }

    @JsonProperty("current_batch")
    public void setCurrentBatch(Integer currentBatch) {
        this.currentBatch = currentBatch;
    }

    // Same int range rule as the other Integer fields. A number too large for int in the input
    // stops the whole object from being read.
    @JsonProperty("vt_billing_phone")
    public Integer getVtBillingPhone() {
        return vtBillingPhone;
    }

    @JsonProperty("vt_billing_phone")
    public void setVtBillingPhone(Integer vtBillingPhone) {
        this.vtBillingPhone = vtBillingPhone;
    }

    @JsonProperty("vt_clerk_number")
    public Integer getVtClerkNumber() {
        return vtClerkNumber;
    }

    @JsonProperty("vt_clerk_number")
    public void setVtClerkNumber(Integer vtClerkNumber) {
        this.vtClerkNumber = vtClerkNumber;
    }

    @JsonProperty("quick_invoice_allow")
    public Integer getQuickInvoiceAllow() {
        return quickInvoiceAllow;
    }

    @JsonProperty("quick_invoice_allow")
    public void setQuickInvoiceAllow(Integer quickInvoiceAllow) {
        this.quickInvoiceAllow = quickInvoiceAllow;
    }

    @JsonProperty("card_type_visa")
    public Boolean getCardTypeVisa() {
        return cardTypeVisa;
    }

    @JsonProperty("card_type_visa")
    public void setCardTypeVisa(Boolean cardTypeVisa) {
        this.cardTypeVisa = cardTypeVisa;
    }

    @JsonProperty("card_type_diners")
    public Boolean getCardTypeDiners() {
        return cardTypeDiners;
    }

    @JsonProperty("card_type_diners")
    public void setCardTypeDiners(Boolean cardTypeDiners) {
        this.cardTypeDiners = cardTypeDiners;
    }

    @JsonProperty("card_type_disc")
    public Boolean getCardTypeDisc() {
        return cardTypeDisc;
    }

    @JsonProperty("card_type_disc")
    public void setCardTypeDisc(Boolean cardTypeDisc) {
        this.cardTypeDisc = cardTypeDisc;
    }

    @JsonProperty("card_type_mc")
    public Boolean getCardTypeMc() {
        return cardTypeMc;
    }

    @JsonProperty("card_type_mc")
    public void setCardTypeMc(Boolean cardTypeMc) {
        this.cardTypeMc = cardTypeMc;
    }

    @JsonProperty("card_type_jcb")
    public Boolean getCardTypeJcb() {
        return cardTypeJcb;
    }

    @JsonProperty("card_type_jcb")
    public void setCardTypeJcb(Boolean cardTypeJcb) {
        this.cardTypeJcb = cardTypeJcb;
    }

    @JsonProperty("card_type_amex")
    public Boolean getCardTypeAmex() {
        return cardTypeAmex;
    }

    @JsonProperty("card_type_amex")
    public void setCardTypeAmex(Boolean cardTypeAmex) {
        this.cardTypeAmex = cardTypeAmex;
    }

    @JsonProperty("ach_allow_debit")
    public Boolean getAchAllowDebit() {
        return achAllowDebit;
    }

    @JsonProperty("ach_allow_debit")
    public void setAchAllowDebit(Boolean achAllowDebit) {
        this.achAllowDebit = achAllowDebit;
    }

    @JsonProperty("ach_allow_credit")
    public Boolean getAchAllowCredit() {
        return achAllowCredit;
    }

    @JsonProperty("ach_allow_credit")
    public void setAchAllowCredit(Boolean achAllowCredit) {
        this.achAllowCredit = achAllowCredit;
    }

    @JsonProperty("ach_allow_refund")
    public Boolean getAchAllowRefund() {
        return achAllowRefund;
    }

    @JsonProperty("ach_allow_refund")
    public void setAchAllowRefund(Boolean achAllowRefund) {
        this.achAllowRefund = achAllowRefund;
    }

    // Returns null when the key was missing, so comparing it with an int unboxes it and can throw
    // NullPointerException.
    @JsonProperty("active")
    public Integer getActive() {
        return active;
    }

    @JsonProperty("active")
    public void setActive(Integer active) {
        this.active = active;
    }

    @JsonProperty("hosted_payment_page_max_allowed")
    public Integer getHostedPaymentPageMaxAllowed() {
        return hostedPaymentPageMaxAllowed;
    }

    @JsonProperty("hosted_payment_page_max_allowed")
    public void setHostedPaymentPageMaxAllowed(Integer hostedPaymentPageMaxAllowed) {
        this.hostedPaymentPageMaxAllowed = hostedPaymentPageMaxAllowed;
    }

    @JsonProperty("hosted_payment_page_allow")
    public Integer getHostedPaymentPageAllow() {
        return hostedPaymentPageAllow;
    }

    @JsonProperty("hosted_payment_page_allow")
    public void setHostedPaymentPageAllow(Integer hostedPaymentPageAllow) {
        this.hostedPaymentPageAllow = hostedPaymentPageAllow;
    }

    @JsonProperty("auto_decline_cvv")
    public Integer getAutoDeclineCvv() {
        return autoDeclineCvv;
    }

    @JsonProperty("auto_decline_cvv")
    public void setAutoDeclineCvv(Integer autoDeclineCvv) {
        this.autoDeclineCvv = autoDeclineCvv;
    }

    @JsonProperty("level3_allow")
    public Integer getLevel3Allow() {
        return level3Allow;
    }

    @JsonProperty("level3_allow")
    public void setLevel3Allow(Integer level3Allow) {
        this.level3Allow = level3Allow;
    }

    // Untyped like receiptFooter, so callers must type-check before use.
    @JsonProperty("level3_default")
    public Object getLevel3Default() {
        return level3Default;
    }

    @JsonProperty("level3_default")
    public void setLevel3Default(Object level3Default) {
        this.level3Default = level3Default;
    }

    @JsonProperty("tax_surcharge_config")
    public Integer getTaxSurchargeConfig() {
        return taxSurchargeConfig;
    }

    @JsonProperty("tax_surcharge_config")
    public void setTaxSurchargeConfig(Integer taxSurchargeConfig) {
        this.taxSurchargeConfig = taxSurchargeConfig;
    }

    @JsonProperty("receipt_vt_above_signature")
    public String getReceiptVtAboveSignature() {
        return receiptVtAboveSignature;
    }

    @JsonProperty("receipt_vt_above_signature")
    public void setReceiptVtAboveSignature(String receiptVtAboveSignature) {
        this.receiptVtAboveSignature = receiptVtAboveSignature;
    }

    // Returns the held instance itself, not a copy. Changes made through it show up in this
    // object's next serialization.
    @JsonProperty("processor_data")
    public ProcessorData getProcessorData() {
        return processorData;
    }

    @JsonProperty("processor_data")
    public void setProcessorData(ProcessorData processorData) {
        this.processorData = processorData;
    }

    @JsonProperty("payfac_enable")
    public Integer getPayfacEnable() {
        return payfacEnable;
    }

    @JsonProperty("payfac_enable")
    public void setPayfacEnable(Integer payfacEnable) {
        this.payfacEnable = payfacEnable;
    }

    @JsonProperty("cau_subscribe_type_id")
    public Integer getCauSubscribeTypeId() {
        return cauSubscribeTypeId;
    }

    @JsonProperty("cau_subscribe_type_id")
    public void setCauSubscribeTypeId(Integer cauSubscribeTypeId) {
        this.cauSubscribeTypeId = cauSubscribeTypeId;
    }

    // Untyped value. It may be a String, a number or null depending on the input, so callers must
    // not assume one type.
    @JsonProperty("cau_account_number")
    public Object getCauAccountNumber() {
        return cauAccountNumber;
    }

    @JsonProperty("cau_account_number")
    public void setCauAccountNumber(Object cauAccountNumber) {
        this.cauAccountNumber = cauAccountNumber;
    }

    @JsonProperty("auto_decline_street")
    public Integer getAutoDeclineStreet() {
        return autoDeclineStreet;
    }

    @JsonProperty("auto_decline_street")
    public void setAutoDeclineStreet(Integer autoDeclineStreet) {
        this.autoDeclineStreet = autoDeclineStreet;
    }

    @JsonProperty("auto_decline_zip")
    public Integer getAutoDeclineZip() {
        return autoDeclineZip;
    }

    @JsonProperty("auto_decline_zip")
    public void setAutoDeclineZip(Integer autoDeclineZip) {
        this.autoDeclineZip = autoDeclineZip;
    }

    // Another Integer-typed flag. Any int is accepted and stored unchanged, with no mapping to
    // true or false done here.
    @JsonProperty("allow_recurring_partial_authorization")
    public Integer getAllowRecurringPartialAuthorization() {
        return allowRecurringPartialAuthorization;
    }

    @JsonProperty("allow_recurring_partial_authorization")
    public void setAllowRecurringPartialAuthorization(Integer allowRecurringPartialAuthorization) {
        this.allowRecurringPartialAuthorization = allowRecurringPartialAuthorization;
    }

    @JsonProperty("allow_partial_authorization")
    public Integer getAllowPartialAuthorization() {
        return allowPartialAuthorization;
    }

    @JsonProperty("allow_partial_authorization")
    public void setAllowPartialAuthorization(Integer allowPartialAuthorization) {
        this.allowPartialAuthorization = allowPartialAuthorization;
    }

    @JsonProperty("tz")
    public String getTz() {
        return tz;
    }

    @JsonProperty("tz")
    public void setTz(String tz) {
        this.tz = tz;
    }

    // Returns the held Links instance directly, so changes made through it affect what is written
    // later. The result is null when "_links" was absent.
    @JsonProperty("_links")
    public Links getLinks() {
        return links;
    }

    @JsonProperty("_links")
    public void setLinks(Links links) {
        this.links = links;
    }

    // Returns the live map, not a copy, so entries a caller adds or removes here change this
    // object. On output Jackson writes each entry as a top-level key of this object rather than as
    // a nested "additionalProperties" object.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each input key that matches no declared property, which is why
    // unknown keys do not fail the read. Example: {"id":"7","foo":1} calls setId("7") and then
    // setAdditionalProperty("foo", 1), leaving the map as {foo=1}. Writing the object back emits
    // both "id" and "foo". A repeated unknown key overwrites the earlier value, so the last one
    // wins.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
