package com.solvitor.smoke.pos.data.misc.survey;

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
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;

import org.joda.time.DateTime;

/**
 * One survey question with its options, keyed by option id in insertion order.
 */
public class SurveyQuestion extends HBObjectDB
{
	public final static int MDI_BASIC = SurveyQuestion.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	private String name = null;
	private String question = null;
	private LinkedHashMap<Integer, SurveyOption>  options = new LinkedHashMap<>();
	private DateTime start = null;
	private DateTime end = null;
	private boolean active = true;
	
	/**
	 * Parallel map from option id to option text. It is rebuilt by setOptions and clearOptions and
	 * kept in step by addOption.
	 */
	private LinkedHashMap<Integer, String> optionsMap = new LinkedHashMap<>();
	
	private boolean includeOther = false;
	private boolean onlyAskAccounts = true;  // if false, the question is asked whether or not an account is in use
	private boolean startOfTransaction = true;  // means the question is asked at the beginning of the transaction.  if false, it is asked when the transaction closes
	
	// name - String, question - String, options - LinkedHashMap<Integer, SurveyOption>, start - DateTime, end - DateTime, active - boolean, includesOther - boolean,  onlyAskAccounts - boolean, startOfTransaction - boolean
	public SurveyQuestion(Integer id, String name, String question, LinkedHashMap<Integer, SurveyOption> options, DateTime start, DateTime end, boolean active, boolean includesOther, boolean onlyAskAccounts, boolean startOfTransaction)
	{
		super(id);
		// This repeats what super(id) is given, so the id is set by both.
		this.id = id;
		this.name = name;
		this.question = question;
		// The map is stored as given, not copied, so changes the caller makes later are visible
		// here, but optionsMap is not updated by them.
		this.options = options;
		this.start = start;
		this.end = end;
		this.active = active;		
		this.includeOther = includesOther;
		this.onlyAskAccounts = onlyAskAccounts;
		this.startOfTransaction = startOfTransaction;
		// options must not be null here, or the loop in updateOptionsMap throws.
		updateOptionsMap();
	}

	public SurveyQuestion()
	{
		// options and optionsMap start empty, and start and end stay null until they are set.
		super(null);		
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getQuestion()
	{
		return question;
	}
	
	public void setQuestion(String question)
	{
		this.question = question;
	}
	
	public LinkedHashMap<Integer, SurveyOption> getOptions()
	{
		return options;
	}
	
	public void setOptions(LinkedHashMap<Integer, SurveyOption>  options)
	{
		this.options = options;
		updateOptionsMap();
	}
	
	public LinkedHashMap<Integer, String> getOptionsMap()
	{		
		return optionsMap;
	}
 
	private void updateOptionsMap()
	{
		optionsMap = new LinkedHashMap<>();
		// Options that are not yet saved may share the same null or default id, so in both maps a
		// later one replaces an earlier one.
		for (SurveyOption so : options.values())
		{
			optionsMap.put(so.getId(), so.getOption());
		}		
	}
	
	public DateTime getStart()
	{
		return start;
	}
	
	public void setStart(DateTime start)
	{
		this.start = start;
	}
	
	public DateTime getEnd()
	{
		return end;
	}
	
	public void setEnd(DateTime end)
	{
		this.end = end;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public boolean isOnlyAskAccounts()
	{
		return onlyAskAccounts;
	}

	public void setOnlyAskAccounts(boolean onlyAskAccounts)
	{
		this.onlyAskAccounts = onlyAskAccounts;
	}

	
	public boolean isStartOfTransaction()
	{
		return startOfTransaction;
	}

	public void setStartOfTransaction(boolean startOfTransaction)
	{
		this.startOfTransaction = startOfTransaction;
	}

	public void addOption(SurveyOption option)
	{
		// Saved options are keyed by their id. An option that is not yet saved gets a distinct
		// negative key, which it keeps after its id is assigned.
		Integer key = option.getId();
		if (key == null || key <= 0)
		{
			key = -1;
			while (options.containsKey(key))
				key--;
		}
		options.put(key, option);
		optionsMap.put(key, option.getOption());
	}
	
	public void clearOptions()
	{
		options = new LinkedHashMap<>();
		optionsMap = new LinkedHashMap<>();
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> values = new Vector<>();
		if (metaDataIndex == MDI_BASIC)
		{
			values.addElement(this);
			// options can be null only if null was passed in, since the constructor and setters do
			// not check.
			if (options != null)
				values.addElement(options.size() + " Options");
			else
				values.addElement("0 Options");
			values.addElement(start);
			values.addElement(end);
		}
		return values;
	}



	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn nameColumn = new HBTableColumn("Name", SurveyQuestion.class, null, JLabel.LEFT, 100);
			HBTableColumn optionsColumn = new HBTableColumn("Options", String.class, null, JLabel.LEFT, 100);		
			HBTableColumn startColumn = new HBTableColumn("Start", DateTime.class, 72, JLabel.CENTER, 100);
			HBTableColumn endColumn = new HBTableColumn("End", DateTime.class, 72, JLabel.CENTER, 100);			
			nameColumn.setAsObjectColumn();
			data.addColumn(nameColumn);
			data.addColumn(optionsColumn);
			data.addColumn(startColumn);
			data.addColumn(endColumn);
			data.setFontSize(12);
			data.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public boolean includeOther()
	{
		return includeOther;
	}

	public void setIncludesOther(boolean includesOther)
	{
		this.includeOther = includesOther;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("surveyquestion");
		qb.addColumn("name");
		qb.addColumn("question");
		qb.addColumn("startDate");
		qb.addColumn("endDate");
		qb.addColumn("active");		
		qb.addColumn("includeOther");
		qb.addColumn("onlyAskAccounts");
		qb.addColumn("startOfTransaction");		
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{		
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} 
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		} 
		
		int paramIndex = 1;
		ps.setString(paramIndex++, getName());
		ps.setString(paramIndex++, getQuestion());		
		// A null start or end is saved as SQL NULL, matching rows read back with null dates.
		Utils.psSetParamAsTimestamp(ps, paramIndex++, getStart());
		Utils.psSetParamAsTimestamp(ps, paramIndex++, getEnd());
		ps.setBoolean(paramIndex++, isActive());
		ps.setBoolean(paramIndex++, includeOther());
		ps.setBoolean(paramIndex++, isOnlyAskAccounts());
		ps.setBoolean(paramIndex++, isStartOfTransaction());
		// The id always binds after the eight column values, matching the WHERE clause on id.
		if (updateOrInsert == 1)
			ps.setInt(paramIndex++, getId());
		
		return ps;
	}
	
	/**
	 * We must override this, because we need to update/insert all of the options that were
	 * changed/new
	 */
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		// The question is saved first so that result.getId() is known, including a newly generated
		// id on insert, and every option is then linked to it.
		// A failed save is null, as the question's own: it has no id to link the options to, and
		// any option that fails to save makes the whole save fail.
		HBResults result = super.updateOrInsert(db);
		if (result == null)
			return null;
		boolean optionsSaved = true;
		for (SurveyOption so : SurveyQuestion.this.getOptions().values())
		{
			so.setSurveyId(result.getId());
			optionsSaved &= so.updateOrInsert(db) != null;
		}
		return optionsSaved ? result : null;
	}

	public static SurveyQuestion createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		String name = rs.getString("name");
		String question = rs.getString("question");
		DateTime start = null;
		DateTime end = null;
		Timestamp startTS = rs.getTimestamp("startDate");
		// wasNull is checked so that SQL NULL dates stay as null instead of becoming a DateTime.
		if (!rs.wasNull())
			start = new DateTime(startTS.getTime());
		Timestamp endTS = rs.getTimestamp("endDate");
		if (!rs.wasNull())
			end = new DateTime(endTS.getTime());
		boolean active = rs.getBoolean("active");
		boolean includeOther = rs.getBoolean("includeOther");
		boolean onlyAskAccounts = rs.getBoolean("onlyAskAccounts");
		boolean startOfTransaction = rs.getBoolean("startOfTransaction");
		// Options are loaded by the question id, which is one extra query for every question row
		// read.
		LinkedHashMap<Integer, SurveyOption> options = SmokeUtils.getDB().surveyOptionGetForSurveyId(id);
		return new SurveyQuestion(id, name, question, options, start, end, active, includeOther, onlyAskAccounts, startOfTransaction);
	}
}
