package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.gui.orders.PanelOnlineStoreOrders;
import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonLogin;
import com.solvitor.smoke.pos.data.components.HBButtonMainMenuProductType;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTableTransactionItemUpdated;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.GuiMenuProductType;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.checklist.ChecklistUtil;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan;
import com.solvitor.smoke.pos.gui.dialogs.item.PanelFindItemUpdated;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelForGUITypeSuperClass;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelForGUI_GroupByProductTypeThenBrandsThenListItems_Type_0;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelForGUI_GroupByProductTypeThenButtonsForItems_Type_1;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.wb.swing.FocusTraversalOnArray;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class MainTouchScreen extends JFrame {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = -2057942630943102749L;

	/**
	 * Created during field initialisation, before the constructor body runs, and shared with
	 * mainFunctions so that startup progress and the database handle both go through this one
	 * splash instance.
	 */
	private SplashScreen splash = new SplashScreen(true);
	/**
	 * Receives this frame during field initialisation, before the constructor body has built any
	 * component. Fields are initialised in declaration order, so any field declared below this
	 * line is still null if MainFunctionsTS reads it while it is being constructed.
	 */
	private MainFunctionsTS mainFunctions = new MainFunctionsTS(splash, this, null);

	/**
	 * Built in the constructor rather than here because its starting text depends on an internet
	 * check. It sits at the left edge of the header panel.
	 */
	protected HBButton btnViewCheckSMS;

	/**
	 * Item list for the brand shown in pItems. Its rows come from HBItem metadata with the
	 * item-name-and-cost layout.
	 */
	protected HBTable tableItems;
	/**
	 * Line items of the current transaction, shown on the New Purchase tab inside a scroll pane
	 * whose vertical bar is 50 pixels wide.
	 */
	protected HBTableTransactionItemUpdated tableTransactionItems;
	/**
	 * Payments already applied to the current transaction. The Remove Payment button and the popup
	 * item both act on it through mainFunctions.removePayment.
	 */
	protected HBTable tablePayments;

	private HBPanel mainPanel;

	protected JComboBox<Brand> cboInventoryBrands = new JComboBox<>();

	/**
	 * Brand item list panel. Its metadata holds the brand id, product type id and search string
	 * set by showItemListForBrand; the clear-filter button reads them back, and showMainMenu and
	 * startTransaction reset them.
	 */
	protected HBPanel pItems;
	protected JScrollPane spItems;
	/**
	 * Its action command is set to the current category by categoryClicked, so a click reopens
	 * that category's brand panel through the same method.
	 */
	protected HBButton btnBackToBrands = new HBButton("Back to Brands");

	/**
	 * Large button over the left side of New Purchase that starts a transaction. The constructor
	 * also makes it the root pane's default button.
	 */
	protected HBButtonLogin btnLogin = new HBButtonLogin();

	/**
	 * Scroll pane that shows panelMainMenu. It uses the same bounds as pItems and every product
	 * type panel, so only one of them is visible at a time.
	 */
	protected JScrollPane spMainMenu = new JScrollPane();

	/**
	 * Built in the constructor as an anonymous subclass so that tab colours follow the selection
	 * state.
	 */
	protected JTabbedPane tabbedPane;
	protected HBPanel pNewPurchase = new HBPanel(0);

	/**
	 * Grid of product type buttons laid out with GridBagLayout. loadMainMenuByProductType fills it
	 * four buttons per row.
	 */
	protected HBPanel panelMainMenu = new HBPanel(0);
	/**
	 * Product type panels keyed by the product type's action command text, which is also the key
	 * in MAIN_MENU_BUTTONS_PRODUCT_TYPE. categoryClicked shows only the entry whose key equals the
	 * clicked command.
	 */
	protected HashMap<String, JScrollPane> panels = new HashMap<>();
	protected HBButton btnAddItemsfromAccount = new HBButton(
			"Add Unpaid Items<br>To Transaction");

	/**
	 * Shows a tab's name, location and card. It starts hidden; nothing in this class makes it
	 * visible.
	 */
	protected HBPanel panelTabDetails = new HBPanel(0);
	protected JLabel lblTabName = new JLabel("");
	protected JLabel lblTabCard = new JLabel("");
	protected JLabel lblTabLocation = new JLabel("");

	protected HBLabel lblSearchScanLabel = new HBLabel(true,
			"<center>CLICK TEXT BOX<br>TO SEARCH OR<br>SCAN BARCODES");
	protected HBButton btnMainMenu = new HBButton("RETURN TO THE MAIN MENU");
	protected JLabel lblCategory = new JLabel("CATEGORY");

	/**
	 * Prefix that showItemListForBrand puts in front of the search text shown in lblSearchFilter.
	 */
	protected static final String SEARCH_FILTER = "Search Filter: ";
	private HBButton btnClearSearchFilter = new HBButton("Clear Search Filter");
	protected HBLabel lblSearchFilter = new HBLabel(SEARCH_FILTER);

	/**
	 * Static, so every instance writes into the same map. Entries are keyed by a product type's
	 * action command and hold that product type's main menu button.
	 */
	public static HashMap<String, HBButtonMainMenuProductType> MAIN_MENU_BUTTONS_PRODUCT_TYPE = new HashMap<>();

	/**
	 * The subtotal, tax, total and discount fields below are built with the Constants.CURRENCY
	 * format and are read-only; they only display values.
	 */
	protected JFormattedTextField txtSubtotal;
	protected JFormattedTextField txtTax;
	protected JFormattedTextField txtTotal;
	protected JFormattedTextField txtDiscount;

	protected JTextField txtSearchBox = new JTextField();
	protected JPopupMenu popupMenuNewPurchaseCigarTable;
	protected JPopupMenu popupMenuTransactionItemsTable;
	protected JPopupMenu popupMenuPaymentListTable;

	protected JMenuItem menuItemDeletePayment = new JMenuItem(
			"Remove Payment");

	/**
	 * Amount still due. It is the only currency field given a starting value, 0.0, in the
	 * constructor.
	 */
	protected JFormattedTextField txtRemainingAmount;
	protected HBButton btnStartTab;
	protected HBButton btnPrintTab;
	protected HBButton btnPrintPackingList;
	protected HBButton btnAddPayment;
	protected HBButton btnApplyCoupon;

	protected JMenuItem mntmRecordRepInteraction = new JMenuItem(
			"Record Representative Interaction");
	protected JMenuItem mntmSetupChecklists = new JMenuItem("Setup Checklist");

	protected JMenu menuDrawerFunctions = new JMenu("Drawer Functions");
	protected JMenuItem menuOpenDrawer = new JMenuItem("Open Drawer...");
	protected JMenuItem menuCloseDrawer = new JMenuItem("Close Drawer...");
	protected JMenuItem menuDrawerTransaction = new JMenuItem(
			"Drawer Transaction...");

	protected JMenuItem menuClockOutAllEmployees = new JMenuItem(
			"View Clocked In Employees");

	protected JMenuItem menuShowExistingPurchaseOrders = new JMenuItem(
			"Show existing Purchase Orders...");

	protected JMenuItem mntmCreateNewMember = new JMenuItem(
			"Create New Membership...");
	protected JMenuItem mntmFindAccount = new JMenuItem("Find Account");
	protected JMenuItem mntmFindGiftCertificate = new JMenuItem(
			"Find Gift Card");
	protected JMenuItem mntmScanId = new JMenuItem("Scan ID");
	protected JMenuItem mntmAddToEmailList = new JMenuItem("Add to Email List");

	protected JMenuItem mntmUpdateGoogleDriveInventoryList = new JMenuItem(
			"Update Google Drive Inventory List");

	protected JMenuItem mntmAssignPaymentTypesLegacy = new JMenuItem(
			"Assign Payment Types");
	protected JMenuItem mntmGroupEmployeeHoursLegacy = new JMenuItem(
			"Group Employee Hours");

	protected JMenu mntmPayroll = new JMenu("Payroll");
	protected JMenuItem mntmDoPayroll = new JMenuItem("Do Payroll");
	protected JMenuItem mntmDashboard = new JMenuItem("Dashboard");
	protected JMenuItem mntmGetInventoryTotal = new JMenuItem(
			"Get Inventory Total");
	protected JMenuItem mntmPaySalesTax = new JMenuItem("Pay Sales Tax");
	protected JMenuItem mntmViewSalesByPaymentType = new JMenuItem(
			"View Sales By Payment Type");
	protected JMenuItem mntmCashSafeBank = new JMenuItem(
			"Manage Safe Money & Bank Deposits");
	protected JMenuItem mntmDailyTotalSendViaSMS = new JMenuItem(
			"Send Daily Total via SMS");
	protected JMenuItem mntmDailyTotalView = new JMenuItem("View Daily Total");

	protected JMenuItem mntmSingleUserMode = new JMenuItem("Single User Mode");

	protected JMenuItem mntmApplyFlatDiscount = new JMenuItem(
			"Apply Flat Discount Percentage...");
	protected JMenuItem mntmEmailTransaction = new JMenuItem(
			"Email Transaction");
	protected JMenuItem mntmSetTaxExempt = new JMenuItem(
			"Make Tax Exempt...");

	protected JMenuItem mntmVerifyCreditCardReceipts = new JMenuItem(
			"Verify Credit Card Receipts");

	protected JMenuItem mntmClockIn = new JMenuItem("Clock In...");
	protected JMenuItem mntmClockOut = new JMenuItem("Clock Out...");
	protected JMenuItem mntmAnalyticSellingAssistant = new JMenuItem(
			"Analytic Selling Assistant - View Today's Recommended Items");
	protected JMenuItem mntmViewHoursAndPayroll = new JMenuItem(
			"View Hours & Payroll");

	protected JMenuItem mntmViewSalesBreakdowns = new JMenuItem(
			"View Sales Breakdowns By Employee");
	protected JMenuItem mntmViewItemRankings = new JMenuItem(
			"View Item Rankings By Employee");
	protected JMenuItem mntmViewSalesStatistics = new JMenuItem(
			"View Sales Statistics");
	protected JMenuItem mntmViewMessages = new JMenuItem("View Messages");
	protected JMenuItem mntmViewToDoLists = new JMenuItem("View To Do Lists");

	protected JMenuItem mntmExportReportForBrandAndCompany = new JMenuItem(
			"Export Sales by Employee for a Brand/Company");

	protected JMenuItem mntmAddGratuity = new JMenuItem("Add Gratuity...");

	protected JMenuItem mntmSetHumidorSalesPerson = new JMenuItem(
			"Change humidor sales person [no one selected]");

	protected JMenuItem mntmSetHookahBuilder = new JMenuItem(
			"Change hookah builder [no one selected]");

	protected JMenuItem mntmHookahInventory = new JMenuItem("Hookah Inventory");
	protected JMenuItem mntmPrintHookahInventorySheets = new JMenuItem(
			"Print Hookah Inventory Sheets");

	protected JMenuItem mntmConsumableInventory = new JMenuItem(
			"Do Consumable Inventory");

	private HBButton btnPriceCheck = new HBButton("Price<br>Check");

	protected JMenuItem mntmPrintAllTabs = new JMenuItem("Print All Tabs");
	protected JMenuItem mntmPrintOpeningChecklist = new JMenuItem(
			"Print Opening Checklist");
	protected JMenuItem mntmPrintClosingChecklist = new JMenuItem(
			"Print Closing Checklist");
	protected JMenuItem mntmRecordHumidity = new JMenuItem("Record Humidity");

	protected JMenuItem mntmProcessRefund = new JMenuItem("Process Refund");
	protected JMenuItem mntmReportDamagedItem = new JMenuItem(
			"Report Damaged Item");
	protected JMenuItem mntmAdjustTipAndViewCommission = new JMenuItem(
			"Adjust Tips & View Commission");
	protected JMenuItem mntmViewCommissionItems = new JMenuItem(
			"View Commission Items");
	protected JMenuItem mntmPurchaseACigarWithPoints = new JMenuItem(
			"Purchase an Item with Employee Points");

	protected JMenuItem mntmViewTransactions = new JMenuItem(
			"View All Transaction For Day");
	protected JMenuItem mntmReprintLastReceipt = new JMenuItem(
			"Reprint Last Receipt");

	protected JMenuItem mntmBank = new JMenuItem("Bank");

	protected JMenuItem mntmNotifications = new JMenuItem("Notifications Stall");
	protected JMenuItem mntmNotificationsRestart = new JMenuItem(
			"Notifications Restart");

	protected JMenu mntmCreditCardSelectDevice = new JMenu("Credit Card Devices");
	protected JMenu mntmCreditCardPayaVersion = new JMenu("Paya Processing - Version Selector");

	protected HBButton btnSendSMSForTransaction = new HBButton("Send SMS");
	protected HBButton btnSendSMSForTab = new HBButton("Send SMS");

	/**
	 * Menu of actions for the transaction in progress. addMenuBar disables it when the menu bar is
	 * built, and nothing in this class enables it again.
	 */
	protected JMenu mntmCurrentTransaction = new JMenu("This Transaction");

	protected HBButton btnIncreaseQuantity = new HBButton("Increase<br>Quantity");
	protected HBButton btnDecreaseQuantity = new HBButton("Decrease<br>Quantity");
	protected HBButton btnRemoveItem = new HBButton("Remove<br>Item");
	protected HBButton btnDiscountItem = new HBButton("Discount<br>Item");
	protected HBButton btnRemovePayment = new HBButton("Remove<br>Payment");

	protected HBButton btnHookahStatusActionTaken = new HBButton("Action<br>Taken");
	protected HBButton btnHookahStatusOpenTab = new HBButton("Open<br>Tab");

	protected HBButton btnOpenTab = new HBButton("Open<br>Tab");
	protected HBButton btnPrintTabOnTabScreen = new HBButton("Print<br>Tab");
	protected HBButton btnViewTabNotes = new HBButton("View<br>Tab Notes");

	protected HBButton btnChangeTabNameDescription = new HBButton("Change Tab<br>Name/Desc");
	protected HBButton btnDeleteTab = new HBButton("Delete<br>Tab");
	protected HBButton btnChangeTabOwner = new HBButton("Change<br>Tab<br>Owner");

	protected HBButton btnOpenDrawer = new HBButton("Open<br>Drawer");

	protected JLabel lblTransactionList = new JLabel("Transaction List");

	/**
	 * Package-private container on the New Purchase tab. It only receives the hookah status panel
	 * when ModuleFactory allows module 6.
	 */
	HBPanel panelBottomRight = new HBPanel(0);

	protected JScrollPane spBottomRightPanel = new JScrollPane();
	protected HBTable tableHookahStatus;
	protected HBTable tableTabs;
	protected JLabel lblTime = new JLabel("88:88:88");
	protected final JLabel lblUserLabel = new JLabel("User - ");
	protected JLabel lblUser = new JLabel("");
	protected final JLabel lblAccountLabel = new JLabel("Account - ");
	protected JLabel lblAccount = new JLabel("");
	protected final JLabel lblBirthdayLabel = new JLabel("Birthday - ");
	protected JLabel lblBirthday = new JLabel("");
	protected final JLabel lblPhoneLabel = new JLabel("Phone - ");
	protected final JLabel lblPhone = new JLabel("");
	protected JLabel lblItemsOnHoldBalance = new JLabel("");
	protected final JLabel lblItemsOnHoldBalanceLabel = new JLabel("Balance - ");
	protected HBPanel panelCigarSearch2;
	/**
	 * Grid column and row where the next main menu button goes. Both start at 1; the column wraps
	 * after 4, so the fifth button lands at column 1, row 2.
	 */
	private int xMain = 1;
	private int yMain = 1;
	private final HBButton btnviewfloorplan = new HBButton("View<br>Floorplan");
	protected final JLabel lblDatesForId = new JLabel("");
	protected final JLabel lblWeather = new JLabel("TEMP: <br>HUMIDITY: ");
	protected final JLabel lblWeatherIcon = new JLabel();
	protected final HBButton btnCancelTransaction = new HBButton("Cancel<br>Transaction");

	private final HBPanel panelHeader = new HBPanel(0);
	protected final HBPanel panelFindItemMain = new HBPanel(0);
	protected PanelFindItemUpdated panelFindItem = new PanelFindItemUpdated(null, null, null, null, null, 2, null);

	protected HBPanel panelOnlineStoreMain = new HBPanel(0);
	/**
	 * Stays null until the constructor builds it. It is built and initialised even when the Online
	 * Store tab is not added.
	 */
	protected PanelOnlineStoreOrders panelOnlineStore = null;

	protected final HBButton btnViewItem = new HBButton("View<br>Item");

	protected final JLabel lblTaxExempt = new JLabel(
			"TAX EXEMPT TRANSACTION - COMPANY NAME");

	private final JLabel lblLocationLabel = new JLabel("Location - ");
	private final JLabel lblCard = new JLabel("Card - ");

	public MainTouchScreen(DatabaseAccessLocal dbLocal) {
		// The database is passed to the splash first because loadMainMenuByProductType later reads
		// brand images through splash.getDb().
		splash.setDatabase(dbLocal);

		Utils.setIcon(this);
		splash.setTask("Constructing Main Window...");

		splash.setTitle();

		// Creates the shared active-window holder only when none exists yet, so an existing holder
		// is kept.
		if (SmokeUtils.getActiveWindow() == null) {
			SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
		}

		splash.setTask("Updating Title...");
		// Disabled here because there is no transaction to cancel until one has been started.
		btnCancelTransaction.setEnabled(false);
		mainFunctions.updateTitle(true);
		// The frame ignores the close box by itself. Closing is handled by the window listener
		// added at the end of the constructor, which asks exitGUI.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		LOGGER.debug("Building GUI");

		splash.setTask("Building GUI...");

		// Builds and attaches the menu bar first. Its listeners use mainFunctions, which field
		// initialisation has already created.
		addMenuBar();

		// These UIManager defaults are set before the tabbed pane is created, so it picks them up
		// when its UI is installed.
		UIManager.put("TabbedPane.selected", Color.WHITE);
		UIManager.put("InternalFrame.activeTitleBackground",
				new ColorUIResource(Color.black));
		UIManager.put("InternalFrame.activeTitleForeground",
				new ColorUIResource(Color.WHITE));

		UIManager.put("InternalFrame.titleFont", new Font("Tahoma", Font.PLAIN,
				11));
		setIconImage(SMoKEDialog.WINDOW_ICON);

		// The selected tab is drawn with a white background and the primary system colour as text;
		// every other tab uses the reverse.
		tabbedPane = new JTabbedPane(SwingConstants.TOP) {

			private static final long serialVersionUID = 1565536017549935293L;

			@Override
			public Color getForegroundAt(int index) {
				if (getSelectedIndex() == index) {
					return HBLNFSettings.SYSTEM_COLOR_PRIMARY;
				} else {
					return Color.WHITE;
				}
			}

			@Override
			public Color getBackgroundAt(int index) {
				if (getSelectedIndex() == index) {
					return Color.WHITE;
				} else {
					return HBLNFSettings.SYSTEM_COLOR_PRIMARY;
				}
			}
		};
		tabbedPane.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);

		mainPanel = new HBPanel(0);
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Absolute layout: every child of mainPanel and of the tab panels below is placed with
		// setBounds, so new components must be given explicit bounds.
		mainPanel.setLayout(null);

		tabbedPane.setBounds(10, 10, 1895, 969);

		LOGGER.info("Resolution meets requirements.");

		// The whole main panel sits inside a scroll pane, which becomes the frame's content.
		JScrollPane scrollFrame = new JScrollPane();
		scrollFrame.setViewportView(mainPanel);
		mainPanel.setAutoscrolls(true);

		getContentPane().add(scrollFrame);

		tabbedPane.setFont(new Font("Calibri", Font.BOLD | Font.ITALIC, 36));
		// Registered before any tab is added, so mainFunctions.tabChanged can also run while the
		// tabs below are being inserted, as well as on every tab switch by the user.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				mainFunctions.tabChanged();
			}
		});

		// The header overlaps the right part of the tab strip's row. It holds the SMS button,
		// clock, weather labels, date labels and Price Check button.
		panelHeader.setBounds(786, 0, 1116, 61);
		mainPanel.add(panelHeader);
		panelHeader.setLayout(null);

		btnPriceCheck.setBorderWidth(2);
		btnPriceCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.priceCheck();
			}
		});
		btnPriceCheck.setFont(new Font("Tahoma", Font.BOLD, 12));
		btnPriceCheck.setBounds(1050, 11, 66, 44);
		panelHeader.add(btnPriceCheck);

		lblWeatherIcon.setForeground(Color.WHITE);
		lblWeatherIcon.setBounds(422, 11, 66, 49);
		panelHeader.add(lblWeatherIcon);
		lblWeatherIcon.setHorizontalAlignment(SwingConstants.CENTER);
		lblWeatherIcon.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED,
				Font.BOLD, 22));

		lblWeather.setForeground(Color.WHITE);
		lblWeather.setBounds(494, 0, 196, 60);
		panelHeader.add(lblWeather);
		lblWeather.setVerticalAlignment(SwingConstants.BOTTOM);
		lblWeather.setHorizontalAlignment(SwingConstants.LEFT);
		lblWeather.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED,
				Font.BOLD, 22));

		lblTime.setForeground(Color.WHITE);
		lblTime.setBounds(206, 0, 207, 60);
		panelHeader.add(lblTime);
		lblTime.setFont(new Font("Leelawadee UI", Font.BOLD, 50));
		lblTime.setHorizontalAlignment(SwingConstants.LEFT);

		lblDatesForId.setForeground(Color.WHITE);
		lblDatesForId.setVerticalAlignment(SwingConstants.BOTTOM);
		lblDatesForId.setBounds(695, 0, 345, 61);
		panelHeader.add(lblDatesForId);
		lblDatesForId.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED,
				Font.BOLD, 22));
		lblDatesForId.setHorizontalAlignment(SwingConstants.RIGHT);

		// Starts red with a "not set up" message; when no internet connection is detected, the
		// next check replaces the text.
		btnViewCheckSMS = new HBButton(
				"SMS Module Not Setup<br>Rewards stop 01.01.24");
		btnViewCheckSMS.setBackgroundRed();
		
		if(!SmokeUtils.isConnectedToInternet()) {
			btnViewCheckSMS.setText("SMS Module Offline<br>No Internet", true);
		}
		
		btnViewCheckSMS.setBorderWidth(2);
		btnViewCheckSMS.setBounds(0, 11, 196, 44);
		panelHeader.add(btnViewCheckSMS);
		btnViewCheckSMS.setFontSize(16);
		btnViewCheckSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				// Passes the button's action command through, so viewTextMessages gets whatever
				// command HBButton assigns for the current text.
				MiscFunctions.viewTextMessages(null, arg0.getActionCommand());

			}
		});

		mainPanel.add(tabbedPane);

		/**
		 * POPUP MENU OPTIONS
		 */
		popupMenuNewPurchaseCigarTable = new JPopupMenu();
		JMenuItem menuItemNewPurchaseCigarTableViewCigarDetails = new JMenuItem(
				"View Item Details...");
		menuItemNewPurchaseCigarTableViewCigarDetails
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						mainFunctions.viewItemDetailsFromAvailableItemsTable();
					}
				});
		popupMenuNewPurchaseCigarTable
				.add(menuItemNewPurchaseCigarTableViewCigarDetails);
		popupMenuNewPurchaseCigarTable.setName("popupMenuNewPurchaseCigarTable");

		popupMenuPaymentListTable = new JPopupMenu();
		// Does the same as btnRemovePayment: both call mainFunctions.removePayment.
		menuItemDeletePayment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.removePayment();
			}
		});
		popupMenuPaymentListTable.add(menuItemDeletePayment);
		popupMenuPaymentListTable.setName("popupMenuPaymentListTable");

		// First tab added, so it becomes the selected tab when the frame opens.
		tabbedPane.addTab("New Purchase ", null, pNewPurchase, null);
		pNewPurchase.setLayout(null);

		JLabel lblTax = new JLabel("Tax");
		lblTax.setForeground(Color.WHITE);
		lblTax.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblTax.setBounds(1646, 169, 67, 40);
		pNewPurchase.add(lblTax);
		lblTax.setHorizontalAlignment(SwingConstants.RIGHT);

		// Discount, subtotal, tax, total and due are stacked at x 1718 in that order, 47 pixels
		// apart (75, 122, 169, 216, 263), each with a right-aligned label at x 1646.
		txtDiscount = new JFormattedTextField(Constants.CURRENCY);
		txtDiscount.setBounds(1718, 75, 166, 40);
		pNewPurchase.add(txtDiscount);
		txtDiscount.setFont(new Font("Tahoma", Font.PLAIN, 36));
		txtDiscount.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDiscount.setEditable(false);

		txtDiscount.setColumns(10);

		JLabel lblDiscount = new JLabel("Discount");
		lblDiscount.setForeground(Color.WHITE);
		lblDiscount.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblDiscount.setBounds(1646, 75, 67, 40);
		pNewPurchase.add(lblDiscount);
		lblDiscount.setHorizontalAlignment(SwingConstants.RIGHT);

		txtTotal = new JFormattedTextField(Constants.CURRENCY);
		txtTotal.setBounds(1718, 216, 166, 40);
		pNewPurchase.add(txtTotal);
		txtTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotal.setFont(new Font("Tahoma", Font.PLAIN, 36));
		txtTotal.setEditable(false);
		txtTotal.setColumns(10);

		txtTax = new JFormattedTextField(Constants.CURRENCY);
		txtTax.setFont(new Font("Tahoma", Font.PLAIN, 36));
		txtTax.setBounds(1718, 169, 166, 40);
		pNewPurchase.add(txtTax);
		txtTax.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTax.setEditable(false);
		txtTax.setColumns(10);
		txtSubtotal = new JFormattedTextField(Constants.CURRENCY);
		txtSubtotal.setFont(new Font("Tahoma", Font.PLAIN, 36));
		txtSubtotal.setBounds(1718, 122, 166, 40);
		pNewPurchase.add(txtSubtotal);
		txtSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSubtotal.setEditable(false);

		txtSubtotal.setColumns(10);
		JLabel lblTotal = new JLabel("Total");
		lblTotal.setForeground(Color.WHITE);
		lblTotal.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblTotal.setBounds(1646, 216, 67, 40);
		pNewPurchase.add(lblTotal);
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);

		JLabel lblSubtotal = new JLabel("Subtotal");
		lblSubtotal.setForeground(Color.WHITE);
		lblSubtotal.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblSubtotal.setBounds(1646, 122, 67, 40);
		pNewPurchase.add(lblSubtotal);
		lblSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);

		JScrollPane spNewPurchase = new JScrollPane();
		spNewPurchase.setBounds(779, 75, 868, 388);
		pNewPurchase.add(spNewPurchase);

		// Transaction table layout without brand and date columns, with font size 16 set on the
		// metadata before the table is built from it.
		HBTableMetaData transactionTableMetaData = TransactionItem.getMetaData(
				null, mainFunctions, TransactionItem.MDI_TRANSACTION_LINE_ITEM_NO_BRAND_NO_DATE);
		transactionTableMetaData.setFontSize(16);
		tableTransactionItems = new HBTableTransactionItemUpdated(
				transactionTableMetaData);
		tableTransactionItems.setName("tableNewPurchaseItems");
		spNewPurchase.setViewportView(tableTransactionItems);

		// A scroll pane sizes its vertical bar by the bar's preferred width, so this makes the bar
		// 50 pixels wide; the height value has no effect.
		spNewPurchase.getVerticalScrollBar().setPreferredSize(
				new Dimension(50, Integer.MAX_VALUE));

		btnRemoveItem.setFontSize(19);
		btnRemoveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.removeSelectedItems();
			}
		});
		pNewPurchase.add(btnRemoveItem);

		btnIncreaseQuantity.setFontSize(19);
		btnIncreaseQuantity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.increaseQuantity();
			}
		});
		pNewPurchase.add(btnIncreaseQuantity);

		btnDecreaseQuantity.setFontSize(19);
		btnDecreaseQuantity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.decreaseQuantity();
			}
		});
		pNewPurchase.add(btnDecreaseQuantity);

		// Remove, Increase, Decrease and, further down, Discount sit in one row at x 1020, 1125,
		// 1230 and 1335, each 100 pixels wide with 5-pixel gaps.
		btnRemoveItem.setBounds(1020, 11, 100, 60);
		btnIncreaseQuantity.setBounds(1125, 11, 100, 60);
		btnDecreaseQuantity.setBounds(1230, 11, 100, 60);
		
		lblTransactionList.setForeground(Color.WHITE);
		lblTransactionList.setFont(new Font("Tahoma", Font.BOLD, 20));
		lblTransactionList.setBounds(779, 39, 241, 33);
		pNewPurchase.add(lblTransactionList);

		btnAddPayment = new HBButton("Add<br>Payment");
		btnAddPayment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.addPayment();
			}
		});
		// Checks every released key. A space on an empty box returns to the main menu, and text
		// ending in [CR] is submitted (see spaceBarPressed).
		txtSearchBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				spaceBarPressed(e);
			}
		});
		txtSearchBox.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 24));
		// Enter in the search box passes the raw text to addFromSkuOrSearch, the same call
		// spaceBarPressed makes for text ending in [CR].
		txtSearchBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				mainFunctions.addFromSkuOrSearch(txtSearchBox.getText());
			}
		});

		txtSearchBox.setBounds(126, 12, 641, 50);
		pNewPurchase.add(txtSearchBox);

		txtSearchBox.setColumns(10);

		// Payments table under the transaction list, with the same 50-pixel scroll bar.
		JScrollPane spPayments = new JScrollPane();
		spPayments.setBounds(779, 488, 716, 145);
		pNewPurchase.add(spPayments);
		HBTableMetaData data = Payment.getMetaData(null, mainFunctions, Payment.MDI_BASIC);
		tablePayments = new HBTable(data);
		spPayments.setViewportView(tablePayments);

		spPayments.getVerticalScrollBar().setPreferredSize(
				new Dimension(50, Integer.MAX_VALUE));

		JLabel lblAmountDue = new JLabel("Due");
		lblAmountDue.setForeground(Color.WHITE);
		lblAmountDue.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblAmountDue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAmountDue.setBounds(1646, 263, 67, 40);
		pNewPurchase.add(lblAmountDue);

		txtRemainingAmount = new JFormattedTextField(Constants.CURRENCY);
		txtRemainingAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		txtRemainingAmount.setFont(new Font("Tahoma", Font.PLAIN, 36));
		txtRemainingAmount.setEditable(false);
		txtRemainingAmount.setColumns(10);
		txtRemainingAmount.setValue(0.0);

		txtRemainingAmount.setBounds(1718, 263, 166, 40);
		pNewPurchase.add(txtRemainingAmount);
		btnApplyCoupon = new HBButton("Apply Coupon");
		btnApplyCoupon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.applyCoupon();
			}
		});

		// Start Tab begins disabled like the other transaction buttons disabled below; the
		// constructor never enables it.
		btnStartTab = new HBButton("Start Tab");
		btnStartTab.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.tabSave();
			}
		});
		btnStartTab.setBounds(1718, 363, 166, 51);
		pNewPurchase.add(btnStartTab);
		btnStartTab.setEnabled(false);

		btnPrintTab = new HBButton("");
		btnPrintTab.setButtonTypePrintReceipt();
		btnPrintTab.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.tabPrint();
			}
		});
		btnPrintTab.setBounds(1741, 425, 56, 56);
		pNewPurchase.add(btnPrintTab);

		btnPrintPackingList = new HBButton();
		btnPrintPackingList.setButtonTypePrintPackingList();
		btnPrintPackingList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				mainFunctions.packingListPrint();
			}
		});
		btnPrintPackingList.setBounds(1806, 425, 56, 56);
		pNewPurchase.add(btnPrintPackingList);
		btnAddPayment.setBounds(1718, 488, 166, 101);
		pNewPurchase.add(btnAddPayment);
		btnApplyCoupon.setBounds(1718, 600, 166, 33);
		pNewPurchase.add(btnApplyCoupon);

		// All item and payment action buttons start disabled because no transaction exists yet.
		btnPrintTab.setEnabled(false);
		btnPrintPackingList.setEnabled(false);
		btnAddPayment.setEnabled(false);
		btnApplyCoupon.setEnabled(false);
		btnIncreaseQuantity.setEnabled(false);
		btnRemoveItem.setEnabled(false);
		btnDecreaseQuantity.setEnabled(false);

		panelMainMenu.setBorder(null);
		panelMainMenu.setLayout(new GridBagLayout());
		// Must run after pNewPurchase and panelMainMenu exist, because it adds product type panels
		// to pNewPurchase and buttons to panelMainMenu. It also needs the database already given
		// to the splash.
		loadMainMenuByProductType();

		JLabel lblPayments = new JLabel("Payments");
		lblPayments.setForeground(Color.WHITE);
		lblPayments.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblPayments.setBounds(779, 468, 85, 19);
		pNewPurchase.add(lblPayments);

		// Same action as the payments popup item.
		btnRemovePayment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.removePayment();
			}
		});

		btnRemovePayment.setFont(HBLNFSettings.FONT_24);
		btnRemovePayment.setEnabled(false);
		btnRemovePayment.setBounds(1505, 489, 144, 101);
		pNewPurchase.add(btnRemovePayment);

		/**
		 * TAB SCREEN
		 */
		JPanel pTabs = new HBPanel(0);
		tabbedPane.addTab(" Open Tabs ", null, pTabs, null);
		pTabs.setLayout(null);

		JScrollPane scrollPaneTabs = new JScrollPane();
		scrollPaneTabs.setBounds(0, 0, 1701, 867);
		pTabs.add(scrollPaneTabs);

		// Tab rows use Tab metadata with the basic layout.
		tableTabs = new HBTable(Tab.getMetaData(null, mainFunctions, Tab.MDI_BASIC));
		scrollPaneTabs.setViewportView(tableTabs);

		// Open Tab, Print Tab, Change Name, Delete and Change Owner all start disabled further
		// down; nothing in this constructor enables them.
		btnOpenTab.setFont(HBLNFSettings.FONT_24);
		btnOpenTab.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.tabOpen();
			}
		});
		btnOpenTab.setBounds(1725, 11, 160, 95);
		pTabs.add(btnOpenTab);

		btnPrintTabOnTabScreen.setFont(HBLNFSettings.FONT_24);
		btnPrintTabOnTabScreen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				mainFunctions.printTabFromTabScreen();
			}
		});
		btnPrintTabOnTabScreen.setBounds(1725, 649, 160, 95);
		pTabs.add(btnPrintTabOnTabScreen);

		btnChangeTabNameDescription.setFont(HBLNFSettings.FONT_24);
		btnChangeTabNameDescription.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.changeTabDetailsGetTab();
			}
		});

		btnChangeTabNameDescription.setBounds(1725, 329, 160, 95);
		pTabs.add(btnChangeTabNameDescription);

		btnDeleteTab.setFont(HBLNFSettings.FONT_24);
		btnDeleteTab.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.deleteTab();
			}
		});
		btnDeleteTab.setBounds(1725, 435, 160, 95);
		pTabs.add(btnDeleteTab);

		btnChangeTabOwner.setFont(HBLNFSettings.FONT_24);
		btnChangeTabOwner.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.tabChangeOwner();
			}
		});
		btnChangeTabOwner.setBounds(1725, 541, 160, 95);
		pTabs.add(btnChangeTabOwner);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(0, 0, 1701, 930);
		pTabs.add(scrollPane);
		// Focus traversal in the main panel is limited to an array holding only the tabbed pane.
		mainPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {
		tabbedPane}));

		// pItems gets the same bounds as spMainMenu and every product type panel;
		// showItemListForBrand makes it the visible one.
		pItems = new HBPanel(0);
		pItems.setBorder(null);
		pItems.setBounds(1, 158, 768, 753);
		btnBackToBrands.setBorderWidth(2);

		btnBackToBrands.setLocation(5, 5);
		btnBackToBrands.setSize(371, 52);
		spItems = new JScrollPane();
		spItems.setBounds(5, 62, 763, 680);
		btnBackToBrands.setFontSize(35);
		btnBackToBrands.setAlignmentX(0.5f);
		btnBackToBrands.setPreferredSize(new Dimension(200, 77));

		// Its action command is the last category passed to categoryClicked, so this returns to
		// that category's brand panel.
		btnBackToBrands.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				categoryClicked(e.getActionCommand());
			}
		});
		pItems.setLayout(null);
		pItems.add(btnBackToBrands);
		pItems.add(spItems);
		// Item rows use HBItem metadata with the item-name-and-cost layout.
		tableItems = new HBTable(HBItem.getMetaData(null, mainFunctions, HBItem.MDI_ITEM_NAME_COST));
		spItems.setViewportView(tableItems);
		btnAddPayment.setFont(HBLNFSettings.FONT_24);
		btnApplyCoupon.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnStartTab.setFont(HBLNFSettings.FONT_24);
		// Passes null to attemptToOpenDrawer.
		btnOpenDrawer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.attemptToOpenDrawer(null);
			}
		});
		btnOpenDrawer.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOpenDrawer.setBounds(1718, 837, 166, 63);
		pNewPurchase.add(btnOpenDrawer);

		btnDiscountItem.setFontSize(19);
		btnDiscountItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.addDiscount();

			}
		});

		btnDiscountItem.setEnabled(false);
		btnDiscountItem.setBounds(1335, 11, 100, 60);
		pNewPurchase.add(btnDiscountItem);

		lblAccount.setHorizontalAlignment(SwingConstants.LEFT);
		lblAccount.setForeground(Color.WHITE);
		lblAccount.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblAccount.setVerticalAlignment(SwingConstants.BOTTOM);
		lblAccount.setBounds(1718, 19, 172, 14);
		pNewPurchase.add(lblAccount);

		lblUser.setForeground(Color.WHITE);
		lblUser.setHorizontalAlignment(SwingConstants.LEFT);
		lblUser.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblUser.setBounds(842, 15, 144, 26);
		pNewPurchase.add(lblUser);

		// Enabled only when SMSReady reports that module messages can be sent; the check runs
		// once, here.
		HBButton btnSMStoManagement = new HBButton("Send SMS to<br>Management");
		btnSMStoManagement.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.noteToAdminUser(null);
			}
		});
		btnSMStoManagement.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnSMStoManagement.setBounds(1718, 776, 166, 50);
		splash.setTask("Checking SMS Module Compliance...");
		btnSMStoManagement.setEnabled(SMSReady.checkModuleMessageSending());
		splash.setTask("Almost done doing magic...");
		pNewPurchase.add(btnSMStoManagement);

		pNewPurchase.add(pItems);

		// Empties the search box and filter label, hides this button, then reloads the item list
		// through brandButtonClicked with the brand and product type stored on pItems. If
		// showMainMenu or startTransaction reset that metadata first, the ids read back are
		// whatever the reset leaves.
		btnClearSearchFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				txtSearchBox.setText("");
				lblSearchFilter.setText("");
				btnClearSearchFilter.setVisible(false);

				Integer brandId = pItems.metaDataGetInteger(Constants.FIELD_BRAND_ID);
				Integer productTypeId = pItems.metaDataGetInteger(Constants.FIELD_PRODUCT_TYPE_ID);

				mainFunctions.brandButtonClicked(brandId, productTypeId);

			}
		});

		btnClearSearchFilter.setBorderWidth(2);
		btnClearSearchFilter.setBounds(381, 25, 387, 32);
		pItems.add(btnClearSearchFilter);

		lblSearchFilter.setHorizontalAlignment(SwingConstants.LEFT);
		lblSearchFilter.setForeground(Color.WHITE);
		lblSearchFilter.setBounds(381, 0, 377, 23);
		pItems.add(lblSearchFilter);

		// Same bounds as pItems and the product type panels; only the visible one of them shows.
		spMainMenu.setBounds(1, 158, 768, 753);
		spMainMenu.getVerticalScrollBar().setPreferredSize(
				new Dimension(50, Integer.MAX_VALUE));
		pNewPurchase.add(spMainMenu);
		spMainMenu.setViewportView(panelMainMenu);

		btnMainMenu.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnMainMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Returns the left side to the product-type grid.
				showMainMenu();
			}
		});
		btnMainMenu.setBounds(12, 75, 755, 43);
		pNewPurchase.add(btnMainMenu);

		lblCategory.setForeground(Color.WHITE);
		lblCategory.setHorizontalAlignment(SwingConstants.CENTER);
		lblCategory.setFont(new Font("Tahoma", Font.PLAIN, 33));
		lblCategory.setBounds(10, 118, 755, 40);
		pNewPurchase.add(lblCategory);

		// The tab action buttons stay disabled at startup because no tab row is selected yet.
		btnOpenTab.setEnabled(false);
		btnDeleteTab.setEnabled(false);
		btnChangeTabNameDescription.setEnabled(false);
		btnChangeTabOwner.setEnabled(false);
		btnPrintTabOnTabScreen.setEnabled(false);

		btnviewfloorplan.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.loadTabFloorPlan(null);
			}

		});
		btnviewfloorplan.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnviewfloorplan.setBounds(1725, 119, 160, 95);
		// Shown only when DialogFloorplan reports a custom floor plan is available.
		btnviewfloorplan.setVisible(DialogFloorplan.isCustomAvailable());
		pTabs.add(btnviewfloorplan);

		btnViewTabNotes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewAdjustTabNotes();

			}
		});
		btnViewTabNotes.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnViewTabNotes.setEnabled(false);
		btnViewTabNotes.setBounds(1725, 225, 160, 95);
		pTabs.add(btnViewTabNotes);

		btnSendSMSForTab.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendSMSForTab();
			}
		});

		btnSendSMSForTab.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnSendSMSForTab.setEnabled(false);
		btnSendSMSForTab.setBounds(1725, 820, 160, 47);
		pTabs.add(btnSendSMSForTab);

		/*
		 * HIDE WINDOWS PROGRAMATICALLY THAT SHOULD ONLY SHOW AFTER A FEW CLICKS
		 */
		lblCategory.setText("Main Menu");
		btnMainMenu.setVisible(false);
		pItems.setVisible(false);
		btnBackToBrands.setVisible(false);

		lblSearchScanLabel.setBounds(10, 12, 116, 50);
		pNewPurchase.add(lblSearchScanLabel);
		lblSearchScanLabel.setFont(new Font("Dialog", Font.BOLD, 12));

		btnLogin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				startTransaction();
			}
		});
		// Covers the whole left side, at 768 by 900 pixels, where the menu and item panels sit.
		btnLogin.setBounds(1, 11, 768, 900);
		pNewPurchase.add(btnLogin);
		// mainFunctions sets the item-selection widgets' visibility and runs its touch-screen
		// setup. Both need the components built above.
		mainFunctions.adjustVisibilityForSelectingItems(false);
		mainFunctions.initTouchScreen();
		// Only works after btnLogin is in the frame's component tree; before that, getRootPane
		// returns null. As the default button, Enter can trigger startTransaction.
		JRootPane rootPane = SwingUtilities.getRootPane(btnLogin);
		rootPane.setDefaultButton(btnLogin);

		lblUserLabel.setForeground(Color.WHITE);
		lblUserLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lblUserLabel.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblUserLabel.setBounds(779, 15, 59, 26);
		pNewPurchase.add(lblUserLabel);
		lblPhoneLabel.setForeground(Color.WHITE);
		lblPhoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhoneLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblPhoneLabel.setBounds(1653, 33, 65, 14);
		pNewPurchase.add(lblPhoneLabel);
		lblAccountLabel.setForeground(Color.WHITE);
		lblAccountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblAccountLabel.setBounds(1653, 19, 65, 14);
		pNewPurchase.add(lblAccountLabel);
		lblBirthdayLabel.setForeground(Color.WHITE);
		lblBirthdayLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBirthdayLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblBirthdayLabel.setBounds(1653, 5, 65, 14);
		pNewPurchase.add(lblBirthdayLabel);

		lblBirthday.setHorizontalAlignment(SwingConstants.LEFT);
		lblBirthday.setForeground(Color.WHITE);
		lblBirthday.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblBirthday.setBounds(1718, 5, 172, 14);
		pNewPurchase.add(lblBirthday);
		lblPhone.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhone.setForeground(Color.WHITE);
		lblPhone.setVerticalAlignment(SwingConstants.BOTTOM);
		lblPhone.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblPhone.setBounds(1718, 33, 172, 14);

		pNewPurchase.add(lblPhone);
		// Enabled by the transaction flow in mainFunctions; it starts disabled both here and near
		// the top of the constructor.
		btnCancelTransaction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cancelTransaction();

			}
		});

		btnCancelTransaction.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnCancelTransaction.setEnabled(false);
		btnCancelTransaction.setBounds(1718, 711, 166, 56);
		pNewPurchase.add(btnCancelTransaction);

		// Hidden warning label placed above the payments table at x 862.
		lblTaxExempt.setHorizontalAlignment(SwingConstants.LEFT);
		lblTaxExempt.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 15));
		lblTaxExempt.setForeground(Constants.RED);
		lblTaxExempt.setBounds(862, 468, 633, 19);
		lblTaxExempt.setVisible(false);
		pNewPurchase.add(lblTaxExempt);

		// Hidden until account logic elsewhere shows it. A click moves the account's unpaid items
		// into the transaction.
		btnAddItemsfromAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.addUnpaidItemsOnAccountToTransaction();
			}
		});
		btnAddItemsfromAccount.setFontSize(18);
		btnAddItemsfromAccount.setVisible(false);
		btnAddItemsfromAccount.setBounds(1440, 11, 207, 60);
		pNewPurchase.add(btnAddItemsfromAccount);

		// Three label rows, 14 pixels apart (name, location, card), each with a right-aligned
		// caption at x 0 and a value at x 76.
		panelTabDetails.setBounds(1646, 309, 238, 43);
		pNewPurchase.add(panelTabDetails);
		panelTabDetails.setLayout(null);
		panelTabDetails.setVisible(false);

		lblTabCard.setBounds(76, 28, 162, 14);
		panelTabDetails.add(lblTabCard);
		lblTabCard.setVerticalAlignment(SwingConstants.BOTTOM);
		lblTabCard.setHorizontalAlignment(SwingConstants.LEFT);
		lblTabCard.setForeground(Color.WHITE);
		lblTabCard.setFont(new Font("Tahoma", Font.BOLD, 11));

		lblTabLocation.setBounds(76, 14, 162, 14);
		panelTabDetails.add(lblTabLocation);
		lblTabLocation.setVerticalAlignment(SwingConstants.BOTTOM);
		lblTabLocation.setHorizontalAlignment(SwingConstants.LEFT);
		lblTabLocation.setForeground(Color.WHITE);
		lblTabLocation.setFont(new Font("Tahoma", Font.BOLD, 11));

		lblTabName.setBounds(76, 0, 162, 14);
		panelTabDetails.add(lblTabName);
		lblTabName.setHorizontalAlignment(SwingConstants.LEFT);
		lblTabName.setForeground(Color.WHITE);
		lblTabName.setFont(new Font("Tahoma", Font.BOLD, 11));

		JLabel lblTabNameLabel = new JLabel("Tab Name - ");
		lblTabNameLabel.setBounds(0, 0, 74, 14);
		panelTabDetails.add(lblTabNameLabel);
		lblTabNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTabNameLabel.setForeground(Color.WHITE);
		lblTabNameLabel.setFont(new Font("Tahoma", Font.BOLD, 11));

		lblLocationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLocationLabel.setForeground(Color.WHITE);
		lblLocationLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblLocationLabel.setBounds(0, 14, 74, 14);
		panelTabDetails.add(lblLocationLabel);

		lblCard.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCard.setForeground(Color.WHITE);
		lblCard.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblCard.setBounds(0, 28, 74, 14);
		panelTabDetails.add(lblCard);

		lblItemsOnHoldBalance.setVerticalAlignment(SwingConstants.BOTTOM);
		lblItemsOnHoldBalance.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemsOnHoldBalance.setForeground(Color.WHITE);
		lblItemsOnHoldBalance.setFont(new Font("Tahoma", Font.BOLD, 11));

		lblItemsOnHoldBalance.setBounds(1718, 47, 172, 14);
		pNewPurchase.add(lblItemsOnHoldBalance);
		lblItemsOnHoldBalanceLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		lblItemsOnHoldBalanceLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lblItemsOnHoldBalanceLabel.setForeground(Color.WHITE);
		lblItemsOnHoldBalanceLabel.setFont(new Font("Tahoma", Font.BOLD, 11));

		lblItemsOnHoldBalanceLabel.setBounds(1653, 47, 65, 14);
		pNewPurchase.add(lblItemsOnHoldBalanceLabel);

		// Area below the payments table, 923 by 274 pixels, that gets the hookah status panel when
		// module 6 is allowed.
		panelBottomRight.setBounds(779, 637, 923, 274);
		pNewPurchase.add(panelBottomRight);
		panelBottomRight.setLayout(null);

		btnSendSMSForTransaction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendSMSForTransaction();
			}
		});

		btnSendSMSForTransaction.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnSendSMSForTransaction.setEnabled(false);
		btnSendSMSForTransaction.setBounds(1718, 667, 166, 33);
		pNewPurchase.add(btnSendSMSForTransaction);

		HBPanel panelHookahStatus = new HBPanel(0);
		panelHookahStatus.setBorderWidth(1);
		panelHookahStatus.setLayout(null);
		panelHookahStatus.setBounds(0, 0, 923, 274);

		// When ModuleFactory allows module 6, the hookah panel is attached and the three hookah
		// menu items are shown; otherwise those items are hidden and the panel is never added.
		boolean isHookahModuleEnabled = ModuleFactory
				.allowModuleToBeUsed(Integer.valueOf(6));

		if (isHookahModuleEnabled) {
			panelBottomRight.add(panelHookahStatus);
			mntmSetHookahBuilder.setVisible(true);
			mntmHookahInventory.setVisible(true);
			mntmPrintHookahInventorySheets.setVisible(true);
		} else {
			mntmSetHookahBuilder.setVisible(false);
			mntmHookahInventory.setVisible(false);
			mntmPrintHookahInventorySheets.setVisible(false);
		}

		// The hookah table and its buttons are built even when the panel is not attached, so code
		// that uses these fields does not find them null.
		tableHookahStatus = new HBTable(HookahStatus.getMetaData(null, mainFunctions, HookahStatus.MDI_BASIC));
		spBottomRightPanel.setBounds(0, 26, 759, 237);
		panelHookahStatus.add(spBottomRightPanel);
		spBottomRightPanel.setViewportView(tableHookahStatus);

		JLabel lblHookahStatus = new JLabel("Hookah Status");
		lblHookahStatus.setBounds(0, 11, 144, 14);
		panelHookahStatus.add(lblHookahStatus);
		lblHookahStatus.setForeground(Color.WHITE);
		lblHookahStatus.setFont(new Font("Tahoma", Font.BOLD, 13));


		// Both hookah buttons start disabled and sit to the right of the table, each 144 by 113
		// pixels.
		btnHookahStatusActionTaken.setBounds(769, 26, 144, 113);
		panelHookahStatus.add(btnHookahStatusActionTaken);
		btnHookahStatusActionTaken.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.hookahActionTaken();
			}
		});
		btnHookahStatusActionTaken.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnHookahStatusActionTaken.setEnabled(false);

		btnHookahStatusOpenTab.setBounds(769, 150, 144, 113);
		panelHookahStatus.add(btnHookahStatusOpenTab);
		btnHookahStatusOpenTab.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.tabOpenFromHookahStatus();
			}
		});
		btnHookahStatusOpenTab.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnHookahStatusOpenTab.setEnabled(false);
		spBottomRightPanel.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));

		// Online Orders Tab
		panelOnlineStoreMain.setLayout(null);

		// Default Find Item tab title. It becomes a two-line bold HTML title when the Online Store
		// tab is also added.
		String findItemTabText = " Find Item ";

		// Module 10 decides whether the Online Store tab is added, and it is added before Find
		// Item so it comes third.
		boolean onlineOrdersTabVisible = ModuleFactory
				.allowModuleToBeUsed(Integer.valueOf(10));

		if (onlineOrdersTabVisible) {
			tabbedPane.addTab(" Online Store ", null, panelOnlineStoreMain, null);
			findItemTabText = Utils.makeTextBoldWithColor("Find<br>Item", 5, true, null, true);
		}

		JPanel panelXYZ = new HBPanel(0);
		panelXYZ.setBounds(10, 11, 1870, 889);
		panelXYZ.setLayout(null);

		// Built and initialised whether or not its tab was added, because panelOnlineStoreMain
		// gets it either way.
		panelOnlineStore = new PanelOnlineStoreOrders();
		panelOnlineStore.init();
		panelOnlineStore.setBounds(0, 0, 1872, 895);
		panelXYZ.add(panelOnlineStore);

		panelOnlineStoreMain.add(panelXYZ);

		panelFindItemMain.setLayout(null);

		/*
		 * FIND ITEM AND VIEW ITEM DIALOG
		 */
		tabbedPane.addTab(findItemTabText, null, panelFindItemMain, null);

		JPanel panel = new HBPanel(0);
		panel.setBounds(10, 11, 1615, 732);
		panel.setLayout(null);
		panelFindItem.setBounds(0, 0, 1517, 729);
		panel.add(panelFindItem);

		panelFindItemMain.add(panel);
		// Opens the selected item from the find-item panel, or warns when nothing is selected (see
		// viewItem).
		btnViewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewItem();
			}
		});
		btnViewItem.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnViewItem.setBounds(1626, 168, 254, 146);
		panelFindItemMain.add(btnViewItem);

		// The user, account, phone and balance captions start hidden; showing them when a customer
		// or user is set happens outside this class.
		lblPhoneLabel.setVisible(false);
		lblAccountLabel.setVisible(false);
		lblUserLabel.setVisible(false);
		lblItemsOnHoldBalanceLabel.setVisible(false);

		mainFunctions.setupAgeLabel();

		// Marks the splash finished before the startup user prompt below, which can block.
		splash.setComplete();

		/**
		 * GET THE USER WHO IS STARTING THE APPLICATION
		 */

		boolean useActiveUserIfAlreadySet = false;
		boolean suppressClockedInNotification = false;
		boolean checkMessagesToDoListAndIssueReports = true;
		boolean forceToCheckMessagesToDoListAndIssueReports = false;

		// Runs after the field initialiser for userWhoStarted, which Java always runs before the
		// constructor body, so this value is not overwritten.
		userWhoStarted = SystemAccess.getUser(SystemAccess.getAccessFunctionIdForString(MainTouchScreen.class
				.getSimpleName()), useActiveUserIfAlreadySet,
				suppressClockedInNotification,
				checkMessagesToDoListAndIssueReports,
				forceToCheckMessagesToDoListAndIssueReports);

		/* CHECK TO SEE IF PROGRAM MANAGER HAS ACCESS */
		if (userWhoStarted == null) {
			Utils.setWaitCursor(this);
			while (!SmokeUtils.sessionStop(false)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			System.exit(-1);
		} else {
			// Announces the startup to users under the "system_started" key with the system name
			// and the starting user.
			SmokeUtils.sendMessageToUsersAsText("system_started",
					SMoKEMetaData.getSystemName() + " Started",
					SMoKEMetaData.getSystemName() + " started by "
							+ userWhoStarted.toString());
		}

		/**
		 * SET UP GUI
		 */
		setBounds(0, 0, 1920, 1040);
		setVisible(true);
		setResizable(false);

		// When sales go to the employee doing the transaction, nothing is set here; otherwise the
		// starting user becomes the humidor sales person.
		if (SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction()) {
			LOGGER.info("Cigar Sales Person - Use employee doing transaction");
		} else {
			LOGGER.info("Cigar Sales Person - Use default sales person selected");
			LOGGER.info("Setting humidor sales person...");
			mainFunctions.setHumidorSalesPerson(userWhoStarted);
		}

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				// Resets the close operation each time so the frame never closes by itself; only
				// exitGUI, through System.exit, ends the program.
				setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				boolean dontCloseWindow = exitGUI();
				if (dontCloseWindow) {
					return;
				}
			}
			
			@Override
			public void windowIconified(WindowEvent arg0) {
				// Minimising the frame is reported to mainFunctions.
				mainFunctions.mainFrameMinimized();
				
			}
		});

		// Prints the opening checklist for the starting user with the "PROACTIVE" argument.
		ChecklistUtil.printOpeningCheckList(userWhoStarted, "PROACTIVE");

		/**
		 * MAKE SURE TO CHECK HOOKAH STATUS OF BOWLS ON STARTUP
		 */
		mainFunctions.loadHookahStatus();
		txtSearchBox.requestFocusInWindow();

		// Both Send SMS buttons are enabled by the same SMSReady check used for the management
		// button; each call runs the check again.
		btnSendSMSForTransaction.setEnabled(SMSReady.checkModuleMessageSending());
		btnSendSMSForTab.setEnabled(SMSReady.checkModuleMessageSending());

	}

	protected void sendSMSForTab() {
		mainFunctions.sendSMSForTab();
	}

	protected void sendSMSForTransaction() {
		mainFunctions.sendSMSForTransaction();
	}

	protected void viewAdjustTabNotes() {
		mainFunctions.viewTabNotes();

	}

	/**
	 * Declared here but initialised before the constructor body runs; set once from
	 * SystemAccess.getUser.
	 */
	private HBUser userWhoStarted = null;

	/**
	 * Logs the starting user each time visibility changes. The first call comes from the
	 * constructor after userWhoStarted is set.
	 */
	@Override
	public void setVisible(boolean visible) {
		LOGGER.info("MAIN WINDOW USER => " + userWhoStarted);
		super.setVisible(visible);
	}

	/**
	 * Requires a selected item in panelFindItem; otherwise only a message dialog is shown.
	 */
	protected void viewItem() {

		HBItem selectedItem = panelFindItem.getSelectedItem();

		if (selectedItem != null) {
			panelFindItem.viewItem();
		} else {
			JOptionPane.showMessageDialog(this, "Must select an item.");
		}
	}

	protected void cancelTransaction() {
		mainFunctions.cancelTransaction();
	}

	/**
	 * Starts Transaction if Space is pressed
	 * 
	 * @param e
	 */
	protected void fKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_SPACE && btnLogin.isVisible()) {
			startTransaction();
		}
	}

	/**
	 * Start selling items.
	 */
	protected void startTransaction() {
		LOGGER.info("START TRANSACTION -> RESET META DATA");
		pItems.metaDataReset();
		LOGGER.info("START TRANSACTION -> META DATA IS RESET");
		mainFunctions.startTransactionSMSModule();
	}

	/**
	 * The text is trimmed and upper-cased only for the checks; the untrimmed text is what gets
	 * submitted. Example: a scan ending in "[cr]" matches the upper-cased test and the whole raw
	 * string is passed on. A space on a box holding only spaces clears it and shows the main menu.
	 */
	protected void spaceBarPressed(KeyEvent e) {
		String txt = txtSearchBox.getText().trim().toUpperCase();

		if (e.getKeyCode() == KeyEvent.VK_SPACE && txt.length() == 0) {
			txtSearchBox.setText("");
			showMainMenu();
		}

		if (txt.endsWith("[CR]")) {
			mainFunctions.addFromSkuOrSearch(txtSearchBox.getText());
		}
	}

	/**
	 * Clears pItems metadata, hides every product type panel and the item list, and shows the main
	 * menu grid with the "Main Menu" title.
	 */
	protected void showMainMenu() {
		pItems.metaDataReset();

		for (Map.Entry<String, JScrollPane> sp : panels.entrySet()) {
			sp.getValue().setVisible(false);
		}
		panelMainMenu.setVisible(true);

		lblCategory.setText("Main Menu");
		btnMainMenu.setVisible(false);
		pItems.setVisible(false);
		btnBackToBrands.setVisible(false);
		txtSearchBox.requestFocusInWindow();
	}

	/**
	 * Shows the item list for a brand and records the selection on pItems. The title is the brand
	 * name from SMoKEMetaData with each "<br>" turned into a space, or empty when the id is not in
	 * the brand map.
	 */
	public void showItemListForBrand(Integer brandId,
			Integer productTypeId, String search) {
		String labelText = "";
		Brand selectedBrand = SMoKEMetaData.getBrands().get(brandId);
		if (selectedBrand != null) {
			String brand = selectedBrand.getName();
			labelText = brand;
		}
		// A non-null search shows "Search Filter: " plus the text and the clear button; null
		// clears the label and hides the button.
		if (search != null) {
			lblSearchFilter.setText(SEARCH_FILTER + search);
			btnClearSearchFilter.setVisible(true);
		} else {
			lblSearchFilter.setText("");
			btnClearSearchFilter.setVisible(false);
		}

		for (Map.Entry<String, JScrollPane> sp : panels.entrySet()) {
			sp.getValue().setVisible(false);
		}
		panelMainMenu.setVisible(false);
		lblCategory.setText(labelText.replace("<br>", " "));
		btnMainMenu.setVisible(true);

		pItems.setVisible(true);
		// These three values are what the clear-filter button reads to reload the brand without a
		// search.
		pItems.metaDataSet(Constants.FIELD_BRAND_ID, brandId);
		pItems.metaDataSet(Constants.FIELD_PRODUCT_TYPE_ID, productTypeId);
		pItems.metaDataSet(Constants.FIELD_SEARCH_STRING, search);

		btnBackToBrands.setVisible(true);
		txtSearchBox.requestFocusInWindow();

	}

	/**
	 * Shows only the product type panel whose key equals the category text and hides the main menu
	 * and item list. A category with no matching key leaves every panel hidden.
	 */
	protected void categoryClicked(String category) {
		for (Map.Entry<String, JScrollPane> sp : panels.entrySet()) {
			sp.getValue().setVisible(category.equals(sp.getKey()));
		}
		panelMainMenu.setVisible(false);
		lblCategory.setText(category.replace("<br>", " "));
		btnMainMenu.setVisible(true);

		pItems.setVisible(false);

		btnBackToBrands.setVisible(false);
		// Remembers the category so Back to Brands returns here later.
		btnBackToBrands.setActionCommand(category);
		txtSearchBox.requestFocusInWindow();

	}

	/**
	 * Main Menu code by product type
	 */

	private void loadMainMenuByProductType() {
		splash.setTask("Building Main Menu...");
		LinkedHashMap<Integer, LinkedHashMap<Integer, Brand>> brandsForProductTypeWithActiveAndSellableItemsMap = SMoKEMetaData
				.getBrandsForProductTypeWithActiveAndSellableItems();

		DateTime now = new DateTime(System.currentTimeMillis());
		// Joda-Time numbers days from Monday = 1 to Sunday = 7, which the wrap below depends on.
		int dow = now.getDayOfWeek(); // Monday = 1, Sunday = 7

		int hour = now.getHourOfDay();

		// If it is the morning hours then you should not rollover to the new day
		final int AM_ROLLOVER_HOUR = 5;

		// Before 5 AM the previous day is used. Example: Tuesday at 03:00 gives dow 1 (Monday),
		// and Monday at 02:00 wraps to 7 (Sunday).
		if (hour < AM_ROLLOVER_HOUR) {
			if (dow == DateTimeConstants.MONDAY) {
				dow = DateTimeConstants.SUNDAY;
			} else {
				dow--;
			}
		}

		splash.setTask("Loading all Brand images...");
		// Every brand image is loaded once here and shared by all product type panels.
		HashMap<Integer, HBWebImage> brandImages = splash.getDb().webImageGetBrandImages();

		for (Map.Entry<Integer, LinkedHashMap<Integer, Brand>> entry : brandsForProductTypeWithActiveAndSellableItemsMap
				.entrySet()) {

			// Looks up the product type among the active ones by the map key.
			ProductType pt = ProductType.getProductTypesActiveOnly().get(
					entry.getKey());

			// The action command is the key into both panels and MAIN_MENU_BUTTONS_PRODUCT_TYPE,
			// and the string categoryClicked matches against.
			String tabName = pt.getGuiData().getActionCommand();

			// Plain-text form, for logging and the splash only: HTML is stripped and each
			// character with code 10, a line feed, becomes a space.
			String cleanTabName = Utils.getPlainTextFromHTML(tabName).replaceAll(
					Utils.getStringForUnicodeDecimal(10), " ");

			LOGGER.info("Loading items for " + cleanTabName + " category. ");

			splash.setTask("Loading items for " + cleanTabName + " category...");

			LinkedHashMap<Integer, Brand> brandsForProductTypeWithActiveAndSellableItems = entry.getValue();

			int guiType = pt.getGuiData().getGuiType();

			PanelForGUITypeSuperClass pfc = null;

			// Type 0 groups items under brands and also gets the product type id; type 1 shows
			// item buttons directly and gets no images.
			if (guiType == GuiMenuProductType.TYPE_GROUP_BY_BRAND_THEN_LIST_OF_ITEMS) {
				LOGGER.info(pt.getName() + " - Building Panel - Group by Brand");

				pfc = new PanelForGUI_GroupByProductTypeThenBrandsThenListItems_Type_0(
						pt, splash, mainFunctions, dow,
						brandsForProductTypeWithActiveAndSellableItems,
						pt.getId(), brandImages);

				LOGGER.info(pt.getName() + " - Panel Built");
			} else if (guiType == GuiMenuProductType.TYPE_DONT_GROUP_BY_BRAND_AND_JUST_BUTTONS_FOR_ITEMS) {

				LOGGER.info(pt.getName()
						+ " - Building Panel - Do not group by Brand");

				pfc = new PanelForGUI_GroupByProductTypeThenButtonsForItems_Type_1(
						splash, mainFunctions, dow,
						brandsForProductTypeWithActiveAndSellableItems, pt);

				LOGGER.info(pt.getName() + " - Panel Built");
			}

			// Only panels that report isDisplay get a menu button and are added to the screen; the
			// rest are logged and dropped.
			if (pfc.isDisplay()) {

				LOGGER.info(pt.getName() + " - Panel Is Displayed");

				//MAIN MENU PRODUCT BUTTON
				HBButtonMainMenuProductType buttonForGroup = ProductType.buildButton(pt.getGuiData());

				LOGGER.info(pt.getName() + " - Button Built");

				// Registers the button in the static map under the same key later used in panels.
				MAIN_MENU_BUTTONS_PRODUCT_TYPE.put(tabName, buttonForGroup);
				buttonForGroup.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						categoryClicked(e.getActionCommand());
					}
				});

				// Weights 0 keep buttons from stretching with the panel; 2-pixel insets and
				// 10-pixel internal padding give each button its spacing.
				panelMainMenu.add(buttonForGroup, 
						new GridBagConstraints(xMain, yMain, 1, 1, 0.0, 0.0, 
								GridBagConstraints.NORTHWEST,  //Anchor 
								GridBagConstraints.BOTH,   //Fill
								new Insets(2, 2, 2, 2), 10, 10));

				// Advances the grid cursor: columns 1 to 4, then the next row.
				xMain++;
				if (xMain > 4) {
					xMain = 1;
					yMain++;
				}

				pfc.setBackground(Color.red);
				// Same bounds as pItems and spMainMenu; added hidden and shown only through
				// categoryClicked.
				pfc.setBounds(1, 158, 768, 753);
				pfc.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		
				pfc.setVisible(false);
				pNewPurchase.add(pfc);

				panels.put(tabName, pfc);

				LOGGER.info(pt.getName() + " - Button Added to main panel");

			} else {
				LOGGER.info(pt.getName() + " - Panel Not Displayed");
			}
		}

		// The count covers every product type in the map, including those whose panels were not
		// displayed.
		splash.setTask("Menus built for "
				+ brandsForProductTypeWithActiveAndSellableItemsMap.size()
				+ " Product Types...");

		LOGGER.info("Menus built for "
				+ brandsForProductTypeWithActiveAndSellableItemsMap.size()
				+ " Product Types...");
	}

	/**
	 * Builds the menu bar: Customer, Admin, Manager, Employee, Transactions, This Transaction,
	 * Config and Help. Some items appear only when store, module or credit card settings allow.
	 */
	private void addMenuBar() {

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		menuBar.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		
		menuBar.setOpaque(true);

		/**
		 * 1st level menu
		 */
		JMenu mnAccountMaintenance = new JMenu("Customer");
		menuBar.add(mnAccountMaintenance);

		mntmCreateNewMember.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.createNewMember(null);
			}
		});
		// Create New Member is added only when this SystemAccess check returns true.
		if (SystemAccess.isSMoKEManayunk()) {
			mnAccountMaintenance.add(mntmCreateNewMember);
			mnAccountMaintenance.addSeparator();
		}

		mntmScanId.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.scanID();
			}
		});

		// Submenu for the bottle-label and two-line custom-label printing items.
		JMenu menuLabel = new JMenu("Print labels...");

		JMenuItem mntmPrintBottleLabel = new JMenuItem(
				"Print Bottle Label for Account");
		mntmPrintBottleLabel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.printLabel(null);
			}
		});

		JMenuItem mntmPrintCustomLabel = new JMenuItem(
				"Print Custom Label - 2 Lines");
		mntmPrintCustomLabel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.printLabelCustom(null);
			}
		});

		mnAccountMaintenance.add(mntmScanId);
		mnAccountMaintenance.addSeparator();

		mnAccountMaintenance.add(mntmFindAccount);
		mnAccountMaintenance.add(mntmFindGiftCertificate);

		mnAccountMaintenance.addSeparator();

		menuLabel.add(mntmPrintBottleLabel);
		menuLabel.add(mntmPrintCustomLabel);

		mnAccountMaintenance.add(menuLabel);

		mntmFindAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.loadAccountInformation(null);
			}
		});

		mntmFindGiftCertificate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				SmokeUtils.findGiftCertificate();
			}
		});

		JMenu mnAdmin = new JMenu("Admin");
		menuBar.add(mnAdmin);

		mntmDashboard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewDashboard(null);
			}
		});
		mnAdmin.add(mntmDashboard);

		mnAdmin.addSeparator();

		mnAdmin.add(mntmPayroll);
		mntmDoPayroll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.doPayroll(null);
			}
		});
		mntmPayroll.add(mntmDoPayroll);

		mnAdmin.addSeparator();
		mntmGetInventoryTotal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.getInventoryTotal(null);
			}
		});
		mnAdmin.add(mntmGetInventoryTotal);
		mnAdmin.addSeparator();

		mntmPaySalesTax.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewSalesTax(null);
			}
		});
		mnAdmin.add(mntmPaySalesTax);

		mntmViewSalesByPaymentType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewSalesByPaymentType(null);
			}
		});
		mnAdmin.add(mntmViewSalesByPaymentType);

		mntmCashSafeBank.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.handleCashSafeBank(null);
			}
		});
		mnAdmin.add(mntmCashSafeBank);

		mnAdmin.addSeparator();

		// Calls singleUserMode, which also changes this item's text once the mode is set.
		mntmSingleUserMode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				singleUserMode();

			}
		});

		mnAdmin.add(mntmSingleUserMode);

		mntmDailyTotalSendViaSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.dailyTotalSendViaSMS();
			}
		});
		mnAdmin.add(mntmDailyTotalSendViaSMS);
		
		mntmDailyTotalView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.dailyTotalView(null);
			}

		});
		mnAdmin.add(mntmDailyTotalView);

		JMenu mnManager = new JMenu("Manager");
		menuBar.add(mnManager);

		mnManager.add(mntmRecordRepInteraction);
		mntmRecordRepInteraction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.recordRepresentativeInteraction();
			}
		});

		mnManager.add(mntmSetupChecklists);
		mntmSetupChecklists.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				ChecklistUtil.setupChecklists(null);
			}
		});

		mnManager.add(menuDrawerFunctions);
		menuOpenDrawer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.cashDrawerOpenForDay(null, mainFunctions);
			}
		});

		menuDrawerFunctions.add(menuOpenDrawer);

		menuCloseDrawer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.cashDrawerCloseForDay(null, mainFunctions);
			}
		});
		menuDrawerFunctions.add(menuCloseDrawer);

		menuDrawerTransaction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.addDrawerTransaction(null);
			}
		});

		// Drawer transactions are only offered for store ids 13 and 1
		if (!SmokeUtils.getStoreId().equals(13)
				&& !SmokeUtils.getStoreId().equals(1)) {
			menuDrawerTransaction.setVisible(false);
		} else {
			menuDrawerTransaction.setVisible(true);
			menuDrawerFunctions.add(menuDrawerTransaction);
		}

		menuClockOutAllEmployees.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.clockOutAllEmployees(null, mainFunctions);
			}
		});
		mnManager.add(menuClockOutAllEmployees);

		mnManager.addSeparator();

		menuShowExistingPurchaseOrders.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.viewPurchaseOrders(null);
			}
		});
		mnManager.add(menuShowExistingPurchaseOrders);

		// Receipt verification is offered only without internal credit card processing; Adjust
		// Tips in the Transactions menu needs the opposite.
		if (!SMoKEMetaData.useInternalCreditCardProcessing()) {

			mnManager.addSeparator();

			mntmVerifyCreditCardReceipts.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					MiscFunctions.verifyCreditCardReceipts(null);
				}
			});
			mnManager.add(mntmVerifyCreditCardReceipts);
		}
		/**
		 * Employee menu
		 */
		JMenu mnEmployee = new JMenu("Employee");
		menuBar.add(mnEmployee);

		// Without an active payroll module, clock in, clock out, payroll and hours items stay in
		// the menus but are disabled and get a suffix on their text.
		if (!PayrollModule.isActive()) {

			mntmClockIn.setText(mntmClockIn.getText()
					+ " - Payroll Module Disabled");
			mntmClockIn.setEnabled(false);

			mntmClockOut.setText(mntmClockOut.getText()
					+ " - Payroll Module Disabled");
			mntmClockOut.setEnabled(false);

			mntmPayroll.setText(mntmPayroll.getText()
					+ " - Payroll Module Disabled");
			mntmPayroll.setEnabled(false);

			mntmDoPayroll.setText(mntmDoPayroll.getText()
					+ " - Payroll Module Disabled");
			mntmDoPayroll.setEnabled(false);

			mntmViewHoursAndPayroll.setText(mntmViewHoursAndPayroll.getText()
					+ " - Payroll Module Disabled");
			mntmViewHoursAndPayroll.setEnabled(false);
		}

		// Listeners are attached even to items that may have been disabled above; a disabled item
		// does not fire them.
		mntmClockIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SmokeUtils.clockIn();
			}
		});

		mnEmployee.add(mntmClockIn);

		mntmClockOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFunctions.clockOut();
			}
		});

		mnEmployee.add(mntmClockOut);
		mnEmployee.addSeparator();

		mntmAnalyticSellingAssistant.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.analyticSellingAssistant(null);
			}
		});
		mnEmployee.add(mntmAnalyticSellingAssistant);
		mnEmployee.addSeparator();

		mntmViewHoursAndPayroll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewHoursAndPayroll(null);
			}
		});
		mnEmployee.add(mntmViewHoursAndPayroll);

		mnEmployee.addSeparator();

		mntmViewMessages.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewMessages(null);
			}
		});

		mnEmployee.add(mntmViewMessages);

		mntmViewToDoLists.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewToDoLists(null);
			}
		});
		mnEmployee.add(mntmViewToDoLists);

		JMenuItem mntmProcessAccessRequest = new JMenuItem(
				"Process Access Request");
		mntmProcessAccessRequest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.processAccessRequest(null);
			}
		});
		mnEmployee.add(mntmProcessAccessRequest);

		mnEmployee.addSeparator();

		mntmViewSalesStatistics.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewSalesStatistics(null);
			}
		});
		mnEmployee.add(mntmViewSalesStatistics);

		mntmViewSalesBreakdowns.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewSalesBreakdowns(null);
			}
		});
		mnEmployee.add(mntmViewSalesBreakdowns);

		mntmViewItemRankings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewItemRankings(null);
			}
		});
		mnEmployee.add(mntmViewItemRankings);

		mntmExportReportForBrandAndCompany
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						MiscFunctions.exportReportForBrandAndCompany(null);
					}
				});
		mnEmployee.add(mntmExportReportForBrandAndCompany);
		mnEmployee.addSeparator();

		mntmConsumableInventory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.doConsumableInventory(null);
			}
		});

		mnEmployee.add(mntmConsumableInventory);

		mnEmployee.addSeparator();

		mntmPrintOpeningChecklist.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Both checklist items pass null and fixed id pairs to
				// ChecklistUtil.printChecklist.
				ChecklistUtil.printChecklist(null, 78, 0);
			}
		});
		mnEmployee.add(mntmPrintOpeningChecklist);

		mntmPrintClosingChecklist.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				ChecklistUtil.printChecklist(null, 77, 1);
			}
		});
		mnEmployee.add(mntmPrintClosingChecklist);

		mntmRecordHumidity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				MiscFunctions.getHumidorStatistics(null);
			}
		});
		mnEmployee.add(mntmRecordHumidity);

		/**
		 * POINTS
		 */
		mnEmployee.addSeparator();

		mntmPurchaseACigarWithPoints.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.userPurchaseAnItemWithPoints(mainFunctions);
			}
		});
		mnEmployee.add(mntmPurchaseACigarWithPoints);

		// Listeners for items that are placed into the Transactions and This Transaction menus
		// further down.
		mntmPrintAllTabs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.tabPrintAll();
			}
		});

		mntmSetHumidorSalesPerson.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.setHumidorSalesPerson(null);
			}
		});

		mntmSetHookahBuilder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.setHookahBuilder();
			}
		});

		mntmViewTransactions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.viewTransactions(null);
			}
		});

		mntmProcessRefund.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.processRefund(null);
			}
		});

		mntmReportDamagedItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.reportDamagedItem(null);
			}
		});

		mntmAdjustTipAndViewCommission.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.adjustTips(null);
			}
		});

		mntmViewCommissionItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.viewCommissionItems(null);
			}
		});

		mntmReprintLastReceipt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.reprintLastReceipt();
			}
		});

		mntmAddGratuity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.addGratuity();
			}
		});

		mntmSetTaxExempt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.makeTaxExempt();
			}
		});

		mntmApplyFlatDiscount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.applyManualFlatDiscount();
			}
		});

		mntmEmailTransaction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				mainFunctions.emailTransaction(null);
			}
		});

		/**
		 * Trasaction Menu
		 */
		JMenu mnTransactions = new JMenu("Transactions");
		menuBar.add(mnTransactions);
		mnTransactions.add(mntmViewTransactions);
		mnTransactions.add(mntmProcessRefund);
		mnTransactions.add(mntmReportDamagedItem);
		mnTransactions.addSeparator();
		mnTransactions.add(mntmSetHumidorSalesPerson);
		mnTransactions.add(mntmSetHookahBuilder);

		if (SMoKEMetaData.useInternalCreditCardProcessing()) {
			mnTransactions.addSeparator();
			mnTransactions.add(mntmAdjustTipAndViewCommission);
		}

		mnTransactions.add(mntmViewCommissionItems);
		mnTransactions.addSeparator();
		mnTransactions.add(mntmPrintAllTabs);
		mnTransactions.addSeparator();
		mnTransactions.add(mntmReprintLastReceipt);

		/**
		 * Trasaction Menu -- This Transaction
		 */
		menuBar.add(mntmCurrentTransaction);
		mntmCurrentTransaction.setEnabled(false);
		mntmCurrentTransaction.add(mntmApplyFlatDiscount);
		mntmCurrentTransaction.add(mntmAddGratuity);
		mntmCurrentTransaction.add(mntmSetTaxExempt);
		mntmCurrentTransaction.add(mntmEmailTransaction);

		// Begins with a separator, then the credit card device and version submenus, which get no
		// items here.
		JMenu mnConfig = new JMenu("Config");
		menuBar.add(mnConfig);
		mnConfig.addSeparator();

		mnConfig.add(mntmCreditCardSelectDevice);
		mnConfig.add(mntmCreditCardPayaVersion);

		mntmBank.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.getBankTotal(null);

			}
		});
		mnConfig.add(mntmBank);

		mntmNotifications.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.configNotifications(null);
			}
		});
		mnConfig.add(mntmNotifications);

		mntmNotificationsRestart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Restart passes the current time, while the stall item passes null to the same
				// method.
				MiscFunctions.configNotifications(new DateTime());
			}
		});
		mnConfig.add(mntmNotificationsRestart);

		JMenu mnHelp = new JMenu("Help");

		menuBar.add(mnHelp);

		JMenuItem mntmMarketplace = new JMenuItem(SMoKEMetaData.getSystemName()
				+ " Marketplace");
		mntmMarketplace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				marketplace();
			}
		});
		mnHelp.add(mntmMarketplace);

		mnHelp.addSeparator();

		JMenuItem mnScheduleSupportCall = new JMenuItem(
				"Schedule a support call...");
		mnScheduleSupportCall.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.scheduleSupportCall();
			}
		});
		mnHelp.add(mnScheduleSupportCall);

		JMenuItem mntmReportIssue = new JMenuItem("Report an Issue...");
		mntmReportIssue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.issueReportNew(null);
			}
		});
		mnHelp.add(mntmReportIssue);

		JMenuItem mntmViewIssues = new JMenuItem("View Issues");
		mntmViewIssues.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.viewIssues(null);
			}
		});
		mnHelp.add(mntmViewIssues);

		mnHelp.addSeparator();

		JMenuItem mntmUpdateSolvitorBAE = new JMenuItem("Update "
				+ SMoKEMetaData.getSystemName() + "...");
		mntmUpdateSolvitorBAE.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.updateSolvitorBAE(null, mainFunctions);
			}
		});
		mnHelp.add(mntmUpdateSolvitorBAE);

		mnHelp.addSeparator();

		JMenuItem mntmBackupDatabase = new JMenuItem("Backup Database");
		mntmBackupDatabase.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.backupDatabase();
			}
		});
		mnHelp.add(mntmBackupDatabase);

		mnHelp.addSeparator();

		JMenuItem mntmCreditCardInformation = new JMenuItem(
				"Help with Credit Card Issues");
		mntmCreditCardInformation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.showCreditCardInformation(null);
			}
		});
		mnHelp.add(mntmCreditCardInformation);

		mnHelp.addSeparator();

		JMenuItem mntmViewStoreHelp = new JMenuItem("Store Help Documents");
		mntmViewStoreHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.showStoreNotes(null);
			}
		});

		mnHelp.add(mntmViewStoreHelp);

		mnHelp.addSeparator();
		JMenuItem mntmRepairWindowAccessSecurity = new JMenuItem(
				"Repair Window Access Security");
		mntmRepairWindowAccessSecurity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.repairWindowAccessSecurity();
			}
		});
		mnHelp.add(mntmRepairWindowAccessSecurity);

		mnHelp.addSeparator();

		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MiscFunctions.showAbout(null);
			}
		});
		mnHelp.add(mntmAbout);

		/**
		 * Solvitor BAE-ify the menu bar and all of its menus
		 */
		Utils.solvitorBAEifyJMenuBar(menuBar);
		for (int index = 0; index < menuBar.getMenuCount(); index++) {
			JMenu menu = menuBar.getMenu(index);
			Utils.solvitorBAEifyJMenu(menu);
		}
	}

	/**
	 * Only when setSingleUserMode returns a time does the menu item text change, showing the
	 * system name and that time in the full date-and-time format.
	 */
	protected void singleUserMode() {
		DateTime ignoreUntil = MiscFunctions.setSingleUserMode();
		if (ignoreUntil != null) {
			mntmSingleUserMode.setText("Singal User Mode Activated [Until "
					+ SMoKEMetaData.getSystemName()
					+ " Restart or "
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM
							.format(ignoreUntil.getMillis()));
		}
	}

	protected void marketplace() {
		SmokeUtils.marketplace(this, null);
	}

	@SuppressWarnings("unused")
	private boolean checkToSeeIfButtonShouldBeShownForDay(int dow, String notes) {
		boolean showButton = false;
		if (null != notes && notes.length() != 0) {
			String[] daysToDisplay = notes.split("\\|");
			HashSet<Integer> daysToDisplayMap = new HashSet<>();
			for (String s : daysToDisplay) {
				daysToDisplayMap.add(Integer.parseInt(s));
			}
			if (daysToDisplayMap.contains(dow)) {
				showButton = true;
			}
		} else {
			showButton = true;
		}

		return showButton;
	}

	/**
	 * Returns true to keep the window open. Exit needs a Yes answer and then a user returned for
	 * the DialogPunchcards access function. The session is ended, the session stop is run, the
	 * frame is disposed and the process exits with status 0, so the false result is set just
	 * before System.exit.
	 */
	protected boolean exitGUI() {
		boolean dontCloseWindow = true;
		int response = Utils.getUserResponseYesOrNo(this, "Exit?",
				"Are you sure you want to close down "
						+ SMoKEMetaData.getSystemName() + "?");
		if (response == JOptionPane.YES_OPTION) {
			HBUser exitUser = SystemAccess
					.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogPunchcards.class));
			if (exitUser != null) {
				LOGGER.info("EXIT BUTTON CLICKED BY "
						+ exitUser.toString().toUpperCase());
				mainFunctions.endSession(true);
				SmokeUtils.sessionStop(false);
				dontCloseWindow = false;
				dispose();
				System.exit(0);
			} else {
				LOGGER.info("EXIT BUTTON CLICKED BUT NO USER PROVIDED.");
			}
		} else {
			LOGGER.info("EXIT BUTTON CLICKED BUT NO CLICKED.");
		}
		return dontCloseWindow;
	}

	/**
	 * Lets outside code report progress on this window's splash screen.
	 */
	public void updateSplash(String task) {
		splash.setTask(task);
	}

	public HBTableTransactionItemUpdated getTableTransactionItems() {
		return tableTransactionItems;
	}
}
