/*
 * Holds one customer's sales summary as a table row: name, account level, transaction count,
 * total, average ticket and the time of the last transaction. getV supplies values in the same
 * order as the columns built by getMetaData. The lazily looked-up account level drives both the
 * level-name column and the three background-color checks.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class TopCustomer extends HBObject
{
	/**
	 * Compared against by getMetaData; it comes from the class hash code, not from a fixed number.
	 */
	public static final int MDI_BASIC = TopCustomer.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private String 		firstName;
	private String 		lastName;
	private Integer		accountLevelId;
	private int 		transactionCount;
	private double 		transactionTotal;
	private double 		averageTicket;
	private DateTime    lastTransaction;
	
	/**
	 * The account id is passed to the superclass as this object's id, and toString and
	 * getAccountIdInteger read it back from there.
	 */
	public TopCustomer(Integer accountId, String firstName, String lastName, Integer accountLevelId, int transactionCount, double transactionTotal, double averageTicket, DateTime lastTransaction)
	{
		super(accountId);
		this.firstName = firstName;
		this.lastName = lastName;
		this.accountLevelId = accountLevelId;
		this.transactionCount = transactionCount;
		this.transactionTotal = transactionTotal;
		this.averageTicket = averageTicket;
		this.lastTransaction = lastTransaction;
	}

	/**
	 * The account level name is empty when there is no level to show, which includes level id 1.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(firstName);
		v.addElement(lastName);
		String accountLevelName = "";
		AccountLevel m = getAccountLevel();
		if (m != null)
		{
			accountLevelName = m.getName();
		}
		v.addElement(accountLevelName);
		v.addElement(transactionCount);
		v.addElement(transactionTotal);
		v.addElement(averageTicket);
		v.addElement(lastTransaction);
		return v;
	}
	
	/**
	 * Caches the level after the first lookup that finds one.
	 */
	private AccountLevel accountLevel = null;
	/**
	 * A level with id 1 is treated the same as having no level, so it gets an empty name and a
	 * yellow background. A null result is not cached, so the lookup runs again on each call.
	 */
	private AccountLevel getAccountLevel()
	{
		if (accountLevel == null && accountLevelId != null)
		{
			accountLevel = AccountLevels.getAccountLevel(accountLevelId);
			if (accountLevel != null && accountLevel.getId().equals(1))
			{
				accountLevel = null;
			}
		}
		return accountLevel;
	}
	
	/**
	 * Gray marks an active level that is not a membership. An inactive level turns on none of the
	 * three colors.
	 */
	@Override
	public boolean makeBackgroundGray()
	{
		AccountLevel m = getAccountLevel();
		return (m != null && m.isActive() == true && m.isMembership() == false);
	}
	
	@Override
	public boolean makeBackgroundGreen()
	{
		AccountLevel m = getAccountLevel();
		return (m != null && m.isActive() == true && m.isMembership() == true);
	}
	
	/**
	 * Yellow covers a missing level id, a lookup that finds nothing, and level id 1.
	 */
	@Override
	public boolean makeBackgroundYellow()
	{
		AccountLevel m = getAccountLevel();
		return (m == null);
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(getId());
	}
	
	/**
	 * Returns null for any index other than MDI_BASIC. Multiple-interval selection lets several
	 * customers be chosen at once.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>ID<br>&nbsp;<br>&nbsp;",TopCustomer.class,null,0,50);
			HBTableColumn t1 = new HBTableColumn("<html><center>First Name",String.class,null,0,200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Last Name",String.class,null,0,200);
			HBTableColumn tAccountLevel = new HBTableColumn("<html><center>Account Level",String.class,null,0,200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Transaction<br>Count",Integer.class,null,0,100);
			HBTableColumn t4 = new HBTableColumn("<html><center>Transaction<br>Total",Double.class,0,4,100);
			HBTableColumn t5 = new HBTableColumn("<html><center>Average<br>$/Ticket",Double.class,0,4,100);
			HBTableColumn t6 = new HBTableColumn("<html><center>Last<br>Transaction",DateTime.class,72,0,200);
			
			t0.setAsObjectColumn();
			
			data.addColumn(t0);data.addColumn(t1);data.addColumn(t2);data.addColumn(tAccountLevel);data.addColumn(t3);data.addColumn(t4);
			data.addColumn(t5);data.addColumn(t6);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			return data;
		}
		return null;
	}

	@Override
	public Integer getAccountIdInteger()
	{
		return id;
	}

}
