/*
 * Represents one stored part of an automated voice message, either text to speak or a pause, and
 * turns it into TwiML. Rows are read by createFromResultSet and written through
 * getPreparedStatement, whose parameters follow the column order that getQueryBuilder declares.
 * getTwiml builds a Say or Pause element, and for text it first replaces the open and close
 * placeholders with times taken from the store hours at the moment of the call. getMetaData, getV
 * and toString set up display in a one-column table, where pauses are drawn gray.
 */
package com.solvitor.modules.voiceModule.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.commons.text.StringEscapeUtils;

import org.joda.time.DateTime;

public class TwimlAutomatedVoiceMessageContent extends HBObjectDB
{
  /**
   * Taken from the class's identity hash code, so it is fixed within one run but can differ
   * between runs; getV and getMetaData compare the passed index against it.
   */
  public static final int 						MDI_BASIC             				= TwimlAutomatedVoiceMessageContent.class.hashCode();
  /**
   * Placeholders written inside text content; getContentReplaceVariablesWithContent swaps them for
   * the next opening and closing times.
   */
  public static final String TIME_OPEN = "<OPEN_TIME>";
  public static final String TIME_CLOSE = "<CLOSING_TIME>";
  /**
   * Values stored in the type column; TYPES holds their display names at the same index, so 0 is
   * "Text" and 1 is "Pause".
   */
  public static final int TYPE_TEXT = 0;
  public static final int TYPE_PAUSE = 1;
  public static final String[] TYPES = {"Text", "Pause"};
  
  private Integer		orderIndex								                      							= null;
  private Integer		type														                      							= null;
  private String		content														                            				= null;
  private Integer		parentId												                      							= null;
	
  public TwimlAutomatedVoiceMessageContent (Integer id, Integer orderIndex, Integer type, String content, Integer parentId)
  {
    super (id);
    this.orderIndex = orderIndex;
    this.type = type;
    this.content = content;
    this.parentId = parentId;
  }
	
  public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
  {
      PreparedStatement ps = this.buildPreparedStatement (db, updateOrInsert);

      int i = 1;

      // Mode 2 binds only the id; the other modes first bind the four values in getQueryBuilder's
      // column order, so the id lands at parameter 5.
      if (updateOrInsert != 2)
      {
        Utils.psSetParam(ps, i++, orderIndex);
        Utils.psSetParam(ps, i++, type);
        Utils.psSetParam(ps, i++, content);
        Utils.psSetParam(ps, i++, parentId);
      }

      super.setIdToPreparedSet (ps, i, updateOrInsert);

      return ps;
  }
	
  public QueryBuilderNew getQueryBuilder()
  {
      QueryBuilderNew qb = new QueryBuilderNew("twimlautomatedvoicemessagecontent");

      qb.addColumn("orderIndex");
      qb.addColumn ("type");
      qb.addColumn ("content");
      qb.addColumn("parentId");
      qb.setWhereColumn("id");

      return qb;
  }
  
  public boolean makeBackgroundGray ()
  {
    return type == TwimlAutomatedVoiceMessageContent.TYPE_PAUSE;
  }

  public String toString ()
  {
    // A pause with content "3" shows as the arrow banner around "3 Second Pause"; text shows its
    // raw content with placeholders unreplaced; any other type gives a fixed error marker.
    if (type  == TwimlAutomatedVoiceMessageContent.TYPE_PAUSE)
      return "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< " + content + " Second Pause >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
    else if (type  == TwimlAutomatedVoiceMessageContent.TYPE_TEXT)
      return content;

    return "ERR-523516";
  }

  public Vector<Object> getV(int metaDataIndex)
  {
  	Vector<Object> v = new Vector<Object>();

    // Any other index gives an empty vector; the single element is the object itself, for the
    // object column that getMetaData defines.
    if (metaDataIndex == MDI_BASIC)
    {
      v.addElement(this);
    }

    return v;
  }

  public static HBTableMetaData getMetaData (HBUser user, CallbackHBTable callback, int metaDataIndex)
  {
    if (metaDataIndex == MDI_BASIC)
    {
      HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
      HBTableColumn t0;

      // One object column holds the whole part; the table also gets drag and drop and
      // multiple-interval selection, and any index other than MDI_BASIC gets null.
      t0 = new HBTableColumn("<html><center>Type</html>", TwimlAutomatedVoiceMessageContent.class, null, 2, 100);
      t0.setAsObjectColumn();
      data.addColumn(t0);

      data.setDragAndDropEnabled(true);
      data.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      data.setFontSize(12);

      return data;
    }

    return null;
  }

  public int getBasicMetaDataIndex ()
  {
    return MDI_BASIC;
  }

  public void setOrderIndex(Integer orderIndex)
  {
    this.orderIndex = orderIndex;
  }

  public void setType(Integer type)
  {
    this.type = type;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public void setParentId(Integer parentId)
  {
    this.parentId = parentId;
  }

  public Integer getOrderIndex()
  {
    return orderIndex;
  }

  public Integer getType()
  {
    return type;
  }

  public String getContent()
  {
    return content;
  }

  public Integer getParentId()
  {
    return parentId;
  }
  
  public String getTwiml (String voice)
  {
    String twiml = "";
    // A pause with content "3" becomes <Pause length="3"/>; content that is not an integer leaves
    // the result empty, so the part adds nothing, as does any type other than text or pause.
    if (this.type == TwimlAutomatedVoiceMessageContent.TYPE_PAUSE)
    {
      try
      {
        Integer i = Integer.parseInt(this.content);
        twiml = "<Pause length=\"" + i + "\"/>";
      }
      catch (NumberFormatException e)
      {

      }
    }
    else if (this.type == TwimlAutomatedVoiceMessageContent.TYPE_TEXT)
    {
      // The content is escaped for XML; the voice goes in as it is.
      twiml = "<Say voice=\"" + voice + "\">" + StringEscapeUtils.escapeXml10(this.getContentReplaceVariablesWithContent()) + "</Say>";
    }

    return twiml;
  }
  
  /**
   * Opening and closing times are worked out from the current time on each call; one that the
   * store hours do not give (closed days) is left empty.
   */
  private String getContentReplaceVariablesWithContent()
  {
    // One instant feeds both lookups, so the opening and closing times are computed from the same
    // "now".
    DateTime now = new DateTime ();
    DateTime open = StoreHoursLoader.getNextOpeningTime(now);
    DateTime close = StoreHoursLoader.getNextClosingTime(now);
    String openString = Utils.getFormattedForReadabilityDate(open);
    // work on a copy so the stored content keeps its placeholders
    String replaced = this.content.replaceAll(TwimlAutomatedVoiceMessageContent.TIME_CLOSE, (close == null ? "" : Constants.TIME_FORMAT_TIME_AM_PM.format(close.getMillis())));
    // replaceAll changes every occurrence; the angle brackets in the placeholders have no regex
    // meaning and match literally.
    replaced = replaced.replaceAll(TwimlAutomatedVoiceMessageContent.TIME_OPEN, openString);
    return replaced;
  }
  
  /**
   * Reads the same column names that getQueryBuilder lists, plus id.
   */
  public static TwimlAutomatedVoiceMessageContent createFromResultSet(ResultSet rs) throws SQLException
  {
    Integer id = Utils.resultSetGetInteger(rs, "id");
    Integer orderIndex = Utils.resultSetGetInteger(rs, "orderIndex");
    Integer type = Utils.resultSetGetInteger(rs, "type");
    String content = Utils.resultSetGetString(rs,"content");
    Integer parentId = Utils.resultSetGetInteger(rs,"parentId");
    return new TwimlAutomatedVoiceMessageContent(id, orderIndex, type, content, parentId);
  }
}
