/*
 * Holds one count of consent answers, yes or no, optionally for one employee, and turns it into a
 * table row with the count and its share of a total. The share stays 0 until setTotal is called.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class AccountConsentStatistics extends HBObject {
	public static final int MDI_BASIC=AccountConsentStatistics.class.hashCode();
	public static final int VECTOR_TOTAL_BY_USER=AccountConsentStatistics.class.hashCode()+1;
	
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private boolean accepted=false;
	private HBUser user=null;
	private int count=0;
	private Integer total=null;
	
	public AccountConsentStatistics(boolean accepted,HBUser user,int count) {
		this.accepted=accepted;
		this.user=user;
		this.count=count;
	}
	
	public String toString() {
		if(accepted) {
			return "YES";
		}
		else {
			return "NO";
		}
	}
	
	public void setTotal(int total) {
		this.total=total;
	}
	
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v=new Vector<>();
		
		v.addElement(this);
		
		// The employee name is added only for VECTOR_TOTAL_BY_USER, matching the Employee column
		// that getMetaData adds for the same index; user must be non-null then.
		if(vectorToGet==VECTOR_TOTAL_BY_USER) {
			v.addElement(user.getName());
		}
		
		v.addElement(count);

		if(total!=null) {
			// The share is a fraction; for example, a count of 3 with a total of 12 gives 0.25. A
			// total of 0 yields NaN or infinity through double division.
			double p=(double)count/(double)total;
			v.addElement(p);
		}
		else {
			v.addElement(0D);
		}
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		HBTableMetaData data=new HBTableMetaData(user,callback,metaDataIndex);
		
		HBTableColumn t0=new HBTableColumn("Accepted",AccountConsentStatistics.class,null,0,100);
		HBTableColumn t1=new HBTableColumn("Employee",String.class,null,2,300);
		HBTableColumn t2=new HBTableColumn("Count",Integer.class,null,0,100);
		HBTableColumn t3=new HBTableColumn("%",Double.class,3,0,100);
		
		t0.setAsObjectColumn();
		
		data.addColumn(t0);
		
		if(metaDataIndex==VECTOR_TOTAL_BY_USER) {
			data.addColumn(t1);
		}
		
		data.addColumn(t2);
		data.addColumn(t3);
		
		data.setFontSize(12);

		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public int getCount() {
		return count;
	}

	public Integer getUserId() {
		// Requires a non-null user.
		return user.getId();
	}

	
}
