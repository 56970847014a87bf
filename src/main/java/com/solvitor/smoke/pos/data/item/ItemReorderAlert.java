/*
 * Stores one low-stock reorder rule for an item and, through check, acts on it when stock on hand
 * falls to or below the rule's threshold. Persistence goes through HBObjectDB: getQueryBuilder
 * names the stored columns and getPreparedStatement binds values in that same order, then the id.
 * getV and getMetaData supply matching table rows and columns for display under MDI_BASIC. check
 * reads stock and may build and save a purchase order with its detail lines. It then sends text,
 * system-message and email notices and records the send time on the rule.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageInternal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ItemReorderAlert extends HBObjectDB {
	
	private static final Logger LOGGER = LogManager.getLogger();

	//META DATA INDEXES
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	/**
	 * Derived from the class hash so it is distinct per class; getV and getMetaData return null
	 * for any other index.
	 */
	public static final int MDI_BASIC = ItemReorderAlert.class.hashCode();

	//DATA ELEMENTS
	private int itemId = 0; //item ID must always be set
	private String brandName = null;
	private String itemName = null;
	private int quantity = 0;
	/**
	 * Default text is kept only by the three-argument constructor; the full constructor overwrites
	 * it, even with null.
	 */
	private String message = "QOH for this item is below your threshold. Time to reorder this item.";
	private String notes = null;
	private boolean active = true;
	private DateTime alertLastSent = null;
	private boolean sendText = false;
	private boolean sendSystemMessage = false;
	private boolean sendEmail = false;
	private boolean buildPO = false;
	private boolean sendPO = false; //only used if buildPO = true
	/**
	 * check looks this SKU up and adds a detail line only when the lookup returns a SKU.
	 */
	private Integer poItemSkuId = null; //only used if buildPO = true
	private Integer poQuantity = null; //only used if buildPO = true
	/**
	 * check sets the PO vendor only when the company lookup for this id returns non-null.
	 */
	private Integer poCompanyId = null; //only used if buildPO = true
	private String poNotes = null;
	
	/**
	 * Assigns every field exactly as given with no checks; a null message replaces the default
	 * alert text.
	 */
	public ItemReorderAlert(Integer id, 
			int itemId, 
			String brandName, 
			String itemName,
			int quantity, 
			String message,
			String notes,
			boolean active,
			DateTime alertLastSent,
			boolean sendText,
			boolean sendSystemMessage,
			boolean sendEmail,
			boolean buildPO,
			boolean sendPO,
			Integer poItemSkuId,
			Integer poQuantity,
			Integer poCompanyId,
			String poNotes
			) {
		super(id);
		this.itemId = itemId;
		this.brandName = brandName;
		this.itemName = itemName;
		this.quantity = quantity;
		this.message = message;
		this.notes = notes;
		this.active = active;
		this.alertLastSent = alertLastSent;
		this.sendText = sendText;
		this.sendSystemMessage = sendSystemMessage;
		this.sendEmail = sendEmail;
		this.buildPO = buildPO;
		this.sendPO = sendPO;
		this.poItemSkuId = poItemSkuId;
		this.poQuantity = poQuantity;
		this.poCompanyId = poCompanyId;
		this.poNotes = poNotes;
	}
	
	public ItemReorderAlert(int itemId, String brandName, String itemName) {
		// A null id marks the alert as not yet stored; quantity stays 0, active stays true and
		// every send and PO flag stays false.
		super(null);
		this.itemId = itemId;
		this.brandName = brandName;
		this.itemName = itemName;
	}
	
	public void setItem(int itemId, String brandName, String itemName) {
		this.itemId = itemId;
		this.brandName = brandName;
		this.itemName = itemName;
	}

	@Override
	public Integer getItemId() {
		// The primitive int is boxed, so this never returns null.
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSendText() {
		return sendText;
	}

	public void setSendText(boolean sendText) {
		this.sendText = sendText;
	}

	public boolean isSendSystemMessage() {
		return sendSystemMessage;
	}

	public void setSendSystemMessage(boolean sendSystemMessage) {
		this.sendSystemMessage = sendSystemMessage;
	}

	public boolean isSendEmail() {
		return sendEmail;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	public boolean isBuildPO() {
		return buildPO;
	}

	public void setBuildPO(boolean buildPO) {
		this.buildPO = buildPO;
	}

	public boolean isSendPO() {
		return sendPO;
	}

	public void setSendPO(boolean sendPO) {
		this.sendPO = sendPO;
	}

	public Integer getPoItemSkuId() {
		return poItemSkuId;
	}

	public void setPoItemSkuId(Integer poItemSkuId) {
		this.poItemSkuId = poItemSkuId;
	}

	public Integer getPoQuantity() {
		return poQuantity;
	}

	public void setPoQuantity(Integer poQuantity) {
		this.poQuantity = poQuantity;
	}

	public Integer getPoCompanyId() {
		return poCompanyId;
	}

	public void setPoCompanyId(Integer poCompanyId) {
		this.poCompanyId = poCompanyId;
	}

	public DateTime getAlertLastSent() {
		return alertLastSent;
	}

	public void setAlertLastSent(DateTime alertLastSent) {
		this.alertLastSent = alertLastSent;
	}
	
	public String getPoNotes() {
		return poNotes;
	}

	public void setPoNotes(String poNotes) {
		this.poNotes = poNotes;
	}

	@Override
	public String toString() {
		// The ID column is the object column, so the table shows the database id here, or "null"
		// for an unsaved alert.
		return String.valueOf(id);
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		// Element order must match the column order in getMetaData: the alert itself fills the ID
		// column, then brand, item, quantity, message, notes, active and last-sent time.
		Vector<Object> v = null;
		if (vectorToGet == MDI_BASIC) {
			v = new Vector<Object>();
			v.addElement(this);
			v.addElement(brandName);
			v.addElement(itemName);
			v.addElement(quantity);
			v.addElement(message);
			v.addElement(notes);
			v.addElement(active);
			v.addElement(alertLastSent);
		}
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The first column holds the alert object itself, and its header is HTML laid out over
			// three lines.
			HBTableColumn idColumn = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", ItemReorderAlert.class, null, 0, 20); 
			HBTableColumn brandNameColumn = new HBTableColumn("Brand Name", String.class, null, 2, 300); 
			HBTableColumn itemNameColumn = new HBTableColumn("Item Name", String.class, null, 2, 300); 
			HBTableColumn quantityColumn = new HBTableColumn("Quantity", String.class, null, 0, 100); 
			HBTableColumn messageColumn = new HBTableColumn("Message", String.class, null, 0, 100); 
			HBTableColumn notesColumn = new HBTableColumn("Notes", String.class, null, 0, 100); 
			HBTableColumn activeColumn = new HBTableColumn("Active", Boolean.class, null, 0, 100); 
			HBTableColumn alertLastSentColumn = new HBTableColumn("Alert Last Sent", DateTime.class, null, 0, 100); 
			idColumn.setAsObjectColumn();
			data.addColumn(idColumn);
			data.addColumn(brandNameColumn);
			data.addColumn(itemNameColumn);
			data.addColumn(quantityColumn);
			data.addColumn(messageColumn);
			data.addColumn(notesColumn);
			data.addColumn(activeColumn);
			data.addColumn(alertLastSentColumn);
			data.setFontSize(12);
			// Only one alert row can be selected at a time.
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Column order here must match the binding order in getPreparedStatement; brandName and
		// itemName are not stored in this table.
		QueryBuilderNew qb = new QueryBuilderNew("itemreorderalert");
		qb.addColumn("itemId");
		qb.addColumn("quantity");
		qb.addColumn("notes");
		qb.addColumn("message");
		qb.addColumn("active");
		qb.addColumn("alertLastSent");
		qb.addColumn("sendText");
		qb.addColumn("sendSystemMessage");
		qb.addColumn("sendEmail");
		qb.addColumn("buildPO");
		qb.addColumn("sendPO");
		qb.addColumn("poItemSkuId");
		qb.addColumn("poQuantity");
		qb.addColumn("poCompanyId");
		qb.addColumn("poNotes");
		// The id is the where value and is bound last by setIdToPreparedSet.
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2 no data values are bound and the next free position stays 1;
		// otherwise the fifteen values fill positions 1 to 15.
		if (updateOrInsert != 2) {
			ps.setInt(i++, getItemId());
			ps.setInt(i++, getQuantity());
			// Nullable values go through Utils.psSetParam, while primitives use the typed setters
			// directly.
			Utils.psSetParam(ps, i++, getNotes());
			Utils.psSetParam(ps, i++, getMessage());
			ps.setBoolean(i++, isActive());
			Utils.psSetParamAsTimestamp(ps, i++, getAlertLastSent());
			ps.setBoolean(i++, isSendText());
			ps.setBoolean(i++, isSendSystemMessage());
			ps.setBoolean(i++, isSendEmail());
			ps.setBoolean(i++, isBuildPO());
			ps.setBoolean(i++, isSendPO());
			Utils.psSetParam(ps, i++, getPoItemSkuId());
			Utils.psSetParam(ps, i++, getPoQuantity());
			Utils.psSetParam(ps, i++, getPoCompanyId());
			Utils.psSetParam(ps, i++, getPoNotes());
		}
		// Receives the next free position, 16 after a full bind or 1 when data was skipped.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}
	
	/**
	 * With sendTestTextOnly true, only the text message can go out, and only if sendText is set;
	 * PO creation, system message, email and the alertLastSent update are skipped, but stock is
	 * still read and compared.
	 */
	public static void check(HBUser userSending, ItemReorderAlert ira, boolean sendTestTextOnly) {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// Stock on hand is taken as of the current moment.
		int qoh = new QOH(ira.getItemId(), new DateTime()).getQOH();
		LOGGER.info("Item Reorder Alerts - ID#" + ira.getId() + " - " + ira.getBrandName() + " " + ira.getItemName() + " - Alert " + ira.getQuantity() + " | QOH " + qoh);
		//count items on purchase orders marked ORDERED within the last 5 days as already on hand
		int qOrdered = db.countOnPurchaseOrders(ira.getItemId(), new DateTime().minusDays(5), "ORDERED");
		// From here qoh includes the recently ordered quantity, and this combined figure is also
		// what the message reports.
		qoh = qoh + qOrdered;
		// Equality triggers the alert: threshold 10, on hand 6, ordered 4 gives 10, so the alert
		// fires.
		if (qoh <= ira.getQuantity()) {
			LOGGER.info("Item Reorder Alerts - ID#" + ira.getId() + " - ALERT NEEDED!");
			String alreadyOrderedMessage = null;
			// A null date applies no time limit, so pending quantities from any date are counted.
			int qPending = db.countOnPurchaseOrders(ira.getItemId(), null, "PENDING");
			if (!sendTestTextOnly) {
				// Example: threshold 10, combined qoh 9, pending 2 gives 11 > 10, so no PO is
				// built and the already-ordered note is added instead.
				if (qoh + qPending <= ira.getQuantity()) {
					if (ira.isBuildPO()) {
						LOGGER.info("Item Reorder Alerts - ID#" + ira.getId() + " - BUILD PO");
						PurchaseOrder po = new PurchaseOrder();
						Company company = db.getCompany(ira.getPoCompanyId());
						if (company != null) {
							po.setVendorCompanyWholesaleAccount(company);
						}
						po.setNotes(ira.getNotes());
						// If the SKU lookup returns null, the PO is still saved but with no detail
						// lines.
						ItemSku itemSku = db.itemSkuGetFromId(ira.getPoItemSkuId());
						if (itemSku != null) {
							OrderDetails od = OrderDetails.create(0, itemSku, null, db);
							od.setQuantity(ira.getPoQuantity());
							po.addOrderDetail(od);
						}
						// The placed date and placer are set before the save, so the stored PO
						// already shows as placed.
						if (ira.isSendPO()) {
							po.setDateOrderPlaced(new DateTime());
							po.setOrderPlacedBy(SystemAccess.getSolvitorBAEUser().getId());
						}
						// Saving first gives the PO its id, which each detail line needs as its
						// parent id below.
						po.updateOrInsert(db);
						LOGGER.info("Item Reorder Alerts - PURCHASE ORDER #" + po.getId() + " CREATED");
						// Each detail is tagged with the new PO id and type 0 and saved on its
						// own.
						for (OrderDetails od: po.getOrderDetails()) {
							od.setParentId(po.getId());
							od.setType(0);
							// This reads the company back from the saved PO; it is only set
							// when a company or wholesale account was set above, which happens
							// when poCompanyId resolves.
							if (po.getCompanyOrWholesaleAccount() != null) {
								od.setCompanyId(po.getCompanyOrWholesaleAccount().getId());
							}
							od.updateOrInsert(db);
						}
						if (ira.isSendPO()) {
							// Sending happens only after the PO and all its details are saved.
							po.send(userSending);
						}
					}
				}
				else {
					// Reached only on a non-test run; the note is appended to the message used by
					// every channel.
					alreadyOrderedMessage = "\nPO not created since there is already a PENDING PO with this item ordered.";
				}
			}
			// Brand and item names are read fresh from the database rather than from this alert's
			// fields.
			HashMap<String, String> mapOfNames = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(ira.getItemId());
			String brandName = mapOfNames.get(Constants.FIELD_BRAND_NAME);
			String itemName = mapOfNames.get(Constants.FIELD_ITEM_NAME);
			// Example: brand "Acme", item "Widget", qoh 9 gives a blank line, then "Acme Widget
			// [QOH: 9]", then the alert message on the next line.
			String message = "\n\n" + brandName + " " + itemName + " [QOH: " + qoh + "]\n" + ira.getMessage();
			if (alreadyOrderedMessage != null) {
				message = message + alreadyOrderedMessage;
			}
			if (ira.isSendText()) {
				LOGGER.info("Item Reorder Alerts - ID#" + ira.getId() + " - SEND TEXT");
				// Uses the same item_reorder_alert message type as the email below.
				SmokeUtils.sendMessageToUsers("item_reorder_alert", "ITEM REORDER ALERTS", message, 1);
			}
			if (!sendTestTextOnly) {
				if (ira.isSendSystemMessage()) {
					LOGGER.info("Item Reorder Alerts - ID#" + ira.getId() + " - SEND SYSTEM MESSAGE");
					MessageType messageType = SMoKEMetaData.getMessageType("item_reorder_alert");
					LinkedHashMap<String, HBUserGlobal> users = new LinkedHashMap<String, HBUserGlobal>();
					// Recipients are the users attached to the item_reorder_alert message type,
					// keyed by user key in their original order.
					for (HBUser user: messageType.getUsers().values()) {
						users.put(user.getKey(), user.getGlobalUser());
					}
					// The system user is the sender.
					MessageInternal internalMessage = new MessageInternal(null, null, new DateTime(), users, "ITEM REORDER ALERT!", message, SystemAccess.getSolvitorBAEUser().getGlobalUser(), true, false, false);
					// Each recipient gets a separate copy rather than one shared message.
					internalMessage.setSendAsIndividualMessages(true);
					SmokeUtils.sendMessageInternal(internalMessage);
				}
				if (ira.isSendEmail()) {
					LOGGER.info("Item Reorder Alerts - ID#" + ira.getId() + " - SEND EMAIL");
					// The subject starts with the store name, and the body is wrapped in HTML with
					// each newline turned into a line break.
					SmokeUtils.sendMessageToUsers("item_reorder_alert", SmokeUtils.getStore().getName() + " - Item Reorder Alert!", "<html>Item Reorder Alert from " + SMoKEMetaData.getSystemName() + "!" + message.replace("\n", "<br>") + "</html>", 0);
				}
				// The send time is recorded and saved only on a non-test run in which the alert
				// fired, so test runs leave the stored rule unchanged.
				ira.setAlertLastSent(new DateTime());
				ira.updateOrInsert(SmokeUtils.getDB());
			}
		}
	}
	
}
