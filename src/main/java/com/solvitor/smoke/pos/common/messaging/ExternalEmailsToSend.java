/*
 * Stores one delivery setting, a message type and a how-to-send value, for one outside email
 * recipient in the externalemailstosend table. getPreparedStatement binds the three fields in the
 * column order of getQueryBuilder, and ExternalEmail.updateOrInsert sets the recipient id before
 * each save. getV and getMetaData give a two-column row and its layout. getPropertyNameForType
 * turns a type name into a property key.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ExternalEmailsToSend extends HBObjectDB {

	/**
	 * The class hash code serves as the layout identifier, and getMetaData answers only for this
	 * value.
	 */
	public static int MDI_BASIC = ExternalEmailsToSend.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static final String TYPE_EMAILS = "General Emails";
	public static final String TYPE_PURCHASE_ORDERS = "Purchase Orders";
	public static final String TYPE_INVOICES = "Invoices";
	public static final String TYPE_PAYROLL = "Payroll";
	public static final String TYPE_STORE_REPORT = "Store Reports";

	/**
	 * Lists all five type names, which are the strings stored in type and compared with equals in
	 * ExternalEmail.getV.
	 */
	public static final String[] TYPES = new String[]{TYPE_EMAILS, TYPE_INVOICES, TYPE_PAYROLL, TYPE_PURCHASE_ORDERS, TYPE_STORE_REPORT};
	
	private Integer externalEmailId = null;
	private String type = null;
	private String howToSend = null;


	public ExternalEmailsToSend(Integer id, Integer externalEmailId, String type, String howToSend) {
		super(id);
		this.externalEmailId = externalEmailId;
		this.type = type;
		this.howToSend = howToSend;
	}

	public String toString() {
		return this.type;
	}

	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The object itself fills the type column and shows its type name through toString,
		// followed by the method.
		v.addElement(this);
		v.addElement(this.howToSend);
		return v;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 selects update and 0 selects insert with generated keys; for an update, the id is
		// bound after the three column values.
		if (updateOrInsert == 1) {
			ps = db.prepareStatement((getQueryBuilder().getUpdateStatement()));
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement((getQueryBuilder().getInsertStatement()), Statement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		Utils.psSetParam(ps, i++, this.externalEmailId);
		Utils.psSetParam(ps, i++, this.type);
		Utils.psSetParam(ps, i++, this.howToSend);
		
		if (updateOrInsert == 1) {
			ps.setInt(i++, this.getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("externalemailstosend");
		qb.addColumn("externalEmailId");
		qb.addColumn("type");
		qb.addColumn("howToSend");
		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * ExternalEmail.updateOrInsert sets this to the saved recipient id before each save.
	 */
	public void setExternalEmailId(Integer externalEmailId) {
		this.externalEmailId = externalEmailId;
		
	}

	public Integer getExternalEmailId() {
		return this.externalEmailId;
		
	}

	public String getType() {
		return this.type;
	}
	
	public String getHowToSend() {
		return this.howToSend;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	public void setHowToSend(String howToSend) {
		this.howToSend = howToSend;
	}
	
	public static HBTableMetaData getMetaData(HBUser u, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData md = new HBTableMetaData(u, callback, metaDataIndex);
			HBTableColumn tType = new HBTableColumn("<html><center>Email<br>Type", ExternalEmailsToSend.class, null, 2, 300);
			HBTableColumn tHowToSend = new HBTableColumn("<html><center>How to<br>Send</html>", String.class, null, 0, 300);
			
			tType.setAsObjectColumn();
			md.addColumn(tType);
			md.addColumn(tHowToSend);
			
			md.setFontSize(20);
			md.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return md;
		}
		// Any other index gets no layout.
		return null;
	}

	public static String getPropertyNameForType(String type, String propertySuffix) {
		// Replaces spaces with underscores and lower-cases the result before adding the suffix.
		// For example, "Purchase Orders" with the suffix "_enabled" gives
		// "purchase_orders_enabled". A null type throws NullPointerException.
		String propName = type.replaceAll(" ", "_").toLowerCase() + propertySuffix;
		LOGGER.info("PROP NAME GENERATED = " + propName);
		return propName;
	}

}
