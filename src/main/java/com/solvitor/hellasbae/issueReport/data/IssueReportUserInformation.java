/*
 * Links a user, given by user id and store id, to an issue report in a role held in userType, and
 * stores that link in the issueReportUserInformation table. getQueryBuilder and
 * getPreparedStatement must agree on column order, and createFromResultSet reads the same columns
 * back. For Swing tables, getMetaData describes two columns that getV fills with the role label
 * and the object itself. The user record is looked up once through SystemAccess and cached.
 */
package com.solvitor.hellasbae.issueReport.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

public class IssueReportUserInformation extends HBObjectDB implements Comparable<IssueReportUserInformation>
{
	public static final int                          MDI_BASIC                = IssueReportUserInformation.class.hashCode();
	@Override
	public int getBasicMetaDataIndex(){return MDI_BASIC;}
	private Integer issueReportId = null;
	private int userType = -1;
	private int userId = -1;
	private int storeId = -1;
	
	
	
	
	public IssueReportUserInformation
	(
			Integer id, int userId, int storeId, 
			Integer issueReportId, 
			int userType)
	{
		super(id);
		this.userId = userId;
		this.storeId = storeId;
		this.issueReportId = issueReportId;
		this.userType = userType;
	}
	
	
	
	public int getUserId(){return userId;}
	public int getStoreId(){return storeId;}
	public Integer getIssueReportId(){return issueReportId;}
	public void setIssueReportId(Integer issueReportId){this.issueReportId=issueReportId;}
	public int getUserType(){return userType;}
	public void setUserType(int userType){this.userType=userType;}
	
	
	
	

	/**
	 * Orders by role, then by user id; storeId is ignored, so (type 1, user 5) comes before (type
	 * 1, user 8), which comes before (type 2, user 1).
	 */
	@Override
	public int compareTo(IssueReportUserInformation irui)
	{
		int result =  Integer.compare(userType, irui.getUserType());
		
		if (result == 0)
		{
			result = Integer.valueOf(this.userId).compareTo(irui.userId);
		}
		
		return result;
	}
	
	
	/**
	 * For type 2, user 15, store 3 the key is "2|15|3".
	 */
	public String getKey()
	{
		return buildKey(userType, userId, storeId);
	}
	
	
	/**
	 * Produces the same format from an HBUserGlobal, so it equals getKey for the same type, user
	 * and store.
	 */
	public static String buildKey(int userType, HBUserGlobal user)
	{
		return userType+"|"+user.getId()+"|"+user.getStoreId();
	}
	

	public static String buildKey(int userType, int userId, int storeId)
	{
		return userType+"|"+userId+"|"+storeId;
	}
	
	
	@Override
	public String toString()
	{
		HBUserGlobal u = getUser();
		String s = "UNKNOWN FOR NOW";
		if (u != null)
		{
			s = u.toString();
		}
		return s;
	}
	
	/**
	 * Row cells match the metadata columns: the role text, found by userType in
	 * IssueReport.USER_TYPES, then this object, shown through toString.
	 */
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<>();
		v.addElement(IssueReport.USER_TYPES[userType]);
		v.addElement(this);
		return v;
	}
	
	/**
	 * Only MDI_BASIC yields metadata; any other index returns null.
	 */
	static public HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>User<br>Role</html>",String.class,null,Integer.valueOf(JLabel.LEFT),Integer.valueOf(100));
			HBTableColumn t1 = new HBTableColumn("<html><center>Name</html>",IssueReportUserInformation.class,null,Integer.valueOf(JLabel.LEFT),Integer.valueOf(100));
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	


	/**
	 * Only mode 1, an update, and mode 0, an insert that requests generated keys, prepare a
	 * statement; values bind as issuereportid, userid, storeid, type, with the id at 5 only for an
	 * update.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(),Statement.RETURN_GENERATED_KEYS);
		}
				
		int i = 1;
		// Bound through Utils.psSetParam rather than setInt because issueReportId is an Integer
		// that may be null.
		Utils.psSetParam(ps,i++,getIssueReportId());
		ps.setInt(i++, userId);
		ps.setInt(i++, storeId);
		ps.setInt(i++, getUserType());
		
		if (updateOrInsert == 1)
		{
			ps.setInt(i++, getId());
		}
		return ps;
	}
	
	
	 @Override
	 public QueryBuilderNew getQueryBuilder()
	 {
		 // The order of the columns fixes the parameter positions in getPreparedStatement.
		 QueryBuilderNew qb = new QueryBuilderNew("issueReportUserInformation");
		 qb.setTableName("issueReportUserInformation");
		 qb.addColumn("issuereportid");
		 qb.addColumn("userid");
		 qb.addColumn("storeid");
		 qb.addColumn("type");
		 qb.setWhereColumn("id");
		 return qb;
	 }
	 
	 
	 public static IssueReportUserInformation createFromResultSet(ResultSet rs) throws SQLException
	 {
		 int id = rs.getInt("id");
		 // getInt gives 0 for a SQL NULL, so such a row gets issueReportId 0 rather than null.
		 int issueReportId = rs.getInt("issuereportid");
		 int userId = rs.getInt("userid");
		 int storeId = rs.getInt("storeid");
		 int userType = rs.getInt("type");
		 return new IssueReportUserInformation(id, userId, storeId, issueReportId, userType);
	 }
		
	 public String getUserKey()
	 {
		 return SmokeUtils.getUserKey(userId, storeId);
	 }
	 
	 
	 
	 /**
	  * Lazily filled by getUser; a null lookup result leaves it null, so the next call looks the
	  * user up again.
	  */
	 HBUserGlobal userGlobal = null;
	 public HBUserGlobal getUser()
	 {
		 if (userGlobal==null)
		 {
			 userGlobal = SystemAccess.getUserGlobal(userId, storeId);
		 }
		 return userGlobal;
	 }

	
	
	
	
	

	
}
