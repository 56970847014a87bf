/*
 * Models a purchase order saved in the hbPurchaseOrder table, with its line items saved in
 * hbPurchaseOrderLineItem under pid. The five-argument constructor, addItem and setLineItems run
 * calculate, which rebuilds the money totals and the single vendor from the items. getQueryBuilder
 * sets the column order that getPreparedStatement binds parameters in. updateOrInsert saves the
 * order row first so that its id can become each item's parent id. getV and getMetaData build
 * matching table rows and columns, and only MDI_SUPPORT adds a store-name column.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class HBPurchaseOrder extends HBObjectDB {
	/**
	 * Both indexes come from the class hash code, so MDI_SUPPORT is one above MDI_BASIC; getV and
	 * getMetaData compare against these to choose the layout.
	 */
	public static final int MDI_BASIC = HBPurchaseOrder.class.hashCode();
	public static final int MDI_SUPPORT = HBPurchaseOrder.class.hashCode() + 1;
	@Override public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	public static final String TABLE_NAME = "hbPurchaseOrderLineItem";
	private Integer storeId = null;
	private DateTime dateTime = new DateTime();
	private String notes = null;
	private Integer orderType = null;
	private double cost = 0;
	private double subtotal = 0;
	private double discount = 0;
	private double totalPreTax = 0;
	private double salesTax = 0;
	private double total = 0;
	private double profit = 0;
	private Integer invoiceId = null;
	private Integer vendorId = null;
	private String shippingService = null;
	private String trackingNumber = null;
	
	private LinkedList<HBLineItem> lineItems = new LinkedList<HBLineItem>();
	
	/**
	 * Takes every stored field as given, including the totals and vendorId, and does not run
	 * calculate, so the values stay exactly as passed in.
	 */
	public HBPurchaseOrder(Integer id, Integer storeId, DateTime dateTime, String notes, Integer orderType, double cost, double subtotal, double discount, double totalPreTax, double salesTax, double total, double profit, Integer invoiceId, Integer vendorId, String shippingService, String trackingNumber, LinkedList<HBLineItem> lineItems) {
		super(id);
		this.storeId = storeId;
		this.dateTime = dateTime;
		this.notes = notes;
		this.orderType = orderType;
		this.cost = cost;
		this.subtotal = subtotal;
		this.discount = discount;
		this.totalPreTax = totalPreTax;
		this.salesTax = salesTax;
		this.total = total;
		this.profit = profit;
		this.invoiceId = invoiceId;
		this.vendorId = vendorId;
		this.shippingService = shippingService;
		this.trackingNumber = trackingNumber;
		this.lineItems = lineItems;
	}
	
	/**
	 * Leaves the line item list empty and every total at zero; dateTime is the moment of
	 * construction.
	 */
	public HBPurchaseOrder(Integer id, Integer storeId, Integer orderType) {
		super(id);
		this.storeId = storeId;
		this.orderType = orderType;
	}

	/**
	 * Derives totals and vendorId from the given items right away through calculate; dateTime is
	 * the construction time and invoiceId stays null.
	 */
	public HBPurchaseOrder(Integer id, Integer storeId, String notes, Integer orderType, LinkedList<HBLineItem> lineItems) {
		super(id);
		this.storeId = storeId;
		this.notes = notes;
		this.orderType = orderType;
		this.lineItems = lineItems;
		calculate();
	}
	
	/**
	 * Resets every total and vendorId, adds each line item into them, and rounds each sum once at
	 * the end rather than per item. vendorId becomes the first non-null item vendor; a later item
	 * with a different vendor only sets vendorError, and vendorId keeps the first value. Example:
	 * vendors null, 4, 4 give vendorId 4 and no message; vendors 4, 7 give 4 and a support text.
	 */
	private void calculate() {
		cost = 0;
		subtotal = 0;
		discount = 0;
		totalPreTax = 0;
		salesTax = 0;
		total = 0;
		profit = 0;
		vendorId = null;
		boolean vendorError = false;
		
		for (HBLineItem li : lineItems) {
			cost += li.getCostTotal();
			subtotal += li.getSubtotal();
			discount += li.getDiscountAmount();
			totalPreTax += li.getTotalPreTax();
			// The order's sales tax is the sum of both per-item tax amounts.
			salesTax += li.getSalesTaxPA() + li.getSalesTaxPhiladelphia();
			total += li.getTotal();
			profit += li.getProfit();
			
			if (li.getVendorId() != null) {
				if (vendorId == null) {
					vendorId = li.getVendorId();
				} else {
					if (!vendorId.equals(li.getVendorId())) vendorError = true;
				}
			}
		}
		
		cost = Utils.round(cost);
		subtotal = Utils.round(subtotal);
		discount = Utils.round(discount);
		totalPreTax = Utils.round(totalPreTax);
		salesTax = Utils.round(salesTax);
		total = Utils.round(total);
		profit = Utils.round(profit);
		
		// The lookup and text run on every recalculation that finds mixed vendors, so each addItem
		// on such an order sends another message.
		if (vendorError) {
			Store store = SmokeUtils.getDatabaseGlobal().storeGetById(storeId);
			SmokeUtils.sendTextMessageToSupport("ORDER BEING PLACED ERROR!", "ORDER BEING PLACED ERROR\n\nStore: "+store.getName()+"\nStore ID: "+store.getId()+"\n\nCheck PO #"+getId()+"\n\nAppears to have 2 diferent vendors on it.");
		}
	}
	
	/**
	 * Binds fields from index 1 in the same order as the columns in getQueryBuilder; an update
	 * adds the id last to match the where column. The insert form asks for generated keys so that
	 * the new id can be read back.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if ( updateOrInsert == 1 ) ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if ( updateOrInsert == 0 ) ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		
		int i = 1;
		
		Utils.psSetParam(ps, i++, storeId);
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		Utils.psSetParam(ps, i++, notes);
		Utils.psSetParam(ps, i++, orderType);
		Utils.psSetParam(ps, i++, cost);
		Utils.psSetParam(ps, i++, subtotal);
		Utils.psSetParam(ps, i++, discount);
		Utils.psSetParam(ps, i++, totalPreTax);
		Utils.psSetParam(ps, i++, salesTax);
		Utils.psSetParam(ps, i++, total);
		Utils.psSetParam(ps, i++, profit);
		Utils.psSetParam(ps, i++, invoiceId);
		Utils.psSetParam(ps, i++, vendorId);
		Utils.psSetParam(ps, i++, shippingService);
		Utils.psSetParam(ps, i++, trackingNumber);
		
		if ( updateOrInsert == 1 ) Utils.psSetParam(ps, i++, getId());
		
		return ps;
	}
	
	/**
	 * Removes the order row and then its line items by pid, as two separate statements.
	 */
	public void delete(DatabaseAccessGlobal dbG) {
		dbG.executeUpdateOrDelete("delete from hbPurchaseOrder where id = "+id);
		dbG.executeUpdateOrDelete("delete from hbPurchaseOrderLineItem where pid = "+id);
	}
	
	/**
	 * The column order here must match the bind order in getPreparedStatement, so a new column
	 * needs a bind in the same position.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("hbPurchaseOrder");
		qb.setTableName("hbPurchaseOrder");
		qb.addColumn("storeId");
		qb.addColumn("dateTime");
		qb.addColumn("notes");
		qb.addColumn("orderType");
		qb.addColumn("cost");
		qb.addColumn("subtotal");
		qb.addColumn("discount");
		qb.addColumn("totalPreTax");
		qb.addColumn("salesTax");
		qb.addColumn("total");
		qb.addColumn("profit");
		qb.addColumn("invoiceId");
		qb.addColumn("vendorId");
		qb.addColumn("shippingService");
		qb.addColumn("trackingNumber");
		
		qb.setWhereColumn("id");
		return qb;
	}
	
	/**
	 * The superclass saves the order row first, so r.getId() holds the order id whether the row is
	 * new or existing. The line items are then replaced as a whole: the rows for that pid are
	 * deleted, and each item is saved again with its id cleared and its parent set to the order.
	 * The saved rows therefore match the current list, including any removals.
	 */
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		HBResults r = super.updateOrInsert(db);
		
		db.executeUpdateOrDelete("delete from hbPurchaseOrderLineItem where pid = "+r.getId());
		for (HBLineItem ili : lineItems) {
			ili.setParentId(r.getId());
			ili.setId(null);
			ili.updateOrInsert(db);
		}
		
		return r;
	}
	
	public DateTime getDateTime() {
		return dateTime;
	}
	public String getNotes() {
		return notes;
	}
	public Integer getOrderType() {
		return orderType;
	}
	public double getCost() {
		return cost;
	}
	public double getProfit() {
		return profit;
	}
	public double getTotal() {
		return total;
	}
	public Integer getInvoiceId() {
		return invoiceId;
	}
	public String getShippingService() {
		return shippingService;
	}
	public String getTrackingNumber() {
		return trackingNumber;
	}
	
	/**
	 * Appends the item and recalculates, so totals and vendorId stay in step with the list.
	 */
	public void addItem(HBLineItem ili) {
		lineItems.add(ili);
		calculate();
	}
	
	/**
	 * Returns the live list; changes made through it are not totalled until addItem or
	 * setLineItems runs calculate.
	 */
	public LinkedList<HBLineItem> getLineItems() {
		return lineItems;
	}
	public void setLineItems(LinkedList<HBLineItem> lineItems) {
		this.lineItems = lineItems;
		calculate();
	}
	
	/**
	 * Renders as PO-, then the module prefix for the order type, then the id, e.g. PO-X-42 for
	 * prefix X and id 42.
	 */
	@Override
	public String toString() {
		return "PO-" + ModuleFactory.getModuleInvoicePrefix(getOrderType()) + "-" + id;
	}
	
	/**
	 * Values follow the getMetaData column order: date, the order itself, type prefix, the store
	 * name only for MDI_SUPPORT, then total. The store name falls back to UNKNOWN STORE # plus the
	 * id when storeId is null or no store is found.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(dateTime);
		v.addElement(this);
		v.addElement(ModuleFactory.getModuleInvoicePrefix(getOrderType()));
		
		if (metaDataIndex == MDI_SUPPORT) {
			String storeString = "UNKNOWN STORE #"+storeId;
			if (storeId != null) {
				Store s = SmokeUtils.getDatabaseGlobal().storeGetById(storeId);
				if (s != null) {
					storeString = s.getName();
				}
			}
			v.addElement(storeString);
		}
		
		v.addElement(total);


		return v;
	}
	
	/**
	 * The ID column holds the order object itself, marked by setAsObjectColumn, and only one row
	 * can be selected at a time.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn dateColumn = new HBTableColumn("<html><center>Date<br>Placed</html>", DateTime.class, 72, 0, 200);
		HBTableColumn idColumn = new HBTableColumn("<html><center>ID</html>", HBPurchaseOrder.class, null, 2, 200);
		HBTableColumn typeColumn = new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 200);
		data.addColumn(dateColumn);
		data.addColumn(idColumn);
		data.addColumn(typeColumn);
		
		if (metaDataIndex == MDI_SUPPORT) {
			HBTableColumn tStoreName = new HBTableColumn("<html><center>Store<br>Name</html>", String.class, null, 2, 200);
			data.addColumn(tStoreName);
		}
		
		HBTableColumn totalColumn = new HBTableColumn("<html><center>Total</html>", Double.class, 0, 4, 100);
		data.addColumn(totalColumn);
		
		idColumn.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	public Integer getVendorId() {
		return vendorId;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setInvoiceId(Integer invoiceId) {
		this.invoiceId = invoiceId;
	}
	public void setVendorId(Integer vendorId) {
		this.vendorId = vendorId;
	}
}
