/*
 * Decides which incoming-call behaviour the phone numbers should use, and pushes that choice out
 * through TW_VoiceModule. One settings row is read from the callforwardingactions table with
 * load(), mapped by createFromResultSet, and written back through getQueryBuilder and
 * getPreparedStatement, which must list the eight columns in the same order. The static update
 * method is the entry point. It loads that row and picks an action type and id from the temporary,
 * drawer-open or drawer-closed settings. It then posts a fixed voice URL, the call forwarding
 * markup, or the markup of a stored automated voice message.
 */
package com.solvitor.modules.voiceModule.data;

import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.joda.time.DateTime;

public class CallForwardingActions extends HBObjectDB{

	/**
	 * Values of mode: automatic settings follow the drawer or store state, while temporary
	 * settings override them as long as temporaryExpiration allows.
	 */
	public static final int MODE_AUTO				= 0;
	public static final int MODE_TEMPORARY			= 1;
	
	/**
	 * Values stored in the three *Type fields; update maps each one to a different voice
	 * configuration for the phone numbers.
	 */
	public static final int ACTION_TYPE_DO_NOTHING					= 0;
	public static final int ACTION_TYPE_CALL_FORWARDING_SERVER		= 1;
	public static final int ACTION_TYPE_AUTOMATED_VOICE_MESSAGE		= 2;
	
	private Integer 			mode									=null;
	/**
	 * Each Type/Id pair says what to do in one situation; update reads the Id only for
	 * ACTION_TYPE_AUTOMATED_VOICE_MESSAGE, where it keys a stored message.
	 */
	private Integer 			automaticAtOpenType						=null;
	private Integer 			automaticAtOpenId						=null;
	private Integer 			automaticAtCloseType					=null;
	private Integer 			automaticAtCloseId						=null;
	private Integer 			temporaryType							=null;
	private Integer 			temporaryId								=null;
	/**
	 * Null means the temporary settings never expire while mode is MODE_TEMPORARY.
	 */
	private DateTime 			temporaryExpiration						=null;
	
	public CallForwardingActions(Integer id, Integer mode, Integer automaticAtOpenType, Integer automaticAtOpenId,
			Integer automaticAtCloseType, Integer automaticaAtCloseId, Integer temporaryType, Integer temporaryId,
			DateTime temporaryExpiration)
	{
		super(id);
		this.mode = mode;
		this.automaticAtOpenType = automaticAtOpenType;
		this.automaticAtOpenId = automaticAtOpenId;
		this.automaticAtCloseType = automaticAtCloseType;
		this.automaticAtCloseId = automaticaAtCloseId;
		this.temporaryType = temporaryType;
		this.temporaryId = temporaryId;
		this.temporaryExpiration = temporaryExpiration;
	}
	
	@Override public Vector<Object> getV(int metaDataIndex){return null;};
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		// Parameters 1 to 8 follow the column order in getQueryBuilder, so adding or moving a
		// column means changing both methods; the id then goes into slot 9 through
		// setIdToPreparedSet.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		Utils.psSetParam(ps, i++, mode);
		Utils.psSetParam(ps, i++, automaticAtOpenType);
		Utils.psSetParam(ps, i++, automaticAtOpenId);
		Utils.psSetParam(ps, i++, automaticAtCloseType);
		Utils.psSetParam(ps, i++, automaticAtCloseId);
		Utils.psSetParam(ps, i++, temporaryType);
		Utils.psSetParam(ps, i++, temporaryId);
		Utils.psSetParamAsTimestamp(ps, i++, temporaryExpiration);
		
		setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	//=================================
	// QUERY BUILDER
	//=================================
	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		// The where column is id, so a save targets the row carrying this object's id.
		QueryBuilderNew qb = new QueryBuilderNew("callforwardingactions");
		
		qb.addColumn("mode");
		qb.addColumn("automaticAtOpenType");
		qb.addColumn("automaticAtOpenId");
		qb.addColumn("automaticAtCloseType");
		qb.addColumn("automaticAtCloseId");
		qb.addColumn("temporaryType");
		qb.addColumn("temporaryId");
		qb.addColumn("temporaryExpiration");

		qb.setWhereColumn("id");
		
		return qb;
	}
	
	//=================================
	// META DATA
	//=================================
	@Override public int getBasicMetaDataIndex(){return 0;}
	
	//=================================
	// STATIC AND NON-STATIC GETS
	//=================================
	public static CallForwardingActions load()
	{
		// Reads the single settings row through the shared database helper; update treats a null
		// result as having no settings.
		return SmokeUtils.getDB().callForwardingActionsLoad();
	}

	//=================================
	// FROM RESULT SET
	//=================================
	public static CallForwardingActions createFromResultSet(ResultSet rs) throws SQLException 
	{
		// Column names must match getQueryBuilder; the timestamp column becomes a DateTime and may
		// be null.
		Integer 			id									= Utils.resultSetGetInteger(rs, "id");
		Integer 			mode								= Utils.resultSetGetInteger(rs, "mode");
		Integer 			automaticAtOpenType					= Utils.resultSetGetInteger(rs, "automaticAtOpenType");
		Integer 			automaticAtOpenId					= Utils.resultSetGetInteger(rs, "automaticAtOpenId");
		Integer 			automaticAtCloseType				= Utils.resultSetGetInteger(rs, "automaticAtCloseType");
		Integer 			automaticaAtCloseId					= Utils.resultSetGetInteger(rs, "automaticAtCloseId");
		Integer 			temporaryType						= Utils.resultSetGetInteger(rs, "temporaryType");
		Integer 			temporaryId							= Utils.resultSetGetInteger(rs, "temporaryId");
		DateTime			temporaryExpiration					= Utils.resultSetGetDateTimeFromTimestamp(rs, "temporaryExpiration");
		
		return new CallForwardingActions(id, mode, automaticAtOpenType, automaticAtOpenId, automaticAtCloseType,
				automaticaAtCloseId, temporaryType, temporaryId, temporaryExpiration);
	}

	//=================================
	// GETTERS AND SETTERS
	//=================================
	public Integer getMode()							{return mode;}
	public Integer getAutomaticAtOpenType()				{return automaticAtOpenType;}
	public Integer getAutomaticAtOpenId()				{return automaticAtOpenId;}
	public Integer getAutomaticAtCloseType()			{return automaticAtCloseType;}
	public Integer getAutomaticAtCloseId()				{return automaticAtCloseId;}
	public Integer getTemporaryType()					{return temporaryType;}
	public Integer getTemporaryId()						{return temporaryId;}
	public DateTime getTemporaryExpiration()			{return temporaryExpiration;}
	
	public void setMode(Integer mode)									{this.mode = mode;}
	public void setAutomaticAtOpenType(Integer automaticAtOpenType)		{this.automaticAtOpenType = automaticAtOpenType;}
	public void setAutomaticAtOpenId(Integer automaticAtOpenId)			{this.automaticAtOpenId = automaticAtOpenId;}
	public void setAutomaticAtCloseType(Integer automaticAtCloseType)	{this.automaticAtCloseType = automaticAtCloseType;}
	public void setAutomaticAtCloseId(Integer automaticAtCloseId)		{this.automaticAtCloseId = automaticAtCloseId;}
	public void setTemporaryType(Integer temporaryType)					{this.temporaryType = temporaryType;}
	public void setTemporaryId(Integer temporaryId)						{this.temporaryId = temporaryId;}
	public void setTemporaryExpiration(DateTime temporaryExpiration)	{this.temporaryExpiration = temporaryExpiration;}
	
	//=================================
	// UPDATE
	//=================================
	/**
	 * This is the main function that is called whenever something changes to make the call forward server send people to a particular spot
	 * @param newCashDrawerState - set to 0 if this is because the cash drawer was opened, 1 if closed, -1 if the settings were changed,
	 * 						NULL if an employee clocked in or out
	 */
	public static void update(Integer newCashDrawerState)
	{
		// Starts as do-nothing rather than null, so the fixed URL below is still pushed when no
		// settings row loads or an unhandled drawer state arrives; only a null type skips the
		// update entirely.
		Integer type = CallForwardingActions.ACTION_TYPE_DO_NOTHING;
		Integer id = null;
		
		LOGGER.info("Updating Call Forwarding Actions...");
		
		// LOAD FROM DATABASE
		CallForwardingActions cfa = CallForwardingActions.load();
		if(cfa != null)
		{
			// GET PARAMETERS
			if(cfa.getMode().equals(CallForwardingActions.MODE_TEMPORARY) && 
					(cfa.getTemporaryExpiration() == null || cfa.getTemporaryExpiration().isAfter(new DateTime())))
			{
				// Reached when mode is MODE_TEMPORARY and the expiration is null or still ahead,
				// and this wins over any drawer event; e.g. an expiration one hour from now uses
				// temporaryType/temporaryId, while one a minute past falls through to the
				// automatic branches.
				LOGGER.info("CALL FORWARDING - SETTING TEMPORARY SETTINGS");
				type = cfa.getTemporaryType();
				id = cfa.getTemporaryId();
				
				// NOTE: Should we be changing the mode here. So if we have a temporary for a day on 12pm Monday, should it not forward 12am Tuesday onward.
				
			}
			else if(newCashDrawerState != null && newCashDrawerState != -1)
			{
				// An explicit drawer event picks the open pair for 0 and the close pair for 1; any
				// other value apart from -1 leaves type at do-nothing.
				if(newCashDrawerState == 0)
				{
					LOGGER.info("CALL FORWARDING - DRAWER OPENED");
					type = cfa.getAutomaticAtOpenType();
					id = cfa.getAutomaticAtOpenId();
				}
				else if(newCashDrawerState == 1)
				{
					LOGGER.info("CALL FORWARDING - DRAWER CLOSED");
					type = cfa.getAutomaticAtCloseType();
					id = cfa.getAutomaticAtCloseId();
				}
			}
			else
			{
				if(newCashDrawerState == null) LOGGER.info("CALL FORWARDING - EMPLOYEE CLOCKED IN OR OUT");
				else LOGGER.info("CALL FORWARDING - SETTINGS CHANGED");
				
				// With no drawer event (a clock change or a settings edit), the current store
				// state picks the pair: 0 uses the open settings, 1 the close settings, and
				// anything else keeps do-nothing.
				int drawerState = SmokeUtils.isStoreClosed();
				if(drawerState == 0)
				{
					type = cfa.getAutomaticAtOpenType();
					id = cfa.getAutomaticAtOpenId();
				}
				else if(drawerState == 1)
				{
					type = cfa.getAutomaticAtCloseType();
					id = cfa.getAutomaticAtCloseId();
				}
				
				// Prevents unnecessary updates when only an employee has clocked in or out (newCashDrawerState is null):
				// that only matters if the call forwarding server is the action in use.
				if(type != CallForwardingActions.ACTION_TYPE_CALL_FORWARDING_SERVER)
				{
					// After a settings change (-1) the chosen type is always pushed; only the
					// clock-change case is dropped, by nulling type, and only when the type is not
					// the forwarding server.
					if(newCashDrawerState == null)
					{
						type = null;
						id = null;
						
						LOGGER.info("CALL FORWARDING - EMPLOYEE CLOCKED IN OR OUT - NOT CALL FORWARDING, SO NO REASON TO UPDATE");
					}
				}
			}
		}

		// NOTE: We should figure out some way to track previous state of the system so that we don't make unnecessary calls to delete and read in the same Twiml again and again
		// in the code below.
		if(type != null) 
		{
			LOGGER.info("CALL FORWARDING - UPDATING");
			
			// TEXT ONLY
			if(type.equals(CallForwardingActions.ACTION_TYPE_DO_NOTHING))
			{
				// Do-nothing uploads no markup; it points the numbers at a fixed voice URL
				// instead.
				TW_VoiceModule.updateTwilioPhoneNumbersWithVoiceURL("https://s3.us-east-2.wasabisys.com/example-bucket/twilio/TWIML-NoCallsOnlyText");
			}
			// CALL FORWARDING SERVER
			else if(type.equals(CallForwardingActions.ACTION_TYPE_CALL_FORWARDING_SERVER))
			{
				// Builds the forwarding markup afresh on each update and hands it to the voice
				// module with an empty first argument.
				TwimlCallForwarding tcf = new TwimlCallForwarding();
				TW_VoiceModule.updatePhoneNumbersToUseThisTwimlSolvitorBAEFileServer("", tcf.getTwiml());
			}
			// AUTOMATED VOICE MESSAGE
			else if(type.equals(CallForwardingActions.ACTION_TYPE_AUTOMATED_VOICE_MESSAGE) && id != null)
			{
				// Looks the message up by the stored id in the map returned by
				// twimlAutomatedVoiceMessageGet; a null id is excluded by the condition above, and
				// an id with no entry in the map sends no update.
				LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);
				TwimlAutomatedVoiceMessage avm = avms.get(id);
				if(avm != null)
				{
					String twiml = avm.getTwiml();
					TW_VoiceModule.updatePhoneNumbersToUseThisTwimlSolvitorBAEFileServer("", twiml);	
				}
			}
		}
		else
		{
			LOGGER.info("CALL FORWARDING - NOT UPDATING");
		}
	}
}
