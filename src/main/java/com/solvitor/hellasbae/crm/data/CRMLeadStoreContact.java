/*
 * Models a contact person who belongs to a lead store and is saved through the HBObjectDB base
 * class. getQueryBuilder lists nine columns plus the id where-column, and getPreparedStatement
 * binds values in that same order. createFromResultSet rebuilds an instance from a row, while getV
 * and getMetaData supply one table row and its matching column layout. A static map of default
 * contacts keyed by lead-store id is loaded on first use and updated through setDefault. The
 * static helpers build and parse "prefix=id" strings that say whether an initiator is a user or a
 * store contact.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CRMLeadStoreContact extends HBObjectDB implements Comparable<CRMLeadStoreContact>
{
	/**
	 * getV compares its argument against these keys to pick a row layout; the second key is the
	 * first plus one, so the two keys differ.
	 */
	public static final int MDI_BASIC = CRMLeadStoreContact.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMLeadStoreContact.class.hashCode() + 1;
	
	public static final int TOSTRING_INDEX_FULLNAME = 1;
	public static final int TOSTRING_INDEX_TITLE_AND_FULLNAME = 2;
	
	/**
	 * getIdForContact joins these prefixes to an id with SPLIT_CHAR, and getIniatedByIdForStore
	 * splits on it; "=" has no special meaning as a regex, so String.split treats it literally.
	 */
	public static final String TORO = "TORO";
	public static final String STORE = "STORE";
	
	public static final String SPLIT_CHAR = "=";
	
	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String phoneNumber = null;
	private String notes = null;
	/**
	 * The users-based constructors reset this default and then may override it from the access
	 * level.
	 */
	private Integer title = CRMTitle.getDefault();
	
	private boolean active = true;
	private Integer crmLeadStoreId = null;
	private boolean defaultContact = false;
	
	/**
	 * createFromResultSet uses this constructor to set every persisted field directly.
	 */
	public CRMLeadStoreContact(Integer id, String firstName, String lastName, String email, String phoneNumber, String notes, Integer title, boolean active, Integer crmLeadStoreId, boolean defaultContact) 
	{
		super(id);
		
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.notes = notes;
		this.title = title;
		this.active = active;
		this.crmLeadStoreId = crmLeadStoreId;
		this.defaultContact = defaultContact;
	}
	
	/**
	 * Creates an unsaved contact for a store: the id is null, and the other fields keep their
	 * defaults (active, not default, default title).
	 */
	public CRMLeadStoreContact(Integer crmLeadStoreId)
	{
		super(null);
		
		this.crmLeadStoreId = crmLeadStoreId;
	}

	/**
	 * The contact takes the user's id rather than a contact-row id. The boolean argument is never
	 * read and only gives this constructor a different signature from the HBUserGlobal one.
	 */
	public CRMLeadStoreContact(Integer crmLeadStoreId, HBUser user, boolean ignoreThisJustMakingConstructorUnique) 
	{
		super(user.getId());
		
		this.firstName = user.getFirstName();
		this.lastName = user.getLastName();
		this.email = user.getEmail();
		this.phoneNumber = String.valueOf(user.getPhoneNumber());
		this.notes = "";
		this.title = CRMTitle.getDefault();
		
		// map the user's access level onto a contact title
		if (user.getAccessLevel() == -1)
			this.title = 3;
		else if (user.getAccessLevel() == 1)
			this.title = 2;
		
		// A contact built from a user is always active and never the store's default.
		this.active = true;
		this.crmLeadStoreId = crmLeadStoreId;
		this.defaultContact = false;
	}
	
	/**
	 * Same as the HBUser constructor, with the same access-level-to-title mapping, but for an
	 * HBUserGlobal.
	 */
	public CRMLeadStoreContact(Integer crmLeadStoreId, HBUserGlobal user) 
	{
		super(user.getId());
		
		this.firstName = user.getFirstName();
		this.lastName = user.getLastName();
		this.email = user.getEmail();
		this.phoneNumber = String.valueOf(user.getPhoneNumber());
		this.notes = "";
		this.title = CRMTitle.getDefault();
		
		// map the user's access level onto a contact title
		if (user.getAccessLevel() == -1)
			this.title = 3;
		else if (user.getAccessLevel() == 1)
			this.title = 2;
		
		this.active = true;
		this.crmLeadStoreId = crmLeadStoreId;
		this.defaultContact = false;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		// When updateOrInsert is 2, no field values are bound and the id becomes parameter 1.
		// Otherwise the nine fields fill parameters 1 to 9 in getQueryBuilder's column order, and
		// a change to either list must be made in both.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, firstName);
			Utils.psSetParam(ps, i++, lastName);
			Utils.psSetParam(ps, i++, email);
			Utils.psSetParam(ps, i++, phoneNumber);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, title);
			Utils.psSetParam(ps, i++, Boolean.valueOf(active));
			Utils.psSetParam(ps, i++, crmLeadStoreId);
			Utils.psSetParam(ps, i++, Boolean.valueOf(defaultContact));
		}
		
		// After nine fields, i is 10 here, so the base class binds the id after the field values.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		// Column order here defines the parameter order that getPreparedStatement binds.
		QueryBuilderNew qb = new QueryBuilderNew("crmLeadStoreContact");
		qb.addColumn("firstName");
		qb.addColumn("lastName");
		qb.addColumn("email");
		qb.addColumn("phoneNumber");
		qb.addColumn("notes");
		qb.addColumn("title");
		qb.addColumn("active");
		qb.addColumn("crmLeadStoreId");
		qb.addColumn("defaultContact");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) 
	{
		Vector<Object> v = new Vector<Object>();
		
		// The five values line up with getMetaData's columns: title, first name, last name, email,
		// and this object, which the last column renders through toString.
		if (metaDataIndex == CRMLeadStoreContact.MDI_BASIC)
		{
			v.addElement(getCRMTitle());
			v.addElement(firstName);
			v.addElement(lastName);
			v.addElement(email);
			v.addElement(this);
		}
		else if (metaDataIndex == CRMLeadStoreContact.MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		
		return v;
	}
	
	public String toString()
	{
		// toStringIndex is inherited. When it is null or matches neither constant, the formatted
		// phone number is shown instead. For example, title "Mr" and name "Ann Lee" give "Mr - Ann
		// Lee"; a missing title gives "Ann Lee"; an empty name gives just "Mr".
		if (toStringIndex != null)
		{
			if (toStringIndex == TOSTRING_INDEX_FULLNAME)
			{
				return getFullName();
			}
			else if (toStringIndex == TOSTRING_INDEX_TITLE_AND_FULLNAME)
			{
				String s = "";
				CRMTitle t = getCRMTitle();
				if (t != null)
					s = t.toString();
				String fn = getFullName();
				if (fn != null && fn.length() > 0)
				{
					if (s.length() > 0)
						s += " - ";
					
					s += fn;
				}
				
				return s;
			}
		}
		
		return Utils.formatPhoneNumber(phoneNumber);
	}

	@Override
	public int getBasicMetaDataIndex() 
	{
		return MDI_BASIC;
	}
	
	/**
	 * The columns are 150 wide, with 250 for email and 100 for the object column, which shows the
	 * phone number through toString.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		int large = 150;
		
		HBTableColumn tc1 = new HBTableColumn("<html><center>Title</html>", Integer.class, null, 2, large);
		HBTableColumn tc2 = new HBTableColumn("<html><center>First Name</html>", String.class, null, 2, large);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Last Name</html>", String.class, null, 2, large);		
		HBTableColumn tc4 = new HBTableColumn("<html><center>Email</html>", String.class, null, 2, large + 100);

		HBTableColumn tcObject = new HBTableColumn("<html><center>Phone Number</html>", CRMLeadStoreContact.class, null, 0, 100);
		
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tcObject);

		tcObject.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	public static CRMLeadStoreContact createFromResultSet(ResultSet rs) throws SQLException 
	{
		int id = rs.getInt("id");
		String firstName = Utils.resultSetGetString(rs, "firstName");
		String lastName = Utils.resultSetGetString(rs, "lastName");
		String email = Utils.resultSetGetString(rs, "email");
		String phoneNumber = Utils.resultSetGetString(rs, "phoneNumber");
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer title = Utils.resultSetGetInteger(rs, "title");
		// Null database values fall back to the same defaults as the fields: active becomes true
		// and defaultContact becomes false.
		Boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		Integer crmLeadStoreId = Utils.resultSetGetInteger(rs, "crmLeadStoreId");
		boolean defaultContact = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultContact");
		
		return new CRMLeadStoreContact(id, firstName, lastName, email, phoneNumber, notes, title, active, crmLeadStoreId, defaultContact);
	}

	public String getFirstName() 
	{
		return firstName;
	}

	public void setFirstName(String firstName) 
	{
		this.firstName = firstName;
	}

	public String getLastName() 
	{
		return lastName;
	}

	public void setLastName(String lastName) 
	{
		this.lastName = lastName;
	}

	public String getEmail() 
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPhoneNumber() 
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) 
	{
		this.phoneNumber = phoneNumber;
	}

	public String getNotes() 
	{
		return notes;
	}

	public void setNotes(String notes) 
	{
		this.notes = notes;
	}

	public Integer getTitle() 
	{
		return title;
	}

	public void setTitle(Integer title)
	{
		this.title = title;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active) 
	{
		this.active = active;
	}

	public Integer getCrmLeadStoreId() 
	{
		return crmLeadStoreId;
	}

	public void setCrmLeadStoreId(Integer crmLeadStoreId)
	{
		this.crmLeadStoreId = crmLeadStoreId;
	}

	public boolean isDefaultContact()
	{
		return defaultContact;
	}

	public void setDefaultContact(boolean defaultContact)
	{
		this.defaultContact = defaultContact;
	}
	
	public boolean makeBackgroundGray()
	{
		return super.makeBackgroundGray();
	}
	
	/**
	 * The default contact of a store is highlighted in green in tables.
	 */
	public boolean makeBackgroundGreen()
	{
		return defaultContact;
	}

	/**
	 * Default contacts sort first because the arguments to Boolean.compare are reversed:
	 * this=true, o=false gives -1. Ties fall back to CRMTitle's ordering and then to last name,
	 * with a null last name treated as "".
	 */
	public int compareTo(CRMLeadStoreContact o) 
	{
		int i = Boolean.compare(o.defaultContact, this.defaultContact);
		
		if (i == 0)
		{
			i = this.getCRMTitle().compareTo(o.getCRMTitle());
			
			if (i == 0)
			{
				String thisLastName = getLastName();
				String oLastName = o.getLastName();

				if (thisLastName == null)
					thisLastName = "";
				if (oLastName == null)
					oLastName = "";
				
				i = thisLastName.compareTo(oLastName);
			}
		}
		
		return i;
	}
	
	private CRMTitle getCRMTitle()
	{
		return CRMTitle.get(title);
	}
	
	/**
	 * Any title value other than 6 counts as a person.
	 */
	public boolean isPerson()
	{
		return title.intValue() != 6;
	}
	
	/**
	 * For example, first "Ann" and last null give "Ann " trimmed to "Ann"; both null give "".
	 */
	public String getFullName()
	{
		String s = "";
		if (firstName != null)
			s += firstName + " ";
		
		if (lastName != null)
			s += lastName;
		
		return s.trim();
	}
	
	/**
	 * The store is fetched from the global database by crmLeadStoreId on first call and cached. A
	 * null result is not cached, so the lookup repeats. setStore can preset it to skip the lookup.
	 */
	CRMLeadStore store = null;
	public CRMLeadStore getStore()
	{
		if (store == null)
			store = SmokeUtils.getDatabaseGlobal().crmLeadStoreGetById(crmLeadStoreId);
		
		return store;
	}
	
	public void setStore(CRMLeadStore store)
	{
		this.store = store;
	}
	
	/**
	 * Builds "First Last - StoreName <email>", leaving out absent parts and their separators. It
	 * returns "" when there is no email and may trigger getStore's database lookup.
	 */
	public String getEmailForClipboard()
	{
		String s = "";
		
		if (email != null && email.length() > 0)
		{
			if (firstName != null && firstName.length() > 0)
				s += firstName;
			
			if (lastName != null && lastName.length() > 0)
			{
				if (s.length() > 0)
					s += " ";
				
				s += lastName;
			}
			
			CRMLeadStore store = getStore();
			if (store != null)
			{
				if (s.length() > 0)
					s += " - ";
				
				s += store.getStoreName();
			}
			
			s += " <" + email + ">";
		}
		
		return s;
	}
	
	public String getLineForContact(boolean addCarriageReturn)
	{
		return getLineForContact(false, addCarriageReturn);
	}
	
	/**
	 * Builds "* Name [Title] phone - email", where the leading star appears only for the default
	 * contact, the phone only when set, and the email only when asked for and non-empty.
	 */
	public String getLineForContact(boolean addEmail, boolean addCarriageReturn)
	{
		String s = "";
		
		if (defaultContact)
			s += "* ";
		
		s += getFullName();
		s += " [";
		s += CRMTitle.get(getTitle());
		s += "] ";
		
		if (phoneNumber != null)
			s += Utils.formatPhoneNumber(phoneNumber);
		
		if (addEmail && email != null && email.length() > 0)
			s += " - " + email;
		
		if (addCarriageReturn)
			s += "\r\n";
		
		return s;
	}
	
	/**
	 * Shared by every instance and loaded once from the global database on first call to
	 * getDefaultContacts; later database changes are seen only through setDefault.
	 */
	private static HashMap<Integer, CRMLeadStoreContact> DEFAULT_CONTACTS = null;
	public static HashMap<Integer, CRMLeadStoreContact> getDefaultContacts()
	{
		if (DEFAULT_CONTACTS == null)
			DEFAULT_CONTACTS = SmokeUtils.getDatabaseGlobal().crmLeadStoreContactGet(null, true, true);
		
		return DEFAULT_CONTACTS;
	}
	
	public static CRMLeadStoreContact getDefaultContact(Integer crmLeadStoreId)
	{
		HashMap<Integer, CRMLeadStoreContact> contacts = getDefaultContacts();
		return contacts.get(crmLeadStoreId);
	}
	
	/**
	 * Writes straight into the cached map, so getDefaultContacts must have run first or the map is
	 * still null.
	 */
	public static void setDefault(Integer crmLeadStoreId, CRMLeadStoreContact c)
	{
		DEFAULT_CONTACTS.put(crmLeadStoreId, c);
	}
	
	/**
	 * For example, a user with id 7 gives "TORO=7".
	 */
	public static String getIdForContact(HBUser user)
	{
		return TORO + CRMLeadStoreContact.SPLIT_CHAR + user.getId();
	}
	
	/**
	 * For example, a contact with id 12 gives "STORE=12".
	 */
	public static String getIdForContact(CRMLeadStoreContact contact)
	{
		return STORE + CRMLeadStoreContact.SPLIT_CHAR + contact.getId();
	}
	
	/**
	 * Returns the contact id only for store-prefixed values: "STORE=12" gives 12, while "TORO=7"
	 * or "STORE=abc" give null, the latter through the swallowed NumberFormatException.
	 */
	public static Integer getIniatedByIdForStore(String initiatedBy)
	{
		Integer idToReturn = null;
		
		String[] split = initiatedBy.split(SPLIT_CHAR);
		
		if (split[0].equals(STORE))
		{
			try 
			{
				idToReturn = Integer.parseInt(split[1]);
			}
			catch (NumberFormatException e) 
			{ }
		}
		
		return idToReturn;
	}
}
