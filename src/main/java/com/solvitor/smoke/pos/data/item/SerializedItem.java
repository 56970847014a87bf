/*
 * Represents one serialized unit of an item as a row of the serializeditem table, tracking when it
 * was received on a purchase order, sold on a transaction and returned. Rows are built from a
 * joined query by createFromResultSet and written back through getQueryBuilder and
 * getPreparedStatement, which list the same eleven columns in the same order. For display,
 * getMetaData defines ten table columns and getV fills one row of matching values. Brand and item
 * names are fetched lazily by loadBrandAndItemNames when the query did not supply them.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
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
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SerializedItem extends HBObjectDB {
	/**
	 * Key for the only table layout this class defines; it is the class object's hash, so it is
	 * meaningful only as an in-process value compared with itself, as getMetaData and
	 * getBasicMetaDataIndex do.
	 */
	public static final int MDI_BASIC = SerializedItem.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Brand and item names are display values: they come from the joined query or from
	 * loadBrandAndItemNames and are never written by getPreparedStatement.
	 */
	private String											itemName					= null;
	private String											brandName					= null;
	private String											serialNumber				= null;
	private Integer											itemId						= null;
	private DateTime										dateReceived				= null;
	private Integer											purchaseOrderId				= null;
	private DateTime										dateSold					= null;
	private Integer											transactionType				= null;
	private Integer											transactionId				= null;
	private Integer											transactionLineItemId		= null;
	private DateTime										dateReturned				= null;
	private Integer											returnId					= null;
	private String											notes						= null;

	/**
	 * Builds a unit for the given item with every other field null, including the row id passed to
	 * the superclass; names are resolved on first display.
	 */
	public SerializedItem(Integer itemId) {
		this(null, null, null, null, itemId, null, null, null, null, null, null, null, null, null);
	}

	public SerializedItem(Integer serializedItemId, String brandName, String itemName, String serialNumber, Integer itemId,
						  DateTime dateReceived, Integer purchaseOrderId, DateTime dateSold, Integer transactionType, Integer transactionId,
						  Integer transactionLineItemId, DateTime dateReturned, Integer returnId, String notes) {
		super(serializedItemId);
		this.brandName = brandName;
		this.itemName = itemName;
		this.serialNumber = serialNumber;
		this.itemId = itemId;
		this.dateReceived = dateReceived;
		this.purchaseOrderId = purchaseOrderId;
		this.dateSold = dateSold;
		this.transactionType = transactionType;
		this.transactionId = transactionId;
		this.transactionLineItemId = transactionLineItemId;
		this.dateReturned = dateReturned;
		this.returnId = returnId;
		this.notes = notes;
	}

	@Override
	public String toString() {
		return serialNumber;
	}

	/**
	 * Returns a statement with all parameters bound: flag 1 gives the update, and flag 0 gives the
	 * insert, which asks for generated keys.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		// Parameters are bound in the order of the columns added in getQueryBuilder, so a column
		// added there needs its binding inserted at the same position here; DateTime fields go
		// through the timestamp helper.
		int i = 1;
		Utils.psSetParam(ps, i++, serialNumber);
		Utils.psSetParam(ps, i++, itemId);
		Utils.psSetParamAsTimestamp(ps, i++, dateReceived);
		Utils.psSetParam(ps, i++, purchaseOrderId);
		Utils.psSetParamAsTimestamp(ps, i++, dateSold);
		Utils.psSetParam(ps, i++, transactionType);
		Utils.psSetParam(ps, i++, transactionId);
		Utils.psSetParam(ps, i++, transactionLineItemId);
		Utils.psSetParamAsTimestamp(ps, i++, dateReturned);
		Utils.psSetParam(ps, i++, returnId);
		Utils.psSetParam(ps, i++, notes);
		// Only the update has a trailing placeholder, for the id column set as the where column;
		// after the eleven data columns it is parameter 12.
		if (updateOrInsert == 1)
			Utils.psSetParam(ps, i++, getId());

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Column order here fixes the parameter order that getPreparedStatement binds.
		QueryBuilderNew qb = new QueryBuilderNew("serializeditem");
		qb.addColumn("serialNumber");
		qb.addColumn("itemId");
		qb.addColumn("dateReceived");
		qb.addColumn("purchaseOrderId");
		qb.addColumn("dateSold");
		qb.addColumn("transactionType");
		qb.addColumn("transactionId");
		qb.addColumn("transactionLineItemId");
		qb.addColumn("dateReturned");
		qb.addColumn("returnId");
		qb.addColumn("notes");
		qb.setWhereColumn("id");
		return qb;
	}

	/**
	 * Reads one row by table-qualified labels, so the query must return the serializeditem columns
	 * plus brand.name and cigar.name; those two feed the display names, and if they come back null
	 * the names are looked up later.
	 */
	public static SerializedItem createFromResultSet(ResultSet rs) throws SQLException {
		Integer serializedItemId = Utils.resultSetGetInteger(rs, "serializeditem.id");
		String brandName = Utils.resultSetGetString(rs, "brand.name");
		String itemName = Utils.resultSetGetString(rs, "cigar.name");
		String serialNumber = Utils.resultSetGetString(rs, "serializeditem.serialNumber");
		Integer itemId = Utils.resultSetGetInteger(rs, "serializeditem.itemId");
		DateTime dateReceived = Utils.resultSetGetDateTimeFromTimestamp(rs, "serializeditem.dateReceived");
		Integer purchaseOrderId = Utils.resultSetGetInteger(rs, "serializeditem.purchaseOrderId");
		DateTime dateSold = Utils.resultSetGetDateTimeFromTimestamp(rs, "serializeditem.dateSold");
		Integer transactionType = Utils.resultSetGetInteger(rs, "serializeditem.transactionType");
		Integer transactionId = Utils.resultSetGetInteger(rs, "serializeditem.transactionId");
		Integer transactionLineItemId = Utils.resultSetGetInteger(rs, "serializeditem.transactionLineItemId");
		DateTime dateReturned = Utils.resultSetGetDateTimeFromTimestamp(rs, "serializeditem.dateReturned");
		Integer returnId = Utils.resultSetGetInteger(rs, "serializeditem.returnId");
		String notes = Utils.resultSetGetString(rs, "serializeditem.notes");

		return new SerializedItem(serializedItemId, brandName, itemName, serialNumber, itemId, dateReceived, purchaseOrderId, dateSold,
				transactionType, transactionId, transactionLineItemId, dateReturned, returnId, notes);
	}

	/**
	 * Produces one display row whose ten elements line up with the ten columns from getMetaData;
	 * metaDataIndex is not consulted.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		v.addElement(getBrandName());
		v.addElement(getItemName());
		// The object itself fills the serial column, which shows serialNumber through toString.
		v.addElement(this);
		v.addElement(dateReceived);
		// Reference columns show a prefix from Constants.ORDER_TYPES joined to the id, or null
		// when there is no reference.
		if (purchaseOrderId != null)
			v.addElement(Constants.ORDER_TYPES[0] + this.purchaseOrderId);
		else
			v.addElement(null);
		v.addElement(dateSold);
		if (transactionId != null) {
			// transactionType picks the label for values 0 to 3: for example, type 2 with
			// transactionId 57 shows "Tab #57", and any other type keeps the ERROR prefix.
			String prefix = "ERROR";
			if (transactionType.intValue() == 0)
				prefix = "Transaction";
			else if (transactionType.intValue() == 1)
				prefix = "Voided Transaction";
			else if (transactionType.intValue() == 2)
				prefix = "Tab";
			else if (transactionType.intValue() == 3)
				prefix = "Account Item";
			v.addElement(prefix + " #" + transactionId);
		} else
			v.addElement(null);
		v.addElement(dateReturned);
		if (returnId != null)
			v.addElement(Constants.ORDER_TYPES[1] + returnId);
		else
			v.addElement(null);
		v.addElement(notes);
		return v;
	}

	/**
	 * Builds the column layout for MDI_BASIC and returns null for any other index; the column
	 * order must match the element order in getV.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null,
					Integer.valueOf(2), Integer.valueOf(200));
			HBTableColumn t1 = new HBTableColumn("<html><center>Item<br>Name</html>", String.class, null,
					Integer.valueOf(2), Integer.valueOf(200));
			HBTableColumn t2 = new HBTableColumn("<html><center>Serial<br>Number</html>", SerializedItem.class, null,
					Integer.valueOf(2), Integer.valueOf(200));
			HBTableColumn t3 = new HBTableColumn("<html><center>Date<br>Received</html>", DateTime.class, Integer.valueOf(72),
					Integer.valueOf(0), Integer.valueOf(200));
			HBTableColumn t4 = new HBTableColumn("<html><center>PO<br>Number</html>", String.class, null, Integer.valueOf(0),
					Integer.valueOf(200));
			HBTableColumn t5 = new HBTableColumn("<html><center>Date<br>Sold</html>", DateTime.class, Integer.valueOf(72),
					Integer.valueOf(0), Integer.valueOf(200));
			HBTableColumn t6 = new HBTableColumn("<html><center>Transaction<br>Id</html>", String.class, null, Integer.valueOf(0),
					Integer.valueOf(200));
			HBTableColumn t7 = new HBTableColumn("<html><center>Date<br>Returned</html>", DateTime.class, null, Integer.valueOf(0),
					Integer.valueOf(200));
			HBTableColumn t8 = new HBTableColumn("<html><center>Return<br>Id</html>", String.class, null, Integer.valueOf(0),
					Integer.valueOf(200));
			HBTableColumn t9 = new HBTableColumn("Notes", String.class, null, Integer.valueOf(2), Integer.valueOf(200));

			// Marks the column that receives the SerializedItem itself, element 2 of getV.
			t2.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		} else
			return null;
	}

	@Override
	public Integer getTransactionId() {
		return transactionId;
	}

	@Override
	public Integer getItemId() {
		return itemId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public DateTime getDateReceived() {
		return dateReceived;
	}

	public void setDateReceived(DateTime dateReceived) {
		this.dateReceived = dateReceived;
	}

	public Integer getPurchaseOrderId() {
		return purchaseOrderId;
	}

	public void setPurchaseOrderId(Integer purchaseOrderId) {
		this.purchaseOrderId = purchaseOrderId;
	}

	public DateTime getDateSold() {
		return dateSold;
	}

	public void setDateSold(DateTime dateSold) {
		this.dateSold = dateSold;
	}

	public DateTime getDateReturned() {
		return dateReturned;
	}

	public void setDateReturned(DateTime dateReturned) {
		this.dateReturned = dateReturned;
	}

	public Integer getReturnId() {
		return returnId;
	}

	public void setReturnId(Integer returnId) {
		this.returnId = returnId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

	public void setTransactionLineItemId(Integer transactionLineItemId) {
		this.transactionLineItemId = transactionLineItemId;
	}

	/**
	 * Fills the brand and item names only while either is null, and keeps them afterwards. It
	 * looks the item up in the database by itemId and the brand in the brand map from
	 * SMoKEMetaData, replacing both names. A missing brand gives "UNKNOWN BRAND", and a missing
	 * item sets both unknown labels. A later setItemId does not reset the names.
	 */
	private void loadBrandAndItemNames() {
		if (brandName == null || itemName == null) {
			HBItem i = SmokeUtils.getDB().itemGetFromId(this.getItemId());
			if (i != null) {
				itemName = i.getName();
				Brand b = SMoKEMetaData.getBrands().get(i.getBrandId());
				if (b != null)
					brandName = b.getName();
				else
					brandName = "UNKNOWN BRAND";
			} else {
				itemName = "UNKNOWN ITEM";
				brandName = "UNKNOWN BRAND";
			}
		}
	}
	
	/**
	 * On the first call this may trigger a database lookup, when the names were not loaded with
	 * the row.
	 */
	@Override
	public String getItemName() {
		loadBrandAndItemNames();
		return itemName;
	}
	
	private String getBrandName() {
		loadBrandAndItemNames();
		return brandName;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
}
