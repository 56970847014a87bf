/*
 * Holds the point-of-sale system's reference data and settings in static fields, loads them from
 * the local database and the store properties, and serves them through static getters. Most
 * getters first call getInstance, which on first use builds an instance whose constructor runs
 * init. init fills users, item attributes, brands (through reloadBrands), taxes, card rules,
 * receipt text, hookah timers and other settings, and shows progress on a splash screen. reload
 * reruns the whole load, while the reload*, update*, add*, remove* and set* methods refresh or
 * patch single caches in place. A setting whose property is missing or unparsable keeps its field
 * default or previous value, and the message is logged or printed. Getters hand out the field
 * objects themselves, so every caller shares and can change the same maps and lists.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.hellasbae.systemmanager.gui.DialogSystemManager;
import com.solvitor.hellasbae.systemmanager.updater.FinalizeInstall;
import com.solvitor.issueReport.gui.DialogIssueReports;
import com.solvitor.smoke.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.PackagingType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProvider;
import com.solvitor.smoke.pos.data.misc.Station;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.misc.Tag;
import com.solvitor.smoke.pos.data.report.SurveyQuestion;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.SplashScreen;
import com.solvitor.smoke.pos.tools.Email;
import com.solvitor.smoke.pos.common.tools.LatLong;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.printer.LabelDimensions;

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
 * Only static state matters here; the single instance exists so that its constructor can drive the
 * load.
 */
public class SMoKEMetaData {
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Stays null until the first getInstance call; reload replaces it, and each replacement
	 * reloads every field.
	 */
	private static SMoKEMetaData instance = null;

	public static final String SYSTEM_NAME_SOLVITOR_BAE = "SolvitorBAE";

	private static final String SYSTEM_NAME_TORO = "TORO";

	/**
	 * Written only by getSystemName.
	 */
	private static int STORE_INDUSTRY = 0;

	private static String SYSTEM_NAME = null;

	private static String AGE_RESTRICTION_1_TITLE = null;

	private static Integer AGE_RESTRICTION_1_AGE = null;

	private static String AGE_RESTRICTION_2_TITLE = null;

	private static Integer AGE_RESTRICTION_2_AGE = null;

	/**
	 * Defaults to 1 until the age_require_carding property parses as an integer.
	 */
	private static int MINIMUM_AGE_REQUIRED_CARDING = 1;

	/**
	 * Help files per function id, filled lazily by getHelpFiles; init never clears it, so entries
	 * survive reload.
	 */
	private static HashMap<Integer, LinkedList<HelpFile>> helpFiles = new HashMap<>();

	private static boolean usaepaySaveGatewayResponses = false;

	private static LinkedHashMap<Integer, Tag> itemTags = new LinkedHashMap<>();
	private static LinkedHashMap<Integer, Tag> accountTags = new LinkedHashMap<>();

	private static LinkedHashMap<Integer, PackagingType> packagingTypes = new LinkedHashMap<>();

	private static HashMap<Integer, String> videos = new HashMap<>();

	/**
	 * Keyed by message tag; updateMessageType and setMessageTypes change it after the load.
	 */
	private static LinkedHashMap<String, MessageType> messageTypes = new LinkedHashMap<>();

	private static HashMap<Integer, CigarShape> shapes = new HashMap<Integer, CigarShape>();

	private static LinkedHashMap<Integer, CigarStrength> strengths = new LinkedHashMap<>();

	/**
	 * Derived from strengths during init, keyed by each strength's getValue text.
	 */
	private static LinkedHashMap<String, CigarStrength> strengthsString = new LinkedHashMap<>();

	private static LinkedHashMap<Integer, CigarBody> bodies = new LinkedHashMap<Integer, CigarBody>();

	private static HashMap<Integer, CigarColor> colors = new HashMap<Integer, CigarColor>();

	/**
	 * Derived from colors during init, keyed by each color's getValue text.
	 */
	private static HashMap<String, CigarColor> colorsString = new HashMap<String, CigarColor>();

	private static HashMap<Integer, Country> countriesInteger = new HashMap<Integer, Country>();

	/**
	 * Countries keyed by abbreviation; getCountryId adds to it and to countriesInteger together.
	 */
	private static HashMap<String, Country> countriesString = new HashMap<String, Country>();

	private static HashMap<String, Brand> brandsByName = new HashMap<>();

	private static HashMap<Integer, Brand> brands = new HashMap<Integer, Brand>();

	/**
	 * Brands returned by brandsGet(true); reloadBrands and updateBrand make sure every brand in it
	 * is flagged active.
	 */
	private static HashMap<Integer, Brand> brandsWithActiveItems = new HashMap<Integer, Brand>();

	private static HashMap<Integer, String> stationNames = new HashMap<>();

	/**
	 * Product type id to its active brands; only product types that have GUI data get an entry, in
	 * the database's GUI order.
	 */
	private static LinkedHashMap<Integer, LinkedList<Brand>> brandsForProductType = new LinkedHashMap<>();

	private static HashSet<Integer> hookahItems = new HashSet<Integer>();

	private static LinkedHashMap<String, PhoneServiceProvider> serviceProviders = new LinkedHashMap<>();

	/**
	 * Keys of serviceProviders copied in insertion order, rebuilt on each full load.
	 */
	private static String[] serviceProviderNames = new String[0];

	/**
	 * Numeric password to user. A user whose password does not parse as an int is left out, and
	 * when two users share a number the later one in the load order wins.
	 */
	private static LinkedHashMap<Integer, HBUser> usersByPassword = new LinkedHashMap<>();
	private static LinkedHashMap<Integer, HBUser> usersByDatabaseId = new LinkedHashMap<>();
	private static LinkedHashMap<Integer, String> usersByDatabaseIdDisplayNames = new LinkedHashMap<>();

	/**
	 * Employee id text per database id; init only adds to this map and never recreates it.
	 */
	private static LinkedHashMap<Integer, String> usersByDatabaseIdDisplayNamesShort = new LinkedHashMap<>();

	/**
	 * Keyed by last name followed by first name with no separator, so last name "Lee" and first
	 * name "Ana" give "LeeAna"; it is sorted by key after users load.
	 */
	private static LinkedHashMap<String, HBUser> usersForStatistics = new LinkedHashMap<>();

	private static HashMap<Integer, String> paymentTypes = new HashMap<>();

	/**
	 * Inverse of paymentTypes; when two ids share a name, the one iterated last in the hash map
	 * keeps the name.
	 */
	private static HashMap<String, Integer> paymentTypesIDs = new HashMap<>();

	/**
	 * Company id to the set of brand ids linked to it.
	 */
	private static HashMap<Integer, HashSet<Integer>> brandsForCompany = new HashMap<>();

	private static HashMap<String, String> discountTypes = new HashMap<>();

	/**
	 * Hookah timer values are held in milliseconds, converted from minutes in init.
	 */
	private static long hookahCoal2 = 0;

	private static long hookahCoal3 = 0;

	private static long hookahCoalTab = 0;

	private static long hookahCoalEnd = 0;

	private static boolean requireBirthday = false;

	private static boolean ageObtainFromAccount = false;

	private static boolean ageAllowedToBeBypassed = false;

	/**
	 * The three loyalty age-check counts default to 999 when their properties are missing or not
	 * integers.
	 */
	private static int ageObtainAgeFromLoyaltyXScansRequired = 999;

	private static int ageObtainAgeFromLoyaltyAsLongAsXTransactions = 999;

	private static int ageObtainAgeFromLoyaltyAreCompletedInLastXDays = 999;

	private static boolean internalCreditCardProcessing = false;

	/**
	 * Single-digit string keys mapped to a card network label; acceptableCards and rejectedCards
	 * are filled as complements from the accept_* properties.
	 */
	private static HashMap<String, String> acceptableCards = new HashMap<String, String>();

	private static HashMap<String, String> rejectedCards = new HashMap<String, String>();

	private static LinkedHashMap<Integer, SalesTax> salesTaxes = new LinkedHashMap<>();

	private static LinkedHashMap<Integer, SpecialTax> specialTaxes = new LinkedHashMap<>();

	private static boolean trackWeather = false;

	private static LatLong latLong = null;

	/**
	 * Read with getIntegerValue from print_when_to_print; stays 0 when that property is missing.
	 */
	private static Integer printReceipts = 0;

	/**
	 * Set to null during init when store hours are not to be printed, so callers must handle null
	 * rather than an empty list.
	 */
	private static LinkedList<String> receiptStoreHours = new LinkedList<String>();

	/**
	 * Set to null during init when the return policy is not to be printed or is empty.
	 */
	private static LinkedList<String> receiptReturnPolicy = new LinkedList<String>();

	/**
	 * Set to null during init when no extra note is to be printed or it is empty.
	 */
	private static LinkedList<String> receiptExtraNote = new LinkedList<String>();

	private static double transactionAdjustment = 0;

	/**
	 * Label sizes keyed by id; getLabelSmall reads id 1 and getLabelMedium id 2.
	 */
	private static HashMap<Integer, LabelDimensions> labelDimensions = new HashMap<>();

	private static int iceInBase = 0;

	private static int mix2Flavors = 0;

	private static int mix3PlusFlavors = 0;

	/**
	 * Trace log code to a readable action label; getTraceLogAction returns null for a code not put
	 * here.
	 */
	private static HashMap<Integer, String> traceLogCodeMapping = new HashMap<>();

	private static boolean attemptEnforcingBarcodeUsage = false;

	private static boolean salesEmployeeUseEmployeeDoingTransaction = false;

	private static AmbiguousInterval itemRankingInterval = null;

	private static LinkedList<SurveyQuestion> surveysStartOfTransaction = new LinkedList<>();

	private static LinkedList<SurveyQuestion> surveysEndOfTransaction = new LinkedList<>();

	/**
	 * Chosen by reloadDefaultCreditCardTerminalForStation, or replaced by its setter.
	 */
	private static CreditCardDevice defaultCreditCardDeviceForStation = null;

	/**
	 * True when the card-present account's processing method is 1, with 1 also used when no method
	 * is known.
	 */
	private static boolean emvActivated = false;

	/**
	 * Read with getIntegerValueZeroIfMissing, so a missing property gives 0.
	 */
	private static int wooCommerceTimeOffset = 0;

	/**
	 * Creating an instance is what loads data; every construction reruns init and overwrites the
	 * static fields.
	 */
	protected SMoKEMetaData() {
		init();
	}

	/**
	 * Lazy entry point for the getters: the full load runs only when no instance exists yet, and
	 * later calls return at once.
	 */
	private static SMoKEMetaData getInstance() {
		if (instance == null) {
			reload();
		}
		return instance;
	}

	public static void reload() {
		// Every call reruns init(), which overwrites the static fields. Maps that init() only adds
		// to and never recreates keep entries from earlier loads: the short display names, users
		// for statistics, station names and trace log codes.
		instance = new SMoKEMetaData();
	}

	/**
	 * Rebuilds the brand caches from the database behind its own splash screen. It is called from
	 * init after the item attributes load, and can be called alone to refresh brands. The order
	 * matters: the active-brand map must be complete before brandsForProductType is built from it.
	 */
	public static void reloadBrands() {
		SplashScreen splash = new SplashScreen();
		splash.setTitle();
		splash.setTask("Loading Meta Data for Brands...");
		LOGGER.info("Loading Meta Data for Brands...");

		DatabaseAccessLocal db = SmokeUtils.getDB();

		splash.setTask("Loading Active Brands...");
		// The true flag selects brands that have active items, as the field name and updateBrand's
		// item check suggest.
		brandsWithActiveItems = db.brandsGet(true);

		boolean reloadActiveItemsMap = false;
		// A brand returned here but not flagged active is activated and saved; after any such save
		// the map is read again so it holds the updated rows.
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
		// Recreated so names of brands dropped from the database do not linger; two brands with
		// the same name leave only the one iterated last.
		brandsByName = new HashMap<>();
		for (Brand b : brands.values()) {
			brandsByName.put(b.getName(), b);
		}

		splash.setTask("Building GUI Menus for Brands...");
		brandsForProductType = new LinkedHashMap<>();

		LinkedList<Integer> productTypesSorted = db.productTypesOrderedByGuiDataGet();
		for (Integer ptId : productTypesSorted) {
			ProductType pt = ProductType.getProductTypeFromId(ptId);
			if (pt.getGuiData() != null) {
				// This local list shadows the static brands field inside the loop, so brands here
				// means the per-product-type list.
				LinkedList<Brand> brands = new LinkedList<>();

				ArrayList<Integer> brandIdsForProductType = db.getBrandIdsForProductType(pt.getId());
				for (Integer brandId : brandIdsForProductType) {
					// Only brands with active items are looked up; an id linked to the product
					// type but absent from that map is logged and skipped, so a product type can
					// end up with an empty list.
					Brand brand = brandsWithActiveItems.get(brandId);

					if (null == brand) {
						LOGGER.error("NULL BRAND - ID:" + brandId);
					} else {
						brands.add(brand);
					}
				}
				brandsForProductType.put(pt.getId(), brands);
			}
		}

		splash.setTask("Arranging Brands By Company...");
		brandsForCompany = db.getAllCompanyBrandLinks();

		splash.setComplete();
	}

	/**
	 * Runs the full load. Users and system accesses are always loaded; the rest runs only when the
	 * application was not started by one of the three classes listed below. Steps that read a
	 * property are wrapped one by one, so a failure in one keeps that field's previous value and
	 * the load goes on.
	 */
	private void init() {

		SplashScreen splash = new SplashScreen();

		Store store = SmokeUtils.getStore();

		// With no store, trackWeather and latLong keep their previous values, false and null on a
		// first load.
		if (store != null) {
			trackWeather = store.isTrackingWeather();

			latLong = store.getLatLong();
		}

		splash.setTitle();

		LOGGER.info("Loading Meta Data...");

		SmokeUtils.initLookAndFeel();

		splash.setTask("Loading Meta Data...");

		DatabaseAccessLocal db = SmokeUtils.getDB();

		// Accesses
		splash.setTask("Loading System Accesses...");
		SystemAccess.load();

		// usersByPassword, usersByDatabaseId and the display-name map are recreated here, while
		// the short-name and statistics maps are only added to.
		ArrayList<HBUser> usersAR = db.usersGetAll(false);
		usersByPassword = new LinkedHashMap<>();

		usersByDatabaseId = new LinkedHashMap<>();
		usersByDatabaseIdDisplayNames = new LinkedHashMap<>();
		for (HBUser u : usersAR) {
			try {
				// A password that is null, empty or not a whole number throws
				// NumberFormatException; the user is then still cached by id but cannot be found
				// by password.
				int pw = Integer.parseInt(u.getPassword());
				usersByPassword.put(pw, u);
			} catch (NumberFormatException ex) {
				LOGGER.info(u.getName() + " -> NO PASSWORD SET!");
			}
			usersByDatabaseId.put(u.getId(), u);
			usersByDatabaseIdDisplayNames.put(u.getId(), u.toString());

			usersByDatabaseIdDisplayNamesShort.put(u.getId(), u.getEmpId());

			if (u.showStatistics()) {
				usersForStatistics.put(u.getLastName() + u.getFirstName(), u);
			}
		}

		// When the launching class is one of these three, the long block below is skipped, so item
		// data, brands, taxes and receipt settings stay at their previous values (field defaults
		// on a first load).
		HashSet<String> classNamesThatDontNeedEverythingLoaded = new HashSet<>();
		classNamesThatDontNeedEverythingLoaded.add(DialogSystemManager.class.getName());
		classNamesThatDontNeedEverythingLoaded.add(DialogIssueReports.class.getName());
		classNamesThatDontNeedEverythingLoaded.add(FinalizeInstall.class.getName());

		String classThatStarted = Utils.getClassThatStartedApplication();
		if (!classNamesThatDontNeedEverythingLoaded.contains(classThatStarted)) {
			try {
				// A null property leaves the flag false; a missing property is logged instead of
				// thrown.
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
			// Everything that items need
			shapes = db.getShapes();
			strengths = db.getStrengths();
			bodies = db.getBodies();
			colors = db.getColors();
			countriesInteger = db.getCountriesInteger();
			countriesString = db.getCountriesString();
			serviceProviders = db.getServiceProviders();
			paymentTypes = db.getPaymentTypes();
			paymentTypesIDs = new HashMap<>();
			// Builds the reverse lookup, so a payment type name such as "Cash" maps back to its
			// id.
			for (Map.Entry<Integer, String> entry : paymentTypes.entrySet()) {
				paymentTypesIDs.put(entry.getValue(), entry.getKey());
			}

			// Sorting happens after all users are added, so the statistics list is ordered by the
			// last-plus-first name key.
			usersForStatistics = (LinkedHashMap<String, HBUser>) Utils.sortByKey(usersForStatistics);

			// Brands
			reloadBrands();

			// Built after colors and strengths load so the text lookups match the id maps of the
			// same load.
			splash.setTask("Loading Miscellaneous Data...");
			colorsString = new HashMap<String, CigarColor>();
			for (CigarColor c : colors.values()) {
				colorsString.put(c.getValue(), c);
			}

			strengthsString = new LinkedHashMap<>();
			for (CigarStrength s : strengths.values()) {
				strengthsString.put(s.getValue(), s);
			}

			hookahItems = db.getHookahTimedItems();

			// Station names are added to the existing map, so a station removed from the database
			// keeps its old name here until restart.
			for (Station station : db.stationGetAll()) {
				stationNames.put(station.getId(), station.getStationName());
			}

			// Sized and filled from serviceProviders in insertion order, e.g. three providers give
			// an array of length 3.
			serviceProviderNames = new String[serviceProviders.size()];

			int i = 0;
			for (String spn : serviceProviders.keySet()) {
				serviceProviderNames[i++] = spn;
			}

			discountTypes = db.getDiscountTypes();

			// Each hookah timer property holds minutes: a value of 15 becomes 15 * 60 * 1000 =
			// 900000 ms. A non-numeric value prints an error and keeps the previous timer; a
			// missing property prints the exception message.
			try {
				SMoKEProperty propHookahCoal2 = SMoKEProperties.getProperty("hookah_coal_2");
				try {
					// Convert minutes into milliseconds
					hookahCoal2 = (Integer.parseInt(propHookahCoal2.getValue()) * 60 * 1000);
				} catch (NumberFormatException ex) {
					System.err.println("Invalid integer for property value for '" + propHookahCoal2.getName()
							+ "' property. Value = " + propHookahCoal2.getValue());
				}

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty propHookahCoal3 = SMoKEProperties.getProperty("hookah_coal_3");
				try {
					// Convert minutes into milliseconds
					hookahCoal3 = (Integer.parseInt(propHookahCoal3.getValue()) * 60 * 1000);
				} catch (NumberFormatException ex) {
					System.err.println("Invalid integer for property value for '" + propHookahCoal3.getName()
							+ "' property. Value = " + propHookahCoal3.getValue());
				}

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			// The property name differs from the field name here: hookah_close_tab fills
			// hookahCoalTab.
			try {
				SMoKEProperty propHookahCoalTab = SMoKEProperties.getProperty("hookah_close_tab");
				try {
					// Convert minutes into milliseconds
					hookahCoalTab = (Integer.parseInt(propHookahCoalTab.getValue()) * 60 * 1000);
				} catch (NumberFormatException ex) {
					System.err.println("Invalid integer for property value for '" + propHookahCoalTab.getName()
							+ "' property. Value = " + propHookahCoalTab.getValue());
				}

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty propHookahCoalEnd = SMoKEProperties.getProperty("hookah_timer_end");
				try {
					// Convert minutes into milliseconds
					hookahCoalEnd = (Integer.parseInt(propHookahCoalEnd.getValue()) * 60 * 1000);
				} catch (NumberFormatException ex) {
					System.err.println("Invalid integer for property value for '" + propHookahCoalEnd.getName()
							+ "' property. Value = " + propHookahCoalEnd.getValue());
				}

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				// Boolean.parseBoolean accepts only "true" in any case; anything else, including
				// "yes", gives false.
				SMoKEProperty propRequireBirthday = SMoKEProperties.getProperty("record_birthday");
				requireBirthday = Boolean.parseBoolean(propRequireBirthday.getValue());

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			// BooleanUtils.toBoolean is wider than Boolean.parseBoolean and also accepts values
			// such as "yes", "on" or "y" in any case.
			try {
				String obtainFromAccountString = SMoKEProperties.getProperty("age_obtain_from_account")
						.getValue();
				ageObtainFromAccount = BooleanUtils.toBoolean(obtainFromAccountString);
			} catch (ExceptionPropertyMissing ex) {
				System.err.println(ex.getMessage());
			}

			try {
				String ageAllowedToBeBypassedString = SMoKEProperties.getProperty("age_allow_bypass")
						.getValue();
				ageAllowedToBeBypassed = BooleanUtils.toBoolean(ageAllowedToBeBypassedString);
			} catch (ExceptionPropertyMissing ex) {
				System.err.println(ex.getMessage());
			}

			// Each loyalty count is read as text and parsed separately, so a bad number prints the
			// property name and value and keeps 999 or the earlier value.
			try {
				String value = SMoKEProperties
						.getProperty("age_obtain_from_loyalty_x_scans_required").getValue();
				try {
					ageObtainAgeFromLoyaltyXScansRequired = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					System.err.println("Invalid value for property. Name="
							+ "age_obtain_from_loyalty_x_scans_required" + " | Value=" + value);
				}
			} catch (ExceptionPropertyMissing ex) {
				System.err.println(ex.getMessage());
			}

			try {
				String value = SMoKEProperties
						.getProperty("age_obtain_from_loyalty_scans_required_as_long_as_x_transactions")
						.getValue();
				try {
					ageObtainAgeFromLoyaltyAsLongAsXTransactions = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					System.err.println("Invalid value for property. Name="
							+ "age_obtain_from_loyalty_scans_required_as_long_as_x_transactions"
							+ " | Value=" + value);
				}
			} catch (ExceptionPropertyMissing ex) {
				System.err.println(ex.getMessage());
			}

			try {
				String value = SMoKEProperties
						.getProperty("age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days")
						.getValue();
				try {
					ageObtainAgeFromLoyaltyAreCompletedInLastXDays = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					System.err.println("Invalid value for property. Name="
							+ "age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days"
							+ " | Value=" + value);
				}
			} catch (ExceptionPropertyMissing ex) {
				System.err.println(ex.getMessage());
			}

			splash.setTask("Loading Credit Card Processing Information...");
			try {
				SMoKEProperty propInternalCreditCardProcessing = SMoKEProperties
						.getProperty("usaepay_internal_processing");
				internalCreditCardProcessing = Boolean.parseBoolean(propInternalCreditCardProcessing.getValue());

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			// Both maps are recreated before the accept_* checks so a network switched from
			// accepted to rejected does not stay in the old map.
			acceptableCards = new HashMap<String, String>();
			rejectedCards = new HashMap<String, String>();
			try {
				// Key "3" covers American Express and Diners Club together; a missing property
				// leaves key "3" in neither map.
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
				// MasterCard is entered under two keys, "5" and "2", and both go to the same map.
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

			// Taxes are read as of the moment of the load; reloadTaxes repeats these two reads
			// later.
			salesTaxes = db.salesTaxGet(true, new DateTime());
			specialTaxes = db.specialTaxGet(true, new DateTime());

			try {
				SMoKEProperty spTransactionAdjustment = SMoKEProperties
						.getProperty("transaction_adjustment");
				// A missing or non-numeric value keeps the previous adjustment, 0 on a first load.
				transactionAdjustment = Double.parseDouble(spTransactionAdjustment.getValue());
			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty spReceiptWhenToPrint = SMoKEProperties.getProperty("print_when_to_print");
				printReceipts = spReceiptWhenToPrint.getIntegerValue();
			} catch (Exception ex) {
				LOGGER.info(ex.getMessage());
			}

			splash.setTask("Loading Store Hours...");
			// Receipt store hours
			boolean storeHoursLoaded = false;
			// storeHoursLoaded becomes true only when every one of the fourteen open and close
			// properties is found and read; any failure leaves it false and the hours list is
			// cleared below.
			try {
				SMoKEProperty spPrintStoreHours = SMoKEProperties.getProperty("print_store_hours");
				boolean printStoreHours = spPrintStoreHours.getBooleanValue();
				if (printStoreHours) {
					try {
						receiptStoreHours = new LinkedList<String>();

						SMoKEProperty hours_open_sunday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("sunday", 0));
						SMoKEProperty hours_close_sunday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("sunday", 1));

						SMoKEProperty hours_open_monday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("monday", 0));
						SMoKEProperty hours_close_monday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("monday", 1));

						SMoKEProperty hours_open_tuesday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("tuesday", 0));
						SMoKEProperty hours_close_tuesday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("tuesday", 1));

						SMoKEProperty hours_open_wednesday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("wednesday", 0));
						SMoKEProperty hours_close_wednesday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("wednesday", 1));

						SMoKEProperty hours_open_thursday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("thursday", 0));
						SMoKEProperty hours_close_thursday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("thursday", 1));

						SMoKEProperty hours_open_friday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("friday", 0));
						SMoKEProperty hours_close_friday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("friday", 1));

						SMoKEProperty hours_open_saturday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("saturday", 0));
						SMoKEProperty hours_close_saturday = SMoKEProperties
								.getProperty(SmokeUtils.buildHoursTag("saturday", 1));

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

						// The week is packed into four receipt lines: Sunday with Monday, Tuesday
						// with Wednesday, Thursday with Friday, and Saturday alone.
						String sm = "";
						String tw = "";
						String tf = "";
						String s = "";

						// Only the opening value decides closure, and the match is exact and
						// case-sensitive. Open "10AM" and close "6PM" give "Sun 10AM-6PM", while
						// open "CLOSED" gives "Sun - Closed" whatever the close value is.
						if (sundayOpen.equals("CLOSED") == false) {
							sm = "Sun " + sundayOpen + "-" + sundayClosed;
						} else {
							sm = "Sun - Closed";
						}

						if (mondayOpen.equals("CLOSED") == false) {
							sm += " | Mon " + mondayOpen + "-" + mondayClosed;
						} else {
							sm += " | Mon - Closed";
						}

						if (tuesdayOpen.equals("CLOSED") == false) {
							tw = "Tue " + tuesdayOpen + "-" + tuesdayClosed;
						} else {
							tw = "Tue - Closed";
						}

						if (wednesdayOpen.equals("CLOSED") == false) {
							tw += " | Wed " + wednesdayOpen + "-" + wednesdayClosed;
						} else {
							tw += " | Wed - Closed";
						}

						if (thursdayOpen.equals("CLOSED") == false) {
							tf = "Thu " + thursdayOpen + "-" + thursdayClosed;
						} else {
							tf = "Thu - Closed";
						}

						if (fridayOpen.equals("CLOSED") == false) {
							tf += " | Fri " + fridayOpen + "-" + fridayClosed;
						} else {
							tf += " | Fri - Closed";
						}

						if (saturdayOpen.equals("CLOSED") == false) {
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
						LOGGER.info(
								"Hours not specified for some of the store hours. Please set these up so they will print on receipt.");
					}
				}
			} catch (Exception ex) {
				LOGGER.info(ex.getMessage());
			}
			// A null list tells receipt code not to print hours; when the flag is off, the old
			// list is replaced by null too.
			if (storeHoursLoaded == false) {
				LOGGER.info("Not printing store hours on receipt.");
				receiptStoreHours = null;
			} else {
				LOGGER.info("STORE HOURS FOR RECEIPT");
				for (String s : receiptStoreHours) {
					LOGGER.info("  " + s);
				}
			}

			splash.setTask("Loading Receipt Layouts...");
			// Receipt return policy
			try {
				// The policy text is split on newline characters, so "No refunds\nExchanges only"
				// gives two receipt lines.
				SMoKEProperty spPrintReturnPolicy = SMoKEProperties.getProperty("print_return_policy");
				boolean printReturnPolicy = spPrintReturnPolicy.getBooleanValue();

				if (printReturnPolicy) {
					SMoKEProperty spReturnPolicy = SMoKEProperties
							.getProperty("transaction_return_policy_for_receipt");
					String returnPolicy = spReturnPolicy.getStringValue();

					String s[] = returnPolicy.split("\n");
					receiptReturnPolicy = new LinkedList<String>();
					for (String line : s) {
						receiptReturnPolicy.add(line);
					}
				}

			} catch (Exception ex) {
				LOGGER.info(ex.getMessage());
			}
			// Logs the policy lines when the list is non-null and non-empty; otherwise the field
			// is set to null, matching the store hours handling.
			if ((receiptReturnPolicy != null) && (receiptReturnPolicy == null || receiptReturnPolicy.size() != 0)) {
				LOGGER.info("RETURN POLICY FOR RECEIPT");
				for (String s : receiptReturnPolicy) {
					LOGGER.info("  " + s);
				}
			} else {
				LOGGER.info("Not printing return policy on receipt.");
				receiptReturnPolicy = null;
			}

			// extra note
			try {
				// Same shape as the return policy: the note is read only when print_extra_note is
				// true and is split into lines on newlines.
				SMoKEProperty spPrintExtraNote = SMoKEProperties.getProperty("print_extra_note");
				boolean printExtraNote = spPrintExtraNote.getBooleanValue();

				if (printExtraNote) {
					SMoKEProperty spPrintExtraNoteText = SMoKEProperties
							.getProperty("print_extra_note_text");
					String extraNote = spPrintExtraNoteText.getStringValue();

					String s[] = extraNote.split("\n");
					receiptExtraNote = new LinkedList<String>();
					for (String line : s) {
						receiptExtraNote.add(line);
					}
				}

			} catch (Exception ex) {
				LOGGER.info(ex.getMessage());
			}
			if ((receiptExtraNote != null) && (receiptExtraNote == null || receiptExtraNote.size() != 0)) {
				LOGGER.info("EXTRA NOTE FOR RECEIPT");
				for (String s : receiptExtraNote) {
					LOGGER.info("  " + s);
				}
			} else {
				LOGGER.info("Not printing extra note on receipt.");
				receiptExtraNote = null;
			}

			try {
				SMoKEProperty spAgeRestriction1Title = SMoKEProperties
						.getProperty("age_restriction_warning_1_title");

				// Titles are stored uppercased; a null value stays null.
				AGE_RESTRICTION_1_TITLE = spAgeRestriction1Title.getValue();
				if (AGE_RESTRICTION_1_TITLE != null) {
					AGE_RESTRICTION_1_TITLE = AGE_RESTRICTION_1_TITLE.toUpperCase();
				}

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty spAgeRestriction1Age = SMoKEProperties
						.getProperty("age_restriction_warning_1_age");

				// A missing or unreadable age prints the message and keeps the previous Integer,
				// null on a first load.
				AGE_RESTRICTION_1_AGE = spAgeRestriction1Age.getIntegerValue();

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty spAgeRestriction2Title = SMoKEProperties
						.getProperty("age_restriction_warning_2_title");

				AGE_RESTRICTION_2_TITLE = spAgeRestriction2Title.getValue();
				if (AGE_RESTRICTION_2_TITLE != null) {
					AGE_RESTRICTION_2_TITLE = AGE_RESTRICTION_2_TITLE.toUpperCase();
				}

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty spAgeRestriction2Age = SMoKEProperties
						.getProperty("age_restriction_warning_2_age");

				AGE_RESTRICTION_2_AGE = spAgeRestriction2Age.getIntegerValue();

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty spAgeRequireCarding = SMoKEProperties
						.getProperty("age_require_carding");

				// Parsed with Integer.parseInt, so a non-numeric value keeps the default of 1 or
				// the earlier value.
				MINIMUM_AGE_REQUIRED_CARDING = Integer.parseInt(spAgeRequireCarding.getValue());

			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			try {
				SMoKEProperty propHookahUpIceInBase = SMoKEProperties
						.getProperty("hookah_upgrade_ice_in_base");
				// A missing property or a non-numeric value is logged, and the previous value is
				// kept.
				iceInBase = Integer.parseInt(propHookahUpIceInBase.getValue());
			} catch (ExceptionPropertyMissing e) {
				LOGGER.info(e.getMessage());
			} catch (NumberFormatException e) {
				LOGGER.info(e.getMessage());
			}

			// Same rule as ice in base: a missing or non-numeric value is logged and the previous
			// value stays.
			try {
				SMoKEProperty propHookahUpMix2 = SMoKEProperties.getProperty("hookah_upgrade_mix_2_flavors");
				mix2Flavors = Integer.parseInt(propHookahUpMix2.getValue());
			} catch (ExceptionPropertyMissing e) {
				LOGGER.info(e.getMessage());
			} catch (NumberFormatException e) {
				LOGGER.info(e.getMessage());
			}

			try {
				SMoKEProperty propHookahUpMix3Plus = SMoKEProperties
						.getProperty("hookah_upgrade_mix_3_plus_flavors");
				mix3PlusFlavors = Integer.parseInt(propHookahUpMix3Plus.getValue());
			} catch (ExceptionPropertyMissing e) {
				LOGGER.info(e.getMessage());
			} catch (NumberFormatException e) {
				LOGGER.info(e.getMessage());
			}

			// Replaced wholesale; updateLabelDimension patches single entries after the load.
			labelDimensions = db.getLabelDimensions();

			// The trace log labels below are put into the existing map on every full load, so the
			// same codes are simply overwritten with the same text.
			splash.setTask("Loading Trace Log Codes...");

			// Trace Log
			traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_STARTED, "Transaction Started");
			traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_COMPLETED, "Transaction Completed");
			traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_ATTEMPTED_TO_END_ILLEGALLY,
					"Illegal Attempt to End Transaction");
			traceLogCodeMapping.put(TraceLog.CODE_TRANSACTION_CANCELED, "Transaction Canceled");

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
			traceLogCodeMapping.put(TraceLog.CODE_ITEM_DISCOUNTED_WITH_EMPLOYEE_POINTS,
					"Item Discounted With Employee Points");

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

			// Barcodes
			try {
				// A missing property is logged and the flag keeps its previous value;
				// setAttemptEnforcingBarcodeUsage writes this same property.
				SMoKEProperty propBarcodeUsage = SMoKEProperties
						.getProperty("transaction_force_barcode_usage");
				attemptEnforcingBarcodeUsage = Boolean.parseBoolean(propBarcodeUsage.getValue());
			} catch (ExceptionPropertyMissing e) {
				LOGGER.info(e.getMessage());
			}

			try {
				SMoKEProperty propSalesEmployeeUseEmployeeDoingTransaction = SMoKEProperties
						.getProperty("transaction_sales_employee_use_employee_doing_transaction");
				salesEmployeeUseEmployeeDoingTransaction = Boolean
						.parseBoolean(propSalesEmployeeUseEmployeeDoingTransaction.getValue());
			} catch (ExceptionPropertyMissing e) {
				LOGGER.info(e.getMessage());
			}

			// A new interval object is created on each full load from the "item_ranking_" prefix
			// and the current time in milliseconds.
			splash.setTask("Loading Item Rankings...");

			// Ranking of products
			itemRankingInterval = new AmbiguousInterval("item_ranking_", System.currentTimeMillis());

			// Messages and Email
			messageTypes = SmokeUtils.getDB().messageTypesGetAll(null);
			// A message type with no session is given the default email session and saved back, so
			// later loads find it set.
			for (MessageType mt : messageTypes.values()) {
				if (mt.getSessionToUse() == null) {
					mt.setSessionToUse(Email.getDefaultSession());
					mt.updateOrInsert(SmokeUtils.getDB());
				}
			}

			packagingTypes = db.packagingTypesGetAll();

			// Tag type 0 holds item tags and 1 account tags, the same codes getTags, addTag and
			// removeTag use.
			itemTags = db.tagGetAll(0);
			accountTags = db.tagGetAll(1);

			splash.setTask("Loading Surveys...");
			// The last argument selects start-of-transaction questions (true) or
			// end-of-transaction questions (false), both as of now.
			surveysStartOfTransaction = db.surveyQuestionGet(true, new DateTime(), true);
			surveysEndOfTransaction = db.surveyQuestionGet(true, new DateTime(), false);

			wooCommerceTimeOffset = SMoKEProperties.getIntegerValueZeroIfMissing("woo_commerce_time_offset");

			reloadDefaultCreditCardTerminalForStation();

			// A missing card-present account or a null processing method both fall back to method
			// 1, which turns EMV on.
			Integer processingMethod = null;
			CreditCardAccount ccaCardPresent = Processor.getCardPresentAccount();
			if (ccaCardPresent != null) {
				processingMethod = ccaCardPresent.getProcessingMethod();
			}
			if (processingMethod == null) {
				processingMethod = 1;
			}

			emvActivated = processingMethod.equals(1);

			LOGGER.info("EMV Activated -> " + emvActivated);
		}

		LOGGER.info("Meta Data Loaded!");

		splash.setComplete();
	}

	/**
	 * Picks the station's default card device from the database. With no default set, it takes the
	 * first device of the card-present account, and it leaves null when that list is empty. Called
	 * at the end of a full load and usable alone after devices change.
	 */
	public static void reloadDefaultCreditCardTerminalForStation() {
		DatabaseAccessLocal db = SmokeUtils.getDB();

		Station station = SmokeUtils.getStation();

		defaultCreditCardDeviceForStation = db.creditCardDevicesGetDefaultForStation(station);
		if (defaultCreditCardDeviceForStation == null) {
			LOGGER.info("No default credit card device set. Using the first one.");
			LinkedList<CreditCardDevice> ccds = db.creditCardDevicesGet(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT,
					true, null);
			if (ccds.size() > 0) {
				defaultCreditCardDeviceForStation = ccds.get(0);
			}
		}
		LOGGER.info("Default credit card device -> " + defaultCreditCardDeviceForStation);
	}

	public static void reloadMessageTypes() {
		getInstance();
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
	 * Looks up a user by numeric password. An unknown password and an inactive user both throw
	 * ExceptionAccess with code 1, and the inactive case names the user in the message.
	 */
	public static HBUser getUserByPassword(int password) throws ExceptionAccess {
		getInstance();

		HBUser u = usersByPassword.get(password);
		if (null == u) {
			throw new ExceptionAccess(1,
					"Invalid Password");
		} else if (u.isActive()) {
			return u;
		} else {
			throw new ExceptionAccess(1,
					"Inactive User [" + u.getFirstName() + " " + u.getLastName() + "]");
		}
	}

	/**
	 * A null id returns null without touching the cache, so it also skips the first load.
	 */
	public static HBUser getUserById(Integer employeeDatabaseId) {
		if (employeeDatabaseId != null) {
			getInstance();
			return usersByDatabaseId.get(employeeDatabaseId);
		}
		return null;
	}

	public static String getUserName(Integer employeeDatabaseId) {
		if (employeeDatabaseId != null) {
			getInstance();
			return usersByDatabaseIdDisplayNames.get(employeeDatabaseId);
		}
		return null;
	}

	public static String getUserNameShort(Integer employeeDatabaseId) {
		if (employeeDatabaseId != null) {
			getInstance();
			return usersByDatabaseIdDisplayNamesShort.get(employeeDatabaseId);
		}
		return null;
	}

	/**
	 * Updates the caches without a load. A non-null, non-numeric password throws
	 * NumberFormatException here. A changed password replaces the old key.
	 */
	public static void userUpdate(HBUser u) {
		if ((u != null) && (u.getId() != null)) {
			if (u.getPassword() != null) {
				int pw = Integer.parseInt(u.getPassword());
				// Removing through the values view drops the user's old password key from the map,
				// so a changed password leaves no stale entry; putting the new key then replaces
				// any other user that already held that number.
				usersByPassword.values().removeIf(existing -> u.getId().equals(existing.getId()));
				usersByPassword.put(pw, u);
			}
			usersByDatabaseId.put(u.getId(), u);
			usersByDatabaseIdDisplayNames.put(u.getId(), u.toString());

			usersByDatabaseIdDisplayNamesShort.put(u.getId(), u.getEmpId());
		}
	}

	/**
	 * Only users with a numeric password are included, since the collection comes from
	 * usersByPassword.
	 */
	public static Collection<HBUser> getUsers() {
		getInstance();

		return usersByPassword.values();
	}

	/**
	 * Returns the password-keyed map itself, not a copy.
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

	public static HashMap<Integer, Country> getCountriesInteger() {
		getInstance();

		return countriesInteger;
	}

	public static HashMap<String, Country> getCountriesString() {
		getInstance();

		return countriesString;
	}

	/**
	 * Returns the id for a country abbreviation and creates the country when it is unknown. A new
	 * country is saved with an empty name and flagged active, then cached under both its
	 * abbreviation and its id.
	 */
	public static int getCountryId(String abbreviation) {
		getInstance();

		Country c = countriesString.get(abbreviation);
		if (null == c) {
			// Add the country
			c = new Country(null, abbreviation, "", true);
			DatabaseAccessLocal db = SmokeUtils.getDB();
			c.updateOrInsert(db);

			// Add to local data
			getInstance();
			countriesString.put(c.getAbbv(), c);

			getInstance();
			countriesInteger.put(c.getId(), c);
		}

		// The id returned for a new country is whatever getId gives after updateOrInsert has saved
		// it.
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

	public static LinkedHashMap<Integer, LinkedList<Brand>> getBrandsForProductType() {
		getInstance();

		return brandsForProductType;
	}

	/**
	 * Checks the id against the set of timed hookah items loaded during init.
	 */
	public static boolean isHookah(int id) {
		getInstance();
		return hookahItems.contains(id);
	}

	public static LinkedHashMap<String, PhoneServiceProvider> getServiceProviders() {
		getInstance();

		return serviceProviders;
	}

	public static HashMap<Integer, String> getPaymentTypes() {
		getInstance();

		return paymentTypes;
	}

	public static HashMap<String, Integer> getPaymentTypeIDs() {
		getInstance();

		return paymentTypesIDs;
	}

	public static String[] getServiceProviderNames() {
		getInstance();

		return serviceProviderNames;
	}

	public static HashSet<Integer> getBrandsForCompany(int companyId) {
		getInstance();

		// Returns null for a company that has no brand links.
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
	 * getInstance runs first so a pending first load cannot overwrite the freshly read taxes
	 * afterwards.
	 */
	public static void reloadTaxes() {
		getInstance();

		salesTaxes = SmokeUtils.getDB().salesTaxGet(true, new DateTime());
		specialTaxes = SmokeUtils.getDB().specialTaxGet(true, new DateTime());
	}

	/**
	 * Reads from the support database directly and does not trigger the metadata load.
	 */
	public static HBUserGlobal getSupportUser() {
		return SmokeUtils.getDatabaseSupport().userGet(0, 1);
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
	 * Returns null when no label dimension with id 1 was loaded.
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
	 * Adds or replaces by the dimension's id, so saving id 2 changes what getLabelMedium returns.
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

	public static String getTraceLogAction(int code) {
		getInstance();

		return traceLogCodeMapping.get(code);
	}

	public static boolean salesEmployeeUseEmployeeDoingTransaction() {
		getInstance();

		return salesEmployeeUseEmployeeDoingTransaction;
	}

	/**
	 * Saves the new value as "true" or "false" through the property store and then sets the field.
	 * If the property is missing, only the field changes. getInstance runs before the assignment
	 * so a first load cannot overwrite the new value.
	 */
	public static void setSalesEmployeeUseEmployeeDoingTransaction(boolean bool) {
		try {
			SMoKEProperty propSalesEmployeeUseEmployeeDoingTransaction = SMoKEProperties
					.getProperty("transaction_sales_employee_use_employee_doing_transaction");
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
	 * Same pattern as the sales employee setter: persist the property, make sure the first load
	 * has run, then set the field.
	 */
	public static void setAttemptEnforcingBarcodeUsage(boolean bool) {
		try {
			SMoKEProperty propBarcodeUsage = SMoKEProperties
					.getProperty("transaction_force_barcode_usage");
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

	/**
	 * Loading first keeps the first full load from replacing the interval set here.
	 */
	public static void setItemRankingInterval(AmbiguousInterval iri) {
		getInstance();

		itemRankingInterval = iri;
	}

	public static LinkedHashMap<String, MessageType> getMessageTypes() {
		getInstance();

		return messageTypes;
	}

	public static MessageType getMessageType(String messageTag) {
		getInstance();

		return messageTypes.get(messageTag);
	}

	/**
	 * Adds or replaces the entry under the message type's tag.
	 */
	public static void updateMessageType(MessageType messageType) {
		getInstance();

		messageTypes.put(messageType.getTag(), messageType);
	}

	public static void setMessageTypes(LinkedHashMap<String, MessageType> types) {
		getInstance();

		messageTypes = types;
	}

	/**
	 * Picks a random video id from the cached map. The key is drawn from 1 to the map size, e.g. 3
	 * videos give 1, 2 or 3, so keys are expected to run from 1 upward. A missing key or an empty
	 * map returns a fixed default id.
	 */
	public static String getRandomYoutubeVideo() {
		getInstance();

		// An empty video map falls through to the default video
		int random = videos.isEmpty() ? 0 : ThreadLocalRandom.current().nextInt(1, videos.size() + 1);
		String video = videos.get(random);
		if (null == video) {
			video = "u6Ajx05EaxE";
		}
		return video;
	}

	public static LinkedHashMap<Integer, PackagingType> getPackagingTypes() {
		getInstance();

		return packagingTypes;
	}

	/**
	 * Scans packaging types in insertion order and returns the first whose description matches
	 * exactly, or null.
	 */
	public static Integer getPackagingTypeId(String packagingTypeString) {
		getInstance();

		for (PackagingType pt : packagingTypes.values()) {
			if (pt.getDescription().equals(packagingTypeString)) {
				return pt.getId();
			}
		}
		return null;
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
	 * Caches help files per function id on first request. A null result is not cached, so the next
	 * call asks SmokeUtils again.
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
	 * getInstance runs first so an initial load cannot replace the device set here.
	 */
	public static void setDefaultCreditCardDeviceForStation(CreditCardDevice defaultCreditCardDeviceForStation) {
		getInstance();

		SMoKEMetaData.defaultCreditCardDeviceForStation = defaultCreditCardDeviceForStation;
	}

	public static boolean emvActivated() {
		getInstance();

		return emvActivated;
	}

	/**
	 * getInstance runs first so an initial load cannot recompute the flag and undo this value.
	 */
	public static void setEMVActivated(boolean emvActivated) {
		getInstance();

		SMoKEMetaData.emvActivated = emvActivated;
	}

	/**
	 * Tag type 1 returns account tags and 0 item tags; any other type returns null.
	 */
	public static Collection<Tag> getTags(int tagType) {
		getInstance();

		if (tagType == 1) {
			return getAccountTags();
		} else if (tagType == 0) {
			return getItemTags();
		}

		return null;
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

	/**
	 * Tags of any type other than 0 or 1 are ignored, as in addTag.
	 */
	public static void removeTag(Tag tag) {
		getInstance();

		if (tag.getTagType() == 1) {
			accountTags.remove(tag.getId());
		} else if (tag.getTagType() == 0) {
			itemTags.remove(tag.getId());
		}
	}

	public static void addTag(Tag tag) {
		getInstance();

		if (tag.getTagType() == 1) {
			accountTags.put(tag.getId(), tag);
		} else if (tag.getTagType() == 0) {
			itemTags.put(tag.getId(), tag);
		}
	}

	public static boolean usaepaySaveGatewayResponses() {
		getInstance();

		return usaepaySaveGatewayResponses;
	}

	/**
	 * Refreshes one brand in the caches and returns true only when this call flipped it to active.
	 * The brand is first removed from the active map, then put back only if it has active items; a
	 * brand with no items stays out. The maps are replaced by re-sorted copies after each put, and
	 * brandsForProductType is left as it is until reloadBrands runs.
	 */
	public static boolean updateBrand(Brand b) {
		getInstance();

		boolean activated = false;

		if (b != null) {
			// Remove previous, just to make sure
			brandsWithActiveItems.remove(b.getId());

			// Whatever this was, it needs to be put with the update
			// version
			brands.put(b.getId(), b);
			brands = (HashMap<Integer, Brand>) Utils.sortByValue(brands);

			brandsByName.put(b.getName(), b);
			brandsByName = (HashMap<String, Brand>) Utils.sortByValue(brandsByName);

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
	 * Looks in the cache first, then in the database; a null brand passes through and gives false.
	 */
	public static boolean updateBrand(Integer brandId) {
		getInstance();

		Brand b = getBrands().get(brandId);
		if (b == null) {
			b = SmokeUtils.getDB().getBrand(brandId);
		}

		return SMoKEMetaData.updateBrand(b);
	}

	/**
	 * A null id gives "UNKNOWN", while an id with no cached station gives null.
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
	 * Sets STORE_INDUSTRY to 1 and SYSTEM_NAME to the TORO name, and returns that name on every
	 * call.
	 */
	public static String getSystemName() {
		STORE_INDUSTRY = 1;

		SYSTEM_NAME = SYSTEM_NAME_TORO;

		if (SYSTEM_NAME == null) {
			SYSTEM_NAME = SYSTEM_NAME_SOLVITOR_BAE;

			Store store = SmokeUtils.getStore();
			if (store != null) {
				STORE_INDUSTRY = store.getIndustry();
				if (STORE_INDUSTRY == 1) {
					SYSTEM_NAME = SYSTEM_NAME_TORO;
				}
			}
		}
		return SYSTEM_NAME;
	}

	/**
	 * Chooses between two fixed support addresses, using the second when getSystemName returns the
	 * TORO name.
	 */
	public static String getSystemEmail() {
		getInstance();
		String email = "support@vendor-one.example";
		if (getSystemName().equals(SYSTEM_NAME_TORO)) {
			email = "support@vendor-two.example";
		}
		return email;
	}

	/**
	 * Indexed by the STATION_TYPE_* constants below, so type 2 reads "Customer Interface".
	 */
	public static final String[] STATION_TYPES = { "POS Terminal", "Dashboard", "Customer Interface", "Distributor" };

	public static final int STATION_TYPE_POS_TERMINAL = 0;

	public static final int STATION_TYPE_DASHBOARD = 1;

	public static final int STATION_TYPE_CUSTOMER_INTERFACE = 2;

	public static final int STATION_TYPE_DISTRIBUTOR = 3;

	/**
	 * A null stationType throws NullPointerException on unboxing, and a value outside 0 to 3
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getStationType(Integer stationType) {
		return STATION_TYPES[stationType];
	}

	public static int getWooCommerceTimeOffset() {
		getInstance();

		return wooCommerceTimeOffset;
	}
}
