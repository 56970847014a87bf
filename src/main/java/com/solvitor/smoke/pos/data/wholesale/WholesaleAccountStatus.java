/*
 * Computes a wholesale account statement for a date range and an invoice-status filter once, at
 * construction, and exposes the results through getters. calculate loads the account's initial
 * balance, invoices, payments and trades. It then sums the invoice detail rows of the loaded
 * invoices with SQL and combines everything into an amount due. The object holds a snapshot, since
 * nothing recalculates after the constructor.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class WholesaleAccountStatus
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	private WholesaleAccount wa = null;
	private LinkedHashSet<String> statusFilter = null;
	private DateTime start = null;
	private DateTime end = null;
	private LinkedHashMap<Integer, WholesaleInvoice> invoices = new LinkedHashMap<Integer, WholesaleInvoice>();
	
	double initialBalance = 0.0;
	double invoiceTotal = 0.0;
	private int invoiceCount = 0;
	private double payments = 0.0;
	private double trades = 0.0;
	private double paymentsAndTrades = 0.0;
	private double taxCollected = 0.0;
	private double amountDue = 0.0;
	private boolean includeThoseWithoutAnInvoiceDate = true;
	
	public WholesaleAccountStatus(WholesaleAccount wa, LinkedHashSet<String> statusFilter, DateTime start, DateTime end, boolean includeThoseWithoutAnInvoiceDate)
	{
		this.wa = wa;
		this.statusFilter = statusFilter;
		this.start = start;
		this.end = end;
		this.includeThoseWithoutAnInvoiceDate = includeThoseWithoutAnInvoiceDate;
		
		// Runs last so that every filter field is set before calculate reads it.
		calculate();
	}
	
	

	private void calculate()
	{
		LOGGER.info("Calculating Totals");
		LOGGER.info("start = " + start);
		LOGGER.info("end = " + end);
		LOGGER.info("statusFilter = " + statusFilter);

		//Load invoices
		Integer idForSearch = null;
		// Account ids of -1 or lower are passed to the invoice search as null instead of an id.
		if (wa.getId() > -1)
		{
			idForSearch = wa.getId();
		}
		
		LOGGER.info("Loading initial balance");
		initialBalance = wa.getInitialBalance();

		LOGGER.info("Loading Invoices");
		invoices = SmokeUtils.getDB().getInvoices(idForSearch, statusFilter, start, end, includeThoseWithoutAnInvoiceDate);
	
		LOGGER.info("Loading Payments");
		//Load payments
		payments = wa.getPayments(start, end);
	
		LOGGER.info("Loading Trades");
		//Load trades
		trades = wa.getTrades(start, end);
	
		//Calculate totals
		LOGGER.info("Calculating Totals");
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (WholesaleInvoice wi : invoices.values())
		{
			ids.add(wi.getId());
		}
		String invoiceIds = Utils.convertCollectionToString(ids);
		
		// All three queries are limited to the detail rows of the invoices just loaded, joined
		// into an IN list. qIC counts detail rows, not invoices, and qTC sums only the rows whose
		// itemId is -101.
		String qIT = "select sum(totalCost) from invoicedetails where parentId in (" + invoiceIds + ")";
		String qIC = "select count(*) from invoicedetails where parentId in (" + invoiceIds + ")";
		String qTC = "select sum(totalCost) from invoicedetails where itemId = -101 and parentId in (" + invoiceIds + ")"; 

		invoiceTotal += SmokeUtils.getDB().getDoubleResultZeroIfNull(qIT, null);
		taxCollected += SmokeUtils.getDB().getDoubleResultZeroIfNull(qTC, null);
		// The compound assignment narrows the double count to int implicitly.
		invoiceCount += SmokeUtils.getDB().getDoubleResultZeroIfNull(qIC, null);
		
		invoiceTotal = Utils.round(invoiceTotal);
		payments = Utils.round(payments);
		// Trades are rounded and negated while payments keep their sign. For example, invoiceTotal
		// 500, payments 200 and trades 50 give paymentsAndTrades 150 and, with an initial balance
		// of 0, an amountDue of 650.
		trades = -1d * Utils.round(trades);
		paymentsAndTrades = payments + trades;
		amountDue = invoiceTotal + paymentsAndTrades + initialBalance;
	}
	
	public WholesaleAccount getWa()
	{
		return wa;
	}

	public DateTime getStart()
	{
		return start;
	}

	public DateTime getEnd()
	{
		return end;
	}

	public LinkedHashMap<Integer, WholesaleInvoice> getInvoices()
	{
		return invoices;
	}

	public double getInvoiceTotal()
	{
		return invoiceTotal;
	}

	public int getInvoiceCount()
	{
		return invoiceCount;
	}

	public double getPayments()
	{
		return payments;
	}

	public double getTrades()
	{
		return trades;
	}

	public double getPaymentsAndTrades()
	{
		return paymentsAndTrades;
	}

	public double getAmountDue()
	{
		return amountDue;
	}

	public double getInitialBalance()
	{
		return initialBalance;
	}

	public double getTaxCollected()
	{
		return taxCollected;
	}
}
