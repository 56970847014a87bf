package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.instagramModule.data.ThreadInstagram;
import com.solvitor.modules.instagramModule.data.ThreadInstagramScheduledPoster;
import com.solvitor.modules.onlineStoreModule.gui.ThreadOnlineStoreOrderNotification;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSButtonBlinker;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSNotifier;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.SolvitorBAECashDrawerSuper;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgramCustomerData;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResult;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.threads.ThreadClock;
import com.solvitor.smoke.pos.data.threads.ThreadReporting;
import com.solvitor.smoke.pos.data.threads.ThreadTimedActions;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateCostProfitOnTransactions;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.commission.ThreadCommission;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.masterDatabase.tasks.ThreadUploadLocalDetailsToMasterDatabase;
import java.util.HashMap;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Start value for warningsUntilForceIsMandatory.
     */
    private static final int AMOUNT_OF_WARNINGS = 5;
    private int warningsUntilForceIsMandatory = AMOUNT_OF_WARNINGS;

    //flag used to know drawer open or closed status
    //transactions are allowed without a warning while this is 0
    private int drawerOpenedOrClosed = 0;

    //local db reference to DatabaseAccessLocal
    public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");

    //map used to track survey results saved for this transaction
    private HashMap<Integer, SurveyResult> surveyResultIdsSavedForThisTransaction = new HashMap<Integer, SurveyResult>();

    //HBUser flag for user who made the cigar sale during transaction
    private HBUser cigarSalesPerson = null;

    //HBUser flag for user who built the hookah during transaction
    private HBUser hookahBuilder = null;

    //String flag for the age label of this transaction
    private String AGE_LABEL = "";

    //HBAccount account flag used to track transaction
    //if an account is linked to the transaction
    private HBAccount account = null;

    //flag used to set if this is a tax exempt transaction
    private TaxExemptTransactionDetails taxExemptTransactionDetails = null;

    //trace id
    private Integer traceId = null;

    //ID scan details (birthday) of the customer
    private IDScanResult birthday = null;

    //temporary tab
    private Tab tempTab = null;

    /* MAIN SCREEN */
    private static MainTouchScreen MAIN_FRAME = null;

    /* THREADS */
    private ThreadTimedActions threadTimedActions = null;
    private ThreadClock threadClock = null;
    private ThreadReporting threadReporting = null;
    private ThreadCommission threadCommission = null;
    private ThreadUploadLocalDetailsToMasterDatabase threadUploadLocalDetailsToMasterDatabase = null;
    private ThreadSMSNotifier threadSMSNotifier = null;
    private ThreadSMSButtonBlinker threadSMSButtonBlinker = null;
    private ThreadInstagram threadInstagram = null;
    private ThreadInstagramScheduledPoster threadInstagramScheduler = null;
    private ThreadUpdateCostProfitOnTransactions threadTransactionCostProfit = null;
    private ThreadUpdateTitleAndCheckForUpdates threadUpdateTitleAndCheckForUpdates = null;
    private ThreadOnlineStoreOrderNotification threadOnlineStoreOrderNotification = null;

    protected SplashScreen splash = null;
    private boolean fullyLoaded = false;

    public MainFunctionsTS(SplashScreen splash, MainTouchScreen mainFrame, HBUser userWhoStartedBAE) {
        this.splash = splash;

        LOGGER.info("Builing Splash - START");
        // A null splash is replaced so the later setTask calls always have a target.
        // ProductType.reload and the rewards reload still receive the original argument, which may
        // be null.
        if (splash == null) {
            this.splash = new SplashScreen(true);
        }
        //setup threads
        this.splash.setTask("Starting Background Tasks");
        this.splash.setSubTask("Task - Timed Actions");
        threadTimedActions = new ThreadTimedActions(MainFunctionsTS.this);

        this.splash.setSubTask("Task - Clock");
        threadClock = new ThreadClock(MainFunctionsTS.this);

        this.splash.setSubTask("Task - Reporting");
        threadReporting = new ThreadReporting();

        this.splash.setSubTask("Task - Commission");
        threadCommission = new ThreadCommission();

        this.splash.setSubTask("Task - Updater");
        threadUpdateTitleAndCheckForUpdates = new ThreadUpdateTitleAndCheckForUpdates(MainFunctionsTS.this);

        LOGGER.info("Builing Splash - STOP");

        this.splash.setTask("Setting up Main Functions...");
        // Callbacks are registered before the database check, so they point at this instance even
        // if the program then exits.
        SmokeUtils.setCallbacks(MainFunctionsTS.this);
        this.splash.setTask("Checking DB Connection...");
        // Without a connected database nothing else can load, so the else branch shows an error
        // and ends the JVM with status -1.
        if (null != db && db.isDbConnected()) {
            //set the main frame for all to access
            MAIN_FRAME = mainFrame;

            //verify that the internet is on
            this.splash.setTask("Checking Internet Connection...");
            // The first call's result is discarded; the check is called again for the log line.
            SmokeUtils.isConnectedToInternet();
            LOGGER.info("Connected to Internet = " + SmokeUtils.isConnectedToInternet());

            //load product types
            ProductType.reload(splash);

            initCashDrawerAndCreditCardProcessing();

            // Set only after the database, product types, drawer and processor setup have all been
            // attempted.
            fullyLoaded = true;

        } else {
            String error = "Could not connect to database.";

            String ip = null;
            if (null != db) {
                ip = db.getIpAddress();
            }
            if (null != ip) {
                // No separator is added, so the address follows the message text directly.
                error += "IP Address = " + ip;
            }

            JOptionPane.showMessageDialog(getActiveWindow(), error);
            // Exits the whole application; the constructor never returns on a failed connection.
            System.exit(-1);
        }

    }

    private void initCashDrawerAndCreditCardProcessing() {
        this.splash.setTask("Loading Meta Data...");
        SMoKEMetaData.getAgeRestriction1Age();

        /* Start Rewards Program */
        RewardsProgramFactory.reloadRewardsProgramAndWordList(splash);

        this.splash.setTask("Loading Customer Data Module...");
        RewardsProgramCustomerData.isActive();

        /* Station Loading */
        //load the current station
        //if no station exists, the station is reported as suspended
        Station station = SmokeUtils.getStation();
        // With no station, the drawer and card processor are never set up and the station is
        // reported as suspended.
        if (station != null) {
            //init the cash drawer
            this.splash.setTask("Initializing Cash Drawer... (If issues, unplug Cash Drawer and plug back in. Restart)");
            SmokeUtils.setupCashDrawer(this.splash, station.getCashDrawerType());
            // getCashDrawerType is used as an index into CASH_DRAWER_TYPES, so it must be within
            // that array's bounds.
            LOGGER.info("Cash drawer type = " + SolvitorBAECashDrawerSuper.CASH_DRAWER_TYPES[station.getCashDrawerType()]);

            //init credit card processing
            //only when internal processing is used and the internet is on
            this.splash.setTask("Initializing Credit Card Processor");
            // The card processor is loaded only for internal processing with a live internet
            // connection; otherwise it is skipped without a message.
            if (SMoKEMetaData.useInternalCreditCardProcessing() && SmokeUtils.isConnectedToInternet()) {
                // A failed processor load is only printed, so startup continues without card
                // processing.
                try {
                    Processor.reload(this.splash);
                } catch (Exception e) {
                    //no credit card processor
                    e.printStackTrace();
                }
            }

            //log information
            LOGGER.info("Started @ " + station.getStationName() + " [" + station.getId() + "]");

            this.splash.setTask("Initializing GUI...");
        } else {
            //if the station cannot be loaded, then suspend the program
            SmokeUtils.notifyOfSuspendedStation("Could not load station!");
        }

    }

    /**
     * Asks about the drawer only when it is not open for the day (flag not 0); returns whether a
     * new transaction may begin.
     */
    private boolean checkDrawerStatusBeforeStartingTransaction() {
        boolean proceed = false;

        //check the drawer status
        boolean allowCompletion = (drawerOpenedOrClosed == 0);

        if (allowCompletion == false) {
            LOGGER.trace("Drawer is not opened and attempting to start a transaction.");
            int continueTransaction = JOptionPane.showConfirmDialog(MAIN_FRAME, "<html>Cash drawer is not opened yet!<br><br>Recommend opening cash drawer before doing transactions.<br><br>Do you want to open the drawer now?", "Continue?", JOptionPane.YES_NO_OPTION);
            if (continueTransaction == JOptionPane.YES_OPTION) {
                MiscFunctions.cashDrawerOpenForDay(null, MainFunctionsTS.this);

                // Proceeding depends on the flag after the open-for-day attempt, so if the drawer
                // still is not open (the dialog was cancelled or failed) the transaction does not
                // start.
                proceed = (drawerOpenedOrClosed == 0);
            } else {
                // Answering No still lets the transaction start; the dialog is only a
                // recommendation.
                proceed = true;
            }
        } else {
            proceed = true;
        }

        return proceed;
    }

    /**
     * Always returns true; the declared exception is never thrown here.
     */
    private boolean checkDrawerStatusBeforeCompletingTransaction() throws ExceptionSaveProblem {
        //check the drawer status
        boolean allowCompletion = (drawerOpenedOrClosed == 0);
        LOGGER.trace("drawerOpenedOrClosed = " + drawerOpenedOrClosed);
        LOGGER.trace("allowCompletion = " + allowCompletion);

        if (allowCompletion == false) {
            //only a reminder, the transaction may still complete
            Utils.showMessageWarning(MAIN_FRAME, "Open Cash Drawer", "Reminder: Your cash drawer is not open for the day yet!");
            // The drawer check never blocks completion: a closed drawer only shows a reminder, and
            // this method always returns true.
            allowCompletion = true;
        }

        return allowCompletion;
    }

    /**
     * Returns true or throws; it never returns false.
     */
    private boolean getOriginalMethod(boolean allowCompletion) throws ExceptionSaveProblem {
        // When completion is not allowed, it goes on only with a manager override; refusing the
        // override or failing to identify a user throws ExceptionSaveProblem, which stops the
        // save.
        if (allowCompletion == false) {
            LOGGER.trace("Not allowed to complete transaction");
            JOptionPane.showMessageDialog(getActiveWindow(), "Must open cash drawer before any transactions can be made.\nRECOMMEND TO JUST START A TAB, AND THEN COMPLETE\nTRANSACTION WHEN THE DRAWER IS OPENED.");
            int override = JOptionPane.showConfirmDialog(MAIN_FRAME, "Manager Override?", "Override?", JOptionPane.YES_NO_OPTION);
            if (override != JOptionPane.YES_OPTION) {
                throw new ExceptionSaveProblem("Must start a tab for this transaction. After opening the drawer, you may complete it.");
            } else {
                LOGGER.trace("Override and allow completion selected");
                // A null user means nobody identified themselves for the override, which is
                // treated the same as refusing it.
                HBUser userForOverride = SystemAccess.getUserDontPromptToClockInOrCheckAnything(29);

                //cancel the transaction if they didn't slide in
                if (userForOverride == null) {
                    throw new ExceptionSaveProblem("Must start a tab for this transaction. After opening the drawer, you may complete it.");
                } else {
                    allowCompletion = true;
                }
            }
        }
        return allowCompletion;
    }

    /**
     * Returns true only when account or regular processing reports success, telling the caller to
     * clear the transaction.
     */
    public boolean completeTransaction(TransactionNumbers transactionNumbers) {
        boolean clearTransaction = false;
        LOGGER.trace("ENTER METHOD - completeTransaction()");

        try {
            // Any non-zero amount due, positive or negative, stops completion here. The support
            // text is sent in addition to the warning, and clearTransaction stays false.
            if (transactionNumbers.getAmountDue() != 0) {
                Utils.showMessageWarning(MAIN_FRAME, "<center>There is still a balance due.<br>Please add another payment.<br><br>Also, please report ERROR #81734-[" + transactionNumbers.getAmountDue() + "] to " + SMoKEMetaData.getSystemName() + " Support immediately!</html>");
                SmokeUtils.sendTextMessageToSupport("TRANSACTION DIDN'T COMPLETE", SmokeUtils.getStore().getName() + "\r\nTransaction did not complete.\r\nAmount Due: " + transactionNumbers.getAmountDue() + "\r\nERROR #81734");
                LOGGER.trace("Balance is still due, so cannot complete transaction. This should never happen.");
            } else if (transactionNumbers.getAmountDue() == 0 && getPaymentCount() == 0) {
                Utils.showMessageWarning(MAIN_FRAME, "Transactions must have a value to them.<br><br>$0.00 is not allowed.");
            } else {
                //keep asking until a user is given
                HBUser u;
                // Blocks until SystemAccess.getUser returns a non-null user; there is no way to
                // cancel out of this prompt, so completion always ends with a user attached.
                for (u = null; u == null;) {
                    u = SystemAccess.getUser(36, true, true, true, false);
                }

                if (checkDrawerStatusBeforeCompletingTransaction()) {

                    //if the payments place the items on the account, process it as an account payment,
                    //otherwise complete the transaction like a normal one
                    if (checkTransactionPaymentsToSeeIfItemsAreToBePlacedOnTheAccount()) {
                        clearTransaction = processAccountPaymentTransaction(transactionNumbers, u);
                    } else {
                        clearTransaction = processRegularTransaction(transactionNumbers, u);
                    }
                }
            }
        } catch (ExceptionSaveProblem ex) {
            JOptionPane.showMessageDialog(getActiveWindow(), ex.getMessage());
        }
        /* AFTER COMPUTING TRANSACTION */
        LOGGER.info("Updating Title");
        // The title and search-box focus are updated on every path, including rejected and failed
        // completions.
        updateTitle(false);

        //focus on search box
        MAIN_FRAME.txtSearchBox.requestFocusInWindow();
        LOGGER.info("Clearing Transaction");

        //return true if the transaction completed
        return clearTransaction;
    }

}
