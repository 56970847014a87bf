/*
 * Presents one account's SMS consent as a table row. The row object shows the account-open date,
 * while name, phone, email, consent status and invite details fill the other cells according to
 * the metadata index. The account, its consent and its status are loaded lazily by id and cached
 * in fields, so an existing instance does not see later changes. The background colour encodes the
 * consent status code. getKey and getTotalKey group rows by inviting user through
 * AccountConsentStatisticsByUser.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class AccountConsent extends HBObject {
	public static final int MDI_BASIC=AccountConsent.class.hashCode();
	public static final int MDI_BASIC_WITH_CONSENT=AccountConsent.class.hashCode()+1;
	public static final int MDI_PANIC_ALERT_CONTACT=AccountConsent.class.hashCode()+2;

	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private AccountImportantDate aid=null;
	private String accountName=null;
	private String accountPhoneNumber=null;
	/**
	 * Only the HBAccount constructor sets the email; the AccountImportantDate constructor keeps
	 * this placeholder, which the panic-alert email column would then show.
	 */
	private String accountEmail="ERR-NOT PASSED IN";
	
	public AccountConsent(AccountImportantDate aid) {
		// The id passed to super is the account id, which getAccount later uses to load the
		// account.
		super(aid.getAccountIdInteger());
		
		this.aid=aid;
		this.accountName=aid.getAccountName();
		this.accountPhoneNumber=aid.getAccountPhoneNumber();
	}
	
	public AccountConsent(HBAccount account) {
		super(account.getId());
		
		this.aid=account.getAccountImportantDate(AccountImportantDate.D_ACCOUNT_OPEN_DATE);
		this.accountName=account.toString();
		this.accountEmail=account.getEmail();
		this.accountPhoneNumber=String.valueOf(account.getPhoneNumber());
		// Setting the account here spares getAccount a database lookup.
		this.account=account;
	}

	@Override
	public String toString() {
		String s="UNKNOWN ACCOUNT OPEN DATE";
		
		// Without an important date, or without a date on it, the row shows a fixed placeholder
		// instead.
		if(aid!=null && aid.getDate()!=null) {
			s=Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(aid.getDate().getMillis());
		}
		
		return s;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v=new Vector<Object>();

		v.addElement(this);
		v.addElement(accountName);
		v.addElement(Utils.formatPhoneNumber(accountPhoneNumber));
		
		// Email follows the phone only for the panic-alert index. The consent status then follows
		// for both consent indexes, and the three invite cells only for MDI_BASIC_WITH_CONSENT,
		// mirroring the columns getMetaData adds.
		if(metaDataIndex==MDI_PANIC_ALERT_CONTACT) {
			v.addElement(accountEmail);
		}
		
		if(metaDataIndex==MDI_BASIC_WITH_CONSENT || metaDataIndex==MDI_PANIC_ALERT_CONTACT) {
			// The status code indexes SMSConsent.STATUS directly, so it must lie within that
			// array's range.
			v.addElement(SMSConsent.STATUS[getSMSConsentStatus()]);
			if(metaDataIndex==MDI_BASIC_WITH_CONSENT) {
				v.addElement(getInviteUser());
				v.addElement(getInviteTransactionAmount());
				v.addElement(getInviteTakeoutString());
			}
		}

		return v;
	}
	
	public HBUser getInviteUser() {
		if(getSMSConsent()!=null) {
			return getSMSConsent().getInviteUser();
		}
		else {
			// The account field is filled here whenever the lookup found it, because getSMSConsent
			// has just called getAccount.
			LOGGER.error("FAILD TO FIND THE USER WHO INVITED THIS CUSTOMER -> "+account.getId()+" -> "+account.toString());
			
			return null;
		}
	}
	
	public Double getInviteTransactionAmount() {
		if(getSMSConsent()!=null) {
			return getSMSConsent().getInviteTransactionAmount();
		}
		else {
			// Accounts without consent count as a zero amount and as not takeout.
			return 0D;
		}
	}
	
	public Boolean getInviteTakeout() {
		if(getSMSConsent()!=null) {
			return getSMSConsent().getInviteTakeout();
		}
		else {
			return false;
		}
	}
	
	public String getInviteTakeoutString() {
		if(getSMSConsent()!=null) {
			return getSMSConsent().getInviteTakeoutString();
		}
		else {
			return "<Not Invited>";
		}
	}
	
	@Override
	public Color getBackgroundColor() {
		Color c=Constants.RED;
		
		Integer ac=getSMSConsentStatus();
		
		// The status codes map as follows: null, 0 and 2 stay red, 1 is yellow, 3 is gray and 4 is
		// green; any other value also stays red.
		if(ac==null || ac.equals(0) || ac.equals(2)) {
			//stays red
		}
		else if(ac.equals(1)) {
			c=Constants.YELLOW;
		}
		else if(ac.equals(3)) {
			c=Constants.GRAY;
		}
		else if(ac.equals(4)) {
			c=Constants.GREEN;
		}

		return c;
	}
	
	private Integer smsConsentStatus=null;
	private SMSConsent smsConsent=null;
	
	public SMSConsent getSMSConsent() {
		// The result is cached on the first call, but a null result is not cached, so getConsent
		// is called again next time.
		if(smsConsent==null) {
			HBAccount hba=getAccount();
			smsConsent=hba.getConsent();
		}
		
		return smsConsent;
	}
	
	public Integer getSMSConsentStatus() {
		if(smsConsentStatus==null) {
			HBAccount hba=getAccount();
			smsConsentStatus=hba.getConsentStatus();
		}
		return smsConsentStatus;
	}
	
	private HBAccount account=null;
	private HBAccount getAccount() {
		if(account==null) {
			// The account is loaded once by id; the AccountImportantDate constructor relies on
			// this lookup.
			account=SmokeUtils.getDB().accountGetById(id);
		}
		return account;
	}
	
	@Override
	public Integer getAccountIdInteger() {
		return id;
	}
	
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		HBTableMetaData data=new HBTableMetaData(user,callback,metaDataIndex);

		HBTableColumn tDate_OBJECT_COLUMN=new HBTableColumn("Consent<br>Date",AccountConsent.class,null,0,100);
		HBTableColumn tName=new HBTableColumn("Name",String.class,null,2,300);
		HBTableColumn tPhoneNumber=new HBTableColumn("Phone Number",String.class,null,0,100);
		HBTableColumn tEmail=new HBTableColumn("Email",String.class,null,0,300);
		
		tDate_OBJECT_COLUMN.setAsObjectColumn();

		data.addColumn(tDate_OBJECT_COLUMN);
		data.addColumn(tName);
		data.addColumn(tPhoneNumber);
		
		if(metaDataIndex==MDI_PANIC_ALERT_CONTACT) {
			data.addColumn(tEmail);
			tDate_OBJECT_COLUMN.setHidden();
			// The panic-alert view hides the date column, adds the email column, and uses a larger
			// font with multiple-interval selection.
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else {
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		
		if(metaDataIndex==MDI_BASIC_WITH_CONSENT || metaDataIndex==MDI_PANIC_ALERT_CONTACT) {
			HBTableColumn tConsentStatus=new HBTableColumn("Consent Status",String.class,null,0,100);
			data.addColumn(tConsentStatus);
	
			if(metaDataIndex==MDI_BASIC_WITH_CONSENT) {
				HBTableColumn tInvitedBy=new HBTableColumn("Invited By",HBUser.class,null,0,100);
				data.addColumn(tInvitedBy);
		
				HBTableColumn tTransAmount=new HBTableColumn("Trans<br>Amount",String.class,null,0,100);
				data.addColumn(tTransAmount);
		
				HBTableColumn tTakeout=new HBTableColumn("Takeout<br>Stay",String.class,null,0,100);
				data.addColumn(tTakeout);
			}
		}

		return data;
	}
	
	public String getKey() {
		// Groups rows by inviting user and takeout flag; getTotalKey passes null for the flag to
		// group all of a user's invites.
		return AccountConsentStatisticsByUser.buildKey(getInviteUser(),getInviteTakeout());
	}
	
	public String getTotalKey() {
		return AccountConsentStatisticsByUser.buildKey(getInviteUser(),null);
	}
}
