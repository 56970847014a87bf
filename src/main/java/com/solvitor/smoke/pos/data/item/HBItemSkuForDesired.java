/*
 * Represents one SKU's desired stock, counted in packages on display and in backstock, along with
 * the implied total in single items, as an editable table row. The total is recomputed by
 * calculate in the constructor, in each setter and in getTotal, so it matches the current values
 * after any of those calls. getV emits cells in the MDI_BASIC column order, and only the backstock
 * and display columns are editable.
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
public class HBItemSkuForDesired extends HBObject
	{
	public static final int MDI_BASIC = HBItemSkuForDesired.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	private int packagingType = 1;
	private int itemsPerSku = 1;
	private double display = 0;
	private double backstock = 0;
	private int total = 0;
	/**
	 * The id is passed to HBObject and returned by getItemSkuId. Note that backstock comes before
	 * display in the argument order.
	 */
	public HBItemSkuForDesired(Integer id, int packagingType, int itemsPerSku, double backstock, double display)
		{
		super(id);
		this.packagingType = packagingType;
		this.itemsPerSku = itemsPerSku;
		this.display = display;
		this.backstock = backstock;
		calculate();
		}
	public int getPackagingType() { return packagingType; }
	public int getItemsPerSku() { return itemsPerSku; }
	public double getDesiredDisplay() { return display; }
	public double getDesiredBackstock() { return backstock; }
	@SuppressWarnings({ "unused" })
	@Override public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
			{
			v.addElement(this);
			// The packaging-type cell is looked up from ItemSkuPackagingType by the numeric
			// packagingType.
			v.addElement(ItemSkuPackagingType.getPackagingTypes().get(packagingType));
			v.addElement(itemsPerSku);
			v.addElement(backstock);
			v.addElement(display);
			// This is the stored total as last calculated; getV does not recompute it.
			v.addElement(total);
			}
		return v;
		}
	@Override public String toString() { return String.valueOf(getItemSkuId()); }
	@SuppressWarnings("unused")
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		if (metaDataIndex == MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The type is ItemSku and the column is marked as an object column; the cell holds the
			// entry itself, which toString renders as its SKU id.
			HBTableColumn t0 = new HBTableColumn("<html><center>Item<br>Sku<br>Id</html>", ItemSku.class, null, SwingConstants.CENTER, 5);
			HBTableColumn t1 = new HBTableColumn("<html><center>Packaging<br>Type</html>", String.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t2 = new HBTableColumn("Items/Sku", Integer.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t3 = new HBTableColumn("<html><center>Backstock</html>", Double.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t4 = new HBTableColumn("<html><center>On<br>Display</html>", Double.class, null, SwingConstants.CENTER, 100);
			HBTableColumn t5 = new HBTableColumn("<html><center>Total</html>", Integer.class, null, SwingConstants.CENTER, 100);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			t3.setEditable(true);
			t4.setEditable(true);
			data.setFontSize(24);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
			}
		return null;
		}
	@Override public Integer getItemSkuId() { return id; }
	public void setBackstock(double backstock) { this.backstock = backstock; calculate(); }
	public void setDisplay(double display) { this.display = display; calculate(); }
	/**
	 * The total is (display + backstock) × itemsPerSku, truncated by the int cast. For example,
	 * display 1.5 and backstock 2 with 12 per SKU give 42, and 0.25 and 0 with 10 per SKU give 2
	 * rather than 2.5.
	 */
	private void calculate()
		{
		total = (int) ((display * itemsPerSku) + (backstock * itemsPerSku));
		}
	public Integer getTotal() { calculate(); return total; }
	}
