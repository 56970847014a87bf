/*
 * Maps one transaction record from the processor REST API's JSON to a Java bean, then converts it
 * to the application's own CCPTransaction. Jackson fills the fields by their snake_case wire names
 * through the annotated setters when reading JSON. It reads them back through the matching getters
 * when writing, skipping nulls and putting the declared keys in a fixed order. Any incoming key
 * with no matching field is kept in a side map and written back out with the declared keys. After
 * binding, getCCPTransaction copies a subset of fields into a new CCPTransaction for a given
 * account, filling in fallbacks where a value may be absent.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.common.Links;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * With NON_NULL, any property whose value is null is left out when this object is written to JSON,
 * so an unset field produces no key at all rather than "key": null. The property order list fixes
 * the sequence of the declared keys in the output; a new field added to the class also needs its
 * wire name added here to get a defined position.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "id", "payment_method", "account_vault_id", "recurring_id", "first_six", "last_four",
        "account_holder_name", "transaction_amount", "description", "transaction_code", "avs", "batch", "order_num",
        "verbiage", "transaction_settlement_status", "effective_date", "routing", "return_date", "created_ts",
        "modified_ts", "transaction_api_id", "terms_agree", "notification_email_address", "notification_email_sent",
        "response_message", "auth_amount", "auth_code", "status_id", "type_id", "location_id", "reason_code_id",
        "contact_id", "billing_zip", "billing_street", "product_transaction_id", "tax", "customer_ip", "customer_id",
        "po_number", "avs_enhanced", "cvv_response", "billing_phone", "billing_city", "billing_state", "clerk_number",
        "tip_amount", "created_user_id", "modified_user_id", "ach_identifier", "check_number", "settle_date",
        "charge_back_date", "void_date", "account_type", "is_recurring", "is_accountvault", "transaction_c1",
        "transaction_c2", "transaction_c3", "additional_amounts", "terminal_serial_number", "entry_mode_id",
        "terminal_id", "quick_invoice_id", "ach_sec_code", "custom_data", "hosted_payment_page_id", "trx_source_id",
        "transaction_batch_id", "emv_receipt_data", "_links" })
public class RouterTransaction {
    // Shared static logger, used only by getCCPTransaction to record the response message.
    private final static Logger LOGGER = LogManager.getLogger();
    // Each field carries its wire name in @JsonProperty, and its getter and setter repeat the same
    // name; when a key is renamed, all three annotations have to change together so Jackson still
    // treats them as one property.
    @JsonProperty("id")
    private String id;
    @JsonProperty("payment_method")
    private String paymentMethod;
    // Fields typed Object, like this one, accept whatever JSON value arrives: Jackson binds a
    // string to String, a whole number to Integer or Long, a decimal to Double, true or false to
    // Boolean, an object to a Map, an array to a List and JSON null to null. Code reading these
    // needs to check the runtime type before casting.
    @JsonProperty("account_vault_id")
    private Object accountVaultId;
    @JsonProperty("recurring_id")
    private Object recurringId;
    // Card digits are held as strings, so leading zeros are kept exactly as received; lastFour is
    // later copied unchanged into CCPTransaction.
    @JsonProperty("first_six")
    private String firstSix;
    @JsonProperty("last_four")
    private String lastFour;
    @JsonProperty("account_holder_name")
    private String accountHolderName;
    // The amount stays the text it arrived as and is never parsed to a number here;
    // getCCPTransaction passes it on as the authorized amount, e.g. "12.50" stays "12.50".
    @JsonProperty("transaction_amount")
    private String transactionAmount;
    @JsonProperty("description")
    private Object description;
    @JsonProperty("transaction_code")
    private Object transactionCode;
    @JsonProperty("avs")
    private Object avs;
    // Becomes the batch key of the CCPTransaction built by getCCPTransaction.
    @JsonProperty("batch")
    private String batch;
    @JsonProperty("order_num")
    private String orderNum;
    @JsonProperty("verbiage")
    private String verbiage;
    @JsonProperty("transaction_settlement_status")
    private Object transactionSettlementStatus;
    @JsonProperty("effective_date")
    private Object effectiveDate;
    @JsonProperty("routing")
    private Object routing;
    @JsonProperty("return_date")
    private Object returnDate;
    // Both timestamps are bound as Integer, so only whole numbers that fit in a 32-bit int can be
    // held; absent keys leave them null.
    @JsonProperty("created_ts")
    private Integer createdTs;
    @JsonProperty("modified_ts")
    private Integer modifiedTs;
    @JsonProperty("transaction_api_id")
    private String transactionApiId;
    @JsonProperty("terms_agree")
    private Object termsAgree;
    @JsonProperty("notification_email_address")
    private Object notificationEmailAddress;
    // Boolean flags are boxed, so an absent key stays null, distinct from false, and NON_NULL then
    // drops it from the output.
    @JsonProperty("notification_email_sent")
    private Boolean notificationEmailSent;
    @JsonProperty("response_message")
    private Object responseMessage;
    // Not read by getCCPTransaction; the authorized amount there comes from transaction_amount.
    @JsonProperty("auth_amount")
    private String authAmount;
    // Copied straight into the CCPTransaction auth code, null included.
    @JsonProperty("auth_code")
    private String authCode;
    // Numeric status; getCCPTransaction turns it into text and substitutes "UNKNOWN" when it is
    // null.
    @JsonProperty("status_id")
    private Integer statusId;
    @JsonProperty("type_id")
    private Integer typeId;
    @JsonProperty("location_id")
    private String locationId;
    // Converted to text as the CCPTransaction result, with no fallback for null.
    @JsonProperty("reason_code_id")
    private Integer reasonCodeId;
    @JsonProperty("contact_id")
    private Object contactId;
    @JsonProperty("billing_zip")
    private String billingZip;
    @JsonProperty("billing_street")
    private Object billingStreet;
    @JsonProperty("product_transaction_id")
    private String productTransactionId;
    @JsonProperty("tax")
    private String tax;
    @JsonProperty("customer_ip")
    private Object customerIp;
    @JsonProperty("customer_id")
    private Object customerId;
    @JsonProperty("po_number")
    private Object poNumber;
    @JsonProperty("avs_enhanced")
    private String avsEnhanced;
    @JsonProperty("cvv_response")
    private String cvvResponse;
    @JsonProperty("billing_phone")
    private Object billingPhone;
    @JsonProperty("billing_city")
    private Object billingCity;
    @JsonProperty("billing_state")
    private Object billingState;
    @JsonProperty("clerk_number")
    private Object clerkNumber;
    @JsonProperty("tip_amount")
    private String tipAmount;
    @JsonProperty("created_user_id")
    private String createdUserId;
    @JsonProperty("modified_user_id")
    private String modifiedUserId;
    @JsonProperty("ach_identifier")
    private Object achIdentifier;
    @JsonProperty("check_number")
    private Object checkNumber;
    @JsonProperty("settle_date")
    private Object settleDate;
    @JsonProperty("charge_back_date")
    private Object chargeBackDate;
    @JsonProperty("void_date")
    private Object voidDate;
    @JsonProperty("account_type")
    private String accountType;
    @JsonProperty("is_recurring")
    private Boolean isRecurring;
    @JsonProperty("is_accountvault")
    private Boolean isAccountvault;
    @JsonProperty("transaction_c1")
    private Object transactionC1;
    @JsonProperty("transaction_c2")
    private Object transactionC2;
    @JsonProperty("transaction_c3")
    private Object transactionC3;
    // The list elements are untyped, so each is bound as described for Object fields. Starting at
    // null means NON_NULL omits the key from output until a list is set; the setter stores the
    // caller's list itself and the getter hands that same list back, so later edits to it by
    // either side show up in serialization.
    @JsonProperty("additional_amounts")
    private List<Object> additionalAmounts = null;
    @JsonProperty("terminal_serial_number")
    private String terminalSerialNumber;
    // Passed raw to PayaConstants.getEntryMode, whose result becomes the CCPTransaction entry
    // mode.
    @JsonProperty("entry_mode_id")
    private String entryModeId;
    @JsonProperty("terminal_id")
    private String terminalId;
    @JsonProperty("quick_invoice_id")
    private Object quickInvoiceId;
    @JsonProperty("ach_sec_code")
    private Object achSecCode;
    @JsonProperty("custom_data")
    private Object customData;
    @JsonProperty("hosted_payment_page_id")
    private Object hostedPaymentPageId;
    @JsonProperty("trx_source_id")
    private Integer trxSourceId;
    @JsonProperty("transaction_batch_id")
    private String transactionBatchId;
    // Nested JSON object bound to the EmvReceiptData type; null when the key is absent or null.
    @JsonProperty("emv_receipt_data")
    private EmvReceiptData emvReceiptData;
    // The JSON key carries a leading underscore while the Java name does not; the nested object is
    // bound to Links.
    @JsonProperty("_links")
    private Links links;
    // JsonIgnore stops the map itself from appearing as a property named additionalProperties;
    // instead the any-setter fills it and the any-getter spreads its entries out as top-level
    // keys. It is created up front so the any-setter can put into it without a null check, and as
    // a HashMap it keeps no order among the extra keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // Jackson uses the annotated setter when reading JSON and the annotated getter when writing
    // it, so these accessors, not direct field access, define the mapping.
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

    @JsonProperty("account_vault_id")
    public Object getAccountVaultId() {
        return accountVaultId;
    }

    @JsonProperty("account_vault_id")
    public void setAccountVaultId(Object accountVaultId) {
        this.accountVaultId = accountVaultId;
    }

    @JsonProperty("recurring_id")
    public Object getRecurringId() {
        return recurringId;
    }

    @JsonProperty("recurring_id")
    public void setRecurringId(Object recurringId) {
        this.recurringId = recurringId;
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

    @JsonProperty("account_holder_name")
    public String getAccountHolderName() {
        return accountHolderName;
    }

    @JsonProperty("account_holder_name")
    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    @JsonProperty("transaction_amount")
    public String getTransactionAmount() {
        return transactionAmount;
    }

    @JsonProperty("transaction_amount")
    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    @JsonProperty("description")
    public Object getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(Object description) {
        this.description = description;
    }

    @JsonProperty("transaction_code")
    public Object getTransactionCode() {
        return transactionCode;
    }

    @JsonProperty("transaction_code")
    public void setTransactionCode(Object transactionCode) {
        this.transactionCode = transactionCode;
    }

    @JsonProperty("avs")
    public Object getAvs() {
        return avs;
    }

    @JsonProperty("avs")
    public void setAvs(Object avs) {
        this.avs = avs;
    }

    @JsonProperty("batch")
    public String getBatch() {
        return batch;
    }

    @JsonProperty("batch")
    public void setBatch(String batch) {
        this.batch = batch;
    }

    @JsonProperty("order_num")
    public String getOrderNum() {
        return orderNum;
    }

    @JsonProperty("order_num")
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    @JsonProperty("verbiage")
    public String getVerbiage() {
        return verbiage;
    }

    @JsonProperty("verbiage")
    public void setVerbiage(String verbiage) {
        this.verbiage = verbiage;
    }

    @JsonProperty("transaction_settlement_status")
    public Object getTransactionSettlementStatus() {
        return transactionSettlementStatus;
    }

    @JsonProperty("transaction_settlement_status")
    public void setTransactionSettlementStatus(Object transactionSettlementStatus) {
        this.transactionSettlementStatus = transactionSettlementStatus;
    }

    @JsonProperty("effective_date")
    public Object getEffectiveDate() {
        return effectiveDate;
    }

    @JsonProperty("effective_date")
    public void setEffectiveDate(Object effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    @JsonProperty("routing")
    public Object getRouting() {
        return routing;
    }

    @JsonProperty("routing")
    public void setRouting(Object routing) {
        this.routing = routing;
    }

    @JsonProperty("return_date")
    public Object getReturnDate() {
        return returnDate;
    }

    @JsonProperty("return_date")
    public void setReturnDate(Object returnDate) {
        this.returnDate = returnDate;
    }

    // Returns the boxed value, so a caller unboxing it into an int gets a NullPointerException
    // when created_ts was absent.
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

    @JsonProperty("transaction_api_id")
    public String getTransactionApiId() {
        return transactionApiId;
    }

    @JsonProperty("transaction_api_id")
    public void setTransactionApiId(String transactionApiId) {
        this.transactionApiId = transactionApiId;
    }

    @JsonProperty("terms_agree")
    public Object getTermsAgree() {
        return termsAgree;
    }

    @JsonProperty("terms_agree")
    public void setTermsAgree(Object termsAgree) {
        this.termsAgree = termsAgree;
    }

    @JsonProperty("notification_email_address")
    public Object getNotificationEmailAddress() {
        return notificationEmailAddress;
    }

    @JsonProperty("notification_email_address")
    public void setNotificationEmailAddress(Object notificationEmailAddress) {
        this.notificationEmailAddress = notificationEmailAddress;
    }

    @JsonProperty("notification_email_sent")
    public Boolean getNotificationEmailSent() {
        return notificationEmailSent;
    }

    @JsonProperty("notification_email_sent")
    public void setNotificationEmailSent(Boolean notificationEmailSent) {
        this.notificationEmailSent = notificationEmailSent;
    }

    @JsonProperty("response_message")
    public Object getResponseMessage() {
        return responseMessage;
    }

    @JsonProperty("response_message")
    public void setResponseMessage(Object responseMessage) {
        this.responseMessage = responseMessage;
    }

    @JsonProperty("auth_amount")
    public String getAuthAmount() {
        return authAmount;
    }

    @JsonProperty("auth_amount")
    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    @JsonProperty("auth_code")
    public String getAuthCode() {
        return authCode;
    }

    @JsonProperty("auth_code")
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @JsonProperty("status_id")
    public Integer getStatusId() {
        return statusId;
    }

    @JsonProperty("status_id")
    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    @JsonProperty("type_id")
    public Integer getTypeId() {
        return typeId;
    }

    @JsonProperty("type_id")
    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    @JsonProperty("location_id")
    public String getLocationId() {
        return locationId;
    }

    @JsonProperty("location_id")
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    @JsonProperty("reason_code_id")
    public Integer getReasonCodeId() {
        return reasonCodeId;
    }

    @JsonProperty("reason_code_id")
    public void setReasonCodeId(Integer reasonCodeId) {
        this.reasonCodeId = reasonCodeId;
    }

    @JsonProperty("contact_id")
    public Object getContactId() {
        return contactId;
    }

    @JsonProperty("contact_id")
    public void setContactId(Object contactId) {
        this.contactId = contactId;
    }

    @JsonProperty("billing_zip")
    public String getBillingZip() {
        return billingZip;
    }

    @JsonProperty("billing_zip")
    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    @JsonProperty("billing_street")
    public Object getBillingStreet() {
        return billingStreet;
    }

    @JsonProperty("billing_street")
    public void setBillingStreet(Object billingStreet) {
        this.billingStreet = billingStreet;
    }

    @JsonProperty("product_transaction_id")
    public String getProductTransactionId() {
        return productTransactionId;
    }

    @JsonProperty("product_transaction_id")
    public void setProductTransactionId(String productTransactionId) {
        this.productTransactionId = productTransactionId;
    }

    @JsonProperty("tax")
    public String getTax() {
        return tax;
    }

    @JsonProperty("tax")
    public void setTax(String tax) {
        this.tax = tax;
    }

    @JsonProperty("customer_ip")
    public Object getCustomerIp() {
        return customerIp;
    }

    @JsonProperty("customer_ip")
    public void setCustomerIp(Object customerIp) {
        this.customerIp = customerIp;
    }

    @JsonProperty("customer_id")
    public Object getCustomerId() {
        return customerId;
    }

    @JsonProperty("customer_id")
    public void setCustomerId(Object customerId) {
        this.customerId = customerId;
    }

    @JsonProperty("po_number")
    public Object getPoNumber() {
        return poNumber;
    }

    @JsonProperty("po_number")
    public void setPoNumber(Object poNumber) {
        this.poNumber = poNumber;
    }

    @JsonProperty("avs_enhanced")
    public String getAvsEnhanced() {
        return avsEnhanced;
    }

    @JsonProperty("avs_enhanced")
    public void setAvsEnhanced(String avsEnhanced) {
        this.avsEnhanced = avsEnhanced;
    }

    @JsonProperty("cvv_response")
    public String getCvvResponse() {
        return cvvResponse;
    }

    @JsonProperty("cvv_response")
    public void setCvvResponse(String cvvResponse) {
        this.cvvResponse = cvvResponse;
    }

    @JsonProperty("billing_phone")
    public Object getBillingPhone() {
        return billingPhone;
    }

    @JsonProperty("billing_phone")
    public void setBillingPhone(Object billingPhone) {
        this.billingPhone = billingPhone;
    }

    @JsonProperty("billing_city")
    public Object getBillingCity() {
        return billingCity;
    }

    @JsonProperty("billing_city")
    public void setBillingCity(Object billingCity) {
        this.billingCity = billingCity;
    }

    @JsonProperty("billing_state")
    public Object getBillingState() {
        return billingState;
    }

    @JsonProperty("billing_state")
    public void setBillingState(Object billingState) {
        this.billingState = billingState;
    }

    @JsonProperty("clerk_number")
    public Object getClerkNumber() {
        return clerkNumber;
    }

    @JsonProperty("clerk_number")
    public void setClerkNumber(Object clerkNumber) {
        this.clerkNumber = clerkNumber;
    }

    @JsonProperty("tip_amount")
    public String getTipAmount() {
        return tipAmount;
    }

    @JsonProperty("tip_amount")
    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    @JsonProperty("created_user_id")
    public String getCreatedUserId() {
        return createdUserId;
    }

    @JsonProperty("created_user_id")
    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }

    @JsonProperty("modified_user_id")
    public String getModifiedUserId() {
        return modifiedUserId;
    }

    @JsonProperty("modified_user_id")
    public void setModifiedUserId(String modifiedUserId) {
        this.modifiedUserId = modifiedUserId;
    }

    @JsonProperty("ach_identifier")
    public Object getAchIdentifier() {
        return achIdentifier;
    }

    @JsonProperty("ach_identifier")
    public void setAchIdentifier(Object achIdentifier) {
        this.achIdentifier = achIdentifier;
    }

    @JsonProperty("check_number")
    public Object getCheckNumber() {
        return checkNumber;
    }

    @JsonProperty("check_number")
    public void setCheckNumber(Object checkNumber) {
        this.checkNumber = checkNumber;
    }

    @JsonProperty("settle_date")
    public Object getSettleDate() {
        return settleDate;
    }

    @JsonProperty("settle_date")
    public void setSettleDate(Object settleDate) {
        this.settleDate = settleDate;
    }

    @JsonProperty("charge_back_date")
    public Object getChargeBackDate() {
        return chargeBackDate;
    }

    @JsonProperty("charge_back_date")
    public void setChargeBackDate(Object chargeBackDate) {
        this.chargeBackDate = chargeBackDate;
    }

    @JsonProperty("void_date")
    public Object getVoidDate() {
        return voidDate;
    }

    @JsonProperty("void_date")
    public void setVoidDate(Object voidDate) {
        this.voidDate = voidDate;
    }

    @JsonProperty("account_type")
    public String getAccountType() {
        return accountType;
    }

    @JsonProperty("account_type")
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    // Named getIsRecurring with a Boolean return; the @JsonProperty annotation, not the bean
    // naming convention, is what ties it to the is_recurring key.
    @JsonProperty("is_recurring")
    public Boolean getIsRecurring() {
        return isRecurring;
    }

    @JsonProperty("is_recurring")
    public void setIsRecurring(Boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    @JsonProperty("is_accountvault")
    public Boolean getIsAccountvault() {
        return isAccountvault;
    }

    @JsonProperty("is_accountvault")
    public void setIsAccountvault(Boolean isAccountvault) {
        this.isAccountvault = isAccountvault;
    }

    @JsonProperty("transaction_c1")
    public Object getTransactionC1() {
        return transactionC1;
    }

    @JsonProperty("transaction_c1")
    public void setTransactionC1(Object transactionC1) {
        this.transactionC1 = transactionC1;
    }

    @JsonProperty("transaction_c2")
    public Object getTransactionC2() {
        return transactionC2;
    }

    @JsonProperty("transaction_c2")
    public void setTransactionC2(Object transactionC2) {
        this.transactionC2 = transactionC2;
    }

    @JsonProperty("transaction_c3")
    public Object getTransactionC3() {
        return transactionC3;
    }

    @JsonProperty("transaction_c3")
    public void setTransactionC3(Object transactionC3) {
        this.transactionC3 = transactionC3;
    }

    // Returns the stored list reference itself, or null if none was ever set.
    @JsonProperty("additional_amounts")
    public List<Object> getAdditionalAmounts() {
        return additionalAmounts;
    }

    // Stores the given list without copying; passing null removes the key from the serialized
    // output.
    @JsonProperty("additional_amounts")
    public void setAdditionalAmounts(List<Object> additionalAmounts) {
        this.additionalAmounts = additionalAmounts;
    }

    @JsonProperty("terminal_serial_number")
    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    @JsonProperty("terminal_serial_number")
    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }

    @JsonProperty("entry_mode_id")
    public String getEntryModeId() {
        return entryModeId;
    }

    @JsonProperty("entry_mode_id")
    public void setEntryModeId(String entryModeId) {
        this.entryModeId = entryModeId;
    }

    @JsonProperty("terminal_id")
    public String getTerminalId() {
        return terminalId;
    }

    @JsonProperty("terminal_id")
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @JsonProperty("quick_invoice_id")
    public Object getQuickInvoiceId() {
        return quickInvoiceId;
    }

    @JsonProperty("quick_invoice_id")
    public void setQuickInvoiceId(Object quickInvoiceId) {
        this.quickInvoiceId = quickInvoiceId;
    }

    @JsonProperty("ach_sec_code")
    public Object getAchSecCode() {
        return achSecCode;
    }

    @JsonProperty("ach_sec_code")
    public void setAchSecCode(Object achSecCode) {
        this.achSecCode = achSecCode;
    }

    @JsonProperty("custom_data")
    public Object getCustomData() {
        return customData;
    }

    @JsonProperty("custom_data")
    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    @JsonProperty("hosted_payment_page_id")
    public Object getHostedPaymentPageId() {
        return hostedPaymentPageId;
    }

    @JsonProperty("hosted_payment_page_id")
    public void setHostedPaymentPageId(Object hostedPaymentPageId) {
        this.hostedPaymentPageId = hostedPaymentPageId;
    }

    @JsonProperty("trx_source_id")
    public Integer getTrxSourceId() {
        return trxSourceId;
    }

    @JsonProperty("trx_source_id")
    public void setTrxSourceId(Integer trxSourceId) {
        this.trxSourceId = trxSourceId;
    }

    @JsonProperty("transaction_batch_id")
    public String getTransactionBatchId() {
        return transactionBatchId;
    }

    @JsonProperty("transaction_batch_id")
    public void setTransactionBatchId(String transactionBatchId) {
        this.transactionBatchId = transactionBatchId;
    }

    @JsonProperty("emv_receipt_data")
    public EmvReceiptData getEmvReceiptData() {
        return emvReceiptData;
    }

    @JsonProperty("emv_receipt_data")
    public void setEmvReceiptData(EmvReceiptData emvReceiptData) {
        this.emvReceiptData = emvReceiptData;
    }

    // Serialized under the "_links" key because of the annotation, even though the accessor name
    // has no underscore.
    @JsonProperty("_links")
    public Links getLinks() {
        return links;
    }

    @JsonProperty("_links")
    public void setLinks(Links links) {
        this.links = links;
    }

    // Returns the live map, not a copy, so a caller adding or removing entries changes what gets
    // serialized. JsonAnyGetter makes Jackson write each entry as its own top-level key next to
    // the declared properties; for example an unknown "foo": 1 read in is written back out as
    // "foo": 1.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for every incoming JSON key that matches no declared property, instead of
    // failing on the unknown key. put replaces any earlier value under the same name, so a key
    // seen twice keeps the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Builds a new CCPTransaction on every call and leaves this bean unchanged, so calling it
    // twice gives two independent objects with the same copied values. It reads through the
    // getters rather than the fields, so it only sees what Jackson or callers set. Only the id,
    // batch, status, reason code, auth code, amount, last four and entry mode reach the result;
    // every other field, including the extra properties map, is ignored.
    public CCPTransaction getCCPTransaction(Integer creditCardAccountId){
        // The account id is handed to the CCPTransaction constructor unchanged; nothing here
        // checks it, and null is passed through as given.
        CCPTransaction t = new CCPTransaction(creditCardAccountId);
        // The transaction id becomes the key, null if the JSON had no id.
        t.setKey(this.getId());
        t.setBatchKey(this.getBatch());
        // Status is always given a non-null text value: status_id 1 becomes "1", and a missing
        // status_id becomes "UNKNOWN".
        if (this.getStatusId() != null){
            t.setStatus(String.valueOf(this.getStatusId()));
        }else{
            t.setStatus("UNKNOWN");
        }
        // Unlike status, this has no fallback: String.valueOf on a null Integer uses the Object
        // overload and returns the four-letter text "null", so a missing reason_code_id produces a
        // result of "null" rather than null, while 1000 becomes "1000".
        t.setResult(String.valueOf(this.getReasonCodeId()));
        t.setAuthCode(this.getAuthCode());
        // The authorized amount is taken from transaction_amount, not from the auth_amount field.
        // Since the value is already a String, String.valueOf leaves "12.50" as "12.50" and only
        // turns a null into the text "null".
        t.setAuthAmount(String.valueOf(this.getTransactionAmount()));
        t.setLastFour(this.getLastFour());
        // The raw entry_mode_id string, possibly null, goes to PayaConstants.getEntryMode, and
        // whatever it returns is stored; handling of unknown or missing ids rests with that
        // method.
        t.setEntryMode(PayaConstants.getEntryMode(this.getEntryModeId()));
        // The response message is logged at info level as whatever object Jackson bound for it, so
        // it may be a string, a number, a map or null.
        LOGGER.info(this.getResponseMessage());
        // Fields of the CCPTransaction not set above keep whatever values its constructor gives
        // them.
        return t;
    }

}
