/*
 * Holds the account fields that SMS sending reads: names, phone number, carrier id, mobile flag,
 * email and membership level. FIELDS is a SELECT column list whose labels match the ones
 * createFromResultSetX reads, so rows from such a query feed that factory directly. The
 * constructor normalises names through validateName. compareTo orders accounts by surname, then
 * first name, and isProviderTMobile caches a carrier check against SMSModule.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.commons.text.WordUtils;

public class SMSAccount extends HBObject implements Comparable<SMSAccount> {

	public static final int MDI_BASIC = SMSAccount.class.hashCode();
	public static final String FIELDS = " account.id as accountid, account.firstname, account.lastname, account.phonenumber, account.iscellphone, account.cellProvider, account.email, account.membershipLevel ";

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String firstName = null;
	private String lastName = null;
	private Long phoneNumber = null;
	private Integer phoneProvider = null;
	private boolean isMobile = false;
	private String email = null;
	private int accountLevel = 1;

	public SMSAccount(Integer id, String firstName, String lastName, Long phoneNumber, Integer phoneProvider, boolean isMobile, String email, int accountLevel) {
		super(id);
		// validateName never returns null, so both names are always non-null strings, which
		// getNameLength and compareTo rely on.
		this.firstName = validateName(firstName);
		this.lastName = validateName(lastName);
		this.phoneNumber = phoneNumber;
		this.phoneProvider = phoneProvider;
		this.isMobile = isMobile;
		this.email = email;
		this.accountLevel = accountLevel;
	}

	@Override
	public Integer getAccountIdInteger() {
		return id;
	}

	private String validateName(String name) {
		// Unknown names become empty; all-lowercase or all-uppercase names are capitalized.
		if (name == null || name.toUpperCase().contains("UNKNOWN")) {
			return "";
		} else {
			// A name is recased only when its letters are all one case: "JOHN SMITH" and "john
			// smith" both become "John Smith", while "McDonald" or "123" come back unchanged.
			boolean hasUppercase = !name.equals(name.toLowerCase());
			boolean hasLowercase = !name.equals(name.toUpperCase());
			if ((hasLowercase & !hasUppercase) || (!hasLowercase & hasUppercase)) {
				return WordUtils.capitalizeFully(name);
			}
		}
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Long getPhoneNumber() {
		return phoneNumber;
	}

	public int getAccountLevel() {
		return accountLevel;
	}

	@Override
	public String toString() {
		return String.valueOf(phoneNumber);
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		// The index is ignored and the four cells always follow the MDI_BASIC columns, with the
		// object itself in the phone column because toString yields the number.
		Vector<Object> v = new Vector<>();
		v.addElement(firstName);
		v.addElement(lastName);
		v.addElement(this);
		v.addElement(email);
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>First<br>Name</html>", String.class, null, 2, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Last<br>Name</html>", String.class, null, 2, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Phone<br>Number</html>", SMSAccount.class, null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Email</html>", String.class, null, 2, 400);
			t2.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			return data;
		}
		// Any other index gets null.
		return null;
	}

	public int getNameLength(Integer usingFirst, Integer usingLast) {
		// Each name length is weighted by its argument, and a null weight skips that name: "Ann"
		// and "Lee" with weights 1 and 2 give 3 + 6 = 9.
		int l = 0;
		if (usingFirst != null) {
			l += firstName.length() * usingFirst;
		}
		if (usingLast != null) {
			l += lastName.length() * usingLast;
		}
		return l;
	}

	@Override
	public int compareTo(SMSAccount o) {
		// Concatenation makes the surname decide first and the first name break ties,
		// case-sensitively; for example, Lee and Ann give "LeeAnn". Accounts with identical names
		// compare equal even when their ids differ.
		String name = lastName + firstName;
		String compareName = o.lastName + o.firstName;
		return name.compareTo(compareName);
	}

	public String getEmail() {
		return email;
	}

	// Was unable to fetch provider id, so assume TMobile.
	private Boolean providerTMobile = null;

	public boolean isProviderTMobile() {
		// The result is computed once and cached. If SMSModule.getTMobile() returns null it stays
		// true; otherwise it is true only for a mobile number whose provider equals that id. A
		// later change to that id is not seen.
		if (providerTMobile == null) {
			providerTMobile = Boolean.TRUE;
			Integer tMobileId = SMSModule.getTMobile();
			if (tMobileId != null) {
				providerTMobile = isMobile && tMobileId.equals(phoneProvider);
			}
		}
		return providerTMobile;
	}

	public static SMSAccount createFromResultSetX(ResultSet rs) throws SQLException {
		// accountId and membershipLevel are unboxed into int, so a null from the helper throws
		// NullPointerException.
		int accountId = Utils.resultSetGetInteger(rs, "accountId");
		String firstName = Utils.resultSetGetString(rs, "firstname");
		String lastName = Utils.resultSetGetString(rs, "lastname");
		// getLong returns 0 for SQL NULL, so phoneNumber is never null here.
		Long phoneNumber = rs.getLong("phonenumber");
		boolean isMobile = Utils.resultSetGetBooleanFalseIfNull(rs, "iscellphone");
		Integer cellProvider = Utils.resultSetGetInteger(rs, "cellProvider");
		String email = Utils.resultSetGetString(rs, "email");
		// An empty email is kept as null, so callers need to test only for null.
		if (email != null && email.length() == 0) {
			email = null;
		}
		int accountLevel = Utils.resultSetGetInteger(rs, "membershipLevel");
		return new SMSAccount(accountId, firstName, lastName, phoneNumber, cellProvider, isMobile, email, accountLevel);
	}

	public Integer getPhoneProvider() {
		return phoneProvider;
	}

}
