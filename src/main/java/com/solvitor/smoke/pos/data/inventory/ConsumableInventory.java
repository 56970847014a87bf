/*
 * Describes a recurring checklist of consumable supplies to count, either on a fixed day of each
 * month or every N weeks on chosen weekdays, and decides whether it is due today. isNow reads the
 * schedule fields and lastInventoried. getMetaData and getV must agree on column order for the two
 * table layouts. getFrequencyString renders the schedule for display, and print sends the item
 * checklist to the receipt printer.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Weeks;

public class ConsumableInventory extends HBObject
{
	/**
	 * Derived from the class object's identity hash, so the value can change between JVM runs;
	 * MDI_DUE_TODAY is simply the next integer.
	 */
	public static final int	MDI_BASIC		= ConsumableInventory.class.hashCode();
	public static final int	MDI_DUE_TODAY	= MDI_BASIC + 1;
	
	private String								name					= null;
	private LinkedList<ConsumableNonInventoryItem>	items				= new LinkedList<ConsumableNonInventoryItem>();
	
	private LinkedHashSet<String> 				dow						= null;
	/**
	 * -1 means unset; dom, when set, takes priority over the weekly schedule in isNow.
	 */
	private int									weeklyFrequency 				= -1;
	private int									dom						= -1;
	private DateTime							lastInventoried			= null;
	private boolean								active				= true;

	public ConsumableInventory()
	{
		super(null);
	}

	public ConsumableInventory(Integer id, String name, LinkedHashSet<String> dow, int weeklyFrequency, int dom, DateTime lastInventoried, boolean active)
	{
		super(id);
		this.name = name;
		this.dow = dow;
		this.weeklyFrequency = weeklyFrequency;
		this.dom = dom;
		this.lastInventoried = lastInventoried;
		this.active = active;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public LinkedList<ConsumableNonInventoryItem> getItems()
	{
		return items;
	}

	public void setItems(LinkedList<ConsumableNonInventoryItem> items)
	{
		this.items = items;
	}

	public LinkedHashSet<String> getDow()
	{
		return dow;
	}

	public void setDow(LinkedHashSet<String> dow)
	{
		this.dow = dow;
	}

	public int getWeeklyFrequency()
	{
		return weeklyFrequency;
	}

	public void setWeeklyFrequency(int weeklyFrequency)
	{
		this.weeklyFrequency = weeklyFrequency;
	}

	public int getDom()
	{
		return dom;
	}

	public void setDom(int dom)
	{
		this.dom = dom;
	}

	public DateTime getLastInventoried()
	{
		return lastInventoried;
	}

	public void setLastInventoried(DateTime lastInventoried)
	{
		this.lastInventoried = lastInventoried;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void addItem(ConsumableNonInventoryItem consumableNonInventoryItem)
	{
		items.add(consumableNonInventoryItem);
	}

	public boolean isNow()
	{
		boolean isNow = false;
		if (isActive())
		{
			DateTime dt = new DateTime();
			DateTime		dateToUseForLastInventory	= lastInventoried;
			// A missing last inventory is treated as five years ago, which makes any configured
			// schedule due.
			if (dateToUseForLastInventory == null)
				dateToUseForLastInventory = dt.minusYears(5);	
			
				// Inactive lists, and lists with neither dom nor weeklyFrequency set, are never
				// due.
				if (dom > -1)
				{
					if (dt.getDayOfMonth() == dom) // If today is the configured day of the month
					{ 
						if (dt.getMonthOfYear() != dateToUseForLastInventory.getMonthOfYear() || dt.getYear() != dateToUseForLastInventory.getYear()) // and we have not already inventoried this month
						{
							isNow = true; // inventory today
						}
					}
					else
					{ // else check to see if more than a month has passed
						// Off the configured day, overdue means more than 31 calendar days: with
						// dom 15, today the 20th and the last count 40 days ago, 40 > 31, so it is
						// due; at exactly 31 days it is not.
						int			days		= Days.daysBetween(dateToUseForLastInventory.toLocalDate(), dt.toLocalDate()).getDays();
						if (days > 31)
							isNow = true;
					}
				}
				else if (weeklyFrequency > -1)
				{
					// The day name comes from the default locale's text, so the strings stored in
					// dow must match that text exactly for contains to succeed.
					String		dowString		= dt.dayOfWeek().getAsText();
					boolean validWeekday = false;
					
					if (dow != null)
						validWeekday = dow.contains(dowString);
					else
						validWeekday = true;
					 
					if (validWeekday) // today is one of the configured days, or no days are configured
					{
						// Counts calendar weeks starting Monday: last done in the previous calendar
						// week gives 1, so with weeklyFrequency 2 it is not yet due.
						int	weeksSince	= Weeks.weeksBetween(dateToUseForLastInventory.toLocalDate().withDayOfWeek(DateTimeConstants.MONDAY), dt.toLocalDate().withDayOfWeek(DateTimeConstants.MONDAY)).getWeeks(); // how many weeks since last inventory

						// A weeklyFrequency of 0 makes this true on every valid day.
						if (weeksSince >= weeklyFrequency) // if at least as many as the frequency has past then it's time to inventory again
						{													
							isNow = true;
						}
						else if (weeksSince == 0 && !dateToUseForLastInventory.dayOfWeek().getAsText().equals(dowString)) // if no weeks have passed AND the last inventory happened on a different day from today 
						{
							isNow = true;
						}
						else
							isNow = false;
					}
				}

		}
		return isNow;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Any other index yields null. The column order here must match the element order getV
		// produces for the same index, including the hidden first column that carries the object
		// itself.
		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_DUE_TODAY)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn			t1				= new HBTableColumn("<html><center>&nbsp;<br>ID</html>", ConsumableInventory.class, null, 2, 2);
			HBTableColumn			t2				= new HBTableColumn("<html><center>&nbsp;<br>Name</html>", String.class, null, 2, 200);
			HBTableColumn			t3				= new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 100);
			HBTableColumn			t4				= new HBTableColumn("<html><center>Frequency</html>", String.class, null, 2, 400);
			HBTableColumn			t5				= new HBTableColumn("<html><center>Last<br>Completed</html>", String.class, null, 4, 100);
			HBTableColumn			t6				= new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 0, 75);

			// This column holds the ConsumableInventory object itself but is not shown.
			t1.setAsObjectColumn();
			t1.setHidden();
			data.addColumn(t1);
			data.addColumn(t2);
			if (metaDataIndex == MDI_BASIC)
				data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			if (metaDataIndex == MDI_BASIC)
				data.addColumn(t6);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public Vector<Object> getV(int i)
	{
		Vector<Object> v = new Vector<Object>();
		
		// MDI_BASIC fills the Type column with an empty string; MDI_DUE_TODAY leaves out Type and
		// Active to match its shorter layout; any other index gives an empty vector.
		if(i == MDI_BASIC){
			v.addElement(this);
			v.addElement(name);
			v.addElement("");
			v.addElement(getFrequencyString());
			v.addElement(getLastInventoriedString());
			v.addElement(active);			
		}else if(i == MDI_DUE_TODAY){
			v.addElement(this);
			v.addElement(name);			
			v.addElement(getFrequencyString());
			v.addElement(getLastInventoriedString());
		}
		return v;
		
	}

	private Object getLastInventoriedString()
	{
		String s = "Not Inventoried Yet";
		if(null != lastInventoried)
			s = Constants.TIME_FORMAT_FULL_DATE.format(lastInventoried.getMillis());
		return s;
	}

	
	/**
	 * Names are joined with commas in the set's insertion order; null is returned for a null or
	 * empty set.
	 */
	public String getDowString()
	{
		if(dow != null && dow.size() > 0)
		{
			String s = "";
			Iterator<String> i = dow.iterator();
			while(i.hasNext())
			{
				String d = i.next();
				s += d + ",";
			}
			return Utils.stringRemoveLastCharacter(s);
		}
		return null;	
	}

	public String getFrequencyString()
	{
		String s = "";
		// The weekly text is chosen before the monthly one here. weeklyFrequency 1 gives "Every
		// week " and 2 gives "Every 2 weeks ", then getDowString or " everyday" is appended. dom
		// alone gives "Monthly on the " plus Utils.convertIntToOrdinal(dom), and neither set gives
		// an empty string.
		if(weeklyFrequency > -1)
		{
			if(weeklyFrequency == 1)				
				s = "Every week ";
			else
				s = "Every " + weeklyFrequency + " weeks ";
			if(dow != null)
				s += "on " + getDowString();
			else
				s += " everyday";
		}
		else if(dom > -1)
		{
			s = "Monthly on the " + Utils.convertIntToOrdinal(dom);
		}
		return s;
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(id);
	}

	public void print(){
		/*
 		Need to print something like this:
 		consumable inventory
 
 		<checklist name>
 
		apron  0   _______
		
		
		etc...
		
		Thank you for being accurate!
		 */
		POSPrinterObject po = new POSPrinterObject();
		po.addBlankLine();
		po.addLine(0, "Consumable Inventory");
		po.addLine(0, this.getName());
		po.addBlankLine();
		po.addBlankLine();
		
		// Each item gets two blank lines above it, then its name padded to 17 and its quantity
		// with unit padded to 12, followed by a blank line for writing the counted amount.
		Iterator<ConsumableNonInventoryItem> i = getItems().iterator();
		while(i.hasNext())
		{
			ConsumableNonInventoryItem c = i.next();
			po.addBlankLine();
			po.addBlankLine();
			po.addLine(2, Utils.padRight(17, c.getName()) + "     " + Utils.padRight(12, c.getQuantityDesired() + " " + c.getUnitType()) + "   ________");			
		}
		po.addBlankLine();
		po.addBlankLine();
		po.addLine(0,  "Thank you for being accurate!");
		try
		{
			// A missing printer is handled by the exception's own handle method and is not passed
			// on to the caller.
			ReceiptPrinter.printX(po);
		}
		catch (ExceptionPrinterMissing e)
		{
			e.handle();
		}
		 
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

}
