/*
 * Collects one company's orders into per-calendar-year lists and keeps running all-time and
 * per-year money totals as orders are added one at a time through addPurchaseOrder. The
 * constructor seeds an empty list and a zero total for every year from the first sales year up to
 * the current year, and addPurchaseOrder fills those maps and the scalar totals. Nothing is ever
 * removed, so totals only accumulate, and the getters return the live maps held in the fields.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class CompanyPurchaseOrders
{
	private static final Logger	LOGGER					= LogManager.getLogger();
	private Company									company					= null;
	private HashMap<Integer, LinkedList<OrderSuperClass>>	ordersByYear			= new HashMap<Integer, LinkedList<OrderSuperClass>>();
	private HashMap<Integer, Double>				shippingByYear			= new HashMap<Integer, Double>();

	private double									total					= 0d;
	private int										totalPOCount			= 0;
	private double									totalShipping			= 0d;
	private double									totalDiscounts			= 0d;
	private double									totalWithShippingAndDiscount	= 0d;

	private HashMap<Integer, Double> totalsByYear = new HashMap<Integer, Double>();

	public CompanyPurchaseOrders(Company company, int firstYear)
	{
		this.company = company;

		for (int i = SmokeUtils.getFirstYearOfSales(); i <= new DateTime().getYear(); i++)
		{
			ordersByYear.put(i, new LinkedList<OrderSuperClass>());
			totalsByYear.put(i, 0d);
		}
	}

	public void addPurchaseOrder(final OrderSuperClass order, boolean calculateStats)
	{
		// The inventory date wins; the date the order was placed is used only when that date is
		// null and the order is a PurchaseOrder.
		DateTime					dt	= order.getDateToUseForCalculatingInventory();
		if (dt == null && order instanceof PurchaseOrder)
		{
			PurchaseOrder				po	= (PurchaseOrder)order;
			dt = po.getDateOrderPlaced();
		}
		if(dt !=  null)		
		{
			// Only pre-built years have a list, so a date outside first-sales-year..now gets a
			// new list and a zero total here.
			LinkedList<OrderSuperClass>	ordersForYear	= ordersByYear.get(dt.getYear());
			if (ordersForYear == null)
			{
				ordersForYear = new LinkedList<OrderSuperClass>();
				totalsByYear.put(dt.getYear(), 0d);
			}
			ordersForYear.add(order);
			ordersByYear.put(dt.getYear(), ordersForYear);
	
			// With calculateStats false the order is still filed, counted and added to
			// totalWithShippingAndDiscount, but the pre-shipping total, shipping, discounts and
			// per-year maps are left untouched.
			if(calculateStats){
				Double						shippingForYear	= shippingByYear.get(dt.getYear());
				if (shippingForYear == null)
					shippingForYear = 0d;
				shippingForYear += order.getTotalShipping();
	
				shippingByYear.put(dt.getYear(), shippingForYear);
	
				// Never null here: every year that has a list also has a totals entry, either from
				// the constructor or from the zero put above, so the unboxing below cannot fail.
				Double						totalForYear	= totalsByYear.get(dt.getYear());
	
				total += order.getTotalWithoutShippingAndTax();
				totalForYear += order.getTotalWithoutShippingAndTax();
	
				totalsByYear.put(dt.getYear(), totalForYear);
				
				totalShipping += order.getTotalShipping();
				
				totalDiscounts += order.getTotalDiscounts();
			}
			totalWithShippingAndDiscount += order.getTotal();
			
			totalPOCount++;
		}else{
			// Undated orders are logged and dropped: not filed, not counted, and no total changes.
			LOGGER.error("PO-" + order.getId() + " does not have a date. Status is " + order.getStatus());
			return;
		}
	}

	public Company getCompany()
	{
		return company;
	}

	public HashMap<Integer, LinkedList<OrderSuperClass>> getOrdersByYear()
	{
		return ordersByYear;
	}

	public HashMap<Integer, Double> getShippingByYear()
	{
		return shippingByYear;
	}

	public double getAllTimeTotalWithoutShippingAndDiscount()
	{
		return total;
	}
	
	public double getAllTimeTotalWithShippingAndDiscount()
	{
		return totalWithShippingAndDiscount;
	}

	public int getTotalPOCount()
	{
		return totalPOCount;
	}

	public double getTotalShipping()
	{
		return totalShipping;
	}

	public double getTotalDiscounts()
	{
		return totalDiscounts;
	}
	
	/**
	 * A year that was never seeded and never received an order returns 0 rather than null.
	 */
	public double getTotalForYear(int year)
	{
		Double d = totalsByYear.get(year);
		if(d == null)
			return 0d;
		else
			return d;
	}
}
