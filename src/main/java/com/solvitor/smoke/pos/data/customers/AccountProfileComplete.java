package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Completeness of an account profile, built once from the account at construction; later changes
 * to the account are not reflected.
 */
public class AccountProfileComplete {
	private LinkedHashMap<Integer, AccountProfileCompleteItem> items = new LinkedHashMap<Integer, AccountProfileCompleteItem>();
	
	public AccountProfileComplete(HBAccount account) {
		items = getProfileItemsWeNeed(account);
	}
	
	public boolean isGiftRegistryComplete() {
		AccountProfileCompleteItem r = items.get(AccountProfileCompleteItem.GIFT_REGISTRY);
		AccountProfileCompleteItem rr = items.get(AccountProfileCompleteItem.GIFT_REGISTRY_RECIPIENTS);
		//complete if gift registry is NOT needed (ie. has gift registry already)
		//and a gift registry recipients item exists that is not needed
		return (r.isNeeded() == false && (rr != null && rr.isNeeded() == false)) ? true : false; 
	}
	
	public boolean needRequiredInformation() {
		boolean needRequiredInformation = false;
		for (AccountProfileCompleteItem item : items.values()) {
			if (item.isRequired()) {
				if (item.isNeeded()) {
					needRequiredInformation = true;
					break;
				}
			}
		}
		return needRequiredInformation;
	}
	
	public int howManyItemsNeeded() {
		int count = 0;
		for (AccountProfileCompleteItem item : items.values()) {
			if (item.isNeeded()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 
	 * @param account
	 * @return profile items with whether each is "needed" according to the supplied account
	 */
	private static LinkedHashMap<Integer, AccountProfileCompleteItem> getProfileItemsWeNeed(HBAccount account) {
		// Only six items are tracked; instagram, gift registry and its recipients are optional, the
		// rest required. Insertion order is the display order of getItems.
		LinkedHashMap<Integer, AccountProfileCompleteItem> items = new LinkedHashMap<Integer, AccountProfileCompleteItem>();
		items.put(AccountProfileCompleteItem.INSTAGRAM, new AccountProfileCompleteItem(AccountProfileCompleteItem.INSTAGRAM, false, account.getInstagramHandle() == null));
		items.put(AccountProfileCompleteItem.IS_FATHER, new AccountProfileCompleteItem(AccountProfileCompleteItem.IS_FATHER, true, account.isFather() == null));		
		items.put(AccountProfileCompleteItem.IS_MOTHER, new AccountProfileCompleteItem(AccountProfileCompleteItem.IS_MOTHER, true, account.isMother() == null));
		items.put(AccountProfileCompleteItem.BIRTHDAY, new AccountProfileCompleteItem(AccountProfileCompleteItem.BIRTHDAY, true, account.getBirthday() == null));
		items.put(AccountProfileCompleteItem.GIFT_REGISTRY, new AccountProfileCompleteItem(AccountProfileCompleteItem.GIFT_REGISTRY, false, account.hasGiftRegistry() == false));
		items.put(AccountProfileCompleteItem.GIFT_REGISTRY_RECIPIENTS, new AccountProfileCompleteItem(AccountProfileCompleteItem.GIFT_REGISTRY_RECIPIENTS, false, account.hasGiftRegistryRecipients() == false));
		
		return items;
	}
	
	/**
	 * 
	 * @return profile items for the account this object was instantiated with
	 */
	public Collection<AccountProfileCompleteItem> getItems(){
		return items.values();
	}
	
	/**
	 * Fraction complete, e.g. 3 of 6 needed gives 1 - 0.5 = 0.5. The map always has six entries,
	 * so total is never zero.
	 */
	public String getCompleteness() {
		double total = (double) items.size();
		int needed = howManyItemsNeeded();
		double percent = (needed / total);
		double completeness = 1 - percent;
		return "[" + Constants.PERCENTAGE.format(completeness) + " Complete]";
	}
	
}
