/*
 * Represents one dated event tied to an account, such as a birthday or an account anniversary, and
 * serves it both to database code and to tables. Rows are read with createFromResultSet and
 * written through getQueryBuilder and getPreparedStatement, which must list the same five columns
 * in the same order. For display, getMetaData builds the columns for a view index and getV fills a
 * row with the same number of cells in the same order. Days and years until the event are computed
 * on the first call and cached, and account details are fetched from the database lazily and kept.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.Years;

public class AccountImportantDate extends HBObjectDB implements Serializable, Comparable<AccountImportantDate>
{
	private static final long serialVersionUID = 7993762549916768820L;

	/**
	 * The view indices are offsets from the class's identity hash code, so their values may differ
	 * between runs and are only good for comparison within one running program.
	 */
	public static final int MDI_BASIC = AccountImportantDate.class.hashCode();
	public static final int MDI_SHOW_DAYS_UNTIL = AccountImportantDate.class.hashCode() + 1;
	public static final int MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL = AccountImportantDate.class.hashCode() + 2;
	public static final int MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL_AND_POTENTIAL_BIRTHDAY_COUPON = AccountImportantDate.class.hashCode() + 3;
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * These labels are shown to users and are also stored as the name column, so
	 * makeBackgroundGray and isThisTypeRequireOnlyOneDate match names against them exactly.
	 */
	public static String D_OTHER = "Other";
	public static String D_ACCOUNT_OPEN_DATE = "Account Anniversary";
	public static String D_EMPLOYEE_START_DATE = "Employee Start Date";
	public static String D_EMPLOYEE_TERMINATION_DATE = "Employee Termination Date";
	public static String D_BIRTHDAY = "Birthday";
	public static String D_BIRTHDAY_SIGNIFICANT_OTHER = "Significant Other Birthday";
	public static String D_ANNIVERSARY = "Anniversary";
	public static String D_MEMBERSHIP_START = "Membership Start Date";
	public static String D_SALARY_START_DATE = "Salary Start Date";
	public static String D_TEXT_CONSENT_START = "Text Message Opt In";
	public static String D_TEXT_CONSENT_STOP = "Text Message Opt Out";
	public static String D_FATHERS_DAY = "Father's Day";
	public static String D_MOTHERS_DAY = "Mother's Day";

	
	/**
	 * Tags pair with display labels by position: TAGS[i] goes with CAMPAIGN_TYPES[i], and both are
	 * indexed by the CAMPAIGN_TYPES_ constants below, so all three must stay in the same order.
	 */
	public static String T_EMPLOYEE_START_DATE = "EMPLOYEE_START";
	public static String T_BIRTHDAY = "BIRTHDAY";
	public static String T_BIRTHDAY_SIGNIFICANT_OTHER = "BIRTHDAY_SIG_OTHER";
	public static String T_ANNIVERSARY = "ANNIVERSARY";
	public static String T_FATHERS_DAY = "FATHERS_DAY";
	public static String T_MOTHERS_DAY = "MOTHERS_DAY";
	
	
	public static final int CAMPAIGN_TYPES_EMPLOYEE_START_DATE = 0;
	public static final int CAMPAIGN_TYPES_BIRTHDAY = CAMPAIGN_TYPES_EMPLOYEE_START_DATE + 1;
	public static final int CAMPAIGN_TYPES_BIRTHDAY_SIGNIFICANT_OTHER = CAMPAIGN_TYPES_EMPLOYEE_START_DATE + 2;
	public static final int CAMPAIGN_TYPES_ANNIVERSARY = CAMPAIGN_TYPES_EMPLOYEE_START_DATE + 3;
	public static final int CAMPAIGN_TYPES_FATHERS_DAY = CAMPAIGN_TYPES_EMPLOYEE_START_DATE + 4;
	public static final int CAMPAIGN_TYPES_MOTHERS_DAY = CAMPAIGN_TYPES_EMPLOYEE_START_DATE + 5;
	
	public static final String[] CAMPAIGN_TYPES = {D_EMPLOYEE_START_DATE, D_BIRTHDAY, D_BIRTHDAY_SIGNIFICANT_OTHER, D_ANNIVERSARY, D_FATHERS_DAY, D_MOTHERS_DAY};
	public static final String[] TAGS = {T_EMPLOYEE_START_DATE, T_BIRTHDAY, T_BIRTHDAY_SIGNIFICANT_OTHER, T_ANNIVERSARY, T_FATHERS_DAY, T_MOTHERS_DAY};
	
	/**
	 * The full list of selectable labels; the customer list below drops the account-open, salary
	 * and membership ones.
	 */
	public static final String[] DATES_AVAILABLE =
	{
		D_OTHER,	
	    	D_ACCOUNT_OPEN_DATE,
	    	D_BIRTHDAY,
	    	D_BIRTHDAY_SIGNIFICANT_OTHER,
	    	D_ANNIVERSARY,	
			D_SALARY_START_DATE,	
			D_MEMBERSHIP_START
	};
	
	public static final String[] DATES_AVAILABLE_TO_CUSTOMERS =
		{
			D_OTHER,	    		
		    	D_BIRTHDAY,
		    	D_BIRTHDAY_SIGNIFICANT_OTHER,
		    	D_ANNIVERSARY,										
		};
	
	private Integer accountId = null;
	private DateTime date = null;
	private String name = null;
	private String notes = null;
	private Integer addedByUserId = null;
	/**
	 * Filled by the first call to getDaysUntil or getYearsUntil and returned as is afterwards,
	 * even if a later call passes a different comparison date.
	 */
	private Integer daysUntil = null; 
	private Integer yearsUntil = null; 
	
	public AccountImportantDate(Integer id,
			Integer accountId,
			DateTime date,
			String name,
			String notes,
			Integer addedByUserId)
	{
		super(id);
		this.accountId = accountId;
		this.date = date;
		this.name = name;
		this.notes = notes;
		this.addedByUserId = addedByUserId;
	}
	
	
	
	/**
	 * Account details keyed 1 for name, 2 for phone number and 3 for discount level, loaded once
	 * so the three getters share one database call.
	 */
	private HashMap<Integer, Object> kvpAccountInfo = null;
	public String getAccountName()
	{
		loadAccountInfo();
		return Utils.convertObjectToStringEmptyStringIfNull(kvpAccountInfo.get(1));
	}
		public String getAccountPhoneNumber()
		{
			loadAccountInfo();
			return Utils.convertObjectToStringEmptyStringIfNull(kvpAccountInfo.get(2)); 
		}
		public Integer getAccountDiscountLevel()
		{
			loadAccountInfo();
			return Utils.convertObjectToInteger(kvpAccountInfo.get(3));
		}
		/**
		 * Fetches the map only while it is null; the account id at that moment decides which
		 * account is read.
		 */
		private HashMap<Integer, Object> loadAccountInfo()
		{
			if (kvpAccountInfo == null)
			{
				kvpAccountInfo = SmokeUtils.getDB().getAccountNameAndNumber(accountId);
			}
			return kvpAccountInfo;
		}
	/**
	 * @return the accountId
	 */
	public Integer getAccountId()
	{
		return accountId;
	}

	/**
	 * @param accountId the accountId to set
	 */
	public void setAccountId(Integer accountId)
	{
		this.accountId = accountId;
	}
	public void setDate(DateTime date)
	{
		this.date = date;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	public void setAddedByUserId(Integer addedByUserId)
	{
		this.addedByUserId = addedByUserId;
	}
	public DateTime getDate()
	{
		return date;
	}
	public String getName()
	{
		return name;
	}
	public String getNotes()
	{
		return notes;
	}
	public Integer getAddedByUserId()
	{
		return addedByUserId;
	}
	
	@Override
	public String toString()
	{
		// Returns only the formatted date; getV puts this object itself in the first, Date column
		// of every view.
		return Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis());
	}
	
	public String toStringAll()
	{
		return date + " - " + name;
	}
	/**
	 * Projects the event's month and day into the comparison date's year and counts whole days
	 * from the comparison date to it, so an event already passed this year gives a negative
	 * number: an event on 10 March compared with 5 March gives 5, and compared with 15 March gives
	 * -5. Callers pass the start of a day; a later time of day would drop one day, since only
	 * whole days count.
	 */
	public int getDaysUntil(DateTime dateToCompare)
	{
		if (null == daysUntil)
		{
			try
			{
				DateTime convertedDate = Utils.getStartOfDayForDate(dateToCompare.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
				daysUntil = Days.daysBetween(dateToCompare, convertedDate).getDays();
			}
			catch(IllegalFieldValueException ex)
			{
				// February 29th in a year without one: fall back to the day before
				if (Utils.isLeapYear(date.getYear()))
				{
					// For an event on 29 February the day before gives 28, so in a common year the
					// event is counted on 28 February.
					DateTime convertedDate = Utils.getStartOfDayForDate(dateToCompare.getYear(), date.getMonthOfYear(), date.minusDays(1).getDayOfMonth());
					daysUntil = Days.daysBetween(dateToCompare, convertedDate).getDays();
				}
			}
		}
		return daysUntil;
	}
	
	/**
	 * Counts whole years from the comparison date to the stored date, so past events give negative
	 * values: 10 March 1990 compared with 5 March 2024 gives -33, because the 34th year is not
	 * complete yet.
	 */
	public int getYearsUntil(DateTime dateToCompare)
	{
		if (null == yearsUntil)
		{
			yearsUntil = Years.yearsBetween(dateToCompare, date).getYears();
		}
		return yearsUntil;
	}
	
	
	
	/**
	 * Orders entries by days until the event, counted from the start of the day of the first comparison
	 * because of the cache. The ordering is not consistent with equals.
	 */
	@Override
	public int compareTo(AccountImportantDate o)
	{
		// Cut to the start of today so the whole-day counts agree with those shown by getV.
		DateTime now = Utils.getStartOfDayForDate(new DateTime());
		Integer daysUntil = getDaysUntil(now);
		return daysUntil.compareTo(o.getDaysUntil(now));
	}
	/**
	 * Uses the same bands as getDaysUntilString, but wraps each day phrase in bold colour before
	 * the years suffix is added, so the suffix stays plain; yesterday, today and tomorrow are
	 * always coloured.
	 */
	public String getDaysUntilStringX(DateTime dateForComparison)
	{
		String daysUntilString = "";
		
		int daysUntil = getDaysUntil(dateForComparison);
		int absDaysUntil = Math.abs(daysUntil); 
		if (daysUntil < -1)
		{
			daysUntilString = absDaysUntil  + " days ago";
			if (absDaysUntil <= 7)
			{
				daysUntilString = Utils.makeTextBoldWithColor(daysUntilString, true, Constants.RED);
			}
		}
		else if (daysUntil > 1)
		{
			daysUntilString = "in " + absDaysUntil + " days";
			if (absDaysUntil <= 7 )
			{
				daysUntilString = Utils.makeTextBoldWithColor(daysUntilString, true, Constants.GREEN);
			}
		}
		else if (daysUntil == -1)
		{
			daysUntilString = Utils.makeTextBoldWithColor("YESTERDAY!", true, Constants.RED);
		}
		else if (daysUntil == 0)
		{
			daysUntilString = Utils.makeTextBoldWithColor("TODAY!", true, Constants.GREEN);
		}
		else if (daysUntil == 1)
		{
			daysUntilString = Utils.makeTextBoldWithColor("TOMORROW!", true, Constants.GREEN);
		}
		
		int years = getYearsUntil(dateForComparison);
		if (years < 0)
		{
			daysUntilString += " | " + Math.abs(years) + " years ago";
		}
		return daysUntilString;		
	}
	/**
	 * Beyond one day either way it gives "N days ago" or "in N days", coloured red or green only
	 * within a week, while -1, 0 and 1 get fixed words; a negative year count appends how many
	 * years ago the event was. Colour is applied last, so it covers the whole text: 3 days before
	 * 10 March, compared in 2024 with a 1990 date, gives "in 3 days | 33 years ago" in bold green.
	 */
	public String getDaysUntilString(DateTime dateForComparison)
	{
		Color c = null; 
		String daysUntilString = "";
		
		int daysUntil = getDaysUntil(dateForComparison);
		int absDaysUntil = Math.abs(daysUntil); 
		if (daysUntil < -1)
		{
			daysUntilString = absDaysUntil  + " days ago";
			if (absDaysUntil <= 7)
			{
				c= Constants.RED;
			}
		}
		else if (daysUntil > 1)
		{
			daysUntilString = "in " + absDaysUntil + " days";
			if (absDaysUntil <= 7 )
			{
				c= Constants.GREEN;
			}
		}
		else if (daysUntil == -1)
		{
			daysUntilString = "YESTERDAY!";
			c= Constants.RED;
		}
		else if (daysUntil == 0)
		{
			daysUntilString = "TODAY!";
			c= Constants.GREEN;
		}
		else if (daysUntil == 1)
		{
			daysUntilString = "TOMORROW!";
			c= Constants.GREEN;
		}
		
		int years = getYearsUntil(dateForComparison);
		if (years < 0)
		{
			daysUntilString += " | " + Math.abs(years) + " years ago";
		}
		
		if (c != null)
		{
			daysUntilString = Utils.makeTextBoldWithColor(daysUntilString, true, c);
		}
		return daysUntilString;		
	}
	

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// Each branch adds cells in the order of the columns getMetaData builds for the same
		// index; an unknown index returns an empty row.
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(name);	
		}
		else if (metaDataIndex == MDI_SHOW_DAYS_UNTIL)
		{
			v.addElement(this);
			// Counted from the start of today, the same reference that compareTo uses.
			v.add(getDaysUntilString(Utils.getStartOfDayForDate(new DateTime())));
			v.addElement(name);	
		}
		else if (metaDataIndex == MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL)
		{
			v.addElement(this);
			v.add(getDaysUntilString(Utils.getStartOfDayForDate(new DateTime())));
			v.addElement(name);	
			v.addElement(getAccountName());
			v.addElement(getAccountPhoneNumber());
		}
		else if (metaDataIndex == MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL_AND_POTENTIAL_BIRTHDAY_COUPON)
		{
			v.addElement(this);
			v.add(getDaysUntilString(Utils.getStartOfDayForDate(new DateTime())));
			v.addElement(name);	
			v.addElement(getAccountName());
			v.addElement(getAccountPhoneNumber());
			
			
			// The coupon cell loads the full account through getAccount and asks a new birthday
			// rewards program for its coupon text.
			RewardsBirthdayProgram rbp = new RewardsBirthdayProgram();
			v.addElement(rbp.getBirthdayCoupon(getAccount()).getCouponDescription());
		}
		return v;
	}
	private HBAccount hba = null;
	/**
	 * Loads the account by id once and keeps it, so repeated rows for this entry reuse it.
	 */
	private HBAccount getAccount()
	{
		if (hba == null)
		{
			hba = SmokeUtils.getDB().accountGetById(accountId);
		}
		return hba;
	}
	/**
	 * Column count and order for each index must match getV; the account views add name and phone
	 * columns, and only MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL allows selecting several rows. An unknown
	 * index returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableColumn t0 = new HBTableColumn("Date", AccountImportantDate.class, null, 2, 50);
			HBTableColumn t1 = new HBTableColumn("Description", String.class, null, 2, 200);
			t0.setAsObjectColumn();
			
			
			data.addColumn(t0);
			data.addColumn(t1);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else if (metaDataIndex == MDI_SHOW_DAYS_UNTIL)
		{
			HBTableColumn t0 = new HBTableColumn("Date", AccountImportantDate.class, null, 2, 50);
			HBTableColumn t1 = new HBTableColumn("Days Until", String.class, null, 2, 75);
			HBTableColumn t2 = new HBTableColumn("Description", String.class, null, 2, 130);
			t0.setAsObjectColumn();
			
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else if (metaDataIndex == MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL)
		{
			HBTableColumn t0 = new HBTableColumn("Date", AccountImportantDate.class, null, 2, 50);
			HBTableColumn t1 = new HBTableColumn("Days Until", String.class, null, 2, 130);
			HBTableColumn t2 = new HBTableColumn("Description", String.class, null, 2, 130);
			HBTableColumn t3 = new HBTableColumn("Name", String.class, null, 2, 130);
			HBTableColumn t4 = new HBTableColumn("Phone Number", String.class, null, 2, 130);
			t0.setAsObjectColumn();
			
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			return data;
		}
		else if (metaDataIndex == MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL_AND_POTENTIAL_BIRTHDAY_COUPON)
		{
			HBTableColumn t0 = new HBTableColumn("Date", AccountImportantDate.class, null, 2, 50);
			HBTableColumn t1 = new HBTableColumn("Days Until", String.class, null, 2, 50);
			HBTableColumn t2 = new HBTableColumn("Description", String.class, null, 2, 130);
			HBTableColumn t3 = new HBTableColumn("Name", String.class, null, 2, 130);
			HBTableColumn t4 = new HBTableColumn("Phone Number", String.class, null, 2, 130);
			HBTableColumn t5 = new HBTableColumn("Birthday Coupon", String.class, null, 2, 130);
			t0.setAsObjectColumn();
			
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else
		{
			return null;
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// For any mode other than 2 the five values are bound in the column order of
		// getQueryBuilder, leaving i at 6 for the id; mode 2 binds no values and passes 1 to the
		// id binding.
		if (updateOrInsert != 2)
		{						
			Utils.psSetParam(ps, i++, getAccountId());	
			ps.setDate(i++, new Date(getDate().getMillis()));
			ps.setString(i++, getName());
			ps.setString(i++, getNotes());
			Utils.psSetParam(ps, i++, getAddedByUserId());
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column order here must match the binding order in getPreparedStatement, and id is
		// the column the where clause uses.
		QueryBuilderNew qb = new QueryBuilderNew("accountImportantDate");
		qb.addColumn("accountId");
		qb.addColumn("date");
		qb.addColumn("name");
		qb.addColumn("notes");
		qb.addColumn("addedByUserId");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		return db.updateOrInsert(this);
	}
	
	@Override
	public String getToolTip()
	{
		// Notes are appended only when non-empty, giving for example "Birthday - call first".
		String tip = name;
		if (notes != null && notes.length() > 0)
		{
			tip += " - " + notes;
		}
		return tip;
	}

	/**
	 * Entries greyed out by makeBackgroundGray can be changed only when an admin is modifying; all
	 * others are editable.
	 */
	public boolean isEditable(boolean isAdminUserModifying)
	{
		if (makeBackgroundGray())
		{
			return isAdminUserModifying;
		}
		else
		{
			return true;
		}
	}
	@Override
	public boolean makeBackgroundGray()
	{
		// True for six fixed labels, matched exactly and case-sensitively.
		return name.equals(D_TEXT_CONSENT_START) ||
				name.equals(D_ACCOUNT_OPEN_DATE) ||
				name.equals(D_EMPLOYEE_START_DATE) ||
				name.equals(D_EMPLOYEE_TERMINATION_DATE) ||
				name.equals(D_SALARY_START_DATE) ||
				name.equals(D_TEXT_CONSENT_STOP);
	}
	
	public static AccountImportantDate createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		// JDBC getInt returns 0 for a SQL NULL here, while addedByUserId goes through a helper
		// typed as Integer.
		Integer accountId = rs.getInt("accountId");
		DateTime dateTime = Utils.resultSetGetDateTimeFromDate(rs, "date");
		String name = rs.getString("name");
		String notes = rs.getString("notes");
		Integer addedByUserId = Utils.resultSetGetInteger(rs, "addedByUserId");
		return new AccountImportantDate(id, accountId, dateTime, name, notes, addedByUserId);
	}
	@Override
	public Integer getAccountIdInteger()
	{
		return accountId;
	}
	/**
	 * True only for four labels: account anniversary, birthday, significant-other birthday and
	 * anniversary.
	 */
	public static boolean isThisTypeRequireOnlyOneDate(String type)
	{
		return type.equals(D_ACCOUNT_OPEN_DATE) ||  
		type.equals(D_BIRTHDAY) ||  	
		type.equals(D_BIRTHDAY_SIGNIFICANT_OTHER) ||  		    	
		type.equals(D_ANNIVERSARY);
	}
}
