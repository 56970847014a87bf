/*
 * Models one wholesale customer account: it holds the account's contact, address, tax-license and
 * billing fields, saves and loads them as a row of the wholesaleaccount table, and computes its
 * balance and sales figures from database queries. Rows for Swing tables come from getV, and for
 * each metadata index the order of elements in a row must match the columns getTableMetaData
 * declares for that index. Parent accounts fold their sub-accounts into balance, initial balance,
 * trades, payments, invoiced totals and the cached invoice set, by querying the sub-accounts and
 * recursing into them. Several values are cached lazily on the object (invoices, parent account)
 * and are never refreshed once loaded; a static map of all accounts is reloaded only when an id is
 * missing from it. Representatives live in an insertion-ordered map keyed by id, the first one
 * stands in as billing contact when none is set, and saving rewrites the account's representative
 * links.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBCurrency;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.ordering.VendorCompanyWholesaleAccountSuperClass;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Extends VendorCompanyWholesaleAccountSuperClass with 2 as its second constructor argument. The
 * same 2 is passed where this class builds Representative and Address objects and where it looks
 * up representatives and addresses for an account id.
 */
public class WholesaleAccount extends VendorCompanyWholesaleAccountSuperClass {
	
	/**
	 * These indexes come from the class's identity hash code. The five values (offsets 0 to 4) are
	 * distinct within one JVM run but can differ between runs, so they suit in-memory table
	 * selection, not storage.
	 */
	public static final int MDI_WHOLESALE_INVOICE = WholesaleAccount.class.hashCode();
	public static final int MDI_WHOLESALE_REPORT_ACCOUNT = WholesaleAccount.class.hashCode() + 1;
	public static final int MDI_WHOLESALE_REPORT_ACCOUNT_AR = WholesaleAccount.class.hashCode() + 2;
	public static final int MDI_WHOLESALE_NAME_ONLY = WholesaleAccount.class.hashCode() + 3;
	public static final int MDI_WHOLESALE_NAME_AND_MATCHES_FILTER = WholesaleAccount.class.hashCode() + 4;
	
	/**
	 * Sentinel id for the pseudo-account from getAllWholesaleAccountsObject. getTrades,
	 * getPayments and getInvoicedTotals treat any id not greater than it as a request to search
	 * across all accounts, and pass a null id to the query.
	 */
	public static final int ALL_WHOLESALE_ACCOUNTS_ID = -1;
	
	/**
	 * Values of accountType. Only PARENT triggers sub-account aggregation, and both PARENT and SUB
	 * select a special background colour.
	 */
	public static final int ACCOUNT_TYPE_STANDARD = 0;
	public static final int ACCOUNT_TYPE_PARENT = 1;
	public static final int ACCOUNT_TYPE_SUB = 2;
	
	/**
	 * Values of accountPaymentType double as indexes into ACCOUNT_PAYMENT_TYPES, so getV's invoice
	 * row shows Due on Receipt for 2. A value outside 0 to 2 would throw
	 * ArrayIndexOutOfBoundsException there.
	 */
	public static final int ACCOUNT_PAYMENT_TYPE_UNKNOWN = 0;
	public static final int ACCOUNT_PAYMENT_TYPE_CHARGE_ACCOUNT = 1;
	public static final int ACCOUNT_PAYMENT_TYPE_DUE_ON_RECEIPT = 2;
	public static final String[] ACCOUNT_PAYMENT_TYPES = {"Unknown", "Charge Account", "Due on Receipt"};
	
	/**
	 * Ids of the default billing and shipping addresses. When one is null, getAddressBilling or
	 * getAddressShipping falls back to the first address stored for this account.
	 */
	private Integer defaultBillingAddressId = null;
	private Integer defaultShippingAddressId = null;
	/**
	 * Id of the default billing contact inside repsHashMap. getDefaultBillingContact fills it with
	 * the first representative's id when it is null or not found.
	 */
	private Integer defaultBillingContactId = null;
	protected String website = null;
	private Long contactCellX = null;
	private String contactCellProviderX = null;
	private String emailX = null;
	private String taxId = null;
	private DateTime taxIdExpiration = null;
	private Integer companyIdForPurchaseOrders = null;
	private Integer usaepayCustomerId = null;
	private String taxExemptNumber = null;
	private String notes = null;
	private Integer wholesaleRep = null;
	/**
	 * The account's own opening balance as stored. getInitialBalance adds sub-account amounts on
	 * top of it, but getPreparedStatement writes back only this field.
	 */
	private double initialBalance = 0.0;
	private String initialBalanceNotes = null;
	private Integer accountType = ACCOUNT_TYPE_STANDARD;
	private int accountPaymentType = ACCOUNT_PAYMENT_TYPE_UNKNOWN;
	private boolean markupWarning = true;
	/**
	 * Id of the parent account for a sub-account; getParentAccount loads that account and caches
	 * it.
	 */
	private Integer parentId = null;
	
	/**
	 * getPreparedStatement writes these to the account's own address and contact columns, and
	 * createFromResultSet reads them back. They are independent of the representative records and
	 * of any Address row.
	 */
	protected String streetAddressX = null;
	protected String cityX = null;
	protected String stateX = null;
	protected String zipX = null;
	protected String officeNumberX = null;
	protected String contactFirstNameX = null;
	protected String contactLastNameX = null;
	
	/**
	 * Lazy cache filled by getInvoices on first use and reused for every total and average in the
	 * AR row. Nothing here clears it, so newer invoices show up only in a new object.
	 */
	private LinkedHashMap<Integer,WholesaleInvoice> invoices = null;
	/**
	 * Representatives keyed by id in insertion order. That order decides which representative
	 * getDefaultBillingContact falls back to.
	 */
	private LinkedHashMap<Integer,Representative> repsHashMap = new LinkedHashMap<Integer,Representative>();
	
	protected boolean active = true;
	
	/**
	 * Empty account with a null id and name, used by getAllWholesaleAccountsObject before it sets
	 * the fields.
	 */
	public WholesaleAccount() {
		super(null,2,null);
	}
		
	/**
	 * Copies the given representatives into this account's own map instead of keeping the caller's
	 * map, so a later put or remove on either map does not reach the other. A null map leaves the
	 * account without representatives.
	 */
	public WholesaleAccount(Integer id, String name, String website,
			Integer defaultBillingAddressId, Integer defaultShippingAddressId,Integer defaultBillingContactId,
			String contactFirstName, String contactLastName, LinkedHashMap<Integer,Representative> reps,Long contactCell,String businessPhone,String email,String address,String city,String state,String zip,
			String taxExemptNumber, boolean active, String taxId, DateTime taxIdExpiration, Integer companyIdForPurchaseOrders,
			Integer usaepayCustomerId, Integer wholesaleRep, String notes, double initialBalance, String initialBalanceNotes, Integer accountType, int accountPaymentType, boolean markupWarning, Integer parentId) {
		super(id, 2, name);
		this.website = website;
		this.defaultBillingAddressId = defaultBillingAddressId;
		this.defaultShippingAddressId = defaultShippingAddressId;
		if(reps != null){
			this.repsHashMap.putAll(reps);
		}
		this.taxExemptNumber = taxExemptNumber;
		this.active = active;
		this.taxId = taxId;
		this.taxIdExpiration = taxIdExpiration;
		this.companyIdForPurchaseOrders = companyIdForPurchaseOrders;
		this.usaepayCustomerId = usaepayCustomerId;
		this.wholesaleRep = wholesaleRep;
		this.notes = notes;
		this.initialBalance = initialBalance;
		this.initialBalanceNotes = initialBalanceNotes;
		this.accountType = accountType;
		this.accountPaymentType = accountPaymentType;
		this.markupWarning = markupWarning;
		this.parentId = parentId;
		
		this.contactFirstNameX = contactFirstName;
		this.contactLastNameX = contactLastName;
		this.contactCellX = contactCell;
		this.officeNumberX = businessPhone;
		this.emailX = email;
		this.streetAddressX = address;
		this.cityX = city;
		this.stateX = state;
		this.zipX = zip;
		
	}

	/**
	 * Shows a sub-account as Parent - Child. The first call may query the database through
	 * getParentAccount, and an account without a parent id shows only its name.
	 */
	@Override
	public String toString() {
		String s = "";
		WholesaleAccount waParent = getParentAccount();
		if(waParent != null){
			s = waParent.getName() + " - ";
		}
		s += getName();
		return s;
	}
	
	public Integer getCompanyIdUsedForPurchaseOrders() {
		return companyIdForPurchaseOrders;
	}

	public void setCompanyIdUsedForPurchaseOrders(Integer companyIdForPurchaseOrders) {
		this.companyIdForPurchaseOrders = companyIdForPurchaseOrders;
	}

	/**
	 * Builds one table row for the given metadata index, adding cells in exactly the order of the
	 * columns getTableMetaData declares for that index. An unknown index returns an empty vector.
	 * Every known branch starts with the ID/active flag and then the account itself.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex){
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_WHOLESALE_INVOICE){
			v.addElement(new HBBoolean(active,this.id,false));
			v.addElement(this);
			if(getDefaultBillingContact() != null){
				v.addElement(getDefaultBillingContact().getContactFullName());
			} else {
				v.addElement(null);
			}
			
			// The balance goes to HBCurrency negated, so a computed balance of 250.00 arrives as
			// -250.00. getBalance runs several database queries for each row built.
			HBCurrency b = new HBCurrency(getBalance() * -1.0,true);
			
			v.addElement(b);
			v.addElement(ACCOUNT_PAYMENT_TYPES[accountPaymentType]);
			
		} else if(metaDataIndex == MDI_WHOLESALE_REPORT_ACCOUNT){
			v.addElement(new HBBoolean(active,this.id,false));
			v.addElement(this);
			Representative r = getDefaultBillingContact();
			if(r != null){
				v.addElement(r.getContactFullName());
				v.addElement(Utils.formatPhoneNumber(r.getPhoneCell()));
				v.addElement(r.getEmail());
			} else {
				v.addElement(null);
				v.addElement(null);
				v.addElement(null);
			}
			// trueString and the first falseString read the field taxId directly. The local taxId
			// declared below becomes NO TAX ID when the field is null or empty, and only the
			// strings built after it use that local value.
			String falseString = this.taxId;
			String trueString = "EXPIRED! - " + this.taxId;
			String nullString = "NO LICENSE ON FILE";
			Color trueColor = Constants.GREEN;
			Color falseColor = Constants.RED;
			String taxId = "NO TAX ID";
			if(getTaxId() != null && getTaxId().length() > 0){
				taxId = getTaxId();
			} else {
				falseColor = Constants.YELLOW;
			}
			
			// licenseExpired becomes true for a past expiration date. With no date at all it is
			// forced to true, and trueString becomes NO EXP DATE - followed by the local tax id.
			Boolean licenseExpired = null;
			if(getTaxIdExpiration() != null){
				DateTime now = DateTime.now();
				licenseExpired = getTaxIdExpiration().isBefore(now);
				// When Utils.getDaysBetween gives a value below 60, for example 45, the
				// not-expired text becomes Expires in 45 Days - followed by the tax id, and the
				// expired colour switches to orange.
				int daysUntilExpiration = Utils.getDaysBetween(now, getTaxIdExpiration());
				if(daysUntilExpiration < 60){
					falseString = "Expires in " + daysUntilExpiration + " Days - " + taxId;
					trueColor = Constants.ORANGE;
				}
			} else {
				licenseExpired = true;
				trueString = "NO EXP DATE - " + taxId;
				falseColor = Constants.YELLOW;
			}
			HBBoolean license = new HBBoolean(licenseExpired);
			license.flipRedAndGreen();
			license.setTrueColor(trueColor);
			license.setFalseColor(falseColor);
			license.setTrueFalseNullStrings(trueString, falseString, nullString);
			v.addElement(license);
			
			HBCurrency b = new HBCurrency(getBalance() * -1.0,true);
			
			v.addElement(b);
		} else if(metaDataIndex == MDI_WHOLESALE_NAME_ONLY){
			v.addElement(new HBBoolean(active,this.id,false));
			v.addElement(this);
		} else if(metaDataIndex == MDI_WHOLESALE_NAME_AND_MATCHES_FILTER){
			v.addElement(new HBBoolean(active,this.id,false));
			v.addElement(this);
			v.addElement(new HBBoolean(matchesFilter));
		} else if(metaDataIndex == MDI_WHOLESALE_REPORT_ACCOUNT_AR){
			v.addElement(new HBBoolean(active,this.id,false));
			v.addElement(this);
			v.addElement(getTaxId());
			
			//ADD AR REPORT COLUMNS
			HBCurrency b = new HBCurrency(getBalance() * -1.0,true);
			v.addElement(b);
			
			//AVERAGES
			v.addElement(getAverageItemsPerInvoice());
			
			// Each of these totals walks the cached invoice set from getInvoices, so only the
			// first call for this object queries invoices.
			double thisMonth = getMonthTotalThisMonth();
			double lastMonth = getMonthTotalLastMonth();
			double thisQuarter = getQuarterTotalThisQuarter();
			double lastQuarter = getQuarterTotalLastQuarter();
			double thisYear = getYearTotalThisYear();
			double lastYear = getYearTotalLastYear();
			// Not a positive count: the method measures from now back to the earliest invoice, so
			// the result is zero or negative.
			int daysSinceFirstInvoice = getDaysSinceFirstInvoice();
			
			// This year's running total plus all of last calendar year. Every average below
			// divides this same sum.
			double totalForLastTwoYears = (thisYear + lastYear);
			
			// Integer division truncates toward zero. For example, -95 days gives months -3,
			// quarters -1 and years 0; a zero is raised to 1 below, so no divisor is zero, and
			// getAverage turns the negative quotients positive.
			int months = daysSinceFirstInvoice / 30;		//GET # MONTHS SINCE FIRST INVOICE
			int quarters = daysSinceFirstInvoice / 90;		//GET # QUARTERS SINCE FIRST INVOICE
			int years = daysSinceFirstInvoice / 365;		//GET # YEARS SINCE FIRST INVOICE
			
			if(months == 0){
				months = 1;
			}
			if(quarters == 0){
				quarters = 1;
			}
			if(years == 0){
				years = 1;
			}
			
			// Fixed values: the last and this columns stay unscaled, and true is passed as
			// HBCurrency's second argument.
			boolean flip = true;
			int multiplier = 1;
			
			//MONTH
			v.addElement(new HBCurrency(lastMonth*multiplier,flip));
			v.addElement(new HBCurrency(thisMonth*multiplier,flip));
			v.addElement(getAverage(totalForLastTwoYears,months));			//AVERAGE MONTHS
			
			//QUARTER
			v.addElement(new HBCurrency(lastQuarter*multiplier,flip));
			v.addElement(new HBCurrency(thisQuarter*multiplier,flip));
			v.addElement(getAverage(totalForLastTwoYears,quarters));		//AVERAGE QUARTERS
			
			//YEAR
			v.addElement(new HBCurrency(lastYear*multiplier,flip));
			v.addElement(new HBCurrency(thisYear*multiplier,flip));
			v.addElement(getAverage(totalForLastTwoYears,years));			//AVERAGE YEARS
						
		}
		return v;
	}
	
	/**
	 * Divides and then normalises the sign. A quotient that Utils.isValidDouble rejects becomes a
	 * null cell, and a negative one is negated: 1200 / -3 = -400 shows as 400.
	 */
	private HBCurrency getAverage(double total, int divideBy) {
		Double d = total / divideBy;
		if(!Utils.isValidDouble(d)){
			d = null;
		} else if (d < 0) {
			d*=-1.0;
		}
		return new HBCurrency(d, true);
	}

	/**
	 * Covers the whole previous calendar year. getInvoices loads from two years before now, which
	 * always reaches back past that year's first day; from the middle of one year, the window
	 * starts in the middle of the year two before.
	 */
	private double getYearTotalLastYear() {
		DateTime todayLastYear = DateTime.now().minusYears(1);
		DateTime start = Utils.getFirstDateOfYear(todayLastYear.getYear());
		DateTime end = Utils.getLastDateOfYear(todayLastYear.getYear());
		return getTotal(start,end);
	}

	/**
	 * Open-ended from the first day of this year, so getTotal also counts invoices dated after now
	 * and undated invoices.
	 */
	private double getYearTotalThisYear() {
		DateTime now = DateTime.now();
		DateTime start = Utils.getFirstDateOfYear(now.getYear());
		return getTotal(start,null);
	}

	/**
	 * The previous quarter from its start to its end, with both bounds exclusive in getTotal.
	 */
	private double getQuarterTotalLastQuarter(){
		Quarter q = Quarter.getCurrentQuarter();
		q = q.getPreviousQuarter();
		return getTotal(q.getStart(),q.getEnd());
	}
	
	private double getQuarterTotalThisQuarter() {
		Quarter q = Quarter.getCurrentQuarter();
		return getTotal(q.getStart(),null);
	}

	/**
	 * Builds the current Month from today's month and year, then steps back one with
	 * getPreviousMonth.
	 */
	private double getMonthTotalLastMonth() {
		DateTime end = DateTime.now();
		Month m = new Month(end.getMonthOfYear(),end.getYear());
		m = m.getPreviousMonth();
		return getTotal(m.getStart(),m.getEnd());
	}

	private double getMonthTotalThisMonth() {
		DateTime end = DateTime.now();
		DateTime start = Utils.getFirstDateOfMonth(end);
		return getTotal(start,null);
	}

	/**
	 * Sums invoice totals with both bounds strict, so an invoice dated exactly at start or end is
	 * left out. A null end makes the range open-ended, and only then are undated invoices counted.
	 * Example: with start on the first of the month and a null end, an undated invoice of 80 and a
	 * dated one of 20 inside the month give 100.
	 */
	private double getTotal(DateTime start, DateTime end) {
		double t = 0.0;
		
		LinkedHashMap<Integer,WholesaleInvoice> i = getInvoices();
		
		for(WholesaleInvoice wi : i.values()){
			
			if(wi.getInvoiceDate() == null){
				if(end == null){
					t += wi.getTotal();
				}
				continue;
			}
			
			if(wi.getInvoiceDate().isAfter(start)){
				if(end != null){
					if(wi.getInvoiceDate().isBefore(end)){
						t += wi.getTotal();
					}
					
				} else {
					t += wi.getTotal();
				}
				
			}
			
		}
		return t;
	}

	/**
	 * Starts from now and keeps the earliest invoice date before it, then counts days from now to
	 * that date. The result is 0 when there is no earlier invoice and negative otherwise, for
	 * example -120 for a first invoice 120 days ago.
	 */
	private int getDaysSinceFirstInvoice() {
		DateTime dt = DateTime.now();
		
		LinkedHashMap<Integer,WholesaleInvoice> i = getInvoices();
		
		for(WholesaleInvoice wi : i.values()){
			if(wi.getInvoiceDate() != null && wi.getInvoiceDate().isBefore(dt)){
				dt = wi.getInvoiceDate();
			}
		}
		return Days.daysBetween(DateTime.now(), dt).getDays();
	}
				
	/**
	 * Collects the item count of every cached invoice, averages them with Utils.listIntegerAverage
	 * and rounds the result with Utils.round.
	 */
	private double getAverageItemsPerInvoice() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		LinkedHashMap<Integer,WholesaleInvoice> i = getInvoices();
		for(WholesaleInvoice wi : i.values()){
			list.add(wi.getItemCount());
		}
		return Utils.round(Double.valueOf(Utils.listIntegerAverage(list)));
	}
	
	/**
	 * Loads once: this account's invoices from two years ago up to now, plus, for a parent, each
	 * sub-account's invoices with null passed for both dates instead of that range. putAll keys by
	 * invoice id, so an id already present is overwritten rather than counted twice.
	 */
	private LinkedHashMap<Integer, WholesaleInvoice> getInvoices() {
		if(invoices == null){
			DateTime end = DateTime.now();
			DateTime start = end.minusYears(2);
			invoices = SmokeUtils.getDB().getInvoices(this.id, null, start, end, false);
			
			if(this.accountType == ACCOUNT_TYPE_PARENT){
				LinkedHashMap<Integer,WholesaleAccount> subAccounts = getSubAccounts(false);
				for(WholesaleAccount wa : subAccounts.values()){
					invoices.putAll(SmokeUtils.getDB().getInvoices(wa.getId(), null, null, null, false));
				}
			}
		}
		return invoices;
	}
	
	/**
	 * Declares the columns for each metadata index in the order getV fills them, and returns null
	 * for an index it does not know. Only the invoice view uses single selection and font size 20;
	 * the others allow multiple interval selection at size 12.
	 */
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		
		if(metaDataIndex == MDI_WHOLESALE_INVOICE){
			
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>ID &<br>Active</html>", HBBoolean.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", WholesaleAccount.class, null, null, 500);
			HBTableColumn t2 = new HBTableColumn("<html><center>Contact<br>Name</html>", String.class, null, null, 500);
			HBTableColumn t3 = new HBTableColumn("Balance", HBCurrency.class, 0, 4, 200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Payment<br>Type", String.class, null, 0, 200);
			
			t1.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(20);
			
			return data;
			
		} else if(metaDataIndex == MDI_WHOLESALE_NAME_ONLY){
			
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>ID &<br>Active</html>", HBBoolean.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", WholesaleAccount.class, null, null, 500);
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);			
			
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(12);
			
			return data;
			
		} else if(metaDataIndex == MDI_WHOLESALE_NAME_AND_MATCHES_FILTER){
			
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>ID &<br>Active</html>", HBBoolean.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", WholesaleAccount.class, null, null, 500);
			HBTableColumn t2 = new HBTableColumn("<html><center>Matches<br>Filters</html>", HBBoolean.class, null, 0, 120);
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(12);
			
			return data;
			
		} else if (metaDataIndex == MDI_WHOLESALE_REPORT_ACCOUNT){
			
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>ID &<br>Active</html>", HBBoolean.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", WholesaleAccount.class, null, null, 500);
			HBTableColumn t2 = new HBTableColumn("<html><center>Contact<br>Name</html>", String.class, null, null, 500);
			HBTableColumn t3 = new HBTableColumn("<html><center>Contact<br>Phone</html>", String.class, null, 0, 500);
			HBTableColumn t4 = new HBTableColumn("<html><center>Contact<br>Email</html>", String.class, null, null, 500);
			// This column holds the HBBoolean license cell from getV. In the AR view, the license
			// column is instead a plain String holding the tax id.
			HBTableColumn t5 = new HBTableColumn("<html><center>Tobacco<br>License #</html>", HBBoolean.class, null, 0, 500);
			HBTableColumn t6 = new HBTableColumn("Balance", HBCurrency.class, 0, 4, 200);
			
			t1.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(12);
			
			return data;
			
		} else if(metaDataIndex == MDI_WHOLESALE_REPORT_ACCOUNT_AR){
			
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>ID &<br>Active</html>", HBBoolean.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("<html><center>Wholesale<br>Account</html>", WholesaleAccount.class, null, null, 500);

			HBTableColumn t2 = new HBTableColumn("<html><center>Tobacco<br>License #</html>", String.class, null, 0, 500);		
			
			HBTableColumn tBalance = new HBTableColumn("Balance", HBCurrency.class, 0, 4, 200);
			
			// Typed Double because getV adds the raw double from getAverageItemsPerInvoice, not an
			// HBCurrency.
			HBTableColumn tgetAverageItemsPerInvoice = new HBTableColumn("<html><center>Avg Items<br>per Invoice", Double.class, null, 4, 200);
			
			HBTableColumn tgetMonthTotalThisMonth = new HBTableColumn("<html><center>Total<br>This Month", HBCurrency.class, 0, 4, 200);
			HBTableColumn tgetMonthTotalLastMonth = new HBTableColumn("<html><center>Total<br>Last Month", HBCurrency.class, 0, 4, 200);
			HBTableColumn tgetMonthAverage = new HBTableColumn("<html><center>Average<br>Month", HBCurrency.class, 0, 4, 200);
			
			HBTableColumn tgetQuarterTotalThisQuarter = new HBTableColumn("<html><center>Total<br>This Quarter", HBCurrency.class, 0, 4, 200);
			HBTableColumn tgetQuarterTotalLastQuarter = new HBTableColumn("<html><center>Total<br>Last Quarter", HBCurrency.class, 0, 4, 200);
			HBTableColumn tgetQuarterAverage = new HBTableColumn("<html><center>Average<br>Quarter", HBCurrency.class, 0, 4, 200);
			
			HBTableColumn tgetYearTotalThisYear = new HBTableColumn("<html><center>Total<br>This Year", HBCurrency.class, 0, 4, 200);
			HBTableColumn tgetYearTotalLastYear = new HBTableColumn("<html><center>Total<br>Last Year", HBCurrency.class, 0, 4, 200);
			HBTableColumn tgetYearAverage = new HBTableColumn("<html><center>Average<br>Year", HBCurrency.class, 0, 4, 200);
			
			t1.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(tBalance);
			data.addColumn(tgetAverageItemsPerInvoice);
			
			// Added last, then this, for each period to match getV, which differs from the order
			// the columns are declared above.
			data.addColumn(tgetMonthTotalLastMonth);
			data.addColumn(tgetMonthTotalThisMonth);
			data.addColumn(tgetMonthAverage);
			
			data.addColumn(tgetQuarterTotalLastQuarter);
			data.addColumn(tgetQuarterTotalThisQuarter);
			data.addColumn(tgetQuarterAverage);
			
			data.addColumn(tgetYearTotalLastYear);
			data.addColumn(tgetYearTotalThisYear);
			data.addColumn(tgetYearAverage);
			
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(12);
			
			return data;
			
		}
		
		return null;
		
	}
		
	/**
	 * Picks the statement from updateOrInsert: 1 means update, 0 means insert with generated keys
	 * returned. It then binds the 28 values in the same order getQueryBuilder adds its columns, so
	 * moving or adding a column means changing both lists together.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		
		PreparedStatement ps = null;
		if(updateOrInsert == 1){
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0){
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
				
		int i = 1;
		Utils.psSetParam(ps, i++, getName());
		Utils.psSetParam(ps, i++, this.contactFirstNameX);
		Utils.psSetParam(ps, i++, this.contactLastNameX);
		Utils.psSetParam(ps, i++, this.contactCellX);
		Utils.psSetParam(ps, i++, this.officeNumberX);
		Utils.psSetParam(ps, i++, this.website);
		Utils.psSetParam(ps, i++, this.defaultBillingAddressId);
		Utils.psSetParam(ps, i++, this.defaultShippingAddressId);
		Utils.psSetParam(ps, i++, this.defaultBillingContactId);
		Utils.psSetParam(ps, i++, this.emailX);
		Utils.psSetParam(ps, i++,this.streetAddressX);
		Utils.psSetParam(ps, i++, this.cityX);
		Utils.psSetParam(ps, i++, this.stateX);
		Utils.psSetParam(ps, i++, this.zipX);
		Utils.psSetParam(ps, i++, this.taxExemptNumber);
		Utils.psSetParam(ps, i++, Boolean.valueOf(active));
		Utils.psSetParam(ps, i++, taxId);
		Utils.psSetParamAsDate(ps, i++, taxIdExpiration);
		Utils.psSetParam(ps, i++, this.companyIdForPurchaseOrders);
		Utils.psSetParam(ps, i++, this.usaepayCustomerId);
		Utils.psSetParam(ps, i++, this.wholesaleRep);
		Utils.psSetParam(ps, i++, this.notes);
		// Binds the stored field, not getInitialBalance, so a parent's saved opening balance never
		// includes its sub-accounts.
		Utils.psSetParam(ps, i++, Double.valueOf(this.initialBalance));
		Utils.psSetParam(ps, i++, this.initialBalanceNotes);
		Utils.psSetParam(ps, i++, this.accountType);
		Utils.psSetParam(ps, i++, Integer.valueOf(this.accountPaymentType));
		Utils.psSetParam(ps, i++, Boolean.valueOf(this.markupWarning));
		Utils.psSetParam(ps, i++, this.parentId);
		
		// For an update, the id follows the 28 column values as parameter 29, standing for the id
		// where-column.
		if(updateOrInsert == 1){
			ps.setInt(i++, getId());
		}
		
		return ps;
		
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		
		// Column list shared by the insert and update statements. Its order is the binding order
		// used in getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew("wholesaleaccount");
		
		qb.addColumn("name");
		qb.addColumn("officeContactFirstName");
		qb.addColumn("officeContactLastName");
		qb.addColumn("contactCell");
		qb.addColumn("businessPhone");
		qb.addColumn("website");
		qb.addColumn("defaultBillingAddressId");
		qb.addColumn("defaultShippingAddressId");
		qb.addColumn("defaultBillingContactId");
		qb.addColumn("email");
		qb.addColumn("address");
		qb.addColumn("city");
		qb.addColumn("state");
		qb.addColumn("zip");
		qb.addColumn("taxExemptNumber");
		qb.addColumn("active");
		qb.addColumn("taxId");
		qb.addColumn("taxIdExpiration");
		qb.addColumn("companyIdForPurchaseOrders");
		qb.addColumn("usaepayCustomerId");
		qb.addColumn("wholesaleRep");
		qb.addColumn("notes");
		qb.addColumn("initialBalance");
		qb.addColumn("initialBalanceNotes");
		qb.addColumn("accountType");
		qb.addColumn("accountPaymentType");
		qb.addColumn("markupWarning");
		qb.addColumn("parentId");
		
		qb.setWhereColumn("id");
		return qb;
		
	}

	/**
	 * Reads one wholesaleaccount row into a new account. A null initialBalance becomes 0.0, and
	 * the representatives are fetched with one extra query per row through db.getRepresentative.
	 */
	public static WholesaleAccount createFromResultSet(DatabaseAccessLocal db, ResultSet rs) throws SQLException {
		
		int id = rs.getInt("id");
		String name = rs.getString("name");
		String website = rs.getString("website");
		Integer defaultBillingAddressId = Utils.resultSetGetInteger(rs,"defaultBillingAddressId");
		Integer defaultShippingAddressId = Utils.resultSetGetInteger(rs,"defaultShippingAddressId");
		Integer defaultBillingContactId = Utils.resultSetGetInteger(rs,"defaultBillingContactId");

		String contactFirstName = rs.getString("officeContactFirstName");
		String contactLastName = rs.getString("officeContactLastName");
		Long contactCell = Utils.resultSetGetLong(rs,"contactCell");
		
		String businessPhone = rs.getString("businessPhone");	
		String email = rs.getString("email");
		String address = rs.getString("address");
		String city = rs.getString("city");
		String state = rs.getString("state");
		String zip = rs.getString("zip");
		
		boolean active = rs.getBoolean("active");
		String taxId = Utils.resultSetGetString(rs,"taxId");
		DateTime taxIdExpiration = Utils.resultSetGetDateTimeFromDate(rs,"taxIdExpiration");
		Integer companyIdForPurchaseOrders = Utils.resultSetGetInteger(rs,"companyIdForPurchaseOrders");
		Integer usaepayCustomerId = Utils.resultSetGetInteger(rs,"usaepayCustomerId");
		String taxExemptNumber = Utils.resultSetGetString(rs,"taxExemptNumber");
		Integer wholesaleRep = Utils.resultSetGetInteger(rs,"wholesaleRep");
		String notes = Utils.resultSetGetString(rs,"notes");
		Double initialBalance =  Utils.resultSetGetDouble(rs,"initialBalance");
		if(initialBalance == null){
			initialBalance = 0.0;
		}
		String initialBalanceNotes = Utils.resultSetGetString(rs,"initialBalanceNotes");
		Integer accountType = Utils.resultSetGetInteger(rs,"accountType");
		// This is passed to an int constructor parameter, so a null from Utils.resultSetGetInteger
		// would throw NullPointerException while unboxing.
		Integer accountPaymentType = Utils.resultSetGetInteger(rs,"accountPaymentType");
		Boolean markupWarning = Utils.resultSetGetBooleanTrueIfNull(rs,"markupWarning");
		Integer parentId = Utils.resultSetGetInteger(rs,"parentId");
	
		LinkedHashMap<Integer,Representative> reps = db.getRepresentative(2,id);
		
		return new WholesaleAccount(id,name,website,defaultBillingAddressId,
				defaultShippingAddressId, defaultBillingContactId, 
				contactFirstName, contactLastName, reps, contactCell, businessPhone, email, address, city, state, zip,
				taxExemptNumber,active,taxId,taxIdExpiration, companyIdForPurchaseOrders, usaepayCustomerId, wholesaleRep,
				notes, initialBalance, initialBalanceNotes, accountType, accountPaymentType, markupWarning, parentId);
		
	}
	
	/**
	 * Builds the pseudo-account that stands for every account. Its id of -1 makes getPayments and
	 * getInvoicedTotals query without an account id, and its opening balance is the database total
	 * of all initial balances. Its accountType stays standard, so no sub-account recursion
	 * happens.
	 */
	public static WholesaleAccount getAllWholesaleAccountsObject(){
		WholesaleAccount wa = new WholesaleAccount();
		double initialBalances = SmokeUtils.getDB().wholesaleAccountGetTotalInitialBalances();
		wa.setId(ALL_WHOLESALE_ACCOUNTS_ID);
		wa.setName("ALL WHOLESALE ACCOUNTS");
		wa.setActive(true);
		wa.setInitialBalance(initialBalances);
		return wa;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Integer getWholesaleRep() {
		return wholesaleRep;
	}

	public void setRep(Integer wholesaleRep) {
		this.wholesaleRep = wholesaleRep;
	}
	
	/**
	 * Turns the account's own contact columns into a TO representative that is not saved. It fills
	 * an empty first name with the account name and an empty email with emailParam, changing this
	 * object's fields. Because && binds before ||, it returns null unless the email is non-empty
	 * or the cell number is positive.
	 */
	public Representative tempGetRepX(String emailParam){
		Representative r = null;
		if(contactFirstNameX == null || contactFirstNameX.length() == 0){
			this.contactFirstNameX = getName();	//NO CONTACT FIRST NAME, USE COMPANY NAME AS THE CONTACT NAME
		}
		if(this.emailX == null || emailX.length() == 0){
			this.emailX = emailParam;
		}
		if(this.emailX != null && emailX.length() > 0 || contactCellX != null && contactCellX > 0){
			r = new Representative(null, 2, this.contactFirstNameX, this.contactLastNameX, String.valueOf(this.contactCellX), officeNumberX, emailX, null, null, null, "TO", null, true);
		}
		return r;
	}
	
	/**
	 * Returns a CC representative named after the account, carrying the office number and email,
	 * but only when an office number is set. Like tempGetRepX, it stores emailParam into an empty
	 * email field.
	 */
	public Representative tempGetOfficeContactX(String emailParam){
		Representative r = null;
		if(this.emailX == null || emailX.length() == 0){
			this.emailX = emailParam;
		}
		if(officeNumberX != null && officeNumberX.length() > 0){
			r = new Representative(null, 2, this.getName(), "", null, this.officeNumberX, emailX, null, null, null, "CC", null, true);
		}
		return r;
	}

	/**
	 * Sums trades for the purchase-order company id linked to this account. Without that id it
	 * returns 0.0 at once, before any sub-account is visited. For a parent, each sub-account's
	 * trades are added by calling this method on it.
	 */
	public double getTrades(DateTime start, DateTime end) {
		if(getCompanyIdUsedForPurchaseOrders() == null){
			return 0.0;
		}
		
		Integer companyIdUsedForPurchaseOrders = null;
		if(id > ALL_WHOLESALE_ACCOUNTS_ID){	//IF id is ALL (-1), SEARCH ACROSS ALL ACCOUNTS
			companyIdUsedForPurchaseOrders = getCompanyIdUsedForPurchaseOrders();
		}
		
		LOGGER.info("");
		
		double d = SmokeUtils.getDB().wholesaleAccountTradesGetTotal(companyIdUsedForPurchaseOrders, start, end);
		
		if(accountType == ACCOUNT_TYPE_PARENT){
			LinkedHashMap<Integer, WholesaleAccount> subAccounts = getSubAccounts(false);
			for(WholesaleAccount wa : subAccounts.values()){
				d += wa.getTrades(start, end);
			}
		}
		return d;
	}
	
	/**
	 * Queries the payments total for this account, or for all accounts when the id is -1, passing
	 * null as the last filter. For a parent it then adds each sub-account's payments recursively.
	 */
	public double getPayments(DateTime start, DateTime end) {
		Integer idForSearch = null;
		if(id > ALL_WHOLESALE_ACCOUNTS_ID){	//IF id is ALL (-1), SEARCH ACROSS ALL ACCOUNTS
			idForSearch = id;
		}
		double p = SmokeUtils.getDB().wholesaleAccountGetPaymentsTotal(idForSearch,start,end,null);
		if(accountType == ACCOUNT_TYPE_PARENT){
			LinkedHashMap<Integer, WholesaleAccount> subAccounts = getSubAccounts(false);
			for(WholesaleAccount wa : subAccounts.values()){
				p += wa.getPayments(start, end);
			}
		}
		return p;
	}

	public double getInvoicedTotals(DateTime start, DateTime end) {
		Integer idForSearch = null;
		if(id > ALL_WHOLESALE_ACCOUNTS_ID){	//IF id is ALL (-1), SEARCH ACROSS ALL ACCOUNTS
			idForSearch = id;
		}
		
		// Only invoices in INVOICED, PARTIAL PAYMENT or PAID status count, so invoices in any
		// other status do not change the balance.
		ArrayList<String> status = new ArrayList<String>();
		status.add("INVOICED");
		status.add("PARTIAL PAYMENT");
		status.add("PAID");
		
		double d = SmokeUtils.getDB().getInvoiceTotal(idForSearch,status,start,end);
		
		if(accountType == ACCOUNT_TYPE_PARENT){
			LOGGER.info("");
			LinkedHashMap<Integer, WholesaleAccount> subAccounts = getSubAccounts(false);
			for(WholesaleAccount wa : subAccounts.values()){
				d += wa.getInvoicedTotals(start, end);
			}
		}
		
		return d;
	}

	/**
	 * Payments are stored negative and invoices positive; trades are the totals of the orders
	 * bought from the account, so they lower the balance (as in WholesaleAccountStatus). Each
	 * part already includes sub-accounts for a parent.
	 */
	public double getBalance() {
		//BALANCE IS INITIAL BALANCE - TRADES + PAYMENTS + INVOICED TOTALS
		double initBalance = this.getInitialBalance();
		// Worked example: opening 100, trades 30, payments -50 and invoiced 200 give 100 - 30 +
		// (-50) + 200 = 220. Each part runs its own queries, with one set per sub-account for a
		// parent.
		double trades = getTrades(null,null);
		double payments = getPayments(null,null);
		double invoices = getInvoicedTotals(null,null);
		double balance = Utils.round(initBalance - trades + payments + invoices);
		LOGGER.info("WHOLESALE ACCOUNT = " + this.getName());
		LOGGER.info("initialBalance = " + initialBalance);
		LOGGER.info("trades = " + trades);
		LOGGER.info("payments = " + payments);
		LOGGER.info("invoices = " + invoices);
		LOGGER.info("balance = " + balance);
		return balance;
	}

	/**
	 * Holds the last sub-account map fetched; getSubAccounts overwrites it on every call.
	 */
	private LinkedHashMap<Integer,WholesaleAccount> subAccounts = null;
	
	/**
	 * For a parent, each call queries the sub-accounts by parent id anew. Any other type gets a
	 * new empty map, so callers can loop without a null check.
	 */
	private LinkedHashMap<Integer,WholesaleAccount> getSubAccounts(boolean reload){
		if(this.accountType == WholesaleAccount.ACCOUNT_TYPE_PARENT){
			subAccounts = SmokeUtils.getDB().getWholesaleAccountsForParentId(this.id);
		} else {
			subAccounts = new LinkedHashMap<Integer,WholesaleAccount>();	//RETURN AN EMPTY HASHMAP INSTEAD OF NULL
		}
		return subAccounts;
	}
	
	/**
	 * For a parent, adds each sub-account's getInitialBalance to this one: 500 plus subs of 100
	 * and 50 gives 650.
	 */
	public double getInitialBalance() {
		double ib = initialBalance;
		if(accountType == ACCOUNT_TYPE_PARENT){
			LinkedHashMap<Integer,WholesaleAccount> subAccounts = getSubAccounts(false);
			for(WholesaleAccount wa : subAccounts.values()){
				ib += wa.getInitialBalance();
			}
		}
		return ib;
	}

	public void setInitialBalance(double initialBalance) {
		this.initialBalance = initialBalance;
	}

	public String getInitialBalanceNotes() {
		return initialBalanceNotes;
	}

	public void setInitialBalanceNotes(String initialBalanceNotes) {
		this.initialBalanceNotes = initialBalanceNotes;
	}

	public Integer getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}
	
	public Integer getAccountPaymentType() {
		return accountPaymentType;
	}

	public void setAccountPaymentType(Integer accountPaymentType) {
		this.accountPaymentType = accountPaymentType;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	/**
	 * Loaded on the first getParentAccount call while parentId is set, and kept afterwards. A
	 * later setParentId does not replace a parent that is already loaded.
	 */
	private WholesaleAccount parentAccount = null;
	
	public WholesaleAccount getParentAccount(){
		if(parentAccount == null && getParentId() != null){
			parentAccount = SmokeUtils.getDB().getWholesaleAccount(getParentId());
		}
		return parentAccount;
	}
	
	/**
	 * Background colours for parent and sub accounts; every other type uses the superclass colour.
	 */
	public static final Color ACCOUNT_TYPE_PARENT_COLOR = new Color(186,64,60);
	public static final Color ACCOUNT_TYPE_SUB_COLOR = new Color(186,152,60);

	@Override
	public Color getBackgroundColor() {
		if(accountType == ACCOUNT_TYPE_PARENT){
			return ACCOUNT_TYPE_PARENT_COLOR;
		} else if(accountType == ACCOUNT_TYPE_SUB){
			return ACCOUNT_TYPE_SUB_COLOR;
		}
		return super.getBackgroundColor();
		
	}

	/**
	 * Builds an unsaved Address from the account's own address columns with country USA. It calls
	 * id.intValue(), so the account must already have an id.
	 */
	public Address getAddressX() {
		return new Address(null,this.getName(), this.streetAddressX, "", this.cityX, this.stateX, this.zipX, "USA", true, "", 2, this.id.intValue());
	}

	public boolean isMarkupWarning() {
		return markupWarning;
	}
	
	public void setMarkupWarning(boolean markupWarning) {
		this.markupWarning = markupWarning;
	}
	
	/**
	 * Checks the name, then the billing address, then the billing contact, throwing
	 * ExceptionSmokeBasic with a message at the first one missing. The address and contact run
	 * their own isCompleteForCreditCardAccount, whose exceptions pass through. Reaching the end
	 * returns true.
	 */
	public boolean isCompleteForCreditCardAccount() throws ExceptionSmokeBasic {
		if(getName() == null || getName().length() == 0){
			throw new ExceptionSmokeBasic("Account Name must have a value.");
		}
		Address a = getAddressBilling();
		if(a == null){
			throw new ExceptionSmokeBasic("Please set a default billing address.");
		} else {
			a.isCompleteForCreditCardAccount();
		}
		
		Representative r = getDefaultBillingContact();
		if(r == null){
			throw new ExceptionSmokeBasic("Please set a default billing contact.");
		} else {
			r.isCompleteForCreditCardAccount();
		}
		
		return true;
				
	}
	
	public Integer getDefaultBillingAddressId() {
		return defaultBillingAddressId;
	}

	public void setDefaultBillingAddressId(Integer defaultBillingAddressId) {
		this.defaultBillingAddressId = defaultBillingAddressId;
	}

	public Integer getDefaultShippingAddressId() {
		return defaultShippingAddressId;
	}

	public void setDefaultShippingAddressId(Integer defaultShippingAddressId) {
		this.defaultShippingAddressId = defaultShippingAddressId;
	}

	public Integer getBillingContactId() {
		return defaultBillingContactId;
	}

	/**
	 * Looks up defaultBillingContactId among the representatives. When it is null or not found,
	 * the first representative in insertion order is used and its id is stored, so the next save
	 * through getPreparedStatement writes that choice. Null comes back only when there are no
	 * representatives or the first is null.
	 */
	public Representative getDefaultBillingContact(){
		Representative r = null;
		if(defaultBillingContactId != null){
			r = getRep(defaultBillingContactId);
		} 
		
		if(r == null && getReps() != null && getReps().size() > 0){
			r = getReps().iterator().next();
			if(r != null){
				defaultBillingContactId = r.getId();
			}
		}
		
		return r;
	}

	/**
	 * Returns a live view of the map's values, so a removal through it changes this account.
	 */
	public Collection<Representative> getReps(){
		return repsHashMap.values();
	}
	
	/**
	 * Returns the map itself, not a copy.
	 */
	public LinkedHashMap<Integer,Representative> getRepsHashMap(){
		return repsHashMap;
	}

	public void addReps(LinkedHashMap<Integer, Representative> reps) {
		if(reps != null){
			this.repsHashMap.putAll(reps);
		}
	}
	
	/**
	 * A representative without an id is first saved through updateOrInsert and then stored under
	 * getId(). One that already has an id replaces any entry with the same id.
	 */
	public void addRep(Representative rep) {
		if(rep != null){
			if(rep.getId() == null){
				rep.updateOrInsert(SmokeUtils.getDB());
			}
			this.repsHashMap.put(rep.getId(), rep);
		}
	}
	
	/**
	 * Wraps a bare email in a CC representative named after the account, with last name Email, and
	 * adds it, saving it on the way. A null or empty email adds nothing.
	 */
	public void addRep(String email){
		if(email != null && email.length() > 0){
			Representative r = new Representative(null,2,this.getName(),"Email",null,null,email,null,null,null,"CC",null,true);
			addRep(r);
		}
	}

	/**
	 * Removes by id, so the rep argument must not be null.
	 */
	public void removeRep(Representative rep) {
		this.repsHashMap.remove(rep.getId());
	}
	
	public Address getAddressBilling(){
		return getAddress(defaultBillingAddressId);
	} 
	
	public Address getAddressShipping(){
		return getAddress(defaultShippingAddressId);
	}
	
	/**
	 * A set id is fetched directly from the database; a null id falls back to getDefaultAddress.
	 */
	private Address getAddress(Integer addressId){
		Address a = null;
		if(addressId != null){
			a = SmokeUtils.getDB().addressGetById(addressId);
		} else {
			a = getDefaultAddress();
		}
		return a;
		
	}
	
	/**
	 * Returns the first address found for this account id. It returns null when the account has no
	 * id yet or no address exists.
	 */
	private Address getDefaultAddress(){
		LinkedHashMap<Integer,Address> addresses = new LinkedHashMap<Integer,Address>();
		if(id != null){
			addresses = SmokeUtils.getDB().addressGetForReference(true,2,id);
		}
		if(addresses.size() > 0){
			return addresses.values().iterator().next();
		}
		return null;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		HBResults companyResults = super.updateOrInsert(db);
		if(repsHashMap != null && db instanceof DatabaseAccessLocal){
			DatabaseAccessLocal dbLocal = (DatabaseAccessLocal) db;
			dbLocal.removeAllRepresentativeToCompanyLink(this.type,companyResults.getId(),null);
			for(Representative rep : repsHashMap.values()){
				dbLocal.insertRepresentativeToCompanyLink(this.type,companyResults.getId(),rep.getId());
			}
		}
		return companyResults;
	}

	/**
	 * A plain map lookup; a null or unknown id gives null.
	 */
	protected Representative getRep(Integer repId) {
		Representative r = null;
		if(repId != null){
			r = this.repsHashMap.get(repId);
		}
		return r;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return WholesaleAccount.MDI_WHOLESALE_INVOICE;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsite() {
		return website;
	}

	public boolean isActive() {
		return active;
	}

	public String getTaxId() {
		return taxId;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}

	public DateTime getTaxIdExpiration() {
		return taxIdExpiration;
	}

	public void setTaxIdExpiration(DateTime taxIdExpiration) {
		this.taxIdExpiration = taxIdExpiration;
	}

	/**
	 * Reads the email of the default billing contact, which may store a fallback billing contact
	 * id as a side effect. emailX is not consulted.
	 */
	public String getEmail() {
		String email = null;
		Representative rep = getDefaultBillingContact();
		if(rep != null){
			email = rep.getEmail();
		}
		return email;
	}

	// The contact and address of the account's own columns (address, city, ... on wholesaleaccount).
	public void setEmail(String email) {this.emailX = email;}
	public String getStreetAddress() {return streetAddressX;}
	public void setStreetAddress(String streetAddress) {this.streetAddressX = streetAddress;}
	public String getCity() {return cityX;}
	public void setCity(String city) {this.cityX = city;}
	public String getState() {return stateX;}
	public void setState(String state) {this.stateX = state;}
	public String getZip() {return zipX;}
	public void setZip(String zip) {this.zipX = zip;}
	public String getBusinessPhone() {return officeNumberX;}
	public void setBusinessPhone(String businessPhone) {this.officeNumberX = businessPhone;}
	public String getContactFirstName() {return contactFirstNameX;}
	public void setContactFirstName(String contactFirstName) {this.contactFirstNameX = contactFirstName;}
	public String getContactLastName() {return contactLastNameX;}
	public void setContactLastName(String contactLastName) {this.contactLastNameX = contactLastName;}
	public Long getContactCell() {return contactCellX;}
	public void setContactCell(Long contactCell) {this.contactCellX = contactCell;}
	// The account table has no column for the cell provider; it is kept while the account is loaded.
	public String getContactCellProvider() {return contactCellProviderX;}
	public void setContactCellProvider(String contactCellProvider) {this.contactCellProviderX = contactCellProvider;}

	/**
	 * Collects email recipients from the representatives and shows one error message listing
	 * invalid or missing addresses. It then builds an HTML account-status email around the given
	 * balance and table and opens a dialog to send or print it. start and end must be non-null,
	 * since their millis are formatted.
	 */
	public void sendAccountStatus(HBUser user, DateTime start, DateTime end, double balance, HBTable table) {
		
		//GET EMAIL ADDRESSES
		ArrayList<EmailPreference> emails = new ArrayList<EmailPreference>();
		StringBuffer sb = new StringBuffer();
		for(Representative rep : getReps()){
			// Representatives with a null or NONE sending preference are skipped without a
			// message. Every other one either becomes an EmailPreference or adds a line to the
			// error text.
			if(rep.getHowToSendEmails() != null && !rep.getHowToSendEmails().equals("NONE")){
				boolean emailIsGood = Utils.validateEmail(rep.getEmail());
				if(emailIsGood){
					EmailPreference ep = new EmailPreference(rep.getHowToSendEmails(),rep.getEmail(),rep.getFirstName(),rep.getLastName());
					emails.add(ep);
				} else if(rep.getEmail() != null && rep.getEmail().length() > 0){		//ONLY SHOW ERROR IF YOU ACTUALLY ENTERED AN EMAIL MESSAGE BUT PUT THE WRONG FORMAT
					sb.append("Invalid Email -> " + rep.getFirstName() + " " + rep.getLastName() + " -> " + rep.getEmail() + "<br>");
				} else {	//DID NOT ENTER EMAIL
					// The missing-email line shows the account's billing contact email from
					// getEmail, not this representative's.
					sb.append("Missing Email -> " + rep.getFirstName() + " " + rep.getLastName() + " -> " + getEmail() + "<br>");
				}
					
			}
		}
		// The error message does not stop anything: the dialog still opens, with only the valid
		// recipients.
		if(sb.length() > 0){
			Utils.showMessageError(sb.toString());
		}
		
		//GET EMAIL CONTENT
		HTMLEmail email = new HTMLEmail();
		email.addLineCenterBoldLarge("Account Status");
		email.addLineCenterBold("Balance Due: " +  Constants.CURRENCY.format(Double.valueOf(balance)));
		email.addBlankLine();
		HTMLTable tableHeader = SMOKEInvoiceEmail.buildStoreTable(SmokeUtils.getStore(),this);
		email.addTable(tableHeader);
		email.addBlankLine();
		email.addLineCenter("Transaction Period: " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(Long.valueOf(start.getMillis())) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(Long.valueOf(end.getMillis())));
		email.addTable(table);
		
		//POPUP DIALOG
		DialogEmailOrPrint d = new DialogEmailOrPrint(user,SmokeUtils.getStore().getName() + " - Account Status",SmokeUtils.getStore().getName() + " - Account Status",email.getEmailContent(),SmokeUtils.getStore().getName() + " - Account Status",0,emails);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		
	}

	/**
	 * Shared by all instances and filled from the database on first use.
	 */
	private static LinkedHashMap<Integer,WholesaleAccount> accountNames = null;
	
	/**
	 * Looks the id up in the static cache. On a miss it reloads the whole map once and retries, so
	 * each lookup of an id that does not exist costs a full reload and still returns null.
	 */
	public static WholesaleAccount getWholesaleAccount(Integer accountId) {
		if(accountNames == null){
			accountNames = SmokeUtils.getDB().getWholesaleAccounts(false);
		}
		WholesaleAccount wa = accountNames.get(accountId);
		if(wa == null){	//IF NULL, CHECK FRESH COPY FROM DB
			accountNames = SmokeUtils.getDB().getWholesaleAccounts(false);
			wa = accountNames.get(accountId);
		}
		return wa;
	}

	/**
	 * Set by callers and shown in the third column of the matches-filter view.
	 */
	private boolean matchesFilter = false;
	
	public void setMatchesFilter(boolean matchesFilter) {
		this.matchesFilter = matchesFilter;
	}

	/**
	 * Null-safe: a null accountType counts as not a parent.
	 */
	public boolean isParentAccount() {
		return getAccountType() != null && getAccountType().equals(WholesaleAccount.ACCOUNT_TYPE_PARENT);
	}

	/**
	 * Returns only the sub-account ids, in the order of the map the query returns, using a
	 * different query from the private getSubAccounts. Non-parents get an empty list.
	 */
	public LinkedList<Integer> getSubAccounts() {
		LinkedList<Integer> subAccounts = new LinkedList<Integer>();
		if(isParentAccount()){
			LinkedHashMap<Integer, WholesaleAccount> subAccountsMap = SmokeUtils.getDB().getWholesaleAccounts(true, null, null, false, this.id);
			for(Integer i : subAccountsMap.keySet()){
				subAccounts.add(i);
			}
		}
		return subAccounts;
	}
	
}
