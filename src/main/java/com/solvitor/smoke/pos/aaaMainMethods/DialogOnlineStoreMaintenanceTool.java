/*
 * Runs an online store orders screen in a fixed-size frame, with side buttons that open issue,
 * message, to-do, marketplace, dashboard, support and SMS tools. The constructor must run in
 * order: setupVariables resolves the user on the splash screen, buildGUI lays out the components
 * at absolute positions and wires their listeners, and setupGUI starts background threads,
 * initialises the orders panel and closes the splash. On a main station with SMS sending enabled,
 * a notifier thread reports through smsUpdate to a blinker thread, which calls back
 * updateSMSButton. Closing after confirmation, or endSession, stops the started threads through a
 * shutting-down task.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportNew;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogMarketplace;
import com.solvitor.modules.onlineStoreModule.gui.orders.PanelOnlineStoreOrders;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSButtonVariables;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSButtonBlinker;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSNotifier;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackUpdateTitle;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoList;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.threads.ThreadContainer;
import com.solvitor.smoke.pos.data.threads.ThreadHeartbeat;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;
import com.solvitor.smoke.pos.data.threads.ThreadUserTimeout;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogDevSupport;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessages;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskShuttingDown;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Main Dashboard/Controller and active window
 */
public class DialogOnlineStoreMaintenanceTool extends JFrame implements CallbackThreadSMSStats, CallbackThreadSMSButtonUpdater, CallbackUpdateTitle {

	private static final long serialVersionUID = -8543575642634441760L;

	/**
	 * Set true only as the last step of the constructor and reported through isFullyLoaded, so
	 * callers can tell whether construction finished.
	 */
	private boolean fullyLoaded = false;

	/**
	 * Starts in stand-alone mode, so a missing user ends the process instead of throwing; any
	 * ExceptionSmokeBasic from the constructor is shown as an error message.
	 */
	public static void main(String... args) {
		HBUser user = SystemAccess.getKosta();
		try {
			DialogOnlineStoreMaintenanceTool d = new DialogOnlineStoreMaintenanceTool(user, true);
			d.setVisible(true);

		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	private static final Logger LOGGER = LogManager.getLogger();

	private HBUser user = null;
	private ThreadUserTimeout threadUserTimeout = null;
	/**
	 * Created with this frame as its callback, but only started in stand-alone mode; updateTitle
	 * forwards to it whenever the field is non-null.
	 */
	private ThreadUpdateTitleAndCheckForUpdates threadUpdateTitleAndCheckForUpdates = new ThreadUpdateTitleAndCheckForUpdates(this);
	/**
	 * Both SMS threads stay null unless SMS sending is enabled and this station is the main
	 * station.
	 */
	private ThreadSMSNotifier threadSMSNotifier = null;
	private ThreadSMSButtonBlinker threadSMSButtonBlinker = null;

	private PanelOnlineStoreOrders panelOnlineStore = null;

	/**
	 * When true, card processors are loaded, the timeout and title threads are started, and a
	 * missing user exits the process; when false, a missing user throws instead.
	 */
	private boolean standAlone = true;
	private SplashScreen splash = new SplashScreen();
	/**
	 * True only when this frame created the active window holder, so only that frame stops the
	 * session on close.
	 */
	private boolean killHeartbeatOnExit = false;

	private HBPanel contentPane;

	// Buttons
	private HBButton btnSolvitorBAEMarketplace = new HBButton(SMoKEMetaData.getSystemName() + "<br>Marketplace");
	private HBButton btnReportIssueOr = new HBButton("<html><center>Report Issue/<br>Suggest Enhancement</html>");
	private HBButton btnMessagingSystem = new HBButton("View Messages");
	private HBButton btnViewIssues = new HBButton("View All Issues");
	private HBButton btnViewCheckSMS = new HBButton("TORO<br>SMS");

	/**
	 * The order matters: setup reads user.getName(), so setupVariables must resolve the user
	 * first, and setupGUI calls panelOnlineStore.setUser, so buildGUI must create the panel before
	 * it.
	 */
	public DialogOnlineStoreMaintenanceTool(HBUser user, boolean standAlone) throws ExceptionSmokeBasic {
		this.standAlone = standAlone;
		setupVariables();
		buildGUI();
		setupGUI();
		// Runs after the interface is ready but before the frame is marked fully loaded.
		MiscFunctions.checkSMSCampaignRegistry();
		this.fullyLoaded = true;
	}

	private void setupGUI() {
		splash.setTask("Setting up " + SMoKEMetaData.getSystemName() + " Online Store Kiosk...");
		setup();
		panelOnlineStore.setUser(this.user);
		panelOnlineStore.init();

		// Both checks must pass to start the SMS threads; otherwise the SMS button keeps its
		// initial text and smsUpdate callbacks are never produced here.
		if (SMSReady.checkModuleMessageSending()) {
			splash.setTask("Starting SMS Module...");

			Station station = SmokeUtils.getStation();

			if (station != null && station.isMainStation()) {
				this.threadSMSNotifier = new ThreadSMSNotifier(this);
				Thread tSMSNotifier = new Thread(threadSMSNotifier);
				// The thread is named after its runnable so it can be identified among running
				// threads.
				tSMSNotifier.setName(threadSMSNotifier.getThreadName());
				tSMSNotifier.start();

				this.threadSMSButtonBlinker = new ThreadSMSButtonBlinker(this);
				Thread tSMSButtonBlinker = new Thread(threadSMSButtonBlinker);
				tSMSButtonBlinker.setName(threadSMSButtonBlinker.getThreadName());
				tSMSButtonBlinker.start();
			}
		}

		// Reached whether or not the SMS module started, so the splash is always closed once setup
		// succeeds.
		this.splash.setComplete();
	}

	private void setupVariables() throws ExceptionSmokeBasic {
		splash.setTask("Welcome to " + SMoKEMetaData.getSystemName() + " Online Store Kiosk!");
		try {
			// Pauses 1.5 seconds so the welcome text stays readable; an interrupt is printed and
			// start-up continues.
			Thread.sleep(1500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// The field is still null at this point, so the user comes from SystemAccess without
		// clock-in prompts.
		if (user == null) {
			user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogAdminTools.class);
		}

		// With no user, the message is shown for 4 seconds, then an embedded frame throws to its
		// caller while a stand-alone one exits with status -1.
		if (user == null) {
			splash.setTask("Must login to access these tools.");
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (!standAlone) {
				throw new ExceptionSmokeBasic("Must have a user set.");
			} else {
				System.exit(-1);
			}
		} else {
			this.user = user;
		}

		splash.setTask("Building User Interface...");
	}

	private void setup() {
		setResizable(false);

		// When offline, card processors are skipped and the four internet-backed buttons are
		// disabled; to-do, dashboard, lock, update and SMS buttons stay usable.
		if (SmokeUtils.isConnectedToInternet()) {
			if (standAlone && SMoKEMetaData.useInternalCreditCardProcessing() && SmokeUtils.isConnectedToInternet()) {
				try {
					splash.setTask("Initializing connection to Credit Card Processors...");
					// A failure here is printed and ignored so the screen still opens without card
					// processing.
					Processor.reload();
					splash.setTask("Credit Card Processors are ready...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			this.btnSolvitorBAEMarketplace.setEnabled(false);
			this.btnReportIssueOr.setEnabled(false);
			this.btnMessagingSystem.setEnabled(false);
			this.btnViewIssues.setEnabled(false);
		}

		// These are the two threads endSession stops; embedded frames never start them.
		if (standAlone) {
			this.threadUserTimeout = new ThreadUserTimeout(user);
			new Thread(this.threadUserTimeout).start();
			new Thread(this.threadUpdateTitleAndCheckForUpdates).start();
		}

		splash.setTask("Setting up access for " + user.getName() + "...");
		// The support button is shown only in these cases; zSupport still checks the developer
		// flag again with its own prompted user.
		boolean isSMoKEorKosta = SystemAccess.isSMoKEManayunk() || SystemAccess.userIsDev(user);

		this.btnSupport.setVisible(isSMoKEorKosta);
	}

	/**
	 * Field initialisers run before the constructor body, so this button exists before buildGUI
	 * and setup use it.
	 */
	HBButton btnSupport = new HBButton("<html><center>SUPPORT<br>Do NOT Click</html>");

	private void buildGUI() {
		setTitle(SMoKEMetaData.getSystemName() + " Dashboard");
		// The fixed size matches the absolute positions below: the order panel ends at x 6+1868 =
		// 1874, the same right edge as the lock button at 1753+121.
		setBounds(1, 1, 1900, 1000);

		// A holder is registered only when none exists, and the flag remembers that this frame
		// owns it.
		if (SmokeUtils.getActiveWindow() == null) {
			killHeartbeatOnExit = true;
			SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
		}

		WindowListener wl = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// JFrame applies its default close operation after listeners run, so switching to
				// DO_NOTHING here keeps the frame open when the user cancels; on confirm
				// closeDashBoard hides it itself.
				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				boolean cancelClosing = closeDashBoard();
				DialogOnlineStoreMaintenanceTool.LOGGER.info("cancelClosing=" + cancelClosing);
				if (cancelClosing) {
					return;
				}
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				// Resets the cursor every time the frame becomes active again.
				setDefaultCursor();
			}

		};
		addWindowListener(wl);

		contentPane = new HBPanel(new Object());
		// A null layout makes every setBounds call below an absolute pixel position.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		btnReportIssueOr.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reportBug();
			}
		});

		panelOnlineStore = new PanelOnlineStoreOrders(703);
		// The panel spans y 6 to 706, so the button rows start just below it at y 717.
		panelOnlineStore.setBounds(6, 6, 1868, 700);
		contentPane.add(panelOnlineStore);
		panelOnlineStore.setLayout(null);

		btnReportIssueOr.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnReportIssueOr.setBounds(16, 763, 179, 54);
		contentPane.add(btnReportIssueOr);

		// Messages
		btnMessagingSystem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				viewMessages();
			}
		});

		btnMessagingSystem.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnMessagingSystem.setBounds(16, 828, 179, 35);
		contentPane.add(btnMessagingSystem);

		// View All Issues
		btnViewIssues.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				viewIssues();
			}
		});

		btnViewIssues.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnViewIssues.setBounds(16, 717, 179, 35);
		contentPane.add(btnViewIssues);

		btnSupport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				zSupport();
			}
		});

		btnSupport.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnSupport.setBounds(1753, 762, 121, 54);
		contentPane.add(btnSupport);

		HBButton btnViewToDo = new HBButton("View To Do Lists");
		btnViewToDo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				viewToDoLists();
			}
		});

		btnViewToDo.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnViewToDo.setBounds(16, 874, 179, 35);
		contentPane.add(btnViewToDo);

		btnSolvitorBAEMarketplace.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				marketplace();
			}
		});
		// Marketplace covers x 205 to 384 and the SMS button starts at 394, a 10 pixel gap.
		btnSolvitorBAEMarketplace.setBounds(205, 717, 179, 100);
		contentPane.add(btnSolvitorBAEMarketplace);

		HBButton btnLock = new HBButton();
		btnLock.setButtonTypeLock();
		btnLock.setBounds(1753, 828, 121, 120);
		contentPane.add(btnLock);

		HBButton btnDashboard = new HBButton(SMoKEMetaData.getSystemName() + "<br>Dashboard");
		btnDashboard.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dashboard();
			}
		});
		// Spans x 205 to 1743, leaving 10 pixels before the support and lock column at 1753.
		btnDashboard.setBounds(205, 828, 1538, 120);
		contentPane.add(btnDashboard);

		HBButton btnUpdateToro = new HBButton("Update Toro");
		btnUpdateToro.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateToro();
			}
		});

		btnUpdateToro.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnUpdateToro.setBounds(16, 920, 179, 28);
		contentPane.add(btnUpdateToro);

		btnViewCheckSMS.setBounds(394, 717, 179, 100);
		contentPane.add(btnViewCheckSMS);
		// Text, colour, visibility and action command of this button are replaced later by
		// updateSMSButton.
		btnViewCheckSMS.setFontSize(16);

		btnViewCheckSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the action command set by the last updateSMSButton call, so what opens
				// depends on the most recent blinker update.
				MiscFunctions.viewTextMessages(user, e.getActionCommand());
			}
		});

		btnLock.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				lockOut();
			}
		});

	}

	protected void updateToro() {
		// A separate user is requested for this action; a null result means nothing is updated.
		HBUser user = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);

		if (user != null) {
			ThreadHeartbeat.updateSolvitorBAESystem(user, this);
		}
	}

	protected void dashboard() {
		// Opens the admin tools embedded, with standAlone false, for the frame's user.
		DialogAdminTools d = new DialogAdminTools(user, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	private void lockOut() {
		SmokeUtils.lockout(user);
	}

	private void setDefaultCursor() {
		Utils.setDefaultCursor(this);
	}

	private void marketplace() {
		DialogMarketplace d = new DialogMarketplace(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	private void viewToDoLists() {
		// Each tool asks for a user checked against its own dialog class; a null user means no
		// dialog opens.
		HBUser userForToDoLists = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogToDoList.class);

		if (null != userForToDoLists) {
			DialogToDoList d = new DialogToDoList(userForToDoLists);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	private void zSupport() {
		HBUser u = SystemAccess.getUser(SystemAccess.getAccessFunctionId(DialogDevSupport.class));

		// Both a resolved user and the developer flag are needed; anything else only shows a
		// message box.
		if (u != null && SystemAccess.userIsDev(u)) {
			DialogDevSupport d = new DialogDevSupport(u);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Why did you do that?" + "\n\n" + "Call Dimitri and tell him you put your hand in the cookie jar.");
		}
	}

	private void viewIssues() {
		MiscFunctions.viewIssues(user);
	}

	private void viewMessages() {
		HBUser userForMessages = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogMessages.class);

		if (null != userForMessages) {
			DialogMessages d = new DialogMessages(userForMessages);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	private void reportBug() {
		try {
			HBUser userForDialog = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogIssueReportNew.class);

			if (null != userForDialog) {
				// The frame's hash code and simple class name identify the screen the report came
				// from; any exception from the lookup or the dialog is shown as a message.
				DialogIssueReportNew d = new DialogIssueReportNew(null, false, user, hashCode(), this.getClass().getSimpleName());
				d.setLocationRelativeTo(this);

				d.setVisible(true);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Returns true when the exit is cancelled; answering No or closing the prompt gives a result
	 * other than YES_OPTION, e.g. CLOSED_OPTION (-1), so both cancel.
	 */
	public boolean closeDashBoard() {
		boolean cancelClosing = false;

		int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to exit the " + SMoKEMetaData.getSystemName() + " Dashboard?", "Exit?",
				JOptionPane.YES_NO_OPTION);

		if (result == JOptionPane.YES_OPTION) {
			if (killHeartbeatOnExit) {
				// The session is stopped only when this frame registered the active window holder.
				SmokeUtils.sessionStop(false);
			}

			// Only the SMS threads are handed to the shutdown task here; the timeout and title
			// threads are handled by endSession.
			ThreadContainer tc = new ThreadContainer();
			tc.addThread(threadSMSNotifier);
			tc.addThread(threadSMSButtonBlinker);

			TaskShuttingDown task = new TaskShuttingDown(tc, null);
			DialogProgressBar d = new DialogProgressBar(null, task);
			d.setLocationRelativeTo(this);
			// The progress dialog is shown before the frame is hidden.
			d.setVisible(true);

			this.setVisible(false);
		} else {
			cancelClosing = true;
		}

		return cancelClosing;
	}

	@Override
	public void smsUpdate(Color colorOn, Color colorOff, int unreadCount, DateTime nextSmsMessageCheck) {
		// Values are forwarded only while the blinker reports it is still running, so updates
		// arriving after it stops are dropped.
		if (this.threadSMSButtonBlinker.stillDoingThangs()) {
			this.threadSMSButtonBlinker.setValues(colorOn, colorOff, unreadCount, nextSmsMessageCheck);
		}
	}

	@Override
	public void updateSMSButton(SMSButtonVariables bv) {
		// Called back by the blinker to apply colour, text, action command and visibility to the
		// SMS button.
		this.btnViewCheckSMS.setBackground(bv.getButtonColorForBlinking());
		this.btnViewCheckSMS.setText(bv.getButtonText());
		this.btnViewCheckSMS.setActionCommand(bv.getButtonActionCommand());

		this.btnViewCheckSMS.setVisible(bv.isVisible());
	}

	@Override
	public boolean isFullyLoaded() {
		return this.fullyLoaded;
	}

	@Override
	public boolean isTransactionInProcess() {
		// Always false, as this screen never runs a transaction.
		return false;
	}

	@Override
	public void updateTitle(boolean reloadEverything) {
		// Forwarding goes through the title thread object, which exists from construction onwards.
		if (this.threadUpdateTitleAndCheckForUpdates != null) {
			this.threadUpdateTitleAndCheckForUpdates.updateTitle(reloadEverything);
		}
	}

	@Override
	public void endSession(boolean showProgressBar) {
		ThreadContainer tc = new ThreadContainer();
		tc.addThread(threadUserTimeout);
		tc.addThread(threadUpdateTitleAndCheckForUpdates);

		TaskShuttingDown task = new TaskShuttingDown(tc, null);

		// Without a progress bar the shutdown task runs synchronously on the calling thread.
		if (showProgressBar) {
			DialogProgressBar d = new DialogProgressBar(null, task);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			task.run();
		}

	}
}
