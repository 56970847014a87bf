/*
 * Buffers item-sync requests in memory and writes them to the database on a background loop.
 * syncItem adds one WooCommerceItemSync per e-comm site to a concurrent queue; run wakes every
 * half second and calls trigger, which polls the queue until it is empty and stores each entry.
 * The constructor decides once whether the loop runs at all, and stop ends it after one last
 * drain, so requests queued before stop are still written.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.StillDoingThangsThreadCallback;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Thread that stores queued item syncs in the database
 */
public class ThreadOnlineStoreInventorySyncPutInDatabase implements ThreadSolvitorBAEInterface, StillDoingThangsThreadCallback {
	private static final Logger LOGGER = LogManager.getLogger();

	public static String NAME = "THREAD - ONLINE STORE INVENTORY SYNC - PUT IN DATABASE";
	
	/**
	 * Cleared by the constructor when the module is not allowed or a site is unconfigured, and by
	 * stop; while it is false, syncItem queues nothing and run skips its loop.
	 */
	private boolean doThangs = true;
	private boolean complete = false;

	/**
	 * Filled by syncItem() and drained by trigger() on the run thread; the queue is thread-safe
	 * between the two.
	 */
	private Queue<WooCommerceItemSync> itemsToUpdate = new ConcurrentLinkedQueue<>();

	public ThreadOnlineStoreInventorySyncPutInDatabase() {
		// Check to make sure the module is use-able 
		boolean registered = ModuleFactory.allowModuleToBeUsed(Integer.valueOf(16));

		if (registered) {
			LOGGER.info(ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS REGISTERED FOR THIS STORE");
				
			// Check to make sure each integration is configured
			doThangs = true;
			// A single unconfigured site disables the thread for all sites; with no sites at all
			// the flag stays true.
			for(ECommSite eCommSite : ECommSiteFactory.getECommSitesAll().values()) {
				if(!eCommSite.isConfigured()) {
					doThangs = false;
				}
			}
			
			if(!doThangs) {
				LOGGER.info(ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT CONFIGURED FOR THIS STORE");	
			}
		} else {
			LOGGER.info(ModuleFactory.getModuleName(Integer.valueOf(16)) + " MODULE IS NOT REGISTERED FOR THIS STORE");
			doThangs = false;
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
		// Final drain after stop, so entries added before the flag changed are not lost.
		trigger();
		complete = true;
	}

	public boolean trigger() {
		boolean success = false;

		// Items need to be put inside of the database
		while (!itemsToUpdate.isEmpty()) {
			WooCommerceItemSync oss = itemsToUpdate.poll();
			// On a development station the entry has already been removed from the queue, so it is
			// logged and dropped rather than kept for later.
			if(SystemAccess.isThisStationDev()) {
				LOGGER.info("DEV MODE -> NOT ADDING ITEM TO SYNC -> ITEM ID: " + oss.getItemId());
			} else {
				oss.updateOrInsert(SmokeUtils.getDB());
				LOGGER.info("Adding Item To Sync to Online Store: " + oss.getItemId());
			}
			// The method returns true when at least one entry was taken, whether it was stored or
			// dropped.
			success = true;
		}

		return success;
	}

	public void syncItem(Integer _itemId, Integer _triggerCode, String _triggerNotes) {
		LOGGER.info("Adding to automatic sync - Stage D");
		if (doThangs) {
			LOGGER.info("Adding to automatic sync - Stage E");
			
			// One request fans out to every site: with three sites, one item ID becomes three
			// queued syncs sharing the same trigger code and notes.
			for(ECommSite ecs : ECommSiteFactory.getECommSitesAll().values()) {
				itemsToUpdate.add(new WooCommerceItemSync(ecs.getId(), _itemId, _triggerCode, _triggerNotes));
			}

			
			LOGGER.info("Adding to automatic sync - Stage COMPLETE ");
		}
	}

	public void stop() {
		doThangs = false;
	}

	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}
}
