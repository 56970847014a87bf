/*
 * Models one selectable answer of a survey, with its text, its position in the list, the survey it
 * belongs to and an optional tag id. getV and getMetaData together describe a two-column,
 * single-selection table row with drag and drop enabled. getQueryBuilder and getPreparedStatement
 * map the same fields to the surveyoption table in matching order. The tag is looked up lazily
 * through getTag and cached until setTagId changes the id.
 */
package com.solvitor.smoke.pos.data.misc.survey;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;

public class SurveyOption extends HBObjectDB
{
	public final static int MDI_BASIC = SurveyOption.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	private String option = null;
	private int orderIndex = 0;
	private int surveyId = -1;
	private Integer tagId = null;
	
	// option - String, orderIndex - int, surveyId - int, tagId - Integer
	public SurveyOption(Integer id, String option, int orderIndex, int surveyId, Integer tagId)
	{
		super(id);
		this.option = option;
		this.orderIndex = orderIndex;
		this.surveyId = surveyId;
		this.tagId = tagId;
	}

	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getOption()
	{
		return option;
	}

	public void setOption(String option)
	{
		this.option = option;
	}
	
	public int getOrderIndex()
	{
		return orderIndex;
	}
	
	public void setOrderIndex(int order)
	{
		this.orderIndex = order;
	}
	
	public int getSurveyId()
	{
		return surveyId;
	}

	public void setSurveyId(int surveyId)
	{
		this.surveyId = surveyId;
	}

	@Override
	public String toString()
	{
		// getV puts this instance in the option column, so the text shown there comes from here; a
		// null option yields null.
		return option;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> values = new Vector<>();
		// Only the basic index fills the row, and any other index gives an empty vector. The two
		// values line up with the Option and tag columns of getMetaData.
		if (metaDataIndex == MDI_BASIC)
		{
			values.addElement(this);
			values.addElement(getTagName());
		}
		
		return values;
	}
	
	private String getTagName()
	{
		String tagName = null;
		// Goes through getTag, so the first call may query the database; with no tag id the name
		// is null.
		Tag tag = getTag();
		if (tag != null)
			tagName = tag.getTag();
		return tagName;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Any other index gets null instead of a table description.
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn optionColumn = new HBTableColumn("Option", SurveyOption.class, null, JLabel.LEFT, 100);
			HBTableColumn tagColumn = new HBTableColumn("If Option Selected, then Tag Account", String.class, null, JLabel.LEFT, 100);			
			optionColumn.setAsObjectColumn();
			data.addColumn(optionColumn);
			data.addColumn(tagColumn);
			data.setDragAndDropEnabled(true);
			data.setFontSize(20);
			data.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
	public void setOrder(int index)
	{
		this.orderIndex = index;		
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("surveyoption");
		// The option field is stored in the optionText column.
		qb.addColumn("optionText");
		qb.addColumn("orderIndex");
		qb.addColumn("surveyId");
		qb.addColumn("tagId");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{		
		// Mode 1 updates; mode 0 inserts and asks for generated keys, so the new row's id can be
		// read back.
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
		// Binds the four columns at indexes 1 to 4 in addColumn order; only tagId can be null, so
		// it goes through Utils.psSetParam.
		ps.setString(paramIndex++, getOption());
		ps.setInt(paramIndex++, getOrderIndex());
		ps.setInt(paramIndex++, getSurveyId());
		Utils.psSetParam(ps, paramIndex++, tagId);
		// Only an update binds the id, at index 5, for the where clause on id; an insert has just
		// four parameters.
		if (updateOrInsert == 1)
			ps.setInt(paramIndex++, getId());
		
		return ps;
	}
	
	public Integer getTagId()
	{
		return tagId;
	}
	
	public void setTagId(Integer tagId)
	{
		// Clearing the cached tag keeps getTag from returning a tag that no longer matches. Setting
		// the same id keeps the old cache.
		if (tagId == null || !tagId.equals(this.tagId))
		{
			tag = null;
		}
		this.tagId = tagId;
	}
	
	private Tag tag = null;
	public Tag getTag()
	{
		// Fetches at most once per tag id; if the lookup returns null, tag stays null and the next
		// call queries again.
		if (tag == null && tagId != null)
		{
			tag = SmokeUtils.getDB().tagGetForId(tagId);
		}
		return tag;
	}
}
