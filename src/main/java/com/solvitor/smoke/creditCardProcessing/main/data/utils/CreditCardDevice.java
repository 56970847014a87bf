/*
 * Maps one row of the creditcarddevice table to an object and back, and describes how devices
 * appear in a two-column selection table. getQueryBuilder fixes the column order,
 * getPreparedStatement binds the fields in that same order, and createFromResultSet reads them
 * back by the same names. getV builds each table row in the order of the columns that getMetaData
 * adds, so the two must change together.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.utils;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBBoolean;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class CreditCardDevice extends HBObjectDB {
	/**
	 * Identity hash of the Class object, so the value holds for one JVM run but can differ between
	 * runs; it only has to match between getBasicMetaDataIndex and getMetaData, and is not fit for
	 * storing.
	 */
	public static final int MDI_BASIC = CreditCardDevice.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String name = null;
	private String description = null;
	private String deviceKey = null;
	private Integer creditCardAccountId = null;
	private boolean active = true;
	
	public CreditCardDevice(	Integer id, 
								String name, String description, String deviceKey,  Integer creditCardAccountId,
								boolean active) {
		super(id);
		this.name = name;
		this.description = description;
		this.deviceKey = deviceKey;
		this.creditCardAccountId = creditCardAccountId;
		this.active = active;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDeviceKey() {
		return deviceKey;
	}
	
	public boolean isActive() {
		return active;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameter positions follow the column order in getQueryBuilder, so the binds below must
		// stay name, description, deviceKey, creditCardAccountId, active; reordering either side
		// writes values into the wrong columns.
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// In mode 2 no data fields are bound and the id is handed position 1; in any other mode
		// the five fields take positions 1 to 5 and i is 6 when setIdToPreparedSet runs.
		if(updateOrInsert!=2) {
			Utils.psSetParam(ps,i++,name);
			Utils.psSetParam(ps,i++,description);
			Utils.psSetParam(ps,i++,deviceKey);
			Utils.psSetParam(ps,i++,creditCardAccountId);
			Utils.psSetParam(ps,i++,active);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("creditcarddevice");
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("deviceKey");
		qb.addColumn("creditCardAccountId");
		qb.addColumn("active");
		// id is kept out of the data column list and used only as the WHERE key; the base class
		// binds it through setIdToPreparedSet.
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public String toString() {
		// getV puts this object in the object column of the table, so this name is the text that
		// column relies on; it is null when no name was set.
		return this.name;
	}
	
	/**
	 * Element order must match the columns added in getMetaData: the device itself at index 0,
	 * then its active flag wrapped in HBBoolean at index 1.
	 */
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(new HBBoolean(this.active));
		return v;
	}

	public String getToolTip() {
		// String concatenation turns a null deviceKey into the text null rather than failing.
		return "DEVICE KEY = "+deviceKey;
	}

	public static HBTableMetaData getMetaData(
			HBUser user,
			CallbackHBTable callback,
			int metaDataIndex) {

		// Only the index from getBasicMetaDataIndex yields a layout; any other index returns null,
		// which callers have to handle.
		if(metaDataIndex==MDI_BASIC) {
			//Create
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);

			//Add Columns
			HBTableColumn t0 = new HBTableColumn("<html><center>Device Name</html>", CreditCardDevice.class,null,SwingConstants.LEFT,350);
			// Named t2 but added as the second column, lining up with the HBBoolean that getV
			// places at index 1.
			HBTableColumn t2 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class,null,SwingConstants.CENTER,50);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t2);

			//Properties
			t2.setBackgroundColorForColumnFromObject();

			//Set some formatting properties for this table
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		else {
			return null;
		}
	}
	
	public Integer getCreditCardAccountId() {
		return creditCardAccountId;
	}
	
	/**
	 * Reads the columns getQueryBuilder writes, plus id, and goes through the full constructor so
	 * a loaded device keeps its stored id.
	 */
	public static CreditCardDevice createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String name = Utils.resultSetGetString(rs, "name");
		String description = Utils.resultSetGetString(rs, "description");
		String deviceKey = Utils.resultSetGetString(rs, "deviceKey");
		Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");
		boolean active = Utils.resultSetGetBoolean(rs, "active");
		
		CreditCardDevice ccd = new CreditCardDevice(id, name, description, deviceKey, creditCardAccountId, active);
		
		return ccd;
	}
	
	public void setCreditCardAccountId(Integer creditCardAccountId) {
		this.creditCardAccountId = creditCardAccountId;
	}
}
