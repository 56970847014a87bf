/*
 * A Swing dashboard dialog for the loyalty credit program. The constructor runs buildGUI,
 * buildMenu and setup in that order, then marks the splash screen complete. Menu items and buttons
 * mostly hand their work to static helpers in MiscFunctions and SmokeUtils, passing the
 * dashboard's user and, for some items, the shared MainFunctionsTS instance. Starting a
 * transaction first calls updateMenus. That call refreshes the drawerOpenedOrClosed field, which
 * the drawer check reads next, and it also rebuilds the credit card account submenu. updateTitle
 * assembles the window title from version, IP address, instance id, update schedule and
 * card-present account details.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.aaaMainMethods.quickPaymentSystem.DialogLoyaltyCreditProgramBackend;
import com.solvitor.smoke.pos.aaaMainMethods.quickPaymentSystem.DialogLoyaltyCreditProgramTransaction;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.checklist.ChecklistUtil;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.threads.ThreadUserTimeout;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificateId;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.joda.time.DateTime;

/**
 * Dashboard window that only builds its controls and dispatches to other dialogs and helpers; it
 * holds no transaction data of its own.
 */
public class DialogLoyaltyCreditProgramMain extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -4570801128705076208L;

	/**
	 * Opens the dashboard with a null user, so setup must obtain a user by prompting, and it exits
	 * the JVM if none is returned.
	 */
	public static void main(String... args) {
		DialogLoyaltyCreditProgramMain d = new DialogLoyaltyCreditProgramMain(null);
		d.setVisible(true);
	}

	/**
	 * Static, so it is set once when the class loads and is shared by every instance; updateTitle
	 * shows it in brackets to tell running dashboards apart.
	 */
	public static long instanceStartTimeWindowId = System.currentTimeMillis();
	/**
	 * Created during field initialisation, before the constructor body runs, so it is visible
	 * while the GUI is built; the constructor's last step completes it.
	 */
	private SplashScreen splash = new SplashScreen(true);
	/**
	 * Shared helper passed into the drawer open/close, clock-out-all and update handlers.
	 */
	private MainFunctionsTS mainFunctions = new MainFunctionsTS(splash, null, null);
	/**
	 * Stays null until setup has resolved a user, because the timeout thread is built around that
	 * user.
	 */
	private ThreadUserTimeout threadTimeout = null;
	/**
	 * True only when buildGUI found no active window and installed a new holder; closeDashBoard
	 * then stops the session on exit.
	 */
	private boolean killHeartbeatOnExit = false;
	@SuppressWarnings("unused")
	private Integer traceId = null;

	private HBPanel contentPane;
	/**
	 * Built at field time so that buildGUI can place these buttons and setup can relabel or
	 * disable them afterwards.
	 */
	private HBButton btnClockIn = new HBButton("Clock<br>In");
	private HBButton btnClockOut = new HBButton("Clock<br>Out");

	protected JMenuItem mntmSetupChecklists = new JMenuItem("Setup Checklist");
	protected JMenu menuDrawerFunctions = new JMenu("Drawer Functions");
	protected JMenuItem menuOpenDrawer = new JMenuItem("Open Drawer...");
	protected JMenuItem menuCloseDrawer = new JMenuItem("Close Drawer...");
	protected JMenuItem menuClockOutAllEmployees = new JMenuItem("View Clocked In Employees");
	protected JMenuItem mntmFindAccount = new JMenuItem("Find Account");
	protected JMenuItem mntmFindGiftCertificate = new JMenuItem("Find Gift Card");
	protected JMenuItem mntmAssignPaymentTypesLegacy = new JMenuItem("Assign Payment Types");
	protected JMenuItem mntmGroupEmployeeHoursLegacy = new JMenuItem("Group Employee Hours");
	protected JMenu mntmPayroll = new JMenu("Payroll");
	protected JMenuItem mntmDoPayroll = new JMenuItem("Do Payroll");
	protected JMenuItem mntmTransactions = new JMenuItem("Transactions");
	protected JMenuItem mntmDashboard = new JMenuItem("Dashboard");
	protected JMenuItem mntmDailyTotalSendViaSMS = new JMenuItem("Send Daily Total via SMS");
	protected JMenuItem mntmDailyTotalView = new JMenuItem("View Daily Total");
	protected JMenuItem mntmAdminMode = new JMenuItem("Admin Mode");
	protected JMenuItem mntmClockIn = new JMenuItem("Clock In...");
	protected JMenuItem mntmClockOut = new JMenuItem("Clock Out...");
	protected JMenuItem mntmViewHoursAndPayroll = new JMenuItem("View Hours & Payroll");
	protected JMenuItem mntmViewMessages = new JMenuItem("View Messages");
	protected JMenuItem mntmViewToDoLists = new JMenuItem("View To Do Lists");
	protected JMenuItem mntmProcessRefund = new JMenuItem("Process Refund");
	protected JMenuItem mntmViewTransactions = new JMenuItem("View All Transaction For Day");
	protected JMenuItem mntmReprintLastReceipt = new JMenuItem("Reprint Last Receipt");
	protected JMenuItem mntmBank = new JMenuItem("Bank");
	protected JMenuItem mntmNotifications = new JMenuItem("Notifications Stall");
	protected JMenuItem mntmNotificationsRestart = new JMenuItem("Notifications Restart");
	/**
	 * Submenu whose entries are rebuilt from scratch on every updateMenus call, so buildMenu only
	 * adds the empty menu.
	 */
	protected JMenu mntmCreditCardSelectAccount = new JMenu("Credit Card Accounts");

	/**
	 * Order matters: buildGUI creates contentPane, which setup then adds its buttons to, and
	 * splash.setComplete runs only after setup has resolved the user.
	 */
	public DialogLoyaltyCreditProgramMain(HBUser user) {
		super(user, false);
		buildGUI();
		buildMenu();
		setup();
		splash.setComplete();
	}

	/**
	 * Builds the Customer, Admin, Manager, Employee, Transactions, Config and Help menus; each
	 * item's listener forwards to a helper with the dashboard's user where one is needed.
	 */
	private void buildMenu() {
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		menuBar.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		menuBar.setOpaque(true);

		JMenu mnAccountMaintenance = new JMenu("Customer");
		menuBar.add(mnAccountMaintenance);

		mntmFindAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.loadAccountInformation(user);
			}
		});
		mnAccountMaintenance.add(mntmFindAccount);

		mntmFindGiftCertificate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SmokeUtils.findGiftCertificate();
			}
		});
		mnAccountMaintenance.add(mntmFindGiftCertificate);

		mnAccountMaintenance.addSeparator();

		JMenu mnAdmin = new JMenu("Admin");
		menuBar.add(mnAdmin);

		// The Dashboard item opens the backend dialog through basicSetup, which prompts for a user
		// first.
		mntmDashboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				basicSetup();
			}
		});
		mnAdmin.add(mntmDashboard);
		mnAdmin.addSeparator();
		mnAdmin.add(mntmPayroll);

		mntmDoPayroll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.doPayroll(user);
			}
		});
		mntmPayroll.add(mntmDoPayroll);
		mnAdmin.addSeparator();

		mntmTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same action as Transactions > View All Transaction For Day further down; both
				// call viewTransactions with the dashboard's user.
				MiscFunctions.viewTransactions(user);
			}
		});
		mnAdmin.add(mntmTransactions);
		mnAdmin.addSeparator();

		mntmAdminMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.setSingleUserMode();
			}
		});
		mnAdmin.add(mntmAdminMode);
		mntmDailyTotalSendViaSMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.dailyTotalSendViaSMS();
			}
		});
		mnAdmin.add(mntmDailyTotalSendViaSMS);
		mntmDailyTotalView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.dailyTotalView(user);
			}
		});
		mnAdmin.add(mntmDailyTotalView);

		JMenu mnManager = new JMenu("Manager");
		menuBar.add(mnManager);
		mnManager.add(mntmSetupChecklists);
		mntmSetupChecklists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ChecklistUtil.setupChecklists(user);
			}
		});

		mnManager.add(menuDrawerFunctions);
		menuOpenDrawer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.cashDrawerOpenForDay(user, mainFunctions);
			}
		});
		menuDrawerFunctions.add(menuOpenDrawer);
		menuCloseDrawer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.cashDrawerCloseForDay(user, mainFunctions);
			}
		});
		menuDrawerFunctions.add(menuCloseDrawer);

		menuClockOutAllEmployees.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.clockOutAllEmployees(user, mainFunctions);
			}
		});
		mnManager.add(menuClockOutAllEmployees);

		mnManager.addSeparator();

		JMenu mnEmployee = new JMenu("Employee");
		menuBar.add(mnEmployee);

		// When the payroll module is inactive, the clock and payroll items are labelled and
		// disabled here; their listeners are still attached below, but disabled Swing items do not
		// fire them.
		if (!PayrollModule.isActive()) {
			mntmClockIn.setText(mntmClockIn.getText() + " - Payroll Module Disabled");
			mntmClockIn.setEnabled(false);
			mntmClockOut.setText(mntmClockOut.getText() + " - Payroll Module Disabled");
			mntmClockOut.setEnabled(false);
			mntmPayroll.setText(mntmPayroll.getText() + " - Payroll Module Disabled");
			mntmPayroll.setEnabled(false);
			mntmDoPayroll.setText(mntmDoPayroll.getText() + " - Payroll Module Disabled");
			mntmDoPayroll.setEnabled(false);
			mntmViewHoursAndPayroll.setText(mntmViewHoursAndPayroll.getText() + " - Payroll Module Disabled");
			mntmViewHoursAndPayroll.setEnabled(false);
		}

		mntmClockIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SmokeUtils.clockIn();
			}
		});
		mnEmployee.add(mntmClockIn);

		mntmClockOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SmokeUtils.clockOut();
			}
		});
		mnEmployee.add(mntmClockOut);
		mnEmployee.addSeparator();

		mntmViewHoursAndPayroll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewHoursAndPayroll(user);
			}
		});
		mnEmployee.add(mntmViewHoursAndPayroll);
		mnEmployee.addSeparator();

		mntmViewMessages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewMessages(user);
			}
		});
		mnEmployee.add(mntmViewMessages);

		mntmViewToDoLists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.viewToDoLists(user);
			}
		});
		mnEmployee.add(mntmViewToDoLists);

		JMenuItem mntmProcessAccessRequest = new JMenuItem("Process Access Request");
		mntmProcessAccessRequest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MiscFunctions.processAccessRequest(user);
			}
		});
		mnEmployee.add(mntmProcessAccessRequest);
		mnEmployee.addSeparator();

		mntmViewTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.viewTransactions(user);
			}
		});

		mntmProcessRefund.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.processRefund(user);
			}
		});

		mntmReprintLastReceipt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.reprintLastReceipt();
			}
		});

		JMenu mnTransactions = new JMenu("Transactions");
		menuBar.add(mnTransactions);
		mnTransactions.add(mntmViewTransactions);
		mnTransactions.add(mntmProcessRefund);
		mnTransactions.addSeparator();
		mnTransactions.add(mntmReprintLastReceipt);

		JMenu mnConfig = new JMenu("Config");
		menuBar.add(mnConfig);

		mntmBank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.getBankTotal(user);
			}
		});
		mnConfig.add(mntmBank);

		mntmNotifications.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The Stall item passes null to configNotifications, while the Restart item below
				// passes the current time.
				MiscFunctions.configNotifications(null);
			}
		});
		mnConfig.add(mntmNotifications);

		mntmNotificationsRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.configNotifications(new DateTime());
			}
		});
		mnConfig.add(mntmNotificationsRestart);

		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);

		JMenuItem mntmReportIssue = new JMenuItem("Report an Issue...");
		mntmReportIssue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.issueReportNew(user);
			}
		});
		mnHelp.add(mntmReportIssue);

		JMenuItem mntmViewIssues = new JMenuItem("View Issues");
		mntmViewIssues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.viewIssues(user);
			}
		});
		mnHelp.add(mntmViewIssues);
		mnHelp.addSeparator();

		JMenuItem mntmUpdateSolvitorBAE = new JMenuItem("Update " + SMoKEMetaData.getSystemName() + "...");
		mntmUpdateSolvitorBAE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.updateSolvitorBAE(user, mainFunctions);
			}
		});
		mnHelp.add(mntmUpdateSolvitorBAE);
		mnHelp.addSeparator();

		JMenuItem mntmBackupDatabase = new JMenuItem("Backup Database");
		mntmBackupDatabase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.backupDatabase();
			}
		});
		mnHelp.add(mntmBackupDatabase);
		mnHelp.addSeparator();

		JMenuItem mntmCreditCardInformation = new JMenuItem("Help with Credit Card Issues");
		mntmCreditCardInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.showCreditCardInformation(user);
			}
		});
		mnHelp.add(mntmCreditCardInformation);
		mnHelp.addSeparator();

		mnHelp.add(mntmCreditCardSelectAccount);
		mnHelp.addSeparator();

		JMenuItem mntmViewStoreHelp = new JMenuItem("Store Help Documents");
		mntmViewStoreHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.showStoreNotes(user);
			}
		});
		mnHelp.add(mntmViewStoreHelp);
		mnHelp.addSeparator();

		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MiscFunctions.showAbout(user);
			}
		});
		mnHelp.add(mntmAbout);

		// Styling runs after every menu has been added, so any menu added to the bar later would
		// not receive it.
		Utils.solvitorBAEifyJMenuBar(menuBar);
		for (int index = 0; index < menuBar.getMenuCount(); index++) {
			JMenu m = menuBar.getMenu(index);
			Utils.solvitorBAEifyJMenu(m);
		}
	}

	/**
	 * Resolves the user if the constructor got null; a second null causes System.exit(-1), which
	 * ends the whole application rather than just this window.
	 */
	private void setup() {

		// Mirrors the menu handling in buildMenu: the on-screen clock buttons are relabelled and
		// disabled when payroll is inactive.
		if (!PayrollModule.isActive()) {
			btnClockIn.setText("Clock In MODULE DEACTIVATED");
			btnClockOut.setText("Clock Out MODULE DEACTIVATED");
			btnClockIn.setEnabled(false);
			btnClockOut.setEnabled(false);
		}

		if (user == null) {
			user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogLoyaltyCreditProgramMain.class);
		}
		if (user == null) {
			System.exit(-1);
		}

		// One timeout thread is started per dashboard instance, for the resolved user.
		threadTimeout = new ThreadUserTimeout(user);
		new Thread(threadTimeout).start();

		HBButton btnManageMembers = new HBButton("Manage Accounts");
		// With a null layout, this sits beside the large transaction button (x 32 to 430) and
		// below the clock buttons (y 27 to 127).
		btnManageMembers.setBounds(440, 138, 208, 100);
		contentPane.add(btnManageMembers);

		HBButton btnProcessTransaction = new HBButton("Process<br>Transaction");
		btnProcessTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startTransaction();
			}
		});
		btnProcessTransaction.setBounds(32, 27, 398, 398);
		contentPane.add(btnProcessTransaction);

		btnManageMembers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				manageAccounts();
			}
		});
	}

	/**
	 * updateMenus must run first; otherwise the drawer check would read a stale
	 * drawerOpenedOrClosed, or its initial 0, which counts as open and skips the prompt.
	 */
	protected void startTransaction() {
		updateMenus();

		if (checkDrawerStatusBeforeStartingTransaction()) {
			// A user is prompted for on each transaction, and the account lookup and transaction
			// dialog use that user rather than the dashboard's.
			final HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(36);
			if (u != null) {
				HBAccount account = SmokeUtils.findCreateAccount(u);
				final DialogLoyaltyCreditProgramTransaction d = new DialogLoyaltyCreditProgramTransaction(u, account);
				d.setLocationRelativeTo(DialogLoyaltyCreditProgramMain.this);
				d.setVisible(true);
			}
		}
	}

	/**
	 * Drawer state cached by updateMenus: 0 enables Close Drawer and lets transactions start
	 * without a prompt, 1 enables Open Drawer, and any other value, say 2, disables both items and
	 * triggers the confirmation.
	 */
	private int drawerOpenedOrClosed = 0;

	/**
	 * Called before each transaction. It refreshes the drawer state and store hours, rebuilds the
	 * credit card account submenu, and then refreshes the title.
	 */
	private void updateMenus() {
		drawerOpenedOrClosed = SmokeUtils.isDrawerOpenedOrClosed(SmokeUtils.getStationDatabaseId());

		StoreHoursLoader.updateHours();

		menuCloseDrawer.setEnabled(drawerOpenedOrClosed == 0);
		menuOpenDrawer.setEnabled(drawerOpenedOrClosed == 1);

		{
			// Clearing first keeps repeated calls from stacking duplicate account entries.
			mntmCreditCardSelectAccount.removeAll();
			// Iterating the LinkedHashMap's values keeps the entries in the order the database
			// call returned them.
			LinkedHashMap<Integer, CreditCardAccount> cardPresentActiveAccounts = SmokeUtils.getDB().creditCardAccountGetAll(null, 1, true);

			// A fresh ButtonGroup per rebuild makes the check-box entries mutually exclusive, so
			// choosing one deselects the previously selected one.
			ButtonGroup cardPresentCreditCardAccountsButtonGroup = new ButtonGroup();
			CreditCardAccount cca = Processor.getCardPresentAccount();
			// Stays null when no card-present account is set, in which case no entry starts out
			// selected.
			Integer currentCardPresentCreditCardAccountId = null;
			if (cca != null) {
				currentCardPresentCreditCardAccountId = cca.getId();
			}
			for (CreditCardAccount cardPresentActiveAccount : cardPresentActiveAccounts.values()) {
				JCheckBoxMenuItem mnCCA = new JCheckBoxMenuItem(cardPresentActiveAccount.getName());
				if (currentCardPresentCreditCardAccountId != null) {
					if (currentCardPresentCreditCardAccountId.equals(cardPresentActiveAccount.getId())) {
						mnCCA.setSelected(true);
					}
				}
				// The account id travels as the action command string, and the listener parses it
				// back; a command that fails to parse changes nothing and leaves the title as it
				// was.
				mnCCA.setActionCommand(String.valueOf(cardPresentActiveAccount.getId()));

				mntmCreditCardSelectAccount.add(mnCCA);

				mnCCA.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						String command = event.getActionCommand();

						try {
							Integer ccaId = Integer.parseInt(command);
							Processor.setCreditCardAccountCardPresent(ccaId);
							// Refreshed right after switching so the title's gateway and account
							// segment names the newly chosen account.
							updateTitle();
						} catch (NumberFormatException e) {
						}
					}
				});

				cardPresentCreditCardAccountsButtonGroup.add(mnCCA);
			}
		}

		updateTitle();
	}

	/**
	 * Returns true straight away when the drawer state is 0; otherwise the user must answer Yes,
	 * and No or closing the dialog returns false.
	 */
	private boolean checkDrawerStatusBeforeStartingTransaction() {
		boolean proceed = false;

		boolean allowCompletion = (drawerOpenedOrClosed == 0);
		if (!allowCompletion) {
			LOGGER.trace("Drawer is not opened and attempting to start a transaction.");
			int continueTransaction = JOptionPane
					.showConfirmDialog(
							this,
							"<html>Cash drawer is not opened yet.<br><br>Recommend opening cash drawer before doing transactions.<br><br>Do you want to continue?",
							"Continue?", JOptionPane.YES_NO_OPTION);

			if (continueTransaction == JOptionPane.YES_OPTION) {
				proceed = true;
			}
		} else {
			proceed = true;
		}

		return proceed;
	}

	/**
	 * Sets up the window, its listeners and the fixed-position clock and lock buttons; setup adds
	 * the remaining buttons later.
	 */
	private void buildGUI() {
		setTitle(SMoKEMetaData.getSystemName() + " Dashboard");
		setBounds(1, 1, 692, 517);

		// Only the first dashboard without an existing active window creates the holder and takes
		// ownership of stopping the session on exit.
		if (SmokeUtils.getActiveWindow() == null) {
			killHeartbeatOnExit = true;
			SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
		}

		removeWindowListener();
		WindowListener wl = new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				windowFullyActivated();
				setDefaultCursor();
			}

			// Switching to DO_NOTHING_ON_CLOSE before asking keeps the window open on No; on Yes,
			// closeDashBoard hides it itself with setVisible(false).
			public void windowClosing(WindowEvent event) {
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				boolean cancelClosing = closeDashBoard();
				LOGGER.info("cancelClosing=" + cancelClosing);
				if (cancelClosing) {
					return;
				}
			}

			public void windowClosed(WindowEvent event) {
			}
		};
		addWindowListener(wl);

		// A null layout means every component depends on its setBounds call; for example, the lock
		// button at y 377 with height 48 ends at 425, level with the transaction button's bottom
		// (27 + 398).
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClockOut.setBounds(550, 27, 100, 100);
		contentPane.add(btnClockOut);
		btnClockOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				clockOut();
			}
		});
		btnClockIn.setBounds(440, 27, 100, 100);
		contentPane.add(btnClockIn);
		btnClockIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clockIn();
			}
		});

		HBButton btnLock = new HBButton();
		btnLock.setButtonTypeLock();
		btnLock.setBounds(440, 377, 210, 48);
		contentPane.add(btnLock);
		btnLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lockOut();
			}
		});
	}

	protected void lockOut() {
		SmokeUtils.lockout(user);
	}

	protected void setDefaultCursor() {
		Utils.setDefaultCursor(this);
	}

	/**
	 * The prompt is keyed by DialogGiftCertificateId.class, and the backend dialog opens only for
	 * a non-null prompted user.
	 */
	protected void basicSetup() {
		final HBUser userForDialog = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogGiftCertificateId.class);
		if (null != userForDialog) {
			DialogLoyaltyCreditProgramBackend d = new DialogLoyaltyCreditProgramBackend(userForDialog);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	protected void clockIn() {
		SmokeUtils.clockIn();
	}

	protected void clockOut() {
		SmokeUtils.clockOut();
	}

	/**
	 * The prompted user only gates the call; the account finder receives the dashboard's own user
	 * through this.user, not the local variable that shadows it.
	 */
	protected void manageAccounts() {
		final HBUser user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogAccountFinderSMS.class);
		if (null != user) {
			MiscFunctions.accountFinderView(this.user);
		}
	}

	/**
	 * Returns true when the user declines, telling the window listener to keep the dashboard; on
	 * Yes the session is stopped only if this instance owns it, and then the window is hidden.
	 */
	public boolean closeDashBoard() {
		boolean cancelClosing = false;
		int f = JOptionPane.showConfirmDialog(this, "Are you sure you want to exit the " + SMoKEMetaData.getSystemName() + " Dashboard?", "Exit?", JOptionPane.YES_NO_OPTION);
		if (f == JOptionPane.YES_OPTION) {
			if (killHeartbeatOnExit) {
				SmokeUtils.sessionStop(false);
			}
			setVisible(false);
		} else {
			cancelClosing = true;
		}
		return cancelClosing;
	}

	/**
	 * Throttles the update-available popup; with a reminder at minute 0, calls at minute 5 stay
	 * silent and a call at minute 11 shows it again.
	 */
	private DateTime lastReminded = null;

	/**
	 * Kept across calls: if a later version lookup fails, the previously found version stays in
	 * the title, and it stays empty until a lookup succeeds.
	 */
	private String versionString = "";

	/**
	 * Builds the title in a fixed order: system name, version, IP address, instance id, update
	 * status (only when online) and the card account segment; it may also show the update popup.
	 */
	public void updateTitle() {
		String title = SMoKEMetaData.getSystemName();

		// try to load version information
		Station station = SmokeUtils.getStation();

		DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
		if (dbSupport != null) {
			StationConfig details = dbSupport.stationConfigGet(station);
			if (details != null) {
				Version version = SmokeUtils.getDatabaseGlobal().versionGet(details.getCurrentVersionId());
				if (version != null) {
					versionString = " v" + version.getVersion();
				}
			}
		}

		title += versionString;

		title += " [IP -> " + Utils.getIPAddress() + "]";

		title += " [" + instanceStartTimeWindowId + "]";

		boolean availableNow = false;
		if (SmokeUtils.isConnectedToInternet()) {
			StationUpdateSchedule sus = SmokeUtils.getLatestUpdateScheduleForStation(null);
			// No schedule, or one that already has an updatedOn time, both count as up to date;
			// otherwise the scheduled version is shown with Available Now! or its planned time.
			if (sus == null) {
				title += " [Station Up To Date]";
			} else if (sus.getUpdatedOn() != null) {
				title += " [Station Up To Date]";
			} else {
				title += " [v" + sus.getVersion().getVersion();
				if (sus.isAvailable()) {
					title += " Available Now!]";
					availableNow = true;
				} else {
					title += " Available On " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(sus.getWhenToUpdate().getMillis()) + "]";
				}
			}

			if (availableNow) {
				// A null lastReminded means the popup has never been shown, so the first call with
				// an available update always shows it.
				if (lastReminded == null || lastReminded.plusMinutes(10).isBefore(new DateTime())) {
					JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>SolvitorBAE v" + sus.getVersion().getVersion() + " is available!<br><br>Please perform the update ASAP.<br><br>To do an update, go to the 'Help' menu and select 'Update " + SMoKEMetaData.getSystemName() + "...'</html>");
					lastReminded = new DateTime();
				}
			}
		}

		// These placeholders remain when no card-present account or default device is found.
		String ccGateway = "<UNKNOWN>";
		String ccaName = "<UNKNOWN>";
		String ccDevice = "<UNKNOWN>";
		CreditCardAccount cca = Processor.getCardPresentAccount();
		if (cca != null) {
			// The account's gateway id is used directly as an index into GATEWAYS, so it must lie
			// within that array's bounds.
			ccGateway = CreditCardProcessingConstants.GATEWAYS[cca.getGatewayId()];
			ccaName = cca.getName();
		}
		// The device name is looked up only when a station was loaded.
		if (station != null) {
			CreditCardDevice ccd = SMoKEMetaData.getDefaultCreditCardDeviceForStation();
			if (ccd != null) {
				ccDevice = ccd.getName();
			}
		}
		// This error text stays when there is no account or when its processing method is neither
		// 0 nor 1.
		String terminal = " - FAILED TO LOAD PROCESSING METHOD! CONTACT SUPPORT! ERR-CCP103";
		if (cca != null) {
			// processing method 1 is an EMV terminal, 0 is manual entry
			if (1 == cca.getProcessingMethod()) {
				terminal = "  on '" + ccDevice + "' EMV Terminal";
			} else if (0 == cca.getProcessingMethod()) {
				terminal = " - Manual Mode";
			}
		}

		// For an EMV account this yields a segment like [Gateway-Account  on 'Device' EMV
		// Terminal], with the two spaces coming from the terminal string.
		title += " [" + ccGateway + "-" + ccaName + terminal + "]";

		setTitle(title);
	}

}
