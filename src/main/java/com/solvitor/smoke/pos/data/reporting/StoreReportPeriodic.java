/*
 * Builds a periodic store sales report. The main constructor reads from properties which sections
 * to show, queries the database once for each figure those sections need, and caches the results
 * in fields. getRows and toString then render only the enabled sections from that snapshot. The
 * shorter constructors supply the reporting day from SmokeUtils, derive its interval, and pass
 * fixed choices for tabs and payment breakdown. Tips are the exception: toString fetches them
 * fresh through getTips on each call. send builds a report, renders it with toString and texts it
 * to users, either whole or split into SMS-sized parts.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.transaction.CreditCardTransaction;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemBasic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class StoreReportPeriodic {
	public static final int MDI_BASIC = StoreReportPeriodic.class.hashCode();

	protected static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Passed unchanged to every station-scoped query in the constructor; the constructors without
	 * a station argument leave it null.
	 */
	private ArrayList<Integer> stationIds = null;
	/**
	 * Taken once, when the object is created; every query in the constructor and in getTips goes
	 * through this one handle.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private DateTime dayForReporting;
	private double totalSalesRetail = 0;
	private double totalSalesOnline = 0;
	private double totalSalesWholesale = 0;
	private double totalTab = 0;
	private double total = 0;
	private int transactionCount = 0;
	private double transactionAverage = 0;
	private double tips = 0;
	/**
	 * Holds the whole payment section, header and leading blank lines included, ready to append as
	 * is; stays empty when neither loadPaymentBreakdown nor showBreakoutByPaymentType is set.
	 */
	private String paymentBreakDown = "";
	private LinkedList<SalesForBrand> topSellingBrands = new LinkedList<SalesForBrand>();
	private LinkedList<SalesForItem> topSellingItems = new LinkedList<SalesForItem>();
	private LinkedList<String> transactions = new LinkedList<String>();

	/**
	 * These two caller switches force the open tab total and the payment breakdown to load and
	 * display even when the matching property turns that section off.
	 */
	private boolean loadTabs = false;
	private boolean loadPaymentBreakdown = false;
	/**
	 * These initial values are only defaults: the main constructor, which every constructor
	 * reaches, replaces each show flag and count below from properties.
	 */
	private boolean showSalesRetail = true;
	private boolean showSalesOnline = true;
	private boolean showSalesWholesale = true;
	private boolean showOpenTabs = true;
	private boolean showSalesTotal = true;
	private boolean showTips = true;
	private boolean showTransactionCount = true;
	private boolean showTransactionAverage = true;
	private boolean showBreakoutByPaymentType = true;
	private boolean showTopSellingBrands = true;
	private boolean showTopSellingItems = true;
	private boolean showLatestTransactions = true;
	private Integer showTopSellingBrandsCount = 5;
	private Integer showTopSellingItemsCount = 5;
	private Integer showLatestTransactionsCount = 5;

	/**
	 * Default report: forces both the tab total and the payment breakdown, and omits the
	 * configuration hint.
	 */
	public StoreReportPeriodic() {
		this(SmokeUtils.getDayForReporting(), true, true, null, false);
	}

	/**
	 * Forces the tab total but not the payment breakdown, which then appears only when its
	 * property is on.
	 */
	public StoreReportPeriodic(boolean includeHowToConfigure) {
		this(SmokeUtils.getDayForReporting(), true, false, null, includeHowToConfigure);
	}

	/**
	 * Station-scoped report for a given day; the tab total is forced, while the payment breakdown
	 * follows its property.
	 */
	public StoreReportPeriodic(DateTime dayForReporting, ArrayList<Integer> stationIds) {
		this(dayForReporting, true, false, stationIds, false);
	}

	public StoreReportPeriodic(ArrayList<Integer> stationIds) {
		this(SmokeUtils.getDayForReporting(), true, false, stationIds, false);
	}

	public StoreReportPeriodic(DateTime dayForReporting, boolean loadTabs, boolean loadPaymentBreakdown, ArrayList<Integer> stationIds, boolean includeHowToConfigure) {
		// Derives the query interval from the day; the interval is used for wholesale payments,
		// top brands, top items and latest transactions, while the other queries take the day
		// itself.
		this(dayForReporting, SmokeUtils.getDayForReportingInterval(dayForReporting), loadTabs, loadPaymentBreakdown, stationIds, includeHowToConfigure);
	}

	/**
	 * Everything shown except tips is fetched here, so the report is a snapshot taken at
	 * construction and later database changes are not seen by getRows or toString.
	 */
	public StoreReportPeriodic(DateTime dayForReporting, HBInterval interval, boolean loadTabs, boolean loadPaymentBreakdown, ArrayList<Integer> stationIds, boolean includeHowToConfigure) {
		this.dayForReporting = dayForReporting;
		this.loadTabs = loadTabs;
		this.loadPaymentBreakdown = loadPaymentBreakdown;
		this.stationIds = stationIds;
		this.includeHowToConfigure = includeHowToConfigure;

		// Each flag defaults to true when its property is missing, so an unconfigured store gets
		// every section.
		showSalesRetail = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SALES_RETAIL"));
		showSalesOnline = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SALES_ONLINE"));
		showSalesWholesale = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SALES_WHOLESALE"));
		showOpenTabs = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_OPEN_TABS"));
		showSalesTotal = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SALES_TOTAL"));
		showTips = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TIPS"));
		showTransactionCount = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_COUNT"));
		showTransactionAverage = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_AVERAGE"));
		showBreakoutByPaymentType = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_BREAKOUT_BY_PAYMENT_TYPE"));
		showTopSellingBrands = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_BRANDS"));
		showTopSellingItems = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_ITEMS"));
		showLatestTransactions = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_LATEST_TRANSACTIONS"));
		// Each count falls back to 5 when its property is missing; it caps the list fetched below
		// and also appears in that section's title.
		showTopSellingBrandsCount = (SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_BRANDS_COUNT", 5));
		showTopSellingItemsCount = (SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_ITEMS_COUNT", 5));
		showLatestTransactionsCount = (SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_LATEST_TRANSACTIONS_COUNT", 5));

		// Retail and online are also loaded when only the total or the average is shown, since
		// both are computed from them; a figure that is skipped stays 0.
		if (showSalesRetail || showSalesTotal || showTransactionAverage) {
			double salesAsDoubleRetail = db.getTotalForDay(dayForReporting, false, true, false, stationIds);
			totalSalesRetail = salesAsDoubleRetail;
		}

		if (showSalesOnline || showSalesTotal || showTransactionAverage) {
			double salesAsDoubleOnline = db.getTotalForDay(dayForReporting, false, false, true, stationIds);
			totalSalesOnline = salesAsDoubleOnline;
		}

		// Wholesale feeds the total but not the average. The sign of the payments total is
		// flipped, so a returned -250 becomes 250 of wholesale sales.
		if (showSalesWholesale || showSalesTotal) {
			double salesAsDoubleWholesale = (-1 * db.wholesaleAccountGetPaymentsTotal(null, interval.getStart(), interval.getEnd(), null));
			totalSalesWholesale = salesAsDoubleWholesale;
		}

		if (loadTabs || showOpenTabs) {
			// The int cast drops the fraction: an open tab total of 45.80 is stored as 45.0.
			totalTab = (int) db.getOpenTabTotal();
		}

		// The total includes wholesale; when showSalesTotal is off it stays 0 even if its parts
		// were loaded.
		if (showSalesTotal) {
			total = (totalSalesRetail + totalSalesOnline + totalSalesWholesale);
		}

		// Always queried, because the count decides in getRows and toString whether anything after
		// the totals is rendered; the same day is passed as both start and end.
		transactionCount = db.getTransactionCount(dayForReporting, dayForReporting, stationIds);

		if (showTransactionAverage) {
			// Guards against division by zero when there are no transactions. Example: (300 retail
			// + 100 online) / 8 transactions = 50.00.
			if (transactionCount > 0) {
				transactionAverage = Utils.round((totalSalesRetail + totalSalesOnline) / ((double) transactionCount));
			} else {
				transactionAverage = 0;
			}

		}

		if (loadPaymentBreakdown || showBreakoutByPaymentType) {
			paymentBreakDown = "\n\nPayment Breakdown:\n";
			LinkedHashMap<Integer, Double> paymentsReceived = db.getPaymentsForDay(dayForReporting, stationIds);
			// Only payment types whose id is below the Gift Card id are listed; that type and any
			// higher id are left out of the breakdown.
			int ptGiftCard = SMoKEMetaData.getPaymentTypeIDs().get("Gift Card");
			for (Map.Entry<Integer, Double> entry : paymentsReceived.entrySet()) {
				HashMap<Integer, String> paymentTypes = SMoKEMetaData.getPaymentTypes();
				if (entry.getKey() < ptGiftCard) {
					paymentBreakDown += (paymentTypes.get(entry.getKey()) + " = " + Constants.CURRENCY.format(entry.getValue()));
					// Each share is taken against retail plus online sales only, without
					// wholesale: 150 paid in cash out of 400 of sales passes 0.375 to
					// Constants.PERCENTAGE.
					String paymentString = " [" + Constants.PERCENTAGE.format(entry.getValue() / getTotalSales()) + "]";
					paymentBreakDown += paymentString;
					paymentBreakDown += "\n";
				}
			}
		}

		if (showTopSellingBrands) {
			// Each list comes back capped at its configured count; when a section is off its list
			// keeps the empty default, which rendering does not read.
			topSellingBrands = db.salesByBrand(interval, showTopSellingBrandsCount);
		}

		if (showTopSellingItems) {
			topSellingItems = db.salesByItem(interval, showTopSellingItemsCount);
		}

		if (showLatestTransactions) {
			transactions = db.transactionGet(interval, showLatestTransactionsCount);
		}
	}

	/**
	 * Recomputes tips from the database on every call instead of reading the cached field. It sums
	 * the positive tips on the day's credit card transactions, skipping zero or lower, then adds
	 * every gratuity line for the day as it comes. The gratuity query is passed null where the
	 * constructor's queries pass stationIds.
	 */
	public double getTips() {
		// Reset first so repeated calls don't add onto the previous result.
		tips = 0;
		
		LinkedList<CreditCardTransaction> transactions = db.loadCreditCardTransactions(dayForReporting);
		for (CreditCardTransaction t : transactions) {
			if (t.getTip() > 0) {
				tips += t.getTip();
			}
		}
		
		LinkedList<TransactionLineItemBasic> transactionsGratuity = db.getGratuity(dayForReporting, dayForReporting, null);
		for (TransactionLineItemBasic t : transactionsGratuity) {
			tips += t.getTip();
		}
		return tips;
	}

	public boolean isLoadTabs() {
		return loadTabs;
	}

	public DateTime getDayForReporting() {
		return dayForReporting;
	}

	public double getTotalSalesRetail() {
		return totalSalesRetail;
	}

	public double getTotalSalesOnline() {
		return totalSalesOnline;
	}

	/**
	 * Retail plus online only; unlike getTotal it leaves out wholesale. It is the base for the
	 * payment breakdown percentages.
	 */
	public double getTotalSales() {
		return (totalSalesRetail + totalSalesOnline);
	}

	public double getTotalSalesWholesale() {
		return totalSalesWholesale;
	}

	public double getTotalTab() {
		return totalTab;
	}

	/**
	 * Returns 0 when showSalesTotal is off, since the sum is only computed in that case.
	 */
	public double getTotal() {
		return total;
	}

	/**
	 * Every constructor overwrites this default.
	 */
	private boolean includeHowToConfigure = true;

	/**
	 * Renders the cached report as separate lines, with empty strings as spacers. It follows the
	 * same sections and order as toString but has no tips line. The timestamp is the moment of
	 * rendering, not dayForReporting.
	 */
	public LinkedList<String> getRows() {
		LinkedList<String> rows = new LinkedList<String>();
		rows.add(SmokeUtils.getStore().getName());
		rows.add(Constants.TIME_FORMAT_FULL_DATE.format(System.currentTimeMillis()) + " @ " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(System.currentTimeMillis()));

		if (showSalesRetail) {
			rows.add("Retail Sales = " + Constants.CURRENCY.format(totalSalesRetail));
		}
		if (showSalesOnline) {
			rows.add("Online Sales = " + Constants.CURRENCY.format(totalSalesOnline));
		}
		if (showSalesWholesale) {
			rows.add("Wholesale Sales = " + Constants.CURRENCY.format(totalSalesWholesale));
		}
		// The tab line needs a positive total, so a loaded tab total of 0 prints nothing.
		if ((showOpenTabs || loadTabs) && totalTab > 0) {
			rows.add("Tabs = " + Constants.CURRENCY.format(totalTab));
		}
		if (showSalesTotal) {
			rows.add("Total = " + Constants.CURRENCY.format(total));
		}

		// If the count is 0 because there are no transactions, every later section is replaced by
		// "No transactions yet."
		if (transactionCount <= 0) {
			rows.add("");
			rows.add("No transactions yet.");
		} else {
			if (showTransactionCount || showTransactionAverage) {
				if (transactionCount > 0) {
					rows.add("");
					if (showTransactionCount) {
						rows.add("Trans Count = " + transactionCount);
					}
					if (showTransactionAverage) {
						rows.add("Trans Avg = " + Constants.CURRENCY.format(transactionAverage));
					}
					
				} else {
					rows.add("No transactions yet.");
				}
			}
			
			if (loadPaymentBreakdown || showBreakoutByPaymentType) {
				// The breakdown carries its own line breaks and header, so it goes in as one row
				// that spans several lines.
				rows.add(paymentBreakDown);
			}
			if (showTopSellingBrands) {
				rows.add("");
				// The title shows the configured count, not how many entries were actually
				// fetched.
				rows.add("Top " + showTopSellingBrandsCount + " Selling Brands For Today");
				if (topSellingBrands.size() > 0) {
					int i = 1;
					for (SalesForBrand sfb : topSellingBrands) {
						// Entries are numbered from 1 in the order the database returned them.
						rows.add(sfb.getLine(i++));
					}
				} else {
					rows.add("No transactions yet.");
				}
			}
			if (showTopSellingItems) {
				rows.add("");
				rows.add("Top " + showTopSellingItemsCount + " Selling Items For Today");
				if (topSellingItems.size() > 0) {
					int i = 1;
					for (SalesForItem sfi : topSellingItems) {
						rows.add(sfi.getLine(i++));
					}
				} else {
					rows.add("No transactions yet.");
				}
			}
			if (showLatestTransactions) {
				rows.add("");
				rows.add("Last " + showLatestTransactionsCount + " Transactions");
				// Notes a shortfall when fewer transactions came back than asked for: 3 of 5 adds
				// " (Only 3 Transactions Today)".
				if (transactions.size() < showLatestTransactionsCount) {
					rows.add(" (Only " + transactions.size() + " Transactions Today)");
				}
				rows.add("");
				for (String trans : transactions) {
					rows.add(trans);
				}
			}
		}
		if (includeHowToConfigure) {
			rows.add("");
			rows.add("To configure this report, go to DASHBOARD, then REPORTING, then SMS PERIODIC STORE REPORT.");
			rows.add("");
		}
		return rows;
	}

	/**
	 * Builds the same report as one newline-joined string for text messages. Unlike getRows it
	 * adds a tips line, which queries the database again through getTips every time this is
	 * called.
	 */
	@Override
	public String toString() {
		String s = SmokeUtils.getStore().getName() + "\n";
		s += Constants.TIME_FORMAT_FULL_DATE.format(System.currentTimeMillis()) + " @ " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(System.currentTimeMillis());

		if (showSalesRetail) {
			s += "\nRetail Sales = " + Constants.CURRENCY.format(totalSalesRetail);
		}
		if (showSalesOnline) {
			s += "\nOnline Sales = " + Constants.CURRENCY.format(totalSalesOnline);
		}
		if (showSalesWholesale) {
			s += "\nWholesale Sales = " + Constants.CURRENCY.format(totalSalesWholesale);
		}
		if ((showOpenTabs || loadTabs) && totalTab > 0) {
			s += "\nTabs = " + Constants.CURRENCY.format(totalTab);
		}
		if (showSalesTotal) {
			s += "\nTotal = " + Constants.CURRENCY.format(total);
		}

		if (transactionCount <= 0) {
			s += "\n\nNo transactions yet.";
		} else {
			if (showTips) {
				double tips = getTips();
				// The tip share is taken against total, which includes wholesale, while payment
				// shares use retail plus online: 40 of tips against a total of 800 passes 0.05 to
				// formatPercentage.
				s += "\n\nTips = " + Constants.CURRENCY.format(tips) + " [" + Utils.formatPercentage(2, tips / total) + "]";
			}
			if (showTransactionCount || showTransactionAverage) {
				if (transactionCount > 0) {
					s += "\n";
					if (showTransactionCount) {
						s += "\nTrans Count = " + transactionCount;
					}
					if (showTransactionAverage) {
						s += "\nTrans Avg = " + Constants.CURRENCY.format(transactionAverage);
					}
					
				} else {
					s += "\nNo transactions yet.";
				}
			}
			if (loadPaymentBreakdown || showBreakoutByPaymentType) {
				// Appended directly because paymentBreakDown already starts with its own blank
				// lines.
				s += paymentBreakDown;
			}
			if (showTopSellingBrands) {
				s += "\n\nTop " + showTopSellingBrandsCount + " Selling Brands For Today";
				if (topSellingBrands.size() > 0) {
					int i = 1;
					for (SalesForBrand sfb : topSellingBrands) {
						s += "\n" + sfb.getLine(i++);
					}
				} else {
					s += "\nNo transactions yet.";
				}
			}
			if (showTopSellingItems) {
				s += "\n\nTop " + showTopSellingItemsCount + " Selling Items For Today";
				if (topSellingItems.size() > 0) {
					int i = 1;
					for (SalesForItem sfi : topSellingItems) {
						s += "\n" + sfi.getLine(i++);
					}
				} else {
					s += "\nNo transactions yet.";
				}
			}
			if (showLatestTransactions) {
				s += "\n\nLast " + showLatestTransactionsCount + " Transactions";
				if (transactions.size() < showLatestTransactionsCount) {
					s += " (Only " + transactions.size() + " Transactions Today)";
				}
				s += "\n";
				for (String trans : transactions) {
					s += "\n" + trans;
				}
			}
		}
		if (includeHowToConfigure) {
			s += "\n\nTo configure this report, go to DASHBOARD, then REPORTING, then SMS PERIODIC STORE REPORT.";
			s += "\n";
		}
		return s;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public double getTransactionAverage() {
		return transactionAverage;
	}

	/**
	 * When offline, no report is built and an error is shown instead. Otherwise a fresh report is
	 * built with the one-argument constructor and sent under the periodic_sales_report key. It
	 * goes as one text unless the property is set to false, in which case each part from
	 * Utils.splitTextForSMS goes as its own message.
	 */
	public static void send(boolean includeHowToConfigure) {
		if (SmokeUtils.isConnectedToInternet()) {
			StoreReportPeriodic tr = new StoreReportPeriodic(includeHowToConfigure);
			String s = tr.toString();
			boolean sendAsOneMessage = (SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SALES_SEND_AS_ONE_MESSAGE"));

			if (sendAsOneMessage) {
				SmokeUtils.sendMessageToUsersAsText("periodic_sales_report", "", s);
			} else {
				LinkedList<String> lines = Utils.splitTextForSMS(s);
				for (String message : lines) {
					SmokeUtils.sendMessageToUsersAsText("periodic_sales_report", "", message);
				}
			}
		} else {
			Utils.showMessageError("Periodic Store Report Not Sent!<br><br>Not connected to internet.");
		}
	}

	/**
	 * Only hides the three list sections in getRows and toString; their data was already fetched
	 * by the constructor, so this must be called before rendering to have any effect.
	 */
	public void setBasic() {
		showTopSellingBrands = false;
		showTopSellingItems = false;
		showLatestTransactions = false;
	}
}
