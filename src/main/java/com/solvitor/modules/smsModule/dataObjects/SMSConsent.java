/*
 * Holds one phone number's SMS consent record (its status code, when and by whom it was set, the
 * linked SMS and free-text notes) and maps it to the smsconsent table and to a three-column Swing
 * table. getPreparedStatement builds its SQL from getQueryBuilder and binds the six columns in
 * that same order. The account name and id are not stored in the record. They are looked up by
 * phone number on first use and cached in the object. The status codes 0 to 4 index into STATUS
 * and decide the row background colour.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class SMSConsent extends HBObjectDB implements Comparable<SMSConsent>
{
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * This is the identity hash of the Class object, so it is fixed within one run but can differ
	 * between runs. getMetaData builds columns only when it is passed exactly this value.
	 */
	public static final int MDI_BASIC = SMSConsent.class.hashCode() ;
	
	public static final int		STATUS_NOT_INVITED_YET	= 0	;
	public static final int		STATUS_INVITED			= 1	;
	public static final int		STATUS_OPT_OUT			= 2	;
	public static final int		STATUS_GRAYLIST			= 3	;
	public static final int		STATUS_OPT_IN			= 4	;
	
	/**
	 * Status codes double as indexes here, so STATUS_OPT_OUT (2) reads as STATUS[2], "OPT OUT".
	 */
	public static final String STATUS[] =
		new String[] {"NOT INVITED", "INVITED", "OPT OUT", "GRAYLIST", "OPT IN"};
	
	public static final String INVITATION_MESSAGE_SUFFIX = " Reply with START to join.";
	
	/**
	 * The number is kept as bare digits in a long; toString returns it unformatted, and
	 * loadNameAndId looks the account up by it.
	 */
	private Long phoneNumber = null;
	private Integer status = null;
	private Timestamp statusDate = null;
	private Integer statusSetByUserId = null;
	private Integer smsId = null;
	private String notes = null;
	/**
	 * name and accountId are not table columns; the constructor leaves them null and loadNameAndId
	 * fills them on demand.
	 */
	private String name = null;
	private Integer accountId = null;
	
	public SMSConsent(
			Integer id,
			Long phoneNumber,
			Integer status, 
			Timestamp statusDate, 
			Integer statusSetByUserId, 
			Integer smsId, 
			String notes)
	{
		super(id);
		this.phoneNumber = phoneNumber;
		this.status = status;
		this.statusDate = statusDate;
		this.statusSetByUserId = statusSetByUserId;
		this.smsId = smsId;
		this.notes = notes;
	}
	
	public void setSMSId(Integer smsId)
	{
		this.smsId = smsId;
	}
	
	public Long getPhoneNumber()
	{
		return phoneNumber;
	}

	public Integer getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public Timestamp getStatusDate()
	{
		return statusDate;
	}

	public Integer getStatusSetByUserId()
	{
		return statusSetByUserId;
	}

	public Integer getSmsId()
	{
		return smsId;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	@Override
	public PreparedStatement
	getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null ;
		
		// 1 selects an UPDATE, and 0 selects an INSERT that returns the generated id.
		if ( updateOrInsert == 1 )
		{
			ps = db.prepareStatement( getQueryBuilder().getUpdateStatement() );
		} else if ( updateOrInsert == 0 )
		{
			ps = db.prepareStatement( getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS );
		}
		
		// Parameters are bound in the order the columns are added in getQueryBuilder; reordering
		// either side shifts every value into the wrong column.
		int i = 1 ;
		
		Utils.psSetParam(ps, i++, phoneNumber)				;
		Utils.psSetParam(ps, i++, status)					;
		Utils.psSetParam(ps, i++, statusDate)				;
		Utils.psSetParam(ps, i++, statusSetByUserId)		;
		Utils.psSetParam(ps, i++, smsId)					;
		Utils.psSetParam(ps, i++, notes)					;
		
		// For an update the id fills the placeholder of the where column, so it must come after
		// the six data columns, giving seven parameters.
		if ( updateOrInsert == 1 ) {
			Utils.psSetParam(ps, i++, this.getId());
		}
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		String tableName = "smsconsent";
		QueryBuilderNew qb = new QueryBuilderNew( tableName );		

		qb.addColumn( "phoneNumber"  			) ;
		qb.addColumn( "status"					) ;
		qb.addColumn( "statusDate"				) ;
		qb.addColumn( "statusSetByUserId" 			) ;
		qb.addColumn( "smsId" 					) ;
		qb.addColumn( "notes" 					) ;

		qb.setWhereColumn( "id" );
		
		return qb ;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		return db.updateOrInsert( this );
	}
	
	/**
	 * @return true if status is GRAYLIST
	 */
	@Override
	public boolean makeBackgroundGray()
	{
		// The null check comes first because comparing a null Integer with an int would unbox it
		// and throw.
		return (status != null) && status == STATUS_GRAYLIST;
	}

	/**
	 * 
	 * @return true if status is OPT OUT
	 */
	@Override
	public boolean makeBackgroundRed()
	{
		return (status != null) && status == STATUS_OPT_OUT;
	}

	/**
	 * @return true if status is OPT IN
	 */
	@Override
	public boolean makeBackgroundGreen()
	{
		return (status != null) && status == STATUS_OPT_IN;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			// Columns line up with getV: the row object itself, then name, then notes. The first
			// column holds the SMSConsent, so it is shown through toString as the raw phone
			// number.
			HBTableColumn phoneNumberColumn = new HBTableColumn("<html><center>Phone<br>Number</html>", SMSConsent.class, null, SwingConstants.LEFT, Integer.valueOf(100));
			HBTableColumn nameColumn = new HBTableColumn("<html>Name</html>", String.class, null, SwingConstants.LEFT, Integer.valueOf(200));
			HBTableColumn notesColumn = new HBTableColumn("<html>Notes</html>", String.class, null, SwingConstants.LEFT, Integer.valueOf(200));
			
			phoneNumberColumn.setAsObjectColumn();
						
			data.addColumn(phoneNumberColumn);
			data.addColumn(nameColumn);
			data.addColumn(notesColumn);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(getName());
		v.addElement(notes);
		
		return v;
	}
	
	public Integer getAccountId()
	{
		// Nothing is cached when no account matches, so each call with a null accountId repeats
		// the lookup.
		if (accountId == null)
			loadNameAndId();
		return accountId;
	}
	
	private void loadNameAndId()
	{
		// The key of the returned pair is taken as the account id and the value as the name. When
		// no pair comes back, both fields keep their previous values.
		KeyValuePair kvp = SmokeUtils.getDB().accountGetIdAndNameForPhoneNumber(phoneNumber);
		if (kvp != null)
		{
			name = (String) kvp.getValue();
			accountId = (Integer) kvp.getKey();
		}
	}
	
	public String getName()
	{
		if (name == null)
		{
			// The name is set before the lookup so that an unmatched number shows as UNKNOWN;
			// because it is then non-null, it is not looked up again.
			name = "UNKNOWN";
			loadNameAndId();
		}
		return name;
	}

	public void changeStatus(Integer status, Timestamp statusDate, Integer statusSetByUserId, String notesToAppend)
	{
		this.status = status;
		this.statusDate = statusDate;
		this.statusSetByUserId = statusSetByUserId;
		// Notes are appended after a blank line rather than replaced, so status changes build up a
		// history; notes "A" plus "B" become "A", a blank line, then "B".
		this.notes = notes + "\n\n" + notesToAppend;
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(phoneNumber);
	}

	@Override
	public int compareTo(SMSConsent o)
	{
		// When the names are equal the order falls to the status date, with a missing date
		// sorted first.
		if (this.getName().equals(o.getName()) )
		{
			if (getStatusDate() == null || o.getStatusDate() == null)
				return getStatusDate() == null ? (o.getStatusDate() == null ? 0 : -1) : 1;
			return getStatusDate().compareTo(o.getStatusDate());
		}
		
		// Different names order lexically, so "Alice" sorts before "Bob". getName may query the
		// database for either side, so a sort can issue one lookup per unresolved entry.
		return this.getName().compareTo(o.getName());
	}

	public SMS getSMS()
	{
		// The stored smsId is preferred. Without it, a match found through the notes is written
		// back as smsId, so later calls take the direct path.
		SMS sms = null;
		if (getSmsId() != null)
		{
			 sms = SmokeUtils.getDB().smsGetById(getSmsId());
		} else
		{
			if (getNotes() != null && getNotes().startsWith("SM"))	// fall back to a message SID stored in the notes
			{
				sms = SmokeUtils.getDB().smsGetIdByMessageSid(getNotes());
				if (null != sms)
				{
					setSMSId(sms.getId());
					// The record is saved at once so that the recovered link persists; this writes
					// the whole record, including any status or notes changes not yet saved.
					updateOrInsert(SmokeUtils.getDB());
				}
			}
		}
		return sms;
	}
	
}
