/*
 * Groups file attachments under a named folder and shows the group as a one-column table row.
 * Attachments sit in a map keyed by their id, in insertion order, and the map is created on the
 * first addFile call. getV hands the object itself to the single column that getMetaData declares
 * as an object column.
 */
package com.solvitor.smoke.pos.data.misc.fileSystem;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class StoreMessageExternalMessageGroup extends HBObject
	{
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	public static final int MDI_BASIC = StoreMessageExternalMessageGroup.class.hashCode();
	private String name = null;
	private String description = null;
	public static final int MESSAGE_GROUP_MISCELLANEOUS = -99;
	public static final int MESSAGE_GROUP_BACKORDERS = -1;
		
	private LinkedHashMap<Integer, StoreMessageExternalFileAttachment> messages = null; // LinkedHashMap = keeps order

	public StoreMessageExternalMessageGroup(Integer id, String name, String description)
		{
		super(id);
		this.name = name;
		this.description= description;
		}	
	
	/**
	 * Any negative id gets a gray background, and that includes the MESSAGE_GROUP constants -99
	 * and -1.
	 */
	@Override public boolean makeBackgroundGray() { return this.id < 0; }
	
	/**
	 * Returns null rather than an empty map until addFile has been called at least once, so
	 * callers must check for null before iterating.
	 */
	public LinkedHashMap<Integer, StoreMessageExternalFileAttachment> getFiles()
		{
		if (messages == null);
		return messages;
		}
	
	public void addFile(StoreMessageExternalFileAttachment message)
		{
		if (messages == null)
			messages = new LinkedHashMap<>();
		// An attachment whose id is already present replaces the earlier one but keeps that
		// earlier entry's place in the iteration order.
		messages.put(message.getId(), message);
		}
	public String getName() { return name; }
	public String getDescription() { return description; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description= description; }
	
	public String toString()
		{
		return name;
		}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<>();
		// Any other metadata index yields an empty vector.
		if (metaDataIndex == MDI_BASIC)
			{
			v.addElement(this);
			}
		return v;
		}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		if (metaDataIndex ==  MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn folderNameColumn = new HBTableColumn("Folder Name", StoreMessageExternalMessageGroup.class, null, 2, 100);
			folderNameColumn.setAsObjectColumn();
			data.addColumn(folderNameColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
			}
		return null;
		}
	
	}
