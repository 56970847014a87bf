/*
 * Builds the wholesale module's main menu dialog: a fixed grid of buttons whose listeners each
 * open another wholesale dialog over this one and pass it the current user. The constructor always
 * runs buildGUI, and runs setupGUI behind a splash screen only when a user is given or the dialog
 * runs stand alone; fullyLoaded becomes true only after these steps. Stand-alone setup also finds
 * a user if none was passed, starts a user-timeout thread and a title/update thread, and may
 * reload credit card processors. endSession later hands those same two threads to a shutdown task.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.data.callbacks.CallbackUpdateTitle;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.threads.ThreadContainer;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;
import com.solvitor.smoke.pos.data.threads.ThreadUserTimeout;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP.DialogDDRPStatusWholesaleAccounts;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskShuttingDown;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.main.DialogSolvitorBAEDistributorBackend;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DialogWholesaleModuleMain extends SMoKEDialogWithEscape implements CallbackUpdateTitle
{
	/**
	 * Runs the dialog stand alone with a user from SystemAccess, so the splash, both background
	 * threads and the processor check all run.
	 */
	public static void main(String ... args)
	{
		DialogWholesaleModuleMain d = new DialogWholesaleModuleMain(SystemAccess.getKosta(), true);
		d.setVisible(true);
	}//end main()
	
	//###################################################################################################
	//# instance members
	//###################################################################################################
	protected SplashScreen splash = null;
	private static final long serialVersionUID = -3572129841397635823L;
	/**
	 * Stays false while the splash and setup steps run, and is reported by isFullyLoaded.
	 */
	private boolean fullyLoaded = false;
	/**
	 * Kept as a field, unlike the other buttons, so setupGUI can show it only in stand-alone mode.
	 */
	private HBButton btnReceiving = new HBButton("Receiving");
	/**
	 * Both thread fields are set only in stand-alone mode and stay null otherwise; updateTitle
	 * checks for null, and endSession passes them on as they are.
	 */
	private ThreadUserTimeout threadUserTimeout = null;
	private ThreadUpdateTitleAndCheckForUpdates threadUpdateTitleAndCheckForUpdates = null;
	
	//###################################################################################################
	//# constructors
	//###################################################################################################
	public DialogWholesaleModuleMain(HBUser user, boolean standAlone)
	{
		super(user);
		
		//a splash screen is only shown when there is a user or when running stand alone
		if(user != null || standAlone)
		{
			// The splash exists only on this path, so setupGUI, which writes to it, must only be
			// called under this same condition.
			this.splash = new SplashScreen();
			
			this.splash.setTask("Welcome to TORO Wholesale!");
			// Keeps the welcome message visible for one second; an interrupt is printed and
			// ignored.
			try{Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
			
			this.splash.setTask("Building User Interface...");
		}
		
		// Runs in every case, so the buttons exist even when setup is skipped (no user and not
		// stand alone).
		this.buildGUI(); //GET GUI ITEMS READY
		
		if(user != null || standAlone) 
		{
			this.splash.setTask("Setting up TORO Wholesale...");
			this.setupGUI(standAlone);
			this.splash.setComplete();
		}
		// Set even when setup was skipped, so fullyLoaded only means the constructor has finished.
		this.fullyLoaded = true;
	}//end primary constructor()
	
	private void setupGUI(boolean standAlone)
	{
		this.btnReceiving.setVisible(standAlone);
		
		// Given the constructor's condition, a null user can only reach this point in stand-alone
		// mode; a user is then looked up without a clock-in prompt.
		if(this.user == null)
		{
			this.user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogWholesaleModuleMain.class);
		}
		
		if(this.user == null)
		{
			// The message stays up for four seconds; only stand-alone mode then exits with -1,
			// otherwise setup goes on with a null user.
			this.splash.setTask("Must login to access these tools.");
			try{Thread.sleep(4000);} catch (InterruptedException e) {e.printStackTrace();}
			
			//only exit when running stand alone
			if(standAlone)
			{
				System.exit(-1);
			}
		}
		
		//these are only needed in standAlone mode...
		if(standAlone)
		{
			// The timeout thread gets the resolved user, and the update thread gets this dialog as
			// its CallbackUpdateTitle target.
			this.threadUserTimeout = new ThreadUserTimeout(this.user);
			this.threadUpdateTitleAndCheckForUpdates = new ThreadUpdateTitleAndCheckForUpdates(this);
			
			// Each runnable gets its own new thread, and the field references are kept so
			// endSession can shut them down.
			new Thread(this.threadUserTimeout).start();
			new Thread(this.threadUpdateTitleAndCheckForUpdates).start();
			
			//the internet connection test is done before checking config settings
			boolean connectionTest = SmokeUtils.isConnectedToInternet();
			boolean hasInternetConnection = connectionTest;
			
			//CHECK INTERNAL CREDIT CARD PROCESSING...
			if(hasInternetConnection && SMoKEMetaData.useInternalCreditCardProcessing())
			{
				connectionTest = SmokeUtils.isConnectedToInternet();
				if(connectionTest)
				{
					try 
					{
						this.splash.setTask("Initializing connection to Credit Card Processors...");
						Processor.reload();
						this.splash.setTask("Credit Card Processors are ready...");
					}
					catch (Exception e){e.printStackTrace();}
				}
			}
		}//end standAlone...
	}//end setupGUI()
	
	private void buildGUI()
	{
		this.setTitle("Wholesale Module");
		this.setBounds(100, 100, 1154, 425);
		
		HBPanel contentPanel = new HBPanel(new Object());
		// With no layout manager, each button's setBounds alone fixes its place; the 288x73
		// buttons sit in columns at x 30 and 425, and rows at y 28, 112 and 196.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}});
		// Close calls the inherited close() rather than ending the session itself.
		btnClose.setBounds(820, 280, 288, 73);
		contentPanel.add(btnClose);
		
		HBButton btnWholesaleOrders = new HBButton("View Invoices");
		btnWholesaleOrders.setBounds(30, 28, 288, 73);
		contentPanel.add(btnWholesaleOrders);
		
		HBButton btncreateNewinvoice = new HBButton("Create New<br>Invoice");
		btncreateNewinvoice.setBounds(30, 112, 288, 73);
		contentPanel.add(btncreateNewinvoice);
		
		HBButton btnwholesaleaccounts = new HBButton("Wholesale<br>Accounts");
		btnwholesaleaccounts.setBounds(425, 28, 288, 73);
		contentPanel.add(btnwholesaleaccounts);
		
		HBButton btncreateNewinvoice_1 = new HBButton("Payments");
		btncreateNewinvoice_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				viewPayments();
			}});
		btncreateNewinvoice_1.setBounds(425, 196, 288, 73);
		contentPanel.add(btncreateNewinvoice_1);
		
		HBButton btnwholesaleaccounts_1 = new HBButton("Account Status");
		btnwholesaleaccounts_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				viewAccountStatus();
			}});
		btnwholesaleaccounts_1.setBounds(425, 112, 288, 73);
		contentPanel.add(btnwholesaleaccounts_1);
		
		HBButton btnSettings = new HBButton("Settings");
		btnSettings.setFontSize(16);
		btnSettings.setButtonTypeSettings();
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				setupWholesaleModule();
			}});
		// Square 73x73 settings button at the top right, beside Receiving.
		btnSettings.setBounds(1021, 28, 73, 73);
		contentPanel.add(btnSettings);
		
		this.btnReceiving.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				receiving();
			}});
		this.btnReceiving.setFontSize(16);
		this.btnReceiving.setBounds(820, 28, 191, 73);
		contentPanel.add(this.btnReceiving);
		
		HBButton btncreateNewinvoice_1_1 = new HBButton("Reporting");
		btncreateNewinvoice_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				reporting();
			}});
		btncreateNewinvoice_1_1.setBounds(30, 196, 288, 73);
		contentPanel.add(btncreateNewinvoice_1_1);
		
		// These listeners are attached after the buttons are added, which is fine because they
		// only fire on a click.
		btncreateNewinvoice.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) 
		{
			createNewWholesaleInvoice();
		}});
		
		btnWholesaleOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				viewWholesaleOrders();
			}});
		
		btnwholesaleaccounts.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) 
		{
			viewWholesaleAccounts();
		}});
	}//end buildGUI()

	//###################################################################################################
	//# methods
	//###################################################################################################
	protected void reporting() 
	{
		// Like each handler below, this one creates the target dialog with the current user,
		// centres it on this window and shows it.
		DialogWholesaleReport_Main d = new DialogWholesaleReport_Main(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	protected void receiving()
	{
		DialogSolvitorBAEDistributorBackend d = new DialogSolvitorBAEDistributorBackend(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}//end receiving()

	protected void setupWholesaleModule()
	{
		DialogWholesaleModuleSettings d = new DialogWholesaleModuleSettings(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}//end setupWholesaleModule()

	protected void viewPayments() 
	{
		// The account picker runs first, and nothing opens when it yields null.
		WholesaleAccount wa = this.selectWholesaleAccount();
		if(wa != null)
		{
			DialogWholesalePayments d = new DialogWholesalePayments(this.user, wa);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}//end viewPayments()
	
	private WholesaleAccount selectWholesaleAccount()
	{
		// Differs from viewWholesaleAccounts only in the third argument (true here), and its
		// result is read as soon as setVisible returns, so this depends on the dialog blocking
		// until a choice is made.
		DialogWholesaleAccountManagement d = new DialogWholesaleAccountManagement(this.user, null, true, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		return d.getWholesaleAccount();
	}//end selectWholesaleAccount()
	
	protected void viewAccountStatus() 
	{
		// Same select-then-open flow as viewPayments, but it opens the transactions dialog for the
		// chosen account.
		WholesaleAccount wa = this.selectWholesaleAccount();
		if(wa != null)
		{
			DialogWholesaleTransactions d = new DialogWholesaleTransactions(this.user, wa);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}//end viewAccountStatus()
	
	protected void viewWholesaleAccountDDRPStatus()
	{
		DialogDDRPStatusWholesaleAccounts d = new DialogDDRPStatusWholesaleAccounts(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}//end viewWholesaleAccountDDRPStatus()
	
	protected void viewWholesaleAccounts()
	{
		// Opens account management for browsing; no account is read back afterwards.
		DialogWholesaleAccountManagement d = new DialogWholesaleAccountManagement(this.user, null, false, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}//end viewWholesaleAccounts()
	
	protected void viewWholesaleOrders()
	{
		DialogWholesaleInventoryInvoiceViewer d = new DialogWholesaleInventoryInvoiceViewer(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}//end viewWholesaleOrders()

	protected void createNewWholesaleInvoice()
	{
		// When the permission result is false, processFailure gets the final say, and its boolean
		// replaces the denial.
		HBAccess access = SystemAccess.allowed(134, this.user);
		boolean allow = access.isTrue();
		if(!allow)
		{
			allow = HBAccess.processFailure(access);
		}
		
		if(allow)
		{
			// The invoice editor opens only if the database returns at least one account for the
			// true flag; the message below treats this as the active accounts.
			if(SmokeUtils.getDB().getWholesaleAccounts(true).size() > 0)
			{
				// Both trailing arguments are null, so the editor starts with no account or
				// invoice preset.
				DialogWholesaleInvoiceEditor d = new DialogWholesaleInvoiceEditor(this.user, null, null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "<html>There are no Wholesale Accounts set to active or you haven't created any yet.<br><br>Create a Wholesale Account so you can create an invoice.</html>");
			}
		}//end allow
	}//end createNewWholesaleInvoice()

	//###################################################################################################
	//# overrides from super class...
	//###################################################################################################
	public boolean isFullyLoaded()
	{
		// True only after the constructor has finished its splash and setup steps.
		return this.fullyLoaded;
	}//end isFullyLoaded()
	
	public boolean isTransactionInProcess() 
	{
		// Always false; this menu never holds a transaction open.
		return false;
	}//end isTransactionInProcess()

	@Override//from the interface CallbackUpdateTitle
	public void updateTitle(boolean reloadEverything) 
	{
		// Outside stand-alone mode no update thread exists, so a title update does nothing.
		if(this.threadUpdateTitleAndCheckForUpdates != null)
		{
			this.threadUpdateTitleAndCheckForUpdates.updateTitle(reloadEverything);
		}
	}//end updateTitle()
	
	@Override
	public void endSession(boolean showWindow) 
	{
		// Both thread fields go into the container, even though they are null when the dialog did
		// not run stand alone.
		ThreadContainer tc = new ThreadContainer();
		tc.addThread(this.threadUserTimeout);
		tc.addThread(this.threadUpdateTitleAndCheckForUpdates);
		
		TaskShuttingDown task = new TaskShuttingDown(tc, null);
		
		// With a window, the task runs under a progress dialog placed over this one; without one,
		// it runs directly on the calling thread before endSession returns.
		if(showWindow)
		{
			DialogProgressBar d = new DialogProgressBar(null, task);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else
		{
			task.run();
		}
	}//end endSession()
}//end class DialogWholesaleModuleMain
