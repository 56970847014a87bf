/*
 * Keeps one note on an issue report and persists it through the HBObjectDB pair getQueryBuilder
 * and getPreparedStatement, which must list the same seven columns in the same order. Both
 * constructors end in updateNewFields, so a note built from a user-information link alone copies
 * that link's user, store and report ids. createFromResultSet loads a stored row and resolves its
 * user-information link through the database access object. getNoteForDisplay turns the note into
 * a header line followed by the text, resolving the author lazily through getUserCore.
 */
package com.solvitor.hellasbae.issueReport.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class IssueReportNote extends HBObjectDB
{	
	public static final int                          MDI_BASIC                = IssueReportNote.class.hashCode();
	@Override
	public int getBasicMetaDataIndex(){return MDI_BASIC;}
	
	private IssueReportUserInformation userInformation = null;
	private Integer storeId = null;
	private Integer userId = null;
	private Integer issueReportId = null;
	private DateTime datetime = null;
	private String note = null;
	private boolean readBySupport = false;
	
	private HBUserGlobal user = null;
	
	public IssueReportNote
	(
			Integer id, Integer issueReportId, IssueReportUserInformation userInformation, Integer storeId, Integer userId, 
			DateTime datetime, String note, boolean readBySupport
	)
	{
		super(id);
		this.issueReportId = issueReportId;
		this.userInformation = userInformation;
		this.storeId = storeId;
		this.userId = userId;
		this.datetime = datetime;
		this.note = note;
		this.readBySupport = readBySupport;
		// Needs a non-null userInformation whenever any of the three ids is still null.
		updateNewFields();
	}
	
	public IssueReportNote
	(
			Integer id, IssueReportUserInformation userInformation,
			DateTime datetime, String note, boolean readBySupport
	)
	{
		super(id);
		this.userInformation = userInformation;
		this.datetime = datetime;
		this.note = note;
		this.readBySupport = readBySupport;
		updateNewFields();
	}
	
	/**
	 * Builds "<time> -> <author> @ <place>", a newline, then the note; developers get the system
	 * name plus " Development Team" as the place, others the name of the store found by storeId,
	 * or "Unknown Store ID=4" when store 4 is not found.
	 */
	public String getNoteForDisplay()
	{
		String s = "";
		// datetime must be non-null here, since its millis are read directly.
		s+=Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(datetime.getMillis());
		s+=" -> ";
		HBUserGlobal user = getUserCore();
		if (user!=null)
		{
			s+=user.getName();
		}
		else
		{
			s+="User Unknown ID="+userId;
		}
		if (SystemAccess.userIsDev(user))
		{
			s+=" @ "+SMoKEMetaData.getSystemName()+" Development Team";
		}
		else
		{	
			Store store = SmokeUtils.getDatabaseGlobal().storeGetById(storeId);
			if (store != null)
			{
				s+=" @ "+store.getName();
			}
			else
			{
				s+=" @ Unknown Store ID="+storeId;
			}
		}
		s+="\n";
		s+=note;
		return s;
	}
	
	public int getIssueReportId()
	{
		// Unboxes issueReportId, so it must have been set, normally by updateNewFields.
		return issueReportId;
	}
	
	/**
	 * Caches the looked-up user after the first successful lookup; a null result is not cached, so
	 * the lookup runs again next time.
	 */
	public HBUserGlobal getUserCore()
	{
		if (user == null)
		{
			user = SystemAccess.getUserGlobal(userId, storeId);
		}
		return user;
	}
	
	public DateTime getDatetime()
	{
		return datetime;
	}
	
	public String getNote()
	{
		return note;
	}
	
	public boolean isReadBySupport()
	{
		return readBySupport;
	}
	
	
	@Override
	public Vector<Object> getV(int vectorToGet){return null;}


	/**
	 * JDBC getInt gives 0 for a SQL NULL id or link id; ids read as null are later filled by the
	 * constructor from the resolved user information.
	 */
	public static IssueReportNote createFromResultSet(DatabaseAccessGlobal db, ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		Integer issueReportId = Utils.resultSetGetInteger(rs, "issueReportId");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		int issueReportUserInformationId = rs.getInt("issueReportUserInformationId");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String note =  rs.getString("note");
		boolean readBySupport = Utils.resultSetGetBooleanFalseIfNull(rs, "readBySupport");
		IssueReportUserInformation irui = db.issueReportUserInformationGet(issueReportUserInformationId);
		return new IssueReportNote(id,issueReportId,irui,storeId,userId,dateTime,note,readBySupport);
	}



	/**
	 * True when any of the three copied ids is missing, which is the only case in which
	 * updateNewFields overwrites them.
	 */
	public boolean isNotUpdated()
	{
		return (userId==null || storeId==null || issueReportId==null);
	}
	
	public IssueReportUserInformation getUserInformation()
	{
		return userInformation;
	}
	
	public void updateNewFields()
	{
		if (isNotUpdated())
		{
			userId = userInformation.getUserId();
			storeId = userInformation.getStoreId();
			issueReportId = userInformation.getIssueReportId();
		}
	}
	
	/**
	 * Parameters 1 to 7 follow the column order of getQueryBuilder, and setIdToPreparedSet binds
	 * the id next at 8; when updateOrInsert is 2 the values are skipped and only the id is bound,
	 * at index 1.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{		
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, userInformation.getId());
			Utils.psSetParamAsTimestamp(ps, i++, datetime); 
			Utils.psSetParam(ps, i++, note);
			Utils.psSetParam(ps, i++, readBySupport);
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParam(ps, i++, storeId);
			Utils.psSetParam(ps, i++, issueReportId);
		}
		setIdToPreparedSet(ps,i++,updateOrInsert);
		return ps;
	}
	
	 @Override
	 public QueryBuilderNew getQueryBuilder()
	 {
		 // The order of addColumn calls fixes the parameter positions used in
		 // getPreparedStatement.
		 QueryBuilderNew qb = new QueryBuilderNew("issueReportNotes");
		 qb.addColumn("issueReportUserInformationId");
		 qb.addColumn("datetime");
		 qb.addColumn("note");
		 qb.addColumn("readBySupport");
		 qb.addColumn("userId");
		 qb.addColumn("storeId");
		 qb.addColumn("issueReportId");
		 qb.setWhereColumn("id");
		 return qb;
	 }	
}
