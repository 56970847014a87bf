/*
 * Records one phone number attached to a messaging service: its Twilio SID, the number, the owning
 * service id, purchase and release dates, and an active flag. It maps these to
 * smsmessageservicephonenumbers and to a seven-column table. Each row also shows how many customer
 * numbers are associated and how many of them have opted in. The associated numbers must be
 * supplied through setCustomersAssociated, and the opt-in count is recomputed with database
 * queries every time getV builds the row.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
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
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class SMSMessageServicePhoneNumber extends HBObjectDB
{
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * The value is fixed per run, and getMetaData returns columns only for this exact index.
	 */
	public static final int MDI_BASIC = SMSMessageServicePhoneNumber.class.hashCode() ;
	
	private String sid = null;
	private Long phoneNumber = null;
	private Integer messageServiceId = null;
	private DateTime datePurchased = null;
	private DateTime dateReleased = null;
	/**
	 * The flag is written as a Boolean; the service sync deletes only rows whose active column is
	 * 1.
	 */
	private boolean active = false;
	
	public SMSMessageServicePhoneNumber(	Integer id, 
											String sid, 
											Long phoneNumber, 
											Integer messageServiceId, 
											DateTime datePurchased, 
											DateTime dateReleased, 
											boolean active)
	{
		super(id);
		this.sid = sid;
		this.phoneNumber = phoneNumber;
		this.messageServiceId = messageServiceId;
		this.datePurchased = datePurchased;
		this.dateReleased = dateReleased;
		this.active = active;
	}
	
	@Override
	public String toString()
	{
		return Utils.formatPhoneNumber(phoneNumber);
	}
	
	@Override
	public PreparedStatement
	getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null ;
		
		if ( updateOrInsert == 1 )
		{
			ps = db.prepareStatement( getQueryBuilder().getUpdateStatement() );
		} else if ( updateOrInsert == 0 )
		{
			ps = db.prepareStatement( getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS );
		}
		
		// Binding follows getQueryBuilder's six columns. The two DateTime values go through
		// psSetParamAsTimestamp, and for an update the id follows as the seventh parameter.
		int i = 1 ;
		
		Utils.psSetParam(ps, i++, this.sid)					;
		Utils.psSetParam(ps, i++, this.phoneNumber)			;
		Utils.psSetParam(ps, i++, this.messageServiceId)	;
		Utils.psSetParamAsTimestamp(ps, i++, this.datePurchased)		;
		Utils.psSetParamAsTimestamp(ps, i++, this.dateReleased)		;
		Utils.psSetParam(ps, i++, Boolean.valueOf(this.active))				;
		
		if ( updateOrInsert == 1 ) {
			Utils.psSetParam(ps, i++, this.getId());
		}
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew( "smsmessageservicephonenumbers" );
		qb.addColumn( "sid"				);
		qb.addColumn( "phoneNumber"	);
		qb.addColumn( "messageServiceId"	);
		qb.addColumn( "datePurchased"		);
		qb.addColumn( "dateReleased"		);
		qb.addColumn( "active"				);		
		
		qb.setWhereColumn( "id" );
		
		return qb ;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		// The seven entries follow getMetaData's column order. Customers is the size of the
		// associated list and consented customers is computed on the spot, so building one row
		// costs one consent query per associated number.
		v.addElement(this);
		v.addElement(sid);
		v.addElement(datePurchased);
		v.addElement(dateReleased);
		v.addElement(active);
		v.addElement(numbersAssociated.size());
		v.addElement(getConsentedAccounts());
		return v;
	}
	
	private int getConsentedAccounts()
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		int count = 0;
		// Each associated number counts at most once, decided by the first consent record returned
		// for it.
		for (Long pn : numbersAssociated)
		{
			LinkedList<SMSConsent> smsConsent = db.smsConsentGet(null, pn, true);
			// A number counts when that first record's status equals the opt-in code, so three
			// numbers whose first statuses are opt-in, opt-out and opt-in give 2; a number with no
			// records adds nothing.
			if (smsConsent != null && smsConsent.size() > 0 && smsConsent.get(0).getStatus().equals(SMSConsent.STATUS_OPT_IN))
				count++;
		}
		return count;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn phoneNumberColumn = new HBTableColumn("<html><center>Phone<br>Number</html>", SMSMessageServicePhoneNumber.class, null, SwingConstants.CENTER, Integer.valueOf(100));
			HBTableColumn sidColumn = new HBTableColumn("<html><center>Phone Number<br>SID</html>", String.class, null, SwingConstants.CENTER, Integer.valueOf(300));
			HBTableColumn datePurchasedColumn = new HBTableColumn("<html><center>Date<br>Purchased</html>", DateTime.class, Integer.valueOf(70), SwingConstants.LEFT, Integer.valueOf(120));
			HBTableColumn dateReleasedColumn = new HBTableColumn("<html><center>Date<br>Released</html>", DateTime.class, Integer.valueOf(70), SwingConstants.LEFT, Integer.valueOf(120));
			HBTableColumn activeColumn = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, SwingConstants.CENTER, Integer.valueOf(50));
			HBTableColumn customersColumn = new HBTableColumn("<html><center>Customers</html>", Integer.class, null, SwingConstants.CENTER, Integer.valueOf(50));
			HBTableColumn consentedCustomersColumn = new HBTableColumn("<html><center>Consented<br>Customers</html>", Integer.class, null, SwingConstants.CENTER, Integer.valueOf(50));
			
			phoneNumberColumn.setAsObjectColumn();
			
			data.addColumn(phoneNumberColumn);
			data.addColumn(sidColumn);
			data.addColumn(datePurchasedColumn);
			data.addColumn(dateReleasedColumn);
			data.addColumn(activeColumn);
			data.addColumn(customersColumn);
			data.addColumn(consentedCustomersColumn);
						
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}

	public String getSid()					{	return sid;				}
	public Long getPhoneNumber()			{	return phoneNumber;		}
	public DateTime getDatePurchased()		{	return datePurchased;	}
	public DateTime getDateReleased()		{	return dateReleased;	}
	public boolean isActive()				{	return active;			}

	/**
	 * The list starts empty, so both customer columns show 0 until setCustomersAssociated supplies
	 * a list. The list is held by reference.
	 */
	private LinkedList<Long> numbersAssociated = new LinkedList<>();

	public void setCustomersAssociated(LinkedList<Long> numbersAssociated)
	{
		this.numbersAssociated = numbersAssociated;
	}
}
