/*
 * Records one store's acknowledgement of a license agreement. It is first created with a
 * notification time, then given the consenting user, the typed name and acknowledgement text, and
 * this machine's public IP, MAC address and computer name. It is saved to
 * licenseAgreementAcknowledgements and can be emailed. getQueryBuilder and getPreparedStatement
 * must keep the same ten columns in the same order, since parameters are bound by position. A row
 * counts as complete once its consent dateTime is set.
 */
package com.solvitor.modules;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

public class LicenseAgreementAcknowledgement extends HBObjectDB {
	public static final int MDI_BASIC = LicenseAgreementAcknowledgement.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer agreementId = null;
	private Integer storeId = null;
	private Integer userId = null;
	private String userTypedName = null;
	private String userTypedAcknowledgement = null;
	/**
	 * Consent time; null until consent is given, and the sole test used by isComplete.
	 */
	private DateTime dateTime = null;
	private String ipAddress = null;
	private String macAddress = null;
	private String computerName = null;
	private DateTime firstNotification = null;

	public LicenseAgreementAcknowledgement(Integer id, Integer agreementId, Integer storeId, Integer userId, String userTypedName, String userTypedAcknowledgement, DateTime dateTime, String ipAddress, String macAddress, String computerName, DateTime firstNotification) {
		super(id);
		this.agreementId = agreementId;
		this.storeId = storeId;
		this.userId = userId;
		this.userTypedName = userTypedName;
		this.userTypedAcknowledgement = userTypedAcknowledgement;
		this.dateTime = dateTime;
		this.ipAddress = ipAddress;
		this.macAddress = macAddress;
		this.computerName = computerName;
		this.firstNotification = firstNotification;
	}

	public DateTime getFirstNotification() {
		return firstNotification;
	}

	/**
	 * Only the first non-null value is kept; later calls are ignored, so the original notification
	 * time is not overwritten.
	 */
	public void setFirstNotification(DateTime firstNotification) {
		if (this.firstNotification == null) this.firstNotification = firstNotification;
	}

	public boolean isComplete() {
		return dateTime != null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Only 0 and 1 are handled; any other value leaves ps null when the parameters are bound.
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0){
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		// Positions 1 to 10 follow the column order in getQueryBuilder; an update binds the id at
		// position 11 for the WHERE id clause.
		int i = 1;
		Utils.psSetParam(ps, i++, agreementId);
		Utils.psSetParam(ps, i++, storeId);
		Utils.psSetParam(ps, i++, userId);
		Utils.psSetParam(ps, i++, userTypedName);
		Utils.psSetParam(ps, i++, userTypedAcknowledgement);
		// Joda DateTime values are bound as SQL timestamps through the helper.
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		Utils.psSetParam(ps, i++, ipAddress);
		Utils.psSetParam(ps, i++, macAddress);
		Utils.psSetParam(ps, i++, computerName);
		Utils.psSetParamAsTimestamp(ps, i++, firstNotification);
		if (updateOrInsert == 1) {
			ps.setInt(i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("licenseAgreementAcknowledgements");
		qb.setTableName("licenseAgreementAcknowledgements");
		qb.addColumn("agreementId");
		qb.addColumn("storeId");
		qb.addColumn("userId");
		qb.addColumn("userTypedName");
		qb.addColumn("userTypedAcknowledgement");
		qb.addColumn("dateTime");
		qb.addColumn("ipAddress");
		qb.addColumn("macAddress");
		qb.addColumn("computerName");
		qb.addColumn("firstNotification");
		// Matches the id bound last in getPreparedStatement for updates.
		qb.setWhereColumn("id");
		return qb;
	}

	public static LicenseAgreementAcknowledgement createFromResultSet(ResultSet rs) throws SQLException {
		// getInt turns a NULL id into 0.
		int id = rs.getInt("id");
		Integer agreementId = Utils.resultSetGetInteger(rs, "agreementId");
		Integer storeIdFromRS = Utils.resultSetGetInteger(rs, "storeId");
		Integer userId =  Utils.resultSetGetInteger(rs, "userId");
		String userTypedName =  Utils.resultSetGetString(rs, "userTypedName");
		String userTypedAcknowledgement =  Utils.resultSetGetString(rs, "userTypedAcknowledgement");
		DateTime dateTime =  Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String ipAddress =  Utils.resultSetGetString(rs, "ipAddress");
		String macAddress =  Utils.resultSetGetString(rs, "macAddress");
		String computerName =  Utils.resultSetGetString(rs, "computerName");
		DateTime firstNotification =  Utils.resultSetGetDateTimeFromTimestamp(rs, "firstNotification");
		return new LicenseAgreementAcknowledgement(id, agreementId, storeIdFromRS, userId, userTypedName, userTypedAcknowledgement, dateTime, ipAddress, macAddress, computerName, firstNotification);
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		return null;
	}

	/**
	 * Captures who consented and from which machine; the ids and firstNotification are left
	 * unchanged. Nothing is saved here, and user must not be null.
	 */
	public void setConsent(DateTime consentDate, HBUser user, String userTypedName, String userTypedAcknowledgement) {
		this.dateTime = consentDate;
		this.userId = user.getId();
		this.userTypedName = userTypedName;
		this.userTypedAcknowledgement = userTypedAcknowledgement;
		// These lookups run at call time, so they describe the machine where consent is given.
		this.ipAddress = Utils.getIPAddressPublic();
		this.macAddress = Utils.getMacAddress();
		this.computerName = Utils.getComputerName();
	}

	/**
	 * Unboxes agreementId and requires it to be non-null, whereas getAgreementId returns it as is.
	 */
	public int getLicenseAgreementId() {
		return agreementId;
	}

	/**
	 * Builds the email from this object's current fields; it does not save the row first.
	 */
	public void send() {
		LicenseAgreementAcknowledgementEmail laae = new LicenseAgreementAcknowledgementEmail(this);
		laae.send();
	}

	public Integer getAgreementId() {
		return agreementId;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserTypedName() {
		return userTypedName;
	}

	public String getUserTypedAcknowledgement() {
		return userTypedAcknowledgement;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getComputerName() {
		return computerName;
	}
}
