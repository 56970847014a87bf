/*
 * Maps a Paya contact to and from JSON with Jackson: each field binds to the snake_case key named
 * in its @JsonProperty, and the class-level order fixes the key order on output, with id first.
 * NON_NULL drops unset fields, so a contact built for adding, with no id set, is sent without an
 * "id" key. getCCPCustomer turns a contact read back into a CCPCustomer built from its id alone.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.contact;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPCustomer;

/**
 * A Paya contact (customer): sent when a customer is added, and read back with the id Paya gave it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "location_id",
    "account_number",
    "company_name",
    "first_name",
    "last_name",
    "email",
    "cell_phone",
    "address",
    "city",
    "state",
    "zip",
    "header_message"
})
public class Contact {

    // Filled from a response; left null on a contact being added so that NON_NULL omits it.
    @JsonProperty("id")
    private String id;
    @JsonProperty("location_id")
    private String locationId;
    @JsonProperty("account_number")
    private String accountNumber;
    @JsonProperty("company_name")
    private String companyName;
    @JsonProperty("first_name")
    private String firstName;
    @JsonProperty("last_name")
    private String lastName;
    @JsonProperty("email")
    private String email;
    // Plain text sent as given; no formatting or check is applied here.
    @JsonProperty("cell_phone")
    private String cellPhone;
    @JsonProperty("address")
    private String address;
    @JsonProperty("city")
    private String city;
    @JsonProperty("state")
    private String state;
    // Kept as a String, so a code such as 01234 keeps its leading zero, which a numeric type would
    // drop.
    @JsonProperty("zip")
    private String zip;
    @JsonProperty("header_message")
    private String headerMessage;

    // No-argument constructor Jackson uses to create the object before calling the setters.
    public Contact() {
    }

    // Each getter and setter pair carries the same @JsonProperty, so reading and writing use one
    // key name.
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("location_id")
    public String getLocationId() {
        return locationId;
    }

    @JsonProperty("location_id")
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    @JsonProperty("account_number")
    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty("account_number")
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @JsonProperty("company_name")
    public String getCompanyName() {
        return companyName;
    }

    @JsonProperty("company_name")
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("cell_phone")
    public String getCellPhone() {
        return cellPhone;
    }

    @JsonProperty("cell_phone")
    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    @JsonProperty("address")
    public String getAddress() {
        return address;
    }

    @JsonProperty("address")
    public void setAddress(String address) {
        this.address = address;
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

    @JsonProperty("zip")
    public String getZip() {
        return zip;
    }

    @JsonProperty("zip")
    public void setZip(String zip) {
        this.zip = zip;
    }

    @JsonProperty("header_message")
    public String getHeaderMessage() {
        return headerMessage;
    }

    @JsonProperty("header_message")
    public void setHeaderMessage(String headerMessage) {
        this.headerMessage = headerMessage;
    }

    // @JsonIgnore stops Jackson from writing this getter out as an extra JSON property. Each call
    // builds a new CCPCustomer from id only, passing it as is, null included, and carries over no
    // other field.
    @JsonIgnore
    public CCPCustomer getCCPCustomer() {
        return new CCPCustomer(id);
    }
}
