/*
 * Holds a configured reminder from the notifications table together with its in-memory schedule.
 * The type decides the behaviour. Interval notifications carry a next due time that checked moves
 * forward by intervalInMinutes and snoozeOrIgnored moves forward by snoozeIncrement. The open and
 * close types only record the outcome. getButtons supplies the two choices for a type, matching
 * the status values the two methods set. The due time and status are not among the stored columns.
 * The weekday set is saved as a comma-separated string and parsed back in the constructor.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.Constants;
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
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;

import org.joda.time.DateTime;

public class Notification extends HBObjectDB {

	public static final int MDI_BASIC = Notification.class.hashCode();
	public int getBasicMetaDataIndex() { return MDI_BASIC; }

	/**
	 * Display labels indexed by the TYPE_ values below, so their order must match; getV looks up
	 * TYPES[type].
	 */
	private static final String[] TYPES = new String[] { "INTERVAL NOTIFICATION", "AT OPEN AFTER COUNTING", "AT CLOSE AFTER COUNTING", "AT OPEN & CLOSE AFTER COUNTING", "AT OPEN BEFORE COUNTING", "AT CLOSE BEFORE COUNTING", "AT OPEN & CLOSE BEFORE COUNTING" };
	public static int TYPE_INTERVAL = 0;
	public static int TYPE_AFTER_OPEN = 1;
	public static int TYPE_AFTER_CLOSE = 2;
	public static int TYPE_AFTER_OPEN_AND_CLOSE = 3;
	public static int TYPE_BEFORE_OPEN = 4;
	public static int TYPE_BEFORE_CLOSE = 5;
	public static int TYPE_BEFORE_OPEN_AND_CLOSE = 6;
	
	private String name = null;
	private Integer type = null;
	private DateTime dateTime = null;
	private Integer intervalInMinutes = null;
	/**
	 * Weekday numbers the notification applies to; getV turns them into names with
	 * Utils.getDayOfWeekString.
	 */
	private HashSet<Integer> dow = new HashSet<Integer>();
	private String message = null;
	private Integer snoozeIncrement = null;
	private boolean isActive = false;
	/**
	 * Last outcome set by checked or snoozeOrIgnored; it is not written to the database.
	 */
	private String status = null;
		
	public Notification(Integer id, String name, Integer type, Integer intervalInMinutes, String dowString, String message, Integer snoozeIncrement, boolean isActive) {
		super(id);
		
		this.name = name;
		this.type = type;
		this.intervalInMinutes = intervalInMinutes;
	
		this.message = message;
		this.snoozeIncrement = snoozeIncrement;
		this.isActive = isActive;
		// The first due time counts from construction: built at 09:00 with a 30 minute interval,
		// it is due at 09:30. Without an interval, dateTime stays null.
		if (null != intervalInMinutes) {
			dateTime = new DateTime().plusMinutes(intervalInMinutes);
		}
		// Parses the comma-separated stored string; getPreparedStatement writes it back with the
		// same separator.
		dow = Utils.convertStringListToLinkedHashSet(dowString, ",", "");
	}

	
	public String getName() {
		return name;
	}


	public DateTime getDateTime() {
		return dateTime;
	}


	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}


	public Integer getIntervalInMinutes() {
		return intervalInMinutes;
	}


	public void setIntervalInMinutes(Integer intervalInMinutes) {
		this.intervalInMinutes = intervalInMinutes;
	}


	public String getMessage() {
		return message;
	}


	public void setDow(HashSet<Integer> dow) {
		this.dow = dow;
	}
	
	public HashSet<Integer> getDow() {
		return dow;
	}


	public Integer getType() {
		return type;
	}


	public void setType(Integer type) {
		this.type = type;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public Integer getSnoozeIncrement() {
		return snoozeIncrement;
	}


	public void setSnoozeIncrement(Integer snoozeIncrement) {
		this.snoozeIncrement = snoozeIncrement;
	}

	public boolean isActive() {
		return isActive;
	}


	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	public void checked() {
		// The next due time counts from the previous due time, not from now: due at 09:30 with a
		// 30 minute interval, it becomes 10:00 even if checked at 09:45.
		if (type == TYPE_INTERVAL) {
			dateTime = dateTime.plusMinutes(intervalInMinutes);
		}
		status = Constants.BUTTON_OK;
	}

	public void snoozeOrIgnored() {
		// Only interval notifications move; snoozing one due at 09:30 with an increment of 10
		// makes it due at 09:40. Other types keep their time and are marked as ignored.
		if (type == TYPE_INTERVAL) {
			dateTime = dateTime.plusMinutes(snoozeIncrement);		
			status = Constants.BUTTON_SNOOZE;
		} else {
			status = Constants.BUTTON_IGNORE;
		}
	}
	
	public String getStatus() {
		return status;
	}
	
	@Override
	public String toString() {
		// Only the id, as shown in the table's ID object column.
		return String.valueOf(id);
	}


	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		if (updateOrInsert == 1) {
		    ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			// The 1 passed on insert is the value of Statement.RETURN_GENERATED_KEYS.
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), 1);
		}
		// Seven columns take indexes 1 to 7 in getQueryBuilder order; an update adds the id at
		// index 8.
		int i = 1;
		Utils.psSetParam(ps, i++, getName());
		ps.setInt(i++, getType());
		Utils.psSetParam(ps, i++, getIntervalInMinutes());
		// Weekdays are joined with "," to match the parsing in the constructor.
		String dowString = Utils.convertCollectionToString(dow, ",");
		Utils.psSetParam(ps, i++, dowString);
		ps.setString(i++, getMessage());
		Utils.psSetParam(ps, i++, getSnoozeIncrement());
		ps.setBoolean(i++, isActive());
		if (updateOrInsert == 1) {
			ps.setInt(i++, getId());
		}
		return ps;
	}

	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("notifications");
		qb.addColumn("name");
		qb.addColumn("type"); 
		qb.addColumn("intervalInMinutes");
		qb.addColumn("dow");
		qb.addColumn("message");
		qb.addColumn("snoozeIncrement");
		qb.addColumn("isActive");
		qb.setWhereColumn("id");
		return qb;
	}


	@Override
	public Vector<Object> getV(int vectorToGet) {
		// The index argument is not consulted; every row has eight values in the column order of
		// getMetaData.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(isActive);
		v.addElement(TYPES[type]);
		v.addElement(name);
		
		// Each weekday number becomes its name, and the names are joined with ", "; a null or
		// empty set shows as an empty string.
		if (dow != null && dow.size() > 0) {
			LinkedHashSet<String> dows = new LinkedHashSet<String>();
			
			for (Integer i: dow) {
				dows.add(Utils.getDayOfWeekString(i));
			}

			String s = Utils.convertCollectionToString(dows, ", ");
			v.addElement(s);
		} else {
			v.addElement("");
		}
		
		v.addElement(intervalInMinutes);
		v.addElement(snoozeIncrement);
		v.addElement(message);
		return v;
	}
	

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		// The ID column holds the Notification itself, displayed through toString.
		HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", Notification.class, null, 0, 20);
		HBTableColumn t1 = new HBTableColumn("Active", Boolean.class, null, 0, 50);

		HBTableColumn t2 = new HBTableColumn("Type", String.class, null, 0, 200);
		HBTableColumn t2a = new HBTableColumn("Name", String.class, null, 0, 140);

		HBTableColumn t3 = new HBTableColumn("Days to Show", String.class, null, 0, 400);
		HBTableColumn t4 = new HBTableColumn("<html><center>Interval<br>In Minutes</html>", Integer.class, null, 0, 50);
		HBTableColumn t5 = new HBTableColumn("<html><center>Snooze<br>Increment</html>", Integer.class, null, 0, 50);
		HBTableColumn t6 = new HBTableColumn("Message", String.class, null, 0, 300);
		
		t0.setAsObjectColumn();
		
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t2a);
		data.addColumn(t3);
		data.addColumn(t4);
		data.addColumn(t5);
		data.addColumn(t6);
		data.setFontSize(12);
	
		data.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static String[] getButtons(int type) {
		// Always two labels with OK second; the first is SNOOZE for interval notifications and
		// IGNORE otherwise, the same values snoozeOrIgnored puts in status.
		String[] buttons = new String[2];
		if (type == Notification.TYPE_INTERVAL) {
			buttons[0] = Constants.BUTTON_SNOOZE;
			buttons[1] = Constants.BUTTON_OK;
		} else {
			buttons[0] = Constants.BUTTON_IGNORE;
			buttons[1] = Constants.BUTTON_OK;
		}
		return buttons;
	}

}
