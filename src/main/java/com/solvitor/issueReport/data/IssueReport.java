/*
 * Models one issue report (bug, change request or new functionality) with its status, priority,
 * release details, notes and the users tied to it. It can render itself as a table row and save
 * itself. The users map and creatorUser are kept in step by addUser, and isUserAbleToSee and
 * getUserType read them. getV must produce values in the column order that getMetaData declares,
 * and getPreparedStatement must bind parameters in the column order that getQueryBuilder lists.
 * updateOrInsert saves the issue first and then its user entries under the id that save returns.
 * makeBackgroundGray only reports true after setBackgroundGray has run for the viewing user.
 */
package com.solvitor.issueReport.data;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.common.DatabaseAccessSupport;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class IssueReport extends HBObjectDB implements Comparable<IssueReport> { 
	/**
	 * Taken from the class's identity hash, so it is not a fixed number and should only be
	 * compared within one run; getV and getMetaData respond to this index and to no other.
	 */
	public static final int MDI_BASIC = IssueReport.class.hashCode();
	@Override
	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}
	
	/**
	 * Each status code is an index into STATUSES, so their order must match: for example
	 * STATUS_CLOSED 6 reads "CLOSED" and STATUS_CLOSED_DUE_TO_NO_FEEDBACK 11 reads "CLOSED-NO
	 * FEEDBACK".
	 */
	public static final int STATUS_NEW        = 0;
	public static final int STATUS_OPEN       = 1;
	public static final int STATUS_WORKING    = 2;
	public static final int STATUS_PENDING    = 3;
	public static final int STATUS_NEEDS_INFORMATION = 4;
	public static final int STATUS_NEEDS_VERIFICATION = 5;
	public static final int STATUS_CLOSED = 6;
	public static final int STATUS_CLOSED_NON_ISSUE = 7;
	public static final int STATUS_TABLED = 8;
	public static final int STATUS_AVAILABLE_IN_NEXT_RELEASE = 9;
	public static final int STATUS_AVAILABLE_NOW = 10;
	public static final int STATUS_CLOSED_DUE_TO_NO_FEEDBACK = 11;
	public static final String[] STATUSES = new String[]{"NEW", "OPEN", "WORKING", "PENDING", "NEEDS INFO", 
		"NEEDS VERIFIED", "CLOSED", "CLOSED-NON ISSUE", "TABLED", "AVAILABLE IN NEXT RELEASE", "AVAILABLE NOW", "CLOSED-NO FEEDBACK"};
	
	/**
	 * Type codes index both TYPES and TYPES_SHORT, so TYPE_RFC 1 shows as "CHANGE REQUEST" or
	 * "CR".
	 */
	public static final int       TYPE_BUG = 0; 
	public static final int                 TYPE_RFC = 1; 
	public static final int      TYPE_NEW_FUNCTIONALITY = 2;
	
	public static final String[]     TYPES = new String[]{"BUG", "CHANGE REQUEST", "NEW FUNCTIONALITY"};
	public static final String[]     TYPES_SHORT = new String[]{"B", "CR", "NF"};
	public static final String[]     MODULES = new String[]{"UNKNOWN"};
	/**
	 * Indexed by the USER_TYPE_* codes declared further down (0 developer, 1 creator, 2 user);
	 * IssueReportNote uses it for its display text.
	 */
	public static final String[]     USER_TYPES = new String[]{"DEVELOPER", "CREATOR", "USER"};
	/**
	 * The -1 defaults for type and status are outside the lookup arrays, so getV, getVForRelease
	 * and getReleaseNoteText need real codes to be set first.
	 */
	private int    type    = -1;
	private DateTime dateTime = null;
	private String subject = null;
	private String content = null;
	private IssueReportPriority priority = null;
	private int            status = -1;
	private double hoursToComplete = 0;
	private String tags = null;
	private String module = null;
	private LinkedList<IssueReportNote> notes = new LinkedList<IssueReportNote>();
	
	private Integer releaseId = null;
	private String releaseSubject = null;
	private String releaseNotes = null;
	private Integer releaseOrder = 0;
	private DateTime dueDate = null;

	//When a a note is added to an issue, it is tied to the storeId and userId of the person making the note,
	//but we always list the creatorUser. So for example, if "user A at store 101" reports the issue,
	//even if "user B at store 204" adds a note to the issue, "user A at store 101" will always be 
	//listed as the owner of the issue.
	private HBUserGlobal creatorUser = null;
	
	/**
	 * Reloaded from the database by getV and setBackgroundGray rather than taken from the notes
	 * list.
	 */
	private IssueReportNote lastNote = null;
	/**
	 * Keyed by IssueReportUserInformation keys, which combine a user type with a user, so one
	 * person can hold several entries; addUser replaces the map with a key-sorted copy.
	 */
	private HashMap<String, IssueReportUserInformation> users = new HashMap<String, IssueReportUserInformation>();
	
	//Flag that is set true if the viewing user is the user who has left the last note. This tells us
	//we should make the background gray.
	private boolean userIsLastNoteProvider = false;
	
	/**
	 * The constructor sets neither creatorUser nor users, and the notes passed in are stored as
	 * given without being registered as users; setCreatorUser or addUser has to follow before the
	 * visibility and display methods can use the creator.
	 */
	public IssueReport(Integer id, int type, DateTime dateTime, String subject, String content, 
			IssueReportPriority priority, int status, double hoursToComplete, 
			String tags, String module, LinkedList<IssueReportNote> notes, Integer releaseId, String releaseSubject,
			String releaseNotes, Integer releaseOrder, DateTime dueDate){
		super(id);
		this.type = type;
		this.dateTime = dateTime;
		this.subject = subject;
		this.content = content;
		this.priority = priority;
		this.status = status; 
		this.hoursToComplete = hoursToComplete;
		this.tags = tags;
		this.module = module;
		this.notes = notes;
		this.releaseId = releaseId;
		this.releaseSubject = releaseSubject;
		this.releaseNotes = releaseNotes;
		this.releaseOrder = releaseOrder;
		this.dueDate = dueDate;
	}
	public int getType(){return type;}
	public void setType(int type){this.type = type;}
	
	public DateTime getDateTime(){return dateTime;}
	public void setDateTime(DateTime dateTime){this.dateTime = dateTime;}
	
	public String getSubject(){return subject;}
	public void setSubject(String subject){this.subject = subject;}
	
	public String getContent(){return content;}
	public void setContent(String content){this.content = content;}
	
	public IssueReportPriority getPriority(){return priority;}
	public void setPriority(IssueReportPriority priority){this.priority = priority;}
	
	public int getStatus(){return status;}
	public void setStatus(int status){this.status = status;}
	
	public double getHoursToComplete(){return hoursToComplete;}
	public void setHoursToComplete(double hoursToComplete){this.hoursToComplete = hoursToComplete;}
	
	public String getIssueReportTags(){return tags;}
	public void setTags(String tags){this.tags = tags;}
	
	public String getModule(){return module;}
	public void setModule(String module){this.module = module;}
	
	public LinkedList<IssueReportNote> getNotes(){return notes;}
	/**
	 * Besides storing the note, this registers its author through addUser, so a note whose info
	 * has the creator type makes that author the new creator.
	 */
	public void addNote(IssueReportNote note){notes.add(note); this.addUser(note.getUserInfo());}
	public void setNotes(LinkedList<IssueReportNote> notes){this.notes = notes;}
	
	public Integer getReleaseId(){return releaseId;}
	public void    setReleaseId(Integer releaseId){this.releaseId = releaseId;}
	
	public String getReleaseSubject(){return releaseSubject;}
	public void   setReleaseSubject(String releaseSubject){this.releaseSubject = releaseSubject;}
	
	public String getReleaseNotes(){return releaseNotes;}
	public void   setReleaseNotes(String releaseNotes){this.releaseNotes = releaseNotes;}
	
	public Integer getReleaseOrder(){return releaseOrder;}
	public void    setReleaseOrder(Integer releaseOrder){this.releaseOrder = releaseOrder;}
	
	public DateTime getDueDate(){return dueDate;}
	public void     setDueDate(DateTime dueDate){this.dueDate = dueDate;}
	
	@Override
	public String toString(){
		// The ID column holds the object itself, so this makes that cell read as the issue's
		// number.
		return String.valueOf(id);
	}
	
	/**
	 * Builds the release-view row: the issue, its status text, its release subject and its
	 * creator's store. Unlike getV this has no null check, so creatorUser must be set.
	 */
	public Vector<Object> getVForRelease(DatabaseAccessSupport db){
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.add(STATUSES[status]);
		v.add(releaseSubject);
		v.add(db.storeGetById(creatorUser.getStoreId()));
		return v;
	}

	@Override
	public int compareTo(IssueReport bug) {
		// Orders issues by ascending id.
		return Integer.compare(this.id, bug.getId());
	}

	public int getCreatorStore(){
		return this.creatorUser.getStoreId();
	}
	public HBUserGlobal getCreatorUser(){
		return this.creatorUser;
	}
	/// Fill users tree with users. If it is a developer, save the user as storeId 1
	public void addUser(HBUserGlobal user, int type){
		if(SystemAccess.userIsDev(user)){
			user.setStoreId(1);
		}
		IssueReportUserInformation irui = new IssueReportUserInformation(null, user, this.id, type);
		addUser(irui);
	}
	/**
	 * When a creator entry arrives, the previous creator's entry is removed under key type 1, the
	 * value of USER_TYPE_CREATOR, and put back as a plain user. For example, if A created the
	 * issue and B is then set as creator, A stays listed as USER and B becomes the creator.
	 */
	public void addUser(IssueReportUserInformation irui){
		if(irui.getUserType() == USER_TYPE_CREATOR){
			if(creatorUser != null){
				users.remove(IssueReportUserInformation.buildKey(1, creatorUser));
				//The old creator gets put into the list as a user. Their storeId is their own and not set to 1 for devs.
				IssueReportUserInformation iruiOldCreator = new IssueReportUserInformation(null, creatorUser, id, USER_TYPE_USER);
				users.put(iruiOldCreator.getKey(), iruiOldCreator);
			}
			this.creatorUser = irui.getUser();
		}
		users.put(irui.getKey(), irui);
		users = (HashMap<String, IssueReportUserInformation>) Utils.sortByKey(users);
	}
	
	public String getReleaseNoteText(){
		// For example, type 0, id 42 and priority HIGH give "B #42 [Priority = HIGH] - " then the
		// release subject, CRLF, the release notes and a blank line; priority must not be null.
		return TYPES_SHORT[type] + " #" + id + " [Priority = " + this.getPriority().toString() + "] - " + releaseSubject + "\r\n" + releaseNotes + "\r\n\r\n";
	}
	
	/**
	 * A user may see the issue if they share the creator's store, are a developer, or hold an
	 * entry of any of the three user types; creatorUser must be set.
	 */
	public boolean isUserAbleToSee(HBUser user){
		boolean show = false;
		if(creatorUser.getStoreId() == user.getStoreId() || SystemAccess.userIsDev(user)){
			show = true;
		}else if(users.containsKey(IssueReportUserInformation.buildKey(USER_TYPE_DEVELOPER,user.getGlobalUser()))){
			show = true;
		}else if(users.containsKey(IssueReportUserInformation.buildKey(USER_TYPE_CREATOR,  user.getGlobalUser()))){
			show = true;
		}else if(users.containsKey(IssueReportUserInformation.buildKey(USER_TYPE_USER,     user.getGlobalUser()))){
			show = true;
		}
		return show;
	}
	/**
	 * The developer check comes first, so a developer who created the issue is still reported as a
	 * developer.
	 */
	public int getUserType(HBUser user){
		if(SystemAccess.userIsDev(user)){
			return USER_TYPE_DEVELOPER;
		}
		if(user.isSameUser(this.creatorUser)){
			return USER_TYPE_CREATOR;
		}else{
			return USER_TYPE_USER;
		}
	}
	public void setCreatorUser(HBUserGlobal user){
		addUser(user, USER_TYPE_CREATOR);
	}
	public HashMap<String, IssueReportUserInformation> getUsers(){return users;}
	/**
	 * Merges entries that belong to the same user, for example one person listed as both creator
	 * and user, into one item keyed by the user's own key, in the users map's iteration order.
	 */
	public LinkedHashMap<String, HBUserGlobal> getUniqueUsers(){
		LinkedHashMap<String, HBUserGlobal> uniqueUsers = new LinkedHashMap<String, HBUserGlobal>();
		for(IssueReportUserInformation irui : users.values()){
			uniqueUsers.put(irui.getUser().getKey(), irui.getUser());
		}
		return uniqueUsers;
	}
	@Override
	public Vector<Object> getV(int vectorIndex) {
		if(vectorIndex == MDI_BASIC){
			Vector<Object> v = new java.util.Vector<Object>();
			v.add(this);
			v.add(TYPES[type]);
			v.add(STATUSES[status]);
			v.add(priority);
			// Without a creator, both the store and the user columns show "UNKNOWN" instead of
			// querying.
			if(creatorUser != null){
				v.add(SmokeUtils.getDatabaseSupport().storeGetById(creatorUser.getStoreId()));
				v.add(SmokeUtils.getDatabaseSupport().userGet(creatorUser));
			}else{
				v.add("UNKNOWN");
				v.add("UNKNOWN");
			}
			v.add(dateTime);
			v.add(subject);
			v.add(hoursToComplete);
			
			//Get last note
			this.lastNote = SmokeUtils.getDatabaseSupport().issueReportNoteGetLastForIssueId(this.id);
			if(this.lastNote != null){
				v.add(SmokeUtils.getDatabaseSupport().userGet(lastNote.getUserCore()));
				v.add(this.lastNote.getDatetime());
			}else{
				v.add("No notes yet.");
				v.add(null);
			}
			return v;
		}else{
			return null;
		}
	}
	/**
	 * Only the basic index gets a layout; any other index returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		if(metaDataIndex == MDI_BASIC){
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", IssueReport.class,             null, 0, 50);
			HBTableColumn t1 = new HBTableColumn("Type",                                        String.class, 	null, null, 200);
			HBTableColumn t2 = new HBTableColumn("Status",                                      String.class, 	null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("Priority",									IssueReportPriority.class, null, 0, 180);
			HBTableColumn t4 = new HBTableColumn("<html><center>Reporting<br>Store</html>",     Store.class, null, null, 200);
			HBTableColumn t5 = new HBTableColumn("<html><center>Reporting<br>User</html>",      HBUserGlobal.class,  null, null, 200);
			HBTableColumn t6 = new HBTableColumn("<html><center>Reported<br>On</html>",         DateTime.class,        67,    0, 200);
			HBTableColumn t7 = new HBTableColumn("Subject",                                     String.class, 	null, null, 800);
			HBTableColumn t8 = new HBTableColumn("<html><center>Hours To<br>Complete</html>",   Double.class,        null, null, 100);
			HBTableColumn t10 = new HBTableColumn("<html><center>Last Note<br>From</html>",      String.class, null, null, 200);
			// There is no t9, so the eleven columns match the eleven values that getV returns.
			HBTableColumn t11 = new HBTableColumn("<html><center>Last Note<br>Reported On</html>", DateTime.class,70, null, 220);
			
			// Marks the ID column as holding the issue object itself rather than a plain value.
			t0.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t10);
			data.addColumn(t11);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
	/**
	 * Developers are compared under storeId 1, which matches how addUser stores them. The flag is
	 * only set to true here and is never cleared, so it stays true for this object once a match is
	 * found.
	 */
	public void setBackgroundGray(HBUser user){
		this.lastNote = SmokeUtils.getDatabaseSupport().issueReportNoteGetLastForIssueId(this.id);
		Integer userId = user.getId();
		int storeId = user.getStoreId();
		if(SystemAccess.userIsDev(userId.intValue())){storeId = 1;}
		if(lastNote != null){
			if(lastNote.getUserCore().getStoreId() == storeId && lastNote.getUserCore().getId().equals(userId)){
				this.userIsLastNoteProvider  = true;
			}
		}
	}
	@Override
	public boolean makeBackgroundGray(){
		return this.userIsLastNoteProvider;
	}
	//// SQL-RELATED
	public static final int USER_TYPE_DEVELOPER = 0;
	/**
	 * USER_TYPE_CREATOR is 1, the same value as the literal key type that addUser uses to remove
	 * the old creator.
	 */
	public static final int USER_TYPE_CREATOR   = 1;
	public static final int USER_TYPE_USER      = 2;

	@Override
	public PreparedStatement getPreparedStatement(java.sql.Connection db,
			int updateOrInsert) throws SQLException {
		// Only 0 and 1 are handled; any other value leaves ps null, and the first setInt call then
		// fails.
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1){ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		}else if(updateOrInsert == 0){ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);}
		// Parameters follow the column order in getQueryBuilder; on an update the id is bound
		// last, for the where column.
		int i=1;
		ps.setInt(i++, this.getType());
		Utils.psSetParamAsTimestamp(ps, i++, this.getDateTime());
		ps.setString(i++, this.getSubject());
		ps.setString(i++, this.getContent());
		// Stores only the numeric priority code, and priority must not be null.
		ps.setInt(i++, this.getPriority().getPriority());
		ps.setInt(i++,  this.getStatus());
		ps.setDouble(i++, this.getHoursToComplete());
		ps.setString(i++, this.getIssueReportTags());
		ps.setString(i++, this.getModule());
		Utils.psSetParam(ps, i++,  this.getReleaseId());
		ps.setString(i++, this.getReleaseSubject());
		ps.setString(i++, this.getReleaseNotes());
		Utils.psSetParam(ps, i++, this.getReleaseOrder());
		Utils.psSetParamAsDate(ps, i++, this.getDueDate());
		if(updateOrInsert == 1){ps.setInt(i++, this.getId());}
		return ps;
	}
	@Override
	public QueryBuilder getQueryBuilder(){
		// Binding in getPreparedStatement depends on this column order. id is the where column and
		// is not part of the list.
		QueryBuilder qb = new QueryBuilder("issueReports");
		qb.setTableName("issueReports");
		qb.addColumn("type");
		qb.addColumn("datetime");
		qb.addColumn("subject");
		qb.addColumn("content");
		qb.addColumn("priority");
		qb.addColumn("status");
		qb.addColumn("hoursToComplete");
		qb.addColumn("tags");
		qb.addColumn("module");
		qb.addColumn("releaseId");
		qb.addColumn("releaseSubject");
		qb.addColumn("releaseNotes");
		qb.addColumn("releaseOrder");
		qb.addColumn("dueDate");
		
		qb.setWhereColumn("id");
		return qb;
	}
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db){
		// For a new record only a creator entry is saved, under the newly returned id, and any
		// other entries in users are not saved. For an existing record every entry receives the id
		// and is saved.
		HBResults r = super.updateOrInsert(db);
		//Update users. If it is a new record, make the creator user the user who created the record
		if(r.isNew()){
			IssueReportUserInformation irui = new IssueReportUserInformation(null,  this.getCreatorUser(), r.getId(), IssueReport.USER_TYPE_CREATOR);
			irui.updateOrInsert(db);
		}else{
			//It is not new, so give the record's id to all the users and save them
			for(IssueReportUserInformation irui : this.getUsers().values()){
				irui.setIssueReportId(r.getId());
				irui.updateOrInsert(db);
			}
		}
		return r;
	}
}
