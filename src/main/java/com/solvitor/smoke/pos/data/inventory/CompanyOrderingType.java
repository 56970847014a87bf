/*
 * Holds one supplier company's contact details, representative, brand list and the settings that
 * drive automatic purchase ordering. Ordering settings arrive as strings and boxed numbers. The
 * full constructor keeps a field's default whenever its argument is null, then parses each group's
 * order value into a days-per-group map, and the group value setters keep that map in step. The
 * analytic window is built lazily from its type and value and cached until the value changes.
 * Instances appear in tables through getV and getTableMetaData, which both key on MDI_BASIC.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class CompanyOrderingType extends HBObject implements Comparable<CompanyOrderingType>{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Taken from the Class object's identity hash, so the number can differ between runs; getV and
	 * getTableMetaData compare against it for equality.
	 */
	public static final int MDI_BASIC = CompanyOrderingType.class.hashCode();		
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String name = null;
	private String website = null;
	private String streetAddress = null;
	private String city = null;
	private String state = null;
	private String zip = null;
	private String officeNumber = null;
	private String officeContact = null;
	private String accountNumber = null;
    private Representative rep = null;
	/**
	 * Starts empty and no constructor fills it; only setBrands replaces it, and getBrands hands
	 * out this same list, so edits by callers change it.
	 */
	private LinkedList<Brand> brands = new LinkedList<Brand>();
	
	//Purchase orders automation
	public static final int ORDER_TYPE_USE_ANALYTICS = 0;
	public static final int ORDER_TYPE_USE_ANALYTICS_BUILD_PO = 1;	
	public static final int ORDER_TYPE_USE_ANALYTICS_SEND_PO = 2;
	public static final int ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED = 3;	
	public static final int ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_BUILD_PO = 4;
	public static final int ORDER_TYPE_USE_ANALYTICS_MEETING_DESIRED_SEND_PO = 5;
	public static final int ORDER_TYPE_MEET_DESIRED = 6;	
	public static final int ORDER_TYPE_MEET_DESIRED_BUILD_PO = 7;
	public static final int ORDER_TYPE_MEET_DESIRED_SEND_PO = 8;	
	
	
	public static final String ANALYTIC_INTERVAL_TYPE_LAST_X_DAYS = "LAST_X_DAYS";
	public static final String ORDER_INTERVAL_TYPE_DO_NOT_ORDER = "NO_ORDER";
	public static final String ORDER_INTERVAL_TYPE_NEXT_X_DAYS = "NEXT_X_DAYS";
	
	/**
	 * The ORDER_TYPE constants are plain ints, and setAutoOrderingType stores any int without
	 * checking that it is one of them.
	 */
	private int orderingType = ORDER_TYPE_USE_ANALYTICS;
	private String analyticIntervalType = ANALYTIC_INTERVAL_TYPE_LAST_X_DAYS;
	private String analyticIntervalValue = ANALYTIC_INTERVAL_TYPE_LAST_X_DAYS;
	private String orderIntervalTypeGroup1 = ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
	/**
	 * Each group has a type, a day count kept as text and a threshold; the text must parse as an
	 * int, because the constructor and the value setters pass it to Integer.parseInt.
	 */
	private String orderIntervalValueGroup1 = "60";
	private Integer orderIntervalThresholdGroup1 = 75;
	private String orderIntervalTypeGroup2 = ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
	private String orderIntervalValueGroup2 = "60";
	private Integer orderIntervalThresholdGroup2 = 75;
	private String orderIntervalTypeGroup3 = ORDER_INTERVAL_TYPE_NEXT_X_DAYS;
	private String orderIntervalValueGroup3 = "60";
	private Integer orderIntervalThresholdGroup3 = 75;
	
	/**
	 * Cache filled by getAnalyticInterval and cleared by setAnalyticIntervalValue.
	 */
	private HBInterval analyticInterval = null;
	private boolean useProductTypeForSkuRankings = false;
	
	//Days to cover when auto ordering, keyed by interval group
	private HashMap<Integer, Integer> daysToOrderMapByGroup = new HashMap<Integer, Integer>();
	
	
	/**
	 * Null boxed arguments leave the defaults above in place; useProductTypeForSkuRankings is
	 * primitive, so its argument is always taken.
	 */
	public CompanyOrderingType(Integer id, String name, String website, String streetAddress, String city, String state, String zip, String officeNumber, String officeContact, String accountNumber, Representative rep, 
			Integer orderingType, String analyticIntervalType, String analyticIntervalValue, String orderIntervalTypeGroup1, String orderIntervalValueGroup1, Integer orderIntervalThresholdGroup1,
			String orderIntervalTypeGroup2, String orderIntervalValueGroup2, Integer orderIntervalThresholdGroup2,
			String orderIntervalTypeGroup3, String orderIntervalValueGroup3, Integer orderIntervalThresholdGroup3, boolean useProductTypeForSkuRankings) {
		super(id);
				
		this.name = name;		
		this.website = website;
		this.streetAddress = streetAddress;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.officeNumber = officeNumber;
		this.officeContact = officeContact;
		this.accountNumber = accountNumber;
		this.rep = rep;
		
		if (orderingType != null) {
			this.orderingType = orderingType;
		}
		
		if (analyticIntervalType != null) {
			this.analyticIntervalType = analyticIntervalType;
		}
		
		if (analyticIntervalValue != null) {
			this.analyticIntervalValue = analyticIntervalValue;
		}
		
		if (orderIntervalTypeGroup1 != null) {
			this.orderIntervalTypeGroup1 = orderIntervalTypeGroup1;
		}		
		
		if (orderIntervalValueGroup1 != null) {
			this.orderIntervalValueGroup1 = orderIntervalValueGroup1;
		}
		
		if (orderIntervalThresholdGroup1 != null) {
			this.orderIntervalThresholdGroup1 = orderIntervalThresholdGroup1;
		}
		
		if (orderIntervalTypeGroup2 != null) {
			this.orderIntervalTypeGroup2 = orderIntervalTypeGroup2;
		}		
		
		if (orderIntervalValueGroup2 != null) {
			this.orderIntervalValueGroup2 = orderIntervalValueGroup2;
		}
		
		if (orderIntervalThresholdGroup2 != null) {
			this.orderIntervalThresholdGroup2 = orderIntervalThresholdGroup2;
		}
		
		if (orderIntervalTypeGroup3 != null) {
			this.orderIntervalTypeGroup3 = orderIntervalTypeGroup3;
		}		
		
		if (orderIntervalValueGroup3 != null) {
			this.orderIntervalValueGroup3 = orderIntervalValueGroup3;
		}
		
		if (orderIntervalThresholdGroup3 != null) {
			this.orderIntervalThresholdGroup3 = orderIntervalThresholdGroup3;
		}
				
		// Runs after the null checks, so a null value argument is parsed as the default "60" and
		// maps to 60, while a non-numeric value throws NumberFormatException out of the
		// constructor. The group numbers 1 to 3 are the keys.
		daysToOrderMapByGroup.put(1, Integer.parseInt(getOrderIntervalValueGroup1()));
		daysToOrderMapByGroup.put(2, Integer.parseInt(getOrderIntervalValueGroup2()));
		daysToOrderMapByGroup.put(3, Integer.parseInt(getOrderIntervalValueGroup3()));
		
		this.useProductTypeForSkuRankings = useProductTypeForSkuRankings;
	}	
	
	/**
	 * Leaves all ordering settings at their defaults and does not fill daysToOrderMapByGroup,
	 * which stays empty until a group value setter runs.
	 */
	public CompanyOrderingType(Integer id, String name, String accountNumber) {
		super(id);
				
		this.name = name;
		this.accountNumber = accountNumber;
	}
	
	/**
	 * Passes a null id to HBObject; as with the shorter constructor above, the days map starts
	 * empty.
	 */
	public CompanyOrderingType() {
		super(null);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	
	public String getStreetAddress() {
		return streetAddress;
	}
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	
	/**
	 * Reads and writes the officeNumber field; getContactName below likewise maps to
	 * officeContact.
	 */
	public String getBusinessPhone() {
		return officeNumber;
	}
	public void setBusinessPhone(String officeNumber) {
		this.officeNumber = officeNumber;
	}
	
	public String getContactName() {
		return officeContact;
	}
	public void setContactName(String contactName) {
		this.officeContact = contactName;
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}	
	
	public Representative getRep() {
		return rep;
	}
	public void setRep(Representative rep) {
		this.rep = rep;
	}		
    
	public LinkedList<Brand> getBrands() {
		return brands;
	}
	
	public void setBrands(LinkedList<Brand> brands) {
		this.brands = brands;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public int compareTo(CompanyOrderingType o) {		
		// Orders by name with String.compareTo, which is case-sensitive; both names must be
		// non-null or a NullPointerException is thrown.
		return name.compareTo(o.getName());
	}
	
	public void setAutoOrderingType(int autoOrderingType) {
		this.orderingType = autoOrderingType;
	}
	
	public int getAutoOrderingType() {
		return orderingType;
	}
	
	public String getAnalyticIntervalType() {
		return analyticIntervalType;
	}
	public void setAnalyticIntervalType(String analyticIntervalType) {
		this.analyticIntervalType = analyticIntervalType;
	}
	
	public String getAnalyticIntervalValue() {
		return analyticIntervalValue;
	}
	public void setAnalyticIntervalValue(String analyticIntervalValue) {
		this.analyticIntervalValue = analyticIntervalValue;
		// Clearing the cache makes the next getAnalyticInterval rebuild the window from the new
		// value; without it the old window would keep being returned.
		analyticInterval = null;
	}
	
	public String getOrderIntervalTypeGroup1() {
		return orderIntervalTypeGroup1;
	}
	public void setOrderIntervalTypeGroup1(String orderIntervalTypeGroup1) {
		this.orderIntervalTypeGroup1 = orderIntervalTypeGroup1;
	}
	
	public String getOrderIntervalValueGroup1() {
		return orderIntervalValueGroup1;
	}
	public void setOrderIntervalValueGroup1(String orderIntervalValueGroup1) {
		// The string is stored before parsing, so if Integer.parseInt throws, the field holds the
		// new text while the map keeps the old day count for group 1. The setters for groups 2 and
		// 3 behave the same way.
		this.orderIntervalValueGroup1 = orderIntervalValueGroup1;
		daysToOrderMapByGroup.put(1, Integer.parseInt(orderIntervalValueGroup1));
	}
	
	public int getOrderIntervalThresholdGroup1() {
		// Unboxes the Integer field; the int setter below boxes the value again.
		return orderIntervalThresholdGroup1;
	}
	public void setOrderIntervalThresholdGroup1(int orderIntervalThresholdGroup1) {
		this.orderIntervalThresholdGroup1 = orderIntervalThresholdGroup1;
	}
	
	public String getOrderIntervalTypeGroup2() {
		return orderIntervalTypeGroup2;
	}
	public void setOrderIntervalTypeGroup2(String orderIntervalTypeGroup2) {
		this.orderIntervalTypeGroup2 = orderIntervalTypeGroup2;
	}
	
	public String getOrderIntervalValueGroup2() {
		return orderIntervalValueGroup2;
	}
	public void setOrderIntervalValueGroup2(String orderIntervalValueGroup2) {
		this.orderIntervalValueGroup2 = orderIntervalValueGroup2;
		daysToOrderMapByGroup.put(2, Integer.parseInt(orderIntervalValueGroup2));
	}
	
	public int getOrderIntervalThresholdGroup2() {
		return orderIntervalThresholdGroup2;
	}
	public void setOrderIntervalThresholdGroup2(int orderIntervalThresholdGroup2) {
		this.orderIntervalThresholdGroup2 = orderIntervalThresholdGroup2;
	}
	
	public String getOrderIntervalTypeGroup3() {
		return orderIntervalTypeGroup3;
	}
	public void setOrderIntervalTypeGroup3(String orderIntervalTypeGroup3) {
		this.orderIntervalTypeGroup3 = orderIntervalTypeGroup3;
	}
	
	public String getOrderIntervalValueGroup3() {
		return orderIntervalValueGroup3;
	}
	public void setOrderIntervalValueGroup3(String orderIntervalValueGroup3) {
		this.orderIntervalValueGroup3 = orderIntervalValueGroup3;
		daysToOrderMapByGroup.put(3, Integer.parseInt(orderIntervalValueGroup3));
	}
	
	public int getOrderIntervalThresholdGroup3() {
		return orderIntervalThresholdGroup3;
	}
	public void setOrderIntervalThresholdGroup3(int orderIntervalThresholdGroup3) {
		this.orderIntervalThresholdGroup3 = orderIntervalThresholdGroup3;
	}	
	
	public void setAnalyticInterval(HBInterval analyticInterval) {
		// An interval set here is returned by getAnalyticInterval as is, whatever the interval
		// type.
		this.analyticInterval = analyticInterval;
	}
	
	public HBInterval getAnalyticInterval() {
		// Builds a window only when nothing is cached; a cached window is returned without
		// checking the type.
		if (analyticInterval == null) {
			// Any type other than LAST_X_DAYS yields null and caches nothing, so this check
			// repeats on every call.
			if (analyticIntervalType.equals(ANALYTIC_INTERVAL_TYPE_LAST_X_DAYS)== false) {
				return null;
			}
			
			//Try to parse the interval value into an integer
			try {
				// For a value of "30", end is the current time and start is exactly 30 days
				// earlier; the window is cached, so later calls keep the window anchored at this
				// first call until the value is set again.
				int days = Integer.parseInt(analyticIntervalValue);
				DateTime end = new DateTime();
				DateTime start = end.minusDays(days);
				analyticInterval = new HBInterval(start, end);
				
			} catch (NumberFormatException ex) {
				// On a non-numeric value the error is logged and null is returned without caching,
				// so each later call parses again and logs again.
				LOGGER.error("Could not process analyticIntervalValue for analyticIntervalType of LAST_X_DAYS. Value = " + analyticIntervalValue);
				return null;
			}
		}
		
		return analyticInterval;
	}
	
	public HashMap<Integer, Integer> getDaysToOrderMapByGroup() {
		// Returns the live map keyed by groups 1 to 3, so a caller's changes affect this object;
		// the null guard recreates an empty map.
		if (daysToOrderMapByGroup == null) {
			daysToOrderMapByGroup = new HashMap<Integer, Integer>();
		}
		
		return daysToOrderMapByGroup;
	}
	
	public boolean useProductTypeForSkuRankings() {
		// Primitive flag, false by default and in both shorter constructors.
		return useProductTypeForSkuRankings;
	}
	
	public void setUseProductTypeForSkuRankings(boolean useProductTypeForSkuRankings) {
		this.useProductTypeForSkuRankings = useProductTypeForSkuRankings;
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		
		// Only MDI_BASIC yields a row, a one-element vector holding this object; any other index
		// gives an empty vector.
		if (vectorToGet == MDI_BASIC) {
			v.addElement(this);
		}
		
		return v;
	}
	
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int vectorIndex) {
		// Builds a single-column layout for MDI_BASIC and returns null for any other index, so
		// callers must handle null.
		if (vectorIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, vectorIndex);
			HBTableColumn column = new HBTableColumn("<html><center>Company<br>Name</html>", CompanyOrderingType.class, null, null, Integer.valueOf(500));
			// The column holds the CompanyOrderingType object itself, the same object getV places
			// in its row, and its toString shows the name.
			column.setAsObjectColumn();
			data.addColumn(column);
			
			// The mode is passed straight through to HBTableMetaData.
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(20);
		
			return data;
		}	
		
		return null;
	}
}
