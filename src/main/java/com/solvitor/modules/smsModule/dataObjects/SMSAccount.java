/*
 * Represents a customer account for SMS use, built from a query row and shown in a multi-select
 * table. The constructor cleans the first and last names, compareTo orders accounts by last name
 * then first name, and getNameLength returns a weighted sum of the two name lengths.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.text.WordUtils;

public class SMSAccount extends HBObject implements Comparable<SMSAccount> {

	
	/**
	 * Only this index gets column metadata from getMetaData; getV ignores its index and always
	 * returns the same four values.
	 */
	public static final int MDI_BASIC = SMSAccount.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	
	private String firstName = null;
	private String lastName = null;
	private Long phoneNumber = null;
	private String email = null;
	private int membershipLevel = 1;
	
	public SMSAccount(Integer id, String firstName, String lastName, Long phoneNumber, String email, int membershipLevel) {
		super(id);
		this.firstName = validateName(firstName);
		this.lastName = validateName(lastName);
		this.phoneNumber = phoneNumber;
		this.email = email;
		this.membershipLevel = membershipLevel;
	}
	
	@Override
	public Integer getAccountIdInteger() {
		// The account id is the object's own id.
		return this.id;
	}
	
	/**
	 * Needs a non-null name, which createFromResultSet ensures by turning SQL NULL into an empty
	 * string. Any name containing "unknown" in any letter case becomes empty.
	 */
	private String validateName(String name) {
		if(name.toUpperCase().contains("UNKNOWN")) {
			return "";
		}
		
		// Each flag is true when a case conversion changes the string; a name with no letters sets
		// neither and is returned unchanged. Example: "JOHN SMITH" or "john smith" becomes "John
		// Smith", while "McDonald" is kept.
		boolean hasUppercase = !name.equals(name.toLowerCase());
		boolean hasLowercase = !name.equals(name.toUpperCase());
		
		// Names written entirely in one case get capitalized; mixed case is kept as is.
		if((hasLowercase & !hasUppercase) || (!hasLowercase & hasUppercase)) return WordUtils.capitalizeFully(name);

		return name;
	}
	
	public String getFirstName() { return this.firstName; }
	public String getLastName() { return this.lastName; }
	public Long getPhoneNumber() { return this.phoneNumber; }
	public int getMembershipLevel() { return this.membershipLevel; }
	
	@Override
	public String toString() {
		// The phone number is what the object column of the table displays.
		return String.valueOf(this.phoneNumber);
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this.firstName);
		v.addElement(this.lastName);
		v.addElement(this);
		v.addElement(this.email);
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>First<br>Name</html>", String.class, null, SwingConstants.LEFT, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Last<br>Name</html>", String.class, null, SwingConstants.LEFT, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Phone<br>Number</html>", SMSAccount.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Email</html>", String.class, null, SwingConstants.LEFT, 400);
			t2.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
				
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			return data;
		}
		
		return null;
	}
	
	/**
	 * Each length is multiplied by its weight, and a null weight skips that name; e.g. first name
	 * "Ann" with weight 2 and last name "Lee" with weight 1 give 3*2+3*1=9.
	 */
	public int getNameLength(Integer usingFirst, Integer usingLast) {
		int l = 0;
		
		if(usingFirst != null) l += this.firstName.length() * usingFirst;
		if(usingLast != null) l += this.lastName.length() * usingLast;
		
		return l;
	}

	@Override
	public int compareTo(SMSAccount o) {
		// Names are joined without a separator and compared case-sensitively, so "Lee" and "Ann"
		// become "LeeAnn".
		String name = this.lastName + this.firstName;
		String compareName = o.lastName + o.firstName;
		
		return name.compareTo(compareName);
	}

	public String getEmail() {
		return email;
	}
	
	public static SMSAccount createFromResultSet(ResultSet rs) throws SQLException {
		// JDBC getInt and getLong return 0 for SQL NULL, so a missing phone number becomes 0
		// rather than null.
		int accountId = rs.getInt("accountId");
		String firstName = rs.getString("firstname");
		if(firstName == null) firstName = "";
		String lastName = rs.getString("lastname");
		if(lastName == null) lastName = "";
		Long phoneNumber = rs.getLong("phonenumber");
		String email = rs.getString("email");
		int membershipLevel = rs.getInt("membershipLevel");
		
		return new SMSAccount(accountId, firstName, lastName, phoneNumber, email, membershipLevel);
	}
}
