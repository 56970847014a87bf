/*
 * Represents one selectable answer of a survey, stored as a row of the surveyoption table and
 * shown as a single-column table. getQueryBuilder names the columns and getPreparedStatement binds
 * the fields in that same order for either an insert or an update, so the two must be changed
 * together. SurveyQuestion keeps a list of these and sets surveyId on each one before saving it.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SurveyOption extends HBObjectDB
{	public static final int MDI_BASIC = SurveyOption.class.hashCode();
	/**
	 * MDI_BASIC comes from Class.hashCode, an identity hash that can differ between runs, so it
	 * only tells metadata layouts apart within one process and should not be stored.
	 */
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	// DB Fields
	private String option = null;
	private int orderIndex = 0;
	/**
	 * -1 marks an option not yet tied to a question; SurveyQuestion.updateOrInsert overwrites it
	 * with the question's id before saving the option.
	 */
	private int surveyId = -1;
	////////////////////////////////////////////////////////////////////
	
	public SurveyOption(Integer id, String option, int orderIndex, int surveyId)
	{	super(id);
		this.option = option;
		this.orderIndex = orderIndex;
		this.surveyId = surveyId;
	}
	
	public void setId(int id) {this.id = id;}
	public String getOption() {return option;}
	public void setOption(String option) {this.option = option;}
	public int getOrderIndex() {return orderIndex;}
	public void setOrderIndex(int orderIndex) {this.orderIndex = orderIndex;}
	public int getSurveyId() {return surveyId;}
	public void setSurveyId(int surveyId) {this.surveyId = surveyId;}
	

	@Override
	public String toString() {return option;}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{	Vector<Object> v = new Vector<Object>();
		// The vector holds the option itself, matching the single object column declared in
		// getMetaData; any other index yields an empty vector.
		if(metaDataIndex==MDI_BASIC)
		{	v.addElement(this);
		}
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{	if(metaDataIndex==MDI_BASIC)
		{	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t1 = new HBTableColumn("Option", String.class, null, 2, 100);
			t1.setAsObjectColumn();
			data.addColumn(t1);
			
			data.setDragAndDropEnabled(true);
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public void setOrder(int orderIndex)
	{	this.orderIndex = orderIndex;
	}

	@Override
	public QueryBuilder getQueryBuilder()
	{	QueryBuilder qb = new QueryBuilder("surveyoption");
		// The option field is stored in the optionText column.
		qb.addColumn("optionText");
		qb.addColumn("orderIndex");
		qb.addColumn("surveyId");
		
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
		
		// Parameters follow the addColumn order: 1 is the text, 2 the orderIndex, 3 the surveyId;
		// an update also binds the id as parameter 4 for the where column.
		int i = 1;
		ps.setString(i++, getOption());
		ps.setInt(i++, getOrderIndex());
		ps.setInt(i++, getSurveyId());
		
		if(updateOrInsert==1)
			ps.setInt(i++, getId());
		
		return ps;
	}
}
