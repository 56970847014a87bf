/*
 * Models a wholesale invoice as an order record: it maps invoice fields to the "invoice" table and
 * builds table rows for invoice lists. It lazily loads and caches its cost, its payment links and,
 * through the database, its detail lines. It turns a status change into ordered and invoiced
 * timestamps and renders the detail lines as an HTML table for emailing or printing.
 * getQueryBuilder and getPreparedStatement must stay aligned column for column, as must
 * getMetaData and getV. send saves the invoice before reading the account and building the email
 * content.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class WholesaleInvoice extends OrderSuperClass
{
	/**
	 * Derived from the class hash so the index is distinct from other row types' indices; the
	 * with-costs variant is that value plus one, so the two never collide.
	 */
	public static final int MDI_BASIC =  WholesaleInvoice.class.hashCode();
	public static final int MDI_BASIC_WITH_COSTS =  WholesaleInvoice.class.hashCode() + 1;
	/**
	 * Passed into the superclass constructor by the full constructor; WholesaleInvoiceWithPayments
	 * shows an id of -1 as "Initial Balance".
	 */
	public static final int INITIAL_BALANCE_ID = -1;
	
	private Integer empId = null;
	private Integer wholesaleAccountId = null;
	private WholesaleAccount wholesaleAccount = null;
	
	private DateTime invoicedDate = null;
	
	
	private LinkedList<OrderDetails> orderDetails = null;
	
	public WholesaleInvoice(Integer empId) {
		// The type code 2 here matches the 2 used when loading detail lines in getInvoiceDetails.
		super(2, new DateTime());
		this.empId = empId;
	}
	
	public WholesaleInvoice(Integer id, 
							Integer empId, 
							Integer wholesaleAccountId,
							WholesaleAccount wholesaleAccount, 
							DateTime date,
							DateTime orderedDate,
							DateTime invoicedDate,
							String notes, 
							double total, 
							String status, 
							boolean paidInFull){
		super(2, id, wholesaleAccount, notes, date, total, INITIAL_BALANCE_ID, status, orderedDate, paidInFull);
		this.empId = empId;
		this.wholesaleAccountId = wholesaleAccountId;
		this.wholesaleAccount = wholesaleAccount;
		this.invoicedDate = invoicedDate;
	}
	
	

	/**
	 * @return the empId
	 */
	public Integer getEmpId() {
		return empId;
	}

	/**
	 * @param empId the empId to set
	 */
	public void setEmpId(Integer empId) {
		this.empId = empId;
	}

	/**
	 * @return the wholesaleAccountId
	 */
	public Integer getWholesaleAccountId() {
		return wholesaleAccountId;
	}

	/**
	 * @param wholesaleAccountId the wholesaleAccountId to set
	 */
	public void setWholesaleAccountId(Integer wholesaleAccountId) {
		this.wholesaleAccountId = wholesaleAccountId;
	}
	
	/**
	 * Returns the details set through setInvoiceDetails; while none are set, it queries the
	 * database on every call without caching the result. On a load failure it shows an error
	 * dialog and returns the still-null field.
	 */
	public LinkedList<OrderDetails> getInvoiceDetails(){
		
		if(null == orderDetails) {
			try {
				return SmokeUtils.getDB().orderDetailsGetForParentId(2, id);
			}catch(ExceptionSmokeBasic e) {
				Utils.showMessageError("COULD NOT LOAD INVOICE DETAILS!<br>" + e.getMessage());
			}
		}
		
		return orderDetails;
	}


	
	public void setInvoiceDetails(LinkedList<OrderDetails> invoiceDetails) {
		this.orderDetails = invoiceDetails;
	}


	/**
	 * Element order must match the columns added by getMetaData for the same index: date, invoice,
	 * account, optional cost, total, status. The cost element is included only for
	 * MDI_BASIC_WITH_COSTS, just as the Cost column is.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		
		Vector<Object> v = new Vector<Object>();
		
		// Date Column
		v.add(invoicedDate);
		
		// This
		v.add(this);
		
		// Wholesale Account
		v.add(wholesaleAccount);
		
		// Add columns for costs
		if(metaDataIndex == MDI_BASIC_WITH_COSTS) {
			
			// Add invoice total cost
			v.add(getInvoiceCost());
			
		}
		
		// Add Total
		v.add(this.total);
		
		// Add Status
		v.add(this.status);
		
		return v;
	}
	
	Double cost = null;
	/**
	 * Sums cost times quantity over this invoice's detail rows and caches it, e.g. 3 units at 2.50
	 * plus 1 at 4.00 gives 11.50. A null sum (no rows) is replaced by 1000000.0, and the cached
	 * value is never recomputed.
	 */
	public double getInvoiceCost() {
		
		if(cost == null) 
		{
			String query = "select sum(originalCostPerUnit * quantity) from invoiceDetails where parentId = ?";
			cost = SmokeUtils.getDB().getDoubleResult(query, id);
			if(cost == null)// no cost could be summed
				cost = 1000000.0;
		}
		
		return cost;
	}
	
	/**
	 * Builds the invoice list columns; the "Wholesale" column sits at the position where getV
	 * places the invoice total.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		// Invoiced Date
		HBTableColumn dateColumn = new HBTableColumn("<html><center>Invoice<br>Date</html>", DateTime.class, 72, null, 215);
		
		// Invoice Id
		HBTableColumn invoiceNumberColumn = new HBTableColumn("<html><center>Invoice<br>Number</html>", WholesaleInvoice.class, null, null, 100);
		
		// Wholesale Account
		HBTableColumn wholesaleAccountColumn = new HBTableColumn("<html><center>Wholesale Account</html>", String.class, null, null, 400);
		
		// Invoice Cost
		HBTableColumn tCost = new HBTableColumn("<html><center>Cost</html>", Double.class, 0, 4, 130);
		
		// Total To Wholesale Account
		HBTableColumn tWholesale = new HBTableColumn("<html><center>Wholesale</html>", Double.class, 0, 4, 130);
		
		HBTableColumn total = new HBTableColumn("<html><center>Total</html>", Double.class, 0, 4, 130);
		
		// Status
		HBTableColumn statusColumn = new HBTableColumn("<html><center>Status</html>", String.class, null, 0, 120);
				
		// Marks the column whose cell holds the invoice object itself, which renders through
		// toString as "INV-" plus the id.
		invoiceNumberColumn.setAsObjectColumn();
		
		data.addColumn(dateColumn);
		data.addColumn(invoiceNumberColumn);
		data.addColumn(wholesaleAccountColumn);
		
		if(metaDataIndex == MDI_BASIC_WITH_COSTS) {
			data.addColumn(tCost);
		}
		
		
		data.addColumn(tWholesale);
		data.addColumn(statusColumn);
		
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setFontSize(16);
		
		return data;
	}
	
	@Override
	public String toString() {
		return "INV-" + this.id;
	}
	
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException{
		
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		if(updateOrInsert != 2)
		{
			// Status
			ps.setString(i++, this.getStatus());
			
			// Wholesale Account Id
			ps.setInt(i++, this.getWholesaleAccountId());
			
			// Order Date
			DateTime orderDate = this.getOrderDate();
			if(orderDate == null)
			{
				// A missing order date is saved as the current time, though the field itself stays
				// null.
				orderDate = new DateTime();
			}
			Utils.psSetParamAsTimestamp(ps, i++, orderDate);
			
			// Ordered Date
			Utils.psSetParamAsTimestamp(ps, i++, getDateToUseForCalculatingInventory());
			
			// Invoiced date
			Utils.psSetParamAsTimestamp(ps, i++, invoicedDate);
			
			// Emp Id
			Utils.psSetParam(ps, i++, this.getEmpId());
			
			// Notes
			ps.setString(i++, this.getNotes());
			
			// Total
			ps.setDouble(i++, this.getTotal());
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}
	
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		
		QueryBuilderNew qb = new QueryBuilderNew("invoice");
		qb.addColumn("status");
		qb.addColumn("wholesaleAccountId");
		qb.addColumn("date");
		qb.addColumn("orderedDate");
		qb.addColumn("invoicedDate");
		qb.addColumn("empId");
		qb.addColumn("notes");
		qb.addColumn("total");
		
		qb.setWhereColumn("id");
		
		return qb;
	}

	LinkedList<WholesalePaymentInvoice> wpis = null;
	
	

	@Override
	public boolean makeBackgroundRed() {
		// Unpaid or partly paid invoices are highlighted red in tables.
		return !balanceFullPaid();
	}
	
	/**
	 * Returns true when the linked payment amounts add up to the total,
	 * to within half a cent. For example, total 100.0 with payments 60.0 and 40.0 gives 0 and
	 * returns true. Floating-point rounding in the sum is absorbed by that half-cent margin.
	 */
	public boolean balanceFullPaid() {
		
		double paidAmount = getPaidAmount();
		return Math.abs(this.getTotal() - paidAmount) < 0.005;
	}
	
	/**
	 * The sum of the linked payment amounts.
	 */
	public Double getPaidAmount() {
		
		// Goes through getLinks, so the sum reflects payment links as first loaded and ignores
		// later changes in the database.
		LinkedList<WholesalePaymentInvoice> wpis = getLinks();
		
		double paidAmount = 0;
		for(WholesalePaymentInvoice wpi : wpis) {
			paidAmount += wpi.getAmount();
		}
		
		return paidAmount;
	}
	
	/**
	 * Loads the payment links for this invoice id once and caches them in wpis for the life of
	 * this object.
	 */
	public LinkedList<WholesalePaymentInvoice> getLinks(){
		
		if(wpis == null) {
			wpis = SmokeUtils.getDB().getInvoicePaymentLinks(null, null, this.getId());
		}
		
		return wpis;
	}
	

	/**
	 * Saves the invoice, collects recipient addresses from the account's representatives, builds
	 * an HTML detail table with optional brand and FET columns plus a totals row, and opens an
	 * email-or-print dialog.
	 */
	public void send(HBUser user) {
		int invoiceId = this.getId();
		
		// Reapplies the current status so setStatus can stamp missing ordered and invoiced dates
		// before the save below.
		this.setStatus(status);
		this.updateOrInsert(SmokeUtils.getDB());
		
		boolean showBrandName = SMoKEProperties.
									getBooleanValueFalseIfMissing("wholesale_invoice_appearance_show_brand_name");
		
		Integer howToShowItemName = SMoKEProperties.
									getIntegerValueSpecifyValueIfMissing("wholesale_invoice_appearance_how_to_show_item_name", 0);
		
		WholesaleAccount wa = SmokeUtils.getDB().getWholesaleAccount(this.getWholesaleAccountId());
		
		
		ArrayList<EmailPreference> emails = new ArrayList<EmailPreference>();
		if(wa != null) {
			StringBuffer sb = new StringBuffer();
			// Representatives with no send preference or "NONE" are skipped. Invalid or empty
			// addresses are gathered into one warning that is shown once after the loop.
			for(Representative rep : wa.getReps()) {
				
				// Is the rep set to not-receive emails?
				if(rep.getHowToSendEmails() == null || rep.getHowToSendEmails().equals("NONE"))
				{
					// No emails for you
				}
				else 
				{
					boolean emailIsGood = Utils.validateEmail(rep.getEmail());
					
					if(emailIsGood) 
					{
						// Create the new "Email Preference"
						EmailPreference ep = new EmailPreference(rep.getHowToSendEmails(), rep.getEmail(), rep.getFirstName(), rep.getLastName());
						emails.add(ep);
					}
					else 
					{
						// Output warnings
						
						if(rep.getEmail().length() > 0)
						{
							sb.append("Invalid Email -> " + rep.getFirstName() + " " + rep.getLastName() + " -> " + wa.getEmail() + "<br>");
						}
						else
						{
							sb.append("Missing Email -> " + rep.getFirstName() + " " + rep.getLastName() + " -> " + wa.getEmail() + "<br>");
						}
					}
				}
			}
			
			// If the stringbuffer has warnings, output them
			if(sb.length() > 0) 
			{
				Utils.showMessageError(sb.toString());
			}
		}
		
		
		SMOKEInvoiceEmail invoice = new SMOKEInvoiceEmail(invoiceId, invoicedDate, wa, status);
		
		//Order Details
		int boxCount = 0;
		// Headers and widths must grow in step: 8 base columns, plus 1 for brand, plus 2 when FET
		// is set, so both brand and FET give 11.
		LinkedList<String> header = new LinkedList<String>();
		header.add("Item ID");
		header.add("Manf. Sku");
		
		if(showBrandName) {
			header.add("Brand");	
		}
		
		header.add("Item");
		header.add("Unit Type");
		header.add("Individual Item Cost");
		header.add("Cost");
		header.add("Quantity");
		
		Double FET = SMoKEMetaData.getFET();
		if(FET != null) {
			header.add("Subtotal");
			header.add("FET");
		}
		header.add("Total");
		
		LinkedList<Integer> colWidths = new LinkedList<>();
		colWidths.add(15);
		colWidths.add(15);
		
		if(showBrandName) {
			colWidths.add(55);
		}
		
		colWidths.add(55);
		colWidths.add(35);
		colWidths.add(15);
		colWidths.add(15);
		colWidths.add(15);
		
		if(FET != null) {
			colWidths.add(15);
			colWidths.add(15);
		}
		
		colWidths.add(15);//TOTAL
		
		int max = colWidths.size();		
		if(header.size() > max) {
			max = header.size();
			LOGGER.info("more headers than col widths");
		}
		
		LOGGER.info("colWidths.size() = " + colWidths.size());
		LOGGER.info("header.size() = " + header.size());
		for(int i = 0; i < max; i++) {

			LOGGER.info(header.get(i) + " -> " + colWidths.get(i));
		}


		HTMLTable htmlTableBoxes = new HTMLTable(header, colWidths);
		
		double totalWithoutFET = 0;
		double totalFET = 0;
		double totalWithFET = 0;
		for(OrderDetails od : this.getOrderDetails()) {
			if(od.getQuantity() > 0) 
			{
				
				// Each data row has 8 base cells, plus 1 for brand and 2 for FET, matching the
				// headers. Without FET, the single final cell holds the subtotal under the Total
				// header.
				double subTotal = od.getTotalAmount(false);
				double fet = od.getFET();
				double total = od.getTotalAmount(true);
				
				totalWithoutFET += subTotal;
				totalFET += fet;
				totalWithFET += total;
				
				LinkedList<Object> tableRow = new LinkedList<Object>();
				tableRow.add(od.getItemId());
				if(od.getManfSku() != null) {
					tableRow.add(od.getManfSku());
				}
				else {
					tableRow.add("");
				}
				
				if(showBrandName) {
					Object brandName = od.getBrandName();		
					tableRow.add(brandName);
				}
				
				if(howToShowItemName.equals(0)) 
				{
					tableRow.add(od.getItemName());
				}
				else
				{
					tableRow.add(od.getItemNameShort());
				}
				
				
				tableRow.add(od.getPackagingTypeWithQuantity());
				
				// Cost
				tableRow.add(Constants.CURRENCY.format(od.getCostAdjusted()/od.getItemsPerSku()));
				tableRow.add(Constants.CURRENCY.format(od.getCostAdjusted()));
				tableRow.add(String.valueOf(od.getQuantity()));
				tableRow.add(Constants.CURRENCY.format(subTotal));
				if(FET != null) {
					tableRow.add(Constants.CURRENCY.format(fet));
					tableRow.add(Constants.CURRENCY.format(total));
				}
				htmlTableBoxes.addRow(tableRow);
				// Item ids -101 to -103 are not counted as boxes
				if(od.getItemId().intValue() != -103 && od.getItemId().intValue() != -102
						&& od.getItemId().intValue() != -101)
				{
					boxCount += od.getQuantity();
				}
			}
		}
		
		// The totals row places the box count under the Quantity header, six cells after the label
		// when no brand column is shown, and puts the grand total in the last cell.
		LinkedList<Object> tableRow = new LinkedList<>();
		tableRow.add("<b>Total</b>");//0
		tableRow.add("");//1
		
		if(showBrandName) {
			tableRow.add("");//2					
		}
		
		tableRow.add("");//3
		tableRow.add("");//4
		tableRow.add("");//5
		tableRow.add("");//6
		tableRow.add("<b>" + String.valueOf(boxCount) + "</b>");//7
		
		
		if(FET != null) {
			tableRow.add("<b>" + Constants.CURRENCY.format(totalWithoutFET) + "</b>");
			tableRow.add("<b>" + Constants.CURRENCY.format(totalFET) + "</b>");
		}
		
		tableRow.add("<b>" + Constants.CURRENCY.format(totalWithFET) + "</b>");
		htmlTableBoxes.addRow(tableRow);
		
		// The detail table is attached only when at least one counted box exists, so an invoice
		// with only the excluded item ids sends no table.
		if(boxCount > 0) {
			invoice.addTable(htmlTableBoxes);
			invoice.addLineBreak();
			invoice.addLineBreak();
		}
		
		invoice.addLineBreak();
		invoice.addLineBreak();
		if(getNotes() != null && getNotes().length() > 0) {
			invoice.addLine("Notes: " + getNotes());
		}
		
		invoice.addLineBreak();
		
		DialogEmailOrPrint dialog = new DialogEmailOrPrint(user, 
				SmokeUtils.getStore().getName() + " - Invoice #" + getId(), 
				SmokeUtils.getStore().getName() + " - Invoice #" + getId(),
				invoice.getEmailContent(),
				SmokeUtils.getStore().getName() + " - Invoice #" + getId(),
				0,
				emails);

		dialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		dialog.setVisible(true);
	}
	
	
	/**
	 * Returns the index of the status in PurchaseOrder.STATUS_INVOICE_ARRAY; an unknown or null
	 * status gives 0.
	 */
	public static int getStatusId(String status) {
		
		for(int i = 0; i < PurchaseOrder.STATUS_INVOICE_ARRAY.length; i++)
		{
			if(PurchaseOrder.STATUS_INVOICE_ARRAY[i].equals(status))
			{
				return i;
			}
		}
		
		return 0;
		
	}
	
	public int getStatusId() {
		
		for(int i = 0; i < PurchaseOrder.STATUS_INVOICE_ARRAY.length; i++)
		{
			if(PurchaseOrder.STATUS_INVOICE_ARRAY[i].equals(status))
			{
				return i;
			}
		}
		
		return 0;
		
	}
	
	/**
	 * Statuses at index 0 to 2 are editable; from index 3 on they are not.
	 */
	public boolean isEditable() {
		int statusId = getStatusId(status);
		return (statusId < 3);
	}
	
	/**
	 * True when the status is one of those counted by QOH for wholesale invoices, which makes
	 * setStatus stamp an ordered date.
	 */
	public static boolean orderedDateRequired(String status) 
	{
		
		for(String s : QOH.typesIncludedInQOH_WI) 
		{
			if(s.equals(status)) 
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void setStatus(String newStatus) {
		
		this.status = newStatus;
		
		// Timestamps are set only when missing, so repeated status changes keep the first ordered
		// and invoiced dates.
		if(orderedDateRequired(newStatus)) 
		{
			if(this.getOrderedDate() == null)
			{
				this.setOrderedDate(new DateTime());
			}
		}
		
		if(getStatusId() >= 3)
		{
			if(this.invoicedDate == null) 
			{
				this.invoicedDate = new DateTime();
			}
		}
	}
	public void setInvoicedDate(DateTime invoicedDate) {
		this.invoicedDate = invoicedDate;
	}
	public DateTime getInvoiceDate() {
		return this.invoicedDate;
	}
	public void setOrderedDate(DateTime orderedDate) {
		this.setDateToUseForCalculatingInventory(orderedDate);
	}
	public DateTime getOrderedDate() {
		return this.getDateToUseForCalculatingInventory();
	}
	
	
	/**
	 * Chooses the date column for filtering by the requested statuses: "ORDERED" gives
	 * orderedDate; "INVOICED", "PAID" or "PARTIAL PAYMENT" gives invoicedDate. Mixing both groups
	 * throws, and a null collection or no match gives null.
	 */
	public static String getDateFieldToUse(Collection<String> typesToGet) throws ExceptionSmokeBasic
	{
		String dateField = null;
		if(typesToGet != null) {
			boolean hasOrdered = false;
			boolean hasInvoiced = false;
			for(String s : typesToGet)
			{
				if(s.equals("ORDERED"))
				{
					hasOrdered = true;
				}
				
				if(s.equals("INVOICED") 
						|| s.equals("PAID")
						|| s.equals("PARTIAL PAYMENT"))
				{
					hasInvoiced = true;
				}
			}
			
			if(hasOrdered && hasInvoiced)
			{
				throw new ExceptionSmokeBasic("ERROR WITH RETRIEVING WHOLESALE INVOICES<br><br>Contact Support! ERR-844");
			}
			else if(hasOrdered)
			{
				dateField = "orderedDate";
			}
			else if(hasInvoiced)
			{
				dateField = "invoicedDate";
			}
		}
		
		return dateField;
	}
	
	/**
	 * Sums quantities only for lines with a positive item id, so lines with zero or negative ids
	 * are left out.
	 */
	public Integer getItemCount() 
	{
		int itemCount = 0;

		LinkedList<OrderDetails> orderDetails = getInvoiceDetails();
		for(OrderDetails od : orderDetails)
		{
			if(od.getItemId() > 0)
			{
					itemCount += od.getQuantity();
			}
		}			
		
		return itemCount;
	}
}
