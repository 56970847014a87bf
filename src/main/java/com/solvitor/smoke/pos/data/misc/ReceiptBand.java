/*
 * Stores a named receipt band, an ordered set of ReceiptBandLine entries that can be linked to an
 * item and printed as a separate slip. Lines are kept in a map keyed 1..n by setLines, and
 * getOutput flattens them in that order into the text sent to the printer. getV and getMetaData
 * describe the same four table columns: id, the band itself, the linked item name and the active
 * flag. Saving writes the band row first, then replaces every stored line using the id the save
 * returns. Printing first asks the user about a blank last line and only prints if checkLastLine
 * returns true.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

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
	 * Uses the class's identity hash as the table metadata key, so the value can differ between
	 * runs and must only be compared at runtime, never stored.
	 */
	public static final int MDI_BASIC = ReceiptBand.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	//////////////////////////////////////////////////////////////////////////////////////

	public static final String STORE_LOGO = "<STORE LOGO>";
	public static final String IMAGE      = "<IMAGE>";

	//////////////////////////////////////////////////////////////////////////////////////

	private String      receiptBandName = null;
	private Integer     itemId          = null;
	private boolean     active          = true;

	/**
	 * Keys are positions starting at 1 and come only from setLines, so the key equal to size() is
	 * always the last line; isLastLineBlank depends on this.
	 */
	private LinkedHashMap<Integer,ReceiptBandLine> lines = new LinkedHashMap<>();

	public ReceiptBand() {
		this(null,null,null,true);
	}

	public ReceiptBand(String receiptBandName) {
		this(null,receiptBandName,null,true);
	}

	public ReceiptBand(String receiptBandName,Integer itemId) {
		this(null,receiptBandName,itemId,true);
	}

	public ReceiptBand(Integer id,String receiptBandName,Integer itemId,boolean active) {
		super(id);

		this.receiptBandName = receiptBandName;
		this.itemId = itemId;
		this.active = active;
	}

	//////////////////////////////////////////////////////////////////////////////////////

	public Collection<ReceiptBandLine> getLines() {
		return this.lines.values();
	}

	/**
	 * Each band line can expand to several printed strings when its text is longer than 44
	 * characters; they are appended in key order.
	 */
	public LinkedList<String> getOutput() {
		LinkedList<String> output = new LinkedList<>();
		for (ReceiptBandLine text : this.lines.values()) {
			output.addAll(text.getLines());
		}
		return output;
	}

	/////////////////////////////////////////////////////////////////////////////////////

	public void setLines(LinkedList<ReceiptBandLine> newLines) {

		// Clearing first means old keys never survive, so a shorter list cannot leave stale lines
		// at higher positions.
		this.lines.clear();

		int i = 1;
		for (ReceiptBandLine rbl : newLines) {
			this.lines.put(i++, rbl);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Integer getItemId() {
		return this.itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private String itemName = null;
	/**
	 * Returns four values in the same order as the columns built by getMetaData; the third is null
	 * when no item is linked.
	 */
	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<>();
		v.addElement(this.id);
		v.addElement(this);

		if (this.itemId != null) {
			// The item name is looked up once and cached, so later calls reuse it even if
			// setItemId changes the item afterwards.
			if (this.itemName == null) {
				this.itemName = SmokeUtils.getDB().getItemName(this.itemId,false);
			}
			v.addElement(this.itemName);
		}else{
			v.addElement(null);
		}

		v.addElement(this.active);
		return v;
	}

	@Override
	public String toString() {
		return this.receiptBandName;
	}

	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html>Id</html>",         Integer.class,        null,2,20);
			HBTableColumn t1 = new HBTableColumn("<html>Name</html>",       ReceiptBand.class,     null,2,200);
			HBTableColumn t2 = new HBTableColumn("<html>Linked to Item</html>",String.class,null,2,200);
			HBTableColumn t3 = new HBTableColumn("<html>Active</html>",      Boolean.class,        null,0,  20);

			// Marks the Name column as holding the band object itself, which displays through
			// toString as the band name.
			t1.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		// Any index other than MDI_BASIC has no layout and yields null.
		return null;
	}

	public String getReceiptBandName() {
		return this.receiptBandName;
	}

	public void setReceiptBandName(String receiptBandName) {
		this.receiptBandName = receiptBandName;
	}

	////////////////////////////////////////////////////////////////////////////////////

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("receiptBand");

		qb.addColumn("name");
		qb.addColumn("itemId");
		qb.addColumn("active");

		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db,int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db,updateOrInsert);

		int i = 1;

		// Parameters are bound in the same order as the columns added in getQueryBuilder: name,
		// itemId, active, then the id. When updateOrInsert is 2, only the id is bound.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, this.getReceiptBandName());
			Utils.psSetParam(ps, i++, this.getItemId());
			Utils.psSetParam(ps, i++, this.isActive());
		}

		super.setIdToPreparedSet(ps,i,updateOrInsert);

		return ps;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The base save runs first because the lines need the band id it returns, which a new band
		// has only after its insert.
		HBResults hbr = super.updateOrInsert(db);

		//now insert lines
		db.executeUpdateOrDelete("delete from receiptbandline where receiptBandId = "+hbr.getId());
		int orderIndex = 1;
		for (ReceiptBandLine rbl : this.getLines()) {
			// Clearing the id makes each line save as a new row rather than update a row the
			// delete has just removed.
			rbl.setId(null);
			rbl.setReceiptBandId(hbr.getId());
			// orderIndex is renumbered from 1 in map order, for example three lines get 1, 2 and 3
			// no matter what they held before.
			rbl.setOrderIndex(orderIndex++);
			rbl.updateOrInsert(db);
		}

		return hbr;
	}

	public boolean isLastLineBlank() {
		// With an empty map this looks up key 0, gets null and returns false.
		ReceiptBandLine rbl = this.lines.get(this.lines.size());
		if (rbl != null && rbl.isBlank()) {
			return true;
		}
		return false;
	}

	public boolean checkLastLine(SMoKEDialog dialog) {
		if (this.isLastLineBlank()) {
			int fb = JOptionPane.showConfirmDialog(dialog,"<html>If last line is blank it will not be printed"+
			"<br><br>Add your store name or something at the end"+
			"<br>if you are using blank lines to lengthen"+
			"<br>your receipt."+
			"<br><br>Do you want to add something first?</html>","Add something?",JOptionPane.YES_NO_OPTION);

			// Yes means the user wants to edit first, so false cancels printing; No or closing the
			// dialog returns true and printing goes ahead.
			if (fb == JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}

	public void print(SMoKEDialog dialog,int quantity) {
		try {
			if (this.checkLastLine(dialog)) {
				SmokeUtils.printReceiptBand(this,quantity);
			}
		}catch (Exception e) {
			JOptionPane.showMessageDialog(dialog,e.getMessage());
		}
	}
}
