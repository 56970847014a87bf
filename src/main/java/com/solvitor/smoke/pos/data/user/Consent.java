/*
 * Holds one consent definition read from a query row: the employee and customer texts, an optional
 * expiry in days, and flags for whether consent is required and whether the definition is active.
 * getExpirationDate turns the day count into a cutoff instant, and ConsentUser.isExpired compares
 * a given consent's timestamp against that cutoff; a null cutoff means the consent never expires.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class Consent {

	private int id = -1;
	private String consentEmployee = null;
	private String consentCustomer = null;
	private Integer expirationDays = null;
	private String description = null;
	private String tag = null;
	private String requiredInput = null;
	private boolean consentRequired = false;
	private boolean active = false;

	public Consent(int id, String consentEmployee, String consentCustomer, Integer expirationDays, String description, String tag, String requiredInput, boolean consentRequired, boolean active) {
		super();
		this.id = id;
		this.consentEmployee = consentEmployee;
		this.consentCustomer = consentCustomer;
		this.expirationDays = expirationDays;
		this.description = description;
		this.tag = tag;
		this.requiredInput = requiredInput;
		this.consentRequired = consentRequired;
		this.active = active;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getConsentCustomer() {
		return consentCustomer;
	}

	public void setConsentCustomer(String consent) {
		this.consentCustomer = consent;
	}

	public String getConsentEmployee() {
		return consentEmployee;
	}

	public void setConsentEmployee(String consent) {
		this.consentEmployee = consent;
	}

	public Integer getExpirationDays() {
		return expirationDays;
	}

	public DateTime getExpirationDate(){
		if (expirationDays==null){
			return null;
		}
		// The cutoff is now minus the day count, recomputed on each call. With 30 days it lands 30
		// days before now, so a consent given 40 days ago falls before it and counts as expired.
		return new DateTime().minusDays(expirationDays);
	}
	
	/**
	 * This setter takes a primitive, so it can change the expiry but cannot clear it back to null.
	 */
	public void setExpirationDays(int expirationDays) {
		this.expirationDays = expirationDays;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getRequiredInput() {
		// Upper-cases the value on every read; the stored field keeps its original case.
		return requiredInput.toUpperCase();
	}

	
	public boolean isConsentRequired() {
		return consentRequired;
	}
	/**
	 * Length limits for the consent texts and the description; nothing in this class checks them.
	 */
	public static final int consentLength = 805;
	public static final int descriptionLength = 200; 
	public static final String SYSTEM_CUSTOMER_COMMUNICATION = "system_customer_communication";
	
	public static Consent getFromRS(ResultSet rs) throws SQLException{
		int id = rs.getInt("id");
		String consentEmployee = rs.getString("consentEmployee");
		String consentCustomer = rs.getString("consentCustomer");
		Integer expirationDays = Utils.resultSetGetInteger(rs, "expirationDays");
		String description = rs.getString("description");
		String requiredInput = rs.getString("requiredInput");
		String tag = rs.getString("tag");
		// getBoolean reads an SQL NULL as false, and getInt reads one as 0.
		boolean consentRequired = rs.getBoolean("consentRequired");
		boolean active = rs.getBoolean("active");
		return new Consent(id, consentEmployee, consentCustomer, expirationDays, description, tag, requiredInput, consentRequired, active);
	}
	
	@Override
	public String toString(){
		// Prints the description under the label "consent" and leaves out the consent texts and
		// the tag.
		return "Consent [id=" + id + "| consent=" + description + "| expirationDays=" + expirationDays + "| active=" + active + "]";
	} 
}
