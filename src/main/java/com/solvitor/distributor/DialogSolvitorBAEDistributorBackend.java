/*
 * Runs a distributor dashboard dialog whose buttons, grouped into ordering, inventory and
 * wholesale panels plus a bottom row of general tools, each open another dialog. The constructor
 * drives startup through a splash screen in a fixed order. First buildGUI() creates every widget,
 * then setup() resolves the user and applies connectivity and permission rules to those widgets,
 * then the credit card processor is reloaded. Most handlers open their dialog with the dashboard's
 * user, but several prompt for a user through SmokeUtils.getUser or run a permission check first.
 * Closing the window asks for confirmation, and the shared session is stopped only when this
 * dashboard was the one that set up the active-window holder.
 */
package com.solvitor.distributor;

import com.solvitor.Utils;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogMarketplace;
import com.solvitor.issueReport.gui.DialogIssueReportNew;
import com.solvitor.issueReport.gui.DialogIssueReports;
import com.solvitor.listToDo.gui.DialogToDoList;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogAnalyticOrderingItemSku;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCalculateInventory;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCompaniesBackorders;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumables;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogDamagedItemsViewer;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistory;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagement;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementImport;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementQuick;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderViewer;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryReturnEditor;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemReorderAlerts;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAdminToolsSupport;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogReceiptBands;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP.DialogDDRPStatusWholesaleAccounts;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessages;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransfers;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountManagement;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInventoryInvoiceViewer;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInvoiceEditor;
import com.solvitor.smoke.pos.gui.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Extends the escape-aware dialog base class, which supplies the inherited user field that every
 * handler below passes on.
 */
public class DialogSolvitorBAEDistributorBackend extends SMoKEDialogWithEscape {

	/**
	 * Standalone entry point that opens the dashboard for the user with id 0; if the inherited
	 * user field is still null when setup() runs, setup() prompts for a login instead.
	 */
	public static void main(String... strings) {

		HBUser u = SMoKEMetaData.getUserById(0);

		DialogSolvitorBAEDistributorBackend d = new DialogSolvitorBAEDistributorBackend(u);
		d.setVisible(true);
	}

	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * Created during field initialisation, so it already exists when the constructor body starts;
	 * the constructor reports each step through setTask and ends it with setComplete.
	 */
	protected SplashScreen splash = new SplashScreen();

	/**
	 * Set to true only in buildGUI() when no active window exists yet; closeDashBoard() reads it
	 * to decide whether confirming exit also stops the session.
	 */
	private boolean killHeartbeatOnExit = false;

	private JPanel contentPane;
	/**
	 * This and the three buttons below are fields rather than locals because setup() disables all
	 * four when no internet connection is reported.
	 */
	private HBButton btnSolvitorBAEMarketplace = new HBButton("SolvitorBAE<br>Marketplace");

	private JButton btnReportIssueOr = new JButton("<html><center>Report Issue/<br>Suggest Enhancement</html>");
	private JButton btnMessagingSystem = new JButton("View Messages");
	private JButton btnViewIssues = new JButton("View All Issues");

	/**
	 * Startup order matters: setup() adds panelWholesaleManagement to contentPane, which only
	 * buildGUI() assigns, so calling setup() first would throw a NullPointerException.
	 */
	public DialogSolvitorBAEDistributorBackend(HBUser user) {
		super(user);

		splash.setTask("Welcome to " + SMoKEMetaData.getSystemName() + " Distributor Dashboard!");
		// Holds the welcome text on the splash screen for 1.5 seconds; an interrupt only prints a
		// stack trace and startup carries on.
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		splash.setTask("Building User Interface...");
		buildGUI();

		splash.setTask("Setting up " + SMoKEMetaData.getSystemName() + " Distributor...");
		setup();

		// A failed processor reload does not stop startup: the failure text stays on the splash
		// screen for 5 seconds and the dashboard still opens.
		try {
			splash.setTask("Initializing Credit Card Processing...");
			Processor.reload();
		} catch (Exception e1) {
			e1.printStackTrace();

			splash.setTask("Credit Card Processing Failed to Initialize!");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Reached on both the success and failure paths of the processor reload.
		splash.setComplete();

	}

	/**
	 * Applies runtime rules to widgets that buildGUI() has already created, so it must run after
	 * it.
	 */
	private void setup() {
		// Offline, the marketplace, issue report, messages and view issues buttons are disabled;
		// all other buttons stay usable.
		if (!SmokeUtils.isConnectedToInternet()) {

			btnSolvitorBAEMarketplace.setEnabled(false);
			btnReportIssueOr.setEnabled(false);
			btnMessagingSystem.setEnabled(false);
			btnViewIssues.setEnabled(false);

		}

		// With no user passed in, the user is prompted for, using the access function id
		// registered for this dialog class.
		if (user == null) {
			user = SmokeUtils.getUser(this, Utils.getAccessFunctionId(DialogSolvitorBAEDistributorBackend.class), true, true, false);
		}
		// A null user after the prompt ends the whole JVM through System.exit(-1), not just this
		// dialog, after showing the message for 4 seconds.
		if (user == null) {
			splash.setTask("Must login to access these tools.");
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(-1);
		}
		splash.setTask("Setting up access for " + user.getName() + "...");
		// The support button depends only on this flag; zSupport() repeats the developer check on
		// its own for whichever user it prompts for.
		boolean isSMoKEorKosta = SystemAccess.isSMoKEManayunk() || SystemAccess.userIsDev(user);

		btnSupport.setVisible(isSMoKEorKosta);

		// The wholesale panel is positioned and added here rather than in buildGUI(); y=214 places
		// it just below panelTopHalf, which spans y 0 to 203. Unlike the other two panels it has
		// no access check.
		panelWholesaleManagement.setBounds(10, 214, 184, 186);

		contentPane.add(panelWholesaleManagement);

		// Hiding a panel hides every button inside it, so access checks 121 and 122 gate the whole
		// ordering and inventory groups.
		panelOrdering.setVisible(SystemAccess.allowed(121, user).isTrue());

		panelInventoryManagement.setVisible(SystemAccess.allowed(122, user).isTrue());

	}

	/**
	 * Package-private field so setup() can change its visibility after buildGUI() has placed it.
	 */
	JButton btnSupport = new JButton("<html><center>SUPPORT<br>Do NOT Click</html>");

	/**
	 * These panels are fields because they are built in buildGUI() and then positioned or shown
	 * and hidden in setup().
	 */
	JPanel panelWholesaleManagement = new JPanel();
	JPanel panelOrdering = new JPanel();
	JPanel panelInventoryManagement = new JPanel();

	/**
	 * Every container here uses a null layout, so each component's position and size come only
	 * from its setBounds call inside the 1378 by 738 window.
	 */
	private void buildGUI() {
		setTitle(SMoKEMetaData.getSystemName() + " Distributor Dashboard");
		setBounds(100, 100, 1378, 738);

		// No active window yet, so this dashboard owns the session and stops it on exit
		if (SmokeUtils.getActiveWindow() == null) {
			killHeartbeatOnExit = true;
			// Installing the holder here is what makes this dashboard the owner; without it,
			// killHeartbeatOnExit would stay false.
			SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
		}

		removeWindowListener();
		WindowListener wl = new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {
				// Swing applies the default close operation after the listeners run, so setting
				// DO_NOTHING_ON_CLOSE here keeps this very close event from hiding the dialog.
				// closeDashBoard() hides it itself when the user confirms.
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				boolean cancelClosing = closeDashBoard();
				LOGGER.info("cancelClosing=" + cancelClosing);
				// cancelClosing is only logged; the window stays open on No because of the close
				// operation set above, not because of this return.
				if (cancelClosing) {
					return;
				}

			}

			@Override
			public void windowClosed(WindowEvent event) {

			}

			@Override
			public void windowActivated(WindowEvent e) {
				// Each activation calls the inherited windowFullyActivated() and then resets the
				// cursor through Utils.setDefaultCursor.
				super.windowActivated(e);
				windowFullyActivated();
				setDefaultCursor();
			}

		};

		addWindowListener(wl);

		getContentPane().setLayout(new BorderLayout());
		// The new panel replaces the content pane and gets a 5-pixel empty border and a null
		// layout, so every child added below is placed absolutely.
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnReportIssueOr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reportBug();
			}
		});
		btnReportIssueOr.setFont(new Font("Tahoma", Font.PLAIN, 15));
		// The bottom row runs left to right at y=631: report issue (x 10), view issues (205),
		// messages (404), to-do lists (595), clock buttons (786), marketplace (987) and support
		// (1239). At height 65 the row ends at y=696, inside the 738-pixel window.
		btnReportIssueOr.setBounds(10, 631, 181, 65);
		contentPane.add(btnReportIssueOr);

		btnMessagingSystem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				viewMessages();

			}
		});
		btnMessagingSystem.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnMessagingSystem.setBounds(404, 631, 181, 65);
		contentPane.add(btnMessagingSystem);

		btnViewIssues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewIssues();
			}
		});
		btnViewIssues.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnViewIssues.setBounds(205, 631, 187, 65);
		contentPane.add(btnViewIssues);

		btnSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zSupport();
			}
		});
		btnSupport.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnSupport.setBounds(1239, 631, 123, 65);
		contentPane.add(btnSupport);

		JButton btnClockOut = new JButton("Clock Out");
		btnClockOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				clockOut();
			}
		});
		btnClockOut.setFont(new Font("Tahoma", Font.PLAIN, 15));
		// Clock Out shares the 191-pixel column with Clock In: Clock In fills y 631 to 659 and
		// Clock Out fills y 670 to 696.
		btnClockOut.setBounds(786, 670, 191, 26);
		contentPane.add(btnClockOut);

		JButton btnClockIn = new JButton("Clock In");
		btnClockIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clockIn();
			}
		});
		btnClockIn.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnClockIn.setBounds(786, 631, 191, 28);
		contentPane.add(btnClockIn);

		// Holds the ordering panel (x 10 to 388) and the inventory panel (x 398 to 970) across the
		// top 203 pixels; the wholesale panel goes below it in setup().
		JPanel panelTopHalf = new JPanel();
		panelTopHalf.setBounds(0, 0, 1372, 203);
		contentPane.add(panelTopHalf);
		panelTopHalf.setLayout(null);

		panelOrdering.setBounds(10, 11, 378, 186);
		panelTopHalf.add(panelOrdering);
		panelOrdering.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Ordering", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		panelOrdering.setLayout(null);

		// The ordering buttons use two columns at x 12 and 205, with rows stepping by 40 pixels
		// from y 20. Some of them get their listeners near the end of this method.
		JButton btnViewInvoices = new JButton("<html><center>View All<br>Purchase Orders</html>");
		btnViewInvoices.setBounds(12, 20, 353, 35);
		panelOrdering.add(btnViewInvoices);

		JButton btnInventoryOrdering = new JButton("<html><center>Create Analytic<br>Purchase Order</html>");
		btnInventoryOrdering.setBounds(12, 60, 160, 35);
		panelOrdering.add(btnInventoryOrdering);

		JButton btnNewPurchaseOrder = new JButton(
				"<html><center>Create Manual\r\n" + "<br>Purchase Order</html>");
		btnNewPurchaseOrder.setBounds(205, 60, 160, 35);
		panelOrdering.add(btnNewPurchaseOrder);

		JButton btnManageBackOrders = new JButton("Manage Back Orders");
		btnManageBackOrders.setBounds(12, 100, 160, 35);
		panelOrdering.add(btnManageBackOrders);

		JButton btncreatereturnOrder = new JButton("<html><center>Return<br>Product</html>");
		btncreatereturnOrder.setBounds(205, 100, 160, 35);
		panelOrdering.add(btncreatereturnOrder);

		JButton btnViewReorderAlerts = new JButton("View Reorder Alerts");
		btnViewReorderAlerts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewReorderAlerts();
			}
		});
		btnViewReorderAlerts.setBounds(10, 146, 162, 29);
		panelOrdering.add(btnViewReorderAlerts);

		// The inventory panel uses three 160-pixel columns at x 12, 205 and 398, with rows at y
		// 20, 60, 100 and 140.
		panelInventoryManagement.setBounds(398, 11, 572, 186);
		panelTopHalf.add(panelInventoryManagement);
		panelInventoryManagement.setLayout(null);
		panelInventoryManagement.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Inventory Management",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		JButton btnDoInventory = new JButton("Do Inventory");
		btnDoInventory.setBounds(205, 60, 160, 35);
		panelInventoryManagement.add(btnDoInventory);

		JButton btnUploadInventory = new JButton("Upload Inventory");
		btnUploadInventory.setBounds(205, 140, 160, 35);
		panelInventoryManagement.add(btnUploadInventory);

		JButton btnConsumableInventory = new JButton("Consumable Inventory");
		btnConsumableInventory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				consumableInventory();
			}
		});
		btnConsumableInventory.setBounds(12, 140, 160, 35);
		panelInventoryManagement.add(btnConsumableInventory);

		JButton btnFindItem = new JButton("Find Item");
		btnFindItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findItem();
			}
		});
		btnFindItem.setBounds(12, 20, 160, 35);
		panelInventoryManagement.add(btnFindItem);

		JButton btnCalculateInventoryTotal = new JButton("<html><center>Calculate<br>Inventory Total</html>");
		btnCalculateInventoryTotal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculateInventoryTotal();
			}
		});
		btnCalculateInventoryTotal.setBounds(12, 60, 160, 35);
		panelInventoryManagement.add(btnCalculateInventoryTotal);

		JButton btnInventoryHistory = new JButton("Inventory History");
		btnInventoryHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewInventoryHistory();
			}
		});
		btnInventoryHistory.setBounds(12, 100, 160, 35);
		panelInventoryManagement.add(btnInventoryHistory);

		JButton btnViewBadItems = new JButton("View Damaged Items");
		btnViewBadItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewBadItems();
			}
		});
		btnViewBadItems.setBounds(398, 20, 160, 35);
		panelInventoryManagement.add(btnViewBadItems);

		JButton btnTransferSkus = new JButton("<html><center>Transfer<br>Skus</html>");
		btnTransferSkus.setBounds(398, 60, 160, 35);
		panelInventoryManagement.add(btnTransferSkus);

		JButton btnSetupReceiptBands = new JButton("<html><center>Setup<br>Receipt Bands</html>");
		btnSetupReceiptBands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupReceiptBands();
			}
		});
		btnSetupReceiptBands.setBounds(398, 140, 160, 35);
		panelInventoryManagement.add(btnSetupReceiptBands);

		JButton btnDoInventoryQuick = new JButton("<html><center>Do Inventory<br>Quick Option</html>");
		btnDoInventoryQuick.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				doInventoryQuickOption();
			}
		});
		btnDoInventoryQuick.setBounds(205, 100, 160, 35);
		panelInventoryManagement.add(btnDoInventoryQuick);

		// The transfer button gets its listener here, after the other inventory buttons, and it
		// still has exactly one.
		btnTransferSkus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				transferSKUs();
			}
		});

		JButton btnViewToDo = new JButton("View To Do Lists");
		btnViewToDo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewToDoLists();
			}
		});
		btnViewToDo.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnViewToDo.setBounds(595, 631, 181, 65);
		contentPane.add(btnViewToDo);

		btnSolvitorBAEMarketplace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				marketplace();
			}
		});
		btnSolvitorBAEMarketplace.setBounds(987, 631, 244, 67);
		contentPane.add(btnSolvitorBAEMarketplace);

		// The wholesale buttons are built here in a single column at x 12; the panel's bounds and
		// its parent are set in setup().
		panelWholesaleManagement.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Wholesale Management", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelWholesaleManagement.setLayout(null);

		JButton btnWholesaleOrders = new JButton("<html><center>Wholesale Orders<br>& Payments</html>");
		btnWholesaleOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewWholesaleOrders();
			}
		});
		btnWholesaleOrders.setBounds(12, 20, 160, 35);
		panelWholesaleManagement.add(btnWholesaleOrders);

		JButton btncreateNewinvoice = new JButton("<html><center>Create New<br>Invoice</html>");
		btncreateNewinvoice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewWholesaleInvoice();
			}
		});
		btncreateNewinvoice.setBounds(12, 60, 160, 35);
		panelWholesaleManagement.add(btncreateNewinvoice);

		JButton btnDdrpStatus = new JButton("DDRP Status");
		btnDdrpStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewWholesaleAccountDDRPStatus();
			}
		});
		btnDdrpStatus.setBounds(12, 140, 160, 35);
		panelWholesaleManagement.add(btnDdrpStatus);

		JButton btnwholesaleaccounts = new JButton("<html><center>Wholesale<br>Accounts</html>");
		btnwholesaleaccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewWholesaleAccounts();
			}
		});
		btnwholesaleaccounts.setBounds(12, 100, 160, 35);
		panelWholesaleManagement.add(btnwholesaleaccounts);

		// Listeners for buttons created earlier in this method are attached here, one per button,
		// before the dialog is shown.
		btnUploadInventory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				uploadInventory();
			}
		});
		btnDoInventory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doInventory();
			}
		});

		btncreatereturnOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createReturnOrder();
			}
		});
		btnManageBackOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				manageBackorders();
			}
		});

		btnNewPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewPurchaseOrder();
			}
		});
		btnInventoryOrdering.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				analyticOrdering();
			}
		});

		btnViewInvoices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewPurchaseOrders();
			}
		});
		setupGUI();
	}

	protected void setDefaultCursor() {
		Utils.setDefaultCursor(this);
	}

	private void setupGUI() {

	}

	/**
	 * Like most handlers below, this builds the dialog with the dashboard's user, centres it on
	 * this window and shows it.
	 */
	protected void marketplace() {
		DialogMarketplace d = new DialogMarketplace(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void doInventoryQuickOption() {
		DialogInventoryManagementQuick d = new DialogInventoryManagementQuick(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewReorderAlerts() {
		DialogItemReorderAlerts d = new DialogItemReorderAlerts(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupReceiptBands() {
		DialogReceiptBands d = new DialogReceiptBands(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Prompts for a user with the to-do list's own access function id, so the lists can open for
	 * someone other than the dashboard user; a null result opens nothing.
	 */
	protected void viewToDoLists() {
		HBUser userForToDoLists = SmokeUtils.getUser(this, Utils.getAccessFunctionId(DialogToDoList.class), true, false, false);
		if (null != userForToDoLists) {
			DialogToDoList d = new DialogToDoList(userForToDoLists);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	protected void viewBadItems() {
		DialogDamagedItemsViewer d = new DialogDamagedItemsViewer(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void transferSKUs() {
		// Both extra arguments are passed as null.
		DialogTransfers d = new DialogTransfers(user, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewWholesaleAccounts() {
		DialogWholesaleAccountManagement d = new DialogWholesaleAccountManagement(user, null, false, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

	}

	/**
	 * No user from this dashboard is passed; SmokeUtils.clockIn() works without one here, and
	 * clockOut() below does the same.
	 */
	protected void clockIn() {
		SmokeUtils.clockIn();

	}

	protected void clockOut() {
		SmokeUtils.clockOut();

	}

	/**
	 * The support dialog opens only when the prompt returns a non-null user who also passes
	 * userIsDev. Any other result, including a null user, shows a message dialog instead.
	 */
	protected void zSupport() {

		HBUser u = SmokeUtils.getUser(DialogSolvitorBAEDistributorBackend.this, Utils.getAccessFunctionId(DialogAdminToolsSupport.class));
		if ((u != null) && SystemAccess.userIsDev(u)) {
			DialogAdminToolsSupport d = new DialogAdminToolsSupport(u);
			d.setLocationRelativeTo(DialogSolvitorBAEDistributorBackend.this);
			d.setVisible(true);

		} else {
			JOptionPane.showMessageDialog(DialogSolvitorBAEDistributorBackend.this,
					"Why did you do that?\n\nCall Dorian and tell him you put your hand in the cookie jar.");

		}
	}

	protected void viewWholesaleAccountDDRPStatus() {

		DialogDDRPStatusWholesaleAccounts d = new DialogDDRPStatusWholesaleAccounts(user);
		d.setLocationRelativeTo(DialogSolvitorBAEDistributorBackend.this);
		d.setVisible(true);

	}

	/**
	 * Prompts for a user with the issue list's access function id and passes this dashboard as the
	 * owner; a null user opens nothing.
	 */
	protected void viewIssues() {
		HBUser userForDialog = SmokeUtils.getUser(DialogSolvitorBAEDistributorBackend.this, Utils.getAccessFunctionId(DialogIssueReports.class), true, false,
				false);
		if (null != userForDialog) {
			DialogIssueReports d = new DialogIssueReports(this, false, userForDialog);
			d.setLocationRelativeTo(DialogSolvitorBAEDistributorBackend.this);
			d.setVisible(true);
		}
	}

	/**
	 * Same prompt-then-open pattern as viewIssues(), using the access function id of
	 * DialogMessages.
	 */
	protected void viewMessages() {
		HBUser userForMessages = SmokeUtils.getUser(DialogSolvitorBAEDistributorBackend.this, Utils.getAccessFunctionId(DialogMessages.class), true, false,
				false);
		if (null != userForMessages) {
			DialogMessages d = new DialogMessages(userForMessages);
			d.setLocationRelativeTo(DialogSolvitorBAEDistributorBackend.this);
			d.setVisible(true);
		}
	}

	protected void viewInventoryHistory() {
		// The range runs from the same moment one calendar month ago up to now. When that day does
		// not exist in the earlier month, Joda's minusMonths clamps it to that month's last day.
		DateTime end = new DateTime();
		DateTime start = end.minusMonths(1);
		DialogInventoryHistory d = new DialogInventoryHistory(user, start, end, null, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void calculateInventoryTotal() {
		DialogCalculateInventory d = new DialogCalculateInventory(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Any exception from the user prompt or from building the dialog is shown to the user as its
	 * message text instead of propagating out of the button handler.
	 */
	protected void reportBug() {
		try {
			HBUser userForDialog = SmokeUtils.getUser(DialogSolvitorBAEDistributorBackend.this, Utils.getAccessFunctionId(DialogIssueReportNew.class),
					true, false, false);
			if (null != userForDialog) {
				DialogIssueReportNew d = new DialogIssueReportNew(this, false, userForDialog);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(DialogSolvitorBAEDistributorBackend.this, e.getMessage());
		}

	}

	/**
	 * Remembers the brand id of the last item picked in findItem(). It starts as null and is
	 * passed to the next DialogFindItem as its starting brand.
	 */
	private Integer lastBrand = null;

	protected void findItem() {

		DialogFindItem dialog = new DialogFindItem(user, 2, lastBrand, 1);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// getItem() is read as soon as setVisible returns; a null item leaves lastBrand at its
		// previous value.
		HBItem c = dialog.getItem();
		if (null != c) {
			lastBrand = c.getBrandId();
		}
	}

	protected void consumableInventory() {
		DialogConsumables d = new DialogConsumables(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void manageBackorders() {
		DialogCompaniesBackorders d = new DialogCompaniesBackorders(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void createReturnOrder() {
		DialogInventoryReturnEditor d = new DialogInventoryReturnEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void uploadInventory() {
		DialogInventoryManagementImport d = new DialogInventoryManagementImport(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewWholesaleOrders() {
		DialogWholesaleInventoryInvoiceViewer d = new DialogWholesaleInventoryInvoiceViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void createNewWholesaleInvoice() {
		
		// Permission check 134 is tried first. If it fails, HBAccess.processFailure decides with
		// its own handling, and its result can still allow the action.
		HBAccess a = SystemAccess.allowed(134, user);

		boolean allow = a.isTrue();
		if (!allow) {
			allow = HBAccess.processFailure(user, a);

		}

		if (allow) {
			// The editor opens only when getWholesaleAccounts(true) returns at least one account;
			// an empty list shows the explanatory message instead.
			if (SmokeUtils.getDB().getWholesaleAccounts(true).size() > 0) {

				DialogWholesaleInvoiceEditor d = new DialogWholesaleInvoiceEditor(user, null, null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(DialogSolvitorBAEDistributorBackend.this,
						"<html>There are no Wholesale Accounts set to active or you haven't created any yet.<br><br>"
								+ "Create a Wholesale Account so you can create an invoice.</html>");
			}

		}

	}

	protected void createNewPurchaseOrder() {
		
		// Uses the same check-then-processFailure pattern as createNewWholesaleInvoice(), here
		// with check 113.
		HBAccess a = SystemAccess.allowed(113, user);

		boolean allow = a.isTrue();
		if (!allow) {
			allow = HBAccess.processFailure(user, a);

		}

		if (allow) {
			// The editor receives a newly constructed, empty PurchaseOrder together with the flag
			// true.
			PurchaseOrder po = new PurchaseOrder();
			DialogInventoryPurchaseOrderEditor diie = new DialogInventoryPurchaseOrderEditor(user, po, true);
			diie.setLocationRelativeTo(this);
			diie.setVisible(true);
		}

	}

	protected void analyticOrdering() {

		DialogAnalyticOrderingItemSku d = new DialogAnalyticOrderingItemSku(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

	}

	protected void doInventory() {
		DialogInventoryManagement d = new DialogInventoryManagement(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewPurchaseOrders() {
		// Opens the purchase order list with the flag false.
		DialogInventoryPurchaseOrderViewer d = new DialogInventoryPurchaseOrderViewer(user, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Returns true when the window should stay open. Any answer other than Yes, including
	 * dismissing the confirm box (CLOSED_OPTION, -1), counts as cancel. On Yes, the session is
	 * stopped only if this dashboard owns it, and the dialog is hidden rather than disposed.
	 */
	public boolean closeDashBoard() {
		boolean cancelClosing = false;
		int fb = JOptionPane.showConfirmDialog(DialogSolvitorBAEDistributorBackend.this,
				"Are you sure you want to exit the " + SMoKEMetaData.getSystemName() + " Distributor Dashboard?", "Exit?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			if (killHeartbeatOnExit) {
				SmokeUtils.sessionStop(false);
			}
			DialogSolvitorBAEDistributorBackend.this.setVisible(false);
		} else {
			cancelClosing = true;
		}
		return cancelClosing;
	}

}
