/*
 * Swing dialog for administering stores and their stations from a global database. The upper table
 * lists stores that match the search box, and selecting stores fills the lower table with their
 * stations, filtered by suspend status, pending update, station type and the matrix-machine
 * checkbox. Versions are read once into a map keyed by id, so each station row can be marked as
 * being on the latest released version or not. Buttons and menu items open tool dialogs, start
 * database download threads, schedule station updates and apply schema changes to the local or a
 * fresh database. Call order matters: the constructor runs buildGUI before it creates the stations
 * table, and load reads versions before it installs listeners and fills stores, because station
 * loading reads the version map.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.gui.DialogCRMLeadStoreViewer;
import com.solvitor.hellasbae.systemmanager.data.LoadDatabase;
import com.solvitor.hellasbae.systemmanager.data.SystemManagerDataFactory;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPaymentBatch;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogBatchClearTool;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSolvitorBAECustomerManagement;
import com.solvitor.hellasbae.systemmanager.updater.UpdateSystemDO;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.DownloadDatabases;
import com.solvitor.modules.smsModule.data.threads.TaskForProgressBarMDR_Retrieve;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseCredentials;
import com.solvitor.smoke.pos.common.tools.LOC;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBCheckboxGroup;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessages;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Also acts as the callback for both tables, so table events come back here and are told apart by
 * each table's metadata index.
 */
public class DialogSystemManager extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long	serialVersionUID	= 1820135212637531433L;

	/**
	 * Set in the constructor before the credentials are obtained, so the logged load time includes
	 * any wait at the username and password prompts.
	 */
	private long				startupTime			= 0;

	private HBPanel				contentPane;

	/**
	 * Admin connection built from the username and password. It serves versions, stores, CRM
	 * links, issue reports and payment batches, and stays null when the dialog is built with a
	 * null user.
	 */
	private DatabaseAccessGlobal	dbSM					= null;

	/**
	 * Cached credentials: getUserName and getPassword prompt only while these are null, so an
	 * empty string passed in from main counts as given and no prompt appears.
	 */
	private String						username			= null;
	private String						password			= null;


	private HBTable								tableStores;
	private HBTable								tableStations;


	private HBLabel									lblStores				= new HBLabel("Stores");
	private HBLabel									lblStations				= new HBLabel("Stations");

	/**
	 * Every version keyed by its id, so loadStations can look up a station's current version
	 * directly from the station's version id.
	 */
	private LinkedHashMap<Integer, Version>		versions				= new LinkedHashMap<Integer, Version>();
	/**
	 * Highest-id version that has a release date. A station counts as up to date only when its
	 * version id equals this version's id.
	 */
	private Version									latestVersion			= null;


	private HBLabel									lblLatestVersion		= new HBLabel("Latest Version: ");
	private HBCheckBox								chckbxIgnoreMatrixMachines	= new HBCheckBox("Ignore Matrix Machines");
	private HBRadioButton							rdSuspended_SuspendedOnly	= new HBRadioButton("Suspended Only");
	private HBRadioButton							rdSuspended_UnsuspendedOnly	= new HBRadioButton("Active Only");
	private HBRadioButton							rdSuspended_AllSuspendStatus	= new HBRadioButton("All");

	private HBRadioButton							rdUpdateAvailable_UpToDate		= new HBRadioButton("Up to Date Only");
	private HBRadioButton							rdUpdateAvailable_NotUpToDateOnly	= new HBRadioButton(
	"Not Up to Date Only");
	private HBRadioButton							rdUpdateAvailable_AllUpdateStatus = new HBRadioButton("All");

	private HBPanel									panelSuspendedFilter		= new HBPanel("Suspended Filter", true);
	private HBPanel									panelUpdateStatusFilter		= new HBPanel("Update Available Filter", true);

	private HBCheckBox								cbStationTypePOS				= new HBCheckBox("HB POS");
	private HBCheckBox								cbStationTypeDashboard			= new HBCheckBox("HB Dashboard");
	private HBCheckBox								cbStationTypeCustomerInterface			= new HBCheckBox(
	"HB Customer");
	private HBCheckBox								cbStationTypeOnlineStoreKiosk	= new HBCheckBox("HB OS Kiosk");
	private HBCheckBox								cbStationTypeDistributor	= new HBCheckBox("HB Wholesale");
	private HBCheckBox								cbStationTypeQuantum	= new HBCheckBox("Quantum Processing");

	/**
	 * The checkbox group reports the ids assigned in setupGUI, and getTypesToShow turns those ids
	 * into station type names.
	 */
	private HBCheckboxGroup							buttonGroupStationType	= new HBCheckboxGroup();
	private HBButtonGroupForRadioButton				buttonGroupStationSuspendedStatus = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton				buttonGroupStationUpdateAvailable = new HBButtonGroupForRadioButton();

	/**
	 * Shown only when setupGUI finds no internet connection.
	 */
	private HBLabel									lblNotConnectedToInternet = new HBLabel(
	"NOT CONNECTED TO INTERNET. VIEWING LOCAL COPY!");
	private JTextField txtSearchStore;
	/**
	 * Created with the field so buildGUI can place it before the stations table exists; the
	 * constructor sets its view afterwards.
	 */
	private JScrollPane scrollPane_1 = new JScrollPane();
	/**
	 * Kept as a field because updateCRMButton relabels and recolours it after every store reload
	 * and on each click.
	 */
	private HBButton btnStoresWithNoCRM = new HBButton("Stores not in CRM");

	/**
	 * Arguments are taken as credentials only when exactly two are given. Otherwise both stay
	 * empty strings, which reach the admin connection as they are, without a prompt.
	 */
	public static void main(String[] args)
	{
		new LOC();

		String username = "";
		String password = "";

		if(args.length==2)
		{
			username = args[0];
			password = args[1];
		}

		// A null count means the local schema check failed, and the program exits. A positive
		// count offers to apply that many pending changes before anything else opens.
		Integer count = UpdateSystemDO.checkUpdateQueryCount();
		if(count==null)
		{
			Utils.showMessageError("COULD NOT CHECK VERSION OF LOCAL DB!?");
			System.exit(0);
		}
		else
		{
			if(count>0)
			{
				boolean update = Utils.getUserResponseYesTrueOrNoFalse(null, "Update Local?",
				"Update local database with "+count+" database changes to work with current codebase?");

				if(update)
				{
					updateLocalDatabaseWithDatabaseChanges();
				}
			}
		}


		HBUser user = SystemAccess.getKosta();

		// The progress dialog runs its retrieve task before the manager is built.
		DialogProgressBar d = new DialogProgressBar(user, new TaskForProgressBarMDR_Retrieve(), true);
		d.setVisible(true);

		// These flags are set before the manager is constructed, so buildGUI already logs emails
		// and texts as enabled and licence checks are skipped.
		ConstantsForDevelopment.SEND_INVOICES_AND_EMAILS_ON_DEV_MACHINES = true;
		ModuleFactory.doNotCheckLicenses();
		LOGGER.info("SENDING EMAILS AND TEXTS = "+ConstantsForDevelopment.SEND_INVOICES_AND_EMAILS_ON_DEV_MACHINES);
		DialogSystemManager dialog = new DialogSystemManager(user, username, password);
		dialog.setVisible(true);
		// Called after setVisible returns, to end the session.
		SmokeUtils.sessionStop(true);
	}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	/**
	 * A selection change on the stores table (basic metadata index) reloads stations for the new
	 * store selection. A change on the stations table only refreshes the count labels.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		if(table.getMetaDataIndex()==Store.MDI_BASIC)
		{
			loadStations();
		}
		else if(table.getMetaDataIndex()==StationConfig.MDI_VERSION_AND_SUS)
		{
			stationsSelected();
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	/**
	 * With a non-null user, the passed user is replaced by one fetched without clock-in checks,
	 * the admin connection is opened, and a null result denies access and exits. With a null user,
	 * only the layout is built: there is no stations table, no data and no issue check.
	 */
	public DialogSystemManager(HBUser user, String usernameParam, String passwordParam)
	{
		super(user);
		if(user!=null)
		{
			user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogSystemManager.class);
			setUserForDialog(user);
			startupTime = System.currentTimeMillis();
			username = usernameParam;
			password = passwordParam;
			dbSM = SmokeUtils.getDatabaseGlobalAdmin(getUserName(), getPassword());
			
			
			LOGGER.info("System Manager User = "+user);
			if(user==null)
			{
				JOptionPane.showMessageDialog(this, "Access Denied.");
				System.exit(-1);
			}
		}

		// buildGUI creates the stores table. The stations table is made afterwards and placed into
		// the scroll pane that buildGUI already added.
		buildGUI();
		if(user!=null)
		{
			tableStations = new HBTable(StationConfig.getMetaData(user, this, StationConfig.MDI_VERSION_AND_SUS));
			scrollPane_1.setViewportView(tableStations);
			setupGUI();
			ConstantsForDevelopment.checkFlags(this);

			load();
			long doneLoadingTime = System.currentTimeMillis();
			long diff = doneLoadingTime - startupTime;
			LOGGER.info("----------------------------------");
			LOGGER.info("----------------------------------");
			LOGGER.info("----------------------------------");
			LOGGER.info(diff+" ms to load System Manager");
			LOGGER.info("----------------------------------");
			LOGGER.info("----------------------------------");
			LOGGER.info("----------------------------------");
			
			
			
			// Counts issue reports with status 0. A message appears when the count is positive or
			// when the query returns null.
			Integer newIssueReports = dbSM.getIntegerResult("select count(*) from issueReports where status = 0");
			if(newIssueReports==null || newIssueReports>0)
			{
				Utils.showMessageInformation("There are "+newIssueReports+" New Issue Reports!");
			}
		}
	}

	/**
	 * The ids do not follow field order: the kiosk box gets 4 and the wholesale box gets 3.
	 * getTypesToShow uses each id as an index into the station type names, so the id, not the box
	 * position, decides which type a box filters.
	 */
	private void setupGUI()
	{
		cbStationTypePOS.setIdForCheckbox(0);
		cbStationTypeDashboard.setIdForCheckbox(1);
		cbStationTypeCustomerInterface.setIdForCheckbox(2);
		cbStationTypeOnlineStoreKiosk.setIdForCheckbox(4);
		cbStationTypeDistributor.setIdForCheckbox(3);
		cbStationTypeQuantum.setIdForCheckbox(5);		
		
		

		buttonGroupStationType.add(cbStationTypePOS);
		buttonGroupStationType.add(cbStationTypeDashboard);
		buttonGroupStationType.add(cbStationTypeCustomerInterface);
		buttonGroupStationType.add(cbStationTypeOnlineStoreKiosk);
		buttonGroupStationType.add(cbStationTypeDistributor);
		buttonGroupStationType.add(cbStationTypeQuantum);

		// All types start checked, so the first station load is not emptied by the type filter.
		buttonGroupStationType.setSelectedOnAll(true);

		buttonGroupStationSuspendedStatus.add(rdSuspended_SuspendedOnly);
		buttonGroupStationSuspendedStatus.add(rdSuspended_UnsuspendedOnly);
		buttonGroupStationSuspendedStatus.add(rdSuspended_AllSuspendStatus);

		buttonGroupStationUpdateAvailable.add(rdUpdateAvailable_UpToDate);
		buttonGroupStationUpdateAvailable.add(rdUpdateAvailable_NotUpToDateOnly);
		buttonGroupStationUpdateAvailable.add(rdUpdateAvailable_AllUpdateStatus);
		
		lblNotConnectedToInternet.setVisible(!SmokeUtils.isConnectedToInternet());
	}

	/**
	 * Sets the default filter choices (active only, ignore matrix machines, all update statuses),
	 * then makes every filter control reload the stations list.
	 */
	private void setupListeners()
	{
		rdSuspended_UnsuspendedOnly.setSelected(true);
		chckbxIgnoreMatrixMachines.setSelected(true);
		rdUpdateAvailable_AllUpdateStatus.setSelected(true);


		ActionListener alLoadAll = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				loadStations();
			}
		};

		buttonGroupStationType.addActionListenerToAll(alLoadAll);
		buttonGroupStationSuspendedStatus.addActionListenerToAll(alLoadAll);
		buttonGroupStationUpdateAvailable.addActionListenerToAll(alLoadAll);
		chckbxIgnoreMatrixMachines.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				loadStations();
			}
		});
	}


	/**
	 * Versions come first, because loadStations reads the map and latestVersion. Listeners come
	 * next, so the defaults are in place. Stores come last, which fills the upper table and
	 * refreshes the labels and the CRM button.
	 */
	private void load()
	{
		loadVersions();
		setupListeners();
		loadStores();
	}

	/**
	 * Places every control at an absolute position on a null layout in a 1920 by 950 window, so
	 * moving a control means editing its bounds directly.
	 */
	private void buildGUI()
	{
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		LOGGER.info("SENDING EMAILS AND TEXTS = "+ConstantsForDevelopment.SEND_INVOICES_AND_EMAILS_ON_DEV_MACHINES);
		
		setTitle("SolvitorBAE - System Manager");
		setBounds(0, 0, 1920, 950);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 86, 1400, 499);
		contentPane.add(scrollPane);


		// The stores table gets three right-click menu items, each acting on the selected store or
		// stores.
		tableStores = new HBTable(Store.getMetaData(user, this, Store.MDI_BASIC));
		
		JMenuItem menuLoadDatabase = new JMenuItem("Download and Install Latest Database...");
		menuLoadDatabase.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Passing null tells downloadAndInstallLatestDB to use the table's selected store.
				downloadAndInstallLatestDB(null);
			}
		});
		tableStores.appendMenuItem(menuLoadDatabase);
		
		JMenuItem menuViewAllDatabaseBackups = new JMenuItem("View All Database Backups");
		menuViewAllDatabaseBackups.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				viewAllDatabaseBackups(null);
			}
		});
		tableStores.appendMenuItem(menuViewAllDatabaseBackups);
		
		
		JMenuItem menuDeleteUpdatesAvailable = new JMenuItem("Delete Updates Available");
		menuDeleteUpdatesAvailable.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				menuDeleteUpdatesAvailable();
			}
		});
		tableStores.appendMenuItem(menuDeleteUpdatesAvailable);
		
		
		scrollPane.setViewportView(tableStores);
		

		lblStores.setBounds(21, 22, 355, 24);
		contentPane.add(lblStores);
		lblStores.setFont(new Font("Tahoma", Font.PLAIN, 18));


		scrollPane_1.setBounds(21, 621, 1860, 200);
		contentPane.add(scrollPane_1);

		lblStations.setVerticalAlignment(SwingConstants.BOTTOM);
		lblStations.setBounds(21, 585, 1860, 32);
		contentPane.add(lblStations);
		lblStations.setFont(new Font("Tahoma", Font.PLAIN, 18));

		lblLatestVersion.setBounds(617, 22, 804, 24);
		contentPane.add(lblLatestVersion);
		lblLatestVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLatestVersion.setFont(new Font("Tahoma", Font.PLAIN, 18));

		chckbxIgnoreMatrixMachines.setVerticalAlignment(SwingConstants.TOP);
		chckbxIgnoreMatrixMachines.setBounds(1438, 34, 176, 38);
		contentPane.add(chckbxIgnoreMatrixMachines);


		panelUpdateStatusFilter.setBounds(1438, 190, 176, 102);
		contentPane.add(panelUpdateStatusFilter);
		panelUpdateStatusFilter.setLayout(null);

		rdUpdateAvailable_UpToDate.setBounds(8, 44, 137, 23);
		panelUpdateStatusFilter.add(rdUpdateAvailable_UpToDate);

		rdUpdateAvailable_NotUpToDateOnly.setBounds(8, 70, 160, 23);
		panelUpdateStatusFilter.add(rdUpdateAvailable_NotUpToDateOnly);

		rdUpdateAvailable_AllUpdateStatus.setBounds(8, 18, 137, 23);
		panelUpdateStatusFilter.add(rdUpdateAvailable_AllUpdateStatus);

		panelSuspendedFilter.setBounds(1438, 76, 176, 102);
		contentPane.add(panelSuspendedFilter);
		panelSuspendedFilter.setLayout(null);

		rdSuspended_SuspendedOnly.setBounds(8, 44, 137, 23);
		panelSuspendedFilter.add(rdSuspended_SuspendedOnly);

		rdSuspended_UnsuspendedOnly.setBounds(8, 70, 137, 23);
		panelSuspendedFilter.add(rdSuspended_UnsuspendedOnly);

		rdSuspended_AllSuspendStatus.setBounds(8, 18, 137, 23);
		panelSuspendedFilter.add(rdSuspended_AllSuspendStatus);
		// Widens the stores scroll bar to 50 pixels; the large height lets the layout stretch it
		// to the pane.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));

		HBButton btnPushUpdate = new HBButton("Push Update");
		btnPushUpdate.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				pushUpdate();
			}
		});
		btnPushUpdate.setBounds(21, 832, 227, 53);
		contentPane.add(btnPushUpdate);

		HBButton btnVersionManager = new HBButton("Version Manager");
		btnVersionManager.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				versionManager();;
			}
		});
		btnVersionManager.setBounds(258, 832, 227, 53);
		contentPane.add(btnVersionManager);
		
		HBButton btnResiduals = new HBButton("Residuals");
		btnResiduals.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				residuals();
			}
		});
		btnResiduals.setBounds(495, 832, 227, 53);
		contentPane.add(btnResiduals);

		HBPanel panel_1 = new HBPanel("Station Type Filter", true);
		panel_1.setLayout(null);
		panel_1.setBounds(1438, 303, 176, 185);
		contentPane.add(panel_1);
		

		cbStationTypePOS.setBounds(8, 18, 162, 23);
		panel_1.add(cbStationTypePOS);

		cbStationTypeDashboard.setBounds(8, 44, 162, 23);
		panel_1.add(cbStationTypeDashboard);
		
		lblNotConnectedToInternet.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblNotConnectedToInternet.setForeground(Color.RED);
		lblNotConnectedToInternet.setBounds(330, 22, 478, 24);
		contentPane.add(lblNotConnectedToInternet);

		cbStationTypeCustomerInterface.setBounds(8, 70, 162, 23);
		panel_1.add(cbStationTypeCustomerInterface);
		
		// Button captions use html line breaks to split over two lines.
		HBButton btnsynchellasbaenewwithLatestVersion = new HBButton("Sync<br>HB_NEW");
		btnsynchellasbaenewwithLatestVersion.setFontSize(15);
		btnsynchellasbaenewwithLatestVersion.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				updateFreshDatabaseWithDatabaseChanges();
			}
		});
		btnsynchellasbaenewwithLatestVersion.setBounds(1707, 86, 82, 60);
		contentPane.add(btnsynchellasbaenewwithLatestVersion);
		
		HBButton btnSyncLocalWithLatestVersion = new HBButton("Sync<br>Local DB");
		btnSyncLocalWithLatestVersion.setFontSize(15);
		btnSyncLocalWithLatestVersion.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				updateLocalDatabaseWithDatabaseChanges();
			}
		});
		btnSyncLocalWithLatestVersion.setBounds(1799, 86, 82, 60);
		contentPane.add(btnSyncLocalWithLatestVersion);
		
		HBButton btnViewinvoices = new HBButton("View<br>Invoices");
		btnViewinvoices.setFontSize(15);
		btnViewinvoices.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				viewInvoices();
			}
		});
		btnViewinvoices.setBounds(1624, 157, 257, 60);
		contentPane.add(btnViewinvoices);
		

		cbStationTypeOnlineStoreKiosk.setBounds(8, 96, 162, 23);
		panel_1.add(cbStationTypeOnlineStoreKiosk);
		
		cbStationTypeDistributor.setBounds(8, 126, 162, 23);
		panel_1.add(cbStationTypeDistributor);
		
		cbStationTypeQuantum.setBounds(8, 156, 162, 23);
		panel_1.add(cbStationTypeQuantum);
		
		HBButton button = new HBButton("Backup<br>DBs");
		button.setFontSize(15);
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				downloadDatabases();
			}
		});
		button.setBounds(1624, 86, 73, 60);
		contentPane.add(button);
		
		HBButton button_1 = new HBButton("Refresh Stores");
		button_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				loadStores();
			}
		});
		button_1.setFontSize(15);
		button_1.setBounds(1624, 26, 257, 53);
		contentPane.add(button_1);
		
		HBButton btnMessages = new HBButton("Messages");
		btnMessages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewMessages();
			}
		});
		btnMessages.setBounds(1654, 832, 227, 53);
		contentPane.add(btnMessages);
		
		HBButton btnIssueReports = new HBButton("Issue Reports");
		btnIssueReports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewIssueReports();
			}
		});
		btnIssueReports.setBounds(1417, 832, 227, 53);
		contentPane.add(btnIssueReports);
		
		txtSearchStore = new JTextField();
		// Reloads stores on each key release once the text has at least two characters. Shorter
		// text, including a cleared box, triggers no reload. Typing "ab" therefore reloads with a
		// search string, while loadStores turns on its two extra search flags only from three
		// characters.
		txtSearchStore.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				if(txtSearchStore.getText().length()>=2)
				{
					loadStores();
				}
			}
		});
		txtSearchStore.setBounds(21, 57, 260, 24);
		contentPane.add(txtSearchStore);
		txtSearchStore.setColumns(10);
		
		HBButton btnNewButton = new HBButton("Install SMoKE Database");
		btnNewButton.setSmallButton();
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				downloadAndInstallLatestDBSMoKE();
			}
		});
		btnNewButton.setBounds(291, 57, 206, 24);
		contentPane.add(btnNewButton);
		
		HBButton btnImportCustomerPayments = new HBButton("Import<br>Customer<br>Payments");
		btnImportCustomerPayments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importCustomerPayments();
			}
		});
		btnImportCustomerPayments.setFontSize(15);
		btnImportCustomerPayments.setBounds(1624, 228, 123, 60);
		contentPane.add(btnImportCustomerPayments);
		
		HBButton btnClearBatch = new HBButton("Clear<br>Batch");
		btnClearBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearBatch();
			}
		});
		btnClearBatch.setFontSize(15);
		btnClearBatch.setBounds(1757, 228, 124, 60);
		contentPane.add(btnClearBatch);
		
		
		btnStoresWithNoCRM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateCRMButton(false);
			}
		});
		btnStoresWithNoCRM.setSmallButton();
		btnStoresWithNoCRM.setBounds(507, 57, 257, 24);
		contentPane.add(btnStoresWithNoCRM);
	}

	/**
	 * Opens the batch clearing tool centred on this dialog.
	 */
	protected void clearBatch()
	{
		DialogBatchClearTool d = new DialogBatchClearTool(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Copies a fixed string to the clipboard, opens the payment site in the browser and waits for
	 * the user to paste the settled batch report. A null text from the input dialog skips
	 * processing; otherwise the result string from processing the pasted report is shown.
	 */
	protected void importCustomerPayments()
	{
		String payaPW = "PAYA_PASSWORD_PLACEHOLDER";
		Utils.putStringOnClipboard(payaPW);
		String payaURL = "https://www.sagepayments.net/virtualterminal/";
		Utils.launchWebsite(this, payaURL);
		
		DialogTextInput d = new DialogTextInput(user, "Paya", "Login to site. Go to 'Reporting' -> 'Settled Batch Outline'<br>Copy the output to this window.", null, true, false, false, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		String text = d.getText();
		if(text!=null)
		{
			String s = HBPaymentBatch.processSettledBatchOutline(dbSM, text);
			Utils.showMessageInformation(s);
		}
	}

	/**
	 * With stores selected, the user picks either all stores (passed as null) or only the selected
	 * ones, and any other answer keeps the selection. With nothing selected, the dialog receives
	 * an empty map, not null.
	 */
	protected void residuals()
	{
		LinkedHashMap<Integer, Store> stores = new LinkedHashMap<>();
		for(HBObject hbo : tableStores.getSelectedObjects())
		{
			Store store = (Store)hbo;
			stores.put(store.getId(), store);
		}

		if(stores.size()>0)
		{
			String[] buttons = {"All Stores","Selected "+stores.size()+" Stores"};
			int fb = Utils.getUserResponseCustom(this, "", "Load residuals for...", buttons, 0);

			if(fb==0)
			{
				stores = null;
			}
		}

		DialogResidual d = new DialogResidual(SystemAccess.getKosta(), stores);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	protected void viewIssueReports()
	{
		MiscFunctions.viewIssues(user);
	}
	
	protected void viewMessages()
	{
		DialogMessages d = new DialogMessages(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Prompts only while no value is cached. A cancelled prompt leaves null, so the next call asks
	 * again.
	 */
	private String getUserName()
	{
		if(username == null)
		{
			username = JOptionPane.showInputDialog("Username:");
		}
		return username;
	}

	private String getPassword()
	{
		if(password == null)
		{
			password = JOptionPane.showInputDialog("Password:");
		}
		return password;
	}
	
	/**
	 * Looks up the store with id 1 through the global connection and hands it to the normal
	 * install path, which still asks for confirmation.
	 */
	private void downloadAndInstallLatestDBSMoKE()
	{
		Store SMoKE = SmokeUtils.getDatabaseGlobal().storeGetById(1);
		downloadAndInstallLatestDB(SMoKE);
	}
	
	/**
	 * A null store falls back to the selected row, and with neither nothing happens. After
	 * confirmation the load runs on its own named thread, so this method returns at once.
	 */
	protected void downloadAndInstallLatestDB(Store store)
	{
		if(store==null)
		{
			HBObject hbo = tableStores.getSelectedObject();
			if(hbo!=null)
			{
				store = (Store)hbo;
			}
		}
		if(store!=null)
		{
			int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to download and install the<br>database for "+store.getName()+"?", "Install latest?",
					JOptionPane.YES_NO_OPTION);
			if(fb==JOptionPane.YES_OPTION)
			{
				LoadDatabase ld = new LoadDatabase(store);
				Thread t = new Thread(ld);
				t.setName("DATABASE LOADER");
				t.start();
			}
		}
	}
	
	/**
	 * Builds a web console address from a fixed prefix, the store's tag and a region suffix, logs
	 * it and opens it. It falls back to the selected store in the same way as the install action.
	 */
	protected void viewAllDatabaseBackups(Store store)
	{
		if(store==null)
		{
			HBObject hbo = tableStores.getSelectedObject();
			if(hbo!=null)
			{
				store = (Store)hbo;
			}
		}
		if(store!=null)
		{
			String prefix = "https://console.wasabisys.com/#/file_manager/hellasbaeeast/backups/";
			String suffix = "?region=us-east-2";
			String url = prefix + store.getTag() + suffix;
			LOGGER.info("SAMPLE: https://console.wasabisys.com/#/file_manager/hellasbaeeast/backups/00047_MN_SAMPLE_S?region=us-east-2");
			LOGGER.info("LAUNCH: "+url);
			Utils.launchWebsite(this,url);
		}
	}

	/**
	 * Downloads backups for every selected store on a single background thread. The count in the
	 * prompt is the number of selected rows.
	 */
	protected void downloadDatabases()
	{
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to download the backups for "+tableStores.getSelectedRowCount()+" stores?", "Download?", JOptionPane.YES_NO_OPTION);
		if(fb==JOptionPane.YES_OPTION)
		{
			LinkedList<Store> stores = new LinkedList<>();
			for(HBObject hbo : tableStores.getSelectedObjects())
			{
				stores.add((Store)hbo);
			}

			Thread t = new Thread(new DownloadDatabases(stores));
			t.setName("DIGITAL OCEAN DB DOWNLOADER");
			t.start();
		}
	}
	
	/**
	 * Deletes only schedule rows with no updatedOn, that is, pending updates, for every station
	 * whose store is selected. Neither table is reloaded here, so the message asks for a refresh.
	 */
	protected void menuDeleteUpdatesAvailable()
	{
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the updates available for "+tableStores.getSelectedRowCount()+" stores?", "Download?", JOptionPane.YES_NO_OPTION);
		if(fb==JOptionPane.YES_OPTION)
		{
			String q = "delete from updateSchedule where updatedOn is null and configId in (select id from stationconfig where storeId in "+Utils.convertCollectionToStringForQuery(tableStores.getSelectedObjectIds())+")";
			SmokeUtils.getDatabaseGlobal().executeUpdateOrDelete(q);
			Utils.showMessageInformation("Updates Removed!<br><br>Refresh Needed.");
		}
	}

	/**
	 * Opens customer management for the selected store, or with a null id when no store is
	 * selected.
	 */
	private void viewInvoices()
	{
		Integer storeId = getSelectedStoreId();
		DialogSolvitorBAECustomerManagement d = new DialogSolvitorBAECustomerManagement(user, storeId);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Returns null when no row is selected, and logs the store name otherwise.
	 */
	private Integer getSelectedStoreId()
	{
		Integer storeId = null;
		HBObject hbo = tableStores.getSelectedObject();
		if(hbo!=null)
		{
			storeId = hbo.getId();
			Store s = (Store)hbo;
			LOGGER.info("Loading Store -> "+s.getName());
		}
		return storeId;
	}

	/**
	 * The map is keyed by version id. The initial pick uses the key equal to the map size. The
	 * loop then keeps the released version with the highest id, whatever the map order.
	 */
	private void loadVersions()
	{
		versions = dbSM.versionsGetAll();
		latestVersion = versions.get(versions.size());

		int latestId = 0;

		for(Version version : versions.values())
		{
			if(version.getId()>latestId && version.getReleaseDate()!=null)
			{
				latestVersion = version;
				latestId = version.getId();
			}
		}

		// Needs latestVersion and its release date to be non-null. The label shows the version,
		// its release time and its id.
		lblLatestVersion.setText("Latest Version: v"+latestVersion.getVersion()+" ["+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(latestVersion.getReleaseDate().getMillis())+"]"+" [id="+latestVersion.getId()+"]");
	}

	/**
	 * Opens the version dialog, then rereads all versions so the map, latestVersion and the label
	 * match the database.
	 */
	protected void versionManager()
	{
		DialogVersions d = new DialogVersions(user, dbSM);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		loadVersions();
	}

	protected void stationsSelected()
	{
		updateLabels();
	}

	/**
	 * Rebuilds the stations table from the selected stores. It clears the table, queries stations
	 * with the suspend, matrix and type filters, then applies the update-available filter to each
	 * station in memory. With no store selected, the table stays empty.
	 */
	protected void loadStations()
	{
		long start = System.currentTimeMillis();

		int[] rows = tableStores.getSelectedRows();

		tableStations.clear();
		if(rows.length>0)
		{
			// An empty string means no suspend condition and is used for the All choice.
			String suspendFilter = "";
			if(rdSuspended_SuspendedOnly.isSelected())
			{
				suspendFilter = " suspend = 1";
			}
			else if(rdSuspended_UnsuspendedOnly.isSelected())
			{
				suspendFilter = " suspend = 0";
			}

			boolean ignoreMatrixMachine = chckbxIgnoreMatrixMachines.isSelected();
			ArrayList<String> typesToShow = getTypesToShow();

			LinkedHashMap<Integer, Store> stores = new LinkedHashMap<Integer, Store>();
			for(HBObject hbo : tableStores.getSelectedObjects())
			{
				Store store = (Store)hbo;
				stores.put(store.getId(), store);
			}

			LinkedList<StationConfig> stationConfigs = SmokeUtils.getDatabaseGlobal().stationConfigGet(stores, suspendFilter, ignoreMatrixMachine, typesToShow, null);
			for(StationConfig sc : stationConfigs)
			{
				// Null when the station's current version id is not in the map; such a station is
				// never marked up to date.
				Version v = versions.get(sc.getCurrentVersionId());

				// One schedule lookup per station, so load time grows with the number of stations
				// shown.
				StationUpdateSchedule sus = SystemManagerDataFactory.getUpdateScheduleMostCurrent(sc.getId());

				boolean add = false;
				if(rdUpdateAvailable_AllUpdateStatus.isSelected())
				{
					add = true;
				}
				else
				{
					// A station has an update available when its most recent schedule exists and
					// has no updatedOn. Example: a schedule with a null updatedOn is listed under
					// Not Up to Date Only, and a station with no schedule is listed under Up to
					// Date Only.
					boolean updateAvailable = false;

					if(sus!=null && sus.getUpdatedOn()==null)
					{
						updateAvailable = true;
					}

					if(rdUpdateAvailable_NotUpToDateOnly.isSelected() && updateAvailable)
					{
						add = true;
					}
					else if(rdUpdateAvailable_UpToDate.isSelected() && !updateAvailable)
					{
						add = true;
					}
				}

				if(add)
				{
					// The up-to-date flag compares version ids. A station on id 41 while
					// latestVersion has id 42 gets false.
					sc.setVersionSUSAndIsUpToDate(v, sus, v!=null && v.getId().equals(latestVersion.getId()));
					tableStations.addRow(sc);
				}
			}
		}

		// Every station is selected after each reload, so the first Push Update option covers all
		// shown stations unless the user narrows the selection.
		tableStations.selectAll();
		updateLabels();
		long end = System.currentTimeMillis();
		long diff = end-start;
		LOGGER.info("MS TO LOAD "+diff);
	}

	/**
	 * Each checked id indexes the station type names, and ids 0 and 1 each add one extra fixed
	 * name as well. Example: only the dashboard box checked gives ids {1} and two names: the fixed
	 * dashboard name and the name at index 1.
	 */
	private ArrayList<String> getTypesToShow()
	{
		LinkedHashSet<Integer> typesToShowIds = buttonGroupStationType.getSelectedButtonIds();
		ArrayList<String> typesToShow = new ArrayList<>();
		
		for(Integer type : typesToShowIds)
		{
			if(type==0)
			{
				typesToShow.add("Solvitor BAE");
			}
			else if(type==1)
			{
				typesToShow.add("Solvitor BAE Dashboard");
			}
			typesToShow.add(SMoKEMetaData.STATION_TYPES[type]);
		}
		return typesToShow;
	}

	/**
	 * Trimmed text of one or two characters is passed as a search with both extra flags off. Three
	 * or more characters turn the flags on, and empty text passes null. Rows with store id -1 are
	 * skipped.
	 */
	private void loadStores()
	{
		String search = txtSearchStore.getText().trim();
		boolean searchNameAndCity = false;
		if(search.length()>2)
		{
			searchNameAndCity = true;
		}
		if(search.length()==0)
		{
			search = null;
		}
		
		LOGGER.info("Loading stores...");
		tableStores.clear();
		
		// Runs on every store reload, including each qualifying keystroke in the search box.
		SystemManagerDataFactory.reload();

		for(Store store : dbSM.storeGetAll(true, search, searchNameAndCity, searchNameAndCity, true, null).values())
		{
			if(store.getId()!=-1)
			{
				tableStores.addRow(store);
			}
		}

		updateLabels();
		updateCRMButton(true);
	}
	
	/**
	 * Unlinked means an active store whose id has no crmLeadStore row. Ids -1 and -2 are never
	 * counted. A warning is shown when any are found and the button was clicked, not when only
	 * the button is being refreshed.
	 */
	private void updateCRMButton(boolean onlyUpdateButton)
	{
		// Removing every linked id from the active set leaves only active stores that have no lead
		// row.
		HashSet<Integer> linkedStores = dbSM.getIntegersHashSet("select storeId from crmLeadStore where storeId is not null order by storeId", null);
		HashSet<Integer> allStores = dbSM.getIntegersHashSet("SELECT id FROM store where active = 1 order by id", null);
		allStores.remove(-1);
		allStores.remove(-2);
		for(Integer i : linkedStores)
		{
			allStores.remove(i);
		}
		
		if(!onlyUpdateButton && allStores.size()>0)
		{
			// Example: unlinked ids 5 and 9 build "5, 9, ", and cutting the last two characters
			// gives "5, 9".
			String s = "The following Stores are not linked:<br><br>";
			for(Integer i : allStores)
			{
				s+=i+", ";
			}
			s = Utils.stringRemoveCharactersFromEnd(s, 2);
			
			Utils.showMessageWarning(this, s);
		}
		
		// While any unlinked stores remain, the button shows their count in red. When none remain
		// and the button was clicked, it opens the lead viewer with the selected store's lead, or
		// with null when no store is selected.
		if(allStores.size()>0)
		{
			btnStoresWithNoCRM.setText(allStores.size()+" UNLINKED STORES TO CRM");
			btnStoresWithNoCRM.setBackgroundRed();
		}
		else
		{
			btnStoresWithNoCRM.setText("CRM TOOL");
			btnStoresWithNoCRM.setBackgroundToDefault();
			if(!onlyUpdateButton)
			{
				CRMLeadStore leadStore = null;
				Integer storeId = getSelectedStoreId();
				if(storeId!=null)
				{
					leadStore = dbSM.crmLeadStoreGetByStoreId(storeId);	
				}
				
				DialogCRMLeadStoreViewer d = new DialogCRMLeadStoreViewer(user, leadStore, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);	
			}
		}
	}

	/**
	 * Writes totals and selected counts for both tables, and adds a bracketed summary of every
	 * active filter to the stations label. Example: active only, all updates and matrix ignored
	 * give "[Suspend Filter: ACTIVE]  [Update Available Filter: ALL]", then the types, then
	 * "[IGNORE MATRIX MACHINE]".
	 */
	private void updateLabels()
	{
		String display = "  [Suspend Filter: ";
		if(rdSuspended_SuspendedOnly.isSelected())
		{
			display+="SUSPENDED] ";
		}
		else if(rdSuspended_UnsuspendedOnly.isSelected())
		{
			display+="ACTIVE] ";
		}
		else
		{
			display+="ALL] ";
		}

		display+=" [Update Available Filter: ";
		if(rdUpdateAvailable_NotUpToDateOnly.isSelected())
		{
			display+="NOT UP TO DATE] ";
		}
		else if(rdUpdateAvailable_UpToDate.isSelected())
		{
			display+="UP TO DATE] ";
		}
		else
		{
			display+="ALL] ";
		}

		ArrayList<String> typesToShow = getTypesToShow();
		display+=" [Station Types Filter: ";
		// With no type checked, the label warns that no stations will appear.
		if(typesToShow.size()>0)
		{
			String types = Utils.convertCollectionToString(typesToShow, true, ",");
			display+=types+"] ";
		}
		else
		{
			display+="NO TYPES SELECTED! NO STATIONS WILL APPEAR!] ";
		}

		if(chckbxIgnoreMatrixMachines.isSelected())
		{
			display+=" [IGNORE MATRIX MACHINE]";
		}

		lblStations.setText("Stations [Total="+tableStations.getRowCount()+" | Selected="+tableStations.getSelectedRows().length+"]"+display);
		lblStores.setText("Stores [Total="+tableStores.getRowCount()+" | Selected="+tableStores.getSelectedRows().length+"]");
	}

	/**
	 * The index of the clicked button picks the branch, and only index 0 schedules anything,
	 * through pushUpdatesToSelectedStations.
	 */
	protected void pushUpdate()
	{
		int selectedStations = tableStations.getSelectedRows().length;
		String[] buttons = {selectedStations+" Selected Stations","All Stations @ Selected Stores","All Stations @ All Stores"};

		int rc = JOptionPane.showOptionDialog(this, "Which stations do you want to schedule an update for?",
				"Station Update Assigner",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,null, buttons, buttons[0]);

		if(rc==0)
		{
			// pushing updates to selected stations

			LOGGER.info("Pushing updates to "+selectedStations+" selected stations.");
			pushUpdatesToSelectedStations();

		}
		else if(rc==1)
		{
			// pushing updates to ALL stations at selected stores
			LOGGER.info("Pushing updates to all stations at selected stores.");
			JOptionPane.showMessageDialog(this, "Not available yet");
		}
		else if(rc==2)
		{
			// pushing updates to ALL stations at ALL stores
			LOGGER.info("Pushing updates to all stations at all stores");
			JOptionPane.showMessageDialog(this, "Not available yet");
		}
		// Stations are reloaded whatever was chosen, including when the dialog is closed, so newly
		// scheduled updates show in the table.
		loadStations();
	}

	/**
	 * Asks for a version in selection mode and requires it to be ready for download. It then
	 * passes only stations whose updates are allowed to the updater dialog and lists the rest in
	 * one message. Example: 5 selected with 2 disallowed sends 3 and lists 2. The updater opens
	 * even when every station was skipped.
	 */
	private void pushUpdatesToSelectedStations()
	{
		int[] rows = tableStations.getSelectedRows();
		if(rows.length>0)
		{
			LinkedList<StationConfig> stationConfigs = new LinkedList<>();

			DialogVersions d = new DialogVersions(user, dbSM, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Version v = d.getVersion();

			if(v != null) // user selected from DialogVersions
			{
				if(v.isReadyForDownload())
				{
					String stationsIgnored = "";

					for(HBObject hbo : tableStations.getSelectedObjects())
					{
						StationConfig sc = (StationConfig)hbo;
						if(sc.isUpdateAllowed())
						{
							stationConfigs.add(sc);
						}
						else
						{
							stationsIgnored+="\n"+sc.getDisplayString();
						}
					}
					// Fewer accepted configs than selected rows means at least one station was
					// skipped.
					if(stationConfigs.size()<rows.length)
					{
						JOptionPane.showMessageDialog(this, "The following stations have updates disabled and will not be added:\n"+stationsIgnored);
					}

					DialogStationConfigUpdater d2 = new DialogStationConfigUpdater(user, stationConfigs, v);
					d2.setLocationRelativeTo(this);
					d2.setVisible(true);
				}
				else
				{
					JOptionPane.showMessageDialog(this, "<html>Version is not ready for download.<br><br>Not available on Digital Ocean</html>");
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "No version selected.");
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "No stations selected.");
		}
	}

	/**
	 * Static so main can call it before any dialog exists. It opens a local connection and a
	 * separate global one, reads the last version with false, and applies every change up to that
	 * id to the local database, reporting success or failure in a message.
	 */
	private static void updateLocalDatabaseWithDatabaseChanges()
	{
		DatabaseAccessLocal db = new DatabaseAccessLocal("UPGRADING!");
		DatabaseAccessGlobal dbSM2 = DatabaseAccessGlobal.getConnectionToDatabase("UPDATING LOCAL DB WITH CHANGES");
		Version latestVersion = dbSM2.versionGetLast(false);
		boolean success = UpdateSystemDO.updateDatabase(db, true, null, latestVersion.getId());
		if(success)
		{
			Utils.showMessageInformation("SUCCESSFULLY UPDATED LOCAL DATABASE TO VERSION "+latestVersion.getId());
		}
		else
		{
			Utils.showMessageError("ERROR UPDATING LOCAL DATABASE TO VERSION "+latestVersion.getId());
		}
	}
	/**
	 * Prepares the fresh database. It empties its access functions table over a connection that
	 * uses the prompted credentials, copies all rows from the system database through the admin
	 * connection, then applies changes up to the last version read with true. The truncate must
	 * come first so the copy does not add to rows already there.
	 */
	private void updateFreshDatabaseWithDatabaseChanges()
	{
		DatabaseCredentials dcMaster = DatabaseCredentials.getDatabaseCredentialsMaster();
		
		DatabaseCredentials dcMasterInputUNandPW = new DatabaseCredentials(getUserName(), getPassword(), "hellasbae_new", dcMaster.getIpAddress());
		DatabaseAccessLocal db = new DatabaseAccessLocal("updateFreshDatabaseWithDatabaseChanges()", dcMasterInputUNandPW);
		db.executeUpdateOrDelete("truncate hellasbae_new.accessfunctions");//manually copy over access functions
		dbSM.executeUpdateOrDelete("insert into hellasbae_new.accessfunctions (select * from hellasbae_system.accessfunctions)");
		
		Version latestReleasedVersion = dbSM.versionGetLast(true);
		boolean success = UpdateSystemDO.updateDatabase(db, true, null, latestReleasedVersion.getId());
		if(success)
		{
			JOptionPane.showMessageDialog(this, "SUCCESSFULLY UPDATED 'HELLASBAE_NEW'");
		}
		else
		{
			JOptionPane.showMessageDialog(this, "ERROR UPDATING 'HELLASBAE_NEW'");
		}
	}
}
