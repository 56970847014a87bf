/*
 * Models one segment of an automated voice message, either spoken text or a pause, kept as a
 * database row with its position, type, content and parent id. getQueryBuilder names the four
 * columns, getPreparedStatement binds the fields in that same order, and createFromResultSet reads
 * a row back by the same names. getMetaData and getV show each segment as a single object cell in
 * a drag-and-drop table, with toString as its text and pauses greyed. getTwiml renders a segment
 * as a Say or Pause element and fills today's store hours into text.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class TwimlAutomatedVoiceMessageContent extends HBObjectDB {
	/**
	 * This index is the class object's identity hash code, so it can differ between runs. getV and
	 * getMetaData produce content only when given this exact value.
	 */
	public static final int MDI_BASIC = TwimlAutomatedVoiceMessageContent.class.hashCode();
	/**
	 * Both placeholders are passed to replaceAll as regular expressions. None of their characters
	 * has a special regex meaning, so they match literally.
	 */
	public static final String TIME_OPEN = "<OPEN_TIME>";
	public static final String TIME_CLOSE = "<CLOSING_TIME>";
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_PAUSE = 1;
	public static final String[] TYPES = new String[] {"Text", "Pause"};
	
	private Integer orderIndex = null;
	private Integer type = null;
	private String content = null;
	private Integer parentId = null;

	public TwimlAutomatedVoiceMessageContent(Integer id, Integer orderIndex, Integer type, String content, Integer parentId) {
		super(id);
		this.orderIndex = orderIndex;
		this.type = type;
		this.content = content;
		this.parentId = parentId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Except in mode 2, the four fields fill parameters 1 to 4 in the column order from
		// getQueryBuilder, and the id then goes to index 5. In mode 2 only the id is bound, at
		// index 1.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, orderIndex);
			Utils.psSetParam(ps, i++, type);
			Utils.psSetParam(ps, i++, content);
			Utils.psSetParam(ps, i++, parentId);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("twimlautomatedvoicemessagecontent");
		qb.addColumn("orderIndex");
		qb.addColumn("type");
		qb.addColumn("content");
		qb.addColumn("parentId");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public boolean makeBackgroundGray()
	{
		return type == TYPE_PAUSE;
	}

	@Override
	public String toString() {
		// A pause's content holds its length in seconds, so content "3" shows as "3 Second Pause"
		// between runs of arrows. Any type other than text or pause gives a fixed error code.
		if (type == TYPE_PAUSE)
		{
			return "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< " + content + " Second Pause >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
		}
		else if (type == TYPE_TEXT)
		{
			return content;
		}
		else
		{
			return "ERR-523516";
		}
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
		}
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The single column holds the segment object itself rather than a field, matching what
			// getV puts in each row.
			HBTableColumn t0 = new HBTableColumn("<html><center>Type</html>", TwimlAutomatedVoiceMessageContent.class, null, Integer.valueOf(2), Integer.valueOf(100));
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.setDragAndDropEnabled(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(12);

			return data;
		}	
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex = orderIndex;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderIndex() {
		return orderIndex;
	}

	public Integer getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Integer getParentId() {
		return parentId;
	}

	public String getTwiml(String voice) {
		String twiml = "";
		// Pause content must parse as an integer, so "2" gives <Pause length="2"/>. Content such
		// as "two" is swallowed by the catch and the segment renders as an empty string, as does
		// any other type.
		if (type == TYPE_PAUSE)
		{
			try
			{
				Integer i = Integer.parseInt(content);
				twiml = "<Pause length=\"" + i + "\"/>";
			}
			catch(NumberFormatException e) {}
		}
		else if (type == TYPE_TEXT)
		{
			// Voice is placed into the XML as it is; text content is escaped for XML.
			twiml = "<Say voice=\"" + voice + "\">" + escapeXml(getContentReplaceVariablesWithContent()) + "</Say>";
		}
		return twiml;
	}
	
	/**
	 * Replaces the placeholders with today's store hours, with closing time in the am/pm format
	 * and opening time in the readable date format; one that the store hours do not give (a closed
	 * day) is left empty.
	 */
	private String getContentReplaceVariablesWithContent()
	{
		DateTime now = new DateTime();
		// Both times are looked up for the current moment on each call, so the spoken hours follow
		// the day the TwiML is built.
		DateTime open = StoreHoursLoader.getOpeningTime(now);
		DateTime close = StoreHoursLoader.getClosingTime(now);
		String openString = Utils.getFormattedForReadabilityDate(open); 
		// work on a copy so the stored content keeps its placeholders
		String replaced = content.replaceAll(TwimlAutomatedVoiceMessageContent.TIME_CLOSE, (close == null ? "" : Constants.TIME_FORMAT_TIME_AM_PM.format(close.getMillis())));
		replaced = replaced.replaceAll(TwimlAutomatedVoiceMessageContent.TIME_OPEN, openString);
		return replaced;
	}
	
	private static String escapeXml(String s)
	{
		// The ampersand is replaced first so the entities made for the other characters are not
		// escaped twice; "A & <B>" becomes "A &amp; &lt;B&gt;". Single quotes stay as they are.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public static TwimlAutomatedVoiceMessageContent createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer orderIndex = Utils.resultSetGetInteger(rs, "orderIndex");
		Integer type = Utils.resultSetGetInteger(rs, "type");
		String content = Utils.resultSetGetString(rs, "content");
		Integer parentId = Utils.resultSetGetInteger(rs, "parentId");
		return new TwimlAutomatedVoiceMessageContent(id, orderIndex, type, content, parentId);
	}
}
