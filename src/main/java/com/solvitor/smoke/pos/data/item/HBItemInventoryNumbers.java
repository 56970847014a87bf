/*
 * Tracks one item's inventory count and shows it as a table row. The count has three parts: the
 * original quantity on hand, the new quantity summed from its SKU counts plus an optional add-on,
 * and the difference between the two. The new quantity and the difference are cached in fields and
 * computed lazily. addSku, addSkus and setQOHAddOn clear both caches so the next read recomputes
 * them. getV emits cells in the MDI_BASIC column order; any other index yields an empty row and
 * null metadata. Items sort by name.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class HBItemInventoryNumbers extends HBObject implements Comparable<HBItemInventoryNumbers>
	{
	public static final int MDI_BASIC = HBItemInventoryNumbers.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	private Integer itemId = null;
	private String name = null;
	private boolean active = true;
	private boolean doInventory = true;
	private boolean inventoryComplete = false;
	private Integer qohOriginal = null;
	private Integer qohDifference = null;
	private Integer qohNew = null;
	private Integer qohAddOnC = null;
	/**
	 * Keyed by item SKU id and kept in insertion order; adding a SKU whose id is already present
	 * replaces the earlier one.
	 */
	private LinkedHashMap<Integer, HBItemSkuForInventory> skus = new LinkedHashMap<Integer, HBItemSkuForInventory>();
	/**
	 * currentQOH may be null, in which case the following getQOHOriginal call fills it from QOH
	 * for this item.
	 */
	public HBItemInventoryNumbers(Integer itemId, String name, boolean active, boolean doInventory, boolean inventoryComplete, Integer currentQOH)
		{
		this.itemId = itemId;
		this.name = name;
		this.active = active;
		this.doInventory = doInventory;
		this.inventoryComplete = inventoryComplete;
		qohOriginal = currentQOH;
		getQOHOriginal();
		}
	/**
	 * A null itemId forces the original quantity to 0, overriding any value passed in. Otherwise a
	 * null value is loaded once from QOH and then reused on later calls.
	 */
	public Integer getQOHOriginal() { if (itemId == null) qohOriginal = 0; else if (qohOriginal == null) qohOriginal = (new QOH(itemId, null).getQOH()); return qohOriginal; }
	@Override public Integer getItemId() { return itemId; }
	@Override public String getItemName() { return name; }
	@Override public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
			{
			v.add(itemId);
			v.add(this);
			v.add(new HBBoolean(active));
			v.add(new HBBoolean(doInventory));
			v.add(new HBBoolean(inventoryComplete));
			v.add(getQOHOriginal());
			v.add(getQOHUpdated());
			// The difference stays null until something has been counted. In that case the cell is
			// colored yellow and reads "Need Count"; a compare value of 0 is also set on it.
			Integer qohDiff = getQOHDifference();
			HBInteger diff = new HBInteger(qohDiff);
			diff.setCompareValue(0, false);
			diff.setNullColor(Constants.YELLOW);
			diff.setDisplayIfNull("Need Count");
			v.add(diff);
			}
		return v;
		}
	public Integer getQOHDifference()
		{
		// Computed only once a new quantity exists, then cached. For example, an original of 10
		// and counted SKUs totalling 7 give -3.
		if (qohDifference == null) {
			Integer qohNew = getQOHUpdated();
			if (qohNew != null) qohDifference = qohNew - getQOHOriginal();
		}
		return qohDifference;
		}
	public Integer getQOHUpdated()
		{
		// Only SKUs with a non-null count are summed, so the result stays null when nothing is
		// counted and no add-on is set, which keeps "not counted" distinct from zero. For example,
		// SKU totals of 4 and null plus an add-on of 2 give 6.
		if (qohNew == null)
			{
			for (HBItemSkuForInventory itemSku : skus.values())
				{
				if (itemSku.getCountTotal() != null)
					{
					if (qohNew == null) qohNew = 0;
					qohNew += itemSku.getCountTotal();
					}
				}
			if (qohAddOnC != null) {	if (qohNew == null) qohNew = 0; qohNew += qohAddOnC; }
			}
		return qohNew;
		}
	public Integer getQOHAddOnC() { return qohAddOnC; }
	/**
	 * Clears qohNew and qohDifference so the next read
	 * reflects the add-on.
	 */
	public void setQOHAddOn(Integer addOn) { qohAddOnC = addOn; qohNew = null; qohDifference = null; }
	@SuppressWarnings("unused")
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		if (metaDataIndex == MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The columns are added in the same order as the getV cells: ID, item, active, do
			// inventory, complete, current, new, difference.
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", Integer.class, null, SwingConstants.CENTER, 20);
			HBTableColumn t1 = new HBTableColumn("Item", HBItemInventoryNumbers.class, null, SwingConstants.LEFT, 1000);
			HBTableColumn t2a = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Do<br>Inventory</html>", HBBoolean.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Inventory<br>Complete</html>", HBBoolean.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Current<br>QOH</html>", Integer.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t5 = new HBTableColumn("<html><center>New<br>QOH</html>", Integer.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t6 = new HBTableColumn("Difference", HBInteger.class, null, SwingConstants.CENTER, 100);
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2a);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			return data;
			}
		return null;
		}
	/**
	 * Sorting uses the item name, which is also what toString displays.
	 */
	@Override public int compareTo(HBItemInventoryNumbers o) { return this.getItemName().compareTo(o.getItemName()); }
	public Collection<HBItemSkuForInventory> getItemSkus() { return skus.values(); }
	@Override public String toString() { return getItemName(); }
	/**
	 * Both caches are cleared before storing, so the next getQOHUpdated call includes this SKU.
	 */
	public void addSku(HBItemSkuForInventory itemSku) {
		qohDifference = null;
		qohNew = null;
		skus.put(itemSku.getItemSkuId(), itemSku);
	}
	public void addSkus(LinkedHashMap<Integer, HBItemSkuForInventory> skus)
	{
		qohDifference = null;
		qohNew = null;
		this.skus.putAll(skus);
	}
	}
