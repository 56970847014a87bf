/*
 * Represents an email recipient as a first name, last name, address and company, built directly or
 * from a Representative. getMetaData describes a four-column single-selection table, and getV
 * supplies rows in the same column order. The object itself fills the Email column, where toString
 * shows the address.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class EmailContact extends HBObject
{
	public static final int MDI_BASIC = EmailContact.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * company defaults to an empty string, so contacts built without one show a blank Company cell
	 * rather than null.
	 */
	private String firstName = null, lastName = null, email = null, company = "";

	public EmailContact(
			String firstName
			, String lastName
			, String email)
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public EmailContact(
			String company
			, Representative representative)
	{
		// Delegates to the Representative constructor and then overrides the empty company. A null
		// representative throws a NullPointerException in that constructor.
		this(representative);
		this.company = company;
	}

	public EmailContact(Representative representative)
	{
		this(representative.getFirstName(), representative.getLastName(), representative.getEmail());
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * @return the email
	 */
	public String getEmail()
	{
		return email;
	}

	@Override
	public String toString()
	{
		// The email column holds the object itself, so this is the text the table shows for it.
		return email;
	}

	/**
	 * @return the company
	 */
	public String getCompany()
	{
		return company;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC)
		{
			// This order must line up with the columns added in getMetaData: last name, first
			// name, company, then the object for Email. Any other index returns an empty row.
			v.addElement(lastName);
			v.addElement(firstName);
			v.addElement(company);
			v.addElement(this);
		}
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("Last Name", String.class, null, 2, 100);
			HBTableColumn t1 = new HBTableColumn("First Name", String.class, null, 2, 100);
			HBTableColumn t2 = new HBTableColumn("Company", String.class, null, 2, 100);
			HBTableColumn t3 = new HBTableColumn("Email", EmailContact.class, null, 2, 100);
			// Marks the column as holding the EmailContact object rather than a plain value,
			// matching the fourth element of getV.
			t3.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		// Only MDI_BASIC has a layout, and any other index gets null.
		return null;
	}

}
