/*
 * Represents a stored outside email recipient with names, an address, a description, an active
 * flag and a map of per-type delivery settings. getPreparedStatement and getQueryBuilder bind the
 * five fields to the externalemail table. updateOrInsert saves the recipient first and then
 * rewrites its settings rows under the saved id. getV and getMetaData produce matching rows and
 * columns, showing either the active flag or the delivery method for the type chosen by
 * setTypeStringToShowInTable.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ExternalEmail extends HBObjectDB {


	public static final int MDI_BASIC = ExternalEmail.class.hashCode();
	/**
	 * Sits one above the basic index so the two layouts differ; it swaps the active column for a
	 * how-to-send column.
	 */
	public static final int MDI_BASIC_PURCHASE_ORDER_AND_INVOICE = ExternalEmail.class.hashCode()+1;
	
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String description = null;
	private boolean active = true;
	
	/**
	 * addExternalMessageToSend stores settings here keyed by type, and getHowToSend looks them up
	 * by type.
	 */
	private HashMap<String, ExternalEmailsToSend> externalEmailsToSend = new HashMap<String, ExternalEmailsToSend>();

	public ExternalEmail(Integer id, String firstName, String lastName, String email, String description, boolean active,
			HashMap<String, ExternalEmailsToSend> externalEmailsToSend) {
		super(id);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.description = description;
		this.active = active;
		// The map is kept by reference, so the caller's later changes to it show up here.
		this.externalEmailsToSend= externalEmailsToSend;
	}

	public ExternalEmail() {
		super(null);
		
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String toString() {
		return email;
	}

	public HashMap<String, ExternalEmailsToSend> getExternalEmailsToSend() {
		return externalEmailsToSend;
	}

	public void setExternalEmailsToSend(HashMap<String, ExternalEmailsToSend> externalEmailsToSend) {
		this.externalEmailsToSend = externalEmailsToSend;
	}
	

	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this.firstName);
		v.addElement(this.lastName);
		v.addElement(this);
		// Both layouts share the first three elements, and the fourth depends on the index. Any
		// other index gives a three-element row, matching the three columns getMetaData adds in
		// that case.
		if ( MDI_BASIC == metaDataIndex) {
			v.addElement(this.active);
		} else if (MDI_BASIC_PURCHASE_ORDER_AND_INVOICE == metaDataIndex) {
			// Joins the method of every setting whose type equals typeStringToShowInTable. For
			// example, one Purchase Orders setting sent "TO" under the default type gives "|TO| ",
			// while no match leaves just "|".
			String s = "|";
			for (ExternalEmailsToSend eets : getExternalEmailsToSend().values()) {
				if (eets.getType().equals(this.typeStringToShowInTable)) {
					s += eets.getHowToSend() + "| ";
				}
			}

			v.addElement(s);
		}

		return v;
	}

	/**
	 * Defaults to purchase orders; set it before the table reads rows to show another type's
	 * method.
	 */
	private String typeStringToShowInTable = ExternalEmailsToSend.TYPE_PURCHASE_ORDERS;
	
	public void setTypeStringToShowInTable (String typeStringToShowInTable) {
		this.typeStringToShowInTable = typeStringToShowInTable;
	}
	
	public static HBTableMetaData getMetaData(HBUser u, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData md = new HBTableMetaData(u, callback, metaDataIndex);
		HBTableColumn tFN = new HBTableColumn("<html><center>First<br>Name", String.class, null, 2, 300);
		HBTableColumn tLN = new HBTableColumn("<html><center>Last<br>Name", String.class, null, 2, 300);
		HBTableColumn tEmail = new HBTableColumn("<html><center>Email<br>Address", ExternalEmail.class, null, 2, 300);
		
		HBTableColumn tActive = new HBTableColumn("Active", Boolean.class, null, 0, 100);
		HBTableColumn tHowToSend = new HBTableColumn("<html><center>How<br>To Send", String.class, null, 0, 200);

		tEmail.setAsObjectColumn();
		
		md.addColumn(tFN);
		md.addColumn(tLN);
		md.addColumn(tEmail);
		if (MDI_BASIC == metaDataIndex) {
			md.addColumn(tActive);	
		} else if ( MDI_BASIC_PURCHASE_ORDER_AND_INVOICE == metaDataIndex) {
			md.addColumn(tHowToSend);
		}
		
		md.setFontSize(20);
		md.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return md;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 selects the update statement, and 0 selects the insert statement, which also asks for
		// the generated key.
		if (updateOrInsert == 1) {
			ps = db.prepareStatement((getQueryBuilder().getUpdateStatement()));
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement((getQueryBuilder().getInsertStatement()), Statement.RETURN_GENERATED_KEYS);
		}
		// The bind order must follow the column order in getQueryBuilder.
		int i = 1;
		Utils.psSetParam(ps, i++, this.firstName);
		Utils.psSetParam(ps, i++, this.lastName);
		Utils.psSetParam(ps, i++, this.email);
		Utils.psSetParam(ps, i++, this.description);
		Utils.psSetParam(ps, i++, Boolean.valueOf(this.active));

		if (updateOrInsert == 1) {
			// For an update, the id is bound last, after the five column values, for the where
			// column id.
			ps.setInt(i++, this.getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("externalemail");
		qb.addColumn("firstName");
		qb.addColumn("lastName");
		qb.addColumn("email");
		qb.addColumn("description");
		qb.addColumn("active");
		qb.setWhereColumn("id");
		return qb;
	}
	
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// Saving the recipient first yields the id that every settings row needs.
		HBResults hbr = super.updateOrInsert(db);
		// now update the mail preference.
		db.executeUpdateOrDelete("delete from externalemailstosend where externalEmailId = "+ hbr.getId());
		for (ExternalEmailsToSend eets : this.externalEmailsToSend.values()) {
			// Points each setting at the saved id, which matters for a new recipient whose
			// settings were created while its id was still unset.
			eets.setExternalEmailId(hbr.getId());
			eets.updateOrInsert(db);
		}
		
		return hbr;
	}
	
	public static ExternalEmail createFromResultSet(ResultSet rs, HashMap<String, ExternalEmailsToSend> eets) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String firstName = Utils.resultSetGetString(rs, "firstName");
		String lastName = Utils.resultSetGetString(rs, "lastName");
		String email = Utils.resultSetGetString(rs, "email");
		String description = Utils.resultSetGetString(rs, "description");
		// Reads the same column names that getQueryBuilder writes, plus id; the settings map comes
		// from the caller and is not read here.
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		return new ExternalEmail(id, firstName, lastName, email, description, active, eets);
	}

	public void addExternalMessageToSend(String type) {
		// Creates a setting with no id of its own that defaults to "TO" and replaces any setting
		// already held for the type; the recipient id may still be null here and is set on save.
		ExternalEmailsToSend eets = new ExternalEmailsToSend(null, this.id, type, "TO");
		this.getExternalEmailsToSend().put(type, eets);
		
	}

	/**
	 * The lookup is for the given type, and null comes back
	 * when none is set.
	 */
	public EmailPreference getEmailPreference(String type) {
		EmailPreference pref = null;
		String howToSend = getHowToSend(type);
		if (null != howToSend) {
			// The preference copies the current email and names, so later setter calls on this
			// object do not change it.
			pref = new EmailPreference(howToSend, this.email, this.firstName, this.lastName);
		}
		return pref;
	}

	private String getHowToSend(String type) {
		String howToSend = null;
		// A type with no setting and a setting whose method is null both give null.
		ExternalEmailsToSend eets = this.externalEmailsToSend.get(type);
		if (eets != null) {
			howToSend = eets.getHowToSend();
		}
		return howToSend;
	}
	
}
