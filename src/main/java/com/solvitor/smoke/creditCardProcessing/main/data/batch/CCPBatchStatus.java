/*
 * Holds the state of one card-processing batch for an account and supplies it as a row for an HB
 * table. One constructor stores ready-made text. The other takes numeric values, formats
 * epoch-second times as text and maps status code 1 to OPEN and any other code to CLOSING. The
 * type, reference number, totals and sequence fields stay null until their setters are called.
 * getV and getMetaData agree on a two-column row: the object itself, then the key.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.batch;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CCPBatchStatus extends HBObject {
	
	/**
	 * Derived from the class's hash code, so the value can differ from one run to the next. It
	 * only tells the basic layout apart within a running program and is not a stable stored value.
	 */
	public static int MDI_BASIC = CCPBatchStatus.class.hashCode();

	/**
	 * Only OPEN and CLOSING are produced by the numeric constructor, and isOpen tests against OPEN
	 * alone.
	 */
	public static final String CLOSING = "closing";
	public static final String OPEN = "open";
	
	//get/set
	private Integer creditCardAccountId = null;
	private String type = null;
	private String key = null;
	private String batchRefNum = null;
	private String opened = null;
	private String status = null;
	private String scheduled = null;
	private Double totalAmount = null;
	private Integer totalCount = null;
	private Double salesAmount = null;
	private Integer salesCount = null;
	private Double voidsAmount = null;
	private Integer voidsCount = null;
	private Double refundsAmount = null;
	private Integer refundsCount = null;
	private String sequence = null;
	
	/**
	 * Stores all five values exactly as given, with no formatting or status mapping.
	 */
	public CCPBatchStatus(Integer creditCardAccountId, String key, String opened, String status, String scheduled) {
		
		this.creditCardAccountId = creditCardAccountId;
		this.key = key;
		this.opened = opened;
		this.status = status;
		this.scheduled = scheduled;
		
	}
	
	/**
	 * opened and scheduled are treated as epoch seconds and formatted as text.
	 */
	public CCPBatchStatus(Integer creditCardAccountId, Integer batchNum, Integer opened, Integer status, Integer scheduled)
	{
		this.creditCardAccountId = creditCardAccountId;
		this.key = String.valueOf(batchNum);
		// The value is widened to long before multiplying by 1000 so large second counts do not
		// overflow int. The formatter is given milliseconds, so opened = 90 becomes 90000 ms. A
		// null opened leaves the field null.
		if (opened != null) this.opened = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(opened.longValue() * 1000L);
		// Only the code 1 counts as open; 0, 2 or any other number is stored as CLOSING.
		if (status == 1) this.status = OPEN;
		else this.status = CLOSING;
		// Converted the same way as opened, and left null when no value is given.
		if (scheduled != null) this.scheduled = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(scheduled.longValue() * 1000L);
	}

	//get/set
	public void setType(String type)
	{
		this.type = type;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public void setBatchRefNum(String batchRefNum)
	{
		this.batchRefNum = batchRefNum;
	}
	
	public void setOpened(String opened)
	{
		this.opened = opened;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public void setScheduled(String scheduled)
	{
		this.scheduled = scheduled;
	}
	
	public void setTotalAmount(Double totalAmount)
	{
		this.totalAmount = totalAmount;
	}
	
	public void setTotalCount(Integer totalCount)
	{
		this.totalCount = totalCount;
	}
	
	public void setSalesAmount(Double salesAmount)
	{
		this.salesAmount = salesAmount;
	}
	
	public void setSalesCount(Integer salesCount)
	{
		this.salesCount = salesCount;
	}
	
	public void setVoidsAmount(Double voidsAmount)
	{
		this.voidsAmount = voidsAmount;
	}
	
	public void setVoidsCount(Integer voidsCount)
	{
		this.voidsCount = voidsCount;
	}
	
	public void setRefundsAmount(Double refundsAmount)
	{
		this.refundsAmount = refundsAmount;
	}
	
	public void setRefundsCount(Integer refundsCount)
	{
		this.refundsCount = refundsCount;
	}
	
	public void setSequence(String sequence)
	{
		this.sequence = sequence;
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public String getBatchRefNum()
	{
		return batchRefNum;
	}
	
	public String getOpened()
	{
		return opened;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getScheduled()
	{
		return scheduled;
	}
	
	public Double getTotalAmount()
	{
		return totalAmount;
	}
	
	public Integer getTotalCount()
	{
		return totalCount;
	}
	
	public Double getSalesAmount()
	{
		return salesAmount;
	}
	
	public Integer getSalesCount()
	{
		return salesCount;
	}
	
	public Double getVoidsAmount()
	{
		return voidsAmount;
	}
	
	public Integer getVoidsCount()
	{
		return voidsCount;
	}
	
	public Double getRefundsAmount()
	{
		return refundsAmount;
	}
	
	public Integer getRefundsCount()
	{
		return refundsCount;
	}
	
	public String getSequence()
	{
		return sequence;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.add(key);
		return v;
	}
	
	public String toString()
	{
		// The account name is looked up through Processor on every call rather than stored, so the
		// text follows the current account data.
		return Processor.getCreditCardAccountById(creditCardAccountId).getName();
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		// Only MDI_BASIC produces a layout; any other index returns null.
		if (metaDataIndex == CCPBatchStatus.MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn tObject = new HBTableColumn("<html><center>Credit Card<br>Account</html>", CCPBatchStatus.class, null, 2, 350);
			HBTableColumn tStatus = new HBTableColumn("<html><center>Status</html>", String.class, null, 2, 350);
			HBTableColumn tKey = new HBTableColumn("<html><center>Key</html>", String.class, null, 0, 200);
			HBTableColumn tOpened = new HBTableColumn("<html><center>Opened</html>", String.class, null, 0, 50);
			HBTableColumn tScheduled = new HBTableColumn("<html><center>Scheduled</html>", String.class, null, 0, 50);
			HBTableColumn tTranCount = new HBTableColumn("<html><center>Tran<br>Count</html>", Integer.class, null, 0, 50);
			HBTableColumn tTranAmount = new HBTableColumn("<html><center>Tran<br>Amount</html>", Double.class, null, 0, 50);
			// Marks the first column as holding the row object itself, the entry getV puts first.
			tObject.setAsObjectColumn();
			// Only the account and key columns are added, in the same order as the values in getV.
			data.addColumn(tObject);
			data.addColumn(tKey);
			data.setFontSize(20);
			// Single selection lets the table pick at most one batch row at a time.
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;

		} else return null;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public boolean isOpen()
	{
		// A null status returns false, since the constant is the receiver of equals.
		return OPEN.equals(status);
	}
}
