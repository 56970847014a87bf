/*
 * Collects the transactions that share one timestamp, keyed by its milliseconds. getAllTrueDupes
 * reports whether every collected transaction has the same amount, logging them if asked.
 */
package com.solvitor.smoke.pos.data.misc.xHelpersForUpdates;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Dupes
{
	//--------------------------------------------------------------------
	//Static Members
	//--------------------------------------------------------------------
	
	private static final Logger LOGGER=LogManager.getLogger();

	ArrayList<DupeTrans> transactions= new ArrayList<DupeTrans>();
	DateTime dt=null;
	
	public Dupes(DateTime dt)
	{
		super();
		this.dt = dt;
	}
	
	public Long getKey()
	{
		// Requires a non-null dt, because it is unboxed here to epoch milliseconds.
		return dt.getMillis();
	}
	
	public void addTransaction(DupeTrans t)
	{
		transactions.add(t);
	}
	
	public DateTime getDateTime()
	{
		return dt;
	}
	
	/**
	 * An empty list or a single transaction gives true. A null amount never becomes the reference,
	 * but a null amount after a reference is set counts as a mismatch. The loop stops at the first
	 * mismatch, so later transactions are not logged even when log is true. For example, amounts
	 * 5.0, 5.0, 6.0 give false, and 6.0 is the last one logged.
	 */
	public boolean getAllTrueDupes(boolean log)
	{
		boolean same=true;
		Double amount=null;
		
		for(DupeTrans t :transactions)
		{
			if(log)
				LOGGER.info(t);
			
			if(amount==null)
				amount=t.getAmount();
			else if(!amount.equals(t.getAmount()))
			{
				LOGGER.debug(amount+" ???? "+t.getAmount());
				same=false;
				
				break;
			}
		}
		
		return same;
	}
	
	public ArrayList<DupeTrans> getTransactions()
	{
		return transactions;
	}
	
	public DateTime getDt()
	{
		return dt;
	}
}
