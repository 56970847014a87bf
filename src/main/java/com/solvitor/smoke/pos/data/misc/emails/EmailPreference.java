/*
 * Holds who receives an email and how: a send mode, an address, and a first and last name. It has
 * no query or prepared-statement code of its own. It is shown in a four-column table where several
 * rows can be selected.
 */
package com.solvitor.smoke.pos.data.misc.emails;

import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class EmailPreference extends HBObject{

	public static final int MDI_BASIC = EmailPreference.class.hashCode();
	
	private String sendEmailHow = null;
	private String email = null;
	private String firstName = null;
	private String lastName = null;
	
	public EmailPreference(String sendEmailHow , String email , String firstName , String lastName) {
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

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The order must match the columns in getTableMetaData: send mode, the object itself,
		// first name, last name. The second cell renders through toString as the email address.
		v.addElement(sendEmailHow);
		v.addElement(this);
		v.addElement(firstName);
		v.addElement(lastName);
		return v;
	}

	public static HBTableMetaData getTableMetaData( HBUser user , CallbackHBTable callback , int mdi ) {
		if( mdi == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData( user , callback , mdi );
			
			HBTableColumn t0 = new HBTableColumn("<html><center>How to Send</html>",	String.class,				null , null , 150);
			// Marked as the object column, so its cells hold the EmailPreference itself.
			HBTableColumn t1 = new HBTableColumn("<html><center>Email</html>",			EmailPreference.class,		null, null , 500);
			HBTableColumn t2 = new HBTableColumn("<html><center>First Name</html>",		String.class,				null , null , 300);
			HBTableColumn t3 = new HBTableColumn("<html><center>Last Name</html>",		String.class,				null , null , 300);
			
			t1.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			// Several rows, including ranges that are not next to each other, can be selected at
			// once.
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			data.setFontSize(20);
			
			return data;
		}
		// Any other index yields null.
		return null;
	}
	
	@Override
	public String toString(){
		return email;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	
}
