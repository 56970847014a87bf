/*
 * Builds a support console whose buttons each run one maintenance task on the point-of-sale
 * system. The tasks open setup, property, master-database and cash-drawer dialogs, rewrite stored
 * image paths and links, import brand and account lists, prune SMS consent rows, recalculate tax
 * and rerun the daily statistics jobs. The constructor lays out every control with absolute bounds
 * in buildGUI. Then, when a user was passed in, it sets the title and shrinks every button by
 * walking the panel tree. Most handlers share the database handle held in a field and the user
 * held by the superclass, and closing the window asks for confirmation first.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.hellasbae.systemmanager.gui.DialogSystemManager;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.apg.v2.APGCashDrawerGUI;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardBatchCompareTool;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.properties.SMoKEPropertyGroup;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsItemStatsUpdater;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.threads.ThreadHeartbeat;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.AccountRainCity;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.WholesaleAccountCav;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;
import com.solvitor.smoke.pos.gui.dialogs.tools.properties.DialogProperties;
import com.solvitor.smoke.pos.gui.dialogs.tools.properties.DialogPropertyEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetup;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupBackupSettings;
import com.solvitor.smoke.pos.gui.dialogs.user.access.setup.DialogAccessGroupAndFunctionEditor;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrandViewer;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrowser;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseItemImporter;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseUpdatePricing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogDevSupport extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 5643471893494914926L;
	
	/**
	 * Starts the console on its own with a user from SystemAccess. The window is shown right after
	 * construction, so all setup has to happen inside the constructor.
	 */
	public static void main(String... args)
	{
		DialogDevSupport d = new DialogDevSupport(SystemAccess.getKosta());
		d.setVisible(true);
	}
	
	/**
	 * Kept as fields rather than locals, unlike most buttons, but like the others they are wired
	 * and placed only in buildGUI.
	 */
	private HBButton btnImportRainCityAccounts = new HBButton("RAIN CITY<br>Import<br> Accounts");
	private HBButton btnRecalculateTax = new HBButton("1 - update tax");
	private HBPanel contentPane;
	/**
	 * Shared database handle, fetched once when the dialog is created and used by most handlers.
	 * cleanUpConsents instead asks SmokeUtils for the database on each use.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	public DialogDevSupport(HBUser user)
	{
		// The superclass stores the user. buildGUI must run before setupButtons, because the
		// resize pass only sees components already added to contentPane.
		super(user);
		buildGUI();
		// This check reads the constructor parameter, not the field that buildGUI may fill in
		// after its own user lookup. So the title and the small-button pass apply only when a user
		// was passed in.
		if (user != null)
		{
			setupGUI();
			setupButtons(contentPane);
		}
	}

	private void setupGUI()
	{
		setTitle(SMoKEMetaData.getSystemName() + " Support Tool");
	}
	
	/**
	 * The chosen file goes straight to the importer with the true flag. The chooser's result is
	 * not checked here, so whatever fileChooseSelectFile returns is passed on.
	 */
	protected void uploadCavWholesale()
	{
		File f = Utils.fileChooseSelectFile(this, "Wholesale Account List", "./data/import/", Utils.buildFilter("CSV File", "csv","txt"));
		WholesaleAccountCav.importData(true, f);
	}

	/**
	 * Recurses through nested HBPanels so buttons at any depth get the small style. Labels and
	 * other component types are left untouched, and only HBPanel children are descended into.
	 */
	private void setupButtons(HBPanel parent)
	{
		for (Component c : parent.getComponents())
		{
			if (c instanceof HBButton)
			{
				HBButton hbb = (HBButton)c;
				hbb.setSmallButton();
			}else if (c instanceof HBPanel)
			{
				setupButtons((HBPanel)c);
			}
		}
	}

	private void buildGUI()
	{
		// Fixed window size that the absolute bounds below assume. The right-hand column starts at
		// x 1184 and, at 184 wide, ends at x 1368.
		setBounds(100, 100, 1407, 785);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every component needs explicit setBounds; a component added without
		// bounds would have zero size and not appear.
		contentPane.setLayout(null);
		contentPane.setButtonsToSmall();
		
		HBButton btnDoDailyChores = new HBButton("<html><center>DO DAILY CHORES</html>");
		btnDoDailyChores.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				doDailyChores();
			}
		});
		
		// Each button below is a one-line anonymous listener that delegates to a handler method of
		// this class.
		HBButton button_4_1 = new HBButton("Setup<br>System");
		button_4_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				setupSystem();
			}
		});
		
		HBButton button_4_1_1 = new HBButton("Update<br>System");
		button_4_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateSystem();
			}
		});
		button_4_1_1.setBounds(20, 124, 184, 77);
		contentPane.add(button_4_1_1);
		button_4_1.setBounds(20, 23, 184, 90);
		contentPane.add(button_4_1);
		btnDoDailyChores.setBounds(408, 671, 184, 56);
		contentPane.add(btnDoDailyChores);
		
		HBButton btnEditAccessFunctions = new HBButton("<html><center>Access Functions</html>");
		btnEditAccessFunctions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				setupAccessFunctions();
			}
		});
		btnEditAccessFunctions.setBounds(1184, 597, 184, 63);
		contentPane.add(btnEditAccessFunctions);
		
		HBButton btnbackupdatabase = new HBButton("<html><CENTER>BACKUP<br>DATABASE</html>");
		btnbackupdatabase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				backupDatabase();
			}
		});
		btnbackupdatabase.setBounds(20, 671, 184, 56);
		contentPane.add(btnbackupdatabase);
		
		HBButton btnadjustsystemproperties = new HBButton("<html><CENTER>ADJUST<BR>SYSTEM<BR>PROPERTIES\r\n</html>");
		btnadjustsystemproperties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				systemProperties();
			}
		});
		btnadjustsystemproperties.setBounds(214, 671, 184, 56);
		contentPane.add(btnadjustsystemproperties);
		
		HBButton btnsystemmanager = new HBButton("<html><center>System<br>Manager</html>");
		btnsystemmanager.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				systemManager();
			}
		});
		btnsystemmanager.setBounds(1184, 23, 184, 56);
		contentPane.add(btnsystemmanager);
		
		btnRecalculateTax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				recalculateTaxForDateRange();
			}
		});
		btnRecalculateTax.setBounds(20, 327, 184, 56);
		contentPane.add(btnRecalculateTax);
		
		HBButton btnitemStats = new HBButton("<html><center>1<br>Item<br>Stats</html>");
		btnitemStats.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dailyChoresItemStats();
			}
		});
		btnitemStats.setVerticalAlignment(SwingConstants.TOP);
		btnitemStats.setBounds(602, 671, 184, 56);
		contentPane.add(btnitemStats);
		
		HBButton btnitemsalespositions = new HBButton("<html><center>3<br>Item<br>Sales Positions</html>");
		btnitemsalespositions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dailyChoresSalesPositions();
			}
		});
		btnitemsalespositions.setVerticalAlignment(SwingConstants.TOP);
		btnitemsalespositions.setBounds(796, 671, 184, 56);
		contentPane.add(btnitemsalespositions);
		
		HBButton btnupdateMonthSalesperiod = new HBButton("<html><center>update month sales<br>period end dates");
		btnupdateMonthSalesperiod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateMonthlySalesPeriodEndDates();
			}
		});
		btnupdateMonthSalesperiod.setBounds(602, 597, 184, 63);
		contentPane.add(btnupdateMonthSalesperiod);
		
		HBButton btnTestItemReorder = new HBButton("Test Item Reorder Alerts");
		btnTestItemReorder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				testItemReorderAlerts();
			}
		});
		btnTestItemReorder.setBounds(214, 260, 184, 56);
		contentPane.add(btnTestItemReorder);
		
		HBButton button = new HBButton("Setup<br>Backup<br>Settings");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				setupBackupSettings();
			}
		});
		button.setBounds(20, 535, 184, 56);
		contentPane.add(button);
		
		HBButton button_1 = new HBButton("<html><center>Set Sales Positions<br>for Current Week</html>");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				setSalesPositionsForTheCurrentWeek();
			}
		});
		button_1.setBounds(796, 597, 184, 63);
		contentPane.add(button_1);
		
		btnImportRainCityAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				importRainCityAccounts();
			}
		});
		btnImportRainCityAccounts.setBounds(20, 394, 184, 63);
		contentPane.add(btnImportRainCityAccounts);
		
		HBButton btnCashDrawer = new HBButton("Cash Drawer");
		btnCashDrawer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cashDrawerTest();
			}

		});
		btnCashDrawer.setBounds(20, 602, 184, 56);
		contentPane.add(btnCashDrawer);
		
		// When the superclass holds no user, the window is moved and a user is looked up without
		// the clock-in checks. If there is still none, a notice is shown and the whole process
		// exits with status -1, since most handlers pass the user on.
		if (user == null)
		{
			setLocation(400, 200);
			user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogDevSupport.class);
		}
		if (user == null)
		{
			JOptionPane.showMessageDialog(DialogDevSupport.this, "Must login to access these tools.");
			System.exit(-1);
		}
		HBButton button_4 = new HBButton("clean up consents");
		button_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				cleanUpConsents();
			}
		});
		button_4.setBounds(20, 260, 184, 56);
		contentPane.add(button_4);
		
		HBButton button_5 = new HBButton("Import<br>Vendor Brand<br>List");
		button_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				importBrandAndVendors();
			}
		});
		button_5.setBounds(20, 468, 184, 56);
		contentPane.add(button_5);
		
		HBButton button_6 = new HBButton("WordPress<br>WooCommerce<br>Dump");
		button_6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				wooDump();
			}
		});
		button_6.setBounds(214, 327, 184, 56);
		contentPane.add(button_6);
		
		HBButton btnadjustsystemproperties_1 = new HBButton("Change Web Links");
		btnadjustsystemproperties_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				changeWebLinks();
			}
		});
		btnadjustsystemproperties_1.setBounds(990, 671, 184, 56);
		contentPane.add(btnadjustsystemproperties_1);
		
		HBButton btnChangePaths = new HBButton("Change Paths");
		btnChangePaths.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				changeFileSystemPaths();
			}
		});
		btnChangePaths.setBounds(1184, 671, 184, 56);
		contentPane.add(btnChangePaths);
		
		HBButton btnNewButton = new HBButton("Upload Local Items to Master Items");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				uploadLocalItemsToMasterDatabase();
			}
		});
		btnNewButton.setBounds(990, 597, 184, 63);
		contentPane.add(btnNewButton);
		
		HBButton btnNewButton_1 = new HBButton("Sales Tax<br>Pat Style");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				salesTaxDoug();
			}
		});
		btnNewButton_1.setBounds(990, 260, 184, 120);
		contentPane.add(btnNewButton_1);
		
		HBButton btnNewButton_2 = new HBButton("Master<br>Database<br>Browser");
		btnNewButton_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				masterDatabaseBrowser();
			}
		});
		btnNewButton_2.setBounds(1184, 261, 184, 119);
		contentPane.add(btnNewButton_2);
		
		// The two warning labels span the full 1348-pixel width across the top rows of the window.
		HBLabel lblIfYouAre = new HBLabel(true, "<CENTER>IF YOU ARE NOT SUPPORT AND SOMEHOW GOT IN HERE, THEN GET OUT.<br>DO NOT CLICK ANYTHING IN HERE.<br>YOU WILL CAUSE UNREVERSIBLE ISSUES.<br>CLICK THE X IN THE TOP RIGHT AND EXIT.<br>NOTIFY SUPPORT YOU MADE IT IN HERE AND HOW YOU DID IT.");
		lblIfYouAre.setFontSize(25);
		lblIfYouAre.setFontColorToRed();
		lblIfYouAre.setHorizontalAlignment(SwingConstants.CENTER);
		lblIfYouAre.setBounds(20, 23, 1348, 155);
		contentPane.add(lblIfYouAre);
		
		HBButton btnNewButton_3 = new HBButton("Import<br>CAV GEN<BR>Wholesale<br>Accounts");
		btnNewButton_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				uploadCavWholesale();
			}
		});
		btnNewButton_3.setBounds(214, 189, 184, 56);
		contentPane.add(btnNewButton_3);
		
		HBLabel lblDoNotClick = new HBLabel(true, "<CENTER>DO NOT CLICK<br>ANY BUTTONS!");
		lblDoNotClick.setFontSize(40);
		lblDoNotClick.setHorizontalAlignment(SwingConstants.CENTER);
		lblDoNotClick.setFontColorToRed();
		lblDoNotClick.setBounds(20, 189, 1348, 85);
		contentPane.add(lblDoNotClick);
		
		HBButton btnNewButton_2_1 = new HBButton("Master<br>Database<br>Updater");
		btnNewButton_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				masterDatabaseUpdater();
			}
		});
		btnNewButton_2_1.setBounds(1184, 394, 184, 119);
		contentPane.add(btnNewButton_2_1);
		
		HBButton btnNewButton_2_2 = new HBButton("Master<br>Database<br>Item Importer");
		btnNewButton_2_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				masterDatabaseItemImporter();
				
			}
		});
		btnNewButton_2_2.setBounds(990, 394, 184, 119);
		contentPane.add(btnNewButton_2_2);
		
		HBButton btnNewButton_1_1 = new HBButton("CC Batch Verifier");
		btnNewButton_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				batchVerifier();
			}
		});
		btnNewButton_1_1.setBounds(796, 394, 184, 120);
		contentPane.add(btnNewButton_1_1);
		
		HBButton btnNewButton_1_1_1 = new HBButton("Bulk<br>Get Cell Providers");
		btnNewButton_1_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cellProviderBulkLookup();
			}
		});
		btnNewButton_1_1_1.setBounds(602, 394, 184, 120);
		contentPane.add(btnNewButton_1_1_1);
	}

	/**
	 * Hands the bulk lookup to the SMS module, along with the shared database handle, the current
	 * user and the true flag unchanged.
	 */
	protected void cellProviderBulkLookup()
	{
		SMSModule.cellProvidersEnsureAllAccountsAreCompleteWithDialog(db, true, user);
	}


	protected void batchVerifier()
	{
		// The dialog handlers below share one pattern: create the dialog with the current user,
		// centre it on this console, then show it.
		DialogCreditCardBatchCompareTool d = new DialogCreditCardBatchCompareTool(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void masterDatabaseItemImporter()
	{
		DialogMasterDatabaseItemImporter d = new DialogMasterDatabaseItemImporter(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void updateSystem()
	{
		// Delegates the update to ThreadHeartbeat, with this dialog as the parent component.
		ThreadHeartbeat.updateSolvitorBAESystem(user, this);
	}

	protected void setupSystem()
	{
		DialogSetup d = new DialogSetup(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	private void masterDatabaseUpdater()
	{
		DialogMasterDatabaseUpdatePricing d = new DialogMasterDatabaseUpdatePricing(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Two-step flow: a brand is picked first, then the browser opens for that brand. getBrand is
	 * read only after the first dialog's setVisible returns, and whatever it returns, including
	 * null, is passed straight to the browser.
	 */
	private void masterDatabaseBrowser()
	{
		DialogMasterDatabaseBrandViewer dBrand = new DialogMasterDatabaseBrandViewer(user);
		dBrand.setLocationRelativeTo(this);
		dBrand.setVisible(true);
		MasterBrand b = dBrand.getBrand();
		DialogMasterDatabaseBrowser d = new DialogMasterDatabaseBrowser(user, b, false, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void salesTaxDoug()
	{
		MiscFunctions.viewSalesTax(user);
	}


	/**
	 * Opens the editor for the single property that controls uploading local item details to the
	 * master database. If the property is not stored yet, a new one in the System group with value
	 * "false" is built in memory so the editor still has something to show. Its group is then
	 * looked up by name to supply the editor's group name.
	 */
	protected void uploadLocalItemsToMasterDatabase()
	{
		SMoKEProperty prop;
		try
		{
			prop = SMoKEProperties.getProperty("PROPERTY_UPLOAD_LOCAL_DETAILS_TO_MASTER_DATABASE");
		} catch (ExceptionPropertyMissing e)
		{
			prop = new SMoKEProperty("System", "PROPERTY_UPLOAD_LOCAL_DETAILS_TO_MASTER_DATABASE",
					"false", "", 0, true);
		}
		SMoKEPropertyGroup propGroup = SMoKEProperties.getPropertyGroup(prop.getGroupName());
		DialogPropertyEditor d = new DialogPropertyEditor(user, propGroup.getName(), prop);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	/**
	 * Two prompts. An empty or cancelled first answer ends the method with no change. A cancelled
	 * second answer becomes the empty string, so fixImagePaths is given an empty replacement for
	 * the matched text.
	 */
	protected void changeFileSystemPaths()
	{
		DialogKeyboard d = new DialogKeyboard(user, "What is the text you want to remove from image paths?", "");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String removeText = d.getInputtedString();
		if (removeText != null && removeText.length() > 0)
		{
			DialogKeyboard d2 = new DialogKeyboard(user, "What would you like to replace it with?", "");
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			String replaceText = d2.getInputtedString();
			if (replaceText == null) replaceText = "";
			SmokeUtils.fixImagePaths(removeText, replaceText);
			JOptionPane.showMessageDialog(this, "Complete!");
		}
	}


	/**
	 * Same two-prompt flow as changeFileSystemPaths, applied to permalinks through
	 * SmokeUtils.fixWebLinks, with the same early exit on an empty first answer.
	 */
	protected void changeWebLinks()
	{
		DialogKeyboard d = new DialogKeyboard(user, "What is the text you want to remove from permalinks?", "");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String removeText = d.getInputtedString();
		if (removeText != null && removeText.length() > 0)
		{
			DialogKeyboard d2 = new DialogKeyboard(user, "What would you like to replace it with?", "");
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			String replaceText = d2.getInputtedString();
			if (replaceText == null) replaceText = "";
			SmokeUtils.fixWebLinks(removeText, replaceText);
			JOptionPane.showMessageDialog(this, "Complete!");
		}
	}

	/**
	 * Finds the master SKU among the item's SKUs, gives it auto-adjusting retail and a freshly
	 * computed price, and saves it. It then points every other SKU at the master for cost, with
	 * how-to-obtain-cost value 1 and auto retail. If several SKUs report master, the last one in
	 * map order wins; if none does, nothing changes.
	 */
	private void setAllItemSkusToAutoUpdateAndLinkSubSkusToMaster(DatabaseAccessLocal db, int itemId)
	{
		ItemSku masterSku = null;
		LinkedHashMap<Integer, ItemSku> itemSkus = db.itemSkusGetForItemId(itemId, false);
		for (ItemSku is : itemSkus.values())
		{
			if (is.isMasterSku())
			{
				masterSku = is;
			}
		}

		if (masterSku != null)
		{
			masterSku.setAutoAdjustRetail(true);
			PricingItemSku p = ItemSku.getItemSkuPricing(db, masterSku);
			masterSku.setRetail(p);
			masterSku.updateOrInsert(db);
			for (ItemSku is : itemSkus.values())
			{
				// Compares by id rather than by reference, so the master row itself is skipped
				// even if another object holds the same id.
				if (!is.getId().equals(masterSku.getId()))
				{
					is.setAutoAdjustRetail(true);
					is.setHowToObtainCost(1);
					is.setReferenceSkuForCost(db, masterSku);
					is.updateOrInsert(db);
				}
			}
		}
	}
	

	protected void wooDump()
	{
		// Queries tag ids, then item ids for each brand line, with one database call per line.
		db.tagGetIds(-1);
		LinkedList<BrandLine> lines = db.getBrandLines(null);
		for (BrandLine line:  lines)
		{
			db.getItemIdsForBrandLine(line.getId());
		}
		
	}


	/**
	 * Reads a brand list file with one brand per line and links each brand to a company chosen in
	 * DialogCompanyManagement, creating brands that are not known yet. Choosing no file skips
	 * straight to the reload step.
	 */
	protected void importBrandAndVendors()
	{
		File f = Utils.fileChooseSelectFile(this, "Vendor Brand List", "./data/import/", Utils.buildFilter("Brand List", "csv", "txt"));
		if (f != null)
		{
			JOptionPane.showMessageDialog(this, "Select the company...");
			DialogCompanyManagement dC = new DialogCompanyManagement(user, null, true);
			dC.setLocationRelativeTo(this);
			dC.setVisible(true);
			Company c = dC.getCompany();
			if (c != null)
			{
				Utils.setWaitCursor(this);
				ArrayList<String> brands = Utils.loadFileToArray(f);
				for (String brand: brands)
				{
					brand = brand.trim();
					// Lines are trimmed first, and lines of one character or fewer, blanks
					// included, are skipped. For example, a line "  Acme  " becomes "Acme" and is
					// looked up under exactly that key in the cached brand map.
					if (brand.length() > 1)
					{	
						Brand b = SMoKEMetaData.getBrandsByName().get(brand);
						if (b == null)
						{
							// A new brand's short name is cut to the receipt item-name length. The
							// brand is saved before linking so that getId has a value.
							b = new Brand(null, null, brand, Utils.stringShorten(brand, ReceiptMainClass.ITEM_NAME_LENGTH), null, null, null, false, brand, null);
							b.updateOrInsert(db);
						}
						// The company link is inserted for existing and newly created brands
						// alike.
						db.insertBrandToCompanyLink(b.getId(), c.getId());
					}
				}
			}else{
				JOptionPane.showMessageDialog(this, "No Company Selected! Nothing imported...");
			}
		}
		// Runs whether or not a file or company was chosen. The reload also makes brands created
		// above visible through getBrandsByName on later lookups.
		JOptionPane.showMessageDialog(this, "Syncing up companies and brands...");
		SMoKEMetaData.reloadBrands();
		
		
		
		//import the list
		
		//for each, check if exists in database
		//if not, create it
		
		//if company != null
		//then associate company to brand

		Utils.setDefaultCursor(this);
	}

	protected void cashDrawerTest()
	{
		// Shown non-modally so this console stays usable while the cash drawer tool is open.
		APGCashDrawerGUI program = new APGCashDrawerGUI();
		program.setLocationRelativeTo(this);
		program.setModal(false);
		program.setVisible(true);
	}
	
	protected void importRainCityAccounts()
	{
		// Imports from a fixed path on the local drive with no file chooser. The completion notice
		// appears once importData returns.
		AccountRainCity.importData(new File("C:\\SolvitorBAE\\data\\temp\\rainCityAccounts.csv"));
		JOptionPane.showMessageDialog(DialogDevSupport.this, "COMPLETE!");
		
	}

	private void cleanUpConsents()
	{
		// Works one phone number at a time over every number the database returns, in the order
		// smsConsentGet lists each number's consents. Statuses other than 1 to 4 are neither
		// collected nor set the flag.
		HashSet<Long> numbers = SmokeUtils.getDB().phoneNumbersGet();
		for (Long phoneNumber : numbers)
		{
			LinkedList<SMSConsent> consents = SmokeUtils.getDB().smsConsentGet(null, phoneNumber, false);
			//status 1 entries seen before any status 2, 3 or 4 entry are deleted once such an entry is found
			ArrayList<Integer> ids = new ArrayList<Integer>();
			boolean deletePrevious = false;
			// Example: statuses 1, 1, 3, 1 in list order delete the first two rows. The last 1 is
			// kept because the flag is already set, and a number whose rows are all status 1 loses
			// nothing.
			for (SMSConsent consent : consents)
			{
				if (consent.getStatus() == 1)
				{
					if (!deletePrevious) ids.add(consent.getId());
				}else if (consent.getStatus() == 4 || consent.getStatus() == 3 ||
						consent.getStatus() == 2)
				{
					deletePrevious = true;
				}
			}
			if (deletePrevious && ids.size() > 0)
			{
				LOGGER.info(phoneNumber + " -> " + ids.size());
				for (Integer id: ids)
				{
					LOGGER.info("DELETE -> " + id);
					// Each id is deleted with its own statement, after logging the phone number
					// and how many rows it loses.
					SmokeUtils.getDB().executeUpdateOrDelete("delete from smsConsent where id = " + id);
				}
			}
		}
	}
	
	/**
	 * Asks for a start date, then an end date, loads every transaction in that range through a
	 * progress-bar task, and recalculates and saves tax on each one. Cancelling the start dialog
	 * ends the method.
	 */
	protected void recalculateTaxForDateRange()
	{
		DialogSelectDateTime dStart = new DialogSelectDateTime(user, "Start Date", null, false, true, true, false);
		dStart.setLocationRelativeTo(this);
		dStart.setVisible(true);
		DateTime start = dStart.getDateTime();
		
		if (start != null)
		{
			// Example: a start picked at 15:00 becomes 00:00 that day, and the end first proposed
			// is the end of that same day.
			start = Utils.getStartOfDayForDate(start);
			DateTime end = Utils.getEndOfDayForDate(start);
			DialogSelectDateTime dEnd = new DialogSelectDateTime(user, "End Date", end, false, true, true, false);
			dEnd.setLocationRelativeTo(this);
			dEnd.setVisible(true);
			end = dEnd.getDateTime();
			
			// The chosen end is stretched to the end of its day, so a range from the 3rd to the
			// 5th covers all of the 5th.
			end = Utils.getEndOfDayForDate(end);
			if (end != null)
			{
				TaskGetTransactions taskGetTransactions = new TaskGetTransactions("Loading Transactions", null, null, null, null, start, end, null, null, 0, null, null, null, null, null, true, false, true);
				DialogProgressBar progressBarGetTransactions = new DialogProgressBar(user, taskGetTransactions, true);
				progressBarGetTransactions.setLocationRelativeTo(this);
				// Transactions are read from the task only after the progress dialog's setVisible
				// returns, so loading has to be finished by then.
				progressBarGetTransactions.setVisible(true);
				
				LinkedHashMap<Integer, Transaction> transactions = taskGetTransactions.getTransactions();
				//now recalculate tax
				
				int count = 0;
				int size = transactions.values().size();
				for (Transaction t : transactions.values())
				{
					t.recalculateTaxAndSave();
					count++;
					// Progress is logged every tenth transaction. With 25 transactions, lines
					// appear only for 10/25 and 20/25.
					if (count % 10 == 0)
					{
						LOGGER.info(count + "/" + size);
					}
				}
			}
		}
	}
	
	protected void setupBackupSettings()
	{
		DialogSetupBackupSettings d = new DialogSetupBackupSettings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	

	protected void testItemReorderAlerts()
	{
		SmokeUtils.checkItemReorderAlerts(user);
	}

	/**
	 * Steps month by month from a fixed date early in 2011 up to two months past now. For each
	 * date it finds the MONTHLY ranking period containing it and resets that sales-position
	 * period's end to the end of the period's last day; months with no period are logged and
	 * skipped. Example: run on June 10, the last date handled is August 1.
	 */
	protected void updateMonthlySalesPeriodEndDates()
	{
		DateTime dateTime = new DateTime(2011, 1, 1, 1 , 1);
		DateTime now = new DateTime().plusMonths(2);
		while (dateTime.isBefore(now))
		{
			PeriodRankingEntry pre = db.periodRankingEntryGetForTypeContainingDate("MONTHLY", dateTime); 
			if (pre != null)
			{	
				LOGGER.info(pre.getId());
				DateTime end = pre.getEnd();
				end = Utils.getEndOfDayForDate(end);
				db.salesPositionPeriodUpdateEndDate(pre.getId(), end);
			}else
			{
				LOGGER.info("NOT FOUND - " + dateTime);
			}
			dateTime = dateTime.plusMonths(1);
		}
	}

	protected void setupAccessFunctions()
	{
		String username = "X";
		String password = "X";
		if (null != username && null != password)
		{
			DialogAccessGroupAndFunctionEditor d = new DialogAccessGroupAndFunctionEditor(user, username, password);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}else{
			JOptionPane.showMessageDialog(this, "Must provide a username and password");
		}
	}
	
	private void systemManager()
	{
		// Both prompts are always shown, even when the first is cancelled. A null from either one
		// shows the notice instead of opening the manager.
		String username = JOptionPane.showInputDialog("Username:");
		String password = JOptionPane.showInputDialog("Password:");
		if (null != username && null != password)
		{
			DialogSystemManager d = new DialogSystemManager(user, username, password);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}else{
			JOptionPane.showMessageDialog(this, "Must provide a username and password");
		}
	}
	
	private void backupDatabase()
	{
		// The notice appears as soon as the backup call returns, so it confirms only that a backup
		// was started.
		BackupModule.backupDatabaseInSeparateThread("Backed up from HBSupport Console.");
		JOptionPane.showMessageDialog(this, "Backup Initiated.");
	}
	
	private void systemProperties()
	{
		DialogProperties d = new DialogProperties(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	

	private void setSalesPositionsForTheCurrentWeek()
	{
		// Runs the sales-position update directly with no date prompt, unlike
		// dailyChoresSalesPositions.
		SmokeUtilsSalesPositionsUpdater.setSalesPosition();
	}

	
	/**
	 * Picks a date range from five options and runs SmokeUtils.doDailyChores over it, with the end
	 * defaulting to the current reporting day. Closing the option dialog returns -1, which matches
	 * no branch and leaves start null, so nothing runs; cancelling any follow-up input has the
	 * same effect.
	 */
	private void doDailyChores()
	{
		String[] buttons = {"Since the start of business", "Specific number of days", "Since a specific date", "For a specific date" , "Above Normal Profit %" };
		int rc = JOptionPane.showOptionDialog(DialogDevSupport.this, "<html>How many days would you like to go back?</html>", 
				"How far back", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, buttons , buttons[1]);
		DateTime end = SmokeUtils.getDayForReporting();
		DateTime start = null;
		if (rc == 0)
		{
			start = SmokeUtils.getFirstDayOfSales();
		}else if (rc == 1)
		{
			DialogIntegerInput d = new DialogIntegerInput(user, "How many days would you like to go back?");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer i = d.getInputtedInteger();
			if (i != null)
			{
				// Example: an answer of 7 makes start the reporting day seven days before the end.
				start = end.minusDays(i);
			}
		}else if (rc == 2)
		{
			//specific date
			DialogSelectDateTime d = new DialogSelectDateTime(user, "Start Date?", new DateTime(), false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (d.getDateTime() != null)
			{
				start = SmokeUtils.getDayForReporting(d.getDateTime().getMillis());
			}
		}else if (rc == 3)
		{
			//specific date
			DialogSelectDateTime d = new DialogSelectDateTime(user, "Specific Date?", new DateTime(), false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			DateTime dt = d.getDateTime();
			if (dt != null)
			{
				start = SmokeUtils.getDayForReporting(dt.getMillis());
				// Single-day run: start and end are the same reporting day.
				end = start;
			}
		}else if (rc == 4)
		{
			// Runs the chores once per day returned for the 0.85 threshold, each as a one-day
			// range. start is then nulled so the range call below is skipped.
			ArrayList<DateTime> dates = db.getDatesWithHighProfitPercentage(.85);
			for (DateTime date: dates)
			{
				SmokeUtils.doDailyChores(date, date);
			}
			start = null;
		}
		if (start != null)
		{
			SmokeUtils.doDailyChores(start, end);
		}
	}
	
	protected void dailyChoresSalesPositions()
	{
		// Both statistics handlers share this range prompt. A cancelled prompt still yields an
		// interval, with a null start, which is passed on unchanged.
		HBInterval i = getStartEndDatesForFunction();
		DateTime start = i.getStart();
		DateTime end = i.getEnd();
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(start, end);
	}
	
	protected void dailyChoresItemStats()
	{
		HBInterval i = getStartEndDatesForFunction();
		DateTime start = i.getStart();
		DateTime end = i.getEnd();
		SmokeUtilsItemStatsUpdater.updateItemStats(start, end);
	}

	/**
	 * Same first four choices as doDailyChores, without the profit option, but it returns the
	 * range instead of running anything. The end is the current reporting day, except for a
	 * specific date, where start and end are equal.
	 */
	private HBInterval getStartEndDatesForFunction()
	{
		String[] buttons = {"Since the start of business", "Specific number of days", "Since a specific date", "For a specific date" };
		int rc = JOptionPane.showOptionDialog(DialogDevSupport.this, "<html>How many days would you like to go back?</html>", 
				"How far back", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, buttons , buttons[1]);
		DateTime end = SmokeUtils.getDayForReporting();
		DateTime start = null;
		if (rc == 0)
		{
			start = SmokeUtils.getFirstDayOfSales();
		}else if (rc == 1)
		{
			DialogIntegerInput d = new DialogIntegerInput(user, "How many days would you like to go back?");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer i = d.getInputtedInteger();
			if (i != null)
			{
				start = end.minusDays(i);
			}
		}else if (rc == 2)
		{
			//specific date
			DialogSelectDateTime d = new DialogSelectDateTime(user, "Start Date?", new DateTime(), false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (d.getDateTime() != null)
			{
				start = SmokeUtils.getDayForReporting(d.getDateTime().getMillis());
			}
		}else if (rc == 3)
		{
			//specific date
			DialogSelectDateTime d = new DialogSelectDateTime(user, "Specific Date?", new DateTime(), false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			DateTime dt = d.getDateTime();
			if (dt != null)
			{
				start = SmokeUtils.getDayForReporting(dt.getMillis());
				end = start;
			}
		}
		return new HBInterval(start, end);
	}
	
	@Override
	public void close()
	{
		// Only Yes reaches super.close. No, or dismissing the prompt, keeps the console open.
		int fb = JOptionPane.showConfirmDialog(DialogDevSupport.this, "Are you sure you want to exit Support Tools?", "Exit?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION)
		{
			super.close();
		}
	}
	
}
