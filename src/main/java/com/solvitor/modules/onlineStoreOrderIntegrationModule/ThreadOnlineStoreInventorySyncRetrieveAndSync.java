/*
 * Pushes pending inventory changes for one e-comm site to WooCommerce. The constructor reports
 * zero pending items, checks that the module is allowed and builds the site's WooCommerceAPI, and
 * the thread runs only if that API reports it is configured. run then calls trigger every half
 * second; while online, trigger asks the database for the item IDs pending for this site and hands
 * each to syncItem. syncItem calls productSync and marks that item's pending sync rows as done,
 * not eligible or retry later, and the callback is kept informed of the remaining count and the
 * item in progress.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.SyncResult;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Thread that retrieves the items needing synced for one e-comm site and syncs them
 */
public class ThreadOnlineStoreInventorySyncRetrieveAndSync implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();

	public static String THREAD_UNIQUE_NAME = "THREAD - ONLINE STORE INVENTORY SYNC - RETRIEVE & SYNC";
	private Integer eCommSiteId = null;

	private WooCommerceAPI woo = null;

	private boolean doThangs = true;
	private boolean complete = false; 
	private CallbackOnlineStoreSyncTool callback = null;

	public ThreadOnlineStoreInventorySyncRetrieveAndSync(Integer _eCommSiteId, CallbackOnlineStoreSyncTool _callback) {
		eCommSiteId = _eCommSiteId;
		
		callback = _callback;
		callback.itemsNeedingSynced(0);

		// Check to make sure the module is use-able 
		boolean registered = ModuleFactory.allowModuleToBeUsed(Integer.valueOf(16));
		
		if (registered) {
			LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS REGISTERED FOR THIS STORE");
					
			// Make sure the e-comm site settings are configured properly
			ECommSite eCommSite = ECommSiteFactory.getECommSiteById(_eCommSiteId);
			woo = new WooCommerceAPI(eCommSite);
			doThangs = woo.isConfigured();

			if(!doThangs)
				LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT CONFIGURED FOR THIS STORE");
		} else {
			LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT REGISTERED FOR THIS STORE");	
			doThangs = false;
		}
		
		if (woo != null) {
			// The site name and ID are appended to the name that getThreadName returns and that
			// every log line uses as its prefix.
			THREAD_UNIQUE_NAME += " - " + woo.getECommSite().getName() + " - E-Comm Site [Id=" + eCommSiteId + "] ";
		}
	}

	@Override
	public void run() {
		DateTime nextLog = new DateTime();
		
		while (doThangs) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Clearing the counters before and after each pass leaves the display at zero between
			// passes, since trigger only sets them while it works.
			callback.itemsNeedingSynced(0);
			callback.itemCurrentlySyncing(null, null, null);
			
			trigger();
			
			callback.itemsNeedingSynced(0);
			callback.itemCurrentlySyncing(null, null, null);
			DateTime now = new DateTime();
			if (nextLog.isBefore(now)) {
				nextLog = now.plusSeconds(10);
			}
		}
		trigger();

		callback.itemsNeedingSynced(0);
		callback.itemCurrentlySyncing(null, null, null);
		DateTime dt = new DateTime().minusMinutes(1);
		// Stores the time one minute before now, in epoch milliseconds, under
		// ONLINE_STORE_SYNC_LAST_ITEM.
		SMoKEProperties.setValue("ONLINE_STORE_SYNC_LAST_ITEM", dt.getMillis());
		complete = true;
	}

	public boolean trigger() {
		boolean success = false;

		// Check for Connectivity before executing Sync
		boolean executeSync = SmokeUtils.isConnectedToInternet();

		// The whole pass is skipped while offline, leaving the rows pending for a later pass. The
		// timestamp taken next is passed both to the ID query and to every per-item lookup in
		// syncItem, so one pass works against a single cut-off time.
		if (doThangs && executeSync) {
			// Keep track of the system time before any network calls
			DateTime requestsBeforeDate = new DateTime();

			// Check if any Items need to be synced
			LinkedHashSet<Integer> itemIds = SmokeUtils.getDB().onlineStoreSyncGetItemsNeedingSynced(eCommSiteId, requestsBeforeDate);

			// Process each Item
			int itemsNeedingSynced = itemIds.size();
			// For example, if 5 IDs are returned and 2 of them sync, the callback shows 5, then 4,
			// then 3; items marked not eligible or retried later do not lower the count.
			callback.itemsNeedingSynced(itemsNeedingSynced);
			
			if(itemsNeedingSynced > 0) {
				LOGGER.info(THREAD_UNIQUE_NAME + "Syncing " + itemIds.size() + " Items...");
			}
			
			for (Integer itemId : itemIds) {
				// Checked per item so that stop takes effect between items; the remaining IDs are
				// passed over, not processed.
				if (doThangs) {

					// Sync the item to the online store
					boolean synced = false;

					synced = syncItem(requestsBeforeDate, itemId);

					if (synced) {
						callback.itemsNeedingSynced(--itemsNeedingSynced);
					}
				}
			}
		}

		return success;
	}

	private boolean syncItem(DateTime requestsBeforeDate, Integer itemId) {
		boolean synced = false;
		HBItem item = SmokeUtils.getDB().itemGetFromId(itemId);

		// An ID with no item record syncs nothing and returns false, leaving its rows as they
		// were.
		if(item != null) {
			// The API is built here when the constructor did not create it.
			if(woo == null) {
				ECommSite eCommSiteFromSiteId = ECommSiteFactory.getECommSiteById(eCommSiteId);
				woo = new WooCommerceAPI(eCommSiteFromSiteId);
			}

			int qohForMasterSku = 0;
			
			ECommSite eCommSite = woo.getECommSite();

			// Check if allowed based upon ECommSite rules
			int inventoryResult = eCommSite.allowItemOnWebsite(item);
			
			if(inventoryResult == 0) {
				qohForMasterSku = item.getMasterSku().getOnlineStoreQOH(eCommSiteId, item.getQOH(), item.getProductType());
			} 

			callback.itemCurrentlySyncing(null, item.getName(), item.getQOH());

			LOGGER.info(THREAD_UNIQUE_NAME + "Syncing Item - " + item.getName() + " [" + itemId + "]");
			
			// Item is not on the website and is not eligible for it
			if (item.getWooCommerceId(eCommSite.getId()) == null && (item.getWooCommerceId(eCommSite.getId()) != null || inventoryResult == 2)) {
				HashMap<Integer, WooCommerceItemSync> syncs = SmokeUtils.getDB().onlineStoreSyncGetItemsBeforeDate(eCommSiteId, false, itemId, requestsBeforeDate);
				DateTime now = new DateTime();
				for(WooCommerceItemSync oss : syncs.values()) {
					oss.prependReason("NOT ELIGIBLE FOR SYNCING");
					oss.synced(now, null, false);
				}
			} else {
				SyncResult syncResult = woo.productSync(item, inventoryResult);
				
				Long idResult = syncResult.getId();
				// A non-null ID from productSync counts as success, and the returned QOH is
				// recorded on every pending row for the item.
				if (idResult != null) {
					// Mark the pending syncs for this Item as synced
					HashMap<Integer, WooCommerceItemSync> syncs = SmokeUtils.getDB().onlineStoreSyncGetItemsBeforeDate(eCommSiteId, false, itemId, requestsBeforeDate);
					DateTime now = new DateTime();
					
					for(WooCommerceItemSync oss : syncs.values()) {
						oss.synced(now, syncResult.getQOH(), true);
					}
					
					synced = true;
				} else {
					// Retry the pending syncs for this Item later
					HashMap<Integer, WooCommerceItemSync> syncs = SmokeUtils.getDB().onlineStoreSyncGetItemsBeforeDate(eCommSiteId, false, itemId, requestsBeforeDate);
					DateTime now = new DateTime();
					
					for(WooCommerceItemSync oss : syncs.values()) {
						// Each row keeps the failure notes and gets a retry time 20 minutes from
						// now.
						oss.tryAgainLater(syncResult.getNotes(), now.plusMinutes(20));
					}
				}
			}
		}
		
		return synced;
	}

	public void stop() {
		doThangs = false;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public String getThreadName() {
		return THREAD_UNIQUE_NAME;
	}
}
