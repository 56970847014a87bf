/*
 * One entry of an opening or closing checklist for a given day of the week, with its text, a
 * position in the list and an active flag, stored in table checklistitem. Instances come from
 * three sources: an empty shell, a database row via createFromResultSet, or a CSV line during
 * import. getQueryBuilder and getPreparedStatement share the column order. getMetaData and getV
 * together offer a setup view (day, open/close, text, active) or an ordering view (index, text)
 * with drag-and-drop enabled, and getKey groups entries by day and open/close.
 */
package com.solvitor.smoke.pos.data.misc.checklist;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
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
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.commons.lang3.BooleanUtils;

public class CheckListItem extends HBObjectDB {

	/**
	 * Three distinct in-memory indexes, offset by 0, 1 and 2 from the class hash, select what getV
	 * returns and how getMetaData lays out the table.
	 */
	public static final int MDI_BASIC = CheckListItem.class.hashCode();
	public final static int MDI_BASIC_TO_STRING_ONLY = CheckListItem.class.hashCode() + 1;
	public static final int MDI_SETUP = CheckListItem.class.hashCode() + 2;

	private String dow = null;
	private String text = null;
	/**
	 * Defaults used by the shell constructor: position 0 and active.
	 */
	private Integer orderInList = 0;
	private boolean active = true;
	private String openClose = null;

	/* constructor to create shell */
	public CheckListItem(String dow, String openClose, Integer orderInList) {
		// A shell has no id and no text, so toString returns null until setText is called.
		super(null);
		this.dow = dow;
		this.openClose = openClose;
		this.orderInList = orderInList;
	}

	/* constructor for creating from existing to update/delete */
	public CheckListItem(Integer id, String dow, String text, Integer orderInList, boolean active, String openClose) {
		super(id);
		this.dow = dow;
		this.text = text;
		this.orderInList = orderInList;
		this.active = active;
		this.openClose = openClose;
	}

	/* constructor to create from csv line during import */
	public CheckListItem(String line, int orderInListParam) throws ExceptionSmokeBasic {
		super(null);
		try {
			// Fields are expected as day, open/close, text, active; a line with fewer than four
			// fields makes s.get throw, which is turned into ExceptionSmokeBasic.
			LinkedList<String> s = Utils.splitThisCSV(line);
			this.dow = "";
			this.text = "";
			this.openClose = "";
			this.active = true;
			this.orderInList = orderInListParam;
			this.dow = s.get(0);
			// Empty fields are kept but marked with "ERROR!" or "NO DATA IMPORTED?" so the import
			// still produces an entry.
			if (dow.length() == 0) {
				dow = "ERROR!";
			} else {
				dow = Utils.capatalizeFirstLetter(dow);
			}
			this.openClose = s.get(1);
			if (openClose.length() == 0) {
				openClose = "ERROR!";
			} else {
				openClose = Utils.capatalizeFirstLetter(openClose);
			}
			this.text = s.get(2);
			if (text.length() == 0) {
				text = "NO DATA IMPORTED?";
			}
			String activeString = s.get(3);
			// BooleanUtils.toBoolean accepts words like "true", "yes" or "on" regardless of case;
			// any text it does not recognise gives false.
			active = BooleanUtils.toBoolean(activeString);
		} catch (IndexOutOfBoundsException e) {
			// The message carries the caller's position number and the raw line to locate the
			// failing row.
			throw new ExceptionSmokeBasic("Could not parse line " + orderInListParam + " -> " + line);
		}

	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// Parameters follow the builder's column order: dow=1, text=2, orderInList=3, active=4,
		// openClose=5, then the id at 6, or at 1 for delete (mode 2).
		int i = 1;
		// 2 = delete, which only needs the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, dow);
			Utils.psSetParam(ps, i++, text);
			Utils.psSetParam(ps, i++, orderInList);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, openClose);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("checklistitem");
		qb.addColumn("dow");
		qb.addColumn("text");
		qb.addColumn("orderInList");
		qb.addColumn("active");
		qb.addColumn("openClose");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Setup elements follow the setup columns tc1, tc5, tc2, tcActive; active is wrapped in
		// HBBoolean to match that column's class.
		if (metaDataIndex == CheckListItem.MDI_SETUP) {
			v.addElement(this.dow);
			v.addElement(this.openClose);
			v.addElement(this);
			v.addElement(new HBBoolean(this.active));
		} else if (metaDataIndex == MDI_BASIC) {
			// Ordering elements follow tcORDER then tc2; any other index yields an empty vector.
			v.addElement(this.orderInList);
			v.addElement(this);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tcORDER = new HBTableColumn("<html><center>Order<br>Index</html>", Integer.class, null,
				2, 50);

		HBTableColumn tc1 = new HBTableColumn("<html><center>Day of<br>Week</html>", String.class, null,
				2, 50);

		HBTableColumn tc2 = new HBTableColumn("<html><center>Check List<br>Item</html>", CheckListItem.class,
				null, 2, 1550);

		HBTableColumn tc5 = new HBTableColumn("<html><center>Open<br>Close</html>", String.class, null,
				2, 50);

		HBTableColumn tcActive = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0,
				50);

		// Any index other than MDI_SETUP, including MDI_BASIC_TO_STRING_ONLY, gets the ordering
		// layout with drag-and-drop.
		if (metaDataIndex == MDI_SETUP) {

			data.addColumn(tc1);
			data.addColumn(tc5);
			data.addColumn(tc2);
			data.addColumn(tcActive);
		} else {
			data.setDragAndDropEnabled(true);

			data.addColumn(tcORDER);
			data.addColumn(tc2);
		}

		// In both layouts the item column holds the object itself and shows its text through
		// toString.
		tc2.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}

	public static CheckListItem createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String dow = Utils.resultSetGetString(rs, "dow");
		String text = Utils.resultSetGetString(rs, "text");
		Integer orderInList = Utils.resultSetGetInteger(rs, "orderInList");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		String openClose = Utils.resultSetGetString(rs, "openClose");
		// active is unboxed into the boolean parameter, so a null from the row would throw here.
		return new CheckListItem(id, dow, text, orderInList, active, openClose);
	}

	public String getDow() {
		return dow;
	}

	public void setDow(String dow) {
		this.dow = dow;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getOrderInList() {
		return orderInList;
	}

	public void setOrderInList(Integer orderInList) {
		this.orderInList = orderInList;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getOpenClose() {
		return openClose;
	}

	public void setOpenClose(String openClose) {
		this.openClose = openClose;
	}

	@Override
	public boolean makeBackgroundRed() {
		// Inactive entries are drawn with a red background.
		return !active;
	}

	public String getKey() {
		// Example: dow "Monday" and openClose "Open" give "Monday|Open".
		return dow + "|" + openClose;
	}

}
