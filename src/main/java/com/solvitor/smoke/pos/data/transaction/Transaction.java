/*
 * Models one point-of-sale sale: its money totals, line items, payments grouped by payment type
 * id, and the context of who made it, where, and in which account. It is persisted through the
 * HBObjectDB pattern, where getQueryBuilder names the columns and getPreparedStatement binds
 * values in the same order. getV and getMetaData together produce one report-table row and its
 * matching columns, both shaped by the same show flags. recalculateTaxAndSave rebuilds the totals
 * from the items with TransactionNumbers, refits comp payment amounts to the new total, and then
 * writes the transaction and its saved line items back to the database.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptPackingList;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardInformation;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskTransactionAllCompsRemoveTax;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Totals are held as plain doubles and stay as stored until recalculateTaxAndSave or
 * setCostProfitTotal overwrites them; the item list and payment map are held by reference, not
 * copied.
 */
public class Transaction extends HBObjectDB {
	private static final Logger LOGGER = LogManager.getLogger();

	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_VOIDED = 1;

//metaData
	public static final int MDI_BASIC = Transaction.class.hashCode();

	/**
	 * MDI_BASIC comes from the hash code of the Class object, an identity value that is fixed for
	 * one run, so it only works as an in-process key and must not be persisted.
	 */
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}

	/**
	 * Indexed directly by status value, so getStatusString accepts 0 to 3 and throws
	 * ArrayIndexOutOfBoundsException for anything else.
	 */
	private static String [] statusStrings = {"Complete","Voided", "Refund", "Partial Refund"};


	private DateTime timestamp = null;
	private DateTime dayOfBusiness = null;
	private int status = STATUS_COMPLETE;
	/**
	 * A new transaction starts with all money fields at zero; they are filled either by the
	 * loading constructor or by recalculateTaxAndSave.
	 */
	private double discount=0, subtotal=0, tax=0, roundUpAmount=0, cost = 0, profit  =0;
	private double total=0;
	private Integer accountId = null;
	private int employeeId = -1;
	private LinkedList<TransactionItem> items = new LinkedList<>();
	/**
	 * Keys are payment type ids, resolved to names through SMoKEMetaData, and each value lists the
	 * payments of that type in insertion order.
	 */
	private LinkedHashMap<Integer, LinkedList<Payment>> payments = new LinkedHashMap<>();
	private Double tip = 0.0D;
	private Double totalWithTip = 0.0D;
	private String itemString = "";
	/**
	 * Stays null until calculate or setItemsInformationBasic sets it, so getItemsCount can hand a
	 * null to the table row.
	 */
	private Integer itemCount = null;
	private Integer taxExemptId = null;
	private String notes = null;
	private IDScanResult birthday = null;
	private Integer traceId = null;
	private Integer storeId = null;
	private Integer stationId = null;
	/**
	 * Written as its own column; setCostProfitTotal is the only method here that sets it to true.
	 */
	private boolean updated = false;
	private boolean takeout = true;

	/**
	 * Builds a new, unsaved sale with a null id, stamped with the current time. The business day
	 * is derived from that time, and the store and station are taken from the running station.
	 */
	public Transaction(Integer accountId, int employeeId, int tableIndex) {
		super(null);
		timestamp = new DateTime();
		dayOfBusiness = SmokeUtils.getDayForReporting(timestamp.getMillis());
		this.accountId = accountId;
		this.tableIndex = tableIndex;
		this.employeeId = employeeId;
		this.storeId = SmokeUtils.getStoreId();
		this.stationId = SmokeUtils.getStationDatabaseId();
	}

	/**
	 * Loads a stored transaction into table index 0 by delegating to the full constructor.
	 */
	public Transaction(Integer id, DateTime timestamp, DateTime dayOfBusiness, int status, double discount, double cost, double profit, double subtotal, double tax, double roundUpAmount, double total, Integer accountId, int employeeId, Double tip, Double totalWithTip, Integer taxExemptId, String notes, IDScanResult birthday, Integer traceId, Integer storeId, Integer stationId, boolean updated,boolean takeout) {
		this(0, id, timestamp, dayOfBusiness, status, discount, cost, profit, subtotal, tax, roundUpAmount, total, accountId, employeeId, tip, totalWithTip, taxExemptId, notes, birthday, traceId, storeId, stationId, updated,takeout);
	}

	/**
	 * Restores every persisted field as given; items and payments stay empty until setItems and
	 * setPayments are called.
	 */
	public Transaction(int tableIndex, Integer id, DateTime timestamp, DateTime dayOfBusiness, int status, double discount, double cost, double profit, double subtotal, double tax, double roundUpAmount, double total, Integer accountId, int employeeId, Double tip, Double totalWithTip, Integer taxExemptId, String notes, IDScanResult birthday, Integer traceId, Integer storeId, Integer stationId, boolean updated,boolean takeout) {
		super(id);
		this.tableIndex = tableIndex;
		this.timestamp = timestamp;
		this.dayOfBusiness = dayOfBusiness;
		this.status = status;
		this.discount = discount;
		this.cost = cost;
		this.profit = profit;
		this.subtotal = subtotal;
		this.tax = tax;
		this.roundUpAmount = roundUpAmount;
		this.total = total;
		this.employeeId = employeeId;
		this.accountId = accountId;
		this.tip = tip;
		this.totalWithTip = totalWithTip;
		this.taxExemptId = taxExemptId;
		this.notes = notes;
		this.birthday = birthday;
		this.traceId = traceId;
		this.storeId = storeId;
		this.stationId = stationId;
		this.updated = updated;
		this.takeout = takeout;
	}


	/**
	 * Builds one report row. Its values must appear in exactly the order that getMetaData adds its
	 * columns, with the show flags set through setShowParams matching the ones passed there. Any
	 * other index yields a one-element row holding "ERROR".
	 */
	@Override
	public Vector<Object> getV(int vectorIndex) {
		Vector <Object> v = new Vector<>();
		if(vectorIndex == MDI_BASIC) {
			// The object itself fills the ID column, which getMetaData marks as an object column;
			// toString makes it display as the id.
			v.add(this);
			v.add(dayOfBusiness);
			v.add(timestamp);
			if(showItems) {
				v.add(getItemsCount());
				v.add(getItemsString());
			}
			v.add(discount);
			v.add(subtotal);
			double tips = 0;
			String paymentString = "";
			// A single pass builds the payment text and sums the tips, and only
			// PaymentCreditRetail payments add to the tip. For example, credit payments of 20 with
			// a 3 tip plus cash of 10 give tips of 3.
			for(Map.Entry<Integer, LinkedList<Payment>> payment: payments.entrySet()) {
				for(Payment amount: payment.getValue()) {
					if(amount != null) {
						paymentString += SMoKEMetaData.getPaymentTypes().get(payment.getKey()) + "[" + amount.getAmount() + "] | ";
						if(amount instanceof PaymentCreditRetail) {
							PaymentCreditRetail pcd = (PaymentCreditRetail)amount;
							tips += pcd.getTipAmount();
						}
					}
				}
			}
			v.add(tax);
			if(showTips) {v.add(tips);	}
			if(showCommission) {v.add(getCommission());}
			if(showCostAndProfit) {v.add(cost);	v.add(profit);}
			// The Total column is the stored total plus the tips summed above, not getTotal, so no
			// sign flip is applied here.
			v.add(total+tips);
			if(showPayments) {
				// Each payment appends " | ", and the text is cut at the last separator. With no
				// payments lastIndexOf returns -1; if the cut then throws, the catch logs it and
				// the empty string is shown.
				try {paymentString=Utils.stringShorten(paymentString, paymentString.lastIndexOf(" | "));}
				catch(StringIndexOutOfBoundsException e) {LOGGER.info("NO PAYMENTS FOUND FOR TRANSACTION ID " + id);}
				v.add(paymentString);
			}
			if(showAccountInformation) {
				v.add(SmokeUtils.getDB().accountGetName(accountId,true));
			}
			if(showEmployeeInformation) {v.add(SMoKEMetaData.getUserName(employeeId));}


		} else {v.addElement("ERROR");}
		return v;
	}

	/**
	 * Cached after the first lookup; if the database returns null, the next call queries again.
	 */
	private Double commission = null;
	public Double getCommission() {
		if(commission==null) {
			commission = SmokeUtils.getDB().commissionGetForTransaction(id);
		}
		return commission;
	}

	@Override
	public Integer getTransactionId() {return id;}

	/**
	 * Derives itemCount and itemString from the items. The count is the sum of quantities, not the
	 * number of lines, so lines with quantities 2 and 3 give 5. For an empty list it only logs,
	 * which leaves both values as they were.
	 */
	private void calculate() {
		if(items.size() > 0) {
			itemCount = 0;
			// items without a timestamp carry only counts, so details are loaded on demand
			if(items.get(0).getDateTime() == null) {
				for(TransactionItem itemInLoop : items) {itemCount+=itemInLoop.getQuantity();}
				itemString = "CLICK TO LOAD DATA FOR " + getItemsCount() + " ITEMS.";
			} else {
				for(TransactionItem itemInLoop : items) {
					itemCount += itemInLoop.getQuantity();
					itemString += itemInLoop.getShortDisplay();
					itemString += ", ";
				}
				// Removes the trailing ", " from the last item, so items shown as "A" and "B" end
				// as "A, B".
				itemString = Utils.stringRemoveCharactersFromEnd(itemString, 2);
			}
		} else {LOGGER.info("NO ITEMS ON TRANSACTION ID: " + id);}
	}

	private Integer getItemsCount() {return itemCount;}
	private String getItemsString() {return itemString;}
	/**
	 * The pair carries the count as its key and the description as its value; any other types fail
	 * the casts with ClassCastException.
	 */
	public void setItemsInformationBasic(KeyValuePair kvp) {
		itemString = (String)kvp.getValue();
		itemCount = (Integer)kvp.getKey();
	}

	public double getCost() {return cost;	}
	public double getProfit() {return profit;	}
	public double getDiscount() {return discount;}
	public double getSubtotal() {return subtotal;}
	/**
	 * When a line has item id -1, the sign is flipped, so a stored total of 50 is reported as -50.
	 */
	public double getTotal() {
		if(isAccountIncrease()) {return total* -1D;}
		return total;
	}
	public double getRoundUpAmount() {return roundUpAmount;}
	@Override
	public Integer getAccountIdInteger() {return accountId;}
	/**
	 * Only this setter refreshes itemCount and itemString; addItem appends without recalculating
	 * them.
	 */
	public void setItems(LinkedList<TransactionItem> items) {
		this.items = items;
		calculate();
	}
	public LinkedList<TransactionItem> getItems() {
		return items;
	}
	public LinkedList<ReceiptItem> getReceiptItems() {
		LinkedList<ReceiptItem> ri = new LinkedList<>();
		for(TransactionItem ti : getItems()) {ri.add(new ReceiptItem(ti));}
		return ri;
	}
	/**
	 * Prints a packing list for the current items and account, stamped with the time of printing.
	 * A missing printer is passed to the exception's own handle method instead of being thrown.
	 */
	public void packingListPrint(HBUser user) {
		LinkedList<ReceiptItem> receiptItems = getReceiptItems();
		Integer accountId = getAccountIdInteger();
		ReceiptPackingList r = new ReceiptPackingList(new DateTime(), SmokeUtils.getDB().getAccountWithDetails(accountId), null, null, null, null, receiptItems, null, user);

		try {
			ReceiptPrinter.printX(r);
		} catch(ExceptionPrinterMissing e) {e.handle();}
	}
	/**
	 * True as soon as any line is a membership item according to AccountLevel, or has item id -1.
	 */
	public boolean isAccountIncreaseOrMembership() {
		for(TransactionItem i : items) {
			if(AccountLevel.isMembership(i.getItemId()) || i.getItemId() == -1) {
				return true;//membership or -1 loyalty increase item
			}
		}return false;
	}
	public boolean isAccountIncrease() {
		for(TransactionItem i : items) {
			if(i.getItemId() == -1) {
				return true;//-1 loyalty increase item
			}
		}return false;
	}
	public void setPayments(LinkedHashMap<Integer, LinkedList<Payment>> payments) {
		this.payments = payments;
	}
	public LinkedHashMap<Integer, LinkedList<Payment>> getPayments() {
		return payments;
	}
	/**
	 * Collects the payments of four fixed credit card types in that order. Each of the four names
	 * must exist in the payment type id map, because unboxing a missing id throws
	 * NullPointerException.
	 */
	public LinkedList<Payment> getCreditCardPayments() {
		LinkedList<Payment> creditCardPayments = new LinkedList<>();
		String [] paymentTypes = {"Credit Card [Retail]", "Credit Card [CNP]", "Credit Card On File [Retail]", "Credit Card On File [CNP]"};
		for(String s : paymentTypes) {
			int paymentTypeId = SMoKEMetaData.getPaymentTypeIDs().get(s);
			LinkedList<Payment> paymentsForType = payments.get(paymentTypeId);
			if(paymentsForType != null) {
				creditCardPayments.addAll(paymentsForType);
			}
		}

		return creditCardPayments;
	}
	public DateTime getTimestamp() {	return timestamp;	}
	public DateTime getDayOfBusiness() {	return dayOfBusiness;	}
	public int getEmployeeId() {	return employeeId;	}

	@Override public String toString() {return String.valueOf(id);}
	/**
	 * Does not update itemCount or itemString; call setItems to refresh them.
	 */
	public void addItem(TransactionItem ti) {items.add(ti);}
	public double getTax() {return tax;	}
	public Double getTip() {return tip;	}
	public Double getTotalWithTip() {return totalWithTip;}
	public int getStatus() {
		return status;
	}
	public static String getStatusString(int status) {return statusStrings[status];}
	public void setStatus(int status) {
		this.status = status;
	}
	public Integer getTaxExemptId() {return taxExemptId;}
	public void setTaxExemptId(Integer taxExemptId) {this.taxExemptId = taxExemptId;}

	/**
	 * Returns false on the first entry whose key differs from paymentType and whose list is
	 * non-null; an empty map gives true.
	 */
	public boolean arePaymentsOnlyThisType(int paymentType) {
		boolean onlyOneType = true;
		for (Map.Entry<Integer, LinkedList<Payment>> e : getPayments().entrySet()) {
			if (e.getKey() != paymentType && e.getValue() != null && payments.size() > 0) {
				return false;
			}
		}

		return onlyOneType;
	}
	/**
	 * Counts single payments across all types, so two cash payments and one card payment give 3.
	 */
	public int getPaymentCount() {
		int x = 0;
		for (LinkedList<Payment> payments : getPayments().values()) {
			x += payments.size();
		}
		return x;
	}

	/**
	 * These flags only affect getV; getMetaData takes its own copies as arguments, so both must be
	 * given the same values.
	 */
	private boolean showPayments = true;
	private boolean showItems = true;
	private boolean showAccountInformation = true;
	private boolean showEmployeeInformation = true;
	private boolean showCostAndProfit = true;
	private boolean showTips = true;
	private boolean showCommission = true;
	public void setShowParams(boolean showPayments, boolean showItems, boolean showAccountInformation, boolean showEmployeeInformation, boolean showCostAndProfit, boolean showTips, boolean showCommission) {
		this.showPayments = showPayments;
		this.showItems = showItems;
		this.showAccountInformation = showAccountInformation;
		this.showEmployeeInformation = showEmployeeInformation;
		this.showCostAndProfit = showCostAndProfit;
		this.showTips = showTips;
		this.showCommission = showCommission;
	}
	/**
	 * Defines the columns, in the order getV fills them, for the basic index and returns null for
	 * any other index. Optional columns are added only when their flag is set.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, boolean showPayments, boolean showItems, boolean showAccountInformation, boolean showEmployeeInformation, boolean showCostAndProfit, boolean showTips, boolean showCommission) {
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, MDI_BASIC);

			HBTableColumn idColumn = new HBTableColumn("<html>ID<br>&nbsp;</html>", Transaction.class, null,  null, null);
			HBTableColumn dayOfBusinessColumn = new HBTableColumn("Day of Business", DateTime.class, 67, 0, 125);
			HBTableColumn timestampColumn = new HBTableColumn("Date & Time", DateTime.class, 70, 0, 185);
			HBTableColumn tItemCount = new HBTableColumn("<html>Item<br>Count</html>", Integer.class, 1, 0, 40);
			HBTableColumn tItemDescription = new HBTableColumn("Description", String.class, null, null, 600);
			HBTableColumn discountColumn = new HBTableColumn("Discount", Double.class, 0, 4, null);
			HBTableColumn subtotalColumn = new HBTableColumn("Subtotal", Double.class, 0, 4, null);
			HBTableColumn taxColumn = new HBTableColumn("Sales Tax", Double.class, 0, 4, null);
			HBTableColumn tTip = new HBTableColumn("Tip", Double.class, 0, 4, null);
			HBTableColumn tCommission = new HBTableColumn("Commission", Double.class, 0, 4, null);
			HBTableColumn tCost = new HBTableColumn("Cost", Double.class, 0, 4, null);
			HBTableColumn tProfit = new HBTableColumn("Profit", Double.class, 0, 4, null);
			HBTableColumn tTotal = new HBTableColumn("Total", Double.class, 0, 4, null);
			HBTableColumn tPayment = new HBTableColumn("<html>Payment<br>Method</html>", String.class, null, null, 125);
			HBTableColumn tAccount = new HBTableColumn("Account", String.class, null, null, 150);
			HBTableColumn tEmployee = new HBTableColumn("Employee", String.class, null, null, null);

			idColumn.setAsObjectColumn();
			data.setFontSize(12);
			data.addColumn(idColumn);
			data.addColumn(dayOfBusinessColumn);
			data.addColumn(timestampColumn);
			if(showItems) {
				data.addColumn(tItemCount);
				data.addColumn(tItemDescription);
			}
			data.addColumn(discountColumn);
			data.addColumn(subtotalColumn);
			data.addColumn(taxColumn);
			if(showTips) {data.addColumn(tTip);}
			if(showCommission) {data.addColumn(tCommission);}
			if(showCostAndProfit) {data.addColumn(tCost); data.addColumn(tProfit);}
			data.addColumn(tTotal);
			if(showPayments) {data.addColumn(tPayment);}
			if(showAccountInformation) {data.addColumn(tAccount);}
			if(showEmployeeInformation) {data.addColumn(tEmployee);}
			data.setSetAutoCreateRowSorter(true);
			return data;
		} else {return null;}
	}
	/**
	 * A null account removes the link; otherwise only the account's id is kept.
	 */
	public void setAccount(HBAccount account) {
		if(account == null) {accountId = null;}
		else {accountId = account.getId();}
	}
	public String getNotes() {return notes;}
	/**
	 * Binds the 26 values in the column order of getQueryBuilder, then lets setIdToPreparedSet
	 * bind the id at the next index, which is 27 for insert or update.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int index=1;
		// 2 is the delete statement, which only needs the id
		if(updateOrInsert!=2) {
			// The update/insert branch is entered for every value except 2, which binds only the
			// id.
			Utils.psSetParamAsTimestamp(ps, index++, timestamp);
			ps.setDouble(index++, discount);
			ps.setDouble(index++, cost);
			ps.setDouble(index++, profit);
			ps.setDouble(index++, subtotal);
			ps.setDouble(index++, tax);
			ps.setDouble(index++, roundUpAmount);
			ps.setDouble(index++, total);
			Utils.psSetParam(ps, index++, accountId);
			// The stored date column is computed again from the timestamp rather than taken from
			// the dayOfBusiness field.
			Date date = SmokeUtils.getDayForReportingSQL(timestamp.getMillis());

			ps.setDate(index++, date);
			ps.setInt(index++, employeeId);
			// Each branch binds the same three slots, so the index stays aligned whether or not a
			// birthday scan exists.
			if(birthday != null) {
				Utils.psSetParamAsDate(ps, index++, birthday.getDateTime());
				Utils.psSetParam(ps, index++, birthday.getType());
				Utils.psSetParam(ps, index++, birthday.getUserIdWhoAcquired());
			} else {
				Utils.psSetParamAsDate(ps, index++, (DateTime)null);
				Utils.psSetParam(ps, index++, (String)null);
				Utils.psSetParam(ps, index++, (Integer)null);
			}
			// The weather is read at the moment the statement is built, and its five slots are
			// bound as nulls of matching SQL types when none is available.
			Weather weather = SmokeUtils.weatherGet();
			if(weather != null) {
				Utils.psSetParam(ps, index++, weather.getTemp());
				Utils.psSetParam(ps, index++, weather.getHumidity());
				Utils.psSetParam(ps, index++, weather.getRain());
				Utils.psSetParam(ps, index++, weather.getSnow());
				ps.setString(index++, weather.getWeatherTypeString());
			} else {
				ps.setNull(index++, java.sql.Types.DOUBLE);
				ps.setNull(index++, java.sql.Types.DOUBLE);
				ps.setNull(index++, java.sql.Types.INTEGER);
				ps.setNull(index++, java.sql.Types.INTEGER);
				ps.setNull(index++, java.sql.Types.VARCHAR);
			}
			ps.setInt(index++, status);
			Utils.psSetParam(ps, index++, traceId);
			Utils.psSetParam(ps, index++, taxExemptId);
			Utils.psSetParam(ps, index++, storeId);
			Utils.psSetParam(ps, index++, stationId);
			Utils.psSetParam(ps, index++, updated);
			Utils.psSetParam(ps, index++, takeout);

		}
		setIdToPreparedSet(ps,index,updateOrInsert);
		return ps;
	}

	int tableIndex=0;
	/**
	 * Column order here sets parameter positions 1 to 26 in getPreparedStatement, so any added or
	 * moved column must change both methods together.
	 */
	@Override public QueryBuilderNew getQueryBuilder() {
		// tableIndex selects the live, voided or layaway transaction table; recalculateTaxAndSave
		// uses 1 for voided and this table otherwise when it writes line items.
		QueryBuilderNew qb = new QueryBuilderNew(QueryConstants.TRANSACTION_TABLES[tableIndex]);
		qb.addColumn("dateTime");
		qb.addColumn("discount");
		qb.addColumn("cost");
		qb.addColumn("profit");
		qb.addColumn("subtotal");
		qb.addColumn("tax");
		qb.addColumn("roundUpAmount");
		qb.addColumn("total");
		qb.addColumn("accountid");
		qb.addColumn("date");
		qb.addColumn("employeeId");
		qb.addColumn("birthday");
		qb.addColumn("birthdayAcquiredBy");
		qb.addColumn("birthdayAcquiredByUser");
		qb.addColumn("temp");
		qb.addColumn("humidity");
		qb.addColumn("rain");
		qb.addColumn("snow");
		qb.addColumn("weatherReports");
		qb.addColumn("status");
		qb.addColumn("traceid");
		qb.addColumn("taxExemptId");
		qb.addColumn("storeId");
		qb.addColumn("stationId");
		qb.addColumn("updated");
		qb.addColumn("takeout");
		// The id is the WHERE column, which setIdToPreparedSet fills after all the data values.
		qb.setWhereColumn("id");
		return qb;
	}
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		return super.updateOrInsert(db);
	}
	/**
	 * A transaction counts as tax exempt when it has an exemption id or when it has payments and
	 * every payment is a comp (a layaway being saved has none yet).
	 */
	private boolean taxExempt() {
		if(taxExemptId != null) {return true;}
		return !getPayments().isEmpty() && allPaymentsAreComps();
	}

	/**
	 * Joins the payments of the "Comp Employee" and "Comp Store" types into a new list, employee
	 * comps first. The list holds the same Payment objects as the map, so changing an amount
	 * changes the stored payment.
	 */
	private LinkedList<Payment> getCompPayments() {
		LinkedList<Payment> comps = new LinkedList<>();
		int compEmployee = SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee");
		int compStore = SMoKEMetaData.getPaymentTypeIDs().get("Comp Store");
		LinkedList<Payment> compPaymentsEmployee = getPayments().get(compEmployee);
		LinkedList<Payment> compPaymentsStore = getPayments().get(compStore);
		if(compPaymentsEmployee != null) {comps.addAll(compPaymentsEmployee);}
		if(compPaymentsStore != null) {comps.addAll(compPaymentsStore);}
		return comps;
	}

	/**
	 * Payment type ids that are null are ignored, so an empty set or one holding only nulls counts
	 * as all comps and returns true.
	 */
	public static boolean allPaymentsAreComps(Set<Integer> set) {
		int compEmployee = SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee");
		int compStore = SMoKEMetaData.getPaymentTypeIDs().get("Comp Store");
		boolean allPaymentsAreComps=true;
		for(Integer paymentType : set){
			if(paymentType != null && paymentType != compEmployee && paymentType != compStore) {
				allPaymentsAreComps=false;
			}
		}
		return allPaymentsAreComps;
	}
	/**
	 * Each object in the table is cast to Payment, so a table holding anything else throws
	 * ClassCastException.
	 */
	public static boolean allPaymentsAreComps(HBTable table) {
		HashSet<Integer> set = new HashSet<>();
		for(HBObject hbo : table.getObjects()) {
			Payment payment = (Payment)hbo;
			set.add(payment.getPaymentType());
		}
		return allPaymentsAreComps(set);
	}
	/**
	 * With no payments this returns true, which is why taxExempt also checks that the map is not
	 * empty.
	 */
	public boolean allPaymentsAreComps() {return allPaymentsAreComps(getPayments().keySet());	}

//this will have to block a window and put up a progress bar
	public static Transaction recalculateTaxAndSave(Transaction transaction) {
		// Runs the tax recalculation as a progress-bar task for the system user, centred on the
		// active window. The transaction is read from the task right after setVisible returns, so
		// the result depends on the dialog keeping control until the task has finished.
		TaskTransactionAllCompsRemoveTax task = new TaskTransactionAllCompsRemoveTax(transaction);
		DialogProgressBar dialog = new DialogProgressBar((HBUser) SystemAccess.getSolvitorBAEUser(), task);
		dialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		dialog.setVisible(true);

		return task.getTransaction();
	}
	/**
	 * Same flow as the overload above, but the task is given only the transaction id.
	 */
	public static Transaction recalculateTaxAndSave(Integer id) {
		TaskTransactionAllCompsRemoveTax task = new TaskTransactionAllCompsRemoveTax(id);
		DialogProgressBar dialog = new DialogProgressBar((HBUser) SystemAccess.getSolvitorBAEUser(), task);
		dialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		dialog.setVisible(true);

		return task.getTransaction();
	}
	/**
	 * Order matters here: totals are recomputed first, then comp payments are resized to the new
	 * total, then this row is saved, then the saved line items are saved.
	 */
	public void recalculateTaxAndSave() {
		LOGGER.info("EVALUATING - T# " + getId());
		// Tax exemption is decided before the items are priced, so an exemption id or a set of
		// payments that are all comps produces zero sales tax.
		TransactionNumbers transactionNumbers = new TransactionNumbers(getItems(), taxExempt());
		discount = transactionNumbers.getDiscount();
		roundUpAmount = transactionNumbers.getRoundUpAmount();
		subtotal = transactionNumbers.getSubTotal();
		tax = transactionNumbers.getSalesTax();
		total = transactionNumbers.getTotal();

		DatabaseAccessLocal db = SmokeUtils.getDB();

		// This block also runs when there are no payments at all, since an empty key set counts as
		// all comps; that case ends up in the zero-comps branch and is only logged.
		if(allPaymentsAreComps()) {
			LinkedList<Payment> comps = getCompPayments();
			if(comps.size() > 1) {
				LOGGER.error("RERUN TRANS - MULTI COMP PAYMENTS - T# " + getId());
				double totalComps = 0D;
				Payment firstComp = comps.get(0);
				// The removal only affects the local list; the first comp stays in the payment
				// map.
				comps.remove(0);
				for(Payment p : comps) {
					totalComps+=p.getAmount();
				}
				// The first comp absorbs whatever the other comps leave. For example, with a new
				// total of 30 and comps of 10, 5 and 8, the others add up to 13, so the first is
				// set to 17.
				double amountForFirstComp = Utils.round(transactionNumbers.getTotal() - totalComps);
				if(firstComp != null) {
					firstComp.setAmount(amountForFirstComp);
					firstComp.updateOrInsert(db);
				} else {
					LOGGER.error("RERUN TRANS - NO PAYMENTS - T# " + getId());
				}
				LOGGER.error("RERUN TRANS - MULTI COMP PAYMENT TYPES (STORE & EMPLOYEE) - T# " + getId());
			} else if (comps.size() == 0) {
				LOGGER.error("RERUN TRANS - NO COMP PAYMENTS - T# " + getId());
			} else {
				// A single comp is set to the whole new total, so a total of 30 makes that payment
				// 30.
				Payment p = comps.getFirst();
				if(p != null) {
					p.setAmount(transactionNumbers.getTotal()); //Only comp payment is the entire amount.
					p.updateOrInsert(db);
				} else {
					LOGGER.error("RERUN TRANS - NO PAYMENTS - T# " + getId());
				}
			}
		}

		// The transaction row is saved after its payments and before its line items.
		updateOrInsert(db);
		for(TransactionItem ti : transactionNumbers.getTransactionItems()) {
			int tableIndex = 0;
			// Line items go to table 1 for voided transactions and otherwise to the line item table
			// of this transaction's own table (a layaway's to its layaway lines). Lines not saved
			// yet are inserted by their owner (a new layaway's by Layaway.updateOrInsert).
			if(getStatus() == STATUS_VOIDED) {tableIndex=1;} else {tableIndex=this.tableIndex;}
			// Only lines that already have an id are updated here; lines without one are skipped.
			if(ti.getId() != null) db.transactionLineItemUpdate(ti, tableIndex);
		}
	}
	/**
	 * Stores cost, profit and subtotal, leaves total untouched, and sets updated so that the next
	 * save records the flag.
	 */
	public void setCostProfitTotal(double cost, double profit, double subtotal) {
		this.cost = cost;
		this.profit = profit;
		this.subtotal = subtotal;
		updated = true;
	}
	public boolean isUpdated() {return updated;}
	public boolean isTakeout() {
		return takeout;
	}
	public void setTakeout(boolean takeout) {
		this.takeout = takeout;
	}
	/**
	 * Joins the full timestamp with seconds to the id with a hyphen, so two sales made in the same
	 * second still get different keys because their ids differ.
	 */
	public String getKey() {
		return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(timestamp.getMillis())+"-"+id;
	}

	/**
	 * Builds a plain-text receipt with newline breaks. When the account argument is null, the
	 * account is looked up by this transaction's account id, and the rewards lines appear only if
	 * both the account and its reward information exist.
	 */
	public String getReceiptSms(HBAccount account) {
		String s="";
		if(account == null) {
			account = SmokeUtils.getDB().accountGetById(getAccountIdInteger());
		}

		s+= SmokeUtils.getStore().getName();

		s+="\n";
		s+="Receipt";

		if(account != null) {
			RewardInformation ri = account.getRewardsInformation();
			if(ri != null) {
				s+="\n";
				s+="\n";
				s+="Current Rewards Points: "+ri.getCurrentPoints();
				s+="\n";
				s+="Points Needed for Next Reward: "+ri.getPointsNeededForReward();
			}
		}

		s+="\n";
		s+="\n";
		s+="ID: "+getId();
		s+="\n";
		s+="Time: "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(getTimestamp().getMillis());

		//items
		s+="\n";
		s+="\n";

		// Counts lines rather than quantities, unlike itemCount, and adds the plural "s" only
		// above one, so zero items reads "0 Item".
		int itemCount = getItems().size();
		String itemLabel = " Item";
		if(itemCount>1) {
			itemLabel+="s";
		}
		s+=itemCount+itemLabel;

		s+="\n";

		for(TransactionItem ti : getItems()) {
			s+=ti.getQuantity()+" - "+ti.getItemName()+" ["+ti.getPackagingTypeWithQuantity()+"]";
			s+="\n";
		}

		s+="\n";

		// Counts all payments across all types, using the same singular and plural rule as the
		// items.
		int countPayment = getPaymentCount();
		String paymentLabel = " Payment";
		if(countPayment>1) {
			paymentLabel+="s";
		}
		s+=(countPayment+paymentLabel);

		s+="\n";

		// Payments are listed grouped by type, in the order the map holds the types, with each
		// amount formatted as currency.
		for(LinkedList<Payment> payments : getPayments().values()) {
			for(Payment p : payments) {
				s+=p.getPaymentTypeString()+" ["+Constants.CURRENCY.format(p.getAmount())+"]";
				s+="\n";
			}
		}

		s+="\n";
		s+="Thank you for being a loyal customer!";

		return s;
	}
}
