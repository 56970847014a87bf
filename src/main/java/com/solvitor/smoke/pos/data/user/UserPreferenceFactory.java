/*
 * Loads every default user preference and every preference group from the global database on first
 * use and keeps them in static maps. It also indexes the defaults by group id. Each accessor first
 * calls init, which loads only while defaults is still null and an internet connection is present.
 * If the load has not happened, the maps stay null and the accessors see null.
 * createUserPreference turns a cached default into a new record owned by a given user.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserPreferenceFactory {

    //region >>> GLOBAL VARIABLES <<<
    private static final Logger LOGGER = LogManager.getLogger();
    //endregion

    //region >>> CONSTANTS <<<
    public static final String UP_ITEM_SKU_VIEW_DEFAULT = "item_sku_view_default";

    public static final String UP_DASHBOARD_INITIAL_TIMEOUT = "dashboard_initial_timeout";
    public static final String UP_DASHBOARD_TIMEOUT_DELAY = "dashboard_timeout_delay";
    public static final String UP_ANALYTICS_AUTO_LOAD = "analytic_order_auto_load";
    public static final String UP_ITEM_FINDER_WHAT_TO_LOAD = "item_finder_what_to_load";
    public static final String UP_ITEM_FINDER_DEFAULT_COST_AND_QOH_SELECTED = "item_finder_default_cost_and_qoh_selected";

    private static LinkedHashMap<Integer, UserPreferenceGroup> groups = null;
    /**
     * Looked up by system name in getPreference, so the key is expected to be a preference's
     * system name.
     */
    private static HashMap<String, UserPreference> defaults = null;
    private static HashMap<Integer, ArrayList<UserPreference>> defaultsByGroup = null;

    public static final String UP_ITEM_FINDER_WHAT_TO_LOAD_DEFAULT_SHOW_ALL_BRANDS = "Show All Brands";
    public static final String UP_ITEM_FINDER_WHAT_TO_LOAD_DEFAULT_LAST_SEARCHED_BRAND = "Select Last Searched Brand";
    public static final String UP_ITEM_FINDER_WHAT_TO_LOAD_DEFAULT_LAST_SEARCHED_BRAND_WITH_SEARCH_TERMS = "Select Last Searched Brand with "
        + "Search Terms";


    //endregion

    //region >>> GETTERS AND SETTERS <<<

    public static HashMap<String, UserPreference> getDefaults(){
        init();
        return defaults;
    }

    public static LinkedHashMap<Integer, UserPreferenceGroup> getGroups(){
        init();
        return groups;
    }

    private static ArrayList<UserPreference> getPreferencesForGroup(Integer groupId){
        init();
        // Returns null for a group with no defaults; this method needs init to have loaded
        // successfully.
        return defaultsByGroup.get(groupId);
    }

    private static void init(){
        //is the system currently initialized
        if(defaults == null){
            //is there an Internet connection present. Without it, defaults cannot simply be fetched and initialized
            if(SmokeUtils.isConnectedToInternet()){
                //okay; initialize everything
                LOGGER.info("Loading All System User Preferences");
                defaults = SmokeUtils.getDatabaseGlobal().userPreferenceGet(null);
                groups = SmokeUtils.getDatabaseGlobal().userPreferenceGroupGet();
                defaultsByGroup = new HashMap<>();
                for(UserPreference up : defaults.values()){
                    // The ids are cleared so the cached defaults carry no database row id.
                    up.setId(null);
                    ArrayList<UserPreference> list = defaultsByGroup.get(up.getGroupId());
                    // Builds one list per group id; a null group id is a valid HashMap key, so
                    // those preferences are gathered under null.
                    if(list == null)list = new ArrayList<>();
                    list.add(up);
                    defaultsByGroup.put(up.getGroupId(), list);
                }
            } else {
                //not going forward; no internet connection
                LOGGER.info("System User Preferences not loaded. No internet connection.");
            }
        }
    }

    public static UserPreference getPreference(String systemName){
        // Needs a successful load, because getDefaults returns null when nothing was loaded.
        return getDefaults().get(systemName);
    }

    //endregion

    //region >>> MISC METHODS <<<
    public static UserPreference createUserPreference(UserPreference up, HBUser requestingUser){
        // Copies the default with no id, the requesting user's id, and reminders reset to 0.
        // possibleValues is not carried over, so the copy stores none.
        return new UserPreference(null, up.getSystemName(), up.getName(), up.getDescription(), up.getType(), up.getValue(), null, requestingUser.getId(), up.getGroupId(), 0);
    }
    //endregion


}
