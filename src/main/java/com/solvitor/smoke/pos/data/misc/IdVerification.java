/*
 * Maps one row of the idverification table to an object and back, and describes how such rows
 * appear in a Swing table. getQueryBuilder names the seven data columns plus the id used in the
 * WHERE clause, and getPreparedStatement binds the fields in that same order. createFromResultSet
 * reads a row back into a new instance. getV turns an instance into a table row whose cells line
 * up with the columns built by getMetaData, and toString supplies the text of the Id cell. The
 * fields are set only in the constructor and never changed.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class IdVerification extends HBObjectDB {

	// Class fields
	private static final Logger LOGGER = LogManager.getLogger( );
	/**
	 * Both metadata keys come from the class's identity hash, so their values can differ between
	 * runs; compare against these constants rather than storing the numbers. The second key is
	 * simply the first plus one.
	 */
	public static final int MDI_BASIC = IdVerification.class.hashCode( );
	public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
	public static final String PREFIX = "IDV-";

	// Private instance fields
	private Integer accountId = null;
	private DateTime dateStored = null;
	private DateTime dateBirthday = null;
	private DateTime dateExpiration = null;
	private Integer userId = null;
	private Integer confirmationNumber = null;
	private String notes = null;

	// Constructor
	public IdVerification(Integer id, Integer accountId, DateTime dateStored, DateTime dateBirthday, DateTime dateExpiration, Integer userId, Integer confirmationNumber, String notes) {
		super(id);
		this.accountId = accountId;
		this.dateStored = dateStored;
		this.dateBirthday = dateBirthday;
		this.dateExpiration = dateExpiration;
		this.userId = userId;
		this.confirmationNumber = confirmationNumber;
		this.notes = notes;
	}

	/**
	 * Fills the statement built for updateOrInsert with the 7 columns of the idverification table,
	 * followed by the "id" index. Nothing is set when updateOrInsert is 2.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameter positions start at 1 and follow the query builder's column order, so accountId
		// is 1, notes is 7 and setIdToPreparedSet receives 8; adding a column means changing both
		// methods in step.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, accountId);
			// dateStored goes through the timestamp helper while the two dates below use the date
			// helper; createFromResultSet reads them back with the matching helpers, so the pairs
			// must stay in step.
			Utils.psSetParamAsTimestamp(ps, i++, dateStored);
			Utils.psSetParamAsDate(ps, i++, dateBirthday);
			Utils.psSetParamAsDate(ps, i++, dateExpiration);
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParam(ps, i++, confirmationNumber);
			Utils.psSetParam(ps, i++, notes);

			super.setIdToPreparedSet(ps, i++, updateOrInsert);
		}
		return ps;

	}

	@Override
	public QueryBuilder getQueryBuilder( ) {
		// The column order here fixes the parameter order that getPreparedStatement relies on.
		QueryBuilder qb = new QueryBuilder("idverification");
		qb.addColumn("accountId");
		qb.addColumn("dateStored");
		qb.addColumn("dateBirthday");
		qb.addColumn("dateExpiration");
		qb.addColumn("userId");
		qb.addColumn("confirmationNumber");
		qb.addColumn("notes");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>( );
		// The basic row has seven cells matching the seven columns of getMetaData: the object
		// itself, shown through toString as its id, then the stored fields except accountId, which
		// has no column. MDI_BASIC_TO_STRING_ONLY yields a single cell, and any other index yields
		// an empty vector.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(dateStored);
			v.addElement(dateBirthday);
			v.addElement(dateExpiration);
			v.addElement(userId);
			v.addElement(confirmationNumber);
			v.addElement(notes);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString( ) {
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex( ) {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// The first column holds the IdVerification itself, matching the first cell of getV, and
		// is flagged by setAsObjectColumn below.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", IdVerification.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>dateStored</html>", DateTime.class, 69, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>dateBirthday</html>", DateTime.class, 67, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>dateExpiration</html>", DateTime.class, 67, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>userId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>confirmationNumber</html>", Integer.class, null, 0, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>notes</html>", String.class, null, 2, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);

		tc0.setAsObjectColumn( );

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;

	}

	public static IdVerification createFromResultSet(ResultSet rs) throws SQLException {
		// The id uses plain getInt, which JDBC defines to return 0 for SQL NULL, while the other
		// columns are read through the Utils helpers into object-typed fields.
		int id = rs.getInt("id");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		DateTime dateStored = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateStored");
		DateTime dateBirthday = Utils.resultSetGetDateTimeFromDate(rs, "dateBirthday");
		DateTime dateExpiration = Utils.resultSetGetDateTimeFromDate(rs, "dateExpiration");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		Integer confirmationNumber = Utils.resultSetGetInteger(rs, "confirmationNumber");
		String notes = Utils.resultSetGetString(rs, "notes");
		return new IdVerification(id, accountId, dateStored, dateBirthday, dateExpiration, userId, confirmationNumber,
				notes);
	}

	public Integer getAccountId( ) {
		return accountId;
	}

	public DateTime getDateStored( ) {
		return dateStored;
	}

	public DateTime getDateBirthday( ) {
		return dateBirthday;
	}

	public DateTime getDateExpiration( ) {
		return dateExpiration;
	}

	public Integer getUserId( ) {
		return userId;
	}

	public Integer getConfirmationNumber( ) {
		return confirmationNumber;
	}

	public String getNotes( ) {
		return notes;
	}
}
