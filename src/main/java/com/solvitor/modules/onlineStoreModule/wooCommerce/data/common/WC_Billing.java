/*
 * Jackson bean for the billing block of an order. Its JSON keys come from the underscored accessor
 * names, so getFirst_name gives first_name and renaming an accessor changes the key. All fields
 * start null, and under NON_NULL any unset field is left out when the object is written.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * Billing address of a WooCommerce order, as the REST API sends it (property names as the API spells them).
 */
@JsonInclude(Include.NON_NULL)
public class WC_Billing {

	/**
	 * The underscored names match the API keys as they are; the getters and setters must keep the
	 * same spelling.
	 */
	private String first_name = null;
	private String last_name = null;
	private String address_1 = null;
	private String address_2 = null;
	private String city = null;
	private String state = null;
	private String postcode = null;
	private String country = null;
	/**
	 * These contact fields exist only on billing; WC_Shipping has no email or phone.
	 */
	private String email = null;
	private String phone = null;

	public WC_Billing() {
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getAddress_1() {
		return address_1;
	}

	public void setAddress_1(String address_1) {
		this.address_1 = address_1;
	}

	public String getAddress_2() {
		return address_2;
	}

	public void setAddress_2(String address_2) {
		this.address_2 = address_2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
