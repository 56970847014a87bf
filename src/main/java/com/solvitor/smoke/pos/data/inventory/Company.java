/*
 * Models one vendor company: contact details, an account number, a map of linked representatives,
 * and the settings that steer automatic purchase ordering. Those settings are an ordering type, a
 * look-back analytic interval, and three ordering groups, each with a day count, a threshold and a
 * desired-profile id. Rows are read with createFromResultSet and written through
 * getPreparedStatement, whose parameter order must track the column order of getQueryBuilder;
 * updateOrInsert then rewrites the representative links. The per-group day and threshold maps
 * mirror the group fields, and the constructor and the value and threshold setters keep them in
 * step; the analytic interval is built lazily and cached. getV and getTableMetaData produce
 * matching row and column layouts for the two display modes.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.ordering.VendorCompanyWholesaleAccountSuperClass;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Sorted by name through compareTo and rendered by name through toString, so lists and tables show
 * the company name.
 */
public class Company extends VendorCompanyWholesaleAccountSuperClass {
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	// Objects are constructed using these meta data indexes
	// these are more than just indexes but a way of hiding and showing columns
	public static final int MDI_BASIC			= Company.class.hashCode();
	/**
	 * Both display-mode constants come from Class.hashCode, an identity hash computed at run time,
	 * so their values can differ between runs; compare only against these constants and never
	 * store the raw numbers. MDI_WITH_BRAND_LINKS is one above MDI_BASIC, so the two are always
	 * distinct.
	 */
	public static final int MDI_WITH_BRAND_LINKS	= Company.class.hashCode()+1;
	
	// constant for getting all companies
	public static final int 	ALL_COMPANIES = -1;
	
	// Contact Stuff
	protected String		website			= null;
	/**
	 * Contact fields are plain nullable strings; neither the constructor nor the setters check or
	 * trim them.
	 */
	protected String		streetAddress		= null;
	protected String		city				= null;
	protected String		state			= null;
	protected String		zip				= null;
	protected String		officeNumber		= null;				// businessPhone

	protected String		contactFirstName	= null;
	protected String		contactLastName	= null;
	
	/**
	 * Private, unlike the other contact fields, so subclasses reach it only through
	 * getAccountNumber and setAccountNumber.
	 */
	private String accountNumber = null;
	
	// Representative Stuff
	private LinkedHashMap<Integer, Representative> repsHashMap = new LinkedHashMap<>();
	
	// Orders
	// 0-5 use the analytics engine
	public static final int ORDER_TYPE_USE_ANALYTICS 					= 0;
	/**
	 * Types 0 to 5 make orderUseAnalytics true and 6 to 8 make orderOnlyMeetDesired true;
	 * orderingBuildPO and orderingSendPO pick out the BUILD_PO and SEND_PO variants of each family
	 * by exact value.
	 */
	public static final int ORDER_TYPE_USE_ANALYTICS_BUILD_PO			= 1;
	public static final int ORDER_TYPE_USE_ANALYTICS_SEND_PO				= 2;	
	public static final int ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED 	= 3;
	public static final int ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_BUILD_PO			= 4;
	public static final int ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_SEND_PO				= 5;

	// 6 and up order only to meet desired levels
	public static final int ORDER_TYPE_MEET_DESIRED	 				= 6;
	public static final int ORDER_TYPE_MEET_DESIRED_BUILD_PO			= 7;
	public static final int ORDER_TYPE_MEET_DESIRED_SEND_PO			= 8;	
	
	// Analytic Information
	public static final String ANALYTIC_INTERVAL_TYPE_LAST_X_DAYS	= "LAST_X_DAYS";
	/**
	 * createFromResultSet upper-cases the group types before they reach the constructor, while
	 * getAnalyticInterval compares the analytic type ignoring case.
	 */
	public static final String ORDER_INTERVAL_TYPE_DO_NOT_ORDER	= "NO_ORDER";
	public static final String ORDER_INTERVAL_TYPE_NEXT_X_DAYS		= "NEXT_X_DAYS";
	
	// for unknown companies
	public static final int UNKNOWN_COMPANY_ID 					= 0;
	
	/**
	 * The defaults below hold for the no-argument constructor and for any null wrapper argument
	 * passed to the full constructor.
	 */
	private int orderingType						= ORDER_TYPE_USE_ANALYTICS;
	private String analyticIntervalType				= ANALYTIC_INTERVAL_TYPE_LAST_X_DAYS;
	private String analyticIntervalValue				= "60";
	
	// Analytics Ordering Value Groups 1 - 3
	private String orderIntervalTypeGroup1			= ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
	/**
	 * Group defaults: group 1 is 60 days at threshold 50, group 2 is 30 days at 70, group 3 is 15
	 * days at 90.
	 */
	private Integer orderIntervalValueGroup1			= 60;
	private Integer orderIntervalThresholdGroup1		= 50;
	private String orderIntervalTypeGroup2			= ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
	private Integer orderIntervalValueGroup2			= 30;
	private Integer orderIntervalThresholdGroup2		= 70;
	private String orderIntervalTypeGroup3			= ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
	private Integer orderIntervalValueGroup3			= 15;
	private Integer orderIntervalThresholdGroup3		= 90;

	/**
	 * Cache for getAnalyticInterval; null means the window is built on the next call, and
	 * setAnalyticIntervalValue resets it so a new day count takes effect.
	 */
	private HBInterval analyticInterval 	= null;

	/**
	 * -1 is the value used when no profile id is stored; createFromResultSet also turns SQL NULL
	 * into -1.
	 */
	private int desiredProfileGroup1 = -1;
	private int desiredProfileGroup2 = -1;
	private int desiredProfileGroup3 = -1;
	
	private boolean useProductTypeForSkuRankings	= false;
	
	/**
	 * Keyed 1 to 3 by group number; the values mirror orderIntervalValueGroupN and are refreshed
	 * by the constructor and the value setters.
	 */
	private HashMap<Integer, Integer> daysToOrderMapByGroup = new HashMap<>();
	/**
	 * Same keys, mirroring orderIntervalThresholdGroupN through the constructor and the threshold
	 * setters.
	 */
	private HashMap<Integer, Integer> thresholdMapByGroup	= new HashMap<>();
	
	/**
	 * These three flags default to true here, and createFromResultSet also reads SQL NULL for them
	 * as true.
	 */
	private boolean autoGenerateAnalyticOrders = true;
	private boolean allowBackorders 		= true;
	private boolean includeTradeShow		= true;
	
	/**
	 * Protected, so subclasses may read it directly; getV shows it as the Active cell in
	 * MDI_WITH_BRAND_LINKS.
	 */
	protected boolean active						= true;
	
	private String notes						= null;
	
	/**
	 * Full constructor used by createFromResultSet. A null wrapper argument leaves the field
	 * default in place, while primitive arguments, the contact strings and notes are assigned as
	 * given, even when null.
	 */
	public Company(
		Integer id,
		String name,
		String website, 
		String streetAddress,
		String city,
		String state,
		String zip,
		String officeNumber, 
		String contactFirstName,
		String contactLastName,
		String accountNumber,
		LinkedHashMap<Integer, Representative> reps,
		Integer orderingType,
		String analyticIntervalType,
		String analyticIntervalValue,
		String orderIntervalTypeGroup1,
		Integer orderIntervalValueGroup1,
		Integer orderIntervalThresholdGroup1,
		String orderIntervalTypeGroup2,
		Integer orderIntervalValueGroup2,
		Integer orderIntervalThresholdGroup2,
		String orderIntervalTypeGroup3,
		Integer orderIntervalValueGroup3,
		Integer orderIntervalThresholdGroup3,
		int desiredProfileGroup1,
		int desiredProfileGroup2,
		int desiredProfileGroup3,
		boolean useProductTypeForSkuRankings,
		boolean autoGenerateAnalyticOrders,
		String notes,
		boolean allowBackorders,
		boolean includeTradeShow,
		boolean active
	) {
		// The literal 3 is the same value createFromResultSet passes to getRepresentative when
		// loading this company's representatives.
		super(id, 3, name);

		this.website 			= website;
		this.streetAddress	= streetAddress;
		this.city 			= city;
		this.state 			= state;
		this.zip 				= zip;
		this.officeNumber		= officeNumber;
		
		this.contactFirstName	= contactFirstName;
		this.contactLastName	= contactLastName;
		
		this.accountNumber	= accountNumber;
		
		// Entries are copied into this object's own map, so later changes to the caller's map do
		// not affect it, though the Representative objects themselves are shared.
		if( reps != null ) { repsHashMap.putAll(reps); }
		
		if( orderingType != null ) 					this.orderingType 		= orderingType;
		if( analyticIntervalType != null )			this.analyticIntervalType = analyticIntervalType;
		if( analyticIntervalValue != null ) 			this.analyticIntervalValue = analyticIntervalValue;
		
		if( orderIntervalTypeGroup1 != null ) 		this.orderIntervalTypeGroup1 = orderIntervalTypeGroup1;
		if( orderIntervalValueGroup1 != null ) 		this.orderIntervalValueGroup1 = orderIntervalValueGroup1;
		if( orderIntervalThresholdGroup1 != null ) 	this.orderIntervalThresholdGroup1 = orderIntervalThresholdGroup1;

		if( orderIntervalTypeGroup2 != null ) 		this.orderIntervalTypeGroup2 = orderIntervalTypeGroup2;
		if( orderIntervalValueGroup2 != null ) 		this.orderIntervalValueGroup2 = orderIntervalValueGroup2;
		if( orderIntervalThresholdGroup2 != null ) 	this.orderIntervalThresholdGroup2 = orderIntervalThresholdGroup2;
		
		if( orderIntervalTypeGroup3 != null ) 		this.orderIntervalTypeGroup3 = orderIntervalTypeGroup3;
		if( orderIntervalValueGroup3 != null ) 		this.orderIntervalValueGroup3 = orderIntervalValueGroup3;
		if( orderIntervalThresholdGroup3 != null ) 	this.orderIntervalThresholdGroup3 = orderIntervalThresholdGroup3;
		
		// Filled only after every group field is settled, so the maps hold the resolved values
		// with defaults included; a null orderIntervalValueGroup2 leaves 30 both in the field and
		// under key 2.
		daysToOrderMapByGroup.put(1, getOrderIntervalValueGroup1());
		daysToOrderMapByGroup.put(2, getOrderIntervalValueGroup2());
		daysToOrderMapByGroup.put(3, getOrderIntervalValueGroup3());
		
		thresholdMapByGroup.put(1, getOrderIntervalThresholdGroup1());
		thresholdMapByGroup.put(2, getOrderIntervalThresholdGroup2());
		thresholdMapByGroup.put(3, getOrderIntervalThresholdGroup3());
		
		this.desiredProfileGroup1 = desiredProfileGroup1;
		this.desiredProfileGroup2 = desiredProfileGroup2;
		this.desiredProfileGroup3 = desiredProfileGroup3;
		
		this.useProductTypeForSkuRankings			= useProductTypeForSkuRankings;
		
		this.autoGenerateAnalyticOrders			= autoGenerateAnalyticOrders;
		
		this.allowBackorders 	= allowBackorders;
		this.includeTradeShow	= includeTradeShow;
		
		this.notes = notes;
		
		this.active = active;
	}

	/**
	 * Leaves every field at its declared default with no id and no name; the ALL COMPANIES and NO
	 * COMPANY SELECTED placeholders start from this.
	 */
	public Company() {
		super(null, 3, null);
	}

	////
	// Accessor Methods
	////
	
	public String getWebsite()				{ return website; }
	public void setWebsite( String website )	{ this.website = website; }
	
	public String getStreetAddress()			{ return streetAddress; }
	public void setStreetAddress( String streetAddress )	{ this.streetAddress = streetAddress; }
	
	public String getCity()					{ return city; }
	public void setCity( String city )			{ this.city = city; }
	
	public String getState()					{ return state; }
	public void setState( String state )		{ this.state = state; }
	
	/**
	 * String concatenation writes a null part as the text null, so city Springfield with no state
	 * gives "Springfield, null".
	 */
	public String getCityState()				{ return city + ", " + state; }
	
	public String getZip()					{ return zip; }
	public void setZip( String zip )			{ this.zip = zip; }
	
	public String getBusinessPhone()			{ return officeNumber; }
	public void setBusinessPhone( String officeNumber )	{ this.officeNumber = officeNumber; }
	
	public String getAccountNumber()			{ return accountNumber; }
	
	public String getContactFirstName()		{ return contactFirstName; }
	public void setContactFirstName( String contactFirstName )	{ this.contactFirstName = contactFirstName; }
	
	public String getContactLastName()		{ return contactLastName; }
	public void setContactLastName( String contactLastName)	{ this.contactLastName = contactLastName; }
	
	/**
	 * Joins whichever names are present with one space. First "Ann" and last "Lee" give "Ann Lee",
	 * a last name "Lee" alone gives "Lee", and both null give an empty string; the trim also
	 * strips leading or trailing spaces stored in the names.
	 */
	public String getContactFullName() {
		String name = "";
		if( contactFirstName != null ) { name = contactFirstName; }
		if( contactLastName != null ) {
			if( name.length() > 0 ) { name += " "; }
			name += contactLastName;
		}
		return name.trim();
	}
	
	public void setAccountNumber( String accountNumber )	{ this.accountNumber = accountNumber; }

	/**
	 * A company with no name yields null here.
	 */
	public String toString() { return getName(); }
	
	/**
	 * Orders by name with String.compareTo, so sorting is case-sensitive and upper-case letters
	 * come before lower-case ones.
	 */
	@Override
	public int compareTo( VendorCompanyWholesaleAccountSuperClass o ) {
		return this.getName().compareTo(o.getName());
	}

	/**
	 * Takes one of the ORDER_TYPE constants without a range check; a value above 8 counts as
	 * meet-desired-only and a negative one as analytics.
	 */
	public void setAutoOrderingType( int autoOrderingType ) {
		this.orderingType = autoOrderingType;
	}
	public int getOrderingType() { return orderingType; }
	
	/**
	 * Example: type 4 gives orderUseAnalytics true, orderOnlyMeetDesired false,
	 * orderingMeetDesired true, orderingBuildPO true and orderingSendPO false.
	 */
	public boolean orderUseAnalytics() {
		return orderingType <= ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_SEND_PO;
	}
	public boolean orderOnlyMeetDesired() {
		return orderingType >= ORDER_TYPE_MEET_DESIRED;
	}
	/**
	 * True from 3 upward, so it covers both the analytics-meeting-desired types 3 to 5 and the
	 * meet-desired-only types 6 to 8.
	 */
	public boolean orderingMeetDesired() { return orderingType >= ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED; }
	
	/**
	 * True for 1, 2, 4, 5, 7 and 8, so every SEND_PO type also counts as building a PO.
	 */
	public boolean orderingBuildPO() {
		switch( orderingType ) {
			case ORDER_TYPE_USE_ANALYTICS_BUILD_PO : return true;
			case ORDER_TYPE_USE_ANALYTICS_SEND_PO : return true;
			case ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_BUILD_PO : return true;
			case ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_SEND_PO : return true;
			case ORDER_TYPE_MEET_DESIRED_BUILD_PO : return true;
			case ORDER_TYPE_MEET_DESIRED_SEND_PO : return true;
		}
		return false;
	}
	/**
	 * True only for 2, 5 and 8, a subset of the types accepted by orderingBuildPO.
	 */
	public boolean orderingSendPO() {
		switch( orderingType ) {
			case ORDER_TYPE_USE_ANALYTICS_SEND_PO : return true;
			case ORDER_TYPE_MEET_DESIRED_SEND_PO : return true;
			case ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_SEND_PO : return true;
		}
		return false;
	}
	
	public String getAnalyticIntervalType() { return analyticIntervalType; }
	public void setAnalyticIntervalType(String analyticIntervalType) { this.analyticIntervalType = analyticIntervalType; }
	
	public String getAnalyticIntervalValue() { return analyticIntervalValue; }
	/**
	 * Clearing the cache makes the next getAnalyticInterval rebuild its window from the new day
	 * count.
	 */
	public void setAnalyticIntervalValue( String analyticIntervalValue ) {
		this.analyticIntervalValue = analyticIntervalValue;
		this.analyticInterval = null;
	}
	
	public String getOrderIntervalTypeGroup1() { return orderIntervalTypeGroup1; }
	public void setOrderIntervalTypeGroup1( String orderIntervalTypeGroup1 ) {
		this.orderIntervalTypeGroup1 = orderIntervalTypeGroup1;
	}
	public Integer getOrderIntervalValueGroup1() { return orderIntervalValueGroup1; }
	/**
	 * Writes the field and key 1 of the days map together so both stay equal; the threshold and
	 * other group setters do the same for their own key.
	 */
	public void setOrderIntervalValueGroup1( Integer orderIntervalValueGroup1 ) {
		this.orderIntervalValueGroup1 = orderIntervalValueGroup1;
		daysToOrderMapByGroup.put(1, orderIntervalValueGroup1);
	}
	public int getOrderIntervalThresholdGroup1() { return orderIntervalThresholdGroup1; }
	public void setOrderIntervalThresholdGroup1( int orderIntervalThresholdGroup1 ) {
		this.orderIntervalThresholdGroup1 = orderIntervalThresholdGroup1;
		thresholdMapByGroup.put( 1, orderIntervalThresholdGroup1 );
		
	}
	
	public String getOrderIntervalTypeGroup2() { return orderIntervalTypeGroup2; }
	public void setOrderIntervalTypeGroup2( String orderIntervalTypeGroup2 ) {
		this.orderIntervalTypeGroup2 = orderIntervalTypeGroup2;
	}
	public Integer getOrderIntervalValueGroup2() { return orderIntervalValueGroup2; }
	public void setOrderIntervalValueGroup2( Integer orderIntervalValueGroup2 ) {
		this.orderIntervalValueGroup2 = orderIntervalValueGroup2;
		daysToOrderMapByGroup.put(2, orderIntervalValueGroup2);
	}
	public int getOrderIntervalThresholdGroup2() { return orderIntervalThresholdGroup2; }
	public void setOrderIntervalThresholdGroup2( int orderIntervalThresholdGroup2 ) {
		this.orderIntervalThresholdGroup2 = orderIntervalThresholdGroup2;
		thresholdMapByGroup.put(2, orderIntervalThresholdGroup2);
	}
	
	public String getOrderIntervalTypeGroup3() { return orderIntervalTypeGroup3; }
	public void setOrderIntervalTypeGroup3( String orderIntervalTypeGroup3 ) {
		this.orderIntervalTypeGroup3 = orderIntervalTypeGroup3;
		daysToOrderMapByGroup.put( 3, orderIntervalValueGroup3 );
	}
	public Integer getOrderIntervalValueGroup3() { return orderIntervalValueGroup3; }
	public void setOrderIntervalValueGroup3( Integer orderIntervalValueGroup3 ) {
		this.orderIntervalValueGroup3 = orderIntervalValueGroup3;
		daysToOrderMapByGroup.put( 3, orderIntervalValueGroup3 );
	}
	public int getOrderIntervalThresholdGroup3() { return orderIntervalThresholdGroup3; }
	public void setOrderIntervalThresholdGroup3( int orderIntervalThresholdGroup3 ) {
		this.orderIntervalThresholdGroup3 = orderIntervalThresholdGroup3;
		thresholdMapByGroup.put( 3, orderIntervalThresholdGroup3 );
	}
	
	
	/**
	 * Replaces the cache directly; the stored type and value are not consulted until the cache is
	 * cleared again.
	 */
	public void setAnalyticInterval( HBInterval analyticInterval ) { this.analyticInterval = analyticInterval; }
	/**
	 * Builds the window lazily. When the type is not LAST_X_DAYS, in any case, it returns null and
	 * caches nothing; otherwise it parses the day count and spans from that many days before now
	 * up to now. With value "60", the first call returns a window ending at that moment and
	 * starting 60 days earlier, and later calls return the same cached window.
	 */
	public HBInterval getAnalyticInterval() {
		if( analyticInterval == null ) {
			if( !this.analyticIntervalType.equalsIgnoreCase(ANALYTIC_INTERVAL_TYPE_LAST_X_DAYS) ) {
				return null;
			}
			// Fallback for a stored value that is not a whole number: a value such as "abc" logs
			// an error, rewrites analyticIntervalValue to "90" and builds a 90-day window.
			int days = 90;
			try {
				days = Integer.parseInt( analyticIntervalValue );
			}catch( NumberFormatException ex ) {
				LOGGER.error( "Could not process analyticIntervalValue for analyticIntervalType of LAST_X_DAYS. Value = " + this.analyticIntervalValue );
				analyticIntervalValue = String.valueOf( days );
			}
			// end is captured once and start is derived from it, so both ends come from the same
			// instant.
			DateTime end = new DateTime();
			DateTime start = end.minusDays(days);
			analyticInterval = new HBInterval(start, end);
		}
		return analyticInterval;
	}
	
	/**
	 * Returns the live map rather than a copy, so a caller that changes it also changes this
	 * company's per-group lookups without touching the threshold fields.
	 */
	public HashMap<Integer, Integer> getThresholdMapByGroup() {
		if (thresholdMapByGroup == null) {
			thresholdMapByGroup = new HashMap<>();
		}
		return thresholdMapByGroup;
	}
	/**
	 * Live map as well; changes made through it do not reach the orderIntervalValueGroupN fields
	 * that getPreparedStatement saves.
	 */
	public HashMap<Integer, Integer> getDaysToOrderMapByGroup() {
		if (daysToOrderMapByGroup == null) {
			daysToOrderMapByGroup = new HashMap<>();
		}
		return daysToOrderMapByGroup;
	}
	
	public boolean useProductTypeForSkuRankings() {
		return useProductTypeForSkuRankings;
	}
	public void setUseProductTypeForSkuRankings( boolean useProductTypeForSkuRankings ) {
		this.useProductTypeForSkuRankings = useProductTypeForSkuRankings;
	}
	
	////
	// Display Vector and Table Set Up Methods
	////
	
	public Vector<Object> getV( int mdi ) {
		
		// Builds a table row whose cell order must match the columns getTableMetaData adds for the
		// same mode; any other mode yields an empty vector.
		Vector<Object> v = new Vector<>();
		
		if( mdi == MDI_BASIC || mdi == MDI_WITH_BRAND_LINKS ) {
			// The Active cell reads the field, because it is added before the local counter named
			// active below shadows it.
			if( mdi == MDI_WITH_BRAND_LINKS ) {
				v.addElement(new HBBoolean(active, "Y", "N", "?"));
			}
			v.addElement(this);
			if( mdi == MDI_WITH_BRAND_LINKS ) {
				int active = 0;
				int inactive = 0;
				// Brand ids come from the shared SMoKEMetaData cache, and an id with no entry in
				// the brand map counts toward neither total. Brands {4, 7, 9}, with 4 active, 7
				// inactive and 9 missing, give 1 and 1.
				HashSet<Integer> brands = SMoKEMetaData.getBrandsForCompany(id);
				if( brands != null ) {
					for( Integer bId : brands ) {
						Brand b = SMoKEMetaData.getBrands().get(bId);
						if( b != null ) {
							if( b.isActive() ) {
								active++;
							}else {
								inactive++;
							}
						}
					}
				}
				v.addElement(active);
				v.addElement(inactive);
			}
		}
		return v;
	}
	
	/**
	 * Same counting as the Active Brands cell of getV, but it returns 0 when the company has no id
	 * yet or no brand set.
	 */
	public int getActiveBrandCount() {
		int active = 0;
		if( id != null ) {
			HashSet<Integer> brands = SMoKEMetaData.getBrandsForCompany(id);
			if( brands != null ) {
				for( Integer bId : brands ) {
					Brand b = SMoKEMetaData.getBrands().get(bId);
					if( b != null ) {
						if( b.isActive() ) {
							active++;
						}
					}
				}
			}
		}
		return active;
	}
	
	/**
	 * Static counterpart of getV, whose column order fixes the row layout. MDI_WITH_BRAND_LINKS
	 * gives Active, Company Name, Active Brands and Inactive Brands, MDI_BASIC gives the name
	 * column only, and any other mode returns null.
	 */
	public static HBTableMetaData getTableMetaData(
		HBUser user,
		CallbackHBTable callback,
		int mdi
	) {
		
		if( mdi != MDI_BASIC && mdi != MDI_WITH_BRAND_LINKS ) {
			return null;
		}
		
		HBTableMetaData data = new HBTableMetaData(user, callback, mdi);
		if( mdi == MDI_WITH_BRAND_LINKS ) {
			HBTableColumn tActive = new HBTableColumn("<html><center>&nbsp;<br>Active</html>", HBBoolean.class, null, 0, 50);
			data.addColumn(tActive);
		}
		
		HBTableColumn t0 = new HBTableColumn("<html><center>Company<br>Name</html>", Company.class, null, null, 500);
		// The name column holds the Company object itself, matching getV, which adds this rather
		// than the name string.
		t0.setAsObjectColumn();
		data.addColumn(t0);
		
		if( mdi == MDI_WITH_BRAND_LINKS ) {
			HBTableColumn t1 = new HBTableColumn("<html><center>Active<br>Brands</html>", Integer.class, null, 0, 100);
			data.addColumn(t1);
			HBTableColumn t2 = new HBTableColumn("<html><center>Inactive<br>Brands</html>", Integer.class, null, 0, 100);
			data.addColumn(t2);
		}
		
		// Users may select several companies at once, including rows that are not adjacent.
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		data.setFontSize(20);
		
		return data;
		
	}
	
	/**
	 * Placeholder with id ALL_COMPANIES (-1) and every other field at its default.
	 */
	public static Company getAllCompanyObject() {
		Company c = new Company();
		c.setId(ALL_COMPANIES);
		c.setName("ALL COMPANIES");
		return c;
	}
	
	/**
	 * Shares id -1 with getAllCompanyObject, so only the name tells the two placeholders apart.
	 */
	public static Company getNoCompanySelectedObject() {
		Company c = new Company();
		c.setId(ALL_COMPANIES);
		c.setName("NO COMPANY SELECTED");
		return c;
	}

	////
	// SQL Methods
	////
	
	@Override
	public PreparedStatement getPreparedStatement( Connection db, int updateOrInsert ) throws SQLException {
		
		// Parameters are bound by position, so the 31 values set below must follow the 31 columns
		// of getQueryBuilder exactly. The id is then bound through setIdToPreparedSet at the next
		// index: 32, or 1 for mode 2 (delete), which skips the field block.
		PreparedStatement ps = buildPreparedStatement( db, updateOrInsert );
		int i = 1;
		
		// 2 = delete, which only needs the id
		if( updateOrInsert != 2 ) {
			ps.setString(i++, getName());
			ps.setString(i++, getWebsite());
			ps.setString(i++, getStreetAddress());
			ps.setString(i++, getCity());
			ps.setString(i++, getState());
			ps.setString(i++, getZip());
			ps.setString(i++, getBusinessPhone());
			
			ps.setString(i++, getContactFirstName());
			ps.setString(i++, getContactLastName());
			ps.setString(i++,  getAccountNumber());
			
			ps.setInt(i++, getOrderingType());
			ps.setString(i++, getAnalyticIntervalType());
			
			ps.setString(i++, getAnalyticIntervalValue());
			
			ps.setString(i++, getOrderIntervalTypeGroup1());
			// setInt unboxes getOrderIntervalValueGroupN, so each group value must be non-null
			// when saving.
			ps.setInt(i++, getOrderIntervalValueGroup1());
			ps.setInt(i++, getOrderIntervalThresholdGroup1());
			
			ps.setString(i++, getOrderIntervalTypeGroup2());
			ps.setInt(i++, getOrderIntervalValueGroup2());
			ps.setInt(i++, getOrderIntervalThresholdGroup2());
			
			ps.setString(i++, getOrderIntervalTypeGroup3());
			ps.setInt(i++, getOrderIntervalValueGroup3());
			ps.setInt(i++, getOrderIntervalThresholdGroup3());
			
			Utils.psSetParam(ps, i++, desiredProfileGroup1);
			Utils.psSetParam(ps, i++, desiredProfileGroup2);
			Utils.psSetParam(ps, i++, desiredProfileGroup3);
			
			ps.setBoolean(i++, useProductTypeForSkuRankings());
			
			Utils.psSetParam(ps, i++, this.notes);

			Utils.psSetParam(ps, i++, autoGenerateAnalyticOrders);
			Utils.psSetParam(ps, i++, allowBackorders);
			Utils.psSetParam(ps, i++, includeTradeShow);
			
			// Last field parameter, position 31, paired with the active column.
			ps.setBoolean(i++, isActive());
			
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Targets the company table and matches rows on id; keep the addColumn order in step with
		// getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew("company");
		
		qb.addColumn("name");
		qb.addColumn("website");
		qb.addColumn("streetAddress");
		qb.addColumn("city");
		qb.addColumn("state");
		qb.addColumn("zip");
		qb.addColumn("officeNumber");
		
		// The contact names live in the officeContact columns, the same names createFromResultSet
		// reads.
		qb.addColumn("officeContactFirstName");
		qb.addColumn("officeContactLastName");
		qb.addColumn("accountNumber");
		
		qb.addColumn("autoOrderingType");
		qb.addColumn( "analyticIntervalType" );
		qb.addColumn( "analyticIntervalValue" );
		qb.addColumn( "orderIntervalTypeGroup1" );
		qb.addColumn( "orderIntervalValueGroup1" );
		qb.addColumn( "orderIntervalThresholdGroup1" );
		qb.addColumn( "orderIntervalTypeGroup2" );
		qb.addColumn( "orderIntervalValueGroup2" );
		qb.addColumn( "orderIntervalThresholdGroup2" );
		qb.addColumn( "orderIntervalTypeGroup3" );
		qb.addColumn( "orderIntervalValueGroup3" );
		qb.addColumn( "orderIntervalThresholdGroup3" );
		qb.addColumn( "desiredProfileGroup1" );
		qb.addColumn( "desiredProfileGroup2" );
		qb.addColumn( "desiredProfileGroup3" );
		qb.addColumn( "useProductTypeForSkuRankings" );
		
		qb.addColumn( "notes" );

		qb.addColumn("autoGenerateAnalyticOrders");
		qb.addColumn("allowBackorders");
		qb.addColumn("includeTradeShow");

		qb.addColumn("active");
		
		qb.setWhereColumn("id");
		
		return qb;
	}
	
	public boolean isActive() { return active; }
	public void setActive( boolean active ) { this.active = active; }

	public int getDesiredProfileGroup1() { return this.desiredProfileGroup1; }
	public void setDesiredProfileGroup1( int id ) { this.desiredProfileGroup1 = id; }
	public int getDesiredProfileGroup2() { return this.desiredProfileGroup2; }
	public void setDesiredProfileGroup2( int id ) { this.desiredProfileGroup2 = id; }
	public int getDesiredProfileGroup3() { return this.desiredProfileGroup3; }
	public void setDesiredProfileGroup3( int id ) { this.desiredProfileGroup3 = id; }

	public HBResults updateOrInsert( DatabaseAccessConnector db ) {
		// The company row is saved first, and the link rows below use the id from the returned
		// results rather than this object's field.
		HBResults companyResults = super.updateOrInsert(db);
		if( repsHashMap != null ) {
			// Links are rewritten only through a DatabaseAccessLocal connector; any other
			// connector saves the company fields alone.
			if( db instanceof DatabaseAccessLocal ) {
				DatabaseAccessLocal dbLocal = (DatabaseAccessLocal)db;
				// Every link for this company is removed and one is inserted per map entry, so
				// afterwards the stored links equal the map; an empty map leaves the company with
				// no links.
				dbLocal.removeAllRepresentativeToCompanyLink(type, companyResults.getId(), null);
				for( Representative rep : repsHashMap.values() ) {
					dbLocal.insertRepresentativeToCompanyLink(type, companyResults.getId(), rep.getId());
				}
			}
		}
		return companyResults;
	}
	
	/**
	 * Live view of the map values, in insertion order because the map is a LinkedHashMap.
	 */
	public Collection<Representative> getReps() {
		return this.repsHashMap.values();
	}
	public LinkedHashMap<Integer, Representative> getRepsHashMap() { return repsHashMap; }
	/**
	 * Merges by id: an incoming rep whose id is already present replaces the earlier entry.
	 */
	public void addReps( LinkedHashMap<Integer, Representative> reps ) {
		if( reps != null ) { this.repsHashMap.putAll(reps); }
	}
	/**
	 * A rep with no id is first saved through the shared database and then stored under
	 * rep.getId(); a null rep is ignored. The stored links change only on the next updateOrInsert.
	 */
	public void addRep( Representative rep ) {
		if( rep != null ) {
			if( rep.getId() == null ) {
				rep.updateOrInsert(SmokeUtils.getDB());
			}
			this.repsHashMap.put(rep.getId(), rep);
		}
	}
	
	/**
	 * Removes by id from the map only; an id not present changes nothing.
	 */
	public void removeRep( Representative rep ) {
		this.repsHashMap.remove(rep.getId());
	}
	
	/**
	 * Runs a database query on every call rather than using a cached count.
	 */
	public int getBackorderCount() {
		return SmokeUtils.getDB().backordersGetForCompany(id, true).size();
	}

	public boolean isAutoGenerateAnalyticOrders() {
		return autoGenerateAnalyticOrders;
	}
	public boolean isAllowBackorders() {
		return allowBackorders;
	}
	public void setAllowBackorders(boolean allowBackorders) {
		this.allowBackorders = allowBackorders;
	}
	
	public boolean isIncludeTradeShow() {
		return includeTradeShow;
	}
	public void setIncludeTradeShow(boolean includeTradeShow) {
		this.includeTradeShow = includeTradeShow;
	}
	public void setAutoGenerateAnalyticOrders(boolean autoGenerateAnalyticOrders) {
		this.autoGenerateAnalyticOrders = autoGenerateAnalyticOrders;
	}
	
	/**
	 * Deletes this company's analytic purchase orders with the given status, then removes detail
	 * rows whose parent order no longer exists. The second statement must run after the first, and
	 * it clears orphaned details belonging to any company, not just this one.
	 */
	public void deleteAutomaticAnalyticOrders( String status ) {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		StringBuilder sb = new StringBuilder("delete from analyticpurchaseorder ");
		sb.append("where companyid = ").append(getId()).append(" ");
		sb.append("and status = '").append(status).append("'");
		db.executeUpdateOrDelete( sb.toString() );
		
		// remove details left without a parent order
		sb = new StringBuilder("delete from analyticorderdetails ");
		sb.append("where parentId not in (select id from analyticpurchaseorder)");
		db.executeUpdateOrDelete( sb.toString() );
		
	}
	
	/**
	 * Reads one company row at the cursor's current position and loads its representatives with a
	 * second query keyed by the same id.
	 */
	public static Company createFromResultSet( DatabaseAccessLocal db, ResultSet rs ) throws SQLException {
		
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		String website = Utils.resultSetGetString(rs, "website");
		String streetAddress = Utils.resultSetGetString(rs, "streetAddress");
		String city = Utils.resultSetGetString(rs, "city");
		String state = Utils.resultSetGetString(rs, "state");
		String zip = Utils.resultSetGetString(rs, "zip");
		String officeNumber = Utils.resultSetGetString(rs, "officeNumber");
		String contactFirstName = rs.getString("officeContactFirstName");
		String contactLastName = rs.getString("officeContactLastName");
		String accountNumber = Utils.resultSetGetString(rs, "accountNumber");
		
		LinkedHashMap<Integer, Representative> reps = db.getRepresentative(3, id);

		// ResultSet.getInt returns 0 for SQL NULL, so these int columns always yield a value and
		// the constructor never swaps in its defaults; a missing autoOrderingType becomes 0.
		int autoOrderingType = rs.getInt("autoOrderingType");
		// getString may return null here, and the constructor then keeps the defaults LAST_X_DAYS
		// and "60".
		String analyticIntervalType = rs.getString("analyticIntervalType");
		String analyticIntervalValue = rs.getString("analyticIntervalValue");
		String orderIntervalTypeGroup1 = rs.getString( "orderIntervalTypeGroup1" );
		int orderIntervalValueGroup1 = rs.getInt("orderIntervalValueGroup1");
		int orderIntervalThresholdGroup1 = rs.getInt("orderIntervalThresholdGroup1");
		String orderIntervalTypeGroup2 = rs.getString( "orderIntervalTypeGroup2" );
		int orderIntervalValueGroup2 = rs.getInt("orderIntervalValueGroup2");
		int orderIntervalThresholdGroup2 = rs.getInt("orderIntervalThresholdGroup2");
		String orderIntervalTypeGroup3 = rs.getString( "orderIntervalTypeGroup3" );
		int orderIntervalValueGroup3 = rs.getInt("orderIntervalValueGroup3");
		int orderIntervalThresholdGroup3 = rs.getInt("orderIntervalThresholdGroup3");
		
		// Profile ids use a null-aware read so that SQL NULL becomes -1 rather than 0.
		Integer desiredProfileGroup1 = Utils.resultSetGetInteger( rs, "desiredProfileGroup1" );
		Integer desiredProfileGroup2 = Utils.resultSetGetInteger( rs, "desiredProfileGroup2" );
		Integer desiredProfileGroup3 = Utils.resultSetGetInteger( rs, "desiredProfileGroup3" );
		if( desiredProfileGroup1 == null ) desiredProfileGroup1 = -1;
		if( desiredProfileGroup2 == null ) desiredProfileGroup2 = -1;
		if( desiredProfileGroup3 == null ) desiredProfileGroup3 = -1;
		
		// ResultSet.getBoolean maps SQL NULL to false, so a missing value here, or in active
		// below, reads as false, unlike the three flags that follow.
		boolean useProductTypeForSkuRankings = rs.getBoolean( "useProductTypeForSkuRankings" );

		// SQL NULL in these three flags reads as true, matching their field defaults.
		boolean autoGenerateAnalyticOrders = Utils.resultSetGetBooleanTrueIfNull(rs, "autoGenerateAnalyticOrders");
		
		boolean allowBackorders = Utils.resultSetGetBooleanTrueIfNull(rs, "allowBackorders");
		boolean includeTradeShow	= Utils.resultSetGetBooleanTrueIfNull(rs, "includeTradeShow");
		
		String notes = Utils.resultSetGetString(rs, "notes");
		
		boolean active					= rs.getBoolean("active");
		
		// Missing group types default to NEXT_X_DAYS and every group type is upper-cased, so a
		// stored "next_x_days" arrives as "NEXT_X_DAYS".
		if( orderIntervalTypeGroup1 == null ) orderIntervalTypeGroup1 = ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
		if( orderIntervalTypeGroup2 == null ) orderIntervalTypeGroup2 = ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
		if( orderIntervalTypeGroup3 == null ) orderIntervalTypeGroup3 = ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
		orderIntervalTypeGroup1 = orderIntervalTypeGroup1.toUpperCase();
		orderIntervalTypeGroup2 = orderIntervalTypeGroup2.toUpperCase();
		orderIntervalTypeGroup3 = orderIntervalTypeGroup3.toUpperCase();
		
		return new Company( 
						id, 
						name, 
						website, 
						streetAddress, 
						city, 
						state, 
						zip, 
						officeNumber,
						contactFirstName,
						contactLastName,
						accountNumber,
						reps,
						autoOrderingType, 
						analyticIntervalType, 
						analyticIntervalValue, 
						orderIntervalTypeGroup1,
						orderIntervalValueGroup1,
						orderIntervalThresholdGroup1,
						orderIntervalTypeGroup2,
						orderIntervalValueGroup2,
						orderIntervalThresholdGroup2,
						orderIntervalTypeGroup3,
						orderIntervalValueGroup3,
						orderIntervalThresholdGroup3,
						desiredProfileGroup1,
						desiredProfileGroup2,
						desiredProfileGroup3,
						useProductTypeForSkuRankings, 
						autoGenerateAnalyticOrders,
						notes,
						allowBackorders,
						includeTradeShow,
						active);
	}

	public String getNotes() { return this.notes; }
	public void setNotes( String notes ) { this.notes = notes; }
	
	/**
	 * Looks up a linked representative by id; a null id or an id not in the map gives null.
	 */
	protected Representative getRep( Integer repId ) {
		Representative r = null;
		if( repId != null ) {
			r = repsHashMap.get(repId);
		}
		return r;
	}
	
	/**
	 * True for any non-null, non-empty notes, including notes made only of spaces.
	 */
	public boolean hasNotesX() {
		return this.notes != null && this.notes.length() > 0;
	}

	/**
	 * Opens a text dialog on the current notes and reads its text after setVisible returns.
	 */
	public void viewNotesX( Component c, HBUser user ) {
		DialogTextInput d = new DialogTextInput( user, getName()+" Notes", getName()+"<br>Notes", getNotes(), true, true, false, null );
		d.setLocationRelativeTo(c);
		d.setVisible(true);
		String notes = d.getText();
		// A null or empty result keeps the old notes and skips saving; otherwise the whole company
		// is saved, which also rewrites its representative links.
		if( notes != null && notes.length() > 0) {
			setNotes(notes);
			updateOrInsert(SmokeUtils.getDB());
		}
	}
	
	/**
	 * Counts the linked representatives held in memory, not those in the database.
	 */
	public int getRepCount() {
		return getRepsHashMap().size();
	}

	/**
	 * Adds text on a new line. Null notes plus "Call back" give "Call back", and "Paid" plus "Call
	 * back" give "Paid\nCall back"; nothing is saved until updateOrInsert runs.
	 */
	public void appendNotes( String moreNotes ) {
		this.notes = ( this.notes == null ) ? moreNotes : this.notes + "\n" + moreNotes;
	}
	
	
}
