/*
 * A database-backed issue report record holding type, status, priority, release and scheduling
 * fields, plus its notes and a map of involved users keyed by user type. Rows are loaded by
 * createFromResultSet, which then attaches the stored user-information rows through addUser.
 * Saving goes through updateOrInsert, which relies on getQueryBuilder and getPreparedStatement
 * listing the same 17 columns in the same order. Tables are fed by getMetaData and getV, whose
 * column lists must stay aligned for each metadata index. The visibility and "needs input" checks
 * combine the creator, the users map and last-note information that is fetched lazily.
 */
package com.solvitor.hellasbae.issueReport.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import org.joda.time.DateTime;

public class IssueReport extends HBObjectDB implements Comparable<IssueReport>
{

	/**
	 * The two metadata indexes differ by one, so getV and getMetaData select their layouts by
	 * comparing against these exact values.
	 */
	public static final int MDI_BASIC = IssueReport.class.hashCode();
	public static final int MDI_FOR_RELEASE = IssueReport.class.hashCode() + 1;

	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static final int STATUS_NEW = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_WORKING = 2;
	public static final int STATUS_PENDING = 3;
	public static final int STATUS_NEEDS_INFORMATION = 4;
	public static final int STATUS_NEEDS_VERIFICATION = 5;
	public static final int STATUS_CLOSED = 6;
	public static final int STATUS_CLOSED_NON_ISSUE = 7;
	public static final int STATUS_TABLED = 8;
	public static final int STATUS_AVAILABLE_IN_NEXT_RELEASE = 9;
	public static final int STATUS_AVAILABLE_NOW = 10;
	public static final int STATUS_CLOSED_DUE_TO_NO_FEEDBACK = 11;

	/**
	 * Indexed by the STATUS_ constants, so the order must match them; for example,
	 * STATUS_NEEDS_INFORMATION (4) displays as "NEEDS INFO".
	 */
	public static final String[] STATUSES =
	{ "NEW", "OPEN", "WORKING", "PENDING", "NEEDS INFO", "NEEDS VERIFIED", "CLOSED", "CLOSED-NON ISSUE", "TABLED", "AVAILABLE IN NEXT RELEASE", "AVAILABLE NOW", "CLOSED-NO FEEDBACK" };

	/**
	 * Indexed by the TYPE_ constants, as is TYPES_SHORT below, so all three must stay in the same
	 * order.
	 */
	public static final String[] TYPES =
	{ "BUG", "CHANGE REQUEST", "NEW FUNCTIONALITY" };

	public static final String[] TYPES_SHORT =
	{ "B", "CR", "NF" };

	public static final int TYPE_BUG = 0;
	public static final int TYPE_RFC = 1;
	public static final int TYPE_NEW_FUNCTIONALITY = 2;

	public static final String[] MODULES =
	{ "UNKNOWN" };

	/**
	 * Parallel to the USER_TYPE_ constants, which are also part of the keys in the users map.
	 */
	public static final String[] USER_TYPES =
	{ "DEVELOPER", "CREATOR", "USER" };

	public static final int USER_TYPE_DEVELOPER = 0;
	public static final int USER_TYPE_CREATOR = 1;
	public static final int USER_TYPE_USER = 2;

	private int type;
	private DateTime dateTime;
	private String subject;
	private String content;
	private IssueReportPriority priority;
	private int status;
	private double hoursToComplete;
	private String tags;
	private String module;
	private LinkedList<IssueReportNote> notes;
	private Integer releaseId;
	private String releaseSubject;
	private String releaseNotes;
	private Integer releaseOrder;
	private DateTime dueDate;
	private DateTime autoCloseDate;
	private HBUserGlobal creatorUser;
	private IssueReportLastNoteInformation lastNote;
	private Integer accessFunctionId;
	private String accessFunctionName;
	/**
	 * Keyed by IssueReportUserInformation.buildKey(userType, user), so one person can hold
	 * separate entries as CREATOR and as USER.
	 */
	private HashMap<String, IssueReportUserInformation> users;

	// display
	private boolean userIsLastNoteProvider;

	/**
	 * The defaults assigned first are all replaced by the parameters below, except creatorUser,
	 * lastNote and users, which start empty and are filled through addUser.
	 */
	public IssueReport(Integer id, int type, DateTime dateTime, String subject, String content, IssueReportPriority priority, int status, double hoursToComplete, String tags, String module, LinkedList<IssueReportNote> notes,
		Integer releaseId, String releaseSubject, String releaseNotes, Integer releaseOrder, DateTime dueDate, Integer accessFunctionId, String accessFunctionName, DateTime autoCloseDate)
	{
		super(id);

		this.creatorUser = null;
		lastNote = null;
		users = new HashMap<>();
		this.notes = new LinkedList<>();
		this.releaseId = null;
		this.releaseSubject = null;
		this.releaseNotes = null;
		this.releaseOrder = 0;
		this.dueDate = null;
		this.autoCloseDate = null;
		this.accessFunctionId = null;
		this.accessFunctionName = null;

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
		this.accessFunctionId = accessFunctionId;
		this.accessFunctionName = accessFunctionName;
		this.autoCloseDate = autoCloseDate;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(DateTime dateTime)
	{
		this.dateTime = dateTime;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public IssueReportPriority getPriority()
	{
		return priority;
	}

	public void setPriority(IssueReportPriority priority)
	{
		this.priority = priority;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public double getHoursToComplete()
	{
		return hoursToComplete;
	}

	public void setHoursToComplete(double hoursToComplete)
	{
		this.hoursToComplete = hoursToComplete;
	}

	public String getIssueReportTags()
	{
		return tags;
	}

	public void setTags(String tags)
	{
		this.tags = tags;
	}

	public String getModule()
	{
		return module;
	}

	public void setModule(String module)
	{
		this.module = module;
	}

	public LinkedList<IssueReportNote> getNotes()
	{
		return notes;
	}

	/**
	 * Also registers the note's author in the users map, so adding a note can make its author able
	 * to see the report.
	 */
	public void addNote(IssueReportNote note)
	{
		notes.add(note);
		addUser(note.getUserInformation());
	}

	public void setNotes(LinkedList<IssueReportNote> notes)
	{
		this.notes = notes;
	}

	public Integer getReleaseId()
	{
		return releaseId;
	}

	public void setReleaseId(Integer releaseId)
	{
		this.releaseId = releaseId;
	}

	public String getReleaseSubject()
	{
		return releaseSubject;
	}

	public void setReleaseSubject(String releaseSubject)
	{
		this.releaseSubject = releaseSubject;
	}

	public String getReleaseNotes()
	{
		return releaseNotes;
	}

	public void setReleaseNotes(String releaseNotes)
	{
		this.releaseNotes = releaseNotes;
	}

	public Integer getReleaseOrder()
	{
		return releaseOrder;
	}

	public void setReleaseOrder(Integer releaseOrder)
	{
		this.releaseOrder = releaseOrder;
	}

	public DateTime getDueDate()
	{
		return dueDate;
	}

	public void setDueDate(DateTime dueDate)
	{
		this.dueDate = dueDate;
	}

	@Override
	public String toString()
	{
		return String.valueOf(id);
	}

	/**
	 * Builds a four-value row with status and the creator's store in place of type and priority,
	 * and needs creatorUser to be set because it reads that user's store.
	 */
	public Vector<Object> getVForRelease(DatabaseAccessGlobal db)
	{
		Vector<Object> v = new Vector<>();
		v.add(this);
		v.add(IssueReport.STATUSES[status]);
		v.add(releaseSubject);
		v.add(db.storeGetById(creatorUser.getStoreId()));
		return v;
	}

	/**
	 * Ascending order by numeric id; ties happen only between reports that share an id.
	 */
	public int compareTo(IssueReport bug)
	{
		return Integer.compare(id, bug.getId());
	}

	public int getCreatorStore()
	{
		return creatorUser.getStoreId();
	}

	public HBUserGlobal getCreatorUser()
	{
		return creatorUser;
	}

	/**
	 * For developer users, store id 1 is written onto the passed user object itself before the
	 * user-information entry is built from it.
	 */
	public void addUser(HBUserGlobal user, int type)
	{
		if (SystemAccess.userIsDev(user))
		{
			user.setStoreId(1);
		}

		IssueReportUserInformation irui = new IssueReportUserInformation(null, user.getId(), user.getStoreId(), this.id, type);

		addUser(irui);
	}

	/**
	 * Adding a CREATOR entry when a creator already exists demotes the old creator: their CREATOR
	 * key is removed and re-added as a USER entry, so earlier creators keep visibility. Every call
	 * then replaces the map with the key-sorted result of Utils.sortByKey.
	 */
	public void addUser(IssueReportUserInformation irui)
	{
		if (irui.getUserType() == IssueReport.USER_TYPE_CREATOR)
		{
			if (creatorUser != null)
			{
				users.remove(IssueReportUserInformation.buildKey(IssueReport.USER_TYPE_CREATOR, creatorUser));

				IssueReportUserInformation iruiOldCreator = new IssueReportUserInformation(null, creatorUser.getId(), creatorUser.getStoreId(), this.id, IssueReport.USER_TYPE_USER);

				users.put(iruiOldCreator.getKey(), iruiOldCreator);
			}

			creatorUser = irui.getUser();
		}

		users.put(irui.getKey(), irui);

		users = (HashMap<String, IssueReportUserInformation>) Utils.sortByKey(users);
	}

	/**
	 * Produces one release-note block; for example, a bug with id 42 yields "B #42 [Priority =
	 * <priority text>] - <release subject>", a CRLF, the release notes, and then two CRLFs as a
	 * separator.
	 */
	public String getReleaseNoteText()
	{
		return IssueReport.TYPES_SHORT[type] + " #" + id + " [Priority = " + getPriority().toString() + "] - " + releaseSubject + "\r\n" + releaseNotes + "\r\n\r\n";

	}

	/**
	 * Requires creatorUser to be set. Anyone in the creator's store and any developer can see the
	 * report, and otherwise any entry for the user under any of the three user types is enough.
	 */
	public boolean isUserAbleToSee(HBUser user)
	{
		boolean show = false;

		if (creatorUser.getStoreId() == user.getStoreId() || SystemAccess.userIsDev(user)) // show if someone is in the creator store
		{
			show = true;
		}
		else
		{
			if (users.containsKey(IssueReportUserInformation.buildKey(USER_TYPE_DEVELOPER, user.getGlobalUser()))) // these flags are set in addUser. they allow each user to see the issue reports that they are involved in
			{
				show = true;
			}
			else if (users.containsKey(IssueReportUserInformation.buildKey(USER_TYPE_CREATOR, user.getGlobalUser())))
			{
				show = true;
			}
			else if (users.containsKey(IssueReportUserInformation.buildKey(USER_TYPE_USER, user.getGlobalUser())))
			{
				show = true;
			}
		}

		return show;
	}

	/**
	 * The developer check comes first, so a developer who created the report is reported as
	 * DEVELOPER, not CREATOR.
	 */
	public int getUserType(HBUser user)
	{
		if (SystemAccess.userIsDev(user))
		{
			return USER_TYPE_DEVELOPER;
		}

		if (user.isSameUser(creatorUser))
		{
			return USER_TYPE_CREATOR;
		}

		return USER_TYPE_USER;
	}

	/**
	 * Goes through addUser, so the previous creator, if any, is kept as a USER entry.
	 */
	public void setCreatorUser(HBUserGlobal user)
	{
		addUser(user, IssueReport.USER_TYPE_CREATOR);
	}

	public HashMap<String, IssueReportUserInformation> getUsers()
	{
		return users;
	}

	/**
	 * Collapses the per-type entries by getUserKey, so a person listed as both CREATOR and USER
	 * appears once.
	 */
	public LinkedHashMap<String, HBUserGlobal> getUniqueUsers()
	{
		LinkedHashMap<String, HBUserGlobal> uniqueUsers = new LinkedHashMap<>();
		for (IssueReportUserInformation irui : users.values())
		{
			uniqueUsers.put(irui.getUserKey(), irui.getUser());
		}
		return uniqueUsers;
	}

	/**
	 * For MDI_BASIC, the 12 values map one-to-one, in order, onto the 12 columns built by
	 * getMetaData; a missing creator shows "UNKNOWN" for store and user, and a missing last note
	 * leaves two nulls. MDI_FOR_RELEASE gives four values matching its four columns, and any other
	 * index returns null.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			Vector<Object> v = new Vector<>();
			v.add(this);
			v.add(IssueReport.TYPES[type]);
			v.add(IssueReport.STATUSES[status]);
			v.add(priority);
			if (creatorUser != null)
			{
				v.add(SmokeUtils.getDatabaseGlobal().storeGetById(creatorUser.getStoreId()));
				v.add(SmokeUtils.getDatabaseGlobal().userGet(creatorUser));
			}
			else
			{
				v.add("UNKNOWN");
				v.add("UNKNOWN");
			}
			v.add(dateTime);
			v.add(subject);
			v.add(hoursToComplete);
			IssueReportLastNoteInformation irlni = getLastNote();
			if (getLastNote() != null)
			{
				v.add(irlni.getUser());
				v.add(irlni.getDateTime());
			}
			else
			{
				v.add(null);
				v.add(null);
			}
			v.add(autoCloseDate);
			return v;

		}
		else if (metaDataIndex == MDI_FOR_RELEASE)
		{
			Vector<Object> v = new Vector<>();
			v.add(this);
			v.add(IssueReport.TYPES[type]);
			v.add(priority);
			v.add(releaseSubject);
			return v;
		}
		return null;
	}

	/**
	 * Cached after the first non-null result; while the lookup returns null, every call queries
	 * again.
	 */
	private IssueReportLastNoteInformation getLastNote()
	{
		if (lastNote == null)
		{
			lastNote = SmokeUtils.getDatabaseGlobal().api_issueReportLastNoteInformationGetForIssueReportId(id);
		}

		return lastNote;
	}

	/**
	 * Column order here defines what getV must return for the same index; in the release layout,
	 * the "Resolution" column holds releaseSubject.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", IssueReport.class, null, 0, 50);
			HBTableColumn t1 = new HBTableColumn("Type", String.class, null, null, 200);
			HBTableColumn t2 = new HBTableColumn("Status", String.class, null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("Priority", IssueReportPriority.class, null, 0, 180);
			HBTableColumn t4 = new HBTableColumn("<html><center>Reporting<br>Store</html>", Store.class, null, null, 200);
			HBTableColumn t5 = new HBTableColumn("<html><center>Reporting<br>User</html>", HBUserGlobal.class, null, null, 200);
			HBTableColumn t6 = new HBTableColumn("<html><center>Reported<br>On</html>", DateTime.class, 67, 0, 200);
			HBTableColumn t7 = new HBTableColumn("Subject", String.class, null, null, 800);
			HBTableColumn t8 = new HBTableColumn("<html><center>Hours To<br>Complete</html>", Double.class, null, null, 100);
			HBTableColumn t10 = new HBTableColumn("<html><center>Last Note<br>From</html>", HBUserGlobal.class, null, null, 200);
			HBTableColumn t11 = new HBTableColumn("<html><center>Last Note<br>Reported On</html>", DateTime.class, 72, null, 220);
			HBTableColumn t12 = new HBTableColumn("<html><center>Auto Close<br>Date</html>", DateTime.class, 67, null, 220);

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
			data.addColumn(t12);

			data.setFontSize(12);
			data.setSelectionModeMultiple();

			return data;

		}
		else if (metaDataIndex == MDI_FOR_RELEASE)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>ID</html>", IssueReport.class, null, 0, 50);
			HBTableColumn t1 = new HBTableColumn("Type", String.class, null, null, 200);
			HBTableColumn t3 = new HBTableColumn("Priority", IssueReportPriority.class, null, 0, 180);
			HBTableColumn t7 = new HBTableColumn("Resolution", String.class, null, null, 800);

			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t3);
			data.addColumn(t7);

			data.setFontSize(12);
			data.setSelectionModeMultiple();

			return data;

		}

		return null;
	}

	/**
	 * True when no last note exists or someone other than this user wrote it.
	 */
	public boolean needsInputFromUser(HBUser user)
	{
		return !setBackgroundGray(user);
	}

	/**
	 * Loads the last note, then marks this user as its author when the id and store id match. A
	 * null user id is replaced by the fixed value 69000 so that the comparison still has an int.
	 */
	public boolean setBackgroundGray(HBUser user)
	{
		lastNote = getLastNote();

		Integer userIdInteger = user.getId();
		if (userIdInteger == null)
		{
			userIdInteger = 69000;
		}

		int userId = userIdInteger;
		int storeId = user.getStoreId();

		if (lastNote != null)
		{
			if (lastNote.isThisUser(userId, storeId))
			{
				userIsLastNoteProvider = true;
			}
		}

		return makeBackgroundGray();
	}

	public boolean makeBackgroundGray()
	{
		return userIsLastNoteProvider;
	}

	/**
	 * For every mode except 2, the 17 fields are bound at indexes 1 to 17 in the order of
	 * getQueryBuilder's columns, and the id follows at 18; for mode 2 only the id is bound, at
	 * index 1. A null priority fails at the getPriority().getPriority() call.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;

		if (updateOrInsert != 2)
		{
			ps.setInt(i++, getType());
			Utils.psSetParamAsTimestamp(ps, i++, getDateTime());
			ps.setString(i++, getSubject());
			ps.setString(i++, getContent());
			ps.setInt(i++, getPriority().getPriority());
			ps.setInt(i++, getStatus());
			ps.setDouble(i++, getHoursToComplete());
			ps.setString(i++, getIssueReportTags());
			ps.setString(i++, getModule());
			Utils.psSetParam(ps, i++, getReleaseId());
			ps.setString(i++, getReleaseSubject());
			ps.setString(i++, getReleaseNotes());
			Utils.psSetParam(ps, i++, getReleaseOrder());
			Utils.psSetParamAsDate(ps, i++, getDueDate());
			Utils.psSetParam(ps, i++, accessFunctionId);
			Utils.psSetParam(ps, i++, accessFunctionName);
			Utils.psSetParamAsTimestamp(ps, i++, autoCloseDate);
		}

		setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	/**
	 * These column names must keep the same order as the parameters bound in getPreparedStatement,
	 * with id as the WHERE column.
	 */
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("issueReports");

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
		qb.addColumn("accessFunctionId");
		qb.addColumn("accessFunctionName");
		qb.addColumn("autoCloseDate");

		qb.setWhereColumn("id");
		return qb;
	}

	/**
	 * A newly inserted report saves only one user row, the creator, under the id just assigned, so
	 * creatorUser must be set before the first save. An existing report re-saves every entry in
	 * the users map with its id set.
	 */
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		HBResults r = super.updateOrInsert(db);

		if (r.isNew())
		{
			HBUserGlobal creator = getCreatorUser();
			IssueReportUserInformation irui = new IssueReportUserInformation(null, creator.getId(), creator.getStoreId(), r.getId(), IssueReport.USER_TYPE_CREATOR);

			irui.updateOrInsert(db);
		}
		else
		{
			// save every user held in memory against this issue report
			for (IssueReportUserInformation irui : this.getUsers().values())
			{
				irui.setIssueReportId(r.getId());
				irui.updateOrInsert(db);
			}
		}
		return r;
	}

	public static int QUICK_REPLY_AUTO_CLOSE = 1;

	public void setAutoCloseDate(DateTime autoCloseDate)
	{
		this.autoCloseDate = autoCloseDate;
	}

	/**
	 * Sets the auto-close date to ten days from now and returns the notice text built from it.
	 */
	public String setAutoClose()
	{
		this.autoCloseDate = new DateTime().plusDays(10);
		return getQuickReplyAutoClose(this.autoCloseDate);
	}

	/**
	 * Only QUICK_REPLY_AUTO_CLOSE produces text, and any other index does nothing. The reply
	 * becomes a note by the given user with their computed user type, addNote registers that user,
	 * and then every note still without an id is written to the database.
	 */
	public void addQuickReply(DatabaseAccessGlobal db, HBUser user, int quickReplyIndex)
	{
		String s = null;

		if (quickReplyIndex == QUICK_REPLY_AUTO_CLOSE)
		{
			s = setAutoClose();
		}

		if (s != null)
		{
			HBUserGlobal globalUser = user.getGlobalUser();
			IssueReportNote note = new IssueReportNote(null, new IssueReportUserInformation(null, globalUser.getId(), globalUser.getStoreId(), this.getId(), this.getUserType(user)), new DateTime(), s, false);
			this.addNote(note);

			this.notes.size();

			for (IssueReportNote n : this.getNotes())
			{
				if (n.getId() == null)
				{
					n.updateOrInsert(db);
				}
			}

			StringBuffer newNotes = new StringBuffer();
			newNotes.append(note.getNoteForDisplay() + "\n\n");

		}

	}

	/**
	 * Formats the date from the autoCloseDate field with the full human-readable dash format, and
	 * repeats the report id twice in the message.
	 */
	public String getQuickReplyAutoClose(DateTime autoCloseDateTime)
	{
		return "Issue Report #" + this.getId() + " will auto close on " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(autoCloseDate.getMillis()) + ". If this is still an issue, please reply before then. If it is closed already, then create a new Issue Report asking to reopen Issue Report #" + this.getId() + ".";
	}

	/**
	 * Reads every column by name, defaulting a null releaseOrder to 0. The notes list starts
	 * empty, so notes are not loaded here. Stored user rows are added afterwards through addUser,
	 * and the CREATOR row sets creatorUser.
	 */
	public static IssueReport createFromResultSet(ResultSet rs, DatabaseAccessGlobal dbSupport) throws SQLException
	{
		int id = rs.getInt("id");
		int type = rs.getInt("type");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String subject = rs.getString("subject");
		String content = rs.getString("content");
		int priority = rs.getInt("priority");
		int status = rs.getInt("status");
		double hoursToComplete = rs.getDouble("hoursToComplete");
		String tags = rs.getString("tags");
		String module = rs.getString("module");
		Integer releaseId = Utils.resultSetGetInteger(rs, "releaseId");
		String releaseSubject = rs.getString("releaseSubject");
		String releaseNotes = rs.getString("releaseNotes");
		Integer releaseOrder = Utils.resultSetGetIntegerZeroIfNull(rs, "releaseOrder");
		DateTime dueDate = Utils.resultSetGetDateTimeFromDate(rs, "dueDate");
		Integer accessFunctionId = Utils.resultSetGetInteger(rs, "accessFunctionId");
		String accessFunctionName = Utils.resultSetGetString(rs, "accessFunctionName");
		LinkedList<IssueReportNote> notesList = new LinkedList<>();
		DateTime autoCloseDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "autoCloseDate");

		IssueReport issueReport = new IssueReport(id, type, dateTime, subject, content, new IssueReportPriority(priority), status, hoursToComplete, tags, module, notesList, releaseId, releaseSubject, releaseNotes,
			releaseOrder, dueDate, accessFunctionId, accessFunctionName, autoCloseDate);

		// users
		ArrayList<IssueReportUserInformation> iruis = dbSupport.issueReportUserInformationGetAllForIssueReport(id);
		for (IssueReportUserInformation irui : iruis)
		{
			issueReport.addUser(irui);
		}
		return issueReport;
	}

	public Integer getAccessFunctionId()
	{
		return accessFunctionId;
	}

	public String getAccessFunctionName()
	{
		return accessFunctionName;
	}

	public DateTime getAutoCloseDate()
	{
		return autoCloseDate;
	}

	public void setCreatedDate(DateTime newDateTime)
	{
		this.dateTime = newDateTime;
	}

	/**
	 * Counts the user's reports whose last note is missing or from someone else; for example, with
	 * three reports where the user wrote the last note on one, the count is 2.
	 */
	public static int getCountForUser(HBUser user)
	{
		int count = 0;
		// get all our issue reports
		LinkedHashSet<IssueReport> irs = SmokeUtils.getDatabaseGlobal().issueReportsGetForUser(user);
		// count the ones that need input
		for (IssueReport ir : irs)
		{
			if (ir.needsInputFromUser(user))
			{
				count++;
			}
		}

		return count;
	}
}
