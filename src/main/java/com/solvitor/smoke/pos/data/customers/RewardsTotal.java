/*
 * Holds one customer's name, phone number and point balance as a row for a Swing table. getV
 * supplies the cells: first name, last name, the formatted phone number, then the object itself.
 * getMetaData declares four matching columns, and the points column takes the whole object and
 * shows it through toString.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class RewardsTotal extends HBObject{

	/**
	 * Built from the class hash code; returned by getBasicMetaDataIndex to pick this table layout.
	 */
	public static final int MDI_BASIC=RewardsTotal.class.hashCode();
	
	private String firstName=null;
	
	private String lastName=null;
	
	private Long phoneNumber=null;
	
	private Integer accountId=null;
	
	private int currentPoints=0;
	
	public RewardsTotal(String firstName, String lastName, Long phoneNumber, Integer accountId, int currentPoints) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.phoneNumber = phoneNumber;
		this.accountId = accountId;
		this.currentPoints = currentPoints;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex){
		// The cell order must match the column order in getMetaData.
		Vector<Object> v=new Vector<>();
		v.addElement(firstName);
		v.addElement(lastName);
		v.addElement(Utils.formatPhoneNumber(phoneNumber));
		// The object itself fills the points column, which getMetaData declares with this class
		// and as an object column.
		v.addElement(this);
		return v;
	}

	@Override
	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}
	
	@Override
	public String toString(){
		// The table shows this text in the points column, for example 150 for 150 points.
		return String.valueOf(this.currentPoints);
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		HBTableMetaData data=new HBTableMetaData(user,callback,metaDataIndex);
		HBTableColumn firstNameColumn=new HBTableColumn("<html><center>First Name</html>",String.class,null,SwingConstants.LEFT,150);
		HBTableColumn lastNameColumn=new HBTableColumn("<html><center>Last Name</html>",String.class,null,SwingConstants.LEFT,300);
		HBTableColumn phoneNumberColumn=new HBTableColumn("<html><center>Phone Number</html>",String.class,null,SwingConstants.CENTER,200);
		HBTableColumn currentPointsColumn=new HBTableColumn("<html><center>Current Points</html>",RewardsTotal.class,null,SwingConstants.RIGHT,200);
	
		data.addColumn(firstNameColumn);
		data.addColumn(lastNameColumn);
		data.addColumn(phoneNumberColumn);
		data.addColumn(currentPointsColumn);
		
		currentPointsColumn.setAsObjectColumn();
		
		data.setFontSize(25);
		// Only one row can be selected at a time.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public int getCurrentPoints() {
		return currentPoints;
	}

	@Override
	public Integer getAccountIdInteger() {
		return this.accountId;
	}


}
