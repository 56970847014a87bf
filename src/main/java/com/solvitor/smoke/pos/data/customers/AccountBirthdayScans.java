/*
 * Records one scan of an account holder's birthday by a user and maps it to the
 * accountbirthdayscans table. The short constructor stamps the current time and saves the row at
 * once through updateOrInsert. The full constructor rebuilds a row that createFromResultSet has
 * read, without saving it. getPreparedStatement binds parameters in the column order declared by
 * getQueryBuilder, and getV and getMetaData present the same values as table columns.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SmokeUtils;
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

import org.joda.time.DateTime;

public class AccountBirthdayScans extends HBObjectDB {
	/**
	 * Both indexes are derived from the class hash code; the +1 keeps the two indexes of this
	 * class distinct.
	 */
	public static final int MDI_BASIC=AccountBirthdayScans.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY=AccountBirthdayScans.class.hashCode()+1;

	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private Integer accountId=null;
	private Integer userId=null;
	private DateTime birthday=null;
	private DateTime scannedTimestamp=null;

	public AccountBirthdayScans(Integer accountId,Integer userId,DateTime birthday) {
		super(null);

		this.accountId=accountId;
		this.userId=userId;
		this.birthday=birthday;
		// The scan time is taken at construction, just before the save.
		this.scannedTimestamp=DateTime.now();
		
		// Saving inside the constructor means that creating this object writes to the database
		// immediately.
		updateOrInsert(SmokeUtils.getDB());
	}
	
	public AccountBirthdayScans(Integer id,Integer accountId,Integer userId,DateTime birthday,DateTime scannedTimestamp) {
		super(id);

		this.accountId=accountId;
		this.userId=userId;
		this.birthday=birthday;
		this.scannedTimestamp=scannedTimestamp;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db,int updateOrInsert) throws SQLException {
		PreparedStatement ps=buildPreparedStatement(db,updateOrInsert);

		int i=1;

		// For mode 2 only the id parameter is set. Otherwise the four values are bound from index
		// 1, in the builder's column order, and setIdToPreparedSet receives the next index, which
		// is 5 (or 1 in mode 2).
		if(updateOrInsert!=2) {
			Utils.psSetParam(ps, i++, accountId);
			
			Utils.psSetParam(ps, i++, userId);
			
			Utils.psSetParamAsDate(ps, i++, birthday);
			
			Utils.psSetParamAsTimestamp(ps, i++, scannedTimestamp);
		}
		
		super.setIdToPreparedSet(ps,i++,updateOrInsert);

		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb=new QueryBuilderNew("accountbirthdayscans");
		
		qb.addColumn("accountId");
		qb.addColumn("userId");
		qb.addColumn("birthday");
		qb.addColumn("scannedTimestamp");
		
		// The id is the only where column, and it is matched after the four value columns.
		qb.addWhereColumn("id");
		
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v=new Vector<>();

		// MDI_BASIC yields five cells in the column order of getMetaData; the toString-only index
		// yields just the object, and any other index yields an empty vector.
		if(metaDataIndex==MDI_BASIC) {
				v.addElement(this);
				v.addElement(accountId);
				v.addElement(userId);
				v.addElement(birthday);
				v.addElement(scannedTimestamp);
		}
		else if(metaDataIndex==MDI_BASIC_TO_STRING_ONLY) {
				v.addElement(this);
		}
		
		return v;
	}
	@Override
	public String toString() {
		// The object column shows the database id.
		return String.valueOf(this.id);
	}
	
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		HBTableMetaData data=new HBTableMetaData(user,callback,metaDataIndex);
		
		HBTableColumn tc0=new HBTableColumn("<html><center>&nbsp;<br>Id</html>",AccountBirthdayScans.class,null,0,50);
		HBTableColumn tc1=new HBTableColumn("<html><center>accountId</html>",Integer.class,null,0,50);
		HBTableColumn tc2=new HBTableColumn("<html><center>userId</html>",Integer.class,null,0,50);
		HBTableColumn tc3=new HBTableColumn("<html><center>birthday</html>",DateTime.class,67,2,50);
		HBTableColumn tc4=new HBTableColumn("<html><center>scannedTimestamp</html>",DateTime.class,70,2,50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);

		// Column 0 is marked as the object column, matching the this element that getV puts first.
		tc0.setAsObjectColumn();

		data.setFontSize(12);

		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public static AccountBirthdayScans createFromResultSet(ResultSet rs) throws SQLException{
		// Builds the object from the current row through the full constructor, so nothing is
		// saved.
		int id=rs.getInt("id");
		
		Integer accountId=Utils.resultSetGetInteger(rs, "accountId");
		Integer userId=Utils.resultSetGetInteger(rs, "userId");
		DateTime birthday=Utils.resultSetGetDateTimeFromDate(rs, "birthday");
		DateTime scannedTimestamp=Utils.resultSetGetDateTimeFromTimestamp(rs, "scannedTimestamp");

		return new AccountBirthdayScans(id,accountId,userId,birthday,scannedTimestamp);
	}
}
