/*
 * Represents one counted item within an inventory adjustment: the stored QOH before it, the amount
 * counted and the difference applied. It reads and writes the inventoryitem table and renders
 * itself as a table row. getMetaData builds the column layout for one of five metadata indexes and
 * getV builds the matching row, so both must add columns in the same order for each index. Brand
 * and item names, tags and average-cost figures are fetched from the database on first use and
 * cached in fields for the life of the object. consolidate sums entries for the consolidated
 * history views.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeErrorInReport;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Natural order is by the text of getComparableName, that is brand name, then item name, then id.
 */
public class InventoryEntry extends HBObjectDB implements Comparable<InventoryEntry> {

	/**
	 * Basic table mdi. Has 6 columns. In order:
	 * 
	 * Item ID Brand Name Item Name Original QOH Difference Adjusted QOH
	 */
	public static final int MDI_BASIC = InventoryEntry.class.hashCode() + 1;

	/**
	 * History of inventory items table, with a tags column at the end.
	 */
	public static final int MDI_BASIC_FOR_HISTORY = InventoryEntry.class.hashCode() + 2;

	/**
	 * History table without tags, with the extra "Estimated Value" column of
	 * the adjustment at the end.
	 */
	public static final int MDI_BASIC_FOR_HISTORY_WITH_VALUE = InventoryEntry.class.hashCode() + 3;

	/**
	 * Same as above - "mdiBasicForHistoryWithValue" - only inventory amounts
	 * are consolidated (Original QOH and Adjusted QOH are replaced with
	 * Current QOH) and extra "Current QOH Value" column is added.
	 */
	public static final int MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE = InventoryEntry.class.hashCode() + 4;

	/**
	 * History table without tags or value columns, only inventory amounts
	 * are consolidated (Original QOH and Adjusted QOH are replaced with
	 * Current QOH).
	 */
	public static final int MDI_BASIC_FOR_HISTORY_CONSOLIDATED = InventoryEntry.class.hashCode() + 5;

	/**
	 * Tables built without an explicit index get the six-column layout of MDI_BASIC.
	 */
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer itemId = null;

	private Integer inventoryId = null;

	/**
	 * The actual amount of products counted.
	 */
	private int count = 0;

	/**
	 * The QOH in the database previous to the adjustment.
	 */
	private int oldCount = 0;

	/**
	 * The number of items that needed to be added to / subtracted from the
	 * database's stored QOH.
	 */
	private int difference = 0;

	/**
	 * The three counts are stored as given; nothing here checks that difference equals count minus
	 * oldCount.
	 */
	public InventoryEntry(Integer id, Integer itemId, Integer inventoryId, int oldCount, int count, int difference) {
		super(id);
		this.itemId = itemId;
		this.inventoryId = inventoryId;
		this.oldCount = oldCount;
		this.count = count;
		this.difference = difference;
	}

	/**
	 * Copy constructor.
	 */
	public InventoryEntry(InventoryEntry entry) {
		// Only ids, counts and timestamp are copied; the name, tag and average-cost caches start
		// empty, so the copy queries the database again on first use.
		super(entry.id);
		this.itemId = entry.itemId;
		this.inventoryId = entry.inventoryId;
		this.oldCount = entry.oldCount;
		this.count = entry.count;
		this.difference = entry.difference;
		this.timestamp = entry.timestamp;
	}

	/**
	 * Returns the id of the item to which this entry belongs.
	 */
	@Override
	public Integer getItemId() {
		return itemId;
	}

	public int getOriginalQOH() {
		return oldCount;
	}

	public int getActualItemCount() {
		return count;
	}

	public int getDifference() {
		return difference;
	}

	/**
	 * Changes only the counted amount; difference keeps its old value until setDifference is
	 * called.
	 */
	public void setActualSticks(int actualSticks) {
		this.count = actualSticks;
	}

	public void setDifference(int difference) {
		this.difference = difference;
	}

	@Override
	public String toString() {
		return String.valueOf(itemId);
	}

	/**
	 * @return Row values matching the columns of the given metadata index.
	 */
	@Override
	public Vector<Object> getV(int mdi) {

		if (mdi == MDI_BASIC) {
			Vector<Object> v = new Vector<Object>();
			// The first cell is the entry itself, shown through toString as the item id, so a
			// selected row yields the whole object.
			v.add(this);
			v.add(getBrandName());
			v.add(getItemName());
			v.add(oldCount);
			// Wrapped in HBInteger so the cell background follows the sign: red when negative,
			// green when positive.
			HBInteger diff = new HBInteger(difference);
			diff.makeBackgroundNegativeRedPositiveGreen();
			v.add(diff);
			v.add(count);
			return v;
		} else {
			// Any index other than MDI_BASIC, including an unknown one, gets the history layout,
			// starting with the timestamp after the entry.
			Vector<Object> v = new Vector<Object>();
			v.add(this);
			v.add(timestamp);
			v.add(getBrandName());
			v.add(getItemName());
			if (mdi == InventoryEntry.MDI_BASIC_FOR_HISTORY_WITH_VALUE) {

			}
			// Consolidated layouts show one Current QOH cell from the average-cost lookup in place
			// of the stored original and adjusted counts.
			if (mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE || mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED) {
				try {
					int qoh = getCurrentQOH();
					v.add(qoh);
				} catch (ExceptionSmokeErrorInReport e) {
					// When the lookup fails, Integer.MAX_VALUE fills the cell so the row still has
					// one value per column.
					v.add(Integer.MAX_VALUE);
				}
			} else {
				v.add(oldCount);
				v.add(count);
			}

			if (mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE) {
				try {
					v.add(getEstimatedValueCurrentQOH());
				} catch (ExceptionSmokeErrorInReport e) {
					v.add(Integer.MAX_VALUE);
				}
			}

			v.add(difference);

			if (mdi == MDI_BASIC_FOR_HISTORY_WITH_VALUE || mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE) {
				try {
					v.add(getEstimatedValueAdjustment());
				} catch (ExceptionSmokeErrorInReport e) {
					v.add(Integer.MAX_VALUE);
				}
			}

			if (mdi == MDI_BASIC_FOR_HISTORY) {
				// Only the plain history layout ends with the tag links; with the tags column
				// typed String, the collection is shown as its text.
				v.add(getTags().values());
			}

			return v;
		}
	}

	private LinkedHashMap<Integer, TagLink> tags = null;

	@Override
	public LinkedHashMap<Integer, TagLink> getTags() {
		// Loaded once from the database on first use; addTag then changes this same map.
		if (tags == null)
			tags = SmokeUtils.getDB().tagLinkGet(5, id);
		return tags;
	}

	@Override
	public boolean addTag(TagLink tagLink) {
		// The map is keyed by the tag's id, as getTags loads it. It returns false when the entry
		// already had that tag, whose link is replaced.
		TagLink previousTag = getTags().put(tagLink.getTagId(), tagLink);
		return previousTag == null;
	}

	/**
	 * Average-cost result for the whole item, loaded once and shared by getCurrentQOH and
	 * getEstimatedCost_Current.
	 */
	HBItemAverageCost iacCurrent = null;

	/**
	 * Average-cost result computed with the adjustment amount, loaded once and used for the
	 * adjustment's value.
	 */
	HBItemAverageCost iacDifference = null;

	public Integer getCurrentQOH() throws ExceptionSmokeErrorInReport {
		HBItemAverageCost iac = getIAC_Current();
		return iac.getQOH();
	}

	private HBItemAverageCost getIAC_Current() throws ExceptionSmokeErrorInReport {
		if (iacCurrent == null) {
			// Called with no amount, unlike getIAC_Diff, which passes difference.
			iacCurrent = SmokeUtils.getAverageCostForItem(itemId, null, null, false);
		}
		return iacCurrent;
	}

	private HBItemAverageCost getIAC_Diff() throws ExceptionSmokeErrorInReport {
		if (iacDifference == null) {
			// Uses the difference held at the first call; a later setDifference or consolidate
			// leaves this cached result unchanged.
			iacDifference = SmokeUtils.getAverageCostForItem(itemId, difference, null, false);
		}
		return iacDifference;
	}

	public Double getEstimatedCost_Current() throws ExceptionSmokeErrorInReport {
		Double estimatedCost = null;
		HBItemAverageCost iac = getIAC_Current();
		estimatedCost = iac.getAverageCost();
		// A missing average cost counts as 0.0, so the value columns show zero rather than
		// failing.
		if (estimatedCost == null) {
			estimatedCost = 0.0;
		}
		return estimatedCost;
	}

	public Double getEstimatedCost_Diff() throws ExceptionSmokeErrorInReport {
		Double estimatedCost = null;
		HBItemAverageCost iac = getIAC_Diff();
		estimatedCost = iac.getAverageCost();
		if (estimatedCost == null) {
			estimatedCost = 0.0;
		}
		return estimatedCost;
	}

	public Double getEstimatedValueCurrentQOH() throws ExceptionSmokeErrorInReport {
		double estimatedCost = getEstimatedCost_Current();
		// Cost and QOH come from the same cached lookup; for example, cost 1.25 with QOH 40 gives
		// 50.0.
		return estimatedCost * getCurrentQOH();
	}

	public Double getEstimatedValueAdjustment() throws ExceptionSmokeErrorInReport {
		double estimatedCost = getEstimatedCost_Diff();
		// Signed like the adjustment: cost 2.5 with difference -4 gives -10.0.
		return estimatedCost * difference;
	}

	private HashMap<String, String> nameMap = null;

	private String getBrandName() {
		if (nameMap == null)
			nameMap = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(itemId);
		return nameMap.get(Constants.FIELD_BRAND_NAME);
	}

	@Override
	public String getItemName() {
		if (nameMap == null)
			nameMap = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(itemId);
		return nameMap.get(Constants.FIELD_ITEM_NAME);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int mdi) {

		// Columns added here must stay in the same order as the values getV adds for the same
		// index.
		if (mdi == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, mdi);
			HBTableColumn itemIdColumn = new HBTableColumn("<html><center>Item<br>ID<br>&nbsp;</html>",
					InventoryEntry.class, null, 0, 75);
			HBTableColumn brandNameColumn = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null,
					2, 400);
			HBTableColumn itemNameColumn = new HBTableColumn("<html><center>Item<br>Name</html>", String.class, null,
					2, 400);
			HBTableColumn originalQOHColumn = new HBTableColumn("<html><center>Original<br>QOH", Integer.class, null,
					0, 100);
			HBTableColumn differenceColumn = new HBTableColumn("<html><center>Difference", HBInteger.class, null,
					0, 100);
			HBTableColumn adjustedQOHColumn = new HBTableColumn("<html><center>Adjusted<br>QOH", Integer.class, null,
					0, 100);

			itemIdColumn.setAsObjectColumn();
			data.addColumn(itemIdColumn);
			data.addColumn(brandNameColumn);
			data.addColumn(itemNameColumn);
			data.addColumn(originalQOHColumn);
			data.addColumn(differenceColumn);
			data.addColumn(adjustedQOHColumn);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		} else {
			HBTableMetaData data = new HBTableMetaData(user, callback, mdi);
			HBTableColumn itemIdColumn = new HBTableColumn("<html><center>Item<br>ID<br>&nbsp;</html>",
					InventoryEntry.class, null, 0, 75);
			HBTableColumn tTimestamp = new HBTableColumn("<html><center>Timestamp</html>", DateTime.class,
					70, 0, 150);
			HBTableColumn brandNameColumn = new HBTableColumn("<html>Brand<br>Name</html>", String.class, null,
					2, 400);
			HBTableColumn itemNameColumn = new HBTableColumn("<html>Item<br>Name</html>", String.class, null,
					2, 400);
			HBTableColumn tOriginalQOH = new HBTableColumn("<html><center>Original<br>QOH", Integer.class, null,
					0, 100);
			HBTableColumn tAdjustedQOH = new HBTableColumn("<html><center>Adjusted<br>QOH", Integer.class, null,
					0, 100);
			HBTableColumn tCurrentQOH = new HBTableColumn("<html><center>Current<br>QOH", Integer.class, null,
					0, 100);
			HBTableColumn tEstimatedValueCurrentQOH = new HBTableColumn("<html><center>Current QOH<br>Estimated<br>Value", 
					Double.class, 0, 4, 100);
			HBTableColumn tDifference = new HBTableColumn("<html><center>Adjustment<br>Amount", Integer.class, null,
					0, 100);
			HBTableColumn tEstimatedValueAdjustedAmount = new HBTableColumn("<html><center>Adjusted<br>Estimated<br>Value", 
					Double.class, 0, 4, 100);

			itemIdColumn.setAsObjectColumn();
			data.addColumn(itemIdColumn);
			data.addColumn(tTimestamp);
			data.addColumn(brandNameColumn);
			data.addColumn(itemNameColumn);

			// Matches getV: the consolidated layouts put one Current QOH column where the others
			// put Original and Adjusted QOH.
			if (mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE || mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED)
				data.addColumn(tCurrentQOH);
			else {
				data.addColumn(tOriginalQOH);
				data.addColumn(tAdjustedQOH);
			}

			if (mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE)
				data.addColumn(tEstimatedValueCurrentQOH);

			data.addColumn(tDifference);

			if (mdi == MDI_BASIC_FOR_HISTORY_WITH_VALUE
					|| mdi == MDI_BASIC_FOR_HISTORY_CONSOLIDATED_WITH_VALUE)
				data.addColumn(tEstimatedValueAdjustedAmount);
			
			if (mdi == MDI_BASIC_FOR_HISTORY) {
				HBTableColumn tTags = new HBTableColumn("<html><center>Tags", String.class, null, 2, 100);
				data.addColumn(tTags);
			}

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		// For any mode other than 2, the five values are bound in the order getQueryBuilder lists
		// their columns. Changing one order without the other would write values into the wrong
		// columns.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, itemId);
			Utils.psSetParam(ps, i++, inventoryId);
			Utils.psSetParam(ps, i++, count);
			Utils.psSetParam(ps, i++, oldCount);
			Utils.psSetParam(ps, i++, difference);
		}

		// The id goes at the next free index: 6 after the five values, or 1 when they are skipped.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Column order here sets the parameter order that getPreparedStatement binds; id is the
		// where column.
		QueryBuilderNew qb = new QueryBuilderNew("inventoryitem");
		qb.addColumn("itemId");
		qb.addColumn("inventoryId");
		qb.addColumn("count");
		qb.addColumn("oldCount");
		qb.addColumn("difference");
		qb.setWhereColumn("id");
		return qb;
	}

	public static InventoryEntry createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
		Integer inventoryId = Utils.resultSetGetInteger(rs, "inventoryId");

		// Read as Integer; the constructor takes int for the counts, so each value is unboxed
		// there.
		Integer oldCount = Utils.resultSetGetInteger(rs, "oldCount");
		Integer count = Utils.resultSetGetInteger(rs, "count");
		Integer difference = Utils.resultSetGetInteger(rs, "difference");

		return new InventoryEntry(id, itemId, inventoryId, oldCount, count, difference);
	}

	public Integer getInventoryId() {
		return inventoryId;
	}

	public void setInventoryId(int inventoryId) {
		this.inventoryId = inventoryId;
	}

	private DateTime timestamp = null;

	public void setTimestamp(DateTime timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Adds the counts of the given entry to this one and keeps the later
	 * timestamp.
	 */
	public void consolidate(InventoryEntry entry) {
		// Counts are summed field by field; entries 10/12/+2 and 5/3/-2 (old/count/difference)
		// become 15/15/0.
		this.count += entry.getActualItemCount();
		this.oldCount += entry.getOriginalQOH();
		this.difference += entry.getDifference();
		// Both entries must have a timestamp set, since isAfter is called on the given entry's one
		// and compared with this one.
		if (entry.timestamp.isAfter(this.timestamp)) {
			this.timestamp = entry.timestamp;
		}
	}

	@Override
	public int compareTo(InventoryEntry other) {
		return getComparableName().compareTo(other.getComparableName());
	}

	public String getComparableName() {
		// Ties on brand and item fall to the id compared as text, so id 10 sorts before id 9 ("1"
		// precedes "9").
		return getBrandName() + " - " + getItemName() + " - " + getId();
	}
}
