package com.solvitor.smoke.pos.data.misc.survey;

import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.Vector;

/**
 * One answer to a survey question. Either surveyOptionId is set, or otherReason is, when "other"
 * was chosen.
 */
public class SurveyResult extends HBObject
{
	public final static int MDI_BASIC = SurveyResult.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	private int surveyId = -1;
	private int surveyOptionId = -1;  // if the user selects other, then this is -1 and otherReason has value
	private String otherReason = null;  // if the user types in their own entry, then this has value and surveyOptionId is -1
	private Integer accountId = null;  // if question is only asked if account is in use, then this has the account id
	private Integer tabId = null;  // the tab id
	private Integer userId = null;  // the user who selected this option
	
	// surveyId - int, surveyOptionId - int, otherReason - String, accountId - Integer, tabId - Integer, userId - Integer
	public SurveyResult(Integer id, int surveyId, int surveyOptionId, String otherReason, Integer accountId, Integer tabId, Integer userId)
	{
		this.surveyId = surveyId;
		this.surveyOptionId = surveyOptionId;
		this.otherReason = otherReason;
		this.accountId = accountId;
		this.tabId = tabId;
		this.userId = userId;
	}	
	
	public int getSurveyId()
	{
		return surveyId;
	}
	
	public int getSurveyOptionId()
	{
		return surveyOptionId;
	}
	
	public String getOtherReason()
	{
		return otherReason;
	}
	
	public Integer getAccountId()
	{
		return accountId;
	}
	
	public Integer getUserId()
	{
		return userId;
	}
	
	public Integer getTabId()
	{
		return tabId;
	}
	
	public void setAccountId(Integer accountId)
	{
		this.accountId = accountId;		
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		// Returns null for every index, so this type has no table rows.
		return null;
	}
}
