/*
 * Holds one recorded credit card statement for an account: the statement's own revenue, fees, fee
 * percentage and transaction count, the hb revenue and count beside them, the period covered, and
 * who recorded it and when. createFromResultSet loads a row of table creditcardstatement through
 * the full constructor. The two-argument constructor starts a new record with no id, which setters
 * then fill in. getQueryBuilder and getPreparedStatement share one order of thirteen columns, and
 * getV and getMetaData build twelve matching cells and columns for a single-selection table.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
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

public class CreditCardStatement extends HBObjectDB {
	
	/**
	 * The only metadata index of this class; getMetaData answers no other.
	 */
	public static final int MDI_BASIC = CreditCardStatement.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	private Integer creditCardAccountId = null;
	/**
	 * The user id that toString resolves for the Recorded By column.
	 */
	private Integer userIdRecorded = null;
	private DateTime dateRecorded = null;
	private DateTime dateStatement = null;
	private DateTime dateStart = null;
	private DateTime dateEnd = null;
	private Double statementRevenue = null;
	private Double statementFees = null;
	/**
	 * Stored as given; nothing here derives it from statementFees and statementRevenue.
	 */
	private Double statementFeePercentage = null;
	private Integer statementTransactionCount = null;
	/**
	 * Kept next to the statement figures: the table places each hb count and revenue just before
	 * its statement counterpart.
	 */
	private Double hbRevenue = null;
	private Integer hbTransactionCount = null;
	private String notes = null;
	
	public CreditCardStatement(Integer id,
	Integer creditCardAccountId, 
	Integer userIdRecorded,
	DateTime dateRecorded,
	DateTime dateStatement,
	DateTime dateStart,
	DateTime dateEnd,
	Double statementRevenue,
	Double statementFees,
	Double statementFeePercentage,
	Integer statementTransactionCount,
	Double hbRevenue,
	Integer hbTransactionCount,
	String notes) {
		super(id);
		this.creditCardAccountId = creditCardAccountId;
		this.userIdRecorded = userIdRecorded;
		this.dateRecorded = dateRecorded;
		this.dateStatement = dateStatement;
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
		this.statementRevenue = statementRevenue;
		this.statementFees = statementFees;
		this.statementFeePercentage = statementFeePercentage;
		this.statementTransactionCount = statementTransactionCount;
		this.hbRevenue = hbRevenue;
		this.hbTransactionCount = hbTransactionCount;
		this.notes = notes;
	}
	
	/**
	 * Starts a new record with a null id and dateRecorded at the current instant. Every statement
	 * figure, date and note stays null until a setter fills it.
	 */
	public CreditCardStatement(Integer creditCardAccountId, Integer userIdRecorded) {
		super(null);
		this.creditCardAccountId = creditCardAccountId;
		this.userIdRecorded = userIdRecorded;
		this.dateRecorded = new DateTime();
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		
		PreparedStatement ps = buildPreparedStatement(db,updateOrInsert);
		int i=1;
		// Mode 2 binds only the id, at index 1. Any other mode fills parameters 1 to 13 in
		// getQueryBuilder column order and hands index 14 to setIdToPreparedSet.
		if(updateOrInsert!=2) {
			        
			Utils.psSetParam(ps, i++, creditCardAccountId);
			Utils.psSetParam(ps, i++, userIdRecorded);
			// dateRecorded is bound as a timestamp and keeps its time, while the statement, start
			// and end dates are bound as dates and lose the time of day. createFromResultSet reads
			// them back the same two ways, so changing only one side alters what survives a save
			// and reload.
			Utils.psSetParamAsTimestamp(ps, i++, dateRecorded);
			Utils.psSetParamAsDate(ps, i++, dateStatement);
			Utils.psSetParamAsDate(ps, i++, dateStart);
			Utils.psSetParamAsDate(ps, i++, dateEnd);
			Utils.psSetParam(ps, i++, statementRevenue);
			Utils.psSetParam(ps, i++, statementFees);
			Utils.psSetParam(ps, i++, statementFeePercentage);
			Utils.psSetParam(ps, i++, statementTransactionCount);
			Utils.psSetParam(ps, i++, hbRevenue);
			Utils.psSetParam(ps, i++, hbTransactionCount);
			Utils.psSetParam(ps, i++, notes);
		}
		super.setIdToPreparedSet(ps, i,updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("creditcardstatement");

		qb.addColumn("creditCardAccountId");
		qb.addColumn("userIdRecorded");
		qb.addColumn("dateRecorded");
		qb.addColumn("dateStatement");
		qb.addColumn("dateStart");
		qb.addColumn("dateEnd");
		qb.addColumn("statementRevenue");
		qb.addColumn("statementFees");
		qb.addColumn("statementFeePercentage");
		qb.addColumn("statementTransactionCount");
		qb.addColumn("hbRevenue");
		qb.addColumn("hbTransactionCount");
		qb.addColumn("notes");
	
	qb.setWhereColumn("id");

	return qb;
}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		
		// Twelve cells in getMetaData column order: the account name looked up from
		// creditCardAccountId, the three dates, the hb and statement transaction counts, the hb
		// and statement revenue, fees, fee percentage and recording time. Last comes the statement
		// itself, whose toString gives the recording user.
		v.addElement(CreditCardAccount.getName(creditCardAccountId));
		v.addElement(dateStatement);
		v.addElement(dateStart);
		v.addElement(dateEnd);
		v.addElement(hbTransactionCount);
		v.addElement(statementTransactionCount);
		v.addElement(hbRevenue);
		v.addElement(statementRevenue);
		v.addElement(statementFees);
		v.addElement(statementFeePercentage);
		v.addElement(dateRecorded);
		v.addElement(this);
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		// Any other index makes this method return null, so callers must pass MDI_BASIC.
		if(metaDataIndex==MDI_BASIC) {
			
			HBTableMetaData data = new HBTableMetaData(user, callback,metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>Credit<br>Card<br>Account</html>",String.class,null,0,400);
			HBTableColumn t1 = new HBTableColumn("<html><center>&nbsp;<br>Statement<br>Date<br></html>",DateTime.class,67,0,200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Period<br>Start<br>Date</html>",DateTime.class,67,0,200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Period<br>End<br>Date</html>",DateTime.class,67,0,200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Contoso<br>Transaction<br>Count</html>", Integer.class,null,0,200);
			HBTableColumn t5 = new HBTableColumn("<html><center>Statement<br>Transaction<br>Count</html>", Integer.class,null,0,200);
			HBTableColumn t6 = new HBTableColumn("<html><center>Contoso<br>Revenue<br></html>", Double.class,0,4,200);
			HBTableColumn t7 = new HBTableColumn("<html><center>Statement<br>Revenue<br></html>", Double.class,0,4,200);
			HBTableColumn t8 = new HBTableColumn("<html><center>Statement<br>Fees<br></html>", Double.class,0,4,200);
			HBTableColumn t9 = new HBTableColumn("<html><center>Statement<br>Fee<br>Percentage</html>", Double.class,4,4,200);
			HBTableColumn t10 = new HBTableColumn("<html><center>Date<br>Recorded<br></html>", DateTime.class,72,0,300);
			HBTableColumn t11 = new HBTableColumn("<html><center>Statement<br>Recorded<br>By</html>",CreditCardStatement.class,null,0,400);
			
			// The last column holds the statement object itself rather than a plain value,
			// matching the final cell of getV.
			t11.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9);
			data.addColumn(t10);
			data.addColumn(t11);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		
		return null;
	}
	
	public Integer getUserIdRecorded() {return userIdRecorded;}
	
	public DateTime getDateRecorded() {return dateRecorded;}
	
	public DateTime getDateStatement() {return dateStatement;}
	
	public DateTime getDateStart() {return dateStart;}
	
	public DateTime getDateEnd() {return dateEnd;}
	
	public Double getStatementRevenue() {return statementRevenue;}
	
	public Double getStatementFees() {return statementFees;}
	
	public Double getStatementFeePercentage() {return statementFeePercentage;}
	
	public Integer getStatementTransactionCount() {return statementTransactionCount;}
	
	public Double getHbRevenue() {return hbRevenue;}
	
	public Integer getHbTransactionCount() {return hbTransactionCount;}
	
	public String getNotes() {return notes;}

	public void setUserIdRecorded(Integer userIdRecorded) {this.userIdRecorded = userIdRecorded;}
	
	public void setDateStatement(DateTime dateStatement) {this.dateStatement = dateStatement;}
	
	public void setDateStart(DateTime dateStart) {this.dateStart = dateStart;}
	
	public void setDateEnd(DateTime dateEnd) {this.dateEnd = dateEnd;}

	public void setStatementRevenue(Double statementRevenue) {this.statementRevenue = statementRevenue;}
	
	public void setStatementFees(Double statementFees) {this.statementFees = statementFees;}
	
	public void setStatementFeePercentage(Double statementFeePercentage) {this.statementFeePercentage = statementFeePercentage;}
	
	public void setStatementTransactionCount(Integer statementTransactionCount) {this.statementTransactionCount = statementTransactionCount;}
	
	public void setHbRevenue(Double hbRevenue) {this.hbRevenue = hbRevenue;}
	
	public void setHbTransactionCount(Integer hbTransactionCount) {this.hbTransactionCount = hbTransactionCount;}
	
	public void setNotes(String notes) {this.notes = notes;}
	
	/**
	 * Looks userIdRecorded up through SMoKEMetaData.getUserById and returns that user's text. A
	 * new record built with the two-argument constructor already has its user id set.
	 */
	@Override
	public String toString() {return SMoKEMetaData.getUserById(userIdRecorded).toString();}

	/**
	 * Reads each column by name, using the timestamp reader for dateRecorded and the date reader
	 * for the three period dates, then passes every value unchanged to the full constructor, which
	 * performs no database work.
	 */
	public static CreditCardStatement createFromResultSet(ResultSet rs) throws SQLException {
		
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");
		Integer userIdRecorded = Utils.resultSetGetInteger(rs, "userIdRecorded");
		DateTime dateRecorded = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateRecorded");
		DateTime dateStatement = Utils.resultSetGetDateTimeFromDate(rs, "dateStatement");
		DateTime dateStart = Utils.resultSetGetDateTimeFromDate(rs, "dateStart");
		DateTime dateEnd = Utils.resultSetGetDateTimeFromDate(rs, "dateEnd");
		Double statementRevenue = Utils.resultSetGetDouble(rs, "statementRevenue");
		Double statementFees = Utils.resultSetGetDouble(rs, "statementFees");
		Double statementFeePercentage = Utils.resultSetGetDouble(rs, "statementFeePercentage");
		Integer statementTransactionCount = Utils.resultSetGetInteger(rs, "statementTransactionCount");
		Double hbRevenue = Utils.resultSetGetDouble(rs, "hbRevenue");
		Integer hbTransactionCount = Utils.resultSetGetInteger(rs, "hbTransactionCount");
		String notes = Utils.resultSetGetString(rs, "notes");

		 return new CreditCardStatement(id,
		 creditCardAccountId,
		 userIdRecorded,
		 dateRecorded,
		 dateStatement,
		 dateStart,
		 dateEnd,
		 statementRevenue,
		 statementFees,
		 statementFeePercentage,
		 statementTransactionCount,
		 hbRevenue,
		 hbTransactionCount,
		 notes);
				
	}
	
}
