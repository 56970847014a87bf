/*
 * Models a spoken message built from an ordered list of content items, rendered as XML voice
 * markup with one voice for all items. The parent row lives in twimlautomatedvoicemessage and its
 * items in twimlautomatedvoicemessagecontent, keyed by parentId. createFromResultSet loads both,
 * updateOrInsert rewrites the items after saving the parent, and delete removes the items once the
 * parent is gone. getTwiml produces what CallForwardingActions.update sends when a message is the
 * chosen action, and negative ids mark system messages drawn gray in the table view.
 */
package com.solvitor.modules.voiceModule.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TwimlAutomatedVoiceMessage extends HBObjectDB{

	public static final int MDI_BASIC	= TwimlAutomatedVoiceMessage.class.hashCode();

	/**
	 * Indexed by the voice field, and the VOICE_* constants are those indexes; voice must be 0 to
	 * 2, or getContentTwiml and getV throw ArrayIndexOutOfBoundsException.
	 */
	public static final String[] VOICES = {"alice", "man", "woman"};
	public static final int VOICE_ALICE 	= 0;
	public static final int VOICE_MAN 		= 1;
	public static final int VOICE_WOMAN 	= 2;
	
	public static final int SAY_NOTHING 	= -100;
	
	//=================================
	// CLASS MEMBERS
	//=================================
	private String 		name								= null;
	private String 		description							= null;
	private boolean 	active								= true;
	private int 		voice								= VOICE_WOMAN;
	/**
	 * The order of this list is the spoken order and becomes each item's orderIndex on save.
	 */
	private LinkedList<TwimlAutomatedVoiceMessageContent> 	content = new LinkedList<TwimlAutomatedVoiceMessageContent>();

	//=================================
	// CONSTRUCTORS
	//=================================
	public TwimlAutomatedVoiceMessage(Integer id, String name, String description, boolean active, int voice,
			LinkedList<TwimlAutomatedVoiceMessageContent> content) 
	{
		super(id);
		this.name = name;
		this.description = description;
		this.active = active;
		this.voice = voice;
		// The given list is stored, not copied, so later addText calls also change the caller's
		// list.
		this.content = content;
	}

	//=================================
	// OTHER METHODS
	//=================================
	public void addText(TwimlAutomatedVoiceMessageContent content){this.content.add(content);}
	
	public String getTwiml()
	{
		StringBuffer sb = new StringBuffer();
		
		// Puts the items inside a Response element after the XML declaration; with no items the
		// result is an empty Response.
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<Response>");
		sb.append(getContentTwiml());
		sb.append("</Response>");
		
		return sb.toString();
	}
	
	public String getContentTwiml()
	{
		StringBuffer sb = new StringBuffer();
		for(TwimlAutomatedVoiceMessageContent l : content)
		{
			// Each item renders itself with the message's voice name, e.g. voice 2 passes "woman"
			// to every item.
			sb.append(l.getTwiml(VOICES[voice]));
		}
		return sb.toString();
	}
	
	@Override public String toString() {return name;}
	
	//=================================
	// PREPARED STATEMENT AND QUERY BUILDER
	//=================================
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		if(updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, voice);
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		QueryBuilderNew qb = new QueryBuilderNew("twimlautomatedvoicemessage");
		
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("active");
		qb.addColumn("voice");
		
		qb.setWhereColumn("id");
		
		return qb;
	}

	//=================================
	// DELETE AND UPDATE
	//=================================
	@Override
	public boolean delete(DatabaseAccessConnector db)
	{
		// Item rows are removed only after the parent delete reports success, so a failed delete
		// leaves them in place.
		boolean success = super.delete(db);
		if(success)
		{
			db.executeUpdateOrDelete("delete from twimlautomatedvoicemessagecontent where parentId = " + id);
		}
		return success;
	}
	
	@Override 
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		// Uses the id from the result rather than the field, so a newly inserted message has its
		// items linked to the new id.
		HBResults hbr = super.updateOrInsert(db);
		
		// Items are replaced wholesale: all existing rows for this parent are deleted, then each
		// item is inserted again.
		db.executeUpdateOrDelete("delete from twimlautomatedvoicemessagecontent where parentId = " + hbr.getId());
		
		int orderIndex = 1;
		for(TwimlAutomatedVoiceMessageContent l : content)
		{
			// Clearing the id makes each item save as a new row; orderIndex counts from 1 in list
			// order, so three items get 1, 2 and 3.
			l.setId(null);
			l.setParentId(hbr.getId());
			l.setOrderIndex(orderIndex++);
			
			l.updateOrInsert(db);
		}
		
		return hbr;
	}
	
	//=================================
	// META DATA
	//=================================
	@Override
	public Vector<Object> getV(int metaDataIndex) 
	{
		// Element order matches the columns in getMetaData: the message itself (displayed by its
		// name), the voice name, then the active flag; other indexes give an empty vector.
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(VOICES[voice]);
			v.addElement(active);
		}
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Returns null for any index other than MDI_BASIC, which comes from the Class identity
		// hashCode and is therefore fixed only within one JVM run.
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
	
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Name</html>", 	TwimlAutomatedVoiceMessage.class, null, 2, 	600); 
			HBTableColumn t1 = new HBTableColumn("<html><center>Voice<br>To Use</html>", 	String.class, null, 0, 	100); 
			HBTableColumn t4 = new HBTableColumn("<html><center>Active</html>", 			Boolean.class, null, 0, 	100); 
	
			t0.setAsObjectColumn();;
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t4);
	
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(12);
			
			return data;
		}
		return null;
	}

	@Override public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	//=================================
	// GETTERS AND SETTERS
	//=================================
	public String getName()								{return name;}
	public void setName(String name)					{this.name = name;}
	
	public String getDescription()						{return description;}
	public void setDescription(String description)		{this.description = description;}
	
	public boolean isActive()							{return active;}
	public void setActive(boolean active)				{this.active = active;}
	
	public int getVoice()								{return voice;}
	public void setVoice(int voice)						{this.voice = voice;}
	
	public LinkedList<TwimlAutomatedVoiceMessageContent> getContent() 					{return content;}
	public void setContent(LinkedList<TwimlAutomatedVoiceMessageContent> content) 		{this.content = content;}
	
	//=================================
	// STATIC AND NON-STATIC GETS
	//=================================
	public static TwimlAutomatedVoiceMessage createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id 					= Utils.resultSetGetInteger(rs, 	"id");
		String 	name				= Utils.resultSetGetString(rs, 		"name");
		String 	description			= Utils.resultSetGetString(rs,		"description");
		boolean active				= Utils.resultSetGetBoolean(rs, 	"active");
		Integer voice				= Utils.resultSetGetInteger(rs,		"voice");
		
		// Runs one extra query per message to load its items by parent id.
		LinkedList<TwimlAutomatedVoiceMessageContent> content = SmokeUtils.getDB().twimlAutomatedVoiceMessageContentGet(id);
		
		return new TwimlAutomatedVoiceMessage(id, name, description, active, voice, content);
	}
	
	//=================================
	// OTHER METHODS
	//=================================
	public boolean isSystem()
	{
		// Negative ids count as system; a null id, as on an unsaved message, does not.
		return (id != null && id < 0);
	}
	
	//=================================
	// COLOR AND FORMATTING
	//=================================
	@Override public boolean makeBackgroundGray()
	{
		return isSystem();
	}
}
