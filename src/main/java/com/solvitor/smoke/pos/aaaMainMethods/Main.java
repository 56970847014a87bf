/*
 * Boots the point-of-sale desktop application: main prints a logo, and the constructor runs the
 * whole startup sequence behind a splash screen. It loads database properties and makes sure a
 * store, station and owner exist, opening setup dialogs for any that are missing and ending the
 * process through exit if one is still unset. It then starts modules and sync tasks, and gets a
 * station config, either online or from the local license check in checkForSuspension. When a
 * config is found, it runs maintenance, code updates and the voice and SMS modules, and unless the
 * station is suspended, the config's station type picks which window opens. The splash field is
 * shared by every step and by exit for progress and error text.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.hellasbae.systemmanager.data.storeStats.TaskForStoreStats;
import com.solvitor.hellasbae.systemmanager.updater.fileServer.FileServerSyncThread;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.ToroLogo;
import com.solvitor.smoke.pos.common.ToroUpdateMethods;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseProperties;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.common.tools.ExternalProgram;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.threads.ThreadClearLogFilesAndPurgeDataFromDatabase;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogOwnerSetup;
import com.solvitor.smoke.pos.gui.dialogs.customerService.DialogCustomerInterface;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStation;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStore;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleModuleMain;

import java.util.LinkedHashMap;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Main extends JFrame
{

	private static final long serialVersionUID = -2271555159386780498L;

	private final static Logger LOGGER = LogManager.getLogger();

	/**
	 * Assigned at the very start of the constructor, before any check runs, because every later
	 * step and exit write their progress and error lines to it.
	 */
	protected SplashScreen splash;

	/**
	 * Reads the owner, opens the owner setup dialog only when none is found, then reads it again.
	 * A failure on that second read shows an error and ends the process with status 1, so false is
	 * returned only when the second read yields null without throwing.
	 */
	private boolean checkOwner()
	{
		boolean allGood = false;

		HBUser owner = null;
		try
		{
			// The exception is swallowed so owner stays null and the setup dialog below is offered
			// instead of aborting.
			owner = SystemAccess.getOwnerWithException();

		}
		catch (ExceptionSmokeBasic e)
		{
		}

		if (owner == null)
		{
			DialogOwnerSetup dOwner = new DialogOwnerSetup();
			dOwner.setVisible(true);
		}
		try
		{
			// Read again after the dialog, because the dialog hands back nothing here; this picks
			// up an owner it saved.
			owner = SystemAccess.getOwnerWithException();
		}
		catch (ExceptionSmokeBasic e)
		{
			Utils.showMessageError("Must setup the owner first.");
			System.exit(1);
		}

		allGood = owner != null;

		return allGood;
	}

	/**
	 * Accepts the stored store only if it is non-null and valid. Otherwise it opens the store
	 * setup dialog, seeded with the existing store (which may be null), and judges the dialog's
	 * result by the same test, so a null or invalid result yields false.
	 */
	private boolean checkStore(HBUser hbUser)
	{
		boolean allGood = false;

		Store store = SmokeUtils.getStore();
		if (store != null)
		{
			LOGGER.info(store.getName() + " [" + store.getId() + "]");
		}
		else
		{
			LOGGER.info("STORE IS NULL.");
		}
		boolean storeNeedsSetup = (store == null || !store.isValid());
		if (storeNeedsSetup)
		{
			DialogSetupStore dialogSetupStore = new DialogSetupStore(hbUser, store);
			dialogSetupStore.setVisible(true);
			store = dialogSetupStore.getStore();
		}

		allGood = (store != null && store.isValid());

		return allGood;
	}

	/**
	 * Unlike checkStore, a station only has to exist: the setup dialog opens only when none is
	 * stored, and checkIPAddress runs on whichever station ends up non-null.
	 */
	private boolean checkStation(HBUser hbUser)
	{
		boolean allGood = false;

		Station station = SmokeUtils.getStation();
		if (station != null)
		{
			LOGGER.info(station.getComputerName() + " [" + station.getStationId() + "]");
		}
		else
		{
			LOGGER.info("STATION IS NULL.");
		}
		if (station == null)
		{
			DialogSetupStation dialogSetupStation = new DialogSetupStation(hbUser, station);
			dialogSetupStation.setVisible(true);
			station = dialogSetupStation.getStation();
		}

		if (station != null)
		{
			station.checkIPAddress();
		}

		allGood = station != null;

		return allGood;
	}

	/**
	 * Checks run in the order store, station, owner, and each runs only when the previous one
	 * passed, so the station dialog never appears before a store exists. Any failure logs the
	 * missing part and calls exit, which ends the process, so a false result never reaches the
	 * caller.
	 */
	private boolean ensureStoreStationAndOwnerAreSet(HBUser hbUser)
	{
		boolean allGoodX = false;
		boolean storeIsGoodX = false;
		boolean stationIsGoodX = false;
		boolean ownerIsGoodX = false;

		storeIsGoodX = checkStore(hbUser);
		if (storeIsGoodX)
		{
			stationIsGoodX = checkStation(hbUser);
			if (stationIsGoodX)
			{
				ownerIsGoodX = checkOwner();
				if (!ownerIsGoodX)
				{
					LOGGER.error("OWNER IS NOT SETUP FULLY.");
				}
			}
			else
			{
				LOGGER.error("STATION IS NOT SETUP FULLY.");
			}
		}
		else
		{
			LOGGER.error("STORE IS NOT SETUP FULLY.");
		}

		allGoodX = (storeIsGoodX && stationIsGoodX && ownerIsGoodX);

		if (!allGoodX)
		{
			Utils.showMessageError("Setup not complete!");
			exit("Setup not complete!","Must setup Store, Station and Owner to continue.");
		}
		return allGoodX;
	}

	/**
	 * Runs all startup work in sequence on the calling thread, announcing each stage on the splash
	 * before it starts; the window chosen at the end is also opened from here.
	 */
	public Main()
	{

		super();
		this.splash = new SplashScreen();
		this.splash.setTitle();
		SmokeUtils.isConnectedToInternet();

		splash.setTask("Obtaining connection...");

		// Database settings are loaded before the setup checks that read the store, station and
		// owner.
		DatabaseProperties.load(splash);


		// changes app icon
		Utils.setIcon(this);

		checkDemoMode();

		// The user returned by getSolvitorBAEUser is the one the store and station setup dialogs
		// receive.
		boolean allGoodForNow = ensureStoreStationAndOwnerAreSet((HBUser) SystemAccess.getSolvitorBAEUser());
		if (allGoodForNow)
		{


			splash.setTask("Checking License Acknowledgements and Modules...");

			// start modules
			ModuleFactory.start(splash);

			// Development stations skip starting the external program.
			if (!Utils.isThisStationDev())
			{
				splash.setTask("Starting Live Chat");

				ExternalProgram pr = new ExternalProgram(0);
				pr.start(true);
			}

			splash.setTask("Connecting to MailChimp...");
			MailChimp.isUseMailchimp();
			
			splash.setTask("Syncing Files...");
			FileServerSyncThread.sync();

			splash.setTask("Initializing Utilities...");

			SmokeUtils.init(splash);


			splash.setTask("Loading Store and Station...");
			// The text stays NULL when no store or station is returned, so the log still gets a
			// line.
			String storeString = "NULL";
			String stationString = "NULL";
			Store store = SmokeUtils.getStore();
			Station station = SmokeUtils.getStation();
			if (store != null)
			{
				storeString = store.getName() + " [" + store.getId() + "]";
			}
			LOGGER.info("STORE -> " + storeString);

			if (station != null)
			{
				stationString = station.getComputerName() + " [" + station.getStationId() + "]";
			}
			LOGGER.info("STATION -> " + stationString);


			LOGGER.info("GETTING DB CONNECTION FOR MAIN()");


			splash.setTask("Getting connection to Local Database");
			// db is kept because a type 0 station hands it to MainTouchScreen at the end.
			DatabaseAccessLocal db = SmokeUtils.getDB();

			splash.setTask("Getting connection to Global Database");
			if (SmokeUtils.isConnectedToInternet())
			{
				SmokeUtils.getDatabaseGlobal();
			}

			/* E-COMMERCE SITES */
			splash.setTask("Checking status of E-Comm Sites");
			splash.setSubTask("Loading E-Comm Sites");
			// Sites are loaded here, before the station config, but their reachability is checked
			// later and only on a non-suspended station.
			LinkedHashMap<Integer, ECommSite> eCommSites = ECommSiteFactory.getECommSitesAll();
			splash.setSubTask("E-Comm Sites Loaded");

			splash.setTask("Cleaning up Backups");
			boolean forcePurge = false;
			// With forcePurge false, the condition reduces to the main station, so only that
			// station cleans up backups.
			if (station.isMainStation() || (forcePurge && Utils.isThisStationDev()))
			{
				BackupModule.cleanUp(forcePurge);
			}

			splash.setTask("Updating Station Config");

			StationConfig sc = null;
			// When online, the config comes from updateStationConfig; when offline or when that
			// returns null, checkForSuspension below supplies one and applies the offline license
			// rules.
			if (SmokeUtils.isConnectedToInternet())
			{
				LOGGER.info("STATION DATA -> Store ID = " + station.getStoreId() + " | Station ID = " + station.getStationId());
				sc = SmokeUtils.updateStationConfig(station);

			}
			splash.setTask("Checking Station Status");

			String scString = "NULL";
			if (sc != null)
			{
				scString = sc.getDisplayString() + " [getStationIdentifyingString=" + sc.getStationIdentifyingString() + "] [TYPE="
										+ sc.getStationType() + " | " + sc.getStationTypeText() + "] [ID=" + sc.getId() + "] ";
			}
			LOGGER.info("STATION CONFIG -> " + scString);

			if (sc == null)
			{
				// With notify true, a rejected license is also reported through
				// notifyOfSuspendedStation.
				sc = checkForSuspension(true);
			}

			splash.setTask("Removing Expired Admin Password Requests");
			// A null config means no license was confirmed: maintenance, module start and window
			// opening are all skipped, and only syncToolStartup runs.
			if (sc != null)
			{
				removeExpiredAdminPasswordRequests();
				SmokeUtils.checkForMissingDayInformation(null, 30);

				splash.setTask("Updating System with Code Updates");
				runCodeUpdates();

				splash.setTask("Initializing Voice Module...");
				// An outage is logged and reported, not thrown, so startup goes on to the next
				// module; the SMS block below works the same way.
				try
				{
					TW_VoiceModule.init();
				}
				catch (ExceptionSolvitorBAEModuleOutage e1)
				{
					LOGGER.info(e1.getMessageWithOutHTML());
					ModuleFactory.reportOutage(e1, "Main.Constructor()");
				}

				splash.setTask("Initializing SMS Module...");
				try
				{
					SMSModule.init();
				}
				catch (ExceptionSolvitorBAEModuleOutage e)
				{
					LOGGER.info(e.getMessageWithOutHTML());
					ModuleFactory.reportOutage(e, "Main.Constructor()");
				}

				// A suspended station opens no window unless its config is marked dev; the splash
				// keeps the suspension message.
				if (sc.isSuspended() && !sc.isDev())
				{
					splash.setTask("Station is suspended!", "Contact Support!");

					SmokeUtils.notifyOfSuspendedStation(null);
				}
				else
				{
					LOGGER.info("sc.getStationType() = " + sc.getStationType());
					// stationType picks the window below: 0 MainTouchScreen, 1 DialogAdminTools, 2
					// DialogCustomerInterface, 3 DialogWholesaleModuleMain, 4
					// DialogOnlineStoreMaintenanceTool, 5 DialogLoyaltyCreditProgramMain; any
					// other value opens none.
					int stationType = sc.getStationType();
					
					splash.setTask("Clearing Log Files & Trace Logs Older Than 3 Years...");
					ThreadClearLogFilesAndPurgeDataFromDatabase taskClearLogFilesAndTraceLogs = new ThreadClearLogFilesAndPurgeDataFromDatabase();
					// Runs on its own thread so the purge does not hold up the rest of startup.
					new Thread(taskClearLogFilesAndTraceLogs).start();
					
					splash.setTask("Welcome to " + SMoKEMetaData.getSystemName() + "!");

					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					/* CHECK E-COMMERCE SITES STATUS */
					splash.setTask("Checking status of E-Comm Sites");
					splash.setSubTask("Checking Module Status...");

					// Sites are checked only when at least one exists and ModuleFactory allows the
					// module checked here.
					if (eCommSites.size() > 0 && ModuleFactory.allowModuleToBeUsed(8))
					{

						for (ECommSite eCommSite : eCommSites.values())
						{

							splash.setSubTask("Checking " + eCommSite.getName());
							boolean isOnline = ThreadCheckInternet.isECommSiteUp(eCommSite.getId());

							// Each unreachable site gets an error dialog followed by a ten-second
							// countdown, so two down sites add about twenty seconds to startup.
							if (!isOnline)
							{

								splash.setSubTask(eCommSite.getName() + " is down!");
								String address = eCommSite.getWebsiteAddress(true);
								String addressForCheckingNull = eCommSite.getWebsiteAddress(false);

								String error = "Online Store site could not be reached. All Online Store Modules disabled." + "<br><br>" + "Site Address: " + address + "<br><br>" + "Try going to that exact site in your browser.";

								// A null address from getWebsiteAddress(false) means no address is
								// configured, and the not-set-up text replaces the unreachable
								// message.
								if (addressForCheckingNull == null)
								{
									error = "Online Store site is not setup yet.<br><br>"
														+ "Please visit Online Store Settings to configure the store address and login credentials.";
								}

								Utils.showMessageError(error);

								// i runs from 0 to 9, so the splash counts 10, 9, down to 1,
								// sleeping one second per step.
								for (int i = 0; i < 10; i++)
								{
									splash.setTask("Online Store site could not be reached. All Online Store Modules disabled.", "Continue loading in " + (10 - i) + " seconds");
									try
									{
										Thread.sleep(1000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
							}

						}

					}

					splash.setSubTask("Gathering Stats...");
					// Stats are gathered on a background thread only when isGatherStats allows it.
					if (SmokeUtils.isGatherStats())
					{
						TaskForStoreStats taskForStoreStats = new TaskForStoreStats();
						Thread thread = new Thread(taskForStoreStats);
						thread.start();
					}
					splash.setSubTask("Stats Gathered!");

					if (stationType == 1)
					{

						// sets Meta Data info from DB.
						splash.setTask("Initializing Meta Data");
						// Types 1 and 3 reload metadata before closing the splash; the other types
						// open their window without it.
						SMoKEMetaData.reload();

						// remove splash screen and open the admin tools.
						splash.setComplete();

						DialogAdminTools dialog = new DialogAdminTools(null, true);
						dialog.setLocation(0, 0);
						dialog.setVisible(true);

					}
					else if (stationType == 3)
					{

						// sets Meta Data info from DB.
						splash.setTask("Initializing Meta Data");
						SMoKEMetaData.reload();

						// remove splash screen and open the wholesale module.
						splash.setComplete();

						DialogWholesaleModuleMain dialog = new DialogWholesaleModuleMain(null, true);
						dialog.setLocation(100, 100);
						dialog.setVisible(true);
					}
					else if (stationType == 0)
					{

						splash.setComplete();

						MainTouchScreen main = new MainTouchScreen(db);
						main.setIconImage(Utils.getSystemIcon());
					}
					else if (stationType == 2)
					{

						splash.setComplete();

						DialogCustomerInterface dialog = new DialogCustomerInterface();
						dialog.setLocation(0, 0);
						dialog.setVisible(true);
					}
					else if (stationType == 4)
					{

						splash.setComplete();

						try
						{
							// This dialog's constructor can throw ExceptionSmokeBasic, which is
							// shown to the user rather than ending startup.
							DialogOnlineStoreMaintenanceTool dialog = new DialogOnlineStoreMaintenanceTool(null, true);
							dialog.setLocation(0, 0);
							dialog.setVisible(true);
						}
						catch (ExceptionSmokeBasic e)
						{
							Utils.showMessageError(e);

						}
					}
					else if (stationType == 5)
					{

						splash.setComplete();

						DialogLoyaltyCreditProgramMain d = new DialogLoyaltyCreditProgramMain(null);
						d.setLocation(300, 300);
						d.setVisible(true);
					}

				}

			}

			// Runs on every path that passed setup, whether or not a station config was found.
			SmokeUtils.syncToolStartup();
		}
		else
		{
			exit("Setup not complete!","Must setup Store, Station and Owner to continue.");
		}

	}

	private void runCodeUpdates()
	{
		ToroUpdateMethods.runUpdates(splash);
	}

	private void checkDemoMode()
	{
	}

	/**
	 * A development station gets a config built here, unsuspended and last online now, so it
	 * always passes; other stations read theirs from the local database. The config is rejected,
	 * returning null, when it is missing, has no last-online time, was last online over seven days
	 * ago or carries suspension details. A rejection puts the reason on the splash and in an error
	 * dialog, and notify also reports it.
	 */
	private StationConfig checkForSuspension(boolean notify)
	{

		Station station = SmokeUtils.getStation();
		LOGGER.info(station);

		StationConfig sc = null;

		if (SystemAccess.isThisStationDev())
		{
			// development stations get a locally built, always-online config
			Integer id = station.getId();
			int storeId = station.getStoreId();
			int stationId = station.getId();
			boolean isMainStation = ConstantsForDevelopment.ACT_LIKE_MAIN_STATION;
			String description = station.getStationDescription();
			boolean updateAllowed = true;
			String stationType = StationConfig.getStationTypeText(0);
			int currentVersionId = 713;
			boolean suspended = false;
			String suspendedDetails = null;
			DateTime lastOnline = new DateTime();
			String computerModel = null;
			String serialNumber = null;
			String windowsProductKey = null;
			DateTime windowsPurchaseDate = null;
			String windowsPurchaseOrderId = null;
			String windowsPurchaseLocation = null;
			DateTime purchaseDate = null;
			String purchaseLocation = null;
			String purchaseOrderId = null;
			String hbNotes = null;
			sc = new StationConfig(id, storeId, stationId, isMainStation, description, updateAllowed, stationType, currentVersionId, suspended, suspendedDetails, lastOnline,
											computerModel, serialNumber, windowsProductKey, windowsPurchaseDate, windowsPurchaseOrderId, windowsPurchaseLocation, purchaseDate,
											purchaseLocation, purchaseOrderId, hbNotes);

		}
		else
		{

			sc = SmokeUtils.getDB().stationConfigGet(station);

		}
		int x = 7;
		// Example: if started on the 20th, the cutoff is the 13th at the same time of day, so a
		// last-online time on the 12th counts as offline, while the 13th after that hour passes.
		DateTime todayMinusSevenDays = new DateTime().minusDays(x);

		LOGGER.info(sc);
		if (sc != null)
		{
			LOGGER.info(sc.getLastOnline());
			if (sc.getLastOnline() != null)
			{
				LOGGER.info(sc.getLastOnline().isBefore(todayMinusSevenDays));
			}
		}

		String s1 = "";
		String s2 = "Contact Support!";

		// The branches are tested in order, so suspension details only matter for a config that
		// has a last-online time within the last seven days.
		if (sc == null)
		{
			s1 = ("Check Internet Connection! Could not locate license!");
		}
		else if (sc.getLastOnline() == null)
		{
			sc = null;
			s1 = ("License has lost connectivity!");
		}
		else if (sc.getLastOnline().isBefore(todayMinusSevenDays))
		{
			sc = null;
			s1 = ("Station has been offline for over " + x + " days!");
			s2 = ("Reconnect to internet to restore license!");
		}
		else if (sc.getSuspendedDetails() != null)
		{
			// The stored details become the first message line, and they are read before sc is
			// cleared.
			s1 = sc.getSuspendedDetails();
			sc = null;
		}

		if (sc == null)
		{

			String reason = (s1 + "<br><br>" + s2);
			splash.setTask(s1, s2);

			Utils.showMessageError(reason);
			if (notify)
			{
				SmokeUtils.notifyOfSuspendedStation(reason);
			}
		}

		return sc;

	}

	/**
	 * Deletes unused requests older than seven days, passing a cutoff of now minus seven days for
	 * the placeholder, and overwrites the password of every request that has been used.
	 */
	private void removeExpiredAdminPasswordRequests()
	{
		SmokeUtils.getDB().executeUpdateOrDeleteProcessAsTimestamp("delete from adminpasswordrequests where usedUserId is null and requestedDate < ?",
				new DateTime().minusDays(7), null);

		SmokeUtils.getDB().executeUpdateOrDeleteProcessAsTimestamp("update adminpasswordrequests set password = 0000 where usedUserId is not null", null, null);
	}

	/**
	 * Everything after the logo happens inside the Main constructor.
	 */
	public static void main(String[] args)
	{
		ToroLogo.print();
		
		new Main();
	}

	/**
	 * Leaves the message on the splash for four seconds, then ends the process with status -1; it
	 * never returns, so callers need no code after it.
	 */
	private void exit(String messageFirstLine, String messageSecondLine)
	{
		splash.setTask(messageFirstLine, messageSecondLine);
		
		try
		{
			Thread.sleep(4000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		System.exit(-1);
	}

	
}
