/*
 * Holds one vendor row (name, phone, email, contact, account number and whether orders may be
 * emailed) and turns it into insert or update statements for the vendor table. getQueryBuilder
 * lists the six columns with id as the where column, and getPreparedStatement binds the fields in
 * that same order, so the two must change together. checkForOrders in the marketplace class reads
 * the email flag and address to decide whether an order is sent.
 */
package com.solvitor.hellasbae.systemmanager.data.marketplace;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Vendor extends HBObjectDB {

	/**
	 * Taken from the class object's hash code at load time, so the value can differ between runs;
	 * compare it only against MDI_BASIC itself, never against a stored number.
	 */
	public final static int MDI_BASIC;
	static {
		MDI_BASIC = Vendor.class.hashCode();
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static final int VENDOR_ABLE_LABEL = 0b1;

	private String name = null;
	private Long phone = null;
	private String email = null;
	private String contactName = null;
	private String accountNumber = null;
	private boolean emailableOrder = false;

	public Vendor(Integer id, String name, Long phone, String email, String contactName, String accountNumber, boolean emailableOrder) {
		super(id);
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.contactName = contactName;
		this.accountNumber = accountNumber;
		this.emailableOrder = emailableOrder;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the phone
	 */
	public Long getPhone() {
		return phone;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the contactName
	 */
	public String getContactName() {
		return contactName;
	}

	/**
	 * @return the accountNumber
	 */
	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * @return the emailableOrder
	 */
	public boolean isEmailableOrder() {
		return emailableOrder;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0) {
			// Insert asks for generated keys so the new row's id can be read back after the
			// statement runs.
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		// Indexes follow getQueryBuilder's column order, name at 1 through emailableOrder at 6;
		// for an update the id is bound at 7 to fill the where clause on id.
		int i = 1;
		Utils.psSetParam(ps, i++, name);
		Utils.psSetParam(ps, i++, phone);
		Utils.psSetParam(ps, i++, email);
		Utils.psSetParam(ps, i++, contactName);
		Utils.psSetParam(ps, i++, accountNumber);
		Utils.psSetParam(ps, i++, emailableOrder);

		if (updateOrInsert == 1)
			Utils.psSetParam(ps, i++, getId());

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("vendor");
		qb.addColumn("name");
		qb.addColumn("phone");
		qb.addColumn("email");
		qb.addColumn("contactName");
		qb.addColumn("accountNumber");
		qb.addColumn("emailableOrder");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

}
