/*
 * Maps a lead record to rows of the "contact" table and to rows of a table view. Rows are read by
 * createFromResultSet. They are written by binding fields into the statement that
 * buildPreparedStatement makes from getQueryBuilder, so the column order there and the bind order
 * in getPreparedStatement must stay the same. For display, getV returns one row per lead and
 * getMetaData returns the matching columns; both pick their layout by the same metadata index, and
 * element k of the vector fills column k. Two extra constructors build unsaved leads, with a null
 * id, from an email contact or a user.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.messaging.EmailContact;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class CRMColdLead extends HBObjectDB
{
	/**
	 * These layout keys come from the class's identity hash code, so their values can differ
	 * between JVM runs; compare them only against these constants and never store them. The +1 and
	 * +2 offsets keep the three keys of this class apart from each other.
	 */
	public static final int MDI_BASIC = CRMColdLead.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMColdLead.class.hashCode() + 1;
	public static final int MDI_BASIC_NAME_EMAIL_COMPANY = CRMColdLead.class.hashCode() + 2;

	private String companyName = null;
	private String companyNameDBA = null;
	private String firstName = null;
	private String lastName = null;
	private String title = null;
	private String email = null;
	private String address1 = null;
	private String address2 = null;
	private String city = null;
	private String state = null;
	private String postalCode = null;
	private String country = null;
	private Long phoneStore = null;
	private Long phoneCell = null;
	private String type = null;
	/**
	 * The defaults of industry 1 and active true only survive in the EmailContact and HBUser
	 * constructors, because the full constructor overwrites every field, even with null.
	 */
	private Integer industry = 1;
	private String referral = null;
	private DateTime lastContact = null;
	private boolean active = true;


	/**
	 * Used by createFromResultSet; every field is assigned exactly as given, so a null industry
	 * stays null here instead of taking the default of 1.
	 */
	public CRMColdLead(Integer id, String companyName, String companyNameDBA, String firstName, String lastName, String title, String email,
		String address1, String address2, String city, String state, String postalCode, String country,
		Long phoneStore, Long phoneCell, String type, Integer industry, String referral, DateTime lastContact, boolean active)
	{
		super(id);
		this.companyName = companyName;
		this.companyNameDBA = companyNameDBA;
		this.firstName = firstName;
		this.lastName = lastName;
		this.title = title;
		this.email = email;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
		this.phoneStore = phoneStore;
		this.phoneCell = phoneCell;
		this.type = type;
		this.industry = industry;
		this.referral = referral;
		this.lastContact = lastContact;
		this.active = active;
	}

	/**
	 * Builds an unsaved lead with a null id from an email contact, copying only the names and
	 * email. The contact's company is stored as companyNameDBA, and companyName, address and phone
	 * fields stay null.
	 */
	public CRMColdLead(EmailContact ec)
	{
		super(null);
		this.firstName = ec.getFirstName();
		this.lastName = ec.getLastName();
		this.email = ec.getEmail();
		this.companyNameDBA = ec.getCompany();
	}

	/**
	 * Builds an unsaved lead from a user. The DBA name is a fixed label rather than anything taken
	 * from the user, and companyName, address and phone fields stay null.
	 */
	public CRMColdLead(HBUser user)
	{
		super(null);
		this.firstName = user.getFirstName();
		this.lastName = user.getLastName();
		this.email = user.getEmail();
		this.companyNameDBA = "Example Retail Suite";
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// Set all the values, order is important, last value is id
		// For type 2 only the id is set.
		int i = 1;
		// JDBC parameters start at 1. After the 19 values are bound, i is 20 and the id goes
		// there. In mode 2 nothing else is bound and the id takes index 1.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, companyName);
			Utils.psSetParam(ps, i++, companyNameDBA);
			Utils.psSetParam(ps, i++, firstName);
			Utils.psSetParam(ps, i++, lastName);
			Utils.psSetParam(ps, i++, title);
			Utils.psSetParam(ps, i++, email);
			Utils.psSetParam(ps, i++, address1);
			Utils.psSetParam(ps, i++, address2);
			Utils.psSetParam(ps, i++, city);
			Utils.psSetParam(ps, i++, state);
			Utils.psSetParam(ps, i++, postalCode);
			Utils.psSetParam(ps, i++, country);
			Utils.psSetParam(ps, i++, phoneStore);
			Utils.psSetParam(ps, i++, phoneCell);
			Utils.psSetParam(ps, i++, type);
			Utils.psSetParam(ps, i++, industry);
			Utils.psSetParam(ps, i++, referral);
			// lastContact is written as a timestamp, which is the form createFromResultSet reads
			// back with resultSetGetDateTimeFromTimestamp.
			Utils.psSetParamAsTimestamp(ps, i++, lastContact);
			Utils.psSetParam(ps, i++, Boolean.valueOf(active));
		}
		// The id always comes last, matching the where column that getQueryBuilder adds after the
		// value columns.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column list must follow the bind order in getPreparedStatement. A new field has to
		// be added here, there, in createFromResultSet and in both display methods, in matching
		// positions.
		QueryBuilderNew qb = new QueryBuilderNew("contact");
		qb.addColumn("companyName");
		qb.addColumn("companyNameDBA");
		qb.addColumn("firstName");
		qb.addColumn("lastName");
		qb.addColumn("title");
		qb.addColumn("email");
		qb.addColumn("address1");
		qb.addColumn("address2");
		qb.addColumn("city");
		qb.addColumn("state");
		qb.addColumn("postalCode");
		qb.addColumn("country");
		qb.addColumn("phoneStore");
		qb.addColumn("phoneCell");
		qb.addColumn("type");
		qb.addColumn("industry");
		qb.addColumn("referral");
		qb.addColumn("lastContact");
		qb.addColumn("active");
		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// Each branch lines up one-to-one with the columns getMetaData adds for the same index,
		// with the lead itself first for the object column. For example, MDI_BASIC gives 20
		// elements for tc0 to tc19. An unknown index yields an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(companyName);
			v.addElement(companyNameDBA);
			v.addElement(firstName);
			v.addElement(lastName);
			v.addElement(title);
			v.addElement(email);
			v.addElement(address1);
			v.addElement(address2);
			v.addElement(city);
			v.addElement(state);
			v.addElement(postalCode);
			v.addElement(country);
			v.addElement(phoneStore);
			v.addElement(phoneCell);
			v.addElement(type);
			v.addElement(industry);
			v.addElement(referral);
			v.addElement(lastContact);
			v.addElement(active);
		} else if (metaDataIndex == MDI_BASIC_NAME_EMAIL_COMPANY)
		{
			// Five elements, matching tc0, tc2, tc3, tc4 and tc6 as added by getMetaData for this
			// index.
			v.addElement(this);
			v.addElement(companyNameDBA);
			v.addElement(firstName);
			v.addElement(lastName);
			v.addElement(email);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			// Only the lead itself; getMetaData adds no columns for this index.
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString()
	{
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// object table
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CRMColdLead.class, null, 0, 50);
		// Headers for every field are built up front, but only those added in the branch below
		// appear, in the order added.
		HBTableColumn tc1 = new HBTableColumn("<html><center>companyName</html>", String.class, null, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Company DBA</html>", String.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>First Name</html>", String.class, null, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Last Name</html>", String.class, null, 2, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>title</html>", String.class, null, 2, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Email</html>", String.class, null, 2, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>address1</html>", String.class, null, 2, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>address2</html>", String.class, null, 2, 50);
		HBTableColumn tc9 = new HBTableColumn("<html><center>city</html>", String.class, null, 2, 50);
		HBTableColumn tc10 = new HBTableColumn("<html><center>state</html>", String.class, null, 2, 50);
		HBTableColumn tc11 = new HBTableColumn("<html><center>postalCode</html>", String.class, null, 2, 50);
		HBTableColumn tc12 = new HBTableColumn("<html><center>country</html>", String.class, null, 2, 50);
		HBTableColumn tc13 = new HBTableColumn("<html><center>phoneStore</html>", Long.class, null, 2, 50);
		HBTableColumn tc14 = new HBTableColumn("<html><center>phoneCell</html>", Long.class, null, 2, 50);
		HBTableColumn tc15 = new HBTableColumn("<html><center>type</html>", String.class, null, 2, 50);
		HBTableColumn tc16 = new HBTableColumn("<html><center>industry</html>", Integer.class, null, 0, 50);
		HBTableColumn tc17 = new HBTableColumn("<html><center>referral</html>", String.class, null, 2, 50);
		HBTableColumn tc18 = new HBTableColumn("<html><center>lastContact</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc19 = new HBTableColumn("<html><center>active</html>", Boolean.class, null, 0, 50);

		// Multiple selection is set before the branch, so it applies to every layout, including
		// ones that get no columns.
		data.setSelectionModeMultiple();
		// MDI_BASIC adds all 20 columns in field order. MDI_BASIC_TO_STRING_ONLY and any other
		// index add none, yet still get the selection mode, object column and font size.
		if (metaDataIndex == MDI_BASIC)
		{
			data.addColumn(tc0);
			data.addColumn(tc1);
			data.addColumn(tc2);
			data.addColumn(tc3);
			data.addColumn(tc4);
			data.addColumn(tc5);
			data.addColumn(tc6);
			data.addColumn(tc7);
			data.addColumn(tc8);
			data.addColumn(tc9);
			data.addColumn(tc10);
			data.addColumn(tc11);
			data.addColumn(tc12);
			data.addColumn(tc13);
			data.addColumn(tc14);
			data.addColumn(tc15);
			data.addColumn(tc16);
			data.addColumn(tc17);
			data.addColumn(tc18);
			data.addColumn(tc19);
		} else if (metaDataIndex == MDI_BASIC_NAME_EMAIL_COMPANY)
		{
			data.addColumn(tc0);
			data.addColumn(tc2);
			data.addColumn(tc3);
			data.addColumn(tc4);
			data.addColumn(tc6);
			
			// The id column is hidden in this layout, but getV still puts the lead itself first,
			// so the remaining four values stay aligned with their headers.
			tc0.setHidden(); // Hidden for this one
		}

		// set the table properties
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		return data;
	}

	public static CRMColdLead createFromResultSet(ResultSet rs) throws SQLException
	{
		// rs.getInt returns 0 when the id column is SQL NULL, and that value is boxed into the
		// constructor's Integer id.
		int id = rs.getInt("id");
		String companyName = Utils.resultSetGetString(rs, "companyName");
		String companyNameDBA = Utils.resultSetGetString(rs, "companyNameDBA");
		String firstName = Utils.resultSetGetString(rs, "firstName");
		String lastName = Utils.resultSetGetString(rs, "lastName");
		String title = Utils.resultSetGetString(rs, "title");
		String email = Utils.resultSetGetString(rs, "email");
		String address1 = Utils.resultSetGetString(rs, "address1");
		String address2 = Utils.resultSetGetString(rs, "address2");
		String city = Utils.resultSetGetString(rs, "city");
		String state = Utils.resultSetGetString(rs, "state");
		String postalCode = Utils.resultSetGetString(rs, "postalCode");
		String country = Utils.resultSetGetString(rs, "country");
		Long phoneStore = Utils.resultSetGetLong(rs, "phoneStore");
		Long phoneCell = Utils.resultSetGetLong(rs, "phoneCell");
		String type = Utils.resultSetGetString(rs, "type");
		Integer industry = Utils.resultSetGetInteger(rs, "industry");
		String referral = Utils.resultSetGetString(rs, "referral");
		DateTime lastContact = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastContact");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		return new CRMColdLead(id, companyName, companyNameDBA, firstName, lastName, title, email, address1, address2, city, state, postalCode,
			country, phoneStore, phoneCell, type, industry, referral, lastContact, active);
	}

	public boolean isActive()
	{
		return this.active;
	}
	
	public String getCompanyNameDBA()
	{
		return this.companyNameDBA;
	}
	
	public String getFirstName()
	{
		return this.firstName;
	}
	
	public String getLastName()
	{
		return this.lastName;
	}
	
	public String getEmail()
	{
		return this.email;
	}
	
	/**
	 * This is the only setter. The new value reaches the database only when getPreparedStatement
	 * is next built for this lead.
	 */
	public void setLastContact(DateTime d)
	{
		lastContact = d;
	}
}
