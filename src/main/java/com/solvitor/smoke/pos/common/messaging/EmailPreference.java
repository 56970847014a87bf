/*
 * Pairs a delivery method with a recipient's email and names, as produced by
 * ExternalEmail.getEmailPreference, and shows it as a row in a multi-select table. getV builds the
 * row and getTableMetaData builds the columns in the same order. The email column holds the object
 * itself, so its toString supplies the address.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class EmailPreference extends HBObject {

/**
 * The class hash code serves as the layout identifier that getTableMetaData compares against.
 */
public static final int MDI_BASIC = EmailPreference.class.hashCode();

private String sendEmailHow = null;
private String email = null;
private String firstName = null;
private String lastName = null;

public EmailPreference(String sendEmailHow, String email, String firstName, String lastName) {

	this.sendEmailHow = sendEmailHow;
	this.email = email;
	this.firstName = firstName;
	this.lastName = lastName;
}

public String getSendEmailHow() {
	return sendEmailHow;
}

public String getFirstName() {
	return firstName;
}

public String getLastName() {
	return lastName;
}

public String getEmail() {
	return email;
}

/**
 * Ignores the index and always returns four elements: the method, this object (shown as its
 * email), the first name and the last name, which matches the column order of getTableMetaData.
 */
public Vector<Object> getV(int metaDataIndex) {
	Vector<Object> v = new Vector<Object>();
	v.addElement(this.sendEmailHow);
	v.addElement(this);

	v.addElement(this.firstName);
	v.addElement(this.lastName);
	return v;
}

public static HBTableMetaData getTableMetaData(HBUser u, CallbackHBTable callback, int metaDataIndex) {
	if (metaDataIndex == MDI_BASIC) {
		HBTableMetaData md = new HBTableMetaData(u, callback, metaDataIndex);
		HBTableColumn tSendEmailHow = new HBTableColumn("<html><center>How to Send</html>", String.class, null, null, 150);
		HBTableColumn tEmail = new HBTableColumn("<html><center>Email</html>", EmailPreference.class, null, null, 500);
		HBTableColumn tFirstName = new HBTableColumn("<html><center>First Name</html>", String.class, null, null, 300);
		HBTableColumn tLastName = new HBTableColumn("<html><center>Last Name</html>", String.class, null, null, 300);
		
		tEmail.setAsObjectColumn();
		
		md.addColumn(tSendEmailHow);
		md.addColumn(tEmail);
		md.addColumn(tFirstName);
		md.addColumn(tLastName);
		
		// Unlike the other tables in this package, several rows may be selected at once.
		md.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		md.setFontSize(20);
		return md;
	}
	// Any other index gets no layout.
	return null;
}

public String toString() {
	return email;
}

@Override
public int getBasicMetaDataIndex() {
	return MDI_BASIC;
}

}
