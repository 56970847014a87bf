/*
 * Holds one cash-drawer count record, either an opening (openClose 0) or a closing (openClose 1),
 * and saves it through the HBObjectDB base into the drawer table, or into the drawerlog table when
 * flagged as a log entry. calculateClosingCashTotal turns the drawer counts into the cash total,
 * the actual cash sales and the cash difference. calculateClosingBankTotal then subtracts the bank
 * deposit from that total to get the next day's start, so it must run second. isComplete rejects
 * missing values and then applies the cash-difference tolerance and the optional exact-net-cash
 * rule, both read from SMoKEProperties. getQueryBuilder and getPreparedStatement must list the
 * same columns in the same order, and createFromResultSet reads them back by name.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class DrawerOpenCloseInformation extends HBObjectDB {

	/**
	 * Returns the metadata index key for this type. MDI_BASIC is the class object's identity hash
	 * code, so the key only has meaning inside one running JVM.
	 */
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * The new-record constructors set timestamp to the current moment. dateOfSales is then derived
	 * from it by SmokeUtils.getDayForReporting rather than read from the clock directly.
	 */
	private DateTime timestamp = null;
	private DateTime dateOfSales = null;
	private Integer storeId = null;
	private Integer stationId = null;
	private Integer employeeId = null;
	private int openClose = 0; // 0 is open, 1 is close

	/**
	 * Counts of bills in the drawer by face value. cLarge differs from the others: it holds a
	 * dollar sum of the large bills, weighted by 1.0 in calculateClosingCashTotal and described as
	 * a sum in isComplete. Null means not yet entered, and isComplete rejects it.
	 */
	private Integer c1 = null;
	private Integer c5 = null;
	private Integer c10 = null;
	private Integer c20 = null;
	private Integer cLarge = null;

	/**
	 * Loose fields are single-coin counts and rolled fields are roll counts.
	 * calculateClosingCashTotal weights a quarter roll at $10, a dime roll at $5, a nickel roll at
	 * $2 and a penny roll at $0.50, which are the standard US roll sizes.
	 */
	private Integer penniesLoose = null;
	private Integer penniesRolled = null;
	private Integer nickelsLoose = null;
	private Integer nickelsRolled = null;
	private Integer dimesLoose = null;
	private Integer dimesRolled = null;
	private Integer quartersLoose = null;
	private Integer quartersRolled = null;

	/**
	 * Dollar amounts. When the calculate methods run, closingCashDifference is actual minus
	 * expected, so a negative value means cash is missing and a positive value means a surplus.
	 */
	private Double openingExpected = null;
	private Double openingActual = null;
	private Double openingDifference = null;
	private Double closingCashTotal = null;
	private Double closingActualCashSales = null;
	private Double closingCashPOS = null;
	private Double closingCashDifference = null;
	private Double closingCashMovingToBank = null;
	private Double closingCashNextDayStart = null;
	private Double closingCreditPOS = null;
	private Double closingCreditSettlementReport = null;
	private Double closingCreditDifference = null;
	private Double closingCreditCardTips = null;
	private String notes = null;
	/**
	 * Stored as text. updateOrInsert writes "-1" into cashToBankVerified when nothing positive
	 * moves to the bank, and setLogEntry(false) clears it.
	 */
	private String creditCardVerified = null;
	private String cashToBankVerified = null;

	/**
	 * Bill counts and loose change for the bank deposit. As with the drawer, bLarge is a dollar
	 * sum; bChange is a dollar amount that may carry cents. calculateClosingBankTotal adds them
	 * into closingCashMovingToBank.
	 */
	private Integer b1 = null;
	private Integer b5 = null;
	private Integer b10 = null;
	private Integer b20 = null;
	private Integer bLarge = null;
	private Double bChange = null;

	/**
	 * Free text saved in the log column. It is set only through the full row constructor or
	 * setLog.
	 */
	private String log = null;

	public static final Integer MDI_BASIC = DrawerOpenCloseInformation.class
			.hashCode();

	
	/**
	 * Builds a new opening record (openClose 0) with a null id so that saving inserts it. The
	 * closing and bank fields stay null, and isComplete checks those for openings too, so they
	 * must be filled before isComplete will accept the record.
	 */
	public DrawerOpenCloseInformation(Integer storeId, Integer stationId, Integer employeeId, Integer c1, Integer c5,
			Integer c10, Integer c20, Integer large, Integer penniesLoose, Integer penniesRolled, Integer nickelsLoose,
			Integer nickelsRolled, Integer dimesLoose, Integer dimesRolled, Integer quartersLoose,
			Integer quartersRolled, Double openingExpected, Double openingActual, Double openingDifference,
			String notes) {
		super(null); //supplies "id" of null
		timestamp = new DateTime();
		dateOfSales = SmokeUtils.getDayForReporting(timestamp.getMillis());
		this.storeId = storeId;
		this.stationId = stationId;
		
		this.employeeId = employeeId;
		this.openClose = 0; // open

		this.c1 = c1;
		this.c5 = c5;
		this.c10 = c10;
		this.c20 = c20;
		this.cLarge = large;

		this.penniesLoose = penniesLoose;
		this.penniesRolled = penniesRolled;
		this.nickelsLoose = nickelsLoose;
		this.nickelsRolled = nickelsRolled;
		this.dimesLoose = dimesLoose;
		this.dimesRolled = dimesRolled;
		this.quartersLoose = quartersLoose;
		this.quartersRolled = quartersRolled;

		this.openingExpected = openingExpected;
		this.openingActual = openingActual;
		this.openingDifference = openingDifference;
		this.notes = notes;
	}

	/**
	 * Builds a closing record (openClose 1) holding only identity, station and the POS cash
	 * figure. The counts must be filled through the setters before isComplete accepts it. This
	 * constructor takes employeeId first, while the others take storeId first.
	 */
	public DrawerOpenCloseInformation(Integer employeeId, Integer storeId, Integer stationId, Double closingCashPOS) {
		super(null); //supplies "id" of null
		timestamp = new DateTime();
		dateOfSales = SmokeUtils.getDayForReporting(timestamp.getMillis());
		this.employeeId = employeeId;
		this.openClose = 1;
		this.storeId = storeId;
		this.stationId = stationId;
		this.closingCashPOS = closingCashPOS;
	}

	/**
	 * Builds a complete closing record in one call, with openClose fixed at 1. creditCardVerified
	 * and log are not parameters and stay null.
	 */
	public DrawerOpenCloseInformation(Integer storeId, Integer stationId, Integer employeeId, Integer c1, Integer c5,
			Integer c10, Integer c20, Integer large, Integer penniesLoose, Integer penniesRolled, Integer nickelsLoose,
			Integer nickelsRolled, Integer dimesLoose, Integer dimesRolled, Integer quartersLoose,
			Integer quartersRolled, Double closingCashTotal, Double closingActualCashSales,
			Double closingCashPOS, Double closingCashDifference, Double closingCashMovingToBank, String cashToBankVerified, 
			Integer b1, Integer b5, Integer b10, Integer b20,
			Integer bLarge, Double bChange, Double closingCashNextDayStart, Double closingCreditPOS,
			Double closingCreditSettlementReport, Double closingCreditDifference, Double closingCreditCardTips,
			String notes) {
		super(null); //supplies "id" of null
		timestamp = new DateTime();
		dateOfSales = SmokeUtils.getDayForReporting(timestamp.getMillis());
		this.storeId = storeId;
		this.stationId = stationId;
		
		this.employeeId = employeeId;
		this.openClose = 1; // close

		this.c1 = c1;
		this.c5 = c5;
		this.c10 = c10;
		this.c20 = c20;
		this.cLarge = large;

		this.penniesLoose = penniesLoose;
		this.penniesRolled = penniesRolled;
		this.nickelsLoose = nickelsLoose;
		this.nickelsRolled = nickelsRolled;
		this.dimesLoose = dimesLoose;
		this.dimesRolled = dimesRolled;
		this.quartersLoose = quartersLoose;
		this.quartersRolled = quartersRolled;

		this.closingCashTotal = closingCashTotal;
		this.closingActualCashSales = closingActualCashSales;
		this.closingCashPOS = closingCashPOS;
		this.closingCashDifference = closingCashDifference;
		this.closingCashMovingToBank = closingCashMovingToBank;
		this.closingCashNextDayStart = closingCashNextDayStart;
		this.closingCreditPOS = closingCreditPOS;
		this.closingCreditSettlementReport = closingCreditSettlementReport;
		this.closingCreditDifference = closingCreditDifference;
		this.closingCreditCardTips = closingCreditCardTips;
		this.notes = notes;
		
		this.cashToBankVerified = cashToBankVerified;

		this.b1 = b1;
		this.b5 = b5;
		this.b10 = b10;
		this.b20 = b20;
		this.bLarge = bLarge;
		this.bChange = bChange;
	}

	/**
	 * Rebuilds a stored row exactly, id included; createFromResultSet calls it. It applies no
	 * defaults or derivations, so every value arrives as it was read.
	 */
	public DrawerOpenCloseInformation(Integer id, DateTime timestamp, DateTime dateOfSales, Integer storeId,
			Integer stationId, Integer employeeId, Integer openClose, Integer c1, Integer c5, Integer c10, Integer c20,
			Integer large, Integer penniesLoose, Integer penniesRolled, Integer nickelsLoose, Integer nickelsRolled,
			Integer dimesLoose, Integer dimesRolled, Integer quartersLoose, Integer quartersRolled,
			Double openingExpected, Double openingActual, Double openingDifference, Double closingCashTotal,
			Double closingActualCashSales, Double closingCashPOS, Double closingCashDifference, 
			Double closingCashMovingToBank, Double closingCashNextDayStart, Double closingCreditPOS,
			Double closingCreditSettlementReport, Double closingCreditDifference, Double closingCreditCardTips,
			String notes, String creditCardVerified, String cashToBankVerified, Integer b1, 
			Integer b5, Integer b10, Integer b20, Integer bLarge, Double bChange, String log) {
		super(id);
		this.timestamp = timestamp;
		this.dateOfSales = dateOfSales;
		this.storeId = storeId;
		this.stationId = stationId;
		
		this.employeeId = employeeId;
		this.openClose = openClose;

		this.c1 = c1;
		this.c5 = c5;
		this.c10 = c10;
		this.c20 = c20;
		this.cLarge = large;

		this.penniesLoose = penniesLoose;
		this.penniesRolled = penniesRolled;
		this.nickelsLoose = nickelsLoose;
		this.nickelsRolled = nickelsRolled;
		this.dimesLoose = dimesLoose;
		this.dimesRolled = dimesRolled;
		this.quartersLoose = quartersLoose;
		this.quartersRolled = quartersRolled;

		this.openingExpected = openingExpected;
		this.openingActual = openingActual;
		this.openingDifference = openingDifference;

		this.closingCashTotal = closingCashTotal;
		this.closingActualCashSales = closingActualCashSales;
		this.closingCashPOS = closingCashPOS;
		this.closingCashDifference = closingCashDifference;
		this.closingCashMovingToBank = closingCashMovingToBank;
		this.closingCashNextDayStart = closingCashNextDayStart;
		this.closingCreditPOS = closingCreditPOS;
		this.closingCreditSettlementReport = closingCreditSettlementReport;
		this.closingCreditDifference = closingCreditDifference;
		this.closingCreditCardTips = closingCreditCardTips;
		this.notes = notes;
		this.creditCardVerified = creditCardVerified;
		this.cashToBankVerified = cashToBankVerified;

		this.b1 = b1;
		this.b5 = b5;
		this.b10 = b10;
		this.b20 = b20;
		this.bLarge = bLarge;
		this.bChange = bChange;

		this.log = log;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}

	public DateTime getDateOfSales() {
		return dateOfSales;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public Integer getOpenClose() {
		return openClose;
	}

	public Integer getC1() {
		return c1;
	}

	public Integer getC5() {
		return c5;
	}

	public Integer getC10() {
		return c10;
	}

	public Integer getC20() {
		return c20;
	}

	public Integer getLarge() {
		return cLarge;
	}

	public Integer getPenniesLoose() {
		return penniesLoose;
	}

	public Integer getPenniesRolled() {
		return penniesRolled;
	}

	public Integer getNickelsLoose() {
		return nickelsLoose;
	}

	public Integer getNickelsRolled() {
		return nickelsRolled;
	}

	public Integer getDimesLoose() {
		return dimesLoose;
	}

	public Integer getDimesRolled() {
		return dimesRolled;
	}

	public Integer getQuartersLoose() {
		return quartersLoose;
	}

	public Integer getQuartersRolled() {
		return quartersRolled;
	}

	public Double getOpeningExpected() {
		return openingExpected;
	}

	public Double getOpeningActual() {
		return openingActual;
	}

	public Double getOpeningDifference() {
		return openingDifference;
	}

	public Double getClosingCashTotal() {
		return closingCashTotal;
	}

	public Double getClosingActualCashSales() {
		return closingActualCashSales;
	}

	public Double getClosingCashPOS() {
		return closingCashPOS;
	}

	public Double getClosingCashDifference() {
		return closingCashDifference;
	}

	public Double getClosingCashMovingToBank() {
		return closingCashMovingToBank;
	}

	public Double getClosingCashNextDayStart() {
		return closingCashNextDayStart;
	}

	public Double getClosingCreditPOS() {
		return closingCreditPOS;
	}

	public Double getClosingCreditSettlementReport() {
		return closingCreditSettlementReport;
	}

	public Double getClosingCreditDifference() {
		return closingCreditDifference;
	}
	
	public Double getClosingCreditCardTips() {
		return closingCreditCardTips;
	}

	public String getNotes() {
		return notes;
	}
	
	public String getCreditCardVerified() {
		return creditCardVerified;
	}
	public String getCashToBankVerified() {
		return cashToBankVerified;
	}

	public Integer getB1() {
		return b1;
	}

	public Integer getB5() {
		return b5;
	}

	public Integer getB10() {
		return b10;
	}

	public Integer getB20() {
		return b20;
	}

	public Integer getbLarge() {
		return bLarge;
	}

	public Double getbChange() {
		return bChange;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public Integer getStationId() {
		return stationId;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// A log entry clears the id so each save adds a new drawerlog row instead of updating an
		// earlier one.
		if (logEntry) {
			this.id = null; //must set id to null so that it inserts and doesn't try to update
		}

		// A bank amount that is null, zero or negative forces cashToBankVerified to "-1". Example:
		// 0.0 gives "-1", while 125.50 leaves the field as it was.
		if (closingCashMovingToBank == null || closingCashMovingToBank <= 0) {
			this.cashToBankVerified = String.valueOf(-1);
		}
		return super.updateOrInsert(db);
	}
	
	/**
	 * Binds parameters by position, so the order here must match the addColumn order in
	 * getQueryBuilder. There are 42 column values, and index 43 is then passed to
	 * setIdToPreparedSet. For mode 2 no column values are bound, and index 1 is passed instead.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		Integer nextIndex = Integer.valueOf(1);
		if (updateOrInsert != 2) {
			// A log entry is stamped with the time of this save, not the record's original
			// timestamp, so each drawerlog row shows when that version was written.
			if (logEntry) {
				Utils.psSetParamAsTimestamp(ps, nextIndex++, new DateTime());
			} else {
				Utils.psSetParamAsTimestamp(ps, nextIndex++, timestamp);
			}
			Utils.psSetParamAsDate(ps, nextIndex++, dateOfSales);
			Utils.psSetParam(ps, nextIndex++, storeId);
			Utils.psSetParam(ps, nextIndex++, stationId);
			Utils.psSetParam(ps, nextIndex++, employeeId);
			Utils.psSetParam(ps, nextIndex++, Integer.valueOf(openClose));
			Utils.psSetParam(ps, nextIndex++, c1);
			Utils.psSetParam(ps, nextIndex++, c5);
			Utils.psSetParam(ps, nextIndex++, c10);
			Utils.psSetParam(ps, nextIndex++, c20);
			Utils.psSetParam(ps, nextIndex++, cLarge);
			Utils.psSetParam(ps, nextIndex++, penniesLoose);
			Utils.psSetParam(ps, nextIndex++, penniesRolled);
			Utils.psSetParam(ps, nextIndex++, nickelsLoose);
			Utils.psSetParam(ps, nextIndex++, nickelsRolled);
			Utils.psSetParam(ps, nextIndex++, dimesLoose);
			Utils.psSetParam(ps, nextIndex++, dimesRolled);
			Utils.psSetParam(ps, nextIndex++, quartersLoose);
			Utils.psSetParam(ps, nextIndex++, quartersRolled);
			Utils.psSetParam(ps, nextIndex++, openingExpected);
			Utils.psSetParam(ps, nextIndex++, openingActual);
			Utils.psSetParam(ps, nextIndex++, openingDifference);
			Utils.psSetParam(ps, nextIndex++, closingCashTotal);
			Utils.psSetParam(ps, nextIndex++, closingActualCashSales);
			Utils.psSetParam(ps, nextIndex++, closingCashPOS);
			Utils.psSetParam(ps, nextIndex++, closingCashDifference);
			Utils.psSetParam(ps, nextIndex++, closingCashMovingToBank);
			Utils.psSetParam(ps, nextIndex++, closingCashNextDayStart);
			Utils.psSetParam(ps, nextIndex++, closingCreditPOS);
			Utils.psSetParam(ps, nextIndex++, closingCreditSettlementReport);
			Utils.psSetParam(ps, nextIndex++, closingCreditDifference);
			Utils.psSetParam(ps, nextIndex++, closingCreditCardTips);
			Utils.psSetParam(ps, nextIndex++, notes);
			Utils.psSetParam(ps, nextIndex++, creditCardVerified);
			Utils.psSetParam(ps, nextIndex++, cashToBankVerified);
			Utils.psSetParam(ps, nextIndex++, b1);
			Utils.psSetParam(ps, nextIndex++, b5);
			Utils.psSetParam(ps, nextIndex++, b10);
			Utils.psSetParam(ps, nextIndex++, b20);
			Utils.psSetParam(ps, nextIndex++, bLarge);
			Utils.psSetParam(ps, nextIndex++, bChange);
			Utils.psSetParam(ps, nextIndex++, log);
		}
		super.setIdToPreparedSet(ps, nextIndex, updateOrInsert);

		return ps;
	}

	/**
	 * Chooses the drawerlog table and the insert-only behaviour used by getQueryBuilder,
	 * updateOrInsert and getPreparedStatement. Records built by createFromResultSet start with it
	 * false.
	 */
	boolean logEntry = false;
	public boolean isLogEntry() {
		return logEntry;
	}

	/**
	 * Turning log mode off clears the id, so the next save inserts a new drawer row, and it clears
	 * cashToBankVerified, which updateOrInsert may set to "-1" again. Turning it on changes
	 * nothing here, because the id is cleared at save time.
	 */
	public void setLogEntry(boolean logEntry) {
		this.logEntry = logEntry;
		if (!this.logEntry) {
			this.id = null;
			this.cashToBankVerified = null;
		}
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Both tables are built from the same column list below, so drawer and drawerlog need the
		// same columns.
		String tableName = "drawer";
		if (logEntry) {
			tableName += "log";
		}
		QueryBuilderNew qb = new QueryBuilderNew(tableName);
		qb.addColumn("dateTime");
		qb.addColumn("date");
		qb.addColumn("storeId");
		qb.addColumn("stationId");
		qb.addColumn("employeeId");
		qb.addColumn("openClose");
		qb.addColumn("c1");
		qb.addColumn("c5");
		qb.addColumn("c10");
		qb.addColumn("c20");
		qb.addColumn("large");
		qb.addColumn("penniesLoose");
		qb.addColumn("penniesRolled");
		qb.addColumn("nickelsLoose");
		qb.addColumn("nickelsRolled");
		qb.addColumn("dimesLoose");
		qb.addColumn("dimesRolled");
		qb.addColumn("quartersLoose");
		qb.addColumn("quartersRolled");
		qb.addColumn("openingExpected");
		qb.addColumn("openingActual");
		qb.addColumn("openingDifference");
		qb.addColumn("closingCashTotal");
		qb.addColumn("closingActualCashSales");
		qb.addColumn("closingCashPOS");
		qb.addColumn("closingCashDifference");
		qb.addColumn("closingCashMovingToBank");
		qb.addColumn("closingCashNextDayStart");
		qb.addColumn("closingCreditPOS");
		qb.addColumn("closingCreditSettlementReport");
		qb.addColumn("closingCreditDifference");
		qb.addColumn("closingCreditCardTips");
		qb.addColumn("notes");
		qb.addColumn("creditCardVerified");
		qb.addColumn("cashToBankVerified");
		qb.addColumn("b1");
		qb.addColumn("b5");
		qb.addColumn("b10");
		qb.addColumn("b20");
		qb.addColumn("bLarge");
		qb.addColumn("bChange");
		qb.addColumn("log");

		// Updates match rows by id. The id parameter is bound after all the column values in
		// getPreparedStatement.
		qb.setWhereColumn("id");
		return qb;
	}

	/**
	 * Builds a plain-text closing summary from the stored figures. Credit lines appear only on the
	 * main station, and the tips line appears only when tips are accepted or a positive tip amount
	 * was recorded.
	 */
	public String getReport() {
		String report = "\n\nCash Sales = "
				+ Constants.CURRENCY.format(closingCashPOS) 
				+ "\nActual Cash = "
				+ Constants.CURRENCY.format(closingActualCashSales)
				+ "\nCash Difference = "
				+ Constants.CURRENCY.format(closingCashDifference);

		if (SmokeUtils.getStation().isMainStation()) {
			report += "\n\nCredit Sales = " 
					+ Constants.CURRENCY.format(closingCreditPOS)
					+ "\nActual Credit = "
					+ Constants.CURRENCY.format(closingCreditSettlementReport)
					+ "\nCredit Difference = "
					+ Constants.CURRENCY.format(closingCreditDifference);
		}
		
		if (AutomaticTipCalculator.doesAcceptTips() || closingCreditCardTips > 0) {
			report += "\nTips = "
					+ Constants.CURRENCY.format(closingCreditCardTips);
		}

		// Total cash minus the next day's start. With values from calculateClosingBankTotal this
		// equals the bank amount. Example: 220.00 - 70.00 = 150.00. Both fields are unboxed here,
		// so both must be set.
		Double closingCashMovingToSafe = closingCashTotal - closingCashNextDayStart;
		// If the deposit lookup throws (the error is only logged) or returns null, the report
		// prints this initial value.
		Double needToDeposit = -999999.99;
		try {
			CashBankDepositInformation cdi = SmokeUtils.getNeedToDeposit(null);
			if (null != cdi) {
				needToDeposit = cdi.getCashNeedingDeposited();
			}
		} catch (Exception e) {
			LOGGER.error(e);
		}

		// Lists only the 1, 5, 10 and 20 bill counts and the quarter roll count under QinD. Notes
		// are added after that only when they are non-empty.
		report += "\n\nMoving to Safe = " + Constants.CURRENCY.format(closingCashMovingToSafe) 
		+ "\nCash Needing Deposited For Month = " + Constants.CURRENCY.format(needToDeposit)
		+ "\n\nBill Quantities in Drawer:" + "\n1s = " + c1 + "\n5s = " + c5
				+ "\n10s = " + c10 + "\n20s = " + c20 + "\nQinD = " + quartersRolled;
		if (notes != null && notes.length() > 0) {
			report += "\n\nNotes = " + notes;
		}
		return report;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	/**
	 * These setters do not recompute anything. After changing a count, call
	 * calculateClosingCashTotal again so that the total, the actual cash sales and the difference
	 * match the counts.
	 */
	public void setC1(Integer c1) {
		this.c1 = c1;
	}

	public void setC5(Integer c5) {
		this.c5 = c5;
	}

	public void setC10(Integer c10) {
		this.c10 = c10;
	}

	public void setC20(Integer c20) {
		this.c20 = c20;
	}

	public void setcLarge(Integer cLarge) {
		this.cLarge = cLarge;
	}

	public void setPenniesLoose(Integer penniesLoose) {
		this.penniesLoose = penniesLoose;
	}

	public void setPenniesRolled(Integer penniesRolled) {
		this.penniesRolled = penniesRolled;
	}

	public void setNickelsLoose(Integer nickelsLoose) {
		this.nickelsLoose = nickelsLoose;
	}

	public void setNickelsRolled(Integer nickelsRolled) {
		this.nickelsRolled = nickelsRolled;
	}

	public void setDimesLoose(Integer dimesLoose) {
		this.dimesLoose = dimesLoose;
	}

	public void setDimesRolled(Integer dimesRolled) {
		this.dimesRolled = dimesRolled;
	}

	public void setQuartersLoose(Integer quartersLoose) {
		this.quartersLoose = quartersLoose;
	}

	public void setQuartersRolled(Integer quartersRolled) {
		this.quartersRolled = quartersRolled;
	}

	public void setOpeningExpected(Double openingExpected) {
		this.openingExpected = openingExpected;
	}

	public void setOpeningActual(Double openingActual) {
		this.openingActual = openingActual;
	}

	public void setOpeningDifference(Double openingDifference) {
		this.openingDifference = openingDifference;
	}

	public void setClosingCashTotal(Double closingCashTotal) {
		this.closingCashTotal = closingCashTotal;
	}

	public void setClosingActualCashSales(Double closingActualCashSales) {
		this.closingActualCashSales = closingActualCashSales;
	}

	public void setClosingCashPOS(Double closingCashPOS) {
		this.closingCashPOS = closingCashPOS;
	}

	public void setClosingCashDifference(Double closingCashDifference) {
		this.closingCashDifference = closingCashDifference;
	}

	public void setClosingCashNextDayStart(Double closingCashNextDayStart) {
		this.closingCashNextDayStart = closingCashNextDayStart;
	}

	public void setClosingCreditCardTips(Double closingCreditCardTips) {
		this.closingCreditCardTips = closingCreditCardTips;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Changing a bank field does not update closingCashMovingToBank or closingCashNextDayStart
	 * until calculateClosingBankTotal runs again.
	 */
	public void setB1(Integer b1) {
		this.b1 = b1;
	}

	public void setB5(Integer b5) {
		this.b5 = b5;
	}

	public void setB10(Integer b10) {
		this.b10 = b10;
	}

	public void setB20(Integer b20) {
		this.b20 = b20;
	}

	public void setbLarge(Integer bLarge) {
		this.bLarge = bLarge;
	}

	public void setbChange(Double bChange) {
		this.bChange = bChange;
	}

	/**
	 * Sets the three credit figures together. The difference is stored as given, not computed from
	 * the other two.
	 */
	public void setCreditNumbers(Double closingCreditPOSParam,
			Double closingCreditSettlementReportParam,
			Double closingCreditDifferenceParam) {
		this.closingCreditPOS = closingCreditPOSParam;
		this.closingCreditSettlementReport = closingCreditSettlementReportParam;
		this.closingCreditDifference = closingCreditDifferenceParam;
	}

	/**
	 * Validates the record and runs the closing checks. It throws ExceptionSaveProblem for the
	 * first missing value, in the fixed order below. It then throws for a cash shortage beyond
	 * tolerance, for a surplus while printing, or for a wrong bank amount. If nothing throws, it
	 * returns true. cashNet is the net cash that closingCashMovingToBank is compared against, and
	 * print turns on the surplus slip.
	 */
	public boolean isComplete(double cashNet, boolean print) throws ExceptionSaveProblem {
		boolean success = true;
		
		if (timestamp == null) {
			throw new ExceptionSaveProblem("timestamp is missing. Please Contact Support. ERR-149");
		}
		if (dateOfSales == null) {
			throw new ExceptionSaveProblem("dateOfSales is missing. Please Contact Support. ERR-149");
		}
		if (employeeId == null) {
			throw new ExceptionSaveProblem("employeeId is missing. Please Contact Support. ERR-149");
		}
		// Rejects any openClose other than 0 or 1. This matters for records rebuilt from the
		// database, where the value is read as stored.
		if (openClose != 0 && openClose != 1) {
			throw new ExceptionSaveProblem("openClose is " + openClose + ". Please Contact Support. ERR-149");
		}

		// Suffix for user-facing messages about count fields, using <br> breaks like the other
		// messages here. Internal fields get a support message with ERR-149 instead.
		String err = " is missing or not a valid number<br><br>Only numbers. No spaces, symbols or letters.";

		if (c1 == null) {
			throw new ExceptionSaveProblem("The count of $1 bills" + err);
		}
		if (c5 == null) {
			throw new ExceptionSaveProblem("The count of $5 bills" + err);
		}
		if (c10 == null) {
			throw new ExceptionSaveProblem("The count of $10 bills" + err);
		}
		if (c20 == null) {
			throw new ExceptionSaveProblem("The count of $20 bills" + err);
		}
		if (cLarge == null) {
			throw new ExceptionSaveProblem("The sum of large bills ($50 & $100)" + err);
		}

		if (quartersLoose == null) {
			throw new ExceptionSaveProblem("The count of loose quarters" + err);
		}
		if (dimesLoose == null) {
			throw new ExceptionSaveProblem("The count of loose dimes" + err);
		}
		if (nickelsLoose == null) {
			throw new ExceptionSaveProblem("The count of loose nickels" + err);
		}
		if (penniesLoose == null) {
			throw new ExceptionSaveProblem("The count of loose pennies" + err);
		}
		if (quartersRolled == null) {
			throw new ExceptionSaveProblem("The count of quarter rolls" + err);
		}
		if (dimesRolled == null) {
			throw new ExceptionSaveProblem("The count of dime rolls" + err);
		}
		if (nickelsRolled == null) {
			throw new ExceptionSaveProblem("The count of nickel rolls" + err);
		}
		if (penniesRolled == null) {
			throw new ExceptionSaveProblem("The count of penny rolls" + err);
		}

		// Opening amounts are required only for openings. The closing cash, credit, tips and notes
		// checks that follow run for both kinds of record.
		if (openClose == 0) { //opening
			if (openingExpected == null) {
				throw new ExceptionSaveProblem("openingExpected is missing. Please Contact Support. ERR-149");
			}
			if (openingActual == null) {
				throw new ExceptionSaveProblem("openingActual is missing. Please Contact Support. ERR-149");
			}
			if (openingDifference == null) {
				throw new ExceptionSaveProblem("openingDifference is missing. Please Contact Support. ERR-149");
			}
		}

		if (closingCashTotal == null) {
			throw new ExceptionSaveProblem("closingCashTotal is missing. Please Contact Support. ERR-149");
		}
		if (closingActualCashSales == null) {
			throw new ExceptionSaveProblem("closingActualCashSales is missing. Please Contact Support. ERR-149");
		}
		if (closingCashPOS == null) {
			throw new ExceptionSaveProblem("closingCashPOS is missing. Please Contact Support. ERR-149");
		}
		if (closingCashDifference == null) {
			throw new ExceptionSaveProblem("closingCashDifference is missing. Please Contact Support. ERR-149");
		}
		
		if (closingCashMovingToBank == null) {
			throw new ExceptionSaveProblem("closingCashMovingToBank is missing. Please Contact Support. ERR-149");
		}
		if (closingCashNextDayStart == null) {
			throw new ExceptionSaveProblem("closingCashNextDayStart is missing. Please Contact Support. ERR-149");
		}

		if (closingCreditPOS == null) {
			throw new ExceptionSaveProblem("closingCreditPOS is missing. Please Contact Support. ERR-149");
		}
		if (closingCreditSettlementReport == null) {
			throw new ExceptionSaveProblem("closingCreditSettlementReport is missing. Please Contact Support. ERR-149");
		}
		if (closingCreditDifference == null) {
			throw new ExceptionSaveProblem("closingCreditDifference is missing. Please Contact Support. ERR-149");
		}

		if (closingCreditCardTips == null) {
			throw new ExceptionSaveProblem("closingCreditCardTips is missing. Please Contact Support. ERR-149");
		}

		// Null is rejected but an empty string passes, so a record without notes must carry "".
		if (notes == null) { //allow blank
			throw new ExceptionSaveProblem("notes is missing. Please Contact Support. ERR-149");
		} 
		
		// The user is looked up here, before the bank checks, and passed to
		// checkClosingCashDifference.
		HBUser user = SMoKEMetaData.getUserById(employeeId);

		if (success) {
			// Comparing a Double with 0 unboxes it, and -0.0 == 0 is true, so this also catches
			// negative zero. Math.abs then stores +0.0, so a zero difference is not saved or shown
			// as -0.00.
			if (closingCreditDifference == 0) {
				//turn a negative zero into a positive zero
				closingCreditDifference = Math.abs(closingCreditDifference);
			}
			if (closingCashDifference == 0) {
				//turn a negative zero into a positive zero
				closingCashDifference = Math.abs(closingCashDifference);
			}
		}
		
		// The bank deposit fields are checked only now, but a missing one still aborts before any
		// tolerance or bank-amount check runs.
		if (b1 == null) {
			throw new ExceptionSaveProblem("The count of $1 bills for the bank deposit" + err);
		}
		if (b5 == null) {
			throw new ExceptionSaveProblem("The count of $5 bills for the bank deposit" + err);
		}
		if (b10 == null) {
			throw new ExceptionSaveProblem("The count of $10 bills for the bank deposit" + err);
		}
		if (b20 == null) {
			throw new ExceptionSaveProblem("The count of $20 bills for the bank deposit" + err);
		}
		if (bLarge == null) {
			throw new ExceptionSaveProblem("The sum of large bills ($50 & $100) for the bank deposit" + err);
		}

		// Loose change gets its own message because it is a decimal sum, not a whole count.
		if (bChange == null) {
			String errDecimalsAllowed = " is missing or not a valid number<br><br>This is a sum so numbers and a decimal is allowed.<br><br>No spaces, symbols (other than decimal) or letters.";
			throw new ExceptionSaveProblem("The sum of loose change for the bank deposit" + errDecimalsAllowed);
		}
		
		if (storeId == null) {
			throw new ExceptionSaveProblem("storeId is missing. Please Contact Support. ERR-149");
		}
		if (stationId == null) {
			throw new ExceptionSaveProblem("stationId is missing. Please Contact Support. ERR-149");
		}
		
		// The tolerance check runs before the bank check, so a drawer shortage is reported even
		// when the bank amount is also wrong.
		if (success) {
			LOGGER.info(this);
			checkClosingCashDifference(user, print);
			checkForceNetCashToBank(cashNet);
		}
		
		LOGGER.info("SUCCESS => " + success);
		return success;
	}
	

	/**
	 * Shows an information dialog with the tolerance for this record's actual cash sales and the
	 * reason for the difference field's colour. Example: with 2% and $5.00 settings and sales of
	 * 400.00, the percent limit is 8.00, the dollar limit is 5.00 and the maximum shown is 5.00.
	 * closingActualCashSales is unboxed, so it must be set.
	 */
	public static void viewCashDifferenceTolerances(DrawerOpenCloseInformation doci) {
		double closingActualCashSales = doci.getClosingActualCashSales();
		
		String s = "The cash sales for today are " 
		+ Constants.CURRENCY.format(Utils.convertToAbsoluteValue(closingActualCashSales)) 
		+ "."
		+ "<br><br>"
		+ "The cash in the drawer is allowed to be off by " 

				+ Constants.PERCENTAGE.format(getClosingCashDifferencePercent() / 100.0) 
				+ " (" + Constants.CURRENCY.format(Utils.convertToAbsoluteValue(getClosingCashDifferencePercentConvertedToDollars(closingActualCashSales))) + ")" 
				+ " or by " + Constants.CURRENCY.format(Utils.convertToAbsoluteValue(getClosingCashDifferenceDollars())) + ", whichever is less."
				+ "<br><br>"
				+ "The max you are allowed to have as a difference is " + Constants.CURRENCY.format(Utils.convertToAbsoluteValue(getClosingCashDifferenceAmountAllowed(closingActualCashSales))) + "."; 
				
		Color c = getClosingCashDifferenceBackground(doci);
		
		
		if (c.equals(Constants.RED)) {
			s += "<br><br>The background is RED because there is a cash difference."
				+ "<br><br>Check the '?' button next to the 'Difference' field in the 'Cash Sales' section to see the max you can be missing."
				+ "<br><br>Can also click 'Allow Difference' to bypass if you have access.";
		} else if (c.equals(Constants.YELLOW)) {
			s += "<br><br>The background is YELLOW because there is a cash difference but it is within the thresholds explained above.";
		} else if (c.equals(Constants.GREEN)) {
			s += "<br><br>The background is GREEN because there is no cash difference.";
		} else if (c.equals(Constants.PURPLE)) {
			s += "<br><br>The background is PURPLE because there is a surplus of cash."
				+ "<br><br>Remove cash from drawer and the boxes above to make there be no difference."
				+ "<br><br>Set this cash off to the side and mark it as 'Surplus Cash'.";
		}
		
		Utils.showMessageInformation(s);
	}

	/**
	 * Percentage tolerance as a whole number, where 2 means 2% because callers divide by 100.0. It
	 * is 0 when the property is missing.
	 */
	public static int getClosingCashDifferencePercent() {
		Integer diffPercent = SMoKEProperties.getIntegerValueZeroIfMissing("cash_drawer_maximum_difference_percentage");
		return diffPercent;
	}

	/**
	 * Dollar tolerance returned as a negative number, so it can be compared directly with a
	 * negative (short) cash difference. It is 0 when the property is missing.
	 */
	public static double getClosingCashDifferenceDollars() {
		Double diffDollars = SMoKEProperties.getDoubleValueZeroIfMissing("cash_drawer_maximum_difference_dollars");
		diffDollars = diffDollars * -1;
		return diffDollars;
	}
	
	/**
	 * Converts the percent tolerance into a negative dollar amount of the given sales, rounded
	 * through Utils.round. Example: 2% of 400.00 gives -8.00.
	 */
	public static double getClosingCashDifferencePercentConvertedToDollars(double amount) {
		return Utils.round(amount * (-1 * (getClosingCashDifferencePercent() / 100.0)));
	}

	/**
	 * Both candidates are negative, so keeping the larger one keeps the value closer to zero,
	 * which is the smaller allowance. Example with 2% and $5.00: sales of 400.00 compare -8.00
	 * with -5.00 and give -5.00; sales of 100.00 compare -2.00 with -5.00 and give -2.00. For
	 * positive sales, a missing property makes the allowance zero.
	 */
	public static double getClosingCashDifferenceAmountAllowed(double amount) {
		//return based on percent (convert to dollars) or dollar amount -> whichever is less
		Double diffDollars = getClosingCashDifferenceDollars();
		double cashDifferenceAllowed = getClosingCashDifferencePercentConvertedToDollars(amount);
		if (cashDifferenceAllowed < diffDollars) {
			cashDifferenceAllowed = diffDollars;
		}
		return cashDifferenceAllowed;
	}
	
	/**
	 * A shortage at or within the allowance passes, and so does any shortage when an administrator
	 * allowed the difference. A surplus also passes unless print is true; then a slip is printed
	 * and the save is refused until the extra cash is taken out of the count. Example with an
	 * allowance of -5.00: -3.00 passes, -7.00 throws "missing $7.00", and +2.00 with print prints
	 * a slip and throws.
	 */
	private void checkClosingCashDifference(HBUser user, boolean print) throws ExceptionSaveProblem {
		double cashDifferenceAllowed = getClosingCashDifferenceAmountAllowed(closingActualCashSales);
		if (adminAllowedCashDifference || closingCashDifference >= cashDifferenceAllowed) {
			if (print && closingCashDifference > 0) {
				if (print) {
					printExtraCash();
				}
				String s = "Drawer must be closed with the amount that it is expecting."
						+ "<br><br>Physically remove " + Constants.CURRENCY.format(closingCashDifference) + " from your drawer and update the count on the"
						+ "<br>left to reflect the new amount in your drawer."
						+ "<br><br> Place the receipt paper that just printed around the " + Constants.CURRENCY.format(closingCashDifference) + ".";
				throw new ExceptionSaveProblem(s);
			}
		}
		else
		{
			// Reached for a shortage larger than the allowance. The message tells the user to
			// recount, cover the difference or get an override.
			if (!adminAllowedCashDifference) {
				throw new ExceptionSaveProblem("The drawer is missing " + Constants.CURRENCY.format(Utils.convertToAbsoluteValue(closingCashDifference)) 
				+ ".<br>Count the money again or place your own money to account for the errors."
				+ "<br>Contact administrator to override or use your own money to account for errors.");
			} 
			else {
				throw new ExceptionSaveProblem("The drawer is missing " + Constants.CURRENCY.format(Utils.convertToAbsoluteValue(closingCashDifference)) 
				+ ".<br><br>Count the money again or place your own money to account for the errors."
				+ "<br><br>Note: You can also click the 'Allow Difference' in the 'Cash Sales' to override.");
			}
		}
	}

	/**
	 * When cash_drawer_force_cash_sales_to_safe is on, the bank amount must equal cashNet exactly,
	 * compared as doubles. Both mismatches throw inside the try, so the one catch can let
	 * allowUnexactAmountToBeMovedToSafe swallow either of them. Example: cashNet 150.00 with a
	 * bank amount of 149.99 throws "not moving enough" unless that flag is set.
	 */
	private void checkForceNetCashToBank(double cashNet) throws ExceptionSaveProblem {
		boolean forceCashSalesToSafe = SMoKEProperties.getBooleanValueFalseIfMissing("cash_drawer_force_cash_sales_to_safe");

		if (forceCashSalesToSafe) {
			try {
				LOGGER.info("closingCashMovingToBank = " + closingCashMovingToBank);
				LOGGER.info("cashNet = " + cashNet);
				if (closingCashMovingToBank > cashNet) {
					throw new ExceptionSaveProblem("You are moving too much cash to the bank."
							+ "<br><br>You must move the exact amount of the net cash for the day."
							+ "<br><br>The net cash is " + Constants.CURRENCY.format(cashNet));
				}
				else if (cashNet > closingCashMovingToBank) {
					throw new ExceptionSaveProblem("You are not moving enough cash to the bank."
							+ "<br><br>You must move the exact amount of the net cash for the day."
							+ "<br><br>The net cash is " + Constants.CURRENCY.format(cashNet));
				}
			} catch (ExceptionSaveProblem ex) {
				if (!allowUnexactAmountToBeMovedToSafe) {
					throw ex;
				}
			}
		}
	}
	
	/**
	 * Prints a slip to wrap around the surplus cash: the title, the employee's empId, the
	 * reporting day, the surplus amount, 25 blank lines of paper, then END. A missing printer is
	 * dealt with by the exception's handle() and not rethrown, so the caller still throws its own
	 * message.
	 */
	private void printExtraCash() {
		POSPrinterObject po = new POSPrinterObject();

		po.addLine(0, "EXTRA CASH FOR DAY");
		po.addBlankLine();
		po.addLine(0, SMoKEMetaData.getUserById(employeeId).getEmpId());
		po.addBlankLine();
		po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(SmokeUtils.getDayForReporting().getMillis()));
		po.addLine(0, Constants.CURRENCY.format(closingCashDifference));

		for (int i = 0; i < 25; i++) {
			po.addBlankLine();	
		}
		po.addLine(0, "END");

		try {
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}

	/**
	 * Reads a row by the same column names that getQueryBuilder writes, plus id, and rebuilds it
	 * through the full row constructor. The result is not a log entry and has no override flags
	 * set.
	 */
	public static DrawerOpenCloseInformation createFromResultSet(ResultSet rs) throws SQLException {
		//@formatter:off
		int id = Utils.resultSetGetInteger(rs, "id");
		DateTime timestamp = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		DateTime dateOfSales = Utils.resultSetGetDateTimeFromDate(rs, "date");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		Integer stationId = Utils.resultSetGetInteger(rs, "stationId");
		Integer employeeId = Utils.resultSetGetInteger(rs, "employeeId");
		int openClose = Utils.resultSetGetInteger(rs, "openClose"); 
		int c1 = Utils.resultSetGetInteger(rs, "c1");
		int c5 = Utils.resultSetGetInteger(rs, "c5");
		int c10 = Utils.resultSetGetInteger(rs, "c10");
		int c20 = Utils.resultSetGetInteger(rs, "c20");
		int large = Utils.resultSetGetInteger(rs, "large");
		int penniesLoose = Utils.resultSetGetInteger(rs, "penniesLoose");
		int penniesRolled = Utils.resultSetGetInteger(rs, "penniesRolled");
		int nickelsLoose = Utils.resultSetGetInteger(rs, "nickelsLoose");
		int nickelsRolled = Utils.resultSetGetInteger(rs, "nickelsRolled");
		int dimesLoose = Utils.resultSetGetInteger(rs, "dimesLoose");
		int dimesRolled = Utils.resultSetGetInteger(rs, "dimesRolled");
		int quartersLoose = Utils.resultSetGetInteger(rs, "quartersLoose");
		int quartersRolled = Utils.resultSetGetInteger(rs, "quartersRolled");
		Double openingExpected = Utils.resultSetGetDouble(rs, "openingExpected");
		Double openingActual = Utils.resultSetGetDouble(rs, "openingActual");
		Double openingDifference = Utils.resultSetGetDouble(rs, "openingDifference");
		Double closingCashTotal = Utils.resultSetGetDouble(rs, "closingCashTotal");
		Double closingActualCashSales = Utils.resultSetGetDouble(rs, "closingActualCashSales");
		Double closingCashPOS = Utils.resultSetGetDouble(rs, "closingCashPOS");
		Double closingCashDifference = Utils.resultSetGetDouble(rs, "closingCashDifference");
		Double closingCashMovingToBank = Utils.resultSetGetDouble(rs, "closingCashMovingToBank");
		Double closingCashNextDayStart = Utils.resultSetGetDouble(rs, "closingCashNextDayStart");
		Double closingCreditPOS = Utils.resultSetGetDouble(rs, "closingCreditPOS");
		Double closingCreditSettlementReport = Utils.resultSetGetDouble(rs, "closingCreditSettlementReport");
		Double closingCreditDifference = Utils.resultSetGetDouble(rs, "closingCreditDifference");
		Double closingCreditCardTips = Utils.resultSetGetDouble(rs, "closingCreditCardTips");
		String notes = Utils.resultSetGetString(rs, "notes");
		String creditCardVerified = Utils.resultSetGetString(rs, "creditCardVerified");
		String cashToBankVerified = Utils.resultSetGetString(rs, "cashToBankVerified");
		Integer b1 = Utils.resultSetGetInteger(rs, "b1");
		Integer b5 = Utils.resultSetGetInteger(rs, "b5");
		Integer b10 = Utils.resultSetGetInteger(rs, "b10");
		Integer b20 = Utils.resultSetGetInteger(rs, "b20");
		Integer bLarge = Utils.resultSetGetInteger(rs, "bLarge");
		Double bChange = Utils.resultSetGetDouble(rs, "bChange");
		String log = Utils.resultSetGetString(rs, "log");
		//@formatter:on

		return new DrawerOpenCloseInformation(
				Integer.valueOf(id), timestamp, dateOfSales, storeId, stationId, employeeId, Integer.valueOf(openClose),
				Integer.valueOf(c1), Integer.valueOf(c5), Integer.valueOf(c10), Integer.valueOf(c20), 
				Integer.valueOf(large), Integer.valueOf(penniesLoose), Integer.valueOf(penniesRolled), 
				Integer.valueOf(nickelsLoose), Integer.valueOf(nickelsRolled), Integer.valueOf(dimesLoose), 
				Integer.valueOf(dimesRolled), Integer.valueOf(quartersLoose), 
				Integer.valueOf(quartersRolled), openingExpected,
				openingActual, openingDifference, closingCashTotal, closingActualCashSales,
				closingCashPOS, closingCashDifference, closingCashMovingToBank, closingCashNextDayStart,
				closingCreditPOS, closingCreditSettlementReport, closingCreditDifference, closingCreditCardTips,
				notes, creditCardVerified, cashToBankVerified, b1, b5, b10, b20, bLarge, bChange, log);
	}

	/**
	 * Adds up the drawer counts by dollar weight into closingCashTotal, then derives the actual
	 * cash sales and the difference. Example: ten 20s and four 5s give 220.00; with startingCash
	 * 100.00 the actual sales are 120.00; with expectedCash 125.00 the difference is 5.00, negated
	 * to -5.00, meaning $5 short. A null startingCash counts as 0, but expectedCash is unboxed and
	 * must not be null.
	 */
	public double calculateClosingCashTotal(Double startingCash, Double expectedCash) {
		HBDouble hbClosingCashTotal = new HBDouble(Double.valueOf(0.0));
		hbClosingCashTotal.add(c1, Double.valueOf(1.0));
		hbClosingCashTotal.add(c5, Double.valueOf(5.0));
		hbClosingCashTotal.add(c10, Double.valueOf(10.0));
		hbClosingCashTotal.add(c20, Double.valueOf(20.0));
		// cLarge is weighted by 1.0 because it is entered as a dollar sum, not a count.
		hbClosingCashTotal.add(cLarge, Double.valueOf(1.0));

		hbClosingCashTotal.add(quartersLoose, Double.valueOf(0.25));
		hbClosingCashTotal.add(quartersRolled, Double.valueOf(10.0));
		hbClosingCashTotal.add(dimesLoose, Double.valueOf(0.10));
		hbClosingCashTotal.add(dimesRolled, Double.valueOf(5.0));
		hbClosingCashTotal.add(nickelsLoose, Double.valueOf(0.05));  
		hbClosingCashTotal.add(nickelsRolled, Double.valueOf(2.0));
		hbClosingCashTotal.add(penniesLoose, Double.valueOf(0.01));
		hbClosingCashTotal.add(penniesRolled, Double.valueOf(0.5));

		closingCashTotal = Utils.round(hbClosingCashTotal.getDouble());

		if (startingCash == null) {
			startingCash = 0.0;
		}

		closingActualCashSales = Utils.round(closingCashTotal - startingCash);

		closingCashDifference = expectedCash - closingActualCashSales;
		closingCashDifference = Utils.round(closingCashDifference);
		// Negating turns expected minus actual into actual minus expected. Zero is left alone so
		// that a zero result is not turned into -0.0.
		if (closingCashDifference != 0) {
			closingCashDifference = closingCashDifference * -1;
		}
		return closingCashTotal;
	}

	/**
	 * Adds up the bank deposit fields into closingCashMovingToBank, treating a null total as 0,
	 * and sets closingCashNextDayStart to what remains in the drawer. Example: a total of 220.00
	 * and a deposit of 150.00 leave 70.00. If closingCashTotal was never computed, the next day's
	 * start is 0, so run calculateClosingCashTotal first.
	 */
	public void calculateClosingBankTotal() {
		HBDouble hbClosingBankTotal = new HBDouble("Closing Bank Total", Double.valueOf(0.0), true, 0);
		hbClosingBankTotal.add(b1, Double.valueOf(1.0));
		hbClosingBankTotal.add(b5, Double.valueOf(5.0));
		hbClosingBankTotal.add(b10, Double.valueOf(10.0));
		hbClosingBankTotal.add(b20, Double.valueOf(20.0));
		// bLarge and bChange are dollar sums, so they are passed with a null weight.
		hbClosingBankTotal.add(bLarge, null);
		hbClosingBankTotal.add(bChange, null); //allows decimal

		closingCashMovingToBank = Utils.round(hbClosingBankTotal.getDouble());
		if (closingCashMovingToBank == null) {
			closingCashMovingToBank = 0.0;
		}
		if (closingCashTotal != null) {
			closingCashNextDayStart = Utils.round(closingCashTotal - closingCashMovingToBank);
		}
		else {
			closingCashNextDayStart = 0.0;
		}
	}

	/**
	 * These are set only by the two no-argument methods below, are never reset in this class and
	 * are not saved. The first relaxes checkForceNetCashToBank. The second relaxes
	 * checkClosingCashDifference and also makes the background GREEN.
	 */
	boolean allowUnexactAmountToBeMovedToSafe = false;
	boolean adminAllowedCashDifference = false;

	/**
	 * Returns the bank amount minus the amount still needed, rounded, with a null amount needed
	 * treated as 0. Example: needed 300.00 and moving 280.00 give -20.00 (short), while moving
	 * 320.00 gives +20.00. closingCashMovingToBank is unboxed, so it must already be set.
	 */
	public double getClosingCashMovingToBankDifference(Double closingCashMovingToBankAmountStillNeeded) {
		if (closingCashMovingToBankAmountStillNeeded == null) {
			closingCashMovingToBankAmountStillNeeded = 0.0;
		}
		double closingCashMovingToBankDifference = closingCashMovingToBankAmountStillNeeded - closingCashMovingToBank;
		closingCashMovingToBankDifference = Utils.round(closingCashMovingToBankDifference);
		if (closingCashMovingToBankDifference != 0) {
			closingCashMovingToBankDifference = closingCashMovingToBankDifference * -1;
		}
		return closingCashMovingToBankDifference;
	}

	public void allowUnexactAmountToBeMovedToSafe() {
		allowUnexactAmountToBeMovedToSafe = true;
	}
	public boolean isAllowUnexactAmountToBeMovedToSafe() {
		return allowUnexactAmountToBeMovedToSafe;
	}
	
	public boolean isAdminAllowedCashDifference() {
		return adminAllowedCashDifference;
	}
	public void adminAllowedCashDifference() {
		adminAllowedCashDifference = true;
	}

	public void setLog(String log) {
		this.log = log;
	}

	/**
	 * isComplete logs this string. It includes the unsaved override flags, so a log line shows
	 * whether overrides were active.
	 */
	@Override
	public String toString() {
		return "DrawerOpenCloseInformation [timestamp=" + timestamp
				+ ", dateOfSales=" + dateOfSales + ", employeeId="
				+ employeeId + ", openClose=" + openClose + ", c1="
				+ c1 + ", c5=" + c5 + ", c10=" + c10 + ", c20=" + c20
				+ ", cLarge=" + cLarge + ", penniesLoose=" + penniesLoose
				+ ", penniesRolled=" + penniesRolled + ", nickelsLoose="
				+ nickelsLoose + ", nickelsRolled=" + nickelsRolled
				+ ", dimesLoose=" + dimesLoose + ", dimesRolled="
				+ dimesRolled + ", quartersLoose=" + quartersLoose
				+ ", quartersRolled=" + quartersRolled
				+ ", openingExpected=" + openingExpected
				+ ", openingActual=" + openingActual
				+ ", openingDifference=" + openingDifference
				+ ", closingCashTotal=" + closingCashTotal
				+ ", closingActualCashSales=" + closingActualCashSales
				+ ", closingCashPOS=" + closingCashPOS
				+ ", closingCashDifference=" + closingCashDifference
				+ ", closingCashMovingToBank=" + closingCashMovingToBank
				+ ", closingCashNextDayStart=" + closingCashNextDayStart
				+ ", closingCreditPOS=" + closingCreditPOS
				+ ", closingCreditSettlementReport="
				+ closingCreditSettlementReport
				+ ", closingCreditDifference=" + closingCreditDifference
				+ ", closingCreditCardTips=" + closingCreditCardTips
				+ ", notes=" + notes
				+ ", creditCardVerified=" + creditCardVerified
				+ ", cashToBankVerified=" + cashToBankVerified
				+ ", b1=" + b1 + ", b5=" + b5 + ", b10=" + b10
				+ ", b20=" + b20 + ", bLarge=" + bLarge + ", bChange=" + bChange
				+ ", storeId=" + storeId + ", stationId=" + stationId + ", log=" + log
				+ ", logEntry=" + logEntry + ", allowUnexactAmountToBeMovedToSafe="
				+ allowUnexactAmountToBeMovedToSafe
				+ ", adminAllowedCashDifference="
				+ adminAllowedCashDifference + "]";
	}
	

	/**
	 * Instance shortcut for the static colour rule below.
	 */
	public Color getClosingCashDifferenceBackground() {
		return getClosingCashDifferenceBackground(this);
	}
	
	/**
	 * An administrator override gives GREEN. Otherwise a null difference is RED, zero is GREEN, a
	 * surplus is PURPLE, a shortage within the absolute allowance is YELLOW, and a larger shortage
	 * is RED. Example with an allowance of 5.00: -3.00 and -5.00 are YELLOW, and -5.01 is RED.
	 * closingActualCashSales is unboxed, so it must be set even when the difference is null.
	 */
	private static Color getClosingCashDifferenceBackground(DrawerOpenCloseInformation doci) {
		boolean adminAllowedCashDifference = doci.adminAllowedCashDifference; 
		Double closingCashDifference = doci.closingCashDifference;
		double closingActualCashSales = doci.closingActualCashSales;
		
		Color c = Constants.RED;
		if (adminAllowedCashDifference) {
			c = Constants.GREEN;
		} else {
			if (closingCashDifference != null) {
				if (closingCashDifference == 0) {
					c = Constants.GREEN;
				} else if (closingCashDifference > 0) {
					c = Constants.PURPLE;
				} else if (closingCashDifference < 0) {
					//a difference
					double diffAllowed = Utils.convertToAbsoluteValue(getClosingCashDifferenceAmountAllowed(closingActualCashSales));
					if (Utils.convertToAbsoluteValue(closingCashDifference) <= diffAllowed) {
						c = Constants.YELLOW;
					} else {
						//already set to RED above
						c = Constants.RED;
					}
				}
			} 
		}
		
		LOGGER.info("BACKGROUND COLOR IS -> " + Utils.getNameOfColor(c));
		return c;
	}

	
	
}
