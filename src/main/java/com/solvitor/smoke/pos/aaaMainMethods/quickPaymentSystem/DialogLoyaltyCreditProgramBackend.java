/*
 * A Swing dashboard dialog for the point-of-sale system. It groups buttons for account and gift
 * card management, transaction lookup, daily totals, employee tasks, credit card tools, setup, the
 * beta program and locking. The constructor runs buildGUI and then setup. buildGUI creates the
 * content pane, the window listener, the employee-task buttons, and the beta and lock buttons.
 * setup disables features based on internet and payroll state, resolves the user, starts the
 * timeout thread and builds the remaining panels. Each button delegates to a protected method,
 * which mostly opens another dialog placed relative to this one and passes the user along.
 */
package com.solvitor.smoke.pos.aaaMainMethods.quickPaymentSystem;

import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportNew;
import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.aaaMainMethods.DialogAdminTools;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardContactInformation;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardPaymentCompareTool;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.ActiveWindowHolder;
import com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoList;
import com.solvitor.smoke.pos.data.threads.ThreadUserTimeout;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogTotalReport;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAdminToolsBetaProgram;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogCheckInternet;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessages;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificateId;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class DialogLoyaltyCreditProgramBackend extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -3221798472767444368L;
	/**
	 * Created in setup with the resolved user and run on its own thread, so it is only set once a
	 * non-null user is known.
	 */
	private ThreadUserTimeout threadTimeout = null;
	/**
	 * Set only when buildGUI finds no active window and installs a new ActiveWindowHolder itself;
	 * closeDashBoard then calls sessionStop(false) on a confirmed exit.
	 */
	private boolean killHeartbeatOnExit = false;
	private HBPanel contentPane;
	private HBButton btnReportIssueOr = new HBButton("Submit Issue Report");
	private HBButton btnMessagingSystem = new HBButton("View Messages");
	private HBButton btnViewIssues = new HBButton("View All Issues");
	private HBButton btnBetaProgram = new HBButton("Beta Program");

	private HBButton btnClockIn = new HBButton("Clock In");
	private HBButton btnClockOut = new HBButton("Clock Out");
	/**
	 * These panels are fields because buildGUI adds the employee buttons to panelEmployeeTasks
	 * before setup sizes the panel and attaches it to the content pane.
	 */
	private HBPanel panelTransactionTools = new HBPanel("Transaction Tools", true);
	private HBPanel panelCreditCardTools = new HBPanel("Credit Card Tools", true);
	private HBPanel panelEmployeeTasks = new HBPanel("Employee Tasks", true);
	/**
	 * buildGUI must run first: setup adds its panels to contentPane, which buildGUI creates, and a
	 * null pane would throw there.
	 */
	public DialogLoyaltyCreditProgramBackend(HBUser _user) {
		super(_user);
		buildGUI();

		// Setup should happen after GUI is built.
		setup();
	}

	private void setup() {
		// Without internet, only the issue-report, messaging and view-issues buttons are disabled;
		// the to-do list and transaction buttons stay usable.
		if (!SmokeUtils.isConnectedToInternet()) {
			btnReportIssueOr.setEnabled(false);
			btnMessagingSystem.setEnabled(false);
			btnViewIssues.setEnabled(false);
		}

		// When the payroll module is off, both clock buttons are relabelled and disabled rather
		// than hidden, so the employee panel keeps its layout.
		if (!PayrollModule.isActive()) {
			btnClockIn.setText("Clock In MODULE DEACTIVATED");
			btnClockOut.setText("Clock Out MODULE DEACTIVATED");
			btnClockIn.setEnabled(false);
			btnClockOut.setEnabled(false);
		}
		
		// A null user from the constructor is replaced by one from SystemAccess, keyed on this
		// class.
		if (user == null) {
			user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogLoyaltyCreditProgramBackend.class);
		}

		// If no user can be obtained, the whole JVM exits with status -1, so the code below and
		// every button handler can rely on a non-null user.
		if (user == null) {
			System.exit(-1);
		}

		threadTimeout = new ThreadUserTimeout(user);
		new Thread(threadTimeout).start();
		
		//Management Options
		HBPanel panelManagement = new HBPanel("Management",true);
		// All placement is absolute (null layouts) in three 421-wide columns at x = 21, 452 and
		// 883; 883 + 421 = 1304 fits the 1331-wide window. In the left column, Management sits at
		// y 23, Transaction Tools at 184 and Reporting at 345, each 11 pixels below the one above.
		panelManagement.setBounds(21, 23, 421, 150);
		contentPane.add(panelManagement);
		panelManagement.setLayout(null);
		
		//Management Options - View Member Button
		HBButton btnManageMembers = new HBButton("Manage Accounts");
		btnManageMembers.setBounds(21, 26, 379, 48);
		panelManagement.add(btnManageMembers);
		
		//Management Options - View Giftcard Button
		HBButton btnManageGiftCertificates = new HBButton("Manage Gift Cards");
		btnManageGiftCertificates.setBounds(21, 85, 379, 48);
		panelManagement.add(btnManageGiftCertificates);
		
		//Reporting Options
		HBPanel panelReporting = new HBPanel("Reporting",true);
		panelReporting.setLayout(null);
		panelReporting.setBounds(21, 345, 421, 91);
		contentPane.add(panelReporting);
		
		//Reporting Options - View Daily Totals Button
		HBButton btnViewDailyTotal = new HBButton("View Daily Total");
		btnViewDailyTotal.setBounds(21, 26, 379, 48);
		panelReporting.add(btnViewDailyTotal);
		
		// The panel is 390 tall for six 48-high buttons spaced 59 apart at y 26, 85, 144, 203, 262
		// and 321; the last ends at 369. Buttons 1, 2, 4, 5 and 6 are placed in buildGUI and the
		// to-do button here fills the 144 slot.
		panelEmployeeTasks.setLayout(null);
		panelEmployeeTasks.setBounds(452, 23, 421, 390);
		contentPane.add(panelEmployeeTasks);
		
		HBButton btnViewToDo = new HBButton("View To Do Lists");
		btnViewToDo.setBounds(21, 144, 379, 48);
		panelEmployeeTasks.add(btnViewToDo);
		btnViewToDo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewToDoLists();
			}
		});
		
		panelCreditCardTools.setLayout(null);
		// Starts at y 141, just below Basic Setup (y 82 to 130), which sits below the beta button
		// at y 23 in the same right column.
		panelCreditCardTools.setBounds(883, 141, 421, 208);
		contentPane.add(panelCreditCardTools);
		
		HBButton btnCreditCardBatchAnaysisTool = new HBButton("Credit Card Batch Anaylsis Tool");
		btnCreditCardBatchAnaysisTool.setBounds(21, 26, 379, 46);
		panelCreditCardTools.add(btnCreditCardBatchAnaysisTool);
		
		HBButton btnCreditCardinformation = new HBButton("Credit Card Help");
		btnCreditCardinformation.setBounds(21, 83, 379, 48);
		panelCreditCardTools.add(btnCreditCardinformation);
		
		HBButton btnCheckInternet = new HBButton("Check Internet");
		btnCheckInternet.setBounds(21, 142, 379, 46);
		panelCreditCardTools.add(btnCheckInternet);
		btnCheckInternet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkInternet();
			}
		});
		btnCreditCardinformation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				creditCardInformation();
			}
		});
		btnCreditCardBatchAnaysisTool.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				creditCardBatchAnalysisTool();
			}
		});
		
		panelTransactionTools.setLayout(null);
		panelTransactionTools.setBounds(21, 184, 421, 150);
		contentPane.add(panelTransactionTools);
		
		HBButton btnfindTransactionbyTransaction = new HBButton("Find Transaction By Transaction ID");
		btnfindTransactionbyTransaction.setBounds(21, 26, 379, 48);
		panelTransactionTools.add(btnfindTransactionbyTransaction);
		
		HBButton btnviewtransactions = new HBButton("View Transactions");
		btnviewtransactions.setBounds(21, 85, 379, 48);
		panelTransactionTools.add(btnviewtransactions);
		
		HBButton btnSetup = new HBButton("Basic Setup");
		btnSetup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				basicSetup();
			}
		});
		// Added straight to the content pane rather than a panel, so its bounds are window
		// coordinates in the right column.
		btnSetup.setBounds(883, 82, 421, 48);
		contentPane.add(btnSetup);
		btnviewtransactions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTransactions();
			}
		});
		btnfindTransactionbyTransaction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadTransactionByID();
			}
		});
		btnViewDailyTotal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewDailyTotal();
			}
		});
		btnManageGiftCertificates.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manageGiftCertificates();
			}
		});
		btnManageMembers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manageAccounts();
			}
		});
		
	}

	/**
	 * Only users SystemAccess reports as developers get the admin tools dialog; everyone else sees
	 * an error message instead.
	 */
	protected void basicSetup() {
		if (SystemAccess.userIsDev(user)) {
			DialogAdminTools d = new DialogAdminTools(user, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else 
		Utils.showMessageError("Contact Support for Setup Changes.");
		
	}

	private void buildGUI() {
		setTitle(SMoKEMetaData.getSystemName() + " Dashboard");
		setBounds(1, 1, 1331, 484);
		// When no active window exists yet, this dashboard installs the holder and takes
		// responsibility for stopping the session on exit.
		if (SmokeUtils.getActiveWindow() == null) {
			killHeartbeatOnExit = true;
			SmokeUtils.ACTIVE_WINDOW = new ActiveWindowHolder();
		}


		removeWindowListener();
		WindowListener wl = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Switching to DO_NOTHING_ON_CLOSE keeps the window open by default; it disappears
				// only when closeDashBoard hides it after the user confirms.
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				boolean cancelClosing = closeDashBoard();
				LOGGER.info("cancelClosing=" + cancelClosing);
				if (cancelClosing) {
					return;
				}
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			// Each activation runs the inherited windowFullyActivated hook and resets the cursor.
			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				windowFullyActivated();
				setDefaultCursor();
			}
		};

		addWindowListener(wl);

		// contentPane is assigned here and later used by setup to attach its panels.
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// These coordinates are relative to panelEmployeeTasks, which is only positioned and added
		// to the window in setup.
		btnReportIssueOr.setBounds(21, 262, 379, 48);
		panelEmployeeTasks.add(btnReportIssueOr);
		btnReportIssueOr.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reportBug();
			}
		});

		btnMessagingSystem.setBounds(21, 203, 379, 48);
		panelEmployeeTasks.add(btnMessagingSystem);
		btnMessagingSystem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewMessages();
			}
		});

		btnViewIssues.setBounds(21, 321, 379, 48);
		panelEmployeeTasks.add(btnViewIssues);
		btnViewIssues.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewIssues();
			}
		});

		btnClockOut.setBounds(21, 85, 379, 48);
		panelEmployeeTasks.add(btnClockOut);
		btnClockOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clockOut();
			}
		});

		btnClockIn.setBounds(21, 26, 379, 48);
		panelEmployeeTasks.add(btnClockIn);
		btnClockIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clockIn();
			}
		});

		btnBetaProgram.setBounds(883, 23, 421, 48);
		contentPane.add(btnBetaProgram);
		btnBetaProgram.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				betaProgram();
			}
		});
		
		// The lock button sits at the bottom of the right column; y 388 + 48 = 436 stays inside
		// the 484-high window.
		HBButton btnLock = new HBButton();
		btnLock.setButtonTypeLock();
		btnLock.setBounds(884, 388, 421, 48);
		contentPane.add(btnLock);
		btnLock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lockOut();
			}
		});

	}

	/**
	 * Opens the payment compare tool for the card-present account id defined on Processor.
	 */
	protected void creditCardBatchAnalysisTool() {
		DialogCreditCardPaymentCompareTool d = 
				new DialogCreditCardPaymentCompareTool(user, Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void betaProgram() {
		// The dialog opens for developers, or for any user when the store is in the beta program.
		// Otherwise an error is shown with the system name and contact email, using <br> line
		// breaks.
		if (!SystemAccess.userIsDev(user) && !SystemAccess.betaProgramAvailableForStore()) {
			Utils.showMessageError("Sorry, your store is not part of the " + SMoKEMetaData.getSystemName()
					+ " Beta Program.<br><br>Email " + SMoKEMetaData.getSystemEmail() + " if you are interested.");
		} else {
			DialogAdminToolsBetaProgram d = new DialogAdminToolsBetaProgram(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	protected void checkInternet() {
		DialogCheckInternet d = new DialogCheckInternet(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void creditCardInformation() {
		DialogCreditCardContactInformation d = new DialogCreditCardContactInformation(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void lockOut() {
		SmokeUtils.lockout(user);
	}

	protected void viewDailyTotal() {
		// The second argument is passed as null; what DialogTotalReport does with it is decided
		// inside that dialog.
		DialogTotalReport d = new DialogTotalReport(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setDefaultCursor() {
		Utils.setDefaultCursor(this);
	}

	protected void viewToDoLists() {
		// Resolves a user for the to-do dialog separately from the dashboard user; if none is
		// returned, nothing opens.
		HBUser userForToDoLists = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogToDoList.class);
		if(null != userForToDoLists) {
			DialogToDoList d = new DialogToDoList(userForToDoLists);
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

	protected void loadTransactionByID() {
		DialogIntegerInput d = new DialogIntegerInput(user, "What is the transaction number?");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The entered number is read once setVisible returns. A null result means no number was
		// given and nothing else happens. For example, entering 42 with no matching transaction
		// shows "Could not find transaction #42".
		Integer i = d.getInputtedInteger();
		if (i != null) {
			Transaction trans = SmokeUtils.getTransactionById(i);
			if (null != trans) {
				DialogTransactionViewer d2 = new DialogTransactionViewer(user, trans);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, "Could not find transaction #" + i);
			}
		}
	}

	protected void viewIssues() {
		MiscFunctions.viewIssues(user);
	}

	protected void viewMessages() {
		// Like the to-do lists, messages use a user resolved for DialogMessages, and nothing opens
		// when that user is null.
		HBUser userForMessages = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogMessages.class);
		if(null != userForMessages) {
			DialogMessages d = new DialogMessages(userForMessages);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	protected void viewTransactions() {
		DialogTransactions dialog = new DialogTransactions(user, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	protected void reportBug() {
		// Any exception from resolving the user or building the report dialog is caught, and its
		// message is shown in a plain message box.
		try {
			HBUser userForDialog = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogIssueReportNew.class);
			if(null != userForDialog) {
				// Passes this window, false, the resolved user, this dialog's hash code and its
				// simple class name to the report dialog.
				DialogIssueReportNew d = new DialogIssueReportNew(this, false, userForDialog, hashCode(),
						getClass().getSimpleName());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	protected void manageGiftCertificates() {
		DialogGiftCertificateId d = new DialogGiftCertificateId(user, null, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void manageAccounts() {
		MiscFunctions.accountFinderView(user);
	}

	public boolean closeDashBoard() {
		// Returns true when the exit should be cancelled. Any answer other than Yes, including
		// closing the confirm box, keeps the dashboard open.
		boolean cancelClosing = false;
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to exit the " + SMoKEMetaData.getSystemName() + " Dashboard?",
				"Exit?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			// The session is stopped only when this dashboard created the active window holder;
			// either way, a confirmed exit hides the window.
			if (killHeartbeatOnExit) {
				SmokeUtils.sessionStop(false);
			}
			setVisible(false);
		} else {
			cancelClosing = true;
		}
		return cancelClosing;
	}
}
