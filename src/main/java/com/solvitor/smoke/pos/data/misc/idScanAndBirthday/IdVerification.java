/*
 * Persists one ID verification for a customer account in the idverification table. It stores the
 * ID's birthday and expiration, who gathered it and when, a random six-digit confirmation number
 * and notes. Rows are written through a prepared statement bound in the query builder's column
 * order and read back with createFromResultSet. They are shown in a table whose columns come from
 * getMetaData and whose cells come from getV. Setting both dates stamps the record with the
 * current time and user. Saving also copies the birthday onto the account and saves the account.
 */
package com.solvitor.smoke.pos.data.misc.idScanAndBirthday;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;

import org.joda.time.DateTime;

public class IdVerification extends HBObjectDB
{
	/**
	 * Both table layout ids derive from the class object's identity hash, so they are stable only
	 * within one running JVM.
	 */
	public static final int						MDI_BASIC				= IdVerification.class.hashCode();
	public static final int						MDI_BASIC_WITH_ACCOUNT	= IdVerification.class.hashCode() + 1;

	public static final String					PREFIX					= "IDV-";

	private Integer								accountId				= null;
	private DateTime							dateStored				= null;
	private DateTime							dateBirthday			= null;
	private DateTime							dateExpiration			= null;
	private Integer								userId					= null;
	private Integer								confirmationNumber		= null;
	private String								notes					= null;

	/**
	 * Creates a new, unsaved record with a null id, stored now. A confirmation number is drawn at
	 * once, which queries the database.
	 */
	public IdVerification( Integer accountId )
	{
		super( null );
		this.accountId = accountId;
		this.dateStored = new DateTime();
		this.confirmationNumber = getNextConfirmationNumber();
	}

	/**
	 * Rebuilds a stored row as given; no defaults are applied and no database lookup is made.
	 */
	public IdVerification( Integer id, Integer accountId, DateTime dateStored, DateTime dateBirthday, DateTime dateExpiration, Integer userId, Integer confirmationNumber, String notes, boolean useLessB )
	{
		super( id );

		this.accountId = accountId;
		this.dateStored = dateStored;
		this.dateBirthday = dateBirthday;
		this.dateExpiration = dateExpiration;
		this.userId = userId;
		this.confirmationNumber = confirmationNumber;
		this.notes = notes;
	}

	@Override
	public PreparedStatement getPreparedStatement( Connection db, int updateOrInsert ) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement( db, updateOrInsert );

		// Insert or update binds the seven columns as 1 to 7, in getQueryBuilder's order, and the
		// id as 8; a delete binds only the id, as 1. Reordering either list without the other
		// binds values to the wrong columns.
		int i = 1;
		// 2 means delete; only the id is bound then
		if ( updateOrInsert != 2 )
		{
			Utils.psSetParam( ps, i++, accountId );
			Utils.psSetParamAsTimestamp( ps, i++, dateStored );
			// Birthday and expiration are bound as dates and dateStored as a timestamp, matching
			// how createFromResultSet reads them back.
			Utils.psSetParamAsDate( ps, i++, dateBirthday );
			Utils.psSetParamAsDate( ps, i++, dateExpiration );
			Utils.psSetParam( ps, i++, userId );
			Utils.psSetParam( ps, i++, confirmationNumber );
			Utils.psSetParam( ps, i++, notes );
		}

		super.setIdToPreparedSet( ps, i++, updateOrInsert );

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew( "idverification" );

		qb.addColumn( "accountId" );
		qb.addColumn( "dateStored" );
		qb.addColumn( "dateBirthday" );
		qb.addColumn( "dateExpiration" );
		qb.addColumn( "userId" );
		qb.addColumn( "confirmationNumber" );
		qb.addColumn( "notes" );

		qb.addWhereColumn( "id" );

		return qb;
	}

	@Override
	public Vector<Object> getV( int metaDataIndex )
	{
		Vector<Object> v = new Vector<Object>();

		// Cell order must match getMetaData's columns for the same layout index. The account cell
		// comes first only in the account layout, mirroring the extra column there.
		if ( metaDataIndex == MDI_BASIC_WITH_ACCOUNT )
			v.addElement( getAccount() );

		v.addElement( this );
		v.addElement( dateStored );
		v.addElement( SMoKEMetaData.getUserById( userId ) );
		v.addElement( dateBirthday );
		v.addElement( dateExpiration );
		// The Has Notes flag is true only for non-null, non-empty notes, and the notes text goes
		// along with it.
		v.addElement( new HBBoolean( ( ( ( notes != null ) && ( notes.length() > 0 ) ) ), notes, false ) );

		return v;
	}

	@Override
	public String toString()
	{
		return PREFIX + confirmationNumber;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData( HBUser user, CallbackHBTable callback, int metaDataIndex )
	{
		HBTableMetaData data = new HBTableMetaData( user, callback, metaDataIndex );

		if ( metaDataIndex == MDI_BASIC_WITH_ACCOUNT )
		{
			// Added before the other columns so the account cell that getV prepends lands in it.
			HBTableColumn tcAccount = new HBTableColumn( "<html><center>Account<br>Name</html>", HBAccount.class, null, 0, 300 );
			data.addColumn( tcAccount );
		}

		HBTableColumn tc0 = new HBTableColumn( "<html><center>Confirmation<br>Number</html>", IdVerification.class, null, 0, 150 );
		HBTableColumn tc1 = new HBTableColumn( "<html><center>Gathered<br>On</html>", DateTime.class, 70, 0, 200 );
		HBTableColumn tc2 = new HBTableColumn( "<html><center>Gathered<br>By</html>", String.class, null, 0, 200 );
		HBTableColumn tc3 = new HBTableColumn( "<html><center>Birthday</html>", DateTime.class, 67, 0, 100 );
		HBTableColumn tc4 = new HBTableColumn( "<html><center>Expiration</html>", DateTime.class, 67, 0, 100 );
		HBTableColumn tc5 = new HBTableColumn( "<html><center>Has<br>Notes</html>", HBBoolean.class, null, 2, 20 );

		data.addColumn( tc0 );
		data.addColumn( tc1 );
		data.addColumn( tc2 );
		data.addColumn( tc3 );
		data.addColumn( tc4 );
		data.addColumn( tc5 );

		// The confirmation column holds the IdVerification object itself, which getV places there
		// and which displays through toString as the prefixed number.
		tc0.setAsObjectColumn();
		data.setSortable();
		data.setFontSize( 16 );
		data.setSelectionMode( DefaultListSelectionModel.SINGLE_SELECTION );

		return data;
	}

	public static IdVerification createFromResultSet( ResultSet rs ) throws SQLException
	{
		int id = rs.getInt( "id" );
		// Nullable columns are read into Integer objects through helpers, unlike the id, which
		// uses getInt.
		Integer accountId = Utils.resultSetGetInteger( rs, "accountId" );
		DateTime dateStored = Utils.resultSetGetDateTimeFromTimestamp( rs, "dateStored" );
		DateTime dateBirthday = Utils.resultSetGetDateTimeFromDate( rs, "dateBirthday" );
		DateTime dateExpiration = Utils.resultSetGetDateTimeFromDate( rs, "dateExpiration" );
		Integer userId = Utils.resultSetGetInteger( rs, "userId" );
		Integer confirmationNumber = Utils.resultSetGetInteger( rs, "confirmationNumber" );
		String notes = Utils.resultSetGetString( rs, "notes" );

		return new IdVerification( id, accountId, dateStored, dateBirthday, dateExpiration, userId, confirmationNumber, notes, true );
	}

	private HBAccount account = null;

	/**
	 * Loads the account on first use and caches it; later calls return the cached object without
	 * another lookup.
	 */
	public HBAccount getAccount()
	{
		if ( account == null )
			account = SmokeUtils.getDB().accountGetById( accountId );

		return account;
	}

	public DateTime getBirthdayOnAccount()
	{
		return getAccount().getBirthday();
	}

	public Integer getAccountId()
	{
		return accountId;
	}

	public DateTime getDateStored()
	{
		return dateStored;
	}

	public DateTime getDateBirthday()
	{
		return dateBirthday;
	}

	public DateTime getDateExpiration()
	{
		return dateExpiration;
	}

	public Integer getUserId()
	{
		return userId;
	}

	public Integer getConfirmationNumber()
	{
		return confirmationNumber;
	}

	public String getNotes()
	{
		return notes;
	}

	/**
	 * The new date is assigned before validation, so it stays set even if validateComplete throws.
	 */
	public void setDateBirthday( Integer userId, DateTime dateBirthday ) throws ExceptionSaveProblem
	{
		this.dateBirthday = dateBirthday;
		validateComplete( userId );
	}

	public void setDateExpiration( Integer userId, DateTime dateExpiration ) throws ExceptionSaveProblem
	{
		this.dateExpiration = dateExpiration;
		validateComplete( userId );
	}

	/**
	 * Acts only when both dates are present. The birthday must then equal the account's birthday,
	 * if it has one, to the millisecond, since isEqual compares instants; otherwise it throws and
	 * nothing is stamped. On success dateStored becomes now and userId becomes the caller.
	 */
	private void validateComplete( Integer userId ) throws ExceptionSaveProblem
	{
		boolean complete = true;

		if ( dateExpiration == null )
			complete = false;

		if ( dateBirthday == null )
			complete = false;

		if ( complete && getBirthdayOnAccount() != null && !getBirthdayOnAccount().isEqual( dateBirthday ) )
			throw new ExceptionSaveProblem( "The date you selected does not match the birthday on the account." );

		if ( complete )
		{
			dateStored = new DateTime();
			this.userId = userId;
		}
	}

	public void setNotes( String notes )
	{
		this.notes = notes;
	}

	public static Integer getNextConfirmationNumber()
	{
		Integer confirmationNumber = null;

		// retry until the number is not used by another verification
		while ( confirmationNumber == null )
		{
			// Draws from the six-digit range. A number already held by a verification is discarded
			// and another is drawn, costing one lookup per try.
			confirmationNumber = Utils.generateRandomNumber( 111111, 999999 );

			IdVerification idv = SmokeUtils.getDB().idVerificationGet( null, null, confirmationNumber, false, false );

			if ( idv != null )
				confirmationNumber = null;
		}

		return confirmationNumber;
	}

	@Override
	public HBResults updateOrInsert( DatabaseAccessConnector db )
	{
		// Saves the verification first, then writes its birthday and user onto the account and
		// saves that as well. Only the verification's result is returned, and the account is saved
		// whatever that result was.
		HBResults hbr = super.updateOrInsert( db );

		HBAccount a = getAccount();
		a.setBirthday( dateBirthday, userId );
		a.updateOrInsert( db );

		return hbr;
	}
}
