/*
 * Builds the JSON body for creating a gateway customer from a CreditCardAccountCustomer, choosing
 * the data source by its customer type. A customer account supplies names, phone, email and
 * address directly. A wholesale account supplies the company name, its default billing contact for
 * the person fields, and its billing address. Unset fields stay null and NON_NULL leaves them out
 * of the body, so a wholesale account with no billing contact sends no name, phone or email.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

/**
 * Body of a new customer, built from a customer account or a wholesale account of this system. The
 * custid is the account id for a customer account and "WA-" plus the id for a wholesale account.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "custid",
    "company",
    "first_name",
    "last_name",
    "street",
    "city",
    "state",
    "postalcode",
    "phone",
    "email",
    "description"
})
public class CustomerRequest {

    @JsonProperty("custid")
    private String custid;
    @JsonProperty("company")
    private String company;
    @JsonProperty("first_name")
    private String firstName;
    @JsonProperty("last_name")
    private String lastName;
    @JsonProperty("street")
    private String street;
    @JsonProperty("city")
    private String city;
    @JsonProperty("state")
    private String state;
    @JsonProperty("postalcode")
    private String postalcode;
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("email")
    private String email;
    @JsonProperty("description")
    private String description;

    // No-argument constructor for Jackson and for callers that fill the fields with setters.
    public CustomerRequest() {
    }

    // Customer type 0 is a customer account and type 1 a wholesale account; any other type sends
    // an empty customer.
    public CustomerRequest(CreditCardAccountCustomer ccac) {
        // Starts as null, so the address block below is skipped when the type matches neither
        // branch or the chosen account has no address.
        Address address = null;
        // equals is called on the customer type itself, so a null type throws NullPointerException
        // here.
        if (ccac.getCustomerType().equals(CreditCardAccountCustomer.CUSTOMER_TYPE_CUSTOMER_ACCOUNT)) {
            HBAccount account = ccac.getCustomerAccount();
            // Converted with String.valueOf, so account id 42 gives custid "42".
            this.custid = String.valueOf(account.getId());
            this.firstName = account.getFirstName();
            this.lastName = account.getLastName();
            // Converted with String.valueOf, so the phone is sent as the text form of whatever
            // getPhoneNumber returns.
            this.phone = String.valueOf(account.getPhoneNumber());
            this.email = account.getEmail();
            // The system name comes first, then the account id, so id 42 gives a description
            // ending in "Customer Account ID #42".
            this.description = SMoKEMetaData.getSystemName() + " Customer Account ID #" + account.getId();
            address = account.getAddress();
        } else if (ccac.getCustomerType().equals(CreditCardAccountCustomer.CUSTOMER_TYPE_WHOLESALE_ACCOUNT)) {
            WholesaleAccount wholesaleAccount = ccac.getWholesaleAccount();
            // String concatenation, so wholesale id 7 gives "WA-7", which stays distinct from a
            // customer account whose id is also 7.
            this.custid = "WA-" + wholesaleAccount.getId();
            this.company = wholesaleAccount.getName();
            // The billing contact may be absent; then the person fields stay null and are omitted,
            // and company still names the account.
            Representative billingContact = wholesaleAccount.getDefaultBillingContact();
            if (billingContact != null) {
                this.firstName = billingContact.getFirstName();
                this.lastName = billingContact.getLastName();
                // The contact's cell phone is the number sent for a wholesale account.
                this.phone = billingContact.getPhoneCell();
                this.email = billingContact.getEmail();
            }
            // Same pattern as the customer account, so wholesale id 7 gives a description ending
            // in "Wholesale Account ID #7".
            this.description = SMoKEMetaData.getSystemName() + " Wholesale Account ID #" + wholesaleAccount.getId();
            // The billing address supplies the location fields, not any other address of the
            // wholesale account.
            address = wholesaleAccount.getAddressBilling();
        }
        // Shared by both branches: the chosen address fills all four location fields, and a null
        // address leaves all four out of the body.
        if (address != null) {
            // The street lines are joined into one string because the body has a single street
            // field.
            this.street = address.getStreetAsOneLine();
            this.city = address.getCity();
            this.state = address.getState();
            this.postalcode = address.getZip();
        }
    }

    @JsonProperty("custid")
    public String getCustid() {
        return custid;
    }

    @JsonProperty("custid")
    public void setCustid(String custid) {
        this.custid = custid;
    }

    @JsonProperty("company")
    public String getCompany() {
        return company;
    }

    @JsonProperty("company")
    public void setCompany(String company) {
        this.company = company;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("first_name")
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return lastName;
    }

    @JsonProperty("last_name")
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @JsonProperty("street")
    public String getStreet() {
        return street;
    }

    @JsonProperty("street")
    public void setStreet(String street) {
        this.street = street;
    }

    @JsonProperty("city")
    public String getCity() {
        return city;
    }

    @JsonProperty("city")
    public void setCity(String city) {
        this.city = city;
    }

    @JsonProperty("state")
    public String getState() {
        return state;
    }

    @JsonProperty("state")
    public void setState(String state) {
        this.state = state;
    }

    @JsonProperty("postalcode")
    public String getPostalcode() {
        return postalcode;
    }

    @JsonProperty("postalcode")
    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phone")
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }
}
