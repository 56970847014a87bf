/*
 * Sums quantity, cost and retail over transfer item templates and derives profit and profit
 * percentage from them. The type passed as the HBObject id labels the side: 0 is the new SKU, 1
 * the old SKUs. Values are fixed once the constructor finishes, so Transfer builds a new object
 * after each change.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Collection;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TransferStatistics extends HBObject{

	public static final int MDI_BASIC =								TransferStatistics.class.hashCode();
	/**
	 * Selects the row without the leading self cell; getMetaData has no layout for it and returns
	 * null.
	 */
	public static final int MDI_BASIC_SKIP_FIRST =					TransferStatistics.class.hashCode()+1;

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private int quantity =											0;
	private double cost =											0.0;
	private double retail =											0.0;
	private double profit =											0.0;
	private double profitPercentage =								0.0;

	/**
	 * An empty collection never calls addItem, so every figure stays 0.
	 */
	public TransferStatistics(Integer type, Collection<TransferItemTemplate> items)
	{
		super(type);

		for(TransferItemTemplate item : items)
			addItem(item);

	}

	public TransferStatistics(Integer type, TransferItemTemplate item)
	{
		super(type);

		addItem(item);
	}

	/**
	 * Takes totals directly, such as stored ones, and derives profit from them.
	 */
	public TransferStatistics(Integer type, int quantity, double cost, double retail)
	{
		super(type);

		this.quantity =												quantity;
		this.cost =													cost;
		this.retail =												retail;
		calculateProfit();
	}

	private void addItem(TransferItemTemplate item)
	{
		if(item != null)
		{
			cost =													cost + item.getItemCostTotal();
			retail =												retail + item.getItemRetailTotal();
			// Quantity adds the signed values, so from-items of -2 and -3 total -5, while cost and
			// retail add absolute totals.
			quantity =												quantity + item.getItemQuantity();

			// Rounds after each item, so the running sums are rounded before the next item is
			// added.
			cost =													Utils.round(cost);
			retail =												Utils.round(retail);

			calculateProfit();
		}
	}

	private void calculateProfit()
	{
		profit =													Utils.round(retail - cost);
		// Cost 20 and retail 25 give 1 - 0.8 = 0.2. A retail of 0 makes cost / retail non-finite,
		// and the check below resets a non-finite result to 0.0.
		profitPercentage =											Utils.round(1 - (cost / retail));

		if(Double.isNaN(profitPercentage) || Double.isInfinite(profitPercentage))
			profitPercentage =										0.0;
	}

	@Override
	public String toString()
	{
		// Labels the side by its type id; a null id shows "NO ID".
		String s =									"NO ID";
		if(getId() != null)
		{
			if(getId().equals(0))
				s =										"New Item Sku";
			else
			if(getId().equals(1))
				s =										"Old Item Skus";
			else
				s =										"Contact Support.";
		}
		return s;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v =									new Vector<Object>();
		// Only MDI_BASIC adds this object; every other index, including the skip-first one,
		// returns just the five figures.
		if(vectorToGet == MDI_BASIC)
			v.addElement(															this);

		v.addElement(															quantity);
		v.addElement(															cost);
		v.addElement(															retail);
		v.addElement(															profit);
		v.addElement(															profitPercentage);

		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == TransferStatistics.MDI_BASIC)
		{
			HBTableMetaData data =							new HBTableMetaData(user, callback, metaDataIndex);
			// The Name column holds the statistics object itself and shows its toString label.
			HBTableColumn nameColumn =						new HBTableColumn("Name", TransferStatistics.class, null, 2, 300);
	  		HBTableColumn quantityColumn =					new HBTableColumn("Quantity", Integer.class, null, 0, 100);
	  		HBTableColumn costColumn =						new HBTableColumn("Cost", Double.class, 0, 4, 100);
	  		HBTableColumn retailColumn =					new HBTableColumn("Retail", Double.class, 0, 4, 100);
	  		HBTableColumn profitColumn =					new HBTableColumn("Profit", Double.class, 0, 4, 100);
	  		HBTableColumn profitPercentageColumn =			new HBTableColumn("Profit %", Double.class, 2, 0, 100);

	  		nameColumn.setAsObjectColumn();
	  		data.addColumn(nameColumn);
	  		data.addColumn(quantityColumn);
	  		data.addColumn(costColumn);
	  		data.addColumn(retailColumn);
	  		data.addColumn(profitColumn);
	  		data.addColumn(profitPercentageColumn);
	  		data.setFontSize(12);
	  		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public int getQuantity()
	{
		return this.quantity;
	}

	public double getCost()
	{
		return this.cost;
	}

	public double getRetail()
	{
		return this.retail;
	}

	public double getProfit()
	{
		return this.profit;
	}

	public double getProfitPercentage()
	{
		return this.profitPercentage;
	}

}
