/*
 * Runs in the background and pushes changed items to one online store site. Callers use syncItem
 * to queue one sync record per store site on a concurrent queue. The run loop calls trigger every
 * 500 ms. trigger first saves the queued records to the database; then, on the main station with
 * internet, it uploads each item that the database lists for this site and closes that item's
 * records as synced, not eligible, or due for a retry. stop clears doThangs, after which run makes
 * one last trigger and sets complete.
 */
package com.solvitor.modules.onlineStoreInventorySyncModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.StillDoingThangsThreadCallback;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.SyncResult;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadOnlineStoreInventorySync implements ThreadSolvitorBAEInterface, StillDoingThangsThreadCallback
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static String NAME = "THREAD - ONLINE STORE INVENTORY SYNC MODULE";
	
	private WooCommerceAPI woo = null;
	private Integer eCommSiteId = null;
	private boolean doThangs = true;
	private boolean complete = false;
	/**
	 * A concurrent queue, so that syncItem can add from caller threads while trigger polls on the
	 * worker thread.
	 */
	private Queue<WooCommerceItemSync> itemsToUpdate = new ConcurrentLinkedQueue<WooCommerceItemSync>();

	/**
	 * doThangs ends false if module 16 is not registered or the store API is not configured for
	 * this site; run then skips its loop and syncItem drops requests.
	 */
	public ThreadOnlineStoreInventorySync(Integer eCommSiteId)
	{
		this.eCommSiteId = eCommSiteId;
		
		boolean registered = ModuleFactory.allowModuleToBeUsed(Integer.valueOf(16));
		
		if(registered)
		{
			LOGGER.info(ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS REGISTERED FOR THIS STORE");
			
			ECommSite ws = ECommSiteFactory.getECommSiteById(eCommSiteId);
			woo = new WooCommerceAPI(ws);
			
			doThangs = woo.isConfigured();
			
			if(!doThangs)
			{
				LOGGER.info(ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT CONFIGURED FOR THIS STORE");
			}
		}
		else
		{
			LOGGER.info(ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT REGISTERED FOR THIS STORE");
			
			doThangs = false;
		}
	}

	@Override
	public void run()
	{
		DateTime nextLog = new DateTime();
		
		while(doThangs)
		{
			try
			{
				Thread.sleep(500L);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			
			trigger();
			
			DateTime now = new DateTime();

			if(nextLog.isBefore(now))
			{
				nextLog = now.plusSeconds(10);
			}
		}
		
		// This final pass after stop still saves queued records to the database, but skips
		// uploading because doThangs is now false.
		trigger();
		
		complete = true;
	}

	@Override
	public boolean trigger()
	{
		boolean success = false;
		
		// Queued records are written to the database first, so the query below can return them
		// together with requests saved by other stations.
		while(!itemsToUpdate.isEmpty())
		{
			WooCommerceItemSync oss = itemsToUpdate.poll();

			oss.updateOrInsert(SmokeUtils.getDB());
			
			LOGGER.info("Adding Item To Sync to Online Store: " + oss.getItemId());
		}

		// Only the main station uploads; other stations just save requests to the database for it
		// to pick up.
		boolean executeSync = SmokeUtils.getStation().isMainStation() && SmokeUtils.isConnectedToInternet();
		
		if(doThangs && executeSync)
		{
			// The cutoff is taken once, so only records requested before this pass are closed;
			// requests added during the upload stay pending for the next pass.
			DateTime requestsBeforeDate = new DateTime();
			
			LinkedHashSet<Integer> itemIds = SmokeUtils.getDB().onlineStoreSyncGetItemsNeedingSynced(eCommSiteId, requestsBeforeDate);
			
			if(itemIds.size() > 0)
			{
				LOGGER.info("Syncing " + itemIds.size() + " Items...");
			}

			for(Integer itemId: itemIds)
			{
				// Re-checked for each item, so stop ends a long batch between items rather than at
				// its end.
				if(doThangs)
				{
					HBItem item = SmokeUtils.getDB().itemGetFromId(itemId);
					
					if(item != null)
					{
						LOGGER.info("Syncing Item - " + item.getName() + " [" + itemId + "]");
						
						// Creates the API client for this site when none exists yet.
						if(woo == null)
						{
							ECommSite wsForECommId = ECommSiteFactory.getECommSiteById(eCommSiteId);
							woo = new WooCommerceAPI(wsForECommId);
						}
						
						//get default sync setting from website
						
						ECommSite eCommSite = woo.getECommSite(); 
						int howToSync = eCommSite.allowItemOnWebsite(item);
						
						//not yet on this website and not allowed there: mark as not eligible
						if(item.getWooCommerceId(eCommSiteId) == null && (item.getWooCommerceId(eCommSiteId) != null || howToSync == 2))
						{
							// Records for the item up to the cutoff are closed as unsynced with a
							// not-eligible reason, so they leave the pending list instead of being
							// retried.
							HashMap<Integer,WooCommerceItemSync> syncs = SmokeUtils.getDB().onlineStoreSyncGetItemsBeforeDate(eCommSiteId, false, itemId, requestsBeforeDate);
							
							DateTime now = new DateTime();
							
							for(WooCommerceItemSync oss: syncs.values())
							{
								oss.prependReason("NOT ELIGIBLE FOR SYNCING");
								oss.synced(now, null, false);
							}
							
							continue;
						}

						//individual sync
						SyncResult syncResult = woo.productSync(item, howToSync);
						
						// A returned id counts as success: every matching record is marked synced
						// with the quantity on hand that the store reports.
						Long idResult = syncResult.getId();
												
						if(idResult != null)
						{
							HashMap<Integer,WooCommerceItemSync> syncs = SmokeUtils.getDB().onlineStoreSyncGetItemsBeforeDate(eCommSiteId, false, itemId, requestsBeforeDate);
							
							DateTime now = new DateTime();
							
							for(WooCommerceItemSync oss: syncs.values())
							{
								oss.synced(now, syncResult.getQOH(), true);
							}
						}
						else
						{
							HashMap<Integer,WooCommerceItemSync> syncs = SmokeUtils.getDB().onlineStoreSyncGetItemsBeforeDate(eCommSiteId, false, itemId, requestsBeforeDate);
							
							DateTime now = new DateTime();
							
							for(WooCommerceItemSync oss: syncs.values())
							{
								// A failed upload keeps its records pending with the store's notes
								// and a retry time 20 minutes from now.
								oss.tryAgainLater(syncResult.getNotes(), now.plusMinutes(20));
							}
						}
					}
				}
			}
		}
				
		return success;
	}
	
	public void syncItem(Integer itemId, Integer reasonCode, String reason)
	{
		LOGGER.info("Adding to automatic sync - Stage D");
		
		if(this.doThangs)
		{
			LOGGER.info("Adding to automatic sync - Stage E");
			
			// Adds one record for every store site, not only this thread's; trigger here uploads
			// only records for eCommSiteId.
			for(ECommSite ecs: ECommSiteFactory.getECommSitesAll().values())
			{
				itemsToUpdate.add(new WooCommerceItemSync(ecs.getId(), itemId, reasonCode, reason));
				
				LOGGER.info("Adding to automatic sync - Stage COMPLETE ");
			}
		}
	}
	
	@Override
	public void stop()
	{
		this.doThangs = false;
	}

	@Override
	public boolean stillDoingThangs()
	{
		return doThangs;
	}		
	
	@Override
	public boolean isComplete()
	{
		return complete;
	}
	
	@Override
	public String getThreadName()
	{
		return NAME;
	}
}
