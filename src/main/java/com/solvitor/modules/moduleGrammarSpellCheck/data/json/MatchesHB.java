/*
 * Wraps one Matches so it can be shown as a row in the HB table framework. getMetaData defines a
 * single object column, and getV fills that column with the wrapper itself. toString puts the
 * first suggestion, if there is one, before the message. getToolTip lists up to ten suggestions
 * separated by HTML line breaks. getStart and getEnd expose the flagged character span from the
 * wrapped match.
 */
package com.solvitor.modules.moduleGrammarSpellCheck.data.json;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//----------------------------------------------------------------------------------------

public class MatchesHB extends HBObject
{
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Class does not override hashCode, so this is an identity hash of the Class object and not a
   * fixed number between runs. getBasicMetaDataIndex returns it.
   */
  public static final int MDI_BASIC = MatchesHB.class.hashCode();

  private Matches matches = null;

  public MatchesHB(Matches matches)
  {
    this.matches = matches;
  }

//----------------------------------------------------------------------------------------

  @Override
  public Vector<Object> getV(int metaDataIndex)
  {
    Vector<Object> v = new Vector<Object>();
    // The only cell value is the wrapper itself, which matches the single object column built in
    // getMetaData.
    v.addElement(this);

    return v;
  }

  @Override
  public String toString()
  {
    String s = "";

    // Both a null list and an empty list skip the prefix, so the text is then just the message.
    if( matches.getReplacements() != null && matches.getReplacements().size() > 0 )
    {
      s = "Suggestion: " + matches.getReplacements().get(0).getValue() + " - ";
    }

    s = s + matches.getMessage();

    return s;
  }

//----------------------------------------------------------------------------------------

  public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
  {
    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

    HBTableColumn issueColumn = new HBTableColumn("<html><center>Issue</html>", MatchesHB.class, null, 2, 500);
    data.addColumn(issueColumn);
    issueColumn.setAsObjectColumn();

    data.setFontSize(12);

    // Only one row can be selected at a time.
    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    return data;
  }

  @Override
  public int getBasicMetaDataIndex()
  {
    return MDI_BASIC;
  }

  //--------------------------------------------------------------------------------------

  public int getStart()
  {
    return matches.getOffset();
  }

//----------------------------------------------------------------------------------------

  public int getEnd()
  {
    // Returns the index one past the flagged text: offset 10 and length 4 give 14.
    return matches.getOffset() + matches.getLength();
  }

//----------------------------------------------------------------------------------------

  @Override
  public String getToolTip()
  {
    String s = matches.getMessage() + "<br><br>";

    if( matches.getReplacements() != null )
    {
      // At most ten suggestions are shown. With 12 replacements the tooltip lists #1 to #10. With
      // a null list it holds only the message and two breaks.
      int max = matches.getReplacements().size();

      if( max > 10 )
      {
        max = 10;
      }

      for( int i = 1; i <= max; i++ )
      {
        // The loop counts from 1 for the visible labels and reads element i - 1.
        s = s + "Suggestion #" + i + ": " + matches.getReplacements().get(i - 1).getValue() + "<br>";
      }
    }

    // Every tooltip request writes the whole tooltip text to the log at info level.
    LOGGER.info(s);

    return s;
  }
}
