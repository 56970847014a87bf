/*
 * Records when a user gave a particular consent, together with the consent text as recorded, as
 * one row of the consentuser table. getFromRS builds an instance from a query row, and
 * getPreparedStatement binds the fields in the column order that getQueryBuilder declares.
 * isExpired compares the stored timestamp with a cutoff such as the one Consent.getExpirationDate
 * returns.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import org.joda.time.DateTime;

public class ConsentUser extends HBObjectDB {
	/*
	 * A row of the consentuser table: a consent that a user has given.
	 */
	private int consentId = -1;
	private DateTime dateTime = null;
	private int userId = -1;
	private String consent = null;
	
	
	
	public ConsentUser(Integer id, int consentId, DateTime dateTime, int userId, String consent) {
		super(id);
		this.consentId = consentId;
		this.dateTime = dateTime;
		this.userId = userId;
		this.consent = consent;
	}

	public int getConsentId() {
		return consentId;
	}

	public void setConsentId(int consent) {
		this.consentId = consent;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getConsent() {
		return consent;
	}

	public void setConsent(String consent) {
		this.consent = consent;
	}
	
	/**
	 * A null cutoff means the consent never expires, so a caller that passes getExpirationDate()
	 * for a consent with no expiry gets false.
	 */
	public boolean isExpired(DateTime expirationDate){
		if (expirationDate==null){
			return false;
		}
		// Expired means given strictly before the cutoff. With a cutoff 30 days ago, a consent
		// given 40 days ago returns true, while one given 10 days ago, or exactly at the cutoff,
		// returns false.
		return dateTime.isBefore(expirationDate);
	}

	public static ConsentUser getFromRS(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		int consentId = rs.getInt("consentId");
		// The dateTime column must be non-null, since getTime is called on the timestamp. The
		// millisecond value becomes a Joda DateTime in the default time zone.
		Timestamp ts = rs.getTimestamp("dateTime");
		DateTime dateTime = new DateTime(ts.getTime());
		int userId = rs.getInt("userId");
		String consent = rs.getString("consent");
		return new ConsentUser(id, consentId, dateTime, userId, consent);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		if (updateOrInsert==1){
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert==0){
			// The insert asks for generated keys so that the id the database assigns can be read
			// back; the update uses the id as its where value.
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(),Statement.RETURN_GENERATED_KEYS);
		}
		int i =1;
		// Positions 1 to 4 follow the column order in getQueryBuilder. Only updates add the id, at
		// position 5, to fill the where clause.
		Utils.psSetParam(ps, i++, this.consentId);
		Utils.psSetParamAsTimestamp(ps, i++, this.dateTime);
		Utils.psSetParam(ps, i++, this.userId);
		Utils.psSetParam(ps, i++, this.consent);
		if (updateOrInsert==1){
			ps.setInt(i++, getId());
		}
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("consentuser"); 
		qb.addColumn("consentId");
		qb.addColumn("dateTime");
		qb.addColumn("userId");
		qb.addColumn("consent");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return 0;
	}
}
