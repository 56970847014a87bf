/*
 * Holds one discount rule: a type code, an optional date range, an optional time-of-day window, an
 * optional set of weekday names, three numeric values, an active flag, and two numbered pairs of
 * item-id and brand-id sets. isNow checks the current clock against the weekday set and the time
 * window only, not against start or end. getV lays the basic fields out as one table row under
 * MDI_BASIC, and writes "All Day" or "Everyday" where the window or weekdays are unset. The
 * one-argument constructor sets only the type and passes no id to the superclass.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.sql.Time;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.joda.time.DateTime;

public class Discount extends HBObject {
	
	// Discount types
	public final static String DISCOUNT_TYPE_BUY_X_GET_X_BY_BRAND = "BRAND_BUYXGETX";
	public final static String DISCOUNT_TYPE_BUY_SPECIFIC_CIGARS_X_GET_SPECIFIC_CIGARS_X = "SPECIFIC_BUYXGETX";
	public final static String DISCOUNT_TYPE_PERCENT_IF = "PERCENT_IF";
	public final static String DISCOUNT_TYPE_BUY_SPECIFIC_CIGARS_X_GET_SAME_SPECIFIC_CIGARS_X = "SPECIFIC_BUYXGETSAMEX";

	/**
	 * The class's identity hash code is fixed within one run but may differ between runs. It only
	 * serves as a key that getV compares its argument against.
	 */
	public static final int MDI_BASIC = Discount.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String name = null;
	
	private String type = null;
	
	private DateTime start = null;
	private DateTime end = null;
	
	private Time timeStart = null;
	private Time timeEnd = null;
	
	/**
	 * Null means every day. Entries are compared with Joda's day name for the default locale, and
	 * LinkedHashSet keeps them in insertion order for getDowString.
	 */
	private LinkedHashSet<String> dow = null;

	private double value1 = 0;
	private double value2 = 0;
	private double value3 = 0;

	private boolean active = false;
	
	/**
	 * Slot 1 and slot 2 sets, filled through addToItemList and addToBrandList. The setters below
	 * replace the whole set, so pass non-null sets if add calls follow.
	 */
	private HashSet<Integer> itemList1 = new HashSet<Integer>();
	private HashSet<Integer> brandList1 = new HashSet<Integer>();
	private HashSet<Integer> itemList2 = new HashSet<Integer>();
	private HashSet<Integer> brandList2 = new HashSet<Integer>();
	
	public Discount(Integer id, String name, String type, DateTime start, DateTime end, Time timeStart, Time timeEnd, LinkedHashSet<String> dow,
					double value1, double value2, double value3,
					boolean active) {
		
		super(id);
		
		this.name = name;
		this.type = type;
		this.start = start;
		this.end = end;
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
		this.dow = dow;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.active = active;
	}
	
	public Discount(String type)
	{
		this.type = type;
	}
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	
	public Time getTimeStart() { return timeStart; }
	public void setTimeStart(Time timeStart) { this.timeStart = timeStart; }
	public Time getTimeEnd() { return timeEnd; }
	public void setTimeEnd(Time timeEnd) { this.timeEnd = timeEnd; }
	
	/**
	 * Returns the live set, so changes the caller makes alter this discount.
	 */
	public HashSet<String> getDow() { return dow; }
	/**
	 * Joins the names in insertion order, then strips the trailing comma: {Monday, Friday} gives
	 * "Monday,Friday," and then "Monday,Friday". Both a null set and an empty set return null, not
	 * "".
	 */
	public String getDowString() {
		if (dow != null && dow.size() > 0) {
			String s = "";
			for (String d : dow) {
				s += d + ",";
			}
			return Utils.stringRemoveLastCharacter(s);
		}
		return null;
	}
	
	public void setDow(LinkedHashSet<String> dow) { this.dow = dow; }
	
	public double getVar1() { return value1; }
	public void setVar1(double value1) { this.value1 = value1; }
	
	public double getVar2() { return value2; }
	public void setVar2(double value2) { this.value2 = value2; }
	
	public double getVar3() { return value3; }
	public void setVar3(double value3) { this.value3 = value3; }
	
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }

	public DateTime getStart() { return start; }
	public void setStart(DateTime start) { this.start = start; }
	public DateTime getEnd() { return end; }
	public void setEnd(DateTime end) { this.end = end; }

	
	/**
	 * A null dow matches any day, but an empty non-null set matches none.
	 */
	private boolean isDOWNow()
	{
		DateTime dt = new DateTime();
		String dowString = dt.dayOfWeek().getAsText();
		if (this.dow != null) {
			return dow.contains(dowString);
		}
		return true;
	}
	
	private boolean isTimeNow()
	{
		if (timeStart == null && timeEnd == null)
			return true;

		// Formatting the clock and parsing it back gives a Time that carries only the time of day,
		// comparable with timeStart and timeEnd. The format constant must produce hh:mm:ss text
		// for Time.valueOf.
		Time now = Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime().getMillis()));
		
		if (timeStart != null && timeEnd != null) {
			// Both bounds are exclusive. With a 09:00:00 to 17:00:00 window, 09:00:00 itself fails
			// and 12:00:00 passes. Start must be earlier than end for any moment to match.
			return now.after(timeStart) && now.before(timeEnd);
		} else if (timeStart == null && timeEnd != null) {
			return now.before(timeEnd);
		} else if (timeEnd == null && timeStart != null) {
			return now.after(timeStart);
		}
		
		return false;
	}
	
	public boolean isNow()
	{
		return isDOWNow() && isTimeNow();
	}
	
	@Override
	public String toString() {
		return "Discount " + id;
	}

	/**
	 * t selects slot 1 or 2, and any other value is ignored without error. A repeated id is kept
	 * once.
	 */
	public void addToItemList(int t, Integer itemId){
		if(t==1) itemList1.add(itemId);
		else if(t==2)itemList2.add(itemId);
	}

	public void addToBrandList(int t, Integer brandId){
		if(t==1) brandList1.add(brandId);
		else if(t==2)brandList2.add(brandId);
	}

	public void setItemList1(HashSet<Integer> itemList1) {
		this.itemList1 = itemList1;
	}

	public void setBrandList1(HashSet<Integer> brandList1) {
		this.brandList1 = brandList1;
	}

	public HashSet<Integer> getItemList1() {
		return itemList1;
	}

	public HashSet<Integer> getBrandList1() {
		return brandList1;
	}

	public void setItemList2(HashSet<Integer> itemList2) {
		this.itemList2 = itemList2;
	}

	public void setBrandList2(HashSet<Integer> brandList2) {
		this.brandList2 = brandList2;
	}

	public HashSet<Integer> getItemList2() {
		return itemList2;
	}

	public HashSet<Integer> getBrandList2() {
		return brandList2;
	}

	@Override
	public Vector<Object> getV(int vectorMetaDataIndex) {

		Vector<Object> v = new Vector<Object>();

		// Any other index returns an empty vector. The weekday column receives the set itself, not
		// getDowString, and the three values are added as strings.
		if(vectorMetaDataIndex == MDI_BASIC) {
			v.add(this);
			v.add(name);
			v.add(type);
			if (timeStart != null)
				v.add(Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(timeStart.getTime()));
			else
				v.add("All Day");
			if (timeEnd != null)
				v.add(Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(timeEnd.getTime()));
			else
				v.add("All Day");
			if(null != dow)
				v.add(dow);
			else
				v.add("Everyday");
			v.add(String.valueOf(value1));
			v.add(String.valueOf(value2));
			v.add(String.valueOf(value3));
			v.add(active);
		}

		return v;
	}
}
