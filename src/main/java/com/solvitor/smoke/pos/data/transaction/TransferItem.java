/*
 * Holds one stored transfer line: item, SKU, quantity and the id of its transfer. It supplies no
 * table row, because getV returns null for every index.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.Vector;

public class TransferItem extends HBObject{

	/**
	 * Offset by one from this class's identity hash.
	 */
	public static final int MDI_BASIC =								TransferItem.class.hashCode()+1;

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private Integer itemId =		null;
	private Integer itemSkuId =		null;
	private int itemQuantity =		0;
	private int transferId =		-1;

	public TransferItem(Integer id, Integer itemId, Integer itemSkuId, int itemQuantity, int transferId){
		super(id);
		this.itemId =			itemId;
		this.itemSkuId =		itemSkuId;
		this.itemQuantity =		itemQuantity;
		this.transferId =		transferId;
	}

	@Override
	public Integer getItemId()
	{
		return itemId;
	}

	@Override
	public Integer getItemSkuId()
	{
		return itemSkuId;
	}

	public int getItemQuantity()
	{
		return itemQuantity;
	}

	public int getTransferId()
	{
		return transferId;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		return null;
	}

}
