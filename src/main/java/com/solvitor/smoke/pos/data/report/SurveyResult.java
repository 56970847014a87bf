/*
 * Holds one recorded answer to a survey: the question and chosen option, optional free text for an
 * other answer, and the account, tab and user it came from when known. Only accountId can change
 * after construction.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;

import java.util.Vector;

public class SurveyResult extends HBObject
{
	public static final int MDI_BASIC = SurveyResult.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}

	// DB Fields
	private int surveyId = -1;
	private int surveyOptionId = -1; 
	private String otherReason = null; 
	/**
	 * Integer rather than int so a response without an account can hold null.
	 */
	private Integer accountId = null; 
	private Integer tabId = null; 
	private Integer userId = null;
	//////////////////////////////////////////////////////
	
	public SurveyResult(Integer id, int surveyId, int surveyOptionId, String otherReason, Integer accountId, Integer tabId, Integer userId)
	{	super(id);
		this.surveyId = surveyId;
		this.surveyOptionId = surveyOptionId;
		this.otherReason = otherReason;
		this.accountId = accountId;
		this.tabId = tabId;
		this.userId = userId;
	}
	
	public int getSurveyId() {return surveyId;}
	public int getSurveyOptionId() {return surveyOptionId;}
	public String getOtherReason() {return otherReason;}
	public Integer getAccountId() {return accountId;}
	public Integer getUserId() {return userId;}
	public Integer getTabId() {return tabId;}
	
	public void setAccountId(Integer accountId) {this.accountId = accountId;}

	/**
	 * Returns null, so this type supplies no table row of its own.
	 */
	@Override
	public Vector<Object> getV(int vectorToGet) {return null;}
}
