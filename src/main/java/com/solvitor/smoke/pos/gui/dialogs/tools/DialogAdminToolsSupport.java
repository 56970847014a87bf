/*
 * Builds a support console: a dialog of absolutely positioned buttons, each of which calls one
 * maintenance method on this class. Most methods collect input through modal dialogs and option
 * prompts, then hand the work to static helpers (SmokeUtils, the sales position and item stats
 * updaters, BackupModule) or to the local database handle. The logged-in user and the database
 * handle are fields shared by every method. The constructor makes sure a user exists before the
 * console can be used, and the overridden close asks for confirmation before the base class closes
 * the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.hellasbae.systemmanager.gui.DialogSystemManager;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.smoke.pos.common.cashdrawer.apg.v2.APGCashDrawerGUI;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsItemStatsUpdater;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.AccountRainCity;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;
import com.solvitor.smoke.pos.gui.dialogs.tools.properties.DialogProperties;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupBackupSettings;
import com.solvitor.smoke.pos.gui.dialogs.user.access.setup.DialogAccessGroupAndFunctionEditor;
import com.solvitor.smoke.pos.data.components.HBButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Support dialog whose buttons run bulk data repairs and open setup tools. It inherits the escape
 * handling and the user field from SMoKEDialogWithEscape.
 */
public class DialogAdminToolsSupport extends SMoKEDialogWithEscape
{
	/**
	 * Starts the console on its own with a user taken from SystemAccess, so the login prompt in
	 * the constructor is skipped because the user is not null.
	 */
	public static void main(String... arg)
	{
		DialogAdminToolsSupport d = new DialogAdminToolsSupport(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private static final Logger	LOGGER = LogManager.getLogger();
	private static final long	serialVersionUID = 5643471893494914926L;
	/**
	 * Kept as a field, like the tax button below, so the constructor can set its font size after
	 * the login check.
	 */
	private HBButton btnImportRainCityAccounts = new HBButton("RAIN CITY<br>Import<br> Accounts");
	private HBButton btnRecalculateTax = new HBButton("1 - update tax");
	private JPanel contentPane;
	/**
	 * Database handle captured once when the dialog is built; wooDump, importBrandAndVendors,
	 * updateMonthlySalesPeriodEndDates and doDailyChores use it, while cleanUpConsents asks
	 * SmokeUtils.getDB() again on every call.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	public DialogAdminToolsSupport(HBUser user)
	{
		super(user);
		setTitle(SMoKEMetaData.getSystemName() + " Support Tool");
		setBounds(100, 100, 1364, 586);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout every component is placed by its setBounds pixel rectangle, so moving
		// a button means editing its coordinates; nothing reflows when the dialog is resized.
		contentPane.setLayout(null);
		
		JButton btnDoDailyChores = new JButton("<html><center>DO DAILY CHORES</html>");
		btnDoDailyChores.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDailyChores();
			}
		});
		btnDoDailyChores.setBounds(398, 481, 184, 65);
		contentPane.add(btnDoDailyChores);
		
		JLabel lblIfYouAre = new JLabel("<HTML><CENTER>IF YOU ARE NOT SUPPORT AND SOMEHOW GOT IN HERE, THEN GET OUT. DO NOT CLICK ANYTHING IN HERE. YOU WILL CAUSE UNREVERSIBLE ISSUES. CLICK THE X IN THE TOP RIGHT AND EXIT. NOTIFY SUPPORT YOU MADE IT IN HERE AND HOW YOU DID IT.");
		lblIfYouAre.setForeground(Color.RED);
		lblIfYouAre.setHorizontalAlignment(SwingConstants.LEFT);
		lblIfYouAre.setFont(new Font("Tahoma", Font.BOLD, 26));
		lblIfYouAre.setBounds(0, 0, 1358, 97);
		contentPane.add(lblIfYouAre);
		
		JLabel lblDoNotClick = new JLabel("<html>DO NOT CLICK<br>ANY BUTTONS!</html>");
		lblDoNotClick.setHorizontalAlignment(SwingConstants.CENTER);
		lblDoNotClick.setForeground(Color.RED);
		lblDoNotClick.setFont(new Font("Tahoma", Font.BOLD, 26));
		lblDoNotClick.setBounds(1100, 293, 248, 55);
		contentPane.add(lblDoNotClick);
		
		JButton btnEditAccessFunctions = new JButton("<html><center>Access Functions</html>");
		btnEditAccessFunctions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupAccessFunctions();
			}
		});
		btnEditAccessFunctions.setBounds(1164, 134, 184, 55);
		contentPane.add(btnEditAccessFunctions);
		
		JButton btnbackupdatabase = new JButton("<html><CENTER>BACKUP<br>DATABASE</html>");
		btnbackupdatabase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backupDatabase();
			}
		});
		btnbackupdatabase.setBounds(10, 481, 184, 65);
		contentPane.add(btnbackupdatabase);
		
		JButton btnadjustsystemproperties = new JButton("<html><CENTER>ADJUST<BR>SYSTEM<BR>PROPERTIES\r\n</html>");
		btnadjustsystemproperties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				systemProperties();
			}
		});
		btnadjustsystemproperties.setBounds(204, 481, 184, 65);
		contentPane.add(btnadjustsystemproperties);
		
		JButton btnsystemmanager = new JButton("<html><center>System<br>Manager</html>");
		btnsystemmanager.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				systemManager();
			}
		});
		btnsystemmanager.setBounds(1164, 200, 184, 79);
		contentPane.add(btnsystemmanager);
		
		btnRecalculateTax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recalculateTaxForDateRange();
			}
		});
		btnRecalculateTax.setBounds(10, 133, 184, 56);
		contentPane.add(btnRecalculateTax);
		
		JButton btnitemStats = new JButton("<html><center>1<br>Item<br>Stats</html>");
		btnitemStats.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dailyChoresItemStats();
			}
		});
		btnitemStats.setVerticalAlignment(SwingConstants.TOP);
		btnitemStats.setBounds(599, 481, 137, 65);
		contentPane.add(btnitemStats);
		
		JButton btnitemsalespositions = new JButton("<html><center>3<br>Item<br>Sales<br>Positions</html>");
		btnitemsalespositions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dailyChoresSalesPositions();
			}
		});
		btnitemsalespositions.setVerticalAlignment(SwingConstants.TOP);
		btnitemsalespositions.setBounds(893, 481, 137, 65);
		contentPane.add(btnitemsalespositions);
		
		JButton btnupdateMonthSalesperiod = new JButton("<html><center>update month sales<br>period end dates");
		btnupdateMonthSalesperiod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMonthlySalesPeriodEndDates();
			}
		});
		btnupdateMonthSalesperiod.setBounds(204, 200, 184, 63);
		contentPane.add(btnupdateMonthSalesperiod);
		
		JButton btnTestItemReorder = new JButton("Test Item Reorder Alerts");
		btnTestItemReorder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testItemReorderAlerts();
			}
		});
		btnTestItemReorder.setBounds(204, 134, 184, 55);
		contentPane.add(btnTestItemReorder);
		
		JButton button = new JButton("<html><CENTER>Setup<br>Backup<br>Settings</html>");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupBackupSettings();
			}
		});
		button.setBounds(10, 415, 184, 55);
		contentPane.add(button);
		
		JButton button_1 = new JButton("<html><center>Set Sales Positions<br>for Current Week</html>");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSalesPositionsForTheCurrentWeek();
			}
		});
		button_1.setBounds(655, 415, 184, 55);
		contentPane.add(button_1);
		
		btnImportRainCityAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importRainCityAccounts();
			}
		});
		btnImportRainCityAccounts.setBounds(10, 200, 184, 63);
		contentPane.add(btnImportRainCityAccounts);
		
		JButton btnCashDrawer = new JButton("Cash Drawer");
		btnCashDrawer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cashDrawerTest();
			}
		});
		btnCashDrawer.setBounds(1164, 96, 184, 23);
		contentPane.add(btnCashDrawer);
		
		// Login fallback: the dialog is moved first so the login prompt has a visible owner, then
		// SmokeUtils.getUser asks for a login tied to this class's access function id. The result
		// is written to both the parameter and the inherited field, because the button handlers
		// read the field.
		if (user == null)
		{
			setLocation(400, 200);
			user = SmokeUtils.getUser(this, Utils.getAccessFunctionId(DialogAdminToolsSupport.class),
			        true, true, false);
			this.user = user;
		}
		
		// If there is still no user, the whole JVM ends with status -1, not just this dialog. The
		// buttons built above therefore never become usable without a login.
		if (user == null)
		{
			JOptionPane.showMessageDialog(this, "Must login to access these tools.");
			System.exit(-1);
		}
		
		// Font sizes are set only once the user is known; HBButton's setFontSize controls the text
		// size of its HTML label.
		btnRecalculateTax.setFontSize(12);
		btnImportRainCityAccounts.setFontSize(12);
		HBButton button_4 = new HBButton("clean up consents");
		button_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cleanUpConsents();
			}
		});
		button_4.setFontSize(12);
		button_4.setBounds(10, 66, 184, 56);
		contentPane.add(button_4);
		
		JButton button_5 = new JButton("<html><center>Import<br>Vendor<br>Brand<br>List</html>");
		button_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importBrandAndVendors();
			}
		});
		button_5.setBounds(10, 274, 184, 79);
		contentPane.add(button_5);
		
		HBButton button_6 = new HBButton("WordPress<br>WooCommerce<br>Dump");
		button_6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wooDump();
			}
		});
		button_6.setFontSize(12);
		button_6.setBounds(398, 133, 184, 56);
		contentPane.add(button_6);
		
		HBButton btnadjustsystemproperties_1 = new HBButton("Change Web Links");
		btnadjustsystemproperties_1.setFontSize(14);
		btnadjustsystemproperties_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeWebLinks();
			}
		});
		btnadjustsystemproperties_1.setBounds(1174, 491, 184, 55);
		contentPane.add(btnadjustsystemproperties_1);
		
		HBButton btnChangePaths = new HBButton("Change Paths");
		btnChangePaths.setFontSize(14);
		btnChangePaths.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeFileSystemPaths();
			}
		});
		btnChangePaths.setBounds(1174, 425, 184, 55);
		contentPane.add(btnChangePaths);
	}
	
	/**
	 * Asks for text to find and text to put in its place, then rewrites stored image paths through
	 * SmokeUtils.fixImagePaths. An empty or cancelled first answer ends the method with no change.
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
			// A cancelled replacement prompt becomes an empty string, so the search text is simply
			// removed; for example, removing "old\" from "old\img.png" leaves "img.png".
			if (replaceText == null)
				replaceText = "";
			SmokeUtils.fixImagePaths(removeText, replaceText);
			JOptionPane.showMessageDialog(this, "Complete!");
		}	
	}

	/**
	 * Same two-prompt flow as changeFileSystemPaths, but the replacement is applied to permalinks
	 * through SmokeUtils.fixWebLinks.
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
			if (replaceText == null)
				replaceText = "";
			SmokeUtils.fixWebLinks(removeText, replaceText);
			JOptionPane.showMessageDialog(this, "Complete!");
		}
	}
	
	/**
	 * Among all SKUs of the item, the last one flagged as master in map order becomes the master.
	 * It gets retail auto-adjust and fresh pricing and is saved first. Every other SKU is then
	 * pointed at it as its cost reference, using cost mode 1, and saved one by one. If no master
	 * exists, nothing changes.
	 */
	private void setAllItemSkusToAutoUpdateAndLinkSubSkusToMaster(DatabaseAccessLocal db, int itemId)
	{
		ItemSku masterSku = null;
		LinkedHashMap<Integer, ItemSku> itemSkus = db.itemSkusGetForItemId(itemId, false);
		for (ItemSku is : itemSkus.values())
			if (is.isMasterSku())
				masterSku = is;
		
		if (masterSku != null)
		{
			masterSku.setAutoAdjustRetail(true);
			PricingItemSku p = ItemSku.getItemSkuPricing(db, masterSku);
			double retail = p.getRetailSKU();
			masterSku.setRetail(p);
			// The master is saved before the sub SKUs are linked to it, so they reference a record
			// that already holds the recalculated pricing.
			masterSku.updateOrInsert(db);
			for (ItemSku is : itemSkus.values())
			{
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

	/**
	 * Queries tag ids for -1, then walks every brand line returned for a null filter and asks the
	 * database for that line's item ids.
	 */
	protected void wooDump()
	{
		db.tagGetIds(-1);
		LinkedList<BrandLine> lines = db.getBrandLines(null);
		for (BrandLine line : lines)
		{
			db.getItemIdsForBrandLine(line.getId());
		}
	}

	/**
	 * Brand import: the user picks a csv or txt file, then a company. Each line of the file is one
	 * brand name. A brand is created only when the in-memory name map lacks that exact name, and
	 * every accepted line gets a brand-to-company link, whether the brand is new or already
	 * existed.
	 */
	protected void importBrandAndVendors()
	{
		File f = Utils.fileChooseSelectFile(this, "Vendor Brand List", "./data/import/",
		        Utils.buildFilter("Brand List", "csv", "txt"));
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
				for (String brand : brands)
				{
					// Names are trimmed before the lookup, so " Acme " and "Acme" map to the same
					// brand.
					brand = brand.trim();
					// A length above 1 skips blank lines and one-character entries such as a stray
					// "-".
					if (brand.length() > 1)
					{
						Brand b = SMoKEMetaData.getBrandsByName().get(brand);
						if (b == null)
						{
							// The short name is cut to the receipt item-name length so it fits on
							// printed receipts; the full name is passed as well.
							b = new Brand(null, null, brand, Utils.stringShorten(brand, ReceiptMainClass.ITEM_NAME_LENGTH), null, null, null, false, brand, null);
							b.updateOrInsert(db);
						}
						
						db.insertBrandToCompanyLink(b.getId(), c.getId());
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "No Company Selected! Nothing imported...");
			}
		}
		
		// Reloads the brand cache so that getBrandsByName includes the brands just inserted. This
		// runs even when no file or company was chosen, and it resets the wait cursor set above.
		JOptionPane.showMessageDialog(this, "Syncing up companies and brands...");
		SMoKEMetaData.reloadBrands();
		Utils.setDefaultCursor(this);
	}

	/**
	 * Opens the cash drawer tool without modality, so the support console stays usable while the
	 * drawer is being tested.
	 */
	protected void cashDrawerTest()
	{
		APGCashDrawerGUI program = new APGCashDrawerGUI();
		program.setLocationRelativeTo(this);
		program.setModal(false);
		program.setVisible(true);
	}

	/**
	 * Imports accounts from a fixed CSV path under the system's data temp folder. No file chooser
	 * is shown, so the file must already be in place.
	 */
	protected void importRainCityAccounts()
	{
		AccountRainCity.importData(new File("C:\\SolvitorBAE\\data\\temp\\rainCityAccounts.csv"));
		JOptionPane.showMessageDialog(this, "COMPLETE!");
	}

	/**
	 * For each stored phone number, walks its consents in the order the database returns them.
	 * Records with status 1 that come before the first status 2, 3 or 4 are collected. Once one of
	 * those statuses appears, later status 1 records are kept. Example: statuses 1,1,3,1 delete
	 * the first two records and keep the last one; statuses 1,1 delete nothing, because no later
	 * status was seen.
	 */
	private void cleanUpConsents()
	{
		// Copies the number collection into a list before looping, so the loop does not run over
		// the collection the database returned.
		ArrayList<Long> numbers = new ArrayList<>(SmokeUtils.getDB().phoneNumbersGet());
		for (Long phoneNumber: numbers)
		{
			LinkedList<SMSConsent> consents = SmokeUtils.getDB().smsConsentGet(null, phoneNumber, false);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			boolean deletePrevious = false;
			for (SMSConsent consent: consents)
			{
				if (consent.getStatus() == 1)
				{
					if (!deletePrevious)
						ids.add(consent.getId());
				}
				else if (consent.getStatus() == 4 || consent.getStatus() == 3 ||
				         consent.getStatus() == 2)
				{
					deletePrevious = true;
				}
			}
			
			// Deletes happen only when a status 2 to 4 record exists and at least one earlier
			// status 1 record was collected; each id is logged, then removed with its own delete
			// statement.
			if (deletePrevious && ids.size() > 0)
			{
				LOGGER.info(phoneNumber + " -> " + ids.size());
				for (Integer id: ids)
				{
					LOGGER.info("DELETE -> " + id);
					SmokeUtils.getDB().executeUpdateOrDelete("delete from smsConsent where id = " + id);
				}
			}
		}	
	}

	/**
	 * Recalculates tax over a range of whole days. The start is moved to the start of its day, and
	 * the end prompt opens with the end of that same day, so accepting it covers a single day. The
	 * chosen end is then moved to the end of its day.
	 */
	protected void recalculateTaxForDateRange()
	{
		DialogSelectDateTime dStart = new DialogSelectDateTime(user, "Start Date", null, false, true, true, false);
		dStart.setLocationRelativeTo(this);
		dStart.setVisible(true);
		DateTime start = dStart.getDateTime();
		if (start != null)
		{
			start = Utils.getStartOfDayForDate(start);
			DateTime end = Utils.getEndOfDayForDate(start);
			DialogSelectDateTime dEnd= new DialogSelectDateTime(user, "End Date", end, false, true, true, false);
			dEnd.setLocationRelativeTo(this);
			dEnd.setVisible(true);
			end = dEnd.getDateTime();
			end = Utils.getEndOfDayForDate(end);
			
			if (end != null)
			{
				// The task loads the transactions between start and end; they are read from it
				// once the progress dialog's setVisible call returns.
				TaskGetTransactions taskGetTransactions = new TaskGetTransactions("Loading Transactions"
			        , null, null, null, null, start, end
			        , null, null, 0, null, null, null, null, null, true, false, true);
				DialogProgressBar progressBarGetTransactions = new DialogProgressBar(user, taskGetTransactions, true);
				progressBarGetTransactions.setLocationRelativeTo(this);
				progressBarGetTransactions.setVisible(true);
				LinkedHashMap<Integer, Transaction> transactions = taskGetTransactions.getTransactions();
				int count = 0;
				int size = transactions.values().size();
				
				for (Transaction t: transactions.values())
				{
					// Each transaction recalculates its own tax and saves itself, so a long range
					// means one save per transaction.
					t.recalculateTaxAndSave();
					count++;
					
					// Prints progress every tenth transaction; with 37 transactions the console
					// shows 10/37, 20/37 and 30/37.
					if (count % 10 == 0)
						System.out.println(count + "/" + size);	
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
	 * Steps month by month from a fixed start date until two months past today. For each date it
	 * finds the MONTHLY ranking period that contains it and moves that period's stored end to the
	 * end of its end day. Starting on the 1st keeps every Joda plusMonths step on the 1st of the
	 * next month, so no month is skipped by day clamping.
	 */
	protected void updateMonthlySalesPeriodEndDates()
	{
		DateTime dateTime = new DateTime(2011, 1, 1, 1, 1);
		DateTime now = new DateTime().plusMonths(2);
		
		while (dateTime.isBefore(now))
		{
			PeriodRankingEntry pre = db.periodRankingEntryGetForTypeContainingDate("MONTHLY", dateTime);
			if (pre != null)
			{
				LOGGER.info(Integer.valueOf(pre.getId()));
				DateTime end = pre.getEnd();
				end = Utils.getEndOfDayForDate(end);
				db.salesPositionPeriodUpdateEndDate(pre.getId(), end);
			}
			else
			{
				// Months with no MONTHLY period are only logged and skipped.
				LOGGER.info("NOT FOUND - " + dateTime);
			}
			
			dateTime = dateTime.plusMonths(1);
		}
	}

	/**
	 * Both prompts are shown even if the first one is cancelled. A cancel on either gives null and
	 * blocks the editor, but empty strings are passed on to DialogAccessGroupAndFunctionEditor as
	 * they are.
	 */
	protected void setupAccessFunctions()
	{
		String username = JOptionPane.showInputDialog("Username:");
		String password = JOptionPane.showInputDialog("Password:");
		
		if (null != username && null != password)
		{
			
			DialogAccessGroupAndFunctionEditor d = new DialogAccessGroupAndFunctionEditor(user, username, password);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else
			JOptionPane.showMessageDialog(this, "Must provide a username and password");
	}
	
	/**
	 * Same credential prompts as setupAccessFunctions, handed to DialogSystemManager together with
	 * the current user.
	 */
	private void systemManager()
	{
		String username = JOptionPane.showInputDialog("Username:");
		String password = JOptionPane.showInputDialog("Password:");
		
		if (null != username && null != password)
		{
			DialogSystemManager d = new DialogSystemManager(user, username, password);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else
			JOptionPane.showMessageDialog(this, "Must provide a username and password");
	}

	/**
	 * The backup runs on its own thread, so the message shown right after means only that the
	 * backup was started, not that it finished.
	 */
	private void backupDatabase()
	{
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
	    SmokeUtilsSalesPositionsUpdater.setSalesPosition();
    }
	
	/**
	 * The chosen button index decides the range, and the end defaults to the current reporting
	 * day. Index 1 with 7 days gives start = end minus 7 days. Index 2 runs from the chosen date's
	 * reporting day up to today. Index 3 runs a single day, because start and end are equal.
	 * Closing the prompt returns -1, which leaves start null, so nothing runs.
	 */
	private void doDailyChores()
	{
		String[] buttons = new String[] {"Since the start of business", "Specific number of days", "Since a specific date", "For a specific date", "Above Normal Profit %"};
		int rc = JOptionPane.showOptionDialog(this, "<html>How many days would you like to go back?</html>", "How far back", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
		
		DateTime end = SmokeUtils.getDayForReporting();
		DateTime start = null;
		
		if (rc == 0)
		{
			start = SmokeUtils.getFirstDayOfSales();
		}
		else if (rc == 1)
		{
			DialogIntegerInput d = new DialogIntegerInput(user, "How many days would you like to go back?");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer i = d.getInputtedInteger();
			if (i != null)
				start = end.minusDays(i);
		}
		else if (rc == 2)
		{
			DialogSelectDateTime d = new DialogSelectDateTime(user, "Start Date?", new DateTime(), false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (d.getDateTime() != null)
				start = SmokeUtils.getDayForReporting(d.getDateTime().getMillis());
		}
		else if (rc == 3)
		{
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
		else if (rc == 4)
		{
			// Each date returned for the 0.85 profit threshold is processed as its own one-day
			// range. Start is then reset to null so the shared call at the end does not run again.
			ArrayList<DateTime> dates = db.getDatesWithHighProfitPercentage(0.85);
			for (DateTime date: dates)
			{
				SmokeUtils.doDailyChores(date, date, false);
			}
			
			start = null;
		}
		
		if (start != null)
			SmokeUtils.doDailyChores(start, end, false);
	}

	/**
	 * Gets its range from the shared prompt helper and hands both ends to the sales position
	 * updater.
	 */
	protected void dailyChoresSalesPositions()
	{
		Interval i = getStartEndDatesForFunction();
		DateTime start = i.getStart();
		DateTime end = i.getEnd();
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(start, end);
    }

	/**
	 * Same range prompt as dailyChoresSalesPositions, but the range goes to the item stats
	 * updater.
	 */
	protected void dailyChoresItemStats()
	{
		Interval i = getStartEndDatesForFunction();
		DateTime start = i.getStart();
		DateTime end = i.getEnd();
		SmokeUtilsItemStatsUpdater.updateItemStats(start, end);
    }

	/**
	 * Offers the first four range choices of doDailyChores, without the profit option, and returns
	 * the result as a Joda Interval. The end defaults to the current reporting day, except for a
	 * single chosen date, where start and end are that date's reporting day.
	 */
	private Interval getStartEndDatesForFunction()
    {
	    String[] buttons = new String[] {"Since the start of business", "Specific number of days", "Since a specific date", "For a specific date"};
		int rc = JOptionPane.showOptionDialog(this, "<html>How many days would you like to go back?</html>", "How far back", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
		
		DateTime end = SmokeUtils.getDayForReporting();
		DateTime start = null;
		
		if (rc == 0)
		{
			start = SmokeUtils.getFirstDayOfSales();
		}
		else if (rc == 1)
		{
			DialogIntegerInput d = new DialogIntegerInput(user, "How many days would you like to go back?");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer i = d.getInputtedInteger();
			if (i != null)
				start = end.minusDays(i);
		}
		else if (rc == 2)
		{
			DialogSelectDateTime d = new DialogSelectDateTime(user, "Start Date?", new DateTime(), false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (d.getDateTime() != null)
				start = SmokeUtils.getDayForReporting(d.getDateTime().getMillis());
		}
		else if (rc == 3)
		{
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
		
	    return new Interval(start, end);
    }

	/**
	 * Overrides close so that closing through the base class first asks for confirmation; only Yes
	 * closes the console, while No or dismissing the prompt keeps it open.
	 */
	@Override
	public void close()
	{
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to exit Support Tools?", "Exit?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION)
			super.close();
	}
}
