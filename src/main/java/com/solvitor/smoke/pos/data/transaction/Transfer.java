/*
 * Models a transfer of stock from one or more from-item SKUs into a single to-item. The from-items
 * sit in a map keyed by SKU id. Each change to them or to the to-item rebuilds the matching
 * TransferStatistics and then runs calculateNumbers, which copies the from side's total cost into
 * the to-item and derives profitChange. getV and getMetaData build a table row and a column layout
 * that must stay in the same order: id, name, status, date, user, profit change, five from-side
 * cells, five to-side cells, transfer count.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Transfer extends HBObject{

	/**
	 * Identity hash of the class object, which can differ between JVM runs; getV and getMetaData
	 * compare against it to pick this layout.
	 */
	public static final int MDI_BASIC =								Transfer.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private String 								name =					"";
	private DateTime 							dateTime =				new DateTime();
	private String								notes =					null;
	private HBUser								user =					null;
	private boolean 							complete =				false;

	/**
	 * Keyed by item SKU id, so a second template with the same SKU replaces the first while the
	 * insertion order of the others is kept.
	 */
	private LinkedHashMap<Integer, TransferItemTemplate> fromItems = new LinkedHashMap<Integer, TransferItemTemplate>();
	private TransferItemTemplate				toItem =				null;

	private TransferStatistics					fromStats =				null;
	private TransferStatistics					toStats =				null;

	private int 								transferCount =			1;

	private double 								profitChange =			0.0;

	/**
	 * The given map is stored as is and later edits go through it; a null map throws
	 * NullPointerException at values() on the next line. Type 1 marks the from side ("Old Item
	 * Skus" in TransferStatistics).
	 */
	public Transfer(Integer id, String name, HBUser user, DateTime dateTime, String notes, LinkedHashMap<Integer, TransferItemTemplate> fromItems, TransferItemTemplate toItem, int transferCount, boolean complete)
	{
		super(id);
		this.name =												name;
		this.user =												user;
		this.dateTime =											dateTime;
		this.notes =											notes;
		this.fromItems =										fromItems;
		this.fromStats =										new TransferStatistics(1, this.fromItems.values());

		this.toItem =											toItem;
		// With no to-item, toStats stays null and getV writes zeros for that side.
		if(toItem != null)
			setToItem(toItem);
		this.transferCount =									transferCount;
		this.complete =											complete;
		// Runs after every field is set, so profitChange is derived from the final from and to
		// state.
		calculateNumbers();
	}

	/**
	 * Builds a transfer from stored totals with no item templates: fromItems stays empty, toItem
	 * null, and calculateNumbers is not called, so the given profitChange is kept.
	 */
	public Transfer(Integer id, String name, HBUser user, DateTime dateTime, String notes, TransferStatistics fromStats, TransferStatistics toStats, double profitChange, int transferCount, boolean complete)
	{
		super(id);
		this.name =												name;
		this.user =												user;
		this.dateTime =											dateTime;
		this.notes =											notes;
		this.fromStats =										fromStats;
		this.toStats =											toStats;
		this.profitChange =										profitChange;
		this.transferCount =									transferCount;
		this.complete =											complete;
	}

	/**
	 * An unsaved draft with no id; both statistics stay null until an item is added.
	 */
	public Transfer(HBUser user)
	{
		super(null);
		this.user =												user;
	}

	public boolean doesFromItemSkuExist(int itemSkuId)
	{
		return fromItems.containsKey(itemSkuId);
	}

	public void addFromItem(TransferItemTemplate ti)
	{
		// A template whose SKU is already present overwrites the earlier entry before the
		// statistics are rebuilt.
		fromItems.put(ti.getItemSkuId(), ti);
		fromStats =												new TransferStatistics(1, fromItems.values());
		calculateNumbers();
	}

	public void setToItem(TransferItemTemplate ti)
	{
		this.toItem =											ti;
		// Type 0 marks the to side ("New Item Sku"); a null item gives all-zero statistics because
		// addItem skips null.
		this.toStats =											new TransferStatistics(0, this.toItem);
		calculateNumbers();
	}

	public void removeToItem()
	{
		// Leaves toStats as zeroed statistics rather than null, and calculateNumbers sets
		// profitChange to 0.0.
		setToItem(null);
	}

	/**
	 * Sets the to-item's unit cost to the whole from-side cost, then subtracts the profit
	 * percentages. Example: from cost 20, retail 25 gives 0.2; a to-item with retail 40 and
	 * quantity 1 gets cost 20, so 1 - 20/40 = 0.5 and profitChange is 0.3. With quantity 2 its
	 * cost total would be 40.
	 */
	private void calculateNumbers()
	{
		if(toItem != null && fromStats != null)
		{
			toItem.setItemCost(fromStats.getCost());

			toStats =											new TransferStatistics(0, toItem);
			profitChange =										Utils.round(toStats.getProfitPercentage() - fromStats.getProfitPercentage());

			// A non-finite difference is reset so the table cell always holds a number.
			if(Double.isNaN(profitChange) || Double.isInfinite(profitChange))
				profitChange =									0.0;
		}
		else
			profitChange =										0.0;
	}

	public TransferStatistics getFromStats()
	{
		return fromStats;
	}

	public TransferStatistics getToStats()
	{
		return toStats;
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}

	public String getNotes()
	{
		return notes;
	}

	public HBUser getUser()
	{
		return user;
	}

	public boolean isComplete()
	{
		return complete;
	}

	/**
	 * Returns the live map; changes made through it do not rebuild the statistics.
	 */
	public LinkedHashMap<Integer, TransferItemTemplate> getFromItemsByItemSku()
	{
		return fromItems;
	}

	public TransferItemTemplate getToItem()
	{
		return toItem;
	}

	public double getProfitChange()
	{
		return profitChange;
	}

	public void setComplete(boolean complete)
	{
		// Resets the timestamp to now whether the flag is set or cleared.
		dateTime =												new DateTime();
		this.complete =											complete;
	}

	public void removeFromItem(TransferItemTemplate ti)
	{
		// Removes by the template's SKU id; the statistics are rebuilt even when nothing was
		// removed.
		fromItems.remove(ti.getItemSkuId());
		fromStats =												new TransferStatistics(1, fromItems.values());
		calculateNumbers();
	}

	@Override
	public String toString()
	{
		return id+"";
	}

	@Override
	public Vector<Object> getV(int vectorIndex)
	{
		// Column order here must match getMetaData for this index.
		if(vectorIndex == Transfer.MDI_BASIC)
		{
			Vector<Object> v =									new Vector<Object>();
			v.add(this);
			v.add(name);
			if(complete)
				v.add("COMPLETE");
			else
				v.add("DRAFT");
			v.addElement(dateTime);
			v.addElement(user);
			v.add(profitChange);

			// Five placeholders stand in for quantity, cost, retail, profit and profit percentage,
			// keeping the row as wide as the header.
			if(fromStats == null)
			{
				v.addElement(0);
				v.addElement(0.0);
				v.addElement(0.0);
				v.addElement(0.0);
				v.addElement(0.0);
			}
			else
				v.addAll(fromStats.getV(TransferStatistics.MDI_BASIC_SKIP_FIRST));
			if(toStats == null)
			{
				v.addElement(0);
				v.addElement(0.0);
				v.addElement(0.0);
				v.addElement(0.0);
				v.addElement(0.0);
			}
			else
				v.addAll(toStats.getV(TransferStatistics.MDI_BASIC_SKIP_FIRST));

			v.add(transferCount);
			return v;
		}
		return null;
	}

	public void setName(String name)
	{
		this.name =												name;
	}

	public String getName()
	{
		return name;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == Transfer.MDI_BASIC)
		{
			HBTableMetaData data =	new HBTableMetaData(user, callback, metaDataIndex);
	  		HBTableColumn idColumn = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", Transfer.class, null, 0, 100);
	  		HBTableColumn nameColumn = new HBTableColumn("Name", String.class, null, 0, 300);
	  		HBTableColumn statusColumn = new HBTableColumn("Status", String.class, null, 0, 145);
	  		HBTableColumn dateTimeColumn = new HBTableColumn("Date Time", DateTime.class, 70, 2, 375);
	  		HBTableColumn userColumn = new HBTableColumn("User", HBUser.class, null, 2, 120);
	  		HBTableColumn profitChangeColumn = new HBTableColumn("<html><center>Profit<br>Change</html>", Double.class, 2, 0, 120);
	  		HBTableColumn transferCountColumn = new HBTableColumn("<html><center>Transfer<br>Count</html>", Integer.class, 1, 0, 120);
	  		idColumn.setAsObjectColumn();
	  		data.addColumn(idColumn);
	  		data.addColumn(nameColumn);
	  		data.addColumn(statusColumn);
	  		data.addColumn(dateTimeColumn);
	  		data.addColumn(userColumn);
	  		data.addColumn(profitChangeColumn);

	  		// statistics columns without the leading name column, once for the from side and once for the to side
	  		int counter =										0;
	  		// Fetching the statistics columns again for each side gives separate HBTableColumn
	  		// objects, so renaming one side's headers does not change the other's. counter skips
	  		// the leading Name column.
	  		for(HBTableColumn tc : TransferStatistics.getMetaData(user, callback, TransferStatistics.MDI_BASIC).getColumns())
	  		{
	  			if(counter>0)
	  			{
	  				tc.setName("<html><center>From<br>"+tc.getName());
	  				data.addColumn(tc);
	  			}
	  			counter++;
	  		}

	  		counter =											0;
	  		for(HBTableColumn tc : TransferStatistics.getMetaData(user, callback, TransferStatistics.MDI_BASIC).getColumns())
	  		{
	  			if(counter>0)
	  			{
	  				tc.setName("<html><center>To<br>"+tc.getName());
	  				data.addColumn(tc);
	  			}
	  			counter++;
	  		}

	  		// Added last to match the final transferCount cell in getV.
	  		data.addColumn(transferCountColumn);

	  		data.setFontSize(12);
	  		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	/**
	 * A null argument throws NullPointerException when unboxed into the int field.
	 */
	public void setTransferCount(Integer transferCount)
	{
		this.transferCount =									transferCount;
	}

	public int getTransferCount()
	{
		return transferCount;
	}
}
