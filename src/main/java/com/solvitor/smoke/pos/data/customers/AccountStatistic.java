/*
 * Builds one customer-account row for a table that compares two date periods of the account's
 * sales statistics. Each instance holds the account and two SmokeListItemModel objects, one per
 * period, that share the same product type filter. getMetaData declares the columns and getV fills
 * one row. The two must be called with the same layout index, because getV adds cells in exactly
 * the order getMetaData adds columns. getToolTip adds each period's label and date range to the
 * inherited tooltip.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Vector;

import org.joda.time.DateTime;

public class AccountStatistic extends HBObject {

	/**
	 * Class.hashCode is the identity hash, so these two layout ids can differ from one JVM run to
	 * the next. Compare them only against these constants and never store the raw numbers. The
	 * side-by-side id is the basic id plus one, so the two ids never collide.
	 */
	public static final int MDI_BASIC = AccountStatistic.class.hashCode();
	public static final int MDI_DATA_SIDE_BY_SIDE = AccountStatistic.class.hashCode() + 1;

	/**
	 * Five period choices numbered 0 to 4. Nothing in this class reads them.
	 */
	public static final int SINCE_MEMBERSHIP = 0;
	public static final int ALL_TIME = 1;
	public static final int LAST_YEAR = 2;
	public static final int LAST_6_MONTHS = 3;
	public static final int LAST_30_DAYS = 4;

	// the account associated with these models
	private HBAccount account = null;

	/**
	 * Period 1 and period 2 statistics. getV reads them in pairs, and getToolTip reads their
	 * labels and start and end times.
	 */
	private SmokeListItemModel model1 = null;
	private SmokeListItemModel model2 = null;

	/**
	 * Gives the inherited id the account id and loads the account through the database helper. Use
	 * the other constructor when an HBAccount is already in hand, which saves the lookup.
	 */
	public AccountStatistic(final Integer accountId, final String model1Label, final DateTime model1start, final DateTime model1end,
			final String model2Label, final DateTime model2start, final DateTime model2end, final ArrayList<Integer> productTypeIds) {
		super(accountId);
		account = SmokeUtils.getDB().accountGetById(accountId);

		// Both models get the same account id and product type list, so the two periods differ
		// only in label and date range. That is what makes the side-by-side comparison fair.
		model1 = new SmokeListItemModel(model1Label, accountId, model1start, model1end, null, productTypeIds, false, false);
		model2 = new SmokeListItemModel(model2Label, accountId, model2start, model2end, null, productTypeIds, false, false);
	}

	/**
	 * Same as the id-based constructor, but it keeps the caller's account object, so account must
	 * not be null; its id is read three times.
	 */
	public AccountStatistic(final HBAccount account, final String model1Label, final DateTime model1start, final DateTime model1end,
			final String model2Label, final DateTime model2start, final DateTime model2end, final ArrayList<Integer> productTypeIds) {
		super(account.getId());
		this.account = account;

		model1 = new SmokeListItemModel(model1Label, account.getId(), model1start, model1end, null, productTypeIds, false, false);
		model2 = new SmokeListItemModel(model2Label, account.getId(), model2start, model2end, null, productTypeIds, false, false);
	}

	/************************* TABLE STUFF ******************************/

	@Override
	public Vector<Object> getV(final int metaDataIndex) {
		// Cell order here must match the column order in getMetaData for the same index. An extra,
		// missing or swapped element shifts every later cell under the wrong header.
		final Vector<Object> v = new Vector<Object>();

		// The row object itself fills the object column t0, whose header reads First Name.
		// toString supplies the first name shown there.
		v.addElement(this);
		v.addElement(account.getLastName());
		v.addElement(account.getPhoneNumber());
		v.addElement(account.getAccountLevel());

		// Basic layout: all 17 period 1 values, then the same 17 for period 2. With the 4 account
		// cells that makes 38 cells, matching the 38 columns added for MDI_BASIC. Any other index
		// leaves only the 4 account cells, which matches the 4 columns getMetaData adds in that
		// case.
		if (metaDataIndex == MDI_BASIC) {
			// vector for period1
			v.addElement(model1.getDays());
			v.addElement(model1.getTransactionCount());
			v.addElement(model1.getTransactionCountTakeout());
			v.addElement(model1.getTransactionCountTakeoutRatio());
			v.addElement(model1.getTransactionCountStay());
			v.addElement(model1.getTransactionCountStayRatio());
			v.addElement(model1.getTotal());
			// item stuff
			v.addElement(model1.getItemCount());
			v.addElement(model1.getAverageItemsPerDay());
			v.addElement(model1.getAverageItemsPerTransaction());
			v.addElement(model1.getAverageRetailPerItem());
			v.addElement(model1.getAverageRetailPerDay());
			v.addElement(model1.getAverageTransaction());
			// discount stuff
			v.addElement(model1.getCouponCount());
			v.addElement(model1.getCouponDollarDiscount());
			v.addElement(model1.getItemDiscounts());
			v.addElement(model1.getTotalDiscounts());

			// vector for period2
			v.addElement(model2.getDays());
			v.addElement(model2.getTransactionCount());
			v.addElement(model2.getTransactionCountTakeout());
			v.addElement(model2.getTransactionCountTakeoutRatio());
			v.addElement(model2.getTransactionCountStay());
			v.addElement(model2.getTransactionCountStayRatio());
			v.addElement(model2.getTotal());
			// item stuff
			v.addElement(model2.getItemCount());
			v.addElement(model2.getAverageItemsPerDay());
			v.addElement(model2.getAverageItemsPerTransaction());
			v.addElement(model2.getAverageRetailPerItem());
			v.addElement(model2.getAverageRetailPerDay());
			v.addElement(model2.getAverageTransaction());
			// discount stuff
			v.addElement(model2.getCouponCount());
			v.addElement(model2.getCouponDollarDiscount());
			v.addElement(model2.getItemDiscounts());
			v.addElement(model2.getTotalDiscounts());

		} else if (metaDataIndex == MDI_DATA_SIDE_BY_SIDE) {
			v.addElement(model1.getDays());
			v.addElement(model2.getDays());
			v.addElement(model1.getTransactionCount());
			v.addElement(model2.getTransactionCount());
			v.addElement(model1.getTransactionCountTakeout());
			v.addElement(model2.getTransactionCountTakeout());
			v.addElement(model1.getTransactionCountTakeoutRatio());
			// Period 2 is the value and period 1 the reference. For example, a period 1 takeout
			// ratio of 0.40 against a period 2 ratio of 0.25 gives a red cell; 0.55 would give a
			// green one. Equal values get neither colour.
			v.addElement(getHBDouble(model2.getTransactionCountTakeoutRatio(), model1.getTransactionCountTakeoutRatio(), 3));
			v.addElement(model1.getTransactionCountStay());
			v.addElement(model2.getTransactionCountStay());
			v.addElement(model1.getTransactionCountStayRatio());
			v.addElement(getHBDouble(model2.getTransactionCountStayRatio(), model1.getTransactionCountStayRatio(), 3));
			v.addElement(model1.getTotal());
			v.addElement(model2.getTotal());
			// item stuff
			v.addElement(model1.getItemCount());
			v.addElement(model2.getItemCount());
			v.addElement(model1.getAverageItemsPerDay());
			// Item averages pass a null format index. Below, the retail averages pass 0 and the
			// ratios above pass 3, so each wrapped cell carries its own format.
			v.addElement(getHBDouble(model2.getAverageItemsPerDay(), model1.getAverageItemsPerDay(), null));
			v.addElement(model1.getAverageItemsPerTransaction());
			v.addElement(getHBDouble(model2.getAverageItemsPerTransaction(), model1.getAverageItemsPerTransaction(), null));
			v.addElement(model1.getAverageRetailPerItem());
			v.addElement(getHBDouble(model2.getAverageRetailPerItem(), model1.getAverageRetailPerItem(), 0));
			v.addElement(model1.getAverageRetailPerDay());
			v.addElement(getHBDouble(model2.getAverageRetailPerDay(), model1.getAverageRetailPerDay(), 0));
			v.addElement(model1.getAverageTransaction());
			v.addElement(getHBDouble(model2.getAverageTransaction(), model1.getAverageTransaction(), 0));
			// discount stuff
			v.addElement(model1.getCouponCount());
			v.addElement(model2.getCouponCount());
			v.addElement(model1.getCouponDollarDiscount());
			v.addElement(model2.getCouponDollarDiscount());
			v.addElement(model1.getItemDiscounts());
			v.addElement(model2.getItemDiscounts());
			v.addElement(model1.getTotalDiscounts());
			v.addElement(model2.getTotalDiscounts());
		}

		return v;
	}

	/**
	 * Wraps value in an HBDouble that is marked red when below compareValue and green when above
	 * it. Setting both marks with the same threshold leaves an equal value unmarked.
	 */
	private HBDouble getHBDouble(final Double value, final Double compareValue, final Integer formatIndex) {
		final HBDouble d = new HBDouble(value);
		d.makeRedIfLessThanThis(compareValue);
		d.makeGreenIfMoreThanThis(compareValue);
		// Zero is kept as a real value, so a period with no activity still shows and compares as 0
		// instead of being ignored.
		d.setIgnoreZeroValues(false);
		d.setFormatIndex(formatIndex);
		return d;
	}

	/**
	 * Integer counterpart of getHBDouble, with the same red/green rule and zero handling but no
	 * format index.
	 */
	private HBInteger getHBInteger(final Integer value, final Integer compareValue) {
		final HBInteger i = new HBInteger(value);
		i.makeRedIfLessThanThis(compareValue);
		i.makeGreenIfMoreThanThis(compareValue);
		i.setIgnoreZeroValues(false);
		return i;
	}

	@Override
	public String toString() {
		// Fills the object column headed First Name, since getV puts this row object in the first
		// cell.
		return account.getFirstName();
	}

	/**
	 * Builds the column set for one layout index. The column order must stay in step with getV.
	 * The period display strings appear only in the headers, so they must be rebuilt whenever the
	 * chosen periods change.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex,
			final String period1Display, final String period2Display) {
		// meta data
		final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		String s1Period1 = period1Display;
		String s1Period2 = period2Display;

		// no period1 chosen
		if (s1Period1 == null) {
			// A null display text would print as "null" in every period header, so a prompt is
			// shown instead until a period is picked.
			s1Period1 = "SELECT A PERIOD";
		}
		// no period2 chosen
		if (s1Period2 == null) {
			s1Period2 = "SELECT A PERIOD";
		}

		// The two sizes passed as the last HBTableColumn argument: 100 for the account columns and
		// 75 for every per-period column.
		final int medium = 100;
		final int small = 75;
		// columns

		final HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>First<br>Name</html>", String.class, null, 2, medium);
		// Account headers start with a blank line, so their labels line up with period headers.
		// Those use the first line for the period name, for example "Last 30 Days / Transaction /
		// Count".
		final HBTableColumn t1 = new HBTableColumn("<html><center>&nbsp;<br>Last<br>Name</html>", String.class, null, 2, medium);
		final HBTableColumn t2 = new HBTableColumn("<html><center>&nbsp;<br>Phone<br>Number</html>", String.class, null, 0, medium);
		final HBTableColumn t2a = new HBTableColumn("<html><center>&nbsp;<br>Account<br>Level</html>", AccountLevel.class, null, 0, medium);
		// columns period1
		final HBTableColumn tDaysInPeriod1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Days In<br>Period</html>",
				HBInteger.class, null, 0, small);
		final HBTableColumn tTransactionCount1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Transaction<br>Count</html>",
				HBInteger.class, null, 0, small);
		final HBTableColumn tTakeoutCount1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Takeout<br>Count</html>",
				HBInteger.class, null, 0, small);
		final HBTableColumn tTakeoutPercentage1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Takeout<br>Percentage</html>",
				HBDouble.class, 2, 0, small);
		final HBTableColumn tStayCount1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Stay<br>Count</html>", HBInteger.class,
				null, 0, small);
		final HBTableColumn tStayPercentage1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Stay<br>Percentage</html>",
				HBDouble.class, 2, 0, small);
		final HBTableColumn tRetail1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Retail<br>Total", Double.class, 0, 4, small);
		// items
		final HBTableColumn tItemCount1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Item<br>Count</html>", Integer.class,
				null, 0, small);
		final HBTableColumn tAverageItemsPerDay1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Average<br>Items/Day",
				HBDouble.class, null, 4, small);
		final HBTableColumn tAverageItemsPerTrans1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Average<br>Items/Trans",
				HBDouble.class, null, 4, small);
		final HBTableColumn tAverageRetailPerItem1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Average Retail<br>Per Item",
				HBDouble.class, 0, 4, small);
		final HBTableColumn tAverageRetailPerDay1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Average Retail<br>Per Day",
				HBDouble.class, 0, 4, small);
		final HBTableColumn tAverageTransaction1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Average<br>Transaction",
				HBDouble.class, 0, 4, small);
		// discounts
		final HBTableColumn tCouponsUsed1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Coupon<br>Count</html>", Integer.class,
				null, 0, small);
		final HBTableColumn tCouponValue1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Coupon<br>Value", Double.class, 0, 4, small);
		final HBTableColumn tItemDiscounts1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Item<br>Discounts", Double.class, 0, 4,
				small);
		final HBTableColumn tTotalDiscounts1 = new HBTableColumn("<html><center>" + s1Period1 + "<br>Total<br>Discounts", Double.class, 0, 4,
				small);

		// columns period2
		final HBTableColumn tDaysInPeriod2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Days In<br>Period</html>",
				HBInteger.class, null, 0, small);
		final HBTableColumn tTransactionCount2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Transaction<br>Count</html>",
				HBInteger.class, null, 0, small);
		final HBTableColumn tTakeoutCount2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Takeout<br>Count</html>",
				HBInteger.class, null, 0, small);
		final HBTableColumn tTakeoutPercentage2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Takeout<br>Percentage</html>",
				HBDouble.class, 2, 0, small);
		final HBTableColumn tStayCount2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Stay<br>Count</html>", HBInteger.class,
				null, 0, small);
		final HBTableColumn tStayPercentage2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Stay<br>Percentage</html>",
				HBDouble.class, 2, 0, small);
		final HBTableColumn tRetail2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Retail<br>Total", Double.class, 0, 4, small);
		// items
		final HBTableColumn tItemCount2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Item<br>Count</html>", Integer.class, null,
				0, small);
		final HBTableColumn tAverageItemsPerDay2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Average<br>Items/Day",
				HBDouble.class, null, 4, small);
		final HBTableColumn tAverageItemsPerTrans2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Average<br>Items/Trans",
				HBDouble.class, null, 4, small);
		final HBTableColumn tAverageRetailPerItem2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Average Retail<br>Per Item",
				HBDouble.class, 0, 4, small);
		final HBTableColumn tAverageRetailPerDay2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Average Retail<br>Per Day",
				HBDouble.class, 0, 4, small);
		final HBTableColumn tAverageTransaction2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Average<br>Transaction",
				HBDouble.class, 0, 4, small);
		// discounts
		final HBTableColumn tCouponsUsed2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Coupon<br>Count</html>", Integer.class,
				null, 0, small);
		final HBTableColumn tCouponValue2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Coupon<br>Value", Double.class, 0, 4, small);
		final HBTableColumn tItemDiscounts2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Item<br>Discounts", Double.class, 0, 4,
				small);
		final HBTableColumn tTotalDiscounts2 = new HBTableColumn("<html><center>" + s1Period2 + "<br>Total<br>Discounts", Double.class, 0, 4,
				small);

		// Marks the first column as holding the row object itself, which matches the this cell
		// that getV puts first.
		t0.setAsObjectColumn();

		// These four account columns come first in every layout, including an unknown index, where
		// they are the only columns.
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t2a);

		// These columns take their cell background from the cell object. In the side-by-side
		// layout that is how the red or green set by getHBDouble on period 2 ratios and averages
		// reaches the screen. The account level column uses the same mechanism with its
		// AccountLevel value.
		t2a.setBackgroundColorForColumnFromObject();
		tTakeoutPercentage1.setBackgroundColorForColumnFromObject();
		tTakeoutPercentage2.setBackgroundColorForColumnFromObject();
		tStayPercentage1.setBackgroundColorForColumnFromObject();
		tStayPercentage2.setBackgroundColorForColumnFromObject();
		tAverageItemsPerDay1.setBackgroundColorForColumnFromObject();
		tAverageItemsPerTrans1.setBackgroundColorForColumnFromObject();
		tAverageRetailPerDay1.setBackgroundColorForColumnFromObject();
		tAverageTransaction1.setBackgroundColorForColumnFromObject();
		tAverageItemsPerTrans1.setBackgroundColorForColumnFromObject();
		tAverageRetailPerItem1.setBackgroundColorForColumnFromObject();
		tAverageItemsPerDay2.setBackgroundColorForColumnFromObject();
		tAverageItemsPerTrans2.setBackgroundColorForColumnFromObject();
		tAverageRetailPerDay2.setBackgroundColorForColumnFromObject();
		tAverageTransaction2.setBackgroundColorForColumnFromObject();
		tAverageItemsPerTrans2.setBackgroundColorForColumnFromObject();
		tAverageRetailPerItem2.setBackgroundColorForColumnFromObject();

		// Basic layout: every period 1 column, then every period 2 column, in the same order as
		// the MDI_BASIC branch of getV.
		if (metaDataIndex == MDI_BASIC) {
			// period 1
			data.addColumn(tDaysInPeriod1);
			data.addColumn(tTransactionCount1);
			data.addColumn(tTakeoutCount1);
			data.addColumn(tTakeoutPercentage1);
			data.addColumn(tStayCount1);
			data.addColumn(tStayPercentage1);
			data.addColumn(tRetail1);
			// item stuff
			data.addColumn(tItemCount1);
			data.addColumn(tAverageItemsPerDay1);
			data.addColumn(tAverageItemsPerTrans1);
			data.addColumn(tAverageRetailPerItem1);
			data.addColumn(tAverageRetailPerDay1);
			data.addColumn(tAverageTransaction1);
			// discount stuff
			data.addColumn(tCouponsUsed1);
			data.addColumn(tCouponValue1);
			data.addColumn(tItemDiscounts1);
			data.addColumn(tTotalDiscounts1);

			// period2
			data.addColumn(tDaysInPeriod2);
			data.addColumn(tTransactionCount2);
			data.addColumn(tTakeoutCount2);
			data.addColumn(tTakeoutPercentage2);
			data.addColumn(tStayCount2);
			data.addColumn(tStayPercentage2);
			data.addColumn(tRetail2);
			// item stuff
			data.addColumn(tItemCount2);
			data.addColumn(tAverageItemsPerDay2);
			data.addColumn(tAverageItemsPerTrans2);
			data.addColumn(tAverageRetailPerItem2);
			data.addColumn(tAverageRetailPerDay2);
			data.addColumn(tAverageTransaction2);
			// discount stuff
			data.addColumn(tCouponsUsed2);
			data.addColumn(tCouponValue2);
			data.addColumn(tItemDiscounts2);
			data.addColumn(tTotalDiscounts2);
		} else if (metaDataIndex == MDI_DATA_SIDE_BY_SIDE) {
			// days in period
			data.addColumn(tDaysInPeriod1);
			data.addColumn(tDaysInPeriod2);
			// transaction info
			data.addColumn(tTransactionCount1);
			data.addColumn(tTransactionCount2);

			data.addColumn(tTakeoutCount1);
			data.addColumn(tTakeoutCount2);
			data.addColumn(tTakeoutPercentage1);
			data.addColumn(tTakeoutPercentage2);

			data.addColumn(tStayCount1);
			data.addColumn(tStayCount2);
			data.addColumn(tStayPercentage1);
			data.addColumn(tStayPercentage2);
			// retail stuff
			data.addColumn(tRetail1);
			data.addColumn(tRetail2);

			// item stuff
			data.addColumn(tItemCount1);
			data.addColumn(tItemCount2);
			data.addColumn(tAverageItemsPerDay1);
			data.addColumn(tAverageItemsPerDay2);
			data.addColumn(tAverageItemsPerTrans1);
			data.addColumn(tAverageItemsPerTrans2);
			data.addColumn(tAverageRetailPerItem1);
			data.addColumn(tAverageRetailPerItem2);
			data.addColumn(tAverageRetailPerDay1);
			data.addColumn(tAverageRetailPerDay2);
			data.addColumn(tAverageTransaction1);
			data.addColumn(tAverageTransaction2);
			// discount stuff
			data.addColumn(tCouponsUsed1);
			data.addColumn(tCouponsUsed2);
			data.addColumn(tCouponValue1);
			data.addColumn(tCouponValue2);
			data.addColumn(tItemDiscounts1);
			data.addColumn(tItemDiscounts2);
			data.addColumn(tTotalDiscounts1);
			data.addColumn(tTotalDiscounts2);
		}

		// finishing touches
		data.setFontSize(12);
		// Applied after all columns are added, whichever layout was chosen. The table allows
		// selecting several rows and sorting.
		data.setSelectionModeMultiple();
		data.setSortable();
		return data;
	}

	@Override
	public int getBasicMetaDataIndex() {
		// Lets the table code ask any row for its default layout, which is the basic two-block
		// layout.
		return MDI_BASIC;
	}

	@Override
	public Integer getAccountIdInteger() {
		// id was set by the superclass constructor from the account id, so it always equals the
		// account's id.
		return id;
	}

	public void viewAccount(final Component c, final HBUser user) {
		// Opens the account's own view. This row holds only statistics and has nothing of its own
		// to show.
		account.view(c, user);
	}

	@Override
	public String getToolTip() {
		// Appends each period's label and its start and end dates to the inherited tooltip, one
		// period per line. The Joda DateTime values are passed to the shared formatter as epoch
		// milliseconds boxed in a Long, not as DateTime objects.
		return super.getToolTip() + "<br><br>PERIOD 1 -> " + model1.getPeriodLabel() + " -> " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(Long.valueOf(model1.getStart().getMillis())) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(Long.valueOf(model1.getEnd().getMillis())) + "<br>" +
				"PERIOD 2 -> " + model2.getPeriodLabel()  + " -> " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(Long.valueOf(model2.getStart().getMillis())) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(Long.valueOf(model2.getEnd().getMillis()));

	}


}
