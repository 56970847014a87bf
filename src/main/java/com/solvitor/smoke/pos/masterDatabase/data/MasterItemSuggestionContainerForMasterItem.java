/*
 * Gathers all suggestions for one master item. Its id is the suggestion's masterItemId, and the
 * master item is loaded once when the object is built. Suggestions sit in a two-level map, keyed
 * first by field key and then by suggestion id. The table row shows brand, item name and number of
 * keys, and rows sort by brand plus item name. handleSuggestions marks one key's suggestions
 * handled and saves them. process hands the choice of value to a validator chooser, and
 * setFieldSuggestion writes the chosen value to the master item and saves it.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class MasterItemSuggestionContainerForMasterItem extends HBObject implements Comparable<MasterItemSuggestionContainerForMasterItem> {
	public static final int MDI_BASIC = MasterItemSuggestionContainerForMasterItem.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MasterItemSuggestionContainerForMasterItem.class.hashCode() + 1;

	private MasterItem masterItem = null;
	/**
	 * The outer key is valueKey and the inner key is the suggestion id. Adding a second suggestion
	 * with the same id under the same key replaces the first.
	 */
	private HashMap<Integer, HashMap<Integer, MasterItemSuggestion>> suggestions = new HashMap<Integer, HashMap<Integer, MasterItemSuggestion>>();
	
	public MasterItemSuggestionContainerForMasterItem(MasterItemSuggestion mis) {
		super(mis.getMasterItemId());
		// The master item is fetched once here. getV, compareTo and setFieldSuggestion all
		// dereference it.
		masterItem = SmokeUtils.getDatabaseGlobal().masterItemGetById(id);
		addSuggestion(mis);
	}

	public HashMap<Integer, HashMap<Integer, MasterItemSuggestion>> getSuggestions() {
		return suggestions;
	}

	public MasterItem getMasterItem() {
		return masterItem;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>Master Item<br>Id</html>", MasterItemSuggestionContainerForMasterItem.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, 200);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Item<br>Name</html>", String.class, null, 2, 200);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Suggestions</html>", Integer.class, null, 0, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		
		data.setSortable();
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	private MasterBrand masterBrand = null;
	public MasterBrand getMasterBrand() {
		if(masterBrand == null) {
			// The brand is loaded on first use from the master item's brand id and cached.
			masterBrand = SmokeUtils.getDatabaseGlobal().api_masterBrandGetById(masterItem.getBrandId());
		}
		return masterBrand;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		
		v.add(this);
		v.add(getMasterBrand().getBrandName());
		v.add(masterItem.getName());
		// This counts distinct field keys, not individual suggestions. For example, three stores
		// reporting a name plus one reporting a brand gives 2.
		v.add(suggestions.size());
		
		return v;
	}

	public void addSuggestion(MasterItemSuggestion mis) {
		HashMap<Integer, MasterItemSuggestion> suggForKey = suggestions.get(mis.getValueKey());
		if(suggForKey == null) {
			suggForKey = new HashMap<Integer, MasterItemSuggestion>();
		}
		suggForKey.put(mis.getId(), mis);
		// The put is needed when a new inner map was just created. For an existing map it stores
		// the same map again.
		suggestions.put(mis.getValueKey(), suggForKey);
	}

	@Override
	public int compareTo(MasterItemSuggestionContainerForMasterItem o) {
		// Sorting uses case-sensitive String order on "brand item name". It triggers the brand
		// lookup for both objects.
		String thisString = getMasterBrand().getBrandName() + " " + masterItem.getName();
		String oString = o.getMasterBrand().getBrandName() + " " + o.masterItem.getName();
		return thisString.compareTo(oString);
	}

	public void handleSuggestions(DatabaseAccessGlobal dbSupport, Integer key) {
		if(dbSupport == null) {
			// A null connection falls back to the global database access.
			dbSupport = SmokeUtils.getDatabaseGlobal();
		}
		HashMap<Integer, MasterItemSuggestion> suggestionsForKey = suggestions.get(key);
		if(suggestionsForKey != null) {
			for(MasterItemSuggestion mis : suggestionsForKey.values()) {
				// Only unhandled suggestions are changed and saved, so suggestions that are
				// already handled are not written again.
				if(!mis.isHandled()) {
					mis.setHandled();
					mis.updateOrInsert(dbSupport);
				}
			}
		}
	}

	@Override
	public boolean makeBackgroundGreen() {
		return allSuggestionsHandled();
	}

	/**
	 * Returns true when there are no unhandled suggestions. This includes an empty map, although
	 * the constructor always adds one.
	 */
	private boolean allSuggestionsHandled() {
		for(HashMap<Integer, MasterItemSuggestion> suggForKey : suggestions.values()) {
			for(MasterItemSuggestion mis : suggForKey.values()) {
				if(!mis.isHandled()) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean process(DatabaseAccessGlobal dbSupport, int key, int storesToAgreeWithBestSuggestion, int storesToAgreeIfOnlySuggestion) {
		// A new chooser is created on every call, over this container and the given key.
		MasterItemSuggestionValidatorChooser misvc = new MasterItemSuggestionValidatorChooser(this, key);
		return misvc.process(dbSupport, key, storesToAgreeWithBestSuggestion, storesToAgreeIfOnlySuggestion);
	}

	public void setFieldSuggestion(DatabaseAccessGlobal dbSupport, int key, MasterItemFieldSuggestions mifsBest) {
		// The chosen value is set on the master item and saved right away through the given
		// connection.
		masterItem.setFieldSuggestion(key, mifsBest);
		masterItem.updateOrInsert(dbSupport);
	}
}
