/*
 * Holds the call-forwarding settings record and applies it to the phone numbers. The record stores
 * a mode, an action type and id for drawer open, another pair for drawer close, and a temporary
 * type and id with an optional expiration. getQueryBuilder and getPreparedStatement map these
 * fields to table columns for saving, and createFromResultSet rebuilds them on load. The static
 * update method loads the stored settings, chooses which type and id pair is in force, and pushes
 * the matching voice setup to the numbers through SMSModule.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.smsModule.interfaces.SMSModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.joda.time.DateTime;

public class CallForwardingActions extends HBObjectDB {
	/**
	 * update only tests for MODE_TEMPORARY; any other mode value, MODE_AUTO included, falls
	 * through to the drawer-driven pairs.
	 */
	public static final int MODE_AUTO = 0;
	public static final int MODE_TEMPORARY = 1;
	
	/**
	 * Action type codes compared in update: 0 rejects every call, 1 applies the generated call
	 * forwarding TwiML, and 2 plays a stored automated voice message chosen by the matching id
	 * field.
	 */
	public static final int ACTION_TYPE_DO_NOTHING = 0;
	public static final int ACTION_TYPE_CALL_FORWARDING_SERVER = 1;
	public static final int ACTION_TYPE_AUTOMATED_VOICE_MESSAGE = 2;
	
	private Integer mode = null;
	private Integer automaticAtOpenType = null;
	/**
	 * The id fields only matter for ACTION_TYPE_AUTOMATED_VOICE_MESSAGE, where they are keys into
	 * the automated voice message map; update ignores them for the other types.
	 */
	private Integer automaticAtOpenId = null;
	private Integer automaticAtCloseType = null;
	private Integer automaticAtCloseId = null;
	private Integer temporaryType = null;
	private Integer temporaryId = null;
	/**
	 * Null means the temporary action does not expire while mode is MODE_TEMPORARY.
	 */
	private DateTime temporaryExpiration = null;
	
	public CallForwardingActions(Integer id, Integer mode, Integer automaticAtOpenType, Integer automaticAtOpenId, Integer automaticAtCloseType, Integer automaticaAtCloseId, Integer temporaryType, Integer temporaryId, DateTime temporaryExpiration) {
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

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameters are bound in the same order as the columns added in getQueryBuilder, so both
		// lists must change together; the id follows the eight value parameters, at index 9.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		
		Utils.psSetParam(ps, i++, mode);
		Utils.psSetParam(ps, i++, this.automaticAtOpenType);
		Utils.psSetParam(ps, i++, this.automaticAtOpenId);
		Utils.psSetParam(ps, i++, this.automaticAtCloseType);
		Utils.psSetParam(ps, i++, this.automaticAtCloseId);
		Utils.psSetParam(ps, i++, this.temporaryType);
		Utils.psSetParam(ps, i++, this.temporaryId);
		Utils.psSetParamAsTimestamp(ps, i++, this.temporaryExpiration);
		
		setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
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

	@Override
	public int getBasicMetaDataIndex() {
		return 0; // No other metadata.
	}
	
	public static CallForwardingActions load() {
		return SmokeUtils.getDB().callForwardingActionsLoad();
	}
	
	/**
	 * Column names read here must match those written by getQueryBuilder; temporaryExpiration is
	 * read as a timestamp, the same form getPreparedStatement writes.
	 */
	public static CallForwardingActions createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer mode = Utils.resultSetGetInteger(rs, "mode");
		Integer automaticAtOpenType = Utils.resultSetGetInteger(rs, "automaticAtOpenType");
		Integer automaticAtOpenId = Utils.resultSetGetInteger(rs, "automaticAtOpenId");
		Integer automaticAtCloseType = Utils.resultSetGetInteger(rs, "automaticAtCloseType");
		Integer automaticaAtCloseId = Utils.resultSetGetInteger(rs, "automaticAtCloseId");
		Integer temporaryType = Utils.resultSetGetInteger(rs, "temporaryType");
		Integer temporaryId = Utils.resultSetGetInteger(rs, "temporaryId");
		DateTime temporaryExpiration = Utils.resultSetGetDateTimeFromTimestamp(rs, "temporaryExpiration");
		
		return new CallForwardingActions(id, mode, automaticAtOpenType, automaticAtOpenId, automaticAtCloseType, automaticaAtCloseId, temporaryType, temporaryId, temporaryExpiration);
	}

	public Integer getMode() { return mode; }
	public Integer getAutomaticAtOpenType() { return automaticAtOpenType; }
	public Integer getAutomaticAtOpenId() { return automaticAtOpenId; }
	public Integer getAutomaticAtCloseType() { return automaticAtCloseType; }
	public Integer getAutomaticAtCloseId() { return automaticAtCloseId; }
	public Integer getTemporaryType() { return temporaryType; }
	public Integer getTemporaryId() { return temporaryId; }
	public DateTime getTemporaryExpiration() { return temporaryExpiration; }
	
	public void setMode(Integer mode) { this.mode = mode; }
	public void setAutomaticAtOpenType(Integer automaticAtOpenType) { this.automaticAtOpenType = automaticAtOpenType; }
	public void setAutomaticAtOpenId(Integer automaticAtOpenId) { this.automaticAtOpenId = automaticAtOpenId; }
	public void setAutomaticAtCloseType(Integer automaticAtCloseType) { this.automaticAtCloseType = automaticAtCloseType; }
	public void setAutomaticAtCloseId(Integer automaticAtCloseId) { this.automaticAtCloseId = automaticAtCloseId; }
	public void setTemporaryType(Integer temporaryType) { this.temporaryType = temporaryType; }
	public void setTemporaryId(Integer temporaryId) { this.temporaryId = temporaryId; }
	public void setTemporaryExpiration(DateTime temporaryExpiration) { this.temporaryExpiration = temporaryExpiration; }

	/**
	 * Picks the action in force and applies it. newCashDrawerState 0 selects the at-open pair and
	 * 1 the at-close pair; any other value leaves type null and changes nothing. Example: mode
	 * MODE_AUTO, newCashDrawerState 1, at-close type 2 and id 5 plays voice message 5 if that id
	 * is in the map.
	 */
	public static void update(Integer newCashDrawerState) {
		Integer type = null, id = null;
		
		CallForwardingActions cfa = CallForwardingActions.load();
		// The temporary pair wins while it has no expiration or its expiration is still ahead; an
		// expiration one hour ahead keeps it, one an hour past drops back to the drawer-driven
		// pairs though mode still reads MODE_TEMPORARY.
		if(cfa.getMode().equals(CallForwardingActions.MODE_TEMPORARY) && (cfa.getTemporaryExpiration() == null || cfa.getTemporaryExpiration().isAfter(new DateTime()))) {
			type = cfa.getTemporaryType();
			id = cfa.getTemporaryId();
		} else {
			if(newCashDrawerState == null) {
				// The current drawer state maps the same way as newCashDrawerState: 0 to the
				// at-open pair, 1 to the at-close pair, anything else to no action.
				int drawerState = SmokeUtils.isDrawerOpenedOrClosed(null);
				
				if(drawerState == 0) {
					type = cfa.getAutomaticAtOpenType();
					id = cfa.getAutomaticAtOpenId();
				}
				else if(drawerState == 1) {
					type = cfa.getAutomaticAtCloseType();
					id = cfa.getAutomaticAtCloseId();
				}
				
				// Without a new drawer state, only the call forwarding server action is applied.
				if(type == null || type.intValue() != CallForwardingActions.ACTION_TYPE_CALL_FORWARDING_SERVER) {
					type = null;
					id = null;
				}
			}
			else {
				if(newCashDrawerState.intValue() == 0) {
					type = cfa.getAutomaticAtOpenType();
					id = cfa.getAutomaticAtOpenId();
				}
				else if(newCashDrawerState.intValue() == 1) {
					type = cfa.getAutomaticAtCloseType();
					id = cfa.getAutomaticAtCloseId();
				}
			}
		}
		
		// A null type, from an unmatched drawer state or an unset field, leaves the phone numbers
		// as they are.
		if(type != null) {
			if(type.equals(CallForwardingActions.ACTION_TYPE_DO_NOTHING)) {
				// Point the voice URL at TwiML that rejects all calls.
				SMSModule.updateTwilioPhoneNumbersWithVoiceURL("http://files.shop.example/twilio/TWIML-RejectAllCalls.xml", false);
			}
			else if(type.equals(CallForwardingActions.ACTION_TYPE_CALL_FORWARDING_SERVER)) {
				TwimlCallForwarding tcf = new TwimlCallForwarding();
				SMSModule.updatePhoneNumbersToUseThisTwimlSolvitorBAEFileServer("", tcf.getTwiml(), false);
			}
			else if(type.equals(CallForwardingActions.ACTION_TYPE_AUTOMATED_VOICE_MESSAGE) && id != null) {
				LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);
				
				TwimlAutomatedVoiceMessage avm = avms.get(id);
				if(avm != null) {
					String twiml = avm.getTwiml();
					
					SMSModule.updatePhoneNumbersToUseThisTwimlSolvitorBAEFileServer("", twiml, false);
				}
			}
		}
	}
}
