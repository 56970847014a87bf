/*
 * Builds a store report for one date range and emails it. The constructor writes a header into the
 * inherited HTML email body and runs a fixed sequence of section builders: the daily order or the
 * general order. It then sends the email with any CSV files collected along the way. Each section
 * reads two boolean properties, keyed by report type and section name, which put its table in the
 * body, in a CSV attachment, in both or in neither; a missing property counts as true. Each
 * builder call has its own try/catch, so a failing section only adds its name to a failure string
 * that goes to support and into the body. sendReports is the static entry point that picks the
 * daily, weekly, monthly, quarterly and annual runs from the reporting day.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountConsent;
import com.solvitor.smoke.pos.data.customers.AccountConsentStatisticsByUser;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.item.TypeSalesPayment;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.misc.humidor.HumidorStats;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForProductType;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemBasicWithDiscount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Extending HTMLEmail makes every add* call write into the email body. CallbackHBTable is
 * implemented so that this object can be passed as the callback when each table's metadata is
 * built.
 */
public class StoreReport extends HTMLEmail implements CallbackHBTable
{
	/**
	 * Index into REPORT_STRINGS. It chooses the header notice, the builder order, the property
	 * names read for every section, the date format and the important-dates window.
	 */
	private int				reportType	= REPORT_DAILY;
	/**
	 * Always replaced by the constructor; the cleaned value becomes the tail of every attachment
	 * file name.
	 */
	private String			fileSuffix	= REPORT_STRINGS[REPORT_START_END];
	private String			title		= null;
	private DateTime		start		= null;
	private DateTime		end			= null;
	/**
	 * Built by the constructor before buildReports runs, because buildDiscounts and
	 * buildSalesByPaymentType read it rather than start and end.
	 */
	private HBInterval		interval	= null;
	/**
	 * Passed to every table metadata getter and to the humidor summary rows.
	 */
	private HBUser			user		= (HBUser) SystemAccess.getSolvitorBAEUser();
	/**
	 * Filled by addAsAttachment while the sections are built and handed to send; the constructor
	 * swaps in a fresh list before any builder runs.
	 */
	private LinkedList<File>	files		= new LinkedList<>();
	
	// If you add, remove, or modify these values you MUST fix the property names used in this report.
	public static final int		REPORT_DAILY				= 0;
	/**
	 * The report string, not upper-cased, is embedded in the property names, so renaming "Weekly
	 * Report" changes which stored settings weekly reports read.
	 */
	public static final int		REPORT_WEEKLY				= 1;
	public static final int		REPORT_MONTHLY				= 2;
	public static final int		REPORT_QUARTERLY			= 3;
	public static final int		REPORT_ANNUALLY				= 4;
	public static final int		REPORT_START_END			= 5;
	public static final String[]	REPORT_STRINGS				= new String[] {
													"Daily Report",
													"Weekly Report",
													"Monthly Report",
													"Quarterly Report",
													"Annual Report",
													"Store Report" };
	
	// If you add, remove, or modify these values you MUST fix the property names used in this report.
	public static final int		REPORT_DATA_PAYROLL								= 0;
	/**
	 * Each data string serves three purposes: the section heading in the body, the attachment file
	 * name prefix, and, upper-cased, the last part of the section's property names.
	 */
	public static final int		REPORT_DATA_IMPORTANT_CUSTOMER_DATES			= 1;
	public static final int		REPORT_DATA_SALES_BY_PRODUCT_TYPE				= 2;
	public static final int		REPORT_DATA_SALES_BY_PAYMENT_TYPE				= 3;
	public static final int		REPORT_DATA_PURCHASE_ORDERS						= 4;
	public static final int		REPORT_DATA_DISCOUNTS							= 5;
	public static final int		REPORT_DATA_CLIMATE_CONTROLLED_LOCATIONS		= 6;
	public static final int		REPORT_DATA_IMPORTANT_CUSTOMER_DATES_IMPORTANT_PEOPLE	= 7;
	public static final int		REPORT_DATA_ACCOUNT_NEW_WITH_CONSENTS			= 8;
	public static final int		REPORT_DATA_ACCOUNT_NEW_WITH_CONSENTS_BY_USER	= 9;
	public static final String[]	REPORT_DATA_STRINGS								= new String[] {
																	"Payroll",
																	"Important Customer Dates",
																	"Sales By Product Type",
																	"Sales By Payment Type",
																	"Purchase Orders",
																	"Discounts",
																	"Climate Controlled Locations",
																	"Important Customer Dates for Important Contacts",
																	"New Accounts",
																	"New Accounts By User" };
	
	public static boolean			GUI_MODE					= true;
	/**
	 * Sends a store report for the start <= date <= end
	 * @param fileSuffix
	 * @param start
	 * @param end
	 */
	public StoreReport(int reportType, String fileSuffix, String title, DateTime start, DateTime end)
	{
		this.reportType = reportType;
		// Cleaned here because the suffix ends up in every attachment file name.
		this.fileSuffix = Utils.cleanFilename(fileSuffix);
		this.title = title;
		this.start = start;
		this.end = end;
		this.files = new LinkedList<>();
		// Fetched once and reused for the header, the tobacco-industry check and the failure text
		// sent to support.
		Store store = SmokeUtils.getStore();
		if (reportType == StoreReport.REPORT_DAILY)
		{
			// Only daily reports open with these green lines telling readers where to choose
			// between content and attachments.
			this.addLineBold(Utils.htmlFormatColor("UPDATE: You can now define which reports come as content in this email and which come as attachments.", Utils.COLORS_GREEN));
			this.addLineBold(Utils.htmlFormatColor("- To do this go to the 'DASHBOARD'", Utils.COLORS_GREEN));
			this.addLineBold(Utils.htmlFormatColor("- Click the 'REPORTING' button", Utils.COLORS_GREEN));
			this.addLineBold(Utils.htmlFormatColor("- Click the 'STORE REPORTS' button (In the bottom left)", Utils.COLORS_GREEN));
			this.addLineBold(Utils.htmlFormatColor("- Click the 'GEAR/SETTINGS' button", Utils.COLORS_GREEN));
			this.addBlankLine();
			this.addBlankLine();
		}
		// The header must go into the body before buildReports, so that the sections follow it.
		this.addStore(store);
		this.interval = new HBInterval(start, end);
		// Returns an empty string when every section succeeds; otherwise it returns the failed
		// builder names, each followed by "<br>".
		String failed = this.buildReports(store);
		if (failed != null && failed.length() > 0)
		{
			// Support is told only when something failed. The email below is sent either way, and
			// send appends the failure list to the body.
			SmokeUtils.sendTextMessageToSupport("STORE REPORT FAILED", "STORE REPORT FAILED\n\nStore: " + store.getName() + "\n\nStart: " + start + "\nEnd: " + end + "\n\n" + failed);
		}
		this.send(this.files, failed);
	}
	
	/**
	 * Build the report!
	 * @param store
	 * @return
	 */
	private String buildReports(Store store)
	{
		// Starts empty so callers can test length() > 0 to detect failures.
		String failedReport = "";
		try
		{
			if (this.reportType == REPORT_DAILY)
			{
				failedReport = this.buildReportDaily(failedReport, store);
			}
			else
			{
				failedReport = this.buildReportGeneralOne(failedReport, store);
			}
		}
		catch (Exception ex)
		{
			// Each builder call catches its own exceptions, so this only catches what escapes
			// those inner handlers, such as a throw from store.isIndustryTobacco in the general
			// order.
			failedReport += "WEIRD. SHOULD NEVER HAPPEN. TELL SUPPORT. ERR-UFO<br>";
			ex.printStackTrace();
		}
		return failedReport;
	}
	
	/**
	 * Build all data for the daily reports
	 * @param failedReport
	 * @param store
	 * @return
	 */
	private String buildReportDaily(String failedReport, Store store)
	{
		// Check to see if any builds fail
		try
		{
			// The order of the calls below fixes both the order of the sections in the body and
			// the order of the attachments. Payroll leads the daily report.
			this.buildPayroll();
		}
		catch (Exception ex)
		{
			failedReport += "buildPayroll<br>";
			ex.printStackTrace();
		}
		try
		{
			// Humidor statistics are built only for tobacco-industry stores. Here the check sits
			// inside the try, so a failure in it is reported as buildHumidorTable.
			if (store.isIndustryTobacco())
			{
				this.buildHumidorTable();
			}
		}
		catch (Exception ex)
		{
			failedReport += "buildHumidorTable<br>";
			ex.printStackTrace();
		}
		try
		{
			// The new-accounts table is reused by the by-user breakdown. If buildNewAccounts
			// throws, the breakdown is skipped and only buildNewAccounts is reported. If it
			// returns null because both flags are off, buildNewAccountsByUser loads its own copy.
			HBTable newAccounts = this.buildNewAccounts();
			// The by-user breakdown runs only when SystemAccess.isSMoKEManayunk() returns true.
			// Its failure is recorded separately from buildNewAccounts.
			if (SystemAccess.isSMoKEManayunk())
			{
				try
				{
					this.buildNewAccountsByUser(newAccounts);
				}
				catch (Exception ex)
				{
					failedReport += "buildNewAccountsByUser<br>";
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ex)
		{
			failedReport += "buildNewAccounts<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildAccountImportantDates();
		}
		catch (Exception ex)
		{
			failedReport += "buildAccountImportantDates<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildSalesByProductType();
		}
		catch (Exception ex)
		{
			failedReport += "buildSalesByProductType<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildSalesByPaymentType();
		}
		catch (Exception ex)
		{
			failedReport += "buildSalesByPaymentType<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildPurchaseOrders();
		}
		catch (Exception ex)
		{
			failedReport += "buildPurchaseOrders<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildDiscounts();
		}
		catch (Exception ex)
		{
			failedReport += "buildDiscounts<br>";
			ex.printStackTrace();
		}
		// Holds the names of every builder that threw, concatenated in call order.
		return failedReport;
	}
	
	/**
	 * Build all data for every report other than the daily one
	 * @param failedReport
	 * @param store
	 * @return
	 */
	private String buildReportGeneralOne(String failedReport, Store store)
	{
		// Check to see if any builds fail
		try
		{
			// Non-daily reports lead with the sales tables and put payroll fourth, so sections and
			// attachments appear in a different order from the daily report.
			this.buildSalesByProductType();
		}
		catch (Exception ex)
		{
			failedReport += "buildSalesByProductType<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildSalesByPaymentType();
		}
		catch (Exception ex)
		{
			failedReport += "buildSalesByPaymentType<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildPurchaseOrders();
		}
		catch (Exception ex)
		{
			failedReport += "buildPurchaseOrders<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildPayroll();
		}
		catch (Exception ex)
		{
			failedReport += "buildPayroll<br>";
			ex.printStackTrace();
		}
		try
		{
			HBTable newAccounts = this.buildNewAccounts();
			if (SystemAccess.isSMoKEManayunk())
			{
				try
				{
					this.buildNewAccountsByUser(newAccounts);
				}
				catch (Exception ex)
				{
					failedReport += "buildNewAccountsByUser<br>";
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ex)
		{
			failedReport += "buildNewAccounts<br>";
			ex.printStackTrace();
		}
		// Unlike the daily order, the tobacco check here is outside the try, so only a throw from
		// buildHumidorTable itself is recorded by name.
		if (store.isIndustryTobacco())
		{
			try
			{
				this.buildHumidorTable();
			}
			catch (Exception ex)
			{
				failedReport += "buildHumidorTable<br>";
				ex.printStackTrace();
			}
		}
		try
		{
			this.buildAccountImportantDates();
		}
		catch (Exception ex)
		{
			failedReport += "buildAccountImportantDates<br>";
			ex.printStackTrace();
		}
		try
		{
			this.buildDiscounts();
		}
		catch (Exception ex)
		{
			failedReport += "buildDiscounts<br>";
			ex.printStackTrace();
		}
		return failedReport;
	}
	
	/**
	 * Writes the store name, the system report title, this.title and the period as large centered
	 * lines, then two breaks, before any section.
	 */
	private void addStore(Store store)
	{
		this.addLineCenterBoldLarge(store.getName());
		this.addLineCenterBoldLarge(SMoKEMetaData.getSystemName() + " Store Report");
		this.addLineCenterBoldLarge(this.title);
		// The daily report shows only the start date; other types show start and end with seconds.
		this.addLineCenter(this.getDateString());
		this.addLineBreak();
		this.addLineBreak();
	}
	
	private void buildHumidorTable()
	{
		// Every builder follows the same gate: read both flags for its data type and this report
		// type, defaulting to true, and skip all database work when both are false.
		int dataType = StoreReport.REPORT_DATA_CLIMATE_CONTROLLED_LOCATIONS;
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			HBTable t = new HBTable(HumidorStats.getMetaData(this.user, this, HumidorStats.MDI_REPORT));
			ArrayList<String> linesAfterTable = new ArrayList<>();
			// One description line per humidor is collected for display after the table. The raw
			// readings and then the summary rows for that humidor are appended to the shared
			// table.
			for (Humidor h : db.humidorsGetForStore(SmokeUtils.getStoreId(), true).values())
			{
				linesAfterTable.add(h.getFullName() + " | Temperature Range: " + h.getMinTemperature() + " - " + h.getMaxTemperature() + " | Humidity Range: " + h.getMinHumidity() + " - " + h.getMaxHumidity());
				LinkedList<HumidorStats> stats = db.humidorStatsGet(h.getId(), this.start, this.end);
				// Raw readings go in before the summary rows, so each humidor with N readings
				// contributes N + 3 rows: the readings, then Average, Minimum and Maximum.
				t.addRows(false, stats);
				ArrayList<Integer> temps = new ArrayList<>();
				ArrayList<Integer> humidities = new ArrayList<>();

				// Only the metrics the humidor captures are collected. A humidor that captures
				// humidity but not temperature leaves temps empty, and its summary rows never set
				// a temperature.
				for (HumidorStats s : stats)
				{
					if (h.isCaptureTemp())
					{
						temps.add(s.getTemp());
					}
					if (h.isCaptureHumidity())
					{
						humidities.add(s.getHumidity());
					}
				}
				// A humidor with no readings in the range gets a single placeholder row with a
				// null time instead of summary rows.
				if (stats.size() == 0)
				{
					HumidorStats noData = new HumidorStats(h, this.user);
					noData.addHumidorTextSuffix(" - NO INFORMATION");
					noData.setDateTime(null);
					t.addRow(noData);
				}
				else
				{
					if (stats.size() > 0)
					{
						HumidorStats avg = new HumidorStats(h, this.user);
						if (h.isCaptureTemp())
						{
							// The average is cast to int, which truncates it; readings 68, 69 and
							// 70 average 69.0, while 68 and 69 average 68.5 and show as 68.
							double avgT = Utils.listIntegerAverage(temps);
							avg.setTemperature((int) avgT);
						}
						if (h.isCaptureHumidity())
						{
							double avgH = Utils.listIntegerAverage(humidities);
							avg.setHumidity((int) avgH);
						}
						avg.addHumidorTextSuffix(" - Average");
						avg.setDateTime(null);
						t.addRow(avg);
						HumidorStats min = new HumidorStats(h, this.user);
						if (h.isCaptureTemp())
						{
							int minT = Utils.listIntegerGetMin(temps);
							min.setTemperature(minT);
						}
						if (h.isCaptureHumidity())
						{
							int minH = Utils.listIntegerGetMin(humidities);
							min.setHumidity(minH);
						}
						min.addHumidorTextSuffix(" - Minimum");
						min.setDateTime(null);
						t.addRow(min);
						HumidorStats max = new HumidorStats(h, this.user);
						if (h.isCaptureTemp())
						{
							int maxT = Utils.listIntegerGetMax(temps);
							max.setTemperature(maxT);
						}
						if (h.isCaptureHumidity())
						{
							int maxH = Utils.listIntegerGetMax(humidities);
							max.setHumidity(maxH);
						}
						max.addHumidorTextSuffix(" - Maximum");
						max.setDateTime(null);
						t.addRow(max);
					}
				}
			}
			// Added once after all the humidor description lines, as a color key for the table.
			linesAfterTable.add("GREEN = In Acceptable Range | YELLOW = Equals Min/Max | RED = Out of Acceptable Range");
			this.add(dataType, t, addToContent, addAsAttachment, null, linesAfterTable);
		}
	}
	
	/**
	 * Add discounts
	 */
	private void buildDiscounts()
	{
		int dataType = StoreReport.REPORT_DATA_DISCOUNTS;
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			HBTableMetaData dataDiscounts = TransactionLineItemBasicWithDiscount.getMetaData(this.user, this, TransactionLineItemBasicWithDiscount.MDI_BASIC);
			HBTable t = new HBTable(dataDiscounts);
			// The helper fills the table for this.interval; the arguments other than the table and
			// the interval are passed as fixed values.
			MiscFunctions.loadDiscountsToTable(t, this.interval, null, 0.10d, null);
			double totalDiscounts = 0;
			
			// Sums the discount amount of every loaded row. Rows of 1.50 and 3.25 give "Total = "
			// plus the currency format of 4.75, shown before the table.
			for (HBObject hbo : t.getObjects())
			{
				TransactionLineItemBasicWithDiscount tli = (TransactionLineItemBasicWithDiscount) hbo;
				totalDiscounts += tli.getDiscountAmount();
			}
			ArrayList<String> linesBeforeTable = new ArrayList<>();
			linesBeforeTable.add("Total = " + Constants.CURRENCY.format(totalDiscounts));
			this.add(dataType, t, addToContent, addAsAttachment, linesBeforeTable, null);
		}
	}
	
	/**
	 * Add purchase orders
	 */
	private void buildPurchaseOrders()
	{
		int dataType = StoreReport.REPORT_DATA_PURCHASE_ORDERS;
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			HBTable t = new HBTable(OrderSuperClass.getMetaData(this.user, this, OrderSuperClass.MDI_BASIC));
			// The helper both fills the table and returns the purchase order total that is shown
			// above it.
			double totalPOs = SmokeUtils.buildTablePurchaseOrders(t, null, null, this.start, this.end);
			ArrayList<String> linesBeforeTable = new ArrayList<>();
			linesBeforeTable.add("Total = " + Constants.CURRENCY.format(totalPOs));
			this.add(dataType, t, addToContent, addAsAttachment, linesBeforeTable, null);
		}
	}
	
	private void buildSalesByPaymentType()
	{
		int dataType = StoreReport.REPORT_DATA_SALES_BY_PAYMENT_TYPE;
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			HBTableMetaData dataPayments = TypeSalesPayment.getMetaData(this.user, this, TypeSalesPayment.MDI_BASIC);
			HBTable t = new HBTable(dataPayments);
			// The default sort column is set before the helper fills the table.
			t.setDefaultSortColumn(2, true);
			SmokeUtils.buildTablePaymentType(t, this.interval);
			this.add(dataType, t, addToContent, addAsAttachment);
		}
	}
	
	/**
	 * Sales by product type
	 */
	private void buildSalesByProductType()
	{
		int dataType = StoreReport.REPORT_DATA_SALES_BY_PRODUCT_TYPE;
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			HBTable t = new HBTable(ItemSalesForProductType.getMetaData(this.user, this, ItemSalesForProductType.MDI_BASIC));
			t.setDefaultSortColumn(4, true);
			// Sales rows for start to end go into the single table; the note added after it says
			// the figures exclude sales tax.
			SmokeUtils.buildTablesForSales(t, null, null, this.start, this.end, null, null, false, false, null);
			ArrayList<String> linesAfterTable = new ArrayList<>();
			linesAfterTable.add("* The numbers above are before Sales Tax.");
			this.add(dataType, t, addToContent, addAsAttachment, null, linesAfterTable);
		}
	}
	
	/**
	 * Show the dates in the future and in the past also
	 */
	private void buildAccountImportantDates()
	{
		// Two sections come from one build: the important-people table and the table for all other
		// accounts. Each has its own pair of flags, and the build runs if any of the four is on.
		int dataTypeEE = StoreReport.REPORT_DATA_IMPORTANT_CUSTOMER_DATES;
		int dataTypeIP = StoreReport.REPORT_DATA_IMPORTANT_CUSTOMER_DATES_IMPORTANT_PEOPLE;
		boolean addToContentEveryoneElse = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataTypeEE));
		boolean addAsAttachmentEveryoneElse = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataTypeEE));
		boolean addToContentImportantPeople = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataTypeIP));
		boolean addAsAttachmentImportantPeople = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataTypeIP));
		if (addToContentEveryoneElse || addAsAttachmentEveryoneElse || addToContentImportantPeople || addAsAttachmentImportantPeople)
		{
			// Daily reports look 1 day back and 1 day ahead. Other types look back over the
			// report's whole days and not ahead at all: for a start at midnight on day 1 and an
			// end late on day 31, daysBetween gives 30.
			int past = 1;
			int future = 1;
			if (this.reportType != REPORT_DAILY)
			{
				future = 0;
				past = Days.daysBetween(this.start, this.end).getDays();
			}
			
			HBTable tImportantPeople = null;
			HBTable tEveryoneElse = new HBTable(AccountImportantDate.getMetaData(this.user, this, AccountImportantDate.MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL));
			// Account discount levels that count as important for this report type; the list is
			// empty when the property is missing.
			LinkedList<Integer> accountDiscountLevelsForImportantPeopleTable = getImportantAccounts(this.reportType);
			
			// Only show this table if we have to
			if ((addToContentImportantPeople || addAsAttachmentImportantPeople) && accountDiscountLevelsForImportantPeopleTable != null && accountDiscountLevelsForImportantPeopleTable.size() > 0)
			{
				tImportantPeople = new HBTable(AccountImportantDate.getMetaData(this.user, this, AccountImportantDate.MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL));
			}
			
			SmokeUtils.buildAccountImportDateTable(tImportantPeople, tEveryoneElse, past, future, true, accountDiscountLevelsForImportantPeopleTable);
			// Only add this if we exist
			if (tImportantPeople != null)
			{
				this.add(dataTypeIP, tImportantPeople, addToContentImportantPeople, addAsAttachmentImportantPeople);
			}
			// Always add this
			this.add(dataTypeEE, tEveryoneElse, addToContentEveryoneElse, addAsAttachmentEveryoneElse);
		}
	}
	
	/**
	 * Show all the new accounts!
	 * @return the table created
	 */
	private HBTable buildNewAccounts()
	{
		// Returns null when both flags are off. buildNewAccountsByUser treats that as a cue to
		// load the data itself.
		int dataType = StoreReport.REPORT_DATA_ACCOUNT_NEW_WITH_CONSENTS;
		HBTable tNewAccounts = null;
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			tNewAccounts = new HBTable(AccountConsent.getMetaData(this.user, this, AccountConsent.MDI_BASIC_WITH_CONSENT));
			SmokeUtils.buildAccountImportDateTableAccountStartDate(tNewAccounts, this.start, this.end);
			int cNotInvitedYet = 0;
			int cOptedOut = 0;
			int cInvited = 0;
			int cGraylist = 0;
			int cOptedIn = 0;
			int cUnknown = 0;
			ArrayList<String> linesBeforeTable = new ArrayList<>();
			// Tallies the SMS consent status of each new account. A null status counts as Unknown,
			// and values other than 0 to 4 are counted under no label.
			for (HBObject hbo : tNewAccounts.getObjects())
			{
				AccountConsent ac = (AccountConsent) hbo;
				if (ac.getSMSConsentStatus() == null)
				{
					cUnknown++;
				}
				else if (ac.getSMSConsentStatus().equals(0))
				{
					cNotInvitedYet++;
				}
				else if (ac.getSMSConsentStatus().equals(2))
				{
					cOptedOut++;
				}
				else if (ac.getSMSConsentStatus().equals(1))
				{
					cInvited++;
				}
				else if (ac.getSMSConsentStatus().equals(3))
				{
					cGraylist++;
				}
				else if (ac.getSMSConsentStatus().equals(4))
				{
					cOptedIn++;
				}
			}
			// Only non-zero counts are listed, in this display order rather than the order of the
			// checks above.
			if (cUnknown > 0)
			{
				linesBeforeTable.add("Unknown = " + cUnknown);
			}
			if (cNotInvitedYet > 0)
			{
				linesBeforeTable.add("Not Invited Yet = " + cNotInvitedYet);
			}
			if (cInvited > 0)
			{
				linesBeforeTable.add("Invited = " + cInvited);
			}
			if (cOptedIn > 0)
			{
				linesBeforeTable.add("Opted In = " + cOptedIn);
			}
			if (cGraylist > 0)
			{
				linesBeforeTable.add("Gray List = " + cGraylist);
			}
			if (cOptedOut > 0)
			{
				linesBeforeTable.add("Opted Out = " + cOptedOut);
			}
			// The row count covers every new account, including any whose status matched no label.
			linesBeforeTable.add("Total New Customers For Period = " + tNewAccounts.getRowCount());
			linesBeforeTable.add("&nbsp;");
			// Three separate counts for the same range. Both percentages divide by the overall
			// count: 40 transactions with an account out of 160 gives 0.25, shown with 2 decimals.
			int transCount = SmokeUtils.getDB().getTransactionCount(this.start, this.end, null);
			int transCountNoAccount = SmokeUtils.getDB().getTransactionCountNoAccount(this.start, this.end);
			int transCountHasAccount = SmokeUtils.getDB().getTransactionCountHasAccount(this.start, this.end);
			linesBeforeTable.add("Total Transactions = " + transCount);
			linesBeforeTable.add("Transactions With Account = " + transCountHasAccount + " [" + Utils.formatPercentage(2, transCountHasAccount / (double) transCount) + "]");
			linesBeforeTable.add("Transactions Without Account = " + transCountNoAccount + " [" + Utils.formatPercentage(2, transCountNoAccount / (double) transCount) + "]");
			this.add(dataType, tNewAccounts, addToContent, addAsAttachment, linesBeforeTable, null);
		}
		return tNewAccounts;
	}
	
	/**
	 * Breaks the new accounts down by the user who opened them
	 * @param tNewAccountsData already built table, can be null
	 */
	private void buildNewAccountsByUser(HBTable tNewAccountsData)
	{
		int dataType = StoreReport.REPORT_DATA_ACCOUNT_NEW_WITH_CONSENTS_BY_USER;
		// Loads the new accounts for the range when the caller passes null; this happens before
		// the flags are checked.
		if (tNewAccountsData == null)
		{
			tNewAccountsData = new HBTable(AccountConsent.getMetaData(this.user, this, AccountConsent.MDI_BASIC_WITH_CONSENT));
			SmokeUtils.buildAccountImportDateTableAccountStartDate(tNewAccountsData, this.start, this.end);
		}
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			HBTable tNewAccounts = new HBTable(AccountConsentStatisticsByUser.getMetaData(this.user, this, AccountConsentStatisticsByUser.MDI_BASIC));
			// Every employee who rang up a transaction in the range gets rows, even if they opened
			// no accounts. Rows that stay empty are dropped further down.
			HashSet<Integer> employees = SmokeUtils.getDB().getIds("select distinct(employeeId) from transaction where date >= ? and date <= ?", this.start, this.end);
			
			// Totals across all users, split into takeout and stay
			AccountConsentStatisticsByUser acsTotalTotal = new AccountConsentStatisticsByUser(null, this.start, this.end, null);
			AccountConsentStatisticsByUser acsTotalTakout = new AccountConsentStatisticsByUser(null, this.start, this.end, true);
			AccountConsentStatisticsByUser acsTotalStay = new AccountConsentStatisticsByUser(null, this.start, this.end, false);
			LinkedHashMap<String, AccountConsentStatisticsByUser> stats = new LinkedHashMap<>();
			// The system user's three rows go in first, so the LinkedHashMap lists them ahead of
			// the employees.
			HBUser uHB = (HBUser) SystemAccess.getSolvitorBAEUser();
			AccountConsentStatisticsByUser acsHBTotal = new AccountConsentStatisticsByUser(uHB, this.start, this.end, null);
			AccountConsentStatisticsByUser acsHBTakout = new AccountConsentStatisticsByUser(uHB, this.start, this.end, true);
			AccountConsentStatisticsByUser acsHBStay = new AccountConsentStatisticsByUser(uHB, this.start, this.end, false);
			stats.put(acsHBTotal.getKey(), acsHBTotal);
			stats.put(acsHBTakout.getKey(), acsHBTakout);
			stats.put(acsHBStay.getKey(), acsHBStay);
			// Each employee gets a total row, a takeout row and a stay row, keyed by getKey. A
			// later put with an equal key replaces the earlier entry.
			for (Integer userId : employees)
			{
				HBUser u = SMoKEMetaData.getUserById(userId);
				AccountConsentStatisticsByUser acsTotal = new AccountConsentStatisticsByUser(u, this.start, this.end, null);
				AccountConsentStatisticsByUser acsTakout = new AccountConsentStatisticsByUser(u, this.start, this.end, true);
				AccountConsentStatisticsByUser acsStay = new AccountConsentStatisticsByUser(u, this.start, this.end, false);
				stats.put(acsTotal.getKey(), acsTotal);
				stats.put(acsTakout.getKey(), acsTakout);
				stats.put(acsStay.getKey(), acsStay);
			}
			// Each account is added to the row matching its key and to its user's total row via
			// getTotalKey. An account whose user has no row in stats reaches only the store-wide
			// totals.
			for (HBObject hbo : tNewAccountsData.getObjects())
			{
				AccountConsent ac = (AccountConsent) hbo;
				AccountConsentStatisticsByUser userTakeOutStay = stats.get(ac.getKey());
				if (userTakeOutStay != null)
				{
					userTakeOutStay.addConsent(ac);
				}
				AccountConsentStatisticsByUser userTotal = stats.get(ac.getTotalKey());
				if (userTotal != null)
				{
					userTotal.addConsent(ac);
				}
				// Store-wide takeout and stay are split by getInviteTakeout, and every account
				// also adds to the overall total.
				if (ac.getInviteTakeout())
				{
					acsTotalTakout.addConsent(ac);
				}
				else
				{
					acsTotalStay.addConsent(ac);
				}
				acsTotalTotal.addConsent(ac);
			}
			// User rows with no entries are left out. The employee rows follow the iteration order
			// of the HashSet of ids.
			for (AccountConsentStatisticsByUser acs : stats.values())
			{
				if (acs.hasEntries())
				{
					tNewAccounts.addRow(acs);
				}
			}
			// Totals go last
			tNewAccounts.addRow(acsTotalTakout);
			// The three store-wide rows are added even when empty, so the table always ends with
			// takeout, stay and total.
			tNewAccounts.addRow(acsTotalStay);
			tNewAccounts.addRow(acsTotalTotal);
			this.add(dataType, tNewAccounts, addToContent, addAsAttachment, null, null);
		}
	}
	
	/**
	 * Add's an employee hours table
	 */
	private void buildPayroll()
	{
		int dataType = StoreReport.REPORT_DATA_PAYROLL;
		boolean addToContent = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddToContent(dataType));
		boolean addAsAttachment = SMoKEProperties.getBooleanValueTrueIfMissing(this.getPropertyNameAddAsAttachment(dataType));
		if (addToContent || addAsAttachment)
		{
			// Uses the employee-hours layout without the paid columns and sets the default sort to
			// column 4 before filling the table for start to end.
			HBTable t = new HBTable(EmployeeHours.getMetaData(this.user, this, EmployeeHours.MDI_EMPLOYEE_HOURS_WITHOUT_PAID_COLUMNS));
			t.setDefaultSortColumn(4, true);
			SmokeUtils.buildTableEmployeeHoursForDate(t, this.start, this.end, null);
			this.add(dataType, t, addToContent, addAsAttachment);
		}
	}
	
	/**
	 * Instance shortcut that supplies this.reportType to the static name builder.
	 */
	private String getPropertyNameAddToContent(int dataType)
	{
		return StoreReport.getPropertyNameAddToContent(dataType, this.reportType);
	}
	
	/**
	 * Instance shortcut that supplies this.reportType to the static name builder.
	 */
	private String getPropertyNameAddAsAttachment(int dataType)
	{
		return StoreReport.getPropertyNameAddAsAttachment(dataType, this.reportType);
	}
	
	/**
	 * The report type goes in as written and the data type upper-cased, so Daily and Discounts
	 * give "PROPERTY_STORE_REPORT_ADD_TO_CONTENT_Daily Report_DISCOUNTS". An index outside either
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public static String getPropertyNameAddToContent(int dataType, int reportType)
	{
		return "PROPERTY_STORE_REPORT_ADD_TO_CONTENT_" + StoreReport.REPORT_STRINGS[reportType] + "_" + StoreReport.REPORT_DATA_STRINGS[dataType].toUpperCase();
	}
	
	/**
	 * Same layout as the content name with ADD_AS_ATTACHMENT in place of ADD_TO_CONTENT, so each
	 * section and report type pair has two independent settings.
	 */
	public static String getPropertyNameAddAsAttachment(int dataType, int reportType)
	{
		return "PROPERTY_STORE_REPORT_ADD_AS_ATTACHMENT_" + StoreReport.REPORT_STRINGS[reportType] + "_" + StoreReport.REPORT_DATA_STRINGS[dataType].toUpperCase();
	}
	
	/**
	 * For sections with no text around the table.
	 */
	private void add(int dataType, HBTable t, boolean addToContent, boolean addAsAttachment)
	{
		this.add(dataType, t, addToContent, addAsAttachment, null, null);
	}
	
	/**
	 * The body is written first and the file second. With both flags on, the same table and lines
	 * appear in both places.
	 */
	private void add(int dataType, HBTable t, boolean addToContent, boolean addAsAttachment, ArrayList<String> linesBeforeTable, ArrayList<String> linesAfterTable)
	{
		if (addToContent)
		{
			this.addToContent(dataType, t, linesBeforeTable, linesAfterTable);
		}
		if (addAsAttachment)
		{
			this.addAsAttachment(dataType, t, linesBeforeTable, linesAfterTable);
		}
	}
	
	/**
	 * The heading and the lines before the table are large, bold and centered, while the lines
	 * after the table are plain; two breaks separate this from the next section.
	 */
	private void addToContent(int dataType, HBTable t, ArrayList<String> linesBeforeTable, ArrayList<String> linesAfterTable)
	{
		this.addLineCenterBoldLarge(StoreReport.REPORT_DATA_STRINGS[dataType]);
		if (linesBeforeTable != null)
		{
			for (String line : linesBeforeTable)
			{
				this.addLineCenterBoldLarge(line);
			}
		}
		this.addTable(t);
		if (linesAfterTable != null)
		{
			for (String line : linesAfterTable)
			{
				this.addLine(line);
			}
		}
		this.addLineBreak();
		this.addLineBreak();
	}
	
	private void addAsAttachment(int dataType, HBTable t, ArrayList<String> linesBeforeTable, ArrayList<String> linesAfterTable)
	{
		// The file is named after the section and the suffix, such as "Payroll-" followed by the
		// suffix, so a later report with the same suffix writes over it.
		this.files.add(this.createFile(StoreReport.REPORT_DATA_STRINGS[dataType] + "-" + this.fileSuffix, t, linesBeforeTable, linesAfterTable));
	}
	
	private File createFile(String fileName, HBTable table, ArrayList<String> linesBeforeTable, ArrayList<String> linesAfterTable)
	{
		// The path is relative to the working directory, so the data/temp folder is resolved from
		// wherever the process runs.
		File f = new File("./data/temp/" + fileName + ".csv");
		String s = "";
		if (linesBeforeTable != null)
		{
			for (String line : linesBeforeTable)
			{
				// A line before the table that contains a comma is wrapped in quotes so it stays
				// one CSV field; "Total = $1,234.00" would otherwise split in two.
				if (line.contains(","))
				{
					s += "\"" + line + "\"";
				}
				else
				{
					s += line;
				}
				s += "\r\n";
			}
		}
		// The table text sits between the two groups of lines, and every added line ends with
		// CRLF.
		s += Utils.convertTableToString(table);
		if (linesAfterTable != null)
		{
			for (String line : linesAfterTable)
			{
				// XXX Would be nice to add in processing here
				s += line.replaceAll(",", " ");
				// Lines after the table are kept to one field by replacing commas with spaces
				// rather than quoting them.
				s += "\r\n";
			}
		}
		Utils.writeString(f, s);
		return f;
	}
	
	private String getDateString()
	{
		// Used by both the body header and the subject, so both show the same period text.
		if (this.reportType == REPORT_DAILY)
		{
			return Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(this.start.getMillis());
		}
		return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.start.getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.end.getMillis());
	}
	
	private void send(LinkedList<File> files, String failed)
	{
		// A LinkedHashSet per field keeps database order and drops an address repeated within the
		// same field.
		LinkedHashSet<String> to = new LinkedHashSet<>();
		LinkedHashSet<String> cc = new LinkedHashSet<>();
		LinkedHashSet<String> bcc = new LinkedHashSet<>();
		// Download all the email addresses
		to.addAll(SmokeUtils.getDB().getExternalEmail("TO", "Store Reports"));
		cc.addAll(SmokeUtils.getDB().getExternalEmail("CC", "Store Reports"));
		bcc.addAll(SmokeUtils.getDB().getExternalEmail("BCC", "Store Reports"));
		
		// Failures!
		if (failed != null && failed.length() > 0)
		{
			// The failure list must go into the body before getEmailContent is called below, or it
			// would not reach the email.
			this.addBlankLine();
			this.addLine("FAILED REPORTS");
			this.addLine(failed);
			this.addBlankLine();
			this.addBlankLine();
		}
		
		MessageExternal sm = new MessageExternal(true, to, cc, bcc, this.getSubject(), this.getEmailContent());
		// Every CSV created by addAsAttachment is attached; the list is empty when no section
		// chose attachments.
		sm.setAttachmentLocation(files);
		SmokeUtils.sendEmail(sm);
	}
	
	public String getSubject()
	{
		// Reads the store again rather than using the constructor's copy, and adds the title and
		// the same period text as the header.
		return SMoKEMetaData.getSystemName() + " Store Report - " + SmokeUtils.getStore().getName() + " - " + this.title + " - " + this.getDateString();
	}
	
	// =========================================================
	// Callback objects	
	// =========================================================
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		
	}
	
	/**
	 * The callbacks do nothing, because report tables are only rendered and exported.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		
	}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		
	}
	
	// =========================================================
	// Report related methods
	// =========================================================
	
	public static void sendReports()
	{
		// Every report below is dated from this single reporting day, so a run that calls this
		// method once can trigger several reports.
		DateTime now = SmokeUtils.getDayForReporting();
		if (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REPORTS_EMAIL_DAILY"))
		{
			// The daily suffix combines the year, the day of year and a file-name-safe date.
			String fileSuffix = "D-" + now.getYear() + "-" + now.getDayOfYear() + " - Daily Report - " + Constants.TIME_FORMAT_FULL_DATE_FOR_FILE_NAME.format(now.getMillis());
			new StoreReport(StoreReport.REPORT_DAILY, fileSuffix, "Daily Report", Utils.getStartOfDayForDate(now), Utils.getEndOfDayForDate(now));
		}
		// 6 - Saturday
		if (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REPORTS_EMAIL_WEEKLY") && now.getDayOfWeek() == 6)
		{
			// Not worth getting snazzy here (Starting 12am Sunday, to report ending Saturday @ midnight)
			DateTime start = Utils.getStartOfDayForDate(now.minusDays(6));
			// Joda's day-of-week 6 is Saturday, so the week runs from Sunday, six days back, to
			// the end of Saturday: seven days.
			DateTime end = Utils.getEndOfDayForDate(now);
			// The week number in the suffix and title comes from Joda's week of weekyear.
			String fileSuffix = "W-" + now.getYear() + "-" + now.getWeekOfWeekyear() + " - Weekly Report - " + Constants.TIME_FORMAT_FULL_DATE_FOR_FILE_NAME.format(start.getMillis()) + "-" + Constants.TIME_FORMAT_FULL_DATE_FOR_FILE_NAME.format(end.getMillis());
			new StoreReport(StoreReport.REPORT_WEEKLY, fileSuffix, now.getYear() + " - Week #" + now.getWeekOfWeekyear() + " Report", start, end);
		}
		// The month bounds are computed outside the monthly check but are used only by it.
		DateTime startOfMonth = Utils.getFirstDateOfMonth(now);
		DateTime endOfMonth = Utils.getLastDayOfMonth(now, true);
		boolean endOfMonthSent = false;
		if (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REPORTS_EMAIL_MONTHLY"))
		{
			// Only on the last day of the month
			if (now.getDayOfMonth() == endOfMonth.getDayOfMonth())
			{
				// Runs only when the reporting day is the last day of its month, such as 30 for
				// April.
				String strMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
				String fileSuffix = "M-" + now.getYear() + "-" + now.getMonthOfYear() + " - Monthly Report - " + strMonth;
				new StoreReport(StoreReport.REPORT_MONTHLY, fileSuffix, now.getYear() + " " + strMonth + " Report", Utils.getStartOfDayForDate(startOfMonth), Utils.getEndOfDayForDate(endOfMonth));
				// Set only when a monthly report is sent, so turning off the monthly property also
				// stops the quarterly and annual reports.
				endOfMonthSent = true;
			}
		}
		// Only do these reports when necessary
		if (endOfMonthSent)
		{
			if (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REPORTS_EMAIL_QUARTERLY"))
			{
				// Months 3, 6, 9 and 12 end the quarters, so the quarterly report goes out with
				// that month's monthly report.
				if (now.getMonthOfYear() == 3 || now.getMonthOfYear() == 6 || now.getMonthOfYear() == 9 || now.getMonthOfYear() == 12)
				{
					LOGGER.info(now);
					// The quarter's start and end come from Quarter, then are widened to whole
					// days.
					Quarter q = Quarter.getQuarterForDate(now);
					String fileSuffix = "Q-" + now.getYear() + "-" + q.getQuarter() + " - Quarterly Report";
					new StoreReport(StoreReport.REPORT_QUARTERLY, fileSuffix, q.getQuarterString() + " Report", Utils.getStartOfDayForDate(q.getStart()), Utils.getEndOfDayForDate(q.getEnd()));
				}
			}
			if (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REPORTS_EMAIL_ANNUALLY"))
			{
				if (now.getMonthOfYear() == 12)
				{
					// The annual report goes with December's monthly report and covers the year's
					// first to last date.
					String fileSuffix = "A-" + now.getYear() + " - Annual Report";
					new StoreReport(StoreReport.REPORT_ANNUALLY, fileSuffix, now.getYear() + " Annual Report", Utils.getFirstDateOfYear(now.getYear()), Utils.getLastDateOfYear(now.getYear()));
				}
			}
		}
	}
	
	public static LinkedList<Integer> getImportantAccounts(int reportType)
	{
		// Important accounts are stored per report type under names such as
		// "PROPERTY_STORE_REPORT_IMPORTANT_PEOPLE_Weekly Report", and the result is empty when the
		// property is missing.
		return SMoKEProperties.getLinkedListIntegerValueEmptyIfMissing("PROPERTY_STORE_REPORT_IMPORTANT_PEOPLE_" + REPORT_STRINGS[reportType]);
	}
	
	public static void setImportantAccounts(int reportType, LinkedList<Integer> importantAccounts)
	{
		// Writes under the same name that getImportantAccounts reads, so the two must keep the
		// same prefix and REPORT_STRINGS entry.
		SMoKEProperties.setValue("PROPERTY_STORE_REPORT_IMPORTANT_PEOPLE_" + REPORT_STRINGS[reportType], importantAccounts);
	}
}
