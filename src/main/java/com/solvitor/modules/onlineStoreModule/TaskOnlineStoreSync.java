/*
 * Runs a progress-bar task that pushes local items to one online store through a WooCommerceAPI
 * built from the given ECommSite. doInBackground walks each non-system product type, then each
 * brand id linked to that type, loads that brand's items through getItems and hands each item to
 * sync. The inherited canceled flag is checked between stages and once per item, so a cancel skips
 * the remaining work. With runInBackground set, sync queues each item instead of pushing it, and
 * only the foreground mode reloads brands and product types at the end.
 */
package com.solvitor.modules.onlineStoreModule;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemForSyncing;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TaskOnlineStoreSync extends TaskForProgressBar
{
	private HBUser user			= null;
	private ECommSite eCommSite	= null;
	
	private boolean runInBackground = false;
	

	public TaskOnlineStoreSync(HBUser user, ECommSite eCommSite, boolean runInBackground)
	{
		// eCommSite is dereferenced here, so a null site throws before any field is assigned.
		super("Syncing " + eCommSite.getName());
		
		super.setShowPercentage(true);
		
		this.user		= user;
		this.eCommSite	= eCommSite;
		
		this.runInBackground = runInBackground;
	}
	

	@Override
	public Void doInBackground()
	{
		setProgress(1);
		
		setMinorTaskDescription("Connecting to " + eCommSite.getWebsiteAddress());
		
		try
		{
			// If this constructor throws, the catch below reports the failure; if it succeeds but
			// initialized() is false, all syncing is skipped and the bar still reaches 100.
			WooCommerceAPI wc = new WooCommerceAPI(eCommSite);

			setProgress(22);
			
			setMinorTaskDescription("Online Store Loaded!");
			
			if (wc.initialized())
			{
				LinkedHashMap<Integer, ProductType> productTypes = ProductType.getProductTypes(true);
				
				int 			ptCount			= 0;
				Integer			bCount			= null;
				String 			brandLabel		= null;
				
				for (ProductType productType : productTypes.values())
				{
					if (keepDoingThangs())
					{
						// ptCount also counts system product types that are skipped below, so the
						// label's numerator is measured against the full map size.
						ptCount++;
						
						if (!productType.isSystemProductType())
						{
							setMajorTaskDescription("Syncing " + eCommSite.getNameShort() + " - " + productType.getName() + " [" + ptCount + "/" + productTypes.size() + " Product Types]");
							setMinorTaskDescription("Loading '" + productType.getName() + "' Items");
							
							if (keepDoingThangs())
							{
								ArrayList<Integer> brandIds = SmokeUtils.getDB().getBrandIdsForProductType(productType.getId());
								
								// Reset for each product type; the post-increment makes the first
								// brand read [1/n].
								bCount = 1;
								
								for (Integer brandId : brandIds)
								{
									Brand brand = SMoKEMetaData.getBrandById(brandId);
									
									brandLabel = "Syncing [" + (bCount++) + "/" + brandIds.size() + "] " + brand.getName();
									
									setMinorTaskDescription(brandLabel + "<br>Loading Items For Brand...");
									
									LinkedHashMap<Integer, HBItem> items = getItems(productType, brandId);
									
									setMinorTaskDescription(brandLabel + "<br>" + items.size() + " Items");
									setTotalToProcess(items.size());
			
									int count = 1;
									int total = items.size();
								
									if (keepDoingThangs())
									{
										for (HBItem item : items.values())
										{
											// The post-increment shows 1/total for the first item
											// while advancing count to 2.
											setMinorTaskDescription(brandLabel + "<br>" + (count++) + "/" + total + " Items");
											setAmountProcessed(count);
											
											sync(wc, item);
										}
									}
								}
							}
						}
					}
				}
				
				// Only a foreground sync reloads the store's brands and product types.
				if (!runInBackground)
				{
					setMinorTaskDescription("Loading Synced Brands & Product Types");
					setProgressBarValue(50);
					wc.loadBrandsAndProductTypes(true);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception abandons every remaining product type and brand, while the bar is
			// still set to 100 below.
			LOGGER.info(eCommSite.getNameShort() + " sync failed: " + e);
			setMinorTaskDescription("Sync Failed: " + e.getMessage());
		}
		
		setProgressBarValue(100);
		
		return null;
	}
	
	private LinkedHashMap<Integer,HBItem> getItems(ProductType productType, Integer brandId)
	{
		setProgress(1);
		
		LinkedHashMap<Integer,HBItem> items = new LinkedHashMap<Integer,HBItem>();
		
		ArrayList<Integer> brandIds = new ArrayList<Integer>();
		
		brandIds.add(brandId);
		
		// The two queries differ only in the last argument, which is the site's id only when the
		// site does not allow this product type.
		if (eCommSite.allowProductTypeOnWebsite(productType))
		{
			items = SmokeUtils.getDB().itemsLoad(	productType.getId(),
													brandIds,
													false,
													null,
													null,
													false,
													null);
		}
		else
		{
			items = SmokeUtils.getDB().itemsLoad(	productType.getId(),
													brandIds,
													false,
													null,
													null,
													false,
													eCommSite.getId());
		}

		return items;
	}
	
	private void sync(WooCommerceAPI wc, HBItem item)
	{
		if (item.getId().equals(10009971))
		{
			LOGGER.info(wc.getECommSite().getNameShort() + " -> [" + item.getId() +"] " + item.getName());
		}
		
		// Items with a negative id are skipped, and a cancel stops further items even though the
		// outer loops keep iterating.
		if (keepDoingThangs() && item.getId() > -1)
		{
			LOGGER.info(wc.getECommSite().getNameShort() + " -> [" + item.getId() +"] " + item.getName());
			
			if (runInBackground)
			{
				// In background mode the item is wrapped and handed to
				// SmokeUtils.onlineStoreItemSync instead of being pushed to the store here.
				HBItemForSyncing itemForSyncing = new HBItemForSyncing(	item,
																		item.getId(),
																		7,
																		"Full Background Sync [" + user.toString());
				
				SmokeUtils.onlineStoreItemSync(itemForSyncing);
			}
			else
			{
				// The site's verdict on this item is passed to productSync along with the item.
				int inventoryResult = eCommSite.allowItemOnWebsite(item);
				
				wc.productSync(item, inventoryResult);
			}
		}
	}
	
	private boolean keepDoingThangs()
	{
		// canceled is inherited from TaskForProgressBar.
		return !canceled;
	}
}
