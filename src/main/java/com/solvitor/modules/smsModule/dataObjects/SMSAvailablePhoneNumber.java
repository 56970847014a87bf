/*
 * Wraps a Twilio PhoneNumber so it can be listed in a one-column table, where each row holds the
 * wrapper itself and its toString gives the number's endpoint string.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.twilio.type.PhoneNumber;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class SMSAvailablePhoneNumber extends HBObject {

	public static final int MDI_BASIC = SMSAvailablePhoneNumber.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private PhoneNumber phoneNumber = null;
	
	public SMSAvailablePhoneNumber(PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		
		v.addElement(this);
		
		return v;
	}

	@Override
	public String toString() {
		return this.phoneNumber.getEndpoint();
	}
	
	public PhoneNumber getPhoneNumber() {
		return this.phoneNumber;
	}
	
	/**
	 * Builds the single column for any metaDataIndex passed in, with a large font and multiple
	 * rows selectable at once.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>Phone Number</html>", SMSAvailablePhoneNumber.class, null, SwingConstants.CENTER, 200);
		
		t0.setAsObjectColumn();
		data.addColumn(t0);
		
		data.setFontSize(35);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		return data;
	}
}
