/*
 * Copies a Brand's fields, with an empty image path, into a brand that carries a count of items
 * needing inventory and shows it as "Name [count]".
 */
package com.solvitor.smoke.pos.data.item;

public class BrandForInventory extends Brand
{

	private static final long serialVersionUID = -1254275687226359775L;
	
	int itemsNeedingInventoried = 0;
	
	public BrandForInventory(Brand brand, int itemsNeedingInventoried)
	{
		super(brand.getId(), brand.getWooCommerceIdX(), brand.getName(), brand.getReceiptName(), "", brand.getMarkupToMSRP(), brand.getMarkupToRetail(), brand.isActive(), brand.getLookupName(), brand.getMasterBrandId());
		this.itemsNeedingInventoried = itemsNeedingInventoried;	
	}
	
	public void setItemsNeedingInventoried(int itemsNeedingInventoried)
	{
		this.itemsNeedingInventoried = itemsNeedingInventoried;
	} 
	
	/**
	 * Example: name Acme with count 3 shows "Acme [3]".
	 */
	public String toString()
	{
		return super.getName() + " [" + itemsNeedingInventoried + "]";
	}
	
}
