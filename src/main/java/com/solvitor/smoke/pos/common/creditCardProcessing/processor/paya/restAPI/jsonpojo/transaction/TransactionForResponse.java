/*
 * Maps one transaction record from a payment processor's REST JSON response onto a Java object and
 * converts it into the application's CCPTransaction. Jackson fills the declared properties through
 * the annotated setters, and any key it cannot match goes into the additionalProperties map
 * through the any-setter. On output, the any-getter writes those keys back and null-valued
 * properties are left out. Once populated, getCCPTransaction copies a subset of the fields into a
 * new CCPTransaction, mapping status and reason codes to text and logging the response message.
 * getFullDetails renders every field as one diagnostic string.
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
 * NON_NULL drops null-valued properties when this object is written to JSON, so unset boxed fields
 * and the null additionalAmounts list vanish from output. The four primitive boolean flags can
 * never be null and are always written, as false when never set. The property order list below
 * fixes the output sequence of the declared properties; reading JSON does not depend on it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "payment_method",
    "account_vault_id",
    "recurring_id",
    "first_six",
    "last_four",
    "account_holder_name",
    "transaction_amount",
    "description",
    "transaction_code",
    "avs",
    "batch",
    "order_num",
    "verbiage",
    "transaction_settlement_status",
    "effective_date",
    "routing",
    "return_date",
    "created_ts",
    "modified_ts",
    "transaction_api_id",
    "terms_agree",
    "notification_email_address",
    "notification_email_sent",
    "response_message",
    "auth_amount",
    "auth_code",
    "status_id",
    "type_id",
    "location_id",
    "reason_code_id",
    "contact_id",
    "billing_zip",
    "billing_street",
    "product_transaction_id",
    "tax",
    "customer_ip",
    "customer_id",
    "po_number",
    "avs_enhanced",
    "cvv_response",
    "billing_phone",
    "billing_city",
    "billing_state",
    "clerk_number",
    "tip_amount",
    "created_user_id",
    "modified_user_id",
    "ach_identifier",
    "check_number",
    "settle_date",
    "charge_back_date",
    "void_date",
    "account_type",
    "is_recurring",
    "is_accountvault",
    "transaction_c1",
    "transaction_c2",
    "transaction_c3",
    "additional_amounts",
    "terminal_serial_number",
    "entry_mode_id",
    "terminal_id",
    "quick_invoice_id",
    "ach_sec_code",
    "custom_data",
    "hosted_payment_page_id",
    "trx_source_id",
    "transaction_batch_id",
    "emv_receipt_data",
    "_links",
    "is_refundable",
    "is_voidable",
    "is_settled",
    "is_completable"
})
public class TransactionForResponse {
	// Used only by getCCPTransaction, which logs the processor's response message each time a
	// conversion runs.
	private static final Logger  LOGGER = LogManager.getLogger();

    // The processor's transaction identifier, kept as text; getCCPTransaction copies it unchanged
    // into the CCPTransaction key.
    @JsonProperty("id")
    private String id;
    @JsonProperty("payment_method")
    private String paymentMethod;
    @JsonProperty("account_vault_id")
    private String accountVaultId;
    @JsonProperty("recurring_id")
    private String recurringId;
    // Card prefix and suffix are stored as the JSON strings, so leading zeros survive; only
    // lastFour is carried into the CCPTransaction.
    @JsonProperty("first_six")
    private String firstSix;
    @JsonProperty("last_four")
    private String lastFour;
    @JsonProperty("account_holder_name")
    private String accountHolderName;
    // The amount stays as the raw JSON text with no numeric parsing, and getCCPTransaction passes
    // it through as the auth amount.
    @JsonProperty("transaction_amount")
    private String transactionAmount;
    @JsonProperty("description")
    private String description;
    @JsonProperty("transaction_code")
    private String transactionCode;
    @JsonProperty("avs")
    private String avs;
    @JsonProperty("batch")
    private String batch;
    @JsonProperty("order_num")
    private String orderNum;
    @JsonProperty("verbiage")
    private String verbiage;
    @JsonProperty("transaction_settlement_status")
    private String transactionSettlementStatus;
    @JsonProperty("effective_date")
    private String effectiveDate;
    @JsonProperty("routing")
    private String routing;
    @JsonProperty("return_date")
    private String returnDate;
    // Timestamps are bound as Integer, so they hold only int-range values, and they stay null when
    // the key is absent.
    @JsonProperty("created_ts")
    private Integer createdTs;
    @JsonProperty("modified_ts")
    private Integer modifiedTs;
    @JsonProperty("transaction_api_id")
    private String transactionApiId;
    @JsonProperty("terms_agree")
    private Integer termsAgree;
    @JsonProperty("notification_email_address")
    private String notificationEmailAddress;
    // Boxed Boolean, unlike the primitive flags further down, so an absent key stays null and is
    // omitted again on output instead of turning into false.
    @JsonProperty("notification_email_sent")
    private Boolean notificationEmailSent;
    @JsonProperty("response_message")
    private String responseMessage;
    @JsonProperty("auth_amount")
    private String authAmount;
    @JsonProperty("auth_code")
    private String authCode;
    // Numeric status code; getCCPTransaction turns it into text, or into "UNKNOWN" when it is
    // null.
    @JsonProperty("status_id")
    private Integer statusId;
    @JsonProperty("type_id")
    private Integer typeId;
    @JsonProperty("location_id")
    private String locationId;
    // Numeric reason code; getCCPTransaction maps the value 1000 to "Approved" and passes every
    // other value through as its decimal text.
    @JsonProperty("reason_code_id")
    private Integer reasonCodeId;
    @JsonProperty("contact_id")
    private String contactId;
    @JsonProperty("billing_zip")
    private String billingZip;
    @JsonProperty("billing_street")
    private String billingStreet;
    @JsonProperty("product_transaction_id")
    private String productTransactionId;
    @JsonProperty("tax")
    private String tax;
    @JsonProperty("customer_ip")
    private String customerIp;
    @JsonProperty("customer_id")
    private String customerId;
    @JsonProperty("po_number")
    private String poNumber;
    @JsonProperty("avs_enhanced")
    private String avsEnhanced;
    @JsonProperty("cvv_response")
    private String cvvResponse;
    @JsonProperty("billing_phone")
    private String billingPhone;
    @JsonProperty("billing_city")
    private String billingCity;
    @JsonProperty("billing_state")
    private String billingState;
    @JsonProperty("clerk_number")
    private String clerkNumber;
    @JsonProperty("tip_amount")
    private String tipAmount;
    @JsonProperty("created_user_id")
    private String createdUserId;
    @JsonProperty("modified_user_id")
    private String modifiedUserId;
    @JsonProperty("ach_identifier")
    private String achIdentifier;
    @JsonProperty("check_number")
    private String checkNumber;
    @JsonProperty("settle_date")
    private String settleDate;
    @JsonProperty("charge_back_date")
    private String chargeBackDate;
    @JsonProperty("void_date")
    private String voidDate;
    @JsonProperty("account_type")
    private String accountType;
    // Boxed, so "absent" (null) and "false" stay distinct; the field name repeats the JSON name
    // rather than the bean style used for the primitive flags.
    @JsonProperty("is_recurring")
    private Boolean isRecurring;
    @JsonProperty("is_accountvault")
    private Boolean isAccountvault;
    @JsonProperty("transaction_c1")
    private String transactionC1;
    @JsonProperty("transaction_c2")
    private String transactionC2;
    @JsonProperty("transaction_c3")
    private String transactionC3;
    // Explicitly null rather than an empty list, so a response without this key leaves it null and
    // NON_NULL keeps it out of any JSON written back.
    @JsonProperty("additional_amounts")
    private List<String> additionalAmounts = null;
    @JsonProperty("terminal_serial_number")
    private String terminalSerialNumber;
    // Entry mode arrives as a text id and is translated by PayaConstants.getEntryMode only when
    // getCCPTransaction runs.
    @JsonProperty("entry_mode_id")
    private String entryModeId;
    @JsonProperty("terminal_id")
    private String terminalId;
    @JsonProperty("quick_invoice_id")
    private String quickInvoiceId;
    @JsonProperty("ach_sec_code")
    private String achSecCode;
    @JsonProperty("custom_data")
    private String customData;
    @JsonProperty("hosted_payment_page_id")
    private String hostedPaymentPageId;
    @JsonProperty("trx_source_id")
    private Integer trxSourceId;
    @JsonProperty("transaction_batch_id")
    private String transactionBatchId;
    // Nested receipt object bound by Jackson into its own type; here it is only stored, returned,
    // and printed by getFullDetails.
    @JsonProperty("emv_receipt_data")
    private EmvReceiptData emvReceiptData;
    // The JSON key begins with an underscore, so the explicit annotation is what ties it to this
    // field.
    @JsonProperty("_links")
    private Links links;
    // Primitive boolean: a missing key leaves false, so a false value here cannot tell "not
    // refundable" apart from "not reported".
    @JsonProperty("is_refundable")
    private boolean refundable;
    @JsonProperty("is_voidable")
    private boolean voidable;
    @JsonProperty("is_settled")
    private boolean settled;
    @JsonProperty("is_completable")
    private boolean completable;
    // JsonIgnore keeps the map itself from appearing as a property named additionalProperties; it
    // is filled only through the any-setter and written through the any-getter. It starts empty
    // and is never replaced, so setAdditionalProperty never meets a null map.
    @JsonIgnore
    private Map<String, String> additionalProperties = new HashMap<>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public TransactionForResponse() {
    }

    // All-arguments constructor whose parameters follow field order. Many adjacent parameters
    // share the String type, so swapped arguments still compile. The list and nested objects are
    // stored by reference. additionalProperties is not a parameter and starts empty.
    public TransactionForResponse(String id, String paymentMethod, String accountVaultId, String recurringId, String firstSix, String lastFour, String accountHolderName, String transactionAmount, String description, String transactionCode, String avs, String batch, String orderNum, String verbiage, String transactionSettlementStatus, String effectiveDate, String routing, String returnDate, Integer createdTs, Integer modifiedTs, String transactionApiId, Integer termsAgree, String notificationEmailAddress, Boolean notificationEmailSent, String responseMessage, String authAmount, String authCode, Integer statusId, Integer typeId, String locationId, Integer reasonCodeId, String contactId, String billingZip, String billingStreet, String productTransactionId, String tax, String customerIp, String customerId, String poNumber, String avsEnhanced, String cvvResponse, String billingPhone, String billingCity, String billingState, String clerkNumber, String tipAmount, String createdUserId, String modifiedUserId, String achIdentifier, String checkNumber, String settleDate, String chargeBackDate, String voidDate, String accountType, Boolean isRecurring, Boolean isAccountvault, String transactionC1, String transactionC2, String transactionC3, List<String> additionalAmounts, String terminalSerialNumber, String entryModeId, String terminalId, String quickInvoiceId, String achSecCode, String customData, String hostedPaymentPageId, Integer trxSourceId, String transactionBatchId, EmvReceiptData emvReceiptData, Links links, boolean refundable, boolean voidable, boolean settled, boolean completable) {
        super();
        this.id = id;
        this.paymentMethod = paymentMethod;
        this.accountVaultId = accountVaultId;
        this.recurringId = recurringId;
        this.firstSix = firstSix;
        this.lastFour = lastFour;
        this.accountHolderName = accountHolderName;
        this.transactionAmount = transactionAmount;
        this.description = description;
        this.transactionCode = transactionCode;
        this.avs = avs;
        this.batch = batch;
        this.orderNum = orderNum;
        this.verbiage = verbiage;
        this.transactionSettlementStatus = transactionSettlementStatus;
        this.effectiveDate = effectiveDate;
        this.routing = routing;
        this.returnDate = returnDate;
        this.createdTs = createdTs;
        this.modifiedTs = modifiedTs;
        this.transactionApiId = transactionApiId;
        this.termsAgree = termsAgree;
        this.notificationEmailAddress = notificationEmailAddress;
        this.notificationEmailSent = notificationEmailSent;
        this.responseMessage = responseMessage;
        this.authAmount = authAmount;
        this.authCode = authCode;
        this.statusId = statusId;
        this.typeId = typeId;
        this.locationId = locationId;
        this.reasonCodeId = reasonCodeId;
        this.contactId = contactId;
        this.billingZip = billingZip;
        this.billingStreet = billingStreet;
        this.productTransactionId = productTransactionId;
        this.tax = tax;
        this.customerIp = customerIp;
        this.customerId = customerId;
        this.poNumber = poNumber;
        this.avsEnhanced = avsEnhanced;
        this.cvvResponse = cvvResponse;
        this.billingPhone = billingPhone;
        this.billingCity = billingCity;
        this.billingState = billingState;
        this.clerkNumber = clerkNumber;
        this.tipAmount = tipAmount;
        this.createdUserId = createdUserId;
        this.modifiedUserId = modifiedUserId;
        this.achIdentifier = achIdentifier;
        this.checkNumber = checkNumber;
        this.settleDate = settleDate;
        this.chargeBackDate = chargeBackDate;
        this.voidDate = voidDate;
        this.accountType = accountType;
        this.isRecurring = isRecurring;
        this.isAccountvault = isAccountvault;
        this.transactionC1 = transactionC1;
        this.transactionC2 = transactionC2;
        this.transactionC3 = transactionC3;
        this.additionalAmounts = additionalAmounts;
        this.terminalSerialNumber = terminalSerialNumber;
        this.entryModeId = entryModeId;
        this.terminalId = terminalId;
        this.quickInvoiceId = quickInvoiceId;
        this.achSecCode = achSecCode;
        this.customData = customData;
        this.hostedPaymentPageId = hostedPaymentPageId;
        this.trxSourceId = trxSourceId;
        this.transactionBatchId = transactionBatchId;
        this.emvReceiptData = emvReceiptData;
        this.links = links;
        this.refundable = refundable;
        this.voidable = voidable;
        this.settled = settled;
        this.completable = completable;
    }

    // Each getter and setter pair carries the same JSON name as its field, so Jackson treats
    // field, getter and setter as one property instead of deriving a second name from the method.
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    // Jackson calls this when reading the id key; the id then becomes the CCPTransaction key.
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
    public String getAccountVaultId() {
        return accountVaultId;
    }

    @JsonProperty("account_vault_id")
    public void setAccountVaultId(String accountVaultId) {
        this.accountVaultId = accountVaultId;
    }

    @JsonProperty("recurring_id")
    public String getRecurringId() {
        return recurringId;
    }

    @JsonProperty("recurring_id")
    public void setRecurringId(String recurringId) {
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
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("transaction_code")
    public String getTransactionCode() {
        return transactionCode;
    }

    @JsonProperty("transaction_code")
    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    @JsonProperty("avs")
    public String getAvs() {
        return avs;
    }

    @JsonProperty("avs")
    public void setAvs(String avs) {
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
    public String getTransactionSettlementStatus() {
        return transactionSettlementStatus;
    }

    @JsonProperty("transaction_settlement_status")
    public void setTransactionSettlementStatus(String transactionSettlementStatus) {
        this.transactionSettlementStatus = transactionSettlementStatus;
    }

    @JsonProperty("effective_date")
    public String getEffectiveDate() {
        return effectiveDate;
    }

    @JsonProperty("effective_date")
    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    @JsonProperty("routing")
    public String getRouting() {
        return routing;
    }

    @JsonProperty("routing")
    public void setRouting(String routing) {
        this.routing = routing;
    }

    @JsonProperty("return_date")
    public String getReturnDate() {
        return returnDate;
    }

    @JsonProperty("return_date")
    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    // Returns the boxed value, so callers must check for null before unboxing it to int.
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
    public Integer getTermsAgree() {
        return termsAgree;
    }

    @JsonProperty("terms_agree")
    public void setTermsAgree(Integer termsAgree) {
        this.termsAgree = termsAgree;
    }

    @JsonProperty("notification_email_address")
    public String getNotificationEmailAddress() {
        return notificationEmailAddress;
    }

    @JsonProperty("notification_email_address")
    public void setNotificationEmailAddress(String notificationEmailAddress) {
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
    public String getResponseMessage() {
        return responseMessage;
    }

    @JsonProperty("response_message")
    public void setResponseMessage(String responseMessage) {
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

    // May return null when the response had no status_id; getCCPTransaction checks for that before
    // converting.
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
    public String getContactId() {
        return contactId;
    }

    @JsonProperty("contact_id")
    public void setContactId(String contactId) {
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
    public String getBillingStreet() {
        return billingStreet;
    }

    @JsonProperty("billing_street")
    public void setBillingStreet(String billingStreet) {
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
    public String getCustomerIp() {
        return customerIp;
    }

    @JsonProperty("customer_ip")
    public void setCustomerIp(String customerIp) {
        this.customerIp = customerIp;
    }

    @JsonProperty("customer_id")
    public String getCustomerId() {
        return customerId;
    }

    @JsonProperty("customer_id")
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    @JsonProperty("po_number")
    public String getPoNumber() {
        return poNumber;
    }

    @JsonProperty("po_number")
    public void setPoNumber(String poNumber) {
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
    public String getBillingPhone() {
        return billingPhone;
    }

    @JsonProperty("billing_phone")
    public void setBillingPhone(String billingPhone) {
        this.billingPhone = billingPhone;
    }

    @JsonProperty("billing_city")
    public String getBillingCity() {
        return billingCity;
    }

    @JsonProperty("billing_city")
    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    @JsonProperty("billing_state")
    public String getBillingState() {
        return billingState;
    }

    @JsonProperty("billing_state")
    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    @JsonProperty("clerk_number")
    public String getClerkNumber() {
        return clerkNumber;
    }

    @JsonProperty("clerk_number")
    public void setClerkNumber(String clerkNumber) {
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
    public String getAchIdentifier() {
        return achIdentifier;
    }

    @JsonProperty("ach_identifier")
    public void setAchIdentifier(String achIdentifier) {
        this.achIdentifier = achIdentifier;
    }

    @JsonProperty("check_number")
    public String getCheckNumber() {
        return checkNumber;
    }

    @JsonProperty("check_number")
    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    @JsonProperty("settle_date")
    public String getSettleDate() {
        return settleDate;
    }

    @JsonProperty("settle_date")
    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    @JsonProperty("charge_back_date")
    public String getChargeBackDate() {
        return chargeBackDate;
    }

    @JsonProperty("charge_back_date")
    public void setChargeBackDate(String chargeBackDate) {
        this.chargeBackDate = chargeBackDate;
    }

    @JsonProperty("void_date")
    public String getVoidDate() {
        return voidDate;
    }

    @JsonProperty("void_date")
    public void setVoidDate(String voidDate) {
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

    // The getter is named getIs… for a Boolean, and the annotation keeps the JSON name
    // "is_recurring" instead of a derived "isRecurring".
    @JsonProperty("is_recurring")
    public Boolean getIsRecurring() {
        return isRecurring;
    }

    // Accepts null, which then suppresses the key on output under NON_NULL.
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
    public String getTransactionC1() {
        return transactionC1;
    }

    @JsonProperty("transaction_c1")
    public void setTransactionC1(String transactionC1) {
        this.transactionC1 = transactionC1;
    }

    @JsonProperty("transaction_c2")
    public String getTransactionC2() {
        return transactionC2;
    }

    @JsonProperty("transaction_c2")
    public void setTransactionC2(String transactionC2) {
        this.transactionC2 = transactionC2;
    }

    @JsonProperty("transaction_c3")
    public String getTransactionC3() {
        return transactionC3;
    }

    @JsonProperty("transaction_c3")
    public void setTransactionC3(String transactionC3) {
        this.transactionC3 = transactionC3;
    }

    // Returns the stored list itself, not a copy, so changes made by a caller show up in later
    // serialization and in getFullDetails.
    @JsonProperty("additional_amounts")
    public List<String> getAdditionalAmounts() {
        return additionalAmounts;
    }

    @JsonProperty("additional_amounts")
    public void setAdditionalAmounts(List<String> additionalAmounts) {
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
    public String getQuickInvoiceId() {
        return quickInvoiceId;
    }

    @JsonProperty("quick_invoice_id")
    public void setQuickInvoiceId(String quickInvoiceId) {
        this.quickInvoiceId = quickInvoiceId;
    }

    @JsonProperty("ach_sec_code")
    public String getAchSecCode() {
        return achSecCode;
    }

    @JsonProperty("ach_sec_code")
    public void setAchSecCode(String achSecCode) {
        this.achSecCode = achSecCode;
    }

    @JsonProperty("custom_data")
    public String getCustomData() {
        return customData;
    }

    @JsonProperty("custom_data")
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    @JsonProperty("hosted_payment_page_id")
    public String getHostedPaymentPageId() {
        return hostedPaymentPageId;
    }

    @JsonProperty("hosted_payment_page_id")
    public void setHostedPaymentPageId(String hostedPaymentPageId) {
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

    // Gives the nested link object held under the "_links" key, or null when the response had
    // none.
    @JsonProperty("_links")
    public Links getLinks() {
        return links;
    }

    @JsonProperty("_links")
    public void setLinks(Links links) {
        this.links = links;
    }

    // Bean-style is… getter for a primitive; the annotation makes Jackson use "is_refundable"
    // rather than the "refundable" name it would otherwise derive.
    @JsonProperty("is_refundable")
    public boolean isRefundable() {
        return refundable;
    }

    // Jackson calls this only when the key is present, so an absent key leaves the field at its
    // default false.
    @JsonProperty("is_refundable")
    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    @JsonProperty("is_voidable")
    public boolean isVoidable() {
        return voidable;
    }

    @JsonProperty("is_voidable")
    public void setVoidable(boolean voidable) {
        this.voidable = voidable;
    }

    @JsonProperty("is_settled")
    public boolean isSettled() {
        return settled;
    }

    @JsonProperty("is_settled")
    public void setSettled(boolean settled) {
        this.settled = settled;
    }

    @JsonProperty("is_completable")
    public boolean isCompletable() {
        return completable;
    }

    @JsonProperty("is_completable")
    public void setCompletable(boolean completable) {
        this.completable = completable;
    }

    // Returns the live map; Jackson writes each entry as a top-level key beside the declared
    // properties, and anything a caller puts in the map is written out with them.
    @JsonAnyGetter
    public Map<String, String> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for every incoming key that matches no declared property; a repeated
    // name replaces the earlier value because the map keeps one value per key.
    @JsonAnySetter
    public void setAdditionalProperty(String name, String value) {
        this.additionalProperties.put(name, value);
    }

	// Builds a single line with every field, the additional properties included, for diagnostics;
	// nulls print as "null", and nested objects print through their own toString. It does not
	// override toString, so concatenating this object elsewhere still uses Object's default text.
	public String getFullDetails() {
		return "TransactionForResponse [id=" + id + ", paymentMethod=" + paymentMethod + ", accountVaultId="
				+ accountVaultId + ", recurringId=" + recurringId + ", firstSix=" + firstSix + ", lastFour=" + lastFour
				+ ", accountHolderName=" + accountHolderName + ", transactionAmount=" + transactionAmount
				+ ", description=" + description + ", transactionCode=" + transactionCode + ", avs=" + avs + ", batch="
				+ batch + ", orderNum=" + orderNum + ", verbiage=" + verbiage + ", transactionSettlementStatus="
				+ transactionSettlementStatus + ", effectiveDate=" + effectiveDate + ", routing=" + routing
				+ ", returnDate=" + returnDate + ", createdTs=" + createdTs + ", modifiedTs=" + modifiedTs
				+ ", transactionApiId=" + transactionApiId + ", termsAgree=" + termsAgree
				+ ", notificationEmailAddress=" + notificationEmailAddress + ", notificationEmailSent="
				+ notificationEmailSent + ", responseMessage=" + responseMessage + ", authAmount=" + authAmount
				+ ", authCode=" + authCode + ", statusId=" + statusId + ", typeId=" + typeId + ", locationId="
				+ locationId + ", reasonCodeId=" + reasonCodeId + ", contactId=" + contactId + ", billingZip="
				+ billingZip + ", billingStreet=" + billingStreet + ", productTransactionId=" + productTransactionId
				+ ", tax=" + tax + ", customerIp=" + customerIp + ", customerId=" + customerId + ", poNumber="
				+ poNumber + ", avsEnhanced=" + avsEnhanced + ", cvvResponse=" + cvvResponse + ", billingPhone="
				+ billingPhone + ", billingCity=" + billingCity + ", billingState=" + billingState + ", clerkNumber="
				+ clerkNumber + ", tipAmount=" + tipAmount + ", createdUserId=" + createdUserId + ", modifiedUserId="
				+ modifiedUserId + ", achIdentifier=" + achIdentifier + ", checkNumber=" + checkNumber + ", settleDate="
				+ settleDate + ", chargeBackDate=" + chargeBackDate + ", voidDate=" + voidDate + ", accountType="
				+ accountType + ", isRecurring=" + isRecurring + ", isAccountvault=" + isAccountvault
				+ ", transactionC1=" + transactionC1 + ", transactionC2=" + transactionC2 + ", transactionC3="
				+ transactionC3 + ", additionalAmounts=" + additionalAmounts + ", terminalSerialNumber="
				+ terminalSerialNumber + ", entryModeId=" + entryModeId + ", terminalId=" + terminalId
				+ ", quickInvoiceId=" + quickInvoiceId + ", achSecCode=" + achSecCode + ", customData=" + customData
				+ ", hostedPaymentPageId=" + hostedPaymentPageId + ", trxSourceId=" + trxSourceId
				+ ", transactionBatchId=" + transactionBatchId + ", emvReceiptData=" + emvReceiptData + ", links="
				+ links + ", refundable=" + refundable + ", voidable=" + voidable + ", settled=" + settled
				+ ", completable=" + completable + ", additionalProperties=" + additionalProperties + "]";
	}

	// Converts this response into a new CCPTransaction each call without changing this object, so
	// it should run only after Jackson has populated the fields. The account id is passed through
	// as given and may be null, since it is boxed. Only id, batch, status, reason code, auth code,
	// amount, last four and entry mode are carried over.
	public CCPTransaction getCCPTransaction(Integer creditCardAccountId)
	{
		// The processor-side fields are then copied onto this fresh object; nothing else holds a
		// reference to it until it is returned.
		CCPTransaction transaction = new CCPTransaction(creditCardAccountId);
		// The processor's transaction id becomes the key; if the response lacked id, the key is
		// null.
		transaction.setKey(getId());
		transaction.setBatchKey(getBatch());
		// A present status is stored as its decimal text, for example 101 becomes "101"; a missing
		// status becomes the literal "UNKNOWN" so the status is never null.
		if(getStatusId() != null)
			transaction.setStatus(String.valueOf(getStatusId()));
		else
			transaction.setStatus("UNKNOWN");
		// String.valueOf on a null Integer goes to the Object overload and yields the text "null",
		// so an absent reason code produces "null" rather than a null result.
		String result = String.valueOf(getReasonCodeId());
		// The null test must come first because comparing the Integer to 1000 unboxes it and would
		// throw on null. Example: 1000 gives "Approved", 1001 stays "1001", and null stays "null".
		if(getReasonCodeId() != null && getReasonCodeId() == 1000)
			result = "Approved";
		// Result is therefore never null: it is "Approved", a numeric code as text, or "null".
		transaction.setResult(result);
		// The auth code is copied as received and can be null when the response lacks it.
		transaction.setAuthCode(getAuthCode());
		// The value comes from transaction_amount, not auth_amount; String.valueOf turns a null
		// amount into the text "null" instead of null.
		transaction.setAuthAmount(String.valueOf(getTransactionAmount()));
		// Only the last four digits reach the CCPTransaction; firstSix is not copied.
		transaction.setLastFour(getLastFour());
		// The raw entry_mode_id text goes through PayaConstants.getEntryMode, and its result is
		// stored unchanged.
		transaction.setEntryMode(PayaConstants.getEntryMode(getEntryModeId()));
		
		// Logs the processor's response message at info level on every conversion, including when
		// it is null.
		LOGGER.info(getResponseMessage());

		// The caller receives the new object.
		return transaction;
	}
}
