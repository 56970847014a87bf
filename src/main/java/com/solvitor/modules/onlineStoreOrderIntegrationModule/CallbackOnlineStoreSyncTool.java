package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;

import java.util.Collection;

import org.joda.time.DateTime;

/**
 * Callback through which the online store sync reports progress to the GUI and shares a queue of
 * WooCommerce items waiting to be synced.
 */
public interface CallbackOnlineStoreSyncTool {
	
	void updateOrderSyncingStatus(String status);
	
	/**
	 * This is used to inform the GUI who is syncing and the start and end dates.
	 * @param status Who is syncing - WooCommerce, etc.
	 * @param daysBack The number of days back.
	 * @param start The starting date for the sync.
	 * @param end The ending date for the sync.
	 */
	void updateOrderSyncingInformation(String status, int daysBack, DateTime start, DateTime end);
	
	void updateNextSyncLabel(Integer integer);

	void itemsNeedingSynced(int size);

	void itemCurrentlySyncing(String wooCommerceId, String sku, Integer accountId);

	void checkForUpdate();
	
	/**
	 * Single and bulk ways of feeding the same sync queue that getNextWooCommerceItemSync drains.
	 */
	void addItemToQueue(WooCommerceItemSync wooCommerceItemSync);
	void addItemsToQueue(Collection<WooCommerceItemSync> wooCommerceItemSyncs);

	WooCommerceItemSync getNextWooCommerceItemSync();

	void itemSynced();

}
