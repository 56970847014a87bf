/*
 * Pairs a contact with an errors block as the JSON body exchanged with the payment REST API.
 * Besides the constructors used for deserialization, one constructor builds the outgoing contact
 * from a local customer record. It picks the retail or the wholesale account by customer type and
 * copies its names, account number, address, phone and email into a new Contact. Undeclared keys
 * in a response go to a side map and are written back on output, and null parts are omitted.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.contact;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.Errors;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "contact",
    "errors"
})
public class RequestResponseContact {
    @JsonProperty("contact")
    private Contact contact;
    @JsonProperty("errors")
    private Errors errors;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public RequestResponseContact() {
    }

    public RequestResponseContact(Contact contact, Errors errors) {
        super();
        this.contact = contact;
        this.errors = errors;
    }

    // Only contact is set, so errors stays null and is left out of the request JSON. The customer
    // type must be non-null because equals is called on it directly. A type other than 0 or 1
    // leaves a contact holding only the location id.
    public RequestResponseContact(String locationId, CreditCardAccountCustomer ccac) {
        contact = new Contact();
        contact.setLocationId(locationId);
        // customer type 0: retail customer account, 1: wholesale account
        if (ccac.getCustomerType().equals(0)) {
            // Used without a null check, so a retail account must be present whenever the type is
            // 0.
            HBAccount hbAccount = ccac.getCustomerAccount();
            contact.setFirstName(hbAccount.getFirstName());
            contact.setLastName(hbAccount.getLastName());
            // The prefix keeps the two kinds of account apart: id 42 becomes "RC-42" here and
            // "WA-42" in the wholesale branch.
            contact.setAccountNumber("RC-" + hbAccount.getId());
            Address address = hbAccount.getAddress();
            // Without an address, the address, city, state and zip fields stay null and are
            // dropped from the JSON.
            if (address != null) {
                // The one-line street value passes through Utils.cleanJSONChars before it is
                // stored.
                contact.setAddress(Utils.cleanJSONChars(address.getStreetAsOneLine()));
                System.out.println(contact.getAddress());
                contact.setCity(address.getCity());
                contact.setState(address.getState());
                contact.setZip(address.getZip());
            }
            contact.setCellPhone(String.valueOf(hbAccount.getPhoneNumber()));
            contact.setEmail(hbAccount.getEmail());
            // For id 42 the header is the system name followed by " Customer Account ID #42".
            contact.setHeaderMessage(SMoKEMetaData.getSystemName() + " Customer Account ID #" + hbAccount.getId());
            
        }
        else if (ccac.getCustomerType().equals(1)) {
            // The wholesale account is also used unchecked; its address parts are read straight
            // off the account with no address object to test, and only this branch sets a company
            // name.
            WholesaleAccount wholesaleAccount = ccac.getWholesaleAccount();
            contact.setCompanyName(wholesaleAccount.getName());
            contact.setFirstName(wholesaleAccount.getContactFirstName());
            contact.setLastName(wholesaleAccount.getContactLastName());
            contact.setAccountNumber("WA-" + wholesaleAccount.getId());
            contact.setAddress(wholesaleAccount.getStreetAddress());
            contact.setCity(wholesaleAccount.getCity());
            contact.setState(wholesaleAccount.getState());
            contact.setZip(wholesaleAccount.getZip());
            contact.setCellPhone(String.valueOf(wholesaleAccount.getBusinessPhone()));
            contact.setEmail(wholesaleAccount.getEmail());
            contact.setHeaderMessage(SMoKEMetaData.getSystemName() + " Wholesale Account ID #" + wholesaleAccount.getId());
            
        }
    }
    
    @JsonProperty("contact")
    public Contact getContact() {
        return contact;
    }

    @JsonProperty("contact")
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    @JsonProperty("errors")
    public Errors getErrors() {
        return errors;
    }

    @JsonProperty("errors")
    public void setErrors(Errors errors) {
        this.errors = errors;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated undeclared key replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
