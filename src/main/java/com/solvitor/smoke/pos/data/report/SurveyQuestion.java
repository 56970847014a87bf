/*
 * Models a survey question with its answer options, active date range and flags, and maps it to
 * the surveyquestion table. Options are held both as a list and as an id-to-text map, and every
 * option mutator rebuilds or extends the two together. Saving writes the question row through the
 * inherited updateOrInsert and then each option with the result's id as its surveyId. Loading goes
 * through createFromResultSet, which reads the row and fetches the options by question id, while
 * getV and getMetaData describe a four-column table row.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SurveyQuestion extends HBObjectDB
{	public static final int MDI_BASIC = SurveyQuestion.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}


	// DB Fields
	private String name = null;
	private String question = null;
	/**
	 * Kept in step with optionsMap; adding straight to the list returned by getOptions leaves the
	 * map stale, so addOption is the way to append.
	 */
	private LinkedList<SurveyOption> options = new LinkedList<SurveyOption>();
	private DateTime start = null;
	private DateTime end = null; 
	private boolean active = true; 
	/**
	 * Maps option id to option text in list order, since LinkedHashMap keeps insertion order; a
	 * repeated id keeps its first position but takes the later text.
	 */
	private LinkedHashMap<Integer, String> optionsMap = new LinkedHashMap<Integer, String>();
	private boolean includeOther = false; 
	private boolean onlyAskAccounts = true; 
	private boolean startOfTransaction = true; 
	/////////////////////////////////////////////////////////////////////////
	
	public SurveyQuestion(Integer id, String name, String question, LinkedList<SurveyOption> options, DateTime start, DateTime end, boolean active, boolean includeOther, boolean onlyAskAccounts, boolean startOfTransaction)
	{	super(id);
		this.id = id;
		this.name = name;
		this.question = question;
		this.options = options;
		this.start = start;
		this.end = end;
		this.active = active;
		this.includeOther = includeOther;
		this.onlyAskAccounts = onlyAskAccounts;
		this.startOfTransaction = startOfTransaction;
		updateOptionsMap();
	}
	
	public SurveyQuestion()
	{	super(null);
	}
	
	public void setId(int id) {this.id = id;}
	public String getName() {return name;}
	public void setName(String name) {this.name = name;}
	public String getQuestion() {return question;}
	public void setQuestion(String question) {this.question = question;}
	public LinkedList<SurveyOption> getOptions() {return options;}
	public void setOptions(LinkedList<SurveyOption> options) 
	{	this.options = options; 
		updateOptionsMap();
	}
	public LinkedHashMap<Integer, String> getOptionsMap() {return optionsMap;}
	/**
	 * Rebuilds the map from scratch, so options removed from the list also disappear from the map.
	 */
	private void updateOptionsMap() 
	{	optionsMap = new LinkedHashMap<Integer, String>();
		for(SurveyOption so : options)
			optionsMap.put(so.getId(), so.getOption());
	}
	public DateTime getStart() {return start;}
	public void setStart(DateTime start) {this.start = start;}
	public DateTime getEnd() {return end;}
	public void setEnd(DateTime end) {this.end = end;}
	public boolean isActive() {return active;}
	public void setActive(boolean active) {this.active = active;}
	public boolean isOnlyAskAccounts() {return onlyAskAccounts;}
	public void setOnlyAskAccounts(boolean onlyAskAccounts) {this.onlyAskAccounts = onlyAskAccounts;}
	public boolean isStartOfTransaction() {return startOfTransaction;}
	public void setStartOfTransaction(boolean startOfTransaction) {this.startOfTransaction = startOfTransaction;}
	
	/**
	 * Appends to both the list and the map, keeping them consistent without a full rebuild.
	 */
	public void addOption(SurveyOption option)
	{	options.add(option);
		optionsMap.put(option.getId(), option.getOption());
	}
	/**
	 * Replaces both collections with new empty ones instead of clearing them, so a list obtained
	 * earlier from getOptions keeps its old contents.
	 */
	public void clearOptions()
	{	options = new LinkedList<SurveyOption>();
		optionsMap = new LinkedHashMap<Integer, String>();
	}
	

	@Override
	public String toString() {return name;}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{	Vector<Object> v = new Vector<Object>();
		// Element order must match the columns in getMetaData: the question itself, an option
		// count such as "3 Options", then start and end.
		if(metaDataIndex==MDI_BASIC)
		{	v.addElement(this);
			if(options!=null)
				v.addElement(options.size() + " Options");
			else
				v.addElement("0 Options");
			
			v.addElement(start);
			v.addElement(end);
		}
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{	if(metaDataIndex==MDI_BASIC)
		{	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t1 = new HBTableColumn("Name", SurveyQuestion.class, null, 2, 100);
			HBTableColumn t2 = new HBTableColumn("Options", String.class, null, 2, 100);
			HBTableColumn t3 = new HBTableColumn("Start", DateTime.class, 70, 0, 100);
			HBTableColumn t4 = new HBTableColumn("End", DateTime.class, 70, 0, 100);
			t1.setAsObjectColumn();
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}

	public boolean includeOther()
	{	return includeOther;
	}

	public void setIncludesOther(boolean includeOther)
	{	this.includeOther = includeOther;
	}

	@Override
	public QueryBuilder getQueryBuilder()
	{	QueryBuilder qb = new QueryBuilder("surveyquestion");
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
	{	PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert==1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if(updateOrInsert==0)
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		
		// Parameters 1 to 8 follow the addColumn order; start and end go from joda DateTime to SQL
		// timestamps through epoch milliseconds, and an update binds the id as parameter 9.
		int i = 1;
		ps.setString(i++, getName());
		ps.setString(i++, getQuestion());
		ps.setTimestamp(i++, new Timestamp(getStart().getMillis()));
		ps.setTimestamp(i++, new Timestamp(getEnd().getMillis()));
		ps.setBoolean(i++, isActive());
		ps.setBoolean(i++, includeOther());
		ps.setBoolean(i++, isOnlyAskAccounts());
		ps.setBoolean(i++, isStartOfTransaction());
		
		if(updateOrInsert==1)
			ps.setInt(i++, getId());
		
		return ps;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{	HBResults r = super.updateOrInsert(db);
		for(SurveyOption so : getOptions())
		{	so.setSurveyId(r.getId());
			so.updateOrInsert(db);
		}
		
		return r;
	}
	
	public static SurveyQuestion createFromResultSet(ResultSet rs) throws SQLException
	{	int id = rs.getInt("id");
		String name = rs.getString("name");
		String question = rs.getString("question");
		DateTime start = null;
		DateTime end = null;
		
		// wasNull must be checked right after the getter it refers to; a NULL date leaves start or
		// end null instead of calling getTime on a null Timestamp.
		Timestamp startTS = rs.getTimestamp("startDate");
		if(!rs.wasNull())
		{	start = new DateTime(startTS.getTime());
		}
		
		Timestamp endTS = rs.getTimestamp("endDate");
		if(!rs.wasNull())
		{	end = new DateTime(endTS.getTime());
		}
		
		// JDBC getBoolean returns false for a SQL NULL, so missing flags load as false.
		boolean active = rs.getBoolean("active");
		boolean includeOther = rs.getBoolean("includeOther");
		boolean onlyAskAccounts = rs.getBoolean("onlyAskAccounts");
		boolean startOfTransaction = rs.getBoolean("startOfTransaction");
		
		// Options come from a second query keyed by this question's id, so loading needs the
		// shared database returned by SmokeUtils.getDB.
		LinkedList<SurveyOption> options = SmokeUtils.getDB().surveyOptionGetForSurveyId(id);
		
		// The constructor builds optionsMap from the loaded list.
		SurveyQuestion sq = new SurveyQuestion(id, name, question, options, start, end, active , includeOther, onlyAskAccounts, startOfTransaction);
		return sq;
	}
}
