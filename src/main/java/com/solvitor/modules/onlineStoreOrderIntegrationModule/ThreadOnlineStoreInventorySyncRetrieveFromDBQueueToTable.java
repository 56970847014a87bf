package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Thread that retrieves the item syncs from the database and queues them to the table
 */
public class ThreadOnlineStoreInventorySyncRetrieveFromDBQueueToTable implements ThreadSolvitorBAEInterface {
	public static String THREAD_UNIQUE_NAME = "THREAD - ONLINE STORE INVENTORY SYNC - RETRIEVE & QUEUE TO TABLE";

	/**
	 * Holds the queued sync IDs the database still returns; an ID is dropped once the database stops
	 * returning it, so it can be queued again when it is returned later.
	 */
	private HashSet<Integer> idsAlreadyAdded = new HashSet<>();

	private boolean doThangs = true;
	private boolean complete = false;
	private CallbackOnlineStoreSyncTool callback = null;

	public ThreadOnlineStoreInventorySyncRetrieveFromDBQueueToTable(CallbackOnlineStoreSyncTool _callback) {
		callback = _callback;
		callback.itemsNeedingSynced(0);

		// Check to make sure the module is use-able 
		doThangs = ModuleFactory.allowModuleToBeUsed(Integer.valueOf(16));

		if (doThangs) {
			LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS REGISTERED FOR THIS STORE");
		} else {
			LOGGER.info(THREAD_UNIQUE_NAME + ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT REGISTERED FOR THIS STORE");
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

			trigger();

			DateTime now = new DateTime();
			if (nextLog.isBefore(now)) {
				nextLog = now.plusSeconds(10);
			}
		}
		complete = true;
	}

	public boolean trigger() {
		boolean success = false;

		// Check for Connectivity before executing Sync
		boolean executeSync = SmokeUtils.isConnectedToInternet();

		if (doThangs && executeSync) {
			LinkedHashMap<Integer, WooCommerceItemSync> itemsToAdd = new LinkedHashMap<>();

			// Every pass reads all pending syncs again, so the set above is what stops repeats
			// from being queued.
			LinkedHashMap<Integer, WooCommerceItemSync> itemsRetrieved = SmokeUtils.getDB().onlineStoreSyncGetItemsNeedingSyncedV2(null, null);

			idsAlreadyAdded.retainAll(itemsRetrieved.keySet());

			// Only queue the syncs that were not added before
			for(Map.Entry<Integer, WooCommerceItemSync> e : itemsRetrieved.entrySet()) {
				if(!idsAlreadyAdded.contains(e.getKey())) {
					itemsToAdd.put(e.getKey(), e.getValue());
				}
			}

			int itemsNeedingSynced = itemsToAdd.size();
			if (itemsNeedingSynced > 0) {
				LOGGER.info(THREAD_UNIQUE_NAME + " Adding " + itemsToAdd.size() + " Items to Queue...");
			}
			
			// Called every pass, even when the collection is empty.
			callback.addItemsToQueue(itemsToAdd.values());
			// Recorded only after handing them to the callback, so a failing callback leaves them
			// eligible for the next pass.
			idsAlreadyAdded.addAll(itemsToAdd.keySet());
		}

		return success;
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
