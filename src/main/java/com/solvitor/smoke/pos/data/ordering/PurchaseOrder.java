/*
 * Models a supplier purchase order on top of OrderSuperClass, adding the supplier invoice id,
 * placed and received dates, the users who placed and received it, and an email-sent flag. send
 * turns the order lines into an HTML email with a priced table and notes and passes along the
 * order total and SKU count. The label methods count what needs printing, confirm with Swing
 * dialogs, then hand each item to a label printer. getQueryBuilder and getPreparedStatement must
 * list the columns in the same order, and createFromResultSet rebuilds an order from a row of
 * either table.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.SMOKEEmailOrder;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterBox;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterInventoryLocation;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterStick;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.joda.time.DateTime;

public class PurchaseOrder extends OrderSuperClass
{
	private String		companyInvoiceId					= null;
	private DateTime	dateOrderPlaced						= null;
	private DateTime	dateOrderReceived					= null;
	private Integer		orderPlacedBy						= null;
	private Integer		orderReceivedBy						= null;
	/**
	 * Boxed so it can stay null; the null is passed through to the emailSent column on save.
	 */
	private Boolean		emailSent							= null;

	/**
	 * Type 0 is the same type createFromResultSet gives to non-analytic orders.
	 */
	public PurchaseOrder()
	{
		super(0, new DateTime());
	}

	/**
	 * notes and dateOrderReceived go to the superclass and are also assigned here, so both hold
	 * the same values after construction.
	 */
	public PurchaseOrder(int id, int type, Company company, String companyInvoiceId, String notes, double total, DateTime dateOrderPlaced,
			DateTime dateOrderReceived, DateTime dateInvoice, Integer orderVerifiedBy, Integer orderPlacedBy, Integer orderReceivedBy,
			String status, boolean paidInFull, Boolean emailSent)
	{
		super(type, id, company, notes, dateInvoice, total, orderVerifiedBy, status, dateOrderReceived, paidInFull);
		this.companyInvoiceId = companyInvoiceId;
		this.notes = notes;
		this.dateOrderPlaced = dateOrderPlaced;
		this.dateOrderReceived = dateOrderReceived;
		this.orderPlacedBy = orderPlacedBy;
		this.orderReceivedBy = orderReceivedBy;
		this.emailSent = emailSent;
	}

	public String getCompanyInvoiceId()
	{
		return companyInvoiceId;
	}

	public void setCompanyInvoiceId(String companyInvoiceId)
	{
		this.companyInvoiceId = companyInvoiceId;
	}

	public DateTime getDateOrderPlaced()
	{
		return dateOrderPlaced;
	}

	public void setDateOrderPlaced(DateTime dateOrderPlaced)
	{
		this.dateOrderPlaced = dateOrderPlaced;
	}

	public DateTime getDateOrderReceived()
	{
		return dateOrderReceived;
	}

	public void setDateOrderReceived(DateTime dateOrderReceived)
	{
		this.dateOrderReceived = dateOrderReceived;
	}

	public Integer getOrderPlacedBy()
	{
		return orderPlacedBy;
	}

	public void setOrderPlacedBy(Integer orderPlacedBy)
	{
		this.orderPlacedBy = orderPlacedBy;
	}

	public Integer getOrderReceivedBy()
	{
		return orderReceivedBy;
	}

	public void setOrderReceivedBy(Integer orderReceivedBy)
	{
		this.orderReceivedBy = orderReceivedBy;
	}

	/**
	 * Replaces the list instead of emptying it, so any caller still holding the old list keeps its
	 * lines.
	 */
	public void clearOrderDetails()
	{
		this.orderDetails = new LinkedList<OrderDetails>();
	}

	/**
	 * For the basic table model the row has six cells, with the order object itself third so the
	 * cell can refer back to it. The last cell is an HBBoolean that is true once orderVerifiedBy
	 * has a value.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		if (metaDataIndex == OrderSuperClass.MDI_BASIC_OTP)
		{
			Vector<Object> v = new Vector<Object>();
			v.add(status);
			v.add(dateOrderReceived);
			v.add(this);
			v.add(getCompanyOrWholesaleAccount());
			v.add(getTotalWithoutShippingAndTaxAndDiscounts());
			HBBoolean hbb = new HBBoolean(orderVerifiedBy != null);
			v.add(hbb);
			return v;
		}
		else
			return super.getV(metaDataIndex);
	}

	/**
	 * The reply starts as the error text and is replaced only if building and sending both finish.
	 * An exception is printed, not rethrown, so callers must inspect the returned string.
	 */
	public String send(HBUser userSending)
	{
		String reply = "ERR SENDING PURCHASE ORDER! CALL SUPPORT! ERR-PO351";

		try
		{
			SMOKEEmailOrder order = buildOrderEmail();
			KeyValuePair kvp = getOrderTotalAndSkuQuantity();
			// The total and SKU count are passed as strings made with String.valueOf, so the total
			// is the raw unrounded double.
			reply = order.send(userSending, String.valueOf(kvp.getKey()), String.valueOf(kvp.getValue()));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return reply;
	}

	/**
	 * The total counts every line, but the SKU count skips item ids -101, -102 and -103. Example:
	 * lines (id 10, qty 2, cost 5.00) and (id -101, qty 1, cost 3.00) give key 13.0 and value 2.
	 */
	private KeyValuePair getOrderTotalAndSkuQuantity()
	{
		double orderTotal = 0d, cost;
		int quantity, id, skuQuantity = 0;
		for (OrderDetails od : orderDetails)
		{
			quantity = od.getQuantity();
			cost = od.getCostAdjusted();
			orderTotal += quantity * cost;
			id = od.getItemId();
			
			// special item ids are not counted as skus
			if (id == -103 || id == -102 || id == -101)
			{
				continue;
			}
			
			skuQuantity += quantity; 
		}

		return new KeyValuePair(orderTotal, skuQuantity);
	}

	/**
	 * The email body is the line table, two line breaks, then the notes; a null note is
	 * concatenated as the text "null".
	 */
	public SMOKEEmailOrder buildOrderEmail()
	{
		SMOKEEmailOrder order = new SMOKEEmailOrder(this);
		HTMLTable htmlTable = getHTMLTable();
		order.addTable(htmlTable);
		order.addLineBreak();
		order.addLineBreak();
		order.addLine("Notes: " + getNotes());

		return order;
	}

	/**
	 * Builds the table that goes into the order email. Only lines with a positive quantity become
	 * rows, so zero or negative lines are hidden and excluded from the footer. Each line total is
	 * rounded with Utils.round before it is added, so the footer sums rounded figures, not raw
	 * products as getOrderTotalAndSkuQuantity does.
	 */
	private HTMLTable getHTMLTable()
	{
		int boxes, boxCount = 0;
		double cost, wholesaleCost, lineTotal, total = 0d;

		// table header
		LinkedList<String> header = new LinkedList<String>();
		header.add("Manf. Sku");
		header.add("Brand");
		header.add("Item");
		header.add("Item Type");
		header.add("Wholesale Cost");
		header.add("Store Cost");
		header.add("Quantity");
		header.add("Total");

		// column sizes
		LinkedList<Integer> colWidths = new LinkedList<Integer>();
		colWidths.add(55);
		colWidths.add(55);
		colWidths.add(55);
		colWidths.add(15);
		colWidths.add(15);
		colWidths.add(15);
		colWidths.add(15);

		HTMLTable htmlTable = new HTMLTable(header, colWidths, 800);

		for (OrderDetails od : orderDetails)
		{
			boxes = od.getQuantity();
			cost = od.getCostAdjusted();
			// Wholesale cost is the original cost and store cost is the adjusted cost; the line
			// total is priced on the adjusted cost.
			wholesaleCost = od.getCostOriginal();

			if (boxes > 0)
			{
				lineTotal = Utils.round(boxes * cost);
				total += lineTotal;
				LinkedList<Object> tableRow = new LinkedList<Object>();
				
				// A missing manufacturer SKU shows as "Unknown" so the row keeps all eight cells
				// aligned with the header.
				if(od.getItemSku().getManfSku() != null)
				{
					tableRow.add(od.getItemSku().getManfSku());
				}
				else
				{
					tableRow.add("Unknown");
				}
				tableRow.add(od.getBrandName());
				tableRow.add(od.getItemName());
				tableRow.add(od.getPackagingTypeWithQuantity());
				tableRow.add(Constants.CURRENCY.format(wholesaleCost));
				tableRow.add(Constants.CURRENCY.format(cost));
				tableRow.add(String.valueOf(boxes));
				tableRow.add(Constants.CURRENCY.format(lineTotal));
				htmlTable.addRow(tableRow);
				boxCount += boxes;
			}
		}

		// total
		LinkedList<Object> tableRow = new LinkedList<Object>();
		tableRow.add("Total");
		tableRow.add("");
		tableRow.add("");
		tableRow.add("");
		tableRow.add("");
		tableRow.add("");
		tableRow.add(String.valueOf(boxCount));
		tableRow.add(Constants.CURRENCY.format(total));
		htmlTable.addRow(tableRow);

		return htmlTable;
	}

	/**
	 * Lists the items on this order that need box barcode labels (flag 0) and sums their
	 * quantities. With a total of zero no dialog appears. Otherwise the user confirms, and when
	 * the small and medium printers share a name they must also confirm that medium labels are
	 * loaded.
	 */
	public void printingLabelsItemSkus()
	{
		/**
		 * Display label print options
		 */
		LinkedList<ItemForPrintingBarcode> items = SmokeUtils.getDB().getItemsNeedingBarcodesForPO(getId(), 0);
		int quantity = 0;
		for (ItemForPrintingBarcode item : items)
		{
			quantity += item.getQuantity();
		}

		if (quantity > 0)
		{
			// Print barcode labels?
			int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>There are " + quantity
					+ " item skus needing barcode labels on this order.<br><br>Would you like to print them?</html>", "Print barcodes for items?",
					JOptionPane.YES_NO_OPTION);

			if (fb == JOptionPane.YES_OPTION)
			{
				// Resetting to YES_OPTION lets the print step run when the second dialog is
				// skipped because the printers differ.
				fb = JOptionPane.YES_OPTION;
				String small = SmokeUtils.getStation().getPrinterSmallLabel();
				String medium = SmokeUtils.getStation().getPrinterMediumLabel();
				// A null medium printer fails equals, so the extra prompt only shows when both
				// names are set and equal.
				if (small != null && small.equals(medium))
				{
					fb = JOptionPane.showConfirmDialog(
							SmokeUtils.getActiveWindow(),
							"<html>MEDIUM Labels Required!<br><br>It appears that you are using the same printer for both SMALL "
									+ "and MEDIUM sized labels.<br><br>Ensure the MEDIUM labels are loaded before clicking OK.</html>",
							"Medium Labels Loaded?", JOptionPane.OK_CANCEL_OPTION);
				}

				// In JOptionPane, OK_OPTION has the same value as YES_OPTION, so pressing OK in
				// the second dialog passes this check and Cancel does not.
				if (fb == JOptionPane.YES_OPTION)
				{
					for (ItemForPrintingBarcode item : items)
					{
						LabelPrinterBox.printLabel(item);
					}
				}
			}
		}
	}
	
	/**
	 * Runs only when SystemAccess.isSMoKEManayunk() returns true. Backstock locations are keyed by
	 * item id. The count sums the quantities of order lines whose item has a location, and a
	 * second pass prints one location label per line, with the line quantity as the label count.
	 */
	public void printingLabelsBackstockLocations()
	{
		if(SystemAccess.isSMoKEManayunk())
		{
			LinkedHashMap<Integer, InventoryLocationForItemSku> locations = SmokeUtils.getDB().inventoryLocationsGetBackstockForPurchaseOrder(this.id);
			
			int quantity = 0;
			InventoryLocationForItemSku ilis;
			
			for(OrderDetails od : getOrderDetails())
			{
				ilis = locations.get(od.getItemId());
				
				if(ilis != null)
				{
					quantity += od.getQuantity();
				}
			}
			
			if (quantity > 0)
			{
				// Print barcode labels?
				int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>There are " + quantity
						+ " boxes that have backstock location labels. <br><br>Would you like to print them?</html>", "Print barcodes for items?",
						JOptionPane.YES_NO_OPTION);
				
				if(fb == JOptionPane.YES_OPTION)
				{
					fb = JOptionPane.YES_OPTION;
					String small = SmokeUtils.getStation().getPrinterSmallLabel();
					String medium = SmokeUtils.getStation().getPrinterMediumLabel();
					// Unlike the other two label methods, this one also checks medium for null;
					// the outcome is the same because equals(null) is false.
					if (small != null && medium != null && small.equals(medium))
					{
						fb = JOptionPane.showConfirmDialog(
								SmokeUtils.getActiveWindow(),
								"<html>SMALL Labels Required!<br><br>It appears that you are using the same printer for both SMALL "
										+ "and MEDIUM sized labels.<br><br>Ensure the SMALL labels are loaded before clicking OK.</html>",
								"Small Labels Loaded?", JOptionPane.OK_CANCEL_OPTION);
					}

					if (fb == JOptionPane.YES_OPTION)
					{
						for(OrderDetails od : getOrderDetails())
						{
							ilis = locations.get(od.getItemId());
							
							if(ilis != null)
							{
								// Two lines with the same item id each find the same location, so
								// both print.
								LabelPrinterInventoryLocation.printLabel(ilis, od.getQuantity());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same flow as printingLabelsItemSkus, but it asks for flag 1 items, prints stick labels and
	 * warns about small labels when the printers are shared.
	 */
	public void printLabelsIndividualItems()
	{
		/**
		 * Display label print options
		 */
		LinkedList<ItemForPrintingBarcode> items = SmokeUtils.getDB().getItemsNeedingBarcodesForPO(getId(), 1);
		int quantity = 0;
		for (ItemForPrintingBarcode item : items)
		{
			quantity += item.getQuantity();
		}

		if (quantity > 0)
		{
			// Print barcode labels?
			int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>There are " + quantity
					+ " items needing barcode labels on the individual items this order.<br><br>Would you like to print them?</html>",
					"Print barcodes for items?", JOptionPane.YES_NO_OPTION);

			if (fb == JOptionPane.YES_OPTION)
			{
				fb = JOptionPane.YES_OPTION;
				String small = SmokeUtils.getStation().getPrinterSmallLabel();
				String medium = SmokeUtils.getStation().getPrinterMediumLabel();
				if (small != null && small.equals(medium))
				{
					fb = JOptionPane.showConfirmDialog(
							SmokeUtils.getActiveWindow(),
							"<html>SMALL Labels Required!<br><br>It appears that you are using the same printer for both SMALL "
									+ "and MEDIUM sized labels.<br><br>Ensure the SMALL labels are loaded before clicking OK.</html>",
							"Small Labels Loaded?", JOptionPane.OK_CANCEL_OPTION);
				}

				if (fb == JOptionPane.YES_OPTION)
				{
					for (ItemForPrintingBarcode item : items)
					{
						LabelPrinterStick.printLabel(item);
					}
				}
			}
		}
	}

	/**
	 * Types 4 and 5, the ones createFromResultSet assigns to analytic rows, read and write
	 * "analyticpurchaseorder". The column order here is the parameter order used in
	 * getPreparedStatement, so any column added or moved must change in both places.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		String tableName = "purchaseorder";

		// analytic order types are stored in their own table
		if (type == 4 || type == 5)
		{
			tableName = "analytic" + tableName;
		}

		QueryBuilderNew qb = new QueryBuilderNew(tableName);
		qb.addColumn("companyId");
		qb.addColumn("companyInvoiceId");
		qb.addColumn("notes");
		qb.addColumn("total");
		qb.addColumn("dateOrderPlaced");
		qb.addColumn("dateOrderReceived");
		qb.addColumn("dateInvoice");
		qb.addColumn("orderVerifiedBy");
		qb.addColumn("orderPlacedBy");
		qb.addColumn("orderReceivedBy");
		qb.addColumn("status");
		qb.addColumn("emailSent");
		// id is the WHERE column, so in an update statement it is the parameter after the twelve
		// columns.
		qb.setWhereColumn("id");
		return qb;
	}

	/**
	 * Private; getPreparedStatement reads it to bind the last column.
	 */
	private Boolean isEmailSent()
	{
		return emailSent;
	}

	public void setEmailSent(Boolean emailSent)
	{
		this.emailSent = emailSent;
	}

	/**
	 * A value of 1 prepares an update and 0 an insert that returns generated keys. Parameters are
	 * bound in getQueryBuilder's column order, and id is bound last only for updates. The
	 * statement is returned without being run or committed, so the caller executes it and handles
	 * the transaction.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;

		if (updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);

		int i = 1;
		ps.setInt(i++, getCompanyWholesaleAccountId());
		ps.setString(i++, getCompanyInvoiceId());
		ps.setString(i++, getNotes());
		ps.setDouble(i++, getTotal());
		// dateOrderPlaced and the order date are bound as dates but dateOrderReceived as a
		// timestamp, matching how createFromResultSet reads them back.
		Utils.psSetParamAsDate(ps, i++, getDateOrderPlaced());
		Utils.psSetParamAsTimestamp(ps, i++, getDateOrderReceived());
		Utils.psSetParamAsDate(ps, i++, getOrderDate());
		Utils.psSetParam(ps, i++, getOrderVerifiedBy());
		Utils.psSetParam(ps, i++, getOrderPlacedBy());
		Utils.psSetParam(ps, i++, getOrderReceivedBy());
		ps.setString(i++, getStatus());
		Utils.psSetParam(ps, i++, isEmailSent());
		if (updateOrInsert == 1)
			ps.setInt(i++, getId());
		// Statement, no commit, return prepared statement
		return ps;
	}
	
	/**
	 * paidInFull is computed only for non-analytic orders. It is the sum of companypayment amounts
	 * for order type 0 and this id, compared with the order total. With no payments the sum is
	 * null and paidInFull stays false. Example: payments of 40.0 and 60.0 on a 100.0 order give
	 * true.
	 */
	public static PurchaseOrder createFromResultSet(DatabaseAccessLocal db, ResultSet rs, boolean analyticPurchaseOrder) throws SQLException
	{
		int id = rs.getInt("id");
		int companyId = rs.getInt("companyId");
		String companyInvoiceId = rs.getString("companyInvoiceId");
		String notes = rs.getString("notes");
		double total = rs.getDouble("total");
		DateTime dateOrderPlaced = Utils.resultSetGetDateTimeFromDate(rs, "dateOrderPlaced");
		DateTime dateOrderReceived = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateOrderReceived");
		DateTime dateInvoice = Utils.resultSetGetDateTimeFromDate(rs, "dateInvoice");// orderDate
		Integer orderVerifiedBy = Utils.resultSetGetInteger(rs, "orderVerifiedBy");
		Integer orderPlacedBy = Utils.resultSetGetInteger(rs, "orderPlacedBy");
		Integer orderReceivedBy = Utils.resultSetGetInteger(rs, "orderReceivedBy");
		String status = rs.getString("status");
		Boolean emailSent = Utils.resultSetGetBoolean(rs, "emailSent");

		boolean paidInFull = false;

		if (!analyticPurchaseOrder)
		{
			Double paymentTotal = db.getDoubleResult("select sum(amount) from companypayment where ordertype = ? and orderid = ?",
					0, id);

			// The comparison is exact double equality, so a payment sum that differs from the
			// total by any fraction leaves the order unpaid.
			paidInFull = (paymentTotal != null && paymentTotal == total);
		}

		// Type is 0 for ordinary orders, 4 for analytic rows, and 5 for analytic rows whose status
		// is BUDGET.
		int type = 0;

		if (analyticPurchaseOrder)
		{
			type = 4;

			if (status.equals(PurchaseOrder.STATUS_ORDER_BUDGET))
			{
				type = 5;
			}
		}

		return new PurchaseOrder(id, type, db.getCompany(companyId), companyInvoiceId, notes, total, dateOrderPlaced, dateOrderReceived,
				dateInvoice, orderVerifiedBy, orderPlacedBy, orderReceivedBy, status, paidInFull, emailSent);
	}
	
	/**
	 * Both lists are built on first request and then shared, so changes a caller makes to a
	 * returned list are seen by every later caller.
	 */
	private static ArrayList<String> STATUS_PURCHASE_ORDER_ALL = null;
	private static ArrayList<String> STATUS_INVOICE_ALL = null;
	
	public static final String				STATUS_INVOICE_DRAFT					= "DRAFT";
	public static final String				STATUS_INVOICE_BACKORDERED				= "BACKORDERED";
	public static final String				STATUS_INVOICE_ORDERED					= "ORDERED";
	public static final String				STATUS_INVOICE_INVOICED					= "INVOICED";
	public static final String				STATUS_INVOICE_PARTIAL_PAYMENT			= "PARTIAL PAYMENT";
	public static final String				STATUS_INVOICE_PAID						= "PAID";
	
	public static final int					STATUS_INVOICE_DRAFT_ID					= 0;
	public static final int					STATUS_INVOICE_BACKORDERED_ID			= 1;
	public static final int					STATUS_INVOICE_ORDERED_ID				= 2;
	public static final int					STATUS_INVOICE_INVOICED_ID				= 3;
	public static final int					STATUS_INVOICE_PARTIAL_PAYMENT_ID		= 4;
	public static final int					STATUS_INVOICE_PAID_ID					= 5;
	
	public static final String				STATUS_ORDER_PENDING					= "PENDING";
	public static final String				STATUS_ORDER_MANUAL 					= "MANUAL";
	public static final String				STATUS_ORDER_ORDERED					= "ORDERED";
	public static final String				STATUS_ORDER_RECEIVED					= "RECEIVED";
	public static final String				STATUS_ORDER_VERIFIED					= "VERIFIED";
	public static final String				STATUS_ORDER_RETURNED					= "RETURNED";
	public static final String				STATUS_ORDER_ANALYTIC					= "ANALYTIC";
	public static final String				STATUS_ORDER_BUDGET						= "BUDGET";
	/**
	 * Stored status text is "SET BACK TO UNVERIFIED", whatever the constant name says.
	 */
	public static final String				STATUS_ORDER_SET_BACK_TO_RECEIVED		= "SET BACK TO UNVERIFIED";
	
	/**
	 * Array positions match the *_ID constants, for example
	 * STATUS_INVOICE_ARRAY[STATUS_INVOICE_PAID_ID] is "PAID".
	 */
	public static final String STATUS_INVOICE_ARRAY[] = {
			STATUS_INVOICE_DRAFT,
			STATUS_INVOICE_BACKORDERED,
			STATUS_INVOICE_ORDERED,
			STATUS_INVOICE_INVOICED,
			STATUS_INVOICE_PARTIAL_PAYMENT,
			STATUS_INVOICE_PAID
			};
	
	public static ArrayList<String> getStatusInvoiceAll()
	{
		if(STATUS_INVOICE_ALL == null)
		{
			STATUS_INVOICE_ALL = new ArrayList<String>();
			STATUS_INVOICE_ALL.add(STATUS_INVOICE_DRAFT);
			STATUS_INVOICE_ALL.add(STATUS_INVOICE_BACKORDERED);
			STATUS_INVOICE_ALL.add(STATUS_INVOICE_ORDERED);
			STATUS_INVOICE_ALL.add(STATUS_INVOICE_INVOICED);
			STATUS_INVOICE_ALL.add(STATUS_INVOICE_PARTIAL_PAYMENT);
			STATUS_INVOICE_ALL.add(STATUS_INVOICE_PAID);
		}
		
		return STATUS_INVOICE_ALL;
	}
	
	/**
	 * Holds six order statuses, in order; ANALYTIC, BUDGET and the set-back status are not
	 * included.
	 */
	public static ArrayList<String> getStatusPurchaseOrderAll()
	{
		if(STATUS_PURCHASE_ORDER_ALL == null)
		{
			STATUS_PURCHASE_ORDER_ALL = new ArrayList<String>();
			STATUS_PURCHASE_ORDER_ALL.add(STATUS_ORDER_PENDING);
			STATUS_PURCHASE_ORDER_ALL.add(STATUS_ORDER_MANUAL);
			STATUS_PURCHASE_ORDER_ALL.add(STATUS_ORDER_ORDERED);
			STATUS_PURCHASE_ORDER_ALL.add(STATUS_ORDER_RECEIVED);
			STATUS_PURCHASE_ORDER_ALL.add(STATUS_ORDER_VERIFIED);
			STATUS_PURCHASE_ORDER_ALL.add(STATUS_ORDER_RETURNED);
		}
		
		return STATUS_PURCHASE_ORDER_ALL;
	}
	
	/**
	 * Takes backordered lines from earlier orders and copies them onto this order. A null list
	 * returns an empty list. If this order has no id yet it is saved first to get one, and if that
	 * still leaves no id nothing is copied. The returned list is a new local list that shadows the
	 * field and holds only the copies made here.
	 */
	public LinkedList<OrderDetails> addBackordersToPO(LinkedList<OrderDetails> backOrders, JTextPane txtNotes)
	{
		LinkedList<OrderDetails> orderDetails = new LinkedList<OrderDetails>();
		OrderDetails od, newOrderDetailsFromNewBackorderEntry;
		
		if(null != backOrders)
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			
			// make sure current order exists
			if (id == null)
				updateOrInsert(db);
			
			if(id != null)
			{
				for (OrderDetails oDetailsBackorder : backOrders)
				{
					od = oDetailsBackorder;
					
					// The original line is marked with the order it was created on and this
					// order's id, then saved before the copy is made.
					od.setBackorderDetails(od.getCreatedOnPurchaseOrderId(), id);
					od.updateOrInsert(db);
					
					// create a new orderdetails entry for the backordered item on this purchase order
					newOrderDetailsFromNewBackorderEntry = new OrderDetails(null, 0, od.getItemId(),
							od.getItemSku().getManfSku(), od.getItemSku(), od.getBrandId(),
							od.getItemsPerSku(), od.getQuantity(), od.getCostOriginal(),
							od.getAdjustType(), od.getAdjustDollars(), od.getAdjustmentPercentage(), od.getAdjustmentReason(),
							od.getCostAdjusted(), id, od.getItemName(), od.getItemNameShort(), od.getBrandName());
					
					// The copy uses this order's wholesale account as its company, not the company
					// of the order the backorder came from.
					newOrderDetailsFromNewBackorderEntry.setCompanyId(companyWholesaleAccount.getId());
					newOrderDetailsFromNewBackorderEntry.updateOrInsert(db);
	
					// Adds one note line per copy, such as "Backorder received from PO-12 - <item>
					// - 3 of <packaging>".
					if (txtNotes != null)
					{
						txtNotes.setText(txtNotes.getText() + "\n" + "Backorder received from PO-"
								+ od.getCreatedOnPurchaseOrderId() + " - " + newOrderDetailsFromNewBackorderEntry.getItemName() + " - "
								+ newOrderDetailsFromNewBackorderEntry.getQuantity() + " of "
								+ newOrderDetailsFromNewBackorderEntry.getPackagingTypeWithQuantity());
					}
					
					orderDetails.add(newOrderDetailsFromNewBackorderEntry);
				}
				
				// Totals are recalculated once, after every copy is saved.
				super.calculate();
			}
		}
		
		return orderDetails;
	}
}
