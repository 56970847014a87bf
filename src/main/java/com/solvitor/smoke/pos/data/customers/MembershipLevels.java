/*
 * Caches membership levels from the database in two static, insertion-ordered maps keyed by id:
 * every level and the active subset. Both are filled together on first access and cleared and
 * refilled by reload, which Membership calls after each save.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.LinkedHashMap;

public class MembershipLevels{

	private static LinkedHashMap<Integer,Membership> allMemberships = null;
	private static LinkedHashMap<Integer,Membership> activeMemberships = null;
	
	public static LinkedHashMap<Integer,Membership> getAllMemberships(){
		// The active map is built in the same pass, so the two maps always come from the same
		// load; callers get the cached map itself.
		if (allMemberships==null) {
			allMemberships = SmokeUtils.getDB().getMemberships();
			activeMemberships = new LinkedHashMap<Integer,Membership>();
			
			for (Membership m : allMemberships.values()) {
				if (m.isActive()) {
					activeMemberships.put(m.getId(), m);
				}
			}
		}
		return allMemberships;
	}
	public static LinkedHashMap<Integer,Membership> getActiveMemberships(){
		if (activeMemberships==null) {
			getAllMemberships();
		}
		return activeMemberships;
	}
	
	public static LinkedHashMap<Integer,Membership> getMemberships(boolean activeOnly) {
		if (activeOnly) {
			return getActiveMemberships();
		}else {
			return getAllMemberships();
		}
	}
	
	public static Membership getMembership(Integer membershipId) {
		Membership m = null;
		// A null id returns null without touching the cache.
		if (membershipId != null) {
			m = getAllMemberships().get(membershipId);
		}
		return m;
	}
	
	public static void reload() {
		activeMemberships = null;
		allMemberships=null;
		getActiveMemberships();
	}

	public static boolean isNameDuplicate(String name) {
		// Passing -1 means any level with the same name counts as a duplicate, unless that level
		// has id -1.
		return isNameDuplicate(name, -1);
	}
	public static boolean isNameDuplicate(String name, Integer id) {
		boolean dup = false;
		
		for (Membership m : getAllMemberships().values()) {
			// Names compare case-insensitively, so Gold and gold clash; a match on the level with
			// the given id is ignored, so a level can keep its own name when edited.
			if (m.getName().toLowerCase().equals(name.toLowerCase())){
				if (id==null) {
					dup = true;
				}else {
					if (!m.getId().equals(id)) {
						dup = true;
					}
				}
			}
		}
		
		return dup;
	}
}
