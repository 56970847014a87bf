/*
 * Caches account levels from the database in two static maps, all levels and the active subset,
 * which are filled together on first use and cleared by reload. Lookups by id, by cost, by name
 * and by membership flag all read these maps, so changes saved elsewhere show only after a reload.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccountLevels {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Both maps stay null until first use, and the shown code always sets and clears them
	 * together.
	 */
	private static LinkedHashMap<Integer, AccountLevel> allAccountLevels = null;
	private static LinkedHashMap<Integer, AccountLevel> activeAccountLevels = null;

	public static LinkedHashMap<Integer, AccountLevel> getAllAccountLevels() {

		if (allAccountLevels == null) {

			allAccountLevels = SmokeUtils.getDB().getAccountLevels();
			activeAccountLevels = new LinkedHashMap<Integer, AccountLevel>();

			for (AccountLevel level : allAccountLevels.values()) {
			}

			// The active map keeps the order of the full map, which is the order getAccountLevels
			// returned.
			for (AccountLevel al : allAccountLevels.values()) {
				if (al.isActive()) {
					activeAccountLevels.put(al.getId(), al);
				}
			}

		}

		return allAccountLevels;
	}

	public static LinkedHashMap<Integer, AccountLevel> getActiveAccountLevels() {
		if (activeAccountLevels == null) {
			getAllAccountLevels();
		}
		return activeAccountLevels;
	}

	public static LinkedHashMap<Integer, AccountLevel> getAccountLevels(boolean activeOnly) {
		if (activeOnly) {
			return getActiveAccountLevels();
		} else {
			return getAllAccountLevels();
		}
	}

	public static AccountLevel getAccountLevel(Integer accountLevelId) {
		AccountLevel dl = null;
		if (accountLevelId != null) {
			dl = getAllAccountLevels().get(accountLevelId);
		}
		return dl;
	}

	/**
	 * Compares cost exactly, among active levels only; with several matches the last one in map
	 * order wins, and an amount of zero or less returns null.
	 */
	public static AccountLevel getAccountLevel(double amount) {
		AccountLevel dl = null;

		if (amount > 0) {
			LinkedHashMap<Integer, AccountLevel> activeAccountLevels = getActiveAccountLevels();

			for (AccountLevel accountLevel : activeAccountLevels.values()) {
				if (accountLevel.getCost() == amount) {
					dl = accountLevel;
				}
			}
		}

		return dl;
	}

	public static void reload() {

		activeAccountLevels = null;
		allAccountLevels = null;

		getActiveAccountLevels();

	}

	public static boolean isNameDuplicate(String name) {
		return isNameDuplicate(name, -1);
	}

	/**
	 * The match ignores case, and a level with the given id is not counted, so renaming a level to
	 * its own name is not a duplicate. The one-argument form passes -1, and a null id counts every
	 * match.
	 */
	public static boolean isNameDuplicate(String name, Integer id) {

		boolean dup = false;
		for (AccountLevel m : AccountLevels.getAllAccountLevels().values()) {
			if (m.getName().toLowerCase().equals(name.toLowerCase())) {
				if (id != null) {
					if (m.getId().equals(id) == false) {
						dup = true;
					}
				} else {
					dup = true;
				}
			}
		}
		return dup;

	}

	public static ArrayList<AccountLevel> getMembershipsAnnualAndMonthly() {
		return AccountLevels.getMembershipsAnnualAndMonthly(true);
	}

	/**
	 * Selects by each level's isMembership flag, not by the item id lists kept in AccountLevel.
	 */
	public static ArrayList<AccountLevel> getMembershipsAnnualAndMonthly(boolean activeOnly) {
		ArrayList<AccountLevel> memberships = new ArrayList<AccountLevel>();
		LinkedHashMap<Integer, AccountLevel> accountLevels = AccountLevels.getAccountLevels(activeOnly);
		for (AccountLevel accountLevel : accountLevels.values()) {
			if (accountLevel.isMembership()) {
				memberships.add(accountLevel);
			}
		}
		return memberships;
	}
}
