/*
 * Holds a recipient's first name, last name, email and company so it can be shown in a
 * single-select table. It can be built from raw strings or copied from a representative, a cold
 * lead or a user. getV supplies each row and getMetaData defines the matching columns, both keyed
 * by MDI_BASIC. The email column carries the object itself and shows its address through toString.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.hellasbae.crm.data.CRMColdLead;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class EmailContact extends HBObject {

/**
 * The class hash code serves as this object's layout identifier; getV and getMetaData compare
 * against it, so it only has meaning within the running program.
 */
public static final int MDI_BASIC = EmailContact.class.hashCode();
public int getBasicMetaDataIndex() { return MDI_BASIC; }

private String firstName = null;
private String lastName = null;
private String email = null;
/**
 * Starts as an empty string, and only the representative-with-company and cold-lead constructors
 * set it, so every other constructor leaves the company empty.
 */
private String company = "";

public EmailContact(String firstName, String lastName, String email) {
	this.firstName = firstName;
	this.lastName = lastName;
	this.email = email;
}

public EmailContact(String company, Representative rep) {
	this(rep);
	this.company = company;
}

public EmailContact(CRMColdLead lead) {
	this.firstName = lead.getFirstName();
	this.lastName = lead.getLastName();
	this.email = lead.getEmail();
	this.company = lead.getCompanyNameDBA();
}

public EmailContact(Representative rep) {
	this(rep.getFirstName(), rep.getLastName(), rep.getEmail());
}

public EmailContact(HBUser u) {
	this(u.getFirstName(), u.getLastName(), u.getEmail());
}

public String getFirstName() { return firstName; }
public String getLastName() { return lastName; }
public String getEmail() { return email; }
public String toString() { return email; }
public String getCompany() { return company; }

public Vector<Object> getV(int metaDataIndex) {
	Vector<Object> v = new Vector<Object>();
	// The element order must match the column order in getMetaData (last, first, company, email),
	// and any other index yields an empty row.
	if (metaDataIndex == MDI_BASIC) {
		v.addElement(lastName);
		v.addElement(firstName);
		v.addElement(company);
		v.addElement(this);
	}
	return v;
}

public static HBTableMetaData getMetaData(HBUser u, CallbackHBTable callback, int metaDataIndex) {
	if (metaDataIndex == MDI_BASIC) {
		HBTableMetaData md = new HBTableMetaData(u, callback, metaDataIndex);
		HBTableColumn tLastName = new HBTableColumn("Last Name", String.class, null, 2, 100);
		HBTableColumn tFirstName = new HBTableColumn("First Name", String.class, null, 2, 100);
		HBTableColumn tCompany = new HBTableColumn("Company", String.class, null, 2, 100);
		HBTableColumn tEmail = new HBTableColumn("Email", EmailContact.class, null, 2, 100);
		tEmail.setAsObjectColumn();
		md.addColumn(tLastName);
		md.addColumn(tFirstName);
		md.addColumn(tCompany);
		md.addColumn(tEmail);
		md.setFontSize(12);
		md.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return md;
	}
	// Any index other than MDI_BASIC gets no layout.
	return null;
}

}
