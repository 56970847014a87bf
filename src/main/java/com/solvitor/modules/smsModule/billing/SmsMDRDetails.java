/*
 * Holds one SMS or MMS message detail record and maps it to the "smsMDRDetails" table. A record is
 * built either from an imported string array, which parses each value, looks up the store from the
 * location id and writes the row straight away, or from a database row via createFromResultSet,
 * which writes nothing. getQueryBuilder and getPreparedStatement must list the same 27 fields in
 * the same order, because values are bound by position. The id used in the WHERE clause goes last.
 * getV and getMetaData lay out a 28-column table: the record itself first, then those fields in
 * that same order.
 */
package com.solvitor.modules.smsModule.billing;

import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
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

import org.joda.time.DateTime;

public class SmsMDRDetails extends HBObjectDB {
	// meta data index
	public static final int MDI_BASIC = SmsMDRDetails.class.hashCode();
	/**
	 * Built from the hash code of the Class object, which can differ between runs, so compare both
	 * indexes only within one process. The +1 keeps this value apart from MDI_BASIC.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = SmsMDRDetails.class.hashCode() + 1;
	
	/**
	 * Tried first by the import constructor: a literal 'T' between date and time, milliseconds,
	 * then a zone offset.
	 */
	private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	/**
	 * Fallback when PATTERN fails: a space instead of 'T' and no zone offset.
	 */
	private static final String PATTERN_WITHOUT_Z = "yyyy-MM-dd' 'HH:mm:ss.SSS";
	
	/**
	 * Given to any type text other than exactly "sms" or "mms". The match is case-sensitive, so
	 * "SMS" becomes 0 here.
	 */
	private static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_SMS = 1;
	public static final int TYPE_MMS = 2;
	
	public static final String DIRECTION_OUTBOUND = "OUTBOUND";
	public static final String DIRECTION_INBOUND = "INBOUND";
	
	// data columns
	private static final int COLUMN_TYPE = 1;
	/**
	 * Positions in the imported String array, not SQL parameter indexes. Position 0 and positions
	 * 8 through 13 are never read.
	 */
	public static final int COLUMN_MESSAGE_ID = 2;
	private static final int COLUMN_DIRECTION = 3;
	private static final int COLUMN_SOURCE = 4;
	private static final int COLUMN_DESTINATION = 5;
	private static final int COLUMN_TIMESTAMP = 6;
	private static final int COLUMN_ERROR_CODE = 7;
	/**
	 * Jumps from 7 to 14, so the import skips the six values between them.
	 */
	private static final int COLUMN_MESSAGE_SEGMENTS = 14;
	private static final int COLUMN_SEGMENT_NUMBER = 15;
	private static final int COLUMN_MESSAGE_LENGTH = 16;
	private static final int COLUMN_BILLABLE = 17;
	private static final int COLUMN_SOURCE_COUNTRY = 18;
	private static final int COLUMN_SOURCE_STATE = 19;
	private static final int COLUMN_SOURCE_LATA = 20;
	private static final int COLUMN_DESTINATION_COUNTRY = 21;
	private static final int COLUMN_DESTINATION_STATE = 22;
	private static final int COLUMN_DESTINATION_LATA = 23;
	private static final int COLUMN_MESSAGE_CLASS = 24;
	private static final int COLUMN_CAMPAIGN_ID = 25;
	private static final int COLUMN_DLR_CODE = 26;
	private static final int COLUMN_MDR_ID = 27;
	private static final int COLUMN_MESSAGE_STATUS = 28;
	private static final int COLUMN_CARRIER_NAME = 29;
	private static final int COLUMN_LOCATION_ID = 30;
	private static final int COLUMN_CAMPAIGN_CLASS = 31;
	
	// table data
	private Integer type = null;
	/**
	 * Every field is boxed so it can hold null, and getPreparedStatement hands each one to
	 * Utils.psSetParam unchanged.
	 */
	private String messageId = null;
	private String direction = null;
	private Long source = null;
	private Long destination = null;
	private DateTime dateTime = null;
	private String errorCode = null;
	private Integer messageSegments = null;
	private Integer segmentNumber = null;
	private Integer messageLength = null;
	/**
	 * Null when the import has no billable value, false only for exactly "N", true for anything
	 * else.
	 */
	private Boolean billable = null;
	private String sourceCountry = null;
	private String sourceState = null;
	private String sourceLata = null;
	private String destinationCountry = null;
	private String destinationState = null;
	private String destinationLata = null;
	private String messageClass = null;
	private String campaignId = null;
	private Integer dlrCode = null;
	private String mdrId = null;
	private String messageStatus = null;
	private String carrierName = null;
	private Integer locationId = null;
	private String campaignClass = null;
	/**
	 * Not read from the import; the import constructor derives it from locationId.
	 */
	private Integer storeId = null;
	/**
	 * Taken from the constructor argument, not from the imported columns.
	 */
	private Integer smsMDRId = null;
	
	
	// create from imported data
	public SmsMDRDetails(DatabaseAccessGlobal dbG, Integer smsMDRId, String[] columns) {
		// There is no id yet for an imported record; updateOrInsert at the end of this constructor
		// is what writes it to the database.
		super(null);
		
		// get type
		String typeString = Utils.getString(columns, COLUMN_TYPE);
		// detect type
		if ("sms".equals(typeString))
			type = SmsMDRDetails.TYPE_SMS;
		else if ("mms".equals(typeString))
			type = SmsMDRDetails.TYPE_MMS;
		else
			type = SmsMDRDetails.TYPE_UNKNOWN;
		
		// get data
		messageId = Utils.getString(columns, COLUMN_MESSAGE_ID);
		direction = Utils.getString(columns, COLUMN_DIRECTION);
		source = Utils.getLong(columns, COLUMN_SOURCE);
		destination = Utils.getLong(columns, COLUMN_DESTINATION);
		// get date time (ISO 8601)
		try {
			// A value with a 'T' separator and an offset matches PATTERN. A value with a space and
			// no offset makes this call throw, and the catch retries with PATTERN_WITHOUT_Z. The
			// retry is outside the try, so if it also throws, the exception leaves the constructor
			// before updateOrInsert runs.
			dateTime = Utils.getDateTime(columns, COLUMN_TIMESTAMP, PATTERN);
		} catch (IllegalArgumentException ex) {
			dateTime = Utils.getDateTime(columns, COLUMN_TIMESTAMP, PATTERN_WITHOUT_Z);
		}
		errorCode = Utils.getString(columns, COLUMN_ERROR_CODE);
		messageSegments = Utils.getInteger(columns, COLUMN_MESSAGE_SEGMENTS);
		segmentNumber = Utils.getInteger(columns, COLUMN_SEGMENT_NUMBER);
		messageLength = Utils.getInteger(columns, COLUMN_MESSAGE_LENGTH);
		
		// billable
		String billableString = Utils.getString(columns, COLUMN_BILLABLE);
		// Without this null check, a missing value would be treated as billable. With it, billable
		// stays null; "n" or "Y" still give true.
		if (billableString != null) {
			if (billableString.equals("N"))
				billable = false;
			else
				billable = true;
		}
		
		sourceCountry = Utils.getString(columns, COLUMN_SOURCE_COUNTRY);
		sourceState = Utils.getString(columns, COLUMN_SOURCE_STATE);
		sourceLata = Utils.getString(columns, COLUMN_SOURCE_LATA);
		destinationCountry = Utils.getString(columns, COLUMN_DESTINATION_COUNTRY);
		destinationState = Utils.getString(columns, COLUMN_DESTINATION_STATE);
		destinationLata = Utils.getString(columns, COLUMN_DESTINATION_LATA);

		messageClass = Utils.getString(columns, COLUMN_MESSAGE_CLASS);
		campaignId = Utils.getString(columns, COLUMN_CAMPAIGN_ID);
		dlrCode = Utils.getInteger(columns, COLUMN_DLR_CODE);
		
		mdrId = Utils.getString(columns, COLUMN_MDR_ID);
		messageStatus = Utils.getString(columns, COLUMN_MESSAGE_STATUS);
		carrierName = Utils.getString(columns, COLUMN_CARRIER_NAME);
		// Must be read before the store lookup below, which takes this value as its only input.
		locationId = Utils.getInteger(columns, COLUMN_LOCATION_ID);
		campaignClass = Utils.getString(columns, COLUMN_CAMPAIGN_CLASS);
		
		// get store id
		storeId = SMSReady.getStoreIdUsingLocationId(locationId);
		
		// set smsMDRId
		this.smsMDRId = smsMDRId;
		
		// insert in database
		updateOrInsert(dbG);
	}
	
	/**
	 * Only assigns the values it is given, with no parsing or database write; createFromResultSet
	 * uses it to rebuild a stored row.
	 */
	public SmsMDRDetails(Integer id, Integer type, String messageId, String direction, Long source, Long destination,
			DateTime dateTime, String errorCode, Integer messageSegments, Integer segmentNumber, Integer messageLength,
			Boolean billable, String sourceCountry, String sourceState, String sourceLata, String destinationCountry, String destinationState, String destinationLata,
			String messageClass, String campaignId, Integer dlrCode,
			String mdrId, String messageStatus, String carrierName, Integer locationId, String campaignClass, Integer storeId, Integer smsMDRId) {
		// Unlike the import constructor, this passes the existing row id to the superclass.
		super(id);
		
		this.type = type;
		this.messageId = messageId;
		this.direction = direction;
		this.source = source;
		this.destination = destination;
		this.dateTime = dateTime;
		this.errorCode = errorCode;
		this.messageSegments = messageSegments;
		this.segmentNumber = segmentNumber;
		this.messageLength = messageLength;
		this.billable = billable;
		this.sourceCountry = sourceCountry;
		this.sourceState = sourceState;
		this.sourceLata = sourceLata;
		this.destinationCountry = destinationCountry;
		this.destinationState = destinationState;
		this.destinationLata = destinationLata;
		this.messageClass = messageClass;
		this.campaignId = campaignId;
		this.dlrCode = dlrCode;
		this.mdrId = mdrId;
		this.messageStatus = messageStatus;
		this.carrierName = carrierName;
		this.locationId = locationId;
		this.campaignClass = campaignClass;
		this.storeId = storeId;
		this.smsMDRId = smsMDRId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// The placeholders are filled by position below, in the same order as the columns in
		// getQueryBuilder. A new field must take the same place in both methods, or values land in
		// the wrong columns.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// JDBC parameter indexes start at 1.
		int i = 1;
		
		// mode 2 only binds the id
		if (updateOrInsert != 2) {
			// Binds indexes 1 through 27 in the order the columns are added in getQueryBuilder.
			Utils.psSetParam(ps, i++, type);
			Utils.psSetParam(ps, i++, messageId);
			Utils.psSetParam(ps, i++, direction);
			Utils.psSetParam(ps, i++, source);
			Utils.psSetParam(ps, i++, destination);
			// Stored as an SQL timestamp. createFromResultSet reads it back with
			// resultSetGetDateTimeFromTimestamp.
			Utils.psSetParamAsTimestamp(ps, i++, dateTime);
			Utils.psSetParam(ps, i++, errorCode);
			Utils.psSetParam(ps, i++, messageSegments);
			Utils.psSetParam(ps, i++, segmentNumber);
			Utils.psSetParam(ps, i++, messageLength);
			Utils.psSetParam(ps, i++, billable);
			Utils.psSetParam(ps, i++, sourceCountry);
			Utils.psSetParam(ps, i++, sourceState);
			Utils.psSetParam(ps, i++, sourceLata);
			Utils.psSetParam(ps, i++, destinationCountry);
			Utils.psSetParam(ps, i++, destinationState);
			Utils.psSetParam(ps, i++, destinationLata);
			Utils.psSetParam(ps, i++, messageClass);
			Utils.psSetParam(ps, i++, campaignId);
			Utils.psSetParam(ps, i++, dlrCode);
			Utils.psSetParam(ps, i++, mdrId);
			Utils.psSetParam(ps, i++, messageStatus);
			Utils.psSetParam(ps, i++, carrierName);
			Utils.psSetParam(ps, i++, locationId);
			Utils.psSetParam(ps, i++, campaignClass);
			Utils.psSetParam(ps, i++, storeId);
			Utils.psSetParam(ps, i++, smsMDRId);
		}
		
		// After the 27 fields, i is 28, which is the slot for the WHERE id. In mode 2 the block
		// above is skipped, so i is still 1. The superclass decides how the id is bound for the
		// given mode.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The table name; each addColumn below adds one positional value that getPreparedStatement
		// must bind in the same order.
		QueryBuilderNew qb = new QueryBuilderNew("smsMDRDetails");
		
		qb.addColumn("type");
		qb.addColumn("messageId");
		qb.addColumn("direction");
		qb.addColumn("source");
		qb.addColumn("destination");
		qb.addColumn("dateTime");
		qb.addColumn("errorCode");
		qb.addColumn("messageSegments");
		qb.addColumn("segmentNumber");
		qb.addColumn("messageLength");
		qb.addColumn("billable");
		qb.addColumn("sourceCountry");
        qb.addColumn("sourceState");
        qb.addColumn("sourceLata");
		qb.addColumn("destinationCountry");
	    qb.addColumn("destinationState");
        qb.addColumn("destinationLata");
		qb.addColumn("messageClass");
		qb.addColumn("campaignId");
		qb.addColumn("dlrCode");
		qb.addColumn("mdrId");
		qb.addColumn("messageStatus");
		qb.addColumn("carrierName");
		qb.addColumn("locationId");
        qb.addColumn("campaignClass");
		qb.addColumn("storeId");
		qb.addColumn("smsMDRId");
		
		// The row is matched by id, the parameter bound last in getPreparedStatement.
		qb.addWhereColumn("id");
		
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Any index other than the two known ones returns this vector empty.
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_BASIC) {
			// Element 0 is the record itself, which fills the object column tc0 in getMetaData.
			// The 27 fields that follow line up one-to-one with tc1 through tc27, so add, remove
			// or reorder entries in both places together.
			v.addElement(this);
			v.addElement(type);
			v.addElement(messageId);
			v.addElement(direction);
			v.addElement(source);
			v.addElement(destination);
			v.addElement(dateTime);
			v.addElement(errorCode);
			v.addElement(messageSegments);
			v.addElement(segmentNumber);
			v.addElement(messageLength);
			v.addElement(billable);
			v.addElement(sourceCountry);
            v.addElement(sourceState);
            v.addElement(sourceLata);
			v.addElement(destinationCountry);
            v.addElement(destinationState);
            v.addElement(destinationLata);
			v.addElement(messageClass);
			v.addElement(campaignId);
			v.addElement(dlrCode);
			v.addElement(mdrId);
			v.addElement(messageStatus);
			v.addElement(carrierName);
            v.addElement(locationId);
            v.addElement(campaignClass);
    		v.addElement(storeId);
            v.addElement(smsMDRId);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			// Only the record itself, which shows as its id through toString.
			v.addElement(this);
		}

		return v;
	}

	@Override
	public String toString() {
		// The display text is the row id alone; no field values appear in it.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		// The superclass gets the full 28-element layout from getV through this index.
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// Column 0 holds the record object itself rather than a field value; setAsObjectColumn
		// below marks it as such.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", SmsMDRDetails.class, null, 0, 50);
		
		HBTableColumn tc1 = new HBTableColumn("<html><center>type</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>messageId</html>", String.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>direction</html>", String.class, null, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>source</html>", Long.class, null, 2, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>destination</html>", Long.class, null, 2, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>dateTime</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>errorCode</html>", String.class, null, 2, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>messageSegments</html>", Integer.class, null, 0, 50);
		HBTableColumn tc9 = new HBTableColumn("<html><center>segmentNumber</html>", Integer.class, null, 0, 50);
		HBTableColumn tc10 = new HBTableColumn("<html><center>messageLength</html>", Integer.class, null, 0, 50);
		HBTableColumn tc11 = new HBTableColumn("<html><center>billable</html>", Boolean.class, null, 0, 50);
		HBTableColumn tc12 = new HBTableColumn("<html><center>sourceCountry</html>", String.class, null, 2, 50);
        HBTableColumn tc13 = new HBTableColumn("<html><center>sourceState</html>", String.class, null, 2, 50);
        HBTableColumn tc14 = new HBTableColumn("<html><center>sourceLata</html>", String.class, null, 2, 50);
		HBTableColumn tc15 = new HBTableColumn("<html><center>destinationCountry</html>", String.class, null, 2, 50);
	    HBTableColumn tc16 = new HBTableColumn("<html><center>destinationState</html>", String.class, null, 2, 50);
        HBTableColumn tc17 = new HBTableColumn("<html><center>destinationLata</html>", String.class, null, 2, 50);
		HBTableColumn tc18 = new HBTableColumn("<html><center>messageClass</html>", String.class, null, 2, 50);
		HBTableColumn tc19 = new HBTableColumn("<html><center>campaignId</html>", String.class, null, 2, 50);
		HBTableColumn tc20 = new HBTableColumn("<html><center>dlrCode</html>", Integer.class, null, 0, 50);
		HBTableColumn tc21 = new HBTableColumn("<html><center>mdrId</html>", String.class, null, 2, 50);
		HBTableColumn tc22 = new HBTableColumn("<html><center>messageStatus</html>", String.class, null, 2, 50);
		HBTableColumn tc23 = new HBTableColumn("<html><center>carrierName</html>", String.class, null, 2, 50);
		HBTableColumn tc24 = new HBTableColumn("<html><center>locationId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc25 = new HBTableColumn("<html><center>campaignClass</html>", String.class, null, 2, 50);
		HBTableColumn tc26 = new HBTableColumn("<html><center>storeId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc27 = new HBTableColumn("<html><center>smsMDRId</html>", Integer.class, null, 0, 50);

		// Columns appear in the order they are added, which must match the element order in getV
		// for MDI_BASIC.
		data.addColumn(tc0);
		
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		data.addColumn(tc8);
		data.addColumn(tc9);
		data.addColumn(tc10);
		data.addColumn(tc11);
		data.addColumn(tc12);
		data.addColumn(tc13);
		data.addColumn(tc14);
		data.addColumn(tc15);
		data.addColumn(tc16);
		data.addColumn(tc17);
		data.addColumn(tc18);
		data.addColumn(tc19);
		data.addColumn(tc20);
		data.addColumn(tc21);
		data.addColumn(tc22);
		data.addColumn(tc23);
		data.addColumn(tc24);
        data.addColumn(tc25);
		data.addColumn(tc26);
		data.addColumn(tc27);

		// Marks column 0 as the object column.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		// Only one row can be selected at a time.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public static SmsMDRDetails createFromResultSet(ResultSet rs) throws SQLException {
		// Read as a primitive int, so an SQL NULL id would become 0 under JDBC rules. Every other
		// column uses a Utils helper that returns a boxed value.
		int id = rs.getInt("id");
		Integer type = Utils.resultSetGetInteger(rs, "type");
		String messageId = Utils.resultSetGetString(rs, "messageId");
		String direction = Utils.resultSetGetString(rs, "direction");
		Long source = Utils.resultSetGetLong(rs, "source");
		Long destination = Utils.resultSetGetLong(rs, "destination");
		// Reads the timestamp written by psSetParamAsTimestamp back into a Joda DateTime.
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String errorCode = Utils.resultSetGetString(rs, "errorCode");
		Integer messageSegments = Utils.resultSetGetInteger(rs, "messageSegments");
		Integer segmentNumber = Utils.resultSetGetInteger(rs, "segmentNumber");
		Integer messageLength = Utils.resultSetGetInteger(rs, "messageLength");
		Boolean billable = Utils.resultSetGetBoolean(rs, "billable");
		String sourceCountry = Utils.resultSetGetString(rs, "sourceCountry");
        String sourceState = Utils.resultSetGetString(rs, "sourceState");
        String sourceLata = Utils.resultSetGetString(rs, "sourceLata");
		String destinationCountry = Utils.resultSetGetString(rs, "destinationCountry");
        String destinationState = Utils.resultSetGetString(rs, "destinationState");
        String destinationLata = Utils.resultSetGetString(rs, "destinationLata");
		String messageClass = Utils.resultSetGetString(rs, "messageClass");
		String campaignId = Utils.resultSetGetString(rs, "campaignId");
		Integer dlrCode = Utils.resultSetGetInteger(rs, "dlrCode");
		String mdrId = Utils.resultSetGetString(rs, "mdrId");
		String messageStatus = Utils.resultSetGetString(rs, "messageStatus");
		String carrierName = Utils.resultSetGetString(rs, "carrierName");
		Integer locationId = Utils.resultSetGetInteger(rs, "locationId");
        String campaignClass = Utils.resultSetGetString(rs, "campaignClass");
		// Read from the stored column; it is not looked up again from locationId as it is on
		// import.
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
    	Integer smsMDRId = Utils.resultSetGetInteger(rs, "smsMDRId");
	
		// Builds the record without writing anything, unlike the import constructor, which always
		// calls updateOrInsert.
		return new SmsMDRDetails(id, type, messageId, direction, source, destination, dateTime, errorCode, messageSegments, segmentNumber, messageLength, billable,
				sourceCountry, sourceState, sourceLata, destinationCountry, destinationState, destinationLata, messageClass, campaignId, dlrCode, mdrId, messageStatus, carrierName, locationId, campaignClass, storeId, smsMDRId);
	}
}
