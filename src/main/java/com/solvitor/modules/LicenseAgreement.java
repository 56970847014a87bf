/*
 * Holds one license agreement row (name, text, active flag and owning module id) read from a
 * ResultSet. It can record the first time a store was shown the agreement by saving an
 * acknowledgement that has only the agreement, store and first-notification time set.
 */
package com.solvitor.modules;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class LicenseAgreement extends HBObject {
	/**
	 * Taken from the Class object's hash code, so it is constant within one run but not guaranteed
	 * across runs.
	 */
	public static final int MDI_BASIC = LicenseAgreement.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String name = null;
	private String text = null;
	private boolean active = false;
	private Integer moduleId = null;

	public LicenseAgreement(Integer id, String name, String text, boolean active, Integer moduleId) {
		super(id);
		this.name = name;
		this.text = text;
		this.active = active;
		this.moduleId = moduleId;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		return null;
	}

	public static LicenseAgreementAcknowledgement setInitialNotificationForStore(LicenseAgreement licenseAgreement, Integer storeId) {
		// Every consent field is null, so isComplete stays false until setConsent supplies a date;
		// firstNotification is set to now.
		LicenseAgreementAcknowledgement laa = new LicenseAgreementAcknowledgement(null, licenseAgreement.getId(), storeId, null, null, null, null, null, null, null, new DateTime());
		laa.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		return laa;
	}

	public int getModuleId() {
		// Unboxes moduleId, which requires a non-null value.
		return moduleId;
	}

	public boolean isSystem() {
		// True when the module id is 0; rows read through createFromResultSet with a NULL moduleId
		// also land here, since getInt returns 0 for SQL NULL.
		return moduleId == 0;
	}

	public static LicenseAgreement createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String name = rs.getString("name");
		String text = rs.getString("text");
		boolean active = rs.getBoolean("active");
		int moduleId = rs.getInt("moduleId");
		return new LicenseAgreement(id, name, text, active, moduleId);
	}
}
