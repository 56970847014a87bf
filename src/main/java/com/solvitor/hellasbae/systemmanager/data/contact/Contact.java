/*
 * Holds one contact record and maps it to and from the contact table and a Swing table view.
 * getQueryBuilder names seventeen value columns plus an id condition, getPreparedStatement binds
 * the fields in that same order, and createFromResultSet reads a row back by the same column
 * names, so the three must change together. getV and getMetaData form a display pair: getV
 * supplies one row of values whose positions line up with the columns getMetaData declares.
 * updateInformation merges a second contact into this one while keeping this object's id.
 */
package com.solvitor.hellasbae.systemmanager.data.contact;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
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

import javax.swing.ListSelectionModel;

public class Contact extends HBObjectDB {

	/**
	 * Layout key compared in getV, taken from the identity hash of the Class object, so it is only
	 * meaningful within one run; MDI_BASIC_TO_STRING_ONLY is simply the next integer.
	 */
	public static final int MDI_BASIC = Contact.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
	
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
	 * Starts at 1, but both constructors assign it, so the full constructor can still leave it
	 * null.
	 */
	private Integer industry = 1;
	private String referral = null;

	/**
	 * Minimal contact keyed by email alone: it passes a null id to HBObjectDB, sets companyName to
	 * UNKNOWN and leaves every other text and phone field null.
	 */
	public Contact(String e, Integer industry, String referral) {
		super(null);
		this.companyName = "UNKNOWN";
		this.email = e;
		this.industry = industry;
		this.referral = referral;
	}
	
	/**
	 * Parameters follow getQueryBuilder's column order, with id first; callers pass them
	 * positionally, so swapping two same-typed arguments would silently swap the stored data.
	 */
	public Contact(Integer id, String companyName, String companyNameDBA, String firstName, String lastName, String title, String email, String address1, String address2, String city, String state, String postalCode, String country, Long phoneStore, Long phoneCell, String type, Integer industry, String referral) {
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
	}

	/**
	 * JDBC indexes are 1-based. For any mode other than 2, the seventeen fields take indexes 1 to
	 * 17 and setIdToPreparedSet receives 18; in mode 2 it receives 1. The field order here must
	 * match the addColumn order in getQueryBuilder exactly.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 binds only the id for the where clause
		if (updateOrInsert != 2) {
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
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	/**
	 * Describes the write statement: seventeen value columns of table contact, with id as the
	 * where column. The addColumn order is the binding order getPreparedStatement relies on.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder() {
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
		qb.addWhereColumn("id");
		return qb;
	}
	
	  /**
	   * Builds one table row for the layout chosen by metaDataIndex; any index other than the two
	   * constants yields an empty vector. Element 0 is the Contact itself, matching column 0 of
	   * getMetaData, which is typed Contact.
	   */
	  public Vector<Object> getV(int metaDataIndex){
		  Vector<Object> v = new Vector<Object>();
		  if(metaDataIndex == MDI_BASIC) {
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
			  // Industry is added here, but type and referral are not. This vector holds 16
			  // elements, one for each of the 16 columns of getMetaData.
			  v.addElement(industry);
		  }else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			  // A single-element row holding only the object itself.
			  v.addElement(this);
		  }
		  return v;
	  }
	  
	  public int getBasicMetaDataIndex(){
		  return MDI_BASIC;
	  }

	  /**
	   * Declares sixteen columns in the same order as the MDI_BASIC vector from getV. By position,
	   * the storeName header sits over companyName, and the last column, headed type and typed
	   * Integer, receives the industry value. The Id header has a blank line before it.
	   */
	  @SuppressWarnings({ "unchecked", "rawtypes" })
	  public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		  HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);		  
		  HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", Contact.class, null, 0, 50);
		  HBTableColumn tc1 = new HBTableColumn("<html><center>storeName</html>", String.class, null, 2, 50);
		  HBTableColumn tcDBA = new HBTableColumn("<html><center>companyNameDBA</html>", String.class, null, 2, 50);
		  HBTableColumn tc2 = new HBTableColumn("<html><center>firstName</html>", String.class, null, 2, 50);
		  HBTableColumn tc3 = new HBTableColumn("<html><center>lastName</html>", String.class, null, 2, 50);
		  HBTableColumn tcTitle = new HBTableColumn("<html><center>title</html>", String.class, null, 2, 50);

		  HBTableColumn tc4 = new HBTableColumn("<html><center>email</html>", String.class, null, 2, 50);
		  HBTableColumn tc5 = new HBTableColumn("<html><center>address1</html>", String.class, null, 2, 50);
		  HBTableColumn tc6 = new HBTableColumn("<html><center>address2</html>", String.class, null, 2, 50);
		  HBTableColumn tc7 = new HBTableColumn("<html><center>city</html>", String.class, null, 2, 50);
		  HBTableColumn tc8 = new HBTableColumn("<html><center>state</html>", String.class, null, 2, 50);  
		  HBTableColumn tc9 = new HBTableColumn("<html><center>postalCode</html>", String.class, null, 2, 50);
		  HBTableColumn tc10 = new HBTableColumn("<html><center>country</html>", String.class, null, 2, 50);  
		  HBTableColumn tc11 = new HBTableColumn("<html><center>phoneStore</html>", Long.class, null, 2, 50);
		  HBTableColumn tc12 = new HBTableColumn("<html><center>phoneCell</html>", Long.class, null, 2, 50);  
		  HBTableColumn tc13 = new HBTableColumn("<html><center>type</html>", Integer.class, null, 0, 50);  
		  data.addColumn(tc0);
		  data.addColumn(tc1);
		  data.addColumn(tcDBA);
		  data.addColumn(tc2);
		  data.addColumn(tc3);
		  data.addColumn(tcTitle);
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
		  	  
		  // Column 0, which holds the Contact instance, is marked as the object column, and only
		  // one row can be selected at a time.
		  tc0.setAsObjectColumn();
		  data.setFontSize(12);
		  data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		  return data;
	  }
	  
	/**
	 * Rebuilds a contact from the current row of rs without moving the cursor. JDBC getInt turns a
	 * SQL NULL id into 0. The other columns go through the Utils helpers, and their labels must
	 * match those in getQueryBuilder.
	 */
	@SuppressWarnings("deprecation")
	public static Contact createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		
		String companyName = Utils.resultSetGetString(rs,"companyName");
		String companyNameDBA = Utils.resultSetGetString(rs,"companyNameDBA");
		String firstName = Utils.resultSetGetString(rs,"firstName");
		String lastName = Utils.resultSetGetString(rs,"lastName");
		String title = Utils.resultSetGetString(rs,"title");
		String email = Utils.resultSetGetString(rs,"email");
		String address1 = Utils.resultSetGetString(rs,"address1");
		String address2 = Utils.resultSetGetString(rs,"address2");
		String city = Utils.resultSetGetString(rs,"city");
		String state = Utils.resultSetGetString(rs,"state");
		String postalCode = Utils.resultSetGetString(rs,"postalCode");
		String country = Utils.resultSetGetString(rs,"country");
		Long phoneStore = Utils.resultSetGetLong(rs,"phoneStore");
		Long phoneCell = Utils.resultSetGetLong(rs,"phoneCell");
		
		String type = Utils.resultSetGetString(rs,"type");
		Integer industry = Utils.resultSetGetInteger(rs,"industry");
		String referral = Utils.resultSetGetString(rs,"referral");
		
		return new Contact(id, companyName, companyNameDBA, firstName, lastName, title, email, address1, address2, city, state, postalCode, country, phoneStore, phoneCell, type, industry, referral);
	}

	/**
	 * Replaces the referral outright, whereas updateInformation appends to it.
	 */
	public void setReferral(String s) {
		referral = s;		
	}

	/**
	 * Overwrites every field with the values from c, nulls included, but leaves the id inherited
	 * from HBObjectDB untouched. Referral is the exception: the two values are concatenated with
	 * no separator, so A merged with B gives AB, and Java writes a null on either side as the text
	 * null.
	 */
	public void updateInformation(Contact c) {
		this.companyName = c.companyName;
		this.companyNameDBA = c.companyNameDBA;
		this.firstName = c.firstName;
		this.lastName = c.lastName;
		this.title = c.title;
		this.email = c.email;
		this.address1 = c.address1;
		this.address2 = c.address2;
		this.city = c.city;
		this.state = c.state;
		this.postalCode = c.postalCode;
		this.country = c.country;
		this.phoneStore = c.phoneStore;
		this.phoneCell = c.phoneCell;
		this.type = c.type;
		this.industry = c.industry;	
		this.referral = this.referral + c.referral;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Lists all seventeen fields but not the id.
	 */
	@Override
	public String toString() {
		return "Contact [companyName=" + companyName + ", companyNameDBA=" + companyNameDBA + ", firstName=" + firstName
				+ ", lastName=" + lastName + ", title=" + title + ", email=" + email + ", address1=" + address1
				+ ", address2=" + address2 + ", city=" + city + ", state=" + state + ", postalCode=" + postalCode
				+ ", country=" + country + ", phoneStore=" + phoneStore + ", phoneCell=" + phoneCell + ", type=" + type
				+ ", industry=" + industry + ", referral=" + referral + "]";
	}


}
