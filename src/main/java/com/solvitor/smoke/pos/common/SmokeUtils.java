package com.solvitor.smoke.pos.common;

import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.gui.DialogIssueReports;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBStore;
import com.solvitor.hellasbae.systemmanager.data.misc.TableRefreshingRules;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogMarketplace;
import com.solvitor.hellasbae.systemmanager.updater.UpdateSystemDO;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.InstagramModule;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.common.WC_Constants;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OrderImporter;
import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscountCalculator;
import com.solvitor.modules.payrollModule.gui.DialogClockInOut;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundCallHB;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundSettingsProfile;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSSender;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.modules.voiceModule.data.CallForwardingActions;
import com.solvitor.smoke.pos.aaaMainMethods.DialogOnlineStoreSyncTool;
import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.cashdrawer.CashDrawerManuallyOpen;
import com.solvitor.smoke.pos.common.cashdrawer.CashDrawerOpenedViaPrinter;
import com.solvitor.smoke.pos.common.cashdrawer.CashDrawerUseAnotherMachine;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.cashdrawer.SolvitorBAECashDrawerSuper;
import com.solvitor.smoke.pos.common.cashdrawer.apg.v2.CashDrawerAPG_USB_554a_HID;
import com.solvitor.smoke.pos.common.cashdrawer.apg.v2.CashDrawerAPG_USB_554a_HIDv2;
import com.solvitor.smoke.pos.common.cashdrawer.apg.v3.CashDrawerAPG_USB_554a_HIDv3;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorInterface;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseCredentials;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.help.HelpFile;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptBandPrintable;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptClockOut;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTransaction;
import com.solvitor.smoke.pos.common.printer.printableObjects.TabReceipt;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsItemStatsUpdater;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.customers.AccountConsent;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.inventory.CompanyPurchaseOrders;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.HBItemForSyncing;
import com.solvitor.smoke.pos.data.item.HBItemSkuForDesired;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.item.ItemReorderAlert;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.TypeSalesPayment;
import com.solvitor.smoke.pos.data.item.TypeSalesProductType;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoList;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoList;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForBrand;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.threads.ThreadHeartbeat;
import com.solvitor.smoke.pos.data.threads.ThreadSendEmail;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.CashBankDepositInformation;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SafeTransaction;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.TransactionSimple;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.user.EmployeeSmokeList;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogIDChecker;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeSingle;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLockout;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessages;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageInternal;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageThread;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticSellingAdvancedLoadLastCompiled;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificateFind;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;


import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;
import org.joda.time.Years;

/**
 * The store-level hub: the running store and station, the shared database connections and the
 * store actions, reports and rules the screens reach through it.
 */
public final class SmokeUtils {

	private static final Logger LOGGER = LogManager.getLogger(SmokeUtils.class);

	/**
	 * The window that is active right now; created by the first main window of the process
	 * (MainTouchScreen, the dashboards, the distributor screens).
	 */
	public static ActiveWindowHolder ACTIVE_WINDOW = null;

	/**
	 * How long an answer of isConnectedToInternet is kept before the check is made again.
	 */
	private static final long INTERNET_CHECK_INTERVAL = 1000L * 60 * 5;

	/**
	 * A running sync tool stamps ONLINE_STORE_SYNC_LAST_ITEM every few seconds; a stamp younger
	 * than this means another sync tool is running.
	 */
	private static final int SYNC_TOOL_RUNNING_WINDOW_SECONDS = 60;

	/**
	 * Each lock guards one lazily made field below, so a slow connect to one database does not
	 * hold up callers of the other fields.
	 */
	private static final Object DB_LOCK = new Object();
	private static final Object DB_GLOBAL_LOCK = new Object();
	private static final Object STORE_LOCK = new Object();
	private static final Object STATION_LOCK = new Object();
	private static final Object INTERNET_LOCK = new Object();
	private static final Object THREAD_LOCK = new Object();
	private static final Object INSTAGRAM_LOCK = new Object();
	private static final Object DB_WEBSITE_LOCK = new Object();

	/**
	 * Both connections are replaced whenever they are found disconnected, so a later call may
	 * return a different object than an earlier one.
	 */
	private static DatabaseAccessLocal db = null;
	private static DatabaseAccessGlobal dbGlobal = null;

	private static Store store = null;
	private static Station station = null;

	/**
	 * Null means never checked, or reset; the next isConnectedToInternet then checks at once.
	 */
	private static Boolean connectedToInternet = null;
	private static long internetLastChecked = 0L;

	/**
	 * Only one drawer object is kept; setupCashDrawer disconnects the previous one before putting
	 * a new one here.
	 */
	private static SolvitorBAECashDrawerSuper cashDrawer = null;

	private static ThreadSendEmail threadSendEmail = null;
	private static ThreadHeartbeat threadHeartbeat = null;

	private static Weather weather = null;

	/**
	 * Stays null where no main screen registered; every use checks for that.
	 */
	private static MainFunctionsTS callbacks = null;

	private static TaskBuildAnalyticSellingAdvancedLoadLastCompiled taskBuildAnalyticSellingAdvancedLoadLastCompiled = null;

	private static InstagramModule instagram = null;

	/**
	 * Only static members; no instances.
	 */
	private SmokeUtils() {
	}

	// =================================================================================================================
	// ===						START UP
	// =================================================================================================================

	/**
	 * Loads the store and station of this machine, starts the messaging thread and sets up the
	 * cash drawer of the station. The splash may be null.
	 */
	public static void init(SplashScreen splash) {
		setSplashTask(splash, "Loading Store...");
		// The store is loaded before the station, and both through getDB, so the local connection
		// is opened by the first of them.
		Store s = getStore();
		LOGGER.info("INIT STORE -> " + s);

		setSplashTask(splash, "Loading Station...");
		Station st = getStation();
		LOGGER.info("INIT STATION -> " + st);

		setSplashTask(splash, "Starting Messaging...");
		startEmailThread();

		// The drawer type is read from the station row, so the drawer step is skipped on a machine
		// that has none.
		if (st != null) {
			setSplashTask(splash, "Setting up Cash Drawer...");
			setupCashDrawer(splash, st.getCashDrawerType());
		}
	}

	private static void setSplashTask(SplashScreen splash, String task) {
		if (splash != null) {
			splash.setSubTask(task);
		}
		// Logged even without a splash, so starts without a window still record their progress.
		LOGGER.info(task);
	}

	public static void initLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			// On failure the default look and feel stays, and the program's own settings below are
			// still applied.
			LOGGER.error("Could not set the look and feel: " + e.getMessage());
		}
		// the program's own colours, fonts and login button logo (the login button reads the logo
		// path set here)
		HBLNFSettings.initialize();
	}

	// =================================================================================================================
	// ===						DATABASES
	// =================================================================================================================

	/**
	 * The one shared connection to the store's own database, opened on first use with the ./data
	 * settings that DatabaseProperties reads. Returns null while no connection can be made.
	 */
	public static DatabaseAccessLocal getDB() {
		synchronized (DB_LOCK) {
			// The connection is rebuilt when it dropped, not only on first use.
			if (db == null || !db.isDbConnected()) {
				try {
					db = new DatabaseAccessLocal("SMoKE Utils");
				} catch (ExceptionInInitializerError e) {
					// A failed connect shows up as this error; db is left null, so the next call
					// tries again.
					LOGGER.error("Could not connect to the local database: " + e.getMessage());
					db = null;
				}
			}
			return db;
		}
	}

	/**
	 * The shared connection to the global database, with the master credentials. Returns null
	 * when it cannot be reached.
	 */
	public static DatabaseAccessGlobal getDatabaseGlobal() {
		synchronized (DB_GLOBAL_LOCK) {
			if (dbGlobal == null || !dbGlobal.isDbConnected()) {
				// Cleared first, so missing master credentials give null rather than the dead
				// connection.
				dbGlobal = null;
				DatabaseCredentials dc = DatabaseCredentials.getDatabaseCredentialsMaster();
				if (dc != null) {
					try {
						dbGlobal = new DatabaseAccessGlobal("SMoKE Utils", dc);
					} catch (ExceptionInInitializerError e) {
						LOGGER.error("Could not connect to the global database: " + e.getMessage());
						dbGlobal = null;
					}
				}
			}
			return dbGlobal;
		}
	}

	/**
	 * A separate connection to the global database with the given login, on the host and schema of
	 * the master credentials. Returns null when the login is refused or the host cannot be reached.
	 */
	public static DatabaseAccessGlobal getDatabaseGlobalAdmin(String userName, String password) {
		// Each call opens a new connection for the caller; it is not cached here or shared with
		// getDatabaseGlobal.
		DatabaseAccessGlobal dbAdmin = null;
		DatabaseCredentials master = DatabaseCredentials.getDatabaseCredentialsMaster();
		// Missing master credentials, user name or password give null without trying to connect.
		if (master != null && userName != null && password != null) {
			DatabaseCredentials dc = new DatabaseCredentials(userName, password, master.getSchema(), master.getIpAddress());
			try {
				dbAdmin = new DatabaseAccessGlobal("SMoKE Utils Admin", dc);
			} catch (ExceptionInInitializerError e) {
				LOGGER.error("Could not connect to the global database as " + userName + ": " + e.getMessage());
			}
		}
		return dbAdmin;
	}

	// =================================================================================================================
	// ===						STORE AND STATION
	// =================================================================================================================

	/**
	 * The store of this installation: the active store of the local database. Null until the store
	 * has been set up.
	 */
	public static Store getStore() {
		synchronized (STORE_LOCK) {
			// A store that is not found is not cached, so every call searches the database again
			// until one exists.
			if (store == null) {
				DatabaseAccessLocal dbLocal = getDB();
				if (dbLocal != null) {
					LinkedHashMap<Integer, Store> stores = dbLocal.storeGetAll();
					if (stores.size() > 1) {
						LOGGER.warn(stores.size() + " active stores in the local database. Using the one with the lowest id.");
					}
					for (Store s : stores.values()) {
						// With several active stores the lowest id wins; the null check also takes
						// the first one seen.
						if (store == null || s.getId() < store.getId()) {
							store = s;
						}
					}
				}
			}
			return store;
		}
	}

	public static Store getStore(int storeId) {
		// Read from the database on every call; this one is not cached.
		return getDB().storeGetById(storeId);
	}

	public static Integer getStoreId() {
		Integer storeId = null;
		Store s = getStore();
		if (s != null) {
			storeId = s.getId();
		}
		return storeId;
	}

	/**
	 * With reload, the store is read from the database again first.
	 */
	public static Integer getStoreId(boolean reload) {
		if (reload) {
			// Clearing first makes getStoreId read the saved store instead of the cached one.
			resetStore();
		}
		return getStoreId();
	}

	/**
	 * Forgets the loaded store so the next getStore reads the saved one.
	 */
	public static void resetStore() {
		synchronized (STORE_LOCK) {
			store = null;
		}
	}

	/**
	 * The station of this machine: the station whose computer name is this computer's name. Null
	 * until the station has been set up.
	 */
	public static Station getStation() {
		synchronized (STATION_LOCK) {
			if (station == null) {
				DatabaseAccessLocal dbLocal = getDB();
				if (dbLocal != null) {
					String computerName = Utils.getComputerName();
					for (Station s : dbLocal.stationGetAll()) {
						// The computer name is compared ignoring case, rows without a computer
						// name are skipped, and the first match wins; when none matches, nothing
						// is cached and the next call searches again.
						if (s.getComputerName() != null && s.getComputerName().equalsIgnoreCase(computerName)) {
							station = s;
							break;
						}
					}
				}
			}
			return station;
		}
	}

	/**
	 * Forgets the loaded station so the next getStation reads the saved one.
	 */
	public static void resetStation() {
		synchronized (STATION_LOCK) {
			station = null;
		}
	}

	/**
	 * The station number of this machine within the store.
	 */
	public static Integer getStationId() {
		Integer stationId = null;
		Station s = getStation();
		if (s != null) {
			stationId = s.getStationId();
		}
		return stationId;
	}

	/**
	 * The database id of this machine's station row.
	 */
	public static Integer getStationDatabaseId() {
		Integer id = null;
		Station s = getStation();
		if (s != null) {
			id = s.getId();
		}
		return id;
	}

	/**
	 * The station marked as main station of the store, or null when none is marked.
	 */
	public static Station getStationMain() {
		Station main = null;
		for (Station s : getDB().stationGetAll()) {
			// When several stations are marked as main, the first in stationGetAll's order wins.
			if (s.isMainStation()) {
				main = s;
				break;
			}
		}
		return main;
	}

	/**
	 * The database id of the main station, or null when none is marked.
	 */
	public static Integer getStationIdMain() {
		Integer id = null;
		Station main = getStationMain();
		if (main != null) {
			id = main.getId();
		}
		return id;
	}

	/**
	 * Key of a user in the maps that hold users of several stores, e.g. 12-3 for user 12 of store 3.
	 */
	public static String getUserKey(Integer userId, Integer storeId) {
		// A null id shows as "null", e.g. null-3.
		return userId + "-" + storeId;
	}

	// =================================================================================================================
	// ===						WINDOWS
	// =================================================================================================================

	public static Window getActiveWindow() {
		// Null until the first main window has set ACTIVE_WINDOW.
		Window w = null;
		if (ACTIVE_WINDOW != null) {
			w = ACTIVE_WINDOW.getActiveWindow();
		}
		return w;
	}

	// =================================================================================================================
	// ===						INTERNET
	// =================================================================================================================

	/**
	 * Checks the connection the way the stored check method says (see ThreadCheckInternet) and
	 * keeps the answer for five minutes; resetInternetCheckingClock makes the next call check again.
	 */
	public static boolean isConnectedToInternet() {
		// The check runs while the lock is held, so concurrent callers wait for one check instead
		// of each checking.
		synchronized (INTERNET_LOCK) {
			long now = System.currentTimeMillis();
			// INTERNET_CHECK_INTERVAL is 300000 ms; an answer younger than that is returned as it
			// is.
			if (connectedToInternet == null || now - internetLastChecked > INTERNET_CHECK_INTERVAL) {
				int method = ThreadCheckInternet.getMethod();
				boolean connected = false;
				if (method == 0) {
					// DON'T CHECK - ASSUME INTERNET IS FINE
					connected = true;
				} else if (method == 1) {
					// WORK OFFLINE
					connected = false;
				} else if (method == 2) {
					connected = ThreadCheckInternet.checkConnectionViaDownload();
				} else {
					// Every method number above 2 uses the connection check.
					connected = ThreadCheckInternet.checkConnectionViaObtainingConnection(null);
				}
				connectedToInternet = connected;
				// The time is taken after the check, so the five minutes count from its end.
				internetLastChecked = System.currentTimeMillis();
				LOGGER.info("INTERNET CONNECTED -> " + connectedToInternet + " [" + ThreadCheckInternet.CHECK_METHOD[method] + "]");
			}
			return connectedToInternet;
		}
	}

	public static void resetInternetCheckingClock() {
		synchronized (INTERNET_LOCK) {
			// Both are cleared, so the next isConnectedToInternet checks whatever the time.
			connectedToInternet = null;
			internetLastChecked = 0L;
		}
	}

	// =================================================================================================================
	// ===						SESSION AND BACKGROUND THREADS
	// =================================================================================================================

	/**
	 * Starts the messaging thread unless it is already running.
	 */
	public static void startEmailThread() {
		synchronized (THREAD_LOCK) {
			// A thread that finished or stopped working is replaced by a new one; the old object
			// is dropped.
			if (threadSendEmail == null || threadSendEmail.isComplete() || !threadSendEmail.stillDoingThangs()) {
				threadSendEmail = new ThreadSendEmail();
				Thread t = new Thread(threadSendEmail);
				t.setName(ThreadSendEmail.NAME);
				// Daemon, so the messaging thread alone never keeps the process running.
				t.setDaemon(true);
				t.start();
			}
		}
	}

	private static ThreadSendEmail getThreadSendEmail() {
		// Restarts the thread when needed first, so callers get one that was running a moment ago.
		startEmailThread();
		return threadSendEmail;
	}

	/**
	 * Starts the heartbeat of this station (and the messaging thread) for a running session.
	 */
	public static void sessionStart() {
		synchronized (THREAD_LOCK) {
			startEmailThread();
			// Unlike the messaging thread, the heartbeat is replaced only once complete. It is not
			// a daemon, so it keeps the process alive until it ends.
			if (threadHeartbeat == null || threadHeartbeat.isComplete()) {
				threadHeartbeat = new ThreadHeartbeat(true);
				Thread t = new Thread(threadHeartbeat);
				t.setName(ThreadHeartbeat.NAME);
				t.start();
			}
		}
	}

	/**
	 * Stops the session: the messaging thread sends what is queued and stops, then the heartbeat
	 * stops (which ends the process). Returns true once nothing of the session runs any more;
	 * with waitForThreads it waits for that.
	 */
	public static boolean sessionStop(boolean waitForThreads) {
		boolean stopped = false;
		// Stop is asked again on each pass. Without waitForThreads there is one pass and the state
		// at that moment is returned; with it the loop polls every 500 ms with no time limit.
		do {
			boolean emailDone = true;
			if (threadSendEmail != null) {
				threadSendEmail.stop();
				emailDone = threadSendEmail.isComplete();
			}
			boolean heartbeatDone = true;
			if (threadHeartbeat != null) {
				// The heartbeat is stopped only after the queued messages went out, since its end
				// ends the process.
				if (emailDone) {
					threadHeartbeat.stop();
				}
				heartbeatDone = threadHeartbeat.isComplete();
			}
			stopped = emailDone && heartbeatDone;
			if (!stopped && waitForThreads) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} while (!stopped && waitForThreads);
		LOGGER.info("SESSION STOPPED -> " + stopped);
		return stopped;
	}

	/**
	 * The main screen's functions, told when employees clock in or out elsewhere.
	 */
	public static void setCallbacks(MainFunctionsTS mainFunctions) {
		callbacks = mainFunctions;
	}

	// =================================================================================================================
	// ===						WEATHER
	// =================================================================================================================

	public static Weather weatherGet() {
		return weather;
	}

	public static void weatherSet(Weather w) {
		weather = w;
	}

	// =================================================================================================================
	// ===						STATION CONFIG, LICENCE AND UPDATES
	// =================================================================================================================

	/**
	 * Asks the global database for the config of the station. When it has one, the station's name
	 * and main-station flag are written to it, it is stamped as online and a copy is kept in the
	 * local database for starts without internet. Returns null when there is no internet, no
	 * global database or no config for the station there; no config is ever made up here.
	 */
	public static StationConfig updateStationConfig(Station stationToUpdate) {
		StationConfig sc = null;
		// Without a station or without internet nothing is read or written and null comes back.
		if (stationToUpdate != null && isConnectedToInternet()) {
			DatabaseAccessGlobal dbG = getDatabaseGlobal();
			if (dbG != null) {
				sc = dbG.stationConfigGet(stationToUpdate);
				if (sc == null) {
					LOGGER.error("No station config in the global database for " + stationToUpdate.getStationIdentifyingString());
				} else {
					sc.setDescriptionAndMainStation(stationToUpdate.getStationName(), stationToUpdate.isMainStation());
					sc.setLastOnline(new DateTime());
					// Saved globally before the local copy is touched, so the local copy holds
					// what the global database now has.
					sc.updateOrInsert(dbG);

					DatabaseAccessLocal dbLocal = getDB();
					StationConfig scLocal = dbLocal.stationConfigGet(stationToUpdate);
					// The first time the config is inserted locally; after that the existing local
					// row is updated from the global one instead of replaced.
					if (scLocal == null) {
						dbLocal.hbObjectInsert(sc);
					} else {
						scLocal.setGlobalValues(sc);
						dbLocal.hbObjectUpdate(scLocal);
					}
				}
			}
		}
		return sc;
	}

	/**
	 * The latest update schedule the global database holds for the config, or null when it holds
	 * none or cannot be reached.
	 */
	public static StationUpdateSchedule getLatestUpdateScheduleForConfig(StationConfig sc) {
		StationUpdateSchedule sus = null;
		DatabaseAccessGlobal dbG = getDatabaseGlobal();
		if (sc != null && sc.getId() != null && dbG != null) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				// Latest by whenToUpdate; schedules on the same date are decided by the higher id.
				// At most one row comes back.
				String query = "select * from updateSchedule where configId = ? order by whenToUpdate desc, id desc limit 1";
				ps = dbG.getConnection().prepareStatement(query);
				ps.setInt(1, sc.getId());
				rs = ps.executeQuery();
				while (rs.next()) {
					sus = StationUpdateSchedule.createFromResultSet(rs);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (null != ps) {
					try {
						ps.close();
						ps = null;
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (null != rs) {
					try {
						rs.close();
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sus;
	}

	/**
	 * The latest update schedule for the station (this machine's station when null), read from the
	 * global database.
	 */
	public static StationUpdateSchedule getLatestUpdateScheduleForStation(Station stationToCheck) {
		StationUpdateSchedule sus = null;
		// Null means this machine's station.
		if (stationToCheck == null) {
			stationToCheck = getStation();
		}
		DatabaseAccessGlobal dbG = getDatabaseGlobal();
		if (stationToCheck != null && dbG != null) {
			StationConfig sc = dbG.stationConfigGet(stationToCheck);
			sus = getLatestUpdateScheduleForConfig(sc);
		}
		return sus;
	}

	/**
	 * True when an update for this station is scheduled, not yet installed and due.
	 */
	public static boolean checkForSolvitorBAESystemUpdate() {
		boolean updateNeeded = false;
		if (isConnectedToInternet()) {
			StationUpdateSchedule sus = getLatestUpdateScheduleForStation(null);
			updateNeeded = (sus != null && sus.isAvailable());
		}
		return updateNeeded;
	}

	/**
	 * Installs the scheduled update of this station.
	 */
	public static void updateSolvitorBAESystem() {
		LOGGER.info("UPDATING SYSTEM");
		// The constructor does the work; the object is not kept.
		new UpdateSystemDO();
	}

	/**
	 * Tells support that this station is suspended or has no licence, with the store and station.
	 */
	public static void notifyOfSuspendedStation(String reason) {
		StringBuilder sb = new StringBuilder();
		sb.append("STATION SUSPENDED!\n");
		if (reason != null) {
			// The reason may hold HTML: <br> becomes a line break and other tags are stripped,
			// e.g. "Expired<br><b>Call us</b>" gives "Expired" and "Call us" on two lines.
			sb.append(reason.replace("<br>", "\n").replaceAll("<[^>]*>", ""));
			sb.append("\n");
		}
		Store s = getStore();
		if (s != null) {
			sb.append("\nStore: [" + s.getId() + "] " + s.getName());
			sb.append("\nBusiness: " + s.getStorePhoneNumber());
			sb.append("\nCell: " + s.getStoreCellNumber());
		}
		Station st = getStation();
		if (st != null) {
			sb.append("\nStation: [" + st.getId() + "] " + st.getStationName());
			sb.append("\nComputer: " + st.getComputerName());
		}
		// Logged before the internet check, so the event is recorded even offline.
		LOGGER.error(sb.toString());
		if (!isConnectedToInternet()) {
			return;
		}

		LinkedHashSet<String> to = new LinkedHashSet<String>();
		// Only support's cell address; sendTextMessageToSupport below still applies its 15-minute
		// repeat filter.
		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
		MessageExternal email = new MessageExternal(false, to, null, null, "STATION SUSPENDED!", sb.toString());
		email.useSuspendedStation();
		sendTextMessageToSupport(email);
	}

	// =================================================================================================================
	// ===						ONLINE STORE SYNC TOOL
	// =================================================================================================================

	public static boolean isSyncStation() {
		boolean syncStation = false;
		// The property holds the station's database row id, not its station number; false when
		// either is missing.
		Integer syncStationId = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_SYNC_STATION_ID");
		Integer stationId = getStationDatabaseId();
		if (syncStationId != null && stationId != null) {
			syncStation = syncStationId.equals(stationId);
		}
		return syncStation;
	}

	/**
	 * Makes this station the sync station; returns whether it now is.
	 */
	public static boolean setSyncStation() {
		Integer stationId = getStationDatabaseId();
		if (stationId != null) {
			// Without a station row nothing is stored; the answer is read back from the property
			// either way.
			SMoKEProperties.setValue("PROPERTY_SYNC_STATION_ID", stationId);
		}
		return isSyncStation();
	}

	/**
	 * When a sync tool stamped its last item sync less than a minute ago, the seconds until that
	 * minute is over; null when no sync tool seems to run.
	 */
	public static Integer syncToolIsAlreadyRunning() {
		Integer seconds = null;
		Long lastSync = SMoKEProperties.getLongValueNullIfMissing("ONLINE_STORE_SYNC_LAST_ITEM");
		if (lastSync != null) {
			// E.g. a stamp 45 seconds old gives 15. A stamp in the future gives a negative age and
			// counts as not running.
			long secondsSince = (System.currentTimeMillis() - lastSync) / 1000;
			if (secondsSince >= 0 && secondsSince < SYNC_TOOL_RUNNING_WINDOW_SECONDS) {
				seconds = (int) (SYNC_TOOL_RUNNING_WINDOW_SECONDS - secondsSince);
			}
		}
		return seconds;
	}

	/**
	 * On the sync station, with the inventory sync module in use, starts the online store sync
	 * tool in its own process unless one is already running.
	 */
	public static void syncToolStartup() {
		// Only the one sync station starts the tool, and only while the inventory sync module may
		// be used.
		if (isSyncStation() && ModuleFactory.allowModuleToBeUsed(Integer.valueOf(WC_Constants.MODULE_WOOCOMMERCE_INVENTORY_SYNC))) {
			if (syncToolIsAlreadyRunning() == null) {
				// The tool runs in a separate JVM with the same java binary and classpath; this
				// process does not wait for it or keep hold of it, so the stamp is the only sign
				// that it runs.
				String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
				ProcessBuilder pb = new ProcessBuilder(javaBin, "-cp", System.getProperty("java.class.path"), DialogOnlineStoreSyncTool.class.getName());
				// The tool's output goes to this process's console.
				pb.inheritIO();
				try {
					pb.start();
					LOGGER.info("SYNC TOOL STARTED");
				} catch (IOException e) {
					LOGGER.error("Could not start the sync tool: " + e.getMessage());
				}
			} else {
				LOGGER.info("SYNC TOOL ALREADY RUNNING");
			}
		}
	}

	// =================================================================================================================
	// ===						CASH DRAWER
	// =================================================================================================================

	/**
	 * Sets up the cash drawer of the given type (see SolvitorBAECashDrawerSuper) for this station;
	 * returns whether it could be initialized.
	 */
	public static boolean setupCashDrawer(SplashScreen splash, int cashDrawerType) {
		if (splash != null) {
			splash.setSubTask("Setting up " + SolvitorBAECashDrawerSuper.CASH_DRAWER_TYPES[cashDrawerType] + "...");
		}
		if (cashDrawer != null) {
			// The old drawer is let go first, so two drawer objects never hold the same device.
			cashDrawer.disconnect();
			cashDrawer = null;
		}
		SolvitorBAECashDrawerSuper drawer = null;
		switch (cashDrawerType) {
		case SolvitorBAECashDrawerSuper.CASH_DRAWER_USE_DRAWER_AT_ANOTHER_MACHINE:
			drawer = new CashDrawerUseAnotherMachine();
			break;
		case SolvitorBAECashDrawerSuper.CASH_DRAWER_OPENED_VIA_PRINTER:
			drawer = new CashDrawerOpenedViaPrinter();
			break;
		case SolvitorBAECashDrawerSuper.CASH_DRAWER_APG_USB_554_V1:
			drawer = new CashDrawerAPG_USB_554a_HID();
			break;
		// This type falls through to the manually opened drawer.
		case SolvitorBAECashDrawerSuper.CASH_DRAWER_APG_USB_554_32BIT_JAVA_WITH_JNI_DLL:
		case SolvitorBAECashDrawerSuper.CASH_DRAWER_MANUALLY_OPEN:
			drawer = new CashDrawerManuallyOpen();
			break;
		case SolvitorBAECashDrawerSuper.CASH_DRAWER_APG_USB_554_V2:
			drawer = new CashDrawerAPG_USB_554a_HIDv2();
			break;
		case SolvitorBAECashDrawerSuper.CASH_DRAWER_APG_USB_554_V3:
			drawer = new CashDrawerAPG_USB_554a_HIDv3();
			break;
		// Any unknown type gets the plain no-drawer object.
		default:
			drawer = new SolvitorBAECashDrawerSuper(SolvitorBAECashDrawerSuper.CASH_DRAWER_NONE);
			break;
		}
		boolean initialized = drawer.init();
		// Kept even when init failed, so openDrawer does not set it up again on every call; the
		// caller sees false.
		cashDrawer = drawer;
		LOGGER.info("CASH DRAWER -> " + drawer + " [INITIALIZED=" + initialized + "]");
		return initialized;
	}

	/**
	 * Type of the drawer set up on this machine, or of the station's drawer before one is set up.
	 */
	public static int getCashDrawerType() {
		int type = SolvitorBAECashDrawerSuper.CASH_DRAWER_NONE;
		if (cashDrawer != null) {
			// The type of the drawer in use wins over the station row, which may have changed
			// since setup.
			type = cashDrawer.getType();
		} else {
			Station st = getStation();
			if (st != null) {
				type = st.getCashDrawerType();
			}
		}
		return type;
	}

	/**
	 * Callers pass null when nothing calls for the drawer (a total update, a payment without cash):
	 * then the drawer stays shut.
	 */
	public static boolean openDrawer(OpenDrawerParams openDrawerParams) {
		if (openDrawerParams == null) {
			return false;
		}
		if (cashDrawer == null) {
			// Set up on first use with the station's type and no splash.
			setupCashDrawer(null, getCashDrawerType());
		}
		return cashDrawer.openDrawer(openDrawerParams);
	}

	public static void disconnectCashDrawer() {
		if (cashDrawer != null) {
			cashDrawer.disconnect();
			cashDrawer = null;
		}
	}

	// =================================================================================================================
	// ===						BUSINESS DAY
	// =================================================================================================================

	/**
	 * Hour of the day at which a new business day starts (property hour_to_start_new_business_day,
	 * 0 when not set); sales before that hour belong to the day before.
	 */
	public static int getStartOfBusinessDay() {
		Integer startHour = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("hour_to_start_new_business_day", 0);
		// The default and this guard both give 0, so the hour is never null.
		if (startHour == null) {
			startHour = 0;
		}
		return startHour;
	}

	/**
	 * The business day (at midnight) that the given moment belongs to. For example, with a start
	 * hour of 4, 02:30 on the 10th belongs to the 9th.
	 */
	public static DateTime getDayForReporting(DateTime dateTime) {
		// A start hour of 0 gives plain calendar days.
		return dateTime.minusHours(getStartOfBusinessDay()).withTimeAtStartOfDay();
	}

	public static DateTime getDayForReporting(long millis) {
		return getDayForReporting(new DateTime(millis));
	}

	public static DateTime getDayForReporting() {
		return getDayForReporting(new DateTime());
	}

	public static java.sql.Date getDayForReportingSQL(long millis) {
		// Midnight of the business day, as a SQL date.
		return new java.sql.Date(getDayForReporting(millis).getMillis());
	}

	/**
	 * The span of the business day on the given calendar date: from its start hour to the same hour
	 * of the next day.
	 */
	public static HBInterval getDayForReportingInterval(DateTime dayForReporting) {
		DateTime start = dayForReporting.withTimeAtStartOfDay().plusHours(getStartOfBusinessDay());
		// The end is one millisecond before the next business day starts, so the span is inclusive
		// at both ends; e.g. with start hour 4 the 9th runs from 04:00 on the 9th to 03:59:59.999
		// on the 10th.
		DateTime end = start.plusDays(1).minusMillis(1);
		return new HBInterval(start, end);
	}

	public static HBInterval getDayForReportingInterval() {
		return getDayForReportingInterval(getDayForReporting());
	}

	/**
	 * Cached once a first sale is found and never cleared; while there are no sales, each call
	 * queries again.
	 */
	private static DateTime firstDayOfSales = null;

	/**
	 * The business day of the first sale; today when nothing was sold yet.
	 */
	public static DateTime getFirstDayOfSales() {
		return getFirstDayOfSales(true);
	}

	/**
	 * The business day of the first sale; when nothing was sold yet, today or (without
	 * todayIfNoSales) null.
	 */
	public static DateTime getFirstDayOfSales(boolean todayIfNoSales) {
		if (firstDayOfSales == null) {
			DateTime first = getDB().getDateTimeResultFromTimestamp("select min(dateTime) from " + QueryConstants.TABLE_TRANSACTION, true);
			if (first != null) {
				// Converted to the business day, so a first sale at 02:00 with start hour 4 counts
				// on the day before.
				firstDayOfSales = getDayForReporting(first);
			}
		}
		DateTime dt = firstDayOfSales;
		if (dt == null && todayIfNoSales) {
			dt = getDayForReporting();
		}
		return dt;
	}

	public static int getFirstYearOfSales() {
		return getFirstDayOfSales(true).getYear();
	}

	// =================================================================================================================
	// ===						MESSAGES
	// =================================================================================================================

	/**
	 * Queues the message on the messaging thread, which sends it with the store's message session.
	 */
	public static void sendEmail(MessageExternal message) {
		// The message is only queued here; sending happens later on the messaging thread.
		getThreadSendEmail().sendMessageExternal(message);
	}

	/**
	 * Queues a message that is addressed to support already; it goes out even where store messages
	 * are held back.
	 */
	public static void sendTextMessageToSupport(MessageExternal message) {
		// The repeat filter runs before the message is flagged or queued.
		if (supportCanBeTexted(message.getSubject(), message.getMessageText())) {
			message.setMessageToDev(true);
			sendEmail(message);
		}
	}

	/**
	 * Keyed by subject and text; entries are never removed, so it grows with each distinct text.
	 * Guarded by synchronizing on the map itself.
	 */
	private static final HashMap<String, Long> supportTextsSent = new HashMap<String, Long>();

	/**
	 * Support is texted only while there is internet, and the same text at most once every 15
	 * minutes: a support text that cannot be sent would otherwise report its own failure to support
	 * again and again.
	 */
	private static boolean supportCanBeTexted(String subject, String message) {
		synchronized (supportTextsSent) {
			if (!isConnectedToInternet()) {
				LOGGER.info("No internet. Support not texted: " + subject);
				return false;
			}
			String key = subject + "|" + message;
			long now = System.currentTimeMillis();
			Long last = supportTextsSent.get(key);
			// 15 minutes is 900000 ms. The stamp is renewed only when a text goes out, so dropped
			// repeats do not push the window further.
			if (last != null && now - last < 1000L * 60 * 15) {
				LOGGER.info("Support was texted the same a moment ago: " + subject);
				return false;
			}
			supportTextsSent.put(key, now);
			return true;
		}
	}

	/**
	 * Texts support, naming the store.
	 */
	public static void sendTextMessageToSupport(String subject, String message) {
		sendTextMessageToSupport(subject, message, false);
	}

	/**
	 * Texts support, naming the store; with alsoEmail the same text also goes to the system's
	 * support email address.
	 */
	public static void sendTextMessageToSupport(String subject, String message, boolean alsoEmail) {
		// Offline the message is not even built; the filter would drop it anyway.
		if (!isConnectedToInternet()) {
			LOGGER.info("No internet. Support not texted: " + subject);
			return;
		}
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
		if (alsoEmail) {
			to.add(SMoKEMetaData.getSystemEmail());
		}
		// The store line is added before the repeat filter, so the same text from different stores
		// is not taken as a repeat.
		sendTextMessageToSupport(new MessageExternal(false, to, null, null, subject, withStoreName(message)));
	}

	public static void sendTextMessageToSupportAndMitch(String subject, String message) {
		if (!isConnectedToInternet()) {
			LOGGER.info("No internet. Support not texted: " + subject);
			return;
		}
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
		// A second support cell address is added; the rest is the same as
		// sendTextMessageToSupport.
		to.add(Constants.MITCH_CELL_EMAIL_LONG);
		sendTextMessageToSupport(new MessageExternal(false, to, null, null, subject, withStoreName(message)));
	}

	/**
	 * Texts support and the admin users of the store, who answer for the store's SMS module.
	 */
	public static void sendTextMessageToSupportAndSMSModuleRepresentatives(String subject, String message, boolean alsoEmail) {
		sendTextMessageToSupport(subject, message, alsoEmail);
		// The admin texts go through sendEmail directly and are not held back by the support
		// repeat filter.
		sendTextMessageFromEmailToAdminUsers(false, subject, message);
	}

	/**
	 * Texts support which stores of the global database are still open, after this store closed
	 * for the day.
	 */
	public static void sendTextMessageToSupportOpenStores() {
		if (isConnectedToInternet()) {
			DatabaseAccessGlobal dbG = getDatabaseGlobal();
			if (dbG != null) {
				LinkedHashMap<Integer, Store> openStores = dbG.storeGetAll(true, null, Integer.valueOf(0));
				StringBuilder sb = new StringBuilder();
				sb.append(openStores.size() + " stores still open.");
				for (Store s : openStores.values()) {
					sb.append("\n" + s.getIdStateName());
				}
				sendTextMessageToSupport("OPEN STORES", sb.toString());
			}
		}
	}

	/**
	 * Texts and emails support (and its second contact) about something that needs them at once.
	 */
	public static void supportEmergency(String subject, String message) {
		// Logged before the internet check, so it is recorded even when nothing can be sent.
		LOGGER.error("SUPPORT EMERGENCY -> " + subject + " -> " + message);
		if (!isConnectedToInternet()) {
			return;
		}
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
		to.add(Constants.MITCH_CELL_EMAIL_LONG);
		to.add(SMoKEMetaData.getSystemEmail());
		sendTextMessageToSupport(new MessageExternal(false, to, null, null, "EMERGENCY: " + subject, withStoreName(message)));
	}

	private static String withStoreName(String message) {
		Store s = getStore();
		if (s != null) {
			// E.g. "Store: " with the store's id, state and name, then a line break, then the
			// message; unchanged without a store.
			message = "Store: " + s.getIdStateName() + "\n" + message;
		}
		return message;
	}

	private static boolean messageTypeExists(String messageTag) {
		boolean exists = SMoKEMetaData.getMessageType(messageTag) != null;
		// An unknown tag sends nothing; the callers then return an empty list.
		if (!exists) {
			LOGGER.error("Message type '" + messageTag + "' is not in the database. Nothing was sent.");
		}
		return exists;
	}

	/**
	 * Sends the message to everyone signed up for the message type, as text (1) or email (0).
	 * Returns the users it went to.
	 */
	public static Collection<HBUser> sendMessageToUsers(String messageTag, String subject, String message, int messageTextOrEmail) {
		return sendMessageToUsers(messageTag, subject, message, null, messageTextOrEmail);
	}

	/**
	 * Sends the message of the message type to the given addresses (address to user), as text (1) or
	 * email (0); without addresses, to everyone signed up for the message type.
	 */
	public static Collection<HBUser> sendMessageToUsers(String messageTag, String subject, String message, HashMap<String, HBUser> addresses, int messageTextOrEmail) {
		Collection<HBUser> users = new ArrayList<HBUser>();
		if (messageTypeExists(messageTag)) {
			// 1 sends as text, 0 as email, as the messaging thread decides per user.
			users = getThreadSendEmail().sendTextMessageToUsers(messageTag, subject, message, addresses, messageTextOrEmail);
		}
		return users;
	}

	public static Collection<HBUser> sendMessageToUsersAsText(String messageTag, String subject, String message) {
		return sendMessageToUsers(messageTag, subject, message, 1);
	}

	/**
	 * Texts each of the users through their phone's email gateway.
	 */
	public static void sendTextMessageToUsers(LinkedHashMap<Integer, HBUser> users, String subject, String message) {
		for (HBUser u : users.values()) {
			sendTextMessageToUser(u, subject, message);
		}
	}

	public static void sendTextMessageToUser(HBUser user, String subject, String message) {
		if (user != null) {
			String address = user.getEmailForReport(subject, message, 1);
			if (address != null) {
				LinkedHashSet<String> to = new LinkedHashSet<String>();
				to.add(address);
				sendEmail(new MessageExternal(false, to, null, null, subject, message));
			} else {
				// Users without a text address are logged and skipped.
				LOGGER.error("No text address for " + user);
			}
		}
	}

	/**
	 * Texts (or emails, with asEmail) the active admin users of the store; returns them.
	 */
	public static ArrayList<HBUser> sendTextMessageFromEmailToAdminUsers(boolean asEmail, String subject, String message) {
		ArrayList<HBUser> users = new ArrayList<HBUser>();
		for (HBUser u : SystemAccess.getAdminUsers(false).values()) {
			String address = u.getEmailForReport(subject, message, asEmail ? 0 : 1);
			// Users without an address of the chosen kind are skipped and left out of the returned
			// list.
			if (address != null && address.length() > 0) {
				LinkedHashSet<String> to = new LinkedHashSet<String>();
				to.add(address);
				sendEmail(new MessageExternal(asEmail, to, null, null, subject, message));
				users.add(u);
			}
		}
		return users;
	}

	/**
	 * Texts the admin users of the store through the SMS module when it can send, otherwise
	 * through their phones' email gateways (or by email, with asEmail); returns who it went to.
	 */
	public static ArrayList<HBUser> sendSMSAdminUsers(boolean asEmail, String subject, String message) {
		ArrayList<HBUser> users = null;
		// The SMS module is used only for texts; emails always go the email way.
		if (!asEmail && SMSReady.checkModuleMessageSending()) {
			// Every admin user is returned here, including those the SMS step skips for having no
			// phone number.
			users = new ArrayList<HBUser>(SystemAccess.getAdminUsers(false).values());
			// An SMS has no subject, so the subject becomes the first line.
			sendSMSviaSMSModuleUsingUsers(subject + "\n" + message, users, "ADMIN");
		} else {
			users = sendTextMessageFromEmailToAdminUsers(asEmail, subject, message);
		}
		return users;
	}

	public static void sendEmailToAdminUsers(String subject, String message) {
		sendTextMessageFromEmailToAdminUsers(true, subject, message);
	}

	/**
	 * Emails each account that has an email address.
	 */
	public static void sendEmailToAccounts(String subject, String message, Collection<HBAccount> accounts) {
		for (HBAccount a : accounts) {
			String email = a.getEmail();
			if (email != null && email.length() > 0) {
				LinkedHashSet<String> to = new LinkedHashSet<String>();
				to.add(email);
				sendEmail(new MessageExternal(true, to, null, null, subject, message));
			} else {
				LOGGER.info("No email address for " + a);
			}
		}
	}

	/**
	 * Queues a text to the account through the SMS module; returns whether it was queued.
	 */
	public static boolean sendSMSviaSMSModuleUsingAccount(HBAccount account, String message, String tag) {
		boolean queued = false;
		// A phone number of 0 or less means the account has none.
		if (account != null && account.getPhoneNumber() > 0 && SMSReady.checkModuleMessageSending()) {
			queued = SMSModule.queueSms(new SmsSent(Long.valueOf(account.getPhoneNumber()), message, tag, account.getCellProvider(), false));
		}
		return queued;
	}

	/**
	 * Queues a text to each user's cell through the SMS module.
	 */
	public static void sendSMSviaSMSModuleUsingUsers(String message, ArrayList<HBUser> users, String tag) {
		if (SMSReady.checkModuleMessageSending()) {
			for (HBUser u : users) {
				if (u.getPhoneNumber() > 0) {
					// Users without a phone number are skipped without a log line.
					SMSModule.queueSms(new SmsSent(Long.valueOf(u.getPhoneNumber()), message, tag, false));
				}
			}
		} else {
			LOGGER.error("SMS Module cannot send. Not sent: " + message);
		}
	}

	/**
	 * Stores an internal message in the global database: in its own thread per recipient when it
	 * is to be sent as individual messages, otherwise in one new thread. Returns the new threads.
	 */
	public static LinkedList<MessageThread> sendMessageInternal(MessageInternal message) {
		LinkedList<MessageThread> threads = new LinkedList<MessageThread>();
		DatabaseAccessGlobal dbG = getDatabaseGlobal();
		// Without the global database nothing is stored and an empty list comes back.
		if (dbG == null) {
			LOGGER.error("No global database. Message not sent: " + message.getSubject());
			return threads;
		}
		LinkedList<LinkedHashMap<String, HBUserGlobal>> recipientGroups = new LinkedList<LinkedHashMap<String, HBUserGlobal>>();
		// Individual sending makes one group per recipient other than the sender; otherwise all
		// recipients share one thread.
		if (message.isSendAsIndividualMessages()) {
			for (Map.Entry<String, HBUserGlobal> e : message.getToUsers().entrySet()) {
				// the sender is among the users of the message; it gets no thread of its own
				if (e.getValue().isNotSameUser(message.getFromUser())) {
					LinkedHashMap<String, HBUserGlobal> single = new LinkedHashMap<String, HBUserGlobal>();
					single.put(e.getKey(), e.getValue());
					recipientGroups.add(single);
				}
			}
		} else {
			recipientGroups.add(message.getToUsers());
		}
		for (LinkedHashMap<String, HBUserGlobal> recipients : recipientGroups) {
			Integer threadId = messageThreadInsert(dbG, message.getSubject(), message.getDateTime());
			if (threadId == null) {
				// A thread that could not be stored skips only its group; the other groups still
				// go out.
				continue;
			}
			MessageInternal m = new MessageInternal(null, threadId, message.getDateTime(), recipients, message.getSubject(), message.getText(), message.getFromUser(), true,
					false, false, message.getReferenceIdType(), message.getReferenceId());
			m.updateOrInsert(dbG);
			// The message now carries the thread id and the id it was stored with.
			m.setIds(threadId, m.getId());
			for (HBUserGlobal toUser : recipients.values()) {
				// The sender is left out here because it is added below as read; otherwise it
				// would get a second recipient row.
				if (toUser.isNotSameUser(message.getFromUser())) {
					dbG.messageRecipientInsert(m.getId(), toUser, false, false);
				}
			}
			// The sender keeps the message as read.
			dbG.messageRecipientInsert(m.getId(), message.getFromUser(), true, true);

			LinkedHashMap<String, HBUserGlobal> everyone = new LinkedHashMap<String, HBUserGlobal>(recipients);
			// The sender is added so the thread lists everyone taking part, not only the
			// recipients.
			everyone.put(message.getFromUser().getKey(), message.getFromUser());
			MessageThread mt = new MessageThread(threadId, message.getSubject(), message.getDateTime(), everyone, false, false);
			mt.addMessage(m);
			threads.add(mt);
		}
		return threads;
	}

	/**
	 * Starts a message thread in the global database; returns its id, or null when it could not be
	 * stored.
	 */
	private static Integer messageThreadInsert(DatabaseAccessGlobal dbG, String subject, DateTime dateTime) {
		Integer threadId = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "insert into messagethreads (subject, dateTime) values (?, ?)";
			// RETURN_GENERATED_KEYS lets the new thread's auto id be read back below.
			ps = dbG.getConnection().prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, subject);
			ps.setTimestamp(2, new Timestamp(dateTime.getMillis()));
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			while (rs.next()) {
				threadId = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return threadId;
	}

	/**
	 * Sends an internal message from the system user to the given user.
	 */
	public static void sendMessageInternalFromSystemUser(HBUser user, String subject, String message) {
		LinkedHashMap<String, HBUserGlobal> to = new LinkedHashMap<String, HBUserGlobal>();
		HBUserGlobal toUser = user.getGlobalUser();
		to.put(toUser.getKey(), toUser);
		MessageInternal m = new MessageInternal(SystemAccess.getSolvitorBAEUser().getGlobalUser(), to, subject, message);
		sendMessageInternal(m);
	}

	// =================================================================================================================
	// ===						EMPLOYEES AND PAYROLL
	// =================================================================================================================

	/**
	 * Asks who is clocking in and clocks them in; returns true when someone was clocked in.
	 */
	public static boolean clockIn() {
		boolean clockedIn = false;
		HBUser user = SystemAccess.getUserNoSecurityCheckIgnoreClockIn();
		if (user != null) {
			clockedIn = clockIn(user);
		}
		return clockedIn;
	}

	/**
	 * Clocks the user in at the time confirmed in the clock-in dialog; returns true when clocked in.
	 */
	public static boolean clockIn(HBUser user) {
		boolean clockedIn = false;
		DatabaseAccessLocal dbLocal = getDB();
		// Checked before the dialog, so a second clock-in is refused without asking for a time.
		if (dbLocal.isEmployeeClockedIn(user.getId())) {
			Utils.showMessageInformation(user.getName() + " is already clocked in.");
			return false;
		}
		LinkedList<HBUser> users = new LinkedList<HBUser>();
		users.add(user);
		// 0 opens the dialog for clocking in; clockOut passes 1.
		DialogClockInOut d = new DialogClockInOut(user, users, 0);
		d.setLocationRelativeTo(getActiveWindow());
		d.setVisible(true);
		DateTime dt = d.getDateTime();
		// A null time means the dialog was cancelled; nothing is saved.
		if (dt != null) {
			// The business day comes from the confirmed time, not from now, and the user's rate at
			// this moment is stored with the entry.
			EmployeeHours eh = new EmployeeHours(null, user.getId(), getDayForReporting(dt), dt, null, new DateTime(), null, d.getNotes(), null, false, null,
					Double.valueOf(user.getRate()), null, null, null, null, null, null, null, null);
			eh.updateOrInsert(dbLocal);
			// Counted as clocked in only when the row got an id.
			clockedIn = eh.getId() != null;
			LOGGER.info("CLOCKED IN -> " + user + " @ " + dt);
			// The main screen shows who is clocked in in its title.
			if (callbacks != null) {
				callbacks.updateTitle(false);
			}
		}
		return clockedIn;
	}

	/**
	 * Asks who is clocking out and clocks them out; returns true when someone was clocked out.
	 */
	public static boolean clockOut() {
		boolean clockedOut = false;
		HBUser user = SystemAccess.getUserNoSecurityCheckIgnoreClockIn();
		if (user != null) {
			EmployeeHours open = null;
			for (EmployeeHours eh : getDB().getEmployeesClockedIn()) {
				// When the user has several open entries, the last one in the list is the one
				// closed.
				if (eh.getUserId() != null && eh.getUserId().equals(user.getId())) {
					open = eh;
				}
			}
			if (open == null) {
				Utils.showMessageInformation(user.getName() + " is not clocked in.");
			} else {
				LinkedList<HBUser> users = new LinkedList<HBUser>();
				users.add(user);
				DialogClockInOut d = new DialogClockInOut(user, users, 1);
				d.setLocationRelativeTo(getActiveWindow());
				d.setVisible(true);
				DateTime dt = d.getDateTime();
				if (dt != null) {
					double cashTips = 0;
					if (AutomaticTipCalculator.doesAcceptTips()) {
						Double tips = null;
						// Cancelling counts as 0 tips; a negative amount or text that is not a
						// number asks again, only the latter with a message.
						while (tips == null) {
							String tipsString = JOptionPane.showInputDialog(getActiveWindow(), "How much did " + user.getName() + " make in cash tips?");
							if (tipsString == null) {
								tips = 0.0;
							} else {
								try {
									tips = Double.parseDouble(tipsString);
									if (tips < 0) {
										tips = null;
									}
								} catch (NumberFormatException ex) {
									JOptionPane.showMessageDialog(getActiveWindow(), "Must input a valid numerical dollar amount without the dollar sign.");
								}
							}
						}
						cashTips = tips;
					}
					String message = clockOutEmployee(open, dt, d.getNotes(), cashTips);
					LOGGER.info(message);
					clockedOut = true;
				}
			}
		}
		return clockedOut;
	}

	/**
	 * Closes the open payroll entry at the given time with the notes and cash tips, and gives the
	 * employee the points earned for the shift. Returns a line telling what was done.
	 */
	public static String clockOutEmployee(EmployeeHours employeeHours, DateTime clockOutTime, String notes, double cashTips) {
		DateTime clockIn = employeeHours.getClockIn();
		double hours = 0;
		if (clockIn != null) {
			// Whole minutes only, e.g. 440 minutes give 7.333… hours before Utils.round. A
			// clock-out before the clock-in gives 0 hours, not negative.
			hours = Utils.round(Double.valueOf(Minutes.minutesBetween(clockIn, clockOutTime).getMinutes() / 60.0));
			if (hours < 0) {
				hours = 0;
			}
		}
		// The same id makes updateOrInsert update the open row. Missing credit card tips become 0,
		// and the cash tips entered replace any stored before.
		EmployeeHours eh = new EmployeeHours(employeeHours.getId(), employeeHours.getUserId(), employeeHours.getDateTime(), clockIn, clockOutTime,
				employeeHours.getClockInTimestamp(), new DateTime(), employeeHours.getNotesClockIn(), notes, false, Double.valueOf(hours), employeeHours.getRateD(),
				employeeHours.getPaidType(), employeeHours.getPaidDate(), employeeHours.getPaidAmountD(),
				employeeHours.getCreditCardTipsD() == null ? Double.valueOf(0) : employeeHours.getCreditCardTipsD(), Double.valueOf(cashTips),
				employeeHours.getCheckIdForPayment(), null, employeeHours.getCommissionD());
		// the commission earned on the shift's sales (0 for users who receive none)
		eh.setCommission(getDB().commissionGetForShift(employeeHours.getUserId(), clockIn, clockOutTime));
		eh.updateOrInsert(getDB());
		// the shift's receipt, when the transaction setup turned it on
		if (SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_PRINT_RECEIPT_FOR_CLOCK_OUT")) {
			try {
				ReceiptPrinter.printX(new ReceiptClockOut(eh));
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		}

		// A default sales person who left must be replaced on the main screen.
		if (callbacks != null) {
			callbacks.checkDefaultSalesPersons();
		}

		String message = SMoKEMetaData.getUserName(employeeHours.getUserId()) + " clocked out at "
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(clockOutTime.getMillis()) + " after " + hours + " hours.";
		// Points are given only when points per hour is above 0. A failure here is logged; the
		// clock-out is already saved and stays.
		if (EmployeeDiscountCalculator.getEmployeePointsPerHour() > 0) {
			try {
				double points = HBUser.assignPoints(employeeHours.getUserId(), eh.getId(), hours);
				message += " " + points + " points earned.";
			} catch (Exception e) {
				LOGGER.error("Could not assign points: " + e.getMessage());
			}
		}
		return message;
	}

	/**
	 * The employees clocked in right now, by user id.
	 */
	public static LinkedHashMap<Integer, HBUser> getEmployeesClockedInCurrently() {
		LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<Integer, HBUser>();
		for (EmployeeHours eh : getDB().getEmployeesClockedIn()) {
			HBUser u = eh.getUser();
			if (u != null) {
				// Entries without a user are skipped; keyed by id, so a user with several open
				// entries appears once.
				users.put(u.getId(), u);
			}
		}
		return users;
	}

	/**
	 * Everyone who clocked in on this business day, clocked out or not.
	 */
	public static LinkedHashSet<HBUser> getEmployeesClockedInToday() {
		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();
		for (EmployeeHours eh : getDB().getEmployeesClockedInToday(false)) {
			HBUser u = eh.getUser();
			if (u != null) {
				// A set, so someone who clocked in twice today is listed once.
				users.add(u);
			}
		}
		return users;
	}

	public static boolean isEmployeeHourly(Integer userId) {
		boolean hourly = false;
		HBUser u = SMoKEMetaData.getUserById(userId);
		// A user without a rate type counts as not hourly.
		if (u != null && u.getRateType() != null) {
			hourly = u.getRateType().equalsIgnoreCase(HBUser.RATE_HOURLY);
		}
		return hourly;
	}

	/**
	 * The points the employee can spend; throws with the reason when the employee still has items
	 * of the smoke list to review first.
	 */
	public static int isEmployeeEligibleForPoints(Integer userId) throws ExceptionSmokeBasic {
		DatabaseAccessLocal dbLocal = getDB();
		LinkedList<EmployeeSmokeList> notReviewed = dbLocal.getEmployeeSmokeList(userId, false, false, true, null, null, null, "dateTime", "desc");
		if (notReviewed != null && notReviewed.size() > 0) {
			// Throws before the points are read, so nothing is returned while reviews are
			// outstanding.
			throw new ExceptionSmokeBasic("You have " + notReviewed.size() + " items you have not reviewed yet.<br><br>Review them before using your points.");
		}
		return dbLocal.getAvailablePointsForUser(userId);
	}

	/**
	 * Asks to pick one of the active employees; returns the one picked or null.
	 */
	public static HBUser selectEmployee(Component parent, HBUser user, String question) {
		LinkedList<HBUser> activeUsers = new LinkedList<HBUser>();
		for (HBUser u : SMoKEMetaData.getUsers()) {
			if (u.isActive()) {
				activeUsers.add(u);
			}
		}
		DialogSelectEmployeeSingle d = new DialogSelectEmployeeSingle(user, question, activeUsers);
		d.setLocationRelativeTo(parent);
		d.setVisible(true);
		return d.getUserForDialog();
	}

	/**
	 * Active admin users of the store, from the global database.
	 */
	public static LinkedHashMap<Integer, HBUserGlobal> getAdminUsers(Integer storeId) {
		LinkedHashMap<Integer, HBUserGlobal> admins = new LinkedHashMap<Integer, HBUserGlobal>();
		for (HBUserGlobal u : getUsersGlobal(storeId).values()) {
			// Only this access level counts as admin here.
			if (u.getAccessLevel() == SystemAccess.ACCESS_GROUP_ADMIN_USER_DEV_ONLY) {
				admins.put(u.getId(), u);
			}
		}
		return admins;
	}

	/**
	 * The admin users of the store and, for this store, its general managers.
	 */
	public static LinkedHashMap<Integer, HBUserGlobal> getTopManagers(Integer storeId) {
		LinkedHashMap<Integer, HBUserGlobal> managers = getAdminUsers(storeId);
		// General managers are added only for this installation's own store; a manager already in
		// the map is overwritten by the same id.
		if (storeId != null && storeId.equals(getStoreId())) {
			for (HBUser u : SystemAccess.getUsersGeneralManager().values()) {
				HBUserGlobal ug = u.getGlobalUser();
				if (ug != null) {
					managers.put(ug.getId(), ug);
				}
			}
		}
		return managers;
	}

	/**
	 * Active users of the store that receive the invoices, from the global database.
	 */
	public static LinkedHashMap<Integer, HBUserGlobal> getInvoiceUsers(Integer storeId) {
		LinkedHashMap<Integer, HBUserGlobal> invoiceUsers = new LinkedHashMap<Integer, HBUserGlobal>();
		for (HBUserGlobal u : getUsersGlobal(storeId).values()) {
			if (u.sendHBInvoices()) {
				invoiceUsers.put(u.getId(), u);
			}
		}
		return invoiceUsers;
	}

	private static LinkedHashMap<Integer, HBUserGlobal> getUsersGlobal(Integer storeId) {
		LinkedHashMap<Integer, HBUserGlobal> users = new LinkedHashMap<Integer, HBUserGlobal>();
		DatabaseAccessGlobal dbG = getDatabaseGlobal();
		// Without a global database or a store id the map is empty.
		if (dbG != null && storeId != null) {
			users = dbG.userGetAll(storeId, true, null);
		}
		return users;
	}

	/**
	 * Fills the table with the payroll entries of the dates (of one user, or everyone when userId is
	 * null) and returns them.
	 */
	public static LinkedList<EmployeeHours> buildTableEmployeeHoursForDate(HBTable table, DateTime start, DateTime end, Integer userId) {
		LinkedList<EmployeeHours> hours = getDB().getEmployeeHoursForDate(start, end, userId);
		table.clear();
		for (EmployeeHours eh : hours) {
			table.addRow(eh);
		}
		return hours;
	}

	/**
	 * Splits the credit card tips of the business day among the employees who worked it, by their
	 * hours; employees excluded from credit card tips get none. Without a tip total the tips taken
	 * on the day's transactions are split.
	 */
	public static void calculateTipsForDate(Component parent, DateTime date, Double creditCardTips) {
		DatabaseAccessLocal dbLocal = getDB();
		DateTime day = date.withTimeAtStartOfDay();
		// A given tip total wins; only without one are the day's transaction tips loaded.
		double tips = (creditCardTips != null) ? creditCardTips : dbLocal.loadTipTotalTransactions(new java.sql.Date(day.getMillis()));

		LinkedList<EmployeeHours> shares = new LinkedList<EmployeeHours>();
		double totalHours = 0;
		for (EmployeeHours eh : dbLocal.getEmployeeHoursForDate(day, day, null)) {
			HBUser u = eh.getUser();
			// Employees excluded from tips and entries without hours or with 0 hours get no share
			// and add nothing to the total.
			if (u != null && !u.excludeFromCreditCardTips() && eh.getHours() != null && eh.getHours() > 0) {
				shares.add(eh);
				totalHours += eh.getHours();
			}
		}
		if (totalHours <= 0) {
			if (tips > 0) {
				// The message is shown only when there were tips to split.
				JOptionPane.showMessageDialog(parent, "<html>No hours were worked on " + Constants.TIME_FORMAT_FULL_DATE.format(day.getMillis()) + " by employees receiving tips.<br><br>"
						+ Constants.CURRENCY.format(tips) + " in credit card tips could not be split.</html>");
			}
			return;
		}
		for (EmployeeHours eh : shares) {
			// E.g. 90 in tips and shifts of 6 and 3 hours give 60 and 30. Shares are rounded one
			// by one, so their sum can differ slightly from the total.
			double share = Utils.round(Double.valueOf(tips * eh.getHours() / totalHours));
			eh.setCreditTips(share);
			eh.updateOrInsert(dbLocal);
			LOGGER.info("TIPS -> " + SMoKEMetaData.getUserName(eh.getUserId()) + " -> " + share);
		}
	}

	// =================================================================================================================
	// ===						REMINDERS
	// =================================================================================================================

	private static HashMap<String, Long> remindersShown = new HashMap<String, Long>();

	/**
	 * True once an hour per user and kind of reminder, or always when forced.
	 */
	private static boolean reminderDue(String kind, HBUser u, boolean force) {
		String key = kind + "|" + u.getKey();
		long now = System.currentTimeMillis();
		Long last = remindersShown.get(key);
		// One hour is 3600000 ms. A forced reminder also renews the stamp.
		boolean due = force || last == null || now - last > 1000L * 60 * 60;
		if (due) {
			// Stamped as soon as it is due, before the user answers, so declining the offer also
			// waits an hour.
			remindersShown.put(key, now);
		}
		return due;
	}

	/**
	 * Tells the user of unread internal messages and offers to open them.
	 */
	public static void checkMessages(Component parent, HBUser u, boolean force) {
		if (u != null && reminderDue("messages", u, force)) {
			DatabaseAccessGlobal dbG = getDatabaseGlobal();
			if (dbG != null) {
				int unread = dbG.getUnreadMessageCount(u.getGlobalUser());
				if (unread > 0) {
					int fb = Utils.getUserResponseYesOrNo(parent, "Messages", "You have " + unread + " unread messages.<br><br>Do you want to read them now?");
					if (fb == JOptionPane.YES_OPTION) {
						DialogMessages d = new DialogMessages(u);
						d.setLocationRelativeTo(parent);
						d.setVisible(true);
					}
				}
			}
		}
	}

	/**
	 * Tells the user of to-do items due within the next 7 days and offers to open the to-do lists.
	 */
	public static void checkToDoListItems(HBUser u, boolean force) {
		if (u != null && reminderDue("todo", u, force)) {
			LinkedHashMap<Integer, ToDoListItem> items = getToDoListItems(u, true);
			if (items.size() > 0) {
				int fb = Utils.getUserResponseYesOrNo(getActiveWindow(), "To Do List", "You have " + items.size() + " To Do List items due in the next 7 days.<br><br>Do you want to view them now?");
				if (fb == JOptionPane.YES_OPTION) {
					DialogToDoList d = new DialogToDoList(u);
					d.setLocationRelativeTo(getActiveWindow());
					d.setVisible(true);
				}
			}
		}
	}

	/**
	 * Tells the user of issue reports waiting for the user's answer and offers to open them.
	 */
	public static void checkIssueReports(Component parent, HBUser u, boolean force) {
		// The hour starts even when the global database cannot be reached, since reminderDue runs
		// first.
		if (u != null && reminderDue("issues", u, force) && getDatabaseGlobal() != null) {
			int count = IssueReport.getCountForUser(u);
			if (count > 0) {
				int fb = Utils.getUserResponseYesOrNo(parent, "Issue Reports", count + " of your issue reports need your input.<br><br>Do you want to view them now?");
				if (fb == JOptionPane.YES_OPTION) {
					DialogIssueReports d = new DialogIssueReports(u);
					d.setLocationRelativeTo(parent);
					d.setVisible(true);
				}
			}
		}
	}

	/**
	 * Incomplete to-do items of the lists the user (everyone when null) has; with dueSoon only those
	 * due within the next 7 days, overdue ones included.
	 */
	public static LinkedHashMap<Integer, ToDoListItem> getToDoListItems(HBUser user, boolean dueSoon) {
		LinkedHashMap<Integer, ToDoListItem> items = new LinkedHashMap<Integer, ToDoListItem>();
		LinkedHashSet<Integer> userIds = new LinkedHashSet<Integer>();
		if (user != null) {
			userIds.add(user.getId());
		} else {
			for (HBUser u : SMoKEMetaData.getUsers()) {
				if (u.isActive()) {
					userIds.add(u.getId());
				}
			}
		}
		// Items due before seven days from now, overdue ones included; with dueSoon, items without
		// a date are left out.
		DateTime dueBy = new DateTime().plusDays(7);
		DatabaseAccessLocal dbLocal = getDB();
		for (Integer userId : userIds) {
			for (ToDoList list : dbLocal.toDoListGet(userId, null, true)) {
				if (list.getItems() == null) {
					continue;
				}
				for (ToDoListItem item : list.getItems()) {
					// A status of 1.0 or more counts as done, as does a completion date.
					if (item.getDateCompleted() == null && item.getStatus() < 1.0) {
						if (!dueSoon || (item.getDateToBeCompletedBy() != null && item.getDateToBeCompletedBy().isBefore(dueBy))) {
							// Keyed by item id, so an item on the lists of several users appears
							// once.
							items.put(item.getId(), item);
						}
					}
				}
			}
		}
		return items;
	}

	/**
	 * Runs every active item reorder alert; the user (the system user when null) is the one that
	 * purchase orders are made for.
	 */
	public static void checkItemReorderAlerts(HBUser user) {
		if (user == null) {
			user = (HBUser) SystemAccess.getSolvitorBAEUser();
		}
		for (ItemReorderAlert ira : getDB().itemReorderAlertsGet(null, true, null)) {
			ItemReorderAlert.check(user, ira, false);
		}
	}

	/**
	 * Locks the screen until the user (or an admin) logs in again.
	 */
	public static void lockout(HBUser user) {
		DialogLockout d = new DialogLockout(user);
		d.setLocationRelativeTo(getActiveWindow());
		d.setVisible(true);
	}

	// =================================================================================================================
	// ===						ITEMS
	// =================================================================================================================

	/**
	 * Item ids of the BYOB fees that the store with id 1 charges (Constants of the older copy).
	 */
	private static final int ID_BYOB_FEE = 5520;
	private static final int ID_BYOB_FEE_BEER = 5521;

	/**
	 * Name for the receipt: the item name with single spaces, cut to the length the receipt shows.
	 */
	public static String createReceiptName(String name) {
		String receiptName = "";
		if (name != null) {
			// Runs of whitespace become one space before the cut, so the length counts what
			// prints, e.g. " Robusto   Maduro " gives "Robusto Maduro". Trimmed again after the
			// cut so no trailing space is left. Null gives "".
			receiptName = name.trim().replaceAll("\\s+", " ");
			if (receiptName.length() > ReceiptMainClass.ITEM_NAME_LENGTH) {
				receiptName = receiptName.substring(0, ReceiptMainClass.ITEM_NAME_LENGTH).trim();
			}
		}
		return receiptName;
	}

	public static String getPackagingTypeString(int packagingTypeId) {
		String s = "Unknown";
		// An unknown packaging type id gives "Unknown".
		ItemSkuPackagingType pt = ItemSkuPackagingType.getPackagingTypes().get(packagingTypeId);
		if (pt != null) {
			s = pt.getDescription();
		}
		return s;
	}

	/**
	 * For example "Box (20)".
	 */
	public static String getPackagingTypeWithQuantity(Integer packagingTypeId, Integer itemsPerSku) {
		String s = "Unknown";
		if (packagingTypeId != null) {
			s = getPackagingTypeString(packagingTypeId);
		}
		if (itemsPerSku != null) {
			// E.g. a null type with 20 per sku gives "Unknown (20)".
			s += " (" + itemsPerSku + ")";
		}
		return s;
	}

	public static Integer getItemsPerSku(Integer itemSkuId) {
		Integer itemsPerSku = null;
		ItemSku is = getDB().itemSkuGetFromId(itemSkuId);
		if (is != null) {
			itemsPerSku = is.getItemsPerSku();
		}
		return itemsPerSku;
	}

	public static Integer getProductType(Integer itemId) {
		return getDB().itemGetProductType(itemId);
	}

	public static String getBrandNameForItemId(Integer itemId) {
		String brandName = null;
		HashMap<String, String> names = getDB().getItemNameAndBrandNameBrandId(itemId);
		if (names != null) {
			brandName = names.get(Constants.FIELD_BRAND_NAME);
		}
		return brandName;
	}

	/**
	 * The brand with exactly that name, or null.
	 */
	public static Brand searchBrand(String name) {
		Brand found = null;
		if (name != null && name.trim().length() > 0) {
			LinkedList<Brand> brands = getDB().searchBrands(false, false, name.trim(), true);
			for (Brand b : brands) {
				// Names are compared trimmed and ignoring case; the first match wins.
				if (b.getName() != null && b.getName().trim().equalsIgnoreCase(name.trim())) {
					found = b;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * False for the system lines (gift cards, coupons, gratuity, refunds and the like), whose price
	 * is set by the transaction; the miscellaneous lines can be discounted and counted.
	 */
	public static boolean isItemDiscountableOrAbleToChangeQuantity(Integer itemId) {
		boolean able = false;
		if (itemId != null) {
			// Ids of 0 and above pass; of the negative ids only the two miscellaneous ones do.
			able = itemId >= 0 || itemId == Constants.ID_MISCELLANEOUS_NON_TAXABLE || itemId == Constants.ID_MISCELLANEOUS_TAXABLE;
		}
		return able;
	}

	/**
	 * True for catalogue items, which must have a price; the system lines may be worth nothing.
	 */
	public static boolean notAZeroValueItem(Integer itemId) {
		// Null, 0 and negative ids may have no price.
		return itemId != null && itemId > 0;
	}

	public static boolean itemIsBYOBAtSMoKE(TransactionItem item) {
		boolean byob = false;
		if (item != null && SystemAccess.isSMoKEManayunk()) {
			int itemId = item.getItemId();
			byob = (itemId == ID_BYOB_FEE || itemId == ID_BYOB_FEE_BEER);
		}
		return byob;
	}

	public static HBItemAverageCost getAverageCostForItem(Integer itemId, boolean useLastCalculatedCost) {
		return new HBItemAverageCost(itemId, null, null, useLastCalculatedCost);
	}

	/**
	 * Average cost of the item's stock (qoh items, or the QOH at the time when null) at the time
	 * (now when null).
	 */
	public static HBItemAverageCost getAverageCostForItem(Integer itemId, Integer qoh, DateTime dateTime, boolean useLastCalculatedCost) {
		return new HBItemAverageCost(itemId, qoh, dateTime, useLastCalculatedCost);
	}

	/**
	 * The desired backstock and display of each sku of the item.
	 */
	public static DesiredDetails getItemDesiredObject(Integer itemId, String itemName) {
		DesiredDetails dd = new DesiredDetails(itemId, itemName);
		for (ItemSku is : getDB().itemSkusGetForItemId(itemId, false).values()) {
			dd.addSku(new HBItemSkuForDesired(is.getItemSkuId(), is.getPackagingType(), is.getItemsPerSku(), is.getDesiredBackstock(), is.getDesiredDisplay()));
		}
		return dd;
	}

	/**
	 * References that keep the item from being deleted, by what they are, with their counts; an
	 * empty map when nothing refers to it, null when it could not be checked.
	 */
	public static HashMap<String, Integer> checkIfUsedItemId(DatabaseAccessLocal dbLocal, Integer itemId) {
		if (dbLocal == null || itemId == null) {
			// Null rather than an empty map, so callers can tell "could not check" from "not
			// used".
			return null;
		}
		LinkedHashMap<String, String> queries = new LinkedHashMap<String, String>();
		queries.put("Transactions", "select count(*) from " + QueryConstants.TABLE_TRANSACTION_LINE_ITEM + " where itemId = ?");
		queries.put("Voided Transactions", "select count(*) from " + QueryConstants.TABLE_TRANSACTION_LINE_ITEM_VOIDED + " where itemId = ?");
		queries.put("Tabs", "select count(*) from " + QueryConstants.TABLE_TAB_ITEM + " where itemId = ?");
		queries.put("Account Items", "select count(*) from " + QueryConstants.TABLE_ACCOUNT_TRANSACTION_ITEM + " where itemId = ?");
		queries.put("Layaways", "select count(*) from " + QueryConstants.TABLE_TRANSACTION_LINE_ITEM_LAYAWAY + " where itemId = ?");
		queries.put("Purchase Orders", "select count(*) from orderDetails where itemId = ?");
		queries.put("Returns", "select count(*) from orderreturndetails where itemId = ?");
		queries.put("Inventory Entries", "select count(*) from inventoryitem where itemId = ?");
		// Linked, so the counts keep the order of the queries for display.
		HashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, String> e : queries.entrySet()) {
			Integer count = dbLocal.getIntegerResult(e.getValue(), itemId);
			if (count == null) {
				// One failed count makes the whole answer null rather than a partial list.
				return null;
			}
			if (count > 0) {
				map.put(e.getKey(), count);
			}
		}
		return map;
	}

	/**
	 * Number of sold, voided, tabbed, account and layaway lines of the item sku.
	 */
	private static int countTransactionLinesForItemSku(DatabaseAccessLocal dbLocal, Integer itemSkuId) {
		int count = 0;
		String[] tables = { QueryConstants.TABLE_TRANSACTION_LINE_ITEM, QueryConstants.TABLE_TRANSACTION_LINE_ITEM_VOIDED, QueryConstants.TABLE_TAB_ITEM,
				QueryConstants.TABLE_ACCOUNT_TRANSACTION_ITEM, QueryConstants.TABLE_TRANSACTION_LINE_ITEM_LAYAWAY };
		for (String table : tables) {
			Integer c = dbLocal.getIntegerResult("select count(*) from " + table + " where itemSkuId = ?", itemSkuId);
			// A failed count adds nothing here, unlike checkIfUsedItemId.
			if (c != null) {
				count += c;
			}
		}
		return count;
	}

	private static int countOrderLinesForItemSku(DatabaseAccessLocal dbLocal, Integer itemSkuId) {
		Integer c = dbLocal.getIntegerResult("select count(*) from orderDetails where itemSkuId = ?", itemSkuId);
		return c == null ? 0 : c;
	}

	/**
	 * Items per sku can be changed only while no transaction and no purchase order uses the sku.
	 */
	public static boolean areItemsPerSkuEditable(DatabaseAccessLocal dbLocal, Integer itemSkuId) {
		return areItemsPerSkuEditable(dbLocal, itemSkuId, false);
	}

	/**
	 * With ignorePurchaseOrders only the transactions count.
	 */
	public static boolean areItemsPerSkuEditable(DatabaseAccessLocal dbLocal, Integer itemSkuId, boolean ignorePurchaseOrders) {
		if (itemSkuId == null) {
			// A sku without an id has not been saved, so nothing can use it.
			return true;
		}
		boolean editable = countTransactionLinesForItemSku(dbLocal, itemSkuId) == 0;
		// Purchase orders are counted only when the transactions did not already decide.
		if (editable && !ignorePurchaseOrders) {
			editable = countOrderLinesForItemSku(dbLocal, itemSkuId) == 0;
		}
		return editable;
	}

	/**
	 * Explains why the items per sku cannot be changed any more.
	 */
	public static void showWhyItemSkuItemsPerSkuCantBeAdjusted(DatabaseAccessLocal dbLocal, HBUser user, Component parent, Integer itemSkuId) {
		int transactions = countTransactionLinesForItemSku(dbLocal, itemSkuId);
		int orders = countOrderLinesForItemSku(dbLocal, itemSkuId);
		String message = "<html>The items per sku cannot be changed once the sku has been used.<br><br>"
				+ "Transaction lines using this sku: " + transactions + "<br>"
				+ "Purchase order lines using this sku: " + orders + "<br><br>"
				+ "Create a new sku with the new items per sku instead.</html>";
		JOptionPane.showMessageDialog(parent, message);
	}

	/**
	 * Whether the sku can be removed; when it cannot (it is used by transactions, or by purchase
	 * orders unless ignorePurchaseOrders), the reason is shown.
	 */
	public static boolean showWhyItemSkuCantBeRemoved(DatabaseAccessLocal dbLocal, HBUser user, Component parent, Integer itemSkuId, boolean ignorePurchaseOrders) {
		if (itemSkuId == null) {
			return true;
		}
		int transactions = countTransactionLinesForItemSku(dbLocal, itemSkuId);
		// Purchase orders are not even counted when ignored, so the message never names them.
		int orders = ignorePurchaseOrders ? 0 : countOrderLinesForItemSku(dbLocal, itemSkuId);
		boolean removable = transactions == 0 && orders == 0;
		if (!removable) {
			String message = "<html>This Item Sku cannot be removed because it is in use.<br><br>";
			if (transactions > 0) {
				message += "Transaction lines using this sku: " + transactions + "<br>";
			}
			if (orders > 0) {
				message += "Purchase order lines using this sku: " + orders + "<br>";
			}
			message += "<br>Set the Item Sku to inactive instead.</html>";
			JOptionPane.showMessageDialog(parent, message);
		}
		return removable;
	}

	/**
	 * True when the company has an active representative that can be reached by cell or email.
	 */
	public static boolean companyHasAContact(Company company) {
		boolean hasContact = false;
		if (company != null) {
			for (Representative rep : company.getReps()) {
				// Inactive representatives do not count, and blank email or cell values count as
				// missing.
				if (rep.isActive() && ((rep.getEmail() != null && rep.getEmail().trim().length() > 0)
						|| (rep.getPhoneCell() != null && rep.getPhoneCell().trim().length() > 0))) {
					hasContact = true;
					break;
				}
			}
		}
		return hasContact;
	}

	/**
	 * Sets brands without active items inactive, then companies without active brands; limited to
	 * the given brands and companies when they are given. Returns whether it ran.
	 */
	public static boolean cleanupBrandsAndCompanies(Component parent, Collection<Integer> brandIds, Collection<Integer> companyIds) {
		int fb = Utils.getUserResponseYesOrNo(parent, "Clean up?", "Set every Brand without active items and every Company without active Brands to inactive?");
		if (fb != JOptionPane.YES_OPTION) {
			return false;
		}
		DatabaseAccessLocal dbLocal = getDB();
		String brandFilter = "";
		if (brandIds != null && brandIds.size() > 0) {
			// A null or empty list applies the update to every brand; the ids are joined as plain
			// integers.
			brandFilter = " and id in (" + joinIds(brandIds) + ")";
		}
		// Brands go first, so the company update below already sees the brands made inactive here.
		dbLocal.executeUpdateOrDelete("update brand set active = 0 where active = 1 and id not in (select distinct brandId from cigar where active = 1 and brandId is not null)" + brandFilter);
		String companyFilter = "";
		if (companyIds != null && companyIds.size() > 0) {
			companyFilter = " and id in (" + joinIds(companyIds) + ")";
		}
		SuccessOrError result = dbLocal.executeUpdateOrDelete("update company set active = 0 where active = 1 and id not in (select distinct companybrand.companyId from companybrand "
				+ "join brand on brand.id = companybrand.brandId where brand.active = 1)" + companyFilter);
		// The brand cache is reloaded so screens see the new active flags. Only the company
		// update's result is returned.
		SMoKEMetaData.reloadBrands();
		return result != null && result.isSuccessful();
	}

	private static String joinIds(Collection<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			// Null ids are skipped, and intValue keeps anything but digits out of the SQL.
			if (id != null) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(id.intValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Starts a new inventory: every item to be inventoried is marked as not counted yet.
	 */
	public static boolean resetProductsForInventory() {
		// Only items marked for inventory are reset.
		SuccessOrError result = getDB().executeUpdateOrDelete("update cigar set inventoryComplete = 0 where doInventory = 1");
		return result != null && result.isSuccessful();
	}

	/**
	 * Number of active items waiting for a new price label.
	 */
	public static int getReprintLabelCount() {
		Integer count = getDB().getIntegerResult("select count(*) from cigar where active = 1 and reprintLabel = 1");
		return count == null ? 0 : count;
	}

	// =================================================================================================================
	// ===						PRICING AND TAX
	// =================================================================================================================

	/**
	 * The pricing rounding method (property pricing_round_method), NONE when not set.
	 */
	public static String getItemPriceRoundingMethod() {
		return SMoKEProperties.getStringValueSpecifyValueIfMissing("pricing_round_method", "NONE");
	}

	/**
	 * Profit as a share of retail: (retail - cost) / retail, 0 without retail. For example cost 6,
	 * retail 10 gives 0.4.
	 */
	public static double calculatProfitMargin(double cost, Double retail) {
		double margin = 0;
		if (retail != null && retail != 0) {
			// Rounded to four places, e.g. cost 1 and retail 3 give 0.6667. Null or 0 retail gives
			// 0.
			margin = Utils.round(Double.valueOf((retail - cost) / retail), 4);
		}
		return margin;
	}

	/**
	 * Profit as a share of cost: (retail - cost) / cost, 0 without cost. For example cost 6, retail
	 * 9 gives 0.5.
	 */
	public static double calculatProfitPercentage(double cost, Double retail) {
		double percentage = 0;
		// 0 cost gives 0 instead of an infinite result.
		if (retail != null && cost != 0) {
			percentage = Utils.round(Double.valueOf((retail - cost) / cost), 4);
		}
		return percentage;
	}

	/**
	 * The maker charges Pennsylvania sales tax on what it bills to stores in Pennsylvania.
	 */
	public static boolean applySalesTaxPA(Store s) throws ExceptionSmokeBasic {
		if (s == null || s.getState() == null || s.getState().trim().length() == 0) {
			// A missing state throws rather than silently charging no tax.
			throw new ExceptionSmokeBasic("The state of the store is not set, so its sales tax cannot be worked out.");
		}
		return s.getState().trim().equalsIgnoreCase("PA");
	}

	/**
	 * Philadelphia's sales tax comes on top for stores in the city of Philadelphia.
	 */
	public static boolean applySalesTaxPhiladelphia(Store s) throws ExceptionSmokeBasic {
		boolean pa = applySalesTaxPA(s);
		// Philadelphia's tax applies only inside PA; a store without a state throws from the PA
		// check first.
		return pa && s.getCity() != null && s.getCity().trim().equalsIgnoreCase("Philadelphia");
	}

	public static boolean applySalesTaxPA(HBStore hbStore) throws ExceptionSmokeBasic {
		// These read the store from the global database by the given store's id.
		return applySalesTaxPA(getStoreGlobal(hbStore.getId()));
	}

	public static boolean applySalesTaxPhiladelphia(HBStore hbStore) throws ExceptionSmokeBasic {
		return applySalesTaxPhiladelphia(getStoreGlobal(hbStore.getId()));
	}

	public static boolean applySalesTaxPA() throws ExceptionSmokeBasic {
		return applySalesTaxPA(getStore());
	}

	public static boolean applySalesTaxPhiladelphia() throws ExceptionSmokeBasic {
		return applySalesTaxPhiladelphia(getStore());
	}

	private static Store getStoreGlobal(Integer storeId) throws ExceptionSmokeBasic {
		DatabaseAccessGlobal dbG = getDatabaseGlobal();
		if (dbG == null || storeId == null) {
			// A store the global database does not know then throws from the state check.
			throw new ExceptionSmokeBasic("Could not load the store from the global database.");
		}
		return dbG.storeGetById(storeId);
	}

	// =================================================================================================================
	// ===						ANALYTICS
	// =================================================================================================================

	/**
	 * The default analytic ordering mode (the first mode when none is marked default).
	 */
	public static CompanyAnalyticOrderMode getAnalyticModeOrdering() {
		CompanyAnalyticOrderMode mode = null;
		for (CompanyAnalyticOrderMode m : getDB().companyAnalyticOrderModeGetAll().values()) {
			// A default mode wins wherever it comes; until then the first mode seen is kept. Null
			// when there are no modes.
			if (m.isDefaultMode()) {
				mode = m;
				break;
			}
			if (mode == null) {
				mode = m;
			}
		}
		return mode;
	}

	/**
	 * The default analytic selling mode.
	 */
	public static AnalyticSellingMode getAnalyticModeSelling() {
		return getDB().analyticSellingModesGetDefault();
	}

	/**
	 * The selling mode the ordering mode uses, or the default one.
	 */
	public static AnalyticSellingMode getAnalyticModeSelling(CompanyAnalyticOrderMode orderMode) {
		AnalyticSellingMode asm = null;
		if (orderMode != null && orderMode.getId() != null) {
			DatabaseAccessLocal dbLocal = getDB();
			// The mode's stored selling mode id is read directly; a missing or unknown id falls
			// back to the default.
			Integer sellingModeId = dbLocal.getIntegerResult("select analyticSellingModeId from companyanalyticordermode where id = ?", orderMode.getId());
			if (sellingModeId != null) {
				asm = dbLocal.analyticSellingModesGetAll().get(sellingModeId);
			}
		}
		if (asm == null) {
			asm = getAnalyticModeSelling();
		}
		return asm;
	}

	public static void setTaskBuildAnalyticSellingAdvancedLoadLastCompiled(TaskBuildAnalyticSellingAdvancedLoadLastCompiled task) {
		taskBuildAnalyticSellingAdvancedLoadLastCompiled = task;
	}

	/**
	 * The last compiled selling assistant; loaded (with its progress shown to the user) when it was
	 * not loaded yet.
	 */
	public static TaskBuildAnalyticSellingAdvancedLoadLastCompiled getTaskBuildAnalyticSellingAdvancedLoadLastCompiled(HBUser user) {
		// Loaded once, with the progress dialog shown to the user; later calls return the stored
		// task.
		if (taskBuildAnalyticSellingAdvancedLoadLastCompiled == null) {
			TaskBuildAnalyticSellingAdvancedLoadLastCompiled task = new TaskBuildAnalyticSellingAdvancedLoadLastCompiled(getDB(), null);
			DialogProgressBar d = new DialogProgressBar(user, task);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
			taskBuildAnalyticSellingAdvancedLoadLastCompiled = task;
		}
		return taskBuildAnalyticSellingAdvancedLoadLastCompiled;
	}

	// =================================================================================================================
	// ===						CODES AND TAGS
	// =================================================================================================================

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String COUPON_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

	/**
	 * A coupon code of random letters (no I or O), 8 long unless a length is given, that no coupon
	 * uses yet.
	 */
	public static String generateCouponCodeRandomLetters(Integer length) {
		// Null or a length below 1 gives 8.
		int n = (length == null || length < 1) ? 8 : length;
		String code = null;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < n; i++) {
				sb.append(COUPON_LETTERS.charAt(RANDOM.nextInt(COUPON_LETTERS.length())));
			}
			code = sb.toString();
		} while (couponCodeExists(code));
		return code;
	}

	/**
	 * A coupon code of two words of the list and a two-digit number, e.g. SALTSHIP42, that no coupon
	 * uses yet; random letters when the list is empty.
	 */
	public static String generateCouponCodeRandomWords(LinkedList<String> wordList) {
		if (wordList == null || wordList.size() == 0) {
			return generateCouponCodeRandomLetters(null);
		}
		String code = null;
		do {
			String w1 = wordList.get(RANDOM.nextInt(wordList.size())).trim().toUpperCase();
			String w2 = wordList.get(RANDOM.nextInt(wordList.size())).trim().toUpperCase();
			// 10 plus 0 to 89 always gives a two-digit number from 10 to 99. Both words may be the
			// same.
			code = w1 + w2 + (10 + RANDOM.nextInt(90));
		} while (couponCodeExists(code));
		return code;
	}

	private static boolean couponCodeExists(String code) {
		return getDB().doesRowExist("coupon", "code", code);
	}

	/**
	 * A new random key for the store's access to the TORO API.
	 */
	public static String generateToroApiKey() {
		// 32 hex characters of the UUID without dashes, then the long in hex without leading
		// zeros, so the key is 33 to 48 characters long.
		return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(RANDOM.nextLong());
	}

	/**
	 * Property name of the opening (0) or closing (1) hour of a day, e.g. hours_sunday_open.
	 */
	public static String buildHoursTag(String dayOfWeek, int openOrClose) {
		// Any value other than 0 gives the closing tag.
		return "hours_" + dayOfWeek.toLowerCase() + (openOrClose == 0 ? "_open" : "_close");
	}

	/**
	 * The reason of a discount the user gave, e.g. "EMPLOYEE DISCOUNT [% 10.0%] BY JOHN SMITH".
	 */
	public static String buildDiscountTag(String reason, HBUser user, HBUser userForOverride, String discountType, Double discount, Double discountForDisplay, String note) {
		StringBuilder sb = new StringBuilder();
		sb.append(reason);
		sb.append(" [" + formatDiscount(discountType, discountForDisplay) + "]");
		if (user != null) {
			sb.append(" BY " + user.getName());
		}
		if (userForOverride != null) {
			sb.append(" OVERRIDE " + userForOverride.getName());
		}
		// The note is added only when not empty.
		if (note != null && note.length() > 0) {
			sb.append(" - " + note);
		}
		return sb.toString();
	}

	/**
	 * The reason of the account's discount, naming the account.
	 */
	public static String buildDiscountTagAccountDiscount(HBAccount account, String discountType, Double discountDollars, Double discountPercentage) {
		// "$" takes the dollar amount; any other type takes the percentage.
		Double discount = "$".equals(discountType) ? discountDollars : discountPercentage;
		return "ACCOUNT DISCOUNT [" + formatDiscount(discountType, discount) + "] " + (account == null ? "" : account.toString());
	}

	/**
	 * The reason of a discount the system gave (specials, coupons).
	 */
	public static String buildDiscountTagOther(String reason, String discountType, double discount, double discountForDisplay, String note) {
		String tag = reason + " [" + formatDiscount(discountType, Double.valueOf(discountForDisplay)) + "]";
		if (note != null && note.length() > 0) {
			tag += " - " + note;
		}
		return tag;
	}

	/**
	 * A percentage comes as a fraction (0.1 is 10%).
	 */
	private static String formatDiscount(String discountType, Double discount) {
		String s = "";
		if (discount != null) {
			// Any type other than "%", null included, is shown as dollars; a null discount gives
			// "".
			if ("%".equals(discountType)) {
				s = "% " + Constants.PERCENTAGE.format(discount);
			} else {
				s = "$ " + Constants.CURRENCY.format(discount);
			}
		}
		return s;
	}

	// =================================================================================================================
	// ===						REPORT TABLES
	// =================================================================================================================

	/**
	 * Fills the table with the sales of the interval by payment type, plus the wholesale payments;
	 * returns the total.
	 */
	public static double buildTablePaymentType(HBTable table, HBInterval interval) {
		DatabaseAccessLocal dbLocal = getDB();
		LinkedHashMap<String, Double> paymentTypeMap = dbLocal.getSalesByPaymentType(interval.getStart(), interval.getEnd());
		// Wholesale payments count as a positive amount and get a row only when not 0.
		double totalWholesale = Utils.convertToAbsoluteValue(dbLocal.wholesaleAccountGetPaymentsTotal(null, interval.getStart(), interval.getEnd(), null));

		LinkedList<TypeSalesPayment> rows = new LinkedList<TypeSalesPayment>();
		double total = 0;
		for (Map.Entry<String, Double> e : paymentTypeMap.entrySet()) {
			double amount = e.getValue() == null ? 0 : e.getValue();
			// Payment type ids are looked up by name; an unknown name gets a null id.
			rows.add(new TypeSalesPayment(SMoKEMetaData.getPaymentTypeIDs().get(e.getKey()), e.getKey(), null, amount));
			total += amount;
		}
		if (totalWholesale != 0) {
			rows.add(new TypeSalesPayment(null, TypeSalesPayment.WHOLESALE, null, totalWholesale));
			total += totalWholesale;
		}
		// Rounded once after summing; every row gets this rounded total for its share.
		total = Utils.round(Double.valueOf(total));
		table.clear();
		for (TypeSalesPayment row : rows) {
			row.setOverallTotal(total);
			table.addRow(row);
		}
		return total;
	}

	/**
	 * Fills the table with the sales of the interval by product type (split into the taxed and the
	 * untaxed part of each type with breakout) and a totals row; returns the total with tax.
	 */
	public static double buildTableProductType(HBTable table, HBInterval interval, boolean breakout) {
		// Only booleans and constants go into the SQL text; the dates are parameters. With
		// breakout, grouping also by taxed gives each product type up to two rows. Both date
		// bounds are inclusive.
		String query = "select productTypeId, " + (breakout ? "(salesTax <> 0) as taxed, " : "")
				+ "sum(quantity) as quantity, sum(total) as subtotal, sum(salesTax) as tax, sum(totalWithTax) as total from "
				+ QueryConstants.TABLE_TRANSACTION_LINE_ITEM + " where dateTime >= ? and dateTime <= ? group by productTypeId" + (breakout ? ", taxed" : "")
				+ " order by productTypeId";
		LinkedHashMap<Integer, ProductType> productTypes = ProductType.getProductTypes(false);
		LinkedList<TypeSalesProductType> rows = new LinkedList<TypeSalesProductType>();
		int overallQuantity = 0;
		double overallSubtotal = 0;
		double overallTax = 0;
		double overallTotal = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getDB().getConnection().prepareStatement(query);
			ps.setTimestamp(1, new Timestamp(interval.getStartMillis()));
			ps.setTimestamp(2, new Timestamp(interval.getEndMillis()));
			rs = ps.executeQuery();
			while (rs.next()) {
				// A NULL productTypeId reads as 0 through getInt.
				int productTypeId = rs.getInt("productTypeId");
				ProductType pt = productTypes.get(productTypeId);
				String name = (pt == null) ? "Product Type #" + productTypeId : pt.getName();
				if (breakout) {
					name += rs.getBoolean("taxed") ? " (Taxed)" : " (Not Taxed)";
				}
				int quantity = rs.getInt("quantity");
				double subtotal = rs.getDouble("subtotal");
				double tax = rs.getDouble("tax");
				double total = rs.getDouble("total");
				rows.add(new TypeSalesProductType(productTypeId, name, quantity, subtotal, tax, total, false));
				overallQuantity += quantity;
				overallSubtotal += subtotal;
				overallTax += tax;
				overallTotal += total;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// The table is cleared even after a failed query, leaving only a totals row of zeros.
		table.clear();
		for (TypeSalesProductType row : rows) {
			row.setOverallTotal(Utils.round(Double.valueOf(overallTotal)));
			table.addRow(row);
		}
		// The totals row holds the unrounded sums; only the returned total is rounded.
		table.addRow(new TypeSalesProductType(null, "Total", overallQuantity, overallSubtotal, overallTax, Double.valueOf(overallTotal), true));
		return Utils.round(Double.valueOf(overallTotal));
	}

	/**
	 * Fills the product type, brand and item tables (each may be null) with the sales of the dates,
	 * optionally of one product type; the rows are ranked by the chosen table column.
	 */
	public static void buildTablesForSales(HBTable tableProductType, HBTable tableBrand, HBTable tableItem, DateTime start, DateTime end, ProductType productTypeFilter,
			Integer rankByField, boolean showQOH, boolean showActiveOnly, TaskForProgressBar task) {
		DatabaseAccessLocal dbLocal = getDB();
		Integer productTypeId = (productTypeFilter == null) ? null : productTypeFilter.getId();
		if (task != null) {
			task.setMinorTaskDescription("Loading sales...");
		}
		// Loading the sales takes the progress bar to 50; grouping them fills the rest.
		LinkedList<ItemSalesWithBrandAndCompany> sales = dbLocal.reportByCompany(start, end, productTypeId, showActiveOnly, true);
		if (task != null) {
			task.setProgressBarValue(50);
		}

		HashSet<Integer> itemIds = new HashSet<Integer>();
		for (ItemSalesWithBrandAndCompany is : sales) {
			itemIds.add(is.getItemId());
		}
		HashMap<Integer, Integer> productTypeForItem = new HashMap<Integer, Integer>();
		for (Integer itemId : itemIds) {
			// One product type lookup per distinct item, not per sale.
			productTypeForItem.put(itemId, dbLocal.itemGetProductType(itemId));
		}
		LinkedHashMap<Integer, ProductType> productTypes = ProductType.getProductTypes(false);
		// Whole days between the dates, at least 1, so the per-day rates never divide by zero;
		// e.g. two dates 30 days apart give 30.
		int days = Math.max(1, Days.daysBetween(start, end).getDays());

		LinkedHashMap<Integer, ItemSalesForProductType> byProductType = new LinkedHashMap<Integer, ItemSalesForProductType>();
		LinkedHashMap<Integer, ItemSalesForBrand> byBrand = new LinkedHashMap<Integer, ItemSalesForBrand>();
		int count = 0;
		for (ItemSalesWithBrandAndCompany is : sales) {
			Integer ptId = productTypeForItem.get(is.getItemId());
			// Items whose product type is unknown are grouped under a null key named "Unknown".
			ItemSalesForProductType ispt = byProductType.get(ptId);
			if (ispt == null) {
				ProductType pt = productTypes.get(ptId);
				ispt = new ItemSalesForProductType(ptId, pt == null ? "Unknown" : pt.getName(), days);
				byProductType.put(ptId, ispt);
			}
			ispt.addItemData(is);

			ItemSalesForBrand isb = byBrand.get(is.getBrandId());
			if (isb == null) {
				isb = new ItemSalesForBrand(is.getCompanyId(), is.getCompanyName(), is.getBrandId(), is.getBrandName());
				byBrand.put(is.getBrandId(), isb);
			}
			isb.addItemData(is);
			if (task != null) {
				// E.g. the 100th of 200 sales sets 75.
				task.setProgressBarValueKeepUnder100(50 + (++count * 50) / Math.max(1, sales.size()), 100);
			}
		}

		if (tableProductType != null) {
			tableProductType.clear();
			for (ItemSalesForProductType ispt : byProductType.values()) {
				tableProductType.addRow(ispt);
			}
		}
		if (tableBrand != null) {
			tableBrand.clear();
			for (ItemSalesForBrand isb : byBrand.values()) {
				tableBrand.addRow(isb);
			}
			if (rankByField != null) {
				tableBrand.setDefaultSortColumn(rankByField, true);
			}
		}
		if (tableItem != null) {
			tableItem.clear();
			for (ItemSalesWithBrandAndCompany is : sales) {
				tableItem.addRow(is);
			}
			if (rankByField != null) {
				tableItem.setDefaultSortColumn(rankByField, true);
			}
		}
	}

	/**
	 * Fills the table with the purchase orders and returns of the dates (of one company and the
	 * statuses given, or all); returns their total.
	 */
	public static double buildTablePurchaseOrders(HBTable table, Integer companyId, ArrayList<String> statuses, DateTime start, DateTime end) {
		if (statuses == null) {
			// Null statuses mean every purchase order status.
			statuses = PurchaseOrder.getStatusPurchaseOrderAll();
		}
		LinkedList<OrderSuperClass> orders = getDB().getPurchaseOrdersAndReturns(companyId, statuses, start, end, "dateOrderReceived", "dateReturned", false);
		double total = 0;
		table.clear();
		for (OrderSuperClass o : orders) {
			table.addRow(o);
			total += o.getTotal();
		}
		return Utils.round(Double.valueOf(total));
	}

	/**
	 * All purchase orders and returns of the company (every company when null) since the first year.
	 */
	public static CompanyPurchaseOrders getPurchaseOrdersForCompany(int firstYear, Integer companyId) {
		DatabaseAccessLocal dbLocal = getDB();
		Company company = (companyId == null) ? null : dbLocal.getCompany(companyId);
		CompanyPurchaseOrders cpo = new CompanyPurchaseOrders(company, firstYear);
		// From midnight of 1 January of the first year up to now.
		DateTime start = new DateTime(firstYear, 1, 1, 0, 0);
		LinkedList<OrderSuperClass> orders = dbLocal.getPurchaseOrdersAndReturns(companyId, PurchaseOrder.getStatusPurchaseOrderAll(), start, new DateTime(), "dateOrderReceived",
				"dateReturned", false);
		for (OrderSuperClass o : orders) {
			cpo.addPurchaseOrder(o, true);
		}
		return cpo;
	}

	/**
	 * Purchase orders of the company (every company when null) per year: count, total and shipping.
	 */
	public static HTMLTable getPOStatisticsForCompany(int firstYear, Integer companyId) {
		CompanyPurchaseOrders cpo = getPurchaseOrdersForCompany(firstYear, companyId);
		LinkedList<String> header = new LinkedList<String>();
		header.add("Year");
		header.add("Purchase Orders");
		header.add("Total");
		header.add("Shipping");
		LinkedList<Integer> widths = new LinkedList<Integer>();
		widths.add(100);
		widths.add(150);
		widths.add(150);
		widths.add(150);
		HTMLTable table = new HTMLTable(header, widths);
		int lastYear = new DateTime().getYear();
		// Every year from the first to this one gets a row; years without orders show 0.
		for (int year = firstYear; year <= lastYear; year++) {
			LinkedList<OrderSuperClass> orders = cpo.getOrdersByYear().get(year);
			Double shipping = cpo.getShippingByYear().get(year);
			LinkedList<Object> row = new LinkedList<Object>();
			row.add(String.valueOf(year));
			row.add(orders == null ? 0 : orders.size());
			row.add(Constants.CURRENCY.format(cpo.getTotalForYear(year)));
			row.add(Constants.CURRENCY.format(shipping == null ? 0d : shipping));
			table.addRow(row);
		}
		LinkedList<Object> totals = new LinkedList<Object>();
		totals.add("All Time");
		totals.add(cpo.getTotalPOCount());
		totals.add(Constants.CURRENCY.format(cpo.getAllTimeTotalWithoutShippingAndDiscount()));
		totals.add(Constants.CURRENCY.format(cpo.getTotalShipping()));
		table.addRow(totals);
		return table;
	}

	private static LinkedList<AccountImportantDate> accountImportantDatesGet(String query, Object... params) {
		LinkedList<AccountImportantDate> dates = new LinkedList<AccountImportantDate>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getDB().getConnection().prepareStatement(query);
			int i = 1;
			for (Object p : params) {
				// DateTime parameters are bound as timestamps; everything else through setObject.
				if (p instanceof DateTime) {
					ps.setTimestamp(i++, new Timestamp(((DateTime) p).getMillis()));
				} else {
					ps.setObject(i++, p);
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				dates.add(AccountImportantDate.createFromResultSet(rs));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return dates;
	}

	/**
	 * Fills the table with the important dates of the accounts from past days ago to future days
	 * ahead (account anniversaries left out when asked).
	 */
	public static void buildAccountImportDateTable(HBTable table, Integer past, Integer future, boolean ignoreAccountAnniversary, LinkedList<Integer> accountLevels) {
		buildAccountImportDateTable(null, table, past == null ? 0 : past, future == null ? 0 : future, ignoreAccountAnniversary, accountLevels);
	}

	/**
	 * Fills the tables with the important dates of the accounts from past days ago to future days
	 * ahead: the accounts of the given discount levels go to the first table (when there is one),
	 * everyone else to the second.
	 */
	public static void buildAccountImportDateTable(HBTable tableImportantPeople, HBTable tableEveryoneElse, int past, int future, boolean ignoreAccountAnniversary,
			LinkedList<Integer> accountLevelsForImportantPeople) {
		DateTime today = new DateTime().withTimeAtStartOfDay();
		if (tableImportantPeople != null) {
			tableImportantPeople.clear();
		}
		if (tableEveryoneElse != null) {
			tableEveryoneElse.clear();
		}
		// Ordered by month and day, so the dates list by their place in the year whatever year
		// they were recorded.
		for (AccountImportantDate aid : accountImportantDatesGet("select * from accountImportantDate where date is not null order by month(date), day(date)")) {
			if (ignoreAccountAnniversary && AccountImportantDate.D_ACCOUNT_OPEN_DATE.equals(aid.getName())) {
				continue;
			}
			int daysUntil = aid.getDaysUntil(today);
			// Kept when daysUntil lies from -past to future inclusive.
			if (daysUntil < -past || daysUntil > future) {
				continue;
			}
			// Without a first table or without levels everyone goes to the second table; without a
			// second table those rows are dropped.
			boolean important = tableImportantPeople != null && accountLevelsForImportantPeople != null && aid.getAccountDiscountLevel() != null
					&& accountLevelsForImportantPeople.contains(aid.getAccountDiscountLevel());
			if (important) {
				tableImportantPeople.addRow(aid);
			} else if (tableEveryoneElse != null) {
				tableEveryoneElse.addRow(aid);
			}
		}
	}

	/**
	 * Fills the table with the accounts opened between the dates, with their consents.
	 */
	public static void buildAccountImportDateTableAccountStartDate(HBTable table, DateTime start, DateTime end) {
		table.clear();
		for (AccountImportantDate aid : accountImportantDatesGet("select * from accountImportantDate where name = ? and date >= ? and date <= ? order by date",
				AccountImportantDate.D_ACCOUNT_OPEN_DATE, start, end)) {
			table.addRow(new AccountConsent(aid));
		}
	}

	// =================================================================================================================
	// ===						CASH DRAWER STATE AND DEPOSITS
	// =================================================================================================================

	/**
	 * 0 when the drawer of the station (the main station when null) was opened on this business day
	 * and not closed yet, 1 otherwise.
	 */
	public static int isDrawerOpenedOrClosed(Integer stationDatabaseId) {
		if (stationDatabaseId == null) {
			// Null means the main station; without a main station the answer is 1.
			stationDatabaseId = getStationIdMain();
		}
		int state = 1;
		if (stationDatabaseId != null) {
			DatabaseAccessLocal dbLocal = getDB();
			DateTime day = getDayForReporting();
			DrawerOpenCloseInformation opened = dbLocal.drawerOpenCloseInformationGet(stationDatabaseId, day, 0);
			DrawerOpenCloseInformation closed = dbLocal.drawerOpenCloseInformationGet(stationDatabaseId, day, 1);
			// Open only when today's business day has an opening record and no closing record.
			if (opened != null && closed == null) {
				state = 0;
			}
		}
		return state;
	}

	/**
	 * 0 while the store is open for the day, 1 once it is closed.
	 */
	public static int isStoreClosed() {
		// Without a store the answer is closed.
		int closed = 1;
		Store s = getStore();
		if (s != null) {
			closed = s.getOpenOrClosed();
		}
		return closed;
	}

	/**
	 * True when no substation with its own drawer is still open for the day; otherwise throws,
	 * naming the ones that are (the caller shows it).
	 */
	public static boolean areSubStationsDrawersClosedForDay() throws ExceptionSmokeBasic {
		StringBuilder open = new StringBuilder();
		for (Station s : getDB().stationGetAll()) {
			// Stations without a drawer or using another machine's drawer are skipped, as is the
			// main station.
			boolean ownDrawer = s.getCashDrawerType() != SolvitorBAECashDrawerSuper.CASH_DRAWER_NONE
					&& s.getCashDrawerType() != SolvitorBAECashDrawerSuper.CASH_DRAWER_USE_DRAWER_AT_ANOTHER_MACHINE;
			if (!s.isMainStation() && ownDrawer && isDrawerOpenedOrClosed(s.getId()) == 0) {
				open.append("<br>" + s.getStationName());
			}
		}
		boolean allClosed = open.length() == 0;
		if (!allClosed) {
			// Never returns false: it either throws or returns true.
			throw new ExceptionSmokeBasic("Close the drawers of these stations first:" + open.toString());
		}
		return allClosed;
	}

	/**
	 * Records cash moved from the drawer into the safe at closing.
	 */
	public static void depositCash(Integer userId, Double amount) {
		// A null, 0 or negative amount records nothing.
		if (amount != null && amount > 0) {
			// Money into the safe is stored as a positive amount; bank deposits below are
			// negative.
			SafeTransaction st = new SafeTransaction(null, new DateTime(), getStationDatabaseId(), "Deposit to Safe", 0, Math.abs(amount),
					"Cash moved to the safe at drawer closing", null, userId, "DRAWER CLOSING");
			st.updateOrInsert(getDB());
			LOGGER.info("DEPOSITED TO SAFE -> " + Constants.CURRENCY.format(amount));
		}
	}

	/**
	 * The cash sales and refunds of the period (the current month when null), the bank deposits made
	 * for it and what is still to be deposited.
	 */
	public static CashBankDepositInformation getNeedToDeposit(IntervalForPeriod ifp) {
		return getDepositInformation(ifp);
	}

	public static CashBankDepositInformation getDepositInformation(IntervalForPeriod ifp) {
		if (ifp == null) {
			ifp = new IntervalForPeriod(Month.getCurrentMonth());
		}
		DatabaseAccessLocal dbLocal = getDB();
		LinkedHashMap<String, Double> paymentTypeMap = dbLocal.getSalesByPaymentType(ifp.getStart(), ifp.getEnd());
		Double cash = paymentTypeMap.get("Cash");
		double cashToDeposit = (cash == null) ? 0 : cash;
		// E.g. 1000 cash sales, 50 cash refunds and 800 deposited leave 150 to deposit. Refunds
		// and deposits count as positive amounts whatever their stored sign.
		double cashRefunds = Math.abs(dbLocal.getRefundsForDay(ifp.getStart(), ifp.getEnd(), "Cash", getStoreId(), null));
		// Deposits are found by the period's display text, the same text depositCashSales stores
		// on them.
		LinkedHashMap<Integer, CashHandlingEntry> deposits = dbLocal.getDeposits(ifp.getDisplay());
		double totalDeposits = 0;
		for (CashHandlingEntry deposit : deposits.values()) {
			totalDeposits += Math.abs(deposit.getAmount());
		}
		totalDeposits = Utils.round(Double.valueOf(totalDeposits));
		// Can go negative when more was deposited than the cash sales less refunds.
		double cashNeedingDeposited = Utils.round(Double.valueOf(cashToDeposit - cashRefunds - totalDeposits));
		return new CashBankDepositInformation(ifp, deposits, totalDeposits, cashToDeposit, cashRefunds, cashNeedingDeposited);
	}

	/**
	 * Records a bank deposit of the cash sales of the period (asking how much when no amount is
	 * given): taken out of the safe and tagged with the period.
	 */
	public static void depositCashSales(HBUser user, Component parent, IntervalForPeriod ifp, Double amount) {
		CashBankDepositInformation cdi = getDepositInformation(ifp);
		if (amount == null) {
			// The dialog offers the amount still to be deposited.
			DialogDoubleInput d = new DialogDoubleInput(user, "How much are you depositing?", cdi.getCashNeedingDeposited(), null, 0.0, null);
			d.setLocationRelativeTo(parent);
			d.setVisible(true);
			amount = d.getInputtedDouble();
		}
		// Cancelling or 0 records nothing.
		if (amount != null && amount > 0) {
			String period = cdi.getIntervalForPeriod().getDisplay();
			SafeTransaction st = new SafeTransaction(null, new DateTime(), getStationDatabaseId(), "Bank Deposit", 1, -Math.abs(amount), "Cash sales of " + period,
					null, user.getId(), period);
			st.updateOrInsert(getDB());
			// Texted to everyone signed up for safe_transaction messages.
			sendMessageToUsersAsText("safe_transaction", "BANK DEPOSIT", user.toString() + " deposited " + Constants.CURRENCY.format(amount) + " of the cash sales of " + period + ".");
		}
	}

	// =================================================================================================================
	// ===						NOTIFICATIONS
	// =================================================================================================================

	/**
	 * Shows the notification with its buttons and records the answer on it (checked, snoozed or
	 * ignored).
	 */
	public static Notification popupNotification(Notification notification) {
		String[] buttons = Notification.getButtons(notification.getType());
		int rc = Utils.getUserResponseCustom(getActiveWindow(), notification.getName(), notification.getMessage(), buttons, 1);
		// Only button 1 marks the notification as checked; any other answer, closing the window
		// included, snoozes or ignores it.
		if (rc == 1) {
			notification.checked();
		} else {
			notification.snoozeOrIgnored();
		}
		return notification;
	}

	/**
	 * Shows today's active notifications of the type (before/after opening or closing the drawer),
	 * including those set for both opening and closing.
	 */
	public static void popupNotificationForDrawerOpenAndClose(int type) {
		ArrayList<Integer> dows = new ArrayList<Integer>();
		// The business day's weekday, so before the start hour the day before counts.
		dows.add(getDayForReporting().getDayOfWeek());
		LinkedHashSet<Integer> types = new LinkedHashSet<Integer>();
		types.add(type);
		// Opening-and-closing notifications are shown for both the opening and the closing types.
		if (type == Notification.TYPE_AFTER_OPEN || type == Notification.TYPE_AFTER_CLOSE) {
			types.add(Notification.TYPE_AFTER_OPEN_AND_CLOSE);
		} else if (type == Notification.TYPE_BEFORE_OPEN || type == Notification.TYPE_BEFORE_CLOSE) {
			types.add(Notification.TYPE_BEFORE_OPEN_AND_CLOSE);
		}
		for (Integer t : types) {
			HashMap<Integer, Notification> notifications = getDB().getNotifications(true, t, dows);
			for (Notification n : notifications.values()) {
				popupNotification(n);
			}
		}
	}

	/**
	 * True unless the periodic notifications were stalled until a time still to come.
	 */
	public static boolean alertsNotStalled() {
		boolean notStalled = true;
		String stalledUntil = SMoKEProperties.getStringValueNullIfMissingOrEmpty("stall_notifications_until");
		if (stalledUntil != null) {
			try {
				Date until = (Date) Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.parseObject(stalledUntil);
				notStalled = !new DateTime(until.getTime()).isAfterNow();
			} catch (ParseException e) {
				LOGGER.error("Could not read stall_notifications_until: " + stalledUntil);
			}
		}
		return notStalled;
	}

	// =================================================================================================================
	// ===						CALL FORWARDING
	// =================================================================================================================

	private static void updateCallForwarding(final Integer newCashDrawerState) {
		// Offline or without the module nothing happens. The update runs on its own non-daemon
		// thread so the caller does not wait for it.
		if (isConnectedToInternet() && ModuleFactory.allowModuleToBeUsed(TW_VoiceModule.MODULE_TW_CALL_FORWARDING)) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					CallForwardingActions.update(newCashDrawerState);
				}
			});
			t.setName("CALL FORWARDING UPDATE");
			t.start();
		}
	}

	public static void updateCallForwardingDrawerOpened() {
		// The values are 0 when the drawer opened, 1 when it closed, -1 after a settings change
		// and null for a clock-in or clock-out.
		updateCallForwarding(0);
	}

	public static void updateCallForwardingDrawerClosed() {
		updateCallForwarding(1);
	}

	public static void updateCallForwardingFromUpdatedSettings() {
		updateCallForwarding(-1);
	}

	public static void updateCallForwardingClockInOut() {
		updateCallForwarding(null);
	}

	// =================================================================================================================
	// ===						ACCOUNTS, REWARDS AND AGE
	// =================================================================================================================

	/**
	 * Customer accounts, and the account finder that makes them, run on the store's default rewards
	 * program (the finder reads it for every new account); the finder checks texting itself.
	 */
	public static boolean allowRewards() {
		// Any default program counts here; rewardsProgramGetACTIVE also requires it to be usable.
		return RewardsProgramFactory.getDefaultRewardsProgram() != null;
	}

	public static void showNoRewardsMessage() {
		Utils.showMessageWarning(getActiveWindow(), "Customer accounts need an active default Rewards Program.<br><br>Set one up in Setup Rewards Program.");
	}

	/**
	 * Finds an account or creates one in the account finder; returns the account picked.
	 */
	public static HBAccount findCreateAccount(HBUser user) {
		return MiscFunctions.accountFinder(user, null, null, true, false);
	}

	/**
	 * Whether the birthday on file may be used instead of scanning the ID; throws with the reason
	 * when it may not.
	 */
	public static boolean accountMeetsRequirementsToUseBirthday(HBAccount account) throws ExceptionSmokeBasic {
		// Checked in order, and the first rule that fails is the one thrown.
		if (account == null || account.getBirthday() == null) {
			throw new ExceptionSmokeBasic("No birthday on file.");
		}
		if (!account.iDScansAreSufficient()) {
			throw new ExceptionSmokeBasic("The ID was scanned " + account.getIDScansThatCount() + " times; " + SMoKEMetaData.getAgeObtainAgeFromAccountXScansRequired()
					+ " scans are required.");
		}
		int days = SMoKEMetaData.getAgeObtainAgeFromAccountAreCompletedInLastXDays();
		int transactionsRequired = SMoKEMetaData.getAgeObtainAgeFromAccountAsLongAsXTransactions();
		Integer transactions = getDB().getIntegerResult("select count(*) from " + QueryConstants.TABLE_TRANSACTION + " where accountid = ? and dateTime >= ?",
				account.getId(), new DateTime().minusDays(days), true);
		if (transactions == null || transactions < transactionsRequired) {
			throw new ExceptionSmokeBasic(transactionsRequired + " transactions in the last " + days + " days are required to use the birthday on file.");
		}
		return true;
	}

	/**
	 * A birthday the ID gave; throws when the ID is expired or the birthday is missing.
	 */
	public static IDScanResult getBirthday(String name, String address, String city, String state, String zip, DateTime birthday, DateTime expiration, String type,
			HBUser user) throws Exception {
		if (birthday == null) {
			throw new Exception("No birthday on the ID.");
		}
		DateTime now = new DateTime();
		// An ID without an expiration date passes.
		if (expiration != null && expiration.isBefore(now)) {
			throw new Exception("The ID expired on " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(expiration.getMillis()) + ".");
		}
		// Whole years, so one day before the 21st birthday gives 20.
		int age = Years.yearsBetween(birthday, now).getYears();
		return new IDScanResult(name, address, city, state, zip, birthday, expiration, age, type, user == null ? null : user.getId());
	}

	/**
	 * A birthday recorded earlier (on a tab), with its age today.
	 */
	public static IDScanResult getBirthday(DateTime birthday, String acquiredBy, HBUser user) {
		int age = Years.yearsBetween(birthday, new DateTime()).getYears();
		return new IDScanResult(null, null, null, null, null, birthday, null, age, acquiredBy, user == null ? null : user.getId());
	}

	/**
	 * Asks for the customer's ID to be scanned (or the birthday to be given); returns the birthday
	 * and the account it belongs to, or null when nothing was given.
	 */
	public static IDScanResultAndAccount getBirthday(HBUser user, HBAccount account, Component parent, String message, String labelWhileProcessing, boolean closeOnScan) {
		DialogIDChecker d = new DialogIDChecker(user, account, message, labelWhileProcessing, closeOnScan);
		d.setLocationRelativeTo(parent);
		d.setVisible(true);
		return d.getScanResultAndAccount();
	}

	/**
	 * The dates customers must be born before for the age limits, e.g. "21+ born before 06/01/2003".
	 */
	public static String buildAgeLabel() {
		DateTime today = new DateTime().withTimeAtStartOfDay();
		StringBuilder sb = new StringBuilder("<html><center>");
		boolean first = true;
		String[] titles = { SMoKEMetaData.getAgeRestriction1Title(), SMoKEMetaData.getAgeRestriction2Title() };
		Integer[] ages = { SMoKEMetaData.getAgeRestriction1Age(), SMoKEMetaData.getAgeRestriction2Age() };
		for (int i = 0; i < ages.length; i++) {
			// A missing or 0 age is left off the label; without a title the label reads e.g.
			// "21+".
			if (ages[i] != null && ages[i] > 0) {
				if (!first) {
					sb.append("<br>");
				}
				String title = (titles[i] == null || titles[i].length() == 0) ? ages[i] + "+" : titles[i];
				// The age limit back from today, plus one day: anyone born before that date has
				// reached the age today.
				sb.append(title + ": " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(today.minusYears(ages[i]).plusDays(1).getMillis()));
				first = false;
			}
		}
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Total of the account's items on hold (unpaid account items).
	 */
	public static double getOnHoldForAccountTotal(Integer accountId) {
		double total = 0;
		for (TransactionItem ti : getDB().accountTransactionItemsGet(accountId, true)) {
			total += ti.getTotalWithTax();
		}
		// Summed unrounded, rounded once at the end.
		return Utils.round(Double.valueOf(total));
	}

	public static Integer getOnHoldForAccountItemCount(Integer accountId) {
		int count = 0;
		for (TransactionItem ti : getDB().accountTransactionItemsGet(accountId, true)) {
			// The sum of quantities, not the number of lines.
			count += ti.getQuantity();
		}
		return count;
	}

	/**
	 * What was put on the account's virtual gift card less what was paid with it.
	 */
	public static Double getVirtualGiftCardBalance(Integer accountId) {
		DatabaseAccessLocal dbLocal = getDB();
		// coalesce makes an account without such lines give 0. Added money comes from the virtual
		// gift card item's lines on the account's transactions, used money from payments of the
		// "Virtual Gift Card" type.
		Double added = dbLocal.getDoubleResult("select coalesce(sum(transactionlineitem.total), 0) from transactionlineitem join " + QueryConstants.TABLE_TRANSACTION
				+ " on transactionlineitem.pId = " + QueryConstants.TABLE_TRANSACTION + ".id where " + QueryConstants.TABLE_TRANSACTION
				+ ".accountid = ? and transactionlineitem.itemId = ?", accountId, Constants.ID_VIRTUAL_GIFT_CARD);
		Double used = dbLocal.getDoubleResult("select coalesce(sum(transactionpayment.amount), 0) from transactionpayment join paymentaccount"
				+ " on paymentaccount.transactionpaymentId = transactionpayment.id where paymentaccount.accountid = ? and transactionpayment.paymentMethod = ?", accountId,
				SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"));
		return Utils.round(Double.valueOf((added == null ? 0 : added) - (used == null ? 0 : used)));
	}

	/**
	 * Texts the store's admin users that an account marked for arrival notices is in the store.
	 */
	public static void notifyOfCustomerInStore(HBAccount account, String action, Double total, Integer itemCount) {
		// Only accounts flagged for arrival notices.
		if (account != null && account.notifyOnArrival()) {
			StringBuilder sb = new StringBuilder();
			sb.append(account.toString() + " is in the store.");
			sb.append("\n" + action);
			if (total != null) {
				sb.append("\nTotal: " + Constants.CURRENCY.format(total));
			}
			if (itemCount != null) {
				sb.append("\nItems: " + itemCount);
			}
			if (account.getNotifyOnArrivalNotes() != null) {
				sb.append("\nNotes: " + account.getNotifyOnArrivalNotes());
			}
			// Sent as texts through the admins' email gateways.
			sendTextMessageFromEmailToAdminUsers(false, "CUSTOMER IN STORE", sb.toString());
		}
	}

	/**
	 * Sends the account its items on hold: by text and email to the account, by email to the user
	 * and to another address, as chosen. Returns what was sent.
	 */
	public static String notifyAccount(HBUser user, HBAccount account, boolean sendText, boolean sendEmail, boolean sendEmailToUser, String otherEmail) {
		LinkedList<TransactionItem> items = getDB().accountTransactionItemsGet(account.getId(), true);
		double total = 0;
		StringBuilder list = new StringBuilder();
		for (TransactionItem ti : items) {
			total += ti.getTotalWithTax();
			list.append(ti.getQuantity() + " x " + ti.getItemName() + " - " + Constants.CURRENCY.format(ti.getTotalWithTax()) + "\n");
		}
		String storeName = getStore().getName();
		String summary = account.getFirstName() + ", you have " + items.size() + " items (" + Constants.CURRENCY.format(total) + ") on your account at " + storeName + ".";
		String subject = storeName + " - Account Items";
		String emailText = summary + "\n\n" + list.toString();
		StringBuilder result = new StringBuilder("<html>");
		if (sendText) {
			// Without the SMS module, or without a phone number, the result says the text could
			// not be sent.
			if (sendSMSviaSMSModuleUsingAccount(account, summary, null)) {
				result.append("Text message sent to " + account.getPhoneNumber() + ".<br>");
			} else {
				result.append("Text message could not be sent.<br>");
			}
		}
		// A set, so the same address given twice gets one copy; all addresses go in one message.
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		if (sendEmail && account.getEmail() != null && account.getEmail().length() > 0) {
			to.add(account.getEmail());
		}
		if (sendEmailToUser && user != null && user.getEmail() != null && user.getEmail().length() > 0) {
			to.add(user.getEmail());
		}
		if (otherEmail != null && otherEmail.length() > 0) {
			to.add(otherEmail);
		}
		if (to.size() > 0) {
			sendEmail(new MessageExternal(false, to, null, null, subject, emailText));
			result.append("Email sent to " + String.join(", ", to) + ".<br>");
		}
		result.append("</html>");
		return result.toString();
	}

	/**
	 * Opens the texting window with the account when the store can send texts.
	 */
	public static void sendSMS(Component parent, HBUser user, HBAccount account) {
		if (!SMSReady.checkModuleMessageSending()) {
			Utils.showMessageWarning(parent, SMSReady.getSendingMessagesButtonVariables().getMessage());
		} else if (account != null) {
			DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, account);
			d.setLocationRelativeTo(parent);
			d.setVisible(true);
		}
	}

	/**
	 * Queues the store's welcome (invitation) text for the account; returns whether it was queued.
	 */
	public static boolean sendWelcomeText(Component parent, HBUser user, HBAccount account) {
		boolean sent = false;
		if (!SMSReady.checkModuleMessageSending()) {
			Utils.showMessageWarning(parent, SMSReady.getSendingMessagesButtonVariables().getMessage());
		} else if (account == null || account.getPhoneNumber() <= 0) {
			Utils.showMessageWarning(parent, "The account has no phone number.");
		} else {
			sent = queueWelcomeText(user, account);
		}
		return sent;
	}

	/**
	 * Queues the welcome (invitation) text for a customer of the online store.
	 */
	public static boolean sendWelcomeTextOnlineCustomer(HBUser user, HBAccount account) {
		boolean sent = false;
		if (account != null && account.getPhoneNumber() > 0 && SMSReady.checkModuleMessageSending()) {
			sent = queueWelcomeText(user, account);
		}
		return sent;
	}

	private static boolean queueWelcomeText(HBUser user, HBAccount account) {
		String text = SMoKEProperties.getStringValueNullIfMissingOrEmpty("sms_welcome_message");
		if (text == null) {
			// Without a custom text the store name is shortened to 34 characters.
			text = "Hi! Welcome to " + Utils.stringShorten(getStore().getName(), 34) + " Loyalty Rewards Program!";
		}
		// The suffix is added to the custom text as well.
		text += SMSModule.getMessageSuffixWelcome();
		boolean mms = SMoKEProperties.getBooleanValueFalseIfMissing("sms_welcome_message_send_as_mms");
		SmsSent sms = new SmsSent(Long.valueOf(account.getPhoneNumber()), text, null, account.getCellProvider(), mms);
		sms.tagAsWelcomeMessage(user.getId());
		return SMSModule.queueSms(sms);
	}

	/**
	 * Makes the SMS sender of this station the one that sends again.
	 */
	public static void forceThreadSMSSenderToSendAgain() {
		SMoKEProperties.setValue("PROPERTY_SMS_CURRENT_THREAD_NAME", ThreadSMSSender.NAME);
	}

	/**
	 * Ends the campaign the store was sending and tells support.
	 */
	public static void campaignIsComplete(DatabaseAccessGlobal dbG, SmsStoreStatus sss) {
		sss.setCampaignSendingComplete(dbG);
		sendTextMessageToSupport("SMS CAMPAIGN COMPLETE", "The SMS campaign finished sending.");
	}

	// =================================================================================================================
	// ===						TRANSACTIONS, GIFT CARDS AND RECEIPTS
	// =================================================================================================================

	/**
	 * The transaction with its items and payments, or null.
	 */
	public static Transaction getTransactionById(Integer transactionId) {
		Transaction t = null;
		if (transactionId != null) {
			t = new TaskGetTransactions(0, transactionId).getTransactionById();
		}
		return t;
	}

	/**
	 * Only admin users (and dev users) may delete transactions.
	 */
	public static boolean allowTransactionDelete(HBUser user) {
		return SystemAccess.userIsAdminOrDev(user);
	}

	/**
	 * A transaction may be voided or deleted only while no gift card sold on it has been used;
	 * otherwise says which cards were used.
	 */
	public static boolean checkGiftCertificates(Transaction trans) {
		StringBuilder used = new StringBuilder();
		LinkedList<GiftCard> cards = getDB().giftCardsGet("select * from giftcertificate where transactionId = ?", trans.getTransactionId(), false, false, false, false);
		for (GiftCard gc : cards) {
			for (TransactionSimple ts : getDB().giftCardGetPurchases(gc.getGiftCardId())) {
				// The transaction that sold the card is among its purchases and is left out by id.
				if (!Integer.valueOf(ts.getId()).equals(trans.getTransactionId())) {
					used.append("<br>Gift Card " + gc.getGiftCardId() + " used on transaction #" + ts.getId());
				}
			}
		}
		boolean ok = used.length() == 0;
		if (!ok) {
			Utils.showMessageError("Gift cards sold on this transaction have been used:" + used.toString() + "<br><br>Those transactions must be reversed first.");
		}
		return ok;
	}

	/**
	 * Finds the gift card a customer asks about.
	 */
	public static void findGiftCertificate() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogGiftCertificateFind.class);
		if (u != null) {
			DialogGiftCertificateFind d = new DialogGiftCertificateFind(u, null);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
		}
	}

	private static ReceiptTransaction buildReceipt(Transaction trans, boolean giftReceipt) {
		HBAccount account = null;
		// The account is loaded only for an account transaction.
		if (trans.getAccountIdInteger() != null) {
			account = getDB().accountGetById(trans.getAccountIdInteger());
		}
		ReceiptTransaction r = new ReceiptTransaction(new Timestamp(trans.getTimestamp().getMillis()), trans.getTransactionId(), SMoKEMetaData.getUserById(trans.getEmployeeId()),
				trans.getDiscount(), trans.getTax(), trans.getRoundUpAmount(), trans.getTotal(), account, trans.getTip(), trans.getTotalWithTip(), !giftReceipt);
		for (ReceiptItem ri : trans.getReceiptItems()) {
			r.addItem(ri);
		}
		// Gift receipts carry no payments.
		if (giftReceipt) {
			r.setGiftReceipt();
		} else {
			for (LinkedList<Payment> payments : trans.getPayments().values()) {
				for (Payment p : payments) {
					r.addPayment(p);
				}
			}
		}
		return r;
	}

	public static void reprintReceiptX(Transaction trans) throws ExceptionPrinterMissing {
		reprintReceiptX(trans, false);
	}

	public static void reprintReceiptX(Transaction trans, boolean giftReceipt) throws ExceptionPrinterMissing {
		ReceiptPrinter.printX(buildReceipt(trans, giftReceipt));
	}

	public static void reprintReceiptX(int transactionId) throws ExceptionPrinterMissing {
		Transaction trans = getTransactionById(transactionId);
		if (trans == null) {
			Utils.showMessageError("Could not find Transaction #" + transactionId + ".");
		} else {
			reprintReceiptX(trans, false);
		}
	}

	/**
	 * Reprints the receipt of the last transaction rung up on this station.
	 */
	public static void reprintReceiptLastTransactionX() throws ExceptionPrinterMissing {
		// The highest id is the latest transaction of this station; null when it has none.
		Integer lastId = getDB().getIntegerResult("select max(id) from " + QueryConstants.TABLE_TRANSACTION + " where stationId = ?", getStationDatabaseId());
		if (lastId == null) {
			Utils.showMessageError("No transaction was rung up on this station yet.");
		} else {
			reprintReceiptX(lastId);
		}
	}

	/**
	 * Emails the receipt of the transaction: straight to the account's email with
	 * toAccountWithoutAsking, otherwise to the address asked for (the account's email offered).
	 */
	public static void emailTransaction(HBUser user, Transaction trans, boolean toAccountWithoutAsking) {
		HBAccount account = null;
		if (trans.getAccountIdInteger() != null) {
			account = getDB().accountGetById(trans.getAccountIdInteger());
		}
		String address = (account == null) ? null : account.getEmail();
		// Asked unless told to use the account's address and it has one; the account's address is
		// offered in the question.
		if (!toAccountWithoutAsking || address == null || address.length() == 0) {
			address = Utils.getUserResponseText(getActiveWindow(), "What email address should the receipt go to?", address == null ? "" : address);
		}
		if (address == null || address.trim().length() == 0) {
			return;
		}
		// Checked after trimming; an address without @ is refused before parsing.
		if (!isValidEmailAddress(address.trim())) {
			Utils.showMessageError("Not a valid email address: " + address);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String line : buildReceipt(trans, false).getPrinterArrayList()) {
			sb.append(line + "\n");
		}
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		to.add(address.trim());
		MessageExternal message = new MessageExternal(false, to, null, null, getStore().getName() + " - Receipt for Transaction #" + trans.getTransactionId(), sb.toString());
		// Links the email to the transaction row.
		message.setReferences(QueryConstants.TABLE_TRANSACTION, trans.getTransactionId());
		sendEmail(message);
		LOGGER.info("RECEIPT EMAILED -> #" + trans.getTransactionId() + " -> " + address + " BY " + user);
	}

	public static void emailTransaction(HBUser user, Transaction trans) {
		emailTransaction(user, trans, false);
	}

	/**
	 * Prints the tab's receipt.
	 */
	public static void printTabX(Tab tab) throws ExceptionPrinterMissing {
		double discount = 0;
		double tax = 0;
		// Discount and tax are summed from the items; the printed total is the tab's own.
		for (TransactionItem ti : tab.getItems()) {
			discount += ti.getDiscountDollars();
			tax += ti.getSalesTaxTotal();
		}
		HBAccount account = (tab.getAccountId() == null) ? null : getDB().accountGetById(tab.getAccountId());
		HBUser user = (tab.getEmployeeId() == null) ? null : SMoKEMetaData.getUserById(tab.getEmployeeId());
		TabReceipt r = new TabReceipt(new Timestamp(System.currentTimeMillis()), user, discount, tax, 0, tab.getTotal(), account, tab.getTabName(), tab.getTabLocationX(),
				tab.getCardForTab(), tab.getId(), tab.getTraceId());
		for (TransactionItem ti : tab.getItems()) {
			r.addItem(new ReceiptItem(ti));
		}
		ReceiptPrinter.printX(r);
	}

	public static void printReceiptBandX(ReceiptBand receiptBand, int quantity) throws ExceptionPrinterMissing {
		// One print per band.
		for (int i = 0; i < quantity; i++) {
			ReceiptPrinter.printX(new ReceiptBandPrintable(receiptBand));
		}
	}

	/**
	 * Prints a form to write down the humidity and temperature of the store's climate controlled
	 * environments.
	 */
	public static void printHumidorStatisticsListX(Integer userId) throws ExceptionPrinterMissing {
		printHumidorStatisticsListX(getDB().humidorsGetForStore(getStoreId(), true), userId);
	}

	public static void printHumidorStatisticsListX(LinkedHashMap<Integer, Humidor> humidors, Integer userId) throws ExceptionPrinterMissing {
		POSPrinterObject po = new POSPrinterObject();
		po.addLine(POSPrinterObject.CENTER, "CLIMATE CONTROL READINGS");
		po.addLine(POSPrinterObject.CENTER, Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(System.currentTimeMillis()));
		po.addLine(POSPrinterObject.CENTER, SMoKEMetaData.getUserName(userId));
		po.addBlankLine();
		for (Humidor h : humidors.values()) {
			po.addLine(POSPrinterObject.LEFT, h.getName());
			if (h.isCaptureHumidity()) {
				// A blank to fill in, with the allowed range beside it.
				po.addLine(POSPrinterObject.LEFT, "  Humidity ____ (" + h.getMinHumidity() + "-" + h.getMaxHumidity() + ")");
			}
			if (h.isCaptureTemp()) {
				po.addLine(POSPrinterObject.LEFT, "  Temp ____ (" + h.getMinTemperature() + "-" + h.getMaxTemperature() + ")");
			}
			po.addBlankLine();
		}
		ReceiptPrinter.printX(po);
	}

	/**
	 * Lets the user pick an existing card payment of the processor's current batch (by the last four
	 * digits) that was not recorded yet; returns its details, or null.
	 */
	public static CCPInput creditCardFindAndLinkExistingTransaction(Component parent, HBUser user, Integer creditCardAccountId) {
		CCPInput cci = null;
		String lastFour = Utils.getUserResponseText(parent, "What are the last four digits of the card?", "");
		if (lastFour == null || lastFour.trim().length() == 0) {
			return null;
		}
		lastFour = lastFour.trim();
		try {
			CreditCardProcessorInterface processor = Processor.getProcessor(creditCardAccountId);
			LinkedList<CCPCreditCardTransactionObject> matches = new LinkedList<CCPCreditCardTransactionObject>();
			for (CCPCreditCardTransactionObject t : processor.getTransactionsForCurrentBatch().values()) {
				// Exact match on the trimmed last four digits; payments already recorded under the
				// same tranKey are left out, so one payment cannot be linked twice.
				if (lastFour.equals(t.getLastFour())) {
					Integer linked = getDB().getIntegerResult("select count(*) from paymentcreditcard where tranKey = ?", t.getTranKey());
					if (linked == null || linked == 0) {
						matches.add(t);
					}
				}
			}
			if (matches.size() == 0) {
				JOptionPane.showMessageDialog(parent, "No payment ending in " + lastFour + " waits to be linked in the current batch.");
			} else {
				Object[] options = matches.toArray();
				// matches holds at least one entry here, and the first is the preselected one.
				Object picked = JOptionPane.showInputDialog(parent, "Which payment is it?", "Link Payment", JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (picked != null) {
					CCPCreditCardTransactionObject t = (CCPCreditCardTransactionObject) picked;
					Long refNum = null;
					try {
						// A reference number that is not a number is logged and left null; the
						// linking goes on.
						refNum = (t.getRefNum() == null) ? null : Long.valueOf(t.getRefNum());
					} catch (NumberFormatException e) {
						LOGGER.error("Reference number is not a number: " + t.getRefNum());
					}
					cci = new CCPInput(creditCardAccountId, t.getNameOnCard(), t.getCardNumber(), null, null, true);
					cci.update(new CCPManualCreditCardDetails(creditCardAccountId, t.getLastFour(), refNum, t.getAuthCode(), t.getTranKey(), t.getBatchKey()));
					LOGGER.info("LINKED EXISTING PAYMENT -> " + t.getTranKey() + " BY " + user);
				}
			}
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(parent, e.getMessage());
		}
		return cci;
	}

	// =================================================================================================================
	// ===						DAILY CHORES
	// =================================================================================================================

	/**
	 * Makes sure each of the last days (today included) has its day information row.
	 */
	public static void checkForMissingDayInformation(SplashScreen splash, int days) {
		DatabaseAccessLocal dbLocal = getDB();
		DateTime today = getDayForReporting();
		// From days back up to today inclusive, so 3 checks four days. The date key uses the
		// yyyy-MM-dd text the dayinformation check looks for.
		for (DateTime day = today.minusDays(days); !day.isAfter(today); day = day.plusDays(1)) {
			String date = day.toString("yyyy-MM-dd");
			if (!dbLocal.doesRowExist("dayinformation", "date", date)) {
				if (splash != null) {
					splash.setSubTask("Adding Day Information for " + date);
				}
				new DayInformation(day, null).updateOrInsert(dbLocal);
			}
		}
	}

	/**
	 * The chores of each business day from start to end: its day information and its item
	 * statistics; then the sales position periods of this month, quarter and year.
	 */
	public static void doDailyChores(DateTime start, DateTime end) {
		DateTime first = getDayForReporting(start);
		DateTime last = getDayForReporting(end);
		// Day information is filled from the first day up to today, not only to end; a first day
		// in the future gives 0 days.
		checkForMissingDayInformation(null, Math.max(0, Days.daysBetween(first, getDayForReporting()).getDays()));
		// Both the first and the last business day are included.
		for (DateTime day = first; !day.isAfter(last); day = day.plusDays(1)) {
			LOGGER.info("DAILY CHORES -> " + day.toString("yyyy-MM-dd"));
			SmokeUtilsItemStatsUpdater.updateItemStats(day);
		}
		// The sales position periods are checked once, after every day has been done.
		SmokeUtilsSalesPositionsUpdater.insertSalesPositionPeriodIfTheyDontExist();
	}

	// =================================================================================================================
	// ===						ONLINE STORE
	// =================================================================================================================

	/**
	 * Queues the item for its QOH and price to be synced to each configured online store site.
	 */
	public static void onlineStoreItemSync(HBItem item, Integer itemId, Integer reasonCode, String reason) {
		if (itemId == null && item != null) {
			// The id is taken from the item only when none is given; without any id, or without
			// the module, nothing is queued.
			itemId = item.getId();
		}
		if (itemId == null || !ModuleFactory.allowModuleToBeUsed(Integer.valueOf(WC_Constants.MODULE_WOOCOMMERCE_INVENTORY_SYNC))) {
			return;
		}
		DatabaseAccessLocal dbLocal = getDB();
		for (ECommSite site : ECommSiteFactory.getECommSitesAll().values()) {
			if (site.isConfigured()) {
				// One sync row per configured site.
				new WooCommerceItemSync(site.getId(), itemId, reasonCode, reason).updateOrInsert(dbLocal);
			}
		}
	}

	public static void onlineStoreItemSync(HBItemForSyncing itemForSyncing) {
		onlineStoreItemSync(itemForSyncing.getItem(), itemForSyncing.getItemId(), itemForSyncing.getReasonCode(), itemForSyncing.getReason());
	}

	/**
	 * Downloads the new orders of each configured online store site now, in the background.
	 */
	public static void triggerOnlineStoreOrderDownloads() {
		if (!isConnectedToInternet() || !ModuleFactory.allowModuleToBeUsed(Integer.valueOf(WC_Constants.MODULE_WOOCOMMERCE_ORDER_INTEGRATION))) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the sites one after the other on the background thread.
				for (ECommSite site : ECommSiteFactory.getECommSitesAll().values()) {
					if (site.isConfigured()) {
						WooCommerceAPI woo = new WooCommerceAPI(site.getId());
						int imported = OrderImporter.importOrders(woo, woo.ordersGet(1));
						LOGGER.info("ORDERS IMPORTED FROM " + site.getName() + " -> " + imported);
					}
				}
			}
		});
		t.setName("ONLINE STORE ORDER DOWNLOAD");
		t.start();
	}

	// =================================================================================================================
	// ===						MISCELLANEOUS
	// =================================================================================================================

	public static void marketplace(Component parent, HBUser user) {
		if (user == null) {
			// Without a given user one is asked for; when none answers, nothing opens.
			user = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogMarketplace.class);
		}
		if (user != null) {
			DialogMarketplace d = new DialogMarketplace(user);
			d.setLocationRelativeTo(parent == null ? getActiveWindow() : parent);
			d.setVisible(true);
		}
	}

	/**
	 * The connection to the store's Instagram account; throws when the Instagram module may not be
	 * used or the login fails.
	 */
	public static InstagramModule getInstagram() throws ExceptionSmokeBasic {
		synchronized (INSTAGRAM_LOCK) {
			// The module is checked on every call, cached connection or not, so losing the module
			// stops access at once.
			if (!ModuleFactory.allowModuleToBeUsed(Integer.valueOf(InstagramModule.MODULE_INSTAGRAM))) {
				throw new ExceptionSmokeBasic("The Instagram Module is not available for your store.");
			}
			if (instagram == null) {
				// Made once and reused by every later caller.
				instagram = new InstagramModule();
			}
			return instagram;
		}
	}

	public static boolean isValidEmailAddress(String email) {
		boolean valid = false;
		if (email != null && email.contains("@")) {
			try {
				new InternetAddress(email, true).validate();
				valid = true;
			} catch (AddressException e) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * The log level of the name, INFO for a name log4j does not know.
	 */
	public static Level parseLevel(String level) {
		// E.g. "debug" gives DEBUG and "verbose" gives INFO.
		return Level.toLevel(level, Level.INFO);
	}

	/**
	 * Applies the log level of the logging property.
	 */
	public static void updateLogging() {
		String level = SMoKEProperties.getStringValueSpecifyValueIfMissing("logging", Level.INFO.name());
		// Sets the root logger, so every logger without its own level follows.
		Configurator.setRootLevel(parseLevel(level));
		LOGGER.info("LOGGING LEVEL -> " + parseLevel(level));
	}

	/**
	 * Store statistics are gathered by the main station while it is online.
	 */
	public static boolean isGatherStats() {
		Station st = getStation();
		// Only the main station, and only while online.
		return st != null && st.isMainStation() && isConnectedToInternet();
	}

	/**
	 * True when the main station has an update that is due and not installed yet.
	 */
	public static boolean forceMainStationUpdate() {
		boolean force = false;
		if (isConnectedToInternet()) {
			Station main = getStationMain();
			if (main != null) {
				StationUpdateSchedule sus = getLatestUpdateScheduleForStation(main);
				force = sus != null && sus.isAvailable();
			}
		}
		return force;
	}

	/**
	 * Replaces text in the image paths of items, brands and web images.
	 */
	public static void fixImagePaths(String removeText, String replaceText) {
		DatabaseAccessLocal dbLocal = getDB();
		dbLocal.update("update cigar set image = replace(image, ?, ?) where image is not null", removeText, replaceText);
		dbLocal.update("update brand set image = replace(image, ?, ?) where image is not null", removeText, replaceText);
		dbLocal.update("update webimage set path = replace(path, ?, ?) where path is not null", removeText, replaceText);
		dbLocal.update("update webimage set pathTransparent = replace(pathTransparent, ?, ?) where pathTransparent is not null", removeText, replaceText);
	}

	/**
	 * Replaces text in the online store permalinks of the items.
	 */
	public static void fixWebLinks(String removeText, String replaceText) {
		getDB().update("update woocommerceiteminformation set wooCommercePermalink = replace(wooCommercePermalink, ?, ?) where wooCommercePermalink is not null",
				removeText, replaceText);
	}

	/**
	 * The help videos and pages for the window function, from the global database.
	 */
	public static LinkedList<HelpFile> getHelpFiles(int functionId) {
		LinkedList<HelpFile> helpFiles = new LinkedList<HelpFile>();
		// Offline the global database is not even tried and the list is empty.
		DatabaseAccessGlobal dbG = isConnectedToInternet() ? getDatabaseGlobal() : null;
		if (dbG == null) {
			return helpFiles;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = dbG.getConnection().prepareStatement("select * from helpfile where functionId = ? order by displayOrder");
			ps.setInt(1, functionId);
			rs = ps.executeQuery();
			while (rs.next()) {
				helpFiles.add(new HelpFile(rs.getInt("id"), rs.getInt("functionId"), rs.getString("title"), rs.getString("url"), rs.getInt("displayOrder")));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return helpFiles;
	}

	/**
	 * Every table of the store's database needs a refreshing rule in the global database; throws
	 * naming the tables without one.
	 */
	public static void checkTableRefreshingRules() throws ExceptionSmokeBasic {
		DatabaseAccessGlobal dbG = getDatabaseGlobal();
		if (dbG == null) {
			throw new ExceptionSmokeBasic("Could not reach the global database to check the table refreshing rules.");
		}
		HashSet<String> tablesWithRules = new HashSet<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = dbG.getConnection().prepareStatement("select * from tablerefreshingrules");
			rs = ps.executeQuery();
			while (rs.next()) {
				// Compared in lower case, since the table name casing can differ between the two
				// databases.
				tablesWithRules.add(TableRefreshingRules.createFromResultSet(rs).getTableName().toLowerCase());
			}
		} catch (SQLException e) {
			// Thrown rather than printed: a half-read list would name tables as missing that have
			// a rule.
			throw new ExceptionSmokeBasic("Could not load the table refreshing rules: " + e.getMessage());
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Sorted, so the names read in order in the message.
		TreeSet<String> missing = new TreeSet<String>();
		for (String table : getDB().getTableNames()) {
			if (!tablesWithRules.contains(table.toLowerCase())) {
				missing.add(table);
			}
		}
		if (missing.size() > 0) {
			throw new ExceptionSmokeBasic("These tables have no refreshing rule: " + String.join(", ", missing));
		}
	}

	/**
	 * Opens the support scheduling page when the store has one set (property
	 * support_schedule_call_url); otherwise asks support by text to call the store.
	 */
	public static void scheduleSupportCall() {
		String url = SMoKEProperties.getStringValueNullIfMissingOrEmpty("support_schedule_call_url");
		if (url != null) {
			Utils.launchWebsite(getActiveWindow(), url);
		} else {
			Store s = getStore();
			// The store's numbers are added so support knows where to call.
			sendTextMessageToSupport("SUPPORT CALL REQUESTED", "Please call the store." + (s == null ? "" : "\nBusiness: " + s.getStorePhoneNumber() + "\nCell: " + s.getStoreCellNumber()));
			Utils.showMessageInformation("Support was asked to call the store.");
		}
	}

	// =================================================================================================================
	// ===						BUTTONS AND IMAGES
	// =================================================================================================================

	/**
	 * Sets up a picture button: its action command, the image of the share (scaled to the button)
	 * or else its text, font size, colours and tooltip. With imageOnly the text is left off when
	 * there is an image.
	 */
	public static void setupButton(String actionCommand, String text, String imagePath, Integer fontSize, Color background, Color foreground, String toolTip, int width,
			int height, AbstractButton button, boolean imageOnly) {
		button.setActionCommand(actionCommand);
		ImageIcon icon = null;
		if (imagePath != null && imagePath.length() > 0) {
			ImageIcon picture = ShareDriveFactory.getImageIcon(imagePath);
			if (picture != null && picture.getIconWidth() > 0 && picture.getIconHeight() > 0) {
				// Fits the picture inside the button keeping its shape, e.g. 400x200 into 100x100
				// scales by 0.25 to 100x50.
				double scale = Math.min((double) width / picture.getIconWidth(), (double) height / picture.getIconHeight());
				// At least 1 pixel each way, since getScaledInstance refuses a width or height of
				// 0.
				int w = Math.max(1, (int) (picture.getIconWidth() * scale));
				int h = Math.max(1, (int) (picture.getIconHeight() * scale));
				icon = new ImageIcon(picture.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
			}
		}
		// A null icon also clears an image left from earlier setup.
		button.setIcon(icon);
		if (icon != null && imageOnly) {
			button.setText("");
		} else {
			// Wrapped in HTML so longer text breaks into centred lines.
			button.setText(text == null ? "" : "<html><center>" + text + "</center></html>");
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
		}
		if (fontSize != null) {
			// The float version sets the size; deriveFont with an int would set the style instead.
			button.setFont(button.getFont().deriveFont((float) fontSize.intValue()));
		}
		if (background != null) {
			button.setBackground(background);
		}
		if (foreground != null) {
			button.setForeground(foreground);
		}
		if (toolTip != null) {
			button.setToolTipText(toolTip);
		}
		// Both sizes are set, so layouts and absolute placing both see it.
		button.setPreferredSize(new Dimension(width, height));
		button.setSize(width, height);
	}

	/**
	 * Lets the user pick an image file, copies it into the share and records it as the next web
	 * image of the item or brand (for the online store site when given). Returns the stored image
	 * by id; empty when no file was picked.
	 */
	public static HashMap<Integer, HBWebImage> saveImage(Component parent, Integer eCommSiteId, RemoveBackgroundSettingsProfile profile, Integer type, HBItem item,
			Brand brand) {
		HashMap<Integer, HBWebImage> images = new LinkedHashMap<Integer, HBWebImage>();
		Integer referenceId = null;
		// A brand type takes the brand's id; every other type, null included, takes the item's.
		if (type != null && type == HBWebImage.TYPE_BRAND) {
			referenceId = (brand == null) ? null : brand.getId();
		} else {
			referenceId = (item == null) ? null : item.getId();
		}
		if (referenceId == null) {
			Utils.showMessageError("Save the " + (type != null && type == HBWebImage.TYPE_BRAND ? "brand" : "item") + " before adding images.");
			return images;
		}
		Window w = (parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		String path = null;
		try {
			// The picker gets the window as owner only when it is a Dialog.
			path = ShareDriveFactory.addImageToSharedPath(w instanceof Dialog ? (Dialog) w : null);
		} catch (NullPointerException e) {
			// addImageToSharedPath has no file to return when none was picked.
			LOGGER.info("No image picked.");
		}
		if (path != null) {
			DatabaseAccessLocal dbLocal = getDB();
			// The number of images already stored becomes the new one's position, so it goes last:
			// with 3 images it gets 3.
			Integer count = dbLocal.getIntegerResult("select count(*) from webimage where referenceId = ? and type = ?", referenceId, type);
			// Backslashes are turned into slashes so File finds the name on any system.
			String filename = new File(path.replace("\\", "/")).getName();
			// with the module paid, the picture without its background is kept beside it (paths
			// are relative to the share, as addImageToSharedPath gives them)
			String pathTransparent = null;
			if (profile != null && ModuleFactory.allowModuleToBeUsed(RemoveBackgroundCallHB.MODULE_REMOVE_BACKGROUND)) {
				String share = ShareDriveFactory.getSharePath();
				String cutOut = path + "-transparent.png";
				try {
					RemoveBackgroundCallHB.removeBackground(new File(share + path.substring(2)), profile, new File(share + cutOut.substring(2)));
					pathTransparent = cutOut;
				} catch (ExceptionSmokeBasic e) {
					Utils.showMessageError(e.getMessage());
				}
			}
			HBWebImage wi = new HBWebImage(null, referenceId, type, filename, eCommSiteId, null, null, path, pathTransparent, count == null ? 0 : count,
					pathTransparent != null, true);
			wi.updateOrInsert(dbLocal);
			if (wi.getId() != null) {
				images.put(wi.getId(), wi);
			}
		}
		return images;
	}

	public static HashMap<Integer, HBWebImage> saveImageBrand(Component parent, Brand brand) {
		return saveImage(parent, null, null, HBWebImage.TYPE_BRAND, null, brand);
	}

	// =================================================================================================================
	// ===						CALLS OF THE OLDER SCREENS
	// =================================================================================================================

	/**
	 * The global database under its older name.
	 */
	public static DatabaseAccessGlobal getDatabaseSupport() {
		return getDatabaseGlobal();
	}

	private static DatabaseAccessLocal dbWebsite = null;

	/**
	 * The store's website database (schema website on the local database host); with shared the one
	 * shared connection, otherwise a new one.
	 */
	public static DatabaseAccessLocal getDatabaseWebsite(boolean shared) {
		synchronized (DB_WEBSITE_LOCK) {
			// Unshared, a new connection is always opened for the caller; the shared one is
			// reopened only when it has no connection.
			DatabaseAccessLocal dbW = shared ? dbWebsite : null;
			if (dbW == null || dbW.getConnection() == null) {
				DatabaseCredentials local = DatabaseCredentials.getDatabaseCredentialsLocal();
				// The same login and host as the local database, with the website schema.
				DatabaseCredentials dc = new DatabaseCredentials(local.getUn(), local.getPw(), DatabaseAccessConnector.DATABASE_WEBSITE, local.getIpAddress());
				try {
					dbW = new DatabaseAccessLocal("SMoKE Utils Website", dc);
				} catch (ExceptionInInitializerError e) {
					LOGGER.error("Could not connect to the website database: " + e.getMessage());
					dbW = null;
				}
				if (shared) {
					dbWebsite = dbW;
				}
			}
			return dbW;
		}
	}

	/**
	 * Asks who is using the function (placed over the parent).
	 */
	public static HBUser getUser(Component parent, int functionId) {
		return SystemAccess.getUser(functionId);
	}

	public static HBUser getUser(Component parent, int functionId, boolean useActiveUserIfAlreadySet, boolean suppressClockedInNotification,
			boolean checkMessagesToDoListAndIssueReports) {
		return SystemAccess.getUser(functionId, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, false);
	}

	/**
	 * The store's default rewards program (read again with reload), or null.
	 */
	public static RewardsProgram rewardsProgramGetAndMaybeReload(boolean reload) {
		if (reload) {
			RewardsProgramFactory.reloadRewardsProgram();
		}
		return RewardsProgramFactory.getDefaultRewardsProgram();
	}

	/**
	 * The store's default rewards program when it is in use, otherwise null.
	 */
	public static RewardsProgram rewardsProgramGetACTIVE(boolean reload) {
		RewardsProgram rp = rewardsProgramGetAndMaybeReload(reload);
		// A program that exists but is not usable counts as none.
		if (rp != null && !rp.isUsable()) {
			rp = null;
		}
		return rp;
	}

	public static boolean rewardsProgramRequiresEmail() {
		RewardsProgram rp = rewardsProgramGetACTIVE(false);
		return rp != null && rp.isRequireEmailConsentForRewards();
	}

	public static boolean rewardsProgramRequiresTextMessaging() {
		RewardsProgram rp = rewardsProgramGetACTIVE(false);
		return rp != null && rp.isRequireTextConsentForRewards();
	}

	/**
	 * Count and total of the account's items on hold.
	 */
	public static TransactionNumbers getAccountOnHoldNumbers(Integer accountId) {
		return new TransactionNumbers(getDB().accountTransactionItemsGet(accountId, true), false);
	}

	/**
	 * A slug for the name that no other row of the table uses, e.g. "romeo-y-julieta-2".
	 */
	public static String createSlug(DatabaseAccessLocal dbLocal, String table, String name, Integer id) throws ExceptionSaveProblem {
		if (name == null || name.trim().length() == 0) {
			throw new ExceptionSaveProblem("A name is needed to build the slug.");
		}
		// Lower case, each run of other characters becomes one dash, and dashes at the ends are
		// dropped, e.g. " Café & Co. " gives "caf-co".
		String base = name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("(^-+|-+$)", "");
		if (base.length() == 0) {
			throw new ExceptionSaveProblem("The name '" + name + "' has no letters or digits for a slug.");
		}
		String slug = base;
		int count = 2;
		// Passing the row's own id keeps it from clashing with its own slug; taken slugs get -2,
		// -3 and so on.
		while (dbLocal.doesRowExist(table, "slug", slug, id)) {
			slug = base + "-" + (count++);
		}
		return slug;
	}

	/**
	 * Tables whose rows refer to an item by its id and keep the item from being deleted, and tables
	 * whose rows belong to the item and go with it; every table of the database that has an itemId or
	 * itemSkuId column must be in one of them.
	 */
	private static final String[] ITEM_REFERENCE_TABLES = { "transactionlineitem", "transactionlineitemvoided", "tabitem", "accountitem", "transactionlineitemlayaway",
			"woocommerceorderlineitem", "orderDetails", "orderreturndetails", "backorders", "invoicedetails", "analyticOrderDetails", "inventoryitem", "refundItem",
			"customerorderitem", "serializeditem", "tracelog" };
	private static final String[] ITEM_CHILD_TABLES = { "itemsku", "itemskubarcode", "itemskubarcodehistory", "itemnotes", "itemreorderalert", "itempriceupdate",
			"itemstats", "ItemMetaData", "inventorylocationforitemsku", "wishlist", "employeesmokelist", "employeeDiscounts", "membershiplevel", "hookahflavors",
			"receiptBand", "accountreviewtastingnotes", "woocommerceitemmapping", "woocommerceiteminformation", "woocommerceitemskuinformation", "woocommerceitemsync",
			"salesposition" };

	/**
	 * Names the tables that refer to items (an itemId or itemSkuId column) but are in neither item
	 * table list; empty when every one is known.
	 */
	public static String checkItemIdAndItemSkuIdTableList(DatabaseAccessLocal dbLocal) {
		HashSet<String> known = new HashSet<String>();
		for (String t : ITEM_REFERENCE_TABLES) {
			// Lower case on both sides, since table name casing can vary.
			known.add(t.toLowerCase());
		}
		for (String t : ITEM_CHILD_TABLES) {
			known.add(t.toLowerCase());
		}
		TreeSet<String> unknown = new TreeSet<String>();
		for (String table : dbLocal.getTableNames()) {
			// Any table with an itemId or itemSkuId column counts as referring to items.
			if (!known.contains(table.toLowerCase()) && (dbLocal.tableHasColumn(table, "itemId") || dbLocal.tableHasColumn(table, "itemSkuId"))) {
				unknown.add(table);
			}
		}
		String result = "";
		if (unknown.size() > 0) {
			result = "<html>These tables refer to items but are not in the item table lists:<br>" + String.join("<br>", unknown) + "</html>";
		}
		return result;
	}

	/**
	 * The daily chores from start to end; with salesPositions the sales positions of those days are
	 * rebuilt as well.
	 */
	public static void doDailyChores(DateTime start, DateTime end, boolean salesPositions) {
		// The daily chores run first, then the sales positions of the same dates.
		doDailyChores(start, end);
		if (salesPositions) {
			SmokeUtilsSalesPositionsUpdater.setSalesPositions(start, end);
		}
	}

	/**
	 * The closing report of the business day: for the station's drawer, or for the whole store when
	 * station is null. It holds the day's sales and the drawer count; printed when asked and sent to
	 * the users signed up for the periodic sales report when asked.
	 */
	public static void getClosingReport(Station station, HBUser user, DatabaseAccessLocal dbLocal, int minutesToClose, DateTime dayForReporting,
			DrawerOpenCloseInformation closingInformation, boolean print, boolean send) {
		// Null station ids make the report cover the whole store; a station covers every station
		// that shares its drawer.
		ArrayList<Integer> stationIds = (station == null) ? null : station.getStationIdsAssociatedWithThisCashDrawer();
		StoreReportPeriodic report = new StoreReportPeriodic(dayForReporting, true, true, stationIds, false);
		LinkedList<String> rows = new LinkedList<String>();
		rows.add((station == null ? "STORE" : station.getStationName()) + " CLOSING REPORT");
		rows.addAll(report.getRows());
		rows.add("");
		if (closingInformation != null) {
			rows.add("Cash Counted = " + Constants.CURRENCY.format(nullToZero(closingInformation.getClosingCashTotal())));
			rows.add("Cash Difference = " + Constants.CURRENCY.format(nullToZero(closingInformation.getClosingCashDifference())));
			rows.add("Cash To Bank = " + Constants.CURRENCY.format(nullToZero(closingInformation.getClosingCashMovingToBank())));
			rows.add("Credit Difference = " + Constants.CURRENCY.format(nullToZero(closingInformation.getClosingCreditDifference())));
			if (closingInformation.getNotes() != null && closingInformation.getNotes().length() > 0) {
				rows.add("Notes: " + closingInformation.getNotes());
			}
		}
		rows.add("Closed by " + (user == null ? "" : user.getName()) + " in " + minutesToClose + " minutes");
		LOGGER.info(String.join("\n", rows));

		if (print) {
			POSPrinterObject po = new POSPrinterObject();
			for (String row : rows) {
				// Report rows may hold line breaks; each piece is printed as its own line.
				for (String line : row.split("\n")) {
					po.addLine(POSPrinterObject.LEFT, line);
				}
			}
			try {
				ReceiptPrinter.printX(po);
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		}
		if (send) {
			// Texted to everyone signed up for the periodic sales report, with the store's name in
			// the subject.
			sendMessageToUsersAsText("periodic_sales_report", getStore().getName() + " Closed", String.join("\n", rows));
		}
	}

	private static double nullToZero(Double d) {
		return d == null ? 0 : d;
	}

	/**
	 * Queues an email or text that is already addressed.
	 */
	public static void sendMessageExternal(MessageExternal message) {
		// The same as sendEmail: the message is queued on the messaging thread.
		sendEmail(message);
	}
}
