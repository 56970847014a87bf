/*
 * Sums processed amounts and residual earnings from Residual records, either for one processor and
 * account type or as a combined row, and presents the result as a table row. Each added Residual
 * updates processed, residual and percentage at once, so those fields reflect every record in the
 * residuals list. getV emits values in the column order getMetaData declares, and a row with a
 * null account type is labelled Totals and drawn gray.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ResidualTotals extends HBObject
{
	/**
	 * Both metadata indexes come from the class hash code, with the to-string-only variant one
	 * above the basic index so getV can tell them apart.
	 */
	public static final int	MDI_BASIC				= ResidualTotals.class.hashCode();
	public static final int	MDI_BASIC_TO_STRING_ONLY	= ResidualTotals.class.hashCode() + 1;
		
	/**
	 * Both constructors overwrite these defaults before any other use.
	 */
	private Integer			processor				= 0;
	private Integer			accountType				= 1;
	private double			processed				= 0.0;
	private double			residual				= 0.0;
	private double			percentage				= 0.0;
	
	/**
	 * Builds a combined row: processor stays null unless both inputs name the same non-null
	 * processor, and account type is always null. Each input's Residual records are re-added one
	 * by one, so the sums are rebuilt rather than copied; a null input is skipped.
	 */
	public ResidualTotals(ResidualTotals residualCNP, ResidualTotals residualRetail)
	{
		this.processor = null;
		this.accountType = null;
		
		if (residualCNP != null && residualRetail != null && residualCNP.getProcessor() != null && residualRetail.getProcessor() != null && residualCNP.getProcessor().equals(residualRetail.getProcessor()))
		{
			this.processor = residualCNP.getProcessor();
		}
		
		this.addResidual(residualCNP);
		this.addResidual(residualRetail);
	}
	
	public ResidualTotals(Residual residual)
	{
		this.processor = residual.getProcessor();
		this.accountType = residual.getAccountType();
		
		this.addResidual(residual);
	}
	
	/**
	 * Instance field initializers run before any constructor body, so this list already exists
	 * when the constructors call addResidual.
	 */
	private ArrayList<Residual>	residuals = new ArrayList<>();
	
	/**
	 * @return the string name of the Processor
	 */
	@Override
	public String toString()
	{
		if (this.processor == null)
		{
			return "Overall";
		}
		
		// processor is used as an index into GATEWAYS, so it must lie within that array's bounds.
		return CreditCardProcessingConstants.GATEWAYS[this.processor];
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	public String getKey()
	{
		// The int parameters unbox both fields, so this needs a non-null processor and account
		// type; processor 3 with account type 1 gives 3-1.
		return buildKey(this.processor, this.accountType);
	}
	
	public static String buildKey(final int processor, final int accountType)
	{
		return processor + "-" + accountType;
	}
	
	public static String buildKey(final ResidualAccount residualAccount)
	{
		// Uses the same processor-dash-account-type format as the int overload, so keys built from
		// accounts and from totals can be matched.
		return residualAccount.getProcessorId() + "-" + residualAccount.getAccountTypeId();
	}
	
	public void addResidual(ResidualTotals residualTotalsObject)
	{
		if (residualTotalsObject != null)
		{
			for (Residual residual : residualTotalsObject.getResiduals())
			{
				this.addResidual(residual);
			}
		}
	}
	
	private ArrayList<Residual> getResiduals()
	{
		return this.residuals;
	}
	
	public void addResidual(Residual residualObject)
	{
		this.residuals.add(residualObject);
		
		this.processed = this.processed + residualObject.getProcessed();
		this.residual = this.residual + residualObject.getMyResidual();
		// The ratio comes from the running sums, not from averaging ratios: processed 1000 with
		// residual 25 gives 0.025, then adding 500 processed and 10 residual gives 35 / 1500,
		// about 0.0233.
		this.percentage = this.residual / this.processed;
	}
	
	@Override
	public Vector<Object> getV(final int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			
			if (this.accountType != null)
			{
				String accountTypeString = CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[this.accountType];
				v.addElement(accountTypeString);
			}
			else
			{
				v.addElement("Totals");
			}
			
			v.addElement(this.processed);
			v.addElement(this.residual);
			v.addElement(this.percentage);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public boolean makeBackgroundGray()
	{
		return this.accountType == null;
	}
	
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		final int w = 60;
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>Processor</html>", ResidualTotals.class, null, Integer.valueOf(2), w + 15);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Account Type</html>", String.class, null, Integer.valueOf(2), w * 2);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Processed</html>", Double.class, Integer.valueOf(0), Integer.valueOf(4), 100);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Residual $</html>", Double.class, Integer.valueOf(0), Integer.valueOf(4), w);
		HBTableColumn tc7 = new HBTableColumn("<html><center>Residual %</html>", Double.class, Integer.valueOf(4), Integer.valueOf(4), w + 15);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}
	
	public Integer getProcessor()
	{
		return this.processor;
	}
	
	public void setProcessor(Integer processor)
	{
		this.processor = processor;
	}
	
	public Double getProcessed()
	{
		return this.processed;
	}
	
	/**
	 * The setters change only their own field; the next addResidual recomputes percentage from the
	 * summed processed and residual.
	 */
	public void setProcessed(Double processed)
	{
		this.processed = processed;
	}
	
	public Integer getAccountType()
	{
		return this.accountType;
	}
	
	public void setAccountType(Integer accountType)
	{
		this.accountType = accountType;
	}
	
	public Double getPercentage()
	{
		return this.percentage;
	}
	
	public void setPercentage(Double percentage)
	{
		this.percentage = percentage;
	}
	
}
