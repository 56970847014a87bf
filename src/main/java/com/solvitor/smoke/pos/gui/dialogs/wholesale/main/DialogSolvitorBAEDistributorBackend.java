/*
 * Builds the wholesale back-office dashboard. It is a fixed-size dialog whose buttons, grouped in
 * titled panels, each pass the current user to a MiscFunctions routine. The constructor drives a
 * splash screen through two steps. First buildGUI places every component at absolute pixel bounds
 * and wires its listener. Then setup disables, relabels, hides or recolors components by internet
 * connectivity, payroll module state, access rights and the age of the last item-pricing update.
 * When no active window exists, the dashboard installs one and records that in
 * killHeartbeatOnExit, which closeDashBoard receives on a close attempt.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale.main;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * Every anonymous listener in this class reaches the inherited user field through the outer
 * instance, so it reads the user at click time rather than when the listener is built.
 */
public class DialogSolvitorBAEDistributorBackend extends SMoKEDialogWithEscape {
    
    /**
     * Swing dialogs are Serializable, so a fixed version id keeps the serialized form of this
     * class stable across recompiles.
     */
    private static final long serialVersionUID = 2853902675414672873L;
    
    /**
     * Standalone entry point: loads the user with id 0 through getUserById and opens the dashboard
     * for that user. The whole constructor sequence runs on the calling thread, including the
     * splash steps and the one-second pause, before setVisible is reached.
     */
    public static void main(String... strings) {
        HBUser u = SMoKEMetaData.getUserById(0);
        DialogSolvitorBAEDistributorBackend d = new DialogSolvitorBAEDistributorBackend(u);
        d.setVisible(true);
    }
    
    /**
     * Field initializers run after super(user) returns and before the constructor body, so the
     * splash exists by the first setTask call. Like every field here, it is still null while the
     * superclass constructor runs.
     */
    protected SplashScreen splash = new SplashScreen();
    
    /**
     * Set to true only when buildGUI finds no active window and installs the ActiveWindowHolder
     * itself. windowIsClosing forwards this flag to closeDashBoard, so the dashboard that created
     * the holder is the one that reports it on close.
     */
    private boolean killHeartbeatOnExit = false;
    
    /**
     * Created in buildGUI and installed there as the content pane with a null layout. It is null
     * until then, so setButtonsToSmall in the constructor can only run after buildGUI.
     */
    private HBPanel contentPane;
    
    // Start initiate all buttons and panels
    private HBPanel panelEmployeeManagement = new HBPanel("Employee Management", true, true);
    /**
     * Components kept as fields stay reachable after buildGUI returns, which is how setup can
     * hide, disable, relabel or recolor them. Buttons created as locals inside buildGUI can only
     * be reached through their own listeners afterwards.
     */
    private HBPanel panelAccountManagement = new HBPanel("Account Management", true, true);
    private HBPanel panelItemManagement = new HBPanel("Item Management", true, true);
    private HBPanel panelTax = new HBPanel("Cash Mgmt & Taxes", true, true);
    private HBPanel panelSetup = new HBPanel("Setup", true, true);
    /**
     * The two untitled halves are plain containers built with the int constructor. The top half
     * starts at y 6 and is 271 high, so it ends at 277; the bottom half starts at 282, leaving a
     * 5-pixel gap.
     */
    private HBPanel panelTopHalf = new HBPanel(0);
    private HBPanel panelBottomHalf = new HBPanel(0);
    private HBPanel panelTransactionManagement = new HBPanel("Transaction Management", true, true);
    private HBPanel panelYourDDRPStatus = new HBPanel("Drew Estate DDRP", true, true);
    private HBPanel panelOrdering = new HBPanel("Inventory Purchasing", true, true);
    private HBPanel panelInventoryManagement = new HBPanel("Inventory Management", true, true);
    private HBButton btnBulkBarcodePrinter = new HBButton("Bulk<br>Barcode Printer");
    private HBButton btnLinkToMasterDatabase = new HBButton("Link Local Items<br>to Master Database");
    
    /**
     * Together with the next four fields, this button is disabled by setup when SmokeUtils reports
     * no internet connection. The Beta Program button is not part of that group.
     */
    private HBButton btnTextMessages = new HBButton("SMS Module");
    /**
     * The label is built from getSystemName when the field initializer runs, once per dialog
     * instance.
     */
    private HBButton btnSolvitorBAEMarketplace = new HBButton(true, SMoKEMetaData.getSystemName() + "<br>Marketplace");
    private HBButton btnReportIssue = new HBButton("Report Issue/<br>Suggest Enhancement");
    private HBButton btnMessagingSystem = new HBButton("View Messages");
    private HBButton btnViewIssues = new HBButton("View All Issues");
    private HBButton btnBetaProgram = new HBButton("Beta Program");
    
    /**
     * Visible only when setup's combined access check passes. Otherwise it keeps its bounds on the
     * content pane but is not shown.
     */
    private HBButton btnSupport = new HBButton("SUPPORT<br>Do NOT<br>Click");
    
    private HBButton btnFileManagement = new HBButton("File Management");
    /**
     * With PayrollModule inactive, setup relabels all three of these buttons but disables only
     * Clock In and Clock Out. Payroll stays clickable and still calls viewPayroll.
     */
    private HBButton btnPayroll = new HBButton("Payroll<br>Module");
    private HBButton btnClockIn = new HBButton("Clock In");
    private HBButton btnClockOut = new HBButton("Clock Out");
    
    private HBButton btnViewCurrentAnalyticOrders = new HBButton("View Current<br>Analytic Orders");
    /**
     * setup colors its background from the last item-pricing update, and the same instance is
     * handed to checkItemPricing when the button is clicked.
     */
    private HBButton btnCheckItemPricing = new HBButton("Check Item<br>Pricing");
    
    /**
     * Create Dashboard.
     *
     * @param user Active user.
     */
    
    public DialogSolvitorBAEDistributorBackend(HBUser user) {
        // Must come first; the splash and every component field are created right after it
        // returns.
        super(user);
        
        // The welcome message stays up for a fixed one-second pause before any work starts.
        // Thread.sleep blocks whichever thread called the constructor for that second.
        splash.setTask("Welcome to " + SMoKEMetaData. getSystemName() + " Wholesale!");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt only cuts the pause short and is printed; construction carries on
            // normally.
            e.printStackTrace();
        }
        
        splash.setTask("Building User Interface...");
        
        // Must run before setup, because setup changes components that buildGUI places, and
        // buildGUI creates contentPane, which is null until then.
        buildGUI();
        
        splash.setTask("Setting up " + SMoKEMetaData. getSystemName() + " Wholesale...");
        
        setup();
        
        // Runs last, once every component has been added and the access-based visibility has been
        // applied.
        contentPane.setButtonsToSmall();
        
        // The splash is marked complete only after the dashboard is fully built; main calls
        // setVisible after the constructor returns.
        splash.setComplete();
    }
    
    /**
     * Applies runtime state to the components buildGUI created; the constructor calls it once,
     * after buildGUI. Enabled flags are only ever set to false here, so a connection or module
     * that becomes available later does not re-enable anything until a new dashboard is built.
     */
    private void setup() {
        // Connectivity Checks //
        if (!SmokeUtils.isConnectedToInternet()) {
            // These five buttons depend on the internet connection. The check happens once, so
            // they stay disabled for the life of this dialog if the connection is down at
            // construction.
            btnSolvitorBAEMarketplace.setEnabled(false);
            btnTextMessages.setEnabled(false);
            btnReportIssue.setEnabled(false);
            btnMessagingSystem.setEnabled(false);
            btnViewIssues.setEnabled(false);
        }
        // Only this branch changes the labels. When the module is active, the buttons keep the
        // text and enabled state that buildGUI gave them.
        if (!PayrollModule.isActive()) {
            btnPayroll.setText("Payroll<br>DEACTIVATED", true);
            btnClockIn.setText("Clock In<br>MODULE DEACTIVATED", true);
            btnClockOut.setText("Clock Out<br>MODULE DEACTIVATED", true);
            btnClockIn.setEnabled(false);
            btnClockOut.setEnabled(false);
        }
        
        // Access control
        splash.setTask("Setting up access for " + user.getName() + "...");
        // Either condition alone makes the Support button visible: the isSMoKEManayunk check, or
        // userIsDev for this user.
        boolean isSMoKEorKosta = SystemAccess.isSMoKEManayunk() || SystemAccess.userIsDev(user);
        // Can access SMoKE Support
        btnSupport.setVisible(isSMoKEorKosta);
        // Panels and buttons shown according to the user's access rights
        panelAccountManagement.setVisible(SystemAccess.allowed(124,user).isTrue());
        // Each panel is shown only when SystemAccess.allowed, given the listed numeric right and
        // this user, returns a result whose isTrue() is true. The numbers are passed straight
        // through. Any other result hides the whole panel along with every button inside it.
        panelEmployeeManagement.setVisible(SystemAccess.allowed(126,user).isTrue());
        panelItemManagement.setVisible(SystemAccess.allowed(130,user).isTrue());
        panelSetup.setVisible(SystemAccess.allowed(128,user).isTrue());
        panelTax.setVisible(SystemAccess.allowed(129,user).isTrue());
        panelTransactionManagement.setVisible(SystemAccess.allowed(119,user).isTrue());
        panelYourDDRPStatus.setVisible(SystemAccess.allowed(120,user).isTrue());
        panelOrdering.setVisible(SystemAccess.allowed(121,user).isTrue());
        panelInventoryManagement.setVisible(SystemAccess.allowed(122,user).isTrue());
        // Unlike the panels, File Management is a single button on the content pane and is hidden
        // on its own by its right.
        btnFileManagement.setVisible(SystemAccess.allowed(132,user).isTrue());
    
        // Item Pricing
        DateTime dt = SMoKEProperties.getDateTimeValue("PROPERTY_ITEM_PRICING_LAST_UPDATE");
        // Joda-Time minusMonths steps back one calendar month, so the threshold follows month
        // length rather than a fixed count of days.
        DateTime oneMonthAgo = DateTime.now().minusMonths(1);
        // A missing property or an update older than the threshold turns the button red. For
        // example, an update 40 days ago is before oneMonthAgo and shows red, while one 20 days
        // ago keeps the default background. An update exactly at the threshold is not before it,
        // so it also keeps the default.
        if (dt == null || dt.isBefore(oneMonthAgo)) {
            btnCheckItemPricing.setBackgroundRed();
        } else {
            btnCheckItemPricing.setBackgroundToDefault();
        }
            
    }
    
    
    
    /**
     * Creates every component inside null-layout containers, wires each button's listener, and
     * attaches the panels to the two halves of the content pane. It is called once, from the
     * constructor, before setup.
     */
    private void buildGUI() {
        setTitle(SMoKEMetaData. getSystemName() + " Dashboard");
        // A fixed frame of 1802 by 906 pixels at (1,1). With null layouts nothing rescales, so
        // every coordinate below is sized against this frame; for example, the lowest buttons end
        // at 796 + 54 = 850.
        setBounds(1, 1, 1802, 906);
        // No holder means this dashboard is the first window, so it installs one itself and sets
        // the flag that the close path later passes to closeDashBoard.
        if (SmokeUtils.getActiveWindow() == null) {
            killHeartbeatOnExit = true;
            SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
        }
        removeWindowListener();
        // The adapter sends the close decision to windowIsClosing and resets the cursor on each
        // activation; windowClosed is left empty.
        WindowListener wl = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // By this point windowIsClosing has set DO_NOTHING_ON_CLOSE and handed off to
                // closeDashBoard. The handler does nothing further whichever value comes back.
                if (windowIsClosing()) {
                    return;
                }
            }
            
            @Override
            public void windowClosed(WindowEvent event) { }
            
            @Override
            public void windowActivated(WindowEvent e) {
                super.windowActivated(e);
                // The qualified this reaches the dialog's inherited windowFullyActivated from
                // inside the anonymous adapter. The cursor is then reset, and this happens on
                // every activation, not only the first.
                DialogSolvitorBAEDistributorBackend. this.windowFullyActivated();
                setDefaultCursor();
            }
        };
        addWindowListener(wl);
        
        // The content pane uses a null layout, so each child must be given setBounds before it
        // shows. A child added without bounds keeps a size of 0 by 0 and is invisible.
        contentPane = new HBPanel(new Object());
        setContentPane(contentPane);
        contentPane.setLayout(null);
        
        // Listener bodies run on click, not here, so a listener can be attached before or after
        // its button is positioned and added, as happens throughout this method.
        btnReportIssue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.issueReportNew(user);
            }
        });
        
        // Coordinates are relative to the item panel. The button is added here, well before that
        // panel gets its null layout, its bounds and its place in the top half at the end of
        // buildGUI.
        btnCheckItemPricing.setBounds(206, 66, 162, 35);
        panelItemManagement.add(btnCheckItemPricing);
        btnCheckItemPricing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes the button itself along with true. This is the same instance whose
                // background setup colors by the pricing update age.
                MiscFunctions.checkItemPricing(user, btnCheckItemPricing, true);
            }
        });
        
        // The content pane's bottom area holds 186-by-54 buttons in two rows, at y 731 and 796,
        // with columns at x 16, 210, 404, 600 and 796.
        btnReportIssue.setBounds(16, 731, 186, 54);
        contentPane.add(btnReportIssue);
        
        btnMessagingSystem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewMessages(user);
            }
        });
        btnMessagingSystem.setBounds(210, 731, 186, 54);
        contentPane.add(btnMessagingSystem);
        
        btnViewIssues.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewIssues(user);
            }
        });
        btnViewIssues.setBounds(16, 796, 186, 54);
        contentPane.add(btnViewIssues);
        
        btnSupport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.zSupport(user);
            }
        });
        // Support and the lock button share the right column at x 1640. Support spans y 607 to 726
        // (607 + 119) and the lock button spans 737 to 850 (737 + 113).
        btnSupport.setBounds(1640, 607, 121, 119);
        contentPane.add(btnSupport);
        
        btnClockOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // clockOut and clockIn take no user argument, unlike the other actions wired here.
                SmokeUtils.clockOut();
            }
        });
        btnClockOut.setBounds(404, 796, 186, 54);
        contentPane.add(btnClockOut);
        
        btnClockIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SmokeUtils.clockIn();
            }
        });
        btnClockIn.setBounds(404, 731, 186, 54);
        contentPane.add(btnClockIn);
        
        
        
        ///// BOTTOM HALF PANELS /////
        
        panelBottomHalf.setBounds(6, 282, 1755, 381);
        // The bottom half spans y 282 to 663 (282 + 381), which ends above the button rows that
        // start at 731.
        contentPane.add(panelBottomHalf);
        panelBottomHalf.setLayout(null);
        
        // Employee Management Panel
        panelEmployeeManagement.setBounds(10, 11, 186, 300);
        // Titled panels in the bottom half sit at x 10, 206, 592 and 980 from the half's left
        // edge. Each gets a null layout so that its own buttons are also placed by bounds.
        panelBottomHalf.add(panelEmployeeManagement);
        panelEmployeeManagement.setLayout(null);
        
        btnPayroll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewPayroll(user);
            }
        });
        // Buttons inside the 186-pixel panels are 162 wide at x 12, leaving 12 pixels on each
        // side. Here y 204 + 82 = 286, which fits within the panel height of 300.
        btnPayroll.setBounds(12, 204, 162, 82);
        panelEmployeeManagement.add(btnPayroll);
        
        // Account Management Panel
        panelAccountManagement.setBounds(206, 11, 186, 300);
        panelBottomHalf.add(panelAccountManagement);
        panelAccountManagement.setLayout(null);
        
        // Item Management Panel
        panelItemManagement.setLayout(null);
        
        panelTax.setBounds(592, 11, 186, 111);
        panelBottomHalf.add(panelTax);
        panelTax.setLayout(null);
        
        panelTransactionManagement.setBounds(980, 11, 186, 280);
        panelBottomHalf.add(panelTransactionManagement);
        panelTransactionManagement.setLayout(null);
        
        btnFileManagement.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewFileManagement(user);
            }
        });
        
        // Module buttons run down the bottom half's right edge at x 1569: SMS at y 11, Backup at
        // 103 and Online Store at 149, all 35 high.
        btnTextMessages.setBounds(1569, 11, 186, 35);
        panelBottomHalf.add(btnTextMessages);
        btnTextMessages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.smsMain(user);
            }
        });
        
        // Top Half Panel
        panelTopHalf.setBounds(6, 6, 1771, 271);
        // The top half covers x 6 to 1777 and y 6 to 277 of the content pane.
        contentPane.add(panelTopHalf);
        panelTopHalf.setLayout(null);
        
        // Two-column panels place buttons at x 12 and 206, with rows at y 20, 66, 112, 158 and
        // 204. Each row is 35 high with an 11-pixel gap (20 + 35 + 11 = 66).
        panelOrdering.setBounds(10, 11, 378, 203);
        panelTopHalf.add(panelOrdering);
        panelOrdering.setLayout(null);
        
        // Buttons kept as locals, like this one, are reachable after buildGUI only through their
        // own listeners, so setup cannot change them.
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
        btnViewReorderAlerts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewReorderAlerts(user);
            }
        });
        btnViewReorderAlerts.setBounds(12, 158, 162, 35);
        panelOrdering.add(btnViewReorderAlerts);
        
        HBButton btnPurchaseOrderReport = new HBButton("Purchase Order Report");
        btnPurchaseOrderReport.setBounds(206, 158, 162, 35);
        panelOrdering.add(btnPurchaseOrderReport);
        
        btnViewCurrentAnalyticOrders.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewAnalyticOrders(user);
            }
        });
        btnViewCurrentAnalyticOrders.setBounds(12, 66, 162, 35);
        panelOrdering.add(btnViewCurrentAnalyticOrders);
        btnPurchaseOrderReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.purchaseOrderReporting(user);
            }
        });
        // A three-column panel with buttons at x 12, 205 and 398. The last column ends at 398 +
        // 162 = 560, inside the 572-pixel width.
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
        btnConsumableInventory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.consumableInventory(user);
            }
        });
        btnConsumableInventory.setBounds(12, 158, 162, 35);
        panelInventoryManagement.add(btnConsumableInventory);
        
        HBButton btnCalculateInventoryTotal = new HBButton("Calculate<br>Inventory Total");
        btnCalculateInventoryTotal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.calculateInventoryTotal(user);
            }
        });
        btnCalculateInventoryTotal.setBounds(12, 20, 162, 35);
        panelInventoryManagement.add(btnCalculateInventoryTotal);
        
        HBButton btnViewBarcodeList = new HBButton("View Barcode List");
        btnViewBarcodeList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewBarcodeList(user);
            }
        });
        btnViewBarcodeList.setBounds(12, 66, 162, 35);
        panelInventoryManagement.add(btnViewBarcodeList);
        
        HBButton btnInventoryHistory = new HBButton("Inventory History");
        btnInventoryHistory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewInventoryHistory(user);
            }
        });
        btnInventoryHistory.setBounds(12, 112, 162, 35);
        panelInventoryManagement.add(btnInventoryHistory);
        
        HBButton btnViewBadItems = new HBButton("View Damaged Items");
        btnViewBadItems.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewBadItems(user);
            }
        });
        btnViewBadItems.setBounds(205, 66, 162, 35);
        panelInventoryManagement.add(btnViewBadItems);
        
        // Its listener, which calls transferSKUs, is attached further down, after the inventory
        // locations button.
        HBButton button = new HBButton("Transfer<br>Skus");
        
        button.setBounds(398, 66, 162, 35);
        panelInventoryManagement.add(button);
        
        HBButton button_1 = new HBButton("Setup<br>Receipt Bands");
        button_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.setupReceiptBands(user);
            }
        });
        button_1.setBounds(205, 158, 162, 35);
        panelInventoryManagement.add(button_1);
        
        HBButton button_3 = new HBButton("Do Inventory<br>Quick Option");
        button_3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.doInventoryQuickOption(user);
            }
        });
        button_3.setBounds(398, 20, 162, 35);
        panelInventoryManagement.add(button_3);
        
        HBButton btnSerialNumberLogbook = new HBButton("Serial Number<br>Logbook");
        // Aligns the label to the top of the button instead of the default center; the Inventory
        // Locations button does the same.
        btnSerialNumberLogbook.setVerticalAlignment(SwingConstants.TOP);
        btnSerialNumberLogbook.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewSerialNumberLogbook(user);
            }
        });
        btnSerialNumberLogbook.setBounds(12, 204, 162, 34);
        panelInventoryManagement.add(btnSerialNumberLogbook);
        
        HBButton button_10 = new HBButton("Export<br>Inventory");
        button_10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.dumpInventory(user);
            }
        });
        button_10.setBounds(398, 112, 162, 34);
        panelInventoryManagement.add(button_10);
        
        HBButton btnSerialNumberLogbook_1 = new HBButton("Inventory<br>Locations");
        btnSerialNumberLogbook_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.inventoryLocations(user);
            }
        });
        btnSerialNumberLogbook_1.setVerticalAlignment(SwingConstants.TOP);
        btnSerialNumberLogbook_1.setBounds(205, 113, 162, 34);
        panelInventoryManagement.add(btnSerialNumberLogbook_1);
        // Wires the Transfer Skus button that was placed earlier in the inventory panel; each
        // inventory button ends up with exactly one listener.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.transferSKUs(user);
            }
        });
        
        HBButton btnViewToDo = new HBButton("View To Do Lists");
        btnViewToDo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewToDoLists(user);
            }
        });
        // Fills the content pane's second column in the second row, below View Messages.
        btnViewToDo.setBounds(210, 796, 186, 54);
        contentPane.add(btnViewToDo);
        
        btnSolvitorBAEMarketplace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.marketplace(user);
                
            }
        });
        // Marketplace spans both bottom rows: 119 = 54 + 11 + 54, so it lines up with the top of
        // the first row and the bottom of the second.
        btnSolvitorBAEMarketplace.setBounds(1391, 731, 186, 119);
        contentPane.add(btnSolvitorBAEMarketplace);
        
        HBButton btnLock = new HBButton();
        // The lock button has no text; setButtonTypeLock sets its look, and a click calls lockOut
        // for the user.
        btnLock.setButtonTypeLock();
        btnLock.setBounds(1640, 737, 121, 113);
        contentPane.add(btnLock);
        btnLock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.lockOut(user);
            }
        });
        
        // The ordering and inventory buttons created above get their listeners in this block; each
        // of them receives exactly one listener.
        btnUploadInventory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.uploadInventory(user);
            }
        });
        
        btnDoInventory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.doInventory(user);
            }
        });
        
        btncreatereturnOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.createReturnOrder(user);
            }
        });
        
        btnManageBackOrders.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageBackorders(user);
            }
        });
        
        btnNewPurchaseOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.createNewPurchaseOrder(user);
            }
        });
        
        btnInventoryOrdering.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.analyticOrdering(user);
            }
        });
        
        btnViewInvoices.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewPurchaseOrders(user);
            }
        });
        
        HBButton btnWholesaleModule = new HBButton("Wholesale Module");
        btnWholesaleModule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.wholesaleModule(user);
            }
        });
        // Sits in the top half under the ordering panel, which ends at y 11 + 203 = 214.
        btnWholesaleModule.setBounds(10, 225, 186, 35);
        panelTopHalf.add(btnWholesaleModule);
        
        // Placed in the top half at y 134, below the Setup panel, which ends at 11 + 112 = 123.
        btnBetaProgram.setBounds(1571, 134, 186, 35);
        panelTopHalf.add(btnBetaProgram);
        btnBetaProgram.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.betaProgram(user);
            }
        });
        
        HBButton button_7 = new HBButton("View Store Notes");
        button_7.setBounds(600, 731, 186, 54);
        contentPane.add(button_7);
        
        HBButton btnCreditCardinformation = new HBButton("Credit Card<br>Information");
        btnCreditCardinformation.setBounds(796, 731, 186, 54);
        contentPane.add(btnCreditCardinformation);
        btnCreditCardinformation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.creditCardInformation(user);
            }
        });
        button_7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewStoreNotes(user);
            }
        });
        
        
        
        ///// SETUP BUTTONS /////
        
        HBButton btnSetupSystem = new HBButton("Setup System");
        btnSetupSystem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.setupSystem(user);
            }
        });
        btnSetupSystem.setBounds(12, 20, 162, 35);
        panelSetup.add(btnSetupSystem);
        
        HBButton btnClockIn_1 = new HBButton("Check Internet");
        btnClockIn_1.setBounds(12, 66, 162, 35);
        panelSetup.add(btnClockIn_1);
        btnClockIn_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.checkInternet(user);
                
            }
        });
        // Set after the panel's two buttons were added; its bounds and its place in the top half
        // are assigned at the end of buildGUI.
        panelSetup.setLayout(null);
        
        
        
        ///// EMPLOYEE BUTTONS /////
        
        btnFileManagement.setBounds(600, 796, 186, 54);
        // File Management is a field, so setup can hide it by its own access right after it is
        // placed on the content pane's bottom row.
        contentPane.add(btnFileManagement);
        
        HBButton btnManageEmployee = new HBButton("Manage Employees");
        btnManageEmployee.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageEmployees(user);
            }
        });
        btnManageEmployee.setBounds(12, 20, 162, 35);
        panelEmployeeManagement.add(btnManageEmployee);
        
        // Its listener, which calls manageCommissions, is attached later in buildGUI, after the
        // View Tags button.
        HBButton btnManageCommisions = new HBButton("Manage Commisions");
        btnManageCommisions.setBounds(12, 158, 162, 35);
        panelEmployeeManagement.add(btnManageCommisions);
        
        HBButton btnManageDiscounts = new HBButton("Manage Employee<br>Discounts & Points");
        btnManageDiscounts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageEmployeeDiscounts(user);
            }
        });
        btnManageDiscounts.setBounds(12, 66, 162, 35);
        panelEmployeeManagement.add(btnManageDiscounts);
        
        HBButton btnSetupRequiredCigars = new HBButton("Setup Required<br>Cigars To Smoke");
        btnSetupRequiredCigars.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.setupRequiredCigars(user);
            }
        });
        btnSetupRequiredCigars.setBounds(12, 112, 162, 35);
        panelEmployeeManagement.add(btnSetupRequiredCigars);
        
        
        
        ///// ACCOUNT BUTTONS /////
        
        HBButton btnManageMembers = new HBButton("Manage Accounts");
        btnManageMembers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.accountFinderView(user);
            }
        });
        btnManageMembers.setBounds(12, 20, 162, 35);
        panelAccountManagement.add(btnManageMembers);
        
        HBButton btnManageDiscounts_1 = new HBButton("Manage Discounts");
        btnManageDiscounts_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageDiscountsForAccounts(user);
                
            }
        });
        btnManageDiscounts_1.setBounds(12, 112, 162, 35);
        panelAccountManagement.add(btnManageDiscounts_1);
        
        HBButton btnmanagesurvey = new HBButton("Manage<br>Surveys");
        btnmanagesurvey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageSurveys(user);
            }
        });
        btnmanagesurvey.setBounds(12, 158, 162, 35);
        panelAccountManagement.add(btnmanagesurvey);
        
        HBButton button_2 = new HBButton("View Accounts<br>with Items on Hold");
        button_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewAccountsWithItemsOnHold(user);
            }
        });
        button_2.setBounds(12, 204, 162, 35);
        // Account panel rows run down to y 250 + 35 = 285, within the 300-pixel panel height.
        panelAccountManagement.add(button_2);
        
        HBButton button_4 = new HBButton("Setup Account<br>Notifications");
        button_4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.setupAccountNotifications(user);
            }
        });
        button_4.setBounds(12, 250, 162, 35);
        panelAccountManagement.add(button_4);
        
        HBButton btnAccountsQuery = new HBButton("Account Query Tool");
        btnAccountsQuery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.accountsQueryTool(user);
            }
        });
        btnAccountsQuery.setBounds(12, 66, 162, 35);
        panelAccountManagement.add(btnAccountsQuery);
        
        
        
        ///// TAX BUTTONS /////
        
        HBButton btnSalesTax = new HBButton("Sales Tax");
        btnSalesTax.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewSalesTax(user);
            }
        });
        // The tax panel is 111 high: Safe Deposits at y 20 and Sales Tax at y 60, which ends at
        // 95.
        btnSalesTax.setBounds(12, 60, 162, 35);
        panelTax.add(btnSalesTax);
        
        HBButton btnSafeDeposits = new HBButton("Safe Deposits &<br>Bank Deposits");
        btnSafeDeposits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.cashBankDeposits(user);
            }
        });
        btnSafeDeposits.setBounds(12, 20, 162, 35);
        panelTax.add(btnSafeDeposits);
        
        
        
        ///// TRANSACTION MANAGEMENT BUTTONS /////
        
        HBButton btnViewTransactionLogs = new HBButton("View<br>Transaction Logs");
        btnViewTransactionLogs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewTransactionLogs(user);
            }
        });
        // Transaction buttons are spaced 40 pixels apart (20, 60, 100, 140, 180), and the last one
        // sits at 226; 226 + 35 = 261 fits the 280-pixel panel.
        btnViewTransactionLogs.setBounds(12, 140, 162, 35);
        panelTransactionManagement.add(btnViewTransactionLogs);
        
        HBButton btnviewtransactions = new HBButton("View<br>Transactions");
        btnviewtransactions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewTransactions(user);
            }
        });
        btnviewtransactions.setBounds(12, 100, 162, 35);
        panelTransactionManagement.add(btnviewtransactions);
        
        HBButton btnmanageTaxexemptOrganizations = new HBButton("Manage Tax<br>Exempt Organizations");
        btnmanageTaxexemptOrganizations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageTaxExemptOrganizations(user);
            }
        });
        btnmanageTaxexemptOrganizations.setBounds(12, 180, 162, 35);
        panelTransactionManagement.add(btnmanageTaxexemptOrganizations);
        
        HBButton btnfindTransactionbyTransaction = new HBButton("Find Transaction<br>By Transaction ID");
        btnfindTransactionbyTransaction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.loadTransactionByID(user);
                
            }
        });
        btnfindTransactionbyTransaction.setBounds(12, 60, 162, 35);
        panelTransactionManagement.add(btnfindTransactionbyTransaction);
        
        HBButton button_6 = new HBButton("View<br>Daily Total");
        button_6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewDailyTotal(user);
            }
        });
        button_6.setBounds(12, 20, 162, 35);
        panelTransactionManagement.add(button_6);
        
        HBButton btnCreditCardBatchAnaysisTool = new HBButton("<center>Credit Card Batch<br>Anaylsis Tool");
        btnCreditCardBatchAnaysisTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.creditCardBatchAnalysisTool(user);
            }
        });
        btnCreditCardBatchAnaysisTool.setBounds(12, 226, 162, 35);
        panelTransactionManagement.add(btnCreditCardBatchAnaysisTool);
        
        
        
        ///// USER'S DDRP STATUS PANEL - disabled //////
        boolean showDDRP = false;
        if (showDDRP) {
            panelYourDDRPStatus.setBounds(398, 169, 186, 68);
            panelBottomHalf.add(panelYourDDRPStatus);
            panelYourDDRPStatus.setLayout(null);
            
            HBButton btnYourDdrpStatus = new HBButton("Your DDRP Status");
            btnYourDdrpStatus.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MiscFunctions.viewStoreDDRPStatus(user);
                }
            });
            btnYourDdrpStatus.setBounds(12, 20, 162, 35);
            panelYourDDRPStatus.add(btnYourDdrpStatus);
        }
        
        
        
        HBButton button_5 = new HBButton("Backup Module");
        // Sits in the bottom half's right-hand module column at x 1569, between the SMS and Online
        // Store buttons.
        button_5.setBounds(1569, 103, 186, 35);
        panelBottomHalf.add(button_5);
        button_5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.backups(user);
            }
        });
        
        
        HBButton btnTextMessages_1 = new HBButton("Online Store Module");
        btnTextMessages_1.setBounds(1569, 149, 186, 35);
        panelBottomHalf.add(btnTextMessages_1);
        btnTextMessages_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.websiteModuleSettings(user);
            }
        });
        
        
        
        HBButton button_9_1 = new HBButton("View Tags");
        button_9_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.viewTags(user);
            }
        });
        button_9_1.setBounds(786, 248, 186, 43);
        // View Tags sits in the bottom half at x 786, spanning y 248 to 291, below the tax panel,
        // which ends at 122.
        panelBottomHalf.add(button_9_1);
        btnManageCommisions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageCommissions(user);
            }
        });
        
        
        
        ///// ITEM MANAGEMENT BUTTONS /////
        
        HBButton btnManageBrands = new HBButton("Manage Brands");
        // The item panel uses two columns, at x 12 and 206, with rows near y 20, 66, 111, 157 and
        // 203.
        btnManageBrands.setBounds(206, 157, 162, 35);
        panelItemManagement.add(btnManageBrands);
        
        HBButton btnManageVendors = new HBButton("Manage<br>Vendor Companies");
        btnManageVendors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageVendors(user);
            }
        });
        btnManageVendors.setBounds(12, 157, 162, 35);
        panelItemManagement.add(btnManageVendors);
        
        HBButton btnmanagerepresentatives = new HBButton("Manage<br>Representatives");
        btnmanagerepresentatives.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageRepsForCompanies(user);
            }
        });
        btnmanagerepresentatives.setBounds(12, 203, 162, 35);
        panelItemManagement.add(btnmanagerepresentatives);
        
        HBButton btnFindItem = new HBButton("Find Item");
        btnFindItem.setBounds(12, 20, 162, 35);
        panelItemManagement.add(btnFindItem);
        
        HBButton btnQuickAddNewItems = new HBButton("Quick Add<br>New Items");
        btnQuickAddNewItems.setBounds(206, 20, 162, 35);
        panelItemManagement.add(btnQuickAddNewItems);
        
        HBButton btnAnalyticSellingAssistant = new HBButton("Analytic Selling<br>Assistant");
        btnAnalyticSellingAssistant.setBounds(206, 203, 162, 35);
        panelItemManagement.add(btnAnalyticSellingAssistant);
        
        btnLinkToMasterDatabase.setBounds(12, 66, 162, 35);
        panelItemManagement.add(btnLinkToMasterDatabase);
        
        btnBulkBarcodePrinter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.bulkBarcodePrinter(user);
            }
        });
        btnBulkBarcodePrinter.setBounds(206, 112, 162, 35);
        panelItemManagement.add(btnBulkBarcodePrinter);
        
        HBButton button_9 = new HBButton("Tag Items");
        button_9.setBounds(12, 111, 162, 35);
        panelItemManagement.add(button_9);
        button_9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.tagItems(user);
            }
        });
        btnLinkToMasterDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.linkItemsToMasterDatabase(user);
            }
        });
        btnAnalyticSellingAssistant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.analyticSellingAssistant(user);
            }
        });
        btnQuickAddNewItems.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.quickAddNewItems(user);
            }
        });
        btnFindItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Goes through findItem rather than MiscFunctions directly, so the last brand is
                // carried from one click to the next.
                findItem();
            }
        });
        
        btnManageBrands.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscFunctions.manageBrands(user);
                
            }
        });
        
        
        
        // The Setup and Item Management panels are attached to the top half last. Item Management
        // starts at x 980 and ends at 1365; Setup starts at x 1571.
        panelSetup.setBounds(1571, 11, 186, 112);
        panelTopHalf.add(panelSetup);
        panelItemManagement.setBounds(980, 11, 385, 249);
        panelTopHalf.add(panelItemManagement);
    }
    
    // End build GUI.
    
    private Integer lastBrand = null;
    
    protected void findItem() {
        // Feeds the previously returned brand back in and stores the new result. lastBrand is null
        // on the first click, and whatever findItem returns, null included, becomes the starting
        // point for the next click.
        lastBrand = MiscFunctions.findItem(user, lastBrand);
    }
    
    /**
     * Called from windowClosing. It switches the default close operation to DO_NOTHING_ON_CLOSE so
     * Swing does not hide or dispose the dialog by itself, leaving closing to closeDashBoard,
     * which receives this dialog and killHeartbeatOnExit. The result is logged and returned as
     * cancelClosing.
     */
    protected boolean windowIsClosing() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        boolean cancelClosing = MiscFunctions.closeDashBoard(this, killHeartbeatOnExit);
        LOGGER.info("cancelClosing=" + cancelClosing);
        return cancelClosing;
    }

    protected void setDefaultCursor() {
        // Delegates the cursor reset for this dialog to MiscFunctions; the window adapter calls
        // this on every activation.
        MiscFunctions.setDefaultCursor(this);
    }
}
