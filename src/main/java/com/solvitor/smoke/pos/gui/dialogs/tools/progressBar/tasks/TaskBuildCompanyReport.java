/*
 * Builds a purchase-order report per company and runs as a progress-bar task. Each company's
 * purchase orders and returns for the start–end period are loaded into a CompanyPurchaseOrders,
 * which groups them by year. The map is keyed by company name and passed through Utils.sortByKey.
 * doInBackground then writes one HTML table per company, with a row for each year that has orders
 * from firstYear through the current year, followed by a totals row. The finished HTML goes to
 * Utils.emailOrPrint. Progress is held between 1 and 99 while loading and set to 100 when
 * doInBackground ends, even after an exception.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPurchaseOrders;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class TaskBuildCompanyReport extends TaskForProgressBar {

	private HBUser user = null;
	private Component c = null;
	/**
	 * Keyed by integer; a null argument is replaced with every active company from the database,
	 * so the field is not null after construction.
	 */
	private LinkedHashMap<Integer, Company> companies = null;
	private DateTime start = null;
	private DateTime end = null;
	private boolean breakoutShipping = false;
	/**
	 * The default is always overwritten in the constructor by the start year. It sets the first
	 * year row and is passed to each CompanyPurchaseOrders.
	 */
	private int firstYear = 2013;
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	public TaskBuildCompanyReport(final HBUser user, Component c, LinkedHashMap<Integer, Company> companies, final DateTime start, final DateTime end, boolean breakoutShipping) {
		super("Building company reports...");

		this.user = user;
		this.c = c;
		this.companies = companies;
		if (null == this.companies)
			this.companies = db.getCompaniesOnlyActiveMap();

		this.start = start;
		this.end = end;
		// Precondition: start must not be null, or the constructor throws here.
		firstYear = start.getYear();
		
		this.breakoutShipping = breakoutShipping;
	}

	/**
	 * Any exception is printed and swallowed, so the bar still reaches 100 and no report is
	 * produced.
	 */
	public Void doInBackground() {
		try {
			setMajorTaskDescription("Retrieving all POs for " + companies.size() + " Companies...");
			
			HashMap<String, CompanyPurchaseOrders> purchaseOrdersByCompany = getPurchaseOrdersByCompany();
			purchaseOrdersByCompany = sort(purchaseOrdersByCompany);
			
			setMajorTaskDescription("Calculating Purchase Order statistics...");

			HTMLEmail report = new HTMLEmail();
			report.addLineBold("Orders for " + SmokeUtils.getStore().getName());
			report.addLineBreak();
			report.addLineBreak();
			
			report.addLineBreak();

			for (CompanyPurchaseOrders cpo : purchaseOrdersByCompany.values()) {
				
				setMajorTaskDescription("Evaluating " + cpo.getCompany() + " [" + cpo.getCompany().getId() + "]...");
				LOGGER.info(getMajorTaskDescription());

				LinkedList<String> header = new LinkedList<String>();
				LinkedList<Integer> columnWidths = new LinkedList<Integer>();
				
				header.add("Year");
				header.add("Count");
				header.add("Total");
				columnWidths.add(150);
				columnWidths.add(150);
				columnWidths.add(150);
				
				// The Shipping column is optional, so each year row adds its shipping cell in the
				// same place under the same flag.
				if (breakoutShipping) {
					header.add("Shipping");
					columnWidths.add(150);					
				}
				
				header.add("First Order");
				columnWidths.add(250);

				HTMLTable t = new HTMLTable(cpo.getCompany().getName(), header, columnWidths);

				HashMap<Integer, LinkedList<OrderSuperClass>> orders = cpo.getOrdersByYear();

				double overallTotal = 0;
				int overallPOCount = 0;
				double overallShipping = 0;

				// Years with no orders get no row at all. The range ends at the current calendar
				// year, not at the end date.
				for (int y=firstYear; y<=new DateTime().getYear(); y++) {

					LinkedList<OrderSuperClass> ordersForYear = orders.get(y);

					if (null != ordersForYear) {
						double totalForYear = 0;

						DateTime firstOrder = null;

						for (OrderSuperClass o : ordersForYear) {
							
							// With shipping broken out, totals exclude shipping and tax, so the
							// percentage is shipping over the net amount. For example, 50 shipping
							// on 1000 passes a ratio of 0.05 to formatPercentage.
							if (breakoutShipping)
								totalForYear += o.getTotalWithoutShippingAndTax();												
							else
								totalForYear += o.getTotal();
							
							DateTime dt = o.getDateToUseForCalculatingInventory();
							if (dt == null && o instanceof PurchaseOrder) {
								// No inventory date; fall back to the date the order was placed
								PurchaseOrder po = (PurchaseOrder)o;
								dt = po.getDateOrderPlaced();
							}
							
							// Keeps the earliest non-null date. A null date never replaces a found
							// date, and a later real date replaces a null start.
							if (firstOrder == null || (dt != null && dt.isBefore(firstOrder))) {
								firstOrder = dt;
							}
						}
						
						Double shipping = cpo.getShippingByYear().get(y);
						double shippingPercentage = 0;
						// Missing shipping counts as zero. The ratio stays 0 when the year's total
						// is zero, which avoids dividing by zero.
						if (shipping == null)
							shipping = 0.00;
						else if (totalForYear != 0) {
							shippingPercentage = shipping / totalForYear;
						}

						LinkedList<Object> row = new LinkedList<Object>();
						
						row.add(y);
						row.add(ordersForYear.size());
						row.add(Constants.CURRENCY.format(totalForYear));
						
						if (breakoutShipping)
							row.add(Constants.CURRENCY.format(shipping) + " [" + Utils.formatPercentage(2, shippingPercentage) + "] ");

						// When no order has a date, the row has no First Order cell and is one
						// cell shorter than the header.
						if (firstOrder != null)
							row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(firstOrder.getMillis()));

						t.addRow(row);

						overallShipping += shipping;

						overallTotal += totalForYear;
						overallPOCount += ordersForYear.size();
					}
				}

				report.addLineBreak();

				double overallShippingPercentage = 0;
				// The overall ratio is computed only for a positive total, so a zero or negative
				// total shows 0.
				if (overallTotal > 0)
					overallShippingPercentage = overallShipping / overallTotal;

				LinkedList<Object> rowCompanyTotals = new LinkedList<Object>();
				rowCompanyTotals.add("Totals");
				rowCompanyTotals.add(overallPOCount);
				rowCompanyTotals.add(Constants.CURRENCY.format(overallTotal));
				rowCompanyTotals.add(Constants.CURRENCY.format(overallShipping) + " [" + Utils.formatPercentage(2, overallShippingPercentage) + "] ");

				t.addRow(rowCompanyTotals);

				report.addTable(t);
			}

			setMajorTaskDescription("Saving results to file...");

			String fileName = "PurchaseOrders-";

			// With one company, the file name uses that company's name, then the formatted start
			// date, a dash and the end date. Otherwise it uses AllCompanies.
			if (companies != null && companies.size() == 1)
				fileName += companies.values().iterator().next().getName();
			else
				fileName += "AllCompanies";

			fileName += Constants.TIME_FORMAT_FULL_DATE.format(start.getMillis()) +
					"-" +
					Constants.TIME_FORMAT_FULL_DATE.format(end.getMillis());

			Utils.emailOrPrint(user, c, "Purchase Order Report", "Purchase Order Report", report.getEmailContent(), fileName, 0, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setProgressBarValue(100);
		return null;
	}
	
	/**
	 * The cast requires Utils.sortByKey to return a HashMap or a subclass.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, CompanyPurchaseOrders> sort(HashMap<String, CompanyPurchaseOrders> purchaseOrdersByCompany) {
		return (HashMap<String, CompanyPurchaseOrders>) Utils.sortByKey(purchaseOrdersByCompany);
	}

	/**
	 * Builds one entry per company, keyed by name, so two companies with the same name collapse
	 * into the last one. It also drives progress from 1 toward 99.
	 */
	private HashMap<String, CompanyPurchaseOrders> getPurchaseOrdersByCompany() {
		setProgressBarValue(1);

		setMajorTaskDescription("Collecting Purchase Orders [" +
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(start.getMillis()) +
				"-" +
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(end.getMillis()) +
				"]"
				);

		LinkedHashMap<String, CompanyPurchaseOrders> purchaseOrdersByCompany = new LinkedHashMap<String, CompanyPurchaseOrders>(); 

		for (Company c : companies.values()) {
			CompanyPurchaseOrders cpo = new CompanyPurchaseOrders(c, firstYear);
			purchaseOrdersByCompany.put(c.getName(), cpo);
		}

		// This is the progress denominator. With one company it stays 1, so the bar jumps straight
		// to the 99 cap. With more, it is the period's purchase-order count, so after 50 of 200
		// orders i is 51 and progress is 25.
		double size = purchaseOrdersByCompany.size();

		if (purchaseOrdersByCompany.size() > 1) 
			size = db.purchaseOrderGetCountForPeriod(start, end);

		// i starts at 1 and is incremented before use, so the first order already counts as
		// 2/size.
		double i = 1;

		for (CompanyPurchaseOrders cpo : purchaseOrdersByCompany.values()) {
			LOGGER.info("Loading POs for " + cpo.getCompany().getName());

			ArrayList<String> statusFilter = PurchaseOrder.getStatusPurchaseOrderAll();
			LinkedList<OrderSuperClass> pos = db.getPurchaseOrdersAndReturns(cpo.getCompany().getId(), statusFilter, start, end, "dateOrderReceived", "dateReturned", false);

			setMinorTaskDescription(cpo.getCompany().getName());

			// Orders without a company are logged and skipped but still advance progress.
			for (OrderSuperClass order : pos) {
				if (order.getCompanyOrWholesaleAccount() == null)
					LOGGER.error("Purchase Order or Return missing Company - ID=" + order.getId());
				else
					cpo.addPurchaseOrder(order, true);

				i = i + 1;

				int percent = (int)((i / size) * 100.0);

				// Clamped to 1..99 so that only the end of doInBackground sets 100.
				if (percent < 1)
					percent = 1;
				else if (percent >= 100)
					percent = 99;

				setProgressBarValue(percent);
			}
		}

		return purchaseOrdersByCompany;
	}
	
	@Override
	public boolean getShowPercentage() {
		return true;
	}
}
