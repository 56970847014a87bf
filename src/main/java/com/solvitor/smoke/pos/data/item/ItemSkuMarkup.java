/*
 * Shows, for each item SKU, which markup to MSRP and which markup to store retail applies, and at
 * what level each was set. createFromResultSet resolves each markup by taking the first non-null
 * value in the order item SKU, item, brand, product type, and falls back to an ERROR level with
 * 0.0. getV and getMetaData lay out the same eight columns, and show filters rows by level and by
 * a percent range. Rows are display-only and have no save path.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ItemSkuMarkup extends HBObject
{
	public static final int MDI_BASIC                 = ItemSkuMarkup.class.hashCode();
	/**
	 * These labels are stored as the level and compared by show, so changing one changes both the
	 * display and the filter.
	 */
	private static final String LEVEL_PRODUCT_TYPE = "Product Type";
	private static final String LEVEL_BRAND        = "Brand";
	private static final String LEVEL_ITEM         = "Item";
	private static final String LEVEL_ITEM_SKU     = "Item Sku";
	private static final String LEVEL_ERR          = "ERROR";

	/**
	 * Identifies the row's brand; only exposed through getBrandId, not shown in a column.
	 */
	private Integer brandId = null;
	
	private Integer itemId = null;
	private Integer itemSkuId = null;
	
	private String productType = null;
	private String brandName = null;
	private String itemName = null;
	private String itemSkuPackaging = null;

	/**
	 * Which level supplied msrpAmount, as one of the LEVEL_ labels.
	 */
	private String msrpLevel = null;
	private Double msrpAmount = null;
	
	private String storeLevel = null;
	private Double storeAmount = null;
	
	public ItemSkuMarkup(
			Integer brandId,
			
			Integer itemId,
			Integer itemSkuId,
			String productType,
			String brandName,
			String itemName,
			String itemSkuPackaging,
			String msrpLevel,
			Double msrpAmount,
			String storeLevel,
			Double storeAmount
			)
	{
		// The SKU id serves as the row id.
		super(itemSkuId);
		
		this.brandId = brandId;
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.productType = productType;
		
		this.brandName = brandName;
		this.itemName = itemName;
		this.itemSkuPackaging = itemSkuPackaging;

		this.msrpLevel = msrpLevel;
		this.msrpAmount = msrpAmount;
		
		this.storeLevel = storeLevel;
		this.storeAmount = storeAmount;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.add(productType);
		// The row object sits in the Brand Name column and displays the brand name through
		// toString.
		v.add(this);
		v.add(itemName);
		v.add(itemSkuPackaging);
		
		v.add(msrpLevel);
		v.add(msrpAmount);
		
		v.add(storeLevel);
		v.add(storeAmount);
		
		return v;
	}
	@Override
	public String toString()
	{
		return this.brandName;
	}

	@Override
	public int getBasicMetaDataIndex() { return MDI_BASIC; }


	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn t0a = new HBTableColumn("<html><center>Product<br>Type</html>", String.class, null, 2, 200);
		// Column order here must match the order of values in getV.
		HBTableColumn t0 = new HBTableColumn("<html><center>Brand Name</html>", ItemSkuMarkup.class, null, 2, 200);
		HBTableColumn t1 = new HBTableColumn("<html><center>Item Name</html>", HBItem.class, null, 2, 300);
		HBTableColumn t2 = new HBTableColumn("<html><center>Item Sku</html>", ItemSku.class, null, 0, 100);

		HBTableColumn t3 = new HBTableColumn("<html><center>MSRP<br>Level", String.class, null, 0, 100);
		HBTableColumn t4 = new HBTableColumn("<html><center>MSRP<br>Amount", Double.class, 3, 0, 100);

		HBTableColumn t5 = new HBTableColumn("<html><center>Store<br>Level", String.class, null, 0, 100);
		HBTableColumn t6 = new HBTableColumn("<html><center>Store<br>Amount", Double.class, 3, 0, 100);

		
		t0.setAsObjectColumn();

		data.addColumn(t0a);
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);

		data.addColumn(t3);
		data.addColumn(t4);

		data.addColumn(t5);
		data.addColumn(t6);

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setSortable();

		return data;
	}


	public static ItemSkuMarkup createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer brandId = Utils.resultSetGetInteger(rs, "brand.id");
		Integer itemId = Utils.resultSetGetInteger(rs, "cigar.id");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSku.id");
		
		String productType = Utils.resultSetGetString(rs, "productType.productType");
		String brandName = Utils.resultSetGetString(rs, "brand.name");
		String itemName = Utils.resultSetGetString(rs, "cigar.name");
		Integer itemsPerSku = Utils.resultSetGetInteger(rs, "itemSku.itemsPerSku");
		Integer packagingTypeId = Utils.resultSetGetInteger(rs, "itemSku.packagingTypeId");
		// Packaging text is built here from type id and quantity, so only the text is kept.
		String itemSkuPackaging = SmokeUtils.getPackagingTypeWithQuantity(packagingTypeId, itemsPerSku);
		
		String msrpLevel = null;
		Double msrpAmount = null;

		// The most specific non-null markup wins. For example, with itemSku.markupToMSRP NULL and
		// cigar.markupToMSRP 0.4, the level is Item and the amount 0.4, whatever brand or product
		// type hold.
		Double markupToMSRPItemSku = Utils.resultSetGetDouble(rs, "itemSku.markupToMSRP");
		if (markupToMSRPItemSku != null)
		{
			msrpLevel = LEVEL_ITEM_SKU;
			msrpAmount = markupToMSRPItemSku;
		}
		else
		{
			Double markupToMSRPItem = Utils.resultSetGetDouble(rs, "cigar.markupToMSRP");
			if (markupToMSRPItem != null)
			{
				msrpLevel = LEVEL_ITEM;
				msrpAmount = markupToMSRPItem;
			}
			else
			{
				Double markupToMSRPBrand = Utils.resultSetGetDouble(rs, "brand.markupToMSRP");
				if (markupToMSRPBrand != null)
				{
					msrpLevel = LEVEL_BRAND;
					msrpAmount = markupToMSRPBrand;
				}
				else
				{
					Double markupToMSRPProductType = Utils.resultSetGetDouble(rs, "productType.markupToMSRP");
					if (markupToMSRPProductType != null)
					{
						msrpLevel = LEVEL_PRODUCT_TYPE;
						msrpAmount = markupToMSRPProductType;
					}
					else
					{
						// With no level set, the row is marked ERROR with 0.0, so msrpLevel and
						// msrpAmount are never null after this method.
						msrpLevel = LEVEL_ERR;
						msrpAmount = 0.0;
					}
				}
			}
		}
		String storeLevel = null;
		Double storeAmount = null;

		// Same precedence as the MSRP chain, applied to the retail markup columns.
		Double markupToRetailItemSku = Utils.resultSetGetDouble(rs, "itemSku.markupToRetail");
		if (markupToRetailItemSku != null)
		{
			storeLevel = LEVEL_ITEM_SKU;
			storeAmount = markupToRetailItemSku;
		}
		else
		{
			Double markupToRetailItem = Utils.resultSetGetDouble(rs, "cigar.markupToRetail");
			if (markupToRetailItem != null)
			{
				storeLevel = LEVEL_ITEM;
				storeAmount = markupToRetailItem;
			}
			else
			{
				Double markupToRetailBrand = Utils.resultSetGetDouble(rs, "brand.markupToRetail");
				if (markupToRetailBrand != null)
				{
					storeLevel = LEVEL_BRAND;
					storeAmount = markupToRetailBrand;
				}
				else
				{
					Double markupToRetailProductType = Utils.resultSetGetDouble(rs, "productType.markupToRetail");
					if (markupToRetailProductType != null)
					{
						storeLevel = LEVEL_PRODUCT_TYPE;
						storeAmount = markupToRetailProductType;
					}
					else
					{
						storeLevel = LEVEL_ERR;
						storeAmount = 0.0;
					}
				}
			}
		}

		return new ItemSkuMarkup(brandId, itemId, itemSkuId, productType, brandName, itemName, itemSkuPackaging, msrpLevel, msrpAmount, storeLevel, storeAmount);
	}


	public Integer getBrandId()
	{
		return this.brandId;
	}

	@Override
	public Integer getItemId()
	{
		return this.itemId;
	}

	@Override
	public Integer getItemSkuId()
	{
		return this.itemSkuId;
	}


	/**
	 * Flags say which levels are allowed for each markup, and the min and max bounds are percents,
	 * with null meaning unbounded. A row passes the MSRP step only if its level is allowed and in
	 * range, or its level is ERROR. The store step then ANDs its range check when its level is
	 * allowed, leaves the result as it is when its level is not allowed, and sets it to true for
	 * ERROR. msrpLevel and storeLevel must be non-null.
	 */
	public boolean show(
			boolean msrpPT,  boolean msrpB,  boolean msrpI,  boolean msrpIS,
			boolean storePT, boolean storeB, boolean storeI, boolean storeIS,
			Double minMSRP, Double maxMSRP, Double minStore, Double maxStore)
	{
		boolean show = false;
		
		if (msrpLevel.equals(LEVEL_PRODUCT_TYPE) && msrpPT)
		{
			show = checkRange(minMSRP, maxMSRP, msrpAmount);
		}
		else if (msrpLevel.equals(LEVEL_BRAND) && msrpB)
		{
			show = checkRange(minMSRP, maxMSRP, msrpAmount);
		}
		else if (msrpLevel.equals(LEVEL_ITEM) && msrpI)
		{
			show = checkRange(minMSRP, maxMSRP, msrpAmount);
		}
		else if (msrpLevel.equals(LEVEL_ITEM_SKU) && msrpIS)
		{
			show = checkRange(minMSRP, maxMSRP, msrpAmount);
		}
		else if (msrpLevel.equals(LEVEL_ERR))
		{
			show = true;
		}
		
		if (storeLevel.equals(LEVEL_PRODUCT_TYPE) && storePT)
		{
			show = show && checkRange(minStore, maxStore, storeAmount);
		}
		else if (storeLevel.equals(LEVEL_BRAND) && storeB)
		{
			show = show && checkRange(minStore, maxStore, storeAmount);
		}
		else if (storeLevel.equals(LEVEL_ITEM) && storeI)
		{
			show = show && checkRange(minStore, maxStore, storeAmount);
		}
		else if (storeLevel.equals(LEVEL_ITEM_SKU) && storeIS)
		{
			show = show && checkRange(minStore, maxStore, storeAmount);
		}
		else if (storeLevel.equals(LEVEL_ERR))
		{
			show = true;
		}

		return show;
	}

	/**
	 * Compares the amount as a percent: 0.35 becomes 35, which passes min 30 and max 40 but fails
	 * max 30. A null bound is skipped; amount must be non-null.
	 */
	private boolean checkRange(Double min, Double max, Double amount)
	{
		if (min != null && (amount * 100) < min)
		{
			return false;
		}
		if (max != null && (amount * 100) > max)
		{
			return false;
		}
		return true;
	}
}
