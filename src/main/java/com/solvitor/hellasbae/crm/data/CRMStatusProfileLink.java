/*
 * Represents one row of crmStatusProfileLink, which ties a CRM status id to a status profile id.
 * The row has the same database and table-view mapping as other HBObjectDB rows: columns are
 * listed in getQueryBuilder and bound in getPreparedStatement. CRMStatusProfile.updateOrInsert
 * creates these rows after deleting the profile's old links.
 */
package com.solvitor.hellasbae.crm.data;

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

public class CRMStatusProfileLink extends HBObjectDB{
	/**
	 * The class identity hash serves as the view index, so it is not stable across runs; the
	 * to-string-only index is always the next value.
	 */
	public static final int MDI_BASIC = CRMStatusProfileLink.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
	private Integer crmStatusId = null;
	private Integer crmStatusProfileId = null;

	public CRMStatusProfileLink(Integer id, Integer crmStatusId, Integer crmStatusProfileId) {
		super(id);
		this.crmStatusId = crmStatusId;
		this.crmStatusProfileId = crmStatusProfileId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Parameters follow getQueryBuilder's column order, status id then profile id. The id goes
		// last at index 3, or at index 1 when the mode is 2.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, crmStatusId);
			Utils.psSetParam(ps, i++, crmStatusProfileId);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("crmStatusProfileLink");
		qb.addColumn("crmStatusId");
		qb.addColumn("crmStatusProfileId");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The three cells match the three columns built in getMetaData; any index other than the
		// two known ones yields an empty row.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(this.crmStatusId);
			v.addElement(this.crmStatusProfileId);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		// Shows the row id as text, which is "null" for a link that has not been saved yet.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CRMStatusProfileLink.class, null,
				Integer.valueOf(0), Integer.valueOf(50));
		HBTableColumn tc1 = new HBTableColumn("<html><center>crmStatusId</html>", Integer.class, null,
				Integer.valueOf(0), Integer.valueOf(50));
		HBTableColumn tc2 = new HBTableColumn("<html><center>crmStatusProfileId</html>", Integer.class, null,
				Integer.valueOf(0), Integer.valueOf(50));

		// All three columns are added whatever metaDataIndex is passed, unlike the view-dependent
		// cells in getV.
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CRMStatusProfileLink createFromResultSet(ResultSet rs) throws SQLException {
		// JDBC getInt returns 0 for a SQL NULL id, while the two foreign keys are read as nullable
		// Integers.
		int id = rs.getInt("id");
		Integer crmStatusId = Utils.resultSetGetInteger(rs, "crmStatusId");
		Integer crmStatusProfileId = Utils.resultSetGetInteger(rs, "crmStatusProfileId");
		
		return new CRMStatusProfileLink(id, crmStatusId, crmStatusProfileId);
	}

}
