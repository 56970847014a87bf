/*
 * Describes one filter target, which is an item, brand line, brand or product type, chosen by the
 * first non-null id in that order. It appears as a two-column row in a multi-select table: the
 * object itself, labelled by toString, and a description resolved from the chosen target.
 * getItemIds expands the same target into item ids. The referenced objects are fetched lazily by
 * private getters and cached.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemBrandProductTypeFilter extends HBObject {

	public static final int MDI_BASIC = ItemBrandProductTypeFilter.class.hashCode();
	

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer itemId = null;
	private Integer brandLineId = null;
	private Integer brandId = null;
	private Integer productTypeId = null;

	public ItemBrandProductTypeFilter(Integer itemId, Integer brandLineId, Integer brandId, Integer productTypeId) {
		this.itemId = itemId;
		this.brandLineId = brandLineId;
		this.brandId = brandId;
		this.productTypeId = productTypeId;
	}
	
	@Override
	public String toString() {
		// If several ids are set, only the first in this order counts. With none set, the label is
		// "ERROR".
		if (itemId != null) {
			return "Item";
		} else if (brandLineId != null) {
			return "Brand Line";
		} else if (brandId != null) {
			return "Brand";
		} else if (productTypeId != null) {
			return "Product Type";
		} else {
			return "ERROR";
		}
	}
	
	/**
	 * Filled by the matching private getter on first use.
	 */
	private HBItem item = null;
	private Brand brand = null;
	private BrandLine brandLine = null;
	private ProductType productType = null;
	
	private String getDescription() {
		// Stays "ERROR" when no id is set or when the lookup for the chosen id returns null.
		String description = "ERROR";
		if (itemId != null) {
			HBItem item = getItem();
			if (item != null) description = item.getBrandAndItemName();
		} else if (brandLineId != null) {
			BrandLine bl = getBrandLine();
			if (bl != null) description = bl.getLineName();
		} else if (brandId != null) {
			Brand b = getBrand();
			if (b != null) description = b.getName();
		} else if (productTypeId != null) {
			ProductType pt = getProductType();
			if (pt != null) description = pt.getName();
		} 
		return description;
	}

	private ProductType getProductType() {
		// Fetched only when the id is set and nothing is cached yet. A null result is not cached,
		// so the next call looks it up again.
		if (productTypeId != null && productType == null) {
			productType = ProductType.getProductTypeFromId(productTypeId);
		}
		return productType;
	}

	private Brand getBrand() {
		if (brandId != null && brand == null) {
			brand = SmokeUtils.getDB().getBrand(brandId);
		}
		return brand;
	}

	private BrandLine getBrandLine() {
		if (brandLineId != null && brandLine == null) {
			brandLine = SmokeUtils.getDB().getBrandLine(brandLineId);
		}
		return brandLine;
	}

	private HBItem getItem() {
		if (itemId != null && item == null) {
			item = SmokeUtils.getDB().itemGetFromId(itemId);
		}
		return item;
	}

	public static HBTableMetaData getMetaData(final HBUser user, CallbackHBTable callback, final int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// The Type column holds the object itself and shows its toString label. The Description
		// column holds the text that getV adds second.
		HBTableColumn typeColumn = new HBTableColumn("Type", ItemBrandProductTypeFilter.class, null, DefaultTableCellRenderer.LEFT, 850);
		HBTableColumn descriptionColumn = new HBTableColumn("Description", String.class, null, DefaultTableCellRenderer.LEFT, 850);
		typeColumn.setAsObjectColumn();
		data.addColumn(typeColumn);
		data.addColumn(descriptionColumn);
		data.setFontSize(16);
		// Multiple-interval selection lets the user pick several filters at once.
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.add(getDescription());
		return v;
	}

	@Override
	public Collection<Integer> getItemIds() {
		ArrayList<Integer> itemIds = new ArrayList<Integer>();
		if (itemId != null) {
			HBItem item = getItem();
			if (item != null) itemIds.add(item.getId());
		} else if (brandLineId != null) {
			BrandLine bl = getBrandLine();
			if (bl != null) itemIds.addAll(bl.getItemIds());
		} else if (brandId != null) {
			Brand b = getBrand();
			if (b != null) itemIds.addAll(b.getItemIds());
		} else if (productTypeId != null) {
			ProductType pt = getProductType();
			if (pt != null) itemIds.addAll(pt.getItemIds());
		} 
		return itemIds;
	}
	
}
