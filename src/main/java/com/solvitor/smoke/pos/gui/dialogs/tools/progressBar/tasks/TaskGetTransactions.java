/*
 * Builds one parameterised select over the table picked by the table index, adding a condition for
 * each filter that is set. Each row becomes a Transaction keyed by id, in dateTime order. A second
 * pass loads the items and payments of each transaction as asked and drives the progress bar by
 * count. The work runs once, either in doInBackground() or on the first getter call on the calling
 * thread, and fills the map the getters return. Errors are printed and leave whatever was loaded
 * up to that point.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * Loads transactions behind a progress bar: one by id, those of a date range, or those matching
 * the transaction screens' filters, each with its items and/or payments when asked.
 * <p>
 * The table index picks the table (0 transactions, 1 voided, 5 layaways). Dates are days of
 * business, both ends included.
 */
public class TaskGetTransactions extends TaskForProgressBar {

	/**
	 * Indexes both QueryConstants.TRANSACTION_TABLES and TRANSACTION_ITEM_TABLES, so the two
	 * arrays must line up.
	 */
	private int tableIndex = 0;
	private Integer transactionId = null;

	private Integer accountId = null;
	private Integer referenceType = null;
	private Integer taxExemptOrganizationId = null;
	private String lastFourOfCreditCard = null;
	private DateTime start = null;
	private DateTime end = null;
	private Integer employeeId = null;
	private Integer itemId = null;
	/**
	 * Payment method codes to include: null adds no payment filter, and an empty collection makes
	 * no transaction match.
	 */
	private Collection<Integer> paymentsToInclude = null;
	private Collection<Integer> stationsToInclude = null;
	private Integer itemSkuId = null;
	private Double totalMinimum = null;
	private Double totalMaximum = null;
	private boolean loadPayments = true;
	private boolean loadItems = true;
	private boolean allStations = true;

	/**
	 * Keyed by transaction id and kept in the order the rows arrive, which is by dateTime.
	 */
	private LinkedHashMap<Integer, Transaction> transactions = new LinkedHashMap<Integer, Transaction>();
	/**
	 * Guards load(), so the query and the item and payment pass happen at most once per task.
	 */
	private boolean loaded = false;

	/**
	 * One transaction, read back with getTransactionById().
	 */
	public TaskGetTransactions(int tableIndex, Integer transactionId) {
		super("Loading Transaction...", "");
		this.tableIndex = tableIndex;
		this.transactionId = transactionId;
	}

	/**
	 * The transactions of the days from start to end.
	 */
	public TaskGetTransactions(int tableIndex, DateTime start, DateTime end) {
		super("Loading Transactions...", "");
		this.tableIndex = tableIndex;
		this.start = start;
		this.end = end;
	}

	/**
	 * The transactions matching every filter that is not null. referenceType 0 filters by the
	 * account. An empty list of stations to include means every station; without one, all stations
	 * are read when allStations, otherwise only this station.
	 */
	public TaskGetTransactions(String majorTask, Integer accountId, Integer referenceType, Integer taxExemptOrganizationId, String lastFourOfCreditCard,
			DateTime start, DateTime end, Integer employeeId, Integer itemId, int tableIndex, Collection<Integer> paymentsToInclude,
			Collection<Integer> stationsToInclude, Integer itemSkuId, Double totalMinimum, Double totalMaximum, boolean loadPayments, boolean loadItems,
			boolean allStations) {
		super(majorTask, "");
		this.accountId = accountId;
		this.referenceType = referenceType;
		this.taxExemptOrganizationId = taxExemptOrganizationId;
		this.lastFourOfCreditCard = lastFourOfCreditCard;
		this.start = start;
		this.end = end;
		this.employeeId = employeeId;
		this.itemId = itemId;
		this.tableIndex = tableIndex;
		this.paymentsToInclude = paymentsToInclude;
		this.stationsToInclude = stationsToInclude;
		this.itemSkuId = itemSkuId;
		this.totalMinimum = totalMinimum;
		this.totalMaximum = totalMaximum;
		this.loadPayments = loadPayments;
		this.loadItems = loadItems;
		this.allStations = allStations;
	}

	/**
	 * The payments are not loaded.
	 */
	public void dontLoadPayments() {
		this.loadPayments = false;
	}

	@Override
	public Void doInBackground() {
		load();
		// setComplete() follows load() whatever was found, since load() handles its own errors.
		setComplete();
		return null;
	}

	/**
	 * Runs the query once; the getters run it themselves when the task was not run behind a
	 * progress bar.
	 */
	private void load() {
		if (loaded) {
			return;
		}
		// Because loaded is marked before the work, a failing query is not retried, and the
		// getters then return the partial or empty map.
		loaded = true;
		try {
			setProgressBarValue(1);
			setTotalToProcess(100);
			// Progress starts at 1 of 100 until the row count is known.
			setAmountProcessed(1);

			DatabaseAccessLocal db = SmokeUtils.getDB();
			String table = QueryConstants.TRANSACTION_TABLES[tableIndex];
			String itemTable = QueryConstants.TRANSACTION_ITEM_TABLES[tableIndex];

			// Conditions and values are appended in step: each '?' added to where gets its value
			// added to params in the same order, and loadRows() binds them by position.
			StringBuilder where = new StringBuilder();
			LinkedList<Object> params = new LinkedList<Object>();
			if (transactionId != null) {
				and(where, "id = ?");
				params.add(transactionId);
			}
			// The account filter applies only when no reference type is given or the reference
			// type is 0.
			if (accountId != null && (referenceType == null || referenceType == 0)) {
				and(where, "accountid = ?");
				params.add(accountId);
			}
			if (taxExemptOrganizationId != null) {
				and(where, "taxExemptId = ?");
				params.add(taxExemptOrganizationId);
			}
			if (lastFourOfCreditCard != null) {
				and(where, "id in (select tp.transactionId from transactionpayment tp, paymentcreditcard cc where cc.transactionpaymentId = tp.id and cc.creditCardLastFour = ?)");
				params.add(lastFourOfCreditCard);
			}
			if (start != null) {
				and(where, "date >= ?");
				// Both ends are cut to midnight and sent as SQL dates against the date column.
				// With >= and <=, a start at 15:40 still includes that whole day, and the end day
				// is included too.
				params.add(new java.sql.Date(start.withTimeAtStartOfDay().getMillis()));
			}
			if (end != null) {
				and(where, "date <= ?");
				params.add(new java.sql.Date(end.withTimeAtStartOfDay().getMillis()));
			}
			if (employeeId != null) {
				and(where, "employeeId = ?");
				params.add(employeeId);
			}
			if (itemId != null) {
				and(where, "id in (select pId from " + itemTable + " where itemId = ?)");
				params.add(itemId);
			}
			if (itemSkuId != null) {
				and(where, "id in (select pId from " + itemTable + " where itemSkuId = ?)");
				params.add(itemSkuId);
			}
			if (paymentsToInclude != null) {
				if (paymentsToInclude.isEmpty()) {
					// This condition is never true, so an empty selection returns no transactions
					// rather than all of them.
					and(where, "1 = 0");
				} else {
					// placeholders(3) gives "?, ?, ?", one for each method code added on the next
					// line.
					and(where, "id in (select transactionId from transactionpayment where paymentMethod in (" + placeholders(paymentsToInclude.size()) + "))");
					params.addAll(paymentsToInclude);
				}
			}
			if (stationsToInclude != null) {
				// no station selected ("All Stations") means every station
				if (!stationsToInclude.isEmpty()) {
					and(where, "stationId in (" + placeholders(stationsToInclude.size()) + ")");
					params.addAll(stationsToInclude);
				}
			} else if (!allStations) {
				and(where, "stationId = ?");
				params.add(SmokeUtils.getStationDatabaseId());
			}
			if (totalMinimum != null) {
				and(where, "total >= ?");
				params.add(totalMinimum);
			}
			if (totalMaximum != null) {
				and(where, "total <= ?");
				params.add(totalMaximum);
			}

			// The where text starts with a space, so it can follow the table name directly; with
			// no filters the whole table is read.
			loadRows(db, "select * from " + table + where + " order by dateTime", params);

			// The progress total becomes the number of transactions found, and the counter below
			// starts at 1.
			setTotalToProcess(transactions.size());
			int counter = 1;
			for (Transaction t : transactions.values()) {
				// Stopping ends the pass, and the transactions after that point get no items or
				// payments.
				if (stop) {
					break;
				}
				setAmountProcessed("Transaction #" + t.getId(), false, counter++);
				if (loadItems) {
					t.setItems(db.transactionItemsGet(tableIndex, t.getId()));
				}
				if (loadPayments) {
					t.setPayments(db.getPayments(t.getId(), tableIndex));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts " where " before the first condition and " and " before each later one, so the
	 * conditions can be added in any order.
	 */
	private static void and(StringBuilder where, String condition) {
		where.append(where.length() == 0 ? " where " : " and ").append(condition);
	}

	/**
	 * A count of 0 gives an empty string; the callers use it only for non-empty collections.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	private void loadRows(DatabaseAccessLocal db, String query, LinkedList<Object> params) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Values are bound by position with setObject, so each Integer, String, Double or
			// java.sql.Date goes in as its own type.
			ps = db.getConnection().prepareStatement(query);
			int i = 1;
			for (Object o : params) {
				ps.setObject(i++, o);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Transaction t = createFromResultSet(db, rs);
				// A repeated id would replace the earlier Transaction but keep the first row's
				// place in the order.
				transactions.put(t.getId(), t);
			}
		} catch (SQLException e) {
			// A failed query is printed, not thrown, and rows read before the failure stay in the
			// map.
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A transaction from its row; the tip is the sum of the tips on its card payments.
	 */
	private Transaction createFromResultSet(DatabaseAccessLocal db, ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		DateTime timestamp = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		DateTime birthdayDate = Utils.resultSetGetDateTimeFromDate(rs, "birthday");
		IDScanResult birthday = null;
		if (birthdayDate != null) {
			// Age is counted in whole years from the birthday to the transaction time, so a
			// birthday 20 years and 11 months earlier gives 20. Without a timestamp the age is 0.
			int age = timestamp == null ? 0 : Years.yearsBetween(birthdayDate, timestamp).getYears();
			birthday = new IDScanResult(null, null, null, null, null, birthdayDate, null, age, rs.getString("birthdayAcquiredBy"),
					Utils.resultSetGetInteger(rs, "birthdayAcquiredByUser"));
		}
		double total = rs.getDouble("total");
		// This is one extra query per row. A transaction with no card payments gives a null sum,
		// which is taken as 0.
		Double tip = db.getDoubleResult("select sum(paymentcreditcard.tipAmount) from paymentcreditcard, transactionpayment"
				+ " where paymentcreditcard.transactionpaymentId = transactionpayment.id and transactionpayment.transactionId = ?", id);
		double tipAmount = tip == null ? 0.0 : tip;
		// The total with tip is the total plus the tip, rounded by Utils.round; for example, 10.00
		// and 1.50 give 11.50.
		return new Transaction(tableIndex, id, timestamp, Utils.resultSetGetDateTimeFromDate(rs, "date"), rs.getInt("status"), rs.getDouble("discount"),
				rs.getDouble("cost"), rs.getDouble("profit"), rs.getDouble("subtotal"), rs.getDouble("tax"), rs.getDouble("roundUpAmount"), total,
				Utils.resultSetGetInteger(rs, "accountid"), rs.getInt("employeeId"), tipAmount, Utils.round(total + tipAmount),
				Utils.resultSetGetInteger(rs, "taxExemptId"), rs.getString("notes"), birthday, Utils.resultSetGetInteger(rs, "traceid"),
				Utils.resultSetGetInteger(rs, "storeId"), Utils.resultSetGetInteger(rs, "stationId"), rs.getBoolean("updated"), rs.getBoolean("takeout"));
	}

	public LinkedHashMap<Integer, Transaction> getTransactions() {
		// Runs the load on the calling thread if no background run has done it yet.
		load();
		return transactions;
	}

	/**
	 * The transaction asked for by id, or null when there is none.
	 */
	public Transaction getTransactionById() {
		load();
		// Null also when the task was built without an id.
		return transactionId == null ? null : transactions.get(transactionId);
	}

	@Override
	public boolean getShowPercentage() {
		return true;
	}
}
