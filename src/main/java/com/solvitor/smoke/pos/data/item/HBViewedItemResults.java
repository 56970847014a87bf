/*
 * Carries the outcome of viewing an item: the item shown, whether it was saved and whether a new
 * brand was activated. All are set in the constructor and read back through getters.
 */
package com.solvitor.smoke.pos.data.item;

public class HBViewedItemResults
	{
	private HBItem itemViewed = null;
	private boolean itemSaved = false;
	private boolean newBrandActivated = false;
	public HBViewedItemResults(HBItem itemViewed, boolean itemSaved, boolean newBrandActivated)
		{
		this.itemViewed = itemViewed;
		this.itemSaved = itemSaved;
		this.newBrandActivated = newBrandActivated;
		}
	public boolean isItemSaved() { return itemSaved; }
	public boolean isNewBrandActivated() { return newBrandActivated; }
	public HBItem getItemViewed() { return itemViewed; }
	}
