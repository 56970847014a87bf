/*
 * Runs a desktop frame that keeps an online store and the local database in step, listing recent
 * online orders on the left and queued stock-quantity updates on the right. The constructor shows
 * a splash screen, builds the fixed-position GUI, then (when a system user is found) confirms this
 * machine is the sync station, exits if another instance is running, and starts the worker
 * threads. Per-site order downloaders, a countdown thread and two inventory threads report back
 * through the callback methods, which update labels, stamp last-sync times in the properties store
 * and feed or drain the item table. The item table acts as a first-in, first-out queue: one thread
 * adds rows and another takes row 0 through getNextWooCommerceItemSync. Shutdown saves the window
 * position for the next launch and hands every thread plus the heartbeat to a progress-bar
 * shutdown task.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.CallbackOnlineStoreSyncTool;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OrderImporter;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.ThreadCountdown;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.ThreadOnlineStoreInventorySyncRetrieveFromDBQueueToTable;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.ThreadOnlineStoreInventorySyncUpdateItemOnSite;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.ThreadOnlineStoreOrderDownloader;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.threads.ThreadContainer;
import com.solvitor.smoke.pos.data.threads.ThreadHeartbeat;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskShuttingDown;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogOnlineStoreSyncTool extends JFrame implements CallbackOnlineStoreSyncTool, CallbackHBTable {

	/**
	 * Local database handle, fetched once per frame and used for the station lookup, order reloads
	 * and re-syncs.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/* RELEASE MODES */
	private static final boolean ALLOW_NEW_SYNC_TO_BE_STARTED_IMMEDIATELY_RELEASE_MODE_EQUALS_false = false;
	/**
	 * When true, startingThreads launches one order downloader per configured online store site;
	 * when false, no downloader starts and orders are not fetched.
	 */
	private static final boolean START_THREAD_DOWNLOAD_ORDERS_RELEASE_MODE_EQUALS_true = true;
	private static final boolean STARTUP_SMS_RELEASE_MODE_EQUALS_true = true;
	/* END RELEASE MODES */

	/**
	 * Generated serial
	 */
	private static final long serialVersionUID = -8075795812852083575L;

	/**
	 * Launch the application.
	 */
	public static void main(String... args) {

		boolean resetDatesImmediately = false;
		if (resetDatesImmediately) {
			Utils.showMessageWarning(SmokeUtils.getActiveWindow(),
					"RELEASE MODE IS OFF.<br><br>RESETTING DATES SO IT THINKS IT CAN LOAD IMMEDIATELY!<br><br>CONTACT SUPPORT IMMEDIATELY!");
			DateTime dt = new DateTime().minusMinutes(2);
			SMoKEProperties.setValue("ONLINE_STORE_SYNC_LAST_ITEM", dt.getMillis());
			SMoKEProperties.setValue("ONLINE_STORE_SYNC_LAST_ORDER", dt.getMillis());
		}

		// The constructor does all setup, thread start-up included, before the frame is shown
		// here.
		DialogOnlineStoreSyncTool d = new DialogOnlineStoreSyncTool();
		d.setVisible(true);
	}

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Number of days of orders the order table shows; starts at 7, is replaced by the interval
	 * property when that is present, and can be changed at run time through settings().
	 */
	private Integer days = 7;
	/**
	 * Static, so the heartbeat reference is shared by every instance; checkForUpdate and
	 * shutdownThreads both read it.
	 */
	private static ThreadHeartbeat threadHeartbeat = null;
	/**
	 * Order downloader per online store site, keyed by the site id, so each can be paused, resumed
	 * and shut down together.
	 */
	private HashMap<Integer, ThreadOnlineStoreOrderDownloader> threadOrderDownloader = new HashMap<Integer, ThreadOnlineStoreOrderDownloader>();
	private ThreadCountdown threadCountdown = null;
	private ThreadOnlineStoreInventorySyncRetrieveFromDBQueueToTable threadOnlineStoreInventorySyncRetrieveFromDBQueueToTable = null;
	private ThreadOnlineStoreInventorySyncUpdateItemOnSite threadUpdateItemOnSite = null;

	private HBLabel lblStatusItemsToSync = new HBLabel(true, "<center>0 Items to be Synced");
	/**
	 * Created at field initialisation, so the splash appears before the constructor body runs; the
	 * constructor's last step marks it complete.
	 */
	protected SplashScreen splash = new SplashScreen(true);

	private HBPanel contentPane;
	private HBLabel lblStatus = new HBLabel(true, "<center>Hi there<br>my friend!");
	private HBLabel lblLastSyncTimeOrders = new HBLabel();
	private HBLabel lblNextSyncTime = new HBLabel();
	private HBLabel lblLastSyncTimeItems = new HBLabel("Waiting on items to sync...");
	private HBLabel lblCurrentJob = new HBLabel(true, "<center>We are about<br>to sync your<br>Online Store inventory!");
	private int fontSize = 90;
	private HBLabel lblTitle = new HBLabel("TORO SYNC");
	private String sysName = "TORO";
	private HBTable tableOrders;
	private HBTable tableItemSync;
	private HBPanel panel;

	public DialogOnlineStoreSyncTool() {
		HBUser u = null;
		boolean editingGUIinDevMode = false;
		if (!editingGUIinDevMode) {
			u = (HBUser) SystemAccess.getSolvitorBAEUser();
			sysName = SMoKEMetaData.getSystemName();
		}

		// A missing property gives null, which falls back to 7 days below.
		days = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ONLINE_STORE_SYNC_TOOL_ORDERS_INTERVAL");
		if (days == null) {
			days = 7;
		}

		splash.setTask("Welcome to " + sysName + " Online Sync Tool!");
		try {
			// Holds the welcome text on the splash for 1.5 seconds before any work starts.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		splash.setTask("Building User Interface...");
		buildGUI(u);
		setupGUI();

		splash.setTask("Setting up " + sysName + " Online Sync Tool...");
		// With no system user, setup() is skipped, so no station check, no single-instance check
		// and no worker threads run; only the GUI is built.
		if (u != null) {
			setup();
		}

		if (SMSReady.checkModule()) {
			splash.setTask("Initializing SMS Module...");
			try {
				SMSModule.init();
			} catch (ExceptionSolvitorBAEModuleOutage e) {
				for (int i = 0; i < 10; i++) {
					splash.setTask(e.getMessage() + " [" + (10 - i) + "]");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		splash.setComplete();
	}

	@Override
	public void checkForUpdate() {
		if (threadHeartbeat != null) {
			if (!threadHeartbeat.isComplete()) {
				// Check update status
				boolean updateNeeded = threadHeartbeat.isUpdateNeeded();
				if (updateNeeded) {
					Utils.showMessageWarning(this,
							"An update is available!<br><br>Updates are VERY important with the SYNC TOOL.<br><br>If you delay, you can cause issues with Online Orders.<br><br>To do an update, shutdown this tool and update from the POS or Dashboard.<br><br>Once the update is complete, start the SYNC TOOL again.");
				}
			}
		}
	}

	private void setupGUI() {
		// Closing through the window frame does nothing; the Shutdown button is the way out, so
		// threads are stopped and the position saved.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		this.setIconImage(SMoKEDialog.WINDOW_ICON);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);

		lblNextSyncTime.setFontColorToYellow();
	}

	private void setup() {
		// Order matters: the station check and the single-instance check can each end the process
		// with System.exit(-1) before any thread is started.
		splash.setTask("Checking to see if TORO SYNC is already running...");

		lblTitle.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(fontSize));
		checkSyncStation();
		checkForSyncToolAlreadyRunning();
		updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
		startingThreads();
	}

	private void startingThreads() {
		if (START_THREAD_DOWNLOAD_ORDERS_RELEASE_MODE_EQUALS_true) {
			splash.setTask("Starting Online Store Sync Tool - Order Downloader Thread...");
			// Each site gets its own thread named with the shared unique name and is stored in
			// threadOrderDownloader so resyncOrder and shutdownThreads can reach it.
			for (ECommSite ws : ECommSiteFactory.getECommSitesAll().values()) {
				ThreadOnlineStoreOrderDownloader threadOnlineStoreOrderDownloader = new ThreadOnlineStoreOrderDownloader(ws.getId(), this);
				Thread t1 = new Thread(threadOnlineStoreOrderDownloader);
				t1.setName(ThreadOnlineStoreOrderDownloader.THREAD_UNIQUE_NAME);
				t1.start();

				threadOrderDownloader.put(ws.getId(), threadOnlineStoreOrderDownloader);

				updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
			}
		}

		splash.setTask("Starting Online Store Sync Tool - Countdown Thread...");
		// Started after the downloaders; updateOrderSyncingInformation passes it the next sync
		// time, and the countdown reports back through updateNextSyncLabel.
		threadCountdown = new ThreadCountdown(this);
		Thread t2 = new Thread(threadCountdown);
		t2.setName("THREAD - Online Store Sync Tool - Countdown");
		t2.start();

		updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");

		splash.setTask("Starting Online Store Sync Tool - Item Syncer Thread...");
		// Producer side of the item queue: this thread feeds items into the frame through
		// addItemToQueue and addItemsToQueue.
		threadOnlineStoreInventorySyncRetrieveFromDBQueueToTable = new ThreadOnlineStoreInventorySyncRetrieveFromDBQueueToTable(this);
		Thread t3 = new Thread(threadOnlineStoreInventorySyncRetrieveFromDBQueueToTable);
		t3.setName(ThreadOnlineStoreInventorySyncRetrieveFromDBQueueToTable.THREAD_UNIQUE_NAME);
		t3.start();

		// Consumer side of the item queue: this thread pulls items one at a time through
		// getNextWooCommerceItemSync.
		threadUpdateItemOnSite = new ThreadOnlineStoreInventorySyncUpdateItemOnSite(this);
		Thread t4 = new Thread(threadUpdateItemOnSite);
		t4.setName(ThreadOnlineStoreInventorySyncUpdateItemOnSite.THREAD_UNIQUE_NAME);
		t4.start();

		splash.setTask("Starting Online Store Sync Tool Heartbeat.....");
		threadHeartbeat = new ThreadHeartbeat(true);
		// The heartbeat is kept running until the shutdown task stops it; checkForUpdate asks it
		// whether an update is needed.
		threadHeartbeat.doNotShutdownAutomatically();
		Thread heartbeatThread = new Thread(threadHeartbeat);
		heartbeatThread.setName(ThreadHeartbeat.NAME);
		heartbeatThread.start();

		splash.setTask("Starting Online Store Sync Tool - All Threads Executed...");

	}

	private void updateSyncTime(String propName) {
		// Stores the current time in milliseconds under the given property name, overwriting the
		// previous value.
		SMoKEProperties.setValue(propName, System.currentTimeMillis());
	}

	private void checkForSyncToolAlreadyRunning() {
		// A non-null result means another instance was found; the number is the wait in seconds
		// quoted twice in the error message.
		Integer seconds = SmokeUtils.syncToolIsAlreadyRunning();
		if (seconds != null) {
			// Another instance of Sync Tool was found
			LOGGER.info("NOT STARTING ANOTHER");
			Utils.showMessageError(
					"TORO SYNC could not be started.<br><br>"
							+ "It appears as though TORO SYNC is already running.<br><br>"
							+ "If you are trying to start it up manually, try again in " + seconds + " seconds.<br><br>"
							+ "If you just started up TORO, then verify TORO SYNC is running.<br>"
							+ "If so, you can ignore this message.<br>"
							+ "If not, try to manually start TORO SYNC in " + seconds + " seconds.");
			System.exit(-1);
		}
		LOGGER.info("STARTING UP SYNC TOOL!");
	}

	private void checkSyncStation() {
		// When this machine is not the sync station, the user is asked whether it should become
		// one; declining, or a failed registration, ends the process.
		boolean syncStation = SmokeUtils.isSyncStation();
		if (!syncStation) {
			Integer syncStationId = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_SYNC_STATION_ID");

			String s = "";
			// The current station's name, computer name and id are shown only when the property is
			// set and the station is found in the database; otherwise s stays empty.
			if (syncStationId != null) {
				Station station = db.stationGetByDatabaseId(syncStationId);

				if (station != null) {
					s = "<br><br>Current Sync Station: " + station.getStationName() + " | " + station.getComputerName()
							+ " [" + station.getId() + "]";
				}
			}

			int fb = Utils.getUserResponseYesOrNo(this, "Sync Station?",
					"Would you like for this to be the new Sync Station?" + s);
			if (fb == JOptionPane.YES_OPTION) {
				// A non-empty s means another station was registered, so the user is warned that
				// running the tool on both can duplicate orders.
				if (s.length() > 0) {
					Utils.showMessageWarning(this,
							"Before clicking OK, please be sure that the current Sync Station is not running the Sync Tool!<br><br>"
									+ "Having both stations run the tool can result in duplicate orders." + s);
				}

				// The registration result replaces the flag, so a failed registration still leads
				// to the exit below.
				syncStation = SmokeUtils.setSyncStation();
			}

		}

		if (!syncStation) {
			Utils.showMessageError("This is not the registered Sync Station.");
			System.exit(-1);
		}
	}

	protected void shutdownThreads() {
		LOGGER.info("SHUTTING DOWN THREADS");
		// The window position is saved here and read back by buildGUI on the next launch.
		int x = (int) this.getBounds().getX();
		int y = (int) this.getBounds().getY();
		SMoKEProperties.setValue("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_X", x);
		SMoKEProperties.setValue("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_Y", y);

		ThreadContainer threadContainer = new ThreadContainer();
		// All per-site downloaders and the three single worker threads go into one container; the
		// heartbeat is passed to the task separately.
		for (ThreadSolvitorBAEInterface t : threadOrderDownloader.values()) {
			threadContainer.addThread(t);
		}
		threadContainer.addThread(threadCountdown);
		threadContainer.addThread(threadUpdateItemOnSite);
		threadContainer.addThread(threadOnlineStoreInventorySyncRetrieveFromDBQueueToTable);

		TaskShuttingDown task = new TaskShuttingDown(threadContainer, threadHeartbeat);

		// The progress dialog runs the shutdown task that stops the collected threads and the
		// heartbeat.
		DialogProgressBar d = new DialogProgressBar(null, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Builds and lays out the GUI components of the frame.
	 */
	private void buildGUI(HBUser u) {
		setTitle(sysName + " Online Store Sync Tool");
		lblTitle.setText(sysName + " SYNC");

		setBounds(0, 0, 1243, 557);
		Rectangle b = getBounds();
		// Missing saved coordinates give a default placement at the top right of a 1920-pixel-wide
		// screen: 1920 - 1243 - 3 = 674 for x, 0 for y.
		Integer x = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_X");
		Integer y = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_Y");
		if (x == null) {
			x = 1920 - (int) b.getWidth() - 3;
		}
		if (y == null) {
			y = 0;
		}
		b.setLocation(x, y);
		setBounds(b);
		contentPane = new HBPanel(new Object());
		// Null layout: every component below is placed by its absolute bounds, so moving one means
		// adjusting its setBounds call.
		contentPane.setLayout(null);

		setContentPane(contentPane);

		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(20, 11, 1181, 90);
		contentPane.add(lblTitle);

		panel = new HBPanel("Order Syncing");
		panel.setLayout(null);
		panel.setBounds(20, 100, 588, 335);
		contentPane.add(panel);

		lblLastSyncTimeOrders.setBounds(10, 299, 568, 25);
		panel.add(lblLastSyncTimeOrders);
		lblLastSyncTimeOrders.setHorizontalAlignment(SwingConstants.CENTER);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 84, 546, 181);
		panel.add(scrollPane);

		// The user passed in may be null when no system user was found.
		HBTableMetaData data = WooCommerceOrder.getMetaData(u, this, WooCommerceOrder.MDI_BASIC_SIMPLE);
		tableOrders = new HBTable(data);

		// Right-click menu entry on the order table that runs resyncOrder for the selected row.
		JMenuItem menuItem = new JMenuItem("Re-sync Order");
		menuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				resyncOrder();
			}

		});

		tableOrders.appendMenuItem(menuItem);

		scrollPane.setViewportView(tableOrders);

		lblNextSyncTime.setBounds(10, 270, 568, 25);
		panel.add(lblNextSyncTime);
		lblNextSyncTime.setHorizontalAlignment(SwingConstants.CENTER);

		HBButton btnAdjust = new HBButton("Settings");
		btnAdjust.setButtonTypeSettings();
		btnAdjust.setBorderWidth(2);
		btnAdjust.setFontSize(12);
		btnAdjust.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settings();
			}
		});
		btnAdjust.setBounds(515, 27, 51, 51);
		panel.add(btnAdjust);
		lblStatus.setBounds(10, 24, 568, 54);
		panel.add(lblStatus);
		lblStatus.setText(true, "<center>Hi there!<br>Connecting to Online Store...");
		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);

		HBPanel panel2 = new HBPanel("Item QOH Syncing");
		panel2.setLayout(null);
		panel2.setBounds(618, 100, 588, 335);
		contentPane.add(panel2);

		lblLastSyncTimeItems.setHorizontalAlignment(SwingConstants.CENTER);
		lblLastSyncTimeItems.setBounds(10, 299, 568, 25);
		panel2.add(lblLastSyncTimeItems);

		lblCurrentJob.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentJob.setBounds(10, 24, 568, 54);
		panel2.add(lblCurrentJob);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(20, 84, 546, 181);
		panel2.add(scrollPane_1);

		tableItemSync = new HBTable(WooCommerceItemSync.getMetaData(u, this, WooCommerceItemSync.MDI_BASIC));
		scrollPane_1.setViewportView(tableItemSync);

		lblStatusItemsToSync.setBounds(10, 270, 568, 25);
		panel2.add(lblStatusItemsToSync);
		lblStatusItemsToSync.setHorizontalAlignment(SwingConstants.CENTER);

		HBButton btnNewButton = new HBButton("Shutdown");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shutdownThreads();
			}
		});
		btnNewButton.setBounds(81, 446, 1123, 47);
		contentPane.add(btnNewButton);

		HBButton btnAutoStart = new HBButton("Auto<br>Start");
		btnAutoStart.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				autoStart();
			}

		});

		btnAutoStart.setFontSize(12);
		btnAutoStart.setSmallButton();
		btnAutoStart.setBounds(20, 446, 51, 47);
		contentPane.add(btnAutoStart);
	}

	protected void autoStart() {
		// Opens the local install folder and a help page in the default browser so the user can
		// set up automatic start.
		Utils.openAFileWithSystemDefaultProgram("C:/SolvitorBAE/");
		Utils.launchWebsite(this, "https://pos-vendor.example/synctoolautostart/");
	}

	protected void resyncOrder() {
		// Access rests on the user found under this fixed id; when none is found, the method
		// returns silently with no message.
		HBUser u = SystemAccess.getUser(-2060739342);
		if (u != null) {
			boolean allowed = SystemAccess.userIsDev(u.getId());

			if (allowed) {
				HBObject hbo = tableOrders.getSelectedObject();
				if (hbo != null) {
					Utils.setWaitCursor(this);
					// We need to pause the threads for the instance the order is resynced
					for (ThreadOnlineStoreOrderDownloader t : threadOrderDownloader.values()) {
						t.pause();
					}

					WooCommerceOrder wooCommerceOrder = (WooCommerceOrder) hbo;
					WooCommerceAPI woo = new WooCommerceAPI(wooCommerceOrder.getECommSiteId());
					OrderImporter.resyncOrder(db, woo, wooCommerceOrder, u);

					// The order is re-read from the database by its store id, so the row shows
					// what the re-sync stored rather than the object that was selected.
					wooCommerceOrder = db.wooCommerceOrderGet(wooCommerceOrder.getWooCommerceId());
					wooCommerceOrder.dontAllowTransactionToBeOpenedViaRightClick();
					tableOrders.updateSelectedRow(wooCommerceOrder);

					for (ThreadOnlineStoreOrderDownloader t : threadOrderDownloader.values()) {
						t.go();
					}
					Utils.setDefaultCursor(this);
					Utils.showMessageInformation("Online Order #" + wooCommerceOrder.getWooCommerceId() + " Synced!");
				}
			} else {
				Utils.showMessageError("Access only allowed for TORO Development Team.");
			}
		}
	}

	protected void settings() {
		// Offers the current days value as the starting input.
		DialogIntegerInput d = new DialogIntegerInput((HBUser) SystemAccess.getSolvitorBAEUser(),
				"Number of Days of Orders to Display", "How many days of orders do you want to display", null, 1, null,
				days);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		Integer newDays = d.getInputtedInteger();
		// A null result, such as a cancelled dialog, or an unchanged value leaves the table as it
		// is; only a new value reloads it.
		if (newDays != null) {
			if (!newDays.equals(days)) {
				days = newDays;

				syncTable();
			}
		}
	}

	@Override
	public void updateOrderSyncingStatus(String status) {
		lblStatus.setText(true, "<center>" + status);
	}

	@Override
	public void updateOrderSyncingInformation(String status, int newOrders, DateTime nextSync,
			DateTime lastCompletedSync) {
		// Shows the status first; if a completed sync time is given, the status is replaced below
		// by the order count.
		lblStatus.setText(true, "<center>" + status);

		if (nextSync != null) {
			// The countdown thread receives the next sync time only when one is provided.
			threadCountdown.setNextSync(nextSync);
		}

		if (lastCompletedSync != null) {
			lblLastSyncTimeOrders
					.setText("Last Completed Sync: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
							.format(lastCompletedSync.getMillis()));

			updateSyncTime("ONLINE_STORE_SYNC_LAST_ORDER");

			lblStatus.setText("<center>" + tableOrders.getRowCount() + " Online Orders in last " + days + " days.");
		}

		boolean timeForRefresh = doesTableNeedRefreshed();
		LOGGER.info("timeForRefresh = " + timeForRefresh);

		if (isVisible()) {
			// Reloads are skipped while the frame is hidden; otherwise they happen when the table
			// is empty, when new orders arrived, or when the last reload is over 10 seconds old.
			if (tableOrders.getRowCount() == 0 || newOrders > 0 || timeForRefresh) {
				// The whole table is reloaded so order status changes are shown too, on the event
				// thread, as the downloaders call back from threads of their own
				SwingUtilities.invokeLater(this::syncTable);
			}
		}
	}

	/**
	 * True when the last reload is more than 10 seconds old: a reload at 12:00:00 checked at
	 * 12:00:15 compares against 12:00:05, so it is due.
	 */
	private boolean doesTableNeedRefreshed() {
		DateTime now = DateTime.now().minusSeconds(10);
		return lastOrderTableRefreshDateTime.isBefore(now);
	}

	/**
	 * Starts at construction time, so no time-based refresh is due during the first 10 seconds.
	 */
	private DateTime lastOrderTableRefreshDateTime = new DateTime();

	/**
	 * Rebuilds the order table from the database with orders whose creation date falls in the last
	 * days days, then resets the refresh timestamp read by doesTableNeedRefreshed.
	 */
	private void syncTable() {
		// Start online orders creation date -> back 'x' days
		DateTime start = new DateTime().minusDays(days);
		// Orders arrive in the map's insertion order, so the table keeps the order the database
		// query returns.
		LinkedHashMap<Integer, WooCommerceOrder> orders = db.wooCommerceOrdersGet(null, null, null, null, start, null);
		int count = 0;

		tableOrders.clear();
		for (WooCommerceOrder wooCommerceOrder : orders.values()) {
			LOGGER.info(count + "/" + orders.size() + " -> Order #" + wooCommerceOrder.getWooCommerceId());
			// Opening a transaction by right-clicking a row is turned off for every order listed
			// here, as in resyncOrder.
			wooCommerceOrder.dontAllowTransactionToBeOpenedViaRightClick();
			tableOrders.addRow(wooCommerceOrder);
			count++;
		}

		lblStatus.setText("<center>" + tableOrders.getRowCount() + " Online Orders in last " + days + " days.");
		lastOrderTableRefreshDateTime = new DateTime();
	}

	@Override
	public void updateNextSyncLabel(Integer secondsUntil) {
		// Null, zero or a negative count blanks the label; 45 shows "Next Sync in 45 seconds...".
		if (secondsUntil != null && secondsUntil > 0) {
			lblNextSyncTime.setText("Next Sync in " + secondsUntil + " seconds...");
		} else {
			lblNextSyncTime.setText("");
		}
	}

	@Override
	public void itemsNeedingSynced(int count) {
		// Stamps the label and the item-sync property with the current time.
		lblLastSyncTimeItems
				.setText("Last Completed Sync: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
						.format(System.currentTimeMillis()));

		updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
	}

	@Override
	public void itemCurrentlySyncing(String eCommSiteName, String name, Integer qoh) {
		// Clears first, so a null name leaves the label blank; itemSynced relies on this by
		// passing all nulls.
		lblCurrentJob.setText("");

		if (name != null) {
			lblCurrentJob.setText(true,
					"<center>" + eCommSiteName + "<br>" + name + "<br>Syncing QOH to " + qoh);
		}
	}

	/**
	 * The table callback interface needs these handlers; selecting, clicking, double-clicking or
	 * dropping rows triggers no action here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void addItemToQueue(WooCommerceItemSync wcis) {
		// Adds one queued item at the end of the table without updating the count label.
		tableItemSync.addRow(wcis);
	}

	/**
	 * The label reflects the item table's current row count, so it must be called after every add
	 * or remove.
	 */
	private void updateSyncLabel() {
		String s = tableItemSync.getRowCount() + " Items to be Synced";
		lblStatusItemsToSync.setText(s);
	}

	@Override
	public void addItemsToQueue(Collection<WooCommerceItemSync> items) {
		for (WooCommerceItemSync item : items) {
			tableItemSync.addRow(item);
			// The label is refreshed after each added row, so with three items it reads 1, 2 and
			// then 3.
			updateSyncLabel();
		}
	}

	@Override
	public WooCommerceItemSync getNextWooCommerceItemSync() {
		// Takes the oldest queued item from row 0 and removes it, giving first-in, first-out
		// order: with three rows queued, the first is returned and the label then reads "2 Items
		// to be Synced".
		WooCommerceItemSync wcis = null;

		int count = tableItemSync.getRowCount();
		if (count > 0) {
			LOGGER.info("ITEMS IN SYNC TABLE = " + count);
			HBObject hbo = tableItemSync.getObject(0);
			if (hbo != null) {
				wcis = (WooCommerceItemSync) hbo;
				tableItemSync.removeRow(0);
				updateSyncLabel();
			}
		}

		// An empty table, or a null object in row 0, returns null after calling itemSynced, which
		// marks the queue as drained.
		if (wcis == null) {
			itemSynced();
		}

		return wcis;
	}

	@Override
	public void itemSynced() {
		// Stamps the completion time on the label and in the item-sync property and clears the
		// current-job label through itemCurrentlySyncing's null path.
		lblLastSyncTimeItems
				.setText("Last Completed Sync: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
						.format(System.currentTimeMillis()));
		itemCurrentlySyncing(null, null, null);

		updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
	}

}
