/*
 * Keeps a lazily filled, class-wide cache of active e-commerce sites and hands out sites by id, a
 * default site, or one picked by the user. getECommSitesAll fills the cache on first use and
 * reload empties it so the next call refetches, while getEcommSites queries the database on every
 * call.
 */
package com.solvitor.modules.onlineStoreModule.common;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ECommSiteFactory {

	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final int DEFAULT = 1;
	
	private static LinkedHashMap<Integer, ECommSite> eCommSites = null;
	/**
	 * Holds whatever SmokeUtils.getDB() returned when this class was initialised.
	 */
	private static DatabaseAccessLocal DB = SmokeUtils.getDB();
	
	public static ECommSite getECommSiteById(Integer eCommSiteId) {
		return getECommSitesAll().get(eCommSiteId);
	}
	
	public static LinkedHashMap<Integer, ECommSite> getEcommSites(boolean activeOnly) {
		return DB.eCommSitesGet(activeOnly);
	}
	
	public static LinkedHashMap<Integer, ECommSite> getECommSitesAll() {
		LOGGER.info("Getting All E-Comm Sites");
		// Only active sites are cached, so getECommSiteById returns null for an inactive site's
		// id.
		if(eCommSites == null) {
			eCommSites = DB.eCommSitesGet(true);
		}
		
		LOGGER.info("All E-Comm Sites Retrieved");
		
		return eCommSites;
	}
	
	public static void reload() {
		eCommSites = null;
	}
	
	public static ECommSite selectSite() {
		
		ECommSite eCommSite = null;
		
		LinkedHashMap<Integer, ECommSite> eCommSites = getECommSitesAll();

		// With exactly one site it is returned without asking; with none, null is returned.
		if(eCommSites.size() == 1) {
			eCommSite = ECommSiteFactory.eCommSites.values().iterator().next();
		} else if(eCommSites.size() > 1) {
			LinkedHashMap<String, HBObject> buttons = new LinkedHashMap<String, HBObject>();
			// Buttons are keyed by site name, so two sites with the same name leave only the later
			// one selectable.
			for(ECommSite ecs : eCommSites.values()) {
				buttons.put(ecs.getName(), ecs);
			}
			
			HBObject siteSelected = Utils.getUserResponseCustom(
					SmokeUtils.getActiveWindow(), 
					"Choose a site", 
					"Choose an E-Commerce Site", 
					buttons, 
					0
					);
			
			if(siteSelected != null) {
				eCommSite = (ECommSite) siteSelected;
			}
		}
		
		return eCommSite;
		
	}
	
	public static Integer selectSiteGetId() {
		Integer id = null;
		ECommSite eCommSite = selectSite();
		if(eCommSite != null) {
			id = eCommSite.getId();
		}
		
		return id;
	}

	/**
	 * Returns id 1 whenever any site is cached, without checking that a site with that id is
	 * present.
	 */
	public static Integer getDefaultECommSiteId() {
		if(getECommSitesAll().size() > 0) {
			return DEFAULT;
		}
		
		return null;
	}
	
	public static ECommSite getDefaultECommSite() {
		if(getECommSitesAll().size() > 0) {
			return getECommSitesAll().get(DEFAULT);
		}
		
		return null;
	}
	
}
