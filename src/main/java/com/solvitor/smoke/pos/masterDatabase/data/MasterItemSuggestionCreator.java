/*
 * Compares the current field values of a store's item with the suggestions that store reported
 * before, one per field key, and updates that map in place. A field with no prior suggestion gets
 * a new one. A field whose value is unchanged has its lastReported refreshed. A changed value
 * marks the old suggestion handled, saves it, and replaces it with a new one. Null values are
 * still recorded but are marked handled immediately. All the work happens in the constructor, and
 * callers read the result through getSuggestions; new suggestions are not saved here.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class MasterItemSuggestionCreator {
	private Integer storeId = null;
	private Integer userId = null;
	private Integer masterItemId = null;
	/**
	 * One timestamp is taken when the object is built, so every suggestion created or refreshed in
	 * this run shares it.
	 */
	private DateTime lastReported = new DateTime();
	/**
	 * The constructor replaces this initial map with the caller's map. That map is then modified
	 * directly and returned by getSuggestions.
	 */
	private HashMap<Integer, MasterItemSuggestion> suggestions = new LinkedHashMap<Integer, MasterItemSuggestion>();
	
	public MasterItemSuggestionCreator(Integer storeId, Integer userId, HBItem hbi, 
			MasterItem masterItem, MasterBrand masterBrand, 
			HashMap<Integer, MasterItemSuggestion> suggestions) {
		this.storeId = storeId;
		this.userId = userId;
		// masterItem must not be null. The item and SKU values are read straight from hbi.
		this.masterItemId = masterItem.getId();
		this.suggestions = suggestions;
		
		check(MasterItemSuggestion.KEY_ITEM_NAME, hbi.getName());
		Integer brandId = null;
		// Without a brand, a null brand id is checked, which marks that suggestion handled.
		if(masterBrand != null) {
			brandId = masterBrand.getId();
		}
		check(MasterItemSuggestion.KEY_ITEM_BRAND, brandId);
		check(MasterItemSuggestion.KEY_ITEM_MARKUP_TO_MSRP, hbi.getItemMarkupToMSRP());
		

		ItemSku masterSku = hbi.getMasterSku();
		// SKU fields are checked only when a master SKU exists. Otherwise any earlier suggestions
		// for those keys stay as they were.
		if(masterSku != null) {
			check(MasterItemSuggestion.KEY_MASTER_SKU_ITEMS_PER_SKU, masterSku.getItemsPerSku());
			check(MasterItemSuggestion.KEY_MASTER_SKU_ITEM_COST, masterSku.getCost());
			check(MasterItemSuggestion.KEY_ITEM_MANF_SKU, masterSku.getManfSku());
			Long barcode = masterSku.getBarcodeManf();
			check(MasterItemSuggestion.KEY_MASTER_SKU_BARCODE, barcode);
		}
		ItemSku transactionSku = hbi.getTransactionSku(true);
		if(transactionSku != null) {
			Long barcode = transactionSku.getBarcodeManf();
			check(MasterItemSuggestion.KEY_TRANSACTION_SKU_BARCODE, barcode);
		}
	}

	/**
	 * For example, if "Cola" was stored and "Cola 12oz" is reported, the old suggestion is marked
	 * handled and saved, and a new one starts with first and last reported both set to now. If
	 * "Cola" is reported again, only lastReported moves.
	 */
	private void check(int key, String s) {
		MasterItemSuggestion mis = suggestions.get(key);
		if(mis == null) {
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, s);
		} else if(!mis.matches(s)) {
			mis.setHandled();
			mis.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, s);
		} else {
			mis.setLastReported(lastReported);
		}
		// A null value marks the suggestion handled, whether it was just created or refreshed.
		if(s == null) {
			mis.setHandled();
		}
		suggestions.put(key, mis);
	}

	/**
	 * Same logic as the String version. Java picks the overload from the argument's static type,
	 * so a value's Java type decides which value slot it fills.
	 */
	private void check(int key, Double d) {
		MasterItemSuggestion mis = suggestions.get(key);
		if(mis == null) {
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, d);
		} else if(!mis.matches(d)) {
			mis.setHandled();
			mis.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, d);
		} else {
			mis.setLastReported(lastReported);
		}
		if(d == null) {
			mis.setHandled();
		}
		suggestions.put(key, mis);
	}

	private void check(int key, Integer i) {
		MasterItemSuggestion mis = suggestions.get(key);
		if(mis == null) {
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, i);
		} else if(!mis.matches(i)) {
			mis.setHandled();
			mis.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, i);
		} else {
			mis.setLastReported(lastReported);
		}
		if(i == null) {
			mis.setHandled();
		}
		suggestions.put(key, mis);
	}

	private void check(int key, Long l) {
		MasterItemSuggestion mis = suggestions.get(key);
		if(mis == null) {
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, l);
		} else if(!mis.matches(l)) {
			mis.setHandled();
			mis.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			mis = new MasterItemSuggestion(masterItemId, storeId, userId, lastReported, key, l);
		} else {
			mis.setLastReported(lastReported);
		}
		if(l == null) {
			mis.setHandled();
		}
		suggestions.put(key, mis);
	}

	public HashMap<Integer, MasterItemSuggestion> getSuggestions() {
		return suggestions;
	}
}
