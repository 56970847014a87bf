/*
 * Gathers the fixed values the point-of-sale program shares in one class of static fields:
 * reserved item and product-type ids, status and type codes, UI colors and labels, date and number
 * formats, property keys, and store and item ids. Several int codes act as indexes into a String
 * array declared nearby, such as ORDER_TYPE_* into ORDER_TYPES, TAX_FREQUENCY_* into
 * FREQUENCY_ARRAY, AMOUNT_* into AMOUNT_TYPE and CONTACT_TYPE_* into CONTACT_TYPES, so the code
 * values and the array order must change together. Fields without final can be reassigned by any
 * code at runtime, and every reader then sees the new value.
 */
package com.solvitor.smoke.pos.common;

import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;

import java.awt.Color;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Holds only static members, so callers read the values through the class name and never need an
 * instance.
 */
public class Constants {

	// ****************************************
	// * BELOW ARE THE VARIABLES TO CHANGE *
	// ****************************************

	// BYPASS LOGIN
	// When true, the login is skipped.
	public static boolean BYPASS_LOGIN = false;

	// Database host used when running offline.
	public static final String MASTER_DATABASE_IP_OFFLINE = "localhost";

	// ****************************************
	// * ABOVE ARE THE VARIABLES TO CHANGE *
	// ****************************************

	public static int BRAND_UNKNOWN = -1;
	/**
	 * Zero marks an unknown product type, and the negative values mark system types that split
	 * taxable from non-taxable, apart from the positive ids used for ordinary types.
	 */
	public static int PRODUCT_TYPE_UNKNOWN = 0;
	public static int PRODUCT_TYPE_SYSTEM_TAXABLE = -1;
	public static int PRODUCT_TYPE_SYSTEM_NON_TAXABLE = -2;

	// TODO make not static
	public static int PRODUCT_TYPE_ID_CIGARX = 1;
	
	// TODO update in database.
	// make not static
	public static int SYSTEM_PRODUCT_TYPE_CIGARX = 1;
	/**
	 * The system product type codes run from 1 to 5, and the cigar code shares the value 1 with
	 * PRODUCT_TYPE_ID_CIGARX above; none of these are final.
	 */
	public static int SYSTEM_PRODUCT_TYPE_PIPE_TOBACCO = 2;
	public static int SYSTEM_PRODUCT_TYPE_ACCESSORY = 3;
	public static int SYSTEM_PRODUCT_TYPE_CUTTER = 4;
	public static int SYSTEM_PRODUCT_TYPE_LIGHTER = 5;

	// MESSAGE TYPES
	public static final int MESSAGE_TEXT = 1;
	/**
	 * Message kinds are numbered 1 to 3.
	 */
	public static final int MESSAGE_SYSTEM = 2;
	public static final int MESSAGE_EMAIL = 3;
	
	// VIRTUAL GIFT ID
	public static final int ID_VIRTUAL_GIFT_CARD = -1;
	/**
	 * Both gift card ids are negative, and -1 is also the value of BRAND_UNKNOWN and
	 * PRODUCT_TYPE_SYSTEM_TAXABLE, so such a value only has meaning alongside the field it is
	 * compared against.
	 */
	public static final int ID_GIFT_CARD = -2;
	
	// ******************************************
	// * ITEM IDs
	// ******************************************
	// System Reserved
	public static final int ID_PAYMENT_DISCOUNT_OR_FEE = -110;
	/**
	 * Every reserved item id is negative, and each value appears once: -99 to -110 plus -999 for
	 * unknown. They are not in numeric order, because auto gratuity takes -109 and payment
	 * discount or fee takes -110.
	 */
	public static final int ID_COUPON = -99;
	public static final int ID_GRATUITY = -100;
	public static final int ID_GRATUITY_AUTO = -109;
	public static final int ID_MANUFACTURER_TAX = -101;
	public static final int ID_MANUFACTURER_DISCOUNT = -102;
	public static final int ID_MANUFACTURER_SHIPPING = -103;
	public static final int ID_MISCELLANEOUS_NON_TAXABLE = -104;
	public static final int ID_MISCELLANEOUS_TAXABLE = -105;
	public static final int ID_REFUND = -106;
	public static final int ID_DISCOUNT_CUSTOMER = -107;
	public static final int ID_SHIPPING_CUSTOMER = -108;
	public static final int ID_UNKNOWN = -999;

	// TODO - is this attached to a tax card?
	public static final int[] IDS_TO_NOT_LOAD = new int[] {
			ID_MANUFACTURER_TAX,
			ID_MANUFACTURER_DISCOUNT,
			ID_MANUFACTURER_SHIPPING, 
			ID_REFUND,
			ID_UNKNOWN, 
			ID_COUPON 
	};

	/**
	 * Button size in pixels.
	 */
	public static final int GUI_ITEM_BUTTON_SIZE = 165;

	// General flags
	public static final boolean SEND_FREQUENT_REPORTS = true;

	/**
	 * These two are the values passed for an active-only choice: true restricts to active records
	 * and false loads everything.
	 */
	public static final boolean LOAD_ALL = false;
	public static final boolean LOAD_ACTIVE_ONLY = true;
	public static final boolean LOAD_ONLY_ACTIVE_ON_INVENTORY_TAB = false;

	/**
	 * Relative path, resolved against the working directory of the running process.
	 */
	public static final String BACKUP_SCRIPT = "./backup/smokebackup.bat";
	public static final String PANIC_ALERT = "PANIC";

	/**
	 * Web pages for filing sales tax in the two states named.
	 */
	public static final String WEBSITE_SALES_TAX_PA_ETIDES = "https://www.etides.state.pa.us/TaxReturn/FileReturn/SelectTaxSystem";
	public static final String WEBSITE_SALES_TAX_MD_COMPTROLLER_OF_MARYLAND = "https://interactive.marylandtaxes.com/Business/bFile/OSC/SelectApp.aspx";

	/**
	 * The same name is the top directory in APPLICATION_ICON's path.
	 */
	public static final String SOLVITOR_BAE_JAR = "hellasbae";

	// ********************************************
	// * Begin Button Texts
	// ********************************************
	public static String BUTTON_OK = "OK";
	/**
	 * Button labels are not final, so text set at runtime replaces them everywhere they are read
	 * afterwards.
	 */
	public static String BUTTON_SNOOZE = "Snooze";
	public static String BUTTON_IGNORE = "Ignore";
	public static String BUTTON_DELAY_CHECKS_4_HOURS = "Delay 4 Hours";
	public static String BUTTON_DELAY_CHECKS_1_HOUR = "Delay 1 Hour";
	public static String BUTTON_YES = "Yes";
	public static String BUTTON_NO = "No";

	
	/**
	 * Fixed item ids, not final.
	 */
	public static int ITEM_SMOKE_MANAYUNK = 10005472;
	public static int ITEM_HUMIDOUR = 10003534;
	public static int ITEM_EMBARGO = 10001480;
	public static int ITEM_USDS = 10053518;
	
	
	// ********************************************
	// * Begin Colors
	// ********************************************
	public static final Color GRAY = Color.LIGHT_GRAY;
	/**
	 * Taken straight from the AWT named colors.
	 */
	public static final Color GRAY_DARK = Color.DARK_GRAY; 

	/**
	 * Each color is built from red, green and blue channels in the range 0 to 255, so GREEN is a
	 * mid green with red 25, green 127 and blue 25.
	 */
	public static final Color GREEN = new Color(25, 127, 25);
	public static final Color ORANGE = new Color(208, 105, 55);
	public static final Color PURDUE_GOLD = new Color(176, 152, 104);
	public static final Color GREEN_LIGHT = new Color(155, 221, 155);
	public static final Color BLUE = new Color(0, 0, 105);
	public static final Color RED = new Color(255, 46, 46);
	public static final Color RED_DARK = new Color(181, 29, 34);
	public static final Color YELLOW = new Color(229, 218, 61);
	public static final Color PURPLE = new Color(100, 50, 100);

	/**
	 * These are aliases that reference the same Color objects, so editing GRAY or GREEN in the
	 * source also changes the shadow and the selected and not-selected colors.
	 */
	public static final Color COLOR_CONTROL_SHADOW = GRAY;

	public static final Color COLOR_NOT_SELECTED = COLOR_CONTROL_SHADOW;
	public static final Color COLOR_SELECTED = GREEN;
	public static final Color COLOR_NOT_SELECTED_ERROR = RED;
	public static final Color COLOR_NOT_SELECTED_WARNING = YELLOW;

	/**
	 * The two lines of text shown on the login button.
	 */
	public static final String LOGIN_BUTTON_TEXT_1 = "Login to Start Transaction";
	public static final String LOGIN_BUTTON_TEXT_2 = "Click here or press the enter key.";

	/**
	 * The reason strings are compared as exact text.
	 */
	public static final String DISCOUNT_REASON_MANUALLY_SET = "MANUALLY SET";
	public static final String DISCOUNT_REASON_MANUALLY_SET_OVERRIDE = "MANUALLY SET WITH OVERRIDE";
	public static final String DISCOUNT_REASON_ACCOUNT_DISCOUNT = "ACCOUNT DISCOUNT";
	public static final String DISCOUNT_REASON_EMPLOYEE_DISCOUNT = "EMPLOYEE DISCOUNT";
	/**
	 * Unlike the other reasons, this one ends in a space. It therefore equals neither "SYSTEM
	 * SPECIAL" nor "SYSTEM COUPON", yet both start with it, so a startsWith("SYSTEM ") test
	 * matches all three system reasons.
	 */
	public static final String DISCOUNT_REASON_SYSTEM = "SYSTEM ";
	public static final String DISCOUNT_REASON_SYSTEM_SPECIAL = "SYSTEM SPECIAL";
	public static final String DISCOUNT_REASON_SYSTEM_COUPON = "SYSTEM COUPON";

	/**
	 * Key names for the safe's quarters and bills.
	 */
	public static final String SAFE_QUARTERS = "quartersSafe";
	public static final String SAFE_BILLS = "billsSafe";

	
	// TODO - make these changable and account for multiple types.
	public static final String WHOLESALE_INVOICE_PENDING = "PENDING-INV-";
	public static final String WHOLESALE_INVOICE = "INV-";
	public static final String PURCHASE_ORDER = "PO-";
	public static final String RETURN = "RET-";
	public static final String BACKORDER = "BO-";
	
	/**
	 * Prefixes for the analytic and budget order kinds.
	 */
	public static final String ANALYTIC = "ANALYTIC-ORDER-";
	public static final String BUDGET = "BUDGET-ORDER-";
	
	/**
	 * The entries are in the order of the ORDER_TYPE_* codes below, so
	 * ORDER_TYPES[ORDER_TYPE_RETURN] gives "RET-". The pending invoice prefix has no slot here.
	 */
	public static final String[] ORDER_TYPES = new String[] {
			PURCHASE_ORDER,
			RETURN,
			WHOLESALE_INVOICE, 
			BACKORDER,
			ANALYTIC,
			BUDGET
			};
	

	/**
	 * The codes 0 to 5 index ORDER_TYPES; reordering either the codes or the array changes which
	 * prefix each code yields.
	 */
	public static final int ORDER_TYPE_PURCHASE_ORDER = 0;
	public static final int ORDER_TYPE_RETURN = 1;
	public static final int ORDER_TYPE_WHOLESALE_INVOICE = 2;
	public static final int ORDER_TYPE_BACKORDER = 3;
	public static final int ORDER_TYPE_ANALYTIC_ORDER = 4;
	public static final int ORDER_TYPE_BUDGET_ORDER = 5;
	
	/**
	 * The negative value sets it apart from any count or index.
	 */
	public static final int FORCE_UPDATE_TO_CALL_FORWARDING = -1;


	// DRAWER
	public static final int DRAWER_OPENED_FOR_SALES = 0;
	public static final int DRAWER_CLOSED_FOR_SALES = 1;
	// TODO - move to property
	public static final String OPEN_STRING = "open";
	/**
	 * Lower-case words for the drawer opening and closing.
	 */
	public static final String CLOSE_STRING = "close";
	
	// SPECIAL SYMBOLS
	public static final String O_WITH_LINE_UNICODE = "\u014D";

	/**
	 * Joined at compile time into a five-character constant whose middle character is
	 * O_WITH_LINE_UNICODE.
	 */
	public static final String SMOKE_MANAYUNK_LOGO = "ST" + O_WITH_LINE_UNICODE + "RE";
	/**
	 * The degree sign, written as a Unicode escape.
	 */
	public static final String DEGREE_SYMBOL = "\u00B0";

	// SAFE
	public static final int SAFE_DEPOSIT = 0;
	/**
	 * The safe action codes 0 to 3 match the order of the four safe labels below, but no array
	 * ties a code to its label.
	 */
	public static final int SAFE_WITHDRAW = 1;
	public static final int SAFE_EXPENSE = 2;
	public static final int SAFE_PAYROLL = 3;
	// TODO -- move to properties
	public static final String SAFE_DEPOSIT_STRING = "Deposit to Safe";
	public static final String SAFE_WITHDRAWL_STRING = "Withdraw from Safe";
	public static final String SAFE_EXPENSE_STRING = "Expense";
	public static final String SAFE_PAYROLL_STRING = "Payroll";
	/**
	 * Labels for cash added to or taken from the register drawer.
	 */
	public static final String DRAWER_DEPOSIT_STRING = "Add Cash To Drawer";
	public static final String DRAWER_WITHDRAWL_STRING = "Remove Cash From Drawer";
	// TIMECLOCK
	public static final int CLOCKING_IN = 0;
	/**
	 * Direction of a time clock punch.
	 */
	public static final int CLOCKING_OUT = 1;

	// OTHER REPORTING TYPES
	public static final int REPORTING_SALES = 1;
	/**
	 * The reporting codes start at 1, while the RANK_* codes below start at 0.
	 */
	public static final int REPORTING_SALES_WITH_TAX = 2;
	public static final int REPORTING_PROFIT = 3;
	public static final int REPORTING_AVERAGE_TICKET = 4;
	public static final int REPORTING_TICKET_COUNT = 5;
	public static final int REPORTING_COMPS = 6;

	// RANK REPORTING
	public static final int RANK_NUMBER_SOLD = 0;
	/**
	 * Measures that a ranking can sort by.
	 */
	public static final int RANK_COST = 1;
	public static final int RANK_RETAIL = 2;
	public static final int RANK_PROFIT = 3;

	// TAX FREQUENCY STRINGS
	public final static String UNKNOWN = "UNKNOWN";
	/**
	 * Also the labels held in FREQUENCY_ARRAY.
	 */
	public final static String MONTHLY = "MONTHLY";
	public final static String QUARTERLY = "QUARTERLY";
	public final static String ANNUALLY = "ANNUALLY";

	public static final int TAX_FREQUENCY_UNKNOWN = 0;
	/**
	 * The code values index FREQUENCY_ARRAY: 0 is UNKNOWN, 1 QUARTERLY, 2 MONTHLY and 3 ANNUALLY.
	 * Quarterly sits before monthly here, and the array follows the same order.
	 */
	public static final int TAX_FREQUENCY_QUARTERLY = 1;
	public static final int TAX_FREQUENCY_MONTHLY = 2;
	public static final int TAX_FREQUENCY_ANNUALLY = 3;

	// TODO enum
	public static final String[] FREQUENCY_ARRAY = new String[] { UNKNOWN,
			QUARTERLY, MONTHLY, ANNUALLY,

	};

	// CLOCK
	public static final int EMPLOYEE_HOURS_UNPAID = 0;
	/**
	 * Whether clocked hours are paid.
	 */
	public static final int EMPLOYEE_HOURS_PAID = 1;

	/**
	 * Each format is one shared SimpleDateFormat object, built with the default locale and time
	 * zone when the class loads. SimpleDateFormat keeps mutable state while it formats or parses,
	 * so callers on more than one thread must take turns. "MMMM" gives the full month name.
	 */
	public static final SimpleDateFormat TIME_FORMAT_MONTH = new SimpleDateFormat("MMMM");
	public static final SimpleDateFormat TIME_FORMAT_MONTH_NUMBER = new SimpleDateFormat("MM");
	public static final SimpleDateFormat TIME_FORMAT_YEAR = new SimpleDateFormat("yyyy");

	public static final SimpleDateFormat TIME_FORMAT_TIME_DOW_MONTH = new SimpleDateFormat("EEEE MMMM");

	/**
	 * "h" is the 1 to 12 hour without padding, "hh" pads it to two digits, and "HH" uses 0 to 23.
	 * For 21:05 this pattern gives "9:05" with no AM or PM, the HH:mm:ss pattern gives "21:05:00"
	 * and the hh:mm:ss pattern gives "09:05:00".
	 */
	public static final SimpleDateFormat TIME_FORMAT_TIME = new SimpleDateFormat("h:mm");
	public static final SimpleDateFormat TIME_FORMAT_TIME_AM_PM = new SimpleDateFormat("h:mm a");
	public static final SimpleDateFormat TIME_FORMAT_TIME_24_HOUR_HHMMSS = new SimpleDateFormat("HH:mm:ss");
	public static final SimpleDateFormat TIME_FORMAT_TIME_12_HOUR_HHMMSS = new SimpleDateFormat("hh:mm:ss");
	/**
	 * The marker follows an underscore, so 21:05 gives "09:05:00_PM".
	 */
	public static final SimpleDateFormat TIME_FORMAT_TIME_12_HOUR_HHMMSS_WITH_AM_PM = new SimpleDateFormat("hh:mm:ss_a");
	/**
	 * Same pattern as TIME_FORMAT_TIME_AM_PM.
	 */
	public static final SimpleDateFormat TIME_FORMAT_TIME_WITH_AM_PM = new SimpleDateFormat("h:mm a");

	/**
	 * Year-first date with a 12-hour time and marker.
	 */
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM = new SimpleDateFormat("yyyy-MM-dd h:mm a");
	public static final SimpleDateFormat TIME_FORMAT_MONTH_DAY = new SimpleDateFormat("MM/dd");

	// e.g. 20121006-1201
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME = new SimpleDateFormat("yyyyMMdd-HHmm");
	/**
	 * File-name patterns hold no slashes or colons. Because every field has a fixed width with the
	 * year first, names built from them sort alphabetically in time order.
	 */
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_FOR_FILE_NAME = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME = new SimpleDateFormat(
			"yyyyMMdd-HHmmss");

	// e.g. 2012-10-06-1201
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME = new SimpleDateFormat("yyyy-MM-dd-HHmm");
	/**
	 * Dots separate the time fields, so 21:05:09 comes out as "21.05.09".
	 */
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
	/**
	 * Matches the text form of a SQL timestamp: year-month-day, then the 24-hour time with
	 * seconds.
	 */
	public static final SimpleDateFormat TIME_FORMAT_SQL_TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Same pattern as TIME_FORMAT_FULL_DATE below.
	 */
	public static final SimpleDateFormat TIME_FORMAT_SQL_DATE = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Month-first dates that differ only in the separator.
	 */
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES = new SimpleDateFormat("MM-dd-yyyy");
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES = new SimpleDateFormat("MM/dd/yyyy");

	
	/**
	 * Twelve-hour forms; the second has neither seconds nor a marker.
	 */
	public static final SimpleDateFormat TIME_FORMAT_TIME_HUMAN_READABLE = new SimpleDateFormat("hh:mm:ss a");
	public static final SimpleDateFormat TIME_FORMAT_TIME_SIMPLE_HUMAN_READABLE = new SimpleDateFormat("hh:mm");

	/**
	 * "SSS" adds milliseconds as three digits, so 21:05:09.007 gives "09:05:09.007 PM" after the
	 * date.
	 */
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_AND_MILLISECONDS_HUMAN_READABLE = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss.SSS a");
	
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
	/**
	 * Parsing a two-digit year with SimpleDateFormat places it within 80 years before and 20 years
	 * after the moment the format object was created.
	 */
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_2_DIGIT_YEAR_HUMAN_READABLE = new SimpleDateFormat("MM-dd-yy hh:mm a");
	/**
	 * A spaced dash separates the year-first date from the 12-hour time.
	 */
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE = new SimpleDateFormat("yyyy-MM-dd - hh:mm:ss a");
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS = new SimpleDateFormat("yyyy-MM-dd - hh:mm a");
	
	
	/**
	 * "M" leaves the month unpadded while "dd" pads the day, with a two-digit year.
	 */
	public static final SimpleDateFormat TIME_FORMAT_CITIZENS_BANK = new SimpleDateFormat("M/dd/yy");
	
	// ***************************************************************************
	// Start new for upgrade
	// ***************************************************************************
	// Note that this has the same pattern as TIME_FORMAT_SQL_DATE
	public static final SimpleDateFormat TIME_FORMAT_FULL_DATE = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Four or more pattern letters give the full form, so "EEEEE" prints the whole day name, such
	 * as "Saturday".
	 */
	public static final SimpleDateFormat TIME_FORMAT_DAY_OF_WEEK = new SimpleDateFormat("EEEEE");
	
	/**
	 * A Joda formatter. Unlike the SimpleDateFormat fields it is immutable, and it produces or
	 * reads text such as "09:05 PM".
	 */
	public static final DateTimeFormatter TIME_FORMAT_TIME_OBJECT = DateTimeFormat.forPattern("hh:mm a");

	
	// ***************************************************************************
	// END new for upgrade
	// ***************************************************************************

	// CURRENCY
	// Java currency format
	public static final Format CURRENCY = NumberFormat.getCurrencyInstance(Locale.US);
	/**
	 * Fixed to US formatting. For example, CURRENCY turns 1234.5 into "$1,234.50" and PERCENTAGE
	 * turns 0.25 into "25%". INTEGER rounds half-even, so 2.5 gives "2" and 3.5 gives "4". Because
	 * the declared type is Format, NumberFormat-only methods need a cast.
	 */
	public static final Format PERCENTAGE = NumberFormat.getPercentInstance(Locale.US);
	public static final Format INTEGER = NumberFormat.getIntegerInstance(Locale.US);

	// ***********************************************************
	// *********************************************************
	// MyText Related Constants
	// ***********************************************************
	public static final Long KOSTA_CELL_NUMBER = 5555550100L;
	/**
	 * The Long is concatenated as its decimal digits with no suffix, and the short and long forms
	 * are built from the same expression, so they are equal.
	 */
	public static final String KOSTA_CELL_EMAIL_SHORT = KOSTA_CELL_NUMBER + "@msg.fi.google.com";
	public static final String KOSTA_CELL_EMAIL_LONG = KOSTA_CELL_NUMBER + "@msg.fi.google.com";

	public static final String LAMB_CELL_EMAIL_SHORT = "5555550101L@sms.cricketwireless.net";
	public static final String LAMB_CELL_EMAIL_LONG = "5555550101L@mms.cricketwireless.net";

	public static final String MITCH_CELL_EMAIL_SHORT = "5555550102@vtext.com";
	public static final String MITCH_CELL_EMAIL_LONG = "5555550102@vzwpix.com";

	/**
	 * Relative path, resolved against the working directory.
	 */
	public static final String LOCAL_LICENSE_FILE = "./data/lic.lic";

	// Printers
	public static final int OTP_APPLY_AT_STICK_PRICING = 1;

	/**
	 * Drawer connection kinds 0 to 2, with 0 for none.
	 */
	public static final int NO_DRAWER = 0;
	public static final int USB_DRAWER = 1;
	public static final int PRINTER_DRAWER = 2;

	// labels
	public static final int LABEL_SMALL = 1;
	/**
	 * Label size codes.
	 */
	public static final int LABEL_MEDIUM = 2;
	
	// TABLE TOOLS
	public static final String TABLE_BLANK_ROW_IN_HEADER = "&nbsp;<br>";
	
	
	// TODO update the enum arrays.
	public static final String BIRTHDAY_ACQUIRED_2D_SCANNER = "2D Scanner";
	/**
	 * Labels for how a birthday was obtained.
	 */
	public static final String BIRTHDAY_ACQUIRED_MANUALLY_KEYED = "Manually Keyed";
	public static final String BIRTHDAY_ACQUIRED_MAG_STRIP = "Mag Strip";
	public static final String BIRTHDAY_ACQUIRED_ACCOUNT = "Account";
	public static final String BIRTHDAY_ACQUIRED_LOYALTY = "Loyalty";
	public static final String BIRTHDAY_ACQUIRED_OVER_35_BYPASS = "Bypass - Over 35";

	/**
	 * Kinds of reporting interval, stored as text.
	 */
	public static final String AMBIGUOUS_INTERVAL_TYPE_LAST_X_DAYS = "LAST_X_DAYS";
	public static final String AMBIGUOUS_INTERVAL_TYPE_LAST_X_QUARTER = "LAST_X_QUARTER";
	public static final String AMBIGUOUS_INTERVAL_TYPE_YEAR_AND_SPECIFIC_QUARTER = "YEAR_AND_SPECIFIC_QUARTER";
	public static final String AMBIGUOUS_INTERVAL_TYPE_PREVIOUS_SPECIFIC_INTERVAL = "PREVIOUS_SPECIFIC_INTERVAL"; // Last summer for example. (must give year)
	public static final String AMBIGUOUS_INTERVAL_TYPE_CUSTOM_INTERVAL = "CUSTOM";

	/**
	 * Host names listed as development machines.
	 */
	public static final String[] DEV_MACHINES = {
			"dev-1.example", 
			"dev-2.example", 
			"dev-3.example", 
			"dev-4.example"
	};
	
	
	/**
	 * Keys for looking up printer settings.
	 */
	public static final String PROPERTY_PRINTER_RECEIPT = "printer_receipt";
	public static final String PROPERTY_PRINTER_ONLINE_ORDER = "printer_online_order";
	public static final String PROPERTY_PRINTER_HOOKAH = "printer_hookah";
	public static final String PROPERTY_PRINTER_8x11 = "printer_8x11";
	public static final String PROPERTY_PRINTER_STICK_LABEL = "printer_stick_label";
	public static final String PROPERTY_PRINTER_BOX_LABEL = "printer_box_label";
	
	
	// CUSTOMER FLAGS
	public static final String UNKNOWN_SERVICE_PROVIDER = "UNKNOWN";
	
	
	/**
	 * Negative filter values sit apart from any real positive account or organization id. The -100
	 * value below equals ID_GRATUITY but is used for a different purpose.
	 */
	public static final int GET_TRANSACTIONS_ALL_WITH_AN_ACCOUNT = -33;
	public static final int GET_TRANSACTIONS_ALL_WITHOUT_AN_ACCOUNT = -22;
	
	public static final int GET_TRANSACTIONS_ALL_TAX_EXEMPT = -100;
	/**
	 * Built when the class initializes. An exception from this constructor would fail
	 * initialization of the whole class, after which every read of a Constants field throws.
	 */
	public static final TaxExemptOrganization ALL_TAX_EXEMPT_ORGS = new TaxExemptOrganization(GET_TRANSACTIONS_ALL_TAX_EXEMPT, "All Tax Exempt & Out of State Transactions", null, null, null,  null,1);
	
	/**
	 * Names of item search fields, not final; "PwQ" is used as it stands.
	 */
	public static String FIELD_ITEM_NAME = "ITEM_NAME";
	public static String FIELD_ITEM_NAME_SHORT = "ITEM_NAME_SHORT";
	public static String FIELD_BRAND_NAME = "BRAND_NAME";
	public static String FIELD_BRAND_ID = "BRAND_ID";
	public static String FIELD_PRODUCT_TYPE_ID = "PRODUCT_TYPE_ID";
	public static String FIELD_SEARCH_STRING = "SEARCH_STRING";
	public static String FIELD_ITEM_SKU_PACKAGING_WITH_QUANTITY = "PwQ";
	
	
	/**
	 * A MySQL TIMESTAMP ends partway through 2038, so 2037 is the last year that lies wholly
	 * inside its range.
	 */
	public static int MYSQL_TIMESTAMP_MAX_YEAR = 2037;
	/**
	 * A fraction rather than a percent, so 100 times .40260 gives 40.26. It is not final.
	 */
	public static double FET_RATE = .40260; 

	// EMAIL SENTING METHOD
	public static final String SEND_EMAIL_NONE = "NONE";
	/**
	 * How an address is placed on an outgoing email, with NONE leaving it off.
	 */
	public static final String SEND_EMAIL_TO = "TO";
	public static final String SEND_EMAIL_CC = "CC";
	public static final String SEND_EMAIL_BCC = "BCC";
	
	
	/**
	 * Ends in a slash, so page names can be appended directly.
	 */
	public static final String HELP_ROOT_URL = "https://docs.example/help/";
	
	
	/**
	 * Two ways of assigning tips.
	 */
	public static final int TIPS_SPLIT_EVENLY_BETWEEN_THOSE_CLOCKED_IN = 1;
	public static final int TIPS_ASSIGN_TO_WHOEVER_INPUTS = 2;
	
	
	/**
	 * Rounding methods named by text.
	 */
	public static final String ROUND_METHOD_NONE = "NONE";
	public static final String ROUND_METHOD_ROUND_UP_TO_QUARTER = "ROUND_UP_TO_QUARTER";
	public static final String ROUND_METHOD_CUSTOM = "CUSTOM";
	public static final String ROUND_METHOD_ROUND_UP_TO_END_IN_TWO_DIGITS = "ROUND_UP_TO_END_IN_TWO_DIGITS";

	// ONLINE STORE STUFF
	public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_PRODUCT_TYPE_PRICING_MODEL = 0;
	/**
	 * In each online store group, code 0 hands the choice to the product type model and the higher
	 * codes override it.
	 */
	public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_STORE_PRICING = 1;
	public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_STORE_PRICING_WITH_DISCOUNT = 2;
	public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_MANUALLY_SET_PRICE = 3;
	
	public static final int ONLINE_STORE_CONFIG_QOH_PRODUCT_TYPE_QOH_MODEL = 0;
	public static final int ONLINE_STORE_CONFIG_QOH_ITEM_QOH = 1;
	public static final int ONLINE_STORE_CONFIG_QOH_MANUALLY_SET_QOH = 2;

	public static final int ONLINE_STORE_CONFIG_DISPLAY_ITEM_FILTERING_MODEL = 0;
	public static final int ONLINE_STORE_CONFIG_DISPLAY_SHOW = 1;
	public static final int ONLINE_STORE_CONFIG_DISPLAY_HIDE = 2;
	
	

	// STAX CONSTANTS
	public static final String SALES_TAX_CALCUATION_METHOD_2 = "SALES_TAX_CALCUATION_METHOD_2";
	
	/**
	 * An absolute Windows path.
	 */
	public static final String APPLICATION_ICON = "C:/hellasbae/data/images/misc/TORO-ICON-2.ico"; 
	
	
	/**
	 * Export file kinds.
	 */
	public static final int FILE_TYPE_HTML = 0;
	public static final int FILE_TYPE_CSV = 1;
	public static final int FILE_TYPE_TXT = 2;

	
	// The 2 hookah batch(es)
	public static final int SMOKE_HOOKAH_BASIC = 10005863;
	/**
	 * Item ids of the two hookah batches.
	 */
	public static final int SMOKE_HOOKAH_PREMIUM = 10005862;

	// Account types
	// TODO - list them out here as they are needed.
	
	
	public static final int ACCOUNT_SMOKE_SAM_TURNER = 27;
	
	
	// BYOB
	// NOTE -- 10006210 has a different product type ID than stones maybe -- need to check
	public static final Integer BYOB_FEE_ITEM_ID = 10006210;
	/**
	 * These are boxed Integer values. Comparing them with == tests object identity, and boxed
	 * values outside -128 to 127, such as 10006210, can be separate objects, so equals or unboxing
	 * gives the numeric comparison.
	 */
	public static final Integer BYOB_FEE_PRODUCT_TYPE_ID = 15;
	
	

	// Store IDs
	public static final int STORE_001_SMOKEMANAYUNK = 1;
		/**
		 * The store ids are not contiguous; each id is the number in its field name.
		 */
		public static final int STORE_003_HUMIDOUR = 3;
		public static final int STORE_004_EMBARGO = 4;
		public static final int STORE_005_DRAPERS = 5;
		public static final int STORE_009_TOBACCO_CABANA = 9;
		public static final int STORE_013_USDS_GREENWOODX = 13;
		public static final int STORE_014_RAIN_CITY = 14;
		public static final int STORE_015_TOBACCO_COMPANY = 15;
		public static final int STORE_018_USDS_COLUMBUS = 18;
		public static final int STORE_020_LEAF_BARREL  = 20;
		public static final int STORE_028_USDS_BLOOMINGTON = 28;
		public static final int STORE_035_3DS_PUEBLO = 35;	
		public static final int STORE_038_THIRD_ST = 38;	
		public static final int STORE_040_USDS_GREENSBURG = 40;
		public static final int STORE_041_MANE_STREET = 41;
		public static final int STORE_042_BLUE_LABEL = 42;
		public static final int STORE_045_EDWARDS = 45;
		public static final int STORE_057_3DS_COLORADO_SPRINGS = 57;
		public static final int STORE_059_TOBACCO_LEAF = 59;
		public static final int STORE_075_KY_FATASH = 75;
		public static final int STORE_080_NE_SGROI = 80;
		public static final int STORE_085_NJ_STIX = 85;
		

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000. Calendar days that cross a daylight saving change last 23
	 * or 25 hours, so adding this value does not always land on the same clock time.
	 */
	public static final long MILLIS_IN_A_DAY = 86400000L;

	// *****************************************************
	// Begin NEW Constants From the new app
	// *****************************************************
	public static final int AMOUNT_DOLLARS = 0;
	/**
	 * These codes index AMOUNT_TYPE, so AMOUNT_TYPE[AMOUNT_PERCENT] is "%".
	 */
	public static final int AMOUNT_PERCENT = 1;

	// TODO enum
	public static final String AMOUNT_TYPE_SYMBOL_DOLLARS = "$";
	public static final String AMOUNT_TYPE_SYMBOL_PERCENTAGE = "%";
	public static final String[] AMOUNT_TYPE = {
			AMOUNT_TYPE_SYMBOL_DOLLARS,
			AMOUNT_TYPE_SYMBOL_PERCENTAGE,
	};

	/**
	 * The codes 0 to 3 index CONTACT_TYPES in the same order, so
	 * CONTACT_TYPES[CONTACT_TYPE_TAX_EXEMPT_ORG] is "Tax Exempt Organization".
	 */
	public final static int CONTACT_TYPE_ACCOUNT = 0;
	public final static int CONTACT_TYPE_TAX_EXEMPT_ORG = 1;
	public final static int CONTACT_TYPE_WHOLESALE_ACCOUNT = 2;
	public final static int CONTACT_TYPE_COMPANY_REPRESENTATIVE = 3;


	
	// TODO enum
	public final static String[] CONTACT_TYPES = new String[] {
			"Retail Customer Account",
			"Tax Exempt Organization",
			"Wholesale Representative",
			"Company Representative",
	};
	
	

	/**
	 * The dashes around the text set it apart from ordinary names.
	 */
	public final static String SYSTEM_NAME_TAG = "-- SYSTEM NAME --";
	
	
	
	

	/**
	 * Support email address.
	 */
	public final static String TORO_EMAIL = "support@vendor.example";
	
	// ***************************************************
	// END NEW Constants From the new app
	// ***************************************************

}
