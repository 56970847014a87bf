/*
 * Loads and caches the point-of-sale program's shared reference data in static fields. That data
 * covers users, brands, cigar attributes, countries, payment and discount types, taxes, tags,
 * message types, receipt text, hookah timers, age and card rules, and the station's credit card
 * device. Nearly every public getter first calls getInstance, which builds the single instance on
 * first use; its constructor runs init, which reads the local database and the property store
 * while a splash screen shows progress. After that, reload rebuilds everything, and the narrower
 * reload, add, update and set methods replace or patch one cache at a time. When the program was
 * started from one of three listed classes, init loads only system accesses, users and the excise
 * tax settings.
 */
package com.solvitor.smoke.pos.common;

import com.solvitor.hellasbae.issueReport.gui.DialogIssueReports;
import com.solvitor.hellasbae.systemmanager.gui.DialogSystemManager;
import com.solvitor.hellasbae.systemmanager.updater.FinalizeInstall;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.help.HelpFile;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.common.printer.labels.LabelDimensions;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.tools.LatLong;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * All state lives in static fields. The instance exists so that constructing it runs init, and a
 * non-null instance is the only marker that loading has already happened.
 */
public class SMoKEMetaData {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Stays null until the first getInstance or reload. Because it is assigned only after the
     * constructor returns, it is still null for the whole of the first init.
     */
    private static SMoKEMetaData instance = null;

    public static final String SYSTEM_NAME_SOLVITOR_BAE = "SolvitorBAE";
    private static final String SYSTEM_NAME_TORO = "TORO";

    private static final String SYSTEM_FULL_NAME_TORO = "TORO - The ONLY Tobacco POS";
    private static final String SYSTEM_FULL_NAME_SOLVITOR_BAE = "SolvitorBAE - Just a damn good POS created by a retailer for retailers...";

    public static final String STATION_TYPE_LEGACY_POS_TERMINAL = "Solvitor BAE";
    public static final String STATION_TYPE_LEGACY_DASHBOARD = "Solvitor BAE Dashboard";

    /**
     * Display names indexed by the STATION_TYPE_* constants below, so each constant's value is the
     * position of its name here. getStationType reads the array directly, so a new type needs both
     * an appended name and a constant with the next index.
     */
    public static final String[] STATION_TYPES = {
            "POS Terminal",
            "Dashboard",
            "Customer Interface",
            "Wholesale",
            "Online Store Kiosk",
            "Quantum"};
    public static final int STATION_TYPE_POS_TERMINAL = 0;
    public static final int STATION_TYPE_DASHBOARD = 1;
    public static final int STATION_TYPE_CUSTOMER_INTERFACE = 2;
    public static final int STATION_TYPE_WHOLESALE = 3;
    public static final int STATION_TYPE_ONLINE_STORE_KIOSK = 4;
    public static final int STATION_TYPE_QUANTUM_PROCESSING = 5;

    /**
     * Loaded in init for every starting class, including the reduced start. The setFET overloads
     * write these fields and then persist them to the property store.
     */
    private static Double FET = null;
    private static Collection<Integer> FETProductTypes = null;
    private static int STORE_INDUSTRY = 0;

    /**
     * Both are filled on first request by getSystemName and getSystemFullName and are not
     * recomputed by those methods afterwards.
     */
    private static String SYSTEM_NAME = null;
    private static String SYSTEM_FULL_NAME = null;

    private static String AGE_RESTRICTION_1_TITLE = null;
    private static Integer AGE_RESTRICTION_1_AGE = null;
    private static String AGE_RESTRICTION_2_TITLE = null;
    private static Integer AGE_RESTRICTION_2_AGE = null;
    /**
     * Keeps 1 when the age_require_carding property is missing or does not parse as an integer.
     */
    private static int MINIMUM_AGE_REQUIRED_CARDING = 1;

    /**
     * Per-function cache filled by getHelpFiles on first request. init never clears it, so entries
     * survive a reload.
     */
    private static HashMap<Integer, LinkedList<HelpFile>> helpFiles = new HashMap<>();

    private static boolean usaepaySaveGatewayResponses = false;

    /**
     * Tag maps by tag type: 0 item, 1 account, 4 wholesale account, 5 inventory entry. The same
     * numbers are passed to db.tagGetAll in init and tested in getTags, addTag and removeTag.
     */
    private static LinkedHashMap<Integer, Tag> itemTags = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, Tag> accountTags = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, Tag> wholesaleAccountTags = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, Tag> tagsInventoryEntry = new LinkedHashMap<>();

    private static HashMap<Integer, String> videos = new HashMap<>();
    private static LinkedHashMap<String, MessageType> messageTypes = new LinkedHashMap<>(); //Key is tag
    private static HashMap<Integer, CigarShape> shapes = new HashMap<>();
    private static LinkedHashMap<Integer, CigarStrength> strengths = new LinkedHashMap<>();
    /**
     * Secondary lookup keyed by each strength's getValue(). It is rebuilt in init from strengths
     * and nowhere else, so it only changes on reload.
     */
    private static LinkedHashMap<String, CigarStrength> strengthsString = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, CigarBody> bodies = new LinkedHashMap<>();
    private static HashMap<Integer, CigarColor> colors = new HashMap<>();
    /**
     * Secondary lookup keyed by each color's getValue(), rebuilt in init from colors only.
     */
    private static HashMap<String, CigarColor> colorsString = new HashMap<>();
    /**
     * Country caches by id and by getAbbv(). addCountry and getCountryId always put into both
     * maps, so the two stay in step.
     */
    private static HashMap<Integer, Country> countriesInteger = new HashMap<>();
    private static HashMap<String, Country> countriesString = new HashMap<>();
    private static HashMap<String, Brand> brandsByName = new HashMap<>();
    private static HashMap<Integer, Brand> brands = new HashMap<>();
    private static HashMap<Integer, Brand> brandsWithActiveItems = new HashMap<>();
    private static HashMap<Integer, String> stationNames = new HashMap<>();
    /**
     * For each product type that has GUI data, in database menu order, the brands that have active
     * and sellable items. Only reloadBrands builds it.
     */
    private static LinkedHashMap<Integer, LinkedHashMap<Integer, Brand>> brandsForProductTypeWithActiveAndSellableItems = new LinkedHashMap<>();
    private static HashSet<Integer> hookahItems = new HashSet<>();
    /**
     * Keyed by the user's password parsed as an int. Users whose password does not parse are
     * absent here, and so are also missing from getUsers and getUserMap.
     */
    private static LinkedHashMap<Integer, HBUser> usersByPassword = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, HBUser> usersByDatabaseId = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, String> usersByDatabaseIdDisplayNames = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, String> usersByDatabaseIdDisplayNamesShort = new LinkedHashMap<>();
    /**
     * Keyed by last name followed by first name with no separator. Only users whose
     * showStatistics() is true are added.
     */
    private static LinkedHashMap<String, HBUser> usersForStatistics = new LinkedHashMap<>();
    private static HashMap<Integer, String> paymentTypes = new HashMap<>();
    /**
     * Inverse of paymentTypes, mapping each payment type name back to its id.
     */
    private static HashMap<String, Integer> paymentTypesIDs = new HashMap<>();
    /**
     * Company id to the set of brand ids linked to it, as returned by db.getAllCompanyBrandLinks.
     */
    private static HashMap<Integer, HashSet<Integer>> brandsForCompany = new HashMap<>();
    private static HashMap<String, String> discountTypes = new HashMap<>();

    /**
     * Hookah timer durations in milliseconds, converted in init from minutes stored in properties.
     * Each stays 0 when its property is missing or not an integer.
     */
    private static long hookahCoal2 = 0;
    private static long hookahCoal3 = 0;
    private static long hookahCoalTab = 0;
    private static long hookahCoalEnd = 0;

    private static boolean requireBirthday = false;

    private static boolean ageObtainFromAccount = false;
    private static boolean ageAllowedToBeBypassed = false;
    /**
     * The three loyalty thresholds default to 999 and keep that value when their properties are
     * missing or fail to parse.
     */
    private static int ageObtainAgeFromLoyaltyXScansRequired = 999;
    private static int ageObtainAgeFromLoyaltyAsLongAsXTransactions = 999;
    private static int ageObtainAgeFromLoyaltyAreCompletedInLastXDays = 999;

    private static boolean internalCreditCardProcessing = false;
    private static HashMap<String, String> acceptableCards = new HashMap<>();
    private static HashMap<String, String> rejectedCards = new HashMap<>();

    private static LinkedHashMap<Integer, SalesTax> salesTaxes = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, SpecialTax> specialTaxes = new LinkedHashMap<>();

    private static boolean trackWeather = false;
    private static LatLong latLong = null;
    /**
     * Holds whatever integer the print_when_to_print property gives. It keeps 0 when the property
     * cannot be read.
     */
    private static Integer printReceipts = 0;
    /**
     * Receipt text blocks, one list element per printed line. After a full init each list is
     * either non-empty or null, and null means the block is not printed.
     */
    private static LinkedList<String> receiptStoreHours = new LinkedList<>();
    private static LinkedList<String> receiptReturnPolicy = new LinkedList<>();
    private static LinkedList<String> receiptExtraNote = new LinkedList<>();

    private static double transactionAdjustment = 0.0;

    private static HashMap<Integer, LabelDimensions> labelDimensions = new HashMap<>();

    private static int iceInBase = 0;
    private static int mix2Flavors = 0;
    private static int mix3PlusFlavors = 0;

    /**
     * Labels for TraceLog codes, filled in init and read by getTraceLogAction.
     */
    private static HashMap<Integer, String> traceLogCodeMapping = new HashMap<>();

    private static boolean attemptEnforcingBarcodeUsage = false;
    private static boolean salesEmployeeUseEmployeeDoingTransaction = false;

    private static AmbiguousInterval itemRankingInterval = null;

    private static LinkedList<SurveyQuestion> surveysStartOfTransaction = new LinkedList<>();
    private static LinkedList<SurveyQuestion> surveysEndOfTransaction = new LinkedList<>();

    /**
     * Set by reloadDefaultCreditCardTerminalForStation during init, or by
     * setDefaultCreditCardDeviceForStation. It can remain null when no device is found.
     */
    private static CreditCardDevice defaultCreditCardDeviceForStation = null;
    private static boolean emvActivated = false;

    private static int wooCommerceTimeOffset = 0;

    /**
     * Constructed only through reload. Construction runs the whole init, so each reload rereads
     * the database and properties.
     */
    protected SMoKEMetaData() {
        init();
    }

    /**
     * Lazy entry point used by the getters. On the first load instance is still null while init
     * runs. So init, and every helper it calls, must not call getInstance or any getter that does,
     * or loading would start again inside itself.
     */
    private static SMoKEMetaData getInstance() {
        if (instance == null) {
            reload();
        }
        return instance;
    }

    /**
     * Builds a fresh instance, which re-runs init and overwrites the static caches. Fields init
     * does not reset, such as the station names, keep their old entries.
     */
    public static void reload() {
        instance = new SMoKEMetaData();
    }

    /**
     * Shows the wait cursor on c while the brands reload, then restores the default cursor.
     */
    public static void reloadBrands(Component c) {
        Utils.setWaitCursor(c);
        reloadBrands();
        Utils.setDefaultCursor(c);
    }

    /**
     * Rebuilds the brand caches in a fixed order. Active-item brands come first, because the
     * per-product-type menus look brands up in that map. Then come all brands and the by-name
     * index, then the menus, then the company links. It does not call getInstance, so init can
     * call it.
     */
    public static void reloadBrands() {
        SplashScreen splash = new SplashScreen();
        splash.setTitle();

        splash.setTask("Loading Meta Data for Brands...");
        LOGGER.info("Loading Meta Data for Brands...");
        DatabaseAccessLocal db = SmokeUtils.getDB();
        splash.setTask("Loading Active Brands...");
        // brandsGet(true) fills brandsWithActiveItems here, and brandsGet(false) fills brands
        // further down.
        brandsWithActiveItems = db.brandsGet(true);

        boolean reloadActiveItemsMap = false;
        // A brand returned in the active-item map but flagged inactive is switched to active and
        // saved. If any brand was saved, the map is fetched again, so it holds the objects read
        // after the saves.
        for (Brand b : brandsWithActiveItems.values()) {
            if (!b.isActive()) {
                b.setActive(true);
                b.updateOrInsert(db);
                reloadActiveItemsMap = true;
            }
        }
        if (reloadActiveItemsMap) {
            brandsWithActiveItems = db.brandsGet(true);
        }

        splash.setTask("Loading All Brands...");
        brands = db.brandsGet(false);
        splash.setTask("Sorting Brands by Name...");

        // Rebuilt from brands. When two brands share a name, only the one iterated last keeps the
        // name key.
        brandsByName = new HashMap<>();
        for (Brand b : brands.values()) {
            brandsByName.put(b.getName(), b);
        }

        splash.setTask("Building GUI Menus for Brands...");
        brandsForProductTypeWithActiveAndSellableItems = new LinkedHashMap<>();
        LinkedList<Integer> productTypesSorted = db.productTypesOrderedByGuiDataGet(true);

        // A product type without GUI data gets no entry at all. A type with GUI data always gets a
        // map, which may be empty.
        for (Integer ptId : productTypesSorted) {
            ProductType pt = ProductType.getProductTypeFromId(ptId);
            if (pt.getGuiData() != null) {
                // This local map shadows the static brands field inside the loop. It keeps brand
                // ids in the order the database returned them.
                LinkedHashMap<Integer, Brand> brands = new LinkedHashMap<>();
                ArrayList<Integer> brandIdsForProductTypeWithActiveAndSellableItems = db.getBrandIdsForProductTypeWithActiveAndSellableItemsX(pt.getId());
                for (Integer brandId : brandIdsForProductTypeWithActiveAndSellableItems) {
                    Brand brand = brandsWithActiveItems.get(brandId);
                    // A brand id with no entry in brandsWithActiveItems is logged and left out of
                    // the menu, rather than stored as a null value.
                    if (brand != null) {
                        brands.put(brandId, brand);
                    } else {
                        LOGGER.error("NULL BRAND - ID:" + brandId);
                    }
                }
                brandsForProductTypeWithActiveAndSellableItems.put(pt.getId(), brands);
            }
        }
        splash.setTask("Arranging Brands By Company...");
        brandsForCompany = db.getAllCompanyBrandLinks();
        splash.setComplete();
    }

    /**
     * Runs once per instance. Store weather settings, system accesses, users and excise tax
     * settings are read for every starting class; everything else is read only for a full start.
     * Most property reads sit in their own try block. A missing or bad property is therefore
     * logged, the field keeps its earlier value or its default, and loading carries on with the
     * next property.
     */
    private void init() {

        SplashScreen splash = new SplashScreen();

        // Weather tracking and coordinates come from the store before anything else. With no
        // store, both keep their previous values.
        Store store = SmokeUtils.getStore();
        if (store != null) {
            trackWeather = store.isTrackingWeather();
            latLong = store.getLatLong();
        }

        splash.setTitle();
        LOGGER.info("Loading Meta Data...");
        SmokeUtils.initLookAndFeel();

        splash.setTask("Loading Meta Data...");

        DatabaseAccessLocal db = SmokeUtils.getDB();

        splash.setTask("Loading System Accesses...");
        SystemAccess.load();

        // Users load for every starting class, before the check below decides whether the rest is
        // needed.
        reloadUsers(db);

        // Starting from any of these three classes skips everything inside the if below. The check
        // compares fully qualified class names with the value from
        // Utils.getClassThatStartedApplication.
        HashSet<String> classNamesThatDontNeedEverythingLoaded = new HashSet<>();
        classNamesThatDontNeedEverythingLoaded.add(DialogSystemManager.class.getName());
        classNamesThatDontNeedEverythingLoaded.add(DialogIssueReports.class.getName());
        classNamesThatDontNeedEverythingLoaded.add(FinalizeInstall.class.getName());

        // Read outside the full-start block, so getFET and fetApplies have data even in the
        // reduced start.
        FET = SMoKEProperties.getDoubleValueNullIfMissing("PROPERTY_FEDERAL_EXCISE_TAX_AMOUNT");
        FETProductTypes = SMoKEProperties.getCollectionIntegerValueEmptyIfMissing("PROPERTY_FEDERAL_EXCISE_TAX_PRODUCT_TYPES");

        String classThatStarted = Utils.getClassThatStartedApplication();
        if (!classNamesThatDontNeedEverythingLoaded.contains(classThatStarted)) {

            try {
                // A null property leaves the flag false, and a missing one is logged. The
                // resulting value is logged either way.
                SMoKEProperty prop = SMoKEProperties.getProperty("usaepay_save_gateway_responses");
                if (prop != null) {
                    usaepaySaveGatewayResponses = prop.getBooleanValue();
                }
            } catch (ExceptionPropertyMissing ex) {
                LOGGER.error(ex.getMessage());
            }
            LOGGER.info("usaepay_save_gateway_responses = " + usaepaySaveGatewayResponses);

            splash.setTask("Inserting Sales Positions...");
            SmokeUtilsSalesPositionsUpdater.insertSalesPositionPeriodIfTheyDontExist();

            videos = db.youtubeVideosGet();

            splash.setTask("Loading Meta Data for Items...");
            shapes = db.getShapes();
            strengths = db.getStrengths();
            bodies = db.getBodies();
            colors = db.getColors();
            countriesInteger = db.getCountriesInteger();
            countriesString = db.getCountriesString();
            paymentTypes = db.getPaymentTypes();

            // If two ids share a name, the id the HashMap iterates later wins.
            paymentTypesIDs = new HashMap<>();
            for (Map.Entry<Integer, String> entry : paymentTypes.entrySet()) {
                paymentTypesIDs.put(entry.getValue(), entry.getKey());
            }
            // reloadUsers above has already filled usersForStatistics. Here it is replaced by the
            // map that Utils.sortByKey returns for it.
            usersForStatistics = Utils.sortByKey(usersForStatistics);

            // Called directly because reloadBrands does not go through getInstance, so it can run
            // while instance is still unset. It opens its own splash screen.
            reloadBrands(); //brands, brandsByName, brandsWithActiveItems

            splash.setTask("Loading Miscellaneous Data...");
            // These string lookups can only be built after colors and strengths are loaded above.
            // An entry whose getValue() repeats an earlier one replaces it.
            colorsString = new HashMap<>();
            for (CigarColor c : colors.values()) {
                colorsString.put(c.getValue(), c);
            }

            strengthsString = new LinkedHashMap<>();
            for (CigarStrength s : strengths.values()) {
                strengthsString.put(s.getValue(), s);
            }

            hookahItems = db.getHookahTimedItems();
            for (Station station : db.stationGetAll()) {
                stationNames.put(station.getId(), station.getStationName());
            }

            discountTypes = db.getDiscountTypes();

            try {
                // Each of the four timer properties holds minutes; for example, a value of 15
                // becomes 15 * 60 * 1000 = 900000 ms. An unparsable value prints the property name
                // and value, and a missing property prints the exception message. In both cases
                // the field keeps its previous value, which is 0 on the first load.
                SMoKEProperty propHookahCoal2 = SMoKEProperties.getProperty("hookah_coal_2");
                try {
                    hookahCoal2 = Integer.parseInt(propHookahCoal2.getValue()) * 60 * 1000; //Time saved as minutes, so turn minutes to milliseconds
                } catch (NumberFormatException ex) {
                    System.err.println("Invalid integer for property value for '" + propHookahCoal2.getName() + "' property. Value = " + propHookahCoal2.getValue());
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            try {
                SMoKEProperty propHookahCoal3 = SMoKEProperties.getProperty("hookah_coal_3");
                try {
                    hookahCoal3 = Integer.parseInt(propHookahCoal3.getValue()) * 60 * 1000; //Time saved as minutes, so turn minutes to milliseconds
                } catch (NumberFormatException ex) {
                    System.err.println("Invalid integer for property value for '" + propHookahCoal3.getName() + "' property. Value = " + propHookahCoal3.getValue());
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            try {
                SMoKEProperty propHookahCoalTab = SMoKEProperties.getProperty("hookah_close_tab");
                try {
                    hookahCoalTab = Integer.parseInt(propHookahCoalTab.getValue()) * 60 * 1000; //Time saved as minutes, so turn minutes to milliseconds
                } catch (NumberFormatException ex) {
                    System.err.println("Invalid integer for property value for '" + propHookahCoalTab.getName() + "' property. Value = " + propHookahCoalTab.getValue());
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            try {
                SMoKEProperty propHookahCoalEnd = SMoKEProperties.getProperty("hookah_timer_end");
                try {
                    hookahCoalEnd = Integer.parseInt(propHookahCoalEnd.getValue()) * 60 * 1000; //Time saved as minutes, so turn minutes to milliseconds
                } catch (NumberFormatException ex) {
                    System.err.println("Invalid integer for property value for '" + propHookahCoalEnd.getName() + "' property. Value = " + propHookahCoalEnd.getValue());
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            try {
                // Boolean.parseBoolean treats anything other than a case-insensitive "true" as
                // false. So a value that is present but spelled differently turns the requirement
                // off.
                SMoKEProperty propRequireBirthday = SMoKEProperties.getProperty("record_birthday");
                requireBirthday = Boolean.parseBoolean(propRequireBirthday.getValue());
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            try {
                // BooleanUtils.toBoolean also accepts words such as "yes" and "on", unlike the
                // Boolean.parseBoolean used for record_birthday and most other flags here.
                String obtainFromAccountString = SMoKEProperties.getProperty("age_obtain_from_account").getValue();
                ageObtainFromAccount = BooleanUtils.toBoolean(obtainFromAccountString);
            } catch (ExceptionPropertyMissing ex) {
                System.err.println(ex.getMessage());
            }
            try {
                String ageAllowedToBeBypassedString = SMoKEProperties.getProperty("age_allow_bypass").getValue();
                ageAllowedToBeBypassed = BooleanUtils.toBoolean(ageAllowedToBeBypassedString);
            } catch (ExceptionPropertyMissing ex) {
                System.err.println(ex.getMessage());
            }
            try {
                // The inner catch handles a value that is not an integer, and the outer catch
                // handles a missing property. Either way the threshold keeps its current value.
                String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_x_scans_required").getValue();
                try {
                    ageObtainAgeFromLoyaltyXScansRequired = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    System.err.println("Invalid value for property. Name=age_obtain_from_loyalty_x_scans_required | Value=" + value);
                }
            } catch (ExceptionPropertyMissing ex) {
                System.err.println(ex.getMessage());
            }
            try {
                String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_as_long_as_x_transactions").getValue();
                try {
                    ageObtainAgeFromLoyaltyAsLongAsXTransactions = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    System.err.println("Invalid value for property. Name=age_obtain_from_loyalty_scans_required_as_long_as_x_transactions | Value=" + value);
                }
            } catch (ExceptionPropertyMissing ex) {
                System.err.println(ex.getMessage());
            }
            try {
                String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days").getValue();
                try {
                    ageObtainAgeFromLoyaltyAreCompletedInLastXDays = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    System.err.println("Invalid value for property. Name=age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days | Value=" + value);
                }
            } catch (ExceptionPropertyMissing ex) {
                System.err.println(ex.getMessage());
            }

            splash.setTask("Loading Credit Card Processing Information...");

            try {
                // A missing property, or any other failure, prints the message and leaves internal
                // processing off on the first load.
                SMoKEProperty propInternalCreditCardProcessing = SMoKEProperties.getProperty("usaepay_internal_processing");
                internalCreditCardProcessing = Boolean.parseBoolean(propInternalCreditCardProcessing.getValue());
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            // Each card brand lands in exactly one of acceptableCards or rejectedCards, keyed by
            // the single-character string shown and valued by its display name. If the property is
            // missing, the card is in neither map. Both maps are cleared first, so a reload()
            // starts them from empty.
            acceptableCards.clear();
            rejectedCards.clear();
            try {
                SMoKEProperty spAmex = SMoKEProperties.getProperty("accept_amex_diners_club");
                if (Boolean.parseBoolean(spAmex.getValue())) {
                    acceptableCards.put("3", "American Express or Diner's Club.");
                } else {
                    rejectedCards.put("3", "American Express or Diner's Club.");
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            try {
                SMoKEProperty spMC = SMoKEProperties.getProperty("accept_mastercard");
                if (Boolean.parseBoolean(spMC.getValue())) {
                    acceptableCards.put("5", "MasterCard.");
                    acceptableCards.put("2", "MasterCard.");
                } else {
                    rejectedCards.put("5", "MasterCard.");
                    rejectedCards.put("2", "MasterCard.");
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            try {
                SMoKEProperty spVisa = SMoKEProperties.getProperty("accept_visa");
                if (Boolean.parseBoolean(spVisa.getValue())) {
                    acceptableCards.put("4", "Visa.");
                } else {
                    rejectedCards.put("4", "Visa.");
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            try {
                SMoKEProperty spDiscover = SMoKEProperties.getProperty("accept_discover");
                if (Boolean.parseBoolean(spDiscover.getValue())) {
                    acceptableCards.put("6", "Discover.");
                } else {
                    rejectedCards.put("6", "Discover.");
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            // Both tax maps are queried with the current time; reloadTaxes repeats the same two
            // queries later.
            salesTaxes = db.salesTaxGet(true, new DateTime());
            specialTaxes = db.specialTaxGet(true, new DateTime());

            try {
                // A value that is not a number fails in Double.parseDouble and falls into the
                // generic catch, so the adjustment keeps 0.0 on the first load.
                SMoKEProperty spTransactionAdjustment = SMoKEProperties.getProperty("transaction_adjustment");
                transactionAdjustment = Double.parseDouble(spTransactionAdjustment.getValue());
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            //Check when receipts should be printed
            try {
                SMoKEProperty spReceiptWhenToPrint = SMoKEProperties.getProperty("print_when_to_print");
                // Any failure here is logged at info level and leaves the previous value, which is
                // 0 on the first load.
                printReceipts = spReceiptWhenToPrint.getIntegerValue();
            } catch (Exception ex) {
                LOGGER.info(ex.getMessage());
            }

            splash.setTask("Loading Store Hours...");
            // storeHoursLoaded becomes true only after all fourteen hour properties are read and
            // all four lines are built. Anything else, including the print flag being false, leads
            // to receiptStoreHours being set to null below.
            boolean storeHoursLoaded = false;
            //Check if should print store hours
            try {
                SMoKEProperty spPrintStoreHours = SMoKEProperties.getProperty("print_store_hours");
                boolean printStoreHours = spPrintStoreHours.getBooleanValue();

                if (printStoreHours) {
                    try {
                        // The list is replaced before the lookups. A failure partway through
                        // leaves a new, unfinished list, and the null assignment below then
                        // discards it.
                        receiptStoreHours = new LinkedList<>();
                        SMoKEProperty hours_open_sunday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("sunday", 0));
                        SMoKEProperty hours_close_sunday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("sunday", 1));
                        SMoKEProperty hours_open_monday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("monday", 0));
                        SMoKEProperty hours_close_monday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("monday", 1));
                        SMoKEProperty hours_open_tuesday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("tuesday", 0));
                        SMoKEProperty hours_close_tuesday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("tuesday", 1));
                        SMoKEProperty hours_open_wednesday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("wednesday", 0));
                        SMoKEProperty hours_close_wednesday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("wednesday", 1));
                        SMoKEProperty hours_open_thursday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("thursday", 0));
                        SMoKEProperty hours_close_thursday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("thursday", 1));
                        SMoKEProperty hours_open_friday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("friday", 0));
                        SMoKEProperty hours_close_friday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("friday", 1));
                        SMoKEProperty hours_open_saturday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("saturday", 0));
                        SMoKEProperty hours_close_saturday = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag("saturday", 1));

                        String sundayOpen = hours_open_sunday.getStringValue();
                        String sundayClosed = hours_close_sunday.getStringValue();
                        String mondayOpen = hours_open_monday.getStringValue();
                        String mondayClosed = hours_close_monday.getStringValue();
                        String tuesdayOpen = hours_open_tuesday.getStringValue();
                        String tuesdayClosed = hours_close_tuesday.getStringValue();
                        String wednesdayOpen = hours_open_wednesday.getStringValue();
                        String wednesdayClosed = hours_close_wednesday.getStringValue();
                        String thursdayOpen = hours_open_thursday.getStringValue();
                        String thursdayClosed = hours_close_thursday.getStringValue();
                        String fridayOpen = hours_open_friday.getStringValue();
                        String fridayClosed = hours_close_friday.getStringValue();
                        String saturdayOpen = hours_open_saturday.getStringValue();
                        String saturdayClosed = hours_close_saturday.getStringValue();

                        // Days are paired onto four receipt lines: Sun/Mon, Tue/Wed, Thu/Fri and
                        // Sat alone. Only an opening value of exactly CLOSED marks a day closed.
                        // For example, Sunday 10:00 to 18:00 and Monday CLOSED give "Sun
                        // 10:00-18:00 | Mon - Closed". A null opening value throws on equals and
                        // is caught by the inner catch.
                        String sm = "", tw = "", tf = "", s = "";
                        if (!sundayOpen.equals("CLOSED")) {
                            sm = "Sun " + sundayOpen + "-" + sundayClosed;
                        } else {
                            sm = "Sun - Closed";
                        }
                        if (!mondayOpen.equals("CLOSED")) {
                            sm += " | Mon " + mondayOpen + "-" + mondayClosed;
                        } else {
                            sm += " | Mon - Closed";
                        }
                        if (!tuesdayOpen.equals("CLOSED")) {
                            tw = "Tue " + tuesdayOpen + "-" + tuesdayClosed;
                        } else {
                            tw = "Tue - Closed";
                        }
                        if (!wednesdayOpen.equals("CLOSED")) {
                            tw += " | Wed " + wednesdayOpen + "-" + wednesdayClosed;
                        } else {
                            tw += " | Wed - Closed";
                        }
                        if (!thursdayOpen.equals("CLOSED")) {
                            tf = "Thu " + thursdayOpen + "-" + thursdayClosed;
                        } else {
                            tf = "Thu - Closed";
                        }
                        if (!fridayOpen.equals("CLOSED")) {
                            tf += " | Fri " + fridayOpen + "-" + fridayClosed;
                        } else {
                            tf += " | Fri - Closed";
                        }
                        if (!saturdayOpen.equals("CLOSED")) {
                            s = "Sat " + saturdayOpen + "-" + saturdayClosed;
                        } else {
                            s = "Sat - Closed";
                        }

                        receiptStoreHours.add(sm);
                        receiptStoreHours.add(tw);
                        receiptStoreHours.add(tf);
                        receiptStoreHours.add(s);

                        storeHoursLoaded = true;
                    } catch (Exception e) {
                        LOGGER.info("Hours not specified for some of the store hours. Please set these up so they will print on receipt.");
                    }
                }
            } catch (Exception ex) {
                LOGGER.info(ex.getMessage());
            }

            if (!storeHoursLoaded) {
                LOGGER.info("Not printing store hours on receipt.");
                receiptStoreHours = null;
            } else {
                LOGGER.info("STORE HOURS FOR RECEIPT");
                for (String s : receiptStoreHours) {
                    LOGGER.info("  " + s);
                }
            }

            splash.setTask("Loading Receipt Layouts...");

            //Check if should print return policy
            try {
                // When the flag is false the list is not rebuilt, so the check below sees whatever
                // the field already held. On the first load that is the initial empty list, which
                // is then turned into null.
                SMoKEProperty spPrintReturnPolicy = SMoKEProperties.getProperty("print_return_policy");
                boolean printReturnPolicy = spPrintReturnPolicy.getBooleanValue();

                if (printReturnPolicy) {
                    SMoKEProperty spReturnPolicy = SMoKEProperties.getProperty("transaction_return_policy_for_receipt");
                    String returnPolicy = spReturnPolicy.getStringValue();

                    // Splits on newline: "Line one\nLine two" gives two receipt lines. Empty text
                    // gives one empty line, which counts as non-empty in the check below.
                    String[] s = returnPolicy.split("\n");
                    receiptReturnPolicy = new LinkedList<>();
                    for (String line : s) {
                        receiptReturnPolicy.add(line);
                    }
                }
            } catch (Exception ex) {
                LOGGER.info(ex.getMessage());
            }

            // Empty lists are turned into null, so callers of getReceiptReturnPolicy need only
            // test for null.
            if (receiptReturnPolicy == null || (receiptReturnPolicy != null && receiptReturnPolicy.size() == 0)) {
                LOGGER.info("Not printing return policy on receipt.");
                receiptReturnPolicy = null;
            } else {
                LOGGER.info("RETURN POLICY FOR RECEIPT");
                for (String s : receiptReturnPolicy) {
                    LOGGER.info("  " + s);
                }
            }

            //Check if should print extra note
            try {
                // Built the same way as the return policy, from the print_extra_note flag and the
                // print_extra_note_text property.
                SMoKEProperty spPrintExtraNote = SMoKEProperties.getProperty("print_extra_note");
                boolean printExtraNote = spPrintExtraNote.getBooleanValue();

                if (printExtraNote) {
                    SMoKEProperty spPrintExtraNoteText = SMoKEProperties.getProperty("print_extra_note_text");
                    String extraNote = spPrintExtraNoteText.getStringValue();

                    String[] s = extraNote.split("\n");
                    receiptExtraNote = new LinkedList<>();
                    for (String line : s) {
                        receiptExtraNote.add(line);
                    }
                }
            } catch (Exception ex) {
                LOGGER.info(ex.getMessage());
            }

            if (receiptExtraNote == null || (receiptExtraNote != null && receiptExtraNote.size() == 0)) {
                LOGGER.info("Not printing extra note on receipt.");
                receiptExtraNote = null;
            } else {
                LOGGER.info("EXTRA NOTE FOR RECEIPT");
                for (String s : receiptExtraNote) {
                    LOGGER.info("  " + s);
                }
            }

            try {
                SMoKEProperty spAgeRestriction1Title = SMoKEProperties.getProperty("age_restriction_warning_1_title");
                // Titles are upper-cased only when present, and ages come from getIntegerValue.
                // Each value has its own try block, so one missing property does not stop the
                // others from loading.
                AGE_RESTRICTION_1_TITLE = spAgeRestriction1Title.getValue();
                if (AGE_RESTRICTION_1_TITLE != null) {
                    AGE_RESTRICTION_1_TITLE = AGE_RESTRICTION_1_TITLE.toUpperCase();
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            try {
                SMoKEProperty spAgeRestriction1Age = SMoKEProperties.getProperty("age_restriction_warning_1_age");
                AGE_RESTRICTION_1_AGE = spAgeRestriction1Age.getIntegerValue();
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            try {
                SMoKEProperty spAgeRestriction2Title = SMoKEProperties.getProperty("age_restriction_warning_2_title");
                AGE_RESTRICTION_2_TITLE = spAgeRestriction2Title.getValue();
                if (AGE_RESTRICTION_2_TITLE != null) {
                    AGE_RESTRICTION_2_TITLE = AGE_RESTRICTION_2_TITLE.toUpperCase();
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            try {
                SMoKEProperty spAgeRestriction2Age = SMoKEProperties.getProperty("age_restriction_warning_2_age");
                AGE_RESTRICTION_2_AGE = spAgeRestriction2Age.getIntegerValue();
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            try {
                SMoKEProperty spAgeRequireCarding = SMoKEProperties.getProperty("age_require_carding");
                // A missing or non-integer value leaves MINIMUM_AGE_REQUIRED_CARDING at its
                // default of 1.
                MINIMUM_AGE_REQUIRED_CARDING = Integer.parseInt(spAgeRequireCarding.getValue());
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }

            // A missing property or a value that does not parse as an integer is logged, and the
            // field keeps its current value.
            try {
                SMoKEProperty propHookahUpIceInBase = SMoKEProperties.getProperty("hookah_upgrade_ice_in_base");
                iceInBase = Integer.parseInt(propHookahUpIceInBase.getValue());
            } catch (ExceptionPropertyMissing | NumberFormatException e) {
                LOGGER.info(e.getMessage());
            }

            try {
                SMoKEProperty propHookahUpMix2 = SMoKEProperties.getProperty("hookah_upgrade_mix_2_flavors");
                mix2Flavors = Integer.parseInt(propHookahUpMix2.getValue());
            } catch (ExceptionPropertyMissing | NumberFormatException e) {
                LOGGER.info(e.getMessage());
            }

            try {
                SMoKEProperty propHookahUpMix3Plus = SMoKEProperties.getProperty("hookah_upgrade_mix_3_plus_flavors");
                mix3PlusFlavors = Integer.parseInt(propHookahUpMix3Plus.getValue());
            } catch (ExceptionPropertyMissing | NumberFormatException e) {
                LOGGER.info(e.getMessage());
            }

            // Label sizes keyed by id; getLabelSmall reads id 1 and getLabelMedium reads id 2.
            labelDimensions = db.getLabelDimensions();

            splash.setTask("Loading Trace Log Codes...");
            // getTraceLogAction returns null for any code not put here. Entries are added with
            // put, so a reload rewrites the same keys.
            traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_STARTED, "Transaction Started");
            traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_COMPLETED, "Transaction Completed");
            traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_ATTEMPTED_TO_END_ILLEGALLY, "Illegal Attempt to End Transaction");
            traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_CANCELED, "Transaction Canceled");
            traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_NEW_TOTAL, "Total Calculated");
            traceLogCodeMapping.put(TraceLog.CODE_TAB_CREATED, "Tab Created");
            traceLogCodeMapping.put(TraceLog.CODE_TAB_SAVED, "Tab Saved");
            traceLogCodeMapping.put(TraceLog.CODE_TAB_ACCESSED, "Tab Accessed");
            traceLogCodeMapping.put(TraceLog.CODE_TAB_CLOSED, "Tab Closed");
            traceLogCodeMapping.put(TraceLog.CODE_TAB_CREATED_BY_SYSTEM, "Tab Created By System");
            traceLogCodeMapping.put(TraceLog.CODE_TAB_CLOSED_ILLEGALLY, "Tab Closed Illegally");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_ADDED, "Item Added");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_REMOVED, "Item Removed");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_QUANTITY_CHANGED, "Item Quantity Changed");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_DISCOUNTED, "Item Discounted");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_DISCOUNTED_WITH_EMPLOYEE_POINTS, "Item Discounted With Employee Points");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_SAVING_TRANSACTION, "Saving Transaction");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM, "Saving Transaction Line Item");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_SAVING_TRANSACTION_PAYMENT, "Saving Payment");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_SAVED_TRANSACTION, "Saved Transaction");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM, "Saved Transaction Line");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_SAVED_TRANSACTION_PAYMENT, "Saved Transaction Payment");
            traceLogCodeMapping.put(TraceLog.CODE_ITEM_CHANGING_TRANSACTION_PAYMENT, "Changing Transaction Payment");
            traceLogCodeMapping.put(TraceLog.CODE_PAYMENT_SELECTED, "Payment Type Selected");
            traceLogCodeMapping.put(TraceLog.CODE_PAYMENT_CURRENCY_CLICKED, "Currency Button Clicked");
            traceLogCodeMapping.put(TraceLog.CODE_PAYMENT_AMOUNT_DUE, "Amount Due");
            traceLogCodeMapping.put(TraceLog.CODE_PAYMENT_AMOUNT, "Payment Amount");
            traceLogCodeMapping.put(TraceLog.CODE_PAYMENT_CASH_TOTAL_GIVEN, "Total Cash Received");
            traceLogCodeMapping.put(TraceLog.CODE_PAYMENT_CASH_CHANGE_EXPECTED, "Cash Change Expected");
            traceLogCodeMapping.put(TraceLog.CODE_PAYMENT_DETAILS, "Payment Details");

            try {
                // Only a missing property is caught here. Boolean.parseBoolean does not throw, and
                // it yields false for anything but "true".
                SMoKEProperty propBarcodeUsage = SMoKEProperties.getProperty("transaction_force_barcode_usage");
                attemptEnforcingBarcodeUsage = Boolean.parseBoolean(propBarcodeUsage.getValue());
            } catch (ExceptionPropertyMissing e) {
                LOGGER.info(e.getMessage());
            }

            try {
                SMoKEProperty propSalesEmployeeUseEmployeeDoingTransaction = SMoKEProperties.getProperty("transaction_sales_employee_use_employee_doing_transaction");
                salesEmployeeUseEmployeeDoingTransaction = Boolean.parseBoolean(propSalesEmployeeUseEmployeeDoingTransaction.getValue());
            } catch (ExceptionPropertyMissing e) {
                LOGGER.info(e.getMessage());
            }

            splash.setTask("Loading Item Rankings...");
            // A new interval is built on each init from the "item_ranking_" prefix and the current
            // time. setItemRankingInterval can replace it later.
            itemRankingInterval = new AmbiguousInterval("item_ranking_", System.currentTimeMillis());
            // Called directly rather than through reloadMessageTypes, because that method calls
            // getInstance.
            loadMessageTypes();

            // The arguments 0, 1, 4 and 5 are the same tag type numbers that getTags and addTag
            // test.
            itemTags = db.tagGetAll(0);
            accountTags = db.tagGetAll(1);
            wholesaleAccountTags = db.tagGetAll(4);
            tagsInventoryEntry = db.tagGetAll(5);

            splash.setTask("Loading Surveys...");
            // The last argument picks start-of-transaction questions (true) or end-of-transaction
            // questions (false), matching how getSurveys chooses between the two lists.
            surveysStartOfTransaction = db.surveyQuestionGet(true, new DateTime(), true);
            surveysEndOfTransaction = db.surveyQuestionGet(true, new DateTime(), false);
            wooCommerceTimeOffset = SMoKEProperties.getIntegerValueZeroIfMissing("woo_commerce_time_offset");

            // Uses the station's default device, or else the first card-present device.
            reloadDefaultCreditCardTerminalForStation();

            // EMV is on when the card-present account's processing method is 1. It is also on when
            // there is no such account or the account has no method, since null falls back to 1.
            // Any other method turns EMV off.
            Integer processingMethod = null;
            CreditCardAccount ccaCardPresent = Processor.getCardPresentAccount();
            if (ccaCardPresent != null) {
                processingMethod = ccaCardPresent.getProcessingMethod();
            }
            if (processingMethod == null) {
                //Default to this value so EMV is enabled
                processingMethod = 1;
            }

            emvActivated = (processingMethod.equals(1));
            LOGGER.info("EMV Activated -> " + emvActivated);
        }

        LOGGER.info("Meta Data Loaded!");
        splash.setComplete();
    }

    /**
     * Rebuilds the user lookups from db.usersGetAll(false). The password, id and display-name maps
     * are replaced with new maps, while the short-name and statistics maps are added to in place.
     */
    private void reloadUsers(DatabaseAccessLocal db) {
        LinkedHashMap<Integer, HBUser> usersAR = db.usersGetAll(false);

        usersByPassword = new LinkedHashMap<>();
        usersByDatabaseId = new LinkedHashMap<>();
        usersByDatabaseIdDisplayNames = new LinkedHashMap<>();

        HashSet<String> noExternalMessages = new HashSet<>();

        // When online, the set of blocked addresses comes from the global database; when offline,
        // the fixed set below is used instead.
        if (SmokeUtils.isConnectedToInternet()) {
            SmokeUtils.getStore();
            noExternalMessages = SmokeUtils.getDatabaseGlobal().getBlockedEmailsForSystemSms();
        } else {
            //Offline fallback of addresses that must not receive system messages
            noExternalMessages.add("5550100001@tmomail.net");
            noExternalMessages.add("5550100002@tmomail.net");
            noExternalMessages.add("5550100002@tmomail.net");
            noExternalMessages.add("5550100003@TMomail.net");
            noExternalMessages.add("5550100004@TMomail.net");
            noExternalMessages.add("5550100005@TMomail.net");
            noExternalMessages.add("5550100006@mms.att.net");
            noExternalMessages.add("5550100007@tmomail.net");
        }

        for (HBUser u : usersAR.values()) {

            // Each user is replaced by the object that checkToSeeIfAllowMessages returns for the
            // blocked set, and that returned object is what every map below holds.
            u = u.checkToSeeIfAllowMessages(noExternalMessages);

            try {
                // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric
                // password. Such a user is logged and skipped here but still goes into the id
                // maps. Leading zeros are dropped: "0042" and "42" both give key 42, and a later
                // user with the same key replaces the earlier one.
                int pw = Integer.parseInt(u.getPassword());
                usersByPassword.put(pw, u);
            } catch (NumberFormatException ex) {
                LOGGER.info(u.getName() + " -> NO PASSWORD SET!");
            }

            usersByDatabaseId.put(u.getId(), u);
            usersByDatabaseIdDisplayNames.put(u.getId(), u.toString());
            usersByDatabaseIdDisplayNamesShort.put(u.getId(), u.getEmpId());

            // A later user with the same last and first name replaces the earlier one under the
            // combined key.
            if (u.showStatistics()) {
                usersForStatistics.put(u.getLastName() + u.getFirstName(), u);
            }
        }
    }

    /**
     * Does not call getInstance, so init can use it. If the station has no default and no
     * card-present device exists, the field ends as null.
     */
    public static void reloadDefaultCreditCardTerminalForStation() {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        Station station = SmokeUtils.getStation();
        defaultCreditCardDeviceForStation = db.creditCardDevicesGetDefaultForStation(station);

        if (defaultCreditCardDeviceForStation == null) {
            //Fall back to the first card-present device
            LOGGER.info("No default credit card device set. Using the first one.");
            LinkedList<CreditCardDevice> ccds = db.creditCardDevicesGet(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, true, null);
            if (ccds.size() > 0) {
                defaultCreditCardDeviceForStation = ccds.get(0);
            }
        }
        LOGGER.info("Default credit card device -> " + defaultCreditCardDeviceForStation);
    }

    public static String getAgeRestriction1Title() {
        getInstance();
        return AGE_RESTRICTION_1_TITLE;
    }

    public static Integer getAgeRestriction1Age() {
        getInstance();
        return AGE_RESTRICTION_1_AGE;
    }

    public static String getAgeRestriction2Title() {
        getInstance();
        return AGE_RESTRICTION_2_TITLE;
    }

    public static Integer getAgeRestriction2Age() {
        getInstance();
        return AGE_RESTRICTION_2_AGE;
    }

    public static int getAgeRequireCarding() {
        getInstance();
        return MINIMUM_AGE_REQUIRED_CARDING;
    }

    public static HashMap<String, String> getDiscountTypes() {
        getInstance();
        return discountTypes;
    }

    /**
     * Throws ExceptionAccess with code 1 and no user when the password is unknown. It throws code
     * 2, carrying the user, when the user is inactive. Only active users are returned.
     */
    public static HBUser getUserByPassword(int password) throws ExceptionAccess {
        getInstance();
        HBUser u = usersByPassword.get(password);
        if (u == null) {
            throw new ExceptionAccess(1, null, "Invalid Password [" + password + "]");
        }
        if (u.isActive()) {
            return u;
        } else {
            throw new ExceptionAccess(2, u, "Inactive User [" + password + " - " + u.getFirstName() + " " + u.getLastName() + "]");
        }
    }

    /**
     * A null id returns null without triggering a load. An unknown id also gives null.
     */
    public static HBUser getUserById(Integer userId) {
        if (userId != null) {
            getInstance();
            return usersByDatabaseId.get(userId);
        } else {
            return null;
        }
    }

    /**
     * Returns the toString() form cached for the user, or null for a null or unknown id.
     */
    public static String getUserName(Integer userId) {
        if (userId != null) {
            getInstance();
            return usersByDatabaseIdDisplayNames.get(userId);
        } else {
            return null;
        }
    }

    /**
     * Returns the getEmpId() value cached for the user, or null for a null or unknown id.
     */
    public static String getUserNameShort(Integer userId) {
        if (userId != null) {
            getInstance();
            return usersByDatabaseIdDisplayNamesShort.get(userId);
        } else {
            return null;
        }
    }

    /**
     * Patches one user into the caches without reloading. It does not call getInstance. A non-null
     * password must parse as an int, or NumberFormatException is thrown. Any earlier password key
     * for the same user is removed first.
     */
    public static void userUpdate(HBUser u) {
        if (u != null && u.getId() != null) {
            usersByPassword.values().removeIf(old -> u.getId().equals(old.getId()));
            if (u.getPassword() != null) {
                int pw = Integer.parseInt(u.getPassword());
                usersByPassword.put(pw, u);
            }

            usersByDatabaseId.put(u.getId(), u);
            usersByDatabaseIdDisplayNames.put(u.getId(), u.toString());
            usersByDatabaseIdDisplayNamesShort.put(u.getId(), u.getEmpId());
        }
    }

    /**
     * Returns the values view of the password-keyed map, so users without a numeric password are
     * not included and later map changes show through.
     */
    public static Collection<HBUser> getUsers() {
        getInstance();
        return usersByPassword.values();
    }

    /**
     * Returns the cached map itself, keyed by parsed password, so changes made by a caller alter
     * the cache.
     */
    public static LinkedHashMap<Integer, HBUser> getUserMap() {
        getInstance();
        return usersByPassword;
    }

    public static Collection<HBUser> getUsersForStatistics() {
        getInstance();
        return usersForStatistics.values();
    }

    public static HashMap<Integer, Brand> getBrands() {
        getInstance();
        return brands;
    }

    public static Brand getBrandById(int brandId) {
        getInstance();
        return brands.get(brandId);
    }

    public static HashMap<Integer, Brand> getBrandsWithActiveItems() {
        getInstance();
        return brandsWithActiveItems;
    }

    public static HashMap<String, Brand> getBrandsByName() {
        getInstance();
        return brandsByName;
    }

    public static HashMap<Integer, CigarShape> getShapes() {
        getInstance();
        return shapes;
    }

    public static LinkedHashMap<Integer, CigarStrength> getStrengths() {
        getInstance();
        return strengths;
    }

    public static LinkedHashMap<Integer, CigarBody> getBodies() {
        getInstance();
        return bodies;
    }

    public static HashMap<Integer, CigarColor> getColors() {
        getInstance();
        return colors;
    }

    /**
     * Puts the country into both country maps, so lookups by abbreviation and by id agree.
     */
    public static void addCountry(Country c) {
        getInstance();
        countriesString.put(c.getAbbv(), c);
        countriesInteger.put(c.getId(), c);
    }

    public static HashMap<Integer, Country> getCountriesInteger() {
        getInstance();
        return countriesInteger;
    }

    public static HashMap<String, Country> getCountriesString() {
        getInstance();
        return countriesString;
    }

    /**
     * Resolves a country name or abbreviation to an id and creates a country when nothing matches.
     * Two misspellings are first replaced with "Ecuador". The text is tried as an exact
     * abbreviation key, then compared case-insensitively with each country's name. For example,
     * "ecuador" misses the key lookup but matches a country named "Ecuador". If both fail, a new
     * Country is built from the text, saved with updateOrInsert, and cached under its getAbbv()
     * and getId().
     */
    public static int getCountryId(String abbreviation) {
        if (abbreviation.equalsIgnoreCase("Equador") || abbreviation.equalsIgnoreCase("Equator")) {
            abbreviation = "Ecuador";
        }

        getInstance();
        Country c = getCountriesString().get(abbreviation);
        if (null == c) {
            for (Country country : getCountriesString().values()) {
                if (country.getName() != null) {
                    if (country.getName().equalsIgnoreCase(abbreviation)) {
                        c = country;
                        break;
                    }
                }
            }
        }

        if (null == c) {
            //Create one
            c = new Country(null, abbreviation, "", true);
            DatabaseAccessLocal db = SmokeUtils.getDB();
            c.updateOrInsert(db);
            getInstance();
            countriesString.put(c.getAbbv(), c);
            getInstance();
            countriesInteger.put(c.getId(), c);
        }

        return c.getId();
    }

    public static HashMap<String, CigarColor> getColorsString() {
        getInstance();
        return colorsString;
    }

    public static HashMap<String, CigarStrength> getStrengthsString() {
        getInstance();
        return strengthsString;
    }

    public static LinkedHashMap<Integer, LinkedHashMap<Integer, Brand>> getBrandsForProductTypeWithActiveAndSellableItems() {
        getInstance();
        return brandsForProductTypeWithActiveAndSellableItems;
    }

    /**
     * True when the item id is in the set loaded from db.getHookahTimedItems during init.
     */
    public static boolean isHookah(int id) {
        getInstance();
        return hookahItems.contains(id);
    }

    public static HashMap<Integer, String> getPaymentTypes() {
        getInstance();
        return paymentTypes;
    }

    public static HashMap<String, Integer> getPaymentTypeIDs() {
        getInstance();
        return paymentTypesIDs;
    }

    /**
     * Returns null for a company with no brand links.
     */
    public static HashSet<Integer> getBrandsForCompany(int companyId) {
        getInstance();
        return brandsForCompany.get(companyId);
    }

    public static long getHookahCoal2() {
        getInstance();
        return hookahCoal2;
    }

    public static long getHookahCoal3() {
        getInstance();
        return hookahCoal3;
    }

    public static long getHookahCoalTab() {
        getInstance();
        return hookahCoalTab;
    }

    public static long getHookahCoalEnd() {
        getInstance();
        return hookahCoalEnd;
    }

    public static boolean useInternalCreditCardProcessing() {
        getInstance();
        return internalCreditCardProcessing;
    }

    public static boolean requireBirthdayOnEveryTransaction() {
        getInstance();
        return requireBirthday;
    }

    public static boolean isAgeObtainFromAccount() {
        getInstance();
        return ageObtainFromAccount;
    }

    public static boolean isAgeAllowedToBeBypassed() {
        getInstance();
        return ageAllowedToBeBypassed;
    }

    public static int getAgeObtainAgeFromAccountXScansRequired() {
        getInstance();
        return ageObtainAgeFromLoyaltyXScansRequired;
    }

    public static int getAgeObtainAgeFromAccountAsLongAsXTransactions() {
        getInstance();
        return ageObtainAgeFromLoyaltyAsLongAsXTransactions;
    }

    public static int getAgeObtainAgeFromAccountAreCompletedInLastXDays() {
        getInstance();
        return ageObtainAgeFromLoyaltyAreCompletedInLastXDays;
    }

    public static HashMap<String, String> getAcceptableCardTypes() {
        getInstance();
        return acceptableCards;
    }

    public static HashMap<String, String> getRejectedCardTypes() {
        getInstance();
        return rejectedCards;
    }

    public static LinkedHashMap<Integer, SalesTax> getSalesTaxMap() {
        getInstance();
        return salesTaxes;
    }

    public static LinkedHashMap<Integer, SpecialTax> getSpecialTaxMap() {
        getInstance();
        return specialTaxes;
    }

    /**
     * Calls getInstance first, so a first-time call loads everything before both tax maps are
     * overwritten with fresh queries at the current time.
     */
    public static void reloadTaxes() {
        getInstance();
        salesTaxes = SmokeUtils.getDB().salesTaxGet(true, new DateTime());
        specialTaxes = SmokeUtils.getDB().specialTaxGet(true, new DateTime());
    }

    /**
     * Reads from the global database on each call, with no caching and no getInstance.
     */
    public static HBUserGlobal getSupportUser() {
        return SmokeUtils.getDatabaseGlobal().userGet(0, 1);
    }

    public static boolean trackWeather() {
        getInstance();
        return trackWeather;
    }

    public static LatLong getLatLong() {
        getInstance();
        return latLong;
    }

    public static double getTransactionAdjustment() {
        getInstance();
        return transactionAdjustment;
    }

    public static Integer whenToPrintReceipts() {
        getInstance();
        return printReceipts;
    }

    /**
     * After a full init this is null when store hours are not printed; otherwise it holds the four
     * lines built in init.
     */
    public static LinkedList<String> getReceiptStoreHours() {
        getInstance();
        return receiptStoreHours;
    }

    public static LinkedList<String> getReceiptReturnPolicy() {
        getInstance();
        return receiptReturnPolicy;
    }

    public static LinkedList<String> getReceiptExtraNote() {
        getInstance();
        return receiptExtraNote;
    }

    /**
     * Both label getters return null when the map has no entry for their id.
     */
    public static LabelDimensions getLabelSmall() {
        getInstance();
        return labelDimensions.get(1);
    }

    public static LabelDimensions getLabelMedium() {
        getInstance();
        return labelDimensions.get(2);
    }

    /**
     * Adds or replaces the cached entry under the label's id. Nothing is written to the database
     * here.
     */
    public static void updateLabelDimension(LabelDimensions ld) {
        getInstance();
        labelDimensions.put(ld.getId(), ld);
    }

    public static HashMap<Integer, LabelDimensions> getLabelDimensions() {
        getInstance();
        return labelDimensions;
    }

    public static int getHookahUpgradeIceInBase() {
        getInstance();
        return iceInBase;
    }

    public static int getHookahUpgradeMix2() {
        getInstance();
        return mix2Flavors;
    }

    public static int getHookahUpgradeMix3Plus() {
        getInstance();
        return mix3PlusFlavors;
    }

    /**
     * Returns null for any code not listed in init.
     */
    public static String getTraceLogAction(int code) {
        getInstance();
        return traceLogCodeMapping.get(code);
    }

    public static boolean salesEmployeeUseEmployeeDoingTransaction() {
        getInstance();
        return salesEmployeeUseEmployeeDoingTransaction;
    }

    /**
     * Writes the property as "true" or "false" and saves it, then sets the cached flag. If the
     * property does not exist, only the cached value changes. getInstance runs after the save, so
     * a first load reads the new value before the field is set to the same value.
     */
    public static void setSalesEmployeeUseEmployeeDoingTransaction(boolean bool) {
        try {
            SMoKEProperty propSalesEmployeeUseEmployeeDoingTransaction = SMoKEProperties.getProperty("transaction_sales_employee_use_employee_doing_transaction");
            propSalesEmployeeUseEmployeeDoingTransaction.setValue(BooleanUtils.toStringTrueFalse(bool));
            SMoKEProperties.updateOrInsertProperty(propSalesEmployeeUseEmployeeDoingTransaction, true);
        } catch (ExceptionPropertyMissing e) {
            LOGGER.info(e.getMessage());
        }
        getInstance();
        salesEmployeeUseEmployeeDoingTransaction = bool;
    }

    public static boolean attemptEnforcingBarcodeUsage() {
        getInstance();
        return attemptEnforcingBarcodeUsage;
    }

    /**
     * Same sequence as the sales-employee setter: persist the property if it exists, then update
     * the cached flag.
     */
    public static void setAttemptEnforcingBarcodeUsage(boolean bool) {

        try {
            SMoKEProperty propBarcodeUsage = SMoKEProperties.getProperty("transaction_force_barcode_usage");
            propBarcodeUsage.setValue(BooleanUtils.toStringTrueFalse(bool));
            SMoKEProperties.updateOrInsertProperty(propBarcodeUsage, true);
        } catch (ExceptionPropertyMissing e) {
            LOGGER.info(e.getMessage());
        }
        getInstance();
        attemptEnforcingBarcodeUsage = bool;
    }

    public static AmbiguousInterval getItemRankingInterval() {
        getInstance();
        return itemRankingInterval;
    }

    public static void setItemRankingInterval(AmbiguousInterval iri) {
        getInstance();
        itemRankingInterval = iri;
    }

    /**
     * The reset is followed at once by loadMessageTypes, which replaces the map again with fresh
     * database rows.
     */
    public static void reloadMessageTypes() {
        getInstance();
        messageTypes = new LinkedHashMap<>();
        loadMessageTypes();
    }

    /**
     * Every message type without a session gets the default email session and is saved at once. It
     * does not call getInstance, so init can use it.
     */
    private static void loadMessageTypes() {
        messageTypes = SmokeUtils.getDB().messageTypesGetAll(null);

        for (MessageType mt : messageTypes.values()) {
            if (mt.getSessionToUse() == null) {
                mt.setSessionToUse(Email.getDefaultSession());
                mt.updateOrInsert(SmokeUtils.getDB());
            }
        }
    }

    public static LinkedHashMap<String, MessageType> getMessageTypes() {
        getInstance();
        return messageTypes;
    }

    /**
     * Looks up the message type stored under the "periodic_sales_report" tag; returns null if that
     * tag is absent.
     */
    public static MessageType getMessageTypePeriodicStoreReport() {
        getInstance();
        return getMessageType("periodic_sales_report");
    }

    public static MessageType getMessageType(String messageTag) {
        getInstance();
        return messageTypes.get(messageTag);
    }

    /**
     * Linear scan of the tag-keyed map, returning null when no id matches.
     */
    public static MessageType getMessageTypeById(Integer messageTypeId) {
        getInstance();
        for (MessageType mt : messageTypes.values()) {
            if (mt.getId().equals(messageTypeId)) {
                return mt;
            }
        }
        return null;
    }

    /**
     * Stores the message type under its getTag(), replacing any entry with the same tag.
     */
    public static void updateMessageType(MessageType messageType) {
        getInstance();
        messageTypes.put(messageType.getTag(), messageType);
    }

    /**
     * Keys are treated as 1 through size; with three videos, nextInt(1, 4) picks 1, 2 or 3. An
     * empty map, or a picked key with no entry, gives the fixed fallback id below.
     */
    public static String getRandomYoutubeVideo() {
        getInstance();
        String video = null;
        if (!videos.isEmpty()) {
            int random = ThreadLocalRandom.current().nextInt(1, videos.size() + 1);
            video = videos.get(random);
        }
        if (null == video) {
            video = "u6Ajx05EaxE";
        }

        return video;
    }

    public static LinkedList<SurveyQuestion> getSurveys(boolean startOfTransaction) {
        getInstance();
        if (startOfTransaction) {
            return surveysStartOfTransaction;
        } else {
            return surveysEndOfTransaction;
        }
    }

    public static void reloadYoutubeVideos() {
        getInstance();
        videos = SmokeUtils.getDB().youtubeVideosGet();
    }

    /**
     * Memoizes per function id. A null result from SmokeUtils.getHelpFiles is not cached, so the
     * next call asks again.
     */
    public static LinkedList<HelpFile> getHelpFiles(int functionId) {
        getInstance();
        LinkedList<HelpFile> helpFilesForFunctionId = helpFiles.get(functionId);
        if (null == helpFilesForFunctionId) {
            helpFilesForFunctionId = SmokeUtils.getHelpFiles(functionId);
            if (helpFilesForFunctionId != null) {
                helpFiles.put(functionId, helpFilesForFunctionId);
            }
        }
        return helpFilesForFunctionId;
    }

    public static CreditCardDevice getDefaultCreditCardDeviceForStation() {
        getInstance();
        return defaultCreditCardDeviceForStation;
    }

    /**
     * When updateStation is true, the device id is saved on the current station, so the device
     * must not be null in that case. When false, only the cached device changes.
     */
    public static void setDefaultCreditCardDeviceForStation(boolean updateStation, CreditCardDevice defaultCreditCardDeviceForStation) {
        getInstance();
        SMoKEMetaData.defaultCreditCardDeviceForStation = defaultCreditCardDeviceForStation;
        if (updateStation) {
            Station s = SmokeUtils.getStation();
            s.setDefaultCCDId(defaultCreditCardDeviceForStation.getId());
            s.updateOrInsert(SmokeUtils.getDB());
        }
    }

    public static boolean emvActivated() {
        getInstance();
        return emvActivated;
    }

    public static void setEMVActivated(boolean emvActivated) {
        getInstance();
        SMoKEMetaData.emvActivated = emvActivated;
    }

    /**
     * Tag types 0, 1, 4 and 5 map to the four tag maps, and any other type returns null.
     */
    public static Collection<Tag> getTags(int tagType) {
        getInstance();
        if (tagType == 1) {
            return getAccountTags();
        } else if (tagType == 0) {
            return getItemTags();
        } else if (tagType == 4) {
            return getWholesaleAccountTags();
        } else if (tagType == 5) {
            return getTagsInventoryEntry();
        } else {
            return null;
        }
    }

    public static Tag getItemTag(Integer tagId) {
        getInstance();
        return itemTags.get(tagId);
    }

    public static Collection<Tag> getItemTags() {
        getInstance();
        return itemTags.values();
    }

    public static Collection<Tag> getAccountTags() {
        getInstance();
        return accountTags.values();
    }

    public static Collection<Tag> getWholesaleAccountTags() {
        getInstance();
        return wholesaleAccountTags.values();
    }

    public static Collection<Tag> getTagsInventoryEntry() {
        getInstance();
        return tagsInventoryEntry.values();
    }

    /**
     * Removes the tag from the map for its type by id; a tag of any other type changes nothing.
     */
    public static void removeTag(Tag tag) {
        getInstance();
        if (tag.getTagType() == 1) {
            accountTags.remove(tag.getId());
        } else if (tag.getTagType() == 0) {
            itemTags.remove(tag.getId());
        } else if (tag.getTagType() == 4) {
            wholesaleAccountTags.remove(tag.getId());
        } else if (tag.getTagType() == 5) {
            tagsInventoryEntry.remove(tag.getId());
        }
    }

    /**
     * Adds or replaces the tag in the map for its type, keyed by id; a tag of any other type is
     * ignored.
     */
    public static void addTag(Tag tag) {
        getInstance();
        if (tag.getTagType() == 1) {
            accountTags.put(tag.getId(), tag);
        } else if (tag.getTagType() == 0) {
            itemTags.put(tag.getId(), tag);
        } else if (tag.getTagType() == 4) {
            wholesaleAccountTags.put(tag.getId(), tag);
        } else if (tag.getTagType() == 5) {
            tagsInventoryEntry.put(tag.getId(), tag);
        }
    }

    public static boolean usaepaySaveGatewayResponses() {
        getInstance();
        return usaepaySaveGatewayResponses;
    }

    /**
     * Refreshes one brand in the caches without a full reload. It returns true only when this call
     * switched the brand to active. The brand is first removed from the active map and later put
     * back only if it still has active items.
     */
    public static boolean updateBrand(Brand b) {
        getInstance();

        boolean activated = false;
        if (b != null) {
            brandsWithActiveItems.remove(b.getId());
            brands.put(b.getId(), b);
            // Each map is re-sorted through Utils.sortByValue and cast back to HashMap, so that
            // call must return a HashMap for these casts to succeed.
            brands = (HashMap<Integer, Brand>) Utils.sortByValue(brands);

            brandsByName.put(b.getName(), b);
            brandsByName = (HashMap<String, Brand>) Utils.sortByValue(brandsByName);

            // Only a brand with a positive getItemCount(true) goes back into
            // brandsWithActiveItems; a brand at zero stays removed.
            // brandsForProductTypeWithActiveAndSellableItems is left as it was.
            if (b.getItemCount(true) > 0) {
                if (!b.isActive()) {
                    LOGGER.info("ACTIVATING BRAND = " + b.toStringWithId());
                    b.setActive(true);
                    b.updateOrInsert(SmokeUtils.getDB());
                    activated = true;
                }
                brandsWithActiveItems.put(b.getId(), b);
                brandsWithActiveItems = (HashMap<Integer, Brand>) Utils.sortByValue(brandsWithActiveItems);
            }
        }
        return activated;
    }

    /**
     * Looks in the cache first and falls back to the database. A null from both makes updateBrand
     * return false.
     */
    public static boolean updateBrand(Integer brandId) {
        getInstance();
        Brand b = getBrands().get(brandId);
        if (b == null) {
            b = SmokeUtils.getDB().getBrand(brandId);
        }
        return updateBrand(b);
    }

    /**
     * A null id gives "UNKNOWN", while an id missing from stationNames gives null.
     */
    public static String getStationName(Integer stationId) {
        getInstance();
        String stationName = "UNKNOWN";
        if (stationId != null) {
            stationName = stationNames.get(stationId);
        }
        return stationName;
    }

    /**
     * Decided once and cached. TORO is used when the store counts as tobacco-related, otherwise
     * SolvitorBAE. If there is no store on the first call, SolvitorBAE sticks.
     */
    public static String getSystemName() {
        if (SYSTEM_NAME == null) {
            //Default to SolvitorBAE
            SYSTEM_NAME = SYSTEM_NAME_SOLVITOR_BAE;

            Store store = SmokeUtils.getStore();
            if (store != null && store.isIndustryTobaccoRelatedForNamingPurposes()) {
                SYSTEM_NAME = SYSTEM_NAME_TORO;
            }
        }
        return SYSTEM_NAME;
    }

    /**
     * Uses the same once-only choice as getSystemName, but caches it in its own field.
     */
    public static String getSystemFullName() {
        if (SYSTEM_FULL_NAME == null) {
            SYSTEM_FULL_NAME = SYSTEM_FULL_NAME_SOLVITOR_BAE;
            Store store = SmokeUtils.getStore();
            if (store != null && store.isIndustryTobaccoRelatedForNamingPurposes()) {
                SYSTEM_FULL_NAME = SYSTEM_FULL_NAME_TORO;
            }
        }
        return SYSTEM_FULL_NAME;
    }

    /**
     * Computed on every call, not cached. When the store is tobacco-related, it also sets
     * SYSTEM_NAME to SYSTEM_NAME_TORO.
     */
    public static String getSystemWebsite() {
        String website = "www.pos-vendor.example [Shares site with TORO]";
        Store store = SmokeUtils.getStore();
        if (store != null && store.isIndustryTobaccoRelatedForNamingPurposes()) {
            SYSTEM_NAME = SYSTEM_NAME_TORO;
            website = "www.pos-vendor.example";
        }
        return website;
    }

    /**
     * Depends on getSystemName, so the address follows the cached name choice.
     */
    public static String getSystemEmail() {
        getInstance();

        String email = "support@mail.example";
        if (getSystemName().equals(SYSTEM_NAME_TORO)) {
            email = "contact@pos-vendor.example";
        }
        return email;
    }

    /**
     * stationType indexes STATION_TYPES directly; valid values are 0 to 5, the STATION_TYPE_*
     * constants.
     */
    public static String getStationType(Integer stationType) {
        return STATION_TYPES[stationType];
    }

    public static int getWooCommerceTimeOffset() {
        getInstance();
        return wooCommerceTimeOffset;
    }

    /**
     * Read from the property store on each call rather than cached.
     */
    public static boolean useAdvancedAnalyticOrdering() {
        getInstance();
        return SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_ANALYTIC_ORDERING_USE_ADVANCED");
    }

    public static Double getFET() {
        getInstance();
        return FET;
    }

    /**
     * Updates the cached amount and writes it to the property store under the key that init reads.
     */
    public static void setFET(Double FET) {
        getInstance();
        SMoKEMetaData.FET = FET;
        SMoKEProperties.setValue("PROPERTY_FEDERAL_EXCISE_TAX_AMOUNT", FET);
    }

    /**
     * Scans every configured product type and returns true if any equals productType. An empty
     * collection gives false.
     */
    public static boolean fetApplies(int productType) {
        boolean b = false;
        getInstance();
        for (Integer i : FETProductTypes) {
            if (productType == i) {
                b = true;
            }
        }
        return b;
    }

    public static Collection<Integer> getFETProductTypes() {
        getInstance();
        return FETProductTypes;
    }

    /**
     * This overload sets the product-type list, not the amount. It persists the list under the key
     * that init reads.
     */
    public static void setFET(Collection<Integer> FETProductTypes) {
        getInstance();
        SMoKEMetaData.FETProductTypes = FETProductTypes;
        SMoKEProperties.setValue("PROPERTY_FEDERAL_EXCISE_TAX_PRODUCT_TYPES", FETProductTypes);
    }
}
