/*
 * Pulls queued sync records from the callback one at a time and pushes each to the WooCommerce
 * site it names. The constructor builds one WooCommerceAPI for each configured site returned by
 * getEcommSites(true), keyed by site ID, and the thread runs only if at least one exists. run
 * calls trigger every half second; while online, trigger keeps taking the next record until the
 * callback returns null or stop is called, syncs it and reports it to the callback. Each record's
 * outcome is written back to it through synced or tryAgainLater.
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
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Thread that takes the queued item syncs and updates the items on the e-comm sites
 */
public class ThreadOnlineStoreInventorySyncUpdateItemOnSite implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();

	public static String THREAD_UNIQUE_NAME = "THREAD - ONLINE STORE INVENTORY SYNC - UPDATE SITES";

	/**
	 * Maps site ID to API; it is filled once in the constructor, and syncItem only reads it.
	 */
	private HashMap<Integer, WooCommerceAPI> woos = new LinkedHashMap<>();

	private boolean doThangs = true;
	private boolean complete = false;
	private CallbackOnlineStoreSyncTool callback = null;

	public ThreadOnlineStoreInventorySyncUpdateItemOnSite(CallbackOnlineStoreSyncTool _callback) {
		callback = _callback;
		callback.itemsNeedingSynced(0);

		// Check to make sure the module is use-able 
		boolean registered = ModuleFactory.allowModuleToBeUsed(Integer.valueOf(16));

		if (registered) {
			LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS REGISTERED FOR THIS STORE");

			// Check which ECommSites to use
			for(ECommSite eCommSite : ECommSiteFactory.getEcommSites(true).values()) {
				if(eCommSite.isConfigured()) {
					WooCommerceAPI woo = new WooCommerceAPI(eCommSite);
					woos.put(eCommSite.getId(), woo);
				}
			}
			// When sites exist but none is configured, the thread stays idle.
			doThangs = woos.size() > 0;

			if(!doThangs) {
				LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT CONFIGURED FOR THIS STORE");
			}
		} else {
			LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT REGISTERED FOR THIS STORE");	
			doThangs = false;
		}

		LOGGER.info(THREAD_UNIQUE_NAME + " STARTED! | DO THANGS=" + doThangs);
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

			trigger();

			DateTime now = new DateTime();
			if (nextLog.isBefore(now)) {
				nextLog = now.plusSeconds(10);
			}
		}

		trigger();

		// Saves the time one minute before now, in epoch milliseconds, under
		// ONLINE_STORE_SYNC_LAST_ITEM.
		DateTime dt = new DateTime().minusMinutes(1);
		SMoKEProperties.setValue("ONLINE_STORE_SYNC_LAST_ITEM", dt.getMillis());
		complete = true;
	}

	public boolean trigger() {
		boolean success = false;

		// Check for Connectivity before executing Sync
		boolean executeSync = SmokeUtils.isConnectedToInternet();

		if (doThangs && executeSync) {
			boolean tableHasItems = true;
			// The loop runs until the callback has nothing left, so one trigger can handle many
			// records. stop is checked before each pull, and the record already in hand is
			// finished first.
			while(doThangs && tableHasItems) {
				WooCommerceItemSync wcis = getNextWooCommerceItemSync();

				if(wcis == null) {
					tableHasItems = false;
				} else {
					syncItem(wcis);
					// Reported after every record handed to syncItem, including records returned
					// early because the item is missing or the site is unconfigured.
					callback.itemSynced();
				}
			}
		}

		return success;
	}



	private WooCommerceItemSync getNextWooCommerceItemSync() {

		return callback.getNextWooCommerceItemSync();
	}

	private void syncItem(WooCommerceItemSync wcis) {
		if(wcis != null) {
			HBItem item = wcis.getItem();

			// A record without an item is skipped, and its state is not changed.
			if(item != null) {
				Integer eCommSiteId = wcis.getECommSiteId();
				// Null when the sync's site was not configured at construction; such a sync is
				// left pending for the next start of the tool.
				WooCommerceAPI woo = woos.get(eCommSiteId);
				if (woo == null) {
					LOGGER.info(THREAD_UNIQUE_NAME + " - SITE " + eCommSiteId + " NOT CONFIGURED - " + item.getName() + " [" + item.getId() + "]");
					return;
				}

				int qohForMasterSku = 0;

				ECommSite eCommSite = woo.getECommSite();

				LOGGER.info(THREAD_UNIQUE_NAME + " - " + eCommSite.getNameShort() + " - " + item.getName() + " [" + item.getId() + "] | QOH: " + item.getQOH());

				// Check if allowed based upon ECommSite rules
				int inventoryResult = eCommSite.allowItemOnWebsite(item);

				if(inventoryResult == 0) {
					qohForMasterSku = item.getMasterSku().getOnlineStoreQOH(eCommSiteId, item.getQOH(), item.getProductType());
				}

				// Shows the site name, the brand and item name, and the local QOH while the call
				// is made.
				callback.itemCurrentlySyncing(eCommSite.getName(), item.getBrandName() + " - " + item.getName(), item.getQOH());

				// Item is not on the website and is not eligible for it
				if (item.getWooCommerceId(eCommSite.getId()) == null && (item.getWooCommerceId(eCommSite.getId()) != null || inventoryResult == 2)) {
					wcis.prependReason("NOT ELIGIBLE FOR SYNCING");
					wcis.synced(DateTime.now(), null, false);
				} else {
					SyncResult syncResult = woo.productSync(item, inventoryResult);

					DateTime now = DateTime.now();

					Long idResult = syncResult.getId();
					// A non-null ID marks success with the QOH the site returned; otherwise the
					// notes are kept and a retry is set for 20 minutes after now.
					if (idResult != null) {
						wcis.synced(now, syncResult.getQOH(), true);
					} else {
						wcis.tryAgainLater(syncResult.getNotes(), now.plusMinutes(20));
					}
				}
			}
		}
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
