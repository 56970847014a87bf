/*
 * Builds and runs the back-office dashboard. It is a fixed-size dialog whose buttons hand work off
 * to MiscFunctions, SmokeUtils or dedicated dialogs. The constructor shows a splash screen and
 * calls buildGUI, which creates and places every panel and button with absolute bounds. It then
 * calls setup, which adjusts labels, enablement and visibility from internet connectivity, module
 * status and the current user's access rights. Buttons and panels that setup changes are fields,
 * initialized before the constructor body runs; the rest are locals of buildGUI. Listeners that
 * pass a user read the inherited user field at click time, so a user found during setup is the one
 * the tools receive.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.voiceModule.gui.DialogSetupVoice;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.threads.ThreadUserTimeout;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogRewardsPointsStatus;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogVirtualGiftCards;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelectUpdated;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseUpdatePricing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * The user field, LOGGER, addAccesses, removeWindowListener and windowFullyActivated are used here
 * without being declared, so they come from SMoKEDialogWithEscape or its supertypes; super(user)
 * must run first so user is set before setup reads it.
 */
public class DialogAdminTools extends SMoKEDialogWithEscape
{
	//Misnomer: this is the dashboard
	
	public static void main(String... args) {
		// Opens the dashboard as a standalone program with the user returned by
		// SystemAccess.getKosta(). Passing true means setup may reload card processors, starts the
		// timeout thread, and calls System.exit if no user can be resolved.
		DialogAdminTools d = new DialogAdminTools(SystemAccess.getKosta(), true);
		d.setVisible(true);
	}
	
	/**
	 * Assigned only in standalone mode, once a user is known, and handed to its own thread; stays
	 * null for an embedded dashboard or when setup returns early.
	 */
	private ThreadUserTimeout threadTimeout = null;

	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * Chooses between behaving as a whole program and living inside another window: it gates the
	 * card-processor reload, the user timeout thread and the System.exit call in setup.
	 */
	private boolean standAlone = false;

	/**
	 * Created in the constructor and updated with a message at each stage; setComplete is called
	 * only after setup returns, so every early return from setup still reaches it.
	 */
	protected SplashScreen splash = null;


	/**
	 * Set to true only when buildGUI finds no active window and installs a new ActiveWindowHolder;
	 * it is passed to MiscFunctions.closeDashBoard on close.
	 */
	private boolean killHeartbeatOnExit = false;

	/**
	 * Root panel with a null layout; every child below it is positioned by explicit setBounds
	 * calls relative to its parent.
	 */
	private HBPanel contentPane;
	/**
	 * Brand remembered between Find Item clicks: null before the first search, then whatever
	 * MiscFunctions.findItem last returned, fed back as the starting brand of the next search.
	 */
	private Integer lastBrand = null;

	/**
	 * Order matters here. buildGUI must run before the visibility calls and setup, because both
	 * act on buttons and panels that buildGUI attaches. setup must run last so its user-based
	 * visibility overrides the defaults set just above.
	 */
	public DialogAdminTools(HBUser user, boolean standAlone) {
		super(user);
		this.standAlone = standAlone;
		
		//Only true while the layout is being edited in a GUI builder
		boolean needToEditGUI = false;
	
		if (needToEditGUI) {
			Utils.showMessageError("Contact Support!<br><br>Install failed!<br><br>DASHBOARD IN GUI EDIT MODE");
		}
		
		if (!needToEditGUI) {
			// The splash is created before buildGUI so that progress messages appear while the
			// large layout is being built.
			splash = new SplashScreen();
			splash.setTask("Welcome to " + SMoKEMetaData.getSystemName() + " Dashboard!");
			try {
				// Pauses the constructing thread for one second (1000 ms) so the welcome text
				// stays readable; an interrupt only prints a stack trace and construction
				// continues.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			splash.setTask("Building User Interface...");
		}

		buildGUI();

		// Called only after buildGUI has filled contentPane, so it sees every button placed there.
		contentPane.setButtonsToSmall();
		
		
		// These three defaults depend only on a SystemAccess check, not on the user. When setup
		// later finds a user, btnChargeMemberships is overwritten by the developer check;
		// btnPromotions and btnVoiceModule keep this value.
		btnChargeMemberships.setVisible(SystemAccess.isSMoKEManayunk());
		btnPromotions.setVisible(SystemAccess.isSMoKEManayunk());
		btnVoiceModule.setVisible(SystemAccess.isSMoKEManayunk());
		
		if (!needToEditGUI) {
			splash.setTask("Setting up " + SMoKEMetaData.getSystemName() + " Dashboard...");
			setup();
			splash.setComplete();
		}
	}

	/**
	 * Runs after buildGUI in five stages: connectivity-dependent setup, module checks, resolving a
	 * user, access-based visibility and the pricing-age color. A missing user stops it before any
	 * access-based visibility is applied.
	 */
	private void setup() {
		setTitle(SMoKEMetaData.getSystemName() + " Dashboard");
		
		btnSolvitorBAEMarketplace.setText(SMoKEMetaData.getSystemName() + "<br>Marketplace", true);
		btnSolvitorBAEMarketplace.setFontSize(20);
		
		// Connectivity is probed here once to choose between the processor reload and disabling
		// online buttons; SMS visibility below is decided separately, so the SMS button can be
		// visible yet disabled when offline.
		if (SmokeUtils.isConnectedToInternet()) {
			
			// The processors are reloaded only when all three hold: running standalone, internal
			// credit card processing in use, and a second connectivity check that passes.
			if (standAlone && SMoKEMetaData.useInternalCreditCardProcessing() && SmokeUtils.isConnectedToInternet()) {
				try {
					if (splash != null) {
						splash.setTask("Initializing connection to Credit Card Processors...");
					}
					Processor.reload();
					if (splash != null) {
						splash.setTask("Credit Card Processors are ready...");
					}
				} catch (Exception e) {
					// Any failure while reloading processors is printed and swallowed, so the
					// dashboard still opens without them.
					e.printStackTrace();
				}
			}

		}
		else {
			// With no connection detected, these six buttons stay visible but cannot be clicked.
			btnSolvitorBAEMarketplace.setEnabled(false);
			btnSMSModule.setEnabled(false);
			btnInstagram.setEnabled(false);
			btnReportIssue.setEnabled(false);
			btnMessagingSystem.setEnabled(false);
			btnViewIssues.setEnabled(false);
		}

		btnSMSModule.setVisible(SMSReady.checkModule());
		
		// When payroll is inactive, Clock In and Clock Out are relabeled and disabled. The Payroll
		// button is relabeled but remains enabled and visible.
		if (!PayrollModule.isActive()) {
			btnPayroll.setText("Payroll<br>DEACTIVATED", true);
			btnClockIn.setText("Clock In<br>MODULE DEACTIVATED", true);
			btnClockOut.setText("Clock Out<br>MODULE DEACTIVATED", true);
			
			btnClockIn.setEnabled(false);
			btnClockOut.setEnabled(false);
		}
		
		
		// When no user was passed in, one is fetched without clock-in or other prompts. If that
		// also yields null, a standalone dashboard exits after the 4 second message. An embedded
		// one hides its content and skips the rest of setup.
		if (user == null) {
			user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogAdminTools.class);
		}
		
		if (user == null) {
			if (splash != null) {
				splash.setTask("Must login to access these tools.");
			}
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (standAlone) {
				System.exit(-1);
			}
			// An embedded dashboard stays open but with its whole content pane hidden; the return
			// also skips the timeout thread and all access checks.
			contentPane.setVisible(false);
			return;
		}

		// The timeout runs on a new thread and holds the resolved user, so it is started only
		// after the null-user exit above.
		if (standAlone) {
			threadTimeout = new ThreadUserTimeout(user);
			Thread timeout = new Thread(threadTimeout);
			timeout.start();
		}

		if (splash != null) {
			splash.setTask("Setting up access for " + user.getName() + "...");
		}
		
		// Checked by user id here, while the developer check further down passes the whole user;
		// either way only developers see Sales Performance.
		btnSalesPerformance.setVisible(SystemAccess.userIsDev(user.getId()));
		
		// Each number registered here is also passed to SystemAccess.allowed below to gate a panel
		// or button. For example, 124 gates panelAccountManagement and 133 gates btnReporting.
		// Adding a gated section means both registering its number and checking it.
		addAccesses(133);
		addAccesses(124);
		addAccesses(126);
		addAccesses(127);
		addAccesses(130);
		addAccesses(128);
		addAccesses(129);
		addAccesses(125);
		addAccesses(119);
		addAccesses(120);
		addAccesses(121);
		addAccesses(122);
		addAccesses(123);
		addAccesses(132);
		// The class-based overload registers the gift card and rewards point dialogs alongside the
		// numeric entries.
		addAccesses(DialogVirtualGiftCards.class);
		addAccesses(DialogRewardsPointsStatus.class);
		
		// Reporting shares the access number 133 with nothing else, so a user can lose this button
		// while keeping the Reporting panel, which is gated by 127.
		btnReporting.setVisible(SystemAccess.allowed(133, user).isTrue());
		
		boolean isDev = SystemAccess.userIsDev(user);
		
		// Overrides the SystemAccess-based visibility set in the constructor, so Charge
		// Memberships ends up shown only to developers whenever a user was found.
		btnChargeMemberships.setVisible(isDev);
		btnSupport.setVisible(isDev);
		
		// Each panel is shown only when allowed(...).isTrue() for its number. Panels stay in the
		// layout when hidden, so the others do not move into the gap.
		panelAccountManagement.setVisible(SystemAccess.allowed(124, user).isTrue());
		panelEmployeeManagement.setVisible(SystemAccess.allowed(126, user).isTrue());
		panelSalesPerformance.setVisible(SystemAccess.allowed(127, user).isTrue());
		panelItemManagement.setVisible(SystemAccess.allowed(130, user).isTrue());
		panelSetup.setVisible(SystemAccess.allowed(128, user).isTrue());
		panelTax.setVisible(SystemAccess.allowed(129, user).isTrue());
		panelCouponsRewards.setVisible(SystemAccess.allowed(125, user).isTrue());
		panelTransactionManagement.setVisible(SystemAccess.allowed(119, user).isTrue());
		// This call affects the screen only when buildGUI has added panelYourDDRPStatus, which
		// happens only when showDDRP is true there.
		panelYourDDRPStatus.setVisible(SystemAccess.allowed(120, user).isTrue());
		panelOrdering.setVisible(SystemAccess.allowed(121, user).isTrue());
		panelInventoryManagement.setVisible(SystemAccess.allowed(122, user).isTrue());
		panelHookahFlavors.setVisible(SystemAccess.allowed(123, user).isTrue());
		
		// The module check runs only for users who already passed access 123, so the Hookah panel
		// needs both that access and ModuleFactory.allowModuleToBeUsed(6).
		if (panelHookahFlavors.isVisible()) {
			panelHookahFlavors.setVisible(ModuleFactory.allowModuleToBeUsed(6));
		}
		
		btnFileManagement.setVisible(SystemAccess.allowed(132, user).isTrue());

		// A missing property counts as stale. For example, with now on 15 March the cutoff is 15
		// February: a last update on 10 February turns the button red, and one on 20 February
		// leaves the default color. Joda's minusMonths clamps day overflow, so 31 March gives a
		// cutoff at the end of February.
		DateTime dt = SMoKEProperties.getDateTimeValue("PROPERTY_ITEM_PRICING_LAST_UPDATE");
		DateTime oneMonthAgo = DateTime.now().minusMonths(1);
		
		if (dt == null || dt.isBefore(oneMonthAgo)) {
			btnCheckItemPricing.setBackgroundRed();
		}
		else {
			btnCheckItemPricing.setBackgroundToDefault();
		}
		
		
		
		
	}

	/**
	 * Creates every component and registers every listener, but applies no access rules; all
	 * buttons exist for every user, and setup only hides or disables them afterward.
	 */
	private void buildGUI() {
		// The size is fixed at 1802 by 906 and all children use absolute coordinates, so moving
		// any panel means adjusting these numbers by hand.
		setBounds(1, 1, 1802, 906);
		// When the dashboard is the first window, it installs the ActiveWindowHolder itself and
		// records that through killHeartbeatOnExit for the close logic.
		if (SmokeUtils.getActiveWindow() == null) {
			killHeartbeatOnExit = true;
			SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
		}

		removeWindowListener();
		WindowListener wl = new WindowAdapter()
		{
			// windowIsClosing switches the dialog to DO_NOTHING_ON_CLOSE before Swing applies the
			// close operation for this same event, so the dialog closes only if
			// MiscFunctions.closeDashBoard closes it.
			@Override
			public void windowClosing(WindowEvent arg0) {
				if (windowIsClosing()) {
					return;
				}
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
			}

			// Runs on every activation, not just the first, so windowFullyActivated and the cursor
			// reset repeat whenever the user returns to the dashboard.
			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				windowFullyActivated();
				setDefaultCursor();
			}

		};
		addWindowListener(wl);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// A null layout is required for every setBounds call on direct children of contentPane to
		// take effect.
		contentPane.setLayout(null);

		// Listeners read user when clicked, not when registered, so a user resolved later in setup
		// is what these handlers receive.
		btnReportIssue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.issueReportNew(user);
			}
		});
		
		btnCheckItemPricing.setBounds(400, 20, 162, 35);
		panelItemManagement.add(btnCheckItemPricing);
		btnCheckItemPricing.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				// Passes the button itself to checkItemPricing, the same button whose background
				// setup colors by pricing age.
				MiscFunctions.checkItemPricing(user, btnCheckItemPricing, true);
			}
		});
		
		
		// The bottom strip of contentPane is a grid of 186 by 54 buttons. Columns start at x 16,
		// 210, 404, 600 and 796; rows start at y 731 and 796, so the lower row ends at 850, inside
		// the 906 height.
		btnReportIssue.setBounds(16, 731, 186, 54);
		contentPane.add(btnReportIssue);

		btnMessagingSystem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewMessages(user);
			}
		});
		btnMessagingSystem.setBounds(210, 731, 186, 54);
		contentPane.add(btnMessagingSystem);

		btnViewIssues.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewIssues(user);
			}
		});
		btnViewIssues.setBounds(16, 796, 186, 54);
		contentPane.add(btnViewIssues);
		
		btnSupport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.zSupport(user);
			}
		});
		btnSupport.setBounds(1640, 607, 121, 119);
		contentPane.add(btnSupport);
		
		btnClockOut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				SmokeUtils.clockOut();
			}
		});
		btnClockOut.setBounds(404, 796, 186, 54);
		contentPane.add(btnClockOut);
		
		btnClockIn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				SmokeUtils.clockIn();
			}
		});
		btnClockIn.setBounds(404, 731, 186, 54);
		contentPane.add(btnClockIn);

		// The bottom half spans y 282 to 663, just below the top half, which spans y 6 to 277.
		panelBottomHalf.setBounds(6, 282, 1755, 381);

		contentPane.add(panelBottomHalf);
		panelBottomHalf.setLayout(null);

		// Bottom-half panels are 186 wide and roughly 194 apart: x 10, 206, 398 for gift cards,
		// 592, 786, 980 and 1176. A right column at x 1569 holds the module buttons.
		panelEmployeeManagement.setBounds(10, 11, 186, 300);
		panelBottomHalf.add(panelEmployeeManagement);
		panelEmployeeManagement.setLayout(null);
		
		
		
		btnPayroll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewPayroll(user);
			}
		});
		// Payroll sits last in the Employee Management column, at y 204 with a taller 82 px
		// height; setup relabels it when the payroll module is inactive.
		btnPayroll.setBounds(12, 204, 162, 82);
		panelEmployeeManagement.add(btnPayroll);
		panelAccountManagement.setBounds(206, 11, 186, 300);
		panelBottomHalf.add(panelAccountManagement);
		panelAccountManagement.setLayout(null);
		panelItemManagement.setLayout(null);
		// The Tax panel is only 111 tall, which leaves room under it for the View Tags button
		// added later at y 195.
		panelTax.setBounds(592, 11, 186, 111);
		panelBottomHalf.add(panelTax);
		panelTax.setLayout(null);
		panelCouponsRewards.setBounds(786, 11, 186, 227);
		panelBottomHalf.add(panelCouponsRewards);
		panelCouponsRewards.setLayout(null);
		panelTransactionManagement.setBounds(980, 11, 186, 280);
		panelBottomHalf.add(panelTransactionManagement);
		panelTransactionManagement.setLayout(null);
		
		btnFileManagement.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewFileManagement(user);
			}
		});
		
		// SMS and Instagram are placed directly in the bottom half's right column rather than
		// inside a titled panel, so no access number hides them.
		btnSMSModule.setBounds(1569, 11, 186, 35);
		panelBottomHalf.add(btnSMSModule);
		btnInstagram.setBounds(1569, 57, 186, 35);
		
		panelBottomHalf.add(btnInstagram);
		
		btnInstagram.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.instagram(user);
			}
		});
		
		
		btnChargeMemberships.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.chargeMemberships(user);
			}
		});
		btnSMSModule.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.smsMain(user);
			}
		});

		// The top half holds four sections side by side: Ordering at x 10, Inventory at 398, Item
		// Management at 980 and Setup at 1571.
		panelTopHalf.setBounds(6, 6, 1771, 271);

		contentPane.add(panelTopHalf);
		panelTopHalf.setLayout(null);
		
		
		panelOrdering.setBounds(10, 11, 378, 203);

		panelTopHalf.add(panelOrdering);
		panelOrdering.setLayout(null);
		
		// Ordering buttons form two columns at x 12 and 206. Rows start at y 20, 66, 112 and 158,
		// a 46 px step made of the 35 px button height plus an 11 px gap.
		HBButton btnViewInvoices = new HBButton("View All<br>Purchase Orders");
		btnViewInvoices.setBounds(12, 20, 162, 35);
		panelOrdering.add(btnViewInvoices);
		
		HBButton btnInventoryOrdering = new HBButton("Create Analytic<br>Purchase Order");
		btnInventoryOrdering.setBounds(206, 66, 162, 35);
		panelOrdering.add(btnInventoryOrdering);
		
		HBButton btnNewPurchaseOrder = new HBButton("Create Manual\r\n<br>Purchase Order");
		btnNewPurchaseOrder.setBounds(206, 20, 162, 35);
		
		panelOrdering.add(btnNewPurchaseOrder);
		
		HBButton btnManageBackOrders = new HBButton("Manage Back Orders");
		btnManageBackOrders.setBounds(12, 112, 162, 35);
		panelOrdering.add(btnManageBackOrders);
		
		HBButton btncreatereturnOrder = new HBButton("Return<br>Product");
		btncreatereturnOrder.setBounds(206, 112, 162, 35);
		panelOrdering.add(btncreatereturnOrder);
		
		HBButton btnViewReorderAlerts = new HBButton("View Reorder Alerts");
		btnViewReorderAlerts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewReorderAlerts(user);
			}
		});
		
		btnViewReorderAlerts.setBounds(12, 158, 162, 35);
		panelOrdering.add(btnViewReorderAlerts);
		
		HBButton btnPurchaseOrderReport = new HBButton("Purchase Order Report");
		btnPurchaseOrderReport.setBounds(206, 158, 162, 35);
		panelOrdering.add(btnPurchaseOrderReport);
		
		
		btnViewCurrentAnalyticOrders.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewAnalyticOrders(user);
			}
		});
		
		btnViewCurrentAnalyticOrders.setBounds(12, 66, 162, 35);
		panelOrdering.add(btnViewCurrentAnalyticOrders);
		btnPurchaseOrderReport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.purchaseOrderReporting(user);
				
			}
		});
		
		// Inventory uses three 162-wide columns at x 12, 205 and 398 within its 572 width, with
		// rows on the same 46 px step from y 20 to 204.
		panelInventoryManagement.setBounds(398, 11, 572, 249);

		panelTopHalf.add(panelInventoryManagement);
		panelInventoryManagement.setLayout(null);
		
		HBButton btnDoInventory = new HBButton("Do Inventory");
		btnDoInventory.setBounds(205, 20, 162, 35);
		panelInventoryManagement.add(btnDoInventory);
		
		HBButton btnUploadInventory = new HBButton("Upload Inventory");
		btnUploadInventory.setBounds(398, 158, 162, 35);
		panelInventoryManagement.add(btnUploadInventory);
		
		HBButton btnConsumableInventory = new HBButton("Consumable Inventory");
		btnConsumableInventory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.consumableInventory(user);
			}
		});
		btnConsumableInventory.setBounds(12, 158, 162, 35);
		panelInventoryManagement.add(btnConsumableInventory);
		
		HBButton btnCalculateInventoryTotal = new HBButton("Calculate<br>Inventory Total");
		
		btnCalculateInventoryTotal.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.calculateInventoryTotal(user);
			}
		});
		btnCalculateInventoryTotal.setBounds(12, 20, 162, 35);
		panelInventoryManagement.add(btnCalculateInventoryTotal);
		
		
		HBButton btnViewBarcodeList = new HBButton("View Barcode List");
		
		btnViewBarcodeList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewBarcodeList(user);
			}
		});
		btnViewBarcodeList.setBounds(12, 66, 162, 35);
		panelInventoryManagement.add(btnViewBarcodeList);
		
		HBButton btnInventoryHistory = new HBButton("Inventory History");
		
		btnInventoryHistory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewInventoryHistory(user);
			}
		});
		btnInventoryHistory.setBounds(12, 112, 162, 35);
		panelInventoryManagement.add(btnInventoryHistory);
		
		HBButton btnViewBadItems = new HBButton("View Damaged Items");
		btnViewBadItems.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewBadItems(user);
			}
		});
		
		btnViewBadItems.setBounds(205, 66, 162, 35);
		panelInventoryManagement.add(btnViewBadItems);
		
		// The Transfer Skus listener is registered further down, after the other inventory
		// buttons; every listener is in place before buildGUI returns.
		HBButton button = new HBButton("Transfer<br>Skus");
		
		button.setBounds(398, 66, 162, 35);
		panelInventoryManagement.add(button);
		
		HBButton button_1 = new HBButton("Setup<br>Receipt Bands");
		button_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.setupReceiptBands(user);
			}
		});
		
		button_1.setBounds(205, 158, 162, 35);
		panelInventoryManagement.add(button_1);
		
		HBButton button_3 = new HBButton("Do Inventory<br>Quick Option");
		button_3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.doInventoryQuickOption(user);
			}
		});
		
		button_3.setBounds(398, 20, 162, 35);
		panelInventoryManagement.add(button_3);
		
		HBButton btnSerialNumberLogbook = new HBButton("Serial Number<br>Logbook");
	
		// Top vertical alignment is set on this 34 px high button, one pixel shorter than its
		// neighbours.
		btnSerialNumberLogbook.setVerticalAlignment(SwingConstants.TOP);
		
		
		btnSerialNumberLogbook.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewSerialNumberLogbook(user);
			}
		});
		btnSerialNumberLogbook.setBounds(12, 204, 162, 34);
		panelInventoryManagement.add(btnSerialNumberLogbook);
		
		HBButton button_10 = new HBButton("Export<br>Inventory");
		button_10.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.dumpInventory(user);
			}
		});
		button_10.setBounds(398, 112, 162, 34);
		panelInventoryManagement.add(button_10);
		
		HBButton btnSerialNumberLogbook_1 = new HBButton("Inventory<br>Locations");
		btnSerialNumberLogbook_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.inventoryLocations(user);
			}
		});
		btnSerialNumberLogbook_1.setVerticalAlignment(SwingConstants.TOP);
		btnSerialNumberLogbook_1.setBounds(205, 113, 162, 34);
		panelInventoryManagement.add(btnSerialNumberLogbook_1);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.transferSKUs(user);
			}
		});

		// The Hookah panel sits under Setup and Beta Program in the top half's right column, and
		// setup can hide it on two separate conditions.
		panelHookahFlavors.setBounds(1571, 180, 186, 65);

		panelTopHalf.add(panelHookahFlavors);
		panelHookahFlavors.setLayout(null);
		
		HBButton btnSetupHookahFlavors = new HBButton("Setup Hookah Flavors");
		btnSetupHookahFlavors.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.setupHookahFlavors(user);
			}
		});
		btnSetupHookahFlavors.setBounds(12, 20, 162, 35);
		panelHookahFlavors.add(btnSetupHookahFlavors);
		
		HBButton btnViewToDo = new HBButton("View To Do Lists");
		btnViewToDo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewToDoLists(user);
			}
		});
		// The To Do button joins the bottom strip grid at column x 210, row y 796, under View
		// Messages.
		btnViewToDo.setBounds(210, 796, 186, 54);
		contentPane.add(btnViewToDo);
		
		
		btnSolvitorBAEMarketplace.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.marketplace(user);
			}
		});
		// The marketplace button spans both strip rows: 119 px tall from y 731 to 850. setup sets
		// its label and font size and disables it when offline.
		btnSolvitorBAEMarketplace.setBounds(1391, 731, 186, 119);
		
		contentPane.add(btnSolvitorBAEMarketplace);
		
		// The lock button has no text; its look comes from setButtonTypeLock, and it sits under
		// Support at x 1640.
		HBButton btnLock = new HBButton();
		btnLock.setButtonTypeLock();
		
		btnLock.setBounds(1640, 737, 121, 113);
		contentPane.add(btnLock);
		
		btnLock.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.lockOut(user);
			}
		});
		
		

		btnUploadInventory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.uploadInventory(user);
			}
		});
		btnDoInventory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.doInventory(user);
			}
		});
	
		
		btncreatereturnOrder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.createReturnOrder(user);
			}
		});

		btnManageBackOrders.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageBackorders(user);
			}
		});
		
		
		btnNewPurchaseOrder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.createNewPurchaseOrder(user);
			}
		});
		btnInventoryOrdering.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.analyticOrdering(user);
			}
		});
		btnViewInvoices.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewPurchaseOrders(user);
			}
		});
		
	
		
		btnVirtualGiftCards.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewVirtualGiftCards(user);
			}
		});
		
		HBButton btnWholesaleModule = new HBButton("Wholesale Module");
		btnWholesaleModule.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.wholesaleModule(user);
			}
		});
		// Wholesale is a direct child of the top half, below the Ordering panel, which ends at y
		// 214, so no access number hides it.
		btnWholesaleModule.setBounds(10, 225, 186, 35);
		panelTopHalf.add(btnWholesaleModule);
		
		
		
		// Beta Program sits between Setup, which ends at y 123, and the Hookah panel, which starts
		// at y 180.
		btnBetaProgram.setBounds(1571, 134, 186, 35);
		panelTopHalf.add(btnBetaProgram);
		
		btnBetaProgram.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.betaProgram(user);
			}
		});
		
		
		// Store Notes and Credit Card Information extend the bottom strip's upper row at x 600 and
		// 796; File Management later fills x 600 on the lower row.
		HBButton button_7 = new HBButton("View Store Notes");
		
		button_7.setBounds(600, 731, 186, 54);
		contentPane.add(button_7);
		
		HBButton btnCreditCardinformation = new HBButton("Credit Card<br>Information");
		btnCreditCardinformation.setBounds(796, 731, 186, 54);
		contentPane.add(btnCreditCardinformation);
		
		btnCreditCardinformation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.creditCardInformation(user);
			}
		});
		
		
		button_7.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewStoreNotes(user);
			}
		});
		
		
		HBButton btnSetupSystem = new HBButton("Setup System");
		btnSetupSystem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.setupSystem(user);
			}
		});
		btnSetupSystem.setBounds(12, 20, 162, 35);
		panelSetup.add(btnSetupSystem);
		
		// This local is a different button from the btnClockIn field. It is labeled Check Internet
		// and calls checkInternet, so setup's payroll changes to the field never touch it.
		HBButton btnClockIn = new HBButton("Check Internet");
		btnClockIn.setBounds(12, 66, 162, 35);
		panelSetup.add(btnClockIn);
		
		btnClockIn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.checkInternet(user);
			}
		});
		// panelSetup must end up with a null layout for the explicit bounds of Setup System and
		// Check Internet to hold.
		panelSetup.setLayout(null);
		
		btnFileManagement.setBounds(600, 796, 186, 54);
		contentPane.add(btnFileManagement);
		
		HBButton btnManageEmployee = new HBButton("Manage Employees");
		btnManageEmployee.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageEmployees(user);
			}
		});
		
		btnManageEmployee.setBounds(12, 20, 162, 35);
		panelEmployeeManagement.add(btnManageEmployee);

		// The Commissions listener is attached much further down, near the bottom-half module
		// buttons.
		HBButton btnManageCommisions = new HBButton("Manage Commisions");
		
		
		btnManageCommisions.setBounds(12, 158, 162, 35);
		panelEmployeeManagement.add(btnManageCommisions);
		HBButton btnManageDiscounts = new HBButton("Manage Employee<br>Discounts & Points");
		btnManageDiscounts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageEmployeeDiscounts(user);
			}
		});
		
		btnManageDiscounts.setBounds(12, 66, 162, 35);
		panelEmployeeManagement.add(btnManageDiscounts);
		
		HBButton btnSetupRequiredCigars = new HBButton("Setup Required<br>Cigars To Smoke");
		btnSetupRequiredCigars.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.setupRequiredCigars(user);
			}
		});
		
		btnSetupRequiredCigars.setBounds(12, 112, 162, 35);
		panelEmployeeManagement.add(btnSetupRequiredCigars);
		
		
		HBButton btnManageMembers = new HBButton("Manage Accounts");
		btnManageMembers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.accountFinderView(user);
			}
		});
		
		btnManageMembers.setBounds(12, 20, 162, 35);
		panelAccountManagement.add(btnManageMembers);
		HBButton btnManageDiscounts_1 = new HBButton("Manage Discounts");
		btnManageDiscounts_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageDiscountsForAccounts(user);
			}
		});
		
		
		btnManageDiscounts_1.setBounds(12, 112, 162, 35);
		panelAccountManagement.add(btnManageDiscounts_1);
		
		HBButton btnmanagesurvey = new HBButton("Manage<br>Surveys");
		btnmanagesurvey.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				
				MiscFunctions.manageSurveys(user);
			}
		});
		
		btnmanagesurvey.setBounds(12, 158, 162, 35);
		panelAccountManagement.add(btnmanagesurvey);
		
		HBButton button_2 = new HBButton("View Accounts<br>with Items on Hold");
		
		button_2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewAccountsWithItemsOnHold(user);
			}
		});
		
		button_2.setBounds(12, 204, 162, 35);
		panelAccountManagement.add(button_2);
		
		HBButton button_4 = new HBButton("Setup Account<br>Notifications");
		
		button_4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.setupAccountNotifications(user);
			}
		});
		
		
		button_4.setBounds(12, 250, 162, 35);
		panelAccountManagement.add(button_4);
		
		HBButton btnAccountsQuery = new HBButton("Account Query Tool");
		
		btnAccountsQuery.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				// The Account Query Tool goes through the accountQueryTool method instead of
				// calling MiscFunctions directly.
				accountQueryTool();
			}
		});
		btnAccountsQuery.setBounds(12, 66, 162, 35);
		panelAccountManagement.add(btnAccountsQuery);
		
		
		HBButton btnSalesTax = new HBButton("Sales Tax");
		btnSalesTax.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewSalesTax(user);
			}
		});
		
		btnSalesTax.setBounds(12, 60, 162, 35);
		panelTax.add(btnSalesTax);
		HBButton btnSafeDeposits = new HBButton("Safe Deposits &<br>Bank Deposits");
		btnSafeDeposits.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.cashBankDeposits(user);
			}
		});
		
		btnSafeDeposits.setBounds(12, 20, 162, 35);
		panelTax.add(btnSafeDeposits);
		
		
		HBButton btnSetupRewards = new HBButton("Setup<br>Rewards Program");
		btnSetupRewards.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.setupRewardsProgram(user);
			}
		});
		
		
		btnSetupRewards.setBounds(12, 140, 162, 35);
		panelCouponsRewards.add(btnSetupRewards);
		
		
		HBButton btncreateNewaCoupon = new HBButton("Create New<br>A Coupon");
		btncreateNewaCoupon.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.createANewCoupon(user);
			}
		});
		
		
		btncreateNewaCoupon.setBounds(12, 60, 162, 35);
		panelCouponsRewards.add(btncreateNewaCoupon);
		
		
		HBButton btnmodifyExistingcoupon = new HBButton("Modify Existing<br>Coupon");
		btnmodifyExistingcoupon.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.modifyExistingCoupon(user);
			}
		});
		
		
		btnmodifyExistingcoupon.setBounds(12, 100, 162, 35);
		panelCouponsRewards.add(btnmodifyExistingcoupon);
		
		
		
		HBButton btnsetuppunchcards = new HBButton("Setup<br>Punchcards");
		btnsetuppunchcards.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.setupPunchcards(user);
			}
		});
		
		btnsetuppunchcards.setBounds(12, 20, 162, 35);
		panelCouponsRewards.add(btnsetuppunchcards);
		
		HBButton btnSetupRewards_1 = new HBButton("View Total<br>Rewards Points");
		
		btnSetupRewards_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				// This is one of the few buttons that opens its dialog from this class, through
				// viewCurrentRewardsPoints, instead of through MiscFunctions.
				viewCurrentRewardsPoints();
			}
		});
		
		btnSetupRewards_1.setBounds(12, 181, 162, 35);
		panelCouponsRewards.add(btnSetupRewards_1);
		
		
		HBButton btnViewTransactionLogs = new HBButton("View<br>Transaction Logs");
		btnViewTransactionLogs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewTransactionLogs(user);
			}
		});
		
		btnViewTransactionLogs.setBounds(12, 140, 162, 35);
		panelTransactionManagement.add(btnViewTransactionLogs);
		
		HBButton btnviewtransactions = new HBButton("View<br>Transactions");
		btnviewtransactions.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewTransactions(user);
			}
		});
		
		
		btnviewtransactions.setBounds(12, 100, 162, 35);
		panelTransactionManagement.add(btnviewtransactions);
		
		
		HBButton btnmanageTaxexemptOrganizations = new HBButton("Manage Tax<br>Exempt Organizations");
		btnmanageTaxexemptOrganizations.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageTaxExemptOrganizations(user);
			}
		});
		
		
		btnmanageTaxexemptOrganizations.setBounds(12, 180, 162, 35);
		panelTransactionManagement.add(btnmanageTaxexemptOrganizations);
		
		HBButton btnfindTransactionbyTransaction = new HBButton("Find Transaction<br>By Transaction ID");
		btnfindTransactionbyTransaction.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.loadTransactionByID(user);
			}
		});
		
		
		btnfindTransactionbyTransaction.setBounds(12, 60, 162, 35);
		panelTransactionManagement.add(btnfindTransactionbyTransaction);
		
		HBButton button_6 = new HBButton("View<br>Daily Total");
		button_6.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewDailyTotal(user);
			}
		});
		
		
		
		button_6.setBounds(12, 20, 162, 35);
		panelTransactionManagement.add(button_6);
		
		
		// This label starts with a center tag, unlike the others.
		HBButton btnCreditCardBatchAnaysisTool = new HBButton("<center>Credit Card Batch<br>Anaylsis Tool");
		btnCreditCardBatchAnaysisTool.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.creditCardBatchAnalysisTool(user);
			}
		});
		
		
		btnCreditCardBatchAnaysisTool.setBounds(12, 226, 162, 35);
		panelTransactionManagement.add(btnCreditCardBatchAnaysisTool);
		
		
		//The DDRP panel is currently not shown
		boolean showDDRP = false;
		
		// With showDDRP false, panelYourDDRPStatus is never added to panelBottomHalf, so setup's
		// visibility call for it has no effect on screen.
		if (showDDRP) {
			panelYourDDRPStatus.setBounds(398, 169, 186, 68);
			panelBottomHalf.add(panelYourDDRPStatus);
			panelYourDDRPStatus.setLayout(null);
			HBButton btnYourDdrpStatus = new HBButton("Your DDRP Status");
			btnYourDdrpStatus.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					MiscFunctions.viewStoreDDRPStatus(user);
				}
			});
			
			btnYourDdrpStatus.setBounds(12, 20, 162, 35);
			panelYourDDRPStatus.add(btnYourDdrpStatus);
		}

		// Backup and Online Store continue the right module column at y 103 and 149, below SMS at
		// 11 and Instagram at 57, on a 46 px step.
		HBButton button_5 = new HBButton("Backup Module");
		button_5.setBounds(1569, 103, 186, 35);
		panelBottomHalf.add(button_5);
		
		button_5.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.backups(user);
			}
		});
		
		HBButton btnTextMessages_1 = new HBButton("Online Store Module");
		
		btnTextMessages_1.setBounds(1569, 149, 186, 35);
		panelBottomHalf.add(btnTextMessages_1);
		
		btnTextMessages_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.websiteModuleSettings(user);
			}
		});
		
		HBButton button_9_1 = new HBButton("View Tags");
		button_9_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewTags(user);
			}
		});
		
		// View Tags is a direct child of the bottom half. It sits at y 195, below the gift card
		// and tax panels, which both end at y 122, and spans part of both columns.
		button_9_1.setBounds(498, 195, 186, 43);
		panelBottomHalf.add(button_9_1);
		
		btnManageCommisions.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageCommissions(user);
			}
		});
		// Item Management buttons use three columns at x 12, 206 and 400. The panel's own bounds
		// are set later, which is harmless because child coordinates are relative to the panel.
		HBButton btnManageBrands = new HBButton("Manage Brands");
		
		btnManageBrands.setBounds(12, 66, 162, 35);
		panelItemManagement.add(btnManageBrands);
		
		HBButton btnManageVendors = new HBButton("Manage<br>Vendor Companies");
		btnManageVendors.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageVendors(user);
			}
		});
		btnManageVendors.setBounds(12, 112, 162, 35);
		panelItemManagement.add(btnManageVendors);
		
		HBButton btnmanagerepresentatives = new HBButton("Manage<br>Representatives");
		btnmanagerepresentatives.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				
				MiscFunctions.manageRepsForCompanies(user);
			}
		});
		
		
		btnmanagerepresentatives.setBounds(12, 157, 162, 35);
		panelItemManagement.add(btnmanagerepresentatives);
		
		HBButton btnFindItem = new HBButton("Find Item");
		
		btnFindItem.setBounds(12, 20, 162, 35);
		panelItemManagement.add(btnFindItem);
		
		HBButton btnQuickAddNewItems = new HBButton("Quick Add<br>New Items");
		
		btnQuickAddNewItems.setBounds(206, 20, 162, 35);
		panelItemManagement.add(btnQuickAddNewItems);
		
		HBButton btnQuickAddNewItems_1 = new HBButton("Analytic Selling<br>Assistant");
		
		btnQuickAddNewItems_1.setBounds(10, 203, 162, 35);
		panelItemManagement.add(btnQuickAddNewItems_1);
		
		
		btnLinkToMasterDatabase.setBounds(400, 157, 162, 35);
		panelItemManagement.add(btnLinkToMasterDatabase);
		
		// The bulk barcode printer is a field, but setup never changes it, so it is always shown
		// whenever Item Management is.
		btnBulkBarcodePrinter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.bulkBarcodePrinter(user);
			}
		});
		
		
		
		btnBulkBarcodePrinter.setBounds(206, 111, 162, 35);
		panelItemManagement.add(btnBulkBarcodePrinter);
		
		
		HBButton button_9 = new HBButton("Tag Items");
		
		button_9.setBounds(206, 66, 162, 35);
		panelItemManagement.add(button_9);
		
		button_9.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.tagItems(user);

			}
		});
		
		btnLinkToMasterDatabase.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.linkItemsToMasterDatabase(user);
			}
		});
		btnQuickAddNewItems_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.analyticSellingAssistant(user);
			}
		});
		btnQuickAddNewItems.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.quickAddNewItems(user);
			}
		});
		// Find Item goes through findItem so that the brand returned by each search is kept in
		// lastBrand.
		btnFindItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				findItem();
			}
		});
		btnManageBrands.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageBrands(user);
			}
		});
		// Charge Memberships and Promotions sit at y 335 near the foot of the 381 px bottom half.
		// Their visibility is decided in the constructor, and for Charge Memberships again in
		// setup.
		btnChargeMemberships.setBounds(10, 335, 186, 35);
		panelBottomHalf.add(btnChargeMemberships);
		// The gift card panel has no access number in setup and is always visible, unlike its
		// neighbours.
		pGiftCards.setLayout(null);
		pGiftCards.setBounds(398, 11, 186, 111);

		panelBottomHalf.add(pGiftCards);
		
		HBButton btnManageGiftCertificates = new HBButton("Manage<br>Gift Cards");
		btnManageGiftCertificates.setBounds(12, 20, 162, 35);
		pGiftCards.add(btnManageGiftCertificates);
		// btnSalesPerformance lives inside the Reporting panel, so it appears only when the user
		// is a developer and the panel's access check (127) also passes.
		btnSalesPerformance.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewPerformance(user);
			}
		});
		
		panelSalesPerformance.setBounds(1176, 11, 186, 203);

		panelBottomHalf.add(panelSalesPerformance);
		panelSalesPerformance.setLayout(null);
		
		btnReporting.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.loadReportingTool(user);
			}
		});
		
		btnReporting.setBounds(12, 20, 162, 35);
		panelSalesPerformance.add(btnReporting);
		
		
		btnSalesPerformance.setBounds(12, 158, 162, 35);
		panelSalesPerformance.add(btnSalesPerformance);
		
		
		btnManageGiftCertificates.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.manageGiftCertificates(user);
			}
		});
		
	
		panelSetup.setBounds(1571, 11, 186, 112);

		panelTopHalf.add(panelSetup);
		// Item Management is added to the top half only here, after most of its buttons were
		// added; its bounds x 980 to 1552 butt against Setup's x 1571.
		panelItemManagement.setBounds(980, 11, 572, 249);

		panelTopHalf.add(panelItemManagement);
		
		HBButton btnBulkBarcodePrinter_1 = new HBButton("Barcode<br>Tool");
		btnBulkBarcodePrinter_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.barcodeTool(user);
			}
		});
		
	
		btnBulkBarcodePrinter_1.setBounds(206, 157, 162, 35);
		panelItemManagement.add(btnBulkBarcodePrinter_1);
		
		
		
		HBButton btnBulkBarcodePrinter_1_1 = new HBButton("View Markups<br>Tool");
		btnBulkBarcodePrinter_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewMarkupsTool(user);
			}
		});
		
		btnBulkBarcodePrinter_1_1.setBounds(206, 203, 162, 35);
		panelItemManagement.add(btnBulkBarcodePrinter_1_1);
		
		// This button opens DialogMasterDatabaseUpdatePricing through compareToMasterDatabase,
		// separately from the Link Local Items button, which calls MiscFunctions.
		HBButton btnLinkToMasterDatabase_1 = new HBButton("Compare Local Items<br>to Master Database");
		btnLinkToMasterDatabase_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				compareToMasterDatabase();
			}
		});
		
		
		btnLinkToMasterDatabase_1.setBounds(400, 203, 162, 35);
		panelItemManagement.add(btnLinkToMasterDatabase_1);
		
		
		// The virtual gift card button is a field because buildGUI calls setSmallButton on it at
		// the end.
		btnVirtualGiftCards.setBounds(12, 60, 162, 35);
		pGiftCards.add(btnVirtualGiftCards);
		
		
		btnPromotions.setBounds(206, 335, 186, 35);
		panelBottomHalf.add(btnPromotions);
		
		
		// The voice module goes through voiceModule so that a module outage raised while opening
		// it is shown as an error.
		btnVoiceModule.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				voiceModule();
			}
		});
		btnVoiceModule.setBounds(1569, 195, 186, 35);
		panelBottomHalf.add(btnVoiceModule);
		btnPromotions.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				
				MiscFunctions.managePromotions(user);
			}
		});
		
		
		// setSmallButton is applied to this one button after it is placed, separately from the
		// contentPane-wide setButtonsToSmall in the constructor.
		btnVirtualGiftCards.setSmallButton();
	}


	/**
	 * Opens the rewards points status dialog centered on the dashboard for the current user.
	 */
	protected void viewCurrentRewardsPoints() {

		DialogRewardsPointsStatus d = new DialogRewardsPointsStatus(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * These buttons are fields because setup or the constructor changes their text, enablement or
	 * visibility after buildGUI. They are initialized before the constructor body runs, so they
	 * exist when buildGUI places them.
	 */
	private HBButton btnVoiceModule = new HBButton("Voice Module");
	private HBButton btnBulkBarcodePrinter = new HBButton("Bulk<br>Barcode Printer");
	private HBButton btnLinkToMasterDatabase = new HBButton("Link Local Items<br>to Master Database");
	private HBButton btnSalesPerformance = new HBButton("Sales Performance");
	private HBButton btnSMSModule = new HBButton("SMS Module");
	private HBButton btnInstagram = new HBButton("Instagram Module");
	private HBButton btnSolvitorBAEMarketplace = new HBButton();
	private HBButton btnReportIssue = new HBButton("Report Issue/<br>Suggest Enhancement");
	private HBButton btnMessagingSystem = new HBButton("View Messages");
	private HBButton btnViewIssues = new HBButton("View All Issues");
	private HBButton btnBetaProgram = new HBButton("Beta Program");
	private HBButton btnChargeMemberships = new HBButton("Charge Memberships");
	private HBButton btnSupport = new HBButton("SUPPORT<br>Do NOT<br>Click");
	private HBButton btnVirtualGiftCards = new HBButton("Manage<br>Virtual Gift Cards");
	private HBButton btnFileManagement = new HBButton("File Management");
	private HBButton btnReporting = new HBButton("Reporting");
	private HBButton btnPayroll = new HBButton("Payroll<br>Module");
	private HBButton btnClockIn = new HBButton("Clock In");
	private HBButton btnClockOut = new HBButton("Clock Out");
	private HBButton btnViewCurrentAnalyticOrders = new HBButton("View Current<br>Analytic Orders");
	private HBButton btnCheckItemPricing = new HBButton("Check Item<br>Pricing");
	private HBButton btnPromotions = new HBButton("Setup<br>Promotions");
	
	/**
	 * Optionally narrows the master database comparison to one brand. A No answer, or a brand
	 * dialog that returns null, passes a null brand to DialogMasterDatabaseUpdatePricing.
	 */
	protected void compareToMasterDatabase() {
		
		Brand b = null;
		
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Select a Brand?", "Do you want to filter on a Brand?")) {
			DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// getBrand is read right after setVisible(true), so the selection is only captured if
			// that dialog blocks until it closes.
			b = d.getBrand();
		}
		// Unlike the other dialogs here, this one is shown without setLocationRelativeTo.
		DialogMasterDatabaseUpdatePricing d = new DialogMasterDatabaseUpdatePricing(user, b);
		d.setVisible(true);
	
	}

	/**
	 * These titled panels are the sections that setup shows or hides by access number;
	 * panelTopHalf and panelBottomHalf are plain containers and are never hidden.
	 */
	private HBPanel panelEmployeeManagement = new HBPanel("Employee Management", true, true);
	private HBPanel panelAccountManagement = new HBPanel("Account Management", true, true);
	private HBPanel panelItemManagement = new HBPanel("Item Management", true,true);
	private HBPanel panelTax = new HBPanel("Cash Mgmt & Taxes", true, true);
	private HBPanel panelCouponsRewards = new HBPanel("Customer Rewards", true, true);
	private HBPanel panelSalesPerformance = new HBPanel("Reporting", true,true);
	private HBPanel panelSetup = new HBPanel("Setup", true,true);
	private HBPanel panelTopHalf = new HBPanel(SwingConstants.CENTER);
	private HBPanel panelBottomHalf = new HBPanel(SwingConstants.CENTER);
	private HBPanel pGiftCards = new HBPanel("Gift Cards", true, true);
	private HBPanel panelTransactionManagement = new HBPanel("Transaction Management", true, true);
	private HBPanel panelYourDDRPStatus = new HBPanel("Drew Estate DDRP", true, true);
	private HBPanel panelOrdering = new HBPanel("Inventory Purchasing", true, true);
	private HBPanel panelInventoryManagement = new HBPanel("Inventory Management", true, true);
	private HBPanel panelHookahFlavors = new HBPanel("Hookah Flavors", true, true);

	/**
	 * Sends the current user to MiscFunctions.accountsQueryTool.
	 */
	protected void accountQueryTool() {
		MiscFunctions.accountsQueryTool(user);
	}

	/**
	 * Only ExceptionSolvitorBAEModuleOutage thrown while building the voice dialog is caught and
	 * shown; any other exception propagates to the caller.
	 */
	protected void voiceModule() {
		try {
			DialogSetupVoice d = new DialogSetupVoice(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} catch (ExceptionSolvitorBAEModuleOutage e) {
			Utils.showMessageError(e);
		}
	}
	
	
	/**
	 * Threads the remembered brand through each search: the value passed in is the last result,
	 * and the new result replaces it.
	 */
	protected void findItem() {
		lastBrand = MiscFunctions.findItem(user, lastBrand);
	}
	
	protected boolean windowIsClosing() {
		// Setting DO_NOTHING_ON_CLOSE here, during the closing event, stops Swing from closing the
		// dialog on its own after listeners run.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// closeDashBoard receives this dialog and whether it installed the active window holder;
		// its result is logged and returned to the windowClosing listener.
		boolean cancelClosing = MiscFunctions.closeDashBoard(this, killHeartbeatOnExit);
		LOGGER.info("cancelClosing=" + cancelClosing);
		return cancelClosing;
	}
	
	/**
	 * Runs on every window activation, after windowFullyActivated.
	 */
	protected void setDefaultCursor() {
		MiscFunctions.setDefaultCursor(this);
	}

}
