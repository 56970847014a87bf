package com.solvitor.listToDo.data;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ToDoList extends HBObject {
	/**
	 * Index that getMetaData compares against; it comes from the class hash code, so it is the
	 * same for every list within one run.
	 */
	public static final int MDI_BASIC = ToDoList.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	
	private String name = null;
	private double status = 0;
	private int accessLevel = -1;
	private LinkedList<ToDoListItem> items = new LinkedList<>();
	private HashMap<Integer,ToDoUser> users = new HashMap<>();
	
	public ToDoList(int id, String name, double status, int accessLevel) {
		super(id);
		this.name = name;
		// The status argument is ignored. Status always starts at 0 and is only set by
		// recalculateAndSaveStatus from the items.
		this.status = 0;
		this.accessLevel = accessLevel;
	}
	
	@Override public String toString() { return String.valueOf(id); }
	
	/**
	 * Values follow getMetaData's column order: the list itself for the ID object column, then the
	 * name, then the completion status. Each call recalculates the status and updates the database
	 * row.
	 */
	@Override public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<>();
		
		v.addElement(this); // Must be ToDoList
		v.addElement(name);
		v.addElement(recalculateAndSaveStatus());
		
		return v;
	}
	
	private double recalculateAndSaveStatus() {
		ArrayList<Double> list = new ArrayList<>();
		for (ToDoListItem tli : items) {
			list.add(tli.getStatus());
		}
		status = Utils.averageList(list);
		SmokeUtils.getDB().executeUpdateOrDelete("update todolist set status = " + status + " where id = " + id);
		return status;
	}
	
	/**
	 * Returns null for any index other than MDI_BASIC.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn idColumn = new HBTableColumn("ID",ToDoList.class,null,0,20);
			HBTableColumn nameColumn = new HBTableColumn("Name",String.class,null,2,100);
			HBTableColumn completeColumn = new HBTableColumn("Complete",Double.class,2,0,50);
			idColumn.setAsObjectColumn();
			data.addColumn(idColumn);
			data.addColumn(nameColumn);
			data.addColumn(completeColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	@Override public String getItemName() { return name; }
	public void setListName(String name) { this.name = name; }

	public LinkedList<ToDoListItem> getItems() { return items; }
	public void setItems(LinkedList<ToDoListItem> items) { this.items = items; }
	public void addItem(ToDoListItem item) { items.add(item); }
	/**
	 * Replaces the list instead of emptying it, so a list taken earlier from getItems keeps its
	 * items.
	 */
	public void clearItems() { items = new LinkedList<>(); }

	public int getAccessLevel() { return accessLevel; }

	public ToDoUser getUser(int userId) { return users.get(userId); }
	/**
	 * Keyed by the wrapped user's id, so adding the same user again replaces the earlier entry.
	 */
	public void addUser(ToDoUser toDoUser) { users.put(toDoUser.getUser().getId(), toDoUser); }
	public HashMap<Integer,ToDoUser> getUsers() { return (HashMap<Integer,ToDoUser>)Utils.sortByValue(users); }
	public void setUsers(HashMap<Integer,ToDoUser> users) { this.users = users; }
	/**
	 * Scans the users returned by getUsers for a matching id. A user who is not in the map gets
	 * ACCESS_VIEWER, the level with the fewest rights.
	 */
	public int getUserAccessLevel(int userId) { 
		for (ToDoUser tdu : getUsers().values()) {
			if (tdu.getUserId() == userId) { return tdu.getAccessLevel(); }	
		}
		return ToDoListAccessLevel.ACCESS_VIEWER;
	}

}
