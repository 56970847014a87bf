/*
 * Represents one credit card device, both as a row of table creditcarddevice and as a row of a
 * single-selection display table. createFromResultSet reads a row into the full constructor.
 * getQueryBuilder names the nine data columns plus the id key, and getPreparedStatement binds the
 * fields in that same order, so the two lists must change together. getV and getMetaData build
 * matching cell and column lists, with a third Default column only under MDI_BASIC_WITH_DEFAULT.
 * getUniqueKey joins the account id and device id with '#', and the two static parsers split such
 * keys apart.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.SmokeUtils;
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

import org.joda.time.DateTime;

public class CreditCardDevice extends HBObjectDB {

	/**
	 * Both indexes derive from the class hash code; MDI_BASIC_WITH_DEFAULT is always MDI_BASIC
	 * plus one, which keeps the two apart.
	 */
	public static final int MDI_BASIC = CreditCardDevice.class.hashCode();
	public static final int MDI_BASIC_WITH_DEFAULT = CreditCardDevice.class.hashCode()+1;
	
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	private String name = null;
	private String nameCCP = null;
	private String description = null;
	private String deviceKey = null;
	private String serialNumber = null;
	private Integer creditCardAccountId = null;
	/**
	 * A device starts active, and createFromResultSet also reads a null active column as true.
	 */
	private boolean active = true;
	private DateTime dateActive = null;
	private DateTime dateInactive = null;
	
	public void setName(String name) {this.name = name;}
	public void setDescription(String description) {this.description = description;}
	public void setDeviceKey(String deviceKey) {this.deviceKey = deviceKey;}
	public void setActive(boolean active) {this.active = active;}

	public String getName() {return name;}
	public String getDescription() {return description;}
	public String getDeviceKey() {return deviceKey;}
	public boolean isActive() {return active;}
	
	public CreditCardDevice(Integer id, 
	String name, 
	String nameCCP,
	String description, 
	String deviceKey, 
	String serialNumber, 
	Integer creditCardAccountId, 
	boolean active,
	DateTime dateActive,
	DateTime dateInactive) {
		super(id);
		this.name = name;
		this.nameCCP = nameCCP;
		this.description = description;
		this.deviceKey = deviceKey;
		this.serialNumber = serialNumber;
		this.creditCardAccountId = creditCardAccountId;
		this.active = active;
		this.dateActive = dateActive;
		this.dateInactive = dateInactive;
		// A null dateActive, including one from a row whose column is null, is set to the current
		// time. The object is then passed to updateOrInsert with SmokeUtils.getDB(), so building
		// such a device reaches the database before the constructor returns.
		if(dateActive==null) {
			this.dateActive = DateTime.now();
			this.updateOrInsert(SmokeUtils.getDB());
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		
		PreparedStatement ps = buildPreparedStatement(db,updateOrInsert);
		int i=1;
		// Mode 2 binds no column values, and the id goes to index 1. Any other mode fills
		// parameters 1 to 9 in getQueryBuilder column order and hands index 10 to
		// setIdToPreparedSet.
		if(updateOrInsert!=2) {
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, nameCCP);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, deviceKey);
			Utils.psSetParam(ps, i++, serialNumber);
			Utils.psSetParam(ps, i++, creditCardAccountId);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParamAsTimestamp(ps, i++, dateActive);
			Utils.psSetParamAsTimestamp(ps, i++, dateInactive);
		}
		super.setIdToPreparedSet(ps, i,updateOrInsert);
		
		return ps;
       
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("creditcarddevice");
		qb.addColumn("name");
		qb.addColumn("nameCCP");
		qb.addColumn("description");
		qb.addColumn("deviceKey");
		qb.addColumn("serialNumber");
		qb.addColumn("creditCardAccountId");
		qb.addColumn("active");
		qb.addColumn("dateActive");
		qb.addColumn("dateInactive");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public String toString() {return name;}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Cells follow the getMetaData column order: the device itself, then the active flag, then
		// the station default flag only for MDI_BASIC_WITH_DEFAULT.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(new HBBoolean(active));
		if(metaDataIndex==MDI_BASIC_WITH_DEFAULT) {
			v.addElement(new HBBoolean(defaultForThisStation));
		}
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback,metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>Device Name</html>",CreditCardDevice.class,null,2,350);
		HBTableColumn t2 = new HBTableColumn("<html><center>Active</html>",HBBoolean.class,null,0,50);
		
		t0.setAsObjectColumn();
		
		data.addColumn(t0);
		data.addColumn(t2);
		
		t2.setBackgroundColorForColumnFromObject();
		// Only MDI_BASIC_WITH_DEFAULT adds the Default column that matches the third cell of getV;
		// every other index, unknown ones included, gets the two-column layout.
		if(metaDataIndex==MDI_BASIC_WITH_DEFAULT) {
			HBTableColumn t3 = new HBTableColumn("<html><center>Default</html>",HBBoolean.class,null,0,50);
			data.addColumn(t3);
			t3.setBackgroundColorForColumnFromObject();
		}
		data.setFontSize(20);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
		return data;
	}

	public Integer getCreditCardAccountId() {return creditCardAccountId;}
	
	public static CreditCardDevice createFromResultSet(ResultSet rs) throws SQLException {
		
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String name = Utils.resultSetGetString(rs,"name");
		String nameCCP = Utils.resultSetGetString(rs,"nameCCP");
		String description = Utils.resultSetGetString(rs,"description");
		String deviceKey = Utils.resultSetGetString(rs,"deviceKey");
		String serialNumber = Utils.resultSetGetString(rs,"serialNumber");
		Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs,"active");
		DateTime dateActive = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateActive");
		DateTime dateInactive = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateInactive");

	return new CreditCardDevice(id,
		name, 
		nameCCP,
		description, 
		deviceKey, 
		serialNumber, 
		creditCardAccountId, 
		active,
		dateActive,
		dateInactive);
	
	}

	public void setCreditCardAccountId(Integer creditCardAccountId) {this.creditCardAccountId = creditCardAccountId;}

	@Override
	public String getToolTip() {
		return "DEVICE KEY = "+deviceKey;
	}
	
	/**
	 * 
	 * Basic key for identification within all CCDs, in the form accountId#deviceId
	 */
	public String getUniqueKey() {return creditCardAccountId+"#"+getId();}
	
	/**
	 * Parses the text before the first '#'; '12#5' gives 12. A non-numeric part is caught and
	 * yields null, as with 'null#5' from getUniqueKey when the account id is null, or with an
	 * empty key.
	 */
	public static Integer getCreditCardAccountIdFromUniqueKey(String uniqueKey) {
		Integer id = null;
		String[] split = uniqueKey.split("#");
		try {
			id = Integer.parseInt(split[0]);
		}catch(NumberFormatException nfe) {
		}
		return id;
	}
	
	/**
	 * Parses the text after the '#'; '12#5' gives 5 and '12#x' gives null. Only
	 * NumberFormatException is caught, so a key without '#' makes split[1] throw
	 * ArrayIndexOutOfBoundsException to the caller.
	 */
	public static Integer getCreditCardDeviceIdFromUniqueKey(String uniqueKey) {
		Integer id = null;
		String[] split = uniqueKey.split("#");
		try {
			id = Integer.parseInt(split[1]);
		}catch(NumberFormatException nfe) {
		}
		return id;
	}
	
	/**
	 * Not one of the getQueryBuilder columns; it only feeds the Default cell. After
	 * setDefaultForThisStation sets it, nothing in this class clears it.
	 */
	private boolean defaultForThisStation = false;
	
	public void setDefaultForThisStation() {defaultForThisStation = true;}
	public String getNameCCP() {return nameCCP;}
	public void setNameCCP(String nameCCP) {this.nameCCP = nameCCP;}
	public String getSerialNumber() {return serialNumber;}
	public void setSerialNumber(String serialNumber) {this.serialNumber = serialNumber;}
	public DateTime getDateActive() {return dateActive;}
	public void setDateActive(DateTime dateActive) {this.dateActive = dateActive;}
	public DateTime getDateInactive() {return dateInactive;}
	public void setDateInactive(DateTime dateInactive) {this.dateInactive = dateInactive;}
}
