/*
 * Represents one sync reason and its current setting as a row in a settings table. task indexes
 * SYNC_REASONS and setting indexes SYNC_OPTIONS. getV supplies the two cells that match the two
 * columns built by getMetaData, and the background-colour overrides mark the row red when sync is
 * off, green when it is automatic and yellow when it asks first.
 */
package com.solvitor.modules.onlineStoreInventorySyncModule;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class OnlineStoreInventorySyncOption extends HBObject
{
	/**
	 * The Class object's hash serves as this row type's metadata index and is returned by
	 * getBasicMetaDataIndex.
	 */
	public final static int MDI_BASIC = OnlineStoreInventorySyncOption.class.hashCode();
	
	private Integer task = null;
	private Integer setting = null;
	
	public OnlineStoreInventorySyncOption(Integer task, Integer setting)
	{
		this.task = task;
		this.setting = setting;
	}
	
	public Integer getSetting()
	{
		return setting;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		// The first cell is the option itself, displayed through toString as the reason label. It
		// fills the object column set up in getMetaData.
		v.add(this);
		// Assumes setting is 0, 1 or 2; any other value throws when the label is looked up.
		v.add(OnlineStoreInventorySyncModule.SYNC_OPTIONS[setting]);		
		
		return v;
	}		
	
	public String getFullToString()
	{
		return this.toString() + " | SYNC OPTION SETTING = " + OnlineStoreInventorySyncModule.SYNC_OPTIONS[setting];
	}
	
	@Override
	public String toString()
	{
		return OnlineStoreInventorySyncModule.SYNC_REASONS[task];
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>Task</html>", OnlineStoreInventorySyncOption.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Setting</html>", String.class, null, 0, 50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		
		// Column 0 holds the option object rather than a plain string, which is why getV puts this
		// in the first cell.
		tc0.setAsObjectColumn();		

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
		return data;
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	@Override
	public boolean makeBackgroundRed()
	{
		// setting is unboxed for the comparison, so the row is red only when it equals SYNC_OFF
		// (2).
		return setting == OnlineStoreInventorySyncModule.SYNC_OFF;
	}
	
	@Override
	public boolean makeBackgroundGreen()
	{
		return setting == OnlineStoreInventorySyncModule.SYNC_ON_AUTO;
	}
	
	@Override
	public boolean makeBackgroundYellow()
	{
		return setting == OnlineStoreInventorySyncModule.SYNC_ON_ASK_FIRST;
	}

	public void setSetting(int setting) 
	{
		this.setting = setting;
	}

	public int getTask() 
	{
		return task;
	}

}
