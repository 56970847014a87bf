/*
 * Represents one SKU line while a transfer is edited, acting as a from-item or as the to-item
 * depending on typeOfTransferItem. The sign of the stored quantity encodes the side, and the
 * quantity methods reapply it on each read or write. Cost and retail totals use the absolute
 * quantity. TransferStatistics adds these totals, Transfer overwrites the to-item's unit cost, and
 * getV and getMetaData give the matching table row and columns.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TransferItemTemplate extends HBObject{

	public static final int MDI_BASIC =								TransferItemTemplate.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * These codes match the type ids Transfer passes to TransferStatistics: 0 for the to side, 1
	 * for the from side.
	 */
	public static final int INVENTORY_TO_ITEM =					0;
	public static final int INVENTORY_FROM_ITEMS =					1;

	private Integer itemId =										null;
	private Integer itemSkuId =										null;

	private String brandName =										null;
	private String itemName =										null;
	private String packagingTypeWithQuantity =						null;
	private double itemCost =										0.0;
	private double itemRetail =										0.0;
	private int itemQuantity =										0;

	/**
	 * Defaults to 0, the to-item code.
	 */
	private int typeOfTransferItem =								0;
	private Integer transferId =									null;

	public TransferItemTemplate(String brandName, String itemName, String packagingTypeWithQuantity, Integer itemId, Integer itemSkuId, double itemCost, double itemRetail, int itemQuantity, int typeOfTransferItem, Integer transferId)
	{
		// Passes a null id for a line that has no stored id yet.
		this(brandName, itemName, packagingTypeWithQuantity, null, itemId, itemSkuId, itemCost, itemRetail, itemQuantity, typeOfTransferItem, transferId);
	}

	public TransferItemTemplate(String brandName, String itemName, String packagingTypeWithQuantity, Integer id, Integer itemId, Integer itemSkuId, double itemCost, double itemRetail, int itemQuantity, int typeOfTransferItem, Integer transferId)
	{
		super(id);

		this.brandName =											brandName;
		this.itemName =												itemName;
		this.packagingTypeWithQuantity =							packagingTypeWithQuantity;
		this.itemId =												itemId;
		this.itemSkuId =											itemSkuId;
		this.itemCost =												itemCost;
		this.itemRetail =											itemRetail;
		this.itemQuantity =											itemQuantity;
		this.typeOfTransferItem =									typeOfTransferItem;
		this.transferId =											transferId;
	}

	// from-items always carry a negative quantity, the to-item a positive one
	public int getItemQuantity()
	{
		// Also corrects the stored field: a from-item built with 3 stores and returns -3.
		itemQuantity =												Math.abs(itemQuantity);
		if(typeOfTransferItem == INVENTORY_FROM_ITEMS)
			itemQuantity =											itemQuantity*-1;
		return itemQuantity;
	}

	public void setItemQuantity(int itemQuantity)
	{
		// For a from-item, 5 and -5 both store -5; for the to-item, both store 5.
		this.itemQuantity =										Math.abs(itemQuantity);
		if(typeOfTransferItem == INVENTORY_FROM_ITEMS)
			this.itemQuantity =									this.itemQuantity*-1;
	}

	public void increaseQuantity()
	{
		// Grows the magnitude and keeps the sign, so a from-item at -2 becomes -3.
		itemQuantity =											Math.abs(itemQuantity) + 1;
		setItemQuantity(itemQuantity);
	}

	public void decreaseQuantity()
	{
		// Shrinks the magnitude, so -2 becomes -1. From 0 the result is -1, whose absolute value 1
		// is then stored, with the side's sign.
		int temp =												Math.abs(itemQuantity) - 1;
		itemQuantity =											temp;
		setItemQuantity(itemQuantity);
	}

	@Override
	public Integer getItemSkuId()
	{
		return itemSkuId;
	}

	@Override
	public Integer getItemId()
	{
		return itemId;
	}

	public double getItemCostTotal()
	{
		// The sign does not matter here: unit cost 2.50 with quantity -4 gives 10.00.
		return Utils.round(itemCost * Math.abs(itemQuantity));
	}

	public double getItemRetailTotal()
	{
		return Utils.round(itemRetail * Math.abs(itemQuantity));
	}

	public int getTypeOfTransferItem()
	{
		return typeOfTransferItem;
	}

	@Override
	public Vector<Object> getV(int vectorIndex)
	{
		if(vectorIndex == MDI_BASIC)
		{
			Vector<Object> v =									new Vector<Object>();
			// Order matches getMetaData; this object fills the Item Sku ID object column and shows
			// its SKU id through toString.
			v.add(id);
			v.add(itemId);
			v.addElement(this);
			v.addElement(brandName);
			v.addElement(itemName);
			v.addElement(packagingTypeWithQuantity);
			v.add(itemCost);
			v.add(itemRetail);
			// The signed quantity is shown, so from-items appear negative.
			v.add(getItemQuantity());
			return v;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return itemSkuId+"";
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == TransferItemTemplate.MDI_BASIC)
		{
			HBTableMetaData data =					new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn idColumn = new HBTableColumn("ID", Integer.class, null, 0, 1);
			HBTableColumn itemIdColumn = new HBTableColumn("Item ID", Integer.class, null, 0, 1);
			HBTableColumn itemSkuIdColumn = new HBTableColumn("Item Sku ID", TransferItemTemplate.class, null, 0, 1);
			HBTableColumn brandNameColumn = new HBTableColumn("Brand Name", String.class, null, 2, 375);
			HBTableColumn itemNameColumn = new HBTableColumn("Item Name", String.class, null, 2, 375);
			HBTableColumn itemSkuColumn = new HBTableColumn("Item Sku", String.class, null, 0, 375);
			HBTableColumn costColumn = new HBTableColumn("Cost", Double.class, 0, 4, 145);
			HBTableColumn retailColumn = new HBTableColumn("Retail", Double.class, 0, 4, 145);
			HBTableColumn quantityColumn = new HBTableColumn("Quantity", Double.class, 1, 0, 145);

	  		itemSkuIdColumn.setAsObjectColumn();
			data.addColumn(idColumn);
			data.addColumn(itemIdColumn);
			data.addColumn(itemSkuIdColumn);
	  		data.addColumn(brandNameColumn);
	  		data.addColumn(itemNameColumn);
	  		data.addColumn(itemSkuColumn);
	  		data.addColumn(costColumn);
	  		data.addColumn(retailColumn);
	  		data.addColumn(quantityColumn);
	  		data.setFontSize(12);
	  		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public Integer getTransferId()
	{
		return transferId;
	}

	public void setTransferId(int transferId)
	{
		this.transferId = transferId;
	}

	public double getItemCost()
	{
		return itemCost;
	}

	public double getItemRetail()
	{
		return itemRetail;
	}

	@Override
	public String getItemName()
	{
		return itemName;
	}

	public String getBrandName()
	{
		return brandName;
	}

	/**
	 * Transfer.calculateNumbers calls this on the to-item with the whole from-side cost.
	 */
	public void setItemCost(double cost)
	{
		this.itemCost =												cost;
	}

	public void setItemRetail(double itemRetail)
	{
		this.itemRetail =										itemRetail;
	}

	@Override
	public String getPackagingTypeWithQuantity()
	{
		return this.packagingTypeWithQuantity;
	}

}
