/*
 * Links active local items to master items, by master item id or lookup id, and writes master item
 * suggestions built from each local item to the global database. run opens both databases and
 * makes one synchronous pass over the items, after which isComplete reports true. stop clears a
 * flag that is checked before each item and before its suggestions are written. Brands with no
 * master brand are gathered and logged at the end.
 */
package com.solvitor.smoke.pos.masterDatabase.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestion;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionCreator;

import java.util.HashMap;
import java.util.HashSet;

public class ThreadUploadLocalDetailsToMasterDatabase implements ThreadSolvitorBAEInterface {
	
	private static final String THREAD_NAME			= "UPLOAD LOCAL ITEM DATA TO MASTER ITEM SUGGESTIONS";
	
	/**
	 * Cleared by stop(). It is read before each item and again before that item's suggestions are
	 * saved.
	 */
	private boolean doThangs						= true;
	private boolean complete						= false;
	
	private DatabaseAccessLocal dbLocal			= null;
	private DatabaseAccessGlobal dbSupport			= null;
	
	/**
	 * Runs one pass on the calling thread.
	 */
	public static void main(String ... args) {
		if (SystemAccess.isThisStationDev()) {
			
		}
		ThreadUploadLocalDetailsToMasterDatabase t	= new ThreadUploadLocalDetailsToMasterDatabase();
		t.run();
	}
	
	@Override
	public void run() {
		dbLocal = SmokeUtils.getDB();
		dbSupport = SmokeUtils.getDatabaseGlobal();
		
		checkAllItems();
		
		// Set even when stop() ended the pass early.
		complete = true;
	}

	@Override
	public boolean trigger() {
		// Always false.
		return false;
	}

	@Override
	public String getThreadName() {
		return THREAD_NAME;
	}

	@Override
	public void stop() {
		doThangs = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}

	private void checkAllItems() {
		String query = "select id from cigar where active = 1 and lookupId is not null and char_length(lookupId) > 0";
		String query2 = "select id from cigar where active = 1 and masterItemId is not null";
		// Items linked by a lookupId or by a masterItemId are merged into one set, so an item
		// matching both is processed once. The master lookup below goes by the masterItemId when
		// the item has one, else by the lookupId.
		HashSet<Integer> locatItemIds = dbLocal.getIntegersHashSet(query, null);
		locatItemIds.addAll(dbLocal.getIntegersHashSet(query2, null));
		Integer storeId = SmokeUtils.getStoreId();
		// The fixed user id -1 is passed to the suggestion creator.
		Integer userId = -1;
		HashSet<Brand> unlinkedBrands = new HashSet<>();
		int total = locatItemIds.size();
		int count = 0;
		int updated = 0;
		HBItem hbi;
		Brand b;
		MasterItem mi;
		for (Integer id : locatItemIds) {
			if (!doThangs) {
				return;
			}
			hbi = dbLocal.itemGetFromId(id);
			b = hbi.getBrand();
			// A master item id takes precedence. An item with only a lookup id is searched by that
			// id.
			mi = hbi.getMasterItemId() != null ? dbSupport.masterItemGetById(hbi.getMasterItemId()) : dbSupport.masterItemGetByLookupId(hbi.getLookupId());
			if (mi != null) {
				// Items found through their lookup id get the master values copied in and are
				// saved locally, which links them by master item id on later runs.
				if (hbi.getMasterItemId() == null) {
					hbi.setMasterDatabaseValues(mi);
					hbi.updateOrInsert(dbLocal);
				}
				MasterBrand mb = MasterBrand.get(b);
				// A brand with no master brand is still processed, with a null master brand, and
				// is also listed at the end.
				if (mb == null) {
					unlinkedBrands.add(b);
				}
				// Existing suggestions for this store and master item are handed to the creator
				// along with the item.
				HashMap<Integer, MasterItemSuggestion> suggestions = dbSupport.masterItemSuggestionGetKeyAsKey2(null, storeId, mi.getId(), null, null, false);
				MasterItemSuggestionCreator misc = new MasterItemSuggestionCreator(storeId, userId, hbi, mi, mb, suggestions);
				// Rechecked so that no suggestions are written after stop(). updated counts items,
				// not individual suggestions.
				if (doThangs) {
					for (MasterItemSuggestion mis : misc.getSuggestions().values()) {
						mis.updateOrInsert(dbSupport);
					}
					updated++;
				}
			} else {
				// count is zero-based, so the first item logs as 0/total.
				LOGGER.info(count + "/" + total + " -> FOUND A LOOKUP ID ON LOCAL ITEM, BUT COULD NOT FIND ITEM IN MASTER DB -> " + hbi.getLookupId() + " -> " + b.getName() + " [" + b.getId() + "] - " + hbi.getName() + " [" + hbi.getId() + "]");
			}
			count++;
		}
		for (Brand b2 : unlinkedBrands) {
			LOGGER.info("UNLINKED BRAND -> [" + b2.getId() + "]" + b2.getName());
		}
		LOGGER.info("DONE -> " + updated + " Suggestions Located");
	}
}
