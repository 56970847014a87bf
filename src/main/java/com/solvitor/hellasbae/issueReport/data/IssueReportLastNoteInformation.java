/*
 * Holds who wrote an issue report's latest note and when: the user id, the store id and a Joda
 * timestamp, built from a result set row with userid, storeid and datetime columns. isThisUser is
 * the matching check against a given user, and getUser resolves the author through SystemAccess on
 * each call.
 */
package com.solvitor.hellasbae.issueReport.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class IssueReportLastNoteInformation
{
	private int userId = -1;
	private int storeId = -1;
	private DateTime dateTime = null;
	
	public IssueReportLastNoteInformation(int userId, int storeId, DateTime dateTime)
	{
		this.userId = userId;
		this.storeId = storeId;
		this.dateTime = dateTime;
	}
	
	public static IssueReportLastNoteInformation createFromResultSet(ResultSet rs) throws SQLException
	{
		int userId = Utils.resultSetGetInteger(rs, "userid");
		int storeId = Utils.resultSetGetInteger(rs, "storeid");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "datetime");
		return new IssueReportLastNoteInformation(userId, storeId, dateTime);
	}
	
	/**
	 * For developer accounts only the user id is compared, so developer 5 working from store 3
	 * still matches a note saved as user 5 at store 7; every other user needs both ids to match.
	 */
	public boolean isThisUser(int userId, int storeId)
	{
		if (SystemAccess.userIsDev(userId))
		{
			return (this.userId==userId);
		}
		return(((this.storeId==storeId) && (this.userId==userId)));
	}
	
	public DateTime getDateTime(){return dateTime;}
	public void setDateTime(DateTime dateTime){this.dateTime=dateTime;}
	
	public HBUserGlobal getUser(){return SystemAccess.getUserGlobal(userId, storeId);}
}
