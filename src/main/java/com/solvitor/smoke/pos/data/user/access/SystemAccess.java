/*
 * Decides whether a user may run an access function and obtains that user, mostly through static
 * methods that share lazily filled caches. Function ids come from string hashes of dialog class
 * simple names or from constants. allowed() checks an id against three group sets loaded by load()
 * and against per-access-level function sets cached in accessLevelMap; admins and dev ids pass
 * every function. The getUser family either prompts for a login or reuses CURRENT_USER, and an
 * unexpired single-user session lets CURRENT_USER skip the prompt. Access keys, one-time PINs,
 * syncing functions from the global database, owner lookup and panic alerts over SMS and email sit
 * on the same caches.
 */
package com.solvitor.smoke.pos.data.user.access;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.security.AdminPasswordOverride;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserBase;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogLicenseAgreementConsent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAdminPasswordRequest;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLogin;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SystemAccess
{
	private static final Logger LOGGER = LogManager.getLogger();

	// Used for the one time admin override passwords.
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Reserved user ids: 0 and -1 form the dev set in getDevUsers, while -1 and -2 are looked up
	 * by the system-user and online-store getters.
	 */
	public static final int ONLINE_STORE_USER_ID = -2;
	public static final int SOLVITOR_BAE_USER_ID = -1;
	public static final int KOSTA_USER_ID = 0;
	/**
	 * Function id used by getUserNoSecurityCheck, getUserNoSecurityCheckIgnoreClockIn and getKosta
	 * in place of a dialog's own id.
	 */
	public static final int ACCESS_FUNCTION_ID_MAIN_WINDOW = -2060739342;
	
	/**
	 * Null until loadPanicAccounts fills it. Keyed by account id in insertion order;
	 * setPanicContacts resets it and rebuilds it.
	 */
	private static LinkedHashMap<Integer, HBAccount> PANIC_CONTACTS = null;
	/**
	 * Built once by getAdminUsers from the metadata user map; only reloadAdminUsers clears it, so
	 * user changes are not seen until then.
	 */
	private static LinkedHashMap<Integer, HBUser> adminUsers = null;

	/**
	 * Group ids stored on access functions. New functions are created in ACCESS_GROUP_NEEDS_INFO,
	 * and load() reads each of the three system groups into its own set.
	 * ACCESS_GROUP_ADMIN_USER_DEV_ONLY also serves as the access level that marks an admin user in
	 * userIsAdminUser.
	 */
	public static final int	ACCESS_GROUP_NEEDS_INFO							= -100;
	public static final String ACCESS_GROUP_NEEDS_INFO_STRING					= "NEEDS INFORMATION";
	public static final int	ACCESS_GROUP_DEV_ONLY								= -2;
	public static final int	ACCESS_GROUP_ADMIN_USER_DEV_ONLY				= -1;
	public static final int	ACCESS_GROUP_ALL_ACCESS							= 0;
	public static final String ACCESS_GROUP_ALL_ACCESS_STRING					= "All Access";
	public static final int[] ACCESS_GROUPS_SYSTEM = new int[] {ACCESS_GROUP_DEV_ONLY, ACCESS_GROUP_ADMIN_USER_DEV_ONLY, ACCESS_GROUP_ALL_ACCESS};

	public static final String OPEN_SUFFIX = "-OPEN";

	/**
	 * Filled together by load(); a null allAccess is the signal that none of the three sets is
	 * loaded yet.
	 */
	private static HashSet<Integer> allAccess = null;
	private static HashSet<Integer> adminUserDevAccessOnly = null;
	private static HashSet<Integer> devAccessOnly = null;

	/**
	 * Access level id to the function ids that level may run, filled one level at a time by
	 * getAccessLevelFunctions. reload() does not clear it.
	 */
	private static HashMap<Integer, HashSet<Integer>> accessLevelMap = new HashMap<Integer, HashSet<Integer>>();
	/**
	 * Global users keyed by SmokeUtils.getUserKey(userId, storeId), filled by getUserGlobal on a
	 * miss and by addUserGlobal.
	 */
	private static HashMap<String, HBUserGlobal> usersGlobal = new HashMap<String, HBUserGlobal>();

	/**
	 * Read only through getAccessLevels, which loads it from the local database whenever it is
	 * null.
	 */
	private static LinkedHashMap<Integer, AccessLevel> ACCESS_LEVELS_USE_GETTER_NO_DIRECT_ACCESS = null;

	/**
	 * Word pool for access keys; generateAccessKey picks one entry at random and appends digits to
	 * it.
	 */
	public static String[] ACCESS_KEY_WORDS = new String[] {"LOVE", "WATER", "FLAG", "SALT", "SHIP", "OCEAN", "SHELL", "ORANGE", "PRESS", "COFFEE", "FISH", "MAP", "OREO", "BOOK", "SKY", "WAVE", "GRILL", "MAST", "LIFE", "ROPE", "SPICE", "KETTLE", "PICKLE", "DOMINO", "GAME", "CHART", "SOAP", 
			"LIME", "BEER", "BOURBON", "HAPPY", "RUM", "STORM", "DARK", "CIGAR", "SAUSAGE", "WAVE", "CAPE"};

	/**
	 * Database handles fetched on first use. dbG stays null while SmokeUtils.getDatabaseGlobal
	 * returns null, so each getDBGlobal call retries, and callers such as allowed and
	 * updateFromSupport test for null.
	 */
	private static DatabaseAccessLocal dbL = null;
	private static DatabaseAccessGlobal dbG = null;
	
	private static DatabaseAccessLocal getDBLocal()
	{
		if (dbL == null)
			dbL = SmokeUtils.getDB();
		return dbL;
	}
	
	private static DatabaseAccessGlobal getDBGlobal()
	{
		if (dbG == null)
			dbG = SmokeUtils.getDatabaseGlobal();
		return dbG;
	}
 
	/**
	 * Returns the cached map itself, so a caller that changes it changes what every later caller
	 * sees.
	 */
	public static LinkedHashMap<Integer, AccessLevel> getAccessLevels()
	{
		if (ACCESS_LEVELS_USE_GETTER_NO_DIRECT_ACCESS == null)
			ACCESS_LEVELS_USE_GETTER_NO_DIRECT_ACCESS = getDBLocal().accessLevelsGetAll();
		return ACCESS_LEVELS_USE_GETTER_NO_DIRECT_ACCESS;
	}

	/**
	 * Passing true drops the cache so the read goes back to the local database.
	 */
	public static LinkedHashMap<Integer, AccessLevel> getAccessLevels(boolean reloadFromDatabase)
	{
		if (reloadFromDatabase)
			ACCESS_LEVELS_USE_GETTER_NO_DIRECT_ACCESS = null;
		return getAccessLevels();
	}

	public static void reloadAccessLevels()
	{
		getAccessLevels(true);
	}


	/**
	 * Registers an unknown function id before checking it. If the local database lacks the id, it
	 * is copied from the global database, which first gets its own needs-info entry when it lacks
	 * one too. If the id is still missing locally, for example with no global database, it is
	 * inserted locally (and globally when available) and null is returned instead of an access
	 * object, so callers must handle null for a first-seen function.
	 */
	public static HBAccess allowed(int functionId, String simpleName, String fullName, HBUser user)
	{
		if (!getDBLocal().accessFunctionExists(functionId))
		{
			if (getDBGlobal() != null)
			{	
				AccessFunction af = null;
				if (!getDBGlobal().accessFunctionExists(functionId))
				{
					af = new AccessFunction(functionId, ACCESS_GROUP_NEEDS_INFO, simpleName, simpleName, fullName, 0);
					getDBGlobal().accessFunctionInsert(af);
				}

				af = getDBGlobal().accessFunctionGet(functionId);
				getDBLocal().accessFunctionInsert(af);
			}
		}
		
		if (!getDBLocal().accessFunctionExists(functionId))
		{
			AccessFunction af = new AccessFunction(functionId, ACCESS_GROUP_NEEDS_INFO, simpleName, simpleName, fullName, 0);
			getDBLocal().accessFunctionInsert(af);
			if (getDBGlobal() != null)
				getDBGlobal().accessFunctionInsert(af);
			return null;
		}
		else
			return allowed(functionId, user);
	}

	/**
	 * Checks access to the function that is connected to this dialog class.
	 */
	public static HBAccess allowed(Class<? extends SMoKEDialog> c, HBUser user)
	{
		return allowed(getAccessFunctionId(c), user);
	}

	/**
	 * Checks only the all-access group; the user matters only for building the denial object.
	 */
	public static HBAccess isAllAccess(HBUser user, int functionId)
	{
		load();

		if (allAccess.contains((functionId)))
			return new HBAccess();
		else
			return HBAccess.buildFalseAcccessObject(user, functionId);
	}

	/**
	 * Resolves the id through SMoKEMetaData first; if that yields null the user is denied unless
	 * the function is in the all-access group.
	 */
	public static HBAccess allowed(int functionId, Integer userId)
	{
		HBUser user = SMoKEMetaData.getUserById(userId);
		return allowed(functionId, user);
	}
	
	/**
	 * Checks in a fixed order: the all-access group grants anyone, even a null user; a null user
	 * is then denied; admins and devs are granted; then the admin-only and dev-only groups;
	 * finally the user's access level function set. Example: a user at level 4 asking for a
	 * function outside all three groups passes only if getAccessLevelFunctions(4) contains that
	 * id.
	 */
	public static HBAccess allowed(int functionId, HBUser user)
	{
		// Must run before the set lookups, because the group sets start null.
		load();

		if (allAccess.contains((functionId))) //All access.
			return new HBAccess();

		if (user == null) //A null user cannot have anything.
			return HBAccess.buildFalseAcccessObject(user, functionId); 
		else if (userIsAdminOrDev(user)) //admin and dev have access. Need to not lock admins out by accident.
			return new HBAccess();

		// Admins and devs have already returned above, so for these two groups each user reaching
		// this point gets a denial object.
		if (adminUserDevAccessOnly.contains(functionId))//ADMIN USER ONLY
		{
			if (userIsAdminOrDev(user)) //admin and dev have access to admin access only items.
				return new HBAccess();
			else //fail 
				return HBAccess.buildFalseAcccessObject(user, functionId);
		}
		else if (devAccessOnly.contains(functionId)) //DEV ONLY
		{
			if (userIsDev(user)) //only dev has access to dev only items.
				return new HBAccess();
			else //fail 
				return HBAccess.buildFalseAcccessObject(user, functionId);
		}
		else if (user.getId() != null)
		{
			HashSet<Integer> accessLevelFunctions = getAccessLevelFunctions(user.getAccessLevel());
			if (accessLevelFunctions.contains(functionId))
				return new HBAccess();
			else
				return HBAccess.buildFalseAcccessObject(user, functionId);
		}
		else
			return HBAccess.buildFalseAcccessObject(user, functionId);
	}
	
	/**
	 * Returns the plain result with no prompt on denial.
	 */
	public static boolean check(int functionId, HBUser user)
	{
		return checkAndProcessFailure(functionId, user, false);
	}

	/**
	 * On denial the access object goes to HBAccess.processFailure, and its result becomes the
	 * answer, so a denied user can still end up allowed.
	 */
	public static boolean checkAndProcessFailure(int functionId, HBUser user)
	{
		return checkAndProcessFailure(functionId, user, true);
	}

	private static boolean checkAndProcessFailure(int functionId, HBUser user, boolean processFailure)
	{
		boolean allowed = false;
		HBAccess hba = allowed(functionId, user);
		allowed = hba.isTrue();
		if (!allowed)	
		{
			if (processFailure)
				allowed = HBAccess.processFailure(hba);
		}

		return allowed;
	}

	/**
	 * Cache first; on a miss the set is loaded from the local database and stored, so later add
	 * and remove calls change the cached set in place.
	 */
	private static HashSet<Integer> getAccessLevelFunctions(int accessLevelId)
	{
		HashSet<Integer> accessLevelFunctions = accessLevelMap.get(accessLevelId);
		if (accessLevelFunctions == null)
		{
			accessLevelFunctions = getDBLocal().accessLevelFunctionsGetForAccessId(accessLevelId);
			accessLevelFunctionsSetAll(accessLevelId, accessLevelFunctions);
		}
		
		return accessLevelFunctions;
	}

	/**
	 * Clears the level's rows in the database and drops the cache entry, so the next read reloads
	 * that level.
	 */
	public static void accessLevelFunctionsRemoveAll(int accessLevelId)
	{
		getDBLocal().accessLevelFunctionsDeleteAll(accessLevelId);
		accessLevelMap.remove(accessLevelId);
	}

	private static void accessLevelFunctionsSetAll(int accessLevelId, HashSet<Integer> functionIds)
	{
		accessLevelMap.put(accessLevelId, functionIds);
	}

	/**
	 * Changes the cached set and the database row together; the set being stored is the cached
	 * instance itself.
	 */
	public static void accessLevelFunctionAdd(int accessLevelId, int functionId)
	{
		HashSet<Integer> userAccesses = getAccessLevelFunctions(accessLevelId);
		userAccesses.add(functionId);
		getDBLocal().accessLevelFunctionsInsert(accessLevelId, functionId);
		accessLevelMap.put(accessLevelId, userAccesses);
	}

	public static void accessLevelFunctionRemove(int accessLevelId, int functionId)
	{
		HashSet<Integer> userAccesses = getAccessLevelFunctions(accessLevelId);
		userAccesses.remove(functionId);
		getDBLocal().accessLevelFunctionsDelete(accessLevelId, functionId);
		accessLevelMap.put(accessLevelId, userAccesses);
	}

	public static boolean userIsAdminOrDev(HBUser user)
	{
		return ((userIsAdminUser(user)) || userIsDev(user));
	}
	
	/**
	 * Cache first; on a miss it queries the global database and caches the result under that
	 * user's own getKey().
	 */
	public static HBUserGlobal getUserGlobal(int userId, int storeId)
	{
		HBUserGlobal u = usersGlobal.get(SmokeUtils.getUserKey(userId, storeId));
		if (u == null)
		{
			u = getDBGlobal().userGet((userId), storeId);
			usersGlobal.put(u.getKey(), u);
		}
		return u;
	}
	
	public static void addUserGlobal(HBUserGlobal userGlobal)
	{
		usersGlobal.put(userGlobal.getKey(), userGlobal);
	}

	/**
	 * A user is an admin when its access level equals ACCESS_GROUP_ADMIN_USER_DEV_ONLY, that is
	 * -1; null is never an admin.
	 */
	public static boolean userIsAdminUser(HBUser user)
	{
		if (user != null)
		{
			return ((user.getAccessLevel()==ACCESS_GROUP_ADMIN_USER_DEV_ONLY));
		}
		else
			return false;
	}

	public static boolean userIsAdminUser(Integer userId)
	{
		boolean adminUser = false;
		
		if (userId != null)
		{
			HBUser hbUser = SMoKEMetaData.getUserById(userId);
			adminUser = userIsAdminUser(hbUser);
		}

		return adminUser;
	}

	private static HashSet<Integer> devUsers = new HashSet<Integer>();

	/**
	 * Fills the set with ids 0 and -1 on the first call and returns the shared set, so anything a
	 * caller adds stays in it.
	 */
	public static HashSet<Integer> getDevUsers()
	{
		if (devUsers.size() == 0)
		{
			devUsers.add(KOSTA_USER_ID);
			devUsers.add(SOLVITOR_BAE_USER_ID);
		}
		return devUsers;
	}

	public static boolean userIsDev(int userId)
	{
		return getDevUsers().contains(userId);
	}
	
	/**
	 * A null user or one with no id is not a dev.
	 */
	public static boolean userIsDev(HBUser user)
	{
		if (user != null && user.getId() != null)
			return userIsDev(user.getId());
		
		return false;
	}
	
	public static boolean userIsDev(HBUserGlobal user)
	{
		if (user.getId() != null)
			return userIsDev(user.getId());
		
		return false;
	}

	/**
	 * True only when the current store's id is 1.
	 */
	public static boolean isSMoKEManayunk()
	{
		return SmokeUtils.getStore().getId().equals(1);
	}

	/**
	 * Unlike userIsDev, this asks the user object itself, so the user must not be null.
	 */
	public static boolean isSMoKEManayunkOrDeveloperUser(HBUser user)
	{
		boolean isSmoke = SmokeUtils.getStore().getId().equals(1);
		boolean userIsDev = user.isDev();
		return (isSmoke || userIsDev);
	}
	
	/**
	 * Only the group sets are refetched. Because load() keys on allAccess, access levels and panic
	 * contacts keep their own filled caches.
	 */
	public static void reload()
	{
		allAccess = null;
		load();
	}
	
	public static void load()
	{
		if (allAccess == null)
		{
			getAccessLevels();
			allAccess = getDBLocal().loadAccessFunctionIdsForGroupId(ACCESS_GROUP_ALL_ACCESS);
			adminUserDevAccessOnly = getDBLocal().loadAccessFunctionIdsForGroupId(ACCESS_GROUP_ADMIN_USER_DEV_ONLY);
			devAccessOnly = getDBLocal().loadAccessFunctionIdsForGroupId(ACCESS_GROUP_DEV_ONLY);
			loadPanicAccounts();
		}
	}

	/**
	 * Builds a key from a random word, a hyphen and Utils.generateCodeAllNumbers(3), retrying
	 * until the local database holds no request with that key. It then stores a new unprocessed
	 * request carrying the function, the user's access level and id, the reason and the current
	 * time. The loop has no retry limit.
	 */
	public static AccessRequest generateAccessKey(HBUser user, HBAccess access, String reason)
	{
		AccessRequest ar = null;

		while (ar == null)
		{

			String randomNumbers = Utils.generateCodeAllNumbers(3);
			int wordIndex = Utils.generateRandomNumber(ACCESS_KEY_WORDS.length);
			String tempAccessKey = ACCESS_KEY_WORDS[wordIndex] + "-" + randomNumbers;
			AccessRequest arTemp = getDBLocal().accessRequestGet(tempAccessKey);

			if (arTemp == null)
			{
				ar = new AccessRequest(null, tempAccessKey, 
						access.getFunctionId(), user.getAccessLevel(), 
						user.getId(), reason, 
						new DateTime(), 
						null, null, null, null);
				ar.updateOrInsert(getDBLocal());
			}
		}

		return ar;
	}

	/**
	 * @throws ExceptionAccess if the request is missing, already processed or for another function.
	 */
	public static boolean processAccessRequestForAccessLevelViaAccessKey(String accessKey, int functionId, int accessLevelId, int userIdProcessing, boolean result) throws ExceptionAccess
	{
		return processAccessRequestForAccessLevel(accessKey, functionId, accessLevelId, userIdProcessing, result, "Processed via ACCESS KEY.");
	}

	/**
	 * A request is processed once, except that an admin user may process it again. The function id
	 * must match the request. Returns true whenever it does not throw; the exception codes are 3
	 * for a function mismatch, 4 for an already processed request and 5 for an unknown key.
	 */
	public static boolean processAccessRequestForAccessLevel(String accessKey, int functionId, int accessLevelId, int userIdProcessing, boolean result, String resultReason) throws ExceptionAccess
	{
		boolean success = false;
		DatabaseAccessLocal db = getDBLocal();
		AccessRequest ar = db.accessRequestGet(accessKey);

		if (ar != null)
		{
			if (!ar.isProcessed() || userIsAdminUser(userIdProcessing))
			{
				if (ar.getFunctionId() == functionId)
				{
					// A grant adds the function to the given access level rather than to the
					// requesting user; a refusal changes no level but is still recorded as
					// processed.
					if (result)
						accessLevelFunctionAdd(accessLevelId, functionId);


					ar.setProcessed(userIdProcessing, result, resultReason);
					ar.updateOrInsert(db);
					success = true;
				}
				else
					throw new ExceptionAccess(3, userIdProcessing, "The Function does not match the request.");
			}
			else
				throw new ExceptionAccess(4, userIdProcessing, "The Access Request was already processed.");
		}
		else
			throw new ExceptionAccess(5, userIdProcessing, "The Access Request could not be found.");

		return success;
	}

	public static HBUserBase getSolvitorBAEUser()
	{
		load();
		return SMoKEMetaData.getUserById(SOLVITOR_BAE_USER_ID);
	}

	public static HBUserBase getOnlineStoreUser()
	{
		load();
		return SMoKEMetaData.getUserById(ONLINE_STORE_USER_ID);
	}
	
	/**
	 * Copies access function groups and then access functions from the global database into the
	 * local one. For each kind, ids in both are updated from the global row and ids only in the
	 * global database are inserted. Local-only groups are just logged, while local-only functions
	 * are logged and deleted. Returns false only when no global database is available.
	 */
	public static boolean updateFromSupport()
	{
		if (getDBGlobal() == null)
			return false;
		
		LOGGER.info("LOADING ACCESS FUNCTION GROUPS.");
		LinkedHashMap<Integer, AccessFunctionGroup> mapAFG_HB =  getDBGlobal().accessFunctionGroupGetAllIncludeSystem();
		LOGGER.info(mapAFG_HB.size() + " ACCESS FUNCTION GROUPS RETRIEVED FROM " + SMoKEMetaData.getSystemName() + ".");
		if (mapAFG_HB != null && mapAFG_HB.size() > 0)
		{
			LinkedHashMap<Integer, AccessFunctionGroup> mapAFG_BM =  getDBLocal().accessFunctionGroupGetAllIncludeSystem();
			LOGGER.info(mapAFG_BM.size() + " ACCESS FUNCTION GROUPS RETRIEVED FOR BRICK AND MORTAR.");

			int afgCountUpdate = 0;
			int afgCountInsert = 0;
			int afgCountNeedDeleted = 0;
			for (AccessFunctionGroup afgHB : mapAFG_HB.values())
			{
				AccessFunctionGroup afgBM = mapAFG_BM.get(afgHB.getId());
				if (afgBM != null)
				{
					getDBLocal().hbObjectUpdate(afgHB);
					// Removing matched ids leaves mapAFG_BM holding only local-only groups for the
					// loop that follows.
					mapAFG_BM.remove(afgHB.getId());
					afgCountUpdate++;
				}
				else
				{
					getDBLocal().hbObjectInsert(afgHB);
					afgCountInsert++;
				}
			}
			for (AccessFunctionGroup afgBM : mapAFG_BM.values())
			{
				LOGGER.info("Access Function Group Not Updated (delete?)! | " + afgBM.getGroupName() + " [id:" + afgBM.getId() + "]");
				afgCountNeedDeleted++;
			}

			LOGGER.info("Access Function Group - Inserted Count = " + afgCountInsert);
			LOGGER.info("Access Function Group - Updated Count = " + afgCountUpdate);
			LOGGER.info("Access Function Group - Needs Deleted Count = " + afgCountNeedDeleted);
		}
		LOGGER.info(mapAFG_HB.size() + " ACCESS FUNCTION GROUPS UPDATED.");

		LOGGER.info("LOADING ACCESS FUNCTIONS.");
		LinkedHashMap<Integer, AccessFunction> mapAF_HB =  getDBGlobal().accessFunctionsGet((Integer) null);
		LOGGER.info(mapAF_HB.size() + " ACCESS FUNCTIONS RETRIEVED FROM " + SMoKEMetaData.getSystemName() + ".");
		if (mapAF_HB != null && mapAF_HB.size() > 0)
		{
			LinkedHashMap<Integer, AccessFunction> mapAF_BM =  getDBLocal().accessFunctionsGet((Integer) null);
			LOGGER.info(mapAF_BM.size() + " ACCESS FUNCTIONS RETRIEVED FOR BRICK AND MORTAR.");

			int afCountUpdate = 0;
			int afCountInsert = 0;
			int afCountNeedDeleted = 0;
			for (AccessFunction afHB : mapAF_HB.values())
			{
				AccessFunction AFBM = mapAF_BM.get(afHB.getId());
				if (AFBM != null)
				{
					getDBLocal().accessFunctionUpdate(afHB);
					// After this loop mapAF_BM holds only functions the global database no longer
					// has.
					mapAF_BM.remove(afHB.getId());
					afCountUpdate++;
				}
				else
				{
					getDBLocal().accessFunctionInsert(afHB);
					afCountInsert++;
				}
			}
			for (AccessFunction afBM : mapAF_BM.values())
			{
				LOGGER.info("Access Function Not Updated (delete?)! | " + afBM.getSystemName() + " [id:" + afBM.getId() + "]");
				afCountNeedDeleted++;
			}

			LOGGER.info("Access Function - Inserted Count = " + afCountInsert);
			LOGGER.info("Access Function - Updated Count = " + afCountUpdate);
			LOGGER.info("Access Function - Needs Deleted Count = " + afCountNeedDeleted);


			//DELETE ANY FUNCTIONS THAT DONT EXIST ANYMORE.
			int afCountDeleted = 0;
			for (AccessFunction afBM : mapAF_BM.values())
			{
				LOGGER.info("Access Function Not Updated (delete?)! | " + afBM.getSystemName() + " [id:" + afBM.getId() + "]");
				afCountNeedDeleted++;
				// Deletes by the integer id; only successful deletes are counted.
				SuccessOrError seo = getDBLocal().executeUpdateOrDelete("delete from accessFunctions where id = " + afBM.getId());
				if (seo.isSuccessful())
					afCountDeleted++;
			}
			LOGGER.info("Access Functions Deleted Count = " + afCountDeleted);
		}
		LOGGER.info(mapAF_HB.size() + " ACCESS FUNCTIONS UPDATED.");

		return true;
	}

	/**
	 * Shows the request dialog; a cancelled dialog with no user or no reason does nothing.
	 * Otherwise it picks a PIN that no stored password uses, saves it as an AdminPasswordOverride
	 * for the function, texts it to admin users and tells the requester whom to ask.
	 */
	public static void requestOneTimeAccessCode(Component c, HBUser user, int functionId)
	{
		DialogAdminPasswordRequest d = new DialogAdminPasswordRequest(user);
		d.setLocationRelativeTo(c);
		d.setVisible(true);
		
		HBUser userRequesting = d.getUserForDialog();
		if (userRequesting != null && d.getReason() != null)
		{
			DatabaseAccessLocal db = getDBLocal();
			HashSet<Integer> passwords = db.getAllPasswords();
			passwords.add(0);
			int password = 0;
	
			boolean newLocated = false;
			while (!newLocated)
			{
				// nextInt(9000) gives 0 to 8999, so the PIN runs from 1000 to 9999; the loop
				// retries until it misses every stored password.
				int randomPIN = RANDOM.nextInt(9000) + 1000;
				if (!passwords.contains(randomPIN))
				{
					newLocated = true;
					password = randomPIN;
				}
			}
	
			AdminPasswordOverride apo = new AdminPasswordOverride(password, d.getReason(), d.getUserForDialog().getId(), functionId);
			apo.updateOrInsert(db);
	
			String txt = "ADMIN PASSWORD REQUEST" + "\n" +
					"User: " + userRequesting.getFirstName() + " " + userRequesting.getLastName() + "\n" + 
					"Cell: " + userRequesting.getPhoneNumber() + "\n" + 
					"Function: " + db.accessFunctionGetName(functionId) + "\n" + 
					"Reason: " + d.getReason() + "\n" + 
					"Password: " + password;
	
			ArrayList<HBUser> users = SmokeUtils.sendSMSAdminUsers(false, "ADMIN PASSWORD REQUEST", txt);
			
			String message = "Password override requested.";
			// If no admin was texted the message only confirms the request.
			if (users != null && users.size() > 0)
			{
				message += "\n\n" + "Check with the following people for the admin code:";
				for (HBUser u : users)
					message += "\n" + u.getName();
			}
	
			// Requesters with auto-printing or access to function 85 get the PIN printed on the
			// receipt printer, and this message replaces the list of admins.
			if (userRequesting.autoPrintAccessCodes() || SystemAccess.allowed(85, userRequesting).isTrue())
			{
				message = "You are authorized to get the password immediately. Check the receipt printer.";
				POSPrinterObject po = new POSPrinterObject();
				po.addLine(0, "ADMIN PASSWORD REQUEST");
				po.addBlankLine();
				po.addLine(0, userRequesting.toString());
				po.addBlankLine();
				po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(System.currentTimeMillis()));
				po.addBlankLine();
				po.addLine(0, "Password: " + password);
				po.addBlankLine();
				po.addBlankLine();
				po.addLine(0, "Please use this for the");
				po.addLine(0, "reason you requested only!");
	
				try
				{
					ReceiptPrinter.printX(po);
				}
				catch (ExceptionPrinterMissing e)
				{
					// A missing printer is reported through the exception's handle(); the message
					// dialog still shows.
					e.handle();
				}
			}
	
			JOptionPane.showMessageDialog(c, message);
		}
	}

	/**
	 * Finds function ids the global database does not know yet: every static int field of AC, and
	 * every class Utils.getClasses returns for the package prefix and the "Dialog" filter, hashed
	 * from its simple name as getAccessFunctionId does. New entries are built in the needs-info
	 * group and returned, not inserted. Errors are printed, and whatever was collected so far is
	 * returned.
	 */
	public static ArrayList<AccessFunction> checkForAccessFunctions()
	{
		DatabaseAccessGlobal dbSupport = DatabaseAccessGlobal.getConnectionToDatabase("Syncing Access Functions");
		LinkedHashMap<Integer, AccessFunction> functions = dbSupport.accessFunctionsGet((Integer) null);
		ArrayList<AccessFunction> afs = new ArrayList<AccessFunction>();		 

		//First Look at access constants.
		Field[] fields = AC.class.getDeclaredFields();
		for (Field f : fields)
		{
			// Non-int static fields leave value null and are skipped below.
			if (Modifier.isStatic(f.getModifiers()))
			{
				Integer value = null;

				Class<?> t = f.getType();
				if (t == int.class)
				{
					try
					{
						value = f.getInt((Object) null);
					}
					catch (IllegalArgumentException | IllegalAccessException e)
					{
						e.printStackTrace();
					}
				}
				if (value != null)
				{
					if (!functions.containsKey(value))
					{
						AccessFunction af = new AccessFunction(value, ACCESS_GROUP_NEEDS_INFO, f.getName(), f.getName(), f.toString(), 0);
						afs.add(af);
					}
				}

			}
		}

		//Then the dialog classes.
		try
		{
			ArrayList<Class<?>> classes = Utils.getClasses("com.solvitor", "Dialog", true);

			for (Class<?> c : classes)
			{
				int functionId = SystemAccess.getAccessFunctionIdForString(c.getSimpleName());
				if (!functions.containsKey(functionId))
				{
					AccessFunction af = new AccessFunction(functionId, ACCESS_GROUP_NEEDS_INFO, c.getSimpleName(), c.getSimpleName(), c.getCanonicalName(), 0);
					afs.add(af);
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return afs;
	}

	/**
	 * Returns the global-database functions whose ids match neither a static int constant of AC
	 * nor the name hash of any scanned dialog class. If the class scan throws, dialog-class
	 * functions stay in the returned map.
	 */
	public static LinkedHashMap<Integer, AccessFunction> lookForOldAccessLevels()
	{
		DatabaseAccessGlobal dbSupport = DatabaseAccessGlobal.getConnectionToDatabase("Syncing Access Functions");
		LinkedHashMap<Integer, AccessFunction> functionsInDBSupport = dbSupport.accessFunctionsGet((Integer) null);

		//First Look at access constants.
		Field[] fields = AC.class.getDeclaredFields();
		for (Field f : fields)
		{
			if (Modifier.isStatic(f.getModifiers()))
			{
				Integer value = null;

				Class<?> t = f.getType();
				if (t == int.class)
				{
					try
					{
						value = f.getInt((Object) null);
					}
					catch (IllegalArgumentException | IllegalAccessException e)
					{
						e.printStackTrace();
					}
				}
				if (value != null)
				{
					functionsInDBSupport.remove(value);
				}
			}
		}

		//Then try windows...
		try
		{
			ArrayList<Class<?>> classes = Utils.getClasses("com.solvitor", "Dialog", true);

			for (Class<?> c : classes)
			{
				int functionId = SystemAccess.getAccessFunctionIdForString(c.getSimpleName());

				functionsInDBSupport.remove(functionId);
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return functionsInDBSupport;
	}
	
	/**
	 * A null user leaves the stored owner unchanged.
	 */
	public static void setOwner(HBUser u)
	{
		if (u != null)
		{
			SMoKEProperties.setValue("owner_user_id", u.getId());
		}
	}
	
	/**
	 * Any lookup error is shown to the user and null is returned.
	 */
	public static HBUser getOwner()
	{
		HBUser owner = null;

		try
		{
			owner = getOwnerWithException();
		}
		catch (ExceptionSmokeBasic e)
		{
			Utils.showMessageError(e);
		}
		
		return owner;
	}
	
	/**
	 * Code A means the property is missing and B that it holds null. A stored id that matches no
	 * user yields whatever SMoKEMetaData.getUserById returns.
	 */
	public static HBUser getOwnerWithException() throws ExceptionSmokeBasic
	{
		HBUser owner = null;

		Integer ownerUserId = null;
		try
		{
			ownerUserId = SMoKEProperties.getIntegerValue("owner_user_id");
		}
		catch (ExceptionPropertyMissing e)
		{
			throw new ExceptionSmokeBasic("Contact Support to identify the Owner of this store. ERR: OWNER-208-A");
		}
		
		if (ownerUserId == null)
			throw new ExceptionSmokeBasic("Contact Support to identify the Owner of this store. ERR: OWNER-208-B");
		else
			owner = SMoKEMetaData.getUserById(ownerUserId);
		
		return owner;
	}
	
	/**
	 * Any owner lookup error counts as not the owner, without a message.
	 */
	public static boolean userIsOwner(HBUser u)
	{
		boolean isOwner = false;
		
		try
		{
			HBUser owner = getOwnerWithException();
			if (owner != null && u != null)
				isOwner = u.isSameUser(owner);
		}
		catch (ExceptionSmokeBasic e1)
		{
			;
		}
		
		return isOwner;
	}
	
	/**
	 * Builds a user in memory with id KOSTA_USER_ID and the admin access level; nothing is read
	 * from or written to a database.
	 */
	public static HBUser getKostaNotFromDatabase_NEVER_USE()
	{
		return new HBUser(	KOSTA_USER_ID, 
				1, 
				"AD0013", 
				"Alex", 
				"Sample", 
				"support@pos.example",
				Constants.KOSTA_CELL_NUMBER, 
				"Google Fi", 
				100.0d, 
				ACCESS_GROUP_ADMIN_USER_DEV_ONLY, 
				"0000", 
				true, 
				"Salary", 
				1.0d, 
				2, 
				80.0d, 
				true, 
				false, 
				false, 
				true, 
				true, 
				true, 
				0, 
				100, 
				0, 0, 0, 
				true, 
				false, 
				0);
	}

	/**
	 * Same shape as the builder above but with id -1.
	 */
	public static HBUser getSystemUserWithoutDatabase()
	{
		return new HBUser(	SOLVITOR_BAE_USER_ID, 
				1, 
				"SY2013", 
				"Acme Vendor", 
				"System", 
				"support@pos.example",
				Constants.KOSTA_CELL_NUMBER, 
				"Google Fi", 
				100.0d, 
				ACCESS_GROUP_ADMIN_USER_DEV_ONLY, 
				"0000", 
				true, 
				"Salary", 
				1.0d, 
				2, 
				80.0d, 
				true, 
				false, 
				false, 
				true, 
				true, 
				true, 
				0, 
				100, 
				0, 0, 0, 
				true, 
				false, 
				0);
	}

	/**
	 * getAccount is called directly on the lookup result, so user 0 must be present in the
	 * metadata.
	 */
	public static HBAccount getKostaAccount()
	{
		return SMoKEMetaData.getUserById(KOSTA_USER_ID).getAccount();
	}

	/**
	 * On a dev station returns user 0 directly. Elsewhere it texts support with the active
	 * window's class name, prompts for a login on the main-window function, and keeps the result
	 * only when it is user 0, otherwise returning null.
	 */
	public static HBUser getKosta()
	{
		HBUser u = null;
		if (Utils.isThisStationDev())
			u =  SMoKEMetaData.getUserById(0);
		else
		{
			String window = SmokeUtils.getActiveWindow().getClass().getName();
			SmokeUtils.sendTextMessageToSupport("getKosta() being called!?", "This shouldn't happen anywhere in the code. Only for main methods for quick access for testing code.\n\nACTIVE WINDOW: " + window);
			u = SystemAccess.getUser(ACCESS_FUNCTION_ID_MAIN_WINDOW);
			if (!u.getId().equals(0))
				u = null;
		}
		
		return u;
	}

	public static boolean betaProgramAvailableForStore()
	{
		Store s = SmokeUtils.getStore(); 
		return s.betaProgramAvailableForStore();
	}

	public static boolean isPaymentDiscountOrFeeAvailable()
	{
		Store s = SmokeUtils.getStore();
		return s.isPaymentDiscountOrFeeAvailable();
	}

	/**
	 * Matches the exact name "GENERAL MANAGER" and takes the first match in map order; null when
	 * no level has that name.
	 */
	public static AccessLevel getAccessLevelGeneralManager()
	{
		AccessLevel accessLevel = null;
		LinkedHashMap<Integer, AccessLevel> levels = SystemAccess.getAccessLevels();
		for (AccessLevel al : levels.values())
		{
			if (al.getName().equals("GENERAL MANAGER"))
			{
				accessLevel = al;
				break;
			}
		}
		return accessLevel;
	}

	public static LinkedHashMap<Integer, HBUser> getUsersForAccessLevel(AccessLevel al, boolean activeOnly)
	{
		return SmokeUtils.getDB().usersGetAll(al, activeOnly);
	}
	
	/**
	 * Returns an empty map, never null, when no such level exists.
	 */
	public static LinkedHashMap<Integer, HBUser> getUsersGeneralManager()
	{
		LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<Integer, HBUser>();
		AccessLevel al = getAccessLevelGeneralManager();
		if (al != null)
			users = getUsersForAccessLevel(al, true);
		
		return users;
	}
	
	/**
	 * With includeDev true every cached admin user is copied. With false, dev users are still kept
	 * at store 1 and dropped at every other store.
	 */
	public static LinkedHashMap<Integer, HBUser> getAdminUsers(boolean includeDev)
	{
		LinkedHashMap<Integer, HBUser> adminUsersWithOrWithoutDev = new LinkedHashMap<Integer, HBUser>();
		for (HBUser u : getAdminUsers().values())
		{
			if (includeDev)
				adminUsersWithOrWithoutDev.put(u.getId(), u);
			else
			{
				if (u.isDev())
				{
					if (isSMoKEManayunk()) //Dev users are only included at store 1.
						adminUsersWithOrWithoutDev.put(u.getId(), u);
				}
				else
					adminUsersWithOrWithoutDev.put(u.getId(), u);
			}
		}

		return adminUsersWithOrWithoutDev;
	}

	public static LinkedHashMap<Integer, HBUser> getAdminUsers()
	{
		if (adminUsers == null)
		{
			adminUsers = new LinkedHashMap<Integer, HBUser>();
			for (HBUser u : SMoKEMetaData.getUserMap().values())
			{
				// Only active users whose own isAdminUser is true are cached.
				if (u.isActive() && u.isAdminUser())
					adminUsers.put(u.getId(), u);
			}
		}
		
		return adminUsers;
	}

	public static void reloadAdminUsers()
	{
		adminUsers = null;
		getAdminUsers();
	}

	public static boolean isThisStationDev()
	{
		return Utils.isThisStationDev();
	}
	
	/**
	 * The account ids in the property come first. If the property yields no contacts, all admin
	 * users' accounts are used. The account of user 0 is always added. An id with no account is
	 * skipped.
	 */
	private static void loadPanicAccounts()
	{
		if (PANIC_CONTACTS == null)
		{
			PANIC_CONTACTS = new LinkedHashMap<>();
			LinkedList<Integer> accountIds = SMoKEProperties.getLinkedListIntegerValueEmptyIfMissing("PROPERTY_PANIC_ALERT_ACCOUNT_IDS");
			for (Integer accountId : accountIds)
			{
				HBAccount account = SmokeUtils.getDB().accountGetById(accountId);
				if (account != null)
					PANIC_CONTACTS.put(accountId, account);
			}
			
			if (PANIC_CONTACTS.size() == 0)
			{
				for (HBAccount account : getAccountsForAdminUsers())
				{
					PANIC_CONTACTS.put(account.getId(), account);
				}
			}

			// LinkedHashMap.put on an existing key keeps its first position, so an account already
			// listed stays where it was instead of moving to the end.
			HBAccount kostaAccount = SystemAccess.getKostaAccount();
			if (kostaAccount != null)
				PANIC_CONTACTS.put(kostaAccount.getId(), kostaAccount);
		}
	}
	
	/**
	 * Returns the cached map itself.
	 */
	public static LinkedHashMap<Integer, HBAccount> getPanicContacts()
	{
		loadPanicAccounts();
		return PANIC_CONTACTS;
	}
	
	/**
	 * Saves the ids and rebuilds the cache from them, so ids with no account are dropped and the
	 * admin fallback applies if none are left.
	 */
	public static void setPanicContacts(LinkedList<Integer> panicContactAccountIds)
	{
		SMoKEProperties.setValue("PROPERTY_PANIC_ALERT_ACCOUNT_IDS", panicContactAccountIds);
		PANIC_CONTACTS = null;
		loadPanicAccounts();
	}

	/**
	 * One account per cached admin user, in cache order.
	 */
	public static Collection<HBAccount> getAccountsForAdminUsers()
	{
		ArrayList<HBAccount> accounts = new ArrayList<HBAccount>();
		for (HBUser user : SystemAccess.getAdminUsers().values())
			accounts.add(user.getAccount());

		return accounts;
	}

	/**
	 * Opens the cash drawer as user -1, sends a text through sendMessageToUsersAsText under the
	 * key "panic_alert", then alerts every panic contact.
	 */
	public static void sendPanicAlert()
	{
		MiscFunctions.cashDrawerOpenPhysically(new OpenDrawerParams((HBUser) SystemAccess.getSolvitorBAEUser(), "PANIC ALERT", null, null, true));

		SmokeUtils.sendMessageToUsersAsText("panic_alert", "PANIC",
				"PANIC ALERT! AN EMPLOYEE HAS TRIGGERED THE PANIC ALERT" + 
						"\n\n" + "THIS MEANS THEY WERE FORCED TO OPEN CASH DRAWER!");
		
		SystemAccess.sendPanicAlert(SystemAccess.getPanicContacts().values(), false);
	}

	/**
	 * @param panicContacts
	 * @param notifyOfBeingAdded - if true, it will also notify the contact that they are being added as a PANIC contact.
	 */
	public static void sendPanicAlert(Collection<HBAccount> panicContacts, boolean notifyOfBeingAdded)
	{
		// Each contact's phone number must parse with Long.valueOf, which otherwise throws
		// NumberFormatException and stops the remaining sends. With notifyOfBeingAdded, each
		// contact first gets four texts and one email explaining the role, then the same alert
		// text and email a real trigger sends.
		String storeName = SmokeUtils.getStore().getName();

		String messageSMS = "Panic Alert @ " + storeName + " @ " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis())
		+ " [FORCED TO OPEN CASH DRAWER]";

		if (notifyOfBeingAdded)
		{
			String notifyNewAccount1 = "Hi there! You have been added as a PANIC Contact for " + storeName + "!";
			String notifyNewAccount2 = "When you receive this, it means that the employee was forced to open the cash drawer.";
			String notifyNewAccount3 = "We are sending a followup text of what this will look like if the PANIC alert is sent from an employee.";
			String notifyNewAccount4 = "Thank you for being someone that we can count on!";

			for (HBAccount account : panicContacts)
			{
				SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), notifyNewAccount1, "PANIC", false));
				SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), notifyNewAccount2, "PANIC", false));
				SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), notifyNewAccount3, "PANIC", false));
				SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), notifyNewAccount4, "PANIC", false));
			}

			String subjectEmail = "YOU HAVE BEEN ADDED AS A PANIC CONTACT FOR " + storeName + "!";
			String messageEmail = notifyNewAccount1 + "<br><br>" + notifyNewAccount2 + "<br><br>We are sending a followup email of what this will look like if the PANIC alert is sent from an employee.<br><br>" + notifyNewAccount4;
			SmokeUtils.sendEmailToAccounts(subjectEmail, messageEmail, panicContacts);
		}

		for (HBAccount account : panicContacts)
		{
			// MMS is used when SMSModule.mmsPreferred says so for this text.
			SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), messageSMS, "PANIC", SMSModule.mmsPreferred(messageSMS)));
		}

		String subjectEmail = "PANIC ALERT FROM " + storeName + "!";
		String messageEmail = "Panic Alert!<br><br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()) + "<br><br>FORCED TO OPEN CASH DRAWER!";
		SmokeUtils.sendEmailToAccounts(subjectEmail, messageEmail, panicContacts);
	}

	/**
	 * Throws when no owner is set; getOwner has already shown its own error by then. Otherwise it
	 * asks for a login on the function id of DialogLicenseAgreementConsent without clock-in
	 * prompts, and returns the user only if it is the owner, so a cancelled or different login
	 * gives null.
	 */
	public static HBUser haveOwnerLogin() throws ExceptionSmokeBasic
	{
		HBUser userInputted = null;
		HBUser owner = SystemAccess.getOwner();
		if (owner == null)
			throw new ExceptionSmokeBasic("Owner is not set. Contact Support!");
		else
		{
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Please get " + owner.getName() + " and have them input their login on the next screen.");
			
			userInputted = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogLicenseAgreementConsent.class);
			
			if (userInputted != null && userInputted.isSameUser(owner) == false)
				userInputted = null; //INVALIDATE THEM SINCE THEY ARE NOT THE OWNER.
		}
		
		return userInputted;
	}

	/**
	 * The id is the hash of the class simple name, so renaming a dialog class changes its function
	 * id and its stored access.
	 */
	public static int getAccessFunctionId(Class<? extends SMoKEDialog> c)
	{
		String s = c.getSimpleName();
		return getAccessFunctionIdForString(s);
	}

	// Same hash as String.hashCode(), 0 for null.
	public static int getAccessFunctionIdForString(String s)
	{
		int h = 0;
		if (s != null)
		{
			if (s.length() > 0) 
			{
				char val[] = s.toCharArray();
				if (h == 0 && val.length > 0) 
				{
					char val1[] = val;
					for (int i = 0; i < val.length; i++) 
					{
						// Int arithmetic wraps on overflow. Example: "AB" gives 65 after 'A', then
						// 31 * 65 + 66 = 2081.
						h = 31 * h + val1[i];
					}   
				}
			}
		}

		return h;
	}

	/**
	 * CURRENT_USER is the active user that getUser calls may reuse. A non-null
	 * SINGLE_USER_ACTIVE_UNTIL marks a single-user session: promptForUser skips the login until
	 * that time, and setCurrentUser(null) cannot clear the user.
	 */
	private static HBUser CURRENT_USER = null;
	private static DateTime SINGLE_USER_ACTIVE_UNTIL = null;
	
	public static HBUser getUserUseActiveUserButDontSetActiveUser(Class<? extends SMoKEDialog> c)
	{
		return getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(c));
	}

	public static HBUser getUserUseActiveUserButDontSetActiveUser(SMoKEDialog dialog)
	{
		return getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(dialog.getClass()));
	}

	/**
	 * Reuses CURRENT_USER when set, re-checking its access for the function; after a fresh login
	 * no messages, to-do items or issue reports are checked.
	 */
	public static HBUser getUserUseActiveUserButDontSetActiveUser(int functionId)
	{
		boolean useActiveUserIfAlreadySet = true;
		boolean suppressClockedInNotification = false;
		boolean checkMessagesToDoListAndIssueReports = false;
			boolean forceToCheckMessagesToDoListAndIssueReports = false;
		return getUser(functionId, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}

	/**
	 * Prompts unless a single-user session covers the function, suppresses the clocked-in
	 * notification, and after a login checks messages, to-do items and issue reports when online.
	 */
	public static HBUser getUserDontUseActiveUserAndDontSetActiveUser(int functionId)
	{
		boolean useActiveUserIfAlreadySet = false;
		boolean suppressClockedInNotification = true;
		boolean checkMessagesToDoListAndIssueReports = true;
		boolean forceToCheckMessagesToDoListAndIssueReports = false;
		return getUser(functionId, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}

	/**
	 * Prompts on ACCESS_FUNCTION_ID_MAIN_WINDOW instead of a dialog's own function id, with the
	 * default flags of getUser.
	 */
	public static HBUser getUserNoSecurityCheck()
	{
		return getUser(ACCESS_FUNCTION_ID_MAIN_WINDOW);
	}
	
	/**
	 * As getUserNoSecurityCheck, but the clocked-in notification is suppressed.
	 */
	public static HBUser getUserNoSecurityCheckIgnoreClockIn()
	{
		boolean useActiveUserIfAlreadySet = false;
		boolean suppressClockedInNotification = true;
		boolean checkMessagesToDoListAndIssueReports = false;
		boolean forceToCheckMessagesToDoListAndIssueReports = false;
		return getUser(ACCESS_FUNCTION_ID_MAIN_WINDOW, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}

	public static HBUser getUserDontPromptToClockInOrCheckAnything(Class<? extends SMoKEDialog> c)
	{
		return getUserDontPromptToClockInOrCheckAnything(SystemAccess.getAccessFunctionId(c));
	}

	public static HBUser getUserDontPromptToClockInOrCheckAnything(SMoKEDialog dialog)
	{
		return getUserDontPromptToClockInOrCheckAnything(SystemAccess.getAccessFunctionId(dialog.getClass()));
	}

	/**
	 * Never reuses CURRENT_USER and suppresses the clocked-in notification, with no follow-up
	 * checks.
	 */
	public static HBUser getUserDontPromptToClockInOrCheckAnything(int functionId)
	{
		boolean useActiveUserIfAlreadySet = false;
		boolean suppressClockedInNotification = true;
		boolean checkMessagesToDoListAndIssueReports = false;
		boolean forceToCheckMessagesToDoListAndIssueReports = false;
		return getUser(functionId, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}
	
	public static HBUser getUser(Class<? extends SMoKEDialog> c)
	{
		return getUser(SystemAccess.getAccessFunctionId(c));
	}

	public static HBUser getUser(SMoKEDialog dialog)
	{
		return getUser(SystemAccess.getAccessFunctionId(dialog.getClass()));
	}

	/**
	 * Default flags: never reuse CURRENT_USER, show the clocked-in notification and run no
	 * follow-up checks.
	 */
	public static HBUser getUser(int functionId)
	{
		boolean useActiveUserIfAlreadySet = false;
		boolean suppressClockedInNotification = false;
		boolean checkMessagesToDoListAndIssueReports = false;
		boolean forceToCheckMessagesToDoListAndIssueReports = false;
		return getUser(functionId, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}

	public static HBUser getUser(Class<? extends SMoKEDialog> c, boolean useActiveUserIfAlreadySet, boolean suppressClockedInNotification, 
			boolean checkMessagesToDoListAndIssueReports, boolean forceToCheckMessagesToDoListAndIssueReports)
	{
		return getUser(SystemAccess.getAccessFunctionId(c), useActiveUserIfAlreadySet, suppressClockedInNotification, 
				checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}

	public static HBUser getUser(SMoKEDialog dialog, boolean useActiveUserIfAlreadySet, boolean suppressClockedInNotification, 
			boolean checkMessagesToDoListAndIssueReports, boolean forceToCheckMessagesToDoListAndIssueReports)
	{
		return getUser(SystemAccess.getAccessFunctionId(dialog.getClass()), useActiveUserIfAlreadySet, suppressClockedInNotification, 
				checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}
	
	/**
	 * Never makes the returned user the active user.
	 */
	public static HBUser getUser(int functionId, boolean useActiveUserIfAlreadySet, boolean suppressClockedInNotification, 
			boolean checkMessagesToDoListAndIssueReports, boolean forceToCheckMessagesToDoListAndIssueReports)
	{
		return getUserAndSetActive(functionId, false, useActiveUserIfAlreadySet, suppressClockedInNotification, 
				checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
	}

	/**
	 * With useActiveUserIfAlreadySet and a CURRENT_USER, that user is re-checked for the function
	 * instead of prompting. On denial processFailure may still allow; otherwise null is returned
	 * and setCurrentUser(null) runs, which leaves CURRENT_USER in place during a single-user
	 * session. A newly prompted user becomes active only when setActiveUser is true.
	 */
	public static HBUser getUserAndSetActive(int functionId, boolean setActiveUser, boolean useActiveUserIfAlreadySet, boolean suppressClockedInNotification, 
			boolean checkMessagesToDoListAndIssueReports, boolean forceToCheckMessagesToDoListAndIssueReports)
	{
		HBUser u = null;
		if (useActiveUserIfAlreadySet)
			u = CURRENT_USER;

		if (u == null)
		{
			u = promptForUser(functionId, suppressClockedInNotification, 
					checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
			if (u != null && setActiveUser)
				setCurrentUser(u);
		}
		else
		{
			HBAccess a = SystemAccess.allowed(functionId, u);
			if (a.isTrue() == false)
			{
				boolean allow = HBAccess.processFailure(a);
				if (allow == false)
				{
					u = null;
					setCurrentUser(null);
				}				
			}
		}

		return u;
	}
	
	/**
	 * An unexpired single-user session skips the login dialog for functions that user may access. When BYPASS_LOGIN is set, the owner
	 * is returned without any prompt.
	 */
	private static HBUser promptForUser(int functionId, boolean suppressClockedInNotification, 
			boolean checkMessagesToDoListAndIssueReports, boolean forceToCheckMessagesToDoListAndIssueReports)
	{
		Component parentWindow = SmokeUtils.getActiveWindow();
		HBUser u = null;

		// Reuse needs an active user, a session expiry still in the future, and either a temporary
		// grant for this function or a normal allowed() pass. Example: a session ending at 14:00
		// skips the dialog at 13:59 for a granted function, but the dialog shows at 14:01.
		if (CURRENT_USER != null && SINGLE_USER_ACTIVE_UNTIL != null && SINGLE_USER_ACTIVE_UNTIL.isAfter(new DateTime())
				&& (CURRENT_USER.isTempAccessGranted(functionId) || SystemAccess.allowed(functionId, CURRENT_USER).isTrue()))
			u = CURRENT_USER;
		else
		{
			// BYPASS_LOGIN returns the owner for every function with no access check.
			if (Constants.BYPASS_LOGIN)
				u = SystemAccess.getOwner();
			else
			{
				DialogLogin dl = new DialogLogin(functionId);
				dl.setLocationRelativeTo(parentWindow);
				if (suppressClockedInNotification)
					dl.suppressClockedInNotification();
				dl.setVisible(true);
				u = dl.getUserForDialog();
				// A cancelled login returns null and skips the follow-up checks.
				if (u != null)
				{
					if (checkMessagesToDoListAndIssueReports)
					{
						// Checks run only when online, and the force flag is passed to each.
						if (SmokeUtils.isConnectedToInternet())
						{
							SmokeUtils.checkMessages(parentWindow, u, forceToCheckMessagesToDoListAndIssueReports);
							SmokeUtils.checkToDoListItems(u, forceToCheckMessagesToDoListAndIssueReports);
							SmokeUtils.checkIssueReports(parentWindow, u, forceToCheckMessagesToDoListAndIssueReports);
						}
					}
				}
			}
		}

		return u;
	}

	/**
	 * A non-null user always replaces the active user. Null clears it only when no session expiry
	 * is stored, even an expired one.
	 */
	public static void setCurrentUser(HBUser u)
	{
		if (null != u)
		{
			CURRENT_USER = u;
			LOGGER.debug("ACTIVE USER SET " + CURRENT_USER.getEmpId());
		}
		else
		{
			if (SINGLE_USER_ACTIVE_UNTIL == null)
			{
				CURRENT_USER = u;
				LOGGER.debug("ACTIVE USER REMOVED.");
			}
			else
				LOGGER.debug("ACTIVE USER NOT REMOVED DUE TO CURRENT USER BEING SET FOR SESSION.");
		}
	}

	/**
	 * A null user first drops any old expiry so that it can still clear the session, since
	 * setCurrentUser only ignores null once an expiry exists.
	 */
	public static void setSingleUserMode(HBUser user, DateTime when)
	{
		if (user == null)
			SINGLE_USER_ACTIVE_UNTIL = null;
		setCurrentUser(user);
		// The expiry is set after the user, so a non-null user with a null time becomes active and
		// ends any session.
		SINGLE_USER_ACTIVE_UNTIL = when;
	}

	public static HBUser getCurrentUser()
	{
		return CURRENT_USER;
	}

	/**
	 * Offers "Not now" at index 0, the default, and "Get Access" at index 1. Only index 1 runs
	 * processFailure, and its result is returned; any other response returns false.
	 */
	public static boolean showMessageAndProcessAccess(HBAccess a, String message)
	{
		boolean b = false;
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Not now");
		buttons.add("Get Access");
		int fb = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "No access", message, buttons, Integer.valueOf(0));
		if (fb == 1)
			b = HBAccess.processFailure(a);
		
		return b;
	}

	/**
	 * True only for a fixed list of six store ids.
	 */
	public static boolean isBetaSalesTax()
	{
		Store s = SmokeUtils.getStore();
		return s.getId().equals(1) || 
				s.getId().equals(3) || 
				s.getId().equals(35) || 
				s.getId().equals(57) || 
				s.getId().equals(59) || 
				s.getId().equals(13);
	}

	public static boolean isMainStation()
	{
		// Delegates to the current station's own flag.
		return SmokeUtils.getStation().isMainStation();
	}
}
