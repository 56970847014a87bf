/*
 * Wraps one transaction, either an invoice or a payment, together with a running balance so both
 * kinds can share one account-history table. getMetaData defines the columns and getV builds a
 * matching row: the transaction's basic columns with a due-date cell inserted second, then notes,
 * an optional balance and a hidden reference to the wrapper. Callers set the running total;
 * nothing here computes it. compareTo puts the newest dates first, and getForegroundColor and
 * makeBackgroundRed defer to the wrapped transaction.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HBInvoiceAndPaymentWithRunningTotal extends HBObject implements Comparable<HBInvoiceAndPaymentWithRunningTotal>
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * The two metadata indexes come from the class hash code, so they differ from each other by
	 * one; the second leaves out the balance column.
	 */
	public static final int MDI_BASIC = HBInvoiceAndPaymentWithRunningTotal.class.hashCode();
	public static final int MDI_BASIC_WITHOUT_RUNNING_TOTAL = HBInvoiceAndPaymentWithRunningTotal.class.hashCode() + 1;
	
	/**
	 * This wrapper reads from the transaction but does not save it.
	 */
	private HBTransaction trans = null;
	private double runningTotal = 0;
	
	public HBInvoiceAndPaymentWithRunningTotal(HBTransaction trans, double runningTotal)
	{
		super(trans.getId());
		this.trans = trans;
		this.runningTotal = runningTotal;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = HBTransaction.getMetaData(user, callback, metaDataIndex);
		// Clears the inherited object column so the hidden object column can be added as the very
		// last column, after the ones added here.
		data.clearObjectColumn();
		
		HBTableColumn shippedColumn = new HBTableColumn("<html><center>Shipped</html>", 
				Boolean.class, null, 0, 100);
		data.addColumn(shippedColumn);
		
		HBTableColumn notesColumn = new HBTableColumn("<html><center>Notes</html>", 
				String.class, null, 2, 300);
		data.addColumn(notesColumn);
		
		// getV skips the runningTotal value under the same test, so the columns and row values
		// stay aligned.
		if (metaDataIndex != MDI_BASIC_WITHOUT_RUNNING_TOTAL)
		{
			HBTableColumn balanceColumn = new HBTableColumn("<html><center>Balance</html>", 
					Double.class, 0, 4, 100);
			data.addColumn(balanceColumn);
		}
		
		HBTableColumn objectColumn = new HBTableColumn("<html><center>Object</html>", 
				HBInvoiceAndPaymentWithRunningTotal.class, null, 4, 100);
		objectColumn.setHidden();
		objectColumn.setAsObjectColumn();
		
		data.addColumn(objectColumn);
		
		data.setSetAutoCreateRowSorter(true);
		
		return data;
	}
	
	public Integer getType()
	{
		return trans.getType();
	}
	
	public boolean isInvoice()
	{
		return trans instanceof HBInvoice;
	}
	
	public boolean isPayment()
	{
		return trans instanceof HBPayment;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		
		if (trans instanceof HBInvoice)
		{
			// After the due date is inserted at index 1, the invoice row has the same shape as a
			// payment row, which gets a null at that index.
			v.addAll(trans.getV(HBInvoice.MDI_BASIC));
			
			DateTime dueDate = Utils.parseDateTime(Constants.TIME_FORMAT_FULL_DATE, ((HBInvoice) trans).getDueDateTime());
			
			v.insertElementAt(dueDate, 1);
			
			HBInvoice inv = (HBInvoice) trans;
			
			String notes = inv.getNotes();
			
			// A note that equals the default description for module 0 counts as empty. Shipping
			// service and tracking number are then appended with spaces, so notes "Rush", service
			// "Ground" and tracking "123" give "Rush Ground 123".
			if (notes == null)
				notes = "";
			else if (notes.equals(ModuleFactory.getModuleName(0) + " Invoice"))
				notes = "";
			else
				notes = notes + " ";
			
			if (inv.getShippingService() != null)
			{
				notes = notes + inv.getShippingService() + " ";
			}
			
			if (inv.getTrackingNumber() != null)
				notes = notes + inv.getTrackingNumber();
			
			v.addElement(notes);
		}
		else if (trans instanceof HBPayment)
		{
			Vector<Object> vPayment = trans.getV(HBPayment.MDI_BASIC);
			vPayment.insertElementAt(null, 1);
			
			v.addAll(vPayment);
			v.addElement(trans.getNotes());
		}
		
		if (metaDataIndex != MDI_BASIC_WITHOUT_RUNNING_TOTAL)
			v.add(runningTotal);
		
		// The wrapper itself fills the hidden object column, which lets the table map a row back
		// to its wrapper.
		v.add(this);
		
		return v;
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public void setRunningTotal(double runningTotal)
	{
		this.runningTotal = runningTotal;
	}
	
	public double getDiscount()
	{
		if (trans instanceof HBInvoice)
			return ((HBInvoice) trans).getDiscount();
		else
			return 0;
	}
	
	public double getInvoiceOrPaymentTotal()
	{
		// A transaction that is neither kind returns a fixed large negative value rather than a
		// total.
		if (trans instanceof HBInvoice)
			return ((HBInvoice) trans).getTotal();
		else if (trans instanceof HBPayment)
			return ((HBPayment) trans).getTotal();
		else
			return -99999999.9;
	}
	
	public DateTime getDate()
	{
		// An invoice gives its creation date parsed to day precision and a payment gives its
		// payment date; an invoice without a creation date gives null.
		if (trans instanceof HBInvoice)
			return ((HBInvoice) trans).getCreationDateTime();
		else if (trans instanceof HBPayment)
			return ((HBPayment) trans).getPaymentDate();
		else
			return null;
	}
	
	public HBInvoice getInvoice()
	{
		if (trans instanceof HBInvoice)
			return (HBInvoice) trans;
		else
			return null; //not an invoice
	}
	
	public HBPayment getPayment()
	{
		if (trans instanceof HBPayment)
			return (HBPayment) trans;
		else
			return null; //not a payment
	}
	
	public double getRunningTotal()
	{
		return runningTotal;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof HBInvoiceAndPaymentWithRunningTotal)
		{
			HBInvoiceAndPaymentWithRunningTotal passedIn = (HBInvoiceAndPaymentWithRunningTotal) obj;
			
			// Requires the same id and the same kind, so an invoice and a payment that share an id
			// are not equal.
			if (passedIn.getId().equals(getId()) && (passedIn.isInvoice() && isInvoice() || passedIn.isPayment() && isPayment()))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * sorts by date descending; on equal dates invoices are greater than payments,
	 * otherwise ids are compared descending
	 */
	@Override
	public int compareTo(HBInvoiceAndPaymentWithRunningTotal o)
	{
		LOGGER.trace("");
		LOGGER.trace("Comparing: " + this.toString() + " & Passed In " + o.toString());
		
		int result = 0;
		
		// Both dates must be non-null, because equals and compareTo are called on o.getDate().
		if (o.getDate().equals(getDate())) //datetimes must be equal
		{
			LOGGER.trace("Dates are equal");
			if (o.isInvoice() && !isInvoice())
			{
				LOGGER.info(o.getId() + " is an invoice and " + getId() + " is not.");
				// Only the sign of the ±500 matters to sorting.
				result = -500;
			}
			else if (!o.isInvoice() && isInvoice())
			{
				LOGGER.trace(getId() + " is an invoice and " + o.getId() + " is not.");
				result = 500;
			}
			else //both invoice or both payment. Compare by keys (id)
			{
				LOGGER.trace("Both invoice or both payment - comparing IDs");
				// The operands are reversed so that higher ids sort first.
				result = o.getId().compareTo(id);
			}
		}
		else
		{
			LOGGER.trace("Dates are not equal. Comparing those.");
			return o.getDate().compareTo(getDate());
		}
		
		return result;
	}

	@Override
	public boolean makeBackgroundRed()
	{
		return trans.makeBackgroundRed();
	}
	
	@Override
	public Color getForegroundColor()
	{
		// Red-background rows get white text. Payments show green when the total is non-null and
		// not zero, and red otherwise. Invoices get null, meaning the default color.
		Color c = null;
		
		if (makeBackgroundRed())
		{
			c = Color.WHITE;
		}
		else if (getPayment() != null)
		{
			Double total = getPayment().getTotal();
			
			if (total != null && total != 0.00)
			{
				c = Constants.GREEN;
			}
			else
			{
				c = Constants.RED;
			}
		}
		return c;
	}
	
	@Override
	public String toString()
	{
		return trans.toString();
	}
	
	public String getKey()
	{
		// The key combines the date with the transaction's string form, so two entries with the
		// same date and the same text produce the same key.
		return getDate() + "|" + toString();
	}
	
	public String getDebugString()
	{
		return "ID: " + getId() + " | Invoice/Payment Total: " + getInvoiceOrPaymentTotal() + " | Running Total: " + getRunningTotal();
	}

	public void setDevIsViewing()
	{
		trans.setDevIsViewing();
	}
	
	/**
	 * Passes the send on to whichever transaction is wrapped; anything else is ignored.
	 */
	public void send()
	{
		if (isInvoice())
		{
			HBInvoice hbi = getInvoice();
			if (hbi != null)
				hbi.send();
		}
		else if (isPayment())
		{
			HBPayment hbp = getPayment();
			if (hbp!= null)
				hbp.send();
		}
	}
}
