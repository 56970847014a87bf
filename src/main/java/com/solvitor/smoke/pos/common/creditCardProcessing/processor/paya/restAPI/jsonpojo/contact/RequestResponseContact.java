/*
 * Wraps a contact and an errors block for a contact request or response, and can build the contact
 * from a customer record. The location-based constructor copies name, account number, address,
 * phone, email and a header line from either a retail customer account or a wholesale account,
 * chosen by the customer type code. Unknown JSON keys are kept in a map and written back as
 * top-level keys.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.contact;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.Errors;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "contact", "errors" })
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

	/**
	 * 
	 * @param contact
	 * @param errors
	 */
	public RequestResponseContact(Contact contact, Errors errors) {
		super();
		this.contact = contact;
		this.errors = errors;
	}

	// Type 0 reads the customer account and type 1 reads the wholesale account with its default
	// billing contact; any other code leaves the contact holding only the location id.
	public RequestResponseContact(String locationId, CreditCardAccountCustomer ccac) {
		super();
		this.contact = new Contact();
		this.contact.setLocationId(locationId);
		if (ccac.getCustomerType().equals(0)) {
			HBAccount account = ccac.getCustomerAccount();
			this.contact.setFirstName(account.getFirstName());
			this.contact.setLastName(account.getLastName());
			// Account numbers are prefixed by source, so customer id 42 becomes RC-42 while
			// wholesale id 42 becomes WA-42, keeping the two kinds apart.
			this.contact.setAccountNumber("RC-" + account.getId());
			Address address = account.getAddress();
			// Without an address, street, city, state and zip stay unset; otherwise the street is
			// flattened to one line and passed through the JSON character cleaner, while city,
			// state and zip are copied unchanged.
			if (address != null) {
				this.contact.setAddress(Utils.cleanJSONChars(address.getStreetAsOneLine()));
				this.contact.setCity(address.getCity());
				this.contact.setState(address.getState());
				this.contact.setZip(address.getZip());
			}
			this.contact.setCellPhone(String.valueOf(account.getPhoneNumber()));
			this.contact.setEmail(account.getEmail());
			// The header joins the system name with the account id, giving for id 42 the text
			// "<system name> Customer Account ID #42".
			this.contact.setHeaderMessage(SMoKEMetaData.getSystemName() + " Customer Account ID #" + account.getId());
		} else if (ccac.getCustomerType().equals(1)) {
			WholesaleAccount wholesaleAccount = ccac.getWholesaleAccount();
			this.contact.setCompanyName(wholesaleAccount.getName());
			// The names, cell phone and email come from the default billing contact, while the
			// wholesale account supplies only the company name, id and billing address.
			Representative billingContact = wholesaleAccount.getDefaultBillingContact();
			this.contact.setFirstName(billingContact.getFirstName());
			this.contact.setLastName(billingContact.getLastName());
			this.contact.setAccountNumber("WA-" + wholesaleAccount.getId());
			Address address = wholesaleAccount.getAddressBilling();
			if (address != null) {
				this.contact.setAddress(Utils.cleanJSONChars(address.getStreetAsOneLine()));
				this.contact.setCity(address.getCity());
				this.contact.setState(address.getState());
				this.contact.setZip(address.getZip());
			}
			this.contact.setCellPhone(String.valueOf(billingContact.getPhoneCell()));
			this.contact.setEmail(billingContact.getEmail());
			this.contact.setHeaderMessage(
					SMoKEMetaData.getSystemName() + " Wholesale Account ID #" + wholesaleAccount.getId());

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

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
