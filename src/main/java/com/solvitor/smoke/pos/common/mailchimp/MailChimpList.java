/*
 * A mailing-list configuration row that is read from and written to the mailchimp table and shown
 * in a single-selection table. createFromResultSet maps columns to fields. getQueryBuilder names
 * seven columns in the order getPreparedStatement binds them, and getV supplies one value per
 * column defined in getTableMetaData. The type field holds one of the TYPE_ constants, which
 * MailChimp uses to pick the master and members lists.
 */
package com.solvitor.smoke.pos.common.mailchimp;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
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

public class MailChimpList extends HBObjectDB {

	/**
	 * Class.hashCode is identity-based, so the value can differ between runs and serves only as an
	 * in-process key for this metadata set.
	 */
	public static final int MDI_BASIC = MailChimpList.class.hashCode();

	/**
	 * Values stored in the type column; MailChimp.init picks lists by the MASTER and MEMBERS
	 * values.
	 */
	public static final String TYPE_MASTER = "MASTER";
	public static final String TYPE_MEMBERS = "MEMBERS";
	public static final String TYPE_EVENTS = "EVENTS";
	public static final String TYPE_SPECIALS = "SPECIALS";
	public static final String TYPE_MISCELLANEOUS = "MISCELLANEOUS";

	private String apiKey = null;
	private String listId = null;
	private String name = null;
	private String description = null;
	private String type = null;
	private boolean active = false;
	private String signupURL = null;

	public MailChimpList() {
		super(null);
	}

	/**
	 * Argument order differs from column order: apiKey comes before listId here.
	 */
	public MailChimpList(Integer id, String apiKey, String listId, String name, String description, String type,
			boolean active, String signupURL) {
		super(id);
		this.apiKey = apiKey;
		this.listId = listId;
		this.name = name;
		this.description = description;
		this.type = type;
		this.active = active;
		this.signupURL = signupURL;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getListId() {
		return listId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getSignupURL() {
		return signupURL;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setSignupURL(String signupURL) {
		this.signupURL = signupURL;
	}

	/**
	 * Defines six columns in the order getV fills them, with the last argument giving the width,
	 * for example 400 for the description. The Name column holds the list object itself, whose
	 * toString shows its name.
	 */
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int mdi) {
		HBTableMetaData data = new HBTableMetaData(user, callback, mdi);
		HBTableColumn t0 = new HBTableColumn("<html><center>List<br>Type</html>", String.class, null, null,
				Integer.valueOf(50));
		HBTableColumn t1 = new HBTableColumn("<html><center>Name</html>", MailChimpList.class, null, null,
				Integer.valueOf(70));
		HBTableColumn t2 = new HBTableColumn("<html><center>Description</html>", String.class, null, null,
				Integer.valueOf(400));
		HBTableColumn t3 = new HBTableColumn("<html><center>API Key</html>", String.class, null, null,
				Integer.valueOf(250));
		HBTableColumn t4 = new HBTableColumn("<html><center>Unique<br>Audience Id</html>", String.class, null, null,
				Integer.valueOf(70));
		HBTableColumn t5 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, null,
				Integer.valueOf(40));

		t1.setAsObjectColumn();

		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		data.addColumn(t5);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setFontSize(20);

		return data;
	}

	/**
	 * Returns one row whose positions match the six columns of getTableMetaData. active is wrapped
	 * in HBBoolean to match that column's class.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(type);
		v.addElement(this);
		v.addElement(description);
		v.addElement(apiKey);
		v.addElement(listId);
		v.addElement(new HBBoolean(active));
		return v;
	}

	/**
	 * Unless updateOrInsert is 2, the seven fields are bound from index 1 in the query builder's
	 * column order, so the id goes to index 8. With 2, no field is bound and the id goes to index
	 * 1. Any change to the column list in getQueryBuilder needs the same change here.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;
		if (updateOrInsert != 2) {
			ps.setString(i++, getListId());
			ps.setString(i++, getName());
			ps.setString(i++, getDescription());
			ps.setString(i++, getType());
			ps.setString(i++, getApiKey());
			ps.setBoolean(i++, isActive());
			Utils.psSetParam(ps, i++, getSignupURL());
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);

		return ps;
	}

	/**
	 * The column order here fixes the parameter order used in getPreparedStatement, and rows are
	 * addressed by the id column.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("mailchimp");
		qb.addColumn("listId");
		qb.addColumn("listName");
		qb.addColumn("listDescription");
		qb.addColumn("listType");
		qb.addColumn("apiKey");
		qb.addColumn("active");
		qb.addColumn("signupURL");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Reads one row by column name. JDBC getInt and getBoolean give 0 and false for SQL NULL, so
	 * id is never null here.
	 */
	public static MailChimpList createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = rs.getInt("id");
		String listId = rs.getString("listId");
		String name = rs.getString("listName");
		String description = rs.getString("listDescription");
		String type = rs.getString("listType");
		String apiKey = rs.getString("apiKey");
		boolean active = rs.getBoolean("active");
		String signupURL = Utils.resultSetGetString(rs, "signupURL");
		return new MailChimpList(id, apiKey, listId, name, description, type, active, signupURL);
	}
}
