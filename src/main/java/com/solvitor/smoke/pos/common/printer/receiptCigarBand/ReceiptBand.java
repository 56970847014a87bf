/*
 * A named, printable band of text lines, optionally linked to an item, that is stored in the
 * receiptBand table, with its lines stored in receiptbandline. Lines are kept in a map keyed 1 to
 * n in the order given to setLines, and that order drives the printed output, the saved orderIndex
 * and the last-line check. Table display uses getMetaData for the column layout and getV for the
 * matching row values. Saving writes the band row first and then replaces all of its lines.
 * Printing first asks the user about a blank last line and then hands the band to
 * SmokeUtils.printReceiptBandX.
 */
package com.solvitor.smoke.pos.common.printer.receiptCigarBand;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

public class ReceiptBand extends HBObjectDB {
	/**
	 * The class hash code serves as the metadata index that getMetaData and getBasicMetaDataIndex
	 * compare against.
	 */
	public static final int MDI_BASIC = ReceiptBand.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String receiptBandName = null;
	private Integer itemId = null;
	private boolean active = true;

	/**
	 * setLines numbers the keys 1..size with no gaps, which isLastLineBlank relies on.
	 */
	private LinkedHashMap<Integer, ReceiptBandLine> lines = new LinkedHashMap<>();

	public static final String STORE_LOGO = "<STORE LOGO>";
	public static final String IMAGE = "<IMAGE>";

	public ReceiptBand() {
		this(null, null, null, true);
	}

	public ReceiptBand(String receiptBandName) {
		this(null, receiptBandName, null, true);
	}

	public ReceiptBand(String receiptBandName, Integer itemId) {
		this(null, receiptBandName, itemId, true);
	}

	public ReceiptBand(Integer id, String receiptBandName, Integer itemId, boolean active) {
		super(id);
		this.receiptBandName = receiptBandName;
		this.itemId = itemId;
		this.active = active;
	}

	/**
	 * Returns the map's live values view in key order, not a copy.
	 */
	public Collection<ReceiptBandLine> getLines() {
		return lines.values();
	}

	/**
	 * Each band line may expand to several strings; they are joined in key order.
	 */
	public LinkedList<String> getOutput() {
		LinkedList<String> output = new LinkedList<>();

		for (ReceiptBandLine text : lines.values()) {
			output.addAll(text.getLines());
		}

		return output;
	}

	public void setLines(LinkedList<ReceiptBandLine> newLines) {
		this.lines.clear();

		// Clearing first and numbering from 1 keeps the keys contiguous, e.g. three lines become
		// keys 1, 2 and 3.
		int i = 1;

		for (ReceiptBandLine rbl : newLines) {
			this.lines.put(i++, rbl);
		}
	}

	@Override
	public Integer getItemId() {
		return this.itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Cached by getV after the first database lookup for itemId.
	 */
	private String itemName = null;

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<>();

		// Element order must match the column order built in getMetaData: id, band object, item
		// name, active.
		v.addElement(this.id);
		v.addElement(this);

		if (this.itemId != null) {
			if (this.itemName == null) {
				this.itemName = SmokeUtils.getDB().getItemName(this.itemId, false);
			}
			v.addElement(this.itemName);
		} else {
			v.addElement(null);
		}

		v.addElement(this.active);

		return v;
	}

	@Override
	public String toString() {
		return receiptBandName;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html>Id</html>", Integer.class, null, 2, 20);
			// This column is typed ReceiptBand and receives the band object from getV, so its text
			// comes from toString.
			HBTableColumn t1 = new HBTableColumn("<html>Name</html>", ReceiptBand.class, null, 2, 200);
			HBTableColumn t2 = new HBTableColumn("<html>Linked to Item</html>", String.class, null, 2, 200);
			HBTableColumn t3 = new HBTableColumn("<html>Active</html>", Boolean.class, null, 0, 20);

			t1.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			data.setFontSize(20);

			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		// Any other index has no layout here and yields null.
		return null;
	}

	public String getReceiptBandName() {
		return receiptBandName;
	}

	public void setReceiptBandName(String receiptBandName) {
		this.receiptBandName = receiptBandName;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The column order here must match the parameter order bound in getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew("receiptBand");
		qb.addColumn("name");
		qb.addColumn("itemId");
		qb.addColumn("active");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;
		// set whatever fields are getting updated or inserted
		if (updateOrInsert != 2) {
			// When updateOrInsert is 2 these three are skipped, so the id is bound at index 1.
			Utils.psSetParam(ps, i++, getReceiptBandName());
			Utils.psSetParam(ps, i++, getItemId());
			Utils.psSetParam(ps, i++, isActive());
		}
		// always call super at the end so the where clause is the last thing
		super.setIdToPreparedSet(ps, i, updateOrInsert);

		return ps;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The band row is saved first because the line rows need its id from the results.
		HBResults hbr = super.updateOrInsert(db);

		// Delete all receiptbandlines
		db.executeUpdateOrDelete("delete from receiptbandline where receiptBandId = " + hbr.getId());

		// Each line is inserted fresh, with its id cleared and orderIndex numbered from 1 in map
		// order, so the saved order matches the in-memory order.
		int orderIndex = 1;

		for (ReceiptBandLine rbl : this.getLines()) {
			rbl.setId(null);
			rbl.setReceiptBandId(hbr.getId());
			rbl.setOrderIndex(orderIndex++);
			rbl.updateOrInsert(db);
		}

		return hbr;
	}

	public boolean isLastLineBlank() {
		// Looks up key size, which is the last line only because keys run 1..size; an empty band
		// looks up key 0, finds nothing and returns false.
		ReceiptBandLine rbl = lines.get(lines.size());

		if (rbl != null && rbl.isBlank()) {
			return true;
		}

		return false;
	}

	public boolean checkLastLine(SMoKEDialog dialog) {
		if (this.isLastLineBlank()) {
			int confirmResult = JOptionPane.showConfirmDialog(dialog,
					"<html>" + "If last line is blank it will not be printed<br>" + "<br>"
							+ "Add your store name or something at the end<br>" + "if you are using blank lines to lengthen<br>"
							+ "your receipt." + "<br>" + "<br>" + "Do you want to add something first?</html>",
					"Add something?", JOptionPane.YES_NO_OPTION);

			// Yes means the user wants to edit first, so returning false stops printing; No or
			// closing the dialog lets it print.
			if (confirmResult == JOptionPane.YES_OPTION) {
				return false;
			}
		}

		return true;
	}

	public void print(SMoKEDialog dialog, int quantity) {
		// Printing is skipped when checkLastLine returns false; a missing printer is dealt with by
		// the exception's own handle method and is not rethrown.
		try {
			if (this.checkLastLine(dialog)) {
				SmokeUtils.printReceiptBandX(this, quantity);
			}
		} catch (ExceptionPrinterMissing e) {
			e.handle();
			return;
		}
	}
	
}
