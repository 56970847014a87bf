/*
 * Parses one line of a comma-separated gift card file into a card id and an initial balance, and
 * decides whether that row can be imported. The caller marks rows found twice in the file or
 * already present, and getStatusSolvitorBAE combines those flags with a database lookup. The
 * resulting status shows in a sortable table beside the id and balance. importToSolvitorBAE writes
 * a transaction, the gift card, a sales line and a complimentary payment, but only for rows whose
 * status is true.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class GiftCardForImport extends HBObject {
	
	public static final int MDI_BASIC = GiftCardForImport.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String giftCardId = null;
	private Double intialBalance = null;
	
	/**
	 * Column positions are 1-based, and a null position leaves the id as "" and the balance as
	 * 0.0. A line with too few fields ends up as ExceptionSmokeBasic naming the line number;
	 * String.split drops trailing empty fields, so a blank last column also counts as missing.
	 */
	public GiftCardForImport(int lineNumber, String line, Integer cGCID, Integer cInitialBalance) throws ExceptionSmokeBasic {
		try {
			String[] s = line.split(",");
			this.giftCardId = "";
			this.intialBalance = 0.0;
			if(cGCID != null) {
				// With cGCID 2, for example, the id is read from s[1]; an empty field becomes
				// null, which the status reports as Missing Gift Card Id.
				giftCardId = s[cGCID-1];
				if(giftCardId.length() == 0) {
					giftCardId = null;
				}else {
					giftCardId = Utils.capatalizeFirstLetter(giftCardId);
				}
			}
			if(cInitialBalance != null) {
				String intialBalanceString = s[cInitialBalance-1];
				if(intialBalanceString.length() > 0) {
					// A value that is not a number leaves the balance at 0.0 without any error.
					try {this.intialBalance = Double.parseDouble(intialBalanceString);}catch(NumberFormatException e) {}
				}
			}
		}catch(ArrayIndexOutOfBoundsException e) {
			throw new ExceptionSmokeBasic("Could not parse line " + lineNumber + " -> " + line);
		}
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(intialBalance);
		v.addElement(getStatusSolvitorBAE());
		return v;
	}
	
	@Override
	public String toString() {
		return giftCardId;
	}
	
	/**
	 * Status is rechecked, with a database query, right before writing, so a card created since
	 * the table was shown is not imported twice. Returns true only when all the records were
	 * written.
	 */
	public boolean importToSolvitorBAE(DatabaseAccessLocal db, String source, ItemSku itemSku) {
		boolean success = false;
		if(getStatusSolvitorBAE().isTrue()) {
			// The transaction is saved first because the line item and the payment both need its
			// id.
			Transaction trans = createTransaction(db);
			GiftCard giftCard = GiftCard.create(giftCardId, intialBalance, DateTime.now());
			giftCard.updateOrInsert(db);
			TransactionItem item = TransactionItem.createTransactionItem(itemSku, -1, false, null);
			item.setId(null);
			item.setSalesEmployeeId(-1);
			item.setItemSkuRetail(giftCard.getInitialValue());
			item.setParentId(trans.getId(), trans.getTimestamp());
			String itemNotes = giftCard.getGiftCardId() + " - " + Constants.CURRENCY.format(item.getTotal());
			item.setNotes(itemNotes);
			item.setItemName("Gift Certificate - " + giftCard.getGiftCardId());
			db.transactionLineItemInsert(0, item, item.getSerializedItem());
			
			// The payment covers the full initial balance as a comp, and its type id is looked up
			// by the name "Comp Employee".
			Payment p = new PaymentComplimentary(null, null, -1, SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee"), intialBalance, "Comped from Import");
			p.setTransactionId(trans.getId());
			p.updateOrInsert(db);
			db.insertPaymentComp(p.getId(), -1, "Comped from Import", p.getPaymentType());
			
			success = true;
		}
		return success;
	}
	
	private Transaction createTransaction(DatabaseAccessLocal db) {
		Integer status = 0;
		String notes = "Comped - Imported on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis());
		Integer storeId = SmokeUtils.getStoreId();
		Integer stationId = SmokeUtils.getStation().getId();
		// The initial balance fills several amount arguments; the transaction is saved at once so
		// that its id is set.
		Transaction trans = new Transaction(null, new DateTime(), SmokeUtils.getDayForReporting(), status.intValue(), 0.0, 0.0, 0.0, intialBalance.doubleValue(), 0.0, 0.0, intialBalance.doubleValue(), null, -1, Double.valueOf(0.0), intialBalance, null, notes, null, null, storeId, stationId, true, false);
		trans.updateOrInsert(db);
		return trans;
	}
	
	private HBBoolean getStatusSolvitorBAE() {
		// Queries through SmokeUtils.getDB(), not through a passed connection. An existing card
		// overrides every other check; otherwise the messages add up, e.g. a null id that is also
		// a duplicate gives "| Missing Gift Card Id| DUPLICATE |".
		GiftCard gc = SmokeUtils.getDB().giftCardsGetById(giftCardId, false);
		if(gc == null) {
			if(intialBalance != null && giftCardId != null && !duplicate && !alreadyInSystem) {
				return new HBBoolean(true, "READY FOR IMPORT");
			}else {
				String error = "";
				if(giftCardId == null) {
					error = error + "| Missing Gift Card Id";
				}
				if(duplicate) {
					error = error + "| DUPLICATE";
				}
				if(alreadyInSystem) {
					error = error + "| ALREADY EXISTS";
				}
				error = error + " |";
				return new HBBoolean(false, error);
			}
		}else {
			return new HBBoolean(false, "| Gift Card Already Exists |");
		}
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Gift Card ID</html>", GiftCardForImport.class, null, 0, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Initial Balance</html>", Double.class, 0, 2, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Gift Card Status</html>", HBBoolean.class, null, 2, 500);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.setSortable();
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
	/**
	 * Set only by the caller through the setters below, never by the constructor; duplicates also
	 * get a yellow row.
	 */
	boolean duplicate = false;
	boolean alreadyInSystem = false;
	
	@Override
	public boolean makeBackgroundYellow() {
		return duplicate;
	}
	
	public void setGiftCardAlreadyInSystem() {
		this.alreadyInSystem = true;
	}
	
	public void setGiftCardDuplicate() {
		LOGGER.error("DUPLICATE GIFT CARD IN FILE ---> " + giftCardId);
		this.duplicate = true;
		getStatusSolvitorBAE();
	}
	
	public String getGiftCardId() {
		return giftCardId;
	}
	
	public Double getIntialBalance() {
		return intialBalance;
	}
	
}
