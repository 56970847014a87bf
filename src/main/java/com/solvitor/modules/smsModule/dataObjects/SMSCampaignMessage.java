/*
 * Represents one recipient of a campaign, stored in smscampaignmessage as the owning campaign id,
 * a phone number and the service's message SID. A message counts as sent exactly when its SID is
 * set. That state drives isSent, the red background for unsent rows and the counts shown by
 * SMSCampaign. The related SMSAccount and SMS are loaded from the database on first access and
 * cached. getV and getMetaData produce matching rows and columns, with an extra Sent column in the
 * detailed view.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SMSCampaignMessage  extends HBObjectDB{

	public static int MDI_BASIC = SMSCampaignMessage.class.hashCode();
	/**
	 * Second view index, one above MDI_BASIC. Choosing it adds the Sent cell in getV and the Sent
	 * column in getMetaData.
	 */
	public static int VECTOR_SMS_CAMPAIGN_MESSAGE_WITH_DETAILS	= SMSCampaignMessage.class.hashCode() + 1;
	@Override
    public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	/**
	 * Id of the owning SMSCampaign, which SMSCampaign.updateOrInsert overwrites with the
	 * campaign's saved id before saving.
	 */
	private Integer	campaignMessageId	= null;
	private Long	phoneNumber			= null;
	private String	messageSID			= null;// UNIQUE ID from sms service
	
	// this is here so we don't have to look it up again.
	private SMSAccount smsAccount		= null;
	private SMS sms						= null;
	
	/**
	 * Neither the account nor the SMS is supplied here, so both are looked up lazily when first
	 * requested.
	 */
	public SMSCampaignMessage(Integer id, Integer campaignMessageId, Long phoneNumber, String messageSID) {
		super(id);
		this.campaignMessageId	= campaignMessageId;
		this.phoneNumber		= phoneNumber;
		this.messageSID			= messageSID;
	}
	/**
	 * Builds an unsaved message for an account, copying its phone number and caching the account
	 * so that getSmsAccount needs no lookup. messageSID stays null, so the message starts as
	 * unsent.
	 */
	public SMSCampaignMessage(Integer campaignMessageId,SMSAccount smsAccount) {
		super(null);
		this.campaignMessageId	= campaignMessageId;
		this.phoneNumber		= smsAccount.getPhoneNumber();
		this.smsAccount			= smsAccount;
	}
	
	public Integer 	getCampaignMessageId()	{return campaignMessageId;	}
	public Long		getPhoneNumber()		{return phoneNumber;		}
	public String	getMessageSID()			{return messageSID;			}
	public SMSAccount getSmsAccount(){
		// Looks up the account by phone number only while none is cached. A lookup that returns
		// null is repeated on the next call.
		if(null == smsAccount)
			smsAccount = SmokeUtils.getDB().smsAccountsGetForPhoneNumber(phoneNumber);
		return smsAccount;
	}
	@Override
	public Integer	getAccountIdInteger(){
		// Returns null when no account matches the phone number.
		Integer accountId = null;
		SMSAccount smsA = getSmsAccount();
		if(smsA != null)
			accountId = smsA.getAccountIdInteger();
		return accountId;
	}

	public SMS getSms(){
		// Uses the same lazy caching as getSmsAccount, keyed by messageSID instead of phone
		// number.
		if(null == sms)
			sms = SmokeUtils.getDB().smsGetIdByMessageSid(messageSID);
		return sms;
	}
	
	public void	setCampaignMessageId(Integer id){		this.campaignMessageId = id; 	}
	public void	setMessageSID(String messageSID){		this.messageSID = messageSID;	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1)
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		else if(updateOrInsert == 0)
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(),Statement.RETURN_GENERATED_KEYS);
		// Parameter order follows getQueryBuilder: campaignMessageId, phoneNumber, messageSID,
		// then the id for an update's where clause.
		int i = 1;
		Utils.psSetParam(ps, i++, campaignMessageId);
		Utils.psSetParam(ps, i++, phoneNumber);
		Utils.psSetParam(ps, i++, messageSID);
		if(updateOrInsert == 1)
			Utils.psSetParam(ps, i++, getId());
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("smscampaignmessage");
		qb.addColumn("campaignMessageId");
		qb.addColumn("phoneNumber");
		qb.addColumn("messageSID");
		qb.setWhereColumn("id");
		return qb;
	}	
	@Override
	public String toString(){
		return String.valueOf(phoneNumber);
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		// When no account is found, the name and email cells become UNKNOWN so the row keeps the
		// same length and still lines up with the four base columns.
		SMSAccount a = getSmsAccount();
		if(a!= null){
			v.addElement(a.getFirstName());
			v.addElement(a.getLastName());
		}else{
			v.addElement("UNKNOWN");
			v.addElement("UNKNOWN");
		}
		v.addElement(this);
		if(a!= null)	v.addElement(a.getEmail());
		else			v.addElement("UNKNOWN");
		// Only the detailed view gets the fifth Sent cell, matching the extra column in
		// getMetaData.
		if(vectorToGet == VECTOR_SMS_CAMPAIGN_MESSAGE_WITH_DETAILS){
			v.addElement(isSent());
		}
		
		return v;
	}

	public boolean isSent() {
		return messageSID != null;
	}
	
	@Override
	public boolean makeBackgroundRed(){
		// Rows without a SID, meaning unsent messages, are drawn with a red background.
		return !isSent();
	}
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback, int metaDataIndex){
		// The first four columns match the cells getV always adds. The phone column holds the
		// message object, which toString shows as its number.
		HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>First<br>Name</html>", 			String.class,				null,	2,		200);
		HBTableColumn t1 = new HBTableColumn("<html><center>Last<br>Name</html>", 			String.class,				null,	2,		200);
		HBTableColumn t2 = new HBTableColumn("<html><center>Phone<br>Number</html>", 		SMSCampaignMessage.class,	null,	0,		200);
		HBTableColumn t3 = new HBTableColumn("<html><center>Email</html>", 					String.class,				null,	2,		400);
		t2.setAsObjectColumn();
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		
		if(metaDataIndex == VECTOR_SMS_CAMPAIGN_MESSAGE_WITH_DETAILS){
			HBTableColumn t4 = new HBTableColumn("<html><center>Sent</html>", 				Boolean.class,				null,	0,		100);
			data.addColumn(t4);
		}
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}
	

}
