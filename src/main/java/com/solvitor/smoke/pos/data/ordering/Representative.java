/*
 * Models a contact stored in the representative table, linked to companies and optionally to a
 * customer account. For type 3 the name, email and cell phone getters read from the linked
 * HBAccount, loaded lazily from accountId; other types use their own fields. Saving binds fields
 * in the column order of getQueryBuilder. updateOrInsert then, for type 3 on a local database,
 * rewrites the links between the contact and its companies from an in-memory map that is loaded on
 * first access. SMS helpers send to the account's phone, and createFromImport finds or creates an
 * account by phone number, links it, saves, and may send a welcome text.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.CellProvider;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountBirthdayScans;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Representative extends HBObjectDB {

	/**
	 * The three indexes come from the class hash code plus offsets 0, 1 and 2, so they differ from
	 * each other. getV and getMetaData must branch on them identically.
	 */
	public final static int MDI_BASIC = Representative.class.hashCode(); //first name, last name, email, cell phone
	public final static int MDI_SIMPLE = Representative.class.hashCode()+1; //first name, last name, cell, email, how to send
	public final static int MDI_COMPANY_TABLE = Representative.class.hashCode()+2;

	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private int type = 3;
	private String firstName = null;
	private String lastName = null;
	private String phoneCell = null;
	private String phoneOffice = null;
	private String email = null;
	private String facebook = null;
	private String twitter = null;
	private String instagram = null;
	private String howToSendEmails = "TO";
	private Integer accountId = null;
	private boolean active = true;

	/**
	 * Null means not loaded yet. Keys are company ids, so adding the same company twice keeps one
	 * entry, and the LinkedHashMap iterates in insertion order.
	 */
	private LinkedHashMap<Integer, Company> companiesHashMap = null;

	public Representative(Integer id, int type, String firstName, String lastName, String phoneCell, String phoneOffice, String email, String facebook, String twitter, String instagram, String howToSendEmails, Integer accountId, boolean active) {
		super(id);
		this.type = type;
		this.firstName = firstName;
		this.lastName = lastName;
		this.phoneCell = phoneCell;
		this.phoneOffice = phoneOffice;
		this.email = email;
		this.facebook = facebook;
		this.twitter = twitter;
		this.instagram = instagram;
		this.howToSendEmails = howToSendEmails;
		this.accountId = accountId;
		this.active = active;
	}

	/**
	 * The id is null, so addCompany's call to getCompanies creates an empty map instead of
	 * querying the database before the company is put in.
	 */
	public Representative(int type, Company company) {
		super(null);
		this.type = type;
		addCompany(company);
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		// For type 3 the firstName field is ignored even if set, and the result is null when no
		// account is linked or found. getLastName, getPhoneCell and getEmail follow the same rule.
		String s = null;
		if (type!=3) {
			s = firstName;
		} else {
			HBAccount a = getAccount();
			if (a!=null) {
				s = a.getFirstName();
			}
		}
		return s;
	}

	/**
	 * These raw getters return the stored fields directly, with no account lookup, whatever the
	 * type.
	 */
	public String getFirstNameDELETE_ME() {
		return firstName;
	}

	public String getLastNameDELETE_ME() {
		return lastName;
	}

	public String getEmailDELETE_ME() {
		return email;
	}

	public String getPhoneNumberDELETE_ME() {
		return phoneCell;
	}

	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	/**
	 * @return the lastName
	 */
	public String getLastName() {
		String s = null;
		if (type!=3) {
			s = lastName;
		} else {
			HBAccount a = getAccount();
			if (a!=null) {
				s = a.getLastName();
			}
		}
		return s;
	}
	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	/**
	 * @return the phoneCell
	 */
	public String getPhoneCell() {
		String s = null;
		if (type!=3) {
			s = phoneCell;
		} else {
			HBAccount a = getAccount();
			if (a!=null) {
				// The account number becomes text digit for digit, so 5551234567 gives
				// "5551234567".
				s = String.valueOf(a.getPhoneNumber());
			}
		}
		return s;
	}
	/**
	 * The provider of the cell phone: for a representative linked to an account (type 3) the
	 * provider found for the account's number; other representatives have none on file (null).
	 */
	public String getPhoneCellProvider() {
		String provider = null;
		if (type == 3) {
			HBAccount a = getAccount();
			if (a != null && a.getCellProvider() != null) {
				provider = CellProvider.getProviderById(a.getCellProvider());
			}
		}
		return provider;
	}
	/**
	 * @param phoneCell the phoneCell to set
	 */
	public void setPhoneCell(String phoneCell) {
		this.phoneCell = phoneCell;
	}
	/**
	 * @return the phoneOffice
	 */
	public String getPhoneOffice() {
		return phoneOffice;
	}
	/**
	 * @param phoneOffice the phoneOffice to set
	 */
	public void setPhoneOffice(String phoneOffice) {
		this.phoneOffice = phoneOffice;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		String s = null;
		if (type!=3) {
			s = email;
		} else {
			HBAccount a = getAccount();
			if (a!=null) {
				s = a.getEmail();
			}
		}
		return s;
	}

	/**
	 * The two names are joined with one space only when both are present. First "Ann" with a null
	 * last name gives "Ann", and both null gives "". For type 3 the account's full name is used,
	 * or "" when no account is found.
	 */
	public String getContactFullName() {
		String name = "";
		if (type!=3) {
		if (firstName != null) name = firstName;
		if (lastName != null) {
			if (name.length() > 0) name += " ";
			name += lastName;
		}
		} else {
			HBAccount a = getAccount();
			if (a!=null) {
				name = a.getName();
			}
		}
		return name.trim();
	}

	/**
	 * Only type 3 contacts with a found account can report opted in; all others give false.
	 */
	public boolean isOptedIn() {
		boolean optedIn = false;
		if (type==3) {
			HBAccount a = getAccount();
			if (a!=null) {
				optedIn = a.isOptedIn();
			}
		}
		return optedIn;
	}

	/**
	 * Goes through the getters, so a type 3 contact is checked against its account's values. It
	 * throws on the first missing value, in the order first name, last name, cell phone, and
	 * returns normally when all three are non-empty.
	 */
	public void isCompleteForCreditCardAccount() throws ExceptionSmokeBasic {
		String fN = getFirstName();
		String lN = getLastName();
		String pn = getPhoneCell();

		if ((fN==null || fN.length()==0)){
			throw new ExceptionSmokeBasic("Contact First Name must have a value.");
		}
		if ((lN==null || lN.length()==0)){
			throw new ExceptionSmokeBasic("Contact Last Name must have a value.");
		}
		if ((pn==null || pn.length()==0)){
			throw new ExceptionSmokeBasic("Contact Cell Phone must have a value.");
		}
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}



	/**
	 * @return the facebook
	 */
	public String getFacebook() {
		return facebook;
	}



	/**
	 * @param facebook the facebook to set
	 */
	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}



	/**
	 * @return the twitter
	 */
	public String getTwitter() {
		return twitter;
	}



	/**
	 * @param twitter the twitter to set
	 */
	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}



	/**
	 * @return the instagram
	 */
	public String getInstagram() {
		return instagram;
	}



	/**
	 * @param instagram the instagram to set
	 */
	public void setInstagram(String instagram) {
		this.instagram = instagram;
	}


	/**
	 * Gives the last name, through the account for type 3, so the Last Name object column displays
	 * it. The value can be null.
	 */
	public String toString() {
		return getLastName();
	}


	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}



	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}



	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// The element order must match the columns added by getMetaData for the same index. The
		// object itself fills the Last Name column, and an unknown index gives an empty vector.
		if (metaDataIndex==MDI_BASIC || metaDataIndex==MDI_SIMPLE) {
			v.addElement(getFirstName());
			v.addElement(this);
			if (metaDataIndex==MDI_BASIC) {
				v.addElement(getEmail());
				// Only MDI_BASIC formats the number. A formatted value starting with "100" is
				// replaced by the text "NO CELL ON FILE"; MDI_SIMPLE shows the raw cell value.
				String pn = Utils.formatPhoneNumber(getPhoneCell());
				if (pn != null && pn.startsWith("100")) {
					v.addElement("NO CELL ON FILE");
				} else {
					v.addElement(pn);
				}
			} else if (metaDataIndex==MDI_SIMPLE) {
				v.addElement(getPhoneCell());
				v.addElement(getEmail());
				v.addElement(howToSendEmails);
			}
		} else if (metaDataIndex==MDI_COMPANY_TABLE) {
			v.addElement(getFirstName());
			v.addElement(this);
			v.addElement(getPhoneCell());
		}
		return v;
	}

	/**
	 * An unknown index returns null, so callers must check the result. The font size is set only
	 * for MDI_BASIC.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		if (metaDataIndex==MDI_BASIC || metaDataIndex==MDI_SIMPLE) {

			HBTableColumn tFirstName = new HBTableColumn("First Name", String.class, null, 2, 100);
			HBTableColumn tLastName = new HBTableColumn("Last Name", Representative.class, null, 2, 150);
			tLastName.setAsObjectColumn();

			data.addColumn(tFirstName);
			data.addColumn(tLastName);

			if (metaDataIndex == MDI_BASIC) {
				HBTableColumn t1 = new HBTableColumn("Email", String.class, null, 2, 250);
				data.addColumn(t1);
				HBTableColumn tPN = new HBTableColumn("Cell Phone", String.class, null, 0, 100);
				data.addColumn(tPN);
				data.setFontSize(12);
			} else {
				HBTableColumn t1 = new HBTableColumn("Cell", String.class, null, 0, 100);
				HBTableColumn t2 = new HBTableColumn("Email", String.class, null, 0, 250);
				HBTableColumn t3 = new HBTableColumn("How To Send", String.class, null, 0, 50);
				data.addColumn(t1);
				data.addColumn(t2);
				data.addColumn(t3);				
			}
		} else if (metaDataIndex==MDI_COMPANY_TABLE) {
			HBTableColumn tFirstName = new HBTableColumn("First Name", String.class, null, 2, 100);
			HBTableColumn tLastName = new HBTableColumn("Last Name", Representative.class, null, 2, 150);
			HBTableColumn t1 = new HBTableColumn("Cell", String.class, null, 0, 100);
			tLastName.setAsObjectColumn();
			data.addColumn(tFirstName);
			data.addColumn(tLastName);
			data.addColumn(t1);
		} else {
			data = null;
		}
		if (data != null) {
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return data;
	}



	/**
	 * Builds the update or insert statement
	 * @param updateOrInsert Must be 1 (update) or 0 (insert)
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		if (updateOrInsert==1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert==0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		// The order here must track getQueryBuilder, where email comes before phonecell and
		// instagram before twitter, unlike the constructor's order. An insert binds 12 parameters
		// and an update binds 13.
		int i=1;
		Utils.psSetParam(ps, i++, type);
		Utils.psSetParam(ps, i++, firstName);
		Utils.psSetParam(ps, i++, lastName);
		Utils.psSetParam(ps, i++, email);
		Utils.psSetParam(ps, i++, phoneCell);
		Utils.psSetParam(ps, i++, phoneOffice);
		Utils.psSetParam(ps, i++, facebook);
		Utils.psSetParam(ps, i++, instagram);
		Utils.psSetParam(ps, i++, twitter);
		Utils.psSetParam(ps, i++, howToSendEmails);
		Utils.psSetParam(ps, i++, accountId);
		Utils.psSetParam(ps, i++, active);
		// On update the id is bound at 13, after the twelve column values, for the id where
		// column.
		if (updateOrInsert == 1) {
			ps.setInt(i++, getId());
		}
		return ps;
	}

	/**
	 * returns the query builder
	 * @return QueryBuilderNew
	 */
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("representative");
		qb.addColumn("type");
		qb.addColumn("firstname");
		qb.addColumn("lastname");
		qb.addColumn("email");
		qb.addColumn("phonecell");
		qb.addColumn("phoneoffice");
		qb.addColumn("facebook");
		qb.addColumn("instagram");
		qb.addColumn("twitter");
		qb.addColumn("howToSendEmails");
		qb.addColumn("accountId");
		qb.addColumn("active");
		qb.setWhereColumn("id");
		return qb;
	}

	public String getHowToSendEmails() {
		return howToSendEmails;
	}

	public void setHowToSendEmails(String howToSendEmails) {
		this.howToSendEmails = howToSendEmails;
	}

	/**
	 * A row's active value is passed to a primitive boolean constructor parameter, so it is
	 * unboxed there.
	 */
	public static Representative createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		int type = Utils.resultSetGetIntegerZeroIfNull(rs, "type");
		String firstName = Utils.resultSetGetString(rs, "firstName");
		String lastName = Utils.resultSetGetString(rs, "lastName");
		String phoneCell = Utils.resultSetGetString(rs, "phoneCell");
		String phoneOffice = Utils.resultSetGetString(rs, "phoneOffice");
		String email = Utils.resultSetGetString(rs, "email");
		String facebook = Utils.resultSetGetString(rs, "facebook");
		String twitter = Utils.resultSetGetString(rs, "twitter");
		String instagram = Utils.resultSetGetString(rs, "instagram");
		String howToSendEmails = Utils.resultSetGetString(rs, "howToSendEmails");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");

		return new Representative(id, type, firstName, lastName, phoneCell, phoneOffice, email, facebook, twitter, instagram, howToSendEmails, accountId, active);
	}


	/**
	 * Queries the database the first time, then returns the values in memory
	 * @return
	 */
	public Collection<Company> getCompanies() {
		if (companiesHashMap==null) {
			// An unsaved contact (null id) gets an empty map with no query. The returned
			// collection is the map's live values view.
			if (id==null) {
				companiesHashMap = new LinkedHashMap<Integer, Company>();
			} else {
				companiesHashMap = SmokeUtils.getDB().getCompaniesForRepresentative(id);
			}
		}
		return companiesHashMap.values();
	}

	public void addCompany(LinkedHashMap<Integer, Company> companies) {
		// Loading first makes the new entries merge with the stored links. Otherwise a later lazy
		// load would replace the map and drop them.
		getCompanies();
		if (companies!=null) {
			companiesHashMap.putAll(companies);
		}
	}

	public void addCompany(Company company) {
		getCompanies();
		if (company!=null) {
			companiesHashMap.put(company.getId(), company);
		}
	}

	public void removeCompany(Company c) {
		// Loading first keeps the later save from treating an unloaded map as "no changes".
		getCompanies();
		companiesHashMap.remove(c.getId());
	}

	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The row is saved first so repResults carries the id, including a newly generated one.
		// The links are then fully replaced: all are deleted and one is inserted per company in
		// the map. If the map was never loaded, the links are left untouched.
		HBResults repResults = super.updateOrInsert(db);
		if (type==3 && companiesHashMap!=null && db instanceof DatabaseAccessLocal) {
			DatabaseAccessLocal dbLocal = (DatabaseAccessLocal) db;
			dbLocal.removeAllRepresentativeToCompanyLink(type, null, repResults.getId());
			for (Company c : getCompanies()) {
				dbLocal.insertRepresentativeToCompanyLink(type, c.getId(), repResults.getId());
			}
		}
		return repResults;
	}
	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
		// Clears the cached account so the next getAccount loads the one for the new id.
		this.a = null;
	}

	private HBAccount a = null;

	public HBAccount getAccount() {
		// Returns null when accountId is null. A failed lookup is retried on each call because the
		// cache stays null.
		if (a==null && accountId!=null) {
			a = SmokeUtils.getDB().accountGetById(accountId);
		}
		return a;
	}

	public void sendSMS(String txt) {
		sendSMS(txt, false);
	}

	/**
	 * Only type 3 contacts are texted. A welcome message skips the opt-in check, and any other
	 * message needs the account to be opted in. Sent texts are queued as urgent, not sent inline.
	 */
	public void sendSMS(String txt, boolean welcomeMessage) {
		if (type==3) {
			HBAccount a = getAccount();
			boolean send = false;
			if (welcomeMessage) {
				send = true;
			} else if (a.isOptedIn()) {
				send = true;
			}
			if (send) {
				SmsSent sms = new SmsSent(a.getPhoneNumber(), txt, null, false);
				sms.tagAsUrgentMessage();
				SMSModule.queueSms(sms);
			}
		}
	}

	public boolean welcomeTextSentOnce() {
		// The LIKE prefix must match the opening words built in sendSMSWelcome, or earlier
		// welcomes will not be counted. The phone number compared is the one from getPhoneCell.
		String query = "select count(*) from smssent where text like 'Welcome to our SMS Ordering System%' and phoneNumber = ?";
		Integer count = SmokeUtils.getDB().getIntegerResult(query, this.getPhoneCell());
		return (count!=null && count>0);
	}

	public void sendSMSWelcome() {
		Store store = SmokeUtils.getStore();
		// The store name, city/state and formatted store phone are taken from the current store.
		// Passing true to sendSMS lets the text go out before the account has opted in.
		String s = "Welcome to our SMS Ordering System\n\n" +
				store.getName() + " will be sending you our orders from this number moving forward.\n\n" +
				"Please save us to your address book!\n\n" +
				"Thank you, " + store.getName() + "\n" +
				store.getCityState() + "\n" +
				Utils.formatPhoneNumber(store.getStorePhoneNumber()) + "\n\n" +
				"Reply 'START' to start receiving these notifications. Reply 'STOP' to stop.";
		sendSMS(s, true);
	}
	
	/**
	 * Copies the account's current values into the stored fields so the next save writes them into
	 * the representative row. Without a linked account it does nothing.
	 */
	public void updateFromAccount() {
		HBAccount a = getAccount();
		if (a!=null) {
			this.firstName = a.getFirstName();
			this.lastName = a.getLastName();
			this.email = a.getEmail();
			this.phoneCell = String.valueOf(a.getPhoneNumber());
		}
	}

	public static Representative createFromImport(DatabaseAccessLocal db, int userId, Representative rep, String firstName, String lastName, String email, Long phoneNumber, boolean sendWelcome) {
		// An existing rep keeps its own name, email and phone; only its account link changes. A
		// new one is type 3 with the given values and "TO" as the send mode.
		if (rep==null) {
			rep = new Representative(null, 3, firstName, lastName, String.valueOf(phoneNumber), null, email, null, null, null, "TO", null, true);
		}
		
		//first create the account so we dont have to recreate the account every time the import occurs when updating
		HBAccount a = db.getAccountByPhoneNumber(phoneNumber);
		if (a==null) {
			// A new account gets a fixed birthday and is saved before the SMS consent and the
			// birthday scan are recorded. The scan row is built from a.getId(), which is read
			// after that save.
			a = new HBAccount(null,
					HBAccount.updateId(firstName, lastName, String.valueOf(phoneNumber)),
					firstName,
					lastName,
					email,
					phoneNumber,
					null,
					0);
			DateTime dateTime = new DateTime(1979,7,9,0,0,0);
			a.setBirthday(dateTime, userId);
			a.updateOrInsert(db);
			a.setSmsConsentToReceive(db, Integer.valueOf(userId), true);
			AccountBirthdayScans abs = new AccountBirthdayScans(a.getId(), Integer.valueOf(userId), dateTime);
			abs.updateOrInsert(db);
		}
		// The account id is set before the rep is saved, so the accountId column is written in the
		// same save.
		rep.setAccountId(a.getId());
		rep.updateOrInsert(db);
		if (sendWelcome) {
			// The phone provider is refreshed before the opt-in check, and the welcome text goes
			// out only to an opted-in account.
			a.updatePhoneNumberProvider(db, userId, true);
			if (a.isOptedIn()) {
				rep.sendSMSWelcome();
			}
		} else {
			LOGGER.info("WELCOME MESSAGE TO -> " + a.toString());
		}
		return rep;
	}

}
