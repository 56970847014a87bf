/*
 * Holds one payment made to a company, optionally tied to an order identified by type and id,
 * together with a free-text audit log. getV and getMetaData describe the seven-column table row.
 * updateLog appends a timestamped entry and writes the whole log through SmokeUtils.getDB(). The
 * no-arg constructor leaves the id null, the company and user -1, and the amount 0, for the
 * setters to fill.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class CompanyPayment extends HBObject
{	
	//-----------------------------------------------------------------------------------------------------
	// Static Elements
	//-----------------------------------------------------------------------------------------------------
	
	private static final Logger LOGGER= LogManager.getLogger();
	
	/**
	 * Class identity hash, stable only within one JVM run. getV produces a row only for this
	 * index.
	 */
	public static final int MDI_BASIC= CompanyPayment.class.hashCode();
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	//-----------------------------------------------------------------------------------------------------
	//Members 
	//-----------------------------------------------------------------------------------------------------
	
	private int companyId=-1;
	/**
	 * Index into Constants.ORDER_TYPES, used when the order is displayed.
	 */
	private Integer orderType=null;	
	private Integer orderId=null;
	private int paymentType=-1;
	private DateTime dateTime=null;	
	private double amount=0;	
	private String referenceNumber=null;	
	private String notes=null;
	private int userId=-1;
	
	/**
	 * Accumulated audit text. If it is null, the first updateLog call starts it with the text
	 * "null".
	 */
	private String log=null;
	
	//-----------------------------------------------------------------------------------------------------
	//Constructor 
	//-----------------------------------------------------------------------------------------------------
	
	public CompanyPayment(Integer id,int companyId, Integer orderType, Integer orderId, int paymentType, DateTime dateTime, double amount, String referenceNumber, String notes, int userId, String log)
	{
		super(id);
		this.companyId=companyId;
		this.orderType = orderType;
		this.orderId=orderId;
		this.paymentType=paymentType;
		this.dateTime=dateTime;
		this.amount=amount;
		this.referenceNumber=referenceNumber;
		this.notes=notes;
		this.userId=userId;
		this.log=log;
	}
	
	public CompanyPayment()
	{
		super(null);
	}
	
	//-----------------------------------------------------------------------------------------------------
	//Getters & Setters
	//-----------------------------------------------------------------------------------------------------

	public int getCompanyId()
	{
		return companyId;
	}
	
	public void setCompanyId(int companyId)
	{
		this.companyId=companyId;
	}
	
	public KeyValuePair getOrder()	// Key is order type, value is id
	{
		// Either part may be null when no order is set.
		return new KeyValuePair(orderType,orderId);
	}
	
	public void setOrder(Integer orderType, Integer orderId)	 
	{
		this.orderType=orderType;
		this.orderId=orderId;
	}
	
	public int getPaymentType()
	{
		return paymentType;
	}
	
	public void setPaymentType(int paymentType)
	{
		this.paymentType=paymentType;
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}
	
	public void setDateTime(DateTime dateTime)
	{
		this.dateTime=dateTime;
	}

	public double getAmount()
	{
		return amount;
	}
	
	public void setAmount(double amount)
	{
		this.amount=amount;
	}
	
	public String getReferenceNumber()
	{
		return referenceNumber;
	}
	
	public void setReferenceNumber(String referenceNumber)
	{
		this.referenceNumber=referenceNumber;
	}
	
	public String getNotes()
	{
		return notes;
	}
	
	public void setNotes(String notes)
	{
		this.notes=notes;
	}
	
	public int getUserId()
	{
		return userId;
	}
	
	public void setUserId(int userId)
	{
		this.userId=userId;
	}
	public String getLog()
	{
		return log;
	}
	
	public void setLog(String log)
	{
		this.log=log;
	}
	
	//-----------------------------------------------------------------------------------------------------
	//Other
	//-----------------------------------------------------------------------------------------------------
	
	public Vector<Object> getV(int vectorIndex)
	{
		if(vectorIndex==MDI_BASIC)
			return getV_Basic();
		
		// Any other index produces no row.
		return null;
	}
	//----------------
	private Vector<Object> getV_Basic()
	{
		Vector<Object> v=new Vector<Object>();
				
		v.addElement(this);

		// Looks up the company in the database once per row build, and uses the result without a
		// null check.
		Company c=SmokeUtils.getDB().getCompany(companyId);
		v.addElement(c.getName());
		
		// Only orderId is checked, so orderType must then be a valid index. For example, orderType
		// 1 with orderId 42 shows ORDER_TYPES[1] + "42".
		if(orderId!=null)
		{
			String type=Constants.ORDER_TYPES[orderType];
			
			type=type+orderId;
			
			v.addElement(type);
		}
		else
			v.addElement("None Set.");
		
		v.addElement(dateTime);
				
		// Converts the stored payment type number to its display name.
		String paymentTypeString=SMoKEMetaData.getPaymentTypes().get(paymentType);
		v.addElement(paymentTypeString);
		
		// Boxed to a Double to match the Double column t5.
		v.addElement(amount);
		
		v.addElement(referenceNumber);
		
		return v;
	}
	//-----------------
	@Override
	public String toString()
	{
		// Shown in the object column t0, and reads "null" for a payment that has no id yet.
		return String.valueOf(id);
	}
	//------------------
	public void updateLog(HBUser user, String newLog)
	{
		// Each entry reads "user @ time -> text" followed by a blank line. The in-memory log is
		// updated before the whole text is written to the database.
		log+=user.toString()+" @ "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis())+" -> "+newLog+"\n\n";
		
		SmokeUtils.getDB().companyPaymentUpdateLog(getId(), log);
	}
	//------------------
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Column order must match getV_Basic: payment, company, order, date, type, amount,
		// reference.
		HBTableColumn t0= new HBTableColumn("<html><center>Payment<br>ID</html>",CompanyPayment.class,null,0,50);
		t0.setAsObjectColumn();
		
		HBTableColumn t1= new HBTableColumn("<html><center>Company</html>",String.class,null,null,400);
		HBTableColumn t2= new HBTableColumn("<html><center>Order</html>",String.class,null,0,75);
		HBTableColumn t3= new HBTableColumn("<html><center>Date</html>",DateTime.class,67,0,null);
		HBTableColumn t4= new HBTableColumn("<html><center>Type</html>",String.class,null,0,null);
		HBTableColumn t5= new HBTableColumn("<html><center>Amount</html>",Double.class,0,4,null);
		HBTableColumn t6= new HBTableColumn("<html><center>Reference</html>",String.class,null,null,300);
		
		
		HBTableMetaData data=new HBTableMetaData(user, callback,metaDataIndex);
				
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		data.addColumn(t5);
		data.addColumn(t6);

		return data;
	}
}
