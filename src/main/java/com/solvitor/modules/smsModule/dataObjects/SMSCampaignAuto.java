/*
 * Holds a send date and an integer type for each row, and supplies the query, parameter binding,
 * table row and column layout for it, plus a factory that reads one row from a ResultSet.
 * getPreparedStatement binds parameters in the column order set by getQueryBuilder and leaves
 * binding the id to the base class. getV and getMetaData produce the matching cells and columns.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * This class represents a record in the table - smscampaignauto (SMS CAMPAIGN AUTO)
 */
public class SMSCampaignAuto extends HBObjectDB{

	/**
	 * Two view indexes. MDI_BASIC gives the full row. MDI_BASIC_TO_STRING_ONLY is the basic index
	 * plus one and gives the object alone.
	 */
	public static final int MDI_BASIC = SMSCampaignAuto.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = SMSCampaignAuto.class.hashCode() + 1;
	private DateTime 	sent							= null;
	private Integer					type			= null;
	
	public SMSCampaignAuto(Integer id, DateTime sent, Integer type) {
		super(id);
		this.sent = sent;
		this.type = type;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db,updateOrInsert);
		// For a delete (2), neither sent nor type is bound, so the position handed to the base
		// class for the id is 1. For an insert or update it is 3, and the base class decides
		// whether to bind it.
		int i = 1;
		
		// Everything but the ID is needed for inserts and updates (2 = delete)
		if(updateOrInsert != 2){
			Utils.psSetParamAsDate(ps, i++, sent);// save only the date for sent messages, not the time.
			Utils.psSetParam(ps, i++, type);
			
		}
		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("smscampaignauto");
		qb.addColumn("sent");
		qb.addColumn("type");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Any index other than the two constants yields an empty row.
		if(metaDataIndex == MDI_BASIC){
			v.addElement(this);
			v.addElement(sent);
			v.addElement(type);
		}
		else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			v.addElement(this);
		return v;
	}
	
	@Override
	public String toString(){
		// Shows the id, which is what the object-holding Id column in getMetaData displays.
		return String.valueOf(id);
	}
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		// Unlike SMSCampaign.getMetaData, this passes metaDataIndex on without branching on it and
		// always returns the three columns of the MDI_BASIC row.
		HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>",		SMSCampaignAuto.class,		null,	0,	50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>sent</html>",			DateTime.class,	67,	2,	50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>type</html>",			Integer.class,	null,	0,	50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	public static SMSCampaignAuto createFromResultSet(ResultSet rs) throws SQLException {
		// getInt reads an SQL NULL id as 0. sent is read through a date-only helper, matching the
		// date-only binding in getPreparedStatement.
		int				id				= rs.getInt("id");
		DateTime 	sent			= Utils.resultSetGetDateTimeFromDate(rs, "sent");
		Integer					type			= Utils.resultSetGetInteger(rs, "type");
		SMSCampaignAuto	newInstance		= new SMSCampaignAuto(id,sent,type);
		return newInstance;
	}
	
}
