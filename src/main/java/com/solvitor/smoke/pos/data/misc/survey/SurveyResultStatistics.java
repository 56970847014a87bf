/*
 * Holds one survey option's response counts, split into customers without an account (unknown) and
 * with one, and turns them into a four-cell table row. The constructor and both count setters
 * recompute total, so total always equals the sum of the two counts. setTotalResponses supplies
 * the survey-wide totals that getV divides by, so it must be called before a row is built or every
 * share comes out of a zero denominator. getMetaData declares the columns in the same order getV
 * fills them, and compareTo ranks options by their combined total.
 */
package com.solvitor.smoke.pos.data.misc.survey;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SurveyResultStatistics extends HBObject implements Comparable<SurveyResultStatistics>
{
	private String surveyOptionText = null;
	
	private int unknownCount = 0;
	private int accountCount = 0;
	private int total = 0;
	
	/**
	 * Survey-wide denominators for the percentages; both stay zero until setTotalResponses is
	 * called.
	 */
	private int totalUnknownCountResponses = 0;
	private int totalAccountCountResponses = 0;
	
	public SurveyResultStatistics(Integer surveyOptionId, String surveyOptionText, int unknownCount, int accountCount)
	{
		super(surveyOptionId);
		
		this.surveyOptionText = surveyOptionText;
		this.unknownCount = unknownCount;
		this.accountCount = accountCount;
		
		total = this.unknownCount + this.accountCount;
	}
	
	public Integer getSurveyOptionId()
	{return getId();}
	
	public String toString()
	{return surveyOptionText;}
	
	public void setUnknownCount(int unknownCount)
	{
		this.unknownCount = unknownCount;
		
		total = this.unknownCount + accountCount;
	}
	
	public void setAccountCount(int accountCount)
	{
		this.accountCount = accountCount;
		
		total = unknownCount + this.accountCount;
	}
	
	public int getUnknownCount()
	{return unknownCount;}
	
	public int getAccountCount()
	{return accountCount;}
	
	public void setTotalResponses(int totalUnknownCountResponses, int totalAccountCountResponses)
	{
		this.totalUnknownCountResponses = totalUnknownCountResponses;
		this.totalAccountCountResponses = totalAccountCountResponses;
	}
	
	/**
	 * Identity hash of the class object, which can differ from one JVM run to the next, so it only
	 * works as an in-memory key for choosing this layout and must not be stored.
	 */
	public static final int MDI_BASIC = SurveyResultStatistics.class.hashCode();
	public int getBasicMetaDataIndex()
	{return MDI_BASIC;}
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			
			// Each share is the option's count over the matching survey-wide total, e.g. 3 of 12
			// responses without an account gives 0.25 before rounding; a zero denominator gives
			// NaN or infinity in double arithmetic.
			double percentUnknown = Utils.round(unknownCount / (double)totalUnknownCountResponses);
			double percentAccount = Utils.round(accountCount / (double)totalAccountCountResponses);
			
			// A share that fails isValidDouble, such as one computed from an unset total, is shown
			// as zero instead.
			if (!Utils.isValidDouble(percentUnknown))
			{percentUnknown = 0.00D;}
			
			if (!Utils.isValidDouble(percentAccount))
			{percentAccount = 0.00D;}
			
			v.addElement(unknownCount + " [" + Constants.PERCENTAGE.format(percentUnknown) + "]");
			v.addElement(accountCount + " [" + Constants.PERCENTAGE.format(percentAccount) + "]");
			
			// The total column is measured against all responses of both groups together, e.g. a
			// total of 5 out of 8 plus 12 responses gives 0.25.
			int totalResponses = totalUnknownCountResponses + totalAccountCountResponses;
			double percentTotal = Utils.round(total / (double)totalResponses);
			
			if (!Utils.isValidDouble(percentTotal))
			{percentTotal = 0.00D;}
			
			v.addElement(total + " [" + Constants.PERCENTAGE.format(percentTotal) + "]");
		}
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t1 = new HBTableColumn("Response", SurveyResultStatistics.class, null, 	Integer.valueOf(2), Integer.valueOf(300));
			HBTableColumn t2 = new HBTableColumn("Customers without Account", String.class, null, 	Integer.valueOf(2), Integer.valueOf(100));
			HBTableColumn t3 = new HBTableColumn("Customers with Account", String.class, null, 		Integer.valueOf(2), Integer.valueOf(100));
			HBTableColumn t4 = new HBTableColumn("Total", String.class, null, 						Integer.valueOf(2), Integer.valueOf(100));
			
			// The cell value here is the object itself, as the first element getV adds, and its
			// toString returns the option text.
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

	public int compareTo(SurveyResultStatistics o)
	{
		// Ascending by combined total, e.g. 4 sorts before 9; options with equal totals compare as
		// 0 whatever their text.
		return (new Integer(total)).compareTo(new Integer(o.total));
	}
}
