package com.pelsaTor;

import com.solvitor.hellasbae.systemmanager.gui.DialogSystemManager;
import com.solvitor.hellasbae.systemmanager.gui.DialogVersionsEditor;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * This class holds <b>development</b> constants.
 */
public class ConstantsForDevelopment {

	/** {@value} If true, store will run in demo mode */
	public static final boolean DEMO_MODE = false;
	/**
	 * If true and development machine, will act like main station
	 */
	public static boolean ACT_LIKE_MAIN_STATION = false;

	/** {@value} SMS code quick overrides for development */
	public static final boolean ENABLE_FULL_SMS_ON_DEV = false;
	/**
	 * If true the system will look at the database for orders that are 'payment
	 * complete' and create export strings for them.
	 */
	public static final boolean BUILD_NEEDED_INVOICES = false;
	/**
	 * SMS development mode.
	 */
	public static boolean SMS_DEV_MODE = false;
	/**
	 * Development will process incoming SMS messages if true.
	 */
	public static final boolean SMS_MODULE_MESSAGES_PROCESS_INCOMING = false;
	/**
	 * Development will send outgoing SMS messages if true.
	 */
	public static boolean SMS_MODULE_MESSAGES_SEND = false;
	/**
	 * Store report test mode.
	 */
	public static final boolean STORE_REPORT_TEST_MODE = false;
	/**
	 * If true and development machine, will send invoice emails to customers and
	 * store records
	 */
	public static boolean SEND_INVOICES_AND_EMAILS_ON_DEV_MACHINES = true;
	/**
	 * If true and development machine, will import online orders if 'web services'
	 * turned on in preferences
	 */
	public static final boolean ALLOW_DEV_MACHINES_TO_IMPORT_ONLINE_ORDERS = false;
	/**
	 * If true and development machine, will sync items if 'web service' turned on
	 * in preferences
	 */
	public static final boolean ALLOW_DEV_MACHINES_TO_SYNC_ITEMS = false;
	/**
	 * If true the system will set all parent skus using the push method. Manual is used if the switch is off.
	 */
	public static boolean WOO_COMMERCE_MANAGE_STOCK_AT_PRODUCT_LEVEL = false;

	/**
	 * If true the system will run update methods when machine is 'Main Station'.
	 */
	public static boolean RUN_UPDATE_METHODS_ON_THIS_MACHINE = false;

	/**
	 * If on development, allows use of the initial database.
	 */
	public static final boolean ALLOWED_TO_USE_INITIAL_DB = false;

	/**
	 * If on development, run update store hours in home dashboard
	 */
	public static final boolean DEV_MACHINE_UPDATE_STORE_HOURS = false;

	/**
	 * If on development, run sync items with online store in dashboard
	 */
	public static final boolean DEV_MACHINE_SYNC_ONLINE_ITEMS = false;

	/**
	 * If on development, system will use sandbox for processing credit cards
	 */
	public static boolean CREDIT_CARD_PROCESSING_ON_SANDBOX = false;
	/**
	 * Email new invoices to 'ship to' customers
	 */
	public static boolean EMAIL_NEW_INVOICES = true;

	/**
	 * Filled lazily by loadMaps; null means not built yet.
	 */
	private static HashMap<String, Boolean> FLAGS_FALSE = null;
	public static HashMap<String, Boolean> FLAGS_TRUE = null;

	/**
	 * Builds the maps on first call, so callers never see null.
	 */
	public static HashMap<String, Boolean> getFLAGS_FALSE() {
		loadMaps();
		return FLAGS_FALSE;
	}

	public static HashMap<String, Boolean> getFLAGS_TRUE() {
		loadMaps();
		return FLAGS_TRUE;
	}

	/**
	 * Values are copied once; later changes to the non-final flags are not seen after the maps are
	 * built.
	 */
	private static void loadMaps() {
		// Rebuilds both maps if either is null, keeping them built together.
		if (FLAGS_FALSE == null || FLAGS_TRUE == null) {
			FLAGS_FALSE = new HashMap<>();
			FLAGS_TRUE = new HashMap<>();
			// FALSE SHOULD BE
			FLAGS_FALSE.put("DEV_MACHINE_SYNC_ONLINE_ITEMS", DEV_MACHINE_SYNC_ONLINE_ITEMS);
			FLAGS_FALSE.put("DEV_MACHINE_UPDATE_STORE_HOURS", DEV_MACHINE_UPDATE_STORE_HOURS);
			FLAGS_FALSE.put("ENABLE_FULL_SMS_ON_DEV", ENABLE_FULL_SMS_ON_DEV);
			FLAGS_FALSE.put("DEMO_MODE", DEMO_MODE);
			FLAGS_FALSE.put("SMS_DEV_MODE", SMS_DEV_MODE);
			// Key differs from the field name, so messages show this key rather than
			// SEND_INVOICES_AND_EMAILS_ON_DEV_MACHINES.
			FLAGS_FALSE.put("SEND_MESSAGES_ON_DEV_MACHINES", SEND_INVOICES_AND_EMAILS_ON_DEV_MACHINES);
			FLAGS_FALSE.put("ALLOW_DEV_MACHINES_TO_IMPORT_ONLINE_ORDERS",
					ALLOW_DEV_MACHINES_TO_IMPORT_ONLINE_ORDERS);
			FLAGS_FALSE.put("ALLOW_DEV_MACHINES_TO_SYNC_ITEMS", ALLOW_DEV_MACHINES_TO_SYNC_ITEMS);
			// Key names SMS_MODULE_MESSAGES_SEND under a different label.
			FLAGS_FALSE.put("ALLOW_DEV_MACHINES_TO_SEND_TEXT_MESSAGES", SMS_MODULE_MESSAGES_SEND);
			FLAGS_FALSE.put("WOO_COMMERCE_MANAGE_STOCK_AT_PRODUCT_LEVEL", WOO_COMMERCE_MANAGE_STOCK_AT_PRODUCT_LEVEL);
			FLAGS_FALSE.put("CREDIT_CARD_PROCESSING_ON_SANDBOX", CREDIT_CARD_PROCESSING_ON_SANDBOX);
			FLAGS_FALSE.put("RUN_UPDATE_METHODS_ON_THIS_MACHINE", RUN_UPDATE_METHODS_ON_THIS_MACHINE);
			FLAGS_FALSE.put("BUILD_NEEDED_INVOICES", BUILD_NEEDED_INVOICES);
			FLAGS_FALSE.put("ACT_LIKE_MAIN_STATION", ACT_LIKE_MAIN_STATION);
			FLAGS_FALSE.put("ALLOWED_TO_USE_INITIAL_DB", ALLOWED_TO_USE_INITIAL_DB);
			FLAGS_FALSE.put("STORE_REPORT_TEST_MODE", STORE_REPORT_TEST_MODE);
			// Key names SMS_MODULE_MESSAGES_PROCESS_INCOMING under a different label.
			FLAGS_FALSE.put("PROCESS_INCOMING_SMS_MESSAGES", SMS_MODULE_MESSAGES_PROCESS_INCOMING);
			// TRUE SHOULD BE
			FLAGS_TRUE.put("EMAIL_NEW_INVOICES", EMAIL_NEW_INVOICES);

		}
	}

	/**
	 * Returns false if any flags are not good for release build
	 * 
	 * @param d dialog to center error message on
	 * @return false if any flags are not good for release build
	 */
	public static boolean checkFlags(Component d) {
		// Stays true when no message lines were collected.
		boolean flagsGood = true;
		String s = "";

		// SEND_MESSAGES_ON_DEV_MACHINES is tolerated only when the parent is a
		// DialogVersionsEditor or DialogSystemManager.
		for (Map.Entry<String, Boolean> flag : getFLAGS_FALSE().entrySet())
			if (flag.getValue().booleanValue())
				if (!(flag.getKey().equals("SEND_MESSAGES_ON_DEV_MACHINES") && ((d instanceof DialogVersionsEditor)
						|| (d instanceof DialogSystemManager))))
					s += "<br>" + flag.getKey() + " is TRUE, should be FALSE.";

		for (Map.Entry<String, Boolean> flag : getFLAGS_TRUE().entrySet())
			if (!flag.getValue().booleanValue())
				s += "<br>" + flag.getKey() + " is FALSE, should be TRUE.";

		// Each bad flag adds one HTML line, so any nonempty text means at least one flag failed.
		if (s.length() > 0) {
			JOptionPane.showMessageDialog(d,
					"<html>The following constants should be fixed prior to completing a build.<br>" + s);
			flagsGood = false;
		}
		return flagsGood;
	}
}
