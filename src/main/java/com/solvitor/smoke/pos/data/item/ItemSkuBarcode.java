/*
 * Maps a numeric barcode to an item SKU and stores the pair in its own table, keyed by the barcode
 * rather than by the usual id. updateOrInsert checks whether the barcode row exists and sets id
 * only to choose between update and insert. getPreparedStatement then binds the barcode and SKU
 * id, plus the barcode again as the where value. getMetaData shows the barcode in a single-column
 * table whose popup menu opens that barcode's history, receiving the Long from
 * getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;

public class ItemSkuBarcode extends HBObjectDB {
			
	/**
	 * Shared by getQueryBuilder and updateOrInsert, so the existence check and the SQL use the
	 * same table and key column.
	 */
	public static String TABLE_NAME = "itemskubarcode";
	public static String KEY = "barcode";

	//META DATA INDEXES
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	public static final int MDI_BASIC = ItemSkuBarcode.class.hashCode();
	
	//DATA ELEMENTS
	private Long barcode = null;
	private Integer itemSkuId = null;
	
	/**
	 * The boolean argument is not read; id starts null.
	 */
	public ItemSkuBarcode(Long barcode, Integer itemSkuId, boolean thisShouldOnlyBeCalledFromBarcodeFactoryAndCreateResultSet) {
		super(null);
		this.barcode = barcode;
		this.itemSkuId = itemSkuId;
	}

	@Override
	public String toString() {
		return String.valueOf(barcode);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// The index is ignored and the row holds only the object, which fills the single barcode
		// column.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		return v;
	}

	public static HBTableMetaData getMetaData(final HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn barcodeColumn = new HBTableColumn("<html><center>Barcode</html>", ItemSkuBarcode.class, null, 4, 100); 
			barcodeColumn.setAsObjectColumn();
			data.addColumn(barcodeColumn);
			data.setFontSize(18);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			//POPUP MENU
			JMenuItem menuItem = new JMenuItem("View History of Barcode");
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					//get the selected row's object from the event
					Object o = HBTable.getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData(e); 
					// A Long arrives here because the embedded-menu hook returns the barcode;
					// anything else, including null, shows the error.
					if (o != null && o instanceof Long) {
						MiscFunctions.viewBarcodeHistory(user, (Long)o);
					}
					else {
						Utils.showMessageError("No history for this barcode.<br><br>Issue Retrieving Barcode!");
					}
				}
			});
			data.addMenuItem(menuItem);
			return data;
		}
		return null;
	}
	
	/**
	 * Is not an in-house barcode (does not start with 4)
	 */
	public boolean isNotSolvitorBAEBarcode() {
		// A null barcode becomes the text "null", which does not start with 4, so it counts as not
		// in-house.
		String barcodeString = String.valueOf(barcode);
		if (barcodeString.startsWith("4")) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Is an in-house barcode (13 digits starting with 4)
	 */
	public boolean isSolvitorBAEBarcode() {
		String barcodeString = String.valueOf(barcode);
		// Both the 13-digit length and the leading 4 are required, so a shorter number starting
		// with 4 is neither in-house by this test nor non-in-house by isNotSolvitorBAEBarcode.
		if (barcodeString.length() == 13 && barcodeString.startsWith("4")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Barcode could possibly be printed out (some barcodes would be too large)
	 */
	public boolean isPrintable() {
		// Only length is tested: a 12-digit code with a leading zero is held as an 11-digit Long,
		// since the zero is dropped, and so is not printable.
		String barcodeString = String.valueOf(barcode);
		if (barcodeString.length() == 13) {
			return true;
		}
		else {
			return false;
		}
	}

	public Long getBarcode() {
		return barcode;
	}

	@Override
	public Integer getItemSkuId() {
		return itemSkuId;
	}

	public void setItemSkuId(Integer itemSkuIdParam) {
		itemSkuId = itemSkuIdParam;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// The barcode must be non-null here because setLong unboxes it.
		ps.setLong(i++, getBarcode());
		Utils.psSetParam(ps, i++, getItemSkuId());
		// When updateOrInsert is 1, the barcode is bound a third time as the value for the where
		// column.
		if (updateOrInsert == 1) {
			ps.setLong(i++, getBarcode()); //where statement
		}
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME);
		qb.addColumn(KEY);
		qb.addColumn("itemSkuId");
		qb.setWhereColumn(KEY);
		return qb;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// id is not a real key for this table; it is set just before saving so the superclass
		// updates an existing barcode row and inserts a new one.
		if (db.doesRowExist(TABLE_NAME, KEY, barcode)) {
			//UPDATE
			id = 1;
		}
		else {
			//INSERT
			id = null;
		}
		return super.updateOrInsert(db);
	}
	
	public static ItemSkuBarcode createFromResultSet(ResultSet rs) throws SQLException {
		// getLong returns 0 for an SQL NULL, so the barcode built here is never null.
		Long barcode = rs.getLong("barcode");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");
		return new ItemSkuBarcode(barcode, itemSkuId, false);
	}
	
	@Override
	public Object getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData() {
		// Hands the Long barcode to the popup menu handler, which rejects any other type.
		return getBarcode();
	}
	
}
