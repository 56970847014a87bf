package com.solvitor.smoke.common;

import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;

import java.awt.Color;
import java.awt.SystemColor;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Class to hold all constants for smoke application. This allows for custom
 * adjustment of all tweakable, non-user configurable items in one place.
 *
 */
public class Constants {

  // set this value ONLY once to allow for app restart with same select login info
  public static boolean BYPASS_LOGIN = false;

  // server for licensing and support
  public static final String SUPPORT_LICENSING_MAIL_IP_ONLINE = "db-server.example:25060";
  /**
   * Used in place of the online address when running without the remote server.
   */
  public static final String SUPPORT_LICENSING_MAIL_IP_OFFLINE = "localhost";

  // brands
  public static int BRAND_UNKNOWN = -1;

  // product types
  public static int PRODUCT_TYPE_UNKNOWN = 0;
  /**
   * System product types are negative so they can never collide with real product type ids, which
   * start at 1.
   */
  public static int PRODUCT_TYPE_SYSTEM_TAXABLE = -1;
  public static int PRODUCT_TYPE_SYSTEM_NON_TAXABLE = -2;
  public static int PRODUCT_TYPE_CIGAR = 1;

  // messaging constants
  public static final int MESSAGE_TEXT = 1;
  public static final int MESSAGE_SYSTEM = 2;
  public static final int MESSAGE_EMAIL = 3;

  // membership sku ids
  public static final int ID_MEMBERSHIP_HAYAH_MONTHLY = -10000000;
  /**
   * Membership skus sit far below the special sku range (-99 to -999) so the two sets of negative
   * ids never overlap.
   */
  public static final int ID_MEMBERSHIP_BEAST_ANNUAL = -10000001;

  // gift card sku ids
  public static final int ID_VIRTUAL_GIFT_CARD = -1;
  /**
   * These gift card ids equal PRODUCT_TYPE_SYSTEM_TAXABLE and PRODUCT_TYPE_SYSTEM_NON_TAXABLE in
   * value, so a lookup must know which kind of id it holds.
   */
  public static final int ID_GIFT_CARD = -2;

  // extra fee sku ids
  public static final int ID_BYOB_FEE = 5520;
  public static final int ID_BYOB_FEE_BEER = 5521;

  // special sku ids
  public static final int ID_COUPON = -99;
  public static final int ID_GRATUITY = -100;
  /**
   * Auto gratuity is -109, after the -101 to -108 run, so a range check over -100 to -108 does not
   * include it.
   */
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
  /**
   * Skus listed here are skipped at load time; each is a special line id below zero, so no real
   * catalog item shares these values.
   */
  public static final int[] IDS_TO_NOT_LOAD = { ID_MANUFACTURER_TAX, ID_MANUFACTURER_DISCOUNT, ID_MANUFACTURER_SHIPPING, ID_REFUND, ID_UNKNOWN,
      ID_COUPON };
  
  // GUI - display colors used for buttons
  public static final double GROUP_1 = 0.33;
  public static final double GROUP_2 = 0.66;
  public static final int GUI_ITEM_BUTTON_SIZE = 165;

  // send report at interval for additional protection against unclean closes
  public static final boolean SEND_FREQUENT_REPORTS = true;

  // startup constants to handle loading everything
  public static final boolean LOAD_ALL = false;
  public static final boolean LOAD_ACTIVE_ONLY = true;
  public static final boolean LOAD_ONLY_ACTIVE_ON_INVENTORY_TAB = false;
  public static final String BACKUP_SCRIPT = "./backup/smokebackup.bat";

  // alert message constants
  public static final String PANIC_ALERT = "PANIC";

  // URL for pushing the sales tax report
  public static final String WEBSITE_SALES_TAX_PA_ETIDES = "https://www.etides.state.pa.us/TaxReturn/FileReturn/SelectTaxSystem";
  public static final String WEBSITE_SALES_TAX_MD_COMPTROLLER_OF_MARYLAND = "https://interactive.marylandtaxes.com/Business/bFile/OSC/SelectApp.aspx";
  
  // name of jar file used to launch
  public static final String SOLVITOR_BAE_JAR = "hellasbae";

   // button labels
  public static String BUTTON_OK = "OK";
  public static String BUTTON_SNOOZE = "Snooze";
  public static String BUTTON_IGNORE = "Ignore";
  public static String BUTTON_DELAY_CHECKS_4_HOURS = "Delay 4 Hours";
  public static String BUTTON_DELAY_CHECKS_1_HOUR = "Delay 1 Hour";
  public static String BUTTON_YES = "Yes";
  public static String BUTTON_NO = "No";

  // slow moving items to highlight
  public static int ITEM_SMOKE_MANAYUNK = 10004111;
  public static int ITEM_HUMIDOUR = 10003534;
  public static int ITEM_EMBARGO = 10001480;
  public static int ITEM_USDS = 10053518;

  // various display color constants
  public static final Color GREEN = new Color(25, 127, 25);
  public static final Color ORANGE = new Color(208, 105, 55);
  public static final Color PURDUE_GOLD = new Color(176, 152, 104);
  public static final Color GREEN_LIGHT = new Color(155, 221, 155);
  public static final Color RED = new Color(255, 46, 46);
  public static final Color RED_DARK = new Color(181, 29, 34);
  public static final Color YELLOW = new Color(229, 218, 61);
  public static final Color PURPLE = new Color(100, 50, 100);
  public static final Color COLOR_NOT_SELECTED = SystemColor.control;
  public static final Color COLOR_SELECTED = GREEN;
  public static final Color COLOR_NOT_SELECTED_ERROR = RED;
  public static final Color COLOR_NOT_SELECTED_WARNING = YELLOW;

  // login messaging
  public static final String LOGIN_BUTTON_TEXT_1 = "Login to Start Transaction";
  public static final String LOGIN_BUTTON_TEXT_2 = "Click here or press the enter key.";

  // item gui table data and discount text
  public static final String DISCOUNT_REASON_MANUALLY_SET = "MANUALLY SET";
  public static final String DISCOUNT_REASON_MANUALLY_SET_OVERRIDE = "MANUALLY SET WITH OVERRIDE";
  public static final String DISCOUNT_REASON_ACCOUNT_DISCOUNT = "ACCOUNT DISCOUNT";
  public static final String DISCOUNT_REASON_EMPLOYEE_DISCOUNT = "EMPLOYEE DISCOUNT";
  /**
   * Keeps a trailing space, so equality tests against this value need the space too.
   */
  public static final String DISCOUNT_REASON_SYSTEM = "SYSTEM ";
  public static final String DISCOUNT_REASON_SYSTEM_SPECIAL = "SYSTEM SPECIAL";
  public static final String DISCOUNT_REASON_SYSTEM_COUPON = "SYSTEM COUPON";

  // Database constant string values 
  public static final String SAFE_QUARTERS = "quartersSafe";
  public static final String SAFE_BILLS = "billsSafe";
  /**
   * The pending prefix ends with "INV-", so a suffix or contains test for "INV-" also matches
   * pending invoices; compare the whole prefix.
   */
  public static final String WHOLESALE_INVOICE_PENDING = "PENDING-INV-";
  public static final String WHOLESALE_INVOICE = "INV-";
  public static final String PURCHASE_ORDER = "PO-";
  public static final String RETURN = "RET-";
  public static final String BACKORDER = "BO-";

  // list of order types
  public static final String[] ORDER_TYPES = { PURCHASE_ORDER, RETURN, WHOLESALE_INVOICE, BACKORDER };

  /**
   * These indexes match the positions in ORDER_TYPES; reordering either one without the other maps
   * an order type to the wrong prefix.
   */
  public static final int ORDER_TYPE_PURCHASE_ORDER = 0;
  public static final int ORDER_TYPE_RETURN = 1;
  public static final int ORDER_TYPE_WHOLESALE_INVOICE = 2;
  public static final int ORDER_TYPE_BACKORDER = 3;

  // static integer values for efficiency's sake
  public static final int DRAWER_OPENED_FOR_SALES = 0;
  public static final int DRAWER_CLOSED_FOR_SALES = 1;

  // drawer open and close messages
  public static final String OPEN_STRING = "open";
  public static final String CLOSE_STRING = "close";

  // non-ANSII unicode characters
  public static final String O_WITH_LINE_UNICODE = "\u014d";
  /**
   * Builds the logo text with a macron o, giving "SMōKE".
   */
  public static final String SMOKE_MANAYUNK_LOGO = "SM" + O_WITH_LINE_UNICODE + "KE";
  public static final String DEGREE_SYMBOL = "\u00b0";

  // using constants list for adding to / taking from safe
  public static final int SAFE_DEPOSIT = 0;
  /**
   * Each value is the previous plus one, giving 0 to 3; inserting a new entry shifts every later
   * value, including any already stored.
   */
  public static final int SAFE_WITHDRAW = SAFE_DEPOSIT + 1;
  public static final int SAFE_EXPENSE = SAFE_WITHDRAW + 1;
  public static final int SAFE_PAYROLL = SAFE_EXPENSE + 1;

  // String constants for depositing or withdrawing from the safe
  public static final String SAFE_DEPOSIT_STRING = "Deposit to Safe";
  public static final String SAFE_WITHDRAWL_STRING = "Withdraw from Safe";
  public static final String SAFE_EXPENSE_STRING = "Expense";
  public static final String SAFE_PAYROLL_STRING = "Payroll";

  // String constants for depositing or withdrawing from the drawer
  public static final String DRAWER_DEPOSIT_STRING = "Add Cash To Drawer";
  public static final String DRAWER_WITHDRAWL_STRING = "Remove Cash From Drawer";

  // constants to use when clocking in/out
  public static final int CLOCKING_IN = 0;
  public static final int CLOCKING_OUT = 1;

  // reporting window constants
  public static final int REPORTING_SALES = 1;
  /**
   * Chained from REPORTING_SALES, so these run 1 to 6; adding an entry in the middle renumbers
   * everything after it.
   */
  public static final int REPORTING_SALES_WITH_TAX = REPORTING_SALES + 1;
  public static final int REPORTING_PROFIT = REPORTING_SALES_WITH_TAX + 1;
  public static final int REPORTING_AVERAGE_TICKET = REPORTING_PROFIT + 1;
  public static final int REPORTING_TICKET_COUNT = REPORTING_AVERAGE_TICKET + 1;
  public static final int REPORTING_COMPS = REPORTING_TICKET_COUNT + 1;

  // taxation constants
  public static final String UNKNOWN = "UNKNOWN";
  public static final String MONTHLY = "MONTHLY";
  public static final String QUARTERLY = "QUARTERLY";
  public static final String ANNUALLY = "ANNUALLY";
  public static final int TAX_FREQUENCY_UNKNOWN = 0;
  /**
   * Each value is its index in FREQUENCY_ARRAY, e.g. FREQUENCY_ARRAY[TAX_FREQUENCY_MONTHLY] is
   * "MONTHLY"; note quarterly comes before monthly.
   */
  public static final int TAX_FREQUENCY_QUARTERLY = 1;
  public static final int TAX_FREQUENCY_MONTHLY = 2;
  public static final int TAX_FREQUENCY_ANNUALLY = 3;
  /**
   * Order must follow the TAX_FREQUENCY_* values, not the order of the string constants above.
   */
  public static final String[] FREQUENCY_ARRAY = { UNKNOWN, QUARTERLY, MONTHLY, ANNUALLY };

  // email constants for body types and how to format the text
  public static final int EMAIL_FOR_SHORT_REPORT = 0;
  public static final int EMAIL_FOR_LONG_REPORT = 1;

  // employee hour constants
  public static final int EMPLOYEE_HOURS_UNPAID = 0;
  public static final int EMPLOYEE_HOURS_PAID = 1;

  // date format constants for efficiency's sake
 public static final SimpleDateFormat TIME_FORMAT_MONTH = new SimpleDateFormat("MMMM");
 /**
  * SimpleDateFormat is not thread safe, so these shared instances must not be used from several
  * threads at once without synchronization.
  */
 public static final SimpleDateFormat TIME_FORMAT_MONTH_NUMBER = new SimpleDateFormat("MM");
 public static final SimpleDateFormat TIME_FORMAT_YEAR = new SimpleDateFormat("yyyy");
 public static final SimpleDateFormat TIME_FORMAT_TIME_DOW_MONTH = new SimpleDateFormat("EEEE MMMM");
 public static final SimpleDateFormat TIME_FORMAT_TIME = new SimpleDateFormat("h:mm");
 public static final SimpleDateFormat TIME_FORMAT_TIME_AM_PM = new SimpleDateFormat("h:mm a");
 public static final SimpleDateFormat TIME_FORMAT_TIME_24_HOUR_HHMMSS = new SimpleDateFormat("HH:mm:ss");
 public static final SimpleDateFormat TIME_FORMAT_TIME_12_HOUR_HHMMSS = new SimpleDateFormat("hh:mm:ss");
 /**
  * The underscore is a literal separator, e.g. 3:05:09 PM formats as "03:05:09_PM".
  */
 public static final SimpleDateFormat TIME_FORMAT_TIME_12_HOUR_HHMMSS_WITH_AM_PM = new SimpleDateFormat("hh:mm:ss_a");
 public static final SimpleDateFormat TIME_FORMAT_TIME_WITH_AM_PM = new SimpleDateFormat("h:mm a");
 /**
  * Uses the JVM default time zone and locale, as do all SimpleDateFormat fields here.
  */
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM = new SimpleDateFormat("yyyy-MM-dd h:mm a");
 public static final SimpleDateFormat TIME_FORMAT_MONTH_DAY = new SimpleDateFormat("MM/dd");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME = new SimpleDateFormat("yyyyMMdd-HHmm");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME = new SimpleDateFormat("yyyyMMdd-HHmmss");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME = new SimpleDateFormat("yyyy-MM-dd-HHmm");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
 public static final SimpleDateFormat TIME_FORMAT_SQL_TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 public static final SimpleDateFormat TIME_FORMAT_SQL_DATE = new SimpleDateFormat("yyyy-MM-dd");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES = new SimpleDateFormat("MM-dd-yyyy");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES = new SimpleDateFormat("MM/dd/yyyy");
 public static final SimpleDateFormat TIME_FORMAT_TIME_HUMAN_READABLE = new SimpleDateFormat("hh:mm:ss a");
 public static final SimpleDateFormat TIME_FORMAT_TIME_SIMPLE_HUMAN_READABLE = new SimpleDateFormat("hh:mm");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE = new SimpleDateFormat("yyyy-MM-dd - hh:mm:ss a");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS = new SimpleDateFormat("yyyy-MM-dd - hh:mm a");
 public static final SimpleDateFormat TIME_FORMAT_FULL_DATE = new SimpleDateFormat("yyyy-MM-dd");
 /**
  * Five or more E letters give the full day name, e.g. "Monday".
  */
 public static final SimpleDateFormat TIME_FORMAT_DAY_OF_WEEK = new SimpleDateFormat("EEEEE");
 /**
  * Joda formatter, immutable and safe to share across threads, unlike the SimpleDateFormat fields
  * above.
  */
 public static final DateTimeFormatter TIME_FORMAT_TIME_OBJECT = DateTimeFormat.forPattern("hh:mm a");

  // constants for smoke formats
  public static final Format CURRENCY = NumberFormat.getCurrencyInstance(Locale.US);
  /**
   * Percent format multiplies by 100, so 0.25 shows as "25%".
   */
  public static final Format PERCENTAGE = NumberFormat.getPercentInstance(Locale.US);
  public static final Format INTEGER = NumberFormat.getIntegerInstance(Locale.US);

  // constants for testing email as SMS alerts
  public static final String KOSTA_CELL_SHORT = "5550100123@msg.fi.google.com";
  public static final String KOSTA_CELL_LONG = "5550100123@msg.fi.google.com";

  // constant local cached license file name and location
  public static final String LOCAL_LICENSE_FILE = "./data/lic.lic";

  // constant for when to record mychoice earnings
  public static final int OTP_APPLY_AT_STICK_PRICING = 1;

  // drawer types
  public static final int NO_DRAWER = 0;
  public static final int USB_DRAWER = 1;
  public static final int PRINTER_DRAWER = 2;

  // label print sizes
  public static final int LABEL_SMALL = 1;
  public static final int LABEL_MEDIUM = 2;

  // constant for a blank row in HTML to place below the top header
  public static final String TABLE_BLANK_ROW_IN_HEADER = "&nbsp;<br>";

  // Birthday acquired from times, for labeling
  public static final String BIRTHDAY_ACQUIRED_2D_SCANNER = "2D Scanner";
  public static final String BIRTHDAY_ACQUIRED_MANUALLY_KEYED = "Manually Keyed";
  public static final String BIRTHDAY_ACQUIRED_MAG_STRIP = "Mag Strip";
  public static final String BIRTHDAY_ACQUIRED_ACCOUNT = "Account";
  public static final String BIRTHDAY_ACQUIRED_LOYALTY = "Loyalty";
  public static final String BIRTHDAY_ACQUIRED_OVER_35_BYPASS = "Bypass - Over 35";

  // store ID values
  public static final int STORE_SMOKEMANAYUNK = 1;
  public static final int STORE_HUMIDOUR = 3;
  public static final int STORE_EMBARGO = 4;
  public static final int STORE_DRAPERS = 5;
  public static final int STORE_TOBACCO_CABANA = 9;
  public static final int STORE_USDS = 13;
  public static final int STORE_RAIN_CITY = 14;
  public static final int STORE_TOBACCO_COMPANY = 15;
  public static final int STORE_PLUME = 16;
  public static final int STORE_LA_CASA_DEL_TOBACCO = 17;

  // ambiguous interval types
  public static final String AMBIGUOUS_INTERVAL_TYPE_LAST_X_DAYS = "LAST_X_DAYS";
  public static final String AMBIGUOUS_INTERVAL_TYPE_LAST_X_QUARTER = "LAST_X_QUARTER";
  public static final String AMBIGUOUS_INTERVAL_TYPE_YEAR_AND_SPECIFIC_QUARTER = "YEAR_AND_SPECIFIC_QUARTER";
  public static final String AMBIGUOUS_INTERVAL_TYPE_PREVIOUS_SPECIFIC_INTERVAL = "PREVIOUS_SPECIFIC_INTERVAL";
  public static final String AMBIGUOUS_INTERVAL_TYPE_CUSTOM_INTERVAL = "CUSTOM";

  // set of known development machines
  public static final String[] DEV_MACHINES = { "devbox1.example", "devbox2.example", "devbox3.example", "devbox4.example" };

  // constants used for the property binding file
  public static final String PROPERTY_PRINTER_RECEIPT = "printer_receipt";
  public static final String PROPERTY_PRINTER_ONLINE_ORDER = "printer_online_order";
  public static final String PROPERTY_PRINTER_HOOKAH = "printer_hookah";
  public static final String PROPERTY_PRINTER_8x11 = "printer_8x11";
  public static final String PROPERTY_PRINTER_STICK_LABEL = "printer_stick_label";
  public static final String PROPERTY_PRINTER_BOX_LABEL = "printer_box_label";

  // utility constant - default service provider for cell numbers, so at least we can still send Google SMS
  public static final String UNKNOWN_SERVICE_PROVIDER = "UNKNOWN";

  // get transactions constants that carry special override weight
  public static final int GET_TRANSACTIONS_ALL_WITH_AN_ACCOUNT = -33;
  public static final int GET_TRANSACTIONS_ALL_WITHOUT_AN_ACCOUNT = -22;
  public static final int GET_TRANSACTIONS_ALL_TAX_EXEMPT = -100;
  /**
   * The id -100 matches GET_TRANSACTIONS_ALL_TAX_EXEMPT, so choosing this entry requests every tax
   * exempt transaction.
   */
  public static final TaxExemptOrganization ALL_TAX_EXEMPT_ORGS = new TaxExemptOrganization(-100, "All Tax Exempt & Out of State Transactions", null, null, null, null, 1);
  public static String FIELD_ITEM_NAME = "ITEM_NAME";
  public static String FIELD_ITEM_NAME_SHORT = "ITEM_NAME_SHORT";
  public static String FIELD_BRAND_NAME = "BRAND_NAME";
  public static String FIELD_BRAND_ID = "BRAND_ID";
  public static String FIELD_PRODUCT_TYPE_ID = "PRODUCT_TYPE_ID";
  public static String FIELD_SEARCH_STRING = "SEARCH_STRING";
  public static String FIELD_ITEM_SKU_PACKAGING_WITH_QUANTITY = "PwQ";
  /**
   * MySQL TIMESTAMP columns stop in early 2038, so dates past this year cannot be stored in them.
   */
  public static int MYSQL_TIMESTAMP_MAX_YEAR = 2037;

  // Constants for sending an email TO, CC or BCC
  public static final String SEND_EMAIL_NONE = "NONE";
  public static final String SEND_EMAIL_TO = "TO";
  public static final String SEND_EMAIL_CC = "CC";
  public static final String SEND_EMAIL_BCC = "BCC";

  // URL for opening a site with extra help
  public static final String HELP_ROOT_URL = "https://help-site.example/";

  // Tips distribution methods
  public static final int TIPS_SPLIT_EVENLY_BETWEEN_THOSE_CLOCKED_IN = 1;
  public static final int TIPS_ASSIGN_TO_WHOEVER_INPUTS = 2;

  // adjustment type
  public static final String ADJUSTMENT_TYPE_DOLLARS = "$";
  public static final String ADJUSTMENT_TYPE_PERCENTAGE = "%";

  // rounding type on POS
  public static final String ROUND_METHOD_NONE = "NONE";
  public static final String ROUND_METHOD_ROUND_UP_TO_QUARTER = "ROUND_UP_TO_QUARTER";
  public static final String ROUND_METHOD_CUSTOM = "CUSTOM";

  // online store config for product type
  // how to set the price on the online store for items within the product type - retail
  public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_PRODUCT_TYPE_PRICING_MODEL = 0;
  public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_STORE_PRICING = 1;
  public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_STORE_PRICING_WITH_DISCOUNT = 2;
  public static final int ONLINE_STORE_CONFIG_RETAIL_PRICING_MANUALLY_SET_PRICE = 3;

  // QOH
  public static final int ONLINE_STORE_CONFIG_QOH_PRODUCT_TYPE_QOH_MODEL = 0;
  public static final int ONLINE_STORE_CONFIG_QOH_ITEM_QOH = 1;
  public static final int ONLINE_STORE_CONFIG_QOH_MANUALLY_SET_QOH = 2;

  // Display
  public static final int ONLINE_STORE_CONFIG_DISPLAY_ITEM_FILTERING_MODEL = 0;
  public static final int ONLINE_STORE_CONFIG_DISPLAY_SHOW = 1;
  public static final int ONLINE_STORE_CONFIG_DISPLAY_HIDE = 2;

  // various constants
  public static final String SALES_TAX_CALCUATION_METHOD_2 = "SALES_TAX_CALCUATION_METHOD_2";

  // application icon
  public static final String APPLICATION_ICON = "./data/images/misc/toro-icon.ico";

  // file type available for export
  public static final int FILE_TYPE_HTML = 0;
  public static final int FILE_TYPE_CSV = 1;
  public static final int FILE_TYPE_TXT = 2;

  // KNOWN SKUs
  public static final int SMOKE_HOOKAH_BASIC = 10005863;
  public static final int SMOKE_HOOKAH_PREMIUM = 10005862;

}
