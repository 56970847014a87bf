/*
 * Groups the skus of one item and works out how many units are wanted in backstock and on display,
 * adding up each sku's desired count times its items per sku. A table shows the item in five
 * columns described by getMetaData, with getV filling the values in the same order.
 * overrideAllDesired resets the desired amounts: it zeroes every sku, puts the whole amount on the
 * smallest pack size, and writes each sku back to the database.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class DesiredDetails extends HBObject implements Comparable<DesiredDetails>
{
	/**
	 * The class hash code is used as the key for this table layout. getV and getMetaData only
	 * return content when they are given this same value.
	 */
	public static final int MDI_BASIC = DesiredDetails.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private String itemName = null;
	/**
	 * Keyed by item sku id in insertion order. That order decides ties in overrideAllDesired.
	 */
	private LinkedHashMap<Integer, HBItemSkuForDesired> skus = new LinkedHashMap<Integer, HBItemSkuForDesired>();

	public DesiredDetails(Integer itemId, String itemName)
	{
		super(itemId);
		this.itemName = itemName;
	}

	/**
	 * Counts units rather than packs. For example, 2 backstock of a 10-pack plus 3 of a single
	 * gives 2×10 + 3×1 = 23. An empty sku map gives 0.
	 */
	public Double getDesiredBackstock()
	{
		double d = 0;

		for (HBItemSkuForDesired sku : skus.values())
		{
			d += sku.getDesiredBackstock() * (double)sku.getItemsPerSku();
		}
		return d;
	}

	public Double getDesiredDisplay()
	{
		double d = 0;

		for (HBItemSkuForDesired sku : skus.values())
		{
			d += sku.getDesiredDisplay() * (double)sku.getItemsPerSku();
		}
		return d;
	}

	/**
	 * Adds display and backstock for each sku in one pass, so it always equals
	 * getDesiredBackstock() plus getDesiredDisplay().
	 */
	public double getDesiredTotal()
	{
		double d = 0;
		for (HBItemSkuForDesired sku : skus.values())
		{
			d += sku.getDesiredDisplay() * (double)sku.getItemsPerSku();
			d += sku.getDesiredBackstock() * (double)sku.getItemsPerSku();
		}
		return d;
	}

	@Override
	public Integer getItemId()
	{
		return getId();
	}

	@Override
	public String getItemName()
	{
		return itemName;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// The values are added in the same order as the columns in getMetaData. The object itself
		// fills the "Item Sku" column and is shown through toString.
		Vector<Object> v = new Vector<Object>();

		// Any other index gives an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(getId());
			v.addElement(this);
			v.addElement(getDesiredBackstock());
			v.addElement(getDesiredDisplay());
			v.addElement(getDesiredTotal());
		}
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", Integer.class, null, 0, 20);
			HBTableColumn t1 = new HBTableColumn("Item Sku", DesiredDetails.class, null, 2, 1000);
			HBTableColumn t2 = new HBTableColumn("<html><center>Desired<br>Backstock</html>", Double.class, null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Desired<br>Display</html>", Double.class, null, 0, 200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Desired<br>Total</html>", Double.class, null, 0, 200);

			// Marks the column as holding the DesiredDetails object itself, whose toString
			// supplies the item name.
			t1.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}

		return null;
	}

	@Override
	public int compareTo(DesiredDetails o)
	{
		if (o.itemName == null)
		{
			return itemName.compareTo(itemName);
		}
		return itemName.compareTo(o.itemName);
	}

	public Collection<HBItemSkuForDesired> getItemSkus()
	{
		// Returns the map's live values view, so skus added later show up in it.
		return skus.values();
	}

	public String toString()
	{
		return getItemName();
	}

	public void addSku(HBItemSkuForDesired itemSku)
	{
		// A sku with an id that is already present replaces the earlier entry.
		skus.put(itemSku.getItemSkuId(), itemSku);
	}

	public void addSkus(LinkedHashMap<Integer, HBItemSkuForDesired> linkedSkus)
	{
		skus.putAll(linkedSkus);
	}

	/**
	 * Sets only the display amount; backstock becomes 0.
	 */
	public void overrideAllDesired(double desiredDisplay)
	{
		overrideAllDesired(0d, desiredDisplay);
	}

	// Zeroes all skus and puts the desired amounts on the sku with the fewest items per sku
	public void overrideAllDesired(double desiredBackstock, double desiredDisplay)
	{
		LinkedHashMap<Integer, HBItemSkuForDesired> skusNew = new LinkedHashMap<Integer, HBItemSkuForDesired>();

		Integer idToUpdate = null;

		int minItemsPerSku = Integer.MAX_VALUE;

		for (HBItemSkuForDesired desired : skus.values())
		{
			if (desired.getItemsPerSku() < minItemsPerSku)
			{
				idToUpdate = desired.getItemSkuId();
				minItemsPerSku = desired.getItemsPerSku();
			}
		}

		for (HBItemSkuForDesired desired : skus.values())
		{
			desired.setBackstock(0d);
			desired.setDisplay(0d);
			// skusNew holds the same objects as skus, so these setters also change the in-memory
			// state.
			skusNew.put(desired.getItemSkuId(), desired);
		}

		HBItemSkuForDesired transactionSku = skus.get(idToUpdate);
		transactionSku.setBackstock(desiredBackstock);
		transactionSku.setDisplay(desiredDisplay);
		// The key is already in the map, so this put keeps the entry's position. Its value now
		// carries the override amounts.
		skusNew.put(transactionSku.getItemSkuId(), transactionSku);

		for (HBItemSkuForDesired itemSku : skusNew.values())
		{
			// Writes one row per sku, including the zeroed ones, so old amounts on other pack
			// sizes do not stay in the database.
			SmokeUtils.getDB().itemSkuUpdateDesiredBackstockAndDisplay(itemSku.getItemSkuId(), itemSku.getDesiredBackstock(), itemSku.getDesiredDisplay());
		}
	}
}
