/*
 * Pairs a user with an access level on one to-do list. It supplies the row and columns for a user
 * table and orders users by level, then by name.
 */
package com.solvitor.listToDo.data;

import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserBase;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListAccessLevel;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ToDoUser extends HBObject implements Comparable<ToDoUser> {
	public static final int MDI_BASIC = ToDoUser.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	
	private HBUserBase user = null;
	private int accessLevel = -1;
	
	public ToDoUser(HBUserBase user, int accessLevel) {
		this.user = user;
		this.accessLevel = accessLevel;
	}
	
	@Override public String toString() { return user.getName(); }
	public int getAccessLevel() { return accessLevel; }
	
	@Override public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<>();
		
		v.addElement(this); // Must be ToDoUser
		v.addElement(ToDoListAccessLevel.ACCESS_LEVELS[accessLevel]);
		
		return v;
	}
	
	/**
	 * Returns null for any index other than MDI_BASIC.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn nameColumn = new HBTableColumn("Name",ToDoUser.class,null,2,200);
			HBTableColumn accessColumn = new HBTableColumn("Access",String.class,null,2,50);
			nameColumn.setAsObjectColumn();
			data.addColumn(nameColumn);
			data.addColumn(accessColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public HBUserBase getUser() { return user; }

	/**
	 * Lower level numbers come first, so a Manager (1) sorts before an Editor (2). Equal levels
	 * fall back to comparing the users' toString values.
	 */
	@Override public int compareTo(ToDoUser tdu) {
		if (accessLevel != tdu.getAccessLevel()) {
			return new Integer(accessLevel).compareTo(tdu.getAccessLevel());
		} else {
			return user.toString().compareTo(tdu.getUser().toString());
		}
	}

	public Integer getUserId() { return user.getId(); }

}
