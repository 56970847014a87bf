/*
 * Represents one queued request to push an item's data to an online store, stored as a row of
 * woocommerceitemsync through the HBObjectDB base. getQueryBuilder fixes the column order and
 * getPreparedStatement binds values in that same order, so the two must change together;
 * createFromResultSet rebuilds an instance from a row. synced and tryAgainLater change state and
 * write the row at once, while prependReason only changes memory. getV and getMetaData describe a
 * five-column table whose cells line up by position.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class WooCommerceItemSync extends HBObjectDB {
	/**
	 * The Class object's identity hash, so the value can differ between runs; the two indices
	 * differ by one and are only compared within the running program.
	 */
	public static final int MDI_BASIC = WooCommerceItemSync.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = WooCommerceItemSync.class.hashCode() + 1;

	public final static String TABLE_NAME = "woocommerceitemsync";
	
	private Integer eCommSiteId = null;
	private Integer itemId = null;
	private DateTime dateSyncRequested = null;
	private DateTime nextTimeToAttemptSync = null;
	private DateTime date = null;
	private Integer qoh = null;
	private Integer reasonCode = null;
	private String reason = null;
	private boolean billable = false;
	private String notes = null;
	
	public WooCommerceItemSync(Integer eCommsiteId, Integer itemId, Integer reasonCode, String reason) {
		// New requests pass a null id, are requested and first eligible now, have no sync date or
		// quantity yet, are not billable, and start with empty notes so the first tryAgainLater
		// gives " | note" rather than text beginning with null.
		this(null, eCommsiteId, itemId, new DateTime(), new DateTime(), null, null, reasonCode, reason, false, "");
	}
	
	public WooCommerceItemSync(Integer id, Integer eCommSiteId, Integer itemId, DateTime dateSyncRequested, DateTime nextTimeToAttemptSync, DateTime date, Integer qoh, Integer reasonCode, String reason, boolean billable, String notes) {
		super(id);
		
		this.eCommSiteId = eCommSiteId;
		this.itemId = itemId;
		this.dateSyncRequested = dateSyncRequested;
		this.nextTimeToAttemptSync = nextTimeToAttemptSync;
		this.date = date;
		this.qoh = qoh;
		this.reasonCode = reasonCode;
		this.reason = reason;
		this.billable = billable;
		this.notes = notes;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// 2 is the delete mode, which binds no column values, only the id
		if(updateOrInsert!=2){

			// Binding order must match getQueryBuilder's column order exactly, including reason
			// before reasonCode, which is the reverse of the constructor's parameter order.
			Utils.psSetParam(ps, i++, eCommSiteId);
			Utils.psSetParam(ps, i++, itemId);
			Utils.psSetParamAsTimestamp(ps, i++, dateSyncRequested);
			Utils.psSetParamAsTimestamp(ps, i++, nextTimeToAttemptSync);
			Utils.psSetParamAsTimestamp(ps, i++, date);
			Utils.psSetParam(ps, i++, qoh);
			Utils.psSetParam(ps, i++, reason);
			Utils.psSetParam(ps, i++, reasonCode);
			Utils.psSetParam(ps, i++, billable);
			Utils.psSetParam(ps, i++, notes);
		}
		// The id goes after the ten column values, so it lands at index 11 to match the single
		// where column; on delete it is the only value, at index 1.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME);
		qb.addColumn("eCommSiteId");
		qb.addColumn("itemId");
		qb.addColumn("dateSyncRequested");
		qb.addColumn("nextTimeToAttemptSync");
		qb.addColumn("date");
		qb.addColumn("qoh");
		qb.addColumn("reason");
		qb.addColumn("reasonCode");
		qb.addColumn("billable");
		qb.addColumn("notes");
		qb.addWhereColumn("id");
		return qb;
	}

	public Integer getECommSiteId() {
		return eCommSiteId;
	}
	
	/**
	 * Cached item lookup; a null result is not cached, so a missing item is looked up again on
	 * every call.
	 */
	private HBItem item = null;
	public HBItem getItem() {
		if(item==null) {
			item = SmokeUtils.getDB().itemGetFromId(itemId);
		}
		return item;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Builds five cells matching getMetaData's columns by position: the record itself for the
		// hidden id column, then site, brand, name and quantity.
		if(metaDataIndex==MDI_BASIC) {
			v.addElement(this);
			HBItem item = getItem();
			if(item==null) {
				// Four nulls keep the row five cells wide when the item cannot be found; the site
				// lookup is skipped in that case too.
				v.addElement(null);
				v.addElement(null);
				v.addElement(null);
				v.addElement(null);
			} else {
				v.addElement(ECommSiteFactory.getECommSiteById(eCommSiteId).getNameShort());
				v.addElement(item.getBrandName());
				v.addElement(item.getItemName());
				// Shows the item's current quantity on hand, not the qoh stored on this record.
				v.addElement(item.getQOH());
			}
		} else if(metaDataIndex==MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		// Any other index yields an empty vector.
		return v;
	}
	
	@Override
	public String toString() {
		return String.valueOf(id);
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", WooCommerceItemSync.class, null, 0, 50) ;
		HBTableColumn tc1 = new HBTableColumn("<html><center>Online Store</html>", String.class, null, 0, 120);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Brand Name</html>", String.class, null, 2, 300);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Item Name</html>", String.class, null, 2, 350);
		HBTableColumn tc4 = new HBTableColumn("<html><center>QOH</html>", Integer.class, null, 0, 50);
		
		// Column 0 holds the record object itself (see getV); it is hidden and marked as the
		// object column.
		tc0.setHidden();
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	

	public static WooCommerceItemSync createFromResultSet(ResultSet rs) throws SQLException {
		// getInt returns 0 when the id is SQL NULL.
		int id = rs.getInt("id");
		Integer eCommSiteId = Utils.resultSetGetInteger(rs, "eCommSiteId");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
		DateTime dateSyncRequested = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateSyncRequested");
		DateTime nextTimeToAttemptSync = Utils.resultSetGetDateTimeFromTimestamp(rs, "nextTimeToAttemptSync");
		DateTime date = Utils.resultSetGetDateTimeFromTimestamp(rs, "date");
		Integer qoh = Utils.resultSetGetInteger(rs, "qoh");
		Integer reasonCode = Utils.resultSetGetInteger(rs, "reasonCode");
		String reason = Utils.resultSetGetString(rs, "reason");
		// A NULL billable column reads as false, and the Boolean is unboxed into the constructor's
		// boolean.
		Boolean billable = Utils.resultSetGetBooleanFalseIfNull(rs, "billable");
		String notes = Utils.resultSetGetString(rs, "notes");
		
		return new WooCommerceItemSync(id, eCommSiteId, itemId, dateSyncRequested, nextTimeToAttemptSync, date, qoh, reasonCode, reason, billable, notes);
	}
	
	/**
	 * Records a successful sync: stores the sync time, quantity and billable flag and writes the
	 * row immediately; nextTimeToAttemptSync is left unchanged.
	 */
	public void synced(DateTime now, Integer qoh, boolean billable) {
		this.date = now;
		this.qoh = qoh;
		this.billable = billable;
		this.updateOrInsert(SmokeUtils.getDB());
	}

	@Override
	public Integer getItemId() {
		return itemId;
	}

	/**
	 * Changes only the in-memory reason and saves nothing; reason "Price change" with "Manual"
	 * becomes "Manual - Price change", and a null reason becomes "Manual - null".
	 */
	public void prependReason(String reasonPrepend) {
		this.reason = reasonPrepend + " - " + reason;
	}

	/**
	 * Sets the next attempt time, appends the note after a " | " separator and saves immediately;
	 * from empty notes, "timeout" gives " | timeout" and a second call with "retry" gives " |
	 * timeout | retry".
	 */
	public void tryAgainLater(String notes, DateTime nextTimeToAttemptSync) {
		this.nextTimeToAttemptSync = nextTimeToAttemptSync;
		this.notes = this.notes + " | " + notes;
		this.updateOrInsert(SmokeUtils.getDB());
	}
}
