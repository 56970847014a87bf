/*
 * Computes and holds sales figures for one customer group over a date range: transaction count,
 * item count, transaction total and per-transaction averages, split into staying and takeout
 * figures when the track_takeout property is true. Rows are built in four ways: by SQL queries
 * over the local database, by summing existing rows into a subtotal, by copying a row for one
 * view, or as a label row with no figures. getMetaData defines the table columns for three layout
 * indexes, and getV emits each row's values in that same order, so the two must change together.
 * The view field (-1 total, 0 staying, 1 takeout) picks which figures getTotal, the single-stat
 * layout and the labels use. setTotal and setAdjustment supply the reference total for ratio
 * colouring and the factor for the adjusted total.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

public class StatsByCustomerGroup extends HBObject {

	/**
	 * Layout indexes come from the class's identity hash plus 0, 1 and 2, so they differ from each
	 * other within one run but can change between runs; compare them only against these constants,
	 * never against stored numbers.
	 */
	public static final int MDI_BASIC = StatsByCustomerGroup.class.hashCode();
	public static final int MDI_SINGLE_STAT = StatsByCustomerGroup.class.hashCode() + 1;
	public static final int MDI_JUST_TOTALS = StatsByCustomerGroup.class.hashCode() + 2;

	/**
	 * Resolves to -1 for the whole, 1 for takeout and 0 for staying, since BooleanUtils maps true
	 * to 1 and false to 0; the takeout filters in the query constructor are built from the same
	 * two values.
	 */
	public static final int SHOW_TOTAL = -1;
	public static final int SHOW_TAKEOUT = BooleanUtils.toInteger(true);
	public static final int SHOW_STAYING = BooleanUtils.toInteger(false);


	/**
	 * Selects which account filter the query constructor adds; BLACKOUT marks the figureless rows
	 * made by the view constructor, and TOTALS rows are coloured green when no reference total is
	 * set.
	 */
	public static int GROUP_TYPE_NO_ACCOUNT = 0;
	public static int GROUP_TYPE_HAS_ACCOUNT = 1;
	public static int GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL = 2;
	public static int GROUP_TYPE_TOTALS = 3;
	public static int GROUP_TYPE_BLACKOUT = -1;

	private Integer groupType = null;
	private String groupName = null;

	private Integer accountCount = null;

	private Integer transactionCount = null;
	private Integer itemCount = null;

	private Double transactionTotal = null;
	private Double averageItemCountPerTransaction = null;
	private Double averageDollarsPerTransaction = null;

	private Integer transactionCountStay = null;
	private Integer itemCountStay = null;

	private Double transactionTotalStay = null;
	private Double averageItemCountPerTransactionStay = null;
	private Double averageDollarsPerTransactionStay = null;

	private Integer transactionCountToGo = null;
	private Integer itemCountToGo = null;

	private Double transactionTotalToGo = null;
	private Double averageItemCountPerTransactionToGo = null;
	private Double averageDollarsPerTransactionToGo = null;

	/**
	 * Ids that the HAS_ACCOUNT type excludes and the HAS_ACCOUNT_AND_ACCOUNT_LEVEL type restricts
	 * to; rows summed by the list constructor collect their members' ids here.
	 */
	private LinkedList<Integer> accountIds = null;

	/**
	 * Runs three queries for the overall figures, plus six more when takeout tracking is on.
	 * groupType and accountIds must be non-null: the list is sized immediately and groupType is
	 * unboxed in the comparisons below.
	 */
	public StatsByCustomerGroup(Integer groupType, String groupName, LinkedList<Integer> accountIds, DateTime start, DateTime end) {

		this.groupType = groupType;
		this.groupName = groupName;

		this.accountIds = accountIds;

		DatabaseAccessLocal db = SmokeUtils.getDB();

		// Each query binds start and end to its two placeholders, so both ends of the range are
		// inclusive.
		String queryTransactionCount = "select count(*) from transaction where dateTime >= ? and dateTime <= ? ";
		String queryTransactionTotal = "select sum(total) from transaction where dateTime >= ? and dateTime <= ? ";
		String queryItemCount = "select sum(quantity) from transaction, transactionlineitem where transaction.id = pid and transaction.dateTime >= ? and transaction.dateTime <= ? ";

		String account = "";

		// With an empty list both filters stay "is not null"; with ids 4 and 7 they become an
		// in-list of those ids and its "not" form.
		String accountId = " is not null";
		String accountIdMembership = " is not null";
		if (accountIds.size() > 0) {
			accountIdMembership =  " in (" + Utils.convertCollectionToString(accountIds, ",") + ")";
			accountId = " not" + accountIdMembership;
		}

		accountCount = 0;
		if (groupType == GROUP_TYPE_NO_ACCOUNT) {
			LOGGER.info("NO ACCOUNT");
			account = " and accountid is null";
		}
		else if (groupType == GROUP_TYPE_HAS_ACCOUNT) {
			LOGGER.info("ALL ACCOUNTS");
			account = " and accountid" + accountId;
			// Active accounts minus the listed ones, e.g. 50 active with 2 listed gives 48.
			accountCount = db.getIntegerResult("select count(*) from account where isactive = 1") - accountIds.size();
		}
		else if (groupType == GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL) {
			LOGGER.info("ALL ACCOUNTS WITH DISCOUNT LEVEL");
			// An empty list leaves "is not null" here, so this type then covers every
			// account-linked transaction, while accountCount becomes 0.
			account = " and accountid" + accountIdMembership;
			accountCount = accountIds.size();
		}
		else if (groupType == GROUP_TYPE_TOTALS) {
			LOGGER.info("TOTALS");
			// For TOTALS, and also for any unrecognised type, no account filter is added and
			// accountCount stays 0.
			account = "";
		}

		// Appended to every query, including the staying and takeout ones. Because it is an
		// in-subquery, a transaction with several matching payment rows is still counted once.
		account += " and transaction.id in (select transactionid from transactionpayment where paymentMethod <=11)";

		this.transactionCount = db.getIntegerResult(queryTransactionCount + account, start, end);
		this.itemCount = db.getIntegerResult(queryItemCount + account, start, end);
		this.transactionTotal = db.getDoubleResult(queryTransactionTotal + account, start, end);

		// A SQL sum over no rows yields null, so the three results are normalised to zero before
		// the averages divide by them.
		if (this.itemCount == null) {
			this.itemCount = 0;
		}
		if (this.transactionCount == null) {
			this.transactionCount = 0;
		}
		if (this.transactionTotal == null) {
			this.transactionTotal = 0.000000d;
		}

		this.averageItemCountPerTransaction = 0.000000d;
       // Both guards prevent division by zero; e.g. 30 items over 12 transactions gives 2.5.
       if ((itemCount > 0) && (transactionCount > 0)) {
    	   this.averageItemCountPerTransaction = (double)this.itemCount / (double)this.transactionCount;

       }

		this.averageDollarsPerTransaction = 0.000000d;
       // A zero or negative total leaves this average at 0, e.g. 150.00 over 12 transactions gives
       // 12.5 but -20.00 gives 0.
       if ((transactionTotal > 0) && (transactionCount > 0)) {
    	   this.averageDollarsPerTransaction = this.transactionTotal / (double)this.transactionCount;

       }


       // When the property is missing or false, every staying and takeout field stays null; getV
       // then puts nulls in those cells, and getTotal reads them as 0.
       if (SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")) {

           // These resolve to " and takeout = 1" and " and takeout = 0".
           String takeout = " and takeout = " + BooleanUtils.toIntegerObject(BooleanUtils.toBoolean(SHOW_TAKEOUT));
           String staying = " and takeout = " + BooleanUtils.toIntegerObject(BooleanUtils.toBoolean(SHOW_STAYING));

           this.transactionCountStay = db.getIntegerResult(queryTransactionCount + account + staying, start, end);
           LOGGER.info("transactionCountStay = " + transactionCountStay);
           this.itemCountStay = db.getIntegerResult(queryItemCount + account + staying, start, end);
           this.transactionTotalStay = db.getDoubleResult(queryTransactionTotal + account + staying, start, end);
           // Only the two sums are defaulted here; the count fields are used as returned by
           // getIntegerResult.
           if (transactionTotalStay == null) {
                   transactionTotalStay = 0.000000d;
           }

           if (itemCountStay == null) {
                   itemCountStay = 0;
           }

           this.averageItemCountPerTransactionStay = 0.000000d;
           if ((itemCountStay > 0) && (transactionCountStay > 0))
                   this.averageItemCountPerTransactionStay = (double)this.itemCountStay / (double)this.transactionCountStay;

           this.averageDollarsPerTransactionStay = 0.000000d;
           if ((transactionTotalStay > 0) && (transactionCountStay > 0))
                   this.averageDollarsPerTransactionStay = this.transactionTotalStay / (double)this.transactionCountStay;

           this.transactionCountToGo = db.getIntegerResult(queryTransactionCount + account + takeout, start, end);
           this.itemCountToGo = db.getIntegerResult(queryItemCount + account + takeout, start, end);
           this.transactionTotalToGo = db.getDoubleResult(queryTransactionTotal + account + takeout, start, end);
           if (itemCountToGo == null) {
                   itemCountToGo = 0;
           }

           if (transactionTotalToGo == null) {
        	   transactionTotalToGo = 0.000000d;
           }

           this.averageItemCountPerTransactionToGo = 0.000000d;
           if ((itemCountToGo > 0) && (transactionCountToGo > 0))
                   this.averageItemCountPerTransactionToGo = (double)this.itemCountToGo / (double)this.transactionCountToGo;

           this.averageDollarsPerTransactionToGo = 0.000000d;
           if ((transactionTotalToGo > 0) && (transactionCountToGo > 0))
                   this.averageDollarsPerTransactionToGo = this.transactionTotalToGo / (double)this.transactionCountToGo;
	   }

	}

	/**
	 * Adds the Integer hash, which is its value, to the String hash, e.g. type 2 and name "A" give
	 * 2 + 65 = 67; a null part adds nothing, and different pairs with equal sums share an id.
	 */
	public static int buildHashcode(Integer groupType, String groupName) {
		int hashCode = 0;
		if (groupType != null) {
			hashCode += groupType.hashCode();
		}
		if (groupName != null) {
			hashCode += groupName.hashCode();
		}
		return hashCode;
	}

	/**
	 * The lowercase name means this does not override Object.hashCode, so hash-based collections
	 * still use identity; only getId relies on it.
	 */
	public int hashcode() {
		return buildHashcode(groupType, groupName);
	}

	@Override
	public Integer getId() {
		// Computed from the current type and name on each call, so prependName changes a row's id.
		return this.hashcode();
	}

	/**
	 * Creates a row that carries no figures: getV returns only the object itself, toString returns
	 * the label for the view, and the background is white unless setTotal is called.
	 */
	public StatsByCustomerGroup(int view) {
		this.groupType= GROUP_TYPE_BLACKOUT;
		this.view = view;
	}

	private Double totalForBackgroundColor = null;

	/**
	 * Reference total for getBackgroundColor and for the ratio cell of the single-stat layout; a
	 * row's own total is divided by this value.
	 */
	public void setTotal(Double total) {
		totalForBackgroundColor = total;
	}

	/**
	 * Copies every figure and the reference total, but not accountIds (left null), gray or
	 * adjustment, so the copy starts uncoloured and with no adjustment.
	 */
	public StatsByCustomerGroup(StatsByCustomerGroup scg, int stayVsTakeout) {

		this.view = stayVsTakeout;

		this.groupType = scg.groupType;
		this.groupName = scg.groupName;

		// Only a source without a group type is renamed; an unrecognised view keeps its null name.
		if (scg.groupType == null) {
			if (this.view == SHOW_TOTAL) {
				this.groupName = "Overall Totals";
			}
			else if (this.view == SHOW_STAYING) {
				this.groupName = "Staying Totals";
			}
			else if (this.view == SHOW_TAKEOUT) {
				this.groupName = "Takeout Totals";
			}
		}

		this.accountCount = scg.accountCount;

		this.transactionCount = scg.transactionCount;
		this.itemCount = scg.itemCount;
		this.transactionTotal = scg.transactionTotal;
		this.averageItemCountPerTransaction = scg.averageItemCountPerTransaction;
		this.averageDollarsPerTransaction = scg.averageDollarsPerTransaction;

		this.transactionCountStay = scg.transactionCountStay;
		this.itemCountStay = scg.itemCountStay;
		this.transactionTotalStay = scg.transactionTotalStay;
		this.averageItemCountPerTransactionStay = scg.averageItemCountPerTransactionStay;
		this.averageDollarsPerTransactionStay = scg.averageDollarsPerTransactionStay;

		this.transactionCountToGo = scg.transactionCountToGo;
		this.itemCountToGo = scg.itemCountToGo;
		this.transactionTotalToGo = scg.transactionTotalToGo;
		this.averageItemCountPerTransactionToGo = scg.averageItemCountPerTransactionToGo;
		this.averageDollarsPerTransactionToGo = scg.averageDollarsPerTransactionToGo;

		this.totalForBackgroundColor = scg.totalForBackgroundColor;

	}

	/**
	 * Sums the given rows into one subtotal row, which is shown gray. Every element needs a
	 * non-null accountCount, and non-null staying and takeout figures when tracking is on;
	 * otherwise unboxing throws. Blackout rows and copies therefore cannot be summed.
	 */
	public StatsByCustomerGroup(Integer groupType, String groupName, ArrayList<StatsByCustomerGroup> stats) {

		this.groupType = groupType;
		this.groupName = groupName;

		this.accountCount = 0;

		this.transactionCountStay = 0;
		this.itemCountStay = 0;
		this.transactionTotalStay = 0.000000d;

		this.transactionCountToGo = 0;
		this.itemCountToGo = 0;
		this.transactionTotalToGo = 0.000000d;

		this.transactionCount = 0;
		this.itemCount = 0;
		this.transactionTotal = 0.000000d;

		this.accountIds = new LinkedList<Integer>();

		for(StatsByCustomerGroup scg : stats) {

			this.accountCount += scg.accountCount;

			// The property is read once for each element here and again below, so it must not
			// change while this constructor runs.
			if (SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")) {

				this.transactionCountStay += scg.transactionCountStay;
				this.itemCountStay += scg.itemCountStay;
				this.transactionTotalStay += scg.transactionTotalStay;

				this.transactionCountToGo += scg.transactionCountToGo;
				this.itemCountToGo += scg.itemCountToGo;
				this.transactionTotalToGo += scg.transactionTotalToGo;
			}

			// The overall figures tolerate null members, which are skipped rather than counted as
			// zero.
			if (scg.transactionCount != null) {
				this.transactionCount += scg.transactionCount;
			}

			if (scg.itemCount != null) {
				this.itemCount += scg.itemCount;
			}

			if (scg.transactionTotal != null) {
				this.transactionTotal += scg.transactionTotal;
			}

			// The ids are collected only for the two account types, so every element must then
			// return a non-null list; for other types the list stays empty.
			if (groupType != null) {
				if ((groupType == GROUP_TYPE_HAS_ACCOUNT_AND_ACCOUNT_LEVEL) ||
					 (groupType == GROUP_TYPE_HAS_ACCOUNT)) {

					this.accountIds.addAll(scg.getAccountIds());

				}
			}
		}

		if (SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")) {

			// Averages are taken from the summed figures, not averaged across rows; e.g. 10
			// transactions with 20 items plus 30 with 30 items gives 50/40 = 1.25, not (2 + 1)/2 =
			// 1.5. Unlike the query constructor, a negative total here gives a negative dollar
			// average.
			this.averageItemCountPerTransactionStay = (this.transactionCountStay > 0) ? (double)this.itemCountStay / (double)this.transactionCountStay : 0.000000d;
			this.averageDollarsPerTransactionStay = (this.transactionCountStay > 0) ? this.transactionTotalStay / (double)this.transactionCountStay : 0.000000d;

			this.averageItemCountPerTransactionToGo = (this.transactionCountToGo > 0) ? (double)this.itemCountToGo / (double)this.transactionCountToGo : 0.000000d;
			this.averageDollarsPerTransactionToGo = (this.transactionCountToGo > 0) ? this.transactionTotalToGo / (double)this.transactionCountToGo : 0.000000d;
		}
		this.averageItemCountPerTransaction = (this.transactionCount > 0) ? (double)this.itemCount / (double)this.transactionCount : 0.000000d;
		this.averageDollarsPerTransaction = (this.transactionCount > 0) ? this.transactionTotal / (double)this.transactionCount : 0.000000d;

		// A gray row always gets light gray, ahead of the other colour rules.
		this.gray = true;

	}

	private boolean gray = false;

	@Override
	public Color getBackgroundColor() {

		// Precedence is gray, then the ratio to the reference total, then the group type, then the
		// inherited colour.
		if (gray) {
			return Color.LIGHT_GRAY;
		}

		if (totalForBackgroundColor != null) {
			Double total = getTotal();

			// e.g. 40 against 100 gives 0.4, which is red; 75 gives green; exactly 100 gives
			// black; above 100 is also green. A zero reference gives infinity or NaN rather than
			// an exception, and both fall through to green.
			double ratio = total / totalForBackgroundColor;

			if (ratio < 0.5000d) {
				return Constants.RED;
			}

			if (ratio == 1.0000d) {
				return Color.BLACK;
			}
			else {
				return Constants.GREEN;
			}
		}

		if (this.groupType != null) {
			if (this.groupType == GROUP_TYPE_TOTALS) {
				return Constants.GREEN;
			}
			else if (this.groupType == GROUP_TYPE_BLACKOUT) {
				return Color.WHITE;
			}
		}

		return super.getBackgroundColor();

	}

	/**
	 * Picks the total for the current view; an unrecognised view, or a null figure such as an
	 * untracked takeout total, returns 0.
	 */
	public Double getTotal() {

		Double total = null;
		if (view == SHOW_STAYING) {
			total = transactionTotalStay;
		}
		else if (view == SHOW_TAKEOUT) {
			total = transactionTotalToGo;
		}
		else if (view == SHOW_TOTAL) {
			total = transactionTotal;
		}
		if (total == null) {
			total = 0.00d;
		}
		return total;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {

		Vector<Object> v = new Vector<Object>();

		// Values are emitted in the column order of getMetaData for the same index: 17 values for
		// MDI_BASIC, 7 for MDI_JUST_TOTALS and 10 for MDI_SINGLE_STAT. A blackout row yields only
		// itself, and an unrecognised index yields an empty vector.
		if ((groupType != null) && (groupType == GROUP_TYPE_BLACKOUT)) {
			v.add(this);
		}
		else if ((metaDataIndex == MDI_BASIC) || (metaDataIndex == MDI_JUST_TOTALS)) {

			// The first cell is the row object itself, filling the object column, which displays
			// through toString.
			v.add(this);

			v.add(accountCount);

			if (metaDataIndex == MDI_BASIC) {
				v.add(transactionTotalStay);
				v.add(transactionTotalToGo);
			}
			v.add(transactionTotal);

			if (metaDataIndex == MDI_BASIC) {
				v.add(transactionCountStay);
				v.add(transactionCountToGo);
			}
			v.add(transactionCount);

			if (metaDataIndex == MDI_BASIC) {
				v.add(itemCountStay);
				v.add(itemCountToGo);
			}
			v.add(itemCount);

			if (metaDataIndex == MDI_BASIC) {
				v.add(averageItemCountPerTransactionStay);
				v.add(averageItemCountPerTransactionToGo);
			}
			v.add(averageItemCountPerTransaction);

			if (metaDataIndex == MDI_BASIC) {
				v.add(averageDollarsPerTransactionStay);
				v.add(averageDollarsPerTransactionToGo);
			}
			v.add(averageDollarsPerTransaction);

		}

		else if (metaDataIndex == MDI_SINGLE_STAT) {
			v.add(this);
			v.add(accountCount);

			// The single-stat layout reuses the plain column headings but fills them with the
			// figures for the current view.
			if (view == SHOW_STAYING) {
				v.add(transactionTotalStay);
				v.add(transactionCountStay);
				v.add(itemCountStay);
				v.add(averageItemCountPerTransactionStay);
				v.add(averageDollarsPerTransactionStay);

			}
			else if (view == SHOW_TAKEOUT) {
				v.add(transactionTotalToGo);
				v.add(transactionCountToGo);
				v.add(itemCountToGo);
				v.add(averageItemCountPerTransactionToGo);
				v.add(averageDollarsPerTransactionToGo);

			}
			else if (view == SHOW_TOTAL) {
				v.add(transactionTotal);
				v.add(transactionCount);
				v.add(itemCount);
				v.add(averageItemCountPerTransaction);
				v.add(averageDollarsPerTransaction);
			}

			v.add(adjustment);

			Double total = getTotal();

			// e.g. a total of 200 with adjustment 0.1 gives 180.
			v.add(total * (1.0000d - adjustment));

			// This is the same ratio that decides the background colour, or 0 when no reference
			// total is set.
			if (totalForBackgroundColor != null) {
				double ratio = total / totalForBackgroundColor;

				v.add(ratio);
			}
			else {
				v.add(0.0000d);
			}
		}

		return v;

	}

	/**
	 * Fraction taken off the total in the single-stat layout; the default 0 leaves the total
	 * unchanged.
	 */
	private double adjustment = 0.000000d;

	public void setAdjustment(double adjustment) {
		this.adjustment = adjustment;
	}

	@Override
	public String toString() {

	    // Blackout rows show the view's label; other rows show two spaces and the group name for
	    // all three known views, and "ERROR -> " plus the name for any other view.
	    if ((groupType != null) && (groupType == GROUP_TYPE_BLACKOUT)) {
            if (view == SHOW_TOTAL) {
                return "Overall";
            }
            else if (view == SHOW_STAYING) {
                return "Staying";
            }
            else if (view == SHOW_TAKEOUT) {
                return "Takeout";
            }
            else {
            	return "ERROR -> " + groupName;
            }
    	}
	    else {
            if (view == SHOW_TOTAL) {
                return "  " + groupName;
            }
            else if (view == SHOW_STAYING) {
                return "  " + groupName;
            }
            else if (view == SHOW_TAKEOUT) {
                return "  " + groupName;
            }
            else {
            	return "ERROR -> " + groupName;
            }
	    }
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Builds the columns in the same order getV fills them; the staying and takeout columns appear
	 * only for MDI_BASIC. Any index other than MDI_BASIC or MDI_JUST_TOTALS gets the single-stat
	 * layout.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tObject = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>Description", StatsByCustomerGroup.class, null, Integer.valueOf(2), Integer.valueOf(500));

		HBTableColumn tAccountCount = new HBTableColumn("<html><center>Number of<br>Accounts", Integer.class, null, Integer.valueOf(0), Integer.valueOf(150));

		HBTableColumn tTransactionTotal = new HBTableColumn("<html><center>Transaction<br>Total", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(200));
		HBTableColumn tTransactionCount = new HBTableColumn("<html><center>Transaction<br>Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tItemCount = new HBTableColumn("<html><center>Item<br>Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tAverageItemsPerTransaction = new HBTableColumn("<html><center>Average Items<br>Per Transaction", Double.class, Integer.valueOf(8), Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tAverageDollarsPerTransaction = new HBTableColumn("<html><center>Average Dollars<br>Per Transaction", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(150));

		HBTableColumn tTransactionTotalStaying = new HBTableColumn("<html><center>Staying<br>Transaction<br>Total", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(200));
		HBTableColumn tTransactionCountStaying = new HBTableColumn("<html><center>Staying<br>Transaction<br>Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tItemCountStaying = new HBTableColumn("<html><center>Staying<br>Item<br>Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tAverageItemsPerTransactionStaying = new HBTableColumn("<html><center>Staying<br>Average Items<br>Per Transaction", Double.class, Integer.valueOf(8), Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tAverageDollarsPerTransactionStaying = new HBTableColumn("<html><center>Staying<br>Average Dollars<br>Per Transaction", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(150));

		HBTableColumn tTransactionTotalTakeout = new HBTableColumn("<html><center>Takeout<br>Transaction<br>Total", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(200));
		HBTableColumn tTransactionCountTakeout = new HBTableColumn("<html><center>Takeout<br>Transaction<br>Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn ttItemCountTakeout = new HBTableColumn("<html><center>Takeout<br>Item<br>Count", Integer.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tAverageItemsPerTransactionTakeout = new HBTableColumn("<html><center>Takeout<br>Average Items<br>Per Transaction", Double.class, Integer.valueOf(8), Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tAverageDollarsPerTransactionTakeout = new HBTableColumn("<html><center>Takeout<br>Average Dollars<br>Per Transaction", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(150));

		tObject.setAsObjectColumn();
		data.addColumn(tObject);

		data.addColumn(tAccountCount);

		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(tTransactionTotalStaying);
			data.addColumn(tTransactionTotalTakeout);
		}
		data.addColumn(tTransactionTotal);

		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(tTransactionCountStaying);
			data.addColumn(tTransactionCountTakeout);
		}
		data.addColumn(tTransactionCount);

		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(tItemCountStaying);
			data.addColumn(ttItemCountTakeout);
		}
		data.addColumn(tItemCount);

		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(tAverageItemsPerTransactionStaying);
			data.addColumn(tAverageItemsPerTransactionTakeout);
		}
		data.addColumn(tAverageItemsPerTransaction);

		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(tAverageDollarsPerTransactionStaying);
			data.addColumn(tAverageDollarsPerTransactionTakeout);
		}
		data.addColumn(tAverageDollarsPerTransaction);

		// The two summary layouts get a row sorter and single selection; the single-stat layout
		// gets the three extra columns, multiple-interval selection and no sorter.
		if ((metaDataIndex == MDI_BASIC) || (metaDataIndex == MDI_JUST_TOTALS)) {
			data.setSetAutoCreateRowSorter(true);

			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		else {
			// These three columns match the adjustment, adjusted total and ratio values that getV
			// appends in the single-stat layout.
			HBTableColumn tTotalAdjustment = new HBTableColumn("<html><center>Transaction<br>Total<br>Adjustment", Double.class, Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(200));
			HBTableColumn tNewTotal = new HBTableColumn("<html><center>NewTransaction<br>Total", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(200));
			HBTableColumn tGainLoss = new HBTableColumn("<html><center>Gain/Loss<br>Total", Double.class, Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(200));

			data.addColumn(tTotalAdjustment);
			data.addColumn(tNewTotal);
			data.addColumn(tGainLoss);

			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setSetAutoCreateRowSorter(false);
		}

		data.setFontSize(18);

		return data;
	}


	@Override
	public String getToolTip() {
		// Shows the same text as the table cell.
		return this.toString();
	}

	public LinkedList<Integer> getAccountIds() {
		// Returns the field itself, not a copy; it is null for blackout rows and for rows made by
		// the copy constructor.
		return accountIds;
	}

	public Integer getGroupType() {
		return this.groupType;
	}

	/**
	 * The default -1 equals SHOW_TOTAL, so rows that are never given a view report overall
	 * figures.
	 */
	private int view = -1;

	/**
	 * Changes which figures getTotal, the single-stat layout and toString use.
	 */
	public void setView(int view) {
		this.view = view;
	}

	public void prependName(String string) {
		// A null name becomes the prefix followed by "null"; the row also turns gray, and its id
		// changes because getId hashes the name.
		groupName = string + groupName;
		this.gray = true;
	}
}
