package com.solvitor.smoke.pos.data.misc.listToDo.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.listToDo.data.ToDoUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

public class ToDoList extends HBObject
	{

	/***************************************************************************/
	/***************************************************************************/
	

	public static final int MDI_BASIC = ToDoList.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
		{
		return MDI_BASIC;
		}

	private String name = null;
	private double status = 0.00;
	private int accessLevel = -1;
	
	/**
	 * setItems installs the given list object itself, so later changes to that list show up here
	 * and in the status average.
	 */
	private LinkedList<ToDoListItem> items = new LinkedList<ToDoListItem>();
	private HashMap<Integer,ToDoUser> users = new HashMap<Integer,ToDoUser>();
	
	/***************************************************************************/
	/***************************************************************************/
	
	
	
	public ToDoList(int id, String name, double status, int accessLevel)
		{
		super(id);
		this.name = name;
		// The status argument is ignored; the stored status is recalculated from the items by
		// recalculateAndSaveStatus.
		this.status = 0;
		this.accessLevel = accessLevel;
		}
	/***************************************************************************/

	
	@Override
	public String toString()
		{
		// The ID column holds the list object itself, so this text is what that column shows.
		return String.valueOf(id);
		}
	/***************************************************************************/
	@Override
	public Vector<Object> getV(int vectorToGet)
		{
		Vector<Object> v = new Vector<Object>();
		
		// Element order must match the columns in getMetaData: list object, name, then completion.
		v.addElement(this);
		v.addElement(name);
		// Status is recomputed and saved each time the row is built, not read from the field.
		v.addElement(recalculateAndSaveStatus());
		
		return v;
		}
	/***************************************************************************/
	/***************************************************************************/
	// averages the item statuses and stores the result on the list row
	private double recalculateAndSaveStatus()
		{
		ArrayList<Double> list = new ArrayList<Double>();
		for (ToDoListItem tli : items)
			{
			list.add(tli.getStatus());
			}
		// The average comes from Utils.averageList over the item statuses, in list order.
		status = Utils.averageList(list);
		// The value and id are put straight into the SQL text, and the row updated is the one
		// matching this list's id.
		SmokeUtils.getDB().executeUpdateOrDelete("update todolist set status = " + status + " where id = " + id);
		return status;
		}

	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		// Any other index returns null, so callers must pass MDI_BASIC to get columns.
		if (metaDataIndex == MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("ID",ToDoList.class, null, 0, 20);
			HBTableColumn t1 = new HBTableColumn("Name",String.class, null, JLabel.LEFT, 100);
			HBTableColumn t2 = new HBTableColumn("Complete",Double.class, JLabel.LEFT, 0, 50);
			
			t0.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
			}
		return null;
		}
	/***************************************************************************/

	@Override
	public String getItemName()
		{
		return name;
		}
	/**
	 * Changes only the name in memory; nothing here writes it to the database.
	 */
	public void setListName(String name)
		{
		this.name = name;
		}
	/***************************************************************************/
	public LinkedList<ToDoListItem> getItems()
		{
		return items;
		}
	/***************************************************************************/
	public void setItems(LinkedList<ToDoListItem> items)
		{
		this.items = items;
		}
	/***************************************************************************/
	public void addItem(ToDoListItem item)
		{
		items.add(item);
		}
	/***************************************************************************/
	public void clearItems()
		{
		// Installs a new list, so a list obtained earlier from getItems keeps its old items.
		this.items = new LinkedList<ToDoListItem>();
		}
	/***************************************************************************/
	public int getAccessLevel()
		{
		return accessLevel;
		}
	/***************************************************************************/
	public ToDoUser getUser(int userId)
		{
		return this.users.get(userId);
		}
	public void addUser(ToDoUser toDoUser)
		{
		this.users.put(toDoUser.getUser().getId(),toDoUser);
		}
	public HashMap<Integer, ToDoUser> getUsers()
		{
		return (HashMap<Integer, ToDoUser>) Utils.sortByValue(users);
		}
	/***************************************************************************/
	public void setUsers(HashMap<Integer, ToDoUser> users)
		{
		this.users = users;
		}
	/***************************************************************************/
	public int getUserAccessLevel(int userId)
		{
		for (ToDoUser tdu : getUsers().values())
			{
			if (tdu.getUserId() == userId)
				{
				return tdu.getAccessLevel();
				}
			}
		return ToDoListAccessLevel.ACCESS_VIEWER;
		}
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	}
