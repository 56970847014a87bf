/*
 * Represents one SKU's physical count during inventory, in packages on purchase orders, on display
 * and in backstock, converted to a total in single items and shown as a table row. countTotal is
 * recomputed by calculate on construction, in each display or backstock setter, and on every
 * getCountTotal call, so on-PO changes appear at the next getCountTotal call.
 * HBItemInventoryNumbers sums getCountTotal across its SKUs, so a null total here marks this SKU
 * as not counted.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class HBItemSkuForInventory extends HBObject
	{
	public static final int MDI_BASIC = HBItemSkuForInventory.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	private int packagingType = 1;
	private int itemsPerSku = 1;
	/**
	 * null means "not entered", which is kept distinct from a count of zero.
	 */
	private Integer countOnPO = null;
	private Integer countDisplay = null;
	private Integer countBackstock = null;
	private Integer countTotal = null;
	public HBItemSkuForInventory(Integer id, int packagingType, int itemsPerSku)
		{
		super(id);
		this.packagingType = packagingType;
		this.itemsPerSku = itemsPerSku;
		calculate();
		}
	public int getPackagingType() { return packagingType; }
	public int getItemsPerSku() { return itemsPerSku; }
	@SuppressWarnings({ "unused" })
	@Override public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
			{
			v.addElement(this);
			v.addElement(ItemSkuPackagingType.getPackagingTypes().get(packagingType));
			v.addElement(itemsPerSku);
			v.addElement(countOnPO);
			v.addElement(countDisplay);
			v.addElement(countBackstock);
			v.addElement(countTotal);
			}
		return v;
		}
	@SuppressWarnings("unused")
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		if (metaDataIndex == MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The ID column is hidden but still holds the entry object in the first cell.
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", ItemSku.class, null, SwingConstants.CENTER, 5);
			HBTableColumn t1 = new HBTableColumn("<html><center>Packaging<br>Type</html>", String.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t2 = new HBTableColumn("Items/Sku", Integer.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t3 = new HBTableColumn("<html><center>On<br>PO</html>", Integer.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t4 = new HBTableColumn("<html><center>On<br>Display</html>", Integer.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t5 = new HBTableColumn("<html><center>Backstock</html>", Integer.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t6 = new HBTableColumn("<html><center>Total</html>", Integer.class, null, SwingConstants.CENTER, 100);
			t0.setAsObjectColumn();
			t0.setHidden();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			// Only the display and backstock counts are editable in the table; the on-PO count is
			// set in code.
			t4.setEditable(true);
			t5.setEditable(true);
			data.setFontSize(24);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
			}
		return null;
		}
	@Override public Integer getItemSkuId() { return id; }
	public void setBackstock(int backstock) { countBackstock = backstock; calculate(); }
	public void setDisplay(int display) { countDisplay = display; calculate(); }
	private void calculate()
		{
		// The total stays null unless at least one count is present, and each present count is
		// multiplied by itemsPerSku. For example, on PO 1, display 2 and backstock null with 6 per
		// SKU give 18.
		countTotal = null;
		if ((countOnPO != null) || (countDisplay != null) || (countBackstock != null)) countTotal = 0;
		if (countOnPO != null) countTotal += (countOnPO * itemsPerSku);
		if (countDisplay != null) countTotal += (countDisplay * itemsPerSku);
		if (countBackstock != null) countTotal += (countBackstock * itemsPerSku);
		}
	public Integer getCountTotal() { calculate(); return countTotal; }
	/**
	 * A null argument is ignored, so this method never clears an existing on-PO count.
	 */
	public void setCountOnPO(Integer onPO) { if (onPO != null) countOnPO = onPO; }
	/**
	 * Adding starts from zero when no count is set. For example, unset plus 3 gives 3, and a
	 * further 2 gives 5.
	 */
	public void incrementCountOnPO(Integer amount) { if (countOnPO == null && amount != null) countOnPO = 0; countOnPO += amount; }
	public Integer getCountOnPO() { return countOnPO; }
	}
