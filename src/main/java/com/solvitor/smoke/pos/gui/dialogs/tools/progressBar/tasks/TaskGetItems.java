/*
 * Loads active, orderable item SKUs into a list for one of two modes: the bottom third by sales
 * ranking, or SKUs with no sales since a given date. doInBackground builds the SQL text, ranking
 * by the per-product-type column when a product type is given. loadItemsFromQuery runs the query,
 * counts its rows to scale the progress bar, and turns each row into an
 * ItemIdItemSkuIdNameCostRetailQOH. The rows are optionally given a QOH looked up per item.
 * Callers read the filled list through getItems once the task has finished.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.ItemIdItemSkuIdNameCostRetailQOH;
import com.solvitor.smoke.pos.data.item.QOH;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class TaskGetItems extends TaskForProgressBar {
	public static final int ITEMS_TO_GET_BOTTOM_THIRD = 0;
	public static final int ITEMS_TO_GET_SINCE_DATE = 1;

	private int itemsToGet = ITEMS_TO_GET_BOTTOM_THIRD;
	private Integer productType = null;
	private boolean loadQOH = false;
	private DateTime sinceDate = null;
	private int totalToProcess = 0;
	private LinkedList<ItemIdItemSkuIdNameCostRetailQOH> items = new LinkedList<ItemIdItemSkuIdNameCostRetailQOH>();

	/**
	 * Passes a null sinceDate, so this form fits the bottom-third mode.
	 */
	public TaskGetItems(Integer productType, int itemsToGet, boolean loadQOH) {
		this(productType, itemsToGet, loadQOH, null);
	}

	/**
	 * sinceDate is used only when itemsToGet is ITEMS_TO_GET_SINCE_DATE.
	 */
	public TaskGetItems(Integer productType, int itemsToGet, boolean loadQOH, DateTime sinceDate) {
		super("Loading...", "");
		this.productType = productType;
		this.itemsToGet = itemsToGet;
		this.loadQOH = loadQOH;
		this.sinceDate = sinceDate;
	}

	@Override
	public Void doInBackground() {
		try {
			setProgressBarValue(1);
			// Puts the bar at 2 of 100 before any query runs, because setAmountProcessed adds one
			// to the count.
			setTotalToProcess(100);
			setAmountProcessed(1);
			String query = null;
			// With a product type, the ranking column becomes skuRankingProductType instead of
			// skuRanking.
			String field = "skuRanking";
			if (productType != null)
				field += "ProductType";

			if (itemsToGet == ITEMS_TO_GET_BOTTOM_THIRD) {

				String queryGetMax = "select max(" + field
						+ ") from itemsku, cigar where cigar.id = itemId and itemSku.active = 1";
				if (productType != null)
					queryGetMax += " and producttype = " + productType;

				// The highest ranking sets the cut-off below. For example, a max of 100 gives
				// positionAbove 67, so rankings from 67 to 100 are loaded.
				int max = SmokeUtils.getDB().getIntegerResult(queryGetMax);
				// rankings at or above two thirds of the highest ranking make up the bottom third of sales
				int positionAbove = (int) (max * 0.67);

				setMajorTaskDescription("Loading bottom 1/3 of sales (Ranking below " + positionAbove + ")");
				query = "select itemSku.itemid as itemId, itemSku.id as itemSkuId, cigar.name as itemName, brand.name as brandName, itemSku.cost as itemCost, itemSku.retail as itemRetail, "
						+ field
						+ " as itemRanking, orderable, itemsPerSku, packagingTypeId from cigar, itemSku, brand where cigar.id = itemSku.itemId and cigar.brandid = brand.id and itemSku.orderable = 1  and itemSku.active = 1 and "
						+ field + " >= " + positionAbove;
				if (productType != null)
					query += " and producttype = " + productType;
				query += " order by position desc";

			} else if (itemsToGet == ITEMS_TO_GET_SINCE_DATE) {
				setMajorTaskDescription("Loading items with no sales since "
						+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(sinceDate.getMillis()));

				query = "select itemSku.itemid as itemId, itemSku.id as itemSkuId, cigar.name as itemName, brand.name as brandName, coststick as itemCost, retailStick as itemRetail, "
						+ field
						+ " as itemRanking, orderable, itemsPerSku, packagingTypeId from cigar, itemSku, brand where cigar.id = itemSku.itemId and cigar.brandid = brand.id  and itemSku.orderable = 1 and itemSku.active = 1 ";
				if (productType != null)
					query += " and producttype = " + productType;
				// Excludes every SKU that appears on a transaction line item dated after
				// sinceDate. A null sinceDate throws at the format call above; the catch prints it
				// and no items are loaded.
				query += " and itemSku.id not in (select distinct(itemSkuId) from transaction, transactionlineitem where transaction.id = transactionlineitem.pid and transaction.dateTime > '"
						+ Constants.TIME_FORMAT_SQL_TIMESTAMP.format(sinceDate.getMillis()) + "')";
				query += " order by position desc";
			}
			// query stays null when itemsToGet matches neither constant, leaving items empty.
			if (query != null)
				loadItemsFromQuery(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs even after an exception so the bar reaches 100.
		setComplete();
		return null;
	}

	public void loadItemsFromQuery(String query) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = SmokeUtils.getDB().getConnection().prepareStatement(query);
			rs = ps.executeQuery();

			// Moving to the last row makes getRow return the row count. beforeFirst then rewinds
			// so the loop reads from the first row.
			rs.last();
			int total = rs.getRow();
			setTotalToProcess(total);
			rs.beforeFirst();

			ItemIdItemSkuIdNameCostRetailQOH item;
			// Starting at 1 and adding one in setAmountProcessed, the first of 50 rows shows
			// "2/50". keepUnder100 holds the bar at 99 until setComplete.
			int count = 1;
			while (rs.next()) {
				item = itemIdItemSkuIdNameCostRetailQOHGetFromRS(rs);
				items.add(item);
				setAmountProcessed(count++);
			}

		} catch (SQLException e) {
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

	private ItemIdItemSkuIdNameCostRetailQOH itemIdItemSkuIdNameCostRetailQOHGetFromRS(ResultSet rs)
			throws SQLException {
		int itemId = rs.getInt("itemId");
		int itemSkuId = rs.getInt("itemSkuId");
		String itemName = rs.getString("itemName");
		String brandName = rs.getString("brandName");
		double itemCost = rs.getDouble("itemCost");
		double itemRetail = rs.getDouble("itemRetail");
		int itemRanking = rs.getInt("itemRanking");
		rs.getBoolean("orderable");
		int packagingTypeId = rs.getInt("packagingTypeId");
		int itemsPerSku = rs.getInt("itemsPerSku");
		// The margin is 1 minus cost over retail; a cost of 6 and retail of 10 give 0.4 before
		// rounding. A zero retail makes the division NaN or infinite, and such a result is
		// replaced with 0.
		double itemProfit = Utils.round(1 - (itemCost / itemRetail));
		if (Double.isNaN(itemProfit) || Double.isInfinite(itemProfit))
			itemProfit = 0;
		int itemQOH = 0;
		// Without loadQOH, QOH stays 0. With it, each row makes its own QOH lookup.
		if (loadQOH)
			itemQOH = new QOH(itemId, null).getQOH();
		return new ItemIdItemSkuIdNameCostRetailQOH(itemId, itemSkuId, itemRanking, itemName, brandName,
				SmokeUtils.getPackagingTypeWithQuantity(packagingTypeId, itemsPerSku), itemCost, itemRetail, itemProfit,
				itemQOH);
	}

	/**
	 * Returns the same list doInBackground appends to, so it holds every row only once the task
	 * has finished.
	 */
	public LinkedList<ItemIdItemSkuIdNameCostRetailQOH> getItems() {
		return items;
	}

	/**
	 * Always true here, whatever setShowPercentage was given.
	 */
	@Override
	public boolean getShowPercentage() {
		return true;
	}
}
