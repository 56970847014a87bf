/*
 * Represents one Twilio messaging service of a given type, stored as its type and SID in
 * smsmessageservice. The constructor fetches the service from Twilio for its friendly name and
 * then syncs the phone numbers. The sync deletes the service's active number rows, reads the
 * numbers attached in Twilio, re-inserts them and caches them in an insertion-ordered map keyed by
 * number. getNumbers, isStoreNumber and getFirstNumber use that cache until reloadNumbers clears
 * it and runs the sync again.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.smsModule.interfaces.SMSModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.twilio.base.ResourceSet;
import com.twilio.rest.messaging.v1.Service;
import com.twilio.rest.messaging.v1.service.PhoneNumber;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SMSMessageService extends HBObjectDB
{
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * The value is fixed per run, and getMetaData returns columns only for this exact index.
	 */
	public static final int MDI_BASIC = SMSMessageService.class.hashCode() ;
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final String MESSAGE_SERVICE_TYPE_CUSTOMERS	= "CUSTOMERS" ;
	public static final String MESSAGE_SERVICE_TYPE_STORE		= "STORE"	  ;
	public static final String MESSAGE_SERVICE_TYPE_VENDORS		= "VENDORS"	  ;	
	
	private String messageServiceType = null;
	private String messageServiceSid = null;	
	private String serviceFriendlyName = null;
	/**
	 * A null value means the numbers are not synced yet. The constructor fills the map before
	 * getNumbersCount or getV, which read the field directly.
	 */
	private LinkedHashMap<Long, SMSMessageServicePhoneNumber> numbers = null;
	
	public SMSMessageService(Integer id, String messageServiceType, String messageServiceSid) throws ExceptionSolvitorBAEModuleOutage
	{
		super(id);
		this.messageServiceType = messageServiceType;
		this.messageServiceSid = messageServiceSid;
		// Fetches the service from Twilio by its SID; only its friendly name is kept.
		Service service = SMSModule.serviceGetByServiceSID(messageServiceSid);
		LOGGER.info("MESSAGING SERVICE TYPE: " + messageServiceType);
		LOGGER.info("MESSAGING SERVICE NAME: " + service.getFriendlyName());
		LOGGER.info("MESSAGING SERVICE SID: " + messageServiceSid);
		this.serviceFriendlyName = service.getFriendlyName();
		// The sync runs as part of construction, so each new instance costs one Twilio read plus
		// one database write per number.
		getNumbers();
	}
	
	public String getMessageServiceType()
	{
		return messageServiceType;
	}

	public String getMessageServiceSid()
	{
		return messageServiceSid;
	}

	public void setMessageServiceSid(String messageServiceSid)
	{
		// Changing the SID leaves the cached numbers alone; they still reflect the old service
		// until reloadNumbers runs.
		this.messageServiceSid = messageServiceSid;
	}
	
	public String getServiceFriendlyName()
	{
		return serviceFriendlyName;
	}

	public void reloadNumbers()
	{
		// Clearing the cache is what makes getNumbers run the full delete-and-reinsert sync again.
		this.numbers = null;
		getNumbers();
	}
	
	public LinkedHashMap<Long, SMSMessageServicePhoneNumber> getNumbers()
	{
		if ( numbers == null )
		{
			numbers = new LinkedHashMap<>();
			// An unsaved service has no id, so no rows are deleted and the inserted rows carry a
			// null messageServiceId.
			if (getId() != null)
			{
				// Only rows with active = 1 are removed; rows with any other active value stay in
				// place.
				SmokeUtils.getDB().executeUpdateOrDelete("delete from smsmessageservicephonenumbers where messageServiceId = " + getId() + " and active = 1");
			}			
			// Lists the numbers currently attached to this messaging service in Twilio.
			ResourceSet<PhoneNumber> phoneNumbers = PhoneNumber.reader(messageServiceSid).read();
			
			for (PhoneNumber phoneNumber : phoneNumbers)
			{
				// The number string is parsed as a long, and Long.parseLong accepts a leading
				// plus, so "+15551234567" becomes 15551234567, the form isStoreNumber looks up.
				SMSMessageServicePhoneNumber tmsPhoneNumber = new SMSMessageServicePhoneNumber(
						null, 
						phoneNumber.getSid(), 
						Long.parseLong(phoneNumber.getPhoneNumber().toString()), 
						getId(), 
						phoneNumber.getDateCreated(), 	//date purchased
						null,							//date released
						true);							//active						
				tmsPhoneNumber.updateOrInsert(SmokeUtils.getDB());
				// Keying by number keeps one map entry per number, and the LinkedHashMap keeps
				// Twilio's order, which getFirstNumber relies on.
				numbers.put(tmsPhoneNumber.getPhoneNumber(), tmsPhoneNumber);
			}	
			// numbers is already non-null at this point, so this getNumbers call returns the cache
			// instead of syncing again.
			LOGGER.info("SMS MODULE STORE NUMBERS [" + getNumbers().size() + "]");
			int i = 1;
			for ( SMSMessageServicePhoneNumber smsNumber : numbers.values() )
			{
				LOGGER.info(i++ + " -> " + smsNumber);
			}
		}
		return numbers;		
	}
	
	public int getNumbersCount()
	{
		// Reads the field directly and relies on the constructor having populated it.
		return numbers.size();
	}

	public boolean isStoreNumber(Long number)
	{
		// This is an exact match on the long: 15551234567 matches only a key of 15551234567, not
		// 5551234567.
		return getNumbers().containsKey(number);
	}
	
	@Override
	public String toString()
	{
		return serviceFriendlyName;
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
		
		int i = 1 ;
		
		// The order matches getQueryBuilder: type, then SID. For an update the id follows as the
		// third parameter.
		ps.setString(i++, getMessageServiceType()) 		;
		ps.setString(i++, getMessageServiceSid()) 		;
		
		//the id for the where clause must be the last parameter
		if ( updateOrInsert == 1 ) {
			Utils.psSetParam(ps, i++, this.getId());
		}
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew( "smsmessageservice" ) ;
		qb.addColumn( "messageServiceType"	    ) ;
		qb.addColumn( "messageServiceSid"	        ) ;
		
		qb.setWhereColumn( "id" );

		return qb;
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		// The order matches the four metadata columns. The service itself sits in the object
		// column and shows its friendly name through toString.
		v.addElement(messageServiceType);
		v.addElement(this);
		v.addElement(messageServiceSid);
		v.addElement(numbers.size());
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn typeColumn = new HBTableColumn("<html><center>Message<br>Service<br>Type</html>", String.class, null, SwingConstants.LEFT, Integer.valueOf(100));
			HBTableColumn friendlyNameColumn = new HBTableColumn("<html><center>Friendly Name</html>", SMSMessageService.class, null, SwingConstants.LEFT, Integer.valueOf(200));
			HBTableColumn sidColumn = new HBTableColumn("<html><center>Message Service Sid</html>", String.class, null, SwingConstants.LEFT, Integer.valueOf(350));
			HBTableColumn numbersCountColumn = new HBTableColumn("<html><center>Phone<br>Numbers<br>Associated</html>", Integer.class, null, SwingConstants.CENTER, Integer.valueOf(50));
			
			friendlyNameColumn.setAsObjectColumn();
			
			data.addColumn(typeColumn);
			data.addColumn(friendlyNameColumn);
			data.addColumn(sidColumn);
			data.addColumn(numbersCountColumn);
			
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}
	
	public Long getFirstNumber()
	{
		LinkedHashMap<Long, SMSMessageServicePhoneNumber> numbers = getNumbers();
		if ( numbers.size() > 0 )
		{
			// Returns the first number in insertion order, which is the first number Twilio
			// returned in the last sync; returns null when the service has no numbers.
			return numbers.values().iterator().next().getPhoneNumber();
		} else
			return null;
	}
}
