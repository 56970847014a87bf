/*
 * Shows an item as a table row of brand and name, plus optional retail and commission cells chosen
 * by the metadata index. getMetaData and getV branch on the same three indexes so that column
 * count and cell count agree: two for MDI_BASIC, three with retail, four with retail and
 * commission. Commission is not a constructor argument and stays null in the row unless
 * setCommission is called before getV.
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

public class ItemIdNameCost extends HBObject {

	public static final int MDI_BASIC = ItemIdNameCost.class.hashCode();
	/**
	 * The two extra indexes are consecutive offsets of MDI_BASIC, which keeps all three distinct
	 * from each other.
	 */
	public static final int MDI_BASIC_WITH_RETAIL = MDI_BASIC + 1;
	public static final int MDI_BASIC_WITH_RETAIL_AND_COMMISSION = MDI_BASIC + 2;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String productType = null;
	private String brandName = null;
	private String itemName = null;
	private Double masterSkuCostPerItem = null;
	private Double masterSkuSpecialTaxPerItem = null;
	private Double masterSkuRetailPerItem = null;
	/**
	 * Only this transaction value, never the master SKU retail, fills the Retail cell in getV.
	 */
	private Double transactionSkuRetailPerItemDO_WE_NEED_THIS_STILL = null;

	public ItemIdNameCost(
			Integer id, String productType,
			String brandName, String itemName,
			double masterSkuCostPerItem, double masterSkuSpecialTaxPerItem, double masterSkuRetailPerItem,
			Double transactionSkuRetailPerItem
	) {
		// The id is kept by the superclass; getItemId later returns that inherited field.
		super(id);

		if(id == 10070838) {
			LOGGER.info("FDKSFJDLS");
		}
		this.productType = productType;
		this.brandName = brandName;
		this.itemName = itemName;
		// The master SKU values arrive as primitive doubles and are boxed here, so an object built
		// by this constructor never holds null in these three fields.
		this.masterSkuCostPerItem = masterSkuCostPerItem;
		this.masterSkuSpecialTaxPerItem = masterSkuSpecialTaxPerItem;
		this.masterSkuRetailPerItem = masterSkuRetailPerItem;
		this.transactionSkuRetailPerItemDO_WE_NEED_THIS_STILL = transactionSkuRetailPerItem;
	}

	public String getBrandName() {
		return brandName;
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	public Double getMasterSkuCostPerItem() {
		return masterSkuCostPerItem;
	}

	public Double getMasterSkuRetailPerItem() {
		return masterSkuRetailPerItem;
	}

	public Double getMasterSkuSpecialTaxPerItem() {
		return this.masterSkuSpecialTaxPerItem;
	}

	public String getProductType() {
		return productType;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		v.add(brandName);
		v.add(this);
		// For example, MDI_BASIC_WITH_RETAIL_AND_COMMISSION yields brand, this object, retail and
		// commission, four cells for the four columns from getMetaData.
		if(metaDataIndex == MDI_BASIC_WITH_RETAIL || metaDataIndex == MDI_BASIC_WITH_RETAIL_AND_COMMISSION) {
			v.add(transactionSkuRetailPerItemDO_WE_NEED_THIS_STILL);
		}
		if(metaDataIndex == MDI_BASIC_WITH_RETAIL_AND_COMMISSION) {
			v.add(commission);
		}
		return v;
	}

	private Double commission = null;
	public void setCommission(Double commission) {
		this.commission = commission;
	}

	@Override
	public String toString() {
		return itemName;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if(
				metaDataIndex != MDI_BASIC &&
				metaDataIndex != MDI_BASIC_WITH_RETAIL &&
				metaDataIndex != MDI_BASIC_WITH_RETAIL_AND_COMMISSION
		) {
			// Any unknown index yields null rather than a default layout.
			return null;
		}

		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>Brand</html>", String.class, null, SwingConstants.LEFT, 200);
		// The name column carries the object itself, so it renders through toString as the item
		// name.
		HBTableColumn t1 = new HBTableColumn("<html><center>Name</html>", ItemIdNameCost.class, null, SwingConstants.LEFT, 400);
		t1.setAsObjectColumn();
		data.addColumn(t0);
		data.addColumn(t1);

		if(metaDataIndex == MDI_BASIC_WITH_RETAIL || metaDataIndex == MDI_BASIC_WITH_RETAIL_AND_COMMISSION) {
			HBTableColumn tRetail = new HBTableColumn("<html><center>Retail</html>", Double.class, 0, SwingConstants.RIGHT, 100);
			data.addColumn(tRetail);
		}
		if(metaDataIndex == MDI_BASIC_WITH_RETAIL_AND_COMMISSION) {
			// Added after Retail so it lines up with the fourth cell that getV appends for this
			// index.
			HBTableColumn tRetail = new HBTableColumn("<html><center>Commission</html>", Double.class, 0, SwingConstants.RIGHT, 100);
			data.addColumn(tRetail);
		}

		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}

	@Override
	public Integer getItemId() {
		// Returns the id stored by the superclass constructor.
		return id;
	}
}
