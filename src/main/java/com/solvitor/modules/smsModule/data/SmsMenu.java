/*
 * Models one SMS keyword menu entry stored in the smsmenu table and turns incoming keywords into
 * text replies for customers and store admins. Each entry pairs a keyword with an action code
 * whose meaning depends on menuWord: customer codes index MENU_ACTIONS_CUSTOMER and admin codes
 * index MENU_ACTIONS_ADMIN. The static side caches the active customer and admin menus, the store
 * and the set of admin phone numbers in load(), which every static lookup calls first. reload()
 * drops the menu and store caches so the next call fetches them again. Instance methods build
 * replies from store data, account data or daily reports, while the row-mapping methods serve the
 * database layer and an editing table.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.reporting.SalesForBrand;
import com.solvitor.smoke.pos.data.reporting.SalesForItem;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.store.json.StoreHoursForWebsite;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;

import org.joda.time.DateTime;

public class SmsMenu extends HBObjectDB
{
	/**
	 * getV and getMetaData dispatch on these indexes; the basic one is the class hash code and the
	 * to-string-only one is that value plus one, so the two never collide with each other.
	 */
	public final static int MDI_BASIC = SmsMenu.class.hashCode();
	public final static int MDI_BASIC_TO_STRING_ONLY = SmsMenu.class.hashCode() + 1;

	/**
	 * Customer action codes; each value is also the index of its label in MENU_ACTIONS_CUSTOMER,
	 * so the codes and the labels must stay in the same order.
	 */
	private final static int MENU_ACTION_HOURS = 0;
	private final static int MENU_ACTION_NUMBER = 1;
	private final static int MENU_ACTION_ADDRESS = 2;
	private final static int MENU_ACTION_DIRECTIONS = 3;
	private final static int MENU_ACTION_WEBSITE = 4;
	public final static int MENU_ACTION_SPECIALS = 5;
	private final static int MENU_ACTION_CUSTOM = 6;
	public final static int MENU_ACTION_EVENTS = 7;
	public final static int MENU_ACTION_REWARDS = 8;
	public final static int MENU_ACTION_COUPONS = 9;

	public final static String[] MENU_ACTIONS_CUSTOMER =
	{
		"Send Store Hours",
		"Send Store Phone Number",
		"Send Store Address",
		"Send Store Directions",
		"Send Store Website",
		"Send Store Specials",
		"Send Custom Message",
		"Send Upcoming Events",
		"See Your Current Rewards Status",
		"See Valid Coupons"
	};

	/**
	 * Admin action codes reuse the same integers as the customer codes; menuWord decides which
	 * list applies, and each value indexes MENU_ACTIONS_ADMIN.
	 */
	private final static int MENU_ACTION_SALES = 0;
	private final static int MENU_ACTION_OPEN_TABS = 1;
	private final static int MENU_ACTION_CLOCKED_IN = 2;
	private final static int MENU_LAST_5_TRANSACTIONS = 3;
	private final static int MENU_TOP_5_BRANDS = 4;
	private final static int MENU_TOP_5_ITEMS = 5;

	public final static String[] MENU_ACTIONS_ADMIN =
	{
		"Receive Daily Sales Report",
		"View Open Tabs",
		"See Clocked In Employees",
		"View Last 5 Transactions",
		"View Top 5 Brands for Day",
		"View Top 5 Items for Day"
	};

	/**
	 * Values stored in menuWord and passed to smsMenuGet to pick a menu; the reply suffixes also
	 * tell senders to reply with these same words.
	 */
	public static final String MENU_CUSTOMER = "MENU";
	public static final String MENU_ADMIN = "ADMIN";



	private String word = null;
	/**
	 * Read against the customer or the admin code list depending on menuWord; defaults to the
	 * custom-message code.
	 */
	private int action = MENU_ACTION_CUSTOM;
	private String content = null;
	private String description = null;
	private Integer displayOrder = 0;
	private boolean active = true;
	private String menuWord = MENU_CUSTOMER;


	/**
	 * Builds a new entry with a null id, placeholder keyword and text and display order 99, for
	 * the given menu, ready to be edited in the table.
	 */
	public SmsMenu(String menuWord)
	{
		super(null);

		word = "?????";
		action = MENU_ACTION_CUSTOM;
		content = "Input what you want to send when the KEY WORD is sent to your store.";
		description = "Description for Customer";
		displayOrder = 99;
		active = true;
		this.menuWord = menuWord;
	}


	public SmsMenu(Integer id,
					String word,
					int action,
					String content,
					String description,
					Integer displayOrder,
					boolean active,
					String menuWord)
	{
		super(id);

		this.word = word;
		this.action = action;
		this.content = content;
		this.description = description;
		this.displayOrder = displayOrder;
		this.active = active;
		this.menuWord = menuWord;
	}


	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		// Parameters are bound in the same order as the columns in getQueryBuilder, with the id
		// bound last to match the where column; adding a column means changing both methods
		// together.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		// 2 is a delete, which only needs the id
		if(updateOrInsert != 2)
		{
			// set all the data needed for insert or update
			Utils.psSetParam(ps, i++, action == action ? word : word);
			Utils.psSetParam(ps, i++, action);
			Utils.psSetParam(ps, i++, content);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, displayOrder);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, menuWord);
		}

		// ID happens last, but it doesn't need incrementing anymore...
		this.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}


	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column order here sets the placeholder order that getPreparedStatement fills.
		QueryBuilderNew b = new QueryBuilderNew("smsmenu");

		// define the columns
		b.addColumn("word");
		b.addColumn("action");
		b.addColumn("content");
		b.addColumn("description");
		b.addColumn("displayOrder");
		b.addColumn("active");
		b.addColumn("menuWord");

		// define the where column
		b.addWhereColumn("id");

		return b;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		// A basic row holds six values in the order of the six columns from getMetaData: the
		// object itself for the hidden id column, the active flag, keyword, description, action
		// label and reply preview.
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(new HBBoolean(active));
			v.addElement(word);
			v.addElement(description);

			if(menuWord.equals(MENU_CUSTOMER))
			{
				// The label is looked up by action code, so a customer entry's code must lie
				// between 0 and 9.
				v.addElement(MENU_ACTIONS_CUSTOMER[action]);
				// Builds a live preview with no phone number: rewards and coupons then yield only
				// the MENU suffix, while store actions read current store data; newlines become "
				// | " to keep the cell on one line.
				String content = getContent((Long) null);

				if(content != null)
					content = content.replace("\n", " | ");

				v.addElement(content);
			}
			else if(menuWord.equals(MENU_ADMIN))
			{
				// Admin entries have no fixed text, so the action label fills both the action and
				// reply columns; the code must lie between 0 and 5.
				v.addElement(MENU_ACTIONS_ADMIN[action]);
				v.addElement(MENU_ACTIONS_ADMIN[action]);
			}
			else
			{
				// Reached for any menuWord other than MENU or ADMIN.
				v.addElement("ERROR!?");
				v.addElement("ERROR!?");
			}
		}
		else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}

		return v;
	}

	/**
	 * Looks up the cached customer entry by exact keyword and delegates to the instance
	 * getContent; an unknown keyword returns null.
	 */
	public static String getContent(String word, Long phoneNumber)
	{
		load();

		String reply = null;

		SmsMenu menu = menuOptionsCustomer.get(word);

		if(menu != null)
			reply = menu.getContent(phoneNumber);

		return reply;
	}



	/**
	 * Picks the reply by customer action code; every known code ends with the MENU suffix, either
	 * here or inside the store helpers, and an unknown code returns null.
	 */
	public String getContent(Long phoneNumber)
	{
		String reply = null;

		if(action == MENU_ACTION_HOURS)
		{
			reply = getActionHours();
		}
		else if(action == MENU_ACTION_NUMBER)
		{
			reply = getActionNumber();
		}
		else if(action == MENU_ACTION_ADDRESS)
		{
			reply = getActionAddress();
		}
		else if(action == MENU_ACTION_DIRECTIONS)
		{
			reply = getActionDirections();
		}
		else if(action == MENU_ACTION_WEBSITE)
		{
			reply = getActionWebsite();
		}
		else if(action == MENU_ACTION_SPECIALS)
		{
			reply = content;
			reply += "\n\nReply MENU for more options.";
		}
		else if(action == MENU_ACTION_EVENTS)
		{
			reply = content;
			reply += "\n\nReply MENU for more options.";
		}
		else if(action == MENU_ACTION_REWARDS)
		{
			reply = getRewards(phoneNumber);
			reply += "\n\nReply MENU for more options.";
		}
		else if(action == MENU_ACTION_COUPONS)
		{
			reply = getCoupons(phoneNumber);
			reply += "\n\nReply MENU for more options.";
		}
		else if(action == MENU_ACTION_CUSTOM)
		{
			reply = content;
			reply += "\n\nReply MENU for more options.";
		}

		return reply;
	}

	/**
	 * Needs a phone number to find the account: with none it returns an empty string, and with no
	 * matching account it returns a message sending the customer to the store.
	 */
	private String getCoupons(Long phoneNumber)
	{
		if(phoneNumber == null)
			return "";

		DatabaseAccessLocal db = SmokeUtils.getDB();

		HBAccount a = db.accountGetByPhoneNumber(phoneNumber);

		if(a == null)
			return "Sorry, you don't have an Rewards Account at " + SmokeUtils.getStore().getName() + ".\n\nGo to the store to setup your account.";

		// Soonest-expiring coupons come first, then those with more uses left, then by code.
		String orderBy = "expirationDate asc, usesRemaining desc, code";

		LinkedHashSet<Coupon> coupons = db.getCoupon(null, null, 1, a.getId(), true, true, orderBy);

		// Each coupon adds its code, text and validity on separate lines followed by a blank line;
		// with no coupons the reply is only the header reporting 0.
		String s = "Hi " + a.getFirstName() + "! You have " + coupons.size() + " coupons Available!\n\n";

		for(Coupon c : coupons)
		{
			s += c.getCode();
			s += "\n" + c.getCouponText();
			s += "\n" + c.isValid().toString();
			s += "\n";
			s += "\n";
		}

		return s;
	}

	private String getRewards(Long phoneNumber)
	{
		if(phoneNumber == null)
			return "";

		DatabaseAccessLocal db = SmokeUtils.getDB();

		HBAccount a = db.accountGetByPhoneNumber(phoneNumber);

		if(a == null)
			return "Sorry, you don't have an Rewards Account at " + SmokeUtils.getStore().getName() + ".\n\nGo to the store to setup your account.";

		// Fallback text, kept when the progress value is not a valid double.
		String s = "Hi " + a.getFirstName() + "! We are unable to retrieve your rewards status. Please let the store know!";

		KeyValuePair kvp = a.getRewardsDisplaySMSInquiry();
		// The account supplies progress as an integer key and detail text as the value; the key is
		// divided by 100 before percentage formatting, so a key of 45 becomes 0.45.
		Double d = (double) kvp.getKeyAsInteger();

		if(d != null)
		{
			d = d / 100;

			if(Utils.isValidDouble(d))
			{
				s = "Hi " + a.getFirstName() + "! You're " + Constants.PERCENTAGE.format(d) + " on your way to your next Reward!\n\n";
				s += kvp.getValueAsString();
			}
		}

		return s;
	}


	/**
	 * Chooses the admin reply by admin action code; any exception while gathering data becomes a
	 * fixed error text instead of propagating, and an unknown code returns null without the ADMIN
	 * suffix.
	 */
	public String getContentAdmin()
	{
		String reply = null;

		try
		{
			if(action == MENU_ACTION_SALES)
			{
				reply = getPeriodicReport();
			}
			else if(action == MENU_ACTION_OPEN_TABS)
			{
				reply = getTabs();
			}
			else if(action == MENU_ACTION_CLOCKED_IN)
			{
				reply = getEmployeeClockIns();
			}
			else if(action == MENU_LAST_5_TRANSACTIONS)
			{
				// Example: with 3 transactions in today's reporting interval the header reads
				// "Last 5 Transactions (Only 3 Transactions Today)"; each returned string is then
				// appended with no separator added.
				int count = 5;
				DateTime dayForReporting = SmokeUtils.getDayForReporting();

				LinkedList<String> transactions = new LinkedList<String>();
				transactions = SmokeUtils.getDB().transactionGet(SmokeUtils.getDayForReportingInterval(dayForReporting), count);

				reply = "Last " + count + " Transactions";

				if(transactions.size() < count)
					reply += " (Only " + transactions.size() + " Transactions Today)";

				reply += "\n";

				for(String trans : transactions)
					reply += trans;
			}
			else if(action == MENU_TOP_5_BRANDS)
			{
				int count = 5;
				DateTime dayForReporting = SmokeUtils.getDayForReporting();

				LinkedList<SalesForBrand> topSellingBrands = new LinkedList<SalesForBrand>();
				topSellingBrands = SmokeUtils.getDB().salesByBrand(SmokeUtils.getDayForReportingInterval(dayForReporting), count);

				reply = "Top " + count + " Selling Brands For Today";

				if(topSellingBrands.size() > 0)
				{
					// Ranks start at 1 and are passed to getLine for each brand in the order
					// returned.
					int i = 1;

					for(SalesForBrand sfb : topSellingBrands)
						reply += "\n" + sfb.getLine(i++);
				}
				else
					reply += "\nNo transactions yet.";
			}
			else if(action == MENU_TOP_5_ITEMS)
			{
				int count = 5;
				LinkedList<SalesForItem> topSellingItems = new LinkedList<SalesForItem>();
				DateTime dayForReporting = SmokeUtils.getDayForReporting();
				topSellingItems = SmokeUtils.getDB().salesByItem(SmokeUtils.getDayForReportingInterval(dayForReporting), count);

				reply = "Top " + count + " Selling Items For Today";

				if(topSellingItems.size() > 0)
				{
					int i = 1;

					for(SalesForItem sfi : topSellingItems)
						reply += "\n" + sfi.getLine(i++);
				}
				else
					reply += "\nNo transactions yet.";
			}

			// The suffix is added only when a recognised action produced a reply.
			if(reply != null)
				reply += "\n\nReply ADMIN for more options.";
		}
		catch(Exception ex)
		{
			reply = "ERROR RETRIEVING INFORMATION. CONTACT SUPPORT. ERROR-ADMIN-MENU-125";
		}

		return reply;
	}

	/**
	 * Builds two sections: employees currently clocked in, with clock-in time and notes, then
	 * those returned by getEmployeesClockedInToday(true) under the clocked-out heading, which also
	 * shows clock-out time, notes, hours, tips and commission; each employee block ends with a
	 * blank line.
	 */
	public static String getEmployeeClockIns()
	{
		LinkedList<EmployeeHours> employeeHours = SmokeUtils.getDB().getEmployeesClockedIn();

		String reply = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(Long.valueOf(SmokeUtils.getDayForReporting().getMillis()));

		reply += "Payroll";
		reply += "\n";
		reply = employeeHours.size() + " Clocked In Employees";
		reply += "\n";

		for(EmployeeHours eh : employeeHours)
		{
			reply += eh.getUser().toString();
			reply += "\n";

			reply += "  IN: " + eh.getClockIn();
			reply += "\n";

			if(eh.getNotesClockIn() != null)
			{
				reply += "  NOTES: " + eh.getNotesClockIn();
				reply += "\n";
			}

			reply += "\n";
		}

		LinkedList<EmployeeHours> onlyThoseAlreadyClockedOut = SmokeUtils.getDB().getEmployeesClockedInToday(true);

		reply += "\n";
		reply += "\n";
		reply += "Clocked Out Employees";

		for(EmployeeHours eh : onlyThoseAlreadyClockedOut)
		{
			reply += eh.getUser().toString();
			reply += "\n";
			reply += "  IN: " + eh.getClockIn();
			reply += "\n";

			if(eh.getNotesClockIn() != null)
			{
				reply += "  NOTES: " + eh.getNotesClockIn();
				reply += "\n";
			}

			reply += "  OUT: " + eh.getClockOut();
			reply += "\n";

			if(eh.getNotesClockOut() != null)
			{
				reply += "  NOTES: " + eh.getNotesClockOut();
				reply += "\n";
			}

			reply += "  HOURS: " + eh.getHours();
			reply += "\n";

			reply += "    Cash Tips: " + Constants.CURRENCY.format(eh.getCashTipsD());
			reply += "\n";

			reply += "    Credit Tips: " + Constants.CURRENCY.format(eh.getCreditCardTipsD());
			reply += "\n";

			reply += "    Commission: " + Constants.CURRENCY.format(eh.getCommissionD());
			reply += "\n";
			reply += "\n";
		}

		return reply;
	}

	private String getTabs()
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// Each open tab's items are loaded separately and set on the tab before its item count and
		// total are printed.
		LinkedList<Tab> tabs = db.loadOpenTabWithDetails(null, true, false, false);

		String reply = "Open Tabs\n\n";

		for(Tab tab : tabs)
		{
			LinkedList<TransactionItem> items = db.transactionItemsGet(2, tab.getId());
			tab.setItems(items);

			reply += "[" + tab.getId() + "] " + tab.getTabName();

			reply += "\n";

			// The customer line appears only when the tab has an account id and that account
			// loads.
			if(tab.getAccountId() != null)
			{
				HBAccount a = db.accountGetById(tab.getAccountId());

				if(a != null)
				{
					reply += "  " + a.getName() + " [" + Utils.formatPhoneNumber(a.getPhoneNumber()) + "]";
					reply += "\n";
				}
			}

			reply += "  " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(tab.getDate().getMillis());
			reply += "\n";
			reply += "  " + tab.getItemCount() + " @ " + Constants.CURRENCY.format(tab.getTotal());
			reply += "\n";

			reply += "\n";
		}

		return reply;
	}

	private String getPeriodicReport()
	{
		StoreReportPeriodic srp = new StoreReportPeriodic();
		srp.setBasic();

		return srp.toString();
	}



	private String getActionHours()
	{
		String reply = getHours(false);
		reply += "\n\nReply MENU for more options.";

		return reply;
	}

	/**
	 * With potential set, the store-name header is replaced by a hint telling the sender to use
	 * MENU; either way the custom banner is preferred over the default one, and HTML is stripped
	 * from the whole text so it can go out as plain SMS.
	 */
	public static String getHours(boolean potential)
	{
		Store store = getStore();

		String s = store.getName() + "\n\n";

		if(potential)
			s = "It looks like you might be asking for our hours. Reply MENU to see the keywords you can type to get quicker replies.\n\n";

		StoreHoursForWebsite sh = StoreHoursLoader.getStoreHoursForWebsite();

		if(sh.getCustomBanner() != null)
		{
			s += sh.getCustomBanner();
		}
		else
		{
			s += sh.getBanner();
		}


		s = Utils.getPlainTextFromHTML(s);

		return s;
	}

	private String getActionDirections()
	{
		Store store = getStore();

		String reply = store.getName() + "\n";

		reply += store.getGoogleMapsLink();

		reply += "\n\nReply MENU for more options.";

		return reply;
	}

	private String getActionAddress()
	{
		Store store = getStore();
		String reply = store.getName() + "\n";

		reply += store.getAddressForSMS();

		reply += "\n\nReply MENU for more options.";

		return reply;
	}

	private String getActionNumber()
	{
		Store store = getStore();
		String reply = store.getName() + "\n";
		reply += "\n";
		reply += "Store Voice Number: " + Utils.formatPhoneNumber(store.getStorePhoneNumber());
		reply += "\n\nReply MENU for more options.";

		return reply;
	}

	private String getActionWebsite()
	{
		Store store = getStore();
		String reply = store.getName() + "\n";

		// A null or empty website gives the fallback sentence, appended directly after the store
		// name line.
		if(store.getWebsite() != null && store.getWebsite().length() > 0)
		{
			reply += "\n";
			reply += store.getWebsite();
		}
		else
			reply += "Store does not have a website.";

		reply += "\n\nReply MENU for more options.";

		return reply;
	}


	@Override
	public String toString()
	{
		// The id serves as the display value of the hidden object column.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * Six columns in the same order as the values from getV with MDI_BASIC; the first carries the
	 * SmsMenu object itself, is marked as the object column and is hidden.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", SmsMenu.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Key Word</html>", String.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Customer<br>Description</html>", String.class, null, 2, 150);

		HBTableColumn tc4 = new HBTableColumn("<html><center>Action</html>", String.class, null, 2, 150);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Reply</html>", String.class, null, 2, 800);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);

		tc0.setAsObjectColumn();
		tc0.setHidden();

		data.setDragAndDropEnabled(true);
		data.setFontSize(12);
		data.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	/**
	 * Column names must match those in getQueryBuilder; the values are read through the Utils
	 * helpers and passed to the full constructor.
	 */
	public static SmsMenu createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");

		String word = Utils.resultSetGetString(rs, "word");
		Integer action = Utils.resultSetGetInteger(rs, "action");
		String content = Utils.resultSetGetString(rs, "content");
		String description = Utils.resultSetGetString(rs, "description");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		String menuWord = Utils.resultSetGetString(rs, "menuWord");

		return new SmsMenu(
								id,
								word,
								action,
								content,
								description ,
								displayOrder,
								active,
								menuWord);
	}

	@Override
	public boolean makeBackgroundGray()
	{
		// Entries with a negative id are drawn gray, the same rule isSystem uses.
		if(id != null && id < 0)
			return true;
		else
			return false;
	}

	public String getWord()
	{
		return word;
	}

	public void setWord(String word)
	{
		this.word = word;
	}

	public int getAction()
	{
		return action;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setDisplayOrder(Integer displayOrder)
	{
		this.displayOrder = displayOrder;
	}


	/**
	 * Caches keyed by keyword and shared by all static lookups; load() fills whichever of them is
	 * null.
	 */
	private static LinkedHashMap<String, SmsMenu> menuOptionsCustomer = null;
	private static LinkedHashMap<String, SmsMenu> menuOptionsAdmin = null;
	private static Store store = null;

	/**
	 * Phone numbers allowed to see the admin menu and admin replies.
	 */
	private static HashSet<Long> adminNumbers = null;

	/**
	 * Shares the cached store with load(), so after reload() the next call fetches the store
	 * again.
	 */
	public static Store getStore()
	{
		if(store == null)
			store = SmokeUtils.getStore();

		return store;
	}

	public static boolean isCustomerMenuOption(String word)
	{
		load();

		return menuOptionsCustomer.containsKey(word);
	}

	public static boolean isAdminMenuOption(String word)
	{
		load();

		return menuOptionsAdmin.containsKey(word);
	}

	/**
	 * Each cache is filled only while null, so after the first call repeated calls reach the
	 * database only once reload() has cleared something; lookups by keyword are exact key matches.
	 */
	private static void load()
	{
		if(menuOptionsCustomer == null)
			menuOptionsCustomer = SmokeUtils.getDB().smsMenuGet(SmsMenu.MENU_CUSTOMER, true);

		if(menuOptionsAdmin == null)
			menuOptionsAdmin = SmokeUtils.getDB().smsMenuGet(SmsMenu.MENU_ADMIN, true);

		if(store == null)
			store = SmokeUtils.getStore();

		// This set is filled on first use and, unlike the menus and the store, is not reset by
		// reload().
		if(adminNumbers == null)
		{
			adminNumbers = new HashSet<Long>();

			// only admins with an opted-in account may use the admin menu
			for(HBUser user : SystemAccess.getAdminUsers().values())
			{
				HBAccount a = user.getAccount();

				if(a != null && a.isOptedIn())
					adminNumbers.add(user.getPhoneNumber());
			}
		}
	}

	/**
	 * Clears the customer and admin menus and the store so the next lookup reads them again.
	 */
	public static void reload()
	{
		menuOptionsCustomer = null;
		menuOptionsAdmin = null;
		store = null;
	}

	/**
	 * Returns null when there are no active customer entries; otherwise lists each keyword with
	 * its description, in the map's iteration order, below a header naming the store.
	 */
	public static String getMessageMenuCustomer()
	{
		load();

		String s = null;

		if(menuOptionsCustomer.size() > 0)
		{
			s = getStore().getName() + " Menu";
			s += "\n";
			s += "\n";
			s += "Send the word below to receive to get more details.";
			s += "\n";
			s += "\n";

			for(SmsMenu menu : menuOptionsCustomer.values())
			{
				s += menu.getWord() + " - " + menu.getDescription() + "\n";
			}
		}

		return s;
	}

	/**
	 * Non-admin numbers and unknown admin keywords both give null, so no admin data is built for
	 * other senders.
	 */
	public static String getContentAdmin(Long phoneNumber, String word)
	{
		String reply = null;

		if(isAdminPhoneNumber(phoneNumber))
		{
			load();

			SmsMenu menu = menuOptionsAdmin.get(word);

			if(menu != null)
				reply = menu.getContentAdmin();
		}

		return reply;
	}

	/**
	 * Same layout as the customer menu, but only for admin phone numbers and with an Admin Menu
	 * header; null for other numbers or when no admin entries exist.
	 */
	public static String getMessageMenuAdmin(Long phoneNumber)
	{
		String s = null;

		if(isAdminPhoneNumber(phoneNumber))
		{
			load();

			if(menuOptionsAdmin.size() > 0)
			{
				s = getStore().getName() + " Admin Menu";
				s += "\n";
				s += "\n";
				s += "Send the word below to receive to get more details.";
				s += "\n";
				s += "\n";

				for(SmsMenu menu : menuOptionsAdmin.values())
				{
					s += menu.getWord() + " - " + menu.getDescription() + "\n";
				}
			}
		}

		return s;
	}

	/**
	 * True only when the number is in the set built by load().
	 */
	private static boolean isAdminPhoneNumber(Long phoneNumber)
	{
		load();

		return adminNumbers.contains(phoneNumber);
	}

	/**
	 * Checks which menu this entry belongs to, returning false rather than failing when menuWord
	 * is null.
	 */
	public boolean isMenuCustomer()
	{
		return menuWord != null && menuWord.equals(MENU_CUSTOMER);
	}

	public boolean isMenuAdmin()
	{
		return menuWord != null && menuWord.equals(MENU_ADMIN);
	}

	/**
	 * Same negative-id rule as makeBackgroundGray.
	 */
	public boolean isSystem()
	{
		if (id != null && id < 0)
			return true;
		else
			return false;
	}
}
