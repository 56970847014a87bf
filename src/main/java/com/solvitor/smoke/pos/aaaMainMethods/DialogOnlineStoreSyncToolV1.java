/*
 * Runs the online store sync as a fixed-size Swing window. The constructor shows a splash screen
 * and builds the window. When a system user is returned, it also confirms this machine is the sync
 * station, exits if another instance is running, and starts the worker threads: one order
 * downloader and one inventory syncer per e-commerce site, a countdown thread and a heartbeat
 * thread. Those threads report back through the callback methods below, which update labels, pass
 * the next sync time to the countdown, stamp last-sync properties and refill the order table. The
 * Shutdown button saves the window position and hands every thread to a progress dialog that stops
 * them.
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
import com.solvitor.modules.onlineStoreOrderIntegrationModule.ThreadOnlineStoreInventorySyncRetrieveAndSync;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.ThreadOnlineStoreOrderDownloader;
import com.solvitor.modules.smsModule.SMSModule;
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

public class DialogOnlineStoreSyncToolV1 extends JFrame  implements CallbackOnlineStoreSyncTool, CallbackHBTable
{
	/**
	 * With the local flag set to false the guarded block always runs: it warns, then moves both
	 * last-sync properties back two minutes before opening the window.
	 */
	public static void main(String... args)
	{	
		boolean editingGUIinDevMode = false;
		if (!editingGUIinDevMode)
		{
			Utils.showMessageWarning(SmokeUtils.getActiveWindow(), "RELEASE MDOE IS OFF. RESETTING DATES!");
			// For example, a start at 12:00:00 stores the epoch millis of 11:58:00 under both
			// property keys.
			DateTime dt = new DateTime().minusMinutes(2);
			SMoKEProperties.setValue("ONLINE_STORE_SYNC_LAST_ITEM",  dt.getMillis());
			SMoKEProperties.setValue("ONLINE_STORE_SYNC_LAST_ORDER",  dt.getMillis());
		}
		
		DialogOnlineStoreSyncToolV1 d = new DialogOnlineStoreSyncToolV1();
		d.setVisible(true);
	}

	/**
	 * How many days back the order table reaches; the constructor may replace it from a property,
	 * and the Adjust dialog may change it later.
	 */
	private Integer days = 7;

	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private static final long serialVersionUID = -770182018667482141L;
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Static, so it is shared across instances; it stays null until startingThreads creates it,
	 * which checkForUpdate guards against.
	 */
	private static ThreadHeartbeat threadHeartbeat = null;
	/**
	 * Keyed by e-commerce site id, one downloader per site; resyncOrder pauses and resumes every
	 * entry, and shutdownThreads stops them all.
	 */
	private HashMap<Integer,ThreadOnlineStoreOrderDownloader> threadOrderDownloader = new HashMap<Integer,ThreadOnlineStoreOrderDownloader>();
	/**
	 * Null until startingThreads creates it; updateOrderSyncingInformation forwards each non-null
	 * next-sync time to it.
	 */
	private ThreadCountdown threadCountdown = null;
	private HashMap<Integer, ThreadOnlineStoreInventorySyncRetrieveAndSync> threadsItemSyncer = new HashMap<Integer, ThreadOnlineStoreInventorySyncRetrieveAndSync>();

	protected SplashScreen splash = new SplashScreen(true);
	
	private HBPanel contentPane;
	
	private HBLabel lblStatus = new HBLabel(true, "<center>Hi there<br>my friend!");
	private HBLabel lblLastSyncTimeOrders = new HBLabel();
	private HBLabel lblItemsNeedingSynced = new HBLabel("0");
	private HBLabel lblNextSyncTime = new HBLabel();
	private HBLabel lblLastSyncTimeItems = new HBLabel();
	private HBLabel lblCurrentJob = new HBLabel();
	/**
	 * Point size used for the title font once setup runs.
	 */
	private int fontSize = 90;
	private HBLabel lblTitle = new HBLabel("TORO SYNC");
	private String sysName = "TORO"; 
	private HBTable table;
	private HBPanel panel;
	
	/**
	 * Order of startup: read the day window, build and style the GUI, start the sync machinery
	 * only when a user was returned, then initialise SMS, with the splash updated at each step.
	 */
	public DialogOnlineStoreSyncToolV1()
	{
		HBUser u = null;
		boolean editingGUIinDevMode = false;
		if (!editingGUIinDevMode)
		{
			u = (HBUser) SystemAccess.getSolvitorBAEUser();
			sysName = SMoKEMetaData.getSystemName(); 
		}
		
		// A missing property yields null, which falls back to the 7-day default below.
		days = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ONLINE_STORE_SYNC_TOOL_ORDERS_INTERVAL");
		if (days == null)
		{
			days = 7;
		}
		
		splash.setTask("Welcome to " + sysName + " Online Sync Tool!");
		try
		{
			// Keeps the welcome message on the splash for 1.5 seconds before building starts.
			Thread.sleep(1500);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		splash.setTask("Building User Interface...");
		buildGUI(u);
		setupGUI();
		
		
		splash.setTask("Setting up " + sysName + " Online Sync Tool...");
		// Without a user the window is built but no station check, instance check or thread start
		// happens.
		if (u != null)
		{
			setup();
		}
		
		
		splash.setTask("Initializing SMS Module...");
		try
		{
			SMSModule.init();
		}
		catch (ExceptionSolvitorBAEModuleOutage e)
		{
			// On a module outage the splash counts down before startup continues: i=0 shows [10],
			// i=9 shows [1], about one second apart.
			for (int i=0; i < 10; i++)
			{
				splash.setTask(e.getMessage() + " [" + (10-i) + "]");
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		
		// Marks the splash done only after every step above, including the SMS wait, has finished.
		splash.setComplete();
	}
	
	@Override
	public void checkForUpdate()
	{
		// Asks the heartbeat only while it exists and is still running; otherwise no warning can
		// appear.
		if (threadHeartbeat != null && !threadHeartbeat.isComplete())
		{
			boolean updateNeeded = threadHeartbeat.isUpdateNeeded();
			if (updateNeeded)
			{
				Utils.showMessageWarning(this, "An update is available!"
						+ "<br><br>Updates are VERY important with the SYNC TOOL.<br>"
						+ "<br>If you delay, you can cause issues with Online Orders."
						+ "<br><br>To do an update, shutdown this tool and update from the POS or Dashboard."
						+ "<br><br>Once the update is complete, start the SYNC TOOL again."
						);
			}
		}
	}

	private void setupGUI()
	{
		// The close control does nothing, so the Shutdown button is the route to stopping the
		// threads.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setIconImage(SMoKEDialog.WINDOW_ICON);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		
		lblItemsNeedingSynced.setFontSize(70);
		
		lblNextSyncTime.setFontColorToYellow();
	}
	
	/**
	 * The station check and the single-instance check can both exit the process, and they run
	 * before any thread is started, so a rejected instance never starts syncing.
	 */
	private void setup()
	{
		splash.setTask("Checking to see if TORO SYNC is already running...");
		lblTitle.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(fontSize));
		checkSyncStation();
		checkForSyncToolAlreadyRunning();
		updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
		
		startingThreads();
	}
	
	private void startingThreads()
	{
		splash.setTask("Starting Online Store Sync Tool - Order Downloader Thread...");
		// First pass over the sites: each downloader is started on its own thread and stored under
		// its site id for later pause, resume and shutdown.
		for (ECommSite ws : ECommSiteFactory.getECommSitesAll().values())
		{
			ThreadOnlineStoreOrderDownloader threadOnlineStoreOrderDownloader = new ThreadOnlineStoreOrderDownloader(ws.getId(), this);
			Thread downloaderThread = new Thread(threadOnlineStoreOrderDownloader);
			// All downloader threads get the same name, whatever the site.
			downloaderThread.setName(ThreadOnlineStoreOrderDownloader.THREAD_UNIQUE_NAME);
			downloaderThread.start();
			threadOrderDownloader.put(ws.getId(), threadOnlineStoreOrderDownloader);
			updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
		}

		
		splash.setTask("Starting Online Store Sync Tool - Countdown Thread...");
		threadCountdown = new ThreadCountdown(this);
		Thread countdownThread = new Thread(threadCountdown);
		countdownThread.setName("THREAD - Online Store Sync Tool - Countdown");
		countdownThread.start();
		updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
		
		splash.setTask("Starting Online Store Sync Tool - Item Syncer Thread...");
		// Second pass over the sites, fetched again from the factory, starting one inventory
		// syncer per site, with the site address shown on the splash.
		for (ECommSite ws : ECommSiteFactory.getECommSitesAll().values())
		{
			splash.setSubTask(ws.getWebsiteAddress(false));
			ThreadOnlineStoreInventorySyncRetrieveAndSync threadOnlineStoreInventorySyncRetrieveAndSync = new ThreadOnlineStoreInventorySyncRetrieveAndSync(ws.getId(),this);
			Thread itemSyncerThread = new Thread(threadOnlineStoreInventorySyncRetrieveAndSync);
			itemSyncerThread.setName(ThreadOnlineStoreInventorySyncRetrieveAndSync.THREAD_UNIQUE_NAME);
			itemSyncerThread.start();
			threadsItemSyncer.put(ws.getId(),threadOnlineStoreInventorySyncRetrieveAndSync);
			updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
		}
		
		splash.setTask("Starting Online Store Sync Tool Heartbeat.....");
		// The heartbeat is told not to shut down automatically; shutdownThreads passes it to the
		// shutdown task separately from the container.
		threadHeartbeat = new ThreadHeartbeat(true);
		threadHeartbeat.doNotShutdownAutomatically();
		Thread heartbeatThread = new Thread(threadHeartbeat);
		heartbeatThread.setName(ThreadHeartbeat.NAME);
		heartbeatThread.start();

		splash.setTask("Starting Online Store Sync Tool - All Threads Executed...");
	}
	
	/**
	 * Stores the current epoch millis under the given property key.
	 */
	private void updateSyncTime(String propName)
	{
		SMoKEProperties.setValue(propName, System.currentTimeMillis());
	}
	
	private void checkForSyncToolAlreadyRunning()
	{
		// A null result means no running instance was found; otherwise the value is the wait, in
		// seconds, quoted to the user before the process exits with -1.
		Integer seconds = SmokeUtils.syncToolIsAlreadyRunning();
		if (seconds != null)
		{
			LOGGER.info("NOT STARTING ANOTHER");
			Utils.showMessageError("TORO SYNC could not be started.<br>"
					+ "<br>It appears as though TORO SYNC is already running."
					+ "<br>"
					+ "<br>If you are trying to start it up manually, try again in " + seconds + " seconds."
					+ "<br>"
					+ "<br>If you just started up TORO, then verify TORO SYNC is running."
					+ "<br>If so, you can ignore this message."
					+ "<br>If not, try to manually start TORO SYNC in " + seconds +  " seconds."
					);
			System.exit(-1);
		}
		else
		{
			LOGGER.info("GOOD TO GO");
		}
	}
	
	/**
	 * If this machine is not the sync station, the user is offered the role. The current station's
	 * details are shown when the property is set and its database row exists. The result of
	 * setSyncStation decides whether startup continues; answering no, or a failed takeover, ends
	 * the process with -1.
	 */
	private void checkSyncStation()
	{
		boolean syncStation = SmokeUtils.isSyncStation();
		if (!syncStation)
		{
			Integer syncStationId = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_SYNC_STATION_ID");
			String stationText = "";
			if (syncStationId != null)
			{
				Station station = db.stationGetByDatabaseId(syncStationId);
				if (station != null)
				{
					stationText = "<br><br>Current Sync Station: " + station.getStationName() + " | " + station.getComputerName() + " [" + station.getId() + "]";  
				}
			}
			
			int userResponse = Utils.getUserResponseYesOrNo(this, "Sync Station?", "Would you like for this to be the new Sync Station?" + stationText);
			if (userResponse == JOptionPane.YES_OPTION)
			{
				// stationText is non-empty only when a registered station record was found, so the
				// duplicate-order warning appears only when another station is known.
				if (stationText.length() > 0)
				{
					Utils.showMessageWarning(this, "Before clicking OK, please be sure that the current Sync Station is not running the Sync Tool!<br><br>Having both stations run the tool can result in duplicate orders." + stationText);
				}
				syncStation = SmokeUtils.setSyncStation();
			}
		}
		
		if (!syncStation)
		{
			Utils.showMessageError("This is not the registered Sync Station.");
			System.exit(-1);
		}
	}
	
	protected void shutdownThreads()
	{
		LOGGER.info("SHUTTING DOWN THREADS");
		
		// The window origin is saved under the keys buildGUI reads back on the next start.
		int x = (int) this.getBounds().getX();
		int y = (int) this.getBounds().getY();
		SMoKEProperties.setValue("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_X", x);
		SMoKEProperties.setValue("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_Y", y);
		
		ThreadContainer threadContainer = new ThreadContainer();
		
		for (ThreadSolvitorBAEInterface t : threadOrderDownloader.values())
		{
			threadContainer.addThread(t);
		}
		
		// The countdown goes into the same container as the per-site threads, added between
		// downloaders and item syncers.
		threadContainer.addThread(threadCountdown);

		for (ThreadSolvitorBAEInterface t : threadsItemSyncer.values())
		{
			threadContainer.addThread(t);
		}

		
		// The dialog runs the shutdown task; this method itself only collects the threads and
		// shows it.
		TaskShuttingDown task = new TaskShuttingDown(threadContainer,threadHeartbeat);
		DialogProgressBar d = new DialogProgressBar(null,task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	private void buildGUI(HBUser u)
	{
		setTitle(sysName + " Online Store Sync Tool");
		lblTitle.setText(sysName + " SYNC");
		
		// Sets the 1017 x 447 size first so the default x below can be computed from the width.
		setBounds(0,0,1017,447);
		Rectangle bounds = getBounds();
		
		Integer x = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_X");
		Integer y = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ONLINE_STORE_SYNC_TOOL_STARTUP_Y");
		
		// With no saved position, place the window at the top right of a 1920 pixel wide screen
		if (x == null)
		{
			// With the width above, 1920 - 1017 - 3 = 900.
			x = 1920 - (int)bounds.getWidth() - 3;
		}
		
		if (y == null)
		{
			y = 0;
		}
		bounds.setLocation(x, y);
		setBounds(bounds);
		
		
		contentPane = new HBPanel(new Object());
		// A null layout means every child is placed by absolute setBounds, so resizing one
		// component needs its neighbours' coordinates adjusted by hand.
		contentPane.setLayout(null);
		
		setContentPane(contentPane);
		
		
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(20, 11, 959, 90);
		contentPane.add(lblTitle);
		
		panel = new HBPanel("Order Syncing");
		panel.setLayout(null);
		panel.setBounds(20, 100, 568, 289);
		contentPane.add(panel);
		
		
		lblLastSyncTimeOrders.setBounds(10, 253, 548, 25);
		panel.add(lblLastSyncTimeOrders);
		lblLastSyncTimeOrders.setHorizontalAlignment(SwingConstants.CENTER);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 66, 528, 155);
		panel.add(scrollPane);
		
		// Column metadata comes from the order class, with this window passed in; the right-click
		// menu gains a re-sync entry.
		HBTableMetaData data = WooCommerceOrder.getMetaData(u,this, WooCommerceOrder.MDI_BASIC_SIMPLE);
		table = new HBTable(data);
		JMenuItem menuItem = new JMenuItem("Re-sync Order");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				resyncOrder();
			}
		});
		table.appendMenuItem(menuItem);
		scrollPane.setViewportView(table);
		
		
		lblNextSyncTime.setBounds(10, 224, 548, 25);
		panel.add(lblNextSyncTime);
		lblNextSyncTime.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Opens the day-window dialog; a changed value refills the table.
		HBButton btnAdjust = new HBButton("Adjust");
		btnAdjust.setBorderWidth(2);
		btnAdjust.setFontSize(12);
		btnAdjust.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				settings();
			}
		});
		btnAdjust.setBounds(495, 26, 53, 34);
		panel.add(btnAdjust);
		
		
		lblStatus.setBounds(10, 26, 538, 34);
		panel.add(lblStatus);
		// Replaces the greeting set by the field initialiser with the connecting message.
		lblStatus.setText(true, "<center>Hi there!<br>Connecting to Online Store...");
		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBPanel itemPanel = new HBPanel("Item QOH Syncing");
		itemPanel.setLayout(null);
		itemPanel.setBounds(596, 100, 383, 195);
		contentPane.add(itemPanel);
		
		
		lblItemsNeedingSynced.setBounds(10, 40, 363, 68);
		itemPanel.add(lblItemsNeedingSynced);
		lblItemsNeedingSynced.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblItemSyncTitle = new HBLabel("Items Queued for Syncing");
		lblItemSyncTitle.setVerticalAlignment(SwingConstants.TOP);
		lblItemSyncTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemSyncTitle.setBounds(10, 26, 363, 21);
		itemPanel.add(lblItemSyncTitle);
		
		lblLastSyncTimeItems.setHorizontalAlignment(SwingConstants.CENTER);
		lblLastSyncTimeItems.setBounds(10, 159, 363, 25);
		itemPanel.add(lblLastSyncTimeItems);
		
		lblCurrentJob.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentJob.setBounds(10, 115, 363, 33);
		itemPanel.add(lblCurrentJob);
		
		HBButton btnNewButton = new HBButton("Shutdown");
		btnNewButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				shutdownThreads();
			}
		});
		btnNewButton.setBounds(598, 306, 380, 80);
		contentPane.add(btnNewButton);
	}
	
	/**
	 * Looks up a fixed user and proceeds only if that user is a developer; a null user does
	 * nothing silently. With a row selected, every downloader is paused, the order is re-imported
	 * through an API bound to its own site, reloaded from the database by its WooCommerce id,
	 * written back into the selected row, and then the downloaders are resumed.
	 */
	protected void resyncOrder()
	{
		HBUser u = SystemAccess.getUser(-2060739342);
		if (u != null)
		{
			boolean allowed = SystemAccess.userIsDev(u.getId());
			if (allowed)
			{
				HBObject hbo = table.getSelectedObject();
				// With no row selected nothing happens, and the downloaders are never paused.
				if (hbo != null)
				{
					Utils.setWaitCursor(this);
					for (ThreadOnlineStoreOrderDownloader t : threadOrderDownloader.values())
					{
						t.pause();
					}
					
					WooCommerceOrder wooCommerceOrder = (WooCommerceOrder) hbo;

					WooCommerceAPI woo = new WooCommerceAPI(wooCommerceOrder.getECommSiteId());
					OrderImporter.resyncOrder(db, woo, wooCommerceOrder, u);
					
					// Reloading gives the row the stored state after the re-import rather than the
					// object that was selected.
					wooCommerceOrder = db.wooCommerceOrderGet(wooCommerceOrder.getWooCommerceId()); 
					// Matches syncTable, where each row has transaction opening via right-click
					// turned off.
					wooCommerceOrder.dontAllowTransactionToBeOpenedViaRightClick();
					table.updateSelectedRow(wooCommerceOrder);
					for (ThreadOnlineStoreOrderDownloader t : threadOrderDownloader.values())
					{
						t.go();
					}
					Utils.setDefaultCursor(this);
					
					Utils.showMessageInformation("Online Order #" + wooCommerceOrder.getWooCommerceId() + " Synced!");
				}
			}
			else
			{
				Utils.showMessageError("Access only allowed for TORO Development Team.");
			}
		}
	}
	
	protected void settings()
	{
		DialogIntegerInput d = new DialogIntegerInput(
				(HBUser)SystemAccess.getSolvitorBAEUser(), 
				"Number of Days of Orders to Display",
				"How many days of orders do you want to display", 
				null,
				1,
				null,
				days
				);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Integer newDays = d.getInputtedInteger();
		// Only a value that is present and differs triggers a refill: with days 7, entering 14
		// reloads 14 days of orders, while entering 7 or no value changes nothing.
		if (newDays != null && !newDays.equals(days))
		{
			days = newDays;
			syncTable();
		}
	}

	@Override
	public void updateOrderSyncingStatus(String status)
	{
		lblStatus.setText(true, "<center>" + status);
	}

	/**
	 * Called by the downloader threads. A non-null next sync restarts the countdown; a non-null
	 * completed sync updates its label, stamps the order property and replaces the status text
	 * with the row count.
	 */
	@Override
	public void updateOrderSyncingInformation(String status, int newOrders, DateTime nextSync, DateTime lastCompletedSync)
	{
		lblStatus.setText(true, "<center>" + status);
		if (nextSync != null)
		{
			threadCountdown.setNextSync(nextSync);
		}
		
		if (lastCompletedSync != null)
		{
			lblLastSyncTimeOrders.setText("Last Completed Sync: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(lastCompletedSync.getMillis()));
			updateSyncTime("ONLINE_STORE_SYNC_LAST_ORDER");
			// Overwrites the status set at the top of this method whenever a completed sync is
			// reported.
			lblStatus.setText("<center>" + table.getRowCount() + " Online Orders in last " + days + " days.");
		}
		
		// Example: with the last refill at 12:00:00 and this callback at 12:00:15, timeForRefresh
		// is true and a visible window reloads even with no new orders.
		boolean timeForRefresh = doesTableNeedRefreshed();
		LOGGER.info("timeForRefresh = " + timeForRefresh);
		// A hidden window never refills; a visible one refills when the table is empty, new orders
		// arrived, or the last refill is over 10 seconds old.
		if (isVisible() && (table.getRowCount() == 0 || newOrders > 0 || timeForRefresh) )
		{
			// refilled on the event thread, as the downloaders call back from threads of their own
			SwingUtilities.invokeLater(this::syncTable);
		}
	}
	
	/**
	 * True when the last refill happened more than 10 seconds before now.
	 */
	private boolean doesTableNeedRefreshed()
	{
		DateTime now = DateTime.now().minusSeconds(10);
		return lastOrderTableRefreshDateTime.isBefore(now);
	}
	
	/**
	 * Starts at construction time, so for the first 10 seconds the table counts as fresh.
	 */
	private DateTime lastOrderTableRefreshDateTime = new DateTime();
	
	/**
	 * Queries orders from now minus days onward with the other filters left null, clears the
	 * table, then adds each order. For days 7 at 12:00, orders from 12:00 seven days earlier are
	 * loaded. The count only feeds the log line, and the refresh stamp is reset at the end.
	 */
	private void syncTable()
	{
		DateTime start = new DateTime().minusDays(days);
		LinkedHashMap<Integer,WooCommerceOrder> orders = db.wooCommerceOrdersGet(null, null, null, null, start, null);
		int count =0;
		table.clear();
		for (WooCommerceOrder wooCommerceOrder : orders.values())
		{
			LOGGER.info(count + "/" + orders.size() + " -> Order #" + wooCommerceOrder.getWooCommerceId());
			wooCommerceOrder.dontAllowTransactionToBeOpenedViaRightClick();
			table.addRow(wooCommerceOrder);
			count++;
		}
		lblStatus.setText("<center>" + table.getRowCount() + " Online Orders in last " + days + " days.");
		lastOrderTableRefreshDateTime = new DateTime();
	}

	/**
	 * Reported by the countdown thread; null, zero or negative seconds clear the label instead of
	 * showing a countdown.
	 */
	@Override
	public void updateNextSyncLabel(Integer secondsUntil)
	{
		if (secondsUntil != null && secondsUntil > 0)
		{
			lblNextSyncTime.setText("Next Sync in " + secondsUntil + " seconds...");
		}
		else
		{
			lblNextSyncTime.setText("");
		}
	}

	/**
	 * Reported by the item syncer; each report also stamps the last-item-sync label and property
	 * with the current time.
	 */
	@Override
	public void itemsNeedingSynced(int count)
	{
		lblItemsNeedingSynced.setText(String.valueOf(count));
		lblLastSyncTimeItems.setText("Last Completed Sync: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()));
		updateSyncTime("ONLINE_STORE_SYNC_LAST_ITEM");
	}

	@Override
	public void itemCurrentlySyncing(String eCommSiteName, String name, Integer qoh)
	{
		// Clears the job label first, so a null name leaves it blank.
		lblCurrentJob.setText("");
		if (name != null)
		{
			lblCurrentJob.setText(true, "<center>Syncing QOH to " + qoh + "<br>" + name);
		}
	}

	/**
	 * Table events do nothing in this window; selection is read directly by resyncOrder.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		
	}

	/**
	 * The queue callbacks are no-ops here: added items are dropped, and getNextWooCommerceItemSync
	 * always returns null.
	 */
	@Override
	public void addItemToQueue(WooCommerceItemSync wcis) {}

	@Override
	public void addItemsToQueue( Collection<WooCommerceItemSync> items) {}

	@Override
	public WooCommerceItemSync getNextWooCommerceItemSync() { return null; }

	@Override
	public void itemSynced() {}
	
}
