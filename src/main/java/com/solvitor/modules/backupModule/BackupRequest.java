/*
 * BackupRequest is a row of the "backupRequest" table recording which store asked for a backup,
 * when it asked, and when the backup finished. It is read with createFromResultSet and saved
 * through the inherited updateOrInsert, which uses getQueryBuilder and getPreparedStatement in the
 * same column order. getV and getMetaData shape the row for a table, and a second index shows only
 * the id. starting and complete send text messages to support; complete also stamps the finish
 * time and saves it.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class BackupRequest extends HBObjectDB {

	/**
	 * Both indexes come from the class's identity hash and are stable only within one run; the +1
	 * keeps the second index distinct from the first.
	 */
	public static final int MDI_BASIC 					= BackupRequest.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY	= BackupRequest.class.hashCode() + 1;

	private Integer 	storeId		= null;
	private DateTime	request		= null;
	private DateTime 	complete	= null;

	public BackupRequest(Integer id, Integer storeId, DateTime request, DateTime complete) {
		super(id);
		this.storeId	= storeId;
		this.request	= request;
		this.complete	= complete;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.components.HBObjectDB#getPreparedStatement(java.sql.Connection, int)
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {				
		// storeId binds at 1, request and complete bind as timestamps at 2 and 3, and the id binds
		// at 4; in mode 2 the id binds at 1.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 only binds the where id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, 				storeId);
			Utils.psSetParamAsTimestamp(ps, i++, 	request);
			Utils.psSetParamAsTimestamp(ps, i++, 	complete);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.components.HBObjectDB#getQueryBuilder()
	 */
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("backupRequest");
		qb.addColumn("storeId");
		qb.addColumn("request");
		qb.addColumn("complete");
		qb.addWhereColumn("id");
		return qb;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.components.HBObjectDB#getV(int)
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// MDI_BASIC gives four cells matching getMetaData's columns; MDI_BASIC_TO_STRING_ONLY
		// gives only this object, shown by its id; any other index gives an empty vector.
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(storeId);
			v.addElement(request);
			v.addElement(complete);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.valueOf(this.id);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.components.HBObjectDB#getBasicMetaDataIndex()
	 */
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// All four columns are 50 wide; column 0 holds the request itself, is made the object
		// column below, and shows through toString as the id.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", BackupRequest.class,	null,	0,	50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>storeId</html>", Integer.class,			null,	0,	50);	
		HBTableColumn tc2  = new HBTableColumn("<html><center>request</html>", DateTime.class,		70,	2,	50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>complete</html>", DateTime.class,		70,	2,	50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //SINGLE, SINGLE_INTERVAL, MULTIPLE
		return data;
	}
	
	public static BackupRequest createFromResultSet(ResultSet rs) throws SQLException {
		int	id			= rs.getInt("id");	
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		DateTime request	= Utils.resultSetGetDateTimeFromTimestamp(rs, "request");
		DateTime complete	= Utils.resultSetGetDateTimeFromTimestamp(rs, "complete");
		return new BackupRequest(id, storeId, request, complete);
	}

	
	/**
	 * A notice goes out only when online and nothing is saved; request must be set, since its time
	 * is formatted into the message.
	 */
	public void starting() {
		if (SmokeUtils.isConnectedToInternet()) {
			Store store = SmokeUtils.getStore();
			SmokeUtils.sendTextMessageToSupport(
					"BACKUP UNDERWAY @ " + store.getName(),
					"BACKUP UNDERWAY @ " + store.getName() + 
					"\nStore: [" + store.getId() + "] " + store.getName() + 
					"\nBackup Request: [" + this.id + "] " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(this.request.getMillis()));
		}
	}
	
	
	public void complete() {
		// The finish time is set in memory even when offline, so isCompleted turns true at once;
		// the row is saved to the global database and support is notified only when online.
		this.complete = new DateTime();
		if (SmokeUtils.isConnectedToInternet()) {
			this.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			
			Store store = SmokeUtils.getStore();
			SmokeUtils.sendTextMessageToSupport(
					"BACKUP COMPLETE @ " + store.getName(),
					"BACKUP COMPLETE @ " + store.getName() +
					"\nStore: [" + store.getId() + "] " + store.getName() + 
					"\nBackup Request: [" + this.id + "] " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(this.request.getMillis()));
		}
	}



	/**
	 * True once complete has run, or when a finish time was loaded from the row.
	 */
	public boolean isCompleted() {
		return this.complete != null;
	}


	
}
