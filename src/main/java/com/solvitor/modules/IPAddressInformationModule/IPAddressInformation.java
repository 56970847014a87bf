/*
 * Holds one answer from the IP address information service and is filled by Jackson from its JSON.
 * Fields the class does not declare are ignored. isSuccess and getLocation are derived from the
 * fields and are excluded from JSON through @JsonIgnore. getLocation builds a one-line HTML
 * description of the place, and toString turns that description into plain text.
 */
package com.solvitor.modules.IPAddressInformationModule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where an IP address is, as the IP address information service answers for it: status is
 * "success" or "fail" (with message), then the country, region and city of the address and its
 * provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IPAddressInformation {

	private String query = null;
	private String status = null;
	private String message = null;
	private String country = null;
	private String countryCode = null;
	private String region = null;
	private String regionName = null;
	private String city = null;
	private String zip = null;
	private String isp = null;

	public IPAddressInformation() {
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getIsp() {
		return isp;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	@JsonIgnore
	public boolean isSuccess() {
		// Case-insensitive; a missing status counts as not successful.
		return "success".equalsIgnoreCase(status);
	}

	/**
	 * For example "8.8.8.8<br>   Mountain View, CA 94043, United States (Google LLC)".
	 */
	@JsonIgnore
	public String getLocation() {
		String s = query + "<br>   ";
		if (city != null && city.length() > 0) {
			s += city + ", ";
		}
		if (region != null && region.length() > 0) {
			s += region + " ";
		}
		if (zip != null && zip.length() > 0) {
			s += zip;
		}
		s = s.trim();
		// Removes the comma left when a city is present but region and zip are both empty, e.g.
		// "Springfield," becomes "Springfield".
		if (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		// The country is always appended, even when no city, region or zip was added.
		s += ", " + country;
		if (isp != null && isp.length() > 0) {
			s += " (" + isp + ")";
		}
		return s;
	}

	@Override
	public String toString() {
		// The HTML break becomes " -", so the text stays on one line, and the indent spaces after
		// it remain.
		return getLocation().replace("<br>", " -");
	}
}
