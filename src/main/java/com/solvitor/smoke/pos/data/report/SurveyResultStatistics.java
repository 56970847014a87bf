/*
 * Aggregates the responses to one survey option, split into respondents without an account
 * (unknownCount) and with one (accountCount), and renders them as a row of counts with
 * percentages. total is recomputed by each count setter, while the overall denominators arrive
 * separately through setTotalResponses, which must run before getV for the percentages to mean
 * anything. compareTo orders rows by total.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SurveyResultStatistics extends HBObject implements Comparable<SurveyResultStatistics>
{
	public static final int MDI_BASIC = SurveyResultStatistics.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	private String surveyOptionText = null;
	private int unknownCount = 0;
	private int accountCount = 0;
	/**
	 * Always unknownCount plus accountCount; the constructor and both count setters recompute it.
	 */
	private int total = 0;
	
	/**
	 * Response totals across all options, used as percentage denominators; both stay 0 until
	 * setTotalResponses is called.
	 */
	private int totalUnknownCountResponses = 0;
	private int totalAccountCountResponses = 0;

	public SurveyResultStatistics(Integer surveyOptionId, String surveyOptionText, int unknownCount, int accountCount)
	{	super(surveyOptionId);
		this.surveyOptionText = surveyOptionText;
		this.unknownCount = unknownCount;
		this.accountCount = accountCount;
		this.total = this.unknownCount + this.accountCount;
	}
	
	/**
	 * The object id holds the survey option id.
	 */
	public Integer getSurveyOptionId() {return getId();}
	
	@Override
	public String toString() {return surveyOptionText;}

	public void setUnknownCount(int unknownCount)
	{	this.unknownCount = unknownCount;
		this.total = this.unknownCount + this.accountCount;
	}

	public void setAccountCount(int accountCount)
	{	this.accountCount = accountCount;
		this.total = this.unknownCount + this.accountCount;
	}

	public int getUnknownCount() {return unknownCount;}
	
	public int getAccountCount() {return accountCount;}

	public void setTotalResponses(int totalUnknownCountResponses, int totalAccountCountResponses)
	{	this.totalUnknownCountResponses = totalUnknownCountResponses;
		this.totalAccountCountResponses = totalAccountCountResponses;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{	Vector<Object> v = new Vector<Object>();
		if(metaDataIndex==MDI_BASIC)
		{	v.addElement(this);
			
			// Each share is this option's count over all responses in the same group, for example
			// 3 unknown out of 12 gives 0.25 before rounding.
			double percentUnknown = Utils.round(unknownCount * 1.0d / this.totalUnknownCountResponses);
			double percentAccount = Utils.round(accountCount * 1.0d / this.totalAccountCountResponses);
			
			// A zero denominator makes the double division give NaN or infinity instead of
			// throwing; whatever isValidDouble rejects is shown as 0.
			if(!Utils.isValidDouble(percentUnknown))
				percentUnknown = 0d;
			if(!Utils.isValidDouble(percentAccount))
				percentAccount = 0d;
			
			v.addElement(unknownCount + " [" + Constants.PERCENTAGE.format(percentUnknown) + "]");
			v.addElement(accountCount + " [" + Constants.PERCENTAGE.format(percentAccount) + "]");
			// The total share uses both groups combined, for example 3 + 5 over 12 + 20 gives 8/32
			// = 0.25.
			int totalResponses = this.totalUnknownCountResponses + this.totalAccountCountResponses;
			double percentTotal = Utils.round(total * 1.0d / totalResponses);
			if(!Utils.isValidDouble(percentTotal))
				percentTotal = 0d;
			v.addElement(total + " [" + Constants.PERCENTAGE.format(percentTotal) + "]");
		}
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{	if(metaDataIndex==MDI_BASIC)
		{	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t1 = new HBTableColumn("Response", SurveyResultStatistics.class, null, 2, 300);
			HBTableColumn t2 = new HBTableColumn("Customers without Account", String.class, null, 2, 100);
			HBTableColumn t3 = new HBTableColumn("Customers with Account", String.class, null, 2, 100);
			HBTableColumn t4 = new HBTableColumn("Total", String.class, null, 2, 100);
			
			t1.setAsObjectColumn();

			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}

	/**
	 * Ascending by total, so a plain sort puts the least chosen options first.
	 */
	@Override
	public int compareTo(SurveyResultStatistics o)
	{	return new Integer(this.total).compareTo(new Integer(o.total));
	}

}
