/*
 * Tracks one hookah order through its service steps, from ordering through coal changes to tab and
 * close, and stores it as a row of the hookahstatus table. A new order comes from the first
 * constructor and can print an order ticket; a saved order is rebuilt by createFromResultSet
 * through the second constructor. takeAction advances the order by stamping times and raising
 * coalCount, while calculate turns coalCount and the stamped times into a next action and a
 * minutes countdown. getV calls calculate before handing a row to the table laid out by
 * getMetaData, and row colours and sorting read the minutes it leaves behind.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HookahStatus extends HBObjectDB implements Comparable<HookahStatus> {

	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * MDI_BASIC is the hash of the Class object, so it is stable within one running JVM but may
	 * differ between runs; it only works as an in-memory key shared by getBasicMetaDataIndex, getV
	 * and getMetaData.
	 */
	public static final int MDI_BASIC = HookahStatus.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static final int DISPOSABLE_HOSE_ITEM_SKU_ID = 21971;
	/**
	 * The five action strings are the states that calculate and takeAction move between;
	 * takeAction compares the action field against TAB and DONE with equals once coalCount is past
	 * 2.
	 */
	public static final String COAL = "COAL";
	public static final String START = "START";
	public static final String TAB = "TAB";
	public static final String DONE = "DONE";
	public static final String IGNORE = "IGNORE";
	
	/**
	 * Minutes until the next action as of the last calculate call, zero or negative when due or
	 * overdue and 99 once ignored; compareTo, actionNeeded and actionAlmostNeeded read this cached
	 * value, so it goes stale until calculate runs again.
	 */
	private Integer minutes = 0;
	/**
	 * Tab and transaction links stay null until setTabInformation, setTransactionInformation,
	 * setTabItemId or setAccountItemId fill them, and are saved as they stand.
	 */
	private Integer tabId = null;
	private Integer tabItemId = null;
	private String tabLocation = null;
	private String tabName = null;
	private Integer transactionId = null;
	private Integer transactionLineItemId = null;
	private Integer accountTransactionItemId = null;
	private Integer hookahBuilder;
	/**
	 * 0 before start, 1 to 3 for coals lit so far, and 99 after setIgnore; calculate leaves
	 * minutes and action untouched for any other value.
	 */
	private int coalCount = 0;
	private Timestamp timeOrderTaken = null;
	private Timestamp timeStarted = null;
	private Timestamp timeCoal2 = null;
	private Timestamp timeCoal3 = null;
	private Timestamp timeTab = null;
	private Timestamp timeClosed = null;
	/**
	 * Expected times are fixed by startHookah as offsets from timeStarted and are not recomputed
	 * when coals are actually changed.
	 */
	private Timestamp timeCoal2Expected = null;
	private Timestamp timeCoal3Expected = null;
	private Timestamp timeTabExpected = null;
	private Timestamp timeClosedExpected = null;
	private String mixName = "Custom";
	private Integer flavor1 = null;
	private Double flavor1Percentage = null;
	private Integer flavor2 = null;
	private Double flavor2Percentage = null;
	private Integer flavor3 = null;
	private Double flavor3Percentage = null;
	private Integer flavor4 = null;
	private Double flavor4Percentage = null;
	private String flavorName1 = null;
	private String flavorName2 = null;
	private String flavorName3 = null;
	private String flavorName4 = null;
	private int disposableHoseCount = 0;
	private boolean iceInBase = false;
	private String hookahNotes = null;
	/**
	 * Starts as START and is overwritten by every calculate call, while takeAction also sets it
	 * directly; once coalCount reaches 3, takeAction branches on this field.
	 */
	private String action = START;
	/**
	 * Set only by the new-order constructor, so printIfNeeded prints for fresh orders and never
	 * for ones loaded from the database.
	 */
	private boolean print = false;
	/**
	 * Filled only by the new-order constructor; loaded orders keep this empty set because the
	 * query builder has no upgrades column.
	 */
	private HashSet<Integer> upgrades = new HashSet<Integer>();
	
	/**
	 * Builds a new, unsaved order: the id is null, timeOrderTaken is the current time, coalCount
	 * stays 0 so calculate counts waiting time, and print is set so printIfNeeded prints the
	 * ticket. Tab and transaction details are added later with setTabInformation and
	 * setTransactionInformation.
	 */
	public HookahStatus(
			Integer hookahBuilder,
			String mixName,
			Integer flavor1,
			Double flavor1Percentage,
			Integer flavor2,
			Double flavor2Percentage,
			Integer flavor3,
			Double flavor3Percentage,
			Integer flavor4,
			Double flavor4Percentage,
			boolean iceInBase,
			String hookahNotes,
			HashSet<Integer> upgrades,
			String flavorName1,
			String flavorName2,
			String flavorName3,
			String flavorName4,
			int disposableHoseCount) {
		super(null);
		timeOrderTaken = new Timestamp(System.currentTimeMillis());
		this.hookahBuilder = hookahBuilder;
		this.mixName = mixName;
		this.flavor1 = flavor1;
		this.flavor1Percentage = flavor1Percentage;
		this.flavor2 = flavor2;
		this.flavor2Percentage = flavor2Percentage;
		this.flavor3 = flavor3;
		this.flavor3Percentage = flavor3Percentage;
		this.flavor4 = flavor4;
		this.flavor4Percentage = flavor4Percentage;
		this.iceInBase = iceInBase;
		this.hookahNotes = hookahNotes;
		this.upgrades = upgrades;
		this.flavorName1 = flavorName1;
		this.flavorName2 = flavorName2;
		this.flavorName3 = flavorName3;
		this.flavorName4 = flavorName4;
		this.disposableHoseCount = disposableHoseCount;
		print = true;
	}
	
	/**
	 * Rebuilds a stored order from every persisted field; upgrades stays empty, flavor names stay
	 * null and print stays false, so loaded orders never print. The four actual times come before
	 * the four expected ones here, unlike the column order in getQueryBuilder.
	 */
	public HookahStatus(
			Integer id,
			Integer hookahBuilder,
			int coalCount,
			Timestamp timeOrderTaken,
			Timestamp timeStarted,
			Timestamp timeCoal2,
			Timestamp timeCoal3,
			Timestamp timeTab,
			Timestamp timeClosed,
			Timestamp timeCoal2Expected,
			Timestamp timeCoal3Expected,
			Timestamp timeTabExpected,
			Timestamp timeClosedExpected,
			String mixName,
			Integer flavor1,
			Double flavor1Percentage,
			Integer flavor2,
			Double flavor2Percentage,
			Integer flavor3,
			Double flavor3Percentage,
			Integer flavor4,
			Double flavor4Percentage,
			boolean iceInBase,
			String hookahNotes,
			int disposableHoseCount,
			Integer tabId,
			Integer tabItemId,
			String tabLocation,
			String tabName,
			Integer transactionId,
			Integer transactionLineItemId,
			Integer accountTransactionItemId) {
		super(id);
		this.hookahBuilder = hookahBuilder;
		this.coalCount = coalCount;
		this.timeOrderTaken = timeOrderTaken;
		this.timeStarted = timeStarted;
		this.timeCoal2 = timeCoal2;
		this.timeCoal3 = timeCoal3;
		this.timeTab = timeTab;
		this.timeClosed = timeClosed;
		this.timeCoal2Expected = timeCoal2Expected;
		this.timeCoal3Expected = timeCoal3Expected;
		this.timeTabExpected = timeTabExpected;
		this.timeClosedExpected = timeClosedExpected;
		this.mixName = mixName;
		this.flavor1 = flavor1;
		this.flavor1Percentage = flavor1Percentage;
		this.flavor2 = flavor2;
		this.flavor2Percentage = flavor2Percentage;
		this.flavor3 = flavor3;
		this.flavor3Percentage = flavor3Percentage;
		this.flavor4 = flavor4;
		this.flavor4Percentage = flavor4Percentage;
		this.iceInBase = iceInBase;
		this.hookahNotes = hookahNotes;
		this.disposableHoseCount = disposableHoseCount;
		this.tabId = tabId;
		this.tabItemId = tabItemId;
		this.tabLocation = tabLocation;
		this.tabName = tabName;
		this.transactionId = transactionId;
		this.transactionLineItemId = transactionLineItemId;
		this.accountTransactionItemId = accountTransactionItemId;
	}
	
	/**
	 * Stamps the start time and derives each expected milestone by adding a configured offset from
	 * SMoKEMetaData to it; with a start at T and a second-coal offset of 1,200,000 ms,
	 * timeCoal2Expected is T plus 20 minutes. Setting coalCount to 1 makes calculate begin the
	 * second-coal countdown.
	 */
	public void startHookah() {
		timeStarted = new Timestamp(System.currentTimeMillis());
		timeCoal2Expected = new Timestamp(timeStarted.getTime() + +SMoKEMetaData.getHookahCoal2());
		timeCoal3Expected = new Timestamp(timeStarted.getTime() + +SMoKEMetaData.getHookahCoal3());
		timeTabExpected   = new Timestamp(timeStarted.getTime() + SMoKEMetaData.getHookahCoalTab());
		timeClosedExpected = new Timestamp(timeStarted.getTime() + SMoKEMetaData.getHookahCoalEnd());
		coalCount = 1;
	}

	/**
	 * Advances one step per call: coalCount 0 starts the hookah, 1 and 2 record the second and
	 * third coal, and from 3 on the action field chooses between stamping timeTab and timeClosed.
	 * Those last branches read action as left by the previous takeAction or calculate, so once
	 * coalCount is past 2 and action is IGNORE, a call does nothing.
	 */
	public void takeAction() {
		if(coalCount==0) {
			startHookah();
		}
		else if(coalCount==1) {
			coalCount=2;
			timeCoal2 = new Timestamp(System.currentTimeMillis());
			action = COAL;
		}
		else if(coalCount==2) {
			coalCount=3;
			timeCoal3 = new Timestamp(System.currentTimeMillis());
			action = TAB;
		}
		else if(action.equals(TAB)) {
			timeTab = new Timestamp(System.currentTimeMillis());
			action = DONE;
		}
		else if(action.equals(DONE)) {
			timeClosed = new Timestamp(System.currentTimeMillis());
			action = IGNORE;
		}
	}

	/**
	 * Recomputes minutes and action from coalCount, measuring elapsed time from timeStarted, or
	 * from timeOrderTaken before the start. The int cast applies to the millisecond difference and
	 * integer division truncates toward zero, so with a 1,200,000 ms second-coal offset and
	 * 450,000 ms elapsed the result is 750,000 / 60000 = 12.
	 */
	public int calculate() {
		final long now = System.currentTimeMillis();
		Timestamp timeToCompare = timeOrderTaken;
		if(timeStarted!=null) {
			timeToCompare = timeStarted;
		}
		final long millisSinceStart = now - timeToCompare.getTime();

		//not yet started
		if(coalCount==0) {
			// Before start the result is minus the whole minutes waited, e.g. 5 minutes after
			// ordering gives -5, so a waiting order always counts as action needed and sorts
			// earlier the longer it waits.
			minutes = (int)(millisSinceStart / 60000)*-1;
			action = START;
		}
		//waiting for the second coal
		else if(coalCount==1) {
			// Countdowns are measured from timeStarted against the configured offset, not from the
			// actual time the previous coal was added.
			minutes = (int)(SMoKEMetaData.getHookahCoal2() - millisSinceStart) / 60000;
			action = COAL;
		}
		//waiting for the third coal
		else if(coalCount==2) {
			minutes = (int)(SMoKEMetaData.getHookahCoal3() - millisSinceStart) / 60000;
			action = COAL;
		}
		//time for tab
		else if(coalCount==3) {
			minutes = (int)(SMoKEMetaData.getHookahCoalTab() - millisSinceStart) / 60000;
			action = TAB;
			
			//time for checkout
			if(minutes < 0 || timeTab != null) {
				minutes = (int)(SMoKEMetaData.getHookahCoalEnd() - millisSinceStart) / 60000;
				action = DONE;
			}
			// A closed order overrides both cases above with IGNORE and 99, which lies outside the
			// 0 to 3 range that colours rows.
			if(timeClosed != null) {
				action = IGNORE;
				minutes = 99;
			}
		}
		//just ignore
		else if(coalCount==99) {
			action = IGNORE;
			minutes = 99;
		}
		
		return minutes;
	}

	/**
	 * Logs the mix and looks up each upgrade id through the database, so it costs one item lookup
	 * per upgrade.
	 */
	public void outputMix() {
		LOGGER.info("mixName=" + mixName);
		LOGGER.info("flavor1=" + flavor1 + " [" + flavor1Percentage + "] - " + flavorName1);
		LOGGER.info("flavor2=" + flavor2 + " [" + flavor2Percentage + "] - " + flavorName2);
		LOGGER.info("flavor3=" + flavor3 + " [" + flavor3Percentage + "] - " + flavorName3);
		LOGGER.info("flavor4=" + flavor4 + " [" + flavor4Percentage + "] - " + flavorName4);

		LOGGER.info("iceInBase=" + iceInBase);
		for(Integer i : upgrades) {
			LOGGER.info("upgrade=" + SmokeUtils.getDB().itemGetFromId(i));
		}
	}
	
	public Integer getHookahBuilder() {
		return hookahBuilder;
	}

	public void setHookahBuilder(int hookahBuilder) {
		this.hookahBuilder = hookahBuilder;
	}

	public int getCoalCount() {
		return coalCount;
	}

	public void setCoalCount(int coalCount) {
		this.coalCount = coalCount;
	}

	public Timestamp getTimeOrderTaken() {
		return timeOrderTaken;
	}

	public void setTimeOrderTaken(Timestamp timeOrderTaken) {
		this.timeOrderTaken = timeOrderTaken;
	}

	public Timestamp getTimeStarted() {
		return timeStarted;
	}

	public void setTimeStarted(Timestamp timeStarted) {
		this.timeStarted = timeStarted;
	}

	public Timestamp getTimeCoal2() {
		return timeCoal2;
	}

	public void setTimeCoal2(Timestamp timeCoal2) {
		this.timeCoal2 = timeCoal2;
	}

	public Timestamp getTimeCoal3() {
		return timeCoal3;
	}

	public void setTimeCoal3(Timestamp timeCoal3) {
		this.timeCoal3 = timeCoal3;
	}

	public Timestamp getTimeClosed() {
		return timeClosed;
	}

	public void setTimeClosed(Timestamp timeClosed) {
		this.timeClosed = timeClosed;
	}

	public Integer getFlavor1() {
		return flavor1;
	}

	public void setFlavor1(Integer flavor1) {
		this.flavor1 = flavor1;
	}

	public Double getFlavor1Percentage() {
		return flavor1Percentage;
	}

	public void setFlavor1Percentage(Double flavor1Percentage) {
		this.flavor1Percentage = flavor1Percentage;
	}

	public Integer getFlavor2() {
		return flavor2;
	}

	public void setFlavor2(Integer flavor2) {
		this.flavor2 = flavor2;
	}

	public Double getFlavor2Percentage() {
		return flavor2Percentage;
	}

	public void setFlavor2Percentage(Double flavor2Percentage) {
		this.flavor2Percentage = flavor2Percentage;
	}

	public Integer getFlavor3() {
		return flavor3;
	}

	public void setFlavor3(Integer flavor3) {
		this.flavor3 = flavor3;
	}

	public Double getFlavor3Percentage() {
		return flavor3Percentage;
	}

	public void setFlavor3Percentage(Double flavor3Percentage) {
		this.flavor3Percentage = flavor3Percentage;
	}

	public Integer getFlavor4() {
		return flavor4;
	}

	public void setFlavor4(Integer flavor4) {
		this.flavor4 = flavor4;
	}

	public Double getFlavor4Percentage() {
		return flavor4Percentage;
	}

	public void setFlavor4Percentage(Double flavor4Percentage) {
		this.flavor4Percentage = flavor4Percentage;
	}

	public boolean isIceInBase() {
		return iceInBase;
	}

	public void setIceInBase(boolean iceInBase) {
		this.iceInBase = iceInBase;
	}

	public String getHookahNotes() {
		return hookahNotes;
	}

	public void setHookahNotes(String hookahNotes) {
		this.hookahNotes = hookahNotes;
	}

	public Integer getMinutes() {
		return minutes;
	}

	public String getTabLocation() {
		return tabLocation;
	}

	public String getTabName() {
		return tabName;
	}

	public Timestamp getTimeTab() {
		return timeTab;
	}

	public Timestamp getTimeCoal2Expected() {
		return timeCoal2Expected;
	}

	public Timestamp getTimeCoal3Expected() {
		return timeCoal3Expected;
	}

	public Timestamp getTimeTabExpected() {
		return timeTabExpected;
	}

	public Timestamp getTimeClosedExpected() {
		return timeClosedExpected;
	}

	/**
	 * Orders by the cached minutes, so the most overdue order sorts first; calculate must run
	 * first (getV does this) or the sort reflects stale values.
	 */
	@Override
	public int compareTo(HookahStatus o) {
		return minutes.compareTo(o.minutes);
	}
	
	/**
	 * Zero or negative minutes mean due or overdue; this drives makeBackgroundRed.
	 */
	public boolean actionNeeded() {
		return minutes <= 0;
	}
	
	/**
	 * One to three minutes left marks an order as due soon for makeBackgroundYellow; this and
	 * actionNeeded never both hold.
	 */
	public boolean actionAlmostNeeded() {
		return minutes > 0 && minutes <= 3;
	}
	
	public Integer getTabId() {
		return tabId;
	}

	public Integer getTabItemId() {
		return tabItemId;
	}

	@Override
	public Integer getTransactionId() {
		return transactionId;
	}

	public Integer getTransactionLineItemId() {
		return transactionLineItemId;
	}

	public Integer getAccountTransactionItemId() {
		return accountTransactionItemId;
	}

	public String getMixName() {
		return mixName;
	}
	
	public String getAction() {
		return action;
	}

	public void setTabInformation(Integer tabId, Integer tabItemId, String tabLocation, String tabName) {
		this.tabId = tabId;
		this.tabItemId = tabItemId;
		this.tabLocation = tabLocation;
		this.tabName = tabName;
	}
	
	public void setTransactionInformation(Integer transactionId, Integer transactionLineItemId) {
		this.transactionId = transactionId;
		this.transactionLineItemId = transactionLineItemId;
	}
	
	public void setTabItemId(Integer tabItemId) {
		this.tabItemId = tabItemId;
	}

	public void setAccountItemId(Integer accountTransactionItemId) {
		this.accountTransactionItemId = accountTransactionItemId;
	}

	/**
	 * Discards its argument, so calling setId on a HookahStatus has no effect on it.
	 */
	@Override
	public void setId(Integer id) {}
	
	/**
	 * Only coalCount changes here; action and minutes switch to IGNORE and 99 on the next
	 * calculate.
	 */
	public void setIgnore() {
		coalCount = 99;
	}

	public HashSet<Integer> getUpgrades() {
		return upgrades;
	}

	public String getFlavorName1() {
		return flavorName1;
	}

	public String getFlavorName2() {
		return flavorName2;
	}

	public String getFlavorName3() {
		return flavorName3;
	}

	public String getFlavorName4() {
		return flavorName4;
	}

	public int getDisposableHoseCount() {
		return disposableHoseCount;
	}

	/**
	 * Prints only when print was set by the new-order constructor.
	 */
	public void printIfNeeded() {
		if(print) {
			print();
		}
	}

	/**
	 * Builds the ticket line by line: header, current time, tab name and location, then each
	 * flavor whose id is set with its fraction shown as a whole percent, e.g. 0.35 prints as 35%.
	 * A flavor with an id needs a non-null percentage, since it is unboxed for the multiplication.
	 */
	private void print() {
		final POSPrinterObject po = new POSPrinterObject();
		po.addBlankLine();
		po.addLine(0, "HOOKAH ORDER");
		po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(System.currentTimeMillis()));
		po.addBlankLine();
		po.addLine(2, "Name: " + getTabName());
		po.addLine(2, "Location: " + getTabLocation());
		po.addBlankLine();
		if(getFlavor1()!=null) {
			po.addLine(2, "Flavor 1 @ " + (int)(getFlavor1Percentage()*100) + "%");
			po.addLine(2, "   " + getFlavorName1());
		}
		if(getFlavor2()!=null) {
			po.addLine(2, "Flavor 2 @ " + (int)(getFlavor2Percentage()*100) + "%");
			po.addLine(2, "   " + getFlavorName2());
		}
		if(getFlavor3()!=null) {
			po.addLine(2, "Flavor 3 @ " + (int)(getFlavor3Percentage()*100) + "%");
			po.addLine(2, "   " + getFlavorName3());
		}
		if(getFlavor4()!=null) {
			po.addLine(2, "Flavor 4 @ " + (int)(getFlavor4Percentage()*100) + "%");
			po.addLine(2, "   " + getFlavorName4());
		}
		po.addBlankLine();
		// The NOTES heading appears only when there is ice or a non-empty note, so a plain order
		// prints no empty section.
		if(isIceInBase() || (getHookahNotes()!=null && getHookahNotes().length() > 0)) {
			po.addLine(2, "NOTES:");
		}
		if(isIceInBase()) {
			po.addLine(2,  "ADD ICE IN BASE");
		}
		if(getHookahNotes()!=null && getHookahNotes().length() > 0) {
			po.addLine(2, getHookahNotes());
		}
		po.addBlankLine();
		try {
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}

	/**
	 * Calls calculate first so action and minutes are current, then adds cells in the column order
	 * of getMetaData: the order itself, location, order time, start, expected close, coal count,
	 * action and minutes. Any other index yields an empty vector.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		calculate();
		final Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC) {
			v.add(this);
			v.add(tabLocation);
			v.add(timeOrderTaken);
			// Three nulls keep the later cells in their column positions while the order has not
			// started.
			if(timeStarted==null) {
				v.add(null);
				v.add(null);
				v.add(null);
			} else {
				v.add(timeStarted);
				v.add(timeClosedExpected);
				v.add(getCoalCount());
			}
			v.add(action);
			v.add(minutes);
		}
		return v;
	}
	
	@Override
	public String toString() {
		return tabName;
	}

	/**
	 * Defines eight columns whose order must match the cells added by getV; only MDI_BASIC is
	 * handled, and any other index gets null.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex) {
		if(metaDataIndex == MDI_BASIC) {
			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Tab<br>Name</html>", HookahStatus.class, null, 2, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Seating<br>Location</html>", String.class, null, 0, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Time<br>Ordered</html>", DateTime.class, 69, 0, 100);
			HBTableColumn t3 = new HBTableColumn("<html><center>Start<br>Time</html>", DateTime.class, 69, 0, 100);
			HBTableColumn t4 = new HBTableColumn("<html><center>End<br>Time</html>", DateTime.class, 69, 0, 100);
			HBTableColumn t5 = new HBTableColumn("<html><center>Coal<br>Count</html>", Integer.class, null, 0, 40);
			HBTableColumn t6 = new HBTableColumn("<html><center>Next<br>Action</html>", String.class, null, 0, 100);
			HBTableColumn t7 = new HBTableColumn("<html><center>Mins<br>Until</html>", Integer.class, null, 0, 40);

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);

			// The first column holds the HookahStatus itself, matching the this added first by
			// getV.
			t0.setAsObjectColumn();
			
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement(final Connection db, final int updateOrInsert) throws SQLException {
		final PreparedStatement ps;
		ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if(updateOrInsert != 2) {
			// Primitive fields are bound with setInt and setBoolean, while the Integer, Double and
			// String fields go through Utils.psSetParam.
			Utils.psSetParam(ps, i++, getHookahBuilder());
			ps.setInt(i++, getCoalCount());
			ps.setTimestamp(i++, getTimeOrderTaken());
			ps.setTimestamp(i++, getTimeStarted());
			ps.setTimestamp(i++, getTimeCoal2());
			ps.setTimestamp(i++, getTimeCoal2Expected());
			ps.setTimestamp(i++, getTimeCoal3());
			ps.setTimestamp(i++, getTimeCoal3Expected());
			ps.setTimestamp(i++, getTimeTab());
			ps.setTimestamp(i++, getTimeTabExpected());
			ps.setTimestamp(i++, getTimeClosed());
			ps.setTimestamp(i++, getTimeClosedExpected());
			Utils.psSetParam(ps, i++, getMixName());
			Utils.psSetParam(ps, i++, getFlavor1());
			Utils.psSetParam(ps, i++, getFlavor1Percentage());
			Utils.psSetParam(ps, i++, getFlavor2());
			Utils.psSetParam(ps, i++, getFlavor2Percentage());
			Utils.psSetParam(ps, i++, getFlavor3());
			Utils.psSetParam(ps, i++, getFlavor3Percentage());
			Utils.psSetParam(ps, i++, getFlavor4());
			Utils.psSetParam(ps, i++, getFlavor4Percentage());
			ps.setBoolean(i++, isIceInBase());
			Utils.psSetParam(ps, i++, getHookahNotes());
			Utils.psSetParam(ps, i++, Integer.valueOf(disposableHoseCount));
			Utils.psSetParam(ps, i++, getTabId());
			Utils.psSetParam(ps, i++, getTabItemId());
			Utils.psSetParam(ps, i++, getTabLocation());
			Utils.psSetParam(ps, i++, getTabName());
			Utils.psSetParam(ps, i++, getTransactionId());
			Utils.psSetParam(ps, i++, getTransactionLineItemId());
			Utils.psSetParam(ps, i++, getAccountTransactionItemId());
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Column names do not all match field names: notes holds hookahNotes, accountItemId holds
		// accountTransactionItemId, and the percentage columns are lower case; createFromResultSet
		// reads the same names.
		final QueryBuilderNew qb = new QueryBuilderNew("hookahstatus");
		qb.addColumn("hookahBuilder");
		qb.addColumn("coalCount");
		qb.addColumn("timeOrderTaken");
		qb.addColumn("timeStarted");		
		qb.addColumn("timeCoal2");
		qb.addColumn("timeCoal2Expected");
		qb.addColumn("timeCoal3");
		qb.addColumn("timeCoal3Expected");
		qb.addColumn("timeTab");
		qb.addColumn("timeTabExpected");
		qb.addColumn("timeClosed");
		qb.addColumn("timeClosedExpected");
		qb.addColumn("mixName");
		qb.addColumn("flavor1");
		qb.addColumn("flavor1percentage");
		qb.addColumn("flavor2");
		qb.addColumn("flavor2percentage");
		qb.addColumn("flavor3");
		qb.addColumn("flavor3percentage");
		qb.addColumn("flavor4");
		qb.addColumn("flavor4percentage");
		qb.addColumn("iceInBase");
		qb.addColumn("notes");
		qb.addColumn("disposableHoseCount");
		qb.addColumn("tabId");
		qb.addColumn("tabItemId");
		qb.addColumn("tabLocation");
		qb.addColumn("tabName");
		qb.addColumn("transactionId");
		qb.addColumn("transactionLineItemId");
		qb.addColumn("accountItemId");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public boolean makeBackgroundYellow() {
		return actionAlmostNeeded();
	}

	@Override
	public boolean makeBackgroundRed() {
		return actionNeeded();
	}
	
	/**
	 * Reads one row into a stored order. JDBC getInt and getDouble return 0 for SQL NULL, so a
	 * missing id becomes 0 and a missing percentage becomes 0.0, unlike the flavor ids, which are
	 * read through Utils.resultSetGetInteger.
	 */
	public static HookahStatus createFromResultSet(final ResultSet rs) throws SQLException {
		final int 				id 					= rs.getInt("id");
		final Integer 			hookahBuilder 		= Utils.resultSetGetInteger(rs, "hookahBuilder");
		final String 			mixName 			= rs.getString("mixName");
		final int				coalCount 			= rs.getInt("coalCount");
		final Timestamp 		timeOrderTaken 		= rs.getTimestamp("timeOrderTaken");
		final Timestamp 		timeStarted 		= rs.getTimestamp("timeStarted");
		final Timestamp			timeCoal2 			= rs.getTimestamp("timeCoal2");
		final Timestamp			timeCoal2Expected 	= rs.getTimestamp("timeCoal2Expected");
		final Timestamp			timeCoal3 			= rs.getTimestamp("timeCoal3");
		final Timestamp			timeCoal3Expected	= rs.getTimestamp("timeCoal3Expected");
		final Timestamp			timeTab 			= rs.getTimestamp("timeTab");
		final Timestamp			timeTabExpected 	= rs.getTimestamp("timeTabExpected");
		final Timestamp			timeClosed 			= rs.getTimestamp("timeClosed");
		final Timestamp			timeClosedExpected 	= rs.getTimestamp("timeClosedExpected");
		final Integer			flavor1 			= Utils.resultSetGetInteger(rs, "flavor1");
		final double			flavor1Percentage 	= rs.getDouble("flavor1percentage");
		final Integer			flavor2 			= Utils.resultSetGetInteger(rs,"flavor2");
		final double			flavor2Percentage 	= rs.getDouble("flavor2percentage");
		final Integer			flavor3 			= Utils.resultSetGetInteger(rs, "flavor3");
		final double			flavor3Percentage 	= rs.getDouble("flavor3percentage");
		final Integer			flavor4 			= Utils.resultSetGetInteger(rs, "flavor4");
		final double			flavor4Percentage 	= rs.getDouble("flavor4percentage");
		final boolean			iceInBase 			= rs.getBoolean("iceInBase");
		final String			hookahNotes 		= Utils.resultSetGetString(rs, "notes");
		Integer 		disposableHoseCount = Utils.resultSetGetInteger(rs, "disposableHoseCount");
		// A null hose count is turned into 0 because the constructor takes a primitive int and
		// unboxing null would throw.
		if(disposableHoseCount==null) {
			disposableHoseCount = 0;
		}
		final Integer			tabId				= Utils.resultSetGetInteger(rs, "tabId");
		final Integer			tabItemId 			= Utils.resultSetGetInteger(rs, "tabItemId");
		final String			tabLocation 		= Utils.resultSetGetString(rs, "tabLocation");
		final String			tabName 			= Utils.resultSetGetString(rs, "tabName");
		final Integer			transactionId 		= Utils.resultSetGetInteger(rs, "transactionId");
		final Integer			transactionLineItemId 	= Utils.resultSetGetInteger(rs, "transactionLineItemId");
		final Integer			accountTransactionItemId 	= Utils.resultSetGetInteger(rs, "accountItemId");
		// Arguments follow the constructor's parameter order, not the column order, so the actual
		// times precede the expected ones.
		return new HookahStatus(
				id,
				hookahBuilder,
				coalCount,
				timeOrderTaken,
				timeStarted,
				timeCoal2,
				timeCoal3,
				timeTab,
				timeClosed,
				timeCoal2Expected,
				timeCoal3Expected,
				timeTabExpected,
				timeClosedExpected,
				mixName,
				flavor1,
				flavor1Percentage,
				flavor2,
				flavor2Percentage,
				flavor3,
				flavor3Percentage,
				flavor4,
				flavor4Percentage,
				iceInBase,
				hookahNotes,
				disposableHoseCount,
				tabId,
				tabItemId,
				tabLocation,
				tabName,
				transactionId,
				transactionLineItemId,
				accountTransactionItemId);
	}

	/**
	 * Read and written only through setBasic and isBasic in this class; no other method here
	 * consults it.
	 */
	boolean basic = true;
	public void setBasic(boolean basic) {
		this.basic = basic;
	}

	public boolean isBasic() {
		return basic;
	}
}
