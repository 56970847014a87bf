/*
 * Immutable value holding one transaction's id, time and amount, collected by Dupes to compare
 * amounts between transactions that share a timestamp.
 */
package com.solvitor.smoke.pos.data.misc.xHelpersForUpdates;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DupeTrans
{
	//--------------------------------------------------------------------
	//Static Elements
	//--------------------------------------------------------------------
	
	private static final Logger LOGGER= LogManager.getLogger();
	
	//--------------------------------------------------------------------
	//Transaction Class
	//--------------------------------------------------------------------

	Integer id=null;
	DateTime dt=null;
	Double amount=null;
	
	public DupeTrans(Integer id, DateTime dt, Double amount)
	{
		super();
		this.id = id;
		this.dt = dt;
		this.amount = amount;
	}

	public Integer getId()
	{
		return id;
	}

	public DateTime getDt()
	{
		return dt;
	}

	public Double getAmount()
	{
		return amount;
	}
	
	public String toString()
	{
		// Gives for example "12 | 5.0 | " followed by the time; Dupes logs this text when logging
		// is requested.
		return getId()+" | "+getAmount()+" | "+getDt();
	}
}
