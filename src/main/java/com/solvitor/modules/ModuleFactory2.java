/*
 * Decides whether this store may use each paid module, and validates the station's license before
 * the application runs. Static caches hold the modules registered to the store, the catalogue of
 * all modules, the ids already cleared, and the ids disabled with a message; load() fills
 * whichever cache is null, and most public methods call it first. The first load also runs the
 * license check, then checks every registered module (registration, expiry, active flag, agreement
 * consent, possibly prompting the owner) and builds invoices. start must run first because it sets
 * STATION_TYPE, which the license check requires on non-dev stations. getModuleInterface maps
 * module ids to billing handlers.
 */
package com.solvitor.modules;

import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlan;
import com.solvitor.modules.backupModule.BackupModuleBilling;
import com.solvitor.modules.moduleGrammarSpellCheck.GrammarSpellCheckModuleBilling;
import com.solvitor.modules.moduleSolvitorBAE.SolvitorBAEModuleBilling;
import com.solvitor.modules.onlineStoreForceStoreSelectionModule.OnlineStoreForceStoreSelectionModuleBilling;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OnlineStoreOrderIntegrationModuleBilling;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundModuleBilling;
import com.solvitor.modules.voiceModule.tools.VoiceModuleBilling;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleUnavailable;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.licensing.Ligero;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogLicenseAgreementConsent;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAbout;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class ModuleFactory2 {

    private static final Logger LOGGER = LogManager.getLogger();

    //DO NOT CACHE PERMANENTLY
    private static HashMap<Integer, ModuleForStore> modulesForStore = null;

    /**
     * Ids that passed allowModuleToBeUsedThrowException this session; a hit skips all further
     * checks for that id. Replaced with an empty set whenever either cache is rebuilt, so a reload
     * makes every module clear again.
     */
    private static HashSet<Integer> modulesCleared = new HashSet<>();

    /**
     * Ids disabled through disableModule, mapped to the message for the user. These ids are
     * refused even if already cleared, and load never empties this map; only the system-manager
     * reload does.
     */
    private static HashMap<Integer, String> modulesDisabled = new HashMap<>();

    /**
     * Module catalogue keyed by id: three local entries with negative ids plus whatever the global
     * database returns.
     */
    private static HashMap<Integer, Module> allModules = null;

    /**
     * Set by start; checkLic throws while this is null unless the station is a dev station.
     */
    public static Integer STATION_TYPE = null;

    /**
     * If validUntil is still null after the load, the user is told and the process exits with -1.
     */
    public static void start(SplashScreen splash, int stationType) {
        STATION_TYPE = stationType;
        load(splash, null);
        if (validUntil == null) {
            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Invalid License.");
            splash.setTask("Invalid License...");
            try {
                // Keeps the splash message visible for about four seconds; an interrupt only
                // prints the trace and the exit still follows.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.exit(-1);
        }
    }

    /**
     * With both caches filled, this only repeats the license and billing check, and only while
     * validUntil is null.
     */
    private static void load() {
        load(null, null);
    }

    /**
     * When true, both allowModuleToBeUsed methods return true for every id without reading the
     * caches. This flag is separate from isSystemManager, which is the one load consults.
     */
    private static boolean sysManager = false;

    public static void setAsSystemManager() {
        sysManager = true;
    }

    /*
        Clears all cached module data and reloads it for the given store.
     */
    public static void reloadForSystemManagerONLY_NEVER_CALL_BUT_ONE_PLACE(Integer storeId) {
        // Makes every module check triggered during the following load pass.
        setAsSystemManager();//just in case
        // Nulling both caches and resetting both sets makes load rebuild everything and drops all
        // disabled messages.
        modulesForStore = null;
        allModules = null;
        modulesCleared = new HashSet<>();
        modulesDisabled = new HashMap<>();
        // Passing storeId makes load query this store rather than SmokeUtils.getStoreId(true).
        load(null, storeId);
    }

    /**
     * Each stage runs only when its cache is null, so repeated calls are cheap. A rebuild resets
     * modulesCleared, so modules must clear again afterward.
     */
    private static void load(SplashScreen splash, Integer storeId) {
        if (splash != null)
            splash.setTask("Loading Modules For Store...");
        if (modulesForStore == null) {
            // Unless doNotCheckLicenses ran, rebuilding the store cache clears validUntil so the
            // license check below runs again.
            if (!isSystemManager) {
                validUntil = null;
            }
            modulesCleared = new HashSet<>();
            modulesForStore = new HashMap<>();
            // Offline, or with no global database, the map stays empty rather than null, so it is
            // not refetched; every uncleared module then fails as not registered (ERR-MOD-124).
            if (SmokeUtils.isConnectedToInternet()) {
                DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
                if (storeId == null) {
                    storeId = SmokeUtils.getStoreId(true);
                }
                if (db != null) {
                    modulesForStore = db.getModulesForStore(storeId);
                }
            } else {
                LOGGER.error("NO INTERNET CONNECTION - NO ACCESS TO PAID MODULES");
                JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>No internet connection! <br><br>No access to paid modules.");
            }
        }
        if (allModules == null) {
            if (splash != null)
                splash.setTask("Loading All Available Modules For Store...");
            if (!isSystemManager) {
                validUntil = null;
            }
            modulesCleared = new HashSet<>();
            allModules = new HashMap<>();
            // These three entries exist even offline, so names and invoice prefixes resolve for
            // them; putAll runs afterward, so a database module with the same id would replace
            // one.
            allModules.put(-1, new Module(-1, "MISCELLANEOUS", "Miscellaneous", "MISC", "Miscellanous", true, new HashMap<>()));
            allModules.put(-2, new Module(-2, "SMS-CURRENT-USAGE", "SMS Module - Current Usage", "SMS-CURRENT", "SMS Module - Current Usage Invoice Preview", true, new HashMap<>()));
            allModules.put(-3, new Module(-3, "SUPPLIES", "Supplies", "SUP", "Supplies Invoice", true, new HashMap<>()));
            if (SmokeUtils.isConnectedToInternet()) {
                DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
                if (db != null) {
                    allModules.putAll(db.getModules(null, null));
                }
            }
            LOGGER.info("ALL MODULES");
            for (Module m : allModules.values()) {
                LOGGER.info(m.getId() + " -> " + m.getModuleName() + " | " + m.getModuleDisplayName());
            }
            LOGGER.info("MODULES FOR STORE");
            // Store modules whose id is missing from the catalogue are logged as unknown instead
            // of failing.
            for (ModuleForStore mfs : modulesForStore.values()) {
                Module m = allModules.get(mfs.getModuleId());
                if (m == null) {
                    LOGGER.info(mfs.getModuleId() + " -> UNKNOWN MODULE");
                    continue;
                }
                LOGGER.info(m.getId() + " -> " + m.getModuleName() + " | " + m.getModuleDisplayName());
            }
        }
        // checkLic sets validUntil before the per-module loop, so the load calls made inside that
        // loop do not start this check again. A thrown ExceptionSmokeBasic is shown and logged,
        // not rethrown, leaving validUntil null.
        if (validUntil == null) {//do this only ONCE
            try {
                if (splash != null)
                    splash.setTask("Checking License Agreements & Billing...");
                checkLicenseAgreementsAndInvoices();
                if (splash != null)
                    splash.setTask("License Agreements & Billing Validated!");
            } catch (ExceptionSmokeBasic ex) {
                JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), ex.getMessage());
                LOGGER.error(ex.getMessage());
            }
        }
        // Still null means the check failed or threw; start exits after this message.
        if (validUntil == null) {
            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Invalid " + SMoKEMetaData.getSystemName() + " License");
        }
    }

    /**
     * Non-throwing entry point. A disabled id yields null and ends as false, a cleared id returns
     * true, and anything else goes through the full check with exceptions on; a thrown refusal is
     * logged and leaves the result false.
     */
    public static boolean allowModuleToBeUsed(Integer moduleId) {
        Boolean available = null;
        if (sysManager) {
            available = true;
        } else {
            LOGGER.info("Checking Module Compliance -> [" + moduleId + "]");
            available = isModuleClearedOrDisabled_NULL_IF_DISABLED(moduleId);
            if (available != null && !available) {
                try {
                    available = allowModuleToBeUsedThrowException(moduleId, true);
                } catch (ExceptionSolvitorBAEModuleUnavailable e) {
                    LOGGER.info(e.getMessage());
                    LOGGER.info("Contact " + SMoKEMetaData.getSystemName() + " Support if you want this module.");
                }
            }
        }
        if (available == null) available = false;
        return available;
    }

    /**
     * Overwrites any earlier message for the id; later checks refuse it and getReasonForDisabled
     * returns this message. Every call logs the whole disabled set, using ModuleFactory for names.
     */
    public static void disableModule(int moduleId, String messageToUser) {
        modulesDisabled.put(moduleId, messageToUser);
        LOGGER.info("MODULE DISABLED -> " + ModuleFactory.getModuleName(moduleId));
        LOGGER.info("ALL MODULES DISABLED");
        for (Map.Entry<Integer, String> e : modulesDisabled.entrySet()) {
            LOGGER.info("MODULE DISABLED -> " + ModuleFactory.getModuleName(e.getKey()));
            LOGGER.info("  REASON: " + e.getValue());
        }
    }

    /**
     * Order of checks: disabled gives false with no exception even when throwException is set;
     * cleared gives true; then not registered (ERR-MOD-124), expired (ERR-MOD-125), inactive
     * (ERR-MOD-126), and finally agreement consent. With throwException false those failures just
     * return false. Only a true result is added to modulesCleared.
     */
    public static boolean allowModuleToBeUsedThrowException(Integer moduleId, boolean throwException) throws ExceptionSolvitorBAEModuleUnavailable {
        load();
        Boolean available = null;
        if (sysManager) {
            available = true;
        } else {
            available = isModuleClearedOrDisabled_NULL_IF_DISABLED(moduleId);
            if (available != null && !available) {
                ModuleForStore mfs = modulesForStore.get(moduleId);
                Module module = allModules.get(moduleId);
                String moduleName = "MODULE " + moduleId;
                if (module != null) {
                    moduleName = module.getModuleDisplayName();
                }
                if (mfs == null) {
                    if (throwException) {
                        throw new ExceptionSolvitorBAEModuleUnavailable(moduleName + " - Module is not registered to store. Contact Support! ERR-MOD-124");
                    }
                } else {
                    DateTime now = new DateTime();
                    // A null expiration date means the record never expires. Expiry is tested
                    // before the active flag, so a record that is both expired and inactive
                    // reports as expired.
                    if (mfs.getExpirationDate() != null && now.isAfter(mfs.getExpirationDate())) {
                        if (throwException) {
                            throw new ExceptionSolvitorBAEModuleUnavailable(moduleName + " - Module has expired. Contact Support! ERR-MOD-125");
                        }
                    } else if (!mfs.isActive()) {
                        if (throwException) {
                            throw new ExceptionSolvitorBAEModuleUnavailable(moduleName + " - Module is registered but not active. Contact Support! ERR-MOD-126");
                        }
                    } else {
                        // May show dialogs, prompt for the owner's login, rewrite the module
                        // record, or end the process.
                        available = allAgreementsAcknowledgedForModule(moduleId);
                    }
                }
                // available cannot be null here: this branch is entered only when it is false, and
                // it is only reassigned from a primitive boolean.
                if (available) {
                    modulesCleared.add(moduleId);
                }
            }
            if (available == null) available = false;
        }
        return available;
    }

    /**
     * Three-way result: null when disabled, true when already cleared, false when neither. Callers
     * refuse on null and run the full check on false.
     */
    private static Boolean isModuleClearedOrDisabled_NULL_IF_DISABLED(Integer moduleId) {
        Boolean available = !modulesDisabled.containsKey(moduleId);
        if (!available) {
            available = null;//this module is disabled
        } else if (available) {
            available = modulesCleared.contains(moduleId);//check for already cleared
        }
        return available;
    }

    /**
     * Exceptions from checkLic reach load. Only with a valid license are the store's modules
     * checked one by one, support alerted for failures or unknown ids, and invoices built.
     */
    private static void checkLicenseAgreementsAndInvoices() throws ExceptionSmokeBasic {
        checkLic();
        if (validUntil != null) {
            for (ModuleForStore mfs : modulesForStore.values()) {
                if (mfs.getModuleId() == 2) {
                    LOGGER.info("TEST");
                }
                Module m = ModuleFactory2.allModules.get(mfs.getModuleId());
                if (m != null) {
                    LOGGER.info("Checking License Agreements -> [" + m.getId() + "] " + m.getModuleName() + " | " + m.getModuleDisplayName());
                    LOGGER.info("Checking License Agreements -> [" + m.getId() + "] " + m.getModuleName() + " | " + m.getModuleDisplayName());
                    // Uses the non-throwing variant so one failing module does not stop the loop;
                    // each failure is texted to support instead.
                    boolean success = ModuleFactory2.allowModuleToBeUsed(m.getId());
                    LOGGER.info("Checking License Agreements -> [" + m.getId() + "] " + m.getModuleName() + " | " + m.getModuleDisplayName() + " -> " + success);
                    if (!success) {
                        SmokeUtils.sendTextMessageToSupport("MODULE NOT SUCCESSFULLY LOADED", "Store: " + SmokeUtils.getStore().getName() + " [" + SmokeUtils.getStoreId() + "]\r\n" + "Module:" + m.getModuleDisplayName() + " [" + m.getId() + "] Fix immediately! License Agreements?");
                    }
                } else {
                    // A registered id missing from the catalogue logs the lookups and alerts
                    // support with the module id and record id; the loop then continues.
                    Module m2 = ModuleFactory2.allModules.get(mfs.getModuleId());
                    Module m3 = ModuleFactory2.allModules.get(2);
                    LOGGER.info(m);
                    LOGGER.info(m2);
                    LOGGER.info(m3);
                    SmokeUtils.sendTextMessageToSupport("MODULE ID NOT VALID", "Store: " + SmokeUtils.getStore().getName() + " [" + SmokeUtils.getStoreId() + "]\r\n" + "Module Id " + mfs.getModuleId() + "\r\nModule For Store Id:\r\n" + mfs.getId() + "\r\n" + "Module not found! Fix!");
                }
            }
            // Runs only after every registered module has been checked.
            StoreSupportPlan.buildNeededInvoices();
            LOGGER.info("ALL MODULE INVOICES ARE UP TO DATE");
        }
    }

    /**
     * Marks the existing record inactive with status 4 and appends notes such as "Owner Rejected -
     * <agreement name> [<id>] Not Accepted". With no record, it creates an inactive status-4
     * record instead.
     */
    private static void moduleLicensesNotAccepted(LicenseAgreement licenseAgreement, String notes) {
        ModuleForStore mfs = modulesForStore.get(licenseAgreement.getModuleId());
        notes = notes + " - " + licenseAgreement.getName() + " [" + licenseAgreement.getId() + "] Not Accepted";
        if (mfs != null) {
            mfs.setActive(false);
            mfs.setStatus(4);
            mfs.appendNotes(notes);
        } else {
            DateTime now = new DateTime();
            // The sixth argument, which changeModule fills with the expiration date, is set to now
            // here.
            mfs = new ModuleForStore(null, 4, SmokeUtils.getStoreId(), licenseAgreement.getModuleId(), now, now, now + " - Module Linked To Store<br>" + notes, false);
        }
        mfs.updateOrInsert(SmokeUtils.getDatabaseGlobal());
        // Forces a refetch of the saved state. Unless isSystemManager is set, the rebuild also
        // clears validUntil, so load reruns the full license and agreement check. The caller's
        // loop keeps iterating the old map, because the cache is replaced, not mutated.
        modulesForStore = null;//reload
        load();
    }

    /**
     * Public upsert of this store's record for a module. load runs first so an existing record is
     * found and updated; otherwise a new record is created with the given values and a "Module
     * Linked To Store" note. The reload after saving resets modulesCleared, so the new state
     * applies on the next check.
     */
    public static void changeModule(int moduleId, DateTime expirationDate, Integer status, boolean active, String notes) {
        load();
        ModuleForStore mfs = modulesForStore.get(moduleId);
        if (mfs != null) {
            mfs.setActive(active);
            mfs.setExpirationDate(expirationDate);
            mfs.setStatus(status);
            mfs.appendNotes(notes);
        } else {
            DateTime now = new DateTime();
            mfs = new ModuleForStore(null, status, SmokeUtils.getStoreId(), moduleId, now, expirationDate, now + " - Module Linked To Store<br>" + notes, active);
        }
        mfs.updateOrInsert(SmokeUtils.getDatabaseGlobal());
        modulesForStore = null;//reload
        load();
    }

    /**
     * Agreements for the module from the global database, keyed by agreement id; callers match
     * acknowledgements through getLicenseAgreementId.
     */
    private static LinkedHashMap<Integer, LicenseAgreement> getLicenseAgreements(Integer moduleId) {
        LinkedHashMap<Integer, LicenseAgreement> licenseAgreements = SmokeUtils.getDatabaseGlobal().getLicenseAgreements(moduleId);
        return licenseAgreements;
    }

    /**
     * For each agreement, in map order, fetches this store's acknowledgement or falls back to
     * LicenseAgreement.setInitialNotificationForStore. The grace-period check below reads that
     * acknowledgement's first-notification time. With onlyThoseNotAcknowledged set, completed
     * acknowledgements are left out.
     */
    private static LinkedList<LicenseAgreementAcknowledgement> getLicenseAgreementAcknoledgementsForModule(Integer moduleId, boolean onlyThoseNotAcknowledged) {
        LinkedList<LicenseAgreementAcknowledgement> laas = new LinkedList<>();
        LinkedHashMap<Integer, LicenseAgreement> licenseAgreements = getLicenseAgreements(moduleId);
        for (LicenseAgreement la : licenseAgreements.values()) {
            LicenseAgreementAcknowledgement laa = SmokeUtils.getDatabaseGlobal().licenseAgreementAcknowledgementsGetForStore(la, SmokeUtils.getStoreId());
            if (laa == null) {
                laa = LicenseAgreement.setInitialNotificationForStore(la, SmokeUtils.getStoreId());
            }
            if (onlyThoseNotAcknowledged) {
                if (!laa.isComplete()) {
                    laas.add(laa);
                }
            } else {
                laas.add(laa);
            }
        }
        return laas;
    }

    /**
     * The owner-availability answer for the session; null until asked, so the owner question
     * appears at most once.
     */
    private static Boolean ownerIsAround = null;

    /**
     * Looks up open agreements for the module. If the owner confirms and logs in, each agreement
     * is shown for consent; otherwise the seven-day grace period is enforced. The result is
     * recounted from the database at the end, so agreements accepted in the dialogs count.
     */
    private static boolean allAgreementsAcknowledgedForModule(Integer moduleId) {
        boolean exitWhenDone = false;
        HBUser owner = SystemAccess.getOwner();
        // Without an owner only a message is shown; the final recount then decides the result from
        // what is already acknowledged.
        if (owner == null) {
            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Contact Support to identify the Owner of this store. ERR: OWNER-209");
        } else {
            DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
            LinkedHashMap<Integer, LicenseAgreement> licenseAgreements = getLicenseAgreements(moduleId);
            LinkedList<LicenseAgreementAcknowledgement> laas = getLicenseAgreementAcknoledgementsForModule(moduleId, true);
            if (laas.size() > 0) {//there are unacknowledged agreements
                HBUser u = null;
                if (isOwnerIsAround()) {
                    JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Please get " + owner.getName() + " and have them input their login on the next screen.");
                    u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogLicenseAgreementConsent.class);
                }
                // Another user's login does not count. A No answer, a cancelled login or a
                // different user falls through to the grace-period branch.
                if (u != null && u.isSameUser(owner)) {//the owner has logged in
                    for (LicenseAgreementAcknowledgement laa : laas) {
                        LicenseAgreement licenseAgreement = licenseAgreements.get(laa.getLicenseAgreementId());
                        DialogLicenseAgreementConsent d = new DialogLicenseAgreementConsent(u, licenseAgreement, laa);
                        d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                        d.setVisible(true);
                        // Re-read after the dialog, because consent is stored by the dialog and
                        // the local acknowledgement is stale.
                        laa = dbSupport.licenseAgreementAcknowledgementsGetForStore(licenseAgreement, SmokeUtils.getStoreId());
                        if (!laa.isComplete()) {
                            // Refusing a system agreement exits after the loop, so the remaining
                            // agreements are still shown first. Refusing a module agreement
                            // disables only that module.
                            if (licenseAgreement.isSystem()) {
                                JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>License Agreement not accepted therefore " + SMoKEMetaData.getSystemName() + " is not accessible.</html>");
                                exitWhenDone = true;
                            } else {
                                moduleLicensesNotAccepted(licenseAgreement, "Owner Rejected");
                            }
                        }
                    }
                } else {
                    //Owner is not around and there are unacknowledged notices
                    //Check 7 Days
                    LOGGER.info("Owner is not available.");
                    for (LicenseAgreementAcknowledgement laa : laas) {
                        DateTime firstNotification = null;
                        firstNotification = laa.getFirstNotification();
                        // Example: a first notification 10 days ago falls before now minus 7 days
                        // and is enforced. One 3 days ago shows nothing, but the agreement stays
                        // open, so the final recount still returns false.
                        DateTime sevenDaysAgo = new DateTime().minusDays(7);
                        // Relies on every open acknowledgement having a first-notification time.
                        if (firstNotification.isBefore(sevenDaysAgo)) {
                            LicenseAgreement licenseAgreement = licenseAgreements.get(laa.getLicenseAgreementId());
                            LOGGER.error("License Agreement not accepted.");
                            LOGGER.error("Name: " + licenseAgreement.getName());
                            LOGGER.error("First notification was on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(firstNotification.getMillis()) + ".");
                            LOGGER.error("Seven day grace period has expired.");
                            String message = "<html>" + licenseAgreement.getName() + " License Agreement not accepted.<br><br>First notification was on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(firstNotification.getMillis()) + ".<br><br>Seven day grace period has expired.";
                            if (licenseAgreement.isSystem()) {
                                message += ("<br><br>Exiting System!");
                                exitWhenDone = true;
                            } else {
                                moduleLicensesNotAccepted(licenseAgreement, "Seven Day Grace Period is Over");
                                message += ("<br><br>Module disabled.");
                            }
                            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), message + "</html>");
                        }
                    }
                }
            }
        }
        // Deferred until every agreement is processed, so all dialogs appear before the exit.
        if (exitWhenDone) {
            System.exit(-1);
        }
        // Recomputed from the database so consents recorded during the dialogs count.
        LinkedList<LicenseAgreementAcknowledgement> laasRemaining = getLicenseAgreementAcknoledgementsForModule(moduleId, true);
        return laasRemaining.size() == 0;
    }

    /**
     * License expiry; null means unchecked or invalid, which start and load treat as an invalid
     * license.
     */
    private static DateTime validUntil = null;

    /**
     * Dev stations get one year without any lookup. Otherwise the check needs STATION_TYPE. It
     * runs only when validUntil is null or past, and reads the global station config. A missing
     * config or a suspended non-dev config throws; otherwise stationLocated sets the expiry.
     */
    private static void checkLic() throws ExceptionSmokeBasic {
        if (Utils.isThisStationDev()) {
            validUntil = new DateTime().plusYears(1);
        } else {
            if (STATION_TYPE == null) {
                throw new ExceptionSmokeBasic("STATION TYPE IS NULL. CONTACT SUPPORT! ERR-MF-143");
            }
            DateTime now = new DateTime();
            // Example: a validUntil still in the future skips the lookup and keeps its value.
            if (validUntil == null || ((validUntil != null) && (now.isAfter(validUntil)))) {
                Station station = SmokeUtils.getStation();
                DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
                LOGGER.info("Checking license...");
                if (dbSupport != null) {
                    StationConfig stationConfig = dbSupport.stationConfigGet(station);
                    if (stationConfig == null) {
                        stationConfigNotFound(station, dbSupport);
                    } else {
                        // A config marked dev is treated as located even when suspended.
                        if (stationConfig.isSuspended() && !stationConfig.isDev()) {
                            stationConfigSuspended(stationConfig, station, dbSupport);
                        } else {
                            stationLocated(stationConfig, station, dbSupport);
                        }
                    }
                } else {
                    // Without the global database the station gets one hour of validity so startup
                    // proceeds.
                    validUntil = new DateTime().plusHours(1);
                }
            }
        }
    }

    /**
     * Compares Ligero.generateKey with the value stored locally for the station; Ligero.isValid
     * returns the expiry or null. If fewer than 7 whole days remain, updateLocalLicense supplies a
     * new expiry. Example: 6 days 23 hours counts as 6 and renews; 30 keeps the current one.
     */
    private static void stationLocated(StationConfig stationConfig, Station station, DatabaseAccessGlobal dbSupport) throws ExceptionSmokeBasic {
        LOGGER.info("Station Located!");
        LOGGER.info("Station Found Globally...");
        LOGGER.info(stationConfig.getStationIdentifyingString());
        LOGGER.info("Station Found Locally...");
        LOGGER.info(station.getStationIdentifyingString());
        LOGGER.info("Validating License...");
        LOGGER.info("Expected Station Type Id: " + STATION_TYPE);
        if (STATION_TYPE != null) {
            LOGGER.info("Expected Station Type: " + SMoKEMetaData.getStationType(STATION_TYPE));
        }
        LOGGER.info("GENERATING LICENSE KEY");
        String key = Ligero.generateKey();
        LOGGER.info("KEY: " + key);
        String encLocal = SmokeUtils.getDB().getLigero(station);
        LOGGER.info("ENCRYPTION LOCAL: " + encLocal);
        validUntil = Ligero.isValid(key, encLocal);
        LOGGER.info("LICENSE GOOD UNTIL " + (validUntil == null ? "null" : Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(validUntil.getMillis())));
        if (validUntil != null) {
            int days = Days.daysBetween(new DateTime(), validUntil).getDays();
            LOGGER.info("VALID FOR " + days + " DAYS.");
            if (days < 7) {
                validUntil = Ligero.updateLocalLicense(key, station);
            }
        }
        // Runs even when validUntil is null, so the About dialog and the heartbeat are always
        // updated.
        DialogAbout.setExpiration(validUntil);
        LOGGER.info("UPDATING GLOBAL HEARTBEAT");
        stationConfig.setLastOnline(new DateTime());
        stationConfig.updateOrInsert(dbSupport);
    }

    /**
     * Texts support the suspension reason, store, station, computer and phone numbers, then throws
     * with the suspension details. load shows that message, validUntil stays null, and start
     * exits.
     */
    private static void stationConfigSuspended(StationConfig stationConfig, Station station, DatabaseAccessGlobal dbSupport) throws ExceptionSmokeBasic {
        LOGGER.info("Station Suspended. " + station.getStationIdentifyingString());
        StringBuffer sb = new StringBuffer();
        sb.append("STATION SUSPENDED!");
        sb.append("\n");
        sb.append("REASON: " + stationConfig.getSuspendedDetails());
        sb.append("\n");
        sb.append("\n");
        sb.append("[" + station.getStoreId() + "] " + station.getStore().getName());
        sb.append("\n");
        sb.append("Station: ");
        sb.append("[" + station.getId() + "] " + station.getStationName());
        sb.append("\n");
        sb.append("Computer: ");
        sb.append(station.getComputerName());
        sb.append("\n");
        sb.append("\n");
        sb.append("Business: ");
        sb.append(station.getStore().getStorePhoneNumber());
        sb.append("\n");
        sb.append("Cell: ");
        sb.append(station.getStore().getStoreCellNumber());
        LinkedHashSet<String> to = new LinkedHashSet<>();
        to.add(Constants.KOSTA_CELL_EMAIL_LONG);
        MessageExternal email = new MessageExternal(false, to, null, null, "STATION SUSPENDED!", sb.toString());
        SmokeUtils.sendTextMessageToSupport(email);
        throw new ExceptionSmokeBasic(stationConfig.getSuspendedDetails());
    }

    /**
     * Sends the same style of alert, saves a new StationConfig from StationConfig.createNew, then
     * throws with code 22. validUntil stays null, so start exits.
     */
    private static void stationConfigNotFound(Station station, DatabaseAccessGlobal dbSupport) throws ExceptionSmokeBasic {
        LOGGER.error("Station Config not found. " + station.getStationIdentifyingString());
        StringBuffer sb = new StringBuffer();
        sb.append("STATION SUSPENDED!");
        sb.append("\nThis should never happen! Check code!\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("Store: ");
        sb.append("[" + station.getStoreId() + "] " + station.getStore().getName());
        sb.append("\n");
        sb.append("Station: ");
        sb.append("[" + station.getId() + "] " + station.getStationName());
        sb.append("\n");
        sb.append("Computer: ");
        sb.append(station.getComputerName());
        sb.append("\n");
        sb.append("\n");
        sb.append("Business: ");
        sb.append(station.getStore().getStorePhoneNumber());
        sb.append("\n");
        sb.append("Cell: ");
        sb.append(station.getStore().getStoreCellNumber());
        LinkedHashSet<String> to = new LinkedHashSet<>();
        to.add(Constants.KOSTA_CELL_EMAIL_LONG);
        MessageExternal email = new MessageExternal(false, to, null, null, "STATION SUSPENDED!", sb.toString());
        SmokeUtils.sendTextMessageToSupport(email);
        StationConfig sc = StationConfig.createNew();
        sc.updateOrInsert(dbSupport);
        throw new ExceptionSmokeBasic("Station suspended! Contact Support with Code 22");
    }

    /**
     * Any answer other than Yes, including closing the dialog, is stored as false. Callers reach
     * this only after confirming the owner is non-null, which owner.getName() requires.
     */
    private static boolean isOwnerIsAround() {
        if (ownerIsAround == null) {
            HBUser owner = SystemAccess.getOwner();
            int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(),
                    "<html>There is a new license agreement for your store.<br><br>Is " + owner.getName() + " nearby and available?",
                    owner.getName() + " Available?",
                    JOptionPane.YES_NO_OPTION);
            if (fb == JOptionPane.YES_OPTION) {
                ownerIsAround = true;
            } else {
                ownerIsAround = false;
            }
        }
        return ownerIsAround;
    }

    /**
     * Returns null for ids not in the catalogue.
     */
    public static Module getModule(int moduleId) {
        load();
        return allModules.get(moduleId);
    }

    /**
     * Falls back to a fixed message for unknown ids; each call may trigger load.
     */
    public static String getModuleName(Integer moduleId) {
        String name = "UNKNOWN MODULE! Contact Support!";
        Module m = getModule(moduleId);
        if (m != null)
            name = m.getModuleDisplayName();
        return name;
    }

    /**
     * Returns the cached map itself, which the next reload replaces.
     */
    public static HashMap<Integer, ModuleForStore> getModulesForStore() {
        load();
        return modulesForStore;
    }

    /**
     * Falls back to "?ERR?" for ids not in the catalogue.
     */
    public static String getModuleInvoicePrefix(Integer moduleId) {
        String name = "?ERR?";
        Module m = getModule(moduleId);
        if (m != null)
            name = m.getInvoicePrefix();
        return name;
    }

    /**
     * Includes the three local entries; order follows the HashMap and duplicate prefixes are kept.
     */
    public static LinkedList<String> getInvoiceTypePrefixes() {
        load();
        LinkedList<String> prefixes = new LinkedList<>();
        for (Module m : allModules.values()) {
            prefixes.add(m.getInvoicePrefix());
        }
        return prefixes;
    }

    /**
     * Fixed mapping that needs no load. Ids not listed, such as 2, 14, 21, 22 and the negative
     * local ids, return null, so callers must handle null.
     */
    public static ModuleBaseBilling getModuleInterface(int moduleId) {
        switch (moduleId) {
            case 0:
                return new SolvitorBAEModuleBilling();
            case 1:
                return new BackupModuleBilling();
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
            case 20:
            case 24:
            case 25:
                return new ModuleBaseBilling(moduleId);
            case 9:
            case 10:
            case 16:
                return new OnlineStoreOrderIntegrationModuleBilling(moduleId);
            case 13:
                return new RemoveBackgroundModuleBilling();
            case 15:
                return new GrammarSpellCheckModuleBilling();
            case 23:
                return new OnlineStoreForceStoreSelectionModuleBilling();
            case 26:
                return new VoiceModuleBilling();
        }
        return null;
    }

    /**
     * Set by doNotCheckLicenses; stops load from clearing validUntil when caches rebuild. This is
     * separate from sysManager.
     */
    private static boolean isSystemManager = false;

    /**
     * One day of validity makes load skip the license check while validUntil is set, so this must
     * run before the first load to have effect.
     */
    public static void doNotCheckLicenses() {
        isSystemManager = true;
        validUntil = new DateTime().plusDays(1);
    }

    public static void reportOutage(ExceptionSolvitorBAEModuleOutage ex, String functionThrowing) {
        ex.process(functionThrowing);
    }

    /**
     * Returns the stored disable message, or a generic HTML notice naming the module; each
     * getModuleName call may trigger load.
     */
    public static String getReasonForDisabled(int moduleId) {
        String s = modulesDisabled.get(moduleId);
        if (s == null) {
            s = "<html>This store does not have access to the " + getModuleName(moduleId) + ".<br><br>Contact Support if you want access to the " + getModuleName(moduleId) + ".</html>";
        }
        return s;
    }

}
