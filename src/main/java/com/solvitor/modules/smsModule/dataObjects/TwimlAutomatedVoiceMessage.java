/*
 * Represents a stored automated voice message: a named record with an active flag, a voice choice
 * and an ordered list of content parts, rendered as TwiML XML. getTwiml wraps the markup of each
 * content part, rendered with the selected voice name, in a Response document. updateOrInsert
 * saves the parent row, then deletes all of its content rows and inserts them again with fresh ids
 * and order indexes 1..n. delete removes the content rows only after the parent delete succeeds.
 * createFromResultSet loads a row together with its content, and negative ids mark system
 * messages, which are drawn with a gray background.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TwimlAutomatedVoiceMessage extends HBObjectDB{

	public static final int MDI_BASIC = TwimlAutomatedVoiceMessage.class.hashCode();
	
	/**
	 * Indexed by the VOICE_ constants; a voice outside 0..2 makes getContentTwiml and getV throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] VOICES = new String[]{"alice","man","woman"};

	public static final int VOICE_ALICE = 0;
	public static final int VOICE_MAN = 1;
	public static final int VOICE_WOMAN = 2;
	
	public static final int SAY_NOTHING = -100;
	
	private String name = null;
	private String description = null;
	private boolean active = true;
	private int voice = VOICE_WOMAN;
	private LinkedList<TwimlAutomatedVoiceMessageContent> content = new LinkedList<>();
	

	public TwimlAutomatedVoiceMessage(Integer id, String name, String description, boolean active, int voice, LinkedList<TwimlAutomatedVoiceMessageContent> content) {
		super(id);
		this.name = name;
		this.description = description;
		this.active = active;
		this.voice = voice;
		// The list passed in is stored as is, so addText also changes the caller's list.
		this.content = content;
	}

	public void addText(TwimlAutomatedVoiceMessageContent content) {
		this.content.add(content);
	}
	
	
	public String getTwiml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<Response>");
		sb.append(getContentTwiml());
		sb.append("</Response>");
		return sb.toString();
	}
	
	public String getContentTwiml() {
		StringBuffer sb = new StringBuffer();
		
		for(TwimlAutomatedVoiceMessageContent l : content) {
			// Each part is given the voice name string, not the index, so every part is spoken in
			// the same voice.
			sb.append(l.getTwiml(VOICES[voice]));
		}
		
		return sb.toString();
	}
	
	public String toString() {
		return name;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = this.buildPreparedStatement(db,updateOrInsert);
		// Parameters must follow the column order in getQueryBuilder (name, description, active,
		// voice), and the id comes last for the where clause.
		int i = 1;
		
		//2 only updates the id, so no other columns are set
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, active ? name : name);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, Boolean.valueOf(active));
			Utils.psSetParam(ps, i++, Integer.valueOf(voice));
		}
		// The id takes the next index, which is 1 when updateOrInsert is 2 and 5 otherwise.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("twimlautomatedvoicemessage");
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("active");
		qb.addColumn("voice");
		qb.setWhereColumn("id");
		return qb;
	}

	
	@Override
	public boolean delete(DatabaseAccessConnector db) {
		boolean success = super.delete(db);
		
		if(success) {
			// The id is concatenated into the SQL text; no content is removed if the parent delete
			// fails.
			db.executeUpdateOrDelete("delete from twimlautomatedvoicemessagecontent where parentId = " + id);
		}
		
		return success;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		
		HBResults hbr = super.updateOrInsert(db);
		
		// Replaces the children wholesale, so stale or reordered parts never survive a save.
		db.executeUpdateOrDelete("delete from twimlautomatedvoicemessagecontent where parentId = " + hbr.getId());
		
		int orderIndex = 1;
		for(TwimlAutomatedVoiceMessageContent l : content) {
			// Clearing the id forces each part to be inserted as a new row. Each part's id, parent
			// id and order index are overwritten in place, with order following list order from 1.
			l.setId(null);
			l.setParentId(hbr.getId());
			l.setOrderIndex(orderIndex++);
			l.updateOrInsert(db);
		}
		
		return hbr;
		
	}
	

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		
		// Any other index yields an empty row.
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(VOICES[voice]);
			v.addElement(active);
		}
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// Columns are declared in the same order getV fills them: the object itself, the voice
			// name, then the active flag.
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Name</html>", TwimlAutomatedVoiceMessage.class, null, 2, 600);
			HBTableColumn t1 = new HBTableColumn("<html><center>Voice<br>To Use</html>", String.class, null, 0, 100);
			HBTableColumn t4 = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 0, 100);


			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t4);

			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            data.setFontSize(12);
			
			return data;
			
		}
		
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getVoice() {
		return voice;
	}

	public void setVoice(int voice) {
		this.voice = voice;
	}

	public LinkedList<TwimlAutomatedVoiceMessageContent> getContent() {
		return content;
	}

	public void setContent(LinkedList<TwimlAutomatedVoiceMessageContent> content) {
		this.content = content;
	}

	public static TwimlAutomatedVoiceMessage createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String name = Utils.resultSetGetString(rs, "name");
		String description = Utils.resultSetGetString(rs, "description");
		boolean active = Utils.resultSetGetBoolean(rs, "active");
		Integer voice = Utils.resultSetGetInteger(rs, "voice");
		// Runs a separate content lookup for each row read, so loading many messages means many
		// queries.
		LinkedList<TwimlAutomatedVoiceMessageContent> content = SmokeUtils.getDB().twimlAutomatedVoiceMessageContentGet(id);
		
		return new TwimlAutomatedVoiceMessage(id, name, description, active, voice, content);
	}
	
	@Override
	public boolean makeBackgroundGray() {
		return isSystem();
	}
	
	//System messages have negative ids
	public boolean isSystem() {
		// An unsaved message with a null id is never treated as a system message.
		return id != null && id < 0;
	}
	
}
