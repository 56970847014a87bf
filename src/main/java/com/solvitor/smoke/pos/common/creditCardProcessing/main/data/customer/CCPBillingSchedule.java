/*
 * Holds one billing-schedule record as string fields filled through setters, and turns it into a
 * row for an HBObject table. getTableMetaData builds the columns and getV must emit cells in the
 * same order. In dev mode there is a leading key cell, then the object itself (shown through
 * toString as the method name), the amount as a Double, the frequency and the next date. Both
 * methods branch on the same metaDataIndex, so adding or moving a column in one needs the same
 * change in the other.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CCPBillingSchedule extends HBObject
{
	/**
	 * Both indexes come from the class object's identity hash, so they are only meaningful inside
	 * one running JVM; compare them, never store them. The dev index is that hash plus one, which
	 * keeps the two distinct.
	 */
	public static final int MDI_BASIC = CCPBillingSchedule.class.hashCode();
	public static final int MDI_BASIC_DEV_MODE = CCPBillingSchedule.class.hashCode()+1;
	/**
	 * Every field is text and stays null until its setter runs; only amount is converted, and only
	 * when getV builds a row.
	 */
	private String key = null;
	private String type = null;
	private String paymethodKey = null;
	private String methodName = null;
	private String amount = null;
	private String currencyCode = null;
	private String description = null;
	private String enabled = null;
	private String frequency = null;
	private String nextDate = null;
	private String numleft = null;
	private String orderid = null;
	private String receiptNote = null;
	private String sendReceipt = null;
	private String source = null;
	private String startDate = null;
	private String tax = null;
	private String user = null;
	private String username = null;
	private String skipCount = null;
	
	public void setKey(String key)
	{
		this.key = key;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public void setPaymethodKey(String paymethodKey)
	{
		this.paymethodKey = paymethodKey;
	}
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}
	public void setAmount(String amount)
	{
		this.amount = amount;
	}
	public void setCurrencyCode(String currencyCode)
	{
		this.currencyCode = currencyCode;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public void setEnabled(String enabled)
	{
		this.enabled = enabled;
	}
	public void setFrequency(String frequency)
	{
		this.frequency = frequency;
	}
	public void setNextDate(String nextDate)
	{
		this.nextDate = nextDate;
	}
	public void setNumleft(String numleft)
	{
		this.numleft = numleft;
	}
	public void setOrderid(String orderid)
	{
		this.orderid = orderid;
	}
	public void setReceiptNote(String receiptNote)
	{
		this.receiptNote = receiptNote;
	}
	public void setSendReceipt(String sendReceipt)
	{
		this.sendReceipt = sendReceipt;
	}
	public void setSource(String source)
	{
		this.source = source;
	}
	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}
	public void setTax(String tax)
	{
		this.tax = tax;
	}
	public void setUser(String user)
	{
		this.user = user;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	public void setSkipCount(String skipCount)
	{
		this.skipCount = skipCount;
	}
	public String getKey()
	{
		return key;
	}
	public String getType()
	{
		return type;
	}
	public String getPaymethodKey()
	{
		return paymethodKey;
	}
	public String getMethodName()
	{
		return methodName;
	}
	public String getAmount()
	{
		return amount;
	}
	public String getCurrencyCode()
	{
		return currencyCode;
	}
	public String getDescription()
	{
		return description;
	}
	public String getEnabled()
	{
		return enabled;
	}
	public String getFrequency()
	{
		return frequency;
	}
	public String getNextDate()
	{
		return nextDate;
	}
	public String getNumleft()
	{
		return numleft;
	}
	public String getOrderid()
	{
		return orderid;
	}
	public String getReceiptNote()
	{
		return receiptNote;
	}
	public String getSendReceipt()
	{
		return sendReceipt;
	}
	public String getSource()
	{
		return source;
	}
	public String getStartDate()
	{
		return startDate;
	}
	public String getTax()
	{
		return tax;
	}
	public String getUser()
	{
		return user;
	}
	public String getUsername()
	{
		return username;
	}
	public String getSkipCount()
	{
		return skipCount;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// The key cell is added only for the dev index, matching getTableMetaData, which adds
		// keyColumn only for that index.
		if(metaDataIndex == MDI_BASIC_DEV_MODE)
		{
			v.addElement(key);
		}
		// The row object itself fills the name column, which renders it through toString, so the
		// method name is what appears.
		v.addElement(this);
		try
		{
			// A null amount or text such as "abc" leaves an empty cell instead.
			Double d = Double.parseDouble(amount);
			v.addElement(d);
		}
		catch(NumberFormatException | NullPointerException ex)
		{
			// Adding null rather than skipping the cell keeps frequency and next date in their own
			// columns.
			v.addElement(null);
		}
		v.addElement(frequency);
		v.addElement(nextDate);
		return v;
	}
	
	@Override
	public String toString()
	{
		// Returns null when no method name has been set, which leaves the name cell empty.
		return methodName;
	}
	
	/**
	 * keyColumn is always built but is only added for the dev index; any other index, including
	 * MDI_BASIC, gives the four columns name, amount, frequency and next date.
	 */
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback,	int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);		
		HBTableColumn keyColumn = new HBTableColumn("<html><center>Key</html>", 			String.class, 				null, 				0, 		200);
		HBTableColumn nameColumn = new HBTableColumn("<html><center>Name</html>", 			CCPBillingSchedule.class, 	null, 				null, 	150);
		HBTableColumn amountColumn = new HBTableColumn("<html><center>Amount</html>", 		Double.class, 				0, 					4, 		50);
		HBTableColumn frequencyColumn = new HBTableColumn("<html><center>Frequency</html>", String.class, 				null, 				0, 		150);
		HBTableColumn nextDateColumn = new HBTableColumn("<html><center>Next Date</html>", 	String.class, 				null, 				0, 		50);
		// The name column is the one that receives the object itself from getV, so it is the one
		// marked as the object column.
		nameColumn.setAsObjectColumn();
		if(metaDataIndex == MDI_BASIC_DEV_MODE)
		{
			data.addColumn(keyColumn);
		}
		data.addColumn(nameColumn);
		data.addColumn(amountColumn);
		data.addColumn(frequencyColumn);
		data.addColumn(nextDateColumn);
		nextDateColumn.setBackgroundColorForColumnFromObject();
		// Only one schedule row can be selected at a time.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setFontSize(20);
		return data;
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		// Basic callers get the non-dev layout, without the key column.
		return MDI_BASIC;
	}
}
