/*
 * Holds one invoice's header fields and its line items, and saves both to the database. The money
 * totals are rebuilt from the line items by recalculate, which runs after each itemAdd or
 * itemRemove and again at the start of updateOrInsert. updateOrInsert writes the header through
 * the superclass, which uses the column list from getQueryBuilder and the values bound by
 * getPreparedStatement. It then deletes every stored line-item row for the invoice and reinserts
 * the current list, and may email a newly created invoice. Dates are kept as strings written by
 * convertLocalDate and parsed back with the pattern yyyy-MM-dd. For table display, a Shipped
 * column is appended after the base transaction columns.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HBInvoice extends HBTransaction implements Comparable<HBInvoice>
{
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Names the line-item table, not the invoice table; line-item rows point to their invoice
	 * through the pid column.
	 */
	public static final String TABLE_NAME = "hbInvoiceLineItem";
	
	/**
	 * The date fields are stored as strings from convertLocalDate; the DateTime getters parse them
	 * with the pattern yyyy-MM-dd, so both formats have to agree.
	 */
	private String creationDate = null;
	private String start = null;
	private String end = null;
	private String dueDateTime = null;
	/**
	 * recalculate overwrites these money fields from the line items, so a value passed to a setter
	 * lasts only until the next add, remove or save.
	 */
	private double cost = 0;
	private double subtotal = 0;
	private double discount = 0;
	private double totalPreTax = 0;
	private double salesTax = 0;
	private double profit = 0;
	private String shippingService = null;
	private String trackingNumber = null;
	private DateTime expectedDate = null;
	private Integer vendorId = null;
	private String internalReferenceNumber = null;
	private String internalNotes = null;
	
	/**
	 * Saving deletes all of this invoice's rows in TABLE_NAME and inserts this list again, so the
	 * list alone decides which line items are stored.
	 */
	private LinkedList<HBLineItem> lineItems = new LinkedList<>();

	public HBInvoice(Integer id, Integer storeId, String creationDate, String start, String end, String notes,
			String dueDateTime, Integer invoiceType, double cost, double subtotal, double discount, double totalPreTax,
			double salesTax, double total, double profit, String shippingService, String trackingNumber, DateTime expectedDate, Integer vendorId, String internalReferenceNumber, String internalNotes)
	{
		// The description given to the superclass is the module name for the invoice type followed
		// by " Invoice".
		super(id, 0, invoiceType, storeId, creationDate, ModuleFactory.getModuleName(invoiceType) + " Invoice", total, notes);
		
		this.creationDate = creationDate;
		this.start = start;
		this.end = end;
		this.dueDateTime = dueDateTime;
		this.cost = cost;
		this.subtotal = subtotal;
		this.discount = discount;
		this.totalPreTax = totalPreTax;
		this.salesTax = salesTax;
		this.profit = profit;
		this.shippingService = shippingService;
		this.trackingNumber = trackingNumber;
		this.expectedDate = expectedDate;
		this.vendorId = vendorId;
		this.internalReferenceNumber = internalReferenceNumber;
		this.internalNotes = internalNotes;
	}
	
	public HBInvoice(Integer storeId, Integer invoiceType)
	{
		// Builds a new, empty invoice dated now, with a null id and a zero total; unlike the full
		// constructor, its description has no " Invoice" suffix.
		super(null, 0, invoiceType, storeId, convertLocalDate(new DateTime()), ModuleFactory.getModuleName(invoiceType), 0.0, null);
		this.creationDate = convertLocalDate(new DateTime());
	}
	
	public void setCreationDate(DateTime dateTime)
	{
		creationDate = convertLocalDate(dateTime);
	}
	
	public String getCreationDate()
	{
		return creationDate;
	}
	
	public String getStart()
	{
		return start;
	}
	
	public String getEnd()
	{
		return end;
	}
	
	/**
	 * Unlike getCreationDateTime, this does not check end for null, so the dates must have been
	 * set first; datesNeedSet reports whether they have.
	 */
	public DateTime getEndDateTime()
	{
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		return formatter.parseDateTime(end);
	}
	
	public DateTime getStartDateTime()
	{
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		return formatter.parseDateTime(start);
	}
	
	public DateTime getCreationDateTime()
	{
		DateTime dt = null;
		if (creationDate != null)
		{
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
			dt = formatter.parseDateTime(creationDate);
		}
		return dt; 
	}
	
	public void setDates(LocalDate startLocalDate, LocalDate endLocalDate)
	{
		setDates(startLocalDate.toDateTimeAtCurrentTime(), endLocalDate.toDateTimeAtCurrentTime());
	}
	
	public void setDates(DateTime startDate, DateTime endDate)
	{
		start = convertLocalDate(startDate);
		end = convertLocalDate(endDate);
		// The due date always follows the end date whenever the dates are set through this method.
		dueDateTime = end;
	}
	
	public void setInvoiceDate(DateTime date)
	{
		this.date = date; 
	}
	
	/**
	 * Compares the formatted strings, so dates match when they format the same; start and end must
	 * be non-null, otherwise equals throws a NullPointerException.
	 */
	public boolean areDatesTheSame(LocalDate startLocalDate, LocalDate endLocalDate)
	{
		String startToCompare = convertLocalDate(startLocalDate.toDateTimeAtCurrentTime());
		String endToCompare = convertLocalDate(endLocalDate.toDateTimeAtCurrentTime());
		return start.equals(startToCompare) && end.equals(endToCompare);
	}
	
	public static String convertLocalDate(DateTime dateTime)
	{
		return Constants.TIME_FORMAT_FULL_DATE.format(dateTime.getMillis());
	}
	
	@Override
	public String getNotes()
	{
		return notes;
	}

	@Override
	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public String getDueDateTime()
	{
		return dueDateTime;
	}

	/**
	 * Pass 1 for an update or 0 for an insert that returns generated keys; any other value leaves
	 * ps null. Values are bound in the same order as the columns in getQueryBuilder, and an update
	 * adds the id last for the WHERE clause.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		
		int i = 1;
		
		Utils.psSetParam(ps, i++, storeId);
		Utils.psSetParam(ps, i++, creationDate);
		Utils.psSetParam(ps, i++, start);
		Utils.psSetParam(ps, i++, end);
		Utils.psSetParam(ps, i++, notes);
		Utils.psSetParam(ps, i++, dueDateTime);
		Utils.psSetParam(ps, i++, getType());
		Utils.psSetParam(ps, i++, cost);
		Utils.psSetParam(ps, i++, subtotal);
		Utils.psSetParam(ps, i++, discount);
		Utils.psSetParam(ps, i++, totalPreTax);
		Utils.psSetParam(ps, i++, salesTax);
		Utils.psSetParam(ps, i++, total);
		Utils.psSetParam(ps, i++, profit);
		Utils.psSetParam(ps, i++, shippingService);
		Utils.psSetParam(ps, i++, trackingNumber);
		Utils.psSetParamAsDate(ps, i++, expectedDate);
		Utils.psSetParam(ps, i++, vendorId);
		Utils.psSetParam(ps, i++, internalReferenceNumber);
		Utils.psSetParam(ps, i++, internalNotes);
		
		// The id takes the final position because the update statement's WHERE id = ? comes after
		// all the SET columns.
		if (updateOrInsert == 1)
		{
			Utils.psSetParam(ps, i++, getId());
		}
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column order here must match the bind order in getPreparedStatement exactly, or
		// values end up in the wrong columns.
		QueryBuilderNew qb = new QueryBuilderNew("hbInvoice");
		qb.setTableName("hbInvoice");
		qb.addColumn("storeId");
		qb.addColumn("creationDate");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addColumn("notes");
		qb.addColumn("dueDateTime");
		qb.addColumn("invoiceType");
		qb.addColumn("cost");
		qb.addColumn("subtotal");
		qb.addColumn("discount");
		qb.addColumn("totalPreTax");
		qb.addColumn("salesTax");
		qb.addColumn("total");
		qb.addColumn("profit");
		qb.addColumn("shippingService");
		qb.addColumn("trackingNumber");
		qb.addColumn("expectedDate");
		qb.addColumn("vendorId");
		qb.addColumn("internalReferenceNumber");
		qb.addColumn("internalNotes");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		recalculate(); //recalculate before save to database
		HBResults r = super.updateOrInsert(db);
		
		// Deletes old line-item rows by invoice id before reinserting, so a line item removed from
		// the list also disappears from the database.
		db.executeUpdateOrDelete("delete from " + TABLE_NAME + " where pid = " + r.getId());
		
		for (HBLineItem li : lineItems)
		{
			// Clearing the id and setting the parent id makes each line item save under the id of
			// the header just written.
			li.setId(null);
			li.setParentId(r.getId());
			li.updateOrInsert(db);
		}
		
		// send email if new
		if (r.isNew() && ConstantsForDevelopment.EMAIL_NEW_INVOICES)
		{
			// Sends only when the save created a new row and the development flag is on.
			send();
		}
		
		return r;
	}
	
	public HBInvoiceEmail getInvoiceEmail()
	{
		return new HBInvoiceEmail(this);
	}
	
	public void send()
	{
		HBInvoiceEmail email = getInvoiceEmail();
		try
		{
			email.send(true);
		}
		catch (ExceptionSmokeBasic e)
		{
			// A failed email is not rethrown; support gets a text message naming the invoice and
			// its store instead.
			SmokeUtils.sendTextMessageToSupport("INVOICE NOT EMAILED", "Invoice " + toString() + " was not emailed to " + email.getStore().getName());
		}
	}
	
	public boolean datesNeedSet()
	{
		return start == null;
	}
	
	/**
	 * Orders by id when both invoices have one. Otherwise invoices of the same type are ordered by
	 * the start string, then the end string, and different types are ordered by type. Without ids,
	 * start and end must be non-null.
	 */
	@Override
	public int compareTo(HBInvoice o)
	{
		if (id != null && o.id != null)
			return id.compareTo(o.id);
		
		if (getType().equals(o.getType()))
		{
			if (start.equals(o.start))
				return end.compareTo(o.end);
			return start.compareTo(o.start);
		}
		
		return getType().compareTo(o.getType());
	}
	
	/**
	 * Follows the same order of tests as compareTo: equal ids decide first, otherwise it compares
	 * type and the start and end strings.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object instanceof HBInvoice) 
		{
			HBInvoice o = (HBInvoice) object;
			
			if (id != null && o.id != null)
				return id.equals(o.id);
			
			if (getType().equals(o.getType()))
			{
				if (start.equals(o.start))
					return end.equals(o.end);
				return start.equals(o.start);
			}
			
			return getType().equals(o.getType());
		}
		return false; 
	}

	/**
	 * Zeroes every total and then sums the line items. Sales tax adds two separate tax amounts
	 * from each line. For example, two lines with totals 10.0 and 5.5 give a total of 15.5.
	 */
	private void recalculate()
	{
		cost = 0;
		subtotal = 0;
		discount = 0;
		totalPreTax = 0;
		salesTax = 0;
		salesTax = 0;
		total = 0.0;
		profit = 0;
		
		for (HBLineItem hbli : lineItems)
		{
			cost = cost + hbli.getCostTotal();
			subtotal = subtotal + hbli.getSubtotal();
			discount = discount + hbli.getDiscountAmount();
			totalPreTax = totalPreTax + hbli.getTotalPreTax();
			salesTax = salesTax + hbli.getSalesTaxPA();
			salesTax = salesTax + hbli.getSalesTaxPhiladelphia();
			total = total + hbli.getTotal();
			profit = profit + hbli.getProfit();
		}
	}

	public void itemRemove(HBLineItem li)
	{
		lineItems.remove(li);
		recalculate();
	}
	
	public void itemAdd(HBLineItem hbli)
	{
		lineItems.add(hbli);
		recalculate();
	}
	
	public LinkedList<HBLineItem> getLineItems()
	{
		return lineItems;
	}

	/**
	 * Replaces the list without recalculating, so the totals keep their old values until the next
	 * add, remove or save. It also logs each item.
	 */
	public void setLineItems(LinkedList<HBLineItem> lineItems)
	{
		this.lineItems = lineItems;
		
		for (HBLineItem hbli : lineItems)
			LOGGER.info(hbli.getItemId() + " -> " + hbli);
	}
	
	/**
	 * Each item goes through itemAdd, so the totals are recalculated once per appended item.
	 */
	public void appendLineItems(LinkedList<HBLineItem> newLineItems)
	{
		for (HBLineItem hbli : newLineItems)
		{
			itemAdd(hbli);
		}
	}

	public double getCost()
	{
		return cost;
	}

	public double getProfit()
	{
		return profit;
	}

	public double getSubtotal()
	{
		return subtotal;
	}

	public void setSubtotal(double subtotal)
	{
		this.subtotal = subtotal;
	}

	public double getDiscount()
	{
		return discount;
	}

	public void setDiscount(double discount)
	{
		this.discount = discount;
	}

	public double getTotalPreTax()
	{
		return totalPreTax;
	}

	public void setTotalPreTax(double totalPreTax)
	{
		this.totalPreTax = totalPreTax;
	}

	public double getSalesTax()
	{
		return salesTax;
	}

	public void setSalesTax(double salesTax)
	{
		this.salesTax = salesTax;
	}

	public String getShippingService()
	{
		return shippingService;
	}

	public void setShippingService(String shippingService)
	{
		this.shippingService = shippingService;
	}

	public String getTrackingNumber()
	{
		return trackingNumber;
	}

	public void setTrackingNumber(String trackingNumber)
	{
		this.trackingNumber = trackingNumber;
	}

	public DateTime getExpectedDate()
	{
		return expectedDate;
	}

	public void setExpectedDate(DateTime expectedDate)
	{
		this.expectedDate = expectedDate;
	}

	public Integer getVendorId()
	{
		return vendorId;
	}

	public void setVendorId(Integer vendorId)
	{
		this.vendorId = vendorId;
	}

	public String getInternalReferenceNumber()
	{
		return internalReferenceNumber;
	}

	public void setInternalReferenceNumber(String internalReferenceNumber)
	{
		this.internalReferenceNumber = internalReferenceNumber;
	}

	public String getInternalNotes()
	{
		return internalNotes;
	}

	public void setInternalNotes(String internalNotes)
	{
		this.internalNotes = internalNotes;
	}

	public void setStart(String start)
	{
		this.start = start;
	}

	public void setEnd(String end)
	{
		this.end = end;
	}

	public void setDueDateTime(String dueDateTime)
	{
		this.dueDateTime = dueDateTime;
	}

	public void setCost(double cost)
	{
		this.cost = cost;
	}

	public void setProfit(double profit)
	{
		this.profit = profit;
	}

	/**
	 * Deletes the invoice row and its line-item rows, then clears the invoiceId on any purchase
	 * order that pointed to this invoice.
	 */
	public void delete(DatabaseAccessGlobal dbSupport)
	{
		dbSupport.executeUpdateOrDelete("delete from hbInvoice where id = " + id);
		dbSupport.executeUpdateOrDelete("delete from " + TABLE_NAME + " where pid = " + id);
		dbSupport.executeUpdateOrDelete("update hbPurchaseOrder set invoiceId = null where invoiceId = " + id);
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = HBTransaction.getMetaData(user, callback, metaDataIndex);
		
		// This column lines up with the single value that getV appends after the superclass row.
		HBTableColumn shippedColumn = new HBTableColumn("<html><center>Shipped</html>", Boolean.class, null, 0, 100);
		data.addColumn(shippedColumn);
		
		data.setSetAutoCreateRowSorter(true);
		
		return data;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = super.getV(metaDataIndex);
		// Shipped shows true when a tracking number exists and null (blank) otherwise, never
		// false.
		if (trackingNumber == null)
			v.addElement(null);
		else
			v.addElement(true);
		return v;
	}
}
