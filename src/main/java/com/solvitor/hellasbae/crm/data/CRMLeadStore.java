/*
 * Models one CRM lead store: its fields map to the crmLeadStore table through getQueryBuilder,
 * getPreparedStatement and createFromResultSet, and getV with getMetaData turn it into table rows
 * and matching columns. Contacts, logs, the default contact and the time adjustment are loaded
 * lazily and cached per instance, and a static map caches all lead stores for get. Static
 * factories build or update lead stores from a POS store, from pasted calendar text, from pasted
 * email text and from CSV rows. Each one that builds new records inserts the lead store before the
 * contacts, tasks and logs that carry its id, and several stop to ask the user through dialogs
 * partway through.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBDateTime;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CRMLeadStore extends HBObjectDB {

	/**
	 * Identifies the full row layout in getV and getBasicMetaDataIndex. It comes from the class
	 * object's hash code, so it is not a fixed value across runs and is only ever compared for
	 * equality.
	 */
	public static final int MDI_BASIC = CRMLeadStore.class.hashCode();
	/**
	 * The index one above MDI_BASIC selects a row holding only this object, for places that need
	 * nothing but its toString text.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
	
	private String storeName = null;
	/**
	 * Each of the three status ids is resolved within its own CRMStatus group, the digit in its
	 * name, as getV and getStoreInformation pass 1, 2 and 3.
	 */
	private Integer status1 = null;
	private Integer status2 = null;
	private Integer status3 = null;
	private Integer priority = null;
	private String notes = null;
	private String city = null;
	private String state = null;
	private String proposalLink = null;
	private Integer previousCompany = null;
	private Integer discoveryMethod = null;
	/**
	 * New records start active unless a constructor argument says otherwise.
	 */
	private boolean active = true;
	private Integer storeId = null;
	
	/**
	 * Hour offset cached by getTimeAdjustment; it stays null while the state maps to no timezone,
	 * so the lookup is retried on each call until it succeeds.
	 */
	private Integer timeAdjustment = null;
	
	//optimization set
	private LinkedHashMap<Integer, CRMLeadStoreContact> contacts = null;
	/**
	 * Filled by getLogs and cleared by getLogs(true); getHashTags reads this field directly rather
	 * than through getLogs.
	 */
	private LinkedList<CRMLog> logs = null;
	
	/**
	 * Builds an unsaved lead store with no id; the three statuses and the priority take their
	 * lookup defaults, and every text field stays null.
	 */
	public CRMLeadStore() {
		super(null);
		status1 = CRMStatus.getDefault(1);
		status2 = CRMStatus.getDefault(2);
		status3 = CRMStatus.getDefault(3);
		priority = CRMPriority.getDefault();
	}
	
	/**
	 * A null id gives an unsaved record, as create and the parse methods pass before calling
	 * updateOrInsert and then reading getId for the child records.
	 */
	public CRMLeadStore(Integer id, String storeName, Integer status1, Integer status2, Integer status3, Integer priority, String notes, String city, String state, String proposalLink, Integer previousCompany, Integer discoveryMethod, boolean active, Integer storeId) {
		super(id);
		this.storeName = storeName;
		this.status1 = status1;
		this.status2 = status2;
		this.status3 = status3;
		this.priority = priority;
		this.notes = notes;
		this.city = city;
		this.state = state;
		this.proposalLink = proposalLink;
		this.previousCompany = previousCompany;
		this.discoveryMethod = discoveryMethod;
		this.active = active;
		this.storeId = storeId;
	}
	
	/**
	 * Used by the parse methods on an existing lead store: status1 and state are overwritten and
	 * the new notes are appended after a CRLF. Null notes become empty first, so notes "a" plus
	 * "b" gives "a\r\nb", while null notes plus "b" gives "\r\nb".
	 */
	private void update(int status1, String state, String notes) {
		this.status1 = status1;
		this.state = state;
		if(this.notes == null) {
			this.notes = "";
		}
		this.notes += "\r\n" + notes;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameters are bound in the exact column order of getQueryBuilder, so the two must
		// change together. When updateOrInsert is 2, no column value is bound and only the id is
		// set, at index 1.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, storeName);
			Utils.psSetParam(ps, i++, status1);
			Utils.psSetParam(ps, i++, status2);
			Utils.psSetParam(ps, i++, status3);
			Utils.psSetParam(ps, i++, priority);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, city);
			Utils.psSetParam(ps, i++, state);
			Utils.psSetParam(ps, i++, proposalLink);
			Utils.psSetParam(ps, i++, previousCompany);
			Utils.psSetParam(ps, i++, discoveryMethod);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, storeId);
		}
		
		// After the thirteen columns, the id goes to index 14; when the columns are skipped, it
		// goes to index 1.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	
	@Override
	/**
	 * The order added to the querybuild is the order of the preparedstatement question marks for update or insert
	 */
	public QueryBuilderNew getQueryBuilder() {
		// The thirteen columns follow the binding order of getPreparedStatement and the names read
		// by createFromResultSet, with id as the where column. Adding or moving a column means
		// editing all three.
		QueryBuilderNew qb = new QueryBuilderNew("crmLeadStore");
		qb.addColumn("storeName");
		qb.addColumn("status1");
		qb.addColumn("status2");
		qb.addColumn("status3");
		qb.addColumn("priority");
		qb.addColumn("notes");
		qb.addColumn("city");
		qb.addColumn("state");
		qb.addColumn("proposalLink");
		qb.addColumn("previousCompany");
		qb.addColumn("discoveryMethod");
		qb.addColumn("active");
		qb.addColumn("storeId");
		
		qb.addWhereColumn("id");
		return qb;
	}
	
	/**
	 * Loaded once by the first getV call for this instance and then kept, so later changes to the
	 * default contact do not reach table rows built from this object.
	 */
	private CRMLeadStoreContact defaultContact = null;
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(state);
			v.addElement(this);
			if(defaultContact == null) {
				//Will return null if there is no contact with the leadStoreId, should not happen
				defaultContact = CRMLeadStoreContact.getDefaultContact(id);
				if(defaultContact != null) {
					// The contact is switched to its toString form 2 before it is put in the
					// contact column.
					defaultContact.setToStringIndex(2);
				}else {
					LOGGER.error("NO DEFAULT CONTACT FOR " + storeName);
				}
			}
			v.addElement(defaultContact);
			v.addElement(CRMDiscoveryMethod.get(discoveryMethod));
			v.addElement(CRMStatus.get(1, status1));
			v.addElement(CRMStatus.get(2, status2));
			v.addElement(CRMStatus.get(3, status3));
			v.addElement(CRMPriority.get(priority));
			
			CRMTask task = null;
			// Queries the database on every call, so each table row build costs one task lookup
			// per store.
			task = getOldestNotCompleteTask();
			if(task == null) {
				v.addElement(null);
				v.addElement(null);
				v.addElement(null);
			}else {
				v.addElement(CRMTaskType.get(task.getType()));
				v.addElement(CRMTaskPriority.get(task.getPriority()));
				// The 72 passed here is the same argument given to the due date column in
				// getMetaData.
				v.addElement(new HBDateTime(task.getTaskDate(), 72));
			}
		}else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}
	
	private CRMTask getOldestNotCompleteTask() {
		return SmokeUtils.getDatabaseGlobal().crmTaskGetOldestNotComplete(id);
	}

	@Override
	public String toString() {
		return storeName;
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Builds eleven columns in the same order as getV. The status, priority, task type and task
	 * priority columns take their cell background from the cell's object. The store name column is
	 * marked as the object column, which matches getV placing this lead store itself in that cell.
	 * The table is sortable and allows one selected row at a time.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tcState = new HBTableColumn("<html><center>&nbsp;<br>State</html>", String.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Store<br>Name</html>", CRMLeadStore.class, null, 2, 150);
		HBTableColumn tcDefaultContact = new HBTableColumn("<html><center>Contact</html>", CRMLeadStoreContact.class, null, 2, 200);
		
		HBTableColumn tcsDM = new HBTableColumn("<html><center>Discovery<br>Method", CRMDiscoveryMethod.class, null, 0, 150);
		
		// Status headers use CRMStatus.getStatusName for groups 1 to 3, so the labels follow the
		// stored status names.
		HBTableColumn tcs1 = new HBTableColumn("<html><center>" + CRMStatus.getStatusName(1), CRMStatus.class, null, 0, 150);
		HBTableColumn tcs2 = new HBTableColumn("<html><center>" + CRMStatus.getStatusName(2), CRMStatus.class, null, 0, 150);
		HBTableColumn tcs3 = new HBTableColumn("<html><center>" + CRMStatus.getStatusName(3), CRMStatus.class, null, 0, 150);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Priority</html>", CRMPriority.class, null, 0, 100);
		
		HBTableColumn tc4 = new HBTableColumn("<html><center>Upcoming Task<br>Type</html>", CRMTaskType.class, null, 0, 100);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Upcoming Task<br>Priority</html>", CRMTaskPriority.class, null, 0, 100);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Upcoming Task<br>Due Date</html>", HBDateTime.class, 72, 0, 100);
		
		tcs1.setBackgroundColorForColumnFromObject();
		tcs2.setBackgroundColorForColumnFromObject();
		tcs3.setBackgroundColorForColumnFromObject();
		
		tc3.setBackgroundColorForColumnFromObject();
		tc4.setBackgroundColorForColumnFromObject();
		tc5.setBackgroundColorForColumnFromObject();
		
		data.addColumn(tcState);
		data.addColumn(tc1);
		data.addColumn(tcDefaultContact);
		
		data.addColumn(tcsDM);
		data.addColumn(tcs1);
		data.addColumn(tcs2);
		data.addColumn(tcs3);
		data.addColumn(tc3);
		
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		
		tc1.setAsObjectColumn();
		data.setFontSize(12);
		data.setSortable();
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	/**
	 * Columns are read by name. The id comes through rs.getInt, which gives 0 for an SQL null,
	 * while the other numeric columns go through Utils and stay nullable Integers.
	 */
	public static CRMLeadStore createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String storeName = Utils.resultSetGetString(rs, "storeName");
		Integer status1 = Utils.resultSetGetInteger(rs, "status1");
		Integer status2 = Utils.resultSetGetInteger(rs, "status2");
		Integer status3 = Utils.resultSetGetInteger(rs, "status3");
		Integer priority = Utils.resultSetGetInteger(rs, "priority");
		String notes = Utils.resultSetGetString(rs, "notes");
		String city = Utils.resultSetGetString(rs, "city");
		String state = Utils.resultSetGetString(rs, "state");
		String proposalLink = Utils.resultSetGetString(rs, "proposalLink");
		Integer previousCompany = Utils.resultSetGetInteger(rs, "previousCompany");
		Integer discoveryMethod = Utils.resultSetGetInteger(rs, "discoveryMethod");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		return new CRMLeadStore(id, storeName, status1, status2, status3, priority, notes, city, state, proposalLink, previousCompany, discoveryMethod, active, storeId);
		
	}

	public String getStoreName() {
		return storeName;
	}
	
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Integer getStatus1() {
		return status1;
	}

	public void setStatus1(Integer status1) {
		this.status1 = status1;
	}

	public Integer getStatus2() {
		return status2;
	}

	public void setStatus2(Integer status2) {
		this.status2 = status2;
	}

	public Integer getStatus3() {
		return status3;
	}

	public void setStatus3(Integer status3) {
		this.status3 = status3;
	}

	public Integer getPreviousCompany() {
		return previousCompany;
	}

	public void setPreviousCompany(Integer previousCompany) {
		this.previousCompany = previousCompany;
	}

	public Integer getDiscoveryMethod() {
		return discoveryMethod;
	}
	
	public void setDiscoveryMethod(Integer discoveryMethod) {
		this.discoveryMethod = discoveryMethod;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * With false, the lines that start with "*", the same lines getHighlights collects, are left
	 * out of the returned notes.
	 */
	public String getNotes(boolean includeHighlightedLines) {
		if(includeHighlightedLines) {
			return notes;
		}else {
			return Utils.getLinesNotStartingWith("*", notes);
		}
	}

	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * The activeOnly filter only applies when the map is loaded. While it is cached, the same map
	 * comes back whatever activeOnly is, so a different filter needs reload set to true. The map
	 * is re-sorted by value and stored on every call.
	 */
	public LinkedHashMap<Integer, CRMLeadStoreContact> getContacts(boolean reload, boolean activeOnly) {
		if(reload) {
			contacts = null;
		}
		if(contacts == null) {
			contacts = SmokeUtils.getDatabaseGlobal().crmLeadStoreContactGet(id, activeOnly, false);
		}
		contacts = Utils.sortByValue(contacts);
		return contacts;
	}
	
	/**
	 * Returns the first contact in sorted order whose email equals the argument; contacts without
	 * an email are skipped, and a null argument matches nothing.
	 */
	public CRMLeadStoreContact getContactByEmail(String email) {
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = getContacts(false, false);
		for(CRMLeadStoreContact contact : contacts.values()) {
			if(contact.getEmail() != null && contact.getEmail().equals(email)) {
				return contact;
			}
		}
		return null;
	}
	
	/**
	 * Same search as getContactByEmail, but on phone number, with exact string equality and no
	 * normalising of formats.
	 */
	public CRMLeadStoreContact getContactByPhoneNumber(String phoneNumber) {
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = getContacts(false, false);
		for(CRMLeadStoreContact contact : contacts.values()) {
			if(contact.getPhoneNumber() != null && contact.getPhoneNumber().equals(phoneNumber)) {
				return contact;
			}
		}
		return null;
	}
	
	/**
	 * Makes the given contact the only default and writes each change at once. Other flagged
	 * contacts are unflagged, and the target is flagged and also made active. Contacts that are
	 * neither are not touched. For A flagged and B given, A is cleared and B is set; an id that is
	 * not in the map only clears the existing defaults.
	 */
	private void setDefaultContact(Integer defaultContactId) {
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = getContacts(false, false);
		for(CRMLeadStoreContact contact : contacts.values()) {
			if(contact.isDefaultContact() && !contact.getId().equals(defaultContactId)){
				contact.setDefaultContact(false);
				contact.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			}else if(contact.getId().equals(defaultContactId)) {
				contact.setDefaultContact(true);
				contact.setActive(true); //ENSURE THIS IS ALWAYS ACTIVE
				contact.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			}
		}
	}
	
	/**
	 * Returns null when no contact is flagged, because getDefaultContactId then gives null and the
	 * map has no null key.
	 */
	public CRMLeadStoreContact getDefaultContact() {
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = getContacts(false, true);
		return contacts.get(getDefaultContactId());
	}

	/**
	 * Returns null, not an empty map, while this lead store has no id.
	 */
	public LinkedHashMap<Integer, CRMTask> getTasks(Boolean complete) {
		LinkedHashMap<Integer, CRMTask> tasks = null;
		if (this.id != null) {
			tasks = SmokeUtils.getDatabaseGlobal().crmTaskGet(this.id, null, complete, null, null, null, false);
		}
		return tasks;
	}
	
	/**
	 * Cached like the contacts: loaded by lead store id on first use and reloaded only when reload
	 * is true.
	 */
	public LinkedList<CRMLog> getLogs(boolean reload){
		if(reload) {
			logs = null;
		}
		if(logs == null) {
			logs = SmokeUtils.getDatabaseGlobal().crmLogGet(null, id);
		}
		return logs;
	}

	/**
	 * Returns the first flagged contact's id in sorted order, or null when none is flagged.
	 */
	public Integer getDefaultContactId() {
		for(CRMLeadStoreContact contact : getContacts(false, true).values()) {
			if(contact.isDefaultContact()) {
				return contact.getId();
			}
		}
		return null;
	}
	
	/**
	 * Filled on the first call to get and not reloaded by any code here, so lead stores inserted
	 * later are missing from it.
	 */
	private static LinkedHashMap<Integer, CRMLeadStore> STORES = null;
	
	/**
	 * The cache is loaded even when the id is null; a null id, or an id that is not cached,
	 * returns null.
	 */
	public static CRMLeadStore get(Integer crmLeadStoreId) {
		if(STORES == null) {
			STORES = SmokeUtils.getDatabaseGlobal().crmLeadStoreGet(true, null, null, null, null, null, null, true, false, null);
		}
		CRMLeadStore store = null;
		if(crmLeadStoreId != null) {
			store = STORES.get(crmLeadStoreId);
		}
		return store;
	}

	/**
	 * Returns the POS store's existing lead store unchanged when it has one. Otherwise it inserts
	 * a lead store that takes the POS store's live statuses and priority, then a contact for the
	 * store itself, then one contact per top manager and per admin user. The first admin becomes
	 * the default contact, falling back to the first top manager, and a demo task is assigned to
	 * that contact, or to no one if there is none. Any failure is rethrown as ExceptionSmokeBasic
	 * carrying only the message.
	 */
	public static CRMLeadStore create(Store s) throws ExceptionSmokeBasic {
		CRMLeadStore leadStore = null;
		try {
			String storeName = s.getName();
			String city = s.getCity();
			String state = s.getState();
			DatabaseAccessGlobal dbSystemManager = SmokeUtils.getDatabaseGlobal();
			
			leadStore = s.getCRMLeadStore();
			if(leadStore == null) {
				int liveStatusCRM = Store.getLiveStatusCRM();
				int liveStatusToro = Store.getLiveStatusToro();
				int liveStatusPaya = Store.getLiveStatusPaya();
				int livePriority = Store.getLivePriority();
				leadStore = new CRMLeadStore(null, storeName, liveStatusCRM, liveStatusToro, liveStatusPaya, livePriority, "", city, state, null, null, null, true, s.getId());
				// Must run before the contacts are built, because they take leadStore.getId().
				leadStore.updateOrInsert(dbSystemManager);
				
				CRMLeadStoreContact storeContact = new CRMLeadStoreContact(null, storeName, "", s.getEmail(), s.getStorePhoneNumber(), "", 6, true, leadStore.getId(), false);
				storeContact.updateOrInsert(dbSystemManager);
				
				CRMLeadStoreContact backupOwner = null;
				for(HBUserGlobal user : s.getTopManagers().values()) {
					CRMLeadStoreContact crmLeadStoreContact = new CRMLeadStoreContact(leadStore.getId(), user);
					crmLeadStoreContact.updateOrInsert(dbSystemManager);
					if(backupOwner == null) {
						backupOwner = crmLeadStoreContact;
					}
				}
				
				CRMLeadStoreContact owner = null;
				for(HBUserGlobal user : s.getAdminUsers().values()) {
					CRMLeadStoreContact crmLeadStoreContact = new CRMLeadStoreContact(leadStore.getId(), user);
					crmLeadStoreContact.updateOrInsert(dbSystemManager);
					if(owner == null) {
						owner = crmLeadStoreContact;
					}
				}
				
				// Admin users win over top managers: the first top manager is used only when the
				// store has no admin user.
				if(owner == null) {
					owner = backupOwner;
				}
				
				if(owner != null) {
					// No default is set when the store has neither top managers nor admin users.
					dbSystemManager.crmLeadStoreContactSetDefault(owner);
				}
				
				//create demo task
				CRMTask taskDemo = new CRMTask(null, leadStore.getId(), owner == null ? null : owner.getId(), new DateTime(), false, 16, CRMTaskPriority.getHighest(), "");
				taskDemo.updateOrInsert(dbSystemManager);
			}
			return leadStore;
		}catch(Exception e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}
	
	/**
	 * Markers that parseCalendar looks for at the start of lines; the questionnaire start and end
	 * markers bound the block of lines copied into the notes.
	 */
	private static final String GUEST_START = "Guest \u2022 ";
	private static final String QUESTION_STORE = "What is the name of your store?";
	private static final String QUESTION_STATE = "What state is your store in?";
	private static final String QUESTION_CELL = "Cell Phone";
	private static final String QUESTION_QUESTIONAIRE_START = "What is your current POS?";
	private static final String QUESTION_QUESTIONAIRE_END = "The ONLY Tobacco POS.";
	private static final String QUESTION_CITY = "What city is your store in?";
	
	/**
	 * Splits the pasted calendar text into lines and pulls out the date and time, the guest's name
	 * and email, and answers taken from the line after each known question. It fills defaults,
	 * checks the state with the user, and for a null leadStore offers a lead store with the same
	 * name. It then creates or updates the lead store, finds or creates the contact by email, and
	 * finally adds a demo task and a log when a start time is known.
	 */
	public static CRMLeadStore parseCalendar(CRMLeadStore leadStore, String t) throws ExceptionSmokeBasic {
		try {
			ArrayList<String> lines = Utils.convertStringToArrayList(t);
			boolean foundGuest = false;
			String firstName = null;
			String lastName = null;
			String email = null;
			String phoneNumber = null;
			String storeName = null;
			String city = null;
			String state = null;
			DateTime start = null;
			DateTime end = null;
			Integer indexStoreName = null;
			Integer indexCity = null;
			Integer indexState = null;
			Integer indexCell = null;
			
			Integer indexQuestionaireStart = null;
			Integer indexQuestionaireEnd = null;
			
			int i = 0;
			for(String line: lines) {
				
				// Only the second line can hold the date. It counts as one only if removing
				// weekday names and ", " shortens it, so "Monday, March 5⋅11:00am – 1:00pm"
				// becomes "March 5⋅11:00am – 1:00pm".
				if(i == 1) {
					int lineLength = line.length();
					line = line.replaceAll("Monday", "");
					line = line.replaceAll("Tuesday", "");
					line = line.replaceAll("Wednesday", "");
					line = line.replaceAll("Thursday", "");
					line = line.replaceAll("Friday", "");
					line = line.replaceAll("Saturday", "");
					line = line.replaceAll("Sunday", "");
					line = line.replaceAll(", ", "");
					if(line.length() != lineLength) {
						// Date and time are split on the dot operator character, with "?" as the
						// fallback separator. The date part "March 5" then gives the month name
						// and the day.
						String[] s = line.split("\u22c5");
						if(s.length == 1) {
							s = line.split("\\?");
						}
						String date = s[0];
						String time = s[1];
						String[] dateString = date.split(" ");
						String month = dateString[0];
						String dayOfMonth = dateString[1];
						int monthNumber = Month.getMonth(month);
						
						int hoursToAdd = 0;
						// A pm marker moves an hour unless that side of the range is marked am,
						// so "11:00am – 1:00pm" gives start 11 and end 13. Hours already at 12 are left
						// unchanged, so "12:30pm" stays 12.
						boolean startAm = time.split(" \u2013 ")[0].contains("am");
						if(time.contains("pm")) {
							hoursToAdd = 12;
						}
						
						time = time.replaceAll("pm", "");
						time = time.replaceAll("am", "");
						
						// After the am and pm markers are removed, the range splits on a space, en
						// dash and space, so "11:00 – 1:00" gives "11:00" and "1:00", which are
						// then split on ':' into hours and minutes.
						String[] times = time.split(" \u2013 ");
						String timeStart = times[0];
						String timeEnd = times[1];
						String[] timeStartArray = timeStart.split(":");
						String[] timeEndArray = timeEnd.split(":");
						String startHourString = timeStartArray[0];
						String startMin = timeStartArray[1];
						String endHourString = timeEndArray[0];
						String endMin = timeEndArray[1];
						int startHour = Integer.parseInt(startHourString);
						int endHour = Integer.parseInt(endHourString);
						
						if(hoursToAdd > 0) {
							if(startHour < 12 && !startAm) {
								startHour += hoursToAdd;
							}
						}
						
						if(hoursToAdd > 0) {
							if(endHour < 12) {
								endHour += hoursToAdd;
							}
						}
						
						// The year is always the current year and the seconds are zero; an
						// impossible day or hour makes Joda throw, which the outer catch turns
						// into ExceptionSmokeBasic.
						start = new DateTime(new DateTime().getYear(), monthNumber, Integer.parseInt(dayOfMonth), startHour, Integer.parseInt(startMin), 0);
						end = new DateTime(new DateTime().getYear(), monthNumber, Integer.parseInt(dayOfMonth), endHour, Integer.parseInt(endMin), 0);
						
					}
				}else if(line.startsWith(GUEST_START)) {
					// The email is the text after "<" when the line has one, otherwise after "(",
					// up to but not including the last character. So "Guest • First Last <email>"
					// yields what sits inside the angle brackets.
					String charForEmail = "(";
					if(line.contains("<")) {
						charForEmail = "<";
					}
					email = line.substring(line.indexOf(charForEmail) + 1, line.length() - 1);
					if(email == null) {
						throw new ExceptionSmokeBasic("Could not parse email.<br>Email Line: " + line);
					}
					// The name is whatever remains after removing the email, the prefix and the
					// brackets. Its first word becomes the first name and its second the last
					// name, both capitalised, and any further words are dropped.
					String s = line.replaceAll(email, "");
					s = s.replaceAll(GUEST_START, "");
					s = s.replaceAll("<", "");
					s = s.replaceAll(">", "");
					s = s.replaceAll("\\(", "");
					s = s.replaceAll("\\)", "");
					
					String[] split = s.split(" ");
					firstName = split[0];
					firstName = Utils.capatalizeFirstLetter(firstName);
					if(split.length > 1) {
						lastName = split[1];
						lastName = Utils.capatalizeFirstLetter(lastName);
					}
				}else if(line.startsWith(QUESTION_STORE)) {
					// A question line records the index of the next line as its answer, while the
					// questionnaire markers record their own index so the copied range includes
					// both.
					indexStoreName = i + 1;
				}else if(line.startsWith(QUESTION_CELL)) {
					indexCell = i + 1;
				}else if(line.startsWith(QUESTION_CITY)) {
					indexCity = i + 1;
				}else if(line.startsWith(QUESTION_STATE)) {
					indexState = i + 1;
				}else if(line.startsWith(QUESTION_QUESTIONAIRE_START)) {
					indexQuestionaireStart = i;
				}else if(line.startsWith(QUESTION_QUESTIONAIRE_END)) {
					indexQuestionaireEnd = i;
				}
				
				i++;
			}
			
			if(indexStoreName != null) {
				storeName = lines.get(indexStoreName);
			}
			
			if(indexCity != null) {
				city = lines.get(indexCity);
			}
			
			if(indexState != null) {
				state = lines.get(indexState);
			}
			
			if(indexCell != null) {
				phoneNumber = lines.get(indexCell);
				// Every "+1" in the number is removed, not only a leading one.
				phoneNumber = phoneNumber.replaceAll("\\+1", "");
			}
			
			// The notes are the whole pasted text unless both questionnaire markers were found. In
			// that case they are the lines from start to end inclusive, each followed by CRLF.
			String notes = t;
			if(indexQuestionaireStart != null && indexQuestionaireEnd != null) {
				notes = "";
				for(int x = indexQuestionaireStart; x <= indexQuestionaireEnd; x++) {
					notes += lines.get(x) + "\r\n";
				}
			}
			
			DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();
			LOGGER.info("start = " + start);
			LOGGER.info("end = " + end);
			LOGGER.info("firstName = " + firstName);
			LOGGER.info("lastName = " + lastName);
			LOGGER.info("email = " + email);
			LOGGER.info("phoneNumber = " + phoneNumber);
			LOGGER.info("storeName = " + storeName);
			LOGGER.info("city = " + city);
			LOGGER.info("state = " + state);
			
			if(storeName == null) {
				// Missing name parts show up as "null" through string concatenation.
				storeName = firstName + " " + lastName + " (" + email +")";
			}
			
			if(city == null) {
				city = "";
			}
			
			if(state == null) {
				state = "";
			}
			
			// A state that is not two characters is offered back to the user for correction; an
			// answer still not two characters is stored as empty. The result is upper-cased.
			if(state.length() != 2) {
				state = Utils.getUserResponseText(null, state + " was the value provided. What is the 2 letter abbreviation for this?", state);
				if(state.length() != 2) {
					state = "";
				}
			}
			state = state.toUpperCase();
			
			//First, lookup a store with the same name
			if(leadStore == null) {
				LinkedHashMap<Integer, CRMLeadStore> leadStoresWithName = dbSM.crmLeadStoreGet(true, null, null, null, null, null, storeName, false, true, null);
				if(leadStoresWithName.size() == 1) {
					CRMLeadStore storeFoundObject = leadStoresWithName.values().iterator().next();
					String storeFound = storeFoundObject.getStoreName() + " (" + storeFoundObject.getState() + ")";
					if(Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "?", "Is this the store?<br><br>" + storeFound)) {
						leadStore = storeFoundObject;
					}
				}
			}
			
			if(leadStore == null) {
				// A new lead store gets status1 and priority of 5 with default second and third
				// statuses; an existing one gets status1 of 5 and the new state and appended notes
				// through update.
				leadStore = new CRMLeadStore(null, storeName, 5, CRMStatus.getDefault(2), CRMStatus.getDefault(3), 5, notes, city, state, null, null, null, true, null);
			}else {
				leadStore.update(5, state, notes);
			}
			// The lead store must be written before the contact lookup and inserts below, which
			// use its id.
			leadStore.updateOrInsert(dbSM);
			
			// Found by email among the cached contacts; if there is no match, a new contact built
			// from the parsed name, email and phone is inserted.
			CRMLeadStoreContact contact = leadStore.getContactByEmail(email);
			if(contact == null) {
				contact = new CRMLeadStoreContact(null, firstName, lastName, email, phoneNumber, "Booked Demo", CRMTitle.getDefault(), true, leadStore.getId(), true);
				contact.updateOrInsert(dbSM);
			}
			
			// When no date was parsed, the user can pick one. The end is set one hour after the
			// chosen start, and cancelling leaves start null, so no task or log is written.
			if(start == null) {
				if(Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Input Date?", "Unable to parse date. Do you want to choose one?")) {
					DialogSelectDateTime d = new DialogSelectDateTime((HBUser) SystemAccess.getSolvitorBAEUser(), "Demo Date & Time?", null, true, false, false, false, true, false);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);
					start = d.getDateTime();
					if(start != null) {
						end = start.plusHours(1);
					}
				}
			}
			
			if(start != null) {
				// Passing 0 as the excluded id marks every existing task of this lead store
				// complete. This runs before the demo task is inserted, so the new task stays
				// open.
				if(Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Clear other tasks?", "Do you want to mark all existing tasks as completed?")) {
					String q = "update crmTask set complete = 1 where crmLeadStoreId = ? and id != ?";
					dbSM.executeUpdateOrDelete(q, leadStore.getId(), 0);
				}
				
				//create demo task
				CRMTask taskDemo = new CRMTask(null, leadStore.getId(), contact.getId(), start, false, 4, CRMTaskPriority.getHighest(), "");
				taskDemo.updateOrInsert(dbSM);
				
				// The log takes taskDemo.getId(), so the task must be inserted first; it records
				// the parsed start and end times.
				CRMLog log = new CRMLog(null, leadStore.getId(), contact.getId(), start, end, contact.getId(), 10, "Demo Scheduled via Koalendar", taskDemo.getId());
				log.updateOrInsert(dbSM);
			}
			return leadStore;
		}catch(Exception e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}
	
	/**
	 * Walks the pasted email with a counter that becomes 1 at the "Invitee Name" line and rises by
	 * one per line after it; earlier lines are ignored. Fields sit at fixed offsets: name at 3,
	 * email at 7, store at 19, city at 23, state at 27 and current POS at 31. From 33 onwards,
	 * lines are gathered into the notes until a "Cell Phone" line appears. The rest follows
	 * parseCalendar, except that the name lookup also runs when a lead store is passed in.
	 */
	public static CRMLeadStore parseEmail(CRMLeadStore leadStore, String t) throws ExceptionSmokeBasic {
		try {
			ArrayList<String> lines = Utils.convertStringToArrayList(t);
			String firstName = null;
			String lastName = null;
			String email = null;
			String phoneNumber = null;
			String storeName = null;
			String city = null;
			String state = null;
			String notes = "";
			String currentPOS = null;
			DateTime start = null;
			DateTime end = null;
			
			Integer indexCell = null;
			Integer indexDate = null;
			
			int i = 0;
			for(String line: lines) {
				if(line.startsWith("Invitee Name")) {
					i = 1;
				}
				if(i > 0) {
					LOGGER.info(i + " - > " + line);
					if(line.startsWith("Cell Phone")) {
						// The answer for "Cell Phone" or "Date" is read two lines below the label.
						indexCell = i + 2;
					}else if(line.startsWith("Date")) {
						indexDate = i + 2;
					}else {
						if(i == 3) {
							String[] split = line.split(" ");
							firstName = split[0];
							firstName = Utils.capatalizeFirstLetter(firstName);
							if(split.length > 1) {
								lastName = split[1];
								lastName = Utils.capatalizeFirstLetter(lastName);
							}
						}else if(i == 7) {
							email = line.toLowerCase();
						}else if(i == 8) {
							
						}else if(i == 19) {
							storeName = line;
						}else if(i == 23) {
							city = line;
						}else if(i == 27) {
							state = line;
						}else if(i == 31) {
							currentPOS = line;
						}else if(i >= 33 && indexCell == null) {
							if(line.length() > 0) {
								notes += line + "\r\n";
								if(line.endsWith("?")) {
									
								}else {
									notes += "\r\n";
								}
							}
						}else if(indexCell != null && i == indexCell) {
							phoneNumber = line;
							phoneNumber = phoneNumber.replaceAll("\\+1", "");
						}else if(indexDate != null && i == indexDate) {
							// For "11:00am - 12:00pm (Eastern Time), Monday, March 5", removing "
							// Monday, ", the brackets and " Eastern Time" leaves "11:00am -
							// 12:00pm,March 5". The line counts as a date only if this shortened
							// it.
							int lineLength = line.length();
							line = line.replaceAll(" Monday, ", "");
							line = line.replaceAll(" Tuesday, ", "");
							line = line.replaceAll(" Wednesday, ", "");
							line = line.replaceAll(" Thursday, ", "");
							line = line.replaceAll(" Friday, ", "");
							line = line.replaceAll(" Saturday, ", "");
							line = line.replaceAll(" Sunday, ", "");
							line = line.replaceAll("[\\[\\](){}]","");
							line = line.replaceAll(" Eastern Time", "");
							
							if(line.length() != lineLength) {
								String[] s = line.split(",");
								if(s.length == 1) {
									s = line.split("\\?");
								}
								String time = s[0];
								String date = s[1];
								String[] dateString = date.split(" ");
								String month = dateString[0];
								String dayOfMonth = dateString[1];
								int monthNumber = Month.getMonth(month);
								
								int hoursToAdd = 0;
								// Here the time comes before the comma and the range splits on a
								// plain hyphen with the parts trimmed. In the example, the start
								// is marked am, so it stays 11:00, and the end 12 is not below 12,
								// so it stays 12:00.
								boolean startAm = time.split("-")[0].contains("am");
								if(time.contains("pm")) {
									hoursToAdd = 12;
								}
								
								time = time.replaceAll("pm", "");
								time = time.replaceAll("am", "");
								
								String[] times = time.split("-");
								String timeStart = times[0].strip();
								String timeEnd = times[1].strip();
								String[] timeStartArray = timeStart.split(":");
								String[] timeEndArray = timeEnd.split(":");
								String startHourString = timeStartArray[0];
								String startMin = timeStartArray[1];
								String endHourString = timeEndArray[0];
								String endMin = timeEndArray[1];
								int startHour = Integer.parseInt(startHourString);
								int endHour = Integer.parseInt(endHourString);
								
								if(hoursToAdd > 0) {
									if(startHour < 12 && !startAm) {
										startHour += hoursToAdd;
									}
								}
								
								if(hoursToAdd > 0) {
									if(endHour < 12) {
										endHour += hoursToAdd;
									}
								}
								
								start = new DateTime(new DateTime().getYear(), monthNumber, Integer.parseInt(dayOfMonth), startHour, Integer.parseInt(startMin), 0);
								end = new DateTime(new DateTime().getYear(), monthNumber, Integer.parseInt(dayOfMonth), endHour, Integer.parseInt(endMin), 0);
								
								LOGGER.info(date);
								LOGGER.info(month);
								LOGGER.info(dayOfMonth);
								LOGGER.info(time);
								LOGGER.info("");
							}
						}
					}
					
					i++;
				}
			}
			
			DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();
			LOGGER.info("start = " + start);
			LOGGER.info("end = " + end);
			LOGGER.info("firstName = " + firstName);
			LOGGER.info("lastName = " + lastName);
			LOGGER.info("email = " + email);
			LOGGER.info("phoneNumber = " + phoneNumber);
			LOGGER.info("storeName = " + storeName);
			LOGGER.info("state = " + state);
			
			if(storeName == null) {
				storeName = firstName + " " + lastName + " (" + email +")";
			}
			
			if(state == null) {
				state = "";
			}
			
			if(state.length() != 2) {
				state = Utils.getUserResponseText(null, state + " was the value provided. What is the 2 letter abbreviation for this?", state);
				if(state.length() != 2) {
					state = "";
				}
			}
			
			//First, lookup a store with the same name
			LinkedHashMap<Integer, CRMLeadStore> leadStoresWithName = dbSM.crmLeadStoreGet(true, null, null, null, null, null, storeName, false, true, null);
			// Unlike parseCalendar, this lookup runs even when a lead store was passed in, and a
			// "yes" replaces that lead store.
			if(leadStoresWithName.size() == 1) {
				CRMLeadStore storeFoundObject = leadStoresWithName.values().iterator().next();
				String storeFound = storeFoundObject.getStoreName() + " (" + storeFoundObject.getState() + ")";
				if(Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "?", "Is this the store?<br><br>" + storeFound)) {
					leadStore = storeFoundObject;
				}
			}
			
			if(leadStore == null) {
				// City may still be null here, as this method gives it no empty-string default.
				leadStore = new CRMLeadStore(null, storeName, 5, CRMStatus.getDefault(2), CRMStatus.getDefault(3), 5, notes, city, state, null, null, null, true, null);
			}else {
				leadStore.update(5, state, notes);
			}
			leadStore.updateOrInsert(dbSM);
			
			Integer previousCompany = null;
			// The current POS answer is mapped through CRMPreviousCompany.getId; a match is saved
			// only when the lead store has no previous company yet, which costs a second write.
			if(currentPOS != null) {
				previousCompany = CRMPreviousCompany.getId(currentPOS);
			}
			if(previousCompany != null) {
				if(leadStore.getPreviousCompany() == null) {
					leadStore.setPreviousCompany(previousCompany);
					leadStore.updateOrInsert(dbSM);
				}else {
					notes = "What is your current POS?\r\n\r\n" + currentPOS;
				}
			}else {
				notes = "What is your current POS?\r\n\r\n" + currentPOS;
			}
			
			CRMLeadStoreContact contact = leadStore.getContactByEmail(email);
			if(contact == null) {
				contact = new CRMLeadStoreContact(null, firstName, lastName, email, phoneNumber, "Booked Demo", CRMTitle.getDefault(), true, leadStore.getId(), true);
				contact.updateOrInsert(dbSM);
			}
			
			if(start == null) {
				if(Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Input Date?", "Unable to parse date. Do you want to choose one?")) {
					DialogSelectDateTime d = new DialogSelectDateTime((HBUser) SystemAccess.getSolvitorBAEUser(), "Demo Date & Time?", null, true, false, false, false, true, false);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);
					start = d.getDateTime();
					if(start != null) {
						end = start.plusHours(1);
					}
				}
			}
			
			if(start != null) {
				if(Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Clear other tasks?", "Do you want to mark all existing tasks as completed?")) {
					String q = "update crmTask set complete = 1 where crmLeadStoreId = ? and id != ?";
					dbSM.executeUpdateOrDelete(q, leadStore.getId(), 0);
				}
				
				//create demo task
				CRMTask taskDemo = new CRMTask(null, leadStore.getId(), contact.getId(), start, false, 4, CRMTaskPriority.getHighest(), "");
				taskDemo.updateOrInsert(dbSM);
				
				CRMLog log = new CRMLog(null, leadStore.getId(), contact.getId(), start, end, contact.getId(), 10, "Demo Scheduled via Koalendar", taskDemo.getId());
				log.updateOrInsert(dbSM);
			}
			
			return leadStore;
		}catch(Exception e) {
			throw new ExceptionSmokeBasic(e.getMessage());
		}
	}

	/**
	 * Resolves state to a region, the region to a timezone, and the timezone to its hour
	 * adjustment. Any missing link leaves null, and only a found value is cached.
	 */
	public Integer getTimeAdjustment() {
		if(timeAdjustment == null) {
			if(state != null) {
				RegionToTimezone rtt = RegionToTimezone.get(state);
				if(rtt != null) {
					Timezone t = Timezone.get(rtt.getTimezoneId());
					if(t != null) {
						timeAdjustment = t.getAdjustment();
					}
				}
			}
		}
		return timeAdjustment;
	}
	
	/**
	 * Shifts the machine's current time by the adjustment in whole hours, so -2 subtracts two
	 * hours, and formats the result. It returns "UNKNOWN" when no adjustment resolves.
	 */
	public String getLocalTime() {
		String s = "UNKNOWN";
		Integer timeAdjustment = getTimeAdjustment();
		if(timeAdjustment != null) {
			DateTime now = DateTime.now();
			if(timeAdjustment < 0) {
				now = now.minusHours(Math.abs(timeAdjustment));
			}else if(timeAdjustment > 0) {
				now = now.plusHours(timeAdjustment);
			}
			s = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(now.getMillis());
		}
		return s;
	}
	
	/**
	 * Puts the highlights block first and the tags block after it, with a CRLF between them;
	 * getHighlights runs first, which loads the logs that getHashTags then reads.
	 */
	public String getHighlightsAndTags() {
		String highlights = getHighlights();
		String tags = getHashTags();
		String s = "";
		if(highlights != null) {
			s = highlights + "\r\n";
		}
		if(tags != null) {
			s += tags;
		}
		if(s.length() == 0) {
			s = null;
		}
		return s;
	}
	
	/**
	 * Builds a plain-text summary: the oldest open task, the name, the three statuses and the
	 * priority, then the default contact first and the other contacts after it, then the
	 * highlights and the tags. It throws when there is no default contact or no contact map.
	 */
	public String getStoreInformation() throws ExceptionSmokeBasic {
		String s = "TORO Lead\r\n";
		
		CRMTask task = getOldestNotCompleteTask();
		if(task != null) {
			s += CRMTaskType.get(task.getType()) + " @ " + new HBDateTime(task.getTaskDate(), 72) + " [" + CRMTaskPriority.get(task.getPriority()) + "]";
			s += "\r\n";
			s += "\r\n";
		}
		
		s += "Store: " + getStoreName();
		s += "\r\n";		
		s += "Status: " + CRMStatus.get(1, getStatus1());
		s += "\r\n";
		s += "TORO Status: " + CRMStatus.get(2, getStatus2());
		s += "\r\n";
		s += "Paya Status: " + CRMStatus.get(3, getStatus3());
		s += "\r\n";
		s += "Priority: " + CRMPriority.get(getPriority());
		s += "\r\n\r\n";	
		s += "Contacts:";
		s += "\r\n";	
		
		CRMLeadStoreContact contactDefault = getDefaultContact();
		
		if(contactDefault != null) {
			s += contactDefault.getLineForContact(true);
			s += "\r\n";
			LinkedHashMap<Integer, CRMLeadStoreContact> contacts = getContacts(false, true);
			if(contacts != null) {
				for(CRMLeadStoreContact contact : contacts.values()) {
					// Objects.equals skips the default contact, already listed above, even if
					// either id is null.
					if(!Objects.equals(contact.getId(), contactDefault.getId())) {
						s += contact.getLineForContact(true);
					}
				}
			}else {
				throw new ExceptionSmokeBasic("Store does not have contacts.");
			}
		}else {
			throw new ExceptionSmokeBasic("Store does not have a default contact.");
		}
		
		s += "\r\n";
		// getHighlights must come before getHashTags, because it loads the logs field through
		// getLogs and getHashTags reads that field directly.
		s += getHighlights();
		
		s += "\r\n";
		s += getHashTags();
		
		return s;
	}

	/**
	 * Collects the tags from the notes and then from each cached log; when none are found, a hint
	 * about prefixing lines with # is used instead.
	 */
	private String getHashTags() {
		String tags = "Tags\r\n";
		
		String s = Utils.getTagsInText(notes);
		for(CRMLog log : logs) {
			s += log.getTagsInNotes();
		}
		
		if(s.length() > 0) {
			tags += s;
		}else {
			tags += "None. Tag a line by prefixing it with a #";
		}
		return tags;
	}
	
	/**
	 * Collects the lines that start with "*" from the notes and then from each log; when none are
	 * found, a hint is used instead.
	 */
	private String getHighlights() {
		String highlights = "Highlights\r\n";
		
		String s = Utils.getLinesStartingWith("*", notes);
		LinkedList<CRMLog> logs = getLogs(false);
		for(CRMLog log : logs) {
			s += log.getLinesStartingWith("*");
		}
		
		if(s.length() > 0) {
			highlights += s;
		}else {
			highlights += "None. Highlight a line by prefixing it with an *";
		}
		return highlights;
	}

	public void findOnGoogle() {
		// The query is "name city, state"; missing parts appear as "null".
		String s = getStoreName() + " " + getCity() + ", " + getState();
		Utils.searchGoogle(s);
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public Integer getStoreId() {
		return storeId;
	}

	/**
	 * Lets the user pick a CSV file, asks for the discovery method tag and turns its spaces into
	 * underscores, so "Trade Show" becomes "Trade_Show". The tag must already exist as a discovery
	 * method. The first row is dropped as a header, and each remaining row goes through
	 * importStore. It then reports the number of successes and lists the first cell of each failed
	 * row.
	 */
	public static void importCSV(Component c) {
		File f = Utils.fileChooseSaveFile(c, "Find CSV", "c:\\users\\staff\\Downloads\\", Utils.buildFilterCSV(), null);
		if(f != null) {
			String discoveryMethodText = Utils.getUserResponseText(c, "What is the tag for where you met these contacts?", "TPE 2023");
			if(!hasContent(discoveryMethodText)) {
				Utils.showMessageError("Must tell the CRM Tool how you met these contacts!");
			}else{
				discoveryMethodText = discoveryMethodText.replaceAll(" ", "_");
				Integer discoveryMethod = CRMDiscoveryMethod.getId(discoveryMethodText);
				if(discoveryMethod == null) {
					Utils.showMessageError("Must create this Discovery Method prior to importing!");
				}else {
					DatabaseAccessGlobal dbSystemManager = SmokeUtils.getDatabaseGlobal();
					LinkedList<String[]> rows = Utils.loadCSV(f,10);
					//Remove header row.
					rows.remove(0);
					int count = 0;
					StringBuffer sb = new StringBuffer();
					for(String[] row : rows) {
						boolean success = importStore(c, dbSystemManager, discoveryMethod, discoveryMethodText, row);
						if(success) {
							count++;
						}else {
							sb.append(row[0]+ "<br>");
						}
					}
					Utils.showMessageInformation(count + " Contacts Imported");
					if(sb.toString().length() > 0) {
						Utils.showMessageError("FAILED TO LOAD:<br>" + sb.toString());
					}
				}
			}
		}
	}

	/**
	 * Reads eleven cells per row in fixed order, six for the store and five for a person contact.
	 * Rows without a store name do nothing and count as failures.
	 */
	private static boolean importStore(Component c, DatabaseAccessGlobal dbSystemManager, Integer discoveryMethod, String discoveryMethodText, String[] row) {
		boolean success = false;
		int i = 0;
		String storeName = row[i++];
		String storeCity = row[i++];
		String storeState = row[i++];
		String storeEmail = row[i++];
		String storePhoneNumber = row[i++];
		String storeWebsite = row[i++];
		
		String contactFirstName = row[i++];
		String contactLastName = row[i++];
		String contactEmail = row[i++];
		String contactPhoneNumber = row[i++];
		String contactTitle = row[i++];
		
		LOGGER.info("IMPORTING -> " + storeName);
		if(hasContent(storeName)) {
			CRMLeadStore storeFound = null;
			LinkedHashMap<Integer, CRMLeadStore> potentialStores = dbSystemManager.crmLeadStoreGet(false, null, null, null, null, null, storeName, true, true, null);
			// With several name matches, the user is asked about each candidate in turn until the
			// first "yes"; after that, short-circuiting skips the remaining prompts. A single
			// match is taken without asking.
			if(potentialStores.size() > 1) {
				for(CRMLeadStore store : potentialStores.values()) {
					if(storeFound == null && Utils.getUserResponseYesTrueOrNoFalse(c, "?", "New Store: " + storeName + "<br><br>Is this the same as '" + store.getStoreName() + "'?")) {
						storeFound = store;
					}
				}
			}else if(potentialStores.size() == 1) {
				storeFound = potentialStores.values().iterator().next();
			}
			
			if(storeFound != null) {
				String notes = storeFound.getNotes();
				if(notes == null) {
					notes = "";
				}
				// An empty website is always "contained", so nothing is appended; otherwise the
				// website is added as a "*" highlight line.
				if(!notes.contains(storeWebsite)) {
					notes += "\r\n*" + storeWebsite;
				}
				// The header puts a "#" tag line into the notes, so getHashTags later picks up the
				// discovery method for stores that were already in the CRM, whose discoveryMethod
				// field is left unchanged.
				notes =  "STORE WAS ALREADY IN CRM" + "\r\n" + "FOUND AGAIN IN IMPORT" + "\r\nNEW TAG: #" + discoveryMethodText + "\r\n\r\n" + notes;
				storeFound.setNotes(notes);
			}else {
				// New stores take status1 of 1, the "Nothing Yet" ids of groups 2 and 3, priority
				// 5, the website as notes and the chosen discovery method.
				Integer status1 = 1;
				Integer status2 = CRMStatus.getStatusId(2, "Nothing Yet");
				Integer status3 = CRMStatus.getStatusId(3, "Nothing Yet");
				Integer priority = 5;
				String notes = null;
				if(hasContent(storeWebsite)) {
					notes = storeWebsite;
				}
				String city = storeCity;
				String state = storeState;
				Integer previousCompany = null;
				boolean active = true;
				Integer storeId = null;
				storeFound = new CRMLeadStore(null, storeName, status1, status2, status3, priority, notes, city, state, null, previousCompany, discoveryMethod, active, storeId);
			}
			storeFound.updateOrInsert(dbSystemManager);
		
			CRMLeadStoreContact storeInfo = null;
			CRMLeadStoreContact contactInfo = null;
			// The store-information contact is built only when a store phone is given. It is
			// matched by phone and then by email. When the matched contact's other field differs,
			// a separate new contact is made; when that field is empty, it is filled in.
			if(hasContent(storePhoneNumber)) {
				storeInfo = storeFound.getContactByPhoneNumber(storePhoneNumber);
				if(storeInfo == null) {
					storeInfo = storeFound.getContactByEmail(storeEmail);
					if(storeInfo == null) {
						String titleString = "Store Information";
						Integer title = CRMTitle.getId(titleString);
						storeInfo = new CRMLeadStoreContact(null, null, null, storeEmail, storePhoneNumber, null, title, true, storeFound.getId(), false);
						
					}else if(storeInfo.getPhoneNumber() != null) {
						if(!storeInfo.getPhoneNumber().equals(storePhoneNumber)) {
							String titleString = "Store Information";
							Integer title = CRMTitle.getId(titleString);
							storeInfo = new CRMLeadStoreContact(null, null, null, storeEmail, storePhoneNumber, null, title, true, storeFound.getId(), false);
						}
					}else {
						storeInfo.setPhoneNumber(storePhoneNumber);
					}
				}else if(storeInfo.getEmail() != null){
					if(!storeInfo.getEmail().equals(storeEmail)) {
						String titleString = "Store Information";
						Integer title = CRMTitle.getId(titleString);
						storeInfo = new CRMLeadStoreContact(null, null, null, storeEmail, storePhoneNumber, null, title, true, storeFound.getId(), false);
					}
				}else {
					storeInfo.setEmail(storeEmail);
				}
			}
			
			//Process contact 
			if(storeName.equals("Example Cigar Lounge")) {
				LOGGER.info("IMPORTING -> " + storeName);
			}
			// A person contact is added only when there is a first name, and it is matched on
			// phone number alone. An unknown title falls back to the "Contact" title.
			if(hasContent(contactFirstName)) {
				contactInfo = storeFound.getContactByPhoneNumber(contactPhoneNumber);
				if(contactInfo == null) {
					Integer title = CRMTitle.getId(contactTitle);
					if(title == null) {
						String titleString = "Contact";
						title = CRMTitle.getId(titleString);
					}
					contactInfo = new CRMLeadStoreContact(null, contactFirstName, contactLastName, contactEmail, contactPhoneNumber, null, title, true, storeFound.getId(), true);
				}
			}
			// Both contacts are written here; since the person contact is assigned second, its id
			// wins as the default over the store-information contact.
			Integer defaultContactId = null;
			if(storeInfo != null) {
				storeInfo.updateOrInsert(dbSystemManager);
				defaultContactId = storeInfo.getId();
			}
			
			if(contactInfo != null) {
				contactInfo.updateOrInsert(dbSystemManager);
				defaultContactId = contactInfo.getId();
			}
			
			// Success needs a saved lead store and at least one of the two contacts.
			success = storeFound.getId() != null && (contactInfo != null || storeInfo != null);
			
			if(defaultContactId != null) {
				// The lead store is loaded again by id so that its contact map is read after the
				// inserts above, rather than the map storeFound cached during the earlier phone
				// and email lookups.
				CRMLeadStore store = dbSystemManager.crmLeadStoreGetById(storeFound.getId());
				store.setDefaultContact(defaultContactId);
			}
		}
		return success;
	}

	private static boolean hasContent(String text) {
		// Only null and the empty string count as empty; whitespace counts as content.
		return (text != null && text.length() > 0);
	}

	public String getLocation() {
		// Yields "City, State", "City, " when there is no state, "State" when there is no city, or
		// "" when both are missing.
		String s = "";
		if(city != null && city.length() > 0) {
			s+= city + ", ";
		}
		if(state != null && state.length() > 0) {
			s += state;
		}
		return s;
	}

	public String getProposalLink() {
		return proposalLink;
	}

	public void setProposalLink(String proposalLink) {
		this.proposalLink = proposalLink;
	}
	
	/**
	 * Returns the emails of the active contacts, or only of the default contact
	 */
	public ArrayList<String> getEmails(boolean defaultOnly) {
		ArrayList<String> emails = new ArrayList<String>();
		// Contacts whose clipboard email is null or empty are skipped, and the order follows the
		// sorted contact map.
		for(CRMLeadStoreContact contact : getContacts(false, true).values()) {
			if(defaultOnly) {
				if(contact.isDefaultContact()) {
					String email = contact.getEmailForClipboard();
					if(email != null && email.length() > 0) {
						emails.add(email);
					}
				}
			}else {
				String email = contact.getEmailForClipboard();
				if(email != null && email.length() > 0) {
					emails.add(email);
				}
			}
		}
		return emails;
	}

	public void generateFollowupEmail() {
		// Emails come from the cached contacts before the reload below, while the names come from
		// the freshly reloaded active contacts.
		ArrayList<String> emails = getEmails(false);
		String emailList = Utils.convertCollectionToString(emails, ",");
		String subject = "TORO Cigar POS - Just Checking In & PCA News!";
		
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = getContacts(true, true);
		String nameList = "";
		for(CRMLeadStoreContact c : contacts.values()) {
			if(c.isPerson() && c.getFirstName() != null && c.getFirstName().length() > 0) {
				nameList += c.getFirstName() + ", ";
			}
		}
		// For names "A, B, ", the trailing ", " is cut to give "A, B", and the result then goes
		// through changeLastCommaToAndSign; with no names, the greeting is left without one.
		nameList = Utils.stringRemoveCharactersFromEnd(nameList, 2);
		nameList = Utils.changeLastCommaToAndSign(nameList);
		
		String message = "Hi " + nameList + "!";
		message += "\n\n";
		message += "Hope all is well! We are going to be in Booth #2081 at PCA in Vegas this year. If you are free, stop by and say hi!";
		message += "\n\n";
		message += "You can also schedule a meeting with us by going here: https://www.pos-vendor.example/tradeshow";
		message += "\n\n";
		message += "We always want to give our first attention to stores that we have already done a demo with. "
				+ "We are starting a new on boarding process and only accepting two stores as new customers every two weeks. "
				+ "Here is our calendar for implementation: https://www.pos-vendor.example/implementation-dates";
		message += "\n\n";
		message += "If you are interested in TORO still, then please schedule a time to get with us before PCA so we can get you on the calendar."
				+ " You can do this by booking a followup demo here: https://www.pos-vendor.example/schedule";
		message += "\n\n";
		message += "You can also just call me directly at 555-010-0100.";
		message += "\n\n";
		message += "Thank you, Alex @ TORO";
		
		// The clipboard gets the message, then the comma-joined recipient list, then the subject,
		// separated by blank lines.
		Utils.putStringOnClipboard(message + "\n\n" + emailList + "\n\n" + subject);
	}
}
